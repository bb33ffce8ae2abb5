/*
 * Runs a foreground service that records a ride: it keeps a partial wake lock, starts GPS logging
 * and an accelerometer listener, and writes both streams to paired log files. Each accelerometer
 * sample first drains at most one buffered GPS location into the GPS log. The sample is then
 * reoriented and smoothed, and once the speed condition holds it is fed to a sliding window that
 * detects potholes. A one-second timer advances the ride time, refreshes the notification and
 * saves ride info periodically. onCreate builds everything and onDestroy tears it down in reverse,
 * flushing queues before the loggers close.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.activity.HomeActivity;
import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.AccelerometerLogger;
import in.ac.lorretix.cse.carts.safestreet2.logger.GPSLocationLogger;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.AccelerationMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.CorrectFactorMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.model.GPSLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.util.BackgroundUpdater;
import in.ac.lorretix.cse.carts.safestreet2.util.queue.AveragingQueue;
import in.ac.lorretix.cse.carts.safestreet2.util.queue.MinMaxQueue;
import in.ac.lorretix.cse.carts.safestreet2.util.queue.ReorientationQueue;
import in.ac.lorretix.cse.carts.safestreet2.utils.MyUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AccelerometerAndGPSLoggingService extends Service {

    public final String TAG = AccelerometerAndGPSLoggingService.class.getSimpleName();
    GPSLocationLogger gpsLocationLogger ;
    BackgroundUpdater backgroundUpdater;
    GPSLocationManager gpsLocationManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Shared singleton holding vehicle, ride times, pothole count and window statistics; both this
     * service and restored state read and write it.
     */
    RideManager rideManager = RideManager.getInstance();
    AccelerometerSensorListener accelerometerSensorListener;

    /**
     * Static so it can be reached without a service reference; it is replaced by a new logger each
     * time the log files roll over.
     */
    public static AccelerometerLogger accelerometerLogger;
    NotificationCompat.Builder mNotificationBuilder;

    /**
     * Elapsed-realtime of the last AccelerationMessage post, used to throttle UI updates to one
     * per second.
     */
    long lastAccShowTime = 0;
    /**
     * Elapsed-realtime of the last forced file-write mark; reset at ride start and whenever the
     * queue is marked for writing.
     */
    long lastFileWriteTimeStamp;
    /**
     * Starts at 0, so the first timed tick saves ride info as soon as time since boot exceeds
     * K.RIDE_INFO_SAVING_DELAY.
     */
    long previousSaveTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty vehicle tag means the ride manager holds no ride, as when the system recreates
        // a sticky service after killing the process. The state must be restored before
        // startInForeground, which reads the current vehicle and ride time.
        if(rideManager.getCurrentVehicleTag().isEmpty()) {
            Logg.i(TAG,"service got killed and now restoring previous state");
            MyUtil.restoreRideInfo();
        }

        startInForeground();
        Logg.i(TAG, "onCreate: Accelerometer and GPS Service started");
        startRide();

    }

    /**
     * Promotes the service to the foreground with an ongoing notification. Tapping it opens
     * HomeActivity with its parent back stack; below Jelly Bean no content intent is built and
     * null is passed.
     */
    void startInForeground() {
        mNotificationBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.road_icon)
                .setContentTitle(K.NOTIFICATION_CONTENT_TITLE)
                .setContentText("Riding "+ rideManager.getCurrentVehicle().toString().toLowerCase() + " ride time " + rideManager.getCurrentRideTimeFormatted())
                .setOngoing(true);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, HomeActivity.class);

        TaskStackBuilder stackBuilder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            stackBuilder =
                    TaskStackBuilder.create(this);
        }
        // Adds the back stack for the Intent (but not the Intent itself)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            stackBuilder.addParentStack(HomeActivity.class);
        }

        // Adds the Intent that starts the Activity to the top of the stack
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            stackBuilder.addNextIntent(resultIntent);
        }
        PendingIntent resultPendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }
        mNotificationBuilder.setContentIntent(resultPendingIntent);
        // Posting under K.NOTIFICATION_ID lets updateNotification replace this same notification
        // and onDestroy cancel it.
        startForeground(K.NOTIFICATION_ID, mNotificationBuilder.build());

    }


    /**
     * Order matters here: the log files must exist before the accelerometer listener registers,
     * because onSensorChanged writes to both loggers. The wake lock is taken before sensors start,
     * so sampling continues with the screen off.
     */
    private void startRide() {
        Logg.i(TAG,"inside startRide of service");
        // Current ride time is zeroed on every start, including after a restore; total ride time
        // keeps accumulating.
        rideManager.setCurrentRideTime(0);

        // Runs timeRunnable at a one-second interval; it is stopped and quit in
        // stopUITimeUpdation.
        backgroundUpdater = new BackgroundUpdater(timeRunnable, TimeUnit.SECONDS.toMillis(1));
        backgroundUpdater.startUpdates();

        gpsLocationManager = new GPSLocationManager(this);
        acquireLock();

        gpsLocationManager.startGPSLogging();
        createNewAccelerationAndGPSLogFile();

        accelerometerSensorListener = new AccelerometerSensorListener();

        accelerometerSensorListener.startAccelerometer();
        // Baseline for the "nothing written recently" check in onSensorChanged.
        lastFileWriteTimeStamp = SystemClock.elapsedRealtime();

    }


    private void acquireLock() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running, though not the screen; it is released in stopRide.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
        wakeLock.acquire();
    }

    /**
     * Opens a fresh pair of acceleration and GPS log files. It is called at ride start and again
     * on rollover, after the old loggers have been stopped.
     */
    private void createNewAccelerationAndGPSLogFile() {
        accelerometerLogger = new AccelerometerLogger(K.getAccelerationLogFileNamePrefix());
        accelerometerLogger.startLogging();
        Logg.i(TAG,"createNewAccelerationAndGPSLogFile: new acc log file is created");

        gpsLocationLogger = new GPSLocationLogger(K.getGpsLogFileNamePrefix());
        gpsLocationLogger.startLogging();
        Logg.i(TAG,"createNewAccelerationAndGPSLogFile: new GPS log file is created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logg.i(TAG,"onStartCommand: starting AccelerometerAndGPSLoggingService");
        // Asks the system to recreate the service after it is killed; onCreate then takes the
        // restore path.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logg.i(TAG,"onDestroy: service");
        // Ride info is saved before stopRide resets previousTime and clears the current writing
        // file.
        MyUtil.saveRideInfo();
        stopRide();
        cancelNotification(K.NOTIFICATION_ID);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logg.i(TAG,"onLowMemory: AccelerometerAndGPSLoggingService Low memory");
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Logg.i(TAG,"onTaskRemoved: process is going to be killed");
        // Schedules a one-shot restart of this service one second after the task is swiped away.
        // The alarm uses the elapsed-realtime clock without waking the device, and ride info is
        // saved so the restart can restore it.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(),
                1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);


        MyUtil.saveRideInfo();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Teardown mirrors startRide. Clearing App.currentWritingFile lets the upload service pick up
     * the last log files, and resetting previousTime to -1 makes the next timer start re-baseline
     * instead of adding a stale gap.
     */
    private void stopRide() {
        stopAccelerometer();
        stopGPS();
        App.currentWritingFile = null;
        previousTime = -1;
        wakeLock.release();
        stopUITimeUpdation();
    }

    void cancelNotification(int notifyId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(notifyId);
    }

    /**
     * Unregistering comes first so that no new samples enter the reorientation queue while it is
     * being flushed, and the flush happens before the logger stops.
     */
    private void stopAccelerometer() {
        accelerometerSensorListener.stopAccelerometer();
        accelerometerSensorListener.writeRemainingAccToFile();
        accelerometerLogger.stopLogging();

    }

    private void stopGPS() {
        // Buffered locations are written before GPS stops and the logger closes, so the tail of
        // the ride is kept.
        gpsLocationManager.writeGpsQueueToFile(gpsLocationLogger);
        gpsLocationManager.stopGPSLogging();
        gpsLocationLogger.stopLogging();
    }

    private void stopUITimeUpdation() {
        backgroundUpdater.stopUpdates();
        backgroundUpdater.quit();
    }

    /**
     * Sentinel -1 means no baseline yet; the first tick only records the time and adds nothing.
     */
    private long previousTime = -1;
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            if (previousTime == -1) {
                previousTime = SystemClock.elapsedRealtime();
            } else {
                long currTime = SystemClock.elapsedRealtime();
                // Each tick adds the real elapsed gap rather than a fixed second. For example,
                // ticks at 10000 and 11005 add 1005 ms to both current and total ride time.
                long timeToAdd = currTime - previousTime;
                previousTime = currTime;
                if (currTime - previousSaveTime >= K.RIDE_INFO_SAVING_DELAY) {
                    previousSaveTime = currTime;
                    MyUtil.saveRideInfo();
                }
                long currentRideTime = rideManager.getCurrentRideTime();
                rideManager.setCurrentRideTime(currentRideTime + timeToAdd);
                long totalRideTime = rideManager.getTotalRideTime();
                rideManager.setTotalRideTime(totalRideTime + timeToAdd);
                updateNotification();

            }

        }
    };


    /**
     * Sensor callbacks run on the thread that registered the listener, since no handler is passed
     * to registerListener.
     */
    class AccelerometerSensorListener implements SensorEventListener {
        SensorManager mSensorManager;
        Sensor mAccelerometerSensor;
        ReorientationQueue reorientationQueue = new ReorientationQueue(K.REORIENTATION_TIME_WINDOW_IN_MILLI_SECONDS);
        AveragingQueue smoothDataQueue = new AveragingQueue(K.SMOOTH_WINDOW_SIZE_IN_MILLI_SECONDS);
        MinMaxQueue eventWindowQueue = new MinMaxQueue();

        /**
         * Result of the previous window evaluation, used to count a pothole only on a
         * false-to-true transition.
         */
        private boolean isPothole = false;
        /**
         * Time of the newest sample in the last window judged a pothole;
         * K.NO_LAST_POTHOLE_DETECTION means none yet.
         */
        private Long lastPotholeDetectionTimeStamp = K.NO_LAST_POTHOLE_DETECTION;
        private Long currentTime;
        /**
         * Whether the current GPS log already has its time header; it is reset on file rollover.
         */
        boolean isWrittenGpsTime = false;

        Handler sensorHandler;
        HandlerThread sensorHandlerThread;

        public void startAccelerometer() {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // SENSOR_DELAY_GAME sets the sampling rate that all queue time windows are measured
            // against.
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            Logg.d(TAG, "startAccelerometer Thread name" + Thread.currentThread().getName());
        }

        public void stopAccelerometer() {
            mSensorManager.unregisterListener(this);

        }

        public void writeRemainingAccToFile() {
            reorientationQueue.flushRemainingElementsToFile();
        }


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            // A single timestamp per sample is shared by the Acceleration object and all the time
            // checks below.
            currentTime = SystemClock.elapsedRealtime();

            writeGPSLocationToFile();

            Acceleration acc = new Acceleration(currentTime, event);
            // Every sample enters the reorientation queue, even below the speed threshold, so the
            // queue stays filled for later reorientation and flushing.
            reorientationQueue.add(acc);
            // Processing and detection run only when enough recent samples exceed 10 km/h;
            // otherwise the published window statistics are zeroed.
            if(rideManager.getPercentageOfSamplesHavingSpeedGreaterThanTenKMPH() >= K.PERCENTAGE_SPEED_THRESHOLD) {
                Acceleration reorientedAcc = reorientationQueue.getReorientedAcc(acc);
                Acceleration smoothenAcc = getSmoothenedAcceleration(reorientedAcc);

                if (currentTime - lastAccShowTime >= TimeUnit.SECONDS.toMillis(1)) {
                    EventBus.getDefault().post(new AccelerationMessage(acc, smoothenAcc));
                    lastAccShowTime = currentTime;
                }
                //Set az in acceleration Object
                acc.setReorAz(reorientedAcc.az);

                // The raw sample keeps its reoriented vertical component for logging. Event
                // detection waits until the reorientation queue spans at least 5 s.
                if (reorientationQueue.lengthInMilliSeconds() >= TimeUnit.SECONDS.toMillis(5)) {
                    // 5 seconds delay before event detection starts

                    eventWindowQueue.add(smoothenAcc);
                    // Variance and max-minus-min are published for every sample added, but a
                    // pothole decision is made only once the window spans at least 1 s.
                    long timeDiff = eventWindowQueue.getQueueSizeInMilliSeconds();
                    rideManager.setVariance(eventWindowQueue.getVariance());
                    rideManager.setMaxMinusMin(eventWindowQueue.getMaxMinusMin());

                    if (timeDiff >= TimeUnit.SECONDS.toMillis(1)) {
                        boolean prevIsPothole = isPothole;
                        isPothole = eventWindowQueue.isPothole();
                        if (isPothole) {
                            reorientationQueue.markDequeForFileWrite();
                            lastPotholeDetectionTimeStamp = eventWindowQueue.peekLast().getTime();
                            rideManager.setLastPotholeDetectionTimeStamp(lastPotholeDetectionTimeStamp);

                        // A run of consecutive pothole windows counts once. For example, window
                        // results true, true, false, true increment the count twice, and only the
                        // sample that starts each run is flagged as an event.
                        if (isPothole && !prevIsPothole) {
                                rideManager.incrementPotholeCount();
                                acc.setIsEvent();
                            }
                        }

                        // The window advances by a fixed time step rather than being cleared, so
                        // consecutive evaluations overlap.
                        eventWindowQueue.slideWindowBy(K.SLIDING_EVENT_WINDOW_SIZE_IN_MILLI_SECONDS);
                    }
                }

                // For 3 s after the last detected pothole, every sample keeps the queue marked for
                // writing, so the data around the event is logged.
                if (lastPotholeDetectionTimeStamp != K.NO_LAST_POTHOLE_DETECTION && (currentTime - lastPotholeDetectionTimeStamp <= TimeUnit.SECONDS.toMillis(3))) {
                    lastFileWriteTimeStamp = currentTime;
                    reorientationQueue.markDequeForFileWrite();
                }

                // Outside events, the queue is still marked periodically once no mark has happened
                // for the file-write threshold plus the reorientation window.
                if (currentTime - lastFileWriteTimeStamp >= K.FILE_WRITE_THRESHOLD_TIME_IN_MILLI_SECONDS + K.REORIENTATION_TIME_WINDOW_IN_MILLI_SECONDS) {
                    // Write if nothing is written to the file for this much threshold time
                    lastFileWriteTimeStamp = currentTime;
                    reorientationQueue.markDequeForFileWrite();
                }

                // Rollover stops both loggers and opens a new pair. Resetting isWrittenGpsTime
                // makes the new GPS file get its own time header.
                if (accelerometerLogger.getNumberOfWrites() > K.MAX_ENTRIES_IN_ACC_LOG) { // create new file for every 10,000 points
                    accelerometerLogger.stopLogging();
                    gpsLocationLogger.stopLogging();
                    isWrittenGpsTime = false;
                    createNewAccelerationAndGPSLogFile();
                }
            } else {
              rideManager.setVariance(0d);
              rideManager.setMaxMinusMin(0d);
            }

        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Returns the mean over the smoothing time window after adding the reoriented sample.
         */
        private Acceleration getSmoothenedAcceleration(Acceleration reorientedAcc) {
            smoothDataQueue.add(reorientedAcc);
            return smoothDataQueue.getMean();
        }

        /**
         * Drains at most one GPS location per accelerometer sample, and only while the buffered
         * locations span the threshold time.
         */
        private void writeGPSLocationToFile() {
            GPSLocationManager.GPSQueue queue = gpsLocationManager.getGpsQueue();
            if (queue.sizeInMilliSeconds() >= K.GPS_QUEUE_SIZE_THRESHOLD_IN_MILLI_SECONDS) {
                if (!isWrittenGpsTime) {
                    appendGpsTimeAndSystemClockTimeGPSFile();
                    isWrittenGpsTime = true;
                }
                GPSLocation location = queue.pollFirst();
                gpsLocationLogger.writeLocation(location);

            }
        }
    }

    /**
     * Peeks rather than polls, so the header describes the same location that
     * writeGPSLocationToFile writes next. A null or zero GPS time is logged as NO_FIX; otherwise
     * both times are written and posted so a correction factor can be computed.
     */
    private void appendGpsTimeAndSystemClockTimeGPSFile() {
        GPSLocation gpsLocation = gpsLocationManager.getGpsQueue().peekFirst();
        Long gpsTime = gpsLocation.getGpsTime();
        Long systemTime = gpsLocation.getTime();
        String gpsTimeString;
        if (gpsTime == null || gpsTime == 0) {
            gpsTimeString = String.format(Locale.ENGLISH, "GPS Time = NO_FIX\n");
        } else {
            gpsTimeString = String.format(Locale.ENGLISH,"GPS Time = %d, System time = %d\n", gpsTime, systemTime);
            EventBus.getDefault().post(new CorrectFactorMessage(gpsTime, systemTime));
        }
        gpsLocationLogger.write(gpsTimeString);
    }

    void updateNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Rebuilding with the same ID replaces the existing notification instead of adding a new
        // one.
        mNotificationBuilder.setContentText("Riding "+rideManager.getCurrentVehicle() + ", ride time "+ rideManager.getCurrentRideTimeFormatted() );
        mNotificationManager.notify(K.NOTIFICATION_ID, mNotificationBuilder.build());
    }

}
