package in.ac.lorretix.cse.carts.safestreet2.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /**
     * A service counts as running when the activity manager lists it among the running services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the result does not depend on a
        // list limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Both names are fully qualified, so a service with the same simple name in another
            // package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
