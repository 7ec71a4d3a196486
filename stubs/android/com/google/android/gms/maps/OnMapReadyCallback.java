// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
