/* Stand-in for Google Play services (not on Maven Central): lets SafeStreet run without it. */
package com.google.android.gms.auth.api.signin;

/** The account chosen on the sign-in screen, as its result intent carries it. */
public class GoogleSignInAccount {
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";

    private final String displayName;
    private final String email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
