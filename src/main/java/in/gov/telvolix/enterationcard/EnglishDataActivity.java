/*
 * Shows and edits the English house name, address location and member names for one card, then
 * saves them and submits them for approval. onCreate reads the key values from default preferences
 * and the card number and function code from the launching intent, then calls loadEnglishData.
 * loadEnglishData, saveEnglishData and approveData each POST to the same ApiUrls.englishDataUrl
 * and differ only in the encrypted "activity" value and the extra fields sent. Each successful
 * response carries a new "initKey" that replaces member_keys in preferences, so save and approve
 * re-read that key before encrypting. Member edits arrive through the local "Englishdata"
 * broadcast, which is only received while the activity is resumed.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import in.gov.telvolix.enterationcard.adapter.EnglishNameAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishDataActivity extends AppCompatActivity {
    /**
     * funCode picks the navigation target: "1" and "21" lead to EserviceNewRation, any other value
     * to MainActivity or eServicesActivity.
     */
    String cardNo, funCode,savedHouseName,savedAddrLocation;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * memberKeys is the current encryption key; each successful response replaces it, so a stale
     * copy would encrypt with an outdated key.
     */
    String memberKeys, servcIv, servcInitHash, encryptedActivity;
    SharedPreferences prefs;
    String getEnglishDataAction = "getEnglishData";
    String saveEnglishDataAction = "saveEnglishData";
    String approveEnglishDataAction = "ApproveEnglishData";
    /**
     * Comma-joined forms of the two broadcast lists, e.g. ["1","3"] becomes "1,3"; an empty string
     * means no broadcast has arrived, and then blank values are posted.
     */
    String engDataJoined = "";
    String memberJoined = "";
    /**
     * Number of loaded members whose nameEng was empty; validateInput requires both broadcast
     * lists to hold at least this many entries. Each new instance starts at zero.
     */
    int missingNameCount = 0;
    ArrayList<String> engDataAll = new ArrayList<>();
    ArrayList<String> memberAll = new ArrayList<>();
    Button saveButton;
    EditText addrLocationEditText, houseNameEditText;
    TextView addrLocationMalText, houseNameMalText, savedAddrLocationText, savedHouseNameText, submitButton;
    String houseNameEng, addrLocationEng, houseNameMal, addrLocationMal;
    String houseNameInput, addrLocationInput;
    RecyclerView memberRecyclerView;
    RecyclerView.Adapter memberAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the load response's "approved" value; "0" switches the screen to the saved-data view.
     */
    String approved;
    private List<AadhaarMember> memberList;
    LinearLayout firstSectionLayout,engMemberLayout,updatedEngLayout;
    String encryptedNameEng,encryptedSerialNo,encryptedHouseName,encryptedAddrLocation,encryptedCardNo;

    /**
     * Replaces both member lists wholesale and rebuilds their joined strings, so only the latest
     * broadcast counts. Both extras are expected in every "Englishdata" intent.
     */
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            memberAll = intent.getStringArrayListExtra("memberAll");
            engDataAll = intent.getStringArrayListExtra("engDataAll");
            engDataJoined = TextUtils.join(",", engDataAll);
            memberJoined = TextUtils.join(",", memberAll);
        }
    };

    /**
     * Created on first use and shared by all three requests; onDestroy stops it.
     */
    private RequestQueue sharedRequestQueue;

    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Relaunches this screen with the same intent, so the cardno and funcode extras carry over and
     * the new instance reloads from the server with an empty member list and a zero missing-name
     * count. The dialog is dismissed first so it is not left attached to the finishing activity.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_english_data);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView activityNameText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityNameText.setText("English Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        houseNameMalText = (TextView) findViewById(R.id.houseNameMal);
        addrLocationMalText = (TextView) findViewById(R.id.addresslocationMal);
        houseNameEditText = (EditText) findViewById(R.id.houseNameEng);
        addrLocationEditText = (EditText) findViewById(R.id.addresslocationEng);
        saveButton = (Button) findViewById(R.id.btnEngDataSave);
        updatedEngLayout = (LinearLayout) findViewById(R.id.updatedEngLayout);
        submitButton = (TextView) findViewById(R.id.submitEngData);
        savedAddrLocationText = (TextView) findViewById(R.id.savedAdrsLoc);
        savedHouseNameText = (TextView) findViewById(R.id.savedHouseName);
        firstSectionLayout = (LinearLayout) findViewById(R.id.firstSectionEntry);
        engMemberLayout =(LinearLayout) findViewById(R.id.engMemberLayout);
        // A missing preference falls back to the literal "Error", and that text is then used as
        // the key or IV.
        memberKeys = prefs.getString("member_keys", "Error");
        servcIv = prefs.getString("servc_iv", "Error");
        servcInitHash = prefs.getString("servc_init_hash", "Error");
        // The launching intent must carry extras with "cardno" and "funcode"; getExtras() is used
        // without a null check.
        cardNo = getIntent().getExtras().getString("cardno");
        funCode = getIntent().getExtras().getString("funcode");
        memberRecyclerView = (RecyclerView) findViewById(R.id.memberEnglishData);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setHasFixedSize(true);

        memberList = new ArrayList<>();
        // Called only after the views and keys are set and memberList exists, because the response
        // handler writes into those views and appends to memberList.
        loadEnglishData();
        // Stays hidden until a load response reports approved as "0".
        updatedEngLayout.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own error dialog, so a failed check just skips the save.
                if (validateInput()) {
                    saveEnglishData();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveData();
            }
        });
    }

    /**
     * Sends the approve action for the card. The key is re-read because an earlier load or save
     * may have stored a newer initKey.
     */
    public void approveData() {
        memberKeys = prefs.getString("member_keys", "Error");
        // If encryption throws, the exception is only printed and the request is still sent with
        // whatever values the fields already hold.
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), approveEnglishDataAction.getBytes()), Base64.NO_WRAP);
            encryptedCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), cardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Non-cancelable so the user cannot dismiss the dialog while the request is running; each
        // response and error path dismisses it.
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        Request<String> strReq = new StringRequest(Request.Method.POST,
                ApiUrls.englishDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("ApproveResponse", "Response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCd = jsonObject.getString("status");
                    // Both "success" and "save" count as success; any status other than these or
                    // "error" shows nothing.
                    if (statusCd.equals("success") || statusCd.equals("save")) {
                        // Stores the rotated key so the next request encrypts with it.
                        memberKeys = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        // Runs when the success dialog is tapped. Unlike the back key, a funCode
                        // other than "1" or "21" leads to eServicesActivity.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent targetIntent;
                                if (funCode.equals("1") || funCode.equals("21")) {
                                    targetIntent = new Intent(getApplicationContext(), EserviceNewRation.class);
                                } else {
                                    targetIntent = new Intent(getApplicationContext(), eServicesActivity.class);
                                }
                                startActivity(targetIntent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(EnglishDataActivity.this,"English Entry Submitted Successfully",R.drawable.ic_success, listener);
                    } else if (statusCd.equals("error")) {
                        // An "error" response must carry data.errorMessage; if it is missing, the
                        // JSONException is caught and only printed.
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        new DialogHelper().showDialog(EnglishDataActivity.this,errorMessage,R.drawable.network_error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getEnglishErrorResponse", error.toString());
                // A NetworkError is only logged; the user sees no message.
                if (error instanceof NetworkError) {
                    // nothing is shown for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(EnglishDataActivity.this,"Error in  Loading English Details",R.drawable.network_error);
                }
            }


        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedCardNo);
                params.put("initHash", servcInitHash);
                return params;
            }
        };
        // A 5000 ms timeout with one retry and backoff multiplier 1: Volley adds timeout × 1
        // before the retry, so the retry waits 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        requestQueue.add(strReq);
    }

    /**
     * Checks in order: house name, address location, then the member counts. Only the first
     * failing check shows a dialog. It also stores the typed text in houseNameInput and
     * addrLocationInput, which saveEnglishData encrypts, so it must run before every save.
     */
    public boolean validateInput() {
        boolean valid = false;
        int memberListCount = memberAll.size();
        int engListCount = engDataAll.size();
        houseNameInput = houseNameEditText.getText().toString();
        addrLocationInput = addrLocationEditText.getText().toString();
        // Only an exactly empty field fails; text made only of spaces passes.
        if (houseNameInput.equals("")) {
            DialogHelper dialog = new DialogHelper();
            houseNameEditText.setError("Type House Name In English");
            dialog.showDialog(EnglishDataActivity.this, "Type House Name In English", R.drawable.network_error);
        } else if (addrLocationInput.equals("")) {
            DialogHelper dialog = new DialogHelper();
            addrLocationEditText.setError("Enter Address Location");
            dialog.showDialog(EnglishDataActivity.this, "Enter Address Location In English", R.drawable.network_error);
        } else{

            // Example: the load found 3 members with an empty nameEng, so missingNameCount is 3. A
            // broadcast with only 2 members fails here because 2 < 3. If no broadcast arrived,
            // both lists are empty and the check passes only when missingNameCount is 0.
            if(memberListCount<missingNameCount){
                DialogHelper dialog = new DialogHelper();
                dialog.showDialog(EnglishDataActivity.this, "Type English Name  For All Member", R.drawable.network_error);

            }else{
                if(engListCount<missingNameCount){

                   DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(EnglishDataActivity.this, "Type English Name  For All Member", R.drawable.network_error);

                }else{
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Fetches the card's stored English and Mal values and member list, fills the form, and picks
     * which section to show. It uses memberKeys as read in onCreate.
     */
    public void loadEnglishData() {
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), getEnglishDataAction.getBytes()), Base64.NO_WRAP);
            encryptedCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), cardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        Request<String> strReq = new StringRequest(Request.Method.POST,
                ApiUrls.englishDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("EnglishResponse", "Response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String statusCd = jsonObject.getString("status");
                    if (statusCd.equals("success") || statusCd.equals("save")) {

                        // The key is rotated before parsing the rest, so it is saved even if a
                        // later getString throws.
                        memberKeys = jsonObject.getString("initKey");

                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();

                        // rcData must contain all four keys; any missing one raises JSONException,
                        // and the rest of the form stays unfilled.
                        JSONObject rcDataJson = jsonObject.getJSONObject("rcData");
                        houseNameEng = rcDataJson.getString("HouseNameEng");
                        addrLocationEng = rcDataJson.getString("AddrLocationEng");
                        houseNameMal = rcDataJson.getString("HouseNameMal");
                        addrLocationMal = rcDataJson.getString("AddrLocationMal");

                        houseNameMalText.setText(houseNameMal);
                        addrLocationMalText.setText(addrLocationMal);
                        // org.json returns a JSON null as the text "null", and such a value shows
                        // as an empty field.
                        if (addrLocationEng.equals(null) || addrLocationEng.equals("null")) {
                            addrLocationEditText.setText("");
                        } else {
                            addrLocationEditText.setText(addrLocationEng);
                        }
                        if (houseNameEng.equals(null) || houseNameEng.equals("null")) {
                            houseNameEditText.setText("");
                        } else {
                            houseNameEditText.setText(houseNameEng);
                        }
                        JSONArray fmDataJson = jsonObject.getJSONArray("fmData");
                        for (int i = 0; i < fmDataJson.length(); i++) {
                            JSONObject memberObject = fmDataJson.getJSONObject(i);
                            AadhaarMember aadhaarMember = new AadhaarMember();
                            aadhaarMember.setSerialNo(memberObject.optString("serialNo"));
                            aadhaarMember.setNameEng(memberObject.optString("nameEng"));
                            // getString requires nameEng to be present, unlike optString above. A
                            // missing key throws, which stops this loop and skips the adapter and
                            // the approval check.
                            if(memberObject.getString("nameEng").equals("")){
                                missingNameCount++;
                                Log.e("count", String.valueOf(missingNameCount));

                            }
                            aadhaarMember.setNameMal(memberObject.optString("nameMal"));
                            memberList.add(aadhaarMember);
                        }

                        // The adapter is created only after every member is appended, so it
                        // receives the complete list.
                        memberAdapter = new EnglishNameAdapter(memberList, getApplicationContext());
                        memberRecyclerView.setAdapter(memberAdapter);



                        // approved and NewrcData are required even when approved is not "0"; a
                        // missing key is caught and only printed.
                        approved = jsonObject.getString("approved");
                        JSONObject tempObject  = jsonObject.getJSONObject("NewrcData");
                        // For "0", both entry sections are hidden and the saved NewrcData house
                        // name and address location are shown in the updated layout.
                        if (approved.equals("0")) {
                            firstSectionLayout.setVisibility(View.GONE);
                            engMemberLayout.setVisibility(View.GONE);
                            updatedEngLayout.setVisibility(View.VISIBLE);
                            savedHouseName =tempObject.getString("HouseNameEng");
                            savedAddrLocation = tempObject.getString("AddrLocationEng");
                            savedHouseNameText.setText(savedHouseName);
                            savedAddrLocationText.setText(savedAddrLocation);
                        }
                    } else if (statusCd.equals("error")) {
                        // The error message is read from data.errorMessage and shown in a dialog.
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        new DialogHelper().showDialog(EnglishDataActivity.this,errorMessage,R.drawable.network_error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getEnglishErrorResponse", error.toString());
                // As in the other requests, a NetworkError is only logged.
                if (error instanceof NetworkError) {
                    // nothing is shown for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(EnglishDataActivity.this,"Error in  Loading English Details",R.drawable.network_error);
                }
            }


        }
        ) {


            // The load request sends only the action, card number and initHash.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedCardNo);
                params.put("initHash", servcInitHash);
                return params;
            }
        };

        // Same timing as the other requests: 5000 ms, then one retry at 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        requestQueue.add(strReq);

    }

    /**
     * The back key does not pop the back stack. It opens EserviceNewRation or MainActivity
     * depending on funCode and finishes this screen. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if (funCode.equals("1") || funCode.equals("21")) {
                intent = new Intent(EnglishDataActivity.this, EserviceNewRation.class);
            } else {
                intent = new Intent(EnglishDataActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the toolbar's up arrow, leads to the same place as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        if (funCode.equals("1") || funCode.equals("21")) {
            intent = new Intent(EnglishDataActivity.this, EserviceNewRation.class);
        } else {
            intent = new Intent(EnglishDataActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts Volley's dispatchers, so queued requests are not sent after the
        // activity is gone.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Broadcasts sent while the activity is paused are not received, so the member lists keep
        // their last values.
        super.onPause();
        // Unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onResume() {
        // Registration is tied to the resumed state and matched by the unregister in onPause.
        super.onResume();
        // Register the receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, new IntentFilter("Englishdata"));
    }

    /**
     * Posts the typed house name and address location, plus the broadcast member serial numbers
     * and English names as encrypted comma-joined strings. It relies on validateInput having just
     * filled houseNameInput and addrLocationInput.
     */
    public void saveEnglishData() {
        memberKeys = prefs.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), saveEnglishDataAction.getBytes()), Base64.NO_WRAP);
            encryptedCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), cardNo.getBytes()), Base64.NO_WRAP);
            encryptedHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), houseNameInput.getBytes()), Base64.NO_WRAP);
            encryptedAddrLocation = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), addrLocationInput.getBytes()), Base64.NO_WRAP);
            // The member strings are encrypted only when a broadcast has filled them; otherwise
            // getParams sends blanks for these two fields.
            if(!memberJoined.equals("") && !memberJoined.equals(null)) {
                encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), memberJoined.getBytes()), Base64.NO_WRAP);
            }
            if(!engDataJoined.equals("") && !engDataJoined.equals(null)){
                encryptedNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), engDataJoined.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        Request<String> strReq = new StringRequest(Request.Method.POST,
                ApiUrls.englishDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("EnglishResponse", "Response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCd = jsonObject.getString("status");
                    if (statusCd.equals("success") || statusCd.equals("save")) {

                        memberKeys = jsonObject.getString("initKey");

                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();

                        // Two dialogs are shown; only the second has a listener, and tapping it
                        // restarts the activity so the form reloads with the server's saved state.
                        new DialogHelper().showDialog(EnglishDataActivity.this,"Data Saved Successfully",R.drawable.ic_check);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };
                        new DialogHelper().showDialogWithListener(EnglishDataActivity.this,"English Data Saved Successfully.",R.drawable.ic_success, listener);



                    } else if (statusCd.equals("error")) {
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        // An error response uses the check drawable here, unlike the load and
                        // approve paths.
                        new DialogHelper().showDialog(EnglishDataActivity.this,errorMessage,R.drawable.check);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getEnglishErrorResponse", error.toString());
                // A NetworkError is only logged; timeouts get a toast and other errors a dialog.
                if (error instanceof NetworkError) {
                    // nothing is shown for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {

                    new DialogHelper().showDialog(EnglishDataActivity.this,"Error in  Loading English Details",R.drawable.network_error);
                }
            }


        }
        ) {


            // The member conditions are checked again here, so an empty joined string always sends
            // "" even if an earlier call left encrypted values in the fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedCardNo);
                params.put("initHash", servcInitHash);
                params.put("HouseNameEng", encryptedHouseName);
                params.put("AddrLocationEng", encryptedAddrLocation);

                // Example: memberJoined "1,3" sends the encrypted "1,3" as serialNo; an empty
                // memberJoined sends "".
                if(!memberJoined.equals("") && !memberJoined.equals(null)){
                    params.put("serialNo",encryptedSerialNo);
                }else{
                    params.put("serialNo","");
                }
                if(!engDataJoined.equals("") && !engDataJoined.equals(null)) {
                    params.put("nameEng", encryptedNameEng);
                }else{

                    params.put("nameEng", "");
                }
                return params;
            }
        };
        // Same retry policy: a 5000 ms first attempt and a single 10000 ms retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        requestQueue.add(strReq);

    }
}
