/*
 * Multiplies metres per second by 3.6, so 10 m/s gives 36 km/h.
 */
package in.ac.lorretix.cse.carts.safestreet2.util;

public class Convert {

    public static Float getSpeedInKmph(float speedInMeterPerSecond) {
        return new Float(speedInMeterPerSecond * 3.6);
    }
}
