/* Stand-in for Google Play services (not on Maven Central): lets SafeStreet run without it. */
package com.google.android.gms.common;

public class ConnectionResult {
}
