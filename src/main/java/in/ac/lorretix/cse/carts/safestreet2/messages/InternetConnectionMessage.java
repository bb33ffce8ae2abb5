package in.ac.lorretix.cse.carts.safestreet2.messages;

public class InternetConnectionMessage {
    public boolean hasInternet;

    public InternetConnectionMessage(String message) {
        // Only the exact lowercase "on" means connected; a null message throws.
        hasInternet = message.equals("on");
    }

    /**
     * Leaves hasInternet false.
     */
    public InternetConnectionMessage() {
    }
}
