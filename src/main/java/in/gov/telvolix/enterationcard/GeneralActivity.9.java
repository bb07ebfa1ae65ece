/*
 * Checks a user's edits to ration card general details or member details, and loads any saved
 * application for the card from a server. validateGeneralForm and validateMemberForm copy input
 * text into fields and check it against the selected parameterCode. They flag problems on the
 * inputs or with toasts, and both also require a reason. fetchSavedApplication reads keys and
 * objection status from default SharedPreferences, encrypts the request values and posts them with
 * Volley. From the JSON reply it updates preferences, shows the application number, opens an edit
 * prompt, an upload screen or a result dialog, and fills a RecyclerView with previously saved
 * changes. The fields are shared between these steps: values copied in one method are the ones
 * read later by the others and by the request's parameter builder.
 */
package in.gov.telvolix.enterationcard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import in.gov.telvolix.enterationcard.adapter.GeneralEditedAdapter;
import in.gov.telvolix.enterationcard.h.FormRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. Every field below is package-visible mutable state
 * shared between the validation methods, the Volley callbacks and the request parameter builder.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener{

    String encApplNo, encodedRcNo, encodedActivity, initHash, activityCodeCopy, contactLabelText;
    SharedPreferences preferences;
    String applicationStatus, applicationNumber;
    String memberKeys;
    TextView applicationNoText;
    LinearLayout applicationNoLayout;
    String accessDate;

    Button firstButton, secondButton, thirdButton, fourthButton;


    LinearLayout familyAttributeLayout2;
    TextView headingText;
    LinearLayout cardAttrLayout;

    EditText extraEditText;
    EditText addressLine2Input;
    EditText extraEditText2;
    LinearLayout familyDisplayLayout;
    String houseNumber, addressLine2;
    String houseNameMal, houseNameEng;
    EditText houseNameMalInput;
    EditText occupationInput;
    EditText ageInput2;
    EditText consumerNoText;
    EditText landAreaInput;
    EditText pensionSchemeNameText;
    EditText rationCardInput;
    EditText acreInput;
    EditText centInput;

    EditText dateInput;
    EditText mobileInput;
    EditText electionIdInput;
    EditText bankAccountInput;

    DatePickerDialog datePicker;
    RadioGroup radioGroup;
    RadioButton radioButton;
    LinearLayout detailSectionLayout, radioLayout;
    String labelDetailValue, codeDetailValue, nameCodeText, dateCodeText;
    String activityDetailValue, contactValueText, dateDetailValue, cardValueText;
    LinearLayout layoutSection1;
    Spinner eSectionSpinner;
    Spinner wardSpinner;

    Spinner houseTypeSpinner;
    String houseFlag;

    String applicationType;
    String genderValue, acres, cents;
    String familyValueText;

    Spinner isLandAvailableSpinner;

    /**
     * Rows shown in the RecyclerView for saved changes; fetchSavedApplication only ever appends to
     * it.
     */
    private List<FormRecord> cardAttributes;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;

    String parameterCode, dobValue;
    TextView dateTextView;
    Spinner parameterSpinner;

    Spinner reasonSpinner;

    String mobileNumber;
    Spinner disabilitySpinner;
    String projectName;
    Spinner casteSpinner;
    String placeMal, placeNameEng;
    Spinner occupationSpinner;
    String electionId;
    Spinner memberSpinner;
    Spinner waterConnectionSpinner;
    Spinner houseSchemeSpinner;
    Spinner categorySpinner;

    String pendingKey, pendingCode;
    File cacheFile;
    /**
     * Starts as "1" but is replaced by the stored "general_AppNo" preference (or "Error" when
     * absent) each time fetchSavedApplication runs, before it is encrypted and sent as applNo.
     */
    String appNumber = "1";
    /**
     * Passed as the functionCode extra when the reply routes to UploadCertificate.
     */
    String functionCode = "19";
    String electionCode = "4";
    String aadhaarParam;

    /**
     * Holds the objection status string; it falls back to "0" when no status is stored and is
     * overwritten by the server's "objections" value on a successful reply.
     */
    String defaultValue = "0";

    /**
     * Must already be created before fetchSavedApplication runs, since that method calls
     * setMessage and show on it directly.
     */
    ProgressDialog progressDialog;

    /**
     * Passed as the first argument to every CryptoUtil.aesEncrypt call; it must be non-null before
     * fetchSavedApplication, since getBytes is called on it.
     */
    String cipherKey;
    /**
     * Plain value that is encrypted and sent as the "activity" request parameter.
     */
    String appDataKey = "appdata";


    /**
     * Returns true only when the checks for the selected parameter all pass and a reason is
     * chosen. Several failures can be reported in one call because isFormValid is only ever
     * cleared, never returned early. Parameter codes not named in the chain below, such as "24",
     * skip every parameter check and only need the reason.
     */
    public boolean validateGeneralForm()
    {
        boolean isFormValid = true;
        // Copies every input into fields before any check, whatever parameter is chosen, so the
        // fields hold current text for later use. Field and input names do not always match
        // (placeMal comes from occupationInput, genderValue from rationCardInput), so keep each
        // pair in step with the check that reads it.
        houseNameMal = houseNameMalInput.getText().toString();
        houseNameEng = extraEditText2.getText().toString();
        houseNumber = extraEditText.getText().toString();
        addressLine2 = addressLine2Input.getText().toString();
        placeMal = occupationInput.getText().toString();
        placeNameEng = ageInput2.getText().toString();
        codeDetailValue = consumerNoText.getText().toString();
        nameCodeText = landAreaInput.getText().toString();
        projectName = pensionSchemeNameText.getText().toString();
        genderValue = rationCardInput.getText().toString();
        acres = acreInput.getText().toString();
        cents = centInput.getText().toString();
        contactValueText = dateInput.getText().toString();
        mobileNumber = mobileInput.getText().toString();
        electionId = electionIdInput.getText().toString();
        dateDetailValue = bankAccountInput.getText().toString();


        // The first spinner entry is the placeholder "Select", compared after trimming; choosing
        // it blocks every parameter-specific check below.
        if(parameterSpinner.getSelectedItem().toString().trim().equals("Select"))
        {
            Toast.makeText(getApplicationContext(), "Please Select Parameter",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        else
        {

            // parameterCode is read here but not set in this method, so it must be non-null
            // whenever a real parameter is selected.
            if(parameterCode.equals("13"))
            {
                if (wardSpinner.getSelectedItem().toString().trim().equals("Select")) {
                    Toast.makeText(getApplicationContext(), "Please Select Ward",Toast.LENGTH_SHORT).show();
                    isFormValid = false;
                }
            }
            else
            {
                if(parameterCode.equals("14"))
                {
                    // For code 14 the three house fields are checked independently, so each empty
                    // one gets its own error marker in the same pass.
                    if(houseNameMal.equals(""))
                    {
                        houseNameMalInput.setFocusable(true);
                        houseNameMalInput.setError("Please Type House Name in Malayalam");
                        isFormValid=false;
                    }
                    if(houseNameEng.equals(""))
                    {
                        extraEditText2.setFocusable(true);
                        extraEditText2.setError("Please Type House Name in English");
                        isFormValid=false;
                    }
                    if(houseNumber.equals(""))
                    {
                        extraEditText.setFocusable(true);
                        extraEditText.setError("Please Type House Number");
                        isFormValid=false;
                    }
                }
                else
                {
                    if(parameterCode.equals("15"))
                    {
                        // For code 15 the English place is only checked once the Malayalam place
                        // is filled, so at most one place error shows at a time.
                        if(placeMal.equals(""))
                        {
                            occupationInput.setFocusable(true);
                            occupationInput.setError("Please Enter Place");
                            isFormValid=false;
                        }
                        else
                        {
                            if(placeNameEng.equals(""))
                            {
                                ageInput2.setFocusable(true);
                                ageInput2.setError("Please Enter Place In English");
                                isFormValid=false;
                            }
                        }

                    }
                    else
                    {
                        if(parameterCode.equals("16"))
                        {
                            if (eSectionSpinner.getSelectedItem().toString().trim().equals("Select")) {
                                Toast.makeText(getApplicationContext(), "Please Select E-sections",Toast.LENGTH_SHORT).show();
                                isFormValid = false;
                            }
                            else
                            {
                                // The consumer number is required only after an E-section is
                                // chosen; an unchosen section gives just the toast.
                                if(codeDetailValue.equals(""))
                                {
                                    consumerNoText.setFocusable(true);
                                    consumerNoText.setError("Please Enter Consumer Number");
                                    isFormValid=false;
                                }
                            }

                        }
                        else
                        {
                            if(parameterCode.equals("17"))
                            {
                                if(waterConnectionSpinner.getSelectedItem().toString().trim().equals("Select"))
                                {
                                    Toast.makeText(getApplicationContext(), "Please Select Water Connection(Y/N)",Toast.LENGTH_SHORT).show();
                                    isFormValid = false;
                                }
                                else
                                {
                                    // The consumer number is needed only when dateCodeText is "Y".
                                    // For example, with dateCodeText "N" and an empty
                                    // landAreaInput the check passes; with "Y" and empty it fails.
                                    // dateCodeText is read but not set in this method.
                                    if(dateCodeText.equals("Y") && nameCodeText.equals(""))
                                    {
                                        landAreaInput.setFocusable(true);
                                        landAreaInput.setError("Please Enter Consumer Number");
                                        isFormValid=false;
                                    }
                                }
                            }
                            else
                            {
                                if(parameterCode.equals("18"))
                                {
                                    if(categorySpinner.getSelectedItem().toString().trim().equals("Select"))
                                    {
                                        Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                        isFormValid = false;
                                    }
                                    else
                                    {
                                        // A housing scheme must be picked only when houseFlag is
                                        // "Y"; houseFlag is read here but not assigned in this
                                        // method.
                                        if(houseFlag.equals("Y") && houseSchemeSpinner.getSelectedItem().toString().trim().equals("Select"))
                                        {
                                            Toast.makeText(getApplicationContext(), "Please Select Housing Scheme",Toast.LENGTH_SHORT).show();
                                            isFormValid = false;
                                        }
                                    }
                                }
                                else
                                {
                                    if(parameterCode.equals("19"))
                                    {
                                        if(disabilitySpinner.getSelectedItem().toString().trim().equals("Select"))
                                        {
                                            Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                            isFormValid = false;
                                        }
                                        else
                                        {
                                            // For code 19 the project name is checked only after
                                            // the spinner has a real choice.
                                            if(projectName.equals(""))
                                            {
                                                pensionSchemeNameText.setFocusable(true);
                                                pensionSchemeNameText.setError("Please Type Project Name");
                                                isFormValid=false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(parameterCode.equals("20"))
                                        {
                                            if(casteSpinner.getSelectedItem().toString().trim().equals("Select"))
                                            {
                                                Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                isFormValid = false;
                                            }
                                            else
                                            {
                                                // For code 20 the registration number, taken from
                                                // rationCardInput, is checked only after the spinner
                                                // has a real choice.
                                                if(genderValue.equals(""))
                                                {
                                                    rationCardInput.setFocusable(true);
                                                    rationCardInput.setError("Enter Registration Number");
                                                    isFormValid=false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if(parameterCode.equals("21"))
                                            {
                                                if(occupationSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                {
                                                    Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                    isFormValid = false;
                                                }
                                            }
                                            else
                                            {
                                                if(parameterCode.equals("22"))
                                                {
                                                    if(isLandAvailableSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                    {
                                                        Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                        isFormValid = false;
                                                    }
                                                    else
                                                    {
                                                        // An empty acre value is rejected, and the error
                                                        // text tells the user to type 0 instead. Cents are
                                                        // checked only once acres are present: acres "0"
                                                        // with cents "" fails on cents, while acres "" fails
                                                        // on acres alone.
                                                        if(acres.equals(""))
                                                        {
                                                            acreInput.setFocusable(true);
                                                            acreInput.setError("If Acre not Exist Please Type 0");
                                                            isFormValid=false;
                                                        }
                                                        else
                                                        {
                                                            if(cents.equals(""))
                                                            {
                                                                centInput.setFocusable(true);
                                                                centInput.setError("Please Enter Cent");
                                                                isFormValid=false;
                                                            }
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    if(parameterCode.equals("23"))
                                                    {
                                                        if(houseTypeSpinner.getSelectedItem().toString().trim().equals("Select"))
                                                        {
                                                            Toast.makeText(getApplicationContext(), "Please Select(Y/N)",Toast.LENGTH_SHORT).show();
                                                            isFormValid = false;
                                                        }
                                                        else
                                                        {
                                                            // For code 23 the square-feet value comes from
                                                            // bankAccountInput and is required once a house type
                                                            // is chosen.
                                                            if(dateDetailValue.equals(""))
                                                            {
                                                                bankAccountInput.setFocusable(true);
                                                                bankAccountInput.setError("Enter Square Feet");
                                                                isFormValid=false;
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if(parameterCode.equals("27"))
                                                        {
                                                            // An empty mobile number and a short one give
                                                            // different messages.
                                                            if(mobileNumber.equals(""))
                                                            {
                                                                mobileInput.setFocusable(true);
                                                                mobileInput.setError("Enter Mobile Number");
                                                                isFormValid=false;
                                                            }
                                                            else
                                                            {
                                                                // Only a minimum length is enforced. "98765" (length
                                                                // 5) fails, while any string of 10 or more
                                                                // characters passes; no digit or prefix check is
                                                                // made here.
                                                                if(mobileNumber.length()<10)
                                                                {
                                                                    mobileInput.setFocusable(true);
                                                                    mobileInput.setError("Enter Mobile Number Correctly");
                                                                    isFormValid=false;
                                                                }

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }

        }

        // The reason check runs after the whole parameter chain whatever its outcome, so an
        // unchosen parameter and an unchosen reason produce two toasts.
        if(reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Reason",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        return isFormValid;

    }

    /**
     * Member-level counterpart of validateGeneralForm: it needs a chosen member, a date for code
     * "1", an election id for code "4", and always a reason; any other code needs only member and
     * reason.
     */
    public boolean validateMemberForm()
    {
        boolean isFormValid = true;
        // Both values are copied before the checks, so dobValue and electionId reflect the current
        // text even when validation fails.
        dobValue = dateTextView.getText().toString();
        electionId = electionIdInput.getText().toString();
        // The member spinner's placeholder is "Select Member", not the "Select" used by the other
        // spinners.
        if(memberSpinner.getSelectedItem().toString().trim().equals("Select Member"))
        {
            Toast.makeText(getApplicationContext(), "Please Select Member",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        else
        {
            if(parameterCode.equals("1"))
            {
                if (dobValue.equals("")) {
                    // setError here is called on a TextView, so the marker shows on the date
                    // display rather than on an editable field.
                    dateTextView.setFocusable(true);
                    dateTextView.setError("Enter DOB");
                    isFormValid = false;
                }
            }
            else
            {
                if(parameterCode.equals("4"))
                {
                    if(electionId.equals(""))
                    {
                        electionIdInput.setFocusable(true);
                        electionIdInput.setError("Enter Election Id Number");
                        isFormValid=false;
                    }
                }
            }
        }

        // As in validateGeneralForm, the reason is checked even when the member check has already
        // failed.
        if(reasonSpinner.getSelectedItem().toString().trim().equals("Select")) {
            Toast.makeText(getApplicationContext(), "Please Select Reason",Toast.LENGTH_SHORT).show();
            isFormValid = false;
        }
        return isFormValid;
    }

    /**
     * Sends the encrypted card and application identifiers to the server and drives the screen
     * from the reply. The UI work happens in the Volley listeners, after this method has returned.
     */
    public void fetchSavedApplication()
    {
        // Both keys fall back to the literal "Error" when absent. That string is then used as-is,
        // as the second encryption argument and as the application number.
        memberKeys = preferences.getString("member_keys", "Error");
        appNumber = preferences.getString("general_AppNo", "Error");
        // An absent status becomes "0" rather than "Error". For example, nothing stored gives "0",
        // and a stored "1" gives "1".
        defaultValue = preferences.getString("getGeneralObjStatus", "Error").equals("Error") ? "0" :
                preferences.getString("getGeneralObjStatus", "Error");
        try {

            // Each value is encrypted with the same cipherKey and memberKeys and then
            // Base64-encoded with NO_WRAP, so the form values contain no line breaks. If any call
            // throws, the stack trace is printed and the request below is still sent with whatever
            // those fields hold at that point.
            encodedActivity = Base64.encodeToString(CryptoUtil.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), appDataKey.getBytes ()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtil.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), aadhaarParam.getBytes ()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtil.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), appNumber.getBytes ()), Base64.NO_WRAP);
            activityCodeCopy = Base64.encodeToString(CryptoUtil.aesEncrypt (cipherKey.getBytes (), memberKeys.getBytes (), defaultValue.getBytes ()), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is made non-cancelable so the user cannot interact until one of the two
        // listeners dismisses it.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // A new request queue is created on every call.
        RequestQueue RegistrationQueue = Volley.newRequestQueue(this);

        // POST to ApiUrls.generalDetailsUrl. Volley delivers both listeners on the main thread, so
        // they update views directly.
        Request<String> fetchSavedRequest = new StringRequest(Request.Method.POST, ApiUrls.generalDetailsUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("savedApplications", response.toString());
                try
                {
                    // A status other than "success" is dropped without any message. A missing key
                    // read with getString throws JSONException, which abandons the rest of this
                    // handler.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("success"))
                    {
                        // The server's initKey replaces member_keys in preferences, so the next
                        // fetch encrypts with the new value.
                        contactLabelText=object.getString("initKey");
                        applicationNumber=object.getString("applNo");
                        applicationStatus = object.getString("appStatus");
                        accessDate = object.getString("accessdate");

                        defaultValue = object.getString("objections");

                        // All three values are written in one apply. The same editor is reused
                        // further down for the final-submission case.
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", contactLabelText);
                        editor.putString("application_status", applicationStatus);
                        editor.putString("getGeneralObjStatus", defaultValue);
                        editor.apply();


                        // getString returns the text "null" for a JSON null, so the number is
                        // shown only when it is neither empty nor that literal text.
                        if(!applicationNumber.equals("")&&(!applicationNumber.equals("null"))&&(!applicationNumber.equals(null))) {
                            applicationNoLayout.setVisibility(View.VISIBLE);
                            applicationNoText.setText(applicationNumber);
                        } else {
                            applicationNoLayout.setVisibility(View.GONE);
                        }

                        // The edit flag and its remark are read together, and only when
                        // edit_incomplete is present in the reply.
                        if(object.has("edit_incomplete"))
                        {
                            cardValueText=object.getString("edit_incomplete");
                            familyValueText=object.getString("remark_incomplete");
                        }

                        // When both the objection status and the edit flag are "1", a dialog shows
                        // the remark and calls submitEdit when clicked. This branch is checked
                        // first, so it takes precedence over the status-based routes below.
                        if(defaultValue.equals("1") && cardValueText.equals("1"))
                        {

                            View.OnClickListener myListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View paramView) {
                                    submitEdit();

                                }
                            };

                            new ErrorDialog().showDialogWithListener(GeneralActivity.this,"Your Application is Incomplete! Reason is : "+familyValueText+" \nYou may edit the application",
                                    R.drawable.ic_pencil_edit,myListener);
                        }
                        else if (applicationStatus.equals("Submitted Application"))
                        {
                            // Opens the upload screen with the function code, application number,
                            // name-correction URL, a fixed activity name and the current objection
                            // status.
                            Intent intent = new Intent(GeneralActivity.this, UploadCertificate.class);
                            intent.putExtra("functionCode", functionCode);
                            intent.putExtra("ApplicationNumber", applicationNumber);
                            intent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
                            intent.putExtra("activityName", "General Details");
                            intent.putExtra("objections",defaultValue);

                            startActivity(intent);
                        }
                        else if (applicationStatus.equals("Final Submitted Application"))
                        {
                            // After final submission the stored objection status is reset to "0",
                            // so the next fetch sends "0".
                            editor.putString("getGeneralObjStatus", "0");
                            editor.apply();

                            // The visible display frame sizes the dialog to at least a quarter of
                            // the window in each direction. For example, a frame 1080 wide and
                            // 1920 tall gives a minimum of 270 by 480.
                            Rect displayRectangle = new Rect();
                            Window window = GeneralActivity.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(GeneralActivity.this, R.style.CustomAlertDialog);
                            ViewGroup viewGroup = findViewById(android.R.id.content);

                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, viewGroup, false);
                            dialogView.setMinimumWidth((int)(displayRectangle.width() * 1f/4f));
                            dialogView.setMinimumHeight((int)(displayRectangle.height() * 1f/4f));
                            builder.setView(dialogView);
                            Dialog alertDialog = builder.create();

                            Button popupApplicationBtnDialog = (Button) dialogView.findViewById(R.id.popup_application_btn_dialog);
                            TextView popupApplName = (TextView) dialogView.findViewById(R.id.popup_appli_srvcname);
                            TextView poupApplicationNo = (TextView) dialogView.findViewById(R.id.poup_application_no);
                            TextView correctedDate = (TextView) dialogView.findViewById(R.id.correctedDate);
                            TextView rationNo = (TextView) dialogView.findViewById(R.id.rationNo);

                            popupApplName.setText("General Details");
                            poupApplicationNo.setText(applicationNumber);
                            correctedDate.setText(accessDate);
                            // The ration number shown is aadhaarParam, the same value that was
                            // encrypted and sent as rcNo.
                            rationNo.setText(aadhaarParam);

                            popupApplicationBtnDialog.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                    // Opens eServicesActivity; this handler does not dismiss
                                    // alertDialog or finish this activity.
                                    Intent intent = new Intent(getApplicationContext(),eServicesActivity.class);
                                    startActivity(intent);
                                }
                            });
                            alertDialog.show();

                        }

                        // Runs after the routing above, and independently of it. When saved card
                        // changes exist (present and not JSON null), the edit sections are hidden
                        // and only the list of saved changes is shown.
                        if(object.has("appDataCard") && !object.optString("appDataCard").equals("null")) {
                            cardAttrLayout.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                            detailSectionLayout.setVisibility(View.GONE);
                            layoutSection1.setVisibility(View.GONE);
                            familyDisplayLayout.setVisibility(View.VISIBLE);

                            // Each server record maps onto FormRecord setters. optString gives an
                            // empty string for absent keys, so missing fields do not abort the
                            // loop.
                            JSONArray familyStatusArray = object.getJSONArray("appDataCard");
                            for (int i = 0; i < familyStatusArray.length(); i++) {

                                JSONObject familyObject = familyStatusArray.getJSONObject(i);

                                FormRecord addFamilyRecord = new FormRecord();

                                addFamilyRecord.setStatus(familyObject.optString("parameter_code"));
                                addFamilyRecord.setCode(familyObject.optString("parameter_name"));
                                addFamilyRecord.setCategory(familyObject.optString("parameter_newvalue"));
                                addFamilyRecord.setReference(familyObject.optString("parameter_newvalue1"));
                                addFamilyRecord.setRemarks(familyObject.optString("parameter_newvalue2"));
                                addFamilyRecord.setSummary(familyObject.optString("reason_description"));

                                // Only code 14 records carry a fourth value, stored with setTitle.
                                if(familyObject.optString("parameter_code").equals("14"))
                                {
                                    addFamilyRecord.setTitle(familyObject.optString("parameter_newvalue3"));
                                }


                                // Records are appended to cardAttributes, which this method never
                                // clears, so a repeated fetch adds the same rows again.
                                cardAttributes.add(addFamilyRecord);

                            }
                            adapter = new GeneralEditedAdapter(cardAttributes, getApplicationContext(),applicationNumber);
                            recyclerView.setAdapter(adapter);
                        }

                        // The family section hides the same views as the card section. If both
                        // arrays are present, the card and family records end up in the same list.
                        if(object.has("appDataFamily") && !object.optString("appDataFamily").equals("null")) {
                            cardAttrLayout.setVisibility(View.GONE);
                            radioGroup.setVisibility(View.GONE);
                            detailSectionLayout.setVisibility(View.GONE);
                            layoutSection1.setVisibility(View.GONE);
                            familyDisplayLayout.setVisibility(View.VISIBLE);

                            JSONArray familyStatusArray = object.getJSONArray("appDataFamily");
                            for (int i = 0; i < familyStatusArray.length(); i++) {

                                JSONObject familyObject = familyStatusArray.getJSONObject(i);

                                FormRecord addFamilyRecord = new FormRecord();

                                addFamilyRecord.setStatus(familyObject.optString("parameter_code"));
                                addFamilyRecord.setCode(familyObject.optString("parameter_name"));
                                addFamilyRecord.setCategory(familyObject.optString("parameter_newvalue"));
                                addFamilyRecord.setReference(familyObject.optString("parameter_newvalue1"));
                                addFamilyRecord.setRemarks(familyObject.optString("parameter_newvalue2"));
                                // Family records also store serial_no via setDetail and name_mal
                                // via setNotes, which card records do not set.
                                addFamilyRecord.setSummary(familyObject.optString("reason_decription"));
                                addFamilyRecord.setDetail(familyObject.optString("serial_no"));
                                addFamilyRecord.setNotes(familyObject.optString("name_mal"));

                                cardAttributes.add(addFamilyRecord);

                            }
                            // A new adapter is built over the shared list, so when both arrays
                            // arrive this adapter shows card and family records together.
                            adapter = new GeneralEditedAdapter(cardAttributes, getApplicationContext(),applicationNumber);
                            recyclerView.setAdapter(adapter);
                        }

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The progress dialog is dismissed on every failure before the error is
                // classified.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());

                // A timeout shows a toast. A NetworkError matches neither branch and shows nothing
                // beyond the log line; any other error opens the error dialog.
                if (error instanceof TimeoutError) //Timeout Error
                {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else if (!(error instanceof NetworkError)) {
                    new ErrorDialog().showDialog(GeneralActivity.this, "Error in  Loading Services", R.drawable.network_error);
                }
            }
        }) {
            // Volley calls this while building the request body, after the encryption above, so
            // the parameters reflect the field values at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("rcNo",  encodedRcNo);
                params.put("applNo", encApplNo);
                // The objection status goes under the key objections_local_19, encrypted like the
                // other values.
                params.put("objections_local_19", activityCodeCopy);

                return params;
            }
        };

        // Volley's DefaultRetryPolicy with a 5000 ms timeout, one retry and multiplier 1.0 gives
        // the retry a 10000 ms timeout (5000 + 5000 × 1.0), for two attempts in all.
        fetchSavedRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        RegistrationQueue.add(fetchSavedRequest);


    }

}
