// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Drops the title and, below, the icon, unlike Play services, which keeps both for the marker.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
