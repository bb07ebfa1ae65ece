/*
 * Lets a card holder pick rice types and upload them as a requirement to a remote service, after
 * showing the rice types on offer and any request already saved. onCreate encrypts the device id
 * and calls requestInitKeys. Its success stores a key, IV and hash in the default
 * SharedPreferences and chains to loadRiceTypes, which in turn chains to getSavedItemRequest; the
 * save button later runs saveRequest. Each service response that succeeds returns a fresh initKey,
 * which replaces member_keys so the next call encrypts with it. All four calls share one Volley
 * queue, one progress dialog and the encrypted-parameter fields that their getParams overrides
 * read.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import android.support.v4.content.LocalBroadcastManager;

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

import in.gov.telvolix.enterationcard.adapters.ItemListAdapter;
import in.gov.telvolix.enterationcard.adapters.RiceTypeAdapter;
import in.gov.telvolix.enterationcard.models.MemberEntry;
import in.gov.telvolix.enterationcard.models.ItemRequest;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequirementUpload extends AppCompatActivity {
    Toolbar toolbar;
    Button saveButton;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    LinearLayout requirementShowLayout,firstSaveSection;
    private RequestQueue sharedRequestQueue;
    /**
     * Working strings shared across methods. The native key, native IV and device id feed only the
     * init call. memberKey, serviceIv and serviceInitHash are reloaded from preferences at the
     * start of each service call, and the encrypted fields hold that call's parameters until
     * Volley sends them.
     */
    String deviceId,nativeIv,nativeKey,storedRcNo,initKey,initIv,initHash,encryptedDeviceId,rcNo,memberKey,serviceIv,serviceInitHash,encryptedActivity ,encryptedRcNo,encryptedItemCode,enteredTime,selectedRiceCodes,enteredDate;

    RecyclerView riceTypesView;
    RecyclerView.LayoutManager riceTypesLayoutManager;
    RecyclerView.Adapter riceTypesAdapter;
    /**
     * Filled by loadRiceTypes; entries are appended to this one list, created in onCreate, which
     * is then handed to a new RiceTypeAdapter.
     */
    private List<MemberEntry> riceTypes;
    RecyclerView savedItemsView;
    RecyclerView.LayoutManager savedItemsLayoutManager;
    RecyclerView.Adapter savedItemsAdapter;
    /**
     * Filled by getSavedItemRequest from appData; entries are appended to this list created in
     * onCreate and shown through a new ItemListAdapter.
     */
    private List<ItemRequest> savedItems;
    /**
     * Both return Base64 text; onCreate decodes each one into the key and IV strings that are used
     * only to encrypt the device id for the init call.
     */
    public native String getNativeKey();
    public native String getNativeiv();
    /**
     * Plain activity names sent, after encryption, as the "activity" parameter; all three calls
     * post to the same services URL, so this value selects the operation.
     */
    String saveActivity="saveMobitem",loadItemRequestActivity="loadItemrequest",loadRiceTypesActivity="loadRiceTypes";
    /**
     * Replaced as a whole by riceSelectionReceiver whenever a selection broadcast arrives;
     * hasSelectedRice checks it before any save is sent.
     */
    ArrayList<String> selectedRices = new ArrayList<>();
    ArrayList<String> riceNames = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_requirement_upload);
        progressDialog = new ProgressDialog(this);
        toolbar = findViewById(R.id.toolbarId);
        TextView title =  toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        title.setText("Upload Rice Requirement");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Local and used only to read rc_no; the preferences field stays null until a
        // requestInitKeys response succeeds and assigns it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RequirementUpload.this);
        // Base64.DEFAULT decoding, then the bytes become Strings in the platform default charset;
        // getBytes later turns them back into bytes for aesEncrypt.
        byte[] data= Base64.decode(getNativeKey(),Base64.DEFAULT);
        byte[] data1= Base64.decode(getNativeiv(),Base64.DEFAULT);
        nativeKey = new String(data);
        nativeIv = new String(data1);
        // Per-device ANDROID_ID value from Settings.Secure; it is encrypted just below and sent as
        // deviceID by requestInitKeys.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // rc_no is stored as plain text and is read here as UTF-8. If the preference is
        // absent, the literal default "Error" is used instead.
        storedRcNo=(sharedPreferences.getString("rc_no", "Error"));
        byte[] rcNoBytes = storedRcNo.getBytes(StandardCharsets.UTF_8);
        rcNo = new String(rcNoBytes,StandardCharsets.UTF_8);
        try
        {
            // aesEncrypt takes the IV, the key and the plaintext bytes in that order, as every
            // call in this class does. If it throws, the trace is printed and encryptedDeviceId
            // stays null.
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(nativeIv.getBytes(), nativeKey.getBytes(), deviceId.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        riceTypesView = findViewById(R.id.riceTypesCombo);
        riceTypesLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false);
        riceTypesView.setLayoutManager(riceTypesLayoutManager);
        riceTypesView.setHasFixedSize(true);
        riceTypes = new ArrayList<MemberEntry>();
        savedItemsView = findViewById(R.id.getSavedCombo);
        savedItemsLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false);
        savedItemsView.setLayoutManager(savedItemsLayoutManager);
        savedItemsView.setHasFixedSize(true);
        savedItems = new ArrayList<>();
        // Broadcasts with action "selectedRiceTypes", sent in-process through
        // LocalBroadcastManager, update the selection; the receiver stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(riceSelectionReceiver, new IntentFilter("selectedRiceTypes"));

        saveButton = findViewById(R.id.saveRequest);
        firstSaveSection=findViewById(R.id.firstSaveSection);
        requirementShowLayout=findViewById(R.id.requirementShowLayout);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save is sent only when at least one rice type is selected; otherwise
                // hasSelectedRice shows a toast and nothing is posted.
                if(hasSelectedRice()){
                    saveRequest();
                }
            }
        });

        // Hidden until getSavedItemRequest receives a non-null appData array.
        requirementShowLayout.setVisibility(View.GONE);
        // Starts the chain init, then rice types, then saved items. Every later service call
        // depends on the preferences this one writes.
        requestInitKeys();
        getCurrentDate();

    }

    /**
     * Returns true when selectedRices has at least one entry. On an empty list it shows "Please
     * Select Rice Types" and returns false.
     */
    public boolean hasSelectedRice()
    {
        riceNames.size();
        boolean selected = false;
        if (selectedRices.isEmpty()) {
            Toast.makeText(getApplicationContext(),"Please Select Rice Types",Toast.LENGTH_SHORT).show();
        }
        else
        {
            selected = true;
        }
        return selected;
    }

    /**
     * Formats the device's current local date with the same yyyy-MM-dd pattern that
     * getSavedItemRequest uses to parse entered_time.
     */
    public static String getCurrentDate() {
        Date now = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(now);
    }

    /**
     * Takes the list from the extra "selectedrices" and joins it with commas, so the codes A and B
     * become "A,B"; saveRequest encrypts that string as item_code. Each broadcast replaces the
     * earlier selection rather than merging with it.
     */
    public BroadcastReceiver riceSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             selectedRices = intent.getStringArrayListExtra("selectedrices");
            selectedRiceCodes=TextUtils.join(",", selectedRices);
        }
    };

    /**
     * Requires the preferences field, which only a successful requestInitKeys response sets. It
     * encrypts the activity name and rc number with the stored key and IV, then posts them with
     * the stored hash. On success it stores the new key, starts getSavedItemRequest and fills the
     * rice-type list.
     */
    public void loadRiceTypes() {
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        // Encrypting Activity & RC Number
        try {
            // If either encryption throws, the trace is printed and the field keeps its earlier
            // value, which is null on the first call.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loadRiceTypesActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is dismissed in both listeners; setCancelable(false) keeps the user from
        // closing it while the request runs.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The rotated key is stored before getSavedItemRequest runs, so that call
                        // reads it. apply() updates the in-memory preferences at once, even though
                        // the disk write happens later.
                        memberKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(RequirementUpload.this.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Called before "data" is parsed, so the saved-items request is sent even
                        // if the rice-type array is missing or malformed.
                        getSavedItemRequest();
                        // getJSONArray throws JSONException when "data" is absent or is not an
                        // array; the catch below prints it and leaves the list unchanged.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (!jsonArray.equals("null") && !jsonArray.equals(null)) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                MemberEntry memberEntry = new MemberEntry();
                                // optString yields an empty string for a missing key, so an entry
                                // without a code still becomes a MemberEntry.
                                memberEntry.setRiceCode(jsonObject1.optString("rice_code"));
                                memberEntry.setRiceDescription(jsonObject1.optString("rice_description"));
                                riceTypes.add(memberEntry);
                            }
                            riceTypesAdapter = new RiceTypeAdapter(riceTypes,getApplicationContext());
                            riceTypesView.setAdapter(riceTypesAdapter);
                        }

                    } else if (status.equals("error")) {
                        // The message comes from data.errorMessage. "Invalid Activity" is shown as
                        // "Network Slow", and any other message is shown as received. Statuses
                        // other than success and error produce nothing after the spinner closes.
                        String error_status = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (error_status.equals("Invalid Activity")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RequirementUpload.this,"Network Slow",R.drawable.network_error);
                        }  else {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RequirementUpload.this,error_status,R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Every failure closes the spinner. A NetworkError shows nothing, a TimeoutError
                // shows a toast, and any other error shows a dialog with empty text.
                if (error instanceof NetworkError) {
                    // Network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RequirementUpload.this,"",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        // Retrying Connecting Server If Time Elapsed
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        queue.add(request);
    }

    /**
     * Uses the same preference reads, encryption and key rotation as loadRiceTypes, with the
     * activity loadItemrequest. It lists the saved items and decides whether firstSaveSection is
     * visible.
     */
    public void getSavedItemRequest() {
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        // Encrypting Activity & RC Number
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), loadItemRequestActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        memberKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(RequirementUpload.this.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Only an appData key whose value is not the literal "null" shows the
                        // panel; when the key is absent, the layout is left as it was.
                        if(jsonObject.has("appData")) {
                            if(!"null".equals(jsonObject.optString("appData"))){
                                requirementShowLayout.setVisibility(View.VISIBLE);
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                // Checking how many days since the item was uploaded (using entered_time)
                                 enteredTime= jsonArray.getJSONObject(0).optString("entered_time");
                                 enteredDate= enteredTime.substring(0,10);
                                try {
                                    Date now = Calendar.getInstance().getTime();
                                    String currenttime = new SimpleDateFormat("yyyy-MM-dd").format(now);
                                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

                                    Date date1 = myFormat.parse(currenttime);
                                    Date date2 = myFormat.parse(enteredDate);

                                    // Both strings parse to local midnight, so dividing the
                                    // millisecond gap by 86400000 gives whole days, and Math.abs
                                    // counts a future date the same way. For example, 91 days is
                                    // 7862400000 ms, which gives 91.
                                    long diff = Math.abs(date1.getTime() - date2.getTime());
                                    diff = diff / (24 * 60 * 60 * 1000);


                                    // More than 90 days shows firstSaveSection, and exactly 90 or
                                    // fewer hides it. If parsing fails, the exception is printed
                                    // and the visibility stays unchanged.
                                    if (diff>90)
                                    {
                                        firstSaveSection.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        firstSaveSection.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {System.out.println("exception "+e);}

                                // Each appData entry becomes an ItemRequest holding item_code and
                                // rice_description, and optString fills in empty strings for
                                // missing keys.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    ItemRequest itemRequest = new ItemRequest();
                                    itemRequest.setItemCode(jsonObject1.optString("item_code"));
                                    itemRequest.setRiceDescription(jsonObject1.optString("rice_description"));

                                    savedItems.add(itemRequest);

                                }
                                savedItemsAdapter = new ItemListAdapter(savedItems,getApplicationContext());
                                savedItemsView.setAdapter(savedItemsAdapter);
                            }
                        }


                    } else if (status.equals("error")) {
                        String error_status = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (error_status.equals("Invalid Activity")) {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RequirementUpload.this,"Network Slow",R.drawable.network_error);
                        }else if (error_status.equals("Data not Found")) {
                            requirementShowLayout.setVisibility(View.GONE);
                        }  else {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RequirementUpload.this,error_status,R.drawable.network_error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    // Network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RequirementUpload.this,"",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        // Retrying Connecting Server If Time Elapsed
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back opens a new MainActivity and finishes this one, instead of returning through the
        // back stack.
        Intent intent = new Intent(RequirementUpload.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent ;
        intent = new Intent(RequirementUpload.this, MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Needs no stored preferences. It posts the encrypted device id, the OS "android" and the
     * version "1.0" to initUrl. On success it stores the key, IV and hash under the names the
     * other calls read, then calls loadRiceTypes.
     */
    public void requestInitKeys() {
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.initUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without "status" does nothing beyond closing the spinner, so the
                    // chain stops there.
                    if(jsonObject.has("status")) {
                        String status = jsonObject.getString("status").trim();
                        if (status.equals("success")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            initKey = jsonObject1.getString("initKey");
                            initIv = jsonObject1.getString("initIv");
                            initHash = jsonObject1.getString("initHash");
                            preferences = PreferenceManager.getDefaultSharedPreferences(RequirementUpload.this.getApplicationContext());
                            SharedPreferences.Editor editor = preferences.edit();
                            // Saved as member_keys, the same entry each successful service
                            // response overwrites with a rotated key.
                            editor.putString("member_keys", initKey);
                            editor.putString("servc_iv", initIv);
                            editor.putString("servc_init_hash", initHash);
                            editor.apply();
                            loadRiceTypes();

                        }
                        else {
                            // Any non-success status opens a modal two-button dialog. Exit ends
                            // the process with System.exit(0), and Retry calls requestInitKeys
                            // again, which is the only way forward from here.
                            final Dialog dialog = new Dialog(RequirementUpload.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.custom_two_btn);
                            TextView textView = (TextView) dialog.findViewById(R.id.text_dialog);
                            textView.setText("Network Error");
                            ImageView icon = (ImageView) dialog.findViewById(R.id.cstm_dilg_img);
                            icon.setImageResource(R.drawable.network_error);
                            Button bt1 = (Button) dialog.findViewById(R.id.btn_dialog1);
                            bt1.setText("Exit");
                            bt1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            });

                            Button bt2 = (Button) dialog.findViewById(R.id.btn_dialog);
                            bt2.setText("Retry");
                            bt2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    requestInitKeys();
                                }
                            });

                            dialog.show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    // Network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RequirementUpload.this,"Network Error",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceID", encryptedDeviceId);
                params.put("deviceOs", "android");
                params.put("version", "1.0");
                return params;
            }
        };
        // Retrying Connecting Server If Time Elapsed
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(request);
    }

    /**
     * Needs the preferences set by requestInitKeys and a non-empty selection, which the click
     * handler checks through hasSelectedRice. It encrypts the activity, rc number and comma-joined
     * rice codes, then posts them with the stored hash.
     */
    public void saveRequest()
    {
        memberKey = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        // Encrypting Activity, RC Number & Item Code
        try {
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), saveActivity.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encryptedItemCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedRiceCodes.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Three statuses count as a successful upload. Each one rotates the stored key
                    // and shows the "Your Request is Uploaded" dialog.
                    if (status.equals("success")||status.equals("save")||status.equals("update")) {
                        memberKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(RequirementUpload.this.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy");


                        // The listener handed to DialogHelper opens MainActivity and does not
                        // finish this activity.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(RequirementUpload.this, MainActivity.class);
                                startActivity(intent);
                            }
                        };

                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialogWithListener(RequirementUpload.this,"Your Request is Uploaded",R.drawable.ic_success,listener);


                    } else if (status.equals("error")) {
                        // The failure text comes from a different place per status:
                        // data.errorMessage for "error", the top-level error_message for "fail"
                        // and appStatus for "Fail". Comparisons are case-sensitive, so both
                        // spellings need their own branch.
                        String error_status = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialog(RequirementUpload.this,error_status,R.drawable.network_error);
                    }    else if (status.equals("fail")) {
                        String error_status = new JSONObject(response).getString("error_message");
                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialog(RequirementUpload.this,error_status,R.drawable.network_error);
                    }   else if (status.equals("Fail")) {
                        String error_status = new JSONObject(response).getString("appStatus");
                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialog(RequirementUpload.this,error_status,R.drawable.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    // Network errors are not reported
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RequirementUpload.this,"Error Loading State List",R.drawable.network_error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encryptedActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                params.put("item_code", encryptedItemCode);
                return params;
            }
        };
        // Retrying Connecting Server If Time Elapsed
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        queue.add(request);

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before teardown, and the queue, if one was ever created,
        // has its dispatchers stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(riceSelectionReceiver);
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Lazily creates one queue on the application context; all four calls reuse it until onDestroy
     * stops it.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
