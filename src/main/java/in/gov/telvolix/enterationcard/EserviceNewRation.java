/*
 * Shows the e-services menu: two tiles open the new-card and transferred-card forms, one opens the
 * card print screen, and the payment tile pops a dialog that asks for a transaction ID.
 * validateTransId checks the typed ID, and fetchPaymentDetails encrypts it with the stored session
 * key and IV and posts it to the common function URL with function code 27. On success the
 * server's new key replaces member_keys in preferences. The payment page opens only when the
 * returned application number matches the one stored under NewRationApplNo. The back key and every
 * menu item both return to the splash screen.
 */
package in.gov.telvolix.enterationcard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EserviceNewRation extends AppCompatActivity implements View.OnClickListener
{
    /**
     * onClick compares the clicked view by reference against these fields to pick the action.
     */
    LinearLayout newRationCardLayout, addTransferCardLayout, paymentButton,rationPrintButton;
    Toolbar toolbar;
    /**
     * Session values are loaded from preferences in onCreate. Each successful lookup replaces
     * memberKeys, so a later lookup in the same activity encrypts with the new key.
     * paymentMethodName is the activity name sent, encrypted, with every lookup.
     */
    String memberKeys, serviceInitHash, serviceIv, newRationApplNo, encryptedTransId,transId, applNumber, encryptedActivity, paymentMethodName = "getPaymentDetails";
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Rebound each time the payment dialog is built, so validateTransId reads the field of the
     * dialog opened most recently.
     */
    EditText transIdText;
    TextView applNoText;
    /**
     * Created on the first lookup and reused after that, then stopped in onDestroy.
     */
    RequestQueue requestQueue;






    /**
     * Copies the dialog's text into transId, which fetchPaymentDetails then encrypts. An empty
     * entry sets an error on the field and returns false, so no request is sent; text made only of
     * spaces still passes.
     */
    public boolean validateTransId()
    {
        boolean valid = true;

        transId = transIdText.getText().toString();

        if(transId.equals(""))
        {
            transIdText.setError("Type Transaction Id Correctly");
            valid = false;
        }
        return valid;
    }


    /**
     * Sends the encrypted activity name and transaction ID as a form POST, along with the plain
     * init hash and function code 27. Both values are encrypted with serviceIv and memberKeys
     * before the progress dialog is shown. If encryption throws, an error dialog appears and
     * nothing is sent.
     */
    public void fetchPaymentDetails()
    {

        try
        {
            byte[] encryptActivityBytes = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), paymentMethodName.getBytes());
            encryptedActivity = Base64.encodeToString(encryptActivityBytes, Base64.NO_WRAP);

            byte[] encryptedTransIdBytes = CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(), transId.getBytes());
            encryptedTransId = Base64.encodeToString(encryptedTransIdBytes, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new DialogHelper().showDialog(EserviceNewRation.this, "Error in  Loading  Data", R.drawable.network_error);
            return;
        }

        // The progress dialog cannot be cancelled by the user; the success path and the error path
        // both dismiss it first.
        progressDialog.setMessage("Loading");
        progressDialog.show();
        progressDialog.setCancelable(false);

        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        Request<String> request = new StringRequest(Request.Method.POST,
                ApiUrls.commonFunctionUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();
                // the response carries the session key, so its body is not logged
                Log.e("getDetailsPage", "response received");

                try
                {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");

                    if (status.equals("success"))
                    {
                        // The response's initKey becomes the key for later encryptions. It is kept
                        // in the field and also written under member_keys, so onCreate reloads the
                        // same value next time.
                        memberKeys = mainObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", memberKeys);
                        editor.apply();

                        JSONArray data = mainObject.getJSONArray("data");
                        // Only the first entry of data is checked. optString gives an empty string
                        // when appl_number is absent, which then fails the match below unless the
                        // stored number is also empty.
                        applNumber = data.getJSONObject(0).optString("appl_number").toString();

                        // Example: a stored NewRationApplNo of 12345 and a returned appl_number of
                        // 12345 open PaymentPage with the typed transId, while any other number
                        // shows the refusal dialog.
                        if(applNumber.equals(newRationApplNo))
                        {
                            Intent i = new Intent(getApplicationContext(), PaymentPage.class);
                            i.putExtra("testBack", "1");
                            i.putExtra("transId", transId);
                            startActivity(i);
                        }
                        else
                        {
                            new DialogHelper().showDialog(EserviceNewRation.this,"Sorry payment for other transactionid is not possible",R.drawable.network_error);
                        }

                    }
                    else if (status.equals("fail")) {
                        // A fail status shows the server's error_message and clears the typed ID,
                        // so the user must enter it again.
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("error_message");
                        new DialogHelper().showDialog(EserviceNewRation.this, message, R.drawable.network_error);
                        transIdText.setText("");
                    }
                    // status can equal only one of the three strings, so at most one branch runs.
                    // Any other status dismisses the progress dialog and shows nothing.
                    if (status.equals("error")) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String errorMessage = data.getString("errorMessage");

                        // The server's Invalid Activity reply is shown to the user as Network
                        // Slow, and other error messages are shown as sent.
                        if (errorMessage.equals("Invalid Activity")) {
                            new DialogHelper().showDialog(EserviceNewRation.this, "Network Slow", R.drawable.network_error);
                        } else {
                            new DialogHelper().showDialog(EserviceNewRation.this, errorMessage, R.drawable.data_error);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A missing key, a wrong type or a malformed body all end here with a generic
                    // data error.
                    new DialogHelper().showDialog(EserviceNewRation.this, "Error in  Loading  Data", R.drawable.data_error);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.e("getsystemErrorResponse", error.toString());

                if (error instanceof NetworkError)
                {
                    // nothing is shown for this error type
                }
                else if (error instanceof TimeoutError)
                {
                    Toast.makeText(getApplicationContext(), "Oops. Timeout error!",Toast.LENGTH_LONG).show();
                }
                else

                    new DialogHelper().showDialog(EserviceNewRation.this, "Error in  Loading  Data", R.drawable.network_error);

            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<>();
                map.put("activity", encryptedActivity);
                map.put("initHash", serviceInitHash);
                map.put("TransID", encryptedTransId);
                map.put("funCode", "27");

                return map;
            }
        };

        // The first attempt times out after 5000 ms. With a multiplier of 1.0, the single retry's
        // timeout doubles to 10000 ms, and only then does a TimeoutError reach the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        requestQueue.add(request);
    }






    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eservice_new_ration);

        toolbar = (Toolbar) findViewById(R.id.toolbarId);
        TextView activityName = (TextView)toolbar.findViewById(R.id.activityNameText);
        toolbar.setTitle("");
        activityName.setText("E- Services");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as the literal text Error, and that text is what later encryption
        // uses.
        memberKeys = sharedPreferences.getString("member_keys", "Error");
        serviceIv = sharedPreferences.getString("servc_iv", "Error");
        serviceInitHash = sharedPreferences.getString("servc_init_hash", "Error");
        newRationApplNo = sharedPreferences.getString("NewRationApplNo", "Error");

        newRationCardLayout = (LinearLayout)findViewById(R.id.newRationCardLayout);
        addTransferCardLayout = (LinearLayout)findViewById(R.id.addTransferCardLayout);
        paymentButton = (LinearLayout)findViewById(R.id.paymentButton);
        applNoText = (TextView)findViewById(R.id.applNoTxt);
        rationPrintButton=(LinearLayout)findViewById(R.id.rationPrintButton);


        // A stored number that is empty or the text null shows as 0.
        if((newRationApplNo.equals("")) || (newRationApplNo.equals("null")) || (newRationApplNo.equals(null)))
        {
            applNoText.setText("0");
        }
        else
        {
            applNoText.setText(newRationApplNo);
        }

        // The two permissions are requested together with request code 1, or write alone when
        // read is already granted.
        if (ContextCompat.checkSelfPermission(EserviceNewRation.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }
        else if (ContextCompat.checkSelfPermission(EserviceNewRation.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }


        newRationCardLayout.setOnClickListener(this);
        addTransferCardLayout.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        rationPrintButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A view can match at most one of these fields, so only one action runs per click.
        if(v == newRationCardLayout)
        {
            startActivity(new Intent(getApplicationContext(), NewRationcard.class));
        }
        if(v == addTransferCardLayout)
        {
            startActivity(new Intent(getApplicationContext(), AddTransferdCard.class));
        }
        if(v == rationPrintButton)
        {
            Intent i=new Intent(getApplicationContext(),ECardPrint.class);
            i.putExtra("setValue","1");
            startActivity(i);
        }
        if(v == paymentButton)
        {
            // The visible display frame sets the dialog's size: its minimum width and height are a
            // quarter of the frame. For example, a 1080 by 1920 frame gives at least 270 by 480.
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


            AlertDialog.Builder alert = new AlertDialog.Builder(EserviceNewRation.this,R.style.CustomPopup);

            ViewGroup viewGroup = (ViewGroup)findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_transid_checking, viewGroup, false);

            dialogView.setMinimumWidth((int)(displayRectangle.width() * 1f/4f));
            dialogView.setMinimumHeight((int)(displayRectangle.height() * 1f/4f));

            alert.setView(dialogView);
            final AlertDialog dialog = alert.create();


            Button getDetailsbutton = (Button)dialogView.findViewById(R.id.getTransDetails);
            transIdText = (EditText)dialogView.findViewById(R.id.transIdText);

            ImageView btnclose = (ImageView)dialogView.findViewById(R.id.btnclose);

            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The request goes out only after the typed ID passes validation, and the dialog stays
            // open while it runs.
            getDetailsbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(validateTransId())
                    {
                        fetchPaymentDetails();
                    }
                }
            });


            dialog.show();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the queue's dispatchers so that no further queued lookups are processed once the
        // activity is gone.
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the up arrow, starts the splash screen and finishes this one,
        // the same as the back key below.
        Intent intent = new Intent(this, Splash.class);
        startActivity(intent);
        finish();
        return true;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the splash screen instead of the previous activity, and other keys keep
        // their default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
