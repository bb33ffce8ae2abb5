/*
 * Unit checks of the pieces a ride's log rests on: the pothole rule on a MinMaxQueue window,
 * window eviction, reorientation of tilted samples and the GPS queue window. They also cover the
 * fraction of fast samples from SpeedTimeQueue, time and distance text, and CSV rows that ignore
 * the locale. Each uses small hand-built inputs whose expected values can be worked out by hand.
 */
package in.ac.lorretix.cse.carts.safestreet2.service;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.model.GPSLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.util.DistanceUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.SpeedTimeQueue;
import in.ac.lorretix.cse.carts.safestreet2.util.TimeUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.queue.MinMaxQueue;
import in.ac.lorretix.cse.carts.safestreet2.util.queue.ReorientationQueue;
import in.ac.lorretix.cse.carts.safestreet2.utils.SpeedTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules a ride's recording rests on. */
@RunWith(RobolectricTestRunner.class)
public class RideRulesTest {

    @Test
    public void aPotholeNeedsAnAzRangeAboveTwoOrAVarianceAbovePointTwo() {
        // 99 zeros and 2.1 give a range of 2.1, above 2, while variance is only about 0.044; at
        // exactly 2.0 the strict test fails.
        assertTrue(window(99, 2.1).isPothole());
        assertFalse(window(99, 2.0).isPothole());
        // Samples 0 and 1.0 have population variance 0.25, above 0.2. With 0.8 it is 0.16 and
        // fails, though the sample variance of 0.32 would pass, so the population form is the one
        // expected.
        assertTrue(window(1, 1.0).isPothole());
        assertFalse(window(1, 0.8).isPothole());
    }

    @Test
    public void minAndMaxFollowEvictionAndSlidingTheWindow() {
        MinMaxQueue queue = new MinMaxQueue();
        queue.add(acc(0, 1));
        queue.add(acc(100, 5));
        queue.add(acc(200, 3));
        // The range of 5 and 1 is 4. Each slide here evicts the oldest sample, first the 1 at time
        // 0 and then the 5 at 100. That leaves the single 3, with zero variance and zero span.
        assertEquals(4, queue.getMaxMinusMin(), 0);

        queue.slideWindowBy(50);
        assertEquals(5, queue.getMaxAz(), 0);
        assertEquals(3, queue.getMinAz(), 0);
        queue.slideWindowBy(50);
        assertEquals(3, queue.getMaxAz(), 0);
        assertEquals(0, queue.getVariance(), 1e-9);
        assertEquals(0, queue.getQueueSizeInMilliSeconds());
    }

    @Test
    public void aTiltedPhoneIsTurnedSoGravityLiesOnAz() {
        ReorientationQueue queue = new ReorientationQueue(15000);
        // 6.93 on both y and z has a magnitude of about 9.80, so turning gravity onto az gives 9.8
        // there and 0 on the other axes.
        Acceleration tilted = new Acceleration(0L, 0f, 6.93f, 6.93f);
        queue.add(tilted);
        queue.add(new Acceleration(100L, 0f, 20f, 0f));

        Acceleration reoriented = queue.getReorientedAcc(tilted);
        assertEquals(9.8, reoriented.az, 0.01);
        assertEquals(0, reoriented.ay, 0.01);
        assertEquals(0, reoriented.ax, 0.01);
    }

    @Test
    public void theGpsQueueKeepsOnlyItsWindow() {
        // GPSQueue is an inner class, so a GPSLocationManager instance is needed to create it.
        GPSLocationManager.GPSQueue queue = new GPSLocationManager(RuntimeEnvironment.getApplication()).new GPSQueue(4000);
        queue.add(gps(0));
        queue.add(gps(2000));
        // With a 4000 ms window, adding time 5000 evicts time 0, 5000 apart; 2000 to 5000 spans
        // 3000 and 2000 is now first.
        queue.add(gps(5000));
        assertEquals(3000, queue.sizeInMilliSeconds());
        assertEquals(2000, (long) queue.pollFirst().getTime());
    }

    @Test
    public void theSpeedFractionCountsRecentSamplesAtTenKmphOrMore() {
        RideManager rideManager = RideManager.getInstance();
        SpeedTimeQueue queue = new SpeedTimeQueue();
        // 10 counts as fast and 9.9 does not, so one of four gives 0.25, read back from the
        // RideManager singleton.
        queue.add(new SpeedTime(10f));
        queue.add(new SpeedTime(9.9f));
        queue.add(new SpeedTime(5f));
        queue.add(new SpeedTime(5f));
        assertEquals(0.25, rideManager.getPercentageOfSamplesHavingSpeedGreaterThanTenKMPH(), 0);

        // After 11 s on the clock, the new sample evicts all four older ones, leaving one fast
        // sample and a fraction of 1.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        queue.add(new SpeedTime(12f));
        assertEquals(1, queue.size());
        assertEquals(1.0, rideManager.getPercentageOfSamplesHavingSpeedGreaterThanTenKMPH(), 0);
    }

    @Test
    public void timesAndDistancesAreFormattedByTheirLargestUnit() {
        // 3725000 ms is 1 h, 2 min and 5 s; seconds alone read "5 s", while longer times use the
        // compact "1m:5s" form, and 1250 m reads "1.25 Km".
        assertEquals("5 s", TimeUtil.convertMilliSecondsToHoursMinutesSeconds(5000));
        assertEquals("1m:5s", TimeUtil.convertMilliSecondsToHoursMinutesSeconds(65000));
        assertEquals("1h:2m:5s", TimeUtil.convertMilliSecondsToHoursMinutesSeconds(3725000));
        assertEquals("12.5 m", DistanceUtil.getFormattedDistance(12.5));
        assertEquals("1.25 Km", DistanceUtil.getFormattedDistance(1250));
    }

    @Test
    public void rowsKeepTheirColumnsWhereTheLocaleWritesADecimalComma() {
        Locale locale = Locale.getDefault();
        // German formatting writes decimal commas, which would split comma-separated rows; finally
        // restores the default locale so other tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("5,0.5,-1.25,9.81,0", new Acceleration(5L, 0.5f, -1.25f, 9.81f).toString());
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(19.1234567);
            location.setSpeed(2.5f);
            // Limit -1 keeps trailing empty fields so all nine columns count; latitude 19.1234567
            // is rounded to six places.
            String[] row = new GPSLocation(location, 7L).toString().split(",", -1);
            assertEquals(9, row.length);
            assertEquals("19.123457", row[1]);
            assertEquals("2.5", row[4]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Some samples at az 0, then one at the given az. */
    static MinMaxQueue window(int zeros, double last) {
        MinMaxQueue queue = new MinMaxQueue();
        for (int i = 0; i < zeros; i++) {
            queue.add(acc(i * 10, 0));
        }
        queue.add(acc(zeros * 10, last));
        return queue;
    }

    static Acceleration acc(long time, double az) {
        return new Acceleration(time, 0f, 0f, (float) az);
    }

    static GPSLocation gps(long time) {
        return new GPSLocation(new Location(LocationManager.GPS_PROVIDER), time);
    }
}
