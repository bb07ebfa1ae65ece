/*
 * Runs the screen for adding a member to a ration card. It checks the card's Aadhaar seeding and
 * application state, loads the selection lists from the server, validates and saves the member
 * form, and can fetch and open a preview document. Each request reads the key stored under
 * member_keys and encrypts its parameters with that key and the stored service IV. It posts them
 * through one shared Volley queue, and on success it stores the reply's initKey as the next key,
 * which is why follow-up loads are mostly started from success handlers. Start-up runs
 * loadAadhaarStatus, whose success calls loadApplicationData, which then offers an edit, moves on
 * to UploadCertificate, shows a completion dialog or calls loadSources. The yes/no spinners are
 * set up in a chain, each setup method calling the next, and in edit mode a member record
 * delivered by a local broadcast preselects their values.
 */
package in.gov.telvolix.enterationcard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.gov.telvolix.enterationcard.adapter.MemberListAdapter;
import in.gov.telvolix.enterationcard.h.AadhaarMember;
import in.gov.telvolix.enterationcard.h.DiseaseEntry;
import in.gov.telvolix.enterationcard.model.LocalBodyEntry;
import in.gov.telvolix.enterationcard.h.MemberDetails;
import in.gov.telvolix.enterationcard.h.MemberItem;
import in.gov.telvolix.enterationcard.h.ProfessionEntry;
import in.gov.telvolix.enterationcard.h.RelationItem;
import in.gov.telvolix.enterationcard.h.SourceEntry;
import in.gov.telvolix.enterationcard.h.WidowTypeEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views. onCreate registers it on the search, save,
 * add-member, proceed and preview buttons and on the date-of-birth text, and onClick tells them
 * apart by comparing references.
 */
