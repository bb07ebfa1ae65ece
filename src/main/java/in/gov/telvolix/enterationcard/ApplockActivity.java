/*
 * Lock screen that asks for a numeric password on an on-screen keypad before letting the user into
 * MainActivity. initViews loads the stored password hash, logout URL and userHash from the default
 * SharedPreferences and wires every key to onClick. OK hashes the entry with CryptoUtils.md5Hex
 * and compares it to the stored value: a match opens MainActivity, and a mismatch offers a retry
 * or a server logout through logout(), which clears local preferences on success. Every path
 * through OK first requires a connection.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all keypad buttons, so one onClick handles digits, OK and
 * backspace.
 */
public class ApplockActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText passwordField;
    /**
     * password is the raw entry, hashedPassword its MD5 hex, and storedPassword the value saved
     * under dvcpass, or "Error" when absent.
     */
    String password,storedPassword,hashedPassword;
    /**
     * status holds the last parsed logout reply and keeps its old value when a reply fails to
     * parse.
     */
    String logoutUrl,userHash,status;
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Needs the layout already inflated, since it looks up the field and twelve keypad buttons;
     * onCreate calls it right after setContentView. The soft keyboard is kept hidden so input
     * comes only from the keypad.
     */
    private void initViews() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SharedPreferences sharedPreferencesloginstatus = PreferenceManager.getDefaultSharedPreferences(this);
        storedPassword= sharedPreferencesloginstatus.getString("dvcpass", "Error");
        logoutUrl=sharedPreferencesloginstatus.getString("logout", "Error");
        userHash=sharedPreferencesloginstatus.getString("userhash", "Error");
        progressDialog=new ProgressDialog(this);

        passwordField = (EditText) findView(R.id.password_field2);

        findView(R.id.t9_key_02).setOnClickListener(this);
        findView(R.id.t9_key_12).setOnClickListener(this);
        findView(R.id.t9_key_22).setOnClickListener(this);
        findView(R.id.t9_key_32).setOnClickListener(this);
        findView(R.id.t9_key_42).setOnClickListener(this);
        findView(R.id.t9_key_52).setOnClickListener(this);
        findView(R.id.t9_key_62).setOnClickListener(this);
        findView(R.id.t9_key_72).setOnClickListener(this);
        findView(R.id.t9_key_82).setOnClickListener(this);
        findView(R.id.t9_key_92).setOnClickListener(this);
        findView(R.id.t9_key_ok2).setOnClickListener(this);
        findView(R.id.t9_key_backspace2).setOnClickListener(this);
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a mismatched view type fails with
     * ClassCastException at the call site.
     */
    protected <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }
    public String getPassword() {
        return passwordField.getText().toString();
    }
    /*Checks internet connection availability status*/
    public boolean isNetworkAvailable() {
        // True if any network is CONNECTED; false when the service or the array is null.
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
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
     * POSTs userHash to the stored logout URL. The progress dialog is shown non-cancelable and
     * dismissed in both callbacks; the queue is created on the first call and reused.
     */
    public void logout() {
        progressDialog.setTitle("please Wait");
        progressDialog.setCancelable(false);
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, logoutUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        try {
                            // A non-JSON or empty body throws here and is logged, leaving status
                            // unchanged; the checks below still run.
                            JSONObject jobjdata = new JSONObject(responseString);
                            status = jobjdata.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();

                        // An empty body means a network toast; otherwise only status "success"
                        // logs out locally, and anything else, including a stale or null status,
                        // shows the connectivity dialog.
                        if (TextUtils.isEmpty(responseString)) {

                            progressDialog.dismiss();

                            Toast.makeText(ApplockActivity.this, "Network Error ", Toast.LENGTH_LONG).show();
                        } else {
                            responseString.trim();
                            if ("success".equals(status)  ) {
                                Toast.makeText(ApplockActivity.this, "Logout Successful", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ApplockActivity.this, Splash.class);
                                startActivity(intent);
                                SharedPreferences sharedPreferencesloginstatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // editor is applied after clear() commits, so first_time=true is
                                // written back and is the one key left.
                                SharedPreferences.Editor editor = sharedPreferencesloginstatus.edit();
                                editor.putBoolean("first_time", true);
                                sharedPreferencesloginstatus.edit().remove("rc_no").commit();
                                sharedPreferencesloginstatus.edit().remove("otp").commit();
                                sharedPreferencesloginstatus.edit().remove("lang_code").commit();
                                sharedPreferencesloginstatus.edit().clear().commit();

                                editor.apply();
                                ApplockActivity.this.finish();
                            }



                            else {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ApplockActivity.this, "Make Sure Internet is Connected", R.drawable.network_error);

                            }
                        }
                    }

                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only these six error types show the timeout toast, but the progress dialog is
                // dismissed for every error.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError || error instanceof ParseError )
                {


                    Toast.makeText(ApplockActivity.this,  getString(R.string.error_network_timeout), Toast.LENGTH_LONG).show();
                }


            }



        }){


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userHash", userHash);

                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }


    @Override
    public void onBackPressed() {
        // Back doesn't leave the lock screen directly; it goes through ConfirmDialog with the
        // given prompt.
        new ConfirmDialog().show(this,"Are You Sure ");

    }


    // method to handle the button pressed
    @Override
    public void onClick(View v) {
        // Digit keys are recognised by their "number_button" tag and append their own label, so no
        // per-digit case is needed; all other views are dispatched by id.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            passwordField.append(((TextView) v).getText());
        } else {
            switch (v.getId()) {
                case R.id.t9_key_ok2: {
                    if(isNetworkAvailable()) {
                        password = getPassword();
                        // Only the hash is compared; an empty entry also yields a hash, so the
                        // length check below chooses between the field error and the mismatch
                        // dialog.
                        hashedPassword = CryptoUtils.md5Hex(password);

                        if (!hashedPassword.equals(storedPassword)) {
                            if (password.length() == 0) {
                                passwordField.setError("Please Enter the Password");
                            } else {
                                // btn_dialog just closes this dialog so the user can retry;
                                // btn_dialog1 opens a second confirmation whose okay button calls
                                // logout().
                                final Dialog mismatch = new Dialog(ApplockActivity.this);
                                mismatch.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                mismatch.setCancelable(false);
                                mismatch.setContentView(R.layout.custom_two_btn);
                                TextView text = (TextView) mismatch.findViewById(R.id.text_dialog);
                                text.setText("Password Mismatch");
                                ImageView img = (ImageView) mismatch.findViewById(R.id.cstm_dilg_img);
                                img.setImageResource(R.drawable.mismatch);

                                Button catchUp = (Button) mismatch.findViewById(R.id.btn_dialog);
                                catchUp.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View view) {
                                        mismatch.dismiss();

                                    }
                                });

                                Button dialogButton = (Button) mismatch.findViewById(R.id.btn_dialog1);
                                dialogButton.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View view) {
                                        mismatch.dismiss();

                                        final Dialog logout = new Dialog(ApplockActivity.this);
                                        logout.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        logout.setCancelable(false);
                                        logout.setContentView(R.layout.custom_logout);
                                        logout.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        final TextView text1 = (TextView) logout.findViewById(R.id.txt_file_path);
                                        text1.setText("Are You sure");
                                        Button dialogButton = (Button) logout.findViewById(R.id.btn_cancel);
                                        dialogButton.setOnClickListener(new View.OnClickListener() {

                                            public void onClick(View view) {
                                                logout.dismiss();

                                            }
                                        });
                                        Button dialogButton2 = (Button) logout.findViewById(R.id.btn_okay);
                                        dialogButton2.setOnClickListener(new View.OnClickListener() {

                                            public void onClick(View view) {
                                                logout.dismiss();
                                                logout();


                                            }
                                        });

                                        logout.show();


                                    }
                                });


                                mismatch.show();

                            }
                        } else {
                            // Connectivity is checked again before navigating; on a match the lock
                            // screen finishes, so it is not left on the back stack under
                            // MainActivity.
                            if (isNetworkAvailable()) {

                                startActivity(new Intent(this, MainActivity.class));
                                finish();
                            } else {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showDialog(ApplockActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                            }
                        }
                    }  else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(ApplockActivity.this, "Make Sure Internet is Connected", R.drawable.no_internet);
                    }

                    break;
                }
                // Deletes one character from the end; an empty field is left as is.
                case R.id.t9_key_backspace2:
                    Editable editable = passwordField.getText();
                    int charCount = editable.length();
                    if (charCount > 0) {
                        editable.delete(charCount - 1, charCount);
                    }
                    break;
            }
        }


    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applock);
        initViews();
        getPassword();

    }

    /**
     * Stops the logout queue if logout() ever created one.
     */
    @Override protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
