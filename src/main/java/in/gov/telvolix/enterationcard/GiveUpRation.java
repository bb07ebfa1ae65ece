/*
 * Runs the screen where a card holder gives up or retakes ration for the ration card number kept
 * in shared preferences. On start it encrypts the device's ANDROID_ID with a key and IV taken from
 * native methods and posts it to the init endpoint, whose reply supplies a key, IV and hash stored
 * under member_keys, servc_iv and servc_init_hash. After the user confirms, fetchCardDetails,
 * sendOtp and submitGiveUp each post an activity name and values encrypted with those preferences
 * to the services endpoint. Each successful reply replaces member_keys with a new initKey, which
 * the next request then uses. The card-details dialog links the steps: it triggers sendOtp, checks
 * the typed OTP against otpKey, then calls submitGiveUp.
 */
package in.gov.telvolix.enterationcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.android.volley.NetworkError;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the first submit button; every other listener is an anonymous
 * class created inside the response handlers.
 */
public class GiveUpRation extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    EditText rationCardText;
    /**
     * Reassigned to the default shared preferences in several response handlers; every assignment
     * points to the same default store, so reads and writes stay consistent.
     */
    SharedPreferences preferences;
    String rationCardNo,storedRationCardNo;
    Button submitButton;
    /**
     * Plain activity names that the server uses to pick the operation; each one is encrypted with
     * the current member key before it is sent, never sent as it stands.
     */
    String getCardActivity="getgiveupcard",sendOtpActivity="giveupSendotp",saveActivity="savegiveup";

    ProgressDialog progressDialog;

    /**
     * Shared request state: the card reply fills ardNo, mobileNo and requireRation, the OTP reply
     * fills transNo, and submitGiveUp reads all of them.
     */
    String androidId,nativeIv,nativeKey,initKey,initIv,encryptedMobileNo,transNo,encryptedOtp,encryptedTransNo,encryptedArdNo,encryptedGiveUp,ardNo,mobileNo,requireRation;
    /**
     * Starts empty and is filled only by a successful sendOtp reply, so an OTP cannot match until
     * an OTP request has succeeded.
     */
    String otpKey="";


    String memberKey,enteredOtp,serviceIv,initHash,encryptedRationCardNo,encryptedDeviceId,serviceInitHash,encryptedActivity;

    EditText otpText;
    CheckBox declarationCheck;
    LinearLayout sendOtpLayout;
    Button finalSubmitButton;
    TextView giveUpText,ownerNameText,cardTypeText,currentStatusText,mobileNoText,ardNoText;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; null until the first
     * request is queued.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Both native values arrive Base64-encoded and are decoded in onCreate before use as the AES
     * key and IV for the device ID.
     */
    public native String getNativeKey();
    public native String getNativeiv();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_up_ration);

        // The toolbar's own title is cleared and a custom TextView inside it shows the screen name
        // instead.
        toolbar= findViewById(R.id.toolbarId);

        TextView name=toolbar.findViewById(R.id.activityNameText);

        toolbar.setTitle("");
        name.setText("Give Up Ration");

        setSupportActionBar(toolbar);

        // The up arrow is handled in onOptionsItemSelected, which returns to MainActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rationCardText=findViewById(R.id.rationcardNoTxt);

        submitButton=findViewById(R.id.buttonSubmit);
        submitButton.setOnClickListener(this);


        progressDialog=new ProgressDialog(this);

        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        preferences=sharedPreferences;
        // If rc_no was never stored, the literal "Error" is displayed and is also what later gets
        // encrypted as the card number.
        storedRationCardNo=sharedPreferences.getString("rc_no","Error");

        // Encodes the stored value to UTF-8 and decodes it back; for well-formed text the result
        // equals storedRationCardNo.
        byte[] rationCardNoBytes= storedRationCardNo.getBytes(StandardCharsets.UTF_8);

        rationCardNo=new String(rationCardNoBytes, StandardCharsets.UTF_8);

        rationCardText.setText(rationCardNo);

        // The card number is shown read-only because every request sends this stored value, not
        // anything the user types.
        rationCardText.setEnabled(false);

        // Each native string is Base64-decoded into text whose platform-default bytes become the
        // key and IV for encrypting the device ID.
        nativeKey=new String(Base64.decode(getNativeKey(),Base64.DEFAULT));
        nativeIv=new String(Base64.decode(getNativeiv(),Base64.DEFAULT));
        androidId= Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            // Argument order for CryptoUtils.aesEncrypt here and below is IV, key, then plaintext;
            // the ciphertext is Base64-encoded without line breaks so it fits in one form field.
            // On an exception only the stack trace is printed and encryptedDeviceId stays null.
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(nativeIv.getBytes(), nativeKey.getBytes(),androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must finish before fetchCardDetails or sendOtp run, because those read the key, IV and
        // hash it stores; until then the preference reads fall back to "Error".
        fetchInitKeys();



    }

    @Override
    public void onClick(View view) {
        // Only the first submit button is routed here; the final submit button inside the dialog
        // has its own listener.
        if(view==submitButton){

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm To Give Up Your Rationcard?");
            builder.setMessage("Are you sure?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The card lookup starts only after the user confirms; NO just cancels the
                    // dialog and nothing is sent.
                    fetchCardDetails();

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });

            builder.show();

        }
    }


    /**
     * Looks up the owner details for the stored card and shows them in a dialog that drives the
     * OTP and final submit steps. The key and IV come from preferences, so the values written by
     * fetchInitKeys or by the last successful reply are used.
     */
    public void fetchCardDetails(){

        memberKey=preferences.getString("member_keys","Error");

        serviceIv=preferences.getString("servc_iv","Error");

        serviceInitHash=preferences.getString("servc_init_hash","Error");

        try {
            // Both the activity name getgiveupcard and the card number are encrypted with the
            // current member key and service IV; the hash is sent as stored.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),getCardActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }



        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so the user cannot dismiss the spinner while the request is running;
        // every response and error path dismisses it.
        progressDialog.setCancelable(false);

        RequestQueue requestQueue= getRequestQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(response);
                    String status=resultObj.getString("status");
                    if(status.equals("success")){

                        // The reply carries a fresh initKey that overwrites member_keys, so the
                        // next request (sendOtp or submitGiveUp) must use this new key rather than
                        // the one just used.
                        memberKey=resultObj.getString("initKey");
                        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();

                        JSONObject data=resultObj.getJSONObject("data");
                        // owner_datas is an array, but only its first element is read below; an
                        // empty array makes getJSONObject(0) throw, which lands in the
                        // JSONException handler and shows Network Error.
                        JSONArray owner_datas=data.getJSONArray("owner_datas");

                        Rect displayRectangle = new Rect();
                        Window window =  getWindow();
                        // Gets the visible part of the window so the dialog can be sized against
                        // the usable screen area.
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(GiveUpRation.this,R.style.CustomPopup);

                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_give_upration, viewGroup, false);
                        // Sets the minimum size to a quarter of the visible frame; for a 1080 by
                        // 1920 frame that is 270 by 480 pixels.
                        dialogView.setMinimumWidth((int)(displayRectangle.width() * 1f/4.0));
                        dialogView.setMinimumHeight((int)(displayRectangle.height() * 1f/4.0));

                        builder.setView(dialogView);
                        final Dialog alertDialog = builder.create();

                        ownerNameText=dialogView.findViewById(R.id.ownerName);
                        cardTypeText=dialogView.findViewById(R.id.cardType);
                        currentStatusText=dialogView.findViewById(R.id.currentStatus);
                        mobileNoText=dialogView.findViewById(R.id.mobileNo);
                        ardNoText=dialogView.findViewById(R.id.ardNoTxt);
                        sendOtpLayout=dialogView.findViewById(R.id.sendOtp);
                        giveUpText=dialogView.findViewById(R.id.txtGiveUp);
                        finalSubmitButton=dialogView.findViewById(R.id.buttonFinalSubmit);
                        otpText=dialogView.findViewById(R.id.otpTest);
                        declarationCheck=dialogView.findViewById(R.id.chkDeclaration);

                        // optString returns an empty string for a missing key instead of throwing,
                        // so absent fields show as blank and requireRation becomes "".
                        ardNo=owner_datas.getJSONObject(0).optString("ard_no");
                        mobileNo=owner_datas.getJSONObject(0).optString("mobile_no");
                        requireRation=owner_datas.getJSONObject(0).optString("require_ration");


                        // Only the exact value N selects the give-up text; any other value,
                        // including an empty one, selects the retake text.
                        if(requireRation.equals("N")){

                            giveUpText.setText(R.string.giveupsubmit);
                        }else {

                            giveUpText.setText(R.string.giveupretake);
                        }

                        ownerNameText.setText(owner_datas.getJSONObject(0).optString("owner_name"));
                        cardTypeText.setText(owner_datas.getJSONObject(0).optString("priority_type"));
                        mobileNoText.setText(owner_datas.getJSONObject(0).optString("mobile_no"));
                        ardNoText.setText(owner_datas.getJSONObject(0).optString("ard_no"));
                        currentStatusText.setText(owner_datas.getJSONObject(0).optString("current_status"));


                        // Tapping the send-OTP area calls sendOtp, which fills otpKey and transNo
                        // for the final submit.
                        sendOtpLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                sendOtp();

                            }
                        });


                        finalSubmitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The typed OTP is kept in a field because submitGiveUp later
                                // encrypts it as secretcode.
                                enteredOtp=otpText.getText().toString();

                                // Checked before comparing because otpKey starts as an empty
                                // string; without this branch an empty entry would match before
                                // any OTP was sent.
                                if(enteredOtp.equals("")){

                                    otpText.setError("Please Enter Valid OTP");
                                }else if(otpKey.equals(enteredOtp)){
                                    // The entered OTP matches the key returned by the send-OTP request
                                    if(!declarationCheck.isChecked()){

                                        Toast.makeText(getApplicationContext(),"Please Tick the Declaration Statement",Toast.LENGTH_SHORT).show();
                                    }
                                    else {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                        builder.setTitle("Confirm? ");

                                        String text="Are you sure?";
                                        // When requireRation is N the default confirmation text is
                                        // replaced by the fixed message below.
                                        if(requireRation.equals("N")){
                                            text="\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d31\u0d47\u0d37\u0d7b \u0d15\u0d3e\u0d7c\u0d21\u0d3f\u0d28\u0d4d \u0d05\u0d1f\u0d41\u0d24\u0d4d\u0d24 \u0d06\u0d31\u0d41 \u0d2e\u0d3e\u0d38\u0d24\u0d4d\u0d24\u0d47\u0d15\u0d4d\u0d15\u0d4d \u0d31\u0d47\u0d37\u0d7b \u0d38\u0d3e\u0d27\u0d28\u0d19\u0d4d\u0d19\u0d7e \u0d32\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d32\u0d4d\u0d32!";
                                        }

                                        builder.setMessage(text);

                                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {


                                                // The give-up request is sent only after the OTP
                                                // matches, the declaration is ticked and this second
                                                // confirmation is accepted.
                                                submitGiveUp();

                                            }
                                        });

                                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                            }
                                        });

                                        builder.show();

                                    }
                                }else {

                                    // Any non-empty entry that differs from otpKey, including
                                    // every entry typed before an OTP was requested, ends here.
                                    DialogHelper messageDialog = new DialogHelper();
                                    messageDialog.showDialog(GiveUpRation.this, "Invalid OTP!!!", R.drawable.network_error);
                                }



                            }
                        });

                        // The dialog is shown only after all its views and listeners are bound, so
                        // no tap can reach an unset listener.
                        alertDialog.show();


                    }else if(status.equals("error")){

                        JSONObject data=resultObj.getJSONObject("data");
                        String errorMsg =data.getString("errorMessage");

                        // Server error texts are mapped: Invalid Activity is shown as Network
                        // Slow, Data not Found shows nothing, and any other text is shown as it
                        // stands.
                        if (errorMsg.equals("Invalid Activity")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(GiveUpRation.this, "Network Slow", R.drawable.network_error);
                        } else if (!errorMsg.equals("Data not Found")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(GiveUpRation.this, errorMsg, R.drawable.network_error);
                        }


                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper messageDialog = new DialogHelper();
                    // A malformed reply, or one missing a required key, is reported as Network
                    // Error instead of leaving the screen silent.
                    messageDialog.showDialog(GiveUpRation.this, "Network Error", R.drawable.network_error);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A NetworkError gets a dialog, a timeout gets a long toast, and any other failure
                // gets a dialog with empty text.
                if (error instanceof NetworkError) {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(GiveUpRation.this, "Network Error", R.drawable.network_error);
                }
                else if(error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(GiveUpRation.this, "", R.drawable.network_error);
                }
            }


        }){

            // Form parameters, each value encrypted with the server-issued key
            @Override

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> getMemberParam=new HashMap<>();

                // The encrypted fields are filled before the request is queued, and the initHash
                // is sent without encryption.
                getMemberParam.put("activity",encryptedActivity);
                getMemberParam.put("initHash",serviceInitHash);
                getMemberParam.put("rcNo",encryptedRationCardNo);

                return getMemberParam;


            }
        };

        // Allows a 50-second timeout per attempt with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);


    }


    /**
     * Obtains the session key, IV and hash from the init endpoint using the encrypted device ID.
     * It is called from onCreate and again from its own Retry button, and each call shows the
     * progress dialog.
     */
    public void fetchInitKeys(){

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);


        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.initUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {

                    JSONObject mainObj = new JSONObject(response);
                    // A reply without a status key is ignored; no keys are stored and no dialog
                    // appears.
                    if (mainObj.has("status")) {
                        String statusMsg = mainObj.getString("status").trim();

                        if (statusMsg.equals("success")) {
                            // Store the session key, IV and hash issued by the server
                            JSONObject resultObj = mainObj.getJSONObject("data");
                            // All three values are required; if any is missing, getString throws
                            // and, since that exception is only logged, nothing is stored.
                            initKey = resultObj.getString("initKey");
                            initIv = resultObj.getString("initIv");
                            initHash= resultObj.getString("initHash");
                            preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor=preferences.edit();
                            // The same three preference keys are read by fetchCardDetails, sendOtp
                            // and submitGiveUp; only member_keys is rewritten later, so the IV and
                            // hash stay as set here.
                            editor.putString("member_keys",initKey);
                            editor.putString("servc_iv",initIv);
                            editor.putString("servc_init_hash",initHash);
                            editor.apply();

                        } else {

                            // A non-success status shows a modal dialog that offers only Exit or
                            // Retry, because later requests cannot be encrypted without the init
                            // values.
                            final Dialog dialog = new Dialog(GiveUpRation.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.custom_two_btn);
                            TextView t1 = (TextView) dialog.findViewById(R.id.text_dialog);
                            t1.setText("Network Error");



                            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);

                            img.setImageResource(R.drawable.network_error);

                            Button btnYes = (Button) dialog.findViewById(R.id.btn_dialog1);
                            btnYes.setText("Exit");
                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Ends the whole process, not just this activity.
                                    System.exit(0);
                                }
                            });

                            Button btn = (Button) dialog.findViewById(R.id.btn_dialog);
                            btn.setText("Retry");
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Retry re-runs the whole init request, including a new
                                    // progress dialog and a new request on the shared queue.
                                    fetchInitKeys();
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
                // A NetworkError only dismisses the spinner and shows nothing; a timeout shows a
                // toast and other failures show a Network Error dialog.
                if (error instanceof NetworkError) {

                } else if(error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper messageDialog=new DialogHelper();
                    messageDialog.showDialog(GiveUpRation.this, "Network Error",R.drawable.network_error);
                }

            }
        })

        {

            @Override

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> loginParam = new HashMap<>();
                // The device ID is sent encrypted with the native key while the OS name and
                // version go as plain text.
                loginParam.put("deviceID",encryptedDeviceId);
                loginParam.put("deviceOs", "android");
                loginParam.put("version", "1.0");

                return loginParam;


            }
        };
        // Init uses a 30-second timeout, shorter than the 50 seconds used by the services
        // requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Sends the final give-up request with every value encrypted under the current member key. It
     * is reached only when the entered OTP equals otpKey, which only a successful sendOtp fills,
     * and in that same reply transNo is read as well.
     */
    public void submitGiveUp(){


        memberKey=preferences.getString("member_keys","Error");

        serviceIv=preferences.getString("servc_iv","Error");

        serviceInitHash=preferences.getString("servc_init_hash","Error");
        try {
            // Seven values are encrypted with the same IV and key; if any of them throws, the
            // remaining fields keep their earlier values (null if never set) and the request is
            // still sent.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedMobileNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), mobileNo.getBytes()), Base64.NO_WRAP);
            encryptedArdNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),ardNo.getBytes()), Base64.NO_WRAP);
            // requireRation, as read from the card details, is sent as the giveup value.
            encryptedGiveUp = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),requireRation.getBytes()), Base64.NO_WRAP);
            encryptedOtp = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),enteredOtp.getBytes()), Base64.NO_WRAP);
            encryptedTransNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(),transNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue= getRequestQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(response);
                    String status=resultObj.getString("status");
                    if(status.equals("success")){

                        // As with the other services requests, a successful reply rotates
                        // member_keys to the returned initKey.
                        memberKey=resultObj.getString("initKey");
                        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("member_keys",memberKey);
                        editor.apply();


                        // Passed to DialogHelper as the dialog's listener; its code opens
                        // MainActivity.
                        View.OnClickListener backButton=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                                startActivity(intent);

                            }
                        };

                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialogWithListener(GiveUpRation.this, "Your Request Is Submitted", R.drawable.ic_success, backButton);



                    }else if(status.equals("error")){

                        // Uses the same error-text mapping as fetchCardDetails: Invalid Activity
                        // becomes Network Slow and Data not Found is silent.
                        JSONObject data=resultObj.getJSONObject("data");
                        String errorMsg =data.getString("errorMessage");

                        if (errorMsg.equals("Invalid Activity")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(GiveUpRation.this, "Network Slow", R.drawable.network_error);
                        } else if (!errorMsg.equals("Data not Found")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(GiveUpRation.this, errorMsg, R.drawable.network_error);
                        }


                    }



                } catch (JSONException e) {
                    // Unlike fetchCardDetails, a parse failure here is only logged and the user
                    // sees no dialog.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A NetworkError shows nothing, a timeout shows a toast, and other failures show a
                // dialog with empty text.
                if (error instanceof NetworkError) {
                }
                else if(error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(GiveUpRation.this, "", R.drawable.network_error);
                }
            }


        }){

            @Override

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> getMemberParam=new HashMap<>();

                getMemberParam.put("activity",encryptedActivity);
                getMemberParam.put("initHash",serviceInitHash);
                // The parameter names differ from the lookup request (rationcardno here, rcNo
                // there), so each activity needs its own names.
                getMemberParam.put("rationcardno",encryptedRationCardNo);
                getMemberParam.put("giveup",encryptedGiveUp);
                getMemberParam.put("mobno",encryptedMobileNo);
                getMemberParam.put("ard_no",encryptedArdNo);
                getMemberParam.put("secretcode",encryptedOtp);
                getMemberParam.put("trans_no",encryptedTransNo);

                return getMemberParam;


            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }



    /**
     * Asks the server to send an OTP for the stored card and keeps the returned key and
     * transaction number for the final check and submit. It reads the same preference keys as the
     * other requests but puts them into the initKey, initIv and initHash fields.
     */
    public void sendOtp(){


        initKey=preferences.getString("member_keys","Error");

        initIv=preferences.getString("servc_iv","Error");

        initHash=preferences.getString("servc_init_hash","Error");
        try {
            // Encrypts the activity name giveupSendotp and the card number with the current member
            // key and service IV.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(initIv.getBytes(), initKey.getBytes(),sendOtpActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(initIv.getBytes(), initKey.getBytes(),rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue= getRequestQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(response);
                    String status=resultObj.getString("status").trim();
                    if(status.equals("success")){

                        // The rotated key is read from the top level of the reply, while the OTP
                        // key and transaction number come from its data object.
                        initKey=resultObj.getString("initKey");

                        JSONObject data=resultObj.getJSONObject("data");
                        // otpKey is what the final submit button compares the typed OTP against.
                        otpKey=data.getString("key");
                        // transNo is needed later by submitGiveUp, which encrypts it as trans_no.
                        transNo =data.getString("trans_no");

                        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("member_keys",initKey);
                        editor.apply();

                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialog(GiveUpRation.this, "OTP Send to Your Mobile Number",R.drawable.ic_success);


                    }
                    else if(status.equals("error")){

                        JSONObject data=resultObj.getJSONObject("data");
                        String errorMsg =data.getString("errorMessage");

                        // On a server error the dialog's listener leads back to MainActivity
                        // instead of leaving the user in the give-up dialog.
                        View.OnClickListener backButton=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                                startActivity(intent);

                            }
                        };

                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialogWithListener(GiveUpRation.this, errorMsg, R.drawable.network_error,backButton);

                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A NetworkError shows nothing, a timeout shows a toast, and other failures show a
                // dialog reading Error While Saving Data.
                if (error instanceof NetworkError) {
                }
                else if(error instanceof TimeoutError){

                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",Toast.LENGTH_LONG).show();
                }
                else {

                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(GiveUpRation.this, "Error While Saving Data", R.drawable.network_error);
                }
            }


        }){

            @Override

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> getMemberParam=new HashMap<>();

                getMemberParam.put("activity",encryptedActivity);
                // Sends the hash read into initHash in this method, which holds the same stored
                // value as serviceInitHash.
                getMemberParam.put("initHash",initHash);
                getMemberParam.put("rcNo",encryptedRationCardNo);



                return getMemberParam;


            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar up arrow, goes back to MainActivity and finishes
        // this activity.
        Intent intent= new Intent(this,MainActivity.class);

        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        // Back starts MainActivity explicitly and finishes this screen rather than relying on the
        // back stack.
        Intent intent= new Intent(this,MainActivity.class);

        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so that pending requests are dropped once the activity is gone; the
        // check covers the case where no request was ever queued.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates one queue per activity on first use, built with the application context rather than
     * the activity, and returns the same queue afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

}
