package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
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
import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.TalukItem;
import in.gov.telvolix.enterationcard.h.StringWrapperX;
import in.gov.telvolix.enterationcard.h.VillageItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a new ration card request. It loads three dropdowns (taluk, pincode, house scheme)
 * from one common endpoint. When mode is "1" it also fills the controls from saved values
 * (savedTaluk, pincode, housingSchemeName and the Y/N flags). Any other mode, including the
 * default "2", leaves them empty.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    TextView  messageView;
    ProgressDialog progressDialog;
    RadioGroup radioGroup,houseGroup,electricityGroup,lpgConnectionGroup;
    EditText inputField;
    RadioButton selectedRadio, cardRadio;
    SharedPreferences preferences;
    String mode = "2";
    LinearLayout localBodyLayout, contentLayout;
    /**
     * In mode "1", houseOwned, lpgConnected and electricityConnected are compared with equals()
     * before any check, so they must be non-null by the time a load response arrives.
     */
    String selectedHouseSchemeCode,savedTaluk, rationCardNo, elesecCode, initKey,
            initHash, encryptionKey, encodedActivity,
            encodedFunCode, encodedTsoCode, encodedDistCode,
            pendingErrorText, encodedFunCode2,
            electricityConsumerNo, gasConsumerCode, cylinderCount, pincode,
            distCode, tsoCode, pincode2, selectedPoCode, talukCode, lpgConnected, electricityConnected,
            houseOwned, housingSchemeName;
    Spinner talukSpinner, pincodeSpinner, houseSchemeSpinner;
    ArrayList<TalukItem> talukList;
    ArrayList<PincodeItem> addresses;
    ArrayList<String> choices, cardTypeNames;
    ArrayList<String> houseSchemeNames;
    ArrayList<StringWrapperX> houseSchemeList;
    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
    ArrayList<VillageItem> villageList;
    Toolbar toolbar;
    ArrayList<String> wardNames, pincodeNames;
    /**
     * These plain names are encrypted before they are sent. fetchFunCode goes out as funCode with
     * every load.
     */
    String fetchFunCode = "1", talukFunction = "getAllTaluk",pincodeFunction = "getAllPincode",houseSchemeFunction="getHouseSchemes" ;
    EditText electricityConsumerNoInput,lpgConsumerEditText,lpgAgencyEditText;


    /**
     * Back goes to EserviceNewRation with a new start, not with finish(), so this activity stays
     * on the back stack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, EserviceNewRation.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, the toolbar home button included, does the same as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(NewRationcard.this, EserviceNewRation.class);
        startActivity(intent);

        return true;
    }


    /**
     * Loads house schemes into houseSchemeSpinner. In mode "1" it also sets the LPG radios and
     * fields.
     */
    public void loadHouseSchemes() {

        // The key is read again on every load because each successful response replaces it. With
        // the "Error" default, nothing has been stored yet.
        initKey = preferences.getString("member_keys", "Error");
        // Both lists are emptied together. Spinner position i must match houseSchemeList index i.
        houseSchemeNames.clear();
        houseSchemeList.clear();
        try {

            // NO_WRAP keeps each Base64 value on one line, with no newline inside the posted form
            // value.
            encodedActivity = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), houseSchemeFunction.getBytes()), Base64.NO_WRAP);
            // If encryption throws, only the stack trace is printed. The request is still sent
            // with whatever these fields held before, which is null on the first call.
            encodedFunCode2 = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks below dismisses it.
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);


        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.commonFunctionUrl,

                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        // The dialog is dismissed before parsing, so it closes even when the JSON
                        // handling below throws.
                        progressDialog.dismiss();

                        Log.e("getAllHouseType", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {


                                // The new key is stored under the same "member_keys" name that
                                // every load reads. The next request is then encrypted with the
                                // key this response returned.
                                initKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // Only in mode "1": LPG "Y" ticks Yes and fills consumer code and
                                // cylinder count. Any other value ticks No.
                                if (mode.equals("1")) {
                                    if (lpgConnected.equals("Y")) {
                                        RadioButton radioButton = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConYes);

                                        radioButton.setChecked(true);
                                        lpgConsumerEditText.setText(gasConsumerCode);
                                        lpgAgencyEditText.setText(cylinderCount);

                                    } else {
                                        RadioButton radioButton = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                        radioButton.setChecked(true);
                                    }
                                }


                                JSONArray array = jsonObject.getJSONArray("data");

                                // With an empty array the loop never runs. No "Select" row is
                                // added and no new adapter is set, and the cleared lists stay
                                // empty.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject villageObject = array.getJSONObject(i);
                                    StringWrapperX villageItem = new StringWrapperX();
                                    // Position 0 is a "Select" placeholder with value "0". Picking
                                    // it sets selectedHouseSchemeCode to "0".
                                    if (i==0) {
                                        StringWrapperX selectItem = new StringWrapperX();
                                        selectItem.setValue("0");
                                        selectItem.observe("Select");
                                        houseSchemeList.add(selectItem);
                                        houseSchemeNames.add("Select");
                                        // Adapter and listener are replaced on every pass. The one
                                        // set on the last pass covers the whole list.
                                        houseSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, houseSchemeNames));
                                    }
                                    // Missing keys give "" through optString, so an entry still
                                    // takes a row and the indexes stay aligned.
                                    villageItem.setValue(villageObject.optString("houseSchemeCode"));
                                    villageItem.observe(villageObject.optString("houseSchemeName"));
                                    houseSchemeList.add(villageItem);
                                    houseSchemeNames.add(villageObject.optString("houseSchemeName"));
                                    houseSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, houseSchemeNames));

                                    houseSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The index maps through houseSchemeList. Example:
                                            // names ["Select","A","B"], position 2 gives the code
                                            // stored with "B".
                                            selectedHouseSchemeCode = houseSchemeList.get(position).getValue();
                                            houseSchemeSpinner.getSelectedItemPosition();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // The match is by scheme name. ArrayAdapter.getPosition gives
                                    // -1 when housingSchemeName is not in the list so far.
                                    if (mode.equals("1")) {
                                        if (houseOwned.equals("Y")) {

                                            ArrayAdapter adapter1 = (ArrayAdapter) houseSchemeSpinner.getAdapter();
                                            //set the member in spinner
                                            houseSchemeSpinner.setSelection(adapter1.getPosition(housingSchemeName));

                                        }

                                    }

                                }

                            } else if (status.equals("error")) {
                                JSONObject jsonObject2 = new JSONObject(response);
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                                String error = jsonObject3.getString("errorMessage");
                                // The server text "Invalid Activity" is shown to the user as
                                // "Network Slow". Every other message is shown as it came.
                                if (error.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, error, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new b.a.a.p.a_2() {

            @Override
            public void a(b.a.a.u error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                // The three branches differ only in what the user sees: b.a.a.j shows nothing,
                // b.a.a.t a timeout toast, anything else a dialog with no message.
                if (error instanceof b.a.a.j) {
                    // this error type shows nothing
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                //Initializing Parameter
                Map<String, String> params = new HashMap<String, String>();

                // These values are read from the shared fields when the map is built, not when the
                // load started. A later load that rewrites the fields in between changes what this
                // request sends.
                params.put("activity", encodedActivity);
                // initHash is sent as it is, not encrypted like the other fields.
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);

                return params;
            }
        };
        stringRequest.a(new b.a.a.e(5000, 1, 1.0F));
        requestQueue.a(stringRequest);


    }

    /**
     * Loads pincodes into pincodeSpinner. In mode "1" it also sets the electricity, house and LPG
     * radios.
     */
    public void loadPincodes() {

        initKey = preferences.getString("member_keys", "Error");
        pincodeNames.clear();
        addresses.clear();
        try {

            encodedActivity = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), pincodeFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            // tsoCode and distCode must be non-null here. getBytes() on null throws, the catch
            // only prints it, and both encoded fields keep their earlier values.
            encodedTsoCode = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);


        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.commonFunctionUrl,

                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("getAllPincode", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {


                                initKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // The branches are nested. The house radios are set only when
                                // electricity is not "Y", and the LPG radios only when the house
                                // is not "Y" either.
                                if (mode.equals("1")) {
                                    if (electricityConnected.equals("Y")) {
                                        RadioButton radioButton = (RadioButton) electricityGroup.findViewById(R.id.radioEleYes);
                                        radioButton.setChecked(true);
                                        electricityConsumerNoInput.setText(electricityConsumerNo);
                                    }
                                    else {

                                        RadioButton radioButton = (RadioButton) electricityGroup.findViewById(R.id.radioEleNo);
                                        radioButton.setChecked(true);

                                        if (houseOwned.equals("Y")) {


                                            RadioButton radioButton2 = (RadioButton) houseGroup.findViewById(R.id.radioHouseYes);
                                            radioButton2.setChecked(true);



                                        }
                                        else {
                                            RadioButton radioButton2 = (RadioButton) houseGroup.findViewById(R.id.radioHouseNo);
                                            radioButton2.setChecked(true);



                                            if (lpgConnected.equals("Y")) {
                                                RadioButton radioButtonto = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConYes);
                                                radioButtonto.setChecked(true);
                                                lpgConsumerEditText.setText(gasConsumerCode);
                                                lpgAgencyEditText.setText(cylinderCount);

                                            } else {
                                                RadioButton radioButtons = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                                radioButtons.setChecked(true);
                                            }

                                        }
                                    }
                                }
                                // Pincodes come from the "localbody" array. The other two loads
                                // read "data".
                                JSONArray array = jsonObject.getJSONArray("localbody");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject TalukObject = array.getJSONObject(i);
                                    PincodeItem addressItem = new PincodeItem();
                                    // The "Select" row goes first, so position 0 means no choice.
                                    // The listener below ignores it.
                                    if (i==0) {
                                        addressItem.setPincode("0");
                                        addressItem.setPoName("Select");
                                        addresses.add(addressItem);
                                        pincodeNames.add("Select");
                                        pincodeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));
                                    }

                                    // a pincode already in the list is not added again
                                    if (!pincodeNames.contains(TalukObject.optString("pincode"))){
                                        addressItem.setPincode(TalukObject.optString("pincode"));
                                        addressItem.setPoName(TalukObject.optString("poName"));
                                        addressItem.setPoCode(TalukObject.optString("poCode"));
                                        addresses.add(addressItem);
                                        pincodeNames.add(TalukObject.optString("pincode"));
                                    }
                                    pincodeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));
                                    pincodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // Choosing "Select" leaves pincode2 and selectedPoCode
                                            // at their last values rather than clearing them.
                                            if (pincodeSpinner.getSelectedItemPosition() != 0) {
                                                pincode2 = addresses.get(position).getPincode();
                                                selectedPoCode = addresses.get(position).getPoCode();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                       // The match is against the pincode strings in pincodeNames,
                                       // not against post office names.
                                       if (mode.equals("1")) {

                                            ArrayAdapter adapter1 = (ArrayAdapter) pincodeSpinner.getAdapter();
                                            //set the member in spinner
                                            pincodeSpinner.setSelection(adapter1.getPosition(pincode));

                                        }
                                }



                            } else if (status.equals("error")) {
                                JSONObject jsonObject2 = new JSONObject(response);
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                                String error = jsonObject3.getString("errorMessage");
                                if (error.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, error, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new b.a.a.p.a_2() {

            @Override
            public void a(b.a.a.u error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof b.a.a.j) {
                    // this error type shows nothing
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                //Initializing Parameter
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                // rcNo is always sent empty from this screen.
                params.put("rcNo", "");

                return params;
            }
        };
        stringRequest.a(new b.a.a.e(5000, 1, 1.0F));
        requestQueue.a(stringRequest);


    }

    /**
     * Loads taluks into talukSpinner. Picking a real taluk starts loadVillages, and so does the
     * preselection in mode "1".
     */
    public void loadTaluks() {

        initKey = preferences.getString("member_keys", "Error");
        choices.clear();
        talukList.clear();
        try {

            encodedActivity = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), talukFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(EncryptionHelper.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);


        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.commonFunctionUrl,

                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("getAllTalukResponse", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {


                                initKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();





                                JSONArray array = jsonObject.getJSONArray("data");

                                // With an empty "data" array, talukSpinner gets no new adapter and
                                // no listener.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject TalukObject = array.getJSONObject(i);
                                    TalukItem talukItem = new TalukItem();
                                    if (i==0) {
                                        talukItem.setCode("0");
                                        talukItem.setName("Select");
                                        talukList.add(talukItem);
                                        choices.add("Select");
                                        talukSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, choices));
                                    }
                                    talukItem.setCode(TalukObject.optString("taluk_code"));
                                    talukItem.setName(TalukObject.optString("talukName"));
                                    talukList.add(talukItem);
                                    choices.add(TalukObject.optString("talukName"));
                                    talukSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, choices));
                                    talukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Position 0 is "Select". It neither changes talukCode
                                            // nor loads villages.
                                            if (talukSpinner.getSelectedItemPosition() != 0) {
                                                talukCode = talukList.get(position).getCode();

                                                // talukCode is set before loadVillages runs, so that
                                                // load sees the newly chosen taluk.
                                                loadVillages();

                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });


                                    if (mode.equals("1")) {

                                        // The match is by taluk name. A setSelection that lands on
                                        // a real taluk fires the listener above, which then loads
                                        // villages for it.
                                        ArrayAdapter adapter1 = (ArrayAdapter) talukSpinner.getAdapter();
                                        //set the member in spinner
                                        talukSpinner.setSelection(adapter1.getPosition(savedTaluk));

                                    }
                                }



                            } else if (status.equals("error")) {
                                JSONObject jsonObject2 = new JSONObject(response);
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                                String error = jsonObject3.getString("errorMessage");
                                if (error.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(NewRationcard.this, error, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new b.a.a.p.a_2() {

            @Override
            public void a(b.a.a.u error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof b.a.a.j) {
                    // this error type shows nothing
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                //Initializing Parameter
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", "");
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("funCode", encodedFunCode2);
                return params;
            }
        };
        // Every load builds its request the same way and sends it through the queue obtained for
        // this activity.
        stringRequest.a(new b.a.a.e(5000, 1, 1.0F));
        requestQueue.a(stringRequest);


    }


}
