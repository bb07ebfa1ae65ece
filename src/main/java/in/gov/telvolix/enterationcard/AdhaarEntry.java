/*
 * Checks the entered Aadhaar number with AdditionOfMember.isValidAadhaar, encrypts it together
 * with the card number and member id, and posts it to the server. The key, IV, init hash and card
 * number are read from preferences at each save, so a key rotated by an earlier reply is used. A
 * successful reply stores the new initKey as adhar_key and shows a dialog whose button goes back
 * to AdhaarDetails. An error reply shows the server's message. Leaving by back or the toolbar also
 * opens AdhaarDetails and finishes this screen.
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
 * Enters or corrects one member's Aadhaar number. AdhaarListAdapter opens it with the member's
 * id and name ("memId", "getMembersname"), "setEditString" "0" to add or "1" to edit, and on edit
 * the pending number ("getMemberNewAdhaar"). The number is sent to adhaarUpdateUrl in the session
 * that AdhaarDetails opened (adhar_key, adhar_iv, adhar_init_hash); a success returns to
 * AdhaarDetails, which loads the list again.
 */
public class AdhaarEntry extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView memberNameText;
    EditText adhaarNumberInput;
    Button saveButton;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * memberId, memberName, newAdhaar and editString come from the intent; adhaarNumber is the
     * trimmed input of the last save that passed validation.
     */
    String memberId, memberName, newAdhaar, editString, adhaarNumber, rcNo, aesKey, aesIv, initHash;
    String updateActivity = "updateAdhaar";
    /**
     * Ciphertexts set by updateAdhaar and read by getParams when Volley builds the body.
     */
    String encryptedActivity, encryptedRcNo, encryptedMemberId, encryptedAdhaarNo;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhaar_entry);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView toolbarText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarText.setText("Aadhaar Entry");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Extras are read once, by these exact key names; a missing extra leaves the field null.
        memberId = getIntent().getStringExtra("memId");
        memberName = getIntent().getStringExtra("getMembersname");
        newAdhaar = getIntent().getStringExtra("getMemberNewAdhaar");
        editString = getIntent().getStringExtra("setEditString");

        memberNameText = (TextView) findViewById(R.id.adhaarMemberName);
        adhaarNumberInput = (EditText) findViewById(R.id.adhaarNumberInput);
        saveButton = (Button) findViewById(R.id.btnSaveAdhaar);
        memberNameText.setText(memberName);
        // Edit starts from the pending number.
        if ("1".equals(editString)) {
            adhaarNumberInput.setText(newAdhaar);
        }
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Trimmed so that spaces around the number neither fail validation nor reach the
            // server.
            adhaarNumber = adhaarNumberInput.getText().toString().trim();
            if (!AdditionOfMember.isValidAadhaar(adhaarNumber)) {
                adhaarNumberInput.setError("Enter a valid Aadhaar Number");
            } else {
                updateAdhaar();
            }
        }
    }

    public void updateAdhaar() {
        // Read at each save rather than in onCreate, because the success handler rewrites
        // adhar_key and a second save must use the new key.
        aesKey = preferences.getString("adhar_key", "Error");
        aesIv = preferences.getString("adhar_iv", "Error");
        initHash = preferences.getString("adhar_init_hash", "Error");
        rcNo = preferences.getString("rc_no", "Error");
        try {
            // All four values use the same IV and key; NO_WRAP keeps each Base64 string on one
            // line inside its form field.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), updateActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encryptedMemberId = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), memberId.getBytes()), Base64.NO_WRAP);
            encryptedAdhaarNo = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), adhaarNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable while the request runs; both listeners dismiss it first.
        progressDialog.setCancelable(false);

        // One queue per activity, built on the first save and reused if the user saves again after
        // an error.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.adhaarUpdateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")) {
                                // Saved before the dialog shows, so the next request uses the new
                                // key however the user leaves.
                                aesKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("adhar_key", aesKey);
                                editor.apply();
                                // The dialog's button opens a fresh AdhaarDetails and finishes
                                // this screen, so back doesn't return to the saved entry.
                                new DialogHelper().showDialogWithListener(AdhaarEntry.this, "Aadhaar Number Saved", R.drawable.ic_success, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(AdhaarEntry.this, AdhaarDetails.class));
                                        finish();
                                    }
                                });
                            } else if (status.equals("error")) {
                                String errorMessage = obj.getJSONObject("data").getString("errorMessage");
                                // The server's "Invalid Activity" is shown as "Network Slow"; any
                                // other text is shown as sent.
                                if (errorMessage.equals("Invalid Activity")) {
                                    new DialogHelper().showDialog(AdhaarEntry.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    new DialogHelper().showDialog(AdhaarEntry.this, errorMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks status or data, is only logged;
                            // the progress dialog is already gone.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", error.toString());
                // A NetworkError shows nothing beyond the log; a timeout gets a toast and anything
                // else the save-error dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdhaarEntry.this, "Error in Saving Aadhaar Number", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                // The init hash goes unencrypted; memberId and uidNo carry the ciphertexts of the
                // member id and the Aadhaar number.
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("memberId", encryptedMemberId);
                params.put("uidNo", encryptedAdhaarNo);
                return params;
            }
        };
        // First timeout 5000 ms and one retry; with multiplier 1.0 Volley gives the retry 10000
        // ms, so about 15 s can pass before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // The queue is stopped along with the screen, so no request is dispatched after it is
            // destroyed.
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens AdhaarDetails instead of returning through the stack, then finishes this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, AdhaarDetails.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so every item, the up arrow included, returns to
        // AdhaarDetails.
        startActivity(new Intent(this, AdhaarDetails.class));
        finish();
        return true;
    }
}
