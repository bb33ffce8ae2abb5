/*
 * Foreground, sticky service that loads pothole markers into the Map singleton and warns the
 * rider, by notification, of potholes lying along the current heading. Each GPS fix is posted on
 * EventBus with its bearing, and the fix's grid cell is looked up. When that cell differs from
 * prevXY, the cells of the 3x3 block around it that have markers are added to map.currentGrids,
 * and distant cells are removed. Every fix then scans the markers of the same 3x3 block. A marker
 * is notified at most once, since it is flagged as used, and only when its bearing is within 10°
 * of the heading and isNear accepts its position. If the app's task is removed, an alarm restarts
 * the service a second later.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import br.com.goncalves.pugnotification.notification.PugNotification;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.activity.HomeActivity;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.Map;
import in.ac.lorretix.cse.carts.safestreet2.model.MyLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.MyMarker;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PotholeAlertService extends Service implements LocationListener{
    static final String TAG = PotholeAlertService.class.getSimpleName();

    private LocationManager locationManager;
    NotificationCompat.Builder mNotificationBuilder;
    /**
     * Set at the start of onLocationChanged, before the search that reads it in isNear and in the
     * distance calculation.
     */
    LatLng currentLocation;
    /**
     * Mean Earth radius in metres, used by the flat projection in isNear.
     */
    final Double EARTH_RADIUS = 6371008.0;

    Map map = Map.getInstance();
    // neighbour offsets for the grid search
    int[] dx = new int[]{1, -1, 0};
    /**
     * Cell index that each fix's cell is compared with to decide whether the current grids are
     * rebuilt.
     */
    Pair<Integer, Integer> prevXY = Pair.create(0, 0);

    /**
     * Markers are loaded before updates are requested, so the first fix can already be matched
     * against them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: PotholeAlertService ");
        startInForeground();
        map.loadMarkersFromFile();
        startLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: pothole alert service");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification(K.POTHOLE_ALERT_SERVICE_NOTIFICATION_ID);
        stopLocationUpdates();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logg.i(TAG, "onTaskRemoved: process is going to be killed");
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        // A one-shot pending intent for this same service class, fired once by the alarm below.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME uses time since boot and does not wake the device, so the restart may
        // wait until the device is awake.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    void cancelNotification(int notifyId) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyId);
    }

    private void stopLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.
                        permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Logg.d(TAG, "checking location permission before stoping location updates");
        } else {
            Logg.d(TAG, "stopping location updates");
            locationManager.removeUpdates(this);
            stopGpsSensorThread();
        }
    }

    private void stopGpsSensorThread() {
    }
    /**
     * Builds an ongoing notification and promotes the service to the foreground with it. On API
     * 16+ tapping it opens HomeActivity on top of its parent back stack.
     */
    void startInForeground() {
        Log.i(TAG, "startInForeground: PotholeAlertService");
        mNotificationBuilder =
                (NotificationCompat.Builder)
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.road_icon)
                                .setContentTitle(K.NOTIFICATION_CONTENT_TITLE)
                                .setContentText("Pothole alert service is running")
                                .setOngoing(true);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, HomeActivity.class);

        TaskStackBuilder stackBuilder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            stackBuilder = TaskStackBuilder.create(this);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(HomeActivity.class);
        }
        // Adds the Intent that starts the Activity to the top of the stack
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            stackBuilder.addNextIntent(resultIntent);
        }
        // Below JELLY_BEAN this stays null, so the notification has no tap action.
        PendingIntent resultPendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }
        mNotificationBuilder.setContentIntent(resultPendingIntent);
        // The same id is cancelled in onDestroy.
        startForeground(K.POTHOLE_ALERT_SERVICE_NOTIFICATION_ID, mNotificationBuilder.build());
    }

    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider needs the fine permission; the coarse one alone is not enough.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logg.d(TAG, "don't have location permissions");
        } else {
            Logg.d(TAG, "location updates started");
            // No looper is passed, so callbacks arrive on the looper of the calling thread, here
            // the one running onCreate.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    K.MIN_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS, K.MIN_MAP_DISTANCE_LOCATION_UPDATE_IN_METERS, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLocation = latLng;
        float bearing = location.getBearing();
        EventBus.getDefault().post(new LocationChangeMessage(new MyLocation(latLng, bearing)));

        // Grid cell of the new fix, as computed by the Map singleton.
        Pair<Integer, Integer> currPos = map.getGridIndex(latLng);
        if (!prevXY.equals(currPos)) {
            for (int i = 0; i < dx.length; i++) {
                for (int j = 0; j < dx.length; j++) {
                    Pair p = Pair.create(currPos.first + dx[i], currPos.second + dx[j]);
                    ArrayList<MyMarker> myMarkers = map.markerHashMap.get(p);
                    // A cell is added only if it has markers and is not already in the current
                    // grids, so repeats do not duplicate it.
                    if (myMarkers != null && !map.currentGrids.contains(p)) {
                        map.addToCurrentGrid(p);
                    }
                }
            }
            // as a new grid was added, removing some distant grid was required
            map.removeDistantBox(currPos);

        }

        // Runs on every fix, whether or not the cell changed.
        searchPotholeMarkersInCurrentGrids(currPos, bearing);
    }

    /**
     * Reads markers straight from markerHashMap for the 3x3 block around currPos, not from
     * map.currentGrids.
     */
    private void searchPotholeMarkersInCurrentGrids(Pair<Integer, Integer> currPos, float bearing) {
        for (int i = 0; i < dx.length; i++) {
            for (int j = 0; j < dx.length; j++) {
                Pair p = Pair.create(currPos.first + dx[i], currPos.second + dx[j]);
                ArrayList<MyMarker> myMarkers = map.markerHashMap.get(p);
                if (myMarkers != null) {
                    searchMarkerWithBearing(myMarkers, bearing);
                }
            }
        }
    }

    private void searchMarkerWithBearing(ArrayList<MyMarker> myMarkers, float bearing) {

        for (int i = 0; i < myMarkers.size(); i++) {
            double markerBearing = myMarkers.get(i).bearing;
            // The second test handles wrap-around at north: heading 355° and marker 3° give diff
            // 352, and 360 − 352 = 8 ≤ 10, so they match.
            double diff = Math.abs(bearing - markerBearing);
            if (diff <= 10 || 360 - diff <= 10) {
                if (!myMarkers.get(i).isUsed() && isNear(myMarkers.get(i).latLng, bearing)) {
                    //TODO: whether to show notification, speak or perform some action
                    int distance = (int) SphericalUtil.computeDistanceBetween(currentLocation,
                            myMarkers.get(i).latLng);
                    // Flagged before the notification is built, so later fixes skip this marker.
                    myMarkers.get(i).setUsed(true);

                    PugNotification.with(this).load()
                            .title(K.NOTIFICATION_CONTENT_TITLE)
                            .message(String.format(Locale.ENGLISH,
                                    "There is a pothole at %d meters ahead! ride safely", distance))
                            .smallIcon(R.drawable.road_icon)
                            .largeIcon(R.drawable.road_icon)
                            .flags(Notification.DEFAULT_ALL)
                            .simple()
                            .build();

                }
            }
        }
    }

    /**
     * Both points are projected onto a plane, where x = R·cos(lat0)·lon points east and y = R·lat
     * points north (in radians, lat0 the current latitude), with the current location as the
     * origin. The test is whether the marker lies within 20 m of the line through the origin along
     * the heading. It does not check whether
     * the marker is ahead or behind, and range is limited only by the 3x3 grid search.
     */
    private boolean isNear(LatLng latLng, float bearing) {
        // Both x values use the cosine of the current latitude, so the marker's x shares the
        // origin's east-west scale.
        double x0 = EARTH_RADIUS * Math.cos(Math.toRadians(currentLocation.latitude))
                * Math.toRadians(currentLocation.longitude);
        double y0 = EARTH_RADIUS * Math.toRadians(currentLocation.latitude);
        double x1 = EARTH_RADIUS * Math.cos(Math.toRadians(currentLocation.latitude))
                * Math.toRadians(latLng.longitude);
        double y1 = EARTH_RADIUS * Math.toRadians(latLng.latitude);
        x1 = x1 - x0;
        y1 = y1 - y0;
        boolean near = false;
        // Headings within 0.1° of north or south would make the slope below blow up, so the
        // lateral distance is just |x|; a fix without a bearing reports 0 and falls in this case.
        if (bearing <= 0.1 || 360 - bearing <= 0.1 || Math.abs(bearing - 180) <= 0.1) {
            near = Math.abs(x1) <= K.NEAREST_GRID_DISTANCE;
        } else {
            // Converts a compass bearing (clockwise from north) to a math angle (counter-clockwise
            // from east).
            double theta =  90 - bearing;
            double slope = Math.tan(Math.toRadians(theta));
            // Point-to-line distance for y = slope·x. At bearing 45°, theta is 45 and the slope is
            // 1, so a marker 10 m due east gives 10/√2 ≈ 7.07 m. At bearing 90° the slope is 0 and
            // the distance is |y|.
            double dist = Math.abs(y1 - slope * x1) / Math.sqrt(slope * slope + 1);
            near = dist <= K.NEAREST_GRID_DISTANCE;
        }
        return near;

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Nothing is done when GPS is switched off; fixes simply stop arriving until it is enabled
     * again.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }
}
