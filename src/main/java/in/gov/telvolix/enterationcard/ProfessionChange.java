/*
 * Runs the ration card profession change screen: it loads the card's members and lookup lists from
 * the server, lets the user fill in and save a change for one member, and then shows the saved
 * entries with preview and upload steps. Each request encodes its fields through
 * CryptoUtils.aesEncrypt with servicIv and a key read from the "member_keys" preference, and each
 * successful response returns a new "initKey" that replaces that preference. The calls therefore
 * form a chain, and each one must finish before the next reads the key. onCreate starts the chain
 * with loadAadhaarDetails, which leads to loadMembers. The member list's status then chooses
 * between upload, completion, edit or loading professions, and spinner listeners go on to member
 * details, tax payee, NRK and reason lists. A local broadcast refills the form so a saved entry
 * can be edited.
 */
package in.gov.telvolix.enterationcard;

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
import in.gov.telvolix.enterationcard.adapter.ProfessionChangeAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.NrkItem;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ProfessionApplication;
import in.gov.telvolix.enterationcard.h.ProfessionEntry;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.TalukItem;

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
 * Implements View.OnClickListener, so the single onClick below serves the save, clear, proceed,
 * preview and edit-another views registered in onCreate. Most state sits in package-visible fields
 * shared between the loaders and their Volley callbacks, which Volley delivers on the main thread,
 * so the callbacks may update views directly.
 */
public class ProfessionChange extends AppCompatActivity implements View.OnClickListener{
    Spinner memberSpinner;
    Spinner professionSpinner;
    Spinner taxPayeeSpinner;
    Spinner reasonSpinner;
    TextView applicationNoText, proceedButton, rationCardNumberText, previewButton, previewText;
    EditText monthlyIncomeInput;
    Button saveButton, clearButton;
    Toolbar toolbar;
    Spinner nrkSpinner;
    ProgressDialog progressDialog;
    /**
     * Holds the encoded profession code that saveApplication sends, not the raw code; the raw code
     * chosen in the spinner is selectedProfessionCode.
     */
    String professionCode;
    /**
     * One Volley queue per activity instance, created lazily by getRequestQueue and stopped in
     * onDestroy.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * First letter of the member's tax payee value, "Y" or "N". loadTaxPayees uses it to preselect
     * the "Yes" or "No" row. loadMemberDetails sets it from the server and refreshReceiver sets it
     * from the edited entry. Any other value, including the empty start value, leaves the "Select"
     * placeholder chosen.
     */
    String taxPayeeFlag = "";
    String selectedProfessionCode, selectedReasonCode,selectedReasonDescription, changeReason;
    /**
     * nrkValue holds the member's NRK flag from loadMemberDetails. loadNrkStatus preselects "No"
     * for "N" and "Yes" for "Y", and the empty start value matches neither.
     */
    String memberKeys, nrkValue = "";
    StateProgressBar firstProgressBar, finishProgressBar;
    /**
     * These fields hold the values of an entry being edited. refreshReceiver overwrites them from
     * broadcast extras, and loadNrkStatus and loadReasons read newNri and changingReasonText only
     * when editFlag is "1".
     */
    String rationCardNumber, serialNumber = "",professionName = "", newIncome = "",newItPay = "", changingReasonText = "", newNri = "";
    /**
     * servicIv and initHash come from the "servc_iv" and "servc_init_hash" preferences in onCreate
     * and do not change for the life of the activity. servicIv goes into every encoding, and
     * initHash is sent as it is in every request body.
     */
    String memberName = "", servicIv, initHash, encodedSerialNumber, encodedRcNumber, encodedPreviewActivity;
    /**
     * memberKeysStore, initKeyNext and the other key fields are working copies of the rolling key.
     * Each loader reads the "member_keys" preference afresh before encoding, so the preference,
     * not these fields, decides the key used.
     */
    String memberKeysStore, initKeyNext, applicationNo, applicationStatus;
    /**
     * functionCode "24" is encoded as funCode for the lookup, preview and edit requests, and it is
     * passed to UploadCertificate as the "functionCode" extra.
     */
    String encodedPrintOption,functionCode = "24";
    /**
     * Stays null until a response handler assigns it, because onCreate works through a local
     * reference. Each loader except loadAadhaarDetails reads it first, so those loaders may run
     * only after the first successful response.
     */
    SharedPreferences preferences;
    String monthlyIncomeText, nrkStatusValue, taxPayeeValue, monthlyIncomeValue,encodedFunCode;
    RecyclerView.Adapter adapter;
    String selectedTaxPayeeCode, selectedNrkCode, encodedFunctionCode, encodedApplicationNumber;
    /**
     * Plain-text server function names. Each loader encodes one of them as the "activity" field,
     * and that field is all that separates the lookups sent to the common endpoint.
     */
    String allMemberFunction = "allMember", professionFunction = "getProfession", taxPayeeFunction = "getTaxpayee";
    String nrkFunction = "getNRK", reasonFunction = "getReason",selectedNrkDescription, memberDetailsFunction = "getMemberdetails";
    String encodedRationCard, encodedActivity,encodedObjections, saveFunction = "save",previewFunction = "previewData";
    /**
     * printOption is sent with every preview request. objections starts at "0", is replaced by
     * loadMembers from the "getProfObjStatus" preference and then from the members response, and
     * is passed on to the upload screen.
     */
    String printOption = "1", objections = "0";
    String applicationDate, applicationNumber,encodedProfessionActivity, encodedRcNo;
    String editIncomplete, remarkIncomplete;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<String> memberNames, professionNames, taxPayeeNames, nrkNames, reasonNames;
    ArrayList<MemberItem> memberItems;
    ArrayList<ProfessionEntry> professionItems;
    ArrayList<TalukItem> taxPayeeItems;
    ArrayList<NrkItem> nrkItems;
    ArrayList<ReasonItem> reasonItems;
    LinearLayout applicationNoLayout,firstSectionLayout, certificateLayout, editAnotherLayout;
    NestedScrollView scrollView;
    File pdfFile,previewFile;
    String aadhaarFunction = "getAdhaar", initKey,profession;
    String initKeyPreview;
    RecyclerView recyclerView;
    String editIncompleteFunction = "edit_incomplete", initKeyEdit;
    /**
     * Labels for the three states of firstProgressBar, applied in onCreate.
     */
    String[] stateDescriptions = {"Edit&\nSubmit", "Upload \nApplication", "Payment"};
    /**
     * Is "1" only after refreshReceiver fills the form for editing. loadNrkStatus and loadReasons
     * then preselect the values from the broadcast.
     */
    String editFlag = "0";
    /**
     * Saved entries from the members response, shown in recyclerView through
     * ProfessionChangeAdapter.
     */
    private List<ProfessionApplication> applications;
    /**
     * Pending applications listed when a save is refused. They are cleared before each refill.
     */
    private List<PendingApplication> pendingApplications;
    RecyclerView.LayoutManager pendingLayoutManager;

