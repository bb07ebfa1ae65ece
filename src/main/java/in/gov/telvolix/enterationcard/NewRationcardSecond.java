/*
 * Runs the member-details page of a new ration card application, listing the members already saved
 * and letting the user add or edit one member and save it. Each server call encrypts its fields
 * with CryptoUtils.aesEncrypt under the stored IV and a rotating key from SharedPreferences, posts
 * them through one Volley queue, and on success saves the returned initKey for the next call.
 * Loading runs as a chain: sources, then gender, relations and professions, then one yes/no
 * spinner after another. editMode picks each link's preselection: "0" none, "1" the broadcast
 * member's values, "2" the first saved member's values.
 */
package in.gov.telvolix.enterationcard;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import in.gov.telvolix.enterationcard.adapter.AdditionMemberAdapter;
import in.gov.telvolix.enterationcard.h.DiseaseEntry;
import in.gov.telvolix.enterationcard.h.FamilyMember;
import in.gov.telvolix.enterationcard.model.LocalBodyEntry;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ProfessionEntry;
import in.gov.telvolix.enterationcard.h.RelationItem;
import in.gov.telvolix.enterationcard.h.SourceEntry;
import in.gov.telvolix.enterationcard.h.WidowTypeEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button and the date field report to onClick, which compares the clicked view against the
 * stored view fields. Nearly all state lives in instance fields shared by the request methods, the
 * spinner listeners and the broadcast receiver. A value set in one callback is therefore what a
 * later request or validation reads, and the order in which responses and listeners run decides
 * what is sent.
 */
public class NewRationcardSecond extends AppCompatActivity implements View.OnClickListener {

    EditText certNumberText;
    TextView dobText, ageText, applNumberText, barcodeLabelText;
    TextInputLayout certNoLayout;

    Toolbar toolbar;
    Spinner sourceSpinner, memberSpinner, relationSpinner, localbodySpinner, widowTypeSpinner, vykalyamSpinner, nrkSpinner,
            professionSpinner, annapoornaSpinner, incomeTaxSpinner, widowSpinner, asrayaSpinner, autismSpinner, diseaseSpinner,
            paraSahayamSpinner, genderSpinner, diseaseTypeSpinner;
    LinearLayout relationLayout, sammathaPathramLayout, addMemberButton, proceedButton, additionFullLayout, allSpinnerLayout,
            searchBarcodeButton, widowerTypeLayout, diseaseTypeLayout, localbodyTypeLayout, ageLayout, buttonAllLayout,
            memberLayout, addedMembersLayout, previewButton, memberListLayout;
    DatePickerDialog datePickerDialog;

    EditText barcodeText, nameMalayalamText, nameEnglishText, monthlyIncomeText, electionIdText, aadhaarText, localIdText;
    private List<FamilyMember> familyMembers;
    RecyclerView memberRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter memberAdapter;
    StateProgressBar stateProgressBar;
    Button saveButton, closeButton;
    /**
     * When true, both the Aadhaar text watcher and validateMember skip the isValidAadhaar check.
     * It starts as false.
     */
    boolean skipAadhaarCheck;
    /**
     * One Volley queue for the whole screen. getRequestQueue creates it on first use and onDestroy
     * stops it, so every request here shares the same dispatch threads.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Labels for the four states of the step bar. Only the second state has text; the others are
     * blank strings.
     */
    String[] stateDescriptions = {
            "",
            "Member Details",
            "",
            ""
    };

    /**
     * The activity names and function codes here are plain strings that each request encrypts just
     * before sending. The saved* values hold the first saved member read by loadSavedMembers and
     * drive preselection when editMode is "2". The added* values come from the member broadcast
     * and drive it when editMode is "1". editMode starts at "2", the add button sets "0", and the
     * receiver sets whatever the intent carries. uidValid becomes "1" from a "99" marker or a
     * uid_no on file and "0" otherwise; saveMember sends it as uid_valid.
     */
    String activityAddSource = "addSource",
            funCodeOne = "1",
            activityGetMemberLoad = "getMember_load",
            activityGetPartBFamily = "getPartB_family",
            addedSource = "0",
            memberDistrictCode,
            activityGetRelation = "getRelation",
            funCodeFour = "4",
            pageNo = "2",
            activityGetRelationOwner = "getRelation_owner",
            uidValid = "0",
            savedVykalyam = "",
            savedParaSahayam = "",
            savedAutism = "",
            savedDiseaseType = "",
            savedDisease = "",
            savedDob,
            savedAsrayaIdNo = "",
            savedAsraya = "",
            savedSex = "",
            savedIncomeTaxPayee = "",
            savedRelationName,
            savedWidowType = "",
            savedProfession = "",
            savedAnnapoorna = "",
            savedWidow = "",
            savedMonthIncome = "",
            savedUidNo = "",
            activityGetProfession = "getProfession",
            activityLoadWidowType = "loadWidowType",
            activityLoadDisease = "loadDisease",
            activityLoadLocalbody = "loadLocalbody",
            activityLoadMemberData = "loadMemberdata",
            serialNumber = "",
            ownerDel = "N",
            funCodeSavedMembers = "1",
            districtCode,
            addedGender,
            addedNrkStatus,
            addedAnnapoorna,
            addedLocalIdNo,
            addedElectionIdNo,
            addedNiralamba,
            addedAadhaarCheck,
            newSerialNo,
            addedEnglishName,
            addedAadhaarNo,
            addedIncomeTaxPayee,
            encSerialNo,
            addedAsrayam,
            addedAutism,
            addedMarakaRogam,
            addedManasikamSharirikam,
            addedParaSahayam,
            addedDiseaseName,
            addedWidowCategory,
            addedLocalBody,
            savedNameEng,
            savedNameMal,
            savedAsrayaLbName,
            savedAge,
            sourceDesc,
            savedVotersIdNo,
            tsoCode,
            applNo,
            encAge,
            encSex,
            encOwnerDel,
            aadhaarType = "A",
            editMode = "2",
            sourceId = "",
            widowCheck = "Y",
            encFunCodeSavedMembers,
            encDistrictCode,
            encTsoCode,
            encApplNo,
            memberNameEng,
            dobString,
            age,
            dob,
            oldProfession = "",
            activitySavePartB = "savePartB",
            addedProfession,
            addedRelation = "0";

    /**
     * Index 0 is "No". A freshly attached yes/no adapter therefore shows No, and its listener sets
     * the flag to "N" once the spinner reports that first selection.
     */
    String[] yesNoOptions = {"No", "Yes"};

    /**
     * Each item or entry list runs parallel to its names list. Index 0 is a placeholder with code
     * "0", and index i matches spinner position i, so the listeners read a code with
     * get(position).
     */
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames, sourceNames, relationNames, professionNames, widowTypeNames, diseaseNames, localBodyNames;
    ArrayList<LocalBodyEntry> localBodyEntries;
    ArrayList<SourceEntry> sourceEntries;
    ArrayList<RelationItem> relationItems;
    ArrayList<ProfessionEntry> professionEntries;
    ArrayList<WidowTypeEntry> widowTypeEntries;
    ArrayList<DiseaseEntry> diseaseEntries;

    /**
     * Index 0 is the placeholder that validateMember rejects by its text. The listener maps Male,
     * Female and Transgender to sex codes M, F and T.
     */
    String[] genderOptions = {
            "Select Gender",
            "Male",
            "Female",
            "Transgender"
    };

    /**
     * Working values for the member form. The plain values are gathered by validateMember or set
     * by listeners, and their enc counterparts hold the Base64 ciphertext that getParams reads.
     * sourceCode is the reason code of the selected source. Codes "4" and "7" look up an existing
     * member by barcodeNo and by the member picked in memberSpinner, instead of having every
     * detail typed in.
     */
    String existingMemberSerial = "", sourceRcNo = "", barcodeNo = "", electionId = "", memberKey, savedMemberKey, encRcNo,
            encAadhaarType, sourceCode = "", encSourceRcNo, autismFlag, asrayaFlag, sexCode, nrkFlag = "", annapoornaFlag,
            incomeTaxFlag, widowFlag, widowTypeCode, localBodyCode, diseaseCode, serviceIv, professionCode = "",
            encWidowCheck, initHash, encActivity, encSourceCode, memberNrk, relationCode, encUidValid, encBarcodeNo,
            encOldProfession, encFunCode, savedSourceName, encCertNo, encPageNo, nameMal, vykalyamFlag, nameEng,
            diseaseFlag, encProfessionCode, income, paraSahayamFlag, certNo, aadhaarNo, selectedOption, memberUidNo,
            encWidowFlag, encWidowTypeCode, encApplTrans, encExistingMemberSerial, encDiseaseFlag, encDiseaseCode,
            encVykalyamFlag, encParaSahayamFlag, encNameMal, encLocalBodyCode, encLocalIdNo, encAutismFlag, encNameEng,
            encDob, encRelationCode, encSexCode, encIncome, encNrkFlag, encAnnapoornaFlag, encElectionId,
            encIncomeTaxFlag, encAadhaarNo, localIdNo, encAsrayaFlag;

    /**
     * Holds the rotating key under member_keys. Every request method reads it before encrypting,
     * and every successful response overwrites it with the returned initKey.
     */
    SharedPreferences preferences;

    ProgressDialog progressDialog;


