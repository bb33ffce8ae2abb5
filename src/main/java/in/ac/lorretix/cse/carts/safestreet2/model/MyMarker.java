/*
 * Map marker with a fixed position and bearing, a slot for the Marker drawn on screen and a used
 * flag. getMarkerOption builds MarkerOptions at the position with one of eight compass arrow icons
 * picked from the bearing.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.ac.lorretix.cse.carts.safestreet2.R;

public class MyMarker {

    Marker marker = null;
    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public final LatLng latLng;
    public final double bearing;

    public MyMarker(LatLng latLng, double bearing) {
        this.latLng = latLng;
        this.bearing = bearing;
    }

    /**
     * Cleared by Map.removeDistantBox when the marker's cell leaves the display.
     */
    boolean isUsed = false;

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getBearing() {
        return bearing;
    }

    public BitmapDescriptor getIcon(double bearing) {

        // Shifts by half of a 45-degree sector so each compass point covers 22.5 degrees either
        // side; e.g. 350 gives floor(372.5/45)=8, which % 8 wraps to 0 (N), and 100 gives 2 (E).
        // Bearings from 0 up to 360 map to cases 0 through 7.
        int dir = (int) (Math.floor((22.5 + bearing) / 45) % 8);

        int resouceId = -1;

        switch (dir) {
            case 0: // N
                resouceId = R.drawable.n;
                break;
            case 1: // NE
                resouceId = R.drawable.ne;
                break;
            case 2: // E
                resouceId = R.drawable.e;
                break;
            case 3: // SE
                resouceId = R.drawable.se;
                break;
            case 4: // S
                resouceId = R.drawable.s;
                break;
            case 5: // SW
                resouceId = R.drawable.sw;
                break;
            case 6: // W
                resouceId = R.drawable.w;
                break;
            case 7: // NW
                resouceId = R.drawable.nw;
                break;
        }
        return BitmapDescriptorFactory.fromResource(resouceId);
    }

    @Override
    public String toString() {
        return latLng.toString();
    }

    /**
     * Uses the marker's own bearing to choose the icon.
     */
    public MarkerOptions getMarkerOption() {
        return new MarkerOptions().position(latLng).icon(getIcon(bearing));
    }
}
