/* Stand-in for the Google Maps API of Play services (not on Maven Central): a map kept in memory. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain light-green view that holds one in-memory map. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xDC, 0xED, 0xC8));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, not asynchronously.
        callback.onMapReady(map);
    }
}
