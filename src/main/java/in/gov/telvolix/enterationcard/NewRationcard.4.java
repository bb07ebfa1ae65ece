package in.gov.telvolix.enterationcard;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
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

import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SectionItem;
import in.gov.telvolix.enterationcard.h.TalukItem;
import in.gov.telvolix.enterationcard.h.TsoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a new ration card. It loads the source, ARD and electricity section lists from the
 * server with encrypted parameters and a rolling initKey.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    //Variables Declared
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    RadioGroup lpgConnectionGroup;
    String barCode;
    String rcNo;
    RadioGroup houseGroup;
    String encodedPageNo;
    ArrayList<TsoItem> ardItems;
    String source;
    ArrayList<String> ardNumbers;
    String encodedTsoCode;
    ArrayList<ReasonItem> sourceReasonItems;
    String ardNo;
    ArrayList<String> sourceLabels;
    String encodedDistCode;
    String electricitySectionName;
    String gasConsumerCode;
    String cylinderCount;
    String lpgConnected;
    String sourceCode;
    String houseOwned;
    String electricitySectionCode;
    String electricityConnected;
    EditText gasConsumerEditText;
    EditText lpgAgencyEditText;
    String selectedSourceadd;
    String encodedFunCode;
    String userTypeId;
    RadioButton selectedRadio;
    String elesecCode;
    String encodedActivity;
    String selectedArdNo;
    String tsoCode;
    String distCode;
    String encodedFunCode2;
    String userId;
    ArrayList<String> taluk;
    ArrayList<String> wardNames;
    String initKey;
    String encryptionKey;
    Spinner ardNoSpinner;
    byte[] imageBytes;
    RadioGroup radioGroup;
    Bitmap ownerBitmap;
    String initHash;
    ArrayList<TalukItem> talukItems;
    String userName;
    TextView messageView;
    String imageBase64;
    EditText inputField;
    ArrayList<PincodeItem> addresses;
    LinearLayout contentLayout;
    LinearLayout formLayout;
    Spinner additionSourceSpinner;
    ArrayList<SectionItem> districts;
    Spinner sectionCodeSpinner;
    ArrayList<String> cardList;
    /**
     * "1" turns on the restore-for-display branches in the loaders.
     */
    String mode = "2";
    String defaultPageNo = "1";
    String defaultCode = "0";
    Context context = this;
    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
    /**
     * Plain values encrypted per request as funCode, activity and page_no. The activity names
     * select the server function.
     */
    String fetchFunCode = "1";
    String sectionFunCodeName = "getAllEsection";
    String addSourceFunCodeName = "addSource";
    String ardListFunCodeName = "ardlist";





    /**
     * Compresses ownerBitmap as JPEG at quality 50. It keeps both the raw bytes and a Base64 form,
     * and writes a copy to profileImage.jpeg in the cache dir. Nothing is produced when
     * ownerBitmap is null.
     */
    public void saveProfileImage() {
        final File dir = context.getCacheDir();

        File file = new File(dir, "profileImage" + ".jpeg");
        File resultUri = null;

        Log.e("profilePic", file.toString());

        if (ownerBitmap != null) {
            // imageStream is a field and is never reset here, so a second call appends to the
            // bytes of the first.
            ownerBitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageStream);
            imageBytes = imageStream.toByteArray();

            // Base64.DEFAULT inserts line breaks, unlike the NO_WRAP encoding used for the request
            // fields.
            imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            if (imageBytes != null) {
                try {

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(imageBytes);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // resultUri is set even when the write above threw.
                resultUri = file;
            }
        }
        // String.valueOf(null) gives "null", so this logs only when resultUri was set.
        if (!String.valueOf(resultUri).equals("null")) {
            Log.e("profileImage", new File(String.valueOf(resultUri)).toString());
        }
    }




    /**
     * Copies the field text into barCode, then rejects only an empty string. Whitespace-only input
     * passes because it is not trimmed.
     */
    public boolean validateRationCardNo() {
        barCode = inputField.getText().toString();
        if (barCode.equals("")) {
            inputField.setFocusable(true);
            inputField.setError("Fill the field");
            return false;
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false means the tapped drawer item is not shown as selected.
        return false;
    }

    /**
     * Rebuilds the addition-source spinner from the server. The lists are cleared first because
     * each response appends to them.
     */
    public void loadSourceList(){
        sourceReasonItems.clear();
        sourceLabels.clear();

        // Every request encrypts its fields with the initKey stored under "member_keys", and each
        // success response returns the next one. The three loaders therefore run one after another
        // (source, then ARD, then local body types), never side by side. If nothing is stored yet,
        // the literal "Error" is passed as the second argument.
        initKey = preferences.getString("member_keys", "Error");

        //Activity type
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    addSourceFunCodeName.getBytes()), Base64.NO_WRAP);

            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    fetchFunCode.getBytes()), Base64.NO_WRAP);

            //Page no
            encodedPageNo = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    defaultPageNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be cancelled by the user. Only the success and error listeners dismiss
        // it, so every path through them must call dismiss().
        progressDialog.setCancelable(false);
        // This loader builds its queue on the application context, while the others use the
        // activity. Each call makes a new queue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        Response.Listener<String> stringRequest = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Source_Response", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        // Replace the stored key before any follow-up request is built. The next
                        // loader reads it back from preferences, not from this field.
                        initKey = jsonObj.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // Only called after the new initKey has been put into the editor. apply()
                        // updates the in-memory preferences at once, so loadArdList reads the
                        // fresh key from "member_keys" when it encrypts its own fields.
                        loadArdList();

                        JSONArray additionSourcesUrlJsonArray = jsonObj.getJSONArray("additionSource");
                        for (int i = 0; i < additionSourcesUrlJsonArray.length(); i++) {
                            JSONObject obj = additionSourcesUrlJsonArray.getJSONObject(i);
                            ReasonItem sourcesObj = new ReasonItem();

                            // The "Select" entry is added only when the array has at least one
                            // element. An empty array leaves both lists empty and no new adapter
                            // is set. Index 0 of sourceReasonItems and sourceLabels must stay the
                            // placeholder so spinner positions line up with items.
                            if (i == 0) {
                                // separate placeholder so the first real entry does not overwrite it
                                ReasonItem selectObj = new ReasonItem();
                                selectObj.setReasonCode("0");
                                selectObj.setReasonDesc("Select");
                                sourceReasonItems.add(selectObj);

                                sourceLabels.add("Select");
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, sourceLabels);
                                additionSourceSpinner.setAdapter(dataAdapter);
                            }

                            sourcesObj.setReasonCode(obj.optString("reasonCode"));
                            sourcesObj.setReasonDesc(obj.optString("reasonDesc"));
                            sourceReasonItems.add(sourcesObj);

                            sourceLabels.add(obj.optString("reasonDesc"));
                            // The adapter is recreated for each entry over the same sourceLabels
                            // list, so after the loop it shows every label.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, sourceLabels);
                            additionSourceSpinner.setAdapter(dataAdapter);

                            additionSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Spinner position maps straight to sourceReasonItems.
                                    // Position 0 yields code "0", the placeholder.
                                    selectedSourceadd = sourceReasonItems.get(i).getReasonCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        JSONObject errorObj = new JSONObject(response);
                        JSONObject dataObj = errorObj.getJSONObject("data");
                        String serverError = dataObj.getString("errorMessage");
                        // The server's "Invalid Activity" is shown to the user as "Network Slow".
                        // Any other message is shown as sent.
                        if (serverError.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, serverError, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());

                // A NetworkError only dismisses the dialog and shows nothing to the user.
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "Error Loading Source List", R.drawable.network_error);

                }
            }
        };

        // getParams reads the encoded fields when the body is built, not when the request is
        // created. encodedActivity, encodedTsoCode and encodedDistCode are shared with the other
        // loaders, so they must not be re-encoded while this request can still be sent.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, stringRequest, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("page_no", encodedPageNo);
                return params;
            }
        };
        // 5000 ms timeout with one retry. A backoff multiplier of 1.0 doubles the timeout for the
        // retry, so 5000 ms then 10000 ms, and the spinner can stay up for about 15 s.
        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000,
                1,
                1.0f);
        request.setRetryPolicy(mRetryPolicy);
        requestQueue.add(request);
    }

    /**
     * Rebuilds the ARD number spinner for tsoCode and distCode, which must both be non-null before
     * the call. On success it starts loadLocalBodyTypes.
     */
    public void loadArdList(){
        ardNumbers.clear();
        ardItems.clear();

        initKey = preferences.getString("member_keys", "Error");

        try {
            //Activity type
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    ardListFunCodeName.getBytes()), Base64.NO_WRAP);

            //TSO CODE
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    tsoCode.getBytes()), Base64.NO_WRAP);

            //DIST CODE
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Response.Listener<String> stringRequest = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getArdResponse", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObj.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // Chained here so the local body request uses the initKey just saved.
                        loadLocalBodyTypes();

                        JSONArray ardUrlJsonArray = jsonObj.getJSONArray("data");

                        for (int i = 0; i < ardUrlJsonArray.length(); i++) {
                            JSONObject obj = ardUrlJsonArray.getJSONObject(i);
                            TsoItem ardItem = new TsoItem();

                            if (i == 0) {
                                // separate placeholder so the first real entry does not overwrite it
                                TsoItem selectItem = new TsoItem();
                                selectItem.setArdCode("0");
                                selectItem.setArdNo("Select");
                                ardItems.add(selectItem);

                                ardNumbers.add("Select");
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, ardNumbers);
                                ardNoSpinner.setAdapter(dataAdapter);
                            }

                            // Only ard_no is stored. Selection uses the number, not a code.
                            ardItem.setArdNo(obj.optString("ard_no"));
                            ardItems.add(ardItem);

                            ardNumbers.add(obj.optString("ard_no"));
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, ardNumbers);
                            ardNoSpinner.setAdapter(dataAdapter);

                            ardNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position 0 yields "Select", the placeholder's ArdNo.
                                    selectedArdNo = ardItems.get(i).getArdNo();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            //Set for display
                            if (mode.equals("1")) {
                                ArrayAdapter arrayAdapter = (ArrayAdapter) ardNoSpinner.getAdapter();
                                int spinnerPosition = arrayAdapter.getPosition(ardNo);
                                ardNoSpinner.setSelection(spinnerPosition);
                            }
                        }

                    }
                    else if (status.equals("error")) {
                        JSONObject errorObj = new JSONObject(response);
                        JSONObject dataObj = errorObj.getJSONObject("data");
                        String serverError = dataObj.getString("errorMessage");
                        if (serverError.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, serverError, R.drawable.network_error);
                        }
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        };

        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addTransferredCardUrl, stringRequest, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("TsoCode", encodedTsoCode);
                params.put("distcode", encodedDistCode);

                return params;
            }
        };

        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000,
                1,
                1.0f);
        request.setRetryPolicy(mRetryPolicy);

        requestQueue.add(request);
    }


    /**
     * Rebuilds the electricity section spinner. In mode "1" it also restores the saved house and
     * LPG answers, so houseOwned, lpgConnected and electricityConnected must be non-null there.
     */
    public void loadSectionList() {
        cardList.clear();
        districts.clear();


        initKey = preferences.getString("member_keys", "Error");

        //secction code

        //Activity type
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    sectionFunCodeName.getBytes()), Base64.NO_WRAP);

            //FUN CODE
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    fetchFunCode.getBytes()), Base64.NO_WRAP);

            //TSO CODE
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    tsoCode.getBytes()), Base64.NO_WRAP);

            //DIST CODE
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt((encryptionKey).getBytes(), initKey.getBytes(),
                    distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Response.Listener<String> stringRequest = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getAllE-Response", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObj.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // mode "1" restores the saved answers. The default "2" skips every restore
                        // branch.
                        if(mode.equals("1")){
                          RadioButton button;
                          if(houseOwned.equals("Y")){
                              button = (RadioButton) houseGroup.findViewById(R.id.radioHouseYes);
                              button.setChecked(true);


                          }else{
                              ((RadioButton) houseGroup.findViewById(R.id.radioHouseNo)).setChecked(true);


                              // lpgConnected is read only when the house is not owned.
                              // gasConsumerCode and cylinderCount fill the two text fields when it
                              // is "Y".
                              if(lpgConnected.equals("Y")){
                                  ((RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConYes)).setChecked(true);
                                  gasConsumerEditText.setText(gasConsumerCode );
                                  lpgAgencyEditText.setText(cylinderCount);
                              }else{
                                  button = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                  button.setChecked(true);
                              }
                          }

                        }


                        JSONArray eSectionJsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < eSectionJsonArray.length(); i++) {
                            JSONObject obj = eSectionJsonArray.getJSONObject(i);
                            SectionItem sectionCode = new SectionItem();

                            if (i == 0) {
                                sectionCode.setSectionCode("0");
                                sectionCode.setSectionName("Select");
                                districts.add(sectionCode);

                                cardList.add("Select");
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, cardList);
                                sectionCodeSpinner.setAdapter(dataAdapter);
                            }

                            sectionCode.setSectionCode( obj.optString("sectionCode"));
                            sectionCode.setSectionName( obj.optString("sectionName"));
                            districts.add(sectionCode);

                            // Label format is code, hyphen, name. For example, code "101" and name
                            // "Town" give "101-Town". The mode "1" lookup below builds the same
                            // string, so both must change together.
                            String change = obj.optString("sectionCode") + "-" + obj.optString("sectionName");

                            cardList.add(change);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, cardList);
                            sectionCodeSpinner.setAdapter(dataAdapter);

                            sectionCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Choosing the "Select" row leaves elesecCode at its previous
                                    // value.
                                    if (sectionCodeSpinner.getSelectedItemPosition() != 0) {
                                        elesecCode = districts.get(i).getSectionCode();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });



                            //Set for display
                            if (mode.equals("1")) {
                                if(electricityConnected.equals("Y")) {
                                    ArrayAdapter arrayAdapter = (ArrayAdapter) sectionCodeSpinner.getAdapter();
                                    // getPosition matches the whole label, so the section code and
                                    // name must both match the server's text.
                                    int spinnerPosition = arrayAdapter.getPosition(electricitySectionCode + "-" + electricitySectionName);
                                    sectionCodeSpinner.setSelection(spinnerPosition);
                                }
                            }

                        }
                    }
                    else if (status.equals("error")) {
                        JSONObject errorObj = new JSONObject(response);
                        JSONObject dataObj = errorObj.getJSONObject("data");
                        String serverError = dataObj.getString("errorMessage");
                        if (serverError.equals("Invalid Activity")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(NewRationcard.this, serverError, R.drawable.network_error);
                        }
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        };

        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, stringRequest, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                // rcNo is always sent empty from this screen.
                params.put("rcNo", "");
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("funCode", encodedFunCode2);

                return params;
            }
        };

        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000,
                1,
                1.0f);
        request.setRetryPolicy(mRetryPolicy);

        requestQueue.add(request);

    }






}
