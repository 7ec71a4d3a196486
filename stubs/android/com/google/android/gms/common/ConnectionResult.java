// Stand-in for Google Play services (needs the Play services app, which Robolectric lacks): a failed connection.
package com.google.android.gms.common;

/**
 * Holds no error code, unlike Play services.
 */
public class ConnectionResult {
}
