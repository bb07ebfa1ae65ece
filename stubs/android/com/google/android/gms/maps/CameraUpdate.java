/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
