/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A support Fragment whose view is the map: getMapAsync hands the map to the callback on the main
 * thread, after the caller's current work, as the real fragment does once the map is ready.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mapView = new LinearLayout(inflater.getContext());
        mapView.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(mapView);
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
