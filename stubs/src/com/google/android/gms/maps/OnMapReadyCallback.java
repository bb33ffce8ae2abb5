/* Stand-in for the Google Maps API of Play services (not on Maven Central): a map kept in memory. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
