package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a member and certificate, attaching a file and submitting an application.
 * All three submit methods POST AES-encrypted, Base64-encoded form fields and branch on the
 * response's "status".
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {
    //intialize variables

    Button submitButton;
    // size of the attached file in KB
    long fileSize;
    String transId;
    String aesKey;
    String initHash;
    String applicationNumber;
    String accCheck;
    String oldCardNumber;
    String functionCode;
    String memberUrl;
    String statusText;
    SharedPreferences preferences;
    String memberSelectedStatus;
    String encryptedActivity3;
    String encryptedMemberStatus;
    String encryptedFunCode2;
    String encDistrictCode;
    String encryptedRcNo3;
    String encTsoCode;
    String encApplNo;
    String selectedItem;
    EditText houseLocationInput;
    String memberKeys4;
    String endValidity;
    EditText houseNameField;
    String initKey;
    EditText ownerNameField;
    String accessDate;
    String applicationNumber2;
    String rcNo;
    String houseName;
    String addrLocation;
    String ownerName;
    String filePath;
    TextView attachedFileView;
    ProgressDialog progressDialog;
    TextView messageView;
    String districtCode2;
    String tsoCode;
    TextView infoTextView;
    File certificateFile;
    Spinner memberSpinner;
    String activityName;
    Spinner certificateSpinner;
    String objections;
    String applicationStatus = "";
    /**
     * Sent encrypted as acc_check, only when functionCode is "22".
     */
    String accCheckValue = "1";
    String applicationSubmitAction = "ApplicationSubmit";
    String noCardSubmitAction = "ApplicationNoCardSubmit";
    String submitFunction = "Submit";
    /**
     * The chooser result comes back to onActivityResult with this code.
     */
    int fileRequestCode = 1;

    public void submitApplication() {
        // If no key has been stored yet, the literal "Error" becomes the key bytes given to
        // aesEncrypt. The value changes after every successful submit.
        memberKeys4 = preferences.getString("member_keys", "Error");
        // The launching Intent must carry district_code and tso_code. A missing extra makes
        // getBytes throw inside the try below. The exception is only printed, and the request
        // still goes out with whatever the enc fields last held.
        Bundle bundle = this.getIntent().getExtras();
        districtCode2 = bundle.getString("district_code");
        tsoCode = bundle.getString("tso_code");
        try {
            // Each field is encrypted with aesKey and the current member key. NO_WRAP keeps the
            // Base64 text on one line, with no newline inside the form value.
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), submitFunction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        // The dialog cannot be dismissed while the request is in flight. Both the response and the
        // error listener dismiss it.
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(UploadCertificate.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.NEW_RC_SUBMIT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the JSON is
                // malformed.
                progressDialog.dismiss();
                Log.e("SubmiNewRcResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String submitStatus = jsonObject.getString("status");
                    // Only "success", "error" and "alert" are handled. Any other status closes the
                    // progress dialog and shows nothing.
                    if (submitStatus.equals("success") ) {
                        // This endpoint returns applNo and Trans_id at the top level of the
                        // response. The SUBMIT_URL responses nest them under "data", so the two
                        // parsers cannot be shared.
                        initKey = jsonObject.getString("initKey");
                        accessDate = jsonObject.getString("accessdate");
                        applicationNumber2 = jsonObject.getString("applNo");
                        transId = jsonObject.getString("Trans_id");

                        // Later reads of member_keys and transId go through this instance, so
                        // values written here are the ones the next submit sees.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Each successful submit replaces member_keys with the server's initKey.
                        // The next request must encrypt with this new value, so nothing may reuse
                        // a key read before this write.
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        });


                    } else if (submitStatus.equals("error")) {
                        // The response is parsed again. The result is identical to jsonObject, and
                        // the error text sits under "data".
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        // The server text "Invalid Activity" is shown as "Network Slow". This
                        // mapping exists only in this submit path.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                        }
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        // Pressing the alert dialog's button calls confirmSkipBankDetails.
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                // Errors of this type are only logged and show no dialog to the user.
                if (!(error instanceof b.a.a.j)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                // initHash is sent as stored and is not encrypted like the other fields.
                parameters.put("initHash", initHash);
                // These parameter names (fun_code, TsoCode, DistCode, app_no) belong to
                // NEW_RC_SUBMIT_URL. The SUBMIT_URL requests use funCode, tsoCode, distCode and
                // applNo, so the spelling must match each endpoint.
                parameters.put("fun_code", encryptedFunCode2);
                parameters.put("TsoCode", encTsoCode);
                parameters.put("DistCode", encDistrictCode);
                parameters.put("app_no", encApplNo);

                return parameters;
            }
        };
        // Volley retry settings of 5000 ms, 1 retry and multiplier 1.0 give a 5 s first attempt
        // and a 10 s second attempt (5000 + 5000 × 1.0). That is up to about 15 s before the error
        // listener runs. A retried POST can send the same submit twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Variant for an applicant without a card. It posts to SUBMIT_URL with the
     * ApplicationNoCardSubmit activity and the same district and TSO extras as submitApplication.
     */
    public void submitNoCardApplication() {
        memberKeys4 = preferences.getString("member_keys", "Error");
        Bundle bundle = this.getIntent().getExtras();
        districtCode2 = bundle.getString("district_code");
        tsoCode = bundle.getString("tso_code");
        oldCardNumber = bundle.getString("old_card_number");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), noCardSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(UploadCertificate.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.SUBMIT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitNoCardResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // accessdate is read before status. If it is absent, the JSONException is only
                    // printed and no dialog appears, even for an error or alert status.
                    accessDate = jsonObject.getString("accessdate");
                    String submitStatus = jsonObject.getString("status");
                    if (submitStatus.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        applicationNumber2 = dataObject.getString("applNo");
                        transId = dataObject.getString("Trans_id");

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft, Please Note Transaction-Id for Payment", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        });

                    } else if (submitStatus.equals("error")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof b.a.a.j)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                parameters.put("initHash", initHash);
                parameters.put("funCode", encryptedFunCode2);
                parameters.put("tsoCode", encTsoCode);
                parameters.put("distCode", encDistrictCode);
                parameters.put("applNo", encApplNo);

                return parameters;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Member submission. It reads no Intent extras and sends rcNo instead of district and TSO
     * codes. Function code "22" adds the member status and acc_check fields.
     */
    public void submitMemberApplication() {
        memberKeys4 = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),applicationNumber.getBytes()), Base64.NO_WRAP);
            // This condition must stay the same as the one in getParams. Otherwise memberStatus
            // and acc_check would be sent as null or stale values.
            if (functionCode.equals("22")) {
                // The member status comes from preferences, not from the spinner on this screen.
                // It defaults to "Error" when absent.
                memberSelectedStatus = preferences.getString("memberselectedStatus", "Error");
                encryptedMemberStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), memberSelectedStatus.getBytes()), Base64.NO_WRAP);
                accCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), accCheckValue.getBytes()), Base64.NO_WRAP);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(UploadCertificate.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.SUBMIT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitResponse", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    accessDate = jsonObject.getString("accessdate");
                    String submitStatus = jsonObject.getString("status");
                    if (submitStatus.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        applicationNumber2 = dataObject.getString("applNo");
                        transId = dataObject.getString("Trans_id");

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("submit_status", submitStatus);
                        editor.putString("application_status", "Submitted Application");  // store application status
                        editor.putString("transId", transId);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft", R.drawable.ic_success, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // reopen this screen for the same application
                                Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
                                // The reopened screen is stacked on top of this one, which is not
                                // finished. It gets only these five extras.
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", memberUrl);
                                intent.putExtra("activityName", activityName);
                                intent.putExtra("objections", objections);
                                startActivity(intent);

                            }
                        });

                    } else if (submitStatus.equals("error")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject errorObject = jsonObject1.getJSONObject("data");
                        String errorMessage = errorObject.getString("errorMessage");
                        new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                    } else if (submitStatus.equals("alert")) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject alertObject = jsonObject1.getJSONObject("data");
                        String alertMessage = alertObject.getString("alertMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, alertMessage, R.drawable.network_error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmSkipBankDetails();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof b.a.a.j)) {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("activity", encryptedActivity3);
                parameters.put("initHash", initHash);
                parameters.put("funCode", encryptedFunCode2);
                parameters.put("rcNo", encryptedRcNo3);
                parameters.put("applNo", encApplNo);
                // Same "22" test as the encryption step, which is the only place these two fields
                // are filled.
                if (functionCode.equals("22")) {

                    parameters.put("memberStatus", encryptedMemberStatus);
                    parameters.put("acc_check", accCheck);

                }
                return parameters;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, (float) 1.0));
        requestQueue.add(stringRequest);
    }

    /**
     * Stops at the first failing check, in this order: member, certificate, file present, file
     * size. The spinners' placeholder texts are compared after trimming.
     */
    public boolean validateSelection() {
        filePath = attachedFileView.getText().toString();
        String certificatesAvailable = "Select Certificate";
        String membersAvailable = "Select Member";
        if (memberSpinner.getSelectedItem().toString().trim().equals(membersAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
            return false;
        } else if (certificateSpinner.getSelectedItem().toString().trim().equals(certificatesAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Certificate", Toast.LENGTH_SHORT).show();
            return false;
        } else if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            return false;
        } else if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            return false;
        } else {
            return true;
        }
    }

    //read stream
    public byte[] readStream(InputStream is) throws IOException {
        // Reads the whole stream into memory in 1024-byte chunks until read returns -1. The stream
        // is not closed here; the caller owns it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        byte[] buff = new byte[1024];
        while ((i = is.read(buff)) != -1) {
            byteArrayOutputStream.write(buff, 0, i);
        }
        return byteArrayOutputStream.toByteArray();
    }

    //vallidate certificates
    public boolean validateCertificateAndFile() {
        filePath = attachedFileView.getText().toString();
        String certificatesAvailable = "Select Certificate";
        boolean isValid = true;
        if (certificateSpinner.getSelectedItem().toString().trim().equals(certificatesAvailable)) {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Certificate", Toast.LENGTH_SHORT).show();
            isValid = false;
        } if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            isValid = false;
        } if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            isValid = false;
        }
        return isValid;
    }

    //validate address
    public boolean validateAddress() {
        houseName = houseNameField.getText().toString();
        addrLocation = houseLocationInput.getText().toString();
        ownerName = ownerNameField.getText().toString();
        if (houseName.equals("")) {
            houseNameField.setFocusable(true);
            houseNameField.setError("Add House Name");
            return false;
        } else if (addrLocation.equals("")) {
            houseLocationInput.setFocusable(true);
            houseLocationInput.setError("Enter Location");
            return false;
        } else if (ownerName.equals("")) {
            ownerNameField.setFocusable(true);
            ownerNameField.setError("Enter Owner Name");
            return false;
        } else {
            return true;
        }
    }

    //validate file
    public boolean validateFile() {
        filePath = attachedFileView.getText().toString();
        boolean isValid = true;
        if (filePath.equals("")) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach One File");
            isValid = false;
        } if (fileSize >= 110) {
            attachedFileView.setFocusable(true);
            attachedFileView.setError("Please Attach File Size Below 110 KB");
            isValid = false;
        }
        return isValid;
    }

    //open file chooser
    public void openFileChooser(int requestCode) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission this only asks for it, with request code 1, and opens no chooser.
        // The user has to trigger the chooser again after granting.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Limits the picker to PDF documents.
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(intent, "Select any file"), fileRequestCode);
        }

    }

}
