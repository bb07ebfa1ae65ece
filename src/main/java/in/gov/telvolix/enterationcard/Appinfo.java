/*
 * Shows app information with a privacy link. Tapping it opens the privacyurl string resource
 * through an ACTION_VIEW intent. Back leaves for MainActivity only while some network is
 * connected.
 */
package in.gov.telvolix.enterationcard;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Appinfo extends android.support.v7.app.AppCompatActivity {
    TextView privacyText;

    /**
     * True as soon as any network reports CONNECTED. A null manager or array, or no connected
     * network, gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
            if (networkInfo != null)
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called. While offline, the dialog appears and the
        // activity stays open.
        if (isNetworkConnected()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {

            new DialogHelper().showDialog(Appinfo.this, "Make Sure Internet is Connected", R.drawable.no_internet);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);

        privacyText = (TextView) findViewById(R.id.prvc);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyurl);
                // The intent carries only the parsed URL, so the system chooses which installed
                // app opens it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }
}
