/*
 * Runs a screen where a ration-card holder picks a member and a reason, files a change of
 * residential status, and can then preview, upload documents for or edit the saved application.
 * Every server call follows one pattern: read the rotating key stored under member_keys, encrypt
 * each field with CryptoUtils.aesEncrypt and Base64, POST through one shared Volley queue, and
 * store the initKey from a successful reply as the next key. Calls therefore run one after
 * another, each after the previous reply saved its key. Start-up chains fetchAadhaarAndMembers
 * into loadMemberList, which routes by application status and fills the spinners that feed
 * saveApplication.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.widget.NestedScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.adapter.ResidentialMemberAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick serves the save, clear, add-new, preview and
 * proceed views. Most fields are state shared between a method that builds a request and the
 * response callback that reads the reply, so a value set in one callback is often only read by a
 * later request.
 */
public class ChangeResidentialStatus extends AppCompatActivity implements View.OnClickListener {

    Spinner memberSpinner, reasonSpinner;
    EditText oldNrkText, newNrkText;
    Button saveButton, clearButton;
    LinearLayout memberGridLayout, proceedLayout, previewLayout, applicationNoLayout, changeAddNewLayout;
    NestedScrollView scrollView;
    StateProgressBar stateProgressBar, finishProgressBar;
    Toolbar toolbar;
    TextView applicationNumberText, rationCardText;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * applicationNumber and applicationDate come from the member-list reply. memberName, nriStatus
     * and reason come from the edit broadcast. selectedSerialNumber is set either by the member
     * spinner or by that broadcast, and loadNrkStatus and saveApplication both read it.
     */
    String rationCardNo, applicationNumber, applicationDate, newMemberKey, applicationStatus,
            initHash, memberName, nriStatus, reason, selectedSerialNumber, memberKey;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so every request made by
     * one activity instance goes through the same queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Four labels handed to stateProgressBar in onCreate, one for each step the bar shows.
     */
    String[] stateDescriptions = {"Edit", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    /**
     * The encoded fields hold Base64 ciphertext made just before each request. Each request's
     * getParams reads them when Volley builds the body, so they pass values from a method to its
     * own request. A later call that overwrites them first changes what an earlier queued request
     * sends.
     */
    String serviceIv, encodedActivityToken, encodedRationCard;
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    ArrayList<ReasonItem> reasonItems;
    ArrayList<String> reasonNames;
    /**
     * Plain action names. Each is encrypted with the current key and sent as the activity
     * parameter. An error reply whose message is Invalid Activity is shown to the user as Network
     * Slow by every handler that checks it.
     */
    String reasonCode, reasonAction = "getReason", getMemberAction = "GetMember", loadNrkAction = "load_newNrk", oldNrkStatus;
    /**
     * Sent encrypted as funCode in every request and passed as the functionCode extra to
     * UploadCertificate. The proceed tap in onClick writes the same value as a literal, so the two
     * must be changed together.
     */
    String functionCode = "18", editMemberKey;
    String encodedRcNo, encodedFunCode;
    String encodedMemberActivity, encodedApplNo, encodedPrintOption, encodedSerialNo, encodedReasonCode, encodedObjections;
    String saveAction = "save_data";
    /**
     * editMode stays "0" until statusReceiver replaces it with the setEditString extra. A value of
     * "1" makes loadReasons preselect the reason the broadcast carried. editIncomplete and
     * remarkIncomplete are filled only when the member-list reply has an edit_incomplete key.
     */
    String editMode = "0", editIncomplete, remarkIncomplete;
    /**
     * previewAction and printOption go out only with downloadPreview's request, which uses the
     * common function URL rather than the residence-status URL.
     */
    String encodedPreviewActivity, encodedPreviewFunCode, previewAction = "previewData", printOption = "1";
    /**
     * Set from a successful save reply and also stored under residence_ApplicationNo in the
     * default preferences.
     */
    String residenceApplicationNo;
    /**
     * downloadPreview writes the bytes to pdfFile. openPdf builds previewFile again from the same
     * directory choice and file name, so both always point at one file.
     */
    File pdfFile, previewFile;

    RecyclerView correctedResRecyclerView;
    /**
     * Rows for correctedResRecyclerView, built from appData in loadMemberList. They are handed to
     * ResidentialMemberAdapter together with the application number.
     */
    private List<in.gov.telvolix.enterationcard.h.MemberEntry> residentRecords;
    RecyclerView.Adapter residentAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Backs the pending-applications dialog that saveApplication opens. The list is cleared before
     * each fill, so the dialog never shows entries from an earlier reply.
     */
    private List<PendingApplication> pendingItems;
    RecyclerView.Adapter pendingAdapter;
    RecyclerView.LayoutManager pendingLayoutManager;
    /**
     * objections starts as "0". loadMemberList replaces it with the stored getChngeResObjStatus
     * value and then with each reply's value, and it is forwarded to UploadCertificate as the
     * objections extra.
     */
    String objections = "0", getAadhaarAction = "getAdhaar", editIncompleteAction = "edit_incomplete";
    LinearLayout residentsLayout;

    /**
     * Compares the clicked view by reference with each view registered in onCreate. Each check is
     * a separate if rather than an else chain.
     */
    @Override
    public void onClick(View view) {

        // Saving needs both spinners moved off their placeholders. validateSelection shows its own
        // toasts, so a failed check does nothing else here.
        if (view == saveButton) {
            if (validateSelection()) {
                saveApplication();
            }
        }

        if (view == clearButton) {
            // Position 0 is the Select placeholder in both spinners when their lists came from the
            // server, and validateSelection treats that label as no choice. The NRK fields are
            // cleared by hand because they are display-only.
            memberSpinner.setSelection(0);
            reasonSpinner.setSelection(0);
            oldNrkText.setText("");
            newNrkText.setText("");
        }

        // Hides the grid of saved entries and shows the entry form again, so another member can be
        // added to the same draft.
        if (view == changeAddNewLayout) {
            memberGridLayout.setVisibility(View.GONE);
            residentsLayout.setVisibility(View.VISIBLE);
        }

        if (view == previewLayout) {

            // When the permission is not granted, this tap
            // only asks for it. The preview is fetched on a later tap once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                downloadPreview();
            }
        }

        // Opens document upload for the current application. applicationNumber is whatever the
        // last member-list reply set, and the URL extra lets the next screen query the same
        // residence-status endpoint.
        if (view == proceedLayout) {
            Intent profileIntent = new Intent(getApplicationContext(), UploadCertificate.class);
            profileIntent.putExtra("functionCode", "18");
            profileIntent.putExtra("ApplicationNumber", applicationNumber);
            profileIntent.putExtra("getMemberURL", ApiUrls.residenceStatusUrl);
            profileIntent.putExtra("activityName", "Change Residential Status");
            profileIntent.putExtra("objections", objections);
            startActivity(profileIntent);

        }


    }

