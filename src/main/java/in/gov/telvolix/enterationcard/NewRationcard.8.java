package in.gov.telvolix.enterationcard;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import in.gov.telvolix.enterationcard.h.WardItem;
import in.gov.telvolix.enterationcard.h.CompanyItem;
import in.gov.telvolix.enterationcard.model.LocalBodyItem;
import in.gov.telvolix.enterationcard.h.VillageItem;
import in.gov.telvolix.enterationcard.h.PincodeItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that fills dependent spinners from ApiUrls.commonFunctionUrl: picking a local body calls
 * loadWards, picking a ward calls loadTaluks, and picking a village calls loadPincodes. Each
 * loader reads "member_keys" before sending and stores the initKey the server returns, so the next
 * call uses the newest value.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Shown with setCancelable(false) before each request and dismissed first thing in both the
     * success and the error listener.
     */
    ProgressDialog progressDialog;
    /**
     * Must be the default SharedPreferences. loadVillages and loadLocalBodies reassign it to that,
     * but loadWards writes "member_keys" through whatever it holds.
     */
    SharedPreferences preferences;
    String encodedLbCode;
    String encodedTalukCode;
    String encodedTsoCode;
    String localBodyNameRaw;
    String encodedDistCode;
    String savedWardName;
    String encodedLocalBodyType2;
    String localBody;
    String savedText;
    String savedVillageName;
    String talukCode;
    String selectedWardCode;
    String enteredText;
    RadioButton alternateRadio;
    String selectedText;
    String tsoCode;
    String encodedActivity;
    String distCode;
    String encodedFunCode2;
    ArrayList<LocalBodyItem> localBodies;
    ArrayList<String> addressList;
    ArrayList<WardItem> wards;
    ArrayList<String> wardNames;
    String initKey;
    String encryptionKey;
    Toolbar toolbar;
    RadioGroup radioGroup;
    String initHash;
    Spinner localBodySpinner2;
    RadioButton selectedRadio;
    String localBodyType;
    ArrayList<VillageItem> villageList;
    String selectedVillageName;
    Spinner wardSpinner;
    TextView messageView;
    ArrayList<String> villageNames;
    EditText inputField;
    ArrayList<CompanyItem> companyItems;
    Spinner villageSpinner;
    LinearLayout contentLayout;
    String savedWardCode;
    LinearLayout formLayout;
    ArrayList<PincodeItem> addresses;
    /**
     * Only "1" makes the loaders preselect the saved local body, ward and village. Any other value
     * leaves "Select" showing.
     */
    String mode = "2";
    String fetchFunCode = "1";
    String localBodyFunction = "getAllLocalbody";
    String wardFunction = "getAllWards";
    /**
     * These names are encrypted into the "activity" parameter to pick the server function.
     */
    String villageFunction = "getAllVillage";

    /**
     * Fetches villages for talukCode, tsoCode and distCode and refills villageSpinner. Those three
     * codes must be non-null, and preferences, progressDialog and the lists must already be set
     * up.
     */
    public void loadVillages() {

        // With no stored key the literal "Error" is used as initKey.
        initKey = preferences.getString("member_keys", "Error");
        // Cleared before the request, so an error reply leaves an empty list rather than the
        // previous villages.
        villageNames.clear();
        villageList.clear();
        //request values are encrypted with the stored key and sent Base64 encoded
        try {
            // All values in one request use the same encryptionKey and initKey, so this must run
            // after initKey is reloaded above.
            byte[] encryptedBytes = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), villageFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            byte[] encryptedByte3 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), talukCode.getBytes());
            encodedTalukCode = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);
            byte[] encryptedByte4 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);
            byte[] encryptedByte5 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(this);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        progressDialog.dismiss();

                        //the response carries the next initKey, so its body is not logged
                        Log.e("getAllVillegeResponse", "response received");

                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(responseString);
                            String apiStatus = responseObject.getString("status");
                            // Any status other than "success" or "error" is ignored, and the
                            // cleared lists stay empty.
                            if (apiStatus.equals("success")) {

                                // Stored before the data array is read, so a malformed array still
                                // leaves the new key in place for the next call.
                                initKey = responseObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                JSONArray jsonArray = responseObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final VillageItem villageItem = new VillageItem();

                                    // The "Select" entry is added only when the array has at least
                                    // one row. An empty array adds nothing, not even the
                                    // placeholder.
                                    if (i == 0) {
                                        villageItem.setVillageCode("0");
                                        villageItem.setVillageName("Select");
                                        villageList.add(villageItem);
                                        villageNames.add("Select");
                                        villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, villageNames));
                                    }

                                    // Because of the extra entry at 0, spinner position p matches
                                    // index p in villageList. For example, the server's second row
                                    // sits at position 2.
                                    villageItem.setVillageCode(JO.optString("village_code"));
                                    villageItem.setVillageName(JO.optString("village_name"));
                                    villageList.add(villageItem);
                                    villageNames.add(JO.optString("village_name"));
                                    villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, villageNames));

                                    villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            // Position 0 is the placeholder, so picking it loads
                                            // nothing.
                                            if (villageSpinner.getSelectedItemPosition() != 0) {
                                                selectedVillageName = villageList.get(position).getVillageName();
                                                loadPincodes();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });

                                    //preselect the saved village
                                    if (mode.equals("1")) {
                                        // setSelection fires onItemSelected, so finding the saved
                                        // village also runs loadPincodes. getPosition returns -1
                                        // when savedVillageName is not in the list.
                                        ArrayAdapter myAdap = (ArrayAdapter) villageSpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(savedVillageName);
                                        villageSpinner.setSelection(spinnerPosition);
                                    }

                                }
                            } else if (apiStatus.equals("error")) {

                                // The text comes from data.errorMessage. If that field is missing,
                                // the JSONException is caught below and no dialog appears.
                                String errorString = new JSONObject(responseString).getJSONObject("data").getString("errorMessage");
                                // "Invalid Activity" reaches the user as "Network Slow" instead of
                                // the raw text.
                                if (errorString.equals("Invalid Activity")) {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, "Network Slow",
                                            R.drawable.network_error);
                                } else {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, errorString,
                                            R.drawable.network_error);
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
                // A NetworkError only dismisses the progress dialog. Nothing is shown.
                if (error instanceof NetworkError) {

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "",
                            R.drawable.network_error);
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so it sends the encoded
                // fields as they are at that moment. Another loader call before dispatch would
                // change them.
                Map<String, String> params = new HashMap<String, String>();
                // rcNo is always sent empty by these loaders.
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", "");
                params.put("funCode", encodedFunCode2);
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("taluk_code", encodedTalukCode);
                return params;
            }
        };

        //5 second timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * Fetches wards for the local body code in localBody, plus tsoCode and distCode, and refills
     * wardSpinner. localBody must be set, which happens when a local body is picked.
     */
    public void loadWards() {

        // With no stored key the literal "Error" is used as initKey.
        this.initKey = preferences.getString("member_keys", "Error");
        wardNames.clear();
        wards.clear();
        try {
            byte[] encryptedBytes = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), wardFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            byte[] encryptedByte3 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);
            byte[] encryptedByte4 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);
            byte[] encryptedByte5 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBody.getBytes());
            encodedLbCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(this);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        progressDialog.dismiss();

                        //the response carries the next initKey, so its body is not logged
                        Log.e("getAllWardRespnse", "response received");

                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(responseString);
                            String apiStatus = responseObject.getString("status");
                            if (apiStatus.equals("success")) {

                                initKey = responseObject.getString("initKey");

                                // Uses the preferences field as it is. The other two loaders
                                // reassign it first.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // Wards come under "ward", not "data".
                                JSONArray jsonArray = responseObject.getJSONArray("ward");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final WardItem wardItem = new WardItem();

                                    // The placeholder is added only for a non-empty array, which
                                    // keeps position p in wardSpinner aligned with index p in
                                    // wards.
                                    if (i == 0) {
                                        wardItem.setWardCode("0");
                                        wardItem.setWardName("Select");
                                        wards.add(wardItem);
                                        wardNames.add("Select");
                                        wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, wardNames));
                                    }

                                    wardItem.setWardCode(JO.optString("urbanruralwardcd"));
                                    wardItem.setLocalBodyCode(JO.optString("urbanruralcd"));
                                    wardItem.setWardName(JO.optString("urbrurwardnamemal"));

                                    wards.add(wardItem);
                                    // The display text is name, dash, code. For example, name
                                    // "North" and code "12" give "North-12". The preselect lookup
                                    // below must build the same form.
                                    wardNames.add(JO.optString("urbrurwardnamemal")
                                            + "-" + JO.optString("urbanruralwardcd"));
                                    wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, wardNames));

                                    wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            // Only a real ward triggers loadTaluks. The code is
                                            // read by position because positions match the wards
                                            // list.
                                            if (wardSpinner.getSelectedItemPosition() != 0) {
                                                selectedWardCode = wards.get(position).getWardCode();
                                                loadTaluks();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });

                                    //preselect the saved ward
                                    if (mode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) wardSpinner.getAdapter();
                                        // Matches the display format above: savedWardName "North"
                                        // with savedWardCode "12" looks for "North-12". A mismatch
                                        // in either part gives -1.
                                        int spinnerPosition = myAdap.getPosition(savedWardName + "-" + savedWardCode);
                                        wardSpinner.setSelection(spinnerPosition);
                                    }

                                }
                            } else if (apiStatus.equals("error")) {

                                String errorString = new JSONObject(responseString).getJSONObject("data").getString("errorMessage");
                                if (errorString.equals("Invalid Activity")) {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this,
                                            "Network Slow", R.drawable.network_error);
                                } else {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this,
                                            errorString, R.drawable.network_error);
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

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "",
                            R.drawable.network_error);
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // This is the only loader that sends lbcode. Its value is the pdsLbcode taken from
                // the local body list.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("rcNo", "");
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("lbcode", encodedLbCode);

                return params;
            }
        };

        //5 second timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * Fetches local bodies of localBodyType for tsoCode and distCode and refills
     * localBodySpinner2. Picking one sets localBody and calls loadWards.
     */
    public void loadLocalBodies() {

        // Cleared before the request, so an error reply leaves no stale local bodies behind.
        addressList.clear();
        localBodies.clear();

        this.initKey = preferences.getString("member_keys", "Error");
        try {
            byte[] encryptedBytes = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBodyFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            // localBodyType must be non-null before this call.
            byte[] encryptedByte3 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBodyType.getBytes());
            encodedLocalBodyType2 = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);

            byte[] encryptedByte4 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);

            byte[] encryptedByte5 = CryptoUtil.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = Volley.newRequestQueue(this);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        progressDialog.dismiss();

                        //the response carries the next initKey, so its body is not logged
                        Log.e("getLocalBodyCodeRespnse", "response received");

                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(responseString);
                            String apiStatus = responseObject.getString("status");
                            if (apiStatus.equals("success")) {

                                initKey = responseObject.getString("initKey");

                                // Reassigned to the default preferences, so the key is written
                                // where all three loaders read it.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // Local bodies come under "localbody".
                                JSONArray jsonArray = responseObject.getJSONArray("localbody");
                                addressList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final LocalBodyItem localBodyItem = new LocalBodyItem();
                                    // The placeholder is added only for a non-empty array, which
                                    // keeps spinner positions aligned with localBodies indexes.
                                    if (i == 0) {
                                        localBodyItem.setLocalBodyCode("0");
                                        localBodyItem.setLocalBodyName("Select");
                                        localBodies.add(localBodyItem);
                                        addressList.add("Select");
                                        localBodySpinner2.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, addressList));
                                    }
                                    // This pdsLbcode is what loadWards later sends as lbcode.
                                    localBodyItem.setLocalBodyCode(JO.optString("pdsLbcode"));
                                    localBodyItem.setLocalBodyName(JO.optString("urbannamemal"));
                                    localBodies.add(localBodyItem);
                                    addressList.add(JO.optString("urbannamemal"));
                                    localBodySpinner2.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, addressList));

                                    localBodySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            // In mode "1" a matching preselect fires this, so
                                            // wards load without user input, and the ward
                                            // preselect then goes on to loadTaluks.
                                            if (localBodySpinner2.getSelectedItemPosition() != 0) {
                                                localBody = localBodies.get(position).getLocalBodyCode();
                                                loadWards();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });

                                    //preselect the saved local body
                                    if (mode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) localBodySpinner2.getAdapter();
                                        // Looked up by name alone, so localBodyNameRaw must equal
                                        // an urbannamemal value exactly. If two bodies share that
                                        // name, getPosition returns the first.
                                        int spinnerPosition = myAdap.getPosition(localBodyNameRaw);
                                        localBodySpinner2.setSelection(spinnerPosition);
                                    }

                                }
                            } else if (apiStatus.equals("error")) {

                                String errorString = new JSONObject(responseString).getJSONObject("data").getString("errorMessage");
                                if (errorString.equals("Invalid Activity")) {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this,
                                            "Network Slow", R.drawable.network_error);
                                } else {
                                    final DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this,
                                            errorString, R.drawable.network_error);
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

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "",
                            R.drawable.network_error);
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only this loader sends localBodyType. Villages send taluk_code and wards send
                // lbcode instead.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("rcNo", "");
                params.put("TsoCode", encodedTsoCode);
                params.put("DistCode", encodedDistCode);
                params.put("localBodyType", encodedLocalBodyType2);

                return params;
            }
        };

        //5 second timeout, one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }
}
