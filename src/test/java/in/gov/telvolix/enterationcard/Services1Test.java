/*
 * Drives five service screens of the app through Robolectric against a local HTTP server, and
 * checks both what each screen shows and the application rows the server keeps. Before each test,
 * openSession registers an encrypted device id with init.php and puts the returned key, IV, hash
 * and card number into the default shared preferences, where the screens read them. After each
 * test, settle drains late replies and removeApplications drops the card's applications of the
 * five function codes, so one test's drafts do not reach another. Screens come up through start or
 * open, both of which pass through show, which pauses and stops the screen in front. Each user
 * action is followed by quiet, so the next request leaves only after the previous reply has come
 * back; assertions then read the server's tables and the intents the app started.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static in.gov.telvolix.enterationcard.AppTestSupport.idle;
import static in.gov.telvolix.enterationcard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member addition (AdditionOfMember), address change (AddressChange), bank account (BankDetails), ARD
 * change (ChangeARD) and LPG (LPGActivity), each started as its tile in eServicesActivity starts it (no extras, the
 * session that the hub opened in the preferences), on card 1234567890, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class Services1Test {

    /**
     * The card every service runs on: stored as rc_no in openSession and used by
     * removeApplications to pick rows. memberWithoutAadhaarIsOfferedTheAadhaarEntry overwrites
     * rc_no for its own run only, because openSession writes it again before every test.
     */
    static final String CARD = "1234567890";
    /**
     * Function codes of the services under test, as the tests look them up: 2 member addition, 11
     * address change, 25 bank account, 26 LPG, 27 ARD change. removeApplications deletes only rows
     * with these codes, so other applications seeded for the card stay.
     */
    static final List<String> CODES = Arrays.asList("2", "11", "25", "26", "27");

    /**
     * Tests change its tables in place (put, remove), so each change is undone, either by
     * removeApplications or by a finally block.
     */
    LocalServer server;
    /**
     * Its shadow records every activity the screens start; started() drains that record.
     */
    Application app;
    /** The screen in front; it is paused and stopped when the next one comes up, as on a device. */
    ActivityController<?> front;

    /** A session as eServicesActivity opens it (init.php) and stores it. */
    @Before
    public void openSession() throws Exception {
        // Taken before removeApplications runs, because that method reads the server's
        // applications table.
        server = AppTestSupport.server();
        // Clears rows left on the card, so that application() finds exactly the one the test makes
        // and does not fail its count of one.
        removeApplications();
        // Loads and initializes the Splash class, so its static initialization has run before any
        // service screen is built.
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        app = RuntimeEnvironment.getApplication();
        // assertPreview reads a PDF that the screen writes to external storage, so the permission
        // is granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device id is AES-encrypted with the server's native values, passed in the order iv,
        // key, data. NO_WRAP keeps the Base64 text on one line, and URL-encoding stops its '+',
        // '/' and '=' from being changed by form decoding.
        byte[] device = CryptoUtils.aesEncrypt(server.nativeValues.get("getNativeiv").getBytes(),
                server.nativeValues.get("getNativeKey").getBytes(), "services1-test-device".getBytes());
        String body = "deviceID=" + URLEncoder.encode(Base64.encodeToString(device, Base64.NO_WRAP), "UTF-8");
        // init.php answers with a JSON object whose "data" member holds the session key, IV and
        // hash.
        JSONObject data = new JSONObject(fetch(server.url() + "/rcMob/init.php", body)).getJSONObject("data");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written under the preference names the screens read. apply() updates the in-memory
        // preferences at once, so a screen started right after sees them even before the disk
        // write ends.
        prefs.edit().putString("member_keys", data.getString("initKey")).putString("servc_iv", data.getString("initIv"))
                .putString("servc_init_hash", data.getString("initHash")).putString("rc_no", CARD).apply();
    }

    /** Replies still on their way reach this test's screens, not the next test's. */
    @After
    public void settle() throws Exception {
        // Runs for about one second: the for loop's update part sleeps 20 ms, so idle() is called
        // roughly fifty times. Replies still coming in are handled while this test's screens
        // exist.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        // Runs after the drain, so an application saved by a late reply during that second is
        // removed too.
        removeApplications();
    }

    /** The card's applications of these services go, so that other tests see the card as seeded. */
    void removeApplications() throws Exception {
        // The table array is the server's own, so removing from it changes what the server serves.
        JSONArray all = server.table("applications");
        // Walks backwards so each removal shifts only rows already checked; walking forwards with
        // matches at 3 and 4, removing 3 would move 4 to 3 and skip it.
        for (int i = all.length() - 1; i >= 0; i--) {
            // optString gives an empty string for a missing field, so rows without rc_no or
            // fun_code never match.
            if (CARD.equals(all.getJSONObject(i).optString("rc_no")) && CODES.contains(all.getJSONObject(i).optString("fun_code"))) {
                all.remove(i);
            }
        }
    }

    // Job 1: member addition.

    @Test
    public void membersAreAddedInFullFromACardAndFromATransferEditedDeletedPreviewedAndHandedToUpload() throws Exception {
        // Started with a bare intent, so the screen reads the card and session only from the
        // preferences openSession wrote.
        AdditionOfMember screen = start(AdditionOfMember.class);
        // The Aadhaar number belongs to no member;
        // memberWithAnAadhaarNumberOfAnotherMemberIsRefused shows that a taken one is refused.
        enterMember(screen, "789012345674");
        assertTrue(waitDialog("Application Saved In Draft"));
        // member(0) is the first entry in the members array of the card's single code-2
        // application.
        JSONObject added = member(0);
        assertEquals("Meenu", added.get("name_eng"));
        assertEquals("F", added.get("sex"));
        assertEquals("Daughter", added.get("relation_name"));
        assertEquals("N", added.get("nri"));

        // A member of another card, found by its bar code.
        clickDialog();
        // After the message dialog's button, the app starts AdditionOfMember again; open builds
        // that intent's screen, as a device would.
        AdditionOfMember second = open(AdditionOfMember.class);
        // The list's adapter is set only when the screen's reply arrives, so adding before that
        // would race the load.
        assertTrue(waitFor(() -> ((RecyclerView) second.findViewById(R.id.correctedMemberRecyclerView)).getAdapter() != null));
        // Uses the first source label with another card's bar code; the search answers that the
        // card was found and offers its members.
        copyMember(second, "സമ്മതപത്രം", "4455000555", "Rationcard Available, Please Select Member For Addition", "ദീപ");
        added = member(1);
        assertEquals("Deepa", added.get("name_eng"));
        // The Aadhaar number and old serial number are copied from the member on the source card,
        // not typed.
        assertEquals("523418672053", added.get("uid_no"));
        assertEquals("3", added.get("old_slno"));

        // Both show in the screen's list, and the first one is edited (MemberListAdapter).
        clickDialog();
        AdditionOfMember list = open(AdditionOfMember.class);
        RecyclerView members = list.findViewById(R.id.correctedMemberRecyclerView);
        // Waits for a bound view holder at position 1 as well, because
        // findViewHolderForAdapterPosition gives null until that row has been laid out.
        assertTrue(waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2
                && members.findViewHolderForAdapterPosition(1) != null));
        assertEquals("ദീപ", text(members.findViewHolderForAdapterPosition(1).itemView, R.id.addedName));
        // Editing loads row 0 back into the form. The relation and profession spinners are set
        // only after their lists load, which is why the wait checks both.
        members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAdditionEdit).performClick();
        assertTrue(waitFor(() -> "Daughter".equals(((Spinner) list.findViewById(R.id.spinnerRelation)).getSelectedItem())
                && "Student".equals(((Spinner) list.findViewById(R.id.spinnerProffesion)).getSelectedItem())));
        assertEquals("Meenu", text(list, R.id.nameInEnglishText));
        type(list, R.id.nameInEnglishText, "Meenu K");
        list.findViewById(R.id.additionMemberSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // The edit changes member 0 rather than adding one; the count of two on the next line
        // confirms it.
        assertEquals("Meenu K", member(0).get("name_eng"));
        assertEquals(2, application("2").getJSONObject("details").getJSONArray("members").length());

        // A member of a transfer of members to this card's TSO, found by its number; then the second one is deleted.
        clickDialog();
        AdditionOfMember third = open(AdditionOfMember.class);
        assertTrue(waitFor(() -> ((RecyclerView) third.findViewById(R.id.correctedMemberRecyclerView)).getAdapter() != null));
        // The transfer source searches by application number; its members come from the transfer,
        // with the card they left recorded as old_rc.
        copyMember(third, "ട്രാൻസ്ഫർ സർട്ടിഫിക്കറ്റ്", "1301700011", "Application Available, Please Select Member For Addition", "അനു");
        assertEquals("1301000888", member(2).get("old_rc"));
        clickDialog();
        AdditionOfMember edited = open(AdditionOfMember.class);
        RecyclerView rows = edited.findViewById(R.id.correctedMemberRecyclerView);
        assertTrue(waitFor(() -> rows.getAdapter() != null));
        // row() lays the list out so row 1 exists; its delete button asks for a confirmation,
        // answered YES next.
        row(rows, 1).findViewById(R.id.btnAdditionDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "Deleted Successfully".equals(toast())));
        // With index 1 (the bar-code member) gone, the transfer member moves up from index 2 to
        // index 1.
        assertEquals("അനു", member(1).get("name_mal"));
        // The delete starts the screen again; open takes that intent, and two rows are left.
        AdditionOfMember remaining = open(AdditionOfMember.class);
        RecyclerView left = remaining.findViewById(R.id.correctedMemberRecyclerView);
        assertTrue(waitFor(() -> left.getAdapter() != null && left.getAdapter().getItemCount() == 2));
        // Preview and upload both need the application's number, which the server gave when the
        // first member was saved.
        assertPreview(remaining, R.id.additionPreviewButton, "additionMemberNewPreview.pdf", "2");
        assertUpload(remaining, R.id.proceedButton, "2");
    }

    /** Save with a bar code typed but not searched asks for the member and saves nothing. */
    @Test
    public void saveBeforeTheBarCodeSearchAsksForTheMember() throws Exception {
        AdditionOfMember screen = start(AdditionOfMember.class);
        // next waits until the source list offers this label, so the bar code field belongs to
        // that source.
        next(screen, R.id.spinnerSource, "സമ്മതപത്രം");
        type(screen, R.id.getBarcodeNo, "4455000555");
        screen.findViewById(R.id.additionMemberSave).performClick();
        // The screen refuses the save with a toast, and the server gets no code-2 row.
        assertTrue(ShadowToast.showedToast("Please Select Member"));
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "2").length());
    }

    /** A daughter born on 5-1-2020 entered in full; the gender is first chosen wrong, then mended. */
    void enterMember(AdditionOfMember screen, String aadhaar) throws Exception {
        // The source list is filled from a reply, so the count of seven marks that the load has
        // finished.
        assertTrue(waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerSource)).getCount() == 7));
        select(screen.findViewById(R.id.spinnerSource), "Birth");
        type(screen, R.id.nameInMalayalamText, "മീനു");
        type(screen, R.id.nameInEnglishText, "Meenu");
        screen.findViewById(R.id.dobText).performClick();
        // The picker's month is zero-based, so month 0 shows as 1 in the text checked next.
        pickDate(2020, 0, 5);
        assertEquals("5-1-2020", text(screen, R.id.dobText));
        // Male first offers Son among the relations; switching to Female then offers Daughter.
        // next waits for each label, because the relation list reloads after the gender changes.
        select(screen.findViewById(R.id.spinnerGender), "Male");
        next(screen, R.id.spinnerRelation, "Son");
        select(screen.findViewById(R.id.spinnerGender), "Female");
        next(screen, R.id.spinnerRelation, "Daughter");
        select(screen.findViewById(R.id.spinnerProffesion), "Student");
        // Income is entered as zero.
        type(screen, R.id.monthlyIncomeText, "0");
        type(screen, R.id.adharNumberText, aadhaar);
        screen.findViewById(R.id.additionMemberSave).performClick();
    }

    /** Adds a member of a source card (4) or of a transfer (7), found by the number given. */
    void copyMember(AdditionOfMember screen, String source, String number, String found, String name) throws Exception {
        // Opens a fresh member form, so a member chosen earlier is not carried over.
        screen.findViewById(R.id.addMemberButton).performClick();
        next(screen, R.id.spinnerSource, source);
        type(screen, R.id.getBarcodeNo, number);
        screen.findViewById(R.id.searchBarCodeNo).performClick();
        // found is the exact message the search answers with; a card and a transfer each get a
        // different one.
        assertTrue(waitDialog(found));
        clickDialog();
        // The member is picked by the Malayalam name the search offered.
        select(screen.findViewById(R.id.spinnerGetMember), name);
        Spinner relations = screen.findViewById(R.id.spinnerRelation);
        // Waits until the chosen member's gender is filled and the profession list has loaded, so
        // that the relation chosen next is the last thing set before saving.
        assertTrue(waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerProffesion)).getCount() > 1
                && !"Select Gender".equals(((Spinner) screen.findViewById(R.id.spinnerGender)).getSelectedItem())));
        select(relations, "Daughter");
        screen.findViewById(R.id.additionMemberSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
    }

    /** A member added on the card's addition application, as the server keeps it. */
    JSONObject member(int index) throws Exception {
        // application() asserts there is exactly one code-2 application, so all members added in a
        // test land in the same details.members array.
        return application("2").getJSONObject("details").getJSONArray("members").getJSONObject(index);
    }

    // Job 2: address change.

    @Test
    public void newAddressIsSavedEditedAgainPreviewedAndHandedToUpload() throws Exception {
        AddressChange screen = start(AddressChange.class);
        // The house number 12 is the same as the ward number; the second save uses 12A to tell
        // them apart.
        fillAddress(screen, "12");
        screen.findViewById(R.id.addressChangeSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft."));
        JSONObject saved = application("11").getJSONObject("details");
        // The stored values are codes from the chosen labels: for example "12-Pettah" becomes ward
        // number 12, and "4521-Pettah" becomes electricity section 4521.
        assertEquals("C140001", saved.get("localBodycode"));
        assertEquals("12", saved.get("new_ward_number"));
        assertEquals("140101", saved.get("newVillagecode"));
        assertEquals("4521", saved.get("newEle_section_code"));
        assertEquals("1", saved.get("housetype"));
        assertEquals("Shifted Residence", saved.get("reason"));

        clickDialog();
        AddressChange draft = open(AddressChange.class);
        // A draft reopens in its read-only address view, filled in from the saved application.
        assertTrue(waitFor(() -> draft.findViewById(R.id.correctedAddressLayout).getVisibility() == View.VISIBLE));
        assertEquals("Thiruvananthapuram Corporation", text(draft, R.id.newlocalbodyName));
        assertEquals("Pettah", text(draft, R.id.newwardName));
        assertEquals("Yes", text(draft, R.id.houseIsElectrified));
        // editAgain switches back to the editable form, where every choice must be made again
        // before saving.
        draft.findViewById(R.id.editAgain).performClick();
        assertEquals(View.VISIBLE, draft.findViewById(R.id.editTextLayout).getVisibility());
        fillAddress(draft, "12A");
        draft.findViewById(R.id.addressChangeSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft."));
        // The second save replaces the draft's details rather than making a new application, since
        // application() would fail on two.
        assertEquals("12A", application("11").getJSONObject("details").get("newHouseNo"));

        clickDialog();
        AddressChange edited = open(AddressChange.class);
        // The house number view fills from the reply, so the screen waits until the 12A edit
        // shows.
        assertTrue(waitFor(() -> "12A".equals(text(edited, R.id.newhouseNumber))));
        assertPreview(edited, R.id.previewAddress, "addressChangeCardPreview.pdf", "11");
        assertUpload(edited, R.id.proceedNextButton, "11");
    }

    /** Save before a village or a house is chosen, so before the reasons are loaded, asks for the reason. */
    @Test
    public void saveBeforeTheReasonsAreLoadedAsksForTheReason() throws Exception {
        AddressChange screen = start(AddressChange.class);
        // No village or house has been chosen, so the reason list is not loaded yet. The toast is
        // read at once, because the refusal happens in the click itself.
        screen.findViewById(R.id.addressChangeSave).performClick();
        assertEquals("Select Reason", toast());
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "11").length());
    }

    /** Enters a new address in Pettah ward of the corporation, with an electric connection and an own house. */
    void fillAddress(AddressChange screen, String houseNumber) throws Exception {
        // Each choice loads the next list: type, local body, ward, pincode, taluk, village. Each
        // next waits for its label before choosing.
        Spinner types = screen.findViewById(R.id.spinnerPanchayathType);
        // Four entries means the type list has arrived from the server.
        assertTrue(waitFor(() -> types.getCount() == 4));
        select(types, "Corporation");
        next(screen, R.id.spinnerPanchayathName, "Thiruvananthapuram Corporation");
        next(screen, R.id.spinnerWardNo, "12-Pettah");
        next(screen, R.id.spinnerPincode, "695024-Pettah");
        next(screen, R.id.spinnerTaluk, "Thiruvananthapuram");
        next(screen, R.id.villegeName, "Pettah");
        type(screen, R.id.houseName, "ശ്രീനിലയം");
        type(screen, R.id.houseNameInEnglish, "Sreenilayam");
        type(screen, R.id.houseNo, houseNumber);
        type(screen, R.id.housePlace, "പേട്ട");
        type(screen, R.id.housePlaceInEnglish, "Pettah");
        // Choosing Yes for electricity is what makes the section code and consumer number part of
        // the form.
        screen.findViewById(R.id.radioEleYes).performClick();
        next(screen, R.id.electricitySectionCode, "4521-Pettah");
        type(screen, R.id.consumerNo, "1145678901234");
        screen.findViewById(R.id.radioLandNo).performClick();
        // Home Yes leads to the house status and cent fields that follow.
        screen.findViewById(R.id.radioHomeYes).performClick();
        next(screen, R.id.houseStatus, "Concrete");
        type(screen, R.id.totalCentFamily, "850");
        // The reason list loads only after the earlier choices, which is why it is chosen last.
        next(screen, R.id.reasonChangeSpinner, "Shifted Residence");
    }

    /** Waits for a list that the previous choice loads, then chooses in it. */
    static void next(Activity screen, int spinner, String label) throws InterruptedException {
        Spinner list = screen.findViewById(spinner);
        // The label is the assertion message, so a timeout names the entry that never appeared.
        assertTrue(label, waitFor(() -> position(list, label) >= 0));
        select(list, label);
    }

    // Job 3: bank account.

    @Test
    public void bankAccountIsSavedClearedPreviewedSubmittedAndHandedToUpload() throws Exception {
        BankDetails screen = start(BankDetails.class);
        // Three banks offered marks the end of the first load, and by then the card's existing
        // account is shown.
        assertTrue(waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerBank)).getCount() == 3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.existBankingLayout).getVisibility());
        assertEquals("30112345678", text(screen, R.id.accountNumberText));
        select(screen.findViewById(R.id.bankAccountHolder), "Anitha Kumari");
        type(screen, R.id.bankAccNoText, "30112345678");
        // Clear resets the holder to its prompt and empties the account number. idle() runs
        // anything the click posted before the checks.
        screen.findViewById(R.id.clearBank).performClick();
        idle();
        assertEquals("Select Member", ((Spinner) screen.findViewById(R.id.bankAccountHolder)).getSelectedItem());
        assertEquals("", text(screen, R.id.bankAccNoText));
        fillBank(screen);
        screen.findViewById(R.id.saveBank).performClick();
        assertTrue(waitDialog("Successfully Added Your Bank Account Details,Press Submit Button to Continue"));
        JSONObject saved = application("25").getJSONObject("details");
        // The holder is stored as a code, not as the name Arya.
        assertEquals("3", saved.get("holder"));
        // The branch code is the tail of the IFSC SBIN0070028 that the branch choice filled in.
        assertEquals("70028", saved.get("branchCode"));
        assertEquals("123456789012", saved.get("account_num"));
        assertEquals("Change Of Account", saved.get("reason"));

        clickDialog();
        BankDetails draft = open(BankDetails.class);
        assertTrue(waitFor(() -> draft.findViewById(R.id.updatedBankLayout).getVisibility() == View.VISIBLE));
        assertEquals("Arya", text(draft, R.id.newAccountHolderName));
        assertEquals("SBIN0070028", text(draft, R.id.newBankIfscText));
        assertPreview(draft, R.id.previewBank, "ChangeBankDetailsPreview.pdf", "25");
        // Proceed is pressed only when no request is pending, so the submit request does not
        // overlap the draft's load.
        quiet();
        draft.findViewById(R.id.proceedNext).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted in Draft"));
        // On submit, the server sets the transaction id to "TXN" followed by the application
        // number.
        assertEquals("TXN" + application("25").getString("appl_number"), application("25").getString("transaction_id"));
        clickDialog();
        // Reopening a submitted application does not show the form: the screen goes on to
        // UploadCertificate with the application's number and code.
        open(BankDetails.class);
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals("25", upload.getStringExtra("functionCode"));
        assertEquals(application("25").getString("appl_number"), upload.getStringExtra("ApplicationNumber"));
    }

    void fillBank(BankDetails screen) throws Exception {
        // Bank leads to districts, and district leads to branches and reasons; each count below
        // marks that load as finished.
        select(screen.findViewById(R.id.bankAccountHolder), "Arya");
        select(screen.findViewById(R.id.spinnerBank), "State Bank Of India");
        Spinner districts = screen.findViewById(R.id.bankDistricts);
        assertTrue(waitFor(() -> districts.getCount() == 3));
        select(districts, "Thiruvananthapuram");
        Spinner reasons = screen.findViewById(R.id.spinnerReasons);
        assertTrue(waitFor(() -> reasons.getCount() == 3 && ((Spinner) screen.findViewById(R.id.bankBranches)).getCount() == 2));
        select(screen.findViewById(R.id.bankBranches), "Statue");
        // The IFSC is not typed; it comes from the chosen branch.
        assertEquals("SBIN0070028", text(screen, R.id.ifscCodeText));
        type(screen, R.id.bankAccNoText, "123456789012");
        type(screen, R.id.bankConfirmAccNo, "123456789012");
        type(screen, R.id.mobileNumberText, "9846011111");
        select(reasons, "Change Of Account");
    }

    // Job 4: ARD change.

    @Test
    public void ardChangeIsSavedShownPreviewedAndHandedToUpload() throws Exception {
        ChangeARD screen = start(ChangeARD.class);
        Spinner ards = screen.findViewById(R.id.newRationShopSpinner);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        // Both lists come from replies; three entries in each means both have arrived.
        assertTrue(waitFor(() -> ards.getCount() == 3 && reasons.getCount() == 3));
        // The current shop number is shown before any choice.
        assertEquals("101", text(screen, R.id.rationShopNo));
        select(ards, "103");
        select(reasons, "Shop Too Far");
        screen.findViewById(R.id.saveARD).performClick();
        assertTrue(waitDialog("Application Saved In Draft,Press Proceed Button to Continue..."));
        JSONObject saved = application("27").getJSONObject("details");
        assertEquals("103", saved.get("newArdno"));
        // The reason is stored by its code; Shop Too Far is saved as "2".
        assertEquals("2", saved.get("reasonCode"));

        clickDialog();
        ChangeARD reopened = open(ChangeARD.class);
        assertTrue(waitFor(() -> reopened.findViewById(R.id.updatedArdLayout).getVisibility() == View.VISIBLE));
        assertEquals("103", text(reopened, R.id.nwArd));
        assertEquals("Shop Too Far", text(reopened, R.id.resonCahnge));
        // Once saved, the new shop shows and the save button is hidden, so the draft cannot be
        // saved twice from this view.
        assertTrue(reopened.findViewById(R.id.nwArd).isShown() && !reopened.findViewById(R.id.saveARD).isShown());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.proceedNextb).getVisibility());
        assertPreview(reopened, R.id.previewChangeArd, "changeRationShopPreview.pdf", "27");
        assertUpload(reopened, R.id.proceedNextb, "27");
    }

    // Job 5: LPG.

    @Test
    public void lpgDraftIsSavedEditedSubmittedPreviewedAndHandedToUpload() throws Exception {
        LPGActivity screen = start(LPGActivity.class);
        Spinner reasons = screen.findViewById(R.id.spinnerGetReason);
        assertTrue(waitFor(() -> reasons.getCount() == 3));
        // The card's existing gas details show once the reasons load.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutExistingDetails).getVisibility());
        assertEquals("Pettah Indane Agency", text(screen, R.id.gasAgency));
        // Yes to an LPG connection is what loads the company list.
        screen.findViewById(R.id.radioLpgConYes).performClick();
        Spinner companies = screen.findViewById(R.id.spinnerGasComapny);
        Spinner agencies = screen.findViewById(R.id.spinnerGasAgency);
        assertTrue(waitFor(() -> companies.getCount() == 3));
        // Picking Bharat Gas and then Indane checks that the agency list reloads for each company:
        // two entries, then three.
        select(companies, "Bharat Gas");
        assertTrue(waitFor(() -> agencies.getCount() == 2));
        select(companies, "Indane");
        assertTrue(waitFor(() -> agencies.getCount() == 3));
        select(agencies, "Kazhakkoottam Indane Agency");
        type(screen, R.id.gasConsumerNo, "IN140199887");
        type(screen, R.id.totalCylinder, "2");
        // The label ends with a space; position() compares exactly, so the space must stay.
        select(reasons, "ഗ്യാസ് വിവരം മാറ്റുക ");
        screen.findViewById(R.id.lpgSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject saved = application("26").getJSONObject("details");
        // The agency is stored by its code, IOC1402, not its name.
        assertEquals("IOC1402", saved.get("gasAgencyCode"));
        assertEquals("2", saved.get("NumberofCylinders"));

        // The saved row is edited (LpgUpdatesAdapter): the form comes back with its values chosen again.
        clickDialog();
        LPGActivity draft = open(LPGActivity.class);
        RecyclerView list = draft.findViewById(R.id.correctedLpgReclrView);
        // Waits for both the saved rows and the reason list, because the edit sets a reason and
        // needs that list loaded.
        assertTrue(waitFor(() -> list.getAdapter() != null && ((Spinner) draft.findViewById(R.id.spinnerGetReason)).getCount() == 3));
        View row = row(list, 0);
        assertEquals("Kazhakkoottam Indane Agency", text(row, R.id.gasAgen));
        assertEquals("IN140199887", text(row, R.id.gasCons));
        // Once a draft exists, the saved row shows and the save button is hidden until Edit is
        // pressed.
        assertTrue(row.isShown() && !draft.findViewById(R.id.lpgSave).isShown());
        row.findViewById(R.id.btnLpgEdit).performClick();
        Spinner editedAgencies = draft.findViewById(R.id.spinnerGasAgency);
        // The agency is chosen again only after the company list reloads, so this waits for it.
        // String.valueOf tolerates a null selection while loading.
        assertTrue(waitFor(() -> "Kazhakkoottam Indane Agency".equals(String.valueOf(editedAgencies.getSelectedItem()))));
        assertEquals("ഗ്യാസ് വിവരം മാറ്റുക ", ((Spinner) draft.findViewById(R.id.spinnerGetReason)).getSelectedItem());
        assertEquals("IN140199887", text(draft, R.id.gasConsumerNo));
        type(draft, R.id.totalCylinder, "1");
        // Saving again updates the one code-26 application: the cylinder count changes, the agency
        // code stays.
        draft.findViewById(R.id.lpgSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        saved = application("26").getJSONObject("details");
        assertEquals("1", saved.get("NumberofCylinders"));
        assertEquals("IOC1402", saved.get("gasAgencyCode"));

        clickDialog();
        LPGActivity edited = open(LPGActivity.class);
        assertTrue(waitFor(() -> edited.findViewById(R.id.previewLPG).getVisibility() == View.VISIBLE));
        assertPreview(edited, R.id.previewLPG, "gasDetailsPreview.pdf", "26");
        quiet();
        edited.findViewById(R.id.proceedToNext).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // On submit the transaction id is also stored in the preferences under transId, where the
        // next assertion finds it.
        assertTrue(waitDialog("Application Submitted in Draft,Please Note Transaction-Id for Payment"));
        String transaction = application("26").getString("transaction_id");
        assertEquals(transaction, PreferenceManager.getDefaultSharedPreferences(app).getString("transId", null));
        clickDialog();
        // Reopening the submitted LPG application takes the screen on to UploadCertificate.
        open(LPGActivity.class);
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals("26", upload.getStringExtra("functionCode"));
        assertEquals(application("26").getString("appl_number"), upload.getStringExtra("ApplicationNumber"));
    }

    // The rules that the jobs rest on.

    /** A submitted application goes to the upload, a final one shows its summary, an incomplete one reopens. */
    @Test
    public void theCardsApplicationIsRoutedByItsState() throws Exception {
        // This object is put into the table itself, so later puts to it change the row the server
        // serves; the check on transaction_id further down reads what the app's requests did to
        // it.
        JSONObject application = new JSONObject().put("rc_no", CARD).put("appl_number", "1401009901").put("fun_code", "27")
                .put("transaction_id", "TXN1401009901").put("usersubmit", "0").put("appl_date", "2024-05-02")
                .put("details", new JSONObject().put("oldArdno", "101").put("newArdno", "102").put("ardchangeReason", "Shop Too Far"));
        server.table("applications").put(application);
        // Not submitted by the user but with a transaction id, the application goes straight to
        // upload.
        start(ChangeARD.class);
        assertEquals("1401009901", started(UploadCertificate.class.getName()).getStringExtra("ApplicationNumber"));

        // Submitted with objections and not marked incomplete: the screen shows a summary popup
        // with the number and stores the objection status "0".
        application.put("usersubmit", "1").put("objections", "1").put("edit_incomplete", "0");
        // show pauses and stops the previous ChangeARD, so each start gives a fresh screen reading
        // the changed row.
        start(ChangeARD.class);
        assertTrue(waitFor(() -> dialogWith(R.id.poup_application_no) != null));
        assertEquals("1401009901", text(dialogWith(R.id.poup_application_no).getWindow().getDecorView(), R.id.poup_application_no));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("getArdChangeObjStatus", null));

        // Marked incomplete: the screen shows the remark and lets the user edit. Opening the form
        // clears the transaction id, and the details come back as the saved view.
        application.put("usersubmit", "0").put("edit_incomplete", "1").put("remark_incomplete", "Residence Certificate Missing");
        start(ChangeARD.class);
        assertTrue(waitDialog("Your Application is Incomplete! Reason is : Residence Certificate Missing \nYou may edit the application"));
        clickDialog();
        ChangeARD reopened = open(ChangeARD.class);
        assertEquals("", application.getString("transaction_id"));
        assertTrue(waitFor(() -> reopened.findViewById(R.id.updatedArdLayout).getVisibility() == View.VISIBLE));
        assertEquals("102", text(reopened, R.id.nwArd));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.proceedNextb).getVisibility());
    }

    /** With no reason on offer (the reason list comes back empty), Save asks for a reason. */
    @Test
    public void ardSaveWithNoReasonsOfferedAsksForAReason() throws Exception {
        // Removes every code-27 reason so the list comes back empty. Walking backwards puts them
        // into removed in reverse order.
        JSONArray reasons = server.table("reasons");
        JSONArray removed = new JSONArray();
        for (int i = reasons.length() - 1; i >= 0; i--) {
            if ("27".equals(reasons.getJSONObject(i).optString("fun_code"))) {
                removed.put(reasons.remove(i));
            }
        }
        try {
            ChangeARD screen = start(ChangeARD.class);
            Spinner ards = screen.findViewById(R.id.newRationShopSpinner);
            assertTrue(waitFor(() -> ards.getCount() == 3));
            select(ards, "103");
            screen.findViewById(R.id.saveARD).performClick();
            // The refusal is a toast shown on click, so it is read without waiting.
            assertEquals("Please Select Reason", toast());
        } finally {
            // Restoring from the end of removed brings back the reasons in their original order,
            // though at the end of the table.
            for (int i = removed.length() - 1; i >= 0; i--) {
                reasons.put(removed.get(i));
            }
        }
    }

    /** A card with a member who has no Aadhaar number is offered the Aadhaar entry first. */
    @Test
    public void memberWithoutAadhaarIsOfferedTheAadhaarEntry() throws Exception {
        // Points the session at a card with a member lacking an Aadhaar number; openSession sets
        // CARD again before the next test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rc_no", "1401000999").apply();
        start(ChangeARD.class);
        assertTrue(waitDialog("Aadhaar Number Not Seeded For Members.You Want to add ?"));
        clickDialog();
        // Pressing the dialog button starts AdhaarDetails; started() fails if it never does.
        started(AdhaarDetails.class.getName());
    }

    /** An Aadhaar number that a member of a card holds is refused, and the field is emptied for another one. */
    @Test
    public void memberWithAnAadhaarNumberOfAnotherMemberIsRefused() throws Exception {
        AdditionOfMember screen = start(AdditionOfMember.class);
        enterMember(screen, "234567890124");
        // The number belongs to a member of CARD itself; the dialog names the card and the member.
        assertTrue(waitDialog("Aadhaar Number Already Exists Found On RationCard : 1234567890 With Member Name : അനിത കുമാരി"));
        // The field is emptied and nothing is saved, so no code-2 row appears.
        assertEquals("", text(screen, R.id.adharNumberText));
        assertEquals(0, server.find("applications", "rc_no", CARD, "fun_code", "2").length());
    }

    /** A saved bank account comes back into the form: holder, bank, district, branch and reason chosen again. */
    @Test
    public void savedBankAccountIsChosenAgainForEditing() throws Exception {
        // A reason label held as escaped text; the reason spinner must offer it exactly, trailing
        // space included.
        String newAccount = "\u0d2a\u0d41\u0d24\u0d3f\u0d2f \u0d05\u0d15\u0d4d\u0d15\u0d57\u0d23\u0d4d\u0d1f\u0d4d "
                + "\u0d0e\u0d1f\u0d41\u0d15\u0d4d\u0d15\u0d41\u0d15 ";
        // An empty transaction id keeps the application a draft, so the screen shows the saved
        // view instead of routing to upload.
        server.table("applications").put(new JSONObject().put("rc_no", CARD).put("appl_number", "1401009902").put("fun_code", "25")
                .put("transaction_id", "").put("details", new JSONObject().put("bankholder_name", "Arya")
                        .put("bank_name", "State Bank Of India").put("district_name", "Thiruvananthapuram").put("branch_name", "Statue")
                        .put("ifsc", "SBIN0070028").put("account_num", "123456789012").put("mobile", "9846011111").put("reason", newAccount)));
        BankDetails screen = start(BankDetails.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.updatedBankLayout).getVisibility() == View.VISIBLE
                && ((Spinner) screen.findViewById(R.id.spinnerBank)).getCount() == 3));
        screen.findViewById(R.id.editBankAgain).performClick();
        Spinner reasons = screen.findViewById(R.id.spinnerReasons);
        // The reason is set last in the chain of reloads, so once it is selected, the holder,
        // district and branch checked next are in place too.
        assertTrue(waitFor(() -> newAccount.equals(reasons.getSelectedItem())));
        assertEquals("Arya", ((Spinner) screen.findViewById(R.id.bankAccountHolder)).getSelectedItem());
        assertEquals("Thiruvananthapuram", ((Spinner) screen.findViewById(R.id.bankDistricts)).getSelectedItem());
        assertEquals("Statue", ((Spinner) screen.findViewById(R.id.bankBranches)).getSelectedItem());
        assertEquals("SBIN0070028", text(screen, R.id.ifscCodeText));
        assertEquals("123456789012", text(screen, R.id.bankAccNoText));
    }

    // Helpers.

    /** A service screen as its tile starts it. */
    <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        // No extras, as a tile in the hub starts it; the card and session come from preferences.
        return show(screen, new Intent(app, screen));
    }

    /** The screen of that class that the app started last (others started before it are skipped). */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // started() takes intents off the record in order, so intents skipped here are gone for
        // later calls.
        return show(screen, started(screen.getName()));
    }

    <T extends Activity> T show(Class<T> screen, Intent intent) throws InterruptedException {
        // A screen that finished itself is left alone; any other is paused and stopped, as when a
        // new screen covers it.
        if (front != null && !front.get().isFinishing()) {
            front.pause().stop();
        }
        // setup() takes the screen through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Kept so the next show can pause and stop this one.
        front = controller;
        // Returns only when the screen's first requests have been answered, so callers see loaded
        // lists.
        quiet();
        return controller.get();
    }

    /**
     * Waits until the screen's requests are answered (no progress dialog for a moment): each request is encrypted
     * with the key that the reply before it handed out, so a user acts between requests, not during them.
     */
    static void quiet() throws InterruptedException {
        // The time a progress dialog was last seen showing; it is an array because the lambda
        // cannot assign a local.
        long[] calm = {System.currentTimeMillis()};
        assertTrue(waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    calm[0] = System.currentTimeMillis();
                }
            }
            // True once 200 ms pass with no progress dialog showing. For example, a dialog showing
            // until 500 ms lets the wait end at about 700 ms at the earliest; if it never settles,
            // the assertion fails.
            return System.currentTimeMillis() - calm[0] > 200;
        }));
    }

    /** The card's open application of a function code, as the server keeps it. */
    JSONObject application(String code) throws Exception {
        JSONArray found = server.find("applications", "rc_no", CARD, "fun_code", code);
        // Exactly one row is required; a second draft of the same code, or none at all, fails
        // here.
        assertEquals(1, found.length());
        return found.getJSONObject(0);
    }

    /** The preview writes the server's PDF of the application and opens it in a viewer. */
    void assertPreview(Activity screen, int button, String file, String code) throws Exception {
        quiet();
        screen.findViewById(button).performClick();
        // The viewer intent is matched by its action, not by a class.
        Intent viewer = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 turns each byte into one character, so the binary PDF reads without loss and
        // its ASCII text can be searched.
        String pdf = new String(Files.readAllBytes(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file)
                .toPath()), StandardCharsets.ISO_8859_1);
        // Checks the PDF header and the application number, so the file is the server's PDF for
        // this application.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Application No: " + application(code).getString("appl_number")));
    }

    /** Proceed opens UploadCertificate for the application with the screen's function code. */
    void assertUpload(Activity screen, int button, String code) throws Exception {
        // Waits for pending requests, so the click acts on a loaded screen.
        quiet();
        screen.findViewById(button).performClick();
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals(code, upload.getStringExtra("functionCode"));
        assertEquals(application(code).getString("appl_number"), upload.getStringExtra("ApplicationNumber"));
    }

    /** The next started screen whose class or action is the given name (others started before it are skipped). */
    Intent started(String name) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(name, waitFor(() -> {
            // Each getNextStartedActivity call removes one intent; the loop stops at the first
            // match or when the record is empty, and waitFor repeats it as new intents arrive.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Matches either an action (as for the PDF viewer) or a component class name,
                // since explicit intents carry no action.
                if (name.equals(next.getAction()) || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        // found is an array so the lambda can set it; the assertion above makes sure it is not
        // null.
        return found[0];
    }

    /** Chooses the entry with that label, as the user does, and waits for what the choice loads. */
    static void select(Spinner spinner, String label) throws InterruptedException {
        int position = position(spinner, label);
        assertTrue(label + " not offered", position >= 0);
        // Selecting without animation; the selection listener is not called here.
        spinner.setSelection(position, false);
        // the listener hears of it when the spinner is laid out (a frame or two)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Waits for whatever the listener requested, so the next choice sees the reloaded lists.
        quiet();
    }

    /** Where the list offers that label (its adapter's list as it is now), or -1. */
    static int position(Spinner spinner, String label) {
        // Reads the adapter on each pass, so a list replaced mid-load is searched as it stands;
        // with no adapter the result is -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf compares items that are not strings by their text.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the text at once, without key events; text watchers on the field still see the change.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText as well, since it is a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window through the decor view.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Sets the date of the date picker showing last and presses OK. */
    static void pickDate(int year, int month, int day) {
        // The latest dialog must be the date picker, which the click on the date field shows;
        // anything else fails the cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posted, so the date text is set when this returns.
        idle();
    }

    /** The latest showing dialog that holds the given view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards, so an older message dialog still showing does
        // not win.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a message dialog (DialogHelper) with that text. */
    static boolean waitDialog(String text) throws InterruptedException {
        return waitFor(() -> {
            Dialog dialog = dialogWith(R.id.text_dialog);
            // The text must match exactly, including punctuation and line breaks.
            return dialog != null && text.equals(text(dialog.getWindow().getDecorView(), R.id.text_dialog));
        });
    }

    /** The button of the latest message dialog. */
    static void clickDialog() {
        // Fails with a NullPointerException when no message dialog is showing.
        dialogWith(R.id.text_dialog).findViewById(R.id.btn_dialog).performClick();
        idle();
    }

    /** YES or NO of the latest showing confirmation. */
    static void answer(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Handles both the framework and the support AlertDialog; any other dialog gives a
            // null button and is skipped.
            Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.support.v7.app.AlertDialog
                    ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
            // Only a visible button counts, so a dialog that has no such button is passed over.
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                idle();
                return;
            }
        }
        // No showing confirmation has that button, so the expected confirmation never appeared.
        throw new AssertionError("no confirmation showing");
    }

    static String toast() {
        // The text of the most recent toast, so an earlier toast in the same test can be mistaken
        // for a new one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls a list to a row, lays it out and returns that row. */
    static View row(View view, int index) {
        RecyclerView list = (RecyclerView) view;
        list.scrollToPosition(index);
        // The measure is exact, 1080 wide and 4000 high, so that after layout the row at the
        // scrolled position has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null if the row was not laid out, which then
        // fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Writing output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // An error status makes getInputStream throw, so openSession fails instead of parsing
            // an error page.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
