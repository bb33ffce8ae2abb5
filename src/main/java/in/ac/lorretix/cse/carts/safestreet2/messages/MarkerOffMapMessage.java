package in.ac.lorretix.cse.carts.safestreet2.messages;

import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;

/**
 * Represents a message for removal of marker from screen
 */

public class MarkerOffMapMessage {

    public MyMarker myMarker;

    public MarkerOffMapMessage(MyMarker myMarker) {
        this.myMarker = myMarker;
    }

    /**
     * Leaves myMarker null, so receivers must check before use.
     */
    public MarkerOffMapMessage() {
    }
}
