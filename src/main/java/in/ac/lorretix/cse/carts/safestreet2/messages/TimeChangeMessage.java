package in.ac.lorretix.cse.carts.safestreet2.messages;

/**
 * send message indicating change in time
 */

public class TimeChangeMessage {

    /**
     * Carries no data; only its arrival matters.
     */
    public TimeChangeMessage() {
    }
}