    /**
     * Reads the session values, binds the views, hides every optional section and ends by calling
     * loadSavedMembers, which starts the loading chain. setContentView must come before any
     * findViewById, and the lists must exist before the first response arrives, because the
     * response handlers add to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rationcard_second);
        toolbar = findViewById(R.id.toolbarId);
        TextView toolbarTitle = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarTitle.setText("New Ration Card");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this);
        progressDialog = new ProgressDialog(NewRationcardSecond.this);
        // A missing key falls back to the text "Error". These values are read once here, except
        // member_keys, which each request method reads again because responses replace it.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        applNo = preferences.getString("NewRationApplNo", "Error");
        tsoCode = preferences.getString("getTsoCode", "Error");
        districtCode = preferences.getString("getDistrictCode", "Error");


        sammathaPathramLayout = findViewById(R.id.layoutSammathaPathram);
        additionFullLayout = findViewById(R.id.additionFullLayout);
        addMemberButton = findViewById(R.id.addMemberButton);
        proceedButton = findViewById(R.id.proceedButton);
        sourceSpinner = findViewById(R.id.spinnerSource);
        memberSpinner = findViewById(R.id.spinnerGetMember);
        relationSpinner = findViewById(R.id.spinnerRelation);
        relationLayout = findViewById(R.id.relationLayout);
        genderSpinner = findViewById(R.id.spinnerGender);
        widowTypeSpinner = findViewById(R.id.spinnerWidowerType);
        professionSpinner = findViewById(R.id.spinnerProffesion);
        nrkSpinner = findViewById(R.id.spinnerNRK);
        annapoornaSpinner = findViewById(R.id.spinnerAnnapoorna);
        incomeTaxSpinner = findViewById(R.id.spinnerIsIncomeTaxPayee);
        widowSpinner = findViewById(R.id.spinnerWidower);
        widowerTypeLayout = findViewById(R.id.widowerTypeLayout);
        diseaseTypeLayout = findViewById(R.id.diseaseTypeLayout);
        asrayaSpinner = findViewById(R.id.spinnerIsAsrayam);
        autismSpinner = findViewById(R.id.spinnerIsOttism);
        diseaseSpinner = findViewById(R.id.spinnerIsAnyDesease);
        diseaseTypeSpinner = findViewById(R.id.spinnerDiseseType);
        paraSahayamSpinner = findViewById(R.id.spinnerIsAnyParaSahayam);

        barcodeText = findViewById(R.id.getBarcodeNo);
        certNumberText = findViewById(R.id.certNumberText);
        nameMalayalamText = findViewById(R.id.nameInMalayalamText);
        nameEnglishText = findViewById(R.id.nameInEnglishText);
        monthlyIncomeText = findViewById(R.id.monthlyIncomeText);
        electionIdText = findViewById(R.id.electionIdText);
        aadhaarText = findViewById(R.id.adharNumberTxt);

        barcodeLabelText = findViewById(R.id.textbarAppl);
        searchBarcodeButton = findViewById(R.id.searchBarCodeNo);
        localbodySpinner = findViewById(R.id.spinnerLocalbody);
        vykalyamSpinner = findViewById(R.id.spinnerIsVykalyam);
        localIdText = findViewById(R.id.localIdText);
        localbodyTypeLayout = findViewById(R.id.localbodyTypeLayout);

        certNoLayout = findViewById(R.id.certNoSectionLayout);

        ageText = findViewById(R.id.ageText);
        dobText = findViewById(R.id.dobText);
        addedMembersLayout = findViewById(R.id.addedMembersLayout);
        ageLayout = findViewById(R.id.ageLayout);
        memberListLayout = findViewById(R.id.memberListLayout);

        saveButton = findViewById(R.id.newMemberSave);
        allSpinnerLayout = findViewById(R.id.allSpinnerLayout);
        stateProgressBar = findViewById(R.id.progress_newRation_second);
        applNumberText = findViewById(R.id.applNumberText);
        stateProgressBar.setStateDescriptionData(stateDescriptions);

        buttonAllLayout = findViewById(R.id.buttonAllLayout);
        memberLayout = findViewById(R.id.memberLayout);
        previewButton = findViewById(R.id.newRcPreviewButton);
        closeButton = findViewById(R.id.newMemberclose);

        applNumberText.setText(applNo);

        // Every optional section starts hidden. The source listener, the yes/no listeners,
        // calculateAge and the saved-member response reveal each one as its data arrives.
        sourceSpinner.requestFocus();
        sammathaPathramLayout.setVisibility(View.GONE);
        widowerTypeLayout.setVisibility(View.GONE);
        diseaseTypeLayout.setVisibility(View.GONE);
        localbodyTypeLayout.setVisibility(View.GONE);
        ageLayout.setVisibility(View.GONE);
        addedMembersLayout.setVisibility(View.GONE);
        additionFullLayout.setVisibility(View.GONE);
        allSpinnerLayout.setVisibility(View.GONE);
        certNoLayout.setVisibility(View.GONE);
        certNumberText.clearFocus();
        searchBarcodeButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        dobText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        memberItems = new ArrayList<>();
        memberNames = new ArrayList<>();
        sourceEntries = new ArrayList<>();
        sourceNames = new ArrayList<>();
        relationItems = new ArrayList<>();
        relationNames = new ArrayList<>();
        professionEntries = new ArrayList<>();
        professionNames = new ArrayList<>();
        widowTypeEntries = new ArrayList<>();
        widowTypeNames = new ArrayList<>();
        diseaseEntries = new ArrayList<>();
        diseaseNames = new ArrayList<>();
        localBodyEntries = new ArrayList<>();
        localBodyNames = new ArrayList<>();

        memberRecyclerView = findViewById(R.id.correctedMemberRecyclerView);

        // Shows the saved members side by side in a horizontal list. setHasFixedSize tells the
        // RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        memberRecyclerView.setLayoutManager(layoutManager);

        memberRecyclerView.setHasFixedSize(true);

        familyMembers = new ArrayList<>();

        // Checks the Aadhaar field after every edit. The error mark can therefore appear while a
        // number is still being typed, unless skipAadhaarCheck is set.
        aadhaarText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
                if (!AdditionOfMember.isValidAadhaar(aadhaarText.getText().toString())) {
                    if (!skipAadhaarCheck) {
                        aadhaarText.setError("Enter Valid Aadhaar Number");
                    }
                }
            }
        });

        // The first request. Everything else on the page loads from its response or from later
        // choices the user makes.
        loadSavedMembers();
    }

    /**
     * Whole years from the given date to today. month is 0-based like Calendar.MONTH. Besides
     * returning the value, it stores it in age, which loadOwnerRelations sends, and shows it in
     * the age row. For a birth date of 10 March 2000 checked on 5 March 2024: 2024 - 2000 = 24,
     * and 5 March comes before 10 March, so the age is 23.
     */
    private String calculateAge(int year, int month, int day) {

        Calendar dateToBeChecked = Calendar.getInstance();

        Calendar current = Calendar.getInstance();

        dateToBeChecked.set(year, month, day);

        int yearAge = current.get(Calendar.YEAR) - dateToBeChecked.get(Calendar.YEAR);

        // one year less while this year's birthday has not come yet
        if (current.get(Calendar.MONTH) < dateToBeChecked.get(Calendar.MONTH)
                || (current.get(Calendar.MONTH) == dateToBeChecked.get(Calendar.MONTH)
                && current.get(Calendar.DAY_OF_MONTH) < dateToBeChecked.get(Calendar.DAY_OF_MONTH))) {
            yearAge = yearAge - 1;
        }

        age = String.valueOf(yearAge);
        ageLayout.setVisibility(View.VISIBLE);
        ageText.setText(age);
        return age;

    }

