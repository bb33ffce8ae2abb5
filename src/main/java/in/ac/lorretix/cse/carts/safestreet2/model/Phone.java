/*
 * Reads device details from android.os.Build: getDeviceName gives manufacturer and model separated
 * by a space, while getPhoneIdentity joins manufacturer, brand, model and serial with dots.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import android.os.Build;
import android.text.TextUtils;

public class Phone {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // For devices hardware details
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;

    public static String getDeviceName() {
        return MANUFACTURER + " " + MODEL;
    }

    public static String getPhoneIdentity() {
        return TextUtils.join(".", new String[]{Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.SERIAL});
    }
}
