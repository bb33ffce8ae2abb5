/*
 * Writes each acceleration sample as one line of a log file that starts with the acceleration
 * header, and posts a FileWriteMessage on the event bus at most once per second of sample time.
 */
package in.ac.lorretix.cse.carts.safestreet2.logger;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.model.FileWriteMessage;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AccelerometerLogger extends LogWriter {
    private static final String TAG = AccelerometerLogger.class.getSimpleName();

    long lastFileWriteTimeStamp = 0;

    public AccelerometerLogger(String fileNamePrefix) {
        super(fileNamePrefix);
        super.setHeader(K.ACCELERATION_LOGGER_DEFAULT_HEADER);
    }

    public void writeAcceleration(Acceleration acceleration) {
        write(acceleration.toString() + K.NEWLINE);
        // Compares sample times, not the clock: with the stamp at 0 and samples at 1000, 1500 and
        // 2000 ms, messages go out at 1000 and 2000 only.
        if (acceleration.getTime() - lastFileWriteTimeStamp >= TimeUnit.SECONDS.toMillis(1)) {
            EventBus.getDefault().post(new FileWriteMessage(acceleration.getTime()));
            lastFileWriteTimeStamp = acceleration.getTime();
        }
    }
}
