/*
 * Shows a screen with one button that opens the application-forms web page in an external app
 * through an ACTION_VIEW intent. onCreate sets the toolbar title and the click handler. Back
 * returns to MainActivity and finishes this screen, and the up arrow also opens MainActivity.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class FormsMenu extends AppCompatActivity {


    Button formsButton ;
    Toolbar toolbar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_menu);

        formsButton = (Button) findViewById(R.id.formsMenuButton);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name=(TextView)toolbar.findViewById(R.id.activityNameText);
        // Clearing the built-in title leaves the TextView inside the toolbar as the only visible
        // title.
        toolbar.setTitle("");
        name.setText("Forms Details");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose tap is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        formsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an https URI lets the system choose an app, usually a browser,
                // to show the page outside this app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telvolix.gov.in/index.php/content/index/application-forms"));
                startActivity(browserIntent);
            }
        });

    }

    //To OverRide back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back opens MainActivity instead of returning, reusing an existing instance, and
            // this activity is finished.
            startActivity(new Intent(FormsMenu.this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            // Returning true consumes Back so the default handling does not also run; other keys
            // go to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, starts MainActivity without flags and leaves
        // this activity on the back stack.
        startActivity(new Intent(FormsMenu.this,MainActivity.class));
        return true;
    }
}
