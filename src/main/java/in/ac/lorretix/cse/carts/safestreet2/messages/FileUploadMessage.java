/*
 * Carries an optional text; DataManager posts the no-argument form, which leaves message null, to
 * signal changed upload totals.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

/**
 * Represents message containing statistics of network data
 */
public class FileUploadMessage {

    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int UPDATE_FILE_REMAING_COUNT = 2;
    public String message;
    public FileUploadMessage(String message) {
        this.message = message;
    }
    public FileUploadMessage() {

    }
}
