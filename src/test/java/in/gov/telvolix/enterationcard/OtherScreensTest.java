/*
 * Drives six screens through Robolectric against a local server: each test seeds the default
 * preferences (and, for the e-services screens, an init session), starts a screen by explicit
 * intent, taps its views, then checks both what the screen shows and the rows the server stored.
 * The open helper keeps a single front ActivityController, pausing and stopping the previous
 * screen before setting up the next. The started helper drains the application's queue of started
 * intents to find the screen or action that a tap launched. Waits poll until progress dialogs
 * close or lists fill, since the screens load over the network, and select idles the main looper
 * so spinner listeners fire as after a tap.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import static in.gov.telvolix.enterationcard.AppTestSupport.idle;
import static in.gov.telvolix.enterationcard.AppTestSupport.waitFor;
import static in.gov.telvolix.enterationcard.Services2Test.answer;
import static in.gov.telvolix.enterationcard.Services2Test.clickDialog;
import static in.gov.telvolix.enterationcard.Services2Test.dialogWith;
import static in.gov.telvolix.enterationcard.Services2Test.fetch;
import static in.gov.telvolix.enterationcard.Services2Test.rows;
import static in.gov.telvolix.enterationcard.Services2Test.text;
import static in.gov.telvolix.enterationcard.Services2Test.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of other versions that nothing in this version opens, started by explicit intent with the
 * preferences and extras their code reads, against the local server: card conversion (RCConversion), rice
 * requirement (RequirementUpload), giving up rations (GiveUpRation), shop rating (RateARD), the signed application
 * (DirectSignedActivity) and the PVC payment page (PVCPaymentWebview).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Tests read its tables with find and add rows with table, both before a screen opens and
     * while one is open.
     */
    private LocalServer server;
    private Application app;
    /**
     * The default preferences, where the screens read the card number (rc_no) and the session
     * values that session writes.
     */
    private SharedPreferences prefs;
    /** The screen in front; it is paused and stopped when the next one comes up, as on a device. */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() throws Exception {
        // Taken from AppTestSupport before anything opens, since session and every screen reach
        // it.
        server = AppTestSupport.server();
        // RequirementUpload, GiveUpRation and RateARD declare natives but load no library; Splash loads it.
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        app = RuntimeEnvironment.getApplication();
        // Fixes the ANDROID_ID that Settings.Secure returns for this application's content
        // resolver.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7c41e0a9d25b36f8");
        // Granted up front, so a screen that checks this permission before writing a file goes on
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The test's dialogs and the screen in front go, so that none of them lays out or loads in the next test. */
    @After
    public void tearDown() {
        // Dismissing, not just forgetting, also closes progress dialogs that a screen may still be
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // A screen already finishing is left alone; any other is paused then stopped, in the order
        // a device uses.
        if (front != null && !front.get().isFinishing()) {
            front.pause().stop();
        }
    }

    /**
     * RCConversion: the card's members, the card's answers saved and the application reopened, a member's answers and
     * a widow member saved, preview, then upload (55).
     */
    @Test
    public void cardConversionSavesCardAndMemberDetailsPreviewsAndProceedsToUpload() throws Exception {
        // RCConversion needs the init keys and rc_no in preferences before its first load.
        session("1408000701");
        RCConversion screen = conversion();
        // A new conversion has no application yet, so the number field shows 0.
        assertEquals("0", text(screen, R.id.applNoTxt));
        // The card has three members on the server, one adapter row each.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.conversionMemberRecyclerView)).getAdapter().getItemCount());
        // Opens the card-details section so that its spinners and fields are on screen.
        screen.findViewById(R.id.RationCardDetailsLayout).performClick();
        Spinner tribes = screen.findViewById(R.id.familyCommunity);
        // Tribes load from the server; a count above 1 with the progress dialog closed shows the
        // list has arrived.
        assertTrue(waitFor(() -> tribes.getCount() > 1 && !screen.progressDialog.isShowing()));
        select(tribes, "Adivasi");
        // A tap, as a user gives it (RadioGroup.check tells the listener twice, and the house types would load twice).
        screen.findViewById(R.id.radioHomeYes).performClick();
        Spinner houses = screen.findViewById(R.id.houseStatus);
        // House types load only after Yes is tapped for a home, so this waits for that second
        // load.
        assertTrue(waitFor(() -> houses.getCount() > 1 && !screen.progressDialog.isShowing()));
        select(houses, "Tiled");
        ((EditText) screen.findViewById(R.id.totalSqrt)).setText("650");
        ((RadioGroup) screen.findViewById(R.id.radioLand)).check(R.id.radioLandYes);
        ((EditText) screen.findViewById(R.id.txtAcre)).setText("1");
        ((EditText) screen.findViewById(R.id.txtCent)).setText("5");
        ((RadioGroup) screen.findViewById(R.id.radioToilet)).check(R.id.radioToiletYes);
        // Acre 1 and cent 5 are stored as land_in_cents 105, an acre counting 100 cents: 1 × 100 +
        // 5.
        screen.findViewById(R.id.saveCardData).performClick();
        assertTrue(waitDialog("Card conversion Application Saved"));
        // fun_code 55 picks the conversion out of the card's other applications.
        JSONObject application = server.find("applications", "rc_no", "1408000701", "fun_code", "55").getJSONObject(0);
        JSONObject details = application.getJSONObject("details");
        // Spinner labels go as codes: Adivasi as tribe_code 2, Tiled as house_type 2.
        assertEquals("2", details.get("tribe_code"));
        assertEquals("2", details.get("house_type"));
        assertEquals("105", details.get("land_in_cents"));

        // Dismissing the saved dialog restarts RCConversion, which open then takes in place of the
        // old instance.
        clickDialog();
        RCConversion saved = (RCConversion) open(started(RCConversion.class.getName()));
        String applNo = application.getString("appl_number");
        // The restarted screen reloads the saved application; the number it shows must be the one
        // the server assigned.
        assertTrue(waitFor(() -> applNo.equals(text(saved, R.id.applNoTxt)) && !saved.progressDialog.isShowing()));
        assertEquals("Tiled", ((Spinner) saved.findViewById(R.id.houseStatus)).getSelectedItem());
        // The cents field shows the stored total 105, not the typed cent part 5.
        assertEquals("105", text(saved, R.id.txtCent));
        saved.findViewById(R.id.memberDetailsLayout).performClick();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.listMembersLayout).getVisibility());
        // Opening the member list hides the card form, and its Save with it.
        assertTrue(saved.findViewById(R.id.conversionMemberRecyclerView).isShown() && !saved.findViewById(R.id.saveCardData).isShown());
        // Row 1 is the second member; its edit button fills the member form from the saved
        // application.
        rows(saved.findViewById(R.id.conversionMemberRecyclerView)).get(1).findViewById(R.id.btnConversionMemberEdit).performClick();
        idle();
        assertEquals("മോഹൻ", text(saved, R.id.memNameMal));
        Spinner professions = saved.findViewById(R.id.professionSpinner);
        // The loaded answers put Government Employee in the professions spinner; the change below
        // must replace it.
        assertTrue(waitFor(() -> "Government Employee".equals(professions.getSelectedItem()) && !saved.progressDialog.isShowing()));
        select(professions, "Private Employee");
        ((EditText) saved.findViewById(R.id.memberIncome)).setText("12000");
        ((RadioButton) ((RadioGroup) saved.findViewById(R.id.radioTransgender)).getChildAt(1)).setChecked(true);
        saved.findViewById(R.id.updateMemberData).performClick();
        assertTrue(waitDialog("Member Details Saved"));
        // Members sit under details.members by number from 1, so edited row 1 is key 2 here, as
        // row 0 is key 1 below.
        JSONObject member = application.getJSONObject("details").getJSONObject("members").getJSONObject("2");
        assertEquals("Private Employee", member.get("profession_name"));
        // Income goes as the typed text, 12000.
        assertEquals("12000", member.get("month_income"));

        // The first member is a divorcee: the widow type goes as its code, and comes back as its row.
        clickDialog();
        // Each save restarts the screen, so each round opens the new instance before editing.
        RCConversion widow = (RCConversion) open(started(RCConversion.class.getName()));
        editMember(widow, applNo, 0);
        // A tap on Yes loads the widow types, three rows on this server.
        widow.findViewById(R.id.radioNiralambaYes).performClick();
        Spinner widowTypes = widow.findViewById(R.id.widowCategorySpinner);
        assertTrue(waitFor(() -> widowTypes.getCount() == 3 && !widow.progressDialog.isShowing()));
        select(widowTypes, "Divorced");
        ((RadioButton) ((RadioGroup) widow.findViewById(R.id.radioTransgender)).getChildAt(1)).setChecked(true);
        widow.findViewById(R.id.updateMemberData).performClick();
        assertTrue(waitDialog("Member Details Saved"));
        JSONObject divorcee = application.getJSONObject("details").getJSONObject("members").getJSONObject("1");
        // Divorced goes as widow_code 2.
        assertEquals("2", divorcee.get("widow_code"));

        clickDialog();
        // Another fresh instance, to check that the widow type comes back from the server.
        RCConversion ready = (RCConversion) open(started(RCConversion.class.getName()));
        editMember(ready, applNo, 0);
        Spinner savedWidowTypes = ready.findViewById(R.id.widowCategorySpinner);
        // The stored code 2 must select the Divorced row again.
        assertTrue(waitFor(() -> "Divorced".equals(savedWidowTypes.getSelectedItem())));
        ready.findViewById(R.id.previewRcCert).performClick();
        // The preview opens as a PDF view intent; the file itself is read back from the app's
        // downloads folder.
        assertEquals("application/pdf", started(Intent.ACTION_VIEW).getType());
        String preview = read(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "rcConversionPreview.pdf"));
        // Both the application number and the member changed above appear in the preview text.
        assertTrue(preview.contains("Application No: " + applNo) && preview.contains("Member 2: Private Employee, income 12000"));
        ready.findViewById(R.id.proceedRcNext).performClick();
        // Proceed hands the function code and application number on to UploadCertificate.
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals("55", upload.getStringExtra("functionCode"));
        assertEquals(applNo, upload.getStringExtra("ApplicationNumber"));
    }

    /** A conversion that the office returned as incomplete: the reason is shown, and accepting reopens it as a draft. */
    @Test
    public void aReturnedConversionIsReopenedForEditing() throws Exception {
        // An application sent back by the office: edit_incomplete 1 with a remark, and a
        // transaction id that reopening must clear.
        JSONObject returned = new JSONObject().put("rc_no", "1408000703").put("appl_number", "1408000703055").put("fun_code", "55")
                .put("transaction_id", "TXN1408000703055").put("appl_date", "2024-06-01").put("objections", "1")
                .put("edit_incomplete", "1").put("remark_incomplete", "Land area missing").put("details", new JSONObject());
        // Added before the screen loads, so its first load finds it.
        server.table("applications").put(returned);
        session("1408000703");
        conversion();
        assertTrue(waitDialog("Your Application is Incomplete! Reason is : Land area missing You may edit the application"));
        clickDialog();
        // Accepting restarts the screen, now on the returned application.
        RCConversion reopened = (RCConversion) open(started(RCConversion.class.getName()));
        assertTrue(waitFor(() -> "1408000703055".equals(text(reopened, R.id.applNoTxt)) && !reopened.progressDialog.isShowing()));
        // Reopening as a draft empties the stored transaction id.
        assertEquals("", returned.get("transaction_id"));
        reopened.findViewById(R.id.memberDetailsLayout).performClick();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.listMembersLayout).getVisibility());
    }

    /** RequirementUpload: rice types, the card's last request (old enough for a new one), a new request saved. */
    @Test
    public void riceRequirementShowsTheLastRequestAndSavesANewOne() throws Exception {
        // RequirementUpload reads only rc_no here, with no session.
        prefs.edit().putString("rc_no", "1408000702").apply();
        RequirementUpload screen = open(new Intent(app, RequirementUpload.class));
        RecyclerView saved = screen.findViewById(R.id.getSavedCombo);
        // The saved-requests list gets its adapter once the card's last request has loaded.
        assertTrue(waitFor(() -> saved.getAdapter() != null && !screen.progressDialog.isShowing()));
        assertEquals("Matta Rice", text(rows(saved).get(0), R.id.savedRiceDescription));
        // The last request is old enough, so the section for a new one shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.firstSaveSection).getVisibility());
        // Three rice types; ticking rows 1 and 2 asks for two of them.
        List<View> types = rows(screen.findViewById(R.id.riceTypesCombo));
        assertEquals(3, types.size());
        ((CheckBox) types.get(1).findViewById(R.id.riceTypeCheck)).setChecked(true);
        ((CheckBox) types.get(2).findViewById(R.id.riceTypeCheck)).setChecked(true);
        // Lets the check listeners run before Save is tapped.
        idle();
        screen.findViewById(R.id.saveRequest).performClick();
        assertTrue(waitDialog("Your Request is Uploaded"));
        JSONArray requests = server.find("rice_requests", "rc_no", "1408000702");
        // One earlier request plus the two new ones makes 3 rows; the new pair, saved together,
        // share one entered_time, and row 1 is the first of them.
        assertEquals(3, requests.length());
        assertEquals("2", requests.getJSONObject(1).get("item_code"));
        assertEquals(requests.getJSONObject(1).get("entered_time"), requests.getJSONObject(2).get("entered_time"));
    }

    /**
     * The Save shows while the card has no request; one taken for the card meanwhile (from another phone) makes the
     * server refuse it, and the screen opened again keeps the new-request section hidden.
     */
    @Test
    public void aNewRiceRequestWithinNinetyDaysIsRefused() throws Exception {
        // This card starts with no request, so the new-request section shows.
        prefs.edit().putString("rc_no", "1408000703").apply();
        RequirementUpload screen = open(new Intent(app, RequirementUpload.class));
        RecyclerView types = screen.findViewById(R.id.riceTypesCombo);
        assertTrue(waitFor(() -> types.getAdapter() != null && !screen.progressDialog.isShowing()));
        // Put after the screen has loaded, so only the server knows of it; dated today, well
        // inside 90 days.
        server.table("rice_requests").put(new JSONObject().put("rc_no", "1408000703").put("item_code", "3")
                .put("entered_time", LocalDate.now() + " 09:00:00"));
        ((CheckBox) rows(types).get(0).findViewById(R.id.riceTypeCheck)).setChecked(true);
        idle();
        // Save is still shown, since the screen checked before this row existed.
        assertTrue(screen.findViewById(R.id.saveRequest).isShown());
        screen.findViewById(R.id.saveRequest).performClick();
        assertTrue(waitDialog("A New Request Is Taken Only 90 Days After The Last One"));
        // The one row is the inserted one; the refused request added none.
        assertEquals(1, server.find("rice_requests", "rc_no", "1408000703").length());
        RequirementUpload again = open(new Intent(app, RequirementUpload.class));
        assertTrue(waitFor(() -> ((RecyclerView) again.findViewById(R.id.getSavedCombo)).getAdapter() != null
                && !again.progressDialog.isShowing()));
        // Reloaded, the screen sees today's request and hides the new-request section.
        assertEquals(View.GONE, again.findViewById(R.id.firstSaveSection).getVisibility());
    }

    /** GiveUpRation: the card, the one-time code, the declaration; the card gives up its rations. */
    @Test
    public void rationsAreGivenUpWithTheOneTimeCode() throws Exception {
        prefs.edit().putString("rc_no", "1408000705").apply();
        GiveUpRation screen = open(new Intent(app, GiveUpRation.class));
        // The progress dialog closing marks the end of the card's load.
        assertTrue(waitFor(() -> !screen.progressDialog.isShowing()));
        assertEquals("1408000705", text(screen, R.id.rationcardNoTxt));
        // The card dialog shows the owner, the current status and the action on offer.
        Dialog card = showCard(screen);
        assertEquals("Fathima Beevi", text(card.getWindow().getDecorView(), R.id.ownerName));
        assertEquals("Receiving Ration", text(card.getWindow().getDecorView(), R.id.currentStatus));
        assertEquals("Give Up Ration", text(card.getWindow().getDecorView(), R.id.txtGiveUp));
        // Sending stores the code in the server's giveup_otps for the card, where the test reads
        // it instead of from a message.
        card.findViewById(R.id.sendOtp).performClick();
        assertTrue(waitDialog("OTP Send to Your Mobile Number"));
        clickDialog();
        String otp = server.find("giveup_otps", "rc_no", "1408000705").getJSONObject(0).getString("otp");
        ((EditText) card.findViewById(R.id.otpTest)).setText(otp);
        ((CheckBox) card.findViewById(R.id.chkDeclaration)).setChecked(true);
        // Submit asks to confirm; YES sends the code and the declaration.
        card.findViewById(R.id.buttonFinalSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Your Request Is Submitted"));
        // The card stops receiving rations (require_ration N), and the request is stored with
        // giveup N.
        assertEquals("N", server.find("cards", "rc_no", "1408000705").getJSONObject(0).get("require_ration"));
        assertEquals("N", server.find("giveup_requests", "rc_no", "1408000705").getJSONObject(0).get("giveup"));
    }

    /** The code is checked on the screen, then the declaration: nothing is sent until both hold. */
    @Test
    public void aWrongCodeOrNoDeclarationSendsNothing() throws Exception {
        prefs.edit().putString("rc_no", "1408000704").apply();
        GiveUpRation screen = open(new Intent(app, GiveUpRation.class));
        assertTrue(waitFor(() -> !screen.progressDialog.isShowing()));
        Dialog card = showCard(screen);
        card.findViewById(R.id.sendOtp).performClick();
        assertTrue(waitDialog("OTP Send to Your Mobile Number"));
        clickDialog();
        String otp = server.find("giveup_otps", "rc_no", "1408000704").getJSONObject(0).getString("otp");
        ((EditText) card.findViewById(R.id.otpTest)).setText(otp.equals("000000") ? "111111" : "000000");
        // The typed code is a six-digit value picked never to equal the real one: 111111 if the
        // real code is 000000, else 000000.
        card.findViewById(R.id.buttonFinalSubmit).performClick();
        // A wrong code is refused on the screen with a dialog.
        assertTrue(waitDialog("Invalid OTP!!!"));
        clickDialog();
        ((EditText) card.findViewById(R.id.otpTest)).setText(otp);
        // Right code, declaration unticked: a toast stops it.
        card.findViewById(R.id.buttonFinalSubmit).performClick();
        assertEquals("Please Tick the Declaration Statement", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the server.
        assertEquals(0, server.find("giveup_requests", "rc_no", "1408000704").length());
    }

    /** RateARD: the TSO's shops, the earlier ratings, a comment and four stars saved; the screen restarts with it. */
    @Test
    public void aShopIsRatedWithACommentAndTheRatingIsListed() throws Exception {
        prefs.edit().putString("rc_no", "1408000702").apply();
        RateARD screen = open(new Intent(app, RateARD.class));
        Spinner ards = screen.findViewById(R.id.spinnerAllARD);
        RecyclerView ratings = screen.findViewById(R.id.commentsRecyclerView);
        // Shops and earlier ratings load together; the shop spinner holds four rows.
        assertTrue(waitFor(() -> ards.getCount() == 4 && ratings.getAdapter() != null && !screen.progressDialog.isShowing()));
        assertEquals("Shop Opens Late", text(rows(ratings).get(0), R.id.ratingComment));
        // Choosing a shop loads the comments that a rating can carry.
        select(ards, "303");
        Spinner comments = screen.findViewById(R.id.spinnerAllComments);
        assertTrue(waitFor(() -> comments.getCount() == 4 && !screen.progressDialog.isShowing()));
        select(comments, "Good Service");
        ((RatingBar) screen.findViewById(R.id.rating)).setRating(4);
        screen.findViewById(R.id.submitReview).performClick();
        assertTrue(waitDialog("Your Rating Saved"));
        // Ratings are stored under rcNo (not rc_no) with the shop number.
        JSONObject rating = server.find("fps_ratings", "rcNo", "1408000702", "ard_no", "303").getJSONObject(0);
        // setRating(4) goes as the float text 4.0, and Good Service as comment_code 1.
        assertEquals("4.0", rating.get("fps_rating"));
        assertEquals("1", rating.get("comment_code"));

        clickDialog();
        // Dismissing restarts RateARD, which lists the new rating second, after the earlier one.
        RateARD again = (RateARD) open(started(RateARD.class.getName()));
        RecyclerView listed = again.findViewById(R.id.commentsRecyclerView);
        assertTrue(waitFor(() -> listed.getAdapter() != null && !again.progressDialog.isShowing()));
        assertEquals("Good Service", text(rows(listed).get(1), R.id.ratingComment));
    }

    /** A rating without a chosen comment carries none (not the first comment of the list). */
    @Test
    public void aRatingWithoutACommentCarriesNone() throws Exception {
        prefs.edit().putString("rc_no", "1408000705").apply();
        RateARD screen = open(new Intent(app, RateARD.class));
        Spinner ards = screen.findViewById(R.id.spinnerAllARD);
        assertTrue(waitFor(() -> ards.getCount() == 4 && !screen.progressDialog.isShowing()));
        // Shop 301, and no comment is chosen from the list once it loads.
        select(ards, "301");
        Spinner comments = screen.findViewById(R.id.spinnerAllComments);
        assertTrue(waitFor(() -> comments.getCount() == 4 && !screen.progressDialog.isShowing()));
        ((RatingBar) screen.findViewById(R.id.rating)).setRating(2);
        screen.findViewById(R.id.submitReview).performClick();
        assertTrue(waitDialog("Your Rating Saved"));
        JSONObject rating = server.find("fps_ratings", "rcNo", "1408000705", "ard_no", "301").getJSONObject(0);
        // No selection sends comment_code 0 with an empty description.
        assertEquals("0", rating.get("comment_code"));
        assertEquals("", rating.get("comment_desc"));
    }

    /**
     * DirectSignedActivity: the application to sign is previewed (twice: each preview turns the session key), the
     * signed PDF picked and uploaded, then the application is final submitted.
     */
    @Test
    public void theSignedApplicationIsPreviewedUploadedAndSubmitted() throws Exception {
        // DirectSignedActivity reads the session keys as well.
        session("1408000704");
        // The four extras the screen reads: function code 24, application 1408000904, getMemberURL
        // and the title.
        Intent start = new Intent(app, DirectSignedActivity.class).putExtra("functionCode", "24")
                .putExtra("ApplicationNumber", "1408000904").putExtra("getMemberURL", ApiUrls.professionChangeUrl)
                .putExtra("activityName", "Profession Change");
        DirectSignedActivity screen = open(start);
        // A second preview checks that the screen still works after the key the first one used has
        // turned.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.PrintPreview).performClick();
            // The preview is offered through a chooser that wraps the VIEW intent.
            Intent view = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            // the preview stays in the app's own folder; the viewer reads it through the provider
            assertEquals("content", view.getData().getScheme());
        }
        // The preview file is written in the cache folder.
        assertTrue(read(new File(app.getCacheDir(), "signedApplicationPreview.pdf")).contains("Application No: 1408000904"));
        // A minimal PDF, header and end marker only, to be the signed file that is picked.
        File signed = new File(app.getCacheDir(), "signed.pdf");
        try (FileOutputStream out = new FileOutputStream(signed)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        screen.findViewById(R.id.uploadedButton).performClick();
        // Upload starts a picker for a result; the test answers it with the file's Uri, as a
        // user's pick would.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(chooser);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(signed)));
        screen.findViewById(R.id.saveDetails).performClick();
        assertTrue(waitDialog("Successfully Added Your Signed Application,Press Final Submit to Complete Your Application"));
        JSONObject application = server.find("applications", "appl_number", "1408000904").getJSONObject(0);
        // doc_attached 1 marks the signed file as stored.
        assertEquals("1", application.get("doc_attached"));

        clickDialog();
        // The dialog's OK restarts the screen, where Final Submit is tapped.
        DirectSignedActivity again = (DirectSignedActivity) open(started(DirectSignedActivity.class.getName()));
        again.findViewById(R.id.FinalSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted Successfully"));
        // usersubmit 1 marks the final submit.
        assertEquals("1", application.get("usersubmit"));
        clickDialog();
        // After the success dialog, a popup shows the application number.
        assertEquals("1408000904", text(dialogWith(R.id.poup_application_no).getWindow().getDecorView(), R.id.poup_application_no));
    }

    /**
     * PVCPaymentWebview: the gateway's stand-in ends unpaid on the failure address; either address returns to PVCActivity
     * once, and the payment page closes.
     */
    @Test
    public void thePvcPaymentPageReturnsToPvcOnTheFailureOrSuccessAddress() throws Exception {
        String gateway = server.url() + "/gateway/pay.php?TransID=TXNPVC1408000705";
        PVCPaymentWebview screen = open(new Intent(app, PVCPaymentWebview.class).putExtra("getURL", gateway));
        WebView view = screen.findViewById(R.id.pvcPaymentWebview);
        // The page opens the getURL extra as given.
        assertEquals(gateway, shadowOf(view).getLastLoadedUrl());
        // Robolectric's WebView fetches nothing: the page is read here and its refresh followed.
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(fetch(gateway, ""));
        // Group 1 takes everything after url= up to the closing quote; for example,
        // content="0;url=X" gives X.
        assertTrue(refresh.find());
        // This payment is not made, so the page ends on the failure address.
        assertEquals(ApiUrls.paymentFailedUrl, refresh.group(1));
        // Fires the page-load callbacks so that the client is in its after-load state before the
        // next address.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        // Loading the failure address starts PVCActivity.
        view.loadUrl(refresh.group(1));
        assertEquals(PVCActivity.class.getName(), started(PVCActivity.class.getName()).getComponent().getClassName());
        // the page it ends on sends the WebView on
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/");
        // The page closes and starts nothing more, so PVCActivity was started just once.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only test code makes the payment end on the success address.
        PVCPaymentWebview paid = open(new Intent(app, PVCPaymentWebview.class).putExtra("getURL", gateway));
        WebView paidView = paid.findViewById(R.id.pvcPaymentWebview);
        shadowOf(paidView).performSuccessfulPageLoadClientCallbacks();
        // The success address also returns to PVCActivity and closes the page.
        paidView.loadUrl(ApiUrls.paymentSuccessUrl);
        assertEquals(PVCActivity.class.getName(), started(PVCActivity.class.getName()).getComponent().getClassName());
        assertTrue(paid.isFinishing());
    }

    /** The saved application's member of that row, opened for editing once its answers have loaded. */
    private void editMember(RCConversion screen, String applNo, int row) throws Exception {
        // Waiting on the number ties the restarted screen to the saved application.
        assertTrue(waitFor(() -> applNo.equals(text(screen, R.id.applNoTxt)) && !screen.progressDialog.isShowing()));
        screen.findViewById(R.id.memberDetailsLayout).performClick();
        // A row index past the list's end throws IndexOutOfBoundsException.
        View member = rows(screen.findViewById(R.id.conversionMemberRecyclerView)).get(row);
        member.findViewById(R.id.btnConversionMemberEdit).performClick();
        // A profession other than the prompt at position 0 shows that the member's saved answers
        // are in the form.
        assertTrue(waitFor(() -> ((Spinner) screen.findViewById(R.id.professionSpinner)).getSelectedItemPosition() > 0
                && !screen.progressDialog.isShowing()));
    }

    /** RCConversion once its first load has arrived. */
    private RCConversion conversion() throws Exception {
        RCConversion screen = open(new Intent(app, RCConversion.class));
        assertTrue(waitFor(() -> !screen.progressDialog.isShowing()));
        return screen;
    }

    /** Submit, YES: the card's details dialog (layout_give_upration). */
    private Dialog showCard(GiveUpRation screen) throws Exception {
        screen.findViewById(R.id.buttonSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The dialog is found by its owner-name view, because it appears only after YES.
        assertTrue(waitFor(() -> dialogWith(R.id.ownerName) != null));
        return dialogWith(R.id.ownerName);
    }

    /** A session as the e-services screens open it (init.php), and the card number that the login stored. */
    private void session(String card) throws Exception {
        // The device name is encrypted with AES under the IV and key the server keeps as its
        // native values, IV passed first.
        byte[] device = CryptoUtils.aesEncrypt(server.nativeValues.get("getNativeiv").getBytes(),
                server.nativeValues.get("getNativeKey").getBytes(), "other-screens-device".getBytes());
        // Base64 then URL-encoded, to go as a form field to init.php.
        String body = "deviceID=" + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(device), "UTF-8");
        // The response's data holds the key, IV and hash that the screens expect in preferences.
        JSONObject data = new JSONObject(fetch(server.url() + "/rcMob/init.php", body)).getJSONObject("data");
        // apply updates the in-memory preferences at once, so the screen opened next reads these
        // values.
        prefs.edit().putString("member_keys", data.getString("initKey")).putString("servc_iv", data.getString("initIv"))
                .putString("servc_init_hash", data.getString("initHash")).putString("rc_no", card).apply();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // Only one screen is in front at a time; the previous one is stopped unless it is already
        // finishing.
        if (front != null && !front.get().isFinishing()) {
            front.pause().stop();
        }
        // The class comes from the intent's component, so the intent must be explicit; setup runs
        // create, start and resume.
        front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        // Cast to whatever type the caller assigns; a mismatch fails with ClassCastException at
        // the caller.
        return (T) front.get();
    }

    /** The next started screen whose class or action is the given name (others started before it are skipped). */
    private Intent started(String name) throws InterruptedException {
        // An array, because the lambda can only change the contents of an effectively final
        // holder.
        Intent[] found = new Intent[1];
        assertTrue(name, waitFor(() -> {
            // Each poll drains the queue; intents that don't match are consumed and are lost to
            // later calls.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // An action match covers chooser and VIEW intents; a class match covers explicit
                // ones.
                if (name.equals(next.getAction()) || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Chooses the spinner's row of that text. */
    private static void select(Spinner spinner, String text) {
        // Items are compared with equals against the text, so the adapter must hold strings.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                // As a tap does: the listener hears of it once the spinner is laid out (a frame or two).
                spinner.setSelection(i, false);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                return;
            }
        }
        // The message names the text that no row held.
        throw new AssertionError("no " + text);
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the PDF's binary parts decode without error
        // and its plain text stays searchable.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
