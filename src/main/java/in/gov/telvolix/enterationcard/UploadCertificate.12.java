package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.adapter.CertificateListAdapter;
import in.gov.telvolix.enterationcard.h.AddedCertificate;
import in.gov.telvolix.enterationcard.h.MemberItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for attaching certificates to family members. It loads the member list, or the full
 * member list, for the spinner, then the grid of certificates already added for the application.
 * The behaviour varies by functionCode.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {
    ProgressDialog progressDialog;
    String initHash, encActivity, encryptedFunCode, allMemberActivity = "allMember", encryptedRcNo;
    SharedPreferences preferences;
    String memberKeys;
    String loadMemberActivity = "loadMember", aesKey, rcNo, memberKeys2,
            gridActivity = "certUploadMemGrid", encryptedActivity2;
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    TextView headerText;
    TextView warningText;
    TextView headerText2;
    Button uploadButton, submitButton;
    String selectedSerialNo;
    Spinner memberSpinner, certificateSpinner;
    String functionCode, memberUrl;
    String districtCode2, tsoCode;
    RecyclerView addedCertRecycler;
    RecyclerView.Adapter certificateAdapter;
    private List<AddedCertificate> addedCertificateList;
    LinearLayout certificateLayout, addedLayout, addedCertificatesLayout, familyMemberLayout, certSpinnerLayout, headerLayout;
    String applicationNumber;
    String gridInitKey;
    String professionInitKey;
    String applicationStatus = "", activityName;
    /**
     * "1" until every id in requiredMemberIds has a certificate, then "2".
     */
    String applicationStep = "1";
    String encryptedFunCode2, encDistrictCode, encryptedApplicationNo, encryptedRcNo2;
    String encryptedProfessionRcNo;
    String encryptedProfessionActivity;
    String encTsoCode;
    String encryptedObjections;
    String objections;
    String rcNoValue;
    ArrayList<String> requiredMemberIds;
    ArrayList<String> correctionList;
    File certificateFile;

    public void loadCertificateGrid() {

        // Falls back to the literal "Error" when no key has been stored yet, and that string then
        // becomes the encryption key.
        memberKeys = preferences.getString("member_keys", "Error");
        // The district and TSO extras are read only for codes "21" and "1". Other codes keep
        // whatever districtCode2 and tsoCode already held, and those values are still passed to
        // the adapter.
        if (functionCode.equals("21") || functionCode.equals("1")) {
            districtCode2 = getIntent().getExtras().getString("district_code");
            tsoCode = getIntent().getExtras().getString("tso_code");
        }
        // For code "18" the added section is shown before the request, even if the grid later
        // comes back empty.
        if (functionCode.equals("18")) {
            addedLayout.setVisibility(View.VISIBLE);
        }

        try {
            // Each value is encrypted with the stored "member_keys" value and Base64 encoded
            // without line breaks. A failure in any call leaves that field and the later ones
            // holding their earlier values, and the request is still sent.
            encryptedActivity2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), gridActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            if (functionCode.equals("21") || functionCode.equals("1")) {
                encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP);
            } else {
                encryptedRcNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            }
            encryptedApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable so the user cannot dismiss it mid-request. Both listeners dismiss it
        // first, so it never outlives the response.
        progressDialog.setCancelable(false);

        RequestQueue event = Volley.newRequestQueue(this);
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.certUploadMemGrid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("MemberGrid_Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {

                                // Every successful response returns a fresh initKey. It replaces
                                // "member_keys" so the next encrypted request uses it, and apply()
                                // makes the new value visible to later reads straight away.
                                gridInitKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                pref.putString("member_keys", gridInitKey);
                                pref.apply();
                                // Cleared before refilling so a repeated load replaces rows
                                // instead of appending to them. An empty appData leaves the
                                // adapter with an empty list.
                                addedCertificateList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    addedLayout.setVisibility(View.VISIBLE);
                                    JSONObject certificateObject = jsonArray.getJSONObject(i);
                                    AddedCertificate addedCertificate = new AddedCertificate();

                                    addedCertificate.setMemberId(certificateObject.optString("memId"));
                                    addedCertificate.setCertificateCode(certificateObject.optString("certCode"));
                                    addedCertificate.setCertificateName(certificateObject.optString("certName"));
                                    if (functionCode.equals("1")) {

                                        correctionList.add(certificateObject.optString("memId"));
                                        // Every required member has a certificate: move on to the next step
                                        if (correctionList.containsAll(requiredMemberIds)) {
                                            System.out.println("Yup, they're in there!");

                                            // Step "2" marks that all required members are
                                            // covered. The family member picker is hidden and the
                                            // certificate list for that step is loaded.
                                            applicationStep = "2";
                                            familyMemberLayout.setVisibility(View.GONE);
                                            loadCertificateList2();
                                            // The submit button stays hidden for either server
                                            // wording of a submitted application.
                                            if (applicationStatus.equals("Submitted Application") || applicationStatus.equals("Application is Submitted")) {
                                                submitButton.setVisibility(View.GONE);
                                            } else {
                                                submitButton.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            submitButton.setVisibility(View.GONE);
                                            System.out.println("Yup,Not Maching");
                                        }
                                    }

                                    addedCertificateList.add(addedCertificate);
                                }
                                certificateAdapter = new CertificateListAdapter(addedCertificateList, getApplicationContext(), functionCode, applicationNumber, memberUrl, applicationStatus, activityName,
                                        districtCode2, tsoCode, objections);
                                addedCertRecycler.setAdapter(certificateAdapter);

                            } else {
                                // Codes 18, 9, 27, 20, 5, 19 and 24 keep the outer added section
                                // visible and hide only the inner certificates layout. Every other
                                // code hides the whole added section.
                                LinearLayout hiddenLayout = addedLayout;
                                if (functionCode.equals("18") || functionCode.equals("9")
                                        || functionCode.equals("27") || functionCode.equals("20")
                                        || functionCode.equals("5") || functionCode.equals("19") || functionCode.equals("24")) {
                                    addedLayout.setVisibility(View.VISIBLE);
                                    hiddenLayout = addedCertificatesLayout;
                                }
                                hiddenLayout.setVisibility(View.GONE);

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
                        Log.e("getCertificateErrorRs", error.toString());
                        // A NetworkError shows nothing. A timeout shows a toast, and any other
                        // error shows the dialog.
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("activity", encryptedActivity2);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("applNo", encryptedApplicationNo);
                // This branch must match the one in the encryption block. For "21" and "1" only
                // distCode is filled and sent. Any other code sends rcNo, so a code added to one
                // list but not the other posts a param that was never set.
                if (functionCode.equals("21") || functionCode.equals("1")) {
                    params.put("distCode", encDistrictCode);
                } else {
                    params.put("rcNo", encryptedRcNo2);
                }

                return params;
            }
        };

        // Volley's default policy with a 5000 ms first timeout. With one retry and a multiplier of
        // 1, the retry waits 5000 + 5000 × 1 = 10000 ms before a TimeoutError.
        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }

    //Member Spinner
    public void loadMemberList() {

        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), loadMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue event = Volley.newRequestQueue(this);
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.getMemberData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getMemberDataResponse", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The key is kept in memberKeys2 as well as in preferences,
                                // because loadMemberList and loadProfessionMembers encrypt with
                                // the field rather than re-reading "member_keys".
                                memberKeys2 = jsonObject.getString("initKey");


                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                pref.putString("member_keys", memberKeys2);
                                pref.apply();

                                // Runs after the new key is stored, so any read of "member_keys"
                                // from here on returns this response's key.
                                reloadCertificateList();

                                if (jsonObject.has("appData")) {
                                    if (jsonObject.optString("appData") != "null") {
                                        JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject familyMemberObject = jsonArray.getJSONObject(i);
                                            MemberItem memberItem = new MemberItem();
                                            // The "Select Member" placeholder is added once, at
                                            // index 0, and only when appData has at least one
                                            // entry. memberItems and memberNames stay index
                                            // aligned, so a spinner position maps straight to
                                            // memberItems.get(position). The placeholder gives
                                            // serial "0".
                                            if (i == 0) {
                                                MemberItem selectItem = new MemberItem();
                                                selectItem.setSerialNo("0");
                                                selectItem.setName("Select Member");
                                                memberItems.add(selectItem);
                                                memberNames.add("Select Member");
                                                ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                                memberSpinner.setAdapter(arrayAdapter);
                                            }
                                            // This endpoint uses "serial_no" and "name_mal". The
                                            // allMember endpoint uses "serialNo" and "memName", so
                                            // the two parsers are not interchangeable.
                                            memberItem.setSerialNo(familyMemberObject.optString("serial_no"));
                                            memberItem.setName(familyMemberObject.optString("name_mal"));
                                            memberItems.add(memberItem);

                                            memberNames.add(familyMemberObject.optString("name_mal"));
                                            ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                            memberSpinner.setAdapter(arrayAdapter);
                                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                    selectedSerialNo = memberItems.get(position).getSerialNo();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });

                                        }
                                    }

                                }

                            } else if (status.equals("error")) {

                                JSONObject object = new JSONObject(response);
                                JSONObject object1 = object.getJSONObject("data");
                                String errorMessage = object1.getString("errorMessage");

                                // The server's "Invalid Activity" message is shown as "Network
                                // Slow". Any other message is shown as sent. A status other than
                                // "success" or "error" is ignored.
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("getsystemErrorResponse", error.toString());
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Member List", R.drawable.network_error);
                            }
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode2);
                params.put("rcNo", encryptedRcNo);

                return params;
            }
        };

        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }

    public void loadProfessionMembers() {

        try {
            encryptedProfessionActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), allMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedProfessionRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // objections is encrypted with the same key and sent as "objections_local_24". A null
            // value throws inside the try, so the request goes out with the earlier
            // encryptedObjections.
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), objections.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue event = Volley.newRequestQueue(this);
        StringRequest mElogRequest = new StringRequest(Request.Method.POST,
                ApiUrls.allMember,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getProfessionMember", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                professionInitKey = jsonObject.getString("initKey");


                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pref = preferences.edit();
                                // Only the preference is updated here. memberKeys2, which this
                                // method encrypts with, keeps its earlier value.
                                pref.putString("member_keys", professionInitKey);
                                pref.apply();

                                reloadCertificateList();

                                if (jsonObject.has("appData")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("appData");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject familyMemberObject = jsonArray.getJSONObject(i);
                                        MemberItem memberItem = new MemberItem();
                                        if (i == 0) {
                                            MemberItem selectItem = new MemberItem();
                                            selectItem.setSerialNo("0");
                                            selectItem.setName("Select Member");
                                            memberItems.add(selectItem);
                                            memberNames.add("Select Member");
                                            ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                            memberSpinner.setAdapter(arrayAdapter);
                                        }
                                        memberItem.setSerialNo(familyMemberObject.optString("serialNo"));
                                        memberItem.setName(familyMemberObject.optString("memName"));
                                        memberItems.add(memberItem);

                                        memberNames.add(familyMemberObject.optString("memName"));
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                        memberSpinner.setAdapter(arrayAdapter);
                                        memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                selectedSerialNo = memberItems.get(position).getSerialNo();
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                    }
                                }

                            } else if (status.equals("error")) {

                                JSONObject object = new JSONObject(response);
                                JSONObject object1 = object.getJSONObject("data");
                                String errorMessage = object1.getString("errorMessage");

                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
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
                        Log.e("getProfessionError", error.toString());
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),
                                        "Oops. Timeout error!",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Members List", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedProfessionActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedProfessionRcNo);
                params.put("objections_local_24", encryptedObjections);

                return params;
            }
        };

        mElogRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        event.add(mElogRequest);
    }
}
