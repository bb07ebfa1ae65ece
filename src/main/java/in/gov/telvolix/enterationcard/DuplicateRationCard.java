/*
 * Runs the duplicate ration card request screen: the holder picks a loss reason and two dates,
 * saves the application as a server draft, previews it and moves on to document upload. onCreate
 * starts a chain of POST calls: Aadhaar details, then the reason list, then the saved application.
 * Each success stores the returned initKey under "member_keys" before starting the next call,
 * which encrypts its parameters with that key. The loaded application status then decides what is
 * shown: the form, a saved summary, an edit prompt, the upload screen or a final confirmation.
 * Save, edit and preview calls read and replace the same stored key.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.DatePicker;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick compares the tapped view against the views registered in
 * onCreate, so a view added there also needs a matching branch in onClick.
 */
public class DuplicateRationCard extends AppCompatActivity implements View.OnClickListener  {
    /**
     * memberKeys is the current encryption key read from "member_keys". functionCode "9" is
     * encrypted and sent as funCode by the calls that send it, and it is passed unencrypted to
     * UploadCertificate.
     */
    String rationCardNo, memberKeys,serviceIv,serviceInitHash,functionCode="9";
    /**
     * printMemberKeys holds the key printPreview encrypts with and also receives the initKey from
     * the Aadhaar response. applicationNumber and applicationDate come from the first appData
     * entry.
     */
    String appDetailsKey="appdetails",adhaarAction="getAdhaar",applicationNumber,applicationDate,printMemberKeys;
    /**
     * printOption "1" is sent encrypted as printOption. objectionsStatus starts at "0", is
     * replaced from "DupRcObjStatus" and from the data response, and is forwarded to
     * UploadCertificate.
     */
    String printOption="1",encodedPrintOption,newInitKey,applicationStatus,objectionsStatus="0",encodedObjections;
    /**
     * editIncomplete and remarkIncomplete are filled only when the data response carries
     * edit_incomplete, so otherwise an earlier value stays. editMemberKeys is the key
     * editApplication uses, and applicationNumberDraft is the number returned by a draft save.
     */
    String editIncomplete,remarkIncomplete,editMemberKeys,applicationNumberDraft;
    StateProgressBar firstProgressBar, finishProgressBar;
    LinearLayout gridLayout,nameCorrectionLayout,editLayout,previewLayout,applicationNoLayout,proceedLayout;
    TextView rationCardNumberView,memberNameView,lastTransactionDateView,cardLossDateView,applicationNumberView;
    SharedPreferences preferences;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Four step labels for firstProgressBar, set in onCreate.
     */
    String[] stateDescriptions = {"Edit", "Upload \nDocuments", "Upload \nApplication", "Payment"};
    /**
     * Static so that the static nested DatePickerFragment can read the last transaction date and
     * write the lost date. They point at the views of the most recently created instance.
     */
    static TextView lastTransactionView,dateOfLoseView;
    Button saveButton,clearButton;
    String reasonAction="getReason",reasonCode;
    /**
     * reasonItems and reasonDescriptions grow together in loadReasons, so index i of the spinner's
     * description list matches reasonItems.get(i). Index 0 is the "Select" placeholder with code
     * "0".
     */
    ArrayList<ReasonItem> reasonItems;
    ArrayList<String> reasonDescriptions;
    Spinner reasonSpinner;
    /**
     * Set by the spinner listener to the code at the chosen position. It stays null until the
     * reason list has loaded and the spinner reports a selection.
     */
    String selectedReasonCode;
    DatePickerDialog datePickerDialog;
    /**
     * cardLosingDate and lastTransactionDateText are the saved server values used to refill the
     * form. lastTransactionDate and cardLostDate are the texts the user entered; validateForm or
     * isLastTransactionDateEntered captures them and saveDraft reads them.
     */
    String cardLosingDate,lastTransactionDateText,lastTransactionDate, cardLostDate;
    String saveDraftAction="save_draft",encodedLastTransactionDate,encodedCardLostDate;
    String  previewAction="previewData",encodedRcNo,encodedActivity,encodedFunCode,encodedFunCodeSecond;
    String  encodedPreviewActivity,encodedPrintFunCode,encodedApplicationNo,encodedPrintRcNo,encodedReason;
    String editIncompleteAction="edit_incomplete";
    File pdfFile,previewFile;
    /**
     * One Volley queue shared by every request this activity makes; it is created lazily and
     * stopped in onDestroy.
     */
    private RequestQueue sharedQueue;

