/*
 * Runs the first-launch welcome flow: a ViewPager over three slide layouts with dot indicators and
 * Skip and Next buttons, ending in Splash. onCreate first asks RootBeer whether the device is
 * rooted and WelcomePrefs whether this is the first launch. A rooted device gets a blocking alert
 * that sends the user to the home screen. A later launch on an unrooted device goes straight to
 * Splash. Otherwise the activity sends the shortcut broadcasts, runs the signature check and
 * builds the pager.
 */
package in.gov.telvolix.enterationcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.CryptoPrimitive;
import java.security.MessageDigest;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;
    private Button btnSkip;
    private Button btnNext;
    private WelcomePrefs sessionManager;

    /**
     * Hashes each signing certificate with SHA-1, Base64-encodes the digest and logs it. Returns 0
     * on the first comparison that matches, and 1 after all signatures have been tried or after
     * any exception, which is swallowed.
     */
    public static int checkSignature(Context context) {
        try {
            for (Signature signature : context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                signature.toByteArray();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // The encoded text keeps the trailing newline that Base64.DEFAULT adds.
                String currentSignature = Base64.encodeToString(
                        messageDigest.digest(), Base64.DEFAULT);
                Log.d("REMOVE_ME", "Include this string as a value for SIGNATURE:" +
                        currentSignature);
                //compare signatures
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && CryptoPrimitive.SIGNATURE.equals(currentSignature)) {
                    return 0;
                }
            }
        } catch (Exception ex) {
        }
        return 1;
    }

    /**
     * Assigned in onCreate only after the root and first-launch checks pass, so addShortcut must
     * not be called before that point.
     */
    private SharedPreferences preferences;


    /**
     * Keeps the dots and buttons in step with both swipes and Next taps, because setCurrentItem
     * also fires onPageSelected.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {

            updateDots(pos);

            // On the last slide Next reads Start and Skip is hidden, and moving back restores
            // both.
            if (pos == slideLayouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }

        }
    };

    private void updateDots(int position) {
        // Rebuilds every dot on each call, so the dot count always follows slideLayouts.length.
        // Both colour arrays are indexed by the current page and must have at least one entry per
        // slide. Example: on page 1 of 3, all three dots take colorsInactive[1], and then dot 1
        // takes colorsActive[1].
        dotViews = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorsInactive[position]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[position].setTextColor(colorsActive[position]);

    }

    /**
     * Example: on slide 1, getPositionAfter(1) returns 2. There is no bounds check, so callers
     * compare the result with slideLayouts.length.
     */
    private int getPositionAfter(int adder) {
        int position = viewPager.getCurrentItem();
        return position + adder;
    }



    /**
     * Sends the launcher's install-shortcut broadcast for this activity, then records
     * shortcut=true so that later runs of onCreate skip it.
     */
    private void addShortcut() {

        Intent shortcutIntent = new Intent(getApplicationContext(), WelcomeActivity.class);

        // The toast appears whether or not any launcher acts on the broadcast.
        Toast.makeText(WelcomeActivity.this, "Shortcut is Created",
                Toast.LENGTH_LONG).show();


        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ente Ration Card");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shortcut", true);
        // commit writes synchronously, so the flag is on disk before onCreate continues.
        editor.commit();
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }

    }

    private void openSplash() {

        // Clearing the flag first means later launches on an unrooted device skip the slides.
        sessionManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, Splash.class));
        // finish removes the welcome screen, so Back from Splash does not return here.
        finish();
    }

    /**
     * Sends the launcher's uninstall-shortcut broadcast for a shortcut named Ente Ration Card
     * whose intent opens LoginActivity.
     */
    private void removeShortcut() {

        //Removing Shortcut on Home Screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                LoginActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ente Ration Card");
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    // Method to show an alert box
    public void showAlert(String message) {
        // The dialog is not cancelable, so OK is the only way out; OK opens the home screen and
        // finishes this activity.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN);
                        intent.addCategory(android.content.Intent.CATEGORY_HOME);

                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                        finish();
                    }
                });
        alertDialog.show();
    }

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);



        // Session manager
        sessionManager = new WelcomePrefs(this);


         /*rooted or not*/
        com.scottyab.rootbeer.RootBeer rootBeer = new com.scottyab.rootbeer.RootBeer(getApplicationContext());




        // Both conditions are required, so a rooted device always falls through to the alert
        // below, even after the first launch.
        if (! sessionManager.isFirstTimeLaunch() && ! rootBeer.isRooted()) {
            // Launch main activity
            openSplash();
            // openSplash has already called finish; return stops the rest of setup from running on
            // a closing activity.
            finish();
            return;
        }

        //rooted or not

        if (rootBeer.isRooted() ) {
            String status = "This device is rooted. You can not use this app.";
            showAlert(status);
            // Returning here leaves the pager unbuilt, and the alert's OK button is the only exit.
            return;

        }
        //shortcut creation



        preferences = getSharedPreferences("APP_NAME", MODE_PRIVATE);

        // Defaults to false, so the shortcut is requested on the first run that gets past the
        // checks.
        if (!preferences.getBoolean("shortcut",false))

        {
            addShortcut();
        }

//SIGNATURE..
        checkSignature(context);


        //remove Shortcut on Home Screen
        removeShortcut();

        // On API 21 and above, content is laid out behind the status bar, which
        // setTransparentStatusBar then makes transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);
        ImageView loadingotp = (ImageView)findViewById(R.id.loadingotp);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome slides
        slideLayouts = new int[]{
                R.layout.welcome_side1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3};
        // Must run after slideLayouts is set, since updateDots sizes the dots from it.
        updateDots(0);

        // making notification bar transparent
        setTransparentStatusBar();

        // The adapter reads slideLayouts, so it is created after the array is filled.
        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSplash();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checking for last page
                int current = getPositionAfter(1);
                // Past the last slide Next opens Splash. Example: with three slides, Next on slide
                // 2 gives 3, which is not below 3.
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    openSplash();
                }
            }
        });



    }

    /*
     * View pager adapter
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public SlidePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates this position's slide into the container and returns the view itself, which
            // is the key isViewFromObject compares against.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(slideLayouts[position], container, false);
            container.addView(v);

            return v;
        }
        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            // Removes the same view that instantiateItem added and returned.
            container.removeView(v);
        }


    }

}
