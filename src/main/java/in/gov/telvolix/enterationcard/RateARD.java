/*
 * Lets the user rate an ARD through a chain of encrypted POST requests sent with Volley. onCreate
 * encrypts the device's ANDROID_ID with a key and IV from the native methods and calls
 * initSession. When initSession succeeds, it saves a key, IV and hash in default shared
 * preferences and calls loadArdList, whose success handler calls loadRatings and fills the ARD
 * spinner; picking an ARD calls loadComments to fill the comment spinner. Each of the four service
 * requests reads the stored key, IV and hash, AES-encrypts its parameters, and on success
 * overwrites member_keys with the initKey the server returns, so the next request uses that key.
 * submitRating runs only after validateInput passes, and all requests share one RequestQueue that
 * is created on first use and stopped in onDestroy.
 */
package in.gov.telvolix.enterationcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.adapter.RatingAdapter;
import in.gov.telvolix.enterationcard.model.CommentItem;
import in.gov.telvolix.enterationcard.model.HouseScheme;
import in.gov.telvolix.enterationcard.model.RatingItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encrypted* fields are shared between requests: each request method overwrites them before it
 * enqueues, and getParams reads them only when Volley builds the body, so whatever the fields hold
 * at that moment is what gets sent.
 */
public class RateARD extends AppCompatActivity {

    // Variables
    String aesKey;
    /**
     * Together with aesKey, decoded in onCreate from the native methods' Base64 output and used
     * only to encrypt the ANDROID_ID that initSession sends.
     */
    String aesIv;
    String androidId;
    String storedRcNo;
    /**
     * Must have at least four characters, because loadArdList takes the first two as distCode and
     * the next two as tsoCode; a shorter value makes substring throw
     * StringIndexOutOfBoundsException.
     */
    String rcNo;
    /**
     * These three fields come from the data object of the init response and are copied into
     * preferences as member_keys, servc_iv and servc_init_hash.
     */
    String initKey;
    String initIv;
    String initHash;
    /**
     * Sent as the initHash parameter in its stored form, not encrypted, on every request after
     * init.
     */
    String servcInitHash;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * The rotating key: it is read from preferences before each request and replaced by the
     * initKey of each successful response.
     */
    String memberKey;
    String servcIv;
    /**
     * Stays null if encryption in onCreate throws, and initSession then sends deviceID with no
     * value.
     */
    String encryptedDeviceId;
    String encryptedRcNo;
    /**
     * Reused by all four service calls, each of which encrypts its own action name into it.
     */
    String encryptedActivity;
    String encryptedArdNo;
    String encryptedTsoCode;
    String encryptedDistCode;
    String encryptedComment;
    /**
     * Set by the comment spinner's listener; position 0 gives the placeholder code "0".
     */
    String commentCode;
    /**
     * Set only when a real ARD (spinner position above 0) is chosen.
     */
    String ardNo;
    /**
     * Holds the encrypted Base64 form of rating, not the number itself.
     */
    String fpsRate;
    String tsoCode;
    String distCode;

    /**
     * Read from the RatingBar in validateInput, then turned into text in submitRating, for example
     * 3.5f becomes "3.5" and 4f becomes "4.0".
     */
    float rating;
    /**
     * Plaintext action names; each request encrypts one of them as its activity parameter.
     */
    String feedbackAction = "getFeedback";
    String ardListAction = "ardlist";
    String ratingAction = "getRating";
    String saveRatingAction = "saveRating";

    /**
     * commentList and commentDescs stay index-aligned: index 0 in both is the Select placeholder,
     * so a spinner position indexes straight into commentList.
     */
    ArrayList<CommentItem> commentList;
    ArrayList<String> commentDescs;
    /**
     * ardList and ardNumbers follow the same index alignment, with the Select entry at index 0.
     */
    ArrayList<HouseScheme> ardList;
    ArrayList<String> ardNumbers;
    /**
     * Filled by loadRatings and shown through RatingAdapter.
     */
    private List<RatingItem> ratings;

    RecyclerView.Adapter ratingsAdapter;
    // Layout Manager
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until initSession's success handler assigns it, because onCreate uses a local variable
     * with the same name; loadArdList, loadComments, loadRatings and submitRating therefore depend
     * on a successful initSession first.
     */
    SharedPreferences prefs;
    /**
     * Each request shows it as non-cancelable, and both the success and error callbacks dismiss
     * it.
     */
    ProgressDialog progressDialog;

