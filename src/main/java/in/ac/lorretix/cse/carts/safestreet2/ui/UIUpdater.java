/*
 * Runs a given task repeatedly on the main thread's Looper. startUpdates invokes it at once on the
 * calling thread, and the wrapper then reposts itself after each run until stopUpdates removes the
 * pending post.
 */
package in.ac.lorretix.cse.carts.safestreet2.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class UIUpdater {

    private static final long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(2); //UPDATE UI every 2 seconds
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStatusChecker;

    public UIUpdater(final Runnable uiUpdater, final long intervalMillis) {
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                mHandler.postDelayed(this, intervalMillis);
            }
        };
    }
    public UIUpdater(final Runnable uiUpdater) {
        this(uiUpdater, UPDATE_INTERVAL);
    }

    /**
     * Each call starts another posting chain of the same Runnable, while stopUpdates removes every
     * pending post of it.
     */
    public synchronized void startUpdates(){
        mStatusChecker.run();
    }

    public synchronized void stopUpdates() {
        mHandler.removeCallbacks(mStatusChecker);
    }
}
