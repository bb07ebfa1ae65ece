/*
 * Runs an Android screen where a card holder enters a new address, saves it on the server as a
 * draft, previews it as a PDF and moves on to document upload. Every server call is a Volley POST.
 * Its parameters are values run through CryptoUtils.aesEncrypt with the stored IV and the current
 * member key, then Base64 encoded. Each successful reply carries a new initKey, which is written
 * to preferences under member_keys and read again by the next call, so the calls form a chain.
 * Startup runs loadAadhaarDetails, whose reply starts loadAddressData, whose reply starts
 * loadLocalBodyTypes. From there each spinner choice loads the next list: local body, ward,
 * pincode, taluk, village and reasons, while the Yes/No radio answers decide which extra fields
 * validateInput requires and submitAddress sends.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.model.HouseTypeItem;
import in.gov.telvolix.enterationcard.model.LocalBodyItem;
import in.gov.telvolix.enterationcard.model.LocalBodyTypeItem;
import in.gov.telvolix.enterationcard.h.PincodeItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SectionItem;
import in.gov.telvolix.enterationcard.h.TalukItem;
import in.gov.telvolix.enterationcard.h.VillageItem;
import in.gov.telvolix.enterationcard.h.WardItem;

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
 * One instance handles its own clicks through onClick. The form, the saved-application summary and
 * the two step bars share one layout and are switched only by visibility, so a state change means
 * hiding one group and showing another.
 */
public class AddressChange extends AppCompatActivity implements View.OnClickListener {


   /**
    * Base64 strings built from CryptoUtils.aesEncrypt output just before a request and read later
    * by that request's getParams. activityCode, encodedRcNo and encodedFunCode are rebuilt by
    * almost every request method, so each holds its value only until the next method refills it.
    */
   String activityCode, memberKeys, editMemberKey, serviceIv, serviceInitHash, rationCardNo, initKey, savedInitKey, encodedFunCode, encodedRcNo, encodedRationCardNo,
           encodedApplNo, encodedObjections, encodedPrintOption, printActivityCode, printFunCode, encodedReasonAction, encodedLocalBodyType, encodedTaluk;
   /**
    * Request values for submitAddress. The optional ones (sub number, electricity section and
    * consumer number, acre, cent, house type and area, second-language texts) are rebuilt only
    * when their condition holds, and otherwise keep what an earlier save left in them.
    */
   String encodedLocalBodyTypeCode, encodedLocalBodyCode, encodedWardCode, encodedHouseName, encodedHouseNameEnglish, encodedHouseNumber, encodedHouseSubNumber,
           encodedPlace, encodedPlaceEnglish, encodedPincode, encodedTalukCode, encodedVillageCode, houseElectrifiedFlag, encodedElectricSession, encodedElectricConNumber,
           encodedOwnLand, encodedAcre, encodedCent, encodedOwnHome, encodedHouseType, encodedHouseSqft, encodedSecHouseName, encodedSecAddress, encodedReason;
   /**
    * Codes read from the item lists at the position the user picked. Choosing the Select row gives
    * "0" for local body type, local body, taluk, section, house type and reason, while wardCode,
    * pincodeValue and villageCode are only set for a real row and keep their last value otherwise.
    */
   String localBodyTypeCode, localBodyCode, wardCode, pincodeValue, talukCode, villageCode, selectedElectricSectionCode, houseTypeCode, reasonCodeValue;
   /**
    * Trimmed copies of the text inputs, made by validateInput. submitAddress encodes these copies
    * rather than reading the inputs, so it must run after validateInput.
    */
   String houseNameValue, houseNoValue, houseSubNoValue, placeValue, houseNameEnglish, placeEnglish, acreValue, centValue, totalSqftValue, houseNameTamilValue,
           addressTamilValue, consumerNumber;
   /**
    * Application state from the loadAddressData reply. objectionsStatus starts at "0" and is
    * mirrored in preferences as AddrChngeObjStatus; editIncompleteFlag stays null unless a reply
    * contains edit_incomplete.
    */
   String applicationNumber, applicationStatus, applicationDate, objectionsStatus = "0", editIncompleteFlag, incompleteRemark;
   /**
    * Values of the saved application shown in the summary. houseElectrifiedValue and
    * secondLanguageCode start as "" so the equals tests on them never meet null before a radio
    * listener or the card data sets them.
    */
   String pincodeName, localBodyName, localBodyTypeName, electricSectionName, newEleSectionCode, newLandForHouse, houseElectrifiedValue = "", newWardNumber, newPincode, newVillageCode, newTalukCode, newElectrified, reasonCode, secondLanguageCode = "";
   /**
    * ownHouseFlag and landOwnedFlag are "" until a radio answer sets them to "Y" or "N".
    * stateDescriptions holds the four step labels given to firstProgressBar in onCreate.
    */
   String ownHouseFlag = "", landOwnedFlag = "", stateDescriptions[] = {"Edit&\nSave","Upload \nDocuments","Upload \nApplication","Payment"};

   /**
    * One dialog shared by all requests: each method shows it and makes it non-cancelable before
    * queueing, and both the success and the error listener dismiss it.
    */
   ProgressDialog progressDialog;
   Toolbar toolbar;
   Button saveButton;
   Button clearButton;
   /**
    * The radio button last checked in each group, looked up by id in the group listeners; only its
    * label text is used.
    */
   RadioButton selectedElectricityRadio, selectedHomeRadio, selectedLandRadio;
   /**
    * Text inputs of the form. acreInput starts as "0" from onCreate; the two second-language
    * inputs get their hint text from the card data in loadAddressData.
    */
   EditText houseNameInput, houseNoInput, houseSubNoInput, housePlaceInput, houseNameEnglishInput, placeEnglishInput, consumerNoInput, acreInput, centInput,
           totalSqftInput, houseNameTamilInput, addressTamilInput;

   /**
    * Summary views filled from the appData entries of the loadAddressData reply and shown in place
    * of the form when a draft exists.
    */
   TextView newLocalBodyTypeText, newLocalBodyNameText, newWardNameText, newHouseNameText, newHouseNumberText, newHouseSubNumberText, newHousePlaceText, newPincodeText,
            newTalukText, newVillageText, electrifiedText, landOwnedText;

   /**
    * Clickable text views routed through onClick: previewButton downloads and opens the PDF,
    * editAgainText shows the form again and proceedNextButton moves to document upload.
    */
   TextView previewButton, rationCardText, editAgainText, proceedNextButton, applicationNumberText;

   /**
    * Spinners filled from server lists. Each adapter is built from a names list whose indices
    * match the items list of the same kind, so a selected position indexes both.
    */
   Spinner localBodyTypeSpinner, localBodySpinner, wardSpinner, pincodeSpinner, talukSpinner, villageSpinner, electricSectionSpinner, houseTypeSpinner, reasonSpinner;
   /**
    * editTextLayout and addressTopSection hold the form, correctedAddressLayout and
    * addressProceedNextLayout the saved summary, and electricityLayout, landLayout and homeLayout
    * open only after a Yes answer.
    */
   LinearLayout electricityLayout, landLayout, homeLayout, secondLanguageLayout, editTextLayout, addressTopSection, applicationNoLayout,addressProceedNextLayout;
   RadioGroup electricityGroup, homeStatusGroup, landStatusGroup;
   /**
    * firstProgressBar shows the steps while the application is open; finishProgressBar replaces it
    * once the server reports a final submission.
    */
   StateProgressBar firstProgressBar, finishProgressBar;
   /**
    * Given a vertical layout manager in onCreate; this class sets no adapter on it.
    */
   RecyclerView correctedAddressList;
   RecyclerView.LayoutManager listLayoutManager;
   LinearLayout correctedAddressLayout;

   /**
    * Default shared preferences. Besides the values read in onCreate, member_keys holds the key
    * for the next request and is rewritten by every successful reply handled here.
    */
   SharedPreferences preferences;

   /**
    * Each items list holds code/name objects and its names list the spinner labels, at the same
    * indices. Once a non-empty reply is loaded, index 0 of both is a Select entry with code "0".
    */
   ArrayList<LocalBodyTypeItem> localBodyTypeItems;
   ArrayList<String> localBodyTypeNames;
   ArrayList<LocalBodyItem> localBodies;
   ArrayList<String> localBodyNames;
   ArrayList<WardItem> wardItems;
   ArrayList<String> wardNames;
   ArrayList<PincodeItem> pincodeItems;
   ArrayList<String> pincodeNames;
   ArrayList<TalukItem> talukItems;
   ArrayList<String> talukNames;
   ArrayList<VillageItem> villageItems;
   ArrayList<String> villageNames;
   ArrayList<SectionItem> electricSectionItems;
   ArrayList<String> electricSectionNames;
   ArrayList<ReasonItem> reasonItems;
   ArrayList<String> reasonNames;
   ArrayList<HouseTypeItem> houseTypeItems;
   ArrayList<String> houseTypeNames;

   /**
    * Plain action names and the function code. They are sent to the server only after
    * CryptoUtils.aesEncrypt; functionCodeValue also goes as plain text in the extras passed to
    * UploadCertificate.
    */
   String addressLoad = "addressLoad", adhaarActionValue = "getAdhaar", saveAddressActionValue = "saveAddress", functionCodeValue = "11";
   String previewActionValue = "previewData", printOptionOneValue = "1";
   String talukActionValue = "getAllTaluk", electricSectionActionValue = "getAllEsection";
   String houseTypeActionValue = "getHousetype", villageActionValue = "getAllVillage", reasonActionValue = "getReason";
   String pincodeActionValue = "getAllPincode", editIncompleteActionValue = "edit_incomplete";
   String localBodyTypeActionValue = "getAllLocalbodyType", localBodyActionValue = "getAllLocalbody", wardActionValue = "getAllWards";

