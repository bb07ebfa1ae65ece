/*
 * Drives the citizen screens under Robolectric against the local server. Each test starts from
 * Splash or opens an activity with an intent, clicks views, then checks the started intents,
 * dialogs, toasts, shared preferences and the server's stored records. The server's latest login
 * record for a card holds the OTP, so tests can type the right code. started() consumes the next
 * started intent, so successive calls step from screen to screen. fromSplash() lands on
 * LoginActivity when no session is stored, and on ApplockActivity once withPin() has stored a
 * session and a PIN.
 */
package in.gov.telvolix.enterationcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The citizen login, OTP, PIN, unlock, logout and status search against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CitizenLoginTest {

    /**
     * Card the local server accepts; its OTP goes to the mobile number the OTP screen receives
     * masked as ******5501.
     */
    static final String CARD = "2000000001";
    /**
     * Static so that the static helpers such as lastLogin can query it; setUp replaces it before
     * every test.
     */
    static LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Each test takes the server from AppTestSupport, so records written by one step of a test
        // are visible to later steps of the same test.
        server = AppTestSupport.server();
        // Splash loads the native library for the screens that declare natives without loading it.
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        // Fixes ANDROID_ID so the app reads the same device identifier on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c0d5b7e1a46");
    }

    @Test
    public void aKnownCardGetsAnOtpAndOpensTheOtpScreen() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, CARD);
        Intent otp = started(login);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        // The intent carries only the masked mobile number, never the full one.
        assertEquals("******5501", otp.getStringExtra("mymobileno"));
        assertEquals(CARD, otp.getStringExtra("mycardno"));
        JSONObject record = lastLogin(CARD);
        // The userHash travels from the server's login record into the OTP screen's intent, which
        // later sends it back.
        assertEquals(record.getString("userHash"), otp.getStringExtra("t_userHash"));
        // The server's code is exactly five digits, matching the five boxes that enterOtp fills.
        assertTrue(record.getString("otp").matches("[0-9]{5}"));
    }

    @Test
    public void refusedCardsGetTheCodesMessages() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, "12345");
        // A five-digit number fails the local check: the error appears on the field and no message
        // dialog follows.
        assertEquals(" Invalid Card Number", ((EditText) login.findViewById(R.id.cardnumber)).getError().toString());
        assertNull(dialogText());
        // Three cards the server refuses, each with its own message: unknown, locked, and without
        // a seeded mobile number.
        sendCard(login, "9999999999");
        assertTrue(dialogShows("Ration Card Number Invalid or Not Seeded in our database"));
        sendCard(login, "2000000002");
        assertTrue(dialogShows("Your Account Is Temporally Locked"));
        sendCard(login, "2000000003");
        assertTrue(dialogShows("Mobile number is not seeded in our database!"));
        // A locked card leaves no login record on the server.
        assertEquals(0, server.find("logins", "rc_no", "2000000002").length());
    }

    @Test
    public void theRightOtpOpensThePinScreenAndStoresTheSession() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, CARD);
        OTPActivity otp = open(OTPActivity.class, started(login));
        // "00000" is not the issued code, so it is refused and the screen stays open for another
        // try.
        enterOtp(otp, "00000");
        assertTrue(dialogShows("OTP Invalid Try Again"));
        enterOtp(otp, lastLogin(CARD).getString("otp"));
        assertEquals(LockscreenActivity.class.getName(), started(otp).getComponent().getClassName());
        SharedPreferences prefs = prefs();
        JSONObject record = lastLogin(CARD);
        // Accepting the OTP moves the server's record from pending to "active".
        assertEquals("active", record.getString("state"));
        assertEquals(CARD, prefs.getString("rc_no", null));
        assertEquals(record.getString("userHash"), prefs.getString("userhash", null));
        assertEquals(record.getString("sessionKey"), prefs.getString("appdate_key", null));
        // The logout address is stored built from the server's base URL, so later logout goes to
        // the same server.
        assertEquals(server.url() + "/rcMob/mobileApp_logout.php", prefs.getString("logout", null));
    }

    @Test
    public void resendAfterItsDelaySendsAFreshOtp() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, CARD);
        OTPActivity otp = open(OTPActivity.class, started(login));
        String first = lastLogin(CARD).getString("otp");
        View retry = otp.findViewById(R.id.otpretry);
        // Timing worked through: after 30 s the retry link is still hidden; after 32 s more (62 s
        // in all) it is shown, so it appears somewhere between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotEquals(View.VISIBLE, retry.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // The toast is shown only after the server replies, so the test waits for it before
        // reading the new code.
        assertTrue(AppTestSupport.waitFor(() -> "Resend Request Initiated".equals(ShadowToast.getTextOfLatestToast())));
        String second = lastLogin(CARD).getString("otp");
        assertNotEquals(first, second);
        enterOtp(otp, second);
        assertEquals(LockscreenActivity.class.getName(), started(otp).getComponent().getClassName());
    }

    @Test
    public void aResendTheServerRefusesIsNotReportedAsSent() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, CARD);
        OTPActivity otp = open(OTPActivity.class, started(login));
        // Changes the record in place: marking it "ended" makes the server refuse the resend.
        lastLogin(CARD).put("state", "ended"); // the server no longer holds this OTP request
        // 62 s is enough for the retry link to show, as measured in the previous test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        otp.findViewById(R.id.otpretry).performClick();
        assertTrue(dialogShows("Network Error"));
        // A refused resend shows the error dialog and must not also show the success toast.
        assertNotEquals("Resend Request Initiated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchingPinsOpenTheCardScreen() throws Exception {
        LockscreenActivity first = open(LockscreenActivity.class, logIn(CARD));
        // "1234" has four digits and is refused with an error on the field.
        press(first, "1234");
        first.findViewById(R.id.t9_key_ok).performClick();
        assertEquals("Password must be more than 4 number",
                ((EditText) first.findViewById(R.id.password_field)).getError().toString());
        // Pressing "5" appends to the field, giving "12345", which passes the length check and
        // opens the confirm screen.
        press(first, "5");
        first.findViewById(R.id.t9_key_ok).performClick();
        Lockscreen2Activity second = open(Lockscreen2Activity.class, started(first));
        press(second, "12345");
        second.findViewById(R.id.t9_key_submit).performClick();
        assertEquals(MainActivity.class.getName(), started(second).getComponent().getClassName());
        // The stored PIN is the MD5 hex digest of the digits, never the digits themselves.
        assertEquals(CryptoUtils.md5Hex("12345"), prefs().getString("dvcpass", null));
        // first_time turns false once a PIN is set; that is what later sends Splash to the lock
        // screen.
        assertTrue(!prefs().getBoolean("first_time", true));
    }

    @Test
    public void differentPinsReturnToTheFirstScreen() throws Exception {
        // Opens the confirm screen directly, with the first PIN passed as the f_pass extra.
        Intent confirm = new Intent(RuntimeEnvironment.getApplication(), Lockscreen2Activity.class).putExtra("f_pass", "12345");
        Lockscreen2Activity second = open(Lockscreen2Activity.class, confirm);
        press(second, "54321");
        second.findViewById(R.id.t9_key_submit).performClick();
        assertEquals("Password Mismatch", dialogText());
        // Closing the mismatch dialog sends the user back to the first PIN screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertEquals(LockscreenActivity.class.getName(), started(second).getComponent().getClassName());
        // A mismatch stores no PIN.
        assertNull(prefs().getString("dvcpass", null));
    }

    @Test
    public void thePinUnlocksAtTheNextStart() throws Exception {
        withPin();
        Activity lock = fromSplash();
        // With a session and first_time false, Splash routes to the app-lock screen instead of
        // login.
        assertEquals(ApplockActivity.class, lock.getClass());
        press(lock, "12345");
        lock.findViewById(R.id.t9_key_ok2).performClick();
        assertEquals(MainActivity.class.getName(), started(lock).getComponent().getClassName());
    }

    @Test
    public void aWrongPinOffersLogoutWhichEndsTheSession() throws Exception {
        withPin();
        ApplockActivity lock = (ApplockActivity) fromSplash();
        // "11111" differs from the stored "12345".
        press(lock, "11111");
        lock.findViewById(R.id.t9_key_ok2).performClick();
        assertEquals("Password Mismatch", dialogText());
        // btn_dialog1 on the mismatch dialog asks to log out; btn_okay on the next dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        // Logging out restarts at Splash and clears the session (see assertLoggedOut).
        assertEquals(Splash.class.getName(), started(lock).getComponent().getClassName());
        assertLoggedOut();
    }

    @Test
    public void theCardScreenMenuLogsOut() throws Exception {
        logIn(CARD);
        // Opening the menu's logout item shows a confirm dialog; btn_okay sends the logout
        // request.
        MainActivity main = cardScreen();
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(R.id.logout_item, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        assertEquals(Splash.class.getName(), started(main).getComponent().getClassName());
        assertEquals("Logout Successful", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    @Test
    public void statusSearchShowsTheStagesOrNoData() throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        login.findViewById(R.id.viewapplicationstats).performClick();
        // An application number the server knows, with its stage, service and applicant name.
        search("140200000102");
        // The stages popup is a different dialog from the search popup, so the test waits until
        // the latest dialog holds the status view.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_appli_status) != null));
        Dialog stages = ShadowDialog.getLatestDialog();
        assertEquals("Pending for Approval", text(stages.findViewById(R.id.popup_appli_status)));
        assertEquals("Addition of Member", text(stages.findViewById(R.id.popup_appli_srvcname)));
        assertEquals("Suma Rajan", text(stages.findViewById(R.id.popup_appli_name)));
        stages.findViewById(R.id.popup_appli_btn_dialog).performClick();
        login.findViewById(R.id.viewapplicationstats).performClick();
        // An unknown number gets the "No Application Found" message.
        search("999999");
        assertTrue(dialogShows("No Application Found"));

        // Logs in through OTP so the same search can be reached from the card screen's menu.
        sendCard(login, CARD);
        OTPActivity otp = open(OTPActivity.class, started(login));
        enterOtp(otp, lastLogin(CARD).getString("otp"));
        started(otp);
        MainActivity main = cardScreen();
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(R.id.app_search_item, 0);
        search("999999");
        assertTrue(dialogShows("No Application Found"));
    }

    /** Types the number in the open search popup and submits it; the search leaves after 2 s. */
    private static void search(String applicationNo) {
        // Works on whichever dialog opened last, so the caller must have just opened the search
        // popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.application_no)).setText(applicationNo);
        View submit = popup.findViewById(R.id.appli_submit);
        // Lets layout run first, so the check below confirms the submit button is shown and laid
        // out before it is clicked.
        AppTestSupport.idle();
        assertTrue(submit.isShown() && submit.getHeight() >= submit.getMinimumHeight());
        submit.performClick();
        // Advances the main looper clock 2 s so the search's delayed step runs before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Completes login, then writes what the PIN screens would: first_time false and the MD5 of
     * "12345" as dvcpass.
     */
    private void withPin() throws Exception {
        logIn(CARD);
        prefs().edit().putBoolean("first_time", false).putString("dvcpass", CryptoUtils.md5Hex("12345")).commit();
    }

    private void assertLoggedOut() throws Exception {
        // Logout marks the server's record "ended" and clears the preferences, leaving only
        // first_time, set back to true.
        assertEquals("ended", lastLogin(CARD).getString("state"));
        assertEquals(1, prefs().getAll().size());
        assertTrue(prefs().getBoolean("first_time", false));
    }

    // ---- helpers shared with CardScreensTest ----

    static SharedPreferences prefs() {
        // The default preferences the app keeps its session in.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so its onCreate work has run
        // before the test clicks anything.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another one and returns that intent. */
    static Intent started(Activity activity) throws Exception {
        // Polls with peek, which leaves the intent queued, then takes it with get, so the next
        // call sees only later screens.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts Splash (the launcher's next screen) and the screen it routes to. */
    static Activity fromSplash() throws Exception {
        // Splash's next intent names the screen to open; it is resolved by class name and opened
        // with that same intent, so its extras reach the screen.
        Intent next = started(Robolectric.buildActivity(Splash.class).setup().get());
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void sendCard(LoginActivity login, String card) {
        // The card-number field sits behind the card-login view, so that view is clicked before
        // typing.
        login.findViewById(R.id.viewmycrdlogin).performClick();
        ((EditText) login.findViewById(R.id.cardnumber)).setText(card);
        login.findViewById(R.id.sendopt).performClick();
    }

    /** Types the code digit by digit into the hidden field that fills the five boxes. */
    static void enterOtp(OTPActivity otp, String code) {
        EditText field = otp.findViewById(R.id.pin_hidden_edittext);
        // Cleared first so a second attempt replaces the earlier digits instead of adding to them.
        field.setText("");
        for (char digit : code.toCharArray()) {
            // One digit per append, so each box fills the way it does under typing.
            field.append(String.valueOf(digit));
        }
    }

    /** The card's latest login record on the server; its OTP is what the SMS would carry. */
    static JSONObject lastLogin(String card) throws Exception {
        JSONArray logins = server.find("logins", "rc_no", card);
        // Takes the last entry, so after a resend it returns the newest record; a card with no
        // logins makes getJSONObject(-1) throw JSONException.
        return logins.getJSONObject(logins.length() - 1);
    }

    /** Splash, card number and OTP: returns the PIN screen's intent; the session is in the prefs. */
    static Intent logIn(String card) throws Exception {
        LoginActivity login = (LoginActivity) fromSplash();
        sendCard(login, card);
        OTPActivity otp = open(OTPActivity.class, started(login));
        enterOtp(otp, lastLogin(card).getString("otp"));
        // Returns the PIN screen's intent without opening it; callers either open it or ignore it.
        return started(otp);
    }

    /** MainActivity once the card data has arrived. */
    static MainActivity cardScreen() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        // The card number field fills only after the card data has arrived from the server, so a
        // non-empty field marks the screen as ready.
        assertTrue(AppTestSupport.waitFor(() -> text(main.findViewById(R.id.crdno)).length() > 0));
        return main;
    }

    /** Clicks the keypad keys (tagged number_button) of the digits. */
    static void press(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Searches from the decor view so keys anywhere in the window are found.
            key((ViewGroup) activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Depth-first search: checks each child, then descends into it before moving to the next
     * sibling, returning the first key whose tag is number_button and whose text is the digit, or
     * null.
     */
    private static View key(ViewGroup group, String digit) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if ("number_button".equals(child.getTag()) && digit.equals(text(child))) {
                return child;
            }
            View found = child instanceof ViewGroup ? key((ViewGroup) child, digit) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View view) {
        // Casts, so the view must be a TextView or subclass such as EditText.
        return ((TextView) view).getText().toString();
    }

    /** The message of the latest dialog on the app's message layouts, or null. */
    static String dialogText() {
        // Reads the latest dialog whether or not it is still showing; the message view exists only
        // on the app's message layouts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(R.id.text_dialog);
        return message == null ? null : text(message);
    }

    static boolean dialogShows(String message) throws Exception {
        // Waits until the latest dialog shows exactly this message, and returns whether it did.
        return AppTestSupport.waitFor(() -> message.equals(dialogText()));
    }
}
