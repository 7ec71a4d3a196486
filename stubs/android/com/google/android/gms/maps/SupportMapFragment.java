// Stand-in for Google Play services maps (needs the Play services app and its renderer, which Robolectric lacks):
// a plain view; dragging it moves the camera of the map that getMapAsync hands on.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private float lastX, lastY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFB5D8A8);
        view.setOnTouchListener((v, event) -> {
            // Only drags pan the camera; pinch, taps and flings do nothing, unlike the real map,
            // which zooms and flings.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                map.moveBy(event.getX() - lastX, event.getY() - lastY);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        });
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
