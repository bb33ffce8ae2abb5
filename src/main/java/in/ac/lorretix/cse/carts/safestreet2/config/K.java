/*
 * Collects the app's shared constants and builds log file names from them. Most values are
 * literals, but the link and feedback-email entries read resources through App.getCtx() during
 * class initialisation, so K must not be loaded before App has stored its context. The name
 * helpers join their parts with FILE_NAME_SEPARATOR. They read RideManager's current vehicle or
 * Phone's identity at call time.
 */
package in.ac.lorretix.cse.carts.safestreet2.config;

import android.text.TextUtils;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.model.Phone;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;

import java.util.concurrent.TimeUnit;

public class K {

    /**
     * Drawer item identifiers in this class are all distinct (11 to 19); keep any new one unique.
     */
    public static final long ABOUT_US_DRAWER_ITEM_IDENTIFIER = 12;
    public static final String APP_LOG_FILE_NAME = "applog.txt";
    public static final String CUSTOM_LOG_FILE_NAME_PREFIX = "customlog";
    public static final int RIDE_MAP_FRAGMENT_NUMBER = 1;
    public static final int DASHBOARD_FRAGMENT_NUMBER = 0;
    public static final long CONTACT_DRAWER_ITEM_IDENTIFIER = 17;
    /**
     * Platform line separator, read once when the class loads.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    public static final String FIELD_SEPARATOR = ",";
    public static final String ZIP_EXTENSION = "zip";
    public static final String FILE_UPLOADED_PREFIX_FLAG = "u";
    public static final long WEBSITE_DRAWER_ITEM_IDENTIFIER = 16;
    public static final long SIGN_OUT_DRAWER_ITEM_IDENTIFIER = 13;
    public static final float DEFAULT_ZOOM = 19f;
    /**
     * Joins to "time,lat,lon,accuracy,speed,bearing,near_pothole,variance,max_min", which gives
     * nine comma-separated columns in this order.
     */
    public static final String LOCATION_LOGGER_DEFAULT_HEADER = TextUtils.join(FIELD_SEPARATOR, new String[]{"time", "lat", "lon", "accuracy", "speed", "bearing", "near_pothole", "variance", "max_min"});
    public static final float MIN_DISTANCE_LOCATION_UPDATE_IN_METERS = 0;
    public static final float MIN_MAP_DISTANCE_LOCATION_UPDATE_IN_METERS = 10;
    public static final long MIN_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS = 900;
    public static final long HELP_DRAWER_ITEM_IDENTIFIER = 15;
    public static final long SETTING_DRAWER_ITEM_IDENTIFIER = 14;
    /**
     * Request codes in this class (1, 3, 4, 50) are all different, so a result callback can tell
     * them apart.
     */
    public static final int READ_WRITE_LOCATION_PERMISSIONS_REQUEST_CODE = 1;
    public static final String DISTANCE_UNIT_TEXT = "Km";
    public static final double NEAREST_GRID_DISTANCE = 20;
    public static final long APP_UPDATE_DRAWER_ITEM_IDENTIFIER = 18;
    public static final long WARNING_DRAWER_ITEM_IDENTIFIER = 19;
    /**
     * Resolved from resources when K loads. If App.getCtx() still returns null at that point,
     * class initialisation fails with a NullPointerException.
     */
    public static final String WEBSITE_LINK = App.getCtx().getString(R.string.website_link);
    public static final String APP_LINK = App.getCtx().getString(R.string.app_update_link);
    public static final long NO_LAST_POTHOLE_DETECTION = -1;
    public static final String USERNAME = "user@mail.example";
    public static final String PASSWORD = "YOUR_PASSWORD";
    public static final String INTERNET_ON = "on";
    public static final String GPS_ON_TEXT = "ON";
    public static final String GPS_OFF_TEXT = "OFF";
    public static final String INTERNET_ON_TEXT = "ON";
    public static final String INTERNET_OFF_TEXT = "OFF";
    public static final double PERCENTAGE_SPEED_THRESHOLD = 0.1;
    public static final long SMOOTH_WINDOW_SIZE_IN_MILLI_SECONDS = 500;
    /**
     * Tied to the smoothing window, so both are 500 ms, and changing
     * SMOOTH_WINDOW_SIZE_IN_MILLI_SECONDS changes this too.
     */
    public static final long SLIDING_EVENT_WINDOW_SIZE_IN_MILLI_SECONDS = SMOOTH_WINDOW_SIZE_IN_MILLI_SECONDS;
    public static final String ACCELERATION_LOG_FILE_NAME_PREFIX = "acc";
    public static final String GPS_LOG_FILE_NAME_PREFIX = "gps";
    public static final long SEND_FEED_BACK_IDENTIFIER = 11;
    public static final String FILE_NAME_SEPARATOR = ".";
    public static final String LOG_FILE_NAME_EXTENSION = "txt";
    public static final String DISTANCE_IN_METER_UNIT_TEXT = "m";
    public static final int NUMBER_OF_DECIMAL_PLACES_IN_KMPH = 3;
    public static final int NUMBER_OF_DECIMAL_PLACES_IN_METERS = 2;
    public static final int NUMBER_OF_DECIMAL_PLACES_IN_ACCELERATION = 2;
    public static final int MAX_ENTRIES_IN_ACC_LOG = 10000;
    public static final int MAX_NUMBER_ELEMENT_IN_GPS_DEQUE = 50;
    public static final double MAX_MINUS_MIN_THRESHOLD_FOR_AZ = 2.0;
    public static final double VARIANCE_THRESHOLD_FOR_AZ = 0.2;
    public static final float SPEED_THRESHOLD_IN_KMPH = 10;
    public static final int LOCATION_SETTING_REQUEST_CODE = 3;
    /**
     * Not final, so unlike most neighbours it can be reassigned at runtime.
     */
    public static String APP_DIRECTORY_NAME = "safestreet_logs";
    /**
     * Format string whose %s takes the output file path. logcat rotates at 1024 KB (-r), keeps 10
     * rotated files (-n), records Info and above, and silences the dalvikvm and FA tags.
     */
    public static final String LOGCAT_COMMAND = "logcat -v time -f %s -r 1024 -n 10 *:I dalvikvm:S FA:S";
    public static final long LOG_ROTATION_SIZE_IN_BYTES = 1024 * 1024;  // 1mb
    public static final int MAX_NUMBER_OF_CUSTOM_LOG_FILES = 10;
    /**
     * The TimeUnit conversions give 60,000 ms here, 120,000 ms for the write threshold and 20,000
     * ms for the upload retry delay.
     */
    public static final long RIDE_INFO_SAVING_DELAY = TimeUnit.MINUTES.toMillis(1);
    public static final long FILE_WRITE_THRESHOLD_TIME_IN_MILLI_SECONDS = TimeUnit.MINUTES.toMillis(2);
    public static final long FILE_UPLOAD_RETRY_DELAY_IN_MILLI_SECONDS = TimeUnit.SECONDS.toMillis(20);
    public static final int MAX_FILE_UPLOAD_RETRY_LIMIT = 3;
    /**
     * Ids 4 and 5 (see POTHOLE_ALERT_SERVICE_NOTIFICATION_ID) differ, so the two notifications do
     * not replace each other.
     */
    public static final int NOTIFICATION_ID = 4;
    public static final String NOTIFICATION_CONTENT_TITLE = "SafeStreet";
    /**
     * Joins to "time,ax,ay,az,reaz,event_flag". It is not final, so it can be reassigned.
     */
    public static String ACCELERATION_LOGGER_DEFAULT_HEADER = TextUtils.join(FIELD_SEPARATOR, new String[]{"time", "ax", "ay", "az", "reaz", "event_flag"});
    public static final String PREFERENCE_KEY_LOG_FILE_PATH = "log";
    public static final long REORIENTATION_TIME_WINDOW_IN_MILLI_SECONDS = TimeUnit.SECONDS.toMillis(15);
    public static final long MAX_TIME_DIFFERENCE_BETWEEN_POTHOLE_GPS_LOCATION = TimeUnit.SECONDS.toMillis(1);
    public static final long GPS_QUEUE_SIZE_THRESHOLD_IN_MILLI_SECONDS = TimeUnit.SECONDS.toMillis(3);
    public static final String[] SEND_FEEDBACK_EMAIL_TO_LIST = App.getCtx().getResources().getStringArray(R.array.email_to_list);
    public static final String[] SEND_FEEDBACK_EMAIL_CC_LIST = App.getCtx().getResources().getStringArray(R.array.email_cc_list);
    public static final long MAX_TIME_DIFFERENCE_BETWEEN_EVENT_TIMESTAMP_AND_GPS_LOCATION = TimeUnit.SECONDS.toMillis(1);
    public static final int POTHOLE_ALERT_SERVICE_NOTIFICATION_ID = 5;
    public static final int WARNING_LOCATION_SETTING_REQUEST_CODE = 50;
    public static boolean DEBUG = true;
    public static final float MIN_GPS_DISTANCE_IN_METER_TO_ADD = 50;
    public static final String PREFERENCE_KEY_USER = "User";
    public static final int READ_WRITE_PERMISSIONS_REQUEST_CODE = 4;


