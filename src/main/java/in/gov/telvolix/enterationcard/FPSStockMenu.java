/*
 * Presents a fixed FPS stock web page in a WebView, with the screen name set in a custom toolbar
 * TextView. A single "Please wait" dialog follows page loading through the WebViewClient
 * callbacks: shown on page start, dismissed on finish or error. The same dialog is also kept in a
 * field so onDestroy can dismiss it if the activity goes away mid-load. Links stay inside the
 * WebView. Back and the up arrow both go to MainActivity.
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

public class FPSStockMenu extends AppCompatActivity {

    String url ;
    WebView webView;
    Toolbar toolbar ;
    /**
     * Holds the same dialog as the local progressDialog; onDestroy uses it because the local
     * variable is not reachable from there.
     */
    private ProgressDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpsstock_menu);

        webView = (WebView) findViewById(R.id.fpsStockMenu) ;

        // Final so the WebViewClient callbacks can reach it; both this variable and loadingDialog
        // refer to one dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        loadingDialog = progressDialog;

        url = "https://epos.kerala.gov.in/FPS_Stock.jsp";

        //---------------Set Title in Acitvity Name
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView name=(TextView)toolbar.findViewById(R.id.activityNameText);
        // A blank built-in title leaves the custom TextView as the only title shown.
        toolbar.setTitle("");
        name.setText("FPS Stock Details");
        setSupportActionBar(toolbar);
        // The up arrow enabled here reaches onOptionsItemSelected when tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //Page load finished
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //Page load started
                super.onPageStarted(view, url, favicon);
                // The guard keeps redirects or quick successive loads from calling show on an
                // already visible dialog.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }

           @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               //Error on page loading
               if(progressDialog.isShowing()) progressDialog.dismiss();
           }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               //For Loading Url in Webview
               view.loadUrl(url);
               // Returning true keeps every followed link in this WebView instead of passing it to
               // another app.
               return true;
            }
        });
    }

    //To OverRide back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back always goes to MainActivity, reusing an existing instance. This activity is
            // finished.
            startActivity(new Intent(FPSStockMenu.this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            // Returning true consumes Back so the default handling does not run as well; other
            // keys are passed on to the superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed, for example if Back is pressed
        // during a load, would otherwise stay attached to a window that no longer exists.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, opens MainActivity with no flags and does not
        // finish this activity.
        startActivity(new Intent(FPSStockMenu.this,MainActivity.class));
        return true;
    }
}
