/*
 * Holds one location fix and renders it as a single text row joined with K.FIELD_SEPARATOR.
 * setGPSLocation copies position, speed, accuracy and bearing from an Android Location and stamps
 * a time; the two-argument form also stores the fix time and flags the row when the stamp is close
 * to RideManager's last pothole detection. Variance and max-minus-min are set separately and
 * default to 0.0. toString then formats every field in a fixed order.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import in.ac.lorretix.cse.carts.safestreet2.config.K;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GPSLocation {

    // The time at which the location was retrieved
    Long time;
    // GPS time
    Long gpsTime;

    // Latitude
    Double latitude;
    // Longitude
    Double longitude;
    // Speed
    Float speed;

    // The accuracy of the item
    Float accuracy;

    // Direction of movement in degree
    Float bearing;

    /**
     * Empty unless the two-argument setGPSLocation finds the stamp near a pothole detection.
     */
    String nearPotholeField = "";
    // Fixed symbols and no grouping, so a number never brings a comma into the comma-joined row.
    DecimalFormat df = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));

    Double variance = 0.0, maxMinusMin = 0.0;

    public Double getVariance() {
        return variance;
    }

    public Double getMaxMinusMin() {
        return maxMinusMin;
    }

    public void setGPSLocation(Location loc, long currentTime) {
        this.latitude = loc.getLatitude();
        this.longitude = loc.getLongitude();
        this.speed = loc.getSpeed();
        this.accuracy = loc.getAccuracy();
        this.bearing = loc.getBearing();
        this.gpsTime = loc.getTime();
        time = currentTime;
        // Uses the absolute gap, so a stamp before or after the last detection counts alike; once
        // "y", the flag is never cleared here.
        if (Math.abs(currentTime - RideManager.getInstance().getLastPotholeDetectionTimeStamp()) <= K.MAX_TIME_DIFFERENCE_BETWEEN_EVENT_TIMESTAMP_AND_GPS_LOCATION)
            nearPotholeField = "y";
    }

    public void setMaxMinusMin(Double maxMinusMin) {
        this.maxMinusMin = maxMinusMin;
    }

    public void setVariance(Double variance) {
        this.variance = variance;
    }

    public Long getGpsTime() {
        return gpsTime;
    }

    /**
     * Unlike the two-argument form, this one leaves gpsTime and the pothole flag untouched and
     * stamps the current elapsed realtime.
     */
    public void setGPSLocation(Location loc) {
        this.latitude = loc.getLatitude();
        this.longitude = loc.getLongitude();
        this.speed = loc.getSpeed();
        this.accuracy = loc.getAccuracy();
        this.bearing = loc.getBearing();
        time = SystemClock.elapsedRealtime();
    }

    public Long getTime() {
        return time;
    }

    // Direction of movement in degree
    public Float getBearing() {
        return bearing;
    }

    // The accuracy of the item
    public Float getAccuracy() {
        return accuracy;
    }

    public Float getSpeed() {
        return speed;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public GPSLocation(Location location, long clientSystemTime) {
        setGPSLocation(location, clientSystemTime);
    }

    public GPSLocation() {
    }

    @Override
    public String toString() {

        String stime = String.valueOf(time);
        // Latitude and longitude keep up to six decimals, e.g. 17.5944823 prints as 17.594482,
        // while speed, variance and max-minus-min drop to two; accuracy and bearing print in full
        // via String.valueOf. After the no-argument constructor, latitude and speed stay null
        // until setGPSLocation runs, so it must be called first.
        df.setMaximumFractionDigits(6);
        String slat = df.format(latitude);
        String slon = df.format(longitude);
        String sacc = String.valueOf(accuracy);
        df.setMaximumFractionDigits(2);
        String sspeed = df.format(speed);
        String sbearing = String.valueOf(bearing);
        String svar = df.format(variance);
        String smaxmin = df.format(maxMinusMin);
        String[] row = {stime, slat, slon, sacc, sspeed, sbearing, nearPotholeField, svar, smaxmin};
        return TextUtils.join(K.FIELD_SEPARATOR, row);
    }

}
