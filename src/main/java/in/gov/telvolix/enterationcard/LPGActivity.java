/*
 * Drives a screen where the user records or changes the LPG connection details for a ration card,
 * then takes that application through draft save, PDF preview and final submission against remote
 * endpoints. onCreate binds the views and reads the IV, init hash, ration card number and member
 * key from default preferences, then calls loadAadhaar. On success that call chains into
 * loadExistingStatus, which picks the next step from the returned application status. Every
 * request encrypts its fields with CryptoUtils.aesEncrypt under the service IV and the current
 * member_keys value, and every successful response writes a fresh initKey back to that preference,
 * so each call must re-read the key the previous one stored. Choosing Yes loads gas companies, a
 * company choice loads its agencies, and a local broadcast prefills the form for editing.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import in.gov.telvolix.enterationcard.adapter.LpgUpdatesAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.GasAgencyItem;
import in.gov.telvolix.enterationcard.h.GasDetail;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;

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
 * Registered in onCreate as the click listener for the save and clear buttons and for the proceed
 * and preview layouts. onClick tells these views apart by comparing view references, not ids.
 */
public class LPGActivity extends AppCompatActivity implements View.OnClickListener {

    RadioGroup radioGroup;
    /**
     * selectedRadio is reassigned on every check change to the button whose id the radio group
     * reports. Its text, not its id, decides whether the Yes or the No branch runs.
     */
    RadioButton yesRadio,selectedRadio;
    /**
     * The visibility of these layouts encodes the screen's phase. onCreate hides most of them,
     * loadExistingStatus shows the preview and proceed layouts when saved appData exists, and
     * editReceiver switches back to the add form.
     */
    LinearLayout lpgLayout,addLayout,applicationNoLayout,existingDetailsLayout,proceedLayout,previewLayout
            ,editTextLayout,updatedGasLayout;
    /**
     * gasConnection and reasonIndex stay empty until editReceiver fills them. loadReasons
     * preselects a reason only when gasConnection equals Yes, and then parses reasonIndex as the
     * spinner position.
     */
    String gasConnection="",changeReason,reasonIndex="";

    /**
     * Each spinner is filled by its own request: reasons by loadReasons, companies by
     * loadGasCompanies and agencies by loadGasAgencies.
     */
    Spinner gasCompanySpinner,gasAgencySpinner,reasonSpinner;
    TextView gasCompanyText,gasAgencyText,cylinderCountText,consumerText,applicationNoText,rationCardText;

    Button saveButton,clearButton;

    EditText consumerNoInput,totalCylinderInput;

    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Created lazily by getSharedRequestQueue so that all requests of this activity share one
     * queue. onDestroy stops it if it was ever created.
     */
    private RequestQueue sharedRequestQueue;


    RecyclerView recyclerView;
    RecyclerView.Adapter detailsAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the rows from the server's appData array. It is created empty in onCreate,
     * loadExistingStatus appends to it, and the list is then handed to a new LpgUpdatesAdapter.
     */
    private List<GasDetail> detailsList;

    Toolbar toolbar;

    //Activity check Tokens
    String
            activityToken,functionCode="26", gasCompanyKey="gasCompany",gasCompanyCode,gasAgencyKeyName="gasAgency",gasAgencyCode,
            saveKey="save",adhaarKey="getAdhaar",encodedAgencyCode,encodedReason,
            applNo,encodedApplNo,rcNo,encodedRcNumber,
            memberKey,serviceIv,initHash,encodedFunCode,
            responseInitKey,encodedConsumerNo,gasAvailable,
            submitKey="ApplicationSubmit",encodedGasCompanyCode,reasonCode,encodedObjections,
            transactionId,existingDetailsKeyName="existGasDetails",gasAvailableFlag="N",
            cylinderCount,previousGasCompany,previousGasAgency,
            encodedCylinderNo,previousCylinderCount,previousConsumerNo,
            encodedRcNo, encodedGasStatus,consumerNo;

    /**
     * editMode becomes 1 only in editReceiver. After that, loadGasCompanies and loadGasAgencies
     * select the previous company and agency by their label.
     */
    String getReasonKey="getReason",editMode="0",editIncompleteKey="edit_incomplete";
    /**
     * Each items list runs parallel to its labels list. Position 0 in both is the Select
     * placeholder with code 0, and the selection listeners map spinner position i to items.get(i).
     */
    ArrayList<MemberItem> companyItems;
    ArrayList<GasAgencyItem> agencyItems;
    ArrayList<ReasonItem> reasonItems;
    ArrayList<String> companyLabels,reasonLabels,agencyLabels;

    /**
     * printOption is fixed at 1 and is sent, encrypted, as the print option of the preview
     * request. encodedApplNoSubmit is used only by submitApplication.
     */
    String saveDate,saveStatus,encodedApplNoSubmit,previewDataKey="previewData",encodedPreviewAction,
            encodedPrintFunCode,encodedPrintOption,printOption="1",appStatus,editIncomplete,remarkIncomplete;
    /**
     * Both fields point at the same file name in the same folder. downloadPreview writes through
     * one and openPdf reads through the other.
     */
    File previewFile,previewPdfFile;
    /**
     * Labels for the three steps of the progress bar at the top of the screen. onCreate sets only
     * these labels, not the current step.
     */
    String[] stateLabels = {"Edit&\nSubmit","Upload \nApplication","Final Submit"};


    //Progress State Bar Setup

    StateProgressBar stateProgressBar;
    /**
     * objections holds a flag that loadExistingStatus compares with 1. It starts at 0 until the
     * preferences or the server supply a value.
     */
    String applDate,objections="0";

