package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.d;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.u;

import com.kofigyan.stateprogressbar.StateProgressBar;
import in.gov.telvolix.enterationcard.h.BranchItem;
import in.gov.telvolix.enterationcard.h.DistrictItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for finishing an application and optionally adding bank details. District and branch
 * lists come from encrypted requests to ApiUrls.addBankUrl, and the key used for each request is
 * the one returned by the last successful reply.
 */
public class UploadCertificate extends android.support.v7.app.e implements View.OnClickListener {
    EditText accountNoField, accountNoConfirmField;
    String selectedIfsc, selectedBranch, districtCode, functionCode, bankCode, activityName, applicationNumber, accessDate;
    TextView ifscView, messageView;
    ArrayList<DistrictItem> certificateItemList;
    ArrayList<BranchItem> applicationItemList;
    ArrayList<String> certificateNameList;
    ArrayList<String> branchNames;
    ProgressDialog progressDialog;
    StateProgressBar thirdProgressBar;
    StateProgressBar fourthProgressBar;
    StateProgressBar finalProgressBar;
    File previewFile, previewFile2;
    /**
     * Plain activity names. They are encrypted into the "activity" parameter before each request,
     * and which one is sent decides whether the server returns districts or branches.
     */
    String districtAction = "getBank_district";
    String branchAction = "getBank_branch";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and only shows a hint. Leaving the screen goes through the options
        // menu.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Toast.makeText(getApplicationContext(), "Press Back Button To Go Previous", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Any menu item leaves the screen. Codes "1" and "21" return to EserviceNewRation, and all
        // other codes return to eServicesActivity. functionCode must be set before the menu is
        // used.
        if (functionCode.equals("1")) {
            intent = new Intent(UploadCertificate.this, EserviceNewRation.class);
        } else if (functionCode.equals("21")) {
            intent = new Intent(UploadCertificate.this, EserviceNewRation.class);
        } else {
            intent = new Intent(UploadCertificate.this, eServicesActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so returning does not land back here.
        finish();
        return true;
    }

    TextView infoText, infoText2;
    Spinner memberSpinner, bankSpinner, districtSpinner, branchSpinner;
    Spinner memberSpinner2;
    SharedPreferences preferences;
    String aesKey, initHash, applicantName, memberKeys3, newInitKey, encDistrictCode, activityEncoded2, encFunCode, encBankCode, rcNo;
    LinearLayout districtLayout;

    /**
     * YES submits without bank details. NO depends on functionCode: "3" opens ReductionMember,
     * "22" opens the bank form, and any other code only closes the prompt.
     */
    public void confirmSkipBankDetails() {
        d.a_2 builder = new d.a_2(UploadCertificate.this);
        builder.b("Proceed WithOut Adding Bank Details");
        builder.a("Are you sure?");
        builder.b("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitMemberApplication();
                dialogInterface.dismiss();
            }
        });
        builder.a("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (functionCode.equals("3")) {
                    Intent intent = new Intent(getApplicationContext(), ReductionMember.class);
                    startActivity(intent);
                    dialogInterface.dismiss();
                } else if (functionCode.equals("22")) {
                    loadBankMembers();
                    Rect rectangle = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    d.a_2 builder = new d.a_2(UploadCertificate.this, R.style.CustomPopup);
                    ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_bank_details, viewGroup, false);
                    // Minimum size is three quarters of the visible frame. For example, 1080 by
                    // 1920 gives at least 810 by 1440.
                    dialogView.setMinimumWidth((int) (rectangle.width() * 3 / 4.0f));
                    dialogView.setMinimumHeight((int) (rectangle.height() * 3 / 4.0f));
                    builder.b(dialogView);
                    final d bankDialog = builder.a();
                    Button saveButton = (Button) dialogView.findViewById(R.id.btnBankSave);
                    // The spinner, IFSC and account fields are rebound to this dialog's views
                    // every time it opens. The district and branch callbacks fill whichever dialog
                    // was opened last.
                    memberSpinner2 = (Spinner) dialogView.findViewById(R.id.spinnerGetMember);
                    bankSpinner = (Spinner) dialogView.findViewById(R.id.spinnerBank);
                    districtSpinner = (Spinner) dialogView.findViewById(R.id.spinnerBankDist);
                    branchSpinner = (Spinner) dialogView.findViewById(R.id.SpinnerBankBranch);
                    ifscView = (TextView) dialogView.findViewById(R.id.ifscCode);
                    closeButton = (ImageView) dialogView.findViewById(R.id.btnclose);
                    accountNoField = (EditText) dialogView.findViewById(R.id.AccountNo);
                    accountNoConfirmField = (EditText) dialogView.findViewById(R.id.confirmAccNo);
                    districtLayout = (LinearLayout) dialogView.findViewById(R.id.districtLayout);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bankDialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bank details are saved only when validateBankForm passes. The dialog
                            // stays open either way.
                            if (validateBankForm()) {
                                saveBankDetails();
                            }
                        }
                    });
                    bankDialog.show();
                }
            }
        });
        builder.a().show();
    }

    ImageView closeButton;
    TextView statusText;
    String memberKeys;

    public void openPreviewPdf() {
        // Only API levels above Q use the app's own downloads folder. Q itself (29) still reads
        // from the external storage root.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            previewFile2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + "getsignedApplicationPreview.pdf");
        } else {
            previewFile2 = new File(Environment.getExternalStorageDirectory(), "/getsignedApplicationPreview.pdf");
        }
        // The authority must match the FileProvider declared for this app, or no content URI can
        // be built for the file.
        Uri photoURI = FileProvider.a(this,
                "in.gov.telvolix.enterationcard.provider",
                previewFile2);
        try {
            Intent pdfopenintent = new Intent(Intent.ACTION_VIEW);
            pdfopenintent.setDataAndType(photoURI, "application/pdf");
            pdfopenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The viewer gets access only through these grants, because it receives a content URI,
            // not a file path.
            pdfopenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfopenintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(pdfopenintent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchBranches() {
        // Both lists are cleared first so a new district's branches do not append to the previous
        // district's.
        branchNames.clear();
        applicationItemList.clear();
        // With no stored key the literal "Error" is used as key material, so a first call needs
        // "member_keys" already saved.
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            // Every value is encrypted with the key stored under "member_keys". A successful reply
            // replaces that key, so these values must be built right before the request and never
            // reused for a later one.
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), branchAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            encDistrictCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encBankCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), bankCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be cancelled. It closes only when one of the two callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        b.a.a.o queue = b.a.a.w.o.a(UploadCertificate.this);
        b.a.a.n<String> certificateRequest = new b.a.a.w.n(1, ApiUrls.addBankUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("getBankBranch", response.toString());

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("success")) {
                                // Store the key from this reply at once. The next fetchDistricts
                                // or fetchBranches reads it from preferences, and a call made
                                // before this runs still encrypts with the old key.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();

                                JSONArray jsonArray = obj.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    BranchItem applicationItem = new BranchItem();
                                    // On the first row a "Select Branch" entry is put at index 0
                                    // of both lists, so spinner positions and applicationItemList
                                    // indices stay aligned. With an empty "data" array no adapter
                                    // is set and the spinner keeps its old contents.
                                    if (i == 0) {
                                        applicationItem.setIfscCode("0");
                                        applicationItem.setBranchName("Select Branch");
                                        applicationItemList.add(applicationItem);

                                        ifscView.setText("IFSC Code");

                                        branchNames.add("Select Branch");
                                        branchSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                                    }
                                    applicationItem.setBranchName(jsonObject.optString("branchName"));
                                    applicationItem.setBranchCode(jsonObject.optString("branchCode"));
                                    applicationItem.setIfscCode(jsonObject.optString("ifscCode"));
                                    applicationItemList.add(applicationItem);

                                    branchNames.add(jsonObject.optString("branchName"));
                                    branchSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, branchNames));
                                    branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            selectedIfsc = applicationItemList.get(position).getIfscCode();
                                            selectedBranch = applicationItemList.get(position).getBranchCode();

                                            // Position 0 is the "Select Branch" entry, so the view
                                            // shows the "IFSC Code" label instead of a code.
                                            if ((branchSpinner.getSelectedItemPosition() == 0)) {
                                                ifscView.setText("IFSC Code");
                                            } else {
                                                ifscView.setText(selectedIfsc);
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                            } else if (status.equals("error")) {
                                // The server's "Invalid Activity" is shown to the user as "Network
                                // Slow". Any other message is shown as sent. A status other than
                                // "success" or "error" shows nothing.
                                String errorObject = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                                if (errorObject.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorObject, R.drawable.network_error);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new b.a.a.p.a_2() {
                    @Override
                    public void a(u error) {
                        progressDialog.dismiss();

                        Log.e("getSaveCertificateError", error.toString());

                        // The three listed error types only dismiss the progress dialog and log.
                        // Every other error shows the generic "Error" dialog.
                        if (error instanceof b.a.a.j) {
                        } else if (error instanceof b.a.a.s) {
                        } else if (error instanceof b.a.a.a_2) {
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                        }

                    }
                }) {
            @Override
            protected Map<String, String> h() {

                Map<String, String> user = new HashMap<String, String>();
                user.put("activity", activityEncoded2);
                user.put("initHash", initHash);
                user.put("funCode", encFunCode);
                user.put("distCode", encDistrictCode);
                user.put("bankCode", encBankCode);
                return user;
            }
        };
        certificateRequest.a(new b.a.a.e(5000, 1, 1.0f));
        queue.a(certificateRequest);
    }

    public void fetchDistricts() {
        memberKeys3 = preferences.getString("member_keys", "Error");
        certificateNameList.clear();
        certificateItemList.clear();
        try {
            activityEncoded2 = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), districtAction.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o queue = b.a.a.w.o.a(UploadCertificate.this);
        b.a.a.n<String> certificateRequest = new b.a.a.w.n(1, ApiUrls.addBankUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("getBankDistrict_r", response.toString());

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("success")) {
                                // Same key rotation as in fetchBranches: the stored "member_keys"
                                // is replaced on every successful reply and read by the next
                                // request.
                                newInitKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();

                                JSONArray jsonArray = obj.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DistrictItem applicationItem = new DistrictItem();
                                    // Index 0 holds "Select District" in both lists, keeping
                                    // spinner positions equal to certificateItemList indices.
                                    if (i == 0) {
                                        applicationItem.setDistrictCode("0");
                                        applicationItem.setDistrictName("Select District");
                                        certificateItemList.add(applicationItem);

                                        certificateNameList.add("Select District");
                                        districtSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, certificateNameList));
                                    }
                                    applicationItem.setDistrictCode(jsonObject.optString("bankDist_code"));
                                    applicationItem.setDistrictName(jsonObject.optString("bankDist_name"));
                                    certificateItemList.add(applicationItem);

                                    certificateNameList.add(jsonObject.optString("bankDist_name"));
                                    districtSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, certificateNameList));
                                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            districtCode = certificateItemList.get(position).getDistrictCode();

                                            // Only a real district loads branches. Choosing the
                                            // "Select District" entry changes districtCode but
                                            // sends no request.
                                            if (!(districtSpinner.getSelectedItemPosition() == 0)) {
                                                ifscView.setText("");
                                                fetchBranches();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }

                            } else if (status.equals("error")) {
                                String errorObject = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                                if (errorObject.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorObject, R.drawable.network_error);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new b.a.a.p.a_2() {
                    @Override
                    public void a(u error) {
                        progressDialog.dismiss();

                        Log.e("getSaveCertificateError", error.toString());

                        // Same error split as in fetchBranches: only unlisted error types reach
                        // the user as a dialog.
                        if (error instanceof b.a.a.j) {
                        } else if (error instanceof b.a.a.s) {
                        } else if (error instanceof b.a.a.a_2) {
                        } else {
                            new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);
                        }

                    }
                }) {
            @Override
            protected Map<String, String> h() {

                Map<String, String> user = new HashMap<String, String>();
                user.put("activity", activityEncoded2);
                user.put("initHash", initHash);
                user.put("funCode", encFunCode);
                return user;
            }
        };
        certificateRequest.a(new b.a.a.e(5000, 1, 1.0f));
        queue.a(certificateRequest);
    }

    public void showPopup(View v) {

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        d.a_2 builder = new d.a_2(UploadCertificate.this, R.style.CustomAlertDialog);
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
        // Minimum size is a quarter of the visible frame. For example, 1080 by 1920 gives at least
        // 270 by 480.
        dialogView.setMinimumWidth((int) (rectangle.width() * 1 / 4.0f));
        dialogView.setMinimumHeight((int) (rectangle.height() * 1 / 4.0f));
        builder.b(dialogView);
        Dialog dialog = builder.a();
        Button popupApplicationButton = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
        TextView serviceName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
        TextView applicationNo = (TextView) dialogView.findViewById(R.id.poup_application_no);
        TextView applicationDate = (TextView) dialogView.findViewById(R.id.correctedDate);
        TextView rationNoText = (TextView) dialogView.findViewById(R.id.rationNo);

        serviceName.setText(activityName);
        applicationNo.setText(applicationNumber);
        applicationDate.setText(accessDate);
        // For codes "1" and "21" the ration number field is left blank, and every other code shows
        // rcNo.
        rationNoText.setText(functionCode.equals("1") || functionCode.equals("21") ? "" : rcNo);

        // Only the final step bar stays visible once the application is shown as submitted.
        finalProgressBar.setVisibility(View.VISIBLE);
        thirdProgressBar.setVisibility(View.GONE);
        fourthProgressBar.setVisibility(View.GONE);

        popupApplicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes "1" and "21" go to Splash and all others to eServicesActivity. This screen
                // is not finished here.
                Intent intent = (functionCode.equals("1") || functionCode.equals("21")) ? new Intent(getApplicationContext(), Splash.class) : new Intent(getApplicationContext(), eServicesActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

}
