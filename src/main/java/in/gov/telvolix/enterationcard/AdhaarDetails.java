/*
 * Shows the family members linked to a stored ration card number by running two encrypted POST
 * requests in order. onCreate decodes a key and IV from the native methods, AES-encrypts the
 * device's ANDROID_ID and calls fetchInitKeys. On success, that request saves a key, IV and hash
 * to the default shared preferences and calls loadAadhaarDetails. loadAadhaarDetails reads them
 * back, encrypts the request name and card number, and fills the RecyclerView from the returned
 * member array. Both requests share one lazily built Volley queue and one progress dialog.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import in.gov.telvolix.enterationcard.adapter.AdhaarListAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;

public class AdhaarDetails extends android.support.v7.app.AppCompatActivity
{
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Created once in onCreate; each successful member response appends to it before a fresh
     * adapter is set.
     */
    private List<AadhaarMember> memberList;
    Toolbar toolbar;
    TextView rationCardText;

    /**
     * Shared by both requests; every response and error handler dismisses it before showing its
     * own result.
     */
    ProgressDialog progressDialog;
    /**
     * rcNo is the plain card number from the rc_no preference. initHash comes from the init
     * response and is sent unencrypted with the member request.
     */
    String rcNo,initHash;
    String androidId;
    /**
     * Plain text that loadAadhaarDetails encrypts into the activity parameter.
     */
    String adhaarRequestName = "getAdhaar";
    /**
     * ivKey and secretKey hold the decoded native values and are used only to encrypt the device
     * ID.
     */
    String ivKey;
    String secretKey;
    String encryptedDeviceId;
    /**
     * aesKey and aesIv hold the init response's key and IV; loadAadhaarDetails reloads both from
     * preferences before encrypting.
     */
    String aesKey;
    String aesIv;
    /**
     * Key returned by a successful member response. It overwrites adhar_key, so the next member
     * request encrypts with it while the IV stays the same.
     */
    String serverKey;
    /**
     * Both are set before the request is queued and read later by getParams.
     */
    String encryptedActivity,encryptedRcNo;
    /**
     * This field is assigned only in the two success handlers, because onCreate declares a local
     * of the same name. loadAadhaarDetails therefore depends on fetchInitKeys having set it first.
     */
    SharedPreferences preferences;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use with the application context, so the queue does not hold the
     * activity; both request methods share it.
     */
    private RequestQueue getServiceQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() halts the queue's dispatcher threads. The null check covers the case where
        // onCreate returned early, so no request was made and no queue was created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Both return Base64 text that onCreate decodes into the key and IV used for the device ID.
     */
    public native String getNativeKey();
    public native String getNativeiv();


    /**
     * Must run after fetchInitKeys has stored adhar_key, adhar_iv and adhar_init_hash; for any of
     * them that is missing, the literal Error is used in its place.
     */
    public void loadAadhaarDetails()
    {
        aesKey =preferences.getString("adhar_key", "Error");
        aesIv = preferences.getString("adhar_iv","Error");
        initHash = preferences.getString("adhar_init_hash","Error");

        try {
            // CryptoUtils.aesEncrypt takes the IV, key and plaintext as bytes, in that order. The
            // cipher output is Base64-encoded with NO_WRAP, so no line breaks end up inside the
            // form field.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), adhaarRequestName.getBytes()),Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);

        } catch (Exception r) {
            // An encryption failure shows a dialog and returns before the progress dialog appears
            // or a request is queued.
            r.printStackTrace();
            new DialogHelper().showDialog(AdhaarDetails.this,"Error in  Loading Aadhaar Details",R.drawable.network_error);
            return;
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so it stays on screen until one of the handlers below dismisses it.
        progressDialog.setCancelable(false);

        // Calling the Volley Post Request Method
        RequestQueue serviceQueue = getServiceQueue();
        final Request stringRequest =

                new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // Dismissed before parsing, so the dialog closes on every outcome,
                                // including a JSONException.
                                progressDialog.dismiss();

                                try {
                                    JSONObject adhaarResponseObject = new JSONObject(response);

                                    String status = adhaarResponseObject.getString("status");


                                    // Only success and error are handled; any other status value
                                    // leaves the list empty and shows no message.
                                    if (status.equals("success"))
                                    {


                                        // Reading the new key for the application
                                        serverKey = adhaarResponseObject.getString("initKey");


                                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // Only the key is replaced; adhar_iv and adhar_init_hash
                                        // keep the values saved from the init response.
                                        editor.putString("adhar_key",serverKey);
                                        editor.apply();


                                        JSONArray adhaarArary = adhaarResponseObject.getJSONArray("data");
                                        for(int i = 0; i<adhaarArary.length(); i++)
                                        {
                                            JSONObject adhaarObj = adhaarArary.getJSONObject(i);

                                            AadhaarMember aadhaarMember = new AadhaarMember();
                                            // optString returns an empty string for an absent
                                            // field, so a member missing any of these keys still
                                            // gets added instead of throwing.
                                            aadhaarMember.setMemberId(adhaarObj.optString("member_id"));
                                            aadhaarMember.setNameEng(adhaarObj.optString("name_eng"));
                                            aadhaarMember.setNameMal(adhaarObj.optString("name_mal"));
                                            aadhaarMember.setUidAuth(adhaarObj.optString("uid_auth"));
                                            aadhaarMember.setUidNo(adhaarObj.optString("uid_no"));
                                            aadhaarMember.setUidNoEntry(adhaarObj.optString("uid_no_entry"));
                                            aadhaarMember.setUserSubmit(adhaarObj.optString("usersubmit"));

                                            // Appended to the list built in onCreate; a data array
                                            // of 3 objects adds 3 rows.
                                            memberList.add(aadhaarMember);


                                        }
                                        // A new adapter is built over the whole list after the
                                        // loop, instead of the old adapter being notified.
                                        adapter = new AdhaarListAdapter(memberList, getApplicationContext());
                                        recyclerView.setAdapter(adapter);
                                    }

                                    else if (status.equals("error"))
                                    {
                                        // Here data is read as an object holding errorMessage,
                                        // unlike the array in the success case. If errorMessage is
                                        // missing, the code throws and ends in the JSONException
                                        // dialog.
                                        JSONObject jsonobject = new JSONObject(response );
                                        JSONObject errorObj = jsonobject.getJSONObject("data");
                                        String error_msg = errorObj.getString("errorMessage");
                                        // The server message Invalid Activity is shown as Network
                                        // Slow; any other message is shown as received.
                                        if (error_msg.equals("Invalid Activity")) {
                                            DialogHelper dialogHelper = new DialogHelper();
                                            dialogHelper.showDialog(AdhaarDetails.this,"Network Slow",R.drawable.network_error);
                                        } else {
                                            DialogHelper dialogHelper = new DialogHelper();
                                            dialogHelper.showDialog(AdhaarDetails.this,error_msg,R.drawable.network_error);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new DialogHelper().showDialog(AdhaarDetails.this,"Error in  Loading Aadhaar Details",R.drawable.network_error);
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Log.e("getAdhaarErrorResponse", error.toString());

                                // Errors of type NetworkError get the network dialog. Only TimeoutError gets
                                // the timeout toast, and every other error gets the dialog.
                                if (!(error instanceof NetworkError)) {
                                    if (error instanceof TimeoutError)
                                    {

                                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                                    } else {

                                        DialogHelper networkErrorDialog = new DialogHelper();
                                        networkErrorDialog.showDialog(AdhaarDetails.this,"Error in  Loading Aadhaar Details",R.drawable.network_error);
                                    }
                                } else {
                                    new DialogHelper().showDialog(AdhaarDetails.this,"Network Error",R.drawable.network_error);
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        // These fields are read when getParams() is called, not when the request object is
                        // created.
                        params.put("activity", encryptedActivity);
                        params.put("rcNo", encryptedRcNo);
                        params.put("initHash", initHash);
                        return params;
                    }

                };
        // 5000 ms first timeout, one retry, backoff multiplier 1. Volley adds timeout × multiplier
        // before retrying, so the retry waits 10000 ms and the error listener fires after about 15
        // s at worst.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        serviceQueue.add(stringRequest);
    }
    /**
     * Fetches the key, IV and hash that loadAadhaarDetails needs, sending the device ID that
     * onCreate encrypted. The Retry button below also calls it again.
     */
    public void fetchInitKeys()
    {

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue serviceQueue = getServiceQueue();
        final Request stringRequest =

                new StringRequest(Request.Method.POST, ApiUrls.initAltUrl,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply with no status field falls through silently once the
                                    // progress dialog has closed.
                                    if(jsonObject.has("status"))
                                    {
                                        String status = jsonObject.getString("status");
                                        // trim() lets a status padded with spaces still count as
                                        // success; the member request's check has no trim.
                                        if(status.trim().equals("success"))
                                        {
                                            JSONObject  jsonRespObj =jsonObject.getJSONObject("data");
                                            aesKey = jsonRespObj.getString("initKey");
                                            aesIv = jsonRespObj.getString("initIv");
                                            initHash= jsonRespObj.getString("initHash");
                                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("adhar_key",aesKey);
                                            editor.putString("adhar_iv",aesIv);
                                            editor.putString("adhar_init_hash",initHash);
                                            // Saved before loadAadhaarDetails runs, because that
                                            // method reads these three values back from
                                            // preferences rather than from the fields.
                                            editor.apply();

                                            // Called from inside this handler, so the member
                                            // request starts only after the keys are stored.
                                            loadAadhaarDetails();
                                        }


                                        else
                                        {

                                            // Any status other than success gets a two-button
                                            // dialog that cannot be cancelled, so the user must
                                            // pick Exit or Retry.
                                            final Dialog dialog = new Dialog(AdhaarDetails.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setCancelable(false);
                                            dialog.setContentView(R.layout.custom_two_btn);
                                            TextView cstm_text = (TextView) dialog.findViewById(R.id.text_dialog);
                                            cstm_text.setText("Network Error");
                                            ImageView cstm_img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                                            cstm_img.setImageResource(R.drawable.network_error);

                                            Button dialogBtnExit = (Button) dialog.findViewById(R.id.btn_dialog1);
                                            dialogBtnExit.setText("Exit");
                                            dialogBtnExit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    dialog.dismiss();
                                                    // System.exit(0) ends the whole process, not just
                                                    // this activity.
                                                    System.exit(0);
                                                }
                                            });
                                            Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
                                            dialogButton.setText("Retry");
                                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Retry closes the dialog and repeats the init request
                                                    // once some network is connected.
                                                    if (isNetworkConnected()) {
                                                        dialog.dismiss();
                                                        fetchInitKeys();
                                                    }

                                                }
                                            });
                                            dialog.show();

                                        }





                                    }





                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed JSON ends here, and so does a success reply that
                                    // lacks data, initKey, initIv or initHash.
                                    new DialogHelper().showDialog(AdhaarDetails.this,"Network Error",R.drawable.network_error);
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();

                                Log.e("getAdhaarErrorResponse", error.toString());

                                // Same split as in loadAadhaarDetails: NetworkError errors get the network dialog,
                                // TimeoutError gets the toast, everything else gets the dialog.
                                if (!(error instanceof NetworkError))
                                {
                                    if (error instanceof TimeoutError) {
                                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                                    } else {

                                        DialogHelper networkErrorDialog = new DialogHelper();
                                        networkErrorDialog.showDialog(AdhaarDetails.this,"Network Error",R.drawable.network_error);
                                    }
                                } else {
                                    new DialogHelper().showDialog(AdhaarDetails.this,"Network Error",R.drawable.network_error);
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("deviceID", encryptedDeviceId);
                        params.put("deviceOs", "android");
                        // Sent as plain values; only the device ID is encrypted.
                        params.put("version", "1.0");
                        return params;
                    }

                };
        // 3000 ms, one retry, multiplier 1: the retry waits 6000 ms, so the error listener runs
        // after about 9 s at worst.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));

        serviceQueue.add(stringRequest);
    }
    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null array or no
     * connected network gives false.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null)
        {
            NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
            if (networkInfo != null)
            {

                for (int i = 0; i < networkInfo.length; i++)
                {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhaar_details);

        // Created before any request, so both request methods can show and dismiss it.
        progressDialog = new ProgressDialog(AdhaarDetails.this);
        rationCardText = (TextView)findViewById(R.id.rationCardNumberText);
        toolbar =  (Toolbar)findViewById(R.id.toolbarId);
        TextView textView =(TextView)toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textView.setText("Aadhaar Details");
        // set up the toolbar as the action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Local to onCreate and used only to read rc_no below.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        recyclerView =(RecyclerView)findViewById(R.id.adhaardetailsRecycler);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        memberList = new ArrayList<>();

        // The native strings are Base64 and are decoded to text; their getBytes() later supplies
        // the key and IV for the device ID.
        secretKey = new String(Base64.decode(getNativeKey(),Base64.DEFAULT));
        ivKey = new String(Base64.decode(getNativeiv(),Base64.DEFAULT));

        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // If no card number was stored, the literal Error is displayed and later encrypted as the
        // card number.
        rcNo = preferences.getString("rc_no", "Error");
        rationCardText.setText(rcNo);
        // Each storage permission is requested separately with request code 1. The request does
        // not block, so setup continues below whatever the user chooses.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        try {
            // Uses the native key and IV, since no server-issued key exists until fetchInitKeys
            // succeeds.
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(ivKey.getBytes(), secretKey.getBytes(), androidId.getBytes()), android.util.Base64.NO_WRAP);
        } catch (Exception f) {
            f.printStackTrace();
            new DialogHelper().showDialog(AdhaarDetails.this,"Network Error",R.drawable.network_error);
            // Returning here skips fetchInitKeys, so no request is made and the list stays empty.
            return;
        }
        // Starts the chain: the init keys first, then the member list from inside the init success
        // handler.
        fetchInitKeys();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens eServicesActivity and finishes this one. Returning true consumes the key, so
        // the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            startActivity(new Intent(this, eServicesActivity.class));
            finish();
            return true;
        } else

            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every menu item takes this path, including the toolbar's up arrow enabled in onCreate,
        // and the selection is consumed.
        startActivity(new Intent(this, eServicesActivity.class));
        finish();

        return true;
    }
}
