/*
 * Answers app requests for several card services by registering handlers on LocalServer under
 * script-and-action keys, after register seeds the tables from services3.json. Save handlers pick
 * the first failing check from a chain of conditional expressions and fall back to
 * Services2Actions.refusal when every check passes. Only then do they fetch or create the draft
 * with Services2Actions.draft and write the request's fields onto it, or onto its per-member or
 * per-attribute entries. Read handlers rebuild the screen's view from the current application by
 * joining entry codes against lookup tables such as states, reasons, tsos and general_attributes,
 * then wrap the result with Services2Actions.state. The handlers keep no state of their own:
 * whatever they read or change lives in the server's tables, so a later read sees what an earlier
 * save wrote, while helpers such as reasonDesc and ward give an empty string when a lookup misses
 * and orNull sends JSON null in place of an empty array.
 */
package localserver;

import static localserver.LocalServer.first;
import static localserver.LocalServer.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The local server's actions for member reduction (function code 3), surrender of the card (8), general details (19),
 * transfer of the card (20) and transfer of members (22). Applications, their states and the refusal of a
 * new draft while another application of the card is pending follow Services2Actions: one entry per member for codes
 * 3 and 22, one per attribute (and member) for code 19, fields for codes 8 and 20. A reduced member who holds the
 * card's bank account (table card_bank_accounts) asks for a new account holder (the bank step). The destination TSOs
 * are those of table tsos other than the card's own; a TSO of table cards is known too.
 */
final class Services3Actions {

    private static final String COMMON = "mobileApp_commonFunction_latest.php:";
    private static final String GENERAL = "mobileApp_generalDetails.php:";
    /** The yes/no list of each card attribute that has one. */
    private static final List<String> YES_NO = Arrays.asList("16:eleYorN", "17:waterYorN", "18:houseYorN",
            "19:welfareYorN", "20:vehicleYorN", "22:landYorN", "23:ownhouseYorN");

