/*
 * Entry screen that loads server URLs and cipher settings from default shared preferences in
 * onCreate, then wires the tiles and buttons. Two network flows share the requestQueue field. The
 * verify button encrypts the card number and ANDROID_ID with the preference key and iv, posts them
 * to the security URL, and on a "success" reply passes the card, mobile, URL, user hash and
 * settings to OTPActivity. The status tile encrypts an application number with the native key and
 * iv, posts it to the file search URL and shows the last returned record in a dialog. Each flow
 * stops the old queue and builds a new one before adding its request.
 */
package in.gov.telvolix.enterationcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written in onCreate or in click handlers, and read later inside Volley callbacks
 * and getParams, so they hold state between those steps.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText get_RC;
    private Button clickVerify;
    /**
     * Set from the trimmed input when verify is tapped. The success branch of requestLogin reads
     * it again to pass it on as "mycardno".
     */
    private String cardNumber = null;
    String mobileNumber;
    LinearLayout landningpae,disp_card,checkStats,testservice,loginFirstLayout;
    LinearLayout nearrationshops,eservicesbutton;
    Button testeservice;
    Animation disp_card_animation,disp_card_animation1;
    /**
     * keyNew1 and ivNew1 come from the native library and are used only to encrypt the application
     * number. urRationcardnumber and app_no hold Base64 ciphertext that getParams sends.
     */
    String androidId,keyNew1,ivNew1,urRationcardnumber,app_no,App_Status;
    TextView th1,th2,th3;
    SharedPreferences shared;
    /**
     * Replaced on each request, after the previous instance is stopped, so it always points at the
     * queue of the latest request.
     */
    com.android.volley.RequestQueue requestQueue;
    ProgressDialog progressDialog;

    String APPLICATION_NUMBER;

    /**
     * The four values read from preferences default to the literal "Error", which onCreate treats
     * as "missing". key_string and iv_string encrypt the card number and device id.
     */
    String securityURL, initHash_string, key_string,iv_string,download_file_url;
    /**
     * Filled from the "appData" array of the status reply and shown in the result dialog.
     */
    String srvcid_applno,srvcid_date,srvcid_name,srvcid_rcnumber,srvcid_entry
            ,srvcid_tsoname,srvcid_verify,srvcid_approve,srvcid_service,srvcid_issue,srvcid_reject,srvcid_tsocode;


    /**
     * Implemented in the "keys" native library loaded below. Each returns Base64 text that
     * onCreate decodes into a String.
     */
    public native String getNativeKey1();
    public native String getNativeiv();
    public native String getNativeDKey1();
    public native String getNativeDiv();
    static {
        // Runs once when the class is initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError, and the native getters cannot be used.
        System.loadLibrary("keys");
    }

    public LoginActivity()
    {
        String[] spinnerTitles = {" "," "," "};
    }
    /**
     * loginId is the Base64 ciphertext of ANDROID_ID sent with the login request. url and userHash
     * are read from a success reply and forwarded to OTPActivity.
     */
    String url,userHash,loginId;
    /**
     * Built once in onCreate and reused whenever a target URL contains "https".
     */
    HurlStack hurlStack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created before any click handler can fire, so both request flows can pass it to
        // Volley.newRequestQueue.
        hurlStack = SslUtils.createHttpStack();
        // decoded but not used
        new String(Base64.decode(getNativeDKey1(),Base64.DEFAULT));
        new String(Base64.decode(getNativeDiv(),Base64.DEFAULT));
        // This first queue uses Volley's default stack. Both request flows stop it and replace it
        // before adding work.
        requestQueue = Volley.newRequestQueue(this);
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        // Any missing key yields "Error". The check below then tests all five values together.
        securityURL = shared.getString("sec_url", "Error");
        download_file_url = shared.getString("filesearch_url", "Error");
        initHash_string = shared.getString("s_init_hash", "Error");
        iv_string = shared.getString("s_iv", "Error");
        key_string = shared.getString("s_key", "Error");
        if(securityURL.equals("Error") || initHash_string.equals("Error") || iv_string.equals("Error")
                || key_string.equals("Error") || download_file_url.equals("Error") ) {
            // The dialog does not end onCreate. Setup goes on with the "Error" strings, and the
            // dialog's Restart button is the way out.
            new MessageDialog().showRestartDialog(LoginActivity.this, "We can't process your request", R.drawable.data_error);
        }
         // A single instance that requestLogin shows and its listeners dismiss.
         progressDialog= new ProgressDialog(LoginActivity.this);

        // new String(bytes) decodes with the platform default charset. The getBytes calls in the
        // status flow turn these strings back into bytes.
        keyNew1 = new String(Base64.decode(getNativeKey1(),Base64.DEFAULT));
        ivNew1 = new String(Base64.decode(getNativeiv(),Base64.DEFAULT));
        // The device's ANDROID_ID. It is encrypted into loginId on each verify tap.
        androidId=android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        // screen diagonal in inches
        DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        double x1 = Math.pow(dm1.widthPixels / dm1.xdpi, 2);
        double y1 = Math.pow(dm1.heightPixels / dm1.ydpi, 2);
        // Dividing int pixels by float dpi gives a float result. Example: 1080x1920 px at 480 dpi
        // gives 2.25 and 4.0 inches, a diagonal of about 4.59.
        double screenInches1 = Math.sqrt(x1 + y1);

        th1=(TextView)findViewById(R.id.civil_textView);
        th2=(TextView)findViewById(R.id.govt_textView11);
        th3=(TextView)findViewById(R.id.card_textView11);
        /*********************Size of Login text in differentScreen************************/
        if(screenInches1<=7){
            th1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            th2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            th3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
        get_RC = (EditText) findViewById(R.id.cardnumber);
        clickVerify = (Button) findViewById(R.id.sendopt);
        disp_card = (LinearLayout)findViewById(R.id.viewmycrdlogin);
        checkStats = (LinearLayout)findViewById(R.id.viewapplicationstats);
        nearrationshops = (LinearLayout)findViewById(R.id.showNearRationShops);
        testeservice=(Button)findViewById(R.id.testeservice);

        eservicesbutton=(LinearLayout)findViewById(R.id.eservicesbutton);
        // Static and process-wide: it sets the default socket factory for HttpsURLConnection, not
        // anything on this activity.
        initSslSocketFactory();
        // Hidden at start, so its listener below only fires if the button is made visible again.
        testeservice.setVisibility(View.GONE);
        landningpae = (LinearLayout)findViewById(R.id.lnrlgn);
        testservice = (LinearLayout)findViewById(R.id.lnrlgn1);
        loginFirstLayout = (LinearLayout)findViewById(R.id.lnrlgnfrst);
        // The card entry panel starts hidden under the first panel. The disp_card tile swaps the
        // two.
        testservice.setVisibility(View.INVISIBLE);
        loginFirstLayout.setVisibility(View.VISIBLE);
        disp_card_animation = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        disp_card_animation1 = AnimationUtils.loadAnimation(this, R.anim.downtoup);
        // the animation is loaded at this point
        landningpae.setAnimation(disp_card_animation);
        Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);

        Animation animFadeout = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out);
        // No connectivity check here, and finish() is not called, so back returns to this screen.
        eservicesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(LoginActivity.this, LoginNewRationCard.class);
                startActivity(myIntent);

            }

        });

        testeservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(LoginActivity.this, eServicesActivity.class);
                startActivity(myIntent);

            }

        });

        // Requires a connection before it reveals the card number entry panel.
        disp_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNetworkConnected()) {
                    loginFirstLayout.setVisibility(View.INVISIBLE);
                    testservice.setVisibility(View.VISIBLE);
                    testservice.clearAnimation();
                    // clearAnimation first, so a repeated tap restarts the down-to-up animation
                    // from the start.
                    testservice.startAnimation(disp_card_animation1);
                } else {
                    new DialogHelper().showDialog(LoginActivity.this,"Make Sure Internet is Connected",R.drawable.no_internet);

                }

            }
        });


        // finish() after starting the map, so pressing back there does not return to this
        // activity.
        nearrationshops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNetworkConnected()) {
                    Intent i = new Intent(getApplicationContext(), MapsActivityTest.class);
                    startActivity(i);
                    finish();

                } else {
                    new DialogHelper().showDialog(LoginActivity.this,"Make Sure Internet is Connected",R.drawable.no_internet);

                }

            }
        });

        // A new status dialog is built on every tap. Its views are captured as finals for the
        // nested listeners.
        checkStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isNetworkConnected()) {

                    final Dialog statusDialog = new Dialog(LoginActivity.this);

                    String[] spntem = {};
                    statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    statusDialog.setContentView(R.layout.application_sia_popup);
                    statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final EditText appNumbr = (EditText) statusDialog.findViewById(R.id.application_no);
                    List<String> listreg = new ArrayList<String>(Arrays.asList(spntem));
                    ArrayAdapter<String> dataAdapterReg = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listreg);
                    dataAdapterReg.setDropDownViewResource(android.R.layout.simple_spinner_item);

                    final ImageButton img = (ImageButton) statusDialog.findViewById(R.id.search_icon);

                    final ImageView dismiss = (ImageView) statusDialog.findViewById(R.id.closebutton);

                    final RelativeLayout linearlytout = (RelativeLayout) statusDialog.findViewById(R.id.relativeLayout);
                    final RelativeLayout imgTo = (RelativeLayout) statusDialog.findViewById(R.id.cstm_dilg_img1);
                    // Closes the dialog without sending anything.
                    dismiss.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {

                            statusDialog.dismiss();
                        }
                    });

                    Button btnOK = (Button) statusDialog.findViewById(R.id.appli_submit);
                    // Encrypts and validates the entered number, then swaps the form for a spinner
                    // and sends the request after a delay.
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {

                            if(isNetworkConnected()) {



                                APPLICATION_NUMBER = appNumbr.getText().toString();

                                // Encryption runs before validation, so empty or rejected input is
                                // also encrypted. If it throws, the trace is printed and app_no
                                // keeps its previous value.
                                try {
                                    APPLICATION_NUMBER = appNumbr.getText().toString();
                                    // Argument order is iv bytes, key bytes, then plaintext bytes.
                                    // The ciphertext is Base64-encoded with NO_WRAP, so it has no
                                    // line breaks in the form parameter.
                                    byte[] cipherText = CryptoUtils.aesEncrypt(ivNew1.getBytes(),
                                            keyNew1.getBytes(), APPLICATION_NUMBER.getBytes());
                                    app_no = Base64.encodeToString(cipherText, Base64.NO_WRAP);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }


                                // Rejected inputs are: empty, longer than 15 characters, or made
                                // only of zeros. Example: "000" fails the zero test, "0012"
                                // passes, and a 15-character number passes.
                                if (APPLICATION_NUMBER.length() == 0) {

                                    appNumbr.setError("Please Enter the Application Number");
                                } else if (APPLICATION_NUMBER.length() > 15 || APPLICATION_NUMBER.matches("^[0]+$")) {

                                    appNumbr.setError("Invalid Application Number ");
                                } else {
                                    // Hides the form and close button, shows the search icon, and
                                    // blocks cancelling while the request is pending.
                                    linearlytout.setVisibility(View.GONE);
                                    imgTo.setVisibility(View.GONE);
                                    dismiss.setVisibility(View.GONE);
                                    img.setVisibility(View.VISIBLE);
                                    statusDialog.setCancelable(false);
                                    // Rotates about the view's centre, one full turn every 4000
                                    // ms, repeating without end at a steady speed.
                                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                                    rotateAnimation.setInterpolator(new LinearInterpolator());
                                    rotateAnimation.setDuration(4000);
                                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                                    img.startAnimation(rotateAnimation);

                                    // The Handler is created on the main thread, so the request is
                                    // built and queued there 2000 ms after a valid submit.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                                            rotateAnimation.setInterpolator(new LinearInterpolator());
                                            rotateAnimation.setDuration(4000);
                                            rotateAnimation.setRepeatCount(Animation.INFINITE);

                                            img.startAnimation(rotateAnimation);
                                            // A POST to download_file_url. Its form body comes
                                            // from getParams below.
                                            StringRequest postRequest = new StringRequest(Request.Method.POST, download_file_url, new com.android.volley.Response.Listener<String>() {


                                                @Override
                                                public void onResponse(String response) {
                                                    // The input dialog is closed first, so each result
                                                    // dialog below appears on its own.
                                                    statusDialog.dismiss();
                                                    img.setVisibility(View.INVISIBLE);
                                                    if(response != null) {

                                                        try {
                                                            // Volley's StringRequest decodes with the charset
                                                            // from the response headers, falling back to
                                                            // ISO-8859-1. Re-encoding as ISO-8859-1 and decoding
                                                            // as UTF-8 recovers UTF-8 text. Example: bytes C3 A9
                                                            // first read as "Ã©" come back as "é".
                                                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // These three checks are separate ifs, not one
                                                    // chain. A reply with both "<br />" and "<HTML>"
                                                    // shows two dialogs.
                                                    if (response.contains("<br />")) {
                                                        new DialogHelper().showDialog(LoginActivity.this,"Oops! No Application Found",R.drawable.no_data);

                                                    }
                                                    if (response.contains("[false]")) {
                                                        new DialogHelper().showDialog(LoginActivity.this,"Oops! No Application Found",R.drawable.no_data);

                                                    }
                                                    if (response.contains("<HTML>")) {
                                                        new DialogHelper().showDialog(LoginActivity.this,"Oops! No Application Found",R.drawable.no_data);

                                                    }
                                                    // After this alert, parsing the empty string fails.
                                                    // The catch then shows nothing more, because it
                                                    // skips empty replies.
                                                    if (TextUtils.isEmpty(response)) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                                        builder.setMessage("Please try later");
                                                        builder.setIcon(R.drawable.warning);
                                                        builder.setTitle("We Cant Process Your Request");
                                                        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        });
                                                        builder.setCancelable(false);
                                                        AlertDialog alertDialog = builder.create();
                                                        alertDialog.show();
                                                    }

                                                    // Declared outside the try so the catch can see
                                                    // which status was already reported. Example: status
                                                    // "error" with no "appl_status" key shows one
                                                    // dialog, then getString throws, and the catch stays
                                                    // silent.
                                                    String status = "";
                                                    try {
                                                        JSONObject jsonobject = new JSONObject(response);
                                                        if (jsonobject.has("status")) {

                                                            status = jsonobject.getString("status");

                                                            // Neither dialog returns early; execution still goes
                                                            // on to read "appl_status" and "appData".
                                                            if (status.equals("error")) {
                                                                new DialogHelper().showDialog(LoginActivity.this,"No Application Found",R.drawable.no_data);
                                                            } else if (status.equals("appinvalid")) {
                                                                new DialogHelper().showDialog(LoginActivity.this,"Application Number is  Invalid",R.drawable.no_data);

                                                            }
                                                            // getString throws JSONException if the key is
                                                            // missing, which jumps straight to the catch.
                                                            App_Status = jsonobject.getString("appl_status");


                                                            JSONArray jsonarray = jsonobject.getJSONArray("appData");
                                                            // Each element overwrites the same fields, so only
                                                            // the last element's values are shown. An empty
                                                            // array leaves applno as "no_data".
                                                            srvcid_applno = "no_data";
                                                            for (int i = 0; i < jsonarray.length(); i++) {


                                                                JSONObject jsonobj = jsonarray.getJSONObject(i);
                                                                srvcid_applno = jsonobj.getString("applno");
                                                                srvcid_date = jsonobj.getString("appldate");
                                                                srvcid_rcnumber = jsonobj.getString("rcardnumber");
                                                                srvcid_name = jsonobj.getString("name");
                                                                srvcid_entry = jsonobj.getString("entry");
                                                                srvcid_issue = jsonobj.getString("issue");
                                                                srvcid_reject = jsonobj.getString("reject");
                                                                srvcid_verify = jsonobj.getString("verify");
                                                                srvcid_approve = jsonobj.getString("approve");
                                                                srvcid_service = jsonobj.getString("service");
                                                                srvcid_tsocode = jsonobj.getString("tsocode");
                                                                srvcid_tsoname = jsonobj.getString("tsoname");


                                                            }

                                                            // True only when appData had at least one element.
                                                            // applno then holds that element's value, not the
                                                            // "no_data" marker.
                                                            if(!srvcid_applno.equals("no_data")) {
                                                                final Dialog dialog = new Dialog(LoginActivity.this);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setCancelable(false);
                                                                dialog.setContentView(R.layout.applictn_status_main);
                                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                                TextView txt_sername = (TextView) dialog.findViewById(R.id.popup_appli_srvcname);
                                                                TextView txt_appno =  (TextView) dialog.findViewById(R.id.poup_appli_no);
                                                                TextView txt_status = (TextView) dialog.findViewById(R.id.popup_appli_status);
                                                                TextView txt_appdte = (TextView) dialog.findViewById(R.id.popup_applo_date);
                                                                TextView txt_sername1 =(TextView)dialog.findViewById(R.id.popup_appli_name);


                                                                txt_sername.setText(srvcid_service);
                                                                txt_appno.setText(srvcid_applno);
                                                                txt_appdte.setText(srvcid_date);
                                                                txt_sername1.setText(srvcid_name);
                                                                // A reject flag of "1" replaces the server's status
                                                                // text with "Rejected". Any other value shows
                                                                // appl_status.
                                                                if(srvcid_reject.equals("1")){
                                                                    txt_status.setText("Rejected");
                                                                }else {
                                                                    txt_status.setText(App_Status);
                                                                }
                                                                Button dialogButton = (Button) dialog.findViewById(R.id.popup_appli_btn_dialog);
                                                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                                dialog.show();

                                                            } else {
                                                                new DialogHelper().showDialog(LoginActivity.this,"No Application Found",R.drawable.no_data);

                                                            }

                                                        } else {
                                                            // Reached when the reply parses as JSON but has no
                                                            // "status" key.
                                                            new DialogHelper().showDialog(LoginActivity.this,"No Application Found",R.drawable.no_data);

                                                        }
                                                    } catch (JSONException ex) {

                                                        ex.printStackTrace();
                                                        // Shows a dialog only when no earlier check already
                                                        // reported this reply, so one bad reply does not
                                                        // give two alerts.
                                                        if (!TextUtils.isEmpty(response) && !response.contains("<br />") && !response.contains("[false]")
                                                                && !response.contains("<HTML>") && !status.equals("error") && !status.equals("appinvalid")) {
                                                            new DialogHelper().showDialog(LoginActivity.this,"No Application Found",R.drawable.no_data);
                                                        }
                                                    }

                                                }

                                            }, new com.android.volley.Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                    // Only the six listed VolleyError subclasses give a
                                                    // dialog. Any other error type just closes the input
                                                    // dialog.
                                                    statusDialog.dismiss();
                                                    if (error instanceof TimeoutError || error instanceof NoConnectionError
                                                            || error instanceof AuthFailureError || error instanceof ServerError
                                                            || error instanceof NetworkError || error instanceof ParseError) {
                                                        new DialogHelper().showDialog(LoginActivity.this,"Network Error",R.drawable.network_error);
                                                    }

                                                }

                                            }) {


                                                @Override
                                                protected java.util.Map<String, String> getParams() {
                                                    java.util.Map<String, String> params = new HashMap<>();
                                                    params.put("initHash", initHash_string);
                                                    params.put("app_no", app_no);


                                                    return params;
                                                }
                                            };
                                            // Stopping the old queue halts its dispatchers, so
                                            // only the new queue below serves requests.
                                            if (requestQueue != null) {
                                                requestQueue.stop();
                                            }
                                            // A substring test: any URL containing "https"
                                            // anywhere uses the shared hurlStack. Other URLs use
                                            // Volley's default stack.
                                            if(download_file_url.contains("https")) {
                                                requestQueue = Volley.newRequestQueue(getApplicationContext(),hurlStack);
                                            } else {
                                                requestQueue = Volley.newRequestQueue(getApplicationContext());
                                            }

                                            requestQueue.add(postRequest);

                                            // 10000 ms initial timeout. The retry count and
                                            // backoff multiplier are Volley's defaults.
                                            int socketTimeout = 10000;

                                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                                            postRequest.setRetryPolicy(policy);


                                        }
                                    }, 2000);
                                }
                            } else {
                                new DialogHelper().showDialog(LoginActivity.this,"Make Sure Internet is Connected",R.drawable.no_internet);

                            }


                        }
                    });
                    statusDialog.show();
                } else {
                    new DialogHelper().showDialog(LoginActivity.this,"Make Sure Internet is Connected",R.drawable.no_internet);

                }

            }
        });
        Animation infiniteRotation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shakeanim);
        Animation ANIM_BOUNCE = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bounce);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lgnrel);
        // Centres the typed card number in the field.
        get_RC.setGravity(Gravity.CENTER_HORIZONTAL);



        // Verify flow: check the connection, encrypt, validate, then call requestLogin.
        clickVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isNetworkConnected()) {

                    // Trimmed, so surrounding spaces do not count toward the 10-character rule.
                    cardNumber = get_RC.getText().toString().trim();

                    // Uses the key and iv from preferences, not the native ones used by the status
                    // flow. If it throws, both ciphertext fields keep their previous values.
                    try {
                        byte[] cipherText = CryptoUtils.aesEncrypt(iv_string.getBytes(),
                                key_string.getBytes(), cardNumber.getBytes());
                        urRationcardnumber = Base64.encodeToString(cipherText, Base64.NO_WRAP);

                        cipherText = CryptoUtils.aesEncrypt(iv_string.getBytes(),
                                key_string.getBytes(), androidId.getBytes());
                        loginId = Base64.encodeToString(cipherText, Base64.NO_WRAP);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }


                    // A card number must be exactly 10 characters and not all zeros. Example:
                    // "12345" fails the length test, and "0000000000" passes the length test but
                    // fails the zero test.
                    if (cardNumber.length() == 0) {

                        get_RC.setError("Enter Ration Card Number");
                    } else if (cardNumber.length() != 10) {
                        get_RC.setError(" Invalid Card Number");
                    }
                    else if (cardNumber.matches("^[0]+$")) {

                        get_RC.setError("Invalid Card Number");
                    }
                    else {
                        // Only reached after all three checks pass.
                        requestLogin();
                    }
                } else {
                    new DialogHelper().showDialog(LoginActivity.this,"Make Sure Internet is Connected",R.drawable.no_internet);
                }

            }
        });

    }
    /**
     * Walks every network the ConnectivityManager reports and returns true on the first one in the
     * CONNECTED state. A null manager or null array gives false.
     */
    public boolean isNetworkConnected() {

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int index = 0; index < allNetworkInfo.length; index++) {
                    if (allNetworkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;

    }


    /**
     * Shows the progress dialog, posts the encrypted card number and login id to securityURL, and
     * routes the reply by its "status" value.
     */
    public void requestLogin() {
        progressDialog.setMessage("Loading");

        progressDialog.show();
        // Set after show(), so the progress dialog cannot be dismissed by the user while the
        // request is running.
        progressDialog.setCancelable(false);
        StringRequest postRequest = new StringRequest(Request.Method.POST,securityURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                // These checks form one chain, so at most one of them shows a dialog, and JSON
                // parsing still runs after them.
                if (response.isEmpty()) {
                    new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database",R.drawable.data_error);
                } else if (response.contains("<br />")) {

                    new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database",R.drawable.data_error);
                } else if (response.contains("<HTML>")) {

                    new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database",R.drawable.data_error);
                } else if (TextUtils.isEmpty(response)) {
                    new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database",R.drawable.data_error);
                }

                String status = "success";
                try {
                    // Throws JSONException for empty, HTML or other non-JSON replies. The catch
                    // below handles that case.
                    JSONObject jsonobject = new JSONObject(response);
                    if (jsonobject.has("status")) {

                        // Trimmed before comparing, so surrounding whitespace from the server
                        // still matches.
                        status = jsonobject.getString("status").trim();


                        // "error" and "rcinvalid" share one message. "blocked", "pending" and
                        // "mobnull" each have their own. Any other value falls through to the last
                        // else.
                        if (status.equals("error")) {
                            new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database", R.drawable.data_error);
                        } else if (status.equals("rcinvalid")) {
                            new DialogHelper().showDialog(LoginActivity.this,"Ration Card Number Invalid or Not Seeded in our database",R.drawable.data_error);

                        } else if (status.equals("blocked")) {

                            new DialogHelper().showDialog(LoginActivity.this,"Your Account Is Temporally Locked", R.drawable.data_error);


                        } else if (status.equals("pending")) {

                            new DialogHelper().showDialog(LoginActivity.this,"Please try after a minute", R.drawable.pending);

                        }

                        else if (status.equals("mobnull")) {
                            new DialogHelper().showDialog(LoginActivity.this,"Mobile number is not seeded in our database!", R.drawable.nomob);
                        } else if (status.equals("success")){
                            // getJSONObject and getString throw if "data" or any of its keys is
                            // missing. The exception is caught below, which shows a dialog; the
                            // progress dialog is already dismissed.
                            JSONObject jsonobject_data = jsonobject.getJSONObject("data");
                            // These three values come from the "data" object and are forwarded as
                            // intent extras.
                            mobileNumber = jsonobject_data.getString("mobile_no");
                            url = jsonobject_data.getString("url");
                            userHash = jsonobject_data.getString("userHash");
                            // Passes along the preference-based URL, init hash, key and iv, so
                            // OTPActivity gets them without reading preferences again.
                            Intent myIntent = new Intent(LoginActivity.this, OTPActivity.class);
                            myIntent.putExtra("mycardno", cardNumber);
                            myIntent.putExtra("mymobileno", mobileNumber);
                            myIntent.putExtra("t_url", url);
                            myIntent.putExtra("t_userHash", userHash);
                            myIntent.putExtra("s_init_hash", initHash_string);
                            myIntent.putExtra("s_key", key_string);
                            myIntent.putExtra("s_iv", iv_string);
                            myIntent.putExtra("sec_url",securityURL);
                            startActivity(myIntent);
                            // Ends this screen, so back from the OTP screen does not return here.
                            finish();
                        } else {
                            // Unknown status values are logged with the full reply before the
                            // "Server Busy" dialog.
                            Log.e("ErrorCode", response);
                            new DialogHelper().showDialog(LoginActivity.this,"Server Busy", R.drawable.network_error);
                        }

                    } else {
                        // Reached when the reply is valid JSON without a "status" key.
                        new DialogHelper().showDialog(LoginActivity.this,"Server Updating.. Try again later",R.drawable.data_error);

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Shows "Server Busy" only for non-JSON replies the earlier chain did not
                    // report. Example: a plain "OK" reply is not empty and has no markers, so
                    // parsing fails and this dialog appears.
                    if (!TextUtils.isEmpty(response) && !response.contains("<br />") && !response.contains("<HTML>")) {
                        new DialogHelper().showDialog(LoginActivity.this,"Server Busy", R.drawable.network_error);
                    }
                }



            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the status flow, every VolleyError here shows "Network Error".
                progressDialog.dismiss();
                new DialogHelper().showDialog(LoginActivity.this,"Network Error",R.drawable.network_error);


            }

        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.login_inihash), initHash_string);
                params.put(getString(R.string.login_rcno), urRationcardnumber);
                params.put(getString(R.string.login_id), loginId);
                params.put(getString(R.string.sendOption), "1");
                return params;
            }
        };
        // Same queue replacement as the status flow: stop the old queue, then choose the stack by
        // whether the URL contains "https".
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if(securityURL.contains("https")) {
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(postRequest);

        int socketTimeout = 10000;

        // 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("Are you sure you want to exit?");
        adb.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.finishAffinity();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }



    /**
     * Exceptions are swallowed, so on failure the previous default factory stays in place. The new
     * factory applies only to HttpsURLConnection objects opened later that do not set their own
     * factory.
     */
    @SuppressLint("TrulyRandom")
    public static void initSslSocketFactory() {
        // Use the platform's default trust managers for certificate chain validation
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.log_main, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        Intent intent = null;

        // Opens MapsActivity with the extra map_activityname set to "login_map".
        if (id == R.id.action_item_map) {

            intent = new Intent(getApplicationContext(), MapsActivity.class);
            intent.putExtra("map_activityname","login_map");
            startActivity(intent);
            return true;

        }



        if (id == R.id.action_item_service) {

            // Hands the complaint URL from string resources to whatever app handles ACTION_VIEW.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.complaint_url)));
            startActivity(intent);
            return true;

        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop () {
        super.onStop();
        if (requestQueue != null) {
            // Cancels only requests in the current queue whose tag equals "TAG".
            requestQueue.cancelAll("TAG");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the current queue's dispatchers before the activity is torn down.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * An inner, non-static class, so it can call the enclosing activity's isNetworkConnected,
     * startActivity and finish.
     */
    public class MessageDialog {
        public void showRestartDialog(final Activity activity, String text, Integer icon) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the Restart button is the only way to leave the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);

            // set the custom dialog components -
            TextView text1 = (TextView) dialog.findViewById(R.id.text_dialog);
            text1.setText(text);

            ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            image.setImageResource(icon);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            dialogButton.setText("Restart");
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the tap does nothing and the dialog stays open.
                    if(isNetworkConnected()) {
                        dialog.dismiss();
                        // Starts Splash before this activity finishes.
                        Intent starterIntetn = new Intent(LoginActivity.this,Splash.class);
                        startActivity(starterIntetn);
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("first_time", true);
                        // The order sets the final content. The second editor clears everything
                        // and commits synchronously, then the first editor's pending put is
                        // applied. The preferences end up holding only first_time=true.
                        preferences.edit().clear().commit();
                        editor.apply();
                        // Closes this activity after Splash has been started.
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }
}
