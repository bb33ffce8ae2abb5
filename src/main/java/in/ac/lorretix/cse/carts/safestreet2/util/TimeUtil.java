/*
 * Splits a millisecond duration into whole hours, minutes and seconds, dropping leftover
 * milliseconds; hours are not wrapped at 24.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import java.util.concurrent.TimeUnit;

public class TimeUtil {
    public static String convertMilliSecondsToHoursMinutesSeconds(long totalMilliSeconds) {

        long hours = TimeUnit.MILLISECONDS.toHours(totalMilliSeconds);

        long remainingAfterHours = totalMilliSeconds - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingAfterHours);

        long remainingAfterMinutes = remainingAfterHours - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingAfterMinutes);

        String s;
        // Zero units are left out only at the front: 5999 ms gives "5 s", 65000 gives "1m:5s", and
        // 3605000 gives "1h:0m:5s".
        if (hours == 0) {
            if (minutes == 0) {
                s = String.format("%d s", seconds);
            } else {
                s = String.format("%dm:%ds",
                        minutes, seconds);
            }
        } else {
            s = String.format("%dh:%dm:%ds",
                    hours, minutes, seconds);
        }
        return s;
    }
}
