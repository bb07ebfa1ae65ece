/*
 * Runs the screen where a member of a ration card is chosen and a new bank account is entered,
 * saved, previewed as a PDF and then submitted. onCreate reads the stored card number and keys and
 * starts only loadAadhaarDetails. Its success starts loadExistingDetails, which either sends the
 * user to upload, shows the final summary, offers to reopen an incomplete application, or starts
 * filling the form. The save, edit-again, clear, preview and submit actions come from onClick.
 * Every request shares the encoded* fields, one progress dialog and one lazily created Volley
 * queue, and the preferences field is first set inside the Aadhaar success handler, so the later
 * loaders depend on that success.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.ApplicationItem3;
import in.gov.telvolix.enterationcard.h.BankItem;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import in.gov.telvolix.enterationcard.h.ReasonItem;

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
 * Activity for changing the bank account linked to a ration card member. Data arrives through a
 * chain of POST requests: the Aadhaar check, then existing and saved details, then members, banks,
 * districts, branches and reasons as each spinner is filled or changed. Every request encrypts its
 * values with CryptoUtils.aesEncrypt, using the stored servc_iv and the current member_keys. Every
 * successful response returns an initKey that replaces member_keys. So each request has to be
 * built from the key stored by the success before it, and the calls are started one after another
 * from the success handlers rather than side by side.
 */
