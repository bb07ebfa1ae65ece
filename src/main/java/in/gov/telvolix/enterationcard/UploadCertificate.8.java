package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import in.gov.telvolix.enterationcard.h.ApplicationItem3;
import in.gov.telvolix.enterationcard.h.CertificateEntry;
import in.gov.telvolix.enterationcard.h.MemberItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a ration card application that loads certificate and family-member lists and collects
 * a bank account for one member. Every request value is encrypted with aesKey plus a key issued by
 * the server. Each successful response returns the next key, stored under "member_keys" in the
 * default SharedPreferences, so calls must run one after another and each must read the latest
 * stored key.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {
    Spinner certificateSpinner, memberSpinner, memberSpinner2, bankSpinner, districtSpinner, branchSpinner;
    SharedPreferences preferences;
    String newInitKey, certificateMemberKeys, memberKeys2, memberKeys3, bankMemberKeys;
    String initHash;
    String aesKey;
    String functionCode, rcNo;
    String applicationNumber, member_serial;
    LinearLayout familyMemberLayout, certificateLayout;
    ProgressDialog progressDialog;
    TextView messageText, infoText;
    TextView infoText2, messageView;
    TextView attachedFileView;
    String bankMembersAction = "getAccount_holders";
    String saveBankAction = "saveBank";
    String saveFlag = "Y";
    ArrayList<String> certificateNames;
    ArrayList<CertificateEntry> certificateEntryList;
    String selectedCertificateCode,parameterValue;
    String appDataKey = "appdata";
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    String selectedSerialNo;
    File certificateFile;

    ArrayList<ApplicationItem3> bankMembers;
    ArrayList<String> bankMemberNames;
    String activityEncoded, rcNoEncoded, applNoEncoded, activityEncoded2, applNoEncoded2, encRcNo, encTsoCode;
    String bankYsEncoded,bankNameEncoded,bankHolderEncoded,bankBranchEncoded,accountNoEncoded,accountNoConfirmEncoded,bankDistrictEncoded;

    EditText accountNoField, accountNoConfirmField;
    String memberName,accountNo,accountNoConfirm,bankCode,districtCode,selectedBranch;
    String selectedMemberSerial,selectedMemberName,saveBankActivityEncoded,encFunCode;


    public void loadCertificates() {
        try {
            // Each value is encrypted with aesKey and memberKeys2, then Base64-encoded with
            // NO_WRAP so it stays a single line inside the form body. If encryption throws, the
            // error is only printed and the request still goes out with whatever these fields
            // already held, which is null on the first call.
            activityEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys2.getBytes(), appDataKey.getBytes()), Base64.NO_WRAP);
            rcNoEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys2.getBytes(),  rcNo.getBytes()), Base64.NO_WRAP);
            applNoEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable so the user cannot act while the request is in flight.
        // Both the success and the error listener dismiss it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("savedApplications", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            if (statusResponse.equals("success")) {
                                // keep the key returned by the server for the next request
                                certificateMemberKeys = object.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", certificateMemberKeys);
                                editor.apply();
                                loadCertificateGrid();

                                // Each list is read only when its key is present in the response.
                                // A missing key leaves that spinner as it was.
                                if (object.has("cardcertificate")) {
                                    if (object.optString("cardcertificate") != "null") {

                                        JSONArray cardCertificates = object.getJSONArray("cardcertificate");
                                        for (int i = 0; i < cardCertificates.length(); i++) {
                                            JSONObject certificateObject = cardCertificates.getJSONObject(i);
                                            CertificateEntry certificateEntry = new CertificateEntry();
                                            // A placeholder row is added before the first server
                                            // row, in both the entry list and the name list. This
                                            // keeps the two lists the same length, so a spinner
                                            // position indexes both.
                                            if (i == 0) {
                                                certificateEntry.setCertificateCode("0");
                                                certificateEntry.setCertificateName("Select Certificate");
                                                certificateEntryList.add(certificateEntry);
                                                certificateNames.add("Select Certificate");
                                                certificateSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                                            }
                                            certificateEntry.setCertificateCode(certificateObject.optString("certificate_code"));
                                            certificateEntry.setCertificateName(certificateObject.optString("certificate_name"));
                                            certificateEntry.setParameterCode(certificateObject.optString("parameter_code"));
                                            certificateEntryList.add(certificateEntry);
                                            certificateNames.add(certificateObject.optString("certificate_name"));
                                            certificateSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                                            certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // parameterValue takes the certificate name here,
                                                    // not the parameter code stored on the entry.
                                                    selectedCertificateCode = certificateEntryList.get(position).getCertificateCode();
                                                    parameterValue = certificateEntryList.get(position).getCertificateName();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });
                                        }
                                    }
                                }
                                if (object.has("familymemcertificate")) {
                                    if (object.optString("familymemcertificate") != "null") {
                                        JSONArray familyMemberCertificates = object.getJSONArray("familymemcertificate");
                                        for (int i = 0; i < familyMemberCertificates.length(); i++) {
                                            JSONObject memberObject = familyMemberCertificates.getJSONObject(i);
                                            MemberItem memberItem = new MemberItem();
                                            if (i == 0) {
                                                memberItem.setSerialNo("0");
                                                memberItem.setName("Select Member");
                                                memberItems.add(memberItem);
                                                memberNames.add("Select Member");
                                                memberSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                            }
                                            memberItem.setSerialNo(memberObject.optString("serial_no"));
                                            memberItem.setName(memberObject.optString("name_mal"));
                                            memberItems.add(memberItem);
                                            memberNames.add(memberObject.optString("name_mal"));
                                            memberSpinner.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // The position counts the placeholder row, so serial
                                                    // numbers are looked up in memberItems, which holds
                                                    // the same number of entries as memberNames.
                                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });
                                        }
                                    }
                                    else{
                                        familyMemberLayout.setVisibility(View.GONE);
                                    }
                                }


                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                String message2 = "Invalid Activity";
                                // The server's "Invalid Activity" error is shown to the user as
                                // "Network Slow". Any other message is shown as it is.
                                if (message.equals(message2)) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Only timeouts get a toast. Any other error type except NetworkError shows a
                // dialog.
                if (volleyError instanceof NetworkError) {
                    // no dialog for network errors
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error in  Loading General Data", R.drawable.network_error);

                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // Only initHash is sent as plain text. The other values are the encrypted fields
                // set at the top of this method.
                param.put("activity", activityEncoded);
                param.put("initHash", initHash);
                param.put("rcNo", rcNoEncoded);
                param.put("applNo", applNoEncoded);
                return param;
            }

        };
        // Volley raises the timeout by timeout × multiplier on each retry. With 5000 ms, 1 retry
        // and 1.0, the retry waits 10000 ms, so a failing call can take about 15 s. A retry
        // resends the same encrypted parameters.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }


    /**
     * Checks run in order: member, bank, district, branch, account number, confirmation, match.
     * Only the first failing check is reported. Returns true only when every check passes.
     */
    public boolean validateBankForm() {
        accountNo = accountNoField.getText().toString();
        accountNoConfirm = accountNoConfirmField.getText().toString();
        // Each spinner is compared by the text of its placeholder row, so these strings must match
        // the placeholder labels exactly.
        if (memberSpinner2.getSelectedItem().toString().trim().equals("Select Member")) {
            memberSpinner2.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT).show();
        } else {
            if (bankSpinner.getSelectedItem().toString().trim().equals("Select Bank")) {
                bankSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Select Bank", Toast.LENGTH_SHORT).show();
            } else {
                if (districtSpinner.getSelectedItem().toString().trim().equals("Select District")) {
                    districtSpinner.setFocusable(true);
                    Toast.makeText(getApplicationContext(), "Select District", Toast.LENGTH_SHORT).show();

                } else {
                    if (branchSpinner.getSelectedItem().toString().trim().equals("Select Branch")) {
                        branchSpinner.setFocusable(true);
                        Toast.makeText(getApplicationContext(), "Select Branch", Toast.LENGTH_SHORT).show();

                    } else {
                        // Account numbers shorter than 11 characters are rejected here. There is
                        // no upper limit and no digit check, and the server can still answer
                        // "Account number length not correct".
                        if (accountNo.equals("") || accountNo.length() < 11) {
                            accountNoField.setError("Type Account Number Correctly");
                        } else if (accountNoConfirm.equals("") || accountNoConfirm.length() < 11) {
                            accountNoConfirmField.setError("Confirm Account Number");
                        } else {
                            if (accountNo.equals(accountNoConfirm)) {
                                return true;
                            } else {
                                Toast.makeText(this, "Account Number Mismath occurs", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void saveBankDetails() {
        // If no key has been stored yet, the literal "Error" is used as the key.
        bankMemberKeys = preferences.getString("member_keys", "Error");
        try {
            // All values are encrypted with the same key read above. The key rotates only after
            // the server answers with save or update.
            saveBankActivityEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), saveBankAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            rcNoEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            bankYsEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), saveFlag.getBytes()), Base64.NO_WRAP);
            bankHolderEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), selectedMemberSerial.getBytes()), Base64.NO_WRAP);
            bankNameEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
            bankDistrictEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            bankBranchEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), selectedBranch.getBytes()), Base64.NO_WRAP);
            accountNoEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), accountNo.getBytes()), Base64.NO_WRAP);
            accountNoConfirmEncoded = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), bankMemberKeys.getBytes(), accountNoConfirm.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }


        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.transferMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Save_Bank_Details", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            // "save" and "update" are both treated as success, and only these
                            // store a new key. On any other status the previous key stays in
                            // preferences.
                            if (statusResponse.equals("save") || statusResponse.equals("update")) {

                                bankMemberKeys = object.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankMemberKeys);
                                editor.apply();
                                View.OnClickListener processToAadhaar = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i ;
                                        // After the success dialog, function code "3" continues to
                                        // ReductionMember. Code "22" finishes this screen and
                                        // starts it again with its original intent. Any other code
                                        // makes the button do nothing.
                                        if(functionCode.equals("3")){
                                            i = new Intent(getApplicationContext(), ReductionMember.class);
                                        }
                                        else if(functionCode.equals("22")){
                                            i = getIntent();
                                            finish();
                                        }
                                        else {
                                            return;
                                        }
                                        startActivity(i);
                                    }
                                };
                                new DialogHelper().showDialog (UploadCertificate.this, "Successfully Added Your Bank Account", R.drawable.ic_success, processToAadhaar);
                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                            else if (statusResponse.equals("fail")) {
                                JSONObject obj = new JSONObject(response);
                                String message = obj.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                            else if (statusResponse.equals("Account number length not correct")) {
                                JSONObject obj = new JSONObject(response);
                                String message="Account Number Is Not Valid";
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (volleyError instanceof NetworkError) {
                    // no dialog for network errors
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Your Bank Details", R.drawable.network_error);

                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // These names must match what the transfer endpoint expects. This endpoint uses
                // "app_no", while the other two use "applNo".
                param.put("activity", saveBankActivityEncoded);
                param.put("initHash", initHash);
                param.put("funCode", encFunCode);
                param.put("rcNo", rcNoEncoded);
                param.put("app_no", applNoEncoded2);
                param.put("bank_ys", bankYsEncoded);
                param.put("bank_holder", bankHolderEncoded);
                param.put("bank_name", bankNameEncoded);
                param.put("bank_district", bankDistrictEncoded);
                param.put("bank_branch", bankBranchEncoded);
                param.put("account_no", accountNoEncoded);
                param.put("account_no_cf", accountNoConfirmEncoded);
                return param;
            }

        };
        // Same retry as above: 5000 ms, then 10000 ms on the single retry. A saved account may
        // reach the server twice if the first reply is slow.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    public void loadBankMembers() {
        // Reads the key stored by the previous successful call, or "Error" if none has been
        // stored.
        memberKeys3 = preferences.getString("member_keys", "Error");
        // Names are cleared so repeated loads do not add the same members to the spinner again.
        bankMemberNames.clear();
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys3.getBytes(), bankMembersAction.getBytes()), Base64.NO_WRAP);
            // funCode carries functionCode and rcNo carries rcNo. The field names do not follow
            // the values they hold.
            encRcNo = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applNoEncoded2 = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtils.encrypt(aesKey.getBytes(), memberKeys3.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("BankMembers", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            String statusResponse = object.getString("status");
                            if (statusResponse.equals("success")) {
                                // The key is stored before loadBanks() is called and before the
                                // member list is parsed. A missing "data" array throws after the
                                // key has already changed.
                                newInitKey = object.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                               loadBanks();
                                // A missing or non-array "data" throws JSONException. It is caught
                                // below, so the member spinner is simply not filled.
                                JSONArray cardCertificates = object.getJSONArray("data");
                                for (int i = 0; i < cardCertificates.length(); i++) {
                                    JSONObject certificateObject = cardCertificates.getJSONObject(i);
                                    ApplicationItem3 applicationItem = new ApplicationItem3();
                                    // The "Select Member" placeholder goes in first, so
                                    // validateBankForm can detect that no member was chosen.
                                    if(i==0){
                                        applicationItem.setSerialNo("0");
                                        applicationItem.setName("Select Member");
                                        bankMembers.add(applicationItem);
                                        bankMemberNames.add("Select Member");
                                        memberSpinner2.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, bankMemberNames));
                                    }
                                    applicationItem.setSerialNo(certificateObject.optString("serialNo"));
                                    applicationItem.setName(certificateObject.optString("nameEng"));
                                    bankMembers.add(applicationItem);
                                    bankMemberNames.add(certificateObject.optString("nameEng"));
                                    memberSpinner2.setAdapter(new ArrayAdapter( getApplicationContext(), R.layout.simple_spinner_item, bankMemberNames));
                                    memberSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The serial and name picked here are what
                                            // saveBankDetails encrypts as the account holder.
                                            selectedMemberSerial = bankMembers.get(position).getSerialNo();
                                            selectedMemberName = bankMembers.get(position).getName();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            } else if (statusResponse.equals("error")) {
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                String message = data.getString("errorMessage");
                                String message2 = "Invalid Activity";
                                if (message.equals(message2)) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, message, R.drawable.network_error);

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();
                // Network, server and authentication errors close the dialog without telling the
                // user. Timeouts and other errors fall through to the generic dialog.
                Log.e("getSaveCertificateError", volleyError.toString());
                // no dialog for network, server or authentication errors
                if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof ServerError) {
                } else if (volleyError instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);

                }

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("activity", activityEncoded2);
                param.put("initHash", initHash);
                param.put("funCode", encRcNo);
                param.put("rcNo", encTsoCode);
                param.put("applNo", applNoEncoded2);
                return param;
            }

        };
        // Same retry as above: 5000 ms, then 10000 ms on the single retry.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);

    }
}
