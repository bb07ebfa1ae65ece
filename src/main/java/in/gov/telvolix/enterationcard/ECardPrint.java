/*
 * Lets a user find a transaction, check it against the card or application number saved on the
 * device, then download the ration card print as a PDF and open it, with a dialog that shows the
 * payment challan. Every server call posts form fields to ApiUrls.commonFunctionUrl. Each field
 * value is run through CryptoUtils.aesEncrypt with serviceIv and the current sessionKey and then
 * Base64 encoded, and the plain initHash is sent alongside. Each success branch reads a new
 * "initKey", makes it the sessionKey and saves it under "member_keys". Every call except
 * fetchHouseTypes rereads that preference first, so each request is encrypted with the key
 * returned by the one before it. The usual path is fetchHouseTypes on start, then
 * fetchTransactionId or validateTransId with fetchApplicationDetails, which reveals the print
 * section, then requestEcardPrint, which writes the PDF that openPdf hands to a viewer.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * Acts as the click listener for the screen's buttons; onClick tells them apart by comparing the
 * clicked view with the button fields by identity.
 */
public class ECardPrint extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    /**
     * Both are read once in onCreate and never reassigned: the serviceIv bytes are the IV argument
     * to every encryption, and initHash is sent unencrypted in every request.
     */
    String initHash, serviceIv;

    //e card
    String sessionKey;
    /**
     * Card number saved under "rc_no". In print mode "2" it must equal the "rcFull" returned for
     * the transaction, and it is the card number sent when printing in any mode other than "1".
     */
    String rationCardNo;
    /**
     * These plain activity names and codes are encrypted again for each request.
     * pendingAppActivity drives fetchApplicationDetails, and funCodeValue is sent as "funCode" by
     * all five calls.
     */
    String pendingAppActivity = "getPendingAppInTrans";
    /**
     * Sent as "print_type" only by requestEcardPrint.
     */
    String printTypeCode = "10";
    String funCodeValue = "50";
    String ecardPrintActivity = "Ecard_print";
    /**
     * applicationNumber and fullRationCardNo come from the first "data" entry of a successful
     * fetchApplicationDetails response, and approvePending from its top-level "ApprovePending".
     * All three stay null until then.
     */
    String applicationNumber;
    String fullRationCardNo;
    String approvePending;
    /**
     * Application number saved under "NewRationApplNo". Print mode "1" allows printing only when
     * it equals the transaction's "appl_number".
     */
    String newRationApplNo;
    String challanActivity = "ChallanDetails";
    String houseSchemesActivity = "getHouseSchemes";
    /**
     * Taken from the "setValue" intent extra. "1" and "2" choose which stored identifier the
     * transaction is checked against, and "1" also chooses which card number is printed. Any other
     * value passes neither check, so the print section stays hidden.
     */
    String printMode;
    String transIdActivity = "GetTransID";
    ProgressDialog progressDialog;

    //Buttons
    Button goButton, searchButton, printEcardButton, viewChallanButton, printPvcButton, okButton;

    //Text Views
    TextView transactionIdText, transactionTimeText, challanAmountText, paymentStatusText, tressuryCodeText, challanBankText,
            transIdText;

    //EditText
    EditText transIdEdit, applNoEdit;

    //Layout

    LinearLayout printSectionLayout, searchSectionLayout, transIdTxtLayout;

    /**
     * Application number typed by the user. validateApplNo sets it and fetchTransactionId encrypts
     * it.
     */
    String applNo;

    /**
     * Encrypted values shared by all requests. Each request method overwrites the ones it uses,
     * and each getParams reads them when Volley builds the body, not when the request object is
     * created.
     */
    String encFunCode;
    String encApplNo;
    /**
     * transId is written by validateTransId, by a successful fetchTransactionId and again from
     * "transaction_id" in fetchApplicationDetails. The print and challan requests then encrypt it.
     */
    String transId, encTransId, encPrintType, encActivity, encRcNo;
    /**
     * Both name the same path, but openPdf and the print response build it separately. Keep the
     * two constructions in step, or the viewer opens a file other than the one just written.
     */
    File pdfFile, downloadedPdfFile;
    Toolbar toolbar;
    /**
     * Created on first use by getSharedRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Wires the views, loads the stored keys and identifiers and starts fetchHouseTypes at once.
     * That first request therefore uses the sessionKey read here rather than a reread preference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_print);

        toolbar = findViewById(R.id.toolbarId);
        TextView activityNameTxt = toolbar.findViewById(R.id.activityNameText);
        // The title is blanked so that only the custom activityNameText shows the screen name.
        toolbar.setTitle("");
        activityNameTxt.setText("E-Card Print");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here rather than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = sharedPreferences;
        progressDialog = new ProgressDialog(this);
        // Each value falls back to the literal "Error" when its key is missing, and that text is
        // then used as it stands for encryption or comparison.
        sessionKey = sharedPreferences.getString("member_keys", "Error");
        serviceIv = sharedPreferences.getString("servc_iv", "Error");
        initHash = sharedPreferences.getString("servc_init_hash", "Error");
        rationCardNo = sharedPreferences.getString("rc_no", "Error");
        newRationApplNo = sharedPreferences.getString("NewRationApplNo", "Error");

        // The starting intent must carry an extras bundle holding "setValue". getExtras returns
        // null for an intent without extras, and this lookup would then throw.
        printMode = getIntent().getExtras().getString("setValue");

        //Edit Text
        transIdEdit = this.findViewById(R.id.transIdTxt);
        applNoEdit = findViewById(R.id.applNoTxt);

        //buttons
        goButton = findViewById(R.id.goBtn);
        searchButton = findViewById(R.id.searchButton);
        printSectionLayout = findViewById(R.id.printSectionLayout);
        searchSectionLayout = findViewById(R.id.searchSectionLayout);

        LinearLayout printButtonLayout = findViewById(R.id.transIdLayout);
        transIdTxtLayout = findViewById(R.id.transIdTxtLayout);

        transIdText = findViewById(R.id.transTxt);
        printPvcButton = findViewById(R.id.printPvcButton);
        printEcardButton = findViewById(R.id.printEcardBtn);
        viewChallanButton = findViewById(R.id.viewChallanButton);

        // Both start hidden. The transaction ID row appears after fetchTransactionId succeeds, and
        // the print section after fetchApplicationDetails passes its checks.
        transIdTxtLayout.setVisibility(View.GONE);
        printSectionLayout.setVisibility(View.GONE);

        //button clicked
        goButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        printPvcButton.setOnClickListener(this);
        printEcardButton.setOnClickListener(this);
        viewChallanButton.setOnClickListener(this);
        fetchHouseTypes();
    }

    @Override
    protected void onDestroy() {
        // stop halts the queue's dispatcher threads, so requests still queued are not processed
        // after the screen is destroyed.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds the queue lazily on the application context, which outlives the activity, and returns
     * the same instance to every request method.
     */
    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * The branches are separate ifs, but each compares by identity with a different button, so at
     * most one of them runs per click.
     */
    @Override
    public void onClick(View v) {

        // validateTransId stores the typed value in transId before fetchApplicationDetails
        // encrypts it.
        if (v == goButton) {
            if (validateTransId()) {
                fetchApplicationDetails();
            }

        }
        if (v == printEcardButton) {
            // If this permission is not yet granted, this click only asks for it and does not
            // start the print.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 identifies this request when the permission result is delivered
                // back to the activity.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                // Runs only when the permission is already granted. It uses transId and the card
                // number left by the earlier lookup.
                requestEcardPrint();
            }
        }


        // The request is queued before the dialog's text views are looked up. This works because
        // Volley posts responses to the main thread, which cannot run them until this click
        // handler has returned and the fields below are set.
        if (v == viewChallanButton) {
            showChallanDetails();

            // The visible display frame sizes the dialog: its content is at least a third of that
            // width and height. For example, a 1080 by 1920 frame gives at least 360 by 640.
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder builder = new AlertDialog.Builder(ECardPrint.this, R.style.CustomPopup);
            // The layout is inflated against the content view for its layout parameters but not
            // attached, because the dialog takes it through setView.
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_challan_details, viewGroup, false);
            dialogView.setMinimumWidth((int) (displayRectangle.width() * 1f / 3f));
            dialogView.setMinimumHeight((int) (displayRectangle.height() * 1f / 3f));
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // These fields are replaced on every click, so a challan response fills whichever
            // dialog's views they hold when it arrives.
            transactionIdText = dialogView.findViewById(R.id.transactionIdTxt);
            transactionTimeText = dialogView.findViewById(R.id.transactionTime);
            challanAmountText = dialogView.findViewById(R.id.challanAmount);
            paymentStatusText = dialogView.findViewById(R.id.paymentStatusDetails);
            tressuryCodeText = dialogView.findViewById(R.id.tressuryCode);
            challanBankText = dialogView.findViewById(R.id.challanBank);
            okButton = dialogView.findViewById(R.id.okButtopn);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // validateApplNo stores the typed number in applNo for fetchTransactionId.
        if (v == searchButton) {
            if (validateApplNo()) {
                fetchTransactionId();
            }

        }
    }

    /**
     * Only builds the file path and hands it to a PDF viewer. It relies on the print response
     * having written that file beforehand.
     */
    public void openPdf() {
        // Above Q (Android 11 and later) the app's own Downloads folder is used, which needs no
        // storage permission. Q and below use the app's cache folder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

            // A leading slash in the child name still resolves inside the parent directory, so
            // this matches the path the print response writes to.
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/getElectronicRationCardCheck.pdf");

        } else {
            pdfFile = new File(getCacheDir(), "/getElectronicRationCardCheck.pdf");

        }

        // The authority string must match the FileProvider declared for the app, and the file must
        // lie under that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri path1 = FileProvider.getUriForFile(this,
                "in.gov.telvolix.enterationcard.provider", pdfFile);
        Log.e("create pdf uri path==>",""+path1);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        try {
            pdfIntent.setDataAndType(path1, "application/pdf");
            // setFlags replaces all flags, so it has to come before the grants are added. In the
            // other order the read grant would be lost and the viewer could not open the URI.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The viewer gets access to the content URI only through these grant flags.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            // startActivity raises this when no installed app handles application/pdf.
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up the challan for the current transId and writes its fields into the dialog text
     * views that onClick assigns. It has to be called from that click path, because the response
     * handler uses those fields.
     */
    public void showChallanDetails() {

        //for getting session key
        sessionKey = prefs.getString("member_keys", "Error");

        //for encryption
        try {
            // Each value uses the same IV and key and is Base64 encoded with NO_WRAP, so no line
            // breaks appear inside the form field.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), challanActivity.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), funCodeValue.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not cancelable, so the user cannot dismiss it; both the response listener and the error
        // listener dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        // All calls in this class post to this one endpoint. Only the encrypted activity value and
        // the extra fields differ between them.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("challan_Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // The new "initKey" becomes sessionKey and is saved before the challan
                            // fields are shown, so the next request encrypts with it.
                            if (status.equals("success")) {
                                sessionKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();
                                // optString returns an empty string for a missing field, so an
                                // absent value leaves blank text instead of throwing.
                                JSONObject postdata = jsonObject.getJSONObject("postdata");
                                transactionIdText.setText(postdata.optString("trans_id"));
                                transactionTimeText.setText(postdata.optString("chalantimestamp"));
                                paymentStatusText.setText(postdata.optString("status"));
                                challanAmountText.setText(postdata.optString("amount"));
                                tressuryCodeText.setText(postdata.optString("office_code"));
                                challanBankText.setText(postdata.optString("bank_code"));
                            } else if (status.equals("error")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject failRespose = jsonObject1.getJSONObject("data");
                                String errorMsg = failRespose.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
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
                // Only timeouts get a toast; errors that are neither network nor timeout errors
                // get a dialog.
                if (error instanceof NetworkError) {
                    // network errors are not shown to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ECardPrint.this, "Error Loading", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("activity", encActivity);
                headers.put("initHash", initHash);
                headers.put("TransID", encTransId);
                headers.put("funCode", encFunCode);
                return headers;
            }
        };
        // A 5 s first timeout with one retry and multiplier 1.0. Volley adds timeout times
        // multiplier before the retry, so the second attempt waits 10 s, about 15 s in all.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        requestQueue.add(request);

    }

    /**
     * Runs once from onCreate with the sessionKey read there. Its success branch only replaces and
     * saves the session key, so the user's first lookup starts from a fresh key.
     */
    public void fetchHouseTypes() {

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), houseSchemesActivity.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), funCodeValue.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAllHouseType", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                sessionKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();
                            } else if (status.equals("error")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject failRespose = jsonObject1.getJSONObject("data");
                                String errorMsg = failRespose.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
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
                    // network errors are not shown to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ECardPrint.this, "", R.drawable.network_error);
                }
            }
        }) {
            // Sends no identifier beyond activity, initHash and funCode.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("activity", encActivity);
                headers.put("initHash", initHash);
                headers.put("funCode", encFunCode);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        requestQueue.add(request);

    }

    /**
     * Asks for the print of the checked card and transaction, then decodes the returned Base64
     * PDF, writes it to a file and opens it with openPdf.
     */
    public void requestEcardPrint() {

        //for getting session key
        sessionKey = prefs.getString("member_keys", "Error");

        //for encryption
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), ecardPrintActivity.getBytes()), Base64.NO_WRAP);
            // Mode "1" prints the card number taken from the transaction's "rcFull". Any other
            // mode prints the stored "rc_no".
            if (printMode.equals("1")) {
                encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), fullRationCardNo.getBytes()), Base64.NO_WRAP);
            } else {
                encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            }
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encPrintType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), printTypeCode.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), funCodeValue.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Ecard_Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                sessionKey = jsonObject.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();
                                // The PDF arrives as Base64 text in data.print; flag 0 in the
                                // decode below is Base64.DEFAULT.
                                JSONObject postdata = jsonObject.getJSONObject("data");
                                String ecardDetailsData = postdata.getString("print");

                                NameCorrectionActivity.decodeBase64(ecardDetailsData);
                                byte[] pdfAsBytes = Base64.decode(ecardDetailsData, 0);
                                Log.e("pdfAsBytes", pdfAsBytes.toString());
                                // Uses the same directory choice and file name as openPdf, which
                                // rebuilds this path to open it.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

                                    downloadedPdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getElectronicRationCardCheck.pdf");

                                } else {
                                    downloadedPdfFile = new File(getCacheDir() + "/getElectronicRationCardCheck.pdf");

                                }

                                Log.e("filePath", downloadedPdfFile.toString());
                                // FileOutputStream creates or truncates the file, so each print
                                // replaces the previous one. The finally block closes the stream
                                // even when write fails, and that IOException then reaches the
                                // catch below, skipping openPdf.
                                FileOutputStream os = new FileOutputStream(downloadedPdfFile);
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                                // Called only after the stream is closed, so the viewer reads the
                                // complete file.
                                openPdf();
                            }
                                else if (status.equals("error")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject failRespose = jsonObject1.getJSONObject("data");
                                String errorMsg = failRespose.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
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
                    // network errors are not shown to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ECardPrint.this, "Error Loading Preview", R.drawable.network_error);
                }
            }
        }) {
            // Field names here differ from the lookups, for example "trans_id" against "TransID",
            // so each call keeps its own spelling.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("activity", encActivity);
                headers.put("initHash", initHash);
                headers.put("rcNo", encRcNo);
                headers.put("trans_id", encTransId);
                headers.put("print_type", encPrintType);
                headers.put("funCode", encFunCode);

                return headers;
            }
        };
        // A 100 s first timeout, then one retry at 200 s by the same rule as the other calls. This
        // gives the PDF request far longer than the 5 s lookups.
        request.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, 1, 1.0f));
        requestQueue.add(request);

    }

    /**
     * Finds the transaction ID for the typed application number. It shows the ID in the
     * transaction ID row and in a dialog, and keeps it in transId for later requests.
     */
    public void fetchTransactionId() {

        //for getting session key
        sessionKey = prefs.getString("member_keys", "Error");

        //for encryption
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), transIdActivity.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), funCodeValue.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), applNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // All requests here share one queue built on the application context.
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getTransId", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                sessionKey = jsonObject.getString("initKey");
                                // Kept in transId so the print and challan calls can use it
                                // without the user typing it. A later Go lookup overwrites it from
                                // the edit box.
                                transId = jsonObject.getString("Transid");
                                transIdTxtLayout.setVisibility(View.VISIBLE);
                                transIdText.setText(transId);
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ECardPrint.this, "Transaction ID : " + transId, R.drawable.ic_check);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject failRespose = jsonObject1.getJSONObject("data");
                                String errorMsg = failRespose.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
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
                    // network errors are not shown to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ECardPrint.this, "Error Loading transId", R.drawable.network_error);
                }
            }
        }) {
            // Sends the encrypted application number instead of a transaction ID.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("activity", encActivity);
                headers.put("initHash", initHash);
                headers.put("funCode", encFunCode);
                headers.put("applNo", encApplNo);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        requestQueue.add(request);

    }

    //for validate edit text
    public boolean validateApplNo() {
        // Only the empty string is refused; whitespace-only input such as " " passes and is sent.
        // setFocusable(true) makes the field focusable without moving focus to it, and setError
        // shows the message on the field.
        boolean ret = true;
        applNo = applNoEdit.getText().toString();
        if (applNo.equals("")) {
            ret = false;
            applNoEdit.setFocusable(true);
            applNoEdit.setError("Enter application number");
        }
        return ret;
    }

    //for validate edit text
    public boolean validateTransId() {
        // Same rule as validateApplNo: the text goes into transId either way, and only an empty
        // box returns false.
        boolean ret = true;
        transId = transIdEdit.getText().toString();
        if (transId.equals("")) {
            ret = false;
            transIdEdit.setFocusable(true);
            transIdEdit.setError("Enter Transaction Id");
        }
        return ret;
    }

    public void fetchApplicationDetails() {

        //for getting session key
        sessionKey = prefs.getString("member_keys", "Error");

        //for encryption
        try {
            // Encrypts the typed transaction ID for the pending-application lookup. Its response
            // decides whether the print section is shown.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), pendingAppActivity.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), sessionKey.getBytes(), funCodeValue.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getDetailsPage", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // initKey and ApprovePending are both read before the key is
                                // saved. If ApprovePending is missing, getString throws and the
                                // new key is not stored.
                                sessionKey = jsonObject.getString("initKey");
                                approvePending = jsonObject.getString("ApprovePending");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();

                                // optString returns "null" for a JSON null, so this test skips
                                // both a missing and a null "data". Only the first array entry is
                                // read, and an empty array makes getJSONObject(0) throw into the
                                // catch below.
                                if (jsonObject.has("data") && !"null".equals(jsonObject.optString("data"))) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // The server's transaction_id replaces the typed transId used
                                    // by later requests.
                                    transId = dataArray.getJSONObject(0).optString("transaction_id");
                                    fullRationCardNo = dataArray.getJSONObject(0).optString("rcFull");
                                    applicationNumber = dataArray.getJSONObject(0).optString("appl_number");

                                }
                                // In mode "1", a stored NewRationApplNo equal to appl_number with
                                // ApprovePending "0" reveals the print section. A different
                                // appl_number, or ApprovePending "1", shows the matching refusal
                                // dialog instead.
                                if (printMode.equals("1")) {
                                    if (!newRationApplNo.equals(applicationNumber)) {
                                        DialogHelper dialogHelper = new DialogHelper();

                                        dialogHelper.showDialog(ECardPrint.this, "Other Ration Card Print is Not Allowded", R.drawable.no_data);
                                    } else if (!approvePending.equals("0")) {
                                        DialogHelper dialogHelper = new DialogHelper();

                                        dialogHelper.showDialog(ECardPrint.this, "All applications in transaction id is not Approved.After TSO Approval you can take the printout", R.drawable.no_data);

                                    } else {
                                        printSectionLayout.setVisibility(View.VISIBLE);
                                    }
                                } else if (printMode.equals("2")) {
                                    // Mode "2" compares "rcFull" with the stored card number. If
                                    // "data" was absent and fullRationCardNo was never set, the
                                    // check refuses printing.
                                    if (!rationCardNo.equals(fullRationCardNo)) {
                                        DialogHelper dialogHelper = new DialogHelper();

                                        dialogHelper.showDialog(ECardPrint.this, "Other Ration Card Print is Not Allowded", R.drawable.no_data);
                                    } else if (!approvePending.equals("0")) {
                                        DialogHelper dialogHelper = new DialogHelper();

                                        dialogHelper.showDialog(ECardPrint.this, "All applications in transaction id is not Approved.After TSO Approval you can take the printout", R.drawable.no_data);

                                    } else {
                                        printSectionLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Hidden after every success, whether or not a check passed.
                                searchSectionLayout.setVisibility(View.GONE);

                            } else if (status.equals("error")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject failRespose = jsonObject1.getJSONObject("data");
                                String errorMsg = failRespose.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
                                }

                            } else if (status.equals("fail")) {
                                JSONObject jsonObject1 = new JSONObject(response);
                                String errorMsg = jsonObject1.getString("error_message");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ECardPrint.this, errorMsg, R.drawable.network_error);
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
                    // network errors are not shown to the user
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ECardPrint.this, "Error in  Loading Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<>();
                headers.put("activity", encActivity);
                headers.put("initHash", initHash);
                headers.put("TransID", encTransId);
                headers.put("funCode", encFunCode);
                return headers;
            }
        };
        // Same 5 s, one-retry policy as the other lookups.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        requestQueue.add(request);

    }

}
