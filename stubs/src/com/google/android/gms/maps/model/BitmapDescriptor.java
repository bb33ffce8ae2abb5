/* Stand-in for the Google Maps API of Play services (not on Maven Central): a map kept in memory. */
package com.google.android.gms.maps.model;

/** An image resource for a marker's icon. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
