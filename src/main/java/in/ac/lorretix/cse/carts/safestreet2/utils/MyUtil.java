/*
 * Saves the ride and data managers together, while restoring reloads only the ride manager.
 */
package in.ac.lorretix.cse.carts.safestreet2.utils;

import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;

public class MyUtil {

    public static void saveRideInfo() {
        //Save current ride and data info
        RideManager.getInstance().save();
        DataManager.getInstance().save();
    }

    public static void restoreRideInfo() {
        RideManager.getInstance().restore();
    }

}
