/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * remove() takes the marker off its map and out of the map's view.
 */
public final class Marker {
    private final MarkerOptions options;
    private final View view;
    private final List<Marker> mapMarkers;

    public Marker(MarkerOptions options, View view, List<Marker> mapMarkers) {
        this.options = options;
        this.view = view;
        this.mapMarkers = mapMarkers;
    }

    public void remove() {
        mapMarkers.remove(this);
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
