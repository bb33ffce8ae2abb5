/*
 * Wraps the app's default shared preferences in a single, lazily created instance. It caches the
 * log file path in memory and stores strings by key. Writes use apply, so the in-memory
 * preferences change at once while the disk write happens in the background.
 */
package in.ac.lorretix.cse.carts.safestreet2.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.config.K;

/**
 * PreferenceHelper is a Singleton class for storing user preferences in SharedPreference
 */

public class PreferenceHelper {
    private static final String TAG = PreferenceHelper.class.getSimpleName();
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    private String logFilePath = "";

    public String getLogFilePath() {
        // An empty cache is treated as not yet loaded, so an empty stored path is read again on
        // every call.
        if (logFilePath.isEmpty()) {
            logFilePath = getLogFilePathFromSharedPref();
        }
        return logFilePath;
    }

    private String getLogFilePathFromSharedPref() {
        return sharedPref.getString(K.PREFERENCE_KEY_LOG_FILE_PATH, "");
    }

    public void setLogFilePath(String logFilePath) {
        editor = sharedPref.edit();
        editor.putString(K.PREFERENCE_KEY_LOG_FILE_PATH, logFilePath);
        editor.apply();

        this.logFilePath = logFilePath;
    }

    /**
     * App.getCtx() must be ready by the first getInstance call, since the preferences are opened
     * here.
     */
    private PreferenceHelper() {
        // Private to keep this a singleton
        sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getCtx());
        editor = sharedPref.edit();
    }

    public static PreferenceHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void putObject(String key, String jsonObject) {
        editor = sharedPref.edit();
        editor.putString(key, jsonObject);
        editor.apply();
    }


    public String getObject(String key) {
        // A missing key comes back as an empty string.
        return sharedPref.getString(key, "");
    }


    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the single instance exactly once, even across threads.
     */
    private static class LazyHolder {
        private static final PreferenceHelper INSTANCE = new PreferenceHelper();
    }
}
