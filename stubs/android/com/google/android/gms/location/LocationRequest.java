// Stand-in for Google Play services' fused location (needs the Play services app, which Robolectric lacks).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Fastest interval and priority are ignored here, unlike Play services.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
