/*
 * Receives GPS fixes on a dedicated handler thread and turns each fix into three outputs:
 * straight-line distance added to the RideManager singleton's current and total ride distance, a
 * time-stamped GPSLocation kept in a sliding time window for later writing by writeGpsQueueToFile,
 * and a LocationChangeMessage posted on EventBus. startGPSLogging resets the per-ride deques and
 * only then requests updates, so speedDeque exists before any callback uses it. stopGPSLogging
 * removes updates, quits the thread, credits any distance still pending in latLngs, and zeroes the
 * current speed.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.GPSLocationLogger;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.GPSLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.util.Convert;
import in.ac.lorretix.cse.carts.safestreet2.util.LocationUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.SpeedTimeQueue;
import in.ac.lorretix.cse.carts.safestreet2.utils.SpeedTime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class GPSLocationManager implements LocationListener {
    public final String TAG = GPSLocationManager.class.getSimpleName();
    private final LocationManager locationManager;
    HandlerThread handlerThread;
    GPSLocation loc = new GPSLocation();
    private Context context = null;
    RideManager rideManager = RideManager.getInstance();
    /**
     * Boot-relative timestamp of the latest fix, attached to the GPSLocation built from that fix.
     */
    Long clientSystemTime;

    int numberOfSamplesHavingSpeedGreaterThanTenKmph = 0;
    /**
     * Points received since distance was last credited; the first element is the anchor that
     * distance is measured from.
     */
    Deque<LatLng> latLngs;

    SpeedTimeQueue speedDeque;

    /**
     * Kept fixes span at most this many milliseconds: the threshold plus 8 s, e.g. a 30 000 ms
     * threshold gives a 38 000 ms window.
     */
    GPSQueue gpsQueue = new GPSQueue(K.GPS_QUEUE_SIZE_THRESHOLD_IN_MILLI_SECONDS
            + TimeUnit.SECONDS.toMillis(8));

    public GPSQueue getGpsQueue() {
        return gpsQueue;
    }
    /**
     * Fresh deques are created before updates are requested, because onLocationChanged feeds
     * speedDeque without a null check.
     */
    public void startGPSLogging() {
        Logg.i(TAG, "startGPSLogging: GPSLocationManager ");
        numberOfSamplesHavingSpeedGreaterThanTenKmph = 0;
        latLngs = new ArrayDeque<>();
        speedDeque = new SpeedTimeQueue();
        startLocationUpdates();
    }

    public GPSLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each successful call starts a new HandlerThread and hands its looper to the LocationManager,
     * so onLocationChanged runs on that thread, not the caller's; without the fine permission
     * nothing is requested and handlerThread is left unchanged.
     */
    private void startLocationUpdates() {
        // The GPS provider needs the fine permission; the coarse one alone is not enough.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logg.d(TAG, "don't have location permissions");
        } else {
            handlerThread = new HandlerThread("LocationThread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            Logg.d(TAG, "location updates started");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    K.MIN_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS, K.MIN_DISTANCE_LOCATION_UPDATE_IN_METERS, this, looper);
        }
    }

    /**
     * Updates are removed before the thread is quit, so no further fix arrives while the leftover
     * distance is credited and latLngs is cleared.
     */
    public void stopGPSLogging() {
        Logg.d(TAG, "inside stopGPSLogging ");
        stopLocationUpdates();
        stopGpsSensorThread();

        // Leftover distance below the crediting threshold is added only when the ride already has
        // some distance; otherwise it is dropped.
        if (rideManager.getCurrentRideDistance() > 0) {
            addDistanceToLastRide(distanceDiff(latLngs));
        }
        // latLngs is null if stop is called before any start.
        if (latLngs != null) {
            latLngs.clear();
        }
        RideManager.getInstance().setCurrentSpeed(0);
    }

    /**
     * removeUpdates runs when either the fine or the coarse permission is held; it is skipped only
     * when both are missing.
     */
    private void stopLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.
                        permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Logg.d(TAG, "checking location permission before stoping location updates");
        } else {
            Logg.d(TAG, "stopping location updates");
            locationManager.removeUpdates(this);
        }
    }

    private void stopGpsSensorThread() {
        if (handlerThread == null) {
            return;
        }
        // quitSafely (API 18+) lets messages that are already due finish before the looper stops;
        // quit discards pending ones.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        }
        else {
            handlerThread.quit();
        }
    }

    private void addDistanceToLastRide(double distance) {
        // add distance to the current ride and to the total
        double lastRideDistance = rideManager.getCurrentRideDistance();
        rideManager.setCurrentRideDistance(lastRideDistance + distance);

        double totalRideDistance = rideManager.getTotalRideDistance();
        rideManager.setTotalRideDistance(totalRideDistance + distance);


    }

    /**
     * Returns the great-circle distance in metres between the newest and oldest points only, not
     * the length of the path between them; null or fewer than two points give 0.
     */
    double distanceDiff(Deque<LatLng> _latLngs) {
        double diff = 0;
        if (_latLngs != null && _latLngs.size() > 1) {
            LatLng first = _latLngs.getLast();
            LatLng last = _latLngs.getFirst();
            diff = SphericalUtil.computeDistanceBetween(first, last);
        }
        return diff;
    }

    /**
     * Drains the queue oldest first, leaving it empty.
     */
    public void writeGpsQueueToFile(GPSLocationLogger logger) {
        while (!gpsQueue.isEmpty()) {
            GPSLocation location = gpsQueue.pollFirst();
            logger.writeLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Network fixes are ignored; only GPS fixes reach distance, speed and the queue.
        if (!location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            // elapsed time since boot, not affected by changes to the wall clock
            clientSystemTime = SystemClock.elapsedRealtime();
            addSmoothDistance(LocationUtil.convertLocationToLatLng(location));
            calculatePercentageNumberOfSamplesHavingSpeedGreaterThanTenKmph(location);
            rideManager.setCurrentSpeed(location.getSpeed());
            // The queued record carries the boot-relative time and the ride manager's current
            // variance and max-minus-min values.
            GPSLocation gpsLocation = new GPSLocation(location, clientSystemTime);
            gpsLocation.setVariance(rideManager.getVariance());
            gpsLocation.setMaxMinusMin(rideManager.getMaxMinusMin());
            gpsQueue.add(gpsLocation);
            EventBus.getDefault().post(new LocationChangeMessage());
        }
    }

    /**
     * Fixes in arrival order, trimmed from the front so newest minus oldest getTime() never
     * exceeds the window after an add.
     */
    class GPSQueue {
        Deque<GPSLocation> deque;
        long windowSizeInMilliSeconds;

        public GPSQueue(long windowSizeInMilliSeconds) {
            deque = new ArrayDeque<>();
            this.windowSizeInMilliSeconds = windowSizeInMilliSeconds;
        }

        public long sizeInMilliSeconds() {
            long diffInMilliSeconds = 0;
            if (!deque.isEmpty()) {
                diffInMilliSeconds = deque.peekLast().getTime()
                        - deque.peekFirst().getTime();
            }
            return diffInMilliSeconds;
        }

        /**
         * Example with a 38 000 ms window and times 0, 20 000, 39 000: the span is 39 000, so 0 is
         * dropped; the span is then 19 000 and the loop stops. With a single element the span is
         * 0, which ends the loop.
         */
        public boolean add(GPSLocation g) {
            boolean ret = deque.add(g);
            // check and remove elements
            // keep removing the element while diff is above threshold
            do {
                long queueSizeInMilliSeconds = deque.peekLast().getTime()
                        - deque.peekFirst().getTime();
                if (queueSizeInMilliSeconds > windowSizeInMilliSeconds) {
                    pollFirst();
                } else {
                    break;
                }
            } while (true);
            return ret;
        }

        public GPSLocation pollFirst() {
            return deque.pollFirst();
        }

        public boolean isEmpty() {
            return deque.isEmpty();
        }

        public GPSLocation peekFirst() {
            return deque.peekFirst();
        }
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String s) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
        Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    /**
     * When the size reaches MAX_NUMBER_ELEMENT_IN_GPS_DEQUE, the oldest point is dropped, so the
     * anchor moves forward. Once the anchor-to-newest distance reaches
     * MIN_GPS_DISTANCE_IN_METER_TO_ADD, that distance is credited and only the newest point is
     * kept as the next anchor. For example, with a 10 m minimum and points 4, 7 and 12 m from the
     * anchor, 12 m is credited on the third point.
     */
    private void addSmoothDistance(LatLng location) {
        if (latLngs == null) {
            latLngs = new ArrayDeque<>();
        }
        latLngs.add(location);
        if (latLngs.size() >= K.MAX_NUMBER_ELEMENT_IN_GPS_DEQUE) {
            latLngs.pollFirst();
        }

        double dist = distanceDiff(latLngs);
        if (dist >= K.MIN_GPS_DISTANCE_IN_METER_TO_ADD) {
            addDistanceToLastRide(dist);
            LatLng lastLocation = latLngs.getLast();
            latLngs.clear();
            latLngs.add(lastLocation);
        }
    }

    /**
     * Only the km/h speed is stored; no percentage is computed here.
     */
    private void calculatePercentageNumberOfSamplesHavingSpeedGreaterThanTenKmph(Location location) {

        Float currentSpeed = Convert.getSpeedInKmph(location.getSpeed());
        speedDeque.add(new SpeedTime(currentSpeed));

    }
}
