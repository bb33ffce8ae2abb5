package in.ac.lorretix.cse.carts.safestreet2.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtil {

    public static LatLng convertLocationToLatLng(Location locationA) {
        return new LatLng(locationA.getLatitude(), locationA.getLongitude());
    }
}
