/*
 * Hosts a screen whose bottom navigation bar hides on vertical scroll and routes to other screens.
 * In onCreate it attaches BottomNavigationViewBehavior to the bar and installs a listener. The
 * history and map items open their activities and finish this one. The complaint item opens a URL
 * from string resources in whatever app handles ACTION_VIEW.
 */
package in.gov.telvolix.enterationcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ScrollView;

public class ComplaintActivity extends AppCompatActivity {

    BottomNavigationView navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        navigationBar = findViewById(R.id.bottom_nav);
        // The cast requires bottom_nav to be a direct child of a CoordinatorLayout; otherwise this
        // line throws ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) navigationBar.getLayoutParams();
        BottomNavigationViewBehavior behavior = new BottomNavigationViewBehavior();
        params.setBehavior(behavior);
        ScrollView scrollView = findViewById(R.id.main_book_scrol);
        navigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
             @Override
                       public boolean onNavigationItemSelected(MenuItem item) {
          switch (item.getItemId()) {
                                            case R.id.bottombaritem_history:

                                                Intent ok = new Intent(getApplicationContext(), HistoryActivity.class);
                                               startActivity(ok);
                                               // Finishing here removes this screen from the back
                                               // stack, so Back from history does not return to it.
                                               finish();
                                               return true;

                                            case R.id.bottombaritem_map:

                                               ok = new Intent(getApplicationContext(), MapsActivity.class);
                                               // MapsActivity receives this string extra under the
                                               // key map_activityname.
                                               ok.putExtra("map_activityname", "main_map");
                                               startActivity(ok);
                                              finish();
                                               return true;
                                            case R.id.bottombaritem_compl:

                                               String url = getString(R.string.complaint_url);
                                               Intent i = new Intent(Intent.ACTION_VIEW);
                                               i.setData(Uri.parse(url));
                                               // This activity is not finished, so the user comes
                                               // back here after leaving the browser or viewer.
                                               startActivity(i);
                                               return true;



                                       }
                                       // Returning false for any other item leaves it unmarked as
                                       // selected.
                                       return false;
                                   }
                               });

            }



}
