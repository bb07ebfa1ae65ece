package in.gov.telvolix.enterationcard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * WelcomeActivity's first-launch flag. It lives in its own preferences file, so the logouts,
 * which clear the default preferences, don't bring the intro back.
 */
public class WelcomePrefs {

    private static final String PREF_NAME = "welcome_prefs";
    private static final String IS_FIRST_TIME_LAUNCH = "is_first_time_launch";

    SharedPreferences preferences;

    public WelcomePrefs(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    /**
     * True until the intro has been passed once.
     */
    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