    /**
     * Yields "acc." plus the lower-cased current vehicle text; for example, a vehicle printing as
     * "Car" gives "acc.car". A null current vehicle throws NullPointerException here.
     */
    public static String getAccelerationLogFileNamePrefix() {
        return ACCELERATION_LOG_FILE_NAME_PREFIX + FILE_NAME_SEPARATOR + RideManager.getInstance().getCurrentVehicle().toString().toLowerCase();
    }

    /**
     * Same pattern with the "gps" prefix, for example "gps.car".
     */
    public static String getGpsLogFileNamePrefix() {
        return GPS_LOG_FILE_NAME_PREFIX + FILE_NAME_SEPARATOR + RideManager.getInstance().getCurrentVehicle().toString().toLowerCase();
    }

    public static String getLogFileName() {
        // Produces "logcat.<identity>.txt" with no time part, so equal identities give the same
        // name on every call.
        return "logcat" + FILE_NAME_SEPARATOR + Phone.getPhoneIdentity() + FILE_NAME_SEPARATOR + LOG_FILE_NAME_EXTENSION;
    }

    public static String getCustomLogFileNameWithTimestamp() {
        // The millisecond timestamp is appended right after the identity with no separator; for
        // example, identity "ab" at 1700 ms gives "customlog.ab1700.txt".
        return CUSTOM_LOG_FILE_NAME_PREFIX + FILE_NAME_SEPARATOR + Phone.getPhoneIdentity() + System.currentTimeMillis() + FILE_NAME_SEPARATOR + LOG_FILE_NAME_EXTENSION;
    }

    public static String getAppVersion() {
        return AppConfig.APP_VERSION;
    }
}
