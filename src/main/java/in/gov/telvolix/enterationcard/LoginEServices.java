/*
 * Runs the e-services sign-in screen. On creation it encrypts the device's Android ID with key
 * material from native code, posts it to fetch a session key, IV and hash, and saves them in
 * default shared preferences. Login, the Aadhaar check, registration, OTP request, password save
 * and user-name recovery each reload those saved values, AES-encrypt their fields, Base64 them and
 * POST the form with Volley. Every success reply stores a fresh initKey under member_keys, so each
 * request uses the latest saved key. Dialogs built in onClick collect input, and a validate method
 * runs before each network call.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the four views registered in onCreate: create account, login, forgot
 * password and forgot user name. Each dialog's own buttons get anonymous listeners instead. Shared
 * state lives in fields because Volley builds each request body later, in getParams, by reading
 * those fields.
 */
public class LoginEServices extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate and reassigned from the application context in several success
     * handlers; both give the same default preferences file. Every request method except
     * fetchServiceKeys reads the session values from here first, so onCreate must run before any
     * of them.
     */
    SharedPreferences preferences;
    /**
     * aadhaarConfirmText and checktimer are bound only when their dialogs are inflated in onClick,
     * so code that touches them needs that dialog to have been opened first.
     */
    TextView createAccountText, aadhaarConfirmText,checktimer;
    Button checkMatchingButton, saveNewUserButton, checkOtpButton, forgotNextButton, saveNewPasswordButton;
    /**
     * Apart from the user name and password boxes bound in onCreate, these are rebound each time a
     * dialog is inflated. The validate methods therefore always read the most recently opened
     * dialog's boxes.
     */
    EditText aadhaarInput, rationCardInput, applicantNameInput, registerPasswordInput, emailInput, mobileInput, confirmPasswordInput, userNameInput, passwordInput, otpInput, userIdInput, mailIdInput, newPasswordInput, newConfirmPasswordInput,loginIdInput;
    /**
     * rationCardNo comes from the rc_no preference in onCreate and is compared with the server's
     * card number at login. The other values are copied from the registration and Aadhaar boxes by
     * the validate methods.
     */
    String rationCardNo, aadhaarNumber, rationCardNumber, applicantName, registerPassword, registerConfirmPassword;
    /**
     * Filled only by a successful checkAadhaar reply. registerUser encrypts tsoCode and
     * serialNumber, so registration depends on a completed check.
     */
    String malayalamName, tsoCode, serialNumber;
    android.support.v7.widget.Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Base64 ciphertexts are kept in fields because each request's getParams override reads them
     * when Volley builds the body, after the encrypting method has already returned.
     */
    String encryptedActivity, encryptedEmail, encryptedDeviceIdForLogin;
    /**
     * encryptedUserId is shared: login puts the user ID in it, registerUser puts the applicant
     * name in it, and requestOtp puts the forgot-password user name in it. Each method refills it
     * just before queuing its own request.
     */
    String encryptedUserId, encryptedMobile, encryptedLoginId, encryptedRegisterPassword, encryptedRegisterConfirmPassword, encryptedTsoCode, encryptedCardExist, encryptedSerialNo, encryptedRationCardNo, encryptedLoginPassword;
    String encryptedUidNo, encryptedRcNo, encryptedNewPassword, encryptedConfirmNewPassword, encryptedUserIdForPassword;
    String email, mobileNumber, loginIdValue, enteredOtp;
    /**
     * The activity codes below are sent as the encrypted activity parameter. The server tells
     * requests on the same URL apart by this code together with funCode.
     */
    String registerActivityCode = "new_user_register";
    String loginActivityCode = "new_user_login";
    String forgotPassActivityCode = "forgotPass";
    String validateAadhaarFunction = "validateAadhaar";
    /**
     * Starts as the empty string so the equals calls in login never run on null when a reply has
     * no rationcardno.
     */
    String loginRationCardNo = "";
    String forgotUserName, forgotMailId, otpKey, newPassword, newConfirmPassword, loginUserId, loginPassword;
    String savePassActivityCode = "savePass";
    String serverUserId, forgotUserMail;
    String forgotUserActivityCode = "forgotUser";
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Sent encrypted as the cardexist registration parameter.
     */
    String yesFlag = "Y";
    LinearLayout loginLayout, registerLayout;
    TextView forgotTitleText, forgotUserNameText, forgotPasswordText;
    ImageView closeIcon;
    /**
     * While this is false, validateAadhaarInput and the Aadhaar text watcher both require
     * AdditionOfMember.isValidAadhaar to accept the number.
     */
    boolean aadhaarVerified;
    /**
     * cipherIv and cipherKey are decoded in onCreate from the native getters. They encrypt only
     * the device ID sent to the init endpoint. deviceId holds the plain ANDROID_ID.
     */
    String cipherIv, cipherKey, deviceId, encryptedDeviceId;
    /**
     * Session values from the init reply. memberKey is replaced by the initKey of every successful
     * later reply, while serviceIv and serviceInitHash keep their init values.
     */
    String serviceIv, serviceInitHash, memberKey;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue serviceRequestQueue;

    /**
     * Builds the Volley queue on the first call and returns the same instance afterwards, so every
     * request from this activity shares one set of dispatcher threads.
     */
    private RequestQueue getRequestQueue() {
        if (serviceRequestQueue == null) {
            serviceRequestQueue = Volley.newRequestQueue(LoginEServices.this);
        }
        return serviceRequestQueue;
    }


    /**
     * Implemented in native code. onCreate Base64-decodes the returned string into cipherKey.
     */
    public native String getNativeKey();

    /**
     * Implemented in native code. onCreate Base64-decodes the returned string into cipherIv.
     */
    public native String getNativeiv();

    //    To Get And Save Service Keys
    public void fetchServiceKeys() {
        // Posts the encrypted device ID to ApiUrls.initUrl. On a success status it saves initKey,
        // initIv and initHash under member_keys, servc_iv and servc_init_hash. Until that reply is
        // saved, the other request methods read the default "Error" for those keys. The progress
        // dialog is made non-cancelable so the screen stays blocked while the call is pending.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.initUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // If the reply has no status key it is ignored. A parse failure or a
                        // missing data field is only printed, and the progress dialog is already
                        // gone.
                        try {
                            JSONObject newObject = new JSONObject(response);
                            if (newObject.has("status")) {
                                String status = newObject.getString("status").trim();
                                // The status is trimmed and must equal lowercase "success"
                                // exactly. Login and registration accept other spellings.
                                if (status.equals("success")) {
                                    JSONObject keyObject = newObject.getJSONObject("data");
                                    memberKey = keyObject.getString("initKey");
                                    serviceIv = keyObject.getString("initIv");
                                    serviceInitHash = keyObject.getString("initHash");
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("member_keys", memberKey);
                                    editor.putString("servc_iv", serviceIv);
                                    editor.putString("servc_init_hash", serviceInitHash);
                                    // apply writes to disk in the background, but the in-memory
                                    // values change at once, so a login started right after this
                                    // reads the new keys.
                                    editor.apply();
                                } else {
                                    // Any status other than success opens a two-button dialog that
                                    // cannot be dismissed by tapping outside. The user must either
                                    // retry or exit.
                                    final Dialog dialog = new Dialog(LoginEServices.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.custom_two_btn);
                                    TextView texts = (TextView) dialog.findViewById(R.id.text_dialog);
                                    texts.setText("Network Error");
                                    ImageView images = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                                    images.setImageResource(R.drawable.network_error);
                                    Button bYes = (Button) dialog.findViewById(R.id.btn_dialog1);
                                    bYes.setText("Exit");
                                    bYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // System.exit(0) ends the whole process, not just this
                                            // activity.
                                            System.exit(0);
                                        }
                                    });
                                    Button bNo = (Button) dialog.findViewById(R.id.btn_dialog);
                                    bNo.setText("Retry");
                                    bNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Without a connected network, Retry does nothing and
                                            // the dialog stays open. Each tap checks connectivity
                                            // again.
                                            if (isNetworkConnected()) {
                                                dialog.dismiss();
                                                // Calls this method again, which shows the progress
                                                // dialog and queues a fresh init request on the same
                                                // queue.
                                                fetchServiceKeys();
                                            }
                                        }
                                    });
                                    dialog.show();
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
                // Timeouts get a toast. Errors other than NetworkError and TimeoutError get a
                // DialogHelper dialog. Every branch logs the error first.
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Network Error", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the device ID is encrypted. deviceOs and version go as plain form values.
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceID", encryptedDeviceId);
                params.put("deviceOs", "android");
                params.put("version", "1.0");
                return params;
            }
        };
        // The first attempt waits 3000 ms. Volley then adds 3000 × 1.0 for its single retry, so
        // the second attempt waits 6000 ms. An unresponsive server therefore reaches the error
        // listener after about 9 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //    To Validate Login UserId And Password
    public boolean validateLogin() {
        // Copies both boxes into loginUserId and loginPassword before checking them, because
        // login() encrypts those fields. The checks use else-if, so only the first empty box gets
        // an error. With both empty, only the user name is flagged. Text made only of spaces is
        // not trimmed and passes.
        boolean isReady = true;
        loginUserId = userNameInput.getText().toString();
        loginPassword = passwordInput.getText().toString();
        if (userNameInput.getText().toString().equals("")) {
            isReady = false;
            userNameInput.setFocusable(true);
            userNameInput.setError("Enter User Name");
        } else if (passwordInput.getText().toString().equals("")) {
            isReady = false;
            passwordInput.setFocusable(true);
            passwordInput.setError("Enter Password");
        }
        return isReady;
    }

    //    Checks whether any network is connected
    public boolean isNetworkConnected() {
        // Scans every network the ConnectivityManager reports and returns true at the first one in
        // the CONNECTED state. It returns false when the service is missing, the array is null, or
        // nothing is connected.
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //To Log In With The Entered Credentials
    public void login() {
        // Reloads the session values saved by fetchServiceKeys or by an earlier reply. A missing
        // key yields "Error", which is then used as key or IV bytes. Each field is encrypted with
        // serviceIv and memberKey and Base64-encoded with NO_WRAP, so the form values contain no
        // line breaks.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        // If any encryption throws, an error dialog appears and the method returns before the
        // progress dialog or the request, so nothing is sent.
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loginActivityCode.getBytes()), Base64.NO_WRAP);
            encryptedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loginUserId.getBytes()), Base64.NO_WRAP);
            encryptedLoginPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loginPassword.getBytes()), Base64.NO_WRAP);
            // The same ANDROID_ID sent at init is encrypted again here, this time with the session
            // key instead of the native key.
            encryptedDeviceIdForLogin = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deviceId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showDialog(LoginEServices.this, "Error In Login", R.drawable.network_error);
            return;
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.userLoginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            // getString throws when status is absent, which ends in the "Error In
                            // Login" toast. Either "Success" or "Login Successful" counts as a
                            // login; the match is case-sensitive.
                            String status = newObject.getString("status").trim();
                            if (status.equals("Success") || status.equals("Login Successful")) {
                                // A successful login stores the new initKey and saves the user ID
                                // under citizenUserId for other screens to read.
                                memberKey = newObject.getString("initKey");
                                // rationcardno is optional. Without it, loginRationCardNo keeps
                                // its earlier value, which is "" on a first login, so the flow
                                // goes to the mismatch branch below.
                                if (newObject.has("rationcardno")) {
                                    loginRationCardNo = newObject.getString("rationcardno");
                                }
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.putString("citizenUserId", loginUserId);
                                editor.apply();
                                // The server sends the literal text "null" for an account not tied
                                // to a ration card. The user is told to create a new account, and
                                // tapping the dialog opens a fresh copy of this screen.
                                if (loginRationCardNo.equals("null")||loginRationCardNo.equals(null)) {
                                    View.OnClickListener clickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Starts another LoginEServices. Its onCreate prefills
                                            // the saved login ID and fetches new service keys.
                                            Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                            startActivity(homeIntent);
                                        }
                                    };
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialogWithListener(LoginEServices.this, "This User id used for only new rationcard,You Must create new Account ", R.drawable.network_error, clickListener);
                                } else {
                                    // Compares the server's card number with rc_no from
                                    // preferences. If rc_no was never saved, rationCardNo is
                                    // "Error", so every account goes to the mismatch branch.
                                    if (loginRationCardNo.equals(rationCardNo)) {
                                        Toast.makeText(getApplicationContext(), "Logged in Successfully", Toast.LENGTH_SHORT).show();
                                        // The intro dialog's minimum size is half the visible
                                        // window frame. For a 1080 × 1920 frame that is 540 × 960
                                        // pixels.
                                        Rect displayRectangle = new Rect();
                                        Window window = LoginEServices.this.getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
                                        ViewGroup viewGroup = findViewById(android.R.id.content);
                                        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_intro_eservice, viewGroup, false);
                                        dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 2f));
                                        dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 2f));
                                        mBuilder.setView(dialogView);
                                        final Dialog mDialog = mBuilder.create();
                                        Button okBtn = (Button) dialogView.findViewById(R.id.btnOKButton);
                                        mDialog.show();
                                        okBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // OK opens eServicesActivity. This activity is not
                                                // finished, so Back from there can return here.
                                                Intent dashboard = new Intent(getApplicationContext(), eServicesActivity.class);
                                                startActivity(dashboard);
                                            }
                                        });
                                    } else {
                                        View.OnClickListener clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                                startActivity(homeIntent);
                                            }
                                        };
                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showDialogWithListener(LoginEServices.this, "This User id used for another Rationcard.you must create a new account ", R.drawable.network_error, clickListener);
                                    }
                                }
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject innerObj = object.getJSONObject("data");
                                String errorMessage = innerObj.getString("errorMessage");
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                        startActivity(homeIntent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(LoginEServices.this, errorMessage, R.drawable.network_error, clickListener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached on unparseable JSON or a missing status, initKey or data
                            // field. A missing initKey means the success branch stops before
                            // anything is stored.
                            Toast.makeText(getApplicationContext(), "Error In Login", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Unlike the other methods, login shows a toast for NetworkError as well as for
                // TimeoutError. Any other error opens the "Error In Login" dialog.
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error In Login", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                // initHash is sent exactly as saved from the init reply, without encryption. Every
                // encrypted field still uses the key and IV loaded above.
                params.put("initHash", serviceInitHash);
                params.put("user_id", encryptedUserId);
                params.put("password", encryptedLoginPassword);
                params.put("device_id", encryptedDeviceIdForLogin);
                return params;
            }
        };
        // 5000 ms plus one retry at 10000 ms, so the error listener runs after about 15 seconds
        // without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //To Validate Adhaar,RationNo
    public boolean validateAadhaarInput() {
        // Unlike the other validators, all three checks run, so several problems can be flagged in
        // one call. An empty Aadhaar box triggers both Aadhaar checks, and the second setError
        // replaces "Enter Adhaar Number". The ration card box is prefilled and disabled in
        // onClick, so it is empty only when that text is empty.
        boolean isReady = true;
        aadhaarNumber = aadhaarInput.getText().toString();
        rationCardNumber = rationCardInput.getText().toString();
        if (aadhaarNumber.equals("")) {
            isReady = false;
            aadhaarInput.setFocusable(true);
            aadhaarInput.setError("Enter Adhaar Number");
        }
        if ((!AdditionOfMember.isValidAadhaar(aadhaarNumber)) && (aadhaarVerified == false)) {
            isReady = false;
            aadhaarInput.setError("Enter Valid Aadhaar Number");
            Toast.makeText(getApplicationContext(), "Enter Valid Aadhaar Number", Toast.LENGTH_SHORT).show();
        }
        if (rationCardNumber.equals("")) {
            isReady = false;
            rationCardInput.setFocusable(true);
            rationCardInput.setError("Enter Rationcard Number");
        }
        return isReady;
    }

    //    To Check Aadhaar And RationCard,
    public void checkAadhaar() {
        // Sends aadhaarNumber, set by validateAadhaarInput, and the rationCardNo field from
        // preferences. It does not read the disabled box, which shows the same value.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), validateAadhaarFunction.getBytes()), Base64.NO_WRAP);
            encryptedUidNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), aadhaarNumber.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // Posts to the shared common-function URL. The funCode 3 in getParams and the
        // validateAadhaar activity select the Aadhaar check.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            String status = newObject.getString("status");
                            // On success it saves the new key and keeps name_mal, tso_code and
                            // serialNo for registerUser. It then swaps the confirmation text for
                            // the registration form and prefills the applicant name. A missing
                            // initKey or data field throws before any of the UI changes.
                            if (status.equals("success")) {
                                memberKey = newObject.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                JSONObject object = newObject.getJSONObject("data");
                                malayalamName = object.getString("name_mal");
                                tsoCode = object.getString("tso_code");
                                serialNumber = object.getString("serialNo");
                                aadhaarConfirmText.setVisibility(View.GONE);
                                registerLayout.setVisibility(View.VISIBLE);
                                applicantNameInput.setText(malayalamName);
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject innerObj = object.getJSONObject("data");
                                String errorMessage = innerObj.getString("errorMessage");
                                DialogHelper dialogHelper = new DialogHelper();
                                // Uses the no_data icon. The other error dialogs in this class use
                                // network_error.
                                dialogHelper.showDialog(LoginEServices.this, errorMessage, R.drawable.no_data);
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
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error in checking", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcno", encryptedRcNo);
                params.put("uid_no", encryptedUidNo);
                // funCode is sent in plain text. requestOtp, recoverUserName and savePassword all
                // send "5" and differ only in their activity code.
                params.put("funCode", "3");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //To Save User Entered Details
    public void registerUser() {
        // Encrypts eleven values with the current session key. tsoCode and serialNumber exist only
        // after a successful checkAadhaar, which is also what shows the registration form holding
        // the save button.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), registerActivityCode.getBytes()), Base64.NO_WRAP);
            // encryptedUserId carries the applicant name here and is sent as rName, not as a login
            // ID.
            encryptedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicantName.getBytes()), Base64.NO_WRAP);
            encryptedEmail = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), email.getBytes()), Base64.NO_WRAP);
            encryptedMobile = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileNumber.getBytes()), Base64.NO_WRAP);
            encryptedLoginId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loginIdValue.getBytes()), Base64.NO_WRAP);
            encryptedRegisterPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), registerPassword.getBytes()), Base64.NO_WRAP);
            encryptedRegisterConfirmPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), registerConfirmPassword.getBytes()), Base64.NO_WRAP);
            encryptedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            // yesFlag is encrypted like the other fields, so cardexist is sent as ciphertext of
            // "Y".
            encryptedCardExist = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), yesFlag.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), serialNumber.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // Shares ApiUrls.userLoginUrl with login(). The encrypted activity code new_user_register
        // distinguishes the two requests.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.userLoginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            String status = newObject.getString("status").trim();
                            // Either "success" or "Registration Successful" counts as completed.
                            // The match is case-sensitive and applied after trimming.
                            if (status.equals("success") || status.equals("Registration Successful")) {
                                memberKey = newObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                // Saving the chosen login ID under userNameEservice makes onCreate
                                // prefill it in the user name box the next time this screen opens.
                                editor.putString("userNameEservice", loginIdValue);
                                editor.apply();
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                        startActivity(homeIntent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(LoginEServices.this, "Registration Completed", R.drawable.ic_success, clickListener);
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject innerObj = object.getJSONObject("data");
                                String errorMessage = innerObj.getString("errorMessage");
                                DialogHelper dialogHelper = new DialogHelper();
                                // Only this exact server text also puts an error on the login ID
                                // box. The message dialog appears for every error status.
                                if (errorMessage.equals("Already Existing User_id")) {
                                    loginIdInput.setFocusable(true);
                                    loginIdInput.setError("Try Another User Id");
                                }
                                dialogHelper.showDialog(LoginEServices.this, errorMessage, R.drawable.network_error);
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
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error While Saving Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rName", encryptedUserId);
                params.put("uEmail", encryptedEmail);
                params.put("rMob", encryptedMobile);
                params.put("rUserLogin", encryptedLoginId);
                params.put("rPass", encryptedRegisterPassword);
                params.put("rCPass", encryptedRegisterConfirmPassword);
                params.put("TsoList", encryptedTsoCode);
                params.put("cardexist", encryptedCardExist);
                params.put("slno", encryptedSerialNo);
                params.put("rationCardNo", encryptedRationCardNo);
                return params;
            }
        };
        // Same timing as login: 5000 ms, then one retry at 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //To Validate Registerd User Entered Details
    public boolean validateRegistration() {
        // Copies all six boxes into fields for registerUser; only the login ID is trimmed. The
        // checks run as else-if, so the first failing rule wins: mobile at least 10 characters,
        // login ID at least 6 after trimming, password at least 8. The email pattern and
        // isStrongPassword run only as text-watcher hints and are not enforced here.
        boolean isReady = true;
        applicantName = applicantNameInput.getText().toString();
        email = emailInput.getText().toString();
        mobileNumber = mobileInput.getText().toString();
        loginIdValue = loginIdInput.getText().toString().trim();
        registerPassword = registerPasswordInput.getText().toString();
        registerConfirmPassword = confirmPasswordInput.getText().toString();
        if (applicantName.equals("")) {
            isReady = false;
            applicantNameInput.setFocusable(true);
            applicantNameInput.setError("Enter Name");
        } else if (email.equals("")) {
            isReady = false;
            emailInput.setFocusable(true);
            emailInput.setError("Enter Email");
        } else if (mobileNumber.equals("") || mobileNumber.length() < 10) {
            isReady = false;
            mobileInput.setFocusable(true);
            mobileInput.setError("Enter Mobile Number Correctly");
        } else if (loginIdValue.equals("") || loginIdValue.length() < 6) {
            isReady = false;
            loginIdInput.setFocusable(true);
            loginIdInput.setError("Enter Your Login Id Correctly");

        } else if (registerPassword.equals("") || registerPassword.length() < 8) {
            isReady = false;
            registerPasswordInput.setFocusable(true);
            registerPasswordInput.setError("Enter Password Correctly");
        } else if (registerConfirmPassword.equals("")) {
            isReady = false;
            confirmPasswordInput.setFocusable(true);
            confirmPasswordInput.setError("Enter Confirm Password");
        } else if (!registerPassword.equals(registerConfirmPassword)) {
            // On a mismatch the confirmation box is cleared, so the user must type it again. For
            // example, "Abcd@123" against "Abcd@124" clears the second box.
            confirmPasswordInput.setText("");
            isReady = false;
            confirmPasswordInput.setFocusable(true);
            confirmPasswordInput.setError("Password Mismatch Occurs");
        }
        return isReady;
    }

    //To Validate User Entered ForgottedUser Details
    public boolean validateForgotUser() {
        // Stores the user name and mail ID that requestOtp encrypts. savePassword later reuses
        // forgotUserName. The checks run as else-if, and the email format is not checked here.
        boolean isReady = true;
        forgotUserName = userIdInput.getText().toString();
        forgotMailId = mailIdInput.getText().toString();
        if (forgotUserName.equals("")) {
            isReady = false;
            userIdInput.setFocusable(true);
            userIdInput.setError("Enter User Name");
        } else if (forgotMailId.equals("")) {
            isReady = false;
            mailIdInput.setFocusable(true);
            mailIdInput.setError("Enter MailId");
        }
        return isReady;
    }

    //To Validate User Entered Password Details
    public boolean validateNewPassword() {
        // Requires both boxes to be filled and equal. Length and strength appear only as
        // text-watcher hints on the new password box.
        boolean isReady = true;
        newPassword = newPasswordInput.getText().toString();
        newConfirmPassword = newConfirmPasswordInput.getText().toString();
        if (newPassword.equals("")) {
            isReady = false;
            newPasswordInput.setFocusable(true);
            newPasswordInput.setError("Enter New Password");
        } else if (newConfirmPassword.equals("")) {
            isReady = false;
            newConfirmPasswordInput.setFocusable(true);
            newConfirmPasswordInput.setError("Confirm Password");
        } else if (!newPassword.equals(newConfirmPassword)) {
            newConfirmPasswordInput.setText("");
            isReady = false;
            newConfirmPasswordInput.setFocusable(true);
            newConfirmPasswordInput.setError("Password Mismatch Occurs");
        }
        return isReady;
    }

    //    To Request OTP
    public void requestOtp() {
        // Sends the forgotPass activity with the encrypted user name and mail ID. On success it
        // keeps data.key in otpKey, which the OTP dialog compares with what the user types, and
        // stores the new initKey. Nothing is shown on success.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotPassActivityCode.getBytes()), Base64.NO_WRAP);
            encryptedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotUserName.getBytes()), Base64.NO_WRAP);
            encryptedEmail = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotMailId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            String status = newObject.getString("status").trim();
                            if (status.equals("success")) {
                                memberKey = newObject.getString("initKey");
                                JSONObject innerObj = newObject.getJSONObject("data");
                                otpKey = innerObj.getString("key");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject myobj = object.getJSONObject("data");
                                String errorMessage = myobj.getString("errorMessage");
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                        startActivity(homeIntent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(LoginEServices.this, errorMessage, R.drawable.network_error, clickListener);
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
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error While Saving Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("userid", encryptedUserId);
                params.put("emailid", encryptedEmail);
                params.put("funCode", "5");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //To Recover UserNAme
    public void recoverUserName() {
        // Only the email is sent, taken from forgotUserMail, which the forgot-user dialog sets
        // just before the call.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotUserActivityCode.getBytes()), Base64.NO_WRAP);
            encryptedEmail = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotUserMail.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            String status = newObject.getString("status").trim();
                            if (status.equals("success")) {
                                memberKey = newObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                JSONObject innerObj = newObject.getJSONObject("data");
                                serverUserId = innerObj.getString("user_id");
                                // A success reply whose user_id is "" or the text "null" dismisses
                                // the progress dialog and shows nothing further. Only a real ID
                                // brings up the confirmation dialog.
                                if (!serverUserId.equals("") && !serverUserId.equals(null) && !serverUserId.equals("null")) {
                                    View.OnClickListener clickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                            startActivity(homeIntent);
                                        }
                                    };
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialogWithListener(LoginEServices.this, "UserId is send to Registered Mobile Number", R.drawable.ic_check, clickListener);
                                }
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject myobj = object.getJSONObject("data");
                                String errorMessage = myobj.getString("errorMessage");
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                        startActivity(homeIntent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(LoginEServices.this, errorMessage, R.drawable.network_error, clickListener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // This listener logs under its own tag, getUserIdResponse, unlike the other
                // requests.
                Log.e("getUserIdResponse", error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error Loading Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("emailid", encryptedEmail);
                params.put("funCode", "5");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //Allow User To Save Forgoted Password
    public void savePassword() {
        // The user ID sent is forgotUserName from the forgot-password dialog, so this only works
        // after validateForgotUser ran in the same activity instance. Both password fields are
        // sent, so the server receives the confirmation as well.
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), savePassActivityCode.getBytes()), Base64.NO_WRAP);
            encryptedNewPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), newPassword.getBytes()), Base64.NO_WRAP);
            encryptedConfirmNewPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), newConfirmPassword.getBytes()), Base64.NO_WRAP);
            encryptedUserIdForPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), forgotUserName.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject newObject = new JSONObject(response);
                            String status = newObject.getString("status").trim();
                            if (status.equals("success")) {
                                // On success the new key is stored, and tapping the dialog opens a
                                // fresh copy of this screen to log in with the new password.
                                memberKey = newObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent homeIntent = new Intent(getApplicationContext(), LoginEServices.class);
                                        startActivity(homeIntent);
                                    }
                                };
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(LoginEServices.this, "Your Password Is Changed", R.drawable.ic_check, clickListener);
                            } else if (status.equals("error")) {
                                JSONObject object = new JSONObject(response);
                                JSONObject innerObj = object.getJSONObject("data");
                                String errorMessage = innerObj.getString("errorMessage");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(LoginEServices.this, errorMessage, R.drawable.network_error);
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
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(LoginEServices.this, "Error While Saving Data", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("pass", encryptedNewPassword);
                params.put("Cpass", encryptedConfirmNewPassword);
                params.put("userid", encryptedUserIdForPassword);
                params.put("funCode", "5");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. progressDialog and preferences must exist, and encryptedDeviceId must be
        // computed, before fetchServiceKeys runs at the end, because that method shows the dialog
        // and its request body reads the device ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_eservices);
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbarId);
        TextView activityNameText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityNameText.setText("E- Services");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null and
        // the up arrow appears. A tap on it reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userNameInput = (EditText) findViewById(R.id.userNameText);
        passwordInput = (EditText) findViewById(R.id.passwordText);
        loginLayout = (LinearLayout) findViewById(R.id.btnLogin);
        createAccountText = (TextView) findViewById(R.id.createAccount);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPasswordTxt);
        forgotUserNameText = (TextView) findViewById(R.id.forgotUserNameTxt);
        progressDialog = new ProgressDialog(LoginEServices.this);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = defaultPreferences;
        // Defaults to "Error" when rc_no was never saved. That value then fills the disabled
        // ration card box and fails the login card match.
        rationCardNo = defaultPreferences.getString("rc_no", "Error");
        // Both native strings are Base64-decoded into text. getBytes turns that text back into the
        // IV and key bytes for the device ID encryption.
        cipherIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));
        cipherKey = new String(Base64.decode(getNativeKey(), Base64.DEFAULT));
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String savedLoginId = defaultPreferences.getString("userNameEservice", "Error");
        // With no saved login ID both boxes are cleared. Otherwise only the user name is
        // prefilled, and the password box is left as the layout provides it.
        if (savedLoginId.equals("Error")) {
            userNameInput.setText("");
            passwordInput.setText("");
        } else {
            userNameInput.setText(defaultPreferences.getString("userNameEservice", "Error"));
        }
        try {
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherIv.getBytes(), cipherKey.getBytes(), deviceId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only these four views route to this class's onClick. The dialog buttons get their own
        // listeners when the dialogs are built.
        createAccountText.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        forgotUserNameText.setOnClickListener(this);
        fetchServiceKeys();
    }

    @Override
    public void onClick(View view) {
        if (view == createAccountText) {
            // The registration dialog's minimum size is a quarter of the visible frame. For 1080 ×
            // 1920 that is 270 × 480 pixels.
            Rect displayRectangle = new Rect();
            Window window = LoginEServices.this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_register_adhaar, viewGroup, false);
            dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 4f));
            dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 4f));
            mBuilder.setView(dialogView);
            final AlertDialog mDialog = mBuilder.create();
            checkMatchingButton = (Button) dialogView.findViewById(R.id.checkMatching);
            aadhaarConfirmText = (TextView) dialogView.findViewById(R.id.adhaarCofirmTxt);
            aadhaarInput = (EditText) dialogView.findViewById(R.id.aadhaarIdText);
            registerLayout = (LinearLayout) dialogView.findViewById(R.id.registerLayout);
            rationCardInput = (EditText) dialogView.findViewById(R.id.rationcardNoTxt);
            applicantNameInput = (EditText) dialogView.findViewById(R.id.applcntName);
            emailInput = (EditText) dialogView.findViewById(R.id.emailIdText);
            mobileInput = (EditText) dialogView.findViewById(R.id.mobileNoText);
            loginIdInput = (EditText) dialogView.findViewById(R.id.userLoginId);
            registerPasswordInput = (EditText) dialogView.findViewById(R.id.passwordTxt);
            confirmPasswordInput = (EditText) dialogView.findViewById(R.id.cnfrmPasswordTxt);
            saveNewUserButton = (Button) dialogView.findViewById(R.id.saveNewUser);
            // The box only displays rc_no and cannot be edited. checkAadhaar and registerUser send
            // the rationCardNo field directly.
            rationCardInput.setText(rationCardNo);
            rationCardInput.setEnabled(false);
            ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.btnclose);
            aadhaarInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void afterTextChanged(final Editable s) {
                    s.toString();
                    // Under 12 characters sets the not-validated message. The isValidAadhaar check
                    // then runs and, when it fails, replaces that message.
                    if (aadhaarInput.getText().toString().length() < 12) {
                        aadhaarInput.setError("Aadhaar Number Not Validated");
                    }
                    if ((!AdditionOfMember.isValidAadhaar(aadhaarInput.getText().toString())) && (aadhaarVerified == false)) {
                        aadhaarInput.setError("Enter Valid Aadhaar Number");
                    }
                }
            });
            emailInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void afterTextChanged(final Editable s) {
                    // Checks the box against emailPattern after each edit. The error is a hint
                    // only; validateRegistration checks only that the email is non-empty.
                    if (!emailInput.getText().toString().matches(emailPattern)) {
                        emailInput.setFocusable(true);
                        emailInput.setError("Please provide a valid email address");
                    }
                }
            });
            registerPasswordInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void afterTextChanged(final Editable s) {
                    s.toString();

                    // Both checks run, and the length message is set last. For a short entry such
                    // as "ab" the user sees the 8-character message rather than the strength one.
                    if (!LoginNewRationCard.isStrongPassword(registerPasswordInput.getText().toString())) {
                        registerPasswordInput.setError("Password must contain atleast 1 lowercase letter,1 uppercase letter,1 numeric character and one special character");
                    }
                    if (registerPasswordInput.getText().toString().length() < 8) {
                        registerPasswordInput.setError("Password must be minimum 8 character long");
                    }
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves the field references pointing at its views
                    // until the dialog is opened again.
                    mDialog.dismiss();
                }
            });
            checkMatchingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent only when validation passes. A successful reply reveals
                    // the registration form in this same dialog.
                    if (validateAadhaarInput()) {
                        checkAadhaar();
                    }
                }
            });
            saveNewUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation copies the boxes into fields first, then registerUser encrypts
                    // those fields.
                    if (validateRegistration()) {
                        registerUser();
                    }
                }
            });
            mDialog.show();
        }
        if (view == loginLayout) {
            // validateLogin fills loginUserId and loginPassword, which login() then encrypts.
            if (validateLogin()) {
                login();
            }
        }
        if (view == forgotPasswordText) {
            Rect displayRectangle = new Rect();
            Window window = LoginEServices.this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // Same sizing as the registration dialog: a quarter of the visible frame.
            View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_forgot_password, viewGroup, false);
            dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 4f));
            dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 4f));
            mBuilder.setView(dialogView);
            final AlertDialog mDialog = mBuilder.create();
            userIdInput = (EditText) dialogView.findViewById(R.id.userIdText);
            mailIdInput = (EditText) dialogView.findViewById(R.id.mailIdTxt);
            forgotNextButton = (Button) dialogView.findViewById(R.id.forgotNext);
            final ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.btncloseicon);
            mailIdInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void afterTextChanged(final Editable s) {
                    // A format hint only; validateForgotUser requires just a non-empty mail ID.
                    if (!mailIdInput.getText().toString().matches(emailPattern)) {
                        mailIdInput.setFocusable(true);
                        mailIdInput.setError("Please provide a valid email address");
                    }
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            forgotNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requestOtp is queued and the OTP dialog opens at once. otpKey is filled in
                    // only when the success reply arrives. The forgot-password dialog stays open
                    // underneath.
                    if (validateForgotUser()) {
                        requestOtp();
                        Rect displayRectangle = new Rect();
                        Window window = LoginEServices.this.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_forgot_otp_check, viewGroup, false);
                        dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 4f));
                        dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 4f));
                        mBuilder.setView(dialogView);
                        // This mDialog hides the outer one, so the close icon below dismisses only
                        // the OTP dialog.
                        final Dialog mDialog = mBuilder.create();
                        otpInput = (EditText) dialogView.findViewById(R.id.otpText);
                        checkOtpButton = (Button) dialogView.findViewById(R.id.checkOtp);
                        checktimer = (TextView) dialogView.findViewById(R.id.timer);
                        ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.btncloseicon);
                        closeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        // Created on the UI thread, so the delayed runnable and the timer it
                        // starts run there and may update checktimer directly.
                        final Handler handler = new Handler();
                        // Starts the one-minute retry countdown after a one-second delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Ticks once per second for 60 seconds and only updates text; it
                                // does not block the check button. For example, l = 45000 shows
                                // "Retry After :   00:45", and l = 5000 shows "00:5" with no
                                // padding.
                                new CountDownTimer(60000,1000) {
                                    @Override
                                    public void onTick(long l) {

                                        checktimer.setText("Retry After :" + "   00:" + l / 1000);
                                        checktimer.setVisibility(View.VISIBLE);

                                    }
                                    @Override
                                    public void onFinish() {
                                        // After the minute the label is hidden but keeps its space
                                        // in the layout.
                                        checktimer.setVisibility(View.INVISIBLE);

                                    }
                                }.start();

                            }
                        }, 1000);

                        checkOtpButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty entry gets a field error. Before the OTP reply arrives,
                                // otpKey is null and equals returns false, so any code shows the
                                // invalid dialog.
                                enteredOtp = otpInput.getText().toString();
                                if (enteredOtp.equals("")) {
                                    otpInput.setError("Please Enter Valid OTP");
                                } else if (enteredOtp.equals(otpKey)) {
                                    Rect displayRectangle = new Rect();
                                    Window window = LoginEServices.this.getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
                                    ViewGroup viewGroup = findViewById(android.R.id.content);
                                    View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_forgot_password_change, viewGroup, false);
                                    dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 4f));
                                    dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 4f));
                                    mBuilder.setView(dialogView);
                                    // Opens on top of the OTP dialog. Neither earlier dialog is
                                    // dismissed here.
                                    final Dialog mDialog = mBuilder.create();
                                    newPasswordInput = (EditText) dialogView.findViewById(R.id.newForgotPasswordTxt);
                                    newConfirmPasswordInput = (EditText) dialogView.findViewById(R.id.newconfirmPasswordTxt);
                                    saveNewPasswordButton = (Button) dialogView.findViewById(R.id.saveNewPassword);
                                    newPasswordInput.addTextChangedListener(new TextWatcher() {
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        }

                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        }

                                        public void afterTextChanged(final Editable s) {
                                            s.toString();

                                            // Same order as the registration watcher, so short
                                            // input shows the length message.
                                            if (!LoginNewRationCard.isStrongPassword(newPasswordInput.getText().toString())) {
                                                newPasswordInput.setError("Password must contain atleast 1 lowercase letter,1 uppercase letter,1 numeric character and one special character");
                                            }
                                            if (newPasswordInput.getText().toString().length() < 8) {
                                                newPasswordInput.setError("Password must be minimum 8 character long");
                                            }
                                        }
                                    });
                                    saveNewPasswordButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // savePassword encrypts newPassword,
                                            // newConfirmPassword and forgotUserName, which the
                                            // validators stored earlier in this flow.
                                            if (validateNewPassword()) {
                                                savePassword();
                                            }
                                        }
                                    });
                                    mDialog.show();
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(LoginEServices.this, "Invalid OTP!!!", R.drawable.network_error);
                                }
                            }
                        });
                        mDialog.show();
                    }
                }
            });
            mDialog.show();
        }
        if (view == forgotUserNameText) {
            Rect displayRectangle = new Rect();
            Window window = LoginEServices.this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginEServices.this, R.style.CustomPopup);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // Reuses the forgot-password layout. The user ID box is hidden and the title changed,
            // so only the mail box is used.
            View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_forgot_password, viewGroup, false);
            dialogView.setMinimumWidth((int) ((displayRectangle.width() * 1) / 4f));
            dialogView.setMinimumHeight((int) ((displayRectangle.height() * 1) / 4f));
            mBuilder.setView(dialogView);
            final AlertDialog mDialog = mBuilder.create();
            forgotTitleText = (TextView) dialogView.findViewById(R.id.textForgot);
            closeIcon = (ImageView) dialogView.findViewById(R.id.btncloseicon);
            userIdInput = (EditText) dialogView.findViewById(R.id.userIdText);
            mailIdInput = (EditText) dialogView.findViewById(R.id.mailIdTxt);
            forgotNextButton = (Button) dialogView.findViewById(R.id.forgotNext);
            userIdInput.setVisibility(View.GONE);
            forgotTitleText.setText("Forgot User Name");
            mailIdInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                public void afterTextChanged(final Editable s) {
                    if (!mailIdInput.getText().toString().matches(emailPattern)) {
                        mailIdInput.setFocusable(true);
                        mailIdInput.setError("Please provide a valid email address");
                    }
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            forgotNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-emptiness is required before recoverUserName runs. The email format
                    // warning from the watcher does not stop the request.
                    forgotUserMail = mailIdInput.getText().toString();
                    if (!forgotUserMail.equals("")) {
                        recoverUserName();
                    }
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so any requests still waiting are not
        // processed after the activity is gone.
        if (serviceRequestQueue != null) {
            serviceRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens MainActivity and finishes this screen. Returning true consumes the
        // key, so the default Back behaviour does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            {
                startActivity(i);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, opens MainActivity and finishes this
        // screen.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
        return true;
    }
}