   /**
    * savedPreviewFile is written by downloadPreview and pdfFile rebuilt by openPreviewPdf; both
    * name the same file, so the two path expressions must stay in step.
    */
   File savedPreviewFile, pdfFile;

   /**
    * Created on first use by getRequestQueue and stopped in onDestroy, so every request in this
    * screen shares one queue.
    */
   RequestQueue requestQueue;


   /**
    * Asks the server to reopen an incomplete application, identified by the card number and the
    * applicationNumber from the loadAddressData reply, so it can only run after that reply has
    * arrived. On success it stores the returned key and starts a new AddressChange, which runs the
    * whole load chain again; on an error reply it shows the server's message.
    */
   public void reopenForEdit(){

      // Reads the key into editMemberKey instead of memberKeys; the success handler writes the new
      // key back through the same field and then to preferences.
      editMemberKey = preferences.getString("member_keys", "Error");

      try {

         // Each value goes through CryptoUtils.aesEncrypt with serviceIv and the current key and
         // is Base64 encoded with NO_WRAP, so no line breaks end up in the form body. If any call
         // throws, the exception is only printed and the request below is still queued with
         // whatever the fields held before.
         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), editIncompleteActionValue.getBytes()), Base64.NO_WRAP);
         encodedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), editMemberKey.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      // Shown and made non-cancelable before queueing, so the user cannot act on the form until a
      // listener dismisses it.
      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      // Takes the screen's single queue, created on first use.
      RequestQueue queue = getRequestQueue();


      // The lookups, the reopen and the preview all post to ApiUrls.commonFunctionUrl; the encoded
      // activity parameter is what tells the server which action is meant.
      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    // Dismissed before parsing, so the dialog closes even when the reply is not
                    // valid JSON and the catch below runs.
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       if (status.equals("success")) {
                          // The next request reads this key from member_keys, so it is stored
                          // before the new screen starts its own requests.
                          editMemberKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys",editMemberKey);
                          editor.apply();

                          // Starts a fresh instance of this screen; this one is not finished and
                          // stays on the back stack.
                          Intent intent = new Intent(getApplicationContext(),AddressChange.class);
                          startActivity(intent);
                       } else if (status.equals("error")) {
                          // Error replies nest their text as data.errorMessage. The value "Invalid
                          // Activity" is shown as a slow network message, any other value is shown
                          // as sent.
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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
                    Log.e("Editerrorresponse", error.toString());
                       if (error instanceof NetworkError) {
                          // network errors are not reported
                       } else if (error instanceof TimeoutError) {
                          // A timeout gets a long toast; any other failure that is not a network
                          // error gets a dialog.
                          Toast.makeText(getApplicationContext(),
                                  "Oops. Timeout error!",
                                  Toast.LENGTH_LONG).show();
                       } else {
                          new DialogHelper().showDialog(AddressChange.this, "Error Loading", R.drawable.network_error);
                       }
                    }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();


            // Volley calls getParams when it builds the request body, so these fields are read as
            // they stand at that moment, not when the request was created.
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRationCardNo);
            params.put("applNo", encodedApplNo);
            params.put("funCode", encodedFunCode);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      // The first attempt times out after 5000 ms; with Volley's default of one retry and
      // multiplier 1, the retry waits 5000 + 5000 × 1 = 10000 ms.
      queue.add(stringRequest);
   }

   /**
    * Sends the checked form to ApiUrls.addressSaveUrl. It relies on validateInput having run just
    * before, for the trimmed text copies, and on the spinner listeners, for the codes; onClick
    * calls the two in that order. A save or update reply stores the new key and shows a
    * draft-saved dialog whose button restarts this screen; fail, Fail and error replies each show
    * their own message.
    */
   public void submitAddress() {

      // Reads the key saved by the most recent successful reply, which may come from any lookup
      // the user triggered while filling the form.
      memberKeys = preferences.getString("member_keys", "Error");

      try {

         // Fields without a condition are encoded on every save. They are rebuilt here even if a
         // lookup has just rebuilt activityCode or encodedRcNo, so this request gets its own
         // values.
         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), saveAddressActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedLocalBodyTypeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyTypeCode.getBytes()), Base64.NO_WRAP);
         encodedLocalBodyCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyCode.getBytes()), Base64.NO_WRAP);
         encodedWardCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), wardCode.getBytes()), Base64.NO_WRAP);
         encodedHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseNameValue.getBytes()), Base64.NO_WRAP);
         encodedHouseNameEnglish = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseNameEnglish.getBytes()), Base64.NO_WRAP);
         encodedHouseNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseNoValue.getBytes()), Base64.NO_WRAP);

         // The sub number is optional; when empty it is not encoded, and getParams sends an empty
         // string for it.
         if (!houseSubNoValue.equals("")) {
            encodedHouseSubNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseSubNoValue.getBytes()), Base64.NO_WRAP);
         }

         encodedPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), placeValue.getBytes()), Base64.NO_WRAP);
         encodedPlaceEnglish = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), placeEnglish.getBytes()), Base64.NO_WRAP);
         encodedPincode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), pincodeValue.getBytes()), Base64.NO_WRAP);
         encodedTalukCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), talukCode.getBytes()), Base64.NO_WRAP);
         encodedVillageCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), villageCode.getBytes()), Base64.NO_WRAP);
         // The electrified flag is always sent, as "Y" or "N" once a radio answer has been given.
         houseElectrifiedFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseElectrifiedValue.getBytes()), Base64.NO_WRAP);

         // Section code and consumer number only apply to an electrified house, the same case in
         // which validateInput requires them.
         if (houseElectrifiedValue.equals("Y")) {
            encodedElectricSession = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), selectedElectricSectionCode.getBytes()), Base64.NO_WRAP);
            encodedElectricConNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), consumerNumber.getBytes()), Base64.NO_WRAP);
         }

         encodedOwnLand = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), landOwnedFlag.getBytes()), Base64.NO_WRAP);

         // Land details only for owned land. Acre may be blank, in which case getParams sends "",
         // while cent has been required by validateInput.
         if (landOwnedFlag.equals("Y")) {
            if (!acreValue.equals("") && !acreValue.equals(null)) {
               encodedAcre = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), acreValue.getBytes()), Base64.NO_WRAP);
            }

            encodedCent = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), centValue.getBytes()), Base64.NO_WRAP);


         }

         // The home flag is always sent; house type and area follow only for an owned house.
         encodedOwnHome = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), ownHouseFlag.getBytes()), Base64.NO_WRAP);

         if (ownHouseFlag.equals("Y")) {
            encodedHouseType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseTypeCode.getBytes()), Base64.NO_WRAP);
            encodedHouseSqft = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), totalSqftValue.getBytes()), Base64.NO_WRAP);
         }

         // The same three codes that make loadAddressData show the second-language inputs make
         // them required and sent here.
         if (secondLanguageCode.equals("Yes") || secondLanguageCode.equals("2") || secondLanguageCode.equals("3")) {
            encodedSecHouseName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseNameTamilValue.getBytes()), Base64.NO_WRAP);
            encodedSecAddress = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), addressTamilValue.getBytes()), Base64.NO_WRAP);
         }
         // reasonCodeValue is set by the reason spinner listener; validateInput has already
         // rejected the Select row, whose code is "0".
         encodedReason = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), reasonCodeValue.getBytes()), Base64.NO_WRAP);

      }catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();

      // Unlike the lookups and the preview, the save goes to its own endpoint,
      // ApiUrls.addressSaveUrl.
      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addressSaveUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       // Either save or update counts as a successful save.
                       if (status.equals("save") || status.equals("update")) {

                          savedInitKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", savedInitKey);
                          editor.apply();

                          // The dialog button restarts this screen, so the load chain runs again
                          // with the key stored just above.
                          View.OnClickListener listener = new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {

                                Intent intent = new Intent(getApplicationContext(),AddressChange.class);
                                startActivity(intent);
                             }
                          };
                          new DialogHelper().showDialogWithListener(AddressChange.this, "Application Saved In Draft.", R.drawable.ic_success, listener);


                       } else if (status.equals("error")) {
                          // Same error handling as the other requests: the text under
                          // data.errorMessage, with "Invalid Activity" shown as a slow network.
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
                          }
                       } else if (status.equals("fail")) {
                          // A fail reply carries its text in a top-level error_message, unlike
                          // error, which nests it under data.
                          String message = jsonObject.getString("error_message");

                          new DialogHelper().showDialog(AddressChange.this, message, R.drawable.network_error);

                       } else if (status.equals("Fail")) {

                          // The capitalised Fail is a separate status with no message read, so a
                          // fixed text is shown.
                          new DialogHelper().showDialog(AddressChange.this, "Fail To Save", R.drawable.network_error);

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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       // Failures that are neither network errors nor timeouts get a dialog naming
                       // the save.
                       new DialogHelper().showDialog(AddressChange.this, "Error Saving New Address", R.drawable.network_error);
                    }


                 }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();

            // Parameter names are sent exactly as spelled, including mixed forms such as
            // localBodycode, housesubNumber and houseSqrft; renaming one changes what the server
            // receives.
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("localBodyType", encodedLocalBodyTypeCode);
            params.put("localBodycode", encodedLocalBodyCode);
            params.put("wardNumber", encodedWardCode);
            params.put("houseName", encodedHouseName);
            params.put("houseName_eng", encodedHouseNameEnglish);
            params.put("houseNumber", encodedHouseNumber);

            // Uses the same empty test as the encoding step, so a blank sub number is sent as ""
            // and never as a value left over from an earlier save.
            if (houseSubNoValue.equals("")) {
               params.put("housesubNumber", "");
            } else {
               params.put("housesubNumber", encodedHouseSubNumber);
            }

            params.put("place", encodedPlace);
            params.put("place_eng", encodedPlaceEnglish);
            params.put("pinCode", encodedPincode);
            params.put("talukCode", encodedTalukCode);
            params.put("villageCode", encodedVillageCode);
            params.put("houseElectrified", houseElectrifiedFlag);

            // When the house is not electrified, these two parameters are left out of the body
            // altogether rather than sent empty.
            if (houseElectrifiedValue.equals("Y")) {
               params.put("electrSessionCode", encodedElectricSession);
               params.put("electrConNumber", encodedElectricConNumber);
            }
            params.put("ownLand", encodedOwnLand);
            // Acre and cent are sent only for owned land; a blank acre goes as an empty string.
            if (landOwnedFlag.equals("Y")) {


               if (acreValue.equals("") || acreValue.equals(null)) {
                  params.put("acre", "");

               } else {
                  params.put("acre", encodedAcre);
                  // Logs the encoded and plain acre and cent values when they are sent.
                  Log.e("enacreText",encodedAcre);
                  Log.e("acreTxt",acreValue);
               }
               params.put("cent", encodedCent);
               Log.e("EncentText",encodedCent);
               Log.e("centText",centValue);

            }
            params.put("ownHome", encodedOwnHome);
            // House type and area are left out entirely unless the house is owned.
            if (ownHouseFlag.equals("Y")) {
               params.put("housetype", encodedHouseType);
               params.put("houseSqrft", encodedHouseSqft);
            }
            params.put("reason", encodedReason);
            // The two second-language parameters are always present, empty unless one of the three
            // language codes applies.
            if (secondLanguageCode.equals("Yes") || secondLanguageCode.equals("2") || secondLanguageCode.equals("3")) {
               params.put("secLangHouseName", encodedSecHouseName);
               params.put("secLangAdrsLocation", encodedSecAddress);
            } else {
               params.put("secLangHouseName", "");
               params.put("secLangAdrsLocation", "");
            }

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Copies the trimmed text of every input into fields for submitAddress, checks the form and
    * returns false if any check failed, showing a toast or a field error for each problem. The
    * first chain stops at the first missing spinner choice or text field, in screen order, so only
    * one of those is reported at a time. The checks after it run independently, so several toasts
    * can queue together. Example: with no ward chosen and no electricity answer, the chain reports
    * only "Select Ward", the electricity check adds its toast, and the result is false.
    */
   public boolean validateInput() {

      boolean validate = true;

      // All copies are taken before any check, so submitAddress encodes the same text that was
      // checked here.
      houseNameValue = houseNameInput.getText().toString().trim();
      houseNoValue = houseNoInput.getText().toString().trim();
      houseSubNoValue = houseSubNoInput.getText().toString().trim();
      placeValue = housePlaceInput.getText().toString().trim();
      houseNameEnglish = houseNameEnglishInput.getText().toString().trim();
      placeEnglish = placeEnglishInput.getText().toString().trim();
      acreValue = acreInput.getText().toString().trim();
      centValue = centInput.getText().toString().trim();
      totalSqftValue = totalSqftInput.getText().toString().trim();
      houseNameTamilValue = houseNameTamilInput.getText().toString().trim();
      addressTamilValue = addressTamilInput.getText().toString().trim();
      consumerNumber = consumerNoInput.getText().toString().trim();

      // Spinners are judged by the text of their selected item. A spinner whose list has not
      // loaded has no selected item, which counts as nothing chosen.
      Object selectPachayath = localBodyTypeSpinner.getSelectedItem();

      // "Select" is the placeholder row each loader puts at index 0, so matching its label rejects
      // the unchosen state.
      if (selectPachayath == null || selectPachayath.toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Please Select Panchayath/Muncipality/Corporation", Toast.LENGTH_SHORT).show();
      } else if (localBodySpinner.getSelectedItem() == null || localBodySpinner.getSelectedItem().toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Panchayath", Toast.LENGTH_SHORT).show();

      } else if (wardSpinner.getSelectedItem() == null || wardSpinner.getSelectedItem().toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Ward", Toast.LENGTH_SHORT).show();

      } else if (houseNameValue.equals("")) {
         validate = false;
         // Besides the toast, the field gets an error marker so the user can see which input is
         // missing.
         houseNameInput.setFocusable(true);
         houseNameInput.setError("Enter Correct House Name");
         Toast.makeText(getApplicationContext(), "Enter Correct House Name", Toast.LENGTH_SHORT).show();

      } else if (houseNameEnglish.equals("")) {
         validate = false;
         houseNameEnglishInput.setFocusable(true);
         houseNameEnglishInput.setError("Enter House Name in English");
         Toast.makeText(getApplicationContext(), "Enter House Name in English", Toast.LENGTH_SHORT).show();

      } else if (houseNoValue.equals("")) {
         validate = false;
         houseNoInput.setFocusable(true);
         houseNoInput.setError("Enter House Number");
         Toast.makeText(getApplicationContext(), "Enter House Number", Toast.LENGTH_SHORT).show();

      } else if (placeValue.equals("")) {
         validate = false;
         housePlaceInput.setFocusable(true);
         housePlaceInput.setError("Enter House Place");
         Toast.makeText(getApplicationContext(), "Enter House Place", Toast.LENGTH_SHORT).show();

      } else if (placeEnglish.equals("")) {
         validate = false;
         placeEnglishInput.setFocusable(true);
         placeEnglishInput.setError("Enter House Place");
         Toast.makeText(getApplicationContext(), "Enter House Place In English", Toast.LENGTH_SHORT).show();

      } else if (pincodeSpinner.getSelectedItem() == null || pincodeSpinner.getSelectedItem().toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Pincode", Toast.LENGTH_SHORT).show();

      } else if (talukSpinner.getSelectedItem() == null || talukSpinner.getSelectedItem().toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Taluk", Toast.LENGTH_SHORT).show();

      } else if (villageSpinner.getSelectedItem() == null || villageSpinner.getSelectedItem().toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Village", Toast.LENGTH_SHORT).show();

      }

      // getCheckedRadioButtonId returns -1 while no button in the group is checked, so each
      // unanswered Yes/No question fails on its own.
      if (electricityGroup.getCheckedRadioButtonId() == -1) {

         validate = false;
         Toast.makeText(getApplicationContext(), "Please Check Electricity Status Yes or No", Toast.LENGTH_SHORT).show();
      }
      if (landStatusGroup.getCheckedRadioButtonId() == -1) {

         validate = false;
         Toast.makeText(getApplicationContext(), "Please Check Land Status Yes or No", Toast.LENGTH_SHORT).show();

      }
      if (homeStatusGroup.getCheckedRadioButtonId() == -1) {
         validate = false;

         Toast.makeText(getApplicationContext(), "Please Check House Status Yes or No", Toast.LENGTH_SHORT).show();
      }


      // houseElectrifiedValue is set by the electricity radio listener; while it is still "" these
      // checks are skipped, but the unanswered group has already failed above.
      if (houseElectrifiedValue.equals("Y")) {

         if (electricSectionSpinner.getSelectedItem() == null || electricSectionSpinner.getSelectedItem().toString().trim().equals("Select")) {
            validate = false;
            Toast.makeText(getApplicationContext(), "Select Electricity Section Code", Toast.LENGTH_SHORT).show();
         }
         if (consumerNumber.equals("")) {
            validate = false;
            consumerNoInput.setError("Enter Consumer Number");
            Toast.makeText(getApplicationContext(), "Enter Consumer Number", Toast.LENGTH_SHORT).show();
         }
      }

      // Only cent is required for owned land; acre may stay blank and starts as "0" from onCreate.
      // This check marks the field but shows no toast.
      if (landOwnedFlag.equals("Y")) {

         if (centValue.equals("")) {
            validate = false;
            centInput.setError("Enter Cent");
         }

      }

      // An owned house needs a house type other than Select and a total area; the area check marks
      // the field without a toast.
      if (ownHouseFlag.equals("Y")) {

         if (houseTypeSpinner.getSelectedItem() == null || houseTypeSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Select House Type", Toast.LENGTH_SHORT).show();
            validate = false;
         }

         if (totalSqftValue.equals("")) {
            validate = false;
            totalSqftInput.setError("Total Square Feet");
         }
      }

      // Same three language codes as in submitAddress; the inputs checked here are visible only
      // when loadAddressData showed secondLanguageLayout.
      if (secondLanguageCode.equals("Yes") || secondLanguageCode.equals("2") || secondLanguageCode.equals("3")) {
         if (houseNameTamilValue.equals("")) {
            validate = false;
            houseNameTamilInput.setError("Enter House Name");
         }
         if (addressTamilValue.equals("")) {
            validate = false;
            addressTamilInput.setError("Enter Address");
         }

      }

      // reasonSpinner is filled only by loadReasons, after a village or house type load, so it
      // may still be empty when the form is saved, which counts as no reason chosen.
      Object selectedReasonItem = reasonSpinner.getSelectedItem();
      if (selectedReasonItem == null || selectedReasonItem.toString().trim().equals("Select")) {
         validate = false;
         Toast.makeText(getApplicationContext(), "Select Reason", Toast.LENGTH_SHORT).show();
      }



      // True only if every check above passed.
      return validate;

   }

   /**
    * Opens the file written by downloadPreview. Both methods build the same path, in the app's own
    * Downloads folder on API 30 and above and in the app's cache folder below that, and must
    * stay in step.
    */
   public void openPreviewPdf() {


      // SDK_INT > 29 means API 30 and above. File(parent, "/name") places the file directly under
      // the parent folder, the same path downloadPreview builds by joining strings.
      pdfFile = Build.VERSION.SDK_INT > 29 ? new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/addressChangeCardPreview.pdf"):

              new File(getCacheDir(), "/addressChangeCardPreview.pdf");

      // The authority must match the FileProvider declared for the app, and the folder must be one
      // that provider shares; otherwise getUriForFile throws IllegalArgumentException.
      Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(path, "application/pdf");
      // setFlags replaces any flags already set, so the read and write grants have to be added
      // after it, not before.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // With no app that handles application/pdf, startActivity throws ActivityNotFoundException
      // and a toast is shown instead.
      try {
         startActivity(intent);
      } catch (ActivityNotFoundException e) {
         Toast.makeText(getApplicationContext(), "There is no any PDF Viewer",
                 Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Loads the card and any saved application from ApiUrls.addressChangeUrl and sets the screen up
    * from the reply. It runs after loadAadhaarDetails succeeds and itself starts
    * loadLocalBodyTypes, so the first spinner is filled even when a saved summary is shown. The
    * reply leads to one of: the incomplete-edit prompt, a jump to UploadCertificate for a
    * submitted application, the finished dialog for a final submission, or the open form; card
    * data and any draft summary are applied after that.
    */
   public void loadAddressData() {

      memberKeys = preferences.getString("member_keys", "Error");
      // The objection status is kept in preferences between launches; a missing value, read as the
      // default "Error", is sent as "0".
      objectionsStatus = preferences.getString("AddrChngeObjStatus", "Error");

      if (objectionsStatus.equals("Error")) objectionsStatus = "0";

      else objectionsStatus = preferences.getString("AddrChngeObjStatus", "Error");

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), addressLoad.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         // Sent as objections_local_11 in getParams below.
         encodedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), objectionsStatus.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }
      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addressChangeUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       // On success the new key, the status and the objection status are saved
                       // together before loadLocalBodyTypes reads member_keys.
                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          applicationNumber = jsonObject.getString("applNo");
                          applicationStatus = jsonObject.getString("appStatus");
                          applicationDate = jsonObject.getString("applDate");
                          objectionsStatus = jsonObject.getString("objections");

                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.putString("application_status", applicationStatus);
                          editor.putString("AddrChngeObjStatus",objectionsStatus);
                          editor.apply();

                          // Queued before the rest of the reply is handled; it shows the shared
                          // progress dialog again and fills the first spinner when its own reply
                          // arrives.
                          loadLocalBodyTypes();

                          // An empty or literal "null" application number means nothing has been
                          // saved yet, so the number row stays hidden.
                          if (applicationNumber.equals("") || applicationNumber.equals("null")||applicationNumber.equals(null)) {
                             applicationNoLayout.setVisibility(View.GONE);

                          } else {
                             applicationNoLayout.setVisibility(View.VISIBLE);
                             applicationNumberText.setText(applicationNumber);
                          }

                          // edit_incomplete and remark_incomplete come only in some replies;
                          // without them editIncompleteFlag keeps its earlier value, null on a
                          // fresh screen.
                          if (jsonObject.has("edit_incomplete")) {
                             editIncompleteFlag = jsonObject.getString("edit_incomplete");
                             incompleteRemark = jsonObject.getString("remark_incomplete");
                          }

                          // Written as "1".equals(...) so a null flag simply fails the test. The
                          // incomplete prompt takes priority over the status branches below, and
                          // its button reopens the application through reopenForEdit.
                          if (objectionsStatus.equals("1") && "1".equals(editIncompleteFlag)) {

                             View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   reopenForEdit();
                                }
                             };

                             new DialogHelper().showDialogWithListener(AddressChange.this, "Your Application is Incomplete! Reason is : " + incompleteRemark + " \nYou may edit the application", R.drawable.ic_pencil_edit, listener);

                          } else   if (applicationStatus.equals("Submitted Application")) {

                             // A submitted application goes straight to document upload with the
                             // same extras proceedNextButton sends; this screen is not finished.
                             android.content.Intent intent = new android.content.Intent(AddressChange.this, UploadCertificate.class);
                             intent.putExtra("functionCode", functionCodeValue);
                             intent.putExtra("ApplicationNumber", applicationNumber);
                             intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                             intent.putExtra("activityName", "Address Change");
                             intent.putExtra("objections", objectionsStatus);

                             startActivity(intent);

                          } else if (applicationStatus.equals("Final Submitted Application")) {
                             // After a final submission the stored objection status is reset to
                             // "0", so the next loadAddressData sends "0".
                             editor.putString("AddrChngeObjStatus", "0");
                             editor.apply();

                             // The visible display frame sizes the dialog: its view gets at least
                             // a quarter of the frame in each direction, for example 270 × 500 px
                             // on a 1080 × 2000 px frame.
                             Rect displayRectangle = new Rect();
                             Window window = AddressChange.this.getWindow();
                             window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                             AlertDialog.Builder builderSingle = new AlertDialog.Builder(AddressChange.this, R.style.CustomAlertDialog);

                             ViewGroup viewGroup = findViewById(android.R.id.content);

                             View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);

                             dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 4.0f));
                             dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 4.0f));

                             builderSingle.setView(dialogView);

                             AlertDialog alertDialog = builderSingle.create();

                             Button okButton = dialogView.findViewById(R.id.popup_application_btn_dialog);
                             TextView serviceNameText = dialogView.findViewById(R.id.popup_appli_srvcname);
                             TextView applicationNo = dialogView.findViewById(R.id.poup_application_no);
                             TextView correctedDate = dialogView.findViewById(R.id.correctedDate);
                             TextView rationNoText = dialogView.findViewById(R.id.rationNo);

                             // Fills the dialog with the service name, the application number and
                             // date from this reply, and the stored card number.
                             serviceNameText.setText("Address Change");
                             applicationNo.setText(applicationNumber);
                             correctedDate.setText(applicationDate);
                             rationNoText.setText(rationCardNo);

                             okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   // The OK button moves to eServicesActivity; neither the dialog
                                   // nor this screen is finished by it.
                                   Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);
                                   startActivity(intent);
                                }
                             });

                             alertDialog.show();
                             // Swaps the step bar for the finished bar.
                             finishProgressBar.setVisibility(View.VISIBLE);
                             firstProgressBar.setVisibility(View.GONE);
                          }


                          // cardData must be present and non-empty on success; otherwise
                          // getJSONArray or getJSONObject throws, and the catch skips the rest of
                          // the reply, including appData.
                          JSONArray dataArray = jsonObject.getJSONArray("cardData");

                          // only the first card entry is read
                          for (int v = 0; v < 1; v++) {

                             JSONObject newObject = dataArray.getJSONObject(v);
                             // The code picks the hint labels and whether the second-language
                             // inputs show: "Yes" and "3" share one label, "2" gets another,
                             // anything else hides the layout.
                             secondLanguageCode = newObject.getString("secondlanguage_code");

                             if (secondLanguageCode.equals("Yes") || secondLanguageCode.equals("3")) {
                                houseNameTamilInput.setHint("House Name in Tamil");
                                addressTamilInput.setHint("Address In Tamil");

                                secondLanguageLayout.setVisibility(View.VISIBLE);


                             } else if (secondLanguageCode.equals("2")) {
                                houseNameTamilInput.setHint("House Name in Kannada");
                                addressTamilInput.setHint("Address In Kannada");
                                secondLanguageLayout.setVisibility(View.VISIBLE);

                             } else {
                                secondLanguageLayout.setVisibility(View.GONE);
                             }
                          }
                          // A draft exists when appData holds an array: the form is hidden and the
                          // summary with the proceed and edit controls is shown.
                          if (jsonObject.has("appData"))  {

                             String appDataValue = jsonObject.optString("appData");

                             if ((appDataValue != "null")) {


                                // getJSONArray throws if appData is not an array, which ends
                                // handling of this reply in the catch.
                                JSONArray appDataObject = jsonObject.getJSONArray("appData");

                                if (appDataObject != null) {


                                   addressTopSection.setVisibility(View.GONE);
                                   correctedAddressLayout.setVisibility(View.VISIBLE);
                                   addressProceedNextLayout.setVisibility(View.VISIBLE);
                                   editTextLayout.setVisibility(View.GONE);

                                   // Each entry writes into the same summary views, so with
                                   // several entries the last one is what the user sees.
                                   for (int i = 0; i < appDataObject.length(); i++) {

                                      JSONObject jsonObject2 = appDataObject.getJSONObject(i);

                                      // getString throws on a missing key, while the optString
                                      // calls below give "" instead; a missing one of these twelve
                                      // keys ends the loop before that entry's texts are set.
                                      localBodyTypeName = jsonObject2.getString("localbodytypename");
                                      localBodyName = jsonObject2.getString("localbodyname");
                                      newWardNumber = jsonObject2.getString("new_ward_number");
                                      newPincode = jsonObject2.getString("newPincode");
                                      pincodeName = jsonObject2.getString("pincodename");
                                      newTalukCode = jsonObject2.getString("newTalukcode");
                                      newVillageCode = jsonObject2.getString("newVillagecode");
                                      electricSectionName = jsonObject2.getString("Elesection_name");
                                      newEleSectionCode = jsonObject2.getString("newEle_section_code");
                                      newElectrified = jsonObject2.getString("newElectrified");
                                      newLandForHouse = jsonObject2.getString("newLand_for_house");
                                      reasonCode = jsonObject2.getString("reason");

                                      newLocalBodyTypeText.setText(jsonObject2.optString("localbodytypename"));
                                      newLocalBodyNameText.setText(jsonObject2.optString("localbodyname"));
                                      newWardNameText.setText(jsonObject2.optString("wardname"));
                                      newHouseNameText.setText(jsonObject2.optString("newHouseName"));
                                      newHouseNumberText.setText(jsonObject2.optString("newHouseNo"));
                                      newHouseSubNumberText.setText(jsonObject2.optString("newHousedoorSubno"));
                                      newHousePlaceText.setText(jsonObject2.optString("newPlace"));
                                      newPincodeText.setText(jsonObject2.optString("newPincode"));
                                      newTalukText.setText(jsonObject2.optString("taluk_name"));
                                      newVillageText.setText(jsonObject2.optString("village_name"));
                                      // Any value other than "Y" is shown as no.
                                      if (newElectrified.equals("Y")) {
                                         electrifiedText.setText(R.string.yes);
                                      } else {
                                         electrifiedText.setText(R.string.no);
                                      }
                                      if (newLandForHouse.equals("Y")) {
                                         landOwnedText.setText(R.string.yes);
                                      } else {
                                         landOwnedText.setText(R.string.noe);
                                      }

                                   }
                                }

                             }
                          }

                       } else if (status.equals("error")) {
                          // Error replies are handled as in the other requests, by the text under
                          // data.errorMessage.
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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
                    Log.e("AddressError", error.toString());
                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       // Failures other than network errors and timeouts get a dialog naming the
                       // address load.
                       new DialogHelper().showDialog(AddressChange.this, "Error Loading Address Data", R.drawable.network_error);
                    }


                 }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            // These four values were encoded at the top of the method and are read when Volley
            // builds the body.
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("objections_local_11", encodedObjections);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }


   /**
    * Picks the action by comparing the clicked view with the stored widgets; each branch is a
    * separate if, and a view matches at most one.
    */
   @Override
   public void onClick(View v) {

      if (v == saveButton) {
         // submitAddress runs only when validateInput returns true, and validateInput also fills
         // the text copies that submitAddress encodes.
         if (validateInput()) submitAddress();
      }
      if (v == proceedNextButton) {

            // Same extras as the submitted-application path in loadAddressData; applicationNumber
            // is whatever the last load reply gave.
            Intent intent = new Intent(this, UploadCertificate.class);
            intent.putExtra("functionCode", functionCodeValue);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            intent.putExtra("activityName", "Address Change");
            intent.putExtra("objections", objectionsStatus);

            startActivity(intent);


      }
      if (v == clearButton) {
         // Resets each spinner to its Select row and empties the texts. The radio groups and their
         // Y/N flags keep their state, and acre is emptied rather than reset to "0".
         localBodyTypeSpinner.setSelection(0);
         localBodySpinner.setSelection(0);
         wardSpinner.setSelection(0);

         houseNameInput.setText("");
         houseNameEnglishInput.setText("");
         houseNoInput.setText("");
         houseSubNoInput.setText("");
         housePlaceInput.setText("");
         placeEnglishInput.setText("");
         pincodeSpinner.setSelection(0);
         pincodeSpinner.setSelection(0);
         talukSpinner.setSelection(0);
         villageSpinner.setSelection(0);
         houseNameTamilInput.setText("");
         addressTamilInput.setText("");
         electricSectionSpinner.setSelection(0);
         consumerNoInput.setText("");
         acreInput.setText("");
         centInput.setText("");
         houseTypeSpinner.setSelection(0);
         totalSqftInput.setText("");
         reasonSpinner.setSelection(0);

      }
      if (v == previewButton) {

         // When the storage permission is missing, only the request with code 1 is made; this
         // click does not start the download.
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //If the app has not the permission then asking for the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
         } else {
            //If the app already has the permission then we will download the file
            downloadPreview();
         }

      }

      if (v == editAgainText) {

         // Shows the form again in place of the saved summary so the user can change the fields
         // and save again; nothing is reloaded from the server.
         editTextLayout.setVisibility(View.VISIBLE);
         addressTopSection.setVisibility(View.VISIBLE);
         correctedAddressLayout.setVisibility(View.GONE);
         addressProceedNextLayout.setVisibility(View.GONE);
      }


   }

   /**
    * Binds the views, reads the stored IV, init hash, card number and member key, hides the
    * optional sections, wires the click and radio listeners and then starts the load chain with
    * loadAadhaarDetails. All lists are created before that call, because the reply handlers add to
    * them.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_address_change);

      toolbar = findViewById(R.id.toolbarId);
      TextView activityNameText = toolbar.findViewById(R.id.activityNameText);
      toolbar.setTitle("");
      activityNameText.setText("Address Change");
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      preferences = PreferenceManager.getDefaultSharedPreferences(this);
      // A local with the same name hides the field in this method; both come from the default
      // preferences, so the reads below see the same stored values.
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

      progressDialog = new ProgressDialog(this);

      // Missing keys read as "Error".
      memberKeys = preferences.getString("member_keys", "Error");
      serviceIv = preferences.getString("servc_iv", "Error");
      serviceInitHash = preferences.getString("servc_init_hash", "Error");
      rationCardNo = preferences.getString("rc_no", "Error");

      localBodyTypeSpinner = findViewById(R.id.spinnerPanchayathType);
      localBodySpinner = findViewById(R.id.spinnerPanchayathName);
      wardSpinner = findViewById(R.id.spinnerWardNo);
      pincodeSpinner = findViewById(R.id.spinnerPincode);
      talukSpinner = findViewById(R.id.spinnerTaluk);
      villageSpinner = findViewById(R.id.villegeName);
      electricSectionSpinner = findViewById(R.id.electricitySectionCode);
      houseTypeSpinner = findViewById(R.id.houseStatus);
      reasonSpinner = findViewById(R.id.reasonChangeSpinner);
      houseNameInput = findViewById(R.id.houseName);
      houseNoInput = findViewById(R.id.houseNo);
      houseSubNoInput = findViewById(R.id.houseSubNo);
      housePlaceInput = findViewById(R.id.housePlace);
      consumerNoInput = findViewById(R.id.consumerNo);
      acreInput = findViewById(R.id.txtAcre);
      centInput = findViewById(R.id.txtCent);
      totalSqftInput = findViewById(R.id.totalCentFamily);
      electricityGroup = findViewById(R.id.radioGroupElectricity);
      homeStatusGroup = findViewById(R.id.radioHome);
      landStatusGroup = findViewById(R.id.radioLand);
      RadioButton selectRadioHomeYes = findViewById(R.id.radioHomeYes);
      RadioButton selectRadioHomeNo = findViewById(R.id.radioHomeNo);
      RadioButton selectRadioLandYes = findViewById(R.id.radioLandYes);
      RadioButton selectRadioLandNo = findViewById(R.id.radioLandNo);
      RadioButton selectRadioEleYes = findViewById(R.id.radioEleYes);
      RadioButton selectRadioEleNo = findViewById(R.id.radioEleNo);

      landLayout = findViewById(R.id.landOccured);
      electricityLayout = findViewById(R.id.electricityLayout);
      homeLayout = findViewById(R.id.homeLayout);
      secondLanguageLayout = findViewById(R.id.secondLanguageLayout);
      houseNameTamilInput = findViewById(R.id.houseNameIntamil);
      addressTamilInput = findViewById(R.id.addressInTamil);
      saveButton = findViewById(R.id.addressChangeSave);
      addressTopSection = findViewById(R.id.addressTopSection);
      correctedAddressLayout = findViewById(R.id.correctedAddressLayout);
      applicationNoLayout = findViewById(R.id.applicationNoLayout);
      applicationNumberText = findViewById(R.id.applNumberText);
      firstProgressBar = findViewById(R.id.progress_address_first);
      addressProceedNextLayout = findViewById(R.id.addressProceedNext);
      editAgainText = findViewById(R.id.editAgain);
      proceedNextButton = findViewById(R.id.proceedNextButton);
      previewButton = findViewById(R.id.previewAddress);
      rationCardText = findViewById(R.id.rationCardNumberText);
      editTextLayout = findViewById(R.id.editTextLayout);
      finishProgressBar = findViewById(R.id.progessbar_addrs_finish);
      houseNameEnglishInput = findViewById(R.id.houseNameInEnglish);
      placeEnglishInput = findViewById(R.id.housePlaceInEnglish);
      clearButton = findViewById(R.id.addressClearBtn);
      newLocalBodyTypeText = findViewById(R.id.newlocalbodyType);
      newLocalBodyNameText = findViewById(R.id.newlocalbodyName);
      newWardNameText = findViewById(R.id.newwardName);
      newHouseNameText = findViewById(R.id.newhouseName);
      newHouseNumberText = findViewById(R.id.newhouseNumber);
      newHouseSubNumberText = findViewById(R.id.newhouseSubNumber);
      newHousePlaceText = findViewById(R.id.newhousePlace);
      newPincodeText = findViewById(R.id.newhousePincode);
      newTalukText = findViewById(R.id.newtaluke);
      newVillageText = findViewById(R.id.newhouseVillage);
      electrifiedText = findViewById(R.id.houseIsElectrified);
      landOwnedText = findViewById(R.id.isLandOwned);

      // Shows the stored card number at the top of the form.
      rationCardText.setText(rationCardNo);
      // Gives firstProgressBar its four step labels.
      firstProgressBar.setStateDescriptionData(stateDescriptions);
      // At start only the form shows; loadAddressData opens the summary or the number row when its
      // reply calls for it, and the Yes answers open the three optional sections.
      correctedAddressLayout.setVisibility(View.GONE);
      addressProceedNextLayout.setVisibility(View.GONE);
      electricityLayout.setVisibility(View.GONE);
      landLayout.setVisibility(View.GONE);
      homeLayout.setVisibility(View.GONE);
      applicationNoLayout.setVisibility(View.GONE);

      houseNameInput.clearFocus();

      localBodyTypeItems = new ArrayList<>();
      localBodyTypeNames = new ArrayList<>();
      localBodies = new ArrayList<>();
      localBodyNames = new ArrayList<>();
      wardItems = new ArrayList<>();
      wardNames = new ArrayList<>();
      pincodeItems = new ArrayList<>();
      pincodeNames = new ArrayList<>();
      talukItems = new ArrayList<>();
      talukNames = new ArrayList<>();
      villageItems = new ArrayList<>();
      villageNames = new ArrayList<>();
      electricSectionItems = new ArrayList<>();
      electricSectionNames = new ArrayList<>();
      reasonItems = new ArrayList<>();
      reasonNames = new ArrayList<>();
      houseTypeItems = new ArrayList<>();
      houseTypeNames = new ArrayList<>();

      correctedAddressList = findViewById(R.id.correctedAddressRecyclerView);
      listLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
      correctedAddressList.setLayoutManager(listLayoutManager);
      // Marks the list size as fixed so item changes do not force a relayout of the list view
      // itself.
      correctedAddressList.setHasFixedSize(true);

      saveButton.setOnClickListener(this);
      proceedNextButton.setOnClickListener(this);
      previewButton.setOnClickListener(this);
      editAgainText.setOnClickListener(this);
      clearButton.setOnClickListener(this);
      // Acre starts as "0", so an owned-land form can be saved without typing it; only cent is
      // required.
      acreInput.setText("0");

      // The land flag is decided by the checked button's text, so the layout labels must read
      // exactly Yes and No; validateInput and submitAddress read the flag.
      landStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {

            selectedLandRadio = (RadioButton) findViewById(checkedId);

            if (selectedLandRadio.getText().equals("Yes")) {
               landLayout.setVisibility(View.VISIBLE);
               landOwnedFlag = "Y";

            } else if (selectedLandRadio.getText().equals("No")) {
               landLayout.setVisibility(View.GONE);
               landOwnedFlag = "N";

            }

         }
      });
      // Any answer other than the button labelled Yes counts as "N". Each Yes answer reloads the
      // section list, so switching back and forth repeats the request.
      electricityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            selectedElectricityRadio = (RadioButton) findViewById(checkedId);

            if (selectedElectricityRadio.getText().equals("Yes")) {
               electricityLayout.setVisibility(View.VISIBLE);
               houseElectrifiedValue = "Y";
               loadElectricSections();

            } else {
               electricityLayout.setVisibility(View.GONE);
               houseElectrifiedValue = "N";
            }

         }
      });
      // Like the land listener, but a Yes answer also runs loadHouseTypes, whose reply starts
      // loadReasons, so the reason list can fill without a village choice.
      homeStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {

            selectedHomeRadio = (RadioButton) findViewById(checkedId);

            if (selectedHomeRadio.getText().equals("Yes")) {
               homeLayout.setVisibility(View.VISIBLE);
               ownHouseFlag = "Y";
               loadHouseTypes();
            } else if (selectedHomeRadio.getText().equals("No")) {
               homeLayout.setVisibility(View.GONE);
               ownHouseFlag = "N";

            }

         }
      });
      // Starts the request chain that fills the form.
      loadAadhaarDetails();
   }

   /**
    * Back goes to eServicesActivity and finishes this screen; the default back handling is not
    * used for this key.
    */
   @Override
   public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {

         Intent mainIntent = new Intent(this,eServicesActivity.class);
         startActivity(mainIntent);
         finish();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Every menu item, including the up arrow enabled in onCreate, leads to eServicesActivity and
    * finishes this screen.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      Intent mainIntent = new Intent(this,eServicesActivity.class);
      startActivity(mainIntent);
      finish();
      return true;
   }

   /**
    * Creates the queue on the first call only; later calls return the same one.
    */
   private RequestQueue getRequestQueue() {
      if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
      return requestQueue;
   }

   @Override
   protected void onDestroy() {
      // Stopping the queue halts its dispatchers, so requests still pending are not delivered
      // after the screen is gone.
      if (requestQueue != null) requestQueue.stop();
      super.onDestroy();
   }

   /**
    * First request of the chain. It uses the key read in onCreate rather than reading preferences
    * again. On success it stores the new key, starts loadAddressData and then checks the member
    * list, offering the AdhaarDetails screen for any member whose number fields are empty and
    * whose nri value is N.
    */
   public void loadAadhaarDetails() {

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), adhaarActionValue.getBytes()), Base64.NO_WRAP);
         encodedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }
      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       if (status.equals("success")) {
                          memberKeys = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", memberKeys);
                          editor.apply();

                          // apply updates the in-memory preferences at once, so loadAddressData
                          // reads the key stored just above although the disk write may still be
                          // pending.
                          loadAddressData();


                          JSONArray jsonArray = jsonObject.getJSONArray("data");

                          for (int i = 0; i < jsonArray.length(); i++) {

                             JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                             AadhaarMember member = new AadhaarMember();
                             member.setUidNo(jsonObject1.optString("uid_no"));
                             member.setUidNoEntry(jsonObject1.optString("uid_no_entry"));
                             member.setNri(jsonObject1.optString("nri"));

                             // getString turns a JSON null into the text "null", which contains()
                             // catches. A dialog is shown for each matching member, so two such
                             // members mean two dialogs.
                             if (jsonObject1.getString("uid_no").contains("null") && jsonObject1.getString("uid_no_entry").contains("null") && jsonObject1.getString("nri").contains("N")) {

                                View.OnClickListener listener = new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                      Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                      startActivity(intent);

                                   }
                                };
                                new DialogHelper().showDialogWithListener(AddressChange.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, listener);

                             }

                          }


                       } else if (status.equals("error")) {
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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
                    Log.e("getAdhaarErrorResponse", error.toString());

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                          // Failures other than network errors and timeouts get a dialog naming
                          // the member details.
                          new DialogHelper().showDialog(AddressChange.this, "Error in  Loading Aadhaar Details", R.drawable.network_error);
                    }


                 }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            // This request sends no function code, unlike the lookups.
            params.put("rcNo", encodedRationCardNo);
            params.put("initHash", serviceInitHash);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the electricity section spinner. It runs each time the electricity Yes answer is
    * checked, so it clears both lists before the request. Each label joins code and name with a
    * dash while the item keeps them apart, and choosing a row stores its code in
    * selectedElectricSectionCode for submitAddress.
    */
   public void loadElectricSections() {

      electricSectionItems.clear();
      electricSectionNames.clear();

      // Reads the key saved by the most recent successful reply.
      memberKeys = preferences.getString("member_keys", "Error");

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), electricSectionActionValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {

                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          // Stores the rotated key before building the list, so a lookup started
                          // from the spinner listener reads it.
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          JSONArray jsonArray = jsonObject.getJSONArray("data");
                          SectionItem item;
                          for (int i = 0; i < jsonArray.length(); i++) {

                             JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                             item = new SectionItem();

                             // A Select item with code "0" is inserted before the first real
                             // entry, so row p holds reply entry p - 1; a reply of three sections
                             // gives four rows. An empty reply adds nothing, not even Select.
                             if (i == 0) {
                                item.setCode("0");
                                item.setName("Select");
                                electricSectionItems.add(item);
                                // A new object is made after the placeholder is added, so the
                                // first real entry does not overwrite it.
                                item = new SectionItem();
                                electricSectionNames.add("Select");

                                electricSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, electricSectionNames));

                             }
                             item.setCode(jsonObject1.optString("sectionCode"));
                             item.setName(jsonObject1.optString("sectionName"));

                             electricSectionItems.add(item);
                             // Label example: code 12 and name A give "12-A".
                             String sectionName = jsonObject1.optString("sectionCode")+"-"+jsonObject1.optString("sectionName");
                             electricSectionNames.add(sectionName);

                             // The adapter and listener are set again on each pass; the last pass
                             // leaves them over the full list.
                             electricSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, electricSectionNames));
                             electricSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // Positions match the items list, so the Select row gives "0".
                                   selectedElectricSectionCode = electricSectionItems.get(position).getCode();
                                   electricSectionSpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });
                          }

                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       // Failures other than network errors and timeouts show the error dialog
                       // with an empty message.
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("funCode", encodedFunCode);
            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the house type spinner; its success reply also starts loadReasons before the list is
    * built. Each Yes on the home question repeats the request, so both lists are cleared first.
    */
   public void loadHouseTypes() {

      houseTypeItems.clear();
      houseTypeNames.clear();

      memberKeys = preferences.getString("member_keys", "Error");

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), houseTypeActionValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {

                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          // loadReasons is queued before this list is built; its reply arrives
                          // later and fills reasonSpinner on its own.
                          loadReasons();
                          JSONArray jsonArray2 = jsonObject.getJSONArray("data");
                          for (int x = 0; x < jsonArray2.length(); x++) {

                             JSONObject jsonObject1 = jsonArray2.getJSONObject(x);
                             HouseTypeItem item = new HouseTypeItem();

                             // Same placeholder rule as the other lists: Select with code "0" at
                             // row 0, reply entry x at row x + 1.
                             if (x == 0) {

                                item.setCode("0");
                                item.setName("Select");
                                houseTypeItems.add(item);
                                houseTypeNames.add("Select");

                                houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, houseTypeNames));

                             }
                             // House type labels are the name alone, without the code.
                             item.setCode(jsonObject1.optString("houseCode"));
                             item.setName(jsonObject1.optString("houseName"));

                             houseTypeItems.add(item);
                             houseTypeNames.add(jsonObject1.optString("houseName"));

                             houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, houseTypeNames));

                             houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // houseTypeCode is set for every row, including Select, where
                                   // it becomes "0".
                                   houseTypeCode = houseTypeItems.get(position).getCode();
                                   houseTypeSpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });
                          }

                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("funCode", encodedFunCode);
            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the pincode spinner. The request sends only the activity, init hash, function code and
    * card number. Choosing a real pincode stores it and loads the taluks.
    */
   public void loadPincodes() {

      memberKeys = preferences.getString("member_keys", "Error");
      pincodeItems.clear();
      pincodeNames.clear();

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), pincodeActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");

                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          // In this reply the list sits under localbody, not data.
                          JSONArray jsonArray = jsonObject.getJSONArray("localbody");

                          PincodeItem item;
                          for (int i = 0; i < jsonArray.length(); i++) {

                             JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                             item = new PincodeItem();
                             if (i == 0) {

                                item.setCode("0");
                                item.setName("Select");

                                pincodeItems.add(item);
                                item = new PincodeItem();
                                pincodeNames.add("Select");

                                pincodeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));

                             }
                             item.setCode(jsonObject1.optString("pincode"));
                             item.setName(jsonObject1.optString("poName"));

                             pincodeItems.add(item);

                             // Label example: pincode 123456 with office name X shows as
                             // "123456-X".
                             String pincodeName = jsonObject1.optString("pincode")+"-"+jsonObject1.optString("poName");
                             pincodeNames.add(pincodeName);

                             pincodeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, pincodeNames));
                             pincodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // Row 0 is Select; choosing it leaves pincodeValue at its last
                                   // real value and starts no load.
                                   if (pincodeSpinner.getSelectedItemPosition() != 0) {
                                      pincodeValue = pincodeItems.get(position).getCode();
                                      loadTaluks();

                                   }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });

                          }
                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("funCode", encodedFunCode);
            params.put("rcNo", encodedRcNo);
            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the taluk spinner; a real taluk choice loads the villages for that taluk.
    */
   public void loadTaluks() {

      memberKeys = preferences.getString("member_keys", "Error");
      talukItems.clear();
      talukNames.clear();

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), talukActionValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }
      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {

                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          JSONArray jsonArray2 = jsonObject.getJSONArray("data");
                          TalukItem item;
                          for (int x = 0; x < jsonArray2.length(); x++) {

                             JSONObject jsonObject1 = jsonArray2.getJSONObject(x);
                             item = new TalukItem();

                             if (x == 0) {

                                item.setCode("0");
                                item.setName("Select");
                                talukItems.add(item);
                                talukNames.add("Select");

                                talukSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, talukNames));

                             }
                             // The item keeps the taluk code; the label is the name alone.
                             item.setCode(jsonObject1.optString("taluk_code"));
                             item.setName(jsonObject1.optString("talukName"));

                             talukItems.add(item);
                             talukNames.add(jsonObject1.optString("talukName"));
                             talukSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, talukNames));
                             talukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // talukCode is updated before the check, so choosing Select
                                   // sets it to "0" while the village list keeps its earlier
                                   // entries.
                                   talukCode = talukItems.get(position).getCode();

                                   if (talukSpinner.getSelectedItemPosition() != 0) {
                                      loadVillages();
                                   }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });
                          }

                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);

                    }


                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("funCode", encodedFunCode);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the village spinner for the taluk in talukCode, which is sent as taluk_code. A real
    * village choice stores villageCode and loads the reason list.
    */
   public void loadVillages() {

      memberKeys = preferences.getString("member_keys", "Error");
      villageNames.clear();
      villageItems.clear();

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), villageActionValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         // talukCode must be set before this runs; the taluk listener sets it just before calling.
         encodedTaluk = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), talukCode.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }


      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {


                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          JSONArray jsonArray2 = jsonObject.getJSONArray("data");
                          VillageItem item;
                          for (int x = 0; x < jsonArray2.length(); x++) {

                             JSONObject jsonObject1 = jsonArray2.getJSONObject(x);
                             item = new VillageItem();
                             if (x == 0) {
                                item.setCode("0");
                                item.setName("Select");

                                villageItems.add(item);
                                villageNames.add("Select");

                                villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, villageNames));


                             }
                             item.setCode(jsonObject1.optString("village_code"));
                             item.setName(jsonObject1.optString("village_name"));

                             villageItems.add(item);
                             villageNames.add(jsonObject1.optString("village_name"));
                             villageSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, villageNames));
                             villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // Each real village choice reloads reasons, which clears any
                                   // reason picked before.
                                   if (villageSpinner.getSelectedItemPosition() != 0) {
                                      villageCode = villageItems.get(position).getCode();
                                      loadReasons();
                                   }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });
                          }

                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("rcNo", encodedRcNo);
            params.put("funCode", encodedFunCode);
            params.put("taluk_code", encodedTaluk);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the ward spinner for localBodyCode, sent as lbcode; the list comes under ward in the
    * reply. A real ward choice stores wardCode and loads the pincodes.
    */
   public void loadWards() {

      memberKeys = preferences.getString("member_keys", "Error");
      wardItems.clear();
      wardNames.clear();

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), wardActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedLocalBodyCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyCode.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }


      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          // Writes through the preferences field as it stands, which points to the
                          // same default preferences as the other handlers.
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();
                          JSONArray jsonArray = jsonObject.getJSONArray("ward");
                          WardItem item;
                          for (int i = 0; i < jsonArray.length(); i++) {

                             JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                             item = new WardItem();
                             if (i == 0) {
                                item.setCode("0");
                                item.setName("Select");

                                wardItems.add(item);
                                item = new WardItem();
                                wardNames.add("Select");

                                wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, wardNames));

                             }
                             item.setCode(jsonObject1.optString("urbanruralwardcd"));
                             item.setName(jsonObject1.optString("urbrurwardnamemal"));

                             wardItems.add(item);
                             // Label example: ward code 5 with name B shows as "5-B".
                             String wardName = jsonObject1.optString("urbanruralwardcd")+"-"+jsonObject1.optString("urbrurwardnamemal");
                             wardNames.add(wardName);
                             wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, wardNames));
                             wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // Row 0 is Select; choosing it keeps the last real wardCode and
                                   // starts no load.
                                   if (wardSpinner.getSelectedItemPosition() != 0) {
                                      wardCode = wardItems.get(position).getCode();
                                      loadPincodes();
                                   }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });
                          }

                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("funCode", encodedFunCode);
            params.put("rcNo", encodedRcNo);
            params.put("lbcode", encodedLocalBodyCode);

            return params;
         }
      };


      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the local body spinner for localBodyTypeCode, sent as localBodyType; the list comes
    * under localbody. Choosing a row stores its code, "0" for Select, and a real choice loads the
    * wards.
    */
   public void loadLocalBodies() {

      localBodies.clear();
      localBodyNames.clear();
      memberKeys = preferences.getString("member_keys", "Error");
      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         // localBodyTypeCode is set by the type listener just before it calls this method.
         encodedLocalBodyType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyTypeCode.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {

                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          JSONArray jsonArray1 = jsonObject.getJSONArray("localbody");

                          LocalBodyItem item;
                          for (int i = 0; i < jsonArray1.length(); i++) {
                             JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                             item = new LocalBodyItem();
                             if (i == 0) {
                                item.setCode("0");
                                item.setName("Select");

                                localBodies.add(item);
                                item = new LocalBodyItem();
                                localBodyNames.add("Select");

                                localBodySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames));

                             }
                             item.setCode(jsonObject1.optString("pdsLbcode"));
                             item.setName(jsonObject1.optString("urbannamemal"));

                             localBodies.add(item);
                             localBodyNames.add(jsonObject1.optString("urbannamemal"));
                             localBodySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames));
                             localBodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // localBodyCode is updated for every row, so choosing Select
                                   // sets it to "0".
                                   localBodyCode = localBodies.get(position).getCode();
                                   if (localBodySpinner.getSelectedItemPosition() != 0) {
                                      loadWards();
                                   }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });

                          }
                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("funCode", encodedFunCode);
            params.put("rcNo", encodedRcNo);
            params.put("localBodyType", encodedLocalBodyType);
            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * First list of the cascade, started by the loadAddressData reply. The list is read from
    * data.localBodyType, and a real choice loads the local bodies of that type.
    */
   public void loadLocalBodyTypes() {
      memberKeys = preferences.getString("member_keys", "Error");

      localBodyTypeItems.clear();
      localBodyTypeNames.clear();

      try {

         activityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), localBodyTypeActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,

              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {

                       JSONObject jsonObject = new JSONObject(response);
                       String status = jsonObject.getString("status");

                       if (status.equals("success")) {
                          initKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", initKey);
                          editor.apply();

                          // Here the array is nested one level down, inside the data object.
                          JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                          JSONArray jsonArray1 = jsonObject1.getJSONArray("localBodyType");

                          LocalBodyTypeItem item;
                          for (int i = 0; i < jsonArray1.length(); i++) {
                             JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                             item = new LocalBodyTypeItem();

                             if (i == 0) {
                                item.setCode("0");
                                item.setName("Select");

                                localBodyTypeItems.add(item);
                                item = new LocalBodyTypeItem();
                                localBodyTypeNames.add("Select");
                                localBodyTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyTypeNames));

                             }
                             item.setCode(jsonObject2.optString("typeCode"));
                             item.setName(jsonObject2.optString("typeName"));
                             localBodyTypeItems.add(item);
                             localBodyTypeNames.add(jsonObject2.optString("typeName"));

                             localBodyTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, localBodyTypeNames));
                             localBodyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                   // Setting an adapter makes the spinner report its first row;
                                   // that row is Select, so the position check keeps the cascade
                                   // from starting by itself.
                                   localBodyTypeCode = localBodyTypeItems.get(position).getCode();
                                   if (localBodyTypeSpinner.getSelectedItemPosition() != 0) {
                                      loadLocalBodies();
                                   }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });

                          }
                       } else if (status.equals("error")) {
                          JSONObject errorObject = new JSONObject(response);
                          JSONObject dataObject = errorObject.getJSONObject("data");
                          String errorMessage = dataObject.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "", R.drawable.network_error);
                    }

                 }
              }
      )

      {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", activityCode);
            params.put("initHash", serviceInitHash);
            params.put("funCode", encodedFunCode);
            params.put("rcNo", encodedRcNo);
            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fetches the PDF preview of the saved application, writes it over the file at the shared path
    * and opens it through openPreviewPdf. It needs applicationNumber from loadAddressData. Its
    * activity and function code go into printActivityCode and printFunCode, fields of its own, so
    * a lookup that rebuilds activityCode does not change this request.
    */
   public void downloadPreview() {



      memberKeys = preferences.getString("member_keys", "Error");
      try {

         printActivityCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), previewActionValue.getBytes()), Base64.NO_WRAP);
         printFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);
         // applicationNumber must already be set by a loadAddressData reply; getBytes is called on
         // it here.
         encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
         encodedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
         encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), printOptionOneValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       if (status.equals("success")) {
                          // Stores the rotated key through memberKeys, then to preferences for the
                          // next call.
                          memberKeys = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", memberKeys);
                          editor.apply();

                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          // data.preview holds the PDF as Base64; decoding with Base64.DEFAULT
                          // accepts line breaks in it.
                          String previewData = object1.getString("preview");

                          Log.e("previewData", previewData.toString());
                          NameCorrectionActivity.decodeBase64(previewData);
                          byte[] pdfAsBytes = android.util.Base64.decode(previewData, Base64.DEFAULT);

                          Log.e("pdfAsBytes", pdfAsBytes.toString());


                          // Same folder choice as openPreviewPdf: app Downloads folder on API 30
                          // and above, cache folder below.
                          savedPreviewFile = android.os.Build.VERSION.SDK_INT > 29 ? new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/addressChangeCardPreview.pdf") :

                                  new File(getCacheDir() + "/addressChangeCardPreview.pdf");

                          // With append false any earlier preview is overwritten. The stream is
                          // closed in finally even if the write fails, and the IOException then
                          // reaches the catches below with a toast.
                          FileOutputStream os = new FileOutputStream(savedPreviewFile, false);
                          try {
                              os.write(pdfAsBytes);
                              os.flush();
                          } finally {
                              os.close();
                          }

                          // Opened only after the write and close have finished.
                          openPreviewPdf();

                       } else if (status.equals("error")) {
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
                          }
                       }

                    } catch (JSONException e) {
                       e.printStackTrace();
                    } catch (FileNotFoundException e) {
                       // FileNotFoundException is caught before IOException, its parent type; both
                       // show the same toast.
                       e.printStackTrace();
                       Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                       e.printStackTrace();
                       Toast.makeText(getApplicationContext(), "Unable to save preview", Toast.LENGTH_LONG).show();
                    }
                 }
              },

              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Log.e("getsystemErrorResponse", error.toString());

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       // Failures other than network errors and timeouts get a dialog naming the
                       // preview.
                       new DialogHelper().showDialog(AddressChange.this, "Error Loading Preview", R.drawable.network_error);
                    }


                 }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity", printActivityCode);
            params.put("initHash", serviceInitHash);
            params.put("funCode", printFunCode);
            params.put("applNo", encodedApplNo);
            params.put("rcNo", encodedRationCardNo);
            params.put("printOption", encodedPrintOption);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

   /**
    * Fills the reason spinner. It is reached both from a village choice and from the house type
    * reply, so it may run more than once, and each run clears and refills the lists. It sends only
    * activity, init hash and function code, and keeps its activity value in encodedReasonAction
    * instead of the shared activityCode.
    */
   public void loadReasons() {

      memberKeys = preferences.getString("member_keys", "Error");

      reasonItems.clear();
      reasonNames.clear();

      try {
         encodedReasonAction = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), reasonActionValue.getBytes()), Base64.NO_WRAP);
         encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCodeValue.getBytes()), Base64.NO_WRAP);

      } catch (Exception e) {
         e.printStackTrace();
      }

      progressDialog.setMessage("Loading");
      progressDialog.show();
      progressDialog.setCancelable(false);

      RequestQueue queue = getRequestQueue();


      StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,


              new Response.Listener<String>() {

                 @Override
                 public void onResponse(String response) {
                    progressDialog.dismiss();

                    try {
                       JSONObject jsonObject = new JSONObject(response);

                       String status = jsonObject.getString("status");
                       if (status.equals("success")) {
                          // Stores the rotated key through savedInitKey; later calls read only the
                          // preference value.
                          savedInitKey = jsonObject.getString("initKey");
                          preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                          SharedPreferences.Editor editor = preferences.edit();
                          editor.putString("member_keys", savedInitKey);
                          editor.apply();

                          JSONArray jsonArray = jsonObject.getJSONArray("data");
                          ReasonItem item;

                          for (int i = 0; i < jsonArray.length(); i++) {

                             JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                             item = new ReasonItem();

                             // Select with code "0" is added first, so row i + 1 holds reply entry
                             // i.
                             if (i == 0) {
                                item.setCode("0");
                                item.setName("Select");
                                reasonItems.add(item);
                                item = new ReasonItem();
                                reasonNames.add("Select");

                                reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));
                             }
                             item.setCode(jsonObject1.optString("reasonCode"));
                             item.setName(jsonObject1.optString("reasonDesc"));
                             reasonItems.add(item);
                             reasonNames.add(jsonObject1.optString("reasonDesc"));

                             reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));

                             reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                   // No position check here: Select gives "0", and validateInput
                                   // rejects that row by its label.
                                   reasonCodeValue = reasonItems.get(position).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                             });

                          }

                       } else if (status.equals("error")) {
                          JSONObject newJsonObject = new JSONObject(response);
                          JSONObject object1 = newJsonObject.getJSONObject("data");
                          String errorMessage = object1.getString("errorMessage");
                          if (errorMessage.equals("Invalid Activity")) {
                             new DialogHelper().showDialog(AddressChange.this, "Network Slow", R.drawable.network_error);
                          } else {
                             new DialogHelper().showDialog(AddressChange.this, errorMessage, R.drawable.network_error);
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

                    if (error instanceof NetworkError) {
                       // network errors are not reported
                    } else if (error instanceof TimeoutError) {
                       Toast.makeText(getApplicationContext(),
                               "Oops. Timeout error!",
                               Toast.LENGTH_LONG).show();
                    } else {
                       new DialogHelper().showDialog(AddressChange.this, "Error Loading Reason List", R.drawable.network_error);
                    }


                 }

              }
      ) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            // encodedReasonAction is a separate field, so a lookup that rebuilds activityCode
            // before this body is built does not change it.
            params.put("activity", encodedReasonAction);
            params.put("initHash", serviceInitHash);
            params.put("funCode", encodedFunCode);

            return params;
         }
      };

      //Adding the string request to the queue
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      queue.add(stringRequest);
   }

}
