package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.u;

import in.gov.telvolix.enterationcard.h.MemberItem;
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
 * Each server call here encrypts its fields with aesKey and the key saved under "member_keys".
 * Each successful reply saves a new initKey there. A call has to finish before the next one reads
 * the key, because two calls started together would encrypt with the same key.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {

    Button submitButton,backButton,clearButton,goBackButton,submitButton2;
    String aesKey,initHash,applicationNumber,oldCardNumber,functionCode,encryptedActivity,memberUrl,memberName,applicationNo,encryptedRcNo;
    String correctedInitKey,selectedMemberName,selectedSerialNo,certificateActivity,applNoEncoded,activityType,newInitKey,selectedCertificateCode;
    SharedPreferences preferences;
    String encDistrictCode, encTsoCode, memberKeys2, memberKeys3, activityCode;
    File previewFile;
    String encryptedEnglishActivity, rcNo, sessionKey, encryptedPreviewActivity, encryptedPreviewFunCode, encryptedPreviewApplNo, encryptedPreviewRcNo, encryptedPrintOption;
    TextView messageView,attachedFileView,messageText, infoText, infoText2;
    ProgressDialog progressDialog;
    String districtCode2, tsoCode, previewKey;
    File certificateFile;
    Spinner memberSpinner,certificateSpinner;
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    String applicationStatus = "";
    String englishActivity = "englishData";
    String memUploadActivity = "getMemUpload";
    /**
     * Not final, because loadPrintPreview replaces it for functionCode "21".
     */
    String previewActivity = "previewData";
    /**
     * Encrypted and sent as printOption by both preview calls.
     */
    String printOptionValue = "2";

    /**
     * Fetches the member list from memberUrl and fills memberSpinner. It encrypts with
     * memberKeys2, which this method does not load, so that field must already hold the current
     * key.
     */
    public void loadCorrectedMembers() {

        try {
            encryptedActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), memUploadActivity.getBytes()), Base64.NO_WRAP );
            memberName = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );
            applicationNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );
            encryptedRcNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys2.getBytes(), rcNo.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }

        // setCancelable(false) still applies after show(), so the user cannot dismiss the dialog.
        // Both the reply and the error callbacks dismiss it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, memberUrl,
                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("Corrected_Member_rs", "response received");
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The new initKey is stored before the list is read, so the next
                                // call encrypts with it even if parsing the list fails.
                                correctedInitKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", correctedInitKey);
                                editor.apply();
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                reloadCertificateList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    final MemberItem item = new MemberItem();

                                    // The first row adds a "Select Member" placeholder to
                                    // memberNames, and memberItems also gains an extra entry, so a
                                    // spinner position indexes both lists alike. An empty appData
                                    // adds nothing and sets no adapter. The lists are appended to,
                                    // not cleared, so a repeat call adds rows after the existing
                                    // ones.
                                    if (i == 0) {
                                        item.setSerialNo("0");
                                        item.setName("Select Member");
                                        memberItems.add(item);

                                        memberNames.add("Select Member");


                                        memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));

                                    }
                                    item.setSerialNo(jsonObject1.optString("serialNo"));
                                    item.setName(jsonObject1.optString("nameMal"));
                                    memberItems.add(item);

                                    memberNames.add(jsonObject1.optString("nameMal"));
                                    memberSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                                    memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // position indexes memberItems directly, which relies
                                            // on both lists having grown together above.
                                            selectedSerialNo = memberItems.get(position).getSerialNo();
                                            selectedMemberName = memberItems.get(position).getName();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }

                                    });
                                }

                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                // "Invalid Activity" is shown to the user as "Network Slow". Any
                                // other server message is shown as sent.
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Errors of this type only close the dialog and show no message.
                if (error instanceof b.a.a.j) {
                    // no message for this error type
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Corrected MemberList", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                // Reads the fields encrypted at the top of the method, so those assignments must
                // stay before the request is queued.
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", memberName);
                params.put("applNo", applicationNo);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        b.a.a.e policy = new b.a.a.e(socketTimeout,
                1,
                1.0F);
        stringRequest.a(policy);
        requestQueue.a(stringRequest);
    }


    /**
     * Asks ApiUrls.commonFunctionUrl whether English data is missing for applicationNumber. It
     * then either prompts for that data or starts the submission for functionCode.
     */
    public void checkEnglishData() {
        // Reads the key saved by the previous call, and the literal "Error" becomes the key bytes
        // if none was saved. preferences must already be set before this method runs, because this
        // method never assigns it.
        memberKeys3 = preferences.getString("member_keys", "Error");
        try {
            encryptedEnglishActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), englishActivity.getBytes()), Base64.NO_WRAP );
            applNoEncoded = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.commonFunctionUrl,
                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("getEngResponse", "response received");
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Here "success" leads to the missing-English-data dialog. Its
                            // listener opens EnglishDataActivity with the returned card number and
                            // this activity's functionCode.
                            if (status.equals("success")) {
                                newInitKey = jsonObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                // data.rationcardno is kept in activityCode and passed on as the
                                // "cardno" extra.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                activityCode = jsonObject1.getString("rationcardno");
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), EnglishDataActivity.class);
                                        intent.putExtra("cardno", activityCode);
                                        intent.putExtra("funcode", functionCode);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "English Data Missing In Ration Card No:"+ activityCode, R.drawable.ic_check, clickListener);

                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                // "No data found" leads straight to submission, chosen by
                                // functionCode. Any code other than 19, 2, 21 or 1 goes to
                                // submitCrd. Any other error message is dropped without a dialog.
                                if (errorMsg.equals("No data found")) {
                                    if (functionCode.equals("19")) {
                                        submitGeneral();
                                    }
                                    else if (functionCode.equals("2")){
                                        submitAddMember();
                                    }
                                    else if (functionCode.equals("21")) {
                                        submitNoCardApplication();

                                    }

                                    else if (functionCode.equals("1")) {
                                            submitApplication();

                                    } else {
                                        submitCrd();

                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                Log.e("getEnglishdataError", error.toString());
                // Three error types are ignored silently and any other shows a generic "Error"
                // dialog. In every case the submission does not start after a failed check.
                if (error instanceof b.a.a.j) {
                    // no message for these error types
                } else if (error instanceof b.a.a.s) {
                } else if (error instanceof b.a.a.a_2) {
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedEnglishActivity);
                params.put("initHash", initHash);
                params.put("applNo", applNoEncoded);
                // funCode goes out as the plain string "5", not encrypted like the other values.
                // initHash is sent as stored.
                params.put("funCode", "5");
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        b.a.a.e policy = new b.a.a.e(socketTimeout,
                1,
                1.0F);
        stringRequest.a(policy);
        requestQueue.a(stringRequest);
    }

    /**
     * Fetches the print preview for applicationNumber from ApiUrls.commonFunctionUrl, saves the
     * decoded bytes as a PDF file and opens it.
     */
    public void loadPrintPreview() {
        sessionKey = preferences.getString("member_keys", "Error");
        try {
            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );
            encryptedPreviewApplNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );
            // For functionCode "21" the activity changes, the card number comes from the
            // "old_card_number" extra instead of rcNo, and district and tso codes are added. If
            // the intent has no extras, getExtras() returns null and the resulting exception is
            // only logged.
            if (functionCode.equals("21")) {
                // This overwrites the field for the rest of the activity's life, so any later
                // loadPrintPreview or loadRcPrintPreview call also encrypts "getPrint_service_add"
                // as its activity.
                previewActivity = "getPrint_service_add";
                districtCode2 = getIntent().getExtras().getString("district_code");
                oldCardNumber = getIntent().getExtras().getString("old_card_number");
                tsoCode = getIntent().getExtras().getString("tso_code");

                encryptedPreviewActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );
                encryptedPreviewRcNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), oldCardNumber.getBytes()), Base64.NO_WRAP );
                encTsoCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP );
                encDistrictCode= Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP );

            } else {
                encryptedPreviewActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );
                encryptedPreviewRcNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP );
            }
            encryptedPrintOption = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), printOptionValue.getBytes()), Base64.NO_WRAP );

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.commonFunctionUrl,
                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("Print_Response", "response received");
                        try {

                            JSONObject result = new JSONObject(response);
                            String status = result.getString("status");
                            if (status.equals("success")) {
                                // The reply's initKey is stored before the print data is read, so
                                // a later parse or write failure does not lose the new key.
                                previewKey = result.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", previewKey);
                                editor.apply();

                                JSONObject data = result.getJSONObject("data");
                                String printString = data.getString("print");
                                Log.e("previewData", printString.toString());
                                NameCorrectionActivity.decodeBase64(printString);

                                // The decoded bytes go to the same file name in the app's external
                                // downloads directory with append off, so each preview replaces
                                // the last one. previewFile is assigned before openPreviewPdf
                                // runs.
                                byte[] bytePdf = Base64.decode(printString, 0);
                                previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getsignedApplicationPreview.pdf");

                                FileOutputStream osf = new FileOutputStream(previewFile, false);
                                osf.write(bytePdf);
                                osf.flush();
                                osf.close();
                                openPreviewPdf();
                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    // no message for this error type
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Preview", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedPreviewApplNo);
                // tsoCode and distCode are added only for functionCode "21", the one case where
                // they were encrypted above.
                if (functionCode.equals("21")) {
                    params.put("tsoCode", encTsoCode);
                    params.put("distCode", encDistrictCode);
                }
                params.put("rcNo", encryptedPreviewRcNo);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        b.a.a.e policy = new b.a.a.e(socketTimeout,
                1,
                1.0F);
        stringRequest.a(policy);
        requestQueue.a(stringRequest);
    }

    /**
     * Works like loadPrintPreview but against ApiUrls.newRcUrl. It always encrypts and sends the
     * district and tso codes and never branches on functionCode.
     */
    public void loadRcPrintPreview() {
        sessionKey = preferences.getString("member_keys", "Error");
        try {
            encryptedPreviewActivity = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), previewActivity.getBytes()), Base64.NO_WRAP );

            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), functionCode.getBytes()), Base64.NO_WRAP );

            encryptedPreviewApplNo = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP );

            encryptedPrintOption = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), printOptionValue.getBytes()), Base64.NO_WRAP );
            // districtCode2 and tsoCode must already hold values, such as those set by the
            // functionCode "21" branch of loadPrintPreview. A null here throws inside the try and
            // is only logged.
            encDistrictCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), districtCode2.getBytes()), Base64.NO_WRAP );
            encTsoCode = Base64.encodeToString(CryptoUtil.aesEncrypt(aesKey.getBytes(), sessionKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP );
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> stringRequest = new b.a.a.w.n(1, ApiUrls.newRcUrl,
                new b.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();

                        Log.e("RcPrint_Response", "response received");
                        try {

                            JSONObject result = new JSONObject(response);

                            String status = result.getString("status");
                            if (status.equals("success")) {
                                // sessionKey now holds the reply's key, and it is also saved for
                                // the next call.
                                sessionKey = result.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", sessionKey);
                                editor.apply();

                                JSONObject data = result.getJSONObject("data");
                                String printString = data.getString("print");
                                Log.e("printdataData", printString.toString());

                                NameCorrectionActivity.decodeBase64(printString);

                                byte[] bytePdf = Base64.decode(printString, 0);

                                Log.e("pdfAsBytes", bytePdf.toString());

                                // Same path as in loadPrintPreview, so the two previews overwrite
                                // each other.
                                previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/getsignedApplicationPreview.pdf");

                                FileOutputStream osf = new FileOutputStream(previewFile, false);
                                osf.write(bytePdf);
                                osf.flush();
                                osf.close();
                                openPreviewPdf();
                            } else if (status.equals("error")) {
                                JSONObject error = new JSONObject(response);

                                JSONObject errorObject = error.getJSONObject("data");

                                String errorMsg = errorObject.getString("errorMessage");
                                if (errorMsg.equals("Invalid Activity")) {

                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMsg, R.drawable.network_error);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (error instanceof b.a.a.j) {
                    // no message for this error type
                } else if (error instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Loading Preview", R.drawable.network_error);

                }
            }
        }) {


            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedPreviewApplNo);
                // These keys are capitalised as "DistCode" and "TsoCode", unlike "distCode" and
                // "tsoCode" in loadPrintPreview. Map keys are case-sensitive, so they go out
                // exactly as spelled. This request always sends them and sends no rcNo.
                params.put("DistCode", encDistrictCode);
                params.put("TsoCode", encTsoCode);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        int socketTimeout = 5000; // 5 seconds
        b.a.a.e policy = new b.a.a.e(socketTimeout,
                1,
                1.0F);
        stringRequest.a(policy);
        requestQueue.a(stringRequest);
    }
}
