/*
 * Runs the screen where a user picks a new ARD number and a reason for a ration card, saves that
 * choice as a draft, previews it as a PDF, or moves on to document upload. Every server call
 * encrypts its fields with CryptoUtils.aesEncrypt, using the stored service IV and the current key
 * from "member_keys", and posts them through one shared Volley queue. On success, each call stores
 * the response's "initKey" as the key for the next call, so the calls run in a chain:
 * loadAadhaarDetails starts loadArdList, which may start loadReasons. Activity fields carry state
 * between the callbacks, such as applicationNo, oldArdNo and the spinner selections. An "error"
 * status shows the server's errorMessage in a dialog, and most calls show "Network Slow" instead
 * of an "Invalid Activity" message.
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
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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

import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.TsoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers one instance as the click listener for the save, clear, proceed, edit-again
 * and preview views, and onClick tells them apart by comparing view references.
 */
public class ChangeARD extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept parallel to reasonLabels, so a spinner position indexes straight into this list; index
     * 0 is the "Select" placeholder with code "0", added by loadReasons before the first real
     * reason.
     */
    ArrayList<ReasonItem> reasonList;
    Toolbar toolbar;
    /**
     * Kept parallel to newArdLabels; index 0 is a placeholder with code "0" and value "Select",
     * and real entries get only a value taken from "ardNo", with no code set.
     */
    ArrayList<TsoItem> newArdList;
    /**
     * Set in onCreate; the request callbacks assign it again on success.
     */
    SharedPreferences preferences;
    /**
     * One dialog reused by every request; each request shows it as non-cancelable, and both of
     * that request's callbacks dismiss it first.
     */
    ProgressDialog progressDialog;
    TextView rationShopNoText, proceedNextText, existArdText, newArdText, reasonChangeText, rationCardNumberText, editAgainText, applicationNumberText,previewText;
    Spinner newArdSpinner, reasonSpinner;
    /**
     * serviceIv and initHash are read once in onCreate. memberKey is read again from "member_keys"
     * before most requests, because every successful response saves a new key there. editMemberKey
     * is the copy used only by editApplication.
     */
    String memberKey, newInitKey, serviceIv, rationCardNo, initHash, editMemberKey;
    ArrayList<String> newArdLabels, reasonLabels;
    StateProgressBar progressBar;
    Button saveButton,clearButton;
    LinearLayout applicationNoLayout, ardEditSection, updatedArdLayout, proceedNextLayout;
    /**
     * Base64 ciphertexts built just before a request; getParams reads them when Volley builds the
     * request body, so each must still hold that call's value at send time.
     */
    String encryptedActivity, encryptedRcNo, encryptedReason, encryptedOldArd, encryptedNewArd, encryptedArdRcNo, encryptedArdLoadActivity;
    /**
     * appStatus and applicationNo come from loadArdList; oldArdNo comes from "existingArd" or a
     * saved draft; newArdNo and ardChangeReason hold the draft for edit-again; selectedNewArd and
     * selectedReason are set by the spinner listeners and sent by saveArd.
     */
    String appStatus, oldArdNo, newArdNo, ardChangeReason, selectedNewArd, selectedReason, applicationNo,encryptedFunCode,encryptedApplicationNo,encryptedPreviewActivity,encryptedPrintFunCode,encryptedPrintOption;
    /**
     * objectionsStatus starts as "0"; loadArdList replaces it from preferences and then from the
     * response, and the proceed paths pass it to UploadCertificate as "objections".
     */
    String applicationDate,objectionsStatus = "0",encryptedObjections;
    /**
     * editIncomplete and remarkIncomplete change only when a loadArdList response has
     * "edit_incomplete"; editIncompleteActivity is the plain activity name that editApplication
     * encrypts.
     */
    String editIncomplete,remarkIncomplete,editIncompleteActivity = "edit_incomplete";
    String previewActivity = "previewData",printOption = "1";
    /**
     * Labels for the four steps of progressBar, set in onCreate; a newline inside a label splits
     * it over two lines.
     */
    String[] stateDescriptions = {"Edit&\nSave", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    /**
     * Plain activity names and the function code, encrypted before each send; functionCode "27"
     * also goes in plain text to UploadCertificate as an extra.
     */
    String ardLoadActivity = "ardLoad",functionCode = "27",reasonActivity = "getReason",saveActivity = "save",aadhaarActivity = "getAdhaar";
    /**
     * pdfFile is written by loadPreview; openPdf builds previewPdfFile again for the same path
     * instead of reading pdfFile.
     */
    File pdfFile,previewPdfFile;
    /**
     * Created lazily by getRequestQueue and stopped and cleared in onDestroy, so all requests of
     * one activity instance share a queue.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Returns the shared queue, creating it on first use; after onDestroy has cleared the field, a
     * later call would build a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop halts the queue's dispatcher threads, so requests still waiting are not processed;
        // nulling the field lets getRequestQueue rebuild a queue if one is needed again.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ard);
        toolbar = findViewById(R.id.toolbarId);
        TextView activityName = toolbar.findViewById(R.id.activityNameText);
        // Clears the toolbar's own title so that only the activityName text view shows "Change
        // ARD".
        toolbar.setTitle("");
        activityName.setText("Change ARD");
        setSupportActionBar(toolbar);
        // Shows the up arrow; pressing it reaches onOptionsItemSelected like any other menu item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Sets the preferences field that the later requests read.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        // These strings are used as raw bytes for encryption and for the card number display;
        // memberKey is replaced by each successful response.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        rationCardNo = preferences.getString("rc_no", "Error");
        rationShopNoText = findViewById(R.id.rationShopNo);
        newArdSpinner = findViewById(R.id.newRationShopSpinner);
        reasonSpinner = findViewById(R.id.reasonSpinner);
        saveButton = findViewById(R.id.saveARD);
        updatedArdLayout = findViewById(R.id.updatedArdLayout);
        proceedNextText = findViewById(R.id.proceedNextb);
        existArdText = findViewById(R.id.existArd);
        newArdText = findViewById(R.id.nwArd);
        reasonChangeText = findViewById(R.id.resonCahnge);
        rationCardNumberText = findViewById(R.id.rationCardNumberText);
        ardEditSection = findViewById(R.id.ardEditSection);
        proceedNextLayout = findViewById(R.id.ardProceedNext);
        editAgainText = findViewById(R.id.editAgainArd);
        previewText = findViewById(R.id.previewChangeArd);
        progressBar = findViewById(R.id.progress_changeard_first);
        StateProgressBar progressFinish = findViewById(R.id.progress_changeard_finish);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applicationNumberText = findViewById(R.id.applNumberText);
        clearButton = findViewById(R.id.clearARD);

        // Hidden until loadArdList shows them: the draft views when "appData" exists, and the
        // proceed link only when appStatus is "Entered".
        proceedNextText.setVisibility(View.GONE);
        updatedArdLayout.setVisibility(View.GONE);
        proceedNextLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        progressBar.setStateDescriptionData(stateDescriptions);
        rationCardNumberText.setText(rationCardNo);
        // The lists start empty; loadArdList and loadReasons append to them, so a fresh instance,
        // as made by onRestart, gets them without duplicates.
        reasonList = new ArrayList<ReasonItem>();
        reasonLabels = new ArrayList<String>();
        newArdList = new ArrayList<TsoItem>();
        newArdLabels = new ArrayList<String>();
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        proceedNextText.setOnClickListener(this);
        editAgainText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        // Starts the chain loadAadhaarDetails, then loadArdList, then possibly loadReasons. Each
        // step waits for the previous response because it needs the key that response stores.
        loadAadhaarDetails();
    }

    @Override
    public void onClick(View v){
        if (v == saveButton){
            // Saves only when both spinners show an item other than the "Select" placeholder.
            if (validateSelection())
                saveArd();
        }

        // Edit-again shows the form again and preselects the draft's new number and reason.
        // getPosition searches each adapter's labels for the saved text. Both spinners must
        // already have adapters, which loadArdList and loadReasons set.
        if (v == editAgainText){
            ardEditSection.setVisibility(View.VISIBLE);
            updatedArdLayout.setVisibility(View.GONE);
            proceedNextLayout.setVisibility(View.GONE);
            ArrayAdapter newArdAdapter = (ArrayAdapter) newArdSpinner.getAdapter();
            newArdSpinner.setSelection(newArdAdapter.getPosition(newArdNo));
            ArrayAdapter reasonAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
            reasonSpinner.setSelection(reasonAdapter.getPosition(ardChangeReason));
        }

        if (v == clearButton){
            // Position 0 is the "Select" placeholder in both lists, which validateSelection
            // rejects until the user picks again.
            newArdSpinner.setSelection(0);
            reasonSpinner.setSelection(0);
        }

        if (v == previewText){
            // The preview is written to disk, so write-storage permission is checked first; when
            // it is missing, the permission is requested with request code 1 instead of loading
            // the preview.
            if (ContextCompat.checkSelfPermission(ChangeARD.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChangeARD.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                loadPreview();
            }
        }

        // Draft case: the member list comes from nameCorrectionUrl. The submitted case in loadArdList
        // passes the same URL.
        if (v == proceedNextText) {
            // Sends the applicationNo and objectionsStatus that loadArdList set; the proceed link
            // is visible only when appStatus is "Entered".
            Intent moveToNameCorrection = new Intent(getApplicationContext(), UploadCertificate.class);
            moveToNameCorrection.putExtra("functionCode", functionCode);
            moveToNameCorrection.putExtra("ApplicationNumber", applicationNo);
            moveToNameCorrection.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            moveToNameCorrection.putExtra("activityName", "Change ARD");
            moveToNameCorrection.putExtra("objections", objectionsStatus);
            startActivity(moveToNameCorrection);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent pendingIntent = new Intent(this, eServicesActivity.class);
        startActivity(pendingIntent);
        finish();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Intent intent1 = new Intent(getApplicationContext(), ChangeARD.class);
        startActivity(intent1);
        finish();

    }

    @Override
    public void onBackPressed() {
        Intent moveHomepage = new Intent(ChangeARD.this, eServicesActivity.class);
        startActivity(moveHomepage);
    }

    /**
     * Posts the encrypted activity name and card number to adhaarDetailsUrl, using memberKey as
     * read in onCreate. On success it stores the new key, starts loadArdList, and then checks each
     * member's identity fields.
     */
    public void loadAadhaarDetails() {

        try {
            // NO_WRAP keeps each Base64 value on one line for the form body; an exception here is
            // only printed.
            encryptedActivity = android.util.Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), aadhaarActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = android.util.Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Only "success" and "error" are handled; with any other status the
                            // dialog is dismissed and nothing else happens.
                            if (status.equals("success")) {


                                // Each successful response carries the key for the next request.
                                // apply updates the in-memory preferences at once, so
                                // loadArdList's getString sees this key even though the disk write
                                // runs in the background.
                                memberKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // Called before the member list is parsed, so a JSON failure in
                                // the loop below does not stop the ARD list from loading.
                                loadArdList();


                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject notificationObject = jsonArray.getJSONObject(i);
                                    AadhaarMember taskItem = new AadhaarMember();
                                    taskItem.setUidNo(notificationObject.optString("uid_no"));
                                    taskItem.setUidNoEntry(notificationObject.optString("uid_no_entry"));
                                    taskItem.setNri(notificationObject.optString("nri"));


                                    // A member counts as unseeded only when both uid fields
                                    // contain "null" and nri contains "N". getString throws
                                    // JSONException on a missing key, unlike the optString calls
                                    // above. One dialog opens for each member that matches.
                                    if (notificationObject.getString("uid_no").contains("null") && notificationObject.getString("uid_no_entry").contains("null") && notificationObject.getString("nri").contains("N")) {

                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent mainIntent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(mainIntent);

                                            }
                                        };
                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showDialogWithListener(ChangeARD.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, listener);

                                    }
                                }
                            } else if (status.equals("error")) {

                                // Reads data.errorMessage from the same response; "Invalid
                                // Activity" is shown as "Network Slow", and any other message is
                                // shown as it is.
                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, "Network Slow", R.drawable.network_error);
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.data_error);
                                }
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", volleyError.toString());


                // NoConnectionError is a subclass of NetworkError, so having no connection also
                // falls in the silent branch; a timeout gets a toast, and every other failure,
                // such as a server error status, gets the dialog.
                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ChangeARD.this, "Error in  Loading Aadhaar Details", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo",encryptedRcNo);
                params.put("initHash", initHash);

                return params;
            }
        };

        // Sets a 5000 ms first timeout with Volley's default retry count and backoff multiplier.
        // Each retry adds the timeout times the multiplier, so with a multiplier of 1 a second
        // attempt waits 10000 ms. A retry re-sends the same encrypted body.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    /**
     * Fetches the application's preview PDF, writes it to storage and opens it. It needs
     * applicationNo from loadArdList and the preferences field already set.
     */
    public void loadPreview() {
        // Reads the key again because earlier responses in the chain have replaced it since
        // onCreate.
        memberKey = preferences.getString("member_keys", "Error");
        try {
            // All five values use the same IV and the current key; printOption is fixed at "1" and
            // functionCode at "27".
            encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP);
            encryptedPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                jsonObject = jsonObject.getJSONObject("data");
                                // data.preview holds the PDF as Base64; it is logged and then
                                // decoded below.
                                String encodedBase64 = jsonObject.getString("preview");
                                Log.e("previewData", encodedBase64.toString());

                                NameCorrectionActivity.decodeBase64(encodedBase64);
                                // Flag 0 is Base64.DEFAULT, which tolerates line breaks in the
                                // encoded text; invalid Base64 throws IllegalArgumentException,
                                // which none of the catches below handles.
                                byte[] pdfAsBytes = Base64.decode(encodedBase64, 0);

                                Log.e("pdfAsBytes",pdfAsBytes.toString());

                                // Above API 29 the file goes to the app-specific Downloads folder.
                                // Otherwise it goes to the app's cache folder.
                                // openPdf must build the same path.
                                if (Build.VERSION.SDK_INT>29){
                                    pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/changeRationShopPreview.pdf");
                                }else {
                                    pdfFile = new File(getCacheDir() + "/changeRationShopPreview.pdf");
                                }

                                FileOutputStream os;
                                // append=false overwrites the last preview at the same path, and
                                // the finally closes the stream even when the write fails. An
                                // IOException is caught below, and openPdf is then skipped.
                                os = new FileOutputStream(pdfFile, false);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }

                                // Runs only after the file is fully written and closed, so the
                                // viewer gets the complete PDF.
                                openPdf();

                            } else if (status.equals("error")) {

                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, "Network Slow", R.drawable.network_error);
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.data_error);
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());

                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {

                    DialogHelper dialogHelper = new DialogHelper();

                    dialogHelper.showDialog(ChangeARD.this, "Error Loading Preview", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPrintFunCode);
                params.put("applNo", encryptedApplicationNo);
                params.put("rcNo",encryptedRcNo);
                params.put("printOption",encryptedPrintOption);

                return params;
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    public void openPdf() {
        // Uses the same API-level split and file name as loadPreview. File with a parent directory
        // and a child that starts with "/" resolves to the same path as the string concatenation
        // there.
        if (Build.VERSION.SDK_INT > 29) {
            previewPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/changeRationShopPreview.pdf");
            Log.e("pdfFile", previewPdfFile.toString());
        } else {
            previewPdfFile = new File(getCacheDir(), "/changeRationShopPreview.pdf");
        }

        // getUriForFile needs this authority to match a FileProvider declared for the app with a
        // path entry covering this directory; otherwise it throws IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", previewPdfFile);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the chosen viewer open the content URI without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts the encrypted "getReason" activity and function code to commonFunctionUrl and fills
     * the reason spinner. For example, data holding reasons A and B gives the labels "Select", A,
     * B, and picking position 2 sets selectedReason to B's code. An empty data array adds no
     * placeholder and sets no adapter.
     */
    public void loadReasons() {
        memberKey = preferences.getString("member_keys", "Error");

        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), reasonActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {


                                // Saved to preferences like the other keys; the next request reads
                                // it from there, not from this field.
                                newInitKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();


                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject notificationObject = jsonArray.getJSONObject(i);
                                    ReasonItem taskItem = new ReasonItem();

                                    // Adds the placeholder once, before the first real item;
                                    // taskItem is replaced so the first reason is not written into
                                    // the placeholder object.
                                    if(i == 0){
                                        taskItem.setCode("0");
                                        taskItem.setDescription("Select");
                                        reasonList.add(taskItem);
                                        taskItem = new ReasonItem();
                                        reasonLabels.add("Select");
                                        reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                                    }
                                    taskItem.setCode(notificationObject.optString("reasonCode"));
                                    taskItem.setDescription(notificationObject.optString("reasonDesc"));
                                    reasonList.add(taskItem);
                                    reasonLabels.add(notificationObject.optString("reasonDesc"));
                                    // The adapter is rebuilt after each append, so the spinner
                                    // ends up holding the full list; the listener is set again on
                                    // each pass, and the last one set stays in effect.
                                    reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                                    reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // position indexes reasonList because the two lists
                                            // grow in step; position 0 gives code "0".
                                            selectedReason = reasonList.get(position).getCode();

                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                }
                            }
                            else if (status.equals("error")) {

                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, "Network Slow", R.drawable.network_error);
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.data_error);
                                }
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getARDError", volleyError.toString());



                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ChangeARD.this,  "Error Loading Reason List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode",encryptedFunCode);
                return params;
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    /**
     * Runs when the user accepts the incomplete-application dialog. It posts the "edit_incomplete"
     * activity with the card number, applicationNo and function code, and on success starts a new
     * ChangeARD without finishing this one.
     */
    public void editApplication() {
        // Uses its own key field, read from the same "member_keys" entry the other requests use.
        editMemberKey = preferences.getString("member_keys", "Error");

        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), editIncompleteActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The new key is saved before the new instance starts, so that
                                // instance's onCreate reads it.
                                editMemberKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", editMemberKey);
                                editor.apply();

                                // The new instance reruns the whole chain, including loadArdList,
                                // which sends the objections flag this screen stored.
                                Intent editPage = new Intent(getApplicationContext(), ChangeARD.class);
                                startActivity(editPage);

                            } else if (status.equals("error")) {

                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, "Network Slow", R.drawable.network_error);
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.data_error);
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("Editerrorresponse", volleyError.toString());


                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }else {

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ChangeARD.this, "Error Loading", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo",encryptedApplicationNo);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    /**
     * Sends the stored objections flag with the card number to ardChangeUrl. The response decides
     * the screen: an edit dialog, a move to upload, a final summary, or the form with reasons.
     * Every success also fills the new-ARD spinner and any existing or draft values.
     */
    public void loadArdList() {

        memberKey = preferences.getString("member_keys", "Error");
        objectionsStatus = preferences.getString("getArdChangeObjStatus","Error");

        // "Error" marks a missing entry. Worked: with nothing stored, getString returns "Error"
        // and "0" is sent; with "1" stored, "1" is read again and sent.
        if (objectionsStatus.equals("Error")){
            objectionsStatus = "0";
        }else {
            objectionsStatus = preferences.getString("getArdChangeObjStatus","Error");
        }

        try {
            encryptedArdLoadActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), ardLoadActivity.getBytes()), Base64.NO_WRAP);
            encryptedArdRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), objectionsStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.ardChangeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {


                                // getString throws JSONException if any of these keys is missing,
                                // which ends the handler before anything is saved.
                                newInitKey = jsonObject.getString("initKey");
                                appStatus = jsonObject.getString("appStatus");
                                applicationNo = jsonObject.getString("applNo");
                                applicationDate = jsonObject.getString("applDate");
                                objectionsStatus =  jsonObject.getString("objections");
                                // Saves the new key, the application status and the objections
                                // flag; the next loadArdList sends the saved flag.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.putString("application_status", appStatus);
                                editor.putString("getArdChangeObjStatus",objectionsStatus);
                                editor.apply();

                                // A JSON null read with getString arrives as the text "null", so
                                // that text is treated like an empty number and hides the number
                                // row.
                                if (applicationNo.equals("") || applicationNo.equals("null") || applicationNo.equals(null)) {
                                    applicationNoLayout.setVisibility(View.GONE);
                                } else {
                                applicationNoLayout.setVisibility(View.VISIBLE);
                                    applicationNumberText.setText(applicationNo);
                                }

                                // When the key is absent, editIncomplete keeps its previous value,
                                // which starts as null; "1".equals below handles null without
                                // throwing.
                                if (jsonObject.has("edit_incomplete")){
                                    editIncomplete = jsonObject.getString("edit_incomplete");
                                    remarkIncomplete = jsonObject.getString("remark_incomplete");
                                }

                                // Only when both flags are "1" does the edit dialog appear instead
                                // of the status branches; the spinner and draft handling after
                                // this block runs in every case.
                                if (objectionsStatus.equals("1") && "1".equals(editIncomplete)) {
                                    // The surrounding try catches BadTokenException, which showing
                                    // a dialog throws when the activity window is gone, and
                                    // ignores it.
                                    try {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editApplication();
                                            }
                                        };
                                        dialogHelper.showDialogWithListener(ChangeARD.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " \nYou may edit the application" , R.drawable.ic_pencil_edit, listener);

                                    } catch (WindowManager.BadTokenException e) {

                                    }

                                } else {
                                    // A submitted application skips this form and goes straight to
                                    // document upload, using nameCorrectionUrl.
                                    if (appStatus.equals("Submitted Application")) {
                                        Intent moveToNameCorrection = new Intent(getApplicationContext(), UploadCertificate.class);
                                        moveToNameCorrection.putExtra("functionCode", functionCode);
                                        moveToNameCorrection.putExtra("ApplicationNumber", applicationNo);
                                        moveToNameCorrection.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                        moveToNameCorrection.putExtra("activityName", "Change ARD");
                                        moveToNameCorrection.putExtra("objections", objectionsStatus);
                                        startActivity(moveToNameCorrection);
                                    }else if (appStatus.equals("Final Submitted Application")){
                                        // Resets the stored flag to "0" so the next loadArdList
                                        // sends "0"; apply on the same editor writes again.
                                        editor.putString("getArdChangeObjStatus", "0").apply();

                                        Rect displayRectangle = new Rect();
                                        Window window = getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                                        // The minimum size is the visible frame times width or
                                        // height divided by quality. Worked: a 1080 by 1920 frame
                                        // gives 1080*1/4 = 270 wide and 1920*1/4 = 480 high.
                                        int width = 1;
                                        int height = 1;
                                        int quality = 4;

                                        Dialog customAlertDialogView;
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(ChangeARD.this, R.style.CustomAlertDialog);

                                        ViewGroup viewGroup = findViewById(android.R.id.content);
                                        // The content view is given as parent only for layout
                                        // params; attachToRoot false leaves the dialog to add the
                                        // view.
                                        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);

                                        // the dialog takes at least a quarter of the visible screen
                                        dialogView.setMinimumWidth((int) (displayRectangle.width() * width / (float) quality));
                                        dialogView.setMinimumHeight((int) (displayRectangle.height() * height / (float) quality));

                                        builder.setView(dialogView);
                                        customAlertDialogView = builder.create();


                                        Button popup_Button = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                        TextView applicationNoText = (TextView) dialogView.findViewById(R.id.poup_application_no);
                                        TextView serviceName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                                        TextView updatedDate = (TextView) dialogView.findViewById(R.id.correctedDate);
                                        TextView rationCardNoText = (TextView) dialogView.findViewById(R.id.rationNo);

                                        // Fills the summary with the service name, application
                                        // number and date from this response, and the card number
                                        // from preferences.
                                        serviceName.setText("Change ARD");
                                        applicationNoText.setText(applicationNo);
                                        updatedDate.setText(applicationDate);
                                        rationCardNoText.setText(rationCardNo);
                                        popup_Button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent e_services = new Intent(getApplicationContext(), eServicesActivity.class);
                                                startActivity(e_services);
                                                }
                                        });

                                        customAlertDialogView.show();

                                    } else {
                                        loadReasons();
                                    }


                                }



                                // getJSONArray throws when "NewardNumber" is missing, which skips
                                // the existing-ARD, draft and status handling below; an empty
                                // array leaves the spinner without an adapter.
                                JSONArray jsonArray = jsonObject.getJSONArray("NewardNumber");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject notificationObject = jsonArray.getJSONObject(i);
                                    TsoItem taskItem = new TsoItem();

                                    // Same placeholder pattern as loadReasons: "Select" goes at
                                    // index 0 before the first real number, and a new item object
                                    // takes the real value.
                                    if(i == 0){
                                        taskItem.setCode("0");
                                        taskItem.setValue("Select");
                                        newArdList.add(taskItem);
                                        taskItem = new TsoItem();
                                        newArdLabels.add("Select");
                                        newArdSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, newArdLabels));
                                    }

                                    taskItem.setValue(notificationObject.optString("ardNo"));
                                    newArdList.add(taskItem);
                                    newArdLabels.add(notificationObject.optString("ardNo"));
                                    newArdSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, newArdLabels));
                                    newArdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Sets selectedNewArd to the value, not the code, so
                                            // position 0 gives "Select"; saveArd encrypts
                                            // whichever value was last selected.
                                            selectedNewArd = newArdList.get(position).getValue();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                }

                                // Only the first element is used; an empty array makes
                                // getJSONObject(0) throw, which skips the rest of the handler.
                                if (jsonObject.has("existingArd")) {
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("existingArd");
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                    oldArdNo = jsonObject1.optString("existardno");
                                    rationShopNoText.setText(oldArdNo);
                                }

                                // optString turns a JSON null into "null", so a null "appData" is
                                // skipped here and not passed to getJSONArray, which would throw.
                                if (jsonObject.has("appData") && !jsonObject.optString("appData").equals("null")) {
                                JSONArray jsonArray1 = jsonObject.getJSONArray("appData");
                                if (jsonArray1 != null) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                    // A saved draft hides the edit form and shows the stored old
                                    // number, new number and reason; onClick's edit-again uses
                                    // newArdNo and ardChangeReason.
                                    updatedArdLayout.setVisibility(View.VISIBLE);
                                    proceedNextLayout.setVisibility(View.VISIBLE);
                                    ardEditSection.setVisibility(View.GONE);
                                    oldArdNo = jsonObject1.optString("oldArdno");
                                    newArdNo = jsonObject1.optString("newArdno");
                                    ardChangeReason = jsonObject1.optString("ardchangeReason");
                                    existArdText.setText(jsonObject1.optString("oldArdno"));
                                    newArdText.setText(jsonObject1.optString("newArdno"));
                                    reasonChangeText.setText(jsonObject1.optString("ardchangeReason"));

                                    // The draft's old number replaces the one from "existingArd",
                                    // and saveArd sends this value as oldArd.
                                    rationShopNoText.setText(oldArdNo);
                                }
                                }

                                // The status is read again from the response; only "Entered" shows
                                // the proceed link.
                                status = jsonObject.getString("appStatus");
                                if (status.equals("Entered")) {
                                    proceedNextText.setVisibility(View.VISIBLE);
                                } else {
                                    proceedNextText.setVisibility(View.GONE);
                                }

                            }
                            else if (status.equals("error")) {

                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, "Network Slow", R.drawable.network_error);
                                } else {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.data_error);
                                }
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                // Same error split as the other requests: silent on network errors, a toast on
                // timeout, and a dialog otherwise.
                Log.e("getProfessionError", volleyError.toString());



                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ChangeARD.this,  "Error Loading ARD List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedArdLoadActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedArdRcNo);
                // The objections flag goes under this parameter name, encrypted like the other
                // fields except initHash.
                params.put("objections_local_27",encryptedObjections);
                return params;
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    /**
     * Encrypts the save activity, the selected new number, the old number, the card number and the
     * selected reason, then posts them to ardChangeSaveUrl. If any of these values is null,
     * getBytes throws NullPointerException; the catch then shows a toast and returns before any
     * request is made.
     */
    public void saveArd() {

        memberKey = preferences.getString("member_keys", "Error");

        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedNewArd = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedNewArd.getBytes()), Base64.NO_WRAP);
            encryptedOldArd = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), oldArdNo.getBytes()), Base64.NO_WRAP);
            encryptedArdRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedReason = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedReason.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error In Loading", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,  ApiUrls.ardChangeSaveUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Both "update" and "save" count as success. "error" reads
                            // data.errorMessage, "fail" reads a top-level "error_message", and any
                            // other status is ignored.
                            if (status.equals("update") || status.equals("save")) {


                                newInitKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                // The dialog's button calls onRestart, which starts a fresh
                                // instance and finishes this one, so the new screen loads the
                                // draft just saved.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       onRestart();
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(ChangeARD.this,  "Application Saved In Draft,Press Proceed Button to Continue...", R.drawable.ic_success, listener);

                            }
                           else if (status.equals("error")) {

                                jsonObject = new JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("data");
                                String errorMessage = jsonObject.getString("errorMessage");

                                DialogHelper dialogHelper = new DialogHelper();
                                // Unlike the other requests, this shows errorMessage as it is,
                                // with no "Invalid Activity" mapping.
                                dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.network_error);

                            }else{
                                if (status.equals("fail")) {
                                    String errorMessage = new JSONObject(response).getString("error_message");
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ChangeARD.this, errorMessage, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getARDError", volleyError.toString());

                if (volleyError instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }else {


                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ChangeARD.this,  "Error In Loading", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // initHash is the only field sent in plain text; every other value was encrypted
                // with the key read at the start of saveArd.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedArdRcNo);
                params.put("newArd",encryptedNewArd);
                params.put("oldArd",encryptedOldArd);
                params.put("reason",encryptedReason);

                return params;
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        requestQueue.add(request);
    }

    /**
     * Checks the shown label text, not the stored code. A spinner with no adapter or no items
     * returns null from getSelectedItem, which counts as no choice. The new number is checked
     * first, so only one toast shows at a time.
     */
    public boolean validateSelection() {
        if (newArdSpinner.getSelectedItem() == null || newArdSpinner.getSelectedItem().toString().trim().equals("Select")) {
            newArdSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select New ARD Number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            reasonSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Reason", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
