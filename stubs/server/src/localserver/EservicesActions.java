/*
 * Answers the e-services activities from LocalServer's in-memory store, after register adds the
 * records of eservices.json to it. The handlers cover the user login and registration, the Aadhaar
 * check that starts a registration, the forgotten password and user id, the hub's card status,
 * application and payment lists, the English-data save and approval, and the Aadhaar entry. Each
 * change a handler makes (a new user, a password, English names, an approval, a pending Aadhaar
 * number) is written into the stored records in place and lasts only while the server process
 * runs. State tied to one user, such as the logged-in user id or a pending password reset, is kept
 * in the session's values.
 */
package localserver;

import static localserver.LocalServer.first;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local server's actions for the e-services login and registration, the services hub, English
 * data and Aadhaar entry. Users and their passwords (table users) serve the citizen
 * login (LoginEServices) and the applicant login (LoginNewRationCard) alike: a citizen user holds a
 * card number (cardexist "Y"), an applicant user none.
 */
final class EservicesActions {

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private EservicesActions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("eservices.json");

        server.on("mobileApp_userlogin.php:new_user_login", (s, r) -> {
            JSONObject user = first(s.find("users", "user_id", r.get("user_id")));
            if (user == null || !user.optString("password").equals(r.get("password"))) {
                return LocalServer.error("Invalid User Id or Password");
            }
            r.session.values.put("user_id", user.getString("user_id"));
            boolean citizen = "Y".equals(user.optString("cardexist"));
            JSONObject reply = s.success(r.session, "").put("status", "Success");
            reply.put("rationcardno", citizen ? user.optString("rc_no") : "null");
            for (String name : new String[] {"district_code", "tso_code", "appl_no", "photo_id"}) {
                reply.put(name, citizen ? "null" : user.optString(name, "null"));
            }
            return reply;
        });

        server.on("mobileApp_userlogin.php:new_user_register", (s, r) -> {
            if (s.find("users", "user_id", r.get("rUserLogin")).length() > 0) {
                return LocalServer.error("Already Existing User_id");
            }
            if (!r.get("rPass").equals(r.get("rCPass"))) {
                return LocalServer.error("Password Mismatch");
            }
            boolean citizen = "Y".equals(r.get("cardexist"));
            if (citizen && s.find("members", "rc_no", r.get("rationCardNo"), "member_id", r.get("slno")).length() == 0) {
                return LocalServer.error("Member Not Found In Rationcard");
            }
            s.table("users").put(new JSONObject().put("user_id", r.get("rUserLogin")).put("password", r.get("rPass"))
                    .put("name", r.get("rName")).put("email", r.get("uEmail")).put("mobile", r.get("rMob"))
                    .put("cardexist", r.get("cardexist")).put("rc_no", citizen ? r.get("rationCardNo") : "null")
                    .put("tso_code", r.get("TsoList")).put("serial_no", r.get("slno"))
                    .put("district_code", citizen ? "null" : first(s.find("tsos", "destTSOCode", r.get("TsoList"))).optString("district_code")));
            return s.success(r.session, "Registration Successful");
        });

        // Registration starts from an Aadhaar number that a member of the card holds.
        server.on("validateAadhaar", (s, r) -> {
            JSONObject member = first(s.find("members", "rc_no", r.get("rcno"), "uid_no", r.get("uid_no")));
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcno")));
            if (member == null || card == null) {
                return LocalServer.error("Aadhaar Number Not Found In This Rationcard");
            }
            return s.success(r.session, new JSONObject().put("name_mal", member.optString("name_mal"))
                    .put("tso_code", card.optString("tso_code")).put("serialNo", member.optString("member_id")));
        });

