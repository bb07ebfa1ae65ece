package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.kofigyan.stateprogressbar.StateProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import in.gov.telvolix.enterationcard.h.CompanyItem;
import in.gov.telvolix.enterationcard.h.GasAgencyItem;
import in.gov.telvolix.enterationcard.model.HouseSchemeItem;
import in.gov.telvolix.enterationcard.model.LocalBodyItem;
import in.gov.telvolix.enterationcard.model.LocalBodyTypeItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SectionItem;
import in.gov.telvolix.enterationcard.h.TalukItem;
import in.gov.telvolix.enterationcard.h.TsoItem;
import in.gov.telvolix.enterationcard.h.VillageItem;
import in.gov.telvolix.enterationcard.h.WardItem;
import java.util.ArrayList;

/**
 * Activity for the new ration card application form. Each optional section of the form stays
 * hidden until its Yes/No radio group is answered, and the click handling for buttons and layouts
 * goes through this class as the listener.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Stays "N" unless the institution radio is set to Yes. It returns to "N" if the user switches
     * back to No.
     */
    String madamStatus = "N";
    Toolbar toolbar;
    LinearLayout containerLayout2, memberVisibleLayout, firstOwnerEntryLayout, firstOwnerSelLayout, localBodyLayout, contentLayout, pensionSupplyLayout, houseSchemeLayout, waterSupplyLayout, electricityLayout;
    SharedPreferences preferences;
    /**
     * Only additionFlag gets the "" initialiser. The other fields in this declaration stay null
     * until onCreate reads them from preferences.
     */
    String initKey, encryptionKey, initHash, activityCode, photoId, applNo, tsoCode, distCode, additionFlag = "";
    ProgressDialog progressDialog;
    EditText udamaNametext, udamaNameEng, houseNameTextEng, houseNametext, houseNoText, houseSubNoText,
            placeText, gasConsumerNo, totalCylinder, electrictyConsumerNo, waterConsumerNo, pensionName, placeTextEng;
    Spinner wardNoSpinner, electricitySectionCode, spinnerGasComapny, spinnerGasAgency;
    Button nextButton, buttonNext, save, editOwnerDetails;
    /**
     * Four states for the progress bar, with a label on the first state only. The entry count must
     * match the number of states the bar is set up with.
     */
    String[] stateDescriptions = {
            "Owner Details",
            "",
            "",
            ""};
    StateProgressBar progressBar1;
    FrameLayout uploadOwnerImage;
    CircleImageView imgProfile;
    TextView getOwnerName, getNewPlace, addedhouseName, getTaluk, applNumberText;
    RadioGroup radioGroup;
    /**
     * These stay null until the matching radio group is answered. After that each holds "Y" or
     * "N".
     */
    String rationCardNumber, localBodyCodeSelected, houseProjectYs, waterSupplyStatus, pensionStatus, electricityStatus, lpgStatus;
    ArrayList<SectionItem> districts;
    ArrayList<CompanyItem> eleSectionSource;
    ArrayList<String> pincodeNames;
    ArrayList<String> wardNames;
    ArrayList<VillageItem> districtList;
    ArrayList<TalukItem> talukList;
    ArrayList<String> villageNames;
    ArrayList<HouseSchemeItem> houseSchemeList;
    ArrayList<String> ownerNames, cardTypeNames, cardList, localBodyTypeNames, addressList, houseSchemeNames;
    ArrayList<WardItem> wards;
    ArrayList<PincodeItem> addresses;
    ArrayList<GasAgencyItem> eleConsumer;
    ArrayList<LocalBodyTypeItem> localBodyTypes;
    ArrayList<LocalBodyItem> localBodies;
    ArrayList<String> memberNames, choices;
    ArrayList<ReasonItem> sourceItems;
    ArrayList<String> sourceLabels, ardNumbers;
    ArrayList<TsoItem> ardItems;
    ArrayList<MemberItem> ownerItems;
    RadioGroup electricityGroup, waterRadioGroup, houseGroup, pensionRadioGroup, madamRadioGroup, lpgConnectionGroup;
    RadioButton lpgRadioButton, electricityRadioButton, waterSupplyRadioButton, selectedRadio, pensionRadioButton, madamRadioButton, cardRadio;
    Spinner localBodyTypeSpinner, localBodySpinner, talukSpinner, villageSpinner, pincodeSpinner, fourthSpinner1, selectMemberSpinner, houseSchemeSpinner, sourceAddSpinner;
    Button saveButton;
    TextView messageView;
    /**
     * Both request codes are 1, so a permission result cannot be told apart by request code alone.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGe = 1;

    EditText inputText;
    LinearLayout barcodeGoLayout, showBarCodeLayout, applicationNoLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_new_rationcard);
        barcodeGoLayout = (LinearLayout) findViewById(R.id.btnBarcodeGo);
        inputText = (EditText) findViewById(R.id.barcodeNoText);
        progressDialog = new ProgressDialog(NewRationcard.this);
        // A missing key does not give null. It comes back as the literal string "Error", so later
        // checks must compare against that value.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(NewRationcard.this);
        initKey = defaultPreferences.getString("member_keys", "Error");
        encryptionKey = defaultPreferences.getString("servc_iv", "Error");
        initHash = defaultPreferences.getString("servc_init_hash", "Error");
        activityCode = defaultPreferences.getString("NewRationLoginId", "Error");
        photoId = defaultPreferences.getString("NewRationPhotoId", "Error");
        applNo = defaultPreferences.getString("NewRationApplNo", "Error");
        tsoCode = defaultPreferences.getString("getTsoCode", "Error");
        distCode = defaultPreferences.getString("getDistrictCode", "Error");
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView textView1 = (TextView) toolbar.findViewById(R.id.activityNameText);
        // Clearing the built-in title leaves only the custom activityNameText view showing the
        // screen name.
        toolbar.setTitle("");
        textView1.setText("New RationCard");
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above. Keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The backing lists start empty and are created before any listener is registered or
        // loadInitialData runs. The loaders and spinners can then use them without a null check.
        localBodyTypes = new ArrayList<LocalBodyTypeItem>();
        localBodyTypeNames = new ArrayList<String>();
        localBodies = new ArrayList<LocalBodyItem>();
        addressList = new ArrayList<String>();
        new ArrayList<String>();
        wards = new ArrayList<WardItem>();
        wardNames = new ArrayList<String>();
        talukList = new ArrayList<TalukItem>();
        choices = new ArrayList<String>();
        districtList = new ArrayList<VillageItem>();
        villageNames = new ArrayList<String>();
        addresses = new ArrayList<PincodeItem>();
        pincodeNames = new ArrayList<String>();
        districts = new ArrayList<SectionItem>();
        cardList = new ArrayList<String>();
        eleSectionSource = new ArrayList<CompanyItem>();
        cardTypeNames = new ArrayList<String>();
        eleConsumer = new ArrayList<GasAgencyItem>();
        memberNames = new ArrayList<String>();
        houseSchemeList = new ArrayList<HouseSchemeItem>();
        houseSchemeNames = new ArrayList<String>();
        sourceItems = new ArrayList<ReasonItem>();
        sourceLabels = new ArrayList<String>();
        ardItems = new ArrayList<TsoItem>();
        ardNumbers = new ArrayList<String>();
        ownerItems = new ArrayList<MemberItem>();
        ownerNames = new ArrayList<String>();
        electricityGroup = (RadioGroup) findViewById(R.id.radioElectricity);
        waterRadioGroup = (RadioGroup) findViewById(R.id.radioGroupWaterSupply);
        houseGroup = (RadioGroup) findViewById(R.id.radioHouseScheme);
        pensionRadioGroup = (RadioGroup) findViewById(R.id.radioPensionSupply);
        madamRadioGroup = (RadioGroup) findViewById(R.id.radioIsMadam);
        contentLayout = (LinearLayout) findViewById(R.id.lpgLayout);
        pensionSupplyLayout = (LinearLayout) findViewById(R.id.pensionSupplyLayout);
        houseSchemeLayout = (LinearLayout) findViewById(R.id.houseSchemeLayout);
        waterSupplyLayout = (LinearLayout) findViewById(R.id.waterSupplyLayout);
        electricityLayout = (LinearLayout) findViewById(R.id.electricityLayout);
        LinearLayout additionSourceLayout = (LinearLayout) findViewById(R.id.sourceAddLayout);
        containerLayout2 = (LinearLayout) findViewById(R.id.layoutOwnerdetails);
        memberVisibleLayout = (LinearLayout) findViewById(R.id.memberVisibleLayout);
        firstOwnerEntryLayout = (LinearLayout) findViewById(R.id.firstOwnerEntryLayout);
        firstOwnerSelLayout = (LinearLayout) findViewById(R.id.firstOwnerSelLayout);
        lpgConnectionGroup = (RadioGroup) findViewById(R.id.radioLpg);
        localBodyTypeSpinner = (Spinner) findViewById(R.id.pmcDropdown);
        localBodySpinner = (Spinner) findViewById(R.id.pmcNameDropdown);
        wardNoSpinner = (Spinner) findViewById(R.id.wardNoDropdown);
        talukSpinner = (Spinner) findViewById(R.id.talukDropdown);
        villageSpinner = (Spinner) findViewById(R.id.villegeDropdown);
        pincodeSpinner = (Spinner) findViewById(R.id.pincodeDropdown);
        electricitySectionCode = (Spinner) findViewById(R.id.electricitySectionCode);
        spinnerGasComapny = (Spinner) findViewById(R.id.spinnerGasComapny);
        spinnerGasAgency = (Spinner) findViewById(R.id.spinnerGasAgency);
        houseSchemeSpinner = (Spinner) findViewById(R.id.housePlanDropdown);
        sourceAddSpinner=(Spinner) findViewById(R.id.sourceAddDropdown);

        udamaNametext = (EditText) findViewById(R.id.udamaName);
        udamaNameEng = (EditText) findViewById(R.id.udamaNameEnglish);
        houseNameTextEng = (EditText) findViewById(R.id.houseNameTextInEng);
        houseNametext = (EditText) findViewById(R.id.houseNameText);
        houseNoText = (EditText) findViewById(R.id.houseNoText);
        houseSubNoText = (EditText) findViewById(R.id.houseSubNoText);
        placeText = (EditText) findViewById(R.id.placeText);
        placeTextEng = (EditText) findViewById(R.id.placeTextInEng);
        electrictyConsumerNo = (EditText) findViewById(R.id.electrictyConsumerNo);
        gasConsumerNo = (EditText) findViewById(R.id.gasConsumerNo);
        totalCylinder = (EditText) findViewById(R.id.totalCylinder);
        waterConsumerNo = (EditText) findViewById(R.id.waterConsumerNo);
        pensionName = (EditText) findViewById(R.id.pensionName);
        fourthSpinner1 = (Spinner) findViewById(R.id.rationShopDropdown);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        selectMemberSpinner = (Spinner) findViewById(R.id.chooseMemberDropdown);
        save = (Button) findViewById(R.id.SaveDetails);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        uploadOwnerImage = (FrameLayout) findViewById(R.id.uploadOwnerImage);
        saveButton = (Button) findViewById(R.id.buttonUploadProfilePic);
        getOwnerName = (TextView) findViewById(R.id.getOwnerName);
        getNewPlace = (TextView) findViewById(R.id.getNewPlace);
        addedhouseName = (TextView) findViewById(R.id.addedhouseName);
        getTaluk = (TextView) findViewById(R.id.getTaluk);
        localBodyLayout = (LinearLayout) findViewById(R.id.addedOwnerDetailLayout);
        editOwnerDetails = (Button) findViewById(R.id.editOwnerDetails);
        nextButton = (Button) findViewById(R.id.nextButton);
        RadioButton rbLpgConYes = (RadioButton) findViewById(R.id.radioLpgConYes);
        RadioButton rbLpgConNo = (RadioButton) findViewById(R.id.radioLpgConNo);
        RadioButton radioButtonYes = (RadioButton) findViewById(R.id.radioHouseYes);
        RadioButton radioButtonNo = (RadioButton) findViewById(R.id.radioHouseNo);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        applNumberText = (TextView) findViewById(R.id.applNumberText);

        progressBar1 = (StateProgressBar) findViewById(R.id.progress_newRation_First);
        // The description array is applied once, at creation.
        progressBar1.setStateDescriptionData(stateDescriptions);

        buttonNext.setOnClickListener(this);
        save.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioSelectOwner);
        messageView = (TextView) findViewById(R.id.textBarApplNo);
        showBarCodeLayout = (LinearLayout) findViewById(R.id.showBarCodeLayout);
        barcodeGoLayout.setOnClickListener(this);
        uploadOwnerImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editOwnerDetails.setOnClickListener(this);
        // All optional and follow-up sections start hidden. The radio listeners below are the only
        // places in this method that make them visible.
        showBarCodeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        pensionSupplyLayout.setVisibility(View.GONE);
        houseSchemeLayout.setVisibility(View.GONE);
        waterSupplyLayout.setVisibility(View.GONE);
        electricityLayout.setVisibility(View.GONE);
        containerLayout2.setVisibility(View.GONE);
        memberVisibleLayout.setVisibility(View.GONE);
        firstOwnerEntryLayout.setVisibility(View.GONE);
        localBodyLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);

        // Runtime permissions

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGe);
        }
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // The checked button is looked up through the activity's view tree by id.
                        // The branches below then depend on its label text.
                        cardRadio = (RadioButton) findViewById(checkedId);

                        // The branch is picked by the button's displayed text. Renaming or
                        // translating these labels in the layout silently sends every choice to
                        // the new-owner branch.
                        if (cardRadio.getText().equals("Owner From Splitting of card")) {
                            showBarCodeLayout.setVisibility(View.VISIBLE);
                            messageView.setText("Enter RationCard Bar Code Number");
                            inputText.setHint("Bar Code Number");
                            firstOwnerEntryLayout.setVisibility(View.GONE);
                            memberVisibleLayout.setVisibility(View.VISIBLE);
                            containerLayout2.setVisibility(View.GONE);
                            // "S" marks an owner taken from splitting an existing card. The bar
                            // code number is entered in the shared input field.
                            additionFlag="S";
                        }
                        else if(cardRadio.getText().equals("Owner From Transfer")) {
                            showBarCodeLayout.setVisibility(View.VISIBLE);
                            messageView.setText("Transfer Application No");
                            inputText.setHint("Application Number");
                            firstOwnerEntryLayout.setVisibility(View.GONE);
                            memberVisibleLayout.setVisibility(View.VISIBLE);
                            containerLayout2.setVisibility(View.GONE);
                            // "T" marks an owner coming from a transfer. The same input field is
                            // reused for the transfer application number.
                            additionFlag="T";
                        }
                        else {
                            showBarCodeLayout.setVisibility(View.GONE);
                            containerLayout2.setVisibility(View.VISIBLE);

                            firstOwnerEntryLayout.setVisibility(View.VISIBLE);
                            memberVisibleLayout.setVisibility(View.GONE);
                            // "N" marks a new owner entered by hand.
                            additionFlag="N";
                            loadSourceList();
                            // The early return skips clearing the input field and loading the list
                            // below, which only apply to split and transfer.
                            return;
                        }
                        // Split and transfer share one input field. Clearing it stops a bar code
                        // typed for one option from being sent as the application number of the
                        // other.
                        inputText.setText("");
                        loadArdList();
                    }
                });


        lpgConnectionGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        lpgRadioButton = (RadioButton) findViewById(checkedId);

                        // Only the exact labels "Yes" and "No" change state. Any other label
                        // leaves the layout and lpgStatus as they were.
                        if (lpgRadioButton.getText().equals("Yes")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            lpgStatus = "Y";
                            // Gas companies are fetched again every time Yes is selected, not just
                            // the first time.
                            loadGasCompanies();
                        } else if (lpgRadioButton.getText().equals("No")) {
                            contentLayout.setVisibility(View.GONE);
                            lpgStatus = "N";
                        }
                    }
                });

        electricityGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        electricityRadioButton = (RadioButton) findViewById(checkedId);
                        if (electricityRadioButton.getText().equals("Yes")) {
                            // Same Yes/No label contract as the LPG group. Electricity sections
                            // are reloaded on each switch to Yes.
                            electricityLayout.setVisibility(View.VISIBLE);
                            electricityStatus = "Y";
                            loadSectionList();
                        } else if (electricityRadioButton.getText().equals("No")) {
                            electricityLayout.setVisibility(View.GONE);
                            electricityStatus = "N";
                        }
                    }
                });

        waterRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        waterSupplyRadioButton = (RadioButton) findViewById(checkedId);
                        // The water supply answer only toggles its layout and status. Nothing is
                        // loaded here.
                        if (waterSupplyRadioButton.getText().equals("Yes")) {
                            waterSupplyLayout.setVisibility(View.VISIBLE);
                            waterSupplyStatus = "Y";
                        } else if (waterSupplyRadioButton.getText().equals("No")) {
                            waterSupplyLayout.setVisibility(View.GONE);
                            waterSupplyStatus = "N";
                        }
                    }
                });

        houseGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        selectedRadio = (RadioButton) findViewById(checkedId);
                        // House schemes are reloaded on every switch to Yes. Selecting No hides
                        // the scheme layout but does not clear the earlier selection.
                        if (selectedRadio.getText().equals("Yes")) {
                            houseSchemeLayout.setVisibility(View.VISIBLE);
                            houseProjectYs = "Y";
                        	loadHouseSchemes();
                        } else if (selectedRadio.getText().equals("No")) {
                            houseSchemeLayout.setVisibility(View.GONE);
                            houseProjectYs = "N";
                        }
                    }
                });

        pensionRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        pensionRadioButton = (RadioButton) findViewById(checkedId);
                        // Pension only toggles its layout and status. The name field keeps any
                        // text typed before switching to No.
                        if (pensionRadioButton.getText().equals("Yes")) {
                            pensionSupplyLayout.setVisibility(View.VISIBLE);
                            pensionStatus = "Y";
                        } else if (pensionRadioButton.getText().equals("No")) {
                            pensionSupplyLayout.setVisibility(View.GONE);
                            pensionStatus = "N";
                        }
                    }
                });

        madamRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        madamRadioButton = (RadioButton) findViewById(checkedId);
                        // Yes records the institution status and shows an informational dialog
                        // about a single member card. This listener does not block or change any
                        // other field.
                        if (madamRadioButton.getText().equals("Yes")) {
                            madamStatus = "Y";
                            new DialogHelper().showDialog(NewRationcard.this,
                                    "You have selected Religious/Charitable Institutions.This is a single member card",
                                    R.drawable.network_error);
                        } else if (madamRadioButton.getText().equals("No")) {
                            madamStatus = "N";
                        }
                    }
                });

        // Runs last, after every list is allocated and every listener is attached, so data loaded
        // here sees the form in its initial hidden state.
        loadInitialData();

    }


}
