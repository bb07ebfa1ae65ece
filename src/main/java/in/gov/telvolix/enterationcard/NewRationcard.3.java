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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import in.gov.telvolix.enterationcard.h.VillageItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that saves a new card application as a draft and uploads the owner's photo to
 * ApiUrls.SERVICE_URL. Both requests post values encrypted with the member key from shared
 * preferences.
 */
public class NewRationcard extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    ProgressDialog progressDialog;
    String encodedPensionStatus;
    SharedPreferences preferences;
    String encodedPlaceNameEng;
    String encodedPensionName;
    String transferApplNo;
    String encodedOldRcHidden;
    String encodedHouseScheme;
    String ownerName;
    String photoId;
    String lpgStatus;
    String userId;
    String encodedLocalBody;
    String electrifiedStatus;
    String optionText;
    String waterStatus;
    String houseSchemeStatus;
    String encodedPhotoApplNo;
    String ownerNameRc;
    String encodedTsoCode;
    String ownerEngName;
    String encodedGasAgentId;
    String houseNameRc;
    String encodedLocalBodyType;
    String houseNumber;
    String encodedDistCode;
    String houseSubNumber;
    String placeName;
    String elecConsumerNo;
    String localBodyCode;
    String gasConsumerNo;
    String houseNameEng;
    String gasCylinderCount;
    String placeNameEng;
    String waterConsumerNo;
    String remarkText;
    String pensionName;
    String encodedLpgStatus;
    String encodedGasConsumerNo;
    String encodedGasCylinderCount;
    String encodedGasAgencyId;
    String applNo;
    String encodedCardOption;
    String encodedArdNo;
    String encodedUserId;
    String talukCode;
    String encodedOwnerNameRc;
    String encodedNpi;
    String sourceOwner;
    String encodedOwnerEngName;
    String encodedWaterStatus;
    String encodedSourceOwner;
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
    String pincode;
    String encodedHouseNumber;
    String tsoCode;
    String encodedActivity;
    String ardNo;
    String distCode;
    String encodedFunCode;
    String encodedHouseSubNumber;
    String encodedPhotoId;
    String gasAgentId;
    String encodedPlaceName;
    String encodedPincode;
    String houseScheme;
    String encodedTalukCode;
    String gasAgencyId;
    String encodedVillageId;
    ArrayList<String> nameList;
    String memberKeys;
    String encodedElectrified;
    String encryptionKey;
    RadioGroup optionRadioGroup;
    ArrayList<String> codeList;
    String initHash;
    String localBodyType;
    ArrayList<VillageItem> villageItems;
    String villageId;
    TextView titleTextView;
    String photoFile;
    String ownerNameSplitTrans;
    EditText inputEditText;
    String encodedApplNo;
    ArrayList<PincodeItem> pincodeItems;
    LinearLayout containerLayout;
    String oldRcHidden;
    String encodedElecSectionCode;
    String encodedHouseNameEng;
    String encodedElecConsumerNo;
    String pensionStatus;
    String savePhotoActivity = "SaveProfilePic";
    /**
     * Always posted, encrypted, as the npi field.
     */
    String npi = "N";
    /**
     * Shared by the draft save and the photo upload, each encrypted into its own field.
     */
    String funCode = "1";
    String saveDraftActivity = "saveA";
    /**
     * Stays empty until an option is chosen. An empty option falls into the branches that post
     * applNo and no option_card.
     */
    String cardOption = "";

    /**
     * Encrypts the form fields and posts them as a draft save. Which optional fields are encrypted
     * depends on cardOption and on the Y/N status fields, and getParams must apply the same rules
     * when choosing what to post.
     */
    public void saveOwnerDetails() {
        // Reads the key stored by the last successful response. "Error" is used when no key has
        // been stored yet.
        this.memberKeys = preferences.getString("member_keys", "Error");
        // Every value posted is encrypted with the stored member key and Base64 encoded
        try {
            // getBytes uses the platform charset, UTF-8 on Android, so non-ASCII text is encrypted
            // as its multi-byte encoding.
            encodedActivity = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), saveDraftActivity.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedUserId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), userId.getBytes()), Base64.NO_WRAP);
            encodedArdNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ardNo.getBytes()), Base64.NO_WRAP);
            if (cardOption.equals("N") || cardOption.equals("S") || cardOption.equals("T")) {
                encodedCardOption = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), cardOption.getBytes()), Base64.NO_WRAP);
            }
            if (cardOption.equals("N")) {
                encodedOwnerNameRc = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerNameRc.getBytes()), Base64.NO_WRAP);
                encodedOwnerEngName = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerEngName.getBytes()), Base64.NO_WRAP);
                encodedSourceOwner = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), sourceOwner.getBytes()), Base64.NO_WRAP);
            } else if (!cardOption.equals("S") && !cardOption.equals("T")) {
                encodedApplNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            } else {
                encodedOwnerName = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerName.getBytes()), Base64.NO_WRAP);
                encodedOwnerNameSplitTrans = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), ownerNameSplitTrans.getBytes()), Base64.NO_WRAP);
                encodedTransferApplNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), transferApplNo.getBytes()), Base64.NO_WRAP);
                encodedOldRcHidden = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), oldRcHidden.getBytes()), Base64.NO_WRAP);
            }
            encodedLocalBodyType = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), localBodyType.getBytes()), Base64.NO_WRAP);
            encodedLocalBody = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), localBodyCode.getBytes()), Base64.NO_WRAP);
            encodedWardId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), wardId.getBytes()), Base64.NO_WRAP);
            encodedHouseNameRc = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNameRc.getBytes()), Base64.NO_WRAP);
            encodedHouseNameEng = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNameEng.getBytes()), Base64.NO_WRAP);
            encodedHouseNumber = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseNumber.getBytes()), Base64.NO_WRAP);
            // The sub number is optional. When it is empty, nothing is encrypted and getParams
            // posts an empty string.
            if (!houseSubNumber.equals("") && !houseSubNumber.equals(null)) {
                encodedHouseSubNumber = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseSubNumber.getBytes()), Base64.NO_WRAP);
            }
            encodedPlaceName = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), placeName.getBytes()), Base64.NO_WRAP);
            encodedPlaceNameEng = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), placeNameEng.getBytes()), Base64.NO_WRAP);
            encodedPincode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pincode.getBytes()), Base64.NO_WRAP);
            encodedTalukCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), talukCode.getBytes()), Base64.NO_WRAP);
            encodedVillageId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), villageId.getBytes()), Base64.NO_WRAP);
            this.encodedElectrified = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), electrifiedStatus.getBytes()), Base64.NO_WRAP);
            // The section and consumer numbers are encrypted only when electrified is "Y";
            // otherwise getParams posts empty strings.
            if (electrifiedStatus.equals("Y")) {
                encodedElecSectionCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), elecSectionCode.getBytes()), Base64.NO_WRAP);
                encodedElecConsumerNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), elecConsumerNo.getBytes()), Base64.NO_WRAP);
            }
            encodedLpgStatus = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), lpgStatus.getBytes()), Base64.NO_WRAP);
            // The four gas values are encrypted only when LPG is "Y".
            if (lpgStatus.equals("Y")) {
                encodedGasConsumerNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasConsumerNo.getBytes()), Base64.NO_WRAP);
                encodedGasCylinderCount = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasCylinderCount.getBytes()), Base64.NO_WRAP);
                encodedGasAgentId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasAgentId.getBytes()), Base64.NO_WRAP);
                encodedGasAgencyId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), gasAgencyId.getBytes()), Base64.NO_WRAP);
            }
            encodedWaterStatus = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), waterStatus.getBytes()), Base64.NO_WRAP);
            // The water consumer number is encrypted only when water is "Y".
            if (waterStatus.equals("Y")) {
                encodedWaterConsumerNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), waterConsumerNo.getBytes()), Base64.NO_WRAP);
            }
            encodedHouseSchemeStatus = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseSchemeStatus.getBytes()), Base64.NO_WRAP);
            if (houseSchemeStatus.equals("Y")) {
                encodedHouseScheme = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), houseScheme.getBytes()), Base64.NO_WRAP);
            }
            encodedPensionStatus = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pensionStatus.getBytes()), Base64.NO_WRAP);
            if (pensionStatus.equals("Y")) {
                encodedPensionName = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), pensionName.getBytes()), Base64.NO_WRAP);
            }
            encodedNpi = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), npi.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // This is set right after show(). No response can be delivered on the main thread before
        // this method returns, so the user cannot cancel the dialog while the request is pending.
        // Both listeners dismiss it.
        progressDialog.setCancelable(false);
        // A new request queue is created for every save.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.SERVICE_URL,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("OwnerDetailSaveRes", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // These four values mean the draft was saved. Any other status besides error,
                    // fail and "Database error1!" shows nothing, since the progress dialog is
                    // already dismissed.
                    if (!status.equals("save") && !status.equals("update") && !status.equals("success")
                            && !status.equals("success1")) {
                        if (status.equals("error")) {
                            String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                            // The server's "Invalid Activity" message reaches the user as "Network
                            // Slow".
                            if (!errorMessage.equals("Invalid Activity")) {
                                new DialogHelper().showMessage(NewRationcard.this, errorMessage,
                                        Integer.valueOf(R.drawable.network_error));
                            } else {
                                new DialogHelper().showMessage(NewRationcard.this, "Network Slow",
                                        Integer.valueOf(R.drawable.network_error));
                            }
                        } else if (status.equals("fail")) {
                            // A "fail" status carries its message at the top level under
                            // error_message, not inside data.
                            String errorMessage = new JSONObject(response).getString("error_message");
                            new DialogHelper().showMessage(NewRationcard.this, errorMessage,
                                    Integer.valueOf(R.drawable.network_error));
                        } else if (status.equals("Database error1!")) {
                            new DialogHelper().showMessage(NewRationcard.this, "Database error",
                                    Integer.valueOf(R.drawable.network_error));
                        }
                    } else {
                        // Each successful save returns a new initKey, which replaces the stored
                        // member_keys. Because it is stored before the dialog appears, the next
                        // save or photo upload encrypts with this new key.
                        NewRationcard.this.memberKeys = object.getString("initKey");
                        NewRationcard.this.applNo = object.getString("applNo");
                        NewRationcard.this.preferences = PreferenceManager.getDefaultSharedPreferences(NewRationcard.this.getApplicationContext());
                        SharedPreferences.Editor editor = NewRationcard.this.preferences.edit();
                        editor.putString("member_keys", NewRationcard.this.memberKeys);
                        editor.putString("NewRationApplNo", NewRationcard.this.applNo);
                        editor.apply();
                        // Starts a fresh NewRationcard without finishing this one, so this screen
                        // stays on the back stack.
                        View.OnClickListener reloadListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(NewRationcard.this.getApplicationContext(),
                                        NewRationcard.class);
                                NewRationcard.this.startActivity(intent);
                            }
                        };
                        new DialogHelper().showMessageWithAction(NewRationcard.this, "Application Saved In Draft.",
                                Integer.valueOf(R.drawable.ic_success), reloadListener);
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
                // A NetworkError is only logged; no dialog or toast appears.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(NewRationcard.this.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showMessage(NewRationcard.this, "Error Saving New Address",
                                Integer.valueOf(R.drawable.network_error));
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("activity", NewRationcard.this.encodedActivity);
                // initHash is posted as stored, without encryption.
                map.put("initHash", NewRationcard.this.initHash);
                map.put("funCode", NewRationcard.this.encodedFunCode);
                map.put("userid", NewRationcard.this.encodedUserId);
                map.put("DistCode", NewRationcard.this.encodedDistCode);
                map.put("TsoCode", NewRationcard.this.encodedTsoCode);
                // This must match the test used when encrypting, so option_card is posted only for
                // N, S and T.
                if (NewRationcard.this.cardOption.equals("N") || NewRationcard.this.cardOption.equals("S")
                        || NewRationcard.this.cardOption.equals("T")) {
                    map.put("option_card", NewRationcard.this.encodedCardOption);
                }
                map.put("text_ard", NewRationcard.this.encodedArdNo);
                if (NewRationcard.this.cardOption.equals("N")) {
                    map.put("owner_name_rc", NewRationcard.this.encodedOwnerNameRc);
                    map.put("owner_engname", NewRationcard.this.encodedOwnerEngName);
                    map.put("source_owner", NewRationcard.this.encodedSourceOwner);
                } else if (!NewRationcard.this.cardOption.equals("S") && !NewRationcard.this.cardOption.equals("T")) {
                    map.put("applNo", NewRationcard.this.encodedApplNo);
                } else {
                    map.put("owner_name", NewRationcard.this.encodedOwnerName);
                    map.put("owner_name_split_trans", NewRationcard.this.encodedOwnerNameSplitTrans);
                    map.put("old_rc_hidden", NewRationcard.this.encodedOldRcHidden);
                    // encodedTransferApplNo is encrypted for both S and T but posted only for T.
                    if (NewRationcard.this.cardOption.equals("T")) {
                        map.put("applno_transfer_hidd", NewRationcard.this.encodedTransferApplNo);
                    }
                }
                map.put("localbody_type", NewRationcard.this.encodedLocalBodyType);
                map.put("local_body", NewRationcard.this.encodedLocalBody);
                map.put("ward_id", NewRationcard.this.encodedWardId);
                map.put("house_name_rc", NewRationcard.this.encodedHouseNameRc);
                map.put("house_name_rc_eng", NewRationcard.this.encodedHouseNameEng);
                map.put("house_number", NewRationcard.this.encodedHouseNumber);
                // An empty sub number is posted as a plain empty string, since it was never
                // encrypted.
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
                if (NewRationcard.this.electrifiedStatus.equals("Y")) {
                    map.put("elesec_code", NewRationcard.this.encodedElecSectionCode);
                    map.put("elec_cno", NewRationcard.this.encodedElecConsumerNo);
                } else {
                    map.put("elesec_code", "");
                    map.put("elec_cno", "");
                }
                map.put("water_ys", NewRationcard.this.encodedWaterStatus);
                if (NewRationcard.this.waterStatus.equals("Y")) {
                    map.put("water_cno", NewRationcard.this.encodedWaterConsumerNo);
                } else {
                    map.put("water_cno", "");
                }
                map.put("houseproject_ys", NewRationcard.this.encodedHouseSchemeStatus);
                if (NewRationcard.this.houseSchemeStatus.equals("Y")) {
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
        // Timeout 5000 ms, one retry, multiplier 1.0. The retry's timeout grows by 5000 × 1.0 to
        // 10000 ms, so Volley gives up on a silent server after about 15 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Posts the photo with its ID and, when known, the application number stored by a draft save.
     * photoFile and initHash are sent as they are, without encryption.
     */
    public void saveProfilePhoto() {
        this.memberKeys = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), savePhotoActivity.getBytes()), Base64.NO_WRAP);
            encodedUserId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), userId.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            this.encodedPhotoFunCode = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
            encodedPhotoId = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), photoId.getBytes()), Base64.NO_WRAP);
            // org.json's getString returns the text "null" for a JSON null. So that text, like the
            // empty string, means no application number, and nothing is encrypted.
            if (!applNo.equals("") && !applNo.equals(null) && !applNo.equals("null")) {
                encodedPhotoApplNo = Base64.encodeToString(AesEncrypt.encrypt(encryptionKey.getBytes(), this.memberKeys.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new request queue is created for every photo upload.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.SERVICE_URL,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NewRationcard.this.progressDialog.dismiss();
                Log.e("savePhotoResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Success values are compared after trimming surrounding whitespace. The
                    // "error" test below compares the untrimmed status.
                    String trimmedStatus = status.trim();
                    if (!trimmedStatus.equals("success") && !trimmedStatus.equals("update")
                            && !trimmedStatus.equals("Uploaded") && !trimmedStatus.equals("Updated")) {
                        if (status.equals("error")) {
                            String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                            if (errorMessage.equals("Invalid Activity")) {
                                new DialogHelper().showMessage(NewRationcard.this, "Network Slow",
                                        Integer.valueOf(R.drawable.network_error));
                            } else {
                                new DialogHelper().showMessage(NewRationcard.this, errorMessage,
                                        Integer.valueOf(R.drawable.network_error));
                            }
                        }
                    } else {
                        // A photo success stores the new key, as the draft save does, but leaves
                        // applNo unchanged.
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
                        new DialogHelper().showMessageWithAction(NewRationcard.this, "Photo Uploaded Successfully",
                                Integer.valueOf(R.drawable.ic_success), reloadListener);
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
                        // Every error that is neither a NetworkError nor a timeout, including an
                        // HTTP error status, is reported as a missing photo file.
                        new DialogHelper().showMessage(NewRationcard.this, "Please Attach Photo File",
                                Integer.valueOf(R.drawable.network_error));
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
                // This must stay in step with the test used when encrypting, so applNo is posted
                // encrypted exactly when it was encrypted.
                if (!NewRationcard.this.applNo.equals("") && !NewRationcard.this.applNo.equals(null)
                        && !NewRationcard.this.applNo.equals("null")) {
                    map.put("applNo", NewRationcard.this.encodedPhotoApplNo);
                } else {
                    map.put("applNo", "");
                }
                map.put("photoFile", NewRationcard.this.photoFile);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }
}
