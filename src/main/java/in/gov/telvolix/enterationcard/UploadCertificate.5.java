package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that uploads a certificate to ApiUrls.certificateAddUrl through four flows: member,
 * general, new ration card and signed application. Each flow encrypts its fields with aesKey and
 * the key stored under "member_keys", then posts them. The fields below are shared by all four
 * flows, and each call overwrites them.
 */
public class UploadCertificate extends AppCompatActivity implements View.OnClickListener {

    TextView messageView, infoText, messageText, infoText2;
    Spinner certificateSpinner;
    File certificateFile;
    String newInitKey, activityCode, initHash;
    String activityEncoded2;
    String functionCode;
    String encFunCode;
    String selectedCertificateCode, certCodeEncoded;
    String selectedSerialNo;
    String attachMemberAction = "attachMember";
    String applicationNo, applicationNumber, rcNo, districtCode2, tsoCode;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String certFileEncoded;
    String certFile;
    String applNoEncoded2;
    String encRcNo;
    String encryptedRcNo;
    String encryptedSlNo;
    String memberKeysCopy, memberKeys3;
    String attachMemberNewRcActivity = "attachMemberNewRC";
    String encTsoCode;
    String encDistrictCode;
    String attachNoCardActivity = "attachNoCard";
    /**
     * Fixed certificate code sent by uploadSignedCertificate instead of the user's selection.
     */
    String certificateCode = "45";
    String slNoEncodedAlt;
    String generalCertActivity = "addCertificates_for_gnrl";
    /**
     * Serial number sent by uploadGeneralCertificate, which never uses selectedSerialNo.
     */
    String defaultSlNo = "0";
    String parameterValue, parameterCodeEncoded, aesKey, correctedInitKey, extraValue;

