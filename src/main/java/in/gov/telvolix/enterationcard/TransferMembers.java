/*
 * Drives a screen where the user picks members of a ration card, a transfer reason and a
 * destination TSO, saves them as a draft application, previews it as a PDF and moves on to
 * certificate upload. Every server call is a Volley POST. Its fields are encrypted with
 * CryptoUtils.aesEncrypt under the stored iv and the current session key, then Base64-encoded.
 * Each success reply carries a fresh initKey, which is written to the member_keys preference and
 * read back by the next call. For that reason the startup calls run as a chain:
 * fetchAdhaarDetails, loadMemberGrid, fetchTransferReasons, fetchDestinationTsoList.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapter.CheckBoxListAdapter;
import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.adapter.TransferMemberAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.TransferMember;
import in.gov.telvolix.enterationcard.h.TsoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and texts. onClick tells them apart by
 * comparing view references, so a view wired to this listener but not matched there does nothing.
 */
public class TransferMembers extends AppCompatActivity implements View.OnClickListener{
    LinearLayout applicationNoLayout, allSectionLayout, memberLayout,listLayout,gridLayout,firstSection,saveSection;
    StateProgressBar transferProgressBar, finishProgressBar;
    /**
     * functionCode goes out encrypted as funCode on every request and is also handed to
     * UploadCertificate. The encoded* fields hold Base64 ciphertexts built just before each
     * request and read later by getParams, so they must be set before the request is queued.
     */
    String encodedActivity, initHash, iv,functionCode = "22", memberKey, rationCardNo, encodedRcNo ,encodedActivityCode, encodedFunCode, encodedStatus, encodedObjections;
    /**
     * memberStatus starts as N and later becomes Y or N from the transfer radio group or from the
     * server's memberStatus. objections starts at 0 and is replaced from the transferObjStatus
     * preference or the server reply.
     */
    String memberListKey, memberStatus = "N",encodedMemberStatus, currentInitKey, objections= "0",adhaarInitKey,encodedRationCard;
    String  encodedAction, encodedDestTso ,adhaarAction = "getAdhaar";
    /**
     * Gives one label to each of the four states of transferProgressBar and is applied in
     * onCreate; each \n splits a label over two lines.
     */
    String[] stepLabels = {"Edit&\nSave", "Upload \nDocument", "Upload \nApplication", "Payment"};
    TextView applicationNumberText;
    RecyclerView.Adapter memberAdapter;
    RecyclerView.LayoutManager memberLayoutManager;
    RecyclerView memberRecyclerView;
    private List<MemberItem> memberList;
    RadioGroup destCardGroup, transferChoiceGroup;
    RadioButton destYesButton, destNoButton, selectedTransferChoice;
    Button saveButton, clearButton;
    TextView rationCardText, proceedText, previewCertText, addMoreText, transferText;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    RadioButton selectedDestChoice;
    /**
     * selectedMemberIds collects member serial numbers from the selection and edit broadcasts, and
     * validateSelection refuses to save while it is empty. The label lists back the spinners,
     * while the item lists hold the codes at the same positions.
     */
    ArrayList<String> selectedMemberIds, reasonLabels, tsoLabels;
    ArrayList<ReasonItem> reasonItems;
    ArrayList<TsoItem> tsoItems;
    /**
     * destinationCardFlag starts at N and is what saveTransfer sends, encrypted, as
     * destinationCardys.
     */
    String reasonAction = "getReason",  destinationTsoAction = "getDestinationTSO",changeReason,destinationTsoName, destinationCardFlag = "N" ;
    Spinner reasonSpinner, destinationSpinner;
    /**
     * selectedReason and selectedTsoCode are set only by the spinner listeners, to the code of the
     * item at the chosen position. saveTransfer encrypts both, so the spinners must be loaded and
     * touched first.
     */
    String encodedReasonCode, encodedDestCards,selectedReason,selectedTsoCode,encodedSerialNo,destTsoCode , destCardChoice;
    String saveAction = "save",appStatus;
    RecyclerView transferredRecycler;
    RecyclerView.Adapter transferredAdapter;
    RecyclerView.LayoutManager transferredLayoutManager;
    private List<TransferMember> transferredMembers;
    private List<PendingApplication> pendingApplications;
    RecyclerView.Adapter pendingAdapter;
    RecyclerView.LayoutManager pendingLayoutManager;
    String accessDate;
    String applicationNumber, transferMembersAction = "membersTo_transfer",memberTransferAction = "membersTo_transfer" ;
    /**
     * serialNumber is the comma-joined member serials sent as serialNo. The preview fields are
     * encrypted copies used only by printPreview.
     */
    String serialNumber, previewAction = "previewData", encodedPreviewAction, encodedPrintFunCode, encodedApplNo, encodedPrintOption;
    /**
     * Sent encrypted as printOption in the preview request.
     */
    String printOption = "1";
    String editSessionKey, editAction = "edit_incomplete";
    String editIncomplete, remarkIncomplete, encodedFunCodeMembers;
    File previewFile,pdfFile;
    /**
     * Holds the activity's single Volley queue, which getRequestQueue creates lazily and onDestroy
     * stops.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Receives the members ticked in the selection list through a SelectedTransferMember local
     * broadcast and keeps them ready for saveTransfer.
     */
    public BroadcastReceiver selectedMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender's list replaces the current one instead of being merged with it, so the
            // last broadcast wins.
            selectedMemberIds = intent.getStringArrayListExtra("selectedMemberId");
            // Joins the ids for the serialNo field, e.g. the list 2, 4 becomes "2,4". An empty
            // list gives an empty string.
            serialNumber = TextUtils.join(",", selectedMemberIds);
        }
    };

    /**
     * Opens the PDF written by printPreview in an external viewer. The path chosen here must match
     * the one printPreview writes to, or the viewer is pointed at a file that was never written.
     */
    public void openPreviewPdf() {

        // SDK_INT above Q means API 30 and later, which use the app-specific Downloads folder;
        // older versions use the private cache directory. The leading slash in the child name
        // still resolves inside the parent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/TransferOfNewMemberPreview.pdf");

        } else {
            pdfFile = new File(getCacheDir(), "/TransferOfNewMemberPreview.pdf");
        }
        // Wraps the file in a content URI through the FileProvider with this authority so a viewer
        // app can open it. getUriForFile only accepts files under the paths configured for that
        // provider.
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
        try {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(path, "application/pdf");
            // CLEAR_TOP is set first and the grant flags are added after it, so no flag overwrites
            // another. The read grant is what lets the viewer open the content URI.
            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            objIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles application/pdf; only a toast is shown.
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks the server for the card's Aadhaar seeding details. On success it starts the startup
     * chain by calling loadMemberGrid, which uses the key this reply just stored.
     */
    public void fetchAdhaarDetails(){
        // Reads the latest session key. The string Error comes back when no key has been stored
        // yet.
        adhaarInitKey = prefs.getString("member_keys", "Error");
        // Any exception while encrypting is only printed. The request below is still sent,
        // carrying whatever encodedAction and encodedRationCard held before.
        try {
            encodedAction = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), adhaarInitKey.getBytes(), adhaarAction.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), adhaarInitKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is made non-cancellable so the user cannot act until a listener dismisses it.
        // Both the reply listener and the error listener call dismiss first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // response body holds the session key, so it is not logged
                        Log.e("AdhaarResponse", "response received");
                        try {

                            // Parsing json object response
                            JSONObject jsonRootObject = new JSONObject(response);
                            // after service success getting status
                            String status = jsonRootObject.getString("status");

                            // Only the status values success and error are handled. Any other
                            // status leaves the screen as it was, with the dialog already gone.
                            if (status.equals("success")) {
                                //getting init key from response
                                adhaarInitKey = jsonRootObject.getString("initKey");

                                //saving to preferences
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so loadMemberGrid, called below, already reads this
                                // new key.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", adhaarInitKey);
                                editor.apply();
                                //getting data object from response

                                JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                                // loadMemberGrid is queued before the members are checked, so the
                                // next request in the chain goes out even while the Aadhaar prompt
                                // is shown.
                                loadMemberGrid();
                                for(int i = 0 ; i < jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AadhaarMember aadhaarMember = new AadhaarMember();
                                    aadhaarMember.setUidNo(jsonObject.optString("uid_no"));
                                    aadhaarMember.setUidNoEntry(jsonObject.optString("uid_no_entry"));
                                    aadhaarMember.setNri(jsonObject.optString("nri"));
                                    // getString turns a JSON null into the text null. The test
                                    // therefore matches a member with neither uid field filled
                                    // whose nri contains N. A prompt appears for each such member,
                                    // e.g. two unseeded members give two dialogs.
                                    if(jsonObject.getString("uid_no").contains("null") && jsonObject.getString("uid_no_entry").contains("null")
                                            && jsonObject.getString("nri").contains("N"))
                                    {
                                        // The dialog's listener opens AdhaarDetails so the number
                                        // can be added. This screen stays in the back stack.
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(intent);
                                            }
                                        };
                                        new DialogHelper().showDialogWithListener(TransferMembers.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, listener);

                                    }
                                }

                            } else if (status.equals("error")) {
                                // getting errormessage from data
                                JSONObject jsData = new JSONObject(response);
                                // Error replies keep the message under data.errorMessage. Invalid
                                // Activity is shown as Network Slow, and any other message is
                                // shown verbatim.
                                JSONObject data = jsData.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getAdhaarErrorResponse", error.toString());
                        // A NetworkError only dismisses the dialog and shows nothing. A timeout
                        // gets a toast, and any other failure gets a dialog.
                        if (error instanceof NetworkError) {
                            // no message for this error type
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                        }


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the body, so it reads the encoded fields as
                // they are at that moment. initHash goes out as stored, without encryption.
                params.put("activity", encodedAction);
                params.put("rcNo", encodedRationCard);
                params.put("initHash", initHash);
                return params;
            }
        };
        // Sets a 5000 ms timeout, one retry and multiplier 1.0. On retry Volley adds timeout ×
        // multiplier, so the second attempt waits 10000 ms and an unresponsive server takes about
        // 15 s to report an error.
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the destination TSO list for the card into destinationSpinner. It is called from the
     * success reply in fetchTransferReasons, which makes it the last step of the startup chain.
     */
    public void fetchDestinationTsoList(){
        tsoLabels.clear();
        // The key read here is the one fetchTransferReasons stored just before calling this
        // method.
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), destinationTsoAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // Posts to transferMemberAltUrl with the getDestinationTSO activity, the card number and
        // the function code.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberAltUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // response body holds the session key, so it is not logged
                        Log.e("DestinationTso_Response", "response received");
                        try {

                            // Parsing json object response
                            JSONObject jsonRootObject = new JSONObject(response);
                            // after service success getting status
                            String status = jsonRootObject.getString("status");

                            if (status.equals("success")) {
                                //getting init key from response
                                currentInitKey = jsonRootObject.getString("initKey");


                                //saving to preferences
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", currentInitKey);
                                editor.apply();
                                //getting data object from response

                                JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectMember = jsonArray.getJSONObject(i);
                                    TsoItem tsoObject = new TsoItem();
                                    // On the first row, a Select placeholder with code 0 goes to
                                    // index 0 of both tsoItems and tsoLabels, and a fresh object
                                    // is made for the real row. This keeps spinner position p
                                    // paired with tsoItems.get(p); e.g. three TSOs give four
                                    // entries, with positions 1 to 3 real. An empty data array
                                    // adds no placeholder and sets no adapter.
                                    if (i == 0) {
                                        //using dummy data for populating select in TSO list
                                        tsoObject.setTsoCode("0");
                                        tsoObject.setTsoName("Select");
                                        tsoItems.add(tsoObject);
                                        tsoObject = new TsoItem();
                                        tsoLabels.add("Select");
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, tsoLabels);
                                        destinationSpinner.setAdapter(dataAdapter);
                                    }
                                    // optString returns an empty string for a missing field
                                    // instead of throwing.
                                    tsoObject.setTsoCode(jsonObjectMember.optString("tsoCode"));
                                    tsoObject.setTsoName(jsonObjectMember.optString("tsoName"));
                                    tsoItems.add(tsoObject);
                                    // Builds labels as code-name, e.g. code 12 and name North give
                                    // 12-North. editReceiver looks up spinner positions using the
                                    // same format, so the two must change together.
                                    tsoLabels.add(jsonObjectMember.optString("tsoCode")+"-" +jsonObjectMember.optString("tsoName"));
                                    // Spinner click listener
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, tsoLabels);
                                    destinationSpinner.setAdapter(dataAdapter);
                                    //registering spinner using setOnItemSelectedListener() method
                                    destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            // Stores the code, not the label. Choosing the
                                            // placeholder gives 0, and validateSelection rejects
                                            // that choice by its Select label before any save.
                                            selectedTsoCode = tsoItems.get(position).getTsoCode();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                }


                            } else if (status.equals("error")) {
                                // getting errormessage from data
                                JSONObject jsData = new JSONObject(response);
                                JSONObject data = jsData.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getsystemErrorResponse", error.toString());
                        if (error instanceof NetworkError) {
                            // no message for this error type
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, "Error Loading Tso List", R.drawable.network_error);
                        }


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encodedActivityCode);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRcNo);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Handles the screen's clickable views, telling them apart by comparing view references.
     */
    @Override
    public void onClick(View v) {
        // Save calls the server only when validateSelection passes; a failing check has already
        // shown its toast.
        if (v == saveButton) {
            //calling validate method on save click
            if (validateSelection()){
                //saving data to server
                saveTransfer();
            }
        }
        // The preview needs write storage permission. If it is missing, it is requested with code
        // 1 and no preview is fetched on this tap.
        if (v == previewCertText) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                printPreview();
            }
        }
        // Clear only resets both spinners to position 0, the Select placeholder. Selected members
        // and radio choices stay as they were.
        if (v == clearButton) {
            //resetting spinner selections
            reasonSpinner.setSelection(0);
            destinationSpinner.setSelection(0);
        }
        // Add more swaps the grid of saved transfers for the entry form and reloads the members
        // that can be chosen.
        if (v == addMoreText) {
            listLayout.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.VISIBLE);
            transferChoiceGroup.setVisibility(View.GONE);
            transferText.setVisibility(View.GONE);
            firstSection.setVisibility(View.VISIBLE);
            saveSection.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
            fetchTransferMembers();
        }
        // Proceed passes the application number and the objections flag to UploadCertificate.
        // applicationNumber is set by loadMemberGrid.
        if (v == proceedText) {
            Intent intent = new Intent(this, UploadCertificate.class);
            intent.putExtra("functionCode", functionCode);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            intent.putExtra("activityName", "Transfer Member");
            intent.putExtra("objections",objections);
            startActivity(intent);
        }
    }

    /**
     * Binds views, sets the first visibility state, loads the stored iv, initHash and card number,
     * and builds the lists the callbacks fill. fetchAdhaarDetails is called last because its reply
     * callbacks use all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_members);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);

        //toolbar setup
        toolbar = findViewById(R.id.toolbarId);
        TextView toolbarTitle = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarTitle.setText(R.string.transfer_member);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //spinner for names of members
        Spinner memberSpinner = findViewById(R.id.memberSpinner);
        reasonSpinner = findViewById(R.id.reasonSpinner);
        //spinner for destination Tso list
        destinationSpinner = findViewById(R.id.destinationSpinner);
        saveButton = findViewById(R.id.transferSave);
        clearButton = findViewById(R.id.transferClear);
        // Radio buttons
        destCardGroup = findViewById(R.id.radioGDestCard);
        transferChoiceGroup = findViewById(R.id.transferMemberRadio);
        destYesButton = findViewById(R.id.radioDestYes);
        destNoButton = findViewById(R.id.radioDestNo);
        RadioButton transferYesButton = findViewById(R.id.radioTransferYes);
        RadioButton transferNoButton = findViewById(R.id.radioTransferNo);
        transferProgressBar = findViewById(R.id.progress_transfer_first);
        finishProgressBar = findViewById(R.id.progessbar_transfer_finish);
        gridLayout = findViewById(R.id.transferMemberGridLayout);
        listLayout = findViewById(R.id.transferMemberListLayout);
        firstSection = findViewById(R.id.firstSection);
        saveSection = findViewById(R.id.saveSection);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applicationNumberText = findViewById(R.id.applNumberText);
        proceedText = findViewById(R.id.transferProceedNext);
        previewCertText = findViewById(R.id.previewCert);
        allSectionLayout = findViewById(R.id.allSectionLayout);
        rationCardText = findViewById(R.id.rationCardNumberText);
        memberLayout = findViewById(R.id.showMemberLayout);
        addMoreText = findViewById(R.id.addMoreMem);
        transferText = findViewById(R.id.textTransfer);
        // The upper progress bar gets the four step labels. finishProgressBar replaces it once the
        // application is final.
        transferProgressBar.setStateDescriptionData(stepLabels);
        // The proceed and preview links, the grid, the member list and the application number row
        // start hidden. loadMemberGrid or the radio choices reveal them later.
        proceedText.setVisibility(View.GONE);
        previewCertText.setVisibility(View.GONE);
        gridLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        // Only the No destination card button starts enabled.
        destYesButton.setEnabled(false);
        destNoButton.setEnabled(true);

        // These values come from preferences written elsewhere. A missing one comes back as the
        // string Error, which is then used as the key, iv or card number.
        memberKey = prefs.getString("member_keys", "Error");
        iv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rationCardNo = prefs.getString("rc_no", "Error");
        //setting ration card number
        rationCardText.setText(rationCardNo);
        // creating array lists
        selectedMemberIds = new ArrayList<>();
        reasonLabels = new ArrayList<>();
        reasonItems = new ArrayList<>();
        tsoLabels = new ArrayList<>();
        tsoItems = new ArrayList<>();
        memberRecyclerView = findViewById(R.id.memberRecyclerView);
        memberLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        memberRecyclerView.setLayoutManager(memberLayoutManager);
        memberRecyclerView.setHasFixedSize(true);
        memberList = new ArrayList<>();

        transferredRecycler = findViewById(R.id.tranferedMemberRecy);
        transferredLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        transferredRecycler.setLayoutManager(transferredLayoutManager);
        transferredRecycler.setHasFixedSize(true);
        transferredMembers = new ArrayList<>();
        pendingApplications = new ArrayList<>();
        // selectedMemberReceiver is registered here for the whole life of the activity.
        // editReceiver, by contrast, follows onResume and onPause.
        LocalBroadcastManager.getInstance(TransferMembers.this).registerReceiver(selectedMemberReceiver, new IntentFilter("SelectedTransferMember"));

        //setting onClick Listeners
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        proceedText.setOnClickListener(this);
        previewCertText.setOnClickListener(this);
        addMoreText.setOnClickListener(this);

        //click listener on transfer members choice
        transferChoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //getting the selected answer
                selectedTransferChoice = (RadioButton) findViewById(checkedId);

                // Compares the button text, so changing the Yes/No labels in the layout changes
                // which branch runs. memberStatus is set before fetchTransferMembers encrypts it,
                // and is also stored under memberselectedStatus for saveTransfer and
                // loadMemberGrid.
                if (selectedTransferChoice.getText().equals("Yes")) {
                    memberLayout.setVisibility(View.VISIBLE);
                    memberStatus = "Y";
                    fetchTransferMembers();
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("memberselectedStatus", memberStatus);
                    editor.apply();
                } else if (selectedTransferChoice.getText().equals("No")) {
                    // No sends status N, still loads the members and asks the user to pick the
                    // ones to transfer.
                    memberStatus = "N";
                    memberLayout.setVisibility(View.VISIBLE);
                    fetchTransferMembers();
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("memberselectedStatus", memberStatus);
                    editor.apply();
                    Toast.makeText(getApplicationContext(), "Please Select Members For Transfer", Toast.LENGTH_LONG).show();

                }
            }
        });

        //click listener on destination card choice
        destCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //getting the selected answer
                selectedDestChoice = (RadioButton) findViewById(checkedId);

                // Only records Y or N in destCardChoice; for Yes it also shows a short toast.
                if (selectedDestChoice.getText().equals("Yes")) {

                    destCardChoice = "Y";
                   Toast.makeText(getApplicationContext(),"Ok",Toast.LENGTH_SHORT).show();

                } else if (selectedDestChoice.getText().equals("No")) {
                    destCardChoice="N";

                }
            }
        });
        // Starts the request chain now that everything its callbacks touch is ready.
        fetchAdhaarDetails();
    }

    /**
     * Back leaves for eServicesActivity, finishes this screen and consumes the key event. Other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backintent = new Intent(TransferMembers.this, eServicesActivity.class);
            startActivity(backintent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any options item, including the toolbar Up arrow, does the same as Back and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //back button
        Intent back = new Intent(TransferMembers.this, eServicesActivity.class);
        startActivity(back);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // editReceiver listens only while the screen is in front; onResume registers it again.
        LocalBroadcastManager.getInstance(TransferMembers.this).unregisterReceiver(editReceiver);
    }

    /**
     * Returning from the stopped state starts a new TransferMembers and finishes this one, so the
     * screen reloads from the server. saveTransfer's draft dialog calls this method directly to
     * get the same reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent transferIntent = new Intent(getApplicationContext(), TransferMembers.class);
        startActivity(transferIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so a TransferEdit broadcast sent while the screen
        // is paused is not received.
        LocalBroadcastManager.getInstance(TransferMembers.this).registerReceiver(editReceiver, new IntentFilter("TransferEdit"));
    }

    //to get list of members for transfer
    public void fetchTransferMembers() {
        //getting current session key
        memberKey = prefs.getString("member_keys", "Error");
        // Clears the list first and then loads the members that can be chosen for transfer into
        // memberRecyclerView. The adapter is replaced only when a success reply arrives.
        memberList.clear();
        try {
            //encrypting request values with the session key
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), transferMembersAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encodedFunCodeMembers = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), memberStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        //initializing string request
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("getTransferMember", "response received");
                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");

                    // The new key is saved before the rows are parsed, so even a malformed rcData
                    // leaves the next request with the current key.
                    if (status.equals("success")) {
                        //getting init key from response
                        memberListKey = jsonRootObject.getString("initKey");

                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberListKey);
                        editor.apply();

                        //getting data object from response
                        JSONObject data = jsonRootObject.getJSONObject("data");
                        //getting rcData array from data
                        JSONArray jsonArray = data.getJSONArray("rcData");
                        // getJSONArray throws if rcData is missing or is not an array; control
                        // then goes to the JSONException catch and the list stays empty.
                        if (jsonArray.equals("null") || jsonArray.equals(null)) {

                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectMember = jsonArray.getJSONObject(i);
                                MemberItem memberObject = new MemberItem();

                                // Each row keeps only serial_no and name_mal.
                                memberObject.setSerialNo(jsonObjectMember.optString("serial_no"));
                                memberObject.setNameMal(jsonObjectMember.optString("name_mal"));

                                memberList.add(memberObject);
                            }

                            //sending member list to adapter
                            memberAdapter = new CheckBoxListAdapter(memberList, getApplicationContext(), memberStatus);
                            //setting adapter to recycler view
                            memberRecyclerView.setAdapter(memberAdapter);
                        }

                    } else if (status.equals("error")) {
                        // getting errormessage from data
                        JSONObject jsData = new JSONObject(response);
                        JSONObject data = jsData.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Loading List", R.drawable.network_error);
                }
            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                // Sends five fields; all except initHash are encrypted under the key read at the
                // start of the method.
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRcNo);
                params.put("funCode", encodedFunCodeMembers);
                params.put("memberStatus", encodedStatus);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        // adding the string request to the request queue
        requestQueue.add(stringRequest);
    }

    //to get information about transferred member
    public void loadMemberGrid() {
        // Reads the card's current application and picks what to show: the entry form, the saved
        // transfers, the incomplete-edit prompt, the upload screen or the final summary. Its
        // success reply also starts fetchTransferReasons.
        memberKey = prefs.getString("member_keys", "Error");
        memberStatus = prefs.getString("memberselectedStatus", "Error");
        // A missing transferObjStatus becomes 0. A stored value is read again and used as it is.
        objections = prefs.getString("transferObjStatus","Error");
        if (objections.equals("Error")) {
            objections = "0";
        } else {
            objections = prefs.getString("transferObjStatus", "Error");
        }
        try {
            // memberTransferAction and transferMembersAction hold the same text, so this method
            // posts the same activity to transferMemberUrl as fetchTransferMembers. It adds
            // objections_local_22 to the fields.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), memberTransferAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encodedStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), memberStatus.getBytes()), Base64.NO_WRAP);
            encodedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), objections.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        //creating a string request

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("MemberGridResponse", "response received");
                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");

                    if (status.equals("success")) {
                        //getting init key and application details from response
                        currentInitKey = jsonRootObject.getString("initKey");
                        applicationNumber = jsonRootObject.getString("applNo");
                        accessDate = jsonRootObject.getString("accessdate");
                        objections = jsonRootObject.getString("objections");
                        memberStatus = jsonRootObject.getString("memberStatus");
                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // objections and memberStatus are stored so the next load and saveTransfer
                        // send what the server last reported.
                        editor.putString("member_keys", currentInitKey);
                        editor.putString("transferObjStatus", objections);
                        editor.putString("memberselectedStatus", memberStatus);
                        editor.apply();

                        //fetching transfer reasons and destination TSO
                        fetchTransferReasons();
                        // An empty application number or the text null hides the number row; any
                        // other value is shown.
                        if (applicationNumber.equals("") || applicationNumber.equals("null") || applicationNumber.equals(null)) {
                            applicationNoLayout.setVisibility(View.GONE);

                        } else {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNumberText.setText(applicationNumber);

                        }
                        // Everything below runs only when the reply has data. appStatus is saved
                        // under application_status first.
                        if (jsonRootObject.has("data")) {
                            // getting application status
                            appStatus = jsonRootObject.getString("appStatus");
                            //saving to preferences
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putString("application_status", appStatus);
                            editor1.apply();
                            // edit_incomplete and remark_incomplete are read together, so a reply
                            // with the first but not the second throws. Without either,
                            // editIncomplete keeps its earlier value.
                            if (jsonRootObject.has("edit_incomplete")) {
                                editIncomplete = jsonRootObject.getString("edit_incomplete");
                                remarkIncomplete = jsonRootObject.getString("remark_incomplete");
                            }

                            // An incomplete application with objections 1 offers editing first,
                            // and the status branches below are then skipped.
                            if (objections.equals("1") && "1".equals(editIncomplete)) {
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        editApplication();
                                    }
                                };
                                new DialogHelper().showDialogWithListener(TransferMembers.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " You may edit the application", R.drawable.ic_pencil_edit, listener);

                            } else {
                                // Entered keeps the user on this screen. Submitted Application
                                // goes straight to UploadCertificate with the same extras the
                                // Proceed text sends.
                                if (appStatus.equals("Entered")) {

                                } else if (appStatus.equals("Submitted Application")) {
                                    Intent transferIntent = new Intent(TransferMembers.this, UploadCertificate.class);
                                    transferIntent.putExtra("functionCode", functionCode);
                                    transferIntent.putExtra("ApplicationNumber", applicationNumber);
                                    transferIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                    transferIntent.putExtra("activityName", "Transfer Member");
                                    transferIntent.putExtra("objections", objections);
                                    startActivity(transferIntent);
                                } else if (appStatus.equals("Final Submitted Application")) {
                                    // The same editor is applied a second time to reset
                                    // transferObjStatus to 0, so the next load starts without
                                    // objections.
                                    editor.putString("transferObjStatus", "0");
                                    editor.apply();
                                    // Hides the form and swaps the step bar for the finished one
                                    // before the summary dialog appears.
                                    allSectionLayout.setVisibility(View.GONE);
                                    finishProgressBar.setVisibility(View.VISIBLE);
                                    transferProgressBar.setVisibility(View.GONE);
                                    Rect rect = new Rect();
                                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(TransferMembers.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);

                                    // The dialog is at least a quarter of the visible frame, e.g.
                                    // a 1080 × 1920 frame gives at least 270 × 480.
                                    dialogView.setMinimumWidth((int) ((float) rect.width() * 1 / 4.0f));
                                    dialogView.setMinimumHeight((int) ((float) rect.height() * 1 / 4.0f));

                                    mBuilder.setView(dialogView);
                                    final Dialog finalDialog = mBuilder.create();

                                    Button dialogButton = dialogView.findViewById(R.id.popup_application_btn_dialog);
                                    TextView appliServiceName = dialogView.findViewById(R.id.popup_appli_srvcname);
                                    TextView applicationNo = dialogView.findViewById(R.id.poup_application_no);
                                    TextView correctedDate = dialogView.findViewById(R.id.correctedDate);
                                    TextView rationNoCorr = dialogView.findViewById(R.id.rationNo);
                                    //setting text according to service
                                    appliServiceName.setText("Transfer Member");
                                    applicationNo.setText(applicationNumber);
                                    correctedDate.setText(accessDate);
                                    rationNoCorr.setText(rationCardNo);

                                    // OK opens eServicesActivity; the dialog itself is not
                                    // dismissed here.
                                    dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent okIntent = new Intent(getApplicationContext(), eServicesActivity.class);
                                            startActivity(okIntent);
                                        }
                                    });

                                    finalDialog.show();
                                }
                            }
                            //getting data object from response
                            JSONObject data = jsonRootObject.getJSONObject("data");
                            //hiding add more option when there are no members left
                            if (data.optString("rcData").equals("null")) {
                                addMoreText.setVisibility(View.GONE);
                            }
                            //getting appData array from data
                            if (data.has("appData")) {
                                // optString returns the text null for a JSON null, so a non-null
                                // appData means transfers are already saved. In that case the grid
                                // replaces the entry form.
                                if (!data.optString("appData").equals("null")) {
                                    JSONArray appDataArray = data.getJSONArray("appData");
                                    if (appDataArray != null) {
                                        gridLayout.setVisibility(View.VISIBLE);
                                        listLayout.setVisibility(View.GONE);
                                        firstSection.setVisibility(View.GONE);
                                        saveSection.setVisibility(View.GONE);
                                        proceedText.setVisibility(View.VISIBLE);
                                        previewCertText.setVisibility(View.VISIBLE);
                                        // Rows are appended to transferredMembers, and the adapter
                                        // also gets applicationNumber.
                                        for (int i = 0; i < appDataArray.length(); i++) {
                                            JSONObject jsonObjectMember = appDataArray.getJSONObject(i);
                                            TransferMember transferMember = new TransferMember();
                                            transferMember.setSerialNo(jsonObjectMember.optString("serial_no"));
                                            transferMember.setNameMal(jsonObjectMember.optString("name_mal"));
                                            transferMember.setReason(jsonObjectMember.optString("reason"));
                                            transferMember.setDestinationTso(jsonObjectMember.optString("destinationTso"));
                                            transferMember.setDestinationTsoCode(jsonObjectMember.optString("destinationTsoCode"));
                                            transferredMembers.add(transferMember);
                                        }
                                        transferredAdapter = new TransferMemberAdapter(transferredMembers, getApplicationContext(), applicationNumber);
                                        //setting adapter to recycler view
                                        transferredRecycler.setAdapter(transferredAdapter);
                                    }

                                } else {
                                    // A null appData means nothing has been saved yet, so the
                                    // entry form is shown.
                                    firstSection.setVisibility(View.VISIBLE);
                                    saveSection.setVisibility(View.VISIBLE);
                                    listLayout.setVisibility(View.VISIBLE);
                                    gridLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else if (status.equals("error")) {
                        // getting errormessage from data
                        JSONObject jsData = new JSONObject(response);
                        JSONObject data = jsData.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Loading MemberList", R.drawable.network_error);
                }
            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                params.put("memberStatus", encodedStatus);
                // The objections value goes out under objections_local_22, next to the same member
                // status the member list request sends.
                params.put("objections_local_22", encodedObjections);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        // adding the string request to the request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the draft preview for applicationNumber and decodes the Base64 PDF in data.preview.
     * It writes the bytes to the path openPreviewPdf reads and then opens that file.
     */
    public void printPreview() {
        memberKey = prefs.getString("member_keys", "Error");

        try {
            encodedPreviewAction = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), previewAction.getBytes()), Base64.NO_WRAP);
            encodedPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // applicationNumber must already be set by loadMemberGrid. If it is null, getBytes
            // throws here, the exception is printed and the earlier encodedApplNo is sent.
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("Print_Response", "response received");
                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");

                    if (status.equals("success")) {
                        //getting init key from response
                        memberKey = jsonRootObject.getString("initKey");


                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        //getting data object from response
                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                        String base64String = jsonObject.getString("preview");
                        NameCorrectionActivity.decodeBase64(base64String);
                        // Base64.DEFAULT accepts line breaks in the text; the decoded bytes are
                        // written as they are.
                        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
                        //getting file path
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TransferOfNewMemberPreview.pdf");
                        } else {
                            previewFile = new File(getCacheDir() + "/TransferOfNewMemberPreview.pdf");
                        }
                        // The stream is opened outside the inner try, and the finally block closes
                        // it even when write fails. IOException from either step is caught below.
                        FileOutputStream fos = new FileOutputStream(previewFile);
                        try {
                            fos.write(decodedString);
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        // Runs only after the file has been fully written and closed.
                        openPreviewPdf();

                    } else if (status.equals("error")) {
                        //if servc status is error
                        // getting errormessage from data
                        JSONObject jsData = new JSONObject(response);
                        JSONObject data = jsData.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Loading Preview", R.drawable.network_error);
                }


            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                // Sends six fields; everything except initHash is encrypted under the same key.
                params.put("activity", encodedPreviewAction);
                params.put("initHash", initHash);
                params.put("funCode", encodedPrintFunCode);
                params.put("applNo", encodedApplNo);
                params.put("rcNo", encodedRationCard);
                params.put("printOption", encodedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the reason list into reasonSpinner in the same way the TSO list is loaded. Both reason
     * lists are cleared first, so a reload does not append to old entries.
     */
    public void fetchTransferReasons() {
        //clearing array entries
        reasonLabels.clear();
        reasonItems.clear();
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), reasonAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("TransferReason_Response", "response received");
                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");
                    if (status.equals("success")) {
                        //getting init key from response
                        currentInitKey = jsonRootObject.getString("initKey");

                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", currentInitKey);
                        editor.apply();

                        //loading destination TSO list
                        fetchDestinationTsoList();
                        //getting data object from response
                        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectMember = jsonArray.getJSONObject(i);
                            ReasonItem reasonObject = new ReasonItem();
                            // Uses the same placeholder scheme as the TSO list: Select with code 0
                            // at index 0, so position p maps to reasonItems.get(p).
                            if (i == 0) {
                                //using dummy data for populating select  in reason list
                                reasonObject.setReasonCode("0");
                                reasonObject.setReasonDesc("Select");
                                reasonItems.add(reasonObject);
                                reasonObject = new ReasonItem();
                                reasonLabels.add("Select");
                                //creating a adapter
                                ArrayAdapter < String > dataAdapter = new ArrayAdapter < String > (getApplicationContext(), R.layout.simple_spinner_item, reasonLabels);
                                //adding adapter to spinner
                                reasonSpinner.setAdapter(dataAdapter);
                            }
                            //assigning values to array list
                            reasonObject.setReasonCode(jsonObjectMember.optString("reasonCode"));
                            reasonObject.setReasonDesc(jsonObjectMember.optString("reasonDesc"));
                            reasonItems.add(reasonObject);
                            // Labels are the bare description, and editReceiver selects a reason
                            // by matching this text.
                            reasonLabels.add(jsonObjectMember.optString("reasonDesc"));
                            //creating a adapter
                            ArrayAdapter < String > dataAdapter = new ArrayAdapter < String > (getApplicationContext(), R.layout.simple_spinner_item, reasonLabels);
                            //adding adapter to spinner
                            reasonSpinner.setAdapter(dataAdapter);
                            //registering spinner using setOnItemSelectedListener() method
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // The placeholder yields code 0, which validateSelection
                                    // blocks through its Select label.
                                    selectedReason = reasonItems.get(position).getReasonCode();
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        //if servc status is error
                        // getting errormessage from data
                        JSONObject jsData = new JSONObject(response);
                        JSONObject data = jsData.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Loading Reason List", R.drawable.network_error);
                }


            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                params.put("activity", encodedActivityCode);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Handles a TransferEdit broadcast that carries one saved row. It shows the entry form without
     * the member list, adds the row's serial to the selection and preselects the row's reason and
     * TSO.
     */
    public BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            firstSection.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            saveSection.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
            proceedText.setVisibility(View.GONE);
            previewCertText.setVisibility(View.GONE);
            //getting intent values
            serialNumber = intent.getStringExtra("serialNumberText");
            selectedMemberIds.add(serialNumber);
            changeReason = intent.getStringExtra("changeReason");
            destinationTsoName = intent.getStringExtra("destinationTso");
            destTsoCode = intent.getStringExtra("destTsoCode");
            //getting the spinner adapter
            ArrayAdapter arrayAdapter =(ArrayAdapter)reasonSpinner.getAdapter();
            //setting the reason text to transfer reason
            reasonSpinner.setSelection(arrayAdapter.getPosition(changeReason));
            //getting the spinner adapter
            ArrayAdapter arrayAdapter1 =(ArrayAdapter)destinationSpinner.getAdapter();
            //setting the destination tso text to destination spinner
            destinationSpinner.setSelection(arrayAdapter1.getPosition(destTsoCode + "-" + destinationTsoName));
        }
    };
    /**
     * Asks the server to reopen the incomplete application with the edit_incomplete action. On
     * success it starts a new TransferMembers so the reload shows the editable state.
     */
    public void editApplication() {
        editSessionKey = prefs.getString("member_keys", "Error");
        try {
            encodedAction = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), editSessionKey.getBytes(), editAction.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), editSessionKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), editSessionKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), editSessionKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("Edit_Response", "response received");
                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");

                    if (status.equals("success")) {
                        //getting init key from response
                        currentInitKey = jsonRootObject.getString("initKey");

                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", currentInitKey);
                        editor.apply();
                        // This instance is not finished, so it stays below the new one.
                        Intent backIntent = new Intent(getApplicationContext(), TransferMembers.class);
                        startActivity(backIntent);

                    } else if (status.equals("error")) {
                        //if servc status is error
                        // getting errormessage from data
                        JSONObject jsData = new JSONObject(response);
                        JSONObject data = jsData.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(TransferMembers.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Loading", R.drawable.network_error);
                }


            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                // Sends five fields, including the application number that loadMemberGrid set.
                params.put("activity", encodedAction);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRationCard);
                params.put("applNo", encodedApplNo);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    /**
     * Saves the chosen members, reason and destination TSO as a draft. memberStatus is read back
     * from preferences, so the value last written by the radio choice or by loadMemberGrid is the
     * one sent.
     */
    public void saveTransfer() {
        memberKey = prefs.getString("member_keys", "Error");
        memberStatus = prefs.getString("memberselectedStatus", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), saveAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // selectedTsoCode, selectedReason and serialNumber are filled only by spinner
            // selection and the broadcasts. onClick runs validateSelection before this method is
            // called.
            encodedDestTso = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), selectedTsoCode.getBytes()), Base64.NO_WRAP);
            encodedReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), selectedReason.getBytes()), Base64.NO_WRAP);
            encodedDestCards = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), destinationCardFlag.getBytes()), Base64.NO_WRAP);
            encodedMemberStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), memberStatus.getBytes()), Base64.NO_WRAP);
            encodedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), serialNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberUrl,
                new Response.Listener < String > () {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // response body holds the session key, so it is not logged
                Log.e("SaveTransferResponse", "response received");

                try {
                    // Parsing json object response
                    JSONObject jsonRootObject = new JSONObject(response);
                    // after service success getting status
                    String status = jsonRootObject.getString("status");
                    // Update is handled like success: both save the new key and show the draft
                    // dialog, whose button reloads the screen through onRestart.
                    if (status.equals("success") || status.equals("Update")) {
                        //getting init key from response
                        currentInitKey = jsonRootObject.getString("initKey");
                        //saving to preferences
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", currentInitKey);
                        editor.apply();
                        //showing alert dialog on saving
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRestart();

                            }
                        };
                        new DialogHelper().showDialogWithListener(TransferMembers.this, "Application Saved As Draft", R.drawable.ic_success, listener);

                    } else if (status.equals("error")) {
                        //if servc status is error
                        // getting error details from response
                        JSONObject jsData = new JSONObject(response);
                        // An error that lists pendingApplications shows them in a dialog at least
                        // half the visible frame, e.g. 540 × 960 on a 1080 × 1920 frame. Other
                        // errors show errorMessage read from the top level, not from data as
                        // elsewhere.
                        if (jsData.has("pendingApplications")) {
                            Rect rect = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(TransferMembers.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_showpendingservies, viewGroup, false);

                            dialogView.setMinimumWidth((int) ((float) rect.width() * 1 / 2.0f));
                            dialogView.setMinimumHeight((int) ((float) rect.height() * 1 / 2.0f));

                            mBuilder.setView(dialogView);
                            final AlertDialog finalDialog = mBuilder.create();

                            Button okButton = (Button) dialogView.findViewById(R.id.oksButtonPressed);
                            ImageView closeDialogIcon = (ImageView) dialogView.findViewById(R.id.closeImageicon);
                            TextView txtHeading = dialogView.findViewById(R.id.txtHeading);
                            //finding the reyler view
                            RecyclerView pendingServicesRecycler = dialogView.findViewById(R.id.showAllPendingServices);
                            //setting layout
                            pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                            pendingServicesRecycler.setLayoutManager(pendingLayoutManager);
                            pendingServicesRecycler.setHasFixedSize(true);
                            // The list is cleared so a repeated save does not show earlier rows
                            // again.
                            pendingApplications.clear();
                            //getting message for dialog
                            String errorMessage = jsData.optString("errorMessage");
                            //setting text to dialog
                            txtHeading.setText(errorMessage);
                            //getting pending application array from servie json data
                            JSONArray pendingServicesArray = jsData.getJSONArray("pendingApplications");
                            for (int i = 0; i < pendingServicesArray.length(); i++) {
                                JSONObject jsonObject = pendingServicesArray.getJSONObject(i);
                                PendingApplication pendingObject = new PendingApplication();
                                pendingObject.setFunName(jsonObject.optString("funName"));
                                pendingObject.setApplNo(jsonObject.optString("applNo"));
                                pendingApplications.add(pendingObject);
                            }
                            // FinishedServiceAdapter gets the funName and applNo of each pending
                            // application.
                            pendingAdapter = new FinishedServiceAdapter(pendingApplications, getApplicationContext());
                            //setting adapter to recycler
                            pendingServicesRecycler.setAdapter(pendingAdapter);

                            // OK and the close icon both only dismiss the dialog.
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finalDialog.dismiss();
                                }
                            });
                            closeDialogIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finalDialog.dismiss();
                                }
                            });
                            finalDialog.show();
                        } else {
                            String errorMessage = jsData.getString("errorMessage");
                            new DialogHelper().showDialog(TransferMembers.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(TransferMembers.this, "Error Saving Data", R.drawable.network_error);
                }


            }
        }
        ) {
            @Override
            protected Map < String, String > getParams() throws AuthFailureError {
                // Creating Map String Params.
                Map < String, String > params = new HashMap < > ();
                // Sends nine fields; all except initHash are encrypted under the key read at the
                // start of saveTransfer.
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                params.put("destTSO", encodedDestTso);
                params.put("reasonCode", encodedReasonCode);
                params.put("destinationCardys", encodedDestCards);
                params.put("memberStatus", encodedMemberStatus);
                params.put("serialNo", encodedSerialNo);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    //to validate the user selection while saving
    public boolean validateSelection() {
        // Checks members, then reason, then destination. Only the first failure is shown as a
        // toast, and flag stays false. A spinner with no adapter returns null and counts as
        // unselected.
        boolean flag = false;
        if (selectedMemberIds.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Select Members For Transfer", Toast.LENGTH_SHORT).show();
        }
        else if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();
        } else if (destinationSpinner.getSelectedItem() == null || destinationSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Select Atleast One Destination TSO", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Builds the queue once on the application context and reuses it for every request on this
     * screen.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
