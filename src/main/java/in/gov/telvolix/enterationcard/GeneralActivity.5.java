/*
 * Runs three encrypted server calls for one application screen, all POSTed through Volley to
 * ApiUrls.commonFunctionUrl: loadPreview fetches a PDF preview and writes it to a file,
 * loadRelations fills a spinner with relation choices, and submitEdit sends an edit request and
 * reopens the screen. Each call reads the current key from the "member_keys" preference. It passes
 * every plain value through CryptoUtils.aesEncrypt with cipherKey and that key, and sends the
 * results Base64-encoded along with initHash. Every "success" response carries a new initKey,
 * which is written back to "member_keys", so the next call encrypts with the newer key; calls are
 * meant to run one after another. Server-side errors are shown through DialogHelper, and transport
 * failures through a toast or a dialog.
 */
package in.gov.telvolix.enterationcard;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.h.RelationItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plain inputs cipherKey, applicationNumber, aadhaarParam, ageInput and addressLineText are
 * turned into bytes with getBytes(), so they must be non-null before a request method runs.
 * initHash is sent as it is.
 */
public class GeneralActivity extends AppCompatActivity implements View.OnClickListener{
    String ageRelation;
    String activity;
    String sexRelation;
    String funCode;
    String owndelRelation;
    String ageInput;
    String encryptedActivity;
    String addressLineText;
    String applno;
    String incomeValueText;
    String rcno;
    String printOption;
    String cipherKey;
    String initHash;
    LinearLayout contentLayout;
    /**
     * Kept parallel to nameList so that index k in both lists describes spinner position k, with
     * the "Select" placeholder (code "0") at index 0; the spinner listener depends on this to map
     * a position to a relation code.
     */
    ArrayList<RelationItem> dateItemList;
    String initKey;
    ArrayList<String> nameList;
    Spinner districtSpinner;
    String savedYesNo;
    String detailValue;
    Spinner categorySpinner;
    String aadhaarParam;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    String encryptedFunCode;
    String optionValue;
    File cacheFile;
    String memberKeys;
    String codeValue;
    RadioGroup radioGroup;
    String applicationNumber;
    RadioButton radioButton;
    DatePickerDialog datePicker;
    String labelValue;
    EditText dateInput;
    Button firstButton;
    Button secondButton;
    String extraValue;
    Button thirdButton;
    /**
     * Plain values that are encrypted into request parameters: editFunCode is submitEdit's
     * activity, and functionCode is the funCode for both loadPreview and submitEdit.
     */
    String editFunCode = "edit_incomplete";
    String functionCode = "19";
    /**
     * electionCode is the funCode for loadRelations, relationActivity is its activity and noFlag
     * is its ownerDel value.
     */
    String electionCode = "4";
    String relationActivity = "getRelation_owner";
    String noFlag = "N";
    String defaultValue = "0";
    /**
     * Only the value "2" is checked, in loadRelations, where it makes the spinner preselect the
     * entry labelled savedYesNo.
     */
    String fieldMode = "0";
    /**
     * previewActivityValue is loadPreview's activity and oneCode is its printOption.
     */
    String previewActivityValue = "previewData";
    String oneCode = "1";

