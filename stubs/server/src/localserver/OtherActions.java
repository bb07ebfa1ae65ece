/*
 * Serves the card conversion (function code 55), rice requests, ration give-up and shop rating
 * actions, each handler looking up rows with find and first and answering either a success reply
 * or a fail or error object. Conversion saves go into the draft's details: CSave writes the card's
 * answers and creates the application when no number is sent, and FamilySave writes one member's
 * answers. LoadDetails lays those saved answers over each member's "N" defaults. A rice request
 * stores one row per code under one shared time, and that time picks out the last request. A
 * give-up needs an unused code stored under its trans_no. getRating reads the TSO that ardlist put
 * in the session.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static localserver.LocalServer.first;
import static localserver.UploadActions.now;

/**
 * The local server's actions for the screens of other versions that are started alone: card conversion
 * (RCConversion, function code 55), rice requirement (RequirementUpload), giving up rations (GiveUpRation) and the
 * rating of ration shops (RateARD). The signed upload (DirectSignedActivity) and the PVC payment page use
 * UploadActions' actions.
 *
 * A conversion is an application (table applications) whose "details" keep the card's answers under the carddata
 * names that LoadDetails answers, and each member's answers under the familydata names. A rice request is kept as one
 * record per rice type (table rice_requests); a new one is taken only more than 90 days after the last. A card gives
 * up its rations (require_ration "N") or takes them back ("Y") with a one-time code (table giveup_otps). A card rates
 * the shops (ARDs) of its TSO, once each (table fps_ratings).
 */
final class OtherActions {

    private static final String CONVERSION = "mobileApp_rcConversion.php:";
    private static final String SERVICES = "services.php:";
    /** The carddata names that the screen reads with getString, each always answered. */
    private static final String[] CARD_KEYS = {"electrified", "ele_section_code", "ele_consumer_no", "drinkwater_project",
        "water_consumerno", "familymember_tax_payee", "member_own_4wheerler", "vehicle_registraton_nos",
        "member_own_4wheerler_taxi", "tribe_code", "land_for_house", "land_in_cents", "own_house", "house_type",
        "house_size_sqft", "purambooku", "waterfacility_available", "toilet", "house_acquire_scheme", "housescheme_code",
        "family_bpl2009list_inc"};
    /** The familydata names of a member's answers, with what they are before the member is saved. */
    private static final String[] MEMBER_KEYS = {"income_taxpayee", "apna", "phys_mental_disorder", "autism", "widow",
        "dependent", "deadly_disease", "bed_ridden"};

