// Stand-in for Google Play services' fused location (needs the Play services app, which Robolectric lacks).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
