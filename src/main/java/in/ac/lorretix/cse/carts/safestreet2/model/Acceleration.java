package in.ac.lorretix.cse.carts.safestreet2.model;

import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.text.TextUtils;

import in.ac.lorretix.cse.carts.safestreet2.config.K;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Represents an object containing acceleration.
 * <p/>
 * Ax, Ay and Az represents the acceleration along the three axis.
 */
public class Acceleration {

    // write in file
    public boolean writeToFile = false;

    public double ax = 0.0;
    public double ay = 0.0;
    public double az = 0.0;
    /**
     * Stays 0.0 unless set, so every constructor prints 0 for it.
     */
    public double reoraz = 0.0;
    /**
     * Elapsed-realtime millis for the event constructor, otherwise whatever the caller passes.
     */
    Long time;
    // Fixed symbols and no grouping, so a number never brings a comma into the comma-joined row.
    DecimalFormat df = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
    public String isEvent = "";

    /**
     * Creates an acceleration from a sensor event, stamped with the current elapsed realtime
     *
     * @param event sensor event
     */
    public Acceleration(SensorEvent event) {
        this.ax = event.values[0];
        this.ay = event.values[1];
        this.az = event.values[2];
        this.time = SystemClock.elapsedRealtime();
    }

    /**
     * Copy constructor
     *
     * @param acc acceleration object
     */
    public Acceleration(Acceleration acc) {
        // Copies time and axes only; reoraz, isEvent and writeToFile keep their defaults.
        this.time = acc.time;
        this.ax = acc.ax;
        this.ay = acc.ay;
        this.az = acc.az;
    }

    public Acceleration(Long time) {
        this.time = time;
    }

    public Acceleration(Long time, SensorEvent event) {
        this.time = time;
        this.ax = event.values[0];
        this.ay = event.values[1];
        this.az = event.values[2];
    }

    public Acceleration(Long time, Float ax, Float ay, Float az) {
        this.time = time;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }


    public double getReorAz() {
        return reoraz;
    }

    public void setReorAz(double reorAz) {
        this.reoraz = reorAz;
    }

    public boolean isWriteToFile() {
        return writeToFile;
    }

    public void setWriteToFile(boolean writeToFile) {
        this.writeToFile = writeToFile;
    }

    public static final float EARTH_GRAVITY = 9.8f;

    public Long getTime() {
        return this.time;
    }

    public boolean isCloseTo9_8() {
        // True when the magnitude is within 9.3 to 10.3, such as a device at rest.
        return Math.abs(mod() - EARTH_GRAVITY) <= 0.5;
    }

    public double mod() {
        return Math.sqrt(ax * ax + ay * ay + az * az);
    }

    public void setIsEvent() {
        isEvent = "e";
    }

    @Override
    public String toString() {
        // Two decimals, so 9.806 prints as 9.81.
        df.setMaximumFractionDigits(K.NUMBER_OF_DECIMAL_PLACES_IN_ACCELERATION);
        String stime = String.valueOf(time);
        String sax = df.format(ax);
        String say = df.format(ay);
        String saz = df.format(az);
        String sreoraz = df.format(reoraz);
        String[] row;
        // Adds a sixth column only for flagged events, so rows have 5 or 6 fields.
        if (!isEvent.isEmpty()) {
            row = new String[]{stime, sax, say, saz, sreoraz, isEvent};
        } else {
            row = new String[]{stime, sax, say, saz, sreoraz};
        }
        return TextUtils.join(K.FIELD_SEPARATOR, row);
    }
}
