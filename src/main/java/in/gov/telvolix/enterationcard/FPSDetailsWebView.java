/*
 * Displays a fixed FPS details web page in a WebView, titled through a TextView inside the
 * toolbar. The WebViewClient set in onCreate ties a "Please wait" dialog to page loading: the
 * dialog is shown when a page starts and removed when the page finishes or reports an error. Links
 * clicked on the page load in place instead of leaving the app. Back and the up arrow return to
 * MainActivity, and only Back finishes this screen.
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

public class FPSDetailsWebView extends AppCompatActivity {

    WebView webView;
    String url ;

    Toolbar toolbar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpsdetails_web_view);

        // Receives the JavaScript and DOM storage settings and the custom client below.
        webView = (WebView) findViewById(R.id.Fpsdetailwebview);

        // Declared final because the anonymous WebViewClient reads it from inside its callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        url = "https://epos.kerala.gov.in/dfso_fps_details";

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name=(TextView)toolbar.findViewById(R.id.activityNameText);
        // An empty built-in title prevents a second title from appearing next to the custom name
        // text.
        toolbar.setTitle("");
        name.setText("FPS Details");
        setSupportActionBar(toolbar);
        // Shows the up arrow; its tap arrives in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                //Page load finished
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //Page load Started
                super.onPageStarted(view, url, favicon);
                // Showing the dialog only when it is hidden means a chain of page starts, such as
                // redirects, still leaves one dialog on screen.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               //Error on page load
                if(progressDialog.isShowing())progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               //For loading Url in WebView
                view.loadUrl(url);
                // True tells the WebView the URL was handled by loading it here, which keeps
                // navigation inside this screen.
                return true;
            }
        });
    }

    //To OverRide back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back opens MainActivity, reusing an existing instance, and finishes this screen.
            startActivity(new Intent(FPSDetailsWebView.this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            // Consuming the back key stops the default behaviour from also running; other keys
            // fall through to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, starts MainActivity without flags and leaves
        // this activity open underneath.
        startActivity(new Intent(FPSDetailsWebView.this,MainActivity.class));
        return true;
    }
}
