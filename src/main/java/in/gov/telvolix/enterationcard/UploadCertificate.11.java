package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.CertificateEntry;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that loads bank and certificate lists and sends the final submission. Every request sends
 * its fields encrypted with the key currently stored under "member_keys". initHash is the only
 * field sent as is.
 */
public class UploadCertificate extends android.support.v7.app.e implements View.OnClickListener {
    Spinner bankSpinner;
    ArrayList<BankItem> bankItems;
    ArrayList<String> bankNames;
    String aesKey, initHash, applicationNumber, functionCode, memberName, textValue, bankCode;
    String certificateActivity, activityType, newInitKey, selectedCertificateCode;
    SharedPreferences preferences;
    String certInitKey, encryptedActivity3;
    ArrayList<CertificateEntry> certificateEntryList;
    String encryptedFunCode2;
    ArrayList<String> certificateNames;
    String encDistrictCode, encryptedRcNo3, encTsoCode, encApplNo, memberKeys2, encFunCode, activityEncoded2;
    String accessDate, encBankFunCode, rcNo, finalMemberKey;
    TextView houseNames;
    ProgressDialog progressDialog;
    TextView messageText, messageView, infoText, infoText2;
    String districtCode2, tsoCode;
    File certificateFile;
    Spinner memberSpinner, certificateSpinner;
    LinearLayout certificateLayout;
    ArrayList<String> memberNames;
    // Action names sent to the server in encrypted form
    String bankNameAction = "getBank_name";
    String certificateAction = "getCertificate";
    String finalSubmitAction = "finalSubmitData";
    String finalSubmitNoCardAction = "FinalSubmitNoCard";
    String submitAction2 = "submit";

