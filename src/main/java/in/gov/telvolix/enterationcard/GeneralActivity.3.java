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
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.h.AttributeItem;
import in.gov.telvolix.enterationcard.h.GeneralItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.RelationItem;
import in.gov.telvolix.enterationcard.h.SchemeItem;
import in.gov.telvolix.enterationcard.h.ListItem;
import in.gov.telvolix.enterationcard.h.FormRecord;
import in.gov.telvolix.enterationcard.h.StringWrapperX;
import in.gov.telvolix.enterationcard.h.SectionItem;
import in.gov.telvolix.enterationcard.h.WardItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and the date TextView, so every click registered
 * in onCreate is routed back to this activity.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * The first four values come from the preference keys "member_keys", "servc_iv",
     * "servc_init_hash" and "rc_no", and each holds the literal "Error" when its key is absent.
     * applicationType and categoryValue are set only by the radio listener, so they stay null
     * until the user picks an option.
     */
    String memberKeys,cipherKey,initHash,aadhaarParam,applicationType,categoryValue,initKeyValue;
    RadioGroup radioGroup;
    RadioButton radioButton;
    /**
     * Several layout fields are bound to ids that differ from their field names; for example
     * bankSectionLayout is R.id.waterConLayout and cardSectionLayout is R.id.houseAvilableLayout.
     * Check the findViewById calls in onCreate before relying on a name.
     */
    LinearLayout cardAttrLayout,familyAttributeLayout,addressSectionLayout,houseNoLayout,landSectionLayout,electrifiedLayout,
            bankSectionLayout,houseSchemeLayout,pensionSchemeLayout,fourWheelerLayout,categoryLayout,isLandAvailableLayout,isHouseAvailableLayout,purambokkeLayout,toiletFacilityLayout
            ,drinkingWaterLayout,phoneNoLayout,idSectionLayout,sectionDetailLayout,unitSectionLayout,homePlanSchemeLayout,labelSectionLayout,vehicleLayout,
            acreTextLayout,cardSectionLayout,textHouseAvailableLayout,electionIdLayout,itPayLayout,codeDisplayLayout,cardDisplayPanel,
            saveCloseLayout,detailSectionLayout,familyDisplayLayout,applicationNoLayout;
    Spinner parameterSpinner,attributeSpinner,memberSpinner,wardSpinner,reasonSpinner,districtSpinner,electricitySpinner,eSectionSpinner,
            isLandAvailableSpinner
            ,isHouseAvbleSpinner,occupationSpinner,waterConnectionSpinner,categorySpinner,houseSchemeSpinner,disabilitySpinner,casteSpinner,houseTypeSpinner;
    EditText houseNameMalInput,houseNoInput,addressLine2Input,occupationInput,houseNameEngInput,consumerNoText,engPlaceInput,bankAccountInput,landAreaInput,pensionSchemeNameText,rationCardInput,
            acreInput,centInput,dateInput,mobileInput,electionIdInput;
    TextView  applicationNoText,oldDataLeftText,bankDisplayValueText,landOptionLeftText,dateDisplayText,newDrinkingStatusText,rationCardNumberText,dateTextView,headingText,newItPayStatusText,
            landDisplayValueText ;
    Button generalSaveButton,printPreviewButton,proceedButton,submitButton,addMoreServiceButton;
    ProgressDialog progressDialog;
    /**
     * Every list field here and below starts empty in onCreate, before fetchAadhaarDetails runs.
     */
    ArrayList<String> attributeNames,remarksList,districtItemList,nameList,memberList,cardCategoryList,reasonLabels,stringOptions,cardAttributeList;
    ArrayList<GeneralItem> attributeList;
    ArrayList<WardItem> personDetails;
    ArrayList<MemberItem> memberItems;
    ArrayList<SchemeItem> cardTypeItemList;
    ArrayList<ReasonItem> addressItems;
    ArrayList<SectionItem> choiceItems;
    ArrayList<ListItem> idItemList;
    ArrayList<String> educationList;
    ArrayList<RelationItem> dateItemList;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Assigned an empty ArrayList near the end of onCreate, after the RecyclerView is configured.
     */
    private List<FormRecord> formRecords;
    ArrayList<AttributeItem> cardAttributeItems;
    ArrayList<StringWrapperX> houseSchemeOptions;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, because those lookups search the view tree this
        // inflates.
        setContentView(R.layout.activity_general);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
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
        // Only created here; nothing in this class shows or dismisses it.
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
        engPlaceInput=(EditText) findViewById(R.id.engPlaceText);
        bankSectionLayout = (LinearLayout) findViewById(R.id.waterConLayout);
        houseSchemeLayout = (LinearLayout) findViewById(R.id.houseSchemeLayout);
        pensionSchemeLayout = (LinearLayout) findViewById(R.id.pensionSchemeLayout);
        fourWheelerLayout = (LinearLayout) findViewById(R.id.fourWheelerLayout);
        categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
        isLandAvailableLayout = (LinearLayout) findViewById(R.id.isLandAvailableLayout);
        isHouseAvailableLayout = (LinearLayout) findViewById(R.id.isHouseAvailableLayout);
        purambokkeLayout = (LinearLayout) findViewById(R.id.purambokkeLayout);
        toiletFacilityLayout = (LinearLayout) findViewById(R.id.toiletFacilityLayout);
        drinkingWaterLayout = (LinearLayout) findViewById(R.id.drinkingWaterLayout);
        phoneNoLayout = (LinearLayout) findViewById(R.id.phoneNoLayout);
        memberSpinner=(Spinner)findViewById(R.id.memberSpinner);
        reasonSpinner=(Spinner) findViewById(R.id.reasonSpinner);
        wardSpinner=(Spinner)findViewById(R.id.wardNoSpinner);
        districtSpinner=(Spinner)findViewById(R.id.relationDropdown);
        generalSaveButton = (Button) findViewById(R.id.generalSave);
        houseNameMalInput=(EditText) findViewById(R.id.houseNameText);
        houseNoInput=(EditText) findViewById(R.id.txtHouseNo);
        addressLine2Input=(EditText) findViewById(R.id.txtHouseSubNo);
        occupationInput=(EditText) findViewById(R.id.placeText);
        houseNameEngInput =(EditText) findViewById(R.id.houseNameEngText);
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
        isHouseAvbleSpinner=(Spinner) findViewById(R.id.isHouseAvbleSpinner);
        cardSectionLayout = (LinearLayout) findViewById(R.id.houseAvilableLayout);
        textHouseAvailableLayout = (LinearLayout) findViewById(R.id.textHouseAvailableLayout);
        houseTypeSpinner=(Spinner) findViewById(R.id.houseTypeSpinner);
        oldDataLeftText=(TextView) findViewById(R.id.purambokkStatus);
        bankDisplayValueText=(TextView) findViewById(R.id.newPurambokstatus);
        landOptionLeftText=(TextView) findViewById(R.id.toiletStatus);
        landDisplayValueText =(TextView) findViewById(R.id.newToiletStatus);
        dateDisplayText=(TextView) findViewById(R.id.drinkingWatertatus);
        newDrinkingStatusText=(TextView) findViewById(R.id.newDrinkingStatus);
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
        pensionSchemeLayout.setVisibility(View.GONE);
        fourWheelerLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        isLandAvailableLayout.setVisibility(View.GONE);
        isHouseAvailableLayout.setVisibility(View.GONE);
        purambokkeLayout.setVisibility(View.GONE);
        toiletFacilityLayout.setVisibility(View.GONE);
        drinkingWaterLayout.setVisibility(View.GONE);
        phoneNoLayout.setVisibility(View.GONE);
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
        attributeList=new ArrayList<GeneralItem>();
        attributeNames=new ArrayList<String>();
        personDetails=new ArrayList<WardItem>();
        remarksList=new ArrayList<String>();
        memberItems=new ArrayList<MemberItem>();
        memberList=new ArrayList<String>();
        choiceItems=new ArrayList<SectionItem>();
        educationList=new ArrayList<String>();
        cardTypeItemList=new ArrayList<SchemeItem>();
        districtItemList=new ArrayList<String>();
        dateItemList=new ArrayList<RelationItem>();
        nameList=new ArrayList<String>();
        cardAttributeItems=new ArrayList<>();
        cardAttributeList=new ArrayList<>();
        addressItems=new ArrayList<ReasonItem>();
        reasonLabels=new ArrayList<String>();
        idItemList=new ArrayList<ListItem>();
        stringOptions=new ArrayList<String>();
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
        formRecords=new ArrayList<>();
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
                    // Marks the request as card mode ("C") and resets categoryValue to "0". These
                    // are set before loadAttributes so that method sees the new mode.
                    applicationType="C";
                    categoryValue="0";
                    loadAttributes();
                }
                else if(radioButton.getText().equals("Family Attributes"))
                {
                    familyAttributeLayout.setVisibility(View.VISIBLE);
                    cardAttrLayout.setVisibility(View.GONE);
                    // Family mode sets applicationType to "F" but does not touch categoryValue, so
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

}
