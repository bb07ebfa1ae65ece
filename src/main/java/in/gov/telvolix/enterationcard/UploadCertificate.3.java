package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.CertificateEntry;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.adapter.MemberNameAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Screen that loads member, certificate and corrected-member lists from the server
// and fills the spinners and lists.
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {
    Button submitButton;
    Button submitButton2;
    Button cancelButton;
    String aesKey;
    String initHash;
    String applicationNumber;
    RecyclerView bilingualMemberRecycler;
    String functionCode;
    String encryptedActivity;
    RecyclerView.Adapter bilingualAdapter;
    String encryptedFunCode;
    private List<AadhaarMember> aadhaarMembers;
    String applicationNo;
    String encryptedRcNo;
    String correctedInitKey;
    String selectedMemberName;
    String selectedSerialNo;
    String certificateActivity;
    String activityType;
    String selectedCertificateCode;
    SharedPreferences preferences;
    ArrayList<String> requiredMemberIds;
    String submitInitKey;
    ArrayList<CertificateEntry> certificateEntryList;
    String encryptedFunCode2;
    ArrayList<String> certificateNames;
    String encDistrictCode;
    String encTsoCode;
    String encApplNo;
    String memberKeys2;
    String rcNo;
    String encActivity;
    ProgressDialog progressDialog;
    TextView messageText;
    String districtCode2;
    String tsoCode;
    TextView infoText2;
    int memberCount;
    TextView messageView;
    File certificateFile;
    Spinner memberSpinner;
    Spinner certificateSpinner;
    ArrayList<MemberItem> memberItems;
    LinearLayout certificateLayout;
    ArrayList<String> memberNames;
    String certificateAction = "getCertificate";
    String partBFamilyAction = "getPartB_family";
    String relationSource = "load_selectedMember";
    String purmbook = "final_submit";

    /*********
     * Loads the family members into the bilingual member list
     ***********/
    public void loadBilingualMembers() {
        // The second key argument for every encryption below is the last initKey the server
        // returned, stored under "member_keys"; "Error" is used when none has been saved yet.
        memberKeys2 = preferences.getString("member_keys", "Error");
        // getExtras() must be non-null here; a missing "district_code" or "tso_code" yields null,
        // and its getBytes() call then throws inside the try below.
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        // Cleared first so a repeated load does not append the same members twice.
        aadhaarMembers.clear();
        try {
            // All five values share one try block: the first exception skips the rest, those
            // fields keep whatever they held before, and the request is still sent.
            encActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set dialog style show
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so the dialog stays until one of the two listeners dismisses it.
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog also closes when the JSON below fails to
                // parse.
                progressDialog.dismiss();
                Log.e("member_biligual_data", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // Each success carries a fresh initKey; it replaces memberKeys2 and is
                        // saved so the next request encrypts with it.
                        memberKeys2 = parentObject.getString("initKey");
                        //After getting initialize key saved to preferences
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", memberKeys2);
                        preEditor.apply();
                        if (parentObject.has("data") && parentObject.optString("data") != "null") {
                            // If "data" is present but not an array, getJSONArray throws and the
                            // catch below only logs it, leaving the list empty after the clear
                            // above.
                            JSONArray dataArray = parentObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Ends equal to the array length; it stays unchanged when the
                                // array is empty.
                                memberCount = dataArray.length();
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                AadhaarMember aadhaarMember = new AadhaarMember();
                                aadhaarMember.setSerialNo(jsonObject.optString("serialNo"));
                                aadhaarMember.setName(jsonObject.optString("name_eng"));
                                aadhaarMembers.add(aadhaarMember);
                            }
                            // A new adapter is built on every load, handed the same list and the
                            // current tsoCode.
                            bilingualAdapter = new MemberNameAdapter(aadhaarMembers, getApplicationContext(), tsoCode);
                            bilingualMemberRecycler.setAdapter(bilingualAdapter);
                        }
                    } else if (status.equals("error")) {
                        // An error response must carry data.errorMessage, otherwise this throws
                        // and is only logged. "Invalid Activity" is shown to the user as a slow
                        // network.
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body, not when the request is created, so a
                // later load that rewrites these shared fields first changes what this request
                // sends.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);

                return params;
            }
        };

        //Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each call makes its own RequestQueue; the request runs asynchronously and this method
        // returns at once.
        queue.add(stringRequest);
    }

    /*********
     * Loads the family members into the member spinner
     ***********/
    public void loadMemberSpinner() {

        Intent intent1 = getIntent();
        Bundle bundles = intent1.getExtras();
        // Same extras as loadBilingualMembers, and the same fields: both methods write
        // encActivity, encryptedFunCode2, encDistrictCode, encTsoCode and encApplNo.
        districtCode2 = bundles.getString("district_code");
        tsoCode = bundles.getString("tso_code");
        try {
            // Encrypted with the in-memory memberKeys2; this method does not reread "member_keys"
            // from preferences.
            encActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), partBFamilyAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            encTsoCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        //Set dialog style show
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("member_response_data", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // The returned initKey is kept in memberKeys2 and saved before
                        // reloadCertificateList is called, so that call comes after the new key is
                        // stored.
                        memberKeys2 = parentObject.getString("initKey");
                        //After getting initialize key saved to preferences
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", memberKeys2);
                        preEditor.apply();
                        reloadCertificateList();
                        if (parentObject.has("data") && parentObject.optString("data") != "null") {
                            JSONArray dataArray = parentObject.getJSONArray("data");
                            //Clear data
                            memberNames.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                //Fetching Data
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                MemberItem memberItem = new MemberItem();
                                // The "Select Member" label goes in once, ahead of the first
                                // member's name, so memberNames is the placeholder followed by one
                                // name per entry. With an empty array nothing is added.
                                if (i == 0) {
                                    memberItem.setSerialNo("0");
                                    memberItem.setName("Select Member");
                                    memberItems.add(memberItem);
                                    memberNames.add("Select Member");
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                }
                                //Set the family member's serialNo and name_eng
                                memberItem.setSerialNo(jsonObject.optString("serialNo"));
                                memberItem.setName(jsonObject.optString("name_eng"));
                                memberItems.add(memberItem);

                                //load member data in spinner
                                memberNames.add(jsonObject.optString("name_eng"));
                                // Serial numbers of every listed member, without the placeholder.
                                requiredMemberIds.add(jsonObject.optString("serialNo"));
                                // The adapter and listener are replaced on every pass; the last
                                // pass leaves the full name list in place.
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Looks up memberItems by spinner position, which holds
                                        // only while memberItems and memberNames have the same
                                        // length and order.
                                        selectedSerialNo = memberItems.get(position).getSerialNo();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        }
                    } else if (status.equals("error")) {
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("app_no", encApplNo);

                return params;
            }
        };

        // Volley's DefaultRetryPolicy with 5000 ms, the default single retry and backoff 1.0 gives
        // 5000 ms for the first attempt and 10000 ms for the retry, about 15 s before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }



    //api call for corrected member list
    public void loadCorrectedMembers2() {

        try {
            // Uses "load_selectedMember" as the activity and also encrypts rcNo, which must be
            // non-null before this call.
            encryptedActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), relationSource.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applicationNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = Volley.newRequestQueue(this);
        // Posts to residenceStatusUrl; the application number goes under "applNo" here, not
        // "app_no".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("CorrectedResidentialM", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // The new initKey is saved to "member_keys" only; memberKeys2 in memory is
                        // not updated here.
                        correctedInitKey = parentObject.getString("initKey");
                        //After Getting inittialize key
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", correctedInitKey);
                        preEditor.apply();
                        // No has("data") check: a missing or non-array "data" throws after the key
                        // was already saved, and the spinner is not filled.
                        JSONArray jsonArray = parentObject.getJSONArray("data");
                        reloadCertificateList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberItem memberItem = new MemberItem();
                            if (i == 0) {
                                memberItem.setSerialNo("0");
                                memberItem.setName("Select Member");
                                memberItems.add(memberItem);
                                // memberNames is not cleared in this method, so calling it again
                                // appends to the earlier names.
                                memberNames.add("Select Member");
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            }
                            //Set the family member's serialNo and memberName
                            memberItem.setSerialNo(jsonObject.optString("serialNo"));
                            memberItem.setName(jsonObject.optString("memberName"));
                            memberItems.add(memberItem);
                            memberNames.add(jsonObject.optString("memberName"));

                            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                    // This listener also records the member name, unlike the one
                                    // in loadMemberSpinner.
                                    selectedMemberName = memberItems.get(position).getName();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        //If Any error Comes
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Corrected MemberList", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("applNo", applicationNo);
                params.put("rcNo", encryptedRcNo);

                return params;
            }
        };

//Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    //api call for certificate list
    public void loadCertificateList() {
        try {
            // Three values are encrypted: the "getCertificate" action, funCode, and "final_submit"
            // as the activityType.
            certificateActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), certificateAction.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            activityType = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), purmbook.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        //Let's call Request Queue
        RequestQueue queue = Volley.newRequestQueue(this);
        // Posts to commonFunctionUrl; the body carries no district, TSO or application number.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmittedCertificate_rs", response.toString());
                try {
                    JSONObject parentObject = new JSONObject(response);
                    String status = parentObject.getString("status");
                    if (status.equals("success")) {
                        // Saved as the new "member_keys" before loadCertificateGrid runs; the
                        // spinner is filled from "data" afterwards.
                        submitInitKey = parentObject.getString("initKey");
                        //After Getting inittialize key
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor preEditor = preferences.edit();
                        preEditor.putString("member_keys", submitInitKey);
                        preEditor.apply();
                        loadCertificateGrid();
                        // Read after loadCertificateGrid has been called, so a missing "data"
                        // throws only after that call.
                        JSONArray jsonArray = parentObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CertificateEntry certificateEntry = new CertificateEntry();
                            if (i == 0) {
                                certificateEntry.setCertificateCode("0");
                                certificateEntry.setCertificateName("Select Certificate");
                                certificateEntryList.add(certificateEntry);
                                // certificateNames and certificateEntryList are never cleared
                                // here, so a reload appends after earlier entries.
                                certificateNames.add("Select Certificate");
                                certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                            }
                            certificateEntry.setCertificateCode(jsonObject.optString("certificateCode"));
                            certificateEntry.setCertificateName(jsonObject.optString("certificateName"));
                            certificateEntryList.add(certificateEntry);
                            certificateNames.add(jsonObject.optString("certificateName"));

                            certificateSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, certificateNames));
                            certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position indexes certificateEntryList, which is filled in
                                    // step with certificateNames.
                                    selectedCertificateCode = certificateEntryList.get(position).getCertificateCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        //If Any error Comes
                        String errorcode = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorcode.equals("Invalid Activity")) {
                            // Here "Invalid Activity" is reported as "Poor Connection" rather than
                            // "Network Slow".
                            new DialogHelper().showDialog(UploadCertificate.this, "Poor Connection", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, errorcode, R.drawable.network_error);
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
                //Logging error message
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    //No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Certificate List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", certificateActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("activityType", activityType);
                return params;
            }
        };

//Timeout period
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
}
