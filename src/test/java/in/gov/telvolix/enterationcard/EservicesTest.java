/*
 * Drives the e-services screens under Robolectric against the local server. setUp stores rc_no for
 * card 1234567890 as the OTP step would, and grants storage permissions. Each test then opens a
 * screen, fills dialogs and fields through the type helpers, and checks the message dialog text,
 * the started intents and the server's records. next() takes started intents from the
 * application's queue, so intents started by an activity or by the application context are
 * consumed in the order they were started, one screen per call. Many steps finish on a server
 * reply, so the tests wait for a dialog, a visible layout or a list adapter before checking
 * anything.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static in.gov.telvolix.enterationcard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-services login (LoginEServices), the services hub (eServicesActivity), English
 * data (EnglishDataActivity) and Aadhaar entry (AdhaarDetails, AdhaarEntry), against the local
 * server. The card holder of card 1234567890 has passed the OTP check: the test stores rc_no as
 * OTPActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class EservicesTest {

    /**
     * The card whose users, applications, English data and members are set up on the local server.
     */
    static final String CARD = "1234567890";

    /**
     * Set again by each setUp, so every test reads and edits that server's records.
     */
    LocalServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        // Fixes ANDROID_ID so the app reads the same device identifier on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Stores rc_no as OTPActivity does, standing for a completed OTP login.
        prefs.edit().putString("rc_no", CARD).apply();
        // Granted up front so screens that check storage permissions run without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Job 1: log in, register, forgot password, forgot user id.

    @Test
    public void loginWithTheCardsUserOpensTheHub() throws Exception {
        LoginEServices screen = startLogin();
        // anitha01 belongs to this card, so login succeeds and shows a dialog whose OK button
        // opens the hub.
        login(screen, "anitha01", "Anitha@123");
        assertTrue(waitFor(() -> dialogWith(R.id.btnOKButton) != null));
        dialogWith(R.id.btnOKButton).findViewById(R.id.btnOKButton).performClick();
        assertEquals(eServicesActivity.class.getName(), next().getComponent().getClassName());
        // The signed-in user id is kept in preferences as citizenUserId.
        assertEquals("anitha01", prefs.getString("citizenUserId", null));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnotherCardsUser() throws Exception {
        LoginEServices screen = startLogin();
        login(screen, "anitha01", "wrong");
        assertTrue(waitFor(() -> "Invalid User Id or Password".equals(message())));
        // suresh01's password is right, but the account belongs to another card, so it gets its
        // own refusal.
        login(screen, "suresh01", "Suresh@123");
        // The expected text, trailing space included, has to match the app's message exactly.
        assertTrue(waitFor(() -> "This User id used for another Rationcard.you must create a new account ".equals(message())));
    }

    @Test
    public void registerChecksTheMembersAadhaarThenSavesTheUser() throws Exception {
        LoginEServices screen = startLogin();
        screen.findViewById(R.id.createAccount).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The Aadhaar number of a member of this card; the check fills in that member's name from
        // the server.
        type(form, R.id.aadhaarIdText, "234567890124");
        form.findViewById(R.id.checkMatching).performClick();
        assertTrue(waitFor(() -> "അനിത കുമാരി".equals(((TextView) form.findViewById(R.id.applcntName)).getText().toString())));
        type(form, R.id.emailIdText, "arya@example.com");
        type(form, R.id.mobileNoText, "9846099999");
        type(form, R.id.userLoginId, "arya2024");
        type(form, R.id.passwordTxt, "Arya@2024x");
        type(form, R.id.cnfrmPasswordTxt, "Arya@2024x");
        // Saving sends the new user with this card; the server stores it as serial_no 1.
        form.findViewById(R.id.saveNewUser).performClick();
        assertTrue(waitFor(() -> "Registration Completed".equals(message())));
        JSONObject user = server.find("users", "user_id", "arya2024").getJSONObject(0);
        assertEquals(CARD, user.getString("rc_no"));
        assertEquals("1", user.getString("serial_no"));
        // Registration also stores the new user id as userNameEservice.
        assertEquals("arya2024", prefs.getString("userNameEservice", null));
    }

    @Test
    public void forgotPasswordTakesTheServersCodeAndTheNextLoginTheNewPassword() throws Exception {
        LoginEServices screen = startLogin();
        screen.findViewById(R.id.forgotPasswordTxt).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot, R.id.userIdText, "rajesh01");
        type(forgot, R.id.mailIdTxt, "rajesh@example.com");
        forgot.findViewById(R.id.forgotNext).performClick();
        // forgotNext replaces the form with the code check dialog, which must be showing at once.
        Dialog check = dialogWith(R.id.checkOtp);
        type(check, R.id.otpText, "123456");
        check.findViewById(R.id.checkOtp).performClick();
        // Checked without waiting: a wrong code gives "Invalid OTP!!!" straight away.
        assertEquals("Invalid OTP!!!", message());
        // otpKey on the login screen is filled from the server's reply; waiting for it gives the
        // code that passes.
        assertTrue(waitFor(() -> screen.otpKey != null));
        type(check, R.id.otpText, screen.otpKey);
        check.findViewById(R.id.checkOtp).performClick();
        Dialog change = dialogWith(R.id.saveNewPassword);
        type(change, R.id.newForgotPasswordTxt, "Rajesh@456");
        type(change, R.id.newconfirmPasswordTxt, "Rajesh@456");
        change.findViewById(R.id.saveNewPassword).performClick();
        assertTrue(waitFor(() -> "Your Password Is Changed".equals(message())));
        // The next login with the new password reaches the success dialog.
        login(screen, "rajesh01", "Rajesh@456");
        assertTrue(waitFor(() -> dialogWith(R.id.btnOKButton) != null));
    }

    @Test
    public void forgotUserIdFindsTheUserByMail() throws Exception {
        LoginEServices screen = startLogin();
        screen.findViewById(R.id.forgotUserNameTxt).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        // An unknown address is refused; a registered one sends the user id.
        type(forgot, R.id.mailIdTxt, "nobody@example.com");
        forgot.findViewById(R.id.forgotNext).performClick();
        assertTrue(waitFor(() -> "Email Id Not Registered".equals(message())));
        type(forgot, R.id.mailIdTxt, "anitha@example.com");
        forgot.findViewById(R.id.forgotNext).performClick();
        assertTrue(waitFor(() -> "UserId is send to Registered Mobile Number".equals(message())));
    }

    // Job 2: the hub.

    @Test
    public void hubListsTheApplicationsAsksForEnglishDataAndOpensEachTile() throws Exception {
        // An empty approved value means the English data is not submitted, so the hub opens
        // EnglishDataActivity at start.
        englishData().put("approved", "");
        eServicesActivity hub = startHub();
        Intent english = next();
        assertEquals(EnglishDataActivity.class.getName(), english.getComponent().getClassName());
        assertEquals(CARD, english.getStringExtra("cardno"));
        // funcode "5" is the extra the hub passes with the card number.
        assertEquals("5", english.getStringExtra("funcode"));
        List<View> rows = rows(hub.findViewById(R.id.applicationDetailsRecycler));
        // One row per application of the card on the server; all fit in the 4000 px that rows()
        // lays out.
        assertEquals(server.find("applications", "rc_no", CARD).length(), rows.size());
        // The first row shows an approved application by number; the second a submitted one by
        // transaction id.
        assertEquals("1401000101", text(rows.get(0), R.id.applNoTxt));
        assertEquals("Approved", text(rows.get(0), R.id.applicationStatus));
        assertEquals("TXN14010002", text(rows.get(1), R.id.transactionIdTxt));
        assertEquals("Submitted", text(rows.get(1), R.id.applicationStatus));
        // Each pair is a tile's view id and the screen it must open.
        Object[][] tiles = {{R.id.nameCorrection, NameCorrectionActivity.class}, {R.id.transferMemberCard, TransferMembers.class},
                {R.id.professionChange, ProfessionChange.class}, {R.id.aadharentryLayout, AdhaarDetails.class},
                {R.id.ecardPrint, ECardPrint.class}, {R.id.bankRecord, BankDetails.class}, {R.id.addressChange, AddressChange.class},
                {R.id.reductionMember, ReductionMember.class}, {R.id.changeResidential, ChangeResidentialStatus.class},
                {R.id.surrenderCard, SurrenderCard.class}, {R.id.layoutLpg, LPGActivity.class}, {R.id.changeArd, ChangeARD.class},
                {R.id.transferCard, TransferCards.class}, {R.id.changeOwnerShip, ChangeOwnerShipActivity.class},
                {R.id.generalDetails, GeneralActivity.class}, {R.id.additionMember, AdditionOfMember.class},
                {R.id.duplicateRationCard, DuplicateRationCard.class}, {R.id.pvcCardLayout, PVCActivity.class}};
        for (Object[] tile : tiles) {
            hub.findViewById((Integer) tile[0]).performClick();
            // next() takes each intent as it comes, so every check sees only the screen this tile
            // started.
            assertEquals(((Class<?>) tile[1]).getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void aSessionTheServerRefusedOpensOnRetry() throws Exception {
        // Saves the server's value so the finally block can put it back.
        String key = server.nativeValues.get("getNativeKey");
        // A random 32-character key makes the hub's first session setup fail, so it shows its
        // error dialog.
        server.nativeValues.put("getNativeKey", LocalServer.randomText(32));
        eServicesActivity hub;
        try {
            hub = Robolectric.buildActivity(eServicesActivity.class).setup().get();
            assertTrue(waitFor(() -> dialogWith(R.id.btn_dialog) != null));
        } finally {
            // Restored before the retry and even if the wait fails, so the retry and later steps
            // run with the real key.
            server.nativeValues.put("getNativeKey", key);
        }
        dialogWith(R.id.btn_dialog).findViewById(R.id.btn_dialog).performClick();
        // Pressing the dialog button retries, and the hub's list becomes visible.
        assertTrue(waitFor(() -> hub.findViewById(R.id.applicationDetailsLayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void paymentOpensOnlyForAPendingTransactionOfTheCard() throws Exception {
        eServicesActivity hub = startHub();
        // Clears the intents started while the hub loaded, so the only started activity checked
        // below is the payment page.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pay(hub, "TXN14010003");
        // TXN14010003 belongs to another card, and TXN99999999 is unknown; each gets its own
        // message and starts nothing.
        assertTrue(waitFor(() -> "Sorry payment for other rationcard transactionid is not possible".equals(message())));
        pay(hub, "TXN99999999");
        assertTrue(waitFor(() -> "Invalid Transaction Id".equals(message())));
        pay(hub, "TXN14010002");
        assertTrue(waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null));
        Intent payment = next();
        assertEquals(PaymentPage.class.getName(), payment.getComponent().getClassName());
        assertEquals("TXN14010002", payment.getStringExtra("transId"));
        // testBack "2" is the extra passed with the transaction id.
        assertEquals("2", payment.getStringExtra("testBack"));
    }

    // Job 3: English data.

    @Test
    public void englishDataIsLoadedSavedAndSubmitted() throws Exception {
        // Clears the English house name and address location and member 2's English name, so the
        // screen loads with gaps to fill.
        englishData().put("approved", "").put("HouseNameEng", JSONObject.NULL).put("AddrLocationEng", JSONObject.NULL);
        member("2").put("name_eng", "");
        startHub();
        Intent opened = next();
        EnglishDataActivity screen = startEnglish(opened);
        // The Malayalam house name is loaded from the server into houseNameMal.
        assertEquals("ശ്രീനിലയം", text(screen.getWindow().getDecorView(), R.id.houseNameMal));
        screen.findViewById(R.id.submitEngData).performClick();
        // Submitting before saving is refused with this message.
        assertTrue(waitFor(() -> "Save The English Details Of The House And All Members First".equals(message())));
        type(screen.getWindow().getDecorView(), R.id.houseNameEng, "Sreenilayam");
        type(screen.getWindow().getDecorView(), R.id.addresslocationEng, "Pettah, Thiruvananthapuram");
        EditText name = rows(screen.findViewById(R.id.memberEnglishData)).get(1).findViewById(R.id.getMemberEngName);
        // The member name is edited in the second list row; AppTestSupport.idle() runs before
        // save.
        name.requestFocus();
        name.setText("Rajesh Kumar");
        AppTestSupport.idle();
        screen.findViewById(R.id.btnEngDataSave).performClick();
        assertTrue(waitFor(() -> "English Data Saved Successfully.".equals(message())));
        // Saving writes the house and member names to the server's records.
        assertEquals("Sreenilayam", englishData().getString("HouseNameEng"));
        assertEquals("Rajesh Kumar", member("2").getString("name_eng"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        // Closing the saved dialog starts EnglishDataActivity again; the reloaded screen shows the
        // saved English name.
        EnglishDataActivity reloaded = startEnglish(next());
        assertEquals("Sreenilayam", text(reloaded.getWindow().getDecorView(), R.id.houseNameEng));
        reloaded.findViewById(R.id.submitEngData).performClick();
        assertTrue(waitFor(() -> "English Entry Submitted Successfully".equals(message())));
        // Submitting sets approved to "0" on the server.
        assertEquals("0", englishData().getString("approved"));
        // Reopens with the first intent: submitted data shows in the read-only layout, and the
        // save button is hidden.
        EnglishDataActivity submitted = startEnglish(opened);
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.updatedEngLayout).getVisibility());
        assertTrue(submitted.findViewById(R.id.savedAdrsLoc).isShown() && !submitted.findViewById(R.id.btnEngDataSave).isShown());
        assertEquals("Pettah, Thiruvananthapuram", text(submitted.getWindow().getDecorView(), R.id.savedAdrsLoc));
        startHub();
        // With approved "0", the hub no longer opens the English data screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Job 4: Aadhaar details and entry.

    @Test
    public void aadhaarNumberIsEnteredForAMemberAndListed() throws Exception {
        // Clears member 2's entered Aadhaar number and sets usersubmit to "0", so that row shows
        // as not seeded.
        member("2").put("uid_no_entry", JSONObject.NULL).put("usersubmit", "0");
        AdhaarDetails list = startAadhaarList();
        List<View> rows = rows(list.findViewById(R.id.adhaardetailsRecycler));
        assertEquals("Yes", text(rows.get(0), R.id.getAdarSeededText));
        assertEquals("No", text(rows.get(1), R.id.getAdarSeededText));
        assertEquals("Yes", text(rows.get(2), R.id.getAdarSeededText));
        rows.get(1).findViewById(R.id.btnAddEditAdhar).performClick();
        Intent opened = next();
        // The add button passes the member's id as memId.
        assertEquals("2", opened.getStringExtra("memId"));
        AdhaarEntry entry = Robolectric.buildActivity(AdhaarEntry.class, opened).setup().get();
        type(entry.getWindow().getDecorView(), R.id.adhaarNumberInput, "123456789012");
        entry.findViewById(R.id.btnSaveAdhaar).performClick();
        // 123456789012 is refused with an error on the field, and the server keeps no number: opt
        // returns JSONObject.NULL, which prints as "null".
        assertNotNull(((EditText) entry.findViewById(R.id.adhaarNumberInput)).getError());
        assertEquals("null", String.valueOf(member("2").opt("uid_no_entry")));
        type(entry.getWindow().getDecorView(), R.id.adhaarNumberInput, "456789012341");
        entry.findViewById(R.id.btnSaveAdhaar).performClick();
        // 456789012341 is accepted and saved on the server for member 2.
        assertTrue(waitFor(() -> "Aadhaar Number Saved".equals(message())));
        assertEquals("456789012341", member("2").getString("uid_no_entry"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        // Closing the dialog starts AdhaarDetails; peek checks that intent without taking it from
        // the queue.
        assertEquals(AdhaarDetails.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        View row = rows(startAadhaarList().findViewById(R.id.adhaardetailsRecycler)).get(1);
        assertEquals("Yes", text(row, R.id.getAdarSeededText));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnEditAdhar).getVisibility());
        // Once seeded, the row shows the edit button in place of the add button.
        assertEquals(View.GONE, row.findViewById(R.id.btnAddEditAdhar).getVisibility());
    }

    // Helpers.

    LoginEServices startLogin() throws Exception {
        LoginEServices screen = Robolectric.buildActivity(LoginEServices.class).setup().get();
        // The login screen stores servc_init_hash in preferences when its initial request is
        // answered; the tests wait for that before logging in.
        assertTrue(waitFor(() -> prefs.contains("servc_init_hash")));
        return screen;
    }

    static void login(LoginEServices screen, String user, String password) {
        type(screen.getWindow().getDecorView(), R.id.userNameText, user);
        type(screen.getWindow().getDecorView(), R.id.passwordText, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    eServicesActivity startHub() throws Exception {
        eServicesActivity hub = Robolectric.buildActivity(eServicesActivity.class).setup().get();
        // The applications layout turns visible once the hub's data has loaded.
        assertTrue(waitFor(() -> hub.findViewById(R.id.applicationDetailsLayout).getVisibility() == View.VISIBLE));
        return hub;
    }

    static void pay(eServicesActivity hub, String transactionId) {
        hub.findViewById(R.id.paymentButton).performClick();
        // Shows the transaction-id dialog at once; the result arrives later.
        Dialog dialog = dialogWith(R.id.getTransDetails);
        type(dialog, R.id.transIdText, transactionId);
        dialog.findViewById(R.id.getTransDetails).performClick();
    }

    static EnglishDataActivity startEnglish(Intent intent) throws Exception {
        EnglishDataActivity screen = Robolectric.buildActivity(EnglishDataActivity.class, intent).setup().get();
        // The member list gets its adapter only after the data arrives.
        assertTrue(waitFor(() -> ((RecyclerView) screen.findViewById(R.id.memberEnglishData)).getAdapter() != null));
        return screen;
    }

    static AdhaarDetails startAadhaarList() throws Exception {
        AdhaarDetails list = Robolectric.buildActivity(AdhaarDetails.class).setup().get();
        // As in startEnglish, a set adapter marks the data as loaded.
        assertTrue(waitFor(() -> ((RecyclerView) list.findViewById(R.id.adhaardetailsRecycler)).getAdapter() != null));
        return list;
    }

    JSONObject englishData() throws Exception {
        // The card's single English data record, returned as the server stores it, so put() on it
        // changes what the server later serves.
        return server.find("english_data", "rc_no", CARD).getJSONObject(0);
    }

    JSONObject member(String id) throws Exception {
        // Looks up by card and member id together; the record can be edited in place like
        // englishData().
        return server.find("members", "rc_no", CARD, "member_id", id).getJSONObject(0);
    }

    /** The next screen started (by an activity or by the application context). */
    static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test when no screen has been started.
        assertNotNull(intent);
        return intent;
    }

    /** The text of the message dialog showing last (DialogHelper's), or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a dismissed dialog, unlike reading the latest dialog without the
        // isShowing check.
        View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text_dialog);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The dialog showing last if it holds the given view, else null. */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is showing and holds the view, else null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out and returns its rows. */
    static List<View> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        // A RecyclerView creates rows only once measured and laid out; at 1080 x 4000 px only rows
        // that fit in 4000 px are created and returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
