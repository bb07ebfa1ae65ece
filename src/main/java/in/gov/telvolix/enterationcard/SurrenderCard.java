/*
 * Runs the surrender-card flow for one ration card: on start it reads the session values from
 * default SharedPreferences, then chains loadAdhaarDetails into loadApplicationStatus to find out
 * whether an application is new, saved as a draft, incomplete, submitted or final. Radio groups
 * choose the surrender type (within state, outside state or death) and, for single-member cards,
 * whether the member is added to or transferred to another card. Each choice triggers a Volley
 * POST that fills a spinner or verifies a card. validateInputs gates saveSurrender, and
 * printPreview writes the returned PDF for openPdfPreview. Every request encrypts its fields with
 * the stored IV and the current "member_keys" value, and every successful reply stores a new
 * "initKey" under that key, so requests depend on the key left by the previous reply.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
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

import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.RelationItem;
import in.gov.telvolix.enterationcard.h.StateItem;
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
 * Most state lives in fields shared by all request methods: the encrypted* strings are filled just
 * before a request is queued and are read back in that request's getParams, and choice codes such
 * as destinationType, memberOption and cardChoice are set by the radio listeners and read by
 * validateInputs and saveSurrender.
 */
public class SurrenderCard extends AppCompatActivity implements View.OnClickListener {
    Button saveButton, proceedButton, previewButton;
    LinearLayout applicationNoLayout;
    TextView applicationNoText, rationCardNumberText, previewText, editAgainText;
    LinearLayout editedLayout;
    TextView proceedNextText;
    StateProgressBar progressBar;
    /**
     * Step captions for the StateProgressBar at the top of the screen. The four entries give the
     * bar four labelled states, and this screen only sets the descriptions, not which step is
     * current.
     */
    String[] progressLabels = {"Edit&\nSave", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    Toolbar toolbar;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy, so every request from this
     * activity shares one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * memberKey holds the key used for the next encryption and is reloaded from "member_keys"
     * before most requests. destStateCodeValue and destPlace start at "0" so Death and
     * unselected-state saves still have a value to encrypt. The encrypted* fields hold Base64 text
     * that the matching getParams reads when Volley builds the body.
     */
    String initKey, reasonCode, relationCode, initHash, encryptionIv, memberKey, destStateCodeValue = "0", destRationCard, destRelation, destTso,
            newStateName, reasonDesc, objectionStatus = "0", editIncomplete,
            remarkIncomplete, accessDate, previewData, rationCardNumber, totalMembers, applicationStatus, applicationNumber,
            encryptedActivity, encryptedRcNoRequest, encryptedFunCode, encryptedTsoTrans,
            checkAddTrans, destRationCardNo, rationCardNo, destinationType, memberOption, cardChoice, destPlace = "0", sessionMemberKey,
            encryptedRcNo, encryptedObjections, encryptedReason, encryptedDestPlace, encryptedDestStateCode, encryptedCheckState, encryptedCheckAddTrans,
            encryptedDestTso, encryptedDestCardCheck, encryptedDestCardRcNo, encryptedDestRcNo, encryptedRelationId, encryptedDestRcNoSecond,
            destTsoCode, encryptedAdhaarActivity;
    /**
     * Target of the FileProvider URI in openPdfPreview. It is rebuilt there from the same
     * directory and name that printPreview writes to.
     */
    File pdfFile;
    SharedPreferences prefs;
    /**
     * Saved surrender type from the draft ("Within State", "Outside State" or "Death"), compared
     * in loadApplicationStatus against the same texts the radio buttons show.
     */
    String checkState;
    EditText destPlaceEdit, rationCardEdit, destRationCardEdit;
    RadioGroup firstStateGroup, memberTransferGroup, destCardGroup;
    RadioButton selectedFirstStateButton, withinStateRadio, addMemberRadio, transferMemberRadio, selectedMemberButton, deathRadio,
            selectedDestCardButton, destCardYesRadio, destCardNoRadio, outsideStateRadio;

    LinearLayout outsideStateLayout, detailRationSearchLayout, fullLayout, addMemberLayout, relationLayout, saveSurrenderLayout,
            searchDestRationLayout, transferMemberLayout, searchRationLayout, withInStateLayout;

    Spinner destStateSpinner, reasonSpinner, destRelationSpinner, destTsoSpinner;
    /**
     * "0" means a fresh form. "2" means saved values are being restored, which makes loadStates,
     * loadRelations, loadDestinationTsos and loadReasons preselect newStateName, destRelation,
     * destTso and reasonDesc once their lists arrive.
     */
    String stateSelectionMode = "0";
    /**
     * functionCodeValue is sent encrypted as "funCode" and also passed as the "functionCode" extra
     * to UploadCertificate. printOption is sent only by printPreview. The two key strings name the
     * server activity for the state list and the preview.
     */
    String encryptedApplNo, encryptedPrintOption, destinationStateKey = "destinationState",
            previewDataKeyValue = "previewData", functionCodeValue = "8", printOption = "1";
    String encryptedPreviewActivity, encryptedPreviewFunCode;
    RecyclerView.Adapter pendingAdapter;
    RecyclerView.LayoutManager pendingLayoutManager;
    /**
     * Filled from the "pendingApplications" array of a failed save and shown through
     * FinishedServiceAdapter. It is cleared at the start of each save and again before refilling.
     */
    private List<PendingApplication> pendingApplications;
    /**
     * Plain-text activity names. Each request encrypts one of these as its "activity" field, so
     * the server action is picked by this value together with the URL.
     */
    String surrenderReasonKey = "surrenderReason", destRelationKeyValue = "destRelation", destinationTsoKeyValue = "destinationTso",
            rationcardAvailKeyValue = "rationcardAvail", saveActivityValue = "save", editIncompleteKeyValue = "edit_incomplete",
            adhaarActivityKeyValue = "getAdhaar";
    /**
     * One dialog shared by all requests. Each request shows it non-cancelable and both of its
     * listeners dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * The *List and *Names pairs are kept parallel: index 0 is the "Select" placeholder and index
     * i+1 is server row i, so a spinner position indexes the item list directly.
     */
    ArrayList<StateItem> stateList;
    ArrayList<String> stateNames;
    ArrayList<ReasonItem> reasonList;
    ArrayList<String> reasonNames;
    ArrayList<RelationItem> relationList;
    ArrayList<String> relationNames;
    ArrayList<TsoItem> tsoList;
    ArrayList<String> tsoNames;
    /**
     * File the preview PDF is written to; its directory depends on the API level, as in
     * openPdfPreview.
     */
    File filePath;

    /**
     * Handles every view registered in onCreate. Views are matched by identity, and the checks are
     * separate ifs, but each view matches at most one branch.
     */
    @Override
    public void onClick(View view) {

        if (view == searchRationLayout) {
            verifyRationCard();
        }
        if (view == searchDestRationLayout) {
            checkAvailableRation();
        }
        // The preview is requested only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise
        // the permission is requested with request code 1 and this click does nothing more.
        if (view == previewButton) {
            if (ContextCompat.checkSelfPermission(SurrenderCard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // you dont have permission
                ActivityCompat.requestPermissions(SurrenderCard.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else {
                //you have permission go ahead
                printPreview();
            }

        }
        if (view == saveButton) {
            if (validateInputs()) {
                saveSurrender();
            }
        }
        // Moves to document upload for the current applicationNumber. The same five extras are
        // built in four places (here, proceedNextText, loadApplicationStatus and the save dialog),
        // so a key change has to be made in all of them.
        if (view == proceedButton) {

            Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
            intent.putExtra("functionCode", functionCodeValue);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            intent.putExtra("activityName", "Surrender Card");
            intent.putExtra("objections", objectionStatus);
            startActivity(intent);
        }
        if (view == previewText) {
            if (ContextCompat.checkSelfPermission(SurrenderCard.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SurrenderCard.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else {
                //you have permission go ahead
                printPreview();
            }

        }
        // Reopens the form for editing. Mode "2" makes the lists preselect saved values, and
        // checking outsideStateRadio fires firstStateGroup's listener, which sets destinationType
        // "0" and memberOption "2" and calls loadStates.
        if (view == editAgainText) {
            stateSelectionMode = "2";
            fullLayout.setVisibility(View.VISIBLE);
            firstStateGroup.setVisibility(View.VISIBLE);
            withInStateLayout.setVisibility(View.GONE);
            editedLayout.setVisibility(View.GONE);
            outsideStateLayout.setVisibility(View.VISIBLE);
            outsideStateRadio.setChecked(true);

        }
        if (view == proceedNextText) {
            Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
            intent.putExtra("functionCode", functionCodeValue);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            intent.putExtra("activityName", "Surrender Card");
            intent.putExtra("objections", objectionStatus);
            startActivity(intent);
        }
    }

    /**
     * Checks that the destination card typed for a member transfer is available, using the TSO
     * chosen in destTsoSpinner. On success the server message is shown and the save controls
     * appear. On error the field is cleared so the user must retype it.
     */
    public void checkAvailableRation() {
        // The key is reread on every call because the previous reply may have replaced it. The
        // "Error" fallback is only used when nothing is stored.
        memberKey = prefs.getString("member_keys", "Error");
        destRationCardNo = destRationCardEdit.getText().toString();
        try {
            // Each value is encrypted with the same IV and key and then Base64 encoded with
            // NO_WRAP, so the text has no line breaks inside the form field.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationcardAvailKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destRationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
            // destTsoCode comes from the TSO spinner listener, so a TSO has to be picked (even the
            // placeholder, code "0") before this check can encrypt it.
            encryptedTsoTrans = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destTsoCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is made non-cancelable so the user cannot act while the session key is about
        // to change.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success the reply's initKey is stored as "member_keys" at once. apply()
                    // updates the in-memory preferences immediately, so the next request reads the
                    // new key even before the disk write finishes.
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // This reply nests its message one level deeper than the status reply:
                        // data.data holds the text shown in the success dialog.
                        previewData = dataObject.getString("data");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, previewData, R.drawable.ic_success);
                        // The save area stays hidden after choosing "Yes" for a destination card
                        // until this check succeeds.
                        saveSurrenderLayout.setVisibility(View.VISIBLE);

                    } else if (status.equals("error")) {
                        // The rejected number is cleared first, so the field cannot keep a value
                        // the server refused.
                        destRationCardEdit.setText("");
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        // The server text "Invalid Activity" is shown to the user as "Network
                        // Slow". Any other errorMessage is shown unchanged.
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                // NetworkErrors are only logged. TimeoutErrors get the timeout toast, and
                // all others get a dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {

            // Volley calls this when it builds the POST body after the request is queued, so the
            // encrypted fields must still hold this request's values then. initHash is sent as
            // read from preferences, not encrypted.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                params.put("funCode", encryptedFunCode);
                params.put("tso_trans", encryptedTsoTrans);
                return params;
            }

        };
        // The first attempt times out after 5000 ms. Volley's default retry count and backoff
        // multiplier then apply, so with a multiplier of 1 a retry waits 10000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Decides how the screen opens. Incomplete applications with objections get an edit prompt,
     * submitted ones go to UploadCertificate, final ones get a summary dialog, and anything else
     * restores saved draft values into the form, which triggers the list loads through the radio
     * listeners.
     */
    public void loadApplicationStatus() {
        memberKey = prefs.getString("member_keys", "Error");
        // A stored objection flag is reused, and a missing one becomes "0". For example, a stored
        // "1" sends "1", while a fresh install reads "Error" and sends "0".
        objectionStatus = prefs.getString("surrendrcardObjStatus", "Error").equals("Error") ? "0" : prefs.getString("surrendrcardObjStatus", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationcardAvailKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), objectionStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        previewData = jsonObject.getString("data");
                        totalMembers = jsonObject.getString("TotalMembers");
                        applicationStatus = jsonObject.getString("appStatus");
                        applicationNumber = jsonObject.getString("applNo");
                        accessDate = jsonObject.getString("accessdate");
                        // The server's objection flag replaces the local one and is stored back,
                        // so the next start sends the updated value.
                        objectionStatus = jsonObject.getString("objections");

                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("application_status", applicationStatus);
                        editor.putString("surrendrcardObjStatus", objectionStatus);
                        editor.apply();

                        // The application-number row is shown only when the reply carries a real
                        // number. Both "" and the text "null" hide it.
                        if (applicationNumber.equals("") || applicationNumber.equals("null") || applicationNumber.equals(null)) {
                            applicationNoLayout.setVisibility(View.GONE);
                        } else {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNumber);
                        }
                        // Both incomplete fields are optional. When they are absent,
                        // editIncomplete keeps its earlier value, which starts as null, and the
                        // literal-first "1".equals check below returns false instead of throwing.
                        if (jsonObject.has("edit_incomplete")) {
                            editIncomplete = jsonObject.getString("edit_incomplete");
                            remarkIncomplete = jsonObject.getString("remark_incomplete");
                        }
                        // The edit prompt needs both an objection flag of "1" and edit_incomplete
                        // of "1". Its button runs editApplication, which asks the server to reopen
                        // the application and then restarts this screen.
                        if (objectionStatus.equals("1") && "1".equals(editIncomplete)) {
                            DialogHelper dialogHelper = new DialogHelper();
                            View.OnClickListener editListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            dialogHelper.showDialogWithListener(SurrenderCard.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " \nYou may edit the application",
                                    R.drawable.ic_pencil_edit, editListener);
                        } else {
                            // "Submitted Application" skips the form entirely and opens document
                            // upload for this application number.
                            if (applicationStatus.equals("Submitted Application")) {
                                Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
                                intent.putExtra("functionCode", functionCodeValue);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                intent.putExtra("activityName", "Surrender Card");
                                intent.putExtra("objections", objectionStatus);
                                startActivity(intent);
                            } else {
                                // For a final application the stored objection flag is reset to
                                // "0" before the summary is shown, so a later surrender starts
                                // without objections.
                                if (applicationStatus.equals("Final Submitted Application")) {
                                    editor.putString("surrendrcardObjStatus", "0");
                                    editor.apply();
                                    Rect displayRectangle = new Rect();
                                    SurrenderCard.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SurrenderCard.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);

                                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
                                    View dialogView = layoutInflaterAndroid.inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                    // The summary dialog's minimum size is a quarter of the
                                    // visible frame. For example, a 1080 x 1920 frame gives at
                                    // least 270 x 480 pixels.
                                    final float alertdheight = 1 / (float) 4;
                                    final float alertdwidth = 1 / (float) 4;

                                    dialogView.setMinimumWidth((int) (displayRectangle.width() * alertdwidth));
                                    dialogView.setMinimumHeight((int) (displayRectangle.height() * alertdheight));

                                    builder.setView(dialogView);
                                    final Dialog alertDialog = builder.create();
                                    Button button = dialogView.findViewById(R.id.popup_application_btn_dialog);

                                    TextView service_nameTxt = dialogView.findViewById(R.id.popup_appli_srvcname);
                                    TextView applicationNoTxt = dialogView.findViewById(R.id.poup_application_no);
                                    TextView dateTxt = dialogView.findViewById(R.id.correctedDate);
                                    TextView rationNoTxt = dialogView.findViewById(R.id.rationNo);


                                    service_nameTxt.setText("Surrender Card");
                                    applicationNoTxt.setText(applicationNumber);
                                    dateTxt.setText(accessDate);
                                    rationNoTxt.setText(rationCardNo);
                                    // The summary button only starts eServicesActivity. The dialog
                                    // itself is not dismissed here.
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);

                                            startActivity(intent);
                                        }
                                    });
                                    alertDialog.show();

                                } else {
                                    // A TotalMembers value of "1" is the single-member path, where
                                    // all three surrender types and the add/transfer options
                                    // apply. Any other value takes the multi-member path below.
                                    if (totalMembers.equals("1")) {
                                        firstStateGroup.setVisibility(View.VISIBLE);
                                        if (jsonObject.has("data")) {
                                            JSONObject saveObject = jsonObject.optJSONObject("data");

                                            // Only the first saveData row is read. Its check_state
                                            // and check_add_trans texts decide which radios are
                                            // checked.
                                            if (saveObject.has("saveData")) {

                                                JSONArray jsonArray = saveObject.getJSONArray("saveData");
                                                checkState = jsonArray.getJSONObject(0).getString("check_state");
                                                checkAddTrans = jsonArray.getJSONObject(0).getString("check_add_trans");

                                                reasonDesc = jsonArray.getJSONObject(0).getString("reason_desc");
                                                destRationCard = jsonArray.getJSONObject(0).getString("rationcard_dest");
                                                destRelation = jsonArray.getJSONObject(0).getString("destinaton_relation");
                                                destTso = jsonArray.getJSONObject(0).getString("destination_tso");

                                                // Checking a radio fires its group's listener, which
                                                // sets destinationType or memberOption and may start
                                                // a list request. The visibility changes below come
                                                // after the checks because those listeners hide the
                                                // save area.
                                                if (checkState.equals("Within State")) {
                                                    withinStateRadio.setChecked(true);
                                                    if (checkAddTrans.equals("Add Member")) {
                                                        stateSelectionMode = "2";
                                                        // addMemberRadio fires memberTransferGroup's
                                                        // listener: memberOption becomes "1", loadRelations
                                                        // runs and the save area is hidden, which the next
                                                        // lines undo. The saved card number is put back so
                                                        // the user need not verify it again.
                                                        addMemberRadio.setChecked(true);
                                                        rationCardEdit.setText(destRationCard);
                                                        saveSurrenderLayout.setVisibility(View.VISIBLE);
                                                        relationLayout.setVisibility(View.VISIBLE);
                                                        proceedButton.setVisibility(View.VISIBLE);
                                                        saveButton.setVisibility(View.VISIBLE);
                                                        previewButton.setVisibility(View.VISIBLE);
                                                    } else {
                                                        stateSelectionMode = "2";
                                                        transferMemberRadio.setChecked(true);
                                                        // Only this exact padded value restores the "No"
                                                        // destination-card choice. Any other saved value
                                                        // checks "Yes" and refills the destination card
                                                        // number.
                                                        if (destRationCard.equals("999999    ")) {
                                                            destCardNoRadio.setChecked(true);
                                                            saveSurrenderLayout.setVisibility(View.VISIBLE);
                                                            proceedButton.setVisibility(View.VISIBLE);
                                                            saveButton.setVisibility(View.VISIBLE);
                                                            previewButton.setVisibility(View.VISIBLE);
                                                        } else {
                                                            destCardYesRadio.setChecked(true);
                                                            destRationCardEdit.setText(destRationCard);
                                                            saveSurrenderLayout.setVisibility(View.VISIBLE);
                                                            proceedButton.setVisibility(View.VISIBLE);
                                                            saveButton.setVisibility(View.VISIBLE);
                                                            previewButton.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                } else {
                                                    // For outside-state drafts, the state name, reason
                                                    // and place come from appData[0], not from saveData.
                                                    if (checkState.equals("Outside State")) {
                                                        stateSelectionMode = "2";
                                                        outsideStateRadio.setChecked(true);
                                                        JSONArray jsonArrayData = saveObject.getJSONArray("appData");
                                                        JSONObject dataObject = jsonArrayData.getJSONObject(0);
                                                        // These are assigned after outsideStateRadio has
                                                        // started loadStates, but the reply arrives
                                                        // asynchronously, so newStateName and reasonDesc are
                                                        // already set when the spinners try to preselect
                                                        // them.
                                                        newStateName = dataObject.optString("newStateName");
                                                        reasonDesc = dataObject.optString("reasonDescription");
                                                        destPlaceEdit.setText(dataObject.optString("newLocation"));
                                                        proceedButton.setVisibility(View.VISIBLE);
                                                        saveButton.setVisibility(View.VISIBLE);
                                                        previewButton.setVisibility(View.VISIBLE);
                                                    } else if (checkState.equals("Death")) {
                                                        stateSelectionMode = "2";
                                                        deathRadio.setChecked(true);
                                                        proceedButton.setVisibility(View.VISIBLE);
                                                        saveButton.setVisibility(View.VISIBLE);
                                                        previewButton.setVisibility(View.VISIBLE);
                                                        loadReasons();
                                                    } else {
                                                        // An unknown check_state restores nothing, but the
                                                        // reason list is still loaded so the form is usable.
                                                        loadReasons();
                                                    }
                                                }
                                            } else {
                                                loadReasons();
                                            }

                                        }

                                    } else {
                                        // For multi-member cards the within-state option is
                                        // hidden, leaving outside state and death, and the save
                                        // area is shown at once.
                                        firstStateGroup.setVisibility(View.VISIBLE);
                                        withinStateRadio.setVisibility(View.GONE);
                                        saveSurrenderLayout.setVisibility(View.VISIBLE);
                                        if (jsonObject.has("data")) {
                                            JSONObject saveObject = jsonObject.optJSONObject("data");
                                            // optString returns the text "null" when the server
                                            // sends JSON null, and "" when the key is missing.
                                            // Only the "null" case loads reasons here.
                                            if (saveObject.optString("appData").equals("null")) {
                                                loadReasons();
                                            }
                                            // A null saveData means no draft exists, so nothing is
                                            // restored.
                                            if (saveObject.optString("saveData").equals("null")) {

                                            } else {
                                                JSONArray jsonSaveArray = saveObject.getJSONArray("saveData");
                                                JSONObject dataObject = jsonSaveArray.getJSONObject(0);
                                                checkState = dataObject.optString("check_state");
                                                reasonDesc = dataObject.optString("reason_desc");
                                                if (checkState.equals("Death")) {
                                                    stateSelectionMode = "2";
                                                    deathRadio.setChecked(true);
                                                    proceedButton.setVisibility(View.VISIBLE);
                                                    saveButton.setVisibility(View.VISIBLE);
                                                    previewButton.setVisibility(View.VISIBLE);
                                                    loadReasons();
                                                } else {
                                                    // Same outside-state restore as the single-member
                                                    // path: the radio starts loadStates and the fields
                                                    // are filled from appData[0].
                                                    if (checkState.equals("Outside State")) {
                                                        stateSelectionMode = "2";
                                                        outsideStateRadio.setChecked(true);
                                                        JSONObject applicationObject = saveObject.getJSONArray("appData").getJSONObject(0);
                                                        newStateName = applicationObject.optString("newStateName");
                                                        reasonDesc = applicationObject.optString("reasonDescription");
                                                        destPlaceEdit.setText(applicationObject.optString("newLocation"));
                                                        proceedButton.setVisibility(View.VISIBLE);
                                                        saveButton.setVisibility(View.VISIBLE);
                                                        previewButton.setVisibility(View.VISIBLE);
                                                    }

                                                }

                                            }
                                        }
                                    }
                                }

                            }

                        }


                    } else if (status.equals("error")) {
                        // The reply is parsed a second time only to read data.errorMessage.
                        // "Invalid Activity" is again shown as "Network Slow".
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                params.put("funCode", encryptedFunCode);
                params.put("objections_local_8", encryptedObjections);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Verifies the card typed for an add-member request. The typed number goes as "rcNo" and the
     * applicant's own card as "rcNo_dest". On success the relation row and save area appear, and
     * on error the field is cleared.
     */
    public void verifyRationCard() {
        memberKey = prefs.getString("member_keys", "Error");
        rationCardNumber = rationCardEdit.getText().toString();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationcardAvailKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            // rationCardNo is the applicant's own card read from "rc_no" in onCreate, not the
            // typed one.
            encryptedDestRcNoSecond = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        previewData = dataObject.getString("data");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, previewData, R.drawable.ic_success);
                        // relationLayout stays hidden until this check succeeds, so a relation is
                        // chosen only for a verified card.
                        relationLayout.setVisibility(View.VISIBLE);
                        saveSurrenderLayout.setVisibility(View.VISIBLE);
                    } else if (status.equals("error")) {
                        rationCardEdit.setText("");
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error in Rationcard Number", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                params.put("rcNo_dest", encryptedDestRcNoSecond);
                params.put("funCode", encryptedFunCode);

                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * First request on screen start. It encrypts with the memberKey loaded in onCreate rather than
     * rereading preferences, and on success stores the returned key and runs
     * loadApplicationStatus. Any other status only dismisses the dialog.
     */
    public void loadAdhaarDetails() {
        try {

            encryptedAdhaarActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), adhaarActivityKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The status request must wait for this reply because it encrypts with the
                        // key stored here.
                        memberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        loadApplicationStatus();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error in  Loading  Details", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedAdhaarActivity);
                params.put("rcNo", encryptedRcNo);
                params.put("initHash", initHash);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Loads the relation choices for add-member. On success it stores the new key and starts
     * loadReasons, then fills destRelationSpinner with a "Select" entry followed by the server
     * rows.
     */
    public void loadRelations() {
        memberKey = prefs.getString("member_keys", "Error");
        relationNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destRelationKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // loadReasons is started after the new key is stored, so it encrypts with
                        // that key. Its reply comes later and fills the reason spinner on its own.
                        loadReasons();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            RelationItem relationItem = new RelationItem();
                            // The placeholder is added only when i is 0, so an empty data array
                            // leaves the spinner's previous adapter in place.
                            if (i == 0) {
                                relationItem.setCode("0");
                                relationItem.setDescription("Select");
                                relationList.add(relationItem);
                                relationNames.add("Select");
                                ArrayAdapter relationAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                                destRelationSpinner.setAdapter(relationAdapter);
                            }
                            relationItem = new RelationItem();
                            relationItem.setCode(dataObject.optString("relationCode"));
                            relationItem.setDescription(dataObject.optString("relationDesc"));
                            relationList.add(relationItem);
                            relationNames.add(dataObject.optString("relationDesc"));
                            // The adapter is rebuilt on every row, and the last one built holds
                            // the full list. The listener maps the picked position to
                            // relationList, where position 0 gives code "0".
                            ArrayAdapter relationAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                            destRelationSpinner.setAdapter(relationAdapter);
                            destRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    relationCode = relationList.get(i).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // In restore mode the saved relation text is looked up by value. For
                            // example, with names ["Select", "Son", "Wife"] and destRelation
                            // "Wife", getPosition returns 2.
                            if (stateSelectionMode.equals("2")) {
                                ArrayAdapter adapter = (ArrayAdapter) destRelationSpinner.getAdapter();
                                destRelationSpinner.setSelection(adapter.getPosition(destRelation));
                            }

                        }


                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Loads destination states for an outside-state surrender, called from firstStateGroup's
     * listener. On success it stores the key, starts loadReasons and fills destStateSpinner with
     * "Select State" and then the server rows.
     */
    public void loadStates() {
        stateList.clear();
        stateNames.clear();
        memberKey = prefs.getString("member_keys", "Error");
        stateNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationStateKey.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        loadReasons();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            StateItem stateItem = new StateItem();
                            // With rows A and B the names become ["Select State", A, B], so
                            // spinner position 2 reads stateList.get(2), the code of B.
                            if (i == 0) {
                                stateItem.setCode("0");
                                stateItem.setDescription("Select State");
                                stateList.add(stateItem);
                                stateNames.add("Select State");
                                ArrayAdapter stateAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stateNames);
                                destStateSpinner.setAdapter(stateAdapter);
                            }
                            stateItem = new StateItem();
                            stateItem.setCode(dataObject.optString("destStateCode"));
                            stateItem.setDescription(dataObject.optString("destStateName"));
                            stateList.add(stateItem);
                            stateNames.add(dataObject.optString("destStateName"));
                            ArrayAdapter stateAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stateNames);
                            destStateSpinner.setAdapter(stateAdapter);
                            destStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position 0 is ignored, so picking the placeholder keeps the
                                    // previous destStateCodeValue, which starts at "0" and is also
                                    // reset to "0" by the Death radio.
                                    if (destStateSpinner.getSelectedItemPosition() != 0) {
                                        destStateCodeValue = stateList.get(i).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // In restore mode the saved newStateName is matched by text against
                            // the displayed names.
                            if (stateSelectionMode.equals("2")) {
                                ArrayAdapter adapter = (ArrayAdapter) destStateSpinner.getAdapter();
                                destStateSpinner.setSelection(adapter.getPosition(newStateName));
                            }

                        }

                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Loads destination TSOs for a member transfer from commonFunctionUrl, sending the function
     * code as well. On success it stores the key, starts loadReasons and fills destTsoSpinner.
     */
    public void loadDestinationTsos() {
        memberKey = prefs.getString("member_keys", "Error");
        tsoList.clear();
        tsoNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationTsoKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        loadReasons();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            TsoItem tsoItem = new TsoItem();
                            if (i == 0) {
                                tsoItem.setCode("0");
                                tsoItem.setName("Select");
                                tsoList.add(tsoItem);
                                tsoNames.add("Select");
                                ArrayAdapter tsoAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames);
                                destTsoSpinner.setAdapter(tsoAdapter);
                            }
                            tsoItem = new TsoItem();
                            tsoItem.setCode(dataObject.optString("destTSOCode"));
                            tsoItem.setName(dataObject.optString("destTSOName"));
                            tsoList.add(tsoItem);
                            // The label joins code and name, so "Select" is the only label
                            // validateInputs can detect as unchosen.
                            tsoNames.add(dataObject.optString("destTSOCode") + "-" + dataObject.optString("destTSOName"));
                            ArrayAdapter tsoAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames);
                            destTsoSpinner.setAdapter(tsoAdapter);
                            destTsoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // destTsoCode is read later by checkAvailableRation and
                                    // saveSurrender. Picking the placeholder gives "0".
                                    destTsoCode = tsoList.get(i).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // In restore mode the saved TSO is parsed as a number and used as a
                            // position, since an ArrayAdapter's item id equals its position. A
                            // saved "3" selects position 3, the third server row after "Select".
                            if (stateSelectionMode.equals("2")) {
                                if (!destTso.equals("") && !destTso.equals(null)) {
                                    ArrayAdapter adapter = (ArrayAdapter) destTsoSpinner.getAdapter();
                                    destTsoSpinner.setSelection((int) adapter.getItemId(Integer.parseInt(destTso)));
                                }
                            }

                        }


                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNoRequest);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Fetches the application preview as Base64 PDF text for the current applicationNumber, writes
     * it to a file, and opens it through openPdfPreview. The new key is stored before the file is
     * written.
     */
    public void printPreview() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), previewDataKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
            // applicationNumber has to be set, either from loadApplicationStatus or from a
            // successful save, before this can encrypt it.
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        memberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String preview = dataObject.getString("preview");
                        Log.e("previewData", preview.toString());
                        NameCorrectionActivity.decodeBase64(preview);
                        // The preview text is decoded with Base64.DEFAULT, which accepts line
                        // breaks, into the raw PDF bytes.
                        byte[] pdfAsBytes = Base64.decode(preview, Base64.DEFAULT);
                        Log.e("pdfAsBytes", pdfAsBytes.toString());
                        // From API level 30, the preview goes to the app's own Downloads
                        // directory. Below that, it goes to the app's cache folder.
                        if (Build.VERSION.SDK_INT > 29) {
                            // This path must match the one in openPdfPreview, since that method
                            // builds its own File with the same rule and name, and each preview
                            // overwrites the last.
                            filePath = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/surrenderOfCardPreview.pdf");
                        } else {
                            filePath = new File(getCacheDir() + "/surrenderOfCardPreview.pdf");
                        }

                        Log.e("filePath", filePath.toString());
                        // The stream is closed in finally, so a failed write still releases the
                        // file. The exception then reaches the IOException catch below.
                        FileOutputStream os = new FileOutputStream(filePath);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        // Opening happens only after the bytes are flushed and closed, so the
                        // viewer reads a complete file.
                        openPdfPreview();
                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedApplNo);
                params.put("rcNo", encryptedRcNo);
                params.put("printOption", encryptedPrintOption);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Loads surrender reasons and fills reasonSpinner. It is called at the end of the draft
     * restore and from the states, relations and TSO replies, so it can run several times, and
     * each run clears and rebuilds the lists.
     */
    public void loadReasons() {
        reasonList.clear();
        reasonNames.clear();
        memberKey = prefs.getString("member_keys", "Error");
        reasonNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), surrenderReasonKey.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // Names are cleared again when the reply arrives, so two overlapping
                        // reason loads do not leave doubled names in the spinner.
                        reasonNames.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            ReasonItem reasonItem = new ReasonItem();
                            if (i == 0) {
                                reasonItem.setCode("0");
                                reasonItem.setDescription("Select");
                                reasonList.add(reasonItem);
                                reasonNames.add("Select");
                                ArrayAdapter reasonAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames);
                                reasonSpinner.setAdapter(reasonAdapter);
                            }
                            reasonItem = new ReasonItem();
                            reasonItem.setCode(dataObject.optString("reasonCode"));
                            reasonItem.setDescription(dataObject.optString("reasonDesc"));
                            reasonList.add(reasonItem);
                            reasonNames.add(dataObject.optString("reasonDesc"));
                            ArrayAdapter reasonAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames);
                            reasonSpinner.setAdapter(reasonAdapter);
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    reasonCode = reasonList.get(i).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            if (stateSelectionMode.equals("2")) {
                                ArrayAdapter adapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                // In restore mode the saved reason description is found by text.
                                // With ["Select", "Migration"] and reasonDesc "Migration",
                                // position 1 is selected and reasonCode becomes that row's code.
                                reasonSpinner.setSelection(adapter.getPosition(reasonDesc));
                            }

                        }
                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                Log.e("getProfessionError", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading Reason List", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                params.put("funCode", encryptedFunCode);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Asks the server to reopen an incomplete application. It encrypts with sessionMemberKey from
     * preferences and on success stores the new key and starts a fresh SurrenderCard, whose
     * onCreate loads the status again.
     */
    public void editApplication() {
        sessionMemberKey = prefs.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), sessionMemberKey.getBytes(), editIncompleteKeyValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), sessionMemberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), sessionMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), sessionMemberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        sessionMemberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", sessionMemberKey);
                        editor.apply();
                        // The new instance reads "member_keys" in onCreate, which is why the key
                        // is stored before the start.
                        Intent intent = new Intent(getApplicationContext(), SurrenderCard.class);
                        startActivity(intent);

                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);
                        JSONObject innerObj = jsonObject.getJSONObject("data");
                        String errorMessage = innerObj.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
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
                Log.e("Editerrorresponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo", encryptedApplNo);
                params.put("funCode", encryptedFunCode);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Saves the surrender as a draft. Which fields are encrypted depends on totalMembers,
     * destinationType, memberOption and cardChoice, and getParams below follows the same branches,
     * so the two trees must change together. validateInputs runs first from onClick.
     */
    public void saveSurrender() {
        memberKey = prefs.getString("member_keys", "Error");
        pendingApplications.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), saveActivityValue.getBytes()), Base64.NO_WRAP);
            encryptedRcNoRequest = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            // reasonCode is set only by the reason spinner listener, so a reason list must have
            // loaded before saving.
            encryptedReason = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);
            // Single-member codes: destinationType "1" within state, "0" outside, "2" death.
            // Within state, memberOption "1" adds to a verified card with a relation and "2"
            // transfers to a TSO, with cardChoice "1" naming a destination card.
            if (totalMembers.equals("1")) {
                if (destinationType.equals("1")) {
                    if (memberOption.equals("1")) {
                        encryptedCheckState = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationType.getBytes()), Base64.NO_WRAP);
                        encryptedCheckAddTrans = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), memberOption.getBytes()), Base64.NO_WRAP);
                        encryptedDestRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
                        encryptedRelationId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), relationCode.getBytes()), Base64.NO_WRAP);
                    } else {
                        if (memberOption.equals("2")) {
                            encryptedCheckState = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationType.getBytes()), Base64.NO_WRAP);
                            encryptedCheckAddTrans = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), memberOption.getBytes()), Base64.NO_WRAP);
                            encryptedDestTso = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destTsoCode.getBytes()), Base64.NO_WRAP);
                            if (cardChoice.equals("1")) {
                                encryptedDestCardCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), cardChoice.getBytes()), Base64.NO_WRAP);
                                // Only a "Yes" card choice encrypts the typed destination number.
                                // With "No" only the choice itself is sent.
                                encryptedDestCardRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destRationCardNo.getBytes()), Base64.NO_WRAP);
                            } else {
                                encryptedDestCardCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), cardChoice.getBytes()), Base64.NO_WRAP);
                            }
                        }
                    }
                } else {
                    if (destinationType.equals("2")) {
                        encryptedCheckState = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationType.getBytes()), Base64.NO_WRAP);
                    } else {
                        if (destinationType.equals("0")) {
                            encryptedCheckState = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationType.getBytes()), Base64.NO_WRAP);
                            // Outside state sends the place from validateInputs and the state code
                            // from the spinner, whose default "0" is used if no state was picked.
                            encryptedDestPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destPlace.getBytes()), Base64.NO_WRAP);
                            encryptedDestStateCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destStateCodeValue.getBytes()), Base64.NO_WRAP);
                        }
                    }
                }
            } else {
                // Multi-member saves always encrypt state code and place. Death also sends
                // check_state, and there both values are "0" from the Death radio listener.
                if (destinationType.equals("2")) {
                    encryptedCheckState = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destinationType.getBytes()), Base64.NO_WRAP);
                    encryptedDestStateCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destStateCodeValue.getBytes()), Base64.NO_WRAP);
                    encryptedDestPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destPlace.getBytes()), Base64.NO_WRAP);
                } else {
                    encryptedDestStateCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destStateCodeValue.getBytes()), Base64.NO_WRAP);
                    encryptedDestPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionIv.getBytes(), memberKey.getBytes(), destPlace.getBytes()), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.surrenderCardUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        // The returned application number replaces the field, so the proceed
                        // button and a later preview use the newly saved application.
                        applicationNumber = jsonObject.getString("applNo");
                        prefs = PreferenceManager.getDefaultSharedPreferences((getApplicationContext()));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // The success dialog's button goes to document upload with the same extras
                        // as proceedButton.
                        View.OnClickListener proceedListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
                                intent.putExtra("functionCode", functionCodeValue);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                intent.putExtra("activityName", "Surrender Card");
                                intent.putExtra("objections", objectionStatus);
                                startActivity(intent);
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(SurrenderCard.this, "Application Saved In Draft", R.drawable.ic_success, proceedListener);
                    } else if (status.equals("error")) {
                        jsonObject = new JSONObject(response);

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // A pendingApplications array at the top level of the reply switches to a
                        // list dialog, with data.errorMessage as its heading. Without it, only the
                        // error message is shown.
                        if (jsonObject.has("pendingApplications")) {
                            Rect displayRectangle = new Rect();
                            SurrenderCard.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            AlertDialog.Builder builder = new AlertDialog.Builder(SurrenderCard.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
                            View dialogView = layoutInflaterAndroid.inflate(R.layout.layout_showpendingservies, viewGroup, false);
                            // This dialog's minimum size is half of the visible frame. A 1080 x
                            // 1920 frame gives at least 540 x 960 pixels.
                            final float alertdheight = 1 / (float) 2;
                            final float alertdwidth = 1 / (float) 2;

                            dialogView.setMinimumWidth((int) (displayRectangle.width() * alertdwidth));
                            dialogView.setMinimumHeight((int) (displayRectangle.height() * alertdheight));

                            builder.setView(dialogView);
                            Button button;
                            ImageView imageView;

                            final AlertDialog alertDialog = builder.create();
                            button = dialogView.findViewById(R.id.oksButtonPressed);
                            imageView = dialogView.findViewById(R.id.closeImageicon);

                            TextView headingText = dialogView.findViewById(R.id.txtHeading);
                            RecyclerView pendingServiceList = dialogView.findViewById(R.id.showAllPendingServices);
                            pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            pendingServiceList.setLayoutManager(pendingLayoutManager);
                            pendingServiceList.setHasFixedSize(true);
                            // The list is cleared before refilling so entries from an earlier
                            // failed save are not shown again.
                            pendingApplications.clear();
                            headingText.setText(dataObject.optString("errorMessage"));
                            JSONArray jsonArray = jsonObject.getJSONArray("pendingApplications");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                PendingApplication pendingApplication = new PendingApplication();
                                pendingApplication.setFunName(jsonObject2.optString("funName"));
                                pendingApplication.setApplNo(jsonObject2.optString("applNo"));
                                pendingApplications.add(pendingApplication);
                            }
                            // The adapter is given the same list object, filled with one
                            // funName/applNo pair per pending entry.
                            pendingAdapter = new FinishedServiceAdapter(pendingApplications, getApplicationContext());
                            pendingServiceList.setAdapter(pendingAdapter);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        } else {
                            String errorMessage = dataObject.getString("errorMessage");
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(SurrenderCard.this, errorMessage, R.drawable.network_error);
                        }
                    } else if (status.equals("Database error!")) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Database error Occured!", R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("surrenderSaveError", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(SurrenderCard.this, "Error In Saving Data", R.drawable.network_error);
                    }
                }
            }
        }) {

            // Builds the body from the fields encrypted in saveSurrender, following the same
            // branches. "activity", "initHash", "rcNo" and "reason" are sent in every case.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNoRequest);
                if (totalMembers.equals("1")) {
                    if (destinationType.equals("1")) {
                        if (memberOption.equals("1")) {
                            params.put("check_state", encryptedCheckState);
                            params.put("check_add_trans", encryptedCheckAddTrans);
                            params.put("rcno_dest", encryptedDestRcNo);
                            params.put("id_relation", encryptedRelationId);
                        } else {
                            if (memberOption.equals("2")) {
                                params.put("check_state", encryptedCheckState);
                                params.put("check_add_trans", encryptedCheckAddTrans);
                                params.put("dest_trans_tso", encryptedDestTso);
                                params.put("dest_card_check", encryptedDestCardCheck);
                                // When cardChoice is not "1", "rcno_dest1" is sent as an empty
                                // string instead of being left out.
                                params.put("rcno_dest1", cardChoice.equals("1") ? encryptedDestCardRcNo : "");
                            }
                        }
                    } else {
                        if (destinationType.equals("2")) {
                            params.put("check_state", encryptedCheckState);
                        } else {
                            if (destinationType.equals("0")) {
                                params.put("check_state", encryptedCheckState);
                                params.put("destStateCode", encryptedDestStateCode);
                                params.put("destPlace", encryptedDestPlace);
                            }
                        }
                    }
                } else {
                    // Multi-member saves add check_state only for Death but always send
                    // destStateCode and destPlace.
                    if (destinationType.equals("2")) {
                        params.put("check_state", encryptedCheckState);
                    }
                    params.put("destStateCode", encryptedDestStateCode);
                    params.put("destPlace", encryptedDestPlace);
                }

                params.put("reason", encryptedReason);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Returns true only when the fields that saveSurrender needs for the current path are filled,
     * and otherwise shows one toast or field error. It also copies the three text inputs into
     * fields that saveSurrender encrypts.
     */
    public boolean validateInputs() {
        boolean result = false;
        // Only the destination place is trimmed. The card numbers are taken as typed.
        destPlace = destPlaceEdit.getText().toString().trim();
        rationCardNumber = rationCardEdit.getText().toString();
        destRationCardNo = destRationCardEdit.getText().toString();
        // The single-member path needs a surrender type. Within state also needs a member option,
        // and the chosen option then needs its relation and card, or its TSO and card choice.
        if (totalMembers.equals("1")) {


            // getCheckedRadioButtonId returns -1 when nothing is checked, which here means no
            // surrender type was chosen.
            if (firstStateGroup.getCheckedRadioButtonId() != -1) {
                if (destinationType.equals("1")) {
                    if (memberTransferGroup.getCheckedRadioButtonId() != -1) {
                        if (memberOption.equals("1")) {

                            if (destRelationSpinner.getSelectedItem() != null && !destRelationSpinner.getSelectedItem().toString().trim().equals("Select")) {
                                if (!rationCardNumber.equals("")) {
                                    result = true;
                                } else {
                                    rationCardEdit.setFocusable(true);
                                    rationCardEdit.setError("Please Enter RationCard No");
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Select Relation", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A transfer needs a TSO other than the "Select" placeholder and a
                            // Yes/No card choice. Only "Yes" also needs a destination card number.
                            if (memberOption.equals("2")) {
                                if (destTsoSpinner.getSelectedItem() != null && !destTsoSpinner.getSelectedItem().toString().trim().equals("Select")) {
                                    if (destCardGroup.getCheckedRadioButtonId() != -1) {
                                        if (cardChoice.equals("1")) {
                                            if (!destRationCardNo.equals("")) {
                                                result = true;
                                            } else {
                                                destRationCardEdit.setFocusable(true);
                                                destRationCardEdit.setError("Please Enter RationCard No");
                                            }
                                        } else {
                                            result = true;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please Select Destination Card Option ", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Select Destination TSO", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A member option other than "1" or "2" passes without further
                                // checks.
                                result = true;
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Select Member Option ", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // On the single-member path, outside state and death pass without checking the
                    // state or reason spinners.
                    result = true;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Select Atleast One Surrender Card Option", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The multi-member path needs a state unless destinationType is "2" (Death), and
            // always needs a reason.
            boolean stateSelected;
            // The literal-first equals handles a null destinationType when no radio has been
            // checked yet.
            if ("2".equals(destinationType) || (destStateSpinner.getSelectedItem() != null && !destStateSpinner.getSelectedItem().toString().trim().equals("Select State"))) {
                stateSelected = true;
            } else {
                Toast.makeText(getApplicationContext(), "Please Select State", Toast.LENGTH_SHORT).show();
                stateSelected = false;
            }

            // A null selection means the reason list never loaded, and it is rejected like the
            // placeholder.
            if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
                reasonSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();

            } else {
                // Both checks must pass. With a reason chosen but the state still "Select State",
                // result stays false and only the state toast was shown.
                result = stateSelected;
            }

        }
        return result;

    }

    /**
     * Back always returns to eServicesActivity and finishes this screen, so the form is not kept
     * on the back stack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SurrenderCard.this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the toolbar's up arrow enabled in onCreate, leads to the same
     * return to eServicesActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(SurrenderCard.this, eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Binds the views, reads the session values from default preferences, sets the initial
     * visibility and listeners, and starts the first request. The list fields must exist before
     * any request because the replies fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surrender_card);
        toolbar = findViewById(R.id.toolbarId);
        TextView textView = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textView.setText("Surrender Card");
        setSupportActionBar(toolbar);
        // Enables the up arrow, which is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences PrefSync = PreferenceManager
                .getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(SurrenderCard.this);
        destStateSpinner = findViewById(R.id.destStateSpinner);
        reasonSpinner = findViewById(R.id.reasonSurrenderCard);
        destPlaceEdit = findViewById(R.id.destPlaceText);
        firstStateGroup = findViewById(R.id.radioFirstState);
        outsideStateLayout = findViewById(R.id.outsideStateLayout);
        withInStateLayout = findViewById(R.id.withInStateLayout);
        transferMemberLayout = findViewById(R.id.transferMemberLayout);
        addMemberLayout = findViewById(R.id.addMemberLayout);
        memberTransferGroup = findViewById(R.id.radioMemberTransfer);
        destCardGroup = findViewById(R.id.radioDestCard);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applicationNoText = findViewById(R.id.applNumberText);
        detailRationSearchLayout = findViewById(R.id.detRationSerachLayout);
        destRelationSpinner = findViewById(R.id.destRelationSpinner);
        rationCardEdit = findViewById(R.id.getRationCardNo);
        destTsoSpinner = findViewById(R.id.destTsoSpinner);
        searchRationLayout = findViewById(R.id.searchRationNo);
        destRationCardEdit = findViewById(R.id.getDestRationCardNo);
        searchDestRationLayout = findViewById(R.id.searchDestRationNo);
        saveButton = findViewById(R.id.surrendeSave);
        progressBar = (StateProgressBar) findViewById(R.id.progress_surrender_first);
        rationCardNumberText = findViewById(R.id.rationCardNumberText);
        TextView destReason = findViewById(R.id.destReason);
        TextView destLocation = findViewById(R.id.destLocation);
        TextView stateName = findViewById(R.id.stateName);
        editedLayout = findViewById(R.id.editedLayout);
        proceedNextText = findViewById(R.id.proceedNext);
        previewText = findViewById(R.id.previewSurrender);
        editAgainText = findViewById(R.id.editAgain);
        fullLayout = findViewById(R.id.fulllayout);
        relationLayout = findViewById(R.id.relationLayout);
        saveSurrenderLayout = findViewById(R.id.saveSurrenderLayout);
        proceedButton = findViewById(R.id.surrenderProceed);
        withinStateRadio = findViewById(R.id.radioWithInState);
        addMemberRadio = findViewById(R.id.radioAddMember);
        transferMemberRadio = findViewById(R.id.radioTransferMember);
        destCardYesRadio = findViewById(R.id.radioDestCardYes);
        destCardNoRadio = findViewById(R.id.radioDestCardNo);
        previewButton = findViewById(R.id.surrenderPreview);
        outsideStateRadio = findViewById(R.id.radioOutsideState);
        deathRadio = findViewById(R.id.radioDeath);

        progressBar.setStateDescriptionData(progressLabels);
        // Session values stored elsewhere: the key, IV, init hash and card number. A missing value
        // reads as the text "Error" and is used as is.
        memberKey = PrefSync.getString("member_keys", "Error");
        encryptionIv = PrefSync.getString("servc_iv", "Error");
        initHash = PrefSync.getString("servc_init_hash", "Error");
        rationCardNo = PrefSync.getString("rc_no", "Error");
        rationCardNumberText.setText(rationCardNo);
        stateList = new ArrayList<StateItem>();
        stateNames = new ArrayList<String>();
        reasonList = new ArrayList<ReasonItem>();
        reasonNames = new ArrayList<String>();
        relationList = new ArrayList<RelationItem>();
        relationNames = new ArrayList<String>();
        tsoList = new ArrayList<TsoItem>();
        tsoNames = new ArrayList<String>();
        pendingApplications = new ArrayList<>();


        // All optional sections start hidden. The radio listeners and the replies reveal them.
        outsideStateLayout.setVisibility(View.GONE);
        withInStateLayout.setVisibility(View.GONE);
        transferMemberLayout.setVisibility(View.GONE);
        addMemberLayout.setVisibility(View.GONE);
        detailRationSearchLayout.setVisibility(View.GONE);
        editedLayout.setVisibility(View.GONE);
        relationLayout.setVisibility(View.GONE);
        saveSurrenderLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);

        // Only these eight views use this activity as their click listener. Radio groups and
        // spinners have their own listeners.
        searchRationLayout.setOnClickListener(this);
        searchDestRationLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        proceedNextText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        editAgainText.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);


        // Live format hints for the card number. They only set an error on the field;
        // validateInputs checks only that it is not empty, so a hinted value can still be saved.
        rationCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String rationCard = rationCardEdit.getText().toString();
                // Fewer than 10 characters marks the field. For example, "12345" gets "Invalid
                // RationCard Number".
                if (rationCard.length() < 10){
                    rationCardEdit.setError("Invalid RationCard Number");
                }
                // Only two-digit prefixes from 11 to 24 pass. When both checks fail, this later
                // setError replaces the length message, so "05" shows "RationCard Number is Not
                // verified".
                if (!(rationCard.startsWith("11") || rationCard.startsWith("12") || rationCard.startsWith("13") || rationCard.startsWith("14") || rationCard.startsWith("15") ||
                        rationCard.startsWith("16") || rationCard.startsWith("17") || rationCard.startsWith("18") || rationCard.startsWith("19") || rationCard.startsWith("20") || rationCard.startsWith("21")
                        || rationCard.startsWith("22") || rationCard.startsWith("23") || rationCard.startsWith("24"))){
                    rationCardEdit.setError("RationCard Number is Not verified");
                }
            }
        });
        destRationCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String rationCard = destRationCardEdit.getText().toString();
                if (rationCard.length() < 10){
                    destRationCardEdit.setError("Invalid RationCard Number");
                }
                if (!(rationCard.startsWith("11") || rationCard.startsWith("12") || rationCard.startsWith("13") || rationCard.startsWith("14") || rationCard.startsWith("15") ||
                        rationCard.startsWith("16") || rationCard.startsWith("17") || rationCard.startsWith("18") || rationCard.startsWith("19") || rationCard.startsWith("20") || rationCard.startsWith("21")
                        || rationCard.startsWith("22") || rationCard.startsWith("23") || rationCard.startsWith("24"))){
                    destRationCardEdit.setError("RationCard Number is Not verified");
                }
            }
        });
        // The matching is by the button's visible text, so these strings must equal the layout
        // labels. Each branch sets destinationType, which saveSurrender and validateInputs read.
        firstStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedFirstStateButton = (RadioButton) findViewById(checkedId);
                if (selectedFirstStateButton.getText().equals("Within State")) {
                    outsideStateLayout.setVisibility(View.GONE);
                    withInStateLayout.setVisibility(View.VISIBLE);
                    // Within state hides the save area until a card is verified or "No" is picked
                    // for the destination card.
                    destinationType = "1";
                    saveSurrenderLayout.setVisibility(View.GONE);
                } else if (selectedFirstStateButton.getText().equals("Outside State")) {
                    outsideStateLayout.setVisibility(View.VISIBLE);
                    withInStateLayout.setVisibility(View.GONE);
                    destinationType = "0";
                    // Outside state also sets memberOption to "2". loadStates fills the state
                    // spinner and then, through its reply, the reasons.
                    memberOption = "2";
                    loadStates();
                    saveSurrenderLayout.setVisibility(View.VISIBLE);
                } else if (selectedFirstStateButton.getText().equals("Death")) {
                    outsideStateLayout.setVisibility(View.GONE);
                    withInStateLayout.setVisibility(View.GONE);
                    // Death clears any earlier state code and place to "0", so a save after
                    // switching from outside state sends no stale location.
                    destinationType = "2";
                    saveSurrenderLayout.setVisibility(View.VISIBLE);
                    destStateCodeValue = "0";
                    destPlace = "0";
                }
            }
        });
        // Add member loads relations, and transfer loads TSOs. Both hide the save area until the
        // related card check passes or, for transfer, "No" is chosen.
        memberTransferGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedMemberButton = (RadioButton) findViewById(checkedId);
                if (selectedMemberButton.getText().equals("Add Member")) {
                    transferMemberLayout.setVisibility(View.GONE);
                    addMemberLayout.setVisibility(View.VISIBLE);
                    memberOption = "1";
                    loadRelations();
                } else if (selectedMemberButton.getText().equals("Transfer Member")) {
                    transferMemberLayout.setVisibility(View.VISIBLE);
                    addMemberLayout.setVisibility(View.GONE);
                    memberOption = "2";
                    loadDestinationTsos();
                } else {
                    // Any other text returns early so the save area is left unchanged.
                    return;
                }
                saveSurrenderLayout.setVisibility(View.GONE);
            }
        });
        // "Yes" shows the card search and waits for checkAvailableRation. "No" sets cardChoice "0"
        // and allows saving right away.
        destCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedDestCardButton = (RadioButton) findViewById(checkedId);
                if (selectedDestCardButton.getText().equals("Yes")) {
                    detailRationSearchLayout.setVisibility(View.VISIBLE);
                    cardChoice = "1";
                    saveSurrenderLayout.setVisibility(View.GONE);
                } else if (selectedDestCardButton.getText().equals("No")) {
                    detailRationSearchLayout.setVisibility(View.GONE);
                    cardChoice = "0";
                    saveSurrenderLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // Starts the chain that loadAdhaarDetails continues into loadApplicationStatus. It must
        // come after all views and lists are set up.
        loadAdhaarDetails();
    }


    /**
     * Opens the file that printPreview just wrote, building the same API-level path again. It is
     * only called from that reply.
     */
    public void openPdfPreview() {
        if (Build.VERSION.SDK_INT > 29) {
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/surrenderOfCardPreview.pdf");
        } else {
            pdfFile = new File(getCacheDir(), "/surrenderOfCardPreview.pdf");
        }



        // The authority string must match a provider declared for the app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(
                SurrenderCard.this,
                "in.gov.telvolix.enterationcard.provider", //(use your app signature + ".provider" )
                pdfFile);
        Log.e("create pdf uri path==>", uri + "");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read and write grants let the outside PDF viewer open the content URI. If no app
            // handles application/pdf, only a toast is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stopping the shared queue after the activity is destroyed keeps its dispatchers from
     * delivering replies to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates one queue from the application context the first time it is needed, and returns the
     * same queue on later calls.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
