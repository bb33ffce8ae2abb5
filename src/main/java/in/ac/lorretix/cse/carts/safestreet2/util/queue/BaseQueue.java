/*
 * Holds the deque of acceleration samples, oldest first, that the queue classes in this package
 * fill, read and trim.
 */
package in.ac.lorretix.cse.carts.safestreet2.util.queue;

import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;

import java.util.ArrayDeque;
import java.util.Deque;

public class BaseQueue {
	private static final String TAG = BaseQueue.class.getSimpleName();
	Deque <Acceleration> deque = new ArrayDeque<>();
}
