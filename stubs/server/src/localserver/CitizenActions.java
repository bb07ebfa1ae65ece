/*
 * Registers handlers on a LocalServer that answer the app's citizen calls from tables seeded out
 * of citizen.json, so register must run before any request arrives. A row in the logins table
 * carries the login through its states. login adds the row in state otp with a fresh OTP, session
 * key and IV. cardData checks values encrypted with a key derived from that OTP and moves the row
 * to active. allApplications needs an active row and decrypts with that row's session key and IV.
 * logout moves the row to ended, after which cardData and logout fail. fileSearch, availed, shops
 * and notifications read their tables without looking at a login row.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/** The local server's actions for the citizen login, OTP, PIN session, logout, status search and the card holder's screens: card data, applications, availed rations, ration shops, notifications. */
final class CitizenActions {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Addresses this server hands out after the login (OTP check and card data, applications, logout). */
    static final String CARD_DATA = "/rcMob/mobileApp_cardData.php";
    static final String ALL_APPL = "/rcMob/mobileApp_allApplData.php";
    static final String LOGOUT = "/rcMob/mobileApp_logout.php";

    private CitizenActions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("citizen.json");
        server.on("/rcMob/mobileApp_login.php", CitizenActions::login);
        server.on(CARD_DATA, CitizenActions::cardData);
        server.on(ALL_APPL, CitizenActions::allApplications);
        server.on(LOGOUT, CitizenActions::logout);
        server.on("/rcMob/mobileApp_fileSearch.php", CitizenActions::fileSearch);
        server.on("/AndroidService/AppService/MobileApp/fetchRCData/", CitizenActions::availed);
        server.on("/ration_shop_details/index.php/ration_card/get_locations", CitizenActions::shops);
        server.on("getNotifications", CitizenActions::notifications);
    }

    /**
     * The card login (sendOption 1) and the OTP resend (sendOption 2), both under the init.php
     * session (rc_no arrives decrypted). Each records a fresh OTP in "logins" in place of the SMS.
     * The caller reads no new key, so the session key does not rotate.
     */
    static Object login(LocalServer server, LocalServer.Request request) throws Exception {
        if (request.session == null) {
            return new JSONObject().put("status", "error");
        }
        String rcNo = request.get("rc_no");
        if (request.get("sendOption").equals("2")) {
            JSONArray logins = server.find("logins", "userHash", request.get("userHash"), "rc_no", rcNo, "state", "otp");
            if (logins.length() == 0) {
                return new JSONObject().put("status", "error");
            }
            logins.getJSONObject(0).put("otp", newOtp());
            return new JSONObject().put("status", "success");
        }
        JSONArray cards = server.find("cards", "rc_no", rcNo);
        if (cards.length() == 0) {
            return new JSONObject().put("status", "rcinvalid");
        }
        JSONObject card = cards.getJSONObject(0);
        if (card.optString("status").equals("blocked")) {
            return new JSONObject().put("status", "blocked");
        }
        String mobile = card.optString("mobile");
        if (mobile.isEmpty()) {
            return new JSONObject().put("status", "mobnull");
        }
        JSONObject login = new JSONObject().put("userHash", LocalServer.randomHex(40)).put("rc_no", rcNo)
                .put("mobile", "******" + mobile.substring(mobile.length() - 4)).put("otp", newOtp())
                .put("deviceID", request.get("deviceID")).put("state", "otp")
                .put("sessionKey", LocalServer.randomText(32)).put("sessionIv", LocalServer.randomText(16));
        server.table("logins").put(login);
        JSONObject data = new JSONObject().put("mobile_no", login.getString("mobile"))
                .put("url", server.url() + CARD_DATA).put("userHash", login.getString("userHash"));
        return new JSONObject().put("status", "success").put("data", data);
    }

    /**
     * The OTP check (OTPActivity) and the card data (MainActivity): one reply for both. The fields
     * are encrypted with the key made from the OTP; the first right OTP opens the session.
     */
    static Object cardData(LocalServer server, LocalServer.Request request) throws Exception {
        JSONArray logins = server.find("logins", "userHash", request.get("userHash"));
        JSONObject login = logins.length() == 0 ? null : logins.getJSONObject(0);
        if (login == null || login.getString("state").equals("ended")) {
            return new JSONObject().put("status", "fail");
        }
        String key = sha256Hex(login.getString("otp")).substring(0, 32);
        String iv = sha256Hex(key).substring(0, 16);
        if (!login.getString("otp").equals(LocalServer.decryptWith(iv, key, request.get("otp")))) {
            return new JSONObject().put("status", "fail");
        }
        if (!login.getString("rc_no").equals(LocalServer.decryptWith(iv, key, request.get("rc_no")))) {
            return new JSONObject().put("status", "notverified");
        }
        JSONObject card = server.find("cards", "rc_no", login.getString("rc_no")).getJSONObject(0);
        if (card.optString("status").equals("blocked")) {
            return new JSONObject().put("status", "blocked");
        }
        if (card.optString("status").equals("surrendered")) {
            return new JSONObject().put("status", "nodata");
        }
        login.put("state", "active");
        JSONArray versions = server.table("app_versions");
        JSONObject data = new JSONObject().put("sessionKey", login.getString("sessionKey"))
                .put("sessionIv", login.getString("sessionIv")).put("userHash", login.getString("userHash"))
                .put("allApplData", server.url() + ALL_APPL).put("logout", server.url() + LOGOUT)
                .put("versionNo", versions.getJSONObject(versions.length() - 1).getString("versionNo"));
        JSONObject reply = new JSONObject().put("status", "success").put("data", data);
        String rcNo = card.getString("rc_no");
        JSONArray members = server.find("members", "rc_no", rcNo);
        reply.put("cardData", new JSONArray().put(new JSONObject().put("rc_no", rcNo)
                .put("card_type", card.optString("card_type")).put("totalmember", String.valueOf(members.length()))
                .put("ard_number", card.optString("ard_number")).put("tsoname", card.optString("tsoname"))
                .put("owner", card.optString("owner")).put("owner_photo", card.optString("owner_photo"))));
        JSONArray commodities = server.find("commodities", "card_type", card.optString("card_type"));
        reply.put("commodityData", pick(commodities, "quantity_entitle", "comm_code", "item_description"));
        if (members.length() > 0) {
            JSONArray family = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                family.put(new JSONObject().put("memberid", member.optString("member_id")).put("membername", member.optString("name_eng"))
                        .put("memberrelation", member.optString("relation")).put("memberage", member.optString("age"))
                        .put("membergender", member.optString("gender")).put("memberprofession", member.optString("profession"))
                        .put("memberincome", member.optString("income")).put("membernri", member.optString("nri")));
            }
            reply.put("familyData", family);
        }
        JSONArray applications = applications(server, rcNo);
        if (applications.length() > 0) {
            reply.put("recentApplData", new JSONArray().put(applications.get(applications.length() - 1)));
        }
        return reply;
    }

    /** Every application of the logged-in card; deviceID and rc_no come with the session key and IV. */
    static Object allApplications(LocalServer server, LocalServer.Request request) throws Exception {
        JSONArray logins = server.find("logins", "userHash", request.get("userHash"), "state", "active");
        if (logins.length() == 0) {
            return new JSONObject().put("status", "fail");
        }
        JSONObject login = logins.getJSONObject(0);
        String rcNo = LocalServer.decryptWith(login.getString("sessionIv"), login.getString("sessionKey"), request.get("rc_no"));
        if (!login.getString("rc_no").equals(rcNo)) {
            return new JSONObject().put("status", "notverified");
        }
        JSONArray applications = applications(server, rcNo);
        if (applications.length() == 0) {
            return new JSONObject().put("status", "nodata");
        }
        return new JSONObject().put("status", "success").put("allAppData", applications);
    }

    /** Ends the session of the userHash (Applock sends it alone, MainActivity with its card). */
    static Object logout(LocalServer server, LocalServer.Request request) throws Exception {
        JSONArray logins = server.find("logins", "userHash", request.get("userHash"));
        if (logins.length() == 0 || logins.getJSONObject(0).getString("state").equals("ended")) {
            return new JSONObject().put("status", "fail");
        }
        logins.getJSONObject(0).put("state", "ended");
        return new JSONObject().put("status", "success");
    }

    /** The status search: app_no comes encrypted with the native Key1/iv pair. */
    static Object fileSearch(LocalServer server, LocalServer.Request request) throws Exception {
        String appNo = LocalServer.decryptWith(server.nativeValues.get("getNativeiv"),
                server.nativeValues.get("getNativeKey1"), request.raw.get("app_no"));
        if (request.session == null || appNo == null) {
            return new JSONObject().put("status", "appinvalid");
        }
        JSONArray found = server.find("applications", "appl_number", appNo);
        if (found.length() == 0) {
            return new JSONObject().put("status", "error").put("appl_status", "");
        }
        JSONObject application = stages(found.getJSONObject(0));
        String rcNo = found.getJSONObject(0).optString("rc_no");
        JSONObject card = server.find("cards", "rc_no", rcNo).optJSONObject(0);
        JSONObject row = new JSONObject().put("applno", appNo).put("appldate", application.getString("app_date"))
                .put("rcardnumber", rcNo).put("name", card == null ? "" : card.optString("owner"))
                .put("service", application.getString("service_name"))
                .put("tsocode", card == null ? "" : card.optString("tso_code"))
                .put("tsoname", card == null ? "" : card.optString("tsoname"));
        for (String flag : new String[]{"entry", "verify", "approve", "issue", "reject"}) {
            row.put(flag, application.getString(flag));
        }
        String stage = "Received";
        if (row.getString("issue").equals("1")) {
            stage = "Issued";
        } else if (row.getString("approve").equals("1")) {
            stage = "Approved";
        } else if (row.getString("verify").equals("1")) {
            stage = "Pending for Approval";
        }
        return new JSONObject().put("status", "success").put("appl_status", stage).put("appData", new JSONArray().put(row));
    }

    /** GET prefix + card number: the rations the card availed, as transBean.transList. */
    static Object availed(LocalServer server, LocalServer.Request request) throws Exception {
        String rcNo = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONArray availed = server.find("availed", "rc_no", rcNo);
        if (availed.length() == 0) {
            return new JSONObject();
        }
        JSONArray list = pick(availed, "member_name", "month", "year", "commodity", "availed_qty");
        return new JSONObject().put("transBean", new JSONObject().put("transList", list));
    }

    /** The ration shops within dist km of lat/lng. */
    static Object shops(LocalServer server, LocalServer.Request request) throws Exception {
        double lat = Double.parseDouble(request.get("lat"));
        double lng = Double.parseDouble(request.get("lng"));
        double dist = Double.parseDouble(request.get("dist"));
        JSONArray shops = server.table("shops");
        JSONArray near = new JSONArray();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            double dLat = Math.toRadians(shop.getDouble("lattitude") - lat);
            double dLng = Math.toRadians(shop.getDouble("lagnitude") - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(shop.getDouble("lattitude"))) * Math.pow(Math.sin(dLng / 2), 2);
            if (6371 * 2 * Math.asin(Math.sqrt(a)) <= dist) {
                near.put(shop);
            }
        }
        return near;
    }

    /** services.php "getNotifications": the card's notifications (rcNo decrypted by the frame). */
    static Object notifications(LocalServer server, LocalServer.Request request) throws Exception {
        JSONArray found = server.find("notifications", "rc_no", request.get("rcNo"));
        if (found.length() == 0) {
            return LocalServer.error("Data not Found");
        }
        return server.success(request.session, new JSONObject())
                .put("NotificationData", pick(found, "msg_title", "msg_desc", "send_time"));
    }

    /** The card's applications in the order they were made, as the lists read them. */
    private static JSONArray applications(LocalServer server, String rcNo) throws Exception {
        JSONArray found = server.find("applications", "rc_no", rcNo);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            rows.put(stages(found.getJSONObject(i)));
        }
        return rows;
    }

    /**
     * A record of the shared applications table with its stage flags: entry is the final submit,
     * approve and reject the office's decision; verify and issue where the record has them.
     */
    private static JSONObject stages(JSONObject application) throws Exception {
        return new JSONObject().put("app_no", application.optString("appl_number"))
                .put("app_date", application.optString("appl_date")).put("service_name", application.optString("card_function_name"))
                .put("entry", application.optString("usersubmit", "0")).put("verify", application.optString("verify", "0"))
                .put("approve", application.optString("office_approved", "0")).put("issue", application.optString("issue", "0"))
                .put("reject", application.optString("office_rejected", "0"));
    }

    /** Copies the named fields of each record (as text). */
    private static JSONArray pick(JSONArray records, String... names) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject row = new JSONObject();
            for (String name : names) {
                row.put(name, records.getJSONObject(i).optString(name));
            }
            rows.put(row);
        }
        return rows;
    }

    private static String newOtp() {
        return String.valueOf(10000 + RANDOM.nextInt(90000));
    }

    static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