    private Services3Actions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("services3.json");
        registerReduction(server);
        registerSurrender(server);
        registerTransfers(server);
        registerGeneral(server);
    }

    /** Member reduction (3): a member leaves the card with a reason; reason 3 (another state) names state and place. */
    static void registerReduction(LocalServer server) {
        server.on("mobileApp_reductionMem.php:allMember", (s, r) -> {
            String rcNo = r.get("rcNo");
            JSONObject application = Services1Actions.current(s, rcNo, "3");
            JSONObject reply = Services2Actions.state(s.success(r.session, ""), application);
            JSONArray appData = new JSONArray();
            for (JSONObject entry : Services2Actions.entries(application)) {
                JSONObject state = first(s.find("states", "stateCode", entry.optString("dest_state")));
                appData.put(new JSONObject().put("serialNo", entry.getString("serialNo"))
                        .put("nameMal", Services2Actions.member(s, rcNo, entry.getString("serialNo")).optString("name_mal"))
                        .put("stateName", state == null ? JSONObject.NULL : state.optString("stateName"))
                        .put("destPlace", entry.optString("dest_place"))
                        .put("memReductionReason", reasonDesc(s, "3", entry.optString("reason_code"))));
                if (holder(s, rcNo, entry.getString("serialNo"))) {
                    reply.put("accStatus", "Account Holder Exist");
                }
            }
            reply.put("rcData", orNull(staying(s, rcNo, application, "serialNo", "nameMal"))).put("appData", orNull(appData));
            JSONObject account = application == null ? null : first(s.find("bank_accounts", "appl_number",
                    application.getString("appl_number")));
            if (account != null) {
                JSONObject branch = first(s.find("bank_branches", "bankCode", account.optString("bank_code"), "branchCode",
                        account.optString("branch_code")));
                reply.put("bankData", new JSONArray().put(new JSONObject()
                        .put("accHolderName", Services2Actions.member(s, rcNo, account.optString("holder")).optString("name_eng"))
                        .put("bankName", first(s.find("banks", "bankCode", account.optString("bank_code"))).optString("bankName"))
                        .put("bankDistrict", first(s.find("bank_districts", "bankDist_code", account.optString("dist_code")))
                                .optString("bankDist_name"))
                        .put("bankBranch", branch.optString("branchName")).put("ifsc", branch.optString("ifscCode"))
                        .put("accNo", account.optString("account_no"))));
            }
            return reply;
        });
        server.on("mobileApp_reductionSave.php:save", (s, r) -> {
            String rcNo = r.get("rcNo");
            String serial = r.get("slNO");
            boolean away = "3".equals(r.get("resonCode"));
            String error = Services2Actions.member(s, rcNo, serial) == null ? "Member Not Found"
                    : Services2Actions.reason(s, "3", r.get("resonCode")) == null ? "Select Reason"
                    : away && (first(s.find("states", "stateCode", r.get("destState"))) == null
                    || r.get("destPlace").trim().isEmpty()) ? "Select The Destination State And Place" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : Services2Actions.refusal(s, rcNo, "3");
            if (refused != null) {
                return refused.put("errorMessage", refused.getJSONObject("data").getString("errorMessage"));
            }
            boolean created = Services2Actions.entry(Services1Actions.current(s, rcNo, "3"), serial) == null;
            JSONObject application = Services2Actions.draft(s, rcNo, "3");
            Services2Actions.entry(application, serial, created).put("reason_code", r.get("resonCode"))
                    .put("dest_state", away ? r.get("destState") : "").put("dest_place", away ? r.get("destPlace").trim() : "");
            return s.success(r.session, "").put("status", created ? "save" : "update").put("slNO", serial)
                    .put("bank_holder", holder(s, rcNo, serial) ? "Y" : "N").put("applNo", application.getString("appl_number"));
        });
        server.on("mobileApp_reductionMem.php:deleteData", (s, r) -> Services2Actions.deleteEntry(s, r, "3"));
        // The new account holder of a reduction is one of the members who stay; other services as UploadActions answers.
        server.on("mobileApp_addBank.php:getAccount_holders", (s, r) -> {
            if (!"3".equals(r.get("funCode"))) {
                return UploadActions.members(s, r, "data", "serialNo", "nameEng");
            }
            JSONArray staying = staying(s, r.get("rcNo"), first(s.find("applications", "appl_number", r.get("applNo"))),
                    "serialNo", "nameEng");
            for (int i = 0; i < staying.length(); i++) {
                JSONObject member = staying.getJSONObject(i);
                member.put("nameEng", Services2Actions.member(s, r.get("rcNo"), member.getString("serialNo")).optString("name_eng"));
            }
            return staying.length() == 0 ? LocalServer.error("No Members Found") : s.success(r.session, staying);
        });
    }

    /**
     * Surrender of the card (8): within the state (a card of one member only: the member joins another card with a
     * relation, or moves to a destination TSO, to a card there or to none), to another state (state and place), or on
     * death. check_state is "1", "0" or "2"; a card of several members sends none for another state.
     */
    static void registerSurrender(LocalServer server) {
        // The status (objections_local_8), the check of a card to join (rcNo_dest: own card) and of a destination
        // card in a TSO (tso_trans, also sent by the change of ownership).
        server.on("mobileApp_surrenderCard.php:rationcardAvail", (s, r) -> {
            if (r.fields.containsKey("objections_local_8")) {
                return surrenderState(s, r);
            }
            boolean join = r.fields.containsKey("rcNo_dest");
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null || !"active".equals(card.optString("status")) || (join ? r.get("rcNo").equals(r.get("rcNo_dest"))
                    : !card.optString("tso_code").equals(r.get("tso_trans")))) {
                return LocalServer.error(join ? "Ration Card Not Found" : "Ration Card Not Found In The Selected TSO");
            }
            return s.success(r.session, new JSONObject().put("data", "Ration Card " + card.getString("rc_no")
                    + " Of " + card.optString("owner") + " Is Available"));
        });
        server.on("mobileApp_surrenderCard.php:destRelation", (s, r) -> {
            JSONArray data = new JSONArray();
            JSONArray all = s.table("relations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject relation = all.getJSONObject(i);
                if (relation.has("relation_code") && !"1".equals(relation.getString("relation_code"))) {
                    data.put(new JSONObject().put("relationCode", relation.getString("relation_code"))
                            .put("relationDesc", relation.optString("relation_name")));
                }
            }
            return s.success(r.session, data);
        });
        server.on("mobileApp_surrenderCard.php:destinationState", (s, r) -> s.success(r.session,
                rows(s.table("states"), "destStateCode", "stateCode", "destStateName", "stateName")));
        server.on("mobileApp_surrenderCard.php:surrenderReason", (s, r) -> s.success(r.session,
                rows(s.find("reasons", "fun_code", "8"), "reasonCode", "reasonCode", "reasonDesc", "reasonDesc")));
        server.on("mobileApp_surrenderCard.php:save", (s, r) -> {
            String rcNo = r.get("rcNo");
            boolean single = s.find("members", "rc_no", rcNo).length() == 1;
            String check = r.fields.containsKey("check_state") ? r.get("check_state") : "0";
            String add = r.get("check_add_trans");
            JSONObject join = first(s.find("cards", "rc_no", r.get("rcno_dest"), "status", "active"));
            JSONObject destination = first(s.find("cards", "rc_no", r.get("rcno_dest1"), "tso_code", r.get("dest_trans_tso")));
            String error = Services2Actions.reason(s, "8", r.get("reason")) == null ? "Select Reason"
                    : "1".equals(check) && !single ? "Within The State Is Only For A Card Of One Member"
                    : "1".equals(check) && "1".equals(add) && (join == null || rcNo.equals(r.get("rcno_dest"))
                    || Services2Actions.relation(s, r.get("id_relation")).isEmpty()) ? "Verify The Card To Join And Select Relation"
                    : "1".equals(check) && "2".equals(add) && (tsoName(s, r.get("dest_trans_tso")).isEmpty()
                    || ownTso(s, rcNo).equals(r.get("dest_trans_tso"))) ? "Select Destination TSO"
                    : "1".equals(check) && "2".equals(add) && !"0".equals(r.get("dest_card_check")) && destination == null
                    ? "Destination Card Not Found" : "1".equals(check) && !"1".equals(add) && !"2".equals(add)
                    ? "Select Member Option" : "0".equals(check) && (first(s.find("states", "stateCode", r.get("destStateCode"))) == null
                    || r.get("destPlace").trim().isEmpty()) ? "Select State And Place"
                    : !Arrays.asList("0", "1", "2").contains(check) ? "Select Surrender Option" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : Services2Actions.refusal(s, rcNo, "8");
            if (refused != null) {
                return refused;
            }
            boolean transfer = "1".equals(check) && "2".equals(add);
            JSONObject application = Services2Actions.draft(s, rcNo, "8").put("check_state", check).put("reason_code", r.get("reason"))
                    .put("check_add_trans", "1".equals(check) ? add : "")
                    .put("dest_rc", "1".equals(check) && "1".equals(add) ? r.get("rcno_dest")
                            : transfer && "1".equals(r.get("dest_card_check")) ? r.get("rcno_dest1") : "")
                    .put("relation", "1".equals(check) && "1".equals(add) ? r.get("id_relation") : "")
                    .put("dest_tso", transfer ? r.get("dest_trans_tso") : "")
                    .put("dest_state", "0".equals(check) ? r.get("destStateCode") : "")
                    .put("dest_place", "0".equals(check) ? r.get("destPlace").trim() : "");
            return s.success(r.session, "").put("applNo", application.getString("appl_number"));
        });
    }

    /** The surrender status: the application's state, the number of members and what the draft holds. */
    static Object surrenderState(LocalServer s, LocalServer.Request r) throws Exception {
        String rcNo = r.get("rcNo");
        JSONObject application = Services1Actions.current(s, rcNo, "8");
        boolean single = s.find("members", "rc_no", rcNo).length() == 1;
        JSONObject data = new JSONObject();
        if (application != null) {
            String check = application.getString("check_state");
            JSONObject state = first(s.find("states", "stateCode", application.optString("dest_state")));
            String tso = application.optString("dest_tso");
            JSONArray tsos = tsos(s, rcNo);
            for (int i = 0; i < tsos.length(); i++) {
                if (tsos.getJSONObject(i).getString("destTSOCode").equals(tso)) {
                    tso = String.valueOf(i + 1);
                }
            }
            String reason = reasonDesc(s, "8", application.optString("reason_code"));
            boolean noCard = "2".equals(application.optString("check_add_trans")) && application.optString("dest_rc").isEmpty();
            data.put("saveData", new JSONArray().put(new JSONObject().put("reason_desc", reason)
                    .put("check_state", "1".equals(check) ? "Within State" : "0".equals(check) ? "Outside State" : "Death")
                    .put("check_add_trans", "1".equals(application.optString("check_add_trans")) ? "Add Member" : "Transfer Member")
                    .put("rationcard_dest", noCard ? "999999    " : application.optString("dest_rc"))
                    .put("destinaton_relation", Services2Actions.relation(s, application.optString("relation")))
                    .put("destination_tso", tso)));
            data.put("appData", new JSONArray().put(new JSONObject().put("reasonDescription", reason)
                    .put("newStateName", state == null ? "" : state.optString("stateName"))
                    .put("newLocation", application.optString("dest_place"))));
        } else if (!single) {
            data.put("saveData", JSONObject.NULL).put("appData", JSONObject.NULL);
        }
        return Services2Actions.state(s.success(r.session, data), application)
                .put("TotalMembers", String.valueOf(s.find("members", "rc_no", rcNo).length())).put("accessdate", UploadActions.now());
    }

    /** Transfer of the card to another TSO (20) and transfer of members to another TSO (22). */
    static void registerTransfers(LocalServer server) {
        server.on(COMMON + "destinationTso", (s, r) -> s.success(r.session, tsos(s, r.get("rcNo"))));
        server.on("mobileApp_transferCard.php:transferedDetails", (s, r) -> {
            JSONObject application = Services1Actions.current(s, r.get("rcNo"), "20");
            return Services2Actions.state(s.success(r.session, ""), application).put("appData", application == null
                    ? JSONObject.NULL : new JSONArray().put(new JSONObject()
                    .put("destTSO", tsoName(s, application.getString("dest_tso")))
                    .put("destination_tso", application.getString("dest_tso"))
                    .put("reason", reasonDesc(s, "20", application.getString("reason_code")))));
        });
        server.on("mobileApp_transferCard.php:save", (s, r) -> {
            String rcNo = r.get("rcNo");
            String error = tsoName(s, r.get("destTSOCode")).isEmpty() || ownTso(s, rcNo).equals(r.get("destTSOCode"))
                    ? "Select Destination TSO" : Services2Actions.reason(s, "20", r.get("reason")) == null ? "Select Reason" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : Services2Actions.refusal(s, rcNo, "20");
            if (refused != null) {
                return refused;
            }
            JSONObject application = Services2Actions.draft(s, rcNo, "20").put("dest_tso", r.get("destTSOCode"))
                    .put("reason_code", r.get("reason"));
            return s.success(r.session, "").put("applNo", application.getString("appl_number"));
        });

        // memberStatus "Y": the whole family moves; "N": the members chosen.
        server.on("mobileApp_transferMember.php:membersTo_transfer", (s, r) -> {
            String rcNo = r.get("rcNo");
            JSONObject application = Services1Actions.current(s, rcNo, "22");
            JSONArray appData = new JSONArray();
            for (JSONObject entry : Services2Actions.entries(application)) {
                appData.put(new JSONObject().put("serial_no", entry.getString("serialNo"))
                        .put("name_mal", Services2Actions.member(s, rcNo, entry.getString("serialNo")).optString("name_mal"))
                        .put("reason", reasonDesc(s, "22", entry.getString("reason_code")))
                        .put("destinationTso", Services2Actions.tsoName(s, entry.getString("dest_tso"))).put("destinationTsoCode", entry.getString("dest_tso")));
            }
            JSONObject data = new JSONObject().put("rcData", orNull(staying(s, rcNo, application, "serial_no", "name_mal")))
                    .put("appData", orNull(appData));
            return Services2Actions.state(s.success(r.session, data), application).put("accessdate", UploadActions.now())
                    .put("memberStatus", application == null ? r.get("memberStatus") : application.getString("member_status"));
        });
        server.on("mobileApp_transferMember.php:save", (s, r) -> {
            String rcNo = r.get("rcNo");
            List<String> serials = Arrays.asList(r.get("serialNo").split(","));
            boolean members = !serials.isEmpty();
            for (String serial : serials) {
                members &= Services2Actions.member(s, rcNo, serial) != null;
            }
            String error = !members ? "Select Members For Transfer"
                    : "Y".equals(r.get("memberStatus")) && serials.size() != s.find("members", "rc_no", rcNo).length()
                    ? "Select All Members" : !Arrays.asList("Y", "N").contains(r.get("memberStatus")) ? "Select Transfer Option"
                    : tsoName(s, r.get("destTSO")).isEmpty() || ownTso(s, rcNo).equals(r.get("destTSO")) ? "Select Destination TSO"
                    : Services2Actions.reason(s, "22", r.get("reasonCode")) == null ? "Select Reason" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : Services2Actions.refusal(s, rcNo, "22");
            if (refused != null) {
                return refused.put("errorMessage", refused.getJSONObject("data").getString("errorMessage"));
            }
            JSONObject application = Services2Actions.draft(s, rcNo, "22").put("member_status", r.get("memberStatus"));
            boolean created = true;
            for (String serial : serials) {
                boolean added = Services2Actions.entry(application, serial) == null;
                created &= added;
                Services2Actions.entry(application, serial, added).put("dest_tso", r.get("destTSO"))
                        .put("reason_code", r.get("reasonCode"));
            }
            return s.success(r.session, "").put("status", created ? "success" : "Update");
        });
        server.on("mobileApp_transferMember.php:deleteMember", (s, r) -> Services2Actions.deleteEntry(s, r, "22"));
    }

    /**
     * General details (19): changes of card attributes (codes 13-27, atriBute "C") and of members' attributes (1-4,
     * "F"), one entry per code (and member), each with a reason. Present values are in general_cards and
     * member_details; an entry keeps the new values as the screen shows them again (parameter_newvalue...).
     */
    static void registerGeneral(LocalServer server) {
        server.on(GENERAL + "loadAtrbts", (s, r) -> {
            JSONArray members = new JSONArray();
            JSONArray found = s.find("member_details", "rc_no", r.get("rcNo"));
            for (int i = 0; i < found.length(); i++) {
                JSONObject details = found.getJSONObject(i);
                members.put(new JSONObject().put("serailNo", details.getString("member_id")).put("age", details.optString("age"))
                        .put("nameMal", Services2Actions.member(s, r.get("rcNo"), details.getString("member_id")).optString("name_mal"))
                        .put("gender", details.optString("sex")));
            }
            JSONObject card = first(s.find("general_cards", "rc_no", r.get("rcNo")));
            JSONArray attributes = rows(s.find("general_attributes", "atriBute", r.get("atriBute")),
                    "parameter_code", "parameter_code", "parameter_name", "parameter_name");
            for (int i = 0; card != null && i < attributes.length(); i++) {
                attributes.getJSONObject(i).put("urbrurwardnamemal", ward(s, card, card.optString("ward_code")));
            }
            if (card == null && members.length() == 0) {
                return LocalServer.error("Rationcard Not Found");
            }
            return s.success(r.session, "").put("members", members).put("AttriButes", attributes);
        });
        server.on(GENERAL + "loadCardAtrVal", (s, r) -> {
            JSONObject card = first(s.find("general_cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            String code = r.get("parameterCode");
            JSONObject reply = s.success(r.session, "").put("Reasons", generalReasons(s));
            for (String list : YES_NO) {
                if (list.startsWith(code + ":")) {
                    reply.put(list.substring(list.indexOf(':') + 1), rows(s.table("yes_no"), "code", "code", "Name", "desc"));
                }
            }
            JSONObject district = first(s.find("cards", "rc_no", r.get("rcNo")));
            return "13".equals(code) ? reply.put("getallWard", rows(s.find("wards", "urbanruralcd", card.optString("lb_code")),
                    "urbanruralwardcd", "urbanruralwardcd", "urbrurwardnamemal", "urbrurwardnamemal"))
                    : "16".equals(code) ? reply.put("eleSectionCode", rows(s.find("electricity_sections", "district_code",
                    district.optString("district_code")), "sectionCode", "sectionCode", "sectionName", "sectionName"))
                    : "18".equals(code) ? reply.put("houseScheme", rows(s.table("house_schemes"),
                    "houseSchemeCode", "houseSchemeCode", "houseSchemeName", "houseSchemeName"))
                    : "21".equals(code) ? reply.put("tribe", rows(s.table("tribes"), "tribe_code", "tribe_code", "tribe_name", "tribe_name"))
                    : "23".equals(code) ? reply.put("houseType", rows(s.table("house_types"), "house_code", "houseCode", "house_name", "houseName"))
                    : "24".equals(code) ? reply.put("oldData", card.optString("purambokke"))
                    : "25".equals(code) ? reply.put("oldData", card.optString("toilet"))
                    : "26".equals(code) ? reply.put("oldData", card.optString("drinking_water")) : reply;
        });
        server.on(GENERAL + "loadFmlyAtrVal", (s, r) -> {
            JSONObject details = Services2Actions.details(s, r.get("rcNo"), r.get("slNO"));
            if (details == null) {
                return new JSONObject().put("status", "Not available").put("message", "Member Details Not Available");
            }
            JSONObject reply = s.success(r.session, "").put("Reasons", generalReasons(s));
            return "3".equals(r.get("parameterCode")) ? reply.put("oldData", details.optString("tax_payee")) : reply;
        });
        server.on(GENERAL + "saveDraft", Services3Actions::saveGeneral);
        server.on(GENERAL + "appdata", (s, r) -> {
            String rcNo = r.get("rcNo");
            JSONObject application = Services1Actions.current(s, rcNo, "19");
            JSONArray card = new JSONArray();
            JSONArray family = new JSONArray();
            for (JSONObject entry : Services2Actions.entries(application)) {
                String code = entry.getString("parameter_code");
                JSONObject row = new JSONObject().put("parameter_code", code)
                        .put("parameter_name", first(s.find("general_attributes", "parameter_code", code)).optString("parameter_name"));
                for (String name : new String[] {"parameter_newvalue", "parameter_newvalue1", "parameter_newvalue2", "parameter_newvalue3"}) {
                    row.put(name, entry.optString(name));
                }
                String reason = reasonDesc(s, "19", entry.optString("reason_code"));
                if ("C".equals(entry.optString("attribute"))) {
                    card.put(row.put("reason_description", reason));
                } else {
                    family.put(row.put("reason_decription", reason).put("serial_no", entry.getString("member"))
                            .put("name_mal", Services2Actions.member(s, rcNo, entry.getString("member")).optString("name_mal")));
                }
            }
            return Services2Actions.state(s.success(r.session, ""), application).put("accessdate", UploadActions.now())
                    .put("appDataCard", orNull(card)).put("appDataFamily", orNull(family));
        });
        server.on(GENERAL + "DelData", (s, r) -> {
            JSONObject application = Services2Actions.draftOf(s, r, "19");
            JSONArray entries = application == null ? new JSONArray() : application.getJSONArray("entries");
            String member = "F".equals(r.get("atriBute")) ? r.get("slNO") : "0";
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getString("parameter_code").equals(r.get("parameterCode")) && entry.getString("member").equals(member)) {
                    entries.remove(i);
                    if (entries.length() == 0) {
                        Services2Actions.remove(s, application);
                    }
                    return s.success(r.session, "");
                }
            }
            return LocalServer.error(application == null ? "Application Not Found" : "Change Not Found In The Application");
        });
        // Submitting the changes submits the application, as the upload screen's submit does.
        server.on(GENERAL + "Submit", (s, r) -> Services2Actions.draftOf(s, r, "19") == null
                ? LocalServer.error("Application Not Found") : UploadActions.submit(s, r, "19", r.get("applNo"), false));
    }

    /** saveDraft: the new values of one attribute, checked by its code, kept as the change's entry. */
    static Object saveGeneral(LocalServer s, LocalServer.Request r) throws Exception {
        String rcNo = r.get("rcNo");
        String code = r.get("parameterCode");
        boolean family = "F".equals(r.get("atriBute"));
        String member = family ? r.get("slNO") : "0";
        JSONObject card = first(s.find("general_cards", "rc_no", rcNo));
        JSONObject details = Services2Actions.details(s, rcNo, member);
        JSONObject attribute = first(s.find("general_attributes", "atriBute", r.get("atriBute"), "parameter_code", code));
        String flag = r.get(code.equals("16") ? "electrified" : code.equals("17") ? "waterConn" : code.equals("18") ? "houseScheme"
                : code.equals("19") ? "welFarePension" : code.equals("20") ? "fourwheeler" : code.equals("22") ? "landForHouse"
                : code.equals("23") ? "ownHouse" : code.equals("24") ? "purmbook" : code.equals("25") ? "toiletAvail" : "drinkWater");
        String[] values = new String[4];
        String error = attribute == null ? "Select The Attribute To Change" : family && details == null ? "Select Member"
                : !family && card == null ? "Rationcard Not Found" : Services2Actions.reason(s, "19", r.get("reason")) == null ? "Select Reason" : null;
        if (error == null && family) {
            error = generalMember(s, r, code, details, values);
        } else if (error == null && code.equals("13")) {
            values[0] = ward(s, card, r.get("wardID"));
            error = values[0].isEmpty() ? "Select Ward" : null;
        } else if (error == null && code.equals("14")) {
            values = new String[] {r.get("houseNumN"), r.get("SubNumN"), r.get("houseName"), r.get("houseNameEng")};
            error = values[0].trim().isEmpty() || values[2].trim().isEmpty() || values[3].trim().isEmpty() ? "Enter House Name And Number" : null;
        } else if (error == null && code.equals("15")) {
            values = new String[] {r.get("adrLocation"), r.get("adrLocationEng"), "", ""};
            error = values[0].trim().isEmpty() || values[1].trim().isEmpty() ? "Enter The Place" : null;
        } else if (error == null && code.equals("21")) {
            JSONObject tribe = first(s.find("tribes", "tribe_code", r.get("tribe_code")));
            values[0] = tribe == null ? "" : tribe.optString("tribe_name");
            error = tribe == null ? "Select Tribe" : null;
        } else if (error == null && code.equals("27")) {
            values = new String[] {r.get("mob"), r.get("landPhone"), "", ""};
            error = !values[0].matches("\\d{10}") ? "Enter A Valid Mobile Number" : null;
        } else if (error == null) {
            values[0] = flag;
            error = !Arrays.asList("Y", "N").contains(flag) ? "Select Yes Or No" : "Y".equals(flag) ? generalDetail(s, r, code, values) : null;
        }
        if (error != null && error.startsWith("owner age") || "Age Should be greater than 2".equals(error)) {
            return new JSONObject().put("status", error);
        }
        JSONObject refused = error != null ? LocalServer.error(error) : Services2Actions.refusal(s, rcNo, "19");
        if (refused != null) {
            return refused;
        }
        JSONObject application = Services2Actions.draft(s, rcNo, "19");
        JSONObject entry = null;
        for (JSONObject saved : Services2Actions.entries(application)) {
            if (saved.getString("parameter_code").equals(code) && saved.getString("member").equals(member)) {
                entry = saved;
            }
        }
        boolean created = entry == null;
        if (created) {
            entry = new JSONObject().put("serialNo", code + "/" + member).put("parameter_code", code).put("member", member);
            application.getJSONArray("entries").put(entry);
        }
        entry.put("attribute", family ? "F" : "C").put("reason_code", r.get("reason")).put("parameter_newvalue", values[0])
                .put("parameter_newvalue1", values[1] == null ? "" : values[1]).put("parameter_newvalue2", values[2] == null ? "" : values[2])
                .put("parameter_newvalue3", values[3] == null ? "" : values[3]);
        return s.success(r.session, "").put("status", created ? "save" : "update").put("applNo", application.getString("appl_number"));
    }

    /** A member's new date of birth (d-m-yyyy), relation, income tax status or election id; null when it holds. */
    static String generalMember(LocalServer s, LocalServer.Request r, String code, JSONObject details, String[] values) throws Exception {
        if (code.equals("1")) {
            java.util.Date birth = Services2Actions.date(r.get("dob"));
            if (birth == null || birth.after(new java.util.Date())) {
                return "Enter A Valid Date Of Birth";
            }
            values[0] = r.get("dob");
            long years = (System.currentTimeMillis() - birth.getTime()) / (365L * 24 * 3600 * 1000);
            return "1".equals(details.optString("relation_code")) && years < 18 ? "owner age should be 18 or above"
                    : years < 2 ? "Age Should be greater than 2" : null;
        }
        if (code.equals("2")) {
            values[0] = Services2Actions.relation(s, r.get("relation"));
            return values[0].isEmpty() || "1".equals(r.get("relation")) || "1".equals(details.optString("relation_code"))
                    ? "Select A Valid Relation" : null;
        }
        values[0] = code.equals("3") ? r.get("itpay") : r.get("electID");
        return code.equals("3") ? (Arrays.asList("Y", "N").contains(values[0]) ? null : "Select Yes Or No")
                : values[0].trim().isEmpty() ? "Enter Election Id" : null;
    }

    /** The details that a card attribute answered "Y" needs (section and consumer, scheme, pension, vehicle...). */
    static String generalDetail(LocalServer s, LocalServer.Request r, String code, String[] values) throws Exception {
        if (code.equals("16")) {
            JSONObject section = first(s.find("electricity_sections", "sectionCode", r.get("eleSection")));
            values[1] = section == null ? "" : section.optString("sectionCode") + "-" + section.optString("sectionName");
            values[2] = r.get("eleConsumer");
            return section == null || values[2].trim().isEmpty() ? "Select Section And Enter Consumer Number" : null;
        }
        if (code.equals("18") || code.equals("23")) {
            JSONObject found = code.equals("18") ? first(s.find("house_schemes", "houseSchemeCode", r.get("schemeCode")))
                    : first(s.find("house_types", "houseCode", r.get("houseType")));
            values[1] = found == null ? "" : found.optString(code.equals("18") ? "houseSchemeName" : "houseName");
            values[2] = code.equals("23") ? r.get("houseSqft") : "";
            return found == null || (code.equals("23") && !values[2].matches("\\d+")) ? "Select The Details" : null;
        }
        if (code.equals("22")) {
            values[1] = r.get("cent");
            values[2] = r.get("acre");
            return !values[1].matches("\\d+(\\.\\d+)?") || !values[2].matches("\\d+(\\.\\d+)?") ? "Enter Acre And Cent" : null;
        }
        values[1] = r.get(code.equals("17") ? "consumer" : code.equals("19") ? "pensionName" : "vehicleno");
        return code.compareTo("24") < 0 && values[1].trim().isEmpty() ? "Enter The Details" : null;
    }

    static JSONArray generalReasons(LocalServer s) throws Exception {
        return rows(s.find("reasons", "fun_code", "19"), "reason_code", "reasonCode", "reason_description", "reasonDesc");
    }

    /** The name of a ward of the card's local body ("" when there is none). */
    static String ward(LocalServer s, JSONObject card, String code) throws Exception {
        JSONObject ward = first(s.find("wards", "urbanruralcd", card.optString("lb_code"), "urbanruralwardcd", code));
        return ward == null ? "" : ward.optString("urbrurwardnamemal");
    }

    /** The members of the card that the application does not hold yet, under the given names. */
    static JSONArray staying(LocalServer s, String rcNo, JSONObject application, String serial, String name) throws Exception {
        JSONArray found = s.find("members", "rc_no", rcNo);
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject member = found.getJSONObject(i);
            if (Services2Actions.entry(application, member.getString("member_id")) == null) {
                data.put(new JSONObject().put(serial, member.getString("member_id")).put(name, member.optString("name_mal")));
            }
        }
        return data;
    }

    /** Whether the member holds the card's bank account. */
    static boolean holder(LocalServer s, String rcNo, String serial) throws Exception {
        return s.find("card_bank_accounts", "rc_no", rcNo, "member_id", serial).length() > 0;
    }

    /** The TSOs a card may move to: those of table tsos other than its own. */
    static JSONArray tsos(LocalServer s, String rcNo) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray all = s.table("tsos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject tso = all.getJSONObject(i);
            if (!tso.optString("destTSOCode").equals(ownTso(s, rcNo))) {
                data.put(new JSONObject().put("destTSOCode", tso.optString("destTSOCode")).put("destTSOName", tso.optString("destTSOName")));
            }
        }
        return data;
    }

    static String tsoName(LocalServer s, String code) throws Exception {
        JSONObject tso = first(s.find("tsos", "destTSOCode", code));
        return tso != null ? tso.optString("destTSOName") : Services2Actions.tsoName(s, code);
    }

    static String ownTso(LocalServer s, String rcNo) throws Exception {
        JSONObject card = first(s.find("cards", "rc_no", rcNo));
        return card == null ? "" : card.optString("tso_code");
    }

    static String reasonDesc(LocalServer s, String funCode, String code) throws Exception {
        JSONObject reason = Services2Actions.reason(s, funCode, code);
        return reason == null ? "" : reason.optString("reasonDesc");
    }

    static Object orNull(JSONArray list) {
        return list.length() == 0 ? JSONObject.NULL : list;
    }
}
