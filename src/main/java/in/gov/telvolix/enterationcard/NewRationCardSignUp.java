/*
 * Registration screen for a new ration card user account. On creation it reads a stored key, IV
 * and init hash from default shared preferences, then posts an encrypted "gettso" activity to
 * fetch the TSO list that fills the spinner. Each successful server response carries a new
 * initKey, which is written back under "member_keys"; registerUser reads that preference again so
 * it encrypts with the latest key. Tapping the register button runs validateForm, which copies the
 * field text into the plain string fields, and only when it passes does registerUser encrypt and
 * post them. Both requests go through one lazily created Volley queue, which is stopped in
 * onDestroy.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import in.gov.telvolix.enterationcard.h.TsoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRationCardSignUp extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    EditText nameText, emailText, mobileText, loginIdText, passwordText, confirmPasswordText;
    Spinner tsoSpinner;
    LinearLayout registerButton;
    /**
     * Action names are not sent as they are; each is AES-encrypted and Base64-encoded into
     * encodedActivity before its request.
     */
    String tsoAction = "gettso";
    String registerAction = "new_user_register";
    /**
     * AES key bytes for every encrypted parameter. It starts from the "member_keys" preference and
     * is replaced by the initKey of each successful response.
     */
    String memberKey;
    /**
     * Parallel lists: position i in tsoNames, which is what the spinner shows, matches position i
     * in tsoItems, which holds the code. The spinner listener relies on this order.
     */
    ArrayList<String> tsoNames;
    ArrayList<TsoItem> tsoItems;
    /**
     * Sent in plain as the "initHash" parameter of both requests, unlike every other parameter.
     */
    String initHash;
    /**
     * IV bytes passed to CryptoUtils.aesEncrypt with memberKey for every encrypted value.
     */
    String iv;
    /**
     * Sent encrypted as "cardexist"; nothing in this class reassigns it.
     */
    String cardExistFlag = "N";
    /**
     * Set by the spinner listener; it is "0" when the placeholder entry is selected.
     */
    String selectedTsoCode;
    String fullName;
    String email,emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    String mobile;
    String loginId;
    String password;
    String confirmPassword;
    /**
     * These hold Base64 (NO_WRAP) ciphertext. They are filled just before a request and read later
     * when Volley calls getParams.
     */
    String encodedActivity;
    String encodedName;
    String encodedEmail;
    String encodedMobile;
    String encodedLoginId;
    String encodedPassword;
    String encodedConfirmPassword;
    String encodedTso;
    String encodedCardExist;
    private RequestQueue sharedRequestQueue;

    /**
     * Both lists are cleared first so that calling this again rebuilds the spinner data instead of
     * appending to it.
     */
    public void loadTsoList() {
        tsoItems.clear();
        tsoNames.clear();
        try {
            // If encryption throws, the stack trace is printed and the request is still sent with
            // whatever encodedActivity held before, which is null on the first call.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), tsoAction.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The dialog cannot be dismissed by the user; only the success or error callback closes
        // it.
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> req = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The response carries the session key, so only its arrival is logged
                Log.e("DestinationTso_Response", "response received");
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        // The new key is saved to preferences so registerUser, which reads
                        // "member_keys", encrypts with it.
                        memberKey = responseObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs
                                .edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        JSONArray getDataArray = responseObject.getJSONArray("data");
                        // If "data" is empty, neither the placeholder nor an adapter is set. The
                        // spinner then stays empty and validateForm finds no selected item.
                        for (int i = 0; i < getDataArray.length(); i++) {
                            JSONObject dataObject = getDataArray.getJSONObject(i);
                            TsoItem tsoItem = new TsoItem();
                            // The first entry is preceded by a "Select" placeholder
                            if (i == 0) {
                                tsoItem.setCode("0");
                                tsoItem.setName("Select");
                                tsoItems.add(tsoItem);
                                // A fresh TsoItem is needed so the first real entry does not
                                // overwrite the "Select" placeholder object that has already been
                                // added.
                                tsoItem = new TsoItem();
                                tsoNames.add("Select");
                                tsoSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames));
                            }
                            tsoItem.setCode(dataObject.optString("destTSOCode"));
                            tsoItem.setName(dataObject.optString("destTSOName"));
                            tsoItems.add(tsoItem);
                            tsoNames.add(dataObject.optString("destTSOCode") + "-" + dataObject.optString("destTSOName"));
                            // The adapter is rebuilt on every pass, so after the loop it shows
                            // every name. With entries A and B: tsoNames = ["Select", "A-nameA",
                            // "B-nameB"] and the tsoItems codes = ["0", "A", "B"].
                            tsoSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, tsoNames));
                            // The listener is set again on each pass, and each version behaves the
                            // same way: it maps the selected position straight to tsoItems.
                            // Selecting position 2 in the example above gives code "B".
                            tsoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                           int arg2, long arg3) {
                                    selectedTsoCode = tsoItems.get(arg2).getCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        }
                    } else if (status.equals("error")) {
                        // The response is parsed a second time to read data.errorMessage. A
                        // missing "data" object throws JSONException, which only prints a trace.
                        JSONObject status_res = new JSONObject(response);
                        String messageStatus = status_res.getJSONObject("data").getString("errorMessage");
                        // The server text "Invalid Activity" is shown to the user as "Network
                        // Slow"; any other message is shown as it is.
                        if (messageStatus.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationCardSignUp.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(NewRationCardSignUp.this, messageStatus, R.drawable.network_error);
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
                // Only TimeoutError gets a toast. NetworkError and every other error show the same
                // dialog.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationCardSignUp.this, "Error Loading Tso List", R.drawable.network_error);
                    }
                } else {
                    new DialogHelper().showDialog(NewRationCardSignUp.this, "Error Loading Tso List", R.drawable.network_error);
                }
            }
        })
        {
            // Volley calls this when it builds the request body, so it sends the encodedActivity
            // value current at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("activity", encodedActivity);
                stringMap.put("initHash", initHash);
                return stringMap;
            }
        };
        // Initial timeout 5000 ms with one retry. With backoff 1.0 the retry's timeout grows to
        // 5000 + 5000 × 1.0 = 10000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(req);
    }

    /**
     * Precondition: validateForm has returned true, so the plain string fields are filled.
     * selectedTsoCode comes from the spinner listener, which fires only after the list has loaded.
     */
    public void registerUser() {
        // The key is read from preferences rather than from the field, so it is the one saved by
        // the most recent successful response, or "Error" if none was saved.
        memberKey = prefs.getString("member_keys", "Error");
        // Every form value is encrypted with the current session key before sending
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), registerAction.getBytes()), Base64.NO_WRAP);
            encodedName = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), fullName.getBytes()), Base64.NO_WRAP);
            encodedEmail = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), email.getBytes()), Base64.NO_WRAP);
            encodedMobile = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), mobile.getBytes()), Base64.NO_WRAP);
            encodedLoginId = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), loginId.getBytes()), Base64.NO_WRAP);
            encodedPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), password.getBytes()), Base64.NO_WRAP);
            encodedConfirmPassword = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), confirmPassword.getBytes()), Base64.NO_WRAP);
            encodedTso = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), selectedTsoCode.getBytes()), Base64.NO_WRAP);
            // The whole block shares one catch, so a failure partway leaves the later encoded
            // fields with their previous values, and the request is still sent.
            encodedCardExist = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(), memberKey.getBytes(), cardExistFlag.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> req = new StringRequest(Request.Method.POST, ApiUrls.userLoginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The response carries the session key, so only its arrival is logged
                Log.e("getSave_response", "response received");
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The status is trimmed before comparison, so surrounding whitespace from the
                    // server does not stop a match.
                    String status = responseObject.getString("status").trim();
                    // Either status text counts as success; in both cases a new initKey is
                    // expected, and without one a JSONException is printed and no dialog appears.
                    if (status.equals("success") || status.equals("Registration Successful")) {
                        memberKey = responseObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs
                                .edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        // Runs from the success dialog. It stores the registered login ID under
                        // "userNameLoginNewRation" for LoginNewRationCard and then opens that
                        // screen.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs
                                        .edit();
                                editor.putString("userNameLoginNewRation", loginId);
                                editor.apply();

                                Intent intent = new Intent(getApplicationContext(), LoginNewRationCard.class);
                                startActivity(intent);
                            }
                        };
                        new DialogHelper().showDialogWithListener(NewRationCardSignUp.this, "Registration Completed", R.drawable.ic_success, onClickListener);
                    } else if (status.equals("error")) {
                        JSONObject status_res = new JSONObject(response);
                        String messageStatus = status_res.getJSONObject("data").getString("errorMessage");
                        DialogHelper dialogHelper = new DialogHelper();
                        // A duplicate login ID also marks the login field with an error, in
                        // addition to the dialog that is shown for every error message.
                        if (messageStatus.equals("Already Existing User_id")) {
                            loginIdText.setFocusable(true);
                            loginIdText.setError("Try Another User Id");
                        }
                        dialogHelper.showDialog(NewRationCardSignUp.this, messageStatus, R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Failure handling matches loadTsoList; only the dialog text differs.
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(NewRationCardSignUp.this, "Error While Saving Data", R.drawable.network_error);
                    }
                } else {
                    new DialogHelper().showDialog(NewRationCardSignUp.this, "Error While Saving Data", R.drawable.network_error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("activity", encodedActivity);
                stringMap.put("initHash", initHash);
                stringMap.put("rName", encodedName);
                stringMap.put("uEmail", encodedEmail);
                stringMap.put("rMob", encodedMobile);
                stringMap.put("rUserLogin", encodedLoginId);
                stringMap.put("rPass", encodedPassword);
                stringMap.put("rCPass", encodedConfirmPassword);
                stringMap.put("TsoList", encodedTso);
                stringMap.put("cardexist", encodedCardExist);
                return stringMap;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        queue.add(req);
    }

    /**
     * The text is copied into the fields first so registerUser can encrypt it. The checks then run
     * in order and the first failing field wins; for example, an empty name is reported even if
     * the password is also empty.
     */
    public boolean validateForm() {
        boolean flag = false;
        fullName = nameText.getText().toString();
        email = emailText.getText().toString();
        mobile = mobileText.getText().toString();
        loginId = loginIdText.getText().toString();
        password = passwordText.getText().toString();
        confirmPassword = confirmPasswordText.getText().toString();
        EditText focusView = null;
        String errorMessage = null;
        if (nameText.getText().toString().equals("")) {
            nameText.setFocusable(true);
            focusView = nameText;
            errorMessage = "Enter Your Name";
        } else if (emailText.getText().toString().equals("")) {
            emailText.setFocusable(true);
            focusView = emailText;
            errorMessage = "Enter Email";
        } else if (mobileText.getText().toString().equals("") || mobileText.getText().length() < 10) {
            mobileText.setFocusable(true);
            focusView = mobileText;
            errorMessage = "Enter Mobile Number Correctly";
        } else if (loginIdText.getText().toString().equals("") || loginId.length() < 6) {
            loginIdText.setFocusable(true);
            focusView = loginIdText;
            errorMessage = "Enter Your Login Id Correctly";
        } else if (passwordText.getText().toString().equals("") || passwordText.getText().toString().length() < 8) {
            passwordText.setFocusable(true);
            focusView = passwordText;
            errorMessage = "Enter Password Correctly";
        } else if (confirmPasswordText.getText().toString().equals("")) {
            confirmPasswordText.setFocusable(true);
            focusView = confirmPasswordText;
            errorMessage = "Enter Confirm Password";
        } else if (!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
            confirmPasswordText.setText("");
            confirmPasswordText.setFocusable(true);
            focusView = confirmPasswordText;
            errorMessage = "Password Mismatch Occurs";
        } else if (tsoSpinner.getSelectedItem() == null || tsoSpinner.getSelectedItem().toString().trim().equals("Select")) {
            tsoSpinner.setFocusable(true);
            Toast.makeText(getApplicationContext(), "Please Select Tso", Toast.LENGTH_SHORT).show();
            // The function returns here because the spinner has no EditText to carry an error, so
            // focusView stays null on this path.
            return false;
        } else {
            flag = true;
        }
        // Every failing branch that reaches this point has set focusView, so setError shows the
        // message on the first bad field.
        if (!flag) {
            focusView.setError(errorMessage);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Only the register button is wired to this listener; any other view is ignored.
        if (v == registerButton) {
            if (validateForm()) {
                registerUser();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ration_card_sign_up);
        toolbar = findViewById(R.id.toolbarId);
        TextView activityName = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityName.setText("Register User");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        // "Error" is the fallback when a preference is missing, and it would then be used as the
        // key, IV or hash.
        memberKey = prefs.getString("member_keys", "Error");
        iv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        tsoItems = new ArrayList<>();
        tsoNames = new ArrayList<>();
        nameText = findViewById(R.id.nameText);
        emailText = findViewById(R.id.emailText);
        mobileText = findViewById(R.id.mobileText);
        loginIdText = findViewById(R.id.loginId);
        passwordText = findViewById(R.id.passwordText);
        confirmPasswordText = findViewById(R.id.conformPasswordText);
        tsoSpinner = findViewById(R.id.spinnerTso);
        registerButton = findViewById(R.id.btnRegistration);
        registerButton.setOnClickListener(this);
        // It is called after every view is bound and the lists exist, because its callbacks fill
        // tsoItems and tsoNames and set the spinner adapter.
        loadTsoList();
        passwordText.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {

            }

            // Both checks run on every edit, and the length check runs second, so its message
            // replaces the strength message. "Ab1!" shows only the minimum-length error.
            @Override
            public void afterTextChanged(Editable s)
            {
                s.toString();
                boolean passEvent=LoginNewRationCard.isStrongPassword(passwordText.getText().toString());
                if (passEvent==false)
                {
                    passwordText.setError("Password must contain atleast 1 lowercase letter,1 uppercase letter,1 numeric character and one special character");

                }
                if(passwordText.getText().toString().length() < 8){
                    passwordText.setError("Password must be minimum 8 character long");
                }
            }
        });
        emailText.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {
            }

            // The error is set again on every edit whose full text fails the pattern; validateForm
            // itself only rejects an empty email.
            @Override
            public void afterTextChanged(Editable s)
            {
                if(!emailText.getText().toString().matches(emailPattern)){
                    emailText.setFocusable(true);
                    emailText.setError("Please provide a valid email address");
                }
            }
        });
    }

    /**
     * Every menu item, including the toolbar's up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, so it is null-checked before it is stopped.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Creates one queue on the application context the first time it is needed and returns it for
     * every later request from this screen.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
