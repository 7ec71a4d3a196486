// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks):
// a marker keeps its position; nothing draws it.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
