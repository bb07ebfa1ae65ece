/*
 * Keeps one draft application per card and service through the shared helpers. current picks the
 * card's last application of that function code that is neither approved nor rejected. save
 * refuses it once transaction_id is set; otherwise it creates one with the next free number of the
 * card's TSO, replaces its details and sets appl_date. Load handlers build their reply with state
 * and add appData from details, which treats an empty members list as no details. saveMember
 * copies a member from another card or a transfer, or takes one entered in full. It refuses an
 * Aadhaar number already held elsewhere and numbers a new entry one past the highest serial.
 */
package localserver;

import static localserver.LocalServer.first;
import static localserver.LocalServer.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The local server's actions for member addition (function code 2), address change (11), bank account (25), LPG (26)
 * and ARD change (27), and the common lists they load. A service's application (table applications) is a
 * draft ("Entered") until it is submitted (UploadActions), then "Submitted Application", and "Final Submitted
 * Application" once final submitted; one the office has approved or rejected is closed, and the next save starts a new
 * one. What the applicant entered is kept in the application's "details". The office may return an application as
 * incomplete (objections "1", edit_incomplete "1", remark_incomplete); edit_incomplete reopens it as a draft.
 */
final class Services1Actions {

    private static final String COMMON = "mobileApp_commonFunction_latest.php:";
    private static final String ADDITION = "mobileApp_additionMember_latest.php:";

    private Services1Actions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("services1.json");

