package in.ac.lorretix.cse.carts.safestreet2.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Like UIUpdater, but the runnable repeats on a thread of its own every intervalMillis until
 * stopUpdates removes it; quit ends the thread.
 */
public class BackgroundUpdater {

    private HandlerThread mHandlerThread = new HandlerThread("background updater");
    private Handler mHandler;
    private Runnable mStatusChecker;

    public BackgroundUpdater(final Runnable updater, final long intervalMillis) {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                updater.run();
                // The next run is posted after the update finishes, so the interval counts from
                // the end of each run and a slow updater stretches the period.
                mHandler.postDelayed(this, intervalMillis);
            }
        };
    }

    public synchronized void startUpdates() {
        // Calling this twice queues two repeating chains. One stopUpdates removes every pending
        // post of the runnable.
        mHandler.post(mStatusChecker);
    }

    public synchronized void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    public void quit() {
        // After quit the handler drops new posts, so this instance cannot be restarted.
        mHandlerThread.quit();
    }
}
