/*
 * Bundles two Acceleration readings, raw and reor, into one message object; the constructor takes
 * both, and each can later be read or replaced through its own getter and setter.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;

/**
 * Represents a message containing acceleration data
 */
public class AccelerationMessage {

    Acceleration raw;
    Acceleration reor;

    public Acceleration getRaw() {
        return raw;
    }

    public void setRaw(Acceleration raw) {
        this.raw = raw;
    }

    public Acceleration getReor() {
        return reor;
    }

    public void setReor(Acceleration reor) {
        this.reor = reor;
    }

    public AccelerationMessage(Acceleration raw, Acceleration reor) {
        this.raw = raw;
        this.reor = reor;
    }

}
