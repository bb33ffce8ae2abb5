/*
 * Sends connectivity broadcasts to the app and checks how the receiver reacts. FileUploadService
 * starts only while online, with a file waiting in the app directory and the service not yet
 * running, and it is stopped once no network is active. The InternetConnectionMessage posts that
 * follow the broadcasts are collected here through EventBus.
 */
package in.ac.lorretix.cse.carts.safestreet2.broadcastreceiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import in.ac.lorretix.cse.carts.safestreet2.messages.InternetConnectionMessage;
import in.ac.lorretix.cse.carts.safestreet2.service.FileUploadService;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static in.ac.lorretix.cse.carts.safestreet2.Device.setRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication shadowApp = shadowOf(app);
    List<InternetConnectionMessage> messages = new ArrayList<>();

    @Test
    public void connectivityChangesStartOrStopTheUploadAndTellTheDashboard() throws Exception {
        EventBus.getDefault().register(this);

        // Online but with no file waiting, so nothing starts.
        connectivityChanged();
        assertNull(shadowApp.getNextStartedService());

        new File(FileUtil.getAppDirectory(), "gps.car.1.txt").createNewFile();
        connectivityChanged();
        assertEquals(FileUploadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        setRunning(FileUploadService.class);
        connectivityChanged();
        // The service is already listed as running, so the receiver does not start it again.
        assertNull(shadowApp.getNextStartedService());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(FileUploadService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Four messages are expected for the four broadcasts sent.
        assertEquals(4, messages.size());
    }

    @Subscribe
    public void onInternet(InternetConnectionMessage message) {
        messages.add(message);
    }

    void connectivityChanged() {
        // The main looper is idled after each broadcast so the receiver and subscribers have run
        // before the next assertion.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
