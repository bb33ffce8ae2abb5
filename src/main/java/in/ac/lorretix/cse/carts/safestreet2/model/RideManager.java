/*
 * Holds one process-wide record of the current and cumulative ride (distance, time, pothole count
 * and vehicle tag) plus live readings such as speed and signal statistics. The distance, time and
 * pothole setters store the value first and then post an EventBus message, so subscribers that
 * re-read the getters see the new value. save and restore round-trip the ride state as JSON
 * through PreferenceHelper, keyed by this class's name. Speed, variance, the vehicle enum and the
 * last detection time are never restored, so they live only in memory.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import android.util.Log;

import com.google.gson.annotations.Expose;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.DistanceUpdateMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.PotholeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.TimeChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.util.TimeUtil;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import static android.content.ContentValues.TAG;

/**
 * This class contains methods required to get and set the details of the ride
 */

public class RideManager extends Model implements PersistentModel {
    @Expose
    double currentRideDistance = 0.0;
    @Expose
    double totalRideDistance = 0.0;
    @Expose
    long currentRideTime = 0;
    @Expose
    long totalRideTime = 0;
    @Expose
    int currentRidePotholeCount = 0;
    @Expose
    int totalRidePotholeCount = 0;
    @Expose
    String currentVehicleTag = "";
    // ^^add new @ Expose objs to RideManager.toString()

    Vehicle currentVehicle = null;
    /**
     * Fields from here down are not copied by restore, so after a restart they begin at their
     * initial values.
     */
    double currentSpeed = 0.0;
    double percentageOfSamplesHavingSpeedGreaterThanTenKMPH = 0.0;
    long lastPotholeDetectionTimeStamp = K.NO_LAST_POTHOLE_DETECTION;
    // Initially there is no pothole
    private Double variance = 0.0;
    private Double maxMinusMin = 0.0;

    /**
     * Private, so the only instance is the one LazyHolder creates.
     */
    private RideManager () {
        Logg.i(TAG,"RideManager: constructor called");
    }

    /**
     * The JVM initialises INSTANCE on the first getInstance call, and class initialisation is
     * thread-safe, so exactly one RideManager is built.
     */
    private static class LazyHolder {
        private static RideManager INSTANCE = new RideManager();
    }

    public static RideManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public Double getVariance() {
        return variance;
    }

    public void setVariance(Double var) {
        this.variance = var;
    }

    public Double getMaxMinusMin() {
        return maxMinusMin;
    }

    public void setMaxMinusMin(Double maxMinusMin) {
        this.maxMinusMin = maxMinusMin;
    }

    /**
     * Calling getCurrentVehicle here also refreshes the cached currentVehicle field as a side
     * effect.
     */
    public String toString() {
        return "currentRideDistance = " + currentRideDistance
                + "\n totalRideDistance = " + totalRideDistance
                + "\n currentRideTime = " + currentRideTime
                + "\n totalRideTime = " + totalRideTime
                + "\n currentPotholeCount = " + currentRidePotholeCount
                + "\n totalRidePotholeCount = " + totalRidePotholeCount
                + "\n currentVehicleTag = " + currentVehicleTag
                + "\n currentVehicle = " + getCurrentVehicle();
    }


    /**
     * Derives the enum from the tag on every call and caches it in currentVehicle. For example,
     * "bCar" gives CAR, while "" or any unlisted tag gives UNKNOWN; matching is case-sensitive.
     */
    public Vehicle getCurrentVehicle(){
        String currentVehicleTag = getCurrentVehicleTag();
        switch (currentVehicleTag) {
            case "bBus":
                currentVehicle = Vehicle.BUS;
                break;
            case "bBike":
                currentVehicle = Vehicle.BIKE;
                break;
            case "bCar":
                currentVehicle = Vehicle.CAR;
                break;
            case "bAuto":
                currentVehicle = Vehicle.AUTO;
                break;
            default:
                currentVehicle = Vehicle.UNKNOWN;
                break;
        }
        return currentVehicle;
    }
    public String getCurrentVehicleTag() {
        return currentVehicleTag;
    }

    public void setCurrentVehicleTag(String tag) {
        Logg.i(TAG,"setCurrentVehicleTag: tag = " + tag);
        this.currentVehicleTag = tag;
    }

    public long getLastPotholeDetectionTimeStamp() {
        return lastPotholeDetectionTimeStamp;
    }

