/*
 * Drives the ride-recording service under Robolectric with simulated GPS fixes and accelerometer
 * samples. It checks the RideManager singleton, the CorrectFactorMessage events, the foreground
 * notification and the acc and gps log files. Each test creates the service through startService
 * and ends it with controller.destroy. That destroy is what closes the files, releases the wake
 * lock and stops the updater thread. fix advances the main looper a second at a time and then
 * drains the GPS handler thread, so assertions see the work those threads have done.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import in.ac.lorretix.cse.carts.safestreet2.logger.ZipWriter;
import in.ac.lorretix.cse.carts.safestreet2.messages.CorrectFactorMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerAndGPSLoggingServiceTest {

    Context app = RuntimeEnvironment.getApplication();
    RideManager rideManager = RideManager.getInstance();
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    List<CorrectFactorMessage> corrections = new ArrayList<>();
    ServiceController<AccelerometerAndGPSLoggingService> controller;
    AccelerometerAndGPSLoggingService service;
    /**
     * Latitude of the next fix; fix raises it by 0.0001 degrees each time.
     */
    double latitude = 19.0;

    /**
     * Grants fine location, enables the GPS provider and installs the shadow accelerometer, then
     * zeroes the counters on the shared RideManager singleton so values from earlier tests do not
     * carry over.
     */
    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        rideManager.setCurrentRideDistance(0);
        rideManager.setCurrentRidePotholeCount(0);
        rideManager.setPercentageOfSamplesHavingSpeedGreaterThanTenKMPH(0);
    }

    @Test
    public void aRideIsRecordedIntoPairedFilesAndClosedOnDestroy() throws Exception {
        rideManager.setCurrentVehicleTag("bCar");
        long totalBefore = rideManager.getTotalRideTime();
        startService();
        // Tag "bCar" shows as "car" here and in the file name prefixes "acc.car." and "gps.car."
        // read at the end.
        assertEquals("Riding car ride time 0 s", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        EventBus.getDefault().register(this);

        // fix idles one second before reading the clock, so the first fix's system time is now
        // plus 1000 ms.
        long firstFixTime = SystemClock.elapsedRealtime() + 1000;
        for (int i = 0; i < 5; i++) {
            fix();
        }
        // Distance stays zero through five fixes. The sixth adds 55.6 m at once, five gaps of
        // about 11.12 m, and the speed is the 5 m/s set on each fix.
        assertEquals(0, rideManager.getCurrentRideDistance(), 0);
        fix();
        assertEquals(55.6, rideManager.getCurrentRideDistance(), 0.2);
        assertEquals(5.0, rideManager.getCurrentSpeed(), 0);

        // This gives 300 samples at 9.8, then 30 at 14.0, then 100 at 9.8. The az range of 4.2
        // passes the pothole rule of a range above 2. One pothole and one correction are expected,
        // the correction stamped with the first fix's GPS time.
        accelerate(9.8, 6000);
        accelerate(14.0, 600);
        accelerate(9.8, 2000);
        assertEquals(1, rideManager.getCurrentRidePotholeCount());
        assertEquals(1, corrections.size());
        assertEquals(firstFixTime + 1_500_000_000_000L, corrections.get(0).getGpsTime());

        // Draining the private updater thread lets it add the elapsed time to current and total
        // ride time; the samples alone moved the clock 8.6 s.
        idle(thread(field(service.backgroundUpdater, "mHandlerThread")));
        assertTrue(rideManager.getCurrentRideTime() >= 8000);
        assertTrue(rideManager.getTotalRideTime() - totalBefore >= 8000);

        // Destroy must leave an acc log with rows flagged "e" and a gps log with a line pairing
        // GPS and system time. The wake lock must be released and the updater thread must end
        // within five seconds. Notification 4 must be gone and the ride must be saved with its
        // tag.
        controller.destroy();
        String acc = read("acc.car.");
        String gps = read("gps.car.");
        assertTrue(acc.startsWith("time,ax,ay,az,reaz,event_flag"));
        assertTrue(acc.contains(",e\n"));
        assertTrue(gps.startsWith("time,lat,lon,accuracy,speed,bearing,near_pothole,variance,max_min"));
        assertTrue(gps.contains("GPS Time = " + (firstFixTime + 1_500_000_000_000L) + ", System time = " + firstFixTime));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        HandlerThread updater = thread(field(service.backgroundUpdater, "mHandlerThread"));
        updater.join(5000);
        assertFalse(updater.isAlive());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
        assertTrue(PreferenceHelper.getInstance().getObject(RideManager.class.getName()).contains("\"bCar\""));
    }

    @Test
    public void aRecreatedServiceRestoresTheSavedRide() {
        // The tag is saved and then blanked in memory, so only the saved state can bring "bAuto"
        // back when the service is created.
        rideManager.setCurrentVehicleTag("bAuto");
        rideManager.save();
        rideManager.setCurrentVehicleTag("");

        startService();

        assertEquals("bAuto", rideManager.getCurrentVehicleTag());
        assertTrue(shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT).startsWith("Riding auto ride time"));
        controller.destroy();
    }

    @Test
    public void withoutStorageARideRunsAndWritesNothing() throws Exception {
        // Replacing the app directory with a plain file leaves nowhere to write logs; the service
        // and a ZipWriter must both run through without throwing and leave that file as it is.
        File appDirectory = FileUtil.getAppDirectory();
        FileUtils.deleteDirectory(appDirectory);
        appDirectory.createNewFile();
        rideManager.setCurrentVehicleTag("bCar");

        startService();
        controller.destroy();
        ZipWriter zipWriter = new ZipWriter("acc");
        zipWriter.startLogging();
        zipWriter.write("1,2,3\n");
        zipWriter.stopLogging();

        assertTrue(appDirectory.isFile());
    }

    @Subscribe
    public void onCorrection(CorrectFactorMessage message) {
        corrections.add(message);
    }

    void startService() {
        // Only create is run, with no start command; the controller is kept so the test can
        // destroy the service.
        controller = Robolectric.buildService(AccelerometerAndGPSLoggingService.class).create();
        service = controller.get();
    }

    /** One GPS fix a second, 0.0001 degrees (11.1 m) further north, at 5 m/s. */
    void fix() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(72.0);
        location.setSpeed(5);
        // GPS time is elapsed realtime plus a fixed offset, so the two clocks differ and the log
        // line "GPS Time = …, System time = …" shows both.
        location.setTime(SystemClock.elapsedRealtime() + 1_500_000_000_000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        latitude += 0.0001;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The fix is handled on the GPS manager's own handler thread, which must be drained before
        // asserting.
        idle(service.gpsLocationManager.handlerThread);
    }

    /** Upright phone samples every 20 ms with the given az. */
    void accelerate(double az, long millis) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The clock moves 20 ms per sample and timestamps restart at 0 on each call; 600 ms gives
        // 30 samples.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, (float) az}).setTimestamp(t).build());
        }
    }

    static void idle(HandlerThread thread) {
        shadowOf(thread.getLooper()).idle();
    }

    static HandlerThread thread(Object thread) {
        return (HandlerThread) thread;
    }

    /**
     * Reads a private field by reflection; getDeclaredField finds only fields declared on the
     * target's own class.
     */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Returns the text of the first file in the app directory whose name starts with prefix,
     * failing the test when none does.
     */
    static String read(String prefix) throws Exception {
        for (File f : FileUtil.getAppDirectory().listFiles()) {
            if (f.getName().startsWith(prefix)) {
                return new String(Files.readAllBytes(f.toPath()));
            }
        }
        throw new AssertionError("no file " + prefix);
    }
}
