/*
 * Shows a Google map centred on the device's location, with an optional panel of card details read
 * from the default shared preferences. onCreate picks one of two layouts by the "map_activityname"
 * extra, fills the panel for "main_map", requests fine location on API 23 and above, and asks the
 * map fragment for the map asynchronously. Once onMapReady or onRequestPermissionsResult has the
 * permission, it builds a GoogleApiClient whose onConnected starts fused location updates; the
 * first fix in onLocationChanged places a marker, moves the camera and stops updates. Separately,
 * the map's own my-location listener redraws a 200 m ring. Back navigates by the same extra, but
 * only while a network is connected.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{


    /**
     * All but activityName are filled in onCreate from preferences and fall back to "Error" when a
     * key is absent. activityName comes from the intent and selects both the layout and the
     * back-navigation target.
     */
    String rcNo,ardNo,totalMembers,priority,tsoName,activityName;

    /**
     * Panel widgets are looked up only for "main_map"; with "login_map" they stay null and are
     * never touched.
     */
    TextView cardTypeLabelN, cardTypeLabelP, cardTypeLabelS, cardTypeLabelY;
    TextView ardNoText, totalMembersText, tsoNameText, crdNoText;
    ImageView typeNImage, typePImage, typeSImage, typeYImage;


    /**
     * Assigned in onMapReady and null until then, which is why onRequestPermissionsResult checks
     * it.
     */
    private GoogleMap map;
    /**
     * Built by buildGoogleApiClient either in onMapReady or after a late permission grant;
     * onDestroy releases it.
     */
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * The marker and ring are kept so each new fix removes the previous one instead of stacking
     * copies on the map.
     */
    private Marker userMarker;
    private Circle userCircle;

    /**
     * Raises the minimum zoom to 15 before the camera moves. Returning false lets the map run its
     * default centring on the user's location.
     */
    private GoogleMap.OnMyLocationButtonClickListener myLocationButtonListener = new GoogleMap.OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {
            map.setMinZoomPreference(15.0F);

            return false;

        }
    };

    /**
     * Runs on the map layer's own location updates, independent of the fused updates, so it keeps
     * firing after onLocationChanged has stopped them. Each call lowers the minimum zoom to 12 and
     * replaces the light-gray ring with one of radius 200 metres around the new fix.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {

            map.setMinZoomPreference(12.0F);

            CircleOptions circleOptions = new CircleOptions();

            circleOptions.center(new LatLng(location.getLatitude(),location.getLongitude()));

            circleOptions.radius(200.0);

            circleOptions.strokeColor(Color.LTGRAY);
            circleOptions.strokeWidth(2.0F);


            if (userCircle != null) userCircle.remove();

            // Adding the circle to the GoogleMap
            userCircle = map.addCircle(circleOptions);
        }
    };



    /**
     * A non-static inner class, so its methods can call this activity's getIntent, finish,
     * startActivity and isNetworkConnected directly.
     */
    public class NoInternetDialog {

        /**
         * Relaunches with the same intent, so the new instance gets the same extras and therefore
         * the same layout and back target.
         */
        private void restartActivity() {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }

        /**
         * Shows a non-cancelable dialog with the given message and drawable; back and outside taps
         * cannot close it.
         */
        public void showNoInternetDialog(Activity activity, String message, Integer resid) {

            final Dialog m_dialog = new Dialog(activity);
            m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_dialog.setCancelable(false);
            m_dialog.setContentView(R.layout.custom_diald_nonetwrk);
            final TextView txt_dialog = (TextView) m_dialog.findViewById(R.id.text_dialog);
            txt_dialog.setText(message);

            final ImageView img_dialog = (ImageView) m_dialog.findViewById(R.id.cstm_dilg_img);
            img_dialog.setImageResource(resid);

            Button btn_dialog = (Button) m_dialog.findViewById(R.id.btn_dialog);



            btn_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While offline the button does nothing, so the dialog stays up; once
                    // connected it closes and the activity restarts.
                    if (isNetworkConnected()) {

                        m_dialog.dismiss();
                        restartActivity();
                    }


                }
            });

            m_dialog.show();

        }
    }



    /**
     * Scans every entry from getAllNetworkInfo and returns true at the first CONNECTED one. It
     * returns false when the manager or the array is null, or when no entry is connected. For
     * example, with Wi-Fi disconnected and mobile data connected, it returns true when the loop
     * reaches the mobile entry.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo[] networkInfo =connectivityManager.getAllNetworkInfo();

            if (networkInfo !=null){


                for (int i=0;i<networkInfo.length;i++){


                    if (networkInfo[i].getState()== NetworkInfo.State.CONNECTED){

                        return true;

                    }

                }


            }
        }
        return false;


    }



    @Override
    public void onLocationChanged(Location location) {


        double lat = location.getLatitude();
        double lng = location.getLongitude();

        // Removes the previous marker so only one user marker exists at a time.
        if (userMarker != null) userMarker.remove();

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        BitmapDescriptorFactory.fromResource(R.drawable.markerman);
        MarkerOptions mo = new MarkerOptions();
        mo.position(latLng);
        mo.title("user Current Location");
        // Uses the default pin tinted green.
        mo.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

        userMarker = map.addMarker(mo);


        // First centres the camera on the fix without animation, then animates the zoom to level
        // 16.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(16.0F));

        // Removing updates after handling a fix makes this a one-shot placement; later movement
        // does not move the marker through this path.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {


        // Asks for fixes every 1100 ms at balanced power accuracy. Updates are requested only if
        // fine location is still granted when the client connects.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1100L);
        locationRequest.setFastestInterval(1100L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Request location updates
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, MapsActivity.this);


        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {


    }

    @Override

    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        // Without the permission, this method sets up no listeners, no client and no my-location
        // layer. If the grant arrives later, onRequestPermissionsResult performs the same setup.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            map.setOnMyLocationButtonClickListener(myLocationButtonListener);
            map.setOnMyLocationChangeListener(myLocationChangeListener);


            buildGoogleApiClient();

            map.setMyLocationEnabled(true);
        }


    }

    /**
     * Creates a client for the location API and connects it; onConnected runs once the connection
     * completes, and failures go to onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient()
    {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            // Updates are removed only on a connected client, then disconnect releases the client
            // before the activity is torn down.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {


        // Leaving this screen is allowed only with a connection; offline, the blocking dialog
        // appears instead.
        if(isNetworkConnected()) {

            Intent i = null;
            // "login_map" returns to LoginActivity and "main_map" to MainActivity. Any other value
            // takes the default back behaviour and returns early, skipping the startActivity
            // below.
            if (activityName.equals("login_map")) {
                i = new Intent(getApplicationContext(), LoginActivity.class);

            } else if (activityName.equals("main_map"))
            {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }
            else
            {
                super.onBackPressed();
                return;
            }

            startActivity(i);
            finish();
        }
        else
        {
            new NoInternetDialog().showNoInternetDialog(MapsActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MapsActivity.this);

        rcNo = sp.getString("rc_no", "Error");
        String userHashFromPref = sp.getString("userhash", "Error");
        ardNo = sp.getString("ard_number", "Error");
        totalMembers = sp.getString("total_members", "Error");
        priority = sp.getString("priority", "Error");
        tsoName= sp.getString("map_tso_name", "Error");



        // The same extra drives three things: the layout chosen here, whether the panel is filled,
        // and the back target.
        activityName = getIntent().getStringExtra("map_activityname");

        // Only "main_map" uses the layout with the details panel; "login_map" uses a second layout
        // and skips the panel setup.
        if(activityName.equals("main_map")) {
            setContentView(R.layout.activity_maps);
            typeNImage = (ImageView) findViewById(R.id.typeN);
            typePImage = (ImageView) findViewById(R.id.typeP);
            typeSImage = (ImageView) findViewById(R.id.typeS);
            typeYImage = (ImageView) findViewById(R.id.typeY);

            cardTypeLabelN = (TextView) findViewById(R.id.crdtype1);
            cardTypeLabelP = (TextView) findViewById(R.id.crdtype2);
            cardTypeLabelS = (TextView) findViewById(R.id.crdtype3);
            cardTypeLabelY = (TextView) findViewById(R.id.crdtype4);

            totalMembersText = (TextView) findViewById(R.id.map_totalmembers);
            ardNoText = (TextView) findViewById(R.id.map_ardno);
            crdNoText = (TextView) findViewById(R.id.map_crdno);
            tsoNameText=(TextView) findViewById(R.id.map_tsoname);


            ardNoText.setText(ardNo);
            totalMembersText.setText(totalMembers);
            tsoNameText.setText(tsoName);
            crdNoText.setText(rcNo);


            // priority selects one of four card types. The matching image gets the check drawable
            // and its label turns bold in its own colour, while the other three show rect with
            // normal black labels. For example, "S" checks typeS and colours its label blue. Any
            // other value leaves the layout's defaults untouched.
            if (priority.equals("N")) {
                typeNImage.setBackgroundResource(R.drawable.check);
                typePImage.setBackgroundResource(R.drawable.rect);
                typeSImage.setBackgroundResource(R.drawable.rect);
                typeYImage.setBackgroundResource(R.drawable.rect);

                cardTypeLabelN.setTypeface(null, Typeface.BOLD);
                cardTypeLabelP.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelS.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelY.setTypeface(null, Typeface.NORMAL);

                cardTypeLabelN.setTextColor(Color.parseColor("#FF8B8787"));
                cardTypeLabelP.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelS.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelY.setTextColor(Color.parseColor("#FF000000"));


            } else if (priority.equals("P")) {
                typePImage.setBackgroundResource(R.drawable.check);
                typeNImage.setBackgroundResource(R.drawable.rect);
                typeSImage.setBackgroundResource(R.drawable.rect);
                typeYImage.setBackgroundResource(R.drawable.rect);

                cardTypeLabelN.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelP.setTypeface(null, Typeface.BOLD);
                cardTypeLabelS.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelY.setTypeface(null, Typeface.NORMAL);

                cardTypeLabelN.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelP.setTextColor(Color.parseColor("#FFD504F5"));
                cardTypeLabelS.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelY.setTextColor(Color.parseColor("#FF000000"));


            } else if (priority.equals("S")) {
                typeSImage.setBackgroundResource(R.drawable.check);
                typeNImage.setBackgroundResource(R.drawable.rect);
                typePImage.setBackgroundResource(R.drawable.rect);
                typeYImage.setBackgroundResource(R.drawable.rect);

                cardTypeLabelN.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelP.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelS.setTypeface(null, Typeface.BOLD);
                cardTypeLabelY.setTypeface(null, Typeface.NORMAL);

                cardTypeLabelN.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelP.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelS.setTextColor(Color.parseColor("#FF2264E9"));
                cardTypeLabelY.setTextColor(Color.parseColor("#FF000000"));


            } else if (priority.equals("Y")) {
                typeYImage.setBackgroundResource(R.drawable.check);
                typeNImage.setBackgroundResource(R.drawable.rect);
                typePImage.setBackgroundResource(R.drawable.rect);
                typeSImage.setBackgroundResource(R.drawable.rect);

                cardTypeLabelN.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelP.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelS.setTypeface(null, Typeface.NORMAL);
                cardTypeLabelY.setTypeface(null, Typeface.BOLD);

                cardTypeLabelN.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelP.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelS.setTextColor(Color.parseColor("#FF000000"));
                cardTypeLabelY.setTextColor(Color.parseColor("#FFE6CF26"));


            }
        }

        else if (activityName.equals("login_map"))
        {
            setContentView(R.layout.activity_maps1);

        }

        // Runtime permission requests exist only from API 23; on earlier versions the permission
        // is granted at install.
        if(Build.VERSION.SDK_INT >= 23) {

            checkLocationPermission();

        }

        // getMapAsync calls onMapReady when the map is ready, so map stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);







        }

    /**
     * Returns true when fine location is already granted. Otherwise it requests it with code 99,
     * which onRequestPermissionsResult matches, and returns false because the result arrives
     * later. Both rationale branches make the same request.
     */
    public boolean checkLocationPermission(){
        if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }

            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, do the
                    // location-related task you need to do.
                    if (map != null && ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // The null check prevents building a second client when onMapReady has
                        // already built one.
                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }

                        map.setMyLocationEnabled(true);
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, "Permission Denied...", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }


}
