/*
 * Runs the card-details step of a new ration card application. It fetches what is already stored
 * for the application, then shows either a read-only summary or an entry form. Yes/No radio groups
 * open form sections and start chained lookups, for example holder, then banks, bank districts and
 * branches, each filling a spinner whose row 0 is a placeholder. Every request sends its values
 * AES-encrypted under a stored IV and a rolling key, and each successful reply carries the next
 * key, which is written back to preferences first. Saving validates the whole form, preview
 * downloads a PDF and opens it, and both next views lead to certificate upload.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.BplMemberItem;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import in.gov.telvolix.enterationcard.model.HouseTypeItem;
import in.gov.telvolix.enterationcard.model.LocalBodyItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.SchemeItem;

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
 * Many fields are shared state between callbacks. The radio listeners set the Y/N flags,
 * validateFields copies the text inputs, the loaders fill the parallel item and name lists, and
 * saveDetails and its getParams read all of them. Fields prefixed enc hold Base64 ciphertext from
 * the latest encryption that wrote them, and several requests write and read the same enc field.
 */
public class NewRationCardThirdPage extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; every request of this
     * screen is added to this one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * functionCode "1" is encrypted into every request except the community lookup, and it is
     * passed to the upload screen. editMode stays "0" until the summary's edit view is tapped; at
     * "1" each list loader re-selects the stored value in its spinner as the rows arrive.
     */
    String memberKey, serviceIv, initHash, applicationNumber, functionCode = "1", editMode = "0", objectionStatus;
    CheckBox declarationCheck;
    RadioGroup bankGroup, fourWheelerGroup, landGroup, houseGroup, bplGroup, toiletGroup, drinkingWaterGroup, purambokkGroup;
    LinearLayout bankLayout, vehicleLayout, landLayout, homeLayout, bplLayout, nextButton, backButton, editedLayout, previewButton, addingSection;
    RadioButton vehicleYesButton, vehicleNoButton, landYesButton, landNoButton, selectedBankButton, selectedBplButton, selectedHouseButton;
    RadioButton selectedVehicleButton, selectedLandButton, selectedToiletButton, selectedPurambokkButton, selectedWaterButton;
    RadioButton purambokkNoButton, purambokkYesButton, toiletYesButton, toiletNoButton, drinkingYesButton, drinkingNoButton;
    Spinner bankSpinner, communitySpinner, houseStatusSpinner, bankHolderSpinner, bankDistrictSpinner, bankBranchSpinner, localBodySpinner, bplMemberSpinner;
    TextView ifscText, tribeText, landAvailableText, bankDetailText, vehicleText, houseText, purambokkText, toiletText, waterText, addedMobileText, bplListText;
    TextView nextPartCView, saveButton;
    EditText mobileInput, landPhoneInput, bankAccNoInput, bankConfirmInput, vehicleRegInput, acreInput, centInput, houseSqftInput, bplCardInput;
    /**
     * Each item list is paired with a name list. The names feed the spinner adapter, and the same
     * position indexes the item list, so both lists must receive the placeholder at index 0 or
     * every selection would read the wrong item.
     */
    ArrayList<HouseTypeItem> houseTypes;
    ArrayList<String> houseTypeNames;
    ArrayList<BankItem> bankItems;
    ArrayList<String> bankNames;
    ArrayList<DistrictItem> bankDistrictItems;
    ArrayList<String> bankDistrictNames;
    ArrayList<BranchItem> bankBranchItems;
    ArrayList<String> bankBranchNames;
    ArrayList<MemberItem> bankMembers;
    ArrayList<String> bankMemberNames;
    ArrayList<BplMemberItem> bplMembers;
    ArrayList<String> bplMemberNames;
    ArrayList<SchemeItem> tribeItems;
    ArrayList<String> tribeNames;
    ArrayList<LocalBodyItem> localBodyItems;
    ArrayList<String> localBodyNames;
    ProgressDialog progressDialog;
    String bankHolderSerialNo, bankHolderName, bankAccountNo, localBodyName;
    /**
     * Fields ending in Action hold plain activity names. Each one is encrypted and sent as the
     * activity parameter of its own request, which is what separates requests posted to the same
     * URL.
     */
    String tsoCode, districtCode, houseTypeAction = "getHousetype", tribeCode, tribeCodeAction = "gettribecode";
    String bankNameAction = "getBank_name", bankDistrictAction = "getBank_district", bankBranchAction = "getBank_branch", branchCode;
    String encActivity, encFunCode, communityCode, partCAction = "getPartC", hasBankAccount, bankCode, bankDistrictCode, ifscCode;
    String encDistCode, encBankCode, encRequestActivity, savePartCAction = "savePartC", encPreviewFunCode, encBankHolder, mobileNo, landForHouse, vehicleOwned, vehicleRegNos, mobileText;
    String encBankHolderName, encBankName, encBankDistrict, encBankBranch, encIfsc, encAccountNo, encTsoCode, encAppNo, hasDrinkingWater, waterFacility, encWater;
    String bankAccountName, bankName, bankDistrictName, localBodyCode, encCent, encAcres, isBpl, landCents, encBplOffice, bplMemberCode, landPhoneNo;
    String hasLand, encLandPhone, encHouseLand, ownHouse, hasVehicle, encVehicleYs, encVehicleReg, bankAccountText, hasHouse, encHouseYs;
    String purambokkStatus, encPurambokkYs, toiletStatus, encToiletYs, bplListIncluded, encHouseStatus, encHouseArea, encBplYs, bplName, bplRationCardNo;
    String encBplMember, encBplCard, bplCardNumber, hasToilet, hasPurambokk, encFamilyTribe, encBankYs, houseSqft, houseSize, houseCode, landPhone, vehicleRegText;
    String hasBankDetails, bankAccountHolder, branchName, acreText, centText, bankConfirmText, houseType;
    String encTribeCode, localBodyAction = "loadLocalbody";
    String encPreviewActivity;
    /**
     * printOption "1" is encrypted and sent with the preview request. partBFamilyAction is used by
     * both family member loaders, which post the same parameters to the same URL and fill
     * different spinners.
     */
    String previewAction = "previewData", encPrintFunCode, encApplNo, printOption = "1", encPrintOption, partBFamilyAction = "getPartB_family";
    /**
     * printKey holds the rolling key for the preview request only. Its reply still writes the next
     * key under member_keys, so later requests that re-read preferences pick it up.
     */
    String printKey, encMobile;
    StateProgressBar progressBar;
    /**
     * Labels for the step bar; only the third of the four steps has text.
     */
    String[] stateDescriptions = {"", "", "Card Details", ""};
    /**
     * Both name the same preview file. printPreview writes through printFile, and openPdf rebuilds
     * the same path in previewFile to open it.
     */
    File previewFile, printFile;

    // Hides the session key that the server returns with every response.
    private static String maskInitKey(String response) {
        // Example: {"status":"success","initKey" : "abc"} is logged as
        // {"status":"success","initKey":"***"}. The pattern allows spaces around the colon and
        // needs a quoted value without an embedded quote. A key whose value is not a quoted string
        // is left as it is.
        return response.replaceAll("\"initKey\"\\s*:\\s*\"[^\"]*\"", "\"initKey\":\"***\"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ration_card_third_page);
        toolbar = findViewById(R.id.toolbarId);
        TextView nameText = toolbar.findViewById(R.id.activityNameText);
        // The toolbar's own title is blanked because the screen name is shown in the custom text
        // view inside the toolbar instead.
        toolbar.setTitle("");
        nameText.setText("New Rationcard");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Default preferences hold the session values: the rolling key under member_keys, the IV,
        // the init hash and the identifiers of the current application.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One dialog serves every request. Each reply or error handler dismisses it, so when two
        // requests overlap, the first to finish hides it for both.
        progressDialog = new ProgressDialog(this);
        // A missing preference yields the literal default text rather than null, so these strings
        // can always be turned into bytes. memberKey is only the starting key: most loaders
        // re-read member_keys, which each successful reply overwrites.
        memberKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");

        // Application number, office and district codes are encrypted into requests and passed on
        // to the upload screen. objectionStatus is only passed on.
        applicationNumber = prefs.getString("NewRationApplNo", "Error");
        tsoCode = prefs.getString("getTsoCode", "Error");
        districtCode = prefs.getString("getDistrictCode", "Error");
        objectionStatus = prefs.getString("getnewRcObjStatus", "Error");

        houseTypes = new ArrayList<>();
        houseTypeNames = new ArrayList<>();

        bankLayout = findViewById(R.id.listBankLayout);
        bankGroup = findViewById(R.id.radioBank);

        vehicleLayout = findViewById(R.id.vehicleLayout);
        fourWheelerGroup = findViewById(R.id.radioFourWheeler);

        landLayout = findViewById(R.id.landOccured);
        landGroup = findViewById(R.id.radioLand);

        houseGroup = findViewById(R.id.radioHome);
        homeLayout = findViewById(R.id.homeLayout);

        bplLayout = findViewById(R.id.isBplLayout);
        bplGroup = findViewById(R.id.radioIsBpl);

        houseStatusSpinner = findViewById(R.id.houseStatus);
        bankSpinner = findViewById(R.id.spinnerBank);
        bankDistrictSpinner = findViewById(R.id.bankDistricts);
        bankBranchSpinner = findViewById(R.id.bankBranches);
        ifscText = findViewById(R.id.ifscCodeText);

        communitySpinner = findViewById(R.id.familyCommunity);
        mobileInput = findViewById(R.id.mobileNoText);

        saveButton = findViewById(R.id.btnSavePartC);
        nextPartCView = findViewById(R.id.btnNextPartC);
        bankHolderSpinner = findViewById(R.id.bankAccountHolder);
        bankAccNoInput = findViewById(R.id.bankAccNoText);
        bankConfirmInput = findViewById(R.id.bankConfirmAccNo);

        vehicleRegInput = findViewById(R.id.vehicleRegNo);

        acreInput = findViewById(R.id.txtAcre);
        centInput = findViewById(R.id.txtCent);

        houseSqftInput = findViewById(R.id.totalSqrt);

        localBodySpinner = findViewById(R.id.whichVillegeDropdown);
        bplMemberSpinner = findViewById(R.id.spinnerMemberBpl);
        bplCardInput = findViewById(R.id.bplCardNumber);

        toiletGroup = findViewById(R.id.radioToilet);
        drinkingWaterGroup = findViewById(R.id.radioDrinkingWater);
        purambokkGroup = findViewById(R.id.radioPurambokk);
        landPhoneInput = findViewById(R.id.landPhoneNoText);

        // Kept in fields so the edit view can check them to restore saved answers, which fires the
        // same group listeners a user tap would.
        vehicleYesButton = findViewById(R.id.radioFourWheelerYes);
        vehicleNoButton = findViewById(R.id.radioFourWheelerNo);
        landYesButton = findViewById(R.id.radioLandYes);
        landNoButton = findViewById(R.id.radioLandNo);

        purambokkNoButton = findViewById(R.id.radioPuramboksNo);
        purambokkYesButton = findViewById(R.id.radioPuramboksYes);
        toiletYesButton = findViewById(R.id.radioToiletYes);
        toiletNoButton = findViewById(R.id.radioToiletNo);
        drinkingYesButton = findViewById(R.id.radioDrinkingYes);
        drinkingNoButton = findViewById(R.id.radioDrinkingNo);

        RadioButton houseYes = findViewById(R.id.radioHomeYes);
        RadioButton houseNo = findViewById(R.id.radioHomeNo);

        RadioButton isBplYes = findViewById(R.id.radiobplYes);
        RadioButton isBplNo = findViewById(R.id.radioBplNo);
        RadioButton bankYes = findViewById(R.id.radioBankYes);
        RadioButton bankNo = findViewById(R.id.radioBankNo);

        declarationCheck = findViewById(R.id.chkDeclaration);

        nextButton = findViewById(R.id.proceedNxtButton);
        previewButton = findViewById(R.id.newRcPreviewButton);
        backButton = findViewById(R.id.newRcBackBtn);
        editedLayout = findViewById(R.id.editedLayoutThird);
        addingSection = findViewById(R.id.addingThirdSection);

        tribeText = findViewById(R.id.whichTribeInclude);
        landAvailableText = findViewById(R.id.isLandAvailable);
        bankDetailText = findViewById(R.id.bankDetailAvailable);
        vehicleText = findViewById(R.id.fourWheelerAvailbale);
        houseText = findViewById(R.id.isHouseAvailable);
        purambokkText = findViewById(R.id.isPurambokkStay);
        toiletText = findViewById(R.id.isSafeToilet);
        waterText = findViewById(R.id.isWaterFacility);
        addedMobileText = findViewById(R.id.addedMobileNo);
        bplListText = findViewById(R.id.isBplListIncluded);
        progressBar = findViewById(R.id.progress_newRation_third);
        // Marks this screen as the third step of the application flow; the description array
        // supplies the labels.
        progressBar.setStateDescriptionData(stateDescriptions);

        // Acres default to 0, so a save with land marked Yes sends 0 acres unless the user changes
        // it. Cents have no default and must be typed.
        acreInput.setText("0");

        bankMembers = new ArrayList<>();
        bankMemberNames = new ArrayList<>();
        bplMembers = new ArrayList<>();
        bplMemberNames = new ArrayList<>();
        bankItems = new ArrayList<>();
        bankNames = new ArrayList<>();
        bankDistrictItems = new ArrayList<>();
        bankDistrictNames = new ArrayList<>();
        bankBranchItems = new ArrayList<>();
        bankBranchNames = new ArrayList<>();

        tribeItems = new ArrayList<>();
        tribeNames = new ArrayList<>();
        localBodyItems = new ArrayList<>();
        localBodyNames = new ArrayList<>();

        // Every optional section and the summary start hidden. A Yes answer, or the reply of
        // loadPartC, decides what becomes visible.
        bankLayout.setVisibility(View.GONE);
        vehicleLayout.setVisibility(View.GONE);
        landLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        bplLayout.setVisibility(View.GONE);
        editedLayout.setVisibility(View.GONE);

        // All five clickable views share onClick, which tells them apart by identity.
        saveButton.setOnClickListener(this);
        nextPartCView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                // Shown while typing whenever fewer than 10 characters are present. It does not
                // block anything on its own; validateFields applies the same 10-character minimum
                // before saving.
                if (mobileInput.getText().toString().length() < 10) {
                    mobileInput.setError("Enter Mobile Number Correctly");
                }
            }
        });
        bankConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                // Runs only on edits of the confirmation field. The mismatch hint is advisory:
                // validateFields requires both account fields to be filled but does not compare
                // them.
                if (!bankAccNoInput.getText().toString().matches(bankConfirmInput.getText().toString())) {
                    bankConfirmInput.setError("Account Number Mismatch ");
                }
            }
        });

        bankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedBankButton = findViewById(checkedId);
                // The choice is made by the button's visible text, so the buttons must read
                // exactly Yes or No. Any other label leaves both the flag and the section as they
                // were.
                if (selectedBankButton.getText().equals("Yes")) {
                    bankLayout.setVisibility(View.VISIBLE);
                    hasBankAccount = "Y";
                    // Yes starts the bank chain. loadBankMembers fills the holder spinner and, on
                    // success, calls loadBanks. Each Yes clears and reloads these lists. No only
                    // hides the section and keeps earlier choices, which saveDetails ignores while
                    // the flag is N.
                    loadBankMembers();
                } else if (selectedBankButton.getText().equals("No")) {
                    bankLayout.setVisibility(View.GONE);
                    hasBankAccount = "N";
                }
            }
        });

        fourWheelerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedVehicleButton = findViewById(checkedId);
                if (selectedVehicleButton.getText().equals("Yes")) {
                    vehicleLayout.setVisibility(View.VISIBLE);
                    // Only the flag and visibility change. The registration field keeps its text
                    // while hidden, and saveDetails encrypts and sends it only while the flag is
                    // Y.
                    hasVehicle = "Y";
                } else if (selectedVehicleButton.getText().equals("No")) {
                    vehicleLayout.setVisibility(View.GONE);
                    hasVehicle = "N";
                }
            }
        });

        landGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedLandButton = findViewById(checkedId);
                if (selectedLandButton.getText().equals("Yes")) {
                    landLayout.setVisibility(View.VISIBLE);
                    // Cents and acres stay in their fields while hidden and are sent only while
                    // this flag is Y.
                    hasLand = "Y";
                } else if (selectedLandButton.getText().equals("No")) {
                    landLayout.setVisibility(View.GONE);
                    hasLand = "N";
                }
            }
        });

        houseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedHouseButton = findViewById(checkedId);
                if (selectedHouseButton.getText().equals("Yes")) {
                    homeLayout.setVisibility(View.VISIBLE);
                    hasHouse = "Y";
                    // Each Yes refetches the house types, and in edit mode that reply goes on to
                    // restore the BPL and bank answers.
                    loadHouseTypes();
                } else if (selectedHouseButton.getText().equals("No")) {
                    homeLayout.setVisibility(View.GONE);
                    hasHouse = "N";
                }
            }
        });

        bplGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedBplButton = findViewById(checkedId);
                if (selectedBplButton.getText().equals("Yes")) {
                    bplLayout.setVisibility(View.VISIBLE);
                    isBpl = "Y";
                    // The local body reply, on success, starts loadBplMembers, so one Yes leads to
                    // two requests.
                    loadLocalBodies();
                } else if (selectedBplButton.getText().equals("No")) {
                    bplLayout.setVisibility(View.GONE);
                    isBpl = "N";
                }
            }
        });

        purambokkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedPurambokkButton = findViewById(checkedId);
                if (selectedPurambokkButton.getText().equals("Yes")) {
                    // Purambokk, toilet and drinking water have no section to show. Their
                    // listeners only record Y or N for saveDetails and validateFields.
                    hasPurambokk = "Y";
                } else if (selectedPurambokkButton.getText().equals("No")) {
                    hasPurambokk = "N";
                }
            }
        });

        toiletGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedToiletButton = findViewById(checkedId);
                if (selectedToiletButton.getText().equals("Yes")) {
                    hasToilet = "Y";
                } else if (selectedToiletButton.getText().equals("No")) {
                    hasToilet = "N";
                }
            }
        });

        drinkingWaterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedWaterButton = findViewById(checkedId);
                if (selectedWaterButton.getText().equals("Yes")) {
                    hasDrinkingWater = "Y";
                } else if (selectedWaterButton.getText().equals("No")) {
                    hasDrinkingWater = "N";
                }
            }
        });

        // Called after every listener is attached, so the reply and any lookups it starts find the
        // views and listeners ready.
        loadPartC();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the second page afresh and finishes this one instead of returning through the
        // back stack. Returning true consumes the key, so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent(NewRationCardThirdPage.this, NewRationcardSecond.class);
            startActivity(backIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled in onCreate, is treated as back to the
        // second page; no item id is checked.
        Intent backAction = new Intent(NewRationCardThirdPage.this, NewRationcardSecond.class);
        startActivity(backAction);
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent unless validateFields passes. It also copies the text inputs into the
        // fields saveDetails encrypts, so the two must run in this order.
        if (view == this.saveButton) {
            if (validateFields()) {
                saveDetails();
            }
        }

        // Opens certificate upload with this application's identifiers; getMemberURL is passed
        // empty. The extras are the same as those of the other next view below.
        if (view == this.nextButton) {
            Intent uploadCert = new Intent(NewRationCardThirdPage.this, UploadCertificate.class);
            uploadCert.putExtra("functionCode", functionCode);
            uploadCert.putExtra("ApplicationNumber", applicationNumber);
            uploadCert.putExtra("getMemberURL", "");
            uploadCert.putExtra("activityName", "New Rationcard");
            uploadCert.putExtra("tso_code", tsoCode);
            uploadCert.putExtra("district_code", districtCode);
            uploadCert.putExtra("objections", objectionStatus);
            startActivity(uploadCert);
        }

        if (view == this.previewButton) {

            // When the permission is not granted, the storage write permission is
            // requested with request code 1, and this tap fetches no preview. Otherwise the
            // preview is requested and opened.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                printPreview();
            }

        }

        // Switches from the read-only summary to the form in edit mode. editMode is set before any
        // lookup starts, so each loader re-selects its stored value. The community reply then
        // checks the house, BPL or bank radio, whose listener starts the next lookup, and the form
        // refills step by step.
        if (view == backButton) {
            editedLayout.setVisibility(View.GONE);
            addingSection.setVisibility(View.VISIBLE);
            editMode = "1";
            // Its reply drives the rest of the refill, so the house, BPL and bank answers are
            // restored only after this request succeeds.
            loadCommunities();
            mobileInput.setText(mobileNo);
            landPhoneInput.setText(landPhoneNo);
            declarationCheck.setChecked(true);

            // Checking a button fires its group's listener, which sets the Y/N flag and shows or
            // hides the section as a tap would. Saved values are compared with "Y", so anything
            // else, including "", selects No.
            if (vehicleOwned.equals("Y")) {
                vehicleYesButton.setChecked(true);
                vehicleRegInput.setText(vehicleRegNos);
            } else {
                vehicleNoButton.setChecked(true);
            }

            if (landForHouse.equals("Y")) {
                landYesButton.setChecked(true);
                // Only cents are restored here; the acres field keeps what it holds, which is 0
                // unless the user edited it.
                centInput.setText(landCents);
            } else {
                landNoButton.setChecked(true);
            }

            if (purambokkStatus.equals("Y")) {
                purambokkYesButton.setChecked(true);
            } else {
                purambokkNoButton.setChecked(true);
            }

            if (toiletStatus.equals("Y")) {
                toiletYesButton.setChecked(true);
            } else {
                toiletNoButton.setChecked(true);
            }

            if (waterFacility.equals("Y")) {
                drinkingYesButton.setChecked(true);
            } else {
                drinkingNoButton.setChecked(true);
            }
        }

        // Same target and extras as nextButton, so either view leads to certificate upload.
        if (view == this.nextPartCView) {
            Intent uploadCert = new Intent(NewRationCardThirdPage.this, UploadCertificate.class);
            uploadCert.putExtra("functionCode", functionCode);
            uploadCert.putExtra("ApplicationNumber", applicationNumber);
            uploadCert.putExtra("getMemberURL", "");
            uploadCert.putExtra("activityName", "New Rationcard");
            uploadCert.putExtra("tso_code", tsoCode);
            uploadCert.putExtra("district_code", districtCode);
            uploadCert.putExtra("objections", objectionStatus);
            startActivity(uploadCert);
        }
    }

    /**
     * Opens the preview file written by printPreview in any installed app that handles PDF.
     */
    public void openPdf() {
        // The path must match the one printPreview writes. On API levels above Q (30 and later) it
        // is the app's own Downloads folder; otherwise it is the app's cache folder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            previewFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/NewRationcardCheckpreview.pdf");
        else
            previewFile = new File(this.getCacheDir(), "/NewRationcardCheckpreview.pdf");

        // FileProvider turns the file into a content URI. This works only when the authority
        // matches a provider declared by the app and the file lies in one of that provider's
        // configured paths; otherwise getUriForFile throws IllegalArgumentException, which the
        // catch below does not cover.
        Uri pdfUri = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", previewFile);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            // The grant flags give the receiving viewer access to this one URI for the launched
            // activity. CLEAR_TOP only matters if that activity is already in the current task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the branches for the chosen bank and bank district and fills the branch spinner.
     * Choosing a branch sets branchCode and ifscCode and shows the IFSC. It is started only by the
     * district spinner's listener.
     */
    public void loadBankBranches() {
        // Re-read because each successful reply stores a new key, possibly after this screen last
        // read it. Encrypting with an older key would use a value the preferences no longer hold.
        memberKey = prefs.getString("member_keys", "Error");
        // Cleared now so the reply's rows replace, rather than extend, the previous branch list.
        bankBranchNames.clear();
        bankBranchItems.clear();

        try {
            // Each value becomes NO_WRAP Base64 of AES ciphertext under serviceIv and the current
            // key, so the form field gets a single line with no breaks. bankDistrictCode and
            // bankCode come only from the spinner listeners.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankBranchAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankDistrictCode.getBytes()), Base64.NO_WRAP);
            encBankCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Made non-cancelable so the back key cannot dismiss it; only the reply or error handler
        // closes it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        // The bank name, district and branch lookups all post to this URL and differ only in the
        // activity value and the extra codes they send.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog clears on every reply, including one that
                        // fails to parse.
                        progressDialog.dismiss();
                        Log.e("getBankBranch", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The reply's initKey becomes the rolling key. apply() writes to
                                // disk in the background but updates the in-memory preferences at
                                // once, so the next loader's getString already sees the new key.
                                memberKey = jsonObject.getString("initKey");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // getJSONArray throws JSONException when data is not an array. The
                                // catch below then only logs, and the spinner keeps its earlier
                                // adapter.
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                    BranchItem branchItem = new BranchItem();

                                    // On the first row only, a placeholder with IFSC "0" is added
                                    // at index 0 of both lists to keep them aligned. Example: with
                                    // three branches in the reply, the lists hold four entries,
                                    // and spinner position 2 maps to bankBranchItems.get(2), the
                                    // second branch. A fresh item is then made for the real row.
                                    if (i == 0) {
                                        branchItem.setIfscCode("0");
                                        branchItem.setBranchName("Select");
                                        bankBranchItems.add(branchItem);
                                        branchItem = new BranchItem();
                                        bankBranchNames.add("Select");
                                        // With an empty data array this never runs, so no
                                        // placeholder is added and the spinner keeps its earlier
                                        // adapter over a list that was cleared.
                                        ArrayAdapter<String> bankBranchAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, bankBranchNames);
                                        bankBranchSpinner.setAdapter(bankBranchAdapter);
                                    }

                                    branchItem.setBranchName(jsonObject_query.optString("branchName"));
                                    branchItem.setIfscCode(jsonObject_query.optString("ifscCode"));
                                    branchItem.setBranchCode(jsonObject_query.optString("branchCode"));

                                    bankBranchItems.add(branchItem);

                                    bankBranchNames.add(jsonObject_query.optString("branchName"));
                                    // A new adapter and listener are installed after every row.
                                    // The final pass leaves an adapter over the complete list.
                                    ArrayAdapter<String> bankBranchAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, bankBranchNames);
                                    bankBranchSpinner.setAdapter(bankBranchAdapter);
                                    bankBranchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Row 0 only resets the label, and branchCode and
                                            // ifscCode keep any earlier choice. Any other row
                                            // copies that branch's code and IFSC; position 1, for
                                            // example, takes the first branch of the reply.
                                            if (bankBranchSpinner.getSelectedItemPosition() == 0) {
                                                ifscText.setText("IFSC Code");
                                            } else {
                                                branchCode = bankBranchItems.get(i).getBranchCode();
                                                ifscCode = bankBranchItems.get(i).getIfscCode();
                                                ifscText.setText(ifscCode);
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // In edit mode the stored branch name is looked up in the
                                    // adapter and selected. getPosition returns -1 while the name
                                    // is not yet in the list, and the last pass runs with every
                                    // row present.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) bankBranchSpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(branchName);
                                        bankBranchSpinner.setSelection(spinnerPosition);
                                    }

                                }
                            } else if (status.equals("error")) {
                                // Error replies carry the message inside data. The server text
                                // "Invalid Activity" is shown to the user as "Network Slow", and
                                // any other message is shown as sent.
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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

                // Errors of class NetworkError, ServerError or AuthFailureError show nothing here; any
                // other error shows a generic dialog.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    // Includes Volley's TimeoutError, which is not a NetworkError subclass, so a
                    // timeout in this loader shows this Error dialog. NoConnectionError is a
                    // NetworkError and stays silent.
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            // Volley calls this when it builds the body, so the values are taken from the enc
            // fields as they stand at that moment. initHash is sent as stored, not encrypted, and
            // distCode here carries the bank district, not the applicant's district.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("distCode", encDistCode);
                params.put("bankCode", encBankCode);
                return params;
            }
        };

        // The first attempt times out after 5 s. Volley's default retry count of 1 and backoff
        // multiplier of 1 give one retry with a 10 s timeout, so the user may wait about 15 s
        // before the error handler runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the bank districts. Only the activity, the init hash and the function code are sent,
     * not the chosen bank. Choosing a district other than the placeholder records its code and
     * calls loadBankBranches.
     */
    public void loadBankDistricts() {
        bankDistrictItems.clear();
        bankDistrictNames.clear();
        memberKey = prefs.getString("member_keys", "Error");

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankDistrictAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getBankDistrict_r", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject_query = dataArray.getJSONObject(i);
                                    DistrictItem districtItem = new DistrictItem();

                                    // Same placeholder scheme as the branch loader: row 0 gets
                                    // code "0" and name "Select", so a reply of 5 districts yields
                                    // 6 spinner rows.
                                    if (i == 0) {
                                        districtItem.setDistrictCode("0");
                                        districtItem.setDistrictName("Select");
                                        bankDistrictItems.add(districtItem);
                                        districtItem = new DistrictItem();
                                        bankDistrictNames.add("Select");
                                        ArrayAdapter<String> bankDistrictAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, bankDistrictNames);
                                        bankDistrictSpinner.setAdapter(bankDistrictAdapter);
                                    }

                                    districtItem.setDistrictCode(jsonObject_query.optString("bankDist_code"));
                                    districtItem.setDistrictName(jsonObject_query.optString("bankDist_name"));
                                    bankDistrictItems.add(districtItem);

                                    bankDistrictNames.add(jsonObject_query.optString("bankDist_name"));
                                    ArrayAdapter<String> bankDistrictAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, bankDistrictNames);
                                    bankDistrictSpinner.setAdapter(bankDistrictAdapter);
                                    bankDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // The position-0 guard matters because a new adapter
                                            // selects its first row and fires this listener.
                                            // Without the guard, every rebuild would call
                                            // loadBankBranches with the placeholder code.
                                            if (bankDistrictSpinner.getSelectedItemPosition() != 0) {
                                                bankDistrictCode = bankDistrictItems.get(i).getDistrictCode();
                                                loadBankBranches();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Selecting the saved district by name fires the listener
                                    // above, which then loads that district's branches, so edit
                                    // mode restores the branch too.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) bankDistrictSpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(bankDistrictName);
                                        bankDistrictSpinner.setSelection(spinnerPosition);
                                    }
                                }
                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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

                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the bank list. It is called from the successful reply of loadBankMembers, so it
     * starts only after the holder lookup has stored its new key. Choosing a bank records bankCode
     * and loads the districts.
     */
    public void loadBanks() {
        memberKey = prefs.getString("member_keys", "Error");
        bankItems.clear();
        bankNames.clear();

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankNameAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getBankName_response", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                // Re-fetched from the application context; this is the same
                                // default preferences file opened in onCreate.
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                    BankItem bankItem = new BankItem();

                                    // The placeholder "Select" with bank code "0" at index 0 keeps
                                    // bankItems aligned with bankNames, and validateFields rejects
                                    // a selection by that text.
                                    if (i == 0) {
                                        bankItem.setBankCode("0");
                                        bankItem.setBankName("Select");
                                        bankItems.add(bankItem);
                                        bankItem = new BankItem();
                                        bankNames.add("Select");
                                        ArrayAdapter<String> BankAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, bankNames);
                                        bankSpinner.setAdapter(BankAdapter);
                                    }
                                    bankItem.setBankCode(jsonObject_query.optString("bankCode"));
                                    bankItem.setBankName(jsonObject_query.optString("bankName"));
                                    bankItems.add(bankItem);
                                    bankNames.add(jsonObject_query.optString("bankName"));
                                    ArrayAdapter<String> BankAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, bankNames);
                                    bankSpinner.setAdapter(BankAdapter);
                                    bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Each new bank choice reloads the districts, and a
                                            // district choice then reloads the branches, so both
                                            // lists are refetched whenever the bank changes.
                                            if (bankSpinner.getSelectedItemPosition() != 0) {
                                                bankCode = bankItems.get(i).getBankCode();
                                                loadBankDistricts();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Edit mode restores the saved bank by name. That selection
                                    // fires the listener above and so restores district and branch
                                    // in turn.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) bankSpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(bankName);
                                        bankSpinner.setSelection(spinnerPosition);
                                    }
                                }
                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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
                Log.e("getBankError", error.toString());

                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the house types with the applicant's district and office codes and fills the house
     * type spinner. A selection other than row 0 sets houseCode, which saveDetails sends while
     * house is Yes.
     */
    public void loadHouseTypes() {
        houseTypeNames.clear();
        houseTypes.clear();
        memberKey = prefs.getString("member_keys", "Error");
        try {
            // Writes encRequestActivity and encPreviewFunCode, the same fields used by
            // loadBplMembers, loadLocalBodies, loadBankMembers, loadPartC and saveDetails.
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseTypeAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        // House types come from the common function URL. The other requests that are not bank
        // lookups post to the new-card URL.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAllHouseType", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                    HouseTypeItem houseTypeItem = new HouseTypeItem();

                                    // The placeholder "Select" with house code "0" sits at row 0;
                                    // validateFields rejects that text when house is Yes.
                                    if (i == 0) {
                                        houseTypeItem.setHouseCode("0");
                                        houseTypeItem.setHouseName("Select");
                                        houseTypes.add(houseTypeItem);
                                        houseTypeItem = new HouseTypeItem();
                                        houseTypeNames.add("Select");
                                        ArrayAdapter<String> houseAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, houseTypeNames);
                                        houseStatusSpinner.setAdapter(houseAdapter);
                                    }

                                    houseTypeItem.setHouseCode(jsonObject_query.optString("houseCode"));
                                    houseTypeItem.setHouseName(jsonObject_query.optString("houseName"));
                                    houseTypes.add(houseTypeItem);

                                    houseTypeNames.add(jsonObject_query.optString("houseName"));
                                    ArrayAdapter<String> houseAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, houseTypeNames);
                                    houseStatusSpinner.setAdapter(houseAdapter);
                                    houseStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            if (houseStatusSpinner.getSelectedItemPosition() != 0) {
                                                // Row 0 leaves houseCode as it was, so only a real
                                                // choice changes what is sent.
                                                houseCode = houseTypes.get(i).getHouseCode();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });

                                    if (editMode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) houseStatusSpinner.getAdapter();
                                        // ArrayAdapter.getItemId returns the position itself, so
                                        // the stored house_type number is used directly as the
                                        // row. A stored 2 selects row 2, the second type after the
                                        // placeholder.
                                        long spinnerPosition = myAdap.getItemId(Integer.parseInt((houseType)));
                                        houseStatusSpinner.setSelection((int) spinnerPosition);

                                        // After the house type, edit mode moves on to the BPL
                                        // radio and, when BPL is No, the bank radio. These lines
                                        // run once per row, but setChecked on an already checked
                                        // button fires no change, so each follow-up lookup starts
                                        // once.
                                        if (bplListIncluded.equals("Y")) {
                                            ((RadioButton) bplGroup.findViewById(R.id.radiobplYes)).setChecked(true);
                                            bplCardInput.setText(bplRationCardNo);
                                        } else {
                                            ((RadioButton) bplGroup.findViewById(R.id.radioBplNo)).setChecked(true);
                                            if (hasBankDetails.equals("Y")) {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankYes)).setChecked(true);
                                                bankAccNoInput.setText(bankAccountNo);
                                                bankConfirmInput.setText(bankAccountNo);
                                            } else {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankNo)).setChecked(true);
                                            }
                                        }
                                    }

                                }
                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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

                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    // Errors of class TimeoutError show a timeout toast, class NetworkError shows nothing,
                    // and any other error shows a dialog.
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                // Sent as an empty, unencrypted value; the district and office keys here are
                // spelled DistCode and TsoCode.
                params.put("rcNo", "");
                params.put("funCode", encPreviewFunCode);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches this application's family members for the BPL member spinner. It is started from the
     * successful reply of loadLocalBodies and sends the same activity and parameters as
     * loadBankMembers.
     */
    public void loadBplMembers() {
        memberKey = prefs.getString("member_keys", "Error");
        bplMemberNames.clear();
        bplMembers.clear();
        try {
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encAppNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("bpl_member_response", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // data may be absent or JSON null, which optString renders as the
                                // text "null". In either case both lists stay empty and the
                                // spinner is left as it was.
                                if (jsonObject.has("data") && !"null".equals(jsonObject.optString("data"))) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                        BplMemberItem memberItem = new BplMemberItem();

                                        // The placeholder "Select Member" with serial "0" goes at
                                        // row 0; validateFields matches that exact text.
                                        if (i == 0) {
                                            memberItem.setSerialNo("0");
                                            memberItem.setName("Select Member");
                                            bplMembers.add(memberItem);
                                            memberItem = new BplMemberItem();
                                            bplMemberNames.add("Select Member");
                                            ArrayAdapter<String> bplMemberAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                    R.layout.simple_spinner_item, bplMemberNames);
                                            bplMemberSpinner.setAdapter(bplMemberAdapter);
                                        }

                                        // serialNo and name_eng fill each real row. Absent keys
                                        // give empty strings through optString.
                                        memberItem.setSerialNo(jsonObject_query.optString("serialNo"));
                                        memberItem.setName(jsonObject_query.optString("name_eng"));
                                        bplMembers.add(memberItem);

                                        bplMemberNames.add(jsonObject_query.optString("name_eng"));
                                        ArrayAdapter<String> bplMemberAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, bplMemberNames);
                                        bplMemberSpinner.setAdapter(bplMemberAdapter);
                                        bplMemberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                // Stores the member's name, not its serial number,
                                                // and has no position-0 guard, so choosing the
                                                // placeholder stores "Select Member". validateFields
                                                // rejects that row before any save.
                                                bplMemberCode = bplMembers.get(i).getName();
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                        // Edit mode restores the member by matching the saved
                                        // bpl_name_eng against the list.
                                        if (editMode.equals("1")) {
                                            ArrayAdapter myAdap = (ArrayAdapter) bplMemberSpinner.getAdapter();
                                            int spinnerPosition = myAdap.getPosition(bplName);
                                            bplMemberSpinner.setSelection(spinnerPosition);

                                            // Reached in edit mode only when the saved BPL answer
                                            // was Yes, since only then is BPL Yes checked and this
                                            // loader run. In the No case the bank radio is set
                                            // from the house type or community reply instead.
                                            if (hasBankDetails.equals("Y")) {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankYes)).setChecked(true);
                                                bankAccNoInput.setText(bankAccountNo);
                                                bankConfirmInput.setText(bankAccountNo);

                                            } else {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankNo)).setChecked(true);
                                            }
                                        }

                                    }
                                }

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error Loading Member List", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                params.put("funCode", encPreviewFunCode);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encAppNo);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the community list; the activity and init hash are the only values sent. In edit
     * mode its reply also restores the saved community and then the house, BPL or bank answer,
     * which starts the chain of follow-up lookups.
     */
    public void loadCommunities() {
        memberKey = prefs.getString("member_keys", "Error");
        tribeItems.clear();
        tribeNames.clear();
        try {
            encTribeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tribeCodeAction.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getCommunityFamily", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                // Rows are built only when the reply has at least one; an empty
                                // array leaves both lists as cleared above.
                                if (dataArray.length() >= 1) {
                                    tribeNames.clear();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                        SchemeItem schemeItem = new SchemeItem();

                                        if (i == 0) {
                                            schemeItem.setCode("0");
                                            // The placeholder text here comes from a string
                                            // resource rather than a literal, unlike the other
                                            // loaders.
                                            schemeItem.setName(getString(R.string.select));
                                            tribeItems.add(schemeItem);
                                            schemeItem = new SchemeItem();
                                            tribeNames.add(getString(R.string.select));
                                            ArrayAdapter<String> communityAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                    R.layout.simple_spinner_item, tribeNames);
                                            communitySpinner.setAdapter(communityAdapter);
                                        }

                                        schemeItem.setCode(jsonObject_query.optString("tribe_code"));
                                        schemeItem.setName(jsonObject_query.optString("tribe_name"));
                                        tribeItems.add(schemeItem);

                                        tribeNames.add(jsonObject_query.optString("tribe_name"));
                                        ArrayAdapter<String> communityAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, tribeNames);
                                        communitySpinner.setAdapter(communityAdapter);
                                        communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                if (communitySpinner.getSelectedItemPosition() != 0) {
                                                    // The code comes from tribeItems at the same index.
                                                    // Row 0 leaves communityCode untouched, and
                                                    // saveDetails encrypts whatever communityCode holds.
                                                    communityCode = tribeItems.get(i).getCode();
                                                }

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                        if (editMode.equals("1")) {
                                            ArrayAdapter myAdap = (ArrayAdapter) communitySpinner.getAdapter();
                                            // As with the house type, the stored tribe_code is
                                            // used directly as a row number: code 3 selects row 3,
                                            // the third community after the placeholder.
                                            long spinnerPosition = myAdap.getItemId(Integer.parseInt((tribeCode)));
                                            communitySpinner.setSelection((int) spinnerPosition);
                                        }


                                    }
                                }
                                // Runs once, after the rows are built. If the saved answer has a
                                // house, only the house radio is set here and the house type reply
                                // continues with BPL and bank. Otherwise BPL is set here and, when
                                // BPL is No, the bank radio too.
                                if (editMode.equals("1")) {
                                    if (ownHouse.equals("Y")) {
                                        ((RadioButton) houseGroup.findViewById(R.id.radioHomeYes)).setChecked(true);
                                        houseSqftInput.setText(houseSize);
                                    } else {
                                        ((RadioButton) houseGroup.findViewById(R.id.radioHomeNo)).setChecked(true);

                                        if (bplListIncluded.equals("Y")) {
                                            ((RadioButton) bplGroup.findViewById(R.id.radiobplYes)).setChecked(true);
                                            bplCardInput.setText(bplRationCardNo);
                                        } else {
                                            ((RadioButton) bplGroup.findViewById(R.id.radioBplNo)).setChecked(true);
                                            if (hasBankDetails.equals("Y")) {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankYes)).setChecked(true);
                                                bankAccNoInput.setText(bankAccountNo);
                                                bankConfirmInput.setText(bankAccountNo);
                                            } else {
                                                ((RadioButton) bankGroup.findViewById(R.id.radioBankNo)).setChecked(true);
                                            }
                                        }
                                    }

                                }

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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

                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The activity is the only encrypted value; no function, district or office code
                // is sent for this list.
                params.put("activity", encTribeCode);
                params.put("initHash", initHash);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the local bodies for the applicant's district and office and fills the local body
     * spinner. On success it also starts loadBplMembers.
     */
    public void loadLocalBodies() {
        memberKey = prefs.getString("member_keys", "Error");
        localBodyItems.clear();
        localBodyNames.clear();
        try {
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), localBodyAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(" getLocalBodyResponse", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                // Called right after the new key is stored, so loadBplMembers
                                // encrypts with the key from this reply. It starts before the
                                // local body rows are built; the two replies fill different
                                // spinners.
                                loadBplMembers();
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                    LocalBodyItem localBodyItem = new LocalBodyItem();
                                    // The placeholder "Select" with code "0" at row 0 keeps
                                    // localBodyItems aligned with localBodyNames.
                                    if (i == 0) {
                                        localBodyItem.setCode("0");
                                        localBodyItem.setName("Select");
                                        localBodyItems.add(localBodyItem);
                                        localBodyItem = new LocalBodyItem();
                                        localBodyNames.add("Select");
                                        ArrayAdapter<String> localBodyAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, localBodyNames);
                                        localBodySpinner.setAdapter(localBodyAdapter);
                                    }

                                    // localbodyCode and localbodyName fill each real row; the name
                                    // is also what edit mode matches against.
                                    localBodyItem.setCode(jsonObject_query.optString("localbodyCode"));
                                    localBodyItem.setName(jsonObject_query.optString("localbodyName"));
                                    localBodyItems.add(localBodyItem);

                                    localBodyNames.add(jsonObject_query.optString("localbodyName"));
                                    ArrayAdapter<String> localBodyAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, localBodyNames);
                                    localBodySpinner.setAdapter(localBodyAdapter);
                                    localBodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // No guard here, so position 0 stores the placeholder
                                            // code "0". validateFields rejects the placeholder row
                                            // by its text.
                                            localBodyCode = localBodyItems.get(i).getCode();
                                            localBodySpinner.getSelectedItemPosition();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the saved local body by name in edit mode.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) localBodySpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(localBodyName);
                                        localBodySpinner.setSelection(spinnerPosition);
                                    }


                                }

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error Loading  List", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                params.put("funCode", encPreviewFunCode);
                // These keys are spelled distCode and tsoCode in lower case, unlike DistCode and
                // TsoCode in the other requests to this URL, so each request needs its own
                // spelling.
                params.put("distCode", encDistCode);
                params.put("tsoCode", encTsoCode);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Loads family members for the account holder spinner. Like the other loaders, it re-reads
     * the key from preferences before encrypting.
     */
    public void loadBankMembers() {
        memberKey = prefs.getString("member_keys", "Error");
        bankMembers.clear();
        bankMemberNames.clear();
        try {
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encAppNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("bank_member_response", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only the success status is handled in this reply. An error status is
                            // parsed but shows no message, unlike the other loaders.
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // Bank names are requested as soon as the new key is stored and
                                // before the members are listed, so the bank lookup encrypts with
                                // the key from this reply.
                                loadBanks();

                                // Absent or null data leaves the holder spinner unchanged;
                                // loadBanks has already been started either way.
                                if (jsonObject.has("data") && !"null".equals(jsonObject.optString("data"))) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    bankMemberNames.clear();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject_query = dataArray.getJSONObject(i);

                                        MemberItem memberItem = new MemberItem();

                                        // The placeholder "Select Member" with serial "0" goes at
                                        // row 0; validateFields checks the holder spinner for that
                                        // text.
                                        if (i == 0) {
                                            memberItem.setSerialNo("0");
                                            memberItem.setName("Select Member");
                                            bankMembers.add(memberItem);
                                            memberItem = new MemberItem();
                                            bankMemberNames.add("Select Member");
                                            ArrayAdapter<String> bankMemberAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                    R.layout.simple_spinner_item, bankMemberNames);
                                            bankHolderSpinner.setAdapter(bankMemberAdapter);
                                        }

                                        // Each real row takes serialNo and name_eng; saveDetails
                                        // later sends both the serial number and the name of the
                                        // chosen holder.
                                        memberItem.setSerialNo(jsonObject_query.optString("serialNo"));
                                        memberItem.setName(jsonObject_query.optString("name_eng"));
                                        bankMembers.add(memberItem);

                                        bankMemberNames.add(jsonObject_query.optString("name_eng"));
                                        ArrayAdapter<String> bankMemberAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, bankMemberNames);
                                        bankHolderSpinner.setAdapter(bankMemberAdapter);
                                        bankHolderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                // Row 0 keeps any earlier holder. Other rows set
                                                // both values, so a holder once chosen stays stored
                                                // until another real row is picked.
                                                if (bankHolderSpinner.getSelectedItemPosition() != 0) {
                                                    bankHolderSerialNo = bankMembers.get(i).getSerialNo();
                                                    bankHolderName = bankMembers.get(i).getName();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                        if (editMode.equals("1")) {

                                            ArrayAdapter myAdap = (ArrayAdapter) bankHolderSpinner.getAdapter();
                                            // Edit mode selects the holder whose name equals the
                                            // saved bank_acc_name.
                                            int spinnerPosition = myAdap.getPosition(bankAccountName);
                                            bankHolderSpinner.setSelection(spinnerPosition);

                                        }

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
                Log.e("getsystemErrorResponse", error.toString());

                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error Loading Member List", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                params.put("funCode", encPreviewFunCode);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encAppNo);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches what is already stored for this application on this step. A non-empty tribe_code
     * counts as saved: the summary is filled and shown. Otherwise the community list is loaded and
     * the form is shown.
     */
    public void loadPartC() {
        try {
            // Uses memberKey as read in onCreate without re-reading preferences; this is the first
            // request of the screen.
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), partCAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encAppNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("part_c_response", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // With data absent or null, neither branch below runs, so the
                                // layout stays as onCreate left it.
                                if (jsonObject.has("data") && !"null".equals(jsonObject.optString("data"))) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // Only the first row is read; an empty array makes
                                    // getJSONObject(0) throw JSONException, which is caught and
                                    // logged. The values are kept in fields for the summary, the
                                    // edit view and the loaders' edit-mode selections.
                                    hasBankDetails = dataArray.getJSONObject(0).optString("bank_details_avail");
                                    bankAccountHolder = dataArray.getJSONObject(0).optString("bank_acc_holder");
                                    bankAccountName = dataArray.getJSONObject(0).optString("bank_acc_name");
                                    bankName = dataArray.getJSONObject(0).optString("bank_name");
                                    bankDistrictName = dataArray.getJSONObject(0).optString("bank_dist_name");
                                    branchName = dataArray.getJSONObject(0).optString("branch_name");
                                    bankAccountNo = dataArray.getJSONObject(0).optString("bank_account_no");
                                    tribeCode = dataArray.getJSONObject(0).optString("tribe_code");
                                    mobileNo = dataArray.getJSONObject(0).optString("mobile_no");
                                    landPhoneNo = dataArray.getJSONObject(0).optString("landphone_no");
                                    vehicleOwned = dataArray.getJSONObject(0).optString("member_own_4wheerler");
                                    vehicleRegNos = dataArray.getJSONObject(0).optString("vehicle_registraton_nos");

                                    // Land, house, BPL and water answers feed both the summary
                                    // texts and the edit refill.
                                    landForHouse = dataArray.getJSONObject(0).optString("land_for_house");
                                    landCents = dataArray.getJSONObject(0).optString("land_in_cents");

                                    ownHouse = dataArray.getJSONObject(0).optString("own_house");
                                    houseType = dataArray.getJSONObject(0).optString("house_type");
                                    houseSize = dataArray.getJSONObject(0).optString("house_size_sqft");


                                    purambokkStatus = dataArray.getJSONObject(0).optString("purambooku");
                                    toiletStatus = dataArray.getJSONObject(0).optString("toilet");
                                    bplListIncluded = dataArray.getJSONObject(0).optString("family_bpl2009list_inc");
                                    // localBodyName and bplName are matched by name when their
                                    // spinners are refilled in edit mode.
                                    localBodyName = dataArray.getJSONObject(0).optString("selfgov_body_name_new");
                                    bplName = dataArray.getJSONObject(0).optString("bpl_name_eng");
                                    bplRationCardNo = dataArray.getJSONObject(0).optString("bpl_rationcardno");
                                    waterFacility = dataArray.getJSONObject(0).optString("waterfacility_available");
                                    // A JSON null reaches optString as the text "null", so both
                                    // "null" and "" count as nothing saved.
                                    if ((!tribeCode.equals("null")) && (!tribeCode.equals("")) && (!tribeCode.equals(null))) {
                                        addingSection.setVisibility(View.GONE);
                                        editedLayout.setVisibility(View.VISIBLE);
                                        // Codes 1 to 5 each show a fixed label; any other code
                                        // leaves tribeText unchanged.
                                        if (tribeCode.equals("1")) {
                                            tribeText.setText("\u0d2a\u0d4d\u0d30\u0d3e\u0d15\u0d4d\u0d24\u0d28\u0d17\u0d4b\u0d24\u0d4d\u0d30 \u0d35\u0d30\u0d4d\u200d\u0d17\u0d4d\u0d17\u0d02");
                                        } else if (tribeCode.equals("2")) {
                                            tribeText.setText("\u0d06\u0d26\u0d3f\u0d35\u0d3e\u0d38\u0d3f\u0d15\u0d33\u0d4d");
                                        } else if (tribeCode.equals("3")) {
                                            tribeText.setText("\u0d2a\u0d1f\u0d4d\u0d1f\u0d3f\u0d15\u0d35\u0d30\u0d4d\u0d17\u0d4d\u0d17\u0d02");
                                        } else if (tribeCode.equals("4")) {
                                            tribeText.setText("\u0d2a\u0d1f\u0d4d\u0d1f\u0d3f\u0d15\u0d1c\u0d3e\u0d24\u0d3f");
                                        } else if (tribeCode.equals("5")) {
                                            tribeText.setText("\u0d2e\u0d31\u0d4d\u0d31\u0d41\u0d33\u0d4d\u0d33\u0d35\u0d30\u0d4d");
                                        }

                                        // Each saved answer is compared with "Y", so anything
                                        // else, including "", shows the No text.
                                        if (landForHouse.equals("Y")) {
                                            landAvailableText.setText(R.string.yesUnd);
                                        } else {
                                            landAvailableText.setText(R.string.noIla);
                                        }
                                        // The bank and purambokk answers use the athe and alla
                                        // strings; the other answers use yesUnd and noIla.
                                        if (hasBankDetails.equals("Y")) {
                                            bankDetailText.setText(R.string.athe);
                                        } else {
                                            bankDetailText.setText(R.string.alla);
                                        }

                                        if (vehicleOwned.equals("Y")) {
                                            vehicleText.setText(R.string.yesUnd);
                                        } else {
                                            vehicleText.setText(R.string.noIla);
                                        }

                                        if (ownHouse.equals("Y")) {
                                            houseText.setText(R.string.yesUnd);
                                        } else {
                                            houseText.setText(R.string.noIla);
                                        }

                                        if (purambokkStatus.equals("Y")) {
                                            purambokkText.setText(R.string.athe);
                                        } else {
                                            purambokkText.setText(R.string.alla);
                                        }

                                        if (toiletStatus.equals("Y")) {
                                            toiletText.setText(R.string.yesUnd);
                                        } else {
                                            toiletText.setText(R.string.noIla);
                                        }

                                        if (waterFacility.equals("Y")) {
                                            waterText.setText(R.string.yesUnd);
                                        } else {
                                            waterText.setText(R.string.noIla);
                                        }

                                        if (bplListIncluded.equals("Y")) {
                                            bplListText.setText(R.string.yesUnd);
                                        } else {
                                            bplListText.setText(R.string.noIla);
                                        }


                                        // The mobile number is the only saved value shown as text;
                                        // the other answers appear as yes or no.
                                        addedMobileText.setText(mobileNo);

                                    } else {
                                        // Nothing is saved yet, so loadCommunities runs with
                                        // editMode still "0" and fills the list without restoring
                                        // any answers.
                                        loadCommunities();
                                        addingSection.setVisibility(View.VISIBLE);

                                    }


                                }

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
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
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error Loading Member List", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                // The function code goes under fun_code here and in saveDetails, but under funCode
                // in the other requests.
                params.put("fun_code", encPreviewFunCode);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encAppNo);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Requests the application's PDF preview, writes the decoded bytes over the preview file and
     * opens it with openPdf. It is called only when the storage write permission is already held.
     */
    public void printPreview() {
        // Reads the rolling key into printKey, a field used only by this request and its reply.
        printKey = prefs.getString("member_keys", "Error");

        try {
            // Six values are encrypted with printKey; printOption is always "1".
            encPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), previewAction.getBytes()), Base64.NO_WRAP);
            encPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> getAllRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Print_Response", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                printKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", printKey);
                                editor.apply();

                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // In this reply data is an object with the Base64 text under
                                // preview, not an array as in the other replies.
                                String previewData = dataObject.getString("preview");
                                Log.e("previewData", previewData.toString());

                                NameCorrectionActivity.decodeBase64(previewData);

                                // The preview arrives as Base64 text. Malformed input makes decode throw
                                // IllegalArgumentException, which none of the handlers below
                                // catch.
                                byte[] pdfAsBytes = Base64.decode(previewData, Base64.DEFAULT);
                                Log.e("pdfAsBytes", pdfAsBytes.toString());
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                                    printFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/NewRationcardCheckpreview.pdf");
                                else
                                    printFile = new File(getCacheDir() + "/NewRationcardCheckpreview.pdf");

                                Log.e("filePath", printFile.toString());


                                // Replace the earlier preview instead of appending to it.
                                FileOutputStream os = new FileOutputStream(printFile, false);
                                // The finally closes the stream even when the write fails. The
                                // IOException is then caught below, openPdf is not reached, and no
                                // viewer is started.
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                                // Runs only after the bytes are flushed and the stream is closed,
                                // so the viewer reads the complete file.
                                openPdf();

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            // Parse and file errors are only logged; the dialog is already
                            // dismissed, so the user sees no further message.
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
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Error Loading Preview", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encPrintFunCode);
                params.put("applNo", encApplNo);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                // The preview request sends the application number as applNo, where the other
                // requests use app_no.
                params.put("printOption", encPrintOption);
                return params;
            }
        };
        getAllRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getAllRequest);
    }

    /**
     * Encrypts the answers gathered by validateFields and posts Part C as a draft. Optional values
     * are encrypted only when their section is answered Yes, or, for the landline and acres, when
     * filled in. getParams() sends "" for the same keys otherwise. The conditions here and in
     * getParams() must match, or a null value or one left from an earlier save would be sent.
     */
    public void saveDetails() {
        // Re-read just before encrypting, since a lookup reply may have replaced the key while the
        // user filled in the form.
        memberKey = prefs.getString("member_keys", "Error");

        try {
            encRequestActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), savePartCAction.getBytes()), Base64.NO_WRAP);
            encPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encAppNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            // communityCode is set only by the community spinner listener. If it is still null,
            // getBytes throws and the catch below stops the save with a toast.
            encFamilyTribe = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), communityCode.getBytes()), Base64.NO_WRAP);

            // The Yes/No flags are always encrypted. Their dependent values are encrypted only
            // under the same Y test that getParams repeats.
            encBankYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasBankAccount.getBytes()), Base64.NO_WRAP);
            if (hasBankAccount.equals("Y")) {
                encBankHolder = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankHolderSerialNo.getBytes()), Base64.NO_WRAP);
                encBankHolderName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankHolderName.getBytes()), Base64.NO_WRAP);
                encBankName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
                encBankDistrict = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankDistrictCode.getBytes()), Base64.NO_WRAP);
                encBankBranch = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), branchCode.getBytes()), Base64.NO_WRAP);
                encIfsc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), ifscCode.getBytes()), Base64.NO_WRAP);
                // The account number comes from the first field as copied by validateFields; the
                // confirmation text is not sent.
                encAccountNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankAccountText.getBytes()), Base64.NO_WRAP);
            }
            encMobile = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileText.getBytes()), Base64.NO_WRAP);
            // The landline is optional; when empty, getParams() sends "" for it.
            if ((!landPhone.equals("")) && (!landPhone.equals(null))) {
                encLandPhone = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), landPhone.getBytes()), Base64.NO_WRAP);
            }
            encVehicleYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasVehicle.getBytes()), Base64.NO_WRAP);
            if (hasVehicle.equals("Y")) {
                encVehicleReg = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), vehicleRegText.getBytes()), Base64.NO_WRAP);
            }
            encHouseLand = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasLand.getBytes()), Base64.NO_WRAP);
            if (hasLand.equals("Y")) {
                if ((!acreText.equals("")) && (!acreText.equals(null)) && (!acreText.equals("null"))) {
                    encAcres = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), acreText.getBytes()), Base64.NO_WRAP);
                }
                // Cents are required by validateFields when land is Yes, so they are encrypted
                // whenever land is Yes.
                encCent = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), centText.getBytes()), Base64.NO_WRAP);
            }
            encHouseYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasHouse.getBytes()), Base64.NO_WRAP);
            if (hasHouse.equals("Y")) {
                encHouseStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseCode.getBytes()), Base64.NO_WRAP);
                // houseSqft is the raw text of the area field; no number format is checked.
                encHouseArea = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseSqft.getBytes()), Base64.NO_WRAP);

            }
            encPurambokkYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasPurambokk.getBytes()), Base64.NO_WRAP);
            encToiletYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasToilet.getBytes()), Base64.NO_WRAP);
            encBplYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), isBpl.getBytes()), Base64.NO_WRAP);
            if (isBpl.equals("Y")) {
                encBplOffice = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), localBodyCode.getBytes()), Base64.NO_WRAP);
                // bplMemberCode holds the chosen member's name, as stored by the BPL member
                // spinner.
                encBplMember = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bplMemberCode.getBytes()), Base64.NO_WRAP);
                encBplCard = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bplCardNumber.getBytes()), Base64.NO_WRAP);
            }
            encWater = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), hasDrinkingWater.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure in the block, such as a null value from a spinner whose listener never
            // ran, ends here before the dialog opens. "Please Fill All Data" is shown and nothing
            // is sent.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Please Fill All Data", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getSaveResponse", maskInitKey(response.toString()));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // The dialog's button starts a fresh copy of this screen, whose
                                // loadPartC fetches what was just stored. This instance is not
                                // finished.
                                View.OnClickListener draftClickListner = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent newRcIntent = new Intent(getApplicationContext(), NewRationCardThirdPage.class);
                                        startActivity(newRcIntent);

                                    }
                                };
                                new DialogHelper().showDialogWithListener(NewRationCardThirdPage.this, "Application Saved In Draft." +
                                        "Press Next Button To Upload Certificates.", R.drawable.ic_success, draftClickListner);

                            } else if (status.equals("error")) {
                                JSONObject extractJsonObject = new JSONObject(response).getJSONObject("data");
                                String errorMessage = extractJsonObject.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationCardThirdPage.this, errorMessage, R.drawable.network_error);
                                }

                            } else if (status.equals("fail")) {
                                // A fail reply carries its message at the top level under
                                // error_message, not inside data.
                                JSONObject jsonObject1 = new JSONObject(response);
                                String error_message = jsonObject1.getString("error_message");
                                new DialogHelper().showDialog(NewRationCardThirdPage.this, error_message, R.drawable.network_error);

                            } else if (status.equals("Database error")) {
                                // Both database statuses show the same message. Any status not
                                // listed here is ignored, with no message.
                                new DialogHelper().showDialog(NewRationCardThirdPage.this, "Database error!", R.drawable.network_error);

                            } else if (status.equals("Database error1!")) {
                                new DialogHelper().showDialog(NewRationCardThirdPage.this, "Database error!", R.drawable.network_error);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getPartCSaveError", error.toString());

                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    // Errors that are neither network errors nor timeouts show "Please Fill All
                    // Data", the same text as an encryption failure.
                    new DialogHelper().showDialog(NewRationCardThirdPage.this, "Please Fill All Data", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map always holds the same 32 keys. Each Y test below chooses between the
                // ciphertext made in saveDetails and "", so with bank No the seven bank keys are
                // sent as empty strings.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encRequestActivity);
                params.put("initHash", initHash);
                params.put("fun_code", encPreviewFunCode);
                params.put("DistCode", encDistCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encAppNo);
                params.put("family_tribe", encFamilyTribe);
                params.put("bank_ys", encBankYs);
                if (hasBankAccount.equals("Y")) {
                    params.put("bank_holder", encBankHolder);
                    params.put("bank_holder_name_hidd", encBankHolderName);
                    params.put("bank_name", encBankName);
                    params.put("bank_district", encBankDistrict);
                    params.put("bank_branch", encBankBranch);
                    params.put("bank_ifsc", encIfsc);
                    params.put("account_no", encAccountNo);
                } else {
                    params.put("bank_holder", "");
                    params.put("bank_holder_name_hidd", "");
                    params.put("bank_name", "");
                    params.put("bank_district", "");
                    params.put("bank_branch", "");
                    params.put("bank_ifsc", "");
                    params.put("account_no", "");
                }
                params.put("mobile_no", encMobile);
                if ((!landPhone.equals("")) && (!landPhone.equals(null))) {
                    params.put("landphone_no", encLandPhone);
                } else {
                    params.put("landphone_no", "");
                }

                params.put("vehicle_ys", encVehicleYs);
                if (hasVehicle.equals("Y")) {
                    params.put("txtVreg", encVehicleReg);
                } else {
                    params.put("txtVreg", "");
                }
                params.put("houseland_ys", encHouseLand);
                if (hasLand.equals("Y")) {
                    params.put("cent", encCent);
                    if ((!acreText.equals("")) && (!acreText.equals(null)) && (!acreText.equals("null"))) {
                        params.put("acre", encAcres);
                    } else {
                        params.put("acre", "");
                    }
                } else {
                    params.put("cent", "");
                    params.put("acre", "");
                }
                params.put("house_ys", encHouseYs);
                if (hasHouse.equals("Y")) {
                    params.put("house_status", encHouseStatus);
                    params.put("house_area", encHouseArea);

                } else {
                    params.put("house_status", "");
                    params.put("house_area", "");
                }
                params.put("puampokku_ys", encPurambokkYs);
                params.put("toilet_ys", encToiletYs);
                params.put("aplbpl_ys", encBplYs);
                if (isBpl.equals("Y")) {
                    params.put("aplbpl_office", encBplOffice);
                    params.put("aplbpl_member", encBplMember);
                    params.put("aplbpl_card", encBplCard);
                } else {
                    params.put("aplbpl_office", "");
                    params.put("aplbpl_member", "");
                    params.put("aplbpl_card", "");
                }
                params.put("water_500_ys", encWater);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Checks the form from top to bottom and stops at the first problem, showing a toast and often
     * a field error. It returns true only when every answered section is complete and the
     * declaration is ticked. It also copies every text input into the fields saveDetails reads, so
     * it must run first.
     */
    public boolean validateFields() {
        mobileText = mobileInput.getText().toString();
        landPhone = landPhoneInput.getText().toString();
        bankAccountText = bankAccNoInput.getText().toString();
        bankConfirmText = bankConfirmInput.getText().toString();
        vehicleRegText = vehicleRegInput.getText().toString();
        acreText = acreInput.getText().toString();
        centText = centInput.getText().toString();
        houseSqft = houseSqftInput.getText().toString();
        bplCardNumber = bplCardInput.getText().toString();

        // Spinners are checked by the text of the selected row. A null item means no adapter or an
        // empty list, and "Select" is the placeholder at row 0.
        if (communitySpinner.getSelectedItem() == null || communitySpinner.getSelectedItem().toString().trim().equals("Select")) {
            communitySpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Community", Toast.LENGTH_SHORT).show();
            return false;
        } else if (bankGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Bank Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (hasBankAccount.equals("Y")) {
            if (bankHolderSpinner.getSelectedItem() == null || bankHolderSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
                bankHolderSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem().toString().trim().equals("Select")) {
                bankSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Bank Name", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankDistrictSpinner.getSelectedItem() == null || bankDistrictSpinner.getSelectedItem().toString().trim().equals("Select")) {
                bankDistrictSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Bank District", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankBranchSpinner.getSelectedItem() == null || bankBranchSpinner.getSelectedItem().toString().trim().equals("Select")) {
                bankBranchSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Bank Branch", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankAccountText.equals("")) {
                bankConfirmInput.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Plase Enter Account Number", Toast.LENGTH_SHORT).show();
                bankConfirmInput.setError("Plase Enter Account Number");
                return false;
            } else if (bankConfirmText.equals("")) {
                bankConfirmInput.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Plase Confirm Account Number", Toast.LENGTH_SHORT).show();
                bankConfirmInput.setError("Plase Confirm Account Number");
                return false;
            }
        }
        // A minimum of 10 characters with no maximum: "98765" fails and "9876543210" passes.
        if (mobileText.equals("") || (mobileText.length() < 10)) {
            mobileInput.setFocusable(true);
            mobileInput.setError("Please Enter  Mobile Number");
            Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fourWheelerGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check 4 Wheeler Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (hasVehicle.equals("Y")) {
            // The registration text must be non-empty when a vehicle is declared; its format is
            // free.
            if (vehicleRegText.equals("") || (vehicleRegText.equals(null))) {
                vehicleRegInput.setFocusable(true);
                vehicleRegInput.setError("Please Enter Vehicle Registration Number");
                Toast.makeText(getApplicationContext(), "Please Enter Vehicle Registration Number", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        if (landGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Land Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (hasLand.equals("Y")) {
            // Only cents are required; acres may stay at their default of 0.
            if (centText.equals("")) {
                centInput.setFocusable(true);
                centInput.setError("Please Enter Cent");
                Toast.makeText(getApplicationContext(), "Please Enter Cent", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (houseGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check House Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (hasHouse.equals("Y")) {
            if (houseStatusSpinner.getSelectedItem() == null || houseStatusSpinner.getSelectedItem().toString().trim().equals("Select")) {
                houseStatusSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select House Type", Toast.LENGTH_SHORT).show();
                return false;
            } else if (houseSqft.equals("")) {
                houseSqftInput.setFocusable(true);
                houseSqftInput.setError("Please Enter House Square Feet");
                return false;
            }

        }
        if (purambokkGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Purambokk Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (toiletGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Toilet Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (bplGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Bpl Status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (isBpl.equals("Y")) {
            if (localBodySpinner.getSelectedItem() == null || localBodySpinner.getSelectedItem().toString().trim().equals("Select")) {
                localBodySpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Localbody", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bplMemberSpinner.getSelectedItem() == null || bplMemberSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
                bplMemberSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Member", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bplCardNumber.equals("")) {
                bplCardInput.setFocusable(true);
                bplCardInput.setError("Please Enter BPL Card Number");
                Toast.makeText(getApplicationContext(), "Please Enter BPL Card Number", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        if (drinkingWaterGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), "Please Check Waterconnection status Yes or No", Toast.LENGTH_SHORT).show();
            return false;
        } else if (declarationCheck.isChecked()) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "Please Tick the Declaration Statement", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made. stop() halts its dispatcher threads, so
        // nothing still queued is sent after the screen is gone.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates one queue on first use from the application context, so the queue does not hold this
     * screen, and reuses it for every later request.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
