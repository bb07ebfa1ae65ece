/*
 * onCreate loads the session values saved at login and decrypts the stored application data with a
 * key and IV that two native methods from the keys library return. The decrypted text is used
 * directly as the URL for a POST. That POST carries the user hash plus the card number and device
 * ID, both encrypted with the stored appdata key and IV. Each returned item becomes an
 * ApplicationItem shown through ApplicationListAdapter. Two inner dialog classes share one layout:
 * one restarts the activity once a network is up, the other clears all preferences and returns to
 * the splash screen.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the card number, ARD number, member count and priority type of the stored card, and the
 * card's applications from the server. If session data is missing or the application data fails
 * to decrypt, only a logout dialog is offered.
 */
public class HistoryActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * Values read from preferences in onCreate, each defaulting to the text Error when absent.
     * decryptedApplData stays null when decryption throws; otherwise it becomes the request URL.
     */
    String rationCardNo, androidId, userHash, encryptedApplData, decryptedApplData, decodedDiv,decodedKey, appDateKey, appDataIv,
            ardNumber, totalMembers, priority;
    private RecyclerView historyList;
    private RequestQueue requestQueue;
    TextView cardNumberText, ardNoText, totalMembersText, cardType1Text, cardType2Text, cardType3Text, cardType4Text;
    ImageView typeNImage, typePImage, typeSImage, typeYImage;

    /**
     * Finishes this screen and relaunches it with the same intent, so onCreate reruns every check
     * and the request from the start. The progress dialog is dismissed first so it is not left
     * attached to the finished window.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);

    }

    /**
     * Returns true as soon as any network the system reports is in the connected state. Returns
     * false when there is no connectivity service, no network list, or no connected entry.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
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

    /**
     * Without a connection the user stays on this screen and gets the retry dialog instead of
     * going to the main screen.
     */
    @Override
    public void onBackPressed()
    {
        if (isNetworkAvailable())
        {
            Intent intent = new Intent(HistoryActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            NoInternetDialog cd = new NoInternetDialog();
            cd.showNoInternetDialog(HistoryActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
        }
    }

    /**
     * The dialog cannot be cancelled, and its button does nothing until a network is connected, so
     * the user stays on it until then. Once connected, the button dismisses the dialog and
     * restarts the activity.
     */
    public class NoInternetDialog
    {
        public void showNoInternetDialog(Activity activity, String message, Integer imageResourceId)
        {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);

            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(message);

            ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            image.setImageResource(imageResourceId);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            dialogButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isNetworkAvailable())
                    {
                        dialog.dismiss();
                        restartActivity();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the up arrow, follows the same network-dependent back logic.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    static {
        // The native library must load before getNativeDKey1 or getNativeDiv is called. This block
        // runs when the class is initialised, so a load failure throws before onCreate.
        System.loadLibrary("keys");
    }
    public native String getNativeDKey1();
    public native String getNativeDiv();


    /**
     * Shown when session data is unusable. Its button clears every preference and opens the splash
     * screen, but only once a network is connected; until then the button does nothing.
     */
    public class LogoutDialog {
        public void showLogoutDialog(Activity activity, String message, Integer imageResourceId) {
            // custom dialog
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_diald_nonetwrk);

            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(message);

            ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
            image.setImageResource(imageResourceId);


            Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            dialogButton.setText("Logout");
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        dialog.dismiss();

                        Intent i = new Intent(HistoryActivity.this, Splash.class);
                        startActivity(i);
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor spe = sharedpreferences.edit();
                        // The first_time flag is staged on an editor that is applied last, after
                        // clear has committed. As a result it is the only value left set once
                        // logout finishes.
                        spe.putBoolean("first_time", true);
                        sharedpreferences.edit().remove("rc_no").commit();
                        sharedpreferences.edit().remove("otp").commit();
                        sharedpreferences.edit().remove("lang_code").commit();
                        sharedpreferences.edit().clear().commit();
                        spe.apply();
                        finish();

                    }
                }
            });
            dialog.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SslUtils.createHttpStack();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        rationCardNo = preferences.getString("rc_no", "Error");
        userHash = preferences.getString("userhash", "Error");
        ardNumber = preferences.getString("ard_number", "Error");
        totalMembers = preferences.getString("total_members", "Error");
        priority = preferences.getString("priority", "Error");
        encryptedApplData = preferences.getString("allApplData", "Error");
        appDateKey = preferences.getString("appdate_key", "Error");
        appDataIv = preferences.getString("appdata_iv", "Error");
        // The key and IV for the stored application data come Base64-encoded from native code, and
        // flag 0 is Base64.DEFAULT.
        byte[] decodedKeyBytes = Base64.decode(getNativeDKey1(), 0);
        decodedKey = new String(decodedKeyBytes);
        byte[] divBytes = Base64.decode(getNativeDiv(), 0);
        decodedDiv = new String(divBytes);
        // A decryption failure is only logged. decryptedApplData then stays null, and the check
        // below shows the logout dialog.
        try {
            decryptedApplData = in.gov.telvolix.enterationcard.CryptoUtils.decryptBase64(decodedDiv, decodedKey, encryptedApplData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any session value missing from preferences, or application data that failed to decrypt,
        // leads to the logout dialog. On that path the splash layout is the content behind the
        // dialog.
        if (rationCardNo.equals("Error") || appDataIv.equals("Error") || userHash.equals("Error") || decryptedApplData == null || decryptedApplData.equals("Error") || appDateKey.equals("Error"))
        {setContentView(R.layout.activity_splash);
          LogoutDialog cd = new LogoutDialog();
          cd.showLogoutDialog(HistoryActivity.this,"We can't process your request", R.drawable.data_error);

        }
        else
        {
            setContentView(R.layout.activity_history);
            cardNumberText = (TextView) findViewById(R.id.his_crdno);
            cardNumberText.setText(rationCardNo);

            if (isNetworkAvailable())
            {
                Bundle extras = getIntent().getExtras();


                // ANDROID_ID identifies the device in the request; it is encrypted below together
                // with the card number.
                androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                String encryptedAndroidId = "", encryptedCardNo = "";


                // Both values are encrypted with the appdata IV and key and Base64-encoded without
                // line breaks. If either encryption throws, that value stays an empty string and
                // is sent as it is.
                try {
                    byte[] androidIdByteArray = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), androidId.getBytes());
                    encryptedAndroidId = Base64.encodeToString(androidIdByteArray, Base64.NO_WRAP);

                    byte[] cardNoByteArray = CryptoUtils.aesEncrypt(appDataIv.getBytes(), appDateKey.getBytes(), rationCardNo.getBytes());
                    encryptedCardNo = Base64.encodeToString(cardNoByteArray, Base64.NO_WRAP);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                historyList = (RecyclerView) findViewById(R.id.view_his_list_recy);
                historyList.setLayoutManager(layoutManager);
                historyList.setItemAnimator(new DefaultItemAnimator());

                // Final so that the response listener can fill it. The adapter is attached only
                // after every item has been added.
                final ArrayList<ApplicationItem> mainArrayList = new ArrayList<>();

                typeNImage = (ImageView) findViewById(R.id.typeN);
                typePImage = (ImageView) findViewById(R.id.typeP);
                typeSImage = (ImageView) findViewById(R.id.typeS);
                typeYImage = (ImageView) findViewById(R.id.typeY);

                cardType1Text = (TextView) findViewById(R.id.crdtype1);
                cardType2Text = (TextView) findViewById(R.id.crdtype2);
                cardType3Text = (TextView) findViewById(R.id.crdtype3);
                cardType4Text = (TextView) findViewById(R.id.crdtype4);

                totalMembersText = (TextView) findViewById(R.id.his_totalmembers);
                ardNoText = (TextView) findViewById(R.id.his_ardno);

                ardNoText.setText(ardNumber);
                totalMembersText.setText(totalMembers);

                // Exactly one of the four priority codes N, P, S and Y gets the check image, a
                // bold label and its own colour, while the other three get the rect image, normal
                // weight and black. Any other code leaves the views as the layout defines them.
                if (priority.equals("N")) {
                    typeNImage.setBackgroundResource(R.drawable.check);
                    typePImage.setBackgroundResource(R.drawable.rect);
                    typeSImage.setBackgroundResource(R.drawable.rect);
                    typeYImage.setBackgroundResource(R.drawable.rect);
                    cardType1Text.setTypeface(null, Typeface.BOLD);
                    cardType2Text.setTypeface(null, Typeface.NORMAL);
                    cardType3Text.setTypeface(null, Typeface.NORMAL);
                    cardType4Text.setTypeface(null, Typeface.NORMAL);
                    cardType1Text.setTextColor(Color.parseColor("#FF8B8787"));
                    cardType2Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType3Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType4Text.setTextColor(Color.parseColor("#FF000000"));
                } else if (priority.equals("P")) {
                    typePImage.setBackgroundResource(R.drawable.check);
                    typeNImage.setBackgroundResource(R.drawable.rect);
                    typeSImage.setBackgroundResource(R.drawable.rect);
                    typeYImage.setBackgroundResource(R.drawable.rect);
                    cardType1Text.setTypeface(null, Typeface.NORMAL);
                    cardType2Text.setTypeface(null, Typeface.BOLD);
                    cardType3Text.setTypeface(null, Typeface.NORMAL);
                    cardType4Text.setTypeface(null, Typeface.NORMAL);
                    cardType1Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType2Text.setTextColor(Color.parseColor("#FFD504F5"));
                    cardType3Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType4Text.setTextColor(Color.parseColor("#FF000000"));
                } else if (priority.equals("S")) {
                    typeSImage.setBackgroundResource(R.drawable.check);
                    typeNImage.setBackgroundResource(R.drawable.rect);
                    typePImage.setBackgroundResource(R.drawable.rect);
                    typeYImage.setBackgroundResource(R.drawable.rect);
                    cardType1Text.setTypeface(null, Typeface.NORMAL);
                    cardType2Text.setTypeface(null, Typeface.NORMAL);
                    cardType3Text.setTypeface(null, Typeface.BOLD);
                    cardType4Text.setTypeface(null, Typeface.NORMAL);
                    cardType1Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType2Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType3Text.setTextColor(Color.parseColor("#FF2264E9"));
                    cardType4Text.setTextColor(Color.parseColor("#FF000000"));
                } else if (priority.equals("Y")) {
                    typeYImage.setBackgroundResource(R.drawable.check);
                    typeNImage.setBackgroundResource(R.drawable.rect);
                    typePImage.setBackgroundResource(R.drawable.rect);
                    typeSImage.setBackgroundResource(R.drawable.rect);
                    cardType1Text.setTypeface(null, Typeface.NORMAL);
                    cardType2Text.setTypeface(null, Typeface.NORMAL);
                    cardType3Text.setTypeface(null, Typeface.NORMAL);
                    cardType4Text.setTypeface(null, Typeface.BOLD);
                    cardType1Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType2Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType3Text.setTextColor(Color.parseColor("#FF000000"));
                    cardType4Text.setTextColor(Color.parseColor("#FFE6CF26"));
                }
                progressDialog = new ProgressDialog(this);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (isNetworkAvailable())
                {
                    // Copied into final locals because the anonymous request subclass reads them
                    // in getParams.
                    final String deviceId = encryptedAndroidId, cardNo = encryptedCardNo;
                    // The decrypted application data is the endpoint URL itself, and getParams
                    // supplies the form body.
                    StringRequest request = new StringRequest(Request.Method.POST, decryptedApplData, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject reply = new JSONObject(response);
                                // A card with no applications gets status nodata and no array; its
                                // history stays empty.
                                if (reply.optString("status").equals("nodata")) {
                                    return;
                                }
                                // A status other than nodata without allAppData throws here, as
                                // does a missing field in any item, and either case shows the data
                                // error dialog. Because the adapter is set only after the loop,
                                // items parsed before the failure are not shown.
                                JSONArray jsonArray = reply.getJSONArray("allAppData");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    mainArrayList.add(new ApplicationItem(object.getString("app_no"), object.getString("app_date"),
                                            object.getString("entry"), object.getString("verify"), object.getString("approve"),
                                            object.getString("issue"), object.getString("reject"), object.getString("service_name")));
                                }
                                historyList.setAdapter(new ApplicationListAdapter(mainArrayList, getApplicationContext()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                NoInternetDialog cd = new NoInternetDialog();
                                cd.showNoInternetDialog(HistoryActivity.this, "We can't process your request", R.drawable.data_error);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every Volley failure, including an error status from the server, is
                            // shown as Network Error in the retry dialog.
                            NoInternetDialog cd = new NoInternetDialog();
                            cd.showNoInternetDialog(HistoryActivity.this, "Network Error", R.drawable.network_error);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("userHash", userHash);
                            params.put("deviceID", deviceId);
                            params.put("rc_no", cardNo);
                            return params;
                        }
                    };
                    // A new queue is created for each visit and stopped in onDestroy.
                    requestQueue = Volley.newRequestQueue(this);
                    requestQueue.add(request);
                }else {
                    NoInternetDialog cd = new NoInternetDialog();
                    cd.showNoInternetDialog(HistoryActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                }
            }
            else
            {
                NoInternetDialog cd = new NoInternetDialog();
                cd.showNoInternetDialog(HistoryActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);


            }
        }

    }

    @Override
    protected void onDestroy() {
        // The queue is null when the screen took the logout or no-network path, because it is
        // created only when the request is sent.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
