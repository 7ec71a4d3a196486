// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks):
// a camera and markers, with no tiles drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener cameraMoveListener;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /**
     * Map type and the my-location layer are ignored here, unlike Play services.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /**
     * Jumps straight to the update and fires one move callback, where Play services animates and
     * fires it repeatedly.
     */
    public void animateCamera(CameraPosition update) {
        camera = update;
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    // a drag of dx, dy pixels moves the camera the other way, a 256-pixel world at zoom 0
    void moveBy(float dx, float dy) {
        double degrees = 360 / (256 * Math.pow(2, camera.zoom));
        LatLng target = new LatLng(camera.target.latitude + dy * degrees, camera.target.longitude - dx * degrees);
        animateCamera(new CameraPosition(target, camera.zoom));
    }
}