public class BankDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each spinner's adapter is rebuilt from its names list whenever that list is reloaded. Its
     * listener maps the selected position straight into the matching item list, so the two lists
     * must stay aligned.
     */
    Spinner memberSpinner, bankSpinner, districtSpinner, branchSpinner, reasonSpinner;
    /**
     * Read by validateInput. For an application that has already been saved, loadExistingDetails
     * prefills all three from appData.
     */
    EditText accountNoInput, confirmAccountInput, mobileInput;
    Button saveButton, clearButton;
    /**
     * updateTextLayout and editBankLayout form the editable form; updatedBankLayout and
     * proceedLayout show the saved application with its preview and submit actions.
     * existingBankLayout shows the current account. onCreate hides everything except the form
     * until loadExistingDetails decides what to show.
     */
    LinearLayout updatedBankLayout, updateTextLayout, editBankLayout, proceedLayout, existingBankLayout, applicationNoLayout;
    /**
     * functionCode is encrypted into funCode on every request except the Aadhaar one, and it is
     * passed on to UploadCertificate. rcNo is read once in onCreate and encrypted into each
     * request that needs the card number.
     */
    String functionCode = "25", rcNo;
    /**
     * Shared by every request. Each request shows it and each response or error handler dismisses
     * it first, so a handler that chains into the next loader dismisses it and the loader shows it
     * again at once.
     */
    ProgressDialog progressDialog;
    /**
     * Set only inside success handlers, first by loadAadhaarDetails, while onCreate uses a local
     * preferences object. Every other loader reads member_keys through this field, so they rely on
     * that first success.
     */
    SharedPreferences preferences;
    /**
     * memberKey and memberKeyNew both hold the member_keys value read just before a request is
     * encrypted. serviceIv and initHash are read once in onCreate; initHash is sent as plain text
     * in every request rather than encrypted.
     */
    String memberKey, serviceIv, initHash, memberKeyNew;
    TextView mobileText, ifscText, rationCardText, accountNumberText, ifscDisplay, branchText, districtText, bankNameText, accountHolderText, applicationNoText;
    /**
     * memberList and memberNames are index-aligned. Slot 0 of both is the Select Member
     * placeholder, so spinner position 2 reads memberList.get(2), which is the second member from
     * the response. The bank, district, branch and reason lists follow the same pairing.
     */
    ArrayList<ApplicationItem3> memberList;
    ArrayList<String> memberNames, reasonNames;
    ArrayList<BankItem> bankList;
    ArrayList<String> bankNames;
    ArrayList<DistrictItem> districtList;
    ArrayList<String> districtNames;
    ArrayList<BranchItem> branchList;
    ArrayList<ReasonItem> reasonList;
    ArrayList<String> branchNames;
    String accountNo, confirmAccountNo, ifscCode, mobileNo;
    /**
     * Plain-text activity names. Each loader encrypts its own name into the activity parameter
     * with the current key. selectedBankCode and selectedDistrictCode are set only by the bank and
     * district spinner listeners.
     */
    String accountHoldersActionValue = "getAccount_holders", bankNameActionValue = "getBank_name", districtActionValue = "getBank_district", selectedBankCode, selectedDistrictCode, branchActionValue = "getBank_branch";
    /**
     * selectedBranchCode is set together with ifscCode when a branch other than the placeholder is
     * chosen.
     */
    String saveAccountActionValue = "save_account", selectedBranchCode, bankStatusActionValue = "loadFor_Bank_status";
    /**
     * reasonAction holds the encrypted reason activity in its own field rather than in
     * encodedActivity. objectionStatus starts as "0" and is then replaced, first from the stored
     * bankObjStatus and then from the server's objections value. reasonOption is the spinner
     * position chosen when a saved reason is restored.
     */
    String reasonAction, reasonActionValue = "getReason", selectedReasonCode, submitActionValue = "ApplicationSubmit", objectionStatus = "0", reasonOption = "";
    /**
     * Base64 ciphertexts filled just before a request and read by that request's getParams. Volley
     * calls getParams when it builds the request body, so these shared fields must still hold this
     * request's values at that moment. The 2-suffixed bank and district codes belong to
     * saveBankAccount; the unsuffixed ones belong to loadBankBranches.
     */
    String encodedActivity, encodedFunCode, encodedRcNo, encodedHolderSerial, encodedBankCode2, encodedDistrictCode2, encodedBranchCode, encodedAccountNo, encodedIfsc,
            encodedMobile, encodedReasonCode, encodedBankCode, encodedDistrictCode;
    /**
     * Set only when the member spinner leaves position 0. If the user goes back to the
     * placeholder, the field keeps the last member chosen, but validateInput then refuses to save.
     */
    String selectedMemberSerial;
    Toolbar toolbar;

    //preview
    File previewFile;
    /**
     * Encrypted preview activity name, used only by downloadPreview's getParams.
     */
    String encodedPreviewAction;
    /**
     * encodedRcNo2 and encodedApplNo2 are also reused by loadAadhaarDetails and editApplication.
     * The saved* names come from appData and are what loadBankMembers, loadBankNames,
     * loadBankDistricts, loadBankBranches and the edit-again action use to restore spinner
     * selections by their labels.
     */
    String encodedPrintFunCode, encodedApplNo2, encodedRcNo2, encodedPrintOption, savedHolderName, savedBankName, savedDistrictName, savedBranchName, savedIfsc, savedReason;
    /**
     * Summary of the saved application, shown in updatedBankLayout alongside the current account.
     */
    TextView newAccountHolderText, newBankNameText, newDistrictText, newBranchText, newIfscText, newAccountNumberText, newMobileText;
    /**
     * TextViews that act as buttons. onClick tells them apart by reference against these fields.
     */
    TextView previewText, editAgainButton, proceedNextText;
    /**
     * The target written by downloadPreview. Its path must be the same one openPreviewPdf
     * rebuilds.
     */
    File pdfFile;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * editIncomplete is set only when the status response carries edit_incomplete; otherwise it
     * stays null, and "1".equals(null) is false. savedAppStatus is the application_status stored
     * by loadExistingDetails and read back by loadBankMembers.
     */
    String editIncomplete, savedAppStatus;
    /**
     * objections is the encrypted local objection status sent by loadExistingDetails. initKey
     * holds the key from the latest success before it is stored.
     */
    String objections, initKey;
    String editIncompleteActionValue = "edit_incomplete";
    /**
     * encodedApplNo is used only by submitApplication. remarkIncomplete is shown in the
     * incomplete-application dialog.
     */
    String encodedApplNo, remarkIncomplete;
    StateProgressBar progressBar;
    /**
     * One label for each step of the progress bar. The \n breaks a label over two lines.
     */
    String[] stateDescriptions = {"Edit","Upload \nApplication","Final\nSubmit"};
    /**
     * The activity name encrypted by downloadPreview.
     */
    String previewDataKey = "previewData";
    /**
     * applicationNumber, applicationStatus and applicationDate are set only by
     * loadExistingDetails's success. downloadPreview, editApplication and submitApplication
     * encrypt applicationNumber, so they need that response first. printOption "1" is sent with
     * the preview request.
     */
    String applicationNumber, applicationStatus, applicationDate, printOption = "1", adhaarActionValue = "getAdhaar";


    //validate all the inputs before sending to server
    public boolean validateInput() {
        // The checks run in screen order and stop at the first failure: member, bank, district,
        // branch, account number, confirmation, match, mobile, reason. Spinner failures are shown
        // by toast and text-field failures by setError on the field. Placeholders are recognised
        // by their label text, so these labels must stay the same as the ones the load methods
        // insert. A spinner whose list has not loaded counts as still on its placeholder.
        boolean status = false;
        Toast toast = null;
        // The three inputs are copied into fields here, and saveBankAccount encrypts those fields.
        // That is why onClick calls saveBankAccount straight after validateInput returns true.
        accountNo = accountNoInput.getText().toString();
        confirmAccountNo = confirmAccountInput.getText().toString();
        ifscText.getText().toString();
        mobileNo = mobileInput.getText().toString();

        // A null selected item means the list never received an adapter: an empty data array adds
        // no placeholder and sets no adapter. That case is handled the same way as the
        // placeholder.
        if (memberSpinner.getSelectedItem() == null || memberSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
            memberSpinner.setFocusable(true);
            toast = Toast.makeText(getApplicationContext(), "Please Select Atleast One Member", Toast.LENGTH_SHORT);
        } else if (bankSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem().toString().trim().equals("Select")) {
            bankSpinner.setFocusable(true);
            toast = Toast.makeText(getApplicationContext(), "Select Bank", Toast.LENGTH_SHORT);
        } else if (districtSpinner.getSelectedItem() == null || districtSpinner.getSelectedItem().toString().trim().equals("Select")) {
            districtSpinner.setFocusable(true);
            toast = Toast.makeText(getApplicationContext(), "Select District", Toast.LENGTH_SHORT);
        } else if (branchSpinner.getSelectedItem() == null || branchSpinner.getSelectedItem().toString().trim().equals("Select")) {
            branchSpinner.setFocusable(true);
            toast = Toast.makeText(getApplicationContext(), "Select Branch", Toast.LENGTH_SHORT);
        } else if (accountNo.equals("")) {
            accountNoInput.setFocusable(true);
            accountNoInput.setError("Type Account Number");
        } else if (confirmAccountNo.equals("")) {
            confirmAccountInput.setFocusable(true);
            confirmAccountInput.setError("Confirm Account Number");
        } else if (!accountNo.equals(confirmAccountNo)) {
            confirmAccountInput.setFocusable(true);
            toast = Toast.makeText(BankDetails.this, "Account Number Mismath occurs", Toast.LENGTH_SHORT);
        } else if (mobileNo.equals("") || mobileNo.length() < 9) {
            mobileInput.setFocusable(true);
            mobileInput.setError("Type Number Correctly");
        } else if (reasonSpinner.getSelectedItem() == null || reasonSpinner.getSelectedItem().toString().trim().equals("Select Reason")) {
            reasonSpinner.setFocusable(true);
            toast = Toast.makeText(getApplicationContext(), "Select Reason", Toast.LENGTH_SHORT);
        } else {
            status = true;
        }
        // At most one message is built, because the checks form a single else-if chain.
        if (toast != null) {
            toast.show();
        }
        return status;
    }

    //Save Bank Account Details to server
    public void saveBankAccount() {
        // Every value below is encrypted with this one key read, so all the parameters match the
        // key that was stored last.
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), saveAccountActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // The member serial and the bank, district, branch, IFSC and reason codes all come
            // from the spinner listeners. validateInput's placeholder checks are what make sure
            // those listeners have set them.
            encodedHolderSerial = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedMemberSerial.getBytes()), Base64.NO_WRAP);
            encodedBankCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedBankCode.getBytes()), Base64.NO_WRAP);

            encodedDistrictCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDistrictCode.getBytes()), Base64.NO_WRAP);
            encodedBranchCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedBranchCode.getBytes()), Base64.NO_WRAP);
            encodedAccountNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), accountNo.getBytes()), Base64.NO_WRAP);
            encodedIfsc = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), ifscCode.getBytes()), Base64.NO_WRAP);
            encodedMobile = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileNo.getBytes()), Base64.NO_WRAP);
            encodedReasonCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedReasonCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            // If any encryption step throws, the fields after it keep what an earlier request left
            // in them, and the request below is still queued.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancellable, so the dialog stays up until a response or error handler dismisses it.
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bankAccountUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Three statuses count as success here, while the loaders accept only
                    // "success".
                    if (status.equals("save") || status.equals("update") || status.equals("success")) {
                        // The new key is stored before the dialog is shown, so any request made
                        // after this one uses it.
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        // Tapping the dialog's button calls onRestart, which starts a fresh
                        // BankDetails and finishes this one. The new instance runs the whole chain
                        // again and then shows the saved application.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRestart();
                            }
                        };
                        new DialogHelper().showDialogWithListener(BankDetails.this, "Successfully Added Your Bank Account Details,Press Submit Button to Continue", R.drawable.ic_success, onClickListener);
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getString("error_message");
                        new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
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
                // A NetworkError shows nothing and a TimeoutError shows a toast. Every other
                // VolleyError, including server errors, shows the save-failed dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(BankDetails.this, "Error Saving Your Bank Details", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRcNo);
                params.put("funCode", encodedFunCode);
                params.put("bankholderSerialno", encodedHolderSerial);
                params.put("bankCode", encodedBankCode2);
                params.put("bankDistrictCode", encodedDistrictCode2);
                params.put("bankBranchCode", encodedBranchCode);
                params.put("ifscCode", encodedIfsc);
                params.put("accNo", encodedAccountNo);
                // conf_accNo reuses the encrypted account number, because validateInput has
                // already required the two inputs to be equal.
                params.put("conf_accNo", encodedAccountNo);
                params.put("mobileNo", encodedMobile);
                params.put("reasonCode", encodedReasonCode);
                return params;
            }
        };

        // The timeout is 5000 ms, with Volley's default retry count and backoff multiplier. Each
        // retry grows the timeout by timeout times the multiplier, so with a multiplier of 1 a
        // retry waits 10000 ms.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //load all the existing Bank Account Holders
    public void loadBankMembers() {
        // Read back from the application_status that loadExistingDetails stored earlier in the
        // same chain. "Entered" decides whether the member selection is restored below.
        savedAppStatus = preferences.getString("application_status", "Error");
        // Both lists are emptied before the request, so a reload starts from nothing. The
        // placeholder is added again on the first pass over the data.
        memberList.clear();
        memberNames.clear();
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), accountHoldersActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only "success" stores a new key and fills the spinner. "error" shows a
                    // dialog, and any other status leaves everything unchanged, which also means
                    // banks are never loaded.
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        // loadBankNames is queued before the members are parsed and reads
                        // member_keys at once. apply updates the in-memory preferences
                        // immediately, so that read already sees the key stored just above.
                        loadBankNames();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ApplicationItem3 memberItem = new ApplicationItem3();
                            //spinner default values
                            if (i == 0) {
                                memberItem.setSerialNo("0");
                                memberItem.setName("Select Member");
                                memberList.add(memberItem);
                                memberItem = new ApplicationItem3();
                                memberNames.add("Select Member");
                                memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            }
                            memberItem.setSerialNo(object.optString("serialNo"));
                            memberItem.setName(object.optString("nameEng"));
                            memberList.add(memberItem);
                            memberNames.add(object.optString("nameEng"));
                            // The adapter is rebuilt on every pass, so what the spinner keeps is
                            // the adapter from the last pass, which holds the full list.
                            memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            //keeps the serial number of the selected member
                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    if (memberSpinner.getSelectedItemPosition() != 0) {
                                        selectedMemberSerial = memberList.get(position).getSerialNo();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {


                                }
                            });
                            // getPosition returns the first label equal to savedHolderName.
                            // Because this runs on every pass, the selection made on the last
                            // pass, against the full list, is the one that stays.
                            if (savedAppStatus.equals("Entered")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) memberSpinner.getAdapter();
                                int spinnerPosition = adapter.getPosition(savedHolderName);
                                memberSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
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
                Log.e("getSaveCertificateError", error.toString());
                // Network, server and authentication failures show nothing, and any other error
                // shows a generic dialog. This differs from the save and Aadhaar requests, which
                // show a toast for a timeout instead.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);

                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);

    }

    //onClick Listener
    @Override
    public void onClick(View v) {
        // Clicks are matched by comparing the view to the fields, so several unrelated views can
        // share this one listener.
        if (v == saveButton) {
            if (validateInput()) {
                saveBankAccount();
            }
        }
        // Puts the form back in view and restores member, bank and IFSC from the saved
        // application. Selecting the saved bank fires the bank listener, which reloads districts,
        // and those in turn restore the district, branch and reason.
        if (v == editAgainButton) {
            updateTextLayout.setVisibility(View.VISIBLE);
            editBankLayout.setVisibility(View.VISIBLE);
            updatedBankLayout.setVisibility(View.GONE);
            proceedLayout.setVisibility(View.GONE);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) memberSpinner.getAdapter();
            int spinnerPosition = adapter.getPosition(savedHolderName);
            memberSpinner.setSelection(spinnerPosition);

            ArrayAdapter<String> myAdap = (ArrayAdapter<String>) bankSpinner.getAdapter();
            int spinnerPosition1 = myAdap.getPosition(savedBankName);
            bankSpinner.setSelection(spinnerPosition1);
            ifscText.setText(savedIfsc);

        }
        // Every spinner returns to its placeholder. The member, bank, district and reason
        // listeners ignore position 0, so no load starts and the codes chosen earlier stay in
        // their fields until a new choice is made.
        if (v == clearButton) {
            memberSpinner.setSelection(0);
            bankSpinner.setSelection(0);
            districtSpinner.setSelection(0);
            branchSpinner.setSelection(0);
            reasonSpinner.setSelection(0);
            accountNoInput.setText("");
            confirmAccountInput.setText("");
            mobileInput.setText("");
            ifscText.setText("");
        }
        // Writing the preview needs WRITE_EXTERNAL_STORAGE. When it is not granted, only the
        // permission request (code 1) is made and no download starts on this tap.
        if (v == previewText) {

            if (ContextCompat.checkSelfPermission(BankDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //if not granted for storage permission, request it
                ActivityCompat.requestPermissions(BankDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                //if granted then download the preview
                downloadPreview();
            }
        }
        // Submission happens only after a YES in the confirmation dialog. NO just cancels the
        // dialog.
        if (v == proceedNextText) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BankDetails.this);
            alertDialog.setTitle("Submit Your Application?");
            alertDialog.setMessage("Are you sure ?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitApplication();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        //Toolbar
        toolbar = findViewById(R.id.toolbarId);
        TextView mTitle = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        mTitle.setText("Bank Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before any request, because each loader shows it as soon as it is called.
        progressDialog = new ProgressDialog(this);
        //Get preference for initiation Key
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        memberSpinner = findViewById(R.id.bankAccountHolder);
        bankSpinner = findViewById(R.id.spinnerBank);
        districtSpinner = findViewById(R.id.bankDistricts);
        branchSpinner = findViewById(R.id.bankBranches);
        accountHolderText = findViewById(R.id.accountHolderName);
        bankNameText = findViewById(R.id.bankNameText);
        districtText = findViewById(R.id.bankDistrictText);
        branchText = findViewById(R.id.bankBranchText);
        ifscDisplay = findViewById(R.id.bankIfscText);
        accountNumberText = findViewById(R.id.accountNumberText);
        mobileText = findViewById(R.id.mobileNoText);
        ifscText = findViewById(R.id.ifscCodeText);
        accountNoInput = findViewById(R.id.bankAccNoText);
        confirmAccountInput = findViewById(R.id.bankConfirmAccNo);
        mobileInput = findViewById(R.id.mobileNumberText);
        saveButton = findViewById(R.id.saveBank);
        clearButton = findViewById(R.id.clearBank);
        reasonSpinner = findViewById(R.id.spinnerReasons);
        proceedNextText = findViewById(R.id.proceedNext);
        previewText = findViewById(R.id.previewBank);
        newMobileText = findViewById(R.id.newMobileNoText);
        newAccountNumberText = findViewById(R.id.newAccountNumberText);
        newIfscText = findViewById(R.id.newBankIfscText);
        newBranchText = findViewById(R.id.newBankBranchText);
        newDistrictText = findViewById(R.id.newBankDistrictText);
        newBankNameText = findViewById(R.id.neBankNameText);
        newAccountHolderText = findViewById(R.id.newAccountHolderName);
        updatedBankLayout = findViewById(R.id.updatedBankLayout);
        updateTextLayout = findViewById(R.id.updateText);
        editBankLayout = findViewById(R.id.editBankLayout);
        proceedLayout = findViewById(R.id.bankProceedNext);
        editAgainButton = findViewById(R.id.editBankAgain);
        rationCardText = findViewById(R.id.rationCardNumberText);
        progressBar = findViewById(R.id.progress_bank_first);
        existingBankLayout = findViewById(R.id.existBankingLayout);
        applicationNoLayout = findViewById(R.id.applicationNoLayout);
        applicationNoText = findViewById(R.id.applNumberText);

        progressBar.setStateDescriptionData(stateDescriptions);

        accountNoInput.clearFocus();
        proceedLayout.setVisibility(View.GONE);
        existingBankLayout.setVisibility(View.GONE);
        updatedBankLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        // getString returns "Error" for a key that is absent, and that text would then be used as
        // the key, IV, hash or card number.
        memberKey = defaultPreferences.getString("member_keys", "Error");
        serviceIv = defaultPreferences.getString("servc_iv", "Error");
        initHash = defaultPreferences.getString("servc_init_hash", "Error");
        rcNo = defaultPreferences.getString("rc_no", "Error");
        rationCardText.setText(rcNo);
        // The lists are created here, before the first response can fill them.
        memberList = new ArrayList<>();
        memberNames = new ArrayList<>();
        bankList = new ArrayList<>();
        bankNames = new ArrayList<>();
        districtList = new ArrayList<>();
        districtNames = new ArrayList<>();
        branchList = new ArrayList<>();
        branchNames = new ArrayList<>();
        reasonList = new ArrayList<>();
        reasonNames = new ArrayList<>();
        saveButton.setOnClickListener(this);
        proceedNextText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        editAgainButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);


        // This is the only request started from onCreate, and it uses the memberKey read above.
        // Every other load follows from its success.
        loadAadhaarDetails(); //get aadhaar details for checking adhar number exists for members are not.
        //checking entered account number


        confirmAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pinNumber = s.toString();
                String numberText = confirmAccountInput.getText().toString();
                String mainNumber = accountNoInput.getText().toString();
                // Runs on each change of the confirmation field and sets an error while it differs
                // from the account number. Text that matches sets no error.
                if (!numberText.equals(mainNumber)) {
                    confirmAccountInput.setError("Account number is not same ");
                }


            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens eServicesActivity and finishes this screen instead of returning to whatever
        // screen was below it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, eServicesActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //when press back  navigation button in toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, goes to eServicesActivity and finishes
        // this screen.
        Intent i = new Intent(this, eServicesActivity.class);
        startActivity(i);
        finish();
        return true;
    }

    //When Restart
    @Override
    protected void onRestart() {
        // Coming back to this screen starts a fresh instance and finishes this one, so every
        // return reruns the full load chain from onCreate. The success dialogs call this method
        // directly for the same effect.
        super.onRestart();
        Intent intent = new Intent(this, BankDetails.class);
        startActivity(intent);
        finish();
    }

    private RequestQueue getRequestQueue() {
        // One queue per activity instance, created on first use.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BankDetails.this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still waiting are not
            // processed after the activity is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    // Opening saved PDF file
    public void openPreviewPdf() {
        // Above SDK 29 the file goes in the app's own Downloads folder; older versions use the
        // app's cache folder. The path must match the
        // one downloadPreview writes to.
        if (Build.VERSION.SDK_INT > 29) {
            previewFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/ChangeBankDetailsPreview.pdf");
        } else {
            previewFile = new File(this.getCacheDir(), "/ChangeBankDetailsPreview.pdf");
        }
        // The authority string must be the one the app's FileProvider is registered under;
        // otherwise getUriForFile cannot map the file to a content URI.
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", previewFile);
        try {
            //Starting the intent for PDF viewer
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the outside PDF viewer open the content URI without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    //load bank Branches depend on District and Bank Selection

    public void loadBankBranches() {
        // Both lists are emptied before the request, so branches from an earlier district never
        // mix with the new ones.
        branchNames.clear();
        branchList.clear();
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), branchActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // Both the district and the bank code must already be chosen. This loader is called
            // only from the district listener, which can fire only after a bank choice has loaded
            // the districts.
            encodedDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedDistrictCode.getBytes()), Base64.NO_WRAP);
            encodedBankCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedBankCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        // loadReasons is queued right after the new key is stored, so the reasons
                        // are reloaded every time the branches are loaded.
                        loadReasons();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BranchItem branchItem = new BranchItem();
                            // The placeholder branch has IFSC "0" and no branch code. Position 0
                            // is handled separately in the listener, so that "0" is never shown or
                            // saved.
                            if (i == 0) {
                                branchItem.setIfscCode("0");
                                branchItem.setBranchName("Select");
                                branchList.add(branchItem);
                                branchItem = new BranchItem();
                                branchNames.add("Select");
                                branchSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                            }
                            branchItem.setBranchName(object.optString("branchName"));
                            branchItem.setIfscCode(object.optString("ifscCode"));
                            branchItem.setBranchCode(object.optString("branchCode"));
                            branchList.add(branchItem);
                            branchNames.add(object.optString("branchName"));
                            branchSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                            //Branch selection fills in the IFSC code
                            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    // On the placeholder the IFSC field shows the label "IFSC
                                    // Code". validateInput checks the spinner and not this text,
                                    // so the label is never saved.
                                    if (branchSpinner.getSelectedItemPosition() == 0) {
                                        ifscText.setText("IFSC Code");
                                    } else {
                                        selectedBranchCode = branchList.get(position).getBranchCode();
                                        ifscCode = branchList.get(position).getIfscCode();
                                        ifscText.setText(ifscCode);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {


                                }
                            });

                        }
                        // Unlike the other loaders, this restore runs once after the loop, against
                        // the complete list. applicationStatus comes from loadExistingDetails.
                        if (applicationStatus.equals("Entered")) {
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) branchSpinner.getAdapter();
                            int spinnerPosition = adapter.getPosition(savedBranchName);
                            branchSpinner.setSelection(spinnerPosition);
                        }
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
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
                Log.e("getSaveCertificateError", error.toString());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("distCode", encodedDistrictCode);
                params.put("bankCode", encodedBankCode);
                return params;
            }
        };

        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);

    }

    //District Spinner  district names with serial number loaded
    public void loadBankDistricts() {
        // Both lists are emptied before the request. The bank listener has already cleared them
        // too when a bank is chosen.
        districtList.clear();
        districtNames.clear();
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), districtActionValue.getBytes()), Base64.NO_WRAP);
            // Only the activity and funCode are sent, so the district list does not depend on the
            // chosen bank. The bank code is used only later, by loadBankBranches.
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            DistrictItem districtItem = new DistrictItem();
                            if (i == 0) {
                                districtItem.setDistrictCode("0");
                                districtItem.setDistrictName("Select");
                                districtList.add(districtItem);
                                districtItem = new DistrictItem();
                                districtNames.add("Select");
                                districtSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, districtNames));
                            }
                            districtItem.setDistrictCode(object.optString("bankDist_code"));
                            districtItem.setDistrictName(object.optString("bankDist_name"));
                            districtList.add(districtItem);
                            districtNames.add(object.optString("bankDist_name"));
                            districtSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, districtNames));
                            //DistrictListnerCall back
                            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    if (districtSpinner.getSelectedItemPosition() != 0) {
                                        selectedDistrictCode = districtList.get(position).getDistrictCode();
                                        branchNames.clear();
                                        branchList.clear();
                                        loadBankBranches();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // Setting the saved district fires the listener above, which loads the
                            // branches. That is how restoring an entered application moves from
                            // district to branch.
                            if (applicationStatus.equals("Entered")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) districtSpinner.getAdapter();
                                int spinnerPosition = adapter.getPosition(savedDistrictName);
                                districtSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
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
                Log.e("getSaveCertificateError", error.toString());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };

        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);

    }

    //To load all the available bank names in a List
    public void loadBankNames() {
        // Both lists are emptied before the request, so a reload does not duplicate the bank
        // names.
        bankList.clear();
        bankNames.clear();
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), bankNameActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addBankUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BankItem bankItem = new BankItem();
                            if (i == 0) {
                                bankItem.setBankCode("0");
                                bankItem.setBankName("Select");
                                bankList.add(bankItem);
                                bankItem = new BankItem();
                                bankNames.add("Select");
                                bankSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, bankNames));
                            }
                            bankItem.setBankCode(object.optString("bankCode"));
                            bankItem.setBankName(object.optString("bankName"));
                            bankList.add(bankItem);
                            bankNames.add(object.optString("bankName"));
                            bankSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, bankNames));
                            //Bank Listnercall back
                            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    // Choosing a bank empties both the district and the branch
                                    // lists before loading districts, so no branch from the
                                    // earlier bank remains selectable.
                                    if (bankSpinner.getSelectedItemPosition() != 0) {
                                        selectedBankCode = bankList.get(position).getBankCode();
                                        districtList.clear();
                                        districtNames.clear();
                                        branchList.clear();
                                        branchNames.clear();
                                        loadBankDistricts();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            // Restoring the saved bank fires the listener above, which starts the
                            // district, branch and reason loads that finish restoring the form.
                            if (savedAppStatus.equals("Entered")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) bankSpinner.getAdapter();
                                int spinnerPosition = adapter.getPosition(savedBankName);
                                bankSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);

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
                Log.e("getSaveCertificateError", error.toString());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };

        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //from bank status data load Existing bank details
    public void loadExistingDetails() {
        memberKeyNew = preferences.getString("member_keys", "Error");
        // bankObjStatus is absent on first use, and getString then returns "Error", which is
        // replaced by "0". Any stored value is used as it is.
        objectionStatus = preferences.getString("bankObjStatus", "Error");
        if (objectionStatus.equals("Error")) {
            objectionStatus = "0";
        } else {
            objectionStatus = preferences.getString("bankObjStatus", "Error");
        }
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), bankStatusActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // The local objection status is encrypted and sent as objections_local_25.
            objections = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), objectionStatus.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bankAccountUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        // These fields are read with getString, so a response without any one of
                        // them throws JSONException. It is caught below, and none of the later
                        // steps of this handler run.
                        applicationNumber = jsonObject.getString("applNo");
                        applicationStatus = jsonObject.getString("appStatus");
                        applicationDate = jsonObject.getString("applDate");
                        objectionStatus = jsonObject.getString("objections");
                        //objections management
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.putString("application_status", applicationStatus);
                        sharedPreferenceEditor.putString("bankObjStatus", objectionStatus);
                        sharedPreferenceEditor.apply();
                        // A JSON null read with getString comes back as the text "null". An empty
                        // number and "null" both hide the row.
                        if (applicationNumber.equals("") || applicationNumber.equals("null") || applicationNumber.equals(null)) {
                            applicationNoLayout.setVisibility(View.GONE);
                        } else {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNumber);
                        }

                        // edit_incomplete and remark_incomplete are read only when the response
                        // includes edit_incomplete.
                        if(jsonObject.has("edit_incomplete")) {
                            editIncomplete = jsonObject.getString("edit_incomplete");
                            remarkIncomplete = jsonObject.getString("remark_incomplete");
                        }
                        // The incomplete check comes before the status checks. For example,
                        // objections "1" with edit_incomplete "1" opens the edit dialog even when
                        // appStatus is "Submitted Application".
                        if (objectionStatus.equals("1") && "1".equals(editIncomplete)) {
                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            new DialogHelper().showDialogWithListener(BankDetails.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " \nYou may edit the application", R.drawable.ic_pencil_edit, onClickListener);
                        } else if (applicationStatus.equals("Submitted Application")) {
                            // Moves on to the upload step. This activity is not finished and stays
                            // beneath it.
                            Intent intent = new Intent(getApplicationContext(), UploadCertificate.class);
                            intent.putExtra("functionCode", functionCode);
                            intent.putExtra("ApplicationNumber", applicationNumber);
                            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                            intent.putExtra("activityName", "Bank Details");
                            intent.putExtra("objections", objectionStatus);
                            startActivity(intent);
                        } else if (applicationStatus.equals("Final Submitted Application")) {
                            // After final submission the stored objection flag goes back to "0",
                            // so the next status request sends "0". The same editor is applied a
                            // second time.
                            sharedPreferenceEditor.putString("bankObjStatus", "0");
                            sharedPreferenceEditor.apply();
                            Rect displayRectangle = new Rect();
                            Window window = getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BankDetails.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                            // The dialog's minimum size is a quarter of the visible frame in each
                            // direction. A 1080 x 1920 frame gives at least 270 x 480.
                            dialogView.setMinimumWidth((int) (displayRectangle.width() * 1f / 4f));
                            dialogView.setMinimumHeight((int) (displayRectangle.height() * 1f / 4f));
                            Button closeButton = dialogView.findViewById(R.id.popup_application_btn_dialog);
                            TextView serviceNameView = dialogView.findViewById(R.id.popup_appli_srvcname);
                            TextView applicationNoView = dialogView.findViewById(R.id.poup_application_no);
                            TextView dateView = dialogView.findViewById(R.id.correctedDate);
                            TextView rationCardView = dialogView.findViewById(R.id.rationNo);
                            serviceNameView.setText("Bank Details");
                            applicationNoView.setText(applicationNumber);
                            dateView.setText(applicationDate);
                            rationCardView.setText(rcNo);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens eServicesActivity without closing the dialog or
                                    // finishing this activity.
                                    Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.setView(dialogView);
                            Dialog dialog = builder.create();
                            dialog.show();

                        } else {
                            // Every other status, including "Entered" and no application at all,
                            // starts filling the form.
                            loadBankMembers();
                        }
                        // When existData is an array, only its first entry is shown, in the
                        // current-account panel.
                        if (jsonObject.has("existData")) {
                            if (jsonObject.optString("existData") != "null") {
                                JSONArray jsonArray = jsonObject.getJSONArray("existData");
                                existingBankLayout.setVisibility(View.VISIBLE);
                                JSONObject object = jsonArray.getJSONObject(0);
                                accountHolderText.setText(object.optString("bankholder_name"));
                                bankNameText.setText(object.optString("bank_name"));
                                districtText.setText(object.optString("district_name"));
                                branchText.setText(object.optString("branch_name"));
                                ifscDisplay.setText(object.optString("ifsc"));
                                accountNumberText.setText(object.optString("account_num"));
                                mobileText.setText(object.optString("mobile"));
                            } else {
                                existingBankLayout.setVisibility(View.GONE);
                                updatedBankLayout.setVisibility(View.GONE);
                            }
                        }
                        // appData fills the saved* fields that the spinner restores look up.
                        // loadBankMembers above only queued its request, so these fields are
                        // already set by the time its response tries to restore a selection.
                        if (jsonObject.has("appData")) {
                            if (jsonObject.optString("appData") != "null") {
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");
                                JSONObject object = jsonArray.getJSONObject(0);
                                // With a saved application the form is hidden and the summary with
                                // preview and submit is shown. The edit-again button reverses
                                // this.
                                updateTextLayout.setVisibility(View.GONE);
                                editBankLayout.setVisibility(View.GONE);
                                proceedLayout.setVisibility(View.VISIBLE);
                                updatedBankLayout.setVisibility(View.VISIBLE);
                                savedHolderName = object.optString("bankholder_name");
                                savedBankName = object.optString("bank_name");
                                savedDistrictName = object.optString("district_name");
                                savedBranchName = object.optString("branch_name");
                                savedIfsc = object.optString("ifsc");
                                savedReason = object.optString("reason");
                                ifscText.setText(object.optString("ifsc"));
                                accountNoInput.setText(object.optString("account_num"));
                                confirmAccountInput.setText(object.optString("account_num"));
                                mobileInput.setText(object.optString("mobile"));
                                newAccountHolderText.setText(savedHolderName);
                                newBankNameText.setText(savedBankName);
                                newDistrictText.setText(savedDistrictName);
                                newBranchText.setText(savedBranchName);
                                newIfscText.setText(object.optString("ifsc"));
                                newAccountNumberText.setText(object.optString("account_num"));
                                newMobileText.setText(object.optString("mobile"));
                            } else {
                                updatedBankLayout.setVisibility(View.GONE);
                            }
                        }

                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);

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
                Log.e("getSaveCertificateError", error.toString());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                params.put("objections_local_25", objections);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //load the aadhaar details of the members
    public void loadAadhaarDetails() {
        try {
            // Uses the memberKey read in onCreate, not a fresh read from preferences. This is the
            // first request in the chain, so the two are the same value.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), adhaarActionValue.getBytes()), Base64.NO_WRAP);
            encodedRcNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only "success" is handled. Any other status shows nothing, stores no key and
                    // starts no further load, so the screen stays empty.
                    if (status.equals("success")) {
                        // The key goes through memberKeyNew here, but it is stored under the same
                        // member_keys entry that every later loader reads.
                        memberKeyNew = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", memberKeyNew);
                        sharedPreferenceEditor.apply();
                        // loadExistingDetails is queued before the members are checked, so the
                        // chain goes on whether or not the Aadhaar dialog appears.
                        loadExistingDetails();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            AadhaarMember aadhaarMember = new AadhaarMember();
                            aadhaarMember.setUidNo(object.optString("uid_no"));
                            aadhaarMember.setUidNoEntry(object.optString("uid_no_entry"));
                            aadhaarMember.setNri(object.optString("nri"));
                            // A member counts as unseeded when both uid fields contain the text
                            // "null" and nri contains "N". getString returns "null" for a JSON
                            // null, so a member with both uids null and nri "N" matches.
                            if (object.getString("uid_no").contains("null") && object.getString("uid_no_entry").contains("null") && object.getString("nri").contains("N")) {
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                        startActivity(intent);
                                    }
                                };
                                // One dialog is shown for each matching member. Its button opens
                                // AdhaarDetails.
                                new DialogHelper().showDialogWithListener(BankDetails.this, "Aadhaar Number Not Seeded For Members.You Want to add ?", R.drawable.data_error, onClickListener);
                            }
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
                Log.e("getAdhaarErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        //some error happened in server side
                        new DialogHelper().showDialog(BankDetails.this, "Error in  Loading Aadhaar Details", R.drawable.network_error);
                    }
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("rcNo", encodedRcNo2);
                params.put("initHash", initHash);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    // Downloading the PDF File and saving it
    public void downloadPreview() {
        // The key is read fresh because the preview can be requested long after the chain has
        // finished, and other actions may have stored newer keys since then.
        memberKeyNew = preferences.getString("member_keys", "Error");
        try {
            encodedPreviewAction = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), previewDataKey.getBytes()), Base64.NO_WRAP);
            encodedPrintFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            // applicationNumber comes from loadExistingDetails, so a preview can be made only
            // after that response has arrived.
            encodedApplNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encodedRcNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encodedPrintOption = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), printOption.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        memberKeyNew = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", memberKeyNew);
                        sharedPreferenceEditor.apply();
                        JSONObject object = jsonObject.getJSONObject("data");
                        String previewData = object.getString("preview");
                        Log.e("previewData", previewData.toString());
                        NameCorrectionActivity.decodeBase64(previewData);
                        // Flag 0 is Base64.DEFAULT, which tolerates line breaks in the preview
                        // text.
                        byte[] pdfAsBytes = Base64.decode(previewData, 0);
                        Log.e("pdfAsBytes", pdfAsBytes.toString());
                        // Above SDK 29 the file goes in the app's external Downloads folder,
                        // otherwise in its cache folder. openPreviewPdf picks between the same two
                        // paths.
                        if (Build.VERSION.SDK_INT > 29) {
                            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ChangeBankDetailsPreview.pdf");
                        } else {
                            pdfFile = new File(getCacheDir() + "/ChangeBankDetailsPreview.pdf");
                        }
                        Log.e("filePath", pdfFile.toString());
                        // append is false, so each preview overwrites the previous file.
                        FileOutputStream os = new FileOutputStream(pdfFile, false);
                        try {
                            os.write(pdfAsBytes);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        // The viewer is opened only after the bytes have been written and the
                        // stream closed.
                        openPreviewPdf();
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    // JSON and file errors are printed only. The progress dialog is already
                    // dismissed, and nothing is shown to the user.
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        //some error happened in server side
                        new DialogHelper().showDialog(BankDetails.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedPreviewAction);
                params.put("initHash", initHash);
                params.put("funCode", encodedPrintFunCode);
                params.put("applNo", encodedApplNo2);
                params.put("rcNo", encodedRcNo2);
                params.put("printOption", encodedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);

    }

    //Load all the reasons
    public void loadReasons() {
        // The reasons are cleared and reloaded every time the branches load, because
        // loadBankBranches queues this request.
        memberKeyNew = preferences.getString("member_keys", "Error");
        reasonList.clear();
        reasonNames.clear();
        try {
            // The encrypted activity goes into reasonAction, not encodedActivity, and getParams
            // below sends that field.
            reasonAction = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), reasonActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ReasonItem reasonItem = new ReasonItem();
                            if (i == 0) {
                                reasonItem.setReasonCode("0");
                                reasonItem.setReasonDesc("Select Reason");
                                reasonList.add(reasonItem);
                                reasonItem = new ReasonItem();
                                reasonNames.add("Select Reason");
                                reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));
                            }
                            reasonItem.setReasonCode(object.optString("reasonCode"));
                            reasonItem.setReasonDesc(object.optString("reasonDesc"));
                            reasonList.add(reasonItem);
                            reasonNames.add(object.optString("reasonDesc"));
                            reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonNames));
                            //ReasonListnercall back
                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    if (reasonSpinner.getSelectedItemPosition() != 0) {
                                        selectedReasonCode = reasonList.get(position).getReasonCode();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }
                        // For an entered application the saved reason is matched against one fixed
                        // label. A match selects position 1 and anything else selects position 2,
                        // since ArrayAdapter.getItemId returns the position it is given.
                        if (applicationStatus.equals("Entered")) {
                            if (savedReason.equals("\u0d2a\u0d41\u0d24\u0d3f\u0d2f \u0d05\u0d15\u0d4d\u0d15\u0d57\u0d23\u0d4d\u0d1f\u0d4d \u0d0e\u0d1f\u0d41\u0d15\u0d4d\u0d15\u0d41\u0d15 ")) {
                                reasonOption = "1";
                                ArrayAdapter<String> myAdap = (ArrayAdapter<String>) reasonSpinner.getAdapter();
                                long spinnerPosition1 = myAdap.getItemId(Integer.parseInt(reasonOption));
                                reasonSpinner.setSelection((int) spinnerPosition1);
                            } else {
                                reasonOption = "2";
                                ArrayAdapter<String> myAdap = (ArrayAdapter<String>) reasonSpinner.getAdapter();
                                long spinnerPosition1 = myAdap.getItemId(Integer.parseInt(reasonOption));
                                reasonSpinner.setSelection((int) spinnerPosition1);
                            }
                        }
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);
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
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        //some error happened in server side
                        new DialogHelper().showDialog(BankDetails.this, "Error Loading Reason List", R.drawable.network_error);
                    }
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", reasonAction);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //Reopen an incomplete application for editing
    public void editApplication() {
        // The key is read fresh because this runs from a dialog button, after the status response
        // has stored its key.
        memberKeyNew = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), editIncompleteActionValue.getBytes()), Base64.NO_WRAP);
            encodedRcNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // applicationNumber comes from the same status response that showed the incomplete
            // dialog.
            encodedApplNo2 = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeyNew.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        memberKeyNew = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", memberKeyNew);
                        sharedPreferenceEditor.apply();
                        // Starts a new BankDetails without finishing this one. The new instance
                        // reruns the chain and loads the reopened application.
                        Intent intent = new Intent(getApplicationContext(), BankDetails.class);
                        startActivity(intent);

                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);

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
                Log.e("Editerrorresponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        //some error happened in server side
                        new DialogHelper().showDialog(BankDetails.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encodedRcNo2);
                params.put("applNo", encodedApplNo2);
                params.put("funCode", encodedFunCode);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //On click proceed next this function called and submit request to server
    public void submitApplication() {
        // The key is read fresh because the submit button can be pressed long after the form was
        // loaded.
        memberKey = preferences.getString("member_keys", "Error");
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), submitActionValue.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // applicationNumber comes from loadExistingDetails. The submit button is shown only
            // when appData was present in that response.
            encodedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                        sharedPreferenceEditor.putString("member_keys", initKey);
                        sharedPreferenceEditor.apply();
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRestart();
                            }
                        };
                        // The button relaunches the screen through onRestart. loadExistingDetails
                        // then routes by the new status, for example to UploadCertificate for
                        // "Submitted Application".
                        new DialogHelper().showDialogWithListener(BankDetails.this, "Application Submitted in Draft", R.drawable.ic_success, onClickListener);
                    } else if (status.equals("error")) {
                        JSONObject object = new JSONObject(response);
                        String errorMessage = object.getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(BankDetails.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(BankDetails.this, errorMessage, R.drawable.network_error);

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
                Log.e("getSaveCertificateError", error.toString());
                // As with the other loaders, network, server and authentication failures show
                // nothing, and only other errors show the generic dialog.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError) {

                } else {
                    new DialogHelper().showDialog(BankDetails.this, "Error", R.drawable.network_error);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("rcNo", encodedRcNo);
                params.put("applNo", encodedApplNo);
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

}
