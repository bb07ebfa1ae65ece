/*
 * Shows the ration card holder's previously submitted applications in a list fetched from the
 * server. onCreate reads login values from the default SharedPreferences, decrypts the endpoint
 * URL with key material from the native "keys" library, and AES-encrypts the device ID and card
 * number; if any stored value is missing it shows a logout dialog instead. Otherwise
 * loadApplications posts those values and userHash with Volley, and its response handler either
 * fills records and sets the RecyclerView adapter or shows a status dialog. The nested
 * ReloadDialog and LogoutDialog, back navigation and the error path either restart this screen or
 * leave it for MainActivity or Splash.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Applictions_viewActivity extends AppCompatActivity {
    /**
     * Built in onCreate by SslUtils and used only when the decrypted URL contains "https".
     */
    HttpStack httpStack;
    TextView crdNoText;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Backing list for the adapter; created in onCreate and cleared before each refill, so a
     * response replaces the list rather than appending to it.
     */
    private List<ApplicationItem> records;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * These come from SharedPreferences or from decryption, with "Error" as the missing-value
     * marker; appUrl is also set to "Error" when decryption throws.
     */
    String rcNo,userHash,appUrl;
    String encryptedAppData;
    String androidId,key;
    String diversifier;
    /**
     * Base64 (NO_WRAP) AES ciphertexts of the Android ID and card number, sent as the deviceID and
     * rc_no form fields; they stay null if encryption throws.
     */
    String encryptedDeviceId,encryptedRcNo;
    /**
     * Key and IV strings for that encryption; their bytes are passed straight to
     * CryptoUtils.aesEncrypt.
     */
    String appDateKey,appDataIv;

    static {
        // Loads the native library behind getNativeDKey1 and getNativeDiv once, when the class is
        // loaded, so it is ready before onCreate calls either method.
        System.loadLibrary("keys");
    }

    /**
     * Recreates this screen from its own launching intent. The progress dialog is dismissed first
     * so it isn't left attached to the finishing activity's window; finish then startActivity
     * brings up a fresh instance, which runs onCreate and the whole load again.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

    }

    /**
     * Native accessor returning a Base64 string; onCreate decodes it into key for URL decryption.
     */
    public native String getNativeDKey1();

    /**
     * Native accessor decoded in onCreate into diversifier, the other input to
     * CryptoUtils.decryptBase64.
     */
    public native String getNativeDiv();

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state, and false when the service or the array is null or none is connected. It checks link
     * state only, not whether the server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * Posts the encrypted identifiers to appUrl and renders the reply. It relies on onCreate
     * having set progressDialog, records, recyclerView, appUrl and the encrypted fields. The
     * dialog stays non-cancelable until the response or error callback dismisses it.
     */
    public void loadApplications() {

        if(progressDialog!=null){
            progressDialog.setMessage("Loading");
        }

        progressDialog.show();
  progressDialog.setCancelable(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ResonponseString) {
                        Log.e("ResonponseString", ResonponseString);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        String responseString = ResonponseString;
                        if (ResonponseString != null) {
                            try {
                                // Volley decodes a body as ISO-8859-1 when the response names no
                                // charset; re-encoding to ISO-8859-1 recovers the raw bytes so
                                // they can be read as UTF-8. For example, bytes C3 A9 arrive as
                                // "Ã©" and come out as "é".
                                responseString = new String(ResonponseString.getBytes("ISO-8859-1"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty body gets an alert, but control still falls through to the
                        // parse below, where new JSONObject("") throws and the catch logs it.
                        if (TextUtils.isEmpty(responseString)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Applictions_viewActivity.this);
                            builder.setMessage("Please try later");
                            builder.setIcon(R.drawable.warning);
                            builder.setTitle("We Cant Process Your Request");
                            builder.setPositiveButton("Dismiss",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create().show();
                        }

                        try {
                            JSONObject responseObject = new JSONObject(responseString);
                            Log.e("jobjdatass", responseObject.toString() );

                            // A reply without a status key goes to the else branch's "server
                            // updating" dialog; with one, the status checks below run and the list
                            // is filled afterwards.
                            if (responseObject.has("status")) {







                                final String status = responseObject.getString("status");

                                // nodata and notverified both end in a non-cancelable alert whose
                                // Ok button opens MainActivity and finishes this screen.
                                if (status.equals("nodata")) {
                                    AlertDialog.Builder alertbox = new AlertDialog.Builder(Applictions_viewActivity.this);

                                    // set alert dialog settings
                                    alertbox.setCancelable(false);
                                    alertbox.setIcon(R.drawable.warning);
                                    alertbox.setMessage("You Don't have any previously registered Application");
                                    alertbox.setTitle("Oops No History...!");
                                    alertbox.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent registerIntent = new Intent(
                                                            Applictions_viewActivity.this,
                                                            MainActivity.class);
                                                    startActivity(registerIntent);

                                                    finish();
                                                }
                                            });
                                    alertbox.create().show();
                                }

                                if (status.equals("notverified")) {
                                    AlertDialog.Builder alertbox = new AlertDialog.Builder(Applictions_viewActivity.this);

                                    // set alert dialog settings
                                    alertbox.setCancelable(false);
                                    alertbox.setIcon(R.drawable.warning);
                                    alertbox.setMessage("Ration card is not verified");
                                    alertbox.setTitle("Not verified ...");
                                    alertbox.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent registerIntent = new Intent(
                                                            Applictions_viewActivity.this,
                                                            MainActivity.class);
                                                    startActivity(registerIntent);

                                                    finish();
                                                }
                                            });
                                    alertbox.create().show();
                                }
                                /*Custom dialog for  irregular response from server*/
                                else if (status.equals("fail")) {

                                    final Dialog dialogNetwork = new Dialog(Applictions_viewActivity.this);
                                    dialogNetwork.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogNetwork.setCancelable(false);
                                    dialogNetwork.setContentView(R.layout.custom_diald_nonetwrk);
                                    TextView text = (TextView) dialogNetwork.findViewById(R.id.text_dialog);
                                    text.setText("Something went wrong, please Login Again");
                                    ImageView img = (ImageView) dialogNetwork.findViewById(R.id.cstm_dilg_img);
                                    img.setImageResource(R.drawable.oops);
                                    Button dialogButton = (Button) dialogNetwork.findViewById(R.id.btn_dialog);
                                    dialogButton.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {
                                            if (isNetworkAvailable()) {
                                                dialogNetwork.dismiss();
                                                if(isNetworkAvailable()) {

                                                    Toast.makeText(Applictions_viewActivity.this, "Logout Successful", Toast.LENGTH_LONG).show();
                                                    Intent intent = new Intent(Applictions_viewActivity.this,
                                                            Splash.class);
                                                    startActivity(intent);
                                                    SharedPreferences sharedPreferencesloginstatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                    SharedPreferences.Editor editor = sharedPreferencesloginstatus.edit();
                                                    // editor is created before the clear but applied
                                                    // after it, so first_time=true is written into the
                                                    // emptied preferences and ends up as the only key;
                                                    // clear() also covers the three removes before it.
                                                    editor.putBoolean("first_time", true);
                                                    sharedPreferencesloginstatus.edit().remove("rc_no").commit();
                                                    sharedPreferencesloginstatus.edit().remove("userhash").commit();
                                                    sharedPreferencesloginstatus.edit().remove("appdataurl").commit();
                                                    sharedPreferencesloginstatus.edit().clear().commit();
                                                    editor.apply();
                                                    finish();

                                                }
                                            }

                                        }
                                    });

                                    dialogNetwork.show();
                                }

                                // Runs for every status value, including those that showed a
                                // dialog above. If the reply has no allAppData array, getJSONArray
                                // throws and the catch logs it, leaving records empty.
                                records.clear();
                                JSONArray jsonArray = responseObject.getJSONArray("allAppData");
                                ApplicationItem item;
                                Log.e("jsonArrayFull", jsonArray.toString() );
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // All eight fields are read with getString, so a missing key
                                    // in any entry throws JSONException and stops the loop; items
                                    // added before that stay in records but no new adapter is set.
                                    item = new ApplicationItem(
                                                object.getString("app_no"),
                                            object.getString("app_date"),
                                            object.getString("entry"),
                                            object.getString("verify"),
                                            object.getString("approve"),
                                            object.getString("issue"),
                                            object.getString("reject"),
                                            object.getString("service_name")


                                    );


                                    records.add(item);
                                }

                                // A new adapter is built for each response instead of notifying
                                // the previous one.
                                adapter = new ApplicationListAdapter(records,getApplicationContext());
                                recyclerView.setAdapter(adapter);
                            } else {
                                // Its button starts this activity again with a new intent and
                                // finishes the current one, which repeats onCreate and the
                                // request.
                                final Dialog dialogNetwork = new Dialog(Applictions_viewActivity.this);
                                dialogNetwork.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogNetwork.setCancelable(false);
                                dialogNetwork.setContentView(R.layout.custom_diald_nonetwrk);
                                TextView text = (TextView) dialogNetwork.findViewById(R.id.text_dialog);
                                text.setText("Server updating.. please try again later");
                                ImageView img = (ImageView) dialogNetwork.findViewById(R.id.cstm_dilg_img);
                                img.setImageResource(R.drawable.network_error);


                                Button dialogButton = (Button) dialogNetwork.findViewById(R.id.btn_dialog);
                                dialogButton.setText("Ok");
                                dialogButton.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View view) {
                                        dialogNetwork.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), Applictions_viewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                dialogNetwork.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Only these six Volley error types get the network dialog; any other VolleyError
                // just dismisses the progress dialog. The dialog's button restarts the screen
                // whether or not the network is back.
                if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof AuthFailureError || error instanceof ServerError ||
                        error instanceof NetworkError || error instanceof ParseError) {
                    final Dialog dialogNetwork = new Dialog(Applictions_viewActivity.this);
                    dialogNetwork.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogNetwork.setCancelable(false);

                    dialogNetwork.setContentView(R.layout.custom_diald_nonetwrk);
                    TextView text = (TextView) dialogNetwork.findViewById(R.id.text_dialog);
                    text.setText("Network Error");
                    ImageView img = (ImageView) dialogNetwork.findViewById(R.id.cstm_dilg_img);
                    img.setImageResource(R.drawable.network_error);


                    Button dialogButton = (Button) dialogNetwork.findViewById(R.id.btn_dialog);
                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            dialogNetwork.dismiss();
                            restartActivity();

                        }
                    });

                    dialogNetwork.show();
                }
            }
        }) {


            // Sent as a URL-encoded POST body; userHash goes as stored, while deviceID and rc_no
            // carry the Base64 ciphertexts from onCreate.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("userHash", userHash);
                params.put("deviceID",encryptedDeviceId);
                params.put("rc_no",encryptedRcNo);

                return params;
            }
        };


        if (requestQueue == null && appUrl.contains("https")) {
            requestQueue = Volley.newRequestQueue(this, httpStack);
        } else if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
        // Each attempt waits up to 10000 ms; the retry count and backoff multiplier keep Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /**
     * Leaves for MainActivity only when online; offline, a non-cancelable reload dialog blocks the
     * screen until connectivity returns.
     */
    @Override
    public void onBackPressed() {

        if (isNetworkAvailable())
        {
            Intent j= new Intent(Applictions_viewActivity.this,MainActivity.class);
            startActivity(j);
            finish();
        }
        else
        {
            /***Dialog and Status for Back arrowButton **/
            new ReloadDialog().showReloadDialog(this,
                    "Make Sure Internet is Connected", R.drawable.no_internet);
        }
    }
    /**
     * Non-cancelable notice built on the shared custom_diald_nonetwrk layout; its button does
     * nothing while offline and otherwise dismisses and restarts this activity.
     */
    public class ReloadDialog
    {
        public void showReloadDialog(final Activity activity, String msg, Integer drawableImage){
            final Dialog dialog  = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);
            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            img.setImageResource(drawableImage);
            Button DialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            DialogButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (isNetworkAvailable())
                    {
                        dialog.dismiss();
                        restartActivity();
                    }

                }
            });

            dialog.show();
        }
    }


    /**
     * Order matters: the SSL stack and stored values are read first, then the URL is decrypted,
     * and only when none of rcNo, appDataIv, userHash, appUrl or appDateKey equals "Error" is the
     * list layout inflated and the load started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpStack = SslUtils.createHttpStack();
        SharedPreferences sharedPreferencesloginstatus = PreferenceManager.getDefaultSharedPreferences(this);
        rcNo= sharedPreferencesloginstatus.getString("rc_no", "Error");
        userHash=sharedPreferencesloginstatus.getString("userhash", "Error");
        encryptedAppData= sharedPreferencesloginstatus.getString("allApplData", "Error");
        appDateKey=sharedPreferencesloginstatus.getString("appdate_key", "Error");

        appDataIv=sharedPreferencesloginstatus.getString("appdata_iv", "Error");



        // Decoded bytes become Strings with the platform default charset and are passed as key
        // material; if decryption throws, appUrl falls back to the "Error" marker.
        key = new String(Base64.decode(getNativeDKey1(), Base64.DEFAULT));
        diversifier = new String(Base64.decode(getNativeDiv(), Base64.DEFAULT));
        try {
            appUrl = CryptoUtils.decryptBase64(diversifier,key,encryptedAppData);
            Log.e("appview_url", appUrl.toString() );
        } catch (Exception e) {
            e.printStackTrace();
            appUrl = "Error";
        }
        // Any missing value brings up the splash layout with a logout dialog, since the request
        // can't be built without all five.
        if(rcNo.equals("Error")|| appDataIv.equals("Error") ||userHash.equals("Error")
                || appUrl.equals("Error") || appDateKey.equals("Error")  ) {
            // At least one is failure
            setContentView(R.layout.activity_splash);

            /**dialog and status for uData error**/
            new LogoutDialog().showLogoutDialog(this,
                    "We can't process your request", R.drawable.data_error);
        }else {

            setContentView(R.layout.activity_applictions_view);
            crdNoText = (TextView) findViewById(R.id.appliview_crdno);
            crdNoText.setText(rcNo);

            // Encryption and list setup happen only when online; offline, the reload dialog
            // appears and nothing else is initialised, so its button's restart is the only way
            // forward.
            if (isNetworkAvailable()) {

                Bundle extras = getIntent().getExtras();
                androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                try
                {

                    // The same IV and key encrypt both values; NO_WRAP keeps the Base64 on one
                    // line so each travels as a single form value.
                    byte[] byteUid = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), androidId.getBytes());
                    encryptedDeviceId = Base64.encodeToString(byteUid, android.util.Base64.NO_WRAP);
                    byte[] bytecrdno = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), rcNo.getBytes());
                    encryptedRcNo =  Base64.encodeToString(bytecrdno, android.util.Base64.NO_WRAP);

                }
                catch(Exception e)
                {


                    e.printStackTrace();
                }



                layoutManager = new LinearLayoutManager(this);
                recyclerView = (RecyclerView) findViewById(R.id.view_his_list_recy);
                recyclerView = (RecyclerView) findViewById(R.id.view_appl_list_recy);


                layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // setHasFixedSize tells RecyclerView that changes to the items don't change its
                // own size.
                recyclerView.setHasFixedSize(true);
                records = new ArrayList<>();

                // Must exist before loadApplications, which calls show on it.
                progressDialog = new ProgressDialog(this);

                /******loading new Activity List from Server**********/
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Connectivity is checked again right before the request; both offline branches
                // show the same reload dialog.
                if (isNetworkAvailable()) {
                    loadApplications();

                } else {
                    /******Pop up For No internet connection***********/
                    new ReloadDialog().showReloadDialog(Applictions_viewActivity.this,
                            "Make Sure Internet is Connected", R.drawable.no_internet);


                }
            } else {

                /******Pop up For No internet connection***********/

                new ReloadDialog().showReloadDialog(this,
                        "Make Sure Internet is Connected", R.drawable.no_internet);
            }
        }

    }
    /**
     * Stopping the queue halts its dispatcher threads when the screen goes away; no queue exists
     * if the activity never got past the checks.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Routes the action-bar up arrow through onBackPressed so it follows the same online/offline
     * rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable dialog whose Logout button, only when online, wipes the default
     * SharedPreferences except for first_time=true, opens Splash and finishes this activity;
     * offline presses leave it open.
     */
    public class LogoutDialog
    {
        public void showLogoutDialog(final Activity activity, String msg, Integer drawableImage){
            final Dialog dialog  = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);
            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            img.setImageResource(drawableImage);
            Button DialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            DialogButton.setText("Logout");
            DialogButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (isNetworkAvailable()) {

                        dialog.dismiss();
                        Intent intent = new Intent(Applictions_viewActivity.this, Splash.class);
                        startActivity(intent);
                        SharedPreferences sharedPreferencesloginstatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferencesloginstatus.edit();
                        editor.putBoolean("first_time", true);
                        sharedPreferencesloginstatus.edit().remove("rc_no").commit();
                        sharedPreferencesloginstatus.edit().remove("otp").commit();
                        sharedPreferencesloginstatus.edit().remove("lang_code").commit();
                        sharedPreferencesloginstatus.edit().clear().commit();
                        editor.apply();
                        finish();
                    }
                }
            });

            dialog.show();
        }
    }



}
