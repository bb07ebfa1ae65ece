package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that posts encrypted application data to four endpoints: certificate add, member
 * addition, common function and general details. Every successful reply carries a new initKey that
 * replaces "member_keys", so each request must be encrypted with the key the previous reply
 * stored.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener
{
    /**
     * These action names are encrypted into the "activity" parameter. Certificate upload sends
     * attachMember, submitAddMember and submitCrd send ApplicationSubmit, and submitGeneral sends
     * Submit.
     */
    String attachMemberAction="attachMember",applicationSubmitAction="ApplicationSubmit",submitAction="Submit";
    /**
     * Sent, encrypted, as "certCode" in every certificate upload. It does not depend on the
     * selected certificate.
     */
    String certificateCode="45";
    String transId;
    String aesKey,initHash,applicationNumber,functionCode,memberUrl,remark,selectedSerialNo,certificateActivity,activityType,newInitKey;
    String selectedCertificateCode;
    SharedPreferences preferences;
    /**
     * submitAddMember, submitCrd and submitGeneral all write these same fields. getParams reads
     * them only when Volley builds the body, so it sends whatever the most recent of those methods
     * stored.
     */
    String selectedMemberStatus,encryptedActivity3,encryptedMemberStatus,encryptedFunCode2,encryptedRcNo3,encApplNo,memberKeys4,activityCode;
    String initKey,accessDate,submittedApplicationNumber,rcNo,memberKeysCopy,correctedSerialNumber,certFile,applicationName,objections;
    // Encrypted request fields of the certificate upload
    String encryptedActivity1,encFunCode,applNoEncoded2,encRcNo,encryptedSlNo,certCodeEncoded,certFileEncoded;
    ProgressDialog progressDialog;
    TextView firstTextView,secondTextView,thirdTextView;
    File selectedFile;
    Spinner firstSpinner,secondSpinner;
    LinearLayout containerLayout;

    /**
     * Uploads the certificate file reference with activity, function code, application, ration
     * card and serial numbers. The server replies with "save" or "update" on success, and the new
     * initKey is stored before the success dialog appears.
     */
    public void submitSignedApplication() {
        // Each field is encrypted with the current member key before posting
        memberKeysCopy=preferences.getString("member_keys","Error");

        try
        {
            // NO_WRAP keeps each Base64 value on one line. The default flag inserts line breaks
            // every 76 characters, and those would end up inside the form parameter. getBytes()
            // uses the platform charset, which is UTF-8 on Android.
            encryptedActivity1 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachMemberAction.getBytes()),Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);

            applNoEncoded2= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);

            encRcNo=Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);

            encryptedSlNo=Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), correctedSerialNumber.getBytes()),Base64.NO_WRAP);

            certCodeEncoded= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), certificateCode.getBytes()),Base64.NO_WRAP);

            certFileEncoded= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), certFile.getBytes()),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog cannot be cancelled, so only a callback closes it. Both the response listener
        // and the error listener dismiss it as their first step.
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing means a malformed reply, which only reaches
                        // the JSONException catch, still leaves the screen usable.
                        progressDialog.dismiss();
                        // Only the length is logged, so the body and the initKey it carries never
                        // reach logcat.
                        Log.e("GetSignedSuccess_Respo", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject jsonObject;
                            String status = obj.getString("status");
                            // "save" and "update" are both treated as success. Any status other
                            // than save, update, error or fail shows nothing.
                            if (status.equals("save")||status.equals("update")) {
                                // The next request reads "member_keys" when it starts, so the
                                // rotated key must be written here. apply() updates the in-memory
                                // preferences at once, even though the disk write finishes later.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                preferencesEditor.putString("member_keys", newInitKey);
                                preferencesEditor.apply();

                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        restartActivity();

                                    }

                                };

                                DialogHelper helper = new DialogHelper();
                                helper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Signed Application", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                // The server text "Invalid Activity" is shown to the user as
                                // "Network Slow". Every other message is shown as sent.
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            } else if(status.equals("fail")) {
                                // "fail" replies keep their message at the top level under
                                // error_message, not under data.
                                jsonObject = new JSONObject(response);
                                String errorMessage = jsonObject.getString("error_message");
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("getSaveCertificateError", error.toString());
                        // A NetworkError, including Volley's NoConnectionError subclass, is only
                        // logged here and shows nothing to the user.
                        if (error instanceof NetworkError) {

                        } else if (error instanceof TimeoutError) {
                            // A timeout gets a toast instead of a dialog. This is the only method
                            // that tells timeouts apart from other errors.
                            Toast.makeText(getApplicationContext(),
                                    "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error Saving Signed Certificate", R.drawable.network_error);
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, after requestQueue.add. The
            // encrypted fields must therefore be assigned before add, and they must not change
            // until the body has been built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encryptedActivity1);
                // initHash is the only parameter sent as stored, without encryption.
                params.put("initHash", initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("rcNo",encRcNo);
                params.put("slNo",encryptedSlNo);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);

                return params;
            }
        };
        // Each attempt times out after 5000 ms and there is one retry. With DEFAULT_BACKOFF_MULT
        // at 1, the retry's timeout grows by 5000 × 1 to 10000 ms. A failing request can therefore
        // take about 15 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Submits a member-addition application with activity ApplicationSubmit. On success it stores
     * the new key, submit status, application status and Trans_id, then offers to reopen this
     * screen.
     */
    public void submitAddMember() {
        memberKeys4=preferences.getString("member_keys","Error");
        try
        {
            // The activity value differs from certificate upload, but the same stored key encrypts
            // it.
            encryptedActivity3= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(),memberKeys4.getBytes(), applicationSubmitAction.getBytes()),Base64.NO_WRAP);

            encryptedFunCode2 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, in.gov.telvolix.enterationcard.ApiUrls.additionMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitAddMembResponse", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            // "accessdate" is read before "status". A reply without it throws at
                            // this line, so no status branch runs and the stored key stays
                            // unchanged.
                            String serverTime = obj.getString("accessdate");
                            accessDate = serverTime;
                            String status = obj.getString("status");
                            // Only "success" rotates the key. The "error" and "alert" branches
                            // leave "member_keys" as it was.
                            if (status.equals("success")) {
                                initKey = obj.getString("initKey");
                                JSONObject jsonObject = obj.getJSONObject("data");
                                submittedApplicationNumber = jsonObject.getString("applNo");
                                transId = jsonObject.getString("Trans_id");
                                // After this line, preferences points at the default shared
                                // preferences, and later submits read "member_keys" from there.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                // The transaction id is stored along with the key because the
                                // success text asks the user to keep it for payment.
                                preferencesEditor.putString("member_keys", initKey);
                                preferencesEditor.putString("submit_status", status);
                                preferencesEditor.putString("application_status", "Submitted Application");
                                preferencesEditor.putString("transId", transId);
                                preferencesEditor.apply();

                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reopens this screen with the extras keys it was started
                                        // with. The original applicationNumber is passed, not the
                                        // one the server returned.
                                        Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                        signupIntent.putExtra("functionCode", functionCode);
                                        signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                        signupIntent.putExtra("getMemberURL", memberUrl);
                                        signupIntent.putExtra("activityName", applicationName);
                                        signupIntent.putExtra("objections", objections);
                                        startActivity(signupIntent);
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);

                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            } else if (status.equals("alert")) {
                                // An "alert" reply shows data.alertMessage. Pressing the dialog
                                // button calls confirmSkipBankDetails.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("alertMessage");
                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmSkipBankDetails();
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, errorMessage, R.drawable.network_error, listener);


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
                        Log.e("ErrorResponse", error.toString());
                        // Every error that is not a NetworkError, TimeoutError included, gets the
                        // generic dialog. A NetworkError is only logged.
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encryptedActivity3);
                params.put("initHash", initHash);
                params.put("funCode",encryptedFunCode2);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as submitAddMember, but posted to commonFunctionUrl. For function code 22 it also
     * sends the member status saved in preferences.
     */
    public void submitCrd(){
        memberKeys4=preferences.getString("member_keys","Error");

        try
        {
            encryptedActivity3= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(),memberKeys4.getBytes(), applicationSubmitAction.getBytes()),Base64.NO_WRAP);

            encryptedFunCode2 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);
            // This check and the one in getParams must match. Otherwise memberStatus is either
            // missing for code 22 or filled from an earlier value.
            if(functionCode.equals("22")){
                // The value is read from preferences when this method runs, not when the status is
                // chosen on screen.
                selectedMemberStatus=preferences.getString("memberselectedStatus","Error");
                encryptedMemberStatus =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), selectedMemberStatus.getBytes()),Base64.NO_WRAP);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitCrdResponse", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            String serverTime = obj.getString("accessdate");
                            accessDate = serverTime;
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                initKey = obj.getString("initKey");

                                        JSONObject jsonObject = obj.getJSONObject("data");
                                        submittedApplicationNumber = jsonObject.getString("applNo");
                                        transId = jsonObject.getString("Trans_id");
                                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor preferencesEditor = preferences.edit();
                                        preferencesEditor.putString("member_keys", initKey);
                                        preferencesEditor.putString("submit_status", status);
                                        preferencesEditor.putString("application_status", "Submitted Application");
                                        preferencesEditor.putString("transId", transId);
                                        preferencesEditor.apply();

                                        DialogHelper helper = new DialogHelper();
                                        View.OnClickListener listener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                                signupIntent.putExtra("functionCode", functionCode);
                                                signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                                signupIntent.putExtra("getMemberURL", memberUrl);
                                                signupIntent.putExtra("activityName", applicationName);
                                                signupIntent.putExtra("objections", objections);
                                                startActivity(signupIntent);
                                            }
                                        };
                                        helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft,Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);


                            }
                            else if (status.equals("error")) {
                                // Unlike the other submits, this branch shows "Invalid Activity"
                                // as the raw message, without turning it into "Network Slow".
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");

                                DialogHelper helper = new DialogHelper();
                                helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                            }
                            else if (status.equals("alert")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("alertMessage");
                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmSkipBankDetails();
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, errorMessage, R.drawable.network_error, listener);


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
                        Log.e("ErrorResponse", error.toString());
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("activity",encryptedActivity3);
                params.put("initHash", initHash);
                params.put("funCode",encryptedFunCode2);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo);

                // The extra field is only added for code 22, so other function codes post the same
                // five fields as submitAddMember.
                if (functionCode.equals("22")){

                    params.put("memberStatus",encryptedMemberStatus);
                }

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }





    //SUBMIT GENERAL
    public void submitGeneral() {
        // Posts to generalDetailsUrl with activity Submit. The success, error and alert handling
        // matches the other submits, except that no "alert" branch exists here.
        memberKeys4=preferences.getString("member_keys","Error");

        try
        {

            // Submit is used only by this method. The other application submits send
            // ApplicationSubmit.
            encryptedActivity3 =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(),submitAction.getBytes()),Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), functionCode.getBytes()),Base64.NO_WRAP);
            encryptedRcNo3 =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), rcNo.getBytes()),Base64.NO_WRAP);
            encApplNo =Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys4.getBytes(), applicationNumber.getBytes()),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, in.gov.telvolix.enterationcard.ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("SubmitGeneralRes", "response length " + response.length());
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without accessdate ends here the same way as in the other
                            // submits, leaving the key unrotated.
                            String serverTime = obj.getString("accessdate");
                            accessDate = serverTime;
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                initKey = obj.getString("initKey");

                                JSONObject jsonObject = obj.getJSONObject("data");
                                submittedApplicationNumber = jsonObject.getString("applNo");
                                transId = jsonObject.getString("Trans_id");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor preferencesEditor = preferences.edit();
                                preferencesEditor.putString("member_keys", initKey);
                                preferencesEditor.putString("submit_status", status);
                                preferencesEditor.putString("application_status", "Submitted Application");
                                preferencesEditor.putString("transId", transId);
                                preferencesEditor.apply();

                                DialogHelper helper = new DialogHelper();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent signupIntent = new Intent(getApplicationContext(), UploadCertificate.class);
                                        signupIntent.putExtra("functionCode", functionCode);
                                        signupIntent.putExtra("ApplicationNumber", applicationNumber);
                                        signupIntent.putExtra("getMemberURL", memberUrl);
                                        signupIntent.putExtra("activityName", applicationName);
                                        signupIntent.putExtra("objections", objections);
                                        startActivity(signupIntent);
                                    }
                                };
                                helper.showDialogWithListener(UploadCertificate.this, "Application Submitted in Draft, Please Note Transaction-Id for Payment", R.drawable.ic_success, listener);


                            }
                            else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")) {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper helper = new DialogHelper();
                                    helper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("ErrorResponse", error.toString());
                        if (!(error instanceof NetworkError)) {
                            DialogHelper helper = new DialogHelper();
                            helper.showDialog(UploadCertificate.this, "Error While submitting Data", R.drawable.network_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The body holds activity, initHash, rcNo and applNo, plus memberStatus when the
                // function code is 22.
                params.put("activity",encryptedActivity3 );
                params.put("initHash", initHash);
                params.put("rcNo",encryptedRcNo3);
                params.put("applNo",encApplNo );

                if (functionCode.equals("22")){

                    params.put("memberStatus",encryptedMemberStatus);

                }

                return params;
            }
        };
        // Same timing as the other requests: 5000 ms for the first attempt and 10000 ms for the
        // single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }



}
