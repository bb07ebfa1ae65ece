/*
 * Hosts a payment page in a WebView and opens PaymentPage when the WebView reaches ApiUrls'
 * success or failure address. It forwards to PaymentPage the "testBack" and "transId" values it
 * was started with. onCreate reads "getURL", "testBack" and "transId" from the intent extras and
 * loads the page with JavaScript and DOM storage enabled. It then installs a client that watches
 * for the two addresses in onPageStarted and shouldOverrideUrlLoading. The Back key is held back
 * while the page is open.
 */
package in.gov.telvolix.enterationcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class PaymentWebView extends android.support.v7.app.AppCompatActivity {

    WebView webView;
    String paymentUrl;
    /**
     * Copied from the incoming intent and forwarded unchanged to PaymentPage, together with
     * testBack.
     */
    String transId;
    String testBack;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        webView=(WebView)findViewById(R.id.paymentWebview);
        PreferenceManager.getDefaultSharedPreferences(this);
        // getExtras() returns null when the intent carries no extras, so the three getString calls
        // below depend on the caller supplying them.
        Bundle bundle = getIntent().getExtras();
        paymentUrl =bundle.getString("getURL");
        testBack =bundle.getString("testBack");
        transId = bundle.getString("transId");
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        mTitle.setText("Payment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(paymentUrl);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("", "Webview Finished Function URL: "+view.getUrl());

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String page=view.getUrl();
                Log.v("", "Webview Function URL: "+page);
                // This matches on view.getUrl(), the WebView's current address, not the url
                // argument. isFinishing() keeps PaymentPage to a single launch when both this
                // callback and shouldOverrideUrlLoading match the same page.
                if(!isFinishing() && (page.equals(ApiUrls.paymentSuccessUrl) || page.equals(ApiUrls.paymentFailedUrl))) {
                    Intent intent = new Intent(getApplicationContext(), PaymentPage.class);
                    intent.putExtra("testBack",testBack);
                    intent.putExtra("transId",transId);
                    startActivity(intent);
                    // Only the failure address, and only in onPageStarted, adds a dialog and a
                    // toast to the PaymentPage launch. shouldOverrideUrlLoading opens PaymentPage
                    // without them.
                    if(page.equals(ApiUrls.paymentFailedUrl)){
                        new DialogHelper().showDialog(PaymentWebView.this,"Payment Failed Retry After 10 Minutes", R.drawable.network_error);
                        Toast.makeText(getApplicationContext(),"Payment Failed Retry After 10 Minutes",Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String page=view.getUrl();
                Log.e("", "Webview URL: "+url);
                if(!isFinishing() && (page.equals(ApiUrls.paymentSuccessUrl) || page.equals(ApiUrls.paymentFailedUrl))) {
                    Intent intent = new Intent(getApplicationContext(), PaymentPage.class);
                    intent.putExtra("testBack",testBack);
                    intent.putExtra("transId",transId);
                    startActivity(intent);
                    finish();
                }
                // Returning false leaves every navigation to the WebView, so the success and
                // failure pages still load.
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with a warning toast so the user stays on the page during payment. All
        // other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(),"Do not press Back Button payment page is loading",Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
