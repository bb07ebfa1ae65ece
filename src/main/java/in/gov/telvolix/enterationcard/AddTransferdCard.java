/*
 * Lets the user enter a ten-character old card number, encrypts it with the session key and IV
 * kept in preferences, and posts it to the server. A successful reply opens the certificate upload
 * screen for the returned application. onCreate reads the IV, init hash and the two office codes
 * once. addTransferredCard reads member_keys on every send, because each successful reply replaces
 * it with a new initKey. Back and every toolbar item leave for EserviceNewRation instead of
 * returning to the previous screen.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Adds a card transferred to the applicant's TSO. The old card number is sent to
 * addTransferredCardUrl in the session LoginNewRationCard opened (member_keys, servc_iv,
 * servc_init_hash), with the district and TSO codes stored at that login. The application number
 * of the reply goes on to UploadCertificate with function code "21", the old card number and the
 * two codes.
 */
public class AddTransferdCard extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText oldCardInput;
    Button addCardButton;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * These session values come from preferences; a missing key gives the literal "Error", which
     * is then encrypted and sent like any other value.
     */
    String memberKeys, serviceIv, serviceInitHash, districtCode, tsoCode, oldCardNumber, applicationNumber;
    /**
     * Both are fixed; the same "21" goes encrypted as funCode and plain to UploadCertificate.
     */
    String addCardActivity = "addTransferredCard", functionCode = "21";
    /**
     * Base64 ciphertexts built in addTransferredCard and read later by getParams, when Volley
     * builds the request body, so the form carries the values from the latest click.
     */
    String encryptedActivity, encryptedRcNo, encryptedTsoCode, encryptedDistCode, encryptedFunCode;
    /**
     * Built on the first send and reused by later clicks; onDestroy stops it and clears it.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transferd_card);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView toolbarText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarText.setText("Add Transferred Card");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here; no reply in this screen rewrites these four, unlike member_keys.
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        districtCode = preferences.getString("getDistrictCode", "Error");
        tsoCode = preferences.getString("getTsoCode", "Error");

        oldCardInput = (EditText) findViewById(R.id.oldCardNumberInput);
        addCardButton = (Button) findViewById(R.id.btnAddTransferdCard);
        addCardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addCardButton) {
            oldCardNumber = oldCardInput.getText().toString().trim();
            // Only the length and the all-zero case are checked: "0000000000" and "12345" are
            // rejected, while any other ten characters pass, letters included.
            if (oldCardNumber.length() != 10 || oldCardNumber.matches("^[0]+$")) {
                oldCardInput.setError("Invalid Card Number");
            } else {
                addTransferredCard();
            }
        }
    }

    public void addTransferredCard() {
        // Read at each send, not in onCreate, because a successful reply stores a fresh initKey
        // under this name and the next send must use it.
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            // Every value is encrypted with the same IV and key and Base64-encoded with NO_WRAP,
            // so no line break ends up inside a form field.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), addCardActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), oldCardNumber.getBytes()), Base64.NO_WRAP);
            encryptedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encryptedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), districtCode.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable, so the user can't send again while the request runs; both listeners
        // dismiss it first.
        progressDialog.setCancelable(false);

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.addTransferredCardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                // The reply's initKey becomes the key for the next request, so it
                                // is saved before anything else is read from the reply.
                                memberKeys = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                // appl_no is required in data; if it is missing, getString throws
                                // and the catch only logs it, so the screen stays put with the new
                                // key already saved.
                                applicationNumber = obj.getJSONObject("data").getString("appl_no");

                                // The upload screen gets the application number, function code
                                // "21", the old card number and both office codes; the empty URL
                                // and "0" objections are fixed values.
                                Intent intent = new Intent(AddTransferdCard.this, UploadCertificate.class);
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", "");
                                intent.putExtra("activityName", "Add Transferred Card");
                                intent.putExtra("objections", "0");
                                intent.putExtra("old_card_number", oldCardNumber);
                                intent.putExtra("district_code", districtCode);
                                intent.putExtra("tso_code", tsoCode);
                                startActivity(intent);
                            } else if (status.equals("error")) {
                                String errorMessage = obj.getJSONObject("data").getString("errorMessage");
                                // The server's "Invalid Activity" is shown to the user as "Network
                                // Slow"; any other message is shown as sent.
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(AddTransferdCard.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(AddTransferdCard.this, errorMessage, R.drawable.network_error);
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
                // A NetworkError is only logged, with no message to the user; a timeout gets a
                // toast and any other failure the dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AddTransferdCard.this, "Error in Adding Card", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                // The init hash goes as stored; every other field is one of the ciphertexts built
                // above.
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                params.put("TsoCode", encryptedTsoCode);
                params.put("distcode", encryptedDistCode);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        // 5000 ms timeout, one retry, multiplier 1.0: Volley adds timeout times multiplier for the
        // retry, so the second try waits 10000 ms and the user may wait about 15 s before the
        // error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
            // Cleared so that any later call builds a new queue instead of adding to a stopped
            // one.
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return through the activity stack: it opens EserviceNewRation and finishes
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, EserviceNewRation.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not checked, so every item, the up arrow included, leads to
        // EserviceNewRation.
        startActivity(new Intent(this, EserviceNewRation.class));
        finish();
        return true;
    }
}
