/*
 * Stand-in for Google Play services location (com.google.android.gms.location): not the real
 * library, which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The location source: it reports the location given by the system properties
 * enterationcard.latitude and enterationcard.longitude (default 0) to each listener on the main
 * thread, once per request, unless the listener was removed first.
 */
public class FusedLocationProviderApi {

    private final List<LocationListener> listeners = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    Location location = new Location("fused");
                    location.setLatitude(Double.parseDouble(System.getProperty("enterationcard.latitude", "0")));
                    location.setLongitude(Double.parseDouble(System.getProperty("enterationcard.longitude", "0")));
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }
}
