/*
 * Reports whether the device has a connected active network; getActiveNetworkInfo returns null
 * when there is no network, which yields false rather than an exception.
 */
package in.ac.lorretix.cse.carts.safestreet2.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean hasInternet(Context context) {
        ConnectivityManager conMgr= (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
