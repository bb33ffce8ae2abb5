package in.ac.lorretix.cse.carts.safestreet2.utils;

import android.os.SystemClock;

/**
 * A speed sample stamped with elapsedRealtime, the clock SpeedTimeQueue ages samples by.
 */
public class SpeedTime {

    private final Float speed;
    private final long timestamp;

    public SpeedTime(Float speed) {
        this.speed = speed;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // sample ages stay comparable.
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public Float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
