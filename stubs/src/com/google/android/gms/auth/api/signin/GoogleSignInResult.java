/* Stand-in for Google Play services (not on Maven Central): lets SafeStreet run without it. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Successful when the result intent names an account by its email. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
        account = email == null ? null
                : new GoogleSignInAccount(data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME), email);
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
