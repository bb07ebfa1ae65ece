/*
 * Shows the payment state of one transaction, named by the "transId" intent extra, and lets the
 * user view the fees, start payment and final-submit the application, all through POSTs to
 * ApiUrls.commonFunctionUrl. onCreate reads the IV, init hash and current key from default
 * SharedPreferences and calls loadPaymentDetails. Its flags decide whether the challan popup opens
 * and loadChallanDetails runs, while the buttons lead to loadPaymentAmount, proceedPayment (which
 * opens PaymentWebView) and finalSubmit. Each request passes an activity name and the transaction
 * id through CryptoUtils.aesEncrypt and Base64. Each success response carries an "initKey" that
 * replaces "member_keys", so every call must use the key saved by the previous success. All five
 * request methods share one lazily created Volley queue, one ProgressDialog and the enc* fields.
 */
package in.gov.telvolix.enterationcard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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

import in.gov.telvolix.enterationcard.adapter.CommodityAdapter;
import in.gov.telvolix.enterationcard.adapter.PaymentAdapter;
import in.gov.telvolix.enterationcard.h.CardCostItem;
import in.gov.telvolix.enterationcard.h.ApplicationItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons registered in onCreate. onClick tells them
 * apart by comparing view identity.
 */
public class PaymentPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Function code. The amount and payment calls encrypt it into encFunCode, the detail and
     * challan calls send the literal "27", and final submit sends the literal "100".
     */
    String funCode = "27";
    /**
     * Plaintext activity names. Each request method encrypts one of these into encActivity, which,
     * with funCode, is what differs between the otherwise identical POST bodies.
     */
    String finalSubmitFunc = "FinalSubmitPayment";
    String challanFunc = "ChallanDetails";
    /**
     * Shared string state. transId and testBack come from the intent; servcIv, initHash and
     * memberKey come from preferences; the enc* values are rebuilt by each request method just
     * before queuing; the challan and flag fields are filled from responses. Volley calls
     * getParams only when it builds the body, so the enc* values in effect at that moment are the
     * ones posted.
     */
    String transId, encActivity, encTransId, encFunCode, servcIv, initHash, rcNo, memberKey, challanTransId, challanTimestamp,
            challanStatus, bankRefNo, challanAmount, bankCode, tsoName, officeCode, challanStatusCode,
            userSubmit, feePaid, docAttached, paymentDetailsFunc = "getPaymentDetails", paymentAmountFunc = "getPaymentAmount",
            transTokenFunc = "TransTokenAdd", getUrl, inputHeader, inputData, testBack;
    /**
     * The challan text views belong to the popup layout, not the activity layout, so they stay
     * null until the fee-paid branch of loadPaymentDetails inflates the popup and binds them.
     */
    TextView rcNoText, paymentStatusText, totalAmountText, challanTxnIdText, challanTimeText, challanAmountText, challanStatusText, treasuryCodeText, challanBankText, retryText;
    RecyclerView paymentDetailRecycler, rupeesRecycler, otherCardRecycler;
    RecyclerView.LayoutManager paymentDetailLayoutManager;
    RecyclerView.LayoutManager rupeesLayoutManager;
    /**
     * After a response fills the list behind it, the adapter is replaced with a new one rather
     * than notified of changes.
     */
    RecyclerView.Adapter rupeesAdapter;
    RecyclerView.Adapter paymentDetailAdapter;
    /**
     * Each list backs one RecyclerView: application rows, main card cost and other-card costs.
     */
    private List<ApplicationItem2> paymentDetailItems;
    private List<CardCostItem> rupeesItems, otherCardItems;
    RecyclerView.LayoutManager otherCardLayoutManager;
    RecyclerView.Adapter otherCardAdapter;
    LinearLayout paymentLayout, otherCardLayout, applStatusLayout;
    Button payButton, paymentViewButton, finalSubmitButton, okButton;
    /**
     * One dialog shared by all requests. Each method shows it before queuing, and both the success
     * and the error listener dismiss it first thing.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    Toolbar toolbar;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Relaunches this screen with its own intent, so onCreate runs loadPaymentDetails again and
     * the page shows the server's new state. The progress dialog is dismissed first so it does not
     * outlive the finished instance.
     */
    private void restartActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Posts the final-submit request for transId. On "success" it stores the returned key, removes
     * a set of per-service status entries from preferences and shows a success dialog whose
     * listener restarts the activity. "error" and "fail" show the server's message instead.
     */
    public void finalSubmit() {
        // Read from preferences rather than the field because the latest success response stores
        // the rotated key there. A missing entry makes the text "Error" the key bytes.
        memberKey = prefs.getString("member_keys", "Error");
        try {
            // Each value is encrypted with the stored IV and current key, then Base64 encoded
            // without line breaks so it fits in one form field. If encryption throws, the
            // exception is only printed and the enc fields keep whatever the previous call left in
            // them.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), finalSubmitFunc.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Made non-cancelable after showing, so the user cannot dismiss it while the request is
        // pending.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        // A form POST to the shared endpoint. Volley delivers both listeners on the main thread,
        // which is why they update views and show dialogs directly.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("finalSubmitapplication", "Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException if "status" is missing. The catch
                            // below only prints it, so the user sees the dialog close with no
                            // message.
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                // The server sends a new key with every success. It replaces both
                                // the field and the "member_keys" entry so the next request in
                                // this screen encrypts with it.
                                memberKey = jsonObject.getString("initKey");

                                //Save the  key  to sharedPreference
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);

                                // Each removal uses its own editor and commits synchronously,
                                // while the editor holding the new key is applied afterwards.
                                // Because the editors touch different entries, the stored key
                                // survives these removals.
                                prefs.edit().remove("getObjectionsStatus").commit();
                                prefs.edit().remove("transferObjStatus").commit();
                                prefs.edit().remove("getAddObjStatus").commit();
                                prefs.edit().remove("getProfObjStatus").commit();
                                prefs.edit().remove("getReduMemObjStatus").commit();
                                prefs.edit().remove("getChngeResObjStatus").commit();
                                prefs.edit().remove("getTranfrCrdObjStatus").commit();
                                prefs.edit().remove("OwnrshpChngeObjStatus").commit();
                                prefs.edit().remove("surrendrcardObjStatus").commit();
                                prefs.edit().remove("getArdChangeObjStatus").commit();
                                prefs.edit().remove("DupRcObjStatus").commit();
                                prefs.edit().remove("AddrChngeObjStatus").commit();
                                prefs.edit().remove("lpgObjStatus").commit();
                                prefs.edit().remove("bankObjStatus").commit();
                                prefs.edit().remove("getGeneralObjStatus").commit();
                                prefs.edit().remove("getnewRcObjStatus").commit();
                                prefs.edit().remove("getaddtransObjStatus").commit();

                                editor.apply();
                                // Two dialogs are shown in turn: a plain success dialog, then one
                                // whose tap listener calls restartActivity to reload the page.
                                DialogHelper dialogHelper = new DialogHelper();
                                new DialogHelper().showDialog(PaymentPage.this, "Your Application is Final Submitted", R.drawable.ic_success);
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        restartActivity(); // Call the restartActivity function
                                    }

                                };
                                dialogHelper.showDialogWithListener(PaymentPage.this, "Application Final Submitted Successfully", R.drawable.ic_success, listener);

                            } else if (status.equals("error")) {

                                // An "error" status carries its text under data.errorMessage. The
                                // server text "Invalid Activity" is shown to the user as "Network
                                // Slow", and any other text is shown as is.
                                String error_message = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error_message.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, error_message, R.drawable.network_error);
                                }


                            } else if (status.equals("fail")) {

                                // A "fail" status carries its text at the top level as
                                // error_message instead of under data.
                                String error_message = new JSONObject(response).getString("error_message");

                                new DialogHelper().showDialog(PaymentPage.this, error_message, R.drawable.network_error);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError and its subclasses produce only the log line. A timeout gets a
                // toast, and any other Volley error gets a dialog.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(PaymentPage.this, "Error in while submitting", R.drawable.network_error);
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                // initHash is sent as stored, without encryption, and funCode as the plain string
                // "100", unlike the encrypted funCode of the amount and payment calls.
                params.put("initHash", initHash);
                params.put("TransID", encTransId);
                params.put("funCode", "100");
                return params;
            }

        };
        // Volley's DefaultRetryPolicy with a 5000 ms first timeout, one retry and multiplier 1.
        // The retry waits 5000 + 5000 × 1 = 10000 ms, so about 15 s pass before a timeout reaches
        // the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1));
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server for the payment page address for transId. On success it starts
     * PaymentWebView with the returned "geturl" and the transaction details, without finishing
     * this screen.
     */
    public void proceedPayment() {
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transTokenFunc.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getPayNowPageResponse", "Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");

                                //Save the  key  to sharedPreference
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // getString throws if "geturl" is absent, so PaymentWebView starts
                                // only when the server supplied an address.
                                getUrl = jsonObject.getString("geturl");
                                Intent intent = new Intent(getApplicationContext(), PaymentWebView.class);
                                // testBack and transId are forwarded unchanged, together with
                                // whatever inputHeader and inputData currently hold.
                                intent.putExtra("testBack", testBack);
                                intent.putExtra("transId", transId);
                                intent.putExtra("getURL", getUrl);
                                intent.putExtra("getInputHeader", inputHeader);
                                intent.putExtra("getInputData", inputData);
                                startActivity(intent);

                            } else {
                                // Any status other than "success", "fail" or "error" just closes
                                // the progress dialog without a message.
                                if (status.equals("fail")) {
                                    String error_message = new JSONObject(response).getString("error_message");

                                    new DialogHelper().showDialog(PaymentPage.this, error_message, R.drawable.network_error);
                                }

                                if (status.equals("error")) {
                                    String error_message = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                    if (error_message.equals("Invalid Activity")) {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showDialog(PaymentPage.this, "Network Slow", R.drawable.network_error);

                                    } else {
                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showDialog(PaymentPage.this, error_message, R.drawable.network_error);
                                    }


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
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(PaymentPage.this, "Error in  Loading Payment Page", R.drawable.network_error);
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("TransID", encTransId);
                // Unlike the detail, challan and final-submit calls, this one sends the encrypted
                // funCode.
                params.put("funCode", encFunCode);
                return params;
            }

        };
        // Longer first timeout than the other calls: 50000 ms, then one retry at 50000 + 50000 × 1
        // = 100000 ms, so up to about 150 s before a timeout is reported.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1));
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the fee breakdown for transId. The main card cost goes into rupeesItems and sets the
     * total and challan status; any other cards go into otherCardItems. Each list is shown in its
     * own RecyclerView.
     */
    public void loadPaymentAmount() {

        memberKey = prefs.getString("member_keys", "Error");
        // Clearing before the request means a second press of the view button replaces the rows
        // instead of appending a second copy.
        rupeesItems.clear();
        otherCardItems.clear();
        try {
            // The same key, IV and encoding steps as the other calls, with the getPaymentAmount
            // activity name.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), paymentAmountFunc.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getAmountPage", "Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");

                                //Save the  key  to sharedPreference
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();


                                // has() alone is not enough here. A JSON null passes it, optString
                                // turns that null into the text "null", and this check rejects it
                                // before getJSONObject would throw.
                                if (jsonObject.has("maincardcost") && !"null".equals(jsonObject.optString("maincardcost"))) {
                                    JSONObject object = jsonObject.getJSONObject("maincardcost");
                                    CardCostItem cardCostItem = new CardCostItem();
                                    cardCostItem.setRcFull(object.optString("rcFull"));
                                    cardCostItem.setCardType(object.optString("cardType"));
                                    cardCostItem.setCostData(object.optString("costData"));

                                    rupeesItems.add(cardCostItem);
                                    // The adapter is rebuilt over the refilled list, so no change
                                    // notification is needed.
                                    rupeesAdapter = new CommodityAdapter(rupeesItems, getApplicationContext());
                                    rupeesRecycler.setAdapter(rupeesAdapter);

                                    // optString yields an empty string when totalAmt is absent, so
                                    // the total then shows blank.
                                    totalAmountText.setText(object.optString("totalAmt"));

                                    // Only "P" changes the screen: the pay button becomes Retry
                                    // and the retry hint appears. "N", "Y" and any other code
                                    // leave both as they were.
                                    challanStatusCode = object.optString("challanStatus");

                                    if (challanStatusCode.equals("N")) {

                                    } else if (challanStatusCode.equals("P")) {
                                        payButton.setText("Retry");
                                        retryText.setVisibility(View.VISIBLE);

                                    } else if (challanStatusCode.equals("Y")) {
                                    }


                                }

                                // Same JSON-null guard as above. The layout is made visible inside
                                // the loop, so an empty array keeps the other-card section hidden.
                                if (jsonObject.has("OtherCardDetails") && !"null".equals(jsonObject.optString("OtherCardDetails"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("OtherCardDetails");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        otherCardLayout.setVisibility(View.VISIBLE);
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        CardCostItem cardCostItem = new CardCostItem();
                                        // Other-card rows reuse CardCostItem but read different
                                        // keys: split_cards_f, otherType and otherCost.
                                        cardCostItem.setRcFull(object.optString("split_cards_f"));
                                        cardCostItem.setCardType(object.optString("otherType"));
                                        cardCostItem.setCostData(object.optString("otherCost"));
                                        otherCardItems.add(cardCostItem);

                                    }
                                    otherCardAdapter = new CommodityAdapter(otherCardItems, getApplicationContext());
                                    otherCardRecycler.setAdapter(otherCardAdapter);

                                }

                            } else if (status.equals("error")) {

                                // This handler has no "fail" branch, so a "fail" status closes the
                                // dialog without a message.
                                String error_message = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error_message.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, error_message, R.drawable.network_error);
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
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(PaymentPage.this, "Error in  Loading Payment Data", R.drawable.network_error);
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("TransID", encTransId);
                params.put("funCode", encFunCode);
                return params;
            }

        };
        // Same 5000 ms, one-retry policy as the detail and challan loads, about 15 s in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // The view button starts loading amounts and reveals the payment layout at once, before
        // the response arrives, so the user briefly sees the rows from the last load or an empty
        // section.
        if (v == paymentViewButton) {
            loadPaymentAmount();
            paymentLayout.setVisibility(View.VISIBLE);
        }

        // Payment starts only after the user confirms with YES. NO cancels the dialog and sends
        // nothing.
        if (v == payButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Are You Sure to proceed...?");
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    proceedPayment();
                }


            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });
            builder.show();


        }

        // Final submit uses the same YES/NO confirmation before any request is queued.
        if (v == finalSubmitButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Are You Sure to Final Submit your application ?");
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finalSubmit();
                }


            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });
            builder.show();
        }
    }

    /**
     * The order of setup matters. prefs, progressDialog, the stored IV, hash and key, transId,
     * every view and all three lists are set before loadPaymentDetails, which relies on each of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_page);
        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        // The title is drawn in a custom TextView inside the toolbar, so the toolbar's own title
        // is blanked to avoid showing it twice.
        TextView toolbarText = (TextView) toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        toolbarText.setText("Payment Details");

        setSupportActionBar(toolbar);
        // The up arrow is handled by onOptionsItemSelected, which navigates the same way as the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Created once here and reused by every request method for the life of the activity.
        progressDialog = new ProgressDialog(this);

        // Missing entries fall back to the text "Error", which is then used as is for encryption
        // and for the initHash parameter.
        servcIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rcNo = prefs.getString("rc_no", "Error");
        memberKey = prefs.getString("member_keys", "Error");

        // getExtras() must be non-null and carry "testBack" and "transId". testBack is later
        // compared with equals in both navigation handlers, so it must not be null.
        testBack = getIntent().getExtras().getString("testBack");

        transId = getIntent().getExtras().getString("transId");
        paymentLayout = (LinearLayout) findViewById(R.id.paymentLayout);
        payButton = (Button) findViewById(R.id.payButtonPressed);

        rcNoText = (TextView) findViewById(R.id.rcNoTxt);
        paymentStatusText = (TextView) findViewById(R.id.paymentStatus);
        paymentViewButton = (Button) findViewById(R.id.paymentButtonView);
        totalAmountText = (TextView) findViewById(R.id.totalAmountTxt);
        finalSubmitButton = (Button) findViewById(R.id.FinalSubmit);
        otherCardLayout = (LinearLayout) findViewById(R.id.otherCardLayout);

        retryText = (TextView) findViewById(R.id.retrytxt);
        applStatusLayout = (LinearLayout) findViewById(R.id.applStatus);


        paymentDetailRecycler = (RecyclerView) findViewById(R.id.paymentDetailRecycler);
        // Application rows scroll horizontally; the two cost lists scroll vertically.
        paymentDetailLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        paymentDetailRecycler.setLayoutManager(paymentDetailLayoutManager);
        // setHasFixedSize tells RecyclerView that its own size does not change with the adapter's
        // contents.
        paymentDetailRecycler.setHasFixedSize(true);
        paymentDetailItems = new ArrayList<>();


        rupeesRecycler = (RecyclerView) findViewById(R.id.paymentRupeesRecycler);
        rupeesLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rupeesRecycler.setLayoutManager(rupeesLayoutManager);
        rupeesRecycler.setHasFixedSize(true);
        rupeesItems = new ArrayList<>();


        otherCardRecycler = (RecyclerView) findViewById(R.id.paymentOthercardRecycler);
        otherCardLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        otherCardRecycler.setLayoutManager(otherCardLayoutManager);
        otherCardRecycler.setHasFixedSize(true);
        otherCardItems = new ArrayList<>();


        // All three buttons route to onClick above.
        paymentViewButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        finalSubmitButton.setOnClickListener(this);

        // Both sections start hidden: the payment layout until the view button is pressed, the
        // other-card layout until a response holds at least one other card.
        paymentLayout.setVisibility(View.GONE);
        otherCardLayout.setVisibility(View.GONE);


        loadPaymentDetails(); //call payment Details  info
    }

    /**
     * Back goes to EserviceNewRation when testBack is "1" or "21" and to eServicesActivity
     * otherwise. The target is started fresh and this screen finishes; returning true consumes the
     * key so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if(testBack.equals("1")||testBack.equals("21")) {
                intent = new Intent(PaymentPage.this, EserviceNewRation.class);
            }else {
                intent = new Intent(PaymentPage.this, eServicesActivity.class);
            }
            startActivity(intent);
            PaymentPage.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Every menu item, including the toolbar up arrow, takes the same route as the back key,
     * because no item id is checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if(testBack.equals("1")||testBack.equals("21")) {
            intent = new Intent(PaymentPage.this, EserviceNewRation.class);
        }else {
            intent = new Intent(PaymentPage.this, eServicesActivity.class);
        }
        startActivity(intent);
        PaymentPage.this.finish();
        return true;
    }

    /**
     * Fetches the challan for transId and writes its fields into the popup views. It must run only
     * after those views are bound. Its one caller, the paid branch of loadPaymentDetails, binds
     * them later in the same handler, and that handler finishes before this response can be
     * delivered on the main thread.
     */
    public void loadChallanDetails() {
        // apply() in the detail handler updates the in-memory preferences at once, so this read
        // already sees the key that handler just saved.
        memberKey = prefs.getString("member_keys", "Error");
        try {
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), challanFunc.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), funCode.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getChallanDetails", "Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");

                                //Save the  key  to sharedPreference
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();

                                // getJSONObject throws if postdata is absent, in which case no
                                // view is updated. optString turns each missing field into an
                                // empty string.
                                JSONObject postdata = jsonObject.getJSONObject("postdata");

                                challanTransId = postdata.optString("trans_id");
                                challanTimestamp = postdata.optString("chalantimestamp");
                                challanStatus = postdata.optString("status");
                                bankRefNo = postdata.optString("bankrefno");
                                challanAmount = postdata.optString("amount");
                                bankCode = postdata.optString("bank_code");
                                tsoName = postdata.optString("tsoName");
                                officeCode = postdata.optString("office_code");


                                challanTxnIdText.setText(challanTransId);
                                challanTimeText.setText(challanTimestamp);
                                challanAmountText.setText(challanAmount);
                                challanStatusText.setText(challanStatus);
                                // The treasury view shows office_code and the bank view shows
                                // bank_code.
                                treasuryCodeText.setText(officeCode);
                                challanBankText.setText(bankCode);


                            } else if (status.equals("error")) {

                                // Same "error" handling as the other calls; there is no "fail"
                                // branch here either.
                                String error_message = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error_message.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, error_message, R.drawable.network_error);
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
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(PaymentPage.this, "Error in  Loading Challan Data", R.drawable.network_error);
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("TransID", encTransId);
                // Sends the plain "27" rather than encFunCode, as loadPaymentDetails does.
                params.put("funCode", "27");
                return params;
            }

        };
        // 5000 ms timeout with one retry at 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1));
        requestQueue.add(stringRequest);
    }

    /**
     * The first request of the screen. It fetches the application rows for transId and sets the
     * screen state from the first row's fee_paid, usersubmit and doc_attached flags. A paid fee
     * switches to the done state and opens the challan popup. A submitted application hides final
     * submit and shows the status layout. A missing document brings up a dialog whose listener
     * closes the screen.
     */
    public void loadPaymentDetails() {
        try {
            // Uses the memberKey field set in onCreate, which equals the stored key at that point.
            // No funCode is encrypted here because the plain "27" is sent.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), paymentDetailsFunc.getBytes()), Base64.NO_WRAP);
            encTransId = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKey.getBytes(), transId.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("getDetailsPage", "Response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                memberKey = jsonObject.getString("initKey");

                                //Save the  key  to sharedPreference
                                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("member_keys", memberKey);
                                editor.apply();


                                // The JSON-null guard again: a null "data" skips the rows and
                                // leaves the recycler without an adapter.
                                if (jsonObject.has("data") && !"null".equals(jsonObject.optString("data"))) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // The card-level fields are always read from element 0, so
                                        // with several entries they reflect only the first one.
                                        // The paid and submitted branches below act on the first
                                        // entry only, so one challan and one popup are shown.
                                        rcNo = jsonArray.getJSONObject(0).optString("rcFull");

                                        feePaid = jsonArray.getJSONObject(0).optString("fee_paid");

                                        userSubmit = jsonArray.getJSONObject(0).optString("usersubmit");

                                        docAttached = jsonArray.getJSONObject(0).optString("doc_attached");

                                        // rcNo from the response replaces the value read from
                                        // preferences in onCreate.
                                        rcNoText.setText(rcNo);


                                        // Because docAttached comes from element 0, this dialog
                                        // repeats on every pass of the loop when the first row
                                        // lacks a document.
                                        if (docAttached.equals("0")) {
                                            View.OnClickListener listener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PaymentPage.this.finish();


                                                }

                                            };
                                            new DialogHelper().showDialogWithListener(PaymentPage.this, "Signed Application Not Uploaded,Please attach signed application", R.drawable.no_data, listener);

                                        }

                                        // Any fee_paid other than "0", including the empty string
                                        // optString gives for a missing key, counts as paid.
                                        if (feePaid.equals("0")) {
                                            paymentStatusText.setText("Not Done");
                                            paymentStatusText.setTextColor(Color.parseColor("#FF334C"));
                                        } else if (i == 0) {
                                            paymentStatusText.setText("Done");
                                            // In the paid state the view-fees button is hidden and
                                            // final submit is offered instead.
                                            paymentViewButton.setVisibility(View.GONE);
                                            paymentStatusText.setTextColor(Color.parseColor("#33FF83"));
                                            finalSubmitButton.setVisibility(View.VISIBLE);

                                            //Load the challan details once the fee is paid
                                            loadChallanDetails();

                                            //To set Popup Window Size
                                            Rect rect = new Rect();
                                            // The visible display frame is the window area not
                                            // covered by system bars, measured so the popup can be
                                            // sized against it.
                                            Window window = getWindow();
                                            window.getDecorView().getWindowVisibleDisplayFrame(rect);
                                            // The minimum size is one third of that frame. For a
                                            // 1080 × 1920 frame the popup is at least 360 × 640
                                            // pixels.
                                            float width = (float) (1 / 3.0);
                                            float height = (float) (1 / 3.0);


                                            android.support.v7.app.AlertDialog.Builder builder
                                                    = new android.support.v7.app.AlertDialog.Builder(PaymentPage.this, R.style.CustomPopup);
                                            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
                                            // The content view is passed only so the inflated root
                                            // gets layout params. attachToRoot is false so the
                                            // dialog builder takes the view.
                                            View dialogView = LayoutInflater.from(getApplicationContext())
                                                    .inflate(R.layout.layout_challan_details, viewGroup, false);

                                            dialogView.setMinimumWidth((int) (rect.width() * width));
                                            dialogView.setMinimumHeight((int) (rect.height() * height));
                                            builder.setView(dialogView);
                                            android.support.v7.app.AlertDialog dialog = builder.create();

                                            // Rebound on every paid load, so after a restart the
                                            // challan fields point into the new popup.
                                            challanTxnIdText = (TextView) dialogView.findViewById(R.id.transactionIdTxt);
                                            challanTimeText = (TextView) dialogView.findViewById(R.id.transactionTime);
                                            challanAmountText = (TextView) dialogView.findViewById(R.id.challanAmount);
                                            challanStatusText = (TextView) dialogView.findViewById(R.id.paymentStatusDetails);
                                            treasuryCodeText = (TextView) dialogView.findViewById(R.id.tressuryCode);
                                            challanBankText = (TextView) dialogView.findViewById(R.id.challanBank);
                                            okButton = (Button) dialogView.findViewById(R.id.okButtopn);


                                            // The OK button is the explicit way provided to close
                                            // the popup.
                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();


                                        }

                                        // A usersubmit of exactly "1" hides the final-submit
                                        // button again, even though the paid branch above has just
                                        // shown it.
                                        if (i == 0 && userSubmit.equals("1")) {
                                            finalSubmitButton.setVisibility(View.GONE);
                                            applStatusLayout.setVisibility(View.VISIBLE);
                                            DialogHelper dialogHelper = new DialogHelper();
                                            dialogHelper.showDialog(PaymentPage.this, "Your Application is Final Submitted", R.drawable.ic_success);
                                        }

                                        // Each row is read from its own array element, unlike the
                                        // card-level flags above.
                                        ApplicationItem2 ApplicationItem2 = new ApplicationItem2();
                                        ApplicationItem2.setApplNumber(object.optString("appl_number"));
                                        ApplicationItem2.setCardFunctionName(object.optString("card_function_name"));
                                        ApplicationItem2.setTransactionId(object.optString("transaction_id"));
                                        ApplicationItem2.setDocAttached(object.optString("doc_attached"));

                                        // This per-row check shows a separate closing dialog for
                                        // every row lacking a document, in addition to the
                                        // first-row dialog above.
                                        if (object.optString("doc_attached").equals("0")) {


                                            View.OnClickListener listener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    PaymentPage.this.finish();


                                                }

                                            };
                                            new DialogHelper().showDialogWithListener(PaymentPage.this, "Signed Application Not Uploaded For All of Your Submitted services,Please attach signed application", R.drawable.no_data, listener);

                                        }

                                        // The list starts empty only in onCreate, so each call of
                                        // this method adds its rows to any already there.
                                        paymentDetailItems.add(ApplicationItem2);
                                    }
                                    // The adapter is set once after the loop, over the complete
                                    // list.
                                    paymentDetailAdapter = new PaymentAdapter(paymentDetailItems, getApplicationContext());
                                    paymentDetailRecycler.setAdapter(paymentDetailAdapter);

                                }
                            } else if (status.equals("error")) {

                                // Same "error" mapping as the other calls, with "Invalid Activity"
                                // shown as "Network Slow".
                                String error_message = new JSONObject(response).getJSONObject("data").getString("errorMessage");

                                if (error_message.equals("Invalid Activity")) {

                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, "Network Slow", R.drawable.network_error);

                                } else {
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(PaymentPage.this, error_message, R.drawable.network_error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in every request here, a NetworkError gets only the log line, a timeout a
                // toast, and anything else a dialog.
                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());
                if (!(error instanceof NetworkError)) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();

                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(PaymentPage.this, "Error in  Loading General Data", R.drawable.network_error);
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", encActivity);
                params.put("initHash", initHash);
                params.put("TransID", encTransId);
                // The plain "27", not encrypted, matching loadChallanDetails.
                params.put("funCode", "27");
                return params;
            }

        };
        // 5000 ms timeout with one retry at 10000 ms, about 15 s before a timeout is reported.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1));
        requestQueue.add(stringRequest);
    }

    /**
     * Stops the queue, if one was created, so its dispatcher threads do not keep running after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
    }

    /**
     * Lazily creates one queue with the application context and reuses it for all five request
     * methods.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

}
