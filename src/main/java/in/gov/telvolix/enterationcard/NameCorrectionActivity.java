/*
 * Runs a name-correction request for members of a ration card. It loads the card's members and any
 * saved corrections from a server, lets the user pick a member, enter corrected names and a
 * reason, saves a draft, shows a PDF preview and hands off to UploadCertificate. Every network
 * call follows one pattern: read the current key from the member_keys preference, AES-encrypt each
 * parameter with that key and the stored servc_iv, Base64 it and POST it with Volley. On success,
 * the initKey from the reply is written back into member_keys. Because each reply replaces the key
 * the next call needs, the calls form a chain: onCreate starts loadAadhaarDetails, whose success
 * starts loadMembers, which redirects, shows a final dialog, offers an edit or calls loadReasons.
 * Choosing a member calls loadMemberDetails, and Save runs validateInput before saveApplication.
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
import android.provider.Settings;
import android.support.v4.content.FileProvider;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v4.widget.NestedScrollView;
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

import in.gov.telvolix.enterationcard.adapter.NameCorrectionAdapter;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.NameChangeRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in fields shared by the request callbacks. Volley delivers replies on the
 * main thread, so values such as applicationNo, languageCode and selectedSerialNo are set by one
 * step and read by a later one instead of being passed as arguments.
 */
