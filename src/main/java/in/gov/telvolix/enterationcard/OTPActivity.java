/*
 * Runs a one-time-password login step: the code reads a five-character entry from a hidden field,
 * shows it across five boxes, and sends it to a server for verification. The card number, mobile
 * number and device ID come from the launching intent and the secure settings. The card number and
 * device ID are encrypted with the intent's key and IV for resend requests. Once five characters
 * are in, the entry itself yields an AES key and IV that encrypt the payload for verifyOtp. On a
 * "success" reply that carries data, values encrypted with the native key are saved to default
 * shared preferences and LockscreenActivity is started. Each POST goes through a lazily built
 * Volley queue, picked by whether the target URL contains "https".
 */
package in.gov.telvolix.enterationcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the focus, key and text listeners itself so that one instance can serve all six pin
 * fields. onTextChanged, which receives the hidden field's text, drives the whole entry and
 * verification flow.
 */
public class OTPActivity extends Activity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Plain card number from the "mycardno" extra; it is encrypted for both requests and saved
     * unencrypted under "rc_no".
     */
    public String cardNo;
    public String mobileNo;
    /**
     * Verification endpoint from the "t_url" extra. verifyOtp posts to it, and it is saved
     * encrypted as "third_url".
     */
    public String tUrl;
    /**
     * Sent in both requests and saved as "userhash"; verifyOtp's success path reads a same-named
     * local from the reply, but that local is never stored.
     */
    public String userHash;
    public String encCardNo;
    public String encThirdUrl;
    String androidId;
    String initHash;
    String allApplData;
    String encAllApplData;
    // Loads the native 'keys' library that supplies the local key and IV.
    static {
        System.loadLibrary("keys");
    }
    public native String getNativeDKey1();
    public native String getNativeDiv();
    /**
     * dKey and divKey hold the Base64-decoded native strings, which encrypt the values kept in
     * preferences. The enc...Send, deviceId and encCardNo fields are filled in onTextChanged and
     * read later by verifyOtp's getParams.
     */
    String dKey, encCardNoInit,encDeviceId, divKey, encOtp, encMobileNoSend, pin1, pin2, pin3, pin4, pin5, deviceId, ivString, keyString, encOtpSend;
    String encMobileNo;
    String secUrl;

    /**
     * Last "status" value parsed by either request's response listener; it is null after a parse
     * failure in resendOtp.
     */
    String status;
    com.android.volley.toolbox.HurlStack httpStack;
    /**
     * Hashes the UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters, two per byte.
     * Bytes are masked with 0xff so negatives print correctly, e.g. -1 becomes 255 and then "ff".
     * A one-digit result such as "a" is padded to "0a". Any checked exception is rethrown as a
     * RuntimeException.
     */
    public static String sha256Hex(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    /**
     * Counts down once per five-character submission in onTextChanged.
     */
    int attemptsLeft = 10;
    TextView otpIdView;
    private EditText pinFirstEdit;
    private EditText pinSecondEdit;
    private EditText pinThirdEdit;
    private EditText pinFourthEdit;
    private EditText pinFifthEdit;
    /**
     * The only field the user types into. The five visible boxes just mirror its characters,
     * because onFocusChange moves focus here.
     */
    private EditText pinHiddenEdit;

    private TextView otpTimerView;
    private TextView otpRetryView;
    private ProgressDialog progressDialog;
    /**
     * langCode is sent as "lang_code" in verifyOtp and saved under the same key on success.
     */
    String pin, langCode = "1";


    private void clearPinField(EditText e){
        // The pin boxes are not restyled.
    }

    /**
     * Sets the process-wide default socket factory, so it applies to every HttpsURLConnection
     * opened afterwards. A failure is swallowed and leaves the previous default in place.
     */
    @SuppressLint("TrulyRandom")
    public static void initSslSocketFactory() {
        try {
            // Install a context that validates certificate chains with the platform's default trust managers;
            // host names are checked by the platform's default verifier
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    /**
     * Ignores null. Setting focusable in touch mode as well lets requestFocus succeed on touch
     * screens, where plain focusability is not enough.
     */
    public static void focusField(EditText field) {

        if (field == null) {

            return;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.requestFocus();

    }

    /**
     * Reads the intent extras, encrypts the values resendOtp needs, finds the views and decodes
     * the native key strings. It must run after setContentView, or findViewById returns null.
     */
    private void initViews() {



        if (getIntent().getExtras() != null) {

            cardNo = getIntent().getStringExtra("mycardno");
            mobileNo = getIntent().getStringExtra("mymobileno");
            tUrl = getIntent().getStringExtra("t_url");
            userHash = getIntent().getStringExtra("t_userHash");
            initHash = getIntent().getStringExtra("s_init_hash");
            ivString=getIntent().getStringExtra("s_iv");
            keyString=getIntent().getStringExtra("s_key");
            secUrl =getIntent().getStringExtra("sec_url");
        }

        else {

            // The dialog does not stop the method. The extras stay null, so the encryption below
            // throws a NullPointerException, which the catch block reports.
            new ErrorDialog().showRestartDialog(OTPActivity.this, "We can't process your request", R.drawable.data_error);

        }
        // The device ID is taken before encryption because it is encrypted with the intent's key
        // here, and again with the OTP-derived key in onTextChanged.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // The intent's IV and key strings are passed as raw default-charset bytes. The results
            // are Base64 without line breaks, so they can be posted as form values.
            encCardNoInit = Base64.encodeToString(CryptoUtils.aesEncrypt(ivString.getBytes(),keyString.getBytes(),cardNo.getBytes()), Base64.NO_WRAP);
            encDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(ivString.getBytes(),keyString.getBytes(),androidId.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        pinFirstEdit = (EditText) findViewById(R.id.pin_first_edittext);
        pinSecondEdit = (EditText) findViewById(R.id.pin_second_edittext);
        pinThirdEdit = (EditText) findViewById(R.id.pin_third_edittext);
        pinFourthEdit = (EditText) findViewById(R.id.pin_forth_edittext);
        pinFifthEdit = (EditText) findViewById(R.id.pin_fifth_edittext);
        pinHiddenEdit = (EditText) findViewById(R.id.pin_hidden_edittext);
        otpTimerView = (TextView) findViewById(R.id.otptimer);
        otpRetryView = (TextView) findViewById(R.id.otpretry);
        TextView retrayView = (TextView) findViewById(R.id.retrymsg);
        otpIdView = (TextView) findViewById(R.id.otpid);
        ImageView img=(ImageView) findViewById(R.id.imageView2);
        pinFirstEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The native methods return Base64 text. The decoded strings become the key and IV for
        // CryptoUtils.encryptBase64 in verifyOtp.
        dKey = new String(Base64.decode(getNativeDKey1(), Base64.DEFAULT));
        divKey = new String(Base64.decode(getNativeDiv(), Base64.DEFAULT));

    }
    /**
     * Inflates the activity layout into itself, so onCreate can pass an instance to setContentView
     * and the measure hook below can watch height changes.
     */
    public class OtpLayout extends LinearLayout {
        public OtpLayout(Context context, AttributeSet attrs)

        {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.activity_otp, this);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // When the current height is at least the proposed one, the view is not shrinking. It
            // then calls prepareField or clearPinField on the first box, depending on whether
            // anything has been typed.
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            final int actualHeight = getHeight();

            if (actualHeight >= proposedheight)
            {
                if (pinHiddenEdit.length() == 0)
                    prepareField(pinFirstEdit);
                else clearPinField(pinFirstEdit);
            }
            // The superclass call must still run after the check, since a View must set its
            // measured size in onMeasure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    private void prepareField(EditText e){
        // The pin boxes are not restyled.
    }

    /**
     * Only the hidden field gets the text watcher, because its text is the single source for all
     * five boxes. The visible boxes get focus listeners so a tap on any of them is sent back to
     * it.
     */
    private void attachListeners() {

        pinHiddenEdit.addTextChangedListener(this);
        pinFirstEdit.setOnFocusChangeListener(this);
        pinSecondEdit.setOnFocusChangeListener(this);
        pinThirdEdit.setOnFocusChangeListener(this);
        pinFourthEdit.setOnFocusChangeListener(this);
        pinFifthEdit.setOnFocusChangeListener(this);
        pinFirstEdit.setOnKeyListener(this);
        pinSecondEdit.setOnKeyListener(this);
        pinThirdEdit.setOnKeyListener(this);
        pinFourthEdit.setOnKeyListener(this);
        pinFifthEdit.setOnKeyListener(this);
        pinHiddenEdit.setOnKeyListener(this);
    }

    /**
     * Ignores null. It uses the field's window token, so the field must be attached to a window
     * for the keyboard to close.
     */
    public void hideKeyboard(EditText field) {

        if (field == null) {

            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(OTPActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state. It returns false if the service or its list is null.
     */
    public boolean isNetworkConnected() {

          ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

    public class ErrorDialog {




        /**
         * Shows a non-cancelable dialog whose only button restarts the app at Splash.
         */
        public void showRestartDialog(final Activity activity, String msg, Integer imgid)
        {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);
            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            image.setImageResource(imgid);
            final Button dialogOkButton = (Button) dialog.findViewById(R.id.btn_dialog);
            dialogOkButton.setText("Restart");
            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no network the tap does nothing and the dialog stays open, because it
                    // cannot be cancelled.
                    if(isNetworkConnected()) {
                        dialog.dismiss();
                        Intent i = new Intent(OTPActivity.this, Splash.class);
                        startActivity(i);
                        final SharedPreferences getPrefs = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());

                        // The editor is created before the clear on purpose. The clear is
                        // committed synchronously, and this editor's apply then writes
                        // first_time=true, so that is the only key left.
                        SharedPreferences.Editor e = getPrefs.edit();
                        e.putBoolean("first_time", true);
                        getPrefs.edit().clear().commit();
                        e.apply();
                        finish();
                    }
                }
            });
            dialog.show();

        }


    }


    /**
     * Order matters: the layout must be set before initViews finds its views, and initViews must
     * fill the fields before attachListeners and the click handlers use them. httpStack must exist
     * before the first HTTPS queue is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(new OtpLayout(this, null));
        initViews();
        attachListeners();
        initSslSocketFactory();
        httpStack = SslUtils.createHttpStack();
        otpRetryView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                if (isNetworkConnected()) {
                                                    resendOtp();
                                                } else {

                                                    new DialogHelper().showDialog(OTPActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                                                }
                                            }
                                        }

        );

        progressDialog = new ProgressDialog(this);
        // Shows mobileNo from index 6 onward, so a ten-digit number shows its last four digits. A
        // number shorter than six characters throws here.
        String stringOTP = "One Time Password(OTP) has been sent to your mobile +91 ******" +mobileNo.substring(6) + ",please enter the same here to login.";
        otpIdView.setText(stringOTP);

        Handler h= new Handler();

        // The retry countdown starts one second after onCreate.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs 60 seconds with one-second ticks; at 45000 ms left the timer reads "00:45".
                // The retry link stays invisible until onFinish shows it.
                new CountDownTimer(60000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        otpTimerView.setText("Retry After :   00:" + millisUntilFinished / 1000);
                        otpTimerView.setVisibility(View.VISIBLE);
                        otpRetryView.setVisibility(View.INVISIBLE);
                    }
                    public void onFinish() {
                        otpTimerView.setVisibility(View.INVISIBLE);
                        otpRetryView.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        },1000);
    }

    /**
     * Asks the server at secUrl to send the OTP again, using the card number and device ID
     * encrypted with the intent's key in initViews.
     */
    public void resendOtp() {
        progressDialog.setTitle("Please Wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
        com.android.volley.Request<String> stringRequest =new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, secUrl,
                new com.android.volley.Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty or non-JSON reply throws here and leaves status null, which
                            // later falls into the "Network Error" branch.
                            JSONObject jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                        } catch (JSONException e) {
                            status = null;
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();

                        if (TextUtils.isEmpty(response)) {
                            progressDialog.dismiss();
                        } else {
                            response.trim();
                            // On success the retry link is greyed and made unclickable, so only
                            // one resend is possible per activity instance.
                            if ("success".equals(status)) {

                                otpRetryView.setClickable(false);
                                otpRetryView.setTextColor(Color.parseColor("#808080"));
                                Toast.makeText(OTPActivity.this, "Resend Request Initiated", Toast.LENGTH_LONG).show();
                            }
                            else{
                                progressDialog.dismiss();
                                new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                            }


                        }
                    }



                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Every error class shown here leads to the same "Network Error" dialog. Other
                // VolleyError types only dismiss the progress dialog.
                if ((error instanceof com.android.volley.TimeoutError) || (error instanceof com.android.volley.NoConnectionError)) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                } else if ((error instanceof com.android.volley.AuthFailureError) || (error instanceof com.android.volley.ServerError) ||
                        (error instanceof com.android.volley.NetworkError)) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                } else if (error instanceof com.android.volley.ParseError) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("initHash", initHash);
                params.put("userHash", userHash);
                params.put("rc_no",encCardNoInit);
                params.put("deviceID", encDeviceId);
                params.put("sendOption", "2");

                return params;
            }

        };
        // Any URL that contains "https" anywhere uses the queue built on the custom HurlStack. All
        // other URLs use Volley's default stack.
        if(secUrl.contains("https")){
            requestQueue = httpsQueue();
        }
        else {
            requestQueue = plainQueue();}
        requestQueue.add(stringRequest);
        // Sets a 10-second timeout, one retry and a backoff multiplier of 1.0, so a second attempt
        // also waits 10 seconds.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1.0f));

    }
 /**
  * Holds whichever queue the last request used. The two lazily built queues behind it are stopped
  * in onDestroy.
  */
 com.android.volley.RequestQueue requestQueue;
    private com.android.volley.RequestQueue httpsRequestQueue, plainRequestQueue;
    /**
     * Ignores null; the keyboard opens for the hidden field, so typed digits land there and not in
     * a visible box.
     */
    public void showKeyboard(EditText field) {

        if (field == null) {

            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(OTPActivity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
    }

    /**
     * All five visible boxes react the same way: gaining focus moves focus straight to the hidden
     * field and opens the keyboard.
     */
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {

            case R.id.pin_first_edittext:
                if (hasFocus) {
                    focusField(pinHiddenEdit);
                    showKeyboard(pinHiddenEdit);
                }
                break;
            case R.id.pin_second_edittext:
                if (hasFocus) {
                    focusField(pinHiddenEdit);
                    showKeyboard(pinHiddenEdit);
                }
                break;
            case R.id.pin_third_edittext:
                if (hasFocus) {
                    focusField(pinHiddenEdit);
                    showKeyboard(pinHiddenEdit);
                }

                break;
            case R.id.pin_forth_edittext:
                if (hasFocus) {
                    focusField(pinHiddenEdit);
                    showKeyboard(pinHiddenEdit);
                }
                break;
            case R.id.pin_fifth_edittext:
                if (hasFocus) {
                    focusField(pinHiddenEdit);
                    showKeyboard(pinHiddenEdit);
                }
                break;
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        event.getAction();
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The hidden field's length n decides which box gets character n-1 and which boxes after it
     * are cleared. For example, typing "12" puts "2" in the second box and blanks the third to
     * fifth, and deleting back from "123" to "12" does the same. Lengths above five change
     * nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        clearPinField(pinFirstEdit);
        clearPinField(pinSecondEdit);
        clearPinField(pinThirdEdit);
        clearPinField(pinFourthEdit);
        clearPinField(pinFifthEdit);

        if (s.length() == 0) {
            prepareField(pinFirstEdit);
            pinFirstEdit.setText("");
        } else {
            if (s.length() == 1) {
                prepareField(pinSecondEdit);
                // Only the length-one case writes the first box. Each later case writes its own
                // box only, and relies on the earlier boxes already holding their characters.
                pinFirstEdit.setText("" + s.charAt(0));
                pinSecondEdit.setText("");
                pinThirdEdit.setText("");
                pinFourthEdit.setText("");
                pinFifthEdit.setText("");
            } else if (s.length() == 2) {
                prepareField(pinThirdEdit);
                pinSecondEdit.setText("" + s.charAt(1));
                pinThirdEdit.setText("");
                pinFourthEdit.setText("");
                pinFifthEdit.setText("");
            } else if (s.length() == 3) {
                prepareField(pinFourthEdit);
                pinThirdEdit.setText("" + s.charAt(2));
                pinFourthEdit.setText("");
                pinFifthEdit.setText("");
            } else if (s.length() == 4) {
                prepareField(pinFifthEdit);
                pinFourthEdit.setText("" + s.charAt(3));
                pinFifthEdit.setText("");
            } else if (s.length() == 5) {
                // At five characters the entry is complete, so verification starts without a
                // submit button.
                clearPinField(pinFifthEdit);
                pinFifthEdit.setText("" + s.charAt(4));
                hideKeyboard(pinFifthEdit);
                pin1 = pinFirstEdit.getText().toString();
                pin2 = pinSecondEdit.getText().toString();
                pin3 = pinThirdEdit.getText().toString();
                pin4 = pinFourthEdit.getText().toString();
                pin5 = pinFifthEdit.getText().toString();
                attemptsLeft--;
                pin = pin1 + pin2 + pin3 + pin4 + pin5;
                String secretKey = sha256Hex(pin);
                // The hex string is always 64 characters, so this keeps the first 32 characters as
                // the key text. The IV below is the first 16 hex characters of the hash of that
                // key text.
                secretKey = secretKey.substring(0, Math.min(secretKey.length(), 32));
                String iV = sha256Hex(secretKey);
                iV = iV.substring(0, Math.min(iV.length(), 16));

                try {
                    // The OTP, mobile number, device ID and card number are all encrypted with the
                    // OTP-derived key and IV. The server can rebuild the key only from the OTP it
                    // sent.
                    encOtpSend = Base64.encodeToString(CryptoUtils.aesEncrypt(iV.getBytes(),secretKey.getBytes(),pin.getBytes()), Base64.NO_WRAP);
                    encMobileNoSend= Base64.encodeToString(CryptoUtils.aesEncrypt(iV.getBytes(),secretKey.getBytes(),mobileNo.getBytes()), Base64.NO_WRAP);
                    deviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(iV.getBytes(),secretKey.getBytes(),androidId.getBytes()), Base64.NO_WRAP);
                    encCardNo =Base64.encodeToString(CryptoUtils.aesEncrypt(iV.getBytes(),secretKey.getBytes(),cardNo.getBytes()), Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no network only a dialog appears. The hidden field keeps its five
                // characters, so changing one character sends it again.
                if (isNetworkConnected())

                    verifyOtp();
                else

                    new DialogHelper().showDialog(OTPActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                return;
            }

        }
    }

    /**
     * Posts the OTP-encrypted values to tUrl, and on a "success" reply with data it saves the
     * session values and opens LockscreenActivity.
     */
    public void verifyOtp() {

        progressDialog.setTitle("Please Wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.e("t_urlcheck",tUrl.toString());
        com.android.volley.Request<String> stringRequest =new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, tUrl,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // These two checks only show a dialog. Parsing still continues and fails
                        // on a non-JSON body; the catch then just logs it.
                        if (response.isEmpty()) {

                            new DialogHelper().showDialog(OTPActivity.this, "Ration card is not verified", R.drawable.data_error);
                        }
                        if (response.contains("<br />")) {

                            new DialogHelper().showDialog(OTPActivity.this, "Ration card is not verified", R.drawable.data_error);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without "status" shows "Server Updating" and ends the
                            // handler.
                            if (jsonObject.has("status")){
                                status = jsonObject.getString("status");
                            }
                            else{new DialogHelper().showDialog(OTPActivity.this, "Server Updating.. Try again later", R.drawable.network_error);
                                return;
                            }

                            Log.e("name1",status.toString());
                            if (TextUtils.isEmpty(response)) {

                                progressDialog.dismiss();
                                new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                                return;
                            } else {
                                if (status.equals("success")) {

                                    // The body is parsed a second time; every key read from "data"
                                    // is required, so a missing one throws JSONException. The
                                    // catch below only logs it, and nothing is shown.
                                    JSONObject jsonObjectPrimary = new JSONObject(response);
                                    String calonstatus = jsonObjectPrimary.getString("status");
                                    if (jsonObjectPrimary.has("data")){
                                    JSONObject dataObject = jsonObjectPrimary.getJSONObject("data");
                                    String sessionKey = dataObject.getString("sessionKey");
                                        String sessionIv = dataObject.getString("sessionIv");
                                    String versionNo = dataObject.getString("versionNo");
                                    // This local shadows the field, so the value saved later as
                                    // "userhash" is the one from the intent, not this one.
                                    String userHash = dataObject.getString("userHash");
                                    allApplData = dataObject.getString("allApplData");
                                        Log.e("allApplDataurl",allApplData);
                                    String logout = dataObject.getString("logout");
                                    Intent i = new Intent(OTPActivity.this, LockscreenActivity.class);
                                    final SharedPreferences getPrefs = PreferenceManager
                                            .getDefaultSharedPreferences(getApplicationContext());

                                    SharedPreferences.Editor e = getPrefs.edit();
                                        langCode="1";

                                    e.putString("lang_code",langCode);

                                    e.apply();
                                    try {
                                        // These values are encrypted with the native key and IV
                                        // before they are stored. A failure leaves the earlier
                                        // field values, possibly null, and saving goes on.
                                        encOtp = CryptoUtils.encryptBase64(divKey, dKey, pin);
                                        encThirdUrl = CryptoUtils.encryptBase64(divKey, dKey, tUrl);
                                        encAllApplData=CryptoUtils.encryptBase64(divKey, dKey, allApplData);
                                        encMobileNo=CryptoUtils.encryptBase64(divKey, dKey, mobileNo);

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    final SharedPreferences getPrefs1 = PreferenceManager
                                                .getDefaultSharedPreferences(getApplicationContext());
                                            SharedPreferences.Editor e1 = getPrefs1.edit();
                                            e1.putString("third_url", encThirdUrl);
                                            e1.putString("userhash", OTPActivity.this.userHash);
                                            e1.putString("mob_no",encMobileNo);
                                            e1.putString("allApplData", encAllApplData);
                                            // The card number, logout flag and session key and IV
                                            // are stored as received, without this encryption.
                                            e1.putString("rc_no", cardNo);
                                            e1.putString("otp", encOtp);
                                            e1.putString("logout", logout);
                                            e1.putString("appdate_key", sessionKey);
                                            e1.putString("appdata_iv", sessionIv);
                                            // apply writes asynchronously but updates the
                                            // in-memory preferences at once, so LockscreenActivity
                                            // sees these values when it starts.
                                            e1.apply();
                                            Toast.makeText(OTPActivity.this, "One more step left", Toast.LENGTH_LONG).show();
                                            startActivity(i);
                                            finish();


                                } else {new DialogHelper().showDialog(OTPActivity.this, "Ration card is not verified", R.drawable.data_error);}
                                }

                                else if (status.equals("notverified")){
                                    new DialogHelper().showDialog(OTPActivity.this, "Ration card is not verified", R.drawable.data_error);
                                } else if (status.equals("fail")) {
                                    Log.e("Errorchk",response);

                                    new DialogHelper().showDialog(OTPActivity.this, "OTP Invalid Try Again", R.drawable.otp_error);
                                } else if (status.equals("error")) {
                                    new DialogHelper().showDialog(OTPActivity.this, "OTP Invalid", R.drawable.otp_error);
                                } else if (status.equals("nodata")) {
                                    new DialogHelper().showDialog(OTPActivity.this, "Ration card is not verified", R.drawable.data_error);
                                } else if (status.equals("blocked")) {
                                    new DialogHelper().showDialog(OTPActivity.this, "Your Account Is Temporally Locked", R.drawable.data_error);
                                } else if (status.equals("pending")) {
                                    new DialogHelper().showDialog(OTPActivity.this, "Please try after a minute", R.drawable.pending);
                                }else new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                            }
                            progressDialog.dismiss();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if ((error instanceof com.android.volley.TimeoutError) || (error instanceof com.android.volley.NoConnectionError)) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                } else if ((error instanceof com.android.volley.AuthFailureError) || (error instanceof com.android.volley.ServerError) ||
                        (error instanceof com.android.volley.NetworkError)) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                } else if (error instanceof com.android.volley.ParseError) {
                    new DialogHelper().showDialog(OTPActivity.this, "Network Error", R.drawable.network_error);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userHash", userHash);
                params.put("mobile_no", encMobileNoSend.trim());
                params.put("deviceID", deviceId);
                params.put("otp", encOtpSend);
                params.put("rc_no", encCardNo);
                params.put("lang_code", langCode);
                Log.e("mobile_no", encMobileNoSend.trim());
                Log.e("deviceID", deviceId);
                Log.e("rc_no", encCardNo);
                Log.e("lang_code", langCode);


                return params;
            }

        };
        // Uses the same queue choice and retry policy as resendOtp, based on tUrl this time.
        if(tUrl.contains("https")){
            requestQueue = httpsQueue();}
        else {
            requestQueue = plainQueue();}
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1.0f));
    }

    /**
     * Back does not close the activity directly: the dialog's cancel button just dismisses it, and
     * okay returns to Splash and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_exit);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.txt_file_path);
        text.setText("Are You Sure");
        TextView text1 = (TextView) dialog.findViewById(R.id.msg_cstmext);
        text1.setText("Do you want Change Card number");

        Button dialogOkButton = (Button) dialog.findViewById(R.id.btn_cancel);
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button dialogOkButton1 = (Button) dialog.findViewById(R.id.btn_okay);
        dialogOkButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(OTPActivity.this, Splash.class);
                startActivity(i);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only queues that were actually built are stopped, so destroying the activity before any
     * request does nothing here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpsRequestQueue != null) {
            httpsRequestQueue.stop();
        }
        if (plainRequestQueue != null) {
            plainRequestQueue.stop();
        }
    }

    /**
     * Built on first use with the HurlStack from onCreate, then reused for every later HTTPS
     * request from this activity.
     */
    private com.android.volley.RequestQueue httpsQueue() {
        if (httpsRequestQueue == null) {
            httpsRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext(), httpStack);
        }
        return httpsRequestQueue;
    }

    /**
     * Built on first use with Volley's default stack, for URLs without "https".
     */
    private com.android.volley.RequestQueue plainQueue() {
        if (plainRequestQueue == null) {
            plainRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
        }
        return plainRequestQueue;
    }

}
