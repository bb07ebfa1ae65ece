package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.Volley;

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapters.FamilyMemberAdapter;
import in.gov.telvolix.enterationcard.models.BankDistrict;
import in.gov.telvolix.enterationcard.models.Disease;
import in.gov.telvolix.enterationcard.models.ElectricitySection;
import in.gov.telvolix.enterationcard.models.FamilyMember;
import in.gov.telvolix.enterationcard.models.HouseScheme;
import in.gov.telvolix.enterationcard.models.HouseType;
import in.gov.telvolix.enterationcard.models.Localbody;
import in.gov.telvolix.enterationcard.models.MemberEntry;
import in.gov.telvolix.enterationcard.models.Profession;
import in.gov.telvolix.enterationcard.models.Tribe;
import in.gov.telvolix.enterationcard.models.WidowCategory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCConversion extends AppCompatActivity implements View.OnClickListener {
    /**
     * Default shared preferences. The rolling request key lives under member_keys, and onCreate
     * also reads the IV, init hash and card number from here. Success handlers reassign this field
     * to the same default preferences before writing the new key, so reads and writes go to one
     * store.
     */
    SharedPreferences prefs;
    Toolbar toolbar;
    /**
     * Shared by every request in this class. Each caller sets the Loading message, shows the
     * dialog and makes it non-cancelable, and both the success and the error listener of that
     * request dismiss it. Back therefore cannot close the dialog while a call is in flight.
     */
    ProgressDialog progressDialog;
    LinearLayout rationCardDetailsLayout,fourWheelerLayout,allRationCardDataLayout,memberDetailsLayout,listMembersLayout,vehicleLayout,electricityLayout,homeLayout,homePlanLayout,landOccupiedLayout,isBplLayout;
    LinearLayout niralambaLayout,rogamLayout,asrayamLayout,memberEditLayout;
    /**
     * Holds the section chooser. When it is gone the user is inside a section, and
     * onOptionsItemSelected decides between restarting this screen and leaving to the services
     * list by exactly that visibility.
     */
    RelativeLayout firstSectionLayout;
    File savedPreviewFile,previewFile;
    /**
     * Text inputs read by validateCardData and validateMemberData, which trim them into the plain
     * value fields that the save methods then encrypt. During prefill and member editing, setText
     * calls put server values back into them.
     */
    EditText vehicleRegNoEdit,centEdit,acreEdit,consumerNoEdit,squareFeetEdit,bplSerialEdit,asryaIdEdit,memberIncomeEdit;
    RadioGroup electricityRadioGroup,bplRadioGroup,landRadioGroup,homeRadioGroup,homePlanRadioGroup,fourWheelerRadioGroup,purambokkRadioGroup,toiletRadioGroup,niralambaRadioGroup;
    RadioGroup drinkingWaterRadioGroup,taxiRadioGroup,marakaRogamRadioGroup,asrayamRadioGroup,annapoornaRadioGroup,incomeTaxRadioGroup;
    RadioGroup manasShareeRadioGroup,ottisamRadioGroup,parasahayamRadioGroup,transgenderRadioGroup;
    /**
     * Each field holds the button found for the latest checkedId of its group. The listeners
     * compare that button's label with Yes and No, so the layout's button texts must match those
     * words exactly for the flags to change.
     */
    RadioButton electricityRadio,bplRadio,landRadio,homeRadio,homePlanRadio,fourWheelerRadio,purambokkRadio,drinkingWaterRadio,toiletRadio,taxiRadio,transgenderRadio,incomeTaxRadio,annapoornaRadio;
    RadioButton manasShareeRadio,ottisamRadio,parasahayamRadio,marakaRogamRadio,asrayamRadio,niralambaRadio;
    /**
     * Each spinner is paired with an object list and a names list below. The row position a
     * spinner reports is used directly as an index into its object list.
     */
    Spinner districtSpinner,villageSpinner,electricitySectionSpinner,houseStatusSpinner,housePlanSchemeSpinner,familyCommunitySpinner,memberBplSpinner,widowCategorySpinner,localBodySpinner,diseaseSpinner,professionSpinner;
    Button saveCardButton,updateMemberButton;
    TextView applNoText,proceedNextText,previewText,memberNameText;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy. Every request this screen makes
     * goes through this one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Plain action names. Each is encrypted with the current key and sent as the activity
     * parameter. Several requests share one URL and differ only in this value and their other
     * fields.
     */
    String bankDistrictAction="getBank_district",previewAction="getPreview",widowTypeAction="loadWidowType",diseaseAction="loadDisease",editIncompleteAction="editIncomplete";
    String familySaveAction="FamilySave",cSaveAction="CSave",sectionsAction="getAllEsection",houseTypeAction="getHousetype",houseSchemeAction="getHouseSchemes";
    String tribeAction="gettribecode",loadDetailsAction="LoadDetails",localbodyAction="loadLocalbody",professionAction="getProfession";
    /**
     * editMode is set only by the member broadcast, and the value 1 makes the member list loaders
     * preselect that member's saved values. applNumber 0 means no saved application yet: the
     * member section stays locked and the card save sends an empty appl_number. memberFunCode goes
     * with the widow, disease and asraya list requests; functionCode goes with the card lists,
     * professions and BPL requests.
     */
    String editMode="0",objectionsFlag="0",wdCheckValue="Y",appStatus="",memberFunCode="2",functionCode="55",applNumber="0";
    /**
     * Y/N answers for the card questions. The radio listeners set them. loadApplicationDetails
     * overwrites them with the saved answers and then checks the matching radios, whose listeners
     * set them again from the checked button.
     */
    String electricityFlag="",ownHouseFlag="",landFlag="",houseSchemeFlag="",electricitySectionName="",submittedDate="",bplDistrictCode="";
    /**
     * Member answers start as N. The broadcast replaces the annapoorna, income tax, manasikam and
     * autism flags with the chosen member's values, while transgenderFlag changes only through its
     * radio. bplMemberSerial comes from the saved card and picks the BPL member row.
     */
    String transgenderFlag="N",annapoornaFlag="N",incomeTaxFlag="N",manasikamFlag="N",autismFlag="N",addedWidowCategory="",bplMemberSerial="";
    String electricitySectionCode="",vehicleTaxiFlag="N",tribeCodeValue="",bplIncludedFlag="",selfGovBodyName="",bplSerialNo="",houseSchemeCodeValue="";
    String houseAcquireScheme="",waterFacilityFlag="",toiletFlag="",purambokkuFlag="",houseTypeValue="",fourWheelerFlag="";
    /**
     * memberKey mirrors the member_keys preference: most methods re-read it before encrypting, and
     * every success handler replaces it with the returned initKey. serviceIv and initHash are
     * assigned only in onCreate, and initHash is sent unencrypted with each request.
     */
    String memberKey,serviceIv,rationCardNo,rationCardNumber,initHash,asryaId,vehicleRegNo,bplMemberCode,widowTypeCode,districtCode,landAcre,landCentValue;
    /**
     * Codes taken from spinner selections, such as selectedSectionCode, tribeCode,
     * houseSchemeCode, houseTypeCode and localbodyCode, plus text copied from the EditTexts during
     * validation. A code stays null until its spinner has a non-placeholder row selected.
     */
    String consumerNoValue,houseAreaValue,parasahayamStatus,addedIncome,selectedSectionCode,tribeCode,houseSchemeCode,houseTypeCode,localbodyCode,bplMemberName;
    String editIncompleteFlag,remarkIncomplete,memberSerialNo,addedProfession,professionCode,addedAsrayaLocalbody,addedLcIdNo,bplSerialValue,addedDiseaseName;
    String niralambaStatus,marakaRogamStatus,incomeAmount,addedName,dependedStatus,tsoCodePart,selectedLocalbodyCode,selectedDiseaseCode,electricityConsumerNo;
    /**
     * Saved card values read by loadApplicationDetails. vehicleRegistration refills the
     * registration box, landCents the cent box and houseSizeSqft the square feet box.
     */
    String vehicleRegistration,priorNonPrior,landCents,houseSizeSqft,familyMemberTaxPayee,drinkWaterProject,waterConsumerNo;
    /**
     * Encrypted, Base64 parameter values shared between methods. Each method assigns its own
     * values before queueing. Volley calls getParams only when it builds the request body, so
     * getParams reads these fields at send time, not at queue time.
     */
    String encodedActivity,encodedRcNo,encodedFunCode,encodedDetailsActivity,encodedPreviewActivity,encodedApplNumber,encodedRationNo,encodedObjections,encodedWdCheck;
    String encodedEcCheck,encodedElectricId,encodedConsumerNo,encodedHouseStatus,encodedHouseType,encodedHouseArea,encodedLandCheck,encodedLandAcre,encodedLandCent;
    String encodedHouseScheme,encodedHouseSchemeId,encodedTribeCode,encodedPurambokku,encodedWaterFacility,encodedToilet,encodedVehicleStatus,encodedVehicleTaxi,encodedVehicleRegNo;
    String encodedBplInclude,encodedBplDist,encodedBplPlace,encodedBplName,encodedBplSlno,encodedApplNo,encodedTsoCode,encodedDistCode;
    String encodedSerialNo,encodedProfessionId,encodedAnnapoorna,encodedIncomeTax,encodedIncome,encodedMentalStatus,encodedAutism,encodedWidowStatus,encodedWidowType;
    String encodedDiseaseStatus,encodedDiseaseType,encodedAsrayaStatus,encodedAsrayaLbCode,encodedAsrayaId,encodedParasahayam,encodedTransgender;
    /**
     * Step labels shown by the two StateProgressBar views; both sections use the same three steps.
     */
    String[] cardStepLabels={"Card Details","Member Details","Upload Certificate"};
    String[] memberStepLabels={"Card Details","Member Details","Upload Certificate"};
    /**
     * Each object list holds model entries, and its names list holds the matching spinner labels.
     * Index 0 of both is the Select placeholder, so index n of the objects matches spinner row n.
     * Clearing one list without the other would break that pairing.
     */
    ArrayList<ElectricitySection> electricitySections;
    ArrayList<String> electricitySectionNames;
    ArrayList<Tribe> tribes;
    ArrayList<String> tribeNames;
    ArrayList<HouseType> houseTypes;
    ArrayList<String> houseTypeNames;
    ArrayList<HouseScheme> houseSchemes;
    ArrayList<String> houseSchemeNames;
    /**
     * Card members for the BPL member spinner, with the Select Member placeholder at index 0.
     * loadApplicationDetails fills it from familydata.
     */
    ArrayList<MemberEntry> members;
    ArrayList<String> memberNames;
    ArrayList<BankDistrict> bankDistricts;
    ArrayList<String> bankDistrictNames;
    ArrayList<WidowCategory> widowCategories;
    ArrayList<String> widowCategoryNames;
    ArrayList<Localbody> villageEntries,localbodyEntries;
    ArrayList<String> villageNames,localbodyNames;
    ArrayList<Profession> professions;
    ArrayList<String> professionNames;
    ArrayList<Disease> diseases;
    ArrayList<String> diseaseNames;
    StateProgressBar cardProgressBar,memberProgressBar;
    /**
     * Horizontal list of the family members returned by loadApplicationDetails; its adapter is set
     * once that data arrives.
     */
    RecyclerView memberRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter memberAdapter;
    /**
     * Display models for the member list, filled in loadApplicationDetails and handed to
     * FamilyMemberAdapter.
     */
    private List<FamilyMember> familyMembers;

    /**
     * Fills the member form from a local broadcast with action conversionMember, which is
     * registered only between onResume and onPause. It swaps the member list for the edit form,
     * copies the member's saved answers into fields, and starts loadProfessions, whose response
     * begins the chain that checks the widow, disease and asraya radios. Each Y test calls equals
     * on an extra, so the sender must include every one of these keys.
     */
    public BroadcastReceiver memberUpdateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listMembersLayout.setVisibility(View.GONE);
            memberEditLayout.setVisibility(View.VISIBLE);
            // Serial number of the member being edited; saveMemberDetails sends it as sl_no to
            // address this member.
            memberSerialNo= intent.getStringExtra("newSerialNumber");
            addedProfession= intent.getStringExtra("getAddedProffesion");
            addedName= intent.getStringExtra("getAddedName");
            addedIncome= intent.getStringExtra("getAddedIncome");
            incomeTaxFlag= intent.getStringExtra("getAddedtaxPayee");
            annapoornaFlag= intent.getStringExtra("getAddedAnnapoorna");
            manasikamFlag= intent.getStringExtra("getAddedManasikamSharirikm");
            autismFlag= intent.getStringExtra("getAddedAutism");
            parasahayamStatus= intent.getStringExtra("getAddedParaSahaym");
            niralambaStatus= intent.getStringExtra("getAddedNiralamba");
            addedWidowCategory= intent.getStringExtra("getAddedWidowCategory");
            dependedStatus= intent.getStringExtra("getDepended");
            marakaRogamStatus= intent.getStringExtra("getAddedMarakaRogam");
            addedDiseaseName= intent.getStringExtra("getAddedDeseaseName");
            addedAsrayaLocalbody= intent.getStringExtra("getAddedAsryLocalBody");
            addedLcIdNo= intent.getStringExtra("getAddedLcIdNo");
            // Taken from the sender. The value 1 makes loadWidowCategories, loadDiseases,
            // loadAsrayaLocalbodies and loadProfessions preselect this member's saved entries once
            // their lists arrive.
            editMode= intent.getStringExtra("setEditString");
            // Name and income are shown at once; the income box is read again by
            // validateMemberData before saving.
            memberNameText.setText(addedName);
            memberIncomeEdit.setText(addedIncome);

            // Requested before the radios below are checked. Those checks only fire listeners that
            // set flags, so this is the only request the broadcast starts.
            loadProfessions();
            // RadioGroup.check fires the group's listener only when the checked button changes, so
            // re-checking the same answer leaves the flag as the broadcast set it.
            if (annapoornaFlag.equals("Y")){
                annapoornaRadioGroup.check(R.id.radioAnnapoornaYes);
            }else {
                annapoornaRadioGroup.check(R.id.radioAnnapoornaNo);
            }
            if (incomeTaxFlag.equals("Y")){
                incomeTaxRadioGroup.check(R.id.radioIncomeTaxYes);
            }else {
                incomeTaxRadioGroup.check(R.id.radioIncomeTaxNo);
            }
            if (manasikamFlag.equals("Y")){
                manasShareeRadioGroup.check(R.id.radioManasShareeYes);
            }else {
                manasShareeRadioGroup.check(R.id.radioManasShareeNo);
            }
            if (autismFlag.equals("Y")){
                ottisamRadioGroup.check(R.id.radioOttisamYes);
            }else {
                ottisamRadioGroup.check(R.id.radioOttisamNo);
            }
            if (parasahayamStatus.equals("Y")){
                parasahayamRadioGroup.check(R.id.radioParasahayamYes);
            }else {
                parasahayamRadioGroup.check(R.id.radioParasahayamNo);
            }
        }
    };

    /**
     * Fetches the widow categories for the member form from the member endpoint, sending the
     * member function code and the fixed Y value as wd_check. It runs when the widow radio turns
     * Yes, including the check made in loadProfessions' response. Its own response continues the
     * chain to the disease and asraya radios.
     */
    public void loadWidowCategories(){
        // Re-read the key from preferences, because the previous success handler stored the newest
        // one there. When nothing is stored, the literal Error is used as the key.
        memberKey = prefs.getString("member_keys","Error");
        // Both lists are emptied together, so on this reload the placeholder at index 0 and the
        // server rows stay aligned.
        widowCategories.clear();
        widowCategoryNames.clear();
        try {
            // Each value is AES-encrypted with the stored IV and the current key, then
            // Base64-encoded without line breaks so it travels as a single form field. If
            // encryption throws, the catch only prints the trace, and the request still goes out
            // with the previous contents of these fields.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), widowTypeAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), memberFunCode.getBytes()), Base64.NO_WRAP);
            encodedWdCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), wdCheckValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown before queueing and dismissed first thing in both listeners.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        // POST to the member endpoint. Volley delivers both listeners on the main thread, so the
        // handlers can touch views directly.
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    // Only the success and error statuses are handled; any other status leaves the
                    // form unchanged.
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        // the server hands out the key for the next request
                        memberKey= object.getString("initKey");
                        // Storing the new key right away means the next request, which the radio
                        // checks further down this handler may start, encrypts with it.
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();

                        // Checking these radios continues the prefill chain. Yes on the disease
                        // radio starts loadDiseases; for No, the asraya radio is set here, and its
                        // Yes starts loadAsrayaLocalbodies. Both start after the key above is
                        // saved, so each new request uses the newest key.
                        if (marakaRogamStatus.equals("Y")){
                            ((RadioButton)marakaRogamRadioGroup.findViewById(R.id.radioMarakaRogamYes)).setChecked(true);
                        }else {
                            ((RadioButton)marakaRogamRadioGroup.findViewById(R.id.radioMarakaRogamNo)).setChecked(true);
                            if (dependedStatus.equals("Y")){
                                ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamYes)).setChecked(true);
                                // Puts the member's saved asraya id back into its box;
                                // validateMemberData reads the box again before saving.
                                asryaIdEdit.setText(addedLcIdNo);
                            }else {
                                ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamNo)).setChecked(true);
                            }
                        }
                        // getJSONArray throws when data is missing. The JSONException catch
                        // swallows that after the key has already been stored.
                        JSONArray dataArray=object.getJSONArray("data");
                        // One pass per server row. The placeholder is added only on the first
                        // pass, so an empty data array adds no rows at all.
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            WidowCategory widowCategoryEntry=new WidowCategory();
                            // Row 0 of the names list is the Select placeholder, and index 0 of
                            // the object list holds the placeholder object with code 0, so index
                            // n of the object list matches spinner row n. The selection listener
                            // skips row 0.
                            if (i==0){
                                widowCategoryEntry.setWidowCode("0");
                                widowCategoryEntry.setWidowCategory("Select");
                                widowCategories.add(widowCategoryEntry);
                                widowCategoryEntry=new WidowCategory();
                                widowCategoryNames.add("Select");
                                widowCategorySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,widowCategoryNames));
                            }
                            // optString returns an empty string for a missing key, so a row
                            // without widowCode still gets a spinner entry.
                            widowCategoryEntry.setWidowCode(dataObj.optString("widowCode"));
                            widowCategoryEntry.setWidowCategory(dataObj.optString("widowCategory"));
                            widowCategories.add(widowCategoryEntry);
                            widowCategoryNames.add(dataObj.optString("widowCategory"));
                            // After each row the adapter is rebuilt from the growing names list
                            // and the listener is registered again. When the loop ends, the
                            // spinner shows the placeholder followed by every server row.
                            widowCategorySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,widowCategoryNames));
                            widowCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Row 0 leaves widowTypeCode as it was. saveMemberDetails
                                    // sends widowTypeCode only when the widow answer is Y, and
                                    // validateMemberData rejects the placeholder text first.
                                    if (widowCategorySpinner.getSelectedItemPosition()!=0){
                                        widowTypeCode=widowCategories.get(position).getWidowCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // In edit mode the saved category value is used as a spinner row
                            // index, not matched as a code or label. For example, a saved 3
                            // selects row 3, the third server row, because row 0 is the
                            // placeholder. The value must be a whole number, since
                            // Integer.parseInt throws NumberFormatException on anything else.
                            if (editMode.equals("1")&&!addedWidowCategory.equals(null)&&!addedWidowCategory.equals("null")&&!addedWidowCategory.equals("")){
                                ArrayAdapter myAdapter=(ArrayAdapter)widowCategorySpinner.getAdapter();
                                widowCategorySpinner.setSelection(Integer.parseInt(addedWidowCategory));
                            }

                        }
                    }else if (statusVal.equals("error")){
                        // The message sits under data.errorMessage. Invalid Activity is replaced
                        // by a Network Slow dialog; any other text is shown as sent.
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                // A NetworkError, which also covers a missing connection, is dropped without a
                // message. A timeout gets a toast, and every other failure gets a dialog.
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading Proffesion List",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("funCode",encodedFunCode);
                params1.put("wd_check",encodedWdCheck);

                return params1;
            }
        };
        // Sets a 50000 ms initial timeout with Volley's default retry count and backoff
        // multiplier. A retry resends the same encrypted body.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Asks the conversion endpoint to reopen an application that came back incomplete, sending the
     * card number and application number. It runs only from the incomplete dialog in
     * loadApplicationDetails. On success it starts this screen again so the reopened application
     * loads fresh.
     */
    public void fetchEditIncomplete(){
        memberKey = prefs.getString("member_keys","Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), editIncompleteAction.getBytes()), Base64.NO_WRAP);
            // rationCardNumber comes from onCreate, and applNumber comes from the last
            // loadApplicationDetails response.
            encodedRationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedApplNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.conversionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // Starts a new instance of this screen without finishing this one; the new
                        // instance runs loadApplicationDetails again in its onCreate.
                        Intent intent=new Intent(getApplicationContext(),RCConversion.class);
                        startActivity(intent);
                    }else if (statusVal.equals("error")){
                        // Errors are reported the same way as in the list loaders: Invalid
                        // Activity shows as Network Slow, and any other text is shown as sent.
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("rcNo",encodedRationNo);
                params1.put("appl_number",encodedApplNumber);
                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Sends the card answers to the conversion endpoint. It depends on validateCardData having run
     * just before, because that method copies the trimmed inputs into the value fields read here.
     * Every question sends its flag; the dependent fields are encrypted only when their flag is Y,
     * and otherwise getParams sends empty strings for them.
     */
    public void saveCardData(){
        memberKey=prefs.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), cSaveAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedEcCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), electricityFlag.getBytes()), Base64.NO_WRAP);
            // The section code and consumer number matter only when electricity is Y.
            // selectedSectionCode comes from the section spinner, and consumerNoValue comes from
            // validateCardData.
            if (electricityFlag.equals("Y")){
                encodedElectricId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedSectionCode.getBytes()), Base64.NO_WRAP);
                encodedConsumerNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), consumerNoValue.getBytes()), Base64.NO_WRAP);
            }
            encodedHouseStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), ownHouseFlag.getBytes()), Base64.NO_WRAP);
            // houseTypeCode comes from the house type spinner, and houseAreaValue is the trimmed
            // square feet text.
            if (ownHouseFlag.equals("Y")){
                encodedHouseType= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), houseTypeCode.getBytes()), Base64.NO_WRAP);
                encodedHouseArea= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), houseAreaValue.getBytes()), Base64.NO_WRAP);
            }
            encodedLandCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), landFlag.getBytes()), Base64.NO_WRAP);
            // The acre value is optional. When the acre box is empty, nothing is encrypted here
            // and getParams sends an empty land_acre. The cent value is sent whenever land is Y.
            if (landFlag.equals("Y")){
                if (!landAcre.equals("")&&!landAcre.equals(null)){
                    encodedLandAcre= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), landAcre.getBytes()), Base64.NO_WRAP);
                }
                encodedLandCent= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), landCentValue.getBytes()), Base64.NO_WRAP);
            }
            encodedHouseScheme = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseSchemeFlag.getBytes()), Base64.NO_WRAP);
            // houseSchemeCode comes from the scheme spinner's listener when the house-plan flag is
            // Y.
            if (houseSchemeFlag.equals("Y")){
                encodedHouseSchemeId= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), houseSchemeCode.getBytes()), Base64.NO_WRAP);
            }
            // tribeCode is set by the tribe spinner's listener, and validateCardData requires a
            // non-placeholder tribe row.
            encodedTribeCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tribeCode.getBytes()), Base64.NO_WRAP);
            encodedPurambokku = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), purambokkuFlag.getBytes()), Base64.NO_WRAP);
            encodedWaterFacility = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), waterFacilityFlag.getBytes()), Base64.NO_WRAP);
            encodedToilet = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), toiletFlag.getBytes()), Base64.NO_WRAP);
            encodedVehicleStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), fourWheelerFlag.getBytes()), Base64.NO_WRAP);
            if (fourWheelerFlag.equals("Y")){
                encodedVehicleTaxi= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), vehicleTaxiFlag.getBytes()), Base64.NO_WRAP);
                encodedVehicleRegNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), vehicleRegNo.getBytes()), Base64.NO_WRAP);
            }
            encodedBplInclude = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bplIncludedFlag.getBytes()), Base64.NO_WRAP);
            // BPL details come from four places: districtCode from the district spinner,
            // localbodyCode from the localbody spinner, bplMemberCode from the member spinner, and
            // bplSerialValue from the serial box.
            if (bplIncludedFlag.equals("Y")){
                encodedBplDist= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
                encodedBplPlace= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), localbodyCode.getBytes()), Base64.NO_WRAP);
                encodedBplName= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), bplMemberCode.getBytes()), Base64.NO_WRAP);
                encodedBplSlno= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), bplSerialValue.getBytes()), Base64.NO_WRAP);
            }
            // applNumber 0 means no application exists yet, so nothing is encrypted and getParams
            // sends an empty appl_number. Once a number exists, the encrypted number is sent.
            if (!applNumber.equals("0")){
                encodedApplNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), applNumber.getBytes()), Base64.NO_WRAP);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue=getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.conversionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    // save, success and update all count as success; every other status goes to
                    // the error branch.
                    if (!statusVal.equals("save")&&!statusVal.equals("success")&&!statusVal.equals("update")){
                        String errorMessage;
                        // The error status carries its text under data.errorMessage.
                        if (statusVal.equals("error")){
                            errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        }else if (statusVal.equals("error")){
                            errorMessage=new JSONObject(response).getString("errorMessage");
                        }else {
                            // Statuses other than error and fail end here without any message.
                            if (!statusVal.equals("fail")){
                                return;
                            }
                            // The fail status carries its text under error_message at the top
                            // level.
                            errorMessage=new JSONObject(response).getString("error_message");
                        }
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                    }else {
                        // Only a success status returns a new initKey, so this is the only place
                        // the stored key is replaced.
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // Confirming the saved dialog starts this screen again, which reloads the
                        // saved card and its application number.
                        View.OnClickListener restartListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(RCConversion.this,RCConversion.class);
                                startActivity(intent);
                            }
                        };
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialogWithListener(RCConversion.this,"Card conversion Application Saved",R.drawable.ic_success,restartListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading While saving",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Rebuilt when Volley sends the request. The flags are read again here, so the
                // flag values at send time decide which optional fields carry data.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash",initHash);
                params.put("current_rcNo",encodedRcNo);
                params.put("ec_check",encodedEcCheck);
                // For any electricity answer other than Y, both dependent keys go as empty
                // strings, so every key is present in each save.
                if (electricityFlag.equals("Y")){
                    params.put("electric_id",encodedElectricId);
                    params.put("consumer_no",encodedConsumerNo);
                }else {
                    params.put("electric_id","");
                    params.put("consumer_no","");
                }
                params.put("house_status",encodedHouseStatus);
                if (ownHouseFlag.equals("Y")){
                    params.put("house_type",encodedHouseType);
                    params.put("house_area",encodedHouseArea);
                }else {
                    params.put("house_type","");
                    params.put("house_area","");
                }
                params.put("land_check",encodedLandCheck);
                // Land follows the same pattern, with the extra case that an empty acre box sends
                // land_acre empty while land_cent still carries the cent value.
                if (landFlag.equals("Y")){
                    if (!landAcre.equals("")&&!landAcre.equals(null)){
                        params.put("land_acre",encodedLandAcre);
                    }else {
                        params.put("land_acre","");
                    }
                    params.put("land_cent",encodedLandCent);
                }else {
                    params.put("land_acre","");
                    params.put("land_cent","");
                }
                params.put("vehicle_ys",encodedVehicleStatus);
                // The vehicle taxi answer and registration number are sent only for a Y vehicle
                // answer.
                if (fourWheelerFlag.equals("Y")){
                    params.put("vehicle_taxi",encodedVehicleTaxi);
                    params.put("txtVreg",encodedVehicleRegNo);
                }else {
                    params.put("vehicle_taxi","");
                    params.put("txtVreg","");
                }
                params.put("family_tribe",encodedTribeCode);
                params.put("puampokku_ys",encodedPurambokku);
                params.put("water_500_ys",encodedWaterFacility);
                params.put("toilet_ys",encodedToilet);
                params.put("house_scheme",encodedHouseScheme);
                if (houseSchemeFlag.equals("Y")){
                    params.put("house_scheme_id",encodedHouseSchemeId);
                }else {
                    params.put("house_scheme_id","");
                }
                params.put("bpl_include",encodedBplInclude);
                // With BPL Y all four BPL fields are sent; otherwise all four go empty.
                if (bplIncludedFlag.equals("Y")){
                    params.put("bpl_dist",encodedBplDist);
                    params.put("bpl_place",encodedBplPlace);
                    params.put("bpl_name",encodedBplName);
                    params.put("bpl_slno",encodedBplSlno);
                }else {
                    params.put("bpl_dist","");
                    params.put("bpl_place","");
                    params.put("bpl_name","");
                    params.put("bpl_slno","");
                }
                // Mirrors the check in the encryption block: 0 sends an empty appl_number, and any
                // other value sends the number encrypted there.
                if (applNumber.equals("0")){
                    params.put("appl_number","");
                }else {
                    params.put("appl_number",encodedApplNo);
                }

                return params;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Sends one member's answers to the conversion endpoint. memberSerialNo comes from the member
     * broadcast, professionCode and the other codes come from their spinner listeners, and
     * incomeAmount and asryaId come from validateMemberData, which onClick runs first. Widow type,
     * disease type and the asraya details are encrypted only when their answer is Y, and are sent
     * empty otherwise.
     */
    public void saveMemberDetails(){
        memberKey=prefs.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), familySaveAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            // onClick opens the member section only when applNumber is not 0, so a number is
            // present when member saves happen.
            if (!applNumber.equals("0")){
                encodedApplNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKey.getBytes(), applNumber.getBytes()), Base64.NO_WRAP);
            }
            encodedAnnapoorna = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), annapoornaFlag.getBytes()), Base64.NO_WRAP);
            // memberSerialNo identifies the member; it arrives with the member broadcast as
            // newSerialNumber.
            encodedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), memberSerialNo.getBytes()), Base64.NO_WRAP);
            // professionCode is set by the profession spinner's listener for any row other than
            // the placeholder.
            encodedProfessionId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), professionCode.getBytes()), Base64.NO_WRAP);
            encodedIncome = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), incomeAmount.getBytes()), Base64.NO_WRAP);
            encodedIncomeTax = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), incomeTaxFlag.getBytes()), Base64.NO_WRAP);
            encodedMentalStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), manasikamFlag.getBytes()), Base64.NO_WRAP);
            encodedAutism = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), autismFlag.getBytes()), Base64.NO_WRAP);
            encodedWidowStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), niralambaStatus.getBytes()), Base64.NO_WRAP);
            // widowTypeCode is read only for a Y widow answer.
            if (niralambaStatus.equals("Y")){
                encodedWidowType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), widowTypeCode.getBytes()), Base64.NO_WRAP);
            }
            encodedAsrayaStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), dependedStatus.getBytes()), Base64.NO_WRAP);
            // For a Y asraya answer, the local body code comes from the asraya spinner and the id
            // from the trimmed text box.
            if (dependedStatus.equals("Y")){
                encodedAsrayaLbCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedLocalbodyCode.getBytes()), Base64.NO_WRAP);
                encodedAsrayaId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), asryaId.getBytes()), Base64.NO_WRAP);
            }
            encodedDiseaseStatus = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), marakaRogamStatus.getBytes()), Base64.NO_WRAP);
            // The disease code is read only for a Y disease answer.
            if (marakaRogamStatus.equals("Y")){
                encodedDiseaseType = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDiseaseCode.getBytes()), Base64.NO_WRAP);
            }
            encodedParasahayam = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), parasahayamStatus.getBytes()), Base64.NO_WRAP);
            // transgenderFlag starts as N and changes only through its radio.
            encodedTransgender = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), transgenderFlag.getBytes()), Base64.NO_WRAP);
        }catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue=getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.conversionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    // Uses the same success set as the card save: save, success and update.
                    if (!statusVal.equals("save")&&!statusVal.equals("success")&&!statusVal.equals("update")){
                        String errorMessage;
                        if (statusVal.equals("error")){
                            errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        }else if (statusVal.equals("error")){
                            errorMessage=new JSONObject(response).getString("errorMessage");
                        }else {
                            if (!statusVal.equals("fail")){
                                // A status of Database error! gets its own dialog; any other
                                // unrecognised status ends silently.
                                if (statusVal.equals("Database error!")){
                                    DialogHelper messageDialog=new DialogHelper();
                                    messageDialog.showDialog(RCConversion.this,"Database Error",R.drawable.network_error);
                                }
                                return;
                            }
                            errorMessage=new JSONObject(response).getString("error_message");
                        }
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                    }else {
                        // The new key is stored only on success, as in the card save.
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // Confirming the saved dialog starts the screen again, returning to the
                        // section chooser with fresh data.
                        View.OnClickListener restartListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(RCConversion.this,RCConversion.class);
                                startActivity(intent);
                            }
                        };
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialogWithListener(RCConversion.this,"Member Details Saved",R.drawable.ic_success,restartListener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading While saving",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash",initHash);
                params.put("current_rcNo",encodedRcNo);
                params.put("appl_number",encodedApplNo);
                params.put("sl_no",encodedSerialNo);
                params.put("id_profession",encodedProfessionId);
                params.put("annapoorna",encodedAnnapoorna);
                params.put("incometax_ys",encodedIncomeTax);
                params.put("income_amount",encodedIncome);
                params.put("mental_ys",encodedMentalStatus);
                params.put("autism_ys",encodedAutism);
                params.put("widow_ys",encodedWidowStatus);
                // The three optional member fields follow the card pattern: an encrypted value
                // under Y, an empty string otherwise.
                if (niralambaStatus.equals("Y")){
                    params.put("widow_type",encodedWidowType);
                }else {
                    params.put("widow_type","");
                }
                params.put("d_disease_ys",encodedDiseaseStatus);
                if (marakaRogamStatus.equals("Y")){
                    params.put("d_disease_type",encodedDiseaseType);
                }else {
                    params.put("d_disease_type","");
                }
                params.put("aasraya_ys",encodedAsrayaStatus);
                if (dependedStatus.equals("Y")){
                    params.put("aasraya_lbcode",encodedAsrayaLbCode);
                    params.put("aasraya_idno",encodedAsrayaId);
                }else {
                    params.put("aasraya_lbcode","");
                    params.put("aasraya_idno","");
                }
                // depends_ys carries the parasahayam answer, while the asraya answer goes as
                // aasraya_ys.
                params.put("depends_ys",encodedParasahayam);
                params.put("trans_gender",encodedTransgender);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Opens the preview PDF that downloadPreview wrote, in whatever app handles application/pdf.
     * The path built here must stay the same as the one downloadPreview writes to.
     */
    public void openPreview(){
        // Above API 29, the file lives in the app's own Downloads folder. Below that, it sits in
        // the app's cache folder.
        if (Build.VERSION.SDK_INT>29){
            previewFile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/rcConversionPreview.pdf");
        }else {
            previewFile=new File(getCacheDir(),"/rcConversionPreview.pdf");
        }
        // FileProvider turns the file into a content URI under the app's provider authority. The
        // file's folder has to be covered by that provider's paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri path= FileProvider.getUriForFile(RCConversion.this,"in.gov.telvolix.enterationcard.provider",previewFile);
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // setFlags replaces any earlier flags, so it must come before the addFlags calls.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grant flags give the receiving viewer access to the content URI for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);

        }catch (ActivityNotFoundException e){
            Toast.makeText(getApplicationContext(),"There is no any PDF Viewer",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the bank districts for the BPL section from the bank endpoint. It runs when the BPL
     * radio turns Yes, whether the user or the prefill chain checks it. It preselects the saved
     * BPL district, and that selection's listener then loads the district's local bodies.
     */
    public void loadBankDistricts(){
        bankDistricts.clear();
        bankDistrictNames.clear();
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankDistrictAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        }catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue=getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        // This handler writes through the existing prefs field, which already
                        // points at the default preferences.
                        memberKey= object.getString("initKey");
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            BankDistrict bankDistrict=new BankDistrict();
                            // Placeholder first. With server rows A and B, the names become
                            // Select, A, B and the objects become code 0, A, B, so choosing row 2
                            // yields B's code.
                            if (i==0){
                                bankDistrict.setCode("0");
                                bankDistrict.setName("Select");
                                bankDistricts.add(bankDistrict);
                                bankDistrict=new BankDistrict();
                                bankDistrictNames.add("Select");
                                districtSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,bankDistrictNames));
                            }
                            bankDistrict.setCode(dataObj.optString("bankDist_code"));
                            bankDistrict.setName(dataObj.optString("bankDist_name"));
                            bankDistricts.add(bankDistrict);
                            bankDistrictNames.add(dataObj.optString("bankDist_name"));
                            districtSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,bankDistrictNames));
                            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long  id) {
                                    // Row 0 is ignored. Any other row stores its district code and
                                    // requests that district's local bodies, so each change of
                                    // district refetches the localbody list.
                                    if (districtSpinner.getSelectedItemPosition()!=0){
                                        districtCode=bankDistricts.get(position).getCode();
                                        loadBplLocalbodies();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Saved district codes 11 to 24 map to rows 1 to 14, where row = code
                            // minus 10; a saved 15 selects row 5. Other codes, 0 and empty values
                            // leave the selection alone. The mapping matches only if the server
                            // lists these districts in code order.
                            if (!bplDistrictCode.equals(null)&&!bplDistrictCode.equals("null")&&!bplDistrictCode.equals("")&&!bplDistrictCode.equals("0")){
                                if (bplDistrictCode.equals("11")){
                                    districtSpinner.setSelection(1);
                                }else if (bplDistrictCode.equals("12")){
                                    districtSpinner.setSelection(2);
                                } else if (bplDistrictCode.equals("13")){
                                    districtSpinner.setSelection(3);
                                }else if (bplDistrictCode.equals("14")){
                                    districtSpinner.setSelection(4);
                                }  else if (bplDistrictCode.equals("15")){
                                    districtSpinner.setSelection(5);
                                }else if  (bplDistrictCode.equals("16")){
                                    districtSpinner.setSelection(6);
                                } else if (bplDistrictCode.equals("17")){
                                    districtSpinner.setSelection(7);
                                }else if (bplDistrictCode.equals("18")){
                                    districtSpinner.setSelection(8);
                                } else if (bplDistrictCode.equals("19")) {
                                    districtSpinner.setSelection(9);
                                }else if (bplDistrictCode.equals("20")){
                                    districtSpinner.setSelection(10);
                                }else if (bplDistrictCode.equals("21")){
                                    districtSpinner.setSelection(11);
                                }  else if (bplDistrictCode.equals("22")){
                                    districtSpinner.setSelection(12);
                                }  else if (bplDistrictCode.equals("23")){
                                    districtSpinner.setSelection(13);
                                }else if (bplDistrictCode.equals("24")){
                                    districtSpinner.setSelection(14);
                                }
                            }

                        }

                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                // Here NetworkError, ServerError and AuthFailureError stay silent. Anything else,
                // a timeout included, shows a plain Error dialog.
                if (!(error instanceof com.android.volley.NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper messageDialog=new DialogHelper();
                    messageDialog.showDialog(RCConversion.this,"Error",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode",encodedFunCode);

                return params;
            }

        };

        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

    }


    /**
     * Checks the card form before saveCardData and copies the trimmed inputs into the value fields
     * that saveCardData encrypts. Each failed check shows its own toast or field error and sets
     * the result to false, so the user sees every missing answer at once; the BPL checks stop at
     * the first gap. Returns true only when every check passed.
     */
    public boolean validateCardData(){
        landAcre=acreEdit.getText().toString().trim();
        landCentValue=centEdit.getText().toString().trim();
        consumerNoValue=consumerNoEdit.getText().toString().trim();
        houseAreaValue=squareFeetEdit.getText().toString().trim();
        vehicleRegNo=vehicleRegNoEdit.getText().toString().trim();
        bplSerialValue=bplSerialEdit.getText().toString().trim();
        // Starts true, and every failed check sets it to false.
        boolean status=true;
        // -1 is the RadioGroup id for no checked button.
        if (electricityRadioGroup.getCheckedRadioButtonId()== -1){
            Toast.makeText(getApplicationContext(),"Please Check Electricity Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (landRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Land Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (homeRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check House Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (purambokkRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Purambokk Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (drinkingWaterRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Drinking Water Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (toiletRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check  Toilet Facility Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (bplRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Bpl Included Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }

        // Dependent fields are checked only when their question is Y, using the flag fields rather
        // than the radios.
        if (electricityFlag.equals("Y")){
            // With no section list loaded the selected item is null, and counts as not selected.
            if (electricitySectionSpinner.getSelectedItem()==null || electricitySectionSpinner.getSelectedItem().toString().trim().equals("Select")){
                Toast.makeText(getApplicationContext(),"Select Electricity Section Code",Toast.LENGTH_SHORT).show();
                status=false;
            }
            // The consumer number gets both a field error and a toast.
            if (consumerNoValue.equals("")){
                consumerNoEdit.setError("Enter Consumer Number");
                Toast.makeText(getApplicationContext(),"Enter Consumer Number",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }
        if (ownHouseFlag.equals("Y")){
            // With no house type list loaded the selected item is null, and counts as not selected.
            if (houseStatusSpinner.getSelectedItem()==null || houseStatusSpinner.getSelectedItem().toString().trim().equals("Select")){
                Toast.makeText(getApplicationContext(),"Select House Type",Toast.LENGTH_SHORT).show();
                status=false;
            }
            if (houseAreaValue.equals("")){
                squareFeetEdit.setError("Total Square Feet");
                status=false;
            }
        }
        // For land, only the cent box is required; the acre box may stay empty.
        if (landFlag.equals("Y")){
            if (landCentValue.equals("")){
                centEdit.setError("Enter Cent");
                status=false;
            }
        }
        // Tribe is required for every card, whatever the other answers are.
        if (familyCommunitySpinner.getSelectedItem()==null || familyCommunitySpinner.getSelectedItem().toString().trim().equals("Select")){
            Toast.makeText(getApplicationContext(),"Please Select Family Tribe",Toast.LENGTH_SHORT).show();
            status=false;
        }
        // An empty registration number fails the check, and the error also goes on the box.
        if (fourWheelerFlag.equals("Y")){
            if (vehicleRegNo.equals("")||vehicleRegNo.equals(null) ){
                vehicleRegNoEdit.setFocusable(true);
                vehicleRegNoEdit.setError("Please Enter Vehicle Registration Number");
                Toast.makeText(getApplicationContext(),"Please Enter Vehicle Registration Number",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }
        // The BPL inputs are checked in the order district, localbody, member, serial. They are
        // chained else-ifs, so only the first gap is reported.
        if (bplIncludedFlag.equals("Y")){
            if (districtSpinner.getSelectedItem()==null || districtSpinner.getSelectedItem().toString().trim().equals("Select")){
                districtSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(),"Please Select District",Toast.LENGTH_SHORT).show();
                status=false;
            }else if (villageSpinner.getSelectedItem()==null || villageSpinner.getSelectedItem().toString().trim().equals("Select")){
                villageSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(),"Please Select Localbody",Toast.LENGTH_SHORT).show();
                status=false;
            }else if (memberBplSpinner.getSelectedItem()==null || memberBplSpinner.getSelectedItem().toString().trim().equals("Select Member")){
                memberBplSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(),"Please Select Member",Toast.LENGTH_SHORT).show();
                status=false;
            }else if (bplSerialValue.equals("")){
                bplSerialEdit.setFocusable(true);
                bplSerialEdit.setError("Please Enter File Number or SerialNo");
                Toast.makeText(getApplicationContext(),"Please Enter BPL Member Id",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }

        return status;
    }

    /**
     * Back leaves for the services screen and finishes this one, whatever section is open.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,eServicesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Routes clicks from the two section headers, the preview and next links, and the two save
     * buttons; each block compares the clicked view by identity with its field.
     */
    @Override
    public void onClick(View v) {
        // Opens the card section and loads the tribes. The tribe response also checks the
        // house-plan and BPL radios, continuing the prefill chain.
        if (v==rationCardDetailsLayout){
            firstSectionLayout.setVisibility(View.GONE);
            listMembersLayout.setVisibility(View.GONE);
            fourWheelerLayout.setVisibility(View.VISIBLE);
            loadTribes();
        }
        if (v==memberDetailsLayout){
            // The member section needs a saved application; applNumber stays 0 until
            // loadApplicationDetails returns a saved number.
            if (!applNumber.equals(0)&&!applNumber.equals("0")){
                firstSectionLayout.setVisibility(View.GONE);
                allRationCardDataLayout.setVisibility(View.GONE);
                listMembersLayout.setVisibility(View.VISIBLE);
            }else {
                DialogHelper messageDialog=new DialogHelper();
                messageDialog.showDialog(RCConversion.this,"Please Save The Card Details First",R.drawable.network_error);
            }

        }
        // Downloading needs write storage permission. Without it, this requests the permission
        // with request code 1 and returns, and a later tap downloads once the permission is
        // granted.
        if (v==previewText){
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                android.support.v4.app.ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }else {
                downloadPreview();
            }
        }
        // Hands off to certificate upload with the fixed function code 55, the current application
        // number, the member endpoint URL, and objections set to 0.
        if (v==proceedNextText){
            Intent intent=new Intent(this, UploadCertificate.class);
            intent.putExtra("functionCode","55");
            intent.putExtra("ApplicationNumber",applNumber);
            intent.putExtra("getMemberURL",ApiUrls.additionMemberUrl);
            intent.putExtra("activityName","Rationcard Conversion");
            intent.putExtra("objections","0");
            startActivity(intent);
        }

        // Save runs only after validation, which also fills the value fields the save reads.
        if (v==saveCardButton){
            if (validateCardData()){
                saveCardData();
            }

        }
        // Same order for the member form: validateMemberData first, because it copies the income
        // and asraya id that the save sends.
        if (v==updateMemberButton){
            if (validateMemberData()){
                saveMemberDetails();
            }
        }



    }

    /**
     * Reads the stored key, IV, init hash and card number, binds every view, creates the lists,
     * registers the click and radio listeners, and finally starts loadApplicationDetails. The
     * listeners must be registered before that call, because the prefill checks radios and relies
     * on their listeners to set flags and start the follow-up requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcconversion);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        toolbar=(Toolbar)findViewById(R.id.toolbarId);
        TextView toolbarTitle=(TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarTitle.setText("Rationcard Conversion");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog=new ProgressDialog(this);

        // Each read falls back to the literal Error when the preference is missing, and that text
        // is then used as key, IV or hash.
        memberKey = prefs.getString("member_keys","Error");
        serviceIv=prefs.getString("servc_iv","Error");
        initHash=prefs.getString("servc_init_hash","Error");
        rationCardNo=prefs.getString("rc_no","Error");
        // rc_no is stored as plain text (OTPActivity). Its UTF-8 text is the ration card number sent
        // with the requests.
        byte[] data=rationCardNo.getBytes(StandardCharsets.UTF_8);
        rationCardNumber = new String(data, StandardCharsets.UTF_8);

        rationCardDetailsLayout=(LinearLayout)findViewById(R.id.RationCardDetailsLayout);
        fourWheelerLayout=(LinearLayout)findViewById(R.id.fourWheelerLayout);
        electricityRadioGroup=(RadioGroup)findViewById(R.id.radioGroupElectricity);
        firstSectionLayout=(RelativeLayout)findViewById(R.id.firstSectionClick);
        electricityLayout=(LinearLayout)findViewById(R.id.electricityLayout);
        homeRadioGroup=(RadioGroup)findViewById(R.id.radioHome);
        homeLayout=(LinearLayout)findViewById(R.id.homeLayout);
        landRadioGroup=(RadioGroup)findViewById(R.id.radioLand);
        landOccupiedLayout=(LinearLayout)findViewById(R.id.landOccured);
        electricitySectionSpinner=(Spinner)findViewById(R.id.electricitySectionCode);
        bplRadioGroup=(RadioGroup)findViewById(R.id.radioIsBpl);
        isBplLayout=(LinearLayout)findViewById(R.id.isBplLayout);
        homePlanRadioGroup=(RadioGroup)findViewById(R.id.radioHomePlan);
        homePlanLayout=(LinearLayout)findViewById(R.id.homePlanLayout);
        fourWheelerRadioGroup=(RadioGroup)findViewById(R.id.radioFourWheeler);
        vehicleLayout=(LinearLayout)findViewById(R.id.vehicleLayout);
        houseStatusSpinner=(Spinner)findViewById(R.id.houseStatus);
        housePlanSchemeSpinner=(Spinner)findViewById(R.id.housePlanScheme);
        familyCommunitySpinner=(Spinner)findViewById(R.id.familyCommunity);
        allRationCardDataLayout=(LinearLayout)findViewById(R.id.allRationCardDataLayout);
        memberDetailsLayout=(LinearLayout)findViewById(R.id.memberDetailsLayout);
        listMembersLayout=(LinearLayout)findViewById(R.id.listMembersLayout);
        purambokkRadioGroup=(RadioGroup)findViewById(R.id.radioPurambokk);
        toiletRadioGroup=(RadioGroup)findViewById(R.id.radioToilet);
        drinkingWaterRadioGroup=(RadioGroup)findViewById(R.id.radioDrinkingWater);
        taxiRadioGroup=(RadioGroup)findViewById(R.id.radioTaxi);
        vehicleRegNoEdit=(EditText)findViewById(R.id.vehicleRegNo);
        centEdit=(EditText)findViewById(R.id.txtCent);
        acreEdit=(EditText)findViewById(R.id.txtAcre);
        consumerNoEdit=(EditText)findViewById(R.id.eleConsumerNo);
        squareFeetEdit=(EditText)findViewById(R.id.totalSqrt);
        districtSpinner=(Spinner)findViewById(R.id.spinnerDistrict);
        villageSpinner=(Spinner)findViewById(R.id.whichVillegeDropdown);
        niralambaRadioGroup=(RadioGroup)findViewById(R.id.radioNiralamba);
        niralambaLayout=(LinearLayout)findViewById(R.id.niralambaLayout);
        marakaRogamRadioGroup=(RadioGroup)findViewById(R.id.radioMarakarogam);
        rogamLayout=(LinearLayout)findViewById(R.id.rogamLayout);
        asrayamRadioGroup=(RadioGroup)findViewById(R.id.radioISAsrayam);
        asrayamLayout=(LinearLayout)findViewById(R.id.AsrayamLayout);
        memberEditLayout=(LinearLayout)findViewById(R.id.memberEditLayout);
        memberNameText=(TextView) findViewById(R.id.memNameMal);
        professionSpinner=(Spinner)findViewById(R.id.professionSpinner);
        memberIncomeEdit=(EditText)findViewById(R.id.memberIncome);
        annapoornaRadioGroup=(RadioGroup)findViewById(R.id.radioAnnapoorna);
        incomeTaxRadioGroup=(RadioGroup)findViewById(R.id.radioIncomeTax);
        manasShareeRadioGroup=(RadioGroup)findViewById(R.id.radioManasSharee);
        ottisamRadioGroup=(RadioGroup)findViewById(R.id.radioOttisam);
        parasahayamRadioGroup=(RadioGroup)findViewById(R.id.radioParasahayam);
        saveCardButton=(Button)findViewById(R.id.saveCardData);
        bplSerialEdit=(EditText)findViewById(R.id.bplSerialFileNumber);
        memberBplSpinner=(Spinner)findViewById(R.id.spinnerMemberBpl);
        widowCategorySpinner=(Spinner)findViewById(R.id.widowCategorySpinner);
        diseaseSpinner=(Spinner)findViewById(R.id.disesesSpinner);
        localBodySpinner=(Spinner)findViewById(R.id.localBodySpinner);
        asryaIdEdit=(EditText)findViewById(R.id.asryaIdNo);
        transgenderRadioGroup=(RadioGroup)findViewById(R.id.radioTransgender);
        updateMemberButton=(Button)findViewById(R.id.updateMemberData);
        applNoText=(TextView) findViewById(R.id.applNoTxt);
        cardProgressBar=(StateProgressBar)findViewById(R.id.progress_cardData);
        memberProgressBar=(StateProgressBar)findViewById(R.id.progress_memberData);
        proceedNextText=(TextView)findViewById(R.id.proceedRcNext);
        previewText=(TextView)findViewById(R.id.previewRcCert);

        // Both bars get the same three step labels.
        cardProgressBar.setStateDescriptionData(cardStepLabels);
        memberProgressBar.setStateDescriptionData(memberStepLabels);

        // All list pairs are created here, before any loader can call clear or add on them.
        electricitySections=new ArrayList<ElectricitySection>();
        electricitySectionNames=new ArrayList<String>();

        houseTypes=new ArrayList<HouseType>();
        houseTypeNames=new ArrayList<String>();

        houseSchemes=new ArrayList<HouseScheme>();
        houseSchemeNames=new ArrayList<String>();

        tribes=new ArrayList<Tribe>();
        tribeNames=new ArrayList<String>();

        members=new ArrayList<MemberEntry>();
        memberNames=new ArrayList<String>();

        widowCategories=new ArrayList<WidowCategory>();
        widowCategoryNames=new ArrayList<String>();

        bankDistricts=new ArrayList<BankDistrict>();
        bankDistrictNames=new ArrayList<String>();

        villageEntries=new ArrayList<Localbody>();
        villageNames=new ArrayList<String>();

        localbodyEntries=new ArrayList<Localbody>();
        localbodyNames=new ArrayList<String>();

        professions=new ArrayList<Profession>();
        professionNames=new ArrayList<String>();

        diseases=new ArrayList<Disease>();
        diseaseNames=new ArrayList<String>();

        // The activity itself is the click listener, and onClick tells the views apart.
        rationCardDetailsLayout.setOnClickListener(this);
        memberDetailsLayout.setOnClickListener(this);
        saveCardButton.setOnClickListener(this);
        updateMemberButton.setOnClickListener(this);
        proceedNextText.setOnClickListener(this);
        previewText.setOnClickListener(this);

        memberRecyclerView=(RecyclerView)findViewById(R.id.conversionMemberRecyclerView);
        // Members scroll horizontally. setHasFixedSize tells the RecyclerView that item changes do
        // not alter its own size.
        layoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setHasFixedSize(true);
        familyMembers=new ArrayList<FamilyMember>();

        // Dependent sub-layouts start hidden and appear only when their question is answered Yes.
        electricityLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        landOccupiedLayout.setVisibility(View.GONE);
        isBplLayout.setVisibility(View.GONE);
        homePlanLayout.setVisibility(View.GONE);
        vehicleLayout.setVisibility(View.GONE);


        // Yes shows the section and consumer fields and fetches the sections; any other answer
        // hides them and sets N. Each Yes fetches the list again, clearing the old entries first.
        electricityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // findViewById with checkedId returns the button just checked, and its label
                // decides the flag.
                electricityRadio=(RadioButton)findViewById(checkedId);
                if (electricityRadio.getText().equals("Yes")){
                    electricityLayout.setVisibility(View.VISIBLE);
                    electricityFlag="Y";
                    loadElectricitySections();
                }else {
                    electricityLayout.setVisibility(View.GONE);
                    electricityFlag="N";
                }
            }
        });
        // Unlike the electricity listener, only the exact label No sets N here; any other label
        // leaves the flag as it was.
        fourWheelerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fourWheelerRadio=(RadioButton)findViewById(checkedId);
                if (fourWheelerRadio.getText().equals("Yes")){
                    vehicleLayout.setVisibility(View.VISIBLE);
                    fourWheelerFlag="Y";
                }else if (fourWheelerRadio.getText().equals("No")){
                    vehicleLayout.setVisibility(View.GONE);
                    fourWheelerFlag="N";
                }

            }
        });
        // The taxi answer has no sub-layout. It only sets the flag that saveCardData sends when
        // the vehicle answer is Y.
        taxiRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                taxiRadio=(RadioButton)findViewById(checkedId);
                if (taxiRadio.getText().equals("Yes")){
                    vehicleTaxiFlag="Y";
                }else if (taxiRadio.getText().equals("No")){
                    vehicleTaxiFlag="N";
                }

            }
        });
        // Flag-only listeners like this one set Y or N and start no request.
        purambokkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                purambokkRadio=(RadioButton)findViewById(checkedId);
                if (purambokkRadio.getText().equals("Yes")){
                    purambokkuFlag="Y";
                }else if (purambokkRadio.getText().equals("No")){
                    purambokkuFlag="N";
                }

            }
        });
        toiletRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                toiletRadio=(RadioButton)findViewById(checkedId);
                if (toiletRadio.getText().equals("Yes")){
                    toiletFlag="Y";
                }else if (toiletRadio.getText().equals("No")){
                    toiletFlag="N";
                }
            }
        });
        drinkingWaterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                drinkingWaterRadio=(RadioButton) findViewById(checkedId);
                if (drinkingWaterRadio.getText().equals("Yes")){
                    waterFacilityFlag="Y";
                }else if (drinkingWaterRadio.getText().equals("No")){
                    waterFacilityFlag="N";
                }
            }
        });

        // Yes shows the scheme spinner and loads the schemes, whose response then checks the BPL
        // radio.
        homePlanRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                homePlanRadio=(RadioButton)findViewById(checkedId);
                if (homePlanRadio.getText().equals("Yes")){
                    homePlanLayout.setVisibility(View.VISIBLE);
                    houseSchemeFlag="Y";
                    loadHouseSchemes();
                }else if (homePlanRadio.getText().equals("No")){
                    homePlanLayout.setVisibility(View.GONE);
                    houseSchemeFlag="N";
                }

            }
        });

        // Yes shows the house type and area fields and loads the house types. During prefill, this
        // radio is checked either by loadApplicationDetails or by the electricity sections
        // response.
        homeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                homeRadio=(RadioButton)findViewById(checkedId);
                if (homeRadio.getText().equals("Yes")){
                    homeLayout.setVisibility(View.VISIBLE);
                    ownHouseFlag="Y";
                    loadHouseTypes();
                }else if (homeRadio.getText().equals("No")){
                    homeLayout.setVisibility(View.GONE);
                    ownHouseFlag="N";
                }
            }
        });
        // Land Yes only reveals the acre and cent boxes; no list is fetched.
        landRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                landRadio=(RadioButton)findViewById(checkedId);
                if (landRadio.getText().equals("Yes")){
                    landOccupiedLayout.setVisibility(View.VISIBLE);
                    landFlag="Y";
                }else if (landRadio.getText().equals("No")){
                    landOccupiedLayout.setVisibility(View.GONE);
                    landFlag="N";
                }

            }
        });
        // Yes shows the BPL inputs and loads the bank districts; picking a district then loads its
        // local bodies.
        bplRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                bplRadio=(RadioButton)findViewById(checkedId);
                if (bplRadio.getText().equals("Yes")){
                    isBplLayout.setVisibility(View.VISIBLE);
                    bplIncludedFlag="Y";
                    loadBankDistricts();
                }else if (bplRadio.getText().equals("No")){
                    isBplLayout.setVisibility(View.GONE);
                    bplIncludedFlag="N";
                }
            }
        });
        // Yes shows the widow category spinner and loads it, and that response then checks the
        // disease radio.
        niralambaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                niralambaRadio=(RadioButton)findViewById(checkedId);
                if (niralambaRadio.getText().equals("Yes")){
                    niralambaLayout.setVisibility(View.VISIBLE);
                    niralambaStatus="Y";
                    loadWidowCategories();
                }else if (niralambaRadio.getText().equals("No")){
                    niralambaLayout.setVisibility(View.GONE);
                    niralambaStatus="N";
                }
            }
        });
        annapoornaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                annapoornaRadio=(RadioButton)findViewById(checkedId);
                if (annapoornaRadio.getText().equals("Yes")){
                    annapoornaFlag="Y";
                }else if (annapoornaRadio.getText().equals("No")){
                    annapoornaFlag="N";
                }
            }
        });
        incomeTaxRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                incomeTaxRadio=(RadioButton)findViewById(checkedId);
                if (incomeTaxRadio.getText().equals("Yes")){
                    incomeTaxFlag="Y";
                }else if (incomeTaxRadio.getText().equals("No")){
                    incomeTaxFlag="N";
                }
            }
        });
        manasShareeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                manasShareeRadio=(RadioButton)findViewById(checkedId);
                if (manasShareeRadio.getText().equals("Yes")){
                    manasikamFlag="Y";
                }else if (manasShareeRadio.getText().equals("No")){
                    manasikamFlag="N";
                }
            }
        });

        ottisamRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ottisamRadio=(RadioButton)findViewById(checkedId);
                if (ottisamRadio.getText().equals("Yes")){
                    autismFlag="Y";
                }else if (ottisamRadio.getText().equals("No")){
                    autismFlag="N";
                }
            }
        });
        transgenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                transgenderRadio=(RadioButton)findViewById(checkedId);
                if (transgenderRadio.getText().equals("Yes")){
                    transgenderFlag="Y";
                }else if (transgenderRadio.getText().equals("No")){
                    transgenderFlag="N";
                }
            }
        });

        // The parasahayam answer is sent by saveMemberDetails as depends_ys.
        parasahayamRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                parasahayamRadio=(RadioButton)findViewById(checkedId);
                if (parasahayamRadio.getText().equals("Yes")){
                    parasahayamStatus="Y";
                }else if (parasahayamRadio.getText().equals("No")){
                    parasahayamStatus="N";
                }
            }
        });

        // Yes shows the disease spinner and loads it, and that response checks the asraya radio.
        marakaRogamRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                marakaRogamRadio=(RadioButton)findViewById(checkedId);
                if (marakaRogamRadio.getText().equals("Yes")){
                    rogamLayout.setVisibility(View.VISIBLE);
                    marakaRogamStatus="Y";
                    loadDiseases();
                }else if (marakaRogamRadio.getText().equals("No")){
                    rogamLayout.setVisibility(View.GONE);
                    marakaRogamStatus="N";
                }
            }
        });
        // Yes shows the asraya fields and loads their local bodies, the last request in the member
        // chain.
        asrayamRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                asrayamRadio=(RadioButton)findViewById(checkedId);
                if (asrayamRadio.getText().equals("Yes")){
                    asrayamLayout.setVisibility(View.VISIBLE);
                    dependedStatus="Y";
                    loadAsrayaLocalbodies();
                }else if (asrayamRadio.getText().equals("No")){
                    asrayamLayout.setVisibility(View.GONE);
                    dependedStatus="N";
                }
            }
        });
        // Starts the screen's first request, which brings back the saved card, the application
        // status and the family list.
        loadApplicationDetails();

    }

    /**
     * Handles any toolbar item, including Up. Inside a section (chooser hidden) it starts this
     * screen again to return to the chooser; otherwise it goes to the services screen. Either way
     * this instance finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (firstSectionLayout.getVisibility()==View.GONE){
            intent=new Intent(this, RCConversion.class);
        }else {
            intent=new Intent(this,eServicesActivity.class);
        }
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here to match the registration in onResume, so member broadcasts reach only
        // a resumed screen.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(memberUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for local broadcasts with action conversionMember.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(memberUpdateReceiver,new IntentFilter("conversionMember"));
    }

    /**
     * Checks the member form before saveMemberDetails and copies the trimmed income and asraya id
     * into the fields that the save sends. Every check runs and reports its own message; the
     * asraya pair stops at its first gap. Returns true only when all checks pass.
     */
    public boolean validateMemberData(){

        incomeAmount=memberIncomeEdit.getText().toString().trim();
        asryaId=asryaIdEdit.getText().toString().trim();
        boolean status=true;
        // With no profession list loaded the selected item is null, and counts as not selected.
        if (professionSpinner.getSelectedItem()==null || professionSpinner.getSelectedItem().toString().trim().equals("Select")){
            Toast.makeText(getApplicationContext(),"Please Select Profession",Toast.LENGTH_SHORT).show();
            status=false;
        }
        // Income only has to be non-empty; no numeric check is made on the text here.
        if (incomeAmount.equals("")){
            memberIncomeEdit.setFocusable(true);
            memberIncomeEdit.setError("Please Enter Income");
            Toast.makeText(getApplicationContext(),"Please Enter Income",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (annapoornaRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Annapoorna Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (incomeTaxRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Income Tax Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (manasShareeRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Manasikam Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (ottisamRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Ottisam Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (niralambaRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Widow Status Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (marakaRogamRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Desesess Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (asrayamRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Asryam Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (parasahayamRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Parasahayam Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        if (transgenderRadioGroup.getCheckedRadioButtonId()==-1){
            Toast.makeText(getApplicationContext(),"Please Check Transgender Yes or No",Toast.LENGTH_SHORT).show();
            status=false;
        }
        // the status flags stay null until their radio group has been answered
        if ("Y".equals(niralambaStatus)){
            if (widowCategorySpinner.getSelectedItem()==null || widowCategorySpinner.getSelectedItem().toString().trim().equals("Select")){
                Toast.makeText(getApplicationContext(),"Please Select Widow Type",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }
        if ("Y".equals(marakaRogamStatus)){
            if (diseaseSpinner.getSelectedItem()==null || diseaseSpinner.getSelectedItem().toString().trim().equals("Select")){
                Toast.makeText(getApplicationContext(),"Please Select Desease Type",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }
        // For a Y asraya answer, a local body row is required first, then the id box; the two gaps
        // are reported one at a time.
        if ("Y".equals(dependedStatus)){
            if (localBodySpinner.getSelectedItem()==null || localBodySpinner.getSelectedItem().toString().trim().equals("Select")){
                Toast.makeText(getApplicationContext(),"Please Select Localbody",Toast.LENGTH_SHORT).show();
                status=false;
            }else if (asryaId.equals("")){
                asryaIdEdit.setFocusable(true);
                asryaIdEdit.setError("Please Enter AsryaId Number");
                Toast.makeText(getApplicationContext(),"Please Enter AsryaId Number",Toast.LENGTH_SHORT).show();
                status=false;
            }
        }
        return status;
    }

    /**
     * Fetches the local bodies for the member's asraya details from the member endpoint, sending
     * the member function code and the card number. It is the last step of the member chain,
     * started when the asraya radio turns Yes. In edit mode it preselects the member's saved local
     * body by name.
     */
    public void loadAsrayaLocalbodies(){
        memberKey = prefs.getString("member_keys","Error");
        localbodyEntries.clear();
        localbodyNames.clear();
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), localbodyAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), memberFunCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            Localbody localbodyEntry=new Localbody();
                            if (i==0){
                                localbodyEntry.setCode("0");
                                localbodyEntry.setName("Select");
                                localbodyEntries.add(localbodyEntry);
                                localbodyEntry=new Localbody();
                                localbodyNames.add("Select");
                                localBodySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,localbodyNames));
                            }
                            localbodyEntry.setCode(dataObj.optString("localbodyCode"));
                            localbodyEntry.setName(dataObj.optString("localbodyName"));
                            localbodyEntries.add(localbodyEntry);
                            localbodyNames.add(dataObj.optString("localbodyName"));
                            localBodySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,localbodyNames));
                            localBodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Row 0 leaves selectedLocalbodyCode unchanged; any other row
                                    // keeps the matching entry's code for saveMemberDetails.
                                    if (localBodySpinner.getSelectedItemPosition()!=0){
                                        selectedLocalbodyCode=localbodyEntries.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Matches by label. getPosition finds the row whose text equals the
                            // saved local body name, and returns -1 when no row has that text.
                            if (editMode.equals("1")){
                                ArrayAdapter myAdapterLocalbody=(ArrayAdapter) localBodySpinner.getAdapter();
                                localBodySpinner.setSelection(myAdapterLocalbody.getPosition(addedAsrayaLocalbody));
                            }
                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading  List",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("funCode",encodedFunCode);
                params1.put("rcNo",encodedRcNo);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }



    /**
     * Fetches electricity sections from the common endpoint, sending the card number and function
     * code. It runs whenever electricity turns Yes. During prefill its response checks the house
     * radio, which may start loadHouseTypes, so the two requests run one after the other.
     */
    public void loadElectricitySections(){
        electricitySections.clear();
        electricitySectionNames.clear();
        memberKey = prefs.getString("member_keys","Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), sectionsAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            ElectricitySection electricitySectionEntry=new ElectricitySection();
                            if (i==0){
                                electricitySectionEntry.setCode("0");
                                electricitySectionEntry.setName("Select");
                                electricitySections.add(electricitySectionEntry);
                                electricitySectionEntry=new ElectricitySection();
                                electricitySectionNames.add("Select");
                                electricitySectionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,electricitySectionNames));
                            }
                            electricitySectionEntry.setCode(dataObj.optString("sectionCode"));
                            electricitySectionEntry.setName(dataObj.optString("sectionName"));
                            electricitySections.add(electricitySectionEntry);
                            // Labels join the code and name with a hyphen; code 101 with name
                            // Central becomes 101-Central. Preselection builds the same text from
                            // the saved code and name to find the row.
                            String sectionLabel=dataObj.optString("sectionCode")+"-"+dataObj.optString("sectionName");
                            electricitySectionNames.add(sectionLabel);
                            electricitySectionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,electricitySectionNames));
                            electricitySectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The placeholder row 0 is skipped; any other row stores the
                                    // section code that saveCardData reads.
                                    if (electricitySectionSpinner.getSelectedItemPosition()!=0){
                                        selectedSectionCode=electricitySections.get(position).getCode();

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Runs only when loadApplicationDetails returned a saved section code.
                            // The match uses the combined label, because the list holds code-name
                            // texts.
                            if (!electricitySectionCode.equals("")&&!electricitySectionCode.equals(null)&&!electricitySectionCode.equals("null")){
                                ArrayAdapter myAdapter=(ArrayAdapter) electricitySectionSpinner.getAdapter();
                                electricitySectionSpinner.setSelection(myAdapter.getPosition(electricitySectionCode+"-"+electricitySectionName));
                            }

                            // Checking the house radio here, after the new key is stored, lets a
                            // Yes start loadHouseTypes with that key. The check sits inside the
                            // loop, but only its first run changes the radio, and only a change
                            // fires the listener.
                            if (ownHouseFlag.equals("Y")){
                                ((RadioButton)homeRadioGroup.findViewById(R.id.radioHomeYes)).setChecked(true);
                                squareFeetEdit.setText(houseSizeSqft);
                            }else {
                                ((RadioButton)homeRadioGroup.findViewById(R.id.radioHomeNo)).setChecked(true);
                            }

                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("rcNo",encodedRcNo);
                params1.put("funCode",encodedFunCode);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Fetches the house schemes from the common endpoint. It starts when the house-plan radio
     * turns Yes. Its response checks the BPL radio, so a Yes there loads the bank districts next.
     */
    public void loadHouseSchemes(){
        memberKey=prefs.getString("member_keys", "Error");
        houseSchemes.clear();
        houseSchemeNames.clear();
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseSchemeAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        }catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue=getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();

                        // Part of the prefill chain: the BPL radio is checked only after this
                        // response has stored the new key.
                        if (bplIncludedFlag.equals("Y")){
                            ((RadioButton)bplRadioGroup.findViewById(R.id.radiobplYes)).setChecked(true);
                            // Only a real saved serial fills the box; both an empty value and the
                            // text null are skipped.
                            if (!bplSerialNo.equals("")&&!bplSerialNo.equals(null)&&!bplSerialNo.equals("null")){
                               bplSerialEdit.setText(bplSerialNo);
                            }
                        }else {
                            ((RadioButton)bplRadioGroup.findViewById(R.id.radioBplNo)).setChecked(true);
                        }

                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            HouseScheme houseSchemeEntry=new HouseScheme();
                            if (i==0){
                                houseSchemeEntry.setCode("0");
                                houseSchemeEntry.setName("Select");
                                houseSchemes.add(houseSchemeEntry);
                                houseSchemeEntry=new HouseScheme();
                                houseSchemeNames.add("Select");
                                housePlanSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,houseSchemeNames));
                            }
                            houseSchemeEntry.setCode(dataObj.optString("houseSchemeCode"));
                            houseSchemeEntry.setName(dataObj.optString("houseSchemeName"));
                            houseSchemes.add(houseSchemeEntry);
                            houseSchemeNames.add(dataObj.optString("houseSchemeName"));
                            housePlanSchemeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,houseSchemeNames));
                            housePlanSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Row 0 leaves houseSchemeCode as it was; any other row stores
                                    // that scheme's code.
                                    if (housePlanSchemeSpinner.getSelectedItemPosition()!=0){
                                        houseSchemeCode=houseSchemes.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // The saved scheme code is used as a spinner row, not matched against
                            // the codes; a saved 2 selects row 2, the second server row. The value
                            // must be a whole number for Integer.parseInt.
                            if (!houseSchemeCodeValue.equals(null)&&!houseSchemeCodeValue.equals("null")&&!houseSchemeCodeValue.equals("")){
                                ArrayAdapter myAdapter=(ArrayAdapter) housePlanSchemeSpinner.getAdapter();
                                housePlanSchemeSpinner.setSelection(Integer.parseInt(houseSchemeCodeValue));
                            }

                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash",initHash);
                params.put("funCode",encodedFunCode);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Fetches house types, sending the card number and function code. It starts when the house
     * radio turns Yes and preselects the saved house type by row number.
     */
    public void loadHouseTypes(){
        houseTypeNames.clear();
        houseTypes.clear();
        memberKey = prefs.getString("member_keys","Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), houseTypeAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            HouseType houseTypeEntry =new HouseType();
                            if (i==0){
                                houseTypeEntry.setCode("0");
                                houseTypeEntry.setName("Select");
                                houseTypes.add(houseTypeEntry);
                                houseTypeEntry=new HouseType();
                                houseTypeNames.add("Select");
                                houseStatusSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,houseTypeNames));
                            }
                            houseTypeEntry.setCode(dataObj.optString("houseCode"));
                            houseTypeEntry.setName(dataObj.optString("houseName"));
                            houseTypes.add(houseTypeEntry);
                            houseTypeNames.add(dataObj.optString("houseName"));
                            houseStatusSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,houseTypeNames));
                            houseStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The placeholder row leaves houseTypeCode unchanged; other
                                    // rows store the type code that saveCardData sends.
                                    if (houseStatusSpinner.getSelectedItemPosition()!=0){
                                        houseTypeCode=houseTypes.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Same row-number preselection as the schemes: the saved house_type
                            // value is parsed and used as the row index.
                            if (!houseTypeValue.equals(null)&&!houseTypeValue.equals("null")&&!houseTypeValue.equals("")){
                                ArrayAdapter myAdapter=(ArrayAdapter) houseStatusSpinner.getAdapter();
                                houseStatusSpinner.setSelection(Integer.parseInt(houseTypeValue));
                            }

                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("rcNo",encodedRcNo);
                params1.put("funCode",encodedFunCode);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Fetches the family tribes from the new-card endpoint, sending only the activity and init
     * hash. It starts when the card section is opened. Its response continues the card prefill by
     * checking the house-plan radio and, when that answer is No, the BPL radio.
     */
    public void loadTribes(){
        tribes.clear();
        tribeNames.clear();
        try {
            // Uses the memberKey field as it stands instead of re-reading preferences; each
            // success handler updates the field along with the preference.
            encodedDetailsActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tribeAction.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // A house_acquire_scheme of Y checks the house-plan Yes button, which
                        // loads the schemes, and that response then sets the BPL radio. For any
                        // other value the BPL radio is set right here.
                        if (houseAcquireScheme.equals("Y")){
                            ((RadioButton)homePlanRadioGroup.findViewById(R.id.radioHomePlanYes)).setChecked(true);
                        }else {
                            ((RadioButton)homePlanRadioGroup.findViewById(R.id.radioHomePlanNo)).setChecked(true);
                            if (bplIncludedFlag.equals("Y")){
                                ((RadioButton)bplRadioGroup.findViewById(R.id.radiobplYes)).setChecked(true);
                                if (!bplSerialNo.equals("")&&!bplSerialNo.equals(null)&&!bplSerialNo.equals("null")){
                                    bplSerialEdit.setText(bplSerialNo);
                                }
                            }else {
                                ((RadioButton)bplRadioGroup.findViewById(R.id.radioBplNo)).setChecked(true);
                            }
                        }

                        JSONArray dataArray=object.getJSONArray("data");
                        // An empty tribe array leaves both lists as cleared above, and the spinner
                        // gets no new adapter.
                        if (dataArray.length()>=1) {
                            tribeNames.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                Tribe tribeEntry = new Tribe();
                                if (i == 0) {
                                    tribeEntry.setCode("0");
                                    // The placeholder text comes from the select string resource,
                                    // but validateCardData recognises the unselected tribe row
                                    // only by the text Select. That resource text and the check
                                    // have to agree.
                                    tribeEntry.setName(getString(R.string.select));
                                    tribes.add(tribeEntry);
                                    tribeEntry = new Tribe();
                                    tribeNames.add(getString(R.string.select));
                                    familyCommunitySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, tribeNames));
                                }
                                tribeEntry.setCode(dataObj.optString("tribe_code"));
                                tribeEntry.setName(dataObj.optString("tribe_name"));
                                tribes.add(tribeEntry);
                                tribeNames.add(dataObj.optString("tribe_name"));
                                familyCommunitySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, tribeNames));
                                familyCommunitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Row 0 leaves tribeCode unchanged; any other row stores
                                        // the tribe code that saveCardData sends as family_tribe.
                                        if (familyCommunitySpinner.getSelectedItemPosition() != 0) {
                                            tribeCode = tribes.get(position).getCode();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                // The saved tribe_code is parsed and used as the row index, like
                                // the house type and scheme preselections.
                                if (!tribeCodeValue.equals(null) && !tribeCodeValue.equals("null") && !tribeCodeValue.equals("")) {
                                    ArrayAdapter myAdapter = (ArrayAdapter) familyCommunitySpinner.getAdapter();
                                    familyCommunitySpinner.setSelection(Integer.parseInt(tribeCodeValue));
                                }
                            }
                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                // NetworkError, ServerError and AuthFailureError stay silent here, and any other
                // failure shows a plain Error dialog.
                if (!(error instanceof com.android.volley.NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper messageDialog=new DialogHelper();
                    messageDialog.showDialog(RCConversion.this,"Error",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedDetailsActivity);
                params1.put("initHash", initHash);

                return params1;
            }

        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Fetches the disease list for the member form from the member endpoint. It starts when the
     * disease radio turns Yes, and its response checks the asraya radio next. In edit mode it
     * preselects the member's saved disease by name.
     */
    public void loadDiseases(){
        diseases.clear();
        diseaseNames.clear();
        memberKey = prefs.getString("member_keys","Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), diseaseAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), memberFunCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // The asraya radio is checked after the new key is stored, so a Yes starts
                        // loadAsrayaLocalbodies with that key.
                        if (dependedStatus.equals("Y")){
                            ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamYes)).setChecked(true);
                            asryaIdEdit.setText(addedLcIdNo);
                        }else {
                            ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamNo)).setChecked(true);
                        }
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            Disease diseaseEntry=new Disease();
                            if (i==0){
                                diseaseEntry.setCode("0");
                                diseaseEntry.setName("Select");
                                diseases.add(diseaseEntry);
                                diseaseEntry=new Disease();
                                diseaseNames.add("Select");
                                diseaseSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,diseaseNames));
                            }
                            diseaseEntry.setCode(dataObj.optString("diseaseCode"));
                            diseaseEntry.setName(dataObj.optString("diseaseName"));
                            diseases.add(diseaseEntry);
                            diseaseNames.add(dataObj.optString("diseaseName"));
                            diseaseSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,diseaseNames));
                            diseaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (diseaseSpinner.getSelectedItemPosition()!=0){
                                        selectedDiseaseCode=diseases.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Disease preselection matches by name: the saved disease name must
                            // equal a row label, or getPosition gives -1.
                            if (editMode.equals("1")){
                                ArrayAdapter diseaseAdapter=(ArrayAdapter) diseaseSpinner.getAdapter();
                                diseaseSpinner.setSelection(diseaseAdapter.getPosition(addedDiseaseName));
                            }
                        }

                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading Desease List",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("funCode",encodedFunCode);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * The screen's first request, made from onCreate, loads the saved card, status and family list
     * from the conversion endpoint. If the server returns an objection, only the incomplete dialog
     * is shown. Otherwise it shows any status dialog, checks the card radios from the saved
     * answers (which start the dependent list requests), and fills the member list and the BPL
     * member spinner. It encrypts with the key read in onCreate.
     */
    public void loadApplicationDetails(){
        try {
            encodedDetailsActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loadDetailsAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            // objectionsFlag still holds its initial 0 here; the response overwrites it with the
            // server's value.
            encodedObjections= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), objectionsFlag.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.conversionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        // appStatus and objections are required keys. getString throws when either
                        // is missing, and the catch then skips the whole prefill.
                        appStatus=object.getString("appStatus");
                        objectionsFlag=object.getString("objections");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // The edit flag and its remark are optional and are read together.
                        if (object.has("edit_incomplete")){
                            editIncompleteFlag=object.getString("edit_incomplete");
                            remarkIncomplete=object.getString("remark_incomplete");
                        }
                        // carddata and every key read with getString below must be present; the
                        // optional keys further down are guarded with has().
                        JSONObject dataObject=object.getJSONObject("carddata");
                        electricityFlag=dataObject.getString("electrified");
                        // The saved application number replaces the 0 default, which unlocks the
                        // member section in onClick.
                        applNumber=dataObject.getString("appl_number");
                        electricitySectionCode=dataObject.getString("ele_section_code");
                        electricityConsumerNo=dataObject.getString("ele_consumer_no");
                        drinkWaterProject=dataObject.getString("drinkwater_project");
                        waterConsumerNo=dataObject.getString("water_consumerno");
                        familyMemberTaxPayee=dataObject.getString("familymember_tax_payee");
                        fourWheelerFlag=dataObject.getString("member_own_4wheerler");
                        vehicleRegistration=dataObject.getString("vehicle_registraton_nos");
                        vehicleTaxiFlag=dataObject.getString("member_own_4wheerler_taxi");
                        tribeCodeValue=dataObject.getString("tribe_code");
                        landFlag=dataObject.getString("land_for_house");
                        landCents=dataObject.getString("land_in_cents");

                        ownHouseFlag=dataObject.getString("own_house");
                        houseTypeValue=dataObject.getString("house_type");
                        houseSizeSqft=dataObject.getString("house_size_sqft");
                        purambokkuFlag=dataObject.getString("purambooku");
                        waterFacilityFlag=dataObject.getString("waterfacility_available");
                        priorNonPrior=dataObject.getString("prior_nonprior");
                        toiletFlag=dataObject.getString("toilet");
                        houseAcquireScheme=dataObject.getString("house_acquire_scheme");
                        houseSchemeCodeValue=dataObject.getString("housescheme_code");
                        bplIncludedFlag=dataObject.getString("family_bpl2009list_inc");

                        // Optional keys are read only when present; otherwise each field keeps its
                        // empty default.
                        if (dataObject.has("selfgov_body_name")){
                            selfGovBodyName=dataObject.getString("selfgov_body_name");
                        }
                        if(dataObject.has("bpl_district")){
                            bplDistrictCode=dataObject.getString("bpl_district");
                        }
                        if(dataObject.has("ele_sec_name")){
                            electricitySectionName=dataObject.getString("ele_sec_name");
                        }


                        if (dataObject.has("bpllist_serialno")){
                            bplSerialNo=dataObject.getString("bpllist_serialno");
                        }
                        if (dataObject.has("bpl_member_serialno")){
                            bplMemberSerial=dataObject.getString("bpl_member_serialno");
                        }
                        if (dataObject.has("member_name")){
                            bplMemberName=dataObject.getString("member_name");
                        }
                        if (dataObject.has("submitted_date")){
                            submittedDate=dataObject.getString("submitted_date");
                        }

                        // Shows the saved application number in the header.
                        applNoText.setText(applNumber);

                        // Objections 1 means the application came back incomplete. Only the edit
                        // dialog appears, and the prefill below is skipped; confirming the dialog
                        // calls fetchEditIncomplete.
                        if (objectionsFlag.equals("1")){
                            View.OnClickListener editViewListener=new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchEditIncomplete();
                                }
                            };
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialogWithListener(RCConversion.this,"Your Application is Incomplete! Reason is : "+remarkIncomplete+" You may edit the application",R.drawable.ic_pencil_edit,editViewListener);
                        }else {
                            // Status texts are compared exactly. A status outside these three
                            // shows no dialog, and the prefill below runs in every case.
                            if (appStatus.equals("Submitted Application")){
                                // The visible frame of the window gives the size used for the
                                // dialog's minimum width and height.
                                Rect rect=new Rect();
                                Window window=getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                                AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(RCConversion.this,R.style.CustomAlertDialog);

                                ViewGroup viewGroup=(ViewGroup)findViewById(android.R.id.content);
                                View dialogView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added,viewGroup,false);
                                // A quarter of the visible frame: a 1080-pixel-wide frame gives a
                                // minimum width of 270.
                                dialogView.setMinimumWidth((int)(rect.width()*1/4.0f));
                                dialogView.setMinimumHeight((int)(rect.height()*1/4.0f));

                                dialogBuilder.setView(dialogView);
                                Dialog alertDialog=dialogBuilder.create();
                                Button okButton=(Button)dialogView.findViewById(R.id.popup_application_btn_dialog);
                                TextView servicename=(TextView)dialogView.findViewById(R.id.popup_appli_srvcname);
                                TextView applicaton_no=(TextView)dialogView.findViewById(R.id.poup_application_no);
                                TextView submittedDate1=(TextView)dialogView.findViewById(R.id.correctedDate);
                                TextView rationCardTxt=(TextView) dialogView.findViewById(R.id.rationNo);
                                servicename.setText("Rationcard Conversion");
                                applicaton_no.setText(applNumber);
                                // Shows only the first ten characters of the stored text, so a
                                // non-empty submitted_date must be at least ten characters long.
                                if (!submittedDate.equals("")){
                                    submittedDate1.setText(submittedDate.substring(0,10));
                                }
                                rationCardTxt.setText(rationCardNumber);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // OK starts the services screen.
                                        Intent intent=new Intent(getApplicationContext(),eServicesActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                alertDialog.show();
                            }else if (appStatus.equals("Approved")){
                                DialogHelper messageDialog=new DialogHelper();
                                messageDialog.showDialog(RCConversion.this,"Application is Approved",R.drawable.ic_success);
                            } else if (appStatus.equals("Application Rejected")){
                                DialogHelper messageDialog=new DialogHelper();
                                messageDialog.showDialog(RCConversion.this,"Your Previous Application is Rejected",R.drawable.no_data);
                            }

                            // Flag-only radios are checked first. Electricity comes last because
                            // its Yes starts a request, and the house radio is checked here only
                            // on the No branch, since the sections response checks it otherwise.
                            if (purambokkuFlag.equals("Y")){
                                purambokkRadioGroup.check(R.id.radioPuramboksYes);
                            }else {
                                purambokkRadioGroup.check(R.id.radioPuramboksNo);
                            }
                            if (toiletFlag.equals("Y")){
                                toiletRadioGroup.check(R.id.radioToiletYes);
                            }else {
                                toiletRadioGroup.check(R.id.radioToiletNo);
                            }
                            // A saved land answer fills the cent box and sets acres to 0, because
                            // the saved card carries only land_in_cents.
                            if (landFlag.equals("Y")){
                                landRadioGroup.check(R.id.radioLandYes);
                                centEdit.setText(landCents);
                                acreEdit.setText("0");
                            }else {
                                landRadioGroup.check(R.id.radioLandNo);
                            }
                            if (waterFacilityFlag.equals("Y")){
                                drinkingWaterRadioGroup.check(R.id.radioDrinkingYes);
                            }else {
                                drinkingWaterRadioGroup.check(R.id.radioDrinkingNo);
                            }
                            // The taxi radio and registration box are filled only for a saved Y
                            // vehicle answer.
                            if (fourWheelerFlag.equals("Y")){
                                fourWheelerRadioGroup.check(R.id.radioFourWheelerYes);
                                if (vehicleTaxiFlag.equals("Y")){
                                    taxiRadioGroup.check(R.id.radioTaxiYes);
                                }else {
                                    taxiRadioGroup.check(R.id.radioTaxiNo);
                                }
                                vehicleRegNoEdit.setText(vehicleRegistration);
                            }else {
                                fourWheelerRadioGroup.check(R.id.radioFourWheelerNo);
                            }

                            // setChecked on the button fires the group listener just as check()
                            // does; Yes starts loadElectricitySections.
                            if (electricityFlag.equals("Y")){
                                ((RadioButton)electricityRadioGroup.findViewById(R.id.radioEleYes)).setChecked(true);
                                // The text null or an empty value clears the box; anything else is
                                // shown.
                                if (electricityConsumerNo.equals(null)||electricityConsumerNo.equals("null")||electricityConsumerNo.equals("")){
                                    consumerNoEdit.setText("");
                                }else {
                                    consumerNoEdit.setText(electricityConsumerNo);
                                }
                            }else {
                                ((RadioButton)electricityRadioGroup.findViewById(R.id.radioEleNo)).setChecked(true);
                                if (!ownHouseFlag.equals("Y")){
                                    ((RadioButton)homeRadioGroup.findViewById(R.id.radioHomeNo)).setChecked(true);
                                }else {
                                    ((RadioButton)homeRadioGroup.findViewById(R.id.radioHomeYes)).setChecked(true);
                                    squareFeetEdit.setText(houseSizeSqft);
                                }
                            }
                            // familydata may be absent or JSON null; either way, no member list or
                            // member spinner is built.
                            if (object.has("familydata") && !object.optString("familydata").equals("null")){
                                JSONArray memberArray=object.getJSONArray("familydata");
                                for (int i = 0;i <memberArray.length(); i++) {
                                    JSONObject memberObject = memberArray.getJSONObject(i);
                                    FamilyMember showMembers = new FamilyMember();
                                    // optString gives empty strings for missing member keys, so an
                                    // incomplete member still gets an entry.
                                    showMembers.setSerialNo(memberObject.optString("serial_no"));
                                    showMembers.setNameMal(memberObject.optString("name_mal"));
                                    showMembers.setProfessionName(memberObject.optString("profession_name"));
                                    showMembers.setIncomeTaxpayee(memberObject.optString("income_taxpayee"));
                                    showMembers.setMonthIncome(memberObject.optString("month_income"));
                                    showMembers.setApna(memberObject.optString("apna"));
                                    showMembers.setPhysMentalDisorder(memberObject.optString("phys_mental_disorder"));
                                    showMembers.setAutism(memberObject.optString("autism"));
                                    showMembers.setWidow(memberObject.optString("widow"));
                                    showMembers.setWidowCode(memberObject.optString("widow_code"));
                                    showMembers.setDependent(memberObject.optString("dependent"));
                                    showMembers.setSelfgovBodyName(memberObject.optString("selfgov_body_name"));
                                    showMembers.setAsrayaSlno(memberObject.optString("asraya_slno"));
                                    showMembers.setDeadlyDisease(memberObject.optString("deadly_disease"));
                                    showMembers.setDiseaseName(memberObject.optString("disease_name"));
                                    showMembers.setBedRidden(memberObject.optString("bed_ridden"));
                                    familyMembers.add(showMembers);
                                }

                                // The adapter is set once, after all members have been added.
                                memberAdapter=new FamilyMemberAdapter(familyMembers,getApplicationContext());
                                memberRecyclerView.setAdapter(memberAdapter);


                            }
                            // Reads familydata again for the BPL member spinner, which keeps
                            // serial numbers and names separately from the display list.
                            if (object.has("familydata") && !object.optString("familydata").equals("null")){
                                members.clear();
                                memberNames.clear();
                                JSONArray familyDataArray=object.getJSONArray("familydata");
                                for (int i=0;i<familyDataArray.length();i++){
                                    JSONObject dataObj=familyDataArray.getJSONObject(i);
                                    MemberEntry memberEntry=new MemberEntry();
                                    // Same placeholder pattern as the other lists: index 0 of
                                    // members holds the placeholder with serial 0.
                                    if (i==0) {
                                        memberEntry.setSerialNo("0");
                                        memberEntry.setName("Select Member");
                                        members.add(memberEntry);
                                        memberEntry=new MemberEntry();
                                        memberNames.add("Select Member");
                                        memberBplSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                    }
                                    memberEntry.setSerialNo(dataObj.optString("serial_no"));
                                    memberEntry.setName(dataObj.optString("name_mal"));
                                    members.add(memberEntry);
                                    // Labels are the serial, a spaced hyphen, then the name;
                                    // serial 3 with name X becomes 3 - X. Preselection below
                                    // rebuilds that text from the saved BPL member.
                                    memberNames.add(dataObj.optString("serial_no")+" - "+dataObj.optString("name_mal"));
                                    memberBplSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,memberNames));
                                    memberBplSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Unlike the other lists, row 0 is not skipped here.
                                            // At "Select Member" this takes the placeholder's
                                            // serial 0. validateCardData rejects a save while
                                            // that text is shown.
                                            bplMemberCode=members.get(position).getSerialNo();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // Preselects only when the saved BPL member serial is a real
                                    // value other than 0. The match uses the saved member_name, so
                                    // that name must equal the one in familydata.
                                    if (!bplMemberSerial.equals("")&&!bplMemberSerial.equals(null)&&!bplMemberSerial.equals("null")&&!bplMemberSerial.equals("0")){
                                        ArrayAdapter memberBplAdapter=(ArrayAdapter) memberBplSpinner.getAdapter();
                                        memberBplSpinner.setSelection(memberBplAdapter.getPosition(bplMemberSerial+" - "+bplMemberName));
                                    }

                                }
                            }

                        }

                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper messageDialog=new DialogHelper();
                    messageDialog.showDialog(RCConversion.this,"Error",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedDetailsActivity);
                params1.put("initHash", initHash);
                params1.put("rcNo", encodedRcNo);
                // The objections flag is sent under the key objections_local_55.
                params1.put("objections_local_55", encodedObjections);
                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Fetches the BPL local bodies for the chosen district from the new-card endpoint, sending the
     * district code and a TSO code cut from the card number. It runs each time a district row
     * other than 0 is chosen, and preselects the saved self-government body by name. The card
     * number must be at least four characters long for the substring.
     */
    public void loadBplLocalbodies(){
        memberKey = prefs.getString("member_keys","Error");
        villageEntries.clear();
        villageNames.clear();
        rationCardNumber.substring(0,2);
        // characters 3-4 of the ration card number are the TSO code
        tsoCodePart=rationCardNumber.substring(2,4);
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), localbodyAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCodePart.getBytes()), Base64.NO_WRAP);
            // districtCode was set by the district spinner's listener just before that listener
            // called this method.
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            Localbody villageListEntry=new Localbody();
                            if (i==0){
                                villageListEntry.setCode("0");
                                villageListEntry.setName("Select");
                                villageEntries.add(villageListEntry);
                                villageListEntry=new Localbody();
                                villageNames.add("Select");
                                villageSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,villageNames));
                            }
                            villageListEntry.setCode(dataObj.optString("localbodyCode"));
                            villageListEntry.setName(dataObj.optString("localbodyName"));
                            villageEntries.add(villageListEntry);
                            villageNames.add(dataObj.optString("localbodyName"));
                            villageSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,villageNames));
                            villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (villageSpinner.getSelectedItemPosition()!=0){
                                        // The placeholder row leaves localbodyCode unchanged; any
                                        // other row stores the code that saveCardData sends as
                                        // bpl_place.
                                        localbodyCode=villageEntries.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Matches the saved selfgov_body_name against the row labels; if no
                            // label matches, getPosition returns -1.
                            if (!selfGovBodyName.equals("")&&!selfGovBodyName.equals("null")&&!selfGovBodyName.equals(null)){
                                ArrayAdapter myAdapterLocalbody=(ArrayAdapter) villageSpinner.getAdapter();
                                villageSpinner.setSelection(myAdapterLocalbody.getPosition(selfGovBodyName));
                            }
                        }
                    }else if(statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading  List",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("funCode",encodedFunCode);
                params1.put("distCode",encodedDistCode);
                params1.put("tsoCode",encodedTsoCode);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    /**
     * Asks the conversion endpoint for the application preview, writes the returned Base64
     * document to rcConversionPreview.pdf, and opens it with openPreview. It runs from the preview
     * link once write storage permission is granted.
     */
    public void downloadPreview(){
        memberKey=prefs.getString("member_keys", "Error");
        try {
            encodedPreviewActivity= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), previewAction.getBytes()), Base64.NO_WRAP);
            encodedApplNumber= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applNumber.getBytes()), Base64.NO_WRAP);
            encodedRationNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue=getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.conversionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    // Statuses other than success are ignored here without a message.
                    if (object.getString("status").equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // data.print holds the document as Base64 text.
                        String certificateData=object.getJSONObject("data").getString("print");
                        NameCorrectionActivity.decodeBase64(certificateData);
                        // Base64.DEFAULT accepts text with line breaks, so a wrapped payload also
                        // decodes.
                        byte[] certificateBytes=android.util.Base64.decode(certificateData, Base64.DEFAULT);
                        // The path must match the one openPreview builds. FileOutputStream without
                        // append mode overwrites any earlier preview.
                        if (Build.VERSION.SDK_INT>29){
                            savedPreviewFile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/rcConversionPreview.pdf");
                        }else {
                            savedPreviewFile=new File(getCacheDir()+"/rcConversionPreview.pdf");
                        }
                        FileOutputStream fos=new FileOutputStream(savedPreviewFile);
                        try {
                            fos.write(certificateBytes);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        openPreview();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading Preview",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedPreviewActivity);
                params.put("initHash",initHash);
                params.put("appl_number",encodedApplNumber);
                params.put("rcNo",encodedRationNo);

                return params;
            }

        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fetches the professions for the member form from the common endpoint. The member broadcast
     * starts it, making it the first step of the member chain: its response checks the widow radio
     * and, for No, the disease and asraya radios. In edit mode it preselects the member's saved
     * profession by name.
     */
    public void loadProfessions(){
        memberKey = prefs.getString("member_keys","Error");
        professions.clear();
        professionNames.clear();
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), professionAction.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue1 = getRequestQueue();
        com.android.volley.Request<String> stringRequest=new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(response);
                    String statusVal=object.getString("status");
                    if (statusVal.equals("success")){
                        memberKey= object.getString("initKey");
                        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();
                        // Checking the widow radio after the key is stored lets a Yes start
                        // loadWidowCategories, which then sets the disease radio. For No, the
                        // chain continues here directly with the disease and asraya radios.
                        if (niralambaStatus.equals("Y")){
                            ((RadioButton)niralambaRadioGroup.findViewById(R.id.radioNiralambaYes)).setChecked(true);
                        }else {
                            ((RadioButton)niralambaRadioGroup.findViewById(R.id.radioNiralambaNo)).setChecked(true);
                            if (marakaRogamStatus.equals("Y")){
                                ((RadioButton)marakaRogamRadioGroup.findViewById(R.id.radioMarakaRogamYes)).setChecked(true);
                            }else {
                                ((RadioButton)marakaRogamRadioGroup.findViewById(R.id.radioMarakaRogamNo)).setChecked(true);
                                if (dependedStatus.equals("Y")){
                                    ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamYes)).setChecked(true);
                                    asryaIdEdit.setText(addedLcIdNo);
                                }else {
                                    ((RadioButton)asrayamRadioGroup.findViewById(R.id.radioAsrayamNo)).setChecked(true);
                                }
                            }
                        }
                        JSONArray dataArray=object.getJSONArray("data");
                        for (int i=0;i<dataArray.length();i++){
                            JSONObject dataObj=dataArray.getJSONObject(i);
                            Profession professionEntry=new Profession();
                            if (i==0){
                                professionEntry.setCode("0");
                                professionEntry.setDescription("Select");
                                professions.add(professionEntry);
                                professionEntry=new Profession();
                                professionNames.add("Select");
                                professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,professionNames));
                            }
                            professionEntry.setCode(dataObj.optString("professionCode"));
                            professionEntry.setDescription(dataObj.optString("professionDesc"));
                            professions.add(professionEntry);
                            professionNames.add(dataObj.optString("professionDesc"));
                            professionSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item,professionNames));
                            professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Row 0 leaves professionCode unchanged; other rows store the
                                    // code that saveMemberDetails sends as id_profession.
                                    if (professionSpinner.getSelectedItemPosition()!=0){
                                        professionCode=professions.get(position).getCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // The saved profession text is matched against the descriptions shown
                            // in the spinner; if none matches, getPosition gives -1.
                            if (editMode.equals("1")){
                                ArrayAdapter myAdapter=(ArrayAdapter) professionSpinner.getAdapter();
                                professionSpinner.setSelection(myAdapter.getPosition(addedProfession));
                            }
                        }
                    }else if (statusVal.equals("error")){
                        String errorMessage=new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,"Network Slow",R.drawable.network_error);
                        }else {
                            DialogHelper messageDialog=new DialogHelper();
                            messageDialog.showDialog(RCConversion.this,errorMessage,R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                if (!(error instanceof com.android.volley.NetworkError)) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }else {
                        DialogHelper messageDialog=new DialogHelper();
                        messageDialog.showDialog(RCConversion.this,"Error Loading Gender List",R.drawable.network_error);
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("activity", encodedActivity);
                params1.put("initHash",initHash);
                params1.put("funCode",encodedFunCode);

                return params1;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue1.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers when the screen is destroyed.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Builds the queue once on first use, with the application context so the queue does not hold
     * this activity, and returns the same queue afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
