/*
 * An Android screen for entering a new ration card application: the owner and the household's
 * address, LPG, electricity, water, house scheme and pension details. It also saves the
 * application as a draft, uploads the owner's photo and reloads an application that was already
 * saved. onCreate reads stored codes and keys from the default SharedPreferences, binds the views
 * and calls loadServiceList. When an application number is stored, a successful reply leads to
 * loadApplicationDetails. The location lookups form a chain of spinner listeners: ARD list, local
 * body types, local bodies, wards, taluks, villages, pincodes. Each request encrypts its values
 * with encryptionKey and the stored "member_keys" value, and each successful reply replaces
 * "member_keys" with its "initKey", so each call depends on the key left by the one before. All
 * requests share one lazily created Volley queue, which onDestroy stops.
 */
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
import android.content.Intent;
import android.view.MenuItem;
import android.net.Uri;
import android.provider.MediaStore;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.android.volley.NetworkError;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;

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
import in.gov.telvolix.enterationcard.h.StringWrapperX;
import in.gov.telvolix.enterationcard.model.DataItem;
import in.gov.telvolix.enterationcard.model.RecordItem;
import in.gov.telvolix.enterationcard.h.StringWrapperZ;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ration card application screen. Its lookups post to ApiUrls.commonFunctionUrl, with each
 * parameter AES-encrypted under a key the server rotates on every successful reply.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * saveButton starts the photo upload in saveProfilePhoto. nextButton opens NewRationcardSecond
     * only when ownerImagePath holds a saved photo, while buttonNext opens it with no check.
     */
    Button saveButton, nextButton, submitButton, secondPageButton, editButton;
    Bitmap ownerBitmap;
    EditText housePlaceEnglishInput, houseNumberInput, ownerNameEnglishInput, ownerNameMalayalamInput,
            houseNameMalayalamInput, addressField, houseSubNumberInput, pensionField, rationCardNoInput, mobileNumberInput,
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
    /**
     * Shows the application number returned by loadApplicationDetails. Its enclosing
     * applicationNoLayout starts hidden and becomes visible only on that method's success.
     */
    TextView applicationNoView;
    /**
     * talukView, addressView, houseNameView and ownerNameView are the read-only summary of a saved
     * application. loadApplicationDetails fills them when the reply's "localbody_type" is not the
     * text "null".
     */
    TextView talukView;
    TextView addressView;
    TextView houseNameView;
    TextView ownerNameView;
    StateProgressBar progressBar;
    Toolbar toolbar;
    /**
     * The JPEG bytes of the last picked owner photo, produced by saveProfileImage at quality 50.
     */
    byte[] imageBytes;
    /**
     * A single buffer reused for every compress in saveProfileImage. Without its reset, a second
     * pick would append its bytes after the first image's.
     */
    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so every loader in this
     * screen shares one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Four step labels for the StateProgressBar set in onCreate. Only the first step has a label
     * on this screen.
     */
    String[] stateDescriptions = {"Owner Details", "", "", ""};
    /**
     * Names starting with "encoded" or "encrypted" hold Base64 text of AES output, built just
     * before a request and read back in that request's getParams. Plain names such as ardNo and
     * localBodyType hold either the values being encrypted or saved values that the loaders use to
     * preselect spinners.
     */
    String ardNo, rationCardNumber, ownerImagePath, accessDate, imageBase64, edit, applicationNoEncoded, encryptedServiceKey,
            encryptedBarCode, activityCode, hashParam, status, encodedLocalBodyType, localBody, localBodyType, localBodyNameRaw,
            encodedLocalBodyType2, encodedTextArd, encodedSourceOwner, talukCode, barCode, applicationStatus,
            payloadHashKey;
    String selectedSource, district, pincode, sectionCode, pendingErrorText, remarkIncomplete, completeErrorText, pensionName;
    /**
     * newRationApplNo is re-read from "NewRationApplNo" in loadServiceList to decide whether a
     * saved application should be loaded. addressLocation is the saved place name that the edit
     * button copies into addressField.
     */
    String newRationApplNo, addressLocation, encodedPayload, encodedPlaceName, ownerNameRc, houseNameEng, oldRcHidden, newRationErrorText;
    String hsSchemeList, doorNo, oldRationCard, oldProjectAscii, newProjectAscii, localBodyTypeName, encodedOptionCard, name;
    /**
     * houseProjectYs, waterSupplyStatus, pensionStatus, electricityStatus and lpgStatus stay null
     * until the matching radio group is answered. After that each holds "Y" or "N".
     */
    String ardItem, addressLocationEng, selectedArdNo, hashParamText, selectedFromOldRc, housePlaceMalayalam, pensionStatus, ownerName2, houseSubNumber;
    String delHouseNo, houseNumber, selectedVillageCode, savedPensionScheme, familyWelfarePension, selectedTalukCode, selectTalukText;
    String phdHouseNumber, phdHouseSubnumber, rcMember, delHouseSubNumber, houseProjectYs, housingSchemeName, electrifiedYs;
    /**
     * applicationNo is the number that loadApplicationDetails and loadEditData encrypt. lpgStatus
     * is set to "Y" or "N" only by the LPG radio group's listener.
     */
    String labourNumberA, waterYs, pensionYs, lpgYs, ownerNameSplitTrans, applicationNo, existingRc, lpgStatus;
    String savedWaterConsumerNo, selectedPoCode, addSourceAction, lpgConsumerCode, encodedPlaceNameEng, waterSupplyStatus, gasConsumerCode, gasNoOfCyl;
    String electricityConsumerNo, waterCno, electricityStatus, electricitySectionCode, elecCno, selectedWardCode, electricitySectionName;
    /**
     * pincode2 and elesecCode are the pincode and electricity section picked in their spinners,
     * and these are what saveOwnerDetails posts. pincode, savedHouseNameEng and the other "saved"
     * names come from loadApplicationDetails and are used only to restore the form.
     */
    String waterConnected, electrified, drinkWaterProject, pinCode, pincode2, addressCandate, ownerNameCandate, houseName, ownerEngName, houseNo, elesecCode, savedHouseNameEng, encodedElesecCode;
    String pensionRegisterNo, pensionerCode, lifeCertDate, pincodeCandate, pensionJob, pensionerName, pensionerPhoto, revDesg, gasConsNo;
    String ownerName, houseAddress, transferDestCode, srccatFundCode;
    String houseSchemeCode, housePlaceEnglish, encodedOldRcHidden;
    String initKey, initHash, encryptionKey, encodedActivity, encodedFunCode, encodedGasCompanyCode, encodedTsoCode, encodedDistCode;
    /**
     * tsoCode and distCode come from preferences in onCreate and go into most requests. gasAgentId
     * is the gas company code picked in the company spinner, and gasAgencyId is the agency code.
     * gasCompanyCode, gasAgencyName and lpgConnected are saved values used to restore the LPG
     * section.
     */
    String tsoCode, distCode, gasAgentId, gasAgencyId, gasAgencyName, gasCompanyCode, lpgConnected;
    /**
     * The activity name that loadPossibleOwners encrypts and posts.
     */
    String possibleOwnersKey = "possibleowners";
    String profilePicActivity = "SaveProfilePic";
    /**
     * "1" turns on the restore-for-display branches in the loaders.
     * Only "1" makes the loaders preselect the saved local body, ward and village. Any other value
     * leaves "Select" showing.
     */
    String mode = "2";
    /**
     * Encrypted and posted as "npi" by saveOwnerDetails. In the code shown it is assigned only
     * here.
     */
    String npi = "N";
    /**
     * Page number that loadSourceList encrypts and posts as "page_no".
     */
    String defaultPageNo = "1";
    /**
     * Written to "getnewRcObjStatus" when loadEditData succeeds. On the next load,
     * loadApplicationDetails reads it back and posts it as "objections_local_1".
     */
    String newRcStatusValue = "0";
    /**
     * The funCode value sent by nearly every request here, in encrypted form. It is also passed in
     * plain form to UploadCertificate as "functionCode".
     */
    String fetchFunCode = "1";
    /**
     * serviceListKey through ardListFunction name the server activity for each loader. Each is
     * encrypted with the current key right before its own request.
     */
    String serviceListKey = "serviceList";
    String partAFunctionCode = "getPartA";
    String localBodyTypeFunctionCode = "getAllLocalbodyType";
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
    String addSource = "";
    /**
     * The activity itself. saveProfileImage uses it to find the cache directory.
     */
    Context context = this;
    /**
     * Item lists and display-name lists come in pairs, such as wards with wardNames. Each loader
     * fills both together so that a spinner position indexes the item list directly.
     */
    ArrayList<LocalBodyItem> localBodyList;
    ArrayList<WardItem> wards;
    ArrayList<String> wardNames;
    ArrayList<LocalBodyTypeItem> localBodyTypes;
    ArrayList<String> localBodyTypeNames;
    ArrayList<TalukItem> talukList;
    ArrayList<String> sectionLabels;
    ArrayList<VillageItem> districtList;
    ArrayList<String> villageNames;
    ArrayList<PincodeItem> addresses;
    ArrayList<String> pincodeNames;
    ArrayList<CompanyItem> gasCompanyList;
    ArrayList<String> gasCompanyNames;
    ArrayList<SectionItem> sectionItems;
    ArrayList<String> localBodyNames;
    ArrayList<GasAgencyItem> gasAgencyList;
    ArrayList<String> gasAgencyNames;
    ArrayList<StringWrapperX> houseSchemeList;
    ArrayList<String> houseSchemeNames;
    ArrayList<ReasonItem> sourceItems;
    ArrayList<String> sourceLabels;
    ArrayList<TsoItem> ardItems;
    ArrayList<String> ardNumbers;
    ArrayList<MemberItem> ownerItems;
    ArrayList<String> ownerNames;
    TextView ownerNameTextView;
    /**
     * One dialog shared by every request. Each loader shows it as non-cancelable, and both the
     * success and error listeners dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * The default SharedPreferences. Loaders read "member_keys" from it before building a request,
     * and they reassign it when they store the key from a reply.
     */
    SharedPreferences preferences;

    /**
     * Fetches the gas agencies of the company chosen in gasCompanySpinner and fills
     * gasAgencySpinner with a "Select" entry followed by the agencies. The company spinner's
     * listener in loadGasCompanies calls this after it sets gasAgentId.
     */
    public void loadGasAgencies() {
        gasAgencyNames.clear();
        gasAgencyList.clear();
        // The key is re-read at call time, so the request uses the key stored by the last
        // successful reply. If nothing is stored, the text "Error" is used as the key.
        initKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), (gasAgencyActivity.getBytes())), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            // gasAgentId is the company code, posted under the name "gasCompanyCode". It is set by
            // the company spinner before this runs.
            encodedGasCompanyCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), gasAgentId.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure here, including a null gasAgentId, tsoCode or distCode, is only
            // printed. The request is still sent with whatever the encoded fields held before.
            e.printStackTrace();
        }
        // The dialog is non-cancelable, so the user cannot change other selections until the reply
        // or error listener dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        // Posts to the shared common endpoint. The encrypted "activity" value tells the server
        // which lookup is wanted.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The response carries the session key, so only its size is logged
                Log.e("LoadGasAgencies", "Response length: " + response.length());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The reply's initKey replaces the stored key. apply updates the in-memory
                        // preferences at once, so the next loader's getString already sees the new
                        // key even before the disk write completes.
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // With an empty "data" array, no "Select" entry is added and the spinner
                        // adapter is not replaced.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            GasAgencyItem gasAgencyItem = new GasAgencyItem();
                            // In the agency list, a "Select" entry with code "0" goes in first.
                            // This keeps gasAgencyList indices equal to gasAgencyNames positions,
                            // which onItemSelected uses to look up the code.
                            if (i == 0) {
                                GasAgencyItem selectItem = new GasAgencyItem();
                                selectItem.setCode("0");
                                selectItem.setName("Select");
                                gasAgencyList.add(selectItem);
                                gasAgencyNames.add("Select");
                                // The adapter is rebuilt after each entry is added, so the final
                                // adapter wraps the complete names list.
                                gasAgencySpinner.setAdapter(new ArrayAdapter<String>
                                        (getApplicationContext(), R.layout.simple_spinner_item, gasAgencyNames));
                            }
                            gasAgencyItem.setCode(object.optString("gasAgencyCode"));
                            gasAgencyItem.setName(object.optString("distributorName"));
                            gasAgencyList.add(gasAgencyItem);
                            gasAgencyNames.add(object.optString("distributorName"));
                            gasAgencySpinner.setAdapter(new ArrayAdapter<String>
                                    (getApplicationContext(), R.layout.simple_spinner_item, gasAgencyNames));
                            // The listener is registered again on every pass. Each copy behaves
                            // the same, so only the last registration matters.
                            gasAgencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the "Select" placeholder and gives gasAgencyId
                                    // "0". validateForm rejects a "Select" agency when LPG is "Y".
                                    gasAgencyId = gasAgencyList.get(position).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            //Load previous selected item
                            if (mode.equals("1")) {
                                // In mode "1", lpgConnected must be non-null or this throws. The
                                // saved agency is matched by its display name in gasAgencyNames.
                                if (lpgConnected.equals("Y")) {
                                    // getPosition returns -1 when gasAgencyName is not in the
                                    // list. Because this runs inside the loop, the name is
                                    // searched after every added entry, and only the last pass
                                    // sees the full list.
                                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) gasAgencySpinner.getAdapter();
                                    int spinnerPosition = adapter.getPosition(gasAgencyName);
                                    gasAgencySpinner.setSelection(spinnerPosition);
                                }
                            }
                        }
                    } else if (status.equals("error")) {
                        // Error replies carry their text in data.errorMessage. "Invalid Activity"
                        // is shown to the user as "Network Slow", and any other message is shown
                        // as it is.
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
                Log.e("getGasAgencyerror", error.toString());
                // A NetworkError only dismisses the dialog and logs. A timeout shows a toast, and
                // anything else shows the LPG error dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Loading Lpg Data",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            // Volley calls getParams when it builds the request body, so the values sent are
            // whatever the shared encoded fields hold at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramList = new HashMap<>();
                paramList.put("activity", encodedActivity);
                paramList.put("initHash", initHash);
                paramList.put("funCode", encodedFunCode);
                paramList.put("gasCompanyCode", encodedGasCompanyCode);
                // The gas lookups send an empty plain rcNo alongside the encrypted codes.
                paramList.put("rcNo", "");
                paramList.put("DistCode", encodedDistCode);
                paramList.put("TsoCode", encodedTsoCode);
                return paramList;
            }
        };
        // The first attempt times out after 5000 ms. With one retry and a backoff multiplier of
        // 1.0, Volley adds 5000 × 1.0 to the timeout, so the retry waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f
        ));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the gas company list when the LPG radio is set to "Yes" and fills gasCompanySpinner.
     * Choosing a company then chains into loadGasAgencies.
     */
    public void loadGasCompanies() {
        initKey = preferences.getString("member_keys", "Error");
        gasCompanyNames.clear();
        gasCompanyList.clear();
        try {
            encodedActivity = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(),
                            (gasCompanyActivity.getBytes())), Base64.NO_WRAP);
            // Only the activity and funCode are encrypted here, since the company list needs no
            // district or TSO codes.
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(),
                    initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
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
                            // The placeholder is a separate object with code "0", so
                            // gasCompanyList index i matches gasCompanyNames position i.
                            if (i == 0) {
                                CompanyItem selectItem = new CompanyItem();
                                selectItem.setCode("0");
                                selectItem.setName("Select");
                                gasCompanyList.add(selectItem);
                                gasCompanyNames.add("Select");
                                gasCompanySpinner.setAdapter(new ArrayAdapter<String>
                                        (getApplicationContext(), R.layout.simple_spinner_item, gasCompanyNames));
                            }
                            companyItem.setCode(object.optString("gasCompanyCode"));
                            companyItem.setName(object.optString("gasCompany"));
                            gasCompanyList.add(companyItem);
                            gasCompanyNames.add(object.optString("gasCompany"));
                            gasCompanySpinner.setAdapter(new ArrayAdapter<String>
                                    (getApplicationContext(), R.layout.simple_spinner_item, gasCompanyNames));
                            gasCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The "Select" row is ignored, so neither gasAgentId nor the
                                    // agency list changes when the user goes back to it.
                                    if (gasCompanySpinner.getSelectedItemPosition() != 0) {
                                        gasAgentId = gasCompanyList.get(position).getCode();
                                        loadGasAgencies();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            //Load previous selected item
                            if (mode.equals("1")) {
                                // In mode "1", lpgConnected must be non-null or this throws. The
                                // saved company is matched by its code in gasCompanyList.
                                if (lpgConnected.equals("Y")) {
                                    // The search starts at 1 to skip the placeholder, and a later
                                    // match overwrites an earlier one. For example, with Select, A
                                    // with code "11" and B with code "12", a saved code of "12"
                                    // gives position 2. No match leaves -1.
                                    int spinnerPosition = -1;
                                    for (int k = 1; k < gasCompanyList.size(); k++) {
                                        if (gasCompanyList.get(k).getCode().equals(gasCompanyCode)) {
                                            spinnerPosition = k;
                                        }
                                    }
                                    // Selecting a company here fires the listener above, which
                                    // sets gasAgentId and loads that company's agencies. The
                                    // agency spinner is then restored by name in loadGasAgencies.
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
                if (!(error instanceof NetworkError)) {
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
                paramList.put("activity", encodedActivity);
                paramList.put("initHash", initHash);
                paramList.put("funCode", encodedFunCode);
                return paramList;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f
        ));
        requestQueue.add(stringRequest);
    }

    RadioGroup houseGroup;
    Spinner local_body_spinner;
    Spinner ardNoSpinner;
    String ownerNameMalayalam, houseNameMalayalam;
    String additionFlag = "";

    EditText houseNameEnglishInput, lpgConsumerEditText, lpgCylinderEditText;

    // Checks the form; on the first missing input shows a toast and/or a field error and returns false.
    public boolean validateForm(){
        boolean validateForm = false;
        Toast toast = null;
        // These reads copy the on-screen text into the fields that saveOwnerDetails encrypts. The
        // save button calls this method first, so a save never posts stale text.
        ownerNameMalayalam = ownerNameMalayalamInput.getText().toString ();
        ownerEngName = ownerNameEnglishInput.getText ().toString ();
        houseNameMalayalam = houseNameMalayalamInput.getText ().toString ();
        houseNameEng = houseNameEnglishInput.getText ().toString ();
        houseNumber = houseNumberInput.getText ().toString ();
        houseSubNumber = houseSubNumberInput.getText ().toString ();
        housePlaceMalayalam = addressField.getText ().toString ();
        housePlaceEnglish = housePlaceEnglishInput.getText ().toString ();
        elecCno = electricityConsumerNoInput.getText ().toString ();
        gasConsNo = lpgConsumerEditText.getText ().toString ();
        gasNoOfCyl = lpgCylinderEditText.getText ().toString ();
        waterCno = waterConsumerNoInput.getText ().toString ();
        pensionName = pensionField.getText ().toString ();
        // A spinner whose list has not loaded counts as unselected. trim() makes a padded
        // " Select " count as unselected too.
        if (ardNoSpinner.getSelectedItem () == null || ardNoSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select ARD Number", Toast.LENGTH_SHORT);
        } else if (local_body_spinner.getSelectedItem () == null || local_body_spinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select Panchayath/Muncipality/Corporation", Toast.LENGTH_SHORT);
        } else if (ardNoSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Please Select ARD Number", Toast.LENGTH_SHORT);
        } else if (localBodySpinner2.getSelectedItem () == null || localBodySpinner2.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Panchayath", Toast.LENGTH_SHORT);
        } else if (wardSpinner.getSelectedItem () == null || wardSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Ward", Toast.LENGTH_SHORT);
        } else if (houseNameMalayalam.equals ("")) {
            houseNameMalayalamInput.setFocusable (true);
            houseNameMalayalamInput.setError ("Enter Correct House Name");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Name", Toast.LENGTH_SHORT);
        } else if (houseNameEng.equals ("")) {
            houseNameEnglishInput.setFocusable (true);
            houseNameEnglishInput.setError ("Enter House Name In English");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Name In English", Toast.LENGTH_SHORT);
        } else if (houseNumber.equals ("")) {
            houseNumberInput.setFocusable (true);
            houseNumberInput.setError ("Enter House Number");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Number", Toast.LENGTH_SHORT);
        } else if (housePlaceMalayalam.equals ("")) {
            addressField.setFocusable (true);
            addressField.setError ("Enter House Place");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Place", Toast.LENGTH_SHORT);
        } else if (housePlaceEnglish.equals ("")) {
            housePlaceEnglishInput.setFocusable (true);
            housePlaceEnglishInput.setError ("Enter House Place In English");
            toast = Toast.makeText (getApplicationContext (), "Please Enter House Place in english", Toast.LENGTH_SHORT);
        } else if (talukSpinner.getSelectedItem () == null || talukSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Taluk", Toast.LENGTH_SHORT);
        } else if (villageSpinner.getSelectedItem () == null || villageSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Village", Toast.LENGTH_SHORT);
        } else if (pincodeSpinner.getSelectedItem () == null || pincodeSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
            toast = Toast.makeText (getApplicationContext (), "Select Pincode", Toast.LENGTH_SHORT);
        } else if (lpgConnectionGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Lpg Status Yes or No", Toast.LENGTH_SHORT);
        } else if (lpgStatus.equals ("Y") && (gasConsNo.equals ("") || gasNoOfCyl.equals ("")
                || gasCompanySpinner.getSelectedItem () == null || gasCompanySpinner.getSelectedItem ().toString ().trim ().equals ("Select")
                || gasAgencySpinner.getSelectedItem () == null || gasAgencySpinner.getSelectedItem ().toString ().trim ().equals ("Select"))) {
            if (gasConsNo.equals ("")) {
                lpgConsumerEditText.setFocusable (true);
                lpgConsumerEditText.setError ("Enter consumer no");
            } else if (gasNoOfCyl.equals ("")) {
                lpgCylinderEditText.setFocusable (true);
                lpgCylinderEditText.setError ("Enter total cylinder");
                toast = Toast.makeText (getApplicationContext (), "Enter total cylinder", Toast.LENGTH_SHORT);
            } else if (gasCompanySpinner.getSelectedItem () == null || gasCompanySpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Gas Company", Toast.LENGTH_SHORT);
            } else if (gasAgencySpinner.getSelectedItem () == null || gasAgencySpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Gas Agency", Toast.LENGTH_SHORT);
            }
        } else if (electricityGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Electricity Status Yes or No", Toast.LENGTH_SHORT);
        } else if (electricityStatus.equals ("Y") && (sectionCodeSpinner.getSelectedItem() == null
                || sectionCodeSpinner.getSelectedItem().toString().trim().equals("Select") || elecCno.equals (""))) {
            if (sectionCodeSpinner.getSelectedItem() == null || sectionCodeSpinner.getSelectedItem().toString().trim().equals("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Select Section Code", Toast.LENGTH_SHORT);
            } else if (elecCno.equals ("")) {
                electricityConsumerNoInput.setFocusable (true);
                electricityConsumerNoInput.setError ("Enter Consumer Number");
            }
        } else if (waterRadioGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check WaterSupply Connection Status Yes or No", Toast.LENGTH_SHORT);
        } else if (waterSupplyStatus.equals ("Y") && waterCno.equals ("")) {
            waterConsumerNoInput.setFocusable (true);
            waterConsumerNoInput.setError ("Enter Consumer Number");
        } else if (houseGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check House Scheme Status Yes or No", Toast.LENGTH_SHORT);
        } else if (houseProjectYs.equals ("Y") && (houseSchemeSpinner.getSelectedItem () == null
                || houseSchemeSpinner.getSelectedItem ().toString ().trim ().equals ("Select"))) {
            houseSchemeSpinner.setFocusable (true);
            toast = Toast.makeText (getApplicationContext (), "Select House Scheme", Toast.LENGTH_SHORT);
        } else if (pensionRadioGroup.getCheckedRadioButtonId () == -1) {
            toast = Toast.makeText (getApplicationContext (), "Please Check Pension Status Yes or No", Toast.LENGTH_SHORT);
        } else if (pensionStatus.equals ("Y") && pensionName.equals ("")) {
            pensionField.setFocusable (true);
            pensionField.setError ("Enter pension name");
        } else if (additionFlag.equals ("N")) {
            if (additionSourceSpinner.getSelectedItem () == null || additionSourceSpinner.getSelectedItem ().toString ().trim ().equals ("Select")) {
                toast = Toast.makeText (getApplicationContext (), "Please Select Source of Addition", Toast.LENGTH_SHORT);
            } else if (ownerNameMalayalam.equals ("")) {
                ownerNameMalayalamInput.setFocusable (true);
                ownerNameMalayalamInput.setError ("Enter Owner Name in Malayalam");
                toast = Toast.makeText (getApplicationContext (), "Please Enter Owner Name in Malayalam", Toast.LENGTH_SHORT);
            } else if (ownerEngName.equals ("")) {
                ownerNameEnglishInput.setFocusable (true);
                ownerNameEnglishInput.setError ("Enter Owner Name in English");
                toast = Toast.makeText (getApplicationContext (), "Please Enter Owner Name in English", Toast.LENGTH_SHORT);
            }else {
                validateForm = true;
            }
        }else {
            validateForm = true;
        }
        // Field-error-only failures have no toast to show
        if (!validateForm && toast != null){
            toast.show();
        }
        return validateForm;
    }

    /**
     * Opens a content chooser for images. The result comes back to onActivityResult under request
     * code 1, which that method checks.
     */
    public void pickImage() {
        Intent intent = new Intent ();
        intent.setType ("image/*");
        // The extras ask a picker that supports cropping to return a 256 by 256 image at a 1:1
        // aspect ratio.
        intent.putExtra ("crop", "true");
        intent.putExtra ("scale", true);
        intent.putExtra ("outputX", 256);
        intent.putExtra ("outputY", 256);
        intent.putExtra ("aspectX", 1);
        intent.putExtra ("aspectY", 1);
        intent.putExtra ("return-data", true);
        intent.setAction (Intent.ACTION_GET_CONTENT);
        startActivityForResult (Intent.createChooser (intent, "Tack Image"), 1);
    }

    /*
     * Screen that saves a new card application as a draft and uploads the owner's photo to
     * ApiUrls.newRcUrl. Both requests post values encrypted with the member key from shared
     * preferences.
     */
    String encodedPensionStatus;
    String encodedPensionName;
    String transferApplNo;
    String encodedHouseScheme;
    /**
     * photoId is read from "NewRationPhotoId" in onCreate and posted as "photo_id" by
     * saveProfilePhoto.
     */
    String photoId;
    /**
     * userId is read from "NewRationLoginId" in onCreate and posted as "userid" by both save
     * requests.
     */
    String userId;
    String encodedLocalBody;
    String optionText;
    String encodedPhotoApplNo;
    String encodedGasAgentId;
    String houseNameRc;
    String placeName;
    String elecConsumerNo;
    String localBodyCode;
    String gasConsumerNo;
    String gasCylinderCount;
    String placeNameEng;
    String waterConsumerNo;
    String remarkText;
    String encodedLpgStatus;
    String encodedGasConsumerNo;
    String encodedGasCylinderCount;
    String encodedGasAgencyId;
    /**
     * applNo starts as the stored "NewRationApplNo", which defaults to "Error". A successful draft
     * save replaces it with the number in the reply.
     */
    String applNo;
    String encodedCardOption;
    String encodedArdNo;
    String encodedUserId;
    String encodedOwnerNameRc;
    String encodedNpi;
    String sourceOwner;
    String encodedOwnerEngName;
    String encodedWaterStatus;
    String encodedHouseSchemeStatus;
    String encodedOwnerName;
    String encodedWaterConsumerNo;
    String encodedOwnerNameSplitTrans;
    String wardId;
    String encodedTransferApplNo;
    String encodedPhotoFunCode;
    String encodedWardId;
    RadioButton selectedRadioButton;
    String elecSectionCode;
    String encodedHouseNameRc;
    String encodedHouseNumber;
    String encodedHouseSubNumber;
    String encodedPhotoId;
    String encodedPincode;
    String houseScheme;
    String encodedTalukCode;
    String encodedVillageId;
    ArrayList<String> nameList;
    String memberKeys;
    String encodedElectrified;
    RadioGroup optionRadioGroup;
    ArrayList<String> codeList;
    ArrayList<VillageItem> villageItems;
    String villageId;
    TextView titleTextView;
    String photoFile;
    EditText inputEditText;
    String encodedApplNo;
    ArrayList<PincodeItem> pincodeItems;
    LinearLayout containerLayout;
    String encodedElecSectionCode;
    String encodedHouseNameEng;
    String encodedElecConsumerNo;
    /**
     * The activity name for the photo upload. saveDraftActivity names the draft save, and funCode
     * is posted by both.
     */
    String savePhotoActivity = "SaveProfilePic";
    String funCode = "1";
    String saveDraftActivity = "saveA";

    /**
     * Encrypts the form fields and posts them as a draft save. Which optional fields are encrypted
     * depends on additionFlag and on the Y/N status fields, and getParams must apply the same rules
     * when choosing what to post.
     */
    public void saveOwnerDetails() {
        // The key is read once and used for every field below. The reply's initKey replaces it
        // only after the save succeeds.
        this.memberKeys = preferences.getString("member_keys", "Error");
        // Every value posted is encrypted with the stored member key and Base64 encoded
        try {
            // Unlike the loaders, this catch shows a dialog and returns before anything is sent. A
            // null field, such as a spinner that was never chosen, therefore stops the save.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), saveDraftActivity.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), userId.getBytes()), Base64.NO_WRAP);
            encodedArdNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), selectedArdNo.getBytes()), Base64.NO_WRAP);
            // option_card is filled only for the three owner-source flags. getParams checks the
            // same three flags before it posts the value.
            if (additionFlag.equals("N") || additionFlag.equals("S") || additionFlag.equals("T")) {
                encodedCardOption = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), additionFlag.getBytes()), Base64.NO_WRAP);
            }
            // "N" sends the typed owner names and the chosen addition source. "S" and "T" send the
            // member picked from the possible-owners list with the old card number. Any other flag
            // sends only the stored application number.
            if (additionFlag.equals("N")) {
                encodedOwnerNameRc = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerNameMalayalam.getBytes()), Base64.NO_WRAP);
                encodedOwnerEngName = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerEngName.getBytes()), Base64.NO_WRAP);
                // selectedSourceadd is the reason code from additionSourceSpinner. validateForm
                // has already rejected the "Select" entry for flag "N".
                encodedSourceOwner = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), selectedSourceadd.getBytes()), Base64.NO_WRAP);
            } else if (!additionFlag.equals("S") && !additionFlag.equals("T")) {
                encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            } else {
                encodedOwnerName = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerName.getBytes()), Base64.NO_WRAP);
                encodedOwnerNameSplitTrans = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerNameSplitTrans.getBytes()), Base64.NO_WRAP);
                // barCode holds whatever was typed in inputField, a bar code for "S" or a transfer
                // application number for "T". getParams posts it only for "T".
                encodedTransferApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), barCode.getBytes()), Base64.NO_WRAP);
                encodedOldRcHidden = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), oldRcHidden.getBytes()), Base64.NO_WRAP);
            }
            encodedLocalBodyType = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), localBodyType.getBytes()), Base64.NO_WRAP);
            encodedLocalBody = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), localBody.getBytes()), Base64.NO_WRAP);
            encodedWardId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), selectedWardCode.getBytes()), Base64.NO_WRAP);
            encodedHouseNameRc = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNameMalayalam.getBytes()), Base64.NO_WRAP);
            encodedHouseNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNameEng.getBytes()), Base64.NO_WRAP);
            encodedHouseNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNumber.getBytes()), Base64.NO_WRAP);
            // An empty sub number is not encrypted. getParams posts "" under house_sub_number in
            // that case, so the two checks must stay in step.
            if (!houseSubNumber.equals("") && !houseSubNumber.equals(null)) {
                encodedHouseSubNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseSubNumber.getBytes()), Base64.NO_WRAP);
            }
            encodedPlaceName = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), housePlaceMalayalam.getBytes()), Base64.NO_WRAP);
            encodedPlaceNameEng = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), housePlaceEnglish.getBytes()), Base64.NO_WRAP);
            // pincode2, talukCode and villageId are set by the pincode, taluk and village spinner
            // listeners. They stay unset until those spinners have had a real selection.
            encodedPincode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pincode2.getBytes()), Base64.NO_WRAP);
            encodedTalukCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), talukCode.getBytes()), Base64.NO_WRAP);
            encodedVillageId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), villageId.getBytes()), Base64.NO_WRAP);
            this.encodedElectrified = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), electricityStatus.getBytes()), Base64.NO_WRAP);
            // The section code and consumer number are encrypted only when electrified is "Y".
            // Otherwise getParams posts empty strings for both.
            if (electricityStatus.equals("Y")) {
                encodedElecSectionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), elesecCode.getBytes()), Base64.NO_WRAP);
                encodedElecConsumerNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), elecCno.getBytes()), Base64.NO_WRAP);
            }
            encodedLpgStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), lpgStatus.getBytes()), Base64.NO_WRAP);
            if (lpgStatus.equals("Y")) {
                encodedGasConsumerNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasConsNo.getBytes()), Base64.NO_WRAP);
                encodedGasCylinderCount = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasNoOfCyl.getBytes()), Base64.NO_WRAP);
                // Both gas codes come from the LPG spinners: gasAgentId is the company code and
                // gasAgencyId is the agency code.
                encodedGasAgentId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasAgentId.getBytes()), Base64.NO_WRAP);
                encodedGasAgencyId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasAgencyId.getBytes()), Base64.NO_WRAP);
            }
            encodedWaterStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), waterSupplyStatus.getBytes()), Base64.NO_WRAP);
            if (waterSupplyStatus.equals("Y")) {
                encodedWaterConsumerNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), waterCno.getBytes()), Base64.NO_WRAP);
            }
            encodedHouseSchemeStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseProjectYs.getBytes()), Base64.NO_WRAP);
            if (houseProjectYs.equals("Y")) {
                // selectedHouseSchemeCode is set by houseSchemeSpinner's listener in
                // loadHouseSchemes.
                encodedHouseScheme = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), selectedHouseSchemeCode.getBytes()), Base64.NO_WRAP);
            }
            encodedPensionStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pensionStatus.getBytes()), Base64.NO_WRAP);
            if (pensionStatus.equals("Y")) {
                encodedPensionName = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pensionName.getBytes()), Base64.NO_WRAP);
            }
            encodedNpi = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), npi.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            new DialogHelper().showDialog(NewRationcard.this, "Unable to save. Please check the details entered",
                    R.drawable.network_error);
            return;
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // The draft goes to newRcUrl, not to the common lookup endpoint.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("OwnerDetailSaveRes", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // "save", "update", "success" and "success1" all count as success. Any status
                    // outside these and the three handled failures only dismisses the dialog.
                    if (!status.equals("save") && !status.equals("update") && !status.equals("success")
                            && !status.equals("success1")) {
                        if (status.equals("error")) {
                            String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                            if (!errorMessage.equals("Invalid Activity")) {
                                new DialogHelper().showDialog(NewRationcard.this, errorMessage,
                                        R.drawable.network_error);
                            } else {
                                new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                        R.drawable.network_error);
                            }
                        } else if (status.equals("fail")) {
                            // A "fail" reply keeps its message in a top-level "error_message",
                            // unlike "error" replies, which nest it under data.errorMessage.
                            String errorMessage = new JSONObject(response).getString("error_message");
                            new DialogHelper().showDialog(NewRationcard.this, errorMessage,
                                    R.drawable.network_error);
                        } else if (status.equals("Database error1!")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Database error",
                                    R.drawable.network_error);
                        }
                    } else {
                        // Storing the returned applNo under "NewRationApplNo" is what makes
                        // loadServiceList load this application on the next start.
                        NewRationcard.this.memberKeys = object.getString("initKey");
                        NewRationcard.this.applNo = object.getString("applNo");
                        NewRationcard.this.preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcard.this.getApplicationContext());
                        SharedPreferences.Editor editor = NewRationcard.this.preferences.edit();
                        editor.putString("member_keys", NewRationcard.this.memberKeys);
                        editor.putString("NewRationApplNo", NewRationcard.this.applNo);
                        editor.apply();
                        // Pressing the success dialog's button restarts this screen, and that
                        // start goes through loadServiceList and loadApplicationDetails again.
                        View.OnClickListener reloadListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(NewRationcard.this.getApplicationContext(),
                                        NewRationcard.class);
                                NewRationcard.this.startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(NewRationcard.this, "Application Saved In Draft.",
                                R.drawable.ic_success, reloadListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(NewRationcard.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Saving New Address",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            // The keys here are what the server expects. Each conditional branch uses the same
            // test that decided whether its value was encrypted above.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("activity", NewRationcard.this.encodedActivity);
                map.put("initHash", NewRationcard.this.initHash);
                map.put("funCode", NewRationcard.this.encodedFunCode);
                map.put("userid", NewRationcard.this.encodedUserId);
                map.put("DistCode", NewRationcard.this.encodedDistCode);
                map.put("TsoCode", NewRationcard.this.encodedTsoCode);
                if (NewRationcard.this.additionFlag.equals("N") || NewRationcard.this.additionFlag.equals("S")
                        || NewRationcard.this.additionFlag.equals("T")) {
                    map.put("option_card", NewRationcard.this.encodedCardOption);
                }
                map.put("text_ard", NewRationcard.this.encodedArdNo);
                if (NewRationcard.this.additionFlag.equals("N")) {
                    map.put("owner_name_rc", NewRationcard.this.encodedOwnerNameRc);
                    map.put("owner_engname", NewRationcard.this.encodedOwnerEngName);
                    map.put("source_owner", NewRationcard.this.encodedSourceOwner);
                } else if (!NewRationcard.this.additionFlag.equals("S") && !NewRationcard.this.additionFlag.equals("T")) {
                    map.put("applNo", NewRationcard.this.encodedApplNo);
                } else {
                    map.put("owner_name", NewRationcard.this.encodedOwnerName);
                    map.put("owner_name_split_trans", NewRationcard.this.encodedOwnerNameSplitTrans);
                    map.put("old_rc_hidden", NewRationcard.this.encodedOldRcHidden);
                    // encodedTransferApplNo is encrypted for both "S" and "T", but it is sent only
                    // for a transfer.
                    if (NewRationcard.this.additionFlag.equals("T")) {
                        map.put("applno_transfer_hidd", NewRationcard.this.encodedTransferApplNo);
                    }
                }
                map.put("localbody_type", NewRationcard.this.encodedLocalBodyType);
                map.put("local_body", NewRationcard.this.encodedLocalBody);
                map.put("ward_id", NewRationcard.this.encodedWardId);
                map.put("house_name_rc", NewRationcard.this.encodedHouseNameRc);
                map.put("house_name_rc_eng", NewRationcard.this.encodedHouseNameEng);
                map.put("house_number", NewRationcard.this.encodedHouseNumber);
                if (NewRationcard.this.houseSubNumber.equals("")) {
                    map.put("house_sub_number", "");
                } else {
                    map.put("house_sub_number", NewRationcard.this.encodedHouseSubNumber);
                }
                map.put("place_name", NewRationcard.this.encodedPlaceName);
                map.put("place_name_eng", NewRationcard.this.encodedPlaceNameEng);
                map.put("taluk_code", NewRationcard.this.encodedTalukCode);
                map.put("village_id", NewRationcard.this.encodedVillageId);
                map.put("txtPincode", NewRationcard.this.encodedPincode);
                map.put("lpg_ys", NewRationcard.this.encodedLpgStatus);
                // With LPG set to "N", all four gas fields are posted as empty strings, so the
                // server always receives every key.
                if (NewRationcard.this.lpgStatus.equals("Y")) {
                    map.put("gasagent_id", NewRationcard.this.encodedGasAgentId);
                    map.put("gas_agency_id", NewRationcard.this.encodedGasAgencyId);
                    map.put("gas_cons_no", NewRationcard.this.encodedGasConsumerNo);
                    map.put("gasnoofcyl", NewRationcard.this.encodedGasCylinderCount);
                } else {
                    map.put("gasagent_id", "");
                    map.put("gas_agency_id", "");
                    map.put("gas_cons_no", "");
                    map.put("gasnoofcyl", "");
                }
                map.put("elctrified_ys", NewRationcard.this.encodedElectrified);
                if (NewRationcard.this.electricityStatus.equals("Y")) {
                    map.put("elesec_code", NewRationcard.this.encodedElecSectionCode);
                    map.put("elec_cno", NewRationcard.this.encodedElecConsumerNo);
                } else {
                    map.put("elesec_code", "");
                    map.put("elec_cno", "");
                }
                map.put("water_ys", NewRationcard.this.encodedWaterStatus);
                if (NewRationcard.this.waterSupplyStatus.equals("Y")) {
                    map.put("water_cno", NewRationcard.this.encodedWaterConsumerNo);
                } else {
                    map.put("water_cno", "");
                }
                map.put("houseproject_ys", NewRationcard.this.encodedHouseSchemeStatus);
                if (NewRationcard.this.houseProjectYs.equals("Y")) {
                    map.put("hsScheme_list", NewRationcard.this.encodedHouseScheme);
                } else {
                    map.put("hsScheme_list", "");
                }
                map.put("pension_ys", NewRationcard.this.encodedPensionStatus);
                if (NewRationcard.this.pensionStatus.equals("Y")) {
                    map.put("pp_name", NewRationcard.this.encodedPensionName);
                } else {
                    map.put("pp_name", "");
                }
                map.put("npi", NewRationcard.this.encodedNpi);
                return map;
            }
        };
        // A 5000 ms timeout with one retry. The multiplier of 1.0 doubles the retry's timeout to
        // 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Uploads the owner photo as Base64 text, together with encrypted identity codes. imageBase64
     * is set by saveProfileImage after an image is picked, so a pick must come before this call.
     */
    public void saveProfilePhoto() {
        this.memberKeys = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), savePhotoActivity.getBytes()), Base64.NO_WRAP);
            encodedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), userId.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            this.encodedPhotoFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
            encodedPhotoId = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), photoId.getBytes()), Base64.NO_WRAP);
            // The application number is encrypted only when it is not empty and not the text
            // "null". getParams applies the same test and posts "" otherwise.
            if (!applNo.equals("") && !applNo.equals(null) && !applNo.equals("null")) {
                encodedPhotoApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("savePhotoResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Success statuses are compared after trimming, while "error" is compared on
                    // the untrimmed value.
                    String trimmedStatus = status.trim();
                    if (!trimmedStatus.equals("success") && !trimmedStatus.equals("update")
                            && !trimmedStatus.equals("Uploaded") && !trimmedStatus.equals("Updated")) {
                        if (status.equals("error")) {
                            String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                            if (errorMessage.equals("Invalid Activity")) {
                                new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                        R.drawable.network_error);
                            } else {
                                new DialogHelper().showDialog(NewRationcard.this, errorMessage,
                                        R.drawable.network_error);
                            }
                        }
                    } else {
                        // The upload returns a new initKey that replaces the stored one, just as
                        // the draft save does. No application number is read from this reply.
                        NewRationcard.this.memberKeys = object.getString("initKey");
                        NewRationcard.this.preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcard.this.getApplicationContext());
                        SharedPreferences.Editor editor = NewRationcard.this.preferences.edit();
                        editor.putString("member_keys", NewRationcard.this.memberKeys);
                        editor.apply();
                        View.OnClickListener reloadListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(NewRationcard.this, NewRationcard.class);
                                NewRationcard.this.startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(NewRationcard.this, "Photo Uploaded Successfully",
                                R.drawable.ic_success, reloadListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(NewRationcard.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        // Any failure other than a network or timeout error is reported as a
                        // missing photo file.
                        new DialogHelper().showDialog(NewRationcard.this, "Please Attach Photo File",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("activity", NewRationcard.this.encodedActivity);
                map.put("initHash", NewRationcard.this.initHash);
                map.put("funCode", NewRationcard.this.encodedPhotoFunCode);
                map.put("userid", NewRationcard.this.encodedUserId);
                map.put("DistCode", NewRationcard.this.encodedDistCode);
                map.put("photo_id", NewRationcard.this.encodedPhotoId);
                map.put("TsoCode", NewRationcard.this.encodedTsoCode);
                if (!NewRationcard.this.applNo.equals("") && !NewRationcard.this.applNo.equals(null)
                        && !NewRationcard.this.applNo.equals("null")) {
                    map.put("applNo", NewRationcard.this.encodedPhotoApplNo);
                } else {
                    map.put("applNo", "");
                }
                // The photo is sent as plain Base64 text, not encrypted like the other parameters.
                map.put("photoFile", NewRationcard.this.imageBase64);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /*
     * Screen for a new ration card. It loads the source, ARD and electricity section lists from the
     * server with encrypted parameters and a rolling initKey.
     */
    //Variables Declared
    String rcNo;
    /**
     * encodedPageNo holds the encrypted page number for loadSourceList.
     */
    String encodedPageNo;
    String source;
    ArrayList<ReasonItem> sourceReasonItems;
    /**
     * cylinderCount, houseOwned and electricityConnected are saved values from
     * loadApplicationDetails. The restore branches in the loaders read them when mode is "1".
     */
    String cylinderCount;
    String sourceCode;
    String houseOwned;
    String electricityConnected;
    EditText gasConsumerEditText;
    /**
     * The reason code from the addition-source spinner. saveOwnerDetails encrypts it as
     * "source_owner" for a new owner.
     */
    String selectedSourceadd;
    String userTypeId;
    RadioButton selectedRadio;
    /**
     * A second funCode slot. Several loaders post it instead of encodedFunCode, while
     * loadSourceList, loadGasCompanies and loadApplicationDetails use encodedFunCode.
     */
    String encodedFunCode2;
    ArrayList<String> taluk;
    ArrayList<TalukItem> talukItems;
    String userName;
    TextView messageView;
    EditText inputField;
    String defaultCode = "0";
    String ardListFunCodeName = "ardlist";





    /**
     * Compresses the picked bitmap to JPEG, keeps the bytes and their Base64 form for the upload,
     * and writes the bytes to the app cache directory.
     */
    public void saveProfileImage() {
        final File dir = context.getCacheDir();

        // The name is fixed, so each new pick overwrites the previous cached file.
        File file = new File(dir, "profileImage" + ".jpeg");
        File resultUri = null;

        Log.e("profilePic", file.toString());

        if (ownerBitmap != null) {
            // imageStream is a field, so it is reset before each compress.
            imageStream.reset();
            // Quality 50 on the 0 to 100 JPEG scale keeps the upload small.
            ownerBitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageStream);
            imageBytes = imageStream.toByteArray();

            // Base64.DEFAULT breaks the output into lines, unlike the NO_WRAP encoding used for
            // the encrypted parameters.
            imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            if (imageBytes != null) {
                try {

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(imageBytes);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                resultUri = file;
            }
        }
        // String.valueOf on a null File gives "null", so this logs only when a file was set.
        if (!String.valueOf(resultUri).equals("null")) {
            Log.e("profileImage", new File(String.valueOf(resultUri)).toString());
        }
    }




    /**
     * Copies the typed bar code or transfer number into barCode, which loadPossibleOwners
     * encrypts. An empty field shows an error and blocks the lookup.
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
        return false;
    }

    /**
     * Fetches the reasons a new owner can be added and fills additionSourceSpinner. The owner
     * radio group calls this for the new-owner choice.
     */
    public void loadSourceList(){
        sourceReasonItems.clear();
        sourceLabels.clear();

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
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("Source_Response", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObj.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // The ARD request is started before the spinner is filled. It reads
                        // "member_keys" right after the new key was stored, so it is built with
                        // that key.
                        loadArdList();

                        // Sources arrive under "additionSource", not the "data" key most lookups
                        // use.
                        JSONArray additionSourcesUrlJsonArray = jsonObj.getJSONArray("additionSource");
                        for (int i = 0; i < additionSourcesUrlJsonArray.length(); i++) {
                            JSONObject obj = additionSourcesUrlJsonArray.getJSONObject(i);
                            ReasonItem sourcesObj = new ReasonItem();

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
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, sourceLabels);
                            additionSourceSpinner.setAdapter(dataAdapter);

                            additionSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position 0 gives the placeholder code "0". validateForm
                                    // rejects "Select" before a new-owner save can post it.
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

                // A NetworkError is silent, a timeout shows a toast, and other errors show a
                // dialog.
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

        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, responseListener, errorListener) {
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
        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000,
                1,
                1.0f);
        request.setRetryPolicy(mRetryPolicy);
        requestQueue.add(request);
    }

    /**
     * Fetches the ARD numbers for this district and TSO and fills ardNoSpinner. On success it
     * starts loadLocalBodyTypes, which carries the location chain forward.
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
        RequestQueue requestQueue = getRequestQueue();

        Response.Listener<String> responseListener = new Response.Listener<String>() {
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

                        // The next loader in the chain runs before this list is filled. It reads
                        // the key just stored.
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

                            // Real entries get only their ARD number, and their ARD code is left
                            // unset. The selection handler reads the number.
                            ardItem.setArdNo(obj.optString("ard_no"));
                            ardItems.add(ardItem);

                            ardNumbers.add(obj.optString("ard_no"));
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, ardNumbers);
                            ardNoSpinner.setAdapter(dataAdapter);

                            ardNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position 0 gives "Select", which validateForm rejects.
                                    selectedArdNo = ardItems.get(i).getArdNo();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            //Set for display
                            if (mode.equals("1")) {
                                // In mode "1", the saved ARD number is matched by its text.
                                // getPosition returns -1 when it is absent.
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

        // This loader posts to addTransferredCardUrl, using the lower-case key "distcode" rather
        // than "DistCode".
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.addTransferredCardUrl, responseListener, errorListener) {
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
     * Fetches electricity sections when the electricity radio is set to "Yes" and fills
     * sectionCodeSpinner with "code-name" labels.
     */
    public void loadSectionList() {
        sectionLabels.clear();
        sectionItems.clear();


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
        RequestQueue requestQueue = getRequestQueue();

        Response.Listener<String> responseListener = new Response.Listener<String>() {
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

                        // In mode "1", this checks the saved house-scheme answer, and the LPG
                        // answer when no house scheme is set. Checking a radio fires its group
                        // listener, which calls loadHouseSchemes or loadGasCompanies, so the
                        // restore continues through those loaders.
                        if(mode.equals("1")){
                          RadioButton button;
                          if(houseOwned.equals("Y")){
                              button = (RadioButton) houseGroup.findViewById(R.id.radioHouseYes);
                              button.setChecked(true);


                          }else{
                              ((RadioButton) houseGroup.findViewById(R.id.radioHouseNo)).setChecked(true);


                              if(lpgConnected.equals("Y")){
                                  ((RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConYes)).setChecked(true);
                                  lpgConsumerEditText.setText(gasConsumerCode );
                                  lpgCylinderEditText.setText(cylinderCount);
                              }else{
                                  button = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                  button.setChecked(true);
                              }
                          }

                        }


                        JSONArray eSectionJsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < eSectionJsonArray.length(); i++) {
                            JSONObject obj = eSectionJsonArray.getJSONObject(i);
                            SectionItem sectionItem = new SectionItem();

                            if (i == 0) {
                                SectionItem selectItem = new SectionItem();
                                selectItem.setSectionCode("0");
                                selectItem.setSectionName("Select");
                                sectionItems.add(selectItem);

                                sectionLabels.add("Select");
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.simple_spinner_item, sectionLabels);
                                sectionCodeSpinner.setAdapter(dataAdapter);
                            }

                            sectionItem.setSectionCode( obj.optString("sectionCode"));
                            sectionItem.setSectionName( obj.optString("sectionName"));
                            sectionItems.add(sectionItem);

                            // The label joins the code and name, for example code "12" and name
                            // "North" become "12-North". The restore below rebuilds the same form
                            // from the saved code and name to find the position.
                            String sectionLabel = obj.optString("sectionCode") + "-" + obj.optString("sectionName");

                            sectionLabels.add(sectionLabel);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.simple_spinner_item, sectionLabels);
                            sectionCodeSpinner.setAdapter(dataAdapter);

                            sectionCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Choosing "Select" leaves elesecCode at its previous value
                                    // rather than clearing it.
                                    if (sectionCodeSpinner.getSelectedItemPosition() != 0) {
                                        elesecCode = sectionItems.get(i).getSectionCode();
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

        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", "");
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                // This request sends funCode from encodedFunCode2.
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



    // Initializing variables
    String rationCardImagePath, familymemberspath, incomeRangeImagePath,
            savedHouseSubNumber;
    String accessLatitude;
    String accessLongitude;





    /**
     * Handles the result of pickImage. The image is decoded, shown in userImageView, compressed
     * for upload by saveProfileImage and handed to ImageSaver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, matching pickImage, with a successful result and a returned URI is
        // processed.
        if (requestCode == 1 && resultCode == RESULT_OK && data.getData() != null) {
            if (data == null) {
                return;
            }
            try {
                //getting bitmap object from uri
                Uri uri = data.getData();
                // If decoding fails, the pick is dropped and the previous image stays in place.
                try {
                    ownerBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                } catch (Exception e) {
                    ownerBitmap = null;
                }
                if (ownerBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                    return;
                }
                //displaying selected image to imageview
                userImageView.setImageURI(uri);
                saveProfileImage();
                ImageSaver.saveImage(this, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. The checks are separate ifs, but a click matches only one
        // view.
        if (view == barcodeGoLayout) {
            if (validateRationCardNo()) {
                loadPossibleOwners();
            }
        }
        // Edit sets mode "1" so the loaders preselect the saved values. It fills the text fields
        // from the values loadApplicationDetails stored, then calls loadArdList. That call starts
        // the chain: ARD, local body types, then through the restored selections local bodies,
        // wards, taluks, villages and pincodes.
        if (view == editOwnerDetails) {
            mode = "1";
            containerLayout2.setVisibility(View.VISIBLE);
            houseNameMalayalamInput.setText(houseName);
            houseNumberInput.setText(houseNo);
            houseNameEnglishInput.setText(savedHouseNameEng);
            housePlaceEnglishInput.setText(addressLocationEng);
            // savedHouseSubNumber, drinkWaterProject and familyWelfarePension must be non-null here,
            // since equals is called on them. A sub number of "0" is shown as an empty field.
            if (savedHouseSubNumber.equals("0")) {
                houseSubNumberInput.setText("");
            } else {
                houseSubNumberInput.setText(savedHouseSubNumber);
            }
            addressField.setText(addressLocation);

            if (drinkWaterProject.equals("Y")) {
                waterRadioGroup.check(R.id.radiowaterYes);
                waterConsumerNoInput.setText(savedWaterConsumerNo);
            } else {
                waterRadioGroup.check(R.id.radiowaterNo);
            }

            if (familyWelfarePension.equals("Y")) {
                pensionRadioGroup.check(R.id.radioPensionYes);
                pensionField.setText(savedPensionScheme);
            } else {
                pensionRadioGroup.check(R.id.radioPensionNo);
            }

            loadArdList();

        }

        // The second page opens only when ownerImagePath, which loadApplicationDetails sets from
        // the saved photo, holds something other than empty or the text "null".
        if (view == nextButton) {
            if (!ownerImagePath.equals(null) && !ownerImagePath.equals("") && !ownerImagePath.equals("null") && !ownerImagePath.equals(0)) {
                Intent intent = new Intent(getApplicationContext(), NewRationcardSecond.class);
                startActivity(intent);
            } else {
                new DialogHelper().showDialog(this, "Please Upload Owner Image", R.drawable.network_error);
            }

        }

        if (view == saveButton) {
            saveProfilePhoto();
        }

        if (view == uploadOwnerImage) {
            pickImage();
        }
        // validateForm also copies the field text that saveOwnerDetails encrypts, so the two calls
        // must run in this order.
        if (view == save) {
            if (validateForm()) {
                saveOwnerDetails();

            }
        }
        // This button skips the photo check made for nextButton.
        if (view == buttonNext) {
            Intent intent = new Intent(getApplicationContext(), NewRationcardSecond.class);
            startActivity(intent);
        }

    }

    String madamStatus = "N";
    /**
     * containerLayout2 holds the owner-details form. It is shown for the new-owner choice, after
     * possible owners load, and by the edit button.
     */
    LinearLayout containerLayout2, firstOwnerSelLayout, pensionSupplyLayout;
    Button buttonNext, save, editOwnerDetails;
    StateProgressBar progressBar1;
    FrameLayout uploadOwnerImage;
    CircleImageView userImageView;
    String localBodyCodeSelected;
    ArrayList<VillageItem> villageList;
    ArrayList<LocalBodyItem> localBodies;
    ArrayList<String> choices;
    /**
     * Both permission request codes are 1, the same number pickImage uses. Permission results and
     * activity results arrive through different callbacks.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGe = 1;

    LinearLayout barcodeGoLayout, showBarCodeLayout, applicationNoLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rationcard);
        barcodeGoLayout = (LinearLayout) findViewById(R.id.btnBarcodeGo);
        inputField = (EditText) findViewById(R.id.barcodeNoText);
        progressDialog = new ProgressDialog(NewRationcard.this);
        // onCreate reads every stored value before any request is made. A missing entry falls back
        // to the text "Error".
        SharedPreferences defaultPreferences = preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcard.this);
        initKey = defaultPreferences.getString("member_keys", "Error");
        // The value stored under "servc_iv" becomes encryptionKey, the first argument to every
        // aesEncrypt call in this screen.
        encryptionKey = defaultPreferences.getString("servc_iv", "Error");
        // initHash is sent as-is in every request, never encrypted.
        initHash = defaultPreferences.getString("servc_init_hash", "Error");
        userId = defaultPreferences.getString("NewRationLoginId", "Error");
        photoId = defaultPreferences.getString("NewRationPhotoId", "Error");
        applNo = defaultPreferences.getString("NewRationApplNo", "Error");
        tsoCode = defaultPreferences.getString("getTsoCode", "Error");
        distCode = defaultPreferences.getString("getDistrictCode", "Error");
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView textView1 = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textView1.setText("New RationCard");
        setSupportActionBar(toolbar);
        // Shows the Up arrow. onOptionsItemSelected sends any item, including Up, to
        // EserviceNewRation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The backing lists start empty and are created before any listener is registered or
        // loadServiceList runs. The loaders and spinners can then use them without a null check.
        localBodyTypeArray = new ArrayList<StringWrapperZ>();
        localBodyTypeNames = new ArrayList<String>();
        localBodies = new ArrayList<LocalBodyItem>();
        localBodyNames = new ArrayList<String>();
        wards = new ArrayList<WardItem>();
        wardNames = new ArrayList<String>();
        talukList = new ArrayList<TalukItem>();
        choices = new ArrayList<String>();
        villageList = new ArrayList<VillageItem>();
        villageNames = new ArrayList<String>();
        addresses = new ArrayList<PincodeItem>();
        pincodeNames = new ArrayList<String>();
        sectionItems = new ArrayList<SectionItem>();
        sectionLabels = new ArrayList<String>();
        gasCompanyList = new ArrayList<CompanyItem>();
        gasCompanyNames = new ArrayList<String>();
        gasAgencyList = new ArrayList<GasAgencyItem>();
        gasAgencyNames = new ArrayList<String>();
        houseSchemeList = new ArrayList<StringWrapperX>();
        houseSchemeNames = new ArrayList<String>();
        sourceReasonItems = new ArrayList<ReasonItem>();
        sourceLabels = new ArrayList<String>();
        ardItems = new ArrayList<TsoItem>();
        ardNumbers = new ArrayList<String>();
        ownerItems = new ArrayList<MemberItem>();
        ownerNames = new ArrayList<String>();
        electricityGroup = (RadioGroup) findViewById(R.id.radioElectricity);
        waterRadioGroup = (RadioGroup) findViewById(R.id.radioGroupWaterSupply);
        houseGroup = (RadioGroup) findViewById(R.id.radioHouseScheme);
        pensionRadioGroup = (RadioGroup) findViewById(R.id.radioPensionSupply);
        madamRadioGroup = (RadioGroup) findViewById(R.id.radioIsMadam);
        contentLayout = (LinearLayout) findViewById(R.id.lpgLayout);
        pensionSupplyLayout = (LinearLayout) findViewById(R.id.pensionSupplyLayout);
        houseSchemeLayout = (LinearLayout) findViewById(R.id.houseSchemeLayout);
        waterSupplyLayout = (LinearLayout) findViewById(R.id.waterSupplyLayout);
        electricityLayout = (LinearLayout) findViewById(R.id.electricityLayout);
        LinearLayout additionSourceLayout = (LinearLayout) findViewById(R.id.sourceAddLayout);
        containerLayout2 = (LinearLayout) findViewById(R.id.layoutOwnerdetails);
        memberVisibleLayout = (LinearLayout) findViewById(R.id.memberVisibleLayout);
        firstOwnerEntryLayout = (LinearLayout) findViewById(R.id.firstOwnerEntryLayout);
        firstOwnerSelLayout = (LinearLayout) findViewById(R.id.firstOwnerSelLayout);
        lpgConnectionGroup = (RadioGroup) findViewById(R.id.radioLpg);
        local_body_spinner = (Spinner) findViewById(R.id.pmcDropdown);
        localBodySpinner2 = (Spinner) findViewById(R.id.pmcNameDropdown);
        wardSpinner = (Spinner) findViewById(R.id.wardNoDropdown);
        talukSpinner = (Spinner) findViewById(R.id.talukDropdown);
        villageSpinner = (Spinner) findViewById(R.id.villegeDropdown);
        pincodeSpinner = (Spinner) findViewById(R.id.pincodeDropdown);
        sectionCodeSpinner = (Spinner) findViewById(R.id.electricitySectionCode);
        gasCompanySpinner = (Spinner) findViewById(R.id.spinnerGasComapny);
        gasAgencySpinner = (Spinner) findViewById(R.id.spinnerGasAgency);
        houseSchemeSpinner = (Spinner) findViewById(R.id.housePlanDropdown);
        additionSourceSpinner=(Spinner) findViewById(R.id.sourceAddDropdown);

        ownerNameMalayalamInput = (EditText) findViewById(R.id.udamaName);
        ownerNameEnglishInput = (EditText) findViewById(R.id.udamaNameEnglish);
        houseNameEnglishInput = (EditText) findViewById(R.id.houseNameTextInEng);
        houseNameMalayalamInput = (EditText) findViewById(R.id.houseNameText);
        houseNumberInput = (EditText) findViewById(R.id.houseNoText);
        houseSubNumberInput = (EditText) findViewById(R.id.houseSubNoText);
        addressField = (EditText) findViewById(R.id.placeText);
        housePlaceEnglishInput = (EditText) findViewById(R.id.placeTextInEng);
        electricityConsumerNoInput = (EditText) findViewById(R.id.electrictyConsumerNo);
        lpgConsumerEditText = (EditText) findViewById(R.id.gasConsumerNo);
        lpgCylinderEditText = (EditText) findViewById(R.id.totalCylinder);
        waterConsumerNoInput = (EditText) findViewById(R.id.waterConsumerNo);
        pensionField = (EditText) findViewById(R.id.pensionName);
        ardNoSpinner = (Spinner) findViewById(R.id.rationShopDropdown);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        ownerSpinner = (Spinner) findViewById(R.id.chooseMemberDropdown);
        save = (Button) findViewById(R.id.SaveDetails);
        userImageView = (CircleImageView) findViewById(R.id.imgProfile);
        uploadOwnerImage = (FrameLayout) findViewById(R.id.uploadOwnerImage);
        saveButton = (Button) findViewById(R.id.buttonUploadProfilePic);
        ownerNameView = (TextView) findViewById(R.id.getOwnerName);
        addressView = (TextView) findViewById(R.id.getNewPlace);
        houseNameView = (TextView) findViewById(R.id.addedhouseName);
        talukView = (TextView) findViewById(R.id.getTaluk);
        localBodyLayout = (LinearLayout) findViewById(R.id.addedOwnerDetailLayout);
        editOwnerDetails = (Button) findViewById(R.id.editOwnerDetails);
        nextButton = (Button) findViewById(R.id.nextButton);
        RadioButton rbLpgConYes = (RadioButton) findViewById(R.id.radioLpgConYes);
        RadioButton rbLpgConNo = (RadioButton) findViewById(R.id.radioLpgConNo);
        RadioButton radioButtonYes = (RadioButton) findViewById(R.id.radioHouseYes);
        RadioButton radioButtonNo = (RadioButton) findViewById(R.id.radioHouseNo);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        applicationNoView = (TextView) findViewById(R.id.applNumberText);

        // progressBar1 is the step bar in the layout and gets the four step labels.
        progressBar1 = (StateProgressBar) findViewById(R.id.progress_newRation_First);
        progressBar1.setStateDescriptionData(stateDescriptions);

        buttonNext.setOnClickListener(this);
        save.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioSelectOwner);
        messageView = (TextView) findViewById(R.id.textBarApplNo);
        showBarCodeLayout = (LinearLayout) findViewById(R.id.showBarCodeLayout);
        barcodeGoLayout.setOnClickListener(this);
        uploadOwnerImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editOwnerDetails.setOnClickListener(this);
        // The optional sections start hidden. The radio listeners below show each one when its
        // answer is "Yes".
        showBarCodeLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        pensionSupplyLayout.setVisibility(View.GONE);
        houseSchemeLayout.setVisibility(View.GONE);
        waterSupplyLayout.setVisibility(View.GONE);
        electricityLayout.setVisibility(View.GONE);
        containerLayout2.setVisibility(View.GONE);
        memberVisibleLayout.setVisibility(View.GONE);
        firstOwnerEntryLayout.setVisibility(View.GONE);
        localBodyLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);

        // Runtime permissions

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is requested only when it is not already granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGe);
        }
        // The owner source is chosen by comparing the checked button's text. Splitting sets flag
        // "S" and transfer sets flag "T"; both show the bar code entry and member list. Any other
        // button sets "N" and shows the typed owner form.
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        cardRadio = (RadioButton) findViewById(checkedId);

                        if (cardRadio.getText().equals("Owner From Splitting of card")) {
                            showBarCodeLayout.setVisibility(View.VISIBLE);
                            messageView.setText("Enter RationCard Bar Code Number");
                            inputField.setHint("Bar Code Number");
                            firstOwnerEntryLayout.setVisibility(View.GONE);
                            memberVisibleLayout.setVisibility(View.VISIBLE);
                            containerLayout2.setVisibility(View.GONE);
                            additionFlag="S";
                        }
                        else if(cardRadio.getText().equals("Owner From Transfer")) {
                            showBarCodeLayout.setVisibility(View.VISIBLE);
                            messageView.setText("Transfer Application No");
                            inputField.setHint("Application Number");
                            firstOwnerEntryLayout.setVisibility(View.GONE);
                            memberVisibleLayout.setVisibility(View.VISIBLE);
                            containerLayout2.setVisibility(View.GONE);
                            additionFlag="T";
                        }
                        else {
                            showBarCodeLayout.setVisibility(View.GONE);
                            containerLayout2.setVisibility(View.VISIBLE);

                            firstOwnerEntryLayout.setVisibility(View.VISIBLE);
                            memberVisibleLayout.setVisibility(View.GONE);
                            additionFlag="N";
                            // loadSourceList starts loadArdList itself when it succeeds, so this
                            // branch returns instead of also calling loadArdList below.
                            loadSourceList();
                            return;
                        }
                        // The entry box is cleared so a number typed for the other choice is not
                        // reused.
                        inputField.setText("");
                        loadArdList();
                    }
                });


        lpgConnectionGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        lpgRadioButton = (RadioButton) findViewById(checkedId);

                        // Each "Yes" reloads the gas company list, which clears the lists before
                        // filling them again.
                        if (lpgRadioButton.getText().equals("Yes")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            lpgStatus = "Y";
                            loadGasCompanies();
                        } else if (lpgRadioButton.getText().equals("No")) {
                            contentLayout.setVisibility(View.GONE);
                            lpgStatus = "N";
                        }
                    }
                });

        electricityGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        electricityRadioButton = (RadioButton) findViewById(checkedId);
                        // "Yes" loads the electricity section list. "No" only hides the section
                        // inputs.
                        if (electricityRadioButton.getText().equals("Yes")) {
                            electricityLayout.setVisibility(View.VISIBLE);
                            electricityStatus = "Y";
                            loadSectionList();
                        } else if (electricityRadioButton.getText().equals("No")) {
                            electricityLayout.setVisibility(View.GONE);
                            electricityStatus = "N";
                        }
                    }
                });

        waterRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        waterSupplyRadioButton = (RadioButton) findViewById(checkedId);
                        // Water has no lookup. The answer only shows or hides the consumer number
                        // field.
                        if (waterSupplyRadioButton.getText().equals("Yes")) {
                            waterSupplyLayout.setVisibility(View.VISIBLE);
                            waterSupplyStatus = "Y";
                        } else if (waterSupplyRadioButton.getText().equals("No")) {
                            waterSupplyLayout.setVisibility(View.GONE);
                            waterSupplyStatus = "N";
                        }
                    }
                });

        houseGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        selectedRadio = (RadioButton) findViewById(checkedId);
                        // "Yes" loads the house scheme list into houseSchemeSpinner.
                        if (selectedRadio.getText().equals("Yes")) {
                            houseSchemeLayout.setVisibility(View.VISIBLE);
                            houseProjectYs = "Y";
                        	loadHouseSchemes();
                        } else if (selectedRadio.getText().equals("No")) {
                            houseSchemeLayout.setVisibility(View.GONE);
                            houseProjectYs = "N";
                        }
                    }
                });

        pensionRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        pensionRadioButton = (RadioButton) findViewById(checkedId);
                        if (pensionRadioButton.getText().equals("Yes")) {
                            pensionSupplyLayout.setVisibility(View.VISIBLE);
                            pensionStatus = "Y";
                        } else if (pensionRadioButton.getText().equals("No")) {
                            pensionSupplyLayout.setVisibility(View.GONE);
                            pensionStatus = "N";
                        }
                    }
                });

        madamRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        madamRadioButton = (RadioButton) findViewById(checkedId);
                        // "Yes" only records madamStatus and shows the single-member notice.
                        if (madamRadioButton.getText().equals("Yes")) {
                            madamStatus = "Y";
                            new DialogHelper().showDialog(NewRationcard.this,
                                    "You have selected Religious/Charitable Institutions.This is a single member card",
                                    R.drawable.network_error);
                        } else if (madamRadioButton.getText().equals("No")) {
                            madamStatus = "N";
                        }
                    }
                });

        // Starting point for all loading. Its success decides whether a saved application is
        // loaded.
        loadServiceList();

    }

    /**
     * selectedHouseSchemeCode is set by houseSchemeSpinner's listener. savedTaluk is the saved
     * taluk name used for the restore in loadTaluks.
     */
    String selectedHouseSchemeCode,savedTaluk, rationCardNo;
    String houseSchemeFunction="getHouseSchemes";


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back opens EserviceNewRation and consumes the key. This screen is not finished, so it
        // stays on the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, EserviceNewRation.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(NewRationcard.this, EserviceNewRation.class);
        startActivity(intent);

        return true;
    }


    /**
     * Fetches house schemes when the house-scheme radio is set to "Yes" and fills
     * houseSchemeSpinner with a "Select" entry first.
     */
    public void loadHouseSchemes() {

        initKey = preferences.getString("member_keys", "Error");
        houseSchemeNames.clear();
        houseSchemeList.clear();
        try {

            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), houseSchemeFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.e("getAllHouseType", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {


                                initKey = jsonObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // In mode "1", this restores the LPG answer. Checking its radio
                                // fires the LPG listener, which loads the gas companies and
                                // continues the restore there.
                                if (mode.equals("1")) {
                                    if (lpgConnected.equals("Y")) {
                                        RadioButton radioButton = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConYes);

                                        radioButton.setChecked(true);
                                        lpgConsumerEditText.setText(gasConsumerCode);
                                        lpgCylinderEditText.setText(cylinderCount);

                                    } else {
                                        RadioButton radioButton = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                        radioButton.setChecked(true);
                                    }
                                }


                                JSONArray array = jsonObject.getJSONArray("data");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject schemeObject = array.getJSONObject(i);
                                    StringWrapperX schemeItem = new StringWrapperX();
                                    if (i==0) {
                                        StringWrapperX selectItem = new StringWrapperX();
                                        selectItem.setValue("0");
                                        selectItem.setName("Select");
                                        houseSchemeList.add(selectItem);
                                        houseSchemeNames.add("Select");
                                        houseSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, houseSchemeNames));
                                    }
                                    schemeItem.setValue(schemeObject.optString("houseSchemeCode"));
                                    schemeItem.setName(schemeObject.optString("houseSchemeName"));
                                    houseSchemeList.add(schemeItem);
                                    houseSchemeNames.add(schemeObject.optString("houseSchemeName"));
                                    houseSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, houseSchemeNames));

                                    houseSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Position 0 gives the placeholder value "0".
                                            // validateForm rejects "Select" when the house scheme
                                            // answer is "Y".
                                            selectedHouseSchemeCode = houseSchemeList.get(position).getValue();
                                            houseSchemeSpinner.getSelectedItemPosition();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // The saved scheme is matched by its display name.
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                // The three branches differ only in what the user sees: NetworkError shows nothing,
                // TimeoutError a timeout toast, anything else a dialog with no message.
                if (error instanceof NetworkError) {
                    // this error type shows nothing
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Initializing Parameter
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches the post offices for the chosen village and fills pincodeSpinner. The village
     * spinner's listener in loadVillages calls this.
     */
    public void loadPincodes() {

        initKey = preferences.getString("member_keys", "Error");
        pincodeNames.clear();
        addresses.clear();
        try {

            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), pincodeFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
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

                                // In mode "1", this restores the electricity answer. When the home
                                // is not electrified, it goes on to the house-scheme answer and,
                                // when that is "No", the LPG answer. Each checked radio fires its
                                // listener, so electricity "Y" continues the restore through
                                // loadSectionList instead.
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
                                                lpgCylinderEditText.setText(cylinderCount);

                                            } else {
                                                RadioButton radioButtons = (RadioButton) lpgConnectionGroup.findViewById(R.id.radioLpgConNo);
                                                radioButtons.setChecked(true);
                                            }

                                        }
                                    }
                                }
                                // Pincodes arrive under the key "localbody".
                                JSONArray array = jsonObject.getJSONArray("localbody");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject pincodeObject = array.getJSONObject(i);
                                    PincodeItem addressItem = new PincodeItem();
                                    if (i==0) {
                                        PincodeItem selectItem = new PincodeItem();
                                        selectItem.setPincode("0");
                                        selectItem.setPoName("Select");
                                        addresses.add(selectItem);
                                        pincodeNames.add("Select");
                                        pincodeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));
                                    }

                                    // a pincode already in the list is not added again
                                    if (!pincodeNames.contains(pincodeObject.optString("pincode"))){
                                        addressItem.setPincode(pincodeObject.optString("pincode"));
                                        addressItem.setPoName(pincodeObject.optString("poName"));
                                        addressItem.setPoCode(pincodeObject.optString("poCode"));
                                        addresses.add(addressItem);
                                        pincodeNames.add(pincodeObject.optString("pincode"));
                                    }
                                    pincodeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));
                                    pincodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // Besides the pincode, the chosen item's post office
                                            // code is kept in selectedPoCode.
                                            if (pincodeSpinner.getSelectedItemPosition() != 0) {
                                                pincode2 = addresses.get(position).getPincode();
                                                selectedPoCode = addresses.get(position).getPoCode();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                       // The saved pincode is matched by its text.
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // this error type shows nothing
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Initializing Parameter
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("rcNo", "");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches the taluks once a ward is chosen and fills talukSpinner. Choosing a taluk loads that
     * taluk's villages.
     */
    public void loadTaluks() {

        initKey = preferences.getString("member_keys", "Error");
        choices.clear();
        talukList.clear();
        try {

            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), talukFunction.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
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

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject TalukObject = array.getJSONObject(i);
                                    TalukItem talukItem = new TalukItem();
                                    if (i==0) {
                                        TalukItem selectItem = new TalukItem();
                                        selectItem.setCode("0");
                                        selectItem.setName("Select");
                                        talukList.add(selectItem);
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
                                            // Position 0 is skipped, so returning to "Select"
                                            // neither changes talukCode nor reloads villages.
                                            if (talukSpinner.getSelectedItemPosition() != 0) {
                                                talukCode = talukList.get(position).getCode();

                                                loadVillages();

                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });


                                    // The saved taluk is matched by its name.
                                    if (mode.equals("1")) {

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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getProfessionError", error.toString());

                if (error instanceof NetworkError) {
                    // this error type shows nothing
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialog = new DialogHelper();
                    dialog.showDialog(NewRationcard.this, "", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(stringRequest);


    }

    String encodedLbCode;
    String savedWardName;
    String savedText;
    String savedVillageName;
    String enteredText;
    RadioButton alternateRadio;
    String selectedText;
    String selectedVillageName;
    ArrayList<CompanyItem> companyItems;
    String savedWardCode;
    String localBodyFunction = "getAllLocalbody";

    /**
     * Fetches the villages of the taluk in talukCode, which the taluk spinner sets just before
     * calling this. Choosing a village loads its pincodes.
     */
    public void loadVillages() {

        initKey = preferences.getString("member_keys", "Error");
        villageNames.clear();
        villageList.clear();
        //request values are encrypted with the stored key and sent Base64 encoded
        try {
            byte[] encryptedBytes = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), villageFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            // The taluk code is encrypted and posted as "taluk_code".
            byte[] encryptedByte3 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), talukCode.getBytes());
            encodedTalukCode = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);
            byte[] encryptedByte4 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);
            byte[] encryptedByte5 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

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
                            if (apiStatus.equals("success")) {

                                initKey = responseObject.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                JSONArray jsonArray = responseObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final VillageItem villageItem = new VillageItem();

                                    if (i == 0) {
                                        VillageItem selectItem = new VillageItem();
                                        selectItem.setVillageCode("0");
                                        selectItem.setVillageName("Select");
                                        villageList.add(selectItem);
                                        villageNames.add("Select");
                                        villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, villageNames));
                                    }

                                    villageItem.setVillageCode(JO.optString("village_code"));
                                    villageItem.setVillageName(JO.optString("village_name"));
                                    villageList.add(villageItem);
                                    villageNames.add(JO.optString("village_name"));
                                    villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, villageNames));

                                    villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            // selectedVillageName and villageId are both taken
                                            // from the same item. villageId is what
                                            // saveOwnerDetails posts.
                                            if (villageSpinner.getSelectedItemPosition() != 0) {
                                                selectedVillageName = villageList.get(position).getVillageName();
                                                villageId = villageList.get(position).getVillageCode();
                                                loadPincodes();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });

                                    //preselect the saved village
                                    if (mode.equals("1")) {
                                        ArrayAdapter myAdap = (ArrayAdapter) villageSpinner.getAdapter();
                                        int spinnerPosition = myAdap.getPosition(savedVillageName);
                                        villageSpinner.setSelection(spinnerPosition);
                                    }

                                }
                            } else if (apiStatus.equals("error")) {

                                String errorString = new JSONObject(responseString).getJSONObject("data").getString("errorMessage");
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
                Map<String, String> params = new HashMap<String, String>();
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
     * Fetches the wards of the local body in localBody and fills wardSpinner. Choosing a ward
     * loads the taluks.
     */
    public void loadWards() {

        this.initKey = preferences.getString("member_keys", "Error");
        wardNames.clear();
        wards.clear();
        try {
            byte[] encryptedBytes = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), wardFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            byte[] encryptedByte3 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);
            byte[] encryptedByte4 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);
            // localBody is set by the local body spinner before it calls this method, and it is
            // posted as "lbcode".
            byte[] encryptedByte5 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBody.getBytes());
            encodedLbCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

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

                                // This reuses the current preferences object rather than fetching
                                // the default preferences again. It still stores the new key under
                                // "member_keys".
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                JSONArray jsonArray = responseObject.getJSONArray("ward");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final WardItem wardItem = new WardItem();

                                    if (i == 0) {
                                        WardItem selectItem = new WardItem();
                                        selectItem.setWardCode("0");
                                        selectItem.setWardName("Select");
                                        wards.add(selectItem);
                                        wardNames.add("Select");
                                        wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, wardNames));
                                    }

                                    wardItem.setWardCode(JO.optString("urbanruralwardcd"));
                                    wardItem.setLocalBodyCode(JO.optString("urbanruralcd"));
                                    wardItem.setWardName(JO.optString("urbrurwardnamemal"));

                                    wards.add(wardItem);
                                    // The label joins the ward name and code, for example name
                                    // "East" and code "7" give "East-7". The restore below
                                    // rebuilds the same form from savedWardName and savedWardCode.
                                    wardNames.add(JO.optString("urbrurwardnamemal")
                                            + "-" + JO.optString("urbanruralwardcd"));
                                    wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, wardNames));

                                    wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            if (wardSpinner.getSelectedItemPosition() != 0) {
                                                // Only the ward code is kept. saveOwnerDetails posts
                                                // it as "ward_id".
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
     * Fetches the local bodies of the chosen localBodyType and fills localBodySpinner2. Choosing
     * one loads its wards.
     */
    public void loadLocalBodies() {

        localBodyNames.clear();
        localBodies.clear();

        this.initKey = preferences.getString("member_keys", "Error");
        try {
            byte[] encryptedBytes = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBodyFunction.getBytes());
            encodedActivity = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            byte[] encryptedByte2 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), fetchFunCode.getBytes());
            encodedFunCode2 = Base64.encodeToString(encryptedByte2, Base64.NO_WRAP);

            // localBodyType is set by the type spinner in loadLocalBodyTypes and is posted as
            // "localBodyType".
            byte[] encryptedByte3 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), localBodyType.getBytes());
            encodedLocalBodyType2 = Base64.encodeToString(encryptedByte3, Base64.NO_WRAP);

            byte[] encryptedByte4 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), tsoCode.getBytes());
            encodedTsoCode = Base64.encodeToString(encryptedByte4, Base64.NO_WRAP);

            byte[] encryptedByte5 = CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initKey.getBytes(), distCode.getBytes());
            encodedDistCode = Base64.encodeToString(encryptedByte5, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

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

                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();

                                JSONArray jsonArray = responseObject.getJSONArray("localbody");
                                localBodyNames.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    final LocalBodyItem localBodyItem = new LocalBodyItem();
                                    if (i == 0) {
                                        LocalBodyItem selectItem = new LocalBodyItem();
                                        selectItem.setLocalBodyCode("0");
                                        selectItem.setLocalBodyName("Select");
                                        localBodies.add(selectItem);
                                        localBodyNames.add("Select");
                                        localBodySpinner2.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames));
                                    }
                                    localBodyItem.setLocalBodyCode(JO.optString("pdsLbcode"));
                                    localBodyItem.setLocalBodyName(JO.optString("urbannamemal"));
                                    localBodies.add(localBodyItem);
                                    localBodyNames.add(JO.optString("urbannamemal"));
                                    localBodySpinner2.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, localBodyNames));

                                    localBodySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                            if (localBodySpinner2.getSelectedItemPosition() != 0) {
                                                // localBody holds the local body code, which
                                                // loadWards encrypts and saveOwnerDetails posts.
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
                                        // The saved name is matched exactly as stored, including
                                        // any trailing spaces.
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

    /*
     * Activity for a new ration card application. Every request parameter is AES-encrypted with
     * encryptionKey and the stored "member_keys" init value, and each successful response carries a
     * new "initKey" that replaces the stored one. Calls must therefore run one after another, each using
     * the key from the last success.
     */
    RadioButton radioButton;
    LinearLayout mainLayout, extraLayout;
    EditText editText;
    ArrayList<StringWrapperZ> localBodyTypeArray;
    ArrayList<String> textList, valueList;
    ArrayList<RecordItem> recordItems;
    ArrayList<DataItem> dataItems;
    TextView textView;
    /**
     * newRationValue holds the objection flag, defaulting to "0". loadApplicationDetails posts it
     * and then replaces it with the reply's "objections".
     */
    String newRationValue = "0",
            localBodyFunctionCode = "getAllLocalbodyType";
    /**
     * initValue holds the member key in loadLocalBodyTypes and loadApplicationDetails, where the
     * other loaders use initKey. Both come from and go back to "member_keys".
     */
    String initValue, encodedObjections, editIncomplete,
            cardSource,
            photoBase64, textValue, stringValue, fieldValue, entryValue;

    /**
     * Loads the local body types into the spinner. localBodyTypeNames and localBodyTypeArray are
     * cleared first so that repeated calls do not stack entries. The two lists are filled in step, so
     * spinner position i maps to localBodyTypeArray.get(i).
     */
    public void loadLocalBodyTypes() {
        localBodyTypeNames.clear();
        localBodyTypeArray.clear();
        // The key is taken from preferences, so the key that loadArdList stored just before
        // calling this is the one used.
        initValue = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), localBodyFunctionCode.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> localTypeRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String getLocalBodyResponse) {
                progressDialog.dismiss();
                Log.e("getLocalBodyResponse", getLocalBodyResponse.toString());
                try {
                    JSONObject localTypeObject = new JSONObject(getLocalBodyResponse);
                    String localTypeStatus = localTypeObject.getString("status");

                    if (localTypeStatus.equals("success")) {

                        initValue = localTypeObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor_init = preferences.edit();
                        editor_init.putString("member_keys", initValue);
                        editor_init.apply();
                        // Unlike the other lookups, the types sit inside a "data" object, under
                        // "localBodyType".
                        JSONObject localTypeDataObject = localTypeObject.getJSONObject("data");
                        JSONArray localTypeArrayValues = localTypeDataObject.getJSONArray("localBodyType");
                        for (int j = 0; j < localTypeArrayValues.length(); j++) {
                            JSONObject localTypeArrayObjects = localTypeArrayValues.getJSONObject(j);
                            StringWrapperZ localTypeItems = new StringWrapperZ();
                            // the first entry is preceded by a "Select" placeholder
                            if (j == 0) {
                                localTypeItems.setValue("0");
                                localTypeItems.setName("Select");
                                localBodyTypeArray.add(localTypeItems);
                                localBodyTypeNames.add("Select");
                                local_body_spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyTypeNames));
                            }
                            localTypeItems.setValue(localTypeArrayObjects.optString("typeCode"));
                            localTypeItems.setName(localTypeArrayObjects.optString("typeName"));
                            localBodyTypeArray.add(localTypeItems);
                            localBodyTypeNames.add(localTypeArrayObjects.optString("typeName"));
                            local_body_spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyTypeNames));
                            local_body_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                    // Position 0 is skipped. A real type sets localBodyType and
                                    // loads the local bodies.
                                    if (local_body_spinner.getSelectedItemPosition() != 0) {
                                        localBodyType = localBodyTypeArray.get(i).getValue();
                                        loadLocalBodies();
                                    }

                                }

                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    return;
                                }
                            });
                            // In mode "1", the saved type name is selected. The selection fires
                            // the listener above, which continues the restore into
                            // loadLocalBodies.
                            if (mode.equals("1")) {
                                ArrayAdapter localTypespinner = (ArrayAdapter) local_body_spinner.getAdapter();
                                int localTypeSpinnerPosition = localTypespinner.getPosition(localBodyTypeName);
                                local_body_spinner.setSelection(localTypeSpinnerPosition);
                            }
                        }

                    } else if (localTypeStatus.equals("error")) {
                        JSONObject statusObject = new JSONObject(getLocalBodyResponse);
                        JSONObject localArray = statusObject.getJSONObject("data");
                        String statusError = localArray.getString("errorMessage");
                        if (statusError.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, statusError, R.drawable.network_error);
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
                // Errors of type NetworkError only dismiss the dialog and log; no message is shown.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();

                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("rcNo", "");
                params.put("TsoCode", encodedTsoCode);
                params.put("DistCode", encodedDistCode);
                return params;
            }

        };

        // Volley's default retry count and backoff multiplier are 1 and 1.0, so this is the same
        // 5000 ms timeout with one retry used elsewhere.
        localTypeRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(localTypeRequest);
    }

    /**
     * Loads the saved application named by "NewRationApplNo". It shows the application's number
     * and status, routes the user by that status, and keeps the saved details for the summary and
     * for the restore in mode "1".
     */
    public void loadApplicationDetails() {
        initValue = preferences.getString("member_keys", "Error");
        applicationNo = preferences.getString("NewRationApplNo", "Error");
        // A stored objection flag is used when present. Otherwise "0" is sent.
        if (preferences.getString("getnewRcObjStatus", "Error").equals("Error")) {
            newRationValue = "0";
        } else {
            newRationValue = preferences.getString("getnewRcObjStatus", "Error");
        }
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), partAFunctionCode.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            // applicationNo comes from "NewRationApplNo"; loadServiceList calls this only when one
            // is stored.
            applicationNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encodedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(encryptionKey.getBytes(), initValue.getBytes(), newRationValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> checkRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String saved_owner_response) {
                progressDialog.dismiss();
                Log.e("saved_owner_response", "Response length: " + saved_owner_response.length());
                try {
                    JSONObject owner_response = new JSONObject(saved_owner_response);
                    String member_status = owner_response.getString("status");
                    if (member_status.equals("success")) {
                        initValue = owner_response.getString("initKey");
                        applicationNo = owner_response.getString("applNo");
                        accessDate = owner_response.getString("accessdate");
                        applicationNoLayout.setVisibility(View.VISIBLE);
                        applicationNoView.setText(applicationNo);
                        // Only the first record of "data" is read. An empty array throws a
                        // JSONException, which is caught below.
                        JSONObject listmembers = owner_response.getJSONArray("data").getJSONObject(0);
                        newRationValue = listmembers.getString("objections");
                        applicationStatus = listmembers.getString("status");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor_init = preferences.edit();
                        editor_init.putString("member_keys", initValue);
                        editor_init.putString("application_status", applicationStatus);
                        editor_init.apply();

                        // "edit_incomplete" and "remark_incomplete" are read only when the record
                        // has the key.
                        if (listmembers.has("edit_incomplete")) {
                            editIncomplete = listmembers.getString("edit_incomplete");
                            remarkIncomplete = listmembers.getString("remark_incomplete");
                        }
                        // Only an objection flag of "1" together with edit_incomplete "1" offers
                        // the edit dialog, whose button calls loadEditData. Comparing from the
                        // literal avoids a null editIncomplete.
                        if (newRationValue.equals("1") && "1".equals(editIncomplete)) {
                            View.OnClickListener PositiveClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadEditData();
                                }
                            };
                            new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " You may edit the application", R.drawable.ic_pencil_edit, PositiveClick);
                        } else {
                            // The status checks are independent ifs on exact texts. An unmatched
                            // status shows no dialog and moves to no other screen.
                            if (applicationStatus.equals("Application is Submitted")) {
                                // A submitted application goes to UploadCertificate, with the
                                // number, codes and objection flag as extras.
                                Intent postIntent = new Intent(NewRationcard.this, UploadCertificate.class);
                                postIntent.putExtra("functionCode", fetchFunCode);
                                postIntent.putExtra("ApplicationNumber", applicationNo);
                                postIntent.putExtra("getMemberURL", "");
                                postIntent.putExtra("activityName", "New Rationcard");
                                postIntent.putExtra("tso_code", tsoCode);
                                postIntent.putExtra("district_code", distCode);
                                postIntent.putExtra("objections", newRationValue);
                                startActivity(postIntent);

                            }
                            if (applicationStatus.equals("Application is Approved")) {
                                View.OnClickListener PositiveClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewRationcard.this, EserviceNewRation.class);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Approved!!!", R.drawable.ic_check, PositiveClick);
                            }
                            if (applicationStatus.equals("Application is Rejected")) {
                                View.OnClickListener PositiveClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewRationcard.this, NewRationcard.class);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Rejected!!!", R.drawable.no_data, PositiveClick);
                            }
                            if (applicationStatus.equals("Application is Final Submitted")) {
                                // A final-submitted application resets the stored objection flag
                                // to "0" before its summary dialog is shown.
                                editor_init.putString("getnewRcObjStatus", "0");
                                editor_init.apply();
                                Rect displayRectangle = new Rect();
                                Window window = NewRationcard.this.getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                final AlertDialog.Builder localAdd = new AlertDialog.Builder(NewRationcard.this, R.style.CustomAlertDialog);
                                final ViewGroup nullParent = (ViewGroup) findViewById(android.R.id.content);
                                final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, nullParent, false);
                                // The minimum size is a quarter of the visible frame. For a width
                                // of 1080, 1080 × 1 / 4.0f gives 270.
                                view.setMinimumWidth((int) (displayRectangle.width() * 1 / 4.0f));
                                view.setMinimumHeight((int) (displayRectangle.height() * 1 / 4.0f));
                                localAdd.setView(view);
                                final Dialog dialogOwner = localAdd.create();
                                final Button buttonOwner = (Button) view.findViewById(R.id.popup_application_btn_dialog);
                                final TextView service_nameOwner = (TextView) view.findViewById(R.id.popup_appli_srvcname);
                                final TextView application_numberOwner = (TextView) view.findViewById(R.id.poup_application_no);
                                final TextView correctedDate = (TextView) view.findViewById(R.id.correctedDate);
                                final TextView remark = (TextView) view.findViewById(R.id.rationNo);
                                service_nameOwner.setText("New Rationcard");
                                application_numberOwner.setText(applicationNo);
                                correctedDate.setText(accessDate);
                                remark.setText("");
                                buttonOwner.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent Intenti = new Intent(getApplicationContext(), EserviceNewRation.class);
                                        startActivity(Intenti);
                                    }
                                });
                                dialogOwner.show();

                            }
                            // The literal text "null" for the local body type means no owner
                            // details were saved. Otherwise every saved field is kept for the
                            // summary and the edit restore.
                            if (!listmembers.getString("localbody_type").equals("null")) {
                                localBodyLayout.setVisibility(View.VISIBLE);
                                cardSource = listmembers.getString("card_source");
                                ardNo = listmembers.getString("ard_no");
                                localBodyTypeName = listmembers.getString("localbody_type_name");
                                localBodyNameRaw = listmembers.getString("local_body_name");
                                // Trailing whitespace is removed, for example "Town  " becomes
                                // "Town". The restore in loadLocalBodies matches the untrimmed
                                // localBodyNameRaw.
                                hashParam = localBodyNameRaw.replaceAll("\\s+$", "");
                                savedWardName = listmembers.getString("ward_name_mal");
                                savedWardCode = listmembers.getString("ward_number");
                                houseName = listmembers.getString("house_name");
                                houseNo = listmembers.getString("house_no");
                                savedHouseSubNumber = listmembers.getString("house_door_subno");
                                addressLocation = listmembers.getString("addr_location");
                                savedHouseNameEng = listmembers.getString("house_name_eng");
                                addressLocationEng = listmembers.getString("addr_location_eng");
                                savedTaluk = listmembers.getString("taluk_name");
                                savedVillageName = listmembers.getString("village_name");
                                pincode = listmembers.getString("pincode");
                                electricityConnected = listmembers.getString("electrified");
                                electricitySectionCode = listmembers.getString("ele_section_code");
                                electricitySectionName = listmembers.getString("ele_section_name");
                                electricityConsumerNo = listmembers.getString("ele_consumer_no");
                                lpgConnected = listmembers.getString("gas_available");
                                cylinderCount = listmembers.getString("no_cylinders");
                                gasConsumerCode = listmembers.getString("gasagency_consumercode");
                                gasCompanyCode = listmembers.getString("gas_company_code");
                                gasAgencyName = listmembers.getString("gas_agency_name");
                                ownerName2 = listmembers.getString("owner_name");
                                drinkWaterProject = listmembers.getString("drinkwater_project");
                                houseOwned = listmembers.getString("house_acquire_scheme");
                                housingSchemeName = listmembers.getString("housescheme_name");
                                familyWelfarePension = listmembers.getString("family_welfare_pension");
                                savedWaterConsumerNo = listmembers.getString("water_consumerno");
                                savedPensionScheme = listmembers.getString("welfare_pension_scheme");
                                photoBase64 = listmembers.getString("photo");
                                houseNameView.setText(houseName);
                                ownerNameView.setText(ownerName2);
                                addressView.setText(addressLocation);
                                talukView.setText(savedTaluk);
                                // ownerImagePath keeps the trimmed photo text, which nextButton
                                // checks. An empty value or the text "null" shows the default
                                // icon; anything else is decoded from Base64 into a bitmap.
                                ownerImagePath = photoBase64.trim();
                                if (ownerImagePath.equals(null) || ownerImagePath.equals("") || ownerImagePath.equals("null") || ownerImagePath.equals(0)) {
                                    userImageView.setImageResource(R.drawable.ic_user_icon);
                                } else {
                                    byte[] decodedAttachment = Base64.decode(photoBase64, Base64.DEFAULT);
                                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedAttachment, 0, decodedAttachment.length);
                                    userImageView.setImageBitmap(bmp);
                                }
                            }
                        }
                    }
                    else if (member_status.equals("error")) {
                        JSONObject statusObject = new JSONObject(saved_owner_response);
                        JSONObject localArray = statusObject.getJSONObject("data");
                        String statusError = localArray.getString("errorMessage");
                        if (statusError.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, statusError, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError getsystemErrorResponse) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", getsystemErrorResponse.toString());
                // Errors of type NetworkError only dismiss the dialog and log; no message is shown.
                if (!(getsystemErrorResponse instanceof NetworkError)) {
                    if (getsystemErrorResponse instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();

                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Loading Source List",
                                R.drawable.network_error);
                    }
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
                params.put("TsoCode", encodedTsoCode);
                params.put("app_no", applicationNoEncoded);
                params.put("objections_local_1", encodedObjections);
                return params;
            }
        };

        checkRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(checkRequest);
    }

    String distName;
    String tsoName;
    String mobileNo;
    String familyId;
    String registrationCode;
    ArrayList<String> itemNames;
    String encryptedSourceOwner;
    LinearLayout continueLayout;
    LinearLayout verifyHouseStatus;

    String editIncompleteKey = "edit_incomplete";

    /**
     * Looks up the members who can become owner on the card given by barCode, which
     * validateRationCardNo has just set. It fills ownerSpinner with a "Select Member" entry
     * followed by the members.
     */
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
            // The owner-source flag, "S" or "T", is encrypted and posted as "source_owner".
            encryptedSourceOwner =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, additionFlag.getBytes()),Base64.NO_WRAP);
            encryptedBarCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, barCode.getBytes()),Base64.NO_WRAP);
            encodedTsoCode =  Base64.encodeToString(CryptoUtils.aesEncrypt(keyBytes, iv, tsoCode.getBytes()),Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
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
                                // For a split, the old card number comes from the top of the
                                // reply. For a transfer, it is read from each member row, and the
                                // last row's value is kept.
                                if(additionFlag.equals("S")){
                                    oldRcHidden = jsonObject.getString("old_rcnumber");
                                }
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                containerLayout2.setVisibility(View.VISIBLE);
                                // The key contains a space. When it is missing, the form stays
                                // visible with no member list.
                                if (jsonObject.has("Possible owners")){
                                    // optString turns a JSON null into the text "null", which
                                    // counts as no owners found.
                                    if(!jsonObject.optString("Possible owners").equals("null")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("Possible owners");

                                        new DialogHelper().showDialog(NewRationcard.this, "Select Member For Owner", R.drawable.ic_success);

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
                                            // The serial number and name of the chosen member are
                                            // what saveOwnerDetails posts for "S" and "T". The
                                            // placeholder gives "0" and "Select Member".
                                            ownerNameSplitTrans = ownerItems.get(position).getSerialNo();
                                            ownerName = ownerItems.get(position).getName();
                                            int posH = ownerSpinner.getSelectedItemPosition();
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {}
                                    });
                                }
                                    } else{
                                new DialogHelper().showDialog(NewRationcard.this, "Sorry No Possible Owners Found On this Card", R.drawable.no_data);
                                       containerLayout2.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Any status other than success clears the typed number so it is
                                // entered again.
                                inputField.setText("");
                                if(successMsg.equals("error")) {
                                    JSONObject jsonObject2 = new JSONObject(response);
                                    JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                    String errorMessage = jsonObject1.getString("errorMessage");
                                    if (errorMessage.equals("Invalid Activity")){
                                        new DialogHelper().showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                                    } else {
                                        new DialogHelper().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
                                    }
                                }
                                // "Data not found" carries its message under data.errorMessage,
                                // like "error".
                                if(successMsg.equals("Data not found")) {
                                    JSONObject jsonObject2 = new JSONObject(response);
                                    JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                    String errorMessage = jsonObject1.getString("errorMessage");
                                    new DialogHelper().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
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
                    new DialogHelper().showDialog(NewRationcard.this, "Error Loading List", R.drawable.network_error);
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
                // The same encrypted number is posted as "barCode" for a split and as
                // "transfer_id" for a transfer.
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

    /**
     * The first request of the screen. It uses the initKey read in onCreate, stores the reply's
     * key and, when an application number is stored, loads that application.
     */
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

        RequestQueue requestQueue = getRequestQueue();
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
                                // The values "", "null" and "Error" count as no stored
                                // application. "Error" is the default when the key is missing.
                                if(!newRationApplNo.equals("") && !newRationApplNo.equals(null) && !newRationApplNo.equals("null") && !newRationApplNo.equals("Error")){
                                    loadApplicationDetails();
                                    // The electricity inputs are hidden again while a saved
                                    // application loads.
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
                    new DialogHelper().showDialog(NewRationcard.this, "Error in  Loading Services", R.drawable.network_error);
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

    /**
     * Asks the server to reopen an incomplete application for editing. On success, this screen is
     * restarted so the application loads again with the objection flag reset.
     */
    public void loadEditData(){
        initKey = preferences.getString("member_keys", "Error");
        // A one-character TSO code gets a leading zero, for example "5" becomes "05". This changes
        // tsoCode for every later request.
        if(tsoCode.length() ==1 ){
            tsoCode = "0"+tsoCode;
        }
        // The card number is the district code, the TSO code and six zeros, for example "12", "05"
        // and "000000" give "1205000000". It is encrypted into encodedOwnerName and posted as
        // "rcNo".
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

        RequestQueue requestQueue = getRequestQueue();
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
                                // newRcStatusValue is "0", so the restarted screen sends
                                // objections "0" in loadApplicationDetails.
                                editor.putString("getnewRcObjStatus",newRcStatusValue);
                                editor.apply();
                                Intent intent = new Intent(getApplicationContext(), NewRationcard.class);
                                startActivity(intent);

                            } else if(successMsg.equals("error")) {
                                JSONObject jsonObject2 = new JSONObject(response);
                                JSONObject jsonObject1 = jsonObject2.getJSONObject("data");
                                String errorMessage = jsonObject1.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(NewRationcard.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(NewRationcard.this, errorMessage, R.drawable.network_error);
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
                    new DialogHelper().showDialog(NewRationcard.this, "Error Loading", R.drawable.network_error);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after the first request, hence the null check before stopping its
        // dispatchers.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates one queue per screen on first use, with the application context, and returns it to
     * every later caller.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
