/* Stand-in for Google Play services (not on Maven Central): lets SafeStreet run without it. */
package com.google.android.gms.common.api;

/** An API a client asks for; O is the type of its options. */
public final class Api<O> {
}