    /**
     * Member flow: posts the "attachMember" activity with function code, application number,
     * ration card number, serial number, certificate code and file. All of these fields must be
     * non-null before the call, or the encryption step throws.
     */
    public void uploadMemberCertificate() {
        // If nothing is stored under "member_keys", the literal "Error" is passed to every
        // encryption below in place of a key.
        memberKeys3 = preferences.getString("member_keys", "Error");
        // Every request value is encrypted with the stored member key and sent Base64-encoded
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), attachMemberAction.getBytes());
            // NO_WRAP keeps each value on a single line so it fits one form field. For example, 16
            // encrypted bytes become a 24-character string.
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] rcEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(), rcNo.getBytes());
            encRcNo = Base64.encodeToString(rcEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),selectedSerialNo.getBytes());
            encryptedSlNo = Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeys3.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog stays up, and cannot be cancelled, until one of the two callbacks dismisses
        // it.
        progressDialog.setMessage("Uploading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        // method 1 = POST
        b.a.a.n<String> certificateRequest = new b.a.a.w.n(
                1, ApiUrls.certificateAddUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        progressDialog.dismiss();
                        // The full server response is written to the error log.
                        Log.e("GetSuccMember_Response", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            // Only "update" and "save" count as success. Any other status besides
                            // "error" and "fail" closes the progress dialog and shows nothing.
                            if (status.equals("update") || status.equals("save")) {
                                // The server hands back the key for the next request
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                // The next upload reads this key, so it must be saved before the
                                // user can start another one. apply() makes the new value readable
                                // from preferences at once, while the disk write finishes later.
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                // Only this flow's success text tells the user to press Submit.
                                // The activity restarts when the dialog button is clicked.
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate, Press Submit To Continue...", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                // The server's "Invalid Activity" error is shown to the user as
                                // "Network Slow".
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }else if(status.equals("fail")){
                                JSONObject jsonObject = new JSONObject(s);
                                // In this flow a "fail" response carries its text in the top-level
                                // "error_message" key.
                                String errorMessage = jsonObject.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(b.a.a.u volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof b.a.a.j) {
                } else if (volleyError instanceof b.a.a.s) {
                } else if (volleyError instanceof b.a.a.t) {
                    // A timeout shows a toast on the application context instead of a dialog.
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                // Field names must match what the server expects for this activity. The new ration
                // card and signed flows use different names for similar values.
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                // initHash is the only field that is sent as it is, without encryption.
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                params.put("rcNo", encRcNo);
                params.put("slNo", encryptedSlNo);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        certificateRequest.a(new b.a.a.e(5000, 1, 1.0f));
        requestQueue.a(certificateRequest);
    }

    /**
     * General flow: posts "addCertificates_for_gnrl" with parameterValue and the fixed serial "0".
     * It sends no function code. parameterValue, applicationNumber, rcNo, selectedCertificateCode
     * and certFile must be non-null.
     */
    public void uploadGeneralCertificate() {
        // With no stored key, "Error" is used in its place, the same as in the member flow.
        memberKeysCopy = preferences.getString("member_keys", "Error");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), generalCertActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] rcEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), rcNo.getBytes());
            encRcNo = Base64.encodeToString(rcEncrypt, Base64.NO_WRAP);
            byte[] parameterCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),parameterValue.getBytes());
            parameterCodeEncoded = Base64.encodeToString(parameterCodeEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),defaultSlNo.getBytes());
            encryptedSlNo = Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> requestUniqueId = new b.a.a.w.n(
                1, ApiUrls.certificateAddUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        progressDialog.dismiss();
                        Log.e("GetGeneralSuccess_Respo", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            // On success, the new initKey replaces the stored key before the
                            // dialog is shown, the same as in the member flow.
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }else if(status.equals("fail")){
                                JSONObject jsonObject = new JSONObject(s);
                                // As in the member flow, a "fail" response reads the top-level
                                // "error_message" key.
                                String errorMessage = jsonObject.getString("error_message");
                                new DialogHelper().showDialog(UploadCertificate.this,errorMessage,R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(b.a.a.u volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof b.a.a.j) {
                } else if (volleyError instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error While Saving General Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("rcNo", encRcNo);
                params.put("applNo", applNoEncoded2);
                // Only this flow sends "parameterCode". It sends no "funCode".
                params.put("parameterCode", parameterCodeEncoded);
                params.put("slNo", encryptedSlNo);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        requestUniqueId.a(new b.a.a.e(5000, 1, 1.0f));
        requestQueue.a(requestUniqueId);
    }

    /**
     * New ration card flow: posts "attachMemberNewRC". It sends TSO and district codes in place of
     * the ration card number.
     */
    public void uploadNewRcCertificate() {
        memberKeysCopy = preferences.getString("member_keys", "Error");
        // The starting intent must carry extras with "district_code" and "tso_code". Without
        // extras, this line throws before any request is built.
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachMemberNewRcActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] tsoEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), tsoCode.getBytes());
            encTsoCode = Base64.encodeToString(tsoEncrypt, Base64.NO_WRAP);
            byte[] serialEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedSerialNo.getBytes());
            // The serial number goes into slNoEncodedAlt, not encryptedSlNo, so the member and
            // general flows do not see this value.
            slNoEncodedAlt= Base64.encodeToString(serialEncrypt, Base64.NO_WRAP);
            byte[] districtEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), districtCode2.getBytes());
            encDistrictCode = Base64.encodeToString(districtEncrypt, Base64.NO_WRAP);
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),selectedCertificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> requestUniqueId = new b.a.a.w.n(
                1, ApiUrls.certificateAddUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        progressDialog.dismiss();
                        Log.e("getNewRcMemCertDetails", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Certificate", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                // The "error" status carries its message in the nested "data"
                                // object.
                                String errorMessage = jsonObject.getJSONObject("data").getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }if(status.equals("fail")) {
                                JSONObject jsonObject = new JSONObject(s);
                                // Unlike the member and general flows, this flow reads a "fail"
                                // message from "errorMessage" at the top level.
                                String errorMessage = jsonObject.getString("errorMessage");
                                new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(b.a.a.u volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof b.a.a.j) {
                } else if (volleyError instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                params.put("slNo", slNoEncodedAlt);
                // This flow names these fields "tso_code" and "district". The signed flow names
                // them "tsoCode" and "distCode".
                params.put("tso_code", encTsoCode);
                params.put("district", encDistrictCode);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        requestUniqueId.a(new b.a.a.e(5000, 1, 1.0f));
        requestQueue.a(requestUniqueId);
    }

    /**
     * Signed application flow: posts "attachNoCard" with the fixed certificate code "45" and no
     * serial number. It needs the same "district_code" and "tso_code" intent extras as the new
     * ration card flow.
     */
    public void uploadSignedCertificate() {
        memberKeysCopy = preferences.getString("member_keys", "Error");
        districtCode2 = getIntent().getExtras().getString("district_code");
        tsoCode = getIntent().getExtras().getString("tso_code");
        try {
            byte[] activityEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), attachNoCardActivity.getBytes());
            activityEncoded2 = Base64.encodeToString(activityEncrypt, Base64.NO_WRAP);
            byte[] functionEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),functionCode.getBytes());
            encFunCode = Base64.encodeToString(functionEncrypt, Base64.NO_WRAP);
            byte[] applicationEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), applicationNumber.getBytes());
            applNoEncoded2= Base64.encodeToString(applicationEncrypt, Base64.NO_WRAP);
            byte[] tsoEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), tsoCode.getBytes());
            encTsoCode = Base64.encodeToString(tsoEncrypt, Base64.NO_WRAP);
            byte[] districtEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(), districtCode2.getBytes());
            encDistrictCode = Base64.encodeToString(districtEncrypt, Base64.NO_WRAP);
            // certificateCode is used here, not selectedCertificateCode, so the spinner choice has
            // no effect on this flow.
            byte[] certCodeEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certificateCode.getBytes());
            certCodeEncoded = Base64.encodeToString(certCodeEncrypt, Base64.NO_WRAP);
            byte[] certFileEncrypt = CryptoUtils.aesEncrypt(aesKey.getBytes(), memberKeysCopy.getBytes(),certFile.getBytes());
            certFileEncoded = Base64.encodeToString(certFileEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Uploading Signed Certificate");
        progressDialog.show();
        progressDialog.setCancelable(false);
        b.a.a.o requestQueue = b.a.a.w.o.a(this);
        b.a.a.n<String> requestUniqueId = new b.a.a.w.n(
                1, ApiUrls.certificateAddUrl,
                new b.a.a.p.b_2<String>() {
                    @Override
                    public void a(String s) {
                        progressDialog.dismiss();
                        Log.e("GetNoCardSignedSuccess", s.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            String status = jsonObj.getString("status");
                            if (status.equals("save") || status.equals("update")) {
                                newInitKey = jsonObj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newInitKey);
                                editor.apply();
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        restartActivity();
                                    }

                                };
                                new DialogHelper().showDialogWithListener(UploadCertificate.this, "Successfully Added Your Signed Application", R.drawable.ic_success, listener);
                            } else if (status.equals("error")) {
                                JSONObject jsonObject = new JSONObject(s);
                                String errorMessage = jsonObject.getJSONObject("data").getString("errorMessage");
                                if(errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(UploadCertificate.this, "Network Slow", R.drawable.network_error);
                                }else {
                                    new DialogHelper().showDialog(UploadCertificate.this, errorMessage, R.drawable.network_error);
                                }
                            }if(status.equals("fail")) {
                                // A "fail" response always shows this fixed text. Any message from
                                // the server is not read.
                                new DialogHelper().showDialog(UploadCertificate.this, "Fail to add Certificate", R.drawable.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new b.a.a.p.a_2() {
            @Override
            public void a(b.a.a.u volleyError) {
                progressDialog.dismiss();
                Log.e("getSaveCertificateError", volleyError.toString());
                if (volleyError instanceof b.a.a.j) {
                } else if (volleyError instanceof b.a.a.t) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(UploadCertificate.this, "Error Saving Signed Certificate", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> h() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activityEncoded2);
                params.put("initHash", initHash);
                params.put("funCode", encFunCode);
                params.put("applNo", applNoEncoded2);
                // These names differ from the new ration card flow, even though the values come
                // from the same intent extras.
                params.put("tsoCode", encTsoCode);
                params.put("distCode", encDistrictCode);
                params.put("certCode", certCodeEncoded);
                params.put("certfile", certFileEncoded);
                return params;
            }
        };
        requestUniqueId.a(new b.a.a.e(5000, 1, 1.0f));
        requestQueue.a(requestUniqueId);
    }


}
