/*
 * Loads the list of card attributes from the general-details endpoint, fills a spinner with them
 * and, as the user picks one, shows the single input section that matches the picked attribute
 * code while hiding all the others. loadAttributes reads the stored member key and encrypts three
 * values with cipherKey and that key: the action name, aadhaarParam and applicationType. It then
 * posts them together with initHash. A successful reply carries a new initKey that is written back
 * under member_keys, so call order matters: each request is encrypted with whatever key the last
 * successful reply stored. The reply's attribute array becomes two parallel lists, display names
 * in cardAttributeList and items with codes in attributeList2, and both are indexed by spinner
 * position.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.u;
import in.gov.telvolix.enterationcard.h.AttributeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references and request state that loadAttributes, its response handlers and the
 * spinner listener share. Because they are fields and not locals, the handlers and the listener
 * read whatever values the fields hold when they run, which can be well after loadAttributes has
 * returned.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {
    RadioButton radioButton;
    TextView headingText;
    /**
     * initHash is sent unencrypted as its own request parameter. initKey receives the key from
     * each successful reply. memberKeys is the key read back from preferences at the start of
     * loadAttributes and used as the second key argument for every encryption in that call.
     */
    String initHash, initKey, initKeyValue, memberKeys;
    /**
     * First key argument passed to CryptoUtils.aesEncrypt for all three encrypted parameters. It
     * must be set before loadAttributes runs, because getBytes is called on it inside the try
     * block; if it is null, the catch below absorbs the exception and the request is still sent.
     */
    String cipherKey;
    EditText consumerNoText;
    /**
     * Lists the attribute names. Its selected position indexes both cardAttributeList and
     * attributeList2, and position 0 is always the Select entry added before the first real
     * attribute.
     */
    Spinner parameterSpinner;
    //Shared Preference
    SharedPreferences preferences;
    //Progress Dialog
    ProgressDialog progressDialog;
    /**
     * Input sections, one for each attribute code from 13 to 27. The selection listener makes
     * exactly one of them visible for a recognised code, for example houseNoLayout for 13,
     * layout19 for 19 and layout27 for 27.
     */
    LinearLayout isLandAvailableLayout, isHouseAvailableLayout, houseNoLayout, houseSchemeLayout,
            landSectionLayout, bankSectionLayout, addressSectionLayout, electrifiedLayout, categoryLayout, fourWheelerLayout,
            layout19, layout24, layout25, layout26, layout27;
    //Button
    Button firstButton, secondButton, thirdButton, fourthButton;
    File cacheFile;
    //Parameter Actions
    String attributesAction = "loadAtrbts";
    /**
     * Plain value that is encrypted and sent as the rcNo request parameter.
     */
    String aadhaarParam;
    /**
     * Plain value that is encrypted and sent as the atriBute request parameter.
     */
    String applicationType;
    //Array Lists
    ArrayList<String> cardAttributeList;
    /**
     * Attribute items in spinner order. Each one carries the code that the selection listener
     * reads by position to choose which section to show.
     */
    ArrayList<AttributeItem> attributeList2;
    String defaultValue = "0";
    /**
     * Display name looked up in the spinner adapter to reselect an earlier choice. It is only used
     * when fieldMode is one of the codes 13 to 27.
     */
    String savedAttributeValue;
    /**
     * Starts as 0, which matches none of the codes checked after each item is added, so by default
     * no earlier choice is reselected.
     */
    String fieldMode = "0";
    /**
     * Code of the attribute at the selected spinner position. It is compared as a string against
     * 13 to 27 to decide which section to show.
     */
    String parameterCode;
    String dateDetailValue;
    String pendingCode;
    String pendingKey;
    String optionValue;
    Spinner categorySpinner;

    /**
     * Base64 text of the encrypted action, aadhaarParam and applicationType. They are kept as
     * fields because h() in the request reads them when the request is sent, not when it is built.
     */
    String encodedActivity, encodedRcNo, encodedAttribute;
    /**
     * Sends one encrypted request and fills the spinner from the reply. It must run after
     * preferences, progressDialog, parameterSpinner, both lists and every section layout are set,
     * because all of them are used without null checks. The method returns as soon as the request
     * is queued, and the spinner is filled later inside the first response handler.
     */
    public void loadAttributes() {
        // Key stored by the last successful reply. If none has been stored yet, the default text
        // Error is passed to the encryption as the key instead.
        memberKeys = preferences.getString("member_keys", "Error");
        // Clears only the display names, so that a repeated load does not show names from the
        // previous reply alongside the new ones.
        cardAttributeList.clear();

        try {
            //Encrypting data
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), attributesAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationType.getBytes()), Base64.NO_WRAP);
        }catch (Exception e){
            // If any encryption throws, only the stack trace is printed and the request is still
            // sent. Encoded fields that were not reached keep the values from an earlier call, or
            // stay null on the first call.
            e.printStackTrace();
        }

        //Showing progress Bar
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable after show so that the back key cannot close it while the request is
        // outstanding. Each of the two response handlers dismisses it as its first step.
        progressDialog.setCancelable(false);

        //Request
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        // 1 = POST
        b.a.a.n<String> postRequest = new b.a.a.w.n(1, ApiUrls.generalDetailsUrl,
                new b.a.a.p.b<String>() {
                    // First handler: receives the reply body as text and parses it as a JSON
                    // object with a status field.
                    @Override
                    public void a(String response) {
                        // Dismissed before any parsing, so the dialog closes even when the JSON
                        // below turns out to be malformed.
                        progressDialog.dismiss();
                        Log.e("getAllParameterResponse", response.toString());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getString throws if status is missing, and the catch at the end
                            // handles that. A status other than success or error leads to no
                            // further action beyond closing the dialog.
                            String statusMessage = jsonObject.getString("status");
                            if (statusMessage.equals("success")){
                                // The reply's initKey replaces member_keys, so the next
                                // loadAttributes call encrypts with it. SharedPreferences.apply
                                // updates the in-memory value at once and writes it to disk later,
                                // so an immediate second read already sees the new key.
                                initKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("member_keys", initKey);
                                editor.apply();

                                // The array key is spelled AttriButes and is read exactly as
                                // written. If it is missing, getJSONArray throws, the catch
                                // handles it, and no item is added.
                                JSONArray parametersJsonArray = jsonObject.getJSONArray("AttriButes");
                                // An empty array adds nothing at all, not even the Select entry,
                                // so the spinner keeps whatever adapter it had before.
                                for (int i = 0; i < parametersJsonArray.length(); i++){
                                    JSONObject eachParameterObject = parametersJsonArray.getJSONObject(i);
                                    AttributeItem holder = new AttributeItem();

                                     // Before the first real attribute is added, a Select entry
                                     // goes to position 0 of both lists. As a result, spinner
                                     // position n and list index n always refer to the same
                                     // attribute. For example, the second attribute in the reply
                                     // ends up at position 2.
                                     if (i == 0){
                                        holder.setCode("0");
                                        holder.setName("Select");
                                        attributeList2.add(holder);
                                        cardAttributeList.add("Select");
                                        parameterSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                                R.layout.simple_spinner_item, cardAttributeList));
                                    }

                                    // optString does not throw on a missing key. An item that
                                    // lacks parameter_code therefore matches none of the section
                                    // codes, and selecting it changes no visibility.
                                    holder.setCode(eachParameterObject.optString("parameter_code"));
                                    holder.setName(eachParameterObject.optString("parameter_name"));
                                    holder.setWardName(eachParameterObject.optString("urbrurwardnamemal"));
                                    attributeList2.add(holder);
                                    // The name is added in the same iteration as the item, which
                                    // keeps the two lists the same length and in the same order.
                                    cardAttributeList.add(eachParameterObject.optString("parameter_name"));
                                    // The adapter is rebuilt with the whole list in every
                                    // iteration. The one built after the final item is the adapter
                                    // that remains on the spinner.
                                    parameterSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),
                                            R.layout.simple_spinner_item, cardAttributeList));


                                    parameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The code is read by position before the position
                                            // check below, so fetchAllAttributes is also called
                                            // when the Select entry is chosen.
                                            parameterCode=attributeList2.get(position).getCode();
                                            fetchAllAttributes();
                                            // Position 0 is the Select entry. For that position no
                                            // section is shown or hidden, and the layouts keep the
                                            // visibility they had from the previous choice.
                                            if(parameterSpinner.getSelectedItemPosition()!=0) {
                                                // Each branch shows one section and sets the other
                                                // fourteen to GONE. For example, code 18 makes
                                                // houseSchemeLayout visible and hides houseNoLayout,
                                                // addressSectionLayout, landSectionLayout and the
                                                // rest. A code outside 13 to 27 changes nothing. A
                                                // new section has to be added as GONE to every
                                                // existing branch, or it stays visible after another
                                                // code is picked.
                                                if (parameterCode.equals("13")){
                                                    houseNoLayout.setVisibility(View.VISIBLE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("14")){
                                                    addressSectionLayout.setVisibility(View.VISIBLE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("15")){
                                                    landSectionLayout.setVisibility(View.VISIBLE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("16")){
                                                    electrifiedLayout.setVisibility(View.VISIBLE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("17")){
                                                    bankSectionLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("18")){
                                                    houseSchemeLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("19")){
                                                    layout19.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);
                                                } else if(parameterCode.equals("20")) {
                                                    fourWheelerLayout.setVisibility(View.VISIBLE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("21")) {
                                                    categoryLayout.setVisibility(View.VISIBLE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("22")){
                                                    isLandAvailableLayout.setVisibility(View.VISIBLE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("23")){
                                                    isHouseAvailableLayout.setVisibility(View.VISIBLE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("24")) {
                                                    layout24.setVisibility(View.VISIBLE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("25")){
                                                    layout25.setVisibility(View.VISIBLE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("26")){
                                                    layout26.setVisibility(View.VISIBLE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);
                                                    layout27.setVisibility(View.GONE);

                                                } else if(parameterCode.equals("27")){
                                                    layout27.setVisibility(View.VISIBLE);
                                                    layout26.setVisibility(View.GONE);
                                                    layout25.setVisibility(View.GONE);
                                                    layout24.setVisibility(View.GONE);
                                                    isHouseAvailableLayout.setVisibility(View.GONE);
                                                    isLandAvailableLayout.setVisibility(View.GONE);
                                                    categoryLayout.setVisibility(View.GONE);
                                                    fourWheelerLayout.setVisibility(View.GONE);
                                                    electrifiedLayout.setVisibility(View.GONE);
                                                    landSectionLayout.setVisibility(View.GONE);
                                                    houseNoLayout.setVisibility(View.GONE);
                                                    addressSectionLayout.setVisibility(View.GONE);
                                                    bankSectionLayout.setVisibility(View.GONE);
                                                    houseSchemeLayout.setVisibility(View.GONE);
                                                    layout19.setVisibility(View.GONE);

                                                }
                                            }
                                        }


                                        // Left empty, so when the selection is cleared, the
                                        // currently visible section stays as it is.
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });

                                    // This check runs inside the loop, after each item is added,
                                    // so the earlier choice is reselected as soon as its name
                                    // appears in the adapter. Example: with fieldMode 15 and
                                    // savedAttributeValue equal to the second attribute's name,
                                    // position 2 is selected once that name has been added,
                                    // because Select sits at 0 and the first attribute at 1.
                                    if (fieldMode.equals("13") || fieldMode.equals("14") || fieldMode.equals("15") || fieldMode.equals("16")
                                            || fieldMode.equals("17") || fieldMode.equals("18") || fieldMode.equals("19") || fieldMode.equals("20")
                                            || fieldMode.equals("21") || fieldMode.equals("22") || fieldMode.equals("23") || fieldMode.equals("24")
                                            || fieldMode.equals("25") || fieldMode.equals("26") || fieldMode.equals("27")) {
                                        // ArrayAdapter.getPosition compares names with equals and
                                        // returns -1 while the saved name has not yet been added
                                        // to the adapter.
                                        ArrayAdapter adapter1 = (ArrayAdapter) parameterSpinner.getAdapter();
                                        parameterSpinner.setSelection(adapter1.getPosition(savedAttributeValue));
                                    }

                                }

                            }
                            else if (statusMessage.equals("error")){
                                // Error replies carry the message in data.errorMessage. The text
                                // Invalid Activity is shown to the user as Network Slow, and any
                                // other message is shown exactly as received, with the network
                                // error icon.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                }else {
                                    new DialogHelper().showDialog(GeneralActivity.this, errorMessage, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is only logged. The dialog is
                            // already dismissed at this point, and any items added before the
                            // failure stay in both lists.
                            e.printStackTrace();
                        }
                    }
                }, new b.a.a.p.a() {
                    // Second handler: takes a u error and, like the first handler, dismisses the
                    // dialog before anything else.
                    @Override
                    public void a(u error) {
                        progressDialog.dismiss();
                        Log.e("getsystemErrorResponse", error.toString());
                        // A b.a.a.j error is only logged. A b.a.a.t error shows a long toast, and
                        // every other error type shows the generic dialog about failing to get
                        // parameters.
                        if (error instanceof b.a.a.j) {
                        } else {
                            if (error instanceof b.a.a.t) {
                                Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            } else {
                                new DialogHelper().showDialog(GeneralActivity.this, "Error While getting parameter", R.drawable.network_error);
                            }
                        }
                    }
                }) {
            // Builds the form parameters from the fields at the moment h() is called. The key
            // names are sent exactly as written, including the spelling atriBute.
            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encodedActivity);
                // initHash is the only parameter that is sent without encryption.
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                // rcNo carries the encrypted aadhaarParam, and atriBute above carries the
                // encrypted applicationType.
                params.put("rcNo", encodedRcNo);
                return params;
            }
        };

        // The settings object, built from 5000, 1 and 1.0f, is attached to the request before it
        // is queued, so it is already in place when the request goes out.
        postRequest.a(new b.a.a.e(5000,
                1, 1.0f));
        // Queued last. Both handlers above run after loadAttributes has returned, so the fields
        // they use must still be valid at that point.
        requestQueue.a(postRequest);

    }
}
