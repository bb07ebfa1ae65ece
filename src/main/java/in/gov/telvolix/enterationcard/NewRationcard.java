package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.kofigyan.stateprogressbar.StateProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import in.gov.telvolix.enterationcard.h.CompanyItem;
import in.gov.telvolix.enterationcard.h.GasAgencyItem;
import in.gov.telvolix.enterationcard.model.HouseSchemeItem;
import in.gov.telvolix.enterationcard.model.LocalBodyItem;
import in.gov.telvolix.enterationcard.model.LocalBodyTypeItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SectionItem;
import in.gov.telvolix.enterationcard.h.TalukItem;
import in.gov.telvolix.enterationcard.h.TsoItem;
import in.gov.telvolix.enterationcard.h.VillageItem;
import in.gov.telvolix.enterationcard.h.WardItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ration card application screen. Its lookups post to AppConfig.commonFunctionUrl, with each
 * parameter AES-encrypted under a key the server rotates on every successful reply.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    Button saveButton, nextButton, submitButton, secondPageButton, editButton;
    Bitmap ownerBitmap;
    EditText housePlaceEnglishInput, houseNumberInput, ownerNameEnglishInput, ownerNameMalayalamInput,
            houseNameMalayalamInput, addressField, incomeField, pensionField, rationCardNoInput, mobileNumberInput,
            pinCodeInput, gasConsumerNoInput;
    EditText waterConsumerNoInput;
    EditText electricityConsumerNoInput;
    FrameLayout backButton;
    RadioButton madamRadioButton, waterSupplyRadioButton, electricityRadioButton, houseSchemeRadioButton,
            pensionRadioButton, lpgRadioButton, cardRadio;
    RadioGroup radioGroup, madamRadioGroup, waterRadioGroup, electricityGroup, houseSchemeGroup,
            pensionRadioGroup, lpgConnectionGroup;
    LinearLayout detailsLayout, electricityDetailsLayout, formLayout, formLayout2, memberVisibleLayout, houseSchemeLayout,
            pensionLayout, contentLayout, firstOwnerEntryLayout, waterSupplyLayout, electricityLayout, localBodyLayout, detailsLayout2;
    CircleImageView ownerImageView;
    Spinner ownerSpinner, gasAgencySpinner, ardSpinner, localBodySpinner, houseSchemeSpinner, wardSpinner,
            villageSpinner, talukSpinner, pincodeSpinner, sectionCodeSpinner, gasCompanySpinner, localBodySpinner2, additionSourceSpinner;
    TextView applicationNoView;
    TextView talukView;
    TextView addressView;
    TextView houseNameView;
    TextView ownerNameView;
    StateProgressBar progressBar;
    Toolbar toolbar;
    byte[] imageBytes;
    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
    String[] stateDescriptions = {"Owner Details", "", "", ""};
    String ardNo, rationCardNumber, ownerImagePath, accessDate, imageBase64, edit, applicationNoEncoded, encryptedServiceKey,
            encryptedBarCode, activityCode, hashParam, status, encodedLocalBodyType, localBody, localBodyType, localBodyNameRaw,
            localBodyFunction, encodedLocalBodyType2, encodedTextArd, encodedSourceOwner, talukCode, barCode, applicationStatus,
            payloadHashKey;
    String selectedSource, district, pincode, sectionCode, pendingErrorText, remarkIncomplete, completeErrorText, pensionName;
    String newRationApplNo, addressLocation, encodedPayload, encodedPlaceName, ownerNameRc, houseNameEng, oldRcHidden, newRationErrorText;
    String hsSchemeList, doorNo, oldRationCard, oldProjectAscii, newProjectAscii, localBodyTypeName, encodedOptionCard, name;
    String ardItem, addressLocationEng, selectedArdNo, hashParamText, selectedFromOldRc, housePlaceMalayalam, pensionStatus, ownerName2, houseSubNumber;
    String delHouseNo, houseNumber, selectedVillageCode, pensionAmount, familyWelfarePension, selectedTalukCode, selectTalukText;
    String phdHouseNumber, phdHouseSubnumber, rcMember, delHouseSubNumber, houseProjectYs, housingSchemeName, electrifiedYs;
    String labourNumberA, waterYs, pensionYs, lpgYs, ownerNameSplitTrans, applicationNo, existingRc, lpgStatus;
    String waterBill, selectedPoCode, addSourceAction, lpgConsumerCode, encodedPlaceNameEng, waterSupplyStatus, gasConsumerCode, gasNoOfCyl;
    String electricityConsumerNo, waterCno, electricityStatus, electricitySectionCode, elecCno, selectedWardCode, electricitySectionName;
    String waterConnected, electrified, drinkWaterProject, pinCode, pincode2, addressCandate, ownerNameCandate, houseName, ownerEngName, houseNo, elesecCode, guardianName, encodedElesecCode;
    String pensionRegisterNo, pensionerCode, lifeCertDate, pincodeCandate, pensionJob, pensionerName, pensionerPhoto, revDesg, gasConsNo;
    String ownerName, houseAddress, transferDestCode, srccatFundCode;
    String houseSchemeCode, housePlaceEnglish, encodedOldRcHidden;
    String initKey, initHash, encryptionKey, encodedActivity, encodedFunCode, encodedGasCompanyCode, encodedTsoCode, encodedDistCode;
    String tsoCode, districtCode, gasAgentId, gasAgencyId, gasAgencyName, gasCompanyCode, lpgConnected;
    String possibleOwnersKey = "possibleowners";
    String profilePicActivity = "SaveProfilePic";
    String mode = "2";
    String npi = "N";
    String defaultPageNo = "1";
    String newRcStatusValue = "0";
    String fetchFunCode = "1";
    String serviceListKey = "serviceList";
    String partAFunctionCode = "getPartA";
    String localBodyTypeFunctionCode = "getAllLocalbodyType";
    String localBodyFunctionCode = "getAllLocalbody";
    String wardFunction = "getAllWards";
    String talukFunction = "getAllTaluk";
    String villageFunction = "getAllVillage";
    String pincodeFunction = "getAllPincode";
    String sectionFunCodeName = "getAllEsection";
    String gasCompanyActivity = "gasCompany";
    String gasAgencyActivity = "gasAgency";
    String houseSchemesFunction = "getHouseSchemes";
    String addSourceFunCodeName = "addSource";
    String saveAction = "saveA";
    String ardListFunction = "ardlist";
    String editIncomplete = "edit_incomplete";
    String addSource = "";
    Context context = this;
    ArrayList<LocalBodyItem> localBodyList;
    ArrayList<String> localBodies;
    ArrayList<WardItem> wards;
    ArrayList<String> wardNames;
    ArrayList<LocalBodyTypeItem> localBodyTypes;
    ArrayList<String> localBodyTypeNames;
    ArrayList<TalukItem> talukList;
    ArrayList<String> cardList;
    ArrayList<VillageItem> districtList;
    ArrayList<String> villageNames;
    ArrayList<PincodeItem> addresses;
    ArrayList<String> pincodeNames;
    ArrayList<CompanyItem> gasCompanyList;
    ArrayList<String> cardTypeNames;
    ArrayList<SectionItem> districts;
    ArrayList<String> addressList;
    ArrayList<GasAgencyItem> gasAgencyList;
    ArrayList<String> memberNames;
    ArrayList<HouseSchemeItem> houseSchemeList;
    ArrayList<String> houseSchemeNames;
    ArrayList<ReasonItem> sourceItems;
    ArrayList<String> sourceLabels;
    ArrayList<TsoItem> ardItems;
    ArrayList<String> ardNumbers;
    ArrayList<MemberItem> ownerItems;
    ArrayList<String> ownerNames;
    TextView ownerNameTextView;
    ProgressDialog progressDialog;
    SharedPreferences preferences;

    /**
     * Fetches gas agencies for the company in gasAgentId and fills gasAgencySpinner. Requires
     * preferences, progressDialog, encryptionKey and the two lists to be set up first.
     */
    public void loadGasAgencies() {
        memberNames.clear();
        gasAgencyList.clear();
        // Each call reads the key stored by the previous successful response. Every parameter
        // below is encrypted with it, so it must be read before any encoding step. If nothing is
        // stored yet, the default "Error" is used as the key.
        initKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), (gasAgencyActivity.getBytes())), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedGasCompanyCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), gasAgentId.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure here, including a null gasAgentId, tsoCode or districtCode, is only
            // printed. The request is still sent with whatever the encoded fields held before.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be dismissed by the user. Only the response or error listener closes
        // it, and both call dismiss first.
        progressDialog.setCancelable(false);
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConfig.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The response carries the session key, so only its size is logged
                Log.e("LoadGasAgencies", "Response length: " + response.length());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The server returns a fresh initKey with each successful reply. It
                        // replaces the stored one, so the next request from either loader encrypts
                        // with it. After an error status or a failed parse, the old key stays in
                        // place.
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // apply() writes to disk in the background, but the new value is visible
                        // at once to any later getString on this preferences object.
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array adds nothing, not even the Select entry, and leaves
                        // the spinner's current adapter in place.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            GasAgencyItem gasAgencyItem = new GasAgencyItem();
                            // In the agency list, a "Select" entry with code "0" goes in first.
                            // This keeps gasAgencyList indices equal to memberNames positions,
                            // which onItemSelected uses to look up the code.
                            if (i == 0) {
                                GasAgencyItem selectItem = new GasAgencyItem();
                                selectItem.setCode("0");
                                selectItem.setName("Select");
                                gasAgencyList.add(selectItem);
                                memberNames.add("Select");
                                // The adapter is set again after every added item, so the spinner
                                // always shows the list as filled so far.
                                gasAgencySpinner.setAdapter(new ArrayAdapter<String>
                                        (getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            }
                            gasAgencyItem.setCode(object.optString("gasAgencyCode"));
                            gasAgencyItem.setName(object.optString("distributorName"));
                            gasAgencyList.add(gasAgencyItem);
                            memberNames.add(object.optString("distributorName"));
                            gasAgencySpinner.setAdapter(new ArrayAdapter<String>
                                    (getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            // The listener is replaced on every pass. The instance set for the
                            // last item is the one that stays.
                            gasAgencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 yields the Select entry's code "0".
                                    gasAgencyId = gasAgencyList.get(position).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            //Load previous selected item
                            if (mode.equals("1")) {
                                // In mode "1", lpgConnected must be non-null or this throws. The
                                // saved agency is matched by its display name in memberNames.
                                if (lpgConnected.equals("Y")) {
                                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) gasAgencySpinner.getAdapter();
                                    int spinnerPosition = adapter.getPosition(gasAgencyName);
                                    gasAgencySpinner.setSelection(spinnerPosition);
                                }
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject responseObject = new JSONObject(response);
                        JSONObject jsonResponse = responseObject.getJSONObject("data");
                        String errorMessage = jsonResponse.getString("errorMessage");
                        // The server's "Invalid Activity" text is shown to the user as "Network
                        // Slow". Any other message is shown as sent.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, errorMessage,
                                    R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    // The progress dialog is already dismissed and nothing is shown to the user.
                    // The lists may hold only the items parsed before the failure.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getGasAgencyerror", error.toString());
                // Errors of this type are logged above but produce no toast or dialog.
                if (!(error instanceof b.a.a.j)) {
                    // A timeout gets a short toast. Every other error gets the LPG data dialog.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Loading Lpg Data",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramList = new HashMap<>();
                // Volley builds this map only when it sends the request. So it carries the encoded
                // fields as they stand at send time, not as they stood when the request was
                // queued.
                paramList.put("activity", encodedActivity);
                // initHash is sent as held, without encryption. rcNo is always an empty string.
                paramList.put("initHash", initHash);
                paramList.put("funCode", encodedFunCode);
                paramList.put("gasCompanyCode", encodedGasCompanyCode);
                // The agency lookup is narrowed by the encrypted company, district and TSO codes.
                paramList.put("rcNo", "");
                paramList.put("DistCode", encodedDistCode);
                paramList.put("TsoCode", encodedTsoCode);
                return paramList;
            }
        };
        // A 5000 ms first attempt and one retry. With a backoff multiplier of 1.0, the retry's
        // timeout doubles to 10000 ms, so the worst wait is about 15 s before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f
        ));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches gas companies and fills gasCompanySpinner. Picking a company other than "Select"
     * then triggers loadGasAgencies.
     */
    public void loadGasCompanies() {
        initKey = preferences.getString("member_keys", "Error");
        // Both lists are cleared before the request, so they stay empty until a successful reply
        // arrives.
        cardTypeNames.clear();
        gasCompanyList.clear();
        try {
            encodedActivity = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(),
                            (gasCompanyActivity.getBytes())), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // As in loadGasAgencies, a failed encoding does not stop the request. The encoded
            // fields keep their earlier values.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConfig.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The response carries the session key, so only its size is logged
                Log.e("LoadGasCompany", "Response length: " + response.length());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            CompanyItem companyItem = new CompanyItem();
                            if (i == 0) {
                                companyItem.setCode("0");
                                companyItem.setName("Select");
                                gasCompanyList.add(companyItem);
                                cardTypeNames.add("Select");
                                gasCompanySpinner.setAdapter(new ArrayAdapter<String>
                                        (getApplicationContext(), R.layout.simple_spinner_item, cardTypeNames));
                            }
                            companyItem.setCode(object.optString("gasCompanyCode"));
                            companyItem.setName(object.optString("gasCompany"));
                            gasCompanyList.add(companyItem);
                            cardTypeNames.add(object.optString("gasCompany"));
                            gasCompanySpinner.setAdapter(new ArrayAdapter<String>
                                    (getApplicationContext(), R.layout.simple_spinner_item, cardTypeNames));
                            gasCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The spinner reports position 0 ("Select") when an adapter is
                                    // first set. Skipping it stops a company lookup from firing an
                                    // agency load before the user picks a real company.
                                    if (gasCompanySpinner.getSelectedItemPosition() != 0) {
                                        gasAgentId = gasCompanyList.get(position).getCode();
                                        // Loading agencies clears and refills the agency spinner.
                                        // It also re-encrypts the shared encoded fields with the
                                        // current stored key.
                                        loadGasAgencies();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            //Load previous selected item
                            if (mode.equals("1")) {
                                // In mode "1", lpgConnected must be non-null or this throws.
                                if (lpgConnected.equals("Y")) {
                                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) gasCompanySpinner.getAdapter();
                                    int spinnerPosition = adapter.getPosition(gasCompanyCode);
                                    gasCompanySpinner.setSelection(spinnerPosition);
                                }
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject responseObject = new JSONObject(response);
                        JSONObject jsonResponse = responseObject.getJSONObject("data");
                        String errorMessage = jsonResponse.getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, errorMessage,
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
                Log.e("getError", error.toString());
                if (!(error instanceof b.a.a.j)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Loading Lpg Data",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramList = new HashMap<>();
                // Same lazy build as in loadGasAgencies. It shares the encodedActivity and
                // encodedFunCode fields, which loadGasAgencies overwrites when it runs.
                paramList.put("activity", encodedActivity);
                paramList.put("initHash", initHash);
                paramList.put("funCode", encodedFunCode);
                return paramList;
            }
        };
        // Same policy as for agencies: 5000 ms, one retry at 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f
        ));
        requestQueue.add(stringRequest);
    }

}