public class AdditionOfMember extends AppCompatActivity implements View.OnClickListener {
    /**
     * These sections are shown or hidden as the screen moves between the saved-members list, the
     * source search and the full form. previewButton, addMemberButton, proceedButton and
     * searchBarcodeButton are layouts used as buttons, so their clicks reach onClick like any
     * other view.
     */
    LinearLayout localbodyTypeLayout, ageLayout, addedMembersLayout, memberListLayout, fullSourceLayout,
            applicationNoLayout, rationcardAvailLayout, sammathaPathramLayout, previewButton, addMemberButton,
            proceedButton, additionFullLayout, allSpinnerLayout, searchBarcodeButton, relationLayout,
            widowerTypeLayout, diseaseTypeLayout;
    /**
     * The yes/no spinners all use yesNoOptions, and each turns its choice into a Y or N flag
     * field. The source, member, relation, profession, widower-type, local-body and disease-type
     * spinners are filled from server replies, with a placeholder label at position 0.
     */
    Spinner nrkSpinner, annapoornaSpinner, widowerSpinner, diseaseTypeSpinner, incomeTaxSpinner, asrayamSpinner,
            autismSpinner, anyDiseaseSpinner, paraSahayamSpinner, sourceSpinner, memberSpinner, relationSpinner,
            widowerTypeSpinner, localbodySpinner, genderSpinner, professionSpinner, vykalyamSpinner;
    /**
     * validateForm copies these inputs into plain string fields, and saveMember encrypts those
     * copies rather than the live text, so the form has to pass validateForm right before each
     * save.
     */
    EditText barcodeEdit, certNumberEdit, malayalamNameEdit, englishNameEdit, monthlyIncomeEdit, electionIdEdit,
            aadhaarEdit, localIdEdit;
    /**
     * ageText and dobText are filled by the date picker, by a broadcast record or by
     * loadMemberData; dobText is also clickable and opens the picker.
     */
    TextView ageText, dobText, barcodeLabelText, rationCardNumberText, rationAvailableNoText, applicationNumberText;
    Toolbar toolbar;
    /**
     * One dialog is shared by all requests. Each load sets the message, shows the dialog as not
     * cancelable and dismisses it in both listeners. loadRelationsWithOwner is the exception: it
     * only sets the message and cancels the dialog when its reply arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Default shared preferences. They hold the rolling request key under member_keys, plus the
     * service IV, init hash, ration card number and objection status that this screen reads and
     * writes.
     */
    SharedPreferences preferences;
    TextInputLayout certNoLayout;
    Button saveButton;
    DatePickerDialog datePickerDialog;
    /**
     * Target of the preview bytes written by loadPreview; openPreviewPdf builds its own File for
     * the same name and opens that one.
     */
    File previewFile;
    /**
     * Built by openPreviewPdf from the same folder choice as loadPreview and handed to
     * FileProvider to get a content URI for the viewer.
     */
    File pdfFile;
    RecyclerView memberRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter memberAdapter;
    /**
     * Read as an override by validateForm and by the Aadhaar text watcher. When it is true, a
     * number that fails isValidAadhaar is not reported as invalid.
     */
    boolean aadhaarValidated;
    /**
     * Saved member records taken from the appData array of loadApplicationData's reply and handed
     * to MemberListAdapter for the horizontal list.
     */
    private List<MemberDetails> memberRecords;
    /**
     * Each Items list holds the code-and-name entries behind a spinner, and the matching Names
     * list holds the labels the spinner shows. A listener maps the selected position to an entry
     * by index, and the loads put a placeholder at index 0 when they fill both lists.
     */
    ArrayList<MemberItem> memberItems;
    ArrayList<String> memberNames;
    ArrayList<SourceEntry> sourceItems;
    ArrayList<String> sourceNames;
    ArrayList<RelationItem> relationItems;
    ArrayList<String> relationNames;
    ArrayList<String> relationCodes;
    ArrayList<ProfessionEntry> professionItems;
    ArrayList<String> professionNames;
    ArrayList<WidowTypeEntry> widowTypeItems;
    ArrayList<String> widowTypeNames;
    ArrayList<DiseaseEntry> diseaseItems;
    ArrayList<String> diseaseNames;
    ArrayList<LocalBodyEntry> localBodyItems;
    ArrayList<String> localBodyNames;
    /**
     * Working values. The plain fields are copied from the form or from replies. The encrypted
     * fields are filled by each sending method just before it queues its request, and getParams
     * reads them when Volley builds the request body, so the values sent are whatever was last
     * written at that moment.
     */
    String relationCode, oldSerialNo, encryptedRcNo, encryptedSearchInput, encryptedFunCode, encryptedAge,
            encryptedSex, addedNrkStatus, encryptedOwnerDel, addedAnnapoorna, encryptedExistRcNo, addedDiseaseName,
            addedWidowCategory, encryptedMemberSerialNo, encryptedAadhaarEdit, addedLocalBody, addedNiralamba,
            addedIncomeTaxPayee, districtCode, addedAutism, addedDeadlyDisease, encryptedCertNo, addedParaSahayam,
            selectedOption, addedMentalDisorder, memberUidNo, encryptedWidowCheck, encryptedWidowType,
            applicationStatus, addedProfession, encryptedApplTransId, encryptedSerialNo, encryptedDiseaseCheck,
            rationCardNo, encryptedDiseaseType, memberKeys, encryptedMentalCheck, encryptedBedriddenCheck,
            encryptedSourceRcNo, malayalamName, encryptedMalayalamName, editIncomplete, previewMemberKeys,
            encryptedAsrayaLbCode, remarkIncomplete, aadhaarMemberKeys, encryptedAsrayaIdNo, mentalDisorderFlag,
            encryptedAutismCheck, applicationDate, encryptedEnglishName, applicationNumber, englishName, encryptedDob,
            encryptedPreviewActivity, autismFlag, diseaseFlag, encryptedRelation, encryptedPreviewFunCode,
            asrayamFlag, encryptedProfessionCode, encryptedGender, encryptedApplicationNumber, monthlyIncome,
            encryptedIncome, encryptedRationCardNo, nrkFlag, encryptedNrkFlag, editMemberKeys, annapoornaFlag,
            paraSahayamFlag, encryptedAnnapoornaFlag, encryptedObjections, incomeTaxFlag, electionId,
            encryptedVoterId, encryptedPrintOption, widowFlag, certNumber, encryptedIncomeTaxCheck,
            memberEnglishName, widowType, uidNo, encryptedUidNo, previewInitKey, localBodyCode, voterId, localId,
            memberProfessionName, diseaseType, encryptedAsrayamCheck, serviceIv, professionCode, startDate,
            encryptedWidowTypeCheck, age, serviceInitHash, dob, searchInput, encryptedActivity, encryptedSourceCode;
    /**
     * Existing ration card number of the chosen member. loadMembers sets it from source_rcNo_six,
     * or the broadcast sets it from the saved record, and saveMember sends it as exist_rcno for
     * source 4 when it is not empty.
     */
    String oldRcNo = "";
    /**
     * Activity names, one per server operation, sent encrypted as the activity parameter; for
     * example, addSource is used by loadSources and getMember by loadMembers.
     */
    String addSourceActivity = "addSource";
    /**
     * Function code sent encrypted as funCode by most requests and passed to UploadCertificate;
     * loadRelationsWithOwner sends relationOwnerFunCode instead.
     */
    String functionCode = "2";
    String getMemberActivity = "getMember";
    /**
     * Source label of a record delivered by the broadcast. It is compared with two fixed names
     * written as escape sequences, which decide whether the identity fields are locked and whether
     * the search section appears.
     */
    String addedSource = "0";
    /**
     * Form mode: 0 for a new entry, 1 once the broadcast has delivered a saved record to edit, and
     * 5 once loadMemberData has filled the form from an existing member. The spinner setups
     * preselect stored values only in mode 1.
     */
    String editMode = "0";
    String getRelationActivity = "getRelation";
    /**
     * Sent encrypted as ownerDel by loadRelationsWithOwner; nothing in this class changes it from
     * N.
     */
    String ownerDelFlag = "N";
    /**
     * Serial number of the member being edited, taken from the broadcast. saveMember sends it as
     * mem_slno, so a new entry sends the default 0.
     */
    String newSerialNumber = "0";
    /**
     * loadMemberData sets this to 1 when the chosen member already has an Aadhaar number, which is
     * then locked, and to 0 otherwise. saveMember sends it as aadhaar_edit.
     */
    String oldUidStatus = "0";
    String getProfessionActivity = "getProfession";
    String relationOwnerFunCode = "4";
    String getRelationOwnerActivity = "getRelation_owner";
    String editIncompleteActivity = "edit_incomplete";
    String loadMemberActivity = "loadMember";
    String loadWidowTypeActivity = "loadWidowType";
    String loadDiseaseActivity = "loadDisease";
    String loadLocalbodyActivity = "loadLocalbody";
    String loadMemberDataActivity = "loadMemberdata";
    String previewDataActivity = "previewData";
    String getAadhaarActivity = "getAdhaar";
    /**
     * Print option sent with the preview request as printOption.
     */
    String printOption = "1";
    /**
     * Sent encrypted as wd_check by loadWidowTypes.
     */
    String widowCheckValue = "Y";
    String saveActivity = "save";
    /**
     * Objection status. loadApplicationData sends it and replaces it from each reply, and it is
     * passed on to UploadCertificate. loadApplicationData first reads it from getAddObjStatus,
     * using 0 when nothing is stored.
     */
    String objections = "0";
    String addedAsrayam = "";
    /**
     * The order matters: position 0 is No and position 1 is Yes, and every yes/no listener maps
     * the position to a flag through this array. A spinner reports its initial item once it is
     * laid out, so each flag becomes N before the user touches it.
     */
    String[] yesNoOptions = {"No", "Yes"};
    /**
     * Labels for genderSpinner. The listener maps Male, Female and Transgender to M, F and T, and
     * validateForm rejects the first label.
     */
    String[] genderOptions = {"Select Gender", "Male", "Female", "Transgender"};
    String addedRelation = "0";
    /**
     * Ration card the member is taken from, set from source_rcNo in loadMembers' reply.
     * loadMemberData sends it as rcNo in place of this screen's own card number.
     */
    String sourceRcNo = "";
    /**
     * Code of the chosen addition source. Code 4 means the member comes from another ration card
     * found by bar code, and code 7 means an application found by its number; any other code uses
     * the full form. An empty value matches neither 4 nor 7, so validation and saving take the
     * full-form branches.
     */
    String sourceCode = "";
    String genderCode = "";
    String addedGender = "";
    String aadhaarInput = "";
    /**
     * Created on first use by getRequestQueue, shared by all requests and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Receives a saved member to edit under the action additionMember, but only while the screen
     * is resumed. It copies the record's values into the added fields, sets editMode from
     * setEditString, switches from the member list back to the form and fills the text fields. The
     * spinners pick up the stored values later, as each setup method runs in edit mode.
     */
    public BroadcastReceiver addedMemberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fullSourceLayout.setVisibility(View.VISIBLE);
            newSerialNumber = intent.getStringExtra("newSerialNumber");
            addedRelation = intent.getStringExtra("getAddedRelation");
            addedProfession = intent.getStringExtra("getAddedProffesion");
            addedSource = intent.getStringExtra("getAddedSource");
            addedGender = intent.getStringExtra("getAddedGender");
            addedNrkStatus = intent.getStringExtra("getAddedNRKStatus");
            addedAnnapoorna = intent.getStringExtra("getAddedAnnapoorna");
            addedNiralamba = intent.getStringExtra("getAddedNiralamba");
            addedIncomeTaxPayee = intent.getStringExtra("getAddedIncomTaxPayee");
            addedAsrayam = intent.getStringExtra("getAddedAsrayam");
            addedAutism = intent.getStringExtra("getAddedAutism");
            age = intent.getStringExtra("getAddedAge");
            addedDeadlyDisease = intent.getStringExtra("getAddedMarakaRogam");
            addedMentalDisorder = intent.getStringExtra("getAddedManasikamSharirikm");
            addedParaSahayam = intent.getStringExtra("getAddedParaSahaym");
            addedDiseaseName = intent.getStringExtra("getAddedDeseaseName");
            addedWidowCategory = intent.getStringExtra("getAddedWidowCategory");
            addedLocalBody = intent.getStringExtra("getAddedLocalBody");
            oldUidStatus = intent.getStringExtra("getAddedOldUidStatus");
            oldSerialNo = intent.getStringExtra("getAddedOldSerialNo");
            // editMode has to be set before loadSources runs, because the source, gender and list
            // setups read it when their replies arrive.
            editMode = intent.getStringExtra("setEditString");
            oldRcNo = intent.getStringExtra("getAddedOldRcNo");
            additionFullLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.GONE);
            addedMembersLayout.setVisibility(View.GONE);
            // In edit mode, reloading the sources starts the edit chain. Its reply sets up gender
            // and preselects the stored source, and the gender selection loads relations and then
            // professions.
            if (editMode.equals("1")) {
                loadSources();
            }
            // Compares the stored source with two fixed names written as escape sequences. For any
            // other source, the full set of spinners is shown and name and date stay editable. For
            // those two names, the fields that came from the source record are locked.
            if (!addedSource.equals("\u0d38\u0d2e\u0d4d\u0d2e\u0d24\u0d2a\u0d24\u0d4d\u0d30\u0d02")
                    && !addedSource.equals("\u0d1f\u0d4d\u0d30\u0d3e\u0d7b\u0d38\u0d4d\u0d2b\u0d7c \u0d38\u0d7c\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d31\u0d4d\u0d31\u0d4d")) {
                allSpinnerLayout.setVisibility(View.VISIBLE);
                malayalamNameEdit.setEnabled(true);
                englishNameEdit.setEnabled(true);
                dobText.setEnabled(true);
            } else {
                // For the two fixed sources, sammathaPathramLayout stays hidden and gender,
                // Aadhaar and the source choice are locked, so the user cannot change how the
                // member was found.
                sammathaPathramLayout.setVisibility(View.GONE);
                malayalamNameEdit.setEnabled(false);
                englishNameEdit.setEnabled(false);
                dobText.setEnabled(false);
                genderSpinner.setEnabled(false);
                aadhaarEdit.setEnabled(false);
                sourceSpinner.setEnabled(false);
            }
            // Text fields are filled straight from the extras; ageText shows the stored age
            // without recomputing it from the date.
            malayalamNameEdit.setText(intent.getStringExtra("getAddedName"));
            englishNameEdit.setText(intent.getStringExtra("getAddedEngName"));
            dobText.setText(intent.getStringExtra("getAddedDob"));
            ageText.setText(age);
            monthlyIncomeEdit.setText(intent.getStringExtra("getAddedIncome"));
            // A non-empty voter ID from the record is shown and locked; an empty one leaves the
            // field clear and editable.
            if (!(intent.getStringExtra("getAddedElecIdNo")).equals(null) && !(intent.getStringExtra("getAddedElecIdNo")).equals("")) {
                electionIdEdit.setEnabled(false);
                electionIdEdit.setText(intent.getStringExtra("getAddedElecIdNo"));
            }
            else {
                electionIdEdit.setText("");
                electionIdEdit.setEnabled(true);
            }
            // The texts 0 and null mean there is no Aadhaar number, so the field is left empty for
            // the user to fill.
            if (!(intent.getStringExtra("getAddedAdhaarNo")).equals(null) && !(intent.getStringExtra("getAddedAdhaarNo")).equals("0")  && !(intent.getStringExtra("getAddedAdhaarNo")).equals("null")) {
                aadhaarEdit.setText(intent.getStringExtra("getAddedAdhaarNo"));
            }else {
                aadhaarEdit.setText("");
            }
            // The local-body ID is filled only when the record is marked Y for asrayam; otherwise
            // the field keeps whatever it already held.
            if (addedAsrayam.equals("Y")) {
                localIdEdit.setText(intent.getStringExtra("getAddedLcIdNo"));
            }
        }
    };

    /**
     * Turns the picked date into whole years of age, shows it and stores it in age, which
     * loadRelationsWithOwner later sends. The month argument is zero-based, as Calendar expects.
     */
    private String calculateAge(int year, int month, int day) {
        Calendar birthDate = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar.set keeps the current time of day, but only year, month and day are compared
        // below, so the time has no effect on the result.
        birthDate.set(year, month, day);
        int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        // Example: born 15 Aug 2000 (month 7), today 10 Mar 2024. Years is 24, month 2 is before
        // month 7, so the age is 23.
        int numericAge = (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) ? years - 1 : years;
        age = String.valueOf(numericAge);
        ageLayout.setVisibility(View.VISIBLE);
        Log.e("ageS", age);
        ageText.setText(age);
        return age;
    }

    /**
     * Accepts only a string of exactly twelve digits whose check passes in AadhaarValidator. For
     * example, 1234 fails the pattern, so the result is false and no checksum is computed; a
     * twelve-digit string goes on to checksumValid.
     */
    public static boolean isValidAadhaar(String aadhaar) {
        boolean valid = Pattern.compile("\\d{12}").matcher(aadhaar).matches();
        // The checksum runs only after the pattern has matched, which keeps non-digits away from
        // the table lookups in checksumValid.
        return valid ? AadhaarValidator.checksumValid(aadhaar) : valid;
    }

    /**
     * The Aadhaar check digit that isValidAadhaar asks for: the Verhoeff checksum, which is zero
     * over all twelve digits of a valid number.
     */
    static class AadhaarValidator {
        /**
         * Combination table for checksumValid, indexed by the running value and a permuted digit.
         * Every entry must stay within 0 to 9, because each result is used again as a row index.
         */
        static final int[][] d = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
                {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1}, {6, 5, 9, 8, 7, 1, 0, 4, 3, 2},
                {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4}, {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}};
        /**
         * Permutation table: row i mod 8 remaps the digit at position i, counted from the right,
         * so eight rows are enough for a number of any length.
         */
        static final int[][] p = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
                {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 6, 8, 7, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1}, {2, 7, 9, 3, 8, 0, 6, 4, 1, 5},
                {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}};

        /**
         * Folds the digits, from rightmost to leftmost, into c, and the number is valid when c
         * ends at 0. The input must contain digits only, because charAt minus '0' is used as a
         * table index and any other character falls outside the tables.
         */
        static boolean checksumValid(String number) {
            int c = 0;
            for (int i = 0; i < number.length(); i++) {
                // The digit at position i from the right is first permuted by row p[i % 8], and
                // the result is combined with the running value through d.
                c = d[c][p[i % 8][number.charAt(number.length() - 1 - i) - '0']];
            }
            return c == 0;
        }
    }

    /**
     * Last link of the yes/no chain started by setupNRKspinner. It maps the choice to
     * paraSahayamFlag, which saveMember sends as bedrdn_check, and in edit mode it preselects the
     * stored value.
     */
    public void setupParaSahayamSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paraSahayamSpinner.setAdapter(adapter);
        paraSahayamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedOption is shared by every yes/no listener, so its value is only
                // meaningful inside the listener that has just set it.
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    paraSahayamFlag = "Y";
                } else {
                    paraSahayamFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Edit mode picks Yes when the record holds Y, and No for any other value, including an
        // empty one.
        if (editMode.equals("1")) {
            if (addedParaSahayam.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(adapter1.getPosition("Yes"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) paraSahayamSpinner.getAdapter();
                paraSahayamSpinner.setSelection(adapter1.getPosition("No"));
            }
        }

    }

    /**
     * Requests the application preview and shows it as a PDF. The reply's data.preview holds
     * Base64 text, which is decoded and written over the file in the folder chosen by API level,
     * and then openPreviewPdf opens it. The application number comes from loadApplicationData's
     * reply.
     */
    public void loadPreview() {
        previewMemberKeys = preferences.getString("member_keys", "Error");
        try {
            // Each parameter is encrypted with the stored IV and the key just read, then
            // Base64-encoded with NO_WRAP so that the value contains no line breaks inside the
            // form field.
            encryptedPreviewActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    previewMemberKeys.getBytes(),
                    previewDataActivity.getBytes()), Base64.NO_WRAP);

            encryptedPreviewFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    previewMemberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);

            encryptedApplicationNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    previewMemberKeys.getBytes(),
                    applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    previewMemberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);

            encryptedPrintOption  = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    previewMemberKeys.getBytes(),
                    printOption.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            // A failed encryption is only printed, and the request below is still queued.
            e.printStackTrace();
        }
        // The dialog blocks the screen until one of the two listeners dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // Volley delivers both listeners on the main thread, so they can update views directly.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String status = jsonObject1.getString("status");
                    if (status.equals("success")) {
                        // The reply's initKey replaces the stored key. The next request reads it
                        // back from preferences, as every load does at its start.
                        previewInitKey = jsonObject1.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", previewInitKey);
                        editor.apply();
                        // data.preview holds the whole document as Base64 text; decoding with
                        // DEFAULT also accepts line breaks inside it.
                        String previewData = jsonObject1.getJSONObject("data").getString("preview");
                        Log.e("previewData", previewData.toString());
                        NameCorrectionActivity.decodeBase64(previewData);
                        byte[] decodedString = Base64.decode(previewData, Base64.DEFAULT);
                        Log.e("pdfAsBytes", decodedString.toString());

                        // API level 30 and above writes to the app's own Downloads folder; older
                        // levels write to the app's cache folder. openPreviewPdf builds the
                        // same path and must stay in step with this.
                        if (Build.VERSION.SDK_INT > 29) {
                            previewFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/additionMemberNewPreview.pdf");
                        } else {
                            previewFile = new File(getCacheDir() + "/additionMemberNewPreview.pdf");
                        }
                        // The stream is opened with append set to false, so an earlier preview
                        // with the same name is overwritten. close runs in finally, so the file
                        // handle is released even when the write fails.
                        FileOutputStream fos = new FileOutputStream(previewFile, false);
                        try {
                            fos.write(decodedString);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // The viewer is started only after the stream is closed, so it reads the
                        // complete file.
                        openPreviewPdf();
                    } else if (status.equals("error")) {
                        // Error replies carry data.errorMessage. The server text Invalid Activity
                        // is shown as Network Slow, and any other message is shown as it is; every
                        // load repeats this mapping.
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Errors of type NetworkError show nothing, TimeoutError shows the timeout toast, and any
                // other type shows a dialog.
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedPreviewActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedPreviewFunCode);
                params.put("applNo", encryptedApplicationNumber);
                params.put("rcNo", encryptedRationCardNo);
                params.put("printOption", encryptedPrintOption);
                return params;
            }
        };
        // The first attempt has a five-second timeout and there is one retry. With a multiplier of
        // 1.0, Volley grows the timeout by its own size for the retry, to ten seconds, so an
        // unreachable server reports after about fifteen seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);

    }

    /**
     * Fetches the profession list, fills professionSpinner and preselects a profession in modes 1
     * and 5. It is called from the success handlers of both relation loads, so it runs with the
     * key their reply stored. In mode 1 it also starts the yes/no chain for sources other than the
     * two fixed names.
     */
    public void loadProfessions() {
        memberKeys = preferences.getString("member_keys", "Error");
        professionNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    getProfessionActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProfessionEntry professionEntry = new ProfessionEntry();
                            // Before the first server entry, a placeholder with code 0 is put in
                            // front, so position 0 holds the label that validateForm rejects. The
                            // entry object is then replaced, so the server values go into a new
                            // entry. With an empty data array no placeholder is added and the
                            // spinner keeps its previous adapter.
                            if (i == 0) {
                                professionEntry.setCode("0");
                                professionEntry.setName("Select");
                                professionItems.add(professionEntry);
                                professionEntry = new ProfessionEntry();
                                professionNames.add(("Select"));
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, professionNames);
                                professionSpinner.setAdapter(adp1);
                            }
                            professionEntry.setCode(jsonObject.optString("professionCode"));
                            professionEntry.setName(jsonObject.optString("professionDesc"));
                            professionItems.add(professionEntry);
                            professionNames.add(jsonObject.optString("professionDesc"));
                            // A new adapter is built after each entry; the one left after the loop
                            // holds every name.
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, professionNames);
                            professionSpinner.setAdapter(adp1);
                            professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // The position is mapped to the entry at the same index in
                                    // professionItems. Choosing a real entry whose code is 6 fills
                                    // the income field with 0, which the user can still change.
                                    professionCode = professionItems.get(position).getCode();
                                    if (professionSpinner.getSelectedItemPosition() != 0 && professionCode.equals("6")) {
                                        monthlyIncomeEdit.setText("0");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // Mode 1 selects the stored profession by its label; getPosition
                            // returns the first item with a matching name.
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) professionSpinner.getAdapter();
                                professionSpinner.setSelection(adapter.getPosition(addedProfession));
                                // For sources other than the two fixed names, edit mode starts the
                                // yes/no chain from here, because the source listener starts it
                                // only in mode 0.
                                if (!addedSource.equals("\u0d38\u0d2e\u0d4d\u0d2e\u0d24\u0d2a\u0d24\u0d4d\u0d30\u0d02")
                                        && !addedSource.equals("\u0d1f\u0d4d\u0d30\u0d3e\u0d7b\u0d38\u0d4d\u0d2b\u0d7c \u0d38\u0d7c\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d31\u0d4d\u0d31\u0d4d")) {
                                    setupNRKspinner();
                                }
                            }
                            // Mode 5 is set by loadMemberData and selects the profession name that
                            // the existing member record carried.
                            if (editMode.equals("5")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) professionSpinner.getAdapter();
                                professionSpinner.setSelection(adapter.getPosition(memberProfessionName));
                            }

                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is dismissed on every failure as well, since it was shown as not
                // cancelable and nothing else would close it.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Gender List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the general relation list, which is used when Transgender is chosen. On success it
     * first queues loadProfessions, then fills relationSpinner and, in edit mode, preselects the
     * stored relation. The listener refuses relation code 1.
     */
    public void loadRelations() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    getRelationActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        // loadProfessions reads the key from preferences, so the new key has to be
                        // stored above before this call queues it.
                        loadProfessions();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        // Both lists are cleared together so that positions in relationSpinner
                        // keep matching relationItems.
                        relationNames.clear();
                        relationItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RelationItem relationItem = new RelationItem();
                            if (i == 0) {
                                relationItem.setCode("0");
                                relationItem.setName("Select Relation");
                                relationItems.add(relationItem);
                                relationItem = new RelationItem();
                                relationNames.add(("Select Relation"));
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                                relationSpinner.setAdapter(adp1);
                            }
                            relationItem.setCode(jsonObject.optString("relation_code"));
                            relationItem.setName(jsonObject.optString("relation_name"));
                            relationItems.add(relationItem);
                            relationNames.add(jsonObject.optString("relation_name"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                            relationSpinner.setAdapter(adp1);
                            relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // Choosing a real entry with code 1 shows a warning and jumps
                                    // back to the placeholder. The jump fires this listener again
                                    // with position 0, which does nothing further, so this list
                                    // cannot be left on code 1.
                                    relationCode = relationItems.get(position).getCode();
                                    if (relationSpinner.getSelectedItemPosition() != 0 && relationCode.equals("1")) {
                                        Toast.makeText(getApplicationContext(), "Please Select Valid Relation", Toast.LENGTH_SHORT).show();
                                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) relationSpinner.getAdapter();
                                        relationSpinner.setSelection(adapter.getPosition("Select Relation"));
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // The adapter is replaced on every pass, so the edit-mode selection is
                            // applied again after each entry, and the last pass uses the full
                            // list.
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) relationSpinner.getAdapter();
                                int spinnerPosition = adapter.getPosition(addedRelation);
                                relationSpinner.setSelection(spinnerPosition);
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Source List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the relations that fit the member's age and sex, and is used when Male or Female is
     * chosen. It sends age, genderCode and ownerDel with function code 4. On success it queues
     * loadProfessions, and it replaces the relation lists only when the reply has at least one
     * entry.
     */
    public void loadRelationsWithOwner() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    getRelationOwnerActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    relationOwnerFunCode.getBytes()), Base64.NO_WRAP);
            // age and genderCode must be set before this runs. A null age makes getBytes throw
            // here; the request is then not sent and the gender choice goes back to the
            // placeholder.
            encryptedAge = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    age.getBytes()), Base64.NO_WRAP);
            encryptedSex = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    genderCode.getBytes()), Base64.NO_WRAP);
            encryptedOwnerDel = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    ownerDelFlag.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A date has to be picked before the gender so that age exists. The reset to position
            // 0 does not trigger a load, so the user chooses the gender again after entering the
            // date.
            Toast.makeText(getApplicationContext(), "Enter DOB Correctly", Toast.LENGTH_SHORT).show();
            genderSpinner.setSelection(0);
            return;
        }
        // Unlike the other loads, this one only sets the message and never shows the dialog;
        // cancel in the listeners closes the dialog if another load had shown it.
        progressDialog.setMessage(getString(R.string.Loading));
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.cancel();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status").trim();
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        loadProfessions();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        // An empty reply keeps the current relation list, so the previous entries
                        // stay selectable.
                        if (jsonArray.length() >= 1) {
                            relationNames.clear();
                            relationItems.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RelationItem relationItem = new RelationItem();
                                if (i == 0) {
                                    relationItem.setCode("0");
                                    relationItem.setName("Select Relation");
                                    relationItems.add(relationItem);
                                    relationItem = new RelationItem();
                                    relationNames.add(("Select Relation"));
                                    ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                                    relationSpinner.setAdapter(adp1);
                                }
                                relationItem.setCode(jsonObject.optString("relationCode"));
                                relationItem.setName(jsonObject.optString("relationName"));
                                relationItems.add(relationItem);
                                relationNames.add(jsonObject.optString("relationName"));
                                relationCodes.add(jsonObject.optString("relationCode"));
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, relationNames);
                                relationSpinner.setAdapter(adp1);
                                relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        // Unlike loadRelations, this listener applies no check on
                                        // code 1. validateForm rejects code 1 only on the path for
                                        // sources 4 and 7.
                                        relationCode = relationItems.get(position).getCode();
                                        relationSpinner.getSelectedItemPosition();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                if (editMode.equals("1")) {
                                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) relationSpinner.getAdapter();
                                    int spinnerPosition = adapter.getPosition(addedRelation);
                                    relationSpinner.setSelection(spinnerPosition);
                                }
                            }
                        }

                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.cancel();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Only errors of type TimeoutError produce a message. All other failures are just
                // logged.
                if (!(volleyError instanceof NetworkError) && volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Age and sex are sent with ownerDel so that the reply is limited to the relations
                // that fit this member.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("age", encryptedAge);
                params.put("sex", encryptedSex);
                params.put("ownerDel", encryptedOwnerDel);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the addition sources from the addition endpoint and fills sourceSpinner. On success
     * it first sets up the gender spinner and then builds the source list, and in edit mode it
     * preselects the stored source label. The source listener switches the form between the
     * bar-code search, the application-number search and the full form.
     */
    public void loadSources() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    addSourceActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        // Gender is set up before the source list, so an edit-mode gender
                        // preselection can start the relation load with the key just stored.
                        setupGenderSpinner();
                        sourceNames.clear();
                        JSONArray jsonArray = responseObject.getJSONArray("additionSource");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SourceEntry sourceEntry = new SourceEntry();
                            if (i == 0) {
                                sourceEntry.setCode("0");
                                sourceEntry.setName("Select");
                                sourceItems.add(sourceEntry);
                                sourceEntry = new SourceEntry();
                                sourceNames.add("Select");
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, sourceNames);
                                sourceSpinner.setAdapter(adp1);
                            }
                            sourceEntry.setCode(jsonObject.optString("sourceCode"));
                            sourceEntry.setName(jsonObject.optString("sourceDesc"));
                            sourceItems.add(sourceEntry);
                            sourceNames.add(jsonObject.optString("sourceDesc"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, sourceNames);
                            sourceSpinner.setAdapter(adp1);
                            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // Position 0 changes nothing, so sourceCode keeps its last
                                    // value until a real source is picked.
                                    if (sourceSpinner.getSelectedItemPosition() != 0) {
                                        sourceCode = sourceItems.get(position).getCode();
                                        fullSourceLayout.setVisibility(View.VISIBLE);
                                        // source 4 is looked up by ration card bar code, source 7 by application number
                                        if (sourceCode.equals("4")) {
                                            // For source 4, unless the stored source is the first
                                            // fixed name, the search section appears with the
                                            // bar-code label and the spinner section stays hidden
                                            // until a member has been found.
                                            certNumberEdit.setVisibility(View.GONE);
                                            if (!addedSource.equals("\u0d38\u0d2e\u0d4d\u0d2e\u0d24\u0d2a\u0d24\u0d4d\u0d30\u0d02")) {
                                                sammathaPathramLayout.setVisibility(View.VISIBLE);
                                                barcodeLabelText.setText("Enter Rationcard Bar Code Number");
                                                certNoLayout.setVisibility(View.GONE);
                                                barcodeEdit.setText("");
                                                barcodeEdit.requestFocus();
                                                allSpinnerLayout.setVisibility(View.GONE);
                                            } else {
                                                sammathaPathramLayout.setVisibility(View.GONE);
                                            }
                                        } else if (!sourceCode.equals("7")) {
                                            // Any source other than 4 and 7 shows the certificate
                                            // number and all the spinners. In mode 0 it also
                                            // starts the yes/no chain; in edit mode the chain
                                            // starts from loadProfessions instead.
                                            sammathaPathramLayout.setVisibility(View.GONE);
                                            certNoLayout.setVisibility(View.VISIBLE);
                                            allSpinnerLayout.setVisibility(View.VISIBLE);
                                            certNumberEdit.setVisibility(View.VISIBLE);
                                            if (editMode.equals("0") && !sourceCode.equals("4") && !sourceCode.equals("7")) {
                                                setupNRKspinner();
                                            }
                                        } else {
                                            // For source 7, the same search section appears,
                                            // labelled for an application number, unless the
                                            // stored source is the second fixed name.
                                            certNumberEdit.setVisibility(View.GONE);
                                            if (!addedSource.equals("\u0d1f\u0d4d\u0d30\u0d3e\u0d7b\u0d38\u0d4d\u0d2b\u0d7c \u0d38\u0d7c\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d31\u0d4d\u0d31\u0d4d")) {
                                                sammathaPathramLayout.setVisibility(View.VISIBLE);
                                                barcodeLabelText.setText("Enter Application Number");
                                                allSpinnerLayout.setVisibility(View.GONE);
                                                certNoLayout.setVisibility(View.GONE);
                                                barcodeEdit.setText("");
                                                barcodeEdit.requestFocus();
                                            } else {
                                                sammathaPathramLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // Edit mode selects the stored source by its label, which fires the
                            // listener above with that source's code.
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) sourceSpinner.getAdapter();
                                sourceSpinner.setSelection(adapter.getPosition(addedSource));
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Source List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Link in the yes/no chain after the disease spinner. It maps the choice to
     * mentalDisorderFlag, which is sent as mn_check, preselects it in edit mode and then always
     * sets up the para sahayam spinner.
     */
    public void setupVykalyamSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vykalyamSpinner.setAdapter(adapter);
        vykalyamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    mentalDisorderFlag = "Y";
                } else {
                    mentalDisorderFlag = "N";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (editMode.equals("1")) {
            if (addedMentalDisorder.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(adapter1.getPosition("Yes"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) vykalyamSpinner.getAdapter();
                vykalyamSpinner.setSelection(adapter1.getPosition("No"));
            }
        }
        setupParaSahayamSpinner();
    }

    /**
     * Link in the chain after annapoorna. Yes shows the widower-type section and loads its list,
     * and No hides it; for a stored male member the choice is forced to No and locked. In edit
     * mode a stored Y returns early, and loadWidowTypes' reply continues to setupIncomeTaxSpinner;
     * in every other case this method calls it directly.
     */
    public void setupWidowerSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widowerSpinner.setAdapter(adapter);
        widowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    widowerTypeLayout.setVisibility(View.VISIBLE);
                    widowFlag = "Y";
                    // Each Yes triggers a fresh load of the widow types.
                    loadWidowTypes();
                } else {
                    widowFlag = "N";
                    widowerTypeLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // addedGender is set only by the broadcast, so for a new entry it is empty and the spinner
        // stays enabled.
        if (addedGender.equals("M")) {
            ArrayAdapter<String> adapter1;
            adapter1 = (ArrayAdapter<String>) widowerSpinner.getAdapter();
            widowerSpinner.setSelection(adapter1.getPosition("No"));
            widowerSpinner.setEnabled(false);
        }
        if (editMode.equals("1")) {
            if (addedNiralamba.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) widowerSpinner.getAdapter();
                widowerSpinner.setSelection(adapter1.getPosition("Yes"));
                return;
            }
            ArrayAdapter<String> adapter1;
            adapter1 = (ArrayAdapter<String>) widowerSpinner.getAdapter();
            widowerSpinner.setSelection(adapter1.getPosition("No"));
        }
        // Reached in mode 0, or in edit mode when the stored value is not Y.
        setupIncomeTaxSpinner();
    }

    /**
     * Fetches widow categories, with wd_check set to Y, and fills widowerTypeSpinner. In edit mode
     * it preselects the stored category and carries the yes/no chain on to setupIncomeTaxSpinner,
     * the step that setupWidowerSpinner skipped.
     */
    public void loadWidowTypes() {
        memberKeys = preferences.getString("member_keys", "Error");
        widowTypeNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    loadWidowTypeActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedWidowTypeCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    widowCheckValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WidowTypeEntry widowTypeEntry = new WidowTypeEntry();
                            if (i == 0) {
                                widowTypeEntry.setWidowCode("0");
                                widowTypeEntry.setWidowCategory("Select");
                                widowTypeItems.add(widowTypeEntry);
                                widowTypeEntry = new WidowTypeEntry();
                                widowTypeNames.add("Select");
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, widowTypeNames);
                                widowerTypeSpinner.setAdapter(adp1);
                            }
                            widowTypeEntry.setWidowCode(jsonObject.optString("widowCode"));
                            widowTypeEntry.setWidowCategory(jsonObject.optString("widowCategory"));
                            widowTypeItems.add(widowTypeEntry);
                            widowTypeNames.add(jsonObject.optString("widowCategory"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, widowTypeNames);
                            widowerTypeSpinner.setAdapter(adp1);
                            widowerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // widowType is what saveMember sends as wdw_type when
                                    // widowFlag is Y; validateForm blocks the placeholder by
                                    // checking the selected label.
                                    widowType = widowTypeItems.get(position).getWidowType();
                                    widowerTypeSpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // This runs inside the loop, so the income-tax step of the chain is
                            // set up again once for each category entry.
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter1;
                                adapter1 = (ArrayAdapter<String>) widowerTypeSpinner.getAdapter();
                                widowerTypeSpinner.setSelection(adapter1.getPosition(addedWidowCategory));
                                setupIncomeTaxSpinner();
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Proffesion List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                params.put("wd_check", encryptedWidowTypeCheck);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);

    }

    /**
     * Asks the server to reopen an incomplete application, identified by this card and application
     * number, using the edit_incomplete activity. On success it starts a fresh instance of this
     * screen so that the load chain runs again. The incomplete-application dialog in
     * loadApplicationData leads here.
     */
    public void editMember() {
        editMemberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    editMemberKeys.getBytes(),
                    editIncompleteActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    editMemberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedApplicationNumber = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    editMemberKeys.getBytes(),
                    applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    editMemberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject edit = new JSONObject(s);
                    String status = edit.getString("status");
                    if (status.equals("success")) {
                        editMemberKeys = edit.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", editMemberKeys);
                        editor.apply();
                        // The new instance is started on top of this one, which is not finished.
                        Intent intent= new Intent(getApplicationContext(), AdditionOfMember.class);
                        startActivity(intent);

                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both the card number and the application number are sent to identify the
                // application to reopen.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRationCardNo);
                params.put("applNo", encryptedApplicationNumber);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Encrypts the validated form values and posts them with the save activity. Sources 4 and 7
     * send the existing member's identifiers, while other sources send the full personal details
     * and every yes/no flag. It relies on validateForm having just copied the form into the fields
     * read here. On success a draft-saved dialog appears whose button restarts the screen; errors
     * 506 and 507 report where a duplicate was found.
     */
    public void saveMember() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedSourceCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    sourceCode.getBytes()), Base64.NO_WRAP);
            encryptedProfessionCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    professionCode.getBytes()), Base64.NO_WRAP);
            encryptedIncome = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    monthlyIncome.getBytes()), Base64.NO_WRAP);
            // aadhaar_edit carries oldUidStatus: 1 when the Aadhaar number came locked from an
            // existing member, and 0 when it was typed.
            encryptedAadhaarEdit = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    oldUidStatus.getBytes()), Base64.NO_WRAP);

            // Optional values are encrypted only when they are present. For an empty Aadhaar
            // number, certificate number or voter ID, getParams sends an empty string instead.
            if(!uidNo.equals("")) {
                encryptedUidNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        uidNo.getBytes()), Base64.NO_WRAP);
            }
            encryptedRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    relationCode.getBytes()), Base64.NO_WRAP);

            // validateForm reads voterId and electionId from the same field, so checking one and
            // encrypting the other uses the same text.
            if(!electionId.equals("") && !electionId.equals(null)) {
                encryptedVoterId = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        voterId.getBytes()), Base64.NO_WRAP);
            }

            encryptedEnglishName = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    englishName.getBytes()), Base64.NO_WRAP);
            // Full-form sources encrypt the names, date, gender, serial number and every flag.
            // Each flag is set by its spinner listener once that spinner has been laid out.
            if (!sourceCode.equals("4") && !sourceCode.equals("7")) {
                if (!certNumber.equals("")) {
                    encryptedCertNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            certNumber.getBytes()), Base64.NO_WRAP);
                }
                encryptedMalayalamName = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        malayalamName.getBytes()), Base64.NO_WRAP);
                encryptedDob = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        dob.getBytes()), Base64.NO_WRAP);
                encryptedGender = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        genderCode.getBytes()), Base64.NO_WRAP);
                // A new entry sends serial number 0 here as mem_slno.
                encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        newSerialNumber.getBytes()), Base64.NO_WRAP);

                if(!nrkFlag.equals("") && !nrkFlag.equals(null)) {
                    encryptedNrkFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            nrkFlag.getBytes()), Base64.NO_WRAP);
                }
                encryptedAnnapoornaFlag = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        annapoornaFlag.getBytes()), Base64.NO_WRAP);
                encryptedWidowCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        widowFlag.getBytes()), Base64.NO_WRAP);
                // Type values are encrypted only when their flag is Y, matching getParams, which
                // sends them under the same condition.
                if (widowFlag.equals("Y")) {
                    encryptedWidowType = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            widowType.getBytes()), Base64.NO_WRAP);
                }
                encryptedIncomeTaxCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        incomeTaxFlag.getBytes()), Base64.NO_WRAP);
                encryptedAsrayamCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        asrayamFlag.getBytes()), Base64.NO_WRAP);
                if (asrayamFlag.equals("Y")) {
                    encryptedAsrayaLbCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            localBodyCode.getBytes()), Base64.NO_WRAP);
                    encryptedAsrayaIdNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            localId.getBytes()), Base64.NO_WRAP);
                }
                encryptedAutismCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        autismFlag.getBytes()), Base64.NO_WRAP);
                encryptedDiseaseCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        diseaseFlag.getBytes()), Base64.NO_WRAP);
                if (diseaseFlag.equals("Y")) {
                    encryptedDiseaseType = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            diseaseType.getBytes()), Base64.NO_WRAP);
                }
                encryptedMentalCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        mentalDisorderFlag.getBytes()), Base64.NO_WRAP);
                encryptedBedriddenCheck = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        paraSahayamFlag.getBytes()), Base64.NO_WRAP);
            } else {
                // Sources 4 and 7 send the picked member's serial number as exist_mem and the
                // search text as appl_trans_id; the search text is encrypted only when it is not
                // empty.
                if (!searchInput.equals("")) {
                    encryptedApplTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            searchInput.getBytes()), Base64.NO_WRAP);
                }
                encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                        serviceIv.getBytes(),
                        memberKeys.getBytes(),
                        oldSerialNo.getBytes()), Base64.NO_WRAP);
                if (!oldRcNo.equals("") && !oldRcNo.equals(null)) {
                    encryptedExistRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            oldRcNo.getBytes()), Base64.NO_WRAP);
                }
                if (!newSerialNumber.equals("")) {
                    encryptedMemberSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                            serviceIv.getBytes(),
                            memberKeys.getBytes(),
                            newSerialNumber.getBytes()), Base64.NO_WRAP);
                }
            }
        }catch (Exception e){
            // A failed encryption is only printed, and the request is still queued.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject saveResult = new JSONObject(s);
                    String status = saveResult.getString("status");
                    // The new key is stored before the dialog appears, so the restarted screen
                    // begins with it.
                    if (status.equals("success")) {
                        memberKeys = saveResult.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        try {
                            new DialogHelper().showDialogWithListener(AdditionOfMember.this, "Application Saved In Draft",
                                    R.drawable.ic_success, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getApplicationContext(), AdditionOfMember.class);
                                            startActivity(intent);
                                        }
                                    });
                        } catch (WindowManager.BadTokenException e) {
                            // the activity is no longer showing, so the dialog is skipped
                        }
                    } else if (status.equals("error")) {
                        JSONObject data = new JSONObject(s).getJSONObject("data");
                        String message = data.getString("errorMessage");
                        String errorCode = data.getString("errorCode");
                        DialogHelper dialogHelper = new DialogHelper();
                        // Error 506 reports a duplicate found on another ration card, and error
                        // 507 one found on another application. The dialog adds the card or
                        // application number and the member name, and the Aadhaar field is cleared
                        // for a new entry.
                        if (errorCode.equals("506")) {
                            String duplicateRationCard = data.getString("dup_rationcardno");
                            String duplicateMemberName = data.getString("dup_memb_name");
                            dialogHelper.showDialog(AdditionOfMember.this,
                                    message + " Found On RationCard : " + duplicateRationCard + " With Member Name : " + duplicateMemberName,
                                    R.drawable.network_error);
                            aadhaarEdit.setText("");
                        } else if (errorCode.equals("507")) {
                            String duplicateMemberName = data.getString("dup_memb_name");
                            String duplicateApplication = data.getString("dup_appl_number");
                            dialogHelper.showDialog(AdditionOfMember.this,
                                    message + " Found On Application Number : " + duplicateApplication + " With Member Name : "
                                            + duplicateMemberName,
                                    R.drawable.network_error);
                            aadhaarEdit.setText("");
                        } else {
                            dialogHelper.showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    } else if (status.equals("fail")) {
                        // Replies with status fail put the message at the top level as
                        // error_message, not inside data.
                        String message = new JSONObject(s).getString("error_message");
                        new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                    } else if (status.equals("Database error!")) {
                        new JSONObject(s);
                        new DialogHelper().showDialog(AdditionOfMember.this, "Database error!", R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getAddtionSaveError", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Saving Data", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("id_source", encryptedSourceCode);
                if (certNumber.equals("")) {
                    params.put("cert_no", "");
                } else {
                    params.put("cert_no", encryptedCertNo);
                }
                params.put("id_profession", encryptedProfessionCode);
                params.put("id_income", encryptedIncome);
                if (uidNo.equals("")) {
                    params.put("uid_no", "");
                } else {
                    params.put("uid_no", encryptedUidNo);
                }
                params.put("id_relation", encryptedRelation);
                params.put("aadhaar_edit", encryptedAadhaarEdit);
                params.put("name_eng", encryptedEnglishName);
                if (!electionId.equals("") && !electionId.equals(null)) {
                    params.put("voter_id", encryptedVoterId);
                } else {
                    params.put("voter_id", "");
                }
                // Full-form sources send the personal details and all flag checks. asra_lbcode and
                // asra_idno are sent only when asrayam is Y, deseas_type only when the disease
                // flag is Y, and wdw_type only when the widow flag is Y.
                if (!sourceCode.equals("4") && !sourceCode.equals("7")) {
                    params.put("name_mal", encryptedMalayalamName);
                    params.put("dob_mem", encryptedDob);
                    params.put("id_sex", encryptedGender);
                    params.put("id_nrk", encryptedNrkFlag);
                    params.put("id_apna", encryptedAnnapoornaFlag);
                    params.put("mem_slno", encryptedSerialNo);
                    params.put("it_check", encryptedIncomeTaxCheck);
                    params.put("dp_check", encryptedAsrayamCheck);
                    if (asrayamFlag.equals("Y")) {
                        params.put("asra_lbcode", encryptedAsrayaLbCode);
                        params.put("asra_idno", encryptedAsrayaIdNo);
                    }
                    params.put("atsm_check", encryptedAutismCheck);
                    params.put("desease_check", encryptedDiseaseCheck);
                    if (diseaseFlag.equals("Y")) {
                        params.put("deseas_type", encryptedDiseaseType);
                    }
                    params.put("mn_check", encryptedMentalCheck);
                    params.put("bedrdn_check", encryptedBedriddenCheck);
                    params.put("wd_check", encryptedWidowCheck);
                    if (widowFlag.equals("Y")) {
                        params.put("wdw_type", encryptedWidowType);
                    }
                } else if (sourceCode.equals("4")) {
                    // Source 4 identifies the member on the other card by exist_mem and
                    // exist_rcno, and source 7 by exist_mem and the application transaction ID.
                    params.put("exist_mem", encryptedSerialNo);
                    params.put("exist_rcno", encryptedExistRcNo);
                    params.put("mem_slno", encryptedMemberSerialNo);
                } else if (sourceCode.equals("7")) {
                    if (searchInput.equals("")) {
                        params.put("appl_trans_id", "");
                    } else {
                        params.put("appl_trans_id", encryptedApplTransId);
                    }
                    params.put("exist_mem", encryptedSerialNo);
                    params.put("mem_slno", encryptedMemberSerialNo);
                }
                // name_lang is sent empty on every save.
                params.put("name_lang", "");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Copies every input into its string field and checks the form; saveMember relies on these
     * copies, so it runs only after this method returns true. On the full-form branch, checking
     * stops at the first failure. The source check and the final relation and Aadhaar checks run
     * on their own, so more than one toast can appear.
     */
    public boolean validateForm() {
        searchInput = barcodeEdit.getText().toString();
        malayalamName = malayalamNameEdit.getText().toString();
        englishName = englishNameEdit.getText().toString();
        monthlyIncome = monthlyIncomeEdit.getText().toString();
        aadhaarInput = aadhaarEdit.getText().toString();
        electionId = electionIdEdit.getText().toString();
        certNumber = certNumberEdit.getText().toString();
        dob = dobText.getText().toString();
        voterId = electionIdEdit.getText().toString();
        uidNo = aadhaarEdit.getText().toString();
        localId = localIdEdit.getText().toString();
        boolean valid = true;
        // getSelectedItem returns null when the spinner has no items yet, which counts as nothing
        // selected.
        if (sourceSpinner.getSelectedItem() == null
                || sourceSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // For full-form sources, fields are checked in screen order and only the first missing one
        // is reported. The widow, asrayam and disease checks call equals on their flags, so those
        // flags must already hold Y or N from their spinners.
        if (!sourceCode.equals("4") && !sourceCode.equals("7")) {
            if (malayalamName.equals("")) {
                malayalamNameEdit.setFocusable(true);
                malayalamNameEdit.setError("Enter Name In Malayalam");
                Toast.makeText(getApplicationContext(), "Enter Name In Malayalam", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (englishName.equals("")) {
                englishNameEdit.setFocusable(true);
                englishNameEdit.setError("Enter Name In English");
                Toast.makeText(getApplicationContext(), "Enter Name In English", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (dob.equals("")) {
                dobText.setFocusable(true);
                dobText.setError("Enter DOB Correctly");
                Toast.makeText(getApplicationContext(), "Enter DOB Correctly", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (genderSpinner.getSelectedItem() == null
                    || genderSpinner.getSelectedItem().toString().trim().equals("Select Gender")) {
                Toast.makeText(getApplicationContext(), "Select Gender", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (relationSpinner.getSelectedItem() == null
                    || relationSpinner.getSelectedItem().toString().trim().equals("Select Relation")) {
                relationLayout.setFocusable(true);
                Toast.makeText(getApplicationContext(), "Please Select Relation", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (professionSpinner.getSelectedItem() == null
                    || professionSpinner.getSelectedItem().toString().trim().equals("Select")) {
                Toast.makeText(getApplicationContext(), "Please Select Proffession", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (monthlyIncome.equals("")) {
                monthlyIncomeEdit.setFocusable(true);
                monthlyIncomeEdit.setError("Enter Monthly Income");
                Toast.makeText(getApplicationContext(), "Enter Monthly Income", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (monthlyIncome.equals("")) {
                monthlyIncomeEdit.setFocusable(true);
                monthlyIncomeEdit.setError("Enter Monthly Income");
                valid = false;
            } else if (widowFlag.equals("Y") && (widowerTypeSpinner.getSelectedItem() == null
                    || widowerTypeSpinner.getSelectedItem().toString().trim().equals("Select"))) {
                Toast.makeText(getApplicationContext(), "Please Select Widower Type", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (asrayamFlag.equals("Y") && (localbodySpinner.getSelectedItem() == null
                    || localbodySpinner.getSelectedItem().toString().trim().equals("Select"))) {
                Toast.makeText(getApplicationContext(), "Please Select Local Body Type", Toast.LENGTH_SHORT).show();
                valid = false;
            } else if (diseaseFlag.equals("Y") && (diseaseTypeSpinner.getSelectedItem() == null
                    || diseaseTypeSpinner.getSelectedItem().toString().trim().equals("Select"))) {
                Toast.makeText(getApplicationContext(), "Please Select Desease Type", Toast.LENGTH_SHORT).show();
                valid = false;
            }
        } else if (searchInput.equals("")) {
            // For sources 4 and 7, a search text and a picked member are required, relation code 1
            // is refused, and the income must be filled.
            barcodeEdit.setFocusable(true);
            barcodeEdit.setError("Fill the field");
            valid = false;
        } else if (memberSpinner.getSelectedItem() == null
                || memberSpinner.getSelectedItem().toString().trim().equals("Select Member")) {
            Toast.makeText(getApplicationContext(), "Please Select Member", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!relationCode.equals("1")) {
            if (monthlyIncome.equals("")) {
                monthlyIncomeEdit.setFocusable(true);
                monthlyIncomeEdit.setError("Enter Monthly Income");
                Toast.makeText(getApplicationContext(), "Enter Monthly Income", Toast.LENGTH_SHORT).show();
                valid = false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Select Valid Relation", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // This check runs for every source, so a missing relation is reported even when the branch
        // above passed.
        if (relationSpinner.getSelectedItem() == null
                || relationSpinner.getSelectedItem().toString().trim().equals("Select Relation")) {
            Toast.makeText(getApplicationContext(), "Please Select Relation", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // sources 10 and 11 and profession 9 need no Aadhaar number
        boolean aadhaarInvalid = !sourceCode.equals("4") && !sourceCode.equals("7")
                ? !sourceCode.equals("10") && !sourceCode.equals("11") && !"9".equals(professionCode) && !isValidAadhaar(aadhaarInput) && !aadhaarValidated
                : !"9".equals(professionCode) && !isValidAadhaar(aadhaarInput) && !aadhaarValidated;
        // Worked cases: source 10 with profession 3 and an empty Aadhaar passes. Source 4 with
        // profession 3 and the input 1234 fails, and the method returns false at once, whatever
        // else was found.
        if (aadhaarInvalid) {
            aadhaarEdit.setError("Enter Valid Aadhaar Number");
            Toast.makeText(getApplicationContext(), "Enter Valid Aadhaar Number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return valid;
    }

    /**
     * Checks the search text and the source before loadMembers; both checks run, so both errors
     * can show. The source spinner must already have items, because its selected item is read
     * without a null check.
     */
    public boolean validateSearch() {
        searchInput = barcodeEdit.getText().toString();
        boolean valid = true;
        if (searchInput.equals("")) {
            barcodeEdit.setFocusable(true);
            barcodeEdit.setError("Fill the field");
            valid = false;
        }
        if (sourceSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Closes the soft keyboard for the window of the given view; the Aadhaar field calls it when
     * it loses focus.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the preview PDF written by loadPreview in an external viewer through a FileProvider
     * content URI, or shows a toast when no app handles PDFs.
     */
    public void openPreviewPdf() {
        // A child path that starts with a slash is still joined under the parent folder, so this
        // File matches the path loadPreview wrote.
        pdfFile = Build.VERSION.SDK_INT > 29
                ? new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/additionMemberNewPreview.pdf")
                : new File(getCacheDir(), "/additionMemberNewPreview.pdf");
        // The authority must match the provider declared for the app, and the file must lie in a
        // folder that this provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(this, "in.gov.telvolix.enterationcard.provider", pdfFile);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // setFlags replaces all existing flags, so the permission grants are added after it;
            // the read grant lets the viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no any PDF Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First request of the screen, made from onCreate, which checks each member's Aadhaar seeding
     * for this card. On success it stores the key and queues loadApplicationData. Then, for each
     * member with no Aadhaar number or entry and an nri value containing N, it offers to open
     * AdhaarDetails.
     */
    public void loadAadhaarStatus() {
        aadhaarMemberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    aadhaarMemberKeys.getBytes(),
                    getAadhaarActivity.getBytes()), Base64.NO_WRAP);
            encryptedRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    aadhaarMemberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.adhaarDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject aadhaarResult = new JSONObject(s);
                    String status = aadhaarResult.getString("status");
                    if (status.equals("success")) {
                        aadhaarMemberKeys = aadhaarResult.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", aadhaarMemberKeys);
                        editor.apply();
                        // loadApplicationData is queued before the loop runs, and it reads the key
                        // stored just above.
                        loadApplicationData();
                        JSONArray jsonArray = aadhaarResult.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AadhaarMember aadhaarMember = new AadhaarMember();
                            aadhaarMember.setUidNo(jsonObject.optString("uid_no"));
                            aadhaarMember.setUidNoEntry(jsonObject.optString("uid_no_entry"));
                            aadhaarMember.setNri(jsonObject.optString("nri"));
                            // These checks use contains on text, and getString returns the text
                            // null for a JSON null, so such members match; each matching member
                            // shows its own dialog.
                            if (jsonObject.getString("uid_no").contains("null")
                                    && jsonObject.getString("uid_no_entry").contains("null")
                                    && jsonObject.getString("nri").contains("N")) {
                                new DialogHelper().showDialogWithListener(AdditionOfMember.this,
                                        "Aadhaar Number Not Seeded For Members.You Want to add ?",
                                        R.drawable.data_error, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getApplicationContext(), AdhaarDetails.class);
                                                startActivity(intent);
                                            }
                                        });
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getAdhaarErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error in  Loading Aadhaar Details", R.drawable.network_error);
                    }
                }
            }
        }) {
            // Unlike the other requests, this one sends no funCode.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("rcNo", encryptedRationCardNo);
                params.put("initHash", serviceInitHash);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Link in the chain after NRK. It maps the choice to annapoornaFlag, which is sent as id_apna,
     * preselects it in edit mode and then always sets up the widower spinner.
     */
    public void setupAnnapoornaSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        annapoornaSpinner.setAdapter(adapter);
        annapoornaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    annapoornaFlag = "Y";
                } else {
                    annapoornaFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (editMode.equals("1")) {
            if (addedAnnapoorna.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) annapoornaSpinner.getAdapter();
                annapoornaSpinner.setSelection(adapter1.getPosition("Yes"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) annapoornaSpinner.getAdapter();
                annapoornaSpinner.setSelection(adapter1.getPosition("No"));
            }
        }
        setupWidowerSpinner();
    }

    /**
     * Each check compares the clicked view by reference, so at most one branch acts; the search
     * and save branches act only when their validation passes.
     */
    @Override
    public void onClick(View view) {
        if (view == searchBarcodeButton && validateSearch()) {
            loadMembers();
        }
        if (view == saveButton && validateForm()) {
            saveMember();
        }
        // Moves on to document upload, passing the application number and objection status loaded
        // by loadApplicationData.
        if (view == proceedButton) {
            Intent intent = new Intent(this, UploadCertificate.class);
            intent.putExtra("functionCode", functionCode);
            intent.putExtra("ApplicationNumber", applicationNumber);
            intent.putExtra("getMemberURL", ApiUrls.additionMemberUrl);
            intent.putExtra("activityName", "Addition Member");
            intent.putExtra("objections", objections);
            startActivity(intent);
        }
        // Shows the form again in place of the saved-members list.
        if (view == addMemberButton) {
            additionFullLayout.setVisibility(View.VISIBLE);
            addedMembersLayout.setVisibility(View.GONE);
        }
        if (view == previewButton) {
            // The permission is asked for first. After the request, the user taps preview again.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            } else {
                loadPreview();
            }
        }
        // Opens a date picker that starts two years before today and cannot go past today.
        if (view == dobText) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            // For example, on 10 March 2024 the picker opens on 10 March 2022.
            int year = calendar.get(Calendar.YEAR) - 2;
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                    // DatePicker months are zero-based, so 2 becomes March. For example, 5 March
                    // 2020 is shown and stored as 5-3-2020, while calculateAge receives the raw
                    // month 2, as Calendar expects.
                    int correctMonth = selectedMonth + 1;
                    dobText.setText(selectedDay + "-" + correctMonth + "-" + selectedYear);
                    startDate = selectedDay + "-" + correctMonth + "-" + selectedYear;
                    Log.e("start_dt", startDate);
                    calculateAge(selectedYear, selectedMonth, selectedDay);
                }
            }, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }
    }

    /**
     * Builds the screen. It binds the views, reads the stored IV, init hash, card number and key,
     * hides the optional sections, creates the lists the loads fill and attaches the Aadhaar
     * checks. loadAadhaarStatus comes last, after all of these exist, because its reply chain uses
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addition_of_member);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView titleText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        titleText.setText("Addition Of Member");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Missing values read as Error and are still used for encryption, so the IV, init hash,
        // card number and key must be stored before this screen opens.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        memberKeys = preferences.getString("member_keys", "Error");
        // The IV and init hash are read once here and reused for every request; only the key
        // changes between requests.
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        rationCardNo = preferences.getString("rc_no", "Error");
        // Labels for the four steps shown on the progress bar.
        String[] stateDescriptions = {"Edit&\nSave", "Upload \nDocuments", "Upload \nApplication", "Payment"};
        sammathaPathramLayout = (LinearLayout) findViewById(R.id.layoutSammathaPathram);
        additionFullLayout = (LinearLayout) findViewById(R.id.additionFullLayout);
        previewButton = (LinearLayout) findViewById(R.id.additionPreviewButton);
        addMemberButton = (LinearLayout) findViewById(R.id.addMemberButton);
        proceedButton = (LinearLayout) findViewById(R.id.proceedButton);
        sourceSpinner = (Spinner) findViewById(R.id.spinnerSource);
        memberSpinner = (Spinner) findViewById(R.id.spinnerGetMember);
        relationSpinner = (Spinner) findViewById(R.id.spinnerRelation);
        relationLayout = (LinearLayout) findViewById(R.id.relationLayout);
        genderSpinner = (Spinner) findViewById(R.id.spinnerGender);
        widowerTypeSpinner = (Spinner) findViewById(R.id.spinnerWidowerType);
        professionSpinner = (Spinner) findViewById(R.id.spinnerProffesion);
        nrkSpinner = (Spinner) findViewById(R.id.spinnerNRK);
        annapoornaSpinner = (Spinner) findViewById(R.id.spinnerAnnapoorna);
        incomeTaxSpinner = (Spinner) findViewById(R.id.spinnerIsIncomeTaxPayee);
        widowerSpinner = (Spinner) findViewById(R.id.spinnerWidower);
        widowerTypeLayout = (LinearLayout) findViewById(R.id.widowerTypeLayout);
        diseaseTypeLayout = (LinearLayout) findViewById(R.id.diseaseTypeLayout);
        asrayamSpinner = (Spinner) findViewById(R.id.spinnerIsAsrayam);
        autismSpinner = (Spinner) findViewById(R.id.spinnerIsOttism);
        anyDiseaseSpinner = (Spinner) findViewById(R.id.spinnerIsAnyDesease);
        diseaseTypeSpinner = (Spinner) findViewById(R.id.spinnerDiseseType);
        paraSahayamSpinner = (Spinner) findViewById(R.id.spinnerIsAnyParaSahayam);
        barcodeEdit = (EditText) findViewById(R.id.getBarcodeNo);
        certNumberEdit = (EditText) findViewById(R.id.certNumberText);
        malayalamNameEdit = (EditText) findViewById(R.id.nameInMalayalamText);
        englishNameEdit = (EditText) findViewById(R.id.nameInEnglishText);
        monthlyIncomeEdit = (EditText) findViewById(R.id.monthlyIncomeText);
        electionIdEdit = (EditText) findViewById(R.id.electionIdText);
        rationcardAvailLayout = (LinearLayout) findViewById(R.id.rationcardAvailLayout);
        aadhaarEdit = (EditText) findViewById(R.id.adharNumberText);
        barcodeLabelText = (TextView) findViewById(R.id.textbarAppl);
        searchBarcodeButton = (LinearLayout) findViewById(R.id.searchBarCodeNo);
        saveButton = (Button) findViewById(R.id.additionMemberSave);
        localbodySpinner = (Spinner) findViewById(R.id.spinnerLocalbody);
        vykalyamSpinner = (Spinner) findViewById(R.id.spinnerIsVykalyam);
        localIdEdit = (EditText) findViewById(R.id.localIdText);
        localbodyTypeLayout = (LinearLayout) findViewById(R.id.localbodyTypeLayout);
        rationCardNumberText = (TextView) findViewById(R.id.rationCardNumberText);
        certNoLayout = (TextInputLayout) findViewById(R.id.certNoSectionLayout);
        applicationNoLayout = (LinearLayout) findViewById(R.id.applicationNoLayout);
        applicationNumberText = (TextView) findViewById(R.id.applNumberText);
        ageText = (TextView) findViewById(R.id.ageText);
        dobText = (TextView) findViewById(R.id.dobText);
        addedMembersLayout = (LinearLayout) findViewById(R.id.addedMembersLayout);
        rationAvailableNoText = (TextView) findViewById(R.id.rationAvailbleNo);
        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        memberListLayout = (LinearLayout) findViewById(R.id.memberListLayout);
        allSpinnerLayout = (LinearLayout) findViewById(R.id.allSpinnerLayout);
        fullSourceLayout = (LinearLayout) findViewById(R.id.fullSourceLayout);
        StateProgressBar stateProgressBar = (StateProgressBar) findViewById(R.id.progress_addmemberfirst);
        StateProgressBar finishProgressBar = (StateProgressBar) findViewById(R.id.progessbar_addmemberfinish);
        stateProgressBar.setStateDescriptionData(stateDescriptions);
        rationCardNumberText.setText(rationCardNo);
        // The optional sections start hidden; the source listener, the yes/no spinners and the
        // reply handlers show them when needed.
        sammathaPathramLayout.setVisibility(View.GONE);
        widowerTypeLayout.setVisibility(View.GONE);
        diseaseTypeLayout.setVisibility(View.GONE);
        localbodyTypeLayout.setVisibility(View.GONE);
        ageLayout.setVisibility(View.GONE);
        addedMembersLayout.setVisibility(View.GONE);
        allSpinnerLayout.setVisibility(View.GONE);
        applicationNoLayout.setVisibility(View.GONE);
        fullSourceLayout.setVisibility(View.GONE);
        certNumberEdit.clearFocus();
        searchBarcodeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        dobText.setOnClickListener(this);
        memberItems = new ArrayList<>();
        memberNames = new ArrayList<>();
        sourceItems = new ArrayList<>();
        sourceNames = new ArrayList<>();
        relationItems = new ArrayList<>();
        relationNames = new ArrayList<>();
        relationCodes = new ArrayList<>();
        professionItems = new ArrayList<>();
        professionNames = new ArrayList<>();
        widowTypeItems = new ArrayList<>();
        widowTypeNames = new ArrayList<>();
        diseaseItems = new ArrayList<>();
        diseaseNames = new ArrayList<>();
        localBodyItems = new ArrayList<>();
        localBodyNames = new ArrayList<>();
        memberRecyclerView = (RecyclerView) findViewById(R.id.correctedMemberRecyclerView);
        // Horizontal list of saved members, filled by loadApplicationData.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setHasFixedSize(true);
        memberRecords = new ArrayList<>();
        // Validates the Aadhaar number as the user types. Fewer than twelve characters sets one
        // error, and a failed checksum then replaces it. For example, 1234 ends with Enter Valid
        // Aadhaar Number, while a twelve-digit number that passes sets no error.
        aadhaarEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                editable.toString();
                if (aadhaarEdit.getText().toString().length() < 12) {
                    aadhaarEdit.setError("Aadhaar Number Not Validated");
                }
                if (!isValidAadhaar(aadhaarEdit.getText().toString()) && !aadhaarValidated) {
                    aadhaarEdit.setError("Enter Valid Aadhaar Number");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        // Leaving the Aadhaar field hides the keyboard.
        aadhaarEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        // Called last, so every view, list and dialog used by the reply chain exists before any
        // reply arrives.
        loadAadhaarStatus();
    }

    /**
     * Back leads to eServicesActivity and finishes this screen, instead of returning to whatever
     * opened it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, eServicesActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any menu item, including the toolbar's up arrow, does the same as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, eServicesActivity.class));
        finish();
        return true;
    }

    /**
     * Stops receiving the edit broadcast while the screen is not in front; onResume registers the
     * receiver again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addedMemberReceiver);
    }

    /**
     * Coming back from another screen rebuilds the activity, so onCreate runs again and the whole
     * load chain restarts with fresh fields.
     */
    @Override
    protected void onRestart() {
        recreate();
        super.onRestart();
    }

    /**
     * The receiver is registered through LocalBroadcastManager for the action additionMember, so
     * only broadcasts sent within this app reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(addedMemberReceiver, new IntentFilter("additionMember"));
    }

    /**
     * Stops the shared queue so that no further queued requests are sent once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * The queue is created from the application context on the first call, and later calls reuse
     * the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Loads this card's addition application: its number, status, date, objections and saved
     * members. Depending on the reply, it offers to edit an incomplete application, moves on to
     * UploadCertificate for a submitted one, shows a completion dialog for a final one, or loads
     * the sources for a new entry. Any saved members then fill the horizontal list and hide the
     * form.
     */
    public void loadApplicationData() {
        memberKeys = preferences.getString("member_keys", "Error");
        // For example, with no getAddObjStatus stored, the default Error becomes 0, while a stored
        // 1 is sent as 1.
        objections = preferences.getString("getAddObjStatus", "Error").equals("Error") ? "0" : preferences.getString("getAddObjStatus", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    loadMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
            encryptedObjections = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    objections.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject appData = new JSONObject(s);
                    String status = appData.getString("status");
                    if (status.equals("success")) {
                        memberKeys = appData.getString("initKey");
                        // A success reply must contain applNo, appStatus, applDate and objections;
                        // if one is missing, getString throws and the rest of the handler is
                        // skipped.
                        applicationNumber = appData.getString("applNo");
                        applicationStatus = appData.getString("appStatus");
                        applicationDate = appData.getString("applDate");
                        objections = appData.getString("objections");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.putString("application_status", applicationStatus);
                        editor.putString("getAddObjStatus", objections);
                        editor.apply();
                        // The text null counts as no application number, so the number row stays
                        // hidden.
                        if (!applicationNumber.equals("") && !applicationNumber.equals("null")
                                && !applicationNumber.equals(null)) {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNumberText.setText(applicationNumber);
                        } else {
                            applicationNoLayout.setVisibility(View.GONE);
                        }
                        // editIncomplete keeps its previous value when the reply lacks the key. It
                        // starts as null, which the comparison written as "1".equals handles.
                        if (appData.has("edit_incomplete")) {
                            editIncomplete = appData.getString("edit_incomplete");
                            remarkIncomplete = appData.getString("remark_incomplete");
                        }
                        // The edit offer needs both objections 1 and edit_incomplete 1; tapping it
                        // calls editMember.
                        if (objections.equals("1") && "1".equals(editIncomplete)) {
                            new DialogHelper().showDialogWithListener(AdditionOfMember.this,
                                    "Your Application is Incomplete! Reason is : " + remarkIncomplete
                                            + " You may edit the application",
                                    R.drawable.ic_pencil_edit, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            editMember();
                                        }
                                    });
                        } else {
                            if (applicationStatus.equals("Submitted Application")) {
                                Intent intent = new Intent(AdditionOfMember.this, UploadCertificate.class);
                                intent.putExtra("functionCode", functionCode);
                                intent.putExtra("ApplicationNumber", applicationNumber);
                                intent.putExtra("getMemberURL", ApiUrls.additionMemberUrl);
                                intent.putExtra("activityName", "Addition Of Member");
                                intent.putExtra("objections", objections);
                                startActivity(intent);
                            } else if (applicationStatus.equals("Final Submitted Application")) {
                                // A final submission resets the stored objection status to 0 and
                                // shows a summary dialog whose button goes to eServicesActivity.
                                editor.putString("getAddObjStatus", "0");
                                editor.apply();
                                Rect rect = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                AlertDialog.Builder builder = new AlertDialog.Builder(AdditionOfMember.this,
                                        R.style.CustomAlertDialog);
                                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                                View dialogView = LayoutInflater.from(getApplicationContext())
                                        .inflate(R.layout.custom_namecorrection_added, contentView, false);
                                // The minimum size is a quarter of the visible window in each
                                // direction; for a 1080 by 1920 frame, that is 270 by 480.
                                dialogView.setMinimumWidth((int) (rect.width() * 1 / 4.0F));
                                dialogView.setMinimumHeight((int) (rect.height() * 1 / 4.0F));
                                builder.setView(dialogView);
                                Dialog dialog = builder.create();
                                Button button = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                                TextView serviceNameText = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                                TextView applicationNoText = (TextView) dialogView.findViewById(R.id.poup_application_no);
                                TextView correctedDateText = (TextView) dialogView.findViewById(R.id.correctedDate);
                                TextView rationNoText = (TextView) dialogView.findViewById(R.id.rationNo);
                                serviceNameText.setText("Addition Of Member");
                                applicationNoText.setText(applicationNumber);
                                correctedDateText.setText(applicationDate);
                                rationNoText.setText(rationCardNo);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getApplicationContext(), eServicesActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                dialog.show();
                            } else {
                                // Any other status means a new or draft application, so the source
                                // list is loaded to start the form.
                                loadSources();
                            }
                            // Saved members are listed after the status branch, whichever branch
                            // ran; each entry shows the list and hides the form.
                            if (appData.has("appData") && appData.optString("appData") != "null") {
                                JSONArray jsonArray = appData.getJSONArray("appData");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    addedMembersLayout.setVisibility(View.VISIBLE);
                                    additionFullLayout.setVisibility(View.GONE);
                                    MemberDetails memberDetails = new MemberDetails();
                                    memberDetails.setSerialNo(jsonObject.optString("serial_no"));
                                    memberDetails.setReasonSource(jsonObject.optString("reason_source"));
                                    memberDetails.setDob(jsonObject.optString("dob"));
                                    memberDetails.setSex(jsonObject.optString("sex"));
                                    memberDetails.setAge(jsonObject.optString("age"));
                                    memberDetails.setNameMal(jsonObject.optString("name_mal"));
                                    memberDetails.setNameEng(jsonObject.optString("name_eng"));
                                    memberDetails.setProfessionName(jsonObject.optString("profession_name"));
                                    memberDetails.setRelationName(jsonObject.optString("relation_name"));
                                    memberDetails.setRelation(jsonObject.optString("relation_name"));
                                    memberDetails.setMonthIncome(jsonObject.optString("month_income"));
                                    memberDetails.setIncomeTaxPayee(jsonObject.optString("income_taxpayee"));
                                    memberDetails.setVotersIdNo(jsonObject.optString("voters_idno"));
                                    memberDetails.setUidNo(jsonObject.optString("uid_no"));
                                    memberDetails.setAadhaarEdit(jsonObject.optString("aadhaar_edit"));
                                    memberDetails.setNri(jsonObject.optString("nri"));
                                    memberDetails.setApna(jsonObject.optString("apna"));
                                    memberDetails.setWidow(jsonObject.optString("widow"));
                                    memberDetails.setWidowCategory(jsonObject.optString("widow_category"));
                                    memberDetails.setDependent(jsonObject.optString("dependent"));
                                    memberDetails.setAsrayaLbName(jsonObject.optString("asraya_lbname"));
                                    memberDetails.setAsrayaIdNo(jsonObject.optString("asraya_idno"));
                                    memberDetails.setAutism(jsonObject.optString("autism"));
                                    memberDetails.setDeadlyDisease(jsonObject.optString("deadly_disease"));
                                    memberDetails.setOldSlNo(jsonObject.optString("old_slno"));
                                    memberDetails.setDiseaseName(jsonObject.optString("disease_name"));
                                    memberDetails.setPhysMentalDisorder(jsonObject.optString("phys_mental_disorder"));
                                    memberDetails.setBedRidden(jsonObject.optString("bed_ridden"));
                                    memberDetails.setOldRc(jsonObject.optString("old_rc"));
                                    memberRecords.add(memberDetails);
                                }
                                // The adapter is built once from all collected records and also
                                // receives the application number.
                                memberAdapter = new MemberListAdapter(memberRecords, getApplicationContext(), applicationNumber);
                                memberRecyclerView.setAdapter(memberAdapter);
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Member List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // objections_local_2 carries the objection status read from preferences at the
                // start of this method.
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("objections_local_2", encryptedObjections);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Link in the chain after income tax. Yes shows the local-body section and loads its list, and
     * No hides it. In edit mode a stored Y returns early and loadLocalbody's reply continues the
     * chain; in every other case this method calls setupAutismSpinner.
     */
    public void setupAsrayamSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        asrayamSpinner.setAdapter(adapter);
        asrayamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    asrayamFlag = "Y";
                    localbodyTypeLayout.setVisibility(View.VISIBLE);
                    loadLocalbody();
                } else {
                    asrayamFlag = "N";
                    localbodyTypeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (editMode.equals("1")) {
            if (addedAsrayam.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) asrayamSpinner.getAdapter();
                asrayamSpinner.setSelection(adapter1.getPosition("Yes"));
                return;
            }
            ArrayAdapter<String> adapter1;
            adapter1 = (ArrayAdapter<String>) asrayamSpinner.getAdapter();
            asrayamSpinner.setSelection(adapter1.getPosition("No"));
        }
        // Reached in mode 0, or in edit mode when the stored value is not Y.
        setupAutismSpinner();
    }

    /**
     * Fetches the disease types for diseaseTypeSpinner. In edit mode it preselects the stored
     * disease name and continues the chain to setupVykalyamSpinner, which setupDiseaseSpinner
     * skipped on a stored Y.
     */
    public void loadDisease() {
        diseaseNames.clear();
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    loadDiseaseActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DiseaseEntry diseaseEntry = new DiseaseEntry();
                            if (i == 0) {
                                diseaseEntry.setCode("0");
                                diseaseEntry.setName("Select");
                                diseaseItems.add(diseaseEntry);
                                diseaseEntry = new DiseaseEntry();
                                diseaseNames.add("Select");
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, diseaseNames);
                                diseaseTypeSpinner.setAdapter(adp1);
                            }
                            diseaseEntry.setCode(jsonObject.optString("diseaseCode"));
                            diseaseEntry.setName(jsonObject.optString("diseaseName"));
                            diseaseItems.add(diseaseEntry);
                            diseaseNames.add(jsonObject.optString("diseaseName"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, diseaseNames);
                            diseaseTypeSpinner.setAdapter(adp1);
                            diseaseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // diseaseType holds the code of the chosen entry and is sent
                                    // as deseas_type when diseaseFlag is Y.
                                    diseaseType = diseaseItems.get(position).getCode();
                                    diseaseTypeSpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter1;
                                adapter1 = (ArrayAdapter<String>) diseaseTypeSpinner.getAdapter();
                                diseaseTypeSpinner.setSelection(adapter1.getPosition(addedDiseaseName));
                                setupVykalyamSpinner();
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Desease List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Sets up the gender choice. Male and Female load the relations based on age and sex,
     * Transgender loads the general list, and the placeholder loads nothing. In edit mode M and F
     * pick their labels, and any other stored value picks Transgender.
     */
    public void setupGenderSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                genderOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = genderOptions[position];
                // genderCode is set before the load, because loadRelationsWithOwner encrypts it.
                if (!selectedOption.equals("Select Gender")) {
                    if (selectedOption.equals("Male")) {
                        genderCode = "M";
                        loadRelationsWithOwner();
                    } else if (selectedOption.equals("Female")) {
                        genderCode = "F";
                        loadRelationsWithOwner();
                    } else if (selectedOption.equals("Transgender")) {
                        genderCode = "T";
                        loadRelations();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (editMode.equals("1")) {
            if (addedGender.equals("M")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) genderSpinner.getAdapter();
                genderSpinner.setSelection(adapter1.getPosition("Male"));
            } else if (addedGender.equals("F")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) genderSpinner.getAdapter();
                genderSpinner.setSelection(adapter1.getPosition("Female"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) genderSpinner.getAdapter();
                genderSpinner.setSelection(adapter1.getPosition("Transgender"));
            }
        }
    }

    /**
     * Link in the chain after the widower spinner. It maps the choice to incomeTaxFlag, which is
     * sent as it_check, preselects it in edit mode and then always sets up the asrayam spinner.
     */
    public void setupIncomeTaxSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomeTaxSpinner.setAdapter(adapter);
        incomeTaxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    incomeTaxFlag = "Y";
                } else {
                    incomeTaxFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (editMode.equals("1")) {
            if (addedIncomeTaxPayee.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) incomeTaxSpinner.getAdapter();
                incomeTaxSpinner.setSelection(adapter1.getPosition("Yes"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) incomeTaxSpinner.getAdapter();
                incomeTaxSpinner.setSelection(adapter1.getPosition("No"));
            }
        }
        setupAsrayamSpinner();
    }

    /**
     * Loads the chosen member from the source card or application and fills the form with it,
     * locking the name, date and gender. It needs oldSerialNo from the member spinner and
     * sourceRcNo from loadMembers. It sets editMode to 5 so that the profession list selects the
     * member's profession.
     */
    public void loadMemberData() {
        memberKeys = preferences.getString("member_keys", "Error");
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    loadMemberDataActivity.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    oldSerialNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedSourceRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    sourceRcNo.getBytes()), Base64.NO_WRAP);
            encryptedSearchInput = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    searchInput.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject memberData = new JSONObject(s);
                    String status = memberData.getString("status");
                    if (status.equals("success")) {
                        memberKeys = memberData.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        if (memberData.has("appData") && memberData.optString("appData") != "null") {
                            JSONArray jsonArray = memberData.getJSONArray("appData");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                malayalamNameEdit.setEnabled(false);
                                dobText.setEnabled(false);
                                // getString throws when uid_no, name_eng, district_code, age or
                                // profession_name is missing, and the rest of the handler is then
                                // skipped.
                                memberUidNo = jsonObject.getString("uid_no");
                                memberEnglishName = jsonObject.getString("name_eng");
                                // Mode 5 is set for each entry; loadProfessions reads it later,
                                // when its own reply arrives.
                                editMode = "5";
                                if (!memberEnglishName.equals("") && !memberEnglishName.equals(null)
                                        && !memberEnglishName.equals("null")) {
                                    englishNameEdit.setEnabled(false);
                                    englishNameEdit.setText(jsonObject.optString("name_eng"));
                                }
                                // An Aadhaar number other than null, false or empty is kept and
                                // locked, and oldUidStatus 1 tells the save that it came from the
                                // record.
                                if (!memberUidNo.equals("null") && !memberUidNo.equals("false") && !memberUidNo.equals("")) {
                                    oldUidStatus = "1";
                                    aadhaarEdit.setText(memberUidNo);
                                    aadhaarEdit.setEnabled(false);
                                } else {
                                    aadhaarEdit.setEnabled(true);
                                    aadhaarEdit.setText("");
                                    oldUidStatus = "0";
                                }
                                genderSpinner.setEnabled(false);
                                malayalamNameEdit.setText(jsonObject.optString("name_mal"));
                                districtCode = jsonObject.getString("district_code");
                                memberEnglishName = jsonObject.getString("name_eng");
                                age = jsonObject.getString("age");
                                memberProfessionName = jsonObject.getString("profession_name");
                                ageLayout.setVisibility(View.VISIBLE);
                                ageText.setText(jsonObject.optString("age"));
                                dobText.setText(jsonObject.optString("dob"));
                                // The sex text is looked up among the genderOptions labels.
                                // Selecting a label fires the gender listener, which loads
                                // relations and then professions.
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) genderSpinner.getAdapter();
                                genderSpinner.setSelection(adapter.getPosition(jsonObject.optString("sex")));
                                monthlyIncomeEdit.setText(jsonObject.optString("month_income"));
                                electionIdEdit.setText(jsonObject.optString("voters_idno").equals("null") ? "" : jsonObject.optString("voters_idno"));
                                // A voter ID from the source is locked. An empty or null one can be
                                // entered.
                                if (!jsonObject.getString("voters_idno").equals(null)
                                        && !jsonObject.getString("voters_idno").equals("") && !jsonObject.getString("voters_idno").equals("null")) {
                                    electionIdEdit.setEnabled(false);
                                } else {
                                    electionIdEdit.setEnabled(true);
                                }
                            }
                        }
                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading details List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedSourceRcNo);
                params.put("funCode", encryptedFunCode);
                params.put("serial_no", encryptedSerialNo);
                // source carries the bar code or application number, and only for sources 4 and 7.
                if (sourceCode.equals("4") || sourceCode.equals("7")) {
                    params.put("source", encryptedSearchInput);
                }
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the local bodies for this card into localbodySpinner. In edit mode it preselects the
     * stored one and continues the chain to setupAutismSpinner, which setupAsrayamSpinner skipped
     * on a stored Y.
     */
    public void loadLocalbody() {
        memberKeys = preferences.getString("member_keys", "Error");
        localBodyNames.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    loadLocalbodyActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    if (status.equals("success")) {
                        memberKeys = responseObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LocalBodyEntry localbodyEntry = new LocalBodyEntry();
                            if (i == 0) {
                                localbodyEntry.setCode("0");
                                localbodyEntry.setName("Select");
                                localBodyItems.add(localbodyEntry);
                                localbodyEntry = new LocalBodyEntry();
                                localBodyNames.add(("Select"));
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames);
                                localbodySpinner.setAdapter(adp1);
                            }
                            localbodyEntry.setCode(jsonObject.optString("localbodyCode"));
                            localbodyEntry.setName(jsonObject.optString("localbodyName"));
                            localBodyItems.add(localbodyEntry);
                            localBodyNames.add(jsonObject.optString("localbodyName"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, localBodyNames);
                            localbodySpinner.setAdapter(adp1);
                            localbodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // localBodyCode is sent as asra_lbcode when asrayam is Y.
                                    localBodyCode = localBodyItems.get(position).getCode();
                                    localbodySpinner.getSelectedItemPosition();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            if (editMode.equals("1")) {
                                ArrayAdapter<String> adapter1;
                                adapter1 = (ArrayAdapter<String>) localbodySpinner.getAdapter();
                                localbodySpinner.setSelection(adapter1.getPosition(addedLocalBody));
                                setupAutismSpinner();
                            }
                        }

                    } else if (status.equals("error")) {
                        String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                        if (message.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading  List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Link in the chain after autism. Yes shows the disease-type section and loads its list, and
     * No hides it. In edit mode a stored Y returns early and loadDisease's reply continues the
     * chain; in every other case this method calls setupVykalyamSpinner.
     */
    public void setupDiseaseSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        anyDiseaseSpinner.setAdapter(adapter);
        anyDiseaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    diseaseFlag = "Y";
                    diseaseTypeLayout.setVisibility(View.VISIBLE);
                    loadDisease();
                } else {
                    diseaseFlag = "N";
                    diseaseTypeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (editMode.equals("1")) {
            if (addedDeadlyDisease.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) anyDiseaseSpinner.getAdapter();
                anyDiseaseSpinner.setSelection(adapter1.getPosition("Yes"));
                return;
            }
            ArrayAdapter<String> adapter1;
            adapter1 = (ArrayAdapter<String>) anyDiseaseSpinner.getAdapter();
            anyDiseaseSpinner.setSelection(adapter1.getPosition("No"));
        }
        // Reached in mode 0, or in edit mode when the stored value is not Y.
        setupVykalyamSpinner();
    }

    /**
     * Looks up a source card by bar code for source 4, or an application for source 7, and fills
     * memberSpinner with its members. Picking a member then calls loadMemberData.
     */
    public void loadMembers() {
        memberKeys = preferences.getString("member_keys", "Error");
        memberNames.clear();
        memberItems.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    getMemberActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    functionCode.getBytes()), Base64.NO_WRAP);
            encryptedSourceCode = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    sourceCode.getBytes()), Base64.NO_WRAP);
            encryptedSearchInput = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    searchInput.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(
                    serviceIv.getBytes(),
                    memberKeys.getBytes(),
                    rationCardNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.additionMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    String status = responseObject.getString("status");
                    // Three statuses count as found. Any other status clears the search field, and
                    // an error status also shows its message.
                    if (!status.equals("success") && !status.equals("Application Available")
                            && !status.equals("Transfer Application Available")) {
                        barcodeEdit.setText("");
                        if (status.equals("error")) {
                            String message = new JSONObject(s).getJSONObject("data").getString("errorMessage");
                            if (message.equals("Invalid Activity")) {
                                new DialogHelper().showDialog(AdditionOfMember.this, "Network Slow", R.drawable.network_error);
                            } else {
                                new DialogHelper().showDialog(AdditionOfMember.this, message, R.drawable.network_error);
                            }
                        }
                    } else {
                        // A found reply must carry initKey, source_rcNo and source_rcNo_six.
                        // source_rcNo is later sent by loadMemberData, and source_rcNo_six by
                        // saveMember as exist_rcno.
                        memberKeys = responseObject.getString("initKey");
                        sourceRcNo = responseObject.getString("source_rcNo");
                        oldRcNo = responseObject.getString("source_rcNo_six");
                        rationcardAvailLayout.setVisibility(View.VISIBLE);
                        rationAvailableNoText.setText(sourceRcNo);
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();
                        DialogHelper dialogHelper = new DialogHelper();
                        if (sourceCode.equals("4")) {
                            dialogHelper.showDialog(AdditionOfMember.this, "Rationcard Available, Please Select Member For Addition", R.drawable.ic_success);
                        } else if (sourceCode.equals("7")) {
                            dialogHelper.showDialog(AdditionOfMember.this, "Application Available, Please Select Member For Addition", R.drawable.ic_success);
                        }
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MemberItem memberItem = new MemberItem();
                            if (i == 0) {
                                memberItem.setSerialNo("0");
                                memberItem.setName("Select Member");
                                memberItems.add(memberItem);
                                memberItem = new MemberItem();
                                memberNames.add(("Select Member"));
                                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                                memberSpinner.setAdapter(adp1);
                            }
                            memberItem.setSerialNo(jsonObject.optString("serial_no"));
                            memberItem.setName(jsonObject.optString("name_mal"));
                            memberItems.add(memberItem);
                            memberNames.add(jsonObject.optString("name_mal"));
                            ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, memberNames);
                            memberSpinner.setAdapter(adp1);
                            memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    // oldSerialNo is set even for the placeholder, whose serial is
                                    // 0, but a member is loaded only for a real entry.
                                    oldSerialNo = memberItems.get(position).getSerialNo();
                                    if (memberSpinner.getSelectedItemPosition() != 0) {
                                        loadMemberData();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", volleyError.toString());
                if (!(volleyError instanceof NetworkError)) {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    } else {
                        new DialogHelper().showDialog(AdditionOfMember.this, "Error Loading Member List", R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("funCode", encryptedFunCode);
                // The search text is sent as barCode for source 4 and as appl_trans_id for source
                // 7; for other sources neither is sent.
                if (sourceCode.equals("4")) {
                    params.put("sourceAddition", encryptedSourceCode);
                    params.put("barCode", encryptedSearchInput);
                }
                if (sourceCode.equals("7")) {
                    params.put("sourceAddition", encryptedSourceCode);
                    params.put("appl_trans_id", encryptedSearchInput);
                }
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * First link of the yes/no chain, started by the source listener in mode 0 or by
     * loadProfessions in edit mode. It maps the choice to nrkFlag, which is sent as id_nrk,
     * preselects it in edit mode, forces Yes for sources 10 and 11, and always moves on to
     * setupAnnapoornaSpinner.
     */
    public void setupNRKspinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nrkSpinner.setAdapter(adapter);
        nrkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    nrkFlag = "Y";
                } else {
                    nrkFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (editMode.equals("1")) {
            if (addedNrkStatus.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(adapter1.getPosition(("Yes")));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) nrkSpinner.getAdapter();
                nrkSpinner.setSelection(adapter1.getPosition(("No")));
            }
        }
        // sources 10 and 11 are always NRK
        if (!sourceCode.equals("10") && !sourceCode.equals("11")) {
            nrkSpinner.setEnabled(true);
        } else {
            // This runs after the edit-mode preselection, so for these sources it overrides a
            // stored No.
            ArrayAdapter<String> adapter1;
            adapter1 = (ArrayAdapter<String>) nrkSpinner.getAdapter();
            nrkSpinner.setSelection(adapter1.getPosition("Yes"));
            nrkSpinner.setEnabled(false);
        }
        setupAnnapoornaSpinner();
    }

    /**
     * Link in the chain after asrayam. It maps the choice to autismFlag, which is sent as
     * atsm_check, preselects it in edit mode and then always sets up the disease spinner.
     */
    public void setupAutismSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                yesNoOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autismSpinner.setAdapter(adapter);
        autismSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = yesNoOptions[position];
                if (selectedOption.equals("Yes")) {
                    autismFlag = "Y";
                } else {
                    autismFlag = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (editMode.equals("1")) {
            if (addedAutism.equals("Y")) {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) autismSpinner.getAdapter();
                autismSpinner.setSelection(adapter1.getPosition("Yes"));
            } else {
                ArrayAdapter<String> adapter1;
                adapter1 = (ArrayAdapter<String>) autismSpinner.getAdapter();
                autismSpinner.setSelection(adapter1.getPosition("No"));
            }
        }
        setupDiseaseSpinner();

    }
}
