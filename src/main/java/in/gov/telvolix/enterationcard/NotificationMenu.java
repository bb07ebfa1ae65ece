/*
 * Shows a list of notifications for the stored ration card number, fetched from the server in two
 * chained POST requests. onCreate decrypts nothing itself; it decodes a native AES key and IV,
 * encrypts the device's Android ID and then calls fetchInitKeys. That request sends the encrypted
 * device ID and, on success, stores a session key, IV and hash in default shared preferences
 * before calling fetchNotifications. fetchNotifications encrypts the action name and card number
 * with those values, posts them, saves the rotated key returned by the server, and fills the
 * RecyclerView from the returned notification array.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.adapters.NotificationAdapter;
import in.gov.telvolix.enterationcard.models.NotificationItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMenu extends AppCompatActivity {

    Toolbar toolbar ;
    SharedPreferences preferences ;
    ProgressDialog progressDialog ;

    /**
     * Keys, IVs and encrypted values shared between onCreate, fetchInitKeys and
     * fetchNotifications; action is the fixed plaintext encrypted into the "activity" parameter.
     */
    String initKey, memberKey, initIv, initHash, aesKey, aesIv, androidId, encryptedDeviceId, encodedRcNo, rcNo,
            serviceIv, serviceInitHash, action = "getNotifications", encryptedRcNo, encryptedActivity;

    RecyclerView recyclerView ;
    RecyclerView.LayoutManager layoutManager ;
    RecyclerView.Adapter adapter ;

    /**
     * Filled by fetchNotifications and handed to the adapter; created empty in onCreate before any
     * request runs.
     */
    private List<NotificationItem> notifications ;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so both requests share one
     * queue.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Both native methods return Base64 text that onCreate decodes into the AES key and IV used
     * for the device ID.
     */
    public native String getNativeKey();
    public native String getNativeiv();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_menu);

        //Accessing Shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        progressDialog = new ProgressDialog(this);

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        name.setText("Notifications");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Getting key and iv from native code
        aesKey = new String(Base64.decode(getNativeKey(), Base64.DEFAULT));
        aesIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));

        //---------------Get Android Id
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        //------------------Getting Shared Preference values
        encodedRcNo = sharedPreferences.getString("rc_no", "Error");
        byte[] dataDec = encodedRcNo.getBytes(StandardCharsets.UTF_8);
        rcNo = new String(dataDec, StandardCharsets.UTF_8);

        //------------------Encryption of Device Id
        try {
            // CryptoUtils.aesEncrypt receives the IV, the key and the Android ID bytes in that
            // order, and the result is Base64-encoded without line breaks so it fits in a form
            // parameter.
            encryptedDeviceId = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(
                            aesIv.getBytes(),
                            aesKey.getBytes(),
                            androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // If encryption throws, encryptedDeviceId stays null on a fresh activity and
            // fetchInitKeys still runs with it.
            e.printStackTrace();
        }

        recyclerView = (RecyclerView) findViewById(R.id.notificationRecycler);

        layoutManager = new LinearLayoutManager(getApplicationContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView its own size does not change with its contents.
        recyclerView.setHasFixedSize(true);
        notifications = new ArrayList<>();

        // Starts the chain; fetchNotifications runs only from the success branch of this request.
        fetchInitKeys();
    }

    /**
     * Posts the encrypted device ID and, on a "success" status, saves the returned key, IV and
     * hash before fetching notifications; an unsuccessful status offers Exit or Retry.
     */
    public void fetchInitKeys(){
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so Back cannot dismiss the dialog while the request is pending.
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.initUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the dialog is gone on every branch,
                        // including parse failures.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response with no "status" key ends here with no dialog and no
                            // second request.
                            if (jsonObject.has("status")) {
                                // trim lets a status with surrounding whitespace, such as "
                                // success ", still count as success.
                                if (jsonObject.getString("status").trim().equals("success")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    initKey = data.getString("initKey");
                                    initIv = data.getString("initIv");
                                    initHash = data.getString("initHash");
                                    // The preferences field is first set here, and
                                    // fetchNotifications reads from it, so fetchNotifications must
                                    // not run before this point.
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("member_keys", initKey);
                                    editor.putString("servc_iv", initIv);
                                    editor.putString("servc_init_hash", initHash);
                                    editor.apply();
                                    // Called only after the three values are queued for saving
                                    // with apply; fetchNotifications reads them back through the
                                    // same SharedPreferences object.
                                    fetchNotifications();
                                } else {
                                    Dialog dialog = new Dialog(NotificationMenu.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.custom_two_btn);
                                    TextView tv = (TextView) dialog.findViewById(R.id.text_dialog);
                                    tv.setText("Network Error");
                                    ImageView imageView = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                                    imageView.setImageResource(R.drawable.network_error);
                                    Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_dialog1);
                                    // if button1 is clicked, close the dialog and exit the app
                                    dialogButton1.setText("Exit");
                                    dialogButton1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // System.exit ends the whole app process, not just
                                            // this activity.
                                            System.exit(0);
                                        }
                                    });
                                    Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
                                    dialogButton.setText("Retry");
                                    dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // Retry runs the whole init request again, showing the
                                            // progress dialog anew.
                                            fetchInitKeys();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that is not valid JSON, or lacks the expected "data"
                            // fields, lands here and shows the network error dialog.
                            new DialogHelper().showDialog(NotificationMenu.this, "Network Error",
                                    R.drawable.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Errors of type NetworkError are ignored silently. Type TimeoutError gets a timeout toast, and anything
                // else gets a dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NotificationMenu.this, "Network Error",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Values returned from getParams are sent as form-encoded POST body fields, not as
                // HTTP headers.
                Map<String, String> headers = new HashMap<>();
                headers.put("deviceID", encryptedDeviceId);
                headers.put("deviceOs", "android");
                headers.put("version", "1.0");
                return headers;
            }
        };
        // With a 30000 ms initial timeout, one retry and a backoff multiplier of 1.0, the first
        // attempt waits 30 s and the retry waits 60 s, since the timeout grows by itself times the
        // multiplier.
        int socketTimeOut = 30000;// 30 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /**
     * Encrypts the action name and card number with the stored session key and IV, posts them with
     * the init hash, and on success saves the new key and adds each returned notification to the
     * list.
     */
    public void fetchNotifications() {
        //------------------Getting Shared Preferences Values
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");

        try {
            // Both values use the session IV and key from fetchInitKeys rather than the native key
            // and IV used for the device ID.
            encryptedActivity = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKey.getBytes(),
                            action.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(
                    CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKey.getBytes(),
                            rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // If encryption fails, the fields keep whatever values they had, null on the first
            // call, and the request is still sent.
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // The server returns a new key with every successful call; storing
                                // it as member_keys makes the next request encrypt with that key.
                                memberKey = jsonObject.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();
                                if (jsonObject.has("NotificationData")) {
                                    // optString returns the text "null" when the value is JSON
                                    // null, so this check skips getJSONArray, which would throw
                                    // for a null value.
                                    if (!"null".equals(jsonObject.optString("NotificationData"))){
                                        JSONArray jsonArray = jsonObject.getJSONArray("NotificationData");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject notificationData = jsonArray.getJSONObject(i);
                                            NotificationItem item = new NotificationItem();
                                            // optString gives an empty string for a missing field,
                                            // so one item with a missing field still appears in
                                            // the list.
                                            item.setTitle(notificationData.optString("msg_title"));
                                            item.setDescription(notificationData.optString("msg_desc"));
                                            item.setSendTime(notificationData.optString("send_time"));
                                            // Items are appended to the list created in onCreate.
                                            notifications.add(item);
                                        }
                                        // A new adapter is set after all items are added; when the
                                        // array is absent or null, no adapter is set and the list
                                        // stays empty.
                                        adapter = new NotificationAdapter(notifications, getApplicationContext());
                                        recyclerView.setAdapter(adapter);
                                    }
                                }
                            } else if (status.equals("error")) {
                                // The response is parsed again only to read data.errorMessage.
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                String errMsg = data.getString("errorMessage");
                                // "Invalid Activity" is shown as "Network Slow", "Data not Found"
                                // shows nothing, and any other message, such as "Invalid card", is
                                // shown as it is.
                                if (errMsg.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(NotificationMenu.this, "Network Slow",
                                            R.drawable.network_error);
                                } else if (!errMsg.equals("Data not Found")) {
                                    new DialogHelper().showDialog(NotificationMenu.this, errMsg,
                                            R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new DialogHelper().showDialog(NotificationMenu.this, "Network Error",
                                    R.drawable.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Same handling as in fetchInitKeys: NetworkError shows nothing, TimeoutError
                // shows a toast and other errors show the error dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NotificationMenu.this, "",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // These are sent as form-encoded POST body fields.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };

        // With one retry and a multiplier of 1.0, the first attempt times out after 50 s and the
        // retry after 100 s.
        int socketTimeOut = 50000;// 50 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity without flags and then finishes this activity.
        startActivity(new Intent(NotificationMenu.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, starts MainActivity and does not finish this
        // activity.
        startActivity(new Intent(NotificationMenu.this, MainActivity.class));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            // Stopping the queue ends its dispatcher threads along with this activity.
            sharedRequestQueue.stop();
        }
    }

    /**
     * Builds the queue on first call and returns the same one afterwards; it uses the application
     * context so the queue does not hold onto the activity.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

}
