/*
 * Stand-in for Google Play services location (com.google.android.gms.location): not the real
 * library, which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
