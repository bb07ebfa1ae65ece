/*
 * Shows a payment page in a WebView and returns to PVCActivity once the WebView's current address
 * equals ApiUrls.paymentSuccessUrl or paymentFailedUrl. onCreate reads the page address from the
 * "getURL" extra and loads it with JavaScript and DOM storage on. It then installs a client whose
 * onPageStarted and shouldOverrideUrlLoading both make that comparison. The Back key is held back
 * for the life of the screen.
 */
package in.gov.telvolix.enterationcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class PVCPaymentWebview extends android.support.v7.app.AppCompatActivity {

    WebView webView;
    Toolbar toolbar;
    String paymentUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvcpayment_webview);
        webView = (WebView) findViewById(R.id.pvcPaymentWebview);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        mTitle.setText("Payment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the launching intent has no extras, so the caller must
        // supply "getURL".
        paymentUrl = bundle.getString("getURL");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(paymentUrl);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("", "Webview Finished Function URL: " + view.getUrl());

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String page = view.getUrl();
                Log.v("", "Webview Function URL: " + page);
                // This compares view.getUrl(), the WebView's current address, not the url
                // argument. The isFinishing() check stops a second PVCActivity launch when
                // shouldOverrideUrlLoading has already matched and called finish().
                if (!isFinishing() && (page.equals(ApiUrls.paymentSuccessUrl) || page.equals(ApiUrls.paymentFailedUrl))) {
                    Intent intent = new Intent(getApplicationContext(), PVCActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String page = view.getUrl();
                Log.e("", "Webview URL: " + url);
                if (!isFinishing() && (page.equals(ApiUrls.paymentSuccessUrl) || page.equals(ApiUrls.paymentFailedUrl))) {
                    Intent intent = new Intent(getApplicationContext(), PVCActivity.class);
                    startActivity(intent);
                    finish();

                }
                // Returning false lets the WebView load every URL itself, the success and failure
                // pages included.
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with only a toast, so that key cannot leave the page mid-payment. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), "Do not press Back Button payment page is loading", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
