/*
 * Checks both entry paths of SignInActivity. In the first, a sign-in result carrying a name and
 * email must be saved and lead to a HomeActivity whose screen shows them. In the second, a stored
 * user must be forwarded to home without any tap.
 */
package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void signInStoresTheUserAndOpensHomeWithTheDrawerHeader() {
        // No user is stored in this test, so the sign-in layout and button are set up.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity shadow = shadowOf(signIn);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();

        // The picker's result is delivered with the display name and email extras that
        // onActivityResult is expected to store.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Asha Rao")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "asha@example.org"));

        // Resetting and then restoring proves the values come from the saved copy, not from what
        // the singleton still held in memory.
        User.getInstance().reset();
        User.getInstance().restore();
        assertEquals("Asha Rao", User.getInstance().getName());
        assertEquals("asha@example.org", User.getInstance().getEmail());
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // finish() was called, so Back from home does not return to sign-in.
        assertTrue(signIn.isFinishing());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        List<String> texts = texts(homeActivity.getWindow().getDecorView());
        // Prints every text on the home screen on one line, with newlines flattened, to show what
        // was found if the checks below fail.
        System.out.println("Home screen shows: " + String.join(" | ", texts).replace('\n', ' '));
        assertTrue(texts.contains("Asha Rao"));
        assertTrue(texts.contains("asha@example.org"));
    }

    @Test
    public void aStoredUserGoesStraightToHome() {
        User.getInstance().setName("Ravi");
        User.getInstance().setEmail("ravi@example.org");
        User.getInstance().save();

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    /**
     * Collects the texts of every TextView at or below view, in depth-first order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
