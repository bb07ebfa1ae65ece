/*
 * Checks the program's start under Robolectric against the local server. Skipping the intro leads
 * through Splash to the card login and leaves a session the server knows, and a later start skips
 * the intro. A rooted device is stopped by an alert, and a set PIN makes Splash go to the unlock
 * screen. follow turns the intent a screen started last into the next screen and waits for that
 * screen to finish.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: the intro, Splash's session, and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept here. The call is made so the local server is reachable
        // before any screen is built and sends its requests.
        AppTestSupport.server();
    }

    /** Starts the screen that the activity started last, and lets its requests come back. */
    private static Activity follow(Activity from) throws Exception {
        // Takes the oldest intent still queued for the screen and consumes it, so a later call
        // sees the intent started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        Activity started = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The wait's result is not asserted here. Callers check isFinishing themselves, since for
        // Splash finishing means its requests came back and it moved on.
        AppTestSupport.waitFor(() -> started.isFinishing());
        return started;
    }

    @Test
    public void skippingTheIntroOpensTheSessionAndTheCardLogin() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.btn_skip).performClick();

        Activity splash = follow(welcome);
        assertTrue(splash instanceof Splash);
        assertTrue(splash.isFinishing());
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Splash stores the init hash it got from the server here. The server knowing a session
        // under that hash proves the session was really opened.
        String initHash = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("s_init_hash", null);
        assertNotNull(AppTestSupport.server().session(initHash));

        // the intro is seen once: the next start goes straight on to Splash
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first run recorded that the intro was seen. This second WelcomeActivity finishes at
        // once and starts Splash.
        assertTrue(again.isFinishing());
        assertEquals(Splash.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceIsStoppedAtALaterStartToo() {
        // The intro is marked as seen, so the root check is tested on the later-start path rather
        // than the first launch.
        new WelcomePrefs(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        // Build.TAGS holding test-keys is what the rooted-device check detects.
        ShadowBuild.setTags("test-keys");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No screen is started at all: the alert is the only outcome.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals("This device is rooted. You can not use this app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSetPinLeadsToTheUnlockScreen() throws Exception {
        // With first_time false, Splash starts ApplockActivity once its requests are done, instead
        // of LoginActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_time", false).commit();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppTestSupport.waitFor(splash::isFinishing);
        assertEquals(ApplockActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
