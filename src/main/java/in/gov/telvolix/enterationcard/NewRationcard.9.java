package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.hdodenhof.circleimageview.CircleImageView;

import in.gov.telvolix.enterationcard.model.DataItem;
import in.gov.telvolix.enterationcard.model.RecordItem;
import in.gov.telvolix.enterationcard.h.StringWrapperZ;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a new ration card application. Every request parameter is AES-encrypted with
 * encyToken and the stored "member_keys" init value, and each successful response carries a new
 * "initKey" that replaces the stored one. Calls must therefore run one after another, each using
 * the key from the last success.
 */
public class NewRationcard extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    RadioGroup radioGroup;
    RadioButton radioButton;
    LinearLayout localbody_layout, details_layout, mainLayout, formLayout, extraLayout;
    Spinner local_body_spinner;
    EditText editText;
    CircleImageView userImageView;
    ArrayList<StringWrapperZ> localBodyTypeArray;
    ArrayList<String> memberNames, textList, valueList;
    ArrayList<RecordItem> recordItems;
    ArrayList<DataItem> dataItems;
    TextView textView, applicationNoView, houseNameView, ownerNameView, addressView, talukView;
    String mode = "2", newRationValue = "0", fetchFunCode = "1", partAFunctionCode = "getPartA",
            localBodyFunctionCode = "getAllLocalbodyType";
    String encyToken, initValue, initHash, tsoCode, distCode, encodedActivity, encodedFunCode, encodedFunCode2,
            encodedTsoCode, encodedDistCode, applicationNoEncoded, memberCode, localTypeBody,
            applicationNo, accessDate, applicationStatus, editIncomplete, remarkIncomplete,
            cardSource, ardNo, localBodyTypeName, localBodyNameRaw, hashParam, ward_name_mal, savedWardCode,
            houseName, houseNo, annualIncome, addressLocation, guardianName, addressLocationEng, savedTaluk,
            savedVillageName, pincode, electricityConnected, eleSectionCode, section_name, eleConsumerNo,
            lpgConnected, cylinderCount, gasConsumerCode, gasCompanyCode, gasAgencyName, ownerName2,
            drinkWaterProject, houseOwned, housingSchemeName, familyWelfarePension, waterBill, pensionAmount,
            photoBase64, ownerImagePath, textValue, stringValue, fieldValue, entryValue;

    /**
     * Loads the local body types into the spinner. memberNames and localBodyTypeArray are cleared
     * first so that repeated calls do not stack entries. The two lists are filled in step, so
     * spinner position i maps to localBodyTypeArray.get(i).
     */
    public void loadLocalBodyTypes() {
        memberNames.clear();
        localBodyTypeArray.clear();
        // The key must be the one saved by the previous successful response. When nothing is
        // stored, the literal "Error" is used as its bytes.
        initValue = preferences.getString("member_keys", "Error");
        try {
            // Base64 NO_WRAP keeps line breaks out of the encrypted value, which is sent as a
            // single form parameter.
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), localBodyFunctionCode.getBytes()), Base64.NO_WRAP);
            encodedFunCode2 = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        // Not cancelable so the user cannot leave the dialog while the request is pending. Both
        // listeners dismiss it.
        progressDialog.setCancelable(false);
        RequestQueue saveRequest = Volley.newRequestQueue(this);
        // getParams below runs when Volley builds the request body, not here. It reads the shared
        // encoded fields at that moment, and loadApplicationDetails writes encodedActivity,
        // encodedTsoCode and encodedDistCode too.
        Request<String> localTypeRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String getLocalBodyResponse) {
                progressDialog.dismiss();
                Log.e("getLocalBodyResponse", getLocalBodyResponse.toString());
                try {
                    JSONObject localTypeObject = new JSONObject(getLocalBodyResponse);
                    String localTypeStatus = localTypeObject.getString("status");

                    if (localTypeStatus.equals("success")) {

                        // The returned initKey replaces "member_keys"; the next request must
                        // encrypt with it.
                        initValue = localTypeObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor_init = preferences.edit();
                        editor_init.putString("member_keys", initValue);
                        editor_init.apply();
                        JSONObject localTypeDataObject = localTypeObject.getJSONObject("data");
                        JSONArray localTypeArrayValues = localTypeDataObject.getJSONArray("localBodyType");
                        for (int j = 0; j < localTypeArrayValues.length(); j++) {
                            JSONObject localTypeArrayObjects = localTypeArrayValues.getJSONObject(j);
                            StringWrapperZ localTypeItems = new StringWrapperZ();
                            // the first entry is preceded by a "Select" placeholder
                            if (j == 0) {
                                localTypeItems.setValue("0");
                                localTypeItems.observe("Select");
                                localBodyTypeArray.add(localTypeItems);
                                memberNames.add("Select");
                                local_body_spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            }
                            // The same StringWrapperZ instance was just added as the placeholder
                            // at j == 0, and these setters run on that instance as well.
                            localTypeItems.setValue(localTypeArrayObjects.optString("typeCode"));
                            localTypeItems.observe(localTypeArrayObjects.optString("typeName"));
                            localBodyTypeArray.add(localTypeItems);
                            memberNames.add(localTypeArrayObjects.optString("typeName"));
                            local_body_spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_spinner_item, memberNames));
                            local_body_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                    // Position 0 is the "Select" placeholder, so choosing it never
                                    // triggers a local body load.
                                    if (local_body_spinner.getSelectedItemPosition() != 0) {
                                        localTypeBody = localBodyTypeArray.get(i).getValue();
                                        loadLocalBodies();
                                    }

                                }

                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    return;
                                }
                            });
                            // In mode "1" the spinner is moved to the saved type name. This runs
                            // inside the loop, so the selection is reapplied as each entry is
                            // added. getPosition returns -1 when the name is not yet in the list.
                            if (mode.equals("1")) {
                                ArrayAdapter localTypespinner = (ArrayAdapter) local_body_spinner.getAdapter();
                                int localTypeSpinnerPosition = localTypespinner.getPosition(localBodyTypeName);
                                local_body_spinner.setSelection(localTypeSpinnerPosition);
                            }
                        }

                    } else if (localTypeStatus.equals("error")) {
                        // The response is parsed again only to read data.errorMessage.
                        JSONObject statusObject = new JSONObject(getLocalBodyResponse);
                        JSONObject localArray = statusObject.getJSONObject("data");
                        String statusError = localArray.getString("errorMessage");
                        // The server's "Invalid Activity" is shown to the user as "Network Slow".
                        if (statusError.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, statusError, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError getProfessionError) {
                progressDialog.dismiss();
                Log.e("getProfessionError", getProfessionError.toString());
                // Errors of type b.a.a.j only dismiss the dialog and log; no message is shown.
                if (!(getProfessionError instanceof b.a.a.j)) {
                    if (getProfessionError instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();

                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode2);
                params.put("rcNo", "");
                params.put("TsoCode", encodedTsoCode);
                params.put("DistCode", encodedDistCode);
                return params;
            }

        };

        // Initial timeout of 5 s (5 * 1000 ms), with Volley's default retry count and backoff
        // multiplier.
        localTypeRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        saveRequest.add(localTypeRequest);
    }

    /**
     * Fetches part A of the saved application, then either offers editing or routes by application
     * status. When a local body is present, it also fills the detail views.
     */
    public void loadApplicationDetails() {
        initValue = preferences.getString("member_keys", "Error");
        applicationNo = preferences.getString("NewRationApplNo", "Error");
        // A missing "getnewRcObjStatus" means no objection, so "0" is sent.
        if (preferences.getString("getnewRcObjStatus", "Error").equals("Error")) {
            newRationValue = "0";
        } else {
            newRationValue = preferences.getString("getnewRcObjStatus", "Error");
        }
        try {
            encodedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), partAFunctionCode.getBytes()), Base64.NO_WRAP);
            encodedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), fetchFunCode.getBytes()), Base64.NO_WRAP);
            encodedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), distCode.getBytes()), Base64.NO_WRAP);
            encodedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            // applicationNo comes from "NewRationApplNo"; when none is stored, the literal "Error"
            // is encrypted and sent.
            applicationNoEncoded = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            memberCode = Base64.encodeToString(CryptoUtils.aesEncrypt(encyToken.getBytes(), initValue.getBytes(), newRationValue.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue saveRequest = Volley.newRequestQueue(getApplicationContext());
        Request<String> checkRequest = new StringRequest(Request.Method.POST, ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String saved_owner_response) {
                progressDialog.dismiss();
                Log.e("saved_owner_response", saved_owner_response.toString());
                try {
                    JSONObject owner_response = new JSONObject(saved_owner_response);
                    String member_status = owner_response.getString("status");
                    if (member_status.equals("success")) {
                        initValue = owner_response.getString("initKey");
                        applicationNo = owner_response.getString("applNo");
                        accessDate = owner_response.getString("accessdate");
                        details_layout.setVisibility(View.VISIBLE);
                        applicationNoView.setText(applicationNo);
                        // Only the first element of the data array is read.
                        JSONObject listmembers = owner_response.getJSONArray("data").getJSONObject(0);
                        newRationValue = listmembers.getString("objections");
                        applicationStatus = listmembers.getString("status");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor_init = preferences.edit();
                        editor_init.putString("member_keys", initValue);
                        editor_init.putString("application_status", applicationStatus);
                        editor_init.apply();

                        // edit_incomplete and remark_incomplete are read only when the server
                        // sends edit_incomplete.
                        if (listmembers.has("edit_incomplete")) {
                            editIncomplete = listmembers.getString("edit_incomplete");
                            remarkIncomplete = listmembers.getString("remark_incomplete");
                        }
                        // The edit prompt appears only when objections and edit_incomplete are
                        // both "1". Otherwise the status checks below run.
                        if (newRationValue.equals("1") && editIncomplete.equals("1")) {
                            View.OnClickListener PositiveClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editApplication();
                                }
                            };
                            new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Incomplete! Reason is : " + remarkIncomplete + " You may edit the application", R.drawable.ic_pencil_edit, PositiveClick);
                        } else {
                            // The status checks are separate ifs comparing exact server strings.
                            // Any other text matches none of them and falls through to the detail
                            // display.
                            if (applicationStatus.equals("Application is Submitted")) {
                                Intent postIntent = new Intent(NewRationcard.this, UploadCertificate.class);
                                postIntent.putExtra("functionCode", fetchFunCode);
                                postIntent.putExtra("ApplicationNumber", applicationNo);
                                postIntent.putExtra("getMemberURL", "");
                                postIntent.putExtra("activityName", "New Rationcard");
                                postIntent.putExtra("tso_code", tsoCode);
                                postIntent.putExtra("district_code", distCode);
                                postIntent.putExtra("objections", newRationValue);
                                startActivity(postIntent);

                            }
                            if (applicationStatus.equals("Application is Approved")) {
                                View.OnClickListener PositiveClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewRationcard.this, EserviceNewRation.class);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Approved!!!", R.drawable.ic_check, PositiveClick);
                            }
                            if (applicationStatus.equals("Application is Rejected")) {
                                View.OnClickListener PositiveClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A rejected application restarts this same activity on
                                        // top of the current one.
                                        Intent intent = new Intent(NewRationcard.this, NewRationcard.class);
                                        startActivity(intent);
                                    }
                                };
                                new DialogHelper().showDialogWithListener(NewRationcard.this, "Your Application is Rejected!!!", R.drawable.no_data, PositiveClick);
                            }
                            if (applicationStatus.equals("Application is Final Submitted")) {
                                // A final submission resets the objection flag, so the next load
                                // sends "0". The editor already applied above can be reused; this
                                // apply writes the extra key.
                                editor_init.putString("getnewRcObjStatus", "0");
                                editor_init.apply();
                                Rect displayRectangle = new Rect();
                                Window window = NewRationcard.this.getWindow();
                                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                                final AlertDialog.Builder localAdd = new AlertDialog.Builder(NewRationcard.this, R.style.CustomAlertDialog);
                                final ViewGroup nullParent = (ViewGroup) findViewById(android.R.id.content);
                                final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_namecorrection_added, nullParent, false);
                                // The dialog's minimum size is a quarter of the visible frame; for
                                // example, a 1080×1920 frame gives 270×480.
                                view.setMinimumWidth((int) (displayRectangle.width() * 1 / 4.0f));
                                view.setMinimumHeight((int) (displayRectangle.height() * 1 / 4.0f));
                                localAdd.setView(view);
                                final Dialog dialogOwner = localAdd.create();
                                final Button buttonOwner = (Button) view.findViewById(R.id.popup_application_btn_dialog);
                                final TextView service_nameOwner = (TextView) view.findViewById(R.id.popup_appli_srvcname);
                                final TextView application_numberOwner = (TextView) view.findViewById(R.id.poup_application_no);
                                final TextView correctedDate = (TextView) view.findViewById(R.id.correctedDate);
                                final TextView remark = (TextView) view.findViewById(R.id.rationNo);
                                service_nameOwner.setText("New Rationcard");
                                application_numberOwner.setText(applicationNo);
                                correctedDate.setText(accessDate);
                                remark.setText("");
                                buttonOwner.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent Intenti = new Intent(getApplicationContext(), EserviceNewRation.class);
                                        startActivity(Intenti);
                                    }
                                });
                                dialogOwner.show();

                            }
                            // org.json returns JSON null as the string "null" from getString, so
                            // this text compare is how a missing local body type is detected. The
                            // detail views are filled only when one exists.
                            if (!listmembers.getString("localbody_type").equals("null")) {
                                localbody_layout.setVisibility(View.VISIBLE);
                                cardSource = listmembers.getString("card_source");
                                ardNo = listmembers.getString("ard_no");
                                localBodyTypeName = listmembers.getString("localbody_type_name");
                                localBodyNameRaw = listmembers.getString("local_body_name");
                                // Removes trailing whitespace only; "Ward A  " becomes "Ward A",
                                // while leading spaces are kept.
                                hashParam = localBodyNameRaw.replaceAll("\\s+$", "");
                                ward_name_mal = listmembers.getString("ward_name_mal");
                                savedWardCode = listmembers.getString("ward_number");
                                houseName = listmembers.getString("house_name");
                                houseNo = listmembers.getString("house_no");
                                // The field names here do not follow the keys. annualIncome holds
                                // house_door_subno, guardianName holds house_name_eng, waterBill
                                // holds water_consumerno, and pensionAmount holds
                                // welfare_pension_scheme.
                                annualIncome = listmembers.getString("house_door_subno");
                                addressLocation = listmembers.getString("addr_location");
                                guardianName = listmembers.getString("house_name_eng");
                                addressLocationEng = listmembers.getString("addr_location_eng");
                                savedTaluk = listmembers.getString("taluk_name");
                                savedVillageName = listmembers.getString("village_name");
                                pincode = listmembers.getString("pincode");
                                electricityConnected = listmembers.getString("electrified");
                                eleSectionCode = listmembers.getString("ele_section_code");
                                section_name = listmembers.getString("ele_section_name");
                                eleConsumerNo = listmembers.getString("ele_consumer_no");
                                lpgConnected = listmembers.getString("gas_available");
                                cylinderCount = listmembers.getString("no_cylinders");
                                gasConsumerCode = listmembers.getString("gasagency_consumercode");
                                gasCompanyCode = listmembers.getString("gas_company_code");
                                gasAgencyName = listmembers.getString("gas_agency_name");
                                ownerName2 = listmembers.getString("owner_name");
                                drinkWaterProject = listmembers.getString("drinkwater_project");
                                houseOwned = listmembers.getString("house_acquire_scheme");
                                housingSchemeName = listmembers.getString("housescheme_name");
                                familyWelfarePension = listmembers.getString("family_welfare_pension");
                                waterBill = listmembers.getString("water_consumerno");
                                pensionAmount = listmembers.getString("welfare_pension_scheme");
                                photoBase64 = listmembers.getString("photo");
                                houseNameView.setText(houseName);
                                ownerNameView.setText(ownerName2);
                                addressView.setText(addressLocation);
                                talukView.setText(savedTaluk);
                                // The trimmed copy is used only for the empty checks; decoding
                                // below uses photoBase64 as received.
                                ownerImagePath = photoBase64.trim();
                                if (ownerImagePath.equals(null) || ownerImagePath.equals("") || ownerImagePath.equals("null") || ownerImagePath.equals(0)) {
                                    userImageView.setImageResource(R.drawable.ic_user_icon);
                                } else {
                                    byte[] decodedAttachment = Base64.decode(photoBase64, Base64.DEFAULT);
                                    // decodeByteArray returns null when the bytes are not an
                                    // image, and setImageBitmap(null) leaves the view empty.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedAttachment, 0, decodedAttachment.length);
                                    userImageView.setImageBitmap(bmp);
                                }
                            }
                        }
                    }
                    else if (member_status.equals("error")) {
                        // The response is parsed again only to read data.errorMessage.
                        JSONObject statusObject = new JSONObject(saved_owner_response);
                        JSONObject localArray = statusObject.getJSONObject("data");
                        String statusError = localArray.getString("errorMessage");
                        if (statusError.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(NewRationcard.this, "Network Slow",
                                    R.drawable.network_error);

                        } else {
                            new DialogHelper().showDialog(NewRationcard.this, statusError, R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError getsystemErrorResponse) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", getsystemErrorResponse.toString());
                // Errors of type b.a.a.j only dismiss the dialog and log; no message is shown.
                if (!(getsystemErrorResponse instanceof b.a.a.j)) {
                    if (getsystemErrorResponse instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();

                    } else {
                        new DialogHelper().showDialog(NewRationcard.this, "Error Loading Source List",
                                R.drawable.network_error);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encodedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encodedFunCode);
                params.put("DistCode", encodedDistCode);
                params.put("TsoCode", encodedTsoCode);
                params.put("app_no", applicationNoEncoded);
                // The encrypted objection flag is sent under "objections_local_1".
                params.put("objections_local_1", memberCode);
                return params;
            }
        };

        // Initial timeout of 5 s, with Volley's default retry count and backoff multiplier.
        checkRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        saveRequest.add(checkRequest);
    }


}
