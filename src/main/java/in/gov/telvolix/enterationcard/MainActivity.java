/*
 * Shows the signed-in card holder's main screen. It reads encrypted session values from the
 * default SharedPreferences and decrypts them with keys that come from a native library as Base64
 * text. It then re-encrypts identifiers and posts them with Volley to load card, commodity, family
 * and recent-application data. onCreate checks the stored values, derives keys and wires the
 * views, then calls loadApplications and loadCardData; swipe-to-refresh repeats those two calls.
 * The drawer opens an application-number search, other screens, or a logout confirmation that
 * clears the preferences and returns to Splash. Two request queues are created on first use and
 * stopped in onDestroy, and most fields are shared mutable state between these flows.
 */
package in.gov.telvolix.enterationcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every drawer tap once
 * onCreate has registered it in the connected branch.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The drawer and its toggle exist only after the main layout is inflated in the connected
     * branch of onCreate; in the other branches they stay null.
     */
    private DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle toggle;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Typeface loaded in onCreate and applied to the family-details heading when family data
     * arrives.
     */
    Typeface anjali;
    ScrollView bookBackgroundData;
    RelativeLayout invis_cardHolders;
    /**
     * View references looked up in onCreate after the main layout is set; they stay null whenever
     * onCreate shows the splash layout instead, and the error path of loadCardData swaps the
     * content view away while these fields still point at the old views.
     */
    LinearLayout recentApplItemLayout, recentApplDataLayout, recentApplLayout, cardDetailsLayout, showAvailedValue1, fam_mmbers_id, availedRation, tooltip_lnr1, tooltip_lnr2;
    ImageView appli_img_sts, userImg1, userImage;
    TextView cardNumber, totalMembers, ardNumber, tsoNameText, ownerName, head22, availedHeader, availedText, txt_tgl_back, cardTypeText,
            cardNoTxt, cardMemberText, cardOwnerText, txt_ration_details, cardTypeTxt, txt_application_status, txt_family_members, userName,
            fab_txt, fab_txt1, fab_txt2;
    FrameLayout frame;
    private FloatingActionButton screen;
    /**
     * Animations loaded once in onCreate and reused; rot2, blink, upDown, upDown1, rot1 and
     * rotation drive the floating button in loadApplications, animation1 fades in the card area.
     */
    Animation animation1, rot1, rot2, upDown, upDown1, rotation, blink;
    /**
     * Two mirrored horizontal bobbing animations, 0 to 30 px and 30 to 0 px, so the two tooltip
     * labels move in opposite directions.
     */
    TranslateAnimation transAnimMtoR, transAnimRtoM;
    /**
     * Adapters are rebuilt from the shared lists each time a popup opens or a response arrives, so
     * they always wrap the current list objects.
     */
    private RecyclerView.Adapter familyMemberAdapter, commodityAdapter, availedAdapter;
    RecyclerView.LayoutManager recyclerLayoutManager;
    /**
     * Lists created once in onCreate; the card-data response clears the first three before
     * refilling them, while items are only ever appended to applicationList.
     */
    private List<AvailedCommodity> availedList;
    private List<FamilyMember> familyMembers;
    private List<CommodityItem> commodityList;
    private List<ApplicationItem> applicationList;
    /**
     * Holds whichever queue was chosen for the most recent request; each request method reassigns
     * it from httpsQueue or plainQueue before adding.
     */
    RequestQueue requestQueue;
    /**
     * Created lazily by httpsQueue and plainQueue and stopped in onDestroy; the https one uses
     * httpStack, the other Volley's default stack.
     */
    private RequestQueue httpsRequestQueue, plainRequestQueue;
    /**
     * Built in onCreate from SslUtils before any request runs, because httpsQueue passes it to
     * Volley on first use.
     */
    HurlStack httpStack;
    /**
     * progressDialog blocks the screen during loadCardData and is dismissed by its listeners and
     * by restartActivity; loadingDialog is created in onCreate and shown only by logout.
     */
    ProgressDialog progressDialog, loadingDialog;
    /**
     * Three kinds of String state: values read from preferences with "Error" as the missing
     * marker, values decrypted or decoded from them and from the native keys, and reply fields
     * that each response overwrites. Both the search dialog and the recent-application section
     * write applNo, applDate, entry, verify, approve, issue, reject and serviceName.
     */
    String appViewUrl, logoutUrl, thirdUrl, decryptedThirdUrl, allApplData, userHash, rcNoResponse, otpResponse, encryptedMobileNo, mobileNo,
            plainOtp, androidId, langCode, fileSearchUrl, init_hash, appDateKey, appDataIv, secretKey, secretIv, decryptKey, divKey, commodityDivKey,
            encOtp, encMobileNo, encDeviceIdPayload, encRcNoPayload, encDeviceId, encRcNoApp, applicationNo, encAppNo, logOutStatus,
            applNo, applDate, applCardNumber, applicantName, applStatus, entry, verify, approve, issue, reject, serviceName, tsoCode, tsoName,
            rcNumber, cardType, totalMember, ardNuumber, tsoNameCard, tsoName2, userName2, ownerPhoto;
    /**
     * Local version number compared with the server's versionNo in loadCardData; a larger server
     * value triggers the update prompt.
     */
    float vernCode = 1.0f;

    static {
        // Runs when the class is loaded, before any native getter can be called; if the library
        // cannot be loaded, class initialisation fails and the activity cannot start.
        System.loadLibrary("keys");
    }

    /**
     * Hashes the UTF-8 bytes of data with SHA-256 and returns 64 lowercase hex characters, two per
     * digest byte. Any failure, including a null argument, surfaces as a RuntimeException wrapping
     * the cause. onCreate uses it twice to derive an AES key string and IV string from the
     * decrypted OTP.
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(data.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a negative byte into 0 to 255; for example byte -1
                // becomes 255 and gives "ff", where the raw int would give "ffffffff".
                String hex = Integer.toHexString(0xff & hash[i]);
                // Pads single-digit values so each byte contributes exactly two characters; byte
                // 0x0a gives "a", which becomes "0a".
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Replaces the process-wide default socket factory used by HttpsURLConnection with one from a
     * fresh SSL context. Any exception is swallowed, leaving the previous default in place.
     * onCreate calls it only in its connected branch.
     */
    @SuppressLint("TrulyRandom")
    public static void initSslSocketFactory() {
        try {
            // Keeps the platform's default trust managers and hostname verification
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context fall back to the platform defaults, and
            // the SecureRandom seeds the handshake randomness.
            sc.init(null, null, new SecureRandom());
            // Static setter, so it affects every HttpsURLConnection opened afterwards in the
            // process that does not set its own factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    /**
     * Recreates this screen by finishing it and starting the same intent again, so onCreate
     * rereads preferences and reissues both loads. The progress dialog is dismissed first so no
     * window is left attached to the finishing activity.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Reuses the intent that launched this activity, so any extras it carried are passed to
        // the new instance unchanged.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        // Must follow startActivity so the zoom animations apply to this transition instead of the
        // default one.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Returns the queue backed by the custom HurlStack, creating it on first call. httpStack must
     * already be set by onCreate, so only call this after onCreate has run.
     */
    private RequestQueue httpsQueue() {
        if (httpsRequestQueue == null) {
            httpsRequestQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);
        }
        return httpsRequestQueue;
    }

    /**
     * Returns a queue on Volley's default stack, creating it on first call; the availed-commodity
     * GET requests always go here whatever the URL's scheme.
     */
    private RequestQueue plainQueue() {
        if (plainRequestQueue == null) {
            plainRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return plainRequestQueue;
    }

    /**
     * Stops both queues if they were created so no further requests are dispatched from them after
     * the activity is gone; the null checks cover queues never used.
     */
    @Override
    protected void onDestroy() {
        if (httpsRequestQueue != null) {
            httpsRequestQueue.stop();
        }
        if (plainRequestQueue != null) {
            plainRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Each native getter returns Base64 text that onCreate decodes into a String field; this one
     * becomes secretKey, which encrypts the searched application number.
     */
    public native String getNativeKey1();

    /**
     * Decoded into divKey, which onCreate passes together with decryptKey to
     * CryptoUtils.decryptBase64 for every stored encrypted preference.
     */
    public native String getNativeDiv();

    /**
     * Decoded into decryptKey, the second value given to CryptoUtils.decryptBase64 for the stored
     * preferences.
     */
    public native String getNativeDKey1();

    /**
     * Decoded into the field secretIv, used with secretKey only for the application-number search;
     * onCreate declares a local of the same name that hides the field.
     */
    public native String getNativeiv();

    /**
     * Decoded into commodityDivKey, which loadCardData prefixes to the card number to build the
     * availed-commodity GET URL.
     */
    public native String getNativeDivCommodity();

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

    }

    /**
     * Handles drawer taps with independent id checks, so exactly one block runs for a known id and
     * none for an unknown one. Every path ends by closing the drawer and returning true, even
     * after the about item has finished the activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The search dialog is only built when a network is connected; otherwise a no-internet
        // message is shown and nothing else happens.
        if (id == R.id.app_search_item) {
            if (isNetworkConnected()) {
                // A new search dialog is built on every tap; its views are captured as final
                // locals so the click and response listeners can change them later.
                final android.app.Dialog applicationstatusDialog = new android.app.Dialog(this);
                applicationstatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                applicationstatusDialog.setContentView(R.layout.application_sia_popup);
                // The transparent window background lets the custom layout's own shape show
                // instead of the default dialog frame.
                applicationstatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText application_no = (EditText) applicationstatusDialog.findViewById(R.id.application_no);

                final ImageButton search_icon = (ImageButton) applicationstatusDialog.findViewById(R.id.search_icon);
                final ImageView closebutton = (ImageView) applicationstatusDialog.findViewById(R.id.closebutton);
                final RelativeLayout relat = (RelativeLayout) applicationstatusDialog.findViewById(R.id.relativeLayout);
                final RelativeLayout cstm_dilg_img = (RelativeLayout) applicationstatusDialog.findViewById(R.id.cstm_dilg_img1);

                closebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applicationstatusDialog.dismiss();
                    }
                });
                Button appli_submit = (Button) applicationstatusDialog.findViewById(R.id.appli_submit);

                appli_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainActivity.this.isNetworkConnected()) {
                            // The entry is read at click time, so each submit uses the current
                            // text; it is encrypted before validation runs, so even rejected input
                            // goes through aesEncrypt.
                            applicationNo = application_no.getText().toString();
                            try {
                                applicationNo = application_no.getText().toString();
                                // Encrypts with the native-derived secretKey and the field
                                // secretIv, not the OTP-derived pair from onCreate, and
                                // Base64-encodes without line breaks so the value fits in one form
                                // field. A failure only prints the stack trace, and validation
                                // still runs.
                                byte[] encAppNo1 = CryptoUtils.aesEncrypt(secretIv.getBytes(), secretKey.getBytes(), applicationNo.getBytes());
                                encAppNo = Base64.encodeToString(encAppNo1, Base64.NO_WRAP);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Validation rejects three cases: empty input, more than 15
                            // characters, and input made only of zeros. Example: "00000" fails the
                            // zeros check, "0012" passes all three and starts the search.
                            if (applicationNo.length() == 0) {

                                application_no.setError("Please Enter the Application Number");
                            } else if (applicationNo.length() > 15) {
                                application_no.setError("Invalid Application Number ");


                            } else if (applicationNo.matches("^[0]+$")) {

                                application_no.setError("Invalid Application Number ");


                            } else {


                                // Hides the form and shows the search icon as a spinner; these
                                // views stay hidden until the dialog is dismissed by a listener
                                // below.
                                relat.setVisibility(View.GONE);
                                cstm_dilg_img.setVisibility(View.GONE);
                                closebutton.setVisibility(View.GONE);
                                search_icon.setVisibility(View.VISIBLE);

                                // Made non-cancelable while waiting, so only the response or error
                                // listener closes it; the close button is already hidden.
                                applicationstatusDialog.setCancelable(false);


                                // One full turn every 4000 ms around the icon's centre, repeating
                                // until the view is hidden or the dialog goes away.
                                final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotateAnim.setInterpolator(new LinearInterpolator());
                                rotateAnim.setDuration(4000);
                                rotateAnim.setRepeatCount(Animation.INFINITE);

                                search_icon.startAnimation(rotateAnim);

                                // The Handler is created on the UI thread, so the request is built
                                // and queued there after a fixed 2000 ms pause, and the spinner
                                // animation is restarted inside it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        rotateAnim.setInterpolator(new LinearInterpolator());
                                        rotateAnim.setDuration(4000);
                                        rotateAnim.setRepeatCount(Animation.INFINITE);

                                        search_icon.startAnimation(rotateAnim);

                                        // POSTs form parameters from getParams; both listeners run
                                        // on the UI thread and first close the waiting dialog.
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, fileSearchUrl, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {


                                                applicationstatusDialog.dismiss();
                                                search_icon.setVisibility(View.INVISIBLE);


                                                if (response != null) {
                                                    try {
                                                        // Volley's StringRequest decodes bodies with the
                                                        // charset from Content-Type and falls back to
                                                        // ISO-8859-1 when none is given. Encoding back to
                                                        // ISO-8859-1 and decoding as UTF-8 recovers UTF-8
                                                        // text, so the bytes C3 A9 read as two characters
                                                        // become one accented letter. This only holds when
                                                        // the reply declares no charset or ISO-8859-1.
                                                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // An HTML fragment is treated as not found; the JSON
                                                // parse below then fails, and the catch skips its
                                                // own dialog because it checks for the same marker.
                                                if (response.toString().contains("<br />")) {

                                                    DialogHelper dialogHelper = new DialogHelper();
                                                    dialogHelper.showDialog(MainActivity.this, "No Application Found", R.drawable.no_data);
                                                }

                                                // An empty body shows a dialog whose Retry recreates
                                                // the activity and whose exit ends the process; the
                                                // JSON parse of the empty string then throws, and
                                                // the catch adds nothing because it also checks for
                                                // emptiness.
                                                if (TextUtils.isEmpty(response)) {
                                                    final Dialog dialog = new Dialog(MainActivity.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setCancelable(false);
                                                    dialog.setContentView(R.layout.custom_logout);
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    TextView tex = (TextView) dialog.findViewById(R.id.txt_file_path);
                                                    TextView tex1 = (TextView) dialog.findViewById(R.id.custom_logout_head);
                                                    tex.setText("Something went wrong");
                                                    tex1.setText("We can't process your request");

                                                    Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                                                    btn_cancel.setText("Retry");
                                                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // Recreates the whole activity rather than resending
                                                            // one request, so both main loads run again.
                                                            restartActivity();
                                                        }
                                                    });

                                                    Button btn_okay = (Button) dialog.findViewById(R.id.btn_okay);
                                                    btn_okay.setText("exit");
                                                    btn_okay.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                            // Ends the process, not just this screen, after
                                                            // closing the dialog.
                                                            System.exit(0);
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                                // Starts as an empty string so the comparisons in
                                                // the catch block work even when parsing fails
                                                // before status is read.
                                                String status = "";
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);


                                                    if (jsonObject.has("status")) {

                                                        // "error" and "appinvalid" show their dialog, but
                                                        // execution continues to appl_status and appData. If
                                                        // such a reply lacks those keys, getString throws
                                                        // and the JSONException handler below stops further
                                                        // processing, so only that dialog remains; any other
                                                        // reply lacking them gets the not-found dialog there.
                                                        status = jsonObject.getString("status");

                                                        if (status.equals("error")) {
                                                            DialogHelper dialogHelper = new DialogHelper();
                                                            dialogHelper.showDialog(MainActivity.this, "No Application Found", R.drawable.no_data);
                                                        } else if (status.equals("appinvalid")) {
                                                            DialogHelper dialogHelper = new DialogHelper();
                                                            dialogHelper.showDialog(MainActivity.this, "Application Number is  Invalid", R.drawable.no_data);

                                                        }
                                                        // Read after the error checks; when it is missing,
                                                        // getString throws and everything below in this try
                                                        // is skipped.
                                                        applStatus = jsonObject.getString("appl_status");
                                                        Log.e("getStatus", applStatus);
                                                        JSONArray parentArray = jsonObject.getJSONArray("appData");
                                                        // Only the last appData element is kept, because
                                                        // each one overwrites the same fields. An empty array
                                                        // shows the not-found dialog below.
                                                        for (int i = 0; i < parentArray.length(); i++) {


                                                            JSONObject finalObject = parentArray.getJSONObject(i);
                                                            applNo = finalObject.getString("applno");

                                                            applDate = finalObject.getString("appldate");
                                                            applCardNumber = finalObject.getString("rcardnumber");
                                                            applicantName = finalObject.getString("name");
                                                            entry = finalObject.getString("entry");
                                                            verify = finalObject.getString("verify");
                                                            approve = finalObject.getString("approve");
                                                            issue = finalObject.getString("issue");
                                                            reject = finalObject.getString("reject");
                                                            serviceName = finalObject.getString("service");
                                                            tsoCode = finalObject.getString("tsocode");
                                                            tsoName = finalObject.getString("tsoname");

                                                        }
                                                        // Shows the status dialog only when the array had at
                                                        // least one entry and the last one is not the
                                                        // server's "no_data" marker. With an empty array the
                                                        // loop assigns nothing, and the length check keeps
                                                        // an older applNo from being shown.
                                                        if (parentArray.length() > 0 && !applNo.equals("no_data")) {

                                                            // A new non-cancelable dialog that hides the search
                                                            // dialog's name; the search dialog was already
                                                            // dismissed at the top of the listener.
                                                            final android.app.Dialog applicationstatusDialog = new android.app.Dialog(MainActivity.this);
                                                            applicationstatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            applicationstatusDialog.setCancelable(false);
                                                            applicationstatusDialog.setContentView(R.layout.applictn_status_main);
                                                            applicationstatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            TextView popupAppliService = (TextView) applicationstatusDialog.findViewById(R.id.popup_appli_srvcname);
                                                            TextView popupAppliNo = (TextView) applicationstatusDialog.findViewById(R.id.poup_appli_no);
                                                            TextView applicationStatus = (TextView) applicationstatusDialog.findViewById(R.id.popup_appli_status);
                                                            TextView popupAppliDate = (TextView) applicationstatusDialog.findViewById(R.id.popup_applo_date);
                                                            TextView ownserNameScreen = (TextView) applicationstatusDialog.findViewById(R.id.popup_appli_name);

                                                            popupAppliService.setText(serviceName);
                                                            popupAppliNo.setText(applNo);
                                                            popupAppliDate.setText(applDate);
                                                            ownserNameScreen.setText(applicantName);

                                                            // A reject flag of "1" overrides the server's status
                                                            // text, so a rejected application always reads
                                                            // "Rejected" whatever appl_status says.
                                                            if (reject.equals("1")) {
                                                                applicationStatus.setText("Rejected");
                                                            } else {
                                                                applicationStatus.setText(applStatus);
                                                            }
                                                            Button okButtonPressed = (Button) applicationstatusDialog.findViewById(R.id.popup_appli_btn_dialog);
                                                            okButtonPressed.setOnClickListener(new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View view) {
                                                                    applicationstatusDialog.dismiss();
                                                                }
                                                            });
                                                            applicationstatusDialog.show();

                                                        } else {

                                                            DialogHelper dialogHelper = new DialogHelper();
                                                            dialogHelper.showDialog(MainActivity.this, "No Application Found", R.drawable.no_data);
                                                        }


                                                    } else {
                                                        DialogHelper dialogHelper = new DialogHelper();
                                                        dialogHelper.showDialog(MainActivity.this, "No Application Found", R.drawable.no_data);

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Shows the not-found dialog only when no other
                                                    // dialog already covered the case: not for an empty
                                                    // or HTML reply, and not after an "error" or
                                                    // "appinvalid" status. Example: a reply with status
                                                    // "error" and no appl_status throws at appl_status,
                                                    // status is "error", so only the first dialog
                                                    // appears.
                                                    if (!TextUtils.isEmpty(response) && !response.contains("<br />") && !status.equals("error") && !status.equals("appinvalid")) {
                                                        DialogHelper dialogHelper = new DialogHelper();
                                                        dialogHelper.showDialog(MainActivity.this, "No Application Found", R.drawable.no_data);
                                                    }
                                                }


                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Closes the waiting dialog for any failure, so the
                                                // form does not come back; the user has to open
                                                // search again from the drawer.
                                                applicationstatusDialog.dismiss();

                                                // Only these six Volley error types show the network
                                                // dialog; any other VolleyError just closes the
                                                // search dialog silently.
                                                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                                                    DialogHelper dialogHelper = new DialogHelper();
                                                    dialogHelper.showDialog(MainActivity.this, "Network Error", R.drawable.network_error);
                                                    applicationstatusDialog.dismiss();

                                                }
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("initHash", init_hash);
                                                params.put("app_no", encAppNo);


                                                return params;
                                            }
                                        };
                                        // The custom HurlStack is chosen whenever the URL contains
                                        // "https" anywhere, not only as its scheme; otherwise
                                        // Volley's default stack is used. Each search reuses the
                                        // activity's RequestQueue for that stack.
                                        if (fileSearchUrl.contains("https")) {
                                            requestQueue = httpsQueue();
                                        } else {
                                            requestQueue = plainQueue();
                                        }

                                        // Each search reuses the same queue, so consecutive
                                        // searches share its worker threads and its cache.
                                        requestQueue.add(stringRequest);
                                        // Sets a 10 s initial timeout with Volley's default retry
                                        // count and backoff multiplier for the search request.
                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                10000,
                                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    }
                                }, 2000);


                            }
                        } else {
                            // When offline at submit time, the search dialog stays open with the
                            // entered text and a separate no-internet message appears.
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(MainActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                        }
                    }
                });

                applicationstatusDialog.show();
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showDialog(MainActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
            }

        }
        // Opens the map screen without finishing this one, so Back returns here.
        if (id == R.id.serachNearest_item) {

            Intent ukm = new Intent(this, MapsActivityTest.class);
            startActivity(ukm);
        }

        // The Aadhaar and e-services items both open LoginEServices; this one starts it from the
        // activity context, the other from the application context.
        if (id == R.id.adhaar_item) {
            Intent intent = new Intent(MainActivity.this, LoginEServices.class);
            startActivity(intent);
        }
        // Finishes this activity after starting Appinfo, so Back from that screen does not return
        // here and onDestroy will stop the queues.
        if (id == R.id.about_item) {
            Intent intent = new Intent(this, Appinfo.class);
            startActivity(intent);
            finish();

        }
        if (id == R.id.eServices_item) {


            // Uses the application context to start the activity instead of this activity.
            Intent intent = new Intent(getApplicationContext(), LoginEServices.class);
            startActivity(intent);

        }

        // Asks for confirmation first; the network is only checked when the user confirms, and
        // logout runs only if a network is connected at that moment.
        if (id == R.id.logout_item) {

            final android.app.Dialog dialog = new android.app.Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Non-cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_logout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tex = (TextView) dialog.findViewById(R.id.txt_file_path);
            tex.setText("Are You sure");
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button btn_okay = (Button) dialog.findViewById(R.id.btn_okay);
            btn_okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Being offline shows a message and skips logout, leaving the user signed in
                    // with all preferences intact.
                    if (MainActivity.this.isNetworkConnected() == false) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(MainActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                    } else {

                        logout();
                    }
                }
            });
            dialog.show();
        }


        // Closes the drawer after every item, including unknown ids and items that started another
        // activity.
        DrawerLayout drawable = (DrawerLayout) findViewById(R.id.drawer_layoutcard);
        drawable.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Returns true if any network the ConnectivityManager reports is in the CONNECTED state, and
     * false when there is no manager, no list, or no connected entry. This only reflects the
     * device's link state, not whether the servers answer.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

        if (cm != null) {
            // getAllNetworkInfo lists every network type the framework knows, so a single
            // connected network anywhere is enough.
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null)
                for (int ni = 0; ni < netInfo.length; ni++)
                    if (netInfo[ni].getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;
    }

    /**
     * Inner, not static, so it can call this activity's isNetworkConnected and restartActivity; it
     * takes the activity as a parameter only to own the dialog window.
     */
    public class RetryDialog {
        /**
         * Shows a non-cancelable message with an image; its button does nothing while offline and,
         * once connected, closes the dialog and recreates the activity.
         */
        public void showRetryDialog(Activity activity, String message, Integer imageResource) {

            final android.app.Dialog dialog = new android.app.Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);
            TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
            tex.setText(message);
            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            img.setImageResource(imageResource);
            Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
            btn_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while offline are ignored and the dialog stays, since it cannot be
                    // cancelled by Back or an outside touch.
                    if (MainActivity.this.isNetworkConnected() == true) {
                        dialog.dismiss();
                        restartActivity();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Used when stored session data is unusable or the server rejects the session; its button
     * signs the user out locally without calling the logout service.
     */
    public class LogoutErrorDialog {
        /**
         * Non-cancelable dialog whose button, once a network is connected, starts Splash, wipes
         * the default preferences and finishes this activity; offline taps do nothing.
         */
        public void showLogoutDialog(Activity activity, String message, Integer imageResource) {

            final android.app.Dialog dialog = new android.app.Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);
            TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
            tex.setText(message);
            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            img.setImageResource(imageResource);
            Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
            // Relabels the shared one-button layout's button, since the same layout is used by
            // RetryDialog with its default text.
            btn_dialog.setText("Logout");
            btn_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is cleared while offline, so the stored session survives until a
                    // connected tap.
                    if (MainActivity.this.isNetworkConnected() == true) {
                        dialog.dismiss();
                        // Splash is started before the preferences are wiped; the commits below
                        // are synchronous, and the apply only follows them.
                        Intent intent = new Intent(MainActivity.this, Splash.class);
                        startActivity(intent);

                        SharedPreferences prefs;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        final SharedPreferences.Editor editor = prefs.edit();
                        // This editor is applied last, after clear() has committed, so the net
                        // result is preferences holding only first_time=true; calling apply before
                        // clear would lose that value.
                        editor.putBoolean("first_time", true);

                        SharedPreferences rcno = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        rcno.edit().remove("rc_no").commit();


                        SharedPreferences otp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        otp.edit().remove("otp").commit();


                        SharedPreferences lang_code = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        lang_code.edit().remove("lang_code").commit();

                        // clear() removes every key in the default preferences, including the
                        // three removed one by one just above.
                        prefs.edit().clear().commit();
                        // Runs after the clear has committed, so first_time=true is written into
                        // the now-empty preferences.
                        editor.apply();


                        finish();
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Shows a blocking dialog and POSTs the session identifiers to logoutUrl; on a "success"
     * status it wipes the default preferences and returns to Splash, otherwise it shows an error
     * and the user stays signed in. loadingDialog is created only in the connected branch of
     * onCreate, and logout is reached only from the drawer or from loadCardData dialogs, which
     * exist only after that branch.
     */
    public void logout() {
        // Reuses the single loadingDialog created in onCreate; cancelling is disabled so the user
        // waits for a reply or an error.
        loadingDialog.setTitle("Please Wait");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Log.e("LogoutURL", logoutUrl);

        // Uses Volley's default retry policy, since none is set here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, logoutUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A body that is not JSON, or has no status, leaves logOutStatus as it was; on
                    // a first logout that is null, which leads to the busy message below.
                    JSONObject jsonObject = new JSONObject(response);
                    logOutStatus = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed before any branch so every outcome removes the waiting dialog.
                loadingDialog.dismiss();

                // An empty body counts as a network error and returns before any preference is
                // touched.
                if (TextUtils.isEmpty(response)) {

                    loadingDialog.dismiss();
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(MainActivity.this, "Network Error", R.drawable.network_error);
                    return;
                }
                response = response.trim();

                // The constant is on the left so a null logOutStatus compares false instead of
                // throwing.
                if ("success".equals(logOutStatus)) {

                    Toast.makeText(MainActivity.this, "Logout Successful", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainActivity.this, Splash.class);
                    startActivity(intent);

                    SharedPreferences prefs;
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final SharedPreferences.Editor editor = prefs.edit();
                    // Same ordering as in LogoutErrorDialog: this put is applied after the clear
                    // below has committed, so only first_time=true remains.
                    editor.putBoolean("first_time", true);

                    SharedPreferences rcno = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    rcno.edit().remove("rc_no").commit();


                    SharedPreferences otp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    otp.edit().remove("otp").commit();


                    SharedPreferences lang_code = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    lang_code.edit().remove("lang_code").commit();

                    SharedPreferences lang_code_global = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    lang_code_global.edit().remove("languagecode").commit();

                    SharedPreferences t_url = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    t_url.edit().remove("t_url").commit();

                    SharedPreferences cardno = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    cardno.edit().remove("cardno").commit();

                    SharedPreferences mnob = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    mnob.edit().remove("mob_no").commit();


                    SharedPreferences userhash = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    userhash.edit().remove("userhash").commit();

                    SharedPreferences logouturl = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    logouturl.edit().remove("logouturl").commit();


                    SharedPreferences appkey = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    appkey.edit().remove("appkey").commit();

                    SharedPreferences appiv = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    appiv.edit().remove("appiv").commit();


                    SharedPreferences filesearch_url = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    filesearch_url.edit().remove("filesearch_url").commit();


                    SharedPreferences initHash = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    initHash.edit().remove("s_init_hash").commit();

                    SharedPreferences generalAppNo = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    generalAppNo.edit().remove("general_AppNo").commit();

                    SharedPreferences applicationStatus = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    applicationStatus.edit().remove("application_status").commit();


                    SharedPreferences userNameEservice = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    userNameEservice.edit().remove("userNameEservice").commit();

                    SharedPreferences userNameEPassword = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    userNameEPassword.edit().remove("userNameEPassword").commit();

                    // Removes every key, so the individual removals above make no difference to
                    // the final state, and the values loadCardData saved are dropped too.
                    prefs.edit().clear().commit();
                    // Applies first_time=true after the clear, so the next start sees a fresh
                    // install state with that flag set.
                    editor.apply();


                    finish();
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(MainActivity.this, "Server busy please try again", R.drawable.network_error);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is dismissed for every error type, including those that show no
                // message.
                loadingDialog.dismiss();

                // Same six error types as elsewhere; other failures leave the user on this screen
                // with no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(MainActivity.this, "Network Error", R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends userHash as stored, and the device id and card number encrypted in
                // onCreate with the key and IV derived from the OTP.
                Map<String, String> params = new HashMap<>();

                params.put("userHash", userHash);
                params.put("deviceID", encDeviceIdPayload);
                params.put("rc_no", encRcNoPayload);


                return params;
            }
        };

        // The https check matches the text anywhere in the URL, as in the search request.
        if (logoutUrl.contains("https")) {
            requestQueue = httpsQueue();
        } else {
            requestQueue = plainQueue();
        }

        // Queued without setting a retry policy, so Volley's defaults apply.
        requestQueue.add(stringRequest);


    }

    /**
     * Asks before leaving instead of going back, so Back never simply closes this screen.
     */
    @Override
    public void onBackPressed() {

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("Are you sure you want to exit?");
        alertDialogBuilder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the app is left rather than returning to an earlier screen.
                finishAffinity();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Decodes the native keys, reads the stored session values and picks one of three layouts. If
     * any stored value is missing, it shows the splash layout with a logout dialog; if offline,
     * the splash layout with a retry dialog. Otherwise it decrypts values, derives payload
     * ciphertexts, wires the views, applies the chosen language and starts both loads. Every later
     * request reads the fields set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base64-decodes the native values and builds Strings with the platform default charset;
        // these two keys are needed before any stored preference can be decrypted.
        decryptKey = new String(Base64.decode(getNativeDKey1(), Base64.DEFAULT));
        divKey = new String(Base64.decode(getNativeDiv(), Base64.DEFAULT));
        commodityDivKey = new String(Base64.decode(getNativeDivCommodity(), Base64.DEFAULT));
        // Must be set before the first httpsQueue call, which happens when loadApplications or
        // loadCardData run further down.
        httpStack = SslUtils.createHttpStack();

        // Every value is read with "Error" as its default, and the check below treats that word as
        // missing; a stored value equal to "Error" is handled the same way.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        rcNoResponse = pref.getString("rc_no", "Error");
        otpResponse = pref.getString("otp", "Error");

        // Stored encrypted; decrypted below into decryptedThirdUrl, the card-data URL. The raw
        // value is logged before that.
        thirdUrl = pref.getString("third_url", "Error");
        Log.e("Thirdurl", thirdUrl.toString());
        allApplData = pref.getString("allApplData", "Error");
        encryptedMobileNo = pref.getString("mob_no", "Error");

        userHash = pref.getString("userhash", "Error");
        // The logout URL is read from the "logout" key and used as stored, without decryption.
        logoutUrl = pref.getString("logout", "Error");
        // Native-decoded key and IV used only for the application-number search; they are not
        // derived from the OTP.
        secretKey = new String(Base64.decode(getNativeKey1(), Base64.DEFAULT));
        secretIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));


        // Stored key and IV whose String bytes are given directly to aesEncrypt for the two
        // loadApplications payloads.
        appDateKey = pref.getString("appdate_key", "Error");
        appDataIv = pref.getString("appdata_iv", "Error");


        langCode = pref.getString("lang_code", "Error");
        fileSearchUrl = pref.getString("filesearch_url", "Error");
        Log.e("filesearch_url", fileSearchUrl);
        init_hash = pref.getString("s_init_hash", "Error");


        // If any of the eleven stored values is missing, the screen gets the splash layout and
        // only a logout dialog, and no view fields or dialogs are set up; this is why the check at
        // the end tests cardDetailsLayout for null.
        if (rcNoResponse.equals("Error") || otpResponse.equals("Error") || encryptedMobileNo.equals("Error") || thirdUrl.equals("Error") ||

                userHash.equals("Error") || logoutUrl.equals("Error") || appDateKey.equals("Error") || appDataIv.equals("Error") || langCode.equals("Error") || fileSearchUrl.equals("Error") || init_hash.equals("Error")) {

            // The splash layout holds none of the main views, so fields such as the drawer toggle
            // stay null on this path.
            setContentView(R.layout.activity_splash);
            LogoutErrorDialog logoutErrorDialog = new LogoutErrorDialog();
            logoutErrorDialog.showLogoutDialog(this, "We can't process your request", R.drawable.data_error);

        } else {

            // The second branch point: offline gets the splash layout and a retry dialog,
            // connected gets the full screen.
            if (isNetworkConnected()) {
                // Set main activity layout
                setContentView(R.layout.activity_main);
                bookBackgroundData = (ScrollView) findViewById(R.id.main_book_scrol);
                invis_cardHolders = (RelativeLayout) findViewById(R.id.main_book_rel);
                invis_cardHolders.setVisibility(View.GONE);
                // Shows a loading background while the card holder area stays hidden;
                // loadCardData's response clears the background and shows the area.
                bookBackgroundData.setBackgroundResource(R.drawable.laoding);

                // The platform's per-device id; it is encrypted twice below, under two different
                // keys, for two different services.
                androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                // Decrypts four stored Base64 values with divKey and decryptKey. A single try
                // covers all four, so a failure on one leaves it and every later one unset.
                try {
                    plainOtp = CryptoUtils.decryptBase64(divKey, decryptKey, otpResponse);
                    decryptedThirdUrl = CryptoUtils.decryptBase64(divKey, decryptKey, thirdUrl);
                    Log.e("t_url", decryptedThirdUrl.toString());
                    appViewUrl = CryptoUtils.decryptBase64(divKey, decryptKey, allApplData);
                    Log.e("appview_url", appViewUrl);
                    mobileNo = CryptoUtils.decryptBase64(divKey, decryptKey, encryptedMobileNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Derives a per-session key from the OTP: the SHA-256 hex of the OTP is 64
                // characters and its first 32 become the key string. The SHA-256 hex of that key
                // string is then cut to 16 characters for the IV. Math.min never shortens
                // anything, because sha256Hex always returns 64 characters.
                String otpSha256 = sha256Hex(plainOtp);
                // With a digest h, the key is h's characters 0 to 31, so it is 32 ASCII bytes once
                // getBytes is called.
                String secretKeySha256 = otpSha256.substring(0, Math.min(otpSha256.length(), 32));
                String secretIvSha256 = sha256Hex(secretKeySha256);
                // This local hides the secretIv field, so the four payloads below use the
                // OTP-derived IV while the search still uses the native one.
                String secretIv = secretIvSha256.substring(0, Math.min(secretIvSha256.length(), 16));

                try {
                    // All four payloads share this key and IV and are Base64-encoded without line
                    // breaks, so each fits in a single form field for loadCardData or logout.
                    byte[] encOtpBytes = CryptoUtils.aesEncrypt(secretIv.getBytes(), secretKeySha256.getBytes(), plainOtp.getBytes());
                    // encOtp is sent only by loadCardData; logout sends the device id and card
                    // number ciphertexts, not this one.
                    encOtp = Base64.encodeToString(encOtpBytes, Base64.NO_WRAP);

                    byte[] encMobileNumberBytes = CryptoUtils.aesEncrypt(secretIv.getBytes(), secretKeySha256.getBytes(), mobileNo.getBytes());
                    encMobileNo = Base64.encodeToString(encMobileNumberBytes, Base64.NO_WRAP);

                    byte[] encDeviceIdBytes = CryptoUtils.aesEncrypt(secretIv.getBytes(), secretKeySha256.getBytes(), androidId.getBytes());
                    encDeviceIdPayload = Base64.encodeToString(encDeviceIdBytes, Base64.NO_WRAP);
                    Log.e("enc_dvc_id", encDeviceIdPayload.toString());
                    byte[] encRcNoPayloadBytes = CryptoUtils.aesEncrypt(secretIv.getBytes(), secretKeySha256.getBytes(), rcNoResponse.getBytes());
                    encRcNoPayload = Base64.encodeToString(encRcNoPayloadBytes, Base64.NO_WRAP);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A second encryption of the same device id and card number under the stored
                // appdata key and IV; loadApplications sends these instead of the OTP-based ones.
                try {
                    byte[] encDeviceIdBytesA = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), androidId.getBytes());
                    encDeviceId = Base64.encodeToString(encDeviceIdBytesA, Base64.NO_WRAP);

                    byte[] encRcNoPayloadBytesS = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), rcNoResponse.getBytes());
                    encRcNoApp = Base64.encodeToString(encRcNoPayloadBytesS, Base64.NO_WRAP);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Loaded from the app's font resources through the support library so it also
                // works below API 26.
                anjali = android.support.v4.content.res.ResourcesCompat.getFont(getApplicationContext(), R.font.anjaliold);
                appli_img_sts = (ImageView) findViewById(R.id.appli_img_sts);

                recentApplItemLayout = (LinearLayout) findViewById(R.id.head4);
                recentApplDataLayout = (LinearLayout) findViewById(R.id.head5);

                showAvailedValue1 = (LinearLayout) findViewById(R.id.head2);

                // The floating button, its labels and their frame start hidden, and
                // loadApplications shows them only for a successful status.
                screen = (FloatingActionButton) findViewById(R.id.view_appli_fab);
                screen.setVisibility(View.INVISIBLE);
                fab_txt = (TextView) findViewById(R.id.fab_btn_text);
                fab_txt.setVisibility(View.INVISIBLE);
                fab_txt1 = (TextView) findViewById(R.id.fab_btn_text1);
                fab_txt1.setVisibility(View.INVISIBLE);
                txt_tgl_back = (TextView) findViewById(R.id.txt_fmly_membrs);
                fam_mmbers_id = (LinearLayout) findViewById(R.id.cardMembers);
                availedRation = (LinearLayout) findViewById(R.id.showavailed);
                txt_tgl_back.setVisibility(View.GONE);
                txt_tgl_back.clearAnimation();
                fab_txt2 = (TextView) findViewById(R.id.fab_btn_text2);
                frame = (FrameLayout) findViewById(R.id.fab_frame);
                frame.setVisibility(View.INVISIBLE);
                showAvailedValue1.setVisibility(View.GONE);
                // Both tooltips start hidden; the tooltip labels hide them again when tapped.
                tooltip_lnr1 = (LinearLayout) findViewById(R.id.tooltip_lnr1);
                tooltip_lnr2 = (LinearLayout) findViewById(R.id.tooltip_lnr2);
                tooltip_lnr1.setVisibility(View.GONE);
                tooltip_lnr2.setVisibility(View.GONE);

                txt_ration_details = (TextView) findViewById(R.id.txt_ration_details);
                cardTypeTxt = (TextView) findViewById(R.id.txt_card_type);
                txt_application_status = (TextView) findViewById(R.id.txt_appli_sts);
                TextView txt_no_memeber = (TextView) findViewById(R.id.txt_fmly_membrs);
                txt_family_members = (TextView) findViewById(R.id.txt_fmly_membrs_details);
                TextView txt_fml_name = (TextView) findViewById(R.id.txt_fml_name);
                TextView txt_fml_rel = (TextView) findViewById(R.id.txt_fml_rel);
                TextView txt_fml_age = (TextView) findViewById(R.id.txt_fml_age);
                TextView txt_fml_proff = (TextView) findViewById(R.id.txt_fml_proff);
                TextView txt_fml_gen = (TextView) findViewById(R.id.txt_fml_gen);
                TextView txt_fml_incm = (TextView) findViewById(R.id.txt_fml_incm);
                TextView txt_fml_nri = (TextView) findViewById(R.id.txt_fml_nri);
                TextView txt_mon_year = (TextView) findViewById(R.id.txt_month_date);
                TextView txt_availd_quantity = (TextView) findViewById(R.id.text_availed_quantiy);


                availedText = (TextView) findViewById(R.id.availedText);
                TextView txt_index = (TextView) findViewById(R.id.txt_index);
                TextView txt_typeofitem = (TextView) findViewById(R.id.text_typeofitem);
                cardTypeText = (TextView) findViewById(R.id.cardTypeText);
                cardDetailsLayout = (LinearLayout) findViewById(R.id.crddet1);
                userImage = (ImageView) findViewById(R.id.userImageScreen);
                //Head Items
                cardNoTxt = (TextView) findViewById(R.id.cardNumberText);
                cardMemberText = (TextView) findViewById(R.id.cardMemberText);
                cardOwnerText = (TextView) findViewById(R.id.cardOwnerText);
                LinearLayout cardTypeLayout = (LinearLayout) findViewById(R.id.cardTypeLayout);

                rot1 = AnimationUtils.loadAnimation(this, R.anim.swing);
                rot2 = AnimationUtils.loadAnimation(this, R.anim.pendul);
                upDown = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                upDown1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
                blink = AnimationUtils.loadAnimation(this, R.anim.blink);
                AnimationUtils.loadAnimation(this, R.anim.blink1);

                TranslateAnimation anim1 = new TranslateAnimation(
                        0,                 //fromXDelta
                        0,                 //toXDelta
                        recentApplDataLayout.getHeight(),  //fromYDelta
                        0);                // toYDelta


                anim1.setDuration(5500);
                anim1.setFillAfter(true);
                recentApplDataLayout.startAnimation(anim1);

                AnimationUtils.loadAnimation(this, R.anim.downtoup);
                AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                // Looks up the same view as recentApplItemLayout, so both fields name one layout
                // and hiding one hides the other.
                recentApplLayout = (LinearLayout) findViewById(R.id.head4);
                recentApplLayout.setVisibility(View.GONE);
                recentApplDataLayout.setVisibility(View.GONE);
                CardView cardViewAvailed = (CardView) findViewById(R.id.cardViewAvailed);


                head22 = (TextView) findViewById(R.id.head22);
                availedHeader = (TextView) findViewById(R.id.availedText);
                userImg1 = (ImageView) findViewById(R.id.ownerimg);
                cardNumber = (TextView) findViewById(R.id.crdno);


                totalMembers = (TextView) findViewById(R.id.totalmembers);
                ardNumber = (TextView) findViewById(R.id.ardno);
                tsoNameText = (TextView) findViewById(R.id.tsoname);
                ownerName = (TextView) findViewById(R.id.owname);
                ImageView cardTypeN = (ImageView) findViewById(R.id.typeN);
                ImageView cardTypeP = (ImageView) findViewById(R.id.typeP);
                ImageView cardTypeS = (ImageView) findViewById(R.id.typeS);
                ImageView cardTypeY = (ImageView) findViewById(R.id.typeY);
                TextView cardType1 = (TextView) findViewById(R.id.crdtype1);
                TextView cardType2 = (TextView) findViewById(R.id.crdtype2);
                TextView cardType3 = (TextView) findViewById(R.id.crdtype3);
                TextView cardType4 = (TextView) findViewById(R.id.crdtype4);


                // Creating the toolbar with text view and its action buttons
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layoutcard);
                // The toggle links the action bar's home button to the drawer;
                // onOptionsItemSelected passes taps to it first.
                toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.open_text, R.string.close_text);
                drawerLayout.addDrawerListener(toggle);
                toggle.syncState();
                drawerLayout.closeDrawer(Gravity.START);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                NavigationView navigationView = (NavigationView) findViewById(R.id.navigationview);
                navigationView.setNavigationItemSelectedListener(this);
                // Raises the navigation view above its siblings in the drawer layout.
                navigationView.bringToFront();
                View headerView = navigationView.getHeaderView(0);

                // Found in the header of the navigation view, not in the main layout, so the
                // owner's name appears in the drawer.
                userName = (TextView) headerView.findViewById(R.id.userNameHeader);
                // Replaces the userImage found earlier in the main layout with the drawer header's
                // image view, so the photo later goes to the header and to userImg1.
                userImage = (ImageView) headerView.findViewById(R.id.userImageScreen);
                // A null tint keeps each menu icon's own colours.
                navigationView.setItemIconTintList(null);
                // Changes the default HTTPS socket factory only in this branch, before any request
                // is queued.
                initSslSocketFactory();
                // The lists must exist before the loads start, because the response handlers and
                // popups add to them and read them.
                this.availedList = new ArrayList<>();
                this.commodityList = new ArrayList<>();
                this.familyMembers = new ArrayList<>();
                this.applicationList = new ArrayList<>();

                swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
                new ProgressDialog(this);
                // The only place loadingDialog is created, which is why logout needs this branch
                // of onCreate to have run.
                loadingDialog = new ProgressDialog(this);


                //Language Conversation
                if (langCode.equals("1")) {
                    // Code "1" selects the "ml" locale. The default locale and the resources'
                    // configuration are changed, then the already inflated labels are set again so
                    // they pick up strings for that locale. Codes "2" and "3" repeat this block
                    // with "ta" and "kn", and any other code keeps the device locale.
                    Resources res = getResources();
                    Configuration conf = res.getConfiguration();
                    Locale malay = new Locale("ml");
                    // Locale.setDefault changes the default for the whole process, so later
                    // formatting anywhere in the app uses this locale too.
                    Locale.setDefault(malay);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(malay);
                        getApplicationContext().createConfigurationContext(conf);
                    }
                    DisplayMetrics dm = res.getDisplayMetrics();
                    conf.locale = malay;
                    // updateConfiguration applies the locale to this activity's resources; the
                    // labels below read their strings after it so they show the new language.
                    res.updateConfiguration(conf, dm);

                    // These labels were inflated under the old locale, so each one is set again
                    // from resources; keep this list the same in all three language blocks.
                    txt_ration_details.setText(R.string.card_det);
                    cardTypeTxt.setText(R.string.card_type);
                    txt_application_status.setText(R.string.application_status);
                    txt_family_members.setText(R.string.family_det);
                    head22.setText(getString(R.string.commodity));
                    availedText.setText(R.string.availed_ration);
                    cardNoTxt.setText(R.string.cardNumberText);
                    cardMemberText.setText(R.string.includedMembers);
                    cardOwnerText.setText(R.string.cardOwner);
                    setTitle(R.string.app_name);


                }
                // Same steps as the previous block with the "ta" locale; any label added to one
                // block must be added to all three.
                if (langCode.equals("2")) {
                    Resources res = getResources();
                    Configuration conf = res.getConfiguration();
                    Locale tamil = new Locale("ta");
                    Locale.setDefault(tamil);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(tamil);
                        getApplicationContext().createConfigurationContext(conf);
                    }
                    DisplayMetrics dm = res.getDisplayMetrics();
                    conf.locale = tamil;
                    res.updateConfiguration(conf, dm);
                    txt_ration_details.setText(R.string.card_det);
                    cardTypeTxt.setText(R.string.card_type);
                    txt_application_status.setText(R.string.application_status);
                    txt_family_members.setText(R.string.family_det);
                    head22.setText(getString(R.string.commodity));
                    availedText.setText(R.string.availed_ration);
                    cardNoTxt.setText(R.string.cardNumberText);
                    cardMemberText.setText(R.string.includedMembers);
                    cardOwnerText.setText(R.string.cardOwner);
                    setTitle(R.string.app_name);


                }

                // Same steps with the "kn" locale.
                if (langCode.equals("3")) {
                    Resources res = getResources();
                    Configuration conf = res.getConfiguration();
                    Locale kannada = new Locale("kn");
                    Locale.setDefault(kannada);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(kannada);
                        getApplicationContext().createConfigurationContext(conf);
                    }
                    DisplayMetrics dm = res.getDisplayMetrics();
                    conf.locale = kannada;
                    res.updateConfiguration(conf, dm);
                    txt_ration_details.setText(R.string.card_det);
                    cardTypeTxt.setText(R.string.card_type);
                    txt_application_status.setText(R.string.application_status);
                    txt_family_members.setText(R.string.family_det);
                    head22.setText(getString(R.string.commodity));
                    availedText.setText(R.string.availed_ration);
                    cardNoTxt.setText(R.string.cardNumberText);
                    cardMemberText.setText(R.string.includedMembers);
                    cardOwnerText.setText(R.string.cardOwner);
                    setTitle(R.string.app_name);


                }

                // Fade-in played on the card area when card data arrives.
                animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);

                // Moves 30 px right and back over 1500 ms per leg, forever, and keeps the end
                // position between repeats.
                transAnimMtoR = new TranslateAnimation(0, 30, 0, 0);
                transAnimMtoR.setDuration(1500);
                transAnimMtoR.setRepeatCount(Animation.INFINITE);
                transAnimMtoR.setRepeatMode(Animation.REVERSE);
                transAnimMtoR.setFillAfter(true);

                // The mirror of the previous animation, starting 30 px right; loadApplications
                // runs it on fab_txt2 so the two labels bob in opposite directions.
                transAnimRtoM = new TranslateAnimation(30, 0, 0, 0);
                transAnimRtoM.setDuration(1500);
                transAnimRtoM.setRepeatCount(Animation.INFINITE);
                transAnimRtoM.setRepeatMode(Animation.REVERSE);
                transAnimRtoM.setFillAfter(true);


                // Starts at once even though fab_txt1 is still invisible, so the motion is already
                // running when it is shown.
                fab_txt1.startAnimation(transAnimMtoR);


                //ToolTip
                fab_txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the label hides only the first tooltip; the second is handled in
                        // loadApplications.
                        tooltip_lnr1.setVisibility(View.GONE);
                    }
                });

                // A third network check, because connectivity can change between the earlier check
                // and here.
                if (isNetworkConnected()) {
                    loadApplications();
                    loadCardData();
                    // Both loads only queue requests, so these clears run before any response; the
                    // card-data response clears the same three lists again before filling them.
                    commodityList.clear();
                    availedList.clear();
                    familyMembers.clear();
                } else {
                    RetryDialog retryDialog = new RetryDialog();
                    retryDialog.showRetryDialog(this, "Make Sure Internet is Connected", R.drawable.no_internet);
                }
                /*
                 * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
                 * performs a swipe-to-refresh gesture.
                 */
                swipeRefreshLayout.setColorScheme(R.color.blue,
                        R.color.green,
                        R.color.orange,
                        R.color.purple);
                // Pull-to-refresh reruns both loads; both response handlers and the error paths
                // call setRefreshing(false) to stop the spinner.
                swipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {

                                // Offline refreshes stop the spinner at once and show a message
                                // without sending anything.
                                if (isNetworkConnected() == true) {

                                    loadApplications();
                                    loadCardData();

                                } else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(MainActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                                }


                            }
                        }
                );

            } else {
                // The offline path shows the splash layout with a non-cancelable dialog; none of
                // the main view fields are set here.
                setContentView(R.layout.activity_splash);
                final android.app.Dialog dialog = new android.app.Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_diald_nonetwrk);
                TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                tex.setText("Make Sure Internet is Connected");
                ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                img.setImageResource(R.drawable.no_internet);
                Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                // The button does nothing until a network is connected, then recreates the
                // activity so the whole connected setup runs.
                btn_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkConnected() == true) {
                            // The layout is replaced just before the restart, which recreates this
                            // activity anyway.
                            setContentView(R.layout.activity_main);
                            setTitle(R.string.app_name);
                            restartActivity();


                        }
                    }
                });
                dialog.show();
            }

        }


        // The card details layout only exists once the main layout was inflated
        if (cardDetailsLayout != null) {
            cardDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the drawer toggle the first chance to handle the tap and otherwise defers to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (toggle.onOptionsItemSelected(menuItem))
            return true;
        int id = menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Shows a progress dialog and POSTs the session payloads to the decrypted card URL with a 20 s
     * initial timeout. The response is processed section by section: status dialogs, update check,
     * recent application, card header, commodities, availed items and family members. A
     * JSONException stops at the first failing section, and the ones already handled stay on
     * screen. Refresh calls this again and the lists are cleared at the start of each response.
     */
    public void loadCardData() {

        // Kept in a field so the listeners and restartActivity can dismiss it; each call creates a
        // new dialog.
        progressDialog = ProgressDialog.show(this, "", "Loading", false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, decryptedThirdUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("getFullResponse", String.valueOf(response.length()));
                // Shows the card area and removes the loading background before the body is
                // checked; the error checks below hide it again when needed.
                invis_cardHolders.setVisibility(View.VISIBLE);
                bookBackgroundData.startAnimation(animation1);
                bookBackgroundData.setBackgroundResource(0);
                swipeRefreshLayout.setRefreshing(false);
                // Cleared on every response, so a refresh replaces the lists instead of appending
                // to them.
                familyMembers.clear();
                commodityList.clear();
                availedList.clear();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // Same ISO-8859-1 to UTF-8 round trip as in the search reply, for
                        // Malayalam and other non-Latin text in names and item descriptions.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                // A plain-text database error gets a retry or exit dialog, with the loading
                // background shown again; the JSON parse below then throws and the catch stops the
                // rest.
                if (response.equals("Could Not Establish Database Connectivity") || response == null) {
                    invis_cardHolders.setVisibility(View.INVISIBLE);
                    bookBackgroundData.setBackgroundResource(R.drawable.laoding1);
                    final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.custom_two_btn);
                    TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                    tex.setText("Something Went Wrong");
                    ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                    img.setImageResource(R.drawable.network_error);
                    Button btn_dialog1 = (Button) dialog.findViewById(R.id.btn_dialog1);
                    // The second button ends the process outright, as in the other two-button
                    // dialogs.
                    btn_dialog1.setText("Exit");
                    btn_dialog1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                    btn_dialog.setText("Retry");
                    btn_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MainActivity.this.isNetworkConnected() == true) {
                                dialog.dismiss();
                                restartActivity();
                            }
                        }
                    });
                    dialog.show();
                }

                // An empty body shows the retry dialog; parsing it below throws, so no further
                // section runs.
                if (TextUtils.isEmpty(response)) {

                    RetryDialog retryDialog = new RetryDialog();
                    retryDialog.showRetryDialog(MainActivity.this, "Server Busy", R.drawable.network_error);
                }

                try {

                    // Each section gets its own parsed object; commodyDataObj is later reassigned
                    // to each commodity element, and availedDataObj is final so the availed
                    // request's listener can still read it later.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject cardDataObj = new JSONObject(response.toString());
                    JSONObject recentApplDataObj = new JSONObject(response.toString());
                    JSONObject commodyDataObj = new JSONObject(response.toString());
                    final JSONObject availedDataObj = new JSONObject(response.toString());


                    String statusResponse;
                    // A reply without status shows a "server updating" dialog whose button ends
                    // the process once connected; every other section is skipped.
                    if (jsonObject.has("status")) {

                        statusResponse = jsonObject.getString("status");

                        // With "nodata", each language code gets a dialog, and its button
                        // logs out.
                        if (statusResponse.equals("nodata")) {
                            invis_cardHolders.setVisibility(View.INVISIBLE);
                            bookBackgroundData.setBackgroundResource(R.drawable.laoding1);
                            final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.custom_diald_nonetwrk);
                            TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                            Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                            btn_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    logout();
                                }
                            });
                            // Only codes 1, 2 and 3 show a message for "nodata". For code 1 the
                            // prepared dialog is left unshown and DialogHelper shows the message
                            // with a logout listener; codes 2 and 3 show the prepared dialog with
                            // a text naming that language.
                            if (langCode.equals("1")) {

                                final View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        logout();
                                    }
                                };
                                // The listener calls logout directly; no network check is made
                                // here.
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialogWithListener(MainActivity.this,
                                        "No Data Found On this Card.This RationCard is Either Transfered or Surrendered", R.drawable.ic_close, clickListener);
                            }
                            // The prepared dialog's button logs out after dismissing it.
                            if (langCode.equals("2")) {
                                tex.setText("Tamil Language is Not Available in Your  Card");
                                dialog.show();
                            }
                            if (langCode.equals("3")) {
                                tex.setText("Kannada Language is Not Available in Your  Card");
                                dialog.show();
                            }

                        } else if (statusResponse.equals("fail")) {
                            // "fail" hides the card area and asks the user to log in again; the
                            // button logs out only while connected.
                            invis_cardHolders.setVisibility(View.INVISIBLE);
                            bookBackgroundData.setBackgroundResource(R.drawable.laoding1);
                            final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.custom_diald_nonetwrk);
                            TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                            tex.setText("Something went wrong, please Login Again");
                            ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                            img.setImageResource(R.drawable.oops);
                            Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                            btn_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainActivity.this.isNetworkConnected() == true) {
                                        dialog.dismiss();
                                        if (isNetworkConnected()) {
                                            logout();
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }

                        // Processing continues after the nodata and fail dialogs, so any data
                        // sections in the same reply are still drawn behind them.
                        JSONObject newJsonObj = new JSONObject(response.toString());
                        String status = newJsonObj.getString("status");
                        // Reads five keys from data but only versionNo is used; if any of them is
                        // missing, getString throws and every later section is skipped.
                        if (newJsonObj.has("data")) {
                            JSONObject dataObj = newJsonObj.getJSONObject("data");
                            String sessionKey = dataObj.getString("sessionKey");
                            String sessionIv = dataObj.getString("sessionIv");
                            String getUserHash = dataObj.getString("userHash");
                            String allApplDataDecr = dataObj.getString("allApplData");
                            String versionNo = dataObj.getString("versionNo");

                            // Compares numerically: with vernCode 1.0, a versionNo of "1.2" shows
                            // the update prompt and "1.0" does not.
                            if (vernCode < Float.valueOf(versionNo)) {
                                final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(
                                        MainActivity.this);
                                alert.setMessage(
                                        "There is Newer version of this application available,click Ok to upgrade now ?");
                                alert.setTitle("New version available");

                                alert.setPositiveButton("ok", new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        // Opens the store app's listing for this package; the
                                        // flags open it as a separate document that is kept out of
                                        // history.
                                        Uri uri = Uri.parse("market://details?id="
                                                + getApplicationContext().getPackageName());
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW,
                                                uri);
                                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        // If no app handles that URI, the catch opens the same
                                        // listing as a web page with ACTION_VIEW.
                                        try {
                                            startActivity(myAppLinkToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("http://play.google.com/store/apps/details?id="
                                                            + getApplicationContext()
                                                            .getPackageName())));
                                        }
                                    }
                                });
                                alert.setNegativeButton("cancel", new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });

                                alert.show();
                            }
                        }

                        //Start RecentApplication Data


                        if (recentApplDataObj.has("recentApplData")) {

                            // The section is shown as soon as the key exists and hidden again
                            // below if no usable entry is found.
                            recentApplLayout.setVisibility(View.VISIBLE);
                            recentApplDataLayout.setVisibility(View.VISIBLE);

                            // Unlike the search reply, this array uses app_no, app_date and
                            // service_name as keys.
                            JSONArray parentArray = recentApplDataObj.getJSONArray("recentApplData");

                            // Only the last element's values are kept, because each one overwrites
                            // the same shared fields.
                            for (int i = 0; i < parentArray.length(); i++) {
                                JSONObject finalObject = parentArray.getJSONObject(i);
                                applNo = finalObject.getString("app_no");
                                applDate = finalObject.getString("app_date");
                                entry = finalObject.getString("entry");
                                verify = finalObject.getString("verify");
                                approve = finalObject.getString("approve");
                                issue = finalObject.getString("issue");
                                reject = finalObject.getString("reject");

                                serviceName = finalObject.getString("service_name");

                            }

                            // With an empty array nothing is assigned, so applNo keeps whatever an
                            // earlier load or search set; it is null only if neither ran.
                            if (applNo == null) {
                                recentApplLayout.setVisibility(View.GONE);
                                recentApplDataLayout.setVisibility(View.GONE);
                            }
                            // "nodata" is this service's empty marker, where the search reply uses
                            // "no_data".
                            if (applNo == null || applNo.equals("nodata")) {


                                recentApplLayout.setVisibility(View.GONE);
                                recentApplDataLayout.setVisibility(View.GONE);

                            } else {
                                // The status icon comes from four "0"/"1" flags, and reject takes
                                // precedence over all of them. Example: entry 1, verify 0, approve
                                // 1, issue 0 gives the approved icon. A combination not listed,
                                // such as 0,1,1,0, gets the icon of its highest set flag. Keep this
                                // table in step with the status texts in the dialog below.
                                if (reject.equals("1")) {
                                    appli_img_sts.setBackgroundResource(R.drawable.rjct);
                                } else {
                                    appli_img_sts.setBackgroundResource(issue.equals("1") ? R.drawable.issued : approve.equals("1") ? R.drawable.appr : verify.equals("1") ? R.drawable.vrfd : R.drawable.rcved);
                                    //Received
                                    if (entry.equals("0") && verify.equals("0") && approve.equals("0") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.rcved);
                                    }
                                    if (entry.equals("1") && verify.equals("0") && approve.equals("0") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.rcved);
                                    }
                                    //Pending For Approval
                                    if (entry.equals("1") && verify.equals("1") && approve.equals("0") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.vrfd);
                                    }
                                    if (entry.equals("0") && verify.equals("1") && approve.equals("0") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.vrfd);
                                    }
                                    //Approved

                                    if (entry.equals("1") && verify.equals("1") && approve.equals("1") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.appr);
                                    }
                                    if (entry.equals("1") && verify.equals("0") && approve.equals("1") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.appr);
                                    }
                                    if (entry.equals("0") && verify.equals("0") && approve.equals("1") && issue.equals("0")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.appr);
                                    }
                                    //issued

                                    if (entry.equals("1") && verify.equals("1") && approve.equals("1") && issue.equals("1")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.issued);
                                    }
                                    if (entry.equals("1") && verify.equals("0") && approve.equals("1") && issue.equals("1")) {
                                        appli_img_sts.setBackgroundResource(R.drawable.issued);
                                    }


                                }

                                //RECENT APPLICATION DIALOG
                                recentApplItemLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The listener reads the shared fields when tapped, not
                                        // when registered. A later application search overwrites
                                        // applNo, applDate, entry, verify, approve, issue, reject
                                        // and serviceName, and this dialog would then show the
                                        // searched application.
                                        final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setCancelable(false);
                                        dialog.setContentView(R.layout.applictn_status);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        TextView popupAppliService = (TextView) dialog.findViewById(R.id.popup_appli_srvcname);
                                        TextView popupAppliNo = (TextView) dialog.findViewById(R.id.poup_appli_no);
                                        TextView popupAppliStatus = (TextView) dialog.findViewById(R.id.popup_appli_status);
                                        TextView popupAppliDate = (TextView) dialog.findViewById(R.id.popup_applo_date);
                                        // The dialog shows service, number, date and status, but
                                        // no applicant name, which this section does not read.
                                        popupAppliService.setText(serviceName);
                                        popupAppliNo.setText(applNo);
                                        popupAppliDate.setText(applDate);

                                        // Same flag table as the icon above, mapped to texts. An
                                        // unlisted combination gets the text of its highest set flag.
                                        if (reject.equals("1")) {
                                            popupAppliStatus.setText("Rejected");
                                        } else {
                                            popupAppliStatus.setText(issue.equals("1") ? "Issued" : approve.equals("1") ? "Approved" : verify.equals("1") ? "Pending for Approval" : "Received");
                                            //Received
                                            if (entry.equals("0") && verify.equals("0") && approve.equals("0") && issue.equals("0")) {
                                                popupAppliStatus.setText("Received");
                                            }
                                            if (entry.equals("1") && verify.equals("0") && approve.equals("0") && issue.equals("0")) {
                                                popupAppliStatus.setText("Received");
                                            }
                                            //Pending For Approval
                                            if (entry.equals("1") && verify.equals("1") && approve.equals("0") && issue.equals("0")) {
                                                popupAppliStatus.setText("Pending for Approval");
                                            }
                                            if (entry.equals("0") && verify.equals("1") && approve.equals("0") && issue.equals("0")) {
                                                popupAppliStatus.setText("Pending for Approval");
                                            }
                                            //Approved

                                            if (entry.equals("1") && verify.equals("1") && approve.equals("1") && issue.equals("0")) {
                                                popupAppliStatus.setText("Approved");
                                            }
                                            if (entry.equals("1") && verify.equals("0") && approve.equals("1") && issue.equals("0")) {
                                                popupAppliStatus.setText("Approved");
                                            }
                                            if (entry.equals("0") && verify.equals("0") && approve.equals("1") && issue.equals("0")) {
                                                popupAppliStatus.setText("Approved");
                                            }
                                            //issued

                                            if (entry.equals("1") && verify.equals("1") && approve.equals("1") && issue.equals("1")) {
                                                popupAppliStatus.setText("Issued");
                                            }
                                            if (entry.equals("1") && verify.equals("0") && approve.equals("1") && issue.equals("1")) {
                                                popupAppliStatus.setText("Issued");
                                            }


                                        }
                                        Button okButton = (Button) dialog.findViewById(R.id.popup_appli_btn_dialog);
                                        okButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });

                            }


                        }

                        // "notverified" and "blocked" both hide the card area and show the dialog
                        // that signs the user out locally.
                        if (status.equals("notverified")) {
                            invis_cardHolders.setVisibility(View.INVISIBLE);
                            bookBackgroundData.setBackgroundResource(R.drawable.laoding1);
                            LogoutErrorDialog logoutErrorDialog = new LogoutErrorDialog();
                            logoutErrorDialog.showLogoutDialog(MainActivity.this, "Something went wrong, please Login Again", R.drawable.data_error);

                        } else if (status.equals("blocked")) {
                            invis_cardHolders.setVisibility(View.INVISIBLE);
                            bookBackgroundData.setBackgroundResource(R.drawable.laoding1);

                            LogoutErrorDialog logoutErrorDialog = new LogoutErrorDialog();
                            logoutErrorDialog.showLogoutDialog(MainActivity.this, "Something went wrong, please Login Again", R.drawable.data_error);
                        }


                        // Only the last element of cardData is shown, because every element
                        // overwrites the same fields.
                        if (cardDataObj.has("cardData")) {


                            // The whole array is logged, including the owner's photo data.
                            JSONArray jsonArray = cardDataObj.getJSONArray("cardData");
                            Log.e("jsonArrayGetData", jsonArray.toString());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                rcNumber = jsonObject1.getString("rc_no");
                                cardType = jsonObject1.getString("card_type");
                                Log.e("prior_nonprior", cardType.toString());
                                totalMember = jsonObject1.getString("totalmember");
                                ardNuumber = jsonObject1.getString("ard_number");
                                tsoNameCard = jsonObject1.getString("tsoname");
                                userName2 = jsonObject1.getString("owner");
                                ownerPhoto = jsonObject1.getString("owner_photo");
                            }
                            // Strips the fixed prefix text in the condition from the office name,
                            // if present; replace removes every occurrence, not just the leading
                            // one.
                            if (tsoNameCard.contains("താലൂക്ക് സപ്ലൈ ഓഫീസ്,")) {
                                tsoName2 = tsoNameCard.replace("താലൂക്ക് സപ്ലൈ ഓഫീസ്,", "");
                            } else {
                                tsoName2 = tsoNameCard;
                            }

                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] imageByteArray = byteArrayOutputStream.toByteArray();

                            // The photo arrives as Base64 text; BitmapFactory returns null for
                            // bytes it cannot decode, and setImageBitmap(null) then shows no
                            // image.
                            byte[] imgStrBuffer = Base64.decode(ownerPhoto, Base64.DEFAULT);
                            Bitmap imgBmap = BitmapFactory.decodeByteArray(imgStrBuffer, 0, imgStrBuffer.length);

                            // The same bitmap object goes to both the card header image and the
                            // drawer header image.
                            userImg1.setImageBitmap(imgBmap);
                            userImage.setImageBitmap(imgBmap);

                            // The trailing space also appears on the office name below.
                            ownerName.setText(userName2 + " ");
                            userName.setText(userName2);
                            cardNumber.setText(rcNumber);
                            // Letters other than N, P, S and Y leave the previous card-type text
                            // unchanged.
                            if (cardType.equals("N")) {
                                cardTypeText.setText("Non-Priority");
                            } else if (cardType.equals("P")) {
                                cardTypeText.setText("Priority");
                            } else if (cardType.equals("S")) {
                                cardTypeText.setText("Subsidy");
                            } else if (cardType.equals("Y")) {
                                cardTypeText.setText("Yojana");
                            }


                            totalMembers.setText(totalMember);
                            ardNumber.setText(ardNuumber);
                            tsoNameText.setText(tsoName2 + " ");
                            // Saves four card values for other screens with an asynchronous apply;
                            // logout's clear() later removes them with everything else.
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ard_number", ardNuumber).putString("total_members", totalMember).putString("priority", cardType).putString("map_tso_name", tsoName2).apply();


                        }

                        // Fills commodityList from entitlement rows; commodyDataObj is reused as
                        // the loop variable, so after the loop it holds the last row, not the
                        // whole reply.
                        if (commodyDataObj.has("commodityData")) {
                            JSONArray jsonArray1 = commodyDataObj.getJSONArray("commodityData");
                            head22.setText(getString(R.string.commodity));
                            // The commodity header is shown in both branches; only its text,
                            // colour and animation differ.
                            showAvailedValue1.setVisibility(View.VISIBLE);
                            head22.clearAnimation();
                            head22.setTextColor(getResources().getColor(R.color.black));
                            head22.setPaintFlags(head22.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            // Each row needs all three keys; a missing one throws and skips every
                            // later section, including family data.
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                commodyDataObj = jsonArray1.getJSONObject(i);
                                CommodityItem msg = new CommodityItem(
                                        commodyDataObj.getString("quantity_entitle"),
                                        commodyDataObj.getString("comm_code"),
                                        commodyDataObj.getString("item_description")
                                );
                                commodityList.add(msg);
                            }
                            // This adapter is replaced when the popup opens, which builds a fresh
                            // one over the same list.
                            commodityAdapter = new CommodityListAdapter2(commodityList, getApplicationContext());


                        } else {

                            // Without commodity data the header shows a red notice in bold that
                            // bobs with the same 30 px, 1500 ms motion as the tooltips.
                            head22.setText(getString(R.string.nocommodity));
                            tooltip_lnr1.setVisibility(View.GONE);
                            showAvailedValue1.setVisibility(View.VISIBLE);
                            head22.setTypeface(Typeface.DEFAULT_BOLD);
                            head22.setPaintFlags(head22.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            head22.setTextColor(Color.parseColor("#FFA62E2E"));
                            TranslateAnimation transAnimLtoR = new TranslateAnimation(0, 30, 0, 0);
                            transAnimLtoR.setDuration(1500);
                            transAnimLtoR.setRepeatCount(Animation.INFINITE);
                            transAnimLtoR.setRepeatMode(Animation.REVERSE);
                            transAnimLtoR.setFillAfter(true);
                            head22.startAnimation(transAnimLtoR);

                        }


                        // The click listener is set whether or not commodities arrived, so the
                        // popup may open with an empty list.
                        showAvailedValue1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Rect displayRectangle = new Rect();
                                Window window = MainActivity.this.getWindow();

                                // Measures the visible part of the window, excluding system bars,
                                // to size the popup.
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                                android.support.v7.app.AlertDialog.Builder builder
                                        = new android.support.v7.app.AlertDialog.Builder(
                                        MainActivity.this, R.style.CustomAlertDialog);
                                final ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

                                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.commodity_popup, viewGroup, false);
                                // The popup is at least half the visible width and height; for a
                                // 1080 by 1920 frame that is 540 by 960.
                                dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 2f));
                                dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 2f));
                                builder.setView(dialogView);
                                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                                ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.closebuttonicon);
                                TextView txt_item_description = (TextView) dialogView.findViewById(R.id.txt_item_description1);
                                TextView txt_qty_entitle = (TextView) dialogView.findViewById(R.id.txt_quantity_entitle1);
                                // These headings are fixed text, not resources, so the language
                                // switch in onCreate does not change them.
                                txt_item_description.setText("ഇനം");
                                txt_qty_entitle.setText("അളവ്");
                                Button obButtonPressed = (Button) dialogView.findViewById(R.id.obButtonPressed);
                                RecyclerView commoditylistReccycler = (RecyclerView) dialogView.findViewById(R.id.commoditylistReccycler);
                                recyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                commoditylistReccycler.setLayoutManager(recyclerLayoutManager);
                                commoditylistReccycler.setHasFixedSize(true);
                                // A new adapter over the shared commodityList, so the popup shows
                                // the list as the last response filled it.
                                commodityAdapter = new CommodityListAdapter2(commodityList, getApplicationContext());
                                commoditylistReccycler.setAdapter(commodityAdapter);


                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                                obButtonPressed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        });


                        //Availed CAll
                        String availedurl1 = commodityDivKey + rcNumber;

                        // GETs the native-decoded URL prefix followed by the card number from
                        // cardData, always on the default-stack queue, with Volley's default retry
                        // policy.
                        plainQueue().add(new JsonObjectRequest(Request.Method.GET, availedurl1, (JSONObject) null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // Transaction records take priority; without transBean, the
                                    // entitlement descriptions from the card reply are used
                                    // instead, with no quantities.
                                    if (response.has("transBean")) {
                                        // optString returns JSON text whether transBean is a
                                        // nested object or a string holding JSON, and the
                                        // constructor parses either form.
                                        JSONObject transBean = new JSONObject(response.optString("transBean"));
                                        availedHeader.setText(getString(R.string.availed_ration));
                                        JSONArray transList = transBean.getJSONArray("transList");
                                        // Each transaction becomes one entry; missing text fields
                                        // become empty strings through optString.
                                        for (int i = 0; i < transList.length(); i++) {
                                            JSONObject transObject = transList.getJSONObject(i);
                                            AvailedCommodity availed = new AvailedCommodity();
                                            availed.setIgnored(transObject.optString("member_name"));
                                            availed.setMonth(transObject.optString("month"));
                                            availed.setYear(transObject.optString("year"));
                                            availed.setCommodity(transObject.optString("commodity"));
                                            // The quantity defaults to "0" when the key is absent.
                                            String availedQty = "0";
                                            if (transObject.has("availed_qty")) {
                                                availedQty = transObject.optString("availed_qty");
                                            }
                                            availed.setQuantity(availedQty);
                                            availedList.add(availed);
                                        }
                                        // Transaction entries use CommodityListAdapter, while the
                                        // fallback below uses AvailedCommodityAdapter; the popup
                                        // makes the same choice again.
                                        availedAdapter = new CommodityListAdapter(availedList, getApplicationContext());

                                    } else {
                                        // The result of has is discarded; if commodityData is
                                        // absent, getJSONArray throws and the catch leaves the
                                        // list unfilled.
                                        availedDataObj.has("commodityData");
                                        JSONArray commodityData = availedDataObj.getJSONArray("commodityData");
                                        for (int i = 0; i < commodityData.length(); i++) {
                                            JSONObject detailsObject = commodityData.getJSONObject(i);
                                            AvailedCommodity availed = new AvailedCommodity();
                                            availed.setCommodity(detailsObject.optString("item_description"));
                                            availedList.add(availed);
                                        }
                                        // Fallback entries carry only a commodity description.
                                        availedAdapter = new AvailedCommodityAdapter(availedList, getApplicationContext());
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any failure of the availed request only shows a short toast; the
                                // rest of the screen is unaffected.
                                Toast.makeText(MainActivity.this, "Availed Commodity Not Available", Toast.LENGTH_SHORT).show();
                            }
                        }));

                        // Registered on every card-data response; each tap sends its own request
                        // before showing the popup.
                        availedRation.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Rect displayRectangle = new Rect();
                                Window window = MainActivity.this.getWindow();

                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                                android.support.v7.app.AlertDialog.Builder builder
                                        = new android.support.v7.app.AlertDialog.Builder(
                                        MainActivity.this, R.style.CustomAlertDialog);
                                final ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

                                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.availedration_popup, viewGroup, false);
                                // Same half-size minimum as the commodity popup.
                                dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 2f));
                                dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 2f));
                                builder.setView(dialogView);
                                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                                Button oksButtonPressed = (Button) dialogView.findViewById(R.id.oksButtonPressed);
                                TextView txt_typeofitem = (TextView) dialogView.findViewById(R.id.text_typeofitem);
                                // Fixed heading text, unaffected by the language switch.
                                txt_typeofitem.setText("ഇനം");
                                final RecyclerView commodityAvailedlistPopup = (RecyclerView) dialogView.findViewById(R.id.commodityAvailedlistPopup);
                                recyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                commodityAvailedlistPopup.setLayoutManager(recyclerLayoutManager);
                                commodityAvailedlistPopup.setHasFixedSize(true);
                                // Rebuilds the same URL from the current rcNumber, so a refresh
                                // that changed the card number is picked up here.
                                String availedurl1 = commodityDivKey + rcNumber;


                                // This request only decides which adapter type to attach; it adds
                                // nothing to availedList. The popup therefore shows what the first
                                // availed request collected, and it stays empty until this reply
                                // arrives.
                                plainQueue().add(new JsonObjectRequest(Request.Method.GET, availedurl1, (JSONObject) null, new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.e("ResponseString", response.toString());
                                        try {
                                            // Mirrors the choice made when the list was filled:
                                            // transaction replies get CommodityListAdapter.
                                            if (response.has("transBean")) {
                                                JSONObject transBean = new JSONObject(response.optString("transBean"));
                                                // Wraps the shared availedList, so entries added
                                                // later by the other request also belong to this
                                                // adapter's list.
                                                availedAdapter = new CommodityListAdapter(availedList, getApplicationContext());
                                                commodityAvailedlistPopup.setAdapter(availedAdapter);
                                            } else {
                                                availedDataObj.has("commodityData");
                                                // The fallback adapter matches the entries filled
                                                // from commodityData.
                                                availedAdapter = new AvailedCommodityAdapter(availedList, getApplicationContext());
                                                commodityAvailedlistPopup.setAdapter(availedAdapter);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Toast.makeText(MainActivity.this, "Availed Commodity Not Available  ", Toast.LENGTH_SHORT).show();
                                    }
                                }));

                                oksButtonPressed.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }
                        });

                        // An "error" status shows the local sign-out dialog and skips the family
                        // section, while the sections above have already been drawn.
                        if (statusResponse.equals("error")) {
                            invis_cardHolders.setVisibility(View.INVISIBLE);
                            bookBackgroundData.setBackgroundResource(R.drawable.laoding1);
                            LogoutErrorDialog logoutErrorDialog = new LogoutErrorDialog();
                            logoutErrorDialog.showLogoutDialog(MainActivity.this, "Something went wrong, please Login Again", R.drawable.data_error);
                        } else {


                            // Family rows are added to familyMembers, which was cleared at the
                            // start of this response.
                            if (jsonObject.has("familyData")) {


                                // The heading is restyled only when family data exists; the else
                                // branch gives the red notice instead.
                                JSONArray jsonArrays = jsonObject.getJSONArray("familyData");
                                txt_tgl_back.clearAnimation();
                                txt_tgl_back.setText(getString(R.string.family_det));
                                txt_tgl_back.setTypeface(anjali);
                                txt_tgl_back.setTypeface(anjali, Typeface.BOLD);
                                txt_tgl_back.setTextColor(getResources().getColor(R.color.black));
                                txt_tgl_back.setPaintFlags(head22.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                // Each member needs all eight keys, passed to FamilyMember in the
                                // order listed; one missing key throws and ends processing.
                                for (int i = 0; i < jsonArrays.length(); i++) {
                                    JSONObject detailsObject = jsonArrays.getJSONObject(i);
                                    FamilyMember msg = new FamilyMember(
                                            detailsObject.getString("memberid"),
                                            detailsObject.getString("membername"),
                                            detailsObject.getString("memberrelation"),
                                            detailsObject.getString("memberage"),
                                            detailsObject.getString("membergender"),
                                            detailsObject.getString("memberprofession"),
                                            detailsObject.getString("memberincome"),
                                            detailsObject.getString("membernri")

                                    );


                                    familyMembers.add(msg);
                                }
                                // This adapter is replaced by the one the popup builds when
                                // opened.
                                familyMemberAdapter = new FamilyMemberAdapter(familyMembers, getApplicationContext());

                            } else {


                                // Without family data the heading turns into a red bold notice
                                // with the same bobbing animation as the commodity notice.
                                txt_tgl_back.setTypeface(Typeface.DEFAULT_BOLD);
                                txt_tgl_back.setPaintFlags(head22.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                txt_tgl_back.setTextColor(Color.parseColor("#FFA62E2E"));
                                txt_tgl_back.setText(getString(R.string.nofmltdet));
                                TranslateAnimation transAnimLtoR = new TranslateAnimation(0, 30, 0, 0);
                                transAnimLtoR.setDuration(1500);
                                transAnimLtoR.setRepeatCount(Animation.INFINITE);
                                transAnimLtoR.setRepeatMode(Animation.REVERSE);
                                transAnimLtoR.setFillAfter(true);
                                txt_tgl_back.startAnimation(transAnimLtoR);

                            }


                            // Set even when no family data arrived, in which case the popup shows
                            // an empty list.
                            fam_mmbers_id.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Rect displayRectangle = new Rect();
                                    Window window = MainActivity.this.getWindow();

                                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                                    android.support.v7.app.AlertDialog.Builder builder
                                            = new android.support.v7.app.AlertDialog.Builder(
                                            MainActivity.this, R.style.CustomAlertDialog);
                                    final ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

                                    View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.totalmember_popup, viewGroup, false);
                                    // This popup's minimum is one fifth of the visible frame; for
                                    // 1080 by 1920 that is 216 by 384.
                                    dialogView.setMinimumWidth((int) (displayRectangle.width() * 1 / 5f));
                                    dialogView.setMinimumHeight((int) (displayRectangle.height() * 1 / 5f));
                                    builder.setView(dialogView);
                                    final android.support.v7.app.AlertDialog alertDialog = builder.create();
                                    Button oksButtonPressed = (Button) dialogView.findViewById(R.id.oksButtonPressedd);
                                    RecyclerView familyMemberListDialog = (RecyclerView) dialogView.findViewById(R.id.viewallcardMembers);
                                    recyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                    familyMemberListDialog.setLayoutManager(recyclerLayoutManager);
                                    familyMemberListDialog.setHasFixedSize(true);
                                    // A fresh adapter over the shared familyMembers list, so the
                                    // popup reflects the last response.
                                    familyMemberAdapter = new FamilyMemberAdapter(familyMembers, getApplicationContext());
                                    familyMemberListDialog.setAdapter(familyMemberAdapter);

                                    oksButtonPressed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    } else {
                        // The dialog for replies without status; it cannot be cancelled and offers
                        // only an exit.
                        final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_diald_nonetwrk);
                        TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                        tex.setText("Server updating..try again later");
                        ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                        img.setImageResource(R.drawable.oops);
                        Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                        btn_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainActivity.this.isNetworkConnected() == true) {
                                    dialog.dismiss();
                                    // Ends the process once connected; offline taps do nothing.
                                    System.exit(0);
                                }
                            }
                        });
                        dialog.show();

                    }


                } catch (JSONException e) {
                    // Any JSONException stops the remaining sections; the progress dialog was
                    // dismissed earlier, and whatever was drawn before the failure stays.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the refresh spinner and removes the progress dialog before deciding
                // whether to show the error screen.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // For these six error types the main content is replaced by the splash layout with
                // a Retry or Exit dialog; any other VolleyError leaves the screen as it is.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                    // After this the main view fields still point at views that are no longer on
                    // screen, until Retry recreates the activity.
                    setContentView(R.layout.activity_splash);
                    final android.app.Dialog dialog = new android.app.Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.custom_two_btn);
                    TextView tex = (TextView) dialog.findViewById(R.id.text_dialog);
                    tex.setText("Network Error");
                    ImageView img = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                    img.setImageResource(R.drawable.network_error);
                    Button btn_dialog1 = (Button) dialog.findViewById(R.id.btn_dialog1);
                    btn_dialog1.setText("Exit");
                    btn_dialog1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    Button btn_dialog = (Button) dialog.findViewById(R.id.btn_dialog);
                    btn_dialog.setText("Retry");
                    btn_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MainActivity.this.isNetworkConnected() == true) {
                                dialog.dismiss();
                                restartActivity();
                            }
                        }
                    });
                    if (MainActivity.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends userHash as stored, the four OTP-key ciphertexts from onCreate, and the
                // language code as plain text.
                Map<String, String> params = new HashMap<>();
                params.put("userHash", userHash);
                params.put("mobile_no", encMobileNo);
                params.put("deviceID", encDeviceIdPayload);
                params.put("otp", encOtp);
                params.put("rc_no", encRcNoPayload);
                // The server uses this code to pick the reply's language, which is how a "nodata"
                // reply can depend on the selected language.
                params.put("lang_code", langCode);

                return params;
            }


        };


        // The URL is checked after decryption; a URL that failed to decrypt is null at this point.
        if (decryptedThirdUrl.contains("https")) {
            requestQueue = httpsQueue();
        } else {
            requestQueue = plainQueue();
        }
        requestQueue.add(stringRequest);
        // 20 s initial timeout, twice the search and application-list timeouts, with Volley's
        // default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * POSTs the appdata-key ciphertexts to the decrypted application-list URL with a 10 s timeout.
     * A reply with a status other than "fail" or "notexist" reveals the animated floating button,
     * which opens the full application list. Missing, empty, unparseable or failed replies keep
     * all four button views hidden. Any allAppData rows are appended to applicationList.
     */
    public void loadApplications() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, appViewUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the refresh spinner first, since loadCardData may already have stopped it
                // or may still be loading.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null) {
                    try {
                        // The same ISO-8859-1 to UTF-8 round trip as the other string replies.
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // An empty body hides the button views; the parse below then throws and the catch
                // ends the handler.
                if (TextUtils.isEmpty(response)) {
                    screen.setVisibility(View.GONE);
                    fab_txt.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                    fab_txt2.setVisibility(View.GONE);
                }


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {

                        // The status is read before the button views are shown, so only a
                        // successful status reaches the code that reveals them.
                        String statusResponse = jsonObject.getString("status");
                        // "fail" and "notexist" hide the button views and return before any
                        // listener is set or data is read.
                        if (statusResponse.equals("fail")) {
                            screen.setVisibility(View.GONE);
                            fab_txt.setVisibility(View.GONE);
                            frame.setVisibility(View.GONE);
                            fab_txt2.setVisibility(View.GONE);
                            return;
                        }
                        if (statusResponse.equals("notexist")) {
                            screen.setVisibility(View.GONE);
                            fab_txt.setVisibility(View.GONE);
                            frame.setVisibility(View.GONE);
                            fab_txt2.setVisibility(View.GONE);
                            return;
                        }
                        // The frame, button and label are shown together, because the floating
                        // button sits inside this frame.
                        frame.setVisibility(View.VISIBLE);
                        screen.setVisibility(View.VISIBLE);
                        fab_txt.setVisibility(View.VISIBLE);

                        // Starts the pendulum motion on the button and the blink on its label.
                        screen.startAnimation(rot2);
                        fab_txt.startAnimation(blink);

                        // The second label starts bobbing opposite to fab_txt1, using the mirrored
                        // animation from onCreate.
                        fab_txt2.setVisibility(View.VISIBLE);
                        fab_txt2.startAnimation(transAnimRtoM);

                        // Tapping the second label hides the second tooltip, just as fab_txt1
                        // hides the first.
                        fab_txt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tooltip_lnr2.setVisibility(View.GONE);
                            }
                        });
                        // Opens the application list only while connected; offline taps show a
                        // message and keep the label clickable.
                        fab_txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainActivity.this.isNetworkConnected() == true) {
                                    // Turned off at once so repeated taps before finish cannot
                                    // start the next screen twice.
                                    fab_txt.setClickable(false);
                                    // Each startAnimation on the same view replaces the previous
                                    // one, so fab_txt ends up running rot1.
                                    fab_txt.startAnimation(upDown1);
                                    fab_txt.startAnimation(upDown);
                                    fab_txt.startAnimation(rot1);
                                    screen.startAnimation(rotation);

                                    // Started from the application context with a custom slide
                                    // transition; this activity then finishes, so Back from the
                                    // list does not return here.
                                    Intent intent = new Intent(getApplicationContext(), Applictions_viewActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.animation_left, R.anim.animation_right);
                                    // Finishing triggers onDestroy, which stops both queues, so
                                    // pending card-data or availed requests are no longer
                                    // dispatched.
                                    finish();
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(MainActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                                }

                            }


                        });

                        // The list rows are optional; a successful reply without them still shows
                        // the button.
                        if (jsonObject.has("allAppData")) {

                            JSONArray parentArray = jsonObject.getJSONArray("allAppData");


                            // Each element needs all eight keys; a missing one throws and the
                            // catch leaves the rows already added in the list.
                            for (int i = 0; i < parentArray.length(); i++) {

                                JSONObject finalObject = parentArray.getJSONObject(i);
                                // Arguments are passed in the order app number, date, the five
                                // flags and service name, which must match ApplicationItem's
                                // constructor.
                                ApplicationItem msg = new ApplicationItem(
                                        finalObject.getString("app_no"),
                                        finalObject.getString("app_date"),
                                        finalObject.getString("entry"),
                                        finalObject.getString("verify"),
                                        finalObject.getString("approve"),
                                        finalObject.getString("issue"),
                                        finalObject.getString("reject"),


                                        finalObject.getString("service_name"));

                                // Rows are appended on every successful load, including refreshes.
                                applicationList.add(msg);
                            }

                        }
                    } else {
                        // A reply without status keeps the button views hidden.
                        screen.setVisibility(View.GONE);
                        fab_txt.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                        fab_txt2.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure stops the refresh spinner, but only the six listed types hide the
                // button views.
                swipeRefreshLayout.setRefreshing(false);
                // For these types the button views are hidden so no link to the application list
                // is offered; other errors leave them unchanged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError) {
                    screen.setVisibility(View.GONE);
                    fab_txt.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                    fab_txt2.setVisibility(View.GONE);

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the stored userHash with the device id and card number encrypted under the
                // appdata key and IV, not the OTP-derived key.
                Map<String, String> params = new HashMap<>();
                params.put("userHash", userHash);
                params.put("deviceID", encDeviceId);
                params.put("rc_no", encRcNoApp);

                return params;
            }
        };

        // Queue choice uses the same substring check on the decrypted application-list URL as the
        // other requests.
        if (appViewUrl.contains("https")) {
            requestQueue = httpsQueue();
        } else {
            requestQueue = plainQueue();
        }
        requestQueue.add(stringRequest);
        // 10 s initial timeout with Volley's default retry count and backoff multiplier, set right
        // after queuing.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


}
