package localserver;

import static localserver.LocalServer.first;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The local server's actions for the new-card applicant: sign-up, login, Parts A, B and C, transferred card.
 * A new-card application is a record of table applications (fun_code "1", no card number yet), shared with the
 * upload, submission and payment actions; its Part A and Part C are kept in it as part_a and part_c, its members in
 * table newcard_members. The applicant (table users) holds its application number once Part A is first saved.
 * The common choice lists of mobileApp_commonFunction_latest.php registered here serve the other screens that load
 * them too (their seed data is in these tables and fields); the district of a request is its district code, or the
 * district of its TSO where the code is not one (a freshly registered applicant has none until Part A is saved);
 * where a card number (rcNo) comes, the card's district.
 * Served elsewhere: login, sign-up and forgotten password or user id, serviceList and getPaymentDetails
 * (EservicesActions); widow types, diseases and a card member's details (Services1Actions, from the tables
 * widow_types, diseases, cards and members of this file's seed data too); banks, house schemes, the preview PDF and
 * submission (UploadActions); the ARD list (OtherActions).
 */
final class NewCardActions {

    static final String NEW_RC = "mobileApp_NewRC.php:";
    static final String COMMON = "mobileApp_commonFunction_latest.php:";
    static final String TRANSFERRED = "mobileApp_add_transsfered_card.php:";
    static final String[] PART_A = {"card_source", "ard_no", "localbody_type", "localbody_type_name", "local_body_name",
        "ward_name_mal", "ward_number", "house_name", "house_no", "house_door_subno", "addr_location", "house_name_eng",
        "addr_location_eng", "taluk_name", "village_name", "pincode", "electrified", "ele_section_code",
        "ele_section_name", "ele_consumer_no", "gas_available", "no_cylinders", "gasagency_consumercode",
        "gas_company_code", "gas_agency_name", "owner_name", "drinkwater_project", "house_acquire_scheme",
        "housescheme_name", "family_welfare_pension", "water_consumerno", "welfare_pension_scheme", "photo"};

    private NewCardActions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("newcard.json");

        // Choice lists: name, table, list key, filter (record field, request field or @district), fields (out=in).
        list(server, NEW_RC + "gettso", "tsos", "data", null, "destTSOCode", "destTSOName");
        list(server, NEW_RC + "addSource", "addition_sources", "additionSource", null, "reasonCode", "reasonDesc");
        list(server, NEW_RC + "gettribecode", "tribes", "data", null, "tribe_code", "tribe_name");
        list(server, NEW_RC + "loadLocalbody", "local_bodies", "data", new String[] {"district_code", "@district"},
                "localbodyCode=pdsLbcode", "localbodyName=urbannamemal");
        list(server, COMMON + "getAllLocalbodyType", "local_body_types", "localBodyType", null, "typeCode", "typeName");
        list(server, COMMON + "getAllLocalbody", "local_bodies", "localbody",
                new String[] {"district_code", "@district", "localBodyType", "localBodyType"}, "pdsLbcode", "urbannamemal");
        list(server, COMMON + "getAllWards", "wards", "ward", new String[] {"urbanruralcd", "lbcode"},
                "urbanruralwardcd", "urbanruralcd", "urbrurwardnamemal");
        list(server, COMMON + "getAllTaluk", "taluks", "data", new String[] {"district_code", "@district"},
                "taluk_code", "talukName");
        list(server, COMMON + "getAllVillage", "villages", "data", new String[] {"taluk_code", "taluk_code"},
                "village_code", "village_name");
        list(server, COMMON + "getAllPincode", "pincodes", "localbody", new String[] {"district_code", "@district"},
                "pincode", "poName", "poCode");
        list(server, COMMON + "getAllEsection", "electricity_sections", "data",
                new String[] {"district_code", "@district"}, "sectionCode", "sectionName");
        list(server, COMMON + "gasCompany", "gas_companies", "data", null, "gasCompanyCode", "gasCompany");
        list(server, COMMON + "gasAgency", "gas_agencies", "data",
                new String[] {"gasCompanyCode", "gasCompanyCode", "district_code", "@district"},
                "gasAgencyCode", "distributorName");
        list(server, COMMON + "getRelation", "relations", "data", null, "relation_code", "relation_name");
        list(server, COMMON + "getProfession", "professions", "data", null, "professionCode", "professionDesc");
        list(server, COMMON + "getHousetype", "house_types", "data", null, "houseCode", "houseName");

