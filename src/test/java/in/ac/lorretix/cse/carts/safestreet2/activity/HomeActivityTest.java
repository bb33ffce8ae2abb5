/*
 * Drives a signed-in HomeActivity under Robolectric and checks its toolbar, tabs and drawer
 * header. It also checks the links and mail choosers that drawer entries start, sign-out, the
 * Early Warning switch that starts or stops PotholeAlertService depending on GPS, and the saving
 * of ride state on pause and destroy. Helpers find drawer entries by their visible text and climb
 * to the clickable parent, and they read private fields by reflection.
 */
package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.model.User;
import in.ac.lorretix.cse.carts.safestreet2.service.PotholeAlertService;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import static in.ac.lorretix.cse.carts.safestreet2.Device.find;
import static in.ac.lorretix.cse.carts.safestreet2.Device.setGps;
import static in.ac.lorretix.cse.carts.safestreet2.Device.setRunning;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class HomeActivityTest {

    ActivityController<HomeActivity> controller;
    HomeActivity home;
    ShadowActivity shadow;

    /**
     * The user is saved before the activity is built, so HomeActivity starts with a stored user
     * whose name and email appear in the drawer header. setup() takes the activity through create,
     * start and resume.
     */
    @Before
    public void signedInHome() {
        User.getInstance().setName("Asha Rao");
        User.getInstance().setEmail("asha@example.org");
        User.getInstance().save();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        shadow = shadowOf(home);
    }

    @Test
    public void homeShowsToolbarTabsAndTheUserInTheDrawer() {
        assertEquals("SafeStreet", home.getSupportActionBar().getTitle());
        assertEquals("SafeStreet", home.toolbar.getTitle());
        assertEquals(2, home.tabLayout.getTabCount());
        assertEquals("Dashboard", home.tabLayout.getTabAt(0).getText());
        assertEquals("Ride Map", home.tabLayout.getTabAt(1).getText());
        View header = ((AccountHeader) field(home, "headerResult")).getView();
        assertTrue(find(header, "Asha Rao") != null && find(header, "asha@example.org") != null);
    }

    @Test
    public void websiteAndAppUpdateOpenTheBrowser() {
        click("Website");
        Intent website = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(home.getString(R.string.website_link), website.getDataString());

        click("App Update");
        assertEquals("market://details?id=in.ac.lorretix.cse.carts.safestreet2",
                shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackSendsToAndCcWithASubjectWhileContactSendsToOnly() {
        click("Feedback");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Feedback", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT, and the checks below
        // look inside it.
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertArrayEquals(home.getResources().getStringArray(R.array.email_to_list), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(home.getResources().getStringArray(R.array.email_cc_list), feedback.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("SafeStreet Feedback:", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        click("Contact");
        chooser = shadow.getNextStartedActivity();
        assertEquals("Contact us", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent contact = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(home.getResources().getStringArray(R.array.email_to_list), contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Contact differs from Feedback only in having no CC list and no subject.
        assertNull(contact.getStringArrayExtra(Intent.EXTRA_CC));
        assertNull(contact.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutUsOpensTheAboutText() {
        click("About Us");
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // Building AboutUsActivity from the started intent checks that the screen really shows the
        // about text, not just that the intent names the activity.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(find(aboutUs.getWindow().getDecorView(), home.getString(R.string.about_us_text)) != null);
    }

    @Test
    public void signOutResetsTheUserAndReturnsToSignIn() {
        ((AccountHeader) field(home, "headerResult")).toggleSelectionList(home);
        click("Sign out");

        assertEquals("", User.getInstance().getEmail());
        // The user stored under the key User no longer holds the email, so sign-out also cleared
        // the saved copy.
        assertFalse(PreferenceHelper.getInstance().getObject("User").contains("asha@example.org"));
        Intent signIn = shadow.getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(home.isFinishing());
        SignInActivity signInActivity = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        // The sign-in button is visible only because the user was cleared; with a stored email,
        // SignInActivity would forward to home before setting its layout.
        assertEquals(View.VISIBLE, signInActivity.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void earlyWarningWithGpsOnStartsTheAlertServiceAndOffStopsIt() {
        setGps(true);
        earlyWarningSwitch().performClick();
        // The first click turns the switch on, and with GPS enabled the service starts at once.
        assertEquals(PotholeAlertService.class.getName(), nextStartedService().getComponent().getClassName());

        earlyWarningSwitch().performClick();
        // The second click turns the switch off and stops the same service.
        assertEquals(PotholeAlertService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void earlyWarningWithGpsOffOpensLocationSettingsAndStartsOnReturn() {
        setGps(false);
        earlyWarningSwitch().performClick();
        // With GPS off nothing starts yet; the switch opens location settings instead.
        assertNull(nextStartedService());
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(50, settings.requestCode);

        // Feeding RESULT_OK back for that request is what starts the service.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(PotholeAlertService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void onResumeSetsTheSwitchFromTheRunningService() {
        setRunning(PotholeAlertService.class);
        // Pausing and resuming makes onResume read the running-service list set just above.
        controller.pause().resume();
        // The drawer item with identifier 19 is cast to SwitchDrawerItem and must show as checked.
        assertTrue(((SwitchDrawerItem) ((Drawer) field(home, "drawer")).getDrawerItem(19)).isChecked());
    }

    @Test
    public void pauseAndDestroySaveRideAndDataState() {
        RideManager.getInstance().setTotalRideDistance(1234.5);
        controller.pause();
        // Pausing alone already writes RideManager to preferences under its class name, and the
        // number appears in the stored text.
        assertTrue(PreferenceHelper.getInstance().getObject(RideManager.class.getName()).contains("1234.5"));

        RideManager.getInstance().setTotalRideDistance(2345.5);
        // A value changed after the pause shows that stop and destroy write the state again.
        controller.stop().destroy();
        assertTrue(PreferenceHelper.getInstance().getObject(RideManager.class.getName()).contains("2345.5"));
    }

    /**
     * Lets 100 ms of main-looper work run so the drawer views exist, then finds the view showing
     * exactly this text. It then climbs through parents until one has a click listener, and that
     * view gets the click. The text must be on screen, or find returns null.
     */
    void click(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = find(home.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Starts at the Early Warning label's parent and climbs until the subtree holds a
     * CompoundButton. The first such ancestor is the row, and its first switch is returned.
     */
    CompoundButton earlyWarningSwitch() {
        ViewGroup item = (ViewGroup) find(home.getWindow().getDecorView(), "Early Warning").getParent();
        while (findSwitch(item) == null) {
            item = (ViewGroup) item.getParent();
        }
        return findSwitch(item);
    }

    /**
     * Depth-first search that returns the first CompoundButton at or below view, or null.
     */
    static CompoundButton findSwitch(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pops the next service start recorded by Robolectric; it is null when none is left, which the
     * GPS-off test relies on.
     */
    Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so inherited fields are not found;
     * reflection failures become an unchecked IllegalStateException.
     */
    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
