/*
 * Shows a screen with one button that opens a publications web page in an external app through an
 * ACTION_VIEW intent. onCreate sets the toolbar title and attaches the click handler. Back opens
 * MainActivity and finishes this screen, and the toolbar's up arrow also opens MainActivity.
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

public class PublicationMenu extends AppCompatActivity {

    Toolbar toolbar ;
    Button publicationButton ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publication_menu);

        publicationButton = (Button) findViewById(R.id.publicationMenuButton);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name=(TextView)toolbar.findViewById(R.id.activityNameText);
        // The built-in title is cleared so only the custom TextView in the toolbar shows the name.
        toolbar.setTitle("");
        name.setText("Publications");
        setSupportActionBar(toolbar);
        // Enables the up arrow; its tap is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        publicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on an https URI hands the page to whichever app the system picks,
                // usually a browser, outside this app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telvolix.gov.in/index.php/content/index/viability-of-fps"));
                startActivity(browserIntent);
            }
        });
    }

    //To OverRide back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back opens MainActivity, reusing an existing instance. This screen is finished.
            startActivity(new Intent(PublicationMenu.this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            // Returning true consumes Back so the default handling does not also run; all other
            // keys go to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, starts MainActivity with no flags and keeps this
        // activity on the back stack.
        startActivity(new Intent(PublicationMenu.this,MainActivity.class));
        return true;
    }
}
