/*
 * Drives the applicant screens of the app under Robolectric against a local test server, with one
 * test per task: sign-up, login and password recovery, the hub, Parts A, B and C of a new card,
 * and a transferred card. Each test reaches its screen through openLogin or loginAs, which walk
 * Splash, LoginActivity and the applicant's login screen. It then types, clicks and selects on
 * real views, waits with waitFor, waitUntil or loadsAnswered for the server's answers, and checks
 * dialogs, preferences and the records the server stored. Every screen is built through open into
 * the shared screens list, and tearDown dismisses shown dialogs and destroys those screens.
 * Screens started by the app are only read as intents, and a test opens the next screen itself
 * from that intent.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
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

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import localserver.LocalServer;

import static in.gov.telvolix.enterationcard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The applicant without a card, from LoginActivity's e-services button: sign-up, login, the applicant's
 * hub, Parts A, B and C of the new card and a transferred card, against the local server (seed newcard.json).
 */
@RunWith(RobolectricTestRunner.class)
public class NewCardTest {

    /**
     * The local server, taken from AppTestSupport; tests read what the app sent with find, given a
     * collection and field/value pairs, and take entries from the JSON array it returns.
     */
    LocalServer server;
    /**
     * The application's default preferences, where the app keeps the login results; openLogin
     * removes one key here to tell when a new session has started.
     */
    SharedPreferences prefs;
    /** The screens that the test has brought up. */
    static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Taken afresh before each test, so the seeded records the test reads through find come
        // from this server object.
        server = AppTestSupport.server();
        // Loading Splash by name runs its static initializers before any screen is built.
        Class.forName("in.gov.telvolix.enterationcard.Splash");
        // A fixed ANDROID_ID, so every run reads the same device id from the secure settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "7c1e4b2a9d3f6e05");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both storage permissions are granted up front, so the photo copy and the PDF preview do
        // not stop on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The test's screens and their dialogs go, so that none of them lays out or loads in the next test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed first, so no dialog outlives the screen that showed it.
            dialog.dismiss();
        }
        for (ActivityController<?> screen : screens) {
            // open brought each screen up to resumed, so pause, stop and destroy take it down in
            // lifecycle order.
            screen.pause().stop().destroy();
        }
        // The list is static, so without clearing it would hand destroyed controllers to the next
        // test's teardown.
        screens.clear();
    }

    // Job 1: sign-up.
    @Test
    public void signUpChecksTheFormAndRegistersTheApplicantWithTheChosenTso() throws Exception {
        // click on the login screen's create-account view returns the intent it started, and open
        // builds the sign-up screen from it.
        NewRationCardSignUp signUp = open(NewRationCardSignUp.class, click(openLogin(), R.id.createAccount));
        Spinner tso = signUp.findViewById(R.id.spinnerTso);
        // The TSO list is filled from the server; like every server-filled list here, the wait
        // needs the entry at a position past 0.
        assertTrue(waitFor(() -> indexOf(tso, "1402-TSO Chirayinkeezhu") > 0));
        type(signUp, R.id.nameText, "Meera");
        type(signUp, R.id.emailText, "meera@example");
        // The error is present right after setText, with no click, so the email check runs as the
        // text changes; "meera@example" fails it because it has no domain part after a dot.
        assertEquals("Please provide a valid email address", error(signUp, R.id.emailText));
        type(signUp, R.id.emailText, "meera@example.com");
        type(signUp, R.id.mobileText, "9846071111");
        type(signUp, R.id.loginId, "meera2024");
        type(signUp, R.id.passwordText, "Meera@2024");
        // The confirmation differs in its last digit, so the first click below stops on the
        // mismatch.
        type(signUp, R.id.conformPasswordText, "Meera@2025");
        select(tso, "1402-TSO Chirayinkeezhu");
        signUp.findViewById(R.id.btnRegistration).performClick();
        // The mismatch is reported as the field's error straight after the click, with no server
        // round trip.
        assertEquals("Password Mismatch Occurs", error(signUp, R.id.conformPasswordText));
        type(signUp, R.id.conformPasswordText, "Meera@2024");
        signUp.findViewById(R.id.btnRegistration).performClick();
        assertTrue(waitFor(() -> "Registration Completed".equals(message())));
        // The server's user record keeps the numeric code before the dash of the chosen label:
        // "1402-TSO Chirayinkeezhu" is stored as tso_code "1402", and cardexist "N".
        JSONObject user = server.find("users", "user_id", "meera2024").getJSONObject(0);
        assertEquals("1402", user.getString("tso_code"));
        assertEquals("N", user.getString("cardexist"));
        clickMessage();
        // Once the message's button is clicked, the new login id is in the preferences, which the
        // login screen below shows prefilled.
        assertEquals("meera2024", prefs.getString("userNameLoginNewRation", null));

        // The new applicant logs in: no application yet, the TSO chosen.
        LoginNewRationCard login = open(LoginNewRationCard.class, next());
        assertEquals("meera2024", ((EditText) login.findViewById(R.id.userNameText)).getText().toString());
        // The login screen shows a progress dialog while its first request runs; logging in before
        // it closes would race that request.
        assertTrue(waitFor(() -> !login.progressDialog.isShowing()));
        login(login, "meera2024", "Meera@2024");
        assertTrue(waitFor(() -> dialogWith(R.id.btnOKButton) != null));
        // A successful login shows a dialog with an OK button; only its click starts the hub.
        dialogWith(R.id.btnOKButton).findViewById(R.id.btnOKButton).performClick();
        EserviceNewRation hub = open(EserviceNewRation.class, next());
        // With no application yet, the hub shows "0" as the application number.
        assertEquals("0", text(hub, R.id.applNoTxt));
        assertEquals("1402", prefs.getString("getTsoCode", null));
    }

    // Job 2: login (and a wrong password).
    @Test
    public void loginStoresTheApplicationDistrictAndTsoAndOpensTheHub() throws Exception {
        LoginNewRationCard login = openLogin();
        // The wrong password is refused with a message, and the same screen is used again for the
        // right one.
        login(login, "biju01", "Biju@0000");
        assertTrue(waitFor(() -> "Invalid User Id or Password".equals(message())));
        login(login, "biju01", "Biju@1234");
        assertTrue(waitFor(() -> dialogWith(R.id.btnOKButton) != null));
        dialogWith(R.id.btnOKButton).findViewById(R.id.btnOKButton).performClick();
        // Only the intent is checked here; the hub is not built.
        assertEquals(EserviceNewRation.class.getName(), next().getComponent().getClassName());
        // A successful login leaves the application number, district, TSO and login id in the
        // preferences, which later screens read instead of intent extras.
        assertEquals("1401100001", prefs.getString("NewRationApplNo", null));
        assertEquals("14", prefs.getString("getDistrictCode", null));
        assertEquals("1401", prefs.getString("getTsoCode", null));
        assertEquals("biju01", prefs.getString("NewRationLoginId", null));
    }

    // Job 2: forgotten password and user id.
    @Test
    public void forgotPasswordTakesTheServersCodeAndForgotUserIdFindsTheEmail() throws Exception {
        LoginNewRationCard login = openLogin();
        login.findViewById(R.id.forgotPasswordTxt).performClick();
        // The forgot-password view shows its dialog at once on the click, so the latest dialog is
        // that one.
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot, R.id.userIdText, "usha01");
        type(forgot, R.id.mailIdTxt, "usha@example.com");
        forgot.findViewById(R.id.forgotNext).performClick();
        // The OTP dialog is already showing straight after the click, before the server has
        // answered, so dialogWith is not waited on.
        Dialog check = dialogWith(R.id.checkOtp);
        type(check, R.id.otpText, "12345");
        check.findViewById(R.id.checkOtp).performClick();
        // A wrong code gets its message at once; it must be closed before the real code is typed.
        assertEquals("Invalid OTP!!!", message());
        clickMessage();
        // serverOtp is set on the login screen once the server's reply has run, and the test types
        // that code back.
        assertTrue(waitFor(() -> login.serverOtp != null));
        type(check, R.id.otpText, login.serverOtp);
        check.findViewById(R.id.checkOtp).performClick();
        Dialog change = dialogWith(R.id.saveNewPassword);
        type(change, R.id.newForgotPasswordTxt, "Usha@5678");
        type(change, R.id.newconfirmPasswordTxt, "Usha@5678");
        change.findViewById(R.id.saveNewPassword).performClick();
        assertTrue(waitFor(() -> "Your Password Is Changed".equals(message())));
        // The server's user record now holds the new password.
        assertEquals("Usha@5678", server.find("users", "user_id", "usha01").getJSONObject(0).getString("password"));

        // The same login screen serves the forgotten user id: an email alone finds the account.
        login.findViewById(R.id.forgotUserNameTxt).performClick();
        Dialog user = ShadowDialog.getLatestDialog();
        type(user, R.id.mailIdTxt, "usha@example.com");
        user.findViewById(R.id.forgotNext).performClick();
        assertTrue(waitFor(() -> "UserId is send to Registered Mobile Number".equals(message())));
    }

    // Job 3: the applicant's hub.
    @Test
    public void hubShowsTheApplicationAndOpensTheFormsEcardAndPayment() throws Exception {
        // loginAs also opens the hub from the intent the login started.
        EserviceNewRation hub = loginAs("anil01", "Anil@1234");
        assertEquals("1401100003", text(hub, R.id.applNoTxt));
        // These clicks only check which screen each part of the hub starts; the started screens
        // are not built.
        assertEquals(NewRationcard.class.getName(), click(hub, R.id.newRationCardLayout).getComponent().getClassName());
        assertEquals(AddTransferdCard.class.getName(), click(hub, R.id.addTransferCardLayout).getComponent().getClassName());
        Intent ecard = click(hub, R.id.rationPrintButton);
        assertEquals(ECardPrint.class.getName(), ecard.getComponent().getClassName());
        // The e-card print screen is started with setValue "1".
        assertEquals("1", ecard.getStringExtra("setValue"));
        // A transaction id that is not the application's own is refused by message.
        pay(hub, "TXN14010001");
        assertTrue(waitFor(() -> "Sorry payment for other transactionid is not possible".equals(message())));
        // "TXN" followed by the application number shown above (1401100003) is accepted, and the
        // payment screen is started with it.
        pay(hub, "TXN1401100003");
        Intent payment = next();
        assertEquals(PaymentPage.class.getName(), payment.getComponent().getClassName());
        assertEquals("TXN1401100003", payment.getStringExtra("transId"));
        // The payment screen also gets testBack "1".
        assertEquals("1", payment.getStringExtra("testBack"));
    }

    // Job 4: Part A with a new owner, the address cascade, utilities and schemes, then the owner's photo.
    @Test
    public void partAOfANewOwnerIsSavedWithItsUtilitiesAndPhoto() throws Exception {
        EserviceNewRation hub = loginAs("lekha01", "Lekha@1234");
        NewRationcard form = openForm(hub);
        // Choosing New Owner starts the load of local body types, which the wait below watches
        // for.
        radio(form, R.id.radioSelectOwner, "New Owner");
        Spinner types = form.findViewById(R.id.pmcDropdown);
        assertTrue(waitFor(() -> indexOf(types, "Corporation") > 0));
        select(form.findViewById(R.id.sourceAddDropdown), "New Card (No Card Held Before)");
        select(form.findViewById(R.id.rationShopDropdown), "101");
        fillAddress(form);
        type(form, R.id.udamaName, "ലേഖ");
        type(form, R.id.udamaNameEnglish, "Lekha");
        // Each answer loads its choices before the next is given (the form waits on its progress dialog).
        int[] answers = {R.id.radioLpgConYes, 0, R.id.radioEleYes, R.id.radioHouseYes};
        int[] choices = {R.id.spinnerGasComapny, R.id.spinnerGasAgency, R.id.electricitySectionCode, R.id.housePlanDropdown};
        String[] picks = {"Indane", "Pettah Indane Agency", "4521-Pettah", "LIFE Mission"};
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != 0) {
                form.findViewById(answers[i]).performClick();
            }
            Spinner spinner = form.findViewById(choices[i]);
            String pick = picks[i];
            // The pick is the assertion's message, so a failed wait names the entry that never
            // arrived.
            assertTrue(pick, waitUntil(() -> indexOf(spinner, pick) > 0));
            select(spinner, pick);
        }
        form.findViewById(R.id.radiowaterNo).performClick();
        form.findViewById(R.id.radioPensionNo).performClick();
        type(form, R.id.gasConsumerNo, "IN1401776");
        type(form, R.id.totalCylinder, "2");
        type(form, R.id.electrictyConsumerNo, "1145210099");
        // The save follows the water and pension No answers and the consumer numbers, so every
        // question in the form has an answer.
        form.findViewById(R.id.SaveDetails).performClick();
        assertTrue(waitFor(() -> "Application Saved In Draft.".equals(message())));
        // The server gives the user record an application number, and the app stores the same
        // number in the preferences.
        String applNo = server.find("users", "user_id", "lekha01").getJSONObject(0).getString("appl_no");
        assertEquals(applNo, prefs.getString("NewRationApplNo", null));
        JSONObject partA = server.find("applications", "appl_number", applNo).getJSONObject(0).getJSONObject("part_a");
        assertEquals("Lakshmi", partA.getString("house_name_eng"));
        assertEquals("695024", partA.getString("pincode"));
        assertEquals("Pettah Indane Agency", partA.getString("gas_agency_name"));
        // The electricity section is stored by the code before the dash: "4521-Pettah" becomes
        // "4521".
        assertEquals("4521", partA.getString("ele_section_code"));
        assertEquals("LIFE Mission", partA.getString("housescheme_name"));
        // The owner is stored as the application's member with serialNo 1.
        assertEquals("Lekha", server.find("newcard_members", "appl_number", applNo, "serialNo", "1").getJSONObject(0).getString("name_eng"));

        clickMessage();
        // Closing the message starts the form again from the application context, now for the
        // saved application.
        NewRationcard saved = open(NewRationcard.class, next());
        pickPhoto(saved);
        // The upload button is clicked once pickPhoto has delivered the gallery result to this
        // screen.
        saved.findViewById(R.id.buttonUploadProfilePic).performClick();
        assertTrue(waitFor(() -> "Photo Uploaded Successfully".equals(message())));
        assertTrue(partA.getString("photo").length() > 20);
    }

    // Job 4: the owner taken from a card being split (by its bar code); a transfer the TSO has not got is refused.
    @Test
    public void partAOwnerComesFromASplitCardAndAnUnknownTransferIsRefused() throws Exception {
        // openForm waits until the form's first request has been answered, so the owner radio is
        // used on a settled form.
        NewRationcard form = openForm(loginAs("mini01", "Mini@1234"));
        radio(form, R.id.radioSelectOwner, "Owner From Transfer");
        Spinner types = form.findViewById(R.id.pmcDropdown);
        assertTrue(waitUntil(() -> indexOf(types, "Corporation") > 0));
        type(form, R.id.barcodeNoText, "1301700099");
        form.findViewById(R.id.btnBarcodeGo).performClick();
        // A transfer bar code the TSO has no application for is refused by message, and the form
        // stays as it was.
        assertTrue(waitFor(() -> "No Transfer Application Found".equals(message())));
        clickMessage();
        // The adapter is kept so the wait below can tell a reload from the list that is already
        // showing "Corporation".
        Object before = types.getAdapter();
        radio(form, R.id.radioSelectOwner, "Owner From Splitting of card");
        // Requires a new adapter as well as the entry, since the old list already held
        // "Corporation" when the radio changed.
        assertTrue(waitUntil(() -> types.getAdapter() != before && indexOf(types, "Corporation") > 0));
        type(form, R.id.barcodeNoText, "4455000555");
        form.findViewById(R.id.btnBarcodeGo).performClick();
        Spinner owners = form.findViewById(R.id.chooseMemberDropdown);
        // The split card's members fill the owner list and a message dialog is shown as well; the
        // message is closed before the pick.
        assertTrue(waitFor(() -> indexOf(owners, "ദീപ") > 0));
        clickMessage();
        select(owners, "ദീപ");
        select(form.findViewById(R.id.rationShopDropdown), "102");
        fillAddress(form);
        // All five No answers, so no further list has to load before the save.
        for (int id : new int[] {R.id.radioLpgConNo, R.id.radioEleNo, R.id.radiowaterNo, R.id.radioHouseNo, R.id.radioPensionNo}) {
            form.findViewById(id).performClick();
        }
        form.findViewById(R.id.SaveDetails).performClick();
        assertTrue(waitFor(() -> "Application Saved In Draft.".equals(message())));
        String applNo = prefs.getString("NewRationApplNo", null);
        JSONObject owner = server.find("newcard_members", "appl_number", applNo, "serialNo", "1").getJSONObject(0);
        assertEquals("Deepa", owner.getString("name_eng"));
        // The owner taken from the split card keeps that card's number as old_rc_no.
        assertEquals("1401000555", owner.getString("old_rc_no"));
        // Part A records the split-card source as card_source "S".
        assertEquals("S", server.find("applications", "appl_number", applNo).getJSONObject(0).getJSONObject("part_a").getString("card_source"));
    }

    // Job 5: Part B: a member in full, the list with edit and delete, then Part C.
    @Test
    public void partBAddsAMemberListsItEditsAndDeletesItAndGoesOnToPartC() throws Exception {
        // openMembers leaves Part B with its Add Member form open.
        NewRationcardSecond members = openMembers("gita01", "Gita@1234", "Gita");
        source(members, "Birth");
        type(members, R.id.nameInMalayalamText, "അപ്പു");
        type(members, R.id.nameInEnglishText, "Appu");
        members.findViewById(R.id.dobText).performClick();
        // The date view shows a DatePickerDialog as the latest dialog.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here count from 0, so 5 is June, and the server stores "10-6-2015": day, month
        // counted from 1, year, with no padding.
        date.updateDate(2015, 5, 10);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        details(members, "Male", "Son", "Student");
        // The income and Aadhaar number are typed before the save.
        type(members, R.id.monthlyIncomeText, "0");
        type(members, R.id.adharNumberTxt, "612345678915");
        members.findViewById(R.id.newMemberSave).performClick();
        assertTrue(waitFor(() -> "Member Details Saved Successfully".equals(message())));
        JSONObject added = server.find("newcard_members", "appl_number", "1401100005", "name_eng", "Appu").getJSONObject(0);
        // "Male" is stored as Sex "M".
        assertEquals("M", added.getString("Sex"));
        assertEquals("Son", added.getString("relation_name"));
        assertEquals("10-6-2015", added.getString("DOB"));
        clickMessage();

        // Closing the success message starts Part B again from the application context.
        NewRationcardSecond list = open(NewRationcardSecond.class, next());
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.correctedMemberRecyclerView);
        // The list reloads from the server: three rows, with the added member at position 2.
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
        // row lays the list out so that the row at position 2 has a view holder.
        View appu = row(rows, 2);
        assertEquals("അപ്പു", text(appu, R.id.addedName));
        loadsAnswered(); // the screen's own lists, whose answers hand on the key the edit's requests take
        appu.findViewById(R.id.btnAdditionEdit).performClick();
        // The edit fills the form from the member's record; the English name is the first sign
        // that it has.
        assertTrue(waitUntil(() -> "Appu".equals(((EditText) list.findViewById(R.id.nameInEnglishText)).getText().toString())));
        // the edit's lists load one after another, each with the key the last reply gave, and choose the member's
        Spinner relation = list.findViewById(R.id.spinnerRelation);
        Spinner profession = list.findViewById(R.id.spinnerProffesion);
        assertTrue(waitUntil(() -> "Son".equals(String.valueOf(relation.getSelectedItem()))
                && "Student".equals(String.valueOf(profession.getSelectedItem()))));
        // Waits again so the last list's reply has run before the save.
        loadsAnswered();
        // the edit restores the member's source, relation and sex, and saves them again
        list.findViewById(R.id.newMemberSave).performClick();
        assertTrue(waitFor(() -> "Member Details Saved Successfully".equals(message())));
        JSONObject edited = server.find("newcard_members", "appl_number", "1401100005", "name_eng", "Appu").getJSONObject(0);
        // The member added with source Birth keeps source_id "5" after the edit, with relation and
        // sex unchanged.
        assertEquals("5", edited.getString("source_id"));
        assertEquals("Son", edited.getString("relation_name"));
        assertEquals("M", edited.getString("Sex"));
        clickMessage();

        // Closing the success message reopens Part B, and the three rows are loaded again before
        // the delete.
        NewRationcardSecond again = open(NewRationcardSecond.class, next());
        android.support.v7.widget.RecyclerView saved = again.findViewById(R.id.correctedMemberRecyclerView);
        assertTrue(waitUntil(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 3));
        loadsAnswered();
        // The delete view asks first with an AlertDialog; only its positive button sends the
        // delete.
        row(saved, 2).findViewById(R.id.btnAdditionDelete).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete starts Part B again, and the member is gone from the server.
        assertEquals(NewRationcardSecond.class.getName(), next().getComponent().getClassName());
        assertEquals(0, server.find("newcard_members", "appl_number", "1401100005", "name_eng", "Appu").length());

        // With the owner's details saved, the applicant goes on to Part C (once the delete's answer has run).
        loadsAnswered();
        // Another applicant, whose owner details are already saved; their Part B shows the proceed
        // button.
        loginAs("biju01", "Biju@1234");
        // A bare intent with no extras: Part B takes the application from what login left in the
        // preferences.
        NewRationcardSecond owner = open(NewRationcardSecond.class, new Intent(RuntimeEnvironment.getApplication(), NewRationcardSecond.class));
        assertTrue(waitUntil(() -> owner.findViewById(R.id.proceedButton).isShown()));
        assertEquals(NewRationCardThirdPage.class.getName(), click(owner, R.id.proceedButton).getComponent().getClassName());
    }

    // Job 5: a member from a transfer of members to this TSO.
    @Test
    public void partBTakesAMemberFromATransferApplication() throws Exception {
        NewRationcardSecond members = openMembers("sindhu01", "Sindhu@1234", "Sindhu");
        // The transfer-certificate source shows the bar code search and the list of transferred
        // members.
        source(members, "ട്രാൻസ്ഫർ സർട്ടിഫിക്കറ്റ്");
        type(members, R.id.getBarcodeNo, "1301700011");
        members.findViewById(R.id.searchBarCodeNo).performClick();
        Spinner transferred = members.findViewById(R.id.spinnerGetMember);
        assertTrue(waitUntil(() -> indexOf(transferred, "അജിത് കുമാർ") > 0));
        select(transferred, "അജിത് കുമാർ");
        // Choosing a transferred member fills the Aadhaar field from the transfer record.
        assertTrue(waitUntil(() -> "523418672076".equals(((EditText) members.findViewById(R.id.adharNumberTxt)).getText().toString())));
        // Gender is left as it came with the member; only relation and profession are picked.
        details(members, null, "Husband", "Private Employee");
        members.findViewById(R.id.newMemberSave).performClick();
        assertTrue(waitFor(() -> "Member Details Saved Successfully".equals(message())));
        JSONObject added = server.find("newcard_members", "appl_number", "1401100002", "name_eng", "Ajith Kumar").getJSONObject(0);
        // The saved member keeps the old card number and date of birth from the transfer record.
        assertEquals("1301000888", added.getString("old_rc_no"));
        assertEquals("14-1-1992", added.getString("DOB"));
        assertEquals("Husband", added.getString("relation_name"));
    }

    // Job 5: after a card's members, a second lookup (a transfer's) offers its own, and the one chosen is loaded.
    @Test
    public void partBLoadsTheMemberChosenFromASecondLookup() throws Exception {
        NewRationcardSecond members = openMembers("sindhu01", "Sindhu@1234", "Sindhu");
        Spinner found = members.findViewById(R.id.spinnerGetMember);
        // A first lookup, with another source and a card's bar code, fills the member list.
        source(members, "സമ്മതപത്രം");
        type(members, R.id.getBarcodeNo, "4455000555");
        members.findViewById(R.id.searchBarCodeNo).performClick();
        assertTrue(waitUntil(() -> indexOf(found, "ദീപ") > 0));
        // The second lookup, by the transfer source, must replace those entries, and the member
        // chosen from it is the one whose details load.
        source(members, "ട്രാൻസ്ഫർ സർട്ടിഫിക്കറ്റ്");
        type(members, R.id.getBarcodeNo, "1301700011");
        members.findViewById(R.id.searchBarCodeNo).performClick();
        assertTrue(waitUntil(() -> indexOf(found, "അജിത് കുമാർ") > 0));
        select(found, "അജിത് കുമാർ");
        EditText aadhaar = members.findViewById(R.id.adharNumberTxt);
        // The Aadhaar text is waited for before it is compared, since it arrives with the member's
        // reply.
        assertTrue(waitUntil(() -> aadhaar.getText().length() > 0));
        assertEquals("523418672076", aadhaar.getText().toString());
    }

    // Job 6: Part C, its summary, the print preview and on to the certificates (code 1).
    @Test
    public void partCIsSavedShownPreviewedAndGoesOnToTheCertificates() throws Exception {
        // Logging in leaves the application number and TSO in the preferences that Part C reads.
        loginAs("sindhu01", "Sindhu@1234");
        NewRationCardThirdPage partC = open(NewRationCardThirdPage.class, new Intent(RuntimeEnvironment.getApplication(), NewRationCardThirdPage.class));
        Spinner community = partC.findViewById(R.id.familyCommunity);
        // The community list comes from the server.
        assertTrue(waitUntil(() -> indexOf(community, "Others") > 0));
        select(community, "Others");
        partC.findViewById(R.id.radioBankYes).performClick();
        // Holder, bank, district and branch load in turn: each list is filled after the pick above
        // it, so each pick waits for its list.
        int[] bank = {R.id.bankAccountHolder, R.id.spinnerBank, R.id.bankDistricts, R.id.bankBranches};
        String[] choices = {"Sindhu", "State Bank Of India", "Thiruvananthapuram", "Statue"};
        for (int i = 0; i < bank.length; i++) {
            Spinner spinner = partC.findViewById(bank[i]);
            String choice = choices[i];
            assertTrue(choice, waitUntil(() -> indexOf(spinner, choice) > 0));
            select(spinner, choice);
        }
        // Choosing the branch fills the IFSC code.
        assertEquals("SBIN0070028", text(partC, R.id.ifscCodeText));
        type(partC, R.id.mobileNoText, "9846070003");
        // The remaining answers and the declaration tick; only the account number is still
        // missing.
        for (int id : new int[] {R.id.radioFourWheelerNo, R.id.radioLandNo, R.id.radioHomeNo, R.id.radioPuramboksNo,
            R.id.radioToiletYes, R.id.radioBplNo, R.id.radioDrinkingYes, R.id.chkDeclaration}) {
            partC.findViewById(id).performClick();
        }
        partC.findViewById(R.id.btnSavePartC).performClick();
        // The first save stops with this message as the confirm-account field's error, before any
        // request is sent.
        assertEquals("Plase Enter Account Number", error(partC, R.id.bankConfirmAccNo));
        type(partC, R.id.bankAccNoText, "30112233445");
        type(partC, R.id.bankConfirmAccNo, "30112233445");
        partC.findViewById(R.id.btnSavePartC).performClick();
        assertTrue(waitFor(() -> "Application Saved In Draft.Press Next Button To Upload Certificates.".equals(message())));
        JSONObject saved = server.find("applications", "appl_number", "1401100002").getJSONObject(0).getJSONObject("part_c");
        // Stored as codes: community "Others" as tribe_code "5", and the chosen account holder as
        // "1".
        assertEquals("5", saved.getString("tribe_code"));
        assertEquals("Statue", saved.getString("branch_name"));
        assertEquals("1", saved.getString("bank_acc_holder"));
        clickMessage();

        // Closing the message reopens Part C, which now shows the saved summary.
        NewRationCardThirdPage summary = open(NewRationCardThirdPage.class, next());
        assertTrue(waitFor(() -> "9846070003".equals(text(summary, R.id.addedMobileNo))));
        // The preview writes a PDF to printFile and starts a view intent for it.
        Intent pdf = click(summary, R.id.newRcPreviewButton);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // Read as ISO-8859-1 so each byte maps to one character, and the file starts with the PDF
        // header.
        assertTrue(new String(java.nio.file.Files.readAllBytes(summary.printFile.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(summary.findViewById(R.id.proceedNxtButton).isShown());
        Intent upload = click(summary, R.id.proceedNxtButton);
        assertEquals(UploadCertificate.class.getName(), upload.getComponent().getClassName());
        // The certificates screen gets function code "1" for a new card, with the application
        // number and TSO as extras.
        assertEquals("1", upload.getStringExtra("functionCode"));
        assertEquals("1401100002", upload.getStringExtra("ApplicationNumber"));
        assertEquals("1401", upload.getStringExtra("tso_code"));
    }

    // Job 6: a Yes answer with its details does not end Part C's checks; the declaration is still asked for.
    @Test
    public void partCWithAVehicleStillAsksForTheDeclaration() throws Exception {
        loginAs("biju01", "Biju@1234");
        NewRationCardThirdPage partC = open(NewRationCardThirdPage.class, new Intent(RuntimeEnvironment.getApplication(), NewRationCardThirdPage.class));
        Spinner community = partC.findViewById(R.id.familyCommunity);
        assertTrue(waitUntil(() -> indexOf(community, "Others") > 0));
        select(community, "Others");
        type(partC, R.id.mobileNoText, "9846070002");
        // Bank No and four-wheeler Yes with the other answers, but no declaration tick.
        for (int id : new int[] {R.id.radioBankNo, R.id.radioFourWheelerYes, R.id.radioLandNo, R.id.radioHomeNo,
            R.id.radioPuramboksNo, R.id.radioToiletYes, R.id.radioBplNo, R.id.radioDrinkingYes}) {
            partC.findViewById(id).performClick();
        }
        // Answering Yes shows the registration number field.
        assertTrue(partC.findViewById(R.id.vehicleRegNo).isShown());
        type(partC, R.id.vehicleRegNo, "KL-01-AB-1234");
        partC.findViewById(R.id.btnSavePartC).performClick();
        // The missing declaration is reported by toast, not by a dialog.
        assertEquals("Please Tick the Declaration Statement", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Waits until no request is in flight, so part_c being empty cannot be a save that is
        // still on its way.
        loadsAnswered();
        assertTrue(server.find("applications", "appl_number", "1401100001").getJSONObject(0).isNull("part_c"));
    }

    // Job 7: a transferred card.
    @Test
    public void aCardTransferredToTheTsoIsAddedAndGoesOnToItsCertificates() throws Exception {
        EserviceNewRation hub = loginAs("ravi01", "Ravi@1234");
        AddTransferdCard screen = open(AddTransferdCard.class, click(hub, R.id.addTransferCardLayout));
        // A card not transferred to this applicant's office is refused by message.
        type(screen, R.id.oldCardNumberInput, "1401000555");
        screen.findViewById(R.id.btnAddTransferdCard).performClick();
        assertTrue(waitFor(() -> "Ration Card Not Transferred To This Office".equals(message())));
        type(screen, R.id.oldCardNumberInput, "1301000777");
        screen.findViewById(R.id.btnAddTransferdCard).performClick();
        // The accepted card starts the certificates screen from the application context.
        Intent upload = next();
        assertEquals(UploadCertificate.class.getName(), upload.getComponent().getClassName());
        // Function code "21" marks a transferred card.
        assertEquals("21", upload.getStringExtra("functionCode"));
        assertEquals("1301000777", upload.getStringExtra("old_card_number"));
        assertEquals("1401", upload.getStringExtra("tso_code"));
        // The new application is looked up by the number sent as an extra; it holds the old card
        // number, the function code and the district.
        JSONObject application = server.find("applications", "appl_number", upload.getStringExtra("ApplicationNumber")).getJSONObject(0);
        assertEquals("1301000777", application.getString("rc_no"));
        assertEquals("21", application.getString("fun_code"));
        assertEquals("14", application.getString("district_code"));
    }

    // Helpers.

    /** LoginActivity (after Splash), its e-services button, and the applicant's login screen with its session. */
    LoginNewRationCard openLogin() throws Exception {
        // Splash starts LoginActivity, and its intent is taken to build that screen.
        Intent login = next(open(Splash.class, new Intent(RuntimeEnvironment.getApplication(), Splash.class)));
        // The class is loaded by the name in the intent's component and opened as an Activity.
        LoginActivity start = (LoginActivity) open(Class.forName(login.getComponent().getClassName()).asSubclass(Activity.class), login);
        // Removed first so that the wait below can only pass when the applicant's login screen
        // writes it again.
        prefs.edit().remove("servc_init_hash").apply();
        LoginNewRationCard screen = open(LoginNewRationCard.class, click(start, R.id.eservicesbutton));
        // The key appears once the login screen's session request has been answered.
        assertTrue(waitFor(() -> prefs.contains("servc_init_hash")));
        return screen;
    }

    /** The applicant's hub and the Part A form it opens, once the form has asked for its services. */
    NewRationcard openForm(EserviceNewRation hub) throws Exception {
        // click starts the Part A form from the hub, and open builds it from that intent.
        NewRationcard form = open(NewRationcard.class, click(hub, R.id.newRationCardLayout));
        // The closed progress dialog means the form's first request has been answered.
        assertTrue(waitFor(() -> !form.progressDialog.isShowing()));
        return form;
    }

    // Job 4: editing the saved Part A again (its choices come back, the change is saved on the same application).
    @Test
    public void editingPartARestoresItsChoicesAndSavesTheChange() throws Exception {
        NewRationcard form = openForm(loginAs("biju01", "Biju@1234"));
        // The form shows the saved application's number once its data has arrived.
        assertTrue(waitFor(() -> "1401100001".equals(text(form, R.id.applNumberText))));
        // Editing restores the saved choices into the lists and radios.
        form.findViewById(R.id.editOwnerDetails).performClick();
        Spinner pincodes = form.findViewById(R.id.pincodeDropdown);
        // Both the pincode pick and the LPG radio are waited on, since they are restored by
        // separate replies.
        assertTrue(waitUntil(() -> "695024".equals(String.valueOf(pincodes.getSelectedItem()))
                && ((android.widget.RadioButton) form.findViewById(R.id.radioLpgConNo)).isChecked()));
        assertEquals("Pettah-12", String.valueOf(((Spinner) form.findViewById(R.id.wardNoDropdown)).getSelectedItem()));
        assertEquals("Sreebhavan", ((EditText) form.findViewById(R.id.houseNameTextInEng)).getText().toString());
        // Only the English house name is changed; the save must keep the other restored fields.
        type(form, R.id.houseNameTextInEng, "Sree Bhavan");
        form.findViewById(R.id.SaveDetails).performClick();
        assertTrue(waitFor(() -> "Application Saved In Draft.".equals(message())));
        JSONObject partA = server.find("applications", "appl_number", "1401100001").getJSONObject(0).getJSONObject("part_a");
        assertEquals("Sree Bhavan", partA.getString("house_name_eng"));
        // The saved Part A keeps the restored ration shop and village.
        assertEquals("101", partA.getString("ard_no"));
        assertEquals("Pettah", partA.getString("village_name"));
    }

    // Job 4: a submitted application goes on to its certificates.
    @Test
    public void aSubmittedApplicationOpensItsCertificates() throws Exception {
        // For a submitted application, opening the form goes straight on to its certificates.
        openForm(loginAs("anil01", "Anil@1234"));
        Intent upload = next();
        assertEquals(UploadCertificate.class.getName(), upload.getComponent().getClassName());
        assertEquals("1", upload.getStringExtra("functionCode"));
        assertEquals("1401100003", upload.getStringExtra("ApplicationNumber"));
        // The district code is also sent as an extra.
        assertEquals("14", upload.getStringExtra("district_code"));
    }

    // Job 4: LPG answered in full still leaves the electricity question to be answered before the save.
    @Test
    public void partAWithItsLpgDetailsStillAsksForTheElectricityAnswer() throws Exception {
        NewRationcard form = openForm(loginAs("ravi01", "Ravi@1234"));
        radio(form, R.id.radioSelectOwner, "New Owner");
        assertTrue(waitFor(() -> indexOf(form.findViewById(R.id.pmcDropdown), "Corporation") > 0));
        select(form.findViewById(R.id.rationShopDropdown), "101");
        fillAddress(form);
        form.findViewById(R.id.radioLpgConYes).performClick();
        Spinner companies = form.findViewById(R.id.spinnerGasComapny), agencies = form.findViewById(R.id.spinnerGasAgency);
        assertTrue(waitUntil(() -> indexOf(companies, "Indane") > 0));
        select(companies, "Indane");
        assertTrue(waitUntil(() -> indexOf(agencies, "Pettah Indane Agency") > 0));
        select(agencies, "Pettah Indane Agency");
        type(form, R.id.gasConsumerNo, "IN1401776");
        type(form, R.id.totalCylinder, "2");
        // The LPG answers are complete but electricity has no answer, so the save stops with a
        // toast.
        form.findViewById(R.id.SaveDetails).performClick();
        assertEquals("Please Check Electricity Status Yes or No", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // Job 4: the owner's photo picked a second time on one screen is uploaded as picked.
    @Test
    public void aPhotoPickedAgainIsUploadedAsPicked() throws Exception {
        NewRationcard form = openForm(loginAs("biju01", "Biju@1234"));
        // For a saved application the upload button shows once the form has loaded.
        assertTrue(waitFor(() -> form.findViewById(R.id.buttonUploadProfilePic).isShown()));
        pickPhoto(form);
        form.findViewById(R.id.buttonUploadProfilePic).performClick();
        assertTrue(waitFor(() -> "Photo Uploaded Successfully".equals(message())));
        JSONObject partA = server.find("applications", "appl_number", "1401100001").getJSONObject(0).getJSONObject("part_a");
        String photo = partA.getString("photo");
        clickMessage();
        // next(form) takes the screen this form started when the message was closed, and a fresh
        // form is built from it.
        NewRationcard again = open(NewRationcard.class, next(form));
        assertTrue(waitFor(() -> again.findViewById(R.id.buttonUploadProfilePic).isShown()));
        pickPhoto(again);
        // Picked twice on one screen; the supplier gives a fresh stream over the same picture each
        // time.
        pickPhoto(again);
        again.findViewById(R.id.buttonUploadProfilePic).performClick();
        assertTrue(waitFor(() -> "Photo Uploaded Successfully".equals(message())));
        // The second upload stores the same photo string as the first, so the picture sent is the
        // one picked.
        assertEquals(photo, partA.getString("photo"));
    }


    /** Part B after the applicant's login, once the saved owner is shown, and its Add Member button. */
    NewRationcardSecond openMembers(String user, String password, String owner) throws Exception {
        // The applicant is logged in before Part B is opened with a bare intent.
        loginAs(user, password);
        NewRationcardSecond members = open(NewRationcardSecond.class, new Intent(RuntimeEnvironment.getApplication(), NewRationcardSecond.class));
        // The owner's English name and the assistance list's adapter both set mean the screen's
        // first loads have arrived.
        assertTrue(waitUntil(() -> owner.equals(((EditText) members.findViewById(R.id.nameInEnglishText)).getText().toString())
                && ((Spinner) members.findViewById(R.id.spinnerIsAnyParaSahayam)).getAdapter() != null));
        assertTrue(members.findViewById(R.id.addMemberButton).isShown());
        // The Add Member button only shows once the owner is saved; its click opens the new
        // member's form.
        members.findViewById(R.id.addMemberButton).performClick();
        settle();
        return members;
    }

    static void source(NewRationcardSecond members, String source) {
        // Picking a source changes which fields the member form shows.
        select(members.findViewById(R.id.spinnerSource), source);
    }

    /** A new member's gender (unless it comes from the source), relation to the owner and profession. */
    static void details(NewRationcardSecond members, String gender, String relation, String profession) throws Exception {
        // A null gender leaves the gender list as the source set it.
        if (gender != null) {
            select(members.findViewById(R.id.spinnerGender), gender);
        }
        // a list keeps its entries while it loads again: each pick waits for the load
        loadsAnswered();
        Spinner relations = members.findViewById(R.id.spinnerRelation);
        assertTrue(relation, waitUntil(() -> indexOf(relations, relation) > 0));
        select(relations, relation);
        // Picking the relation loads the professions, so that load is waited out before the
        // profession list is read.
        loadsAnswered();
        Spinner professions = members.findViewById(R.id.spinnerProffesion);
        assertTrue(profession, waitUntil(() -> indexOf(professions, profession) > 0));
        select(professions, profession);
        settle();
    }

    /**
     * Waits until the requests under way are answered and their answers have run (each answer hands on a new key): every
     * Volley dispatcher waits for work, twice in a row.
     */
    static void loadsAnswered() throws InterruptedException {
        // Counts polls in a row in which no Volley dispatcher thread was busy.
        int quiet = 0;
        // Polls every 100 ms for at most 15 s.
        for (long end = System.currentTimeMillis() + 15000; quiet < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            AppTestSupport.idle();
            // A NetworkDispatcher or CacheDispatcher in any state other than WAITING means a
            // request is still being handled; with no dispatcher threads at all, the poll counts
            // as quiet.
            boolean waiting = Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> (thread instanceof NetworkDispatcher
                    || thread instanceof CacheDispatcher) && thread.getState() != Thread.State.WAITING);
            // Any busy poll resets the count, since one quiet poll can fall between a reply and
            // the request that reply sends.
            quiet = waiting ? quiet + 1 : 0;
        }
        // Fails when the 15 s run out before two quiet polls in a row.
        assertTrue(quiet == 2);
        // A last idle once the dispatchers are quiet.
        AppTestSupport.idle();
    }

    /** Like waitFor, letting layout passes (and the selections they report) run as well. */
    static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // settle on every poll, so layout passes and the selections they report run while waiting;
        // waitFor alone does not do that.
        return waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Part A's address cascade: local body type, body, ward, taluk, village, pincode, and the house. */
    static void fillAddress(NewRationcard form) throws Exception {
        // Parallel arrays: each list in the address cascade is filled after the pick in the one
        // before it, so each pick waits for its entry.
        int[] cascade = {R.id.pmcDropdown, R.id.pmcNameDropdown, R.id.wardNoDropdown, R.id.talukDropdown,
            R.id.villegeDropdown, R.id.pincodeDropdown};
        String[] choices = {"Corporation", "Thiruvananthapuram Corporation", "Pettah-12", "Thiruvananthapuram", "Pettah", "695024"};
        for (int i = 0; i < cascade.length; i++) {
            Spinner spinner = form.findViewById(cascade[i]);
            String choice = choices[i];
            assertTrue(choice, waitFor(() -> indexOf(spinner, choice) > 0));
            select(spinner, choice);
        }
        // The house and place fields are typed in both the local script and English.
        type(form, R.id.houseNameText, "ലക്ഷ്മി");
        type(form, R.id.houseNameTextInEng, "Lakshmi");
        type(form, R.id.houseNoText, "TC 14/21");
        type(form, R.id.placeText, "പേട്ട");
        type(form, R.id.placeTextInEng, "Pettah");
    }

    /** Picks the owner's photo from the gallery (a picture that a gallery app hands out as a stream). */
    static void pickPhoto(NewRationcard form) throws Exception {
        // The gallery picture the chooser will return.
        android.net.Uri photo = android.net.Uri.parse("content://com.example.gallery/images/7");
        // An 8 by 8 ARGB picture compressed to PNG at quality 100, kept in memory.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Gallery answers for both the gallery's authority and MediaStore's "media", so getType
        // and insert on either uri reach it.
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The supplier makes a new stream over the same PNG bytes on each open, so the picture can
        // be read more than once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Gallery.insert on the external images uri returns that uri with "1" appended, and this
        // registers the stream a write to it gets.
        shadowOf(form.getContentResolver()).registerOutputStream(android.net.Uri.withAppendedPath(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new java.io.ByteArrayOutputStream());
        // The upload view starts a chooser intent rather than a screen.
        Intent chooser = click(form, R.id.uploadOwnerImage);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The form gets the chooser's result as if the gallery had returned the picture.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The gallery app and the media store: PNG pictures (their content comes as streams); a copy is picture 1. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Nothing to set up, so creation always succeeds.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri reports PNG.
            return "image/png";
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows for any query: picture content is reached only through the registered
            // streams.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.net.Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Checks the radio button of a group that shows the given text. */
    static void radio(Activity activity, int group, String label) {
        // The group's children are read as TextViews and matched on their shown text.
        android.widget.RadioGroup radios = activity.findViewById(group);
        for (int i = 0; i < radios.getChildCount(); i++) {
            if (label.equals(((TextView) radios.getChildAt(i)).getText().toString())) {
                radios.getChildAt(i).performClick();
                return;
            }
        }
        // No child shows the label: the test fails, naming it.
        throw new AssertionError(label);
    }

    /** The position of an entry in a spinner's list as it stands (-1 when it is not there). */
    static int indexOf(Spinner spinner, String label) {
        // A missing adapter leaves the loop at once, so the result is -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so any item type whose string is the
            // label matches.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    static void login(LoginNewRationCard screen, String user, String password) {
        // Fills both fields and clicks login; the caller waits for the outcome.
        type(screen, R.id.userNameText, user);
        type(screen, R.id.passwordText, password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    EserviceNewRation loginAs(String user, String password) throws Exception {
        // The same steps a successful login takes in its own test, ending in the hub opened from
        // the intent.
        LoginNewRationCard login = openLogin();
        login(login, user, password);
        assertTrue(waitFor(() -> dialogWith(R.id.btnOKButton) != null));
        dialogWith(R.id.btnOKButton).findViewById(R.id.btnOKButton).performClick();
        return open(EserviceNewRation.class, next());
    }

    static void pay(EserviceNewRation hub, String transactionId) {
        // The payment view shows the transaction dialog at once, so no wait comes before
        // dialogWith.
        hub.findViewById(R.id.paymentButton).performClick();
        Dialog dialog = dialogWith(R.id.getTransDetails);
        ((EditText) dialog.findViewById(R.id.transIdText)).setText(transactionId);
        dialog.findViewById(R.id.getTransDetails).performClick();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume; the controller is kept so
        // tearDown can end it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Clicks a view of a screen and returns the screen it starts. */
    static Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // A click that starts nothing fails inside next once waitFor gives up.
        return next(activity);
    }

    static Intent next(Activity activity) throws Exception {
        // peek waits without taking the intent, and get then takes it, so the next call sees the
        // following start.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen started by the application context. */
    static Intent next() throws Exception {
        // For screens started from the application context rather than from an activity.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks an entry of a spinner by its text and lets the selection reach its listener. */
    static void select(Spinner spinner, String label) {
        // Fails with a message when the label is missing.
        int position = indexOf(spinner, label);
        assertTrue(label + " is not among the choices", position >= 0);
        // Settled first so a pending layout pass cannot report an older selection after this one.
        settle();
        spinner.setSelection(position);
        // Settled after so the selection listener runs before the caller goes on.
        settle();
    }

    /** Lets pending layout passes and the selection notices they post run (a frame or two). */
    static void settle() {
        // Runs the main looper forward by 50 ms, about three frames.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** The text of the message dialog showing last (DialogHelper's), or null. */
    static String message() {
        // Null when no dialog was shown, when the latest one is closed, or when it has no message
        // text view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // dialog.findViewById is only reached for a showing dialog, and a dialog without the text
        // view gives null.
        View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text_dialog);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static void clickMessage() {
        // Clicks the latest dialog's button without checking that it is a message dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
    }

    /** The dialog showing last if it holds the given view, else null. */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A closed dialog or one without the view gives null, so callers can wait on it.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /**
     * setText directly, with no key events; text listeners still run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The same for a view inside a dialog.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // Read as a TextView, so an EditText works as well.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of a (horizontal) list at a position, scrolled into view and laid out. */
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        // Scrolled first so the row can be bound at all.
        list.scrollToPosition(position);
        // Measured 1080 wide exactly and up to 1920 high, then laid out at its measured height, so
        // holders exist for the rows in view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String error(Activity activity, int id) {
        // The field's error as shown, or null when there is none.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
