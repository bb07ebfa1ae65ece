/*
 * Screen for entering a ration card application's general details and member attributes, driven by
 * a single server call plus a set of buttons. loadFamilyData encrypts the request fields with the
 * stored member key, posts them, and fills the member and attribute spinners from the reply. It
 * also stores the reply's new key so the next call uses it. The spinner listeners copy the chosen
 * member's serial, age and gender into fields, and show the one input layout that matches the
 * chosen attribute code. onClick sends each button to saving, submitting, certificate upload,
 * preview or date entry.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.j;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.AttributeItem;
import in.gov.telvolix.enterationcard.h.MemberItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Plain action name; it is encrypted into the request's activity parameter, never sent as is.
     */
    String attributesAction = "loadAtrbts";

    String relationActivity = "getRelation_owner";

    /**
     * Passed as the functionCode extra when the certificate upload screen is opened.
     */
    String functionCode = "19";
    /**
     * Sent to the upload screen as its objections extra.
     */
    String defaultValue = "0";
    /**
     * When it holds 1 to 4, the response handler preselects the saved member and attribute in the
     * spinners; with 0, as set here, they stay on the Select entry.
     */
    String fieldMode ="0";
    // cipher key
    String cipherKey;
    // init hash and key sent by the server
    String init_hash, initKey;
    // member spinner list
    ArrayList<String> cardCategoryList;

    /**
     * Labels shown in the attribute spinner, kept index-aligned with attributeList so a spinner
     * position can be looked up there.
     */
    ArrayList<String> attributeNames;

    /**
     * Member name the member spinner is moved to when fieldMode is 1 to 4.
     */
    String incomeLabelText;
    // hold member item
    ArrayList<MemberItem> member_list;
    /**
     * C routes the save button through validateGeneralForm, F through validateMemberForm; any
     * other value makes the save button do nothing.
     */
    String applicationType;
    /**
     * Key read from preferences under member_keys and used to encrypt the request fields; each
     * successful response replaces it.
     */
    String memberKeys;
    String activityParameter;
    String dateDetailValue;
    String electionIDValue;
    String incomeValue;
    String extraParamValue;
    /**
     * Attribute name the attribute spinner is moved to when fieldMode is 1 to 4.
     */
    String savedAttributeValue;

    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * The encoded fields are filled in loadFamilyData and read later by getParams when Volley
     * builds the request body.
     */
    String encodedActivity;

    String encodedRcNo;
    String encodedAttribute;
    String categoryValue;
    String ageInput;
    String addressLineText;

    ArrayList<AttributeItem> attributeList;

    /**
     * Code of the attribute chosen last, set by the attribute spinner listener.
     */
    String parameterCode;

    /**
     * Encrypted and sent as the rcNo parameter.
     */
    String aadhaarParam;

    Button generalSaveButton, fourthButton, firstButton, secondButton, thirdButton;

    LinearLayout layoutSection1, layoutSection2, cardDisplayPanel, cardAttrLayout, electionIdLayout, itPayLayout, familyDisplayLayout, codeDisplayLayout;
    EditText extraEditText, electionIdInput;
    RadioGroup radioGroup;
    RadioButton radioButton;
    String applicationNumber;
    TextView dateTextView;
    DatePickerDialog datePicker;
    Spinner memberSpinner, wardSpinner, attributeSpinner, categorySpinner, isHouseAvailableSpinner ;


    /**
     * Fires one request and returns at once; every result arrives in the Volley callbacks below.
     * The member list and the two label lists are emptied first so that a reload does not add to
     * the old entries. If member_keys is missing from preferences, the literal Error is used as
     * the key.
     */
    public void loadFamilyData() {
        memberKeys = preferences.getString("member_keys", "Error");

        member_list.clear();
        cardCategoryList.clear();
        attributeNames.clear();

        // encrypt the strings
        try {


            // Each value goes to CryptoUtils.aesEncrypt together with cipherKey and the member
            // key, and the returned bytes are Base64 encoded with NO_WRAP so no line breaks end up
            // in the form field.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    attributesAction.getBytes()), Base64.NO_WRAP);
            encodedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    aadhaarParam.getBytes()), Base64.NO_WRAP);
            encodedAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(),
                    applicationType.getBytes()), Base64.NO_WRAP);



        } catch (Exception e) {
            // On failure the request is still sent, carrying whatever the encoded fields last
            // held; on a first call that is null.
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Made non-cancelable so the user cannot use the form until a response or error listener
        // dismisses the dialog.
        progressDialog.setCancelable(false);

        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> strRequest = new StringRequest(Request.Method.POST,
                ApiUrls.generalDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAllFamilyParameter", response.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                // The reply carries the next key. Saving it under member_keys
                                // means the next loadFamilyData encrypts with it rather than with
                                // the key used for this request.
                                initKey = jsonObject.getString("initKey");
                                preferences =
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // member list
                                cardCategoryList.clear();
                                JSONArray wardDetails = jsonObject.getJSONArray("members");
                                for (int i = 0; i < wardDetails.length(); i++) {
                                    JSONObject objWard = wardDetails.getJSONObject(i);
                                    MemberItem wardItem = new MemberItem();
                                    // Before the first real member a placeholder with serial 0 is
                                    // added, so spinner position i always matches member_list
                                    // index i. With two members A and B, the spinner shows Select
                                    // Member, A, B and member_list holds Select, A, B. An empty
                                    // members array adds no placeholder and leaves the spinner's
                                    // adapter unchanged.
                                    if (i == 0) {
                                        wardItem.setSerialNo("0");
                                        wardItem.setName("Select");
                                        member_list.add(wardItem);
                                        cardCategoryList.add("Select Member");
                                        memberSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                                                R.layout.simple_spinner_item, cardCategoryList));
                                    }


                                    wardItem.setSerialNo(objWard.optString("serailNo"));
                                    wardItem.setName(objWard.optString("nameMal"));
                                    wardItem.setAge(objWard.optString("age"));
                                    wardItem.setGender(objWard.optString("gender"));

                                    member_list.add(wardItem);
                                    cardCategoryList.add
                                            (objWard.optString("nameMal"));
                                    // The adapter and listener are replaced on every loop pass;
                                    // only the last ones, built on the full list, remain.
                                    memberSpinner.setAdapter(new ArrayAdapter<String>
                                            (getApplicationContext(),
                                                    R.layout.simple_spinner_item,  cardCategoryList));

                                    // spinner item selected listener
                                    memberSpinner.setOnItemSelectedListener(new
                                                                                    AdapterView.OnItemSelectedListener() {
                                                                                        @Override
                                                                                        public void onItemSelected(AdapterView<?>
                                                                                                                           adapterView, View view, int i, long l) {
                                                                                            // Position 0 gives the placeholder's serial 0 and
                                                                                            // empty age and gender, so these fields are
                                                                                            // overwritten even when nothing real is chosen.
                                                                                            categoryValue = member_list.get(i).getSerialNo();
                                                                                            ageInput = member_list.get(i).getAge();
                                                                                            addressLineText = member_list.get(i).getGender();

                                                                                            memberSpinner.getSelectedItemPosition();
                                                                                        }

                                                                                        @Override
                                                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                                                        }
                                                                                    });
                                    // update
                                    if (fieldMode.equals("1") || fieldMode.equals("2") ||
                                            fieldMode.equals("3") || fieldMode.equals("4")) {
                                        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) memberSpinner.getAdapter(); //cast to an ArrayAdapter
                                        // ArrayAdapter.getPosition compares by equals and gives -1
                                        // when the saved name is not in the list.
                                        int spinnerPosition = myAdap.getPosition(incomeLabelText);
                                        //set the default according to value
                                        memberSpinner.setSelection(spinnerPosition);
                                    }

                                }


                                // attribute list
                                attributeNames.clear();
                                // Built the same way as the member list: a Select placeholder with
                                // code 0 goes before the first entry, so spinner positions index
                                // into attributeList.
                                JSONArray attributeDetails = jsonObject.getJSONArray("AttriButes");
                                for (int i = 0; i < attributeDetails.length(); i++) {
                                    JSONObject objAttribute = attributeDetails.getJSONObject(i);
                                    AttributeItem attributeItem = new AttributeItem();
                                    if (i == 0) {
                                        attributeItem.setParameterCode("0");
                                        attributeItem.setParameterName("Select");
                                        attributeList.add(attributeItem);
                                        attributeNames.add("Select");
                                        attributeSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                                                R.layout.simple_spinner_item, attributeNames));
                                    }

                                    attributeItem.setParameterCode(objAttribute.optString("parameter_code"));
                                    attributeItem.setParameterName(objAttribute.optString("parameter_name"));
                                    attributeList.add(attributeItem);
                                    attributeNames.add(objAttribute.optString("parameter_name"));
                                    attributeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                            R.layout.simple_spinner_item, attributeNames));
                                    // spinner item selected listener
                                    attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view,
                                                                   int i, long l) {
                                            // Code 4 shows the election ID layout, 3 the IT pay
                                            // layout, 1 the code layout and 2 the card panel, and
                                            // hides the other three each time. A code outside 1 to
                                            // 4 only clears the fields and leaves every layout as
                                            // it was.
                                            parameterCode = attributeList.get(i).getParameterCode();
                                            int selected_position = attributeSpinner.getSelectedItemPosition();
                                            // show the layout that belongs to the chosen attribute
                                            if (selected_position != 0) {
                                                // Runs only for a real choice, before the layouts
                                                // change, so values typed for the previous attribute
                                                // are cleared when another one is picked.
                                                clearAttributeFields();
                                                if (parameterCode.equals("4")) {
                                                    electionIdLayout.setVisibility(View.VISIBLE);
                                                    itPayLayout.setVisibility(View.GONE);
                                                    codeDisplayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                } else if (parameterCode.equals("3")) {
                                                    electionIdLayout.setVisibility(View.GONE);
                                                    itPayLayout.setVisibility(View.VISIBLE);
                                                    codeDisplayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                } else if (parameterCode.equals("1")) {
                                                    // hide others
                                                    codeDisplayLayout.setVisibility(View.VISIBLE);
                                                    electionIdLayout.setVisibility(View.GONE);
                                                    itPayLayout.setVisibility(View.GONE);
                                                    cardDisplayPanel.setVisibility(View.GONE);
                                                }else {
                                                    if (parameterCode.equals("2")) {
                                                        cardDisplayPanel.setVisibility(View.VISIBLE);
                                                        codeDisplayLayout.setVisibility(View.GONE);
                                                        electionIdLayout.setVisibility(View.GONE);
                                                        itPayLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                    // update
                                    if (fieldMode.equals("1") || fieldMode.equals("2") ||
                                            fieldMode.equals("3") || fieldMode.equals("4")) {
                                        ArrayAdapter<String> myAdap = (ArrayAdapter<String>) attributeSpinner.getAdapter(); //cast to an ArrayAdapter
                                        int spinnerPosition = myAdap.getPosition(savedAttributeValue);
                                        //set the default according to value
                                        attributeSpinner.setSelection(spinnerPosition);
                                    }
                                }

                            } else if (status.equals("error")) {
                                // The error text is read from the nested data object, so an error
                                // reply without data.errorMessage throws JSONException and shows
                                // no dialog.
                                JSONObject errorObject = new JSONObject
                                        (response);
                                JSONObject jsonError = errorObject.getJSONObject("data");
                                String errorMesssage = jsonError.getString("errorMessage");
                                // The server's Invalid Activity message is shown to the user as
                                // Network Slow; any other message is shown as received.
                                if (errorMesssage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(GeneralActivity.this, errorMesssage, R.drawable.network_error);
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a status other than success or error, leaves the
                            // screen with the dialog dismissed and no message.
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("getsystemErrorResponse", error.toString());
                        // Errors of type j are logged above and nothing else happens.
                        if (error instanceof j) {
                            // nothing is shown for this error
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showDialog(GeneralActivity.this, "Error Loading State List", R.drawable.network_error);
                        }
                    }
                }) {
            // form parameters of the request
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values are read then and not
                // when the request object is created. initHash is the only field sent without
                // encryption.
                Map<String, String> params = new HashMap<>();


                params.put("activity", encodedActivity);
                params.put("initHash", init_hash);
                params.put("atriBute", encodedAttribute);
                params.put("rcNo", encodedRcNo);


                return params;
            }


        };


        // First attempt times out after 5000 ms; the retry count and backoff multiplier are the
        // library defaults.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strRequest);
    }


    @Override
    public void onClick(View view) {

        // The checks below are separate ifs rather than else-ifs, so each one compares the clicked
        // view against one control.
        if (view == generalSaveButton) {
            if(applicationType.equals("C")) {
                // saveApplication runs only when the validator for the current application type
                // returns true.
                if (validateGeneralForm()) {
                    // save application details
                    saveApplication();
                }
            } else if(applicationType.equals("F")) {
                if(validateMemberForm()) {
                    // save application details
                    saveApplication();
                }
            }

        }

        if (view == fourthButton) {
            // Brings back the radio group and first section and hides the family panel.
            radioGroup.setVisibility(View.VISIBLE);
            familyDisplayLayout.setVisibility(View.GONE);
            layoutSection1.setVisibility(View.VISIBLE);

        }

        if (view == thirdButton) {
            // confirm before submitting
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm To Submit Your Application...?");
            builder.setMessage("Are you sure?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // submitApplication runs only after the user confirms with YES; NO only closes
                    // the dialog.
                    submitApplication();

                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        if (view == secondButton) {
            // The upload screen gets the function code, the application number, the name
            // correction URL as getMemberURL, a fixed activity name and the objections default.
            Intent secondIntent = new Intent(this, UploadCertificate.class);
            secondIntent.putExtra("functionCode", functionCode);
            secondIntent.putExtra("ApplicationNumber", applicationNumber);
            secondIntent.putExtra("getMemberURL", ApiUrls.nameCorrectionUrl);
            secondIntent.putExtra("activityName", "General Details");
            secondIntent.putExtra("objections", defaultValue);
            startActivity(secondIntent);

        }


        if (view == firstButton) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is sent with the permission request; this branch does not start
                // the preview when the permission is missing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                loadPreview();

            }
        }
        // date picker, limited to dates up to today
        if (view == dateTextView) {

            // The picker opens on the current day.
            final Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            datePicker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int day) {
                    // The picker's month starts at 0, so 1 is added. Parts are not zero-padded, so
                    // day 5 with month index 2 is written as 5-3 followed by the year.
                    dateTextView.setText(day + "-" + (month + 1) + "-" + year);

                }
            }, year, month, day);

            datePicker.show();
            // The max date is set on the dialog's picker after show, which still stops later dates
            // from being chosen.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }


    }
}