    /**
     * Requests the preview for applicationNumber and aadhaarParam, decodes the Base64 PDF in the
     * reply into generalDetailsPreview.pdf, and then calls openPdfPreview. The progress dialog
     * blocks the screen until one of the listeners dismisses it.
     */
    public void loadPreview() {
        // If the preference is missing, the literal "Error" is used as the key bytes, so this
        // depends on an earlier call having stored a key.
        memberKeys = preferences.getString("member_keys","Error");
        // All five parameters use the same key and cipherKey. If any step throws, the exception is
        // only logged and the request still goes out with whatever these fields held before.
        try {
            activity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), previewActivityValue.getBytes()), Base64.NO_WRAP);
            funCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
            applno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            rcno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            printOption = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), oneCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Made non-cancelable so the user cannot leave the dialog while the request is in flight;
        // both listeners dismiss it first thing.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        // A new queue is created on every call instead of being shared across the three methods.
        RequestQueue queue = Volley.newRequestQueue(GeneralActivity.this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("status");
                            // Only the statuses "success" and "error" are handled; any other
                            // status just leaves the dialog dismissed with nothing shown.
                            if (message.equals("success")) {
                                // Key rotation: the returned initKey replaces "member_keys", and
                                // the next request method reads it from there.
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                // The preview is expected as a Base64 string under data.preview. A
                                // missing field throws a JSONException, which is caught and logged
                                // below.
                                String previewData = obj.getJSONObject("data").getString("preview");
                                Log.e("previewData",previewData.toString());
                                NameCorrectionActivity.decodeBase64(previewData);
                                // Above API 29 the file goes into the app-specific Downloads
                                // directory; on older releases it goes to the root of external
                                // storage.
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    cacheFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/generalDetailsPreview.pdf");
                                } else {
                                    cacheFile = new File(Environment.getExternalStorageDirectory()+"/generalDetailsPreview.pdf");
                                }
                                //Base64 to byte
                                byte[] pdfAsBytes = android.util.Base64.decode(previewData, 0);
                                FileOutputStream os;
                                // The second argument opens the stream in append mode, so the
                                // decoded bytes are written after any existing content of the
                                // file.
                                os = new FileOutputStream(cacheFile, true);
                                os.write(pdfAsBytes);
                                os.flush();
                                os.close();
                                // Runs only after the stream has been flushed and closed, so the
                                // viewer sees the complete file.
                                openPdfPreview();
                            }
                            else if (message.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");
                                // The server text "Invalid Activity" is replaced by a generic
                                // "Network Slow" dialog; every other error message is shown word
                                // for word.
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);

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
                }, new com.android.volley.Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // NetworkError is only logged. A TimeoutError, which is not a NetworkError subtype
                // in Volley, gets a toast, and any other failure gets the preview error dialog.
                if(!(error instanceof NetworkError)) {
                    if( error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper ();
                        dialogHelper.showDialog(GeneralActivity.this, "Error Loading Preview", R.drawable.network_error);
                    }
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activity", activity);
                params.put("initHash", initHash);
                params.put("funCode", funCode);
                params.put("applNo", applno);
                params.put("rcNo", rcno);
                params.put("printOption", printOption);

                return params;
            }
        };
        // 5000 ms initial timeout, one retry and backoff 1.0, so at most two attempts. The retry's
        // timeout grows to 5000 + 5000 × 1.0 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }


  /**
   * Fetches the relation options for the encrypted ageInput and addressLineText, rebuilds nameList
   * and dateItemList, binds them to districtSpinner and installs a listener that rejects relation
   * code "1".
   */
  public void loadRelations() {
        memberKeys = preferences.getString("member_keys","Error");
        // nameList is cleared so that reloading does not duplicate names; it is cleared again on
        // success before the new names are added.
        nameList.clear();
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), relationActivity.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), electionCode.getBytes()), Base64.NO_WRAP);
            ageRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), ageInput.getBytes()), Base64.NO_WRAP);
            sexRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), addressLineText.getBytes()), Base64.NO_WRAP);
            owndelRelation = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), noFlag.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the message is set here, while both listeners cancel the dialog. Unlike the other
        // two methods, this one never calls show().
        progressDialog.setMessage(getString(R.string.Loading));
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The status is trimmed before comparison, so surrounding whitespace
                            // in the reply does not fall through both branches.
                            String message = obj.getString("status").trim();
                            if (message.equals("success")) {
                                memberKeys = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", memberKeys);
                                editor.apply();
                                nameList.clear();
                                JSONArray relationArray = obj.getJSONArray("data");
                                // An empty data array leaves both lists and the spinner adapter as
                                // they were.
                                if (relationArray.length() >= 1) {
                                    nameList.clear();
                                    for (int i = 0; i < relationArray.length(); i++) {
                                        JSONObject relationObject = relationArray.getJSONObject(i);
                                        RelationItem dateItem = new RelationItem();
                                        // The placeholder is added before the first real entry,
                                        // which shifts every relation by one. Data
                                        // [{A,"1"},{B,"3"}] gives names [Select, A, B] and codes
                                        // [0, 1, 3].
                                        if (i == 0) {
                                            dateItem.setCode("0");
                                            dateItem.setName("Select");
                                            dateItemList.add(dateItem);
                                            nameList.add("Select");
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                    R.layout.simple_spinner_item, nameList);
                                            districtSpinner.setAdapter(adapter);
                                        }
                                        // Two RelationItem objects are added on the first pass:
                                        // the placeholder is added first, then the item is changed
                                        // to the first relation and added again.
                                        dateItem.setCode(relationObject.optString("relationCode"));
                                        dateItem.setName(relationObject.optString("relationName"));
                                        dateItemList.add(dateItem);
                                        nameList.add(relationObject.optString("relationName"));
                                        // The adapter is rebuilt on every pass, so after the loop
                                        // the spinner shows the full list.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                R.layout.simple_spinner_item, nameList);
                                        districtSpinner.setAdapter(adapter);

                                        // Set again on every pass; only the last listener stays
                                        // attached, and it reads the shared lists when a selection
                                        // happens.
                                        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // incomeValueText takes the code at the selected
                                                // position, which is "0" when "Select" is chosen.
                                                incomeValueText = dateItemList.get(position).getCode();
                                                // Relation code "1" may not be chosen; reset to "Select"
                                                if(districtSpinner.getSelectedItemPosition() != 0) {
                                                    // With the example above, choosing A (code "1") at
                                                    // position 1 shows a toast and moves the selection
                                                    // back to position 0. setSelection fires this
                                                    // listener again, but position 0 passes the check.
                                                    if(incomeValueText.equals("1")){
                                                        Toast.makeText(getApplicationContext(), "Invalid Relation", Toast.LENGTH_SHORT).show();
                                                        ArrayAdapter myAdap = (ArrayAdapter) districtSpinner.getAdapter();
                                                        int spinnerPosition = myAdap.getPosition("Select");
                                                        //set the default according to value
                                                        districtSpinner.setSelection(spinnerPosition);
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });
                                        // In mode "2" the spinner is preselected to the saved
                                        // label. This is repeated on every pass, so the final list
                                        // decides the position.
                                        if (fieldMode.equals("2")) {

                                            ArrayAdapter myAdap = (ArrayAdapter) districtSpinner.getAdapter();
                                            // ArrayAdapter.getPosition compares with equals and
                                            // returns -1 when savedYesNo is not in the list.
                                            int spinnerPosition = myAdap.getPosition(savedYesNo);
                                            //set the default according to value
                                            districtSpinner.setSelection(spinnerPosition);

                                        }

                                    }

                                }
                            } else if (message.equals("error")) {
                                // Same error mapping as loadPreview, with "Invalid Activity" shown
                                // as "Network Slow".
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                Log.e("getsystemErrorResponse",error.toString());
                // Only timeouts produce a toast here; every other Volley failure is just logged
                // and the spinner keeps its previous contents.
                if(!(error instanceof NetworkError) && error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the encrypted values set above
                // must already be present.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("age", ageRelation);
                params.put("sex", sexRelation);
                params.put("ownerDel", owndelRelation);
                params.put("funCode", encryptedFunCode);

                return params;
            }
        };
        // The same policy as loadPreview: two attempts at most, with timeouts of 5000 ms and then
        // 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Volley delivers both listeners on the main thread, so they can update the spinner and
        // dialog directly.
        queue.add(stringRequest);
    }

   /**
    * Sends editFunCode as the activity, together with the application and ration card values, and
    * on success opens a new GeneralActivity. The screen is blocked while the request runs.
    */
   public void submitEdit() {
        // Like the other methods, this reads the latest stored key instead of the memberKeys
        // field.
        memberKeys = preferences.getString("member_keys", "Error");
        //Encryption of the request params
        try {
            // rcno and applno are shared with loadPreview and are overwritten here with fresh
            // encryptions under the current key.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), editFunCode.getBytes()), Base64.NO_WRAP);
            rcno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), aadhaarParam.getBytes()), Base64.NO_WRAP);
            applno = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(cipherKey.getBytes(), memberKeys.getBytes(), functionCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.getString("status");
                            if (message.equals("success")) {
                                // The new key goes into the initKey field and the preference only;
                                // memberKeys keeps its old value until the next method reads the
                                // preference.
                                initKey = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // Starts a fresh GeneralActivity after the key is saved, so that
                                // instance begins with the updated "member_keys" value.
                                Intent general=new Intent(getApplicationContext(),GeneralActivity.class);
                                 startActivity(general);
                            }
                            else if (message.equals("error")) {
                                JSONObject obj1 = new JSONObject(response);
                                JSONObject obj2 = obj1.getJSONObject("data");
                                String responseMessage = obj2.getString("errorMessage");

                                // "Invalid Activity" is shown as "Network Slow"; any other server
                                // message is shown word for word.
                                if (responseMessage.equals("Invalid Activity")) {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper ();
                                    dialogHelper.showDialog(GeneralActivity.this, responseMessage, R.drawable.network_error);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                // Same transport handling as loadPreview: NetworkError is only logged, a timeout
                // shows a toast, and anything else shows "Error Loading".
                if(!(error instanceof NetworkError)) {
                    if( error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        DialogHelper dialogHelper = new DialogHelper ();
                        dialogHelper.showDialog(GeneralActivity.this, "Error Loading", R.drawable.network_error);
                    }
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Unlike the other requests, there is no age, sex or print option, only the record
                // identifiers and the function code.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo",rcno);
                params.put("applNo",applno);
                params.put("funCode", encryptedFunCode);
                return params;
            }
        };
        // Two attempts at most: 5000 ms for the first and 10000 ms for the retry with backoff 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                //1 means number of retry
                1.0f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

}
