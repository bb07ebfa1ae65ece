/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * remove() takes the circle off its map.
 */
public final class Circle {
    private final CircleOptions options;
    private final List<Circle> mapCircles;

    public Circle(CircleOptions options, List<Circle> mapCircles) {
        this.options = options;
        this.mapCircles = mapCircles;
    }

    public void remove() {
        mapCircles.remove(this);
    }
}
