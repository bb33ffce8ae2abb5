/*
 * Keeps only the samples within a fixed span of the newest one. After each add, the oldest samples
 * are dropped through pollFirst, which subclasses override to update their own totals or side
 * effects.
 */
package in.ac.lorretix.cse.carts.safestreet2.util.queue;

import com.mikepenz.iconics.Iconics;

import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;

public class WindowQueue extends BaseQueue {

	long windowSizeInMilliSeconds;

	public WindowQueue (long windowSizeInMilliSeconds){
		this.windowSizeInMilliSeconds = windowSizeInMilliSeconds;
	}

	public boolean add(Acceleration e) {
		boolean ret = deque.add(e);
		removeSamplesOlderThanXMilliSeconds();
		return ret;
	}

	public void removeSamplesOlderThanXMilliSeconds() {
		if (deque != null && (deque.size() > 0)) {
			long endTime = deque.getLast().getTime();
			while (true) {
				long startTime = deque.getFirst().getTime(), timeDiff = endTime - startTime;
				// The test is strictly greater, so a sample exactly the window size old stays;
				// with a 1000 ms window and times 0, 500 and 1200, only 0 is dropped.
				if (timeDiff > windowSizeInMilliSeconds) {
					pollFirst();
				} else {
					break;
				}
			}
		} else {
			Logg.i(Iconics.TAG, "removeSamplesOlderThanXMilliSeconds: deque is either null or size = 0");
		}
	}

	//To be overridden
	protected Acceleration pollFirst() {
		return deque.pollFirst();
	}
}
