/*
 * Drives the step where a user uploads a signed application and then submits it. The user picks a
 * PDF, which is size-checked and Base64-encoded, then sent encrypted to a certificate endpoint;
 * after that, a local broadcast can switch the screen to final submission. Each server call
 * (upload, print preview and final submit) reads the rotating key stored under member_keys in
 * default SharedPreferences. It encrypts each parameter with CryptoUtils.aesEncrypt and the stored
 * IV, then posts them through one lazily built Volley queue along with the stored init hash.
 * Upload and preview responses write a fresh initKey back to member_keys, so later calls pick up
 * the new key. Three StateProgressBar views are toggled to show the current stage, and a
 * successful submit ends in a summary popup.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for its five buttons and dispatches in onClick by comparing
 * view references.
 */
public class DirectSignedActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout uploadedButton,addedLayout,certAddSection,headingSection;
    Button saveDetailsButton,printPreviewButton,finalSubmitButton,goBackButton;
    TextView uploadedText,printLabel,rationCardText;
    StateProgressBar secondStateBar,thirdStateBar,finalStateBar;
    /**
     * Step labels given to the second and third progress bars in onCreate; the final bar is not
     * given these labels there.
     */
    String[] stateDescriptions = {"Edit", "Upload \nApplication ", "Final\nSubmit"};

    /**
     * State of the picked document, filled in onActivityResult: encodedFileContent holds the
     * Base64 text later encrypted for upload, and fileSizeKb is the value validateAttachment
     * tests.
     */
    Uri selectedFileUri;
    File selectedFile;
    String encodedFileContent;
    long fileSizeKb;
    /**
     * Set by signedStatusReceiver from the broadcast extra; only the exact value True changes the
     * layout.
     */
    String signedApplicationStatus;
    SharedPreferences preferences;
    /**
     * Context loaded in onCreate from preferences and intent extras and reused by every request.
     * certCodeValue is the fixed certificate code sent on upload, and accessDate is filled by a
     * successful submit and shown in the popup.
     */
    String rcNo,correctedSerialNumber,serviceInitHash,serviceIv,functionCode,applicationNumber,memberKeys,
            attachedFileName,certCodeValue = "45",activityName,savedInitKey,accessDate,initKey;
    /**
     * Encrypted submit parameters, rebuilt on each submitApplication call and read when Volley
     * asks for getParams; finalSubmitKey is the plaintext activity value that gets encrypted.
     */
    String submitActivity,submitFunCode,submitRcNo,submitApplNo,submitKey,finalSubmitKey="finalSubmitData";
    /**
     * Encrypted upload parameters, rebuilt on each uploadCertificate call; attachMemberKey is the
     * plaintext activity value for the upload request.
     */
    String uploadActivity,uploadFunCode,uploadApplNo,uploadRcNo,uploadCertCode,uploadCertFile,attachMemberKey ="attachMember";
    /**
     * Encrypted preview parameters, rebuilt on each loadPrintPreview call; previewKey and
     * printOptionValue are the plaintext activity and print option values.
     */
    String printKey,printActivity,printFunCode,printApplNo,printRcNo,printOption,previewKey = "previewData",printOptionValue = "2";
    ProgressDialog progressDialog;
    RecyclerView.LayoutManager certLayoutManager;
    RecyclerView certRecycler;
    /**
     * Request code attached to the picker launch and matched in onActivityResult to recognise its
     * result.
     */
    int fileRequestCode = 1;
    File previewFile;
    private RequestQueue requestQueue;

    /**
     * Reloads the screen after a successful upload by finishing and relaunching with the same
     * intent. onCreate then runs again and rereads the rotated member key and the other stored
     * values. The progress dialog is dismissed first so it does not stay attached to the finishing
     * window.
     */
    private void restart() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Builds the Volley queue on first use from the application context, so all three requests
     * share one queue. onDestroy stops it only if it was ever created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Copies the whole stream into memory in 1 KB chunks until read returns -1; the caller closes
     * the stream. A 2,500-byte file takes three reads of 1024, 1024 and 452 bytes.
     */
    public byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Opens the system picker limited to the PDF MIME type, but only when storage permission is
     * already granted. Otherwise it requests the permission and returns, so the user has to tap
     * upload again after granting it.
     */
    public void openFilePicker(int requestCode) {
        // Check for runtime permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select any file"), fileRequestCode);
        }
    }

    /**
     * Shows the preview written by loadPrintPreview, so both methods must use the same cache file
     * name. The file is exposed through FileProvider under the app's authority, which must match
     * the provider the app declares. The read-grant flag lets the chosen viewer open the content
     * URI, and NO_HISTORY keeps the viewer out of the back stack.
     */
    public void openPdfPreview() {

        File file = new File(getCacheDir(), "/" + "signedApplicationPreview.pdf");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Installs a VM policy built from a fresh builder, which replaces any earlier StrictMode
        // VM policy for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent2 = Intent.createChooser(intent, "Open File");
        // When no installed app handles application/pdf, the launch throws
        // ActivityNotFoundException, which is turned into a toast.
        try {
            startActivity(intent2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Please Install Atleast one Pdf Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listens for the local action signedApplicationStatus; it is registered in onCreate and
     * removed in onDestroy. When the extra equals True, the upload section and heading are hidden
     * and the third progress bar and the final submit button are shown. Any other value leaves the
     * layout unchanged.
     */
    public BroadcastReceiver signedStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            signedApplicationStatus = intent.getStringExtra("signedApplicationStatus");

            Log.e("signedCertStatus",signedApplicationStatus);

            if (signedApplicationStatus.equals("True")){
                certAddSection.setVisibility(View.GONE);
                headingSection.setVisibility(View.GONE);
                thirdStateBar.setVisibility(View.VISIBLE);
                secondStateBar.setVisibility(View.GONE);
                finalSubmitButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends the final submission. Each field is encrypted with the current member_keys value, so
     * this must run after any upload that rotated the key; this response does not rotate it again.
     * On success the access date is kept and a dialog is shown whose button opens the summary
     * popup. On an error status, data.errorMessage is shown; other statuses or malformed JSON only
     * dismiss the progress dialog.
     */
    public void submitApplication() {
       submitKey = preferences.getString("member_keys", "Error");

        try {
            submitActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), submitKey.getBytes(), finalSubmitKey.getBytes()), Base64.NO_WRAP);
            submitFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), submitKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            submitRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), submitKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            submitApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), submitKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        // Made non-cancelable so the user cannot dismiss it while the request is in flight; every
        // response and error path dismisses it.
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("FinalSubmitResponse", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String anotherStatus = jsonObject.getString("status");
                    if (anotherStatus.equals("success")) {
                        accessDate = jsonObject.getString("accessdate");

                        DialogHelper dialog = new DialogHelper();
                       View.OnClickListener listener = new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               showPopup(view);
                           }
                       };
                        dialog.showDialogWithListener(DirectSignedActivity.this, "Application Submitted Successfully",R.drawable.ic_success,listener);

                    }else if (anotherStatus.equals("error")) {
                        JSONObject jsonSuccess = new JSONObject(response);
                        JSONObject data = jsonSuccess.getJSONObject("data");
                        String error = data.getString("errorMessage");

                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(DirectSignedActivity.this, error, R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse",error.toString());
                // A NetworkError ends with only the dismissal above; every other failure shows a
                // generic error dialog.
                if (error instanceof NetworkError) {

                } else {

                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(DirectSignedActivity.this,"Error Loading Certificate List",R.drawable.network_error);
                }
            }
        }) {

            // Volley calls this when it builds the form body, so it sends the values held in the
            // fields at that moment, plus the init hash, which is sent unencrypted.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", submitActivity);
                parameters.put("initHash", serviceInitHash);
                parameters.put("funCode", submitFunCode);
                parameters.put("rcNo", submitRcNo);
                parameters.put("applNo", submitApplNo);

                return parameters;
            }
        };

        // Starts with a 5000 ms timeout and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches a server-rendered PDF of the application and opens it. Parameters are encrypted as
     * in submitApplication, with printOptionValue sent as the print option. Only a success status
     * is handled: the returned initKey replaces member_keys, data.print is decoded from Base64
     * into the cache file, and then openPdfPreview is called.
     */
    public void loadPrintPreview(){

        printKey = preferences.getString("member_keys", "Error");
        try {


            printActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), previewKey.getBytes()), Base64.NO_WRAP);
            printFunCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            printApplNo =  Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            printRcNo =  Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            printOption =  Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), printKey.getBytes(), printOptionValue.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Print_Response", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String anotherStatus2 = jsonObject.getString("status");
                    if (anotherStatus2.equals("success")) {
                        // The key is saved before the PDF is extracted, so the rotated key is kept
                        // even if reading data.print or writing the file fails afterwards.
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor memberKeyEditor = preferences.edit();
                        memberKeyEditor.putString("member_keys", initKey);
                        memberKeyEditor.apply();

                        JSONObject data = jsonObject.getJSONObject("data");
                        String base64pdfString = data.getString("print");
                        Log.e("previewData", base64pdfString.toString());


                        NameCorrectionActivity.decodeBase64(base64pdfString);
                        // Flag 0 is Base64.DEFAULT; the decoded bytes are written unchanged as the
                        // PDF file.
                        byte[] pdfAsBytes = Base64.decode(base64pdfString, 0);

                        // Opened with append set to false, so each preview overwrites the previous
                        // file; the finally block closes the stream even when writing fails.
                        previewFile = new File(getCacheDir() + "/signedApplicationPreview.pdf");
                        FileOutputStream os = new FileOutputStream(previewFile, false);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }

                        openPdfPreview();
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Network errors show nothing, timeouts show a toast, and any other failure shows
                // a dialog.
                if (error instanceof NetworkError) {

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(DirectSignedActivity.this,"Error Loading Preview",R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", printActivity);
                parameters.put("initHash", serviceInitHash);
                parameters.put("funCode", printFunCode);
                parameters.put("applNo", printApplNo);
                parameters.put("rcNo", printRcNo);
                parameters.put("printOption", printOption);

                return parameters;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Handles the picker result only for fileRequestCode, RESULT_OK and a non-null URI. The
     * display name comes from the content resolver for content URIs, or from the file for file
     * URIs, and overwrites the provisional last-path-segment label. The bytes are Base64-encoded
     * from the file path given by FilePathResolver, while the size is measured separately by
     * reading the URI stream. If no path is found or reading fails, the label is cleared, so
     * validateAttachment rejects the attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            selectedFileUri = data.getData();

            String fileName = selectedFileUri.getLastPathSegment();
            uploadedText.setText(fileName);

            String filePath = FilePathResolver.getPath(this, selectedFileUri);
            selectedFile = filePath == null ? null : new File(filePath);
            Log.e("uploadFile", String.valueOf(selectedFile));

            String fileNamePickedFile = null;
            String scheme = String.valueOf(selectedFileUri);

            if (scheme.startsWith("content://")) {

                Cursor cursor = null;
                try {
                    cursor = getApplicationContext().getContentResolver().query(selectedFileUri, null, null, null, null);

                    // moveToFirst guards against an empty cursor; the first row's DISPLAY_NAME is
                    // the name shown to the user.
                    if (cursor != null && cursor.moveToFirst()) {
                        fileNamePickedFile = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (scheme.startsWith("file://")) {
                fileNamePickedFile = selectedFile.getName();
            }


            // If neither branch found a name this passes null, which a TextView shows as empty
            // text.
            uploadedText.setText(fileNamePickedFile);


            try {
                // Creates a FileInputStream by
                // opening a connection to an actual
                // file, the file named by the path
                // specified in the constructor

                if (selectedFile != null) {

                    String actualFileName = selectedFile.getName();
                    FileInputStream fis
                            = new FileInputStream(selectedFile);
                    try {

                    int n = 0;

                    // Creates a byte array output stream
                    // to write bytes of text
                    ByteArrayOutputStream baos
                            = new ByteArrayOutputStream();

                    // Temporary byte array
                    byte[] buf = new byte[1024];

                    // Condition check
                    // Reading file content via InputStream
                    // using read() method
                    while ((n = fis.read(buf)) != -1) {

                        // Writing bytes of data
                        baos.write(buf, 0, n);
                    }
                    // The DEFAULT flag inserts line breaks into the output; uploadCertificate
                    // later encrypts this whole text as one value.
                    encodedFileContent = Base64.encodeToString(baos.toByteArray(),android.util.Base64.DEFAULT);
                    String newString = new File(encodedFileContent).toString();
                    Log.e("StringString", newString);
                    } finally {
                        fis.close();
                    }
                } else {
                    uploadedText.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadedText.setText("");
            }

            try {

                // Reading through the content resolver measures the size from the URI itself,
                // whether or not a file path was found above.
                InputStream inputStream = getContentResolver().openInputStream(selectedFileUri);
                byte[] fileBytes;
                try {
                    fileBytes = readAll(inputStream);
                } finally {
                    inputStream.close();
                }
                // Access the file size
                long fileSize = fileBytes.length;
                Log.e("fileSizeInBytes", String.valueOf(fileSize));
                // Integer division truncates: 102,399 bytes gives 99 and passes the under-100
                // check in validateAttachment, while 102,400 bytes gives 100 and is rejected.
                fileSizeKb = fileSize /1024 ;
                Log.e("fileSizeInKB", String.valueOf(fileSizeKb));
                // Convert file size to other units if needed
                long fileSizeKB = fileSize / 1024;
                long fileSizeMB = fileSizeKB / 1024;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The checks are independent ifs, but a clicked view can equal at most one of the five
        // button references.
        if (view == uploadedButton){
            openFilePicker(1);
        }
        if (view == goBackButton) {
            // Opens the services screen without finishing this one.
            Intent i = new Intent(getApplicationContext(), eServicesActivity.class);
            startActivity(i);
        }

        if (view == printPreviewButton) {
            loadPrintPreview();
        }

        if (view == saveDetailsButton) {

           // An upload is attempted only when a file name is shown and the truncated size is under
           // 100 KB.
           if (validateAttachment()) {
               uploadCertificate();
           }


        }

        // Final submission goes through a yes/no confirmation; only YES calls submitApplication,
        // and NO just cancels the dialog.
        if (view == finalSubmitButton){
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            // Setting Alert Dialog Title

            builder.setTitle("Final Submit Your Application...?");

            builder.setMessage("Are you sure?");

            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitApplication();
                        }
                    });

            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

            builder.show();
        }
    }

    /**
     * Loads stored session values and intent extras, wires views and listeners, and starts in the
     * upload stage with the second progress bar visible. The intent must carry extras, because
     * getExtras is dereferenced directly for functionCode, ApplicationNumber and activityName. A
     * missing preference falls back to the literal Error, which is then encrypted and sent as it
     * is.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_signed);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        progressDialog = new ProgressDialog(this);

        uploadedText = findViewById(R.id.uploadedText);
        uploadedButton = findViewById(R.id.uploadedButton);
        TextView pdfErrorText = findViewById(R.id.TextPdfError);
        saveDetailsButton = findViewById(R.id.saveDetails);
        printPreviewButton = findViewById(R.id.PrintPreview);
        goBackButton = findViewById(R.id.gobackbutton);
        finalSubmitButton = findViewById(R.id.FinalSubmit);
        LinearLayout AddedCetificateDetails = findViewById(R.id.AddedCetificateDetails);
        printLabel = findViewById(R.id.printLabelText);
        addedLayout = findViewById(R.id.addedLayoutShow);
        certAddSection = findViewById(R.id.certAddSEction);
        headingSection = findViewById(R.id.headingSection);
        rationCardText = findViewById(R.id.rationCardNumberText);

        TextView textHeading = findViewById(R.id.txtHeading);

        secondStateBar = findViewById(R.id.progress_directsecond_id);
        thirdStateBar = findViewById(R.id.progress_directthird_id);
        finalStateBar = findViewById(R.id.progress_directfinal);

        secondStateBar.setStateDescriptionData(stateDescriptions);
        thirdStateBar.setStateDescriptionData(stateDescriptions);
        addedLayout.setVisibility(View.GONE);
        printLabel.setVisibility(View.GONE);

        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        rcNo = preferences.getString("rc_no", "Error");
        correctedSerialNumber = preferences.getString("corrected_serial_number", "Error");
        memberKeys = preferences.getString("member_keys", "Error");
        String newString = preferences.getString("application_status","Error");

        rationCardText.setText(rcNo);
        functionCode = getIntent().getExtras().getString("functionCode");
        applicationNumber = getIntent().getExtras().getString("ApplicationNumber");
        String getMemberURL = getIntent().getExtras().getString("getMemberURL");
        activityName = getIntent().getExtras().getString("activityName");
        getSupportActionBar().setTitle(activityName);
        // Registered here so that a signed-status broadcast arriving while the screen exists
        // switches it to the final submit stage.
        LocalBroadcastManager.getInstance(this).registerReceiver(signedStatusReceiver, new IntentFilter("signedApplicationStatus"));

        DialogHelper dialog = new DialogHelper();

        certRecycler = findViewById(R.id.addedCertRecycler);

        certLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);

        certRecycler.setLayoutManager(certLayoutManager);
        certRecycler.setHasFixedSize(true);

        ArrayList<String> customerNameList = new ArrayList();
        ArrayList<String> getGuardianName = new ArrayList();

        // Initial stage: the upload progress bar is shown, and the final-submit bar stays hidden
        // until the broadcast arrives.
        thirdStateBar.setVisibility(View.GONE);
        secondStateBar.setVisibility(View.VISIBLE);

        uploadedButton.setOnClickListener(this);
        saveDetailsButton.setOnClickListener(this);
        printPreviewButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
        finalSubmitButton.setOnClickListener(this);

        printPreviewButton.setVisibility(View.VISIBLE);
        printLabel.setVisibility(View.VISIBLE);
        saveDetailsButton.setVisibility(View.VISIBLE);
        certRecycler.setVisibility(View.VISIBLE);
        goBackButton.setVisibility(View.VISIBLE);
    }


    /**
     * Unregisters the receiver and stops the Volley queue's dispatchers, so the queue processes no
     * further requests after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signedStatusReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and only shows a toast; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), "Press Back Button To Go Previous", Toast.LENGTH_SHORT).show();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Any action bar item, including home, opens the services screen and reports the event as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i = new Intent(getApplicationContext(), eServicesActivity.class);
        startActivity(i);
        return true;
    }

    /**
     * Uploads the picked PDF. All fields, including the Base64 file text, are encrypted with the
     * current member_keys value; if encryption throws, an error dialog is shown and nothing is
     * sent. A save or update status stores the rotated initKey and shows a dialog whose button
     * calls restart, so the reloaded screen uses the new key. An error status shows
     * data.errorMessage.
     */
    public void uploadCertificate() {
        memberKeys = preferences.getString("member_keys", "Error");

        try {


            uploadActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), attachMemberKey.getBytes()), Base64.NO_WRAP);
            uploadFunCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            uploadApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            uploadRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), correctedSerialNumber.getBytes()), Base64.NO_WRAP);
            uploadCertCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), certCodeValue.getBytes()), Base64.NO_WRAP);
            // The Base64 file text is encrypted as a whole, then Base64-encoded again without line
            // wrapping for the form field.
            uploadCertFile = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), encodedFileContent.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
            new DialogHelper().showDialog(DirectSignedActivity.this,"Error Saving Signed Certificate",R.drawable.network_error);
            return;
        }
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        // Posted to certificateAddUrl, while preview and final submit both go to
        // commonFunctionUrl.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("GetSignedSuccess_Respo", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String anotherStatus = jsonObject.getString("status");
                    // The server reports either save or update on success, and both are handled
                    // the same way.
                    if (anotherStatus.equals("save") || anotherStatus.equals("update")){
                        savedInitKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor memberKeyEditor = preferences.edit();
                        memberKeyEditor.putString("member_keys", savedInitKey);
                        memberKeyEditor.apply();

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                restart();
                            }
                        };

                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialogWithListener(DirectSignedActivity.this,"Successfully Added Your Signed Application,Press Final Submit to Complete Your Application",R.drawable.ic_success,listener);

                    } else if (anotherStatus.equals("error")) {
                        JSONObject jsonSuccess = new JSONObject(response);
                        JSONObject data = jsonSuccess.getJSONObject("data");
                        String error = data.getString("errorMessage");

                        DialogHelper dialog = new DialogHelper();
                        dialog.showDialog(DirectSignedActivity.this, error, R.drawable.network_error);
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

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(DirectSignedActivity.this,"Error Saving Signed Certificate",R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("activity", uploadActivity);
                parameters.put("initHash", serviceInitHash);
                parameters.put("funCode", uploadFunCode);
                parameters.put("applNo", uploadApplNo);
                parameters.put("rcNo", uploadRcNo);
                parameters.put("certCode", uploadCertCode);
                parameters.put("certfile", uploadCertFile);

                return parameters;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);



    }

    /**
     * Rejects the attachment when the shown name is empty, which includes the case where a failed
     * read cleared it, or when the truncated size is 100 KB or more. In either case an error
     * message is put on the label.
     */
    public boolean validateAttachment(){
        attachedFileName = uploadedText.getText().toString();
        if (attachedFileName.equals("")) {
            uploadedText.setFocusable(true);
            uploadedText.setError("Please Attach One File");
            return false;
        } else if (fileSizeKb >= 100) {
            uploadedText.setFocusable(true);
            uploadedText.setError("Please Attach File Size Below 100kb");
            return false;
        }else{
            return true;
        }

    }

    /**
     * Shows the submission summary with the service name, application number and the access date
     * from submitApplication, and moves the progress display to the final stage. The dialog's
     * minimum size is a quarter of the visible window frame in each direction; for example, 1080
     * by 1920 pixels gives 270 by 480.
     */
    public void showPopup(View v) {
        final Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
        int width = (int) (displayRectangle.width() * 1 / 4.0f);
        int height = (int) (displayRectangle.height() * 1 / 4.0f);
        dialogView.setMinimumWidth(width);
        dialogView.setMinimumHeight(height);

        builder.setView(dialogView);
        Dialog alertDialog = builder.create();

        Button okButton = dialogView.findViewById(R.id.popup_application_btn_dialog);

        TextView servicetext = dialogView.findViewById(R.id.popup_appli_srvcname);
        TextView appliNumb = dialogView.findViewById(R.id.poup_application_no);
        TextView leastEdd = dialogView.findViewById(R.id.correctedDate);

        servicetext.setText(activityName);
        appliNumb.setText(applicationNumber);
        leastEdd.setText(accessDate);

        finalStateBar.setVisibility(View.VISIBLE);
        thirdStateBar.setVisibility(View.GONE);
        secondStateBar.setVisibility(View.GONE);

        // The OK button starts the services screen; it does not dismiss the dialog or finish this
        // activity.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), eServicesActivity.class);
                startActivity(i);
            }
        });
        alertDialog.show();

    }

}