    /**
     * Opens the preview PDF written by downloadPreview in any app that handles application/pdf. It
     * passes a FileProvider content URI so that the viewer can read a file private to this app.
     */
    public void openPdf() {

        //Get the View

        if(Build.VERSION.SDK_INT>29) {
            // An SDK_INT above 29 means API 30 or later. This test must stay identical to the one
            // in downloadPreview, or the viewer opens a different path. The leading slash in the
            // child name still resolves to a file directly inside the folder.
            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/gasDetailsPreview.pdf");
        }
        else{
            previewFile =new File(getCacheDir(), "/gasDetailsPreview.pdf");
        }


        // The authority string must match the provider authority declared for this app, and the
        // file must lie under a path that provider exposes. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", previewFile);

        try {
            // Check for pdf viewer in Device
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // setFlags replaces any earlier flags with FLAG_ACTIVITY_CLEAR_TOP. The two grant
            // flags are then added on top, so the viewer gets read and write access to this one
            // URI only.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app accepts a PDF view intent. The file stays on disk and
            // the user only sees the toast.
            Toast.makeText(getApplicationContext(),
                    "There is no any PDF Viewer",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Fetches the saved LPG application for the ration card and chooses the next screen state from
     * it. Call it only after a member key has been stored, as loadAadhaar does on success, because
     * the request is encrypted with the key read here.
     */
    public void loadExistingStatus(){

        memberKey = preferences.getString("member_keys","Error");
        objections=preferences.getString("lpgObjStatus","Error");
        // A missing lpgObjStatus returns the default text Error, which is replaced by 0, so the
        // server always receives a flag. The else branch reads the same stored value a second
        // time.
        if(objections.equals("Error")){
            objections="0";
        }
        else {
            objections = preferences.getString("lpgObjStatus", "Error");
        }


        try
        {
            // The action name, ration card number and objection flag are each encrypted with the
            // service IV and the current key, then Base64-encoded without line breaks for use as
            // form values. If encryption throws, only the stack trace is printed and the request
            // below is still queued.
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), existingDetailsKeyName.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encodedObjections= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), objections.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The dialog is shown before the request is queued and is made non-cancelable. The user
        // therefore waits until onResponse or onErrorResponse dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.lpgDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first so that every branch below, including a JSON parse failure,
                // leaves the screen usable.
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //getting data
                        responseInitKey = jsonObject.getString("initKey");
                        // applNo, appStatus, applDate and objections are read with getString. A
                        // response that lacks any of them throws JSONException, and the rest of
                        // this handler is skipped.
                        applNo = jsonObject.getString("applNo");
                        appStatus = jsonObject.getString("appStatus");
                        applDate = jsonObject.getString("applDate");
                        objections=jsonObject.getString("objections");


                        //saving member key in shared preferences which is getting from response
                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The new initKey replaces member_keys. apply updates the in-memory
                        // preferences at once, so any later request that re-reads member_keys
                        // encrypts with this key. The objection flag is stored too, so the next
                        // load sends it back.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",responseInitKey);
                        editor.putString("application_status",appStatus);
                        editor.putString("lpgObjStatus",objections);
                        editor.apply();

                        // getString returns a JSON null as the text null. Both the empty string
                        // and that text therefore hide the application number row.
                        if(!applNo.equals("")&&!applNo.equals("null")&&!applNo.equals(null)){
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applNo);
                        }
                        else {
                            applicationNoLayout.setVisibility(View.GONE);
                        }

                        // edit_incomplete and remark_incomplete are read only when the first key
                        // is present. Otherwise editIncomplete keeps its earlier value, which is
                        // null on the first load, and the null-safe comparison below treats null
                        // as not incomplete.
                        if(jsonObject.has("edit_incomplete")) {
                            editIncomplete=jsonObject.getString("edit_incomplete");
                            remarkIncomplete=jsonObject.getString("remark_incomplete");
                        }

                        // Objections 1 together with edit_incomplete 1 offers an edit. In every
                        // other case appStatus decides. For example, with objections 0, Submitted
                        // Application opens UploadCertificate, Final Submitted Application shows
                        // the summary dialog, and any other status text loads the reason list for
                        // a new entry.
                        if(objections.equals("1")&&"1".equals(editIncomplete)) {

                            // Tapping OK on the incomplete notice calls editApplication, which
                            // sends the reopen request for this application number.
                            View.OnClickListener okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialogWithListener(LPGActivity.this, "Your Application is Incomplete! Reason is : "+remarkIncomplete+" \nYou may edit the application", R.drawable.ic_pencil_edit, okListener);
                        }
                        else {
                            if (appStatus.equals("Submitted Application")) {
                                // UploadCertificate receives the function code, the application
                                // number, the objection flag and a URL constant. This activity is
                                // not finished here, so it stays beneath the new screen.
                                Intent intent = new Intent(LPGActivity.this, UploadCertificate.class);
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applNo);
                                intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                                intent.putExtra("activityName", "LPG Details");
                                intent.putExtra("objections",objections);
                                startActivity(intent);
                            } else if (appStatus.equals("Final Submitted Application")) {

                                // A final submission resets the stored objection flag to 0,
                                // overriding the server value stored a few lines above. The next
                                // load of this screen therefore sends 0.
                                editor.putString("lpgObjStatus","0").apply();

                                // The visible window frame supplies the size from which the
                                // dialog's minimum width and height are taken, a quarter of each.
                                // For example, a 1080 by 2000 frame gives at least 270 by 500
                                // pixels.
                                Rect displayRectangle = new Rect();
                                Window window = getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                // inflate and adjust layout
                                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(LPGActivity.this, R.style.CustomAlertDialog);
                                // The content view is passed only so that the inflated layout gets
                                // matching layout params. attachToRoot is false, so the dialog
                                // view is not added to the screen itself.
                                ViewGroup viewGroup = findViewById(android.R.id.content);
                                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 4f));
                                dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 4f));
                                alertBuilder.setView(dialogView);
                                final Dialog dialog = alertBuilder.create();
                                Button button = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                TextView srvname=(TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                                TextView applno=(TextView) dialogView.findViewById(R.id.poup_application_no);
                                TextView submittedDate=(TextView) dialogView.findViewById(R.id.correctedDate);
                                TextView rcno=(TextView) dialogView.findViewById(R.id.rationNo);
                                srvname.setText("LPG Details");
                                applno.setText(applNo);
                                submittedDate.setText(applDate);
                                rcno.setText(rcNo);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog's button opens the e-services screen. Neither
                                        // the dialog nor this activity is closed here.
                                        Intent olddetailsIntent = new Intent(getApplicationContext(), eServicesActivity.class);
                                        startActivity(olddetailsIntent);

                                    }
                                });
                                dialog.show();
                            } else {
                                // Every other status starts the new-entry path by loading the
                                // reason spinner.
                                loadReasons();
                            }


                        }


                        // A top-level gasAvailable of No hides the existing-connection card. Any
                        // other value leaves the card's visibility unchanged, and the rcData block
                        // below can still override it.
                        if(jsonObject.has("gasAvailable")) {
                            if (!"null".equals(jsonObject.optString("gasAvailable"))) {
                                gasAvailable = jsonObject.getString("gasAvailable");
                                if(gasAvailable.equals("No")){
                                    existingDetailsLayout.setVisibility(View.GONE);
                                }
                            }

                        }

                        // Only the first rcData entry is read. A gasAvailable value of 'Yes' fills
                        // the existing-connection card, and any other value hides it. An empty
                        // array is skipped.
                        if(jsonObject.has("rcData")) {
                            if (!"null".equals(jsonObject.optString("rcData")) && jsonObject.getJSONArray("rcData").length() > 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("rcData");
                                JSONObject newObject = jsonArray.getJSONObject(0);
                                gasAvailable=newObject.getString("gasAvailable");
                                if(gasAvailable.equals("Yes")) {
                                    existingDetailsLayout.setVisibility(View.VISIBLE);
                                    // optString returns an empty string for an absent field, so
                                    // missing details show as blank text instead of throwing.
                                    gasAgencyText.setText(newObject.optString("distributorName"));
                                    gasCompanyText.setText(newObject.optString("gasCompany"));
                                    cylinderCountText.setText(newObject.optString("NumberofCylinders"));
                                    consumerText.setText(newObject.optString("gasConsumerNumber"));
                                }
                                else {
                                    existingDetailsLayout.setVisibility(View.GONE);
                                }
                            }

                        }


                        // The presence of appData means a saved entry exists. The add form and
                        // edit inputs are then swapped for the saved-details list with its preview
                        // and proceed actions. If appData is the text null, only those two actions
                        // are hidden and the form's visibility is not changed here.
                        if(jsonObject.has("appData")) {
                            if (!"null".equals(jsonObject.optString("appData"))) {


                                //Setting The RecyclerView
                                proceedLayout.setVisibility(View.VISIBLE);
                                previewLayout.setVisibility(View.VISIBLE);
                                updatedGasLayout.setVisibility(View.VISIBLE);
                                addLayout.setVisibility(View.GONE);
                                editTextLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                // Each appData entry becomes one GasDetail appended to
                                // detailsList. optString leaves missing fields as empty strings
                                // instead of failing the whole list.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject detailsArrObject = jsonArray.getJSONObject(i);

                                    GasDetail gasDetail = new GasDetail();

                                    gasDetail.setGasAvailable(detailsArrObject.optString("gasAvailable"));
                                    gasDetail.setGasConsumerNumber(detailsArrObject.optString("gasConsumerNumber"));
                                    gasDetail.setNumberOfCylinders(detailsArrObject.optString("NumberofCylinders"));
                                    gasDetail.setGasCompany(detailsArrObject.optString("gasCompany"));
                                    gasDetail.setGasAgencyCode(detailsArrObject.optString("gasAgencyCode"));
                                    gasDetail.setDistributorName(detailsArrObject.optString("distributorName"));
                                    gasDetail.setReason(detailsArrObject.optString("reason"));


                                    detailsList.add(gasDetail);

                                }
                                // A new adapter is built over the whole list after the loop, so
                                // the recycler view shows every appended row at once.
                                detailsAdapter = new LpgUpdatesAdapter(detailsList, getApplicationContext());

                                recyclerView.setAdapter(detailsAdapter);

                            } else {
                                proceedLayout.setVisibility(View.GONE);
                                previewLayout.setVisibility(View.GONE);
                            }

                        }


                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        // On status error, the message is taken from data.errorMessage. A response
                        // with any other status text shows nothing beyond the dismissed progress
                        // dialog. An error response without a data object ends in the catch below.
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        // The server text Invalid Activity is shown to the user as Network Slow.
                        // Any other message is shown as sent.
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }
                    }

                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A NetworkError is dismissed silently; in Volley this also covers
                // NoConnectionError, which extends it. A TimeoutError gets a toast, and any other
                // failure, such as an HTTP error status, gets the dialog.
                progressDialog.dismiss();
                Log.e("getProfessionError",error.toString());
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error Loading Lpg Existing Data",R.drawable.network_error);

                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the POST body and sends these entries as
                // form-encoded fields. The values are read from the fields filled at the start of
                // this method.
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", activityToken);
                params.put("initHash",initHash);
                params.put("rcNo",encodedRcNo);
                params.put("objections_local_26",encodedObjections);

                return params;
            }
        };

        // The initial timeout is 5000 ms with one retry. With the default backoff multiplier of 1,
        // the retry waits up to 5000 + 5000 × 1 = 10000 ms, so a stalled call can take about 15
        // seconds before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add returns at once. The listeners above run later on the main thread when the response
        // or error arrives.
        requestQueue.add(request);


    }

    /**
     * First request of the screen, called from onCreate. It checks whether the card's members have
     * an Aadhaar number, stores the returned key and chains into loadExistingStatus. Unlike the
     * other requests, it encrypts with the member key read in onCreate instead of re-reading
     * preferences.
     */
    public void loadAadhaar(){

        try
        {
            // The action name getAdhaar and the ration card number are the only encrypted inputs.
            // initHash is sent exactly as read from preferences.
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), adhaarKey.getBytes()), Base64.NO_WRAP);
            encodedRcNumber= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //getting data
                        memberKey = jsonObject.getString("initKey");

                        // The new key must be stored before loadExistingStatus runs, because that
                        // method reads member_keys from preferences at its start.
                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();

                        //Call loadExistingStatus Function

                        loadExistingStatus();
                        // The status request is queued before the member list below is scanned.
                        // The Aadhaar prompt may therefore appear while that request is still in
                        // flight.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each member whose uid_no and uid_no_entry both contain the text null and
                        // whose nri contains N gets its own prompt, so two such members show two
                        // dialogs. getString throws for a missing key, which ends the loop through
                        // the catch below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject details = jsonArray.getJSONObject(i);
                            AadhaarMember adhaarMember = new AadhaarMember();
                            //setting values
                            adhaarMember.setUidNo(details.optString("uid_no"));
                            adhaarMember.setUidNoEntry(details.optString("uid_no_entry"));
                            adhaarMember.setNri(details.optString("nri"));

                            if(details.getString("uid_no").contains("null") && details.getString("uid_no_entry").contains("null")
                                    && details.getString("nri").contains("N")) {

                                //Alert user to give  their adhaar details


                                View.OnClickListener okListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        // OK on the prompt opens AdhaarDetails without finishing
                                        // this screen. When the user returns, onRestart rebuilds
                                        // this activity and its data.
                                        Intent  intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                        startActivity(intent);

                                    }
                                };

                                DialogHelper errorDialog = new DialogHelper();
                                errorDialog.showDialogWithListener(LPGActivity.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, okListener);
                            }
                        }

                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }

                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Uses the same three-way error handling as the other loads, with its own dialog
                // text and log tag.
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse",error.toString());
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error in  Loading Adhaar Details",R.drawable.network_error);

                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Only the encrypted action name and ration card number go out, together with the
                // unencrypted initHash.
                params.put("activity", activityToken);
                params.put("rcNo", encodedRcNumber);
                params.put("initHash",initHash);

                return params;
            }
        };


        // Uses the same 5-second, one-retry policy as every request in this activity.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Dispatches by comparing v with the stored view references. The checks are independent if
     * statements, and any given view matches at most one of them.
     */
    @Override
    public void onClick(View v) {

        if(v==saveButton){
            // validateInput must pass first. It copies the consumer number and cylinder count into
            // the fields that saveDraft encrypts, and it checks the spinners whose listeners set
            // the company, agency and reason codes that saveDraft needs.
            if(validateInput()){
                saveDraft();
            }

        }
        // Clear empties both text inputs and moves each spinner back to position 0, which is the
        // Select placeholder once a list is loaded. gasAvailableFlag and the radio choice are left
        // unchanged.
        if(v==clearButton){
            totalCylinderInput.setText("");
            consumerNoInput.setText("");
            gasCompanySpinner.setSelection(0);
            gasAgencySpinner.setSelection(0);
            reasonSpinner.setSelection(0);
        }
        // Submission needs an explicit YES in the confirmation dialog. Only that button calls
        // submitApplication, and NO just cancels the dialog.
        if(v==proceedLayout){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
            alertDialog.setTitle("Confirm Sumbit Your Application...?");
            alertDialog.setMessage("Are you sure?");
            alertDialog.setPositiveButton("YES",
                    (dialog, which) -> submitApplication());
            alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.cancel());
            alertDialog.show();
        }
        if(v==previewLayout){
            // Without write permission this tap only asks, with request code 1, and no download starts.
            if (!(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                // With the permission already granted, downloadPreview fetches the PDF, writes it
                // and opens it.
                downloadPreview();
            }
        }

    }

    /**
     * Builds the screen, restores the session values from preferences and starts the request chain
     * with loadAadhaar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpg);

        toolbar=findViewById(R.id.toolbarId);
        // The title is shown through a TextView inside the toolbar, so the toolbar's own title is
        // blanked.
        TextView activityNameText = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityNameText.setText("LPG Details");
        setSupportActionBar(toolbar);
        // Enabling the home arrow routes its tap to onOptionsItemSelected, which leaves for the
        // e-services screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // These are the same default preferences that other screens and every response handler
        // here read and write.
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);

        //Finding view by id
        radioGroup = findViewById(R.id.radioLpg);
        lpgLayout=findViewById(R.id.lpgLayout);
        gasCompanySpinner=findViewById(R.id.spinnerGasComapny);
        gasAgencySpinner=findViewById(R.id.spinnerGasAgency);
        reasonSpinner=findViewById(R.id.spinnerGetReason);
        gasAgencyText=findViewById(R.id.gasAgency);
        gasCompanyText=findViewById(R.id.gasCompany);
        cylinderCountText=findViewById(R.id.noofCylinders);
        existingDetailsLayout=findViewById(R.id.layoutExistingDetails);
        consumerText=findViewById(R.id.gasConsumer);
        consumerNoInput=findViewById(R.id.gasConsumerNo);
        totalCylinderInput=findViewById(R.id.totalCylinder);
        saveButton=findViewById(R.id.lpgSave);
        proceedLayout=findViewById(R.id.proceedToNext);
        previewLayout=findViewById(R.id.previewLPG);
        updatedGasLayout=findViewById(R.id.updatedGasLayout);


        yesRadio=findViewById(R.id.radioLpgConYes);
        RadioButton noRadio=findViewById(R.id.radioLpgConNo);
        editTextLayout=findViewById(R.id.editTextLayout);
        addLayout=findViewById(R.id.lpgAddLayout);
        applicationNoLayout=findViewById(R.id.applicationNoLayout);
        applicationNoText=findViewById(R.id.applNumberText);
        rationCardText=findViewById(R.id.rationCardNumberText);
        clearButton=findViewById(R.id.lpgClear);
        stateProgressBar=findViewById(R.id.progress_lpg_first);

        //Setting label to progress bar
        stateProgressBar.setStateDescriptionData(stateLabels);

        // Everything except the radio choice and the ration card number starts hidden.
        // loadExistingStatus and the radio listener reveal parts as data arrives.
        lpgLayout.setVisibility(View.GONE);
        proceedLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        updatedGasLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        existingDetailsLayout.setVisibility(View.GONE);

        //Setting up initial data
        memberKey = preferences.getString("member_keys","Error");
        // serviceIv and initHash come from earlier screens and are used unchanged for every
        // request here, while the member key changes with each response. A missing value comes
        // back as the text Error.
        serviceIv = preferences.getString("servc_iv","Error");
        initHash=preferences.getString("servc_init_hash","Error");
        rcNo = preferences.getString("rc_no", "Error");
        rationCardText.setText(rcNo);

        //Setting Up the Objects
        companyItems=new ArrayList<>();
        companyLabels=new ArrayList<>();
        reasonItems=new ArrayList<>();
        reasonLabels=new ArrayList<>();
        agencyItems=new ArrayList<>();
        agencyLabels=new ArrayList<>();




        // No is checked before the listener below is attached, so this initial state fires no
        // listener. No company request is sent at start, and gasAvailableFlag stays N.
        radioGroup.check(R.id.radioLpgConNo);
        saveButton.setOnClickListener(this);
        proceedLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);

        clearButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.correctedLpgReclrView);

        // A vertical list of saved entries. setHasFixedSize tells the RecyclerView that adapter
        // changes do not alter its own size.
        layoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Created here once. loadExistingStatus adds rows to it and passes it to the adapter.
        detailsList = new ArrayList<>();


        //Setting On click listener for radio button yes and no

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes shows the company form, sets the flag to Y and loads the companies;
                // loadGasCompanies clears the list first, so each switch back to Yes reloads it
                // cleanly. No hides the form and sets N, which makes validateInput refuse to save.
                selectedRadio=findViewById(checkedId);
                if(selectedRadio.getText().equals("Yes")){
                    lpgLayout.setVisibility(View.VISIBLE);
                    gasAvailableFlag="Y";
                    loadGasCompanies();
                }
                else  if(selectedRadio.getText().equals("No")){
                    lpgLayout.setVisibility(View.GONE);
                    gasAvailableFlag="N";
                }
            }
        });

        // Starts the request chain. Nothing else is loaded until its response arrives.
        loadAadhaar();

    }


    //Override Device Back Button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the e-services screen and finishes this one, instead of returning to whatever
        // screen started it. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //On Option Menu Item Click
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Any menu item, including the toolbar's home arrow, leads to the same e-services screen
        // and finishes this activity.
        Intent intent = new Intent(this, eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }


    //Code to clear Broadcast Receiver
    @Override
    protected void onPause() {
        super.onPause();
        // The edit receiver listens only between onResume and onPause. An edit broadcast sent
        // while another screen is in front is not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(editReceiver);
    }

    @Override
    protected void onRestart() {
        // Returning to this screen after it was stopped, for example from UploadCertificate or
        // AdhaarDetails, starts a fresh LPGActivity and finishes this one, so onCreate reloads
        // everything from the server. submitApplication also calls this method directly to force
        // the same reload.
        super.onRestart();
        Intent intent = new Intent(this, LPGActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for the local action Lpgactivity. editReceiver reads the previous connection
        // values from the extras of that broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(editReceiver, new IntentFilter("Lpgactivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads. A queue that was never created is
        // skipped.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    private RequestQueue getSharedRequestQueue() {
        // The first request creates the queue and later requests reuse it until onDestroy stops
        // it.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(LPGActivity.this);
        }
        return sharedRequestQueue;
    }

    /**
     * Requests the application preview as Base64 text, writes the decoded bytes to a PDF file and
     * opens it with openPdf. applNo must already hold the number from loadExistingStatus or
     * saveDraft, because it is encrypted here.
     */
    public void downloadPreview(){

        // Re-reads member_keys so the request uses the key stored by the last successful response,
        // not an older copy in the field.
        memberKey = preferences.getString("member_keys","Error");

        try {
            // Five values are encrypted: the preview action name, the function code, the
            // application number, the ration card number and the print option.
            encodedPreviewAction = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), previewDataKey.getBytes()), Base64.NO_WRAP);
            encodedPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            encodedRcNumber= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();

        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //GETTING MEMBER KEY
                        memberKey = jsonObject.getString("initKey");

                        // The new key is stored before the PDF is handled, so a later failure
                        // while writing the file still leaves the key current.
                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        //DATA GETTING FROM THE API
                        JSONObject jsonObjdata = jsonObject.getJSONObject("data");
                        // The PDF arrives as a Base64 string in data.preview. It is logged and
                        // passed to NameCorrectionActivity.decodeBase64 before being decoded here.
                        String print = jsonObjdata.getString("preview");
                        Log.e("previewData",print.toString());

                        NameCorrectionActivity.decodeBase64(print);

                        // Flag 0 is Base64.DEFAULT, which also accepts input that contains line
                        // breaks.
                        byte[] pdfAsBytes = Base64.decode(print, 0);
                        Log.e("pdfAsBytes", pdfAsBytes.toString());
                        // Above API 29 the app-specific Downloads folder is used; otherwise the
                        // file goes to the app's cache folder. openPdf picks the file with
                        // the same test.
                        if(Build.VERSION.SDK_INT>29) {
                            previewPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/gasDetailsPreview.pdf");
                        }
                        else{
                            previewPdfFile =new File(getCacheDir() + "/gasDetailsPreview.pdf");
                        }
                        Log.e("filePath",previewPdfFile.toString());
                        FileOutputStream os;
                        // Each preview overwrites the previous file. The finally block closes the
                        // stream even if the write fails, and the IOException then reaches the
                        // catch below.
                        os = new FileOutputStream(previewPdfFile);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        // openPdf rebuilds the same path with the same SDK test, so the viewer
                        // gets the file just written.
                        openPdf();

                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }
                    }


                }
                catch (JSONException e)
                {
                    // JSON, missing-file and write errors all end in the same Error Loading
                    // Preview toast after the stack trace is printed.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error Loading Preview", Toast.LENGTH_LONG).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error Loading Preview", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error Loading Preview", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // Same error handling as the other requests: silent for a NetworkError, a toast
                // for a timeout, a dialog otherwise.
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error Loading Preview",R.drawable.network_error);

                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The encrypted print option travels with the application number and function
                // code, so the server can tell which application to render.
                params.put("activity", encodedPreviewAction);
                params.put("initHash",initHash);
                params.put("funCode",encodedPrintFunCode);
                params.put("applNo",encodedApplNo);
                params.put("rcNo",encodedRcNumber);
                params.put("printOption", encodedPrintOption);

                return params;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }



    /**
     * Checks the form in a fixed order, stops at the first problem and returns true only when
     * every check passes. It also copies the two text inputs into consumerNo and cylinderCount,
     * which saveDraft encrypts afterwards.
     */
    public boolean validateInput(){
        consumerNo=consumerNoInput.getText().toString();
        cylinderCount=totalCylinderInput.getText().toString();

        // Flag N, set by the No radio or left from onCreate, blocks saving before any field is
        // checked.
        if(gasAvailableFlag.equals("N")){
            Toast.makeText(getApplicationContext(),"Select the Radio button to Yes to Update/Change Lpg Details ", Toast.LENGTH_SHORT).show();
            return false;
        }
        else {

            // The consumer number must be 1 to 20 characters long, so a 21-character entry fails
            // here with an inline error. Only the length is checked, not the characters.
            if (consumerNo.equals("") || consumerNo.length() > 20) {
                consumerNoInput.setFocusable(true);
                consumerNoInput.setError("Please Enter Consumer No Correctly");
                return false;
            } else {
                // Only emptiness is checked for the cylinder count; the text is sent exactly as
                // typed.
                if (cylinderCount.equals("")) {

                    totalCylinderInput.setFocusable(true);
                    totalCylinderInput.setError("Please Enter Cylinder Count");
                    return false;
                } else {

                    // The placeholder is detected by its label, not its code. A spinner with no
                    // entries returns null from getSelectedItem and counts as not selected.
                    if(gasCompanySpinner.getSelectedItem()==null || gasCompanySpinner.getSelectedItem().toString().trim().equals("Select")){
                        gasCompanySpinner.setFocusable(true);
                        Toast.makeText(getApplicationContext(),"Please Select Gas Company",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    else {

                        // The agency check uses the same label test. The agency list exists only
                        // after a real company was chosen, so with no company loaded this check
                        // fails.
                        if(gasAgencySpinner.getSelectedItem()==null || gasAgencySpinner.getSelectedItem().toString().trim().equals("Select")){
                            gasAgencySpinner.setFocusable(true);
                            Toast.makeText(getApplicationContext(),"Please Select Gas Agency",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else {
                            // The reason list comes from loadReasons. If that request failed, the
                            // spinner has no entries, getSelectedItem returns null and this check
                            // fails.
                            if(reasonSpinner.getSelectedItem()==null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")){
                                reasonSpinner.setFocusable(true);
                                Toast.makeText(getApplicationContext(),"Please Select Reason",Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            else {
                                return true;
                            }
                        }

                    }

                }
            }

        }
    }

    /**
     * Fills the reason spinner with a Select placeholder followed by the server's reasons. It
     * preselects a reason when editReceiver has marked an edit. Both lists are cleared first, so a
     * repeated call does not duplicate entries.
     */
    public void loadReasons(){
        reasonItems.clear();
        reasonLabels.clear();

        // Re-reads the key that loadExistingStatus stored, because the reasons request is queued
        // from that method's response.
        memberKey = preferences.getString("member_keys","Error");

        try
        {
            // Only the action name and the function code are encrypted for this lookup.
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),getReasonKey.getBytes()), Base64.NO_WRAP);
            encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //getting data
                        responseInitKey = jsonObject.getString("initKey");

                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The rotated key is stored before the list is parsed, so later requests
                        // use it even if parsing fails.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",responseInitKey);
                        editor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject details = jsonArray.getJSONObject(i);
                            ReasonItem item =new ReasonItem();
                            // For the first element only, a placeholder with code 0 and label
                            // Select is added before the element itself. For example, two reasons
                            // R1 and R2 give labels [Select, R1, R2] and codes [0, c1, c2]. An
                            // empty data array adds nothing, not even the placeholder.
                            if(i==0){
                                item.setReasonCode("0");
                                item.setReasonDesc("Select");
                                reasonItems.add(item);
                                item = new ReasonItem();
                                reasonLabels.add("Select");
                                // The adapter is rebuilt after every addition, so once the last
                                // element is added the spinner holds the full list.
                                reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,reasonLabels));
                            }
                            item.setReasonCode(details.optString("reasonCode"));
                            item.setReasonDesc(details.optString("reasonDesc"));
                            reasonItems.add(item);
                            reasonLabels.add(details.optString("reasonDesc"));
                            reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,reasonLabels));

                            // Each iteration replaces the previous listener with an equivalent
                            // one. The spinner reports its initial selection once laid out, so
                            // reasonCode becomes 0 even if the user never touches the spinner.
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    reasonCode=reasonItems.get(i).getReasonCode();

                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // In edit mode the reason is chosen by position. For an ArrayAdapter,
                            // getItemId returns the position itself, so reasonIndex 1 selects the
                            // first real reason and 2 the second.
                            if(gasConnection.equals("Yes")){
                                ArrayAdapter myAdap = (ArrayAdapter) reasonSpinner.getAdapter(); //cast to an ArrayAdapter
                                int spinnerPosition = (int) myAdap.getItemId(Integer.parseInt(reasonIndex));
                                reasonSpinner.setSelection(spinnerPosition);
                            }

                        }

                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        // The same error branch as the other requests: data.errorMessage is shown,
                        // and Invalid Activity is replaced by Network Slow.
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }
                    }

                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // Same error handling as the other requests, logged under its own tag.
                Log.e("getGaserror",error.toString());
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error Loading Lpg Data",R.drawable.network_error);

                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                // Three form fields: the encrypted action, the unencrypted initHash and the
                // encrypted function code.
                params.put("activity", activityToken);
                params.put("initHash",initHash);
                params.put("funCode", encodedFunCode);

                return params;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


 /**
  * Switches the screen into edit mode when a Lpgactivity local broadcast arrives. The saved-entry
  * list and its actions are hidden, the add form is shown, and the previous values from the extras
  * are kept for preselection.
  */
 public BroadcastReceiver editReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recyclerView.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                updatedGasLayout.setVisibility(View.GONE);
                proceedLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                // editMode 1 makes the company and agency loads preselect previousGasCompany and
                // previousGasAgency by their label.
                editMode="1";

                gasConnection=intent.getStringExtra("gasConnection");
                previousConsumerNo=intent.getStringExtra("gasConsumer");
                previousCylinderCount=intent.getStringExtra("gasTotalCylinder");
                previousGasCompany=intent.getStringExtra("gasCompany");
                previousGasAgency=intent.getStringExtra("gasAgency");
                changeReason=intent.getStringExtra("changeReason");
                // When changeReason equals the fixed label in this comparison, reasonIndex becomes
                // 1, and any other text gives 2. A broadcast without the changeReason extra gives
                // null here, and calling equals on it throws.
                if(changeReason.equals("ഗ്യാസ് വിവരം മാറ്റുക ")){
                    reasonIndex="1";
                }
                else {
                    reasonIndex="2";
                }




                ArrayAdapter adapter = (ArrayAdapter) reasonSpinner.getAdapter(); //cast to an ArrayAdapter
                // getItemId returns the position for an ArrayAdapter, so spinnerPosition equals
                // the parsed reasonIndex. That position is selected in the reason list loaded
                // earlier.
                int spinnerPosition = (int) adapter.getItemId(Integer.parseInt(reasonIndex));
                reasonSpinner.setSelection(spinnerPosition);
                // Checking Yes fires the radio listener, which sets the flag to Y and calls
                // loadGasCompanies. Because editMode is already 1, that load preselects the
                // previous company, and that selection in turn loads the agencies.
                yesRadio.setChecked(true);
                // The previous consumer number and cylinder count are placed in the inputs, so a
                // save without changes sends them back as they were.
                consumerNoInput.setText(previousConsumerNo);
                totalCylinderInput.setText(previousCylinderCount);

            }
        };
        /**
         * Sends the form as a draft to the LPG details endpoint and reports the result. consumerNo
         * and cylinderCount come from validateInput, the three codes from the spinner listeners,
         * and gasAvailableFlag from the radio listener.
         */
        public void saveDraft(){
            memberKey = preferences.getString("member_keys","Error");

            try
            {
                // Nine values are encrypted with the same IV and the freshly read key. If any one
                // of them is null, getBytes throws, the catch prints the trace, and that value and
                // the ones after it keep whatever they held before.
                activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),saveKey.getBytes()), Base64.NO_WRAP);
                encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
                encodedGasCompanyCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), gasCompanyCode.getBytes()), Base64.NO_WRAP);
                encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
                encodedGasStatus= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),gasAvailableFlag.getBytes()), Base64.NO_WRAP);
                encodedConsumerNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), consumerNo.getBytes()), Base64.NO_WRAP);
                encodedCylinderNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), cylinderCount.getBytes()), Base64.NO_WRAP);
                encodedAgencyCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), gasAgencyCode.getBytes()), Base64.NO_WRAP);
                encodedReason= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            progressDialog.setMessage("Loading");
            progressDialog.show();
            progressDialog.setCancelable(false);

            RequestQueue requestQueue = getSharedRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.lpgDetailsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");

                        if(status.equals("success"))
                        {
                            //getting data
                            responseInitKey = jsonObject.getString("initKey");
                            // The returned application number replaces applNo, so preview and
                            // submit use it. It is also stored as lpgApplicationNo.
                            applNo=jsonObject.getString("applNo");
                            saveDate=jsonObject.getString("applDate");
                            saveStatus=jsonObject.getString("saveStatus");

                            preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("member_keys",responseInitKey);
                            editor.putString("lpgApplicationNo",applNo);
                            editor.apply();

                            // OK on the success dialog starts a new LPGActivity without finishing
                            // this one. The fresh instance reloads the status and shows the saved
                            // entry.
                            View.OnClickListener okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent= new Intent(LPGActivity.this,LPGActivity.class);
                                    startActivity(intent);
                                }
                            };
                            DialogHelper errorDialog = new DialogHelper();
                            // The response can arrive after this activity's window is gone, and
                            // showing a dialog then throws BadTokenException, which this try
                            // absorbs.
                            try{
                                errorDialog.showDialogWithListener(LPGActivity.this, "Application Saved In Draft", R.drawable.ic_success, okListener);

                            }
                            catch (WindowManager.BadTokenException e){
                                // the dialog is skipped when the activity window is no longer valid
                            }
                        }
                        else if(status.equals("error"))
                        {
                            //Getting error messages
                            JSONObject newObj = new JSONObject(response);
                            JSONObject errObj=newObj.getJSONObject("data");
                            String errFlt=errObj.getString("errorMessage");
                            if(errFlt.equals("Invalid Activity")) {
                                DialogHelper errorDialog = new DialogHelper();
                                errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                            }
                            else {
                                DialogHelper errorDialog = new DialogHelper();
                                errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                            }
                        }
                        else if (status.equals("fail"))
                        {

                            // A fail status carries its message at the top level under
                            // error_message, not inside data.
                            String _error_message = jsonObject.getString("error_message");

                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this,_error_message,R.drawable.network_error);
                        }
                        else if (status.equals("Database error!"))
                        {
                            JSONObject object = new JSONObject(response);
                            // A status of Database error! always shows the same fixed message.
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this,"Data Base Error",R.drawable.network_error);
                        }

                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();
                    // The save request shares the three-way error handling, with its own dialog
                    // text.
                    Log.e("getGasAgencyerror",error.toString());
                    if (error instanceof NetworkError) {
                        // no message shown for this error type
                    } else if (error instanceof TimeoutError) {

                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                    else {

                        DialogHelper errorDialog = new DialogHelper();
                        errorDialog.showDialog(LPGActivity.this,"Error While Saving Lpg Data",R.drawable.network_error);

                    }

                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();

                    // Ten form fields. Every one except initHash is encrypted under the same key
                    // read at the start of this method.
                    params.put("activity", activityToken);
                    params.put("initHash",initHash);
                    params.put("rcNo",encodedRcNo);
                    params.put("funCode", encodedFunCode);
                    params.put("gasStatus",encodedGasStatus);
                    params.put("gasConsumerNo",encodedConsumerNo);
                    params.put("gasCylinderNo",encodedCylinderNo);
                    params.put("gasCompanyCode",encodedGasCompanyCode);
                    params.put("gasAgencyCode", encodedAgencyCode);
                    params.put("reason",encodedReason);

                    return params;
                }
            };


            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

        }


        /**
         * Sends the reopen request for an application the server flagged incomplete, with the
         * ration card number, application number and function code. On success it stores the new
         * key and starts a fresh LPGActivity, which loads the status again.
         */
        public void editApplication(){
            memberKey = preferences.getString("member_keys","Error");

            try
            {
                // applNo here is the number loadExistingStatus just read, since only its
                // incomplete dialog calls this method.
                activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),editIncompleteKey.getBytes()), Base64.NO_WRAP);
                encodedRcNumber= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
                encodedApplNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
                encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            progressDialog.setMessage("Loading");
            progressDialog.show();
            progressDialog.setCancelable(false);

            RequestQueue requestQueue = getSharedRequestQueue();
            StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        if(status.equals("success"))
                        {
                            //GETTING DATA
                            memberKey = jsonObject.getString("initKey");
                            preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("member_keys",memberKey);
                            editor.apply();
                            // This activity is not finished, so the new instance opens above it.
                            Intent  intent = new Intent(getApplicationContext(), LPGActivity.class);
                            startActivity(intent);

                        }
                        else if(status.equals("error")){
                            //Getting error messages
                            JSONObject newObj = new JSONObject(response);
                            JSONObject errObj=newObj.getJSONObject("data");
                            String errFlt=errObj.getString("errorMessage");
                            if(errFlt.equals("Invalid Activity")) {
                                DialogHelper errorDialog = new DialogHelper();
                                errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                            }
                            else {
                                DialogHelper errorDialog = new DialogHelper();
                                errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.dismiss();
                    Log.e("Editerrorresponse",error.toString());
                    // Same error handling as the other requests, logged under its own tag.
                    if (error instanceof NetworkError) {
                        // no message shown for this error type
                    } else if (error instanceof TimeoutError) {

                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                    else {

                        DialogHelper errorDialog = new DialogHelper();
                        errorDialog.showDialog(LPGActivity.this,"Error Loading", R.drawable.network_error);

                    }
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("activity", activityToken);
                    params.put("initHash",initHash);
                    params.put("rcNo", encodedRcNumber);
                    params.put("applNo",encodedApplNo);
                    params.put("funCode",encodedFunCode);
                    return params;
                }
            };


            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }




    /**
     * Fills the agency spinner for the chosen gasCompanyCode, using the same placeholder scheme as
     * loadReasons. Only the company listener calls it, after a real company is chosen, so
     * gasCompanyCode is set by then.
     */
    public void loadGasAgencies(){
        agencyLabels.clear();
        agencyItems.clear();
        // Re-reads the key that the company request stored, so the two requests run in order under
        // rotating keys.
        memberKey = preferences.getString("member_keys","Error");
        try
        {
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),gasAgencyKeyName.getBytes()), Base64.NO_WRAP);
            encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // The company code and ration card number go out with the action and function code, so
            // the server can return the agencies for that company.
            encodedGasCompanyCode=Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), gasCompanyCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo=Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //getting data
                        responseInitKey = jsonObject.getString("initKey");

                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",responseInitKey);
                        editor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject details = jsonArray.getJSONObject(i);
                            GasAgencyItem agencyItem =new GasAgencyItem();
                            // For example, two agencies D1 and D2 give labels [Select, D1, D2] and
                            // codes [0, d1, d2], and choosing D2 sets gasAgencyCode to d2.
                            if(i==0){
                                agencyItem.setGasAgencyCode("0");
                                agencyItem.setDistributorName("Select");
                                agencyItems.add(agencyItem);
                                agencyItem = new GasAgencyItem();
                                agencyLabels.add("Select");
                                gasAgencySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,agencyLabels));
                            }
                            agencyItem.setGasAgencyCode(details.optString("gasAgencyCode"));
                            agencyItem.setDistributorName(details.optString("distributorName"));
                            agencyItems.add(agencyItem);
                            agencyLabels.add(details.optString("distributorName"));
                            gasAgencySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,agencyLabels));
                            gasAgencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    // Position 0 yields the placeholder code 0, which
                                    // validateInput rejects by its Select label before any save.
                                    gasAgencyCode=agencyItems.get(i).getGasAgencyCode();

                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // In edit mode the agency is found by its label. getPosition compares
                            // with equals, so the saved name must match a label exactly; a name
                            // that is absent gives -1.
                            if(editMode.equals("1")) {
                                ArrayAdapter myAdap = (ArrayAdapter) gasAgencySpinner.getAdapter(); //cast to an ArrayAdapter
                                int spinnerPosition = myAdap.getPosition(previousGasAgency);
                                gasAgencySpinner.setSelection(spinnerPosition);
                            }




                        }

                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }
                    }

                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getGasAgencyerror",error.toString());
                // Same error handling as the other requests; the dialog text matches the company
                // load's.
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error Loading Lpg Data",R.drawable.network_error);

                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", activityToken);
                params.put("initHash",initHash);
                params.put("funCode", encodedFunCode);
                params.put("gasCompanyCode",encodedGasCompanyCode);
                params.put("rcNo",encodedRcNo);

                return params;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Loads the company list after the user picks Yes. Choosing any company other than the
     * placeholder triggers loadGasAgencies, so agency data follows each company choice.
     */
    public void loadGasCompanies(){
        companyItems.clear();
        companyLabels.clear();

        memberKey = preferences.getString("member_keys","Error");

        try
        {
            // Only the action name and the function code are encrypted for this lookup.
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),gasCompanyKey.getBytes()), Base64.NO_WRAP);
            encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if(status.equals("success"))
                    {
                        //getting data
                        responseInitKey = jsonObject.getString("initKey");

                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",responseInitKey);
                        editor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject details = jsonArray.getJSONObject(i);
                            MemberItem currentMemberItem =new MemberItem();
                            // The same placeholder scheme applies here. For example, companies C1
                            // and C2 give labels [Select, C1, C2] and codes [0, k1, k2].
                            if(i==0){
                                currentMemberItem.setGasCompanyCode("0");
                                currentMemberItem.setGasCompany("Select");
                                companyItems.add(currentMemberItem);
                                currentMemberItem = new MemberItem();
                                companyLabels.add("Select");
                                gasCompanySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,companyLabels));
                            }
                            currentMemberItem.setGasCompanyCode(details.optString("gasCompanyCode"));
                            currentMemberItem.setGasCompany(details.optString("gasCompany"));
                            companyItems.add(currentMemberItem);
                            companyLabels.add(details.optString("gasCompany"));
                            gasCompanySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item,companyLabels));
                            gasCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    // Position 0 sets the code to 0 and skips the agency request.
                                    // Any other position reloads the agencies, and that load
                                    // clears the previous agency list first.
                                    gasCompanyCode=companyItems.get(i).getGasCompanyCode();

                                    if(gasCompanySpinner.getSelectedItemPosition()!=0) {
                                        loadGasAgencies();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // In edit mode the previous company is selected by its label. That
                            // selection reaches the listener above, which then loads the agencies
                            // for that company.
                            if(editMode.equals("1")) {
                                ArrayAdapter myAdap = (ArrayAdapter) gasCompanySpinner.getAdapter(); //cast to an ArrayAdapter
                                int spinnerPosition = myAdap.getPosition(previousGasCompany);
                                gasCompanySpinner.setSelection(spinnerPosition);
                            }

                        }

                    }
                    else if(status.equals("error")){
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        }
                        else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }
                    }

                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getError",error.toString());
                // Same error handling as the other requests, logged under its own tag.
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error Loading Lpg Data",R.drawable.network_error);

                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", activityToken);
                params.put("initHash",initHash);
                params.put("funCode", encodedFunCode);

                return params;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


    /**
     * Final submission of the saved application, sent after the user confirms on the proceed
     * layout. applNo must hold the saved application number. On success the server's transaction
     * id is stored.
     */
    public void submitApplication(){
        memberKey = preferences.getString("member_keys","Error");

        try
        {
            // The action name, function code, ration card number and application number are
            // encrypted under the freshly read key.
            activityToken= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),submitKey.getBytes()), Base64.NO_WRAP);
            encodedFunCode= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encodedApplNoSubmit= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A distinct progress message, since this request finalises the application rather than
        // loading data.
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if(status.equals("success"))
                    {
                        //GETTING DATA
                        responseInitKey = jsonObject.getString("initKey");
                        // Trans_id inside data is required. If it is missing, getString throws,
                        // nothing is stored, and only the stack trace is printed.
                        JSONObject data= jsonObject.getJSONObject("data");
                        transactionId=data.getString("Trans_id");

                        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",responseInitKey);
                        // submit_status holds the text success and transId holds the id. Both are
                        // written to default preferences together with the new member key.
                        editor.putString("submit_status",status);
                        editor.putString("transId",transactionId);
                        editor.apply();

                        DialogHelper errorDialog = new DialogHelper();
                        View.OnClickListener okListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // OK calls onRestart directly, which starts a fresh instance and
                                // finishes this one, so the screen reloads with the submitted
                                // status.
                                onRestart();
                            }
                        };
                        errorDialog.showDialogWithListener(LPGActivity.this,"Application Submitted in Draft,Please Note Transaction-Id for Payment",R.drawable.ic_success,okListener);

                    }
                    else if(status.equals("error"))
                    {
                        //Getting error messages
                        JSONObject newObj = new JSONObject(response);
                        JSONObject errObj=newObj.getJSONObject("data");
                        String errFlt=errObj.getString("errorMessage");
                        if(errFlt.equals("Invalid Activity")) {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper errorDialog = new DialogHelper();
                            errorDialog.showDialog(LPGActivity.this, errFlt, R.drawable.network_error);
                        }


                    }


                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("ErrorResponse",error.toString());
                // Unlike the other requests, a timeout is not singled out here. Anything except a
                // NetworkError shows the submit error dialog.
                if (error instanceof NetworkError) {
                    // no message shown for this error type
                } else {

                    DialogHelper errorDialog = new DialogHelper();
                    errorDialog.showDialog(LPGActivity.this,"Error In Submitting Data",R.drawable.network_error);

                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Five form fields; the application number uses its own encoded field,
                // encodedApplNoSubmit.
                params.put("activity", activityToken);
                params.put("initHash",initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo",encodedRcNo);
                params.put("applNo",encodedApplNoSubmit);


                return params;
            }
        };

        // Same 5-second, one-retry policy as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }




}
