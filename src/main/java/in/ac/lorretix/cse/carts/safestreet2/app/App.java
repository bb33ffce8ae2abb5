/*
 * Sets up process-wide state for the app: a static context and application reference, crash
 * reporting, and the default event bus. Android calls attachBaseContext before onCreate, so ctx is
 * already set while crash reporting is being configured. onCreate then replaces ctx with the
 * application context. Crash reporting starts only when a log file path has been saved in
 * preferences.
 */
package in.ac.lorretix.cse.carts.safestreet2.app;

import android.app.Application;
import android.content.Context;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.EventBus;

@ReportsCrashes(
        formUri = "https://server.example/couchdb/acra-safestreet/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        httpMethod = HttpSender.Method.PUT,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        reportType = HttpSender.Type.JSON,
        customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.BUILD, ReportField.ANDROID_VERSION, ReportField.USER_CRASH_DATE, ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.SETTINGS_GLOBAL, ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE, ReportField.USER_APP_START_DATE, ReportField.CUSTOM_DATA, ReportField.APPLICATION_LOG}
)
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    public static Application application;
    public static ConfigurationBuilder acraConfigurationBuilder;

    public static Context ctx;

    public static Context getCtx() {
        return ctx;
    }

    public static File currentWritingFile = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the reference stored earlier in attachBaseContext.
        ctx = getApplicationContext();
        application = this;

        // new instance
        EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        this.ctx = this;
        this.application = this;

        // ctx and application are assigned just above, so code reached from here already sees
        // them.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        String applicationLogFilePath = preferenceHelper.getLogFilePath();

        // With an empty saved path ACRA is never initialised, so crashes in that run are not
        // reported. When a path is set, it feeds the APPLICATION_LOG field listed in the
        // annotation.
        if (!applicationLogFilePath.isEmpty()) {
            ACRA.init(this, new ConfigurationBuilder(this).setApplicationLogFile(applicationLogFilePath));
            Logg.i(TAG, "initilizing ACRA in application with log file " + applicationLogFilePath);
        }
    }

}
