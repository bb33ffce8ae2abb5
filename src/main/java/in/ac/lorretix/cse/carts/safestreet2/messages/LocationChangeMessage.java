/*
 * Wraps one MyLocation in a final field; the no-argument constructor sets it to null, so receivers
 * should check before use.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

import in.ac.lorretix.cse.carts.safestreet2.model.MyLocation;

public class LocationChangeMessage {

    public final MyLocation myLocation;

    public LocationChangeMessage(MyLocation myLocation) {
        this.myLocation = myLocation;
    }

    public LocationChangeMessage() {
        myLocation = null;
    }
}
