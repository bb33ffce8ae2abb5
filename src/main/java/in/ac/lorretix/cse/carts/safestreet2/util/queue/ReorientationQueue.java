/*
 * Keeps a time window of samples and sums only those for which isCloseTo9_8 holds. It uses their
 * mean as a reference direction to rotate new samples. Samples flagged for writing go to the
 * accelerometer logger as they leave the window, whether through trimming or through
 * flushRemainingElementsToFile.
 */
package in.ac.lorretix.cse.carts.safestreet2.util.queue;

import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.service.AccelerometerAndGPSLoggingService;

import java.util.Iterator;

public class ReorientationQueue extends AveragingQueue {

	static final String TAG = ReorientationQueue.class.getSimpleName();

	public ReorientationQueue (long windowSizeInMilliSeconds){
		super (windowSizeInMilliSeconds);
	}

	public boolean add(Acceleration e) {
		boolean ret = deque.add(e);
		// add and pollFirst apply the same test, so a sample is subtracted from the sums only if
		// it was added to them.
		if (e.isCloseTo9_8()) {
			SumAx += e.ax;
			SumAy += e.ay;
			SumAz += e.az;
		}
		removeSamplesOlderThanXMilliSeconds();
		return ret;
	}

	public Acceleration pollFirst() {
		Acceleration e = deque.pollFirst();
		if (e != null && e.isCloseTo9_8()) {
			SumAx -= e.ax;
			SumAy -= e.ay;
			SumAz -= e.az;
		}
		if (e != null && e.isWriteToFile()) {
			AccelerometerAndGPSLoggingService.accelerometerLogger.writeAcceleration(e);
		}
		return e;
	}

	public Acceleration getReorientedAcc(Acceleration acc) {
		if (!deque.isEmpty()) {
			Acceleration t = getMean();
			double meanAx = t.ax, meanAy = t.ay, meanAz = t.az;
			// Reorient only if the denominator is non-zero; otherwise return the sample unchanged
			double deno = meanAz * meanAz + meanAx * meanAx;
			if (deno !=0) {
				// Rotation is about y, then about x. For example, a mean of (0, 0, 9.8) gives
				// theta_y 0 and theta_x π/2. That becomes -π/2 because meanAz > 0, and a sample
				// (0, 0, 9.8) then maps to (0, 0, 9.8).
				double theta_y = Math.asin(meanAx / Math.sqrt(deno));
				double theta_x = Math.atan2(Math.sqrt(meanAx * meanAx + meanAz * meanAz), meanAy);

				if (meanAz > 0) {
					theta_y = -theta_y;
					theta_x = -theta_x;
				}

				double cosY = Math.cos(theta_y);
				double sinY = Math.sin(theta_y);
				double cosX = Math.cos(theta_x);
				double sinX = Math.sin(theta_x);
				double X = acc.ax;
				double Y = acc.ay;
				double Z = acc.az;
				double tmp = -X * sinY + Z * cosY;
				double newAx = X * cosY + Z * sinY;
				double newAz = Y * cosX - tmp * sinX;
				double newAy = Y * sinX + tmp * cosX;

				Acceleration reorientedAcc = new Acceleration(acc.getTime());
				reorientedAcc.ax = newAx;
				reorientedAcc.ay = newAy;
				reorientedAcc.az = newAz;

				return reorientedAcc;
			}
		}
		return acc;
	}

	public void markDequeForFileWrite() {
		Iterator<Acceleration> reverseIterator = deque.descendingIterator();
		while (reverseIterator.hasNext()) {
			Acceleration e = reverseIterator.next();
			// Walks from newest to oldest and stops at the first sample that is already flagged,
			// so only the unflagged newest run is marked.
			if (e.isWriteToFile()) {
				break;
			} else {
				e.setWriteToFile(true);
			}
		}
	}

	public void flushRemainingElementsToFile() {
		// Draining through pollFirst writes out every flagged sample still held.
		while (!deque.isEmpty()) {
			pollFirst();
		}
	}
}
