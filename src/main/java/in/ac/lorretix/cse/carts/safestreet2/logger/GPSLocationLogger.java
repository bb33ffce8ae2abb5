/*
 * Writes GPS locations, one per line, to a log file that starts with the location header; all file
 * handling comes from LogWriter, and lines written before startLogging are dropped.
 */
package in.ac.lorretix.cse.carts.safestreet2.logger;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.model.GPSLocation;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;

public class GPSLocationLogger extends LogWriter {
    final static String TAG = GPSLocationLogger.class.getSimpleName();
    RideManager rideManager = RideManager.getInstance();

    public GPSLocationLogger(String fileNamePrefix) {
        super(fileNamePrefix);
        super.setHeader(K.LOCATION_LOGGER_DEFAULT_HEADER);
    }

    public void writeLocation(GPSLocation loc) {
        // Each location becomes one line of the log.
        write(loc.toString() + K.NEWLINE);
    }
}
