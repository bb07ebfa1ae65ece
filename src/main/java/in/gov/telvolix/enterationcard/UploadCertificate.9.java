package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapter.MemberNameAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.AddedCertificate;
import in.gov.telvolix.enterationcard.h.ApplicationItem3;
import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.CertificateEntry;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import in.gov.telvolix.enterationcard.h.MemberItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadCertificate extends AppCompatActivity implements View.OnClickListener  {
    int fileRequestCode = 1;
    Button saveCertificateButton, submitButton, cancelButton, submitButton2, backButton, goBackButton, clearButton;
    Spinner certificateSpinner, memberSpinner;
    File certificateFile;
    Uri fileUri;
    Toolbar toolbar;
    LinearLayout certificateLayout, memberDropDownLayout, certficateAddSection, addedCertificatesLayout, addedLayout;
    LinearLayout familyMemberLayout, certSpinnerLayout, headingSection, headerLayout, transactionIdLayout;
    TextView messageView, infoText2,infoText, messageText, attachedFileView, applicationNumberText, headingText, transactionIdText, bilingualEntryText;
    ImageView closeButton;
    EditText houseLocationInput, ownerNameField, houseNameField;
    Button bilingualSaveButton;

    String aesKey;
    String initHash;
    String certFile;
    long fileSize;
    String memberKeys2;
    ProgressDialog progressDialog;
    String rcNo, tsoCode;
    String districtCode2, applicationStatus = "", transId, applicationNumber, memberUrl;
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    ArrayList<String> requiredMemberIds;
    String correctedSerialNumber;
    String activityName;
    ArrayList<String> correctionList;
    String applicationRef;
    ArrayList<CertificateEntry> certificateEntryList;
    ArrayList<String> certificateNames;
    String functionCode;
    String objections;
    String oldCardNumber;
    RecyclerView.LayoutManager addedCertLayoutManager;
    private List<AddedCertificate> addedCertificateList;
    RecyclerView addedCertRecycler;
    String selectedCertificateCode, selectedSerialNo;
    String memberName;
    String applicantName;
    StateProgressBar secondProgressBar, firstProgressBar, progressBarFirst, fourthProgressBar, finalProgressBar, thirdProgressSecond;
    RecyclerView.LayoutManager bilingualLayoutManager;
    private List<AadhaarMember> bilingualDataList;
    RecyclerView bilingualMemberRecycler;
    RecyclerView.Adapter bilingualAdapter;

    String responseCode;
    String applicationStep = "1";

    /**
     * Each array gives one label per state of the progress bar it is set on: four labels here,
     * three in the other two. "\n" puts the second word on its own line.
     */
    String[] fullStateDescriptions={"Edit","Upload \nDocuments","Upload \nApplication ","Payment"};
    String[] shortStateDescriptions={"Edit","Upload \nApplication ","Payment"};
    String[] signedStateDescriptions={"Upload \nDocuments","Upload \nApplication","Payment"};

    String encryptedMemberStatus, encryptedError;
    String descriptionText, encryptedRcNo;
    String encDistrictCode, encLangTwo, encryptedActivity, encTsoCode;

    ArrayList<BankItem> bankItems;
    ArrayList<String> bankNames, branchNames;

    ArrayList<DistrictItem> certificateItemList;
    ArrayList<String> certificateNameList;
    ArrayList<ApplicationItem3> bankMembers;
    ArrayList<String> bankMemberNames;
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

                certificateFile = new File(FilePathResolver.getPath(this, fileUri));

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
                        while ((len = fileInputStream.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }
                        // certFile holds the whole file as Base64 text. DEFAULT flags wrap lines
                        // every 76 characters, and every 3 input bytes become 4 characters, so a
                        // 300 KB file gives about 400 KB of text. If the read throws, the catch
                        // below keeps the previous certFile.
                        certFile = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                        new File(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The size is measured by reading the URI again through the content resolver,
                // separately from the path-based read above.
                try {
                    InputStream inputStream = getContentResolver().openInputStream(fileUri);
                    byte[] bytes = readStream(inputStream);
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
            openFileChooser(1);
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
                    submitSignedNewCardApplication();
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
                            // code takes submitApplication2. The path runs only after the user
                            // confirms YES.
                            if (functionCode.equals("21") || functionCode.equals("1")) {
                                submitApplicationWithTso();
                            } else {
                                submitApplication2();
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
            dialogBuilder.b(dialogView);

            // The member list is loaded before the dialog is built and before the adapter below is
            // attached to bilingualDataList.
            loadMemberRecycler();

            final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.a();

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
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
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

        getSupportActionBar().d(true);
        getSupportActionBar().e(true);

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
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();


        bankItems = new ArrayList<>();
        bankNames = new ArrayList<>();

        certificateItemList = new ArrayList<>();
        certificateNameList = new ArrayList<>();

        applicationItemList = new ArrayList<>();
        branchNames = new ArrayList<>();
        // Senders must use these exact action names, "signedApplicationStatus" and "BiligualData",
        // or the receivers never fire.
        LocalBroadcastManager.getInstance(this).registerReceiver(signedStatusReceiver, new IntentFilter("signedApplicationStatus"));
        LocalBroadcastManager.getInstance(this).registerReceiver(memberReceiver, new IntentFilter("BiligualData"));


        addedCertRecycler = (RecyclerView) findViewById(R.id.addedCertRecycler);
        addedCertLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        addedCertRecycler.setLayoutManager(addedCertLayoutManager);
        addedCertRecycler.setHasFixedSize(true);
        addedCertificateList = new ArrayList<>();
        new ArrayList<>();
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
                loadCorrectedMembers2();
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

}
