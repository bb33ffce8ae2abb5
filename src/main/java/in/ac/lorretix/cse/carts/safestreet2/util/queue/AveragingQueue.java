/*
 * Keeps a time window of acceleration samples with running sums for each axis, so the window mean
 * needs only three divisions instead of a pass over the deque. The parent's window trimming calls
 * back into the pollFirst here, which keeps the sums in step with the samples held.
 */
package in.ac.lorretix.cse.carts.safestreet2.util.queue;

import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;

import java.util.concurrent.TimeUnit;

public class AveragingQueue extends WindowQueue {

	static final String TAG = AveragingQueue.class.getSimpleName();

	long windowSizeInMilliSeconds = TimeUnit.SECONDS.toMillis(10);
	double SumAx = 0, SumAy = 0, SumAz = 0;

	public AveragingQueue (long windowSizeInMilliSeconds){
		super (windowSizeInMilliSeconds);
	}

	public boolean add(Acceleration e) {
		SumAx += e.ax;
		SumAy += e.ay;
		SumAz += e.az;
		return super.add(e);
	}

	public Acceleration pollFirst() {
	    Acceleration t = deque.pollFirst();
		SumAx -= t.ax;
		SumAy -= t.ay;
		SumAz -= t.az;
		return t;
	}

	public Acceleration getMean() {
		int n = deque.size();
		Acceleration ret;
		if (n == 0) {
			ret = null;
		} else {
			// The mean carries the newest sample's timestamp; sums of 3, 6 and 9 over n = 3 give
			// (1, 2, 3).
			ret = new Acceleration(deque.getLast().getTime());
			ret.ax = SumAx / n;
			ret.ay = SumAy / n;
			ret.az = SumAz / n;
		}
		return ret;
	}

	public long lengthInMilliSeconds() {
		return deque != null && deque.size() > 1 ? deque.getLast().getTime() - deque.getFirst().getTime() : 0;
	}
}
