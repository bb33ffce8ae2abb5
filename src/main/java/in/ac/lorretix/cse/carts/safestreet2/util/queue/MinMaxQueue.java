/*
 * Tracks a run of samples on the z axis. Running sums of az and of az squared give the mean and
 * variance. Two monotonic deques give the current maximum and minimum without scanning. Samples
 * must enter through add and leave through pollFirst so all three stay in step. isPothole compares
 * the spread and the variance with thresholds from K.
 */
package in.ac.lorretix.cse.carts.safestreet2.util.queue;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;

import java.util.ArrayDeque;
import java.util.Deque;

public class MinMaxQueue extends BaseQueue {

	static final String TAG = MinMaxQueue.class.getSimpleName();

	Deque <Acceleration> maxDeque = new ArrayDeque<>();
	Deque <Acceleration> minDeque = new ArrayDeque<>();
	double sumAz = 0;
	Double sumSqAz = 0.0;

	public Double getMaxMinusMin() {
		return getMaxAz() - getMinAz();
	}

	public Acceleration peekFirst() {
        return deque.peekFirst();
    }

    public Acceleration peekLast() {
		return deque.peekLast();
	}

	public boolean add (Acceleration e) {
		sumAz += e.az;
		sumSqAz += sqr(e.az);
		boolean ret = deque.add(e);
		if (deque.isEmpty()) {
			maxDeque.add(e);
			minDeque.add(e);
		} else {
			// Smaller tail values are dropped, so az in maxDeque never increases from front to
			// back and its front is the window maximum; minDeque mirrors this for the minimum.
			while (!maxDeque.isEmpty() && (maxDeque.peekLast().az < e.az)) {
				maxDeque.pollLast();
			}
			maxDeque.add(e);
			while (!minDeque.isEmpty() && (minDeque.peekLast().az > e.az)) {
				minDeque.pollLast();
			}
			minDeque.add(e);
		}
		return ret;
	}

	Double sqr(Double d) {
		return d*d;
	}

	public Double getVariance() {
		int n = deque.size();
		// Variance is the mean of squares minus the square of the mean: az 1 and 3 give 10 / 2 -
		// 2² = 1.
		return n == 0 ? 0: (sumSqAz)/ n - sqr(getMean());
	}

	public Double getMean() {
		return deque.isEmpty()? 0 : sumAz / deque.size();
	}

	public Double getMinAz() {
		return minDeque.peekFirst().az;
	}

	public Double getMaxAz() {
		return maxDeque.peekFirst().az;
	}

	public boolean isEmpty() {
		return deque.isEmpty();
	}

	public void slideWindowBy(long slidingEventWindowSizeInMilliSeconds) {
		long firstTime = deque.peekFirst().getTime();
		// Removes samples less than the span after the first sample's time: times 0, 20 and 40
		// with a span of 30 drop 0 and 20, then stop at 40.
		while (deque.peekFirst().getTime() - firstTime < slidingEventWindowSizeInMilliSeconds){
			pollFirst();
		}
	}

	public Acceleration pollFirst() {
		Acceleration ret = deque.pollFirst();
		if (ret != null) {
			sumAz -= ret.az;
			sumSqAz = sumSqAz - ret.az * ret.az;
			// The front is dropped only when its az matches the leaving oldest sample; otherwise
			// that sample was already pushed out by a later one.
			if (ret.az == maxDeque.peekFirst().az) {
				maxDeque.pollFirst();
			}
			if (ret.az == minDeque.peekFirst().az) {
				minDeque.pollFirst();
			}
		}
		return ret;
	}

	public long getQueueSizeInMilliSeconds() {
		return deque.peekLast().getTime() - deque.peekFirst().getTime();
	}

	public boolean isPothole() {
		double maxMinusMin = getMaxMinusMin(), varianceAz = getVariance();
		return (maxMinusMin > K.MAX_MINUS_MIN_THRESHOLD_FOR_AZ) || (varianceAz > K.VARIANCE_THRESHOLD_FOR_AZ);
	}
}