    /**
     * Posts PotholeMessage, the same event the count setters post, so a listener cannot tell a
     * timestamp change from a count change by the event type alone.
     */
    public void setLastPotholeDetectionTimeStamp(long lastPotholeDetectionTimeStamp) {
        this.lastPotholeDetectionTimeStamp = lastPotholeDetectionTimeStamp;
        EventBus.getDefault().post(new PotholeMessage());
    }

    public double getPercentageOfSamplesHavingSpeedGreaterThanTenKMPH() {
        return percentageOfSamplesHavingSpeedGreaterThanTenKMPH;
    }

    public void setPercentageOfSamplesHavingSpeedGreaterThanTenKMPH(double speed) {
        this.percentageOfSamplesHavingSpeedGreaterThanTenKMPH = speed;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    @Override
    public void save() {
        // Serialises the singleton rather than this; they are the same object because the
        // constructor is private.
        RideManager rideManager = RideManager.getInstance();
        String json = gson.toJson(rideManager);
        Logg.i(TAG, "save: RideManager object json = " + json);
        // The fully qualified class name is the key that restore reads back.
        PreferenceHelper.getInstance().putObject(RideManager.class.getName(), json);
    }

    @Override
    public void restore() {
        String json = PreferenceHelper.getInstance().getObject(RideManager.class.getName());
        // When an empty string comes back, every field keeps its current value.
        if(!json.isEmpty()) {
            Log.i(TAG, "restore: rideManager json = " + json);
            RideManager rideManager = gson.fromJson(json, RideManager.class);
            // Assigning fields directly rather than through the setters keeps restore from posting
            // distance, time or pothole events.
            this.currentRideDistance = rideManager.getCurrentRideDistance();
            this.totalRideDistance = rideManager.getTotalRideDistance();
            this.currentRideTime = rideManager.getCurrentRideTime();
            this.totalRideTime = rideManager.getTotalRideTime();
            this.currentVehicleTag = rideManager.getCurrentVehicleTag();
            this.currentRidePotholeCount = rideManager.getCurrentRidePotholeCount();
            this.totalRidePotholeCount = rideManager.getTotalRidePotholeCount();
        }
    }

    public double getCurrentRideDistance() {
        return currentRideDistance;
    }

    /**
     * Both distance setters post DistanceUpdateMessage after the write, so a subscriber reading
     * the getters sees the new value.
     */
    public void setCurrentRideDistance(double currentRideDistance) {
        this.currentRideDistance = currentRideDistance;
        EventBus.getDefault().post(new DistanceUpdateMessage());
    }

    public double getTotalRideDistance() {
        return totalRideDistance;
    }

    public void setTotalRideDistance(double totalRideDistance) {
        this.totalRideDistance = totalRideDistance;
        EventBus.getDefault().post(new DistanceUpdateMessage());
    }

    public long getCurrentRideTime() {
        return currentRideTime;
    }

    /**
     * Both time setters post TimeChangeMessage after the write, in the same way as the distance
     * setters.
     */
    public void setCurrentRideTime(long currentRideTime) {
        this.currentRideTime = currentRideTime;
        EventBus.getDefault().post(new TimeChangeMessage());
    }

    public long getTotalRideTime() {
        return totalRideTime;
    }

    public int getCurrentRidePotholeCount() {
        return currentRidePotholeCount;
    }

    public void setCurrentRidePotholeCount(int currentRidePotholeCount) {
        this.currentRidePotholeCount = currentRidePotholeCount;
        EventBus.getDefault().post(new PotholeMessage());
    }

    public int getTotalRidePotholeCount() {
        return totalRidePotholeCount;
    }

    public void setTotalRidePotholeCount(int totalRidePotholeCount) {
        this.totalRidePotholeCount = totalRidePotholeCount;
        EventBus.getDefault().post(new PotholeMessage());
    }

    public void setTotalRideTime(long totalRideTime) {
        this.totalRideTime = totalRideTime;
        EventBus.getDefault().post(new TimeChangeMessage());
    }

    /**
     * Bumps both counters through their setters, so each detection posts two PotholeMessage
     * events; for example, counts of 3 and 40 become 4 and 41.
     */
    public void incrementPotholeCount() {
        setCurrentRidePotholeCount(this.currentRidePotholeCount + 1);
        setTotalRidePotholeCount(this.totalRidePotholeCount + 1);
    }

    /**
     * Passes the raw current ride time to TimeUtil; the output format is whatever TimeUtil
     * produces.
     */
    public String getCurrentRideTimeFormatted() {
        return TimeUtil.convertMilliSecondsToHoursMinutesSeconds(getCurrentRideTime());
    }

}
