/*
 * Holds one long timestamp, set by constructor or setter; toString prints it as plain decimal
 * text, e.g. 1500 as "1500".
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

public class FileWriteMessage {
    long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public FileWriteMessage(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "" + timeStamp;
    }
}
