package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (mvn -Pstart test): starts the local server and the launcher
 * under Robolectric, leaves a screenshot of each screen it shows in target/start/ and prints the
 * screen's visible text. It shows the intro, skips it, and follows the started screens (Splash, then
 * the login or the PIN screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        LocalServer server = AppTestSupport.server();
        System.out.println("Local server at " + server.url());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(activity);
        if (!activity.isFinishing()) {
            activity.findViewById(R.id.btn_skip).performClick();
        }
        for (int step = 0; step < 4; step++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            AppTestSupport.waitForStart(activity);
            show(activity);
        }
    }

    /** Writes a screenshot of the activity's window and prints its visible text. */
    static void show(Activity activity) throws Exception {
        AppTestSupport.idle();
        View decor = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (screenshot " + png + ")");
        printText(decor);
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("   [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