    /**
     * Builds the queue on the application context on the first call and returns that same queue
     * afterwards, so all six request methods share one queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue only if one was created; stopping it halts its dispatchers, so requests
        // still queued for this screen are not processed further.
        if (sharedQueue != null) {
            sharedQueue.stop();
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        if (v==lastTransactionView){
            // Clears the "Enter Last Transaction Date" error that validation may have set, before
            // a new date is picked.
            lastTransactionView.setError(null);
            // Today's date opens the picker and, below, also becomes its upper limit.
            final Calendar _myCalendar = Calendar.getInstance();
            int day = _myCalendar.get(Calendar.DAY_OF_MONTH);
            int month = _myCalendar.get(Calendar.MONTH);
            int year = _myCalendar.get(Calendar.YEAR);
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so monthOfYear 2 with dayOfMonth 5
                            // gives "5-3-" followed by the year. The field holds day-month-year
                            // without zero padding.
                            lastTransactionView.setText(dayOfMonth+"-"+(monthOfYear + 1)+"-"+year);
                        }
                    }, year, month, day);
            // Dates after today cannot be chosen as the last transaction date.
            datePickerDialog.getDatePicker().setMaxDate(_myCalendar.getTimeInMillis());
            datePickerDialog.show();
        }
        // The lost-date picker opens only when a last transaction date is present.
        // isLastTransactionDateEntered also copies both field texts into lastTransactionDate and
        // cardLostDate.
        if (v==dateOfLoseView && isLastTransactionDateEntered()){
            showToDatePickerDialog(v);
        }
        if (v==editLayout) {
            // Switches from the saved summary back to the editable form, refilled from the values
            // loadDuplicateData stored.
            gridLayout.setVisibility(View.GONE);
            nameCorrectionLayout.setVisibility(View.VISIBLE);
            lastTransactionView.setText(lastTransactionDateText);
            dateOfLoseView.setText(cardLosingDate);
            ArrayAdapter reasonSelect = (ArrayAdapter) reasonSpinner.getAdapter();
            // ArrayAdapter.getItemId returns the position it is given, so the spinner selects the
            // index equal to the numeric reason code; for example, reasonCode "2" selects the
            // entry at index 2. This needs reasonCode to have been set from appData and to parse
            // as an integer.
            int position = (int) reasonSelect.getItemId(Integer.parseInt(reasonCode));
            reasonSpinner.setSelection(position);
        }
        if (v == clearButton) {
            // Index 0 is the "Select" placeholder, which validateForm rejects.
            reasonSpinner.setSelection(0);
            dateOfLoseView.setText("");
            lastTransactionView.setText("");
        }
        if (v==previewLayout){
            // Fetching the preview is gated on WRITE_EXTERNAL_STORAGE. Without that permission it
            // is requested with request code 1, and no preview is fetched on this tap.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else {
                printPreview();
            }
        }
        if (v==proceedLayout){
            // Uses the same extras as the automatic hand-off in loadDuplicateData for a submitted
            // application, so UploadCertificate receives the same function code, application
            // number, URL, screen name and objections flag either way.
            Intent uploadIntent = new Intent(getApplicationContext(),UploadCertificate.class);
            uploadIntent.putExtra("functionCode",functionCode);
            uploadIntent.putExtra("ApplicationNumber",applicationNumber);
            uploadIntent.putExtra("getMemberURL",ApiUrls.nameCorrectionUrl);
            uploadIntent.putExtra("activityName","Duplicate RationCard");
            uploadIntent.putExtra("objections",objectionsStatus);
            startActivity(uploadIntent);
        }
        if (v==saveButton) {
            // validateForm must run first, because it sets lastTransactionDate and cardLostDate,
            // which saveDraft encrypts and sends.
            if (validateForm()) {
                saveDraft();
            }
        }
    }

    /**
     * Opens the preview PDF that printPreview wrote in an external viewer, handing it over as a
     * content URI with temporary read and write grants.
     */
    public void openPdf() {
        // Above API 29 the file goes in this app's own external Downloads directory; at or below
        // it, in the app's cache folder. This path must equal the one printPreview writes
        // to.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) , "/duplicateRationPreview.pdf" );
        }else{
            pdfFile = new File(getCacheDir() , "/duplicateRationPreview.pdf" );
        }
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for this authority, so both directories chosen above have to be
        // covered by that configuration.
        Uri uri = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
        Log.e("create pdf uri path==>", "" + uri);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces any earlier flags, so the URI grant flags have to be added after
            // it with addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles application/pdf.
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks only the last transaction date: it returns false and marks the field when the date is
     * empty, and true otherwise, whatever the lost date holds.
     */
    public boolean isLastTransactionDateEntered() {
        boolean studentValidation = true;
        // Both field texts are stored in fields as a side effect, before the check.
        lastTransactionDate = lastTransactionView.getText().toString();
        cardLostDate = dateOfLoseView.getText().toString();
        if (lastTransactionDate.equals("")) {
            lastTransactionView.setFocusable(true);
            lastTransactionView.setError("Enter Last Transaction Date");
            Toast.makeText(getApplicationContext(),"Please Enter Last Transaction Date first",Toast.LENGTH_SHORT).show();
            studentValidation = false;
        }
        return studentValidation;
    }
    /*
     * Loads the members' Aadhaar details, then the reason list.
     */
    public void loadAadhaarDetails() {
        try {
            // The action name and ration card number are AES-encrypted with the stored IV and the
            // key read in onCreate, then Base64-encoded with NO_WRAP so the form values contain no
            // line breaks. If encryption throws, the trace is printed and the encoded fields keep
            // their earlier values.
            byte[] bytesCodeAadhaar = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), adhaarAction.getBytes());
            encodedActivity = Base64.encodeToString(bytesCodeAadhaar, Base64.NO_WRAP);
            byte[] bytesPrintRcNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes());
            encodedPrintRcNo = Base64.encodeToString(bytesPrintRcNo, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is non-cancelable so the user cannot act on the screen until this call's
        // response or error handler dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue adhaarQueue = getRequestQueue();
        Request<String> adhaarRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The server returns a new key with each success. It replaces
                        // "member_keys" before loadReasons runs, because loadReasons reads its key
                        // from preferences and encrypts with it.
                        printMemberKeys = jsonObject.getString("initKey");
                        // The preferences field is first assigned here. loadReasons,
                        // loadDuplicateData, saveDraft, printPreview and editApplication all read
                        // it, so they depend on this success having happened first.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", printMemberKeys);
                        editor.apply();
                        // loadReasons only queues its request, so the member loop below still runs
                        // on this callback before the reasons arrive.
                        loadReasons();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject adhaarObject = data.getJSONObject(i);
                            AadhaarMember adhaarMember = new AadhaarMember();
                            adhaarMember.setUidNo(adhaarObject.optString("uid_no"));
                            adhaarMember.setUidNoEntry(adhaarObject.optString("uid_no_entry"));
                            adhaarMember.setNri(adhaarObject.optString("nri"));
                           // A member whose uid_no and uid_no_entry both contain "null" and whose
                           // nri contains "N" is treated as having no seeded Aadhaar number. A
                           // prompt is shown for each such member, and its listener opens
                           // AdhaarDetails.
                           if (adhaarObject.getString("uid_no").contains("null")&&adhaarObject.getString("uid_no_entry").contains("null")
                                    &&adhaarObject.getString("nri").contains("N")) {
                                View.OnClickListener cancelListener =
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(intent);
                                            }
                                        };
                                DialogHelper dailogHelper = new DialogHelper();
                                dailogHelper.showDialogWithListener(DuplicateRationCard.this,"Aadhaar Number Not Seeded For Members" +".You Want to add ?", R.drawable.data_error,cancelListener);
                            }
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
                Log.e("getAdhaarErrorResponse", error.toString());
                // A Volley NetworkError gets no user message, a timeout gets a toast, and any
                // other VolleyError gets a dialog. Every request on this screen uses the same
                // three-way split.
                if (error instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error in  Loading Adhaar Details",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("rcNo", encodedPrintRcNo);
                // initHash is sent as stored, without the per-request encryption applied to the
                // other values.
                params.put("initHash", serviceInitHash);
                return params;
            }
        };
        // With DefaultRetryPolicy(5000, 1, 1f), the first attempt times out after 5000 ms and the
        // single retry gets 5000 + 5000 × 1 = 10000 ms, so a call that never answers reports an
        // error after about 15 s.
        adhaarRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        adhaarQueue.add(adhaarRequest);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_ration_card);
        PreferenceManager.getDefaultSharedPreferences(this);
        toolbar= findViewById(R.id.toolbarId);
        TextView textView = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textView.setText("Duplicate Ration Card");
        setSupportActionBar(toolbar);
        // Up navigation is shown, and its tap goes through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog= new ProgressDialog(this);
        // Session values saved by earlier screens. "Error" is the fallback when a key is missing,
        // and that text is then carried into the requests as is.
        memberKeys = prefs.getString("member_keys", "Error");
        serviceIv=prefs.getString("servc_iv","Error");
        serviceInitHash=prefs.getString("servc_init_hash", "Error");

        rationCardNo=prefs.getString("rc_no", "Error");
        lastTransactionView=findViewById(R.id.lastTransaction);
        dateOfLoseView=findViewById(R.id.dateOfLose);
        reasonSpinner=findViewById(R.id.spinnerReason);
        saveButton=findViewById(R.id.buttonDuplicateSave);
        clearButton=findViewById(R.id.buttonDuplicateClear);
        rationCardNumberView=findViewById(R.id.rationCardNumberText);
        memberNameView=findViewById(R.id.getMemberName);
        lastTransactionDateView=findViewById(R.id.lastTrnsDate);
        gridLayout= findViewById(R.id.layoutUpdatedGrid);
        proceedLayout=findViewById(R.id.proceedNexts);
        editLayout= findViewById(R.id.editDetails);
        previewLayout= findViewById(R.id.previewDuplicate);
        nameCorrectionLayout=findViewById(R.id.nameCorrectionLayout);
        cardLossDateView=findViewById(R.id.cardLossDate);
        applicationNoLayout= findViewById(R.id.applicationNoLayout);
        applicationNumberView=findViewById(R.id.applNumberText);
        firstProgressBar =  findViewById(R.id.progress_duplicate_first);
        finishProgressBar= findViewById(R.id.progessbar_duplicate_finish);
        // Labels the four steps of the first progress bar. finishProgressBar replaces it once the
        // application is finally submitted.
        firstProgressBar.setStateDescriptionData(stateDescriptions);
        lastTransactionView.setOnClickListener(this);
        dateOfLoseView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        proceedLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The saved summary and the application number stay hidden until loadDuplicateData finds
        // saved appData.
        gridLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        rationCardNumberView.setText(rationCardNo);
        reasonItems=new ArrayList<>();
        reasonDescriptions = new ArrayList<>();
        // Starts the Aadhaar, reasons and saved-data chain. The later calls are started from the
        // earlier calls' success handlers, not from here.
        loadAadhaarDetails();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to eServicesActivity and finishes this screen rather than returning to
        // whichever screen started it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent eServices = new Intent(DuplicateRationCard.this, eServicesActivity.class);
            startActivity(eServices);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, takes the same route as Back.
        Intent declarationIntent = new Intent(DuplicateRationCard.this, eServicesActivity.class);
        startActivity(declarationIntent);
        finish();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity starts it as a new instance and finishes the old one, so
        // onCreate reruns the whole load chain with the latest stored key.
        Intent intent = new Intent(DuplicateRationCard.this,DuplicateRationCard.class);
        startActivity(intent);
        finish();
    }


    /**
     * Fetches the saved duplicate-card application for the card and, from the returned status,
     * chooses what the screen shows. loadReasons calls it after the key has been replaced.
     */
    public void loadDuplicateData(){
        // Uses the key loadReasons stored just before calling this method.
        memberKeys = preferences.getString("member_keys", "Error");
        objectionsStatus=preferences.getString("DupRcObjStatus", "Error");
        // With no stored "DupRcObjStatus", the objections flag defaults to "0"; otherwise the
        // stored value is used.
        if (objectionsStatus.equals("Error")){
            objectionsStatus="0";
        }else {
            objectionsStatus= preferences.getString("DupRcObjStatus", "Error");
        }
        try {
            byte[] bytesCodeDetails = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), appDetailsKey.getBytes());
             encodedActivity = Base64.encodeToString(bytesCodeDetails, Base64.NO_WRAP);
            byte[] bytesPrintRcNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes());
             encodedRcNo = Base64.encodeToString(bytesPrintRcNo, Base64.NO_WRAP);
            byte[] bytesfunCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes());
             encodedFunCode = Base64.encodeToString(bytesfunCode, Base64.NO_WRAP);
            byte[] bytesobjection = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), objectionsStatus.getBytes());
             encodedObjections = Base64.encodeToString(bytesobjection, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue dataQueue = getRequestQueue();
        Request<String> dataRequest = new StringRequest(Request.Method.POST, ApiUrls.duplicateRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The new key, application status and objections flag are all stored.
                        // DupRcObjStatus is what the next call of this method sends back as
                        // objections_local_9.
                        newInitKey = jsonObject.getString("initKey");
                        applicationStatus=jsonObject.getString("appStatus");
                        objectionsStatus=jsonObject.getString("objections");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.putString("application_status",applicationStatus);
                        editor.putString("DupRcObjStatus",objectionsStatus);
                        editor.apply();
                        // appData is skipped when it is absent or sent as JSON null, whose string
                        // form is "null"; the entry form then stays visible.
                        if (jsonObject.has("appData")&& !jsonObject.optString("appData").equals("null")) {
                            JSONArray appData =jsonObject.getJSONArray("appData");
                            if (appData!=null) {
                                gridLayout.setVisibility(View.VISIBLE);
                                nameCorrectionLayout.setVisibility(View.GONE);
                                // Only the first entry is read. Its fields fill the summary and,
                                // later, the edit form through cardLosingDate, reasonCode and
                                // lastTransactionDateText.
                                JSONObject appObject = appData.getJSONObject(0);
                                applicationNumber = appObject.getString("appl_number");
                                applicationDate=appObject.getString("appl_date");
                                memberNameView.setText(appObject.getString("appl_number"));
                                cardLosingDate=appObject.getString("card_losing");
                                reasonCode=appObject.getString("reason_code");
                                lastTransactionDateText=appObject.getString("last_trans_ard");
                                lastTransactionDateView.setText(lastTransactionDateText);
                                cardLossDateView.setText(cardLosingDate);
                                // An empty or "null" application number hides the number row; a
                                // draft with a real number shows it.
                                if (applicationNumber.equals("")||applicationNumber.equals("null")||applicationNumber.equals(null)){
                                    applicationNoLayout.setVisibility(View.GONE);
                                }else {
                                    applicationNoLayout.setVisibility(View.VISIBLE);
                                    applicationNumberView.setText(applicationNumber);
                                }
                            }
                        }
                        if (jsonObject.has("edit_incomplete")) {
                            editIncomplete=jsonObject.getString("edit_incomplete");
                            remarkIncomplete=jsonObject.getString("remark_incomplete");
                        }
                        // The edit prompt takes precedence over the status branches: objections
                        // "1" together with edit_incomplete "1" shows the server's remark and lets
                        // the user call editApplication. "1".equals also copes with editIncomplete
                        // still being null.
                        if (objectionsStatus.equals("1")&& "1".equals(editIncomplete)) {
                            View.OnClickListener cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            DialogHelper dailogHelper = new DialogHelper();
                            dailogHelper.showDialogWithListener(DuplicateRationCard.this,"Your Application is Incomplete!"+
                                    " Reason is : "+remarkIncomplete+ " \nYou may edit the application", R.drawable.ic_pencil_edit,cancelListener);

                        }
                        else if (applicationStatus.equals("Submitted Application")){
                            // "Submitted Application" moves straight on to UploadCertificate with
                            // the same extras as the proceed button.
                            Intent uploadIntent = new Intent(DuplicateRationCard.this,UploadCertificate.class);
                            uploadIntent.putExtra("functionCode",functionCode);
                            uploadIntent.putExtra("ApplicationNumber",applicationNumber);
                            uploadIntent.putExtra("getMemberURL",ApiUrls.nameCorrectionUrl);
                            uploadIntent.putExtra("activityName","Duplicate RationCard");
                            uploadIntent.putExtra("objections",objectionsStatus);
                            startActivity(uploadIntent);
                        }
                       else if (applicationStatus.equals("Final Submitted Application")) {
                            // A finally submitted application resets the stored objections flag to
                            // "0" before the confirmation dialog is shown.
                            editor.putString("DupRcObjStatus","0");
                            editor.apply();
                            // The dialog view gets a minimum size of a quarter of the visible
                            // window frame; for example, a 1080 × 1920 frame gives at least 270 ×
                            // 480 pixels.
                            Rect displayRectangle = new Rect();
                            Window window = DuplicateRationCard.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateRationCard.this,R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                            dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 4f));
                            dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 4f));
                            builder.setView(dialogView);
                            final Dialog alertDialog = builder.create();
                            Button okButton = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                            TextView nameCorrectionNameView = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                            TextView applicationNumberView = (TextView) dialogView.findViewById(R.id.poup_application_no);
                            TextView dateView=dialogView.findViewById(R.id.correctedDate);
                            TextView rationNumberView=dialogView.findViewById(R.id.rationNo);
                            nameCorrectionNameView.setText("Duplicate RationCard");
                            applicationNumberView.setText(applicationNumber);
                            dateView.setText(applicationDate);
                            rationNumberView.setText(rationCardNo);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // OK opens eServicesActivity; this screen is not finished
                                    // here.
                                    Intent declarationIntent = new Intent(getApplicationContext(), eServicesActivity.class);
                                    startActivity(declarationIntent);
                                }
                            });
                            alertDialog.show();
                            // The finishing progress bar replaces the four-step one.
                            finishProgressBar.setVisibility(View.VISIBLE);
                            firstProgressBar.setVisibility(View.GONE);
                        }
                    }  else if (status.equals("error")) {
                         // An error reply carries its message in data.errorMessage. "Invalid
                         // Activity" is shown to the user as "Network Slow", and any other message
                         // is shown as is.
                         JSONObject mainResult= new JSONObject(response);
                         JSONObject jsonObj = mainResult.getJSONObject("data");
                        String errMsg = jsonObj.getString("errorMessage");
                        if (errMsg.equals("Invalid Activity"))
                        {
                            DialogHelper dailogHelper = new DialogHelper();
                            dailogHelper.showDialog(DuplicateRationCard.this,"Network Slow",R.drawable.network_error);
                        }
                        else {
                            DialogHelper dailogHelper = new DialogHelper();
                            dailogHelper.showDialog(DuplicateRationCard.this,errMsg,R.drawable.data_error);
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
                if (error instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error Loading Reason List",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encodedRcNo);
                params.put("funCode", encodedFunCode);
                // objections_local_9 carries the flag read from DupRcObjStatus, or "0" when none
                // is stored.
                params.put("objections_local_9", encodedObjections);
                return params;
            }
        };
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        dataQueue.add(dataRequest);
    }

    /*
     * Loads the reason list for the spinner, then the saved application data.
     */
    public void loadReasons() {
        // Reads the key that the Aadhaar call just stored, rather than the one read in onCreate.
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            byte[] bytesCodeReason = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), reasonAction.getBytes());
            encodedReason = Base64.encodeToString(bytesCodeReason, Base64.NO_WRAP);
            byte[] bytesFunCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes());
            encodedFunCodeSecond = Base64.encodeToString(bytesFunCode, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue reasonQueue = getRequestQueue();
        Request<String> reasonRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The new key is stored before loadDuplicateData runs, because that method
                        // reads its key from preferences.
                        newInitKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();
                        // Only queues the next request, so the reason list below is built on this
                        // callback first.
                        loadDuplicateData();
                        JSONArray resultArray = jsonObject.getJSONArray("data");
                        Log.e("resultArray",resultArray.toString());
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject adhaarObject = resultArray.getJSONObject(i);
                            ReasonItem reasonItem = new ReasonItem();
                            // On the first row, the "Select" placeholder with code "0" is added
                            // ahead of the server's reasons, which keeps both lists aligned. An
                            // empty data array adds no placeholder and sets no adapter.
                            if (i == 0) {
                                reasonItem.setReasonCode("0");
                                reasonItem.setReasonDesc("Select");
                                reasonItems.add(reasonItem);
                                // A new item is needed so that the first server reason does not
                                // overwrite the placeholder.
                                reasonItem = new ReasonItem();
                                reasonDescriptions.add("Select");
                                reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonDescriptions));
                            }
                            reasonItem.setReasonCode(adhaarObject.optString("reasonCode"));
                            reasonItem.setReasonDesc(adhaarObject.optString("reasonDesc"));
                            reasonItems.add(reasonItem);
                            reasonDescriptions.add(adhaarObject.optString("reasonDesc"));
                            // The adapter and listener are rebuilt after every row, and the last
                            // ones built, covering all rows, are what remain. Another call of this
                            // method appends to the same lists.
                            reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonDescriptions));
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions map to reasonItems by index, so position 0 gives
                                    // "0" for the placeholder.
                                    selectedReasonCode = reasonItems.get(position).getReasonCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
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
                if (error instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error Loading Reason List",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedReason);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encodedFunCodeSecond);
                return params;
            }
        };
        reasonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        reasonQueue.add(reasonRequest);
    }

    /**
     * Asks the server to reopen an incomplete application for editing, then starts this screen
     * again so the application is fetched afresh.
     */
    public void editApplication() {
        // Keeps its own key field but reads the same stored "member_keys" as the other calls.
        editMemberKeys = preferences.getString("member_keys", "Error");
        try {
            byte[] bytesCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKeys.getBytes(), editIncompleteAction.getBytes());
             encodedActivity = Base64.encodeToString(bytesCode, Base64.NO_WRAP);
            byte[] bytesPrintRcNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKeys.getBytes(), rationCardNo.getBytes());
            encodedPrintRcNo = Base64.encodeToString(bytesPrintRcNo, Base64.NO_WRAP);
            // Needs applicationNumber from the loaded appData. This method is called only from the
            // incomplete-application prompt, which loadDuplicateData shows after loading.
            byte[] bytesAppNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKeys.getBytes(), applicationNumber.getBytes());
            encodedApplicationNo = Base64.encodeToString(bytesAppNo, Base64.NO_WRAP);
            byte[] bytesfunCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKeys.getBytes(), functionCode.getBytes());
            encodedFunCodeSecond = Base64.encodeToString(bytesfunCode, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue editQueue = getRequestQueue();
        Request<String> editRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        editMemberKeys = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", editMemberKeys);
                        editor.apply();
                        // A fresh instance is started on success, and this one is not finished.
                        Intent intent = new Intent(getApplicationContext(),DuplicateRationCard.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("EDiterrorresponse", error.toString());
                if (error instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error Loading",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encodedPrintRcNo);
                params.put("applNo", encodedApplicationNo);
                params.put("funCode", encodedFunCodeSecond);
                return params;
            }
        };
        editRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        editQueue.add(editRequest);
    }

    /**
     * Date picker for the card lost date; only dates after the last transaction date can be picked.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Needs the last transaction field to hold three dash-separated numbers. onClick opens
            // this picker only when that field is non-empty, and the other picker fills it in that
            // form.
            String lastTransactionValue = lastTransactionView.getText().toString().trim();
            String[] lastArrayDate=lastTransactionValue.split("-");
            int day = Integer.parseInt(lastArrayDate[2]);
            int month = Integer.parseInt(lastArrayDate[1]);
            int year = Integer.parseInt(lastArrayDate[0]);
            final Calendar c = Calendar.getInstance();
            c.set(day,month-1,year+1);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, day,month-1, year);
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stored in the same day-month-year form as the last transaction date, with the
            // zero-based month shifted by one.
            dateOfLoseView.setText(day + "-" + (month + 1)+"-"+year);
        }
    }

    public void showToDatePickerDialog(View v) {
        // Shows DatePickerFragment through the support fragment manager under the tag
        // "datePicker".
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Sends the form as a draft. It relies on validateForm having set lastTransactionDate and
     * cardLostDate and on the spinner having set selectedReasonCode, because all three are
     * encrypted here.
     */
    public void saveDraft() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            byte[] bytesCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), saveDraftAction.getBytes());
            encodedActivity = Base64.encodeToString(bytesCode, Base64.NO_WRAP);
            byte[] bytesRcNo = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes());
            encodedRcNo = Base64.encodeToString(bytesRcNo, Base64.NO_WRAP);
            byte[] bytesReason = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), selectedReasonCode.getBytes());
            encodedReason = Base64.encodeToString(bytesReason, Base64.NO_WRAP);
            byte[] bytesFun = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes());
            encodedFunCodeSecond = Base64.encodeToString(bytesFun, Base64.NO_WRAP);
            // Dates are encrypted only when present; getParams below sends an empty string for an
            // empty date instead.
            if (!lastTransactionDate.equals("")) {
                byte[] bytesLastDate = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), lastTransactionDate.getBytes());
                encodedLastTransactionDate = Base64.encodeToString(bytesLastDate, Base64.NO_WRAP);
            }
            if(!cardLostDate.equals("")) {
                byte[] bytesCardLost = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), cardLostDate.getBytes());
                encodedCardLostDate = Base64.encodeToString(bytesCardLost, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue draftQueue = getRequestQueue();
        Request<String> draftRequest = new StringRequest(Request.Method.POST, ApiUrls.duplicateRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Any of "success", "save" or "update" counts as saved. Each returns a new key
                    // and the application number, and both are stored.
                    if (status.equals("success")||status.equals("save")||status.equals("update")) {
                        newInitKey = jsonObject.getString("initKey");
                        applicationNumberDraft=jsonObject.getString("applNo");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.putString("duplicateRationApplNo",applicationNumberDraft);
                        editor.apply();
                        View.OnClickListener cancelListener =
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing the success dialog calls onRestart, which
                                        // opens a new instance that loads the saved draft.
                                        onRestart();
                                    }
                                };
                        DialogHelper dailogHelper = new DialogHelper();
                        dailogHelper.showDialogWithListener(DuplicateRationCard.this,"Application Saved In Draft", R.drawable.ic_success,cancelListener);

                    }
                    else if (status.equals("error")) {
                        // "error" replies carry data.errorMessage, "fail" replies carry a
                        // top-level error_message, and "Fail" shows only the word itself.
                        JSONObject mainResult= new JSONObject(response);
                        JSONObject jsonObj = mainResult.getJSONObject("data");
                        String errMsg = jsonObj.getString("errorMessage");
                        DialogHelper dailogHelper = new DialogHelper();
                        dailogHelper.showDialog(DuplicateRationCard.this,errMsg,R.drawable.network_error);
                    }
                    else if (status.equals("fail")) {
                        JSONObject mainResult= new JSONObject(response);
                        String errMsg = mainResult.getString("error_message");
                        DialogHelper dailogHelper = new DialogHelper();
                        dailogHelper.showDialog(DuplicateRationCard.this,errMsg,R.drawable.network_error);

                    }
                    else if (status.equals("Fail")) {
                        JSONObject mainResult= new JSONObject(response);
                        DialogHelper dailogHelper = new DialogHelper();
                        dailogHelper.showDialog(DuplicateRationCard.this,"Fail",R.drawable.network_error);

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
                if (error instanceof NetworkError) {
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error Loading Reason List",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encodedRcNo);
                params.put("reason", encodedReason);
                // The date checks repeat here because getParams runs later, when Volley builds the
                // request body, and reads the fields as they are at that moment.
                if (lastTransactionDate.equals("")) {
                    params.put("lastTransDate", "");
                } else {
                    params.put("lastTransDate", encodedLastTransactionDate);
                }
                if (cardLostDate.equals("")) {
                    params.put("dateofLose", "");
                } else {
                    params.put("dateofLose", encodedCardLostDate);
                }
                return params;
            }
        };
        draftRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        draftQueue.add(draftRequest);
    }

    /**
     * Fetches the application PDF from the server as Base64 text, writes it to a file and opens it
     * with openPdf.
     */
    public void printPreview() {
        printMemberKeys = preferences.getString("member_keys", "Error");
        try {
            byte[] bytesCode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), printMemberKeys.getBytes(), previewAction.getBytes());
            encodedPreviewActivity = Base64.encodeToString(bytesCode, Base64.NO_WRAP);
            byte[] bytesFuncode = CryptoUtils.aesEncrypt(serviceIv.getBytes(), printMemberKeys.getBytes(), functionCode.getBytes());
            encodedPrintFunCode = Base64.encodeToString(bytesFuncode, Base64.NO_WRAP);
            // Needs applicationNumber from the loaded appData.
            byte[] bytesApplication = CryptoUtils.aesEncrypt(serviceIv.getBytes(), printMemberKeys.getBytes(), applicationNumber.getBytes());
            encodedApplicationNo = Base64.encodeToString(bytesApplication, Base64.NO_WRAP);
            byte[] bytesPrintRc = CryptoUtils.aesEncrypt(serviceIv.getBytes(), printMemberKeys.getBytes(), rationCardNo.getBytes());
            encodedPrintRcNo = Base64.encodeToString(bytesPrintRc, Base64.NO_WRAP);
            byte[] bytesPrintPreview = CryptoUtils.aesEncrypt(serviceIv.getBytes(), printMemberKeys.getBytes(), printOption.getBytes());
            encodedPrintOption = Base64.encodeToString(bytesPrintPreview, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue printQueue = getRequestQueue();
        Request<String> printRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        printMemberKeys = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", printMemberKeys);
                        editor.apply();
                        // The PDF arrives as Base64 text in data.preview.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String  encodedData =  dataObject.getString("preview");
                        Log.e("previewData",encodedData.toString());
                        NameCorrectionActivity.decodeBase64(encodedData);
                        byte[] pdfAsBytes = Base64.decode(encodedData, Base64.DEFAULT);
                        Log.e("pdfAsBytes",pdfAsBytes.toString());

                        // Each preview overwrites the previous file of the same name.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/duplicateRationPreview.pdf");
                        }else{
                            previewFile = new File(getCacheDir() + "/duplicateRationPreview.pdf");
                        }
                        Log.e("filePath",previewFile.toString());
                        // The finally block closes the stream even when the write fails. The
                        // IOException then reaches the catch below and shows a toast instead of
                        // opening the viewer.
                        FileOutputStream os = new FileOutputStream(previewFile);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        openPdf();

                    }

                    else if (status.equals("error")) {
                        JSONObject result = new JSONObject(response);
                        JSONObject jsonObj = result.getJSONObject("data");
                        String errMsg = jsonObj.getString("errorMessage");
                        if (errMsg.equals("Invalid Activity")) {
                            DialogHelper dailogHelper = new DialogHelper();
                            dailogHelper.showDialog(DuplicateRationCard.this,"Network Slow",R.drawable.network_error);
                        }
                        else {
                            DialogHelper dailogHelper = new DialogHelper();
                            dailogHelper.showDialog(DuplicateRationCard.this,errMsg,R.drawable.network_error);
                        }

                    }

                } catch (JSONException e) {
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
                    // network errors are not reported to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dailogHelper = new DialogHelper();
                    dailogHelper.showDialog(DuplicateRationCard.this,"Error Loading Preview",R.drawable.network_error);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedPreviewActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encodedPrintFunCode);
                params.put("applNo", encodedApplicationNo);
                params.put("rcNo", encodedPrintRcNo);
                params.put("printOption", encodedPrintOption);
                return params;
            }
        };
        printRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        printQueue.add(printRequest);
    }


    /**
     * Returns true only when a real reason is chosen and both dates are filled. It checks the
     * reason first, then the last transaction date, then the lost date, and marks only the first
     * empty field.
     */
    public boolean validateForm() {
        lastTransactionDate = lastTransactionView.getText().toString();
        cardLostDate = dateOfLoseView.getText().toString();
        boolean dateValidation = false;
        // Checks the displayed text, so the placeholder is recognised by its "Select" label rather
        // than by its code.
        if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(),"Selelct Reason",Toast.LENGTH_SHORT).show();
        }
        else {
            // An empty last transaction date gets only the field error here, with no toast.
            if (lastTransactionDate.equals("")) {
                lastTransactionView.setFocusable(true);
                lastTransactionView.setError("Enter Last Transaction Date");
            } else if (cardLostDate.equals("")) {
                dateValidation = false;
                dateOfLoseView.setFocusable(true);
                dateOfLoseView.setError("Enter Card Lost Date");
            } else {
                dateValidation = true;
            }
        }
        return dateValidation;
    }

}
