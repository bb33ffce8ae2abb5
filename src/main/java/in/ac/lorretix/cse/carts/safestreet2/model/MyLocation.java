/*
 * Mutable pair of a LatLng and a float bearing; the empty constructor leaves latLng null and
 * bearing 0.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import com.google.android.gms.maps.model.LatLng;

public class MyLocation {

    public LatLng latLng;
    public float bearing;

    public MyLocation(LatLng latLng, float bearing) {
        this.latLng = latLng;
        this.bearing = bearing;
    }

    public MyLocation() {
    }
}
