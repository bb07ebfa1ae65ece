package localserver;

import static localserver.LocalServer.first;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * The local server's actions for certificate upload, submission, preview, payment, e-card and PVC card.
 * An application (table applications, shared with the e-services hub) is a draft until it is submitted: then it holds
 * a transaction id (one per application), fee_paid ("0" while its fee is owed), doc_attached ("1" once the signed
 * application is uploaded) and usersubmit ("1" once final submitted). Uploaded files are kept in table
 * uploaded_certificates; member "C" stands for the card. The payment gateway is a billing service: its stand-in page
 * ends on the failure address; it ends on the success address (and the fee counts as paid) only for a transaction that
 * code among the tests has put in table gateway_answers, which no action writes.
 */
final class UploadActions {

    /** The certificate code of the signed application. */
    static final String SIGNED = "45";

    private UploadActions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("upload.json");

        // The certificates a function code asks for: "submit" before, "final_submit" (the signed application) after
        // submission; code 1 asks for members' certificates first (opt 1), then the card's (opt 2).
        server.on("getCertificate", (s, r) -> {
            JSONArray data = new JSONArray();
            JSONArray all = s.table("certificates");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if ((c.optString("fun_code").equals(r.get("funCode")) || c.optString("fun_code").equals("*"))
                        && c.optString("activityType").equals(r.get("activityType"))
                        && (!c.has("opt") || c.optString("opt").equals(r.get("opt")))) {
                    data.put(new JSONObject().put("certificateCode", c.optString("certificateCode"))
                            .put("certificateName", c.optString("certificateName")));
                }
            }
            return s.success(r.session, data);
        });

        // The members a certificate may be uploaded for (code 5 and the others that use getMemUpload, code 18).
        server.on("getMemUpload", (s, r) -> members(s, r, "appData", "serialNo", "nameMal"));
        server.on("load_selectedMember", (s, r) -> members(s, r, "data", "serialNo", "memberName"));

        // Uploads. certfile is the Base64 of a PDF file.
        server.on("attachCard", (s, r) -> upload(s, r, r.get("funCode"), "C", "error_message"));
        server.on("attachCard_addtransfer", (s, r) -> upload(s, r, r.get("funCode"), "C", "error_message"));
        server.on("attachNoCard", (s, r) -> upload(s, r, r.get("funCode"), "C", "error_message"));
        server.on("attachMember", (s, r) -> upload(s, r, r.get("funCode"), r.get("slNo"), "error_message"));
        server.on("attachMemberNewRC", (s, r) -> upload(s, r, r.get("funCode"), r.get("slNo"), "errorMessage"));
        server.on("addCertificates_for_gnrl", (s, r) -> upload(s, r, "", "0".equals(r.get("slNo")) ? "C" : r.get("slNo"),
                "error_message"));

        server.on("certUploadMemGrid", (s, r) -> {
            JSONArray found = s.find("uploaded_certificates", "appl_number", r.get("applNo"));
            if (found.length() == 0) {
                return LocalServer.error("No Certificates Added");
            }
            JSONArray appData = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                JSONObject c = found.getJSONObject(i);
                appData.put(new JSONObject().put("memId", c.optString("mem_id")).put("certCode", c.optString("cert_code"))
                        .put("certName", c.optString("cert_name")));
            }
            return s.success(r.session, "").put("appData", appData);
        });

        server.on("viewCertificate_member", (s, r) -> {
            JSONObject c = first(s.find("uploaded_certificates", "appl_number", r.get("applNo"),
                    "mem_id", r.get("MemberId"), "cert_code", r.get("certificateCode")));
            if (c == null) {
                return LocalServer.error("Certificate Not Found");
            }
            return s.success(r.session, new JSONObject().put("certificate", c.getString("file")));
        });

        server.on("deleteCertificate_member", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
            JSONArray all = s.table("uploaded_certificates");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.optString("appl_number").equals(r.get("applNo")) && c.optString("mem_id").equals(r.get("MemberId"))
                        && c.optString("cert_code").equals(r.get("certificateCode"))) {
                    if (application != null && "1".equals(application.optString("usersubmit"))) {
                        return LocalServer.error("Application Already Final Submitted");
                    }
                    all.remove(i);
                    if (application != null && SIGNED.equals(c.optString("cert_code"))) {
                        application.put("doc_attached", "0");
                    }
                    return s.success(r.session, "");
                }
            }
            return LocalServer.error("Certificate Not Found");
        });

        // Whether the card's English data is still to be given: success names the card, else "No data found".
        server.on("englishData", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
            String rcNo = application == null ? "" : application.optString("rc_no");
            JSONObject english = first(s.find("english_data", "rc_no", rcNo));
            if (rcNo.isEmpty() || (english != null && "0".equals(english.optString("approved")))) {
                return LocalServer.error("No data found");
            }
            return s.success(r.session, new JSONObject().put("rationcardno", rcNo));
        });

        // The application as a PDF: the draft to read (printOption 1, "preview") or to sign (printOption 2, "print").
        LocalServer.Action preview = (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            List<String> lines = new ArrayList<>();
            lines.add("Application for " + application.optString("card_function_name"));
            lines.add("Application No: " + application.optString("appl_number"));
            lines.add("Ration Card No: " + application.optString("rc_no"));
            lines.add("Certificates attached:");
            JSONArray certificates = s.find("uploaded_certificates", "appl_number", r.get("applNo"));
            for (int i = 0; i < certificates.length(); i++) {
                lines.add("  " + certificates.getJSONObject(i).optString("cert_name"));
            }
            boolean print = "2".equals(r.get("printOption"));
            if (print) {
                lines.add("Signature of the applicant:");
            }
            return s.success(r.session, new JSONObject().put(print ? "print" : "preview", pdf(lines)));
        };
        server.on("previewData", preview);
        server.on("getPrint_service_add", preview);

        // Submission: the draft gets its transaction id; a fee that the function code carries is owed from now on.
        server.on("ApplicationSubmit", (s, r) -> submit(s, r, r.get("funCode"), r.get("applNo"), false));
        server.on("ApplicationNoCardSubmit", (s, r) -> submit(s, r, r.get("funCode"), r.get("applNo"), false));
        server.on("mobileApp_NewRC.php:Submit", (s, r) -> submit(s, r, r.get("fun_code"), r.get("app_no"), true));

        // The final submit of an application that owes nothing; the caller reads no new key.
        LocalServer.Action finalSubmit = (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
            String error = application == null || application.optString("transaction_id").isEmpty()
                    ? "Application Not Submitted" : !"1".equals(application.optString("doc_attached"))
                    ? "Signed Application Not Uploaded" : "0".equals(application.optString("fee_paid"))
                    ? "Please Complete The Payment" : null;
            if (error != null) {
                return LocalServer.error(error).put("accessdate", now());
            }
            application.put("usersubmit", "1");
            return new JSONObject().put("status", "success").put("accessdate", now());
        };
        server.on("finalSubmitData", finalSubmit);
        server.on("FinalSubmitNoCard", finalSubmit);

        server.on("GetTransID", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
            if (application == null || application.optString("transaction_id").isEmpty()) {
                return LocalServer.error("Application Not Submitted");
            }
            return s.success(r.session, "").put("Transid", application.getString("transaction_id"));
        });

        server.on("saveBilingual", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("app_no")));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            String status = application.has("bilingual") ? "update" : "save";
            application.put("bilingual", new JSONObject().put("house_name", r.get("house_name"))
                    .put("addr_location", r.get("addr_location")).put("owner_name", r.get("owner_name"))
                    .put("lang_two", r.get("lang_two")).put("serialNo", r.get("serialNo")).put("nameEng", r.get("nameEng")));
            return s.success(r.session, "").put("status", status);
        });

        // The bank account of a transferred member (code 22).
        server.on("getAccount_holders", (s, r) -> members(s, r, "data", "serialNo", "nameEng"));
        server.on("getBank_name", (s, r) -> s.success(r.session, s.table("banks")));
        server.on("getBank_district", (s, r) -> s.success(r.session, s.table("bank_districts")));
        server.on("getBank_branch", (s, r) -> {
            JSONArray found = s.find("bank_branches", "bankCode", r.get("bankCode"), "bankDist_code", r.get("distCode"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                JSONObject b = found.getJSONObject(i);
                data.put(new JSONObject().put("branchName", b.optString("branchName"))
                        .put("branchCode", b.optString("branchCode")).put("ifscCode", b.optString("ifscCode")));
            }
            return s.success(r.session, data);
        });
        server.on("saveBank", (s, r) -> {
            if (!r.get("account_no").matches("\\d{11,18}")) {
                return new JSONObject().put("status", "Account number length not correct");
            }
            if (!r.get("account_no").equals(r.get("account_no_cf"))) {
                return new JSONObject().put("status", "fail").put("error_message", "Account Number Mismatch");
            }
            if (s.find("members", "rc_no", r.get("rcNo"), "member_id", r.get("bank_holder")).length() == 0
                    || s.find("bank_branches", "bankCode", r.get("bank_name"), "branchCode", r.get("bank_branch")).length() == 0) {
                return new JSONObject().put("status", "fail").put("error_message", "Invalid Bank Details");
            }
            JSONObject account = first(s.find("bank_accounts", "appl_number", r.get("app_no"), "holder", r.get("bank_holder")));
            String status = account == null ? "save" : "update";
            if (account == null) {
                account = new JSONObject().put("appl_number", r.get("app_no")).put("holder", r.get("bank_holder"));
                s.table("bank_accounts").put(account);
            }
            account.put("rc_no", r.get("rcNo")).put("bank_code", r.get("bank_name")).put("dist_code", r.get("bank_district"))
                    .put("branch_code", r.get("bank_branch")).put("account_no", r.get("account_no"));
            return s.success(r.session, "").put("status", status);
        });

        // Payment: what a transaction owes, the gateway, the challan and the final submit of a paid application.
        server.on("getPaymentAmount", (s, r) -> {
            JSONArray applications = s.find("applications", "transaction_id", r.get("TransID"));
            if (r.get("TransID").isEmpty() || applications.length() == 0) {
                return LocalServer.error("Invalid Transaction Id");
            }
            JSONObject application = applications.getJSONObject(0);
            JSONObject card = first(s.find("cards", "rc_no", application.optString("rc_no")));
            String total = String.valueOf(owed(s, applications));
            JSONObject challan = first(s.find("challans", "trans_id", r.get("TransID")));
            return s.success(r.session, "").put("maincardcost", new JSONObject()
                    .put("rcFull", application.optString("rc_no")).put("cardType", card == null ? "" : card.optString("card_type"))
                    .put("costData", total).put("totalAmt", total)
                    .put("challanStatus", challan == null ? "N" : challan.optString("challanStatus")));
        });

        server.on("TransTokenAdd", (s, r) -> {
            JSONArray applications = s.find("applications", "transaction_id", r.get("TransID"));
            String error = r.get("TransID").isEmpty() || applications.length() == 0 ? "Invalid Transaction Id" : null;
            for (int i = 0; error == null && i < applications.length(); i++) {
                JSONObject application = applications.getJSONObject(i);
                error = !"1".equals(application.optString("doc_attached")) ? "Signed Application Not Uploaded"
                        : !"0".equals(application.optString("fee_paid")) ? "Payment Already Completed" : null;
            }
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            return s.success(r.session, "").put("geturl", s.url() + "/gateway/pay.php?TransID=" + r.get("TransID"));
        });

        server.on("/gateway/", (s, r) -> {
            String transId = r.get("TransID");
            JSONArray applications = s.find("applications", "transaction_id", transId);
            boolean paid = applications.length() > 0 && s.find("gateway_answers", "trans_id", transId).length() > 0;
            JSONObject challan = first(s.find("challans", "trans_id", transId));
            if (challan == null && applications.length() > 0) {
                JSONObject card = first(s.find("cards", "rc_no", applications.getJSONObject(0).optString("rc_no")));
                // a new card has none yet: its application's TSO
                String tsoCode = card == null ? applications.getJSONObject(0).optString("tso_code") : card.optString("tso_code");
                challan = new JSONObject().put("trans_id", transId).put("amount", String.valueOf(owed(s, applications)))
                        .put("tsoName", card == null ? Services2Actions.tsoName(s, tsoCode) : card.optString("tsoname"))
                        .put("office_code", tsoCode);
                s.table("challans").put(challan);
            }
            if (challan != null) {
                challan.put("challanStatus", paid ? "Y" : "P").put("status", paid ? "Success" : "Pending")
                        .put("chalantimestamp", now()).put("bank_code", paid ? "SBIN" : "")
                        .put("bankrefno", paid ? "BRN" + LocalServer.randomHex(10) : "");
            }
            for (int i = 0; paid && i < applications.length(); i++) {
                applications.getJSONObject(i).put("fee_paid", "1");
            }
            String end = s.url() + (paid ? "/rcMob/PaymentSuccess.php" : "/rcMob/PaymentFailed.php");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + end + "\"></head><body>Payment gateway</body></html>";
        });
        server.on("/rcMob/Payment", (s, r) -> "<html><body>" + (r.path.contains("Success") ? "Payment Successful"
                : "Payment Failed") + "</body></html>");

        server.on("ChallanDetails", (s, r) -> {
            JSONObject challan = first(s.find("challans", "trans_id", r.get("TransID")));
            if (challan == null) {
                return LocalServer.error("Challan Not Found");
            }
            JSONObject postdata = new JSONObject();
            for (String name : new String[] {"trans_id", "chalantimestamp", "status", "bankrefno", "amount", "bank_code",
                    "tsoName", "office_code"}) {
                postdata.put(name, challan.optString(name));
            }
            return s.success(r.session, "").put("postdata", postdata);
        });

        server.on("FinalSubmitPayment", (s, r) -> {
            JSONArray applications = s.find("applications", "transaction_id", r.get("TransID"));
            String error = r.get("TransID").isEmpty() || applications.length() == 0 ? "Invalid Transaction Id" : null;
            for (int i = 0; error == null && i < applications.length(); i++) {
                error = "0".equals(applications.getJSONObject(i).optString("fee_paid")) ? "Payment Not Completed" : null;
            }
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            for (int i = 0; i < applications.length(); i++) {
                applications.getJSONObject(i).put("usersubmit", "1");
            }
            return s.success(r.session, "");
        });

        // E-card and PVC card.
        server.on("getHouseSchemes", (s, r) -> s.success(r.session, s.table("house_schemes")));

        server.on("getPendingAppInTrans", (s, r) -> {
            JSONArray applications = s.find("applications", "transaction_id", r.get("TransID"));
            if (r.get("TransID").isEmpty() || applications.length() == 0) {
                return new JSONObject().put("status", "fail").put("error_message", "Invalid Transaction Id");
            }
            int pending = 0;
            JSONArray data = new JSONArray();
            for (int i = 0; i < applications.length(); i++) {
                JSONObject application = applications.getJSONObject(i);
                pending += "1".equals(application.optString("office_approved")) ? 0 : 1;
                data.put(new JSONObject().put("transaction_id", application.optString("transaction_id"))
                        .put("rcFull", application.optString("rc_no")).put("appl_number", application.optString("appl_number")));
            }
            return s.success(r.session, data).put("ApprovePending", String.valueOf(pending));
        });

        // printStatus checks the card before a print; option 2 orders the PVC card.
        server.on("printStatus", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null || !"active".equals(card.optString("status"))) {
                return LocalServer.error("Rationcard Not Active");
            }
            if ("2".equals(r.get("option"))) {
                s.table("pvc_orders").put(new JSONObject().put("rc_no", r.get("rcNo")).put("ordered", now()));
            }
            return s.success(r.session, "");
        });

        // The e-card of a card; with a transaction id (ECardPrint), only once its applications are paid and approved.
        server.on("Ecard_print", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            if (!"0".equals(r.get("trans_id"))) {
                JSONArray applications = s.find("applications", "transaction_id", r.get("trans_id"), "rc_no", r.get("rcNo"));
                boolean ready = applications.length() > 0;
                for (int i = 0; i < applications.length(); i++) {
                    JSONObject application = applications.getJSONObject(i);
                    ready &= "1".equals(application.optString("fee_paid")) && "1".equals(application.optString("office_approved"));
                }
                if (!ready) {
                    return LocalServer.error("Application Not Approved");
                }
            }
            return s.success(r.session, new JSONObject().put("print", pdf(cardLines(s, card, "Electronic Ration Card"))));
        });

        server.on("pvcrationcard_print", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null || s.find("pvc_orders", "rc_no", r.get("rcNo")).length() == 0) {
                return LocalServer.error("PVC Card Not Ordered");
            }
            return s.success(r.session, new JSONObject().put("print", pdf(cardLines(s, card, "PVC Ration Card"))));
        });
    }

    /**
     * The members of the card in rcNo that the application names in its entries (all the card's members where it names
     * none), in the list and field names the caller reads.
     */
    static Object members(LocalServer s, LocalServer.Request r, String list, String serial, String name) throws Exception {
        JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
        JSONArray entries = application == null ? null : application.optJSONArray("entries");
        JSONArray found = s.find("members", "rc_no", r.get("rcNo"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject member = found.getJSONObject(i);
            boolean named = entries == null || entries.length() == 0;
            for (int e = 0; !named && e < entries.length(); e++) {
                named = entries.getJSONObject(e).optString("serialNo").equals(member.optString("member_id"));
            }
            if (!named) {
                continue;
            }
            data.put(new JSONObject().put(serial, member.optString("member_id"))
                    .put(name, member.optString(name.equals("nameEng") ? "name_eng" : "name_mal")));
        }
        if (data.length() == 0) {
            return LocalServer.error("No Members Found");
        }
        return "data".equals(list) ? s.success(r.session, data) : s.success(r.session, "").put(list, data);
    }

    /**
     * Keeps an uploaded certificate of the application: a certificate that its function code asks for, for a member
     * of the card (or the card, "C"), a PDF file; the signed application only after submission, the others only before.
     */
    static Object upload(LocalServer s, LocalServer.Request r, String funCode, String memId, String failField)
            throws Exception {
        JSONObject application = first(s.find("applications", "appl_number", r.get("applNo")));
        if (application == null || (!r.get("rcNo").isEmpty() && !r.get("rcNo").equals(application.optString("rc_no")))) {
            return LocalServer.error("Application Not Found");
        }
        String code = funCode.isEmpty() ? application.optString("fun_code") : funCode;
        boolean signed = SIGNED.equals(r.get("certCode"));
        JSONObject certificate = null;
        JSONArray all = s.table("certificates");
        for (int i = 0; certificate == null && i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("certificateCode").equals(r.get("certCode"))
                    && (c.optString("fun_code").equals(code) || c.optString("fun_code").equals("*"))) {
                certificate = c;
            }
        }
        byte[] file;
        try {
            file = Base64.getMimeDecoder().decode(r.get("certfile"));
        } catch (IllegalArgumentException e) {
            file = new byte[0];
        }
        boolean submitted = !application.optString("transaction_id").isEmpty();
        String error = certificate == null ? "Invalid Certificate"
                : !new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF") ? "Please Upload PDF File"
                : signed != submitted ? (signed ? "Submit The Application First" : "Application Already Submitted")
                : !signed && !memId.equals("C") && !application.optString("rc_no").isEmpty()
                && s.find("members", "rc_no", application.optString("rc_no"), "member_id", memId).length() == 0
                ? "Invalid Member" : null;
        if (error != null) {
            return new JSONObject().put("status", "fail").put(failField, error);
        }
        String member = signed ? "C" : memId;
        JSONObject kept = first(s.find("uploaded_certificates", "appl_number", r.get("applNo"), "mem_id", member,
                "cert_code", r.get("certCode")));
        String status = kept == null ? "save" : "update";
        if (kept == null) {
            kept = new JSONObject().put("appl_number", r.get("applNo")).put("mem_id", member).put("cert_code", r.get("certCode"));
            s.table("uploaded_certificates").put(kept);
        }
        kept.put("cert_name", certificate.optString("certificateName")).put("file", r.get("certfile"));
        if (signed) {
            application.put("doc_attached", "1");
        }
        return s.success(r.session, "").put("status", status);
    }

    /**
     * Submits a draft: it must be the card's (where a card number is sent) and not yet submitted; code 22 asks for the
     * transferred member's bank account first ("alert") unless the applicant goes on without it (acc_check 1).
     */
    static Object submit(LocalServer s, LocalServer.Request r, String funCode, String applNo, boolean topLevel)
            throws Exception {
        JSONObject application = first(s.find("applications", "appl_number", applNo));
        if (application == null || (!r.get("rcNo").isEmpty() && !r.get("rcNo").equals(application.optString("rc_no")))) {
            return LocalServer.error("Application Not Found").put("accessdate", now());
        }
        if (!application.optString("transaction_id").isEmpty()) {
            return LocalServer.error("Application Already Submitted").put("accessdate", now());
        }
        if ("22".equals(funCode) && !"1".equals(r.get("acc_check"))
                && s.find("bank_accounts", "appl_number", applNo).length() == 0) {
            return new JSONObject().put("status", "alert").put("accessdate", now()).put("data",
                    new JSONObject().put("alertMessage", "Bank Account Of The Transferred Member Is Not Added"));
        }
        JSONObject service = first(s.find("function_codes", "fun_code", funCode));
        String transId = "TXN" + applNo;
        application.put("transaction_id", transId).put("fun_code", funCode).put("usersubmit", "0").put("doc_attached", "0")
                .put("fee_paid", service != null && Integer.parseInt(service.optString("fee", "0")) > 0 ? "0" : "1")
                .put("office_approved", "0").put("office_rejected", "0")
                .put("appl_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (!r.get("memberStatus").isEmpty()) {
            application.put("member_status", r.get("memberStatus"));
        }
        if (application.optString("card_function_name").isEmpty() && service != null) {
            application.put("card_function_name", service.optString("name"));
        }
        if (topLevel) {
            return s.success(r.session, "").put("accessdate", now()).put("applNo", applNo).put("Trans_id", transId);
        }
        return s.success(r.session, new JSONObject().put("applNo", applNo).put("Trans_id", transId)).put("accessdate", now());
    }

    /** The fees that the applications of one transaction owe together. */
    static int owed(LocalServer s, JSONArray applications) throws Exception {
        int total = 0;
        for (int i = 0; i < applications.length(); i++) {
            JSONObject service = first(s.find("function_codes", "fun_code", applications.getJSONObject(i).optString("fun_code")));
            total += service == null ? 0 : Integer.parseInt(service.optString("fee", "0"));
        }
        return total;
    }

    static List<String> cardLines(LocalServer s, JSONObject card, String title) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        lines.add("Ration Card No: " + card.optString("rc_no"));
        lines.add("Card Holder: " + card.optString("owner"));
        lines.add("Card Type: " + card.optString("card_type"));
        lines.add("Taluk Supply Office: " + card.optString("tsoname"));
        lines.add("Members:");
        JSONArray members = s.find("members", "rc_no", card.optString("rc_no"));
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            lines.add("  " + member.optString("member_id") + ". " + member.optString("name_eng"));
        }
        return lines;
    }

    /** A one-page PDF (Helvetica, one text line per entry; other than printable ASCII shows as "?"), Base64. */
    static String pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
            "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