        // The relations a new member may have to the owner: not the owner's own, and of the member's sex.
        server.on(COMMON + "getRelation_owner", (s, r) -> {
            JSONArray data = new JSONArray();
            JSONArray all = s.table("relations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject relation = all.getJSONObject(i);
                String sex = relation.optString("sex");
                if (!relation.optString("relation_code").equals("1") && (sex.isEmpty() || sex.equals(r.get("sex")))) {
                    data.put(new JSONObject().put("relationCode", relation.optString("relation_code"))
                            .put("relationName", relation.optString("relation_name")));
                }
            }
            return s.success(r.session, data);
        });

        // Owner from splitting a card (S, by its bar code) or from a transfer of members to this TSO (T).
        server.on(NEW_RC + "possibleowners", (s, r) -> {
            boolean split = r.get("source_owner").equals("S");
            JSONObject source = split ? first(s.find("cards", "barcode", r.get("barCode")))
                    : transfer(s, r.get("transfer_id"), r.get("tso_code"));
            if (source == null) {
                return new JSONObject().put("status", "Data not found").put("data", new JSONObject()
                        .put("errorMessage", split ? "No Card Found With This Bar Code" : "No Transfer Application Found"));
            }
            JSONArray owners = new JSONArray();
            for (JSONObject member : sourceMembers(s, source)) {
                JSONObject owner = new JSONObject().put("serial_no", member.optString("member_id"))
                        .put("name_mal", member.optString("name_mal")).put("uid_no", member.optString("uid_no"));
                owners.put(split ? owner : owner.put("old_rcnumber", source.optString("rc_no")));
            }
            JSONObject reply = s.success(r.session, "").put("Possible owners", owners);
            return split ? reply.put("old_rcnumber", source.optString("rc_no")) : reply;
        });

        server.on(NEW_RC + "saveA", NewCardActions::saveA);

        server.on(NEW_RC + "SaveProfilePic", (s, r) -> {
            JSONObject application = application(s, r.get("applNo"));
            if (application == null) {
                return LocalServer.error("Save The Owner Details First");
            }
            JSONObject partA = application.getJSONObject("part_a");
            String status = partA.isNull("photo") ? "Uploaded" : "Updated";
            partA.put("photo", java.util.Base64.getEncoder().encodeToString(
                    java.util.Base64.getMimeDecoder().decode(r.get("photoFile"))));
            return s.success(r.session, "").put("status", status);
        });

        server.on(NEW_RC + "getPartA", (s, r) -> {
            JSONObject application = application(s, r.get("app_no"));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            JSONObject partA = application.getJSONObject("part_a");
            JSONObject data = new JSONObject().put("objections", application.optString("objections", "0"))
                    .put("status", status(application));
            for (String name : PART_A) {
                data.put(name, partA.has(name) ? partA.get(name) : JSONObject.NULL);
            }
            return s.success(r.session, "").put("applNo", application.getString("appl_number"))
                    .put("accessdate", application.optString("accessdate")).put("data", new JSONArray().put(data));
        });

        server.on(NEW_RC + "getPartB_family", (s, r) -> {
            JSONObject application = application(s, r.get("app_no"));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            JSONArray members = s.find("newcard_members", "appl_number", application.getString("appl_number"));
            return s.success(r.session, members.length() == 0 ? "null" : members);
        });

        // Members of a card (source 4, by its bar code) or of a transfer to this TSO (7) that may join the card.
        server.on(NEW_RC + "getMember_load", (s, r) -> {
            boolean card = r.get("sourceAddition").equals("4");
            JSONObject source = card ? first(s.find("cards", "barcode", r.get("barCode")))
                    : transfer(s, r.get("appl_trans_id"), r.get("tsoCode"));
            if (source == null) {
                return LocalServer.error(card ? "No Card Found With This Bar Code" : "No Transfer Application Found");
            }
            JSONArray data = new JSONArray();
            for (JSONObject member : sourceMembers(s, source)) {
                data.put(new JSONObject().put("serial_no", member.optString("member_id")).put("name_mal", member.optString("name_mal")));
            }
            return s.success(r.session, data).put("source_rcNo", source.optString("rc_no"));
        });