    /**
     * Receives a member chosen for editing on the local broadcast action "NewRationcardMembers";
     * it is registered only between onResume and onPause. It copies the member's values into the
     * added* fields and opens the entry form. In edit mode it also fills the text fields and calls
     * loadSources, whose response walks the spinner chain with those added* values.
     */
    public BroadcastReceiver memberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            sourceSpinner.setSelection(0);
            relationSpinner.setSelection(0);
            // Once serialNumber is set here, saveMember sends slno_update, so the save targets
            // this existing member. The add button clears it again.
            serialNumber = intent.getStringExtra("newSerialNumber");
            additionFullLayout.setVisibility(View.VISIBLE);
            addedRelation = intent.getStringExtra("getAddedRelation");
            addedEnglishName = intent.getStringExtra("getAddedEngName");
            addedElectionIdNo = intent.getStringExtra("getAddedElecIdNo");
            addedProfession = intent.getStringExtra("getAddedProffesion");
            addedSource = intent.getStringExtra("getAddedSource");
            sourceId = intent.getStringExtra("getAddedSourceId");
            addedGender = intent.getStringExtra("getAddedGender");
            addedNrkStatus = intent.getStringExtra("getAddedNRKStatus");
            addedAnnapoorna = intent.getStringExtra("getAddedAnnapoorna");
            addedNiralamba = intent.getStringExtra("getAddedNiralamba");
            addedIncomeTaxPayee = intent.getStringExtra("getAddedIncomTaxPayee");
            addedAsrayam = intent.getStringExtra("getAddedAsrayam");
            addedAutism = intent.getStringExtra("getAddedAutism");
            addedAadhaarNo = intent.getStringExtra("getAddedAdhaarNo");
            addedMarakaRogam = intent.getStringExtra("getAddedMarakaRogam");
            addedManasikamSharirikam = intent.getStringExtra("getAddedManasikamSharirikm");
            addedParaSahayam = intent.getStringExtra("getAddedParaSahaym");
            addedDiseaseName = intent.getStringExtra("getAddedDeseaseName");
            addedWidowCategory = intent.getStringExtra("getAddedWidowCategory");
            addedLocalBody = intent.getStringExtra("getAddedLocalBody");
            addedLocalIdNo = intent.getStringExtra("getAddedLcIdNo");
            addedAadhaarCheck = intent.getStringExtra("getAddedAdhaarChk");
            // The mode carried by the intent decides whether the form is filled here and how every
            // later step preselects.
            editMode = intent.getStringExtra("setEditString");
            additionFullLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.GONE);
            addedMembersLayout.setVisibility(View.GONE);

            if (editMode.equals("1"))   //Edit data
            {
                // Members whose source id is "4" or "7" keep their Malayalam name, date of birth,
                // gender, Aadhaar and source locked, and the lookup area stays hidden. Other
                // members get editable names and the full set of detail spinners.
                if (sourceId.equals("4") || (sourceId.equals("7"))) {
                    sammathaPathramLayout.setVisibility(View.GONE);
                    nameMalayalamText.setEnabled(false);
                    dobText.setEnabled(false);
                    genderSpinner.setEnabled(false);
                    aadhaarText.setEnabled(false);
                    sourceSpinner.setEnabled(false);

                } else {
                    nameMalayalamText.setEnabled(true);
                    nameEnglishText.setEnabled(true);
                    allSpinnerLayout.setVisibility(View.VISIBLE);
                }
                nameMalayalamText.setText(intent.getStringExtra("getAddedName"));
                nameEnglishText.setText(intent.getStringExtra("getAddedEngName"));
                dobText.setText(intent.getStringExtra("getAddedDob"));
                ageText.setText(intent.getStringExtra("getAddedAge"));
                monthlyIncomeText.setText(intent.getStringExtra("getAddedIncome"));


                // An election ID already on file is shown read-only. A blank value or the text
                // "null" leaves the field empty and editable.
                if (addedElectionIdNo.equals(null) || addedElectionIdNo.equals("") || addedElectionIdNo.equals("null")) {
                    electionIdText.setText("");
                    electionIdText.setEnabled(true);
                } else {
                    electionIdText.setEnabled(false);
                    electionIdText.setText(addedElectionIdNo);
                }

                if (addedAadhaarNo.equals("") || addedAadhaarNo.equals(false) || addedAadhaarNo.equals(null)) {
                    aadhaarText.setText("");
                } else {
                    aadhaarText.setText(addedAadhaarNo);
                }
                // The "99" marker from the intent becomes uid_valid "1" on the next save; any
                // other value sends "0".
                if (addedAadhaarCheck.equals("99")) {
                    uidValid = "1";
                } else {
                    uidValid = "0";
                }


                // Restarts the loading chain. With editMode "1", each step selects the added*
                // value instead of the saved one.
                loadSources();
            }

        }
    };

    /**
     * Fetches the general relation list (activity getRelation, funCode "1") from the common
     * function URL and fills relationSpinner. Picking any row except the placeholder stores its
     * code in relationCode and calls loadProfessions, which continues the chain. In mode "2" it
     * selects the saved member's relation by name and disables the spinner. In mode "1" it selects
     * addedRelation and leaves the spinner enabled.
     */
    public void loadRelations() {
        // Read again because the previous response may have replaced the key. Every value below is
        // encrypted with this one.
        memberKey = preferences.getString("member_keys", "Error");
        try {
            // Each value is AES-encrypted with the shared IV and the current key, then
            // Base64-encoded without line breaks so it can go out as a single form field. An
            // exception here is only printed. The request below is still sent with whatever the
            // enc fields hold at that point.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityGetRelation.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Made non-cancelable so the form cannot be changed while the list loads. Both the
        // response listener and the error listener dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        final RequestQueue queue = getRequestQueue();

        // The parameters from getParams go out as a form body to
        // the common function URL.
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.e("getRelationResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {


                        // Each success carries a new initKey. Writing it to member_keys means the
                        // next request method, which reads that preference, encrypts with it.
                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();


                        // Both lists are cleared first, so a repeated load, for example after
                        // changing gender, does not append a second copy of the relations.
                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");
                        relationItems.clear();
                        relationNames.clear();

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            RelationItem relationItem = new RelationItem();

                            // On the first entry, a placeholder with code "0" goes in ahead of it
                            // so that list index and spinner position stay equal. The item object
                            // is then replaced, so the real entry is stored as a separate object.
                            if (i == 0) {

                                relationItem.setRelationCode("0");
                                relationItem.setRelationName("Select Relation");

                                relationItems.add(relationItem);
                                relationItem = new RelationItem();

                                relationNames.add("Select Relation");
                                relationSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames));

                            }


                            relationItem.setRelationCode(jsonChildNode.optString("relation_code"));
                            relationItem.setRelationName(jsonChildNode.optString("relation_name"));
                            relationItems.add(relationItem);


                            relationNames.add(jsonChildNode.optString("relation_name"));
                            // The adapter is rebuilt after every added name, so after the loop the
                            // spinner holds the placeholder plus every relation sent by the
                            // server.
                            relationSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames));

                            // Position 0 is ignored, so selecting the placeholder does not start a
                            // profession load. With a server list of Father then Mother, choosing
                            // Mother gives position 2, and relationItems.get(2) is the Mother
                            // entry, since position 0 is the placeholder.
                            relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (relationSpinner.getSelectedItemPosition() != 0) {
                                        relationCode = relationItems.get(position).getRelationCode();
                                        loadProfessions();
                                    }


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // getPosition matches by text, so addedRelation must equal a
                            // relation_name exactly. When nothing matches, getPosition returns -1.
                            if (editMode.equals("1"))   //Edit data
                            {
                                relationSpinner.setEnabled(true);
                                ArrayAdapter xAdapter = (ArrayAdapter) relationSpinner.getAdapter();

                                relationSpinner.setSelection(xAdapter.getPosition(addedRelation));
                            }

                            // In apply mode the saved member's relation is fixed: it is selected
                            // by name and the spinner is then disabled.
                            if (editMode.equals("2"))   //apply data
                            {

                                ArrayAdapter xAdapter = (ArrayAdapter) relationSpinner.getAdapter();

                                relationSpinner.setSelection(xAdapter.getPosition(savedRelationName));

                                relationSpinner.setEnabled(false);

                            }

                        }
                    } else if (status.equals("error")) {
                        // An error response carries its message in data.errorMessage. The text
                        // "Invalid Activity" is shown to the user as "Network Slow"; any other
                        // message is shown as sent.
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                // A NetworkError shows nothing, a TimeoutError shows a toast, and any other
                // failure opens the error dialog. In Volley, TimeoutError does not extend
                // NetworkError, so the outer check does not hide timeouts.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Source List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);


                return params;
            }
        };

        // The policy sets a 5000 ms first timeout, one retry and a backoff multiplier of 1.0. The
        // retry waits 5000 + 5000 × 1.0 = 10000 ms, so a request can run about 15 s before the
        // error listener is called.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(sr);


    }

    /**
     * Fetches the relation list that depends on the owner (activity getRelation_owner, funCode
     * "4"), sending the member's age, sex code and ownerDel "N". The gender listener calls it for
     * Male and Female in every mode except "2". Before this runs, age must be set by calculateAge,
     * loadMemberData or loadSavedMembers, and sexCode by the gender listener, because both are
     * encrypted here.
     */
    public void loadOwnerRelations() {

        memberKey = preferences.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityGetRelationOwner.getBytes()), Base64.NO_WRAP);

            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeFour.getBytes()), Base64.NO_WRAP);

            // If age is still null, getBytes throws, the catch only prints the exception, and
            // encAge keeps its previous value.
            encAge = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), age.getBytes()), Base64.NO_WRAP);

            encSex = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), sexCode.getBytes()), Base64.NO_WRAP);

            encOwnerDel = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), ownerDel.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage(getString(R.string.Loading));

        RequestQueue queue = getRequestQueue();


        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.cancel();
                Log.e("relationResponse", "response received");

                try {


                    JSONObject jsonRootObject = new JSONObject(response);

                    // The status is trimmed here, so surrounding whitespace still matches
                    // "success".
                    String status = jsonRootObject.getString("status").trim();


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();


                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");
                        // An empty data array leaves the relation lists empty.
                        relationItems.clear();
                        relationNames.clear();
                        if (jsonMainNode.length() >= 1) {
                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                                RelationItem relationItem = new RelationItem();

                                if (i == 0) {


                                    relationItem.setRelationCode("0");
                                    relationItem.setRelationName("Select Relation");

                                    relationItems.add(relationItem);
                                    relationItem = new RelationItem();


                                    relationNames.add("Select Relation");
                                    relationSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames));

                                }


                                // This endpoint names its fields relationCode and relationName,
                                // where loadRelations reads relation_code and relation_name. Both
                                // fill the same relationItems list and the same kind of listener.
                                relationItem.setRelationCode(jsonChildNode.optString("relationCode"));
                                relationItem.setRelationName(jsonChildNode.optString("relationName"));

                                relationItems.add(relationItem);


                                relationNames.add(jsonChildNode.optString("relationName"));
                                relationSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames));

                                relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if (relationSpinner.getSelectedItemPosition() != 0) {
                                            relationCode = relationItems.get(position).getRelationCode();
                                            loadProfessions();
                                        }


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // Only edit mode preselects here. In mode "0" the placeholder
                                // stays selected for the user to choose.
                                if (editMode.equals("1"))   //Edit data
                                {
                                    relationSpinner.setEnabled(true);
                                    ArrayAdapter xAdapter = (ArrayAdapter) relationSpinner.getAdapter();

                                    relationSpinner.setSelection(xAdapter.getPosition(addedRelation));
                                }


                            }
                        }
                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                Log.e("getsystemErrorResponse", error.toString());
                // Unlike the other loaders, this one reports only a timeout to the user. Every
                // other failure is only logged.
                if (!(error instanceof NetworkError) && error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("age", encAge);
                params.put("sex", encSex);
                params.put("ownerDel", encOwnerDel);
                params.put("funCode", encFunCode);


                return params;
            }

        };

        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(sr);

    }

    /**
     * Fetches the addition sources (activity addSource, funCode "1", page_no "2") from the
     * new-card URL and fills sourceSpinner. A successful response also calls setupGenderSpinner,
     * so the gender and relation steps start even before a source is picked. loadSavedMembers and
     * the member receiver both call this method to restart the chain.
     */
    public void loadSources() {

        memberKey = preferences.getString("member_keys", "Error");

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), activityAddSource.getBytes()), Base64.NO_WRAP);

            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);
            encPageNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), pageNo.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("getSourceResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Runs before the source list is built. With editMode "1" or "2", the
                        // gender preselection fires its listener and starts a relation request
                        // while the sources are still being filled.
                        setupGenderSpinner(); //init the member gender

                        // The sources arrive under additionSource rather than data. Each entry
                        // gives a reasonCode and a reasonDesc.
                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("additionSource");
                        sourceEntries.clear();
                        sourceNames.clear();

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            SourceEntry sourceEntry = new SourceEntry();

                            if (i == 0) {

                                sourceEntry.setReasonCode("0");
                                sourceEntry.setReasonDesc("Select Source");
                                sourceEntries.add(sourceEntry);
                                sourceEntry = new SourceEntry();
                                sourceNames.add("Select Source");
                                sourceSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, sourceNames));
                            }


                            sourceEntry.setReasonCode(jsonChildNode.optString("reasonCode"));
                            sourceEntry.setReasonDesc(jsonChildNode.optString("reasonDesc"));
                            sourceEntries.add(sourceEntry);


                            sourceNames.add(jsonChildNode.optString("reasonDesc"));
                            sourceSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, sourceNames));


                            // Selecting a real source stores sourceCode and sourceDesc and
                            // switches the visible sections. Code "4" asks for a barcode and code
                            // "7" for an application number; both are typed into barcodeText,
                            // which loadMembers sends as barCode or appl_trans_id. Any other code
                            // shows the certificate field and all the detail spinners.
                            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (sourceSpinner.getSelectedItemPosition() != 0) {
                                        sourceCode = sourceEntries.get(position).getReasonCode();
                                        sourceDesc = sourceEntries.get(position).getReasonDesc();

                                        if (sourceCode.equals("4")) {

                                            // When sourceId, the source of the member loaded for
                                            // editing or apply, already equals the chosen code,
                                            // the lookup area and the spinners stay hidden rather
                                            // than asking for a new lookup.
                                            if (sourceId.equals("4")) {
                                                sammathaPathramLayout.setVisibility(View.GONE);
                                                allSpinnerLayout.setVisibility(View.GONE);
                                            } else {
                                                sammathaPathramLayout.setVisibility(View.VISIBLE);
                                                barcodeLabelText.setText("Enter Bar Code Number");
                                                certNoLayout.setVisibility(View.GONE);
                                                barcodeText.setText("");
                                                allSpinnerLayout.setVisibility(View.GONE);
                                                barcodeText.requestFocus();
                                            }

                                        } else if (sourceCode.equals("7")) {

                                            if (sourceId.equals("7")) {
                                                sammathaPathramLayout.setVisibility(View.GONE);
                                                allSpinnerLayout.setVisibility(View.GONE);
                                            } else {
                                                sammathaPathramLayout.setVisibility(View.VISIBLE);
                                                barcodeLabelText.setText("Enter Application Number");
                                                allSpinnerLayout.setVisibility(View.GONE);
                                                certNoLayout.setVisibility(View.GONE);
                                                barcodeText.setText("");
                                                barcodeText.requestFocus();

                                            }
                                        } else {
                                            // Sources other than 4 and 7 are entered by hand, so
                                            // the certificate number and every detail spinner are
                                            // shown.
                                            sammathaPathramLayout.setVisibility(View.GONE);
                                            certNoLayout.setVisibility(View.VISIBLE);
                                            allSpinnerLayout.setVisibility(View.VISIBLE);

                                            if (editMode.equals("0")) {
                                                if (!sourceCode.equals("4")) {
                                                    sourceCode.equals("7");
                                                }
                                            }

                                            // Sources "16" and "17" force NRK to Yes and lock the
                                            // spinner. The adapter can still be null here if
                                            // setupNrkSpinner has not run yet, which is why it is
                                            // checked. validateMember also exempts these two codes
                                            // from the Aadhaar rule.
                                            if (sourceCode.equals("16") || sourceCode.equals("17")) {
                                                ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                                                if (xAdapter != null) {
                                                    nrkSpinner.setSelection(xAdapter.getPosition("Yes"));
                                                }
                                                nrkSpinner.setEnabled(false);

                                            } else {
                                                nrkSpinner.setEnabled(true);
                                            }


                                        }
                                    }


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Edit mode selects the source by the label in addedSource, and apply
                            // mode by savedSourceName. Both are matched against the reasonDesc
                            // text exactly.
                            if (editMode.equals("1"))   //Edit data
                            {
                                ArrayAdapter xAdapter = (ArrayAdapter) sourceSpinner.getAdapter();
                                sourceSpinner.setSelection(xAdapter.getPosition(addedSource));
                            }

                            if (editMode.equals("2"))   //apply data
                            {
                                ArrayAdapter xAdapter = (ArrayAdapter) sourceSpinner.getAdapter();
                                sourceSpinner.setSelection(xAdapter.getPosition(savedSourceName));
                            }

                        }

                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Source List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("page_no", encPageNo);


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);

    }

    /**
     * Attaches the Yes/No adapter, whose listener keeps vykalyamFlag at "Y" or "N", preselects
     * from the edit or saved value, then calls setupParaSahayamSpinner.
     */
    public void setupVykalyamSpinner() {

        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        vykalyamSpinner.setAdapter(yesNoAdapter);

        vykalyamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes yesNoOptions directly, so 0 gives "No" and 1 gives "Yes".
                // The shared selectedOption field is overwritten by every yes/no listener and by
                // the gender listener.
                selectedOption = yesNoOptions[position];

                if (selectedOption.equals("Yes")) {
                    vykalyamFlag = "Y";
                } else {
                    vykalyamFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (editMode.equals("1"))   //Edit data
        {
            if (addedManasikamSharirikam.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(xAdapter.getPosition("Yes"));

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(xAdapter.getPosition("No"));

            }
        }
        if (editMode.equals("2"))   //apply data
        {
            if (savedVykalyam.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(xAdapter.getPosition("Yes"));

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(xAdapter.getPosition("No"));

            }

        }


        setupParaSahayamSpinner();
    }

    /**
     * Sets up the widow question. Answering Yes shows the widow-type row and calls loadWidowTypes.
     * When edit or apply mode preselects Yes, the method returns early, and loadWidowTypes later
     * calls setupIncomeTaxSpinner from its response, so the chain resumes only after the types
     * have arrived. A No answer, or mode "0", calls setupIncomeTaxSpinner directly.
     */
    public void setupWidowSpinner() {

        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        widowSpinner.setAdapter(yesNoAdapter);

        widowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    widowFlag = "Y";
                    widowerTypeLayout.setVisibility(View.VISIBLE);
                    loadWidowTypes();
                } else {
                    widowFlag = "N";
                    widowerTypeLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {
            if (addedNiralamba.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) widowSpinner.getAdapter();

                widowSpinner.setSelection(xAdapter.getPosition("Yes"));
                // Returning here leaves the next step of the chain to the widow-type response.
                return;

            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) widowSpinner.getAdapter();

                widowSpinner.setSelection(xAdapter.getPosition("No"));
            }

        } else if (editMode.equals("2"))   //apply data
        {
            if (savedWidow.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) widowSpinner.getAdapter();

                widowSpinner.setSelection(xAdapter.getPosition("Yes"));
                return;

            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) widowSpinner.getAdapter();

                widowSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }

        setupIncomeTaxSpinner();
    }

    /**
     * Fetches the widow categories (activity loadWidowType, wd_check "Y") from the addition-member
     * URL into widowTypeSpinner. In modes "1" and "2" it preselects the stored category and
     * continues the chain with setupIncomeTaxSpinner.
     */
    public void loadWidowTypes() {

        memberKey = preferences.getString("member_keys", "Error");
        widowTypeNames.clear();
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityLoadWidowType.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);
            encWidowCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), widowCheck.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e(" getWidowerTypeResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            WidowTypeEntry widowTypeEntry = new WidowTypeEntry();

                            if (i == 0) {

                                widowTypeEntry.setWidowCode("0");
                                widowTypeEntry.setWidowCategory("Select");

                                widowTypeEntries.add(widowTypeEntry);
                                widowTypeEntry = new WidowTypeEntry();

                                widowTypeNames.add("Select");
                                widowTypeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, widowTypeNames));

                            }


                            widowTypeEntry.setWidowCode(jsonChildNode.optString("widowCode"));
                            widowTypeEntry.setWidowCategory(jsonChildNode.optString("widowCategory"));
                            widowTypeEntries.add(widowTypeEntry);


                            widowTypeNames.add(jsonChildNode.optString("widowCategory"));
                            widowTypeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, widowTypeNames));


                            widowTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Unlike most list listeners, this one also accepts position
                                    // 0, so the placeholder sets widowTypeCode to "0".
                                    // validateMember catches that case by the "Select" text.
                                    widowTypeCode = widowTypeEntries.get(position).getWidowCode();

                                    widowTypeSpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (editMode.equals("1"))   //Edit data
                            {

                                ArrayAdapter xAdapter = (ArrayAdapter) widowTypeSpinner.getAdapter();

                                // The stored category is used as a position, not looked up.
                                // ArrayAdapter.getItemId returns its argument, so a category of
                                // "2" selects position 2, the second server entry after the
                                // placeholder. parseInt throws when the text is not a number.
                                widowTypeSpinner.setSelection((int) xAdapter.getItemId(Integer.parseInt(addedWidowCategory)));


                                // Because this sits inside the loop, the preselection and this
                                // call run once for each received entry.
                                setupIncomeTaxSpinner();
                            }
                            if (editMode.equals("2"))   //apply data
                            {

                                // The apply path skips preselection when no widow type was saved
                                // (the text "null" or blank) but still continues the chain.
                                if (!savedWidowType.equals("null") && !savedWidowType.equals(null) && !savedWidowType.equals("")) {
                                    ArrayAdapter xAdapter = (ArrayAdapter) widowTypeSpinner.getAdapter();

                                    widowTypeSpinner.setSelection((int) xAdapter.getItemId(Integer.parseInt(savedWidowType)));
                                }
                                setupIncomeTaxSpinner();
                            }


                        }

                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Widower List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("wd_check", encWidowCheck);


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);

    }

    /**
     * Sends the member form to the new-card URL under activity savePartB. The plain values come
     * from validateMember, which must run first. Sources "4" and "7" send the lookup details;
     * other sources send the full personal details. On success, the dialog's button restarts this
     * screen, which reloads the saved members.
     */
    public void saveMember() {

        memberKey = preferences.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activitySavePartB.getBytes()), Base64.NO_WRAP);

            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);

            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);

            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);

            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            encSourceCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), sourceCode.getBytes()), Base64.NO_WRAP);

            encProfessionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), professionCode.getBytes()), Base64.NO_WRAP);

            encIncome = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), income.getBytes()), Base64.NO_WRAP);

            encNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), nameEng.getBytes()), Base64.NO_WRAP);

            // Optional values are encrypted only when present. For blank ones, getParams sends an
            // empty, unencrypted string instead.
            if (!electionId.equals("") && !electionId.equals("null") && !electionId.equals(null)) {
                encElectionId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), electionId.getBytes()), Base64.NO_WRAP);
            }

            if (!aadhaarNo.equals("") && !aadhaarNo.equals(null)) {
                encAadhaarNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), aadhaarNo.getBytes()), Base64.NO_WRAP);
            }

            encRelationCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), relationCode.getBytes()), Base64.NO_WRAP);

            encUidValid = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), uidValid.getBytes()), Base64.NO_WRAP);

            // serialNumber is set when an existing member is being edited, either from the
            // broadcast or from the saved-member load. The add button clears it.
            if (!serialNumber.equals("") && !serialNumber.equals(null)) {
                encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), serialNumber.getBytes()), Base64.NO_WRAP);
            }
            encNrkFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), nrkFlag.getBytes()), Base64.NO_WRAP);

            // Lookup sources carry the card number returned by loadMembers, the member's old
            // profession and the serial of the picked member. Source "7" also carries the
            // application number typed in barcodeText.
            if (sourceCode.equals("4") || sourceCode.equals("7")) {

                if (!sourceRcNo.equals("") && !sourceRcNo.equals(null) && !sourceRcNo.equals("null")) {
                    encSourceRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), sourceRcNo.getBytes()), Base64.NO_WRAP);
                }
                if (sourceCode.equals("7")) {
                    if (!barcodeNo.equals("")) {
                        encApplTrans = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                                memberKey.getBytes(), barcodeNo.getBytes()), Base64.NO_WRAP);
                    }
                }
                if (!oldProfession.equals("") && !oldProfession.equals(null)) {
                    encOldProfession = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), oldProfession.getBytes()), Base64.NO_WRAP);
                }
                if (!existingMemberSerial.equals("") && !existingMemberSerial.equals(null)) {
                    encExistingMemberSerial = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), existingMemberSerial.getBytes()), Base64.NO_WRAP);
                }


            } else {

                // Manual sources encrypt every personal field. The local body and local ID are
                // encrypted only when Asraya is Yes, the widow type only when widow is Yes, and
                // the disease type only when disease is Yes.
                if (!certNo.equals("") && !certNo.equals(null) && !certNo.equals("null")) {
                    encCertNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), certNo.getBytes()), Base64.NO_WRAP);
                }
                encNameMal = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), nameMal.getBytes()), Base64.NO_WRAP);
                encDob = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), dob.getBytes()), Base64.NO_WRAP);
                encSexCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), sexCode.getBytes()), Base64.NO_WRAP);
                encAadhaarType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), aadhaarType.getBytes()), Base64.NO_WRAP);
                encAnnapoornaFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), annapoornaFlag.getBytes()), Base64.NO_WRAP);
                encWidowFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), widowFlag.getBytes()), Base64.NO_WRAP);
                if (widowFlag.equals("Y")) {
                    encWidowTypeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), widowTypeCode.getBytes()), Base64.NO_WRAP);
                }
                encIncomeTaxFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), incomeTaxFlag.getBytes()), Base64.NO_WRAP);

                encAsrayaFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), asrayaFlag.getBytes()), Base64.NO_WRAP);
                if (asrayaFlag.equals("Y")) {
                    encLocalBodyCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), localBodyCode.getBytes()), Base64.NO_WRAP);

                    encLocalIdNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), localIdNo.getBytes()), Base64.NO_WRAP);
                }

                encAutismFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), autismFlag.getBytes()), Base64.NO_WRAP);

                encDiseaseFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), diseaseFlag.getBytes()), Base64.NO_WRAP);
                if (diseaseFlag.equals("Y")) {
                    encDiseaseCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                            memberKey.getBytes(), diseaseCode.getBytes()), Base64.NO_WRAP);
                }

                encVykalyamFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), vykalyamFlag.getBytes()), Base64.NO_WRAP);

                encParaSahayamFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                        memberKey.getBytes(), paraSahayamFlag.getBytes()), Base64.NO_WRAP);

            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("getPart2SaveResponse", "response received");

                try {
                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    // The save endpoint may return either "success" or this full sentence as its
                    // status, and both count as saved.
                    if (status.equals("success") || status.equals("Member Details Saved successfully")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Pressing the dialog button starts a new instance of this screen, which
                        // runs loadSavedMembers again and lists the member just saved.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NewRationcardSecond.this, NewRationcardSecond.class);
                                startActivity(intent);
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(NewRationcardSecond.this, "Member Details Saved Successfully", R.drawable.ic_success, listener);


                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        // A "fail" status keeps its message in error_message at the top level, not
                        // under data as in the "error" case.
                        String resultStatus = new JSONObject(response).getString("error_message");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);

                    } else if (status.equals("Database error!")) {


                        new JSONObject(response);
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Database error!", R.drawable.network_error);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getNewMemberSaveError", error.toString());

                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Saving Data", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // This endpoint uses the keys fun_code, DistCode, TsoCode and app_no, while other
                // requests use funCode, distCode and tsoCode. Each request keeps its own spelling.
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("fun_code", encFunCode);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);
                params.put("id_source", encSourceCode);
                params.put("name_eng_mem", encNameEng);
                params.put("id_relation", encRelationCode);
                params.put("id_profession", encProfessionCode);
                params.put("income_amount", encIncome);
                params.put("uid_valid", encUidValid);
                params.put("nrk_mem", encNrkFlag);

                // slno_update is sent only when an existing member is being updated. For a new
                // member, the add button has cleared serialNumber.
                if (!serialNumber.equals("")) {
                    params.put("slno_update", encSerialNo);
                }

                if (certNo.equals("") || certNo.equals(null)) {
                    params.put("cert_no", "");
                } else {
                    params.put("cert_no", encCertNo);
                }

                if (aadhaarNo.equals("")) {
                    params.put("aadhar_no", "");
                } else {
                    params.put("aadhar_no", encAadhaarNo);
                }
                if (electionId.equals("") || electionId.equals(null) || electionId.equals("null")) {
                    params.put("election_id", "");
                } else {
                    params.put("election_id", encElectionId);
                }

                // For source "4", the card number found by the lookup goes as rcno_dest. For
                // source "7", the application number goes as appl_trans_partb and the card number
                // as old_rchidden_partb_tf.
                if (sourceCode.equals("4") || sourceCode.equals("7")) {
                    if (oldProfession.equals("") || oldProfession.equals(null)) {
                        params.put("old_prof", "");
                    } else {
                        params.put("old_prof", encOldProfession);
                    }
                    if (existingMemberSerial.equals("") || existingMemberSerial.equals(null)) {
                        params.put("sl_exist_mem", "");
                    } else {
                        params.put("sl_exist_mem", encExistingMemberSerial);
                    }

                    if (sourceCode.equals("4")) {
                        if (sourceRcNo.equals("") || sourceRcNo.equals(null)) {
                            params.put("rcno_dest", "");
                        } else {
                            params.put("rcno_dest", encSourceRcNo);
                        }

                    } else if ((sourceCode.equals("7"))) {
                        if (barcodeNo.equals("") || barcodeNo.equals(null)) {
                            params.put("appl_trans_partb", "");
                        } else {
                            params.put("appl_trans_partb", encApplTrans);
                        }
                        if (sourceRcNo.equals("") || sourceRcNo.equals(null) || sourceRcNo.equals("null")) {
                            params.put("old_rchidden_partb_tf", "");
                        } else {
                            params.put("old_rchidden_partb_tf", encSourceRcNo);
                        }
                    }

                } else {
                    // Only the yes/no listeners set these flags, so each one has a value once the
                    // chain has attached its spinner. The flags also decide which of the
                    // conditional keys below are added.
                    params.put("name_mal_mem", encNameMal);
                    params.put("dob_mem", encDob);
                    params.put("sex", encSexCode);
                    params.put("annapoorna", encAnnapoornaFlag);
                    params.put("incometax_ys", encIncomeTaxFlag);
                    params.put("adhaartype", encAadhaarType);
                    params.put("aasraya_ys", encAsrayaFlag);
                    if (asrayaFlag.equals("Y")) {
                        params.put("aasraya_lbcode", encLocalBodyCode);
                        params.put("aasraya_idno", encLocalIdNo);
                    }
                    params.put("autism_ys", encAutismFlag);
                    params.put("d_disease_ys", encDiseaseFlag);
                    if (diseaseFlag.equals("Y")) {
                        params.put("d_disease_type", encDiseaseCode);
                    }
                    params.put("mental_ys", encVykalyamFlag);
                    params.put("depends_ys", encParaSahayamFlag);
                    params.put("widow_ys", encWidowFlag);

                    if (widowFlag.equals("Y")) {
                        params.put("widow_type", encWidowTypeCode);
                    }

                }


                return params;
            }


        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);


    }


    /**
     * Keeps annapoornaFlag in step with its Yes/No spinner, preselects in edit or apply mode, then
     * hands on to setupWidowSpinner.
     */
    public void setupAnnapoornaSpinner() {
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        annapoornaSpinner.setAdapter(yesNoAdapter);

        annapoornaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {

                    annapoornaFlag = "Y";
                } else {

                    annapoornaFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (editMode.equals("1"))   //Edit data
        {

            if (addedAnnapoorna.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) annapoornaSpinner.getAdapter();

                annapoornaSpinner.setSelection(xAdapter.getPosition("Yes"));
            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) annapoornaSpinner.getAdapter();

                annapoornaSpinner.setSelection(xAdapter.getPosition("No"));
            }
        }
        if (editMode.equals("2"))   //apply data
        {
            // Annapoorna

            if (savedAnnapoorna.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) annapoornaSpinner.getAdapter();

                annapoornaSpinner.setSelection(xAdapter.getPosition("Yes"));


            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) annapoornaSpinner.getAdapter();

                annapoornaSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }
        setupWidowSpinner();

    }

    /**
     * Answering Yes shows the local-body row and calls loadLocalBodies. In edit or apply mode, a
     * Yes answer also fills the local ID and returns, leaving loadLocalBodies to call
     * setupAutismSpinner from its response. Otherwise setupAutismSpinner runs directly.
     */
    public void setupAsrayaSpinner() {
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        asrayaSpinner.setAdapter(yesNoAdapter);

        asrayaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    asrayaFlag = "Y";
                    localbodyTypeLayout.setVisibility(View.VISIBLE);
                    loadLocalBodies();
                } else {
                    asrayaFlag = "N";
                    localbodyTypeLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (editMode.equals("1"))   //Edit data
        {
            if (addedAsrayam.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) asrayaSpinner.getAdapter();
                asrayaSpinner.setSelection(xAdapter.getPosition("Yes"));
                localIdText.setText(addedLocalIdNo);
                return;
            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) asrayaSpinner.getAdapter();
                asrayaSpinner.setSelection(xAdapter.getPosition("No"));
            }

        } else if (editMode.equals("2"))   //apply data
        {
            if (savedAsraya.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) asrayaSpinner.getAdapter();

                asrayaSpinner.setSelection(xAdapter.getPosition("Yes"));

                localIdText.setText(savedAsrayaIdNo);
                return;
            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) asrayaSpinner.getAdapter();

                asrayaSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }

        setupAutismSpinner();

    }

    /**
     * Fetches the disease types (activity loadDisease) from the addition-member URL into
     * diseaseTypeSpinner. In modes "1" and "2" it preselects the stored type by position, as
     * loadWidowTypes does, then continues with setupVykalyamSpinner.
     */
    public void loadDiseases() {

        memberKey = preferences.getString("member_keys", "Error");
        diseaseNames.clear();
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityLoadDisease.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e(" getDeseseTypeResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            DiseaseEntry diseaseEntry = new DiseaseEntry();

                            if (i == 0) {

                                diseaseEntry.setDiseaseCode("0");
                                diseaseEntry.setDiseaseName("Select");

                                diseaseEntries.add(diseaseEntry);
                                diseaseEntry = new DiseaseEntry();

                                diseaseNames.add("Select");
                                diseaseTypeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, diseaseNames));

                            }


                            diseaseEntry.setDiseaseCode(jsonChildNode.optString("diseaseCode"));
                            diseaseEntry.setDiseaseName(jsonChildNode.optString("diseaseName"));
                            diseaseEntries.add(diseaseEntry);


                            diseaseNames.add(jsonChildNode.optString("diseaseName"));
                            diseaseTypeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, diseaseNames));

                            diseaseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (diseaseTypeSpinner.getSelectedItemPosition() != 0) {
                                        // Position 0 is skipped, so diseaseCode keeps its previous
                                        // value while the placeholder is shown. validateMember
                                        // rejects that case by the "Select" text.
                                        diseaseCode = diseaseEntries.get(position).getDiseaseCode();

                                    }


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (editMode.equals("1"))   //Edit data
                            {
                                ArrayAdapter xAdapter = (ArrayAdapter) diseaseTypeSpinner.getAdapter();
                                // As with widow types, the stored value is used as a position, so
                                // "3" selects the third server entry after the placeholder.
                                diseaseTypeSpinner.setSelection((int) xAdapter.getItemId(Integer.parseInt(addedDiseaseName)));
                                setupVykalyamSpinner();

                            }

                            if (editMode.equals("2"))   //apply data
                            {

                                if (!savedDiseaseType.equals("null") && !savedDiseaseType.equals(null) && !savedDiseaseType.equals("")) {

                                    ArrayAdapter xAdapter = (ArrayAdapter) diseaseTypeSpinner.getAdapter();
                                    diseaseTypeSpinner.setSelection((int) xAdapter.getItemId(Integer.parseInt(savedDiseaseType)));
                                }

                                setupVykalyamSpinner();

                            }

                        }
                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Desease List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                // funCode goes out as the literal text "2", unencrypted. The encFunCode computed
                // above is not part of this request.
                params.put("funCode", "2");


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);


    }

    /**
     * One handler for every clickable view, matched by reference. The checks are separate ifs
     * rather than else-ifs, but a given view matches only one of them.
     */
    @Override
    public void onClick(View v) {

        // Looks up members for source 4 or 7, but only when a barcode and a source are present.
        if (v == searchBarcodeButton) {

            if (validateBarcode()) {

                loadMembers();
            }

        }

        // validateMember copies the form into the plain fields that saveMember encrypts, so it
        // must run first even when nothing is wrong.
        if (v == saveButton) {

            if (validateMember()) {
                saveMember();
            }

        }
        // Close, like the save dialog, starts a new instance of this screen instead of resetting
        // the form in place.
        if (v == closeButton) {

            Intent i = new Intent(getApplicationContext(), NewRationcardSecond.class);
            startActivity(i);


        }

        if (v == previewButton) {
            Intent i = new Intent(getApplicationContext(), NewRationcard.class);
            startActivity(i);

        }

        // Switches to mode "0" for a new member. Clearing serialNumber keeps slno_update out of
        // the save, clearing sourceId lets sources 4 and 7 show the lookup area, and every field
        // and spinner is emptied and unlocked. Setting spinners back to position 0 can fire their
        // listeners again.
        if (v == addMemberButton) {
            sourceSpinner.requestFocus();
            editMode = "0";
            addedMembersLayout.setVisibility(View.GONE);
            serialNumber = "";
            uidValid = "0";
            sourceId = "";
            additionFullLayout.setVisibility(View.VISIBLE);
            sourceSpinner.setSelection(0);
            barcodeText.setText("");
            memberSpinner.setSelection(0);
            certNumberText.setEnabled(true);
            nameMalayalamText.setEnabled(true);
            nameEnglishText.setEnabled(true);
            dobText.setEnabled(true);
            genderSpinner.setEnabled(true);
            aadhaarText.setEnabled(true);
            sourceSpinner.setEnabled(true);
            relationSpinner.setEnabled(true);

            professionSpinner.setEnabled(true);
            aadhaarText.setEnabled(true);
            electionIdText.setEnabled(true);
            certNumberText.setText("");
            nameMalayalamText.setText("");
            nameEnglishText.setText("");
            dobText.setText("");
            ageText.setText("");
            monthlyIncomeText.setText("");
            electionIdText.setText("");
            aadhaarText.setText("");
            genderSpinner.setSelection(0);
            relationSpinner.setSelection(0);
            professionSpinner.setSelection(0);
            nrkSpinner.setSelection(0);
            annapoornaSpinner.setSelection(0);
            widowSpinner.setSelection(0);
            widowTypeSpinner.setSelection(0);
            incomeTaxSpinner.setSelection(0);
            asrayaSpinner.setSelection(0);
            localbodySpinner.setSelection(0);
            autismSpinner.setSelection(0);
            diseaseSpinner.setSelection(0);
            diseaseTypeSpinner.setSelection(0);
            vykalyamSpinner.setSelection(0);
            paraSahayamSpinner.setSelection(0);
            localIdText.setText("");


        }

        if (v == proceedButton) {

            Intent i = new Intent(getApplicationContext(), NewRationCardThirdPage.class);
            startActivity(i);

        }


        // Opens a date picker for the date of birth, starting two years before today on today's
        // day and month.
        if (v == dobText) {
            final Calendar c = Calendar.getInstance();
            final int mDay = c.get(Calendar.DAY_OF_MONTH);
            final int mMonth = c.get(Calendar.MONTH);
            final int mYear = c.get(Calendar.YEAR) - 2;

            // Launch Date Picker Dialog
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Display Selected date in textbox
                            dobText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            // DatePicker months are 0-based, hence the +1. 5 March 2022 gives
                            // "5-3-2022", without zero padding. calculateAge then fills age and
                            // shows the age row.
                            dobString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                            calculateAge(year, monthOfYear, dayOfMonth);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }


    }

    /**
     * Copies every text field into its plain field, then checks the form and shows a toast or a
     * field error for each problem. After the source check, isValid only changes from true to
     * false, so any failed rule makes the result false. Sources "4" and "7" need the lookup
     * details; other sources need the personal details and, wherever a flag is Yes, the dependent
     * choice. The Aadhaar rule runs last and returns false at once.
     */
    public boolean validateMember() {


        barcodeNo = barcodeText.getText().toString();
        nameMal = nameMalayalamText.getText().toString();
        nameEng = nameEnglishText.getText().toString();
        income = monthlyIncomeText.getText().toString();
        electionId = electionIdText.getText().toString();
        certNo = certNumberText.getText().toString();
        dob = dobText.getText().toString();
        aadhaarNo = aadhaarText.getText().toString();
        localIdNo = localIdText.getText().toString();

        boolean isValid;

        if (sourceSpinner.getSelectedItem() == null
                || sourceSpinner.getSelectedItem().toString().trim().equals("Select Source")) {
            Toast.makeText(getApplicationContext(), "Please Select Source", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else {
            isValid = true;
        }

        // Relation, profession and income form one else-if chain, so only the first missing one is
        // reported.
        if (relationSpinner.getSelectedItem() == null
                || relationSpinner.getSelectedItem().toString().trim().equals("Select Relation")) {
            relationLayout.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Relation", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (professionSpinner.getSelectedItem() == null
                || professionSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Proffession", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (income.equals("")) {
            monthlyIncomeText.setFocusable(true);
            monthlyIncomeText.setError("Enter Monthly Income");
            Toast.makeText(getApplicationContext(), "Enter Monthly Income", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        if (sourceCode.equals("4") || sourceCode.equals("7")) {

            if (barcodeNo.equals("")) {
                barcodeText.setFocusable(true);
                barcodeText.setError("Fill the field");
                isValid = false;
            } else if (memberSpinner.getSelectedItem() == null
                    || memberSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
                Toast.makeText(getApplicationContext(), "Please Select Member", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if ("1".equals(relationCode)) {
                // For lookup sources, relation code "1" is refused.
                Toast.makeText(getApplicationContext(), "Please Select Valid Relation", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if (income.equals("")) {
                monthlyIncomeText.setFocusable(true);
                monthlyIncomeText.setError("Enter Monthly Income");
                Toast.makeText(getApplicationContext(), "Enter Monthly Income", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if (nameEng.equals("")) {
                nameEnglishText.setFocusable(true);
                nameEnglishText.setError("Enter Name In English");
                Toast.makeText(getApplicationContext(), "Enter Name In English", Toast.LENGTH_SHORT).show();
                isValid = false;
            }
        } else {
            // For example, with source "1", both names, a date and a gender filled, widow Yes and
            // no widow type chosen, this chain ends with the widow-type toast and the result is
            // false.
            if (nameMal.equals("")) {
                nameMalayalamText.setFocusable(true);
                nameMalayalamText.setError("Enter Name In Malayalam");
                Toast.makeText(getApplicationContext(), "Enter Name In Malayalam", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if (nameEng.equals("")) {
                nameEnglishText.setFocusable(true);
                nameEnglishText.setError("Enter Name In English");
                Toast.makeText(getApplicationContext(), "Enter Name In English", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if (dob.equals("")) {
                dobText.setFocusable(true);
                dobText.setError("Enter DOB Correctly");
                Toast.makeText(getApplicationContext(), "Enter DOB Correctly", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if (genderSpinner.getSelectedItem() == null
                    || genderSpinner.getSelectedItem().toString().trim().equals("Select Gender")) {
                Toast.makeText(getApplicationContext(), "Select Gender", Toast.LENGTH_SHORT).show();
                isValid = false;
            } else if ("Y".equals(widowFlag)) {
                if (widowTypeSpinner.getSelectedItem() == null
                        || widowTypeSpinner.getSelectedItem().toString().trim().equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Widow Type", Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            }
            // These two checks sit outside the else-if chain above, so they run even after an
            // earlier rule has failed.
            if ("Y".equals(asrayaFlag)) {
                if (localbodySpinner.getSelectedItem() == null
                        || localbodySpinner.getSelectedItem().toString().trim().equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Local Body Type", Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            }
            if ("Y".equals(diseaseFlag)) {
                if (diseaseTypeSpinner.getSelectedItem() == null
                        || diseaseTypeSpinner.getSelectedItem().toString().trim().equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Desease Type", Toast.LENGTH_SHORT).show();
                    isValid = false;
                }
            }


        }


        // Aadhaar is required unless the profession code is "9" or skipAadhaarCheck is set. Manual
        // sources "16" and "17" are exempt as well, so source "16" with an empty Aadhaar field
        // still passes this rule.
        if (sourceCode.equals("4") || sourceCode.equals("7")) {
            if (!professionCode.equals("9") && !AdditionOfMember.isValidAadhaar(aadhaarNo) && !skipAadhaarCheck) {
                aadhaarText.setError("Enter Valid Aadhaar Number");
                Toast.makeText(getApplicationContext(), "Enter Valid Aadhaar Number", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else if (!sourceCode.equals("16") && !sourceCode.equals("17") && !professionCode.equals("9")
                && !AdditionOfMember.isValidAadhaar(aadhaarNo) && !skipAadhaarCheck) {
            aadhaarText.setError("Enter Valid Adhaar Number");
            Toast.makeText(getApplicationContext(), "Enter Valid Adhaar Number", Toast.LENGTH_SHORT).show();
            return false;
        }

        return isValid;
    }

    /**
     * Both checks run, so an empty barcode and an unselected source can both be reported in one
     * click. onClick calls loadMembers only when this returns true.
     */
    public boolean validateBarcode() {

        boolean isValid = true;

        barcodeNo = barcodeText.getText().toString();

        if (barcodeNo.equals("")) {
            barcodeText.setFocusable(true);
            barcodeText.setError("Fill the field");
            isValid = false;
        }
        if (sourceSpinner.getSelectedItem() == null
                || sourceSpinner.getSelectedItem().toString().trim().equals("Select Source")) {
            Toast.makeText(getApplicationContext(), "Please Select Source", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Attaches the fixed gender list. Choosing a gender sets sexCode and loads the matching
     * relation list: mode "2" always uses loadRelations, other modes use loadOwnerRelations for
     * Male and Female, and Transgender always uses loadRelations. Edit and apply modes preselect
     * from the stored M, F or T code, which fires the listener and so starts the relation request.
     */
    public void setupGenderSpinner() {

        ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderOptions);
        genderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genderSpinner.setAdapter(genderSpinnerAdapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = genderOptions[position];
                if (selectedOption.equals("Male")) {

                    sexCode = "M";
                    if (editMode.equals("2")) {
                        loadRelations();
                    } else {

                        loadOwnerRelations();
                    }
                } else if (selectedOption.equals("Female")) {
                    sexCode = "F";
                    if (editMode.equals("2")) {
                        loadRelations();
                    } else {

                        loadOwnerRelations();
                    }
                } else if (selectedOption.equals("Transgender")) {
                    sexCode = "T";
                    loadRelations();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {
            if (addedGender.equals("M")) {
                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Male"));

            } else if (addedGender.equals("F")) {
                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Female"));
            } else if (addedGender.equals("T")) {

                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Transgender"));
            }

        }
        if (editMode.equals("2"))   //apply data
        {
            if (savedSex.equals("M")) {

                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Male"));

            } else if (savedSex.equals("F")) {
                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Female"));
            } else if (savedSex.equals("T")) {
                ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();
                genderSpinner.setSelection(xAdapter.getPosition("Transgender"));
            }

        }


    }

    /**
     * Keeps incomeTaxFlag at "Y" or "N", preselects in edit or apply mode, and passes on to
     * setupAsrayaSpinner.
     */
    public void setupIncomeTaxSpinner() {
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        incomeTaxSpinner.setAdapter(yesNoAdapter);

        incomeTaxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {

                    incomeTaxFlag = "Y";
                } else {

                    incomeTaxFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {
            if (addedIncomeTaxPayee.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) incomeTaxSpinner.getAdapter();

                incomeTaxSpinner.setSelection(xAdapter.getPosition("Yes"));


            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) incomeTaxSpinner.getAdapter();

                incomeTaxSpinner.setSelection(xAdapter.getPosition("No"));
            }

        } else if (editMode.equals("2"))   //apply data
        {
            if (savedIncomeTaxPayee.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) incomeTaxSpinner.getAdapter();

                incomeTaxSpinner.setSelection(xAdapter.getPosition("Yes"));


            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) incomeTaxSpinner.getAdapter();

                incomeTaxSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }

        setupAsrayaSpinner();


    }

    /**
     * Fetches the details of the member picked in memberSpinner (activity loadMemberdata), sending
     * the card number from loadMembers and the member's serial; for sources 4 and 7 it also sends
     * the typed number. The response fills and locks the identity fields and selects gender and
     * profession by text. Selecting the gender fires its listener, which starts the relation load
     * and so the rest of the chain.
     */
    public void loadMemberData() {

        memberKey = preferences.getString("member_keys", "Error");

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), activityLoadMemberData.getBytes()), Base64.NO_WRAP);
            // existingMemberSerial was set by the member listener just before this call.
            encExistingMemberSerial = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), existingMemberSerial.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);
            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), sourceRcNo.getBytes()), Base64.NO_WRAP);
            encBarcodeNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), barcodeNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.e("getMemberDataResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();


                        // A missing or "null" appData leaves the form unchanged.
                        if (jsonRootObject.has("appData")) {
                            if (!"null".equals(jsonRootObject.optString("appData"))) {
                                JSONArray memJsonArray = jsonRootObject.getJSONArray("appData");

                                for (int i = 0; i < memJsonArray.length(); i++) {

                                    JSONObject memberObjects = memJsonArray.getJSONObject(i);


                                    memberNameEng = memberObjects.getString("name_eng");

                                    nameMalayalamText.setText(memberObjects.optString("name_mal"));

                                    // An English name on file is shown and locked. A blank or
                                    // "null" name leaves the field open for typing.
                                    if (memberNameEng.equals("") || memberNameEng.equals(null) || memberNameEng.equals("null")) {
                                        nameEnglishText.setEnabled(true);
                                    } else {
                                        nameEnglishText.setEnabled(false);
                                        nameEnglishText.setText(memberObjects.optString("name_eng"));
                                    }


                                    nameMalayalamText.setEnabled(false);
                                    dobText.setEnabled(false);
                                    // A uid_no of "null", "false" or blank leaves Aadhaar open and
                                    // uidValid at "0". Any other value is shown read-only and
                                    // uidValid becomes "1".
                                    memberUidNo = memberObjects.getString("uid_no");
                                    if (memberUidNo.equals("null") || memberUidNo.equals("false") || memberUidNo.equals("")) {

                                        aadhaarText.setEnabled(true);
                                        aadhaarText.setText("");
                                        uidValid = "0";
                                    } else {

                                        aadhaarText.setText(memberUidNo);
                                        aadhaarText.setEnabled(false);
                                        uidValid = "1";
                                    }
                                    genderSpinner.setEnabled(false);

                                    memberDistrictCode = memberObjects.getString("district_code");

                                    dobText.setText(memberObjects.optString("dob"));
                                    ageLayout.setVisibility(View.VISIBLE);
                                    // This age is the value loadOwnerRelations encrypts if the
                                    // gender selection below leads to that request.
                                    age = memberObjects.optString("age");
                                    oldProfession = memberObjects.optString("profession_name");
                                    memberNrk = memberObjects.optString("nrk");

                                    // Only the exact text "No" gives flag "N"; any other nrk
                                    // value, including blank, gives "Y".
                                    if (memberNrk.equals("No")) {
                                        nrkFlag = "N";
                                    } else {
                                        nrkFlag = "Y";
                                    }
                                    ageText.setText(memberObjects.optString("age"));
                                    // The server's sex text is looked up in genderOptions, so it
                                    // has to read Male, Female or Transgender to match. A match
                                    // fires the gender listener.
                                    ArrayAdapter xAdapter = (ArrayAdapter) genderSpinner.getAdapter();

                                    genderSpinner.setSelection(xAdapter.getPosition(memberObjects.optString("sex")));


                                    monthlyIncomeText.setText(memberObjects.optString("month_income"));
                                    if (memberObjects.getString("voters_idno").equals(null) || memberObjects.getString("voters_idno").equals("") || memberObjects.getString("voters_idno").equals("null")) {

                                        electionIdText.setEnabled(true);
                                    } else {

                                        electionIdText.setText(memberObjects.optString("voters_idno"));
                                        electionIdText.setEnabled(false);
                                    }


                                    // The profession is selected by name, which works only once
                                    // loadProfessions has filled professionSpinner. The same name
                                    // is kept in oldProfession for the save.
                                    ArrayAdapter xAdapter3 = (ArrayAdapter) professionSpinner.getAdapter();

                                    professionSpinner.setSelection(xAdapter3.getPosition(memberObjects.optString("profession_name")));


                                }
                            }

                        }


                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading details List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNo);
                params.put("funCode", encFunCode);
                params.put("serial_no", encExistingMemberSerial);

                // The typed barcode or application number goes with this request only for the two
                // lookup sources.
                if (sourceCode.equals("4") || sourceCode.equals("7")) {
                    params.put("source", encBarcodeNo);
                }


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);

    }

    /**
     * Fetches the local bodies for the district and office codes (activity loadLocalbody) from the
     * new-card URL into localbodySpinner. The listener stores the code of any row, "0" for the
     * placeholder. Edit mode selects addedLocalBody by name and apply mode savedAsrayaLbName, and
     * both continue the chain with setupAutismSpinner.
     */
    public void loadLocalBodies() {
        memberKey = preferences.getString("member_keys", "Error");

        localBodyNames.clear();
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), activityLoadLocalbody.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e(" getLocalBodyResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {

                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            LocalBodyEntry localBodyEntry = new LocalBodyEntry();

                            if (i == 0) {

                                localBodyEntry.setLocalbodyCode("0");
                                localBodyEntry.setLocalbodyName("Select");

                                localBodyEntries.add(localBodyEntry);
                                localBodyEntry = new LocalBodyEntry();

                                localBodyNames.add("Select");
                                localbodySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames));

                            }


                            localBodyEntry.setLocalbodyCode(jsonChildNode.optString("localbodyCode"));
                            localBodyEntry.setLocalbodyName(jsonChildNode.optString("localbodyName"));
                            localBodyEntries.add(localBodyEntry);


                            localBodyNames.add(jsonChildNode.optString("localbodyName"));
                            localbodySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames));

                            localbodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    localBodyCode = localBodyEntries.get(position).getLocalbodyCode();

                                    localbodySpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (editMode.equals("1"))   //Edit data
                            {

                                ArrayAdapter xAdapter = (ArrayAdapter) localbodySpinner.getAdapter();

                                localbodySpinner.setSelection(xAdapter.getPosition(addedLocalBody));

                                setupAutismSpinner();
                            }
                            if (editMode.equals("2"))   //apply data
                            {

                                ArrayAdapter xAdapter = (ArrayAdapter) localbodySpinner.getAdapter();

                                localbodySpinner.setSelection(xAdapter.getPosition(savedAsrayaLbName));
                                setupAutismSpinner();

                            }


                        }
                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading  List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("distCode", encDistrictCode);
                params.put("tsoCode", encTsoCode);


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);

    }

    /**
     * Answering Yes shows the disease-type row and calls loadDiseases. In edit or apply mode, a
     * preselected Yes returns early so that loadDiseases continues the chain with
     * setupVykalyamSpinner; a No goes straight on.
     */
    public void setupDiseaseSpinner() {

        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        diseaseSpinner.setAdapter(yesNoAdapter);

        diseaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    diseaseFlag = "Y";
                    diseaseTypeLayout.setVisibility(View.VISIBLE);
                    loadDiseases();
                } else {
                    diseaseFlag = "N";
                    diseaseTypeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {
            if (addedMarakaRogam.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) diseaseSpinner.getAdapter();

                diseaseSpinner.setSelection(xAdapter.getPosition("Yes"));
                return;

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) diseaseSpinner.getAdapter();

                diseaseSpinner.setSelection(xAdapter.getPosition("No"));
            }

        } else if (editMode.equals("2"))   //apply data
        {
            if (savedDisease.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) diseaseSpinner.getAdapter();

                diseaseSpinner.setSelection(xAdapter.getPosition("Yes"));
                return;

            } else {

                ArrayAdapter xAdapter = (ArrayAdapter) diseaseSpinner.getAdapter();

                diseaseSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }

        setupVykalyamSpinner();
    }

    /**
     * Looks up the card or application typed in barcodeText for source 4 or 7 (activity
     * getMember_load) and fills memberSpinner with its members' Malayalam names. The response also
     * keeps source_rcNo in sourceRcNo, which loadMemberData and saveMember send later.
     */
    public void loadMembers() {

        memberKey = preferences.getString("member_keys", "Error");

        memberNames.clear();
        memberItems.clear();

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityGetMemberLoad.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);
            encSourceCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), sourceCode.getBytes()), Base64.NO_WRAP);
            encBarcodeNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), barcodeNo.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }


        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("getResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    // Three status texts count as found. Any other status clears the barcode
                    // field, and only an "error" status also shows a message.
                    if (status.equals("success") || status.equals("Application Available") || status.equals("Transfer Application Available")) {

                        memberKey = jsonRootObject.getString("initKey");
                        sourceRcNo = jsonRootObject.getString("source_rcNo");
                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Rationcard Available, Please Select Member to Add", R.drawable.ic_success);

                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            MemberItem memberItem = new MemberItem();

                            if (i == 0) {

                                memberItem.setSerialNo("0");
                                memberItem.setName("Select Member");

                                memberItems.add(memberItem);
                                memberItem = new MemberItem();

                                memberNames.add("Select Member");
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));

                            }


                            memberItem.setSerialNo(jsonChildNode.optString("serial_no"));
                            memberItem.setName(jsonChildNode.optString("name_mal"));
                            memberItems.add(memberItem);


                            memberNames.add(jsonChildNode.optString("name_mal"));
                            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));

                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // existingMemberSerial is set even for the placeholder, where
                                    // it becomes "0", but details are loaded only for a real
                                    // member.
                                    existingMemberSerial = memberItems.get(position).getSerialNo();

                                    if (memberSpinner.getSelectedItemPosition() != 0) {
                                        loadMemberData();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                        }

                    } else {
                        barcodeText.setText("");
                        if (status.equals("error")) {
                            String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                            if (resultStatus.equals("Invalid Activity")) {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                            } else {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Member List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("sourceAddition", encSourceCode);
                params.put("tsoCode", encTsoCode);
                params.put("distCode", encDistrictCode);

                // Source "4" sends the typed number as barCode and source "7" as appl_trans_id;
                // both use the same ciphertext.
                if (sourceCode.equals("4")) {
                    params.put("barCode", encBarcodeNo);
                }
                if (sourceCode.equals("7")) {
                    params.put("appl_trans_id", encBarcodeNo);
                }


                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(stringRequest);

    }

    /**
     * Fetches the members already saved for this application (activity getPartB_family) and shows
     * them in the horizontal list. The first record fills the form in apply mode: its values go
     * into the saved* fields, known identity fields are locked, and loadSources starts the chain
     * that preselects every spinner from those values. Only onCreate calls this, so familyMembers
     * starts empty.
     */
    public void loadSavedMembers() {


        try {
            // Uses memberKey as read in onCreate; no earlier response exists that could have
            // changed it.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), activityGetPartBFamily.getBytes()), Base64.NO_WRAP);
            encFunCodeSavedMembers = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),
                    memberKey.getBytes(), funCodeSavedMembers.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();
        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Log.e("saved_member_response", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {


                        // The new key is kept in savedMemberKey here, but it is written to the
                        // same member_keys preference that later requests read.
                        savedMemberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", savedMemberKey);
                        editor.apply();


                        if (jsonRootObject.has("data")) {
                            if (!"null".equals(jsonRootObject.optString("data"))) {

                                addedMembersLayout.setVisibility(View.VISIBLE);

                                JSONArray memJsonArray = jsonRootObject.getJSONArray("data");
                                additionFullLayout.setVisibility(View.VISIBLE);
                                if (memJsonArray.length() == 1) {
                                    memberLayout.setVisibility(View.GONE);
                                    buttonAllLayout.setVisibility(View.VISIBLE);
                                }
                                // Only the record at index 0 feeds the form and the saved* fields.
                                // The loop below builds a list item from every record.
                                serialNumber = memJsonArray.getJSONObject(0).optString("serialNo");
                                savedSourceName = memJsonArray.getJSONObject(0).optString("source_name");
                                sourceId = memJsonArray.getJSONObject(0).optString("source_id");
                                savedNameEng = memJsonArray.getJSONObject(0).optString("name_eng");
                                savedNameMal = memJsonArray.getJSONObject(0).optString("name_mal");
                                savedDob = memJsonArray.getJSONObject(0).optString("DOB");
                                age = memJsonArray.getJSONObject(0).optString("age");
                                savedSex = memJsonArray.getJSONObject(0).optString("Sex");
                                savedRelationName = memJsonArray.getJSONObject(0).optString("relation_name");
                                savedProfession = memJsonArray.getJSONObject(0).optString("profession");
                                savedMonthIncome = memJsonArray.getJSONObject(0).optString("month_income");
                                savedVotersIdNo = memJsonArray.getJSONObject(0).optString("voters_idno");
                                savedUidNo = memJsonArray.getJSONObject(0).optString("uid_no");
                                nrkFlag = memJsonArray.getJSONObject(0).optString("nri");
                                savedAnnapoorna = memJsonArray.getJSONObject(0).optString("apna");
                                savedWidow = memJsonArray.getJSONObject(0).optString("WDW");
                                savedWidowType = memJsonArray.getJSONObject(0).optString("widow_type");
                                savedIncomeTaxPayee = memJsonArray.getJSONObject(0).optString("income_taxpayee");
                                savedAsraya = memJsonArray.getJSONObject(0).optString("ASYA");
                                savedAsrayaLbName = memJsonArray.getJSONObject(0).optString("asraya_lbname");
                                savedAsrayaIdNo = memJsonArray.getJSONObject(0).optString("asraya_idno");
                                savedAutism = memJsonArray.getJSONObject(0).optString("ATSM");
                                savedDisease = memJsonArray.getJSONObject(0).optString("DSESE");
                                savedDiseaseType = memJsonArray.getJSONObject(0).optString("desease_type");
                                savedVykalyam = memJsonArray.getJSONObject(0).optString("HDPD");
                                savedParaSahayam = memJsonArray.getJSONObject(0).optString("BDRDN");
                                newSerialNo = memJsonArray.getJSONObject(0).optString("new_serial_no");

                                // new_serial_no "99" sets uidValid to "1", which the next save
                                // sends as uid_valid.
                                if (newSerialNo.equals("99")) {
                                    uidValid = "1";
                                } else {
                                    uidValid = "0";
                                }

                                nameMalayalamText.setText(savedNameMal);
                                nameMalayalamText.setEnabled(false);
                                if (savedNameEng.equals("") || savedNameEng.equals("null") || savedNameEng.equals(null)) {
                                    nameEnglishText.setText("");
                                    nameEnglishText.setEnabled(true);
                                } else {
                                    nameEnglishText.setText(savedNameEng);
                                    nameEnglishText.setEnabled(false);
                                }

                                if (savedDob.equals("") || savedDob.equals("null") || savedDob.equals(null)) {
                                    dobText.setEnabled(true);
                                } else {
                                    dobText.setText(savedDob);
                                    // Records from sources 4 and 7 keep the date of birth and
                                    // gender locked; records from other sources stay editable.
                                    if (sourceId.equals("4") || sourceId.equals("7")) {
                                        dobText.setEnabled(false);
                                    } else {
                                        dobText.setEnabled(true);
                                    }

                                }


                                if (sourceId.equals("4") || sourceId.equals("7")) {
                                    genderSpinner.setEnabled(false);
                                } else {
                                    genderSpinner.setEnabled(true);
                                }
                                ageText.setText(age);
                                sourceSpinner.setEnabled(false);
                                if (savedMonthIncome.equals("") || savedMonthIncome.equals("null") || savedMonthIncome.equals(null)) {
                                    monthlyIncomeText.setText("");
                                } else {
                                    monthlyIncomeText.setText(savedMonthIncome);
                                }
                                if (savedVotersIdNo.equals("") || savedVotersIdNo.equals("null") || savedVotersIdNo.equals(null)) {
                                    electionIdText.setText("");
                                } else {
                                    electionIdText.setText(savedVotersIdNo);
                                    electionIdText.setEnabled(false);

                                }
                                if (savedUidNo.equals("") || savedUidNo.equals("null") || savedUidNo.equals(null)) {
                                    aadhaarText.setText("");
                                } else {
                                    aadhaarText.setText(savedUidNo);
                                    aadhaarText.setEnabled(false);

                                }


                                // Called only after the fields are filled, because its response
                                // and the steps after it read savedSourceName and the other saved*
                                // values while preselecting.
                                loadSources();


                                // Each record becomes a FamilyMember for the adapter, read with
                                // the same JSON keys used for the first record above.
                                for (int i = 0; i < memJsonArray.length(); i++) {

                                    JSONObject memberObjects = memJsonArray.getJSONObject(i);


                                    FamilyMember familyMember = new FamilyMember();

                                    familyMember.setSerialNo(memberObjects.optString("serialNo"));
                                    familyMember.setAge(memberObjects.optString("age"));
                                    familyMember.setNameMal(memberObjects.optString("name_mal"));
                                    familyMember.setNameEng(memberObjects.optString("name_eng"));
                                    familyMember.setRelationName(memberObjects.optString("relation_name"));
                                    familyMember.setSex(memberObjects.optString("Sex"));
                                    familyMember.setMonthIncome(memberObjects.optString("month_income"));
                                    familyMember.setDob(memberObjects.optString("DOB"));
                                    familyMember.setProfession(memberObjects.optString("profession"));
                                    familyMember.setSourceName(memberObjects.optString("source_name"));
                                    familyMember.setSourceId(memberObjects.optString("source_id"));
                                    familyMember.setIncomeTaxPayee(memberObjects.optString("income_taxpayee"));
                                    familyMember.setVotersIdNo(memberObjects.optString("voters_idno"));
                                    familyMember.setUidNo(memberObjects.optString("uid_no"));
                                    familyMember.setNri(memberObjects.optString("nri"));
                                    familyMember.setApna(memberObjects.optString("apna"));
                                    familyMember.setWdw(memberObjects.optString("WDW"));
                                    familyMember.setWidowType(memberObjects.optString("widow_type"));
                                    familyMember.setAsya(memberObjects.optString("ASYA"));
                                    familyMember.setAsrayaLbName(memberObjects.optString("asraya_lbname"));
                                    familyMember.setAsrayaIdNo(memberObjects.optString("asraya_idno"));
                                    familyMember.setAtsm(memberObjects.optString("ATSM"));
                                    familyMember.setDsese(memberObjects.optString("DSESE"));
                                    familyMember.setDeseaseType(memberObjects.optString("desease_type"));
                                    familyMember.setHdpd(memberObjects.optString("HDPD"));
                                    familyMember.setBdrdn(memberObjects.optString("BDRDN"));
                                    familyMember.setNewSerialNo(memberObjects.optString("new_serial_no"));

                                    familyMembers.add(familyMember);
                                }

                                memberAdapter = new AdditionMemberAdapter(familyMembers, getApplicationContext(), districtCode, tsoCode, applNo);


                                memberRecyclerView.setAdapter(memberAdapter);
                            }

                        }

                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);


                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);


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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Member List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCodeSavedMembers);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);


                return params;
            }

        };

        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(sr);

    }

    /**
     * Attaches the NRK Yes/No spinner, keeping nrkFlag in step with it, and always continues with
     * setupAnnapoornaSpinner. loadProfessions calls it after each profession preselection, or
     * directly in mode "0".
     */
    public void setupNrkSpinner() {

        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        nrkSpinner.setAdapter(yesNoAdapter);

        nrkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {

                    nrkFlag = "Y";
                } else {

                    nrkFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Profession "9" and sources 16 and 17 preset NRK to Yes. In edit and apply mode the
        // restored value below then overrides this preset.
        if (professionCode.equals("9") || sourceCode.equals("16") || sourceCode.equals("17")) {
            ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();

            nrkSpinner.setSelection(xAdapter.getPosition("Yes"));


        }


        if (editMode.equals("1"))   //Edit data
        {
            if (addedNrkStatus.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(xAdapter.getPosition("Yes"));

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(xAdapter.getPosition("No"));
            }
        }
        // Apply mode reads nrkFlag itself, which loadSavedMembers filled from the saved record's
        // nri field, so the listener writes the same value back.
        if (editMode.equals("2"))   //apply data
        {
            if (nrkFlag.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(xAdapter.getPosition("Yes"));

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(xAdapter.getPosition("No"));

            }

        }


        setupAnnapoornaSpinner();
    }

    /**
     * Keeps autismFlag at "Y" or "N", preselects in edit or apply mode, and moves on to
     * setupDiseaseSpinner.
     */
    public void setupAutismSpinner() {

        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        autismSpinner.setAdapter(yesNoAdapter);

        autismSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {

                    autismFlag = "Y";
                } else {

                    autismFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {
            if (addedAutism.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) autismSpinner.getAdapter();
                autismSpinner.setSelection(xAdapter.getPosition("Yes"));
            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) autismSpinner.getAdapter();
                autismSpinner.setSelection(xAdapter.getPosition("No"));
            }

        } else if (editMode.equals("2"))   //apply data
        {
            if (savedAutism.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) autismSpinner.getAdapter();
                autismSpinner.setSelection(xAdapter.getPosition("Yes"));

            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) autismSpinner.getAdapter();
                autismSpinner.setSelection(xAdapter.getPosition("No"));
            }

        }

        setupDiseaseSpinner();

    }

    /**
     * The last step of the yes/no chain. It keeps paraSahayamFlag at "Y" or "N", preselects in
     * edit or apply mode, and calls nothing further.
     */
    public void setupParaSahayamSpinner() {


        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesNoOptions);
        yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        paraSahayamSpinner.setAdapter(yesNoAdapter);

        paraSahayamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {

                    paraSahayamFlag = "Y";
                } else {

                    paraSahayamFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (editMode.equals("1"))   //Edit data
        {

            if (addedParaSahayam.equals("Y")) {

                ArrayAdapter xAdapter = (ArrayAdapter) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(xAdapter.getPosition("Yes"));
            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(xAdapter.getPosition("No"));

            }

        } else if (editMode.equals("2"))   //apply data
        {

            if (savedParaSahayam.equals("Y")) {
                ArrayAdapter xAdapter = (ArrayAdapter) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(xAdapter.getPosition("Yes"));
            } else {
                ArrayAdapter xAdapter = (ArrayAdapter) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(xAdapter.getPosition("No"));

            }

        }
    }

    /**
     * Fetches professions (activity getProfession) from the common function URL into
     * professionSpinner; a relation choice triggers it. Each mode then preselects and continues
     * the chain through setupNrkSpinner: mode "2" selects savedProfession, mode "1" selects
     * addedProfession, and mode "0" continues without preselecting.
     */
    public void loadProfessions() {
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), activityGetProfession.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), funCodeOne.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");

        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue queue = getRequestQueue();


        Request<String> sr = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.e("getprofesionResponse", "response received");

                try {

                    JSONObject jsonRootObject = new JSONObject(response);

                    String status = jsonRootObject.getString("status");


                    if (status.equals("success")) {


                        memberKey = jsonRootObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcardSecond.this.getApplicationContext());

                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("member_keys", memberKey);
                        editor.apply();


                        JSONArray jsonMainNode = jsonRootObject.getJSONArray("data");
                        professionEntries.clear();
                        professionNames.clear();

                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                            ProfessionEntry professionEntry = new ProfessionEntry();

                            if (i == 0) {

                                professionEntry.setProfessionCode("0");
                                professionEntry.setProfessionDesc("Select");

                                professionEntries.add(professionEntry);
                                professionEntry = new ProfessionEntry();

                                professionNames.add("Select");
                                professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, professionNames));

                            }


                            professionEntry.setProfessionCode(jsonChildNode.optString("professionCode"));
                            professionEntry.setProfessionDesc(jsonChildNode.optString("professionDesc"));
                            professionEntries.add(professionEntry);


                            professionNames.add(jsonChildNode.optString("professionDesc"));
                            professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, professionNames));

                            professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (professionSpinner.getSelectedItemPosition() != 0) {
                                        // Profession "9" exempts the member from the Aadhaar rule
                                        // in validateMember and presets NRK to Yes the next time
                                        // setupNrkSpinner runs.
                                        professionCode = professionEntries.get(position).getProfessionCode();
                                        if (professionCode.equals("9")) {
                                            ArrayAdapter xAdapter = (ArrayAdapter) nrkSpinner.getAdapter();
                                        }
                                        // Profession "6" sets the monthly income to "0", which
                                        // satisfies the non-empty income rule.
                                        if (professionCode.equals("6")) {

                                            monthlyIncomeText.setText("0");
                                        }
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (editMode.equals("2"))   //apply data
                            {
                                ArrayAdapter xAdapter = (ArrayAdapter) professionSpinner.getAdapter();

                                professionSpinner.setSelection(xAdapter.getPosition(savedProfession));
                                // The check uses the stored source label, not sourceCode. For
                                // either of the two listed labels, this path does not set up the
                                // NRK spinner or the yes/no spinners that follow it.
                                if (!savedSourceName.equals("സമ്മതപത്രം") && !savedSourceName.equals("ട്രാൻസ്ഫർ സർട്ടിഫിക്കറ്റ്")) {
                                    setupNrkSpinner();
                                }
                            }
                            if (editMode.equals("1"))   //Edit data
                            {
                                ArrayAdapter xAdapter = (ArrayAdapter) professionSpinner.getAdapter();

                                professionSpinner.setSelection(xAdapter.getPosition(addedProfession));
                                if (!addedSource.equals("സമ്മതപത്രം") && !addedSource.equals("ട്രാൻസ്ഫർ സർട്ടിഫിക്കറ്റ്")) {
                                    setupNrkSpinner();
                                }
                            }
                            if (editMode.equals("0")) {
                                setupNrkSpinner();
                            }


                        }
                    } else if (status.equals("error")) {
                        String resultStatus = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (resultStatus.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcardSecond.this, resultStatus, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(NewRationcardSecond.this, "Error Loading Proffession List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);


                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        queue.add(sr);


    }

    /**
     * Back always returns to NewRationcard and finishes this screen, so unsaved form entries are
     * lost.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intentNewRationCard = new Intent(NewRationcardSecond.this, NewRationcard.class);
                startActivity(intentNewRationCard);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the toolbar's up arrow, behaves the same as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intentNewRationCard = new Intent(NewRationcardSecond.this, NewRationcard.class);
        startActivity(intentNewRationCard);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so broadcasts reach the form only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(memberReceiver);
    }


    /**
     * For request code 1, this only logs whether the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.e("value", "Permission Granted, Now you can use local drive .");

            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is active again each time
        // the screen returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(memberReceiver, new IntentFilter("NewRationcardMembers"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so requests still waiting are not
            // sent.
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates the queue lazily with the application context, so the queue does not hold a
     * reference to this activity. Every request method gets its queue from here.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