        // The one-time code goes back in data.key (the app compares it itself); savePass then takes
        // a new password only for the user that this session asked a code for.
        server.on("forgotPass", (s, r) -> {
            JSONObject user = first(s.find("users", "user_id", r.get("userid"), "email", r.get("emailid")));
            if (user == null) {
                return LocalServer.error("Invalid User Id or Email Id");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            r.session.values.put("reset_user", user.getString("user_id"));
            return s.success(r.session, new JSONObject().put("key", code));
        });

        server.on("savePass", (s, r) -> {
            JSONObject user = first(s.find("users", "user_id", r.get("userid")));
            if (user == null || !r.get("userid").equals(r.session.values.get("reset_user"))) {
                return LocalServer.error("Invalid User Id");
            }
            if (r.get("pass").isEmpty() || !r.get("pass").equals(r.get("Cpass"))) {
                return LocalServer.error("Password Mismatch");
            }
            user.put("password", r.get("pass"));
            r.session.values.remove("reset_user");
            return s.success(r.session, "Password Changed");
        });

        server.on("forgotUser", (s, r) -> {
            JSONObject user = first(s.find("users", "email", r.get("emailid")));
            if (user == null) {
                return LocalServer.error("Email Id Not Registered");
            }
            return s.success(r.session, new JSONObject().put("user_id", user.getString("user_id")));
        });

        // The hub: card type and whether the card's English data is still to be given.
        server.on("services.php:serviceList", (s, r) -> {
            if (r.get("rcNo").isEmpty()) {
                // an applicant for a new card has none yet
                return s.success(r.session, "");
            }
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject english = first(s.find("english_data", "rc_no", r.get("rcNo")));
            boolean missing = english == null || !"0".equals(english.optString("approved"));
            return s.success(r.session, "").put("prior_nonprior", card.optString("card_type"))
                    .put("engStatus", missing ? "1" : "0");
        });

        server.on("HomePageApplication", (s, r) -> {
            JSONArray found = s.find("applications", "rc_no", r.get("rcNo"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                data.put(copy(found.getJSONObject(i), "appl_number", "transaction_id", "card_function_name",
                        "appl_date", "office_approved", "office_rejected", "usersubmit"));
            }
            return s.success(r.session, data.length() == 0 ? "false" : data);
        });

        // The applications paid under one transaction id (eServicesActivity, PaymentPage).
        server.on("getPaymentDetails", (s, r) -> {
            JSONArray found = s.find("applications", "transaction_id", r.get("TransID"));
            if (r.get("TransID").isEmpty() || found.length() == 0) {
                return new JSONObject().put("status", "fail").put("error_message", "Invalid Transaction Id");
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                JSONObject application = found.getJSONObject(i);
                data.put(copy(application, "fee_paid", "usersubmit", "doc_attached", "appl_number",
                        "card_function_name", "transaction_id").put("rcFull", application.optString("rc_no")));
            }
            return s.success(r.session, data);
        });

        server.on("mobileApp_EnglishData.php:getEnglishData", (s, r) -> {
            JSONObject english = first(s.find("english_data", "rc_no", r.get("rcNo")));
            if (english == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONArray members = s.find("members", "rc_no", r.get("rcNo"));
            JSONArray fmData = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                fmData.put(new JSONObject().put("serialNo", member.optString("member_id"))
                        .put("nameEng", member.optString("name_eng")).put("nameMal", member.optString("name_mal")));
            }
            return s.success(r.session, "")
                    .put("rcData", copy(english, "HouseNameEng", "AddrLocationEng", "HouseNameMal", "AddrLocationMal"))
                    .put("fmData", fmData).put("approved", english.optString("approved"))
                    .put("NewrcData", copy(english, "HouseNameEng", "AddrLocationEng"));
        });

        // serialNo and nameEng arrive comma-joined and in step (or both empty).
        server.on("mobileApp_EnglishData.php:saveEnglishData", (s, r) -> {
            JSONObject english = first(s.find("english_data", "rc_no", r.get("rcNo")));
            if (english == null || "0".equals(english.optString("approved"))) {
                return LocalServer.error(english == null ? "Rationcard Not Found" : "English Data Already Submitted");
            }
            english.put("HouseNameEng", r.get("HouseNameEng")).put("AddrLocationEng", r.get("AddrLocationEng"));
            String[] serials = r.get("serialNo").split(",", -1);
            String[] names = r.get("nameEng").split(",", -1);
            for (int i = 0; i < serials.length && i < names.length; i++) {
                JSONObject member = first(s.find("members", "rc_no", r.get("rcNo"), "member_id", serials[i]));
                if (member != null) {
                    member.put("name_eng", names[i].trim());
                }
            }
            return s.success(r.session, "");
        });

        // Submitting for approval needs the house name, the address and every member's English name.
        server.on("mobileApp_EnglishData.php:ApproveEnglishData", (s, r) -> {
            JSONObject english = first(s.find("english_data", "rc_no", r.get("rcNo")));
            boolean complete = english != null && !english.isNull("HouseNameEng") && !english.isNull("AddrLocationEng");
            JSONArray members = s.find("members", "rc_no", r.get("rcNo"));
            for (int i = 0; i < members.length(); i++) {
                complete &= !members.getJSONObject(i).optString("name_eng").isEmpty();
            }
            if (!complete) {
                return LocalServer.error("Save The English Details Of The House And All Members First");
            }
            english.put("approved", "0");
            return s.success(r.session, "");
        });

        server.on("mobileApp_adhaardetails.php:getAdhaar", (s, r) -> {
            JSONArray members = s.find("members", "rc_no", r.get("rcNo"));
            if (members.length() == 0) {
                return LocalServer.error("No Members Found");
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                JSONObject details = first(s.find("member_details", "rc_no", r.get("rcNo"), "member_id", member.optString("member_id")));
                data.put(copy(member, "member_id", "name_eng", "name_mal", "uid_auth", "uid_no", "uid_no_entry", "usersubmit")
                        .put("mem_id", member.optString("member_id")).put("nri", details == null ? "N" : details.optString("nri")));
            }
            return s.success(r.session, data);
        });

        // A new or corrected number waits as uid_no_entry; a member whose number is seeded keeps it.
        server.on("adhar_update_test.php:updateAdhaar", (s, r) -> {
            JSONObject member = first(s.find("members", "rc_no", r.get("rcNo"), "member_id", r.get("memberId")));
            if (member == null) {
                return LocalServer.error("Member Not Found");
            }
            if (!member.isNull("uid_no")) {
                return LocalServer.error("Aadhaar Number Already Seeded");
            }
            if (!r.get("uidNo").matches("\\d{12}")) {
                return LocalServer.error("Invalid Aadhaar Number");
            }
            member.put("uid_no_entry", r.get("uidNo")).put("usersubmit", "0");
            return s.success(r.session, "");
        });
    }

    /** The named fields of a record (a missing one as JSON null). */
    static JSONObject copy(JSONObject record, String... names) throws Exception {
        JSONObject copy = new JSONObject();
        for (String name : names) {
            copy.put(name, record.has(name) ? record.get(name) : JSONObject.NULL);
        }
        return copy;
    }
}