    public void loadBanks() {
        // The key must be read here, at call time. A success response replaces it, so a value
        // cached from an earlier request would encrypt with an outdated key.
        encFunCode = preferences.getString("member_keys", "Error");

        bankNames.clear();
        // Request fields are encrypted with the session key stored under "member_keys"
        try {
            // NO_WRAP keeps the Base64 text free of line breaks, so each value travels as one form
            // field.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), encFunCode.getBytes(), bankNameAction.getBytes()), Base64.NO_WRAP);
            encBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), encFunCode.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new queue is built for every call, and the request runs asynchronously. The listeners
        // below fire later on the main thread.
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, CommonFunctions.getBank_name, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getBankName_response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {

                        // The server returns the next key with every success. It must be stored
                        // before any other request is made, because the following call reads
                        // "member_keys" to encrypt.
                        newInitKey = jsonObject.getString("initKey");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", newInitKey);
                        editor.apply();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            BankItem bankItem = new BankItem();

                            // A placeholder with code "0" is put at position 0, so spinner
                            // positions match bankItems indices. With three banks returned,
                            // positions 1 to 3 map to them. If "data" is empty, no placeholder is
                            // added and no adapter is set.
                            if (i == 0) {
                                bankItem.setBankCode("0");
                                bankItem.setBankName("Select Bank");
                                bankItems.add(bankItem);
                                bankNames.add("Select Bank");
                                bankSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, bankNames));
                            }
                            bankItem.setBankCode(jsonObject1.optString("bankCode"));
                            bankItem.setBankName(jsonObject1.optString("bankName"));
                            bankItems.add(bankItem);
                            bankNames.add(jsonObject1.optString("bankName"));
                            // The adapter is rebuilt on every pass. The list is complete only
                            // after the last iteration.
                            bankSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, bankNames));

                            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The spinner position indexes straight into bankItems, so the
                                    // two lists must stay in the same order.
                                    bankCode = bankItems.get(i).getBankCode();

                                    // Position 0 is the "Select Bank" placeholder. Districts are
                                    // fetched only for a real bank, and the house name field is
                                    // reset when that happens.
                                    if (bankSpinner.getSelectedItemPosition() != 0) {
                                        fetchDistricts();
                                        houseNames.setText("");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                    } else if (resStatus.equals("error")) {
                        // The response is parsed again here. The error text sits in
                        // data.errorMessage, not at the top level.
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        // The server's "Invalid Activity" is shown to the user as "Network Slow".
                        // Any other message is shown as received.
                        if (errorMessages.equals("Invalid Activity")) {
                            new ErrorDialog().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new ErrorDialog().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("getSaveCertificateError", error.toString());
                // Network, server and auth failures are dropped without a dialog, and only the
                // progress dialog is closed. Timeouts and parse errors show "Error".
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new ErrorDialog().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", activityEncoded2);
                param.put("initHash", initHash);
                param.put("funCode", encBankFunCode);


                return param;
            }
        };
        // The first attempt waits 5000 ms. Volley's default policy retries once and adds timeout
        // times multiplier, so the retry waits 5000 + 5000 × 1 = 10000 ms.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    public void submitApplication2() {
        // Same key rule as loadBanks: read the current session key, not a cached one.
        finalMemberKey = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), finalSubmitAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Final Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, CommonFunctions.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Log.e("FinalSubmitResponse", response.toString());

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // "accessdate" is read before "status", so it must be present in error replies
                    // too. If it is missing, getString throws, the catch prints the trace, and no
                    // dialog is shown.
                    accessDate = jsonObject.getString("accessdate");
                    final String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {
                        // This branch does not store a new initKey. The stored key stays unchanged
                        // after a final submit.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        // Each objection status flag is removed with commit, which writes
                        // synchronously. The flags are gone before the success dialog appears.
                        preferences.edit().remove("getObjectionsStatus").commit();
                        preferences.edit().remove("transferObjStatus").commit();
                        preferences.edit().remove("getAddObjStatus").commit();
                        preferences.edit().remove("getProfObjStatus").commit();
                        preferences.edit().remove("getReduMemObjStatus").commit();
                        preferences.edit().remove("getChngeResObjStatus").commit();
                        preferences.edit().remove("getTranfrCrdObjStatus").commit();
                        preferences.edit().remove("OwnrshpChngeObjStatus").commit();
                        preferences.edit().remove("surrendrcardObjStatus").commit();
                        preferences.edit().remove("getArdChangeObjStatus").commit();
                        preferences.edit().remove("DupRcObjStatus").commit();
                        preferences.edit().remove("AddrChngeObjStatus").commit();
                        preferences.edit().remove("lpgObjStatus").commit();
                        preferences.edit().remove("bankObjStatus").commit();
                        preferences.edit().remove("getGeneralObjStatus").commit();

                        // The editor obtained above holds no changes, so this apply writes
                        // nothing.
                        editor.apply();
                        ErrorDialog errorDialog = new ErrorDialog();

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The application number is shown only after the user taps the
                                // success dialog.
                                showPopup(view);
                            }
                        };
                        errorDialog.showDialogWithListener(UploadCertificate.this, "Application Submitted Successfully, Please Note The Application Number For Further Processing...", R.drawable.ic_success, listener);
                    } else if (resStatus.equals("error")) {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        if (errorMessages.equals("Invalid Activity")) {
                            new ErrorDialog().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new ErrorDialog().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("ErrorResponse", error.toString());

                // Only NetworkError is silent here. Server, auth and timeout errors all show the
                // retry message.
                if (error instanceof NetworkError) {

                } else {
                    new ErrorDialog().showDialog(UploadCertificate.this, "Error While Final Submitting,Try Again ", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", encryptedActivity3);
                param.put("initHash", initHash);
                param.put("funCode", encryptedFunCode2);
                param.put("rcNo", encryptedRcNo3);
                param.put("applNo", encApplNo);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Variant of the final submit that sends TSO and district codes instead of the card number.
     * The launching intent must carry "district_code" and "tso_code" extras. Without extras,
     * getExtras() returns null and this line throws.
     */
    public void submitApplicationWithTso(){
        finalMemberKey = preferences.getString("member_keys", "Error");
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            // This variant uses the "FinalSubmitNoCard" action, so the server tells the two submit
            // paths apart by the action field.
            encryptedActivity3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), finalSubmitNoCardAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // rcNo is encrypted, but this variant's getParams never sends it.
            encryptedRcNo3 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), finalMemberKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Final Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, CommonFunctions.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Log.e("FinalSubmitResponse", response.toString());

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    accessDate = jsonObject.getString("accessdate");
                    final String resStatus = jsonObject.getString("status");

                    if (resStatus.equals("success")) {
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        // Only the new-card and additional-transfer flags are cleared here. The
                        // card-based submit clears a different set.
                        preferences.edit().remove("getnewRcObjStatus").commit();
                        preferences.edit().remove("getaddtransObjStatus").commit();
                        editor.apply();
                        ErrorDialog errorDialog = new ErrorDialog();

                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                showPopup(view);
                            }
                        };
                        errorDialog.showDialogWithListener(UploadCertificate.this, "Application Submitted Successfully, Please Note The Application Number For Further Processing...", R.drawable.ic_success, listener);
                    } else if (resStatus.equals("error")) {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMessages = data.getString("errorMessage");

                        if (errorMessages.equals("Invalid Activity")) {
                            new ErrorDialog().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                        } else {
                            new ErrorDialog().showDialog(UploadCertificate.this, errorMessages, R.drawable.network_error);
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
                Log.e("ErrorResponse", error.toString());

                if (error instanceof NetworkError) {

                } else {
                    new ErrorDialog().showDialog(UploadCertificate.this, "Error While Final Submitting,Try Again ", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", encryptedActivity3);
                param.put("initHash", initHash);
                param.put("funCode", encryptedFunCode2);
                param.put("tsoCode", encTsoCode);
                param.put("distCode", encDistrictCode);
                param.put("applNo", encApplNo);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * Uses memberKeys2 as the key instead of reading "member_keys", so memberKeys2 must be set
     * before this is called.
     */
    public void loadCertificates2() {
        try {
            certificateActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            memberName = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // The activityType field is the encrypted "submit" action.
            activityType =Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), submitAction2.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, CommonFunctions.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("CertificateRes", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The new key is stored before "status" is checked. Any reply that carries
                    // "initKey" replaces the session key, even if its data later fails to parse.
                    certInitKey = jsonObject.getString("initKey");

                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("member_keys", certInitKey);
                    editor.apply();

                    // The grid is loaded before the certificate list is parsed. It runs even when
                    // "data" turns out to be missing.
                    loadCertificateGrid();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        CertificateEntry certificateEntry = new CertificateEntry();

                        // Position 0 holds the placeholder with certificate code "0". Spinner
                        // positions then index directly into certificateEntryList.
                        if (i == 0) {
                            certificateEntry.setCertificateCode("0");
                            certificateEntry.setCertificateName("Select Certificate");
                            certificateEntryList.add(certificateEntry);
                            certificateNames.add("Select Certificate");
                            memberSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                        }
                        certificateEntry.setCertificateCode(jsonObject1.optString("certificateCode"));
                        certificateEntry.setCertificateName(jsonObject1.optString("certificateName"));
                        certificateEntryList.add(certificateEntry);

                        certificateNames.add(jsonObject1.optString("certificateName"));
                        certificateSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                        certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // If the placeholder stays selected, selectedCertificateCode is
                                // "0".
                                selectedCertificateCode = certificateEntryList.get(i).getCertificateCode();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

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
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof NetworkError) {

                } else if (error instanceof TimeoutError) {
                    // Timeouts get a toast rather than a dialog. Network errors get neither.
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                } else {
                    new ErrorDialog().showDialog(UploadCertificate.this, "Error Loading Signed Certificate List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("activity", certificateActivity);
                param.put("initHash", initHash);
                param.put("funCode", memberName);
                param.put("activityType", activityType);

                return param;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }
}
