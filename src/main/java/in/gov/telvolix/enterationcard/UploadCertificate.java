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

/**
 * Screen for uploading certificates and the signed application. Each server call encrypts its
 * parameters with aes256key and the init key stored under "member_keys", and each response hands
 * back the next init key.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {

    String sessionKeyValue = "";
    String englishActivity = "englishData";
    String bilingualAction = "saveBilingual";
    String saveFlag2 = "Y";
    String accCheckValue = "1";
    String langCode2 = "";
    String allMemberActivity = "allMember";
    String transIdAction = "GetTransID";
    ArrayList<String> bilingualList = new ArrayList<>();
    ArrayList<String> memberIdList = new ArrayList<>();
    String bilingualString = "";
    String memberIdString = "";
    String bankMembersAction = "getAccount_holders";
    String bankNameAction = "getBank_name";
    String districtAction = "getBank_district";
    String branchAction = "getBank_branch";
    String saveBankAction = "saveBank";
    String memUploadActivity = "getMemUpload";
    String certificateAction = "getCertificate";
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
    String previewActivity = "previewData";
    String loadSelectedMemberAction = "load_selectedMember";
    String generalCertActivity = "addCertificates_for_gnrl";
    String appDataKey = "appdata";
    String printOptionValue = "2";
    String certificateCode = "45";
    String submitAction2 = "submit";
    String submitFunction = "Submit";
    String defaultSlNo = "0";
    String finalSubmitKey = "final_submit";
    String attachTransferAction = "attachCard_addtransfer";
    String applicationStep = "1";
    int currentStep = 1;
    /**
     * Stage labels for the step bars. The full set has four stages, while the short and upload
     * sets have three.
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
    Button submitButton;
    String bankCode;
    ArrayList<String> branchNames;
    Button cancelButton;
    String districtCode;
    ArrayList<ApplicationItem> applicationItems;
    long fileSize;
    Button clearButton;
    String branchCode;
    ArrayList<String> applicationNames;
    Toolbar toolbar;
    Button paymentButton;
    String feeStatus;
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
    String serialNo;
    EditText ownerNameField;
    String transIdOption;
    String nameEng;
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
    String memberName;
    TextView infoText2;
    int memberCount;
    TextView heading;
    String parameterValue;
    File certFile;
    Spinner memberSpinner;
    String parameterCodeNumber;
    StateProgressBar firstProgressBar;
    Spinner certificateSpinner;
    String cardStatus;
    ArrayList<MemberItem> memberItems;
    StateProgressBar secondProgressBar;
    LinearLayout certSpinnerLayout;
    String langCode;
    ArrayList<String> memberNames;
    StateProgressBar thirdProgressBar;
    LinearLayout headingSection;
    String activityCode;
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
            memberIdString = TextUtils.join(",", memberIdList);
            bilingualString = TextUtils.join(",", bilingualList);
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
                signedApplicationLayout.setVisibility(View.GONE);
                StateProgressBar visibleProgressBar;
                // Function codes 1, 24, 25 and 26 show finalProgressBar and hide the third and
                // fifth bars. Every other code shows thirdProgressBar and hides finalProgressBar.
                if (!functionCode.equals("25") && !functionCode.equals("24")
                        && !functionCode.equals("26") && !functionCode.equals("1")) {
                    finalProgressBar.setVisibility(View.GONE);
                    visibleProgressBar = thirdProgressBar;
                } else {
                    fifthProgressBar.setVisibility(View.GONE);
                    thirdProgressBar.setVisibility(View.GONE);
                    visibleProgressBar = finalProgressBar;
                }
                // functionCode, feeStatus and cardStatus must already be set when this broadcast
                // arrives.
                visibleProgressBar.setVisibility(View.VISIBLE);
                secondProgressBar.setVisibility(View.GONE);
                // Payment is shown only when feeStatus is not "0", functionCode is neither 25 nor
                // 20, and cardStatus is not "1". In every other case the submit button is shown.
                uploadApplicationButton.setVisibility(View.GONE);
                (!feeStatus.equals("0") && !functionCode.equals("25")
                        && !functionCode.equals("20") && !cardStatus.equals("1")
                        ? paymentButton : submitButton).setVisibility(View.VISIBLE);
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
    public void loadCertificateList2(){

        // If no key has been stored yet, the string "Error" is used as the init key bytes.
        certInitKey = preferences.getString("member_keys","Error"); //To get the latest certInitKey

        // Both lists are emptied before the request, so the spinner lists stay empty until a
        // response arrives. They also stay empty if the call fails.
        certificateEntryList.clear();
        certificateNames.clear();

        try {
            // The init key has to be read before these are encrypted, because the server accepts
            // only values built with its most recent key. If encryption throws, the fields keep
            // their previous values and the request is still sent.
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            memberKeys = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);

            if (functionCode.equals("1")){
                // Only function code 1 sends "opt", and it carries applicationStep ("1").
                encryptedOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), applicationStep.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled, so both the response path and the error path must
        // dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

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
     * Same request as loadCertificateList2, except that the certificate grid is also refreshed
     * from the response.
     */
    public void reloadCertificateList(){

        // If no key has been stored yet, the string "Error" is used as the init key bytes.
        certInitKey = preferences.getString("member_keys","Error"); //To get the latest certInitKey

        certificateEntryList.clear();
        certificateNames.clear();

        try {
            // The init key has to be read before these are encrypted. If encryption throws, the
            // previous field values are still sent.
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            memberKeys = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);

            if (functionCode.equals("1")){
                encryptedOption = Base64.encodeToString(CryptoUtils.aesEncrypt(aes256key.getBytes(), certInitKey.getBytes(), applicationStep.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled, so both listeners must dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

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

}
