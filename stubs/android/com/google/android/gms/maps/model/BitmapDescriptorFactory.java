// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_MAGENTA = 300;

    /**
     * Ignores the hue and returns a plain descriptor, unlike Play services, which tints the
     * default marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
