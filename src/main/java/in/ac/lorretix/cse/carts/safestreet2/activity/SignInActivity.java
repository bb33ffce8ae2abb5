/*
 * At launch it first checks whether a user is already stored, and if so it forwards to
 * HomeActivity at once. Otherwise it shows the sign-in layout, builds a Google Sign-In client that
 * asks for email and profile, and starts the account picker when the button is tapped. The
 * picker's answer comes back through onActivityResult, which copies the name and email into the
 * shared User, saves it and forwards to the same home screen.
 */
package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.model.User;

/**
 * Launcher screen. A stored user goes straight on to HomeActivity; otherwise the sign-in button
 * asks for a Google account and stores its name and email.
 */
public class SignInActivity extends AppCompatActivity {
    private static final String TAG = SignInActivity.class.getSimpleName();
    /**
     * Request code the picker is started with; onActivityResult ignores any result that carries
     * another code.
     */
    static final int RC_SIGN_IN = 9001;

    User user = User.getInstance();
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore() runs before the email check, so the check sees what an earlier sign-in saved
        // rather than an empty in-memory user.
        user.restore();
        if (!TextUtils.isEmpty(user.getEmail())) {
            startHomeActivity();
            // Returning here skips the layout and the sign-in client, which are never built for a
            // stored user.
            return;
        }
        setContentView(R.layout.activity_sign_in);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                Logg.i(TAG, "onActivityResult: signed in as " + account.getEmail());
                user.setName(account.getDisplayName());
                user.setEmail(account.getEmail());
                // Saved before leaving, so the next launch finds the email in onCreate and skips
                // this screen.
                user.save();
                startHomeActivity();
            } else {
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish() removes this screen, so Back from home does not return to it.
        finish();
    }
}
