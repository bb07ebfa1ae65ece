/*
 * Runs the ration-card e-services screen: it opens a server session, loads which services the card
 * may use, lists the card's filed applications, and looks up payment details by transaction ID.
 * onCreate encrypts the device ID with a natively supplied key and calls initializeSession; on
 * success that stores a key, IV and hash in SharedPreferences and calls loadServices, whose
 * success calls loadApplications. Every successful response replaces the "member_keys" preference
 * with the returned initKey, and the next request encrypts with that key, so these calls must run
 * in sequence. All requests share one lazily created Volley queue, which onDestroy stops.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import in.gov.telvolix.enterationcard.adapter.ApplicationListAdapter;
import in.gov.telvolix.enterationcard.h.ApplicationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every menu tile registers this activity as its click listener, so a single onClick decides what
 * each tap does by comparing the tapped view with the tile fields.
 */
public class eServicesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by all four network calls and created in onCreate, so no request method may run
     * before onCreate has set it.
     */
    ProgressDialog progressDialog;
    String androidId;
    /**
     * Function names that are encrypted and sent as the "activity" parameter; loadServices sends
     * the first and fetchPaymentDetails the second.
     */
    String serviceListFunction="serviceList";
    String paymentDetailsFunction="getPaymentDetails";
    /**
     * Base64 ciphertexts kept in fields because each request's getParams reads them when Volley
     * builds the body, after the method that set them has returned.
     */
    String encryptedDeviceId,encryptedActivity,encryptedRcNo,encryptedFunCode;
    /**
     * Tile views from the layout; the three group containers changeOwnerTranLayout,
     * redChangeMemLayout and addTransferMemLayout are hidden for "I" cards, and
     * applicationDetailsLayout stays hidden until an application entry arrives.
     */
    LinearLayout nameCorrectionLayout,transferMemberLayout,professionChangeLayout,bankLayout,addressChangeLayout,reductionLayout,
            residentialLayout,surrenderLayout,lpgLayout,ardLayout,transferCardLayout,ownershipLayout,generalLayout,additionLayout,
            duplicateLayout,paymentLayout,pvcLayout,ecardLayout,aadhaarLayout,changeOwnerTranLayout,redChangeMemLayout,addTransferMemLayout,
    applicationDetailsLayout;
    /**
     * Session values taken from the init response; initKey is reused to hold the rotated key from
     * later responses too.
     */
    String initKey,initIv,initHash,services,engStatus;
    /**
     * sessionKey, serviceIv and serviceInitHash are reread from preferences at the start of each
     * request, so they reflect the key saved by the previous response.
     */
    String priorNonPrior,sessionKey,serviceIv,serviceInitHash;
    /**
     * Separate key, IV and ciphertext fields used only by the payment lookup.
     */
    String localMemberKey,localServiceIv,encryptedPaymentActivity,encryptedTransId;
    /**
     * Default shared preferences holding member_keys (the rotating key), servc_iv,
     * servc_init_hash, rc_no and, when found, general_AppNo.
     */
    SharedPreferences prefs;
    /**
     * Function name sent, encrypted, by loadApplications.
     */
    String homePageActivity="HomePageApplication";
    /**
     * aesKey and aesIv come from the native methods and encrypt only the device ID; funCode "27"
     * is sent encrypted by loadApplications.
     */
    String aesKey,aesIv,funCode="27",transactionId,rationCardNo,fullRcNo;
    RecyclerView applicationDetailsRecycler;
    /**
     * Grows with every entry loadApplications parses and is handed to the adapter.
     */
    private List<ApplicationItem> applicationList;
    Toolbar toolbar;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Reassigned each time the payment dialog opens, so validation and the payment response act on
     * the latest dialog's field.
     */
    EditText  transIdEditText;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Returns Base64 text that onCreate decodes into aesKey.
     */
    public native String getNativeKey();

    /**
     * Returns Base64 text that onCreate decodes into aesIv.
     */
    public native String getNativeiv();



    /**
     * Lists the card's applications: reads the current session key, IV, hash and card number from
     * preferences, encrypts the function name, card number and funCode, and posts them. It runs
     * only from loadServices' success path, after the rotated key has been saved. If encryption
     * throws, the stack trace is printed and the request is still sent with the fields' current
     * values.
     */
    public void loadApplications(){
        // A missing preference reads as the literal text "Error", which is then used as key or IV
        // material.
        sessionKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        serviceInitHash = prefs.getString("servc_init_hash","Error");
        rationCardNo = prefs.getString("rc_no","Error");
        try {
            // Each value is encrypted on its own with the same IV and key, then Base64-encoded
            // with NO_WRAP so the parameter is one line with no newline characters.
            byte[] securedRquest = CryptoUtils.aesEncrypt(serviceIv.getBytes(),sessionKey.getBytes(),homePageActivity.getBytes());
            encryptedActivity=Base64.encodeToString(securedRquest,Base64.NO_WRAP);
            securedRquest = CryptoUtils.aesEncrypt(serviceIv.getBytes(),sessionKey.getBytes(),rationCardNo.getBytes());
            encryptedRcNo=Base64.encodeToString(securedRquest,Base64.NO_WRAP);
            securedRquest = CryptoUtils.aesEncrypt(serviceIv.getBytes(),sessionKey.getBytes(),funCode.getBytes());
            encryptedFunCode=Base64.encodeToString(securedRquest,Base64.NO_WRAP);

        }catch (Exception e){e.printStackTrace();}
        // Showing progress bar and loading
        progressDialog.setMessage("Loading");
        // Made non-cancelable, so the user cannot back out of it; only the response or error
        // callback dismisses it.
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

        // Volley delivers both callbacks on the main thread, so they may touch views directly.
        Request<String> myReq = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the loading state clears even when parsing
                        // throws.
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")){
                                // The returned key replaces the stored one; the next request
                                // encrypts with it, so skipping this save would desynchronise the
                                // session.
                                initKey = obj.getString("initKey");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // data is first read as text: the literal "false" means no
                                // applications, and anything else is parsed as an array of
                                // entries.
                                String data = obj.getString("data");
                                if (!data.equals("false")) {
                                    JSONArray jsonArray=obj.getJSONArray("data");
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        // Shown only inside the loop, so an empty array keeps the
                                        // section hidden.
                                        applicationDetailsLayout.setVisibility(View.VISIBLE);
                                        ApplicationItem item=new ApplicationItem();
                                        item.setApplNumber(jsonObject1.optString("appl_number"));
                                        item.setTransactionId(jsonObject1.optString("transaction_id"));
                                        item.setCardFunctionName(jsonObject1.optString("card_function_name"));
                                        // An unfinished "General Details" application (neither
                                        // approved nor rejected) has its number saved as
                                        // general_AppNo; with several such entries the last one
                                        // wins. getString throws when office_approved or
                                        // office_rejected is absent, which ends parsing before the
                                        // adapter is set.
                                        if (jsonObject1.optString("card_function_name").equals("General Details")&&(jsonObject1.getString("office_approved").equals("0"))&&(jsonObject1.getString("office_rejected").equals("0"))){
                                            editor.putString("general_AppNo",jsonObject1.optString("appl_number"));
                                            editor.apply();
                                        }
                                        item.setApplDate(jsonObject1.optString("appl_date"));
                                        // Checks run in order: office_approved "1" gives Approved
                                        // whatever else is set; otherwise office_rejected "1"
                                        // gives Rejected; otherwise usersubmit "0" gives Not
                                        // Submitted; approved "0" with usersubmit "1" gives
                                        // Submitted. An entry matching none keeps no status.
                                        if (((jsonObject1.getString("office_approved")).equals("1"))) {
                                            item.setStatus("Approved");
                                        } else if ((jsonObject1.getString("office_rejected")).equals("1")) {
                                            item.setStatus("Rejected");
                                        } else if (jsonObject1.getString("usersubmit").equals("0")) {
                                            item.setStatus("Not Submitted");
                                        } else if (((jsonObject1.getString("office_approved")).equals("0")) && jsonObject1.getString("usersubmit").equals("1")) {
                                            item.setStatus("Submitted");
                                        }
// Add this object into the List
                                        applicationList.add(item);
                                    }
                                    // A new adapter is built over the whole list; entries added by
                                    // earlier calls remain in the list.
                                    adapter = new ApplicationListAdapter(applicationList,getApplicationContext());
                                    // Setting the Adapter with the recyclerview
                                    applicationDetailsRecycler.setAdapter(adapter);

                                }


                            }else if (status.equals("error")){
                                // Error details sit under data.errorMessage.
                                JSONObject objError = new JSONObject(response);
                                JSONObject data = objError.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                // The "Invalid Activity" reply is shown to the user as "Network
                                // Slow"; any other message is shown as received.
                                if (errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(eServicesActivity.this, "Network Slow",R.drawable.network_error);

                                }
                                else{
                                    new DialogHelper().showDialog(eServicesActivity.this, errorMessage,R.drawable.network_error);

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
                // The error is logged for every failure type before the type-specific handling
                // below.
                Log.e("getsystemErrorResponse",error.toString());
                // Errors of type NetworkError are only logged. Type TimeoutError shows a toast, and any
                // other type shows a dialog.
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(eServicesActivity.this, "Error in Loading appdetails",R.drawable.network_error);

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The hash is sent as stored, while the other three values are ciphertexts.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash",serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                params.put("funCode", encryptedFunCode);
                return  params;
            }
        };
        // 3000 ms timeout, one retry, multiplier 1.0: the first attempt waits 3000 ms, the retry
        // 3000 + 3000 × 1.0 = 6000 ms, then the error listener runs.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0f));


        // add returns at once; the result arrives later through the listeners.
        queue.add(myReq);

    }
    /**
     * Loads the card's service flags. Like loadApplications it encrypts with the stored session
     * key and IV, but it uses the rationCardNo read in onCreate rather than rereading rc_no.
     */
    public void loadServices(){
        sessionKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        serviceInitHash = prefs.getString("servc_init_hash","Error");
        try {
            byte[] securedRquest = CryptoUtils.aesEncrypt(serviceIv.getBytes(),sessionKey.getBytes(),serviceListFunction.getBytes());
            encryptedActivity=Base64.encodeToString(securedRquest,Base64.NO_WRAP);
            securedRquest = CryptoUtils.aesEncrypt(serviceIv.getBytes(),sessionKey.getBytes(),rationCardNo.getBytes());
            encryptedRcNo=Base64.encodeToString(securedRquest,Base64.NO_WRAP);

        }catch (Exception e){e.printStackTrace();}
        // Showing progress bar and loading
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

        // Posts to the services endpoint rather than the common function endpoint.
        Request<String> myReq = new StringRequest(Request.Method.POST, ApiUrls.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")){
                                // Any of these three keys missing throws JSONException, so neither
                                // the key is saved nor loadApplications called.
                                initKey = obj.getString("initKey");
                                priorNonPrior = obj.getString("prior_nonprior");
                                engStatus = obj.getString("engStatus");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", initKey);
                                editor.apply();
                                // For prior_nonprior "I" the three grouped tile containers are
                                // hidden; any other value leaves them as laid out.
                                if (priorNonPrior.equals("I")){
                                    redChangeMemLayout.setVisibility(View.GONE);
                                    addTransferMemLayout.setVisibility(View.GONE);
                                    changeOwnerTranLayout.setVisibility(View.GONE);


                                }
                                // engStatus "1" opens EnglishDataActivity with the card number and
                                // funcode "5"; the code below still runs, so applications load
                                // here behind it.
                                if (engStatus.equals("1")){
                                    Intent i=new Intent(getApplicationContext(),EnglishDataActivity.class);
                                    i.putExtra("cardno",rationCardNo);
                                    i.putExtra("funcode","5");
                                    startActivity(i);
                                }
                                // Called only after apply, because apply updates the in-memory
                                // preferences at once and loadApplications reads member_keys from
                                // them.
                                loadApplications();


                            }else if (status.equals("error")){
                                // Same error handling as the application list: "Invalid Activity"
                                // becomes "Network Slow".
                                JSONObject objError = new JSONObject(response);
                                JSONObject data = objError.getJSONObject("data");
                                String errorMessage = data.getString("errorMessage");
                                if (errorMessage.equals("Invalid Activity")){
                                    new DialogHelper().showDialog(eServicesActivity.this, "Network Slow",R.drawable.network_error);

                                }
                                else{
                                    new DialogHelper().showDialog(eServicesActivity.this, errorMessage,R.drawable.network_error);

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
                Log.e("getsystemErrorResponse",error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(eServicesActivity.this, "Error in Services",R.drawable.network_error);

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Three parameters here; no funCode is sent for the service list.
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash",serviceInitHash);
                params.put("rcNo", encryptedRcNo);
                return  params;
            }
        };
        // Same policy as the other session calls: 3000 ms, then one retry at 6000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0f));


        queue.add(myReq);

    }
    /**
     * First request of the session: it sends the device ID encrypted with the native key, since no
     * session key exists yet. Runs from onCreate and again from the Retry button.
     */
    public void initializeSession() {
// Showing progress bar and loading
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

        // Posts to the init endpoint; encryptedDeviceId must already be set by onCreate.
        Request<String> myReq = new StringRequest(Request.Method.POST, ApiUrls.initUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A response without "status" only dismisses the progress dialog and
                            // stops the chain.
                            if (obj.has("status")) {
                                String status = obj.getString("status");
                                // Trimmed here, unlike the later calls, so surrounding whitespace
                                // still counts as success.
                                if (status.trim().equals("success")) {
                                    JSONObject object = obj.getJSONObject("data");
                                    initKey = object.getString("initKey");
                                    initIv = object.getString("initIv");
                                    initHash = object.getString("initHash");
                                    services = object.getString("services");
                                    // Fetches the same default preferences onCreate already holds.
                                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // These three values are read by every later request, so they
                                    // must be stored before loadServices runs.
                                    editor.putString("member_keys", initKey);
                                    editor.putString("servc_iv", initIv);
                                    editor.putString("servc_init_hash", initHash);
                                    editor.apply();

                                    loadServices();

                                }else{
                                    // Any other status shows a dialog that cannot be cancelled.
                                    // Exit ends the process through System.exit. Retry closes the
                                    // dialog and sends the session request again only while a
                                    // network is connected.
                                    final Dialog d=new Dialog(eServicesActivity.this);
                                    // The dialog shows only the custom layout, with no system
                                    // title bar.
                                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    d.setCancelable(false);
                                    d.setContentView(R.layout.custom_two_btn);
                                    TextView textTitile= (TextView) d.findViewById(R.id.text_dialog);
                                    textTitile.setText("Network Error");
                                    ImageView imageView = (ImageView) d.findViewById(R.id.cstm_dilg_img);
                                    imageView.setImageResource(R.drawable.network_error);
                                    Button  b1 = (Button) d.findViewById(R.id.btn_dialog1);
                                    b1.setText("Exit");
                                    b1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                            System.exit(0);

                                        }
                                    });
                                    Button  b2 = (Button) d.findViewById(R.id.btn_dialog);
                                    b2.setText("Retry");
                                    b2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When no network is connected the tap does nothing
                                            // and the dialog stays open.
                                            if (isNetworkConnected()){
                                                d.dismiss();
                                                initializeSession();

                                            }


                                        }
                                    });
                                    d.show();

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
                Log.e("getsystemErrorResponse",error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(eServicesActivity.this, "Network Error",R.drawable.network_error);

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The device ID is the only encrypted value; OS and version are sent as plain
                // text.
                params.put("deviceID", encryptedDeviceId);
                params.put("deviceOs", "android");
                params.put("version", "1.0");
                return params;
            }
        };
        // 3000 ms timeout with one retry at 6000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0f));



        queue.add(myReq);

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen instead of returning to whatever
        // was below it.
        Intent intent =new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each check compares view identity; they are separate ifs, not else-ifs, so every check
        // runs on each click.
        if (v==nameCorrectionLayout){
            Intent intent=new Intent(getApplicationContext(),NameCorrectionActivity.class);
            startActivity(intent);
        }
        if (v==transferMemberLayout){
            Intent intent=new Intent(getApplicationContext(),TransferMembers.class);
            startActivity(intent);
        }

        if (v==professionChangeLayout){
            Intent intent=new Intent(getApplicationContext(),ProfessionChange.class);
            startActivity(intent);
        }
        if (v==aadhaarLayout){
            Intent intent=new Intent(getApplicationContext(),AdhaarDetails.class);
            startActivity(intent);
        }
        // The e-card screen is started with setValue "2".
        if (v==ecardLayout){
            Intent intent=new Intent(getApplicationContext(),ECardPrint.class);
            intent.putExtra("setValue","2");
            startActivity(intent);
        }
        if (v==bankLayout){
            Intent intent=new Intent(getApplicationContext(),BankDetails.class);
            startActivity(intent);
        }
        if (v==addressChangeLayout){
            Intent i=new Intent(getApplicationContext(),AddressChange.class);
            startActivity(i);
        }
        if (v==reductionLayout){
            Intent i=new Intent(getApplicationContext(),ReductionMember.class);
            startActivity(i);
        }
        if (v==residentialLayout){
            Intent i=new Intent(getApplicationContext(),ChangeResidentialStatus.class);
            startActivity(i);
        }
        if (v==surrenderLayout){
            Intent i=new Intent(getApplicationContext(),SurrenderCard.class);
            startActivity(i);
        }
        if (v==lpgLayout){
            Intent i=new Intent(getApplicationContext(),LPGActivity.class);
            startActivity(i);
        }
        if (v==ardLayout){
            Intent i=new Intent(getApplicationContext(),ChangeARD.class);
            startActivity(i);
        }
        if (v==transferCardLayout){
            Intent i=new Intent(getApplicationContext(),TransferCards.class);
            startActivity(i);
        }
        if (v==ownershipLayout){
            Intent i=new Intent(getApplicationContext(),ChangeOwnerShipActivity.class);
            startActivity(i);
        }
        if (v==generalLayout){
            Intent i=new Intent(getApplicationContext(),GeneralActivity.class);
            startActivity(i);
        }
        if (v==additionLayout){
            Intent i=new Intent(getApplicationContext(),AdditionOfMember.class);
            startActivity(i);
        }
        if (v==duplicateLayout){
            Intent i=new Intent(getApplicationContext(),DuplicateRationCard.class);
            startActivity(i);
        }
        if (v==paymentLayout){
            // The visible display frame sizes the dialog: its minimum width and height are a
            // quarter of the frame, so a 1080 × 1920 frame gives at least 270 × 480.
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomPopup);


            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            // The content view is passed only for layout parameters; attachToRoot false leaves
            // attaching to the dialog.
            final View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_transid_checking, viewGroup, false);
            dialogView.setMinimumWidth((int)(displayRectangle.width() * 1f / 4f));
            dialogView.setMinimumHeight((int)(displayRectangle.height() * 1f / 4f));
            builder.setView(dialogView);

            // creating the alert dialog
            final AlertDialog dialog = builder.create();
            Button buttonPaymentDetails = (Button) dialogView.findViewById(R.id.getTransDetails);
            // Kept in a field so validateTransactionId and the payment response can reach the
            // field of the dialog now showing.
            transIdEditText = (EditText)dialogView.findViewById(R.id.transIdText);
            ImageView imageView= (ImageView) dialogView.findViewById(R.id.btnclose);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonPaymentDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookup runs only for a non-empty ID; the dialog stays open while it
                    // loads.
                    if (validateTransactionId()) {
                        fetchPaymentDetails();
                    }


                }
            });
            dialog.show();

        }
        if (v==pvcLayout){
            Intent intent=new Intent(getApplicationContext(),PVCActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Order matters: preferences are read before rationCardNo, the progress dialog is created and
     * the device ID encrypted before initializeSession, because that request uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_services);
        toolbar = (Toolbar)findViewById(R.id.toolbarId);
        TextView toolbarText=(TextView)toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarText.setText("E-Services");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected sends to MainActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        nameCorrectionLayout = (LinearLayout)findViewById(R.id.nameCorrection);
        transferMemberLayout = (LinearLayout)findViewById(R.id.transferMemberCard);
        professionChangeLayout = (LinearLayout)findViewById(R.id.professionChange);
        bankLayout = (LinearLayout)findViewById(R.id.bankRecord);
        addressChangeLayout = (LinearLayout)findViewById(R.id.addressChange);
        reductionLayout = (LinearLayout)findViewById(R.id.reductionMember);
        residentialLayout = (LinearLayout)findViewById(R.id.changeResidential);
        surrenderLayout = (LinearLayout)findViewById(R.id.surrenderCard);
        lpgLayout = (LinearLayout)findViewById(R.id.layoutLpg);
        ardLayout = (LinearLayout)findViewById(R.id.changeArd);
        transferCardLayout = (LinearLayout)findViewById(R.id.transferCard);
        ownershipLayout = (LinearLayout)findViewById(R.id.changeOwnerShip);
        generalLayout = (LinearLayout)findViewById(R.id.generalDetails);
        additionLayout = (LinearLayout)findViewById(R.id.additionMember);
        duplicateLayout = (LinearLayout)findViewById(R.id.duplicateRationCard);
        changeOwnerTranLayout= (LinearLayout)findViewById(R.id.changeOwnerTranLayout);
        redChangeMemLayout= (LinearLayout)findViewById(R.id.redChangeMemLayout);
        addTransferMemLayout=(LinearLayout)findViewById(R.id.addTransferMemLayout);
        paymentLayout = (LinearLayout)findViewById(R.id.paymentButton);
        applicationDetailsLayout=(LinearLayout)findViewById(R.id.applicationDetailsLayout);
        pvcLayout = (LinearLayout)findViewById(R.id.pvcCardLayout);
        ecardLayout = (LinearLayout)findViewById(R.id.ecardPrint);
        aadhaarLayout = (LinearLayout)findViewById(R.id.aadharentryLayout);




        nameCorrectionLayout.setOnClickListener(this);
        transferMemberLayout.setOnClickListener(this);
        professionChangeLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        addressChangeLayout.setOnClickListener(this);
        reductionLayout.setOnClickListener(this);
        residentialLayout.setOnClickListener(this);
        surrenderLayout.setOnClickListener(this);
        lpgLayout.setOnClickListener(this);
        ardLayout.setOnClickListener(this);
        transferCardLayout.setOnClickListener(this);
        ownershipLayout.setOnClickListener(this);
        generalLayout.setOnClickListener(this);
        additionLayout.setOnClickListener(this);
        duplicateLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        pvcLayout.setOnClickListener(this);
        ecardLayout.setOnClickListener(this);
        aadhaarLayout.setOnClickListener(this);
        // Hidden until loadApplications parses at least one entry.
        applicationDetailsLayout.setVisibility(View.GONE);




        // Read once here; loadServices and the payment check use this value.
        rationCardNo = prefs.getString("rc_no","Error");
        progressDialog = new ProgressDialog(this);
        // The decoded bytes are turned into Strings, and getBytes re-encodes them with the
        // platform default charset when encrypting.
        aesIv = new String(Base64.decode(getNativeiv(), Base64.DEFAULT));
        aesKey = new String(Base64.decode(getNativeKey(),Base64.DEFAULT));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applicationDetailsRecycler=(RecyclerView)findViewById(R.id.applicationDetailsRecycler);
        layoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        applicationDetailsRecycler.setLayoutManager(layoutManager);
        // Lets the list skip relayout of its own size when its content changes.
        applicationDetailsRecycler.setHasFixedSize(true);
        applicationList=new ArrayList<>();
        // The platform's per-device ANDROID_ID is the value sent, encrypted, to open the session.
        androidId =  Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        try {
            // Encrypted with the native IV and key, not the session ones, because no session
            // exists yet.
            byte[] securedRquest = CryptoUtils.aesEncrypt(aesIv.getBytes(),aesKey.getBytes(),androidId.getBytes());
            encryptedDeviceId=Base64.encodeToString(securedRquest,Base64.NO_WRAP);
        }catch (Exception e){e.printStackTrace();}
        // Each storage permission is requested separately with request code 1.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Starts the request chain; this screen's content loads from its callbacks.
        initializeSession();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, opens MainActivity and finishes this screen.
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
        return true;
    }
    /**
     * Returns true as soon as any network reports CONNECTED; no manager, no array or no connected
     * entry gives false.
     */
    public boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {

                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

    /**
     * Only the empty string is refused; an ID of spaces passes. Also stores the text in
     * transactionId for fetchPaymentDetails.
     */
    public boolean validateTransactionId(){
        boolean valid=true;
        transactionId=transIdEditText.getText().toString();
        if (transactionId.equals("")){
            transIdEditText.setError("Type Transaction Id Correctly");
            valid=false;
        }
        return valid;
    }

    /**
     * Looks up a payment by transaction ID and opens the payment page only when it belongs to this
     * card. It encrypts the function name and ID with the current session key, while funCode "27"
     * goes as plain text here.
     */
    public void fetchPaymentDetails(){
        localMemberKey = prefs.getString("member_keys", "Error");
        localServiceIv = prefs.getString("servc_iv", "Error");
        serviceInitHash = prefs.getString("servc_init_hash","Error");
        try {
            byte[] securedRquest = CryptoUtils.aesEncrypt(localServiceIv.getBytes(),localMemberKey.getBytes(),paymentDetailsFunction.getBytes());
            encryptedPaymentActivity=Base64.encodeToString(securedRquest,Base64.NO_WRAP);
            // transactionId was set by validateTransactionId just before this call.
            securedRquest = CryptoUtils.aesEncrypt(localServiceIv.getBytes(),localMemberKey.getBytes(),transactionId.getBytes());
            encryptedTransId=Base64.encodeToString(securedRquest,Base64.NO_WRAP);

        }catch (Exception e){e.printStackTrace();}

        // Showing progress bar and loading
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        RequestQueue queue = getRequestQueue();

        Request<String> myReq = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equals("success")){
                                // The rotated key is saved exactly as in the other calls so the
                                // next request stays in step.
                                localMemberKey = obj.getString("initKey");
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", localMemberKey);
                                editor.apply();
                                JSONArray member = obj.getJSONArray("data");
                                // Only the first entry is read; an empty array throws
                                // JSONException, which is caught, and nothing is shown.
                                JSONObject jsonObject1 = member.getJSONObject(0);
                                fullRcNo = jsonObject1.getString("rcFull");
                                // Example: a transaction whose rcFull equals the card number read
                                // in onCreate opens PaymentPage with testBack "2" and the ID; any
                                // other card number gets a refusal dialog.
                                if (fullRcNo.equals(rationCardNo)) {
                                    Intent i = new Intent(getApplicationContext(), PaymentPage.class);
                                    i.putExtra("testBack", "2");
                                    i.putExtra("transId", transactionId);
                                    startActivity(i);
                                } else {
                                    new DialogHelper().showDialog(eServicesActivity.this, "Sorry payment for other rationcard transactionid is not possible",R.drawable.network_error);
                                }

                            }else if(status.equals("fail")){
                                // "fail" replies carry a top-level error_message, unlike the
                                // "error" replies with data.errorMessage elsewhere; the ID field
                                // is cleared after the message is shown.
                                JSONObject objError = new JSONObject(response);
                                String errorMessage = objError.getString("error_message");
                                new DialogHelper().showDialog(eServicesActivity.this, errorMessage,R.drawable.network_error);
                                transIdEditText.setText("");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse",error.toString());
                if (error instanceof NetworkError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                } else {
                    new DialogHelper().showDialog(eServicesActivity.this, "Error in  Loading  Data",R.drawable.network_error);

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedPaymentActivity);
                params.put("initHash",serviceInitHash);
                params.put("TransID", encryptedTransId);
                params.put("funCode", "27");
                return  params;
            }
        };
        // Longer than the session calls: 5000 ms, then one retry at 5000 + 5000 × 1.0 = 10000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));


        queue.add(myReq);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping halts the queue's dispatchers; the null check covers a destroy before any
        // request created the queue.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Lazily builds one queue for the activity from the application context, so all four calls
     * share its worker threads.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }


}
