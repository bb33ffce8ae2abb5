/* Stand-in for Google Play services (not on Maven Central): lets SafeStreet run without it. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Opens the account picker, whose result intent carries the chosen account. */
    public Intent getSignInIntent(GoogleApiClient client) {
        // Ignores the client and its sign-in options, unlike Play services.
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data);
    }

    /** Signing out needs a connected client. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Answers at once, unlike Play services, which signs out asynchronously.
        return new PendingResult<>(new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
