/*
 * Formats a distance in metres as a metre or kilometre string, using the unit texts from K.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

import in.ac.lorretix.cse.carts.safestreet2.config.K;

import java.text.DecimalFormat;

public class DistanceUtil {
    public static String getFormattedDistance(double currentRideDistance) {
        DecimalFormat df = new DecimalFormat();
        String distanceString;
        if(currentRideDistance < 1000) {

            df.setMaximumFractionDigits(K.NUMBER_OF_DECIMAL_PLACES_IN_METERS);
            distanceString = df.format(currentRideDistance) + " " + K.DISTANCE_IN_METER_UNIT_TEXT;
        } else {
            // Trailing zeros are dropped, so 2500 metres becomes 2.5 followed by the kilometre
            // unit, with separators from the default locale.
            df.setMaximumFractionDigits(3);
            distanceString = df.format(currentRideDistance/1000) + " " + K.DISTANCE_UNIT_TEXT;
        }
        return distanceString;
    }
}
