package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: one local server for the run, and waiting for the app's replies. */
public final class AppTestSupport {

    private static LocalServer server;
    private static Application application;

    private AppTestSupport() {
    }

    /**
     * The local server of this run; its address and keys are published before any screen starts.
     * At the first call of each test it also readies the device for that test.
     */
    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
        }
        server.publish();
        if (RuntimeEnvironment.getApplication() != application) {
            // a new test: the device's ANDROID_ID, which a phone always has and Robolectric leaves unset
            application = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
            // FileProvider keeps the storage roots of the first test; each test has its own folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // so does LocalBroadcastManager with the receivers of the screens of earlier tests
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // the screens of earlier tests are never destroyed, so their request queues are not stopped: the dispatcher threads of the earlier
            // tests are ended, or one JVM for the whole run reaches the host's thread limit
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof NetworkDispatcher) {
                    ((NetworkDispatcher) thread).quit();
                } else if (thread instanceof CacheDispatcher) {
                    ((CacheDispatcher) thread).quit();
                }
            }
        }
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
