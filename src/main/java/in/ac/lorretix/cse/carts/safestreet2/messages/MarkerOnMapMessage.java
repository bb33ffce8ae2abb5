package in.ac.lorretix.cse.carts.safestreet2.messages;

import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;

/**
 * Represents a message for adding marker on screen
 */

public class MarkerOnMapMessage {

    public MyMarker myMarker;

    /**
     * The marker is shared, not copied, so receivers see its later state.
     */
    public MarkerOnMapMessage(MyMarker myMarker) {
        this.myMarker = myMarker;
    }


}