public class NameCorrectionActivity extends android.support.v7.app.AppCompatActivity {
    TextView rationCardNumberView;Spinner memberSpinner,reasonSpinner;EditText malayalamNameInput,englishNameInput,teluguNameInput,tamilNameInput;
    TextView existingEnglishNameView,existingMalayalamNameView,existingNameInOtherLang,tamilTeluguLabel,applicationNoText;TextView previewInfoText;
    Button buttonClear, saveButton;
    Toolbar toolbar;
    /**
     * These layouts are switched between two modes. The edit form is nameCorrectionLayout plus
     * clickMemberLayout. The summary of saved corrections is correctedMemberLayout,
     * proceedNextLayout, previewCertificateLayout and editAnotherPersonLayout.
     */
    LinearLayout tamilTeluguExistLayout,nameCorrectionLayout,applicationNoLayout,previewCertificateLayout,proceedNextLayout,editAnotherPersonLayout,correctedMemberLayout;
    LinearLayout clickMemberLayout;NestedScrollView scrollView;StateProgressBar progressFirst,progressFinish;
    RecyclerView correctedRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter recyclerAdapter;
    /**
     * Corrections already saved on the server, parsed from appData in loadMembers and shown
     * through the adapter set there.
     */
    private List<NameChangeRecord> memberRecords;
    File pdfFile,savedPdfFile;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy; every request of this screen
     * goes through this one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Four step labels for progressFirst; progressFinish takes its place once the application
     * reaches final status.
     */
    String[] stateDescriptions = new String[]{"Edit&\nSave", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    /**
     * Fields named encrypted hold the Base64 text of AES output. They are computed just before a
     * request and read later by that request's getParams. languageCode starts at 0, which matches
     * neither the Tamil branch (2) nor the Telugu branch (3).
     */
    String initHash,memberKey,languageCode = "0",saveKey,reasonListKey,printInitKey,encryptedRcNoMembers,encryptedRcNoAllMembers,encryptedFunCode,encryptedObjections;
    String encryptedApplNo,encryptedRcNo,encryptedPrintOption,previewActivityCode,printKey,applicationNo,applicationDate;
    String selectedSerialNo,oldEnglishName,newEnglishName,changeReason,oldMalayalamName,newMalayalamName,memberInitKey,selectedReasonDesc,sessionInitKey,memberKeys;
    /**
     * objectionsStatus defaults to 0 and editIncompleteFlag to 2, so the incomplete-application
     * dialog appears only when the server sends 1 for both. editFlag is 1 only for an edit started
     * by the broadcast.
     */
    String initKey,rationCardNo,serviceIv,enteredEnglishName,enteredMalayalamInput,objectionsStatus="0",tamilName,teluguName,editFlag = "0",incompleteRemark,editIncompleteFlag = "2",applicationStatus;
    String selectedReasonCode,existingEnglishName,encryptedFunctionCode,encryptedMemberNameActivity,encryptedReasonActivity,encryptedSaveActivity,encryptedRationNo,encryptedSerialNo,allMemberActivity = "allMember",encryptedAllMember,encryptedNewEng,encryptedOtherName,encryptedFunctionCodeRsn,encryptedActivity,encryptedNewMal,encryptedSerialNoSave,encryptedReasonCode;
    /**
     * Plain activity names and the function code 5. Each is encrypted per request and sent as the
     * activity or funCode parameter.
     */
    String editIncompleteKey = "edit_incomplete",memberNameActivity = "getMemberName",saveActivity = "save",reasonActivity = "getReason",functionCode = "5",previewDataActivity = "previewData",aadhaarActivity = "getAdhaar";
    SharedPreferences prefs;
    /**
     * printOption 1 is sent with the preview request. One progressDialog serves all requests: each
     * request shows it when sent and dismisses it in both its reply and error callbacks.
     */
    String printOption = "1";ProgressDialog progressDialog;
    /**
     * memberList and memberNames are parallel lists. Index 0 is the Select Member placeholder, and
     * each later index holds the same member in both, so a spinner position maps straight to a
     * serial number. reasonList and reasonNames follow the same rule for reasons.
     */
    ArrayList<MemberItem> memberList;
    ArrayList<ReasonItem> reasonList;
    ArrayList<String> reasonNames,memberNames;
    /**
     * Receives the NameCorrection local broadcast while the screen is resumed. It turns the screen
     * back into the edit form for one saved record, filled from the intent extras.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scrolls to the top and hides the summary views, so only the form and the member
            // detail block remain.
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            correctedMemberLayout.setVisibility(View.GONE);
            proceedNextLayout.setVisibility(View.GONE);
            editAnotherPersonLayout.setVisibility(View.GONE);
            previewCertificateLayout.setVisibility(View.GONE);
            previewInfoText.setVisibility(View.GONE);
            nameCorrectionLayout.setVisibility(View.VISIBLE);
            correctedRecyclerView.setVisibility(View.GONE);
            clickMemberLayout.setVisibility(View.VISIBLE);
            // Extract data included in the Intent
            selectedSerialNo = intent.getStringExtra("serialNumberText");
            oldMalayalamName = intent.getStringExtra("oldMalayalamName");
            newMalayalamName = intent.getStringExtra("malayalamNew");
            oldEnglishName = intent.getStringExtra("englishOld");
            newEnglishName = intent.getStringExtra("englishNew");
            changeReason = intent.getStringExtra("changeReason");
            // editFlag steers loadReasons: when it is 1, the reason spinner is moved to the entry
            // whose text equals changeReason.
            editFlag= intent.getStringExtra("setEditString");
            // The member spinner gets a single entry, the old Malayalam name, so the member cannot
            // be switched during this edit. selectedSerialNo keeps the serial taken from the
            // extras.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext()
                    , R.layout.simple_spinner_item
                    , Collections.singletonList(oldMalayalamName));
            memberSpinner.setAdapter(dataAdapter);
            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedSerialNo = selectedSerialNo;
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The inputs get the new names and the labels get the old ones.
            englishNameInput.setText(newEnglishName);
            malayalamNameInput.setText(newMalayalamName);
            existingEnglishNameView.setText(oldEnglishName);
            existingMalayalamNameView.setText(oldMalayalamName);
            // Reasons are reloaded so the saved reason can be preselected. loadReasons reads
            // member_keys afresh, so it uses whatever key the last successful reply stored.
            loadReasons();
        }
    };

    /**
     * Decodes Base64 text with the DEFAULT flags and reads the bytes as UTF-8. It returns null
     * only when that charset is reported unsupported; bad Base64 raises the decoder's
     * IllegalArgumentException to the caller.
     */
    public static String decodeBase64(String coded){
        byte[] valueDecoded = Base64.decode(coded, Base64.DEFAULT);
        try {
            return new String(valueDecoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the preview PDF that downloadPreview wrote, handing it to an external viewer through a
     * content URI.
     */
    public void openPdf() {
        // From API 30 the file lives in the app's own external Downloads folder; below that, in
        // the app's cache folder. downloadPreview picks the path with the same test, and the
        // two must agree or the viewer opens a different file.
        if (Build.VERSION.SDK_INT>29){
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/NameCorrectionPreview.pdf");
        }
        else{
            pdfFile = new File(getCacheDir(), "/NameCorrectionPreview.pdf");
        }
        // FileProvider turns the file into a content URI under this authority. The authority has
        // to match a provider declared for the app, and the file must lie in a folder that
        // provider exposes; otherwise getUriForFile throws IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(this,"in.gov.telvolix.enterationcard.provider",(pdfFile));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grant flags let the receiving viewer open the content URI, which its own
            // permissions would not allow.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    "There is no any PDF Viewer",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First call of the chain. It asks the server for the card's Aadhaar seeding data and, on
     * success, stores the new key and calls loadMembers.
     */
    public void loadAadhaarDetails() {
        // This is the key stored by an earlier screen or reply. When none is stored, the literal
        // text Error is used as the key.
        memberKey = prefs.getString("member_keys", "Error");
        // An exception during encryption is only printed. The request is still sent, with whatever
        // the encrypted fields held before, which is null on a first call.
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), aadhaarActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // setCancelable(false) stops back presses from dismissing the dialog; only a callback
        // closes it.
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("AdhaarResponse", "length " + response.length());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("success")) {
                        // The reply's initKey replaces member_keys. apply updates the in-memory
                        // preferences at once, so loadMembers, called next, already reads the new
                        // key while the disk write is still pending.
                        memberKey = jsonResponse.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        // loadMembers starts before the data array is examined, so a JSON error in
                        // the loop below does not stop the member load.
                        loadMembers();
                        // Each entry whose uid_no and uid_no_entry both contain the text null, and
                        // whose nri contains N, opens a dialog offering AdhaarDetails. With two
                        // such members, the dialog is shown twice. getString throws for a missing
                        // key, which ends the loop through the JSONException handler.
                        JSONArray ja_data = jsonResponse.getJSONArray("data");
                        for (int i = 0; i < ja_data.length()
                                ; i++) {
                            JSONObject jObj = ja_data.getJSONObject(i);
                            AadhaarMember adhaarDetails = new AadhaarMember();
                            adhaarDetails.setUidNo(jObj.optString("uid_no"));
                            adhaarDetails.setUidNoEntry(jObj.optString("uid_no_entry"));
                            adhaarDetails.setNri(jObj.optString("nri"));
                            if (jObj.getString("uid_no").contains("null") && jObj.getString("uid_no_entry").contains("null") && jObj.getString("nri").contains("N")) {
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(NameCorrectionActivity.this, "Aadhaar Number Not Seeded For Members." + "You Want to add ?", R.drawable.data_error, listener);
                            }
                        }
                    }
                    else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        if (getObj.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                        }
                    }
                } 
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());
                // Errors of type NetworkError show nothing. TimeoutError shows a timeout toast, and anything else
                // shows a dialog. The progress dialog is dismissed first in every case.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                    }
                }
            }
        }) {
            // Volley calls getParams when it builds the request body, so the map holds the
            // encrypted fields as they are at that moment. initHash is sent unencrypted.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedRcNo);
                params.put("initHash", initHash);
                return params;
            }
        };
        // The first attempt waits 5000 ms, and one retry is allowed. After a failure, Volley adds
        // the timeout times the multiplier, so the retry waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the card's members, the current application and its saved corrections, then picks
     * the next step from the application status.
     */
    public void loadMembers() {
        memberKey = prefs.getString("member_keys", "Error");
        // An unset getObjectionsStatus reads as Error and is mapped to 0. A stored value such as 1
        // is sent unchanged.
        objectionsStatus = (prefs.getString("getObjectionsStatus", "Error").equals("Error")?"0":prefs.getString("getObjectionsStatus", "Error"));
        try {
            encryptedAllMember = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), allMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNoAllMembers = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), objectionsStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.nameCorrectionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("gETmEMBERrESOPNSE", "length " + response.length());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("success")) {
                        // The new key, application number, status and objections flag are written
                        // to preferences so that later calls and screens can read them.
                        sessionInitKey = jsonResponse.getString("initKey");
                        applicationNo = jsonResponse.getString("applNo");
                        applicationDate = jsonResponse.getString("applDate");
                        applicationStatus = jsonResponse.getString("appStatus");
                        objectionsStatus = jsonResponse.getString("objections");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", sessionInitKey);
                        editor.putString("corrected_appli_number", applicationNo);
                        editor.putString("application_status", applicationStatus);
                        editor.putString("getObjectionsStatus", objectionsStatus);
                        editor.apply();
                        // edit_incomplete and remark_incomplete are read only when the reply
                        // contains the first key. Otherwise editIncompleteFlag keeps its value,
                        // which is 2 on a fresh screen.
                        if (jsonResponse.has("edit_incomplete")) {
                            editIncompleteFlag = jsonResponse.getString("edit_incomplete");
                            incompleteRemark = jsonResponse.getString("remark_incomplete");
                        }  
                        // When both flags equal 1, the application came back for edits. The
                        // dialog's button calls editApplication, and the status branches below are
                        // skipped.
                        if (objectionsStatus.equals("1") && editIncompleteFlag.equals("1")) {
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            new DialogHelper().showDialogWithListener(NameCorrectionActivity.this, "Your Application is Incomplete! Reason is : " + incompleteRemark + " \n" + "You may edit the application", R.drawable.ic_pencil_edit, listener);
                        } 
                        else {
                            // Submitted Application goes straight to UploadCertificate, with the
                            // same extras the proceed button sends.
                            if (applicationStatus.equals("Submitted Application")) {
                                Intent intent = new Intent(NameCorrectionActivity.this, UploadCertificate.class);
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applicationNo);
                                intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                intent.putExtra("activityName", "Name Correction");
                                intent.putExtra("objections", objectionsStatus);
                                startActivity(intent);
                            } else if (applicationStatus.equals("Final Submitted Application")) {
                                // The editor from above is reused; this second apply commits the
                                // extra change.
                                editor.putString("getObjectionsStatus", "0");
                                editor.apply();
                                //dialog code
                                Rect displayRectangle = new Rect();
                                Window window = NameCorrectionActivity.this.getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                final android.support.v7.app.AlertDialog.Builder builderEntry = new android.support.v7.app.AlertDialog.Builder(NameCorrectionActivity.this, R.style.CustomAlertDialog);
                                ViewGroup viewGroupEntry = (ViewGroup) findViewById(android.R.id.content);
                                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroupEntry, false);
                                dialogView.setMinimumWidth((int) (displayRectangle.width() * 1f / 4f));
                                dialogView.setMinimumHeight((int) (displayRectangle.height() * 1f / 4f));
                                builderEntry.setView(dialogView);
                                Dialog alertDialog = builderEntry.create();

                                Button btnore = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                TextView popupServiceName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                                TextView popup_applno = (TextView) dialogView.findViewById(R.id.poup_application_no);
                                TextView correctedDate = (TextView) dialogView.findViewById(R.id.correctedDate);
                                TextView rationNo = (TextView) dialogView.findViewById(R.id.rationNo);

                                popupServiceName.setText("Name Correction");
                                popup_applno.setText(applicationNo);
                                correctedDate.setText(applicationDate);
                                rationNo.setText(rationCardNo);

                                // The dialog's button opens eServicesActivity; this screen is not
                                // finished at that point.
                                btnore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                alertDialog.show();
                                progressFinish.setVisibility(View.VISIBLE);
                                progressFirst.setVisibility(View.GONE);
                            } else {
                                loadReasons();
                            }
                        }
                        // The application number row is shown only when applNo is neither empty
                        // nor the text null.
                        if (!applicationNo.equals("") &&!applicationNo.equals("null") && !applicationNo.equals(null)) {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNo);
                        } else {
                            applicationNoLayout.setVisibility(View.GONE);
                        }
                        // Cleared before rcData is parsed; the first member entry sets it back to
                        // the Existing Name prompt.
                        existingEnglishNameView.setText("");
                        // appData lists saved corrections, and a value that is the text null skips
                        // this block. Any entry switches the screen to summary mode: the form is
                        // hidden and the proceed, preview and edit-another-person views are shown.
                        if (jsonResponse.has("appData")) {
                            if (!jsonResponse.optString("appData").equals("null")) {
                                JSONArray ja_data = jsonResponse.getJSONArray("appData");
                                for (int i = 0; i < ja_data.length()
                                        ; i++) {
                                    JSONObject jObj = ja_data.getJSONObject(i);
                                    {
                                        proceedNextLayout.setVisibility(View.VISIBLE);
                                        previewCertificateLayout.setVisibility(View.VISIBLE);
                                        editAnotherPersonLayout.setVisibility(View.VISIBLE);
                                        previewInfoText.setVisibility(View.VISIBLE);
                                        correctedMemberLayout.setVisibility(View.VISIBLE);
                                        nameCorrectionLayout.setVisibility(View.GONE);
                                        NameChangeRecord record = new NameChangeRecord();
                                        record.setSerialNo(jObj.optString("serialNo"));
                                        record.setOldMalName(jObj.optString("oldMalName"));
                                        record.setNewMalName(jObj.optString("newMalName"));
                                        record.setOldEngName(jObj.optString("oldEngName"));
                                        record.setNewEngName(jObj.optString("newEngName"));
                                        record.setNameChangeReason(jObj.optString("nameChangeReason"));
                                        // Tamil names are copied only when the entry has
                                        // oldTamilName.
                                        if (jObj.has("oldTamilName")) {
                                            record.setOldTamilName(jObj.optString("oldTamilName"));
                                            record.setNewTamilName(jObj.optString("newTamilName"));
                                        }
                                        // A record is kept unless oldTamilName reads as the text
                                        // null. optString gives an empty string for a missing key,
                                        // so entries without that key are kept.
                                        if (!jObj.optString("oldTamilName").equals("null")) {
                                            memberRecords.add(record);
                                        }
                                    }
                                }
                                // The adapter is built once after the loop, over the accumulated
                                // list.
                                recyclerAdapter = new NameCorrectionAdapter(memberRecords, getApplicationContext());
                                correctedRecyclerView.setAdapter(recyclerAdapter);
                            }
                        }
                        // rcData lists the card's members for the spinner. An empty value hides
                        // the edit-another-person entry, and the text null skips the spinner
                        // build.
                        if (jsonResponse.has("rcData")) {
                            if (jsonResponse.optString("rcData").equals("") || jsonResponse.optString("rcData").equals(null)) {
                                editAnotherPersonLayout.setVisibility(View.GONE);
                            }
                            if (!jsonResponse.optString("rcData").equals("null")) {

                                JSONArray ja_data = jsonResponse.getJSONArray("rcData");
                                // memberNames is emptied before rebuilding, while memberList is
                                // appended to. The placeholder at index 0 keeps the two aligned
                                // when memberList starts empty, as it does after onCreate.
                                memberNames.clear();
                                for (int i = 0; i < ja_data.length()
                                        ; i++) {
                                    JSONObject jObj = ja_data.getJSONObject(i);
                                    {
                                        MemberItem memberItem = new MemberItem();
                                        // The first iteration inserts the Select Member
                                        // placeholder with serial 0 before the real member. For
                                        // members A and B, the spinner shows Select Member, A, B,
                                        // and memberList holds 0, A's serial, B's serial.
                                        if (i == 0) {
                                            memberItem.setSerialNo("0");
                                            memberItem.setName("Select Member");
                                            memberList.add(memberItem);
                                            memberItem = new MemberItem();
                                            memberNames.add("Select Member");
                                            existingEnglishNameView.setText("Existing Name");
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item, memberNames);
                                            memberSpinner.setAdapter(dataAdapter);
                                        }
                                        memberItem.setSerialNo(jObj.optString("serialNo"));
                                        memberItem.setName(jObj.optString("nameMal"));
                                        memberList.add(memberItem);
                                        memberNames.add(jObj.optString("nameMal"));
                                        // A new adapter is set on every iteration, and only the
                                        // last one, covering all members, remains. The selection
                                        // listener is replaced each time in the same way.
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item, memberNames);
                                        memberSpinner.setAdapter(dataAdapter);
                                        memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                // The position picks the serial from memberList.
                                                // Position 0 is the placeholder: it resets the label
                                                // and does not call loadMemberDetails.
                                                selectedSerialNo = memberList.get(position).getSerialNo();
                                                if(memberSpinner.getSelectedItemPosition() == 0){
                                                    existingEnglishNameView.setText("Existing Name");
                                                }
                                                else{
                                                    // Choosing a real member fetches that member's
                                                    // current names and language code.
                                                    loadMemberDetails();
                                                }
                                            }
                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {
                                            }
                                        });
                                    }
                                }
                            }
                        }
                   }
                    else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        if (getObj.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error Loading Members List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedAllMember);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoAllMembers);
                params.put("objections_local_5", encryptedObjections);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }
    
    /**
     * Binds views, reads the session values saved by earlier screens and starts the request chain
     * with loadAadhaarDetails. The button listeners registered afterwards act on state that later
     * replies fill in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_correction);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The progress dialog must exist before loadAadhaarDetails runs, because that call shows
        // it at once.
        progressDialog = new ProgressDialog(this);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView textViewtitle = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textViewtitle.setText("Name Correction");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs.getString("member_keys", "Error");
        // servc_iv, servc_init_hash and rc_no come from preferences written elsewhere. Each
        // missing value reads as the text Error and is then used as is in encryption and requests.
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rationCardNo = prefs.getString("rc_no", "Error");
        Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        memberSpinner = (Spinner) findViewById(R.id.spinnerAllMember);
        reasonSpinner = (Spinner) findViewById(R.id.spinnerReason);
        malayalamNameInput = (EditText) findViewById(R.id.nameInMal);
        englishNameInput = (EditText) findViewById(R.id.correctedNameEng);
        existingEnglishNameView = (TextView) findViewById(R.id.existNameEng);
        saveButton = (Button) findViewById(R.id.buttonSave);
        buttonClear = (Button) findViewById(R.id.buttonClear);
        previewCertificateLayout = (LinearLayout) findViewById(R.id.PreviewCertificate);
        previewInfoText = (TextView) findViewById(R.id.txtPreviewInformation);
        editAnotherPersonLayout = (LinearLayout) findViewById(R.id.editAnotherPerson);
        proceedNextLayout = (LinearLayout) findViewById(R.id.proceedNext);
        scrollView = (NestedScrollView) findViewById(R.id.fullScroll);
        rationCardNumberView = (TextView) findViewById(R.id.rationCardNumberText);
        clickMemberLayout = (LinearLayout) findViewById(R.id.clickMemberLayout);
        nameCorrectionLayout = (LinearLayout) findViewById(R.id.nameCorrectionLayout);
        existingMalayalamNameView = (TextView) findViewById(R.id.existNameInMal);
        progressFirst = (StateProgressBar) findViewById(R.id.progress_first);
        progressFinish = (StateProgressBar) findViewById(R.id.progessbar_finish);
        teluguNameInput = (EditText) findViewById(R.id.correctedNameTelugu);
        applicationNoText = (TextView) findViewById(R.id.applNumberText);
        tamilTeluguExistLayout = (LinearLayout) findViewById(R.id.tamilteluExistLayout);
        tamilTeluguLabel = (TextView) findViewById(R.id.textviewTamilTelu);
        existingNameInOtherLang = (TextView) findViewById(R.id.existNameInTmTel);
        tamilNameInput = (EditText) findViewById(R.id.correctedNameTamil);
        correctedMemberLayout = (LinearLayout) findViewById(R.id.correctedMemberLayout);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        // progressFirst gets its four step labels. The detail, summary and other-language views
        // start hidden, and server replies reveal them.
        progressFirst.setStateDescriptionData(stateDescriptions);
        rationCardNumberView.setText(rationCardNo);
        proceedNextLayout.setVisibility(View.GONE);
        previewCertificateLayout.setVisibility(View.GONE);
        clickMemberLayout.setVisibility(View.GONE);
        editAnotherPersonLayout.setVisibility(View.GONE);
        correctedMemberLayout.setVisibility(View.GONE);
        previewInfoText.setVisibility(View.GONE);
        tamilNameInput.setVisibility(View.GONE);
        teluguNameInput.setVisibility(View.GONE);
        tamilTeluguExistLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        // The lists are created before any request is sent, because the reply handlers add to
        // them.
        reasonList = new ArrayList<>();
        reasonNames = new ArrayList<>();
        memberList = new ArrayList<>();
        memberNames = new ArrayList<>();
        correctedRecyclerView = (RecyclerView)findViewById(R.id.correctedRecyclerView);
        // Saved corrections scroll horizontally in a single row.
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        correctedRecyclerView.setLayoutManager(layoutManager);
        correctedRecyclerView.setHasFixedSize(true);
        memberRecords = new ArrayList<>();
        loadAadhaarDetails();
        // validateInput also copies the trimmed inputs into the fields that saveApplication
        // encrypts, so saveApplication must not run without it.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInput()) {
                    saveApplication();
                }
            }
        });
        // Clear empties the two name inputs, returns both spinners to their placeholders at
        // position 0 and hides the member detail block. The Tamil and Telugu inputs keep their
        // text.
        buttonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                malayalamNameInput.setText("");
                englishNameInput.setText("");
                memberSpinner.setSelection(0);
                reasonSpinner.setSelection(0);
                clickMemberLayout.setVisibility(View.GONE);

            }
        });
        // Proceed passes function code 5, the application number, the member URL and the
        // objections flag to UploadCertificate.
        proceedNextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NameCorrectionActivity.this, UploadCertificate.class);
                intent.putExtra("functionCode", functionCode);
                intent.putExtra("ApplicationNumber", applicationNo);
                intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                intent.putExtra("activityName", "Name Correction");
                intent.putExtra("objections", objectionsStatus);
                startActivity(intent);
            }
        });
        // Preview needs WRITE_EXTERNAL_STORAGE. When it is missing, permission is requested with
        // code 1 and no download starts. onRequestPermissionsResult only logs, so the user has to
        // tap again after granting.
        previewCertificateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int REQUEST_CODE = 1;
                if (android.support.v4.content.ContextCompat.checkSelfPermission(NameCorrectionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //Permission is not granted
                    android.support.v4.app.ActivityCompat.requestPermissions(NameCorrectionActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
                }
                else{
                    downloadPreview();
                }
            }
        });
        // Switches back to the form and hides the summary views, without resetting the form fields
        // or spinners.
        editAnotherPersonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameCorrectionLayout.setVisibility(View.VISIBLE);
                correctedRecyclerView.setVisibility(View.GONE);
                correctedMemberLayout.setVisibility(View.GONE);
                proceedNextLayout.setVisibility(View.GONE);
                editAnotherPersonLayout.setVisibility(View.GONE);
                previewCertificateLayout.setVisibility(View.GONE);
            }
        });
        prefs.getString("serialNo", "Error");
    }

    /**
     * Back opens eServicesActivity, finishes this screen and consumes the key; other keys fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            intent = new Intent(NameCorrectionActivity.this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Every menu item, including the toolbar's up arrow, behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        intent = new Intent(NameCorrectionActivity.this, eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Only logs the outcome for request code 1; the download waits for a further tap. An empty
     * grantResults, as when the request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        if (requestCode == 1) {
            String permissionGrantedDenied = (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
                    ? "Permission Granted, Now you can use local drive ." : "Permission Denied, You cannot use local drive .";
            Log.e("value", permissionGrantedDenied);
        }
    }

    /**
     * Returning to this screen starts a fresh copy and finishes this one, so onCreate reruns the
     * whole request chain with the latest stored key.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(NameCorrectionActivity.this,NameCorrectionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registering here and removing the receiver in onPause limits it to the time the screen is in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,new IntentFilter("NameCorrection"));
    }

    /**
     * Fetches the chosen member's current names and language code. selectedSerialNo must already
     * be set, by the member spinner or by the broadcast.
     */
    public void loadMemberDetails() {
        // The member detail block becomes visible as soon as the request starts, before the reply
        // arrives.
        clickMemberLayout.setVisibility(View.VISIBLE);
        memberKeys = prefs.getString("member_keys", "Error");
        try {
            encryptedMemberNameActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), memberNameActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), selectedSerialNo.getBytes()), Base64.NO_WRAP);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.nameCorrectionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This reply is not checked for a status; initKey and language_code are read
                // directly. A missing key throws JSONException, which leaves the labels and
                // member_keys unchanged.
                progressDialog.dismiss();
                    try {
                    Log.e("ONMEMBERCLICKRESPONSE", "length " + response.length());
                    JSONObject jsonResponse = new JSONObject(response);
                    memberInitKey = jsonResponse.getString("initKey");
                    // languageCode is kept in a field because saveApplication later uses it to
                    // choose the other-language name.
                    languageCode = jsonResponse.getString("language_code");
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("member_keys", memberInitKey);
                    editor.apply();
                    // Code 2 reveals the Tamil input and code 3 reveals teluguNameInput with the
                    // label Name In Kanada. Any other code reveals neither.
                    if(languageCode.equals("2")){
                        tamilTeluguExistLayout.setVisibility(View.VISIBLE);
                        tamilNameInput.setVisibility(View.VISIBLE);
                        tamilTeluguLabel.setText("Name In Tamil");
                    }
                    if(languageCode.equals("3")){
                        tamilTeluguExistLayout.setVisibility(View.VISIBLE);
                        tamilTeluguLabel.setText("Name In Kanada");
                        teluguNameInput.setVisibility(View.VISIBLE);
                    }  
                    // rcData here is a single object. otherLan is shown only when present and not
                    // the text null; otherwise the label keeps its earlier text.
                    JSONObject jObj = jsonResponse.getJSONObject("rcData");
                    if(jObj.has("otherLan") ) {
                        if (!jObj.optString("otherLan").equals("null")){
                            existingNameInOtherLang.setText(jObj.getString("otherLan"));
                        }
                    }
                    // nameEng and nameMal are required. If either is missing, getString throws and
                    // the labels after it are not updated.
                    existingEnglishName = jObj.getString("nameEng");
                    existingEnglishNameView.setText(existingEnglishName);
                    existingMalayalamNameView.setText(jObj.getString("nameMal"));

                } 
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Name Not Found", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedMemberNameActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRationNo);
                params.put("serialNo", encryptedSerialNo);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the server-rendered preview of the current application, writes it to
     * NameCorrectionPreview.pdf and opens it. It needs applicationNo, which loadMembers or
     * saveApplication sets.
     */
    public void downloadPreview() {
        printKey = prefs.getString("member_keys", "Error");
        try {
            previewActivityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), previewDataActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // printOption 1 and function code 5 are encrypted with the same key as the other
            // fields. All five values must be encrypted before the reply rotates the key.
            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Print_Response", "length " + response.length());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("success")) {
                        // The rotated key is stored before the PDF is handled, so a later file
                        // error still leaves the chain usable.
                        printInitKey = jsonResponse.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", printInitKey);
                        editor.apply();
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");
                        // data.preview holds the PDF as Base64 text; the decoded bytes are written
                        // to disk unchanged.
                        String data = jsonObject.getString("preview");
                        Log.e("previewData", data.toString());
                        String decodedPdf = decodeBase64(data);
                        // Flag 0 is Base64.DEFAULT, the same decoding that decodeBase64 uses.
                        byte[] pdfAsBytes = Base64.decode(data, 0);
                        Log.e("pdfAsBytes", pdfAsBytes.toString());
                        if (Build.VERSION.SDK_INT>29){
                            savedPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/NameCorrectionPreview.pdf");
                        }
                        else {
                            savedPdfFile = new File(getCacheDir()+"/NameCorrectionPreview.pdf");
                        }
                            Log.e("filePath", savedPdfFile.toString());
                            FileOutputStream os;
                            // append false truncates any earlier preview, so the file holds only
                            // this reply. The stream is closed in finally even if the write fails.
                            os = new FileOutputStream(savedPdfFile, false);
                            try {
                                os.write(pdfAsBytes);
                                os.flush();
                            } finally {
                                os.close();
                            }
                            // openPdf rebuilds the same path and hands it to a viewer.
                            openPdf();

                    } else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        if (getObj.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                        }
                    }
                    
                }
                catch (JSONException e) {
                    e.printStackTrace();
                } 
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_SHORT).show();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", previewActivityCode);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("applNo", encryptedApplNo);
                params.put("rcNo", encryptedRcNo);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the correction reasons for function code 5 into the reason spinner, with Select Reason
     * at position 0.
     */
    public void loadReasons() {
        reasonListKey = prefs.getString("member_keys", "Error");
        try {
            encryptedReasonActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), reasonActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunctionCodeRsn = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Reason_Response", "length " + response.length());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonResponse.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // Both lists are cleared before filling, so a repeated call, such as one
                        // from the broadcast, starts fresh and keeps them aligned. With an empty
                        // data array the loop never runs: no placeholder is added and the spinner
                        // adapter is not replaced.
                        reasonNames.clear();
                        reasonList.clear();
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ReasonItem reasonItem = new ReasonItem();
                            // The first iteration adds the placeholder with reason code 0 before
                            // the first real reason.
                            if (i == 0) {
                                reasonItem.setReasonCode("0");
                                reasonItem.setReasonDesc("Select Reason");
                                reasonList.add(reasonItem);
                                reasonItem = new ReasonItem();
                                reasonNames.add("Select Reason");
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, reasonNames);
                                reasonSpinner.setAdapter(dataAdapter);
                            }
                            reasonItem.setReasonCode(jsonObject.optString("reasonCode"));
                            reasonItem.setReasonDesc(jsonObject.optString("reasonDesc"));
                            reasonList.add(reasonItem);
                            reasonNames.add(jsonObject.optString("reasonDesc"));
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, reasonNames);
                            reasonSpinner.setAdapter(dataAdapter);
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    // The position indexes reasonList, so position 0 yields code 0
                                    // and the placeholder text, which validateInput rejects.
                                    selectedReasonCode = reasonList.get(position).getReasonCode();
                                    selectedReasonDesc = reasonList.get(position).getReasonDesc();
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // On an edit, getPosition finds the index of the saved reason text in
                            // the adapter. With reasons A and B and changeReason B, position 2 is
                            // selected. This runs on every iteration; the last one, with all
                            // reasons present, sets the final selection.
                            if(editFlag.equals("1")) {
                                ArrayAdapter ad = (ArrayAdapter)reasonSpinner.getAdapter();
                                reasonSpinner.setSelection(ad.getPosition(changeReason));
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        if (getObj.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                        }
                    }
                } 
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error Loading Reason List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedReasonActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunctionCodeRsn);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Reopens an incomplete application for editing, sending activity edit_incomplete with the
     * card, application number and function code. On success it stores the key and starts a new
     * NameCorrectionActivity, which runs the chain again.
     */
    public void editApplication() {
        reasonListKey = prefs.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), editIncompleteKey.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encryptedFunctionCodeRsn = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), reasonListKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Edit_Response", "length " + response.length());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonResponse.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // The new instance is started without finishing this one.
                        Intent intent = new Intent(getApplicationContext(), NameCorrectionActivity.class);
                        startActivity(intent);
                    } else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        if (getObj.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo", encryptedApplNo);
                params.put("funCode", encryptedFunctionCodeRsn);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the member's corrected names and reason as a draft. The values come from fields filled
     * by validateInput, the member spinner and the reason spinner.
     */
    public void saveApplication() {
        saveKey = prefs.getString("member_keys", "Error");
        try {
            encryptedSaveActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNoMembers = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedFunctionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedSerialNoSave = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), selectedSerialNo.getBytes()), Base64.NO_WRAP);
            encryptedNewMal = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), enteredMalayalamInput.getBytes()), Base64.NO_WRAP);
            encryptedNewEng = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), enteredEnglishName.getBytes()), Base64.NO_WRAP);
            encryptedReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), selectedReasonCode.getBytes()), Base64.NO_WRAP);
            // Only codes 2 and 3 encrypt an other-language name: Tamil for 2, the Telugu field for
            // 3. getParams applies the same test and sends an empty string otherwise.
            if(languageCode.equals("2")){
                encryptedOtherName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), tamilName.getBytes()), Base64.NO_WRAP);
            }
            if(languageCode.equals("3")){
                encryptedOtherName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), saveKey.getBytes(), teluguName.getBytes()), Base64.NO_WRAP);
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.nameCorrSaveUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e("SaveResponse", "length " + response.length());
                    String status = jsonResponse.getString("status");
                    // Both update and save, after trimming, count as success. The reply's key,
                    // application number and slNO are stored, the name inputs are cleared and a
                    // dialog offers to reload the screen.
                    if (status.trim().equals("update") || status.trim().equals("save")) {
                        sessionInitKey = jsonResponse.getString("initKey");
                        applicationNo = jsonResponse.getString("applNo");
                        String serialNumber = jsonResponse.getString("slNO");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", sessionInitKey);
                        editor.putString("corrected_appli_number", applicationNo);
                        editor.putString("corrected_serial_number", serialNumber);
                        editor.apply();
                        malayalamNameInput.setText("");
                        englishNameInput.setText("");
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), NameCorrectionActivity.class);
                                startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(NameCorrectionActivity.this, "Application Saved In Draft", R.drawable.ic_success, listener);
                    } 
                    else if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String getObj = jsonObject.getJSONObject("data").getString("errorMessage");
                        new DialogHelper().showDialog(NameCorrectionActivity.this, getObj, R.drawable.network_error);
                    }
                } 
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } 
                    else {
                        new DialogHelper().showDialog(NameCorrectionActivity.this, "Error In Save in Data", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedSaveActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoMembers);
                params.put("slNO", encryptedSerialNoSave);
                params.put("funCode", encryptedFunctionCode);
                params.put("newMal", encryptedNewMal);
                params.put("newEng", encryptedNewEng);
                params.put("resonCode", encryptedReasonCode);
                // Example: languageCode 3 sends the encrypted teluguName, and the default 0 sends
                // an empty string.
                params.put("newOther", ((languageCode.equals("2")||languageCode.equals("3"))? encryptedOtherName:""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Checks the member, the Malayalam name, the English name and the reason, in that order. It
     * stops at the first failure with a toast or a field error and returns false, and returns true
     * only when all pass. A chosen member with a blank Malayalam field sets the error on that
     * field and returns false without checking the rest.
     */
    public boolean validateInput() {
        boolean value = false;
        // Trimmed copies go into fields that saveApplication encrypts. The Tamil and Telugu values
        // are read but never checked, so they may be empty.
        enteredMalayalamInput = malayalamNameInput.getText().toString().trim();
        enteredEnglishName = englishNameInput.getText().toString().trim();
        tamilName = tamilNameInput.getText().toString().trim();
        teluguName = teluguNameInput.getText().toString().trim();
        // A null selection and the placeholder text both count as no member chosen.
        if (memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),
                    "Please Select Atleast One Member",
                    Toast.LENGTH_SHORT).show();

        } else if (enteredMalayalamInput.equals("")) {
            malayalamNameInput.setFocusable(true);
            malayalamNameInput.setError("Please Enter Name in Malayalam");
        }else if (enteredEnglishName.equals("")) {
            englishNameInput.setFocusable(true);
            englishNameInput.setError("Enter Corrected Name in English");
        }  else if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select Reason")){
            reasonSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),
                    "Please Select Reason",
                    Toast.LENGTH_SHORT).show();
        }
        else {
            value = true;
        }
        return value;
    }

    /**
     * Stops the shared queue when the screen is destroyed, so any queued request is no longer
     * dispatched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Returns one queue per activity instance. It is created on first use from the application
     * context, so the queue does not hold a reference to the activity.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
