package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen after the intro, the logouts and the restart dialogs. It opens a session with
 * init.php and keeps what the card login reads: s_key, s_iv and s_init_hash (the session's
 * initKey, initIv and initHash) and sec_url and filesearch_url (the login and status-search
 * addresses the reply hands out as data.secUrl and data.fileSearchUrl). Then it opens
 * ApplockActivity when a PIN is set (first_time false) and LoginActivity otherwise.
 */
public class Splash extends AppCompatActivity {

    SharedPreferences preferences;
    String androidId, encryptedDeviceId, aesKey, aesIv;
    private RequestQueue sharedRequestQueue;

    /**
     * Both native values arrive as Base64 text and are decoded in onCreate. They encrypt the
     * device id for the session request, as in the other init.php callers.
     */
    public native String getNativeKey();
    public native String getNativeiv();
    static {
        // This is the first screen that needs the natives, so the library is loaded here.
        System.loadLibrary("keys");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        aesIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));
        aesKey = new String(Base64.decode(getNativeKey(), Base64.DEFAULT));
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeSession();
    }

    public void initializeSession() {
        RequestQueue queue = getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.initUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("status") && obj.getString("status").trim().equals("success")) {
                                JSONObject data = obj.getJSONObject("data");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("s_key", data.getString("initKey"));
                                editor.putString("s_iv", data.getString("initIv"));
                                editor.putString("s_init_hash", data.getString("initHash"));
                                editor.putString("sec_url", ApiUrls.server(data.getString("secUrl")));
                                editor.putString("filesearch_url", ApiUrls.server(data.getString("fileSearchUrl")));
                                editor.apply();
                                openNextScreen();
                            } else {
                                showRetryDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showRetryDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getsystemErrorResponse", error.toString());
                showRetryDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("deviceID", encryptedDeviceId);
                params.put("deviceOs", "android");
                params.put("version", "1.0");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * first_time is false only after Lockscreen2Activity stored the PIN; the logouts set it back
     * to true.
     */
    public void openNextScreen() {
        if (preferences.getBoolean("first_time", true)) {
            startActivity(new Intent(Splash.this, LoginActivity.class));
        } else {
            startActivity(new Intent(Splash.this, ApplockActivity.class));
        }
        finish();
    }

    /**
     * Exit ends the process as in the other init callers; Retry sends the session request again
     * once a network is connected.
     */
    public void showRetryDialog() {
        final Dialog dialog = new Dialog(Splash.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_two_btn);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText("Network Error");
        ImageView image = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
        image.setImageResource(R.drawable.network_error);
        Button exitButton = (Button) dialog.findViewById(R.id.btn_dialog1);
        exitButton.setText("Exit");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        Button retryButton = (Button) dialog.findViewById(R.id.btn_dialog);
        retryButton.setText("Retry");
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    dialog.dismiss();
                    initializeSession();
                }
            }
        });
        dialog.show();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