    RecyclerView.Adapter pendingAdapter;
    /**
     * Opens the preview file that printPreview has just written, in any app that handles
     * application/pdf, through a FileProvider content URI. The read and write grant flags let that
     * app open the URI. If no such app exists, only a toast is shown.
     */
    public void openPreviewPdf(){
        // API 30 and above use the app's own Downloads folder. Below that, the file sits in the
        // app's cache folder. Both branches must stay in step with the path printPreview
        // writes.
        if (Build.VERSION.SDK_INT > 29) {
            pdfFile = new  File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ,  "/changeProffesionPreview.pdf");
        }else{
            pdfFile = new  File(getCacheDir() ,  "/changeProffesionPreview.pdf");
        }
        // getUriForFile needs the file to lie under a path declared for this provider authority,
        // and throws IllegalArgumentException otherwise. This method does not catch that
        // exception. File(dir, "/changeProffesionPreview.pdf") resolves to the same file that
        // printPreview builds by joining strings.
        Uri uri = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
        Log.e("create pdf uri path==>", uri+"");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The viewer covers this screen. When the user comes back, onRestart replaces this
            // screen with a fresh instance, which reloads everything.
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),"There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First request of the chain, started from onCreate. It sends the encoded "getAdhaar" name and
     * card number under the key that onCreate read into memberKeysStore. On success it stores the
     * returned key and then calls loadMembers, which therefore encodes with the new key.
     */
    public void loadAadhaarDetails() {
        try {
            // If encoding throws, only the stack trace is printed, and the request still goes out
            // with whatever the encoded fields held before, which is null on a first run.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), aadhaarFunction.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(),rationCardNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Made non-cancelable, so the back key cannot close it. The screen stays blocked until the
        // success or error handler dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        // Aadhaar details have their own endpoint. Member, member-detail and save requests go to
        // professionChangeUrl, while the lookups, preview and edit go to commonFunctionUrl.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.e("AdhaarResponse", response.toString());
                try {
                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKey = rootObject.getString("initKey");
                        // This is the first place preferences is assigned, and loadMembers reads
                        // it, so the assignment must stay before the loadMembers call. apply
                        // updates the in-memory map at once, so loadMembers already sees the new
                        // key even though the disk write happens later.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKey);
                        myEdit1.apply();
                        // loadMembers is queued before the member data is read. Its request runs
                        // whether or not the check below finds members without Aadhaar.
                        loadMembers();
                        JSONArray jsonArray = rootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            AadhaarMember member = new AadhaarMember();
                            member.setUidNo(obj.optString("uid_no"));
                            member.setUidNoEntry(obj.optString("uid_no_entry"));
                            member.setNri(obj.optString("nri"));

                            // A member counts as unseeded when both uid fields contain "null",
                            // which is how getString reads a JSON null, and nri contains "N". The
                            // check runs for each member, so three such members raise three
                            // stacked dialogs, each offering to open AdhaarDetails. The setters
                            // above use optString, but this test uses getString, so a member
                            // missing any of the three keys throws and ends the loop.
                            if (obj.getString("uid_no").contains("null") && obj.getString("uid_no_entry").contains("null") && obj.getString("nri").contains("N")) {
                                View.OnClickListener positiveButtonOnClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent addAadhaar = new Intent(getApplicationContext(), AdhaarDetails.class);
                                        startActivity(addAadhaar);

                                    }
                                };
                                DialogHelper dialog = new DialogHelper();
                                dialog.showDialogWithListener(ProfessionChange.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, positiveButtonOnClickListener);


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
                // Volley reports a missing connection as NetworkError (NoConnectionError is a
                // subclass), so offline failures only log and close the progress dialog. A timeout
                // shows a toast, and any other failure shows a dialog.
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error in  Loading Aadhaar Details",R.drawable.network_error);
                }

            }
        }) {

            // Builds the field map for the request. It reads the activity's shared encoded fields
            // when getParams() runs, not when the request was created, so it sends whatever those fields
            // hold at that moment. Several loaders write the same fields.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedActivity);
                params.put("rcNo",encodedRationCard);
                params.put("initHash",initHash);

                return params;
            }

        };
        // 5000 ms initial timeout with Volley's default single retry and backoff multiplier 1: the
        // first attempt waits 5000 ms, and the retry waits 5000 + 5000 × 1 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add returns at once and the listeners run later, so no code after a loader call can rely
        // on that loader's result.
        queue.add(stringRequest);
    }

    /**
     * Second step of the chain. It reads the rolling key and the stored objection flag, and asks
     * the profession change endpoint for the card's members, any saved entries, and the
     * application number, date and status. It then chooses the next screen state from that status.
     */
    public void  loadMembers(){
        memberKeysStore = preferences.getString("member_keys", "Error");
        // A missing "getProfObjStatus" preference reads as the "Error" sentinel and becomes "0".
        // Any stored value, such as the "1" that editApplication saves, is sent as it is.
        objections = preferences.getString("getProfObjStatus", "Error").equals("Error")? "0": preferences.getString("getProfObjStatus", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeysStore.getBytes(), allMemberFunction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeysStore.getBytes(),rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeysStore.getBytes(),objections.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.professionChangeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("getProfessionMember", response.toString());
                try {
                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        // All five values are read with getString, so a response missing any of
                        // them throws before the key is saved, and the next request would encode
                        // with the old key.
                        initKeyNext = rootObject.getString("initKey");
                        applicationNo = rootObject.getString("applNo");
                        applicationDate = rootObject.getString("applDate");
                        applicationStatus = rootObject.getString("appStatus");
                        objections = rootObject.getString("objections");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.putString("profession_AppNo", applicationNo);
                        myEdit1.putString("application_status", applicationStatus);
                        myEdit1.apply();
                        // getString turns a JSON null into the text "null", so both "" and "null"
                        // mean there is no application yet, and the number row is hidden.
                        if (applicationNo.equals("") || applicationNo.equals("null") || applicationNo.equals(null)) {
                            applicationNoLayout.setVisibility(View.GONE);
                        } else {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNo);
                        }
                        // These fields arrive only in some responses. When they are absent,
                        // editIncomplete keeps its earlier value, which is null on a fresh screen,
                        // and "1".equals below handles that null.
                        if (rootObject.has("edit_incomplete")){
                            editIncomplete = rootObject.getString("edit_incomplete");
                            remarkIncomplete = rootObject.getString("remark_incomplete");
                        }


                        // An objected and incomplete application shows a dialog whose positive
                        // action calls editApplication. This branch skips the status checks, so no
                        // profession list loads unless the user edits.
                        if(objections.equals("1") && "1".equals(editIncomplete)){
                            View.OnClickListener positiveButtonOnClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editApplication();
                                }
                            };
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialogWithListener(ProfessionChange.this, "Your Application is Incomplete! Reason is : "+remarkIncomplete+" You may edit the application", R.drawable.ic_pencil_edit, positiveButtonOnClickListener);
                        }
                        else{
                            // A submitted application hands over to UploadCertificate at once,
                            // with the same extras the proceed button sends. This activity is not
                            // finished and stays below it.
                            if (applicationStatus.equals("Submitted Application")) {
                                Intent uploadCertificate = new Intent(ProfessionChange.this, UploadCertificate.class);
                                uploadCertificate.putExtra("functionCode", functionCode);
                                uploadCertificate.putExtra("ApplicationNumber", applicationNo);
                                uploadCertificate.putExtra("getMemberURL", ApiUrls.commonFunctionUrl);
                                uploadCertificate.putExtra("activityName", "Profession Change");
                                uploadCertificate.putExtra("objections",objections);
                                startActivity(uploadCertificate);
                            } else if (applicationStatus.equals("Final Submitted Application")) {
                                SharedPreferences.Editor myEdit = preferences.edit();
                                myEdit.putString("getProfObjStatus", "0");
                                myEdit.apply();
                                finishProgressBar.setVisibility(View.VISIBLE);
                                firstProgressBar.setVisibility(View.GONE);
                                //Display alert message
                                Rect rectangle = new Rect();
                                    Window window = getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfessionChange.this,R.style.CustomAlertDialog);
                                    ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                    // The minimum size is a quarter of the visible frame in each
                                    // direction: a 1080 by 1920 frame gives 270 by 480 pixels.
                                    dialogView.setMinimumWidth((int) (rectangle.width() * 1f/4f));
                                    dialogView.setMinimumHeight((int) (rectangle.height() * 1f/4f));
                                    builder.setView(dialogView);
                                    final Dialog idialog = builder.create();
                                    Button applicationButton = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                    TextView applicationNumber = (TextView)dialogView.findViewById(R.id.poup_application_no);
                                    TextView applicationName = (TextView)dialogView.findViewById(R.id.popup_appli_srvcname);
                                    TextView applDate = (TextView)dialogView.findViewById(R.id.correctedDate);
                                    TextView rationNo = (TextView)dialogView.findViewById(R.id.rationNo);
                                    applicationName.setText("Profession Change");
                                    applicationNumber.setText(applicationNo);
                                    applDate.setText(applicationDate);
                                    rationNo.setText(rationCardNumber);
                                    applicationButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The button starts eServicesActivity without
                                            // dismissing the dialog or finishing this activity.
                                            Intent servicesActivity = new Intent(getApplicationContext(),eServicesActivity.class);
                                            startActivity(servicesActivity);
                                        }
                                    });
                                    idialog.show();
                            } else {
                                // Any other status, including no application at all, loads the
                                // professions list, and that request in turn starts the tax payee
                                // list.
                                loadProfessions();
                            }
                        }
                        // optString returns "null" for a JSON null, so this test also skips an
                        // rcData key that is present but null.
                        if (rootObject.has("rcData") && !rootObject.optString("rcData").equals("null")) {
                            JSONArray jsonArray = rootObject.getJSONArray("rcData");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                MemberItem members = new MemberItem();
                                // The placeholder goes in only on the first pass, which keeps
                                // memberItems and memberNames aligned: position 0 is "Select
                                // Member" with serial "0", and array element k sits at position
                                // k+1. An empty array adds no placeholder and sets no adapter.
                                if (i == 0){
                                    members.setSerialNo("0");
                                    members.setName("Select Member");
                                    memberItems.add(members);
                                    members = new MemberItem();
                                    memberNames.add("Select Member");
                                    // The adapter and the listener are rebuilt on every pass. Only
                                    // the last ones, built over the full list, remain.
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, memberNames));
                                }
                                members.setSerialNo(obj.optString("serialNo"));
                                members.setName(obj.optString("nameMal"));
                                memberItems.add(members);
                                memberNames.add(obj.optString("nameMal"));
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, memberNames));
                                memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Position 0 is the placeholder, so only a real member
                                        // sets serialNumber and fetches that member's stored
                                        // details.
                                        if(memberSpinner.getSelectedItemPosition() != 0) {
                                            serialNumber = memberItems.get(position).getSerialNo();
                                            loadMemberDetails();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        }
                        // Each saved entry switches the screen to the review state: form hidden,
                        // entry list, preview, upload and edit-another shown. An empty appData
                        // array leaves the visibility set in onCreate and still installs an empty
                        // adapter.
                        if(rootObject.has("appData")){
                            JSONArray jsonArray = rootObject.getJSONArray("appData");
                            if(jsonArray != null){
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    certificateLayout.setVisibility(View.VISIBLE);
                                    proceedButton.setVisibility(View.VISIBLE);
                                    previewButton.setVisibility(View.VISIBLE);
                                    firstSectionLayout.setVisibility(View.GONE);
                                    previewText.setVisibility(View.VISIBLE);
                                    editAnotherLayout.setVisibility(View.VISIBLE);
                                    ProfessionApplication profess = new ProfessionApplication();
                                    profess.setSerialNo(jsonObject.optString("serialNo"));
                                    profess.setMemName(jsonObject.optString("memName"));
                                    profess.setNewProfession(jsonObject.optString("newProfession"));
                                    profess.setItPayee(jsonObject.optString("ITpayee"));
                                    profess.setIncome(jsonObject.optString("Income"));
                                    profess.setReason(jsonObject.optString("professionChangeReason"));
                                    profess.setNri(jsonObject.optString("NRI"));

                                    applications.add(profess);
                                }

                                adapter = new ProfessionChangeAdapter(applications, getApplicationContext());
                                recyclerView.setAdapter(adapter);
                            }
                        }else{
                            certificateLayout.setVisibility(View.GONE);
                            proceedButton.setVisibility(View.GONE);
                            previewButton.setVisibility(View.GONE);
                        }
                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, so a failed request leaves the screen usable with
                // whatever lists had already loaded.
                progressDialog.dismiss();

                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // The objection flag travels as "objections_local_24", next to the usual activity,
                // hash and card fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("rcNo",encodedRcNo);
                params.put("objections_local_24", encodedObjections);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Compares the clicked view by identity with each registered view. The checks are separate
     * ifs, but any one view matches only one of them.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton){
            // validateForm also copies the income text into monthlyIncomeText, which
            // saveApplication encodes, so it must run before the save.
            if (validateForm()){
                saveApplication();
            }
        }
        // The proceed button becomes visible only after loadMembers finds saved entries, and by
        // then applicationNo holds that response's application number.
        if (v == proceedButton){
            Intent uploadCertificate = new Intent(this,UploadCertificate.class);
            uploadCertificate.putExtra("functionCode",functionCode);
            uploadCertificate.putExtra("ApplicationNumber",applicationNo);
            uploadCertificate.putExtra("getMemberURL", ApiUrls.commonFunctionUrl);
            uploadCertificate.putExtra("activityName","Profession Change");
            uploadCertificate.putExtra("objections",objections);
            startActivity(uploadCertificate);
        }
        if (v == previewButton){

            // Without the WRITE_EXTERNAL_STORAGE grant, this tap only raises the permission
            // request with code 1 and fetches nothing.
            if (ContextCompat.checkSelfPermission(ProfessionChange.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ProfessionChange.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }else {//is permission is granted already
                printPreview();
            }
        }
        // Switches back from the review state to the form so another member can be changed. The
        // saved entries in applications are left as they are.
        if (v == editAnotherLayout){
            firstSectionLayout.setVisibility(View.VISIBLE);
            certificateLayout.setVisibility(View.GONE);
            editAnotherLayout.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }
        // Setting position 0 selects each placeholder. The member and profession listeners do
        // nothing at position 0, so no member details are fetched. The loaded NRK and reason lists
        // keep their items.
        if (v == clearButton){
            memberSpinner.setSelection(0);
            professionSpinner.setSelection(0);
            taxPayeeSpinner .setSelection(0);
            reasonSpinner.setSelection(0);
            nrkSpinner.setSelection(0);
            monthlyIncomeInput.setText("");
        }

    }
    /**
     * Binds the views, hides the review controls until loadMembers decides, and reads the stored
     * key, IV, hash and card number. The request chain starts only in the last step, after every
     * list it fills exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_change);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        toolbar = (Toolbar)findViewById(R.id. toolbarId);
        TextView toolbarText = (TextView)toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarText.setText("Profession Change");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        memberSpinner = (Spinner) findViewById(R.id.MemberDropdown);
        professionSpinner = (Spinner) findViewById(R.id.spinnerProfession);
        taxPayeeSpinner = (Spinner) findViewById(R.id.incomeTaxPayee);
        reasonSpinner = (Spinner) findViewById(R.id.ResonChange);
        nrkSpinner = (Spinner) findViewById(R.id.nrkStatus);
        saveButton = (Button)findViewById(R.id.saveProffesion);
        monthlyIncomeInput = (EditText)findViewById(R.id.monthlyIncome);
        certificateLayout = (LinearLayout)findViewById(R.id.proffessionCertficate);
        proceedButton = (TextView)findViewById(R.id.proceedSubmit);
        previewButton = (TextView)findViewById(R.id.previewProCert);
        scrollView = (NestedScrollView)findViewById(R.id.scrollId);
        clearButton = (Button)findViewById(R.id.clear);
        previewText = (TextView)findViewById(R.id.previewTextView);
        editAnotherLayout = (LinearLayout)findViewById(R.id.editAnotherProfession);
        firstSectionLayout = (LinearLayout)findViewById(R.id.professionFirstSection);
        rationCardNumberText = (TextView)findViewById(R.id.rationCardNumberText);
        firstProgressBar = (StateProgressBar)findViewById(R.id.progress_first_profession);
        finishProgressBar = (StateProgressBar)findViewById(R.id.progessbar_proffession_finish);

        firstProgressBar.setStateDescriptionData(stateDescriptions);

        applicationNoLayout = (LinearLayout)findViewById(R.id.applicationNoLayout);
        applicationNoText = (TextView)findViewById(R.id.applNumberText);

        certificateLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        previewButton.setVisibility(View.GONE);
        editAnotherLayout.setVisibility(View.GONE);
        //Retrieve Initial vector
        memberKeysStore = defaultPreferences.getString("member_keys", "Error");
        servicIv = defaultPreferences.getString("servc_iv", "Error");
        initHash = defaultPreferences.getString("servc_init_hash", "Error");
        rationCardNumber = defaultPreferences.getString("rc_no", "Error");
        rationCardNumberText.setText(rationCardNumber);
        memberSpinner.requestFocus();
        monthlyIncomeInput.clearFocus();
        memberSpinner.setFocusable(true);
        memberItems = new ArrayList<MemberItem>();
        memberNames = new ArrayList<String>();
        professionNames = new ArrayList<String>();
        professionItems = new ArrayList<ProfessionEntry>();
        professionNames = new ArrayList<String>();
        taxPayeeItems = new ArrayList<TalukItem>();
        taxPayeeNames = new ArrayList<String>();
        nrkItems = new ArrayList<NrkItem>();
        nrkNames = new ArrayList<String>();
        reasonItems = new ArrayList<ReasonItem>();
        reasonNames = new ArrayList<String>();
        previewText.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        monthlyIncomeInput.clearFocus();

        saveButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        editAnotherLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.proffessionRecyclerview);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Both lists must exist before loadAadhaarDetails, because its chain fills applications
        // and saveApplication refills pendingApplications.
        applications = new ArrayList<>();
        pendingApplications = new ArrayList<>();
        loadAadhaarDetails();
    }

    /**
     * The back key starts eServicesActivity and finishes this screen, in place of the default back
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the toolbar's up arrow enabled in onCreate, leads to the same
     * place as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Because the receiver is unregistered here and registered in onResume, edit broadcasts arrive
     * only while this screen is in the foreground. LocalBroadcastManager does not queue a
     * broadcast sent while another activity covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Returning to this activity after it was stopped, for example from UploadCertificate or the
     * PDF viewer, replaces it with a fresh instance. onCreate then reruns the whole chain from
     * loadAadhaarDetails, so the screen reflects the server's current state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(this, ProfessionChange.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "custom-message" action, the only filter that refreshReceiver is
        // registered with.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("custom-message"));
    }

    // Handling the received Intents for the "custom-message" event: fills the form for editing
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches from the review state to the form so the broadcast entry can be edited.
            firstSectionLayout.setVisibility(View.VISIBLE);
            certificateLayout.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
            editAnotherLayout.setVisibility(View.GONE);
            // Extract data included in the Intent
            serialNumber = intent.getStringExtra("serialNumberText");
            memberName = intent.getStringExtra("memberName");
            professionName = intent.getStringExtra("professionName");
            newIncome = intent.getStringExtra("newIncome");
            newItPay = intent.getStringExtra("newItPay");
            changingReasonText = intent.getStringExtra("changingReason");
            newNri = intent.getStringExtra("newNri");
            editFlag = intent.getStringExtra("setEditString");
            // The member spinner now holds only the edited member, so position 0 is that member.
            // The new listener keeps serialNumber from the extra instead of calling
            // loadMemberDetails.
            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.simple_spinner_item, Collections.singletonList(memberName)));
            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    serialNumber = serialNumber;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The income is filled in directly. The other fields depend on lists that must be
            // present or loaded first.
            monthlyIncomeInput.setText(newIncome);
            // The profession is chosen by label text. Its spinner must already have its adapter,
            // and the broadcast label must equal the server description; an unknown label gives
            // getPosition -1.
            ArrayAdapter myAdapProfession = (ArrayAdapter) professionSpinner.getAdapter();
            professionSpinner.setSelection(myAdapProfession.getPosition(professionName));
            // The tax payee list has no adapter until a member is chosen: it loads here with the
            // entry's "Yes" or "No" preselected, and its choice loads the NRK and reason lists.
            taxPayeeFlag = newItPay.substring(0, 1);
            loadTaxPayees();

        }
    };
    /**
     * Fetches the tax payee choices for function 24, rebuilds that spinner with a "Select"
     * placeholder, and preselects a row from taxPayeeFlag. It is called after member details,
     * after the professions list arrives, and from refreshReceiver. Its listener continues the
     * chain to the NRK list once a profession is chosen.
     */
    public void loadTaxPayees(){
        memberKeys = preferences.getString("member_keys", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), taxPayeeFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("getIncomeTaxPayee", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        // The key is saved before the data is parsed, so the next request uses the
                        // new key even if parsing fails below. Every other success handler follows
                        // the same order.
                        initKeyNext = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.apply();
                        // Both lists are cleared before refilling because this loader can run
                        // several times per screen: once from the profession load, and again for
                        // each member chosen or entry edited.
                        taxPayeeItems.clear();
                        taxPayeeNames.clear();
                        JSONArray jsonArray = rootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            TalukItem taluk = new TalukItem();
                            // For data [Yes, No], the labels become ["Select", "Yes", "No"] and
                            // the codes become ["0", code of Yes, code of No], so a spinner
                            // position indexes both lists.
                            if(i == 0){
                                taluk.setCode("0");
                                taluk.setDesc("Select");
                                taxPayeeItems.add(taluk);
                                taluk = new TalukItem();
                                taxPayeeNames.add("Select");
                                taxPayeeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, taxPayeeNames));
                            }
                            taluk.setCode(obj.optString("TaxpayeeCode"));
                            taluk.setDesc(obj.optString("TaxpayeeDesc"));
                            taxPayeeItems.add(taluk);
                            taxPayeeNames.add(obj.optString("TaxpayeeDesc"));
                            taxPayeeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, taxPayeeNames));
                            taxPayeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Unlike the member and profession listeners, this one records
                                    // position 0 too and stores the placeholder code "0".
                                    // validateForm refuses the "Select" label before that code
                                    // could be saved. The NRK list loads only when the profession
                                    // spinner is off its placeholder.
                                    selectedTaxPayeeCode = taxPayeeItems.get(position).getCode();
                                    if(professionSpinner.getSelectedItemPosition() != 0) {
                                    loadNrkStatus();}
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Runs on every pass, and the pass over the full list decides the row.
                            // On earlier passes the label may not be present yet, and getPosition
                            // gives -1. The server labels must read exactly "Yes" or "No".
                            if(taxPayeeFlag.equals("N")){
                                ArrayAdapter myAdap = (ArrayAdapter) taxPayeeSpinner.getAdapter();
                                taxPayeeSpinner.setSelection(myAdap.getPosition("No"));
                            }
                            if(taxPayeeFlag.equals("Y")){
                                ArrayAdapter myAdap = (ArrayAdapter) taxPayeeSpinner.getAdapter();
                                taxPayeeSpinner.setSelection(myAdap.getPosition("Yes"));
                            }
                        }

                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here leave the tax payee spinner with whatever it held before, and the
                // NRK and reason lists are not loaded.
                progressDialog.dismiss();

                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // The tax payee, NRK, profession and reason lookups all send these three fields,
                // and they differ only in the encoded function name.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches the chosen member's stored monthly income, profession, tax payee and NRK values. It
     * fills the income field, selects the profession by its label, keeps the tax payee and NRK
     * flags in fields, and then loads the tax payee list, whose preselection uses taxPayeeFlag.
     */
    public void loadMemberDetails(){
        memberKeys = preferences.getString("member_keys", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), memberDetailsFunction.getBytes()), Base64.NO_WRAP);
            encodedRcNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            // serialNumber is the chosen item's serial, which the member listener sets just before
            // calling this method.
            encodedSerialNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), serialNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.professionChangeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("getMemberOnclickRsp", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyNext = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.apply();
                        // All four rcData values are read with getString, so a missing one throws
                        // before the income is filled, and the tax payee list never loads.
                        JSONObject rcData = rootObject.getJSONObject("rcData");
                        String income = rcData.getString("MonthIncome");
                        profession = rcData.getString("Profession");
                        taxPayeeFlag = rcData.getString("TaxPayee");
                        nrkValue = rcData.getString("NRK");
                        monthlyIncomeInput.setText(income);

                        // Needs the profession list already loaded by loadProfessions. The stored
                        // label must equal a professionDesc exactly, or getPosition gives -1.
                        ArrayAdapter myAdap = (ArrayAdapter) professionSpinner.getAdapter();
                        professionSpinner.setSelection(myAdap.getPosition(profession));
                        // Called after the profession selection, so the profession spinner is
                        // already off its placeholder when the tax payee listener checks it, and
                        // the NRK list follows.
                        loadTaxPayees();


                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Member details are looked up by card number and member serial.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("rcNo",encodedRcNumber);
                params.put("serialNo",encodedSerialNumber);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Fetches the NRK choices, rebuilds that spinner with a "Select" placeholder, and preselects a
     * row from the edit broadcast or from the member's stored flag. It shows no progress dialog,
     * so the screen stays usable while it runs. Its listener loads the reasons once a real choice
     * is made.
     */
    public void loadNrkStatus(){
        memberKeys = preferences.getString("member_keys", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), nrkFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error

                Log.e("getNRKStatus", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyNext = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.apply();
                        nrkItems.clear();
                        nrkNames.clear();

                        JSONArray jsonArray = rootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            NrkItem nri = new NrkItem();
                            if(i == 0){
                                nri.setCode("0");
                                nri.setDesc("Select");
                                nrkItems.add(nri);
                                nri = new NrkItem();
                                nrkNames.add("Select");
                                nrkSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, nrkNames));
                            }
                            nri.setCode(obj.optString("NRKCode"));
                            nri.setDesc(obj.optString("NRKDesc"));
                            nrkItems.add(nri);
                            nrkNames.add(obj.optString("NRKDesc"));
                            nrkSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, nrkNames));
                            nrkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Records code and description at position 0 as well, as "0"
                                    // and "Select". Only a real choice loads the reasons.
                                    selectedNrkCode = nrkItems.get(position).getCode();
                                    selectedNrkDescription = nrkItems.get(position).getDesc();
                                    if(nrkSpinner.getSelectedItemPosition() != 0) {
                                        loadReasons();}
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // In edit mode, the row whose label equals the broadcast newNri is
                            // chosen. The nrkValue checks below run after this, so a stored "N" or
                            // "Y" from an earlier loadMemberDetails overrides the broadcast value.
                            if(editFlag.equals("1")){
                                ArrayAdapter myAdaNri = (ArrayAdapter) nrkSpinner.getAdapter();
                                nrkSpinner.setSelection(myAdaNri.getPosition(newNri));
                            }
                            if(nrkValue.equals("N")){
                                ArrayAdapter myAdapNo = (ArrayAdapter) nrkSpinner.getAdapter();
                                nrkSpinner.setSelection(myAdapNo.getPosition("No"));
                                // For a member stored as not NRK whose chosen profession code is
                                // "1", "12" or "20", the spinner is held on "No" and disabled. No
                                // code in this class enables it again, so it stays fixed until the
                                // screen reloads. selectedProfessionCode comes from the profession
                                // listener.
                                if(selectedProfessionCode.equals("1") || selectedProfessionCode.equals("12") || selectedProfessionCode.equals("20")){
                                    nrkSpinner.setEnabled(false);
                                }
                            }

                            if(nrkValue.equals("Y")){
                                ArrayAdapter myAdapNo = (ArrayAdapter) nrkSpinner.getAdapter();
                                nrkSpinner.setSelection(myAdapNo.getPosition("Yes"));
                            }
                        }

                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // There is no dismiss here because this loader never shows the progress dialog.
                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Asks the server for the saved application's preview as Base64 text, decodes it, writes it as
     * a PDF file and opens it. It runs only from the preview button after the storage permission
     * check, when applicationNo holds the number from loadMembers.
     */
    public void printPreview(){
        memberKeysStore = preferences.getString("member_keys", "Error");
        try {
            encodedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), previewFunction.getBytes()), Base64.NO_WRAP);
            encodedFunctionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedApplicationNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            // printOption is always the constant "1" in this class.
            encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), memberKeysStore.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("Print_Response", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        // Unlike the other loaders, this one stores the new key in memberKeysStore
                        // as well as in the preference.
                        memberKeysStore = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", memberKeysStore);
                        myEdit1.apply();

                        JSONObject data = rootObject.getJSONObject("data");
                        String previewData = data.getString("preview");
                        Log.e("previewData", previewData.toString());
                        NameCorrectionActivity.decodeBase64(previewData);
                        // Base64.DEFAULT also accepts line breaks inside the
                        // encoded preview.
                        byte[] pdfAsBytes = Base64.decode(previewData, Base64.DEFAULT);
                        Log.e("pdfAsBytes", pdfAsBytes+"");

                        // These are the same two folders and file name that openPreviewPdf
                        // rebuilds. Opening a FileOutputStream truncates the file, so each preview
                        // replaces the previous one.
                        if (Build.VERSION.SDK_INT > 29) {
                            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/changeProffesionPreview.pdf");
                        }else{
                            previewFile = new File(getCacheDir() + "/changeProffesionPreview.pdf");
                        }


                        // The stream is closed in finally even when write fails, and the
                        // IOException then reaches the catches below, which show a toast.
                        // FileNotFoundException is caught before IOException because it is a
                        // subclass.
                        FileOutputStream fos = new FileOutputStream(previewFile);
                        try {
                            fos.write(pdfAsBytes);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // The file is opened only after it has been flushed and closed.
                        openPreviewPdf();

                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        }
                        else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Unable to save preview",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Unable to save preview",Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed preview leaves the screen unchanged, and no file is written.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                }

                else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Preview",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // The preview is identified by function code, application number and card number.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedPreviewActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunctionCode);
                params.put("applNo",encodedApplicationNumber);
                params.put("rcNo",encodedRationCard);
                params.put("printOption",encodedPrintOption);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Fetches professions for function 24 and rebuilds the profession spinner. On success it
     * starts loadTaxPayees right after saving the new key, before building this list. The tax
     * payee request therefore encodes with that key while this list fills.
     */
    public void loadProfessions(){
        memberKeys = preferences.getString("member_keys", "Error");
        // The lists are cleared before the request rather than in the response, so the spinner's
        // old adapter briefly refers to an empty list.
        professionItems.clear();
        professionNames.clear();
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), professionFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("getProfessionDropdown", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyPreview = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyPreview);
                        myEdit1.apply();
                        loadTaxPayees();
                        JSONArray jsonArray = rootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ProfessionEntry entry = new ProfessionEntry();
                            // With professions [A, B], the labels become ["Select Profession", A,
                            // B], and professionItems.get(position) returns the matching code.
                            if(i == 0){
                                entry.setCode("0");
                                entry.setDesc("Select Profession");
                                professionItems.add(entry);
                                entry = new ProfessionEntry();
                                professionNames.add("Select Profession");
                                professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, professionNames));
                            }
                            entry.setCode(obj.optString("professionCode"));
                            entry.setDesc(obj.optString("professionDesc"));
                            professionItems.add(entry);
                            professionNames.add(obj.optString("professionDesc"));
                            professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, professionNames));
                            professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if(professionSpinner.getSelectedItemPosition() != 0) {
                                        selectedProfessionCode = professionItems.get(position).getCode();
                                        // The member with serial "1" may not take profession code
                                        // "9": the choice is reset to the placeholder and a dialog
                                        // explains why. selectedProfessionCode keeps "9" after the
                                        // reset, because position 0 updates nothing, but
                                        // validateForm refuses the "Select Profession" label, so
                                        // that code is not saved.
                                        if (serialNumber.equals("1") && selectedProfessionCode.equals("9")) {
                                            professionSpinner.setSelection(0);
                                            DialogHelper dialog = new DialogHelper();
                                            dialog.showDialog(ProfessionChange.this, "Sorry Owner cannot be NRK", R.drawable.network_error);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }

                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches the reasons for the change and rebuilds the reason spinner with a "Select Reason"
     * placeholder. This is the last lookup before saving. It shows no progress dialog, and it
     * scrolls the form to the bottom so the new spinner is in view.
     */
    public void loadReasons(){
        memberKeys = preferences.getString("member_keys", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), reasonFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error

                Log.e("getReasonStatus", response.toString());
                try {

                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyNext = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.apply();
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        reasonItems.clear();
                        reasonNames.clear();

                        JSONArray jsonArray = rootObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ReasonItem reson = new ReasonItem();
                            if (i == 0){
                                reson.setCode("0");
                                reson.setDesc("Select Reason");
                                reasonItems.add(reson);
                                reson = new ReasonItem();
                                reasonNames.add("Select Reason");
                                reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, memberNames));
                            }
                            reson.setCode(obj.optString("reasonCode"));
                            reson.setDesc(obj.optString("reasonDesc"));
                            reasonItems.add(reson);
                            reasonNames.add(obj.optString("reasonDesc"));
                            reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, reasonNames));

                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 stores code "0", and validateForm refuses the
                                    // placeholder label.
                                    selectedReasonCode = reasonItems.get(position).getCode();
                                    selectedReasonDescription = reasonItems.get(position).getDesc();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // In edit mode, the reason is chosen by matching the broadcast
                            // changingReason text against the reasonDesc labels.
                            if(editFlag.equals("1")){

                                ArrayAdapter reasonAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                reasonSpinner.setSelection(reasonAdapter.getPosition(changingReasonText));
                            }
                        }

                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // There is no dismiss here because this loader never shows the progress dialog.
                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading Members List",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Reopens an incomplete, objected application for editing. It sends the edit function with the
     * card and application numbers. On success it stores the new key and the current objection
     * flag under "getProfObjStatus", then starts a fresh ProfessionChange whose loadMembers sends
     * that flag.
     */
    public void editApplication(){
        initKeyEdit = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), initKeyEdit.getBytes(), editIncompleteFunction.getBytes()), Base64.NO_WRAP);
            encodedRationCard = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), initKeyEdit.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedApplicationNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), initKeyEdit.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(), initKeyEdit.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("Edit_Response", response.toString());
                try {

                    String passServerData;
                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyEdit = rootObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyEdit);
                        // objections is "1" on the only path that calls this method, so the next
                        // loadMembers sends "1" as objections_local_24.
                        myEdit1.putString("getProfObjStatus", objections);
                        myEdit1.apply();
                        Intent profChange = new Intent(getApplicationContext(), ProfessionChange.class);
                        // This instance is not finished and stays below the new screen.
                        startActivity(profChange);


                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject resp = obj.getJSONObject("data");
                        String errorMessage = resp.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {

                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,"Network Slow",R.drawable.network_error);//show error dialog
                        } else {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure nothing is stored, and the current screen stays as it was.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                }

                else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Loading",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // The edit request is identified by card number, application number and function
                // code.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedActivity);
                params.put("initHash",initHash);
                params.put("rcNo",encodedRationCard);
                params.put("applNo",encodedApplicationNumber);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Sends the member's serial and the chosen reason, profession, income, NRK and tax payee codes
     * as one draft save. validateForm must pass just before this call: the codes come from the
     * spinner listeners and monthlyIncomeText from validateForm. If any of them is null, getBytes
     * throws, and the catch only prints the error.
     */
    public void saveApplication(){
        memberKeys = preferences.getString("member_keys", "Error");
        try {

            encodedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), saveFunction.getBytes()), Base64.NO_WRAP);
            encodedRcNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedSerialNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), serialNumber.getBytes()), Base64.NO_WRAP);
            changeReason = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), selectedReasonCode.getBytes()), Base64.NO_WRAP);
            professionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), selectedProfessionCode.getBytes()), Base64.NO_WRAP);
            // The income is encoded exactly as typed, and validateForm does not check its content.
            monthlyIncomeValue = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), monthlyIncomeText.getBytes()), Base64.NO_WRAP);
            nrkStatusValue = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), selectedNrkCode.getBytes()), Base64.NO_WRAP);
            taxPayeeValue = Base64.encodeToString(CryptoUtils.aesEncrypt(servicIv.getBytes(),  memberKeys.getBytes(), selectedTaxPayeeCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.professionChangeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code will execute if there is no any error
                progressDialog.dismiss();
                Log.e("GetSaveResponse", response.toString());
                try {
                    JSONObject rootObject;
                    rootObject = new JSONObject(response);
                    String passServerData = rootObject.getString("status");
                    if (passServerData.equals("success")) {
                        initKeyNext = rootObject.getString("initKey");
                        // The returned application number is stored under "profession_AppNo" only.
                        // applicationNo keeps its earlier value until the screen reloads.
                        applicationNumber = rootObject.getString("applNo");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor myEdit1 = preferences.edit();
                        myEdit1.putString("member_keys", initKeyNext);
                        myEdit1.putString("profession_AppNo", applicationNumber);
                        myEdit1.apply();
                        // Showing the dialog throws BadTokenException if this activity's window is
                        // gone by the time the response arrives. The exception is caught so the
                        // handler still completes.
                        try {
                            DialogHelper dialog = new DialogHelper();
                            View.OnClickListener positiveButtonOnClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent changeProfession = new Intent(getApplicationContext(), ProfessionChange.class);
                                    startActivity(changeProfession);
                                }
                            };
                            // Confirming starts a fresh ProfessionChange, which reloads everything
                            // from the server.
                            dialog.showDialogWithListener(ProfessionChange.this, "Application Saved In Draft", R.drawable.ic_success, positiveButtonOnClickListener);
                        } catch (WindowManager.BadTokenException e) {

                        }
                    }
                    else if (passServerData.equals("error")) {
                        JSONObject obj = new JSONObject(response);
                        // data is read before the pendingApplications check, so every error
                        // response must carry a data object, even one that lists pending
                        // applications. The dialog heading uses the top-level errorMessage, not
                        // the one inside data.
                        JSONObject resp = obj.getJSONObject("data");
                        if(obj.has("pendingApplications")){
                            Rect rectangle = new Rect();
                            Window window = getWindow();
                            AlertDialog.Builder dialogBuilder;
                            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                            dialogBuilder = new AlertDialog.Builder(ProfessionChange.this,R.style.CustomAlertDialog);
                            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                            final View dialogView = factory.inflate(R.layout.layout_showpendingservies, viewGroup, false);
                            // The minimum size is half the visible frame: a 1080 by 1920 frame
                            // gives 540 by 960 pixels.
                            dialogView.setMinimumWidth((int)(rectangle.width() * 1f/2f));
                            dialogView.setMinimumHeight((int)(rectangle.height() * 1f/2f));
                            dialogBuilder.setView(dialogView);
                            final AlertDialog dl = dialogBuilder.create();
                            Button oksButtonPressed = (Button) dialogView.findViewById(R.id.oksButtonPressed);
                            ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.closeImageicon);
                            TextView txtHeading = (TextView)dialogView.findViewById(R.id.txtHeading);
                            RecyclerView showAllPendingServices = (RecyclerView) dialogView.findViewById(R.id.showAllPendingServices);
                            pendingLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            showAllPendingServices.setLayoutManager(pendingLayoutManager);
                            showAllPendingServices.setHasFixedSize(true);
                            // Cleared first so that a repeated refusal shows only the latest list.
                            pendingApplications.clear();
                            txtHeading.setText(obj.optString("errorMessage"));
                            JSONArray jsonArray = obj.getJSONArray("pendingApplications");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PendingApplication pendingApplication = new PendingApplication();
                                pendingApplication.setFunName(jsonObject.optString("funName"));
                                pendingApplication.setApplNo(jsonObject.optString("applNo"));
                                pendingApplications.add(pendingApplication);

                            }
                            pendingAdapter = new FinishedServiceAdapter(pendingApplications, getApplicationContext());
                            showAllPendingServices.setAdapter(pendingAdapter);
                            oksButtonPressed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dl.dismiss();
                                }
                            });
                            closeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dl.dismiss();
                                }
                            });

                            dl.show();
                            // Returns here so the generic error dialog below is not shown as well.
                            return;
                        }
                        String errorMessage = resp.getString("errorMessage");
                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                    }
                    else if (passServerData.equals("fail")) {
                        // "fail" responses carry error_message at the top level, unlike the
                        // "error" case, which nests its message in data.
                        String errorMessage = new JSONObject(response).getString("error_message");
                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(ProfessionChange.this,errorMessage,R.drawable.network_error);//show error dialog
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed save leaves the form filled in, so save can be pressed again. The key
                // preference is unchanged, so the retry encodes with the same key.
                progressDialog.dismiss();

                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                    // nothing is shown for this error
                }

                else if (error instanceof TimeoutError) {
                    Toast.makeText(ProfessionChange.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(ProfessionChange.this,"Error Saving Data",R.drawable.network_error);
                }

            }
        }) {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // These field names, such as "MonthIncome", "NRK" and "TaxPayee", match the keys
                // that loadMemberDetails reads from rcData.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",encodedProfessionActivity);
                params.put("initHash",initHash);
                params.put("rcNo",encodedRcNumber);
                params.put("serialNo",encodedSerialNumber);
                params.put("reason",changeReason);
                params.put("Profession",professionCode);
                params.put("MonthIncome",monthlyIncomeValue);
                params.put("NRK",nrkStatusValue);
                params.put("TaxPayee",taxPayeeValue);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Checks the member, profession, tax payee, reason and NRK spinners in that order, and shows a
     * toast for the first problem only. A spinner fails when it has no selected item, as happens
     * before its list loads, or when its trimmed label equals the placeholder text its loader
     * adds.
     */
    public boolean validateForm(){
        boolean valid = true;
        // The income is copied here for saveApplication, but its content is not checked.
        monthlyIncomeText = monthlyIncomeInput.getText().toString();

        if(memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select Member")){
            Toast.makeText(getApplicationContext(),"Please Select Member",Toast.LENGTH_SHORT).show();
            valid = false;
        }else if(professionSpinner.getSelectedItem() == null || professionSpinner.getSelectedItem().toString().trim().equals("Select Profession")){
            Toast.makeText(getApplicationContext(),"Please Select Profesion",Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(taxPayeeSpinner.getSelectedItem() == null || taxPayeeSpinner.getSelectedItem().toString().trim().equals("Select")){
            Toast.makeText(getApplicationContext(),"Please Select incometax status",Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select Reason")){
            Toast.makeText(getApplicationContext(),"Please Select Reason",Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(nrkSpinner.getSelectedItem() == null || nrkSpinner.getSelectedItem().toString().trim().equals("Select")){
            Toast.makeText(getApplicationContext(),"Please Select Nrk Status",Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Stopping the queue halts its dispatcher threads, so no further requests are processed after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * The queue is created on first use with the application context, so it does not hold a
     * reference to this activity. Every loader shares it.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
