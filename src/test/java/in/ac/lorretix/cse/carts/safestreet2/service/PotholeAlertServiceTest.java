/*
 * Tests the pothole alert service and the Map singleton it uses. Fixes go straight to
 * onLocationChanged and the main looper is drained. The test then counts alert notifications and
 * the EventBus messages onMessage collects. The grid tests call Map directly for box indexing and
 * for which boxes stay around a centre. Map is a singleton, so freshMap empties its current grids
 * and clears every marker's used flag before each test.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOffMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOnMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.Map;
import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PotholeAlertServiceTest {

    Context app = RuntimeEnvironment.getApplication();
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    Map map = Map.getInstance();
    List<Object> messages = new ArrayList<>();
    ServiceController<PotholeAlertService> controller;

    @Before
    public void freshMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Markers live on in the singleton between tests; clearing used lets each test raise
        // alerts afresh.
        map.currentGrids.clear();
        for (ArrayList<MyMarker> box : map.markerHashMap.values()) {
            for (MyMarker marker : box) {
                marker.setUsed(false);
            }
        }
        controller = Robolectric.buildService(PotholeAlertService.class).create();
    }

    @Test
    public void aMarkerAheadOnTheHeadingRaisesOneAlert() {
        assertEquals("Pothole alert service is running",
                shadowOf(controller.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // Registered after create, so the foreground notification is checked before any message is
        // collected.
        EventBus.getDefault().register(this);

        fix(19.1345, 72.9142, 90);
        // One alert with a distance of 31 m, and the first message posted is the location change
        // carrying the fix's bearing of 90.
        assertEquals(1, alerts().size());
        assertEquals("There is a pothole at 31 meters ahead! ride safely", alerts().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(messages.get(0) instanceof LocationChangeMessage);
        assertEquals(90, ((LocationChangeMessage) messages.get(0)).myLocation.bearing, 0);
        assertEquals(2, count(MarkerOnMapMessage.class));

        // A fix slightly further east still raises no second alert, since alerted markers are
        // marked used.
        fix(19.1345, 72.9143, 90);
        assertEquals(1, alerts().size());

        // A fix several hundred metres away takes both markers off the map and leaves no current
        // grid.
        fix(19.1385, 72.9185, 90);
        assertEquals(2, count(MarkerOffMapMessage.class));
        assertTrue(map.currentGrids.isEmpty());

        // Destroy must remove notification 5 and the GPS location request.
        controller.destroy();
        assertNull(notifications.getNotification(5));
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void theHeadingLineIsTestedAlsoNorthAndSouth() {
        // Heading north, a fix at longitude 72.9163 misses while 72.9160 alerts, so a marker must
        // lie near the heading line, not just anywhere ahead; a south heading from another point
        // gives a second alert.
        fix(19.1349, 72.9163, 0);
        assertEquals(0, alerts().size());
        fix(19.1349, 72.9160, 0);
        assertEquals(1, alerts().size());
        fix(19.1341, 72.9132, 180);
        assertEquals(2, alerts().size());
    }

    @Test
    public void theHeadingLineRunsEastAlongTheGround() {
        // At bearing 90, a fix at latitude 19.1342 misses while 19.1345 alerts, so an east heading
        // is matched against latitude.
        fix(19.1342, 72.9139, 90);
        assertEquals(0, alerts().size());
        fix(19.1345, 72.91355, 90);
        assertEquals(1, alerts().size());
    }

    @Test
    public void theBearingWrapsAtNorth() {
        // At the same point, 349 degrees misses and 355 alerts, so bearings just under 360 count
        // as close to north.
        fix(19.1349, 72.9160, 349);
        assertEquals(0, alerts().size());
        fix(19.1349, 72.9160, 355);
        assertEquals(1, alerts().size());
    }

    @Test
    public void theGridIndexCountsBoxesFromTheOrigin() {
        // The first index follows latitude and goes negative south of the origin, as in (-1, 2).
        assertEquals(Pair.create(5, 0), map.getGridIndex(new LatLng(19.1355, 72.9109)));
        assertEquals(Pair.create(-1, 2), map.getGridIndex(new LatLng(19.1299, 72.9125)));
    }

    @Test
    public void distantBoxesLeaveAndTheThreeByThreeBlockStays() {
        EventBus.getDefault().register(this);
        // Around centre (4,4) the 3×3 block spans 3 to 5 on each axis: (3,3) and (5,5) stay, and
        // (6,7), two and three boxes off, is removed.
        map.addToCurrentGrid(Pair.create(3, 3));
        map.addToCurrentGrid(Pair.create(5, 5));
        map.addToCurrentGrid(Pair.create(6, 7));
        MyMarker far = map.markerHashMap.get(Pair.create(6, 7)).get(0);
        far.setUsed(true);

        map.removeDistantBox(Pair.create(4, 4));

        assertEquals(2, map.currentGrids.size());
        assertTrue(map.currentGrids.contains(Pair.create(3, 3)) && map.currentGrids.contains(Pair.create(5, 5)));
        // Removing the box posts MarkerOffMapMessage for its used marker and clears that marker's
        // used flag.
        assertEquals(far, ((MarkerOffMapMessage) messages.get(messages.size() - 1)).myMarker);
        assertFalse(far.isUsed());
    }

    @Subscribe
    public void onMessage(Object message) {
        messages.add(message);
    }

    void fix(double latitude, double longitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        // Calls the listener directly rather than simulating a provider fix; draining the main
        // looper then runs what the service posted.
        controller.get().onLocationChanged(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> alerts() {
        List<Notification> alerts = new ArrayList<>();
        for (Notification n : notifications.getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so notifications without text are
            // skipped rather than failing.
            if (String.valueOf(n.extras.getString(Notification.EXTRA_TEXT)).startsWith("There is a pothole")) {
                alerts.add(n);
            }
        }
        return alerts;
    }

    int count(Class<?> type) {
        int count = 0;
        for (Object message : messages) {
            count += type.isInstance(message) ? 1 : 0;
        }
        return count;
    }
}
