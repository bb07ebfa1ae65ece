/*
 * Sends one POST request that asks the server for the option lists behind a single family
 * attribute, chosen by parameterCode, and turns the reply into spinner choices, yes/no labels and
 * shown or hidden input sections. fetchAllAttributes first encrypts activityName, pendingKey,
 * familyAttributeName and parameterCode with cipherKey and the stored member key, then
 * Base64-encodes each into a field; the request's getParams reads those fields when Volley builds
 * the body. On a "success" reply, the server's initKey replaces the stored member key for the next
 * call. One parameterCode branch then fills its spinner and registers a listener that stores the
 * chosen code in a field, and the Reasons list is always loaded last. When editMode is "1",
 * spinners are preselected from savedYesNo, detailValueText and savedReason, so those must be set
 * before the call.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.WardItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.SchemeItem;
import in.gov.telvolix.enterationcard.h.ListItem;
import in.gov.telvolix.enterationcard.h.StringWrapperX;
import in.gov.telvolix.enterationcard.h.SectionItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose widgets, chosen codes and encrypted request values are all plain fields shared by
 * fetchAllAttributes, its Volley callbacks and the spinner listeners. Volley delivers its
 * callbacks on the main thread, so these fields and views are only touched from that thread. Any
 * field read by getParams or by a listener (cipherKey, pendingKey, familyAttributeName,
 * parameterCode, initHash, the edit-mode values) must be set before fetchAllAttributes runs.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown together with extraLayout when the ownhouseYorN option picked has code "Y", and hidden
     * when a non-"Y" option is picked.
     */
    LinearLayout cardSectionLayout;
    /**
     * Code of the tribe picked in occupationSpinner, taken from the tribe_code field of the
     * matching reply entry.
     */
    String tribeCode;
    /**
     * Saved value used only to restore a form in edit mode. It is matched by display label in the
     * eSection, houseScheme and houseType spinners, or copied into landAreaInput,
     * pensionSchemeNameText, rationCardInput or centInput, depending on parameterCode.
     */
    String detailValueText;
    /**
     * Saved text written back in edit mode: into consumerNoText for code "16" and into
     * bankAccountInput for code "23", each time the nested spinner gains an entry.
     */
    String addressCodeText;
    /**
     * Set by the code "24" branch to the opposite of the server's oldData: "N" gives "Y", and any
     * other value gives "N".
     */
    String landLabelText;
    /**
     * Reason label to preselect in reasonSpinner in edit mode. It is compared with
     * reason_description text, not with reason_code.
     */
    String savedReason;
    /**
     * Code of the option picked in isHouseAvailableSpinner; "Y" opens the house type section.
     */
    String ownHouseFlag;
    /**
     * urbanruralwardcd of the ward picked in wardSpinner.
     */
    String referenceCodeText;
    /**
     * houseSchemeCode of the entry picked in houseSchemeSpinner.
     */
    String houseSchemeCode;
    /**
     * First argument to every CryptoUtils.aesEncrypt call here. If it is null, getBytes throws
     * inside the try, the catch logs it, and the request goes out with whatever encoded values the
     * fields already held.
     */
    String cipherKey;
    /**
     * Sent unchanged as the initHash form parameter, without the encryption that the other four
     * parameters get.
     */
    String initHash;
    /**
     * Base64 text of the encrypted activityName, sent as the "activity" parameter.
     */
    String encodedActivity;
    /**
     * Ward items kept in the same order as remarksList, so a wardSpinner position can be looked up
     * here to get its code.
     */
    ArrayList<WardItem> personDetails;
    /**
     * Base64 text of the encrypted pendingKey, sent as the "rcNo" parameter.
     */
    String encodedRcNo;
    /**
     * Raw oldData value from a code "26" reply.
     */
    String oldDataFlag26;
    /**
     * Display labels backing wardSpinner; cleared at the start of each ward load.
     */
    ArrayList<String> remarksList;
    /**
     * familyAttributeLayout is not referenced in fetchAllAttributes.
     */
    LinearLayout familyAttributeLayout;
    /**
     * reason_code of the reason picked in reasonSpinner.
     */
    String dateLabelText;
    /**
     * Code of the option picked in waterConnectionSpinner; "Y" shows unitSectionLayout.
     */
    String otherValueText;
    /**
     * Set by the code "25" branch to the opposite of oldData, with "Y" mapping to "N" and every
     * other value to "Y".
     */
    String dateValueText;
    /**
     * Key returned by the last successful reply. It is also written to the "member_keys"
     * preference so the next call encrypts with it.
     */
    String initKey;
    /**
     * Shown or hidden together with sectionDetailLayout by the eleYorN choice.
     */
    LinearLayout idSectionLayout;
    /**
     * Selects which branch of the reply handler runs. It is also encrypted and sent, so the
     * request and the branch always agree on the code.
     */
    String parameterCode;
    /**
     * Set by the code "26" branch to the opposite of oldData: "N" gives "Y", anything else gives
     * "N".
     */
    String flag26;
    /**
     * Option items shared by every yes/no spinner (codes 16, 17, 18, 19, 20, 22, 23), indexed by
     * spinner position to find the picked code.
     */
    ArrayList<ListItem> idItemList;
    LinearLayout sectionDetailLayout;
    /**
     * Base64 text of the encrypted familyAttributeName, sent as "atriBute".
     */
    String encodedAttribute;
    /**
     * Raw oldData value from a code "25" reply.
     */
    String oldDataFlag25;
    /**
     * Display labels shared by all the yes/no spinners; each yes/no branch clears it before
     * refilling.
     */
    ArrayList<String> stringOptions;
    /**
     * Tribe items, looked up by occupationSpinner position to give tribeCode.
     */
    ArrayList<SchemeItem> cardTypeItemList;
    /**
     * Code of the option picked in disabilitySpinner; "Y" shows labelSectionLayout.
     */
    String districtValue;
    /**
     * Labels backing occupationSpinner for the tribe list; cleared when a tribe reply arrives.
     */
    ArrayList<String> districtItemList;
    /**
     * Electricity section items, looked up by eSectionSpinner position to give labelDetailValue.
     */
    ArrayList<SectionItem> choiceItems;
    Spinner houseTypeSpinner;
    /**
     * Saved selection used in edit mode. For the yes/no spinners "Y" selects the "Yes" label and
     * anything else selects "No"; for the ward and tribe spinners it is matched as a display name.
     */
    String savedYesNo;
    /**
     * Code of the option picked in isLandAvailableSpinner; "Y" shows acreTextLayout.
     */
    String landFlag;
    /**
     * Labels backing eSectionSpinner, in "code-name" form.
     */
    ArrayList<String> houseTypeOptions;
    /**
     * Code of the option picked in categorySpinner; "Y" opens the house scheme section.
     */
    String houseFlag;
    Spinner reasonSpinner;
    Spinner wardSpinner;
    /**
     * Reason items, looked up by reasonSpinner position to give dateLabelText.
     */
    ArrayList<ReasonItem> addressItems;
    Spinner electricitySpinner;
    /**
     * Code of the option picked in casteSpinner; "Y" shows vehicleLayout.
     */
    String religionValue;
    /**
     * Labels backing reasonSpinner; rebuilt from the Reasons array on every successful reply.
     */
    ArrayList<String> reasonLabels;
    Spinner eSectionSpinner;
    Spinner houseSchemeSpinner;
    /**
     * Items behind both houseSchemeSpinner (code 18) and houseTypeSpinner (code 23). Only one of
     * those branches runs per reply, since each needs its own parameterCode.
     */
    ArrayList<StringWrapperX> houseSchemeOptions;
    Spinner occupationSpinner;
    Spinner categorySpinner;
    /**
     * Labels behind both houseSchemeSpinner and houseTypeSpinner, paired with houseSchemeOptions.
     */
    ArrayList<String> educationList;
    Spinner waterConnectionSpinner;
    Spinner disabilitySpinner;
    /**
     * Plain value that is encrypted and sent as the rcNo parameter.
     */
    String pendingKey;
    /**
     * Reassigned to the default shared preferences after each successful reply, so from then on
     * the member key is read from and written to that store.
     */
    SharedPreferences preferences;
    Spinner casteSpinner;
    /**
     * Non-cancelable loading dialog, shown before the request and dismissed first thing in both
     * the success and error listeners.
     */
    ProgressDialog progressDialog;
    String pendingFlag;
    Spinner isLandAvailableSpinner;
    String pendingCode;
    EditText electionIdInput;
    Spinner isHouseAvailableSpinner;
    RecyclerView.o layoutManager;
    TextView oldDataLeftText;
    EditText landDetailInput;
    /**
     * Plain value that is encrypted and sent as the atriBute parameter.
     */
    String familyAttributeName;
    EditText consumerNoText;
    EditText landAreaInput;
    /**
     * Member key read from preferences just before encrypting; falls back to the literal "Error"
     * when nothing is stored yet.
     */
    String memberKeys;
    String applicationType;
    EditText pensionSchemeNameText;
    String encodedParameterCode;
    EditText bankAccountInput;
    TextView bankDisplayValueText;
    String oldDataValue;
    EditText rationCardInput;
    EditText acreInput;
    TextView landOptionLeftText;
    RadioButton radioButton;
    String houseTypeCode;
    EditText centInput;
    TextView emailDisplayText;
    String dateCodeText;
    EditText dateInput;
    TextView dateDisplayText;
    Button firstButton;
    String codeDetailValue;
    String activityCodeCopy;
    TextView flag26RightText;
    Button secondButton;
    String houseNameMal;
    LinearLayout unitSectionLayout;
    Button thirdButton;
    String houseAttrUrbanRural;
    String electricityFlag;
    LinearLayout homePlanSchemeLayout;
    Button fourthButton;
    String labelDetailValue;
    LinearLayout labelSectionLayout;
    EditText extraEditText;
    String rationNameEng;
    LinearLayout vehicleLayout;
    LinearLayout acreTextLayout;
    LinearLayout extraLayout;
    /**
     * Plaintext of the activity parameter; it is encrypted again on every call.
     */
    String activityName = "loadCardAtrVal";
    String address_code = "0";
    /**
     * Checked only by the house scheme restore: detailValueText is preselected there only when
     * this equals "18", regardless of editMode.
     */
    String editParameterCode = "0";
    /**
     * "1" puts every branch into restore mode, selecting saved values after each list grows. Any
     * other value leaves each spinner on its first entry, the "Select" label.
     */
    String editMode = "0";


    /**
     * Loads the options for the current parameterCode in one round trip and returns at once,
     * before any reply arrives. The order matters: the member key is read first, the four values
     * are encrypted with it, and the request is queued last. The reply then rotates the key and
     * fills the widgets. Calling this twice quickly sends both requests with the same key, because
     * the second read happens before the first reply stores a new one.
     */
    public void fetchAllAttributes() {

        // Must run before the encryption below, because each reply replaces this key and every
        // request is encrypted with the newest stored one.
        memberKeys = preferences.getString("member_keys", "Error");

        // Emptied before the request as well as when the Reasons array is read, so a failed or
        // non-success reply leaves the reason lists empty.
        reasonLabels.clear();
        addressItems.clear();

        try {
            // Every value follows the same pipeline: String.getBytes with the platform default
            // charset, CryptoUtils.aesEncrypt with cipherKey and memberKeys, then Base64 with
            // NO_WRAP. NO_WRAP keeps each result on one line with no trailing newline, which suits
            // a form parameter.
            byte[] cipherText = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), activityName.getBytes());
            encodedActivity = Base64.encodeToString(cipherText, Base64.NO_WRAP);

            byte[] cipherText2 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), pendingKey.getBytes());
            encodedRcNo = Base64.encodeToString(cipherText2, Base64.NO_WRAP);

            byte[] cipherText3 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), familyAttributeName.getBytes());
            encodedAttribute = Base64.encodeToString(cipherText3, Base64.NO_WRAP);

            byte[] cipherText4 = CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), parameterCode.getBytes());
            encodedParameterCode = Base64.encodeToString(cipherText4, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because the dialog is non-cancelable, every way out of the request must end in a
        // listener that dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new queue is created for each call, and this request is its only job.
        RequestQueue requestQueue2 = Volley.newRequestQueue(this);
        // The POST body comes from getParams below, not from the URL.
        StringRequest getMemberDataStringRequest = new StringRequest(Request.Method.POST, ApiUrls.cardAttributeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Logs the whole reply at error level under a fixed tag.
                Log.e("getAllAttributeResponse", response.toString());

                try {
                    // Any JSONException from here to the end of the success path jumps to the
                    // single catch below. That skips every later step, including the Reasons list.
                    JSONObject obj = new JSONObject(response.toString());
                    String status = obj.getString("status");
                    if (status.equals("success")) {

                        // getString throws when initKey is missing, so a success reply without it
                        // fills no widgets and does not rotate the key.
                        initKey = obj.getString("initKey");

                        // The server returns the key to use for the next request
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // apply writes to disk in the background but updates the in-memory value
                        // at once, so the next fetchAllAttributes reads the new key straight away.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // Every branch compares the same parameterCode, so at most one of the
                        // option-list branches below runs. Codes with no branch still go on to the
                        // Reasons list.
                        if (parameterCode.equals("13")) {
                            // A missing getallWard key throws and ends the handler. An empty array
                            // skips the branch and leaves wardSpinner unchanged.
                            JSONArray states = obj.getJSONArray("getallWard");
                            if (states.length() >= 1) {

                                remarksList.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    WardItem item = new WardItem();

                                    // On the first server entry a "Select" label is put in front,
                                    // which shifts every server label up one position. For wards A
                                    // and B, remarksList becomes ["Select", A, B].
                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        personDetails.add(item);
                                        remarksList.add(  "Select");
                                        // The adapter is rebuilt and the listener re-registered on
                                        // every pass; only the ones from the final pass, holding
                                        // the full list, stay attached.
                                        wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, remarksList));
                                    }

                                    item.setCode(jsonObject.optString(  "urbanruralwardcd"));
                                    item.setName(jsonObject.optString(  "urbrurwardnamemal"));
                                    personDetails.add(item);
                                    remarksList.add(jsonObject.optString(  "urbrurwardnamemal"));
                                    wardSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, remarksList));
                                    wardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            // Spinner position i indexes personDetails directly,
                                            // which is why both lists are filled in the same
                                            // order.
                                            WardItem item = personDetails.get(i);
                                            referenceCodeText = item.getCode();
                                            wardSpinner.getSelectedItemPosition();


                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });


                                    // In edit mode the ward is restored by name.
                                    // ArrayAdapter.getPosition compares labels with equals, so
                                    // savedYesNo must equal a urbrurwardnamemal value exactly.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter adapter = (ArrayAdapter) wardSpinner.getAdapter();
                                        wardSpinner.setSelection(adapter.getPosition(savedYesNo));
                                    }
                                }
                            }
                        }

                        // Electricity branch: a yes/no list from eleYorN. Picking the option whose
                        // code is "Y" opens a second spinner of sections, read from eleSectionCode
                        // in the same reply.
                        if (parameterCode.equals("16")) {
                            // The code in each option tells yes from no; the Name text is only
                            // what the user sees.
                            JSONArray states = obj.getJSONArray("eleYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        electricitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    electricitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    electricitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            // electricityFlag is overwritten for every pick,
                                            // including position 0, but layouts change only for a
                                            // real option.
                                            ListItem item = idItemList.get(i);
                                            electricityFlag = item.getCode();
                                            int postiton = electricitySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (electricityFlag.equals("Y")) {

                                                    idSectionLayout.setVisibility(View.VISIBLE);
                                                    sectionDetailLayout.setVisibility(View.VISIBLE);

                                                    try {
                                                        // obj is the reply object captured by this listener.
                                                        // The section list is parsed from it each time "Y"
                                                        // is picked, with no new request.
                                                        JSONArray ward = obj.getJSONArray("eleSectionCode");
                                                        for (int j = 0; j < ward.length(); j++) {
                                                            JSONObject jsonObjectward = ward.getJSONObject(j);
                                                            SectionItem sectionsItem = new SectionItem();
                                                            if (j == 0) {
                                                                sectionsItem.setCode("0");
                                                                sectionsItem.setName(  "Select");
                                                                choiceItems.add(sectionsItem);
                                                                houseTypeOptions.add(  "Select");
                                                                eSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item,houseTypeOptions));
                                                            }
                                                            sectionsItem.setCode(jsonObjectward.optString("sectionCode"));
                                                            sectionsItem.setName(jsonObjectward.optString("sectionName"));
                                                            choiceItems.add(sectionsItem);
                                                            // Sections are shown as code and name joined by a
                                                            // hyphen; for example, sectionCode "S1" and
                                                            // sectionName "Town" give "S1-Town". In edit mode
                                                            // detailValueText must be in this joined form to be
                                                            // found.
                                                            String houseNameEng = jsonObjectward.optString("sectionCode")+"-"+jsonObjectward.optString("sectionName");
                                                            houseTypeOptions.add(houseNameEng);
                                                            eSectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, houseTypeOptions));

                                                            eSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    SectionItem item;
                                                                    item = choiceItems.get(i);
                                                                    // Only the section code is kept, not the joined
                                                                    // label.
                                                                    labelDetailValue = item.getCode();

                                                                    eSectionSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });

                                                            // Restores the saved section and puts
                                                            // addressCodeText into consumerNoText, repeated on
                                                            // every pass of the section loop.
                                                            if (editMode.equals("1")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) eSectionSpinner.getAdapter();
                                                                eSectionSpinner.setSelection(adapter.getPosition(detailValueText));
                                                                consumerNoText.setText(addressCodeText);
                                                            }


                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    // Hiding the layouts does not clear
                                                    // labelDetailValue, so a section picked earlier
                                                    // stays in that field.
                                                    idSectionLayout.setVisibility(View.GONE);
                                                    sectionDetailLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the yes/no choice by label: savedYesNo "Y" looks
                                    // for the entry named "Yes", and every other value looks for
                                    // "No". Both labels must match the Name text the server sends.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) electricitySpinner.getAdapter();
                                            electricitySpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) electricitySpinner.getAdapter();
                                            electricitySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }

                        // Water branch: same yes/no pattern from waterYorN, but "Y" only shows
                        // unitSectionLayout and loads no nested list.
                        if (parameterCode.equals("17")) {
                            JSONArray states = obj.getJSONArray("waterYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        waterConnectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    waterConnectionSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    waterConnectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // otherValueText takes the code of the picked option
                                            // and decides whether the unit section shows.
                                            otherValueText = item.getCode();
                                            int postiton = waterConnectionSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (otherValueText.equals("Y")) {

                                                    unitSectionLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    unitSectionLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // In edit mode with "Y", the saved amount goes into
                                    // landAreaInput; with any other value that input is left
                                    // alone.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) waterConnectionSpinner.getAdapter();
                                            waterConnectionSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            landAreaInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) waterConnectionSpinner.getAdapter();
                                            waterConnectionSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }

                            }
                        }


                        // House branch: yes/no from houseYorN. "Y" shows homePlanSchemeLayout and
                        // fills houseSchemeSpinner from the houseScheme array in the same reply.
                        if (parameterCode.equals("18")) {
                            JSONArray states = obj.getJSONArray("houseYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        categorySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    categorySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // houseFlag takes the code of the picked option; only
                                            // "Y" loads the scheme list.
                                            houseFlag = item.getCode();

                                            int postiton = categorySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (houseFlag.equals("Y")) {


                                                    // Clears the labels each time "Y" is picked, so
                                                    // repeated picks rebuild the scheme labels from the
                                                    // start.
                                                    educationList.clear();

                                                    homePlanSchemeLayout.setVisibility(View.VISIBLE);

                                                    try {
                                                        // A missing houseScheme key is caught just below.
                                                        // The layout stays visible with whatever the spinner
                                                        // already holds.
                                                        JSONArray ageItems = obj.getJSONArray("houseScheme");
                                                        for (int j = 0; j < ageItems.length(); j++) {
                                                            JSONObject jsonObjectAge = ageItems.getJSONObject(j);
                                                            StringWrapperX sectionItem1 = new StringWrapperX();
                                                            if (j == 0) {
                                                                sectionItem1.setCode("0");
                                                                sectionItem1.setName(  "Select");
                                                                houseSchemeOptions.add(sectionItem1);
                                                                educationList.add(  "Select");
                                                                houseSchemeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));
                                                            }
                                                            sectionItem1.setCode(jsonObjectAge.optString("houseSchemeCode"));
                                                            sectionItem1.setName(jsonObjectAge.optString("houseSchemeName"));
                                                            houseSchemeOptions.add(sectionItem1);
                                                            educationList.add(jsonObjectAge.optString("houseSchemeName"));
                                                            houseSchemeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));

                                                            houseSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    StringWrapperX item;
                                                                    item = houseSchemeOptions.get(i);
                                                                    houseSchemeCode = item.getCode();

                                                                    houseSchemeSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });

                                                            // Uses editParameterCode, not editMode, so a saved
                                                            // scheme is restored only when editParameterCode
                                                            // equals "18".
                                                            if (editParameterCode.equals("18")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) houseSchemeSpinner.getAdapter();
                                                                houseSchemeSpinner.setSelection(adapter.getPosition(detailValueText));
                                                            }



                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    homePlanSchemeLayout.setVisibility(View.GONE);


                                                }
                                            }
                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the house yes/no by the "Yes" or "No" label, in the
                                    // same way as the other yes/no branches.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) categorySpinner.getAdapter();
                                            categorySpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) categorySpinner.getAdapter();
                                            categorySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }


                            }
                        }

                        // Welfare branch: yes/no from welfareYorN, where "Y" shows
                        // labelSectionLayout. In edit mode a "Y" puts detailValueText into
                        // pensionSchemeNameText.
                        if (parameterCode.equals("19")) {
                            JSONArray states = obj.getJSONArray("welfareYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        disabilitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    disabilitySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    disabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // districtValue takes the code of the picked option,
                                            // which decides whether labelSectionLayout shows.
                                            districtValue = item.getCode();
                                            int postiton = disabilitySpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (districtValue.equals("Y")) {

                                                    labelSectionLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    labelSectionLayout.setVisibility(View.GONE);


                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) disabilitySpinner.getAdapter();
                                            disabilitySpinner.setSelection(adapter.getPosition(  "Yes"));
                                            pensionSchemeNameText.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) disabilitySpinner.getAdapter();
                                            disabilitySpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }

                                }
                            }
                        }


                        // Vehicle branch: yes/no from vehicleYorN, where "Y" shows vehicleLayout.
                        // In edit mode a "Y" puts detailValueText into rationCardInput.
                        if (parameterCode.equals("20")) {
                            JSONArray states = obj.getJSONArray("vehicleYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        casteSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    casteSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    casteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            // religionValue takes the code of the picked option,
                                            // which decides whether vehicleLayout shows.
                                            religionValue = item.getCode();
                                            int postiton = casteSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (religionValue.equals("Y")) {

                                                    vehicleLayout.setVisibility(View.VISIBLE);

                                                } else {

                                                    vehicleLayout.setVisibility(View.GONE);


                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });


                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) casteSpinner.getAdapter();
                                            casteSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            rationCardInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) casteSpinner.getAdapter();
                                            casteSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }

                        // Tribe branch: a plain list with no yes/no step. Its leading label comes
                        // from R.string.select, so it follows the app's locale, unlike the fixed
                        // "Select" used elsewhere.
                        if (parameterCode.equals("21")) {

                            JSONArray states = obj.getJSONArray("tribe");
                            if (states.length() >= 1) {

                                // Only the labels are cleared here; the item list is appended to
                                // in step with them.
                                districtItemList.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    SchemeItem item = new SchemeItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  getString(R.string.select));
                                        cardTypeItemList.add(item);
                                        districtItemList.add(  getString(R.string.select));
                                        occupationSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, districtItemList));
                                    }

                                    item.setCode(jsonObject.optString(  "tribe_code"));
                                    item.setName(jsonObject.optString(  "tribe_name"));
                                    cardTypeItemList.add(item);
                                    districtItemList.add(jsonObject.optString(  "tribe_name"));
                                    occupationSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, districtItemList));
                                    occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            SchemeItem item = cardTypeItemList.get(i);

                                            tribeCode = item.getCode();

                                            occupationSpinner.getSelectedItemPosition();


                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // Restores the tribe by name: savedYesNo must equal a
                                    // tribe_name value for getPosition to find it.
                                    if (editMode.equals("1")) {
                                        ArrayAdapter adapter = (ArrayAdapter) occupationSpinner.getAdapter();
                                        occupationSpinner.setSelection(adapter.getPosition(savedYesNo));
                                    }

                                }
                            }
                        }

                        // Land branch: yes/no from landYorN. "Y" shows acreTextLayout and loads no
                        // nested list.
                        if (parameterCode.equals("22")) {
                            JSONArray states = obj.getJSONArray("landYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        isLandAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    isLandAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    isLandAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            landFlag = item.getCode();
                                            int postiton = isLandAvailableSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry

                                            if (postiton != 0) {
                                                if (landFlag.equals("Y")) {
                                                    acreTextLayout.setVisibility(View.VISIBLE);
                                                    // Resets acreInput to "0" every time "Y" is picked,
                                                    // replacing anything typed or restored there.
                                                    acreInput.setText(  "0");

                                                } else {
                                                    acreTextLayout.setVisibility(View.GONE);

                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // In edit mode a "Y" restores the saved amount into centInput,
                                    // while acreInput is left to the listener's reset.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) isLandAvailableSpinner.getAdapter();
                                            isLandAvailableSpinner.setSelection(adapter.getPosition(  "Yes"));
                                            centInput.setText(detailValueText);
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) isLandAvailableSpinner.getAdapter();
                                            isLandAvailableSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }


                                }

                            }
                        }


                        // Own-house branch: yes/no from ownhouseYorN. "Y" shows cardSectionLayout
                        // and extraLayout and fills houseTypeSpinner from the houseType array. It
                        // uses the same houseSchemeOptions and educationList as the house scheme
                        // spinner.
                        if (parameterCode.equals("23")) {
                            JSONArray states = obj.getJSONArray("ownhouseYorN");
                            if (states.length() >= 1) {

                                stringOptions.clear();

                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject jsonObject = states.getJSONObject(i);
                                    ListItem item = new ListItem();

                                    if (i == 0) {
                                        item.setCode("0");
                                        item.setName(  "Select");
                                        idItemList.add(item);
                                        stringOptions.add(  "Select");
                                        isHouseAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    }

                                    item.setCode(jsonObject.optString(  "code"));
                                    item.setName(jsonObject.optString("Name"));
                                    idItemList.add(item);
                                    stringOptions.add(jsonObject.optString("Name"));
                                    isHouseAvailableSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, stringOptions));
                                    isHouseAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            ListItem item = idItemList.get(i);
                                            ownHouseFlag = item.getCode();
                                            int postiton = isHouseAvailableSpinner.getSelectedItemPosition();
                                            // Position 0 is the "Select" entry
                                            if (postiton != 0) {
                                                if (ownHouseFlag.equals("Y")) {

                                                    cardSectionLayout.setVisibility(View.VISIBLE);
                                                    extraLayout.setVisibility(View.VISIBLE);
                                                    try {
                                                        JSONArray ward = obj.getJSONArray("houseType");
                                                        for (int j = 0; j < ward.length(); j++) {
                                                            JSONObject jsonObjectward = ward.getJSONObject(j);
                                                            StringWrapperX sectionItem = new StringWrapperX();
                                                            if (j == 0) {
                                                                sectionItem.setCode("0");
                                                                sectionItem.setName(   "Select");
                                                                houseSchemeOptions.add(sectionItem);
                                                                educationList.add(  "Select");
                                                                houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));
                                                            }
                                                            // House types are read from house_code and
                                                            // house_name, not from the houseScheme keys used for
                                                            // the scheme list.
                                                            sectionItem.setCode(jsonObjectward.optString("house_code"));
                                                            sectionItem.setName(jsonObjectward.optString("house_name"));
                                                            houseSchemeOptions.add(sectionItem);
                                                            educationList.add(jsonObjectward.optString("house_name"));
                                                            houseTypeSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, educationList));

                                                            houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    StringWrapperX item;
                                                                    item = houseSchemeOptions.get(i);
                                                                    houseTypeCode = item.getCode();
                                                                    houseTypeSpinner.getSelectedItemPosition();


                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                }
                                                            });


                                                            // Restores the house type by its house_name label
                                                            // and puts addressCodeText into bankAccountInput.
                                                            if (editMode.equals("1")) {
                                                                ArrayAdapter adapter = (ArrayAdapter) houseTypeSpinner.getAdapter();
                                                                houseTypeSpinner.setSelection(adapter.getPosition(detailValueText));
                                                                bankAccountInput.setText(addressCodeText);
                                                            }


                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    // Hiding these sections leaves houseTypeCode as it
                                                    // was.
                                                    cardSectionLayout.setVisibility(View.GONE);
                                                    extraLayout.setVisibility(View.GONE);

                                                }
                                            }

                                        }


                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // The own-house yes/no is restored by the "Yes" or "No" label,
                                    // like the other yes/no branches.
                                    if (editMode.equals("1")) {
                                        if (savedYesNo.equals("Y")) {
                                            ArrayAdapter adapter = (ArrayAdapter) isHouseAvailableSpinner.getAdapter();
                                            isHouseAvailableSpinner.setSelection(adapter.getPosition(  "Yes"));
                                        } else {
                                            ArrayAdapter adapter = (ArrayAdapter) isHouseAvailableSpinner.getAdapter();
                                            isHouseAvailableSpinner.setSelection(adapter.getPosition(  "No"));
                                        }
                                    }
                                }
                            }
                        }



                        // Codes "24" to "26" fill no spinner. Each reads one oldData value, shows
                        // it on the left label, and puts the opposite on the right label and in a
                        // flag. For example, oldData "N" shows no on the left, yes on the right,
                        // and sets landLabelText to "Y".
                        if (parameterCode.equals("24")) {


                            oldDataValue = obj.getString("oldData");
                            if (oldDataValue.equals("N")) {
                                oldDataLeftText.setText(  getString(R.string.no));
                                bankDisplayValueText.setText(  getString(R.string.yes));
                                landLabelText = "Y";

                            } else {
                                oldDataLeftText.setText(  getString(R.string.yes));
                                bankDisplayValueText.setText(  getString(R.string.no));
                                landLabelText = "N";
                            }
                        }

                        // Unlike codes "24" and "26", this branch tests for "Y". So an oldData
                        // value that is neither "Y" nor "N" yields dateValueText "Y" here but "N"
                        // in the other two branches.
                        if (parameterCode.equals("25")) {
                            oldDataFlag25 = obj.getString("oldData");
                            if (oldDataFlag25.equals("Y")) {
                                // Uses the R.string.yse and R.string.noe resources rather than
                                // R.string.yes and R.string.no.
                                landOptionLeftText.setText(  getString(R.string.yse));
                                emailDisplayText.setText(getString(R.string.noe));
                                dateValueText = "N";

                            } else {
                                landOptionLeftText.setText(getString(R.string.noe));
                                emailDisplayText.setText(  getString(R.string.yse));
                                dateValueText = "Y";
                            }

                        }
                        // Same mapping as code "24" with the yse/noe strings: oldData "N" gives
                        // flag26 "Y", and anything else gives "N".
                        if (parameterCode.equals("26")) {

                            oldDataFlag26 = obj.getString("oldData");
                            if (oldDataFlag26.equals("N")) {
                                dateDisplayText.setText(  getString(R.string.noe));
                                flag26RightText.setText(getString(R.string.yse));
                                flag26 = "Y";

                            } else {
                                dateDisplayText.setText(getString(R.string.yse));
                                flag26RightText.setText(  getString(R.string.noe));
                                flag26 = "N";
                            }

                        }


                        // Read on every successful reply, whatever parameterCode is. If Reasons is
                        // missing, getJSONArray throws after the branch above has already updated
                        // its widgets, and the reason spinner stays empty.
                        JSONArray states = obj.getJSONArray("Reasons");
                        // Cleared again because the key handling and branches above run between
                        // the earlier clear and this loop. Rebuilding from empty keeps labels and
                        // items in the same order.
                        addressItems.clear();
                        reasonLabels.clear();
                        for (int i = 0; i < states.length(); i++) {
                            JSONObject jsonObject = states.getJSONObject(i);
                            ReasonItem item = new ReasonItem();

                            // The same "Select" first-position rule as the other lists, so reason
                            // labels start at position 1.
                            if (i == 0) {
                                item.setCode("0");
                                item.setName(  "Select");
                                addressItems.add(item);
                                reasonLabels.add(  "Select");
                                reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            }

                            item.setCode(jsonObject.optString("reason_code"));
                            item.setName(jsonObject.optString("reason_description"));
                            addressItems.add(item);
                            reasonLabels.add(jsonObject.optString("reason_description"));
                            reasonSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    ReasonItem item = addressItems.get(i);
                                    // dateLabelText holds the reason_code of the pick; position 0
                                    // yields the code stored at the front of the list.
                                    dateLabelText = item.getCode();
                                    reasonSpinner.getSelectedItemPosition();


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // savedReason is compared with reason_description labels, so a saved
                            // code would not be found.
                            if (editMode.equals("1")) {
                                ArrayAdapter adapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                reasonSpinner.setSelection(adapter.getPosition(savedReason));
                            }



                        }


                    } else if (status.equals("error")) {

                        // The raw reply is parsed again to reach data.errorMessage. A missing data
                        // or errorMessage key throws into the catch below, and then no dialog is
                        // shown.
                        JSONObject data = new JSONObject(response);
                        JSONObject dataError = data.getJSONObject("data");
                        String errorMessage = dataError.getString("errorMessage");
                        // The server's "Invalid Activity" message is shown as "Network Slow"; any
                        // other message is shown as sent. A status other than "success" or "error"
                        // shows nothing, because the dialog is already dismissed.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(GeneralActivity.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismissed before anything else so the non-cancelable dialog never stays open
                // after a failure.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Checked in order: the first type gets only the log line, a TimeoutError gets a
                // toast, and every other error gets a dialog.
                if (volleyError instanceof b.a.a.j) {
                    // no message is shown for this error type
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),   "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(GeneralActivity.this, "Error Loading State List", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so it sends the encoded
                // fields as they stand at that moment, not when fetchAllAttributes started.
                Map<String, String> params = new HashMap<>();

                // Parameter names are sent exactly as written here, including the mixed-case
                // "atriBute".
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                params.put("parameterCode", encodedParameterCode);
                params.put("rcNo", encodedRcNo);
                return params;
            }

        };
        // Starts with a 5000 ms timeout and uses Volley's default retry count and backoff
        // multiplier. With those defaults there is one retry, with the timeout grown from 5000 to
        // 10000 ms. A retry resends the same encrypted values.
        getMemberDataStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queuing starts the request in the background. Results reach the widgets only through the
        // two listeners above.
        requestQueue2.add(getMemberDataStringRequest);
    }

}
