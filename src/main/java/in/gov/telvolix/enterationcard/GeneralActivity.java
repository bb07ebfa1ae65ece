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
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import java.util.Calendar;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import in.gov.telvolix.enterationcard.h.StringWrapperX;
import in.gov.telvolix.enterationcard.h.WardItem;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import com.android.volley.AuthFailureError;
import com.android.volley.RetryPolicy;
import android.view.WindowManager;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import in.gov.telvolix.enterationcard.adapter.GeneralEditedAdapter;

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
    String vehicleRegNo;
    ArrayList<String> generalNames;
    /**
     * Code of the option picked in casteSpinner; "Y" shows vehicleLayout.
     */
    String fourWheelerFlag;
    /**
     * familyAttributeLayout is not referenced in fetchAllAttributes.
     */
    LinearLayout familyAttributeLayout;
    String casteValue;
    String encVehicleNo;
    String encFourWheeler;
    String memberSerialNo;
    LinearLayout layoutSection1;
    String eSectionValue;
    String disabilityValue;
    String waterConnectionValue;
    String electricityValue;
    LinearLayout sectionDetailLayout;
    String houseTypeValue;
    /**
     * Saved value used only to restore a form in edit mode. It is matched by display label in the
     * eSection, houseScheme and houseType spinners, or copied into landAreaInput,
     * pensionSchemeNameText, rationCardInput or centInput, depending on parameterCode.
     */
    String detailValueText;
    String houseSchemeValue;
    /**
     * Written by fetchAadhaarDetails just before the request is queued, and read later by
     * getParams as the "activity" form value.
     */
    String encodedActivityParam;
    LinearLayout dateSectionLayout;
    String isLandAvailableValue;
    /**
     * Saved text written back in edit mode: into consumerNoText for code "16" and into
     * bankAccountInput for code "23", each time the nested spinner gains an entry.
     */
    String addressCodeText;
    String isHouseAvailableValue;
    String acres;
    LinearLayout labelSectionLayout;
    /**
     * Member name the member spinner is moved to when fieldMode is 1 to 4.
     */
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
    String pensionName;
    String encodedParameterCode;
    LinearLayout acreTextLayout;
    String encodedFunCode;
    String encodedAppName;
    String encTribeCode;
    /**
     * Reason label to preselect in reasonSpinner in edit mode. It is compared with
     * reason_description text, not with reason_code.
     */
    String savedReason;
    LinearLayout landSectionLayout;
    /**
     * Set by the code "25" branch to the opposite of oldData, with "Y" mapping to "N" and every
     * other value to "Y".
     */
    String toiletFlag;
    String encPurmbook;
    String encAdrLocation;
    String memberGender;
    LinearLayout fourWheelerLayout;
    String relationCode;
    String encOwnHouse;
    String encLandPhone;
    String encHouseName;
    LinearLayout electrifiedLayout;
    String encSlNo;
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
     *
     * First key argument passed to CryptoUtils.aesEncrypt for all three encrypted parameters. It
     * must be set before loadAttributes runs, because getBytes is called on it inside the try
     * block; if it is null, the catch below absorbs the exception and the request is still sent.
     *
     * First argument to every CryptoUtils.aesEncrypt call here. If it is null, getBytes throws
     * inside the try, the catch logs it, and the request goes out with whatever encoded values the
     * fields already held.
     *
     * Passed as the first argument to every CryptoUtils.aesEncrypt call; it must be non-null before
     * fetchSavedApplication, since getBytes is called on it.
     */
    // cipher key
    String cipherKey;
    String encEleConsumer;
    String encPensionName;
    ArrayList<AttributeItem> attributeItems;
    LinearLayout houseNoLayout;
    /**
     * Sent unchanged as the "initHash" form value, with no encryption.
     *
     * initHash is sent unencrypted as its own request parameter. initKey receives the key from
     * each successful reply. memberKeys is the key read back from preferences at the start of
     * loadAttributes and used as the second key argument for every encryption in that call.
     *
     * Sent unchanged as the initHash form parameter, without the encryption that the other four
     * parameters get.
     */
    String initHash;
    String memberId;
    /**
     * Code of the attribute chosen last, set by the attribute spinner listener.
     *
     * Code of the attribute at the selected spinner position. It is compared as a string against
     * 13 to 27 to decide which section to show.
     *
     * Selects which branch of the reply handler runs. It is also encrypted and sent, so the
     * request and the branch always agree on the code.
     */
    String parameterCode;
    /**
     * Labels shown in the attribute spinner, kept index-aligned with attributeList so a spinner
     * position can be looked up there.
     */
    ArrayList<String> attributeNames;
    LinearLayout dateLayout;
    String encWardId;
    String applicationStatus;
    String applicationNumber;
    ArrayList<RelationItem> relationItems;
    LinearLayout contactNoLayout;
    String paramDetailValue;
    String houseSqft;
    String eleConsumerNumber;
    ArrayList<String> relationNames;
    LinearLayout emailIIdLayout;
    String eSectionCode;
    String encDob;
    /**
     * C routes the save button through validateGeneralForm, F through validateMemberForm; any
     * other value makes the save button do nothing.
     *
     * Plain value that is encrypted and sent as the atriBute request parameter.
     */
    String applicationType;
    ArrayList<ReasonItem> reasonItems;
    LinearLayout itPayLayout;
    /**
     * Encrypted memberSerialNo, sent as the slNO parameter by loadFamilyAttributes.
     */
    String encodedSlNo;
    String encDrinkWater;
    String encReason;
    ArrayList<String> reasonNames;
    LinearLayout bankAccountLayout;
    String activityCodeCopy;
    String placeMal;
    String placeNameEng;
    ArrayList<SchemeItem> schemeItems;
    LinearLayout houseSchemeLayout;
    String memberKeyValue;
    //Button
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
    /**
     * Attribute name the attribute spinner is moved to when fieldMode is 1 to 4.
     *
     * Display name looked up in the spinner adapter to reselect an earlier choice. It is only used
     * when fieldMode is one of the codes 13 to 27.
     */
    String savedAttributeValue;
    String electricityFlag;
    ArrayList<CardTypeItem> cardTypeItems;
    Spinner wardSpinner;
    /**
     * Saved selection used in edit mode. For the yes/no spinners "Y" selects the "Yes" label and
     * anything else selects "No"; for the ward and tribe spinners it is matched as a display name.
     */
    String savedYesNo;
    /**
     * Code of the option picked in categorySpinner; "Y" opens the house scheme section.
     */
    String houseFlag;
    ArrayList<String> cardTypeNames;
    Spinner houseTypeSpinner;
    /**
     * Code of the option picked in isLandAvailableSpinner; "Y" shows acreTextLayout.
     */
    String landFlag;
    /**
     * houseSchemeCode of the entry picked in houseSchemeSpinner.
     */
    String houseSchemeCode;
    ArrayList<MemberItem> memberItems;
    Spinner houseSchemeSpinner;
    String encAdrLocationEng;
    String addressDisplayText;
    ArrayList<String> memberNames;
    Spinner waterConnectionSpinner;
    String encHouseSqft;
    String encHouseType;
    ArrayList<ListItem> listItems;
    Spinner eSectionSpinner;
    String oldDataValue;
    String memberName;
    ArrayList<String> listItemNames;
    Spinner disabilitySpinner;
    /**
     * Key returned by the last successful reply. It is also written to the "member_keys"
     * preference so the next call encrypts with it.
     */
    String initKey;
    Spinner categorySpinner;
    ArrayList<DetailItem> detailItems;
    Spinner casteSpinner;
    String encCent;
    Spinner memberSpinner;
    ArrayList<String> detailNames;
    Spinner occupationSpinner;
    String encSchemeCode;
    Spinner electricitySpinner;
    /**
     * The plain value that fetchAadhaarDetails encrypts into encodedRcParam.
     *
     * Encrypted and sent as the rcNo parameter.
     *
     * Plain value that is encrypted and sent as the rcNo request parameter.
     */
    String aadhaarParam;
    SharedPreferences sharedpreferences;
    String rationCardNo;
    String wardNo;
    Spinner reasonSpinner;
    Toolbar toolbar;
    //Progress Dialog
    /**
     * Non-cancelable loading dialog, shown before the request and dismissed first thing in both
     * the success and error listeners.
     *
     * Must already be created before fetchSavedApplication runs, since that method calls
     * setMessage and show on it directly.
     */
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
     *
     * Key read from preferences under member_keys and used to encrypt the request fields; each
     * successful response replaces it.
     *
     * The first four values come from the preference keys "member_keys", "servc_iv",
     * "servc_init_hash" and "rc_no", and each holds the literal "Error" when its key is absent.
     * applicationType and memberSerialNo are set only by the radio listener, so they stay null
     * until the user picks an option.
     *
     * Member key read from preferences just before encrypting; falls back to the literal "Error"
     * when nothing is stored yet.
     */
    String memberKeys;
    String localBodyName;
    EditText consumerNoText;
    TextView applicationStatusText;
    String extraParamValue;
    String mobileNo;
    EditText pensionSchemeNameInput;
    String emailId;
    String landlineNo;
    EditText bankAccountInput;
    TextView dateTextView;
    RadioGroup radioGroup;
    String bankName;
    String branchName;
    EditText landAreaInput;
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
    /**
     * Shown or hidden together with sectionDetailLayout by the eleYorN choice.
     */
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
    /**
     * Shown together with textHouseAvailableLayout when the ownhouseYorN option picked has code "Y", and hidden
     * when a non-"Y" option is picked.
     */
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
    /**
     * Plain values that are encrypted into request parameters: editFunCode is submitEdit's
     * activity, and functionCode is the funCode for both loadPreview and submitEdit.
     */
    String editFunCode = "edit_incomplete";
    /**
     * Starts as "1" but is replaced by the stored "general_AppNo" preference (or "Error" when
     * absent) each time fetchSavedApplication runs, before it is encrypted and sent as applNo.
     */
    String appNumber = "1";
    //Parameter Actions
    /**
     * Plain action name; it is encrypted into the request's activity parameter, never sent as is.
     */
    String attributesAction = "loadAtrbts";
    /**
     * Plaintext of the activity parameter; it is encrypted again on every call.
     */
    String activityName = "loadCardAtrVal";
    String attributeKey = "loadFmlyAtrVal";
    /**
     * saveDraftKey and submitKey are encrypted into the "activity" parameter, which is the only
     * thing that tells the shared endpoint whether a request is a draft save or a submit.
     */
    String saveDraftKey = "saveDraft";
    /**
     * Passed as the functionCode extra when the certificate upload screen is opened.
     *
     * Passed as the functionCode extra when the reply routes to UploadCertificate.
     */
    String functionCode = "19";
    /**
     * electionCode is the funCode for loadRelations, relationActivity is its activity and noFlag
     * is its ownerDel value.
     */
    String electionCode = "4";
    String relationActivity = "getRelation_owner";
    String noFlag = "N";
    /**
     * Plain value that is encrypted and sent as the "activity" request parameter.
     */
    String appDataKey = "appdata";
    /**
     * Sent to the upload screen as its objections extra.
     *
     * Holds the objection status string; it falls back to "0" when no status is stored and is
     * overwritten by the server's "objections" value on a successful reply.
     */
    String defaultValue = "0";
    String submitKey = "Submit";
    /**
     * Holds "0" until paramReceiver overwrites it with the broadcast's "paramCode" extra.
     *
     * When it holds 1 to 4, the response handler preselects the saved member and attribute in the
     * spinners; with 0, as set here, they stay on the Select entry.
     *
     * Starts as 0, which matches none of the codes checked after each item is added, so by default
     * no earlier choice is reselected.
     *
     * Only the value "2" is checked, in loadRelations, where it makes the spinner preselect the
     * entry labelled savedYesNo.
     *
     * Values "1" to "4" make a loaded reply re-select savedReason in the spinner; the default "0"
     * leaves the spinner at "Select".
     */
    String fieldMode = "0";
    /**
     * "1" puts every branch into restore mode, selecting saved values after each list grows. Any
     * other value leaves each spinner on its first entry, the "Select" label.
     */
    String editMode = "0";
    /**
     * previewActivityValue is loadPreview's activity and oneCode is its printOption.
     */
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
            detailSectionLayout.setVisibility(View.VISIBLE);
            saveCloseLayout.setVisibility(View.VISIBLE);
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
                ((RadioButton) findViewById(R.id.radioCardAttribute)).setChecked(true);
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
                    dateInput.setText(detailValueText);
                }
            }
            // Codes 1 to 4 select the family-attribute radio button and layout. Only 1
            // (dateTextView) and 4 (electionIdInput) prefill, both from paramValue.
            if (fieldMode.equals("1") || fieldMode.equals("2") ||
                    fieldMode.equals("3") || fieldMode.equals("4")) {
                ((RadioButton) findViewById(R.id.radioFamilyAttribute)).setChecked(true);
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
        // app's cache folder.
        if (Build.VERSION.SDK_INT > 29) {

            previewPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/generalDetailsPreview.pdf");
        } else {
            previewPdfFile = new File(getCacheDir(), "/generalDetailsPreview.pdf");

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
     * ApiUrls.adhaarDetailsUrl. On success it rotates memberKeys and checks each returned member
     * for a missing Aadhaar number.
     */
    public void fetchAadhaarDetails() {

        String adharDetailsUrl = ApiUrls.adhaarDetailsUrl;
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
        RequestQueue requestQueue = getSharedRequestQueue();

        // Post parameters

        Request<String> postRequest = new StringRequest(Request.Method.POST,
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

    /*
     * Screen for entering a ration card application's general details and member attributes, driven by
     * a single server call plus a set of buttons. loadFamilyData encrypts the request fields with the
     * stored member key, posts them, and fills the member and attribute spinners from the reply. It
     * also stores the reply's new key so the next call uses it. The spinner listeners copy the chosen
     * member's serial, age and gender into fields, and show the one input layout that matches the
     * chosen attribute code. onClick sends each button to saving, submitting, certificate upload,
     * preview or date entry.
     */
    // init hash and key sent by the server
    String init_hash;
    // member spinner list
    ArrayList<String> cardCategoryList;
    // hold member item
    ArrayList<MemberItem> member_list;
    String activityParameter;
    String electionIDValue;
    String incomeValue;
    //Shared Preference
    /**
     * Reassigned to the default shared preferences after each successful reply, so from then on
     * the member key is read from and written to that store.
     */
    SharedPreferences preferences;
    /**
     * The encoded fields are filled in loadFamilyData and read later by getParams when Volley
     * builds the request body.
     *
     * Base64 text of the encrypted action, aadhaarParam and applicationType. They are kept as
     * fields because getParams() in the request reads them when the request is sent, not when it is built.
     *
     * Base64 text of the encrypted activityName, sent as the "activity" parameter.
     *
     * Base64 ciphertexts for the fields that every save request carries: the activity word, the rc
     * number, the application type, the parameter code, the reason text and the serial number.
     */
    String encodedActivity;

    /**
     * Base64 text of the encrypted aadhaarParam, sent as the "rcNo" parameter.
     */
    String encodedRcNo;
    /**
     * Base64 text of the encrypted applicationType, sent as "atriBute".
     */
    String encodedAttribute;
    String ageInput;

    ArrayList<AttributeItem> attributeList;

    Button generalSaveButton;

    LinearLayout layoutSection2;


    /**
     * Fires one request and returns at once; every result arrives in the Volley callbacks below.
     * The member list and the two label lists are emptied first so that a reload does not add to
     * the old entries. If member_keys is missing from preferences, the literal Error is used as
     * the key.
     */
    public void loadFamilyData() {
        memberKeys = preferences.getString("member_keys", "Error");

        member_list.clear();
        cardCategoryList.clear();
        attributeNames.clear();

        // encrypt the strings
        try {


            // Each value goes to CryptoUtils.aesEncrypt together with cipherKey and the member
            // key, and the returned bytes are Base64 encoded with NO_WRAP so no line breaks end up
            // in the form field.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    attributesAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    aadhaarParam.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    applicationType.getBytes()), Base64.NO_WRAP);



        } catch (Exception e) {
            // On failure the request is still sent, carrying whatever the encoded fields last
            // held; on a first call that is null.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable so the user cannot use the form until a response or error listener
        // dismisses the dialog.
        progressDialog.setCancelable(false);

        RequestQueue queue = getSharedRequestQueue();
        Request<String> strRequest = new StringRequest(Request.Method.POST,
                ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAllFamilyParameter", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                // The reply carries the next key. Saving it under member_keys
                                // means the next loadFamilyData encrypts with it rather than with
                                // the key used for this request.
                                initKey = jsonObject.getString("initKey");
                                preferences =
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // member list
                                cardCategoryList.clear();
                                JSONArray wardDetails = jsonObject.getJSONArray("members");
                                for (int i = 0; i < wardDetails.length(); i++) {
                                    JSONObject objWard = wardDetails.getJSONObject(i);
                                    MemberItem wardItem = new MemberItem();
                                    // Before the first real member a placeholder with serial 0 is
                                    // added, so spinner position i always matches member_list
                                    // index i. With two members A and B, the spinner shows Select
                                    // Member, A, B and member_list holds Select, A, B. An empty
                                    // members array adds no placeholder and leaves the spinner's
                                    // adapter unchanged.
                                    if (i == 0) {
                                        wardItem.setSerialNo("0");
                                        wardItem.setName("Select");
                                        member_list.add(wardItem);
                                        wardItem = new MemberItem();
                                        cardCategoryList.add("Select Member");
                                        memberSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                                                R.layout.simple_spinner_item, cardCategoryList));
                                    }


                                    wardItem.setSerialNo(objWard.optString("serailNo"));
                                    wardItem.setName(objWard.optString("nameMal"));
                                    wardItem.setAge(objWard.optString("age"));
                                    wardItem.setGender(objWard.optString("gender"));

                                    member_list.add(wardItem);
                                    cardCategoryList.add
                                            (objWard.optString("nameMal"));
                                    // The adapter and listener are replaced on every loop pass;
                                    // only the last ones, built on the full list, remain.
                                    memberSpinner.setAdapter(new ArrayAdapter<String>
                                            (getApplicationContext(),
                                                    R.layout.simple_spinner_item,  cardCategoryList));

                                    // spinner item selected listener
                                    memberSpinner.setOnItemSelectedListener(new
                                                                                    AdapterView.OnItemSelectedListener() {
                                                                                        @Override
                                                                                        public void onItemSelected(AdapterView<?>
                                                                                                                           adapterView, View view, int i, long l) {
                                                                                            // Position 0 gives the placeholder's serial 0 and
                                                                                            // empty age and gender, so these fields are
                                                                                            // overwritten even when nothing real is chosen.
                                                                                            memberSerialNo = member_list.get(i).getSerialNo();
                                                                                            ageInput = member_list.get(i).getAge();
                                                                                            memberGender = member_list.get(i).getGender();

                                                                                            memberSpinner.getSelectedItemPosition();
                                                                                        }

                                                                                        @Override
                                                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                                                        }
                                                                                    });
                                    // update
                                    if (fieldMode.equals("1") || fieldMode.equals("2") ||
                                            fieldMode.equals("3") || fieldMode.equals("4")) {
                                        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) memberSpinner.getAdapter(); //cast to an ArrayAdapter
                                        // ArrayAdapter.getPosition compares by equals and gives -1
                                        // when the saved name is not in the list.
                                        int spinnerPosition = myAdap.getPosition(incomeLabelText);
                                        //set the default according to value
                                        memberSpinner.setSelection(spinnerPosition);
                                    }

                                }


                                // attribute list
                                attributeNames.clear();
                                // Built the same way as the member list: a Select placeholder with
                                // code 0 goes before the first entry, so spinner positions index
                                // into attributeList.
                                JSONArray attributeDetails = jsonObject.getJSONArray("AttriButes");
                                for (int i = 0; i < attributeDetails.length(); i++) {
                                    JSONObject objAttribute = attributeDetails.getJSONObject(i);
                                    AttributeItem attributeItem = new AttributeItem();
                                    if (i == 0) {
                                        attributeItem.setParameterCode("0");
                                        attributeItem.setParameterName("Select");
                                        attributeList.add(attributeItem);
                                        attributeItem = new AttributeItem();
                                        attributeNames.add("Select");
                                        attributeSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                                                R.layout.simple_spinner_item, attributeNames));
                                    }

                                    attributeItem.setParameterCode(objAttribute.optString("parameter_code"));
                                    attributeItem.setParameterName(objAttribute.optString("parameter_name"));
                                    attributeList.add(attributeItem);
                                    attributeNames.add(objAttribute.optString("parameter_name"));
                                    attributeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, attributeNames));
                                    // spinner item selected listener
                                    attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view,
                                                                   int i, long l) {
                                            // Code 4 shows the election ID layout, 3 the IT pay
                                            // layout, 1 the code layout and 2 the card panel, and
                                            // hides the other three each time. A code outside 1 to
                                            // 4 only clears the fields and leaves every layout as
                                            // it was.
                                            parameterCode = attributeList.get(i).getParameterCode();
                                            int selected_position = attributeSpinner.getSelectedItemPosition();
                                            // show the layout that belongs to the chosen attribute
                                            if (selected_position != 0) {
                                                // Runs only for a real choice, before the layouts
                                                // change, so values typed for the previous attribute
                                                // are cleared when another one is picked.
                                                clearAttributeFields();
                                                loadFamilyAttributes();
                                                if (parameterCode.equals("4")) {
                                                    electionIdLayout.setVisibility(View.VISIBLE);
                                                    itPayLayout.setVisibility(View.GONE);
                                                    codeDisplayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                } else if (parameterCode.equals("3")) {
                                                    electionIdLayout.setVisibility(View.GONE);
                                                    itPayLayout.setVisibility(View.VISIBLE);
                                                    codeDisplayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                } else if (parameterCode.equals("1")) {
                                                    // hide others
                                                    codeDisplayLayout.setVisibility(View.VISIBLE);
                                                    electionIdLayout.setVisibility(View.GONE);
                                                    itPayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                }else {
                                                    if (parameterCode.equals("2")) {
                                                        cardDisplayPanel.setVisibility(View.VISIBLE);
                                                        codeDisplayLayout.setVisibility(View.GONE);
                                                        electionIdLayout.setVisibility(View.GONE);
                                                        itPayLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                    // update
                                    if (fieldMode.equals("1") || fieldMode.equals("2") ||
                                            fieldMode.equals("3") || fieldMode.equals("4")) {
                                        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) attributeSpinner.getAdapter(); //cast to an ArrayAdapter
                                        int spinnerPosition = myAdap.getPosition(savedAttributeValue);
                                        //set the default according to value
                                        attributeSpinner.setSelection(spinnerPosition);
                                    }
                                }

                            } else if (status.equals("error")) {
                                // The error text is read from the nested data object, so an error
                                // reply without data.errorMessage throws JSONException and shows
                                // no dialog.
                                JSONObject errorObject = new JSONObject
                                        (response);
                                JSONObject jsonError = errorObject.getJSONObject("data");
                                String errorMesssage = jsonError.getString("errorMessage");
                                // The server's Invalid Activity message is shown to the user as
                                // Network Slow; any other message is shown as received.
                                if (errorMesssage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(GeneralActivity.this, errorMesssage, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a status other than success or error, leaves the
                            // screen with the dialog dismissed and no message.
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getsystemErrorResponse", error.toString());
                        // Errors of type NetworkError are logged above and nothing else happens.
                        if (error instanceof NetworkError) {
                            // nothing is shown for this error
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(GeneralActivity.this, "Error Loading State List", R.drawable.network_error);
                        }
                    }
                }) {
            // form parameters of the request
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values are read then and not
                // when the request object is created. initHash is the only field sent without
                // encryption.
                Map<String, String> params = new HashMap<>();


                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                params.put("rcNo", encodedRcNo);


                return params;
            }


        };


        // First attempt times out after 5000 ms; the retry count and backoff multiplier are the
        // library defaults.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strRequest);
    }

    /**
     * Clears the values typed for the family attributes other than the one just picked, so that a
     * value typed for the previous attribute does not stay behind.
     */
    public void clearAttributeFields() {
        if (!parameterCode.equals("1")) {
            dateTextView.setText("");
        }
        if (!parameterCode.equals("4")) {
            electionIdInput.setText("");
        }
    }


    @Override
    public void onClick(View view) {

        // The checks below are separate ifs rather than else-ifs, so each one compares the clicked
        // view against one control.
        if (view == generalSaveButton) {
            if(applicationType.equals("C")) {
                // saveApplication runs only when the validator for the current application type
                // returns true.
                if (validateGeneralForm()) {
                    // save application details
                    saveApplication();
                }
            } else if(applicationType.equals("F")) {
                if(validateMemberForm()) {
                    // save application details
                    saveApplication();
                }
            }

        }

        if (view == addMoreServiceButton) {
            // Brings back the radio group and first section and hides the family panel.
            radioGroup.setVisibility(View.VISIBLE);
            familyDisplayLayout.setVisibility(View.GONE);
            saveCloseLayout.setVisibility(View.VISIBLE);

        }

        if (view == submitButton) {
            // confirm before submitting
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm To Submit Your Application...?");
            builder.setMessage("Are you sure?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // submitApplication runs only after the user confirms with YES; NO only closes
                    // the dialog.
                    submitApplication();

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        }

        if (view == proceedButton) {
            // The upload screen gets the function code, the application number, the name
            // correction URL as getMemberURL, a fixed activity name and the objections default.
            Intent secondIntent = new Intent(this, UploadCertificate.class);
            secondIntent.putExtra("functionCode", functionCode);
            secondIntent.putExtra("ApplicationNumber", applicationNumber);
            secondIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            secondIntent.putExtra("activityName", "General Details");
            secondIntent.putExtra("objections", defaultValue);
            startActivity(secondIntent);

        }


        if (view == printPreviewButton) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is sent with the permission request; this branch does not start
                // the preview when the permission is missing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                loadPreview();

            }
        }
        // date picker, limited to dates up to today
        if (view == dateTextView) {

            // The picker opens on the current day.
            final Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            datePicker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int day) {
                    // The picker's month starts at 0, so 1 is added. Parts are not zero-padded, so
                    // day 5 with month index 2 is written as 5-3 followed by the year.
                    dateTextView.setText(day + "-" + (month + 1) + "-" + year);

                }
            }, year, month, day);

            datePicker.show();
            // The max date is set on the dialog's picker after show, which still stops later dates
            // from being chosen.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }


    }

    /*
     * Builds a screen, titled "General Details", where the user picks between card attributes and
     * family attributes, then sees only the form sections that belong to that choice. onCreate reads
     * session strings from the default SharedPreferences and binds every view. It hides all optional
     * sections, sets up empty data lists and a vertical RecyclerView, calls fetchAadhaarDetails, and
     * then attaches a RadioGroup listener. That listener sets applicationType and shows the matching
     * layouts before calling loadAttributes or loadFamilyData. The Back key and every toolbar item
     * leave for eServicesActivity and finish this one. paramReceiver is registered for
     * "GeneralActivityEdited" broadcasts only while the activity is resumed.
     */

    /*
     * Acts as the click listener for its own buttons and the date TextView, so every click registered
     * in onCreate is routed back to this activity.
     */
    /**
     * Several layout fields are bound to ids that differ from their field names; for example
     * bankSectionLayout is R.id.waterConLayout and cardSectionLayout is R.id.houseAvilableLayout.
     * Check the findViewById calls in onCreate before relying on a name.
     */
    LinearLayout purambokkeLayout, toiletFacilityLayout, drinkingWaterLayout, phoneNoLayout, homePlanSchemeLayout, textHouseAvailableLayout, saveCloseLayout;
    /**
     * Lists the attribute names. Its selected position indexes both cardAttributeList and
     * attributeList2, and position 0 is always the Select entry added before the first real
     * attribute.
     */
    Spinner parameterSpinner, isHouseAvbleSpinner;
    EditText houseNoInput, houseNameEngInput, engPlaceInput, pensionSchemeNameText, rationCardInput, dateInput;
    TextView  oldDataLeftText, landOptionLeftText, dateDisplayText, newDrinkingStatusText, newItPayStatusText;
    Button printPreviewButton, proceedButton, submitButton, addMoreServiceButton;
    /**
     * Every list field here and below starts empty in onCreate, before fetchAadhaarDetails runs.
     *
     * Display labels backing wardSpinner; cleared at the start of each ward load.
     *
     * Display labels shared by all the yes/no spinners; each yes/no branch clears it before
     * refilling.
     *
     * Labels backing occupationSpinner for the tribe list; cleared when a tribe reply arrives.
     *
     * Labels backing reasonSpinner; rebuilt from the Reasons array on every successful reply.
     */
    //Array Lists
    ArrayList<String> remarksList, districtItemList, nameList, memberList, reasonLabels, stringOptions, cardAttributeList;
    /**
     * Ward items kept in the same order as remarksList, so a wardSpinner position can be looked up
     * here to get its code.
     */
    ArrayList<WardItem> personDetails;
    /**
     * Tribe items, looked up by occupationSpinner position to give tribeCode.
     */
    ArrayList<SchemeItem> cardTypeItemList;
    /**
     * Reason items, looked up by reasonSpinner position to give reasonCode.
     */
    ArrayList<ReasonItem> addressItems;
    /**
     * Electricity section items, looked up by eSectionSpinner position to give eSectionCode.
     */
    ArrayList<SectionItem> choiceItems;
    /**
     * Option items shared by every yes/no spinner (codes 16, 17, 18, 19, 20, 22, 23), indexed by
     * spinner position to find the picked code.
     */
    ArrayList<ListItem> idItemList;
    /**
     * Labels behind both houseSchemeSpinner and houseTypeSpinner, paired with houseSchemeOptions.
     */
    ArrayList<String> educationList;
    /**
     * Kept parallel to nameList so that index k in both lists describes spinner position k, with
     * the "Select" placeholder (code "0") at index 0; the spinner listener depends on this to map
     * a position to a relation code.
     */
    ArrayList<RelationItem> dateItemList;
    /**
     * Assigned an empty ArrayList near the end of onCreate, after the RecyclerView is configured.
     */
    private List<FormRecord> formRecords;
    ArrayList<AttributeItem> cardAttributeItems;
    /**
     * Items behind both houseSchemeSpinner (code 18) and houseTypeSpinner (code 23). Only one of
     * those branches runs per reply, since each needs its own parameterCode.
     */
    ArrayList<StringWrapperX> houseSchemeOptions;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, because those lookups search the view tree this
        // inflates.
        setContentView(R.layout.activity_general);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView txtView = (TextView) toolbar.findViewById(R.id.activityNameText);
        // Clears the built-in title so only the custom activityNameText inside the toolbar shows
        // the screen name.
        toolbar.setTitle("");
        txtView.setText("General Details");
        setSupportActionBar(toolbar);
        // Works only because setSupportActionBar ran first; without it getSupportActionBar would
        // have no bar to return. The Up arrow it enables is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        memberKeys = preferences.getString("member_keys", "Error");
        // cipherKey holds the "servc_iv" value and initHash the "servc_init_hash" value; both fall
        // back to "Error" when the key is missing, so callers cannot tell a missing key from a
        // stored "Error".
        cipherKey=preferences.getString("servc_iv", "Error");
        initHash=preferences.getString("servc_init_hash", "Error");
        aadhaarParam=preferences.getString("rc_no", "Error");
        // Only created here; the request methods show and dismiss it.
        progressDialog=new ProgressDialog(this);
        radioGroup=(RadioGroup) findViewById(R.id.radioAttributes);
        cardAttrLayout = (LinearLayout) findViewById(R.id.cardAttrLayout);
        familyAttributeLayout = (LinearLayout) findViewById(R.id.familyAttribute);
        parameterSpinner=(Spinner) findViewById(R.id.parameterSpinner);
        attributeSpinner=(Spinner) findViewById(R.id.selectParamSpinner);
        addressSectionLayout = (LinearLayout) findViewById(R.id.wardNoLayout);
        houseNoLayout = (LinearLayout) findViewById(R.id.houseNoLayout);
        landSectionLayout = (LinearLayout) findViewById(R.id.placeLayout);
        electrifiedLayout = (LinearLayout) findViewById(R.id.electrifiedLayout);
        ageInput2=(EditText) findViewById(R.id.engPlaceText);
        bankSectionLayout = (LinearLayout) findViewById(R.id.waterConLayout);
        houseSchemeLayout = (LinearLayout) findViewById(R.id.houseSchemeLayout);
        layout19 = (LinearLayout) findViewById(R.id.pensionSchemeLayout);
        fourWheelerLayout = (LinearLayout) findViewById(R.id.fourWheelerLayout);
        categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
        isLandAvailableLayout = (LinearLayout) findViewById(R.id.isLandAvailableLayout);
        isHouseAvailableLayout = (LinearLayout) findViewById(R.id.isHouseAvailableLayout);
        layout24 = (LinearLayout) findViewById(R.id.purambokkeLayout);
        layout25 = (LinearLayout) findViewById(R.id.toiletFacilityLayout);
        layout26 = (LinearLayout) findViewById(R.id.drinkingWaterLayout);
        layout27 = (LinearLayout) findViewById(R.id.phoneNoLayout);
        memberSpinner=(Spinner)findViewById(R.id.memberSpinner);
        reasonSpinner=(Spinner) findViewById(R.id.reasonSpinner);
        wardSpinner=(Spinner)findViewById(R.id.wardNoSpinner);
        districtSpinner=(Spinner)findViewById(R.id.relationDropdown);
        generalSaveButton = (Button) findViewById(R.id.generalSave);
        houseNameMalInput=(EditText) findViewById(R.id.houseNameText);
        extraEditText=(EditText) findViewById(R.id.txtHouseNo);
        addressLine2Input=(EditText) findViewById(R.id.txtHouseSubNo);
        occupationInput=(EditText) findViewById(R.id.placeText);
        extraEditText2 =(EditText) findViewById(R.id.houseNameEngText);
        electricitySpinner=(Spinner) findViewById(R.id.houseElectriSpinner);
        idSectionLayout = (LinearLayout) findViewById(R.id.sectionTextLayout);
        sectionDetailLayout = (LinearLayout) findViewById(R.id.sectionLayout);
        eSectionSpinner=(Spinner) findViewById(R.id.esectionCode);
        consumerNoText=(EditText) findViewById(R.id.consumerNoText);
        occupationSpinner=(Spinner) findViewById(R.id.tribeCodeSpinner);
        waterConnectionSpinner=(Spinner) findViewById(R.id.waterConnectionSpinner);
        unitSectionLayout = (LinearLayout) findViewById(R.id.waterConnectionLayout);
        landAreaInput=(EditText) findViewById(R.id.waterConsumerNo);
        categorySpinner=(Spinner) findViewById(R.id.getHomeSchemeSpinner);
        houseSchemeSpinner=(Spinner)findViewById(R.id.getSchemeNameSpinner);
        homePlanSchemeLayout = (LinearLayout) findViewById(R.id.homeplanSchemeLayout);
        disabilitySpinner=(Spinner) findViewById(R.id.pensionSchemeSpinner);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        applicationNoText=(TextView) findViewById(R.id.applNumberText);
        labelSectionLayout = (LinearLayout) findViewById(R.id.projectLayout);
        pensionSchemeNameText=(EditText) findViewById(R.id.pensionSchemeName);
        casteSpinner=(Spinner) findViewById(R.id.fourWheelerSpinner);
        vehicleLayout = (LinearLayout) findViewById(R.id.vehicleLayout);
        rationCardInput=(EditText)findViewById(R.id.vehicleRegNo);
        isLandAvailableSpinner=(Spinner) findViewById(R.id.isLandAvbleSpinner);
        acreTextLayout = (LinearLayout) findViewById(R.id.acreTextLayout);
        acreInput=(EditText) findViewById(R.id.acreText);
        centInput=(EditText) findViewById(R.id.centText);
        isHouseAvailableSpinner=(Spinner) findViewById(R.id.isHouseAvbleSpinner);
        cardSectionLayout = (LinearLayout) findViewById(R.id.houseAvilableLayout);
        textHouseAvailableLayout = (LinearLayout) findViewById(R.id.textHouseAvailableLayout);
        houseTypeSpinner=(Spinner) findViewById(R.id.houseTypeSpinner);
        oldDataLeftText=(TextView) findViewById(R.id.purambokkStatus);
        bankDisplayValueText=(TextView) findViewById(R.id.newPurambokstatus);
        landOptionLeftText=(TextView) findViewById(R.id.toiletStatus);
        emailDisplayText =(TextView) findViewById(R.id.newToiletStatus);
        dateDisplayText=(TextView) findViewById(R.id.drinkingWatertatus);
        flag26RightText=(TextView) findViewById(R.id.newDrinkingStatus);
        dateInput=(EditText)findViewById(R.id.txtLandPhoneNo);
        mobileInput=(EditText)findViewById(R.id.txtMobileNo);
        electionIdLayout = (LinearLayout) findViewById(R.id.electionIdLayout);
        itPayLayout = (LinearLayout) findViewById(R.id.itPayLayout);
        rationCardNumberText=(TextView) findViewById(R.id.rationCardNumberText);
        codeDisplayLayout = (LinearLayout) findViewById(R.id.dateOfBirthLayout);
        cardDisplayPanel = (LinearLayout) findViewById(R.id.relationLayout);
        dateTextView=(TextView) findViewById(R.id.dobTextView);
        electionIdInput=(EditText) findViewById(R.id.electionIdText);
        headingText=(TextView) findViewById(R.id.itpayStatus);
        newItPayStatusText =(TextView) findViewById(R.id.newItPayStatus);
        detailSectionLayout = (LinearLayout) findViewById(R.id.reasonLayout);
        saveCloseLayout = (LinearLayout) findViewById(R.id.savecloseLyout);
        familyDisplayLayout = (LinearLayout) findViewById(R.id.generalEditedLayout);
        printPreviewButton = (Button) findViewById(R.id.printPreview);
        proceedButton = (Button) findViewById(R.id.proceedDetails);
        bankAccountInput=(EditText)findViewById(R.id.totalSqrftText);
        submitButton = (Button) findViewById(R.id.submitDetails);
        addMoreServiceButton = (Button) findViewById(R.id.addMoreService);
        // Shows the stored "rc_no" preference value, or "Error" when it was never saved.
        rationCardNumberText.setText(aadhaarParam);
        // Every optional section, plus submitButton and applicationNoLayout, starts GONE. The
        // radio listener later reveals only the layouts for the chosen mode, so a section missing
        // from this list would show before any choice is made.
        cardAttrLayout.setVisibility(View.GONE);
        detailSectionLayout.setVisibility(View.GONE);
        saveCloseLayout.setVisibility(View.GONE);
        familyAttributeLayout.setVisibility(View.GONE);
        addressSectionLayout.setVisibility(View.GONE);
        houseNoLayout.setVisibility(View.GONE);
        landSectionLayout.setVisibility(View.GONE);
        electrifiedLayout.setVisibility(View.GONE);
        bankSectionLayout.setVisibility(View.GONE);
        houseSchemeLayout.setVisibility(View.GONE);
        layout19.setVisibility(View.GONE);
        fourWheelerLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        isLandAvailableLayout.setVisibility(View.GONE);
        isHouseAvailableLayout.setVisibility(View.GONE);
        layout24.setVisibility(View.GONE);
        layout25.setVisibility(View.GONE);
        layout26.setVisibility(View.GONE);
        layout27.setVisibility(View.GONE);
        idSectionLayout.setVisibility(View.GONE);
        sectionDetailLayout.setVisibility(View.GONE);
        unitSectionLayout.setVisibility(View.GONE);
        homePlanSchemeLayout.setVisibility(View.GONE);
        labelSectionLayout.setVisibility(View.GONE);
        vehicleLayout.setVisibility(View.GONE);
        acreTextLayout.setVisibility(View.GONE);
        cardSectionLayout.setVisibility(View.GONE);
        textHouseAvailableLayout.setVisibility(View.GONE);
        electionIdLayout.setVisibility(View.GONE);
        itPayLayout.setVisibility(View.GONE);
        codeDisplayLayout.setVisibility(View.GONE);
        cardDisplayPanel.setVisibility(View.GONE);
        familyDisplayLayout.setVisibility(View.GONE);
        // submitButton is hidden here but still gets a click listener below, so it only responds
        // once other code makes it visible.
        submitButton.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        // All six views share one listener, so the click handler has to tell them apart by view
        // id.
        generalSaveButton.setOnClickListener(this);
        dateTextView.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        printPreviewButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addMoreServiceButton.setOnClickListener(this);
        attributeList=new ArrayList<AttributeItem>();
        attributeNames=new ArrayList<String>();
        personDetails=new ArrayList<WardItem>();
        remarksList=new ArrayList<String>();
        member_list=new ArrayList<MemberItem>();
        memberList=new ArrayList<String>();
        choiceItems=new ArrayList<SectionItem>();
        educationList=new ArrayList<String>();
        cardTypeItemList=new ArrayList<SchemeItem>();
        districtItemList=new ArrayList<String>();
        dateItemList=new ArrayList<RelationItem>();
        nameList=new ArrayList<String>();
        attributeList2=new ArrayList<>();
        cardAttributeList=new ArrayList<>();
        addressItems=new ArrayList<ReasonItem>();
        reasonLabels=new ArrayList<String>();
        idItemList=new ArrayList<ListItem>();
        stringOptions=new ArrayList<String>();
        houseTypeOptions=new ArrayList<String>();
        houseSchemeOptions=new ArrayList<StringWrapperX>();
        cardCategoryList=new ArrayList<String>();
        recyclerView=(RecyclerView) findViewById(R.id.generaldetailsRecycler);
        // Uses the application context with vertical orientation and no reversal, so items run top
        // to bottom.
        layoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its adapter's contents do not change its own
        // size, so it can skip a full layout pass on updates.
        recyclerView.setHasFixedSize(true);
        cardAttributes=new ArrayList<>();
        // Runs only after every list field and the RecyclerView are assigned, so code it reaches
        // finds them non-null. It also runs before the radio listener exists, so nothing a radio
        // change triggers can run ahead of it.
        fetchAadhaarDetails();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Looks up the checked button by the id the group passes in, then picks the branch
                // by comparing its label text.
                radioButton=(RadioButton) findViewById(checkId);
                // The branch depends on the exact label "Card Attributes", so renaming the button
                // in the layout without changing this string makes the selection do nothing.
                if(radioButton.getText().equals("Card Attributes"))
                {
                    cardAttrLayout.setVisibility(View.VISIBLE);
                    familyAttributeLayout.setVisibility(View.GONE);
                    detailSectionLayout.setVisibility(View.VISIBLE);
                    saveCloseLayout.setVisibility(View.VISIBLE);
                    // Marks the request as card mode ("C") and resets memberSerialNo to "0". These
                    // are set before loadAttributes so that method sees the new mode.
                    applicationType="C";
                    memberSerialNo="0";
                    loadAttributes();
                }
                else if(radioButton.getText().equals("Family Attributes"))
                {
                    familyAttributeLayout.setVisibility(View.VISIBLE);
                    cardAttrLayout.setVisibility(View.GONE);
                    // Family mode sets applicationType to "F" but does not touch memberSerialNo, so
                    // it keeps whatever the card branch last set, or null if card mode was never
                    // chosen.
                    applicationType="F";
                    detailSectionLayout.setVisibility(View.VISIBLE);
                    saveCloseLayout.setVisibility(View.VISIBLE);
                    // Called after the family section and the shared detail and save/close
                    // sections become visible.
                    loadFamilyData();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent=new Intent(GeneralActivity.this,eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            // Keys other than Back go to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ignores which item was chosen. The Up arrow and any other toolbar item all start
        // eServicesActivity and finish this activity, and always return true.
        Intent intent=new Intent(GeneralActivity.this,eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, keeping the two calls paired. While
        // paused the activity receives no "GeneralActivityEdited" broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paramReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume with an in-process LocalBroadcastManager, so only broadcasts
        // with action "GeneralActivityEdited" sent inside this app reach paramReceiver, and only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(paramReceiver,
                new IntentFilter("GeneralActivityEdited")
        );
    }

    @Override
    protected void onDestroy() {
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue sharedRequestQueue;

    /** One queue for every request of this screen, made on first use and stopped in onDestroy. */
    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    /*
     * Loads the list of card attributes from the general-details endpoint, fills a spinner with them
     * and, as the user picks one, shows the single input section that matches the picked attribute
     * code while hiding all the others. loadAttributes reads the stored member key and encrypts three
     * values with cipherKey and that key: the action name, aadhaarParam and applicationType. It then
     * posts them together with initHash. A successful reply carries a new initKey that is written back
     * under member_keys, so call order matters: each request is encrypted with whatever key the last
     * successful reply stored. The reply's attribute array becomes two parallel lists, display names
     * in cardAttributeList and items with codes in attributeList2, and both are indexed by spinner
     * position.
     */

    /*
     * Holds the view references and request state that loadAttributes, its response handlers and the
     * spinner listener share. Because they are fields and not locals, the handlers and the listener
     * read whatever values the fields hold when they run, which can be well after loadAttributes has
     * returned.
     */
    /**
     * Input sections, one for each attribute code from 13 to 27. The selection listener makes
     * exactly one of them visible for a recognised code, for example addressSectionLayout for 13,
     * layout19 for 19 and layout27 for 27.
     */
    LinearLayout layout19, layout24, layout25, layout26, layout27;
    /**
     * Attribute items in spinner order. Each one carries the code that the selection listener
     * reads by position to choose which section to show.
     */
    ArrayList<AttributeItem> attributeList2;
    String optionValue;
    /**
     * Sends one encrypted request and fills the spinner from the reply. It must run after
     * preferences, progressDialog, parameterSpinner, both lists and every section layout are set,
     * because all of them are used without null checks. The method returns as soon as the request
     * is queued, and the spinner is filled later inside the first response handler.
     */
    public void loadAttributes() {
        // Key stored by the last successful reply. If none has been stored yet, the default text
        // Error is passed to the encryption as the key instead.
        memberKeys = preferences.getString("member_keys", "Error");
        // Clears only the display names, so that a repeated load does not show names from the
        // previous reply alongside the new ones.
        cardAttributeList.clear();

        try {
            //Encrypting data
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), attributesAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationType.getBytes()), Base64.NO_WRAP);
        }catch (Exception e){
            // If any encryption throws, only the stack trace is printed and the request is still
            // sent. Encoded fields that were not reached keep the values from an earlier call, or
            // stay null on the first call.
            e.printStackTrace();
        }

        //Showing progress Bar
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable after show so that the back key cannot close it while the request is
        // outstanding. Each of the two response handlers dismisses it as its first step.
        progressDialog.setCancelable(false);

        //Request
        RequestQueue requestQueue = getSharedRequestQueue();
        // 1 = POST
        Request<String> postRequest = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    // First handler: receives the reply body as text and parses it as a JSON
                    // object with a status field.
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before any parsing, so the dialog closes even when the JSON
                        // below turns out to be malformed.
                        progressDialog.dismiss();
                        Log.e("getAllParameterResponse", response.toString());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getString throws if status is missing, and the catch at the end
                            // handles that. A status other than success or error leads to no
                            // further action beyond closing the dialog.
                            String statusMessage = jsonObject.getString("status");
                            if (statusMessage.equals("success")){
                                // The reply's initKey replaces member_keys, so the next
                                // loadAttributes call encrypts with it. SharedPreferences.apply
                                // updates the in-memory value at once and writes it to disk later,
                                // so an immediate second read already sees the new key.
                                initKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // The array key is spelled AttriButes and is read exactly as
                                // written. If it is missing, getJSONArray throws, the catch
                                // handles it, and no item is added.
                                JSONArray parametersJsonArray = jsonObject.getJSONArray("AttriButes");
                                // An empty array adds nothing at all, not even the Select entry,
                                // so the spinner keeps whatever adapter it had before.
                                for (int i = 0; i < parametersJsonArray.length(); i++){
                                    JSONObject eachParameterObject = parametersJsonArray.getJSONObject(i);
                                    AttributeItem holder = new AttributeItem();

                                     // Before the first real attribute is added, a Select entry
                                     // goes to position 0 of both lists. As a result, spinner
                                     // position n and list index n always refer to the same
                                     // attribute. For example, the second attribute in the reply
                                     // ends up at position 2.
                                     if (i == 0){
                                        holder.setCode("0");
                                        holder.setName("Select");
                                        attributeList2.add(holder);
                                        holder = new AttributeItem();
                                        cardAttributeList.add("Select");
                                        parameterSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                                R.layout.simple_spinner_item, cardAttributeList));
                                    }

                                    // optString does not throw on a missing key. An item that
                                    // lacks parameter_code therefore matches none of the section
                                    // codes, and selecting it changes no visibility.
                                    holder.setCode(eachParameterObject.optString("parameter_code"));
                                    holder.setName(eachParameterObject.optString("parameter_name"));
                                    holder.setWardName(eachParameterObject.optString("urbrurwardnamemal"));
                                    attributeList2.add(holder);
                                    // The name is added in the same iteration as the item, which
                                    // keeps the two lists the same length and in the same order.
                                    cardAttributeList.add(eachParameterObject.optString("parameter_name"));
                                    // The adapter is rebuilt with the whole list in every
                                    // iteration. The one built after the final item is the adapter
                                    // that remains on the spinner.
                                    parameterSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, cardAttributeList));


                                    parameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The code is read by position before the position
                                            // check below, so fetchAllAttributes is also called
                                            // when the Select entry is chosen.
                                            parameterCode=attributeList2.get(position).getCode();
                                            fetchAllAttributes();
                                            // Position 0 is the Select entry. For that position no
                                            // section is shown or hidden, and the layouts keep the
                                            // visibility they had from the previous choice.
                                            if(parameterSpinner.getSelectedItemPosition()!=0) {
                                                // Each branch shows one section and sets the other
                                                // fourteen to GONE. For example, code 18 makes
                                                // houseSchemeLayout visible and hides houseNoLayout,
                                                // addressSectionLayout, landSectionLayout and the
                                                // rest. A code outside 13 to 27 changes nothing. A
                                                // new section has to be added as GONE to every
                                                // existing branch, or it stays visible after another
                                                // code is picked.
                                                if (parameterCode.equals("13")){
                                                    addressSectionLayout.setVisibility(View.VISIBLE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("14")){
                                                    houseNoLayout.setVisibility(View.VISIBLE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("15")){
                                                    landSectionLayout.setVisibility(View.VISIBLE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("16")){
                                                    electrifiedLayout.setVisibility(View.VISIBLE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("17")){
                                                    bankSectionLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("18")){
                                                    houseSchemeLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("19")){
                                                    layout19.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);
                                                } else if(parameterCode.equals("20")) {
                                                    fourWheelerLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("21")) {
                                                    categoryLayout.setVisibility(View.VISIBLE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("22")){
                                                    isLandAvailableLayout.setVisibility(View.VISIBLE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("23")){
                                                    isHouseAvailableLayout.setVisibility(View.VISIBLE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("24")) {
                                                    layout24.setVisibility(View.VISIBLE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("25")){
                                                    layout25.setVisibility(View.VISIBLE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("26")){
                                                    layout26.setVisibility(View.VISIBLE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("27")){
                                                    layout27.setVisibility(View.VISIBLE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);

                                                }
                                            }
                                        }


                                        // Left empty, so when the selection is cleared, the
                                        // currently visible section stays as it is.
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });

                                    // This check runs inside the loop, after each item is added,
                                    // so the earlier choice is reselected as soon as its name
                                    // appears in the adapter. Example: with fieldMode 15 and
                                    // savedAttributeValue equal to the second attribute's name,
                                    // position 2 is selected once that name has been added,
                                    // because Select sits at 0 and the first attribute at 1.
                                    if (fieldMode.equals("13") || fieldMode.equals("14") || fieldMode.equals("15") || fieldMode.equals("16")
                                            || fieldMode.equals("17") || fieldMode.equals("18") || fieldMode.equals("19") || fieldMode.equals("20")
                                            || fieldMode.equals("21") || fieldMode.equals("22") || fieldMode.equals("23") || fieldMode.equals("24")
                                            || fieldMode.equals("25") || fieldMode.equals("26") || fieldMode.equals("27")) {
                                        // ArrayAdapter.getPosition compares names with equals and
                                        // returns -1 while the saved name has not yet been added
                                        // to the adapter.
                                        ArrayAdapter adapter1 = (ArrayAdapter) parameterSpinner.getAdapter();
                                        parameterSpinner.setSelection(adapter1.getPosition(savedAttributeValue));
                                    }

                                }

                            }
                            else if (statusMessage.equals("error")){
                                // Error replies carry the message in data.errorMessage. The text
                                // Invalid Activity is shown to the user as Network Slow, and any
                                // other message is shown exactly as received, with the network
                                // error icon.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                }else {
                                    new DialogHelper().showDialog(GeneralActivity.this, errorMessage, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is only logged. The dialog is
                            // already dismissed at this point, and any items added before the
                            // failure stay in both lists.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Second handler: takes a VolleyError and, like the first handler, dismisses the
                    // dialog before anything else.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getsystemErrorResponse", error.toString());
                        // A NetworkError is only logged. A TimeoutError shows a long toast, and
                        // every other error type shows the generic dialog about failing to get
                        // parameters.
                        if (error instanceof NetworkError) {
                        } else {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(GeneralActivity.this, "Error While getting parameter", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            // Builds the form parameters from the fields at the moment getParams() is called. The key
            // names are sent exactly as written, including the spelling atriBute.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encodedActivity);
                // initHash is the only parameter that is sent without encryption.
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                // rcNo carries the encrypted aadhaarParam, and atriBute above carries the
                // encrypted applicationType.
                params.put("rcNo", encodedRcNo);
                return params;
            }
        };

        // The settings object, built from 5000, 1 and 1.0f, is attached to the request before it
        // is queued, so it is already in place when the request goes out.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        // Queued last. Both handlers above run after loadAttributes has returned, so the fields
        // they use must still be valid at that point.
        requestQueue.add(postRequest);

    }

    /*
     * Runs three encrypted server calls for one application screen, all POSTed through Volley to
     * ApiUrls.commonFunctionUrl: loadPreview fetches a PDF preview and writes it to a file,
     * loadRelations fills a spinner with relation choices, and submitEdit sends an edit request and
     * reopens the screen. Each call reads the current key from the "member_keys" preference. It passes
     * every plain value through CryptoUtils.aesEncrypt with cipherKey and that key, and sends the
     * results Base64-encoded along with initHash. Every "success" response carries a new initKey,
     * which is written back to "member_keys", so the next call encrypts with the newer key; calls are
     * meant to run one after another. Server-side errors are shown through DialogHelper, and transport
     * failures through a toast or a dialog.
     */

    /*
     * The plain inputs cipherKey, applicationNumber, aadhaarParam, ageInput and memberGender are
     * turned into bytes with getBytes(), so they must be non-null before a request method runs.
     * initHash is sent as it is.
     */
    String ageRelation;
    String activity;
    String sexRelation;
    String funCode;
    String owndelRelation;
    String encryptedActivity;
    String applno;
    String rcno;
    String printOption;
    LinearLayout contentLayout;
    String detailValue;
    String encryptedFunCode;
    String codeValue;
    String extraValue;
    String oneCode = "1";

    /**
     * Requests the preview for applicationNumber and aadhaarParam, decodes the Base64 PDF in the
     * reply into generalDetailsPreview.pdf, and then calls openPdfPreview. The progress dialog
     * blocks the screen until one of the listeners dismisses it.
     */
    public void loadPreview() {
        // If the preference is missing, the literal "Error" is used as the key bytes, so this
        // depends on an earlier call having stored a key.
        memberKeys = preferences.getString("member_keys","Error");
        // All five parameters use the same key and cipherKey. If any step throws, the exception is
        // only logged and the request still goes out with whatever these fields held before.
        try {
            activity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), previewActivityValue.getBytes()), Base64.NO_WRAP);
            funCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            rcno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            printOption = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), oneCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Made non-cancelable so the user cannot leave the dialog while the request is in flight;
        // both listeners dismiss it first thing.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getSharedRequestQueue();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("status");
                            // Only the statuses "success" and "error" are handled; any other
                            // status just leaves the dialog dismissed with nothing shown.
                            if (message.equals("success")) {
                                // Key rotation: the returned initKey replaces "member_keys", and
                                // the next request method reads it from there.
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                // The preview is expected as a Base64 string under data.preview. A
                                // missing field throws a JSONException, which is caught and logged
                                // below.
                                String previewData = obj.getJSONObject("data").getString("preview");
                                Log.e("previewData",previewData.toString());
                                NameCorrectionActivity.decodeBase64(previewData);
                                // Above API 29 the file goes into the app-specific Downloads
                                // directory; on older releases it goes to the app's cache
                                // folder.
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    cacheFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/generalDetailsPreview.pdf");
                                } else {
                                    cacheFile = new File(getCacheDir()+"/generalDetailsPreview.pdf");
                                }
                                //Base64 to byte
                                byte[] pdfAsBytes = android.util.Base64.decode(previewData, 0);
                                FileOutputStream os;
                                // The decoded bytes replace any earlier content of the file.
                                os = new FileOutputStream(cacheFile);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                                // Runs only after the stream has been flushed and closed, so the
                                // viewer sees the complete file.
                                openPdfPreview();
                            }
                            else if (message.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");
                                // The server text "Invalid Activity" is replaced by a generic
                                // "Network Slow" dialog; every other error message is shown word
                                // for word.
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);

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
                }, new com.android.volley.Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // NetworkError is only logged. A TimeoutError, which is not a NetworkError subtype
                // in Volley, gets a toast, and any other failure gets the preview error dialog.
                if(!(error instanceof NetworkError)) {
                    if( error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper ();
                        dialogHelper.showDialog(GeneralActivity.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activity);
                params.put("initHash", initHash);
                params.put("funCode", funCode);
                params.put("applNo", applno);
                params.put("rcNo", rcno);
                params.put("printOption", printOption);

                return params;
            }
        };
        // 5000 ms initial timeout, one retry and backoff 1.0, so at most two attempts. The retry's
        // timeout grows to 5000 + 5000 × 1.0 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }


  /**
   * Fetches the relation options for the encrypted ageInput and memberGender, rebuilds nameList
   * and dateItemList, binds them to districtSpinner and installs a listener that rejects relation
   * code "1".
   */
  public void loadRelations() {
        memberKeys = preferences.getString("member_keys","Error");
        // nameList is cleared so that reloading does not duplicate names; it is cleared again on
        // success before the new names are added.
        nameList.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), relationActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), electionCode.getBytes()), Base64.NO_WRAP);
            ageRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), ageInput.getBytes()), Base64.NO_WRAP);
            sexRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), memberGender.getBytes()), Base64.NO_WRAP);
            owndelRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), noFlag.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the message is set here, while both listeners cancel the dialog. Unlike the other
        // two methods, this one never calls show().
        progressDialog.setMessage(getString(R.string.Loading));
        RequestQueue queue = getSharedRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The status is trimmed before comparison, so surrounding whitespace
                            // in the reply does not fall through both branches.
                            String message = obj.getString("status").trim();
                            if (message.equals("success")) {
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                nameList.clear();
                                dateItemList.clear();
                                JSONArray relationArray = obj.getJSONArray("data");
                                // An empty data array leaves both lists and the spinner adapter as
                                // they were.
                                if (relationArray.length() >= 1) {
                                    nameList.clear();
                                    for (int i = 0; i < relationArray.length(); i++) {
                                        JSONObject relationObject = relationArray.getJSONObject(i);
                                        RelationItem dateItem = new RelationItem();
                                        // The placeholder is added before the first real entry,
                                        // which shifts every relation by one. Data
                                        // [{A,"1"},{B,"3"}] gives names [Select, A, B] and codes
                                        // [0, 1, 3].
                                        if (i == 0) {
                                            dateItem.setCode("0");
                                            dateItem.setName("Select");
                                            dateItemList.add(dateItem);
                                            dateItem = new RelationItem();
                                            nameList.add("Select");
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                    R.layout.simple_spinner_item, nameList);
                                            districtSpinner.setAdapter(adapter);
                                        }
                                        // Two RelationItem objects are added on the first pass:
                                        // the placeholder first, then a fresh item for the first
                                        // relation.
                                        dateItem.setCode(relationObject.optString("relationCode"));
                                        dateItem.setName(relationObject.optString("relationName"));
                                        dateItemList.add(dateItem);
                                        nameList.add(relationObject.optString("relationName"));
                                        // The adapter is rebuilt on every pass, so after the loop
                                        // the spinner shows the full list.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, nameList);
                                        districtSpinner.setAdapter(adapter);

                                        // Set again on every pass; only the last listener stays
                                        // attached, and it reads the shared lists when a selection
                                        // happens.
                                        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // relationCode takes the code at the selected
                                                // position, which is "0" when "Select" is chosen.
                                                relationCode = dateItemList.get(position).getCode();
                                                // Relation code "1" may not be chosen; reset to "Select"
                                                if(districtSpinner.getSelectedItemPosition() != 0) {
                                                    // With the example above, choosing A (code "1") at
                                                    // position 1 shows a toast and moves the selection
                                                    // back to position 0. setSelection fires this
                                                    // listener again, but position 0 passes the check.
                                                    if(relationCode.equals("1")){
                                                        Toast.makeText(getApplicationContext(), "Invalid Relation", Toast.LENGTH_SHORT).show();
                                                        ArrayAdapter myAdap = (ArrayAdapter) districtSpinner.getAdapter();
                                                        int spinnerPosition = myAdap.getPosition("Select");
                                                        //set the default according to value
                                                        districtSpinner.setSelection(spinnerPosition);
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });
                                        // In mode "2" the spinner is preselected to the saved
                                        // label. This is repeated on every pass, so the final list
                                        // decides the position.
                                        if (fieldMode.equals("2")) {

                                            ArrayAdapter myAdap = (ArrayAdapter) districtSpinner.getAdapter();
                                            // ArrayAdapter.getPosition compares with equals and
                                            // returns -1 when savedYesNo is not in the list.
                                            int spinnerPosition = myAdap.getPosition(savedYesNo);
                                            //set the default according to value
                                            districtSpinner.setSelection(spinnerPosition);

                                        }

                                    }

                                }
                            } else if (message.equals("error")) {
                                // Same error mapping as loadPreview, with "Invalid Activity" shown
                                // as "Network Slow".
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                Log.e("getsystemErrorResponse",error.toString());
                // Only timeouts produce a toast here; every other Volley failure is just logged
                // and the spinner keeps its previous contents.
                if(!(error instanceof NetworkError) && error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the encrypted values set above
                // must already be present.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("age", ageRelation);
                params.put("sex", sexRelation);
                params.put("ownerDel", owndelRelation);
                params.put("funCode", encryptedFunCode);

                return params;
            }
        };
        // The same policy as loadPreview: two attempts at most, with timeouts of 5000 ms and then
        // 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Volley delivers both listeners on the main thread, so they can update the spinner and
        // dialog directly.
        queue.add(stringRequest);
    }

   /**
    * Sends editFunCode as the activity, together with the application and ration card values, and
    * on success opens a new GeneralActivity. The screen is blocked while the request runs.
    */
   public void submitEdit() {
        // Like the other methods, this reads the latest stored key instead of the memberKeys
        // field.
        memberKeys = preferences.getString("member_keys", "Error");
        //Encryption of the request params
        try {
            // rcno and applno are shared with loadPreview and are overwritten here with fresh
            // encryptions under the current key.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), editFunCode.getBytes()), Base64.NO_WRAP);
            rcno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            applno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getSharedRequestQueue();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("status");
                            if (message.equals("success")) {
                                // The new key goes into the initKey field and the preference only;
                                // memberKeys keeps its old value until the next method reads the
                                // preference.
                                initKey = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // Starts a fresh GeneralActivity after the key is saved, so that
                                // instance begins with the updated "member_keys" value.
                                Intent general=new Intent(getApplicationContext(),GeneralActivity.class);
                                 startActivity(general);
                            }
                            else if (message.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");

                                // "Invalid Activity" is shown as "Network Slow"; any other server
                                // message is shown word for word.
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // Same transport handling as loadPreview: NetworkError is only logged, a timeout
                // shows a toast, and anything else shows "Error Loading".
                if(!(error instanceof NetworkError)) {
                    if( error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper ();
                        dialogHelper.showDialog(GeneralActivity.this, "Error Loading", R.drawable.network_error);
                    }
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Unlike the other requests, there is no age, sex or print option, only the record
                // identifiers and the function code.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo",rcno);
                params.put("applNo",applno);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        // Two attempts at most: 5000 ms for the first and 10000 ms for the retry with backoff 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /*
     * Sends one POST request that asks the server for the option lists behind a single family
     * attribute, chosen by parameterCode, and turns the reply into spinner choices, yes/no labels and
     * shown or hidden input sections. fetchAllAttributes first encrypts activityName, aadhaarParam,
     * applicationType and parameterCode with cipherKey and the stored member key, then
     * Base64-encodes each into a field; the request's getParams reads those fields when Volley builds
     * the body. On a "success" reply, the server's initKey replaces the stored member key for the next
     * call. One parameterCode branch then fills its spinner and registers a listener that stores the
     * chosen code in a field, and the Reasons list is always loaded last. When editMode is "1",
     * spinners are preselected from savedYesNo, detailValueText and savedReason, so those must be set
     * before the call.
     */

    /*
     * Activity whose widgets, chosen codes and encrypted request values are all plain fields shared by
     * fetchAllAttributes, its Volley callbacks and the spinner listeners. Volley delivers its
     * callbacks on the main thread, so these fields and views are only touched from that thread. Any
     * field read by getParams or by a listener (cipherKey, aadhaarParam, applicationType,
     * parameterCode, initHash, the edit-mode values) must be set before fetchAllAttributes runs.
     */
    /**
     * Code of the tribe picked in occupationSpinner, taken from the tribe_code field of the
     * matching reply entry.
     */
    String tribeCode;
    /**
     * Set by the code "24" branch to the opposite of the server's oldData: "N" gives "Y", and any
     * other value gives "N".
     */
    String purmbookFlag;
    /**
     * Code of the option picked in isHouseAvailableSpinner; "Y" opens the house type section.
     */
    String ownHouseFlag;
    /**
     * urbanruralwardcd of the ward picked in wardSpinner.
     */
    String wardCode;
    /**
     * Raw oldData value from a code "26" reply.
     */
    String oldDataFlag26;
    /**
     * reason_code of the reason picked in reasonSpinner.
     */
    String reasonCode;
    /**
     * Code of the option picked in waterConnectionSpinner; "Y" shows unitSectionLayout.
     */
    String waterConnFlag;
    /**
     * Set by the code "26" branch to the opposite of oldData: "N" gives "Y", anything else gives
     * "N".
     */
    String flag26;
    /**
     * Raw oldData value from a code "25" reply.
     */
    String oldDataFlag25;
    /**
     * Code of the option picked in disabilitySpinner; "Y" shows labelSectionLayout.
     */
    String welfarePensionFlag;
    /**
     * Labels backing eSectionSpinner, in "code-name" form.
     */
    ArrayList<String> houseTypeOptions;
    EditText landDetailInput;
    /**
     * Plain value that is encrypted and sent as the atriBute parameter.
     */
    String familyAttributeName;
    String houseTypeCode;
    String dateCodeText;
    TextView flag26RightText;
    String houseAttrUrbanRural;
    String rationNameEng;
    LinearLayout extraLayout;
    String address_code = "0";
    /**
     * Checked only by the house scheme restore: detailValueText is preselected there only when
     * this equals "18", regardless of editMode.
     */
    String editParameterCode = "0";


    /**
     * Loads the options for the current parameterCode in one round trip and returns at once,
     * before any reply arrives. The order matters: the member key is read first, the four values
     * are encrypted with it, and the request is queued last. The reply then rotates the key and
     * fills the widgets. Calling this twice quickly sends both requests with the same key, because
     * the second read happens before the first reply stores a new one.
     */
    public void fetchAllAttributes() {

        // Must run before the encryption below, because each reply replaces this key and every
        // request is encrypted with the newest stored one.
        memberKeys = preferences.getString("member_keys", "Error");

        // Emptied before the request as well as when the Reasons array is read, so a failed or
        // non-success reply leaves the reason lists empty.
        reasonLabels.clear();
        addressItems.clear();

        try {
            // Every value follows the same pipeline: String.getBytes with the platform default
            // charset, CryptoUtils.aesEncrypt with cipherKey and memberKeys, then Base64 with
            // NO_WRAP. NO_WRAP keeps each result on one line with no trailing newline, which suits
            // a form parameter.
            byte[] cipherText = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), activityName.getBytes());
            encodedActivity = Base64.encodeToString(cipherText, Base64.NO_WRAP);

            byte[] cipherText2 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes());
            encodedRcNo = Base64.encodeToString(cipherText2, Base64.NO_WRAP);

            byte[] cipherText3 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationType.getBytes());
            encodedAttribute = Base64.encodeToString(cipherText3, Base64.NO_WRAP);

            byte[] cipherText4 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), parameterCode.getBytes());
            encodedParameterCode = Base64.encodeToString(cipherText4, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because the dialog is non-cancelable, every way out of the request must end in a
        // listener that dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue2 = getSharedRequestQueue();
        // The POST body comes from getParams below, not from the URL.
        StringRequest getMemberDataStringRequest = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Logs the whole reply at error level under a fixed tag.
                Log.e("getAllAttributeResponse", response.toString());

                try {
                    // Any JSONException from here to the end of the success path jumps to the
                    // single catch below. That skips every later step, including the Reasons list.
                    JSONObject obj = new JSONObject(response.toString());
                    String status = obj.getString("status");
                    if (status.equals("success")) {

                        // getString throws when initKey is missing, so a success reply without it
                        // fills no widgets and does not rotate the key.
                        initKey = obj.getString("initKey");

                        // The server returns the key to use for the next request
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // apply writes to disk in the background but updates the in-memory value
                        // at once, so the next fetchAllAttributes reads the new key straight away.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // Every branch compares the same parameterCode, so at most one of the
                        // option-list branches below runs. Codes with no branch still go on to the
                        // Reasons list.
                        if (parameterCode.equals("13")) {
                            // A missing getallWard key throws and ends the handler. An empty array
                            // skips the branch and leaves wardSpinner unchanged.
                            JSONArray states = obj.getJSONArray("getallWard");
                            if (states.length() >= 1) {

                                remarksList.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    WardItem item = new WardItem();

                                    // On the first server entry a "Select" label is put in front,
                                    // which shifts every server label up one position. For wards A
                                    // and B, remarksList becomes ["Select", A, B].
                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        personDetails.add(item);
                                        item = new WardItem();
                                        remarksList.add(  "Select");
                                        // The adapter is rebuilt and the listener re-registered on
                                        // every pass; only the ones from the final pass, holding
                                        // the full list, stay attached.
                                        wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, remarksList));
                                    }

                                    item.setCode(jsonObject.optString(  "urbanruralwardcd"));
                                    item.setName(jsonObject.optString(  "urbrurwardnamemal"));
                                    personDetails.add(item);
                                    remarksList.add(jsonObject.optString(  "urbrurwardnamemal"));
                                    wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, remarksList));
                                    wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            // Spinner position i indexes personDetails directly,
                                            // which is why both lists are filled in the same
                                            // order.
                                            WardItem item = personDetails.get(i);
                                            wardCode = item.getCode();
                                            wardSpinner.getSelectedItemPosition();


                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });


                                    // In edit mode the ward is restored by name.
                                    // ArrayAdapter.getPosition compares labels with equals, so
                                    // savedYesNo must equal a urbrurwardnamemal value exactly.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter adapter = (ArrayAdapter) wardSpinner.getAdapter();
                                        wardSpinner.setSelection(adapter.getPosition(savedYesNo));
                                    }
                                }
                            }
                        }

                        // Electricity branch: a yes/no list from eleYorN. Picking the option whose
                        // code is "Y" opens a second spinner of sections, read from eleSectionCode
                        // in the same reply.
                        if (parameterCode.equals("16")) {
                            // The code in each option tells yes from no; the Name text is only
                            // what the user sees.
                            JSONArray states = obj.getJSONArray("eleYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        electricitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    electricitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    electricitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            // electricityFlag is overwritten for every pick,
                                            // including position 0, but layouts change only for a
                                            // real option.
                                            ListItem item = idItemList.get(i);
                                            electricityFlag = item.getCode();
                                            int postiton = electricitySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (electricityFlag.equals("Y")) {

                                                    idSectionLayout.setVisibility(View.VISIBLE);
                                                    sectionDetailLayout.setVisibility(View.VISIBLE);
                                                    houseTypeOptions.clear();
                                                    choiceItems.clear();

                                                    try {
                                                        // obj is the reply object captured by this listener.
                                                        // The section list is parsed from it each time "Y"
                                                        // is picked, with no new request.
                                                        JSONArray ward = obj.getJSONArray("eleSectionCode");
                                                        for (int j = 0; j < ward.length(); j++) {
                                                            JSONObject jsonObjectward = ward.getJSONObject(j);
                                                            SectionItem sectionsItem = new SectionItem();
                                                            if (j == 0) {
                                                                sectionsItem.setCode("0");
                                                                sectionsItem.setName(  "Select");
                                                                choiceItems.add(sectionsItem);
                                                                sectionsItem = new SectionItem();
                                                                houseTypeOptions.add(  "Select");
                                                                eSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item,houseTypeOptions));
                                                            }
                                                            sectionsItem.setCode(jsonObjectward.optString("sectionCode"));
                                                            sectionsItem.setName(jsonObjectward.optString("sectionName"));
                                                            choiceItems.add(sectionsItem);
                                                            // Sections are shown as code and name joined by a
                                                            // hyphen; for example, sectionCode "S1" and
                                                            // sectionName "Town" give "S1-Town". In edit mode
                                                            // detailValueText must be in this joined form to be
                                                            // found.
                                                            String houseNameEng = jsonObjectward.optString("sectionCode")+"-"+jsonObjectward.optString("sectionName");
                                                            houseTypeOptions.add(houseNameEng);
                                                            eSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, houseTypeOptions));

                                                            eSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    SectionItem item;
                                                                    item = choiceItems.get(i);
                                                                    // Only the section code is kept, not the joined
                                                                    // label.
                                                                    eSectionCode = item.getCode();

                                                                    eSectionSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });

                                                            // Restores the saved section and puts
                                                            // addressCodeText into consumerNoText, repeated on
                                                            // every pass of the section loop.
                                                            if (editMode.equals("1")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) eSectionSpinner.getAdapter();
                                                                eSectionSpinner.setSelection(adapter.getPosition(detailValueText));
                                                                consumerNoText.setText(addressCodeText);
                                                            }


                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    // Hiding the layouts does not clear
                                                    // eSectionCode, so a section picked earlier
                                                    // stays in that field.
                                                    idSectionLayout.setVisibility(View.GONE);
                                                    sectionDetailLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the yes/no choice by label: savedYesNo "Y" looks
                                    // for the entry named "Yes", and every other value looks for
                                    // "No". Both labels must match the Name text the server sends.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) electricitySpinner.getAdapter();
                                            electricitySpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) electricitySpinner.getAdapter();
                                            electricitySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }

                        // Water branch: same yes/no pattern from waterYorN, but "Y" only shows
                        // unitSectionLayout and loads no nested list.
                        if (parameterCode.equals("17")) {
                            JSONArray states = obj.getJSONArray("waterYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        waterConnectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    waterConnectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    waterConnectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // waterConnFlag takes the code of the picked option
                                            // and decides whether the unit section shows.
                                            waterConnFlag = item.getCode();
                                            int postiton = waterConnectionSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (waterConnFlag.equals("Y")) {

                                                    unitSectionLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    unitSectionLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // In edit mode with "Y", the saved amount goes into
                                    // landAreaInput; with any other value that input is left
                                    // alone.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) waterConnectionSpinner.getAdapter();
                                            waterConnectionSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            landAreaInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) waterConnectionSpinner.getAdapter();
                                            waterConnectionSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }

                            }
                        }


                        // House branch: yes/no from houseYorN. "Y" shows homePlanSchemeLayout and
                        // fills houseSchemeSpinner from the houseScheme array in the same reply.
                        if (parameterCode.equals("18")) {
                            JSONArray states = obj.getJSONArray("houseYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        categorySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    categorySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // houseFlag takes the code of the picked option; only
                                            // "Y" loads the scheme list.
                                            houseFlag = item.getCode();

                                            int postiton = categorySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (houseFlag.equals("Y")) {


                                                    // Clears the labels each time "Y" is picked, so
                                                    // repeated picks rebuild the scheme labels from the
                                                    // start.
                                                    educationList.clear();
                                                    houseSchemeOptions.clear();

                                                    homePlanSchemeLayout.setVisibility(View.VISIBLE);

                                                    try {
                                                        // A missing houseScheme key is caught just below.
                                                        // The layout stays visible with whatever the spinner
                                                        // already holds.
                                                        JSONArray ageItems = obj.getJSONArray("houseScheme");
                                                        for (int j = 0; j < ageItems.length(); j++) {
                                                            JSONObject jsonObjectAge = ageItems.getJSONObject(j);
                                                            StringWrapperX sectionItem1 = new StringWrapperX();
                                                            if (j == 0) {
                                                                sectionItem1.setCode("0");
                                                                sectionItem1.setName(  "Select");
                                                                houseSchemeOptions.add(sectionItem1);
                                                                sectionItem1 = new StringWrapperX();
                                                                educationList.add(  "Select");
                                                                houseSchemeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));
                                                            }
                                                            sectionItem1.setCode(jsonObjectAge.optString("houseSchemeCode"));
                                                            sectionItem1.setName(jsonObjectAge.optString("houseSchemeName"));
                                                            houseSchemeOptions.add(sectionItem1);
                                                            educationList.add(jsonObjectAge.optString("houseSchemeName"));
                                                            houseSchemeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));

                                                            houseSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    StringWrapperX item;
                                                                    item = houseSchemeOptions.get(i);
                                                                    houseSchemeCode = item.getCode();

                                                                    houseSchemeSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });

                                                            // Uses fieldMode, not editMode, so a saved
                                                            // scheme is restored only when fieldMode
                                                            // equals "18".
                                                            if (fieldMode.equals("18")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) houseSchemeSpinner.getAdapter();
                                                                houseSchemeSpinner.setSelection(adapter.getPosition(detailValueText));
                                                            }



                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    homePlanSchemeLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the house yes/no by the "Yes" or "No" label, in the
                                    // same way as the other yes/no branches.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) categorySpinner.getAdapter();
                                            categorySpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) categorySpinner.getAdapter();
                                            categorySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }


                            }
                        }

                        // Welfare branch: yes/no from welfareYorN, where "Y" shows
                        // labelSectionLayout. In edit mode a "Y" puts detailValueText into
                        // pensionSchemeNameText.
                        if (parameterCode.equals("19")) {
                            JSONArray states = obj.getJSONArray("welfareYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        disabilitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    disabilitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    disabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // welfarePensionFlag takes the code of the picked option,
                                            // which decides whether labelSectionLayout shows.
                                            welfarePensionFlag = item.getCode();
                                            int postiton = disabilitySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (welfarePensionFlag.equals("Y")) {

                                                    labelSectionLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    labelSectionLayout.setVisibility(View.GONE);


                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) disabilitySpinner.getAdapter();
                                            disabilitySpinner.setSelection(adapter.getPosition(  "Yes"));
                                            pensionSchemeNameText.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) disabilitySpinner.getAdapter();
                                            disabilitySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }
                            }
                        }


                        // Vehicle branch: yes/no from vehicleYorN, where "Y" shows vehicleLayout.
                        // In edit mode a "Y" puts detailValueText into rationCardInput.
                        if (parameterCode.equals("20")) {
                            JSONArray states = obj.getJSONArray("vehicleYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        casteSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    casteSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    casteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // fourWheelerFlag takes the code of the picked option,
                                            // which decides whether vehicleLayout shows.
                                            fourWheelerFlag = item.getCode();
                                            int postiton = casteSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (fourWheelerFlag.equals("Y")) {

                                                    vehicleLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    vehicleLayout.setVisibility(View.GONE);


                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });


                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) casteSpinner.getAdapter();
                                            casteSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            rationCardInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) casteSpinner.getAdapter();
                                            casteSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }

                        // Tribe branch: a plain list with no yes/no step. Its leading label comes
                        // from R.string.select, so it follows the app's locale, unlike the fixed
                        // "Select" used elsewhere.
                        if (parameterCode.equals("21")) {

                            JSONArray states = obj.getJSONArray("tribe");
                            if (states.length() >= 1) {

                                // Only the labels are cleared here; the item list is appended to
                                // in step with them.
                                districtItemList.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    SchemeItem item = new SchemeItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  getString(R.string.select));
                                        cardTypeItemList.add(item);
                                        item = new SchemeItem();
                                        districtItemList.add(  getString(R.string.select));
                                        occupationSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, districtItemList));
                                    }

                                    item.setCode(jsonObject.optString(  "tribe_code"));
                                    item.setName(jsonObject.optString(  "tribe_name"));
                                    cardTypeItemList.add(item);
                                    districtItemList.add(jsonObject.optString(  "tribe_name"));
                                    occupationSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, districtItemList));
                                    occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            SchemeItem item = cardTypeItemList.get(i);

                                            tribeCode = item.getCode();

                                            occupationSpinner.getSelectedItemPosition();


                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the tribe by name: savedYesNo must equal a
                                    // tribe_name value for getPosition to find it.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter adapter = (ArrayAdapter) occupationSpinner.getAdapter();
                                        occupationSpinner.setSelection(adapter.getPosition(savedYesNo));
                                    }

                                }
                            }
                        }

                        // Land branch: yes/no from landYorN. "Y" shows acreTextLayout and loads no
                        // nested list.
                        if (parameterCode.equals("22")) {
                            JSONArray states = obj.getJSONArray("landYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        isLandAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    isLandAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    isLandAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            landFlag = item.getCode();
                                            int postiton = isLandAvailableSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (landFlag.equals("Y")) {
                                                    acreTextLayout.setVisibility(View.VISIBLE);
                                                    // Resets acreInput to "0" every time "Y" is picked,
                                                    // replacing anything typed or restored there.
                                                    acreInput.setText(  "0");

                                                } else {
                                                    acreTextLayout.setVisibility(View.GONE);

                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // In edit mode a "Y" restores the saved amount into centInput,
                                    // while acreInput is left to the listener's reset.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) isLandAvailableSpinner.getAdapter();
                                            isLandAvailableSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            centInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) isLandAvailableSpinner.getAdapter();
                                            isLandAvailableSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }


                                }

                            }
                        }


                        // Own-house branch: yes/no from ownhouseYorN. "Y" shows cardSectionLayout
                        // and textHouseAvailableLayout and fills houseTypeSpinner from the houseType array. It
                        // uses the same houseSchemeOptions and educationList as the house scheme
                        // spinner.
                        if (parameterCode.equals("23")) {
                            JSONArray states = obj.getJSONArray("ownhouseYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        item = new ListItem();
                                        stringOptions.add(  "Select");
                                        isHouseAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    isHouseAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    isHouseAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            ownHouseFlag = item.getCode();
                                            int postiton = isHouseAvailableSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (ownHouseFlag.equals("Y")) {

                                                    cardSectionLayout.setVisibility(View.VISIBLE);
                                                    textHouseAvailableLayout.setVisibility(View.VISIBLE);
                                                    educationList.clear();
                                                    houseSchemeOptions.clear();
                                                    try {
                                                        JSONArray ward = obj.getJSONArray("houseType");
                                                        for (int j = 0; j < ward.length(); j++) {
                                                            JSONObject jsonObjectward = ward.getJSONObject(j);
                                                            StringWrapperX sectionItem = new StringWrapperX();
                                                            if (j == 0) {
                                                                sectionItem.setCode("0");
                                                                sectionItem.setName(   "Select");
                                                                houseSchemeOptions.add(sectionItem);
                                                                sectionItem = new StringWrapperX();
                                                                educationList.add(  "Select");
                                                                houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));
                                                            }
                                                            // House types are read from house_code and
                                                            // house_name, not from the houseScheme keys used for
                                                            // the scheme list.
                                                            sectionItem.setCode(jsonObjectward.optString("house_code"));
                                                            sectionItem.setName(jsonObjectward.optString("house_name"));
                                                            houseSchemeOptions.add(sectionItem);
                                                            educationList.add(jsonObjectward.optString("house_name"));
                                                            houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));

                                                            houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    StringWrapperX item;
                                                                    item = houseSchemeOptions.get(i);
                                                                    houseTypeCode = item.getCode();
                                                                    houseTypeSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });


                                                            // Restores the house type by its house_name label
                                                            // and puts addressCodeText into bankAccountInput.
                                                            if (editMode.equals("1")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) houseTypeSpinner.getAdapter();
                                                                houseTypeSpinner.setSelection(adapter.getPosition(detailValueText));
                                                                bankAccountInput.setText(addressCodeText);
                                                            }


                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    // Hiding these sections leaves houseTypeCode as it
                                                    // was.
                                                    cardSectionLayout.setVisibility(View.GONE);
                                                    textHouseAvailableLayout.setVisibility(View.GONE);

                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // The own-house yes/no is restored by the "Yes" or "No" label,
                                    // like the other yes/no branches.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) isHouseAvailableSpinner.getAdapter();
                                            isHouseAvailableSpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) isHouseAvailableSpinner.getAdapter();
                                            isHouseAvailableSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }



                        // Codes "24" to "26" fill no spinner. Each reads one oldData value, shows
                        // it on the left label, and puts the opposite on the right label and in a
                        // flag. For example, oldData "N" shows no on the left, yes on the right,
                        // and sets purmbookFlag to "Y".
                        if (parameterCode.equals("24")) {


                            oldDataValue = obj.getString("oldData");
                            if (oldDataValue.equals("N")) {
                                oldDataLeftText.setText(  getString(R.string.no));
                                bankDisplayValueText.setText(  getString(R.string.yes));
                                purmbookFlag = "Y";

                            } else {
                                oldDataLeftText.setText(  getString(R.string.yes));
                                bankDisplayValueText.setText(  getString(R.string.no));
                                purmbookFlag = "N";
                            }
                        }

                        // Unlike codes "24" and "26", this branch tests for "Y". So an oldData
                        // value that is neither "Y" nor "N" yields toiletFlag "Y" here but "N"
                        // in the other two branches.
                        if (parameterCode.equals("25")) {
                            oldDataFlag25 = obj.getString("oldData");
                            if (oldDataFlag25.equals("Y")) {
                                // Uses the R.string.yse and R.string.noe resources rather than
                                // R.string.yes and R.string.no.
                                landOptionLeftText.setText(  getString(R.string.yse));
                                emailDisplayText.setText(getString(R.string.noe));
                                toiletFlag = "N";

                            } else {
                                landOptionLeftText.setText(getString(R.string.noe));
                                emailDisplayText.setText(  getString(R.string.yse));
                                toiletFlag = "Y";
                            }

                        }
                        // Same mapping as code "24" with the yse/noe strings: oldData "N" gives
                        // flag26 "Y", and anything else gives "N".
                        if (parameterCode.equals("26")) {

                            oldDataFlag26 = obj.getString("oldData");
                            if (oldDataFlag26.equals("N")) {
                                dateDisplayText.setText(  getString(R.string.noe));
                                flag26RightText.setText(getString(R.string.yse));
                                flag26 = "Y";

                            } else {
                                dateDisplayText.setText(getString(R.string.yse));
                                flag26RightText.setText(  getString(R.string.noe));
                                flag26 = "N";
                            }

                        }


                        // Read on every successful reply, whatever parameterCode is. If Reasons is
                        // missing, getJSONArray throws after the branch above has already updated
                        // its widgets, and the reason spinner stays empty.
                        JSONArray states = obj.getJSONArray("Reasons");
                        // Cleared again because the key handling and branches above run between
                        // the earlier clear and this loop. Rebuilding from empty keeps labels and
                        // items in the same order.
                        addressItems.clear();
                        reasonLabels.clear();
                        for (int i = 0; i < states.length(); i++) {
                            JSONObject jsonObject = states.getJSONObject(i);
                            ReasonItem item = new ReasonItem();

                            // The same "Select" first-position rule as the other lists, so reason
                            // labels start at position 1.
                            if (i == 0) {
                                item.setCode("0");
                                item.setName(  "Select");
                                addressItems.add(item);
                                item = new ReasonItem();
                                reasonLabels.add(  "Select");
                                reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            }

                            item.setCode(jsonObject.optString("reason_code"));
                            item.setName(jsonObject.optString("reason_description"));
                            addressItems.add(item);
                            reasonLabels.add(jsonObject.optString("reason_description"));
                            reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    ReasonItem item = addressItems.get(i);
                                    // reasonCode holds the reason_code of the pick; position 0
                                    // yields the code stored at the front of the list.
                                    reasonCode = item.getCode();
                                    reasonSpinner.getSelectedItemPosition();


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // savedReason is compared with reason_description labels, so a saved
                            // code would not be found.
                            if (editMode.equals("1")) {
                                ArrayAdapter adapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                reasonSpinner.setSelection(adapter.getPosition(savedReason));
                            }



                        }


                    } else if (status.equals("error")) {

                        // The raw reply is parsed again to reach data.errorMessage. A missing data
                        // or errorMessage key throws into the catch below, and then no dialog is
                        // shown.
                        JSONObject data = new JSONObject(response);
                        JSONObject dataError = data.getJSONObject("data");
                        String errorMessage = dataError.getString("errorMessage");
                        // The server's "Invalid Activity" message is shown as "Network Slow"; any
                        // other message is shown as sent. A status other than "success" or "error"
                        // shows nothing, because the dialog is already dismissed.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(GeneralActivity.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismissed before anything else so the non-cancelable dialog never stays open
                // after a failure.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Checked in order: the first type gets only the log line, a TimeoutError gets a
                // toast, and every other error gets a dialog.
                if (volleyError instanceof NetworkError) {
                    // no message is shown for this error type
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),   "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(GeneralActivity.this, "Error Loading State List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so it sends the encoded
                // fields as they stand at that moment, not when fetchAllAttributes started.
                Map<String, String> params = new HashMap<>();

                // Parameter names are sent exactly as written here, including the mixed-case
                // "atriBute".
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                params.put("parameterCode", encodedParameterCode);
                params.put("rcNo", encodedRcNo);
                return params;
            }

        };
        // Starts with a 5000 ms timeout and uses Volley's default retry count and backoff
        // multiplier. With those defaults there is one retry, with the timeout grown from 5000 to
        // 10000 ms. A retry resends the same encrypted values.
        getMemberDataStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queuing starts the request in the background. Results reach the widgets only through the
        // two listeners above.
        requestQueue2.add(getMemberDataStringRequest);
    }

    /*
     * Fetches general detail data for a ration-card form from a server and fills a reason spinner with
     * it. loadFamilyAttributes passes several request values through CryptoUtils.aesEncrypt, keyed by
     * cipherKey and the stored member_keys, then Base64-encodes them and posts them with Volley. It
     * builds the reason lists from the reply and saves the returned initKey as the new member_keys.
     * Because that key is replaced, each call works with the key from the previous successful
     * response. Depending on parameterCode, a reply either triggers loadRelations or sets two yes/no
     * labels from oldData.
     */

    LinearLayout containerLayout;
    String mobNum;
    String sequenceId;
    String oldData;
    String itPayFlag;
    String landDetailValue;

    /**
     * Sent as the "activity" request parameter, after encryption.
     */
    String AttributeKey = "loadFmlyAtrVal";

    public void loadFamilyAttributes() {
        // The key saved by the previous successful reply is read here, so the call order matters;
        // if nothing is stored yet, the literal "Error" is used as the key.
        memberKeys = preferences.getString("member_keys", "Error");
        addressItems.clear();
        reasonLabels.clear();
        try {
            // All five request values share the same two key inputs. If any input is null or
            // encryption throws, the catch only logs it, and the request is still sent with
            // whatever encoded values these fields already held.
            byte[] crypt = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.AttributeKey.getBytes());
            this.encodedActivity = Base64.encodeToString(crypt, Base64.NO_WRAP);
            byte[] adhaar = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.aadhaarParam.getBytes());
            this.encodedRcNo = Base64.encodeToString(adhaar, Base64.NO_WRAP);
            byte[] attribute = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.applicationType.getBytes());
            this.encodedAttribute = Base64.encodeToString(attribute, Base64.NO_WRAP);
            byte[] cryptdt = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.memberSerialNo.getBytes());
            this.encodedSlNo = Base64.encodeToString(cryptdt, Base64.NO_WRAP);
            byte[] parameter = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.parameterCode.getBytes());
            this.encodedParameterCode = Base64.encodeToString(parameter, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable and only closes in one of the two response listeners
        // below.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getSharedRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        // The reply's initKey replaces member_keys, so the next call to this
                        // method encrypts with it.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // Both checks run before the reasons are parsed. Code "2" hands off to
                        // loadRelations, and code "3" reads oldData.
                        if (parameterCode.equals("2")) {
                            loadRelations();
                        }
                        if (parameterCode.equals("3")) {
                            oldData = jsonObject.getString("oldData");
                            // itPayFlag is always the inverse of oldData. For example,
                            // oldData "N" gives headingText "no", newItPayStatusText "yes" and
                            // itPayFlag "Y".
                            if (oldData.equals("N")) {
                                headingText.setText(R.string.no);
                                newItPayStatusText.setText(R.string.yes);
                                itPayFlag = "Y";
                            } else {
                                headingText.setText(R.string.yes);
                                newItPayStatusText.setText(R.string.no);
                                itPayFlag = "N";
                            }
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("Reasons");
                        // The lists are cleared again because the earlier clear happened before
                        // the network wait.
                        reasonLabels.clear();
                        addressItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jresp = jsonArray.getJSONObject(i);
                            ReasonItem model = new ReasonItem();
                            // A "Select" entry with code "0" goes first, so spinner positions line
                            // up with addressItems. For two reasons A and B, the labels become
                            // [Select, A, B], and position 2 maps to B's code. An empty Reasons
                            // array leaves the spinner's adapter unchanged.
                            if (i == 0) {
                                model.setReasonCode("0");
                                model.setReasonDescription("Select");
                                addressItems.add(model);
                                model = new ReasonItem();
                                reasonLabels.add("Select");
                                reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            }
                            model.setReasonCode(jresp.optString("reason_code"));
                            model.setReasonDescription(jresp.optString("reason_description"));
                            addressItems.add(model);
                            reasonLabels.add(jresp.optString("reason_description"));

                            // The adapter, the listener and the selection restore are all redone
                            // on each loop pass, so only the state after the last reason counts.
                            reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));

                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the placeholder, so choosing it leaves
                                    // reasonCode at its previous value rather than setting it
                                    // to "0".
                                    if (reasonSpinner.getSelectedItemPosition() != 0) {
                                        reasonCode = addressItems.get(position).getReasonCode();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (fieldMode.equals("1") || fieldMode.equals("2") || fieldMode.equals("3") || fieldMode.equals("4")) {
                                ArrayAdapter myAdap = (ArrayAdapter) reasonSpinner.getAdapter();
                                // getPosition matches savedReason against the description labels,
                                // not against reason codes.
                                int spinnerPosition = myAdap.getPosition(savedReason);
                                reasonSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        // Error replies carry their text under data.errorMessage. The message
                        // "Invalid Activity" is not shown at all.
                        JSONObject jsonObj = new JSONObject(response);
                        JSONObject jsresp = jsonObj.getJSONObject("data");
                        String errorMsg = jsresp.getString("errorMessage");
                        if (!errorMsg.equals("Invalid Activity")) {
                            DialogHelper dialog = new DialogHelper();
                            dialog.showDialog(GeneralActivity.this, errorMsg, R.drawable.network_error);
                        }
                    } else if (status.equals("Not available")) {
                        JSONObject jsonObj = new JSONObject(response);
                        String errorMsg = jsonObj.getString("message");
                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(GeneralActivity.this, errorMsg, R.drawable.network_error);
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
                // Auth failures are only logged. A timeout shows a toast, and any other failure
                // shows a generic dialog.
                if (!(error instanceof AuthFailureError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(GeneralActivity.this, "Error Loading Attributes", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                params.put("slNO", encodedSlNo);
                params.put("parameterCode", encodedParameterCode);
                params.put("rcNo", encodedRcNo);
                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        // The first attempt waits 5000 ms. Retries and timeout growth follow Volley's default
        // retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /*
     * Saves one edited section of an application as a draft, or submits the whole application, by
     * posting form fields to ApiUrls.generalDetailsUrl. Both methods first read the key stored under
     * "member_keys" in shared preferences. They pass each outgoing value with cipherKey and that key
     * through CryptoUtils.aesEncrypt, Base64-encode the result without line wraps, and keep it in a
     * field that the request's getParams reads later. A successful reply carries a new initKey that
     * replaces "member_keys", so each request relies on the key written by the last successful one.
     * The inputs, preferences and progressDialog must already be set before either method runs.
     */

    /*
     * Keeps every plaintext input, every encrypted value and every server reply value as instance
     * fields, because the anonymous request objects read them after the method that filled them has
     * returned.
     */
    Button nextButton, saveDraftButton, previousButton;
    RadioButton selectedRadioButton;
    LinearLayout rootLayout;
    /**
     * initKey and bankLabelText hold the "initKey" and "applNo" from a successful save reply.
     * paramKeyValue holds the key read from preferences for the save request, and initHash is sent
     * to the server without encryption.
     */
    String bankLabelText;
    /**
     * Plaintext values and ciphertexts for saving. parameterCode picks which section of the
     * form is being saved, and the same string comparisons appear both when encrypting and when
     * building the parameters.
     */
    String rcNo, pendingText;
    String dateOfBirth;
    String childRelationText, childType, encRelation, encGender;
    String mobileNumberText, encItPay;
    String voterIdText, encElectId;
    String wardId;
    String houseNameText, houseNameEngText, houseNumberText, addressLine2;
    String encHouseNameEng, encHouseNumN, encSubNumN;
    String adrLocationText, adrLocationEngText;
    /**
     * flag16 to flag26 hold the answer for their parameter; for several of them the value "Y" adds
     * extra dependent fields to the request. Each enc name on these lines holds the ciphertext that
     * saveApplication sends under the request key it names.
     */
    String flag16, eleSectionText, eleConsumerText, encElectrified, encEleSection;
    String flag17Text, consumerNumberText, encWaterConn, encConsumer;
    String flag18New, schemeCodeText, encHouseScheme;
    String flag19, pensionNameText, encWelfarePension;
    String flag20, vehicleNumberText;
    String tribeCodeText;
    String flag22, acreText, centsText, encLandForHouse, encAcre;
    String flag23, houseTypeText, houseSqftText;
    String flag24;
    String flag25, encToiletAvail;
    String contactValueText, mobileText, encMob;
    /**
     * Key, ciphertexts and results for the submit request; applicationNumber must already hold the
     * plaintext application number when submitApplication runs.
     */
    String mobileNumberCheck, encryptedmemberKeyMValue, submittedInitKey;
    String statusText;
    String typeCode = "4";
    String defaultFlag = "0";


    /**
     * Encrypts the common fields and only the fields for the current parameterCode, then posts
     * them as a draft save. A matching status from the server replaces the stored key and records
     * the application number.
     */
    public void saveApplication() {
        // If nothing is stored under "member_keys", the literal default "Error" is what gets used
        // as key material in the calls below.
        paramKeyValue = preferences.getString("member_keys", "Error");
        try {
            // Every encryption call below uses the same two leading arguments, cipherKey and the
            // stored key, so all values in one request share one key.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), saveDraftKey.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), applicationType.getBytes()), Base64.NO_WRAP);
            encodedParameterCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), parameterCode.getBytes()), Base64.NO_WRAP);
            encReason = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);
            encSlNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), memberSerialNo.getBytes()), Base64.NO_WRAP);

            // Only the fields belonging to the edited parameter are encrypted
            if (parameterCode.equals("1")) {
                // Each branch here must match the branch with the same code in getParams.
                encDob = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), dobValue.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("2")) {
                encRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), relationCode.getBytes()), Base64.NO_WRAP);
                encGender = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), memberGender.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("3")) {
                encItPay = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), itPayFlag.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("4")) {
                encElectId = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), electionId.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("13")) {
                encWardId = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), wardCode.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("14")) {
                // Parameter "14" carries the house name, its English form and the house number. A
                // second address line is added only when addressLine2 is not empty.
                encHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNameMal.getBytes()), Base64.NO_WRAP);
                encHouseNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNameEng.getBytes()), Base64.NO_WRAP);
                encHouseNumN = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNumber.getBytes()), Base64.NO_WRAP);
                // When addressLine2 is empty, encSubNumN is not updated, and getParams
                // sends an empty "SubNumN" in its place, so no stale ciphertext leaves.
                if (!addressLine2.equals("")) {
                    encSubNumN = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), addressLine2.getBytes()), Base64.NO_WRAP);

                }
            }
            if (parameterCode.equals("15")) {
                encAdrLocation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), placeMal.getBytes()), Base64.NO_WRAP);
                encAdrLocationEng = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), placeNameEng.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("16")) {
                // Parameters 16 to 20, 22 and 23 all follow one pattern: the flag itself is always
                // encrypted, and the dependent values are encrypted only when the flag equals "Y".
                // For example, electricityFlag "N" sends only "electrified", while "Y" also sends
                // "eleSection" and "eleConsumer".
                encElectrified = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), electricityFlag.getBytes()), Base64.NO_WRAP);
                if (electricityFlag.equals("Y")) {
                    encEleSection = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), eSectionCode.getBytes()), Base64.NO_WRAP);
                    encEleConsumer = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), eleConsumerNumber.getBytes()), Base64.NO_WRAP);
                }
            }
            if (parameterCode.equals("17")) {
                encWaterConn = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), waterConnFlag.getBytes()), Base64.NO_WRAP);
                if (waterConnFlag.equals("Y")) {
                    encConsumer = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), waterConsumerNumber.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("18")) {
                encHouseScheme = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseFlag.getBytes()), Base64.NO_WRAP);
                if (houseFlag.equals("Y")) {
                    encSchemeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseSchemeCode.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("19")) {
                encWelfarePension = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), welfarePensionFlag.getBytes()), Base64.NO_WRAP);
                if (welfarePensionFlag.equals("Y")) {
                    encPensionName = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), pensionName.getBytes()), Base64.NO_WRAP);
                }
            }
            if (parameterCode.equals("20")) {
                encFourWheeler = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), fourWheelerFlag.getBytes()), Base64.NO_WRAP);
                if (fourWheelerFlag.equals("Y")) {
                    encVehicleNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), vehicleRegNo.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("21")) {
                // Parameter "21" sends tribeCode encrypted as "tribe_code" and has no flag.
                encTribeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), tribeCode.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("22")) {
                encLandForHouse = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), landFlag.getBytes()), Base64.NO_WRAP);
                if (landFlag.equals("Y")) {
                    encAcre = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), acres.getBytes()), Base64.NO_WRAP);
                    encCent = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), cents.getBytes()), Base64.NO_WRAP);
                }
            }

            if (parameterCode.equals("23")) {
                encOwnHouse = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), ownHouseFlag.getBytes()), Base64.NO_WRAP);
                if (ownHouseFlag.equals("Y")) {
                    encHouseType = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseTypeCode.getBytes()), Base64.NO_WRAP);
                    encHouseSqft = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseSqft.getBytes()), Base64.NO_WRAP);

                }
            }
            if (parameterCode.equals("24")) {
                // Parameters 24 to 26 each carry only their flag value, with no dependent fields.
                encPurmbook = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), purmbookFlag.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("25")) {
                encToiletAvail = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), toiletFlag.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("26")) {
                encDrinkWater = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag26.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("27")) {
                if (contactValueText != "null") {
                    encLandPhone = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), contactValueText.getBytes()), Base64.NO_WRAP);


                }
                // For parameter "27" the mobile number in mobileNumber is always encrypted into
                // encMob and sent as "mob".
                encMob = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), mobileNumber.getBytes()), Base64.NO_WRAP);
            }

        } catch (Exception e) {
            // Any exception from encryption is only printed, and the request below is still built
            // and queued. Fields not reached keep whatever they held before this call.
            e.printStackTrace();
        }
        // The dialog is made non-cancelable so the user cannot leave it while the request is in
        // flight. Each of the two listeners dismisses it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        // POSTs to the same URL that submitApplication uses; the encrypted "activity" value is
        // what sets the two apart.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getSaveResponse", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Three spellings of a successful save are accepted, and each one leads to the
                    // same key rotation and success dialog.
                    if (status.equals("save") || status.equals("update") || status.equals("Save")) {
                        initKey = jsonObject.getString("initKey");
                        bankLabelText = jsonObject.getString("applNo");
                        // Writes the new key and application number. apply() updates the in-memory
                        // preferences at once, so the next request reads the new "member_keys"
                        // even before the disk write ends.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("general_AppNo", bankLabelText);
                        editor.apply();
                        try {
                            DialogHelper dialogHelper = new DialogHelper();
                            View.OnClickListener rightListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pressing the success dialog's button starts a new
                                    // GeneralActivity on top of the current one.
                                    Intent intent = new Intent(getApplicationContext(), GeneralActivity.class);
                                    startActivity(intent);
                                }
                            };
                            dialogHelper.showDialogWithListener(GeneralActivity.this, "Application Saved In Draft", R.drawable.ic_success, rightListener);

                        } catch (WindowManager.BadTokenException e) {
                            // The dialog cannot be shown once the activity window is gone
                        }
                    } else if (status.equals("error")) {
                        // The message comes from data.errorMessage. If "data" or "errorMessage" is
                        // missing, the JSONException below is caught and no dialog appears.
                        String Description = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);

                    } else if (status.equals("owner age should be 18 or above")) {
                        // The status text itself is the message here, so the dialog shows "owner
                        // age should be 18 or above" word for word.
                        String Description = new JSONObject(response).getString("status");
                        new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);

                    } else if (status.equals("Age Should be greater than 2")) {
                        new JSONObject(response);
                        // Any status not matched by these branches leaves the screen unchanged,
                        // with the progress dialog already dismissed.
                        new DialogHelper().showDialog(GeneralActivity.this, "Age Should be greater than 2", R.drawable.network_error);

                    } else if (status.equals("Fail")) {
                        new JSONObject(response);
                        new DialogHelper().showDialog(GeneralActivity.this, "Failed To Save", R.drawable.network_error);


                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that has no "status", is only printed, so
                    // the user sees nothing.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error handling for saves: a NetworkError shows nothing, a TimeoutError
                // shows a toast, and every other error shows a dialog. In Volley,
                // NoConnectionError is a subclass of NetworkError, so lost connectivity is silent
                // too.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(GeneralActivity.this, "Error while Saving", R.drawable.network_error);
                    }
                }

            }
        }) {

            // Volley calls getParams when it builds the request body, after requestQueue.add, so
            // it reads the fields as they stand at send time. Fields changed between add and send
            // would change what gets sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("activity", encodedActivity);
                // initHash is the only parameter sent as plain text, without Base64 or encryption.
                stringStringMap.put("initHash", initHash);
                stringStringMap.put("atriBute", encodedAttribute);
                stringStringMap.put("slNO", encSlNo);
                stringStringMap.put("parameterCode", encodedParameterCode);
                // These branches mirror the encryption branches above, so a parameter that is
                // encrypted but not put here is never sent. A parameter put here but not encrypted
                // sends a stale or null value.
                if (parameterCode.equals("1")) {
                    stringStringMap.put("dob", encDob);
                }
                if (parameterCode.equals("2")) {
                    stringStringMap.put("relation", encRelation);
                    stringStringMap.put("gender", encGender);
                }
                if (parameterCode.equals("3")) {
                    stringStringMap.put("itpay", encItPay);
                }
                if (parameterCode.equals("4")) {
                    stringStringMap.put("electID", encElectId);
                }
                if (parameterCode.equals("13")) {
                    stringStringMap.put("wardID", encWardId);
                }
                if (parameterCode.equals("14")) {
                    stringStringMap.put("houseName", encHouseName);
                    stringStringMap.put("houseNameEng", encHouseNameEng);
                    stringStringMap.put("houseNumN", encHouseNumN);
                    // An empty addressLine2 sends an empty "SubNumN" rather than a ciphertext.
                    if (addressLine2.equals("")) {
                        stringStringMap.put("SubNumN", "");
                    } else {
                        stringStringMap.put("SubNumN", encSubNumN);
                    }

                }
                if (parameterCode.equals("15")) {
                    stringStringMap.put("adrLocation", encAdrLocation);
                    stringStringMap.put("adrLocationEng", encAdrLocationEng);
                }
                if (parameterCode.equals("16")) {
                    stringStringMap.put("electrified", encElectrified);
                    // The dependent keys are added only when the plaintext flag is "Y", which
                    // matches when their ciphertexts were computed.
                    if (electricityFlag.equals("Y")) {
                        stringStringMap.put("eleSection", encEleSection);
                        stringStringMap.put("eleConsumer", encEleConsumer);
                    }
                }
                if (parameterCode.equals("17")) {
                    stringStringMap.put("waterConn", encWaterConn);
                    if (waterConnFlag.equals("Y")) {
                        stringStringMap.put("consumer", encConsumer);
                    }

                }
                if (parameterCode.equals("18")) {
                    stringStringMap.put("houseScheme", encHouseScheme);
                    if (houseFlag.equals("Y")) {
                        stringStringMap.put("schemeCode", encSchemeCode);
                    }

                }
                if (parameterCode.equals("19")) {
                    stringStringMap.put("welFarePension", encWelfarePension);
                    if (welfarePensionFlag.equals("Y")) {
                        stringStringMap.put("pensionName", encPensionName);
                    }
                }
                if (parameterCode.equals("20")) {
                    stringStringMap.put("fourwheeler", encFourWheeler);
                    if (fourWheelerFlag.equals("Y")) {
                        stringStringMap.put("vehicleno", encVehicleNo);
                    }

                }
                if (parameterCode.equals("21")) {
                    stringStringMap.put("tribe_code", encTribeCode);
                }
                if (parameterCode.equals("22")) {
                    stringStringMap.put("landForHouse", encLandForHouse);
                    if (landFlag.equals("Y")) {
                        stringStringMap.put("acre", encAcre);
                        stringStringMap.put("cent", encCent);
                    }
                }
                if (parameterCode.equals("23")) {
                    stringStringMap.put("ownHouse", encOwnHouse);
                    if (ownHouseFlag.equals("Y")) {
                        stringStringMap.put("houseType", encHouseType);
                        stringStringMap.put("houseSqft", encHouseSqft);
                    }
                }
                if (parameterCode.equals("24")) {
                    stringStringMap.put("purmbook", encPurmbook);
                }
                if (parameterCode.equals("25")) {
                    stringStringMap.put("toiletAvail", encToiletAvail);
                }
                if (parameterCode.equals("26")) {
                    stringStringMap.put("drinkWater", encDrinkWater);
                }
                if (parameterCode.equals("27")) {

                    if (!contactValueText.equals("")) {
                        stringStringMap.put("landPhone", encLandPhone);
                    } else {
                        stringStringMap.put("landPhone", "");
                    }
                    stringStringMap.put("mob", encMob);
                }
                // "rcNo" and "reason" are added for every parameterCode. "reason" carries the
                // encrypted reasonCode.
                stringStringMap.put("rcNo", encodedRcNo);
                stringStringMap.put("reason", encReason);
                return stringStringMap;
            }
        };
        // DefaultRetryPolicy(5000, 1, 1.0f) allows one retry. Volley grows the timeout by timeout
        // times the multiplier, so the first try waits 5000 ms and the retry waits 10000 ms. That
        // is about 15 s in the worst case before the error listener runs.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0f);
        strReq.setRetryPolicy(retryPolicy);
        requestQueue.add(strReq);

    }

    /**
     * Submits the application identified by aadhaarParam and applicationNumber, encrypted with the stored
     * key like the save request. A "success" reply replaces the stored key with the returned
     * initKey.
     */
    public void submitApplication() {
        mobileNumberCheck = preferences.getString("member_keys", "Error");
        try {
            // The "Submit" word is encrypted into memberId and sent as "activity", which selects
            // the submit action on the shared endpoint.
            memberId = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    submitKey.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    aadhaarParam.getBytes()), Base64.NO_WRAP);
            // applicationNumber is read from the field. The save flow stores the server's
            // application number under "general_AppNo" in preferences, but this method does not
            // read that entry.
            encryptedmemberKeyMValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    applicationNumber.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            // As with saving, an encryption failure is only printed, and the request is sent with
            // whatever the fields already hold.
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitResponse", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only the exact status "success" counts here, unlike the three spellings that
                    // the save flow accepts.
                    if (status.equals("success")) {
                        submittedInitKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Rotating the key here is needed because the next save or submit encrypts
                        // with whatever "member_keys" holds.
                        editor.putString("member_keys", submittedInitKey);
                        editor.apply();
                        View.OnClickListener rightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), GeneralActivity.class);
                                startActivity(intent);
                            }
                        };
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(GeneralActivity.this, "Application Submitted In Draft", R.drawable.ic_success, rightListener);

                    } else if (status.equals("error")) {
                        String Description = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        // An "Invalid Activity" error from the server is shown to the user as
                        // "Network Slow". Every other message is shown as it is.
                        if (Description.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error handling for submits: a NetworkError shows nothing, and every other
                // error, timeouts included, shows the same dialog, with no separate toast as in
                // the save flow.
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(GeneralActivity.this, "Error While submitting Data", R.drawable.network_error);
                }

            }
        }) {

            // Sends only the activity, the unencrypted initHash, the rc number and the application
            // number. None of the section fields from saveApplication go with a submit.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("activity", memberId);
                stringStringMap.put("initHash", initHash);
                stringStringMap.put("rcNo", encryptedRcNo);
                stringStringMap.put("applNo", encryptedmemberKeyMValue);
                return stringStringMap;
            }
        };
        // Same retry policy as saving: a 5000 ms first attempt and one retry at 10000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0f);
        strReq.setRetryPolicy(retryPolicy);
        requestQueue.add(strReq);

    }

    /*
     * Checks a user's edits to ration card general details or member details, and loads any saved
     * application for the card from a server. validateGeneralForm and validateMemberForm copy input
     * text into fields and check it against the selected parameterCode. They flag problems on the
     * inputs or with toasts, and both also require a reason. fetchSavedApplication reads keys and
     * objection status from default SharedPreferences, encrypts the request values and posts them with
     * Volley. From the JSON reply it updates preferences, shows the application number, opens an edit
     * prompt, an upload screen or a result dialog, and fills a RecyclerView with previously saved
     * changes. The fields are shared between these steps: values copied in one method are the ones
     * read later by the others and by the request's parameter builder.
     */

    /*
     * The activity is its own click listener. Every field below is package-visible mutable state
     * shared between the validation methods, the Volley callbacks and the request parameter builder.
     */

    String contactLabelText;
    String accessDate;


    LinearLayout familyAttributeLayout2;
    String houseNumber;
    LinearLayout radioLayout;
    String waterConsumerNumber;
    String activityDetailValue, cardValueText;
    String familyValueText;

    /**
     * Rows shown in the RecyclerView for saved changes; fetchSavedApplication only ever appends to
     * it.
     */
    private List<FormRecord> cardAttributes;

    String mobileNumber;
    String electionId;


    /**
     * Returns true only when the checks for the selected parameter all pass and a reason is
     * chosen. Several failures can be reported in one call because isFormValid is only ever
     * cleared, never returned early. Parameter codes not named in the chain below, such as "24",
     * skip every parameter check and only need the reason.
     */
    public boolean validateGeneralForm()
    {
        boolean isFormValid = true;
        // Copies every input into fields before any check, whatever parameter is chosen, so the
        // fields hold current text for later use. Field and input names do not always match
        // (placeMal comes from occupationInput, vehicleRegNo from rationCardInput), so keep each
        // pair in step with the check that reads it.
        houseNameMal = houseNameMalInput.getText().toString();
        houseNameEng = extraEditText2.getText().toString();
        houseNumber = extraEditText.getText().toString();
        addressLine2 = addressLine2Input.getText().toString();
        placeMal = occupationInput.getText().toString();
        placeNameEng = ageInput2.getText().toString();
        eleConsumerNumber = consumerNoText.getText().toString();
        waterConsumerNumber = landAreaInput.getText().toString();
        pensionName = pensionSchemeNameText.getText().toString();
        vehicleRegNo = rationCardInput.getText().toString();
        acres = acreInput.getText().toString();
        cents = centInput.getText().toString();
        contactValueText = dateInput.getText().toString();
        mobileNumber = mobileInput.getText().toString();
        electionId = electionIdInput.getText().toString();
        houseSqft = bankAccountInput.getText().toString();


        // The first spinner entry is the placeholder "Select", compared after trimming; choosing
        // it blocks every parameter-specific check below.
        if(parameterSpinner.getSelectedItem() == null || parameterSpinner.getSelectedItem().toString().trim().equals("Select"))
        {
            Toast.makeText(getApplicationContext(), "Please Select Parameter",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        else
        {

            // parameterCode is read here but not set in this method, so it must be non-null
            // whenever a real parameter is selected.
            if(parameterCode.equals("13"))
            {
                if (wardSpinner.getSelectedItem() == null || wardSpinner.getSelectedItem().toString().trim().equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Ward",Toast.LENGTH_SHORT).show();
                    isFormValid = false;
                }
            }
            else
            {
                if(parameterCode.equals("14"))
                {
                    // For code 14 the three house fields are checked independently, so each empty
                    // one gets its own error marker in the same pass.
                    if(houseNameMal.equals(""))
                    {
                        houseNameMalInput.setFocusable(true);
                        houseNameMalInput.setError("Please Type House Name in Malayalam");
                        isFormValid=false;
                    }
                    if(houseNameEng.equals(""))
                    {
                        extraEditText2.setFocusable(true);
                        extraEditText2.setError("Please Type House Name in English");
                        isFormValid=false;
                    }
                    if(houseNumber.equals(""))
                    {
                        extraEditText.setFocusable(true);
                        extraEditText.setError("Please Type House Number");
                        isFormValid=false;
                    }
                }
                else
                {
                    if(parameterCode.equals("15"))
                    {
                        // For code 15 the English place is only checked once the Malayalam place
                        // is filled, so at most one place error shows at a time.
                        if(placeMal.equals(""))
                        {
                            occupationInput.setFocusable(true);
                            occupationInput.setError("Please Enter Place");
                            isFormValid=false;
                        }
                        else
                        {
                            if(placeNameEng.equals(""))
                            {
                                ageInput2.setFocusable(true);
                                ageInput2.setError("Please Enter Place In English");
                                isFormValid=false;
                            }
                        }

                    }
                    else
                    {
                        if(parameterCode.equals("16"))
                        {
                            if(electricitySpinner.getSelectedItem() == null || electricitySpinner.getSelectedItem().toString().trim().equals("Select"))
                            {
                                Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                isFormValid = false;
                            }
                            else if (electricityFlag.equals("Y") && (eSectionSpinner.getSelectedItem() == null || eSectionSpinner.getSelectedItem().toString().trim().equals("Select"))) {
                                Toast.makeText(getApplicationContext(), "Please Select E-sections",Toast.LENGTH_SHORT).show();
                                isFormValid = false;
                            }
                            else if (electricityFlag.equals("Y"))
                            {
                                // The consumer number is required only after an E-section is
                                // chosen; an unchosen section gives just the toast.
                                if(eleConsumerNumber.equals(""))
                                {
                                    consumerNoText.setFocusable(true);
                                    consumerNoText.setError("Please Enter Consumer Number");
                                    isFormValid=false;
                                }
                            }

                        }
                        else
                        {
                            if(parameterCode.equals("17"))
                            {
                                if(waterConnectionSpinner.getSelectedItem() == null || waterConnectionSpinner.getSelectedItem().toString().trim().equals("Select"))
                                {
                                    Toast.makeText(getApplicationContext(), "Please Select Water Connection(Y/N)",Toast.LENGTH_SHORT).show();
                                    isFormValid = false;
                                }
                                else
                                {
                                    // The consumer number is needed only when waterConnFlag is "Y".
                                    // For example, with waterConnFlag "N" and an empty
                                    // landAreaInput the check passes; with "Y" and empty it fails.
                                    // waterConnFlag is read but not set in this method.
                                    if(waterConnFlag.equals("Y") && waterConsumerNumber.equals(""))
                                    {
                                        landAreaInput.setFocusable(true);
                                        landAreaInput.setError("Please Enter Consumer Number");
                                        isFormValid=false;
                                    }
                                }
                            }
                            else
                            {
                                if(parameterCode.equals("18"))
                                {
                                    if(categorySpinner.getSelectedItem() == null || categorySpinner.getSelectedItem().toString().trim().equals("Select"))
                                    {
                                        Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                        isFormValid = false;
                                    }
                                    else
                                    {
                                        // A housing scheme must be picked only when houseFlag is
                                        // "Y"; houseFlag is read here but not assigned in this
                                        // method.
                                        if(houseFlag.equals("Y") && (houseSchemeSpinner.getSelectedItem() == null || houseSchemeSpinner.getSelectedItem().toString().trim().equals("Select")))
                                        {
                                            Toast.makeText(getApplicationContext(), "Please Select Housing Scheme",Toast.LENGTH_SHORT).show();
                                            isFormValid = false;
                                        }
                                    }
                                }
                                else
                                {
                                    if(parameterCode.equals("19"))
                                    {
                                        if(disabilitySpinner.getSelectedItem() == null || disabilitySpinner.getSelectedItem().toString().trim().equals("Select"))
                                        {
                                            Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                            isFormValid = false;
                                        }
                                        else
                                        {
                                            // For code 19 the project name is checked only after
                                            // the spinner has a real choice.
                                            if(pensionName.equals(""))
                                            {
                                                pensionSchemeNameText.setFocusable(true);
                                                pensionSchemeNameText.setError("Please Type Project Name");
                                                isFormValid=false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(parameterCode.equals("20"))
                                        {
                                            if(casteSpinner.getSelectedItem() == null || casteSpinner.getSelectedItem().toString().trim().equals("Select"))
                                            {
                                                Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                isFormValid = false;
                                            }
                                            else
                                            {
                                                // For code 20 the registration number, taken from
                                                // rationCardInput, is checked only after the spinner
                                                // has a real choice.
                                                if(vehicleRegNo.equals(""))
                                                {
                                                    rationCardInput.setFocusable(true);
                                                    rationCardInput.setError("Enter Registration Number");
                                                    isFormValid=false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if(parameterCode.equals("21"))
                                            {
                                                if(occupationSpinner.getSelectedItem() == null || occupationSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                {
                                                    Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                    isFormValid = false;
                                                }
                                            }
                                            else
                                            {
                                                if(parameterCode.equals("22"))
                                                {
                                                    if(isLandAvailableSpinner.getSelectedItem() == null || isLandAvailableSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                    {
                                                        Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                        isFormValid = false;
                                                    }
                                                    else
                                                    {
                                                        // An empty acre value is rejected, and the error
                                                        // text tells the user to type 0 instead. Cents are
                                                        // checked only once acres are present: acres "0"
                                                        // with cents "" fails on cents, while acres "" fails
                                                        // on acres alone.
                                                        if(acres.equals(""))
                                                        {
                                                            acreInput.setFocusable(true);
                                                            acreInput.setError("If Acre not Exist Please Type 0");
                                                            isFormValid=false;
                                                        }
                                                        else
                                                        {
                                                            if(cents.equals(""))
                                                            {
                                                                centInput.setFocusable(true);
                                                                centInput.setError("Please Enter Cent");
                                                                isFormValid=false;
                                                            }
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    if(parameterCode.equals("23"))
                                                    {
                                                        if(isHouseAvailableSpinner.getSelectedItem() == null || isHouseAvailableSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                        {
                                                            Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                            isFormValid = false;
                                                        }
                                                        else if(ownHouseFlag.equals("Y") && (houseTypeSpinner.getSelectedItem() == null || houseTypeSpinner.getSelectedItem().toString().trim().equals("Select")))
                                                        {
                                                            Toast.makeText(getApplicationContext(), "Please Select House Type",Toast.LENGTH_SHORT).show();
                                                            isFormValid = false;
                                                        }
                                                        else if(ownHouseFlag.equals("Y"))
                                                        {
                                                            // For code 23 the square-feet value comes from
                                                            // bankAccountInput and is required once a house type
                                                            // is chosen.
                                                            if(houseSqft.equals(""))
                                                            {
                                                                bankAccountInput.setFocusable(true);
                                                                bankAccountInput.setError("Enter Square Feet");
                                                                isFormValid=false;
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if(parameterCode.equals("27"))
                                                        {
                                                            // An empty mobile number and a short one give
                                                            // different messages.
                                                            if(mobileNumber.equals(""))
                                                            {
                                                                mobileInput.setFocusable(true);
                                                                mobileInput.setError("Enter Mobile Number");
                                                                isFormValid=false;
                                                            }
                                                            else
                                                            {
                                                                // Only a minimum length is enforced. "98765" (length
                                                                // 5) fails, while any string of 10 or more
                                                                // characters passes; no digit or prefix check is
                                                                // made here.
                                                                if(mobileNumber.length()<10)
                                                                {
                                                                    mobileInput.setFocusable(true);
                                                                    mobileInput.setError("Enter Mobile Number Correctly");
                                                                    isFormValid=false;
                                                                }

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }

        }

        // The reason check runs after the whole parameter chain whatever its outcome, so an
        // unchosen parameter and an unchosen reason produce two toasts.
        if(reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Reason",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        return isFormValid;

    }

    /**
     * Member-level counterpart of validateGeneralForm: it needs a chosen member, a date for code
     * "1", an election id for code "4", and always a reason; any other code needs only member and
     * reason.
     */
    public boolean validateMemberForm()
    {
        boolean isFormValid = true;
        // Both values are copied before the checks, so dobValue and electionId reflect the current
        // text even when validation fails.
        dobValue = dateTextView.getText().toString();
        electionId = electionIdInput.getText().toString();
        // The member spinner's placeholder is "Select Member", not the "Select" used by the other
        // spinners.
        if(memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select Member"))
        {
            Toast.makeText(getApplicationContext(), "Please Select Member",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        else
        {
            if(parameterCode.equals("1"))
            {
                if (dobValue.equals("")) {
                    // setError here is called on a TextView, so the marker shows on the date
                    // display rather than on an editable field.
                    dateTextView.setFocusable(true);
                    dateTextView.setError("Enter DOB");
                    isFormValid = false;
                }
            }
            else
            {
                if(parameterCode.equals("4"))
                {
                    if(electionId.equals(""))
                    {
                        electionIdInput.setFocusable(true);
                        electionIdInput.setError("Enter Election Id Number");
                        isFormValid=false;
                    }
                }
            }
        }

        // As in validateGeneralForm, the reason is checked even when the member check has already
        // failed.
        if(reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Reason",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        return isFormValid;
    }

    /**
     * Sends the encrypted card and application identifiers to the server and drives the screen
     * from the reply. The UI work happens in the Volley listeners, after this method has returned.
     */
    public void fetchSavedApplication()
    {
        // Both keys fall back to the literal "Error" when absent. That string is then used as-is,
        // as the second encryption argument and as the application number.
        memberKeys = preferences.getString("member_keys", "Error");
        appNumber = preferences.getString("general_AppNo", "Error");
        // An absent status becomes "0" rather than "Error". For example, nothing stored gives "0",
        // and a stored "1" gives "1".
        defaultValue = preferences.getString("getGeneralObjStatus", "Error").equals("Error") ? "0" :
                preferences.getString("getGeneralObjStatus", "Error");
        try {

            // Each value is encrypted with the same cipherKey and memberKeys and then
            // Base64-encoded with NO_WRAP, so the form values contain no line breaks. If any call
            // throws, the stack trace is printed and the request below is still sent with whatever
            // those fields hold at that point.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), appDataKey.getBytes ()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), aadhaarParam.getBytes ()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), appNumber.getBytes ()), Base64.NO_WRAP);
            activityCodeCopy = Base64.encodeToString(CryptoUtils.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), defaultValue.getBytes ()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable so the user cannot interact until one of the two
        // listeners dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue RegistrationQueue = getSharedRequestQueue();

        // POST to ApiUrls.generalDetailsUrl. Volley delivers both listeners on the main thread, so
        // they update views directly.
        Request<String> fetchSavedRequest = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("savedApplications", response.toString());
                try
                {
                    // A status other than "success" is dropped without any message. A missing key
                    // read with getString throws JSONException, which abandons the rest of this
                    // handler.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("success"))
                    {
                        // The server's initKey replaces member_keys in preferences, so the next
                        // fetch encrypts with the new value.
                        contactLabelText=object.getString("initKey");
                        applicationNumber=object.getString("applNo");
                        applicationStatus = object.getString("appStatus");
                        accessDate = object.getString("accessdate");

                        defaultValue = object.getString("objections");

                        // All three values are written in one apply. The same editor is reused
                        // further down for the final-submission case.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", contactLabelText);
                        editor.putString("application_status", applicationStatus);
                        editor.putString("getGeneralObjStatus", defaultValue);
                        editor.apply();


                        // getString returns the text "null" for a JSON null, so the number is
                        // shown only when it is neither empty nor that literal text.
                        if(!applicationNumber.equals("")&&(!applicationNumber.equals("null"))&&(!applicationNumber.equals(null))) {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNumber);
                        } else {
                            applicationNoLayout.setVisibility(View.GONE);
                        }

                        // The edit flag and its remark are read together, and only when
                        // edit_incomplete is present in the reply.
                        if(object.has("edit_incomplete"))
                        {
                            cardValueText=object.getString("edit_incomplete");
                            familyValueText=object.getString("remark_incomplete");
                        }

                        // When both the objection status and the edit flag are "1", a dialog shows
                        // the remark and calls submitEdit when clicked. This branch is checked
                        // first, so it takes precedence over the status-based routes below.
                        if(defaultValue.equals("1") && "1".equals(cardValueText))
                        {

                            View.OnClickListener myListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View paramView) {
                                    submitEdit();

                                }
                            };

                            new DialogHelper().showDialogWithListener(GeneralActivity.this,"Your Application is Incomplete! Reason is : "+familyValueText+" \nYou may edit the application",
                                    R.drawable.ic_pencil_edit,myListener);
                        }
                        else if (applicationStatus.equals("Submitted Application"))
                        {
                            // Opens the upload screen with the function code, application number,
                            // name-correction URL, a fixed activity name and the current objection
                            // status.
                            Intent intent = new Intent(GeneralActivity.this, UploadCertificate.class);
                            intent.putExtra("functionCode", functionCode);
                            intent.putExtra("ApplicationNumber", applicationNumber);
                            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                            intent.putExtra("activityName", "General Details");
                            intent.putExtra("objections",defaultValue);

                            startActivity(intent);
                        }
                        else if (applicationStatus.equals("Final Submitted Application"))
                        {
                            // After final submission the stored objection status is reset to "0",
                            // so the next fetch sends "0".
                            editor.putString("getGeneralObjStatus", "0");
                            editor.apply();

                            // The visible display frame sizes the dialog to at least a quarter of
                            // the window in each direction. For example, a frame 1080 wide and
                            // 1920 tall gives a minimum of 270 by 480.
                            Rect displayRectangle = new Rect();
                            Window window = GeneralActivity.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(GeneralActivity.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);

                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                            dialogView.setMinimumWidth((int)(displayRectangle.width() * 1f/4f));
                            dialogView.setMinimumHeight((int)(displayRectangle.height() * 1f/4f));
                            builder.setView(dialogView);
                            Dialog alertDialog = builder.create();

                            Button popupApplicationBtnDialog = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                            TextView popupApplName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                            TextView poupApplicationNo = (TextView) dialogView.findViewById(R.id.poup_application_no);
                            TextView correctedDate = (TextView) dialogView.findViewById(R.id.correctedDate);
                            TextView rationNo = (TextView) dialogView.findViewById(R.id.rationNo);

                            popupApplName.setText("General Details");
                            poupApplicationNo.setText(applicationNumber);
                            correctedDate.setText(accessDate);
                            // The ration number shown is aadhaarParam, the same value that was
                            // encrypted and sent as rcNo.
                            rationNo.setText(aadhaarParam);

                            popupApplicationBtnDialog.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                    // Opens eServicesActivity; this handler does not dismiss
                                    // alertDialog or finish this activity.
                                    Intent intent = new Intent(getApplicationContext(),eServicesActivity.class);
                                    startActivity(intent);
                                }
                            });
                            alertDialog.show();

                        }

                        // Runs after the routing above, and independently of it. When saved card
                        // changes exist (present and not JSON null), the edit sections are hidden
                        // and only the list of saved changes is shown.
                        if(object.has("appDataCard") && !object.optString("appDataCard").equals("null")) {
                            cardAttrLayout.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                            detailSectionLayout.setVisibility(View.GONE);
                            saveCloseLayout.setVisibility(View.GONE);
                            familyDisplayLayout.setVisibility(View.VISIBLE);

                            // Each server record maps onto FormRecord setters. optString gives an
                            // empty string for absent keys, so missing fields do not abort the
                            // loop.
                            JSONArray familyStatusArray = object.getJSONArray("appDataCard");
                            for (int i = 0; i < familyStatusArray.length(); i++) {

                                JSONObject familyObject = familyStatusArray.getJSONObject(i);

                                FormRecord addFamilyRecord = new FormRecord();

                                addFamilyRecord.setStatus(familyObject.optString("parameter_code"));
                                addFamilyRecord.setCode(familyObject.optString("parameter_name"));
                                addFamilyRecord.setCategory(familyObject.optString("parameter_newvalue"));
                                addFamilyRecord.setReference(familyObject.optString("parameter_newvalue1"));
                                addFamilyRecord.setRemarks(familyObject.optString("parameter_newvalue2"));
                                addFamilyRecord.setSummary(familyObject.optString("reason_description"));

                                // Only code 14 records carry a fourth value, stored with setTitle.
                                if(familyObject.optString("parameter_code").equals("14"))
                                {
                                    addFamilyRecord.setTitle(familyObject.optString("parameter_newvalue3"));
                                }


                                // Records are appended to cardAttributes, which this method never
                                // clears, so a repeated fetch adds the same rows again.
                                cardAttributes.add(addFamilyRecord);

                            }
                            adapter = new GeneralEditedAdapter(cardAttributes, getApplicationContext(),applicationNumber);
                            recyclerView.setAdapter(adapter);
                        }

                        // The family section hides the same views as the card section. If both
                        // arrays are present, the card and family records end up in the same list.
                        if(object.has("appDataFamily") && !object.optString("appDataFamily").equals("null")) {
                            cardAttrLayout.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                            detailSectionLayout.setVisibility(View.GONE);
                            saveCloseLayout.setVisibility(View.GONE);
                            familyDisplayLayout.setVisibility(View.VISIBLE);

                            JSONArray familyStatusArray = object.getJSONArray("appDataFamily");
                            for (int i = 0; i < familyStatusArray.length(); i++) {

                                JSONObject familyObject = familyStatusArray.getJSONObject(i);

                                FormRecord addFamilyRecord = new FormRecord();

                                addFamilyRecord.setStatus(familyObject.optString("parameter_code"));
                                addFamilyRecord.setCode(familyObject.optString("parameter_name"));
                                addFamilyRecord.setCategory(familyObject.optString("parameter_newvalue"));
                                addFamilyRecord.setReference(familyObject.optString("parameter_newvalue1"));
                                addFamilyRecord.setRemarks(familyObject.optString("parameter_newvalue2"));
                                // Family records also store serial_no via setDetail and name_mal
                                // via setNotes, which card records do not set.
                                addFamilyRecord.setSummary(familyObject.optString("reason_decription"));
                                addFamilyRecord.setDetail(familyObject.optString("serial_no"));
                                addFamilyRecord.setNotes(familyObject.optString("name_mal"));

                                cardAttributes.add(addFamilyRecord);

                            }
                            // A new adapter is built over the shared list, so when both arrays
                            // arrive this adapter shows card and family records together.
                            adapter = new GeneralEditedAdapter(cardAttributes, getApplicationContext(),applicationNumber);
                            recyclerView.setAdapter(adapter);
                        }

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The progress dialog is dismissed on every failure before the error is
                // classified.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());

                // A timeout shows a toast. A NetworkError matches neither branch and shows nothing
                // beyond the log line; any other error opens the error dialog.
                if (error instanceof TimeoutError) //Timeout Error
                {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(GeneralActivity.this, "Error in  Loading Services", R.drawable.network_error);
                }
            }
        }) {
            // Volley calls this while building the request body, after the encryption above, so
            // the parameters reflect the field values at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo",  encodedRcNo);
                params.put("applNo", encApplNo);
                // The objection status goes under the key objections_local_19, encrypted like the
                // other values.
                params.put("objections_local_19", activityCodeCopy);

                return params;
            }
        };

        // Volley's DefaultRetryPolicy with a 5000 ms timeout, one retry and multiplier 1.0 gives
        // the retry a 10000 ms timeout (5000 + 5000 × 1.0), for two attempts in all.
        fetchSavedRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        RegistrationQueue.add(fetchSavedRequest);


    }
}
