package in.gov.telvolix.enterationcard;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sends transaction-id requests, certificate attachments and bilingual entries. Every
 * request encrypts its fields with aesKey and the "member_keys" preference. Every successful reply
 * stores the server's new initKey back into "member_keys", so each call relies on the key left by
 * the previous successful one.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {
    TextView messageText, messageView;
    ProgressDialog progressDialog;
    Spinner certificateSpinner;
    TextView infoText,infoText2;

    File certificateFile;
    Button submitButton2;

    String initHash,aesKey;
    String bilingualAction="saveBilingual",houseName,addrLocation,ownerName,tsoCode,rcNo,applicationNumber,langCode="",functionCode;


    String encActivity;
    String encHouseName;
    String encAddrLocation;
    String encOwnerName;
    String encTsoCode;
    String encDistrictCode;
    String encApplNo;
    String encLangTwo;
    String encryptedFunCode2;
    String serialNo="",nameEng="";
    String encSerialNo;
    String encNameEng;
    String memberKeys2,transId,districtCode;

    String attachCardAction="attachCard",
            attachTransferAction="attachCard_addtransfer",activityEncoded2,applNoEncoded2 ,certCodeEncoded,
            certFileEncoded,selectedCertificateCode,pendingToken,oldCardNumber,certFile,ownerNameText;
     String encFunCode;

    String transIdAction="GetTransID";
    String encRcNo;

    String encryptedActivity,memberName,applicantName;
    SharedPreferences preferences;
    String newInitKey;

    public void requestTransId() {

        // Read at call time. If the preference is absent, the bytes of the literal "Error" are
        // used as key material instead.
        memberKeys2 = preferences.getString("member_keys", "Error");

        try {
            // NO_WRAP keeps each encrypted value free of line breaks, so it is posted as a single
            // form value.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), transIdAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            // If any encryption throws, the request is still sent. Fields not reached keep the
            // value from an earlier call, or null if none was set.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // With cancel disabled, only the response and error listeners close the loader, and each
        // of them dismisses it first.
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Request request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getTransId",response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The rotated key must be saved before any further request is made,
                        // because the next call reads "member_keys" to encrypt its fields.
                        memberKeys2 = jsonObject.getString("initKey");
                        transId = jsonObject.getString("Transid");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys2);
                        editor.putString("transId", transId);
                        editor.apply();
                        // PaymentPage receives the function code under "testBack" and the id under
                        // "transId". The id is also kept in preferences above.
                        Intent intent = new Intent(getApplicationContext(), PaymentPage.class);
                        intent.putExtra("testBack",functionCode);
                        intent.putExtra("transId", transId);
                        startActivity(intent);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        // The server's "Invalid Activity" reply is shown to the user as "Network
                        // Slow"; every other message is shown as sent.
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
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
                Log.e("getsystemErrorResponse",error.toString());
                // This error type returns with no message; the loader was already dismissed above.
                if (error instanceof b.a.a.j) {

                    return;
                } else  if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Loading transId",R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("applNo", encApplNo);
                return params;
            }
        };

        // The first attempt waits 5000 ms, then Volley's default retry count and backoff apply.
        // For example, one retry with a multiplier of 1.0 gives 5000 ms, then 10000 ms. A retry
        // posts the current field values again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }
    String certCode;
    public void saveCertificate() {
        // ownerNameText holds the stored member_keys value here, not a name. It is the key
        // material for every field below.
        ownerNameText=preferences.getString("member_keys", "Error");
        // The activity must be started with extras carrying "district_code" and "tso_code".
        // Without any extras, getExtras() returns null and this line throws before any request is
        // made.
        districtCode=getIntent().getExtras().getString("district_code");
        tsoCode=getIntent().getExtras().getString("tso_code");
        try {
            // saveCertificate and saveCardCertificate post to the same URL. This one sends
            // attachTransferAction with district and TSO, while the other sends attachCardAction
            // with rcNo.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), attachTransferAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            certCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(),selectedCertificateCode.getBytes()), Base64.NO_WRAP);
            certFileEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), certFile.getBytes()), Base64.NO_WRAP);


        }catch (Exception e){
            e.printStackTrace();
        }


        progressDialog.setMessage("Uploading Certificate");

        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(UploadCertificate.this);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("GetCardSuccess_Response",response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Success here is "update" or "save", not "success" as in requestTransId and
                    // saveBilingual.
                    if (status.equals("update")||status.equals("save")) {
                        newInitKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate...",
                                R.drawable.ic_success, listener);
                    }else if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        String  errorMessage= jsonObject2.getString("error_message");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if (error instanceof b.a.a.j) {

                    return;
                } else if (error instanceof com.android.volley.ServerError) {
                    return;
                } else if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Saving Certificate",R.drawable.network_error);


                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",activityEncoded2);
                params.put("initHash",initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("district",encDistrictCode) ;
                params.put("tso_code",encTsoCode);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);


                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public void saveBilingual() {
        districtCode=getIntent().getExtras().getString("district_code");
        tsoCode=getIntent().getExtras().getString("tso_code");
        // The key is read after the extras, so a missing extras bundle throws before the
        // preference is touched.
        memberKeys2 = preferences.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), bilingualAction.getBytes()), Base64.NO_WRAP);
            encHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), houseName.getBytes()), Base64.NO_WRAP);
            encAddrLocation = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), addrLocation.getBytes()), Base64.NO_WRAP);
            encOwnerName = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), ownerName.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // second-language code depends on the TSO
            if (tsoCode.equals("68")|| tsoCode.equals("81")) {
                langCode = "3";
                encLangTwo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), langCode.getBytes()), Base64.NO_WRAP);
            }
            // Any other TSO code leaves langCode and encLangTwo unchanged. lang_two is then sent
            // with the value from an earlier call, or null if none was set.
            if (tsoCode.equals("29") || tsoCode.equals("30")||tsoCode.equals("47")||tsoCode.equals("74")) {
                langCode = "2";
                encLangTwo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), langCode.getBytes()), Base64.NO_WRAP);
            }
             if (!serialNo.equals("")&&!serialNo.equals(null)){
                 encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), serialNo.getBytes()), Base64.NO_WRAP);
             }
            if (!nameEng.equals("")&&!nameEng.equals(null)){
                encNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), nameEng.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // Each call creates its own request queue; nothing is shared between the three requests.
        RequestQueue queue = Volley.newRequestQueue(this);
        Request request = new StringRequest(Request.Method.POST, ApiUrls.bilingualUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("EnglishResponse",response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Here both "success" and "save" count as success, and both replies must carry
                    // a new initKey.
                    if (status.equals("success")||status.equals("save")) {
                        memberKeys2 = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys2);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Biligual Entry Added Succesfully",
                                R.drawable.ic_success, listener);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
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
                Log.e("getBiligualError",error.toString());
                if (error instanceof b.a.a.j) {

                    return;
                } else   if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                }else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error in  Loading  Details",R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("house_name", encHouseName);
                params.put("addr_location", encAddrLocation);
                params.put("owner_name", encOwnerName);
                params.put("TsoCode", encTsoCode);
                params.put("DistCode", encDistrictCode);
                params.put("fun_code", encryptedFunCode2);
                params.put("app_no",encApplNo);
                params.put("lang_two",encLangTwo);

                // An empty serialNo goes out as a plain empty string, not encrypted. This check
                // must stay in step with the one above that decides whether encSerialNo was set.
                if (serialNo.equals("")||serialNo.equals(null)) {
                    params.put("serialNo","");
                }else{
                    params.put("serialNo",encSerialNo);
                }

                // Same rule as serialNo: an empty nameEng is sent as a plain empty string, and
                // encNameEng is used only when the check above filled it.
                if (nameEng.equals("")||nameEng.equals(null)) {
                    params.put("nameEng","");
                }else{
                    params.put("nameEng",encNameEng);
                }

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * This method reads no intent extras. rcNo, selectedCertificateCode and certFile must already
     * be set; otherwise the matching encryption throws and the request carries stale or null
     * fields.
     */
    public void saveCardCertificate() {
        ownerNameText=preferences.getString("member_keys", "Error");
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), attachCardAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            certCodeEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(), selectedCertificateCode.getBytes()), Base64.NO_WRAP);
            certFileEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), ownerNameText.getBytes(),certFile.getBytes()), Base64.NO_WRAP);

        }catch (Exception e){
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,ApiUrls.certificateAddUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("GetSuccess_Response",response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Same status handling as saveCertificate: "update" or "save" rotates the key,
                    // "error" and "fail" show the server's message.
                    if (status.equals("update")||status.equals("save")) {
                        newInitKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restartActivity();
                            }
                        };
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate,Press Submit To Continue...",
                                R.drawable.ic_success, listener);
                    }else  if (status.equals("error")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        JSONObject errorObject=jsonObject2.getJSONObject("data");
                        String errorMessage= errorObject.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,"Network Slow",R.drawable.network_error);

                        }else{
                            DialogHelper dialogHelper=new DialogHelper();
                            dialogHelper.showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        JSONObject jsonObject2 = new JSONObject(response);
                        String  errorMessage= jsonObject2.getString("error_message");
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if (error instanceof b.a.a.j) {

                    return;
                } else if (error instanceof com.android.volley.ServerError) {
                    return;
                } else   if (error instanceof com.android.volley.TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    DialogHelper dialogHelper=new DialogHelper();
                    dialogHelper.showDialog(UploadCertificate.this,"Error Saving  Card Certificate",R.drawable.network_error);

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity",activityEncoded2);
                params.put("initHash",initHash);
                params.put("funCode",encFunCode);
                params.put("applNo",applNoEncoded2);
                params.put("rcNo",encRcNo);
                params.put("certCode",certCodeEncoded);
                params.put("certfile",certFileEncoded);


                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

}
