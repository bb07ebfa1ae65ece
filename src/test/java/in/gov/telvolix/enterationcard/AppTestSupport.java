package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: one local server for the run, and waiting for the app's replies. */
public final class AppTestSupport {

    private static LocalServer server;

    private AppTestSupport() {
    }

    /**
     * The local server of this run; its address and keys are published before any screen starts.
     * It also gives the device its ANDROID_ID, which a phone always has and Robolectric leaves unset.
     */
    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
        }
        server.publish();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        return server;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Volley delivers its replies there), at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until a starting screen has started another one, finished, or a moment has passed. */
    public static void waitForStart(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()
                && shadowOf(activity).peekNextStartedActivity() == null) {
            idle();
            Thread.sleep(20);
        }
    }
}
