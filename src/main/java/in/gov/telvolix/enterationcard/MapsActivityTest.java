/*
 * Shows a map centred on the device's position and marks ration shops returned by a server for
 * that position. onCreate loads the map asynchronously and prompts if location is off. onMapReady
 * then either asks for fine-location permission or builds a GoogleApiClient, whose onConnected
 * starts fused location updates. The first onLocationChanged places a green marker, moves the
 * camera, posts the position to the server and stops further updates; the response becomes one
 * marker per shop. The callbacks share the map, lastLocation, the client and one lazily created
 * Volley queue, which onDestroy stops.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the map, location and client callback, so every listener call
 * lands in the methods below.
 */
public class MapsActivityTest extends FragmentActivity implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until onMapReady runs; location updates only start from that path, so marker code can
     * use it.
     */
    private GoogleMap map;

    ProgressDialog progressDialog;
    /**
     * Overwritten for each shop in the response loop, so after a fetch these hold the last parsed
     * shop.
     */
    double latitude,longitude;
    String fpsName,latitudeText,longitudeText;

    /**
     * Set in onLocationChanged before fetchShopLocations is called, which is why getParams can
     * read it.
     */
    Location lastLocation;
    LocationRequest locationRequest;
    /**
     * Kept so the previous position marker can be removed before a new one is added.
     */
    Marker currentMarker;
    GoogleApiClient googleApiClient;
    /**
     * Created on first use by getRequestQueue and reused by later fetches.
     */
    private com.android.volley.RequestQueue sharedRequestQueue;

    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_test);

        progressDialog=new ProgressDialog(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapss);
        mapFragment.getMapAsync(this);

        // Runs while the map is still loading, so the settings prompt can appear before the map is
        // ready.
        checkLocationEnabled();
    }

    /**
     * The dialog does not block, so the returned value reflects the provider state at call time,
     * not after the user visits settings.
     */
    private boolean checkLocationEnabled() {
        if (!isLocationProviderEnabled()) {
            showLocationSettingsDialog();
        }

        return isLocationProviderEnabled();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // From API 23 permission is granted at runtime; below that the manifest grant suffices, so
        // the client is built directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The grant result arrives in onRequestPermissionsResult, which builds the client
                // there.
                requestLocationPermission();
            } else {
                buildGoogleApiClient();
                map.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * connect() is asynchronous; onConnected or onConnectionFailed is called later.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Removing the old marker keeps at most one green position marker on the map.
        if (currentMarker != null) {
            currentMarker.remove();
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Your Current Location");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        currentMarker = map.addMarker(markerOptions);


        // Centres first, then animates to zoom level 15 around the same point.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

        // lastLocation was assigned above, so the request parameters are available when Volley
        // builds the body.
        fetchShopLocations();

        // Updates stop after the first fix, so each client connection yields one position and one
        // shop fetch.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    public void fetchShopLocations() {
        // The dialog cannot be cancelled and is dismissed by both the success and the error
        // listener.
        progressDialog.setMessage("Getting Your Location");
        progressDialog.show();
        progressDialog.setCancelable(false);

        com.android.volley.RequestQueue requestQueue = getRequestQueue();
        // A POST whose form body comes from getParams below.
        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                ApiUrls.server("http://203.0.113.10/ration_shop_details/index.php/ration_card/get_locations"),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String getSystemResponse) {
                        progressDialog.dismiss();
                        Log.e("getsystemResponse", getSystemResponse.toString());

                        try {
                            // The body must be a JSON array of objects; anything else throws
                            // JSONException and no shop markers are added.
                            JSONArray jsonArray = new JSONArray(getSystemResponse);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws if a key is absent, which ends the whole loop;
                                // markers already added for earlier shops remain.
                                latitudeText = jsonObject.getString("lattitude");
                                longitudeText = jsonObject.getString("lagnitude");
                                fpsName = jsonObject.getString("fps_name");

                                try {
                                    latitude = Double.parseDouble(latitudeText);
                                    longitude = Double.parseDouble(longitudeText);
                                } catch (NumberFormatException e) {
                                    // a shop whose place can't be read gets no marker
                                    continue;
                                }

                                // Shop markers use the default icon and are never removed, so
                                // repeated fetches add duplicates.
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .title(fpsName));
                            }

                        } catch (JSONException e) {
                            // Parse failures are only printed; the user sees the map without shop
                            // markers.
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());

                // Only these six error types produce user feedback; any other VolleyError is just
                // logged.
                if (volleyError instanceof com.android.volley.NetworkError || volleyError instanceof com.android.volley.ServerError || volleyError instanceof com.android.volley.AuthFailureError
                        || volleyError instanceof com.android.volley.ParseError || volleyError instanceof com.android.volley.NoConnectionError || volleyError instanceof com.android.volley.TimeoutError){

                    // A timeout gets a short toast, while the other listed errors open the network
                    // error dialog.
                    if (volleyError instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(MapsActivityTest.this,
                                "Network Error", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Latitude and longitude are sent as decimal strings, for example "12.97" and
                // "77.59".
                params.put("lat", String.valueOf(lastLocation.getLatitude()));
                params.put("lng", String.valueOf(lastLocation.getLongitude()));
                // The literal "5" is sent unchanged as dist.
                params.put("dist", "5");
                return params;
            }
        };

        // Initial timeout 5000 ms with one retry and multiplier 1.0, so the retry waits 5000 +
        // 5000 × 1.0 = 10000 ms before the request fails.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        // The 1000 ms interval only matters until the first fix, since onLocationChanged then
        // removes the updates.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        // balanced power accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // If permission is missing at connect time no updates are requested and no shops are
        // fetched.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void requestLocationPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied before, so an explanation is shown first and the
            // request waits for OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Location Permission Needed");
                builder.setMessage("This app needs the Location permission, please accept to use location functionality");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 99 must match the case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(MapsActivityTest.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
                    }
                });
                builder.create().show();

            } else {
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
        }
    }

    private boolean isLocationProviderEnabled() {
        // The service is fetched again on each call and cached in the field.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location");
        builder.setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app");
        builder.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing re-checks the providers when the user returns from settings.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Lazily creates one queue on the application context so requests do not hold the activity.
     */
    private com.android.volley.RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers; pending responses are not delivered
        // afterwards.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        if (googleApiClient != null) {
            // removeLocationUpdates needs a connected client, hence the check before
            // disconnecting.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // An interrupted request gives an empty grantResults array, which falls to the
                // denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // Skips building a second client if one already exists, so only one
                        // connection delivers location.
                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // The permission request only starts from onMapReady, so map is already
                        // assigned here.
                        map.setMyLocationEnabled(true);
                    }
                } else {
                    // After denial the map stays without a position marker or shops until the
                    // activity is recreated.
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