    // Widgets
    RecyclerView ratingsRecycler;
    RatingBar ratingBar;
    Button submitButton;
    Spinner ardSpinner;
    Spinner commentSpinner;
    Toolbar toolbar;

    /**
     * Declared native, so a matching native library must already be loaded when onCreate calls
     * these, otherwise an UnsatisfiedLinkError is thrown; each returns Base64 text that onCreate
     * decodes.
     */
    public native String getNativeKey();
    public native String getNativeiv();

    /**
     * Posts the encrypted action, TSO code and district code to addTransferredCardUrl. On success
     * it saves the returned initKey, calls loadRatings, and rebuilds the ARD spinner with a Select
     * entry at index 0 followed by each ard_no.
     */
    public void loadArdList(){
        // Clearing first keeps a repeated call, such as one after an init retry, from appending a
        // second copy of the entries.
        ardNumbers.clear();
        ardList.clear();

        // Picks up the values that initSession saved or that the previous successful response
        // rotated.
        memberKey = prefs.getString("member_keys","Error");
        servcIv = prefs.getString("servc_iv","Error");
        servcInitHash = prefs.getString("servc_init_hash","Error");

        //Character Truncate
        distCode = rcNo.substring(0, 2);
        // Characters 2 and 3 of rcNo; with distCode taken from characters 0 and 1, an rcNo
        // beginning 2803 gives distCode 28 and tsoCode 03.
        tsoCode = rcNo.substring(2, 4);

        // If encryption throws, the exception is only printed and the request still goes out with
        // the fields' previous values, which are null on a first call.
        try {
            // Encrypt
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), ardListAction.getBytes()), Base64.NO_WRAP);
            // All values use the same IV and key; NO_WRAP keeps each Base64 ciphertext free of
            // line breaks so it fits in one form field.
            encryptedTsoCode  = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), tsoCode.getBytes()), Base64.NO_WRAP);
            encryptedDistCode  = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), distCode.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Goes through getRequestQueue so every call reuses the same queue instead of creating a
        // new one each time.
        RequestQueue requestQueue = getRequestQueue();
        // Unlike the other three service calls, this one posts to addTransferredCardUrl rather
        // than servicesUrl.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addTransferredCardUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStatus = jsonObject.getString("status");
                    // Only the exact text "success" fills the list; any status other than
                    // "success" or "error" is ignored with no message.
                    if (jsonStatus.equals("success")){
                        // Store into shared preferences
                        memberKey = jsonObject.getString("initKey");
                        // Assigning the field here is what lets loadRatings, loadComments and
                        // submitRating read preferences later.
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        // apply writes to disk in the background but updates the in-memory values
                        // at once, so loadRatings, called next, already reads the new member_keys.
                        editor.apply();
                        //Load The Fps Ratings
                        loadRatings();
                        // Array Parsing
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // With an empty data array the loop body never runs, so no Select entry is
                        // added and the spinner keeps whatever adapter it had.
                        for (int i=0;i<jsonArray.length();i++){

                            // Item Position
                            JSONObject currentDetails = jsonArray.getJSONObject(i);

                            // Creation Of Instance
                            HouseScheme houseScheme = new HouseScheme();
                            // The placeholder goes in only before the first real entry, so a data
                            // array with entries A and B gives ardNumbers of Select, A, B and an
                            // ardList of size 3.
                            if (i==0){

                                houseScheme.setId("0");
                                houseScheme.setArdNo("Select");
                                ardList.add(houseScheme);
                                // A fresh object is needed so that setting ard_no below does not
                                // overwrite the placeholder already added to the list.
                                houseScheme = new HouseScheme();
                                ardNumbers.add("Select");
                                //Building The Spinner
                                ardSpinner.setAdapter(new ArrayAdapter<String>
                                        (getApplicationContext(), R.layout.simple_spinner_item, ardNumbers));
                            }

                            // Setting In The Model
                            houseScheme.setArdNo(currentDetails.optString("ard_no"));
                            // Adding Into The List
                            ardList.add(houseScheme);
                            //Adding The Values Into The List
                            ardNumbers.add(currentDetails.optString("ard_no"));
                            // Building The Spinner
                            ardSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, ardNumbers));
                            //Triggering Spinner Selected Event
                            ardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                // Android also calls this when an adapter is first set, which
                                // selects position 0 and so does nothing here.
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                                    // Position 0 is the Select entry, so comments load only for a
                                    // real ARD, and again on each new choice.
                                    if (ardSpinner.getSelectedItemPosition()!=0){
                                        // Uses position against ardList, which works only because
                                        // ardList and ardNumbers share indexes.
                                        ardNo = ardList.get(position).getArdNo();
                                        // Load The Comments
                                        loadComments();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (jsonStatus.equals("error")){
                        // The "Invalid Activity" message is shown to the user as "Network Slow";
                        // any other message is shown as it is.
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed response is only logged; the progress dialog has already been
                    // dismissed, so the screen stays usable.
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the error type is checked, so the spinner clears in every error
                // case.
                progressDialog.dismiss();
                // NetworkError shows no message at all, while a timeout shows a toast and any
                // other error opens a dialog.
                if(error instanceof NetworkError) {
                    // Network errors are ignored
                } else if(error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RateARD.this, "", R.drawable.network_error);
                }
            }
        }){
            // Volley calls this when it builds the POST body, so the fields set just above are
            // read at that moment.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", servcInitHash);
                params.put("TsoCode", encryptedTsoCode);
                params.put("distcode", encryptedDistCode);
                return params;
            }
        };
        // The first attempt times out after 50 s; DefaultRetryPolicy adds timeout × multiplier, so
        // the single retry gets 50 + 50 × 1.0 = 100 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the encrypted getFeedback action and rcNo to servicesUrl. On success it rotates
     * member_keys and rebuilds the comment spinner with a Select entry at index 0 followed by each
     * comment_desc.
     */
    public void loadComments(){

        commentDescs.clear();
        commentList.clear();

        // Read again here because loadArdList or loadRatings may already have replaced
        // member_keys.
        memberKey = prefs.getString("member_keys","Error");
        servcIv = prefs.getString("servc_iv","Error");
        servcInitHash = prefs.getString("servc_init_hash","Error");

        // A failed encryption is only printed, and the request goes out anyway.
        try {
            // Encrypt
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), feedbackAction.getBytes()), Base64.NO_WRAP);
            // The full rcNo is sent here, while loadArdList sends only the two pieces taken from
            // it.
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // servicesUrl handles this call, loadRatings and submitRating, told apart by the encrypted
        // activity value.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStatus = jsonObject.getString("status");
                    if (jsonStatus.equals("success")){
                        // Store into shared preferences
                        memberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();
                        // Array Parsing
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i=0;i<jsonArray.length();i++){

                            // Item Position
                            JSONObject currentDetails = jsonArray.getJSONObject(i);

                            // Creation Of Instance
                            CommentItem commentItem = new CommentItem();
                            // Adds the "0" placeholder only before the first real comment, which
                            // keeps commentList aligned with commentDescs.
                            if (i==0){
                                commentItem.setCommentCode("0");
                                commentItem.setCommentDesc("Select");
                                commentList.add(commentItem);
                                commentItem = new CommentItem();
                                commentDescs.add("Select");
                                // Set here as well so the Select entry shows even before the first
                                // real comment has been added below.
                                commentSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item, commentDescs));
                            }

                            // Setting In The Model
                            commentItem.setCommentCode(currentDetails.optString("comment_code"));
                            // Adding Into The List
                            commentList.add(commentItem);
                            //Adding The Values Into The List
                            commentDescs.add(currentDetails.optString("comment_desc"));
                            // Building The Spinner
                            commentSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item, commentDescs));
                            //Triggering Spinner Selected Event
                            commentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                // There is no position-0 check here, so choosing Select sets
                                // commentCode to "0", and submitRating would then send that code.
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                                    commentCode = commentList.get(position).getCommentCode();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else if (jsonStatus.equals("error")){
                        // Error messages are handled the same way as in loadArdList, including
                        // showing "Invalid Activity" as "Network Slow".
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, "Network Slow", R.drawable.network_error);
                        } else {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(error instanceof NetworkError) {
                    // Network errors are ignored
                } else if(error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RateARD.this, "", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", servcInitHash);
                params.put("rcNo", encryptedRcNo);
                return params;
            }
        };
        // The same 50 s timeout with one retry as loadArdList.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the encrypted device id, the OS name and a version to initUrl. On success it saves
     * initKey, initIv and initHash and calls loadArdList; a non-success status opens a dialog
     * whose buttons exit the process or retry.
     */
    public void initSession() {
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.initUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response with no status key is ignored, with no dialog and no next step.
                    if (jsonObject.has("status")){
                        String jsonStatus = jsonObject.getString("status");
                        // trim accepts a status with stray whitespace, which the other handlers
                        // here would not match.
                        if(jsonStatus.trim().equals("success")){

                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            initKey = jsonData.getString("initKey");
                            initIv = jsonData.getString("initIv");
                            initHash = jsonData.getString("initHash");

                            // Store into shared preferences
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            // member_keys is seeded here with initKey, and later responses rotate
                            // it.
                            editor.putString("member_keys", initKey);
                            editor.putString("servc_iv", initIv);
                            editor.putString("servc_init_hash", initHash);
                            // The values are visible in memory as soon as apply returns, so
                            // loadArdList, called right after, reads them.
                            editor.apply();

                            //Load The Ards
                            loadArdList();

                        } else {

                            // Non-cancelable, so the user must press Exit or Retry to leave it.
                            final Dialog errorDialog = new Dialog(RateARD.this);
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.setCancelable(false);
                            errorDialog.setContentView(R.layout.custom_two_btn);
                            TextView textDialog = (TextView) errorDialog.findViewById(R.id.text_dialog);
                            textDialog.setText("Network Error");
                            ImageView customDialigImag = (ImageView) errorDialog.findViewById(R.id.cstm_dilg_img);
                            customDialigImag.setImageResource(R.drawable.network_error);

                            Button button = (Button) errorDialog.findViewById(R.id.btn_dialog1);
                            button.setText("Exit");
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    errorDialog.dismiss();
                                    // System.exit ends the whole process, not just this activity.
                                    System.exit(0);
                                }
                            });

                            Button retry = (Button) errorDialog.findViewById(R.id.btn_dialog);
                            retry.setText("Retry");
                            retry.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    errorDialog.dismiss();
                                    // Retrying calls initSession again, which shows the progress
                                    // dialog and posts the same parameters.
                                    initSession();
                                }
                            });
                            errorDialog.show();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A timeout shows a toast, and other errors show "Network Error", but neither path
                // offers a retry.
                if(error instanceof NetworkError) {
                    // Network errors are ignored
                } else if(error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RateARD.this, "Network Error", R.drawable.network_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                // The only request that uses the native key and IV; all later ones use the key and
                // IV this call returns.
                params.put("deviceID",encryptedDeviceId);
                params.put("deviceOs", "android");
                params.put("version", "1.0");
                return params;
            }
        };
        // A 30 s first attempt, and the single retry then gets 30 + 30 × 1.0 = 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this screen, so it is not kept on the back stack.
        Intent intent = new Intent(RateARD.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_ard);

        // Progress Dialog Creation
        progressDialog = new ProgressDialog(this);

        // GET THE AES DECODED KEY FROM NATIVE
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The prefs variable declared above is local and hides the field, which stays null until
        // initSession succeeds.
        aesKey  = new String(Base64.decode(getNativeKey(), Base64.DEFAULT));
        aesIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));
        // This device identifier is what gets encrypted and sent as deviceID.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // rc_no is stored as plain text and read as UTF-8. A missing entry falls back to the
        // literal "Error".
        storedRcNo = prefs.getString("rc_no","Error");
        byte[] rcNoBytes = storedRcNo.getBytes(StandardCharsets.UTF_8);
        // Encoding and decoding with the same charset gives a string equal to storedRcNo for
        // well-formed text, so rcNo simply mirrors it.
        rcNo = new String(rcNoBytes, StandardCharsets.UTF_8);

        // If this throws, encryptedDeviceId stays null and initSession still runs.
        try {
            // Encrypt
            encryptedDeviceId = Base64.encodeToString(CryptoUtils.aesEncrypt(aesIv.getBytes(), aesKey.getBytes(), androidId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ratingBar = findViewById(R.id.rating);
        submitButton = findViewById(R.id.submitReview);
        ardSpinner = findViewById(R.id.spinnerAllARD);
        commentSpinner = findViewById(R.id.spinnerAllComments);

        // Toolbar
        toolbar = findViewById(R.id.toolbarId);
        // The title is shown in the toolbar's own TextView, so the built-in title is set to empty
        // to avoid showing it twice.
        TextView activityName = toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityName.setText("Rate Your ARD");
        setSupportActionBar(toolbar);
        // The up arrow is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Recycler View Creation
        ratingsRecycler = findViewById(R.id.commentsRecyclerView);
        // A vertical, non-reversed list for the ratings from loadRatings.
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        ratingsRecycler.setLayoutManager(layoutManager);
        ratingsRecycler.setHasFixedSize(true);

        // Object Instantiation
        ratings = new ArrayList<RatingItem>();
        // These lists must exist before initSession runs, because its callbacks clear them and add
        // to them.
        ardList = new ArrayList<HouseScheme>();
        ardNumbers = new ArrayList<String>();
        commentList = new ArrayList<CommentItem>();
        commentDescs = new ArrayList<String>();

        //Handling The Button Click
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own toasts, so a failed check needs no extra handling;
                // initSession, started just below, loads everything the spinners need.
                boolean validated = validateInput();
                if (validated) {
                    submitRating();
                }
            }
        });
        // INIT SESSION
        initSession();
    }

    /**
     * Any menu item, the up arrow included, opens MainActivity; unlike onBackPressed, this does
     * not finish the current screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(RateARD.this, MainActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Posts the encrypted getRating action to servicesUrl and, when appData holds an array, turns
     * each entry into a RatingItem and shows the list in the recycler.
     */
    public void loadRatings(){

        // Called from loadArdList's success handler after member_keys has been replaced there, so
        // this reads the new key.
        memberKey = prefs.getString("member_keys","Error");
        servcIv = prefs.getString("servc_iv","Error");
        servcInitHash = prefs.getString("servc_init_hash","Error");

        try {
            // Encrypt
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), ratingAction.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // Sent while loadArdList's handler is still filling the ARD spinner; the two responses are
        // handled separately.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStatus = jsonObject.getString("status");
                    if (jsonStatus.equals("success")){

                        // Store into shared preferences
                        memberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Array Parsing
                        if(jsonObject.has("appData")){
                            // A JSON null appData makes optString return the text "null", so this
                            // skips it before getJSONArray, which would throw on null.
                            if (!"null".equals(jsonObject.optString("appData"))){

                                // Array Initialization
                                JSONArray jsonArray = jsonObject.getJSONArray("appData");

                                // Array Parsing
                                for (int i=0;i<jsonArray.length();i++){

                                    // Item Position
                                    JSONObject currentDetails = jsonArray.getJSONObject(i);

                                    // Creation Of Instance
                                    RatingItem ratingItem = new RatingItem();

                                    // Setting In The Model
                                    ratingItem.setArdNo(currentDetails.optString("ard_no"));
                                    // optString yields an empty string for a missing key, so an
                                    // incomplete entry still becomes a RatingItem.
                                    ratingItem.setFpsRating(currentDetails.optString("fps_rating"));
                                    ratingItem.setRcNo(currentDetails.optString("rcNo"));
                                    ratingItem.setTsoCode(currentDetails.optString("tso_code"));
                                    ratingItem.setCommentDesc(currentDetails.optString("comment_desc"));
                                    ratingItem.setEnteredTime(currentDetails.optString("entered_time"));

                                    // Adding Into The List
                                    ratings.add(ratingItem);
                                }

                                // A new adapter wraps the same ratings list, which keeps any items
                                // added by earlier calls.
                                ratingsAdapter = new RatingAdapter(ratings,getApplicationContext());
                                ratingsRecycler.setAdapter(ratingsAdapter);
                            }
                        }

                    } else if (jsonStatus.equals("error")){
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        // "Data not Found" is treated as having no ratings and shows nothing;
                        // "Invalid Activity" shows as "Network Slow", and other messages appear as
                        // they are.
                        if (errorMessage.equals("Invalid Activity")){
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, "Network Slow", R.drawable.network_error);
                        } else if (errorMessage.equals("Data not Found")) {
                            // Do Nothing
                        } else {
                            DialogHelper messageDialog = new DialogHelper();
                            messageDialog.showDialog(RateARD.this, errorMessage, R.drawable.network_error);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(error instanceof NetworkError) {
                    // Network errors are ignored
                } else if(error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    messageDialog.showDialog(RateARD.this, "", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", servcInitHash);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Encrypts the action, rcNo, the chosen ARD, the rating and the comment code, and posts them
     * to servicesUrl. On success it rotates member_keys and shows a confirmation whose button
     * opens a new RateARD.
     */
    public void submitRating(){

        // Reads the latest stored key, which loadComments may have just replaced.
        memberKey = prefs.getString("member_keys","Error");
        servcIv = prefs.getString("servc_iv","Error");
        servcInitHash = prefs.getString("servc_init_hash","Error");

        try {
            // Encrypt
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), saveRatingAction.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            // If ardNo or commentCode is still null, getBytes throws a NullPointerException, and
            // the catch below turns it into a toast with no request sent.
            encryptedArdNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), ardNo.getBytes()), Base64.NO_WRAP);
            // The float becomes text before encryption, for example 4.5f gives "4.5".
            fpsRate = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), String.valueOf(rating).getBytes()), Base64.NO_WRAP);
            encryptedComment = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), commentCode.getBytes()), Base64.NO_WRAP);


        } catch (Exception e) {
            // Unlike the other request methods, a failure here stops the request instead of
            // sending stale values.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to submit rating. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStatus = jsonObject.getString("status");
                    // Three status values count as saved: success, save and update.
                    if (jsonStatus.equals("success")||jsonStatus.equals("save")||jsonStatus.equals("update")){

                        // Store into shared preferences
                        memberKey = jsonObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("member_keys", memberKey);
                        editor.apply();

                        // Creating Message Dialog Class OnClick Listener
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Starts a new instance of this screen, which repeats init and
                                // every list load; the current instance is not finished.
                                Intent intent = new Intent(RateARD.this, RateARD.class);
                                startActivity(intent);
                            }
                        };
                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialogWithListener(RateARD.this, "Your Rating Saved", R.drawable.ic_success, listener);

                    } else if (jsonStatus.equals("error")){
                        // Error text is read from data.errorMessage here, while the fail branch
                        // below reads a top-level error_message.
                        String errorMessage = new JSONObject(response).getJSONObject("data").getString("errorMessage");
                        DialogHelper messageDialog = new DialogHelper();
                        messageDialog.showDialog(RateARD.this, errorMessage, R.drawable.network_error);
                    } else if (jsonStatus.equals("fail")){
                        JSONObject jsonObj = new JSONObject(response);
                        DialogHelper messageDialog = new DialogHelper();
                        String errorMessage = jsonObj.getString("error_message");
                        messageDialog.showDialog(RateARD.this, errorMessage, R.drawable.network_error);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(error instanceof NetworkError) {
                    // Network errors are ignored
                } else if(error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper messageDialog = new DialogHelper();
                    // Only this method shows a fixed "Error Loading List" message for errors other
                    // than network errors and timeouts.
                    messageDialog.showDialog(RateARD.this, "Error Loading List", R.drawable.network_error);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                // Every field except initHash is encrypted with the same key and IV read at the
                // top of this method.
                params.put("activity", encryptedActivity);
                params.put("initHash", servcInitHash);
                params.put("rcNo", encryptedRcNo);
                params.put("ard_no", encryptedArdNo);
                params.put("fps_comment", encryptedComment);
                params.put("fps_rate", fpsRate);
                return params;
            }
        };
        // The same 50 s timeout with one retry as the other service calls.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Runs both checks independently, so both toasts can show together; returns false if either
     * check fails, and the comment spinner is not checked.
     */
    public boolean validateInput(){

        boolean valid = true;

        // Saved to the field so that submitRating sends the value that was checked here.
        rating = ratingBar.getRating();

        // getSelectedItem is null while no adapter is set, for example before the ARD list has
        // loaded, and that counts as no choice.
        if(ardSpinner.getSelectedItem() == null || ardSpinner.getSelectedItem().toString().trim().equals("Select")){
            Toast.makeText(getApplicationContext(), "Please Select ARD Number", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        // An untouched RatingBar reports exactly 0, so any selected star count passes this check.
        if(rating == 0.00){
            Toast.makeText(getApplicationContext(), "Please Rate your ARD", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatcher threads; a new instance of this activity makes
        // its own queue.
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Built with the application context, so the queue holds no reference to this activity; it
     * stays null until the first request.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }
}
