/*
 * Checks the home screen's map tab by posting EventBus messages straight to it. A marker on-map
 * and off-map pair must add and then clear the marker's map pin. Location messages must leave the
 * camera on the rider with the default zoom and the rider's bearing.
 */
package in.ac.lorretix.cse.carts.safestreet2.fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import in.ac.lorretix.cse.carts.safestreet2.activity.HomeActivity;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOffMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOnMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.MyLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;
import in.ac.lorretix.cse.carts.safestreet2.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RideMapFragmentTest {

    @Test
    public void theMapTabShowsMarkersAndFollowsTheRider() {
        User.getInstance().setEmail("asha@example.org");
        User.getInstance().save();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The map tab is taken as the second fragment the activity's fragment manager holds, so
        // the cast depends on that fragment order.
        RideMapFragment rideMap = (RideMapFragment) home.getSupportFragmentManager().getFragments().get(1);
        MyMarker pothole = new MyMarker(new LatLng(19.1345, 72.9145), 90);

        EventBus.getDefault().post(new MarkerOnMapMessage(pothole));
        // After the on-map message the MyMarker holds a map marker placed at its own latLng; after
        // the off-map message that reference is back to null.
        assertEquals(pothole.latLng, pothole.getMarker().getPosition());
        EventBus.getDefault().post(new MarkerOffMapMessage(pothole));
        assertNull(pothole.getMarker());

        EventBus.getDefault().post(new LocationChangeMessage(new MyLocation(new LatLng(19.1340, 72.9140), 45f)));
        // This message carries no location, and the camera assertions show it leaves the camera
        // where the first message put it: target at the first fix, zoom K.DEFAULT_ZOOM and bearing
        // 45.
        EventBus.getDefault().post(new LocationChangeMessage());
        CameraPosition camera = rideMap.googleMap.getCameraPosition();
        assertEquals(new LatLng(19.1340, 72.9140), camera.target);
        assertEquals(K.DEFAULT_ZOOM, camera.zoom, 0);
        assertEquals(45f, camera.bearing, 0);
    }
}
