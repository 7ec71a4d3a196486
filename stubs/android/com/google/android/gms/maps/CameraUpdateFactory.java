// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /**
     * Returns a CameraPosition here, where Play services returns a CameraUpdate.
     */
    public static CameraPosition newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraPosition(latLng, zoom);
    }
}
