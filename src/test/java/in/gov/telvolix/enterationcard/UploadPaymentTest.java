/*
 * Drives the certificate, submission, payment and card-printing screens under Robolectric against
 * the local server, and checks both what each screen shows and the rows the server keeps. Before
 * each test, session opens a session through init.php and puts its keys and the card number into
 * the default preferences. A typical flow builds a screen from an intent, picks a document through
 * the chooser's result, confirms with answer, waits for the message with waitDialog and closes it
 * with clickDialog. It then builds the screen the app started next with open or started. Server
 * rows are read with find and seeded by putting objects into table.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certificate upload, submission, preview, signed application and payment (UploadCertificate, PaymentPage,
 * PaymentWebView), the e-card (ECardPrint) and the PVC card (PVCActivity), against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPaymentTest {

    /**
     * The card number that session stores as rc_no. It is also matched by the PVC order rows and
     * must appear in the printed e-card.
     */
    private static final String CARD = "1405000321";

    /**
     * server, app and prefs are set afresh in openSession before each test. The helpers below rely
     * on them being set.
     */
    private LocalServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void openSession() throws Exception {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The screens write PDFs into Downloads folders. The permission is granted up front so no
        // permission request interrupts the flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test starts with a session for CARD. The English-data test opens a second session
        // for another card on top of it.
        session(CARD);
    }

    /** Name correction (code 5): a member's certificate, submit, print preview, the signed application, then payment. */
    @Test
    public void nameCorrectionUploadsSubmitsPreviewsSignsAndGoesToPayment() throws Exception {
        // Every upload helper call passes objections 0 and uses nameCorrectionUrl as the member
        // list URL.
        UploadCertificate screen = upload("5", "1405000501", ApiUrls.nameCorrectionUrl, "Name Correction");
        Spinner members = screen.findViewById(R.id.EditedNamesSpinner);
        Spinner certificates = screen.findViewById(R.id.certificateType);
        // Both spinners fill from server replies. The wait ends only when both hold their expected
        // counts, so a choice is never made on a half-filled spinner.
        assertTrue(AppTestSupport.waitFor(() -> members.getCount() == 2 && certificates.getCount() == 3));
        choose(members, 1);
        choose(certificates, 1);
        pick(screen, pdf("school.pdf", "%PDF-1.4\n%%EOF\n"));
        screen.findViewById(R.id.SaveCertificateDts).performClick();
        assertTrue(waitDialog("Successfully Added Your Certificate, Press Submit To Continue..."));
        // find takes a table name and then field/value pairs, and returns the matching rows as a
        // JSON array. The saved row carries mem_id 2, cert_code 11 and the certificate's name.
        assertEquals("School Certificate", server.find("uploaded_certificates", "appl_number", "1405000501",
                "mem_id", "2", "cert_code", "11").getJSONObject(0).get("cert_name"));

        // Closing the message makes the screen restart itself. open builds that restarted screen,
        // so later lookups must use it and not the old instance.
        clickDialog();
        screen = open(UploadCertificate.class);
        RecyclerView grid = screen.findViewById(R.id.addedCertRecycler);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1));
        screen.findViewById(R.id.buttonSubmit).performClick();
        // The submit asks for confirmation first. Nothing reaches the server until its YES is
        // clicked.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted in Draft,Please Note Transaction-Id for Payment"));
        // The submit's transaction id is TXN followed by the application number. The screen also
        // stores the status in preferences, which is checked next.
        assertEquals("TXN1405000501", application("1405000501").get("transaction_id"));
        assertEquals("Submitted Application", prefs.getString("application_status", ""));

        clickDialog();
        screen = open(UploadCertificate.class);
        assertEquals("TXN1405000501", ((TextView) screen.findViewById(R.id.tranIdTxtVw)).getText().toString());
        screen.findViewById(R.id.PrintPreview).performClick();
        // The preview goes to an outside PDF viewer. The file is shared through the app's content
        // provider authority, not as a file URI.
        Intent viewer = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", viewer.getType());
        assertEquals("in.gov.telvolix.enterationcard.provider", viewer.getData().getAuthority());
        String preview = read(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "getsignedApplicationPreview.pdf"));
        // The PDF is read as ISO-8859-1 so each byte maps to one character. Both the header check
        // and the text search therefore work on raw bytes.
        assertTrue(preview.startsWith("%PDF") && preview.contains("Application No: 1405000501"));

        pick(screen, pdf("signed.pdf", "%PDF-1.4\n%%EOF\n"));
        screen.findViewById(R.id.saveDetails).performClick();
        assertTrue(waitDialog("Successfully Added Your Signed Application"));
        // Saving the signed application sets doc_attached on the application. This is what makes
        // the payment button appear after the next restart.
        assertEquals("1", application("1405000501").get("doc_attached"));

        clickDialog();
        screen = open(UploadCertificate.class);
        View pay = screen.findViewById(R.id.paymentButton);
        // The button becomes visible only once the restarted screen has loaded the application's
        // state, hence the wait rather than a direct check.
        assertTrue(AppTestSupport.waitFor(() -> pay.getVisibility() == View.VISIBLE));
        pay.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent payment = started(PaymentPage.class.getName());
        assertEquals("TXN1405000501", payment.getStringExtra("transId"));
        // PaymentPage receives the transaction and, in testBack, the function code of the service
        // it came from.
        assertEquals("5", payment.getStringExtra("testBack"));
    }

    @Test
    public void aPickedDocumentThatCantBeReadIsNotSavedWithTheOnePickedBefore() throws Exception {
        UploadCertificate screen = upload("5", "1405000501", ApiUrls.nameCorrectionUrl, "Name Correction");
        Spinner members = screen.findViewById(R.id.EditedNamesSpinner);
        Spinner certificates = screen.findViewById(R.id.certificateType);
        assertTrue(AppTestSupport.waitFor(() -> members.getCount() == 2 && certificates.getCount() == 3));
        choose(members, 1);
        choose(certificates, 1);
        // The row count before the picks. Comparing with it at the end shows that a failed save
        // adds nothing, not even the earlier document.
        int saved = server.find("uploaded_certificates", "appl_number", "1405000501").length();
        pick(screen, pdf("school.pdf", "%PDF-1.4\n%%EOF\n"));
        Uri unreadable = Uri.parse("content://in.gov.telvolix.enterationcard.gone/marks.pdf");
        // The shadow content resolver serves this URI with a stream whose first read throws. The
        // pick itself succeeds, and the failure comes only when the screen reads the document.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(unreadable, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("the provider lost the document");
            }
        });
        // The second pick replaces the first, readable one. The save must refuse instead of
        // falling back to school.pdf.
        pick(screen, unreadable);
        screen.findViewById(R.id.SaveCertificateDts).performClick();
        // The refusal is shown as an error on the attach field, not as a dialog.
        assertEquals("Please Attach One File", ((TextView) screen.findViewById(R.id.uploadedText)).getError().toString());
        assertEquals(saved, server.find("uploaded_certificates", "appl_number", "1405000501").length());
    }

    /**
     * Transfer of members (code 22): the card's certificate (a file that is no PDF is refused), then the submit asks
     * for the transferred member's bank account, which the bank step saves before the submit goes through.
     */
    @Test
    public void transferMembersUploadsCardCertificateAndSavesTheBankAccountBeforeSubmitting() throws Exception {
        // The chosen member status is read from preferences. It comes back as member_status on the
        // application after the final submit.
        prefs.edit().putString("memberselectedStatus", "2").apply();
        UploadCertificate screen = upload("22", "1405000503", ApiUrls.nameCorrectionUrl, "Transfer Members");
        Spinner certificates = screen.findViewById(R.id.certificateType);
        assertTrue(AppTestSupport.waitFor(() -> certificates.getCount() == 2));
        choose(certificates, 1);
        // The file is named .pdf but its bytes are not a PDF. The refusal therefore goes by
        // content, and no row is saved.
        pick(screen, pdf("letter.pdf", "not a pdf"));
        screen.findViewById(R.id.SaveCertificateDts).performClick();
        assertTrue(waitDialog("Please Upload PDF File"));
        assertEquals(0, server.find("uploaded_certificates", "appl_number", "1405000503").length());
        clickDialog();
        pick(screen, pdf("surrender.pdf", "%PDF-1.4\n%%EOF\n"));
        screen.findViewById(R.id.SaveCertificateDts).performClick();
        assertTrue(waitDialog("Successfully Added Your Certificate,Press Submit To Continue..."));
        // A certificate that belongs to the card and not to one member is stored with mem_id C.
        // The new-card test shows the same.
        assertEquals("C", server.find("uploaded_certificates", "appl_number", "1405000503").getJSONObject(0).get("mem_id"));

        clickDialog();
        screen = open(UploadCertificate.class);
        screen.findViewById(R.id.buttonSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The first submit stops at the missing bank account. The application keeps no transaction
        // id until the bank step is done.
        assertTrue(waitDialog("Bank Account Of The Transferred Member Is Not Added"));
        clickDialog();
        // After the message a confirmation follows. Its NO button is what opens the bank dialog
        // that is looked up next.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Dialog bank = dialogWith(R.id.btnBankSave);
        Spinner holders = bank.findViewById(R.id.spinnerGetMember);
        Spinner banks = bank.findViewById(R.id.spinnerBank);
        // The bank fields cascade. Holders and banks load first, then a bank choice loads its
        // districts, a district its branches, and a branch fills in the IFSC code. Each level is
        // waited for before it is chosen.
        assertTrue(AppTestSupport.waitFor(() -> holders.getCount() == 2 && banks.getCount() == 3));
        choose(holders, 1);
        choose(banks, 1);
        Spinner districts = bank.findViewById(R.id.spinnerBankDist);
        assertTrue(AppTestSupport.waitFor(() -> districts.getCount() == 3));
        choose(districts, 1);
        Spinner branches = bank.findViewById(R.id.SpinnerBankBranch);
        assertTrue(AppTestSupport.waitFor(() -> branches.getCount() == 2));
        choose(branches, 1);
        TextView ifsc = bank.findViewById(R.id.ifscCode);
        assertTrue(AppTestSupport.waitFor(() -> "SBIN0070021".equals(ifsc.getText().toString())));
        ((EditText) bank.findViewById(R.id.AccountNo)).setText("30145678901");
        ((EditText) bank.findViewById(R.id.confirmAccNo)).setText("30145678901");
        bank.findViewById(R.id.btnBankSave).performClick();
        assertTrue(waitDialog("Successfully Added Your Bank Account"));
        JSONObject account = server.find("bank_accounts", "appl_number", "1405000503").getJSONObject(0);
        assertEquals("2", account.get("holder"));
        // The saved account keeps the chosen holder and the branch code of the chosen branch.
        assertEquals("70021", account.get("branch_code"));

        clickDialog();
        screen = open(UploadCertificate.class);
        screen.findViewById(R.id.buttonSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted in Draft,Please Note Transaction-Id for Payment"));
        assertEquals("TXN1405000503", application("1405000503").get("transaction_id"));
        // The status set in preferences at the start of this test is carried into the submitted
        // application.
        assertEquals("2", application("1405000503").get("member_status"));
    }

    /**
     * New card (code 1): a certificate for each family member, then the card's (the list changes once every member
     * has one), the names in the TSO's second language (Tamil for TSO 74), then the submit.
     */
    @Test
    public void newCardUploadsMembersThenCardCertificatesAndBilingualNamesBeforeSubmitting() throws Exception {
        // The TSO and district codes are set both in preferences and as intent extras. Extras are
        // built by hand here because upload sets neither.
        prefs.edit().putString("getTsoCode", "74").putString("getDistrictCode", "09").apply();
        Intent intent = new Intent(app, UploadCertificate.class).putExtra("functionCode", "1")
                .putExtra("ApplicationNumber", "7401000001").putExtra("getMemberURL", "")
                .putExtra("activityName", "New Rationcard").putExtra("tso_code", "74").putExtra("district_code", "09")
                .putExtra("objections", "0");
        UploadCertificate screen = Robolectric.buildActivity(UploadCertificate.class, intent).setup().get();
        // Each round chooses spinner position 1 or 2 and expects mem_id 1 or 2 in the saved row.
        // Position n stands for member n in this list.
        for (String member : new String[] {"1", "2"}) {
            Spinner members = screen.findViewById(R.id.EditedNamesSpinner);
            Spinner certificates = screen.findViewById(R.id.certificateType);
            // Views are looked up again in each round, because the screen is rebuilt after every
            // save.
            assertTrue(AppTestSupport.waitFor(() -> members.getCount() == 3 && certificates.getCount() == 3));
            assertEquals("Birth Certificate", certificates.getItemAtPosition(1));
            choose(members, Integer.parseInt(member));
            choose(certificates, 1);
            pick(screen, pdf("birth" + member + ".pdf", "%PDF-1.4\n%%EOF\n"));
            screen.findViewById(R.id.SaveCertificateDts).performClick();
            assertTrue(waitDialog("Successfully Added Your Certificate"));
            assertEquals(1, server.find("uploaded_certificates", "appl_number", "7401000001", "mem_id", member).length());
            clickDialog();
            screen = open(UploadCertificate.class);
        }
        Spinner certificates = screen.findViewById(R.id.certificateType);
        View submit = screen.findViewById(R.id.buttonSubmit);
        // Once both members have a certificate, the list switches to the card's own certificates
        // and the submit button shows. The wait covers all three changes at once.
        assertTrue(AppTestSupport.waitFor(() -> certificates.getCount() == 3
                && "Residence Certificate".equals(certificates.getItemAtPosition(1)) && submit.getVisibility() == View.VISIBLE));
        choose(certificates, 1);
        pick(screen, pdf("residence.pdf", "%PDF-1.4\n%%EOF\n"));
        screen.findViewById(R.id.SaveCertificateDts).performClick();
        assertTrue(waitDialog("Successfully Added Your Certificate..."));
        // The card's residence certificate is stored under mem_id C with cert_code 21.
        assertEquals(1, server.find("uploaded_certificates", "appl_number", "7401000001", "mem_id", "C", "cert_code", "21").length());
        clickDialog();

        screen = open(UploadCertificate.class);
        RecyclerView certificatesSaved = screen.findViewById(R.id.addedCertRecycler);
        // Two member certificates and the card's one make three rows.
        assertTrue(AppTestSupport.waitFor(() -> certificatesSaved.getChildCount() == 3));
        View bilingualEntry = screen.findViewById(R.id.textBilingualEntry);
        assertEquals(View.VISIBLE, bilingualEntry.getVisibility());
        bilingualEntry.performClick();
        Dialog bilingual = dialogWith(R.id.btnBiligualSave);
        RecyclerView names = bilingual.findViewById(R.id.memberBiligualData);
        // The wait covers the adapter count and the laid-out rows together, since getChildAt below
        // only sees rows that have been laid out.
        assertTrue(AppTestSupport.waitFor(() -> names.getAdapter().getItemCount() == 2 && names.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            EditText name = names.getChildAt(i).findViewById(R.id.getMemberEngName);
            name.requestFocus();
            name.setText(i == 0 ? "Murugan T" : "Lakshmi T");
        }
        ((EditText) bilingual.findViewById(R.id.biligualHouseName)).setText("Arul Illam");
        ((EditText) bilingual.findViewById(R.id.biligualHouseLocation)).setText("Chittur");
        ((EditText) bilingual.findViewById(R.id.bilingualOwnerName)).setText("Murugan T");
        // Lets the main looper run any pending work from the edits before the save reads the
        // fields.
        AppTestSupport.idle();
        bilingual.findViewById(R.id.btnBiligualSave).performClick();
        assertTrue(waitDialog("Biligual Entry Added Succesfully"));
        JSONObject saved = application("7401000001").getJSONObject("bilingual");
        assertEquals("2", saved.get("lang_two"));
        // Member serial numbers and English names are saved as comma-joined lists in row order.
        // For example, rows Murugan T and Lakshmi T give 1,2 and Murugan T,Lakshmi T.
        assertEquals("1,2", saved.get("serialNo"));
        assertEquals("Murugan T,Lakshmi T", saved.get("nameEng"));
        assertEquals("Arul Illam", saved.get("house_name"));

        clickDialog();
        screen = open(UploadCertificate.class);
        View submitAgain = screen.findViewById(R.id.buttonSubmit);
        assertTrue(AppTestSupport.waitFor(() -> submitAgain.getVisibility() == View.VISIBLE));
        submitAgain.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted in Draft,Please Note Transaction-Id for Payment"));
        assertEquals("TXN7401000001", application("7401000001").get("transaction_id"));
    }

    /** The list of uploaded certificates: a certificate opens (the same file each time it is viewed), and is deleted. */
    @Test
    public void uploadedCertificateIsViewedAndDeletedFromTheList() throws Exception {
        // The server already holds one Residence Certificate for this application, so the list
        // shows a row without any upload.
        UploadCertificate screen = upload("27", "1405000508", ApiUrls.nameCorrectionUrl, "Change Of ARD");
        RecyclerView grid = screen.findViewById(R.id.addedCertRecycler);
        assertTrue(AppTestSupport.waitFor(() -> grid.getChildCount() == 1 && !screen.progressDialog.isShowing()));
        View row = grid.getChildAt(0);
        assertEquals("Residence Certificate", ((TextView) row.findViewById(R.id.addedCertType)).getText().toString());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // On a device the public Downloads folder lies in the external storage; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // The expected name joins the activityName passed to upload and the certificate code 21.
        File viewed = new File(downloads, "viewcertificateChange Of ARD21.pdf");
        // The second view writes the same path again. Reading it after each view checks that the
        // file holds the document's bytes both times.
        for (int i = 0; i < 2; i++) {
            row.findViewById(R.id.btnView).performClick();
            assertEquals("application/pdf", started(Intent.ACTION_VIEW).getType());
            assertEquals("%PDF-1.4\n%%EOF\n", read(viewed));
        }
        row.findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting restarts the screen for the same application number. The toast and the emptied
        // server table confirm the delete.
        Intent restarted = started(UploadCertificate.class.getName());
        assertEquals("1405000508", restarted.getStringExtra("ApplicationNumber"));
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.find("uploaded_certificates", "appl_number", "1405000508").length());
    }

    /**
     * A card whose English data is still to be given: the submit leads to EnglishDataActivity and submits nothing;
     * once its English data is saved and submitted there, the submit goes through.
     */
    @Test
    public void submitOfACardWithoutEnglishDataOpensEnglishDataThenSubmits() throws Exception {
        session("1401000999");
        // An application for this second card with an empty transaction id. The submit must leave
        // it empty while the English data is missing.
        server.table("applications").put(new JSONObject().put("rc_no", "1401000999").put("appl_number", "1401009911")
                .put("fun_code", "9").put("card_function_name", "Duplicate Ration Card").put("transaction_id", ""));
        UploadCertificate screen = upload("9", "1401009911", ApiUrls.nameCorrectionUrl, "Duplicate Ration Card");
        assertTrue(AppTestSupport.waitFor(() -> !screen.progressDialog.isShowing()));
        screen.findViewById(R.id.buttonSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("English Data Missing In Ration Card No:1401000999"));
        clickDialog();
        // Closing the message opens EnglishDataActivity for the card number named in the message.
        Intent english = started(EnglishDataActivity.class.getName());
        assertEquals("1401000999", english.getStringExtra("cardno"));
        assertEquals("", application("1401009911").get("transaction_id"));

        EnglishDataActivity data = EservicesTest.startEnglish(english);
        ((EditText) data.findViewById(R.id.houseNameEng)).setText("Bindu Bhavan");
        ((EditText) data.findViewById(R.id.addresslocationEng)).setText("Manacaud");
        data.findViewById(R.id.btnEngDataSave).performClick();
        assertTrue(waitDialog("English Data Saved Successfully."));
        clickDialog();
        // Saving restarts EnglishDataActivity. The submit button is clicked on that restarted
        // screen, not on the first one.
        EnglishDataActivity saved = EservicesTest.startEnglish(started(EnglishDataActivity.class.getName()));
        saved.findViewById(R.id.submitEngData).performClick();
        assertTrue(waitDialog("English Entry Submitted Successfully"));

        // A fresh screen for the same application: with the English data submitted, the same
        // submit now gets its transaction id.
        UploadCertificate again = upload("9", "1401009911", ApiUrls.nameCorrectionUrl, "Duplicate Ration Card");
        assertTrue(AppTestSupport.waitFor(() -> !again.progressDialog.isShowing()));
        again.findViewById(R.id.buttonSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted in Draft,Please Note Transaction-Id for Payment"));
        assertEquals("TXN1401009911", application("1401009911").get("transaction_id"));
    }

    /** A service without a fee (code 20), signed application uploaded: the final submit and its popup. */
    @Test
    public void signedApplicationWithoutFeeIsFinalSubmitted() throws Exception {
        // Preferences are preset as a submitted application with its transaction id, as the
        // earlier submit would have left them.
        prefs.edit().putString("application_status", "Submitted Application").putString("transId", "TXN1405000507").apply();
        UploadCertificate screen = upload("20", "1405000507", ApiUrls.nameCorrectionUrl, "Transfer Of Card");
        RecyclerView grid = screen.findViewById(R.id.addedCertRecycler);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1
                && !screen.progressDialog.isShowing()));
        // For this service the payment button stays hidden and the final submit is offered
        // directly.
        assertEquals(View.GONE, screen.findViewById(R.id.paymentButton).getVisibility());
        screen.findViewById(R.id.FinalSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Submitted Successfully, Please Note The Application Number For Further Processing..."));
        assertEquals("1", application("1405000507").get("usersubmit"));
        clickDialog();
        // Closing the success message shows a popup that repeats the application number.
        Dialog popup = dialogWith(R.id.poup_application_no);
        assertEquals("1405000507", ((TextView) popup.findViewById(R.id.poup_application_no)).getText().toString());
    }

    /**
     * PaymentPage: the amount owed; the gateway's stand-in answers unpaid (failure page, "Retry"); answered paid by the
     * test, the page shows the paid state and its challan, and the paid application is final submitted.
     */
    @Test
    public void paymentFailsAtTheGatewayThenIsPaidAndFinalSubmitted() throws Exception {
        Intent start = new Intent(app, PaymentPage.class).putExtra("testBack", "11").putExtra("transId", "TXN1405000504");
        PaymentPage page = Robolectric.buildActivity(PaymentPage.class, start).setup().get();
        TextView status = page.findViewById(R.id.paymentStatus);
        // The status reads Not Done while the application's fee is unpaid.
        assertTrue(AppTestSupport.waitFor(() -> "Not Done".equals(status.getText().toString())));
        RecyclerView services = page.findViewById(R.id.paymentDetailRecycler);
        assertTrue(AppTestSupport.waitFor(() -> services.getChildCount() == 1));
        assertEquals("1405000504", ((TextView) services.getChildAt(0).findViewById(R.id.applNoTrans)).getText().toString());
        assertEquals("Address Change", ((TextView) services.getChildAt(0).findViewById(R.id.serviceNameTxt)).getText().toString());
        page.findViewById(R.id.paymentButtonView).performClick();
        TextView total = page.findViewById(R.id.totalAmountTxt);
        // The total appears only after the payment view is opened, and holds the amount owed.
        assertTrue(AppTestSupport.waitFor(() -> "10".equals(total.getText().toString())));

        // pay runs the whole gateway round trip and returns the PaymentPage the gateway's end page
        // started.
        page = pay(page, ApiUrls.paymentFailedUrl);
        assertEquals("Payment Failed Retry After 10 Minutes", ShadowToast.getTextOfLatestToast());
        TextView retryStatus = page.findViewById(R.id.paymentStatus);
        assertTrue(AppTestSupport.waitFor(() -> "Not Done".equals(retryStatus.getText().toString())));
        page.findViewById(R.id.paymentButtonView).performClick();
        Button payButton = page.findViewById(R.id.payButtonPressed);
        // After a failed payment the pay button reads Retry, and the server still records no fee
        // paid.
        assertTrue(AppTestSupport.waitFor(() -> "Retry".equals(payButton.getText().toString())));
        assertEquals("0", application("1405000504").get("fee_paid"));

        // Without this row the gateway answers unpaid, as on the first try. The row for this
        // transaction makes the next round trip end on the success URL.
        server.table("gateway_answers").put(new JSONObject().put("trans_id", "TXN1405000504"));
        page = pay(page, ApiUrls.paymentSuccessUrl);
        TextView paid = page.findViewById(R.id.paymentStatus);
        assertTrue(AppTestSupport.waitFor(() -> "Done".equals(paid.getText().toString())));
        // Once paid, PaymentPage shows the challan dialog by itself; nothing is clicked to open
        // it.
        Dialog challan = dialogWith(R.id.challanAmount);
        TextView amount = challan.findViewById(R.id.challanAmount);
        assertTrue(AppTestSupport.waitFor(() -> "10".equals(amount.getText().toString())));
        assertEquals("TXN1405000504", ((TextView) challan.findViewById(R.id.transactionIdTxt)).getText().toString());
        page.findViewById(R.id.FinalSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitDialog("Application Final Submitted Successfully"));
        assertEquals("1", application("1405000504").get("usersubmit"));
    }

    /** PaymentPage: a paid transaction of two services shows its challan in one popup. */
    @Test
    public void aPaidTransactionOfTwoServicesShowsOneChallan() throws Exception {
        for (String applNo : new String[] {"1405000509", "1405000510"}) {
            // Two applications share transaction TXN1405000509, both already paid, with one
            // challan row for the whole transaction.
            server.table("applications").put(new JSONObject().put("rc_no", CARD).put("appl_number", applNo)
                    .put("card_function_name", "Duplicate Ration Card").put("transaction_id", "TXN1405000509")
                    .put("usersubmit", "0").put("fee_paid", "1").put("doc_attached", "1"));
        }
        server.table("challans").put(new JSONObject().put("trans_id", "TXN1405000509").put("amount", "20"));
        Intent start = new Intent(app, PaymentPage.class).putExtra("testBack", "11").putExtra("transId", "TXN1405000509");
        PaymentPage page = Robolectric.buildActivity(PaymentPage.class, start).setup().get();
        RecyclerView services = page.findViewById(R.id.paymentDetailRecycler);
        assertTrue(AppTestSupport.waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 2));
        TextView amount = dialogWith(R.id.challanAmount).findViewById(R.id.challanAmount);
        assertTrue(AppTestSupport.waitFor(() -> "20".equals(amount.getText().toString())));
        // Only one showing dialog holds a challan amount, so the shared transaction does not open
        // one challan per service.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.challanAmount) != null).count());
    }

    /** ECardPrint: application number, its transaction, the challan, then the e-card the server makes from the card. */
    @Test
    public void eCardIsPrintedForAnApprovedTransaction() throws Exception {
        ECardPrint screen = Robolectric.buildActivity(ECardPrint.class,
                new Intent(app, ECardPrint.class).putExtra("setValue", "2")).setup().get();
        // The first lookup is done only after the screen's opening request has finished.
        assertTrue(AppTestSupport.waitFor(() -> !screen.progressDialog.isShowing()));
        ((EditText) screen.findViewById(R.id.applNoTxt)).setText("1405000505");
        screen.findViewById(R.id.searchButton).performClick();
        // Searching by application number reports its transaction id in a message. That id is then
        // typed in to reach the print section.
        assertTrue(waitDialog("Transaction ID : TXN1405000505"));
        clickDialog();
        ((EditText) screen.findViewById(R.id.transIdTxt)).setText("TXN1405000505");
        screen.findViewById(R.id.goBtn).performClick();
        View print = screen.findViewById(R.id.printSectionLayout);
        assertTrue(AppTestSupport.waitFor(() -> print.getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.viewChallanButton).performClick();
        TextView amount = dialogWith(R.id.challanAmount).findViewById(R.id.challanAmount);
        assertTrue(AppTestSupport.waitFor(() -> "100".equals(amount.getText().toString())));
        screen.findViewById(R.id.printEcardBtn).performClick();
        assertEquals("application/pdf", started(Intent.ACTION_VIEW).getType());
        String card = read(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "getElectronicRationCardCheck.pdf"));
        // The e-card is built by the server from the card's data. Its text holds the card number
        // and a numbered member line.
        assertTrue(card.startsWith("%PDF") && card.contains("Ration Card No: " + CARD) && card.contains("2. Vinod Nair"));
    }

    /** PVCActivity: both card types chosen; the e-card prints, and the PVC card is ordered and printed. */
    @Test
    public void pvcCardIsOrderedAndPrintedBesideTheECard() throws Exception {
        PVCActivity screen = Robolectric.buildActivity(PVCActivity.class, new Intent(app, PVCActivity.class)).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> !screen.progressDialog.isShowing()));
        ((CheckBox) screen.findViewById(R.id.checkBoxPvc)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBoxEcard)).setChecked(true);
        screen.findViewById(R.id.submitCardOption).performClick();
        // With both card types checked, the PVC print button shows beside the e-card button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.printPvcButton).getVisibility());
        screen.findViewById(R.id.printEcardBtn).performClick();
        assertEquals("application/pdf", started(Intent.ACTION_VIEW).getType());
        assertTrue(read(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "getElectronicRationCardCheck.pdf"))
                .contains("Electronic Ration Card"));
        // Printing the e-card orders nothing. Only the PVC print adds a row to pvc_orders, which
        // is counted before and after.
        assertEquals(0, server.find("pvc_orders", "rc_no", CARD).length());
        screen.findViewById(R.id.printPvcButton).performClick();
        assertEquals("application/pdf", started(Intent.ACTION_VIEW).getType());
        assertTrue(read(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "getElectronicPvcCardCheck.pdf"))
                .contains("PVC Ration Card"));
        assertEquals(1, server.find("pvc_orders", "rc_no", CARD).length());
    }

    /** Pays on the page: TransTokenAdd, the gateway page in PaymentWebView, which ends where the gateway sends it. */
    private PaymentPage pay(PaymentPage page, String expectedEnd) throws Exception {
        page.findViewById(R.id.payButtonPressed).performClick();
        // Paying asks for confirmation first. Its YES adds the transaction token and starts
        // PaymentWebView with the gateway URL in getURL.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent gateway = started(PaymentWebView.class.getName());
        PaymentWebView web = Robolectric.buildActivity(PaymentWebView.class, gateway).setup().get();
        WebView view = web.findViewById(R.id.paymentWebview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(gateway.getStringExtra("getURL"), url);
        // The WebView follows the gateway page's refresh to where it ends (Robolectric's WebView fetches nothing).
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(fetch(url, null));
        assertTrue(refresh.find());
        assertEquals(expectedEnd, refresh.group(1));
        // Completes the first page load on the client, as a real WebView would before the refresh.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        // Loading the end URL is what makes the WebView's client start PaymentPage. The
        // transaction id it passes is the one this helper's only caller pays.
        view.loadUrl(refresh.group(1));
        Intent back = started(PaymentPage.class.getName());
        assertEquals("TXN1405000504", back.getStringExtra("transId"));
        // the page it ends on sends the WebView on: PaymentPage opens once, and the payment page closes
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/");
        assertTrue(web.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Returns the PaymentPage started from the gateway, so callers look up views on it, not on
        // the page they passed in.
        return Robolectric.buildActivity(PaymentPage.class, back).setup().get();
    }

    /** A session as eServicesActivity opens it (init.php), and the card number that the login stored. */
    private void session(String card) throws Exception {
        // The device id is AES-encrypted with the server's native key and IV values, then
        // Base64-encoded and form-encoded as init.php expects.
        byte[] device = CryptoUtils.aesEncrypt(server.nativeValues.get("getNativeiv").getBytes(),
                server.nativeValues.get("getNativeKey").getBytes(), "upload-test-device".getBytes());
        String body = "deviceID=" + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(device), "UTF-8");
        JSONObject data = new JSONObject(fetch(server.url() + "/rcMob/init.php", body)).getJSONObject("data");
        // The server's init key, IV and hash are stored under the preference names the service
        // screens use, along with the card number.
        prefs.edit().putString("member_keys", data.getString("initKey")).putString("servc_iv", data.getString("initIv"))
                .putString("servc_init_hash", data.getString("initHash")).putString("rc_no", card).apply();
    }

    /** UploadCertificate as a service screen starts it. */
    private UploadCertificate upload(String code, String applNo, String memberUrl, String name) {
        // Only the extras that a service screen sets are given. The new-card test adds the TSO and
        // district extras itself.
        Intent intent = new Intent(app, UploadCertificate.class).putExtra("functionCode", code)
                .putExtra("ApplicationNumber", applNo).putExtra("getMemberURL", memberUrl)
                .putExtra("activityName", name).putExtra("objections", "0");
        return Robolectric.buildActivity(UploadCertificate.class, intent).setup().get();
    }

    private JSONObject application(String applNo) throws Exception {
        // The first matching row. getJSONObject(0) throws when the application has no row.
        return server.find("applications", "appl_number", applNo).getJSONObject(0);
    }

    /** A choice in a spinner as the user makes it (its listener hears it once, when the spinner is laid out). */
    private static void choose(Spinner spinner, int position) {
        // Selecting without animation and then idling the main looper lets the spinner's listener
        // fire once, and any request it sends goes out before the next step.
        spinner.setSelection(position, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** The document picker: a tap on the attach field, the file chosen. */
    private void pick(Activity screen, File file) {
        pick(screen, Uri.fromFile(file));
    }

    private void pick(Activity screen, Uri document) {
        // A tap on the attach button must start an activity for result. The assertion fails if the
        // tap started nothing.
        screen.findViewById(R.id.uploadedButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(chooser);
        // The chooser's result is delivered with the document as the result intent's data, as a
        // picker returns it.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    private File pdf(String name, String content) throws Exception {
        // The file goes into the app's cache folder, where a file URI to it can be read back by
        // the screen.
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    /** The next started screen whose class or action is the given name (others started before it are skipped). */
    private Intent started(String name) throws InterruptedException {
        // A one-element array lets the lambda keep the match across the wait's repeated checks.
        Intent[] found = new Intent[1];
        assertTrue(name, AppTestSupport.waitFor(() -> {
            // Started intents are drained oldest first. Non-matching ones are consumed and lost,
            // and draining stops at the match, so intents started after it stay queued.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // An intent matches on its action, such as ACTION_VIEW, or on its component's
                // class name. Intents without a component can match only by action.
                if (name.equals(next.getAction()) || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The restarted upload screen as the app starts it (its lists laid out as each reply comes), once it has loaded. */
    private UploadCertificate open(Class<UploadCertificate> screen) throws InterruptedException {
        ActivityController<UploadCertificate> controller = Robolectric.buildActivity(screen, started(screen.getName()))
                .setup();
        // The screen counts as loaded once its progress dialog is no longer showing.
        assertTrue(AppTestSupport.waitFor(() -> !controller.get().progressDialog.isShowing()));
        return controller.get();
    }

    /** The latest showing dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so a dialog opened over another is the one found. Returns null
        // when no showing dialog holds the view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static boolean waitDialog(String text) throws InterruptedException {
        return AppTestSupport.waitFor(() -> {
            // Message dialogs are found through their text_dialog view, and the text must match
            // exactly.
            Dialog dialog = dialogWith(R.id.text_dialog);
            return dialog != null && text.equals(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        });
    }

    /** The button of the latest message dialog (DialogHelper). */
    private static void clickDialog() {
        // Clicks the button of the newest showing message dialog, then idles so that whatever the
        // dialog triggers, often a restart, runs before the next step.
        dialogWith(R.id.text_dialog).findViewById(R.id.btn_dialog).performClick();
        AppTestSupport.idle();
    }

    /** YES or NO of the latest showing confirmation. */
    private static void answer(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Confirmations may be framework or support AlertDialogs. Other dialogs give no button
            // and are passed over.
            Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                    : dialog instanceof android.support.v7.app.AlertDialog
                    ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : null;
            // The button must be visible, so a confirmation without the requested button is
            // skipped in favour of an older one.
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                AppTestSupport.idle();
                return;
            }
        }
        // Fails the test when no showing confirmation has the requested button.
        throw new AssertionError("no confirmation showing");
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps every byte to one character, so binary PDF bytes read back without loss.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With a form, setDoOutput makes the request a POST whose body is the UTF-8 form. Without
        // one it stays a GET.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            // The reply is decoded as UTF-8. init.php's JSON and the gateway page are both read
            // this way.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