    private OtherActions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("other.json");
        registerConversion(server);
        registerRice(server);
        registerGiveUp(server);
        registerRating(server);
    }

    static void registerConversion(LocalServer server) {
        // The card's conversion: its state, the card's answers (a new one has none, number "0") and the members.
        server.on(CONVERSION + "LoadDetails", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = null;
            JSONArray all = s.find("applications", "rc_no", r.get("rcNo"), "fun_code", "55");
            for (int i = 0; i < all.length(); i++) {
                application = all.getJSONObject(i);
            }
            boolean approved = application != null && "1".equals(application.optString("office_approved"));
            boolean rejected = application != null && "1".equals(application.optString("office_rejected"));
            boolean submitted = application != null && !application.optString("transaction_id").isEmpty();
            JSONObject details = application == null ? new JSONObject() : application.getJSONObject("details");
            JSONObject carddata = new JSONObject(details.toString());
            carddata.remove("members");
            for (String key : CARD_KEYS) {
                carddata.put(key, details.optString(key));
            }
            carddata.put("appl_number", application == null || approved || rejected ? "0" : application.getString("appl_number"))
                    .put("prior_nonprior", card.optString("card_type"));
            if (submitted) {
                carddata.put("submitted_date", application.optString("appl_date"));
            }
            JSONArray family = new JSONArray();
            JSONArray members = s.find("members", "rc_no", r.get("rcNo"));
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                JSONObject row = new JSONObject().put("serial_no", member.optString("member_id"))
                        .put("name_mal", member.optString("name_mal")).put("profession_name", member.optString("profession_name"))
                        .put("month_income", member.optString("month_income")).put("widow_code", "")
                        .put("selfgov_body_name", "").put("asraya_slno", "").put("disease_name", "");
                for (String key : MEMBER_KEYS) {
                    row.put(key, "N");
                }
                JSONObject saved = details.has("members") ? details.getJSONObject("members").optJSONObject(member.optString("member_id")) : null;
                for (Iterator<String> keys = saved == null ? new ArrayList<String>().iterator() : saved.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, saved.get(key));
                }
                family.put(row);
            }
            String status = application == null ? "null" : approved ? "Approved" : rejected ? "Application Rejected"
                    : !submitted ? "Entered" : "1".equals(application.optString("usersubmit")) ? "Final Submitted Application"
                    : "Submitted Application";
            JSONObject reply = s.success(r.session, "").put("appStatus", status).put("carddata", carddata).put("familydata", family)
                    .put("objections", application == null ? "0" : application.optString("objections", "0"));
            if (application != null && application.has("edit_incomplete")) {
                reply.put("edit_incomplete", application.optString("edit_incomplete"))
                        .put("remark_incomplete", application.optString("remark_incomplete"));
            }
            return reply;
        });

        // The card's answers: a new application (no number) or the card's draft; codes from the lists the screen loads.
        server.on(CONVERSION + "CSave", (s, r) -> {
            String rcNo = r.get("current_rcNo");
            JSONObject card = first(s.find("cards", "rc_no", rcNo));
            JSONObject application = r.get("appl_number").isEmpty() ? null : draft(s, rcNo, r.get("appl_number"));
            JSONObject section = first(s.find("electricity_sections", "sectionCode", r.get("electric_id")));
            section = section != null ? section : first(s.find("electric_sections", "sectionCode", r.get("electric_id")));
            JSONObject body = first(s.find("local_bodies", "pdsLbcode", r.get("bpl_place")));
            JSONObject bplMember = first(s.find("members", "rc_no", rcNo, "member_id", r.get("bpl_name")));
            String error = card == null ? "Rationcard Not Found"
                    : !r.get("appl_number").isEmpty() && application == null ? "Application Not Found Or Already Submitted"
                    : yes(r, "ec_check") && (section == null || r.get("consumer_no").isEmpty()) ? "Invalid Electricity Details"
                    : yes(r, "house_status") && (s.find("house_types", "houseCode", r.get("house_type")).length() == 0
                    || !r.get("house_area").matches("\\d+")) ? "Invalid House Details"
                    : yes(r, "land_check") && !(r.get("land_acre") + r.get("land_cent")).matches("\\d+") ? "Invalid Land Area"
                    : s.find("tribes", "tribe_code", r.get("family_tribe")).length() == 0 ? "Invalid Family Tribe"
                    : yes(r, "house_scheme") && s.find("house_schemes", "houseSchemeCode", r.get("house_scheme_id")).length() == 0
                    ? "Invalid House Scheme" : yes(r, "vehicle_ys") && r.get("txtVreg").isEmpty() ? "Enter The Vehicle Number"
                    : yes(r, "bpl_include") && (s.find("bank_districts", "bankDist_code", r.get("bpl_dist")).length() == 0
                    || body == null || bplMember == null || r.get("bpl_slno").isEmpty()) ? "Invalid BPL Details" : null;
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            String status = application == null ? "save" : "update";
            if (application == null) {
                application = new JSONObject().put("rc_no", rcNo).put("fun_code", "55").put("transaction_id", "")
                        .put("card_function_name", "Rationcard Conversion").put("details", new JSONObject())
                        .put("appl_number", nextNumber(s, card.optString("tso_code"))).put("appl_date", LocalDate.now().toString())
                        .put("usersubmit", "0").put("office_approved", "0").put("office_rejected", "0");
                s.table("applications").put(application);
            }
            int cents = yes(r, "land_check") ? number(r.get("land_acre")) * 100 + number(r.get("land_cent")) : 0;
            application.getJSONObject("details").put("electrified", r.get("ec_check")).put("ele_section_code", r.get("electric_id"))
                    .put("ele_sec_name", section == null ? "" : section.optString("sectionName")).put("ele_consumer_no", r.get("consumer_no"))
                    .put("own_house", r.get("house_status")).put("house_type", r.get("house_type")).put("house_size_sqft", r.get("house_area"))
                    .put("land_for_house", r.get("land_check")).put("land_in_cents", cents == 0 ? "" : String.valueOf(cents))
                    .put("member_own_4wheerler", r.get("vehicle_ys")).put("member_own_4wheerler_taxi", r.get("vehicle_taxi"))
                    .put("vehicle_registraton_nos", r.get("txtVreg")).put("tribe_code", r.get("family_tribe"))
                    .put("purambooku", r.get("puampokku_ys")).put("waterfacility_available", r.get("water_500_ys"))
                    .put("toilet", r.get("toilet_ys")).put("house_acquire_scheme", r.get("house_scheme"))
                    .put("housescheme_code", r.get("house_scheme_id")).put("family_bpl2009list_inc", r.get("bpl_include"))
                    .put("bpl_district", r.get("bpl_dist")).put("selfgov_body_name", body == null ? "" : body.optString("urbannamemal"))
                    .put("bpl_member_serialno", r.get("bpl_name")).put("member_name", bplMember == null ? "" : bplMember.optString("name_mal"))
                    .put("bpllist_serialno", r.get("bpl_slno"));
            return s.success(r.session, "").put("status", status);
        });

        // One member's answers on the card's draft.
        server.on(CONVERSION + "FamilySave", (s, r) -> {
            String rcNo = r.get("current_rcNo");
            JSONObject application = draft(s, rcNo, r.get("appl_number"));
            JSONObject member = first(s.find("members", "rc_no", rcNo, "member_id", r.get("sl_no")));
            JSONObject profession = first(s.find("professions", "professionCode", r.get("id_profession")));
            JSONObject widow = first(s.find("widow_types", "widowCode", r.get("widow_type")));
            JSONObject disease = first(s.find("diseases", "diseaseCode", r.get("d_disease_type")));
            JSONObject body = first(s.find("local_bodies", "pdsLbcode", r.get("aasraya_lbcode")));
            String error = application == null ? "Application Not Found Or Already Submitted"
                    : member == null ? "Member Not Found" : profession == null ? "Invalid Profession"
                    : !r.get("income_amount").matches("\\d+") ? "Invalid Monthly Income"
                    : yes(r, "widow_ys") && widow == null ? "Invalid Widow Type"
                    : yes(r, "d_disease_ys") && disease == null ? "Invalid Disease"
                    : yes(r, "aasraya_ys") && (body == null || r.get("aasraya_idno").isEmpty()) ? "Invalid Asraya Details" : null;
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            JSONObject details = application.getJSONObject("details");
            JSONObject members = details.has("members") ? details.getJSONObject("members") : new JSONObject();
            String status = members.has(r.get("sl_no")) ? "update" : "save";
            members.put(r.get("sl_no"), new JSONObject().put("profession_name", profession.optString("professionDesc"))
                    .put("month_income", r.get("income_amount")).put("income_taxpayee", r.get("incometax_ys"))
                    .put("apna", r.get("annapoorna")).put("phys_mental_disorder", r.get("mental_ys")).put("autism", r.get("autism_ys"))
                    .put("widow", r.get("widow_ys")).put("widow_code", widow == null ? "" : widow.optString("widowCode"))
                    .put("deadly_disease", r.get("d_disease_ys")).put("disease_name", disease == null ? "" : disease.optString("diseaseName"))
                    .put("dependent", r.get("aasraya_ys")).put("selfgov_body_name", body == null ? "" : body.optString("urbannamemal"))
                    .put("asraya_slno", r.get("aasraya_idno")).put("bed_ridden", r.get("depends_ys")).put("trans_gender", r.get("trans_gender")));
            details.put("members", members).put("familymember_tax_payee", members.toString().contains("\"income_taxpayee\":\"Y\"") ? "Y" : "N");
            return s.success(r.session, "").put("status", status);
        });

        // The office returned the application as incomplete: reopened as a draft.
        server.on(CONVERSION + "editIncomplete", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("appl_number"), "rc_no", r.get("rcNo"),
                    "fun_code", "55", "objections", "1", "edit_incomplete", "1"));
            if (application == null) {
                return LocalServer.error("Application Is Not Returned For Editing");
            }
            application.put("objections", "0").put("edit_incomplete", "0").put("transaction_id", "");
            return s.success(r.session, "");
        });

        server.on(CONVERSION + "getPreview", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("appl_number"), "rc_no", r.get("rcNo"),
                    "fun_code", "55"));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            JSONObject details = application.getJSONObject("details");
            List<String> lines = new ArrayList<>();
            lines.add("Application for Rationcard Conversion");
            lines.add("Application No: " + application.getString("appl_number"));
            lines.add("Ration Card No: " + application.getString("rc_no"));
            for (String key : CARD_KEYS) {
                lines.add(key + ": " + details.optString(key));
            }
            JSONObject members = details.optJSONObject("members");
            for (Iterator<String> serials = members == null ? new ArrayList<String>().iterator() : members.keys(); serials.hasNext(); ) {
                String serial = serials.next();
                lines.add("Member " + serial + ": " + members.getJSONObject(serial).optString("profession_name") + ", income "
                        + members.getJSONObject(serial).optString("month_income"));
            }
            return s.success(r.session, new JSONObject().put("print", UploadActions.pdf(lines)));
        });
    }

    static void registerRice(LocalServer server) {
        server.on(SERVICES + "loadRiceTypes", (s, r) -> s.find("cards", "rc_no", r.get("rcNo")).length() == 0
                ? LocalServer.error("Rationcard Not Found") : s.success(r.session, s.table("rice_types")));

        // The card's last request: its rice types, each with the time it was entered.
        server.on(SERVICES + "loadItemrequest", (s, r) -> {
            JSONArray requests = s.find("rice_requests", "rc_no", r.get("rcNo"));
            if (requests.length() == 0) {
                return LocalServer.error("Data not Found");
            }
            String last = requests.getJSONObject(requests.length() - 1).getString("entered_time");
            JSONArray appData = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject type = first(s.find("rice_types", "rice_code", request.getString("item_code")));
                if (request.getString("entered_time").equals(last)) {
                    appData.put(new JSONObject().put("entered_time", last).put("item_code", request.getString("item_code"))
                            .put("rice_description", type == null ? "" : type.optString("rice_description")));
                }
            }
            return s.success(r.session, "").put("appData", appData);
        });

        server.on(SERVICES + "saveMobitem", (s, r) -> {
            JSONArray requests = s.find("rice_requests", "rc_no", r.get("rcNo"));
            String last = requests.length() == 0 ? null : requests.getJSONObject(requests.length() - 1).getString("entered_time");
            String[] codes = r.get("item_code").split(",");
            String error = s.find("cards", "rc_no", r.get("rcNo")).length() == 0 ? "Rationcard Not Found"
                    : last != null && ChronoUnit.DAYS.between(LocalDate.parse(last.substring(0, 10)), LocalDate.now()) <= 90
                    ? "A New Request Is Taken Only 90 Days After The Last One" : null;
            for (int i = 0; error == null && i < codes.length; i++) {
                error = s.find("rice_types", "rice_code", codes[i]).length() == 0 ? "Invalid Rice Type" : null;
            }
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            String time = now();
            for (String code : codes) {
                s.table("rice_requests").put(new JSONObject().put("rc_no", r.get("rcNo")).put("item_code", code).put("entered_time", time));
            }
            return s.success(r.session, "");
        });
    }

    /**
     * require_ration of a card is "N" once it has given up its rations. getgiveupcard answers what the request would
     * make of it: "N" (give up) for a card that takes rations, "Y" (take back) for one that gave them up.
     */
    static void registerGiveUp(LocalServer server) {
        server.on(SERVICES + "getgiveupcard", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            boolean givenUp = "N".equals(card.optString("require_ration"));
            JSONObject owner = new JSONObject().put("ard_no", card.optString("ard_number")).put("mobile_no", card.optString("mobile"))
                    .put("require_ration", givenUp ? "Y" : "N").put("owner_name", card.optString("owner"))
                    .put("priority_type", card.optString("card_type"))
                    .put("current_status", givenUp ? "Ration Given Up" : "Receiving Ration");
            return s.success(r.session, new JSONObject().put("owner_datas", new JSONArray().put(owner)));
        });

        // The code goes to the card's mobile number (kept here as that message would carry it).
        server.on(SERVICES + "giveupSendotp", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null || card.optString("mobile").isEmpty()) {
                return LocalServer.error("Mobile Number Not Found");
            }
            String otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            String transNo = "GU" + LocalServer.randomHex(10);
            s.table("giveup_otps").put(new JSONObject().put("trans_no", transNo).put("rc_no", r.get("rcNo"))
                    .put("mobile", card.optString("mobile")).put("otp", otp).put("used", "0"));
            return s.success(r.session, new JSONObject().put("key", otp).put("trans_no", transNo));
        });

        server.on(SERVICES + "savegiveup", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rationcardno")));
            JSONObject otp = first(s.find("giveup_otps", "trans_no", r.get("trans_no"), "rc_no", r.get("rationcardno"), "used", "0"));
            String error = card == null ? "Rationcard Not Found"
                    : otp == null || !otp.getString("otp").equals(r.get("secretcode")) ? "Invalid OTP"
                    : !r.get("mobno").equals(card.optString("mobile")) || !r.get("ard_no").equals(card.optString("ard_number"))
                    ? "Card Details Do Not Match"
                    : !r.get("giveup").equals("N".equals(card.optString("require_ration")) ? "Y" : "N") ? "Invalid Request" : null;
            if (error != null) {
                return LocalServer.error(error);
            }
            otp.put("used", "1");
            card.put("require_ration", r.get("giveup"));
            s.table("giveup_requests").put(new JSONObject().put("rc_no", r.get("rationcardno")).put("giveup", r.get("giveup"))
                    .put("trans_no", r.get("trans_no")).put("entered_time", now()));
            return s.success(r.session, "");
        });
    }

    static void registerRating(LocalServer server) {
        // The ARDs of a TSO. RateARD names it by the district and the TSO within it (card number characters 1-2 and
        // 3-4), the other screens by the whole TSO code; Part A's save checks its ARD by the same TSO. The TSO is kept
        // with the session for getRating, which names nothing.
        server.on("mobileApp_add_transsfered_card.php:ardlist", (s, r) -> {
            String tso = NewCardActions.ardTso(r);
            r.session.values.put("ardTso", tso);
            JSONArray ards = s.find("ards", "tso_code", tso);
            JSONArray data = new JSONArray();
            for (int i = 0; i < ards.length(); i++) {
                data.put(new JSONObject().put("ard_no", ards.getJSONObject(i).optString("ard_no")));
            }
            return s.success(r.session, data);
        });

        // The ratings of the shops of the TSO that the session asked for.
        server.on(SERVICES + "getRating", (s, r) -> {
            String tso = r.session.values.get("ardTso");
            JSONArray ratings = s.find("fps_ratings", "tso_code", tso == null ? "" : tso);
            return ratings.length() == 0 ? LocalServer.error("Data not Found") : s.success(r.session, "").put("appData", ratings);
        });

        server.on(SERVICES + "getFeedback", (s, r) -> s.find("cards", "rc_no", r.get("rcNo")).length() == 0
                ? LocalServer.error("Rationcard Not Found") : s.success(r.session, s.table("rating_comments")));

        // A card's rating of a shop of its TSO, with a comment or none ("0"); a second one replaces the first.
        server.on(SERVICES + "saveRating", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            JSONObject comment = first(s.find("rating_comments", "comment_code", r.get("fps_comment")));
            double rate = r.get("fps_rate").matches("\\d(\\.\\d+)?") ? Double.parseDouble(r.get("fps_rate")) : 0;
            String error = card == null ? "Rationcard Not Found"
                    : s.find("ards", "tso_code", card.optString("tso_code"), "ard_no", r.get("ard_no")).length() == 0 ? "Invalid ARD"
                    : comment == null && !r.get("fps_comment").equals("0") ? "Invalid Comment"
                    : rate <= 0 || rate > 5 ? "Invalid Rating" : null;
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            JSONObject rating = first(s.find("fps_ratings", "rcNo", r.get("rcNo"), "ard_no", r.get("ard_no")));
            String status = rating == null ? "save" : "update";
            if (rating == null) {
                rating = new JSONObject().put("rcNo", r.get("rcNo")).put("ard_no", r.get("ard_no"));
                s.table("fps_ratings").put(rating);
            }
            rating.put("tso_code", card.optString("tso_code")).put("fps_rating", r.get("fps_rate"))
                    .put("comment_code", r.get("fps_comment")).put("comment_desc", comment == null ? "" : comment.optString("comment_desc"))
                    .put("entered_time", now());
            return s.success(r.session, "").put("status", status);
        });
    }

    /** The card's conversion application of that number, while it is a draft (not submitted); else null. */
    static JSONObject draft(LocalServer s, String rcNo, String applNo) throws Exception {
        JSONObject application = first(s.find("applications", "appl_number", applNo, "rc_no", rcNo, "fun_code", "55"));
        return application == null || !application.optString("transaction_id").isEmpty() ? null : application;
    }

    /** The first free application number of a TSO: TSO code and a six-digit serial. */
    static String nextNumber(LocalServer s, String tsoCode) throws Exception {
        int n = 1;
        while (s.find("applications", "appl_number", tsoCode + String.format("%06d", n)).length() > 0) {
            n++;
        }
        return tsoCode + String.format("%06d", n);
    }

    static boolean yes(LocalServer.Request r, String name) {
        return "Y".equals(r.get(name));
    }

    static int number(String text) {
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }
}
