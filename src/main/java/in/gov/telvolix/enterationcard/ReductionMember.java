/*
 * Runs the member reduction screen: it loads the card's members and any draft application, lets
 * the user choose a member, a reason and, for reason code 3, a destination, saves the draft, and
 * gathers bank details in a popup. Each request encrypts its parameters other than initHash with
 * the stored service IV and the key under member_keys, and each success stores the returned
 * initKey there for the next request, so calls chain through callbacks. onCreate calls
 * loadAdhaarDetails, which calls loadMembersList, which routes to the upload screen, a
 * final-submission dialog or loadReasons. The bank popup chains member, bank, district and branch
 * lookups through spinner selections.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.widget.NestedScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapter.FinishedServiceAdapter;
import in.gov.telvolix.enterationcard.adapter.ReductionMemberAdapter;
import in.gov.telvolix.enterationcard.h.ApplicationItem3;
import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.PendingApplication;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import in.gov.telvolix.enterationcard.h.ReducedMember;
import in.gov.telvolix.enterationcard.h.StateItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the form buttons, layouts and the bank button arrive through onClick, which compares
 * the clicked view by identity against the stored fields. Spinner-driven steps use anonymous
 * listeners that are attached when each lookup's data arrives, so the order in which the user
 * touches the spinners decides which server call runs next.
 */
public class ReductionMember extends AppCompatActivity implements View.OnClickListener {
    RecyclerView reductionRecycler;
    LinearLayout reductionLayout,otherStateLayout,addReductionMemberLayout,previewLayout,proceedToNext,applicationNoLayout,reductionDetailsLayout;
    TextView rationCardNumberText,applicationNoText;
    Spinner memberSpinnerMain,reasonSpinner,destinationSpinner;
    StateProgressBar progressFinishBar,progressFirstBar;
    ProgressDialog progressDialog;
    NestedScrollView reductionSrcollView;
    /**
     * memberName, destinationPlaceText, reasonText and destinationStateText start empty and are
     * filled by reductionReceiver when a listed member is chosen for editing; reasonText and
     * destinationStateText are then matched against spinner labels to preselect saved values.
     */
    String memberName="",destinationPlaceText="",reasonText="",destinationStateText="",accountStatus="";
    Button saveReductionClickButton,clearAllMembersButton,bankDetailsButton;
    /**
     * These four spinners are assigned only when the bank popup is inflated in onClick, so the
     * bank lookups and validateBankForm always act on the popup that was opened last. Before the
     * first popup they are null.
     */
    Spinner memberSpinner,bankSpinner,districtSpinner,branchSpinner;
    /**
     * Shows the IFSC code of the selected branch, or the label text IFSC Code while no branch is
     * chosen; it belongs to the popup like the bank spinners.
     */
    TextView ifscCodeText;
    ImageView closePopUp;
    /**
     * statePlaceEdit comes from the main layout, while the two account fields are taken from the
     * bank popup each time it opens.
     */
    EditText statePlaceEdit,accountNumberEdit,confirmAccountEdit;
    /**
     * selectedMemberSerial is set either by the main member spinner's listener or by
     * reductionReceiver, and saveReduction sends it as slNO. selectedDistrictCode is set by the
     * district spinner and read by both loadBankBranches and saveBankDetails.
     */
    String selectedMemberSerial,selectedMemberName,selectedDistrictCode,encryptedRcNo;
    /**
     * objectionStatus starts at 0 and is replaced by the stored getReduMemObjStatus value and then
     * by the objections field of the member list reply; it is also forwarded to UploadCertificate.
     */
    String encryptedObjections,memberKeysText,objectionStatus="0",editIncomplete,incompleteRemark;
    Toolbar toolbar;

    RecyclerView.LayoutManager recyclerLayoutManager;
    RecyclerView.LayoutManager pendingLayoutManager;
    RecyclerView.Adapter reductionAdapter,pendingAdapter;

    /**
     * The plain activity names below are encrypted and sent as the activity parameter, which
     * selects the server operation. Several calls share one URL and differ only by this value: the
     * reason, state, preview and edit requests all post to commonFunctionUrl, and the four bank
     * lookups all post to addBankUrl.
     */
    String adhaarActivity= "getAdhaar";
    String previewDataActivity="previewData";
    String applicationNumber;
    String initHash;
    String rationCardNumber;
    String encryptedActivity;
    String encryptedRcNumber;
    String allMemberActivity= "allMember";
    String reasonActivity= "getReason";
    String destinationStateActivity= "getDestinationState";
    String saveActivity= "save";
    String accountHolderActivity= "getAccount_holders";
    String bankNameActivity="getBank_name";
    String bankDistrictActivity="getBank_district";
    String bankBranchActivity="getBank_branch";
    String saveBankActivity= "saveBank";
    /**
     * Sent encrypted as bank_ys by saveBankDetails.
     */
    String yesFlag= "Y";
    String editIncompleteActivity= "edit_incomplete";
    /**
     * Step labels for the four-step progress bar shown before final submission; each newline
     * splits a label over two lines.
     */
    String[] stateDescriptions = {"Edit&\nSave", "Upload \nDocument", "Upload \nApplication", "Payment"};
    /**
     * functionCode is sent encrypted as funCode with most requests and is also passed to
     * UploadCertificate. destinationReasonCode goes only with the state lookup and printOption
     * only with the preview request. serviceIv is read once in onCreate and used as the IV for
     * every encryption in this class.
     */
    String serialNumber,reductionAppNumber,functionCode="3",destinationReasonCode="3",printOption="1",serviceIv,fullMemberInitKey,bankInitKey,bankHolderStatus,bankAccountNumber,bankName,bankDistrict,bankBranch,ifscCode,accountHolderName;
    String encryptedBankCode,encryptedDistCode,encryptedBankHolder,encryptedBankName,encryptedBankDistrict,encryptedBankBranch,encryptedReasonCode,encryptedDestinationState,encryptedSerialNo,encryptedApplNo,encryptedBankRcNo;
    String storedAppNumber,selectedBranchCode,selectedBranchName,selectedBankMemberSerial,selectedBankMemberName,selectedStateCode,selectedStateName,selectedIfscCode,selectedBankCode,selectedBankName,encryptedPrintActivity,encryptedPrintFunCode,encryptedPrintApplNo,encryptedPrintOption;
    String applicationDate,applicationStatus,accountNumber,confirmAccountNumber;
    /**
     * editMode steers spinner preselection: the reason and state lookups preselect saved text when
     * it is 1, and the bank lookups preselect saved bank data when it is 3. loadMembersList sets 3
     * when bankData is present, and reductionReceiver sets it from its setEditString extra.
     * bankKey and memberKeyValue each hold a fresh read of member_keys taken just before a
     * request.
     */
    String editMode="0",bankKey,memberKeyValue;
    String encryptedMembersActivity,encryptedMembersRcNo,encryptedSaveActivity;
    /**
     * Rows of the already-saved reduction shown in reductionRecycler; filled from the appData
     * array of the member list reply.
     */
    private List<ReducedMember> reductedMembers;
    /**
     * Each item list pairs with a names list that feeds a spinner. Every lookup inserts a
     * placeholder with code 0 and a Select label before its first row, and the selection handlers
     * read the item list at the spinner position to get codes and names.
     */
    ArrayList<ApplicationItem3> bankMemberList;
    ArrayList<String> bankMemberNames;
    ArrayList<BankItem> bankList;
    ArrayList<String> bankNames2;
    ArrayList<DistrictItem> districtList;
    ArrayList<String> districtNames;
    ArrayList<BranchItem> branchList;
    ArrayList<String> branchNames;
    ArrayList<MemberItem> rcMemberList;
    ArrayList<String> memberNames;
    ArrayList<ReasonItem> reasonList;
    ArrayList<String> reasonNames;
    ArrayList<StateItem> stateList;
    ArrayList<String> stateNames;
    String reasonDescription,reasonCode,destinationPlace,encryptedDestinationPlace,initKey,encryptedBankYs,encryptedAccountNo,encryptedConfirmAccountNo;
    String encryptedListActivity,encryptedDestReasonCode,encryptedFunCode,encryptedBankFunCode;
    /**
     * previewFile and pdfFile name the same preview path, built once in printPreview for writing
     * and again in openPreviewPdf for viewing.
     */
    File previewFile;

