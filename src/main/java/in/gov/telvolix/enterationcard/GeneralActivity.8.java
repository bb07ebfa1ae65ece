/*
 * Saves one edited section of an application as a draft, or submits the whole application, by
 * posting form fields to ApiUrls.generalDetailsUrl. Both methods first read the key stored under
 * "member_keys" in shared preferences. They pass each outgoing value with cipherKey and that key
 * through CryptoUtils.aesEncrypt, Base64-encode the result without line wraps, and keep it in a
 * field that the request's getParams reads later. A successful reply carries a new initKey that
 * replaces "member_keys", so each request relies on the key written by the last successful one.
 * The inputs, preferences and progressDialog must already be set before either method runs.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every plaintext input, every encrypted value and every server reply value as instance
 * fields, because the anonymous request objects read them after the method that filled them has
 * returned.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {
    Button submitButton, nextButton, saveDraftButton, previousButton;
    Spinner categorySpinner;
    RadioButton selectedRadioButton;
    LinearLayout rootLayout;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * initKey and bankLabelText hold the "initKey" and "applNo" from a successful save reply.
     * paramKeyValue holds the key read from preferences for the save request, and initHash is sent
     * to the server without encryption.
     */
    String initKey, bankLabelText, cipherKey, initHash, paramKeyValue;
    /**
     * Base64 ciphertexts for the fields that every save request carries: the activity word, the rc
     * number, the application type, the parameter code, the reason text and the serial number.
     */
    String encodedActivity, encodedRcNo, encodedAttribute, encodedParameterCode, pendingFlag, bankCodeText;
    /**
     * Plaintext values that every save request needs. parameterCode picks which section of the
     * form is being saved, and the same string comparisons appear both when encrypting and when
     * building the parameters.
     */
    String rcNo, applicationType, parameterCode, pendingText, categoryValue;
    String dateOfBirth, ownershipValueText;
    String childRelationText, childType, landValueText, vehicleValueText;
    String mobileNumberText, detailCodeText;
    String voterIdText, addressValueText;
    String wardId, ownerDetailValue;
    String houseNameText, houseNameEngText, houseNumberText, addressLine2;
    String contactCodeText, dateValue, photoCodeText, signatureCodeText;
    String adrLocationText, adrLocationEngText, remarksCodeText, labelValue;
    /**
     * flag16 to flag26 hold the answer for their parameter; for several of them the value "Y" adds
     * extra dependent fields to the request. The other names on these lines hold either plaintext
     * inputs or their ciphertexts, and the pairing is set only by the assignments in
     * saveApplication.
     */
    String flag16, eleSectionText, eleConsumerText, cardDetailText, familyDetailText, cardAttributeName;
    String flag17Text, consumerNumberText, familyAttributeCode, bankValueText;
    String flag18New, schemeCodeText, cardCategoryValue, incomeCategoryValue;
    String flag19, pensionNameText, cardCategoryText, rationShopValue;
    String flag20, vehicleNumberText, occupationValue, maritalValue;
    String tribeCodeText, pageValueText;
    String flag22, acreText, centsText, signatureValueText, idValueText, cardTypeValue;
    String flag23, houseTypeText, houseSqftText, vehicleCodeText, bankDisplayText, ownershipDisplayText;
    String flag24, statusValueText;
    String flag25, nameValueText;
    String flag26, pendingCode;
    String contactValueText, mobileText, ownershipCodeText, otherCodeText;
    /**
     * Key, ciphertexts and results for the submit request; applicationNumber must already hold the
     * plaintext application number when submitApplication runs.
     */
    String mobileNumberCheck, memberId, encryptedFunCode, encryptedRcNo, encryptedmemberKeyMValue, applicationNumber, submittedInitKey;
    String statusText;
    /**
     * saveDraftKey and submitKey are encrypted into the "activity" parameter, which is the only
     * thing that tells the shared endpoint whether a request is a draft save or a submit.
     */
    String saveDraftKey = "saveDraft";
    String functionCode = "19";
    String typeCode = "4";
    String defaultFlag = "0";
    String submitKey = "Submit";


    /**
     * Encrypts the common fields and only the fields for the current parameterCode, then posts
     * them as a draft save. A matching status from the server replaces the stored key and records
     * the application number.
     */
    public void saveApplication() {
        // If nothing is stored under "member_keys", the literal default "Error" is what gets used
        // as key material in the calls below.
        paramKeyValue = preferences.getString("member_keys", "Error");
        try {
            // Every encryption call below uses the same two leading arguments, cipherKey and the
            // stored key, so all values in one request share one key.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), saveDraftKey.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), applicationType.getBytes()), Base64.NO_WRAP);
            encodedParameterCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), parameterCode.getBytes()), Base64.NO_WRAP);
            pendingFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), pendingText.getBytes()), Base64.NO_WRAP);
            // The ciphertext of categoryValue ends up in bankCodeText, and getParams sends it
            // under "slNO".
            bankCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), categoryValue.getBytes()), Base64.NO_WRAP);

            // Only the fields belonging to the edited parameter are encrypted
            if (parameterCode.equals("1")) {
                // Each branch here must match the branch with the same code in getParams. Here
                // dateOfBirth is encrypted into ownershipValueText, which goes out as "dob".
                ownershipValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), dateOfBirth.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("2")) {
                // For parameter "2", childRelationText and childType become landValueText and
                // vehicleValueText, which are sent as "relation" and "gender".
                landValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), childRelationText.getBytes()), Base64.NO_WRAP);
                vehicleValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), childType.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("3")) {
                detailCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), mobileNumberText.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("4")) {
                addressValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), voterIdText.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("13")) {
                ownerDetailValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), wardId.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("14")) {
                // Parameter "14" carries the house name, its English form and the house number. A
                // second address line is added only when addressLine2 is not empty.
                contactCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNameText.getBytes()), Base64.NO_WRAP);
                dateValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNameEngText.getBytes()), Base64.NO_WRAP);
                photoCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseNumberText.getBytes()), Base64.NO_WRAP);
                // When addressLine2 is empty, signatureCodeText is not updated, and getParams
                // sends an empty "SubNumN" in its place, so no stale ciphertext leaves.
                if (!addressLine2.equals("")) {
                    signatureCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), addressLine2.getBytes()), Base64.NO_WRAP);

                }
            }
            if (parameterCode.equals("15")) {
                remarksCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), adrLocationText.getBytes()), Base64.NO_WRAP);
                labelValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), adrLocationEngText.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("16")) {
                // Parameters 16 to 20, 22 and 23 all follow one pattern: the flag itself is always
                // encrypted, and the dependent values are encrypted only when the flag equals "Y".
                // For example, flag16 "N" sends only "electrified", while "Y" also sends
                // "eleSection" and "eleConsumer".
                cardDetailText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag16.getBytes()), Base64.NO_WRAP);
                if (flag16.equals("Y")) {
                    familyDetailText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), eleSectionText.getBytes()), Base64.NO_WRAP);
                    cardAttributeName = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), eleConsumerText.getBytes()), Base64.NO_WRAP);
                }
            }
            if (parameterCode.equals("17")) {
                familyAttributeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag17Text.getBytes()), Base64.NO_WRAP);
                if (flag17Text.equals("Y")) {
                    bankValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), consumerNumberText.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("18")) {
                cardCategoryValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag18New.getBytes()), Base64.NO_WRAP);
                if (flag18New.equals("Y")) {
                    incomeCategoryValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), schemeCodeText.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("19")) {
                cardCategoryText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag19.getBytes()), Base64.NO_WRAP);
                if (flag19.equals("Y")) {
                    rationShopValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), pensionNameText.getBytes()), Base64.NO_WRAP);
                }
            }
            if (parameterCode.equals("20")) {
                occupationValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag20.getBytes()), Base64.NO_WRAP);
                if (flag20.equals("Y")) {
                    maritalValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), vehicleNumberText.getBytes()), Base64.NO_WRAP);
                }

            }
            if (parameterCode.equals("21")) {
                // Parameter "21" sends tribeCodeText encrypted as "tribe_code" and has no flag.
                pageValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), tribeCodeText.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("22")) {
                signatureValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag22.getBytes()), Base64.NO_WRAP);
                if (flag22.equals("Y")) {
                    idValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), acreText.getBytes()), Base64.NO_WRAP);
                    cardTypeValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), centsText.getBytes()), Base64.NO_WRAP);
                }
            }

            if (parameterCode.equals("23")) {
                vehicleCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag23.getBytes()), Base64.NO_WRAP);
                if (flag23.equals("Y")) {
                    bankDisplayText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseTypeText.getBytes()), Base64.NO_WRAP);
                    ownershipDisplayText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), houseSqftText.getBytes()), Base64.NO_WRAP);

                }
            }
            if (parameterCode.equals("24")) {
                // Parameters 24 to 26 each carry only their flag value, with no dependent fields.
                statusValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag24.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("25")) {
                nameValueText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag25.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("26")) {
                pendingCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), flag26.getBytes()), Base64.NO_WRAP);
            }
            if (parameterCode.equals("27")) {
                if (contactValueText != "null") {
                    ownershipCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), contactValueText.getBytes()), Base64.NO_WRAP);


                }
                // For parameter "27" the mobile number in mobileText is always encrypted into
                // otherCodeText and sent as "mob".
                otherCodeText = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), paramKeyValue.getBytes(), mobileText.getBytes()), Base64.NO_WRAP);
            }

        } catch (Exception e) {
            // Any exception from encryption is only printed, and the request below is still built
            // and queued. Fields not reached keep whatever they held before this call.
            e.printStackTrace();
        }
        // The dialog is made non-cancelable so the user cannot leave it while the request is in
        // flight. Each of the two listeners dismisses it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Each call creates a new request queue for its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(GeneralActivity.this);
        // POSTs to the same URL that submitApplication uses; the encrypted "activity" value is
        // what sets the two apart.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getSaveResponse", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Three spellings of a successful save are accepted, and each one leads to the
                    // same key rotation and success dialog.
                    if (status.equals("save") || status.equals("update") || status.equals("Save")) {
                        initKey = jsonObject.getString("initKey");
                        bankLabelText = jsonObject.getString("applNo");
                        // Writes the new key and application number. apply() updates the in-memory
                        // preferences at once, so the next request reads the new "member_keys"
                        // even before the disk write ends.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.putString("general_AppNo", bankLabelText);
                        editor.apply();
                        try {
                            DialogHelper dialogHelper = new DialogHelper();
                            View.OnClickListener rightListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pressing the success dialog's button starts a new
                                    // GeneralActivity on top of the current one.
                                    Intent intent = new Intent(getApplicationContext(), GeneralActivity.class);
                                    startActivity(intent);
                                }
                            };
                            dialogHelper.showDialogWithListener(GeneralActivity.this, "Application Saved In Draft", R.drawable.ic_success, rightListener);

                        } catch (WindowManager.BadTokenException e) {
                            // The dialog cannot be shown once the activity window is gone
                        }
                    } else if (status.equals("error")) {
                        // The message comes from data.errorMessage. If "data" or "errorMessage" is
                        // missing, the JSONException below is caught and no dialog appears.
                        String Description = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);

                    } else if (status.equals("owner age should be 18 or above")) {
                        // The status text itself is the message here, so the dialog shows "owner
                        // age should be 18 or above" word for word.
                        String Description = new JSONObject(response).getString("status");
                        new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);

                    } else if (status.equals("Age Should be greater than 2")) {
                        new JSONObject(response);
                        // Any status not matched by these branches leaves the screen unchanged,
                        // with the progress dialog already dismissed.
                        new DialogHelper().showDialog(GeneralActivity.this, "Age Should be greater than 2", R.drawable.network_error);

                    } else if (status.equals("Fail")) {
                        new JSONObject(response);
                        new DialogHelper().showDialog(GeneralActivity.this, "Failed To Save", R.drawable.network_error);


                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that has no "status", is only printed, so
                    // the user sees nothing.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error handling for saves: a NetworkError shows nothing, a TimeoutError
                // shows a toast, and every other error shows a dialog. In Volley,
                // NoConnectionError is a subclass of NetworkError, so lost connectivity is silent
                // too.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(GeneralActivity.this, "Error while Saving", R.drawable.network_error);
                    }
                }

            }
        }) {

            // Volley calls getParams when it builds the request body, after requestQueue.add, so
            // it reads the fields as they stand at send time. Fields changed between add and send
            // would change what gets sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("activity", encodedActivity);
                // initHash is the only parameter sent as plain text, without Base64 or encryption.
                stringStringMap.put("initHash", initHash);
                stringStringMap.put("atriBute", encodedAttribute);
                stringStringMap.put("slNO", bankCodeText);
                stringStringMap.put("parameterCode", encodedParameterCode);
                // These branches mirror the encryption branches above, so a parameter that is
                // encrypted but not put here is never sent. A parameter put here but not encrypted
                // sends a stale or null value.
                if (parameterCode.equals("1")) {
                    stringStringMap.put("dob", ownershipValueText);
                }
                if (parameterCode.equals("2")) {
                    stringStringMap.put("relation", landValueText);
                    stringStringMap.put("gender", vehicleValueText);
                }
                if (parameterCode.equals("3")) {
                    stringStringMap.put("itpay", detailCodeText);
                }
                if (parameterCode.equals("4")) {
                    stringStringMap.put("electID", addressValueText);
                }
                if (parameterCode.equals("13")) {
                    stringStringMap.put("wardID", ownerDetailValue);
                }
                if (parameterCode.equals("14")) {
                    stringStringMap.put("houseName", contactCodeText);
                    stringStringMap.put("houseNameEng", dateValue);
                    stringStringMap.put("houseNumN", photoCodeText);
                    // An empty addressLine2 sends an empty "SubNumN" rather than a ciphertext.
                    if (addressLine2.equals("")) {
                        stringStringMap.put("SubNumN", "");
                    } else {
                        stringStringMap.put("SubNumN", signatureCodeText);
                    }

                }
                if (parameterCode.equals("15")) {
                    stringStringMap.put("adrLocation", remarksCodeText);
                    stringStringMap.put("adrLocationEng", labelValue);
                }
                if (parameterCode.equals("16")) {
                    stringStringMap.put("electrified", cardDetailText);
                    // The dependent keys are added only when the plaintext flag is "Y", which
                    // matches when their ciphertexts were computed.
                    if (flag16.equals("Y")) {
                        stringStringMap.put("eleSection", familyDetailText);
                        stringStringMap.put("eleConsumer", cardAttributeName);
                    }
                }
                if (parameterCode.equals("17")) {
                    stringStringMap.put("waterConn", familyAttributeCode);
                    if (flag17Text.equals("Y")) {
                        stringStringMap.put("consumer", bankValueText);
                    }

                }
                if (parameterCode.equals("18")) {
                    stringStringMap.put("houseScheme", cardCategoryValue);
                    if (flag18New.equals("Y")) {
                        stringStringMap.put("schemeCode", incomeCategoryValue);
                    }

                }
                if (parameterCode.equals("19")) {
                    stringStringMap.put("welFarePension", cardCategoryText);
                    if (flag19.equals("Y")) {
                        stringStringMap.put("pensionName", rationShopValue);
                    }
                }
                if (parameterCode.equals("20")) {
                    stringStringMap.put("fourwheeler", occupationValue);
                    if (flag20.equals("Y")) {
                        stringStringMap.put("vehicleno", maritalValue);
                    }

                }
                if (parameterCode.equals("21")) {
                    stringStringMap.put("tribe_code", pageValueText);
                }
                if (parameterCode.equals("22")) {
                    stringStringMap.put("landForHouse", signatureValueText);
                    if (flag22.equals("Y")) {
                        stringStringMap.put("acre", idValueText);
                        stringStringMap.put("cent", cardTypeValue);
                    }
                }
                if (parameterCode.equals("23")) {
                    stringStringMap.put("ownHouse", vehicleCodeText);
                    if (flag23.equals("Y")) {
                        stringStringMap.put("houseType", bankDisplayText);
                        stringStringMap.put("houseSqft", ownershipDisplayText);
                    }
                }
                if (parameterCode.equals("24")) {
                    stringStringMap.put("purmbook", statusValueText);
                }
                if (parameterCode.equals("25")) {
                    stringStringMap.put("toiletAvail", nameValueText);
                }
                if (parameterCode.equals("26")) {
                    stringStringMap.put("drinkWater", pendingCode);
                }
                if (parameterCode.equals("27")) {

                    if (contactValueText != "") {
                        stringStringMap.put("landPhone", ownershipCodeText);
                    } else {
                        stringStringMap.put("landPhone", "");
                    }
                    stringStringMap.put("mob", otherCodeText);
                }
                // "rcNo" and "reason" are added for every parameterCode. "reason" carries the
                // encrypted pendingText.
                stringStringMap.put("rcNo", encodedRcNo);
                stringStringMap.put("reason", pendingFlag);
                return stringStringMap;
            }
        };
        // DefaultRetryPolicy(5000, 1, 1.0f) allows one retry. Volley grows the timeout by timeout
        // times the multiplier, so the first try waits 5000 ms and the retry waits 10000 ms. That
        // is about 15 s in the worst case before the error listener runs.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0f);
        strReq.setRetryPolicy(retryPolicy);
        requestQueue.add(strReq);

    }

    /**
     * Submits the application identified by rcNo and applicationNumber, encrypted with the stored
     * key like the save request. A "success" reply replaces the stored key with the returned
     * initKey.
     */
    public void submitApplication() {
        mobileNumberCheck = preferences.getString("member_keys", "Error");
        try {
            // The "Submit" word is encrypted into memberId and sent as "activity", which selects
            // the submit action on the shared endpoint.
            memberId = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    submitKey.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    rcNo.getBytes()), Base64.NO_WRAP);
            // applicationNumber is read from the field. The save flow stores the server's
            // application number under "general_AppNo" in preferences, but this method does not
            // read that entry.
            encryptedmemberKeyMValue = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), mobileNumberCheck.getBytes(),
                    applicationNumber.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            // As with saving, an encryption failure is only printed, and the request is sent with
            // whatever the fields already hold.
            e.printStackTrace();
        }
        progressDialog.setMessage("Submitting Your Application");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = Volley.newRequestQueue(GeneralActivity.this);
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("SubmitResponse", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only the exact status "success" counts here, unlike the three spellings that
                    // the save flow accepts.
                    if (status.equals("success")) {
                        submittedInitKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // Rotating the key here is needed because the next save or submit encrypts
                        // with whatever "member_keys" holds.
                        editor.putString("member_keys", submittedInitKey);
                        editor.apply();
                        View.OnClickListener rightListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), GeneralActivity.class);
                                startActivity(intent);
                            }
                        };
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialogWithListener(GeneralActivity.this, "Application Submitted In Draft", R.drawable.ic_success, rightListener);

                    } else if (status.equals("error")) {
                        String Description = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        // An "Invalid Activity" error from the server is shown to the user as
                        // "Network Slow". Every other message is shown as it is.
                        if (Description.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(GeneralActivity.this, Description, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error handling for submits: a NetworkError shows nothing, and every other
                // error, timeouts included, shows the same dialog, with no separate toast as in
                // the save flow.
                progressDialog.dismiss();
                Log.e("ErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    new DialogHelper().showDialog(GeneralActivity.this, "Error While submitting Data", R.drawable.network_error);
                }

            }
        }) {

            // Sends only the activity, the unencrypted initHash, the rc number and the application
            // number. None of the section fields from saveApplication go with a submit.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("activity", memberId);
                stringStringMap.put("initHash", initHash);
                stringStringMap.put("rcNo", encryptedRcNo);
                stringStringMap.put("applNo", encryptedmemberKeyMValue);
                return stringStringMap;
            }
        };
        // Same retry policy as saving: a 5000 ms first attempt and one retry at 10000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0f);
        strReq.setRetryPolicy(retryPolicy);
        requestQueue.add(strReq);

    }


}
