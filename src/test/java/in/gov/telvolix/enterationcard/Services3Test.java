/*
 * Runs five Android service screens under Robolectric against a local server and checks both what
 * the screens show and what the server stores. Each test first stores a session from init.php in
 * the default shared preferences, then starts a screen with a plain intent. It drives spinners and
 * buttons through helpers that wait until the screen in front hides its progress dialog, and it
 * reads saved applications back with server.find. The field front holds the current screen: show
 * pauses and stops the old one before building the next, and open reuses the intent the previous
 * screen started. Calls must therefore follow the app's own navigation order.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member reduction (ReductionMember), surrender of the card (SurrenderCard), transfer of the card
 * (TransferCards), transfer of members (TransferMembers) and general details (GeneralActivity), each started as its
 * tile in eServicesActivity starts it, after the hub's session (init.php) is stored as eServicesActivity stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class Services3Test {

    /**
     * Set in setUp from AppTestSupport.server(). The tests build request URLs from its url(), read
     * stored rows back with find, and take the native key and iv from nativeValues.
     */
    private LocalServer server;
    private Application app;
    /**
     * session() writes the hub keys and the card number into these default preferences before each
     * screen is started.
     */
    private SharedPreferences prefs;
    /** The screen in front; it is paused and stopped when the next one opens, as on a device. */
    private ActivityController<?> front;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Granted through the application's Robolectric shadow, so any check for this permission
        // made by a screen finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The screen in front is left: its broadcast receivers go (LocalBroadcastManager outlives the test). */
    @After
    public void tearDown() {
        // A test that fails before starting a screen leaves front null, so there is nothing to
        // pause.
        if (front != null) {
            front.pause().stop();
        }
    }

    /**
     * Code 3: members are reduced with a reason (another state needs state and place), an entry is edited and one
     * deleted; the account holder's reduction asks for the new bank account; preview and proceed.
     */
    @Test
    public void reductionOfMembersWithEditDeleteBankPreviewAndProceed() throws Exception {
        // The session must be stored before the screen is built, because setup() runs onCreate and
        // its first loads at once.
        session("1401000301");
        ReductionMember screen = start(ReductionMember.class);
        Spinner members = screen.findViewById(R.id.spinnerMember);
        Spinner reasons = screen.findViewById(R.id.spinnerAllReason);
        // The counts are those of the server's fixtures for this card. The test only ever picks
        // from position 1 upward.
        assertTrue(AppTestSupport.waitFor(() -> members.getCount() == 4 && reasons.getCount() == 5));
        select(members, 2);
        select(reasons, 3);
        // Reason 3 ("Moved To Another State", as the reopened row shows) reveals the destination
        // state list, which loads after that pick, so it is waited for separately.
        Spinner states = screen.findViewById(R.id.spinnerDestination);
        assertTrue(AppTestSupport.waitFor(() -> states.getCount() > 1));
        select(states, 1);
        ((EditText) screen.findViewById(R.id.statePlace)).setText("Bengaluru");
        screen.findViewById(R.id.reductionSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject application = application("1401000301", "3");
        JSONObject entry = application.getJSONArray("entries").getJSONObject(0);
        // The member picked at position 2 is stored with serialNo "2".
        assertEquals("2", entry.get("serialNo"));
        assertEquals("Bengaluru", entry.get("dest_place"));

        // Reopened: the entry is listed and the reduced account holder asks for the bank step; the entry is edited.
        clickDialog();
        screen = open(ReductionMember.class);
        RecyclerView list = screen.findViewById(R.id.reductedRecyclerView);
        assertTrue(AppTestSupport.waitFor(() -> row(list, 0) != null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBankDetails).getVisibility());
        assertEquals("Moved To Another State", ((TextView) row(list, 0).findViewById(R.id.reasonChange)).getText().toString());
        // With a saved entry the screen opens in list mode: the row is shown and the save button
        // is hidden until an entry is edited or a member is added.
        assertTrue(row(list, 0).isShown() && !screen.findViewById(R.id.reductionSave).isShown());
        Spinner editReasons = screen.findViewById(R.id.spinnerAllReason);
        assertTrue(AppTestSupport.waitFor(() -> editReasons.getCount() == 5));
        // Edit fills the form with the entry's values. settle() lets those loads finish before the
        // reason is changed.
        row(list, 0).findViewById(R.id.btnReductionEdit).performClick();
        settle();
        select(editReasons, 2);
        screen.findViewById(R.id.reductionSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        entry = application("1401000301", "3").getJSONArray("entries").getJSONObject(0);
        assertEquals("2", entry.get("reason_code"));
        // With reason 2 the destination place is stored empty. The place entered for the "another
        // state" reason does not survive the change of reason.
        assertEquals("", entry.get("dest_place"));

        // A second member is added, then deleted from the list.
        clickDialog();
        screen = open(ReductionMember.class);
        Spinner more = screen.findViewById(R.id.spinnerMember);
        Spinner moreReasons = screen.findViewById(R.id.spinnerAllReason);
        // The member spinner now holds 3 entries instead of 4, because the member already reduced
        // is no longer offered.
        assertTrue(AppTestSupport.waitFor(() -> more.getCount() == 3 && moreReasons.getCount() == 5));
        // Add switches the list back to the form, so the spinners above become usable.
        click(screen, R.id.addReductionMember);
        select(more, 2);
        select(moreReasons, 1);
        screen.findViewById(R.id.reductionSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        assertEquals(2, application("1401000301", "3").getJSONArray("entries").length());
        clickDialog();
        screen = open(ReductionMember.class);
        RecyclerView two = screen.findViewById(R.id.reductedRecyclerView);
        assertTrue(AppTestSupport.waitFor(() -> row(two, 1) != null));
        // The delete asks for confirmation, and answer() presses YES on the latest confirmation
        // dialog shown.
        row(two, 1).findViewById(R.id.btnReductionDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // entries() returns -1 while no open application can be read, so the wait keeps polling
        // rather than throwing.
        assertTrue(AppTestSupport.waitFor(() -> entries("1401000301", "3") == 1));
        screen = open(ReductionMember.class);

        // The bank step: the new account holder's account.
        View bankButton = screen.findViewById(R.id.btnBankDetails);
        // The bank button appears only after the reloaded entries show that the account holder is
        // among the members reduced.
        assertTrue(AppTestSupport.waitFor(() -> bankButton.getVisibility() == View.VISIBLE));
        bankButton.performClick();
        // The bank form is a dialog. It is found through its save button, not through its title.
        Dialog bank = dialogWith(R.id.btnBankSave);
        // The four spinners cascade: holder, then bank, then district, then branch. Each list
        // loads after the previous pick, so its count is waited for before selecting.
        Spinner holders = bank.findViewById(R.id.spinnerGetMember);
        assertTrue(AppTestSupport.waitFor(() -> holders.getCount() == 3));
        select(holders, 1);
        Spinner banks = bank.findViewById(R.id.spinnerBank);
        assertTrue(AppTestSupport.waitFor(() -> banks.getCount() == 3));
        select(banks, 1);
        Spinner districts = bank.findViewById(R.id.spinnerBankDist);
        assertTrue(AppTestSupport.waitFor(() -> districts.getCount() == 3));
        select(districts, 2);
        Spinner branches = bank.findViewById(R.id.SpinnerBankBranch);
        assertTrue(AppTestSupport.waitFor(() -> branches.getCount() == 2));
        select(branches, 1);
        // Picking the branch fills the IFSC code. The stored branch_code "70028" below is the tail
        // of "SBIN0070028".
        assertEquals("SBIN0070028", ((TextView) bank.findViewById(R.id.ifscCode)).getText().toString());
        ((EditText) bank.findViewById(R.id.AccountNo)).setText("30155566677");
        ((EditText) bank.findViewById(R.id.confirmAccNo)).setText("30155566677");
        bank.findViewById(R.id.btnBankSave).performClick();
        assertTrue(waitDialog("Successfully Added Your Bank Account Details,Press Proceed to Continue"));
        String applNo = application("1401000301", "3").getString("appl_number");
        // The account is stored in its own table, keyed by the application number, not inside the
        // application.
        JSONObject account = server.find("bank_accounts", "appl_number", applNo).getJSONObject(0);
        assertEquals("1", account.get("holder"));
        assertEquals("70028", account.get("branch_code"));

        // Preview and proceed.
        clickDialog();
        screen = open(ReductionMember.class);
        // Preview and proceed are checked on a fresh copy of the screen, opened from the intent
        // the dialog button started.
        preview(screen, R.id.previewRedCert, "reductionMemberPreview.pdf", applNo);
        proceed(screen, R.id.proceedtoNext, "3", applNo);
    }

    /**
     * Code 8, a card of one member: the member moves within the state to a card of another TSO, which is verified;
     * the draft is saved and the save goes on to the upload; reopened, the screen shows what was saved; preview.
     */
    @Test
    public void surrenderOfACardWhoseMemberMovesToAVerifiedCardOfAnotherTso() throws Exception {
        session("1401000302");
        SurrenderCard screen = start(SurrenderCard.class);
        Spinner reasons = screen.findViewById(R.id.reasonSurrenderCard);
        assertTrue(AppTestSupport.waitFor(() -> reasons.getCount() == 4));
        // "Within state" and then "transfer member" each reveal the next part of the form. The
        // destination TSO list loads after the second click.
        click(screen, R.id.radioWithInState);
        click(screen, R.id.radioTransferMember);
        Spinner tsos = screen.findViewById(R.id.destTsoSpinner);
        // A position above 0 means the entry was found and is not the first item in the list.
        assertTrue(AppTestSupport.waitFor(() -> position(tsos, "1402-") > 0));
        select(tsos, position(tsos, "1402-"));
        // Yes reveals the destination card number field. The search then asks the server whether
        // that card exists in the chosen TSO.
        click(screen, R.id.radioDestCardYes);
        ((EditText) screen.findViewById(R.id.getDestRationCardNo)).setText("1402000303");
        click(screen, R.id.searchDestRationNo);
        assertTrue(waitDialog("Ration Card 1402000303 Of Lalitha Bhai Is Available"));
        clickDialog();
        // The reason list is checked again after the search round trip, so the pick lands on a
        // filled list.
        assertTrue(AppTestSupport.waitFor(() -> reasons.getCount() == 4));
        select(reasons, 1);
        screen.findViewById(R.id.surrendeSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject application = application("1401000302", "8");
        // The radio choices are stored as codes: "within state" becomes check_state "1" and
        // "transfer member" becomes check_add_trans "2".
        assertEquals("1", application.get("check_state"));
        assertEquals("2", application.get("check_add_trans"));
        assertEquals("1402", application.get("dest_tso"));
        assertEquals("1402000303", application.get("dest_rc"));
        assertEquals("1", application.get("reason_code"));
        String applNo = application.getString("appl_number");
        // Unlike the other screens, dismissing this save message goes straight on to
        // UploadCertificate, with the function code and the new application number.
        clickDialog();
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals("8", upload.getStringExtra("functionCode"));
        assertEquals(applNo, upload.getStringExtra("ApplicationNumber"));

        // A plain start with no extras. The screen loads the saved draft by itself and restores
        // its selections asynchronously, so both spinners are polled.
        screen = start(SurrenderCard.class);
        Spinner savedTsos = screen.findViewById(R.id.destTsoSpinner);
        Spinner savedReasons = screen.findViewById(R.id.reasonSurrenderCard);
        assertTrue(AppTestSupport.waitFor(() -> savedTsos.getSelectedItem() != null && savedReasons.getSelectedItem() != null
                && savedTsos.getSelectedItem().toString().startsWith("1402-")
                && "Joining Another Card".equals(savedReasons.getSelectedItem().toString())));
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radioDestCardYes)).isChecked());
        assertEquals("1402000303", ((EditText) screen.findViewById(R.id.getDestRationCardNo)).getText().toString());
        preview(screen, R.id.surrenderPreview, "surrenderOfCardPreview.pdf", applNo);
        proceed(screen, R.id.surrenderProceed, "8", applNo);
    }

    /** Code 8, a card of several members: Save before a surrender option is chosen asks for the state, saves nothing. */
    @Test
    public void surrenderOfACardOfSeveralMembersSavedBeforeAnOptionAsksForTheState() throws Exception {
        session("1401000307");
        SurrenderCard screen = start(SurrenderCard.class);
        Spinner reasons = screen.findViewById(R.id.reasonSurrenderCard);
        assertTrue(AppTestSupport.waitFor(() -> reasons.getCount() == 4));
        select(reasons, 1);
        assertTrue(screen.findViewById(R.id.surrendeSave).isShown());
        screen.findViewById(R.id.surrendeSave).performClick();
        // The toast is read without waiting, because this refusal is raised before any request is
        // sent.
        assertEquals("Please Select State", ShadowToast.getTextOfLatestToast());
        // Nothing is stored for this card under code 8.
        assertEquals(0, server.find("applications", "rc_no", "1401000307", "fun_code", "8").length());
    }

    /**
     * Code 20: the card moves to another TSO with a reason; the draft is shown and edited again; preview and proceed.
     * A card with another application submitted but not final submitted is shown its pending applications instead.
     */
    @Test
    public void transferOfTheCardWithReEditPreviewProceedAndPendingApplications() throws Exception {
        session("1401000304");
        TransferCards screen = start(TransferCards.class);
        Spinner tsos = screen.findViewById(R.id.destTsoSpinner);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> position(tsos, "1402-") > 0 && reasons.getCount() == 3));
        select(tsos, position(tsos, "1402-"));
        select(reasons, 1);
        screen.findViewById(R.id.saveTransfer).performClick();
        // The message is matched exactly, including its punctuation and trailing space.
        assertTrue(waitDialog("Application Saved In Draft.,Press Proceed to Submit button to Continue.. "));
        assertEquals("1402", application("1401000304", "20").get("dest_tso"));

        clickDialog();
        // Reopened, the draft is shown as read-only text views. Its TSO name, "TSO
        // Chirayinkeezhu", is the saved code 1402 looked up.
        screen = open(TransferCards.class);
        TextView savedTso = screen.findViewById(R.id.editedDestTso);
        assertTrue(AppTestSupport.waitFor(() -> "TSO Chirayinkeezhu".equals(savedTso.getText().toString())));
        assertEquals("Change Of Residence", ((TextView) screen.findViewById(R.id.editedReason)).getText().toString());
        // Edit brings back the spinners with the saved TSO and reason already selected. Only the
        // reason is polled, and the TSO is checked once the reason has been restored.
        click(screen, R.id.editTransferButton);
        Spinner editTsos = screen.findViewById(R.id.destTsoSpinner);
        Spinner editReasons = screen.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> editReasons.getSelectedItem() != null
                && "Change Of Residence".equals(editReasons.getSelectedItem().toString())));
        assertEquals("1402-TSO Chirayinkeezhu", editTsos.getSelectedItem().toString());
        select(editReasons, 2);
        screen.findViewById(R.id.saveTransfer).performClick();
        assertTrue(waitDialog("Application Saved In Draft.,Press Proceed to Submit button to Continue.. "));
        JSONObject application = application("1401000304", "20");
        // Reason position 2 is stored as reason_code "2".
        assertEquals("2", application.get("reason_code"));
        String applNo = application.getString("appl_number");

        clickDialog();
        screen = open(TransferCards.class);
        View previewButton = screen.findViewById(R.id.previewTransferCard);
        assertTrue(AppTestSupport.waitFor(() -> previewButton.getVisibility() == View.VISIBLE));
        preview(screen, R.id.previewTransferCard, "TransferCardToOtherPreview.pdf", applNo);
        proceed(screen, R.id.proceedNext, "20", applNo);

        // A second card, whose other application is still pending. start() pauses and stops the
        // previous screen first.
        session("1401000305");
        screen = start(TransferCards.class);
        Spinner pendingTsos = screen.findViewById(R.id.destTsoSpinner);
        Spinner pendingReasons = screen.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> position(pendingTsos, "1402-") > 0 && pendingReasons.getCount() == 3));
        select(pendingTsos, position(pendingTsos, "1402-"));
        select(pendingReasons, 1);
        screen.findViewById(R.id.saveTransfer).performClick();
        // For this card the save shows the pending applications dialog instead of a saved message,
        // and no application is stored.
        assertTrue(AppTestSupport.waitFor(() -> dialogWith(R.id.showAllPendingServices) != null));
        Dialog pending = dialogWith(R.id.showAllPendingServices);
        assertEquals("Complete These Pending Applications First", ((TextView) pending.findViewById(R.id.txtHeading)).getText().toString());
        RecyclerView rows = pending.findViewById(R.id.showAllPendingServices);
        assertTrue(AppTestSupport.waitFor(() -> row(rows, 0) != null));
        assertEquals("Name Correction", ((TextView) row(rows, 0).findViewById(R.id.rowServiceName)).getText().toString());
        assertEquals("1401000551", ((TextView) row(rows, 0).findViewById(R.id.rowApplNo)).getText().toString());
        assertEquals(0, server.find("applications", "rc_no", "1401000305", "fun_code", "20").length());
    }

    /**
     * Code 22: two chosen members move to another TSO with a reason; one entry is edited, the other deleted;
     * preview and proceed.
     */
    @Test
    public void transferOfMembersWithEditDeletePreviewAndProceed() throws Exception {
        session("1401000306");
        TransferMembers screen = start(TransferMembers.class);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        Spinner tsos = screen.findViewById(R.id.destinationSpinner);
        assertTrue(AppTestSupport.waitFor(() -> reasons.getCount() == 3 && position(tsos, "1402-") > 0));
        // "No" reveals the member list with check boxes. Rows 1 and 2 are ticked, and the idle
        // lets the adapter record both ticks before the save.
        click(screen, R.id.radioTransferNo);
        RecyclerView members = screen.findViewById(R.id.memberRecyclerView);
        assertTrue(AppTestSupport.waitFor(() -> row(members, 2) != null));
        row(members, 1).findViewById(R.id.checkBoxbtn).performClick();
        row(members, 2).findViewById(R.id.checkBoxbtn).performClick();
        AppTestSupport.idle();
        select(reasons, 1);
        select(tsos, position(tsos, "1402-"));
        screen.findViewById(R.id.transferSave).performClick();
        assertTrue(waitDialog("Application Saved As Draft"));
        JSONObject application = application("1401000306", "22");
        // One entry is stored per ticked member. The "No" radio is stored as member_status "N".
        assertEquals(2, application.getJSONArray("entries").length());
        assertEquals("1402", application.getJSONArray("entries").getJSONObject(1).get("dest_tso"));
        assertEquals("N", application.get("member_status"));

        clickDialog();
        screen = open(TransferMembers.class);
        RecyclerView saved = screen.findViewById(R.id.tranferedMemberRecy);
        assertTrue(AppTestSupport.waitFor(() -> row(saved, 1) != null));
        Spinner editReasons = screen.findViewById(R.id.reasonSpinner);
        Spinner editTsos = screen.findViewById(R.id.destinationSpinner);
        assertTrue(AppTestSupport.waitFor(() -> editReasons.getCount() == 3 && editTsos.getCount() > 1));
        // Editing the first entry restores its TSO into the destination spinner, which is checked
        // without further waiting once settle() returns.
        row(saved, 0).findViewById(R.id.btnTransferEdit).performClick();
        settle();
        assertTrue(editTsos.getSelectedItem().toString().startsWith("1402-"));
        select(editReasons, 2);
        screen.findViewById(R.id.transferSave).performClick();
        assertTrue(waitDialog("Application Saved As Draft"));
        assertEquals("2", application("1401000306", "22").getJSONArray("entries").getJSONObject(0).get("reason_code"));

        clickDialog();
        screen = open(TransferMembers.class);
        RecyclerView two = screen.findViewById(R.id.tranferedMemberRecy);
        assertTrue(AppTestSupport.waitFor(() -> row(two, 1) != null));
        // The second entry is deleted after a YES on the confirmation, leaving one entry in the
        // application.
        row(two, 1).findViewById(R.id.btnTransferDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTestSupport.waitFor(() -> entries("1401000306", "22") == 1));
        screen = open(TransferMembers.class);
        // The preview control appears only once the reloaded entries are shown, so its visibility
        // is polled.
        View previewText = screen.findViewById(R.id.previewCert);
        assertTrue(AppTestSupport.waitFor(() -> previewText.getVisibility() == View.VISIBLE));
        String applNo = application("1401000306", "22").getString("appl_number");
        preview(screen, R.id.previewCert, "TransferOfNewMemberPreview.pdf", applNo);
        proceed(screen, R.id.transferProceedNext, "22", applNo);
    }

    /**
     * Code 19: a card attribute (the ward) and a member's attribute (election id) are changed with a reason; the
     * saved change of the ward is edited again from its row; preview and proceed.
     */
    @Test
    public void generalDetailsChangeOfWardAndElectionIdWithReEditPreviewAndProceed() throws Exception {
        session("1401000307");
        GeneralActivity first = start(GeneralActivity.class);
        // progressDialog is read straight from the activity here. The screen loads its own data on
        // start, and the radio would not respond until that load ends.
        assertTrue(AppTestSupport.waitFor(() -> !first.progressDialog.isShowing()));
        click(first, R.id.radioCardAttribute);
        Spinner attributes = first.findViewById(R.id.parameterSpinner);
        Spinner wards = first.findViewById(R.id.wardNoSpinner);
        Spinner reasons = first.findViewById(R.id.reasonSpinner);
        // Choosing "card attribute" fills a list of 16 attributes and 3 reasons.
        assertTrue(AppTestSupport.waitFor(() -> attributes.getCount() == 16 && reasons.getCount() == 3));
        // Attribute position 1 is stored as parameter_code "13", which shows that the codes do not
        // follow list positions. It reveals the ward layout and loads 3 wards.
        select(attributes, 1);
        assertTrue(AppTestSupport.waitFor(() -> !first.progressDialog.isShowing() && wards.getCount() == 3));
        assertEquals(View.VISIBLE, first.findViewById(R.id.wardNoLayout).getVisibility());
        select(wards, 2);
        select(reasons, 1);
        first.findViewById(R.id.generalSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject entry = application("1401000307", "19").getJSONArray("entries").getJSONObject(0);
        // Ward position 2 is stored by name as the new value "Chackai".
        assertEquals("13", entry.get("parameter_code"));
        assertEquals("Chackai", entry.get("parameter_newvalue"));

        // The saved change is listed; its row opens the form again with the saved values, and the change is saved anew.
        clickDialog();
        GeneralActivity listed = open(GeneralActivity.class);
        RecyclerView changes = listed.findViewById(R.id.generaldetailsRecycler);
        assertTrue(AppTestSupport.waitFor(() -> row(changes, 0) != null));
        assertEquals("Chackai", ((TextView) row(changes, 0).findViewById(R.id.newValue)).getText().toString());
        // The row's edit reopens the form. The saved ward and reason ("Wrongly Entered") are
        // restored asynchronously, so both are polled.
        row(changes, 0).findViewById(R.id.btnGeneralDetailsEdit).performClick();
        settle();
        Spinner editWards = listed.findViewById(R.id.wardNoSpinner);
        Spinner editReasons = listed.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> editReasons.getSelectedItem() != null && editWards.getSelectedItem() != null
                && "Wrongly Entered".equals(editReasons.getSelectedItem().toString())
                && "Chackai".equals(editWards.getSelectedItem().toString())));
        select(editWards, 1);
        select(editReasons, 2);
        listed.findViewById(R.id.generalSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        entry = application("1401000307", "19").getJSONArray("entries").getJSONObject(0);
        // Ward position 1 is "Pettah". The same entry is updated in place rather than added.
        assertEquals("Pettah", entry.get("parameter_newvalue"));
        assertEquals("2", entry.get("reason_code"));

        // A member's attribute: the election id of the second member.
        clickDialog();
        GeneralActivity family = open(GeneralActivity.class);
        RecyclerView rows = family.findViewById(R.id.generaldetailsRecycler);
        assertTrue(AppTestSupport.waitFor(() -> row(rows, 0) != null));
        // "Add more" switches from the list back to the form, and the family radio then shows the
        // member and member-attribute spinners.
        click(family, R.id.addMoreService);
        click(family, R.id.radioFamilyAttribute);
        Spinner people = family.findViewById(R.id.memberSpinner);
        Spinner memberAttributes = family.findViewById(R.id.selectParamSpinner);
        assertTrue(AppTestSupport.waitFor(() -> people.getCount() == 3 && memberAttributes.getCount() == 5));
        select(people, 2);
        // Member attribute position 4 is stored as parameter_code "4", and member position 2 is
        // stored as member "2". The new entry is the second in the application.
        select(memberAttributes, 4);
        Spinner memberReasons = family.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> memberReasons.getCount() == 3));
        ((EditText) family.findViewById(R.id.electionIdText)).setText("KL/01/123/654321");
        select(memberReasons, 1);
        family.findViewById(R.id.generalSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        JSONObject application = application("1401000307", "19");
        entry = application.getJSONArray("entries").getJSONObject(1);
        assertEquals("4", entry.get("parameter_code"));
        assertEquals("2", entry.get("member"));
        assertEquals("KL/01/123/654321", entry.get("parameter_newvalue"));

        // Electrification (16) answered No is saved without an E-section.
        clickDialog();
        GeneralActivity power = open(GeneralActivity.class);
        RecyclerView saved = power.findViewById(R.id.generaldetailsRecycler);
        assertTrue(AppTestSupport.waitFor(() -> row(saved, 1) != null));
        click(power, R.id.addMoreService);
        click(power, R.id.radioCardAttribute);
        Spinner powerAttributes = power.findViewById(R.id.parameterSpinner);
        assertTrue(AppTestSupport.waitFor(() -> powerAttributes.getCount() == 16));
        // Card attribute position 4 is stored as parameter_code "16" and reveals the
        // electrification spinner. That spinner is checked to be shown, not only filled.
        select(powerAttributes, 4);
        Spinner electrified = power.findViewById(R.id.houseElectriSpinner);
        Spinner powerReasons = power.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> electrified.isShown() && electrified.getCount() == 3 && powerReasons.getCount() == 3));
        select(electrified, 1);
        select(powerReasons, 1);
        power.findViewById(R.id.generalSave).performClick();
        assertTrue(waitDialog("Application Saved In Draft"));
        // The third entry of the same application holds the electrification change.
        assertEquals("16", application("1401000307", "19").getJSONArray("entries").getJSONObject(2).get("parameter_code"));

        clickDialog();
        GeneralActivity screen = open(GeneralActivity.class);
        RecyclerView both = screen.findViewById(R.id.generaldetailsRecycler);
        assertTrue(AppTestSupport.waitFor(() -> row(both, 1) != null));
        // The number is taken from the application fetched earlier. Preview and proceed expect it
        // unchanged after the third entry was added.
        String applNo = application.getString("appl_number");
        preview(screen, R.id.printPreview, "generalDetailsPreview.pdf", applNo);
        proceed(screen, R.id.proceedDetails, "19", applNo);
    }

    /**
     * What the jobs rest on: a card to join or to move to is verified (a card of another TSO, or the own card, is
     * refused and the number cleared); a save is refused while another application of the card is pending (the
     * reduction shows the pending applications); an owner's new date of birth must leave the owner of age.
     */
    @Test
    public void verificationsAndRefusals() throws Exception {
        // Card 1402000303 looks for the card 1401000302 in TSO 1301. That card belongs to another
        // TSO, so it is refused.
        session("1402000303");
        SurrenderCard surrender = start(SurrenderCard.class);
        Spinner surrenderReasons = surrender.findViewById(R.id.reasonSurrenderCard);
        assertTrue(AppTestSupport.waitFor(() -> surrenderReasons.getCount() == 4));
        click(surrender, R.id.radioWithInState);
        click(surrender, R.id.radioTransferMember);
        Spinner tsos = surrender.findViewById(R.id.destTsoSpinner);
        assertTrue(AppTestSupport.waitFor(() -> position(tsos, "1301-") > 0));
        select(tsos, position(tsos, "1301-"));
        click(surrender, R.id.radioDestCardYes);
        EditText destination = surrender.findViewById(R.id.getDestRationCardNo);
        destination.setText("1401000302");
        click(surrender, R.id.searchDestRationNo);
        assertTrue(waitDialog("Ration Card Not Found In The Selected TSO"));
        // On refusal the number field is cleared and the save layout stays hidden.
        assertEquals("", destination.getText().toString());
        assertEquals(View.GONE, surrender.findViewById(R.id.saveSurrenderLayout).getVisibility());
        clickDialog();
        // Joining a card: the card's own number is refused with the same clearing.
        click(surrender, R.id.radioAddMember);
        EditText join = surrender.findViewById(R.id.getRationCardNo);
        join.setText("1402000303");
        click(surrender, R.id.searchRationNo);
        assertTrue(waitDialog("Ration Card Not Found"));
        assertEquals("", join.getText().toString());
        clickDialog();

        // Card 1401000305 has a pending application (1401000551). Its reduction is refused with
        // the pending list, and nothing is stored under code 3.
        session("1401000305");
        ReductionMember reduction = start(ReductionMember.class);
        Spinner members = reduction.findViewById(R.id.spinnerMember);
        Spinner reasons = reduction.findViewById(R.id.spinnerAllReason);
        assertTrue(AppTestSupport.waitFor(() -> members.getCount() == 2 && reasons.getCount() == 5));
        select(members, 1);
        select(reasons, 1);
        reduction.findViewById(R.id.reductionSave).performClick();
        assertTrue(AppTestSupport.waitFor(() -> dialogWith(R.id.showAllPendingServices) != null));
        RecyclerView pending = dialogWith(R.id.showAllPendingServices).findViewById(R.id.showAllPendingServices);
        assertTrue(AppTestSupport.waitFor(() -> row(pending, 0) != null));
        assertEquals("1401000551", ((TextView) row(pending, 0).findViewById(R.id.rowApplNo)).getText().toString());
        assertEquals(0, server.find("applications", "rc_no", "1401000305", "fun_code", "3").length());

        // On this card, member position 1 is taken to be the owner. A date of birth in 2015 would
        // make the owner under 18.
        session("1234567890");
        GeneralActivity general = start(GeneralActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> !general.progressDialog.isShowing()));
        click(general, R.id.radioFamilyAttribute);
        Spinner people = general.findViewById(R.id.memberSpinner);
        Spinner attributes = general.findViewById(R.id.selectParamSpinner);
        assertTrue(AppTestSupport.waitFor(() -> people.getCount() == 4 && attributes.getCount() == 5));
        select(people, 1);
        select(attributes, 1);
        Spinner generalReasons = general.findViewById(R.id.reasonSpinner);
        assertTrue(AppTestSupport.waitFor(() -> generalReasons.getCount() == 3));
        ((TextView) general.findViewById(R.id.dobTextView)).setText("1-1-2015");
        select(generalReasons, 1);
        general.findViewById(R.id.generalSave).performClick();
        assertTrue(waitDialog("owner age should be 18 or above"));
        assertEquals(0, server.find("applications", "rc_no", "1234567890", "fun_code", "19").length());
    }

    // Helpers.

    /** The session that eServicesActivity opens (init.php) and stores, and the card of the login (OTPActivity). */
    private void session(String card) throws Exception {
        // The device id is AES-encrypted with the server's native iv and key, then Base64- and
        // URL-encoded for the form body.
        byte[] device = CryptoUtils.aesEncrypt(server.nativeValues.get("getNativeiv").getBytes(),
                server.nativeValues.get("getNativeKey").getBytes(), "services3-test-device".getBytes());
        String body = "deviceID=" + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(device), "UTF-8");
        // The response's data object carries the hub's key, iv and hash. They are stored under the
        // names the screens read, together with the card of the login.
        JSONObject data = new JSONObject(fetch(server.url() + "/rcMob/init.php", body)).getJSONObject("data");
        prefs.edit().putString("member_keys", data.getString("initKey")).putString("servc_iv", data.getString("initIv"))
                .putString("servc_init_hash", data.getString("initHash")).putString("rc_no", card).apply();
    }

    /** A service screen as its tile starts it (no extras). */
    private <T extends Activity> T start(Class<T> screen) throws Exception {
        // A fresh intent with no extras, so the screen decides from the stored session and the
        // server what to show.
        return show(screen, new Intent(app, screen));
    }

    /** Brings a screen to the front (the one before it paused and stopped) and waits for what it loads. */
    private <T extends Activity> T show(Class<T> screen, Intent intent) throws Exception {
        // The old screen is only paused and stopped, not destroyed, as on a device when a new
        // screen covers it.
        if (front != null) {
            front.pause().stop();
        }
        // setup() runs create, start, resume and the first layout. settle() then waits for the
        // screen's first request.
        front = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return screen.cast(front.get());
    }

    /** The application of the card's function code that is still open. */
    private JSONObject application(String card, String code) throws Exception {
        org.json.JSONArray found = server.find("applications", "rc_no", card, "fun_code", code, "office_approved", "0");
        // Only open applications (office_approved "0") are considered, and the last one found is
        // taken. With none found, getJSONObject(-1) throws, and entries() relies on that.
        return found.getJSONObject(found.length() - 1);
    }

    /** The position of the first entry of a spinner that starts with the given text (-1: none). */
    private static int position(Spinner spinner, String start) {
        // Items are compared through String.valueOf, so any adapter item type works. Callers test
        // for a result above 0, which also rules out the first item.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the entry count of the open application, or -1 on any failure. This lets waitFor
     * poll until a delete has reached the server.
     */
    private int entries(String card, String code) {
        try {
            return application(card, code).getJSONArray("entries").length();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A pick in a spinner; what it loads is waited for. */
    private void select(Spinner spinner, int position) throws Exception {
        // setSelection only queues the pick. settle() idles the looper so onItemSelected runs and
        // its load can start before waiting.
        spinner.setSelection(position);
        settle();
    }

    /** A click on a view of the screen; what it loads is waited for. */
    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * Lets a layout pass report a pick (a frame or two), then waits until the screen in front has no request running
     * (its progress dialog is hidden).
     */
    private void settle() throws Exception {
        // getDeclaredField searches only the screen's own class, so each screen driven here must
        // declare a field named progressDialog itself. The dialog object is read once, before
        // idling.
        java.lang.reflect.Field field = front.get().getClass().getDeclaredField("progressDialog");
        field.setAccessible(true);
        android.app.ProgressDialog progress = (android.app.ProgressDialog) field.get(front.get());
        // 50 ms of Robolectric time on the main looper runs the posted callbacks, such as the
        // layout pass that reports a spinner pick.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // The wait's result is not asserted. The caller's own assertions decide whether the screen
        // reached the expected state.
        AppTestSupport.waitFor(() -> !progress.isShowing());
    }

    private static View row(RecyclerView list, int position) {
        // The holder is null until the row is laid out, so callers poll row() inside waitFor.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Preview: the PDF that the server made is written and handed to a viewer. */
    private void preview(Activity screen, int button, String file, String applNo) throws Exception {
        assertTrue(AppTestSupport.waitFor(() -> screen.findViewById(button).isShown()));
        screen.findViewById(button).performClick();
        // started() skips any other screens started before the viewer, such as a share or a
        // progress screen.
        Intent viewer = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 maps each byte to one character. The binary PDF can then be searched as text
        // without decoding errors.
        String pdf = new String(Files.readAllBytes(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file)
                .toPath()), StandardCharsets.ISO_8859_1);
        // The header check shows a real PDF was written. The application number shows that it
        // belongs to this draft.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Application No: " + applNo));
    }

    /** Proceed: UploadCertificate with the screen's function code and the application. */
    private void proceed(Activity screen, int button, String code, String applNo) throws Exception {
        assertTrue(AppTestSupport.waitFor(() -> screen.findViewById(button).isShown()));
        screen.findViewById(button).performClick();
        // The function code and application number are read from the extras that UploadCertificate
        // receives.
        Intent upload = started(UploadCertificate.class.getName());
        assertEquals(code, upload.getStringExtra("functionCode"));
        assertEquals(applNo, upload.getStringExtra("ApplicationNumber"));
    }

    /** The next started screen whose class or action is the given name (others started before it are skipped). */
    private Intent started(String name) throws InterruptedException {
        // A one-element array lets the lambda hand its result out. Once it is set, the loop stops
        // draining.
        Intent[] found = new Intent[1];
        assertTrue(name, AppTestSupport.waitFor(() -> {
            // Each poll drains the queue of started screens. Non-matching intents are consumed and
            // lost, so a later started() cannot find them.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // The name matches either the action, as for ACTION_VIEW, or the class of an
                // explicit intent.
                if (name.equals(next.getAction()) || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // The intent comes from the queue of started screens, so the reopened screen receives
        // whatever extras the previous screen passed.
        return show(screen, started(screen.getName()));
    }

    /** The latest showing dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the latest dialog down, so a dialog opened on top wins over older ones
        // still listed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Polls until the latest message dialog shows exactly this text. Older messages with other
     * texts do not match.
     */
    private static boolean waitDialog(String text) throws InterruptedException {
        return AppTestSupport.waitFor(() -> {
            Dialog dialog = dialogWith(R.id.text_dialog);
            return dialog != null && text.equals(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        });
    }

    /** The button of the latest message dialog (DialogHelper). */
    private static void clickDialog() {
        // Expects a message dialog to be showing. The idle lets the button's handler, such as
        // starting the next screen, run before the caller continues.
        dialogWith(R.id.text_dialog).findViewById(R.id.btn_dialog).performClick();
        AppTestSupport.idle();
    }

    /** YES or NO of the latest showing confirmation. */
    private static void answer(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Both the platform and the support AlertDialog are handled. Any other dialog type
            // yields no button and is passed over.
            Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.support.v7.app.AlertDialog
                    ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
            // A button that is absent or hidden means the dialog does not offer that answer, so
            // the search moves to older dialogs.
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                AppTestSupport.idle();
                return;
            }
        }
        // Raised when no shown dialog offers the button, so a missing confirmation fails the test
        // at once.
        throw new AssertionError("no confirmation showing");
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Writing a body turns the request into a POST, with the form sent as UTF-8 bytes.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8. An error status makes getInputStream throw, which
        // fails the session setup.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
