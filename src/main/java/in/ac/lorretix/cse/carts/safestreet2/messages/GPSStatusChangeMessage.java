package in.ac.lorretix.cse.carts.safestreet2.messages;

/**
 * Represents a message indicating GPS status change
 */
public class GPSStatusChangeMessage {

    /**
     * Carries no data; only its arrival matters.
     */
    public GPSStatusChangeMessage() {
    }
}
