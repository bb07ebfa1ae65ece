/*
 * Signs a user in to the new ration card service and runs two recovery flows, forgot password and
 * forgot user name, through stacked dialogs. On creation it Base64-decodes a key and IV from
 * native code, AES-encrypts the Android ID with them and posts it to the init endpoint, which
 * returns a service key, IV and hash that are saved in the default SharedPreferences. The login,
 * OTP, password-save and user-name requests each re-read the saved "member_keys" key and encrypt
 * their fields with it and the service IV. Each success stores the initKey the server returns, so
 * each request uses the key left by the one before it. Mutable fields carry form values from the
 * validate methods into these request builders.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single View.OnClickListener for its own login-screen views. Keeps the form values,
 * encrypted parameters and server replies in instance fields that several callbacks share.
 */
public class LoginNewRationCard extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Fields reassigned each time a recovery dialog is built, so they always point at the views of
     * the newest dialog.
     */
    TextView createAccountText,forgotPasswordLink,forgotUserNameLink,forgotTitleText,timerText;
    EditText userNameEditText,passwordEditText,forgotUserIdEditText,mailIdEditText,otpEditText ,
            newPasswordEditText,confirmPasswordEditText ;
    LinearLayout loginButton;

    /**
     * The plain activity names (forgotPass, forgotUser, new_user_login, savePass) are
     * AES-encrypted and sent as the "activity" parameter, which tells the server which operation a
     * request is for. trimmedStatus starts as "" so the Next handler can compare it before any
     * reply has arrived.
     */
    String decodedIv,decodedKey,serviceIv,initKey,androidId,encryptedDeviceId,loginInitKey,forgotPasswordActivity="forgotPass",forgotUserActivity="forgotUser",
            loginActivity="new_user_login",
            encryptedActivity, encryptedUserName, encryptedConfirmPassword,encryptedUserId,userId,mailId,enteredOtp,
            encryptedPassword,serviceInitHash,savePasswordActivity="savePass",status,trimmedStatus ="",services,forgotMailId, serverOtp;

    /**
     * Matches v by reference against each field view. The checks are separate ifs, but each view
     * is stored in only one of these fields, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v == createAccountText){
            startActivity(new Intent(getApplicationContext(), NewRationCardSignUp.class));
        }
        // validateLoginFields copies the typed user name and password into the userName and
        // password fields, which login() then encrypts. Without it those fields would hold stale
        // or null values.
        if(v == loginButton) {
            if (validateLoginFields()) {
                login();
            }
        }
        if(v == forgotPasswordLink){
            // Measures the visible window frame so the dialog can be sized relative to the screen
            // instead of to its content.
            Rect realSize = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(realSize);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginNewRationCard.this,R.style.CustomPopup);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            final View dialogView = LayoutInflater.from(v.getContext()).inflate
                    (R.layout.layout_forgot_password, viewGroup, false);
            // 1/4f forces float division. With int division, 1/4 would be 0 and give no minimum
            // size. Example: a 1080-pixel-wide frame gives a 270-pixel minimum width.
            dialogView.setMinimumWidth((int)(realSize.width()*(1/4f)));
            dialogView.setMinimumHeight((int)(realSize.height()*(1/4f)));
            builder.setView(dialogView);
            final android.support.v7.app.AlertDialog forgotDialog = builder.create();
            // The dialog's views are stored in activity fields so validateForgotUserFields can
            // read them later from its Next button.
            forgotUserIdEditText = (EditText) dialogView.findViewById(R.id.userIdText);
            mailIdEditText =(EditText) dialogView.findViewById(R.id.mailIdTxt);
            forgotNextButton = (Button) dialogView.findViewById(R.id.forgotNext);
            ImageView closeImageButton = (ImageView) dialogView.findViewById(R.id.btncloseicon);

            // Re-checks the whole text against emailPattern after every edit and only sets an
            // error marker. The Next handler checks validity through validateForgotUserFields,
            // which tests only for an empty address.
            mailIdEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {

                    if (!mailIdEditText.getText().toString().matches(emailPattern))
                    {
                        mailIdEditText.setFocusable(true);
                        mailIdEditText.setError("Please provide a valid email address");
                    }
                }


                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            // Dismisses only this first dialog. Nothing else opened from it is affected.
            closeImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forgotDialog.dismiss();
                }
            });
            forgotNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success, forgotUserName and mailId hold the typed user ID and mail
                    // address that sendForgotPasswordOtp encrypts.
                    if(validateForgotUserFields()){
                        // Resets the reply fields before the new request. With serverOtp null, a
                        // typed OTP cannot match a code left by an earlier request, because
                        // String.equals(null) is false.
                        trimmedStatus = "";
                        serverOtp = null;
                        // Only builds and queues the Volley request. trimmedStatus and serverOtp
                        // are set later, inside its response listener on the main thread.
                        sendForgotPasswordOtp();
                        if (!trimmedStatus.equals("error")) {
                            Rect realSize = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(realSize);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginNewRationCard.this, R.style.CustomPopup);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            // Second dialog, for OTP entry. Its local forgotDialog shadows the
                            // outer one, so this dialog's close button dismisses only the OTP
                            // dialog.
                            final View dialogView = LayoutInflater.from(v.getContext()).inflate
                                    (R.layout.layout_forgot_otp_check, viewGroup, false);
                            dialogView.setMinimumWidth((int) (realSize.width() * (1 / 4f)));
                            dialogView.setMinimumHeight((int) (realSize.height() * (1 / 4f)));
                            builder.setView(dialogView);
                            final Dialog forgotDialog = builder.create();
                            otpEditText = (EditText) dialogView.findViewById(R.id.otpText);
                            checkOtpButton = dialogView.findViewById(R.id.checkOtp);
                            ImageView closeImageButton = (ImageView) dialogView.findViewById(R.id.btncloseicon);
                            timerText = (TextView) dialogView.findViewById(R.id.timer);
                            closeImageButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    forgotDialog.dismiss();
                                }
                            });

                            // The countdown starts one second after the dialog is built. It runs
                            // for 60 seconds, ticks once per second, and only updates the visible
                            // label.
                            Handler animatorHandler = new Handler();
                            animatorHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new CountDownTimer(60000, 1000) {

                                        public void onTick(long millisUntilFinished) {
                                            // Shows whole seconds left without zero padding.
                                            // Example: millisUntilFinished 45000 gives "00:45" and
                                            // 9000 gives "00:9".
                                            timerText.setText("Retry After :" + "   " + "00:" + millisUntilFinished / 1000);
                                            timerText.setVisibility(View.VISIBLE);
                                        }

                                        public void onFinish() {
                                            timerText.setVisibility(View.INVISIBLE);
                                        }
                                    }.start();
                                }
                            }, 1000);
                            checkOtpButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Empty input is rejected first. Otherwise the text must equal
                                    // serverOtp exactly, the data.key value from the OTP response.
                                    // While no reply has set it, serverOtp is null and every entry
                                    // takes the "Invalid OTP" branch.
                                    enteredOtp = otpEditText.getText().toString();
                                    if (enteredOtp.equals("")) {
                                        otpEditText.setError("Please Enter Valid OTP");
                                    } else if (enteredOtp.equals(serverOtp)) {
                                        Rect realSize = new Rect();
                                        getWindow().getDecorView().getWindowVisibleDisplayFrame(realSize);
                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginNewRationCard.this, R.style.CustomPopup);
                                        ViewGroup viewGroup = findViewById(android.R.id.content);
                                        // Third dialog, for the new password. It opens on top of
                                        // the OTP dialog, which stays open beneath it.
                                        final View dialogView = LayoutInflater.from(v.getContext()).inflate
                                                (R.layout.layout_forgot_password_change, viewGroup, false);
                                        dialogView.setMinimumWidth((int) (realSize.width() * (1 / 4f)));
                                        dialogView.setMinimumHeight((int) (realSize.height() * (1 / 4f)));
                                        builder.setView(dialogView);
                                        final Dialog forgotDialog = builder.create();
                                        newPasswordEditText = (EditText) dialogView.findViewById(R.id.newForgotPasswordTxt);
                                        confirmPasswordEditText = (EditText) dialogView.findViewById(R.id.newconfirmPasswordTxt);
                                        saveNewPasswordButton = (Button) dialogView.findViewById(R.id.saveNewPassword);
                                        // The length check runs after the strength check, so for
                                        // short input its message replaces the strength message.
                                        // Example: "Ab1@" passes isStrongPassword (four or more
                                        // characters), but at length 4 it shows the 8-character
                                        // message.
                                        newPasswordEditText.addTextChangedListener(new TextWatcher() {
                                            public void afterTextChanged(Editable editable) {
                                                String editTextString = editable.toString();
                                                if (!isStrongPassword(newPasswordEditText.getText().toString())) {
                                                    newPasswordEditText.setError("Password must contain atleast 1 lowercase letter,1 uppercase letter,1 numeric character and one special character");
                                                }
                                                if (newPasswordEditText.getText().toString().length() < 8) {
                                                    newPasswordEditText.setError("Password must be minimum 8 character long");
                                                }
                                            }

                                            public void beforeTextChanged(CharSequence s, int start,
                                                                          int count, int after) {
                                            }

                                            public void onTextChanged(CharSequence s, int start,
                                                                      int before, int count) {
                                            }
                                        });
                                        // validateNewPasswordFields copies both entries into
                                        // newPassword and confirmPassword and requires them to
                                        // match before savePassword encrypts them along with
                                        // forgotUserName from the first dialog.
                                        saveNewPasswordButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if (validateNewPasswordFields())
                                                    savePassword();
                                            }
                                        });
                                        forgotDialog.show();
                                    } else {
                                        new DialogHelper().showDialog(LoginNewRationCard.this, "Invalid OTP!!!", R.drawable.network_error);
                                    }

                                }
                            });
                            // Kept in a field so the error branch of sendForgotPasswordOtp can
                            // dismiss the OTP dialog.
                            otpDialog = forgotDialog;
                            forgotDialog.show();


                        }
                    }
                }
            });
            forgotDialog.show();

        }

        // Reuses the forgot-password layout for user-name recovery. It hides the user ID box and
        // renames the title, so only the mail address is collected.
        if (v == forgotUserNameLink){
            Rect realSize = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(realSize);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginNewRationCard.this,R.style.CustomPopup);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            final View dialogView = LayoutInflater.from(v.getContext()).inflate
                    (R.layout.layout_forgot_password, viewGroup, false);
            dialogView.setMinimumWidth((int)(realSize.width()*(1/4f)));
            dialogView.setMinimumHeight((int)(realSize.height()*(1/4f)));
            builder.setView(dialogView);
            final android.support.v7.app.AlertDialog forgotDialog = builder.create();
            forgotTitleText = (TextView) dialogView.findViewById(R.id.textForgot);
            closeIcon = (ImageView) dialogView.findViewById(R.id.btncloseicon);
            forgotUserIdEditText = (EditText) dialogView.findViewById(R.id.userIdText);
            mailIdEditText =(EditText) dialogView.findViewById(R.id.mailIdTxt);
            forgotNextButton = (Button) dialogView.findViewById(R.id.forgotNext);
            forgotUserIdEditText.setVisibility(View.GONE);
            forgotTitleText.setText("Forgot User Name");

            mailIdEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {

                    if (!mailIdEditText.getText().toString().matches(emailPattern))
                    {
                        mailIdEditText.setFocusable(true);
                        mailIdEditText.setError("Please provide a valid email address");
                    }
                }


                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forgotDialog.dismiss();
                }
            });

            // Reads the mail text directly instead of through a validate method. Only an empty
            // string is refused, and then silently, with no error marker.
            forgotNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    forgotMailId = mailIdEditText.getText().toString();
                    if(!forgotMailId.equals("")){
                        sendForgotUserId();

                    }

                }
            });
            forgotDialog.show();

        }

    }

    /**
     * The app's default SharedPreferences. Each request callback reassigns it, but always to the
     * same default file.
     */
    SharedPreferences preferences;
    ImageView closeIcon;
    Button forgotNextButton,checkOtpButton,saveNewPasswordButton;
    String userName,password,encryptedLoginActivity,encryptedAndroidId,districtCode,tsoCode,applicationNo,photoId,forgotUserName ,encryptedNewaPassword ,newPassword,confirmPassword;
    ProgressDialog progressDialog;
    /**
     * Set by the forgot-password Next handler. It is null until the first OTP dialog has been
     * built.
     */
    Dialog otpDialog;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy. Every request in this
     * activity goes through this one queue.
     */
    private RequestQueue volleyQueue;
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Lookaheads check each requirement anywhere in the string, and the final .{4,} requires four
     * or more characters, none of them whitespace. Special characters count only if they are one
     * of @#$%^&+=!. Example: "Pass@123" returns true, "Pass1234" is false (no listed special
     * character), and "pass@123" is false (no uppercase letter).
     */
    public static boolean isStrongPassword(String str)
    {
        // Requires a digit, an uppercase letter and a special character, with no whitespace
        String regex = "^(?=.*[0-9])"
                + "(?=.*[A-Z])(?=.*[@#$%^&+=!])"
                + "(?=\\S+$).{4,}$";

        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Order matters here. Views and listeners are wired first, then the native key and IV are
     * decoded, and the device ID is encrypted with them before loadServiceConfig sends it as the
     * deviceID parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new_ration_card);

        toolbar = (Toolbar)findViewById(R.id.toolbarId);
        TextView activityNameText = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityNameText.setText("Login");
        setSupportActionBar(toolbar);
        // Enables the toolbar's up arrow. Its click reaches onOptionsItemSelected, which opens
        // Splash.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        createAccountText = (TextView)findViewById(R.id.createAccount);
        passwordEditText = (EditText)findViewById(R.id.passwordText);
        loginButton = findViewById(R.id.btnLogin);
        userNameEditText = (EditText)findViewById(R.id.userNameText);
        forgotPasswordLink = (TextView)findViewById(R.id.forgotPasswordTxt);
        forgotUserNameLink = (TextView)findViewById(R.id.forgotUserNameTxt);
        forgotPasswordLink.setOnClickListener(this);
        forgotUserNameLink.setOnClickListener(this);
        createAccountText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The native methods return Base64 text. The decoded strings' bytes serve as the IV and
        // key for encrypting the Android ID only. Every later request uses the server-issued key
        // and IV instead.
        decodedIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));
        decodedKey = new String(Base64.decode(getNativeKey(), Base64.DEFAULT));
        preferences = PreferenceManager.getDefaultSharedPreferences(LoginNewRationCard.this);
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The returned value is discarded. Each request method reads "member_keys" again when it
        // needs it.
        preferences.getString("member_keys","Error");
        // Cached values from an earlier init, with "Error" as the missing-value sentinel.
        // loadServiceConfig overwrites both fields when the server replies with success.
        serviceIv = preferences.getString("servc_iv","Error");
        serviceInitHash = preferences.getString("servc_init_hash","Error");
        // Prefills the saved user name when one exists. This activity only reads that key and
        // never writes it.
        if (preferences.getString("userNameLoginNewRation", "Error").equals("Error")) {
            userNameEditText.setText("");
            passwordEditText.setText("");
        } else {
            userNameEditText.setText(preferences.getString("userNameLoginNewRation", "Error"));
        }
        // If encryption throws, the exception is only printed and encryptedDeviceId stays null,
        // but loadServiceConfig still runs.
        try {
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(decodedIv.getBytes(), decodedKey.getBytes(), androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadServiceConfig();
        // Same live feedback as the new-password box in the recovery flow. It only sets an error
        // marker, and validateLoginFields checks only that the password is non-empty.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

                String editTextString = editable.toString();
                if (!isStrongPassword(passwordEditText.getText().toString())) {
                    passwordEditText.setError("Password should contain atleast 1 lowercase letter,1 uppercase letter,1 numeric character and one special character");
                }
                if (passwordEditText.getText().toString().length() < 8) {
                    passwordEditText.setError("Password should be minimum 8 character long");
                }
            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }

    /**
     * Fetches the service key, IV and hash that every other request depends on. A non-cancelable
     * progress dialog blocks the screen until Volley calls back. On success, initKey, initIv and
     * initHash are saved as "member_keys", "servc_iv" and "servc_init_hash". The services value is
     * kept only in its field.
     */
    public void loadServiceConfig() {
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.initUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A reply with no "status" key is only logged. It changes no state and shows
                    // no dialog.
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").trim().equals("success")) {
                            final JSONObject dataObj = jsonObject.getJSONObject("data");
                            initKey = dataObj.getString("initKey");
                            serviceIv = dataObj.getString("initIv");
                            serviceInitHash = dataObj.getString("initHash");
                            services = dataObj.getString("services");
                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("member_keys", initKey);
                            editor.putString("servc_iv", serviceIv);
                            editor.putString("servc_init_hash", serviceInitHash);
                            editor.apply();
                        } else{
                            final Dialog dlgAlert = new Dialog(LoginNewRationCard.this);
                            dlgAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlgAlert.setCancelable(false);
                            dlgAlert.setContentView(R.layout.custom_two_btn);
                            TextView dialogTextView = (TextView) dlgAlert.findViewById(R.id.text_dialog);
                            dialogTextView.setText("Network Error");
                            ImageView dialogImage = dlgAlert.findViewById(R.id.cstm_dilg_img);
                            dialogImage.setImageResource(R.drawable.network_error);
                            Button dialogButton1 = (Button) dlgAlert.findViewById(R.id.btn_dialog1);
                            dialogButton1.setText("Exit");
                            dialogButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlgAlert.dismiss();
                                    System.exit(0);
                                }
                            });
                            Button dialogButton = (Button) dlgAlert.findViewById(R.id.btn_dialog);
                            dialogButton.setText("Retry");
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isNetworkAvailable()) {
                                        dlgAlert.dismiss();
                                        loadServiceConfig();
                                    }
                                }
                            });
                            dlgAlert.show();


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the raw reply after parsing. It is reached even when parsing threw, because
                // the JSONException is caught and only printed.
                Log.e("getsystemResponse", response.toString());
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getLOginServiceERROR", error.toString());
                // A NetworkError only dismisses the progress dialog, with no message to the user.
                // Timeouts show a toast, and every other Volley error shows the shared error
                // dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(LoginNewRationCard.this,"Network Error",R.drawable.network_error);

                    }

                }
            }
        }){

            // Volley calls this when it sends the request, so it reads encryptedDeviceId at send
            // time and not when the request is built.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("deviceID", encryptedDeviceId);
                params.put("deviceOs","android");
                params.put("version","1.0");
                return params;
            }

        };
        // 3-second first timeout and one retry. With a backoff multiplier of 1.0 the retry's
        // timeout is 3000 + 3000 × 1.0 = 6000 ms. The other requests use 5000, so their retries
        // wait 10000 ms.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(3000, 1, 1.0f)));
        requestQueue.add(stringRequest);

    }
    /**
     * Back starts Splash and consumes the key without finishing this activity. Every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                startActivity(new Intent(LoginNewRationCard.this, Splash.class));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, opens Splash and reports the
     * event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        startActivity(new Intent(LoginNewRationCard.this, Splash.class));

        return true;
    }

    /**
     * Stops the dispatcher threads of this activity's queue. The null check skips this when no
     * request ever created the queue.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
    }

    /**
     * Creates the queue lazily with the application context, so there is one queue per activity
     * instance and it does not hold the activity.
     */
    private RequestQueue getRequestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }
    /**
     * Native methods whose Base64 results onCreate decodes into the device-ID encryption key and
     * IV.
     */
    public native String getNativeKey();
    public native String getNativeiv();
    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. It returns false when the service, the list or every entry says otherwise. Only the
     * Retry button of the init failure dialog uses it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == android.net.NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;

    }

    /**
     * Sends the new password for the account named in the forgot-password dialog. It needs
     * validateForgotUserFields (for forgotUserName) and validateNewPasswordFields (for newPassword
     * and confirmPassword) to have run first. Every field is encrypted with the stored member key
     * and the service IV.
     */
    public void savePassword() {
        initKey=preferences.getString("member_keys","Error");
        try {

            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), savePasswordActivity.getBytes()), Base64.NO_WRAP);
            encryptedNewaPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), newPassword.getBytes()), Base64.NO_WRAP);
            encryptedConfirmPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), confirmPassword.getBytes()), Base64.NO_WRAP);
            encryptedUserId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), forgotUserName.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getSaveNewPassword", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status").trim();
                    // On success it saves the rotated initKey and shows a dialog whose button
                    // starts a new instance of this login activity. An "error" status shows
                    // data.errorMessage. Any other status is ignored.
                    if(status.equals("success")){
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        View.OnClickListener clickListener = new View.OnClickListener() {

                            public void onClick(View v) {

                                Intent intent = new Intent(getApplicationContext(), LoginNewRationCard.class);
                                startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(LoginNewRationCard.this, "Your Password Is Changed", R.drawable.ic_check,clickListener);

                    }
                    else if(status.equals("error")) {
                        final JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMsg = data.getString("errorMessage");
                        new DialogHelper().showDialog(LoginNewRationCard.this, errorMsg, R.drawable.network_error);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();

                    } else {
                        new DialogHelper().showDialog(LoginNewRationCard.this, "Error While Saving Data", R.drawable.network_error);

                    }

                }
            }
        }){
            // All three recovery requests send the same funCode. They differ in the encrypted
            // activity name and in the fields that come with it.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("activity",encryptedActivity);
                params.put("initHash",serviceInitHash);
                params.put("pass", encryptedNewaPassword);
                params.put("Cpass", encryptedConfirmPassword);
                params.put("userid", encryptedUserId);
                params.put("funCode","5");
                return params;
            }

        };
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        requestQueue.add(stringRequest);

    }
    /**
     * Requests an OTP for the user ID and mail address from the first forgot-password dialog. The
     * mail address is encrypted into the encryptedPassword field and sent as "emailid".
     */
    public void sendForgotPasswordOtp() {
        initKey = preferences.getString("member_keys","Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), forgotPasswordActivity.getBytes()), Base64.NO_WRAP);
            encryptedUserName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), forgotUserName.getBytes()), Base64.NO_WRAP);
            encryptedPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), mailId.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getPassword_response", response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Writes the shared status and trimmedStatus fields. The Next click handler
                    // reads trimmedStatus.
                    status = jsonObject.getString("status");
                    trimmedStatus = status.trim();
                    if(trimmedStatus.equals("success")){
                        // Saves the rotated initKey. data.key becomes serverOtp, the value the OTP
                        // check button compares the typed code against.
                        initKey = jsonObject.getString("initKey");
                        JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                        serverOtp = jsonObjectdata.getString("key");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                    }

                    else if(trimmedStatus.equals("error")) {
                        otpDialog.dismiss();
                        final JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMsg = data.getString("errorMessage");
                        View.OnClickListener clickListener = new View.OnClickListener() {

                            public void onClick(View v) {

                                Intent intent = new Intent(getApplicationContext(), LoginNewRationCard.class);
                                startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(LoginNewRationCard.this, errorMsg, R.drawable.network_error, clickListener);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Handles failures like loadServiceConfig: a NetworkError shows nothing, a timeout
                // shows a toast, and anything else shows a dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(LoginNewRationCard.this, "Error While Saving Data", R.drawable.network_error);

                    }

                }
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("activity",encryptedActivity);
                params.put("initHash",serviceInitHash);

                params.put("userid", encryptedUserName);
                params.put("emailid", encryptedPassword);
                params.put("funCode","5");
                return params;
            }
        };
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        requestQueue.add(stringRequest);

    }
    /**
     * Asks the server to send the user name for the mail address typed in the user-name dialog.
     * Only the activity, initHash, encrypted mail and funCode are sent, with no user ID.
     */
    public void sendForgotUserId() {
        initKey = preferences.getString("member_keys","Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), forgotUserActivity.getBytes()), Base64.NO_WRAP);
            encryptedPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), initKey.getBytes(), forgotMailId.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getUserIdresponse", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status").trim();
                    // Saves the rotated initKey before reading data. The success dialog appears
                    // only when user_id is non-empty and is not the text "null", which
                    // JSONObject.getString returns for a JSON null.
                    if(status.equals("success")){
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        userId = jsonObject1.getString("user_id");
                        if(!userId.equals("") && !userId.equals(null) && !userId.equals("null")) {
                            View.OnClickListener clickListener = new View.OnClickListener() {

                                public void onClick(View v) {

                                    Intent intent = new Intent(getApplicationContext(), LoginNewRationCard.class);
                                    startActivity(intent);
                                }
                            };
                            new DialogHelper().showDialogWithListener(LoginNewRationCard.this, "UserId is send to Registered Mobile Number", R.drawable.ic_check, clickListener);
                        }

                    }
                    else if(status.equals("error")) {
                        final JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMsg = data.getString("errorMessage");
                        // The server's "Invalid Activity" message is shown to the user as "Network
                        // Slow". Every other message is shown as the server sent it.
                        if(errorMsg.equals("Invalid Activity")){
                            new DialogHelper().showDialog(LoginNewRationCard.this, "Network Slow", R.drawable.network_error);

                        }
                        else {
                            new DialogHelper().showDialog(LoginNewRationCard.this, errorMsg, R.drawable.network_error);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getUserIdResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(LoginNewRationCard.this, "Error Loading Data", R.drawable.network_error);

                    }

                }
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("activity",encryptedActivity);
                params.put("initHash",serviceInitHash);
                params.put("emailid", encryptedPassword);

                params.put("funCode","5");
                return params;
            }
        };
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        requestQueue.add(stringRequest);

    }

    /**
     * Uses the stored member key as it was when the button was pressed. If any field fails to
     * encrypt, a dialog appears and no request is sent, because the method returns before queuing
     * anything.
     */
    public void login() {
        loginInitKey = preferences.getString("member_keys","Error");
        try {
            encryptedLoginActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), loginInitKey.getBytes(), loginActivity.getBytes()), Base64.NO_WRAP);
            encryptedUserName = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), loginInitKey.getBytes(), userName.getBytes()), Base64.NO_WRAP);
            encryptedPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), loginInitKey.getBytes(), password.getBytes()), Base64.NO_WRAP);
            encryptedAndroidId = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), loginInitKey.getBytes(), androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            new DialogHelper().showDialog(LoginNewRationCard.this, "Error In Login", R.drawable.network_error);
            return;
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.userLoginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("getloginresponse", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status").trim();
                    // Only the exact, case-sensitive strings "Success" and "Login Successful"
                    // count as a successful login. The failure branch below matches lowercase
                    // "error".
                    if(status.equals("Success") || status.equals("Login Successful")){
                        // Saves the rotated key plus the application number, photo ID, login ID,
                        // district code and TSO code under fixed keys in the default preferences.
                        loginInitKey = jsonObject.getString("initKey");
                        districtCode = jsonObject.getString("district_code");
                        tsoCode = jsonObject.getString("tso_code");
                        applicationNo = jsonObject.getString("appl_no");
                        photoId = jsonObject.getString("photo_id");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", loginInitKey);
                        editor.putString("NewRationApplNo", applicationNo);
                        editor.putString("NewRationPhotoId", photoId);
                        editor.putString("NewRationLoginId", userName);
                        editor.putString("getDistrictCode", districtCode);
                        editor.putString("getTsoCode", tsoCode);
                        editor.apply();
                        // getString turns a JSON null into the text "null". When both codes are
                        // null the user is sent to LoginActivity. Otherwise an intro dialog opens,
                        // and its OK button opens EserviceNewRation.
                        if (districtCode.equals("null") && tsoCode.equals("null")) {
                            View.OnClickListener clickListener = new View.OnClickListener() {

                                public void onClick(View v) {

                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            };

                            new DialogHelper().showDialogWithListener(LoginNewRationCard.this, "Login using Rationcard Option",
                                    R.drawable.network_error,clickListener);
                        } else {
                            Toast.makeText(getApplicationContext(), "Logged in Successfully", Toast.LENGTH_SHORT).show();
                            Rect realSize = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(realSize);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginNewRationCard.this,R.style.CustomPopup);
                            ViewGroup viewGroup = findViewById(android.R.id.content);
                            final View dialogView = LayoutInflater.from(LoginNewRationCard.this.getApplicationContext()).inflate
                                    (R.layout.layout_intro_eservice, viewGroup, false);
                            // Unlike the recovery dialogs, which use a quarter of the frame, this
                            // one uses half. Example: a 1920-pixel-tall frame gives a 960-pixel
                            // minimum height.
                            dialogView.setMinimumWidth((int)(realSize.width()*(1/2f)));
                            dialogView.setMinimumHeight((int)(realSize.height()*(1/2f)));
                            builder.setView(dialogView);
                            final Dialog dialog = builder.create();
                            Button buttonOk = (Button) dialogView.findViewById(R.id.btnOKButton);
                            dialog.show();
                            buttonOk.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent loginsuccess = new Intent(getApplicationContext(), EserviceNewRation.class);
                                    startActivity(loginsuccess);


                                }
                            });
                        }
                    }
                    else if(status.equals("error")){
                        final JSONObject data = new JSONObject(response).getJSONObject("data");
                        String errorMsg = data.getString("errorMessage");
                        if(errorMsg.equals("Invalid Activity")){
                            new DialogHelper().showDialog(LoginNewRationCard.this, "Network Slow", R.drawable.network_error);

                        }
                        else{
                            new DialogHelper().showDialog(LoginNewRationCard.this, errorMsg, R.drawable.network_error);
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new DialogHelper().showDialog(LoginNewRationCard.this, "Error In Login", R.drawable.network_error);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                // Login is the only request here that also tells the user about a NetworkError.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(LoginNewRationCard.this, "Error In Login", R.drawable.network_error);

                    }

                } else {
                    new DialogHelper().showDialog(LoginNewRationCard.this, "Network Error", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The device ID here is encrypted with the server-issued key and IV, not with the
                // native key that encrypted the deviceID sent to the init endpoint.
                params.put("activity",encryptedLoginActivity);
                params.put("initHash",serviceInitHash);
                params.put("user_id", encryptedUserName);
                params.put("password", encryptedPassword);
                params.put("device_id", encryptedAndroidId);
                return params;
            }
        };
        // Same policy as the other requests: a 5-second timeout, then one retry with a 10-second
        // timeout.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(5000, 1, 1.0f)));
        requestQueue.add(stringRequest);

    }

    /**
     * Copies both inputs into userName and password before checking them, so login() always sees
     * the current text. Only the first empty field, user name before password, gets an error.
     * Strength is not checked here.
     */
    public boolean validateLoginFields()
    {
        boolean valid;
        userName= userNameEditText.getText().toString();
        password= passwordEditText.getText().toString();

        if(userNameEditText.getText().toString().equals(""))
        {
            valid = false; userNameEditText.setFocusable(true);
            userNameEditText.setError("Enter User Name");
        }

        else if(passwordEditText.getText().toString().equals(""))
        {
            valid = false;
            passwordEditText.setFocusable(true);

            passwordEditText.setError("Enter Password");
        }


        else
            valid =true;
        return valid;
    }
    /**
     * Copies both inputs into newPassword and confirmPassword, then checks that neither is empty
     * and that they match exactly. Example: "Abc@1234" against "Abc@1235" returns false and clears
     * the confirm box. Strength is not re-checked here.
     */
    public boolean validateNewPasswordFields() {
        boolean valid;
        newPassword = newPasswordEditText.getText().toString();
        confirmPassword = confirmPasswordEditText.getText().toString();
        if (newPassword.equals("")) {
            valid = false;
            newPasswordEditText.setFocusable(true);
            newPasswordEditText.setError("Enter New Password");

        } else if (confirmPassword.equals("")) {
            valid = false;
            confirmPasswordEditText.setFocusable(true);
            confirmPasswordEditText.setError("Confirm Password");
        } else {
            if (newPassword.equals(confirmPassword)) {
                valid = true;
            } else {
                valid = false;
                confirmPasswordEditText.setText("");
                confirmPasswordEditText.setFocusable(true);
                confirmPasswordEditText.setError("Password Mismatch Occurs");
            }
        }
        return valid;

    }public boolean validateForgotUserFields()
    {
        // Copies the user ID and mail text into forgotUserName and mailId before checking them,
        // for sendForgotPasswordOtp to encrypt. It rejects only empty fields, the user ID first.
        // The emailPattern format is not enforced here.
        boolean valid;
        forgotUserName= forgotUserIdEditText.getText().toString();
        mailId= mailIdEditText.getText().toString();

        if(forgotUserIdEditText.getText().toString().equals(""))
        {
            valid = false; forgotUserIdEditText.setFocusable(true);
            forgotUserIdEditText.setError("Enter User Name");
        }

        else if(mailIdEditText.getText().toString().equals(""))
        {
            valid = false;
            mailIdEditText.setFocusable(true);

            mailIdEditText.setError("Enter MailId");
        }


        else
            valid =true;
        return valid;
    }
}
