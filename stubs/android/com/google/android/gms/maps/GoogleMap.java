/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map keeps its markers and circles. Each marker is shown as a line of text (its title) in
 * the fragment's view; the camera is not drawn. With the my-location layer on, the location
 * source (system properties enterationcard.latitude and enterationcard.longitude, default 0)
 * reports the location to the change listener.
 */
public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LinearLayout mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private OnMyLocationChangeListener myLocationChangeListener;
    private float minZoomPreference;

    GoogleMap(LinearLayout mapView) {
        this.mapView = mapView;
    }

    public final Marker addMarker(MarkerOptions options) {
        TextView markerView = new TextView(mapView.getContext());
        markerView.setText(options.getTitle() != null ? options.getTitle()
                : options.getPosition().latitude + ", " + options.getPosition().longitude);
        mapView.addView(markerView);
        Marker marker = new Marker(options, markerView, markers);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public final void moveCamera(CameraUpdate update) {
    }

    public final void animateCamera(CameraUpdate update) {
    }

    public final void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = minZoomPreference;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationChangeListener != null) {
            final OnMyLocationChangeListener listener = myLocationChangeListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Location location = new Location("fused");
                    location.setLatitude(Double.parseDouble(System.getProperty("enterationcard.latitude", "0")));
                    location.setLongitude(Double.parseDouble(System.getProperty("enterationcard.longitude", "0")));
                    listener.onMyLocationChange(location);
                }
            });
        }
    }
}
