/*
 * Inflates a MapView as its whole layout and asks it for the map asynchronously, keeping the map
 * once it is ready. While resumed it is registered on the default EventBus and handles three
 * messages on the main thread: adding a marker from a MyMarker's options, removing a marker, and
 * moving the camera to a location. Marker handles are stored back into MyMarker, so removal works
 * on the same MyMarker object that the add message carried.
 */
package in.ac.lorretix.cse.carts.safestreet2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOffMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOnMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.MyLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Ride Map tab: shows the pothole markers that Map posts and follows the rider's position while
 * it is resumed.
 */
public class RideMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the subscribers use it directly.
     */
    GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView mapView = (MapView) inflater.inflate(R.layout.ride_map_fragment, container, false);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so messages posted while the tab is
        // paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerOnMap(MarkerOnMapMessage message) {
        message.myMarker.setMarker(googleMap.addMarker(message.myMarker.getMarkerOption()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerOffMap(MarkerOffMapMessage message) {
        MyMarker myMarker = message.myMarker;
        // Checking the stored marker makes a repeated off message, or one for a marker never
        // shown, do nothing.
        if (myMarker != null && myMarker.getMarker() != null) {
            myMarker.getMarker().remove();
            myMarker.setMarker(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeMessage message) {
        MyLocation location = message.myLocation;
        if (location != null) {
            // The camera is centred on the location at K.DEFAULT_ZOOM, with zero tilt and the
            // location's bearing, so the map turns with the rider.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(location.latLng, K.DEFAULT_ZOOM, 0, location.bearing)));
        }
    }
}
