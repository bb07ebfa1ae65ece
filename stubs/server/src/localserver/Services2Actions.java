package localserver;

import static localserver.LocalServer.first;
import static localserver.Services1Actions.current;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * The local server's actions for change of ownership (function code 4), name correction (5), duplicate card (9),
 * change of residential status (18) and profession change (24). An application is a record of table
 * applications (shared with the hub and the upload actions): "Entered" (a draft) until it is submitted, then
 * "Submitted Application", then "Final Submitted Application". A card has one open application per code (one the
 * office has not approved or rejected); its data is kept in the record: entries[] (one per member) for codes 5, 18
 * and 24, fields for codes 4 and 9. A new draft is refused while another application of the card is submitted but not
 * final submitted. An application that the office found incomplete holds objections "1", edit_incomplete "1" and
 * remark_incomplete; edit_incomplete (Services1Actions') reopens it as a draft. Sex, age, relation, profession,
 * income and NRK status of members are in table member_details.
 */
final class Services2Actions {

    private Services2Actions() {
    }

    static void register(LocalServer server) throws Exception {
        server.seed("services2.json");

        // Lists of the common script that only these services load (getReason, getProfession, getRelation_owner and
        // edit_incomplete are Services1Actions' and NewCardActions').
        server.on("mobileApp_commonFunction_latest.php:getTaxpayee", (s, r) -> s.success(r.session, yesNo(s, "Taxpayee")));
        server.on("mobileApp_commonFunction_latest.php:getNRK", (s, r) -> s.success(r.session, yesNo(s, "NRK")));
        server.on("mobileApp_commonFunction_latest.php:getDestinationState", (s, r) -> s.success(r.session, s.table("states")));

        // Duplicate card (9): reason, last transaction date and card lost date ("d-m-yyyy").
        server.on("mobileApp_duplicateRc.php:appdetails", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "9");
            JSONObject reply = state(s.success(r.session, ""), application);
            if (application != null) {
                reply.put("appData", new JSONArray().put(new JSONObject()
                        .put("appl_number", application.getString("appl_number"))
                        .put("appl_date", application.getString("appl_date"))
                        .put("card_losing", application.optString("card_losing"))
                        .put("reason_code", application.optString("reason_code"))
                        .put("last_trans_ard", application.optString("last_trans_ard"))));
            }
            return reply;
        });
        server.on("mobileApp_duplicateRc.php:save_draft", (s, r) -> {
            Date last = date(r.get("lastTransDate"));
            Date lost = date(r.get("dateofLose"));
            String error = reason(s, "9", r.get("reason")) == null ? "Select Reason"
                    : last == null || lost == null ? "Enter Last Transaction Date And Card Lost Date"
                    : last.after(new Date()) ? "Last Transaction Date Cannot Be In The Future"
                    : !lost.after(last) ? "Card Lost Date Must Be After The Last Transaction Date" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : refusal(s, r.get("rcNo"), "9");
            if (refused != null) {
                return refused;
            }
            boolean created = current(s, r.get("rcNo"), "9") == null;
            JSONObject application = draft(s, r.get("rcNo"), "9").put("reason_code", r.get("reason"))
                    .put("last_trans_ard", r.get("lastTransDate")).put("card_losing", r.get("dateofLose"));
            return s.success(r.session, "").put("status", created ? "save" : "update")
                    .put("applNo", application.getString("appl_number"));
        });

        // Change of residential status (18): a member's NRK status turns over ("N" resident, "Y" non-resident).
        server.on("mobileApp_changeresidence_status.php:GetMember", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "18");
            JSONObject reply = state(s.success(r.session, ""), application).put("rcData", members(s, r.get("rcNo")));
            JSONArray appData = new JSONArray();
            for (JSONObject entry : entries(application)) {
                appData.put(new JSONObject().put("serialNo", entry.getString("serialNo"))
                        .put("memberName", member(s, r.get("rcNo"), entry.getString("serialNo")).optString("name_mal"))
                        .put("newNri", entry.getString("new_nri")).put("oldNri", entry.getString("old_nri"))
                        .put("reason_description", reason(s, "18", entry.getString("reason_code")).optString("reasonDesc")));
            }
            return appData.length() == 0 ? reply : reply.put("appData", appData);
        });
        server.on("mobileApp_changeresidence_status.php:load_newNrk", (s, r) -> {
            JSONObject details = details(s, r.get("rcNo"), r.get("serialNo"));
            if (details == null) {
                return LocalServer.error("Member Not Found");
            }
            return s.success(r.session, new JSONObject().put("oldNrkStatus", details.optString("nri")));
        });
        server.on("mobileApp_changeresidence_status.php:save_data", (s, r) -> {
            JSONObject details = details(s, r.get("rcNo"), r.get("serialNo"));
            JSONObject refused = details == null ? LocalServer.error("Member Not Found")
                    : reason(s, "18", r.get("reasonCode")) == null ? LocalServer.error("Select Reason")
                    : refusal(s, r.get("rcNo"), "18");
            if (refused != null) {
                return refused;
            }
            boolean created = entry(current(s, r.get("rcNo"), "18"), r.get("serialNo")) == null;
            JSONObject application = draft(s, r.get("rcNo"), "18");
            String old = details.optString("nri");
            entry(application, r.get("serialNo"), created).put("reason_code", r.get("reasonCode")).put("old_nri", old)
                    .put("new_nri", "Y".equals(old) ? "N" : "Y");
            return s.success(r.session, new JSONObject().put("applNo", application.getString("appl_number")))
                    .put("status", created ? "success" : "update");
        });
        server.on("mobileApp_changeresidence_status.php:delete_selectedMember", (s, r) -> deleteEntry(s, r, "18"));

        // Name correction (5): new Malayalam and English names, and the name in the card's other language (2 Tamil,
        // 3 Kannada, by the card's TSO).
        server.on("mobileApp_namecorr.php:allMember", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "5");
            JSONObject reply = state(s.success(r.session, ""), application).put("rcData", members(s, r.get("rcNo")));
            boolean other = otherLanguage(s, r.get("rcNo"));
            JSONArray appData = new JSONArray();
            for (JSONObject entry : entries(application)) {
                String serial = entry.getString("serialNo");
                JSONObject member = member(s, r.get("rcNo"), serial);
                JSONObject row = new JSONObject().put("serialNo", serial)
                        .put("oldMalName", member.optString("name_mal")).put("newMalName", entry.getString("new_mal"))
                        .put("oldEngName", member.optString("name_eng")).put("newEngName", entry.getString("new_eng"))
                        .put("nameChangeReason", reason(s, "5", entry.getString("reason_code")).optString("reasonDesc"));
                if (other) {
                    row.put("oldTamilName", details(s, r.get("rcNo"), serial).optString("name_other"))
                            .put("newTamilName", entry.getString("new_other"));
                }
                appData.put(row);
            }
            return appData.length() == 0 ? reply : reply.put("appData", appData);
        });
        server.on("mobileApp_namecorr.php:getMemberName", (s, r) -> {
            JSONObject member = member(s, r.get("rcNo"), r.get("serialNo"));
            if (member == null) {
                return LocalServer.error("Member Not Found");
            }
            JSONObject rcData = new JSONObject().put("nameEng", member.optString("name_eng"))
                    .put("nameMal", member.optString("name_mal"));
            if (otherLanguage(s, r.get("rcNo"))) {
                rcData.put("otherLan", details(s, r.get("rcNo"), r.get("serialNo")).optString("name_other"));
            }
            return s.success(r.session, "").put("language_code", language(s, r.get("rcNo"))).put("rcData", rcData);
        });
        server.on("mobileApp_nameCorrSave.php:save", (s, r) -> {
            boolean other = otherLanguage(s, r.get("rcNo"));
            JSONObject refused = member(s, r.get("rcNo"), r.get("slNO")) == null ? LocalServer.error("Member Not Found")
                    : r.get("newMal").trim().isEmpty() || r.get("newEng").trim().isEmpty()
                    ? LocalServer.error("Enter The Corrected Names")
                    : reason(s, "5", r.get("resonCode")) == null ? LocalServer.error("Select Reason")
                    : refusal(s, r.get("rcNo"), "5");
            if (refused != null) {
                return refused;
            }
            boolean created = entry(current(s, r.get("rcNo"), "5"), r.get("slNO")) == null;
            JSONObject application = draft(s, r.get("rcNo"), "5");
            JSONObject entry = entry(application, r.get("slNO"), created).put("new_mal", r.get("newMal"))
                    .put("new_eng", r.get("newEng")).put("reason_code", r.get("resonCode"));
            // An edit sends no other-language name (the screen asks for it only with a member's names): it stays.
            if (created || !r.get("newOther").isEmpty()) {
                entry.put("new_other", other ? r.get("newOther") : "");
            }
            return s.success(r.session, "").put("status", created ? "save" : "update")
                    .put("applNo", application.getString("appl_number")).put("slNO", r.get("slNO"));
        });
        server.on("mobileApp_namecorr.php:deleteData", (s, r) -> deleteEntry(s, r, "5"));

        // Profession change (24): profession, monthly income, income tax payee and NRK status of a member.
        server.on("mobileApp_professionchange.php:allMember", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "24");
            JSONObject reply = state(s.success(r.session, ""), application).put("rcData", members(s, r.get("rcNo")));
            JSONArray appData = new JSONArray();
            for (JSONObject entry : entries(application)) {
                String serial = entry.getString("serialNo");
                appData.put(new JSONObject().put("serialNo", serial)
                        .put("memName", member(s, r.get("rcNo"), serial).optString("name_mal"))
                        .put("newProfession", profession(s, entry.getString("profession_code")))
                        .put("ITpayee", label(s, entry.getString("tax_payee"))).put("Income", entry.getString("income"))
                        .put("professionChangeReason", reason(s, "24", entry.getString("reason_code")).optString("reasonDesc"))
                        .put("NRI", label(s, entry.getString("nri"))));
            }
            return appData.length() == 0 ? reply : reply.put("appData", appData);
        });
        server.on("mobileApp_professionchange.php:getMemberdetails", (s, r) -> {
            JSONObject details = details(s, r.get("rcNo"), r.get("serialNo"));
            if (details == null) {
                return LocalServer.error("Member Not Found");
            }
            return s.success(r.session, "").put("rcData", new JSONObject().put("MonthIncome", details.optString("income"))
                    .put("Profession", profession(s, details.optString("profession_code")))
                    .put("TaxPayee", details.optString("tax_payee")).put("NRK", details.optString("nri")));
        });
        server.on("mobileApp_professionchange.php:save", (s, r) -> {
            JSONObject refused = details(s, r.get("rcNo"), r.get("serialNo")) == null ? LocalServer.error("Member Not Found")
                    : profession(s, r.get("Profession")).isEmpty() ? LocalServer.error("Select Profession")
                    : !r.get("MonthIncome").matches("\\d{1,9}") ? LocalServer.error("Enter The Monthly Income")
                    : label(s, r.get("TaxPayee")).isEmpty() || label(s, r.get("NRK")).isEmpty()
                    ? LocalServer.error("Select Income Tax And NRK Status")
                    : reason(s, "24", r.get("reason")) == null ? LocalServer.error("Select Reason")
                    : refusal(s, r.get("rcNo"), "24");
            if (refused != null) {
                return refused;
            }
            boolean created = entry(current(s, r.get("rcNo"), "24"), r.get("serialNo")) == null;
            JSONObject application = draft(s, r.get("rcNo"), "24");
            entry(application, r.get("serialNo"), created).put("profession_code", r.get("Profession"))
                    .put("income", r.get("MonthIncome")).put("tax_payee", r.get("TaxPayee")).put("nri", r.get("NRK"))
                    .put("reason_code", r.get("reason"));
            return s.success(r.session, "").put("applNo", application.getString("appl_number"));
        });
        server.on("mobileApp_professionchange.php:deleteData", (s, r) -> deleteEntry(s, r, "24"));

        // Change of ownership (4): whether the owner is deleted (ownerDel Y/N), the reason (owner_del of table
        // reasons), the new owner and each remaining member's new relation, destination of a transferred owner
        // (reason 2) or one gone to another state (reason 6), a new mobile number, and the new owner's photo.
        server.on("mobileApp_ownershipchange.php:card_delete_status", (s, r) -> {
            JSONObject application = current(s, r.get("rcNo"), "4");
            return s.success(r.session, "").put("delete_owner", application == null ? "" : application.getString("owner_del"));
        });
        server.on("mobileApp_ownershipchange.php:deleteOwner", (s, r) -> {
            String rcNo = r.get("rcNo");
            JSONObject application = current(s, rcNo, "4");
            JSONObject reply = state(s.success(r.session, ""), application);
            JSONArray owners = new JSONArray();
            JSONArray found = s.find("member_details", "rc_no", rcNo);
            for (int i = 0; i < found.length(); i++) {
                JSONObject details = found.getJSONObject(i);
                if (!"1".equals(details.optString("relation_code")) && details.optInt("age") >= 18) {
                    owners.put(new JSONObject().put("serial_no", details.getString("member_id"))
                            .put("name_mal", member(s, rcNo, details.getString("member_id")).optString("name_mal")));
                }
            }
            reply.put("Possible owners", owners.length() == 0 ? JSONObject.NULL : owners);
            JSONArray reasons = new JSONArray();
            found = s.find("reasons", "fun_code", "4", "owner_del", r.get("ownerDel"));
            for (int i = 0; i < found.length(); i++) {
                reasons.put(new JSONObject().put("reason_code", found.getJSONObject(i).getString("reasonCode"))
                        .put("reason_name", found.getJSONObject(i).getString("reasonDesc")));
            }
            reply.put("ReasonData", reasons);
            JSONObject owner = owner(s, rcNo);
            if ("Y".equals(r.get("ownerDel")) && owner != null) {
                reply.put("deletedOwnerData", new JSONArray().put(person(s, rcNo, owner)
                        .put("age", owner.optString("age")).put("dob", owner.optString("dob"))));
            }
            if (application != null) {
                reply.put("appData", new JSONArray().put(new JSONObject().put("photo", application.optString("photo"))));
                String[] serials = application.getString("serials").split(",");
                String[] relations = application.getString("relations").split(",");
                JSONArray saved = new JSONArray();
                for (int i = 0; i < serials.length; i++) {
                    JSONObject details = details(s, rcNo, serials[i]);
                    saved.put(person(s, rcNo, details).put("oldrelation_name", relation(s, details.optString("relation_code")))
                            .put("newrelation_name", relation(s, relations[i])));
                }
                reply.put("transMemData", saved);
                if ("2".equals(application.getString("reason_code")) && owner != null) {
                    reply.put("transOwnerData", new JSONArray().put(person(s, rcNo, owner)
                            .put("destination_tso", tsoName(s, application.getString("dest_tso")))
                            .put("destination_rc", "Y".equals(application.getString("dest_card"))
                                    ? application.getString("dest_rc") : "")));
                }
            }
            return reply;
        });
        server.on("mobileApp_ownershipchange.php:reasonForDelete", (s, r) ->
                s.success(r.session, "").put("familydata", family(s, r.get("rcNo"), r.get("ownerDel"))));
        server.on("mobileApp_ownershipchange.php:SaveOwnership", (s, r) -> {
            String rcNo = r.get("rcNo");
            String[] serials = r.get("serialNo").split(",");
            String[] relations = r.get("relationAll").split(",");
            JSONArray family = family(s, rcNo, r.get("ownerDel"));
            boolean everyone = serials.length == family.length() && serials.length == relations.length
                    && "1".equals(relations[0]);
            for (int i = 0; everyone && i < family.length(); i++) {
                everyone = java.util.Arrays.asList(serials).contains(family.getJSONObject(i).getString("serial_no"));
            }
            for (int i = 1; everyone && i < relations.length; i++) {
                everyone = !"1".equals(relations[i]) && !relation(s, relations[i]).isEmpty();
            }
            JSONObject newOwner = details(s, rcNo, serials[0]);
            JSONObject destination = first(s.find("cards", "rc_no", r.get("rcno_dest")));
            String reason = r.get("reasonDel");
            String error = first(s.find("reasons", "fun_code", "4", "owner_del", r.get("ownerDel"),
                    "reasonCode", reason)) == null ? "Select Reason"
                    : newOwner == null || "1".equals(newOwner.optString("relation_code")) || newOwner.optInt("age") < 18
                    ? "Select New Owner"
                    : !everyone ? "Set New Relation For All Member"
                    : "2".equals(reason) && (tsoName(s, r.get("sel_tso_dest")).isEmpty()
                    || !r.get("dest_card_ys").matches("[YN]")) ? "Select Destination TSO"
                    : "2".equals(reason) && "Y".equals(r.get("dest_card_ys")) && (destination == null
                    || !destination.optString("tso_code").equals(r.get("sel_tso_dest"))) ? "Destination Card Not Found"
                    : "6".equals(reason) && (first(s.find("states", "stateCode", r.get("dest_state"))) == null
                    || r.get("d_place").trim().isEmpty()) ? "Select State And Place"
                    : "Y".equals(r.get("mobile_change")) && !r.get("new_mobile_no").matches("\\d{10}")
                    ? "Enter A Valid Mobile Number" : null;
            JSONObject refused = error != null ? LocalServer.error(error) : refusal(s, rcNo, "4");
            if (refused != null) {
                return refused;
            }
            boolean created = current(s, rcNo, "4") == null;
            draft(s, rcNo, "4").put("owner_del", r.get("ownerDel")).put("reason_code", reason)
                    .put("serials", r.get("serialNo")).put("relations", r.get("relationAll"))
                    .put("dest_tso", r.get("sel_tso_dest")).put("dest_card", r.get("dest_card_ys"))
                    .put("dest_rc", r.get("rcno_dest")).put("dest_state", r.get("dest_state")).put("dest_place", r.get("d_place"))
                    .put("mobile_change", r.get("mobile_change")).put("new_mobile", r.get("new_mobile_no"));
            return s.success(r.session, "").put("status", created ? "save" : "update");
        });
        // photoFile comes as plain Base64 (with line breaks) of a JPEG file.
        server.on("mobileApp_ownershipchange.php:PhotoUpload", (s, r) -> {
            JSONObject application = draftOf(s, r, "4");
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(r.get("photoFile"));
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            if (application == null) {
                return LocalServer.error("Save The Application First");
            }
            if (photo.length < 3 || (photo[0] & 0xFF) != 0xFF || (photo[1] & 0xFF) != 0xD8) {
                return LocalServer.error("Please Upload A JPEG Photo");
            }
            boolean replaced = !application.optString("photo").isEmpty();
            application.put("photo", Base64.getEncoder().encodeToString(photo));
            return s.success(r.session, "").put("status", replaced ? "update" : "success");
        });
        server.on("mobileApp_ownershipchange.php:resetAll", (s, r) -> {
            JSONObject application = draftOf(s, r, "4");
            if (application == null) {
                return LocalServer.error("Application Not Found");
            }
            remove(s, application);
            return s.success(r.session, "");
        });
        // Destination TSOs of a transfer: those of table tsos other than the card's own.
        server.on("mobileApp_transferMember.php:getDestinationTSO", (s, r) -> {
            JSONObject card = first(s.find("cards", "rc_no", r.get("rcNo")));
            JSONArray all = s.table("tsos");
            JSONArray data = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject tso = all.getJSONObject(i);
                if (card == null || !tso.optString("destTSOCode").equals(card.optString("tso_code"))) {
                    data.put(new JSONObject().put("tsoCode", tso.optString("destTSOCode"))
                            .put("tsoName", tso.optString("destTSOName")));
                }
            }
            return s.success(r.session, data);
        });
    }

    /** Puts the application's number, date, status and the office's objection into a reply. */
    static JSONObject state(JSONObject reply, JSONObject application) throws Exception {
        boolean none = application == null;
        String status = none ? "" : application.optString("transaction_id").isEmpty() ? "Entered"
                : "1".equals(application.optString("usersubmit")) ? "Final Submitted Application" : "Submitted Application";
        return reply.put("applNo", none ? "" : application.getString("appl_number"))
                .put("applDate", none ? "" : application.optString("appl_date")).put("appStatus", status)
                .put("objections", none ? "0" : application.optString("objections", "0"))
                .put("edit_incomplete", none ? "0" : application.optString("edit_incomplete", "0"))
                .put("remark_incomplete", none ? "" : application.optString("remark_incomplete"));
    }

    /**
     * Why a draft of the code cannot be saved for the card now, as the reply that says so (null: it can): an unknown
     * card, a submitted application of the code, or other applications of the card submitted but not final submitted.
     */
    static JSONObject refusal(LocalServer s, String rcNo, String funCode) throws Exception {
        if (first(s.find("cards", "rc_no", rcNo)) == null) {
            return LocalServer.error("Rationcard Not Found");
        }
        JSONObject application = current(s, rcNo, funCode);
        if (application != null) {
            return application.optString("transaction_id").isEmpty() ? null : LocalServer.error("Application Already Submitted");
        }
        JSONArray found = s.find("applications", "rc_no", rcNo);
        JSONArray pending = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject other = found.getJSONObject(i);
            if (!other.optString("transaction_id").isEmpty() && !"1".equals(other.optString("usersubmit"))) {
                pending.put(new JSONObject().put("funName", other.optString("card_function_name"))
                        .put("applNo", other.optString("appl_number")));
            }
        }
        String message = "Complete These Pending Applications First";
        return pending.length() == 0 ? null
                : LocalServer.error(message).put("errorMessage", message).put("pendingApplications", pending);
    }

    /** The card's draft of the code, made when there is none (after refusal has allowed it). */
    static JSONObject draft(LocalServer s, String rcNo, String funCode) throws Exception {
        JSONObject application = current(s, rcNo, funCode);
        if (application == null) {
            String tso = first(s.find("cards", "rc_no", rcNo)).optString("tso_code");
            int n = 1;
            while (s.find("applications", "appl_number", tso + String.format("%06d", n)).length() > 0) {
                n++;
            }
            JSONObject service = first(s.find("function_codes", "fun_code", funCode));
            application = new JSONObject().put("rc_no", rcNo).put("appl_number", tso + String.format("%06d", n))
                    .put("fun_code", funCode).put("card_function_name", service == null ? "" : service.optString("name"))
                    .put("appl_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("transaction_id", "")
                    .put("usersubmit", "0").put("office_approved", "0").put("office_rejected", "0").put("objections", "0")
                    .put("entries", new JSONArray());
            s.table("applications").put(application);
        }
        return application;
    }

    /** The draft of the code that the request names (applNo, rcNo), or null. */
    static JSONObject draftOf(LocalServer s, LocalServer.Request r, String funCode) throws Exception {
        JSONObject application = current(s, r.get("rcNo"), funCode);
        return application == null || !application.getString("appl_number").equals(r.get("applNo"))
                || !application.optString("transaction_id").isEmpty() ? null : application;
    }

    static void remove(LocalServer s, JSONObject application) throws Exception {
        JSONArray all = s.table("applications");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.get(i) == application) {
                all.remove(i);
            }
        }
    }

    static java.util.List<JSONObject> entries(JSONObject application) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray entries = application == null ? new JSONArray() : application.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            list.add(entries.getJSONObject(i));
        }
        return list;
    }

    /** The application's entry of a member, or null. */
    static JSONObject entry(JSONObject application, String serial) throws Exception {
        for (JSONObject entry : entries(application)) {
            if (entry.getString("serialNo").equals(serial)) {
                return entry;
            }
        }
        return null;
    }

    /** The application's entry of a member, added when it is new. */
    static JSONObject entry(JSONObject application, String serial, boolean created) throws Exception {
        if (created) {
            application.getJSONArray("entries").put(new JSONObject().put("serialNo", serial));
        }
        return entry(application, serial);
    }

    /** Deletes a member's entry from the draft that the request names; a draft left empty goes too. */
    static Object deleteEntry(LocalServer s, LocalServer.Request r, String funCode) throws Exception {
        JSONObject application = draftOf(s, r, funCode);
        JSONArray entries = application == null ? new JSONArray() : application.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("serialNo").equals(r.get("serialNo"))) {
                entries.remove(i);
                if (entries.length() == 0) {
                    remove(s, application);
                }
                return s.success(r.session, "");
            }
        }
        return LocalServer.error(application == null ? "Application Not Found" : "Member Not Found In The Application");
    }

    /** The members of a card as the lists of members read them. */
    static JSONArray members(LocalServer s, String rcNo) throws Exception {
        JSONArray found = s.find("members", "rc_no", rcNo);
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            data.put(new JSONObject().put("serialNo", found.getJSONObject(i).getString("member_id"))
                    .put("nameMal", found.getJSONObject(i).optString("name_mal")));
        }
        return data;
    }

    static JSONObject member(LocalServer s, String rcNo, String serial) throws Exception {
        return first(s.find("members", "rc_no", rcNo, "member_id", serial));
    }

    static JSONObject details(LocalServer s, String rcNo, String serial) throws Exception {
        return first(s.find("member_details", "rc_no", rcNo, "member_id", serial));
    }

    /** The card's owner (relation 1), from member_details. */
    static JSONObject owner(LocalServer s, String rcNo) throws Exception {
        return first(s.find("member_details", "rc_no", rcNo, "relation_code", "1"));
    }

    /** serial_no, name_mal and sex of a member (member_details record). */
    static JSONObject person(LocalServer s, String rcNo, JSONObject details) throws Exception {
        return new JSONObject().put("serial_no", details.getString("member_id"))
                .put("name_mal", member(s, rcNo, details.getString("member_id")).optString("name_mal"))
                .put("sex", details.optString("sex"));
    }

    /** The members who stay on the card, with their present relation; the owner goes when ownerDel is "Y". */
    static JSONArray family(LocalServer s, String rcNo, String ownerDel) throws Exception {
        JSONArray found = s.find("member_details", "rc_no", rcNo);
        JSONArray family = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject details = found.getJSONObject(i);
            if (!"Y".equals(ownerDel) || !"1".equals(details.optString("relation_code"))) {
                family.put(person(s, rcNo, details).put("age", details.optString("age"))
                        .put("relation_name", relation(s, details.optString("relation_code"))));
            }
        }
        return family;
    }

    static String relation(LocalServer s, String code) throws Exception {
        JSONObject relation = first(s.find("relations", "relation_code", code));
        return relation == null ? "" : relation.optString("relation_name");
    }

    static JSONObject reason(LocalServer s, String funCode, String code) throws Exception {
        return first(s.find("reasons", "fun_code", funCode, "reasonCode", code));
    }

    static String profession(LocalServer s, String code) throws Exception {
        JSONObject profession = first(s.find("professions", "professionCode", code));
        return profession == null ? "" : profession.optString("professionDesc");
    }

    /** "Yes" or "No" for a flag "Y" or "N" ("" for anything else). */
    static String label(LocalServer s, String code) throws Exception {
        JSONObject choice = first(s.find("yes_no", "code", code));
        return choice == null ? "" : choice.optString("desc");
    }

    /** The yes/no choices under the names a list reads (prefix + "Code", prefix + "Desc"). */
    static JSONArray yesNo(LocalServer s, String prefix) throws Exception {
        JSONArray all = s.table("yes_no");
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            data.put(new JSONObject().put(prefix + "Code", all.getJSONObject(i).optString("code"))
                    .put(prefix + "Desc", all.getJSONObject(i).optString("desc")));
        }
        return data;
    }

    static String tsoName(LocalServer s, String code) throws Exception {
        JSONObject tso = first(s.find("tsos", "destTSOCode", code));
        return tso == null ? "" : tso.optString("destTSOName");
    }

    /** The card's second language by its TSO: "2" Tamil, "3" Kannada, else "1" (none). */
    static String language(LocalServer s, String rcNo) throws Exception {
        JSONObject card = first(s.find("cards", "rc_no", rcNo));
        JSONObject language = card == null ? null
                : first(s.find("tso_languages", "tso_code", card.optString("tso_code")));
        return language == null ? "1" : language.optString("language_code");
    }

    static boolean otherLanguage(LocalServer s, String rcNo) throws Exception {
        String code = language(s, rcNo);
        return "2".equals(code) || "3".equals(code);
    }

    /** A date "d-m-yyyy" as the app writes it, or null. */
    static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy");
        format.setLenient(false);
        try {
            return text.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? format.parse(text) : null;
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
