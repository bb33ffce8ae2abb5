/*
 * Keeps a sliding window of speed samples from the last ten seconds. On each add, it publishes to
 * the RideManager singleton the fraction of samples at or above K's speed threshold. The counter
 * rises when a sample enters and falls when one ages out, so the ratio needs no rescan. Timestamps
 * must come from SystemClock.elapsedRealtime, because eviction measures age against that clock.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import android.os.SystemClock;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.utils.SpeedTime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

public class SpeedTimeQueue {
    Deque<SpeedTime> deque = new ArrayDeque<>();
    private int numberOfSamplesHavingSpeedGreaterThanTenKmph = 0;
    private RideManager rideManager;

    public SpeedTimeQueue() {
        rideManager = RideManager.getInstance();
    }

    public boolean add(SpeedTime speedTime) {
        boolean ret = deque.add(speedTime);
        if (deque.getLast().getSpeed() >= K.SPEED_THRESHOLD_IN_KMPH) {
            numberOfSamplesHavingSpeedGreaterThanTenKmph++;
        }
        // Eviction runs after insertion, so a sample already over ten seconds old is counted and
        // then removed in the same call.
        while (!deque.isEmpty() && (SystemClock.elapsedRealtime() - deque.getFirst().getTimestamp()) > TimeUnit.SECONDS.toMillis(10)) {
            Float f = deque.pollFirst().getSpeed(); //remove samples older than 10 seconds
            if (f >= K.SPEED_THRESHOLD_IN_KMPH) {
                numberOfSamplesHavingSpeedGreaterThanTenKmph--;
            }
        }
        double percentage = 0;
        if (deque.size() > 0) {
            // The result is a fraction from 0 to 1, not a percent: 3 fast samples out of 4 give
            // 0.75, and an empty window reports 0.
            percentage = (double) numberOfSamplesHavingSpeedGreaterThanTenKmph / deque.size();
        }
        rideManager.setPercentageOfSamplesHavingSpeedGreaterThanTenKMPH(percentage);
        return ret;
    }

    public SpeedTime getLast() {
        return deque.getLast();
    }

    public boolean isEmpty() {
        return deque.isEmpty();
    }

    public SpeedTime getFirst() {
        return deque.getFirst();
    }

    public SpeedTime pollFirst() {
        return deque.pollFirst();
    }

    public int size() {
        return deque.size();
    }
}
