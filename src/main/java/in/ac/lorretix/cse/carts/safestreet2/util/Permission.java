/*
 * Checks runtime permissions through ContextCompat: location passes on either the fine or the
 * coarse grant, and storage only when both read and write are granted.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Permission {

    /**
     * Either location permission lets a ride start; GPS updates also need the fine one.
     */
    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Both storage grants are required; missing either one returns false.
     */
    public static boolean hasReadWritePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
