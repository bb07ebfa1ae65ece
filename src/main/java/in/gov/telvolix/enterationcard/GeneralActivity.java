/*
 * An Android screen that edits a household's general details, driven by broadcasts, a PDF preview
 * and a server lookup. paramReceiver takes the code and values of one chosen field from a
 * broadcast Intent and uses them to pick and prefill the matching group of inputs. openPdfPreview
 * hands an already written preview PDF to an outside viewer app. fetchAadhaarDetails encrypts its
 * request values into fields and posts them with Volley. On success it stores the returned key,
 * calls fetchSavedApplication, and offers to add Aadhaar numbers for members that have none. The
 * shared state is the key fields, the encoded parameters and the progress dialog.
 */
package in.gov.telvolix.enterationcard;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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

import in.gov.telvolix.enterationcard.model.AadharDetailsModel;
import in.gov.telvolix.enterationcard.h.AttributeItem;
import in.gov.telvolix.enterationcard.model.CardTypeItem;
import in.gov.telvolix.enterationcard.model.DetailItem;
import in.gov.telvolix.enterationcard.h.FormRecord;
import in.gov.telvolix.enterationcard.h.GeneralItem;
import in.gov.telvolix.enterationcard.h.ListItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.RelationItem;
import in.gov.telvolix.enterationcard.h.SchemeItem;
import in.gov.telvolix.enterationcard.h.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state lives in package-private fields, not locals. The network listeners, the
 * getParams override and the broadcast receiver read these values long after the method that set
 * them has returned.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The per-try socket timeout in milliseconds for the Volley retry policy in
     * fetchAadhaarDetails.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 5000;
    LinearLayout electionIdLayout;
    String dobValue;
    String genderValue;
    ArrayList<String> generalNames;
    String religionValue;
    LinearLayout familyAttributeLayout;
    String casteValue;
    String maritalValue;
    String occupationValue;
    String categoryValue;
    LinearLayout layoutSection1;
    String eSectionValue;
    String disabilityValue;
    String waterConnectionValue;
    String electricityValue;
    LinearLayout sectionDetailLayout;
    String houseTypeValue;
    String detailValueText;
    String houseSchemeValue;
    /**
     * Written by fetchAadhaarDetails just before the request is queued, and read later by
     * getParams as the "activity" form value.
     */
    String encodedActivityParam;
    LinearLayout dateSectionLayout;
    String isLandAvailableValue;
    String addressCodeText;
    String isHouseAvailableValue;
    String acres;
    LinearLayout labelSectionLayout;
    String incomeLabelText;
    String cents;
    String webSiteURL;
    /**
     * The encrypted, Base64 form of aadhaarParam, sent as "rcNo" by getParams.
     */
    String encodedRcParam;
    LinearLayout cardDisplayPanel;
    String photoURL;
    String signatureURL;
    String projectName;
    String encodedParameterCode;
    LinearLayout acreTextLayout;
    String encodedFunCode;
    String encodedAppName;
    String pageValueText;
    String savedReason;
    LinearLayout landSectionLayout;
    String dateValueText;
    String statusValueText;
    String remarksCodeText;
    String addressLineText;
    LinearLayout fourWheelerLayout;
    String incomeValueText;
    String vehicleCodeText;
    String ownershipCodeText;
    String contactCodeText;
    LinearLayout electrifiedLayout;
    String bankCodeText;
    String houseNameMal;
    String encryptedRcNo;
    LinearLayout vehicleLayout;
    String encryptedPrintOption;
    String encryptedPreviewFunCode;
    String encryptedOwnerDel;
    LinearLayout isLandAvailableLayout;
    String encryptedSex;
    String encryptedAppName;
    String encApplNo;
    LinearLayout addressSectionLayout;
    /**
     * The first argument to CryptoUtils.aesEncrypt. It must be non-null before fetchAadhaarDetails
     * runs, or getBytes throws inside the try and the encoded fields keep their earlier values.
     */
    String cipherKey;
    String cardAttributeName;
    String rationShopValue;
    ArrayList<AttributeItem> attributeItems;
    LinearLayout houseNoLayout;
    /**
     * Sent unchanged as the "initHash" form value, with no encryption.
     */
    String initHash;
    String memberId;
    String parameterCode;
    ArrayList<String> attributeNames;
    LinearLayout dateLayout;
    String ownerDetailValue;
    String applicationStatus;
    String applicationNumber;
    ArrayList<RelationItem> relationItems;
    LinearLayout contactNoLayout;
    String paramDetailValue;
    String dateDetailValue;
    String codeDetailValue;
    ArrayList<String> relationNames;
    LinearLayout emailIIdLayout;
    String labelDetailValue;
    String ownershipValueText;
    String applicationType;
    ArrayList<ReasonItem> reasonItems;
    LinearLayout itPayLayout;
    String pendingKey;
    String pendingCode;
    String pendingFlag;
    ArrayList<String> reasonNames;
    LinearLayout bankAccountLayout;
    String activityCodeCopy;
    String placeMal;
    String placeNameEng;
    ArrayList<SchemeItem> schemeItems;
    LinearLayout houseSchemeLayout;
    String memberKeyValue;
    Button firstButton;
    String paramKeyValue;
    ArrayList<String> schemeNames;
    Spinner isLandAvailableSpinner;
    String initKeyValue;
    ArrayList<SectionItem> sectionItems;
    Spinner isHouseAvailableSpinner;
    String houseNameEng;
    ArrayList<String> sectionNames;
    Spinner districtSpinner;
    String savedAttributeValue;
    String electricityFlag;
    ArrayList<CardTypeItem> cardTypeItems;
    Spinner wardSpinner;
    String savedYesNo;
    String houseFlag;
    ArrayList<String> cardTypeNames;
    Spinner houseTypeSpinner;
    String landFlag;
    String houseSchemeCode;
    ArrayList<MemberItem> memberItems;
    Spinner houseSchemeSpinner;
    String labelValue;
    String addressDisplayText;
    ArrayList<String> memberNames;
    Spinner waterConnectionSpinner;
    String ownershipDisplayText;
    String bankDisplayText;
    ArrayList<ListItem> listItems;
    Spinner eSectionSpinner;
    String oldDataValue;
    String memberName;
    ArrayList<String> listItemNames;
    Spinner disabilitySpinner;
    String initKey;
    Spinner categorySpinner;
    ArrayList<DetailItem> detailItems;
    Spinner casteSpinner;
    String cardTypeValue;
    Spinner memberSpinner;
    ArrayList<String> detailNames;
    Spinner occupationSpinner;
    String incomeCategoryValue;
    Spinner electricitySpinner;
    /**
     * The plain value that fetchAadhaarDetails encrypts into encodedRcParam.
     */
    String aadhaarParam;
    SharedPreferences sharedpreferences;
    String rationCardNo;
    String wardNo;
    Spinner reasonSpinner;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    String houseNo;
    EditText houseNameMalInput;
    Spinner attributeSpinner;
    RecyclerView recyclerView;
    String pinCode;
    EditText extraEditText;
    Spinner relationSpinner;
    RecyclerView.LayoutManager layoutManager;
    String postOffice;
    EditText addressLine2Input;
    TextView rationCardNumberText;
    RecyclerView.Adapter adapter;
    EditText ageInput2;
    String villageName;
    EditText occupationInput;
    TextView headingText;
    private List<FormRecord> items;
    EditText extraEditText2;
    String talukName;
    EditText acreInput;
    TextView familyCatText;
    File cacheFile;
    File previewPdfFile;
    String districtName;
    EditText centInput;
    TextView applicationNoText;
    /**
     * The second argument to aesEncrypt. A successful Aadhaar response replaces it with the
     * server's "initKey", and later encryptions use that new value.
     */
    String memberKeys;
    String localBodyName;
    EditText consumerNoText;
    TextView applicationStatusText;
    String extraParamValue;
    String mobileNo;
    EditText pensionSchemeNameInput;
    TextView familyValueText;
    String emailId;
    String landlineNo;
    EditText bankAccountInput;
    TextView dateTextView;
    RadioGroup radioGroup;
    String bankName;
    String branchName;
    EditText landAreaInput;
    TextView familyDetailText;
    RadioButton radioButton;
    String memberIdValue;
    String ifscCode;
    EditText remarkInput;
    TextView landDisplayValueText;
    DatePickerDialog datePicker;
    String accountNo;
    String consumerNo;
    EditText dateInput2;
    TextView bankDisplayValueText;
    Button secondButton;
    String lpgConsumerNo;
    String lpgAgency;
    EditText mobileInput;
    TextView emailDisplayText;
    Button thirdButton;
    String vehicleNo;
    String landArea;
    LinearLayout pensionSchemeLayout;
    LinearLayout unitSectionLayout;
    Button fourthButton;
    String monthlyIncome;
    String pensionType;
    LinearLayout idSectionLayout;
    LinearLayout bankSectionLayout;
    Button fifthButton;
    String pensionAmount;
    String cardType;
    LinearLayout cardAttributeLayout;
    LinearLayout categoryLayout;
    EditText electionIdInput;
    String cardCategory;
    String rationShopNo;
    LinearLayout cardSectionLayout;
    LinearLayout isHouseAvailableLayout;
    LinearLayout cardAttrLayout;
    String headOfFamily;
    String relationName;
    LinearLayout applicationNoLayout;
    LinearLayout codeDisplayLayout;
    LinearLayout detailSectionLayout;
    String encodedCardAtrAction;
    String encodedFmlyAtrAction;
    ArrayList<GeneralItem> generalItems;
    LinearLayout familyDisplayLayout;
    String editFunCode = "edit_incomplete";
    String appNumber = "1";
    String attributesAction = "loadAtrbts";
    String activityName = "loadCardAtrVal";
    String attributeKey = "loadFmlyAtrVal";
    String saveDraftKey = "saveDraft";
    String functionCode = "19";
    String electionCode = "4";
    String relationActivity = "getRelation_owner";
    String noFlag = "N";
    String appDataKey = "appdata";
    String defaultValue = "0";
    String submitKey = "Submit";
    /**
     * Holds "0" until paramReceiver overwrites it with the broadcast's "paramCode" extra.
     */
    String fieldMode = "0";
    String editMode = "0";
    String previewActivityValue = "previewData";
    String previewCode = "1";
    /**
     * The plain activity name that fetchAadhaarDetails encrypts into encodedActivityParam.
     */
    String getAadhaarKey = "getAdhaar";
    /**
     * Each broadcast first reveals the radio group and the general sections and hides
     * familyDisplayLayout, then reads all extras into fields. The sender must include "paramCode",
     * because equals is called on fieldMode straight away. A code outside 1–4 and 13–27 shows the
     * general sections but checks no radio button and opens no attribute layout.
     */
    public BroadcastReceiver paramReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            radioGroup.setVisibility(View.VISIBLE);
            sectionDetailLayout.setVisibility(View.VISIBLE);
            layoutSection1.setVisibility(View.VISIBLE);
            familyDisplayLayout.setVisibility(View.GONE);
            fieldMode = intent.getStringExtra("paramCode");
            savedAttributeValue = intent.getStringExtra("paramName");
            editMode = intent.getStringExtra("setEditString");
            savedYesNo = intent.getStringExtra("paramValue");
            savedReason = intent.getStringExtra("paramChangeReason");
            detailValueText = intent.getStringExtra("paramValue1");
            addressCodeText = intent.getStringExtra("paramValue2");
            memberIdValue = intent.getStringExtra("memberId");
            incomeLabelText = intent.getStringExtra("memberName");
            // Codes 13 to 27 select the card-attribute radio button and layout. Only 14, 15 and 27
            // prefill inputs below; the rest just open the layout.
            if (fieldMode.equals("13") || fieldMode.equals("14") ||
                    fieldMode.equals("15") || fieldMode.equals("16") || fieldMode.equals("17") || fieldMode.equals("18") || fieldMode.equals("19")
                    || fieldMode.equals("20") || fieldMode.equals("21") || fieldMode.equals("22") || fieldMode.equals("23")
                    || fieldMode.equals("24") || fieldMode.equals("25") | fieldMode.equals("26") || fieldMode.equals("27")) {
                radioGroup.check(R.id.radioCardAttribute);
                cardAttrLayout.setVisibility(View.VISIBLE);

                // Code 14 fills four inputs. For example, paramValue "A", paramValue2 "B",
                // paramValue1 "null" and paramValue3 "C" give extraEditText "A", houseNameMalInput
                // "B", an empty addressLine2Input and extraEditText2 "C".
                if (fieldMode.equals("14")) {

                    extraEditText.setText(savedYesNo);
                    houseNameMalInput.setText(addressCodeText);

                    // The sender can pass the literal text "null". Putting the constant first also
                    // keeps a missing paramValue1 from throwing here.
                    if ("null".equals(detailValueText)) {

                        addressLine2Input.setText("");
                    } else {
                        addressLine2Input.setText(detailValueText);
                    }

                    extraParamValue = intent.getStringExtra("paramValue3");
                    extraEditText2.setText(extraParamValue);

                }

                // Code 15 puts paramValue in occupationInput and paramValue1 in ageInput2.
                if (fieldMode.equals("15")) {

                    occupationInput.setText(savedYesNo);

                    // Here equals is called on detailValueText itself, so code 15 needs the
                    // paramValue1 extra present. The literal text "null" clears the field.
                    if (detailValueText.equals("null") || detailValueText.equals(null)) {

                        ageInput2.setText("");
                    } else {

                        ageInput2.setText(detailValueText);
                    }

                }

                // Code 27 copies both values without any "null" filtering, so a literal "null"
                // would show as that text.
                if (fieldMode.equals("27")) {

                    mobileInput.setText(savedYesNo);
                    dateInput2.setText(detailValueText);
                }
            }
            // Codes 1 to 4 select the family-attribute radio button and layout. Only 1
            // (dateTextView) and 4 (electionIdInput) prefill, both from paramValue.
            if (fieldMode.equals("1") || fieldMode.equals("2") ||
                    fieldMode.equals("3") || fieldMode.equals("4")) {
                radioGroup.check(R.id.radioFamilyAttribute);
                familyAttributeLayout.setVisibility(View.VISIBLE);
                if (fieldMode.equals("1")) {

                    dateTextView.setText(savedYesNo);
                }

                if (fieldMode.equals("4")) {


                    electionIdInput.setText(savedYesNo);
                }
            }

        }
    };

    /**
     * Only locates and opens the preview file, which must already exist at the chosen path. The
     * viewer gets access through a content URI rather than a file path.
     */
    public void openPdfPreview() {

        // API levels 30 and above use the app-specific Downloads directory. Older levels use the
        // root of shared external storage.
        if (Build.VERSION.SDK_INT > 29) {

            previewPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/generalDetailsPreview.pdf");
        } else {
            previewPdfFile = new File(Environment.getExternalStorageDirectory(), "/generalDetailsPreview.pdf");

        }
        // The authority string must match the FileProvider declared for the app, and the path must
        // be covered by its configured paths. Otherwise getUriForFile throws, and that call sits
        // outside the try below.
        Uri uri1 = FileProvider.getUriForFile(GeneralActivity.this, "in.gov.telvolix.enterationcard.provider", previewPdfFile);

        try {
            Intent intent1 = new Intent("android.intent.action.VIEW");
            intent1.setDataAndType(uri1, "application/pdf");
            // Read and write grants let the outside viewer open the content URI without any
            // storage permission of its own.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encrypts the activity name and aadhaarParam with cipherKey and memberKeys and posts them to
     * Constants.adhaarDetailsUrl. On success it rotates memberKeys and checks each returned member
     * for a missing Aadhaar number.
     */
    public void fetchAadhaarDetails() {

        String adharDetailsUrl = Constants.adhaarDetailsUrl;
        String activity = getAadhaarKey;
        String getNumber = aadhaarParam;

        try {
            //encrypt all parameters
            byte encryptedActivityParam[] = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), activity.getBytes());
            encodedActivityParam = Base64.encodeToString(encryptedActivityParam, Base64.NO_WRAP);

            byte encryptedRcParam[] = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), getNumber.getBytes());
            encodedRcParam = Base64.encodeToString(encryptedRcParam, Base64.NO_WRAP);


        } catch (
                Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable so the user waits. Each response and error path
        // dismisses it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new RequestQueue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Post parameters

        Request<String> postRequest = new StringRequest(1,
                adharDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("AdhaarResponse", "Response received");
                        try {

                            // getString throws JSONException when "status" is missing. The catch
                            // below then only logs it, and the screen changes nothing.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The new key goes into the field and into default
                                // SharedPreferences under "member_keys" before
                                // fetchSavedApplication runs. That call therefore already sees the
                                // rotated key.
                                memberKeys = jsonObject.getString("initKey");

                                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("member_keys", memberKeys);

                                editor.apply();
                                fetchSavedApplication();

                                // Each member is checked on its own, so the prompt dialog can
                                // appear once for every member that matches.
                                JSONArray memberArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < memberArray.length(); i++) {
                                    JSONObject memberObject = memberArray.getJSONObject(i);
                                    AadharDetailsModel aadharDetailsModel = new AadharDetailsModel();
                                    aadharDetailsModel.setUidNo(memberObject.optString("uid_no"));
                                    aadharDetailsModel.setUidNoEntry(memberObject.optString("uid_no_entry"));
                                    aadharDetailsModel.setNri((memberObject.optString("nri")));
                                    // getString is used here although optString was used above, so
                                    // a member missing any of the three keys throws and ends the
                                    // loop. contains matches the text anywhere. For example,
                                    // uid_no "null", uid_no_entry "null" and nri "N" trigger the
                                    // prompt, while nri "Y" does not.
                                    if (memberObject.getString("uid_no").contains("null") && memberObject.getString("uid_no_entry").contains("null") && memberObject.getString("nri").contains("N")) {


                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirming the prompt opens AdhaarDetails on top
                                                // of this screen.
                                                Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(intent);
                                            }
                                        };
                                        new DialogHelper().showDialogWithListener(GeneralActivity.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, listener);
                                    }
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
                        // Network errors are only logged, timeouts show a toast, and every other
                        // VolleyError shows a dialog.
                        if ((error instanceof NetworkError)) {
                            // network errors show no message
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            new DialogHelper().showDialog(GeneralActivity.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encodedActivityParam);
                params.put("rcNo", encodedRcParam);
                params.put("initHash", initHash);

                return params;
            }
        };

        // A 5000 ms timeout, one retry and a backoff multiplier of 1.0 give each of the two
        // attempts 5000 ms, about 10 seconds at most before onErrorResponse.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));
        requestQueue.add(postRequest);
    }


}
