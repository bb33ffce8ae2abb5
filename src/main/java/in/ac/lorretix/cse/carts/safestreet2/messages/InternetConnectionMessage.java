/*
 * Sets hasInternet true only when the given string equals K.INTERNET_ON; the no-argument
 * constructor leaves it false.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

import in.ac.lorretix.cse.carts.safestreet2.config.K;

public class InternetConnectionMessage {
    public boolean hasInternet;

    public InternetConnectionMessage(String message) {
        hasInternet = message.equals(K.INTERNET_ON);
    }

    public InternetConnectionMessage() {
    }
}
