/*
 * Drives the dashboard tab of a signed-in HomeActivity. Tapping a vehicle button must check
 * permissions and GPS, then start the logging and upload services and switch the buttons into
 * riding state. The stop button must confirm in a dialog before logging stops. The test also
 * checks that ride figures, correction, raw acceleration and connection state on screen follow the
 * EventBus messages.
 */
package in.ac.lorretix.cse.carts.safestreet2.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.activity.HomeActivity;
import in.ac.lorretix.cse.carts.safestreet2.messages.AccelerationMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.CorrectFactorMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.InternetConnectionMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.model.User;
import in.ac.lorretix.cse.carts.safestreet2.service.AccelerometerAndGPSLoggingService;
import in.ac.lorretix.cse.carts.safestreet2.service.FileUploadService;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static in.ac.lorretix.cse.carts.safestreet2.Device.setGps;
import static in.ac.lorretix.cse.carts.safestreet2.Device.setRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication shadowApp = shadowOf(app);
    HomeActivity home;
    View dashboard;

    @Before
    public void signedInHome() {
        User.getInstance().setEmail("asha@example.org");
        User.getInstance().save();
        // Clears the vehicle tag so the dashboard opens in its not-riding state.
        RideManager.getInstance().setCurrentVehicleTag("");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first fragment is taken as the dashboard, the first tab.
        dashboard = home.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void aVehicleStartsTheRideAndStopAsksBeforeEndingIt() {
        grantPermissions();
        setGps(true);
        // tap idles the main looper, so work posted by the click has run before the checks.
        tap(R.id.bCar);

        assertEquals("Riding CAR...", text(R.id.startRideTV));
        assertTrue(dashboard.findViewById(R.id.bStopRide).isEnabled());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.bStopRide).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.bBus).getVisibility());
        assertEquals(AccelerometerAndGPSLoggingService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Started services come back in order: logging first, then upload.
        assertEquals(FileUploadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // The saved ride state holds the tapped button's tag, quoted as a JSON string.
        assertTrue(PreferenceHelper.getInstance().getObject(RideManager.class.getName()).contains("\"bCar\""));

        // Marked as running so the stop path finds a service to stop.
        setRunning(AccelerometerAndGPSLoggingService.class);
        tap(R.id.bStopRide);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to stop the ride?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming with the positive button ends the ride, and the looper is idled so the view
        // updates run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AccelerometerAndGPSLoggingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals("Start Ride", text(R.id.startRideTV));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.bBus).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.bStopRide).getVisibility());
    }

    @Test
    public void withoutPermissionsItAsksForThemAndStartsNothing() {
        setGps(true);
        tap(R.id.bBike);

        // Without permissions, a request with code 1 goes out and the ride stays unstarted.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(shadowApp.getNextStartedService());
        assertEquals("Start Ride", text(R.id.startRideTV));
    }

    @Test
    public void withGpsOffTheSettingsResultStartsOrRefusesTheRide() {
        grantPermissions();
        setGps(false);
        tap(R.id.bBus);
        ShadowActivity shadowHome = shadowOf(home);
        ShadowActivity.IntentForResult settings = shadowHome.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // With GPS off, the location settings screen is opened for a result with code 3, and no
        // service starts until it returns.
        assertEquals(3, settings.requestCode);
        assertNull(shadowApp.getNextStartedService());

        // A cancelled result shows the GPS toast and starts nothing.
        shadowHome.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("App requires GPS to work", ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());

        setGps(true);
        // GPS on plus RESULT_OK for the same request starts the bus ride as if the button were
        // tapped again.
        shadowHome.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("Riding BUS...", text(R.id.startRideTV));
        assertEquals(AccelerometerAndGPSLoggingService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theViewsFollowTheRideMessages() {
        // RideManager values are set before the messages are posted, since the views are expected
        // to show them on update.
        RideManager.getInstance().setCurrentRideDistance(1250);
        RideManager.getInstance().setCurrentRidePotholeCount(2);
        // The correction text is expected to end with 500, the difference of 1500 and 1000.
        EventBus.getDefault().post(new CorrectFactorMessage(1500, 1000));
        // The raw text comes from the first Acceleration: 1, 2 and 9.8, each formatted with two
        // decimals.
        EventBus.getDefault().post(new AccelerationMessage(new Acceleration(0L, 1f, 2f, 9.8f), new Acceleration(0L, 0f, 0f, 9.8f)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new InternetConnectionMessage());

        // 1250 is shown as 1.25 Km, the value over 1000 with two decimals.
        assertEquals("1.25 Km", text(R.id.current_ride_distance_tv));
        assertEquals("2", text(R.id.tvCurrentRidePotholes));
        assertTrue(text(R.id.correctionFactorTV).endsWith("correction = 500"));
        assertEquals("ax = 1.00 ay=2.00 az =9.80", text(R.id.raw_acc));
        // With no active network, the connection message makes the status read OFF.
        assertEquals("OFF", text(R.id.tvConnStatus));
    }

    /**
     * Clicks the view and runs pending main-looper work so the results are visible at once.
     */
    void tap(int id) {
        dashboard.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /**
     * Grants both location and both storage permissions, which the start path checks.
     */
    void grantPermissions() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
