/*
 * Second step of creating a numeric password. It receives the first entry from LockscreenActivity
 * through the "f_pass" extra and lets the user type it again on an on-screen keypad. On a match it
 * stores an MD5 hex digest of the password under "dvcpass", sets "first_time" to false in the
 * default shared preferences, and opens MainActivity. onCreate inflates the layout and calls
 * setupViews, which routes every key to onClick; onClick appends a digit, deletes the last one, or
 * on submit checks the length and compares the two entries. A mismatch, or the back key, sends the
 * user to LockscreenActivity to start again.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Lockscreen2Activity extends AppCompatActivity implements View.OnClickListener{


    /**
     * Password typed on the first screen. It stays null when the launching intent had no extras,
     * and then String.equals makes every entry a mismatch.
     */
    String savedPassword;
    /**
     * Text of the field, read only when submit is pressed.
     */
    String enteredPassword;

    /**
     * Hex MD5 of the confirmed password, which is the form written to preferences.
     */
    String md5Password;

    private EditText passwordField;
    SharedPreferences preferences;





    private void setupViews(){



        // Keeps the system keyboard hidden so input comes only from the keypad buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Get the widgets reference from XML layout
        passwordField = findView(R.id.password_field1);
        // onClick recognizes digit keys by their "number_button" tag, not by id, so only the
        // submit and backspace ids need cases in its switch.
        findView(R.id.t9_key_01).setOnClickListener(this);
        findView(R.id.t9_key_11).setOnClickListener(this);
        findView(R.id.t9_key_21).setOnClickListener(this);
        findView(R.id.t9_key_31).setOnClickListener(this);
        findView(R.id.t9_key_41).setOnClickListener(this);
        findView(R.id.t9_key_51).setOnClickListener(this);
        findView(R.id.t9_key_61).setOnClickListener(this);
        findView(R.id.t9_key_71).setOnClickListener(this);
        findView(R.id.t9_key_81).setOnClickListener(this);
        findView(R.id.t9_key_91).setOnClickListener(this);
        findView(R.id.t9_key_submit).setOnClickListener(this);
        findView(R.id.t9_key_backspace1).setOnClickListener(this);


        // The extra is read only when extras exist; otherwise savedPassword keeps its default
        // null.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {

            savedPassword = getIntent().getStringExtra("f_pass");
        }
    }

    /**
     * Generic wrapper around findViewById that casts to whatever View subtype the call site
     * assigns to, so no explicit cast is written; a wrong target type fails with
     * ClassCastException at that assignment.
     */
    @SuppressWarnings({ "unchecked", "UnusedDeclaration" })
    protected <T extends View> T findView(int id){
        return (T) super.findViewById( id);
    }

    /**
     * Current field contents as a String; empty when nothing has been typed.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }


    @Override
    public void onBackPressed() {

        // Back discards this confirmation attempt and opens a fresh first-entry screen; finish
        // removes this one from the stack.
        Intent i = new Intent(getApplicationContext(), LockscreenActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();

    }

    @Override
    public void onClick(View v) {
        // Get pressed key value
        if(v.getTag()!=null && "number_button".equals(v.getTag())){
            // Appends the button's label, and the return keeps digit keys out of the switch below.
            passwordField.append(((TextView) v).getText());
            return;
        }

        switch (v.getId()){
            case R.id.t9_key_backspace1:


                final Editable digits = passwordField.getText();
                final int length = digits.length();

                // The guard avoids deleting from an empty field; for example "1234" becomes "123".
                if(length > 0)
                    digits.delete(length - 1, length);
                break;

            case R.id.t9_key_submit:

                enteredPassword= getPassword();


              // Three outcomes: empty, more than four digits, or one to four digits. "1234" has
              // length 4 and falls to the final error branch, while "12345" goes on to the
              // comparison.
              if (enteredPassword.length() == 0)
                {
                    passwordField.setError("Password Should not be empty");
                    Snackbar.make(getWindow().getDecorView().getRootView(), "Password Should not be empty", Snackbar.LENGTH_LONG).show();
                }
              else if(enteredPassword.length()>4)
               {
                    if(enteredPassword.equals(savedPassword))
                    {

                        // Only this digest is persisted; the typed password itself is not written.
                        md5Password = CryptoUtils.md5Hex(enteredPassword);

                        Intent i = new Intent(Lockscreen2Activity.this, MainActivity.class);

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putBoolean("first_time", false);


                        editor.putString("dvcpass",md5Password);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the activity started next already sees both values.
                        editor.apply();

                        Toast.makeText(getApplicationContext(), "Login Success  !!", Toast.LENGTH_SHORT).show();
                        startActivity(i);

                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        finish();
                    }
                    else
                    {

                        // On a mismatch the dialog cannot be closed by back or by an outside tap;
                        // its single button is the only way out, and it restarts at the
                        // first-entry screen.
                        final Dialog m_dialog = new Dialog(Lockscreen2Activity.this);
                        m_dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                        m_dialog.setCancelable(false);
                        m_dialog.setContentView(R.layout.custom_diald_nonetwrk);
                        final TextView txt_dialog = (TextView) m_dialog.findViewById(R.id.text_dialog);
                        txt_dialog.setText("Password Mismatch");

                        final ImageView img_dialog = (ImageView) m_dialog.findViewById(R.id.cstm_dilg_img);
                        img_dialog.setImageResource(R.drawable.mismatch_pass);

                        Button btn_dialog = (Button) m_dialog.findViewById(R.id.btn_dialog);

                        btn_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {



                                Intent i = new Intent(Lockscreen2Activity.this, LockscreenActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                finish();


                            }
                        });

                        m_dialog.show();
                    }
                }
                else
                {

                   passwordField.setError("Password must be more than 4 number");
                   Snackbar.make(getWindow().getDecorView().getRootView(), "Password must be more than 4 number", Snackbar.LENGTH_LONG).show();
               }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lockscreen2);
        // setupViews must run after setContentView because it looks up views in that layout.
        setupViews();


        getPassword();

    }



}
