/*
 * Lets the user choose PVC card and/or e-card printing, asks the server whether the chosen card
 * can be printed, then downloads that card as a Base64 PDF, writes it to the app's external
 * Downloads folder and opens it in a PDF viewer. onCreate reads the stored key, IV, init hash and
 * ration card number, then runs loadAadhaarDetails. The submit button shows the print buttons that
 * match the ticked boxes. A print button sets cardType and calls checkPrintStatus, whose success
 * path calls printEcard or printPvcCard, which in turn call openEcardPdf or openPvcCardPdf. Every
 * successful response replaces the stored member key, so each request must use the key left by the
 * one before it.
 */
package in.gov.telvolix.enterationcard;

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
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.AadhaarMember;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the two print buttons and the submit button, and tells them
 * apart in onClick by comparing view references.
 */
public class PVCActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * Created on first use by getRequestQueue and shared by every request in this activity;
     * onDestroy stops it.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * memberKeys holds the current encryption key and is replaced after every successful response.
     * servcIv, initHash and rcNo are read once in onCreate. The encrypted fields hold the latest
     * Base64 ciphertexts; each request method overwrites them, and getParams reads them when the
     * request body is built. The plain activity names, transId, printTypeDefault and
     * funCodeDefault are fixed values that are encrypted before sending. cardType is "1" for
     * e-card and "2" for PVC and is set by onClick.
     */
    String memberKeys,servcIv,encryptedActivity,initHash,encryptedRcNo,rcNo,pvcPrintActivity="pvcrationcard_print",printStatusActivity="printStatus", encryptedTransId, printType, ecardPrintActivity = "Ecard_print", transId="0",printTypeDefault="0",funCode,funCodeDefault="50",cardType, encryptedOption, aadhaarActivity= "getAdhaar";
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * pdfFile is the file a print method has just written; outputFile is the file an open method
     * hands to the viewer; both point at the same two fixed file names.
     */
    File pdfFile;
     File  outputFile;
    Button printPvcButton,ecardButton,submitButton;
    LinearLayout printSection;
    CheckBox pvcCheckBox,ecardCheckBox;
    /**
     * Mirror the checkbox states as "1" or "0"; the checkbox listeners in onCreate update them and
     * the submit branch of onClick reads them.
     */
    String pvcChecked ="0",ecardChecked="0";
    /**
     * Opens the PVC PDF written by printPvcCard; the file name here must match the one used there,
     * or the viewer gets a different or missing file.
     */
    public void openPvcCardPdf() {
        outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/getElectronicPvcCardCheck.pdf");

        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", outputFile);
        Log.e("create pdf uri path==>", "" + path);
        try {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType( path, "application/pdf");
            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grant flags let the receiving viewer read this URI; without them it has no
            // access to the app's own storage.
            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            objIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app handles
            // application/pdf, so the user gets a toast instead of a crash.
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as openPvcCardPdf, but for the e-card file that printEcard writes.
     */
    public void openEcardPdf(){
        outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/getElectronicRationCardCheck.pdf");
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", outputFile);
        Log.e("create pdf uri path==>", "" + path);
        try {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType( path, "application/pdf");
            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            objIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the key from preferences rather than trusting the field, so it picks up any key
     * that an earlier response saved. It encrypts the activity name, rcNo, cardType and the
     * function code with CryptoUtils.aesEncrypt, using servcIv and that key. Then it posts them
     * with initHash, which is sent unencrypted. A success response stores the new key and goes on
     * to the print call that cardType selects.
     */
    public void checkPrintStatus() {
        memberKeys = preferences.getString("member_keys", "Error");
        // All request parameters are encrypted with the stored member key
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), printStatusActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encryptedOption = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), cardType.getBytes()), Base64.NO_WRAP);
            funCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), funCodeDefault.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is made non-cancelable so the user cannot start another request while this
        // one runs; every response and error path dismisses it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            // Only "success" and "error" are handled; any other status just leaves
                            // the screen as it is once the dialog has closed.
                            if (status.equals("success")) {
                                // Each successful response carries the key for the next request
                                memberKeys = obj.getString("initKey");
                                // Fetches the same default preferences that onCreate uses, this
                                // time through the application context, so the new key goes into
                                // the same "member_keys" entry.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so the getString in printEcard or printPvcCard,
                                // called right after, already sees the new key.
                                editor.apply();
                                // "1" selects the e-card; any other value, which onClick only sets
                                // to "2", falls through to the PVC card.
                                if (cardType.equals("1")){
                                    printEcard();
                                }
                                else {
                                    printPvcCard();
                                }

                            } else if (status.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject dataObj = obj1.getJSONObject("data");
                                String errorMessage = dataObj.getString("errorMessage");
                                // The server text "Invalid Activity" is replaced with "Network
                                // Slow"; any other error message is shown to the user as sent.
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(PVCActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(PVCActivity.this, errorMessage, R.drawable.network_error);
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
                // Network errors show no message
                if (!(error instanceof NetworkError)) {
                    // Timeouts get a short toast; other failures, such as server or parse errors,
                    // get a dialog. NetworkError cases skip both.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(PVCActivity.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {
            // Volley calls this when it builds the form-encoded POST body, so the values sent are
            // whatever the fields hold at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("option", encryptedOption);
                params.put("funCode", funCode);
                return params;
            }
        };
        // 5000 ms initial timeout, one retry, backoff multiplier 1.0: Volley adds timeout ×
        // multiplier on each retry, so the first try waits 5 s and the retry waits 10 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        if (v == printPvcButton){
            // cardType is set before the permission check so that checkPrintStatus can read it,
            // whether it runs now or on a later click.
            cardType = "2";
            // If write permission is missing, this click only shows the permission request (code
            // 1) and does not contact the server.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                checkPrintStatus();
            }
        }
        if (v == ecardButton){
            cardType = "1";
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                checkPrintStatus();
            }
        }
        // At least one box must be ticked. The print section then appears, showing only the
        // buttons whose boxes are ticked; for example, only the e-card box ticked shows
        // ecardButton and hides printPvcButton.
        if (v == submitButton){
            if (pvcCheckBox.isChecked() || ecardCheckBox.isChecked()){
                printSection.setVisibility(View.VISIBLE);
                // Reads the mirrored strings instead of isChecked(); the two agree because the
                // checkbox listeners update the strings on every change.
                if (pvcChecked.equals("1")){
                    printPvcButton.setVisibility(View.VISIBLE);
                }
                else {
                    printPvcButton.setVisibility(View.GONE);
                }
                if (ecardChecked.equals("1")){
                    ecardButton.setVisibility(View.VISIBLE);
                }
                else {
                    ecardButton.setVisibility(View.GONE);
                }
            }
            else {
                Toast.makeText(getApplicationContext(),"Please select which type of card do you want to print?",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets up the toolbar, reads the stored session values, hides the print controls until submit,
     * wires the listeners and finally loads the Aadhaar details. That load must come after the
     * values are read, because it encrypts with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvcactivity);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = sp;
        progressDialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbarId);
        TextView tv = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        tv.setText("PVC Card");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Each value falls back to the literal "Error" when its preference key has not been
        // stored.
        memberKeys = sp.getString("member_keys", "Error");
        servcIv = sp.getString("servc_iv", "Error");
        initHash = sp.getString("servc_init_hash", "Error");
        rcNo = sp.getString("rc_no","Error");
        TextView transIdTxt = (TextView)findViewById(R.id.transIdText);
        printPvcButton = (Button)findViewById(R.id.printPvcButton);
        Button payButton = (Button)findViewById(R.id.payButtonPressed);
        pvcCheckBox = (CheckBox)findViewById(R.id.checkBoxPvc);
        ecardCheckBox = (CheckBox)findViewById(R.id.checkBoxEcard);
        LinearLayout selectPrintLayout = (LinearLayout)findViewById(R.id.printSelectionLayout);
        submitButton = (Button)findViewById(R.id.submitCardOption);
        printSection = (LinearLayout)findViewById(R.id.printSectionLayout);
        ecardButton = (Button)findViewById(R.id.printEcardBtn);
        // The print section and both print buttons stay hidden until the submit branch of onClick
        // decides which ones to show.
        printSection.setVisibility(View.GONE);
        printPvcButton.setVisibility(View.GONE);
        ecardButton.setVisibility(View.GONE);
        printPvcButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ecardButton.setOnClickListener(this);
        // Keeps pvcChecked in step with the checkbox; ecardCheckBox below does the same for
        // ecardChecked.
        pvcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   pvcChecked = isChecked ? "1":"0";;
            }
        });
        ecardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ecardChecked = isChecked ? "1":"0";;
            }
        });
        loadAadhaarDetails();

    }

    /**
     * Any menu item, including the Up arrow enabled in onCreate, starts eServicesActivity;
     * returning true marks the event as handled, and this activity is not finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent(PVCActivity.this, eServicesActivity.class);
        startActivity(i);
        return true;
    }
    /**
     * Uses the memberKeys field as read in onCreate to encrypt the Aadhaar activity name and rcNo,
     * then posts them with initHash. A success response stores the new key and walks the member
     * list in "data", prompting the user for any resident member with no Aadhaar number. The
     * dialog and error handling follow the same pattern as checkPrintStatus.
     */
    public void loadAadhaarDetails() {
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), aadhaarActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();

                                JSONArray jsonArray = obj.getJSONArray("data");
                                // The check runs once for each array entry, so several matching
                                // members produce one prompt each.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject adhaarJsonObject = jsonArray.getJSONObject(i);
                                    AadhaarMember aadhaarMemberObject = new AadhaarMember();
                                    aadhaarMemberObject.setUidNo(adhaarJsonObject.optString("uid_no"));
                                    aadhaarMemberObject.setUidNoEntry(adhaarJsonObject.optString("uid_no_entry"));
                                    aadhaarMemberObject.setNri(adhaarJsonObject.optString("nri"));
                                    // Offer to add Aadhaar for a resident member without any Aadhaar number
                                    if (adhaarJsonObject.getString("uid_no").contains("null") && adhaarJsonObject.getString("uid_no_entry").contains("null") && adhaarJsonObject.getString("nri").contains("N")) {
                                        // Confirming the prompt opens AdhaarDetails; this activity
                                        // stays underneath.
                                        View.OnClickListener positiveListener = (arg0) -> {
                                            Intent aadhaarIntent = new Intent(PVCActivity.this.getApplicationContext(), AdhaarDetails.class);
                                            startActivity(aadhaarIntent);
                                        };
                                        new DialogHelper().showDialogWithListener(PVCActivity.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, positiveListener);

                                    }
                                }
                            } else if (status.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject dataObj = obj1.getJSONObject("data");
                                String errorMessage = dataObj.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(PVCActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(PVCActivity.this, errorMessage, R.drawable.network_error);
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
                Log.e("getAdhaarErrorResponse", error.toString());
                // Network errors show no message
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(PVCActivity.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        // Same policy as checkPrintStatus: 5 s, then 10 s on the single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(stringRequest);

    }
    /**
     * Reads the key that checkPrintStatus just saved, encrypts the e-card activity name, rcNo,
     * transId, print type and function code, and posts them. On success it stores the next key,
     * decodes the Base64 PDF in data.print, writes it to getElectronicRationCardCheck.pdf and
     * opens it.
     */
    public void printEcard() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), ecardPrintActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encryptedTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            printType = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), printTypeDefault.getBytes()), Base64.NO_WRAP);
            funCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), funCodeDefault.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                // The card arrives as a Base64 encoded PDF
                                JSONObject dataObj = obj.getJSONObject("data");
                                String print = dataObj.getString("print");
                                NameCorrectionActivity.decodeBase64(print);
                                // Flag 0 is Base64.DEFAULT, which accepts line breaks inside the
                                // encoded text.
                                byte[] pdfAsBytes = Base64.decode(print, 0);
                                Log.e("pdfAsBytes", pdfAsBytes.toString());
                                // Fixed path in the app's external Downloads folder; each print
                                // replaces the previous file, and openEcardPdf reads the same
                                // name.
                                pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getElectronicRationCardCheck.pdf");
                                Log.e("filePath", pdfFile.toString());
                                FileOutputStream os = null;
                                // FileOutputStream truncates any existing file, so an older,
                                // longer PDF leaves no trailing bytes.
                                os = new FileOutputStream(pdfFile);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    // Closing in finally releases the file even when write fails;
                                    // the IOException then reaches the catch below.
                                    os.close();
                                }
                                // The viewer is started only after the stream is closed, so it
                                // sees the complete file.
                                openEcardPdf();
                            } else if (status.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject dataObj = obj1.getJSONObject("data");
                                String errorMessage = dataObj.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(PVCActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(PVCActivity.this, errorMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            // FileNotFoundException must be caught before IOException because it
                            // is a subclass; the reverse order would not compile. All three cases
                            // show the same message.
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        } catch (IOException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Network errors show no message
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("trans_id", encryptedTransId);
                params.put("print_type", printType);
                params.put("funCode", funCode);
                return params;
            }
        };
        // 60000 ms initial timeout with one retry and multiplier 1.0: the first try waits 60 s and
        // the retry 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(stringRequest);

    }
    /**
     * Works like printEcard, but posts no trans_id or print_type, uses the PVC activity name, and
     * saves and opens getElectronicPvcCardCheck.pdf.
     */
    public void printPvcCard() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), pvcPrintActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            funCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), funCodeDefault.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                // The card arrives as a Base64 encoded PDF
                                JSONObject dataObj = obj.getJSONObject("data");
                                String print = dataObj.getString("print");
                                NameCorrectionActivity.decodeBase64(print);
                                byte[] pdfAsBytes = Base64.decode(print, 0);
                                Log.e("pdfAsBytes", pdfAsBytes.toString());
                                // Must match the file name that openPvcCardPdf builds.
                                pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getElectronicPvcCardCheck.pdf");
                                Log.e("filePath", pdfFile.toString());
                                FileOutputStream os = null;
                                os = new FileOutputStream(pdfFile);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                                openPvcCardPdf();
                            } else if (status.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject dataObj = obj1.getJSONObject("data");
                                String errorMessage = dataObj.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(PVCActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(PVCActivity.this, errorMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        } catch (IOException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Network errors show no message
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(PVCActivity.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("funCode", funCode);
                return params;
            }
        };
        // 50000 ms initial timeout with one retry: the first try waits 50 s and the retry 100 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);

    }

    /**
     * Stops the dispatcher threads of the shared queue; if no request was ever made, the queue was
     * never created and nothing happens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Builds the queue once per activity instance from the application context, so the queue holds
     * no reference to the activity; Volley.newRequestQueue starts it before it is returned.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
