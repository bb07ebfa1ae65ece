/*
 * First step of creating a numeric password. On creation it shows a non-cancelable notice that the
 * password is mandatory; tapping the question image shows it again. It also routes a digit keypad
 * to onClick. When OK is pressed with more than four digits, the entry is handed to
 * Lockscreen2Activity as the "f_pass" extra and this screen finishes. Empty or shorter entries set
 * an error on the field instead. Back opens an exit confirmation whose OK ends the process.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class LockscreenActivity extends AppCompatActivity implements View.OnClickListener{



    /**
     * Value read from the field each time OK is pressed.
     */
    String password;


    private EditText passwordField;
    /**
     * Tapping this image reopens the mandatory-password notice.
     */
    ImageView questionImage;




    private void setupViews(){


        /*-----------For Dialog Button-------------*/

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(LockscreenActivity.this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Create a password");

        // Because the dialog is not cancelable, back and outside taps are ignored and only the OK
        // button closes it.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.warning);
        builder.setMessage("This password is mandatory for accessing this application,\nonce you forgot the password you need to login again to access this application ");

        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // OK only dismisses the notice; the keypad underneath is then usable.
                dialog.dismiss();


            }

        });



        // 3. Build and show the dialog
        builder.show();

        // This lookup relies on onCreate having called setContentView before setupViews.
        questionImage = (ImageView) findViewById(R.id.qstn);

        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds and shows a new dialog with the same title, icon and message as
                // the one shown at startup.
                AlertDialog.Builder builder = new AlertDialog.Builder(LockscreenActivity.this);

                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setTitle("Create a password");

                builder.setCancelable(false);
                builder.setIcon(R.drawable.warning);
                builder.setMessage("This password is mandatory for accessing this application,\nonce you forgot the password you need to login again to access this application ");

                // Add the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();


                    }

                });



                    // 3. Build and show the dialog
                    builder.show();




            }
        });


        // Hides the system keyboard so digits can only come from the keypad buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Get the widgets reference from XML layout
        passwordField = findView(R.id.password_field);
        // Digit keys are told apart in onClick by their "number_button" tag; only ok and backspace
        // are matched by id.
        findView(R.id.t9_key_0).setOnClickListener(this);
        findView(R.id.t9_key_1).setOnClickListener(this);
        findView(R.id.t9_key_2).setOnClickListener(this);
        findView(R.id.t9_key_3).setOnClickListener(this);
        findView(R.id.t9_key_4).setOnClickListener(this);
        findView(R.id.t9_key_5).setOnClickListener(this);
        findView(R.id.t9_key_6).setOnClickListener(this);
        findView(R.id.t9_key_7).setOnClickListener(this);
        findView(R.id.t9_key_8).setOnClickListener(this);
        findView(R.id.t9_key_9).setOnClickListener(this);
        findView(R.id.t9_key_ok).setOnClickListener(this);
        findView(R.id.t9_key_backspace).setOnClickListener(this);

    }

    /**
     * Casts findViewById's result to the type the caller assigns it to; a mismatched type throws
     * ClassCastException at the call site.
     */
    @SuppressWarnings({ "unchecked", "UnusedDeclaration" })
    protected <T extends View> T findView(int id){
        return (T) super.findViewById( id);
    }

    /**
     * Current field text, which is an empty string before any key is pressed.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public void onBackPressed() {



        // super.onBackPressed is never called, so back never simply closes the screen and always
        // asks for confirmation first.
        final Dialog dialog = new Dialog(LockscreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_exit);
        // A transparent window background lets only the custom layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView lbl_filePath = (TextView) dialog.findViewById(R.id.txt_file_path);
        lbl_filePath.setText("Are You Sure");

        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btn_okay = (Button) dialog.findViewById(R.id.btn_okay);



        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel closes the dialog and leaves the user on the keypad.
                dialog.dismiss();

            }
        });

        btn_okay.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // System.exit(0) ends the whole process, not just this activity.
                System.exit(0);


            }
        });

        dialog.show();



    }

    @Override
    public void onClick(View v) {
        // Get pressed key value
        if(v.getTag()!=null && "number_button".equals(v.getTag())){
            // Appends the pressed digit's label, and the return keeps tagged keys away from the id
            // switch.
            passwordField.append(((TextView) v).getText());
            return;
        }

        switch (v.getId()){
            case R.id.t9_key_backspace:


                final Editable digits = passwordField.getText();
                final int length = digits.length();

                // Deletes only the last character and only when one exists; for example "5678"
                // becomes "567".
                if(length > 0)
                    digits.delete(length - 1, length);
                break;

            case R.id.t9_key_ok:

                password= getPassword();


                // An empty entry sets an error, more than four digits moves on, and one to four
                // digits sets the length error. "12345" passes, while "1234" is rejected.
                if(password.length()==0)
               {
                   passwordField.setError("Password Should not be empty");
               }
               else if(password.length() > 4) {

                   Intent i = new Intent(LockscreenActivity.this, Lockscreen2Activity.class);
                   // The plain entry travels under the key "f_pass", which Lockscreen2Activity
                   // reads as the value to confirm against.
                   i.putExtra("f_pass", password);
                   startActivity(i);
                   // Finishing removes this screen, so back from the confirmation screen cannot
                   // return to it; Lockscreen2Activity starts a new instance instead.
                   finish();
                   overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                }
               else
               {

                   passwordField.setError("Password must be more than 4 number");
               }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lockscreen);
        // setupViews looks up views, so it must follow setContentView.
        setupViews();


        getPassword();

    }



}
