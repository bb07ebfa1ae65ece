/*
 * Robolectric tests that drive five service screens for one ration card against a LocalServer.
 * They check what each save writes into the server's applications table, and how a reopened screen
 * lists, previews, hands off to UploadCertificate, edits and deletes the draft. openSession gets a
 * session key, IV and hash from the server's init endpoint and stores them with the card number in
 * default SharedPreferences, where the screens read them. Each test brings up a screen with start,
 * drives its spinners and dialogs through the static helpers, and waits with settle or waitFor. It
 * then follows the screen the app starts next with open, which takes that intent off the shadow
 * application's queue. Tests that alter seeded server rows put them back in finally, and
 * removeApplications clears screens, dialogs and the card's new applications after each test.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static in.gov.telvolix.enterationcard.AppTestSupport.idle;
import static in.gov.telvolix.enterationcard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change of ownership (ChangeOwnerShipActivity), change of residential status (ChangeResidentialStatus),
 * duplicate card (DuplicateRationCard), name correction (NameCorrectionActivity) and profession change
 * (ProfessionChange), each started as its tile in eServicesActivity starts it, on card 1234567890, against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class Services2Test {

    /**
     * Card number stored as rc_no in the session preferences and used as the rc_no filter in every
     * server lookup below.
     */
    static final String CARD = "1234567890";
    /**
     * Application numbers the card already holds on the server; removeApplications keeps these and
     * drops every other application of the card.
     */
    static final List<String> SEEDED = java.util.Arrays.asList("1401000101", "1401000102");

    /**
     * The tests read and change the server's JSON tables in place, so any seeded row a test alters
     * is restored in that test's finally block.
     */
    LocalServer server;
    Application app;
    SharedPreferences prefs;
    /** The screen in front, and all that the test has brought up (see show). */
    ActivityController<?> front;
    /**
     * Every controller built by show, in order, so that removeApplications can destroy each of
     * them.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Opens a session the way the app does, before any screen is built, so the screens' first
     * requests already carry a key.
     */
    @Before
    public void openSession() throws Exception {
        server = AppTestSupport.server();
        // Loading Splash runs its static initialisation before any screen class is used.
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that no screen stops on a storage permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The device ID is AES-encrypted with the server's own native IV and key, then Base64- and
        // URL-encoded into the deviceID form field.
        byte[] device = CryptoUtils.aesEncrypt(server.nativeValues.get("getNativeiv").getBytes(),
                server.nativeValues.get("getNativeKey").getBytes(), "services2-test-device".getBytes());
        String body = "deviceID=" + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(device), "UTF-8");
        // The init reply's data object holds initKey, initIv and initHash, which are stored under
        // the preference names the screens read; apply updates the in-memory preferences at once,
        // so the first screen sees them.
        JSONObject data = new JSONObject(fetch(server.url() + "/rcMob/init.php", body)).getJSONObject("data");
        prefs.edit().putString("member_keys", data.getString("initKey")).putString("servc_iv", data.getString("initIv"))
                .putString("servc_init_hash", data.getString("initHash")).putString("rc_no", CARD).apply();
    }

    /**
     * The card's applications made here go, so that other tests see the card as seeded; so do the test's screens and
     * their dialogs, so that none of them lays out in the next test.
     */
    @After
    public void removeApplications() throws Exception {
        // Dialogs go first, so no shown dialog outlives its screen into the next test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Only the front screen is still resumed; show has already paused and stopped every
        // earlier one, so each controller reaches destroy through the normal lifecycle order.
        if (front != null) {
            front.pause().stop();
        }
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        // Walking from the end means that removing index i never shifts an entry not yet visited;
        // with three entries, removing 2 and then 1 leaves 0 untouched.
        JSONArray all = server.table("applications");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject application = all.getJSONObject(i);
            if (CARD.equals(application.optString("rc_no")) && !SEEDED.contains(application.optString("appl_number"))) {
                all.remove(i);
            }
        }
    }

    // Job 3: duplicate card.

    @Test
    public void duplicateCardDraftIsSavedShownPreviewedAndHandedToUpload() throws Exception {
        DuplicateRationCard screen = start(DuplicateRationCard.class);
        Spinner reasons = screen.findViewById(R.id.spinnerReason);
        // Waits for the server's reasons to fill the spinner before one is chosen by position.
        assertTrue(waitFor(() -> reasons.getCount() == 4));
        choose(reasons, 3);
        screen.findViewById(R.id.lastTransaction).performClick();
        // DatePicker months count from zero, so month 2 is March and the field reads 5-3-2024.
        pickDate(2024, 2, 5);
        // The loss-date picker takes its minimum date from the last-transaction date: a day after
        // 5 March gives 6 March, and Calendar's zero-based month is shifted by one for the text.
        screen.findViewById(R.id.dateOfLose).performClick();
        idle();
        java.util.Calendar dayAfter = java.util.Calendar.getInstance();
        dayAfter.setTimeInMillis(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
        assertEquals("6-3-2024", dayAfter.get(java.util.Calendar.DAY_OF_MONTH) + "-" + (dayAfter.get(java.util.Calendar.MONTH) + 1)
                + "-" + dayAfter.get(java.util.Calendar.YEAR));
        pickDate(2024, 2, 20);
        assertEquals("20-3-2024", text(screen, R.id.dateOfLose));
        screen.findViewById(R.id.buttonDuplicateSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // application fails unless exactly one fun_code 9 application exists, so the save created
        // a single draft.
        JSONObject saved = application("9");
        assertEquals("3", saved.get("reason_code"));
        assertEquals("5-3-2024", saved.get("last_trans_ard"));
        assertEquals("20-3-2024", saved.get("card_losing"));

        // Pressing OK makes the app start DuplicateRationCard again, and open builds that intent
        // instead of a fresh one.
        clickDialog();
        DuplicateRationCard reopened = open(DuplicateRationCard.class);
        assertTrue(waitFor(() -> reopened.findViewById(R.id.layoutUpdatedGrid).getVisibility() == View.VISIBLE));
        assertEquals(saved.get("appl_number"), text(reopened, R.id.applNumberText));
        assertEquals("5-3-2024", text(reopened, R.id.lastTrnsDate));
        assertEquals("20-3-2024", text(reopened, R.id.cardLossDate));
        // A saved draft shows its summary grid and hides the save button.
        assertTrue(reopened.findViewById(R.id.cardLossDate).isShown() && !reopened.findViewById(R.id.buttonDuplicateSave).isShown());
        assertPreview(reopened, R.id.previewDuplicate, "duplicateRationPreview.pdf", saved);
        assertUpload(reopened, R.id.proceedNexts, "9", saved);
    }

    // Job 2: change of residential status.

    @Test
    public void residentialStatusEntryIsSavedListedEditedPreviewedAndDeleted() throws Exception {
        ChangeResidentialStatus screen = start(ChangeResidentialStatus.class);
        Spinner members = screen.findViewById(R.id.memberSpinner);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        // Both spinners load from the server; the counts confirm both replies arrived.
        assertTrue(waitFor(() -> members.getCount() == 4 && reasons.getCount() == 3));
        choose(members, 3);
        // Choosing the member fills in the old status No and the new status Yes, which the save
        // stores as old_nri N and new_nri Y.
        assertTrue(waitFor(() -> "Yes".equals(text(screen, R.id.newNrk))));
        assertEquals("No", text(screen, R.id.getNRK));
        choose(reasons, 1);
        screen.findViewById(R.id.saveResidential).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // In this data the member's spinner position matches its serialNo: position 3 is saved as
        // serialNo 3, and position 2 later as 2.
        JSONObject entry = application("18").getJSONArray("entries").getJSONObject(0);
        assertEquals("3", entry.get("serialNo"));
        assertEquals("N", entry.get("old_nri"));
        assertEquals("Y", entry.get("new_nri"));
        assertEquals("1", entry.get("reason_code"));

        clickDialog();
        ChangeResidentialStatus reopened = open(ChangeResidentialStatus.class);
        // row waits for the list's adapter to hold an entry, then lays the list out and returns
        // its first row.
        View row = row(reopened, R.id.correctedResRecyclerView);
        assertEquals("ആര്യ", text(row, R.id.getMember));
        assertEquals("Yes", text(row, R.id.nristatus));
        assertEquals("Went Abroad For Job", text(row, R.id.changeReason));
        assertTrue(row.isShown() && !reopened.findViewById(R.id.saveResidential).isShown());
        assertPreview(reopened, R.id.previewChangeRes, "changeResidentialPreview.pdf", application("18"));
        assertUpload(reopened, R.id.proceedNexts, "18", application("18"));

        // A second entry (Add New brings the form back), then the edit of it: its saved reason is chosen again.
        reopened.findViewById(R.id.changeAddNew).performClick();
        Spinner moreMembers = reopened.findViewById(R.id.memberSpinner);
        Spinner moreReasons = reopened.findViewById(R.id.reasonSpinner);
        assertTrue(waitFor(() -> moreMembers.getCount() == 4 && moreReasons.getCount() == 3));
        choose(moreMembers, 2);
        assertTrue(waitFor(() -> "No".equals(text(reopened, R.id.newNrk))));
        settle(); // this member's status reply starts the Aadhaar check, whose dialog comes before the save's
        choose(moreReasons, 2);
        reopened.findViewById(R.id.saveResidential).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        clickDialog();
        ChangeResidentialStatus twice = open(ChangeResidentialStatus.class);
        RecyclerView list = twice.findViewById(R.id.correctedResRecyclerView);
        // Both entries, serials 3 and 2, are now listed under the same fun_code 18 application.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        Spinner editedReasons = twice.findViewById(R.id.reasonSpinner);
        // The edit button of the second row loads that entry back into the form; the wait confirms
        // that its saved reason, position 2, is selected again.
        rows(list).get(1).findViewById(R.id.btnResidentialEdit).performClick();
        assertTrue(waitFor(() -> "Returned From Abroad".equals(String.valueOf(editedReasons.getSelectedItem()))));
        choose(editedReasons, 1);
        twice.findViewById(R.id.saveResidential).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // The edit replaced the second entry in place: it keeps serialNo 2 and index 1, and its
        // reason changes from 2 to 1.
        JSONObject second = application("18").getJSONArray("entries").getJSONObject(1);
        assertEquals("2", second.get("serialNo"));
        assertEquals("1", second.get("reason_code"));

        clickDialog();
        ChangeResidentialStatus edited = open(ChangeResidentialStatus.class);
        // Deleting the first row (serialNo 3) asks for confirmation; after YES the app restarts
        // the screen and the remaining entry, serialNo 2, moves to index 0.
        row(edited, R.id.correctedResRecyclerView).findViewById(R.id.btnResidentialDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ChangeResidentialStatus.class.getName());
        assertEquals("2", application("18").getJSONArray("entries").getJSONObject(0).get("serialNo"));
    }

    // Job 4: name correction.

    @Test
    public void nameCorrectionWithTamilNameIsSavedListedEditedPreviewedAndDeleted() throws Exception {
        // Switching the card's TSO to language code 2 and giving the member a Tamil name makes the
        // screen show the Tamil name fields; the found rows are the server's own objects, so
        // finally sets them back.
        JSONObject language = server.find("tso_languages", "tso_code", "1401").getJSONObject(0).put("language_code", "2");
        JSONObject rajesh = server.find("member_details", "rc_no", CARD, "member_id", "2").getJSONObject(0)
                .put("name_other", "ராஜேஷ் குமார்");
        try {
            NameCorrectionActivity screen = start(NameCorrectionActivity.class);
            Spinner members = screen.findViewById(R.id.spinnerAllMember);
            Spinner reasons = screen.findViewById(R.id.spinnerReason);
            assertTrue(waitFor(() -> members.getCount() == 4 && reasons.getCount() == 4));
            choose(members, 2);
            // Choosing the member fills in the existing Malayalam name and the existing Tamil
            // name.
            assertTrue(waitFor(() -> "രാജേഷ് കുമാർ".equals(text(screen, R.id.existNameInMal))));
            assertEquals("ராஜேஷ் குமார்", text(screen, R.id.existNameInTmTel));
            // The corrected Tamil field shows only because of the language code set above.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.correctedNameTamil).getVisibility());
            type(screen, R.id.nameInMal, "രാജേഷ് കുമാർ ആർ");
            type(screen, R.id.correctedNameEng, "Rajesh Kumar R");
            type(screen, R.id.correctedNameTamil, "ராஜேஷ் குமார் ஆர்");
            choose(reasons, 1);
            screen.findViewById(R.id.buttonSave).performClick();
            assertTrue(waitDialog("Application Saved In Draft"));
            JSONObject entry = application("5").getJSONArray("entries").getJSONObject(0);
            assertEquals("2", entry.get("serialNo"));
            assertEquals("Rajesh Kumar R", entry.get("new_eng"));
            assertEquals("ராஜேஷ் குமார் ஆர்", entry.get("new_other"));

            clickDialog();
            NameCorrectionActivity reopened = open(NameCorrectionActivity.class);
            View row = row(reopened, R.id.correctedRecyclerView);
            assertEquals("രാജേഷ് കുമാർ", text(row, R.id.malyalamOld));
            assertEquals("Rajesh Kumar R", text(row, R.id.englishNew));
            assertTrue(row.isShown() && !reopened.findViewById(R.id.buttonSave).isShown());
            assertPreview(reopened, R.id.PreviewCertificate, "NameCorrectionPreview.pdf", application("5"));
            assertUpload(reopened, R.id.proceedNext, "5", application("5"));

            Spinner editedReasons = reopened.findViewById(R.id.spinnerReason);
            // editLayout reloads the entry with its saved reason and leaves the reason list at its
            // full four entries.
            row.findViewById(R.id.editLayout).performClick();
            assertTrue(waitFor(() -> "Spelling Mistake".equals(String.valueOf(editedReasons.getSelectedItem()))));
            assertEquals(4, editedReasons.getCount());
            type(reopened, R.id.correctedNameEng, "Rajesh Kumar Raman");
            reopened.findViewById(R.id.buttonSave).performClick();
            assertTrue(waitDialog("Application Saved In Draft"));
            // The edit changed new_eng on the existing entry; application still finds a single
            // fun_code 5 application.
            assertEquals("Rajesh Kumar Raman", application("5").getJSONArray("entries").getJSONObject(0).get("new_eng"));

            clickDialog();
            NameCorrectionActivity edited = open(NameCorrectionActivity.class);
            row(edited, R.id.correctedRecyclerView).findViewById(R.id.deleteLayout).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            started(NameCorrectionActivity.class.getName());
            // Deleting the only entry removes the whole application, not only the entry.
            assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "5").length());
        } finally {
            language.put("language_code", "1");
            rajesh.put("name_other", "");
        }
    }

    // Job 5: profession change.

    @Test
    public void professionChangeIsSavedListedEditedPreviewedAndDeleted() throws Exception {
        ProfessionChange screen = start(ProfessionChange.class);
        Spinner members = screen.findViewById(R.id.MemberDropdown);
        Spinner professions = screen.findViewById(R.id.spinnerProfession);
        Spinner nrk = screen.findViewById(R.id.nrkStatus);
        Spinner reasons = screen.findViewById(R.id.ResonChange);
        // professions counting more than one entry shows that the profession list has arrived from
        // the server.
        assertTrue(waitFor(() -> members.getCount() == 4 && professions.getCount() > 1));
        choose(members, 3);
        // Choosing member 3 preloads the member's current profession and NRK status, and loads
        // five reasons.
        assertTrue(waitFor(() -> "Student".equals(String.valueOf(professions.getSelectedItem()))
                && "No".equals(String.valueOf(nrk.getSelectedItem())) && reasons.getCount() == 5));
        assertEquals("0", text(screen, R.id.monthlyIncome));
        // Waits until every request started by the member choice is answered, so the choices below
        // are made on a settled form.
        settle();
        select(professions, "Private Employee");
        type(screen, R.id.monthlyIncome, "18000");
        select(reasons, "Got A Job");
        screen.findViewById(R.id.saveProffesion).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject entry = application("24").getJSONArray("entries").getJSONObject(0);
        assertEquals("3", entry.get("serialNo"));
        // The entry stores a profession code, and the server's professions table turns it back
        // into the label that was chosen.
        assertEquals("Private Employee", Services2Test.profession(server, entry.getString("profession_code")));
        assertEquals("18000", entry.get("income"));
        assertEquals("N", entry.get("nri"));
        assertEquals("1", entry.get("reason_code"));

        clickDialog();
        ProfessionChange reopened = open(ProfessionChange.class);
        View row = row(reopened, R.id.proffessionRecyclerview);
        assertEquals("ആര്യ", text(row, R.id.getMemberName));
        assertEquals("Private Employee", text(row, R.id.proffesionNw));
        assertEquals("18000", text(row, R.id.incomeNewText));
        assertEquals("No", text(row, R.id.incomeTaxPayText));
        assertPreview(reopened, R.id.previewProCert, "changeProffesionPreview.pdf", application("24"));
        assertUpload(reopened, R.id.proceedSubmit, "24", application("24"));

        Spinner editedReasons = reopened.findViewById(R.id.ResonChange);
        // The edit button reloads the entry; the wait confirms the saved reason is selected before
        // the income is changed.
        row.findViewById(R.id.btnProffessionnEdit).performClick();
        assertTrue(waitFor(() -> "Got A Job".equals(String.valueOf(editedReasons.getSelectedItem()))));
        settle();
        type(reopened, R.id.monthlyIncome, "21000");
        reopened.findViewById(R.id.saveProffesion).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // Only income changes; the edit rewrote the existing entry rather than adding one.
        assertEquals("21000", application("24").getJSONArray("entries").getJSONObject(0).get("income"));

        clickDialog();
        ProfessionChange edited = open(ProfessionChange.class);
        row(edited, R.id.proffessionRecyclerview).findViewById(R.id.btnproffessionDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        started(ProfessionChange.class.getName());
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "24").length());
    }

    // Job 1: change of ownership.

    @Test
    public void ownershipGoesToAMemberWithNewRelationsAndPhotoThenPreviewProceedAndReset() throws Exception {
        ChangeOwnerShipActivity screen = start(ChangeOwnerShipActivity.class);
        Spinner reasons = screen.findViewById(R.id.resonDeleteSpinner);
        Spinner owners = screen.findViewById(R.id.newOwnerSpinner);
        // Choosing Yes asks to remove the current owner; the reason and new-owner spinners then
        // load, and the deleted member's name is shown.
        check(screen, R.id.radioDeleteGroups, "Yes");
        assertTrue(waitFor(() -> reasons.getCount() == 4 && owners.getCount() == 3));
        assertEquals("അനിത കുമാരി", text(screen, R.id.deletedMemberName));
        select(reasons, "Death Of Owner");
        select(owners, "രാജേഷ് കുമാർ");
        RecyclerView family = screen.findViewById(R.id.ownerRecyclerView);
        // The family list holds the card's two remaining members, each with its own relation
        // spinner.
        assertTrue(waitFor(() -> family.getAdapter() != null && family.getAdapter().getItemCount() == 2));
        List<View> rows = rows(family);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.udamaLayout).getVisibility());
        Spinner relation = rows.get(1).findViewById(R.id.relationSpinner);
        // A touch on the second row's relation spinner makes it load its entries; the wait
        // confirms they came.
        relation.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(waitFor(() -> relation.getCount() > 1));
        select(relation, "Daughter");
        check(screen, R.id.radioMobileGroups, "No");
        screen.findViewById(R.id.buttonSaveNewOwner).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject saved = application("4");
        assertEquals("Y", saved.get("owner_del"));
        assertEquals("1", saved.get("reason_code"));
        // serials and relations are comma-joined in row order: members 2 and 3 get relation codes
        // 1 and 5.
        assertEquals("2,3", saved.get("serials"));
        assertEquals("1,5", saved.get("relations"));

        clickDialog();
        ChangeOwnerShipActivity reopened = open(ChangeOwnerShipActivity.class);
        View savedRow = row(reopened, R.id.savedOwnerRecyclerView);
        assertEquals("രാജേഷ് കുമാർ", text(savedRow, R.id.saveName));
        assertEquals("Male", text(savedRow, R.id.savedGender));
        assertTrue(savedRow.isShown() && !reopened.findViewById(R.id.buttonSaveNewOwner).isShown());
        reopened.findViewById(R.id.proceedRelation).performClick();
        // Proceeding before a photo is uploaded only shows this message, so the photo steps below
        // are needed before the hand-off.
        assertTrue(waitDialog("Please Upload New Owner Image"));
        clickDialog();

        // A small blue JPEG stands in as the photo the picker returns, with its bytes kept to
        // compare with what gets stored.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri photo = android.net.Uri.parse("content://gallery/picked/7");
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(reopened.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(reopened.getContentResolver()).registerOutputStream(Gallery.SAVED, copy);
        reopened.findViewById(R.id.uploadOwnerImage).performClick();
        // The upload button starts a picker for result, and receiveResult answers it with the
        // photo's URI as if the user had chosen it.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(reopened).getNextStartedActivityForResult();
        shadowOf(reopened).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        reopened.findViewById(R.id.buttonUploadProfilePic).performClick();
        assertTrue(waitDialog("Photo Uploaded Successfully"));
        byte[] stored = java.util.Base64.getDecoder().decode(application("4").getString("photo"));
        // A stored JPEG starts with the marker bytes FF D8, so byte 1 being D8 shows the decoded
        // photo is JPEG data.
        assertEquals(0xD8, stored[1] & 0xFF);
        // The picked bytes also reach the picture store unchanged.
        assertTrue(java.util.Arrays.equals(jpeg.toByteArray(), copy.toByteArray()));

        clickDialog();
        ChangeOwnerShipActivity withPhoto = open(ChangeOwnerShipActivity.class);
        // The reopened screen loads the stored photo into photoBase64; preview and proceed are
        // checked only once it is there.
        assertTrue(waitFor(() -> withPhoto.photoBase64 != null));
        assertPreview(withPhoto, R.id.previewRelation, "changeOwnershipPreview.pdf", application("4"));
        assertUpload(withPhoto, R.id.proceedRelation, "4", application("4"));
        // Reset asks for confirmation, and after YES the server no longer holds any fun_code 4
        // application for the card.
        withPhoto.findViewById(R.id.resetRelation).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("All Saved Data are Cleared"));
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "4").length());
    }

    /**
     * Moving every fun_code 9 reason to the code none leaves the screen with no reasons to offer;
     * finally moves them back.
     */
    @Test
    public void duplicateCardSaveWithNoReasonsOfferedAsksForAReason() throws Exception {
        JSONArray reasons = server.find("reasons", "fun_code", "9");
        for (int i = 0; i < reasons.length(); i++) {
            reasons.getJSONObject(i).put("fun_code", "none");
        }
        try {
            DuplicateRationCard screen = start(DuplicateRationCard.class);
            View save = screen.findViewById(R.id.buttonDuplicateSave);
            assertTrue(save.isShown());
            save.performClick();
            // The save is refused with a toast, and no draft dialog appears.
            assertEquals("Selelct Reason", ShadowToast.getTextOfLatestToast());
        } finally {
            for (int i = 0; i < reasons.length(); i++) {
                reasons.getJSONObject(i).put("fun_code", "9");
            }
        }
    }

    @Test
    public void nameCorrectionSaveWithNoReasonsOfferedAsksForAReason() throws Exception {
        // Same set-up as for duplicate card, but for the name-correction reasons (fun_code 5).
        JSONArray reasons = server.find("reasons", "fun_code", "5");
        for (int i = 0; i < reasons.length(); i++) {
            reasons.getJSONObject(i).put("fun_code", "none");
        }
        try {
            NameCorrectionActivity screen = start(NameCorrectionActivity.class);
            Spinner members = screen.findViewById(R.id.spinnerAllMember);
            assertTrue(waitFor(() -> members.getCount() == 4));
            choose(members, 2);
            assertTrue(waitFor(() -> "രാജേഷ് കുമാർ".equals(text(screen, R.id.existNameInMal))));
            type(screen, R.id.nameInMal, "രാജേഷ് കുമാർ ആർ");
            type(screen, R.id.correctedNameEng, "Rajesh Kumar R");
            View save = screen.findViewById(R.id.buttonSave);
            assertTrue(save.isShown());
            save.performClick();
            assertEquals("Please Select Reason", ShadowToast.getTextOfLatestToast());
        } finally {
            for (int i = 0; i < reasons.length(); i++) {
                reasons.getJSONObject(i).put("fun_code", "5");
            }
        }
    }

    @Test
    public void professionChangeSaveBeforeAnNrkStatusAsksForAReason() throws Exception {
        // Blanking member 3's nri leaves the NRK spinner at Select after the member is chosen;
        // finally restores N.
        JSONObject arya = details("3").put("nri", "");
        try {
            ProfessionChange screen = start(ProfessionChange.class);
            Spinner members = screen.findViewById(R.id.MemberDropdown);
            Spinner professions = screen.findViewById(R.id.spinnerProfession);
            Spinner taxPayee = screen.findViewById(R.id.incomeTaxPayee);
            Spinner nrk = screen.findViewById(R.id.nrkStatus);
            assertTrue(waitFor(() -> members.getCount() == 4 && professions.getCount() > 1));
            choose(members, 3);
            // Profession and tax payee are preloaded, but the NRK spinner only loads its entries
            // and keeps Select.
            assertTrue(waitFor(() -> "Student".equals(String.valueOf(professions.getSelectedItem()))
                    && "No".equals(String.valueOf(taxPayee.getSelectedItem())) && nrk.getCount() > 1));
            settle();
            assertEquals("Select", String.valueOf(nrk.getSelectedItem()));
            View save = screen.findViewById(R.id.saveProffesion);
            assertTrue(save.isShown());
            save.performClick();
            // The save's check fails on the unset NRK status and shows this toast.
            assertEquals("Please Select Reason", ShadowToast.getTextOfLatestToast());
        } finally {
            arya.put("nri", "N");
        }
    }

    // The routes that the jobs rest on.

    @Test
    public void submittedIncompleteAndFinalApplicationsRouteTheScreen() throws Exception {
        // An application of the card with a transaction ID and usersubmit 0 counts as submitted
        // but not finished; that is what the screen looks for when it starts.
        JSONObject submitted = new JSONObject().put("rc_no", CARD).put("appl_number", "1401000901").put("fun_code", "9")
                .put("card_function_name", "Duplicate Ration Card").put("appl_date", "2024-03-12")
                .put("transaction_id", "TXN1401000901").put("usersubmit", "0").put("objections", "0")
                .put("reason_code", "1").put("last_trans_ard", "5-3-2024").put("card_losing", "9-3-2024");
        // The row is put into the server's table as this same object, so the later puts on
        // submitted change what the server returns.
        server.table("applications").put(submitted);
        start(DuplicateRationCard.class);
        // With such an application, the screen goes straight to UploadCertificate with its number
        // and does not show the form.
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals("1401000901", upload.getStringExtra("ApplicationNumber"));

        // With objections and edit_incomplete set, the screen instead shows the remark and lets
        // the application be edited.
        submitted.put("objections", "1").put("edit_incomplete", "1").put("remark_incomplete", "Police Report Missing");
        start(DuplicateRationCard.class);
        assertTrue(waitDialog("Your Application is Incomplete! Reason is : Police Report Missing \nYou may edit the application"));
        clickDialog();
        DuplicateRationCard reopened = open(DuplicateRationCard.class);
        // Opening the incomplete application for editing cleared its transaction ID on the server.
        assertEquals("", submitted.get("transaction_id"));
        assertTrue(waitFor(() -> reopened.findViewById(R.id.layoutUpdatedGrid).getVisibility() == View.VISIBLE));
        reopened.findViewById(R.id.proceedNexts).performClick();
        // The objections flag travels to UploadCertificate as an extra.
        assertEquals("1", started(UploadCertificate.class.getName()).getStringExtra("objections"));

        // usersubmit 1 marks the application as finished: the screen shows a popup with the
        // application number and its progress bar, and stores DupRcObjStatus 0.
        submitted.put("transaction_id", "TXN1401000901").put("usersubmit", "1");
        DuplicateRationCard finished = start(DuplicateRationCard.class);
        assertTrue(waitFor(() -> dialogWith(R.id.poup_application_no) != null));
        assertEquals("1401000901", text(dialogWith(R.id.poup_application_no).getWindow().getDecorView(), R.id.poup_application_no));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.progessbar_duplicate_finish).getVisibility());
        assertEquals("0", prefs.getString("DupRcObjStatus", null));
    }

    @Test
    public void aNewDraftWaitsForTheCardsOtherSubmittedApplications() throws Exception {
        // A submitted Address Change application (fun_code 11, usersubmit 0) on the same card
        // blocks any new draft.
        server.table("applications").put(new JSONObject().put("rc_no", CARD).put("appl_number", "1401000902")
                .put("fun_code", "11").put("card_function_name", "Address Change").put("transaction_id", "TXN1401000902")
                .put("usersubmit", "0"));
        ChangeResidentialStatus screen = start(ChangeResidentialStatus.class);
        Spinner members = screen.findViewById(R.id.memberSpinner);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        assertTrue(waitFor(() -> members.getCount() == 4 && reasons.getCount() == 3));
        choose(members, 3);
        assertTrue(waitFor(() -> "Yes".equals(text(screen, R.id.newNrk))));
        choose(reasons, 1);
        screen.findViewById(R.id.saveResidential).performClick();
        // The save shows the pending-services dialog listing the blocking application, and no
        // fun_code 18 application is created.
        assertTrue(waitFor(() -> dialogWith(R.id.showAllPendingServices) != null));
        View pending = dialogWith(R.id.showAllPendingServices).getWindow().getDecorView();
        assertEquals("Complete These Pending Applications First", text(pending, R.id.txtHeading));
        View row = rows(pending.findViewById(R.id.showAllPendingServices)).get(0);
        assertEquals("Address Change", text(row, R.id.rowServiceName));
        assertEquals("1401000902", text(row, R.id.rowApplNo));
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "18").length());
    }

    @Test
    public void ownershipReloadsDestinationsAndNeedsEveryNewRelationAndAPossibleOwner() throws Exception {
        ChangeOwnerShipActivity screen = start(ChangeOwnerShipActivity.class);
        Spinner reasons = screen.findViewById(R.id.resonDeleteSpinner);
        Spinner owners = screen.findViewById(R.id.newOwnerSpinner);
        Spinner states = screen.findViewById(R.id.spinnerDestState);
        Spinner tsos = screen.findViewById(R.id.destTsoSpinner);
        check(screen, R.id.radioDeleteGroups, "Yes");
        assertTrue(waitFor(() -> reasons.getCount() == 4 && owners.getCount() == 3));
        // Each reason that needs a destination loads its list every time it is chosen, not only
        // once; two rounds show that choosing it again reloads the list.
        for (int round = 0; round < 2; round++) {
            select(reasons, "Owner Moved To Another State");
            // The screen's progress dialog closes once the destination list arrives, so the count
            // is read only after that.
            assertTrue(waitFor(() -> !screen.progressDialog.isShowing()));
            assertEquals(4, states.getCount());
            select(reasons, "Owner Transferred To Another Card");
            assertTrue(waitFor(() -> !screen.progressDialog.isShowing()));
            assertEquals(4, tsos.getCount());
        }
        select(reasons, "Death Of Owner");
        select(owners, "രാജേഷ് കുമാർ");
        RecyclerView family = screen.findViewById(R.id.ownerRecyclerView);
        assertTrue(waitFor(() -> family.getAdapter() != null && family.getAdapter().getItemCount() == 2));
        check(screen, R.id.radioMobileGroups, "No");
        // Saving with no relation chosen for the family rows is refused with this message, and
        // nothing reaches the server.
        screen.findViewById(R.id.buttonSaveNewOwner).performClick();
        assertTrue(waitDialog("Set New Relation For All Member"));
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "4").length());

        // Both remaining members' rows are the server's own objects; their ages are noted first so
        // finally can put them back.
        JSONArray others = new JSONArray().put(details("2")).put(details("3"));
        String[] ages = {details("2").getString("age"), details("3").getString("age")};
        try {
            // With both remaining members under age (17 and 15), choosing to remove the owner ends
            // at once with the no-possible-owner message.
            others.getJSONObject(0).put("age", "17");
            others.getJSONObject(1).put("age", "15");
            ChangeOwnerShipActivity minors = start(ChangeOwnerShipActivity.class);
            check(minors, R.id.radioDeleteGroups, "Yes");
            assertTrue(waitDialog("Sorry Ownership Change is not possible.No Possible Owners Fount on this card"));
        } finally {
            others.getJSONObject(0).put("age", ages[0]);
            others.getJSONObject(1).put("age", ages[1]);
        }
    }

    // Helpers.

    /** A gallery's pictures and the device's picture store, as the photo picker and ImageSaver use them. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Every insert returns this URI, so the output stream registered for it receives whatever
         * is saved to the picture store.
         */
        static final android.net.Uri SAVED = android.net.Uri.parse("content://media/saved/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return SAVED;
        }

        /**
         * The provider serves no files itself; the picked photo's bytes come from the input stream
         * registered on the content resolver.
         */
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            throw new java.io.FileNotFoundException(uri.toString());
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }
    }


    /** A service screen as its tile starts it. */
    <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        // Builds a fresh intent for the screen class with no extras.
        return show(screen, new Intent(app, screen));
    }

    /** The screen that the app started last of that class (others started before it are skipped). */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // Waits for the app's next started intent for that class and builds the screen from that
        // intent.
        return show(screen, started(screen.getName()));
    }

    /**
     * Brings a screen to the front, the one in front before it paused and stopped as on a device, and waits for what
     * it loads.
     */
    <T extends Activity> T show(Class<T> screen, Intent intent) throws InterruptedException {
        // Only one screen stays resumed at a time; the earlier one is paused and stopped but kept
        // in screens until removeApplications destroys it.
        if (front != null) {
            front.pause().stop();
        }
        // setup runs the screen through create, start and resume, and settle then waits for the
        // requests it starts.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        front = controller;
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** The open application of the card for a function code, as the server keeps it. */
    JSONObject application(String code) throws Exception {
        // Exactly one match is required, so a missing or duplicated application fails here; the
        // object returned is the server's own row.
        JSONArray found = server.find("applications", "rc_no", CARD, "fun_code", code);
        assertEquals(1, found.length());
        return found.getJSONObject(0);
    }

    /**
     * The member's row as the server keeps it; a put on it changes what the screens are served.
     */
    JSONObject details(String member) throws Exception {
        return server.find("member_details", "rc_no", CARD, "member_id", member).getJSONObject(0);
    }

    /** The preview button writes the server's PDF of the application and opens it in a viewer. */
    void assertPreview(Activity screen, int button, String file, JSONObject application) throws Exception {
        screen.findViewById(button).performClick();
        // The viewer intent must carry the PDF type and a content URI from the app's provider
        // authority.
        Intent viewer = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", viewer.getType());
        assertEquals("in.gov.telvolix.enterationcard.provider", viewer.getData().getAuthority());
        // ISO-8859-1 maps each byte to one character, so binary PDF content reads without loss and
        // the text checks can run.
        String pdf = new String(Files.readAllBytes(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file)
                .toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Application No: " + application.getString("appl_number")));
    }

    /** The proceed button opens UploadCertificate for the application with the screen's function code. */
    void assertUpload(Activity screen, int button, String code, JSONObject application) throws Exception {
        screen.findViewById(button).performClick();
        // started skips intents started before UploadCertificate; the extras must name both the
        // function code and the application.
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals(code, upload.getStringExtra("functionCode"));
        assertEquals(application.getString("appl_number"), upload.getStringExtra("ApplicationNumber"));
    }

    /** The first row of a list once its adapter is set. */
    static View row(Activity screen, int list) throws InterruptedException {
        RecyclerView view = screen.findViewById(list);
        // Fails if the list never gets an adapter with at least one item.
        assertTrue(waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() > 0));
        return rows(view).get(0);
    }

    /** Chooses the entry of a spinner by its text. */
    static void select(Spinner spinner, String label) {
        // Compares each entry's string form with the label; the first match is chosen, and an
        // AssertionError follows if none matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                choose(spinner, i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** Checks the radio button with the given text in a group. */
    static void check(Activity screen, int group, String label) {
        android.widget.RadioGroup radios = screen.findViewById(group);
        for (int i = 0; i < radios.getChildCount(); i++) {
            View child = radios.getChildAt(i);
            // Only RadioButton children whose text equals the label count; idle then lets the
            // group's listener run before returning.
            if (child instanceof android.widget.RadioButton && label.equals(((TextView) child).getText().toString())) {
                ((android.widget.RadioButton) child).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** Sets a spinner's choice and lets the layout pass that tells its listener run (a frame or two). */
    static void choose(Spinner spinner, int position) {
        // setSelection without animation only queues the selection report; advancing the main
        // looper by 50 ms lets the listener run.
        spinner.setSelection(position, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    static String profession(LocalServer server, String code) throws Exception {
        // Throws if the code has no row in the professions table, since getJSONObject(0) of an
        // empty array fails.
        return server.find("professions", "professionCode", code).getJSONObject(0).getString("professionDesc");
    }

    /**
     * Waits until the screen's requests have come back, letting layout passes (and the selections they report) run:
     * the session key (each reply brings the next) stays the same for a moment.
     */
    void settle() throws InterruptedException {
        // One-element arrays hold the last key seen and the time it was first seen, because the
        // lambda cannot assign local variables.
        String[] key = {null};
        long[] since = {0};
        assertTrue(waitFor(() -> {
            // Every poll moves the main looper forward 20 ms, so callbacks and layout passes run
            // while replies arrive.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            long now = System.currentTimeMillis();
            // A changed session key or a showing progress dialog restarts the quiet period; for
            // example, a key change at t=0 with no further change finishes the wait once more than
            // 500 ms have passed, at about t=520.
            if (!prefs.getString("member_keys", "").equals(key[0]) || loading()) {
                key[0] = prefs.getString("member_keys", "");
                since[0] = now;
            }
            return now - since[0] > 500;
        }));
    }

    /** Whether a progress dialog shows (the screen waits for a reply). */
    static boolean loading() {
        // Only a ProgressDialog that is still showing counts; dialogs of other types are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Sets the date of the date picker showing last and presses OK. */
    static void pickDate(int year, int month, int day) {
        // Acts on the latest dialog, which must be the DatePickerDialog the last click opened;
        // month counts from zero.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The next started screen whose class or action is the given name (others started before it are skipped). */
    Intent started(String name) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(name, waitFor(() -> {
            // Intents that do not match are taken off the queue and lost; the loop checks found
            // first, so nothing after the match is taken.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // A name matches either an intent's action, such as ACTION_VIEW, or the class name
                // of its component.
                if (name.equals(next.getAction()) || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The latest showing dialog that holds the given view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back and returns null when no showing dialog holds the
        // view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    static boolean waitDialog(String text) throws InterruptedException {
        // True only once a message dialog with exactly this text is showing.
        return waitFor(() -> {
            Dialog dialog = dialogWith(R.id.text_dialog);
            return dialog != null && text.equals(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        });
    }

    /** The button of the latest message dialog (DialogHelper). */
    static void clickDialog() {
        // Presses the button of the newest showing message dialog, then lets its click handlers
        // run.
        dialogWith(R.id.text_dialog).findViewById(R.id.btn_dialog).performClick();
        idle();
    }

    /** YES or NO of the latest showing confirmation. */
    static void answer(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Both the framework AlertDialog and the support one are handled; other dialog types
            // give no button.
            Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.support.v7.app.AlertDialog
                    ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
            // The newest showing dialog with a visible button for which is pressed; an
            // AssertionError follows if there is none.
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no confirmation showing");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a list out and returns its rows. */
    static List<View> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        // Measuring and laying out at 1080 by 4000 pixels makes the RecyclerView bind its visible
        // rows; only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST, with the form as its UTF-8 body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole reply is read as UTF-8 text for the caller to parse as JSON.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
