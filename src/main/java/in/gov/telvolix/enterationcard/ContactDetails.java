/*
 * Shows a fixed contact-number web page inside a WebView under a custom toolbar title, with a
 * "Please wait" dialog on screen while pages load. onCreate builds the views, starts the first
 * load and installs a WebViewClient. That client shows the dialog when a page starts and dismisses
 * it when the page finishes or fails. Links followed from the page open in the same WebView. The
 * back key and the toolbar's up arrow both lead to MainActivity.
 */
package in.gov.telvolix.enterationcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class ContactDetails extends AppCompatActivity {

    WebView webView ;

    Toolbar toolbar ;

    String url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        // The page is loaded into this WebView; its settings and client are set up further down in
        // onCreate.
        webView = (WebView) findViewById(R.id.contactDetails) ;

        // Final so that the WebViewClient callbacks below can show and dismiss this same dialog
        // instance.
        final ProgressDialog pDialog = new ProgressDialog(this);

        pDialog.setMessage("Please wait...");

        url = "https://telvolix.gov.in/index.php/content/index/telephone-numbers";

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name=(TextView)toolbar.findViewById(R.id.activityNameText);
        // Clearing the built-in title leaves the custom TextView inside the toolbar as the only
        // visible screen name.
        toolbar.setTitle("");
        name.setText("Contact Details");
        setSupportActionBar(toolbar);
        // The up arrow this enables is delivered as a menu item to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //Page load finished
                if (pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //Page load started
                super.onPageStarted(view, url, favicon);
                // The isShowing check stops a redirect, which starts a new page before the first
                // one finishes, from showing the dialog a second time.
                if (!pDialog.isShowing()) {
                    pDialog.show();
                }
            }

           @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               //Error on page loading
               if (pDialog.isShowing()) pDialog.dismiss();
           }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               //For Loadeding Url
               view.loadUrl(url);
               // Returning true marks the link as handled here, so followed links load in this
               // WebView and are not handed to another app.
               return true;
            }
        });
    }

    //To OverRide back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always opens MainActivity, reusing an existing instance. This activity is
            // finished.
            startActivity(new Intent(ContactDetails.this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            // Returning true consumes the key, so the default back handling does not also run;
            // every other key goes to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, starts MainActivity with no flags, and this
        // activity is not finished.
        startActivity(new Intent(ContactDetails.this,MainActivity.class));
        return true;
    }
}