    private List<PendingApplication> pendingServices;
    File pdfFile;
    SharedPreferences preferences;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; every request in this
     * class goes through this one queue.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * Checks the main form in order and stops at the first problem: member, reason, then, only for
     * reason code 3, the destination state and the place text; returns true when none fail. It
     * also copies the place text into destinationPlace, which saveReduction encrypts, so it has to
     * run before saveReduction. reasonCode is read after the reason check has passed, by which
     * point the reason spinner's listener has set it. Example: a code 3 reason, a state chosen and
     * an empty place give a field error and false.
     */
    public boolean validateReductionForm()
    {
        destinationPlace = statePlaceEdit.getText().toString();
        // The placeholder test relies on the exact Select Member label added by loadMembersList;
        // getSelectedItem is null when the spinner has no adapter yet, for example before the
        // member list has loaded.
        if(memberSpinnerMain.getSelectedItem() == null || memberSpinnerMain.getSelectedItem().toString().trim().equals("Select Member"))
        {
            memberSpinnerMain.setFocusable(true);
            Toast.makeText(getApplicationContext(),"Please Select Atleast One Member",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select Reason"))
        {
            reasonSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Reason",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(reasonCode.equals("3"))
        {
            if(destinationSpinner.getSelectedItem() == null || destinationSpinner.getSelectedItem().toString().trim().equals("Select State"))
            {
                destinationSpinner.setFocusable(true);
                Toast.makeText(getApplicationContext(),"Please Select Atleast One State",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if((reasonCode.equals("3")) && (destinationPlace.equals("")))
            {
                // The error text appears on the field itself rather than as a toast, and the
                // method returns false so nothing is sent.
                statePlaceEdit.setFocusable(true);
                statePlaceEdit.setError("Please Enter Your Destination Place");
                return false;
            }
        }
        return true;
    }
    /**
     * Checks the popup fields top to bottom and stops at the first failure. Spinner failures and
     * an account mismatch show a toast and fall through to the final return false; a short account
     * number puts an error on the field instead. Both entries need at least 11 characters, so
     * 1234567890 fails and 12345678901 passes, and they must be equal text. It also copies both
     * entries into accountNumber and confirmAccountNumber, which saveBankDetails encrypts.
     */
    public boolean validateBankForm()
    {
        accountNumber = accountNumberEdit.getText().toString();
        confirmAccountNumber = confirmAccountEdit.getText().toString();

        // memberSpinner is the popup's holder spinner, so this must only run after onClick has
        // inflated the popup and assigned it.
        if(memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select Member"))
        {
            memberSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),"Please Select Atleast One Member",Toast.LENGTH_SHORT).show();
        }
        else if(bankSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem().toString().trim().equals("Select Bank"))
        {
            bankSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),"Select Bank", Toast.LENGTH_SHORT).show();
        }
        else if(districtSpinner.getSelectedItem() == null || districtSpinner.getSelectedItem().toString().trim().equals("Select District"))
        {
            districtSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),"Select District", Toast.LENGTH_SHORT).show();
        }
       else if(branchSpinner.getSelectedItem() == null || branchSpinner.getSelectedItem().toString().trim().equals("Select Branch"))
        {
            branchSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(),"Select Branch", Toast.LENGTH_SHORT).show();
        }
       else if(accountNumber.equals("") || accountNumber.length()<11)
       {
            accountNumberEdit.setError("Type Account Number Correctly");
            return false;
       }
       else if(confirmAccountNumber.equals("") || confirmAccountNumber.length()<11)
       {
           confirmAccountEdit.setError("Confirm Account Number");
           return false;
       }
       else if (!accountNumber.equals(confirmAccountNumber))
       {
           Toast.makeText(ReductionMember.this, "Account Number Mismath occurs", Toast.LENGTH_SHORT).show();
       }
       else
       {
           return true;
       }
        // Reached by every branch above that showed a toast without returning.
        return false;
    }
    /**
     * Sends the chosen holder's bank account to the same save URL as saveReduction, told apart by
     * the saveBank activity value. Every field is encrypted under the current member_keys value;
     * if encryption throws, the exception is only logged and the request still goes out with
     * whatever the encrypted fields already held. It needs validateBankForm first, since it reads
     * accountNumber, and the popup selections for holder, bank, district and branch codes;
     * applicationNumber comes from loadMembersList or saveReduction.
     */
    public void saveBankDetails()
    {
        // The key is read at send time because the reply to the previous request may have replaced
        // it.
        memberKeyValue = preferences.getString("member_keys", "Error");
        try {
            encryptedSaveActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), saveBankActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedBankYs = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), yesFlag.getBytes()), Base64.NO_WRAP);
            encryptedBankHolder = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedBankMemberSerial.getBytes()), Base64.NO_WRAP);
            encryptedBankName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedBankCode.getBytes()), Base64.NO_WRAP);
            encryptedBankDistrict = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedDistrictCode.getBytes()), Base64.NO_WRAP);
            encryptedBankBranch = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedBranchCode.getBytes()), Base64.NO_WRAP);
            encryptedAccountNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), accountNumber.getBytes()), Base64.NO_WRAP);
            encryptedConfirmAccountNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), confirmAccountNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown before queuing and made non-cancelable so the user cannot start
        // another step mid-request; both the success and error listeners dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.reductionSaveUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Save_Bank_Details",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // The server reports either save or update on success; both are
                            // handled the same way.
                            if((status.equals("save")) || (status.equals("update")))
                            {
                                initKey = jsonObject.getString("initKey");
                                // This reassignment points at the same default preferences file
                                // the activity already uses.
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.putString("reduction_serialNo", serialNumber);
                                editor.putString("reduction_AppNo", applicationNumber);
                                // Storing N means the next onCreate finds a status other than Y
                                // and hides the bank button.
                                editor.putString("bankHolderStatus", "N");
                                editor.apply();
                                // Proceed starts a new instance of this screen, whose onCreate
                                // reloads the application state from the server.
                                View.OnClickListener onClickListener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), ReductionMember.class );

                                        startActivity(intent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(ReductionMember.this, "Successfully Added Your Bank Account Details,Press Proceed to Continue", R.drawable.ic_success, onClickListener);

                            }
                            else if(status.equals("error"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                JSONObject errorObject = responseObject.getJSONObject("data");
                                String errormessage = errorObject.getString("errorMessage");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                            }
                            else if(status.equals("fail"))
                            {
                                JSONObject errorObject = new JSONObject(response);
                                String errormessage = errorObject.getString("error_message");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                            }
                            else if(status.equals("Account number length not correct"))
                            {
                                new JSONObject(response);
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ReductionMember.this, "Account Number Is Not Valid",R.drawable.network_error);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // Network errors, including Volley's NoConnectionError which extends NetworkError,
                // show nothing; a timeout shows a toast and any other failure a dialog.
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Saving Your Bank Details", R.drawable.network_error);
                    }
                }
            }
        }){
            // Volley calls getParams when it builds the request body, not when the request is
            // created, so the shared encrypted fields must not be reassigned by another call until
            // this request has been sent.
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedSaveActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("app_no", encryptedApplNo);
                params.put("bank_ys", encryptedBankYs);
                params.put("bank_holder", encryptedBankHolder);
                params.put("bank_name", encryptedBankName);
                params.put("bank_district", encryptedBankDistrict);
                params.put("bank_branch", encryptedBankBranch);
                params.put("account_no", encryptedAccountNo);
                params.put("account_no_cf", encryptedConfirmAccountNo);
                return params;
            }
        };
        // Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Fetches the account holders for the stored application and fills the popup's member spinner.
     * It runs from the bank button before the popup exists, which works because Volley delivers
     * the reply on the main thread after onClick has assigned memberSpinner to the popup. It
     * clears the bank, district and branch name lists left from an earlier popup and sends
     * storedAppNumber, read from reduction_AppNo in onCreate, not applicationNumber. It never
     * shows the progress dialog; the dismiss in each listener only closes one left open.
     */
    public void loadBankMembers()
    {
        bankKey = preferences.getString("member_keys","Error");
        bankNames2.clear();
        districtNames.clear();
        branchNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), accountHolderActivity.getBytes()), Base64.NO_WRAP);
            encryptedBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), storedAppNumber.getBytes()), Base64.NO_WRAP);
            encryptedBankRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }


        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("BankMembers",response.toString());
                        try{
                            JSONObject mainJsonObject = new JSONObject(response);
                            String status = mainJsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                // The reply's initKey replaces member_keys so the next bank lookup
                                // encrypts with it.
                                bankInitKey = mainJsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankInitKey);
                                editor.apply();
                                bankMemberNames.clear();
                                JSONArray mainJsonArray = mainJsonObject.getJSONArray("data");
                                for(int i =0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject = mainJsonArray.getJSONObject(i);
                                    ApplicationItem3 memberItem = new ApplicationItem3();
                                    // The placeholder goes in before the first row, so for holders
                                    // A and B the spinner shows Select Member, A, B and position 0
                                    // maps to serial 0.
                                    if(i==0)
                                    {
                                        memberItem.setSerialNo("0");
                                        memberItem.setName("Select Member");
                                        bankMemberList.add(memberItem);
                                        // A fresh object is needed so the first real row does not
                                        // overwrite the placeholder just added.
                                        memberItem = new ApplicationItem3();
                                        bankMemberNames.add("Select Member");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,bankMemberNames);
                                        memberSpinner.setAdapter(nameAdapter);
                                    }
                                    memberItem.setSerialNo(jsonObject.optString("serialNo"));
                                    memberItem.setName(jsonObject.optString("nameEng"));
                                    bankMemberList.add(memberItem);
                                    bankMemberNames.add(jsonObject.optString("nameEng"));
                                    // The adapter is rebuilt after every row, so the spinner ends
                                    // with the full list; with an empty data array the loop never
                                    // runs and the popup spinner gets no items.
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,bankMemberNames);
                                    memberSpinner.setAdapter(nameAdapter);
                                    // The listener is attached again on each row and the last one
                                    // stays. Choosing a real holder clears the IFSC text and
                                    // starts loadBankNames; choosing the placeholder still records
                                    // serial 0 but starts nothing.
                                    memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            selectedBankMemberSerial = bankMemberList.get(position).getSerialNo();
                                            selectedBankMemberName = bankMemberList.get(position).getName();
                                            if(memberSpinner.getSelectedItemPosition()!=0)
                                            {
                                                ifscCodeText.setText("");
                                                loadBankNames();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // With saved bank data the saved holder name is looked up
                                    // after each row, so the selection succeeds once that row has
                                    // been added; selecting it fires the listener above and starts
                                    // the rest of the bank chain.
                                    if(editMode.equals("3"))
                                    {
                                        ArrayAdapter bankMemberAdapter = (ArrayAdapter) memberSpinner.getAdapter();
                                        memberSpinner.setSelection(bankMemberAdapter.getPosition(accountHolderName));
                                    }
                                }
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                // Network, server and authentication failures are silent here; only other error
                // types show the generic dialog.
                if(!(error instanceof NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ReductionMember.this, "Error", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedBankFunCode);
                params.put("rcNo", encryptedBankRcNo);
                params.put("applNo", encryptedApplNo);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Loads branches for the chosen bank and district, so selectedDistrictCode and
     * selectedBankCode must already be set by their spinners. It runs from the district spinner's
     * listener and fills the popup's branch spinner; choosing a branch sets the IFSC code, branch
     * code and name that saveBankDetails sends.
     */
    public void loadBankBranches()
    {
        bankKey = preferences.getString("member_keys","Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), bankBranchActivity.getBytes()), Base64.NO_WRAP);
            encryptedBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), selectedDistrictCode.getBytes()), Base64.NO_WRAP);
            encryptedBankCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), selectedBankCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getBankBranch",response.toString());
                        try{
                            JSONObject mainJsonObject = new JSONObject(response);
                            String status = mainJsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                bankInitKey = mainJsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankInitKey);
                                editor.apply();
                                // Both branch lists are cleared here, so a spinner position always
                                // indexes the matching row in branchList.
                                branchNames.clear();
                                branchList.clear();
                                JSONArray mainJsonArray = mainJsonObject.getJSONArray("data");
                                for(int i =0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject = mainJsonArray.getJSONObject(i);
                                    BranchItem branchItem = new BranchItem();
                                    // The placeholder has IFSC and branch code 0, and the IFSC
                                    // label is reset to its prompt text until a real branch is
                                    // picked.
                                    if(i==0)
                                    {
                                        branchItem.setIfscCode("0");
                                        branchItem.setBranchCode("0");
                                        branchItem.setBranchName("Select Branch");
                                        branchList.add(branchItem);
                                        branchItem = new BranchItem();
                                        ifscCodeText.setText("IFSC Code");
                                        branchNames.add("Select Branch");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,branchNames);
                                        branchSpinner.setAdapter(nameAdapter);
                                    }
                                    branchItem.setBranchName(jsonObject.optString("branchName"));
                                    branchItem.setBranchCode(jsonObject.optString("branchCode"));
                                    branchItem.setIfscCode(jsonObject.optString("ifscCode"));
                                    branchList.add(branchItem);
                                    branchNames.add(jsonObject.optString("branchName"));
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,branchNames);
                                    branchSpinner.setAdapter(nameAdapter);
                                    branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Position 0 restores the prompt. Any other position
                                            // reads branchList at that index: with branches X and
                                            // Y, position 2 is Y and its IFSC code is shown.
                                            if(branchSpinner.getSelectedItemPosition()==0)
                                            {
                                                ifscCodeText.setText("IFSC Code");
                                            }
                                            else
                                            {
                                                selectedIfscCode = branchList.get(position).getIfscCode();
                                                selectedBranchCode = branchList.get(position).getBranchCode();
                                                selectedBranchName = branchList.get(position).getBranchName();
                                                ifscCodeText.setText(selectedIfscCode);
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // With saved bank data the saved branch name is preselected,
                                    // which fills the IFSC text through the listener.
                                    if(editMode.equals("3"))
                                    {
                                        ArrayAdapter branchAdapter = (ArrayAdapter) branchSpinner.getAdapter();
                                        branchSpinner.setSelection(branchAdapter.getPosition(bankBranch));
                                    }
                                }
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if(!(error instanceof NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ReductionMember.this, "Error", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedBankFunCode);
                params.put("distCode", encryptedDistCode);
                params.put("bankCode", encryptedBankCode);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Loads bank districts after a bank is chosen and fills the popup's district spinner. The
     * request carries only the activity and function code, no bank code; the bank choice is sent
     * again in loadBankBranches together with the district.
     */
    public void loadBankDistricts()
    {
        bankKey = preferences.getString("member_keys","Error");
        districtNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), bankDistrictActivity.getBytes()), Base64.NO_WRAP);
            encryptedBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getBankDistrict_r",response.toString());
                        try{
                            JSONObject mainJsonObject = new JSONObject(response);
                            String status = mainJsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                bankInitKey = mainJsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankInitKey);
                                editor.apply();
                                JSONArray mainJsonArray = mainJsonObject.getJSONArray("data");
                                for(int i =0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject = mainJsonArray.getJSONObject(i);
                                    DistrictItem districtItem = new DistrictItem();
                                    if(i==0)
                                    {
                                        districtItem.setDistrictCode("0");
                                        districtItem.setDistrictName("Select District");
                                        districtList.add(districtItem);
                                        districtItem = new DistrictItem();
                                        districtNames.add("Select District");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,districtNames);
                                        districtSpinner.setAdapter(nameAdapter);
                                    }
                                    // District rows use the bankDist_code and bankDist_name keys
                                    // of the reply.
                                    districtItem.setDistrictCode(jsonObject.optString("bankDist_code"));
                                    districtItem.setDistrictName(jsonObject.optString("bankDist_name"));
                                    districtList.add(districtItem);
                                    districtNames.add(jsonObject.optString("bankDist_name"));
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,districtNames);
                                    districtSpinner.setAdapter(nameAdapter);
                                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Only a real district stores its code, clears the
                                            // IFSC text and starts loadBankBranches; the
                                            // placeholder does nothing.
                                            if(districtSpinner.getSelectedItemPosition()!=0)
                                            {
                                                selectedDistrictCode = districtList.get(position).getDistrictCode();
                                                ifscCodeText.setText("");
                                                loadBankBranches();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // With saved bank data the saved district name is preselected,
                                    // which starts the branch lookup through the listener.
                                    if(editMode.equals("3"))
                                    {
                                        ArrayAdapter districtAdapter = (ArrayAdapter) districtSpinner.getAdapter();
                                        districtSpinner.setSelection(districtAdapter.getPosition(bankDistrict));
                                    }
                                }
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if(!(error instanceof NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ReductionMember.this, "Error", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedBankFunCode);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the bank list after a holder is chosen and fills the popup's bank spinner; choosing a
     * bank then starts loadBankDistricts.
     */
    public void loadBankNames()
    {
        bankKey = preferences.getString("member_keys","Error");
        bankNames2.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), bankNameActivity.getBytes()), Base64.NO_WRAP);
            encryptedBankFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), bankKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getBankName_response",response.toString());
                        try{
                            JSONObject mainJsonObject = new JSONObject(response);
                            String status = mainJsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                bankInitKey = mainJsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", bankInitKey);
                                editor.apply();
                                JSONArray mainJsonArray = mainJsonObject.getJSONArray("data");
                                for(int i =0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject = mainJsonArray.getJSONObject(i);
                                    BankItem bankItem = new BankItem();
                                    if(i==0)
                                    {
                                        bankItem.setBankCode("0");
                                        bankItem.setBankName("Select Bank");
                                        bankList.add(bankItem);
                                        bankItem = new BankItem();
                                        bankNames2.add("Select Bank");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,bankNames2);
                                        bankSpinner.setAdapter(nameAdapter);
                                    }
                                    bankItem.setBankCode(jsonObject.optString("bankCode"));
                                    bankItem.setBankName(jsonObject.optString("bankName"));
                                    bankList.add(bankItem);
                                    bankNames2.add(jsonObject.optString("bankName"));
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,bankNames2);
                                    bankSpinner.setAdapter(nameAdapter);
                                    bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // A real bank stores its code and name, clears the
                                            // IFSC text and replaces the branch spinner's adapter
                                            // with one over the now-empty branch list, so no
                                            // branch from an earlier bank stays visible while
                                            // districts load.
                                            if(bankSpinner.getSelectedItemPosition()!=0)
                                            {
                                                selectedBankCode = bankList.get(position).getBankCode();
                                                selectedBankName = bankList.get(position).getBankName();
                                                ifscCodeText.setText("");
                                                branchNames.clear();
                                                branchSpinner.setAdapter(new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,branchNames));
                                                loadBankDistricts();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // With saved bank data the saved bank name is preselected,
                                    // continuing the chain to districts.
                                    if(editMode.equals("3"))
                                    {
                                        ArrayAdapter bankAdapter = (ArrayAdapter) bankSpinner.getAdapter();
                                        bankSpinner.setSelection(bankAdapter.getPosition(bankName));
                                    }
                                }
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError",error.toString());
                if(!(error instanceof NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(ReductionMember.this, "Error", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedBankFunCode);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Each check compares the clicked view by identity; the checks are not chained with else, but
     * a view matches at most one of them.
     */
    @Override
    public void onClick(View v) {

        if(v == saveReductionClickButton)
        {
            // Saving happens only after the form passes, since validateReductionForm also fills
            // destinationPlace.
            if(validateReductionForm())
            {
                saveReduction();
            }
        }
        if(v == proceedToNext)
        {
            // Moves on to document upload with the function code, application number, member URL,
            // screen name and objection status.
            Intent intent = new Intent(getApplicationContext(), UploadCertificate.class );
            intent.putExtra("functionCode", functionCode);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL",ApiUrls.reductionMemberUrl);
            intent.putExtra("activityName","Reduction Member");
            intent.putExtra("objections",objectionStatus);
            startActivity(intent);
        }
        if(v ==addReductionMemberLayout )
        {
            // Shows the entry form again and hides the saved-member summary so another member can
            // be added.
            reductionLayout.setVisibility(View.VISIBLE);
            reductionDetailsLayout.setVisibility(View.GONE);
        }
        if(v == previewLayout)
        {
            // Writing the preview needs storage permission; when it is missing this click only
            // requests it with request code 1 and does not fetch the preview.
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
            else {
                printPreview();
            }
        }
        if(v == bankDetailsButton)
        {
            // The holder request is queued before the popup is built; its reply arrives after this
            // method returns, when the spinner fields already point at the new popup.
            loadBankMembers();

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomPopup);
            ViewGroup viewGroup =  (ViewGroup) findViewById(android.R.id.content);
            final View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_bank_details, viewGroup, false);
            // The popup takes at least three quarters of the visible frame; for a 1080 by 1920
            // frame that is 810 by 1440.
            dialogView.setMinimumWidth((int)(displayRectangle.width() * 3 /4.0f));
            dialogView.setMinimumHeight((int)(displayRectangle.height() * 3 /4.0f));
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            final Button Bsave=(Button)dialogView.findViewById(R.id.btnBankSave);
            final Spinner Ssavebank = (Spinner) dialogView.findViewById(R.id.spinnerGetMember);
            final Spinner Ssavebank2 = (Spinner) dialogView.findViewById(R.id.spinnerBank);
            final Spinner Ssavebank3 = (Spinner) dialogView.findViewById(R.id.spinnerBankDist);
            final Spinner Ssavebank4 = (Spinner) dialogView.findViewById(R.id.SpinnerBankBranch);
           // Pointing the shared fields at this popup's views lets the bank lookups, their
           // listeners and validateBankForm work on this popup.
           memberSpinner = Ssavebank;
           bankSpinner = Ssavebank2;
           districtSpinner = Ssavebank3;
           branchSpinner = Ssavebank4;

            final TextView Isavebank = (TextView) dialogView.findViewById(R.id.ifscCode);
            ifscCodeText = Isavebank;
            final ImageView Csavebank=(ImageView) dialogView.findViewById(R.id.btnclose);
            closePopUp = Csavebank;
            final EditText AcountNo = (EditText)dialogView.findViewById(R.id.AccountNo);
            final EditText confirmAcountNo = (EditText)dialogView.findViewById(R.id.confirmAccNo);
            final LinearLayout districtLayout = (LinearLayout) dialogView.findViewById(R.id.districtLayout);
            accountNumberEdit = AcountNo;
            confirmAccountEdit = confirmAcountNo;
            // In edit mode 3 both account fields are prefilled with the saved number so the
            // confirmation matches without retyping.
            if(editMode.equals("3"))
            {
                accountNumberEdit.setText(bankAccountNumber);
                confirmAccountEdit.setText(bankAccountNumber);
            }
            closePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // Save validates first and sends only on success; the popup stays open, and the
            // success dialog from saveBankDetails restarts the screen.
            Bsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(validateBankForm())
                    {
                        saveBankDetails();
                    }
                }
            });
            alertDialog.show();
        }
        if(v == clearAllMembersButton)
        {
            // Index 0 puts each spinner back on its placeholder; the reason listener then hides
            // the destination section because the placeholder code is 0.
            memberSpinnerMain.setSelection(0);
            reasonSpinner.setSelection(0);
            destinationSpinner.setSelection(0);
            statePlaceEdit.setText("");
        }
    }

    /**
     * Builds the screen, hides every section that depends on server data, reads the saved session
     * values and starts the request chain with loadAdhaarDetails. Missing preference values read
     * back as the text Error, and the chain depends on member_keys, servc_iv, servc_init_hash and
     * rc_no having been stored before this screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reduction_member);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView textView = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        textView.setText("Reduction Member");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar exists because the toolbar was set as the support action bar just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        memberSpinnerMain = (Spinner)findViewById(R.id.spinnerMember);
        reasonSpinner = (Spinner)findViewById(R.id.spinnerAllReason);
        saveReductionClickButton = (Button) findViewById(R.id.reductionSave);
        otherStateLayout = (LinearLayout) findViewById(R.id.otherState);
        destinationSpinner = (Spinner)findViewById(R.id.spinnerDestination);
        reductionDetailsLayout = (LinearLayout) findViewById(R.id.reductedDetails);
        statePlaceEdit = (EditText) findViewById(R.id.statePlace);
        clearAllMembersButton = (Button) findViewById(R.id.buttonClear);
        proceedToNext = (LinearLayout) findViewById(R.id.proceedtoNext);
        previewLayout = (LinearLayout) findViewById(R.id.previewRedCert);
        bankDetailsButton = (Button) findViewById(R.id.btnBankDetails);
        reductionSrcollView = (NestedScrollView) findViewById(R.id.scrollReduction);
        rationCardNumberText = (TextView) findViewById(R.id.rationCardNumberText);
        reductionLayout = (LinearLayout) findViewById(R.id.reductionLayout);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        applicationNoText = (TextView) findViewById(R.id.applNumberText);
        addReductionMemberLayout = (LinearLayout) findViewById(R.id.addReductionMember);
        progressFinishBar = (StateProgressBar) findViewById(R.id.progessbar_redMem_finish);
        progressFirstBar = (StateProgressBar)findViewById(R.id.progress_reduction_first);
        progressFirstBar.setStateDescriptionData(stateDescriptions);
        // The destination section, saved-member summary, proceed, preview and bank controls stay
        // hidden until the member list reply decides what to show.
        otherStateLayout.setVisibility(View.GONE);
        reductionDetailsLayout.setVisibility(View.GONE);
        proceedToNext.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        bankDetailsButton.setVisibility(View.GONE);
        pendingServices = new ArrayList<>();
        rcMemberList = new ArrayList<>();
        memberNames = new ArrayList<>();
        bankMemberList = new ArrayList<>();
        bankMemberNames = new ArrayList<>();
        reasonList = new ArrayList<>();
        reasonNames = new ArrayList<>();
        stateList = new ArrayList<>();
        stateNames = new ArrayList<>();
        bankList = new ArrayList<>();
        bankNames2 = new ArrayList<>();
        districtList = new ArrayList<>();
        districtNames = new ArrayList<>();
        branchList = new ArrayList<>();
        branchNames = new ArrayList<>();
        // These session values are read once here; member_keys is read again before each later
        // request because replies keep replacing it.
        memberKeysText = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        rationCardNumber = preferences.getString("rc_no", "Error");
        storedAppNumber = preferences.getString("reduction_AppNo", "Error");
        bankHolderStatus = preferences.getString("bankHolderStatus","Error");
        rationCardNumberText.setText(rationCardNumber);
        // The bank button is shown only when the last save reported bank_holder as Y;
        // loadMembersList can also show it when the account status reports an existing holder.
        if(bankHolderStatus.equals("Y"))
        {
            bankDetailsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            bankDetailsButton.setVisibility(View.GONE);
        }
        saveReductionClickButton.setOnClickListener(this);
        clearAllMembersButton.setOnClickListener(this);
        proceedToNext.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        bankDetailsButton.setOnClickListener(this);
        addReductionMemberLayout.setOnClickListener(this);
        reductionRecycler = (RecyclerView) findViewById(R.id.reductedRecyclerView);
        recyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);

        reductionRecycler.setLayoutManager(recyclerLayoutManager);
        // Each row has a fixed size, so content changes do not resize the list view itself.
        reductionRecycler.setHasFixedSize(true);
        reductedMembers = new ArrayList<>();
        // First request of the chain; its success starts loadMembersList.
        loadAdhaarDetails();
    }
    /**
     * Opens the server session for this card by sending the adhaar activity and the card number,
     * both encrypted with the key read in onCreate. Only a success reply stores the new key and
     * calls loadMembersList; any other status, a parse failure or a network error ends the chain
     * there, leaving the member form empty.
     */
    public void loadAdhaarDetails()
    {
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), adhaarActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("AdhaarResponse",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                // the server returns the key for the next encrypted request
                                memberKeysText = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeysText);
                                editor.apply();
                                // Called only after the new key is stored, because loadMembersList
                                // reads member_keys to encrypt its request.
                                loadMembersList();
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error in  Loading Adhaar Details", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedRcNumber);
                params.put("initHash", initHash);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Fetches the card's members, any draft application and its status, then decides the screen:
     * an incomplete objected application offers editing, a submitted one moves to upload, a
     * finally submitted one shows a summary dialog, and anything else loads the reasons and fills
     * the member spinner, the saved-member summary and the saved bank data.
     */
    public void loadMembersList()
    {
        memberKeysText = preferences.getString("member_keys","Error");
        objectionStatus = preferences.getString("getReduMemObjStatus","Error");
        // Without a stored objection status, 0 is sent; otherwise the stored value is sent as
        // objections_local_3.
        if(objectionStatus.equals("Error"))
        {
            objectionStatus = "0";
        }
        else
        {
            objectionStatus = preferences.getString("getReduMemObjStatus","Error");
        }
        try {
            encryptedMembersActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), allMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedMembersRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), objectionStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.reductionMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getFullMember",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                fullMemberInitKey = jsonObject.getString("initKey");
                                applicationNumber = jsonObject.getString("applNo");
                                applicationDate = jsonObject.getString("applDate");
                                applicationStatus = jsonObject.getString("appStatus");
                                // The test searches the raw reply text, so accStatus is read
                                // whenever that text appears anywhere in the body; otherwise
                                // accountStatus keeps its previous value, which starts empty.
                                if(response.contains("accStatus"))
                                {
                                    accountStatus = jsonObject.getString("accStatus");
                                }
                                objectionStatus = jsonObject.getString("objections");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                // The new key, application number, status and objection flag are
                                // stored for later requests and for the screens this one opens.
                                editor.putString("member_keys", fullMemberInitKey);
                                editor.putString("reduction_AppNo", applicationNumber);
                                editor.putString("application_status", applicationStatus);
                                editor.putString("getReduMemObjStatus", objectionStatus);
                                editor.apply();
                                // An empty application number or the text null means no draft
                                // exists yet, so the number row is hidden.
                                if((applicationNumber.equals(""))|| (applicationNumber.equals("null")) || (applicationNumber.equals(null)))
                                {
                                    applicationNoLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    applicationNoLayout.setVisibility(View.VISIBLE);
                                    applicationNoText.setText(applicationNumber);
                                }
                                // The incomplete flag and remark are optional; when absent
                                // editIncomplete keeps its earlier value, and the null-tolerant
                                // comparison below treats a missing flag as not incomplete.
                                if ((jsonObject.has("edit_incomplete"))) {
                                    editIncomplete = jsonObject.getString("edit_incomplete");
                                    incompleteRemark = jsonObject.getString("remark_incomplete");
                                }
                                // Only an application that is both under objection and marked
                                // incomplete offers editing; proceeding calls editApplication. A
                                // BadTokenException, raised when the window is gone, is swallowed
                                // so the reply handler does not crash.
                                if ((objectionStatus.equals("1")) && "1".equals(editIncomplete)) {
                                    try {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        View.OnClickListener onClickListener = new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                editApplication();

                                            }
                                        };
                                        dialogHelper.showDialogWithListener(ReductionMember.this, "Your Application is Incomplete! Reason is : " + incompleteRemark + " You may edit the application", R.drawable.ic_pencil_edit, onClickListener);

                                    } catch (WindowManager.BadTokenException e) {
                                    }
                                }
                                else
                                {
                                    // Routing uses the exact status text from the server; any
                                    // other status, including none, goes to loadReasons.
                                    if(applicationStatus.equals("Submitted Application"))
                                    {
                                        Intent intent = new Intent(ReductionMember.this, UploadCertificate.class );
                                        intent.putExtra("functionCode", functionCode);
                                        intent.putExtra("ApplicationNumber", applicationNumber);
                                        intent.putExtra("getMemberURL",ApiUrls.reductionMemberUrl);
                                        intent.putExtra("activityName","Reduction Member");
                                        intent.putExtra("objections",objectionStatus);
                                        startActivity(intent);
                                    }
                                    else if(applicationStatus.equals("Final Submitted Application"))
                                    {
                                        // The stored objection flag is reset to 0 so the next
                                        // member list request sends 0.
                                        editor.putString("getReduMemObjStatus", "0").apply();
                                        progressFinishBar.setVisibility(View.VISIBLE);
                                        progressFirstBar.setVisibility(View.GONE);
                                        Rect displayRectangle = new Rect();
                                        Window window = getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ReductionMember.this, R.style.CustomAlertDialog);
                                        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                                        final View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                                        // The summary dialog needs at least a quarter of the
                                        // visible frame; for a 1080 wide frame that is 270.
                                        dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 4.0f));
                                        dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 4.0f));
                                        builder.setView(dialogView);
                                        final AlertDialog alertDialog = builder.create();
                                        final Button nameCorrectionButton = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                        final TextView applicationNumberText = (TextView) dialogView.findViewById(R.id.poup_application_no);
                                        final TextView applicationType = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                                        final TextView applicationDateText = (TextView) dialogView.findViewById(R.id.correctedDate);
                                        final TextView rationCardNumberCorrectionText = (TextView) dialogView.findViewById(R.id.rationNo);
                                        applicationType.setText("Reduction Member");
                                        applicationNumberText.setText(applicationNumber);
                                        applicationDateText.setText(applicationDate);
                                        rationCardNumberCorrectionText.setText(rationCardNumber);
                                        nameCorrectionButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getApplicationContext(), eServicesActivity.class );
                                                startActivity(intent);
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                    else
                                    {
                                        loadReasons();
                                    }
                                    // This runs for every status except the incomplete case, and
                                    // can show the bank button even when the stored
                                    // bankHolderStatus was not Y.
                                    if(accountStatus.equals("Account Holder Exist"))
                                    {
                                        bankDetailsButton.setVisibility(View.VISIBLE);
                                    }
                                    // When both data fields are JSON null, which optString reads
                                    // back as the text null, no member can be reduced and a
                                    // message says so; the checks below then skip both blocks.
                                    if ((jsonObject.optString("rcData").equals("null")) && (jsonObject.optString("appData").equals("null")))
                                    {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showDialog(ReductionMember.this, "Sorry No Possible Member Found For Reduction", R.drawable.network_error);
                                    }
                                        if (jsonObject.has("rcData")) {
                                            // Only a real array is read; the text null or [null]
                                            // hides the add-member control instead.
                                            if ((!jsonObject.optString("rcData").equals("null")) && (!jsonObject.optString("rcData").equals(null)) && (!jsonObject.optString("rcData").equals("[null]"))) {
                                                JSONArray rcMembersArray = jsonObject.getJSONArray("rcData");
                                                if (rcMembersArray.length() > 0) {
                                                    for (int i = 0; i < rcMembersArray.length(); i++) {
                                                        JSONObject rcMembersObject = rcMembersArray.getJSONObject(i);
                                                        MemberItem memberItem = new MemberItem();

                                                        // The placeholder is added before the first member,
                                                        // so for members A and B the spinner shows Select
                                                        // Member, A, B and position 0 maps to serial 0.
                                                        if (i == 0) {
                                                            memberItem.setSerialNo("0");
                                                            memberItem.setName("Select Member");
                                                            rcMemberList.add(memberItem);
                                                            memberItem = new MemberItem();
                                                            memberNames.add("Select Member");
                                                            ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                                            memberSpinnerMain.setAdapter(nameAdapter);
                                                        }
                                                        memberItem.setSerialNo(rcMembersObject.optString("serialNo"));
                                                        memberItem.setName(rcMembersObject.optString("nameMal"));
                                                        rcMemberList.add(memberItem);
                                                        memberNames.add(rcMembersObject.optString("nameMal"));
                                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                                        memberSpinnerMain.setAdapter(nameAdapter);
                                                        memberSpinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                            @Override
                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                // The spinner position indexes rcMemberList, giving
                                                                // the serial that saveReduction sends as slNO.
                                                                selectedMemberSerial = rcMemberList.get(position).getSerialNo();
                                                                selectedMemberName = rcMemberList.get(position).getName();
                                                            }

                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                            }
                                                        });


                                                    }
                                                }
                                            }
                                            else {
                                                addReductionMemberLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    // Saved reduction rows switch the screen from the entry form
                                    // to the summary with proceed and preview; the visibility
                                    // calls repeat for each row with the same effect.
                                    if ((jsonObject.has("appData")) && (!jsonObject.optString("appData").equals("null"))&& (!jsonObject.optString("appData").equals(null))&&(!jsonObject.optString("appData").equals("[null]"))){
                                        JSONArray memberListArray = jsonObject.getJSONArray("appData");
                                        if(memberListArray.length()>0) {
                                            for (int i = 0; i < memberListArray.length(); i++) {
                                                JSONObject memberObject = memberListArray.getJSONObject(i);
                                                reductionDetailsLayout.setVisibility(View.VISIBLE);
                                                proceedToNext.setVisibility(View.VISIBLE);
                                                previewLayout.setVisibility(View.VISIBLE);
                                                reductionLayout.setVisibility(View.GONE);
                                                ReducedMember reducedMember = new ReducedMember();
                                                reducedMember.setSerialNo(memberObject.optString("serialNo"));
                                                reducedMember.setMemberName(memberObject.optString("nameMal"));
                                                reducedMember.setStateName(memberObject.optString("stateName"));
                                                reducedMember.setDestinationPlace(memberObject.optString("destPlace"));
                                                reducedMember.setReductionReason(memberObject.optString("memReductionReason"));
                                                reductedMembers.add(reducedMember);

                                            }
                                            // The adapter receives the application number along
                                            // with the rows.
                                            reductionAdapter = new ReductionMemberAdapter(reductedMembers,getApplicationContext(),applicationNumber);
                                            reductionRecycler.setAdapter(reductionAdapter);
                                        }
                                    }
                                    // Only the first bank entry is read; its names are kept for
                                    // the bank popup, and editMode 3 makes each bank lookup
                                    // preselect them.
                                    if((jsonObject.has("bankData")) && (!jsonObject.optString("bankData").equals("null"))&& (!jsonObject.optString("bankData").equals(null))&& (!jsonObject.optString("bankData").equals(""))){
                                        JSONArray bankDataArray = jsonObject.getJSONArray("bankData");
                                        editMode = "3";
                                        accountHolderName=  (bankDataArray.getJSONObject(0).getString("accHolderName"));
                                        bankName=  (bankDataArray.getJSONObject(0).getString("bankName"));
                                        bankDistrict=  (bankDataArray.getJSONObject(0).getString("bankDistrict"));
                                        bankBranch=  (bankDataArray.getJSONObject(0).getString("bankBranch"));
                                        ifscCode=  (bankDataArray.getJSONObject(0).getString("ifsc"));
                                        bankAccountNumber=  (bankDataArray.getJSONObject(0).getString("accNo"));
                                    }
                                }
                            }
                            else if(status.equals("error"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                JSONObject errorObject = responseObject.getJSONObject("data");
                                String errormessage = errorObject.getString("errorMessage");
                                // The server's Invalid Activity message is shown to the user as
                                // Network Slow; any other message is shown as sent.
                                if(errormessage.equals("Invalid Activity"))
                                {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, "Network Slow", R.drawable.network_error);
                                }
                                else
                                {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading Members List", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedMembersActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedMembersRcNo);
                params.put("objections_local_3", encryptedObjections);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the destination states for reason code 3 and fills destinationSpinner; it runs from
     * the reason listener each time such a reason is selected. The reply's key replaces
     * member_keys before the list is built.
     */
    public void loadDestinationStates()
    {
        memberKeyValue = preferences.getString("member_keys", "Error");
        try {
            encryptedListActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), destinationStateActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedDestReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), destinationReasonCode.getBytes()), Base64.NO_WRAP);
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
                        Log.e("Destination Response",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                initKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // Both state lists are cleared, so a spinner position always
                                // indexes the matching state in stateList.
                                stateList.clear();
                                stateNames.clear();
                                JSONArray mainJsonArray = jsonObject.getJSONArray("data");
                                for(int i = 0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject1 = mainJsonArray.getJSONObject(i);
                                    StateItem stateItem = new StateItem();

                                    if(i==0)
                                    {
                                        stateItem.setStateCode("0");
                                        stateItem.setStateName("Select State");
                                        stateList.add(stateItem);
                                        stateItem = new StateItem();
                                        stateNames.add("Select State");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,stateNames);
                                        destinationSpinner.setAdapter(nameAdapter);
                                    }
                                    stateItem.setStateCode(jsonObject1.optString("stateCode"));
                                    stateItem.setStateName(jsonObject1.optString("stateName"));
                                    stateList.add(stateItem);
                                    stateNames.add(jsonObject1.optString("stateName"));
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,stateNames);
                                    destinationSpinner.setAdapter(nameAdapter);
                                    destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Choosing the placeholder stores code 0 and its
                                            // label, and validateReductionForm rejects that label
                                            // before saving.
                                            selectedStateCode = stateList.get(position).getStateCode();
                                            selectedStateName = stateList.get(position).getStateName();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // In edit mode 1 the state saved for the member being edited
                                    // is preselected by its name.
                                    if(editMode.equals("1"))
                                    {
                                        ArrayAdapter destinationStateAdapter = (ArrayAdapter) destinationSpinner.getAdapter();
                                        destinationSpinner.setSelection(destinationStateAdapter.getPosition(destinationStateText));
                                    }
                                }
                            }
                            else if(status.equals("error"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                JSONObject errorObject = responseObject.getJSONObject("data");
                                String errormessage = errorObject.getString("errorMessage");
                                if(errormessage.equals("Invalid Activity"))
                                {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, "Network Slow", R.drawable.network_error);
                                }
                                else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                                }
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // This lookup stays silent for more error types than the others; only a timeout or
                // an unlisted error is reported.
                if(!(error instanceof NetworkError) && !(error instanceof ServerError) && !(error instanceof AuthFailureError)
                        && !(error instanceof ParseError) && !(error instanceof NoConnectionError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading Reason List", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedListActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("destReason_code", encryptedDestReasonCode);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Requests the application preview, decodes the base64 text under data.preview into PDF bytes,
     * writes them to a fixed file and opens it with openPreviewPdf. It needs applicationNumber
     * from the member list or save reply. Write and parse failures are only logged, so no viewer
     * opens and the user sees nothing after the progress dialog closes.
     */
    public void printPreview()
    {
        memberKeysText= preferences.getString("member_keys", "Error");
        try {
            encryptedPrintActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), previewDataActivity.getBytes()), Base64.NO_WRAP);
            encryptedPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedPrintApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedRcNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeysText.getBytes(), printOption.getBytes()), Base64.NO_WRAP);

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
                        Log.e("Print_Response",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                memberKeysText = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeysText);
                                editor.apply();
                                String previewData = jsonObject.getJSONObject("data").getString("preview");
                                Log.e("previewData",previewData.toString());
                                NameCorrectionActivity.decodeBase64(previewData);
                                byte[] pdfAsBytes = Base64.decode(previewData, Base64.DEFAULT);
                                Log.e("pdfAsBytes",pdfAsBytes.toString());
                                // From API level 30 the file goes to the app's own Downloads
                                // folder, otherwise to the cache; openPreviewPdf builds the same
                                // path with the same test, so both must change together.
                                if (Build.VERSION.SDK_INT > 29) {
                                    pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +"/reductionMemberPreview.pdf" );
                                }else{
                                    pdfFile =     new File(getCacheDir() +"/reductionMemberPreview.pdf" );
                                }
                                Log.e("filePath",pdfFile.toString());
                                FileOutputStream os;
                                os = new FileOutputStream(pdfFile);
                                // The stream is closed in finally so a failed write still releases
                                // the file.
                                try {
                                    os.write(pdfAsBytes);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                                openPreviewPdf();

                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedPrintActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPrintFunCode);
                params.put("applNo", encryptedPrintApplNo);
                params.put("rcNo", encryptedRcNumber);
                params.put("printOption", encryptedPrintOption);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Opens the preview file in an external PDF viewer through a content URI. It rebuilds the path
     * printPreview wrote, using the same API level test, so it must only run after a successful
     * write.
     */
    public void openPreviewPdf() {

        if (Build.VERSION.SDK_INT > 29) {
            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/reductionMemberPreview.pdf");
        }else{
            previewFile = new File(getCacheDir(), "/reductionMemberPreview.pdf");
        }
        // FileProvider turns the file into a content URI; the authority string has to match a
        // provider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                this,
                "in.gov.telvolix.enterationcard.provider",
                previewFile);
        Log.e("create pdf uri path==>", "" + uri);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The grant flags let the viewer read the file through the content URI without any
            // storage permission of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),"There is no any PDF Viewer",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Loads the reduction reasons and fills reasonSpinner; it is the last step of loadMembersList
     * for a draft or new application. Choosing a reason sets reasonCode and shows or hides the
     * destination section.
     */
    public void loadReasons()
    {
        memberKeyValue = preferences.getString("member_keys", "Error");
        try {
            encryptedListActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), reasonActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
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
                        Log.e("Reason_Response",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                initKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // Only the names list is cleared before refilling; the placeholder
                                // then takes index 0 of the names shown.
                                reasonNames.clear();
                                JSONArray mainJsonArray = jsonObject.getJSONArray("data");
                                for(int i = 0;i<mainJsonArray.length();i++)
                                {
                                    JSONObject jsonObject1 = mainJsonArray.getJSONObject(i);
                                    ReasonItem reasonItem = new ReasonItem();

                                    if(i==0)
                                    {
                                        reasonItem.setReasonCode("0");
                                        reasonItem.setReasonDescription("Select Reason");
                                        reasonList.add(reasonItem);
                                        reasonItem = new ReasonItem();
                                        reasonNames.add("Select Reason");
                                        ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,reasonNames);
                                        reasonSpinner.setAdapter(nameAdapter);
                                    }

                                    reasonItem.setReasonCode(jsonObject1.optString("reasonCode"));
                                    reasonItem.setReasonDescription(jsonObject1.optString("reasonDesc"));
                                    reasonList.add(reasonItem);
                                    reasonNames.add(jsonObject1.optString("reasonDesc"));
                                    ArrayAdapter nameAdapter = new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,reasonNames);
                                    reasonSpinner.setAdapter(nameAdapter);
                                    reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            reasonCode = reasonList.get(position).getReasonCode();
                                            reasonDescription = reasonList.get(position).getReasonDescription();
                                            // reason "3" means the member moves to another state
                                            if(reasonCode.equals("3"))
                                            {
                                                otherStateLayout.setVisibility(View.VISIBLE);
                                                loadDestinationStates();
                                            }
                                            else
                                            {
                                                otherStateLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // In edit mode 1 the saved reason is preselected by its text,
                                    // which fires the listener above and, for code 3, starts the
                                    // state lookup.
                                    if(editMode.equals("1"))
                                    {
                                        ArrayAdapter reasonAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
                                        reasonSpinner.setSelection(reasonAdapter.getPosition(reasonText));
                                    }
                                }
                            }
                            else if(status.equals("error"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                JSONObject errorObject = responseObject.getJSONObject("data");
                                String errormessage = errorObject.getString("errorMessage");
                                if(errormessage.equals("Invalid Activity"))
                                {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, "Network Slow", R.drawable.network_error);
                                }
                                else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedListActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Every menu item, the Up arrow included, leaves for eServicesActivity and finishes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(),eServicesActivity.class);
        startActivity(intent);
        finish();
        return true;
    }
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the Up arrow; any other key keeps its normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            Intent intent = new Intent(getApplicationContext(),eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Saves the selected member's reduction as a draft application. It must follow
     * validateReductionForm, which fills destinationPlace, and it sends the member serial, reason
     * code and, for code 3, the destination. On success the reply's key, serial number,
     * application number and bank holder flag are stored, and a dialog restarts the screen so it
     * reloads from the server.
     */
    public void saveReduction()
    {
        memberKeyValue = preferences.getString("member_keys", "Error");
        try {
            encryptedSaveActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedMemberSerial.getBytes()), Base64.NO_WRAP);
            encryptedReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), reasonCode.getBytes()), Base64.NO_WRAP);
            encryptedDestinationState = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), selectedStateCode.getBytes()), Base64.NO_WRAP);
            encryptedDestinationPlace = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), destinationPlace.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.reductionSaveUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Reductio_Save_Response",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Both save and update count as success.
                            if(status.equals("save") || (status.equals("update")))
                            {
                                initKey = jsonObject.getString("initKey");
                                serialNumber = jsonObject.getString("slNO");
                                bankHolderStatus = jsonObject.getString("bank_holder");
                                // A Y holder flag shows the bank button at once and is also stored
                                // for the next onCreate.
                                if(bankHolderStatus.equals("Y"))
                                {
                                    bankDetailsButton.setVisibility(View.VISIBLE);
                                }
                                applicationNumber = jsonObject.getString("applNo");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.putString("reduction_serialNo", serialNumber);
                                editor.putString("reduction_AppNo", applicationNumber);
                                editor.putString("bankHolderStatus", bankHolderStatus);
                                editor.apply();
                                View.OnClickListener onClickListener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ReductionMember.this, ReductionMember.class );

                                        startActivity(intent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(ReductionMember.this, "Application Saved In Draft", R.drawable.ic_success, onClickListener);
                            }
                            else if(status.equals("error"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                // An error listing pending applications shows them in a dialog
                                // with the server's message as heading; other errors show only the
                                // message.
                                if(responseObject.has("pendingApplications"))
                                {
                                    Rect displayRectangle = new Rect();
                                    Window window = getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReductionMember.this, R.style.CustomAlertDialog);
                                    ViewGroup viewGroup =  (ViewGroup) findViewById(android.R.id.content);
                                    final View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_showpendingservies, viewGroup, false);
                                    // The pending list dialog takes at least half of the visible
                                    // frame; for a 1080 by 1920 frame that is 540 by 960.
                                    dialogView.setMinimumWidth((int)(displayRectangle.width() * 1 /2.0f));
                                    dialogView.setMinimumHeight((int)(displayRectangle.height() * 1 /2.0f));
                                    builder.setView(dialogView);
                                    final AlertDialog alertDialog=builder.create();
                                    final Button oksButton = (Button)dialogView.findViewById(R.id.oksButtonPressed);
                                    final ImageView closedDialog = (ImageView) dialogView.findViewById(R.id.closeImageicon);
                                    final TextView headingText = (TextView) dialogView.findViewById(R.id.txtHeading);
                                    // The list is cleared first, so a repeated save error shows
                                    // only the latest pending applications.
                                    pendingServices.clear();
                                    final RecyclerView pendingServicesRecyclerView= (RecyclerView) dialogView.findViewById(R.id.showAllPendingServices);
                                    pendingLayoutManager = new LinearLayoutManager(getApplicationContext(),
                                            LinearLayoutManager.VERTICAL,false);
                                    pendingServicesRecyclerView.setLayoutManager(pendingLayoutManager);
                                    pendingServicesRecyclerView.setHasFixedSize(true);
                                    String errormessage = responseObject.optString("errorMessage");
                                    headingText.setText(errormessage);
                                    JSONArray mainJsonArray = responseObject.getJSONArray("pendingApplications");
                                    for (int i = 0; i < mainJsonArray.length(); i++) {
                                        JSONObject jsonObject1 = mainJsonArray.getJSONObject(i);
                                        PendingApplication applicationItem = new PendingApplication();
                                        applicationItem.setFunName(jsonObject1.optString("funName"));
                                        applicationItem.setApplNo(jsonObject1.optString("applNo"));
                                        pendingServices.add(applicationItem);
                                    }

                                    pendingAdapter = new FinishedServiceAdapter(pendingServices, getApplicationContext());
                                    pendingServicesRecyclerView.setAdapter(pendingAdapter);
                                    oksButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }

                                    });
                                    closedDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }

                                    });
                                    alertDialog.show();
                                }
                                else {
                                    String errormessage = responseObject.getString("errorMessage");
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                                }
                            }
                            else if(status.equals("fail"))
                            {
                                JSONObject responseObject = new JSONObject(response);
                                String errormessage = responseObject.getString("error_message");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ReductionMember.this, errormessage, R.drawable.network_error);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading State List", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedSaveActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("slNO", encryptedSerialNo);
                params.put("resonCode", encryptedReasonCode);
                // Destination fields carry values only for reason code 3; for other reasons both
                // are sent as empty strings.
                if(reasonCode.equals("3"))
                {
                    params.put("destState", encryptedDestinationState);
                    params.put("destPlace", encryptedDestinationPlace);
                }
                else
                {
                    params.put("destState", "");
                    params.put("destPlace", "");
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Asks the server to reopen an incomplete application for editing, sending the card number,
     * application number and function code. On success the new key is stored and the screen
     * restarts with its own intent, so loadMembersList runs again and shows the application in its
     * editable state.
     */
    public void editApplication()
    {
        memberKeyValue = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), editIncompleteActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), rationCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedPrintApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyValue.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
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
                        Log.e("Edit_Response",response.toString());
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if(status.equals("success"))
                            {
                                memberKeyValue = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeyValue);
                                editor.apply();
                                // The current intent is reused, then this instance finishes and a
                                // new one starts; a BadTokenException is swallowed.
                                try{
                                    Intent intent= getIntent();
                                    finish();
                                    startActivity(intent);
                                }
                                catch (WindowManager.BadTokenException e){}
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if(!(error instanceof NetworkError))
                {
                    if(error instanceof TimeoutError)
                    {
                        Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ReductionMember.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams()   {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNumber);
                params.put("applNo", encryptedPrintApplNo);
                params.put("funCode", encryptedFunCode);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Coming back to this screen always starts a fresh instance and finishes this one, so every
     * return reloads data from the server.
     */
    @Override
    protected void onRestart(){
        super.onRestart();

        Intent i =  new Intent(this, ReductionMember.class);

        startActivity(i);
        finish();
    }
    /**
     * Receives a saved member chosen for editing. It scrolls to the top, shows the entry form,
     * replaces the member spinner with that member's name alone, keeps the serial from the extra,
     * and preselects the saved reason by its text. editMode comes from the setEditString extra;
     * when it is 1, the reason listener starts the state lookup for code 3 and that lookup
     * preselects the saved state.
     */
    public BroadcastReceiver reductionReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reductionSrcollView.fullScroll(NestedScrollView.FOCUS_UP);
            selectedMemberSerial =  intent.getStringExtra("serialNumberText");
            reductionLayout.setVisibility(View.VISIBLE);
            reductionDetailsLayout.setVisibility(View.GONE);
            memberName = intent.getStringExtra("getName");
            destinationPlaceText = intent.getStringExtra("destPlace");
            destinationStateText = intent.getStringExtra("destState");
            editMode = intent.getStringExtra("setEditString");
            reasonText =  intent.getStringExtra("getReason");
            // A one-item adapter means the member cannot be changed while editing, and no
            // placeholder appears.
            memberSpinnerMain.setAdapter(new ArrayAdapter(getApplicationContext(),R.layout.simple_spinner_item,Collections.singletonList(memberName)));
            memberSpinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedMemberSerial = selectedMemberSerial;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Selecting the reason by text fires the reason listener, which sets reasonCode and
            // may start loadDestinationStates.
            ArrayAdapter reasonAdapter = (ArrayAdapter) reasonSpinner.getAdapter();
            reasonSpinner.setSelection(reasonAdapter.getPosition(reasonText));
            // The state extra is compared with the text null; any other value fills the place
            // field with the saved destination place.
            if(!destinationStateText.equals("null"))
            {
                statePlaceEdit.setText(destinationPlaceText);
            }
        }
    };
    @Override
    protected void onPause()
    {
        super.onPause();
        // The receiver only listens while the screen is in the foreground; it is removed here and
        // added again in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reductionReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Listens for local broadcasts with the action ReductionMember.
        LocalBroadcastManager.getInstance(this).registerReceiver(reductionReceiver,new IntentFilter("ReductionMember"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends request processing for this screen.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates the queue lazily on the application context, so every request in this screen shares
     * one queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