        // Reasons and the reopening of an incomplete application serve every service of the common script. The other
        // lists that these screens load from it are NewCardActions' (same script and activity; the district of the
        // card in rcNo), and this file's seed data is in their tables and fields.
        server.on(COMMON + "getReason", (s, r) -> s.success(r.session,
                rows(s.find("reasons", "fun_code", r.get("funCode")), "reasonCode", "reasonCode", "reasonDesc", "reasonDesc")));
        server.on(COMMON + "edit_incomplete", (s, r) -> {
            JSONObject application = first(s.find("applications", "appl_number", r.get("applNo"), "rc_no", r.get("rcNo")));
            if (application == null || !"1".equals(application.optString("objections"))
                    || !"1".equals(application.optString("edit_incomplete"))) {
                return LocalServer.error("Application Is Not Returned For Editing");
            }
            application.put("edit_incomplete", "0").put("transaction_id", "");
            return s.success(r.session, "");
        });
        registerArd(server);
        registerLpg(server);
        registerBank(server);
        registerAddress(server);
        registerAddition(server);
    }

    /** ARD change: a shop of the card's TSO other than its own. */
    static void registerArd(LocalServer server) {
        server.on("mobileApp_ardchange.php:ardLoad", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = current(s, r.get("rcNo"), "27");
            JSONArray ards = new JSONArray();
            JSONArray all = s.find("ards", "tso_code", card.optString("tso_code"));
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).optString("ard_no").equals(card.optString("ard_number"))) {
                    ards.put(new JSONObject().put("ardNo", all.getJSONObject(i).optString("ard_no")));
                }
            }
            JSONObject reply = state(s, r, application).put("NewardNumber", ards)
                    .put("existingArd", new JSONArray().put(new JSONObject().put("existardno", card.optString("ard_number"))));
            return details(application) == null ? reply : reply.put("appData", new JSONArray().put(details(application)));
        });

        server.on("mobileApp_ardChaSave.php:save", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            JSONObject reason = first(s.find("reasons", "fun_code", "27", "reasonCode", r.get("reason")));
            String error = card == null ? "Rationcard Not Found"
                    : !r.get("oldArd").equals(card.optString("ard_number")) ? "Invalid Current ARD"
                    : r.get("newArd").equals(r.get("oldArd"))
                    || s.find("ards", "tso_code", card.optString("tso_code"), "ard_no", r.get("newArd")).length() == 0
                    ? "Invalid New ARD" : reason == null ? "Invalid Reason" : null;
            return save(s, r, "27", error, new JSONObject().put("oldArdno", r.get("oldArd")).put("newArdno", r.get("newArd"))
                    .put("ardchangeReason", reason == null ? "" : reason.optString("reasonDesc"))
                    .put("reasonCode", r.get("reason")));
        });
    }

    /** LPG: the card's gas connection and a draft of its new details. */
    static void registerLpg(LocalServer server) {
        server.on("mobileApp_lpgdetails_latest.php:existGasDetails", (s, r) -> {
            if (s.find("cards", "rc_no", r.get("rcNo")).length() == 0) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = current(s, r.get("rcNo"), "26");
            JSONObject connection = first(s.find("gas_connections", "rc_no", r.get("rcNo")));
            JSONObject reply = state(s, r, application)
                    .put("gasAvailable", connection == null ? "No" : connection.optString("gasAvailable"));
            if (connection != null) {
                reply.put("rcData", new JSONArray().put(gas(s, connection)));
            }
            return details(application) == null ? reply : reply.put("appData", new JSONArray().put(details(application)));
        });

        server.on("mobileApp_lpgdetails_latest.php:save", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            JSONObject agency = card == null ? null : first(s.find("gas_agencies", "district_code", card.optString("district_code"),
                    "gasCompanyCode", r.get("gasCompanyCode"), "gasAgencyCode", r.get("gasAgencyCode")));
            JSONObject reason = first(s.find("reasons", "fun_code", "26", "reasonCode", r.get("reason")));
            String error = card == null ? "Rationcard Not Found" : !"Y".equals(r.get("gasStatus")) ? "Select Gas Connection"
                    : !r.get("gasConsumerNo").matches("[A-Za-z0-9/-]{1,20}") ? "Invalid Consumer Number"
                    : !r.get("gasCylinderNo").matches("[12]") ? "Number Of Cylinders Must Be 1 Or 2"
                    : agency == null ? "Invalid Gas Agency" : reason == null ? "Invalid Reason" : null;
            JSONObject connection = new JSONObject().put("gasAvailable", "Yes").put("gasCompanyCode", r.get("gasCompanyCode"))
                    .put("gasAgencyCode", r.get("gasAgencyCode")).put("NumberofCylinders", r.get("gasCylinderNo"))
                    .put("gasConsumerNumber", r.get("gasConsumerNo"));
            JSONObject reply = save(s, r, "26", error, error != null ? null : gas(s, connection)
                    .put("gasAgencyCode", r.get("gasAgencyCode")).put("gasCompanyCode", r.get("gasCompanyCode"))
                    .put("reason", reason.optString("reasonDesc")).put("reasonCode", r.get("reason")));
            if (reply.has("initKey")) {
                JSONObject application = current(s, r.get("rcNo"), "26");
                reply.put("saveStatus", reply.getString("status")).put("status", "success")
                        .put("applNo", application.getString("appl_number")).put("applDate", application.optString("appl_date"));
            }
            return reply;
        });
    }

    /** Bank account: the card's present account and a draft of a member's new one. */
    static void registerBank(LocalServer server) {
        server.on("mobileApp_bankAccount.php:loadFor_Bank_status", (s, r) -> {
            if (s.find("cards", "rc_no", r.get("rcNo")).length() == 0) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = current(s, r.get("rcNo"), "25");
            JSONObject account = first(s.find("card_bank_accounts", "rc_no", r.get("rcNo")));
            JSONObject reply = state(s, r, application);
            if (account != null) {
                reply.put("existData", new JSONArray().put(bank(s, r.get("rcNo"), account.optString("member_id"),
                        account.optString("bankCode"), account.optString("branchCode"))
                        .put("account_num", account.optString("account_num")).put("mobile", account.optString("mobile"))));
            }
            return details(application) == null ? reply : reply.put("appData", new JSONArray().put(details(application)));
        });

        server.on("mobileApp_bankAccount.php:save_account", (s, r) -> {
            JSONObject branch = first(s.find("bank_branches", "bankCode", r.get("bankCode"), "bankDist_code",
                    r.get("bankDistrictCode"), "branchCode", r.get("bankBranchCode")));
            JSONObject reason = first(s.find("reasons", "fun_code", "25", "reasonCode", r.get("reasonCode")));
            String error = s.find("members", "rc_no", r.get("rcNo"), "member_id", r.get("bankholderSerialno")).length() == 0
                    ? "Invalid Account Holder" : branch == null || !branch.optString("ifscCode").equals(r.get("ifscCode"))
                    ? "Invalid Bank Branch" : !r.get("accNo").matches("\\d{9,18}") ? "Invalid Account Number"
                    : !r.get("accNo").equals(r.get("conf_accNo")) ? "Account Number Mismatch"
                    : !r.get("mobileNo").matches("\\d{10}") ? "Invalid Mobile Number" : reason == null ? "Invalid Reason" : null;
            return save(s, r, "25", error, error != null ? null : bank(s, r.get("rcNo"), r.get("bankholderSerialno"),
                    r.get("bankCode"), r.get("bankBranchCode")).put("account_num", r.get("accNo")).put("mobile", r.get("mobileNo"))
                    .put("reason", reason.optString("reasonDesc")).put("reasonCode", r.get("reasonCode")));
        });
    }

    /** Address change: the new address of the card, in places of the card's district. */
    static void registerAddress(LocalServer server) {
        server.on("mobileApp_addresschange.php:addressLoad", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = current(s, r.get("rcNo"), "11");
            JSONObject reply = state(s, r, application).put("cardData", new JSONArray()
                    .put(new JSONObject().put("secondlanguage_code", card.optString("secondlanguage_code", "0"))));
            return details(application) == null ? reply : reply.put("appData", new JSONArray().put(details(application)));
        });

        server.on("mobileApp_addressSave.php:saveAddress", (s, r) -> {
            String district = NewCardActions.district(s, r);
            JSONObject type = first(s.find("local_body_types", "typeCode", r.get("localBodyType")));
            JSONObject body = first(s.find("local_bodies", "district_code", district, "localBodyType", r.get("localBodyType"),
                    "pdsLbcode", r.get("localBodycode")));
            JSONObject ward = first(s.find("wards", "urbanruralcd", r.get("localBodycode"),
                    "urbanruralwardcd", r.get("wardNumber")));
            JSONObject pincode = first(s.find("pincodes", "district_code", district, "pincode", r.get("pinCode")));
            JSONObject taluk = first(s.find("taluks", "district_code", district, "taluk_code", r.get("talukCode")));
            JSONObject village = first(s.find("villages", "taluk_code", r.get("talukCode"), "village_code", r.get("villageCode")));
            JSONObject section = first(s.find("electricity_sections", "district_code", district,
                    "sectionCode", r.get("electrSessionCode")));
            JSONObject reason = first(s.find("reasons", "fun_code", "11", "reasonCode", r.get("reason")));
            boolean electrified = "Y".equals(r.get("houseElectrified"));
            String error = type == null || body == null || ward == null ? "Invalid Local Body Or Ward"
                    : r.get("houseName").isEmpty() || r.get("houseNumber").isEmpty() || r.get("place").isEmpty()
                    ? "Enter The House Details"
                    : pincode == null || taluk == null || village == null ? "Invalid Pincode, Taluk Or Village"
                    : electrified && (section == null || r.get("electrConNumber").isEmpty()) ? "Enter The Electricity Connection"
                    : "Y".equals(r.get("ownLand")) && r.get("cent").isEmpty() ? "Enter The Land Area"
                    : "Y".equals(r.get("ownHome")) && (s.find("house_types", "houseCode", r.get("housetype")).length() == 0
                    || r.get("houseSqrft").isEmpty()) ? "Enter The House Type And Area" : reason == null ? "Invalid Reason" : null;
            if (error != null) {
                return new JSONObject().put("status", "fail").put("error_message", error);
            }
            JSONObject address = new JSONObject().put("localbodytypename", type.optString("typeName"))
                    .put("localbodyname", body.optString("urbannamemal")).put("new_ward_number", r.get("wardNumber"))
                    .put("wardname", ward.optString("urbrurwardnamemal")).put("newHouseName", r.get("houseName"))
                    .put("newHouseNo", r.get("houseNumber")).put("newHousedoorSubno", r.get("housesubNumber"))
                    .put("newPlace", r.get("place")).put("newPincode", r.get("pinCode"))
                    .put("pincodename", pincode.optString("poName"))
                    .put("newTalukcode", r.get("talukCode")).put("taluk_name", taluk.optString("talukName"))
                    .put("newVillagecode", r.get("villageCode")).put("village_name", village.optString("village_name"))
                    .put("newElectrified", electrified ? "Y" : "N")
                    .put("Elesection_name", electrified ? section.optString("sectionName") : "")
                    .put("newEle_section_code", electrified ? r.get("electrSessionCode") : "")
                    .put("newLand_for_house", r.get("ownLand")).put("reason", reason.optString("reasonDesc"));
            for (String name : new String[] {"localBodyType", "localBodycode", "houseName_eng", "place_eng", "electrConNumber",
                "acre", "cent", "ownHome", "housetype", "houseSqrft", "secLangHouseName", "secLangAdrsLocation"}) {
                address.put(name, r.get(name));
            }
            return save(s, r, "11", null, address);
        });
    }

    /** Member addition: members entered in full, or taken from another card (source 4) or a transfer (source 7). */
    static void registerAddition(LocalServer server) {
        server.on(ADDITION + "loadMember", (s, r) -> {
            if (s.find("cards", "rc_no", r.get("rcNo")).length() == 0) {
                return LocalServer.error("Rationcard Not Found");
            }
            JSONObject application = current(s, r.get("rcNo"), "2");
            JSONObject reply = state(s, r, application);
            return details(application) == null ? reply : reply.put("appData", details(application).getJSONArray("members"));
        });
        // The sources of Part B of a new card (NewCardActions' table) are those of a member added to a card.
        server.on(ADDITION + "addSource", (s, r) -> s.success(r.session, "").put("additionSource",
                rows(s.table("addition_sources"), "sourceCode", "reasonCode", "sourceDesc", "reasonDesc")));
        server.on(ADDITION + "loadWidowType", (s, r) -> s.success(r.session,
                rows(s.table("widow_types"), "widowCode", "widowCode", "widowCategory", "widowCategory")));
        server.on(ADDITION + "loadDisease", (s, r) -> s.success(r.session,
                rows(s.table("diseases"), "diseaseCode", "diseaseCode", "diseaseName", "diseaseName")));
        server.on(ADDITION + "loadLocalbody", (s, r) -> s.success(r.session, rows(s.find("local_bodies", "district_code",
                NewCardActions.district(s, r)), "localbodyCode", "pdsLbcode", "localbodyName", "urbannamemal")));

        // The members that may come over: those of the card with that bar code, or those of a member transfer to the
        // card's TSO (table member_transfers, NewCardActions').
        server.on(ADDITION + "getMember", (s, r) -> {
            boolean transfer = "7".equals(r.get("sourceAddition"));
            JSONObject source = transfer ? transfer(s, r.get("rcNo"), r.get("appl_trans_id"))
                    : r.get("barCode").isEmpty() ? null : first(s.find("cards", "barcode", r.get("barCode")));
            if (source == null || source.optString("rc_no").equals(r.get("rcNo"))) {
                return LocalServer.error(transfer ? "Transfer Application Not Found" : "Rationcard Not Found");
            }
            String rcNo = source.optString("rc_no");
            JSONArray data = new JSONArray();
            JSONArray members = s.find("members", "rc_no", rcNo);
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (!transfer || ("," + source.optString("serials") + ",").contains("," + member.optString("member_id") + ",")) {
                    data.put(new JSONObject().put("serial_no", member.optString("member_id"))
                            .put("name_mal", member.optString("name_mal")));
                }
            }
            return s.success(r.session, data).put("status", transfer ? "Transfer Application Available" : "success")
                    .put("source_rcNo", rcNo).put("source_rcNo_six", rcNo.substring(rcNo.length() - 6));
        });

        // A member of the card in rcNo (the source card), as the form shows it.
        server.on(ADDITION + "loadMemberdata", (s, r) -> {
            JSONObject member = first(s.find("members", "rc_no", r.get("rcNo"), "member_id", r.get("serial_no")));
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (member == null || card == null) {
                return LocalServer.error("Member Not Found");
            }
            String sex = member.optString("sex");
            JSONObject data = new JSONObject().put("uid_no", member.opt("uid_no")).put("name_eng", member.optString("name_eng"))
                    .put("name_mal", member.optString("name_mal")).put("district_code", card.optString("district_code"))
                    .put("dob", member.optString("dob")).put("age", age(member.optString("dob")))
                    .put("sex", sex.equals("M") ? "Male" : sex.equals("F") ? "Female" : "Transgender")
                    .put("profession_name", member.optString("profession_name"))
                    .put("month_income", member.optString("month_income"))
                    .put("voters_idno", member.optString("voters_idno"));
            return s.success(r.session, "").put("appData", new JSONArray().put(data));
        });
        server.on(ADDITION + "save", Services1Actions::saveMember);

        server.on(ADDITION + "delete_selectedMember", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "2");
            JSONArray members = details(application) == null ? new JSONArray() : details(application).getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (application.optString("appl_number").equals(r.get("applNo"))
                        && application.optString("transaction_id").isEmpty()
                        && members.getJSONObject(i).optString("serial_no").equals(r.get("serialNo"))) {
                    members.remove(i);
                    JSONArray all = s.table("applications");
                    for (int a = 0; members.length() == 0 && a < all.length(); a++) {
                        if (all.get(a) == application) {
                            all.remove(a);
                        }
                    }
                    return s.success(r.session, "");
                }
            }
            return LocalServer.error("Member Not Found");
        });
    }

    static Object saveMember(LocalServer s, LocalServer.Request r) throws Exception {
        String source = r.get("id_source");
        boolean copied = source.equals("4") || source.equals("7");
        JSONObject sourceRow = first(s.find("addition_sources", "reasonCode", source));
        JSONObject relation = first(s.find("relations", "relation_code", r.get("id_relation")));
        JSONObject profession = first(s.find("professions", "professionCode", r.get("id_profession")));
        JSONObject from = null;
        if (source.equals("4")) {
            JSONObject card = null;
            JSONArray cards = s.table("cards");
            for (int i = 0; i < cards.length(); i++) {
                String rcNo = cards.getJSONObject(i).optString("rc_no");
                card = !r.get("exist_rcno").isEmpty() && rcNo.endsWith(r.get("exist_rcno")) ? cards.getJSONObject(i) : card;
            }
            from = card == null ? null
                    : first(s.find("members", "rc_no", card.optString("rc_no"), "member_id", r.get("exist_mem")));
        } else if (source.equals("7")) {
            JSONObject transfer = transfer(s, r.get("rcNo"), r.get("appl_trans_id"));
            from = transfer == null || !("," + transfer.optString("serials") + ",").contains("," + r.get("exist_mem") + ",")
                    ? null : first(s.find("members", "rc_no", transfer.optString("rc_no"), "member_id", r.get("exist_mem")));
        }
        String error = sourceRow == null ? "Invalid Source" : copied && from == null ? "Member Not Found"
                : relation == null || r.get("id_relation").equals("1") ? "Invalid Relation"
                : profession == null ? "Invalid Profession" : !r.get("id_income").matches("\\d+") ? "Invalid Monthly Income"
                : !copied && (r.get("name_mal").isEmpty() || r.get("name_eng").isEmpty() || age(r.get("dob_mem")).isEmpty()
                || !r.get("id_sex").matches("[MFT]")) ? "Enter The Name, Date Of Birth And Gender" : null;
        if (error != null) {
            return new JSONObject().put("status", "fail").put("error_message", error);
        }
        JSONObject member = new JSONObject();
        if (copied) {
            member.put("name_mal", from.optString("name_mal")).put("dob", from.optString("dob")).put("sex", from.optString("sex"))
                    .put("old_slno", r.get("exist_mem"))
                    .put("old_rc", source.equals("4") ? r.get("exist_rcno") : from.optString("rc_no"))
                    .put("appl_trans_id", r.get("appl_trans_id"));
            for (String name : new String[] {"income_taxpayee", "nri", "apna", "widow", "dependent", "autism", "deadly_disease",
                "phys_mental_disorder", "bed_ridden"}) {
                member.put(name, "N");
            }
        } else {
            JSONObject widow = first(s.find("widow_types", "widowCode", r.get("wdw_type")));
            JSONObject body = first(s.find("local_bodies", "pdsLbcode", r.get("asra_lbcode")));
            JSONObject disease = first(s.find("diseases", "diseaseCode", r.get("deseas_type")));
            member.put("name_mal", r.get("name_mal")).put("dob", r.get("dob_mem")).put("sex", r.get("id_sex"))
                    .put("nri", r.get("id_nrk")).put("apna", r.get("id_apna")).put("income_taxpayee", r.get("it_check"))
                    .put("widow", r.get("wd_check")).put("widow_category", widow == null ? "" : widow.optString("widowCategory"))
                    .put("dependent", r.get("dp_check")).put("asraya_lbname", body == null ? "" : body.optString("urbannamemal"))
                    .put("asraya_idno", r.get("asra_idno")).put("autism", r.get("atsm_check"))
                    .put("deadly_disease", r.get("desease_check"))
                    .put("disease_name", disease == null ? "" : disease.optString("diseaseName"))
                    .put("phys_mental_disorder", r.get("mn_check")).put("bed_ridden", r.get("bedrdn_check"))
                    .put("cert_no", r.get("cert_no")).put("old_slno", "").put("old_rc", "");
        }
        member.put("reason_source", sourceRow.optString("reasonDesc")).put("source_code", source)
                .put("age", age(member.optString("dob"))).put("name_eng", r.get("name_eng"))
                .put("relation_name", relation.optString("relation_name"))
                .put("profession_name", profession.optString("professionDesc")).put("month_income", r.get("id_income"))
                .put("voters_idno", r.get("voter_id")).put("uid_no", r.get("uid_no")).put("aadhaar_edit", r.get("aadhaar_edit"));

        JSONObject application = current(s, r.get("rcNo"), "2");
        JSONArray added = details(application) == null ? new JSONArray() : details(application).getJSONArray("members");
        String serial = r.get("mem_slno");
        // The same Aadhaar number on a member of a card (other than the member coming over) or on a member added by
        // another entry.
        if (!r.get("uid_no").isEmpty()) {
            JSONArray holders = s.find("members", "uid_no", r.get("uid_no"));
            for (int i = 0; i < holders.length(); i++) {
                JSONObject holder = holders.getJSONObject(i);
                if (from == null || !holder.optString("rc_no").equals(from.optString("rc_no"))
                        || !holder.optString("member_id").equals(from.optString("member_id"))) {
                    JSONObject reply = LocalServer.error("Aadhaar Number Already Exists");
                    reply.getJSONObject("data").put("errorCode", "506").put("dup_rationcardno", holder.optString("rc_no"))
                            .put("dup_memb_name", holder.optString("name_mal"));
                    return reply;
                }
            }
            JSONArray applications = s.find("applications", "fun_code", "2");
            for (int a = 0; a < applications.length(); a++) {
                JSONObject other = applications.getJSONObject(a);
                JSONArray members = details(other) == null ? new JSONArray() : details(other).getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject entry = members.getJSONObject(i);
                    if (entry.optString("uid_no").equals(r.get("uid_no"))
                            && (other != application || !entry.optString("serial_no").equals(serial))) {
                        JSONObject reply = LocalServer.error("Aadhaar Number Already Exists");
                        reply.getJSONObject("data").put("errorCode", "507").put("dup_memb_name", entry.optString("name_mal"))
                                .put("dup_appl_number", other.optString("appl_number"));
                        return reply;
                    }
                }
            }
        }
        int index = -1;
        int next = 0;
        JSONArray cardMembers = s.find("members", "rc_no", r.get("rcNo"));
        for (int i = 0; i < cardMembers.length(); i++) {
            next = Math.max(next, number(cardMembers.getJSONObject(i).optString("member_id")));
        }
        for (int i = 0; i < added.length(); i++) {
            next = Math.max(next, number(added.getJSONObject(i).optString("serial_no")));
            index = added.getJSONObject(i).optString("serial_no").equals(serial) ? i : index;
        }
        if (!serial.isEmpty() && !serial.equals("0") && index < 0) {
            return new JSONObject().put("status", "fail").put("error_message", "Member Not Found");
        }
        member.put("serial_no", index < 0 ? String.valueOf(next + 1) : serial);
        if (index >= 0) {
            added.put(index, member);
        } else {
            added.put(member);
        }
        JSONObject reply = save(s, r, "2", null, new JSONObject().put("members", added));
        return reply.has("initKey") ? reply.put("status", "success") : reply;
    }

    /**
     * Keeps what the applicant entered as the card's draft of the service, a new one where there is none: status
     * "save" (new) or "update" with the next key; "fail" with error_message where the entry is refused.
     */
    static JSONObject save(LocalServer s, LocalServer.Request r, String funCode, String error, JSONObject details)
            throws Exception {
        JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
        JSONObject application = current(s, r.get("rcNo"), funCode);
        error = error != null ? error : card == null ? "Rationcard Not Found"
                : application != null && !application.optString("transaction_id").isEmpty()
                ? "Application Already Submitted" : null;
        if (error != null) {
            return new JSONObject().put("status", "fail").put("error_message", error);
        }
        String status = application == null ? "save" : "update";
        if (application == null) {
            JSONObject service = first(s.find("function_codes", "fun_code", funCode));
            application = new JSONObject().put("rc_no", r.get("rcNo")).put("fun_code", funCode)
                    .put("appl_number", nextNumber(s, card.optString("tso_code")))
                    .put("card_function_name", service == null ? "" : service.optString("name")).put("transaction_id", "")
                    .put("usersubmit", "0").put("office_approved", "0").put("office_rejected", "0");
            s.table("applications").put(application);
        }
        application.put("appl_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("details", details);
        return s.success(r.session, "").put("status", status);
    }

    /** The card's open application of a service (not yet approved or rejected), or null. */
    static JSONObject current(LocalServer s, String rcNo, String funCode) throws Exception {
        JSONArray found = s.find("applications", "rc_no", rcNo, "fun_code", funCode);
        JSONObject open = null;
        for (int i = 0; i < found.length(); i++) {
            JSONObject application = found.getJSONObject(i);
            if (!"1".equals(application.optString("office_approved")) && !"1".equals(application.optString("office_rejected"))) {
                open = application;
            }
        }
        return open;
    }

    /** The success reply of a screen's load: its application's number, state, date and the office's objection. */
    static JSONObject state(LocalServer s, LocalServer.Request r, JSONObject application) throws Exception {
        String status = application == null ? "null" : application.optString("transaction_id").isEmpty() ? "Entered"
                : "1".equals(application.optString("usersubmit")) ? "Final Submitted Application" : "Submitted Application";
        JSONObject reply = s.success(r.session, "").put("appStatus", status)
                .put("applNo", application == null ? JSONObject.NULL : application.get("appl_number"))
                .put("applDate", application == null ? JSONObject.NULL : application.optString("appl_date"))
                .put("objections", application == null ? "0" : application.optString("objections", "0"));
        if (application != null && application.has("edit_incomplete")) {
            reply.put("edit_incomplete", application.optString("edit_incomplete"))
                    .put("remark_incomplete", application.optString("remark_incomplete"));
        }
        return reply;
    }

    /** What the applicant entered on the application, or null. */
    static JSONObject details(JSONObject application) {
        JSONObject details = application == null ? null : application.optJSONObject("details");
        return details == null || (details.has("members") && details.optJSONArray("members").length() == 0) ? null : details;
    }

    /** The first free application number of a TSO: TSO code and a six-digit serial. */
    static String nextNumber(LocalServer s, String tsoCode) throws Exception {
        int n = 1;
        while (s.find("applications", "appl_number", tsoCode + String.format("%06d", n)).length() > 0) {
            n++;
        }
        return tsoCode + String.format("%06d", n);
    }

    /** A gas connection as the LPG screen shows it, with the company's and agency's names. */
    static JSONObject gas(LocalServer s, JSONObject connection) throws Exception {
        JSONObject company = first(s.find("gas_companies", "gasCompanyCode", connection.optString("gasCompanyCode")));
        JSONObject agency = first(s.find("gas_agencies", "gasAgencyCode", connection.optString("gasAgencyCode")));
        return new JSONObject().put("gasAvailable", connection.optString("gasAvailable"))
                .put("gasCompany", company == null ? "" : company.optString("gasCompany"))
                .put("distributorName", agency == null ? "" : agency.optString("distributorName"))
                .put("NumberofCylinders", connection.optString("NumberofCylinders"))
                .put("gasConsumerNumber", connection.optString("gasConsumerNumber"));
    }

    /** A bank account as the bank screen shows it, with the holder's, bank's, district's and branch's names. */
    static JSONObject bank(LocalServer s, String rcNo, String holder, String bankCode, String branchCode) throws Exception {
        JSONObject member = first(s.find("members", "rc_no", rcNo, "member_id", holder));
        JSONObject bank = first(s.find("banks", "bankCode", bankCode));
        JSONObject branch = first(s.find("bank_branches", "bankCode", bankCode, "branchCode", branchCode));
        JSONObject district = branch == null ? null
                : first(s.find("bank_districts", "bankDist_code", branch.optString("bankDist_code")));
        return new JSONObject().put("bankholder_name", member == null ? "" : member.optString("name_eng"))
                .put("bank_name", bank == null ? "" : bank.optString("bankName"))
                .put("district_name", district == null ? "" : district.optString("bankDist_name"))
                .put("branch_name", branch == null ? "" : branch.optString("branchName"))
                .put("ifsc", branch == null ? "" : branch.optString("ifscCode"))
                .put("holder", holder).put("bankCode", bankCode).put("branchCode", branchCode);
    }

    /** A member transfer by its id to the TSO of the card in rcNo, or null. */
    static JSONObject transfer(LocalServer s, String rcNo, String transferId) throws Exception {
        JSONObject card = first(s.find("cards", "rc_no", rcNo));
        return card == null ? null
                : first(s.find("member_transfers", "transfer_id", transferId, "dest_tso", card.optString("tso_code")));
    }

    /** Whole years from a date of birth written d-M-yyyy; "" if it is not one. */
    static String age(String dob) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
            format.setLenient(false);
            Calendar born = Calendar.getInstance();
            born.setTime(format.parse(dob));
            Calendar today = Calendar.getInstance();
            int years = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return String.valueOf(today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) ? years - 1 : years);
        } catch (Exception e) {
            return "";
        }
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
