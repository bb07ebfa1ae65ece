/*
 * Runs a card transfer request for one card number through a chain of encrypted POST requests,
 * each started from the success handler of the one before it. Startup checks the members' identity
 * data, then fetches the application's state. Depending on that state it offers an edit, jumps to
 * document upload, shows a finished summary, or fills two spinners (destination TSO and reason) so
 * the user can save a draft. Every request encrypts its fields with the key stored under
 * "member_keys", and every success stores the response's new "initKey" there, so the calls must
 * run one after another. A saved draft can be downloaded as a PDF preview and opened in an outside
 * viewer, and the screen relaunches itself on restart so all state is reloaded.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;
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
 * The activity is the single click listener for its save, clear, edit, proceed and preview views,
 * and onClick tells them apart by comparing view references.
 */
public class TransferCards extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Created on first use by getRequestQueue, shared by every request this instance sends, and
     * stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Each *FunctionName string is encrypted into a request's "activity" parameter to pick the
     * server operation. functionCode "20" is encrypted into "funCode" and also forms the
     * objections parameter name in loadTransferDetails. objectionsStatus starts at "0" until
     * preferences or a response replace it.
     */
    String memberKeys, serviceIv, initHash, rationCardNo, functionCode = "20", reasonFunctionName = "getReason", destTsoFunctionName = "destinationTso",
            saveFunctionName = "save", transferDetailsFunctionName = "transferedDetails", previewFunctionName = "previewData",
            printOptionDefault = "1", aadhaarFunctionName = "getAdhaar", editIncompleteFunctionName = "edit_incomplete", objectionsStatus = "0";
    /**
     * selectedDestTsoCode and reasonCode are set by the spinner listeners and sent by
     * saveTransferDraft. applicationNo stays null until the transfer details or save response sets
     * it, and the preview and edit requests encrypt it.
     */
    String reasonEnc, destTsoCodeEnc, activityEnc, funCodeEnc, rcNoEnc, reasonCode, selectedDestTsoCode, applicationNo, tsoInitKey, reasonInitKey;
    /**
     * savedDestTso, savedDestTsoCode and savedReason hold the draft the server returned in
     * "appData". The list loaders use them to preselect the spinners.
     */
    String rcNoEncrypted, activityEncrypted, savedDestTso, savedReason, savedDestTsoCode, previewActivityEnc, previewFunCodeEnc;
    String previewApplNoEnc, printOptionEnc, funCodeEncrypted, appStatus, applDate, objectionsEnc, editMemberKey, remarkIncomplete, editIncomplete;

    /**
     * previewFile is written by downloadPreviewPdf. openPreviewPdf builds previewPdfFile for the
     * same path and hands it to the viewer.
     */
    File previewFile, previewPdfFile;

    /**
     * Assigned only inside response handlers. Every method that reads it therefore needs an
     * earlier successful response, the first being the one in loadAadhaarDetails.
     */
    SharedPreferences prefs;
    LinearLayout proceedNextLayout, previewLayout, editedTransferLayout, editButtonLayout,applicationNoLayout,
            transferCardLayout;
    Spinner destTsoSpinner, reasonSpinner;
    Button saveButton, clearButton;
    TextView rationCardNumberText, editedDestTsoText, editedReasonText,applNumberText;
    StateProgressBar progressBar, finishProgressBar;

    /**
     * Each item list runs parallel to its label list. Index 0 of both is a "Select" placeholder,
     * so spinner position n maps to item n.
     */
    ArrayList<ReasonItem> reasonList;
    ArrayList<TsoItem> tsoList;

    ArrayList<String> reasonLabels;
    ArrayList<String> tsoLabels;

    /**
     * Cleared at the start of each save and refilled from a "pendingApplications" error response.
     */
    private List<PendingApplication> pendingList;

    RecyclerView.Adapter pendingAdapter;
    RecyclerView.LayoutManager pendingLayoutManager;

    /**
     * The four step labels shown by progressBar, set in onCreate.
     */
    String[] stepDescriptions = {"Edit", "Upload \nDocuments", "Upload \nApplication", "Final\nSubmit"};

    @Override
    public void onClick(View v) {
        // The draft is sent only when both spinners hold a real choice. Otherwise
        // validateSelections shows a toast for each missing one.
        if ((v == saveButton)) {
            if (validateSelections()) {
                saveTransferDraft();
            }
        }

        // Swaps the saved-draft summary back for the spinner form. The spinners already hold the
        // saved values that the list loaders preselected.
        if ((v == editButtonLayout)) {
            transferCardLayout.setVisibility(View.VISIBLE);
            editedTransferLayout.setVisibility(View.GONE);

        }

        // Uses the same extras as the automatic jump in loadTransferDetails for "Submitted
        // Application", so both places must change together.
        if ((v == proceedNextLayout)) {
            Intent getDocumentsIntent = new Intent(getApplicationContext(), UploadCertificate.class);
            getDocumentsIntent.putExtra("functionCode", functionCode);
            getDocumentsIntent.putExtra("ApplicationNumber", applicationNo);
            getDocumentsIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            getDocumentsIntent.putExtra("activityName", "Transfer Card");
            getDocumentsIntent.putExtra("objections", objectionsStatus);
            startActivity(getDocumentsIntent);
        }

        // Writing the preview needs storage permission on older releases. When it is missing, this
        // tap only requests it with request code 1 and downloads nothing.
        if ((v == previewLayout)) {
            String[] permissionRequest = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //If permission is not granted, request it
            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, permissionRequest, 1);
            } else {

                downloadPreviewPdf();
            }
        }

        // Position 0 is the "Select" placeholder, so this returns both spinners to the unselected
        // state that validateSelections rejects.
        if ((v == clearButton)) {
            destTsoSpinner.setSelection(0);
            reasonSpinner.setSelection(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_cards);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);

        TextView toolbarTextView = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarTextView.setText("Transfer Card");

        setSupportActionBar(toolbar);
        // The Up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PreferenceManager.getDefaultSharedPreferences(TransferCards.this);
        // Reads the same default preferences that the response handlers write, so keys stored by
        // one request are visible to the next.
        SharedPreferences autologinprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        progressDialog = new ProgressDialog(this);

        destTsoSpinner = findViewById(R.id.destTsoSpinner);
        reasonSpinner = findViewById(R.id.reasonSpinner);

        saveButton = findViewById(R.id.saveTransfer);
        proceedNextLayout = findViewById(R.id.proceedNext);
        previewLayout = findViewById(R.id.previewTransferCard);
        clearButton = findViewById(R.id.clearTransfer);

        progressBar = (StateProgressBar) findViewById(R.id.progress_transfercard);
        finishProgressBar = (StateProgressBar) findViewById(R.id.progessbar_trnfrcard_finish);

        rationCardNumberText = findViewById(R.id.rationCardNumberText);
        editedDestTsoText = findViewById(R.id.editedDestTso);
        editedReasonText = findViewById(R.id.editedReason);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applNumberText = findViewById(R.id.applNumberText);

        editedTransferLayout = findViewById(R.id.editedTransferLayout);
        transferCardLayout = findViewById(R.id.transferCardLayout);

        editButtonLayout = findViewById(R.id.editTransferButton);

        // Proceed and preview stay hidden until the transfer details response reports a saved
        // "appData".
        proceedNextLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);

        progressBar.setStateDescriptionData(stepDescriptions);

        // A missing preference comes back as the text "Error", and that text would then be
        // encrypted and sent as it is.
        memberKeys = autologinprefs.getString("member_keys", "Error");
        serviceIv = autologinprefs.getString("servc_iv", "Error");
        initHash = autologinprefs.getString("servc_init_hash", "Error");
        rationCardNo = autologinprefs.getString("rc_no", "Error");
        rationCardNumberText.setText(rationCardNo);

        reasonList = new ArrayList<ReasonItem>();
        reasonLabels = new ArrayList<String>();

        tsoList = new ArrayList<TsoItem>();
        tsoLabels = new ArrayList<String>();

        pendingList = new ArrayList<PendingApplication>();

        editedTransferLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);

        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        proceedNextLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        editButtonLayout.setOnClickListener(this);

        // Starts the request chain. Every other load is started from a success handler or a click.
        loadAadhaarDetails();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to eServicesActivity and finishes this screen, so it does not stay on the
        // back stack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(TransferCards.this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item, including Up, leads to eServicesActivity the same way the back key
        // does.
        Intent intent = new Intent(TransferCards.this, eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Whenever the activity returns from being stopped, for example after the upload screen or the
     * PDF viewer, it relaunches itself and finishes. All lists, keys and layouts are then rebuilt
     * from the server. saveTransferDraft's dialog also calls this directly.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent i = new Intent(TransferCards.this, TransferCards.class);
        startActivity(i);
        finish();
    }


    /**
     * Sends the encrypted card number to the identity details endpoint. On success it stores the
     * new key, queues loadTransferDetails, then scans each member returned for missing identity
     * data.
     */
    public void loadAadhaarDetails() {
        try {
            // Both values are encrypted with serviceIv and the key from preferences, then Base64
            // encoded without line breaks. An encryption failure is only printed, and the request
            // still goes out with whatever the fields held before.
            activityEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), aadhaarFunctionName.getBytes()), Base64.NO_WRAP);
            rcNoEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be dismissed by the user. Each response and error handler dismisses it
        // as its first step.
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // apply updates the in-memory preferences at once, so
                                // loadTransferDetails, called just below, reads this new key from
                                // prefs.
                                memberKeys = jsonObject.getString("initKey");
                                // This is the first place the prefs field is assigned. The later
                                // loaders depend on it.
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();

                                // Queued before the member loop runs. Volley delivers its response
                                // later on the main thread, after this handler returns.
                                loadTransferDetails();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject adhaaarDataObject = dataArray.getJSONObject(i);
                                    AadhaarMember aadhaarDetailsObj = new AadhaarMember();
                                    aadhaarDetailsObj.setUidNo(adhaaarDataObject.optString("uid_no"));
                                    aadhaarDetailsObj.setUidNoEntry(adhaaarDataObject.optString("uid_no_entry"));
                                    aadhaarDetailsObj.setNri(adhaaarDataObject.optString("nri"));

                                    // getString turns a JSON null into the text "null", which this
                                    // check catches. A dialog is raised for each member that
                                    // matches, so several such members produce several dialogs.
                                    if (adhaaarDataObject.getString("uid_no").contains("null") &&
                                            adhaaarDataObject.getString("uid_no_entry").contains("null") &&
                                            adhaaarDataObject.getString("nri").contains("N")
                                    ) {

                                        View.OnClickListener positivelistener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent addAdhaarIntent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(addAdhaarIntent);

                                            }
                                        };

                                        DialogHelper positiveDialogHelper = new DialogHelper();
                                        positiveDialogHelper.showDialogWithListener(TransferCards
                                                        .this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error,
                                                positivelistener);

                                    }

                                }


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getAdhaarErrorResponse", error.toString());
                        // A network error is only logged. A timeout gets a toast, and any other
                        // error gets a dialog.
                        if (error instanceof NetworkError) {
                            // no message for this error type
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error in  Loading Adhaar Details",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            // Volley calls this while building the form-encoded body, so the fields are read at
            // send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncrypted);
                params.put("rcNo", rcNoEncrypted);
                params.put("initHash", initHash);
                return params;
            }

        };
        // Sets a 5000 ms timeout with one retry. Under Volley's backoff rule, a multiplier of 1.0
        // doubles the retry's timeout to 10000 ms, so an unreachable server takes about 15 s to
        // fail.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the application's current state and takes one of four paths: edit prompt, document
     * upload, finished summary, or loading the destination list. Independently, it shows the saved
     * draft when "appData" is present.
     */
    public void loadTransferDetails() {
        // Reads prefs, so this may only run after loadAadhaarDetails has succeeded and assigned
        // it.
        memberKeys = prefs.getString("member_keys", "Error");
        // A stored objection status missing from preferences becomes "0". Otherwise the value a
        // previous response saved is sent again.
        objectionsStatus = prefs.getString("getTranfrCrdObjStatus", "Error").equals("Error")? "0": prefs.getString("getTranfrCrdObjStatus", "Error");

        try {
            activityEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), transferDetailsFunctionName.getBytes()), Base64.NO_WRAP);
            funCodeEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            rcNoEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // The objection status is encrypted like the other fields and sent under a parameter
            // name built from functionCode.
            objectionsEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), objectionsStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.transferCardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The response's "initKey" becomes the key the next request must
                                // use.
                                tsoInitKey = jsonObject.getString("initKey");
                                applicationNo = jsonObject.getString("applNo");
                                appStatus = jsonObject.getString("appStatus");
                                applDate = jsonObject.getString("applDate");
                                objectionsStatus = jsonObject.getString("objections");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", tsoInitKey);
                                // The application status and objection status are stored next to
                                // the key, so a later run of this method sends the same objection
                                // value.
                                editor.putString("application_status", appStatus);
                                editor.putString("getTranfrCrdObjStatus", objectionsStatus);
                                editor.apply();

                                // An application number that is empty or the text "null" hides the
                                // number row.
                                if(applicationNo.equals("") || applicationNo.equals("null") || applicationNo.equals(null)){
                                    applicationNoLayout.setVisibility(View.GONE);
                                }else {
                                    applicationNoLayout.setVisibility(View.VISIBLE);
                                    applNumberText.setText(applicationNo);
                                }

                                // These two fields appear only in some responses. When they are
                                // absent, editIncomplete keeps its earlier value, null at first,
                                // which "1".equals accepts.
                                if(jsonObject.has("edit_incomplete")){
                                    editIncomplete = jsonObject.getString("edit_incomplete");
                                    remarkIncomplete = jsonObject.getString("remark_incomplete");
                                }

                                // The incomplete-edit check comes before the status checks.
                                // Objections "1" with edit_incomplete "1" shows the edit prompt
                                // whatever appStatus says.
                                if (objectionsStatus.equals("1") && "1".equals(editIncomplete)) {

                                    try{


                                        DialogHelper dialogHelper = new DialogHelper();
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Asks the server to reopen the application for
                                                // editing.
                                                loadEditDetails();
                                            }
                                        };
                                        dialogHelper.showDialogWithListener(TransferCards.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " \nYou may edit the application", R.drawable.ic_pencil_edit, listener);
                                    }catch (WindowManager.BadTokenException exception){
                                        // window no longer valid, dialog is skipped
                                    }


                                } else if (appStatus.equals("Submitted Application")) {
                                    // A submitted application skips the form and goes straight to
                                    // document upload, with the same extras as the proceed button.
                                    Intent getDocumentsIntent = new Intent(TransferCards.this, UploadCertificate.class);
                                    getDocumentsIntent.putExtra("functionCode", functionCode);
                                    getDocumentsIntent.putExtra("ApplicationNumber", applicationNo);
                                    getDocumentsIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                    getDocumentsIntent.putExtra("activityName", "Transfer Card");
                                    getDocumentsIntent.putExtra("objections", objectionsStatus);
                                    startActivity(getDocumentsIntent);

                                } else if (appStatus.equals("Final Submitted Application")) {
                                    // A finished application resets the stored objection status to
                                    // "0", so the next transfer starts without objections. The
                                    // editor is reused after its earlier apply.
                                    editor.putString("getTranfrCrdObjStatus", "0");
                                    editor.apply();

                                    // The finish bar replaces the step bar to show the completed
                                    // state.
                                    finishProgressBar.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                    Rect rect = new Rect();
                                    Window window = TransferCards.this.getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(rect);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TransferCards.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(TransferCards.this.getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                    // The summary dialog gets at least a quarter of the visible
                                    // frame, so a 1080 x 1920 frame gives a 270 x 480 minimum.
                                    dialogView.setMinimumWidth((int) (rect.width() * 1 / 4f));
                                    dialogView.setMinimumHeight((int) (rect.height() * 1 / 4f));
                                    builder.setView(dialogView);

                                    final AlertDialog finalAlertDialog = builder.create();

                                    Button doneButton = dialogView.findViewById(R.id.popup_application_btn_dialog);
                                    TextView serviceNameText = dialogView.findViewById(R.id.popup_appli_srvcname);
                                    TextView applNoText = dialogView.findViewById(R.id.poup_application_no);
                                    TextView applDateText = dialogView.findViewById(R.id.correctedDate);
                                    TextView rationCardNoText = dialogView.findViewById(R.id.rationNo);

                                    serviceNameText.setText("Transfer Card");
                                    applNoText.setText(applicationNo);
                                    applDateText.setText(applDate);
                                    rationCardNoText.setText(rationCardNo);

                                    doneButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Done opens eServicesActivity.
                                            Intent eServiceIntent = new Intent(getApplicationContext(), eServicesActivity.class);
                                            startActivity(eServiceIntent);
                                        }
                                    });
                                    finalAlertDialog.show();

                                } else {
                                    // Only this branch loads the lists. It is queued before
                                    // savedDestTso is assigned below, but its response is handled
                                    // later on the main thread, so the saved values are in place
                                    // by then.
                                    loadDestinationTsoList();

                                }

                                // Runs after whichever branch was taken above, for every status.
                                if (jsonObject.has("appData")) {
                                    // optString returns the text "null" for a JSON null, which
                                    // this check rejects.
                                    if (!jsonObject.optString("appData").equals("null")) {
                                        // Only the first element of the "appData" array is used.
                                        JSONObject appDataObject = jsonObject.getJSONArray("appData").getJSONObject(0);

                                        editedTransferLayout.setVisibility(View.VISIBLE);
                                        transferCardLayout.setVisibility(View.GONE);

                                        editedDestTsoText.setText(appDataObject.optString("destTSO"));
                                        editedReasonText.setText(appDataObject.optString("reason"));
                                        proceedNextLayout.setVisibility(View.VISIBLE);
                                        previewLayout.setVisibility(View.VISIBLE);
                                        // Kept to preselect the spinners. The code and name
                                        // together rebuild the destination label.
                                        savedDestTso = appDataObject.getString("destTSO");
                                        savedDestTsoCode = appDataObject.getString("destination_tso");
                                        savedReason = appDataObject.getString("reason");

                                    } else {
                                        // INVISIBLE keeps the buttons' space in the layout, unlike
                                        // the GONE set in onCreate.
                                        editedTransferLayout.setVisibility(View.GONE);
                                        proceedNextLayout.setVisibility(View.INVISIBLE);
                                        previewLayout.setVisibility(View.INVISIBLE);

                                    }
                                }


                            } else if (status.equals("error")) {
                                // The error text "Invalid Activity" is shown as "Network Slow".
                                // Any other text is shown as the server sent it.
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                String errorText = errObject.getString("errorMessage");
                                if(errorText.equals("Invalid Activity")){
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            "Network Slow",
                                            R.drawable.network_error);
                                }else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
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
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading Tso List",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEnc);
                params.put("initHash", initHash);
                params.put("rcNo", rcNoEnc);
                // With functionCode "20", the parameter name becomes "objections_local_20".
                params.put("objections_" + "local" + "_" + functionCode, objectionsEnc);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }

    /**
     * Sends the edit request for the current application. On success it stores the new key and
     * opens a fresh TransferCards so the reopened application loads from scratch.
     */
    public void loadEditDetails() {

        // The key is held in its own field here and read from prefs like the other loaders.
        editMemberKey = prefs.getString("member_keys", "Error");

        try {
            activityEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(),editIncompleteFunctionName.getBytes()), Base64.NO_WRAP);
            rcNoEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(),rationCardNo.getBytes()), Base64.NO_WRAP);
            // applicationNo was set by loadTransferDetails before its dialog offered this edit.
            previewApplNoEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            funCodeEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                editMemberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", editMemberKey);
                                editor.apply();

                                // Starts a new instance of this screen. This handler does not
                                // finish the current one.
                                Intent intent = new Intent(getApplicationContext(), TransferCards.class);
                                startActivity(intent);

                            } else if (status.equals("error")) {
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                String errorText = errObject.getString("errorMessage");
                                if(errorText.equals("Invalid Activity")){
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            "Network Slow",
                                            R.drawable.network_error);
                                }else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("EDiterrorresponse", error.toString());

                        if (error instanceof NetworkError) {
                            // no message for this error type
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncrypted);
                params.put("initHash", initHash);
                params.put("rcNo", rcNoEncrypted);
                params.put("applNo", previewApplNoEnc);
                params.put("funCode", funCodeEncrypted);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the destination TSO list. On success it stores the new key, queues loadReasonList
     * and fills the destination spinner, preselecting the saved destination if there is one.
     */
    public void loadDestinationTsoList() {

        // Reads the key that the transfer details response stored.
        memberKeys = prefs.getString("member_keys", "Error");

        try {
            activityEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), destTsoFunctionName.getBytes()), Base64.NO_WRAP);
            funCodeEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            rcNoEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                tsoInitKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", tsoInitKey);
                                editor.apply();

                                // Queued before the loop. loadReasonList reads prefs right away,
                                // so it encrypts with the key stored just above.
                                loadReasonList();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject tsoDataObject = dataArray.getJSONObject(i);
                                    TsoItem tsoDataObj = new TsoItem();

                                    // The placeholder is added only when the first real item
                                    // arrives. An empty array leaves the spinner without an
                                    // adapter, and validateSelections then treats its null
                                    // selection as "Select".
                                    if(i == 0){
                                        tsoDataObj.setTsoCode("0");
                                        tsoDataObj.setTsoName("Select");
                                        tsoList.add(tsoDataObj);
                                        // A fresh object is made so the first real item does not
                                        // overwrite the placeholder just added.
                                        tsoDataObj = new TsoItem();
                                        tsoLabels.add("Select");
                                        ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, tsoLabels);
                                        destTsoSpinner.setAdapter(adapter);
                                    }
                                    tsoDataObj.setTsoCode(tsoDataObject.optString("destTSOCode"));
                                    tsoDataObj.setTsoName(tsoDataObject.optString("destTSOName"));

                                    tsoList.add(tsoDataObj);
                                    // Labels take the form code-name, so a code "T01" with the
                                    // name "Central" shows as "T01-Central". The restore lookup
                                    // below builds the same text.
                                    tsoLabels.add(tsoDataObject.optString("destTSOCode")+"-"+tsoDataObject.optString("destTSOName"));
                                    ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, tsoLabels);
                                    destTsoSpinner.setAdapter(adapter);

                                    destTsoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // The position indexes tsoList directly, which works
                                            // because the placeholder was added to both lists
                                            // first.
                                            selectedDestTsoCode = tsoList.get(position).getTsoCode();

                                        }

                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });

                                    // Runs on every pass. getPosition returns -1 until the
                                    // matching label has been added, and once it exists the
                                    // selection moves to it.
                                    if(savedDestTso != null && !savedDestTso.equals("")){
                                        ArrayAdapter<String> dtsoAdapter = (ArrayAdapter) destTsoSpinner.getAdapter();
                                        int positionDtso = dtsoAdapter.getPosition(savedDestTsoCode+"-"+savedDestTso);
                                        destTsoSpinner.setSelection(positionDtso);
                                    }


                                }


                            } else if (status.equals("error")) {
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                String errorText = errObject.getString("errorMessage");
                                if(errorText.equals("Invalid Activity")){
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            "Network Slow",
                                            R.drawable.network_error);
                                }else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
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
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading Tso List",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEnc);
                params.put("initHash", initHash);
                params.put("funCode", funCodeEnc);
                params.put("rcNo", rcNoEnc);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the reason list for this function code. On success it stores the new key and fills
     * the reason spinner, preselecting the saved reason. Unlike the destination list, labels are
     * the descriptions alone.
     */
    public void loadReasonList() {

        // Reads the key that the destination list response stored just before queuing this call.
        memberKeys = prefs.getString("member_keys", "Error");

        try {
            activityEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), reasonFunctionName.getBytes()), Base64.NO_WRAP);
            funCodeEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }


        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                reasonInitKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", reasonInitKey);
                                editor.apply();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                // The same placeholder pattern as the destination list: "Select"
                                // with code "0" goes in front of the first real item, and nothing
                                // is added for an empty array.
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject reasonDataObject = dataArray.getJSONObject(i);
                                    ReasonItem reasonDataObj = new ReasonItem();

                                    if (i == 0) {
                                        reasonDataObj.setReasonCode("0");
                                        reasonDataObj.setReasonDesc("Select");
                                        reasonList.add(reasonDataObj);
                                        reasonDataObj = new ReasonItem();
                                        reasonLabels.add("Select");
                                        ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, reasonLabels);
                                        reasonSpinner.setAdapter(adapter);
                                    }

                                    reasonDataObj.setReasonCode(reasonDataObject.optString("reasonCode"));
                                    reasonDataObj.setReasonDesc(reasonDataObject.optString("reasonDesc"));

                                    reasonList.add(reasonDataObj);
                                    reasonLabels.add(reasonDataObject.optString("reasonDesc"));
                                    ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, reasonLabels);
                                    reasonSpinner.setAdapter(adapter);

                                    reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // Maps the spinner position to the reason code that
                                            // saveTransferDraft encrypts and sends.
                                            reasonCode = reasonList.get(position).getReasonCode();

                                        }

                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });

                                    // The saved reason is the description text itself, so it is
                                    // looked up directly among the labels.
                                    if(savedReason != null && !savedReason.equals("")){
                                        ArrayAdapter<String> reasonAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                        int positionReason = reasonAdapter.getPosition(savedReason);
                                        reasonSpinner.setSelection(positionReason);
                                    }

                                }


                            } else if (status.equals("error")) {
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                String errorText = errObject.getString("errorMessage");
                                if(errorText.equals("Invalid Activity")){
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            "Network Slow",
                                            R.drawable.network_error);
                                }else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network error is only logged. A timeout gets a toast, and any other
                        // error gets a dialog.
                        Log.e("getGaserror", error.toString());
                        if (error instanceof NetworkError) {
                            // no message for this error type
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading Lpg Data",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncrypted);
                params.put("initHash", initHash);
                params.put("funCode", funCodeEncrypted);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }


    /**
     * Asks the server for the application's preview as Base64 text. It decodes the text to bytes,
     * writes them to a fixed file name in app storage, then opens that file in a viewer.
     */
    public void downloadPreviewPdf() {

        memberKeys = prefs.getString("member_keys", "Error");

        try {
            previewActivityEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), previewFunctionName.getBytes()), Base64.NO_WRAP);
            previewFunCodeEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // applicationNo must already be set. The preview button appears only after a response
            // that set it.
            previewApplNoEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            rcNoEncrypted = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // printOptionDefault "1" is sent as the print option with every preview request.
            printOptionEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), printOptionDefault.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // Stores the new key even though this response also carries the
                                // PDF.
                                memberKeys = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();

                                JSONObject previewPdfObject = jsonObject.getJSONObject("data");
                                String previewPdfStrnig = previewPdfObject.getString("preview");
                                Log.e("previewData", previewPdfStrnig.toString());

                                NameCorrectionActivity.decodeBase64(previewPdfStrnig);
                                // Flag 0 is Base64.DEFAULT, which accepts text with line breaks.
                                byte[] pdfAsBytes = Base64.decode(previewPdfStrnig, 0);

                                Log.e("pdfAsBytes", pdfAsBytes.toString());

                                // From API level 30 the preview goes to the app's own Downloads
                                // directory; below that, it goes to the app's cache folder.
                                // openPreviewPdf rebuilds the same path, so
                                // both must change together.
                                if (Build.VERSION.SDK_INT > 29) {
                                    previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TransferCardToOtherPreview.pdf");
                                } else {
                                    previewFile = new File(getCacheDir() + "/TransferCardToOtherPreview.pdf");
                                }

                                Log.e("filePath", previewFile.toString());
                                // overwrite any earlier preview instead of appending to it
                                FileOutputStream os = new FileOutputStream(previewFile);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }


                                // Called only after the stream is closed, so the viewer sees the
                                // complete file.
                                openPreviewPdf();


                            } else if (status.equals("error")) {
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                String errorText = errObject.getString("errorMessage");
                                if(errorText.equals("Invalid Activity")){
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            "Network Slow",
                                            R.drawable.network_error);
                                }else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);

                                }

                            }
                        } catch (JSONException e) {
                            // JSON and file errors are only printed. The progress dialog was
                            // already dismissed, so the user sees nothing further.
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return;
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
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading Preview",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", previewActivityEnc);
                params.put("initHash", initHash);
                params.put("funCode", previewFunCodeEnc);
                params.put("applNo", previewApplNoEnc);
                params.put("rcNo", rcNoEncrypted);
                params.put("printOption", printOptionEnc);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);


    }

    /**
     * Builds a content URI for the preview file and asks the system for an app that shows PDFs. If
     * none exists, it shows a toast.
     */
    public void openPreviewPdf() {

        if (Build.VERSION.SDK_INT > 29) {
            previewPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/TransferCardToOtherPreview.pdf");
        } else {
            previewPdfFile = new File(getCacheDir(), "/TransferCardToOtherPreview.pdf");
        }
        // The authority must match a FileProvider declared in the manifest whose paths cover both
        // the downloads and cache folders. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uriPdfPath = FileProvider.getUriForFile(TransferCards.this, "in.gov.telvolix.enterationcard.provider", previewPdfFile);
        Log.e("create pdf uri path==>", "" + uriPdfPath);

        try {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(uriPdfPath, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grant flags let the viewer open the content URI without any storage permission
            // of its own.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Sends the chosen destination code and reason code as a draft. On success it stores the new
     * key and the application number, then offers to reload the screen. A "pendingApplications"
     * error lists the blocking applications in a dialog.
     */
    public void saveTransferDraft() {

        memberKeys = prefs.getString("member_keys", "Error");
        // Cleared so a repeated save does not show the previous attempt's entries twice.
        pendingList.clear();

        try {
            activityEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), saveFunctionName.getBytes()), Base64.NO_WRAP);
            funCodeEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            rcNoEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // Both codes come from the spinner listeners. validateSelections has already made sure
            // neither spinner is on its placeholder.
            destTsoCodeEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), selectedDestTsoCode.getBytes()), Base64.NO_WRAP);
            reasonEnc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.transferCardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                tsoInitKey = jsonObject.getString("initKey");
                                applicationNo = jsonObject.getString("applNo");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", tsoInitKey);
                                // The new application number is also kept under its own preference
                                // key.
                                editor.putString("transferCardAppNo", applicationNo);
                                editor.apply();

                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Calling onRestart directly relaunches the screen, which
                                        // then loads the saved draft and shows the proceed and
                                        // preview buttons.
                                        TransferCards.this.onRestart();
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(TransferCards.this,
                                        "Application Saved In Draft.,Press Proceed to Submit button to Continue.. ",
                                        R.drawable.ic_success, listener);

                            } else if (status.equals("error")) {
                                JSONObject errorDataObject = new JSONObject(response);
                                JSONObject errObject = errorDataObject.getJSONObject("data");
                                // Only this error shape opens the list dialog, with the server's
                                // error message as its heading. Any other error shows its message
                                // in a plain dialog.
                                if (errorDataObject.has("pendingApplications")) {
                                    Rect rect = new Rect();
                                    Window window = TransferCards.this.getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(rect);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TransferCards.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(TransferCards.this.getApplicationContext()).inflate(R.layout.layout_showpendingservies, viewGroup, false);
                                    // This dialog gets at least half the visible frame, so a 1080
                                    // x 1920 frame gives a 540 x 960 minimum.
                                    dialogView.setMinimumWidth((int) (rect.width() * 1 / 2f));
                                    dialogView.setMinimumHeight((int) (rect.height() * 1 / 2f));
                                    builder.setView(dialogView);

                                    final AlertDialog pendingDialog = builder.create();

                                    Button okButton = dialogView.findViewById(R.id.oksButtonPressed);
                                    ImageView closeImage = dialogView.findViewById(R.id.closeImageicon);
                                    TextView headingText = dialogView.findViewById(R.id.txtHeading);
                                    RecyclerView pendingRecyclerView = dialogView.findViewById(R.id.showAllPendingServices);

                                    pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                    pendingRecyclerView.setLayoutManager(pendingLayoutManager);
                                    pendingRecyclerView.setHasFixedSize(true);

                                    headingText.setText(errObject.optString("errorMessage"));

                                    JSONArray pendingArray = errorDataObject.getJSONArray("pendingApplications");
                                    for (int i = 0; i < pendingArray.length(); i++) {
                                        JSONObject pendingDataObject = pendingArray.getJSONObject(i);
                                        PendingApplication pendingApplication = new PendingApplication();
                                        pendingApplication.setFunName(pendingDataObject.optString("funName"));
                                        pendingApplication.setApplNo(pendingDataObject.optString("applNo"));
                                        // Each entry keeps only its function name and application
                                        // number for the adapter to show.
                                        pendingList.add(pendingApplication);
                                    }

                                    pendingAdapter = new FinishedServiceAdapter(pendingList, getApplicationContext());
                                    pendingRecyclerView.setAdapter(pendingAdapter);

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pendingDialog.dismiss();
                                        }
                                    });
                                    closeImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pendingDialog.dismiss();
                                        }
                                    });
                                    pendingDialog.show();

                                } else {
                                    String errorText = errObject.getString("errorMessage");
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(TransferCards.this,
                                            errorText,
                                            R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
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
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                        } else {
                            // Any other error
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(TransferCards.this,
                                    "Error Loading Tso List",
                                    R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEnc);
                params.put("initHash", initHash);
                params.put("rcNo", rcNoEnc);
                params.put("destTSOCode", destTsoCodeEnc);
                params.put("reason", reasonEnc);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0F));

        requestQueue.add(stringRequest);

    }

    /**
     * Checks both spinners by their shown text. Both checks always run, so both toasts can appear
     * together, and the result is false if either spinner still shows "Select".
     */
    public boolean validateSelections() {

        boolean isValid = true;
        // an empty spinner (list not loaded yet) counts as nothing selected
        String destTso = destTsoSpinner.getSelectedItem() == null ? "Select" : destTsoSpinner.getSelectedItem().toString().trim();

        if (destTso.equals("Select")) {
            isValid = false;
            destTsoSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Select Destination TSO", Toast.LENGTH_SHORT).show();
        }

        String reason = reasonSpinner.getSelectedItem() == null ? "Select" : reasonSpinner.getSelectedItem().toString().trim();

        // Reason labels are bare descriptions, so only the placeholder text "Select" means nothing
        // has been chosen.
        if (reason.equals("Select")) {
            isValid = false;
            reasonSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();
        }

        return isValid;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, hence the null check.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Builds the queue on first use with the application context, so the queue does not hold a
     * reference to this activity.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

}
