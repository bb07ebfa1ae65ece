package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.VillageItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRationcard extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String barCode;
    String ownerName;
    String distName;
    ArrayList<MemberItem> ownerItems;
    String encryptedBarCode;
    ArrayList<String> ownerNames;
    String encodedTsoCode;
    String applicationNo;
    String encodedDistCode;
    String encryptedServiceKey;
    String tsoName;
    String newRationApplNo;
    String mobileNo;
    String familyId;
    String encodedOwnerName;
    String rationCardNumber;
    String encodedFunCode;
    String registrationCode;
    RadioButton selectedRadio;
    String tsoCode;
    String encodedActivity;
    String distCode;
    String encodedFunCode2;
    LinearLayout detailsLayout2;
    ArrayList<String> itemNames;
    String initKey;
    String encryptionKey;
    Spinner ownerSpinner;
    RadioGroup radioGroup;
    String initHash;
    ArrayList<VillageItem> villageItems;
    TextView messageView;
    String ownerNameSplitTrans;
    EditText inputField;
    String applicationNoEncoded;
    ArrayList<PincodeItem> pincodeItems;
    String encryptedSourceOwner;
    LinearLayout continueLayout;
    String oldRcHidden;
    LinearLayout verifyHouseStatus;
    LinearLayout contentLayout;
    LinearLayout electricityLayout;

    String  possibleOwnersKey = "possibleowners",newRcStatusValue="0",fetchFunCode ="1",serviceListKey = "serviceList",
            editIncompleteKey = "edit_incomplete",additionFlag = "";

    public void loadPossibleOwners(){
        initKey = preferences.getString("member_keys", "Error");
        ownerItems.clear();
        ownerNames.clear();
        try {
            byte[] iv = initKey.getBytes();
            byte[] keyBytes = encryptionKey.getBytes();
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, possibleOwnersKey.getBytes()),Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, fetchFunCode.getBytes()),Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, distCode.getBytes()),Base64.NO_WRAP);
            encryptedSourceOwner =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, additionFlag.getBytes()),Base64.NO_WRAP);
            encryptedBarCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, barCode.getBytes()),Base64.NO_WRAP);
            encodedTsoCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, tsoCode.getBytes()),Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, in.gov.telvolix.enterationcard.ApiUrls.newRcUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAllMemberString", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String successMsg = jsonObject.getString("status");
                            if(successMsg.equals("success")){
                                initKey = jsonObject.getString("initKey");
                                if(additionFlag.equals("S")){
                                    oldRcHidden = jsonObject.getString("old_rcnumber");
                                }
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                detailsLayout2.setVisibility(View.VISIBLE);
                                if (jsonObject.has("Possible owners")){
                                    if(jsonObject.optString("Possible owners")!="null"){
                                        JSONArray jsonArray = jsonObject.getJSONArray("Possible owners");

                                        new ErrorDialog().showDialog(NewRationcard.this, "Select Member For Owner", R.drawable.ic_success);

                                        for (int i = 0; i <jsonArray.length(); i++) {
                                        JSONObject house_list = jsonArray.getJSONObject(i);
                                        MemberItem item = new MemberItem();
                                        if(i==0){
                                            // Placeholder entry shown first in the spinner
                                            MemberItem placeholder = new MemberItem();
                                            placeholder.setSerialNo("0");
                                            placeholder.setName("Select Member");
                                            ownerItems.add(placeholder);
                                            ownerNames.add("Select Member");
                                            ownerSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, ownerNames));
                                        }
                                        item.setSerialNo(house_list.optString("serial_no"));
                                        item.setName(house_list.optString("name_mal"));
                                        item.setUid(house_list.optString("uid_no"));
                                        ownerItems.add(item);
                                        ownerNames.add(house_list.optString("name_mal"));
                                            if(additionFlag.equals("T")) {
                                           oldRcHidden = house_list.getString("old_rcnumber");
                                        }
                                        ownerSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, ownerNames));
                                        ownerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            ownerNameSplitTrans = ownerItems.get(position).getSerialNo();
                                            ownerName = ownerItems.get(position).getName();
                                            int posH = ownerSpinner.getSelectedItemPosition();
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {}
                                    });
                                }
                                    } else{
                                new ErrorDialog().showDialog(NewRationcard.this, "Sorry No Possible Owners Found On this Card", R.drawable.no_data);
                                       detailsLayout2.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                inputField.setText("");
                                if(successMsg.equals("error")) {
                                    JSONObject jsonObject2 = new JSONObject(response);
                                    JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                    String errorMessage = jsonObject1.getString("errorMessage");
                                    if (errorMessage.equals("Invalid Activity")){
                                        new ErrorDialog().showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                                    } else {
                                        new ErrorDialog().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
                                    }
                                }
                                if(successMsg.equals("Data not found")) {
                                    JSONObject jsonObject2 = new JSONObject(response);
                                    JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                    String errorMessage = jsonObject1.getString("errorMessage");
                                    new ErrorDialog().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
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
                }else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new ErrorDialog().showDialog(NewRationcard.this, "Error Loading List", R.drawable.network_error);
                }
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("DistCode", encodedDistCode);
                params.put("tso_code", encodedTsoCode);
                params.put("source_owner", encryptedSourceOwner);
                if(additionFlag.equals("S")){
                    params.put("barCode", encryptedBarCode);
                }
                if(additionFlag.equals("T")){
                    params.put("transfer_id", encryptedBarCode);
                }


                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    public void loadServiceList(){
        try {
            byte[] iv = initKey.getBytes();
            byte[] keyBytes = encryptionKey.getBytes();
            encryptedServiceKey = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, serviceListKey.getBytes()),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("ResponseService", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String successMsg = jsonObject.getString("status");
                            if(successMsg.equals("success")){
                                initKey= jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys",initKey);
                                editor.apply();
                                newRationApplNo = preferences.getString("NewRationApplNo", "Error");
                                if(!newRationApplNo.equals("") && !newRationApplNo.equals(null) && !newRationApplNo.equals("null")){
                                    loadApplicationDetails();
                                    electricityLayout.setVisibility(View.GONE);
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
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new ErrorDialog().showDialog(NewRationcard.this, "Error in  Loading Services", R.drawable.network_error);
                }
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedServiceKey);
                params.put("initHash", initHash);
                params.put("rcNo", "");
                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    public void loadEditData(){
        initKey = preferences.getString("member_keys", "Error");
        if(tsoCode.length() ==1 ){
            tsoCode = "0"+tsoCode;
        }
        rationCardNumber = distCode+tsoCode+"000000";
        try {
            byte[] iv = initKey.getBytes();
            byte[] keyBytes = encryptionKey.getBytes();
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, editIncompleteKey.getBytes()),Base64.NO_WRAP);
            applicationNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, applicationNo.getBytes()),Base64.NO_WRAP);
            encodedFunCode2 =   Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, fetchFunCode.getBytes()),Base64.NO_WRAP);
            encodedOwnerName =   Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, rationCardNumber.getBytes()),Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Edit_Response", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String successMsg = jsonObject.getString("status");
                            if(successMsg.equals("success")){
                                initKey= jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys",initKey);
                                editor.putString("getnewRcObjStatus",newRcStatusValue);
                                editor.apply();
                                Intent intent = new Intent(getApplicationContext(), NewRationcard.class);
                                startActivity(intent);

                            } else if(successMsg.equals("error")) {
                                JSONObject jsonObject2 = new JSONObject(response);
                                JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                String errorMessage = jsonObject1.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")){
                                    new ErrorDialog().showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new ErrorDialog().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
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
                }else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new ErrorDialog().showDialog(NewRationcard.this, "Error Loading", R.drawable.network_error);
                }
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encodedOwnerName);
                params.put("applNo", applicationNoEncoded);
                params.put("funCode", encodedFunCode2);
                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }


}
