package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import in.gov.telvolix.enterationcard.h.AddedCertificate;
import in.gov.telvolix.enterationcard.model.ApplicationItem;
import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.CertificateEntry;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.os.Environment;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import android.os.Bundle;
import in.gov.telvolix.enterationcard.adapter.MemberNameAdapter;
import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import com.android.volley.AuthFailureError;
import com.android.volley.ServerError;
import in.gov.telvolix.enterationcard.h.ApplicationItem3;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import java.io.FileInputStream;
import android.app.Dialog;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MenuItem;
import in.gov.telvolix.enterationcard.adapter.CertificateListAdapter;

/**
 * Screen for uploading certificates and the signed application. Each server call encrypts its
 * parameters with aesKey and the init key stored under "member_keys", and each response hands
 * back the next init key.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {

    String sessionKeyValue = "";
    String englishActivity = "englishData";
    String bilingualAction = "saveBilingual";
    String saveFlag2 = "Y";
    private RequestQueue sharedRequestQueue;
    /**
     * Sent encrypted as acc_check, only when functionCode is "22".
     */
    String accCheckValue = "1";
    String langCode2 = "";
    String allMemberActivity = "allMember";
    String transIdAction = "GetTransID";
    ArrayList<String> bilingualList = new ArrayList<>();
    ArrayList<String> memberIdList = new ArrayList<>();
    String bilingualString = "";
    String memberIdString = "";
    String bankMembersAction = "getAccount_holders";
    // Action names sent to the server in encrypted form
    String bankNameAction = "getBank_name";
    /**
     * Plain activity names. They are encrypted into the "activity" parameter before each request,
     * and which one is sent decides whether the server returns districts or branches.
     */
    String districtAction = "getBank_district";
    String branchAction = "getBank_branch";
    String saveBankAction = "saveBank";
    String memUploadActivity = "getMemUpload";
    String certificateAction = "getCertificate";
    /**
     * These action names are encrypted into the "activity" parameter. Certificate upload sends
     * attachMember, submitAddMember and submitCrd send ApplicationSubmit, and submitGeneral sends
     * Submit.
     */
    String attachMemberAction = "attachMember";
    String attachCardAction = "attachCard";
    String loadMemberActivity = "loadMember";
    String familyPartBAction = "getPartB_family";
    String attachMemberNewRcActivity = "attachMemberNewRC";
    String attachNoCardActivity = "attachNoCard";
    String gridActivity = "certUploadMemGrid";
    String applicationSubmitAction = "ApplicationSubmit";
    String submitAction = "Submit";
    String finalSubmitAction = "finalSubmitData";
    String finalSubmitNoCardAction = "FinalSubmitNoCard";
    String noCardSubmitActivity = "ApplicationNoCardSubmit";
    /**
     * Not final, because loadPrintPreview replaces it for functionCode "21".
     */
    String previewActivity = "previewData";
    String loadSelectedMemberAction = "load_selectedMember";
    String generalCertActivity = "addCertificates_for_gnrl";
    String appDataKey = "appdata";
    /**
     * Encrypted and sent as printOption by both preview calls.
     */
    String printOptionValue = "2";
    /**
     * Fixed certificate code sent by uploadSignedCertificate instead of the user's selection.
     *
     * Sent, encrypted, as "certCode" in every certificate upload. It does not depend on the
     * selected certificate.
     */
    String certificateCode = "45";
    String submitAction2 = "submit";
    String submitFunction = "Submit";
    /**
     * Serial number sent by uploadGeneralCertificate, which never uses selectedSerialNo.
     */
    String defaultSlNo = "0";
    String finalSubmitKey = "final_submit";
    String attachTransferAction = "attachCard_addtransfer";
    /**
     * "1" until every id in requiredMemberIds has a certificate, then "2".
     */
    String applicationStep = "1";
    int currentStep = 1;
    /**
     * Stage labels for the step bars. The full set has four stages, while the short and upload
     * sets have three.
     *
     * Each array gives one label per state of the progress bar it is set on: four labels here,
     * three in the other two. "\n" puts the second word on its own line.
     */
    String[] fullStateDescriptions = {"Edit", "Upload \nDocuments", "Upload \nApplication ", "Payment"};
    String[] shortStateDescriptions = {"Edit", "Upload \nApplication ", "Payment"};
    String[] uploadStateDescriptions = {"Upload \nDocuments", "Upload \nApplication", "Payment"};

    Button addCertificateButton;
    Spinner bankSpinner;
    ArrayList<DistrictItem> districtItems;
    StateProgressBar finalProgressBar;
    Button uploadApplicationButton;
    Spinner districtSpinner;
    ArrayList<String> districtNames;
    Button previewButton;
    Spinner branchSpinner;
    ArrayList<BranchItem> branchItems;
    //intialize variables
    Button submitButton;
    String bankCode;
    ArrayList<String> branchNames;
    Button cancelButton;
    String districtCode;
    ArrayList<ApplicationItem> applicationItems;
    // size of the attached file in KB
    long fileSize;
    Button clearButton;
    String branchCode;
    ArrayList<String> applicationNames;
    Toolbar toolbar;
    Button paymentButton;
    String feeStatus = "";
    TextView toolbarTextView;
    String aes256key;
    String ifscCode;
    TextView toolbarSubText;
    String initHash;
    String accountNo;
    TextView headingText;
    String rcNo;
    String accountNoConfirm;
    RecyclerView bilingualRecyclerView;
    String applicationNo;
    String ownerName;
    String functionCode;
    RecyclerView.LayoutManager bilingualLayoutManager;
    String applicantName;
    String houseName;
    String tsoCode;
    String applicationType;
    RecyclerView.Adapter bilingualAdapter;
    String memberKeys;
    String addrLocation;
    String signedApplicationStatus;
    private List<AadhaarMember> bilingualDataList;
    String encRcNo;
    String encOwnerName;
    String encryptedOption;
    String encApplNo;
    String encHouseName;
    String encryptedRcNo;
    String encryptedSlNo;
    String encAddrLocation;
    String encryptedRcNo2;
    String encryptedFunCode;
    String encBankCode;
    String encryptedRcNo3;
    String encryptedActivity;
    String encDistrictCode;
    String encryptedActivity2;
    String encryptedPrintOption;
    String encryptedFunCode2;
    String encIfscCode;
    String encryptedActivity3;
    String encryptedPreviewActivity;
    String certificateActivity;
    EditText accountNoField;
    String encryptedFunCode3;
    String encryptedPreviewApplNo;
    String activityType;
    EditText accountNoConfirmField;
    String encryptedMemberStatus;
    String encryptedPreviewRcNo;
    String selectedCertificateCode;
    String encryptedObjections;
    SharedPreferences preferences;
    String initKey;
    ArrayList<String> memberAttachedBankName;
    String memberStatus;
    ArrayList<String> memberAttachedBankAccountNo;
    String objections;
    String transId;
    ArrayList<CertificateEntry> certificateEntryList;
    String objectionStatus;
    String accCheck;
    String transactionId;
    ArrayList<String> certificateNames;
    String rcNoEncoded;
    String accountNoEncoded;
    String aadhaarNumber;
    LinearLayout familyMemberLayout;
    String applNoEncoded;
    String accountNoConfirmEncoded;
    String transIdFunCode;
    LinearLayout addedLayout;
    String slNoEncoded;
    String certInitKey;
    LinearLayout certificateLayout;
    EditText ownerNameField;
    String transIdOption;
    EditText houseNameField;
    String transactionIdResponse;
    File attachedFile;
    String encNameEng;
    EditText houseLocationInput;
    String mailStatus;
    TextView attachedFileView;
    String encSerialNo;
    Button bilingualSaveButton;
    String confirmSubmitEncoded;
    String filePath;
    String encTsoCode;
    String bankNameEncoded;
    String slNoEncoded2;
    RecyclerView addedCertRecycler;
    String encEngName;
    String bankDistrictEncoded;
    String ownerNameEncoded;
    private List<AddedCertificate> addedCertList;
    String encryptedSlNo2;
    String bankBranchEncoded;
    String houseNameEncoded;
    RecyclerView.LayoutManager addedCertLayoutManager;
    String encryptedProfessionRcNo;
    String bankHolderEncoded;
    String addrLocationEncoded;
    RecyclerView.Adapter addedCertAdapter;
    String encryptedProfessionFunCode;
    String bankYsEncoded;
    String attachedFileEncoded;
    Uri fileUri;
    String encryptedMemberStatus2;
    String selectedIfsc;
    String saveBankActivity2;
    LinearLayout memberDropDownLayout;
    String encryptedObjections2;
    TextView ifscView;
    String saveBankAction2;
    LinearLayout signedApplicationLayout;
    String encryptedPreviewFunCode;
    ImageView closeButton;
    String entryNo;
    LinearLayout districtLayout;
    String encryptedPreviewFunCode2;
    String selectedBranch;
    String encryptedKey;
    LinearLayout transactionIdLayout;
    TextView messageText;
    ProgressDialog progressDialog;
    String selectedMemberSerial;
    String memFile;
    TextView messageView;
    File previewFile;
    LinearLayout headerLayout;
    String memUrl;
    TextView infoText;
    String funCodeEncoded;
    TextView infoText2;
    int memberCount;
    TextView heading;
    String parameterValue;
    Spinner memberSpinner;
    String parameterCodeNumber;
    StateProgressBar firstProgressBar;
    Spinner certificateSpinner;
    String cardStatus = "";
    ArrayList<MemberItem> memberItems;
    StateProgressBar secondProgressBar;
    LinearLayout certSpinnerLayout;
    ArrayList<String> memberNames;
    StateProgressBar thirdProgressBar;
    LinearLayout headingSection;
    String rationCardNo;
    ArrayList<BankItem> bankItems;
    StateProgressBar fourthProgressBar;
    LinearLayout certificateAddSection;
    Spinner accountHolderSpinner;
    ArrayList<String> bankNames;
    StateProgressBar fifthProgressBar;

    /**
     * Receives the chosen member ids and their bilingual values and keeps them as comma-joined
     * strings. Both list extras are expected in the intent, because TextUtils.join iterates them.
     */
    public BroadcastReceiver memberSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            memberIdList = intent.getStringArrayListExtra("memberIdAll");
            bilingualList = intent.getStringArrayListExtra("bilingualAll");
            serialNo = TextUtils.join(",", memberIdList);
            nameEng = TextUtils.join(",", bilingualList);
        }
    };

    /**
     * Switches the screen to its final stage once the signed application is reported. Only the
     * exact string "True" does this, and the extra has to be present because equals is called on
     * it.
     */
    public BroadcastReceiver signedApplicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            signedApplicationStatus = intent.getStringExtra("signedApplicationStatus");
            if (signedApplicationStatus.equals("True")) {
                certificateLayout.setVisibility(View.GONE);
                certficateAddSection.setVisibility(View.GONE);
                StateProgressBar visibleProgressBar;
                // Function codes 1, 24, 25 and 26 show finalProgressBar and hide progressBarFirst and
                // firstProgressBar. Every other code shows progressBarFirst and hides finalProgressBar.
                if (!functionCode.equals("25") && !functionCode.equals("24")
                        && !functionCode.equals("26") && !functionCode.equals("1")) {
                    finalProgressBar.setVisibility(View.GONE);
                    visibleProgressBar = progressBarFirst;
                } else {
                    firstProgressBar.setVisibility(View.GONE);
                    progressBarFirst.setVisibility(View.GONE);
                    visibleProgressBar = finalProgressBar;
                }
                // functionCode, feeStatus and cardStatus must already be set when this broadcast
                // arrives.
                visibleProgressBar.setVisibility(View.VISIBLE);
                secondProgressBar.setVisibility(View.GONE);
                // Payment is shown only when feeStatus is not "0", functionCode is neither 25 nor
                // 20, and cardStatus is not "1". In every other case the final submit button is shown.
                submitButton2.setVisibility(View.GONE);
                (!feeStatus.equals("0") && !functionCode.equals("25")
                        && !functionCode.equals("20") && !cardStatus.equals("1")
                        ? cancelButton : backButton).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Dismisses the dialog before finish so it does not outlive its window. The screen is then
     * relaunched with the same intent, so all of its extras carry over.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    /**
     * Fetches the certificate list and refills the certificate spinner without touching the grid.
     */
    public void reloadCertificateSpinner(){

        // If no key has been stored yet, the string "Error" is used as the init key bytes.
        certInitKey = preferences.getString("member_keys","Error"); //To get the latest certInitKey

        try {
            // The init key has to be read before these are encrypted, because the server accepts
            // only values built with its most recent key. If encryption throws, the fields keep
            // their previous values and the request is still sent.
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            memberKeys = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);

            if (functionCode.equals("1")){
                // Only function code 1 sends "opt", and it carries applicationStep ("1").
                encryptedOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), applicationStep.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled, so both the response path and the error path must
        // dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        Log.e("SubmittedCertificateRes", response.toString());

                        JSONObject jsonObject;
                        JSONArray jsonArray;

                        try {
                            jsonObject = new JSONObject(response);
                            // The response rotates the key. Storing it under "member_keys" lets
                            // the next call encrypt with it.
                            initKey = jsonObject.getString("initKey");

                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //Init Key Storage
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("member_keys", initKey);
                            editor.apply();

                            jsonArray = jsonObject.getJSONArray("data");
                            certificateEntryList.clear();
                            certificateNames.clear();

                            // An empty "data" array adds no placeholder and sets no new adapter,
                            // which leaves the cleared lists in place.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                CertificateEntry certificateEntry = new CertificateEntry();

                                // The "Select Certificate" entry with code "0" is added ahead of
                                // the first server item. This keeps spinner position N equal to
                                // certificateEntryList index N; for example, position 1 is the
                                // first certificate from the server.
                                if (i == 0) {

                                    certificateEntry.setCertificateCode("0");
                                    certificateEntry.setCertificateName("Select Certificate");
                                    certificateEntryList.add(certificateEntry);
                                    certificateEntry = new CertificateEntry();
                                    certificateNames.add("Select Certificate");

                                    // The member spinner is rebound here, so it only refreshes
                                    // when at least one certificate is returned.
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                }

                                certificateEntry.setCertificateCode(jsonObject3.optString("certificateCode"));
                                certificateEntry.setCertificateName(jsonObject3.optString("certificateName"));

                                certificateEntryList.add(certificateEntry);
                                certificateNames.add(jsonObject3.optString("certificateName"));

                                certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));

                                certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int certPosition, long arg3) {
                                        // Choosing the placeholder sets selectedCertificateCode to
                                        // "0".
                                        selectedCertificateCode = certificateEntryList.get(certPosition).getCertificateCode();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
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

                        // A NetworkError shows no message, and the dismissed dialog is the only
                        // sign of it. A timeout gives a toast, and any other error opens the error
                        // dialog.
                        if (!(error instanceof NetworkError))
                            if (error instanceof TimeoutError)
                                Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Certificate List", R.drawable.network_error);
                            }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", certificateActivity);
                params.put("initHash", initHash);
                params.put("funCode", memberKeys);
                params.put("activityType", activityType); //SUBMIT for Certificate loading
                if (functionCode.equals("1")) // Function code 1 also sends opt
                    params.put("opt", encryptedOption);

                return params;
            }
        };
        // The first attempt has a 5000 ms timeout and there is one retry. With the default backoff
        // multiplier of 1, the retry waits 5000 + 5000 × 1 = 10000 ms, which makes roughly 15 s
        // the worst case.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }


    /**
     * Same request as reloadCertificateSpinner, except that the certificate grid is also refreshed
     * from the response.
     */
    public void reloadCertificateList(){

        // If no key has been stored yet, the string "Error" is used as the init key bytes.
        certInitKey = preferences.getString("member_keys","Error"); //To get the latest certInitKey

        try {
            // The init key has to be read before these are encrypted. If encryption throws, the
            // previous field values are still sent.
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            memberKeys = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);

            if (functionCode.equals("1")){
                encryptedOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certInitKey.getBytes(), applicationStep.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled, so both listeners must dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        Log.e("SubmittedCertificateRes", response.toString());

                        JSONObject jsonObject;
                        JSONArray jsonArray;

                        try {
                            jsonObject = new JSONObject(response);
                            // The response rotates the key, and the next request must use this
                            // value.
                            initKey = jsonObject.getString("initKey");

                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //Init Key Storage
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("member_keys", initKey);
                            editor.apply();

                            // This runs only after the new key is saved, and apply updates the
                            // in-memory preferences at once. Anything that reads "member_keys"
                            // from here on therefore sees the rotated key. The grid is refreshed
                            // even when "data" turns out to be empty.
                            loadCertificateGrid();

                            jsonArray = jsonObject.getJSONArray("data");
                            certificateEntryList.clear();
                            certificateNames.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                CertificateEntry certificateEntry = new CertificateEntry();

                                // The placeholder with code "0" keeps spinner positions aligned
                                // with certificateEntryList indexes, with position 0 meaning
                                // nothing chosen.
                                if (i == 0) {

                                    certificateEntry.setCertificateCode("0");
                                    certificateEntry.setCertificateName("Select Certificate");
                                    certificateEntryList.add(certificateEntry);
                                    certificateEntry = new CertificateEntry();
                                    certificateNames.add("Select Certificate");

                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                }

                                certificateEntry.setCertificateCode(jsonObject3.optString("certificateCode"));
                                certificateEntry.setCertificateName(jsonObject3.optString("certificateName"));

                                certificateEntryList.add(certificateEntry);
                                certificateNames.add(jsonObject3.optString("certificateName"));

                                certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));

                                certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int certPosition, long arg3) {
                                        // Choosing the placeholder sets selectedCertificateCode to
                                        // "0".
                                        selectedCertificateCode = certificateEntryList.get(certPosition).getCertificateCode();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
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

                        // A NetworkError shows no message, a timeout gives a toast, and any other
                        // error opens the error dialog.
                        if (!(error instanceof NetworkError))
                            if (error instanceof TimeoutError)
                                Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Certificate List", R.drawable.network_error);
                            }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", certificateActivity);
                params.put("initHash", initHash);
                params.put("funCode", memberKeys);
                params.put("activityType", activityType); //SUBMIT for Certificate loading
                if (functionCode.equals("1")) // Function code 1 also sends opt
                    params.put("opt", encryptedOption);

                return params;
            }
        };
        // The timeout is 5000 ms with one retry at 10000 ms, which makes roughly 15 s the worst
        // case.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /*
     * Each server call here encrypts its fields with aesKey and the key saved under "member_keys".
     * Each successful reply saves a new initKey there. A call has to finish before the next one reads
     * the key, because two calls started together would encrypt with the same key.
     */

    Button backButton, goBackButton, submitButton2;
    String aesKey, applicationNumber, oldCardNumber, memberUrl;
    String correctedInitKey, selectedMemberName, selectedSerialNo, newInitKey;
    String memberKeys2, memberKeys3;
    String encryptedEnglishActivity, sessionKey;
    String districtCode2, previewKey;
    File certificateFile;
    String applicationStatus = "";

    /**
     * Fetches the member list from memberUrl and fills memberSpinner. It encrypts with
     * memberKeys2, which this method does not load, so that field must already hold the current
     * key.
     */
    public void loadCorrectedMembers() {

        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), memUploadActivity.getBytes()), Base64.NO_WRAP );
            funCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );
            applicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }

        // setCancelable(false) still applies after show(), so the user cannot dismiss the dialog.
        // Both the reply and the error callbacks dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, memberUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("Corrected_Member_rs", "response received");
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The new initKey is stored before the list is read, so the next
                                // call encrypts with it even if parsing the list fails.
                                correctedInitKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", correctedInitKey);
                                editor.apply();
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                reloadCertificateList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    MemberItem item = new MemberItem();

                                    // The first row adds a "Select Member" placeholder to
                                    // memberNames, and memberItems also gains an extra entry, so a
                                    // spinner position indexes both lists alike. An empty appData
                                    // adds nothing and sets no adapter. The lists are appended to,
                                    // not cleared, so a repeat call adds rows after the existing
                                    // ones.
                                    if (i == 0) {
                                        item.setSerialNo("0");
                                        item.setName("Select Member");
                                        memberItems.add(item);
                                        item = new MemberItem();

                                        memberNames.add("Select Member");


                                        memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));

                                    }
                                    item.setSerialNo(jsonObject1.optString("serialNo"));
                                    item.setName(jsonObject1.optString("nameMal"));
                                    memberItems.add(item);

                                    memberNames.add(jsonObject1.optString("nameMal"));
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                    memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // position indexes memberItems directly, which relies
                                            // on both lists having grown together above.
                                            selectedSerialNo = memberItems.get(position).getSerialNo();
                                            selectedMemberName = memberItems.get(position).getName();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }

                                    });
                                }

                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                // "Invalid Activity" is shown to the user as "Network Slow". Any
                                // other server message is shown as sent.
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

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
                // Errors of this type only close the dialog and show no message.
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Corrected MemberList", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Reads the fields encrypted at the top of the method, so those assignments must
                // stay before the request is queued.
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", funCodeEncoded);
                params.put("applNo", applicationNo);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }


    /**
     * Asks ApiUrls.commonFunctionUrl whether English data is missing for applicationNumber. It
     * then either prompts for that data or starts the submission for functionCode.
     */
    public void checkEnglishData() {
        // Reads the key saved by the previous call, and the literal "Error" becomes the key bytes
        // if none was saved. preferences must already be set before this method runs, because this
        // method never assigns it.
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            encryptedEnglishActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), englishActivity.getBytes()), Base64.NO_WRAP );
            applNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("getEngResponse", "response received");
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Here "success" leads to the missing-English-data dialog. Its
                            // listener opens EnglishDataActivity with the returned card number and
                            // this activity's functionCode.
                            if (status.equals("success")) {
                                newInitKey = jsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                // data.rationcardno is kept in rationCardNo and passed on as the
                                // "cardno" extra.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                rationCardNo = jsonObject1.getString("rationcardno");
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), EnglishDataActivity.class);
                                        intent.putExtra("cardno", rationCardNo);
                                        intent.putExtra("funcode", functionCode);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "English Data Missing In Ration Card No:"+ rationCardNo, R.drawable.ic_check, clickListener);

                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                // "No data found" leads straight to submission, chosen by
                                // functionCode. Any code other than 19, 2, 21 or 1 goes to
                                // submitCrd. Any other error message is dropped without a dialog.
                                if (errorMsg.equals("No data found")) {
                                    if (functionCode.equals("19")) {
                                        submitGeneral();
                                    }
                                    else if (functionCode.equals("2")){
                                        submitAddMember();
                                    }
                                    else if (functionCode.equals("21")) {
                                        submitNoCardApplication();

                                    }

                                    else if (functionCode.equals("1")) {
                                            submitApplication();

                                    } else {
                                        submitCrd();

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
                Log.e("getEnglishdataError", error.toString());
                // Three error types are ignored silently and any other shows a generic "Error"
                // dialog. In every case the submission does not start after a failed check.
                if (error instanceof NetworkError) {
                    // no message for these error types
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedEnglishActivity);
                params.put("initHash", initHash);
                params.put("applNo", applNoEncoded);
                // funCode goes out as the plain string "5", not encrypted like the other values.
                // initHash is sent as stored.
                params.put("funCode", "5");
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the print preview for applicationNumber from ApiUrls.commonFunctionUrl, saves the
     * decoded bytes as a PDF file and opens it.
     */
    public void loadPrintPreview() {
        sessionKey = preferences.getString("member_keys", "Error");
        try {
            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );
            encryptedPreviewApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );
            // For functionCode "21" the activity changes, the card number comes from the
            // "old_card_number" extra instead of rcNo, and district and tso codes are added. If
            // the intent has no extras, getExtras() returns null and the resulting exception is
            // only logged.
            if (functionCode.equals("21")) {
                // This overwrites the field for the rest of the activity's life, so any later
                // loadPrintPreview or loadRcPrintPreview call also encrypts "getPrint_service_add"
                // as its activity.
                previewActivity = "getPrint_service_add";
                districtCode2 = getIntent().getExtras().getString("district_code");
                oldCardNumber = getIntent().getExtras().getString("old_card_number");
                tsoCode = getIntent().getExtras().getString("tso_code");

                encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );
                encryptedPreviewRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), oldCardNumber.getBytes()), Base64.NO_WRAP );
                encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP );
                encDistrictCode= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP );

            } else {
                encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );
                encryptedPreviewRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP );
            }
            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), printOptionValue.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("Print_Response", "response received");
                        try {

                            JSONObject result = new JSONObject(response);
                            String status = result.getString("status");
                            if (status.equals("success")) {
                                // The reply's initKey is stored before the print data is read, so
                                // a later parse or write failure does not lose the new key.
                                previewKey = result.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", previewKey);
                                editor.apply();

                                JSONObject data = result.getJSONObject("data");
                                String printString = data.getString("print");
                                Log.e("previewData", printString.toString());
                                NameCorrectionActivity.decodeBase64(printString);

                                // The decoded bytes go to the same file name in the app's external
                                // downloads directory with append off, so each preview replaces
                                // the last one. previewFile is assigned before openPreviewPdf
                                // runs.
                                byte[] bytePdf = Base64.decode(printString, 0);
                                previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getsignedApplicationPreview.pdf");

                                FileOutputStream osf = new FileOutputStream(previewFile, false);
                                osf.write(bytePdf);
                                osf.flush();
                                osf.close();
                                openPreviewPdf();
                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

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
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Preview", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedPreviewApplNo);
                // tsoCode and distCode are added only for functionCode "21", the one case where
                // they were encrypted above.
                if (functionCode.equals("21")) {
                    params.put("tsoCode", encTsoCode);
                    params.put("distCode", encDistrictCode);
                }
                params.put("rcNo", encryptedPreviewRcNo);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Works like loadPrintPreview but against ApiUrls.newRcUrl. It always encrypts and sends the
     * district and tso codes and never branches on functionCode.
     */
    public void loadRcPrintPreview() {
        sessionKey = preferences.getString("member_keys", "Error");
        try {
            encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );

            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );

            encryptedPreviewApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );

            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), printOptionValue.getBytes()), Base64.NO_WRAP );
            // districtCode2 and tsoCode must already hold values, such as those set by the
            // functionCode "21" branch of loadPrintPreview. A null here throws inside the try and
            // is only logged.
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP );
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP );
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("RcPrint_Response", "response received");
                        try {

                            JSONObject result = new JSONObject(response);

                            String status = result.getString("status");
                            if (status.equals("success")) {
                                // sessionKey now holds the reply's key, and it is also saved for
                                // the next call.
                                sessionKey = result.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();

                                JSONObject data = result.getJSONObject("data");
                                String printString = data.getString("print");
                                Log.e("printdataData", printString.toString());

                                NameCorrectionActivity.decodeBase64(printString);

                                byte[] bytePdf = Base64.decode(printString, 0);

                                Log.e("pdfAsBytes", bytePdf.toString());

                                // Same path as in loadPrintPreview, so the two previews overwrite
                                // each other.
                                previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getsignedApplicationPreview.pdf");

                                FileOutputStream osf = new FileOutputStream(previewFile, false);
                                osf.write(bytePdf);
                                osf.flush();
                                osf.close();
                                openPreviewPdf();
                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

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
                if (error instanceof NetworkError) {
                    // no message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Preview", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedPreviewApplNo);
                // These keys are capitalised as "DistCode" and "TsoCode", unlike "distCode" and
                // "tsoCode" in loadPrintPreview. Map keys are case-sensitive, so they go out
                // exactly as spelled. This request always sends them and sends no rcNo.
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    RecyclerView bilingualMemberRecycler;
    private List<AadhaarMember> aadhaarMembers;
    ArrayList<String> requiredMemberIds;
    String submitInitKey;
    String encActivity;
    String partBFamilyAction = "getPartB_family";

    /*********
     * Loads the family members into the bilingual member list
     ***********/
    public void loadBilingualMembers() {
        // The second key argument for every encryption below is the last initKey the server
        // returned, stored under "member_keys"; "Error" is used when none has been saved yet.
        memberKeys2 = preferences.getString("member_keys", "Error");
        // getExtras() must be non-null here; a missing "district_code" or "tso_code" yields null,
        // and its getBytes() call then throws inside the try below.
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        // Cleared first so a repeated load does not append the same members twice.
        bilingualDataList.clear();
        try {
            // All five values share one try block: the first exception skips the rest, those
            // fields keep whatever they held before, and the request is still sent.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set dialog style show
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so the dialog stays until one of the two listeners dismisses it.
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog also closes when the JSON below fails to
                // parse.
                progressDialog.dismiss();
                Log.e("member_biligual_data", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // Each success carries a fresh initKey; it replaces memberKeys2 and is
                        // saved so the next request encrypts with it.
                        memberKeys2 = parentObject.getString("initKey");
                        //After getting initialize key saved to preferences
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", memberKeys2);
                        preEditor.apply();
                        if (parentObject.has("data") && !"null".equals(parentObject.optString("data"))) {
                            // If "data" is present but not an array, getJSONArray throws and the
                            // catch below only logs it, leaving the list empty after the clear
                            // above.
                            JSONArray dataArray = parentObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Ends equal to the array length; it stays unchanged when the
                                // array is empty.
                                memberCount = dataArray.length();
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                AadhaarMember aadhaarMember = new AadhaarMember();
                                aadhaarMember.setSerialNo(jsonObject.optString("serialNo"));
                                aadhaarMember.setName(jsonObject.optString("name_eng"));
                                bilingualDataList.add(aadhaarMember);
                            }
                            // A new adapter is built on every load, handed the same list and the
                            // current tsoCode.
                            bilingualAdapter = new MemberNameAdapter(bilingualDataList, getApplicationContext(), tsoCode);
                            bilingualMemberRecycler.setAdapter(bilingualAdapter);
                        }
                    } else if (status.equals("error")) {
                        // An error response must carry data.errorMessage, otherwise this throws
                        // and is only logged. "Invalid Activity" is shown to the user as a slow
                        // network.
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body, not when the request is created, so a
                // later load that rewrites these shared fields first changes what this request
                // sends.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);

                return params;
            }
        };

        //Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs asynchronously and this method returns at once.
        queue.add(stringRequest);
    }

    /*********
     * Loads the family members into the member spinner
     ***********/
    public void loadMemberSpinner() {

        Intent intent1 = getIntent();
        Bundle bundles = intent1.getExtras();
        // Same extras as loadBilingualMembers, and the same fields: both methods write
        // encActivity, encryptedFunCode2, encDistrictCode, encTsoCode and encApplNo.
        districtCode2 = bundles.getString("district_code");
        tsoCode = bundles.getString("tso_code");
        try {
            // Encrypted with the in-memory memberKeys2; this method does not reread "member_keys"
            // from preferences.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set dialog style show
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("member_response_data", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // The returned initKey is kept in memberKeys2 and saved before
                        // reloadCertificateList is called, so that call comes after the new key is
                        // stored.
                        memberKeys2 = parentObject.getString("initKey");
                        //After getting initialize key saved to preferences
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", memberKeys2);
                        preEditor.apply();
                        reloadCertificateList();
                        if (parentObject.has("data") && !"null".equals(parentObject.optString("data"))) {
                            JSONArray dataArray = parentObject.getJSONArray("data");
                            //Clear data
                            memberNames.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                //Fetching Data
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                MemberItem memberItem = new MemberItem();
                                // The "Select Member" label goes in once, ahead of the first
                                // member's name, so memberNames is the placeholder followed by one
                                // name per entry. With an empty array nothing is added.
                                if (i == 0) {
                                    memberItem.setSerialNo("0");
                                    memberItem.setName("Select Member");
                                    memberItems.add(memberItem);
                                    memberItem = new MemberItem();
                                    memberNames.add("Select Member");
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                }
                                //Set the family member's serialNo and name_eng
                                memberItem.setSerialNo(jsonObject.optString("serialNo"));
                                memberItem.setName(jsonObject.optString("name_eng"));
                                memberItems.add(memberItem);

                                //load member data in spinner
                                memberNames.add(jsonObject.optString("name_eng"));
                                // Serial numbers of every listed member, without the placeholder.
                                requiredMemberIds.add(jsonObject.optString("serialNo"));
                                // The adapter and listener are replaced on every pass; the last
                                // pass leaves the full name list in place.
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Looks up memberItems by spinner position, which holds
                                        // only while memberItems and memberNames have the same
                                        // length and order.
                                        selectedSerialNo = memberItems.get(position).getSerialNo();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        }
                    } else if (status.equals("error")) {
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);

                return params;
            }
        };

        // Volley's DefaultRetryPolicy with 5000 ms, the default single retry and backoff 1.0 gives
        // 5000 ms for the first attempt and 10000 ms for the retry, about 15 s before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }



    //api call for corrected member list
    public void loadResidentialStatusMembers() {

        try {
            // Uses "load_selectedMember" as the activity and also encrypts rcNo, which must be
            // non-null before this call.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), loadSelectedMemberAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = getRequestQueue();
        // Posts to residenceStatusUrl; the application number goes under "applNo" here, not
        // "app_no".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("CorrectedResidentialM", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // The new initKey is saved to "member_keys" only; memberKeys2 in memory is
                        // not updated here.
                        correctedInitKey = parentObject.getString("initKey");
                        //After Getting inittialize key
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", correctedInitKey);
                        preEditor.apply();
                        // No has("data") check: a missing or non-array "data" throws after the key
                        // was already saved, and the spinner is not filled.
                        JSONArray jsonArray = parentObject.getJSONArray("data");
                        reloadCertificateList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberItem memberItem = new MemberItem();
                            if (i == 0) {
                                memberItem.setSerialNo("0");
                                memberItem.setName("Select Member");
                                memberItems.add(memberItem);
                                memberItem = new MemberItem();
                                // memberNames is not cleared in this method, so calling it again
                                // appends to the earlier names.
                                memberNames.add("Select Member");
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            }
                            //Set the family member's serialNo and memberName
                            memberItem.setSerialNo(jsonObject.optString("serialNo"));
                            memberItem.setName(jsonObject.optString("memberName"));
                            memberItems.add(memberItem);
                            memberNames.add(jsonObject.optString("memberName"));

                            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                    // This listener also records the member name, unlike the one
                                    // in loadMemberSpinner.
                                    selectedMemberName = memberItems.get(position).getName();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        //If Any error Comes
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Corrected MemberList", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("applNo", applicationNo);
                params.put("rcNo", encryptedRcNo);

                return params;
            }
        };

//Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    //api call for certificate list
    public void loadCertificateList() {
        try {
            // Three values are encrypted: the "getCertificate" action, funCode, and "final_submit"
            // as the activityType.
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), finalSubmitKey.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = getRequestQueue();
        // Posts to commonFunctionUrl; the body carries no district, TSO or application number.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmittedCertificate_rs", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // Saved as the new "member_keys" before loadCertificateGrid runs; the
                        // spinner is filled from "data" afterwards.
                        submitInitKey = parentObject.getString("initKey");
                        //After Getting inittialize key
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", submitInitKey);
                        preEditor.apply();
                        loadCertificateGrid();
                        // Read after loadCertificateGrid has been called, so a missing "data"
                        // throws only after that call.
                        JSONArray jsonArray = parentObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CertificateEntry certificateEntry = new CertificateEntry();
                            if (i == 0) {
                                certificateEntry.setCertificateCode("0");
                                certificateEntry.setCertificateName("Select Certificate");
                                certificateEntryList.add(certificateEntry);
                                certificateEntry = new CertificateEntry();
                                // certificateNames and certificateEntryList are never cleared
                                // here, so a reload appends after earlier entries.
                                certificateNames.add("Select Certificate");
                                certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                            }
                            certificateEntry.setCertificateCode(jsonObject.optString("certificateCode"));
                            certificateEntry.setCertificateName(jsonObject.optString("certificateName"));
                            certificateEntryList.add(certificateEntry);
                            certificateNames.add(jsonObject.optString("certificateName"));

                            certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                            certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position indexes certificateEntryList, which is filled in
                                    // step with certificateNames.
                                    selectedCertificateCode = certificateEntryList.get(position).getCertificateCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        //If Any error Comes
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            // Here "Invalid Activity" is reported as "Poor Connection" rather than
                            // "Network Slow".
                            new DialogHelper().showDialog(UploadCertificate.this, "Poor Connection", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Certificate List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", certificateActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("activityType", activityType);
                return params;
            }
        };

//Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /*
     * Screen that sends transaction-id requests, certificate attachments and bilingual entries. Every
     * request encrypts its fields with aesKey and the "member_keys" preference. Every successful reply
     * stores the server's new initKey back into "member_keys", so each call relies on the key left by
     * the previous successful one.
     */
    String langCode="";
    String encLangTwo;
    String serialNo="",nameEng="";

    String activityEncoded2, applNoEncoded2, certCodeEncoded, certFileEncoded, pendingToken, certFile, certificateSaveKey;
     String encFunCode;

    public void requestTransId() {

        // Read at call time. If the preference is absent, the bytes of the literal "Error" are
        // used as key material instead.
        memberKeys2 = preferences.getString("member_keys", "Error");

        try {
            // NO_WRAP keeps each encrypted value free of line breaks, so it is posted as a single
            // form value.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), transIdAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            // If any encryption throws, the request is still sent. Fields not reached keep the
            // value from an earlier call, or null if none was set.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // With cancel disabled, only the response and error listeners close the loader, and each
        // of them dismisses it first.
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getTransId",response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The rotated key must be saved before any further request is made,
                        // because the next call reads "member_keys" to encrypt its fields.
                        memberKeys2 = jsonObject.getString("initKey");
                        transId = jsonObject.getString("Transid");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys2);
                        editor.putString("transId", transId);
                        editor.apply();
                        // PaymentPage receives the function code under "testBack" and the id under
                        // "transId". The id is also kept in preferences above.
                        Intent intent = new Intent(getApplicationContext(), PaymentPage.class);
                        intent.putExtra("testBack",functionCode);
                        intent.putExtra("transId", transId);
                        startActivity(intent);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        // The server's "Invalid Activity" reply is shown to the user as "Network
                        // Slow"; every other message is shown as sent.
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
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
                Log.e("getsystemErrorResponse",error.toString());
                // This error type returns with no message; the loader was already dismissed above.
                if (error instanceof NetworkError) {

                    return;
                } else  if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Loading transId",R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("applNo", encApplNo);
                return params;
            }
        };

        // The first attempt waits 5000 ms, then Volley's default retry count and backoff apply.
        // For example, one retry with a multiplier of 1.0 gives 5000 ms, then 10000 ms. A retry
        // posts the current field values again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }
    String certCode;
    public void saveCertificate() {
        // certificateSaveKey holds the stored member_keys value here. It is the key
        // material for every field below.
        certificateSaveKey=preferences.getString("member_keys", "Error");
        // The activity must be started with extras carrying "district_code" and "tso_code".
        // Without any extras, getExtras() returns null and this line throws before any request is
        // made.
        districtCode=getIntent().getExtras().getString("district_code");
        tsoCode=getIntent().getExtras().getString("tso_code");
        try {
            // saveCertificate and saveCardCertificate post to the same URL. This one sends
            // attachTransferAction with district and TSO, while the other sends attachCardAction
            // with rcNo.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), attachTransferAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            certCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(),selectedCertificateCode.getBytes()), Base64.NO_WRAP);
            certFileEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), certFile.getBytes()), Base64.NO_WRAP);


        }catch (Exception e){
            e.printStackTrace();
        }


        progressDialog.setMessage("Uploading Certificate");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("GetCardSuccess_Response",response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Success here is "update" or "save", not "success" as in requestTransId and
                    // saveBilingual.
                    if (status.equals("update")||status.equals("save")) {
                        newInitKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate...",
                                R.drawable.ic_success, listener);
                    }else if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        String  errorMessage= jsonObject2.getString("error_message");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if (error instanceof NetworkError) {

                    return;
                } else if (error instanceof com.android.volley.ServerError) {
                    return;
                } else if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Saving Certificate",R.drawable.network_error);


                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",activityEncoded2);
                params.put("initHash",initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("district",encDistrictCode) ;
                params.put("tso_code",encTsoCode);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);


                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public void saveBilingual() {
        districtCode=getIntent().getExtras().getString("district_code");
        tsoCode=getIntent().getExtras().getString("tso_code");
        // The key is read after the extras, so a missing extras bundle throws before the
        // preference is touched.
        memberKeys2 = preferences.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), bilingualAction.getBytes()), Base64.NO_WRAP);
            encHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), houseName.getBytes()), Base64.NO_WRAP);
            encAddrLocation = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), addrLocation.getBytes()), Base64.NO_WRAP);
            encOwnerName = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), ownerName.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // second-language code depends on the TSO
            if (tsoCode.equals("68")|| tsoCode.equals("81")) {
                langCode = "3";
                encLangTwo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), langCode.getBytes()), Base64.NO_WRAP);
            }
            // Any other TSO code leaves langCode and encLangTwo unchanged. lang_two is then sent
            // with the value from an earlier call, or null if none was set.
            if (tsoCode.equals("29") || tsoCode.equals("30")||tsoCode.equals("47")||tsoCode.equals("74")) {
                langCode = "2";
                encLangTwo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), langCode.getBytes()), Base64.NO_WRAP);
            }
             if (!serialNo.equals("")&&!serialNo.equals(null)){
                 encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), serialNo.getBytes()), Base64.NO_WRAP);
             }
            if (!nameEng.equals("")&&!nameEng.equals(null)){
                encNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), nameEng.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("EnglishResponse",response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Here both "success" and "save" count as success, and both replies must carry
                    // a new initKey.
                    if (status.equals("success")||status.equals("save")) {
                        memberKeys2 = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys2);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Biligual Entry Added Succesfully",
                                R.drawable.ic_success, listener);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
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
                Log.e("getBiligualError",error.toString());
                if (error instanceof NetworkError) {

                    return;
                } else   if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                }else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error in  Loading  Details",R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("house_name", encHouseName);
                params.put("addr_location", encAddrLocation);
                params.put("owner_name", encOwnerName);
                params.put("TsoCode", encTsoCode);
                params.put("DistCode", encDistrictCode);
                params.put("fun_code", encryptedFunCode2);
                params.put("app_no",encApplNo);
                params.put("lang_two",encLangTwo);

                // An empty serialNo goes out as a plain empty string, not encrypted. This check
                // must stay in step with the one above that decides whether encSerialNo was set.
                if (serialNo.equals("")||serialNo.equals(null)) {
                    params.put("serialNo","");
                }else{
                    params.put("serialNo",encSerialNo);
                }

                // Same rule as serialNo: an empty nameEng is sent as a plain empty string, and
                // encNameEng is used only when the check above filled it.
                if (nameEng.equals("")||nameEng.equals(null)) {
                    params.put("nameEng","");
                }else{
                    params.put("nameEng",encNameEng);
                }

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * This method reads no intent extras. rcNo, selectedCertificateCode and certFile must already
     * be set; otherwise the matching encryption throws and the request carries stale or null
     * fields.
     */
    public void saveCardCertificate() {
        certificateSaveKey=preferences.getString("member_keys", "Error");
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), attachCardAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            certCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(), selectedCertificateCode.getBytes()), Base64.NO_WRAP);
            certFileEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), certificateSaveKey.getBytes(),certFile.getBytes()), Base64.NO_WRAP);

        }catch (Exception e){
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("GetSuccess_Response",response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Same status handling as saveCertificate: "update" or "save" rotates the key,
                    // "error" and "fail" show the server's message.
                    if (status.equals("update")||status.equals("save")) {
                        newInitKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate,Press Submit To Continue...",
                                R.drawable.ic_success, listener);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        String  errorMessage= jsonObject2.getString("error_message");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if (error instanceof NetworkError) {

                    return;
                } else if (error instanceof com.android.volley.ServerError) {
                    return;
                } else   if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Saving  Card Certificate",R.drawable.network_error);

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",activityEncoded2);
                params.put("initHash",initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("rcNo",encRcNo);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);


                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /*
     * Activity that uploads a certificate to ApiUrls.certificateAddUrl through four flows: member,
     * general, new ration card and signed application. Each flow encrypts its fields with aesKey and
     * the key stored under "member_keys", then posts them. The fields below are shared by all four
     * flows, and each call overwrites them.
     */
    String memberKeysCopy;
    String slNoEncodedAlt;
    String parameterCodeEncoded, extraValue;

    /**
     * Member flow: posts the "attachMember" activity with function code, application number,
     * ration card number, serial number, certificate code and file. All of these fields must be
     * non-null before the call, or the encryption step throws.
     */
    public void uploadMemberCertificate() {
        // If nothing is stored under "member_keys", the literal "Error" is passed to every
        // encryption below in place of a key.
        memberKeys3 = preferences.getString("member_keys", "Error");
        // Every request value is encrypted with the stored member key and sent Base64-encoded
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), attachMemberAction.getBytes());
            // NO_WRAP keeps each value on a single line so it fits one form field. For example, 16
            // encrypted bytes become a 24-character string.
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] rcEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), rcNo.getBytes());
            encRcNo = Base64.encodeToString(rcEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),selectedSerialNo.getBytes());
            encryptedSlNo = Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog stays up, and cannot be cancelled, until one of the two callbacks dismisses
        // it.
        progressDialog.setMessage("Uploading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // method 1 = POST
        Request<String> certificateRequest = new StringRequest(
                Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        // The full server response is written to the error log.
                        Log.e("GetSuccMember_Response", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            // Only "update" and "save" count as success. Any other status besides
                            // "error" and "fail" closes the progress dialog and shows nothing.
                            if (status.equals("update") || status.equals("save")) {
                                // The server hands back the key for the next request
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                // The next upload reads this key, so it must be saved before the
                                // user can start another one. apply() makes the new value readable
                                // from preferences at once, while the disk write finishes later.
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                // Only this flow's success text tells the user to press Submit.
                                // The activity restarts when the dialog button is clicked.
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate, Press Submit To Continue...", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                // The server's "Invalid Activity" error is shown to the user as
                                // "Network Slow".
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }else if(status.equals("fail")){
                                JSONObject jsonObject = new JSONObject(s);
                                // In this flow a "fail" response carries its text in the top-level
                                // "error_message" key.
                                String errorMessage = jsonObject.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof ServerError) {
                } else if (volleyError instanceof TimeoutError) {
                    // A timeout shows a toast on the application context instead of a dialog.
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Field names must match what the server expects for this activity. The new ration
                // card and signed flows use different names for similar values.
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                // initHash is the only field that is sent as it is, without encryption.
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                params.put("rcNo", encRcNo);
                params.put("slNo", encryptedSlNo);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(certificateRequest);
    }

    /**
     * General flow: posts "addCertificates_for_gnrl" with parameterValue and the fixed serial "0".
     * It sends no function code. parameterValue, applicationNumber, rcNo, selectedCertificateCode
     * and certFile must be non-null.
     */
    public void uploadGeneralCertificate() {
        // With no stored key, "Error" is used in its place, the same as in the member flow.
        memberKeysCopy = preferences.getString("member_keys", "Error");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), generalCertActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] rcEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), rcNo.getBytes());
            encRcNo = Base64.encodeToString(rcEncrypt, Base64.NO_WRAP);
            byte[] parameterCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),parameterValue.getBytes());
            parameterCodeEncoded = Base64.encodeToString(parameterCodeEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),defaultSlNo.getBytes());
            encryptedSlNo = Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> certificateRequest = new StringRequest(
                Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        Log.e("GetGeneralSuccess_Respo", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            // On success, the new initKey replaces the stored key before the
                            // dialog is shown, the same as in the member flow.
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }else if(status.equals("fail")){
                                JSONObject jsonObject = new JSONObject(s);
                                // As in the member flow, a "fail" response reads the top-level
                                // "error_message" key.
                                String errorMessage = jsonObject.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While Saving General Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNo);
                params.put("applNo", applNoEncoded2);
                // Only this flow sends "parameterCode". It sends no "funCode".
                params.put("parameterCode", parameterCodeEncoded);
                params.put("slNo", encryptedSlNo);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(certificateRequest);
    }

    /**
     * New ration card flow: posts "attachMemberNewRC". It sends TSO and district codes in place of
     * the ration card number.
     */
    public void uploadNewRcCertificate() {
        memberKeysCopy = preferences.getString("member_keys", "Error");
        // The starting intent must carry extras with "district_code" and "tso_code". Without
        // extras, this line throws before any request is built.
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachMemberNewRcActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] tsoEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), tsoCode.getBytes());
            encTsoCode = Base64.encodeToString(tsoEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedSerialNo.getBytes());
            // The serial number goes into slNoEncodedAlt, not encryptedSlNo, so the member and
            // general flows do not see this value.
            slNoEncodedAlt= Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] districtEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), districtCode2.getBytes());
            encDistrictCode = Base64.encodeToString(districtEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> certificateRequest = new StringRequest(
                Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        Log.e("getNewRcMemCertDetails", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                // The "error" status carries its message in the nested "data"
                                // object.
                                String errorMessage = jsonObject.getJSONObject("data").getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }if(status.equals("fail")) {
                                JSONObject jsonObject = new JSONObject(s);
                                // Unlike the member and general flows, this flow reads a "fail"
                                // message from "errorMessage" at the top level.
                                String errorMessage = jsonObject.getString("errorMessage");
                                new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                params.put("slNo", slNoEncodedAlt);
                // This flow names these fields "tso_code" and "district". The signed flow names
                // them "tsoCode" and "distCode".
                params.put("tso_code", encTsoCode);
                params.put("district", encDistrictCode);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(certificateRequest);
    }

    /**
     * Signed application flow: posts "attachNoCard" with the fixed certificate code "45" and no
     * serial number. It needs the same "district_code" and "tso_code" intent extras as the new
     * ration card flow.
     */
    public void uploadSignedCertificate() {
        memberKeysCopy = preferences.getString("member_keys", "Error");
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachNoCardActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] tsoEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), tsoCode.getBytes());
            encTsoCode = Base64.encodeToString(tsoEncrypt, Base64.NO_WRAP);
            byte[] districtEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), districtCode2.getBytes());
            encDistrictCode = Base64.encodeToString(districtEncrypt, Base64.NO_WRAP);
            // certificateCode is used here, not selectedCertificateCode, so the spinner choice has
            // no effect on this flow.
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Signed Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> certificateRequest = new StringRequest(
                Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        Log.e("GetNoCardSignedSuccess", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Signed Application", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                String errorMessage = jsonObject.getJSONObject("data").getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }if(status.equals("fail")) {
                                // A "fail" response always shows this fixed text. Any message from
                                // the server is not read.
                                new DialogHelper().showDialog(UploadCertificate.this, "Fail to add Certificate", R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Signed Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                // These names differ from the new ration card flow, even though the values come
                // from the same intent extras.
                params.put("tsoCode", encTsoCode);
                params.put("distCode", encDistrictCode);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(certificateRequest);
    }

    /*
     * Screen that posts encrypted application data to four endpoints: certificate add, member
     * addition, common function and general details. Every successful reply carries a new initKey that
     * replaces "member_keys", so each request must be encrypted with the key the previous reply
     * stored.
     */
    String remark;
    /**
     * submitAddMember, submitCrd and submitGeneral all write these same fields. getParams reads
     * them only when Volley builds the body, so it sends whatever the most recent of those methods
     * stored.
     */
    String selectedMemberStatus, memberKeys4;
    String accessDate, submittedApplicationNumber, correctedSerialNumber, applicationName;
    // Encrypted request fields of the certificate upload
    String encryptedActivity1;
    TextView firstTextView,secondTextView,thirdTextView;
    File selectedFile;
    Spinner firstSpinner,secondSpinner;
    LinearLayout containerLayout;

    /**
     * Uploads the certificate file reference with activity, function code, application, ration
     * card and serial numbers. The server replies with "save" or "update" on success, and the new
     * initKey is stored before the success dialog appears.
     */
    public void submitSignedApplication() {
        // Each field is encrypted with the current member key before posting
        memberKeysCopy=preferences.getString("member_keys","Error");

        try
        {
            // NO_WRAP keeps each Base64 value on one line. The default flag inserts line breaks
            // every 76 characters, and those would end up inside the form parameter. getBytes()
            // uses the platform charset, which is UTF-8 on Android.
            encryptedActivity1 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachMemberAction.getBytes()),Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);

            applNoEncoded2= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);

            encRcNo=Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);

            encryptedSlNo=Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), correctedSerialNumber.getBytes()),Base64.NO_WRAP);

            certCodeEncoded= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), certificateCode.getBytes()),Base64.NO_WRAP);

            certFileEncoded= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), certFile.getBytes()),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog cannot be cancelled, so only a callback closes it. Both the response listener
        // and the error listener dismiss it as their first step.
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing means a malformed reply, which only reaches
                        // the JSONException catch, still leaves the screen usable.
                        progressDialog.dismiss();
                        // Only the length is logged, so the body and the initKey it carries never
                        // reach logcat.
                        Log.e("GetSignedSuccess_Respo", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject jsonObject;
                            String status = obj.getString("status");
                            // "save" and "update" are both treated as success. Any status other
                            // than save, update, error or fail shows nothing.
                            if (status.equals("save")||status.equals("update")) {
                                // The next request reads "member_keys" when it starts, so the
                                // rotated key must be written here. apply() updates the in-memory
                                // preferences at once, even though the disk write finishes later.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                preferencesEditor.putString("member_keys", newInitKey);
                                preferencesEditor.apply();

                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        restartActivity();

                                    }

                                };

                                DialogHelper helper = new DialogHelper();
                                helper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Signed Application", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                // The server text "Invalid Activity" is shown to the user as
                                // "Network Slow". Every other message is shown as sent.
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            } else if(status.equals("fail")) {
                                // "fail" replies keep their message at the top level under
                                // error_message, not under data.
                                jsonObject = new JSONObject(response);
                                String errorMessage = jsonObject.getString("error_message");
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("getSaveCertificateError", error.toString());
                        // A NetworkError, including Volley's NoConnectionError subclass, is only
                        // logged here and shows nothing to the user.
                        if (error instanceof NetworkError) {

                        } else if (error instanceof TimeoutError) {
                            // A timeout gets a toast instead of a dialog. This is the only method
                            // that tells timeouts apart from other errors.
                            Toast.makeText(getApplicationContext(),
                                    "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error Saving Signed Certificate", R.drawable.network_error);
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, after requestQueue.add. The
            // encrypted fields must therefore be assigned before add, and they must not change
            // until the body has been built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encryptedActivity1);
                // initHash is the only parameter sent as stored, without encryption.
                params.put("initHash", initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("rcNo",encRcNo);
                params.put("slNo",encryptedSlNo);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);

                return params;
            }
        };
        // Each attempt times out after 5000 ms and there is one retry. With DEFAULT_BACKOFF_MULT
        // at 1, the retry's timeout grows by 5000 × 1 to 10000 ms. A failing request can therefore
        // take about 15 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Submits a member-addition application with activity ApplicationSubmit. On success it stores
     * the new key, submit status, application status and Trans_id, then offers to reopen this
     * screen.
     */
    public void submitAddMember() {
        memberKeys4=preferences.getString("member_keys","Error");
        try
        {
            // The activity value differs from certificate upload, but the same stored key encrypts
            // it.
            encryptedActivity3= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(),memberKeys4.getBytes(), applicationSubmitAction.getBytes()),Base64.NO_WRAP);

            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, in.gov.telvolix.enterationcard.ApiUrls.additionMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitAddMembResponse", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            // Only "success" rotates the key. The "error" and "alert" branches
                            // leave "member_keys" as it was.
                            if (status.equals("success")) {
                                String serverTime = obj.getString("accessdate");
                                accessDate = serverTime;
                                initKey = obj.getString("initKey");
                                JSONObject jsonObject = obj.getJSONObject("data");
                                submittedApplicationNumber = jsonObject.getString("applNo");
                                transId = jsonObject.getString("Trans_id");
                                // After this line, preferences points at the default shared
                                // preferences, and later submits read "member_keys" from there.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                // The transaction id is stored along with the key because the
                                // success text asks the user to keep it for payment.
                                preferencesEditor.putString("member_keys", initKey);
                                preferencesEditor.putString("submit_status", status);
                                preferencesEditor.putString("application_status", "Submitted Application");
                                preferencesEditor.putString("transId", transId);
                                preferencesEditor.apply();

                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reopens this screen with the extras keys it was started
                                        // with. The original applicationNumber is passed, not the
                                        // one the server returned.
                                        Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                        signupIntent.putExtra("functionCode", functionCode);
                                        signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                        signupIntent.putExtra("getMemberURL", memberUrl);
                                        signupIntent.putExtra("activityName", activityName);
                                        signupIntent.putExtra("objections", objections);
                                        startActivity(signupIntent);
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);

                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            } else if (status.equals("alert")) {
                                // An "alert" reply shows data.alertMessage. Pressing the dialog
                                // button calls confirmSkipBankDetails.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("alertMessage");
                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmSkipBankDetails();
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, errorMessage, R.drawable.network_error, listener);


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
                        Log.e("ErrorResponse", error.toString());
                        // Every error that is not a NetworkError, TimeoutError included, gets the
                        // generic dialog. A NetworkError is only logged.
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encryptedActivity3);
                params.put("initHash", initHash);
                params.put("funCode",encryptedFunCode2);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as submitAddMember, but posted to commonFunctionUrl. For function code 22 it also
     * sends the member status saved in preferences.
     */
    public void submitCrd(){
        memberKeys4=preferences.getString("member_keys","Error");

        try
        {
            encryptedActivity3= Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(),memberKeys4.getBytes(), applicationSubmitAction.getBytes()),Base64.NO_WRAP);

            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);
            // This check and the one in getParams must match. Otherwise memberStatus is either
            // missing for code 22 or filled from an earlier value.
            if(functionCode.equals("22")){
                // The value is read from preferences when this method runs, not when the status is
                // chosen on screen.
                selectedMemberStatus=preferences.getString("memberselectedStatus","Error");
                encryptedMemberStatus =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), selectedMemberStatus.getBytes()),Base64.NO_WRAP);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitCrdResponse", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                String serverTime = obj.getString("accessdate");
                                accessDate = serverTime;
                                initKey = obj.getString("initKey");

                                        JSONObject jsonObject = obj.getJSONObject("data");
                                        submittedApplicationNumber = jsonObject.getString("applNo");
                                        transId = jsonObject.getString("Trans_id");
                                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                                        preferencesEditor.putString("member_keys", initKey);
                                        preferencesEditor.putString("submit_status", status);
                                        preferencesEditor.putString("application_status", "Submitted Application");
                                        preferencesEditor.putString("transId", transId);
                                        preferencesEditor.apply();

                                        DialogHelper helper = new DialogHelper();
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                                signupIntent.putExtra("functionCode", functionCode);
                                                signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                                signupIntent.putExtra("getMemberURL", memberUrl);
                                                signupIntent.putExtra("activityName", activityName);
                                                signupIntent.putExtra("objections", objections);
                                                startActivity(signupIntent);
                                            }
                                        };
                                        helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);


                            }
                            else if (status.equals("error")) {
                                // Unlike the other submits, this branch shows "Invalid Activity"
                                // as the raw message, without turning it into "Network Slow".
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");

                                DialogHelper helper = new DialogHelper();
                                helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                            }
                            else if (status.equals("alert")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("alertMessage");
                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmSkipBankDetails();
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, errorMessage, R.drawable.network_error, listener);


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
                        Log.e("ErrorResponse", error.toString());
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("activity",encryptedActivity3);
                params.put("initHash", initHash);
                params.put("funCode",encryptedFunCode2);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo);

                // The extra field is only added for code 22, so other function codes post the same
                // five fields as submitAddMember.
                if (functionCode.equals("22")){

                    params.put("memberStatus",encryptedMemberStatus);
                }

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }





    //SUBMIT GENERAL
    public void submitGeneral() {
        // Posts to generalDetailsUrl with activity Submit. The success, error and alert handling
        // matches the other submits, except that no "alert" branch exists here.
        memberKeys4=preferences.getString("member_keys","Error");

        try
        {

            // Submit is used only by this method. The other application submits send
            // ApplicationSubmit.
            encryptedActivity3 =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),submitAction.getBytes()),Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, in.gov.telvolix.enterationcard.ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitGeneralRes", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                String serverTime = obj.getString("accessdate");
                                accessDate = serverTime;
                                initKey = obj.getString("initKey");

                                JSONObject jsonObject = obj.getJSONObject("data");
                                submittedApplicationNumber = jsonObject.getString("applNo");
                                transId = jsonObject.getString("Trans_id");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                preferencesEditor.putString("member_keys", initKey);
                                preferencesEditor.putString("submit_status", status);
                                preferencesEditor.putString("application_status", "Submitted Application");
                                preferencesEditor.putString("transId", transId);
                                preferencesEditor.apply();

                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                        signupIntent.putExtra("functionCode", functionCode);
                                        signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                        signupIntent.putExtra("getMemberURL", memberUrl);
                                        signupIntent.putExtra("activityName", activityName);
                                        signupIntent.putExtra("objections", objections);
                                        startActivity(signupIntent);
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft, Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);


                            }
                            else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("ErrorResponse", error.toString());
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The body holds activity, initHash, rcNo and applNo, plus memberStatus when the
                // function code is 22.
                params.put("activity",encryptedActivity3 );
                params.put("initHash", initHash);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo );

                if (functionCode.equals("22")){

                    params.put("memberStatus",encryptedMemberStatus);

                }

                return params;
            }
        };
        // Same timing as the other requests: 5000 ms for the first attempt and 10000 ms for the
        // single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /*
     * Screen for choosing a member and certificate, attaching a file and submitting an application.
     * All three submit methods POST AES-encrypted, Base64-encoded form fields and branch on the
     * response's "status".
     */
    String statusText;
    String memberSelectedStatus;
    String selectedItem;
    String endValidity;
    String applicationNumber2;
    TextView infoTextView;
    String activityName;
    String noCardSubmitAction = "ApplicationNoCardSubmit";
    /**
     * The chooser result comes back to onActivityResult with this code.
     */
    int fileRequestCode = 1;

    public void submitApplication() {
        // If no key has been stored yet, the literal "Error" becomes the key bytes given to
        // aesEncrypt. The value changes after every successful submit.
        memberKeys4 = preferences.getString("member_keys", "Error");
        // The launching Intent must carry district_code and tso_code. A missing extra makes
        // getBytes throw inside the try below. The exception is only printed, and the request
        // still goes out with whatever the enc fields last held.
        Bundle bundle = this.getIntent().getExtras();
        districtCode2 = bundle.getString("district_code");
        tsoCode = bundle.getString("tso_code");
        try {
            // Each field is encrypted with aesKey and the current member key. NO_WRAP keeps the
            // Base64 text on one line, with no newline inside the form value.
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), submitFunction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        // The dialog cannot be dismissed while the request is in flight. Both the response and the
        // error listener dismiss it.
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the JSON is
                // malformed.
                progressDialog.dismiss();
                Log.e("SubmiNewRcResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String submitStatus = jsonObject.getString("status");
                    // Only "success", "error" and "alert" are handled. Any other status closes the
                    // progress dialog and shows nothing.
                    if (submitStatus.equals("success") ) {
                        // This endpoint returns applNo and Trans_id at the top level of the
                        // response. The ApiUrls.commonFunctionUrl responses nest them under "data", so the two
                        // parsers cannot be shared.
                        initKey = jsonObject.getString("initKey");
                        accessDate = jsonObject.getString("accessdate");
                        applicationNumber2 = jsonObject.getString("applNo");
                        transId = jsonObject.getString("Trans_id");

                        // Later reads of member_keys and transId go through this instance, so
                        // values written here are the ones the next submit sees.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Each successful submit replaces member_keys with the server's initKey.
                        // The next request must encrypt with this new value, so nothing may reuse
                        // a key read before this write.
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        });


                    } else if (submitStatus.equals("error")) {
                        // The response is parsed again. The result is identical to jsonObject, and
                        // the error text sits under "data".
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        // The server text "Invalid Activity" is shown as "Network Slow". This
                        // mapping exists only in this submit path.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                        }
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        // Pressing the alert dialog's button calls confirmSkipBankDetails.
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                // Errors of this type are only logged and show no dialog to the user.
                if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                // initHash is sent as stored and is not encrypted like the other fields.
                parameters.put("initHash", initHash);
                // These parameter names (fun_code, TsoCode, DistCode, app_no) belong to
                // ApiUrls.newRcUrl. The ApiUrls.commonFunctionUrl requests use funCode, tsoCode, distCode and
                // applNo, so the spelling must match each endpoint.
                parameters.put("fun_code", encryptedFunCode2);
                parameters.put("TsoCode", encTsoCode);
                parameters.put("DistCode", encDistrictCode);
                parameters.put("app_no", encApplNo);

                return parameters;
            }
        };
        // Volley retry settings of 5000 ms, 1 retry and multiplier 1.0 give a 5 s first attempt
        // and a 10 s second attempt (5000 + 5000 × 1.0). That is up to about 15 s before the error
        // listener runs. A retried POST can send the same submit twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Variant for an applicant without a card. It posts to ApiUrls.commonFunctionUrl with the
     * ApplicationNoCardSubmit activity and the same district and TSO extras as submitApplication.
     */
    public void submitNoCardApplication() {
        memberKeys4 = preferences.getString("member_keys", "Error");
        Bundle bundle = this.getIntent().getExtras();
        districtCode2 = bundle.getString("district_code");
        tsoCode = bundle.getString("tso_code");
        oldCardNumber = bundle.getString("old_card_number");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), noCardSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitNoCardResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String submitStatus = jsonObject.getString("status");
                    if (submitStatus.equals("success")) {
                        accessDate = jsonObject.getString("accessdate");
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        applicationNumber2 = dataObject.getString("applNo");
                        transId = dataObject.getString("Trans_id");

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft, Please Note Transaction-Id for Payment", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        });

                    } else if (submitStatus.equals("error")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                parameters.put("initHash", initHash);
                parameters.put("funCode", encryptedFunCode2);
                parameters.put("tsoCode", encTsoCode);
                parameters.put("distCode", encDistrictCode);
                parameters.put("applNo", encApplNo);

                return parameters;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Member submission. It reads no Intent extras and sends rcNo instead of district and TSO
     * codes. Function code "22" adds the member status and acc_check fields.
     */
    public void submitMemberApplication() {
        memberKeys4 = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),applicationNumber.getBytes()), Base64.NO_WRAP);
            // This condition must stay the same as the one in getParams. Otherwise memberStatus
            // and acc_check would be sent as null or stale values.
            if (functionCode.equals("22")) {
                // The member status comes from preferences, not from the spinner on this screen.
                // It defaults to "Error" when absent.
                memberSelectedStatus = preferences.getString("memberselectedStatus", "Error");
                encryptedMemberStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), memberSelectedStatus.getBytes()), Base64.NO_WRAP);
                accCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), accCheckValue.getBytes()), Base64.NO_WRAP);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    String submitStatus = jsonObject.getString("status");
                    if (submitStatus.equals("success")) {
                        accessDate = jsonObject.getString("accessdate");
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        applicationNumber2 = dataObject.getString("applNo");
                        transId = dataObject.getString("Trans_id");

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // reopen this screen for the same application
                                Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
                                // The reopened screen is stacked on top of this one, which is not
                                // finished. It gets only these five extras.
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", memberUrl);
                                intent.putExtra("activityName", activityName);
                                intent.putExtra("objections", objections);
                                startActivity(intent);

                            }
                        });

                    } else if (submitStatus.equals("error")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                parameters.put("initHash", initHash);
                parameters.put("funCode", encryptedFunCode2);
                parameters.put("rcNo", encryptedRcNo3);
                parameters.put("applNo", encApplNo);
                // Same "22" test as the encryption step, which is the only place these two fields
                // are filled.
                if (functionCode.equals("22")) {

                    parameters.put("memberStatus", encryptedMemberStatus);
                    parameters.put("acc_check", accCheck);

                }
                return parameters;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Stops at the first failing check, in this order: member, certificate, file present, file
     * size. The spinners' placeholder texts are compared after trimming.
     */
    public boolean validateSelection() {
        filePath = attachedFileView.getText().toString();
        String certificatesAvailable = "Select Certificate";
        String membersAvailable = "Select Member";
        if (memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals(membersAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
            return false;
        } else if (certificateSpinner.getSelectedItem() == null || certificateSpinner.getSelectedItem().toString().trim().equals(certificatesAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Certificate", Toast.LENGTH_SHORT).show();
            return false;
        } else if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            return false;
        } else if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            return false;
        } else {
            return true;
        }
    }

    //read stream
    public byte[] readStream(InputStream is) throws IOException {
        // Reads the whole stream into memory in 1024-byte chunks until read returns -1. The stream
        // is not closed here; the caller owns it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        byte[] buff = new byte[1024];
        while ((i = is.read(buff)) != -1) {
            byteArrayOutputStream.write(buff, 0, i);
        }
        return byteArrayOutputStream.toByteArray();
    }

    //vallidate certificates
    public boolean validateCertificateAndFile() {
        filePath = attachedFileView.getText().toString();
        String certificatesAvailable = "Select Certificate";
        boolean isValid = true;
        if (certificateSpinner.getSelectedItem() == null || certificateSpinner.getSelectedItem().toString().trim().equals(certificatesAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Certificate", Toast.LENGTH_SHORT).show();
            isValid = false;
        } if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            isValid = false;
        } if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            isValid = false;
        }
        return isValid;
    }

    //validate address
    public boolean validateAddress() {
        houseName = houseNameField.getText().toString();
        addrLocation = houseLocationInput.getText().toString();
        ownerName = ownerNameField.getText().toString();
        if (houseName.equals("")) {
            houseNameField.setFocusable(true);
            houseNameField.setError("Add House Name");
            return false;
        } else if (addrLocation.equals("")) {
            houseLocationInput.setFocusable(true);
            houseLocationInput.setError("Enter Location");
            return false;
        } else if (ownerName.equals("")) {
            ownerNameField.setFocusable(true);
            ownerNameField.setError("Enter Owner Name");
            return false;
        } else {
            return true;
        }
    }

    //validate file
    public boolean validateFile() {
        filePath = attachedFileView.getText().toString();
        boolean isValid = true;
        if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            isValid = false;
        } if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            isValid = false;
        }
        return isValid;
    }

    //open file chooser
    public void openFileChooser(int requestCode) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission this only asks for it, with request code 1, and opens no chooser.
        // The user has to trigger the chooser again after granting.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Limits the picker to PDF documents.
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(intent, "Select any file"), fileRequestCode);
        }

    }

    /*
     * Screen for a ration card application that loads certificate and family-member lists and collects
     * a bank account for one member. Every request value is encrypted with aesKey plus a key issued by
     * the server. Each successful response returns the next key, stored under "member_keys" in the
     * default SharedPreferences, so calls must run one after another and each must read the latest
     * stored key.
     */
    Spinner memberSpinner2;
    String certificateMemberKeys, bankMemberKeys;
    String member_serial;
    String saveFlag = "Y";

    ArrayList<ApplicationItem3> bankMembers;
    ArrayList<String> bankMemberNames;
    String activityEncoded;
    String saveBankActivityEncoded;


    public void loadCertificates() {
        try {
            // Each value is encrypted with aesKey and memberKeys2, then Base64-encoded with
            // NO_WRAP so it stays a single line inside the form body. If encryption throws, the
            // error is only printed and the request still goes out with whatever these fields
            // already held, which is null on the first call.
            activityEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), appDataKey.getBytes()), Base64.NO_WRAP);
            rcNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(),  rcNo.getBytes()), Base64.NO_WRAP);
            applNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable so the user cannot act while the request is in flight.
        // Both the success and the error listener dismiss it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("savedApplications", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            if (statusResponse.equals("success")) {
                                // keep the key returned by the server for the next request
                                certificateMemberKeys = object.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", certificateMemberKeys);
                                editor.apply();
                                loadCertificateGrid();

                                // Each list is read only when its key is present in the response.
                                // A missing key leaves that spinner as it was.
                                if (object.has("cardcertificate")) {
                                    if (!"null".equals(object.optString("cardcertificate"))) {

                                        JSONArray cardCertificates = object.getJSONArray("cardcertificate");
                                        for (int i = 0; i < cardCertificates.length(); i++) {
                                            JSONObject certificateObject = cardCertificates.getJSONObject(i);
                                            CertificateEntry certificateEntry = new CertificateEntry();
                                            // A placeholder row is added before the first server
                                            // row, in both the entry list and the name list. This
                                            // keeps the two lists the same length, so a spinner
                                            // position indexes both.
                                            if (i == 0) {
                                                certificateEntry.setCertificateCode("0");
                                                certificateEntry.setCertificateName("Select Certificate");
                                                certificateEntryList.add(certificateEntry);
                                                certificateEntry = new CertificateEntry();
                                                certificateNames.add("Select Certificate");
                                                certificateSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                                            }
                                            certificateEntry.setCertificateCode(certificateObject.optString("certificate_code"));
                                            certificateEntry.setCertificateName(certificateObject.optString("certificate_name"));
                                            certificateEntry.setParameterCode(certificateObject.optString("parameter_code"));
                                            certificateEntryList.add(certificateEntry);
                                            certificateNames.add(certificateObject.optString("certificate_name"));
                                            certificateSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                                            certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    selectedCertificateCode = certificateEntryList.get(position).getCertificateCode();
                                                    parameterValue = certificateEntryList.get(position).getParameterCode();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });
                                        }
                                    }
                                }
                                if (object.has("familymemcertificate")) {
                                    if (!"null".equals(object.optString("familymemcertificate"))) {
                                        JSONArray familyMemberCertificates = object.getJSONArray("familymemcertificate");
                                        for (int i = 0; i < familyMemberCertificates.length(); i++) {
                                            JSONObject memberObject = familyMemberCertificates.getJSONObject(i);
                                            MemberItem memberItem = new MemberItem();
                                            if (i == 0) {
                                                memberItem.setSerialNo("0");
                                                memberItem.setName("Select Member");
                                                memberItems.add(memberItem);
                                                memberItem = new MemberItem();
                                                memberNames.add("Select Member");
                                                memberSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                            }
                                            memberItem.setSerialNo(memberObject.optString("serial_no"));
                                            memberItem.setName(memberObject.optString("name_mal"));
                                            memberItems.add(memberItem);
                                            memberNames.add(memberObject.optString("name_mal"));
                                            memberSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // The position counts the placeholder row, so serial
                                                    // numbers are looked up in memberItems, which holds
                                                    // the same number of entries as memberNames.
                                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });
                                        }
                                    }
                                    else{
                                        familyMemberLayout.setVisibility(View.GONE);
                                    }
                                }


                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                String message2 = "Invalid Activity";
                                // The server's "Invalid Activity" error is shown to the user as
                                // "Network Slow". Any other message is shown as it is.
                                if (message.equals(message2)) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Only timeouts get a toast. Any other error type except NetworkError shows a
                // dialog.
                if (volleyError instanceof NetworkError) {
                    // no dialog for network errors
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error in  Loading General Data", R.drawable.network_error);

                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // Only initHash is sent as plain text. The other values are the encrypted fields
                // set at the top of this method.
                param.put("activity", activityEncoded);
                param.put("initHash", initHash);
                param.put("rcNo", rcNoEncoded);
                param.put("applNo", applNoEncoded);
                return param;
            }

        };
        // Volley raises the timeout by timeout × multiplier on each retry. With 5000 ms, 1 retry
        // and 1.0, the retry waits 10000 ms, so a failing call can take about 15 s. A retry
        // resends the same encrypted parameters.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }


    /**
     * Checks run in order: member, bank, district, branch, account number, confirmation, match.
     * Only the first failing check is reported. Returns true only when every check passes.
     */
    public boolean validateBankForm() {
        accountNo = accountNoField.getText().toString();
        accountNoConfirm = accountNoConfirmField.getText().toString();
        // Each spinner is compared by the text of its placeholder row, so these strings must match
        // the placeholder labels exactly.
        if (memberSpinner2.getSelectedItem() == null || memberSpinner2.getSelectedItem().toString().trim().equals("Select Member")) {
            memberSpinner2.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
        } else {
            if (bankSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem().toString().trim().equals("Select Bank")) {
                bankSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Select Bank", Toast.LENGTH_SHORT).show();
            } else {
                if (districtSpinner.getSelectedItem() == null || districtSpinner.getSelectedItem().toString().trim().equals("Select District")) {
                    districtSpinner.setFocusable(true);
                    Toast.makeText(getApplicationContext(), "Select District", Toast.LENGTH_SHORT).show();

                } else {
                    if (branchSpinner.getSelectedItem() == null || branchSpinner.getSelectedItem().toString().trim().equals("Select Branch")) {
                        branchSpinner.setFocusable(true);
                        Toast.makeText(getApplicationContext(), "Select Branch", Toast.LENGTH_SHORT).show();

                    } else {
                        // Account numbers shorter than 11 characters are rejected here. There is
                        // no upper limit and no digit check, and the server can still answer
                        // "Account number length not correct".
                        if (accountNo.equals("") || accountNo.length() < 11) {
                            accountNoField.setError("Type Account Number Correctly");
                        } else if (accountNoConfirm.equals("") || accountNoConfirm.length() < 11) {
                            accountNoConfirmField.setError("Confirm Account Number");
                        } else {
                            if (accountNo.equals(accountNoConfirm)) {
                                return true;
                            } else {
                                Toast.makeText(this, "Account Number Mismath occurs", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void saveBankDetails() {
        // If no key has been stored yet, the literal "Error" is used as the key.
        bankMemberKeys = preferences.getString("member_keys", "Error");
        try {
            // All values are encrypted with the same key read above. The key rotates only after
            // the server answers with save or update.
            saveBankActivityEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), saveBankAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            rcNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            bankYsEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), saveFlag.getBytes()), Base64.NO_WRAP);
            bankHolderEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), selectedMemberSerial.getBytes()), Base64.NO_WRAP);
            bankNameEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
            bankDistrictEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            bankBranchEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), selectedBranch.getBytes()), Base64.NO_WRAP);
            accountNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), accountNo.getBytes()), Base64.NO_WRAP);
            accountNoConfirmEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), accountNoConfirm.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }


        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.transferMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Save_Bank_Details", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            // "save" and "update" are both treated as success, and only these
                            // store a new key. On any other status the previous key stays in
                            // preferences.
                            if (statusResponse.equals("save") || statusResponse.equals("update")) {

                                bankMemberKeys = object.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankMemberKeys);
                                editor.apply();
                                View.OnClickListener processToAadhaar = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i ;
                                        // After the success dialog, function code "3" continues to
                                        // ReductionMember. Code "22" finishes this screen and
                                        // starts it again with its original intent. Any other code
                                        // makes the button do nothing.
                                        if(functionCode.equals("3")){
                                            i = new Intent(getApplicationContext(), ReductionMember.class);
                                        }
                                        else if(functionCode.equals("22")){
                                            i = getIntent();
                                            finish();
                                        }
                                        else {
                                            return;
                                        }
                                        startActivity(i);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Bank Account", R.drawable.ic_success, processToAadhaar);
                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                            else if (statusResponse.equals("fail")) {
                                JSONObject obj = new JSONObject(response);
                                String message = obj.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                            else if (statusResponse.equals("Account number length not correct")) {
                                JSONObject obj = new JSONObject(response);
                                String message="Account Number Is Not Valid";
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                    // no dialog for network errors
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Your Bank Details", R.drawable.network_error);

                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // These names must match what the transfer endpoint expects. This endpoint uses
                // "app_no", while the other two use "applNo".
                param.put("activity", saveBankActivityEncoded);
                param.put("initHash", initHash);
                param.put("funCode", encFunCode);
                param.put("rcNo", rcNoEncoded);
                param.put("app_no", applNoEncoded2);
                param.put("bank_ys", bankYsEncoded);
                param.put("bank_holder", bankHolderEncoded);
                param.put("bank_name", bankNameEncoded);
                param.put("bank_district", bankDistrictEncoded);
                param.put("bank_branch", bankBranchEncoded);
                param.put("account_no", accountNoEncoded);
                param.put("account_no_cf", accountNoConfirmEncoded);
                return param;
            }

        };
        // Same retry as above: 5000 ms, then 10000 ms on the single retry. A saved account may
        // reach the server twice if the first reply is slow.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    public void loadBankMembers() {
        // Reads the key stored by the previous successful call, or "Error" if none has been
        // stored.
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), bankMembersAction.getBytes()), Base64.NO_WRAP);
            // funCode carries functionCode and rcNo carries rcNo. The field names do not follow
            // the values they hold.
            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("BankMembers", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            if (statusResponse.equals("success")) {
                                // The key is stored before loadBanks() is called and before the
                                // member list is parsed. A missing "data" array throws after the
                                // key has already changed.
                                newInitKey = object.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                               loadBanks();
                                // A missing or non-array "data" throws JSONException. It is caught
                                // below, so the member spinner is simply not filled.
                                JSONArray cardCertificates = object.getJSONArray("data");
                                // Names are cleared so repeated loads do not add the same members to the spinner again.
                                bankMemberNames.clear();
                                for (int i = 0; i < cardCertificates.length(); i++) {
                                    JSONObject certificateObject = cardCertificates.getJSONObject(i);
                                    ApplicationItem3 applicationItem = new ApplicationItem3();
                                    // The "Select Member" placeholder goes in first, so
                                    // validateBankForm can detect that no member was chosen.
                                    if(i==0){
                                        applicationItem.setSerialNo("0");
                                        applicationItem.setName("Select Member");
                                        bankMembers.add(applicationItem);
                                        applicationItem = new ApplicationItem3();
                                        bankMemberNames.add("Select Member");
                                        memberSpinner2.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, bankMemberNames));
                                    }
                                    applicationItem.setSerialNo(certificateObject.optString("serialNo"));
                                    applicationItem.setName(certificateObject.optString("nameEng"));
                                    bankMembers.add(applicationItem);
                                    bankMemberNames.add(certificateObject.optString("nameEng"));
                                    memberSpinner2.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, bankMemberNames));
                                    memberSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The serial and name picked here are what
                                            // saveBankDetails encrypts as the account holder.
                                            selectedMemberSerial = bankMembers.get(position).getSerialNo();
                                            selectedMemberName = bankMembers.get(position).getName();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                String message2 = "Invalid Activity";
                                if (message.equals(message2)) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                // Network, server and authentication errors close the dialog without telling the
                // user. Timeouts and other errors fall through to the generic dialog.
                Log.e("getSaveCertificateError", volleyError.toString());
                // no dialog for network, server or authentication errors
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof ServerError) {
                } else if (volleyError instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);

                }

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("activity", activityEncoded2);
                param.put("initHash", initHash);
                param.put("funCode", encRcNo);
                param.put("rcNo", encTsoCode);
                param.put("applNo", applNoEncoded2);
                return param;
            }

        };
        // Same retry as above: 5000 ms, then 10000 ms on the single retry.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);

    }
    Button saveCertificateButton;
    LinearLayout certficateAddSection, addedCertificatesLayout;
    TextView applicationNumberText, transactionIdText, bilingualEntryText;
    ArrayList<String> correctionList;
    String applicationRef;
    private List<AddedCertificate> addedCertificateList;
    StateProgressBar progressBarFirst, thirdProgressSecond;

    String responseCode;
    String[] signedStateDescriptions={"Upload \nDocuments","Upload \nApplication","Payment"};

    String encryptedError;
    String descriptionText;

    ArrayList<DistrictItem> certificateItemList;
    ArrayList<String> certificateNameList;
    ArrayList<BranchItem> applicationItemList;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick made with request code 1 that returned RESULT_OK is handled. A cancelled
        // pick leaves the previous fileUri, certificateFile and certFile unchanged.
        if (requestCode == fileRequestCode && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                fileUri = data.getData();
                Log.e("filepath", String.valueOf(fileUri));
                String uploadedFileName = fileUri.getLastPathSegment();
                attachedFileView.setText(uploadedFileName);

                String certificatePath = FilePathResolver.getPath(this, fileUri);
                certificateFile = certificatePath == null ? null : new File(certificatePath);

                Log.e("uploadFile", String.valueOf(certificateFile));

                String result = null;

                if (String.valueOf(fileUri).startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getApplicationContext().getContentResolver().query(fileUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (String.valueOf(fileUri).startsWith("file://")) {
                    result = certificateFile.getName();
                }
                // This replaces the last-segment label set above. Content URIs show the provider's
                // DISPLAY_NAME and file URIs show the file name. For any other scheme result stays
                // null and the label is cleared.
                attachedFileView.setText(result);

                try {
                    if (certificateFile != null) {
                        certificateFile.getName();
                        FileInputStream fileInputStream=new FileInputStream(certificateFile);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        try {
                            while ((len = fileInputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            fileInputStream.close();
                        }
                        // certFile holds the whole file as Base64 text. DEFAULT flags wrap lines
                        // every 76 characters, and every 3 input bytes become 4 characters, so a
                        // 300 KB file gives about 400 KB of text. If the read throws, the catch
                        // below clears the label, so the previous certFile can't be saved.
                        certFile = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                        new File(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
                    } else {
                        attachedFileView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    attachedFileView.setText("");
                }

                // The size is measured by reading the URI again through the content resolver,
                // separately from the path-based read above.
                try {
                    InputStream inputStream = getContentResolver().openInputStream(fileUri);
                    byte[] bytes;
                    try {
                        bytes = readStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    long fileSizeInBytes = bytes.length;
                    Log.e("fileSizeInBytes",String.valueOf(fileSizeInBytes));
                     // Integer division truncates: 1500 bytes gives 1 KB, and any file under 1024
                     // bytes gives 0.
                     fileSize = fileSizeInBytes / 1024;
                    Log.e("fileSizeInKB",String.valueOf(fileSize));
                    long fileSizeInMB = fileSize / 1024;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override

    public void onClick(View view) {

        if (view == certificateLayout) {
            openFileChooser(fileRequestCode);
            attachedFileView.setError(null);
        }
        if (view == goBackButton) {
            // functionCode comes from the launching intent. Every comparison assumes it is
            // non-null, or equals throws.
            if (functionCode.equals("1")) {
                startActivity(new Intent(getApplicationContext(), EserviceNewRation.class));
            } else if (functionCode.equals("21")) {
                startActivity(new Intent(getApplicationContext(), EserviceNewRation.class));

            } else {
                startActivity(new Intent(getApplicationContext(), eServicesActivity.class));
            }

        }
        if (view == clearButton) {
            // In this handler the preview loads only when storage permission is already granted.
            // Otherwise the tap just requests it, using request code 1.
            if (functionCode.equals("1")) {
                if (ContextCompat.checkSelfPermission(UploadCertificate.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UploadCertificate.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {

                    loadRcPrintPreview();

                }
            } else {
                if (ContextCompat.checkSelfPermission(UploadCertificate.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UploadCertificate.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    loadPrintPreview();
                }
            }
        }
        if (view == submitButton2) {
            if (validateFile()) {
                if (functionCode.equals("21")) {
                    uploadSignedCertificate();
                } else if (functionCode.equals("1")) {
                    // The certificate code must be set before saveCertificate runs, because this
                    // path has no spinner selection to supply it.
                    selectedCertificateCode = "45";
                    saveCertificate();
                } else {
                    submitSignedApplication();
                }
            }

        }
        if (view==backButton){
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Final Submit Your Application...?");
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Codes "21" and "1" take the TSO submission path, and every other
                            // code takes finalSubmitApplication. The path runs only after the user
                            // confirms YES.
                            if (functionCode.equals("21") || functionCode.equals("1")) {
                                submitApplicationWithTso();
                            } else {
                                finalSubmitApplication();
                            }

                        }
                    });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            android.app.AlertDialog alert11 = builder.create();
            alert11.show();
        }
        if (view == saveCertificateButton) {
            // Code "21" is not in this list even though onCreate loads certificates for it with
            // this group. It is handled in its own branch below.
            if (functionCode.equals("27") || functionCode.equals("20") || functionCode.equals("9") || functionCode.equals("11") || functionCode.equals("8") || functionCode.equals("22") || functionCode.equals("26") || functionCode.equals("4")) {
                if (validateCertificateAndFile()) {
                    saveCardCertificate();
                }
            } else if (functionCode.equals("1")) {
                // applicationStep starts at "1". Any value other than "1" or "2" makes this button
                // do nothing.
                if (applicationStep.equals("1")) {
                    uploadNewRcCertificate();
                } else if (applicationStep.equals("2")) {
                    saveCertificate();
                }
            } else if (functionCode.equals("19")) {
                if (validateCertificateAndFile()) {
                    uploadGeneralCertificate();
                }
            } else if (functionCode.equals("21")) {
                if (validateCertificateAndFile()) {
                    saveCertificate();
                }
            } else {
                // Codes not listed above, including "2" and "18", need a member and certificate
                // selection instead of the certificate-and-file check.
                if (validateSelection()) {
                    uploadMemberCertificate();
                }
            }
        }
        if (view == cancelButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm To Proceed Payment ?");
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestTransId();

                        }
                    });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            android.app.AlertDialog alert11 = builder.create();
            alert11.show();
        }
        if (view == submitButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm To Submit Your Application...?");
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkEnglishData();

                        }
                    });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            android.app.AlertDialog alert11 = builder.create();
            alert11.show();

        }

        // district_code and tso_code are read again here because onCreate sets them only for
        // function code 1. This listener is registered for every code in the not-submitted branch.
        // The intent must carry tso_code, or the equals calls below throw.
        if (view == bilingualEntryText) {

            districtCode2 = getIntent().getExtras().getString("district_code");
            tsoCode = getIntent().getExtras().getString("tso_code");

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            android.support.v7.app.AlertDialog.Builder dialogBuilder =
                    new android.support.v7.app.AlertDialog.Builder(this, R.style.CustomPopup);
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            final View dialogView = LayoutInflater.from(view.getContext())
                    .inflate(R.layout.layout_biligual_entry, viewGroup, false);

            // The dialog is at least three quarters of the visible frame in each direction. A
            // 1080x1920 frame gives a minimum of 810x1440.
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 3.0f / 4.0f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 3.0f / 4.0f));
            dialogBuilder.setView(dialogView);

            // The member list is loaded before the dialog is built and before the adapter below is
            // attached to bilingualDataList.
            loadBilingualMembers();

            final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

            closeButton = (ImageView) dialogView.findViewById(R.id.btnclose);
            houseLocationInput = (EditText) dialogView.findViewById(R.id.biligualHouseLocation);
            ownerNameField = (EditText) dialogView.findViewById(R.id.bilingualOwnerName);
            houseNameField = (EditText) dialogView.findViewById(R.id.biligualHouseName);
            bilingualSaveButton = (Button) dialogView.findViewById(R.id.btnBiligualSave);
            bilingualMemberRecycler = (RecyclerView) dialogView.findViewById(R.id.memberBiligualData);

            // These codes get Tamil hints and the next set gets Kannada hints. All other codes
            // keep the layout's own hints. Both sets must stay in step with the visibility check
            // in onCreate.
            if (tsoCode.equals("29") || tsoCode.equals("30") || tsoCode.equals("47") || tsoCode.equals("74")) {
                houseLocationInput.setHint("Enter House Location In Tamil");
                houseNameField.setHint("Enter House Name In Tamil");
                ownerNameField.setHint("Enter Owner Name In Tamil");
            }
            if (tsoCode.equals("68") || tsoCode.equals("81")) {
                houseLocationInput.setHint("Enter House Location In Kannada");
                houseNameField.setHint("Enter House Name In Kannada");
                ownerNameField.setHint("Enter Owner Name In Kannada");
            }
            bilingualLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            bilingualMemberRecycler.setLayoutManager(bilingualLayoutManager);
            bilingualMemberRecycler.setHasFixedSize(true);
            bilingualAdapter = new MemberNameAdapter(bilingualDataList, getApplicationContext(), tsoCode);
            bilingualMemberRecycler.setAdapter(bilingualAdapter);

            closeButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });
            // Saving runs only when validateAddress passes. The dialog stays open either way, and
            // only the close button dismisses it.
            bilingualSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateAddress()) {
                        saveBilingual();
                    }

                }
            });

            alertDialog.show();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_correction_certificate);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(UploadCertificate.this);
        // "Error" is the default for every missing preference. transId is checked against this
        // exact string further down to hide the transaction row.
        aesKey = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        rcNo = preferences.getString("rc_no", "Error");
        correctedSerialNumber = preferences.getString("corrected_serial_number", "Error");
        memberKeys2 = preferences.getString("member_keys", "Error");
        applicationStatus = preferences.getString("application_status", "Error");
        transId = preferences.getString("transId", "Error");

        attachedFileView = (TextView) findViewById(R.id.uploadedText);
        memberSpinner = (Spinner) findViewById(R.id.EditedNamesSpinner);
        certificateSpinner = (Spinner) findViewById(R.id.certificateType);
        certificateLayout = (LinearLayout) findViewById(R.id.uploadedButton);
        TextView pdfErrorText = (TextView) findViewById(R.id.TextPdfError);
        saveCertificateButton = (Button) findViewById(R.id.SaveCertificateDts);
        messageView = (TextView) findViewById(R.id.selectMemberText);
        memberDropDownLayout = (LinearLayout) findViewById(R.id.memberDropDown);
        submitButton2 = (Button) findViewById(R.id.saveDetails);
        clearButton = (Button) findViewById(R.id.PrintPreview);
        goBackButton = (Button) findViewById(R.id.gobackbutton);
        infoText2 = (TextView) findViewById(R.id.txtcertHeading);
        backButton = (Button) findViewById(R.id.FinalSubmit);
        addedCertificatesLayout = (LinearLayout) findViewById(R.id.AddedCetificateDetails);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        infoText = (TextView) findViewById(R.id.printLabelText);
        addedLayout = (LinearLayout) findViewById(R.id.addedLayoutShow);
        certficateAddSection = (LinearLayout) findViewById(R.id.certAddSEction);
        headingSection = (LinearLayout) findViewById(R.id.headingSection);
        messageText = (TextView) findViewById(R.id.rationCardNumberText);
        certSpinnerLayout = (LinearLayout) findViewById(R.id.certSpinner);
        headingText = (TextView) findViewById(R.id.txtHeading);
        cancelButton = (Button) findViewById(R.id.paymentButton);
        applicationNumberText = (TextView) findViewById(R.id.applNumberText);
        familyMemberLayout = (LinearLayout) findViewById(R.id.memberLayoutSection);
        headerLayout = (LinearLayout) findViewById(R.id.rationcardNoLayout);
        transactionIdText = (TextView) findViewById(R.id.tranIdTxtVw);
        bilingualEntryText = (TextView) findViewById(R.id.textBilingualEntry);
        transactionIdLayout = (LinearLayout) findViewById(R.id.transactionIdLayout);
        secondProgressBar = (StateProgressBar) findViewById(R.id.progress_second_id);
        progressBarFirst = (StateProgressBar) findViewById(R.id.progress_third_id);
        fourthProgressBar = (StateProgressBar) findViewById(R.id.progress_fourth_id);
        finalProgressBar = (StateProgressBar) findViewById(R.id.progress_final_id);
        firstProgressBar = (StateProgressBar) findViewById(R.id.progress_three_first);
        thirdProgressSecond = (StateProgressBar) findViewById(R.id.progress_three_second);
        secondProgressBar.setStateDescriptionData(fullStateDescriptions);
        progressBarFirst.setStateDescriptionData(fullStateDescriptions);
        fourthProgressBar.setStateDescriptionData(fullStateDescriptions);
        firstProgressBar.setStateDescriptionData(shortStateDescriptions);
        thirdProgressSecond.setStateDescriptionData(shortStateDescriptions);


        addedLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        memberItems = new ArrayList<>();
        memberNames = new ArrayList<>();
        requiredMemberIds = new ArrayList<>();
        correctionList = new ArrayList<>();
        certificateEntryList = new ArrayList<>();
        certificateNames = new ArrayList<>();
        messageText.setText(rcNo);

        // transId equal to the "Error" default means no transaction was stored, so the row is
        // hidden.
        if (transId.equals("Error")) {
            transactionIdLayout.setVisibility(View.GONE);
        } else {
            transactionIdText.setText(transId);
        }

        // getExtras() must be non-null and carry functionCode. The whole screen branches on it,
        // and onClick compares it without null checks.
        functionCode = getIntent().getExtras().getString("functionCode");
        applicationNumber = getIntent().getExtras().getString("ApplicationNumber");
        memberUrl = getIntent().getExtras().getString("getMemberURL");
        activityName = getIntent().getExtras().getString("activityName");
        objections = getIntent().getExtras().getString("objections");

        applicationNumberText.setText(applicationNumber);


        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarTitle.setText(activityName);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The permission is requested at start-up only when no rationale should be shown. Code 23
        // keeps this request apart from the code-1 requests in onClick.
        if (ContextCompat.checkSelfPermission(UploadCertificate.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                ActivityCompat.requestPermissions(UploadCertificate.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        23);
            }
        }

        bankMembers = new ArrayList<>();
        bankMemberNames = new ArrayList<>();


        bankItems = new ArrayList<>();
        bankNames = new ArrayList<>();

        certificateItemList = new ArrayList<>();
        certificateNameList = new ArrayList<>();

        applicationItemList = new ArrayList<>();
        branchNames = new ArrayList<>();
        // Senders must use these exact action names, "signedApplicationStatus" and "BiligualData",
        // or the receivers never fire.
        LocalBroadcastManager.getInstance(this).registerReceiver(signedApplicationReceiver, new IntentFilter("signedApplicationStatus"));
        LocalBroadcastManager.getInstance(this).registerReceiver(memberSelectionReceiver, new IntentFilter("BiligualData"));


        addedCertRecycler = (RecyclerView) findViewById(R.id.addedCertRecycler);
        addedCertLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        addedCertRecycler.setLayoutManager(addedCertLayoutManager);
        addedCertRecycler.setHasFixedSize(true);
        addedCertificateList = new ArrayList<>();
        bilingualDataList = new ArrayList<>();


        // Only these two exact status strings switch the screen to the signed-application upload.
        // Any other value, including the "Error" default, takes the editing branch.
        if (applicationStatus.equals("Submitted Application") || applicationStatus.equals("Application is Submitted")) {

            if ((functionCode.equals("1") || functionCode.equals("21"))) {
                headerLayout.setVisibility(View.GONE);
            }
            // The four-state bar is shown for every code except "25", "24", "26" and "1". Those
            // codes use the three-state bar instead.
            if ((!functionCode.equals("25")) && (!functionCode.equals("24") && !functionCode.equals("26")) && (!functionCode.equals("1"))) {
                progressBarFirst.setVisibility(View.VISIBLE);
            } else {
                firstProgressBar.setVisibility(View.VISIBLE);
                progressBarFirst.setVisibility(View.GONE);
            }
            secondProgressBar.setVisibility(View.GONE);
            loadCertificateList();
            infoText2.setVisibility(View.GONE);
            certSpinnerLayout.setVisibility(View.GONE);
            headingText.setText("Upload Signed Application");
            messageView.setVisibility(View.GONE);
            memberDropDownLayout.setVisibility(View.GONE);
            saveCertificateButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            submitButton2.setVisibility(View.VISIBLE);
            addedCertRecycler.setVisibility(View.VISIBLE);
            goBackButton.setVisibility(View.VISIBLE);

            // Only these views get the click listener in the submitted state.
            // saveCertificateButton, submitButton and bilingualEntryText stay inert here even if
            // they are visible.
            certificateLayout.setOnClickListener(UploadCertificate.this);
            clearButton.setOnClickListener(UploadCertificate.this);
            submitButton2.setOnClickListener(UploadCertificate.this);
            goBackButton.setOnClickListener(UploadCertificate.this);
            backButton.setOnClickListener(UploadCertificate.this);

            cancelButton.setOnClickListener(UploadCertificate.this);


        } else {

            if (functionCode.equals("1")) {
                familyMemberLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                secondProgressBar.setVisibility(View.GONE);
                firstProgressBar.setVisibility(View.VISIBLE);
                firstProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                // This replaces the short descriptions set above, so the bar shows the upload,
                // application and payment steps for code 1.
                firstProgressBar.setStateDescriptionData(signedStateDescriptions);
                loadMemberSpinner();
                districtCode2 = getIntent().getExtras().getString("district_code");
                tsoCode = getIntent().getExtras().getString("tso_code");
                // Bilingual entry is offered only for these TSO codes
                if (tsoCode.equals("29") || tsoCode.equals("30") || tsoCode.equals("47") || tsoCode.equals("74") || tsoCode.equals("68") || tsoCode.equals("81")) {
                    bilingualEntryText.setVisibility(View.VISIBLE);
                }
            } else if (functionCode.equals("18")) {
                addedLayout.setVisibility(View.VISIBLE);
                loadResidentialStatusMembers();
            } else if (functionCode.equals("24")) {
                loadProfessionMembers();
            } else if (functionCode.equals("27") || functionCode.equals("20") || functionCode.equals("9") || functionCode.equals("22") || functionCode.equals("21") || functionCode.equals("11") || functionCode.equals("8") || functionCode.equals("4")) {
                messageView.setVisibility(View.GONE);
                memberDropDownLayout.setVisibility(View.GONE);
                if (functionCode.equals("21")) {
                    headerLayout.setVisibility(View.GONE);
                }
                loadCertificates2();
            } else if (functionCode.equals("19")) {
                loadCertificates();
                submitButton.setVisibility(View.VISIBLE);
            } else if (!functionCode.equals("2")) {
                loadCorrectedMembers();
            } else {
                loadMemberList();
                submitButton.setVisibility(View.VISIBLE);
            }

            // In the editing state certificateLayout, saveCertificateButton, submitButton,
            // cancelButton and bilingualEntryText get the click listener. clearButton,
            // submitButton2, goBackButton and backButton do not get it here.
            certificateLayout.setOnClickListener(this);
            saveCertificateButton.setOnClickListener(UploadCertificate.this);
            submitButton.setOnClickListener(UploadCertificate.this);
            cancelButton.setOnClickListener(UploadCertificate.this);
            bilingualEntryText.setOnClickListener(UploadCertificate.this);
        }
    }

    /*
     * Screen for finishing an application and optionally adding bank details. District and branch
     * lists come from encrypted requests to ApiUrls.addBankUrl, and the key used for each request is
     * the one returned by the last successful reply.
     */
    File previewFile2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and only shows a hint. Leaving the screen goes through the options
        // menu.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Toast.makeText(getApplicationContext(), "Press Back Button To Go Previous", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Any menu item leaves the screen. Codes "1" and "21" return to EserviceNewRation, and all
        // other codes return to eServicesActivity. functionCode must be set before the menu is
        // used.
        if (functionCode.equals("1")) {
            intent = new Intent(UploadCertificate.this, EserviceNewRation.class);
        } else if (functionCode.equals("21")) {
            intent = new Intent(UploadCertificate.this, EserviceNewRation.class);
        } else {
            intent = new Intent(UploadCertificate.this, eServicesActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so returning does not land back here.
        finish();
        return true;
    }

    /**
     * YES submits without bank details. NO depends on functionCode: "3" opens ReductionMember,
     * "22" opens the bank form, and any other code only closes the prompt.
     */
    public void confirmSkipBankDetails() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UploadCertificate.this);
        builder.setTitle("Proceed WithOut Adding Bank Details");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitMemberApplication();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (functionCode.equals("3")) {
                    Intent intent = new Intent(getApplicationContext(), ReductionMember.class);
                    startActivity(intent);
                    dialogInterface.dismiss();
                } else if (functionCode.equals("22")) {
                    loadBankMembers();
                    Rect rectangle = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UploadCertificate.this, R.style.CustomPopup);
                    ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bank_details, viewGroup, false);
                    // Minimum size is three quarters of the visible frame. For example, 1080 by
                    // 1920 gives at least 810 by 1440.
                    dialogView.setMinimumWidth((int) (rectangle.width() * 3 / 4.0f));
                    dialogView.setMinimumHeight((int) (rectangle.height() * 3 / 4.0f));
                    builder.setView(dialogView);
                    final android.support.v7.app.AlertDialog bankDialog = builder.create();
                    Button saveButton = (Button) dialogView.findViewById(R.id.btnBankSave);
                    // The spinner, IFSC and account fields are rebound to this dialog's views
                    // every time it opens. The district and branch callbacks fill whichever dialog
                    // was opened last.
                    memberSpinner2 = (Spinner) dialogView.findViewById(R.id.spinnerGetMember);
                    bankSpinner = (Spinner) dialogView.findViewById(R.id.spinnerBank);
                    districtSpinner = (Spinner) dialogView.findViewById(R.id.spinnerBankDist);
                    branchSpinner = (Spinner) dialogView.findViewById(R.id.SpinnerBankBranch);
                    ifscView = (TextView) dialogView.findViewById(R.id.ifscCode);
                    closeButton = (ImageView) dialogView.findViewById(R.id.btnclose);
                    accountNoField = (EditText) dialogView.findViewById(R.id.AccountNo);
                    accountNoConfirmField = (EditText) dialogView.findViewById(R.id.confirmAccNo);
                    districtLayout = (LinearLayout) dialogView.findViewById(R.id.districtLayout);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bankDialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bank details are saved only when validateBankForm passes. The dialog
                            // stays open either way.
                            if (validateBankForm()) {
                                saveBankDetails();
                            }
                        }
                    });
                    bankDialog.show();
                }
            }
        });
        builder.create().show();
    }

    public void openPreviewPdf() {
        // Every API level reads the preview from the app's own downloads folder, where it is
        // written.
        previewFile2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + "getsignedApplicationPreview.pdf");
        // The authority must match the FileProvider declared for this app, or no content URI can
        // be built for the file.
        Uri photoURI = FileProvider.getUriForFile(this,
                "in.gov.telvolix.enterationcard.provider",
                previewFile2);
        try {
            Intent pdfopenintent = new Intent(Intent.ACTION_VIEW);
            pdfopenintent.setDataAndType(photoURI, "application/pdf");
            pdfopenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The viewer gets access only through these grants, because it receives a content URI,
            // not a file path.
            pdfopenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfopenintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(pdfopenintent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchBranches() {
        // With no stored key the literal "Error" is used as key material, so a first call needs
        // "member_keys" already saved.
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            // Every value is encrypted with the key stored under "member_keys". A successful reply
            // replaces that key, so these values must be built right before the request and never
            // reused for a later one.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), branchAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encBankCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be cancelled. It closes only when one of the two callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> certificateRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("getBankBranch", response.toString());

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("success")) {
                                // Store the key from this reply at once. The next fetchDistricts
                                // or fetchBranches reads it from preferences, and a call made
                                // before this runs still encrypts with the old key.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();

                                JSONArray jsonArray = obj.getJSONArray("data");
                                // Both lists are cleared first so a new district's branches do not append to the
                                // previous district's.
                                branchNames.clear();
                                applicationItemList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    BranchItem applicationItem = new BranchItem();
                                    // On the first row a "Select Branch" entry is put at index 0
                                    // of both lists, so spinner positions and applicationItemList
                                    // indices stay aligned. With an empty "data" array no adapter
                                    // is set and the spinner keeps its old contents.
                                    if (i == 0) {
                                        applicationItem.setIfscCode("0");
                                        applicationItem.setBranchName("Select Branch");
                                        applicationItemList.add(applicationItem);
                                        applicationItem = new BranchItem();

                                        ifscView.setText("IFSC Code");

                                        branchNames.add("Select Branch");
                                        branchSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                                    }
                                    applicationItem.setBranchName(jsonObject.optString("branchName"));
                                    applicationItem.setBranchCode(jsonObject.optString("branchCode"));
                                    applicationItem.setIfscCode(jsonObject.optString("ifscCode"));
                                    applicationItemList.add(applicationItem);

                                    branchNames.add(jsonObject.optString("branchName"));
                                    branchSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                                    branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            selectedIfsc = applicationItemList.get(position).getIfscCode();
                                            selectedBranch = applicationItemList.get(position).getBranchCode();

                                            // Position 0 is the "Select Branch" entry, so the view
                                            // shows the "IFSC Code" label instead of a code.
                                            if ((branchSpinner.getSelectedItemPosition() == 0)) {
                                                ifscView.setText("IFSC Code");
                                            } else {
                                                ifscView.setText(selectedIfsc);
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                            } else if (status.equals("error")) {
                                // The server's "Invalid Activity" is shown to the user as "Network
                                // Slow". Any other message is shown as sent. A status other than
                                // "success" or "error" shows nothing.
                                String errorObject = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                                if (errorObject.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorObject, R.drawable.network_error);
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

                        Log.e("getSaveCertificateError", error.toString());

                        // The three listed error types only dismiss the progress dialog and log.
                        // Every other error shows the generic "Error" dialog.
                        if (error instanceof NetworkError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof AuthFailureError) {
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> user = new HashMap<String, String>();
                user.put("activity", activityEncoded2);
                user.put("initHash", initHash);
                user.put("funCode", encFunCode);
                user.put("distCode", encDistrictCode);
                user.put("bankCode", encBankCode);
                return user;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(certificateRequest);
    }

    public void fetchDistricts() {
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), districtAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> certificateRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("getBankDistrict_r", response.toString());

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("success")) {
                                // Same key rotation as in fetchBranches: the stored "member_keys"
                                // is replaced on every successful reply and read by the next
                                // request.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();

                                JSONArray jsonArray = obj.getJSONArray("data");
                                certificateNameList.clear();
                                certificateItemList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DistrictItem applicationItem = new DistrictItem();
                                    // Index 0 holds "Select District" in both lists, keeping
                                    // spinner positions equal to certificateItemList indices.
                                    if (i == 0) {
                                        applicationItem.setDistrictCode("0");
                                        applicationItem.setDistrictName("Select District");
                                        certificateItemList.add(applicationItem);
                                        applicationItem = new DistrictItem();

                                        certificateNameList.add("Select District");
                                        districtSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, certificateNameList));
                                    }
                                    applicationItem.setDistrictCode(jsonObject.optString("bankDist_code"));
                                    applicationItem.setDistrictName(jsonObject.optString("bankDist_name"));
                                    certificateItemList.add(applicationItem);

                                    certificateNameList.add(jsonObject.optString("bankDist_name"));
                                    districtSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, certificateNameList));
                                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            districtCode = certificateItemList.get(position).getDistrictCode();

                                            // Only a real district loads branches. Choosing the
                                            // "Select District" entry changes districtCode but
                                            // sends no request.
                                            if (!(districtSpinner.getSelectedItemPosition() == 0)) {
                                                ifscView.setText("");
                                                fetchBranches();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                            } else if (status.equals("error")) {
                                String errorObject = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                                if (errorObject.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorObject, R.drawable.network_error);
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

                        Log.e("getSaveCertificateError", error.toString());

                        // Same error split as in fetchBranches: only unlisted error types reach
                        // the user as a dialog.
                        if (error instanceof NetworkError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof AuthFailureError) {
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> user = new HashMap<String, String>();
                user.put("activity", activityEncoded2);
                user.put("initHash", initHash);
                user.put("funCode", encFunCode);
                return user;
            }
        };
        certificateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(certificateRequest);
    }

    public void showPopup(View v) {

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UploadCertificate.this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
        // Minimum size is a quarter of the visible frame. For example, 1080 by 1920 gives at least
        // 270 by 480.
        dialogView.setMinimumWidth((int) (rectangle.width() * 1 / 4.0f));
        dialogView.setMinimumHeight((int) (rectangle.height() * 1 / 4.0f));
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        Button popupApplicationButton = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
        TextView serviceName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
        TextView applicationNo = (TextView) dialogView.findViewById(R.id.poup_application_no);
        TextView applicationDate = (TextView) dialogView.findViewById(R.id.correctedDate);
        TextView rationNoText = (TextView) dialogView.findViewById(R.id.rationNo);

        serviceName.setText(activityName);
        applicationNo.setText(applicationNumber);
        applicationDate.setText(accessDate);
        // For codes "1" and "21" the ration number field is left blank, and every other code shows
        // rcNo.
        rationNoText.setText(functionCode.equals("1") || functionCode.equals("21") ? "" : rcNo);

        // Only the final step bar stays visible once the application is shown as submitted.
        finalProgressBar.setVisibility(View.VISIBLE);
        progressBarFirst.setVisibility(View.GONE);
        fourthProgressBar.setVisibility(View.GONE);

        popupApplicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes "1" and "21" go to Splash and all others to eServicesActivity. This screen
                // is not finished here.
                Intent intent = (functionCode.equals("1") || functionCode.equals("21")) ? new Intent(getApplicationContext(), Splash.class) : new Intent(getApplicationContext(), eServicesActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /*
     * Screen that loads bank and certificate lists and sends the final submission. Every request sends
     * its fields encrypted with the key currently stored under "member_keys". initHash is the only
     * field sent as is.
     */
    String textValue;
    String encBankFunCode, finalMemberKey;
    TextView houseNames;

    public void loadBanks() {
        // The key must be read here, at call time. A success response replaces it, so a value
        // cached from an earlier request would encrypt with an outdated key.
        encFunCode = preferences.getString("member_keys", "Error");

        // Request fields are encrypted with the session key stored under "member_keys"
        try {
            // NO_WRAP keeps the Base64 text free of line breaks, so each value travels as one form
            // field.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), encFunCode.getBytes(), bankNameAction.getBytes()), Base64.NO_WRAP);
            encBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), encFunCode.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The request runs asynchronously. The listeners below fire later on the main thread.
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getBankName_response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {

                        // The server returns the next key with every success. It must be stored
                        // before any other request is made, because the following call reads
                        // "member_keys" to encrypt.
                        newInitKey = jsonObject.getString("initKey");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        bankNames.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            BankItem bankItem = new BankItem();

                            // A placeholder with code "0" is put at position 0, so spinner
                            // positions match bankItems indices. With three banks returned,
                            // positions 1 to 3 map to them. If "data" is empty, no placeholder is
                            // added and no adapter is set.
                            if (i == 0) {
                                bankItem.setBankCode("0");
                                bankItem.setBankName("Select Bank");
                                bankItems.add(bankItem);
                                bankItem = new BankItem();
                                bankNames.add("Select Bank");
                                bankSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, bankNames));
                            }
                            bankItem.setBankCode(jsonObject1.optString("bankCode"));
                            bankItem.setBankName(jsonObject1.optString("bankName"));
                            bankItems.add(bankItem);
                            bankNames.add(jsonObject1.optString("bankName"));
                            // The adapter is rebuilt on every pass. The list is complete only
                            // after the last iteration.
                            bankSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, bankNames));

                            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The spinner position indexes straight into bankItems, so the
                                    // two lists must stay in the same order.
                                    bankCode = bankItems.get(i).getBankCode();

                                    // Position 0 is the "Select Bank" placeholder. Districts are
                                    // fetched only for a real bank, and the IFSC field is
                                    // reset when that happens.
                                    if (bankSpinner.getSelectedItemPosition() != 0) {
                                        fetchDistricts();
                                        ifscView.setText("");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                    } else if (resStatus.equals("error")) {
                        // The response is parsed again here. The error text sits in
                        // data.errorMessage, not at the top level.
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        // The server's "Invalid Activity" is shown to the user as "Network Slow".
                        // Any other message is shown as received.
                        if (errorMessages.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("getSaveCertificateError", error.toString());
                // Network, server and auth failures are dropped without a dialog, and only the
                // progress dialog is closed. Timeouts and parse errors show "Error".
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", activityEncoded2);
                param.put("initHash", initHash);
                param.put("funCode", encBankFunCode);


                return param;
            }
        };
        // The first attempt waits 5000 ms. Volley's default policy retries once and adds timeout
        // times multiplier, so the retry waits 5000 + 5000 × 1 = 10000 ms.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    public void finalSubmitApplication() {
        // Same key rule as loadBanks: read the current session key, not a cached one.
        finalMemberKey = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), finalSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Final Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Log.e("FinalSubmitResponse", response.toString());

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {
                        accessDate = jsonObject.getString("accessdate");
                        // This branch does not store a new initKey. The stored key stays unchanged
                        // after a final submit.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        // Each objection status flag is removed with commit, which writes
                        // synchronously. The flags are gone before the success dialog appears.
                        preferences.edit().remove("getObjectionsStatus").commit();
                        preferences.edit().remove("transferObjStatus").commit();
                        preferences.edit().remove("getAddObjStatus").commit();
                        preferences.edit().remove("getProfObjStatus").commit();
                        preferences.edit().remove("getReduMemObjStatus").commit();
                        preferences.edit().remove("getChngeResObjStatus").commit();
                        preferences.edit().remove("getTranfrCrdObjStatus").commit();
                        preferences.edit().remove("OwnrshpChngeObjStatus").commit();
                        preferences.edit().remove("surrendrcardObjStatus").commit();
                        preferences.edit().remove("getArdChangeObjStatus").commit();
                        preferences.edit().remove("DupRcObjStatus").commit();
                        preferences.edit().remove("AddrChngeObjStatus").commit();
                        preferences.edit().remove("lpgObjStatus").commit();
                        preferences.edit().remove("bankObjStatus").commit();
                        preferences.edit().remove("getGeneralObjStatus").commit();

                        // The editor obtained above holds no changes, so this apply writes
                        // nothing.
                        editor.apply();
                        DialogHelper errorDialog = new DialogHelper();

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The application number is shown only after the user taps the
                                // success dialog.
                                showPopup(view);
                            }
                        };
                        errorDialog.showDialogWithListener(UploadCertificate.this, "Application Submitted Successfully, Please Note The Application Number For Further Processing...", R.drawable.ic_success, listener);
                    } else if (resStatus.equals("error")) {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        if (errorMessages.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("ErrorResponse", error.toString());

                // Only NetworkError is silent here. Server, auth and timeout errors all show the
                // retry message.
                if (error instanceof NetworkError) {

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While Final Submitting,Try Again ", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", encryptedActivity3);
                param.put("initHash", initHash);
                param.put("funCode", encryptedFunCode2);
                param.put("rcNo", encryptedRcNo3);
                param.put("applNo", encApplNo);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Variant of the final submit that sends TSO and district codes instead of the card number.
     * The launching intent must carry "district_code" and "tso_code" extras. Without extras,
     * getExtras() returns null and this line throws.
     */
    public void submitApplicationWithTso(){
        finalMemberKey = preferences.getString("member_keys", "Error");
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            // This variant uses the "FinalSubmitNoCard" action, so the server tells the two submit
            // paths apart by the action field.
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), finalSubmitNoCardAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // rcNo is encrypted, but this variant's getParams never sends it.
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Final Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Log.e("FinalSubmitResponse", response.toString());

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {
                        accessDate = jsonObject.getString("accessdate");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        // Only the new-card and additional-transfer flags are cleared here. The
                        // card-based submit clears a different set.
                        preferences.edit().remove("getnewRcObjStatus").commit();
                        preferences.edit().remove("getaddtransObjStatus").commit();
                        editor.apply();
                        DialogHelper errorDialog = new DialogHelper();

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                showPopup(view);
                            }
                        };
                        errorDialog.showDialogWithListener(UploadCertificate.this, "Application Submitted Successfully, Please Note The Application Number For Further Processing...", R.drawable.ic_success, listener);
                    } else if (resStatus.equals("error")) {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        if (errorMessages.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("ErrorResponse", error.toString());

                if (error instanceof NetworkError) {

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While Final Submitting,Try Again ", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", encryptedActivity3);
                param.put("initHash", initHash);
                param.put("funCode", encryptedFunCode2);
                param.put("tsoCode", encTsoCode);
                param.put("distCode", encDistrictCode);
                param.put("applNo", encApplNo);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Uses memberKeys2 as the key instead of reading "member_keys", so memberKeys2 must be set
     * before this is called.
     */
    public void loadCertificates2() {
        try {
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            funCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // The activityType field is the encrypted "submit" action.
            activityType =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("CertificateRes", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The new key is stored before "status" is checked. Any reply that carries
                    // "initKey" replaces the session key, even if its data later fails to parse.
                    certInitKey = jsonObject.getString("initKey");

                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("member_keys", certInitKey);
                    editor.apply();

                    // The grid is loaded before the certificate list is parsed. It runs even when
                    // "data" turns out to be missing.
                    loadCertificateGrid();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        CertificateEntry certificateEntry = new CertificateEntry();

                        // Position 0 holds the placeholder with certificate code "0". Spinner
                        // positions then index directly into certificateEntryList.
                        if (i == 0) {
                            certificateEntry.setCertificateCode("0");
                            certificateEntry.setCertificateName("Select Certificate");
                            certificateEntryList.add(certificateEntry);
                            certificateEntry = new CertificateEntry();
                            certificateNames.add("Select Certificate");
                            memberSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                        }
                        certificateEntry.setCertificateCode(jsonObject1.optString("certificateCode"));
                        certificateEntry.setCertificateName(jsonObject1.optString("certificateName"));
                        certificateEntryList.add(certificateEntry);

                        certificateNames.add(jsonObject1.optString("certificateName"));
                        certificateSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                        certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // If the placeholder stays selected, selectedCertificateCode is
                                // "0".
                                selectedCertificateCode = certificateEntryList.get(i).getCertificateCode();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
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

                } else if (error instanceof TimeoutError) {
                    // Timeouts get a toast rather than a dialog. Network errors get neither.
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Signed Certificate List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", certificateActivity);
                param.put("initHash", initHash);
                param.put("funCode", funCodeEncoded);
                param.put("activityType", activityType);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /*
     * Screen for attaching certificates to family members. It loads the member list, or the full
     * member list, for the spinner, then the grid of certificates already added for the application.
     * The behaviour varies by functionCode.
     */
    TextView headerText;
    TextView warningText;
    TextView headerText2;
    Button uploadButton;
    RecyclerView.Adapter certificateAdapter;
    String gridInitKey;
    String professionInitKey;
    String encryptedApplicationNo;
    String encryptedProfessionActivity;
    String rcNoValue;

    public void loadCertificateGrid() {

        // Falls back to the literal "Error" when no key has been stored yet, and that string then
        // becomes the encryption key.
        memberKeys = preferences.getString("member_keys", "Error");
        // The district and TSO extras are read only for codes "21" and "1". Other codes keep
        // whatever districtCode2 and tsoCode already held, and those values are still passed to
        // the adapter.
        if (functionCode.equals("21") || functionCode.equals("1")) {
            districtCode2 = getIntent().getExtras().getString("district_code");
            tsoCode = getIntent().getExtras().getString("tso_code");
        }
        // For code "18" the added section is shown before the request, even if the grid later
        // comes back empty.
        if (functionCode.equals("18")) {
            addedLayout.setVisibility(View.VISIBLE);
        }

        try {
            // Each value is encrypted with the stored "member_keys" value and Base64 encoded
            // without line breaks. A failure in any call leaves that field and the later ones
            // holding their earlier values, and the request is still sent.
            encryptedActivity2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), gridActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            if (functionCode.equals("21") || functionCode.equals("1")) {
                encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            } else {
                encryptedRcNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            }
            encryptedApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable so the user cannot dismiss it mid-request. Both listeners dismiss it
        // first, so it never outlives the response.
        progressDialog.setCancelable(false);

        RequestQueue event = getRequestQueue();
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("MemberGrid_Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {

                                // Every successful response returns a fresh initKey. It replaces
                                // "member_keys" so the next encrypted request uses it, and apply()
                                // makes the new value visible to later reads straight away.
                                gridInitKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                pref.putString("member_keys", gridInitKey);
                                pref.apply();
                                // Cleared before refilling so a repeated load replaces rows
                                // instead of appending to them. An empty appData leaves the
                                // adapter with an empty list.
                                addedCertificateList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                boolean certificateListLoaded = false;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    addedLayout.setVisibility(View.VISIBLE);
                                    JSONObject certificateObject = jsonArray.getJSONObject(i);
                                    AddedCertificate addedCertificate = new AddedCertificate();

                                    addedCertificate.setMemberId(certificateObject.optString("memId"));
                                    addedCertificate.setCertificateCode(certificateObject.optString("certCode"));
                                    addedCertificate.setCertificateName(certificateObject.optString("certName"));
                                    if (functionCode.equals("1")) {

                                        correctionList.add(certificateObject.optString("memId"));
                                        // Every required member has a certificate: move on to the next step
                                        if (correctionList.containsAll(requiredMemberIds)) {
                                            System.out.println("Yup, they're in there!");

                                            // Step "2" marks that all required members are
                                            // covered. The family member picker is hidden and the
                                            // certificate list for that step is loaded.
                                            applicationStep = "2";
                                            familyMemberLayout.setVisibility(View.GONE);
                                            if (!certificateListLoaded) {
                                                certificateListLoaded = true;
                                                reloadCertificateSpinner();
                                            }
                                            // The submit button stays hidden for either server
                                            // wording of a submitted application.
                                            if (applicationStatus.equals("Submitted Application") || applicationStatus.equals("Application is Submitted")) {
                                                submitButton.setVisibility(View.GONE);
                                            } else {
                                                submitButton.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            submitButton.setVisibility(View.GONE);
                                            System.out.println("Yup,Not Maching");
                                        }
                                    }

                                    addedCertificateList.add(addedCertificate);
                                }
                                certificateAdapter = new CertificateListAdapter(addedCertificateList, getApplicationContext(), functionCode, applicationNumber, memberUrl, applicationStatus, activityName,
                                        districtCode2, tsoCode, objections);
                                addedCertRecycler.setAdapter(certificateAdapter);

                            } else {
                                // Codes 18, 9, 27, 20, 5, 19 and 24 keep the outer added section
                                // visible and hide only the inner certificates layout. Every other
                                // code hides the whole added section.
                                LinearLayout hiddenLayout = addedLayout;
                                if (functionCode.equals("18") || functionCode.equals("9")
                                        || functionCode.equals("27") || functionCode.equals("20")
                                        || functionCode.equals("5") || functionCode.equals("19") || functionCode.equals("24")) {
                                    addedLayout.setVisibility(View.VISIBLE);
                                    hiddenLayout = addedCertificatesLayout;
                                }
                                hiddenLayout.setVisibility(View.GONE);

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
                        Log.e("getCertificateErrorRs", error.toString());
                        // A NetworkError shows nothing. A timeout shows a toast, and any other
                        // error shows the dialog.
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encryptedActivity2);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("applNo", encryptedApplicationNo);
                // This branch must match the one in the encryption block. For "21" and "1" only
                // distCode is filled and sent. Any other code sends rcNo, so a code added to one
                // list but not the other posts a param that was never set.
                if (functionCode.equals("21") || functionCode.equals("1")) {
                    params.put("distCode", encDistrictCode);
                } else {
                    params.put("rcNo", encryptedRcNo2);
                }

                return params;
            }
        };

        // Volley's default policy with a 5000 ms first timeout. With one retry and a multiplier of
        // 1, the retry waits 5000 + 5000 × 1 = 10000 ms before a TimeoutError.
        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }

    //Member Spinner
    public void loadMemberList() {

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), loadMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue event = getRequestQueue();
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.additionMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getMemberDataResponse", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The key is kept in memberKeys2 as well as in preferences,
                                // because loadMemberList and loadProfessionMembers encrypt with
                                // the field rather than re-reading "member_keys".
                                memberKeys2 = jsonObject.getString("initKey");


                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                pref.putString("member_keys", memberKeys2);
                                pref.apply();

                                // Runs after the new key is stored, so any read of "member_keys"
                                // from here on returns this response's key.
                                reloadCertificateList();

                                if (jsonObject.has("appData")) {
                                    if (!"null".equals(jsonObject.optString("appData"))) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject familyMemberObject = jsonArray.getJSONObject(i);
                                            MemberItem memberItem = new MemberItem();
                                            // The "Select Member" placeholder is added once, at
                                            // index 0, and only when appData has at least one
                                            // entry. memberItems and memberNames stay index
                                            // aligned, so a spinner position maps straight to
                                            // memberItems.get(position). The placeholder gives
                                            // serial "0".
                                            if (i == 0) {
                                                MemberItem selectItem = new MemberItem();
                                                selectItem.setSerialNo("0");
                                                selectItem.setName("Select Member");
                                                memberItems.add(selectItem);
                                                memberNames.add("Select Member");
                                                ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                                memberSpinner.setAdapter(arrayAdapter);
                                            }
                                            // This endpoint uses "serial_no" and "name_mal". The
                                            // allMember endpoint uses "serialNo" and "memName", so
                                            // the two parsers are not interchangeable.
                                            memberItem.setSerialNo(familyMemberObject.optString("serial_no"));
                                            memberItem.setName(familyMemberObject.optString("name_mal"));
                                            memberItems.add(memberItem);

                                            memberNames.add(familyMemberObject.optString("name_mal"));
                                            ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                            memberSpinner.setAdapter(arrayAdapter);
                                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });

                                        }
                                    }

                                }

                            } else if (status.equals("error")) {

                                JSONObject object = new JSONObject(response);
                                JSONObject object1 = object.getJSONObject("data");
                                String errorMessage = object1.getString("errorMessage");

                                // The server's "Invalid Activity" message is shown as "Network
                                // Slow". Any other message is shown as sent. A status other than
                                // "success" or "error" is ignored.
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                            }
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("rcNo", encryptedRcNo);

                return params;
            }
        };

        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }

    public void loadProfessionMembers() {

        try {
            encryptedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), allMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedProfessionRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // objections is encrypted with the same key and sent as "objections_local_24". A null
            // value throws inside the try, so the request goes out with the earlier
            // encryptedObjections.
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), objections.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue event = getRequestQueue();
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.professionChangeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getProfessionMember", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                professionInitKey = jsonObject.getString("initKey");


                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                // Only the preference is updated here. memberKeys2, which this
                                // method encrypts with, keeps its earlier value.
                                pref.putString("member_keys", professionInitKey);
                                pref.apply();

                                reloadCertificateList();

                                if (jsonObject.has("appData")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("appData");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject familyMemberObject = jsonArray.getJSONObject(i);
                                        MemberItem memberItem = new MemberItem();
                                        if (i == 0) {
                                            MemberItem selectItem = new MemberItem();
                                            selectItem.setSerialNo("0");
                                            selectItem.setName("Select Member");
                                            memberItems.add(selectItem);
                                            memberNames.add("Select Member");
                                            ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                            memberSpinner.setAdapter(arrayAdapter);
                                        }
                                        memberItem.setSerialNo(familyMemberObject.optString("serialNo"));
                                        memberItem.setName(familyMemberObject.optString("memName"));
                                        memberItems.add(memberItem);

                                        memberNames.add(familyMemberObject.optString("memName"));
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                        memberSpinner.setAdapter(arrayAdapter);
                                        memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                selectedSerialNo = memberItems.get(position).getSerialNo();
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                    }
                                }

                            } else if (status.equals("error")) {

                                JSONObject object = new JSONObject(response);
                                JSONObject object1 = object.getJSONObject("data");
                                String errorMessage = object1.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("getProfessionError", error.toString());
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Members List", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedProfessionActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedProfessionRcNo);
                params.put("objections_local_24", encryptedObjections);

                return params;
            }
        };

        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signedApplicationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(memberSelectionReceiver);
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