        server.on(NEW_RC + "savePartB", NewCardActions::savePartB);

        server.on(NEW_RC + "deleteMember_trans", (s, r) -> {
            JSONObject application = application(s, r.get("app_no"));
            JSONArray all = s.table("newcard_members");
            for (int i = 0; application != null && i < all.length(); i++) {
                JSONObject member = all.getJSONObject(i);
                if (member.optString("appl_number").equals(r.get("app_no")) && member.optString("serialNo").equals(r.get("serialNo"))
                        && !r.get("serialNo").equals("1") && application.optString("transaction_id").isEmpty()) {
                    all.remove(i);
                    return s.success(r.session, "");
                }
            }
            return LocalServer.error("Member Cannot Be Deleted");
        });

        server.on(NEW_RC + "getPartC", (s, r) -> {
            JSONObject application = application(s, r.get("app_no"));
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            return s.success(r.session, new JSONArray().put(application.optJSONObject("part_c") == null
                    ? new JSONObject().put("tribe_code", JSONObject.NULL) : application.getJSONObject("part_c")));
        });

        server.on(NEW_RC + "savePartC", NewCardActions::savePartC);

        // A card transferred to the applicant's TSO joins as an application of code 21 (the certificates follow).
        server.on(TRANSFERRED + "addTransferredCard", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            if (card == null) {
                return LocalServer.error("Ration Card Not Found");
            }
            if (!r.get("TsoCode").equals(card.optString("transferred_to"))) {
                return LocalServer.error("Ration Card Not Transferred To This Office");
            }
            if (s.find("applications", "rc_no", r.get("rcNo"), "fun_code", "21").length() > 0) {
                return LocalServer.error("Ration Card Already Added");
            }
            String applNo = applicationNumber(s, r.get("TsoCode"), "2");
            s.table("applications").put(new JSONObject().put("appl_number", applNo).put("rc_no", r.get("rcNo"))
                    .put("fun_code", "21").put("card_function_name", "Add Transferred Card").put("transaction_id", "")
                    .put("appl_date", LocalDate.now().toString())
                    .put("usersubmit", "0").put("office_approved", "0").put("office_rejected", "0")
                    .put("tso_code", r.get("TsoCode"))
                    .put("district_code", name(s, "tsos", "destTSOCode", r.get("TsoCode"), "district_code")));
            return s.success(r.session, new JSONObject().put("appl_no", applNo));
        });
    }

    /**
     * Part A: a new owner (N), an owner from a split (S) or a transfer (T), or (no option) the saved application
     * again. The first save makes the application, with the owner as member 1, and gives the applicant its number.
     */
    static Object saveA(LocalServer s, LocalServer.Request r) throws Exception {
        JSONObject user = first(s.find("users", "user_id", r.get("userid")));
        String option = r.get("option_card");
        JSONObject application = user == null ? null
                : application(s, option.isEmpty() ? r.get("applNo") : user.optString("appl_no"));
        String tso = r.get("TsoCode");
        JSONObject source = option.equals("S") ? first(s.find("cards", "rc_no", r.get("old_rc_hidden")))
                : option.equals("T") ? transfer(s, r.get("applno_transfer_hidd"), tso) : null;
        JSONObject owner = null;
        for (JSONObject member : source == null ? new JSONObject[0] : sourceMembers(s, source)) {
            owner = member.optString("member_id").equals(r.get("owner_name_split_trans")) ? member : owner;
        }
        String error = user == null || (option.isEmpty() && application == null) ? "Application Not Found"
                : application != null && !application.optString("transaction_id").isEmpty() ? "Application Already Submitted"
                : s.find("ards", "tso_code", ardTso(r), "ard_no", r.get("text_ard")).length() == 0 ? "Invalid ARD Number"
                : s.find("wards", "urbanruralcd", r.get("local_body"), "urbanruralwardcd", r.get("ward_id")).length() == 0
                ? "Invalid Ward" : s.find("villages", "taluk_code", r.get("taluk_code"), "village_code", r.get("village_id"))
                .length() == 0 ? "Invalid Village" : (option.equals("S") || option.equals("T")) && owner == null
                ? "Invalid Owner" : null;
        if (error != null) {
            return new JSONObject().put("status", "fail").put("error_message", error);
        }
        String status = application == null ? "save" : "update";
        if (application == null) {
            application = new JSONObject().put("appl_number", applicationNumber(s, tso, "1")).put("rc_no", "")
                    .put("fun_code", "1").put("card_function_name", "New Rationcard").put("transaction_id", "")
                    .put("user_id", user.getString("user_id")).put("objections", "0")
                    .put("part_a", new JSONObject().put("photo", JSONObject.NULL));
            s.table("applications").put(application);
            user.put("appl_no", application.getString("appl_number"));
        }
        String applNo = application.getString("appl_number");
        user.put("district_code", district(s, r)).put("tso_code", tso);
        application.put("tso_code", tso).put("district_code", district(s, r)).put("accessdate", UploadActions.now());
        JSONObject partA = application.getJSONObject("part_a");
        partA.put("ard_no", r.get("text_ard")).put("localbody_type", r.get("localbody_type"))
                .put("localbody_type_name", name(s, "local_body_types", "typeCode", r.get("localbody_type"), "typeName"))
                .put("local_body_name", name(s, "local_bodies", "pdsLbcode", r.get("local_body"), "urbannamemal"))
                .put("ward_number", r.get("ward_id"))
                .put("ward_name_mal", name(s, "wards", "urbanruralwardcd", r.get("ward_id"), "urbrurwardnamemal"))
                .put("house_name", r.get("house_name_rc")).put("house_name_eng", r.get("house_name_rc_eng"))
                .put("house_no", r.get("house_number")).put("house_door_subno", r.get("house_sub_number"))
                .put("addr_location", r.get("place_name")).put("addr_location_eng", r.get("place_name_eng"))
                .put("taluk_name", name(s, "taluks", "taluk_code", r.get("taluk_code"), "talukName"))
                .put("village_name", name(s, "villages", "village_code", r.get("village_id"), "village_name"))
                .put("pincode", r.get("txtPincode")).put("gas_available", r.get("lpg_ys"))
                .put("gas_company_code", r.get("gasagent_id")).put("gasagency_consumercode", r.get("gas_cons_no"))
                .put("gas_agency_name", name(s, "gas_agencies", "gasAgencyCode", r.get("gas_agency_id"), "distributorName"))
                .put("no_cylinders", r.get("gasnoofcyl")).put("electrified", r.get("elctrified_ys"))
                .put("ele_section_code", r.get("elesec_code")).put("ele_consumer_no", r.get("elec_cno"))
                .put("ele_section_name", name(s, "electricity_sections", "sectionCode", r.get("elesec_code"), "sectionName"))
                .put("drinkwater_project", r.get("water_ys")).put("water_consumerno", r.get("water_cno"))
                .put("house_acquire_scheme", r.get("houseproject_ys"))
                .put("housescheme_name", name(s, "house_schemes", "houseSchemeCode", r.get("hsScheme_list"), "houseSchemeName"))
                .put("family_welfare_pension", r.get("pension_ys")).put("welfare_pension_scheme", r.get("pp_name"))
                .put("npi", r.get("npi"));
        if (!option.isEmpty()) {
            partA.put("card_source", option);
            JSONObject first = first(s.find("newcard_members", "appl_number", applNo, "serialNo", "1"));
            if (first == null) {
                first = new JSONObject().put("appl_number", applNo).put("serialNo", "1");
                s.table("newcard_members").put(first);
            }
            if (option.equals("N")) {
                partA.put("owner_name", r.get("owner_name_rc"));
                first.put("name_mal", r.get("owner_name_rc")).put("name_eng", r.get("owner_engname"))
                        .put("source_id", r.get("source_owner"));
            } else {
                partA.put("owner_name", r.get("owner_name"));
                fromCard(first, owner).put("source_id", option.equals("S") ? "4" : "7")
                        .put("old_rc_no", source.optString("rc_no")).put("old_serial", owner.optString("member_id"));
            }
            first.put("source_name", name(s, "addition_sources", "reasonCode", first.getString("source_id"), "reasonDesc"))
                    .put("relation_name", name(s, "relations", "relation_code", "1", "relation_name"));
        }
        return s.success(r.session, "").put("status", status).put("applNo", applNo);
    }

    /** Part B: a member in full (other sources), or one of a card or a transfer (sources 4 and 7); slno_update edits. */
    static Object savePartB(LocalServer s, LocalServer.Request r) throws Exception {
        JSONObject application = application(s, r.get("app_no"));
        String source = r.get("id_source");
        boolean fromSource = source.equals("4") || source.equals("7");
        JSONObject old = !fromSource ? null : first(s.find("members", "rc_no",
                r.get(source.equals("4") ? "rcno_dest" : "old_rchidden_partb_tf"), "member_id", r.get("sl_exist_mem")));
        JSONArray members = application == null ? new JSONArray()
                : s.find("newcard_members", "appl_number", application.getString("appl_number"));
        JSONObject member = first(s.find("newcard_members", "appl_number", r.get("app_no"), "serialNo", r.get("slno_update")));
        String aadhaar = fromSource && old != null ? old.optString("uid_no") : r.get("aadhar_no");
        String error = application == null ? "Application Not Found"
                : !application.optString("transaction_id").isEmpty() ? "Application Already Submitted"
                : !r.get("slno_update").isEmpty() && member == null ? "Member Not Found"
                : fromSource && old == null ? "Member Not Found In The Source"
                : r.get("id_relation").equals("1") != "1".equals(r.get("slno_update")) ? "Invalid Relation" : null;
        for (int i = 0; error == null && i < members.length(); i++) {
            JSONObject other = members.getJSONObject(i);
            if (other != member && !aadhaar.isEmpty() && aadhaar.equals(other.optString("uid_no"))) {
                error = "Aadhaar Number Already Added";
            }
        }
        if (error != null) {
            return new JSONObject().put("status", "fail").put("error_message", error);
        }
        if (member == null) {
            int serial = 1;
            for (int i = 0; i < members.length(); i++) {
                serial = Math.max(serial, Integer.parseInt(members.getJSONObject(i).getString("serialNo")) + 1);
            }
            member = new JSONObject().put("appl_number", r.get("app_no")).put("serialNo", String.valueOf(serial));
            s.table("newcard_members").put(member);
        }
        member.put("source_id", source)
                .put("source_name", name(s, "addition_sources", "reasonCode", source, "reasonDesc"))
                .put("name_eng", r.get("name_eng_mem")).put("relation_name", name(s, "relations", "relation_code",
                        r.get("id_relation"), "relation_name"))
                .put("profession", name(s, "professions", "professionCode", r.get("id_profession"), "professionDesc"))
                .put("month_income", r.get("income_amount")).put("voters_idno", r.get("election_id"))
                .put("nri", r.get("nrk_mem")).put("new_serial_no", r.get("uid_valid").equals("1") ? "99" : "");
        if (fromSource) {
            fromCard(member, old).put("name_eng", r.get("name_eng_mem")).put("old_rc_no", old.optString("rc_no"))
                    .put("old_serial", old.optString("member_id"));
        } else {
            member.put("name_mal", r.get("name_mal_mem")).put("DOB", r.get("dob_mem")).put("age", age(r.get("dob_mem")))
                    .put("Sex", r.get("sex")).put("uid_no", r.get("aadhar_no")).put("apna", r.get("annapoorna"))
                    .put("WDW", r.get("widow_ys")).put("widow_type", r.get("widow_type"))
                    .put("income_taxpayee", r.get("incometax_ys")).put("ASYA", r.get("aasraya_ys"))
                    .put("asraya_lbname", name(s, "local_bodies", "pdsLbcode", r.get("aasraya_lbcode"), "urbannamemal"))
                    .put("asraya_idno", r.get("aasraya_idno")).put("ATSM", r.get("autism_ys"))
                    .put("DSESE", r.get("d_disease_ys")).put("desease_type", r.get("d_disease_type"))
                    .put("HDPD", r.get("mental_ys")).put("BDRDN", r.get("depends_ys"));
        }
        return s.success(r.session, "");
    }

    /** Part C: the card's details; a bank account must be a member's and its branch the bank's in that district. */
    static Object savePartC(LocalServer s, LocalServer.Request r) throws Exception {
        JSONObject application = application(s, r.get("app_no"));
        boolean bank = r.get("bank_ys").equals("Y");
        String error = application == null ? "Application Not Found"
                : !application.optString("transaction_id").isEmpty() ? "Application Already Submitted"
                : !r.get("mobile_no").matches("\\d{10}") ? "Invalid Mobile Number"
                : bank && s.find("newcard_members", "appl_number", r.get("app_no"), "serialNo", r.get("bank_holder")).length() == 0
                ? "Invalid Account Holder" : bank && s.find("bank_branches", "bankCode", r.get("bank_name"),
                "bankDist_code", r.get("bank_district"), "branchCode", r.get("bank_branch")).length() == 0
                ? "Invalid Bank Branch" : null;
        if (error != null) {
            return new JSONObject().put("status", "fail").put("error_message", error);
        }
        application.put("part_c", new JSONObject().put("tribe_code", r.get("family_tribe"))
                .put("bank_details_avail", r.get("bank_ys")).put("bank_acc_holder", r.get("bank_holder"))
                .put("bank_acc_name", r.get("bank_holder_name_hidd"))
                .put("bank_name", name(s, "banks", "bankCode", r.get("bank_name"), "bankName"))
                .put("bank_dist_name", name(s, "bank_districts", "bankDist_code", r.get("bank_district"), "bankDist_name"))
                .put("branch_name", name(s, "bank_branches", "branchCode", r.get("bank_branch"), "branchName"))
                .put("bank_ifsc", r.get("bank_ifsc")).put("bank_account_no", r.get("account_no"))
                .put("mobile_no", r.get("mobile_no")).put("landphone_no", r.get("landphone_no"))
                .put("member_own_4wheerler", r.get("vehicle_ys")).put("vehicle_registraton_nos", r.get("txtVreg"))
                .put("land_for_house", r.get("houseland_ys")).put("land_in_cents", r.get("cent")).put("acre", r.get("acre"))
                .put("own_house", r.get("house_ys")).put("house_type", r.get("house_status"))
                .put("house_size_sqft", r.get("house_area")).put("purambooku", r.get("puampokku_ys"))
                .put("toilet", r.get("toilet_ys")).put("family_bpl2009list_inc", r.get("aplbpl_ys"))
                .put("selfgov_body_name_new", name(s, "local_bodies", "pdsLbcode", r.get("aplbpl_office"), "urbannamemal"))
                .put("bpl_name_eng", r.get("aplbpl_member")).put("bpl_rationcardno", r.get("aplbpl_card"))
                .put("waterfacility_available", r.get("water_500_ys")));
        return s.success(r.session, "");
    }

    /** Registers a choice list: the records of a table that match the filter, with the fields the caller reads. */
    static void list(LocalServer server, String name, String table, String key, String[] filter, String... fields) {
        server.on(name, (s, r) -> {
            String[] pairs = filter == null ? new String[0] : filter.clone();
            for (int i = 1; i < pairs.length; i += 2) {
                pairs[i] = pairs[i].equals("@district") ? district(s, r) : r.get(pairs[i]);
            }
            JSONArray found = s.find(table, pairs);
            String filterField = table.equals("addition_sources") ? r.get("page_no") : null;
            JSONArray data = new JSONArray();
            for (int i = 0; i < found.length(); i++) {
                JSONObject record = found.getJSONObject(i);
                if (filterField != null && !Arrays.asList(record.optString("pages").split(",")).contains(filterField)) {
                    continue;
                }
                JSONObject row = new JSONObject();
                for (String field : fields) {
                    String[] outIn = field.split("=");
                    row.put(outIn[0], record.optString(outIn[outIn.length - 1]));
                }
                data.put(row);
            }
            if (key.equals("data")) {
                return s.success(r.session, data);
            }
            return key.equals("localBodyType") ? s.success(r.session, new JSONObject().put(key, data))
                    : s.success(r.session, "").put(key, data);
        });
    }

    /** A new-card application by its number. */
    static JSONObject application(LocalServer s, String applNo) throws Exception {
        return first(s.find("applications", "appl_number", applNo, "fun_code", "1"));
    }

    /** The status words that NewRationcard routes by. */
    static String status(JSONObject application) {
        return "1".equals(application.optString("usersubmit")) ? "Application is Final Submitted"
                : "1".equals(application.optString("office_approved")) ? "Application is Approved"
                : "1".equals(application.optString("office_rejected")) ? "Application is Rejected"
                : !application.optString("transaction_id").isEmpty() ? "Application is Submitted"
                : "Application is Saved In Draft";
    }

    /** A transfer of members from a card to this TSO, by its application number. */
    static JSONObject transfer(LocalServer s, String transferId, String tso) throws Exception {
        return first(s.find("member_transfers", "transfer_id", transferId, "dest_tso", tso));
    }

    /** The members that a card (all) or a member transfer (those transferred) offers. */
    static JSONObject[] sourceMembers(LocalServer s, JSONObject source) throws Exception {
        JSONArray members = s.find("members", "rc_no", source.optString("rc_no"));
        java.util.List<JSONObject> offered = new java.util.ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (!source.has("serials") || Arrays.asList(source.getString("serials").split(",")).contains(member.optString("member_id"))) {
                offered.add(member);
            }
        }
        return offered.toArray(new JSONObject[0]);
    }

    /** Copies a card member's own details into a new-card member. */
    static JSONObject fromCard(JSONObject member, JSONObject old) throws Exception {
        return member.put("name_mal", old.optString("name_mal")).put("name_eng", old.optString("name_eng"))
                .put("DOB", old.optString("dob")).put("age", old.optString("age")).put("Sex", old.optString("sex"))
                .put("uid_no", old.optString("uid_no"));
    }

    /** The district of a request: its card's (rcNo), its district code where that is a district, else its TSO's. */
    static String district(LocalServer s, LocalServer.Request r) throws Exception {
        JSONObject card = r.get("rcNo").isEmpty() ? null : first(s.find("cards", "rc_no", r.get("rcNo")));
        String code = card != null ? card.optString("district_code") : r.get("DistCode") + r.get("distCode") + r.get("distcode");
        if (card != null || s.find("tsos", "district_code", code).length() > 0) {
            return code;
        }
        JSONObject tso = first(s.find("tsos", "destTSOCode", r.get("TsoCode") + r.get("tsoCode") + r.get("tso_code")));
        return tso == null ? code : tso.optString("district_code");
    }

    /** The TSO whose ARDs a request names: a TSO of two characters is that TSO of the request's district. */
    static String ardTso(LocalServer.Request r) {
        String tso = r.get("TsoCode");
        return tso.length() == 2 ? r.get("DistCode") + r.get("distcode") + tso : tso;
    }

    /** The next application number of a TSO: TSO code, kind, five-digit serial. */
    static String applicationNumber(LocalServer s, String tso, String kind) throws Exception {
        int serial = 1;
        while (s.find("applications", "appl_number", tso + kind + String.format("%05d", serial)).length() > 0) {
            serial++;
        }
        return tso + kind + String.format("%05d", serial);
    }

    /** A field of the record whose key field holds the given value ("" when there is none). */
    static String name(LocalServer s, String table, String field, String value, String wanted) throws Exception {
        JSONObject record = first(s.find(table, field, value));
        return record == null ? "" : record.optString(wanted);
    }

    /** Whole years since a d-M-yyyy date of birth. */
    static String age(String dob) {
        String[] parts = dob.split("-");
        if (parts.length != 3) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(parts[2]);
        int month = Integer.parseInt(parts[1]);
        if (now.get(Calendar.MONTH) + 1 < month || now.get(Calendar.MONTH) + 1 == month
                && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[0])) {
            years--;
        }
        return String.valueOf(years);
    }
}