    /**
     * Binds the views, hides every section that depends on server data, and reads the session
     * values. It then starts the load chain with fetchAadhaarAndMembers, and all further loading
     * begins from that reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_residential_status);

        toolbar = findViewById(R.id.toolbarId);
        TextView titleText = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        titleText.setText("Change Residential Status");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(ChangeResidentialStatus.this);
        memberSpinner = findViewById(R.id.memberSpinner);
        reasonSpinner = findViewById(R.id.reasonSpinner);
        oldNrkText = findViewById(R.id.getNRK);
        newNrkText = findViewById(R.id.newNrk);
        saveButton = findViewById(R.id.saveResidential);
        clearButton = findViewById(R.id.clearResidential);
        memberGridLayout = findViewById(R.id.layoutMemberGrid);
        proceedLayout = findViewById(R.id.proceedNexts);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applicationNumberText = findViewById(R.id.applNumberText);
        previewLayout = findViewById(R.id.previewChangeRes);
        scrollView = findViewById(R.id.scrollViewId);
        stateProgressBar = findViewById(R.id.progress_id);
        finishProgressBar = findViewById(R.id.progessbar_changeres_finish);
        residentsLayout = findViewById(R.id.residentsLayout);
        rationCardText = findViewById(R.id.rationCardNumberText);
        changeAddNewLayout = findViewById(R.id.changeAddNew);
        // The grid, proceed, preview and application-number sections stay hidden until
        // loadMemberList finds appData or a non-empty application number.
        memberGridLayout.setVisibility(View.GONE);
        proceedLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        // Both NRK fields are for display only. Code fills them from the loadNrkStatus reply or
        // from the edit broadcast.
        oldNrkText.setEnabled(false);
        newNrkText.setEnabled(false);
        stateProgressBar.setStateDescriptionData(stateDescriptions);

        // saved session values
        memberKey = defaultPrefs.getString("member_keys", "Error");
        // Each value falls back to the text Error when absent. No check follows, and these values
        // are used as they are to encrypt and sign the requests below.
        serviceIv = defaultPrefs.getString("servc_iv", "Error");
        initHash = defaultPrefs.getString("servc_init_hash", "Error");
        rationCardNo = defaultPrefs.getString("rc_no", "Error");
        rationCardText.setText(rationCardNo);
        memberItems = new ArrayList<>();
        memberNames = new ArrayList<String>();
        reasonItems = new ArrayList<ReasonItem>();
        reasonNames = new ArrayList<String>();

        correctedResRecyclerView = findViewById(R.id.correctedResRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        correctedResRecyclerView.setLayoutManager(layoutManager);
        correctedResRecyclerView.setHasFixedSize(true);
        residentRecords = new ArrayList<>();
        pendingItems = new ArrayList<>();

        saveButton.setOnClickListener(this);
        proceedLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        changeAddNewLayout.setOnClickListener(this);
        // Must come last, because its reply handler writes to the views and lists set up above.
        fetchAadhaarAndMembers();
    }

    /**
     * Back starts eServicesActivity as a new activity and finishes this one instead of popping the
     * back stack. Returning true consumes the key so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(ChangeResidentialStatus.this, eServicesActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item does the same as Back, including the home-as-up arrow enabled in onCreate,
     * and the item is not inspected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(ChangeResidentialStatus.this, eServicesActivity.class));
        finish();
        return true;
    }

    /**
     * Handles ChangeResidential local broadcasts while the activity is resumed and switches the
     * form to edit one member. The member spinner is narrowed to that single name, the grid and
     * its actions are hidden, the form is shown, and the reasons are reloaded so the stored one
     * can be preselected.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            // The serial number comes from the broadcast rather than from a spinner choice, and it
            // is the value saveApplication later encrypts and sends.
            selectedSerialNumber = intent.getStringExtra("serialNumberText");
            residentsLayout.setVisibility(View.VISIBLE);
            proceedLayout.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            memberGridLayout.setVisibility(View.GONE);
            memberName = intent.getStringExtra("getName");
            nriStatus = intent.getStringExtra("getNriStatus");
            reason = intent.getStringExtra("getReason");
            editMode = intent.getStringExtra("setEditString");
            // A one-item list has no Select placeholder, so validateSelection accepts this member
            // without a further choice. The new listener does not change selectedSerialNumber.
            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, Collections.singletonList(memberName)));
            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedSerialNumber = selectedSerialNumber;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Example: getNriStatus Y shows old No and new Yes, and any other value shows old Yes
            // and new No. equals is called on the extra itself, so the broadcast must include
            // getNriStatus.
            if (nriStatus.equals("Y")) {
                oldNrkText.setText(R.string.no);
                newNrkText.setText(R.string.yes);
            } else {
                oldNrkText.setText(R.string.yes);
                newNrkText.setText(R.string.no);
            }
            // loadReasons reads editMode, which was just set above, to decide whether to select
            // the broadcast's reason once the list arrives.
            loadReasons();
        }
    };





    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are handled only while the
        // screen is in the foreground. A broadcast sent while it is paused is not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }


    /**
     * Whenever the activity comes back from being stopped, this starts a fresh instance and
     * finishes the current one, so every return reloads through onCreate instead of keeping the
     * old state. The save dialog calls this method directly to get the same reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(getApplicationContext(), ChangeResidentialStatus.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the one the sender uses, or statusReceiver never fires.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("ChangeResidential"));
    }


    /**
     * First request of the screen. It posts the encrypted getAdhaar action and card number, saves
     * the returned key, starts loadMemberList and warns when the data array has one entry. It
     * encrypts with memberKey as read in onCreate. The prefs field is assigned only inside reply
     * handlers, and the assignment in this reply is what the later methods read from.
     */
    public void fetchAadhaarAndMembers() {
        try {
            // If encryption throws, only the stack trace is printed. The request still goes out
            // with whatever the encoded fields held before, which is null before their first
            // successful use.
            encodedActivityToken = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), getAadhaarAction.getBytes()), Base64.NO_WRAP);

            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable, so only the response or error callback closes it.
        // Every callback path calls dismiss first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            // A status other than success is ignored without a message: no key is
                            // saved and loadMemberList is never started, so the screen stays on
                            // its empty start state.
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                // The reply's initKey replaces the stored key, and the next
                                // request has to be encrypted with it.
                                memberKey = obj.getString("initKey");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                // Runs before the length check below, so the member list loads
                                // even when the not-possible dialog is shown.
                                loadMemberList();

                                // Example: a data array with exactly one element shows the
                                // not-possible dialog. Zero, two or more elements show nothing.
                                if (obj.getJSONArray("data").length() == 1) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                                            , "Sorry Change of residential status is not possible"
                                            , R.drawable.network_error);

                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());

                // A NetworkError gets no message at all, a timeout gets a toast, and any other
                // error gets a dialog. The same split is repeated in every error handler of this
                // screen.
                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error in " + " Loading Adhaar Details"
                            , R.drawable.network_error);
                }
            }
        }) {

            // Volley calls this when it builds the request body, so it reads the encoded fields at
            // that moment. initHash is sent without encryption, as it was read from preferences.
            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivityToken);
                params.put("rcNo", encodedRationCard);
                params.put("initHash", initHash);

                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        // The retry policy set just above starts with a 5000 ms timeout. With Volley's default of
        // one retry and a backoff multiplier of 1, a timed-out POST is sent a second time with the
        // same body and waits 10000 ms.
        Queue.add(stringRequest);
    }

    /**
     * Repeats the Aadhaar request after loadNrkStatus finds a member whose old status is not N,
     * and checks each returned member for a missing Aadhaar number. It reads the key from the
     * prefs field, so an earlier successful reply must have assigned prefs.
     */
    public void loadAadhaarDetails() {

        // Must read the key saved by the previous reply. The loadNrkStatus reply that calls this
        // method stores its key before making the call.
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivityToken = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), getAadhaarAction.getBytes()), Base64.NO_WRAP);

            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                memberKey = obj.getString("initKey");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                // Each element is checked on its own. With several members lacking
                                // a number, several dialogs open one after another.
                                JSONArray dataObject = obj.getJSONArray("data");

                                for (int i = 0; i < dataObject.length(); i++) {
                                    JSONObject object = dataObject.getJSONObject(i);

                                    AadhaarMember aadhaarMember = new AadhaarMember();
                                    aadhaarMember.setMemId(object.optString("mem_id"));
                                    aadhaarMember.setUidNo(object.optString("uid_no"));
                                    aadhaarMember.setUidNoEntry(object.optString("uid_no_entry"));
                                    aadhaarMember.setNri(object.optString("nri"));

                                    // no Aadhaar number seeded for this member
                                    if (object.getString("uid_no").contains("null")
                                            && object.getString("uid_no_entry").contains("null")) {

                                        // Reached when both uid_no and uid_no_entry contain the
                                        // text null. getString returns a JSON null as that text,
                                        // so a null value counts as missing. Example: two null
                                        // fields open the prompt, but digits in either field skip
                                        // it. Confirming the prompt opens AdhaarDetails.
                                        View.OnClickListener clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent profileIntent = new Intent(getApplicationContext(),
                                                        AdhaarDetails.class);
                                                startActivity(profileIntent);
                                            }
                                        };
                                        new DialogHelper().showDialogWithListener(ChangeResidentialStatus.this
                                                , "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, clickListener);

                                    }
                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error in " + " Loading Adhaar Details"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivityToken);
                params.put("rcNo", encodedRationCard);
                params.put("initHash", initHash);

                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Main loader. It sends GetMember with the card number, function code and stored objection
     * flag. From the reply it saves the key, status and objections, shows the application number,
     * routes by status, fills the member spinner from rcData and fills the saved-entries list from
     * appData.
     */
    public void loadMemberList() {
        memberKey = prefs.getString("member_keys", "Error");
        objections = prefs.getString("getChngeResObjStatus", "Error");
        // When the flag was never stored, the default text Error turns into "0". Otherwise
        // objections keeps the stored value, which the else branch reads again unchanged.
        if (objections.equals("Error")) {
            objections = "0";
        } else {
            objections = prefs.getString("getChngeResObjStatus", "Error");
        }
        try {

            encodedMemberActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), getMemberAction.getBytes()), Base64.NO_WRAP);

            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

            encodedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), objections.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                // Only newMemberKey is stored. memberKey itself is refreshed from
                                // preferences at the start of the next request.
                                newMemberKey = obj.getString("initKey");
                                applicationStatus = obj.getString("appStatus");
                                applicationNumber = obj.getString("applNo");
                                applicationDate = obj.getString("applDate");
                                // Stored as getChngeResObjStatus, so the next load sends it back
                                // encrypted as objections_local_18.
                                objections = obj.getString("objections");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", newMemberKey);
                                editor.putString("application_status", applicationStatus);
                                editor.putString("getChngeResObjStatus", objections);
                                editor.apply();

                                // An empty application number, or the text null, means there is no
                                // draft yet, so the number row stays hidden.
                                if (applicationNumber.equals("") || applicationNumber.equals("null")
                                        || applicationNumber.equals(null)) {
                                    applicationNoLayout.setVisibility(View.GONE);
                                } else {
                                    applicationNoLayout.setVisibility(View.VISIBLE);
                                    applicationNumberText.setText(applicationNumber);
                                }
                                // When the key is absent, editIncomplete keeps its earlier value,
                                // which is null on a fresh instance.
                                if (obj.has("edit_incomplete")) {
                                    editIncomplete = obj.getString("edit_incomplete");
                                    remarkIncomplete = obj.getString("remark_incomplete");
                                }
                                // The incomplete-application prompt takes precedence over the
                                // status checks below. It needs the reply's objections to be "1"
                                // and editIncomplete to be "1", and confirming it runs
                                // editApplication with the application number just read.
                                if (objections.equals("1") && "1".equals(editIncomplete)) {

                                    // If showing the dialog throws BadTokenException because the
                                    // window is gone, the exception is dropped, so the member and
                                    // appData parsing below still runs.
                                    try {
                                        View.OnClickListener clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editApplication();
                                            }
                                        };
                                        new DialogHelper().showDialogWithListener(ChangeResidentialStatus.this
                                                , "Your Application is Incomplete! Reason is : " +
                                                        remarkIncomplete +
                                                        " \nYou may edit the application"
                                                , R.drawable.ic_pencil_edit
                                                , clickListener);
                                    } catch (WindowManager.BadTokenException e) {

                                    }

                                } else if (applicationStatus.equals("Submitted Application")) {
                                    // A submitted draft sends the user straight to document
                                    // upload. The rest of this reply is still parsed while that
                                    // screen opens.
                                    Intent profileIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                    profileIntent.putExtra("functionCode", functionCode);
                                    profileIntent.putExtra("ApplicationNumber", applicationNumber);
                                    profileIntent.putExtra("getMemberURL", ApiUrls.residenceStatusUrl);
                                    profileIntent.putExtra("activityName", "Change Residential Status");
                                    profileIntent.putExtra("objections", objections);
                                    startActivity(profileIntent);
                                } else if (applicationStatus.equals("Final Submitted Application")) {
                                    // After final submission the stored objection flag goes back
                                    // to "0" for the next application. The editor was already
                                    // applied once above and is reused for this second write.
                                    editor.putString("getChngeResObjStatus", "0");
                                    editor.apply();
                                    finishProgressBar.setVisibility(View.VISIBLE);
                                    stateProgressBar.setVisibility(View.GONE);
                                    Rect displayRectangle = new Rect();
                                    Window window = getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeResidentialStatus.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                    // The confirmation dialog gets a minimum size of a quarter of
                                    // the visible window in each direction. For a 1080 by 1920
                                    // frame that is 270 by 480 pixels.
                                    float scaleWidth = 1 / (float) 4;
                                    float scaleHeight = 1 / (float) 4;
                                    dialogView.setMinimumWidth((int) (displayRectangle.width() * scaleWidth));
                                    dialogView.setMinimumHeight((int) (displayRectangle.height() * scaleHeight));
                                    builder.setView(dialogView);
                                    final AlertDialog alertDialog = builder.create();
                                    Button oksButtonPressed = dialogView.findViewById(R.id.popup_application_btn_dialog);
                                    TextView popApplicationNumText = dialogView.findViewById(R.id.poup_application_no);
                                    TextView popSrvcNameText = dialogView.findViewById(R.id.popup_appli_srvcname);
                                    TextView popCorrecteDate = dialogView.findViewById(R.id.correctedDate);
                                    TextView corrctedRationText = dialogView.findViewById(R.id.rationNo);

                                    popSrvcNameText.setText("Change Residential Status");
                                    popApplicationNumText.setText(applicationNumber);
                                    popCorrecteDate.setText(applicationDate);
                                    corrctedRationText.setText(rationCardNo);

                                    // OK opens eServicesActivity without dismissing this dialog or
                                    // finishing this activity.
                                    oksButtonPressed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                    alertDialog.show();


                                } else {
                                    // Any other status, including a card with no application yet,
                                    // loads the reason list for the entry form.
                                    loadReasons();
                                }

                                // PARSE MEMBER DETAILS
                                if (obj.has("rcData")) {
                                    // rcData given as the text null or as an array holding only
                                    // null hides the add-new control. Any other value must parse
                                    // as an array, and each element becomes one member entry.
                                    if (obj.optString("rcData").equals("null") || obj.optString("rcData").equals(null)
                                            || obj.optString("rcData").equals("[null]")) {
                                        changeAddNewLayout.setVisibility(View.GONE);
                                    } else {
                                        JSONArray dataObject = obj.getJSONArray("rcData");

                                        for (int i = 0; i < dataObject.length(); i++) {
                                            JSONObject object = dataObject.getJSONObject(i);

                                            MemberItem memberItem = new MemberItem();
                                            // A Select placeholder with serial 0 is put first, so
                                            // memberItems and memberNames stay aligned with
                                            // spinner positions. Example: members A and B give 0
                                            // Select, 1 A, 2 B, and choosing 2 sets
                                            // selectedSerialNumber to B's serialNo.
                                            if (i == 0) {
                                                memberItem.setSerialNo("0");
                                                memberItem.setName("Select");
                                                memberItems.add(memberItem);
                                                memberItem = new MemberItem();
                                                memberNames.add("Select");
                                                // set items on itemSpinner
                                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));

                                            }
                                            memberItem.setSerialNo(object.optString("serialNo"));
                                            memberItem.setName(object.optString("nameMal"));
                                            memberItems.add(memberItem);
                                            memberNames.add(object.optString("nameMal"));
                                            // set member items
                                            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                            // The adapter and listener are replaced on every pass.
                                            // Only those from the last pass remain, and they cover
                                            // the full list.
                                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                    selectedSerialNumber = memberItems.get(i).getSerialNo();
                                                    // Setting an adapter makes the spinner report
                                                    // position 0, which only clears the old NRK text.
                                                    // Each change to a real member sends a separate
                                                    // loadNrkStatus request.
                                                    if (memberSpinner.getSelectedItemPosition() == 0) {
                                                        oldNrkText.setText("");
                                                    } else {
                                                        loadNrkStatus();
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });
                                        }
                                    }
                                }

                                // A non-null appData array means the draft already holds entries.
                                // For each one the grid, proceed and preview controls are shown,
                                // the entry form is hidden and a row is added. An empty array
                                // changes no visibility but still sets an adapter, and the text
                                // null leaves everything as it was.
                                if (obj.has("appData")) {
                                    if (!obj.optString("appData").equals("null")) {
                                        JSONArray appDataObj = obj.getJSONArray("appData");
                                        if (appDataObj != null) {
                                            for (int i = 0; i < appDataObj.length(); i++) {
                                                JSONObject appData = appDataObj.getJSONObject(i);

                                                memberGridLayout.setVisibility(View.VISIBLE);
                                                proceedLayout.setVisibility(View.VISIBLE);
                                                previewLayout.setVisibility(View.VISIBLE);
                                                residentsLayout.setVisibility(View.GONE);
                                                in.gov.telvolix.enterationcard.h.MemberEntry memberEntry = new in.gov.telvolix.enterationcard.h.MemberEntry();
                                                memberEntry.setSerialNo(appData.optString("serialNo"));
                                                memberEntry.setMemberName(appData.optString("memberName"));
                                                memberEntry.setNewNri(appData.optString("newNri"));
                                                memberEntry.setOldNri(appData.optString("oldNri"));
                                                memberEntry.setReasonDescription(appData.optString("reason_description"));
                                                residentRecords.add(memberEntry);

                                            }
                                            // The adapter is built after the loop and gets the
                                            // application number from this reply. It shares
                                            // residentRecords, which keeps any rows added by an
                                            // earlier reply in this instance.
                                            residentAdapter = new ResidentialMemberAdapter(residentRecords, getApplicationContext(), applicationNumber);
                                            correctedResRecyclerView.setAdapter(residentAdapter);
                                        }
                                    }
                                } else {
                                    // With no appData key at all, the grid and both of its actions
                                    // are hidden.
                                    memberGridLayout.setVisibility(View.GONE);
                                    proceedLayout.setVisibility(View.GONE);
                                    previewLayout.setVisibility(View.GONE);
                                }

                            } else if (finalResponse.equals("error")) {

                                // Error replies carry their message in data.errorMessage. No key
                                // is saved on this path, so the next request encrypts with the key
                                // already stored.
                                String error = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this,
                                            error, R.drawable.data_error);
                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error Loading Members List", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedMemberActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRcNo);
                params.put("funCode", encodedFunCode);
                // applNo is always sent empty here. The server is reached only by card number and
                // function code.
                params.put("applNo", "");
                params.put("objections_local_18", encodedObjections);
                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Asks for the selected member's current status with load_newNrk and that member's serial
     * number. The member spinner sets selectedSerialNumber before calling this, and the method
     * encrypts it without checking for null.
     */
    public void loadNrkStatus() {
        memberKey = prefs.getString("member_keys", "Error");
        try {

            encodedMemberActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), loadNrkAction.getBytes()), Base64.NO_WRAP);

            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

            // An empty serial would still be encrypted and sent. Position 0 never reaches this
            // method because the spinner listener clears the text instead.
            encodedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), selectedSerialNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                newMemberKey = obj.getString("initKey");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", newMemberKey);
                                editor.apply();
                                JSONObject dataObject = obj.getJSONObject("data");
                                oldNrkStatus = dataObject.getString("oldNrkStatus");
                                // Old status N shows old No and new Yes. Any other value shows the
                                // reverse and also runs the Aadhaar check in loadAadhaarDetails,
                                // whose request goes out after this reply has saved its key.
                                if (oldNrkStatus.equals("N")) {
                                    oldNrkText.setText(R.string.no);
                                    newNrkText.setText(R.string.yes);
                                } else {
                                    oldNrkText.setText(R.string.yes);
                                    newNrkText.setText(R.string.no);

                                    loadAadhaarDetails();
                                }

                            } else if (finalResponse.equals("error")) {

                                String error = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this,
                                            error, R.drawable.network_error);
                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error In NRK Status List"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedMemberActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                params.put("serialNo", encodedSerialNo);
                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }


    /**
     * Fetches the reason list with getReason and the function code and rebuilds the reason
     * spinner. loadMemberList calls it for a fresh form and statusReceiver calls it for an edit.
     */
    public void loadReasons() {
        memberKey = prefs.getString("member_keys", "Error");
        try {

            encodedActivityToken = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), reasonAction.getBytes()), Base64.NO_WRAP);

            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        // Reasons come from the common function endpoint rather than the residence-status one, but
        // the same key rotation applies.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                newMemberKey = obj.getString("initKey");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", newMemberKey);
                                editor.apply();
                                // Both lists are cleared before the fill, so a second call
                                // replaces the reasons instead of appending to them.
                                reasonNames.clear();
                                reasonItems.clear();
                                JSONArray dataObject = obj.getJSONArray("data");

                                for (int i = 0; i < dataObject.length(); i++) {
                                    JSONObject object = dataObject.getJSONObject(i);

                                    ReasonItem reasonItem = new ReasonItem();
                                    // Select Reason with code 0 goes first, keeping reasonItems
                                    // aligned with the spinner. Example: reasons R1 and R2 give 0
                                    // Select Reason, 1 R1, 2 R2, and picking 1 sets reasonCode to
                                    // R1's code.
                                    if (i == 0) {
                                        reasonItem.setReasonCode("0");
                                        reasonItem.setReasonDesc("Select Reason");
                                        reasonItems.add(reasonItem);
                                        reasonItem = new ReasonItem();
                                        reasonNames.add("Select Reason");
                                        // set items on reason spinner
                                        reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));

                                    }
                                    reasonItem.setReasonCode(object.optString("reasonCode"));
                                    reasonItem.setReasonDesc(object.optString("reasonDesc"));
                                    reasonItems.add(reasonItem);
                                    reasonNames.add(object.optString("reasonDesc"));
                                    // set reason items
                                    reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));
                                    reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            // reasonCode stays unset until the spinner reports a
                                            // selection, and saveApplication encrypts whatever it
                                            // holds.
                                            reasonCode = reasonItems.get(i).getReasonCode();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                    // User Edit Mode enabled
                                    //  if Already A Reason Description Selected Previously
                                    if (editMode.equals("1")) {
                                        // Runs on every pass, so the last pass, which has the full
                                        // list, settles the choice. getPosition matches the
                                        // broadcast's reason text against the descriptions, so the
                                        // two must be spelled the same way.
                                        ArrayAdapter arrayAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                        reasonSpinner.setSelection(arrayAdapter.getPosition(reason));
                                    }
                                }

                            } else if (finalResponse.equals("error")) {

                                String error = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this,
                                            error, R.drawable.network_error);
                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error Loading Reason List"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivityToken);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Posts save_data with the card number, function code, serial number and reason code. It runs
     * only after validateSelection passes, and it reads selectedSerialNumber and reasonCode from
     * whatever the spinner listeners or the broadcast last set.
     */
    public void saveApplication() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivityToken = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), saveAction.getBytes()), Base64.NO_WRAP);

            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

            // After an edit broadcast this is the serial the broadcast carried. Otherwise it is
            // the serial of the member chosen in the spinner.
            encodedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), selectedSerialNumber.getBytes()), Base64.NO_WRAP);

            encodedReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            // success and update are handled alike: both carry a new key and the
                            // application number in data, which is stored under
                            // residence_ApplicationNo.
                            if (finalResponse.equals("success") || finalResponse.equals("update")) {
                                newMemberKey = obj.getString("initKey");
                                JSONObject dataObj = obj.getJSONObject("data");
                                residenceApplicationNo = dataObj.getString("applNo");

                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", newMemberKey);
                                editor.putString("residence_ApplicationNo", residenceApplicationNo);
                                editor.apply();
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reuses onRestart to open a fresh copy of this screen, so
                                        // the saved draft is loaded again through onCreate.
                                        onRestart();
                                    }
                                };
                                new DialogHelper().showDialogWithListener(ChangeResidentialStatus.this
                                        , "Application Saved In Draft"
                                        , R.drawable.ic_success
                                        , clickListener);
                            } else if (finalResponse.equals("error")) {

                                // data is read before pendingApplications is checked. A reply
                                // without data therefore throws JSONException into the catch
                                // below, which only logs it.
                                JSONObject object = new JSONObject(response);
                                JSONObject dataObj = object.getJSONObject("data");

                                // server listed the pending applications of this card
                                if (object.has("pendingApplications")) {

                                    Rect displayRectangle = new Rect();
                                    Window window = getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeResidentialStatus.this, R.style.CustomAlertDialog);

                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                    View dialogView = inflater.inflate(R.layout.layout_showpendingservies, viewGroup, false);

                                    // The pending dialog gets a minimum size of half the visible
                                    // window in each direction. For a 1080 by 1920 frame that is
                                    // 540 by 960 pixels.
                                    float scaleWidth = (float) 1 / 2;
                                    float scaleHeight = (float) 1 / 2;
                                    dialogView.setMinimumWidth((int) (displayRectangle.width() * scaleWidth));
                                    dialogView.setMinimumHeight((int) (displayRectangle.height() * scaleHeight));
                                    builder.setView(dialogView);

                                    final AlertDialog alertDialog = builder.create();
                                    Button oksButtonPressed = dialogView.findViewById(R.id.oksButtonPressed);
                                    ImageView closeButton = dialogView.findViewById(R.id.closeImageicon);
                                    TextView txtPendingMessage = dialogView.findViewById(R.id.txtHeading);
                                    RecyclerView pendingServicesRecyclerView = dialogView.findViewById(R.id.showAllPendingServices);

                                    pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                    pendingServicesRecyclerView.setLayoutManager(pendingLayoutManager);
                                    pendingServicesRecyclerView.setHasFixedSize(true);
                                    pendingItems.clear();
                                    // This message is read from the top level of the reply, unlike
                                    // data.errorMessage used elsewhere. optString gives an empty
                                    // heading when the key is absent.
                                    txtPendingMessage.setText(object.optString("errorMessage"));

                                    JSONArray pendingServiceArray = object.getJSONArray("pendingApplications");
                                    for (int i = 0; i < pendingServiceArray.length(); i++) {
                                        JSONObject pendingObj = pendingServiceArray.getJSONObject(i);
                                        PendingApplication pendingApp = new PendingApplication();
                                        pendingApp.setFunName(pendingObj.optString("funName"));
                                        pendingApp.setApplNo(pendingObj.optString("applNo"));
                                        pendingItems.add(pendingApp);
                                    }

                                    pendingAdapter = new FinishedServiceAdapter(pendingItems, getApplicationContext());
                                    pendingServicesRecyclerView.setAdapter(pendingAdapter);


                                    oksButtonPressed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();


                                } else {
                                    // Without a pending list, the message comes from data, and its
                                    // absence throws into the logging catch.
                                    String error = dataObj.getString("errorMessage");

                                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                                            , error, R.drawable.network_error);
                                }

                            } else if (finalResponse.equals("fail")) {

                                // A fail reply keeps its message in a top-level error_message key,
                                // so the text comes from a different place than for error replies.
                                String errormsg = new JSONObject(response).getString("error_message");

                                new DialogHelper().showDialog(ChangeResidentialStatus.this
                                        , errormsg, R.drawable.network_error);


                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error In NRK Status List"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivityToken);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                // applNo is sent empty even when a draft exists. The server identifies the draft
                // from the card and member fields.
                params.put("applNo", "");
                params.put("serialNo", encodedSerialNo);
                params.put("reasonCode", encodedReasonCode);
                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Reached only from the incomplete-application dialog in loadMemberList, after that reply set
     * applicationNumber. It sends edit_incomplete with the card, application number and function
     * code, and keeps its key in editMemberKey instead of memberKey.
     */
    public void editApplication() {
        editMemberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivityToken = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    editMemberKey.getBytes(), editIncompleteAction.getBytes()), Base64.NO_WRAP);

            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    editMemberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // applicationNumber must be non-null here. The dialog that leads to this method is
            // shown only after it was read from a successful reply.
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    editMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    editMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");

                            if (finalResponse.equals("success")) {
                                editMemberKey = obj.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", editMemberKey);
                                editor.apply();
                                // On success a new instance of this screen is started. This one is
                                // not finished, so it stays beneath the new one in the back stack.
                                Intent profileIntent = new Intent(getApplicationContext(), ChangeResidentialStatus.class);
                                startActivity(profileIntent);
                            } else if (finalResponse.equals("error")) {

                                String error = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this,
                                            error, R.drawable.network_error);
                                }

                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("EDiterrorresponse", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error Loading"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivityToken);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRationCard);
                params.put("applNo", encodedApplNo);
                params.put("funCode", encodedFunCode);
                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Requests the application preview with previewData and printOption, decodes the Base64
     * preview into bytes, writes them to a fixed file name and opens it. It needs
     * applicationNumber, which loadMemberList sets.
     */
    public void downloadPreview() {

        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), previewAction.getBytes()), Base64.NO_WRAP);

            encodedPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

            // The preview tap is only visible after appData was found, and by then
            // applicationNumber has been set by the same reply.
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);

            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

            encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue Queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        //hiding the progressbar after completion
                        progressDialog.dismiss();

                        try {
                            //getting the whole json object from the response
                            JSONObject obj = new JSONObject(response);
                            String finalResponse = obj.getString("status");
                            if (finalResponse.equals("success")) {
                                memberKey = obj.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);

                                editor.apply();
                                JSONObject dataObject = obj.getJSONObject("data");
                                String pdfPreview = dataObject.getString("preview");
                                Log.e("previewData", pdfPreview.toString());
                                NameCorrectionActivity.decodeBase64(pdfPreview);
                                // Flag 0 is Base64.DEFAULT, so line breaks in the returned text
                                // are accepted while decoding.
                                byte[] pdfAsBytes = Base64.decode(pdfPreview, 0);
                                Log.e("pdfAsBytes", pdfAsBytes.toString());

                                // Above Android Q (API 30 and later) the file goes to the app's
                                // own Downloads folder, which needs no storage permission. Up to Q
                                // it goes to the app's cache folder. openPdf builds the same
                                // path, and the two must agree.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/changeResidentialPreview.pdf");
                                } else {
                                    pdfFile = new File(getCacheDir() + "/changeResidentialPreview.pdf");
                                }

                                Log.e("filePath", pdfFile.toString());
                                // Append false truncates the file, so each preview replaces the
                                // last one. Closing in finally releases the stream even when the
                                // write fails, and the IOException then reaches the toast below.
                                FileOutputStream fos = new FileOutputStream(pdfFile, false);
                                try {
                                    fos.write(pdfAsBytes);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }

                                // Called only after the file is fully written and closed, because
                                // the viewer reads it through openPdf's URI.
                                openPdf();


                            } else if (finalResponse.equals("error")) {

                                String error = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(ChangeResidentialStatus.this,
                                            error, R.drawable.network_error);
                                }

                            }

                        } catch (
                                JSONException e) {
                            // A malformed reply is only logged. The progress dialog is already
                            // dismissed, so the tap simply ends.
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());

                if (error instanceof NetworkError) {
                    // network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(ChangeResidentialStatus.this
                            , "Error Loading Preview"
                            , R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedPreviewFunCode);
                params.put("applNo", encodedApplNo);
                params.put("rcNo", encodedRationCard);
                params.put("printOption", encodedPrintOption);

                //returning parameter
                return params;
            }
        };


        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        Queue.add(stringRequest);
    }

    /**
     * Builds the path downloadPreview wrote again, wraps it in a content URI through FileProvider
     * and hands it to any app that can view a PDF.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // The leading slash in the child name still resolves inside the parent directory,
            // giving the same file as downloadPreview's string concatenation.
            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/changeResidentialPreview.pdf");
        } else {
            previewFile = new File(getCacheDir(), "/changeResidentialPreview.pdf");
        }
        // getUriForFile needs a provider declared with this authority whose configured paths cover
        // the chosen directory. Otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", previewFile);
        Log.e("create pdf uri path==>", "" + uri);
        try {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all flags, so the read and write grants are added after it. Set
            // before it, they would be wiped.
            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            objIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles application/pdf. The file stays where
            // downloadPreview wrote it.
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the displayed labels with the placeholders, so a member whose name is "Select" is
     * refused. Both checks always run, so both toasts can appear together. A spinner whose list
     * has not loaded counts as unselected.
     */
    public boolean validateSelection() {
        boolean valid = true;

        // getSelectedItem returns null for an empty or missing adapter, and the label is trimmed
        // before it is compared.
        if (memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select")) {
            memberSpinner.setFocusable(true);
            valid = false;
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
        }
        if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select Reason")) {
            reasonSpinner.setFocusable(true);
            valid = false;
            Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            // Stopping the dispatchers means requests still waiting in this queue are not sent
            // after the activity is destroyed.
            sharedRequestQueue.stop();
        }
    }

    /**
     * Uses the application context rather than the activity. The field is per instance, so each
     * new copy of this screen, such as the one onRestart starts, makes its own queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
