package in.ac.lorretix.cse.carts.safestreet2.messages;

/**
 * Carries no data; only its arrival matters.
 */
public class NewFileMessage {

    /* Message for new file generation */
    public NewFileMessage() {

    }
}
