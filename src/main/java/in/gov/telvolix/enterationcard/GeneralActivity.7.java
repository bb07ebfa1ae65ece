/*
 * Fetches general detail data for a ration-card form from a server and fills a reason spinner with
 * it. loadFamilyAttributes passes several request values through CryptoUtils.aesEncrypt, keyed by
 * cipherKey and the stored member_keys, then Base64-encodes them and posts them with Volley. It
 * builds the reason lists from the reply and saves the returned initKey as the new member_keys.
 * Because that key is replaced, each call works with the key from the previous successful
 * response. Depending on parameterCode, a reply either triggers loadRelations or sets two yes/no
 * labels from oldData.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import in.gov.telvolix.enterationcard.h.ReasonItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout containerLayout;
    EditText extraEditText2, dateInput;
    TextView headingText, landDisplayValueText;
    Spinner categorySpinner, reasonSpinner;
    String mobNum;
    String sequenceId;
    String cipherKey;
    String memberKeys;
    String initHash;
    String initKey;
    String encodedActivity;
    String encodedAttribute;
    String pendingKey;
    String parameterCode;
    String applicationType;
    String categoryValue;
    String oldData;
    String memberAdhaarText;
    String houseTypeCode;
    String landDetailValue;
    String aadhaarParam;
    String encodedRcNo;
    String dateLabelText;
    String encodedParameterCode;
    String savedReason;

    /**
     * Sent as the "activity" request parameter, after encryption.
     */
    String AttributeKey = "loadFmlyAtrVal";
    String defaultValue = "0";
    /**
     * Values "1" to "4" make a loaded reply re-select savedReason in the spinner; the default "0"
     * leaves the spinner at "Select".
     */
    String fieldMode = "0";

    Button firstButton, secondButton, thirdButton, fourthButton;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    ArrayList<String> reasonLabels;
    ArrayList<ReasonItem> addressItems;
    RadioButton radioButton;

    public void loadFamilyAttributes() {
        // The key saved by the previous successful reply is read here, so the call order matters;
        // if nothing is stored yet, the literal "Error" is used as the key.
        memberKeys = preferences.getString("member_keys", "Error");
        addressItems.clear();
        reasonLabels.clear();
        try {
            // All five request values share the same two key inputs. If any input is null or
            // encryption throws, the catch only logs it, and the request is still sent with
            // whatever encoded values these fields already held.
            byte[] crypt = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.AttributeKey.getBytes());
            this.encodedActivity = Base64.encodeToString(crypt, Base64.NO_WRAP);
            byte[] adhaar = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.aadhaarParam.getBytes());
            this.encodedRcNo = Base64.encodeToString(adhaar, Base64.NO_WRAP);
            byte[] attribute = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.applicationType.getBytes());
            this.encodedAttribute = Base64.encodeToString(attribute, Base64.NO_WRAP);
            byte[] cryptdt = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.categoryValue.getBytes());
            this.pendingKey = Base64.encodeToString(cryptdt, Base64.NO_WRAP);
            byte[] parameter = CryptoUtils.aesEncrypt(cipherKey.getBytes(), this.memberKeys.getBytes(), this.parameterCode.getBytes());
            this.encodedParameterCode = Base64.encodeToString(parameter, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable and only closes in one of the two response listeners
        // below.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // A new request queue is created on every call rather than reused.
        RequestQueue queue = Volley.newRequestQueue(GeneralActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.getGeneralDetailsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        initKey = jsonObject.getString("initKey");
                        // The reply's initKey replaces member_keys, so the next call to this
                        // method encrypts with it.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();
                        // Both checks run before the reasons are parsed. Code "2" hands off to
                        // loadRelations, and code "3" reads oldData.
                        if (parameterCode.equals("2")) {
                            loadRelations();
                        }
                        if (parameterCode.equals("3")) {
                            oldData = jsonObject.getString("oldData");
                            // memberAdhaarText is always the inverse of oldData. For example,
                            // oldData "N" gives headingText "no", landDisplayValueText "yes" and
                            // memberAdhaarText "Y".
                            if (oldData.equals("N")) {
                                headingText.setText(R.string.no);
                                landDisplayValueText.setText(R.string.yes);
                                memberAdhaarText = "Y";
                            } else {
                                headingText.setText(R.string.yes);
                                landDisplayValueText.setText(R.string.no);
                                memberAdhaarText = "N";
                            }
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("Reasons");
                        // The lists are cleared again because the earlier clear happened before
                        // the network wait.
                        reasonLabels.clear();
                        addressItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jresp = jsonArray.getJSONObject(i);
                            final ReasonItem model = new ReasonItem();
                            // A "Select" entry with code "0" goes first, so spinner positions line
                            // up with addressItems. For two reasons A and B, the labels become
                            // [Select, A, B], and position 2 maps to B's code. An empty Reasons
                            // array leaves the spinner's adapter unchanged.
                            if (i == 0) {
                                model.setReasonCode("0");
                                model.setReasonDescription("Select");
                                addressItems.add(model);
                                reasonLabels.add("Select");
                                reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));
                            }
                            model.setReasonCode(jresp.optString("reason_code"));
                            model.setReasonDescription(jresp.optString("reason_description"));
                            addressItems.add(model);
                            reasonLabels.add(jresp.optString("reason_description"));

                            // The adapter, the listener and the selection restore are all redone
                            // on each loop pass, so only the state after the last reason counts.
                            reasonSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, reasonLabels));

                            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the placeholder, so choosing it leaves
                                    // dateLabelText at its previous value rather than setting it
                                    // to "0".
                                    if (reasonSpinner.getSelectedItemPosition() != 0) {
                                        dateLabelText = addressItems.get(position).getReasonCode();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            if (fieldMode.equals("1") || fieldMode.equals("2") || fieldMode.equals("3") || fieldMode.equals("4")) {
                                ArrayAdapter myAdap = (ArrayAdapter) reasonSpinner.getAdapter();
                                // getPosition matches savedReason against the description labels,
                                // not against reason codes.
                                int spinnerPosition = myAdap.getPosition(savedReason);
                                reasonSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        // Error replies carry their text under data.errorMessage. The message
                        // "Invalid Activity" is not shown at all.
                        JSONObject jsonObj = new JSONObject(response);
                        JSONObject jsresp = jsonObj.getJSONObject("data");
                        String errorMsg = jsresp.getString("errorMessage");
                        if (!errorMsg.equals("Invalid Activity")) {
                            ErrorDialog dialog = new ErrorDialog();
                            dialog.showDialog(GeneralActivity.this, errorMsg, R.drawable.network_error);
                        }
                    } else if (status.equals("Not available")) {
                        JSONObject jsonObj = new JSONObject(response);
                        String errorMsg = jsonObj.getString("message");
                        ErrorDialog dialog = new ErrorDialog();
                        dialog.showDialog(GeneralActivity.this, errorMsg, R.drawable.network_error);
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
                // Auth failures are only logged. A timeout shows a toast, and any other failure
                // shows a generic dialog.
                if (!(error instanceof AuthFailureError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        ErrorDialog dialog = new ErrorDialog();
                        dialog.showDialog(GeneralActivity.this, "Error Loading Attributes", R.drawable.network_error);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("atriBute", encodedAttribute);
                params.put("slNO", pendingKey);
                params.put("parameterCode", encodedParameterCode);
                params.put("rcNo", encodedRcNo);
                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        // The first attempt waits 5000 ms. Retries and timeout growth follow Volley's default
        // retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        sr.setRetryPolicy(policy);
        queue.add(sr);
    }
}
