/*
 * Shows name-change records in a RecyclerView and lets the user edit or delete each one. Tapping a
 * row's edit area copies the record into adapter fields and a local "NameCorrection" broadcast.
 * Tapping delete goes through NameDeleteClickListener and ConfirmNameDeleteListener to
 * deleteNameCorrection. The IV, hash and card numbers are read from default shared preferences in
 * onCreateViewHolder, and serialNumber is set by the row listeners, so both must happen before a
 * delete runs. A successful delete stores the server's new key as "member_keys", removes the row
 * and starts NameCorrectionActivity.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.NameCorrectionActivity;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.NameChangeRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCorrectionAdapter extends RecyclerView.Adapter<NameCorrectionAdapter.NameCorrectionViewHolder> {

    /**
     * The list is kept by reference, so deletes remove entries from the caller's own list.
     */
    public NameCorrectionAdapter(List<NameChangeRecord> nameCorrections, Context context) {
        this.nameCorrections = nameCorrections;
        this.context = context;
    }

    private List<NameChangeRecord> nameCorrections;
    Context context;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * This is shared mutable state. serialNumber is written by the row listeners and read by
     * deleteNameCorrection. The encrypted strings are written there and read later by getParams,
     * when Volley builds the body.
     */
    String serviceIv, initHash, memberKeys, initKey, serialNumber, rcNumber, encryptedRcNo, encryptedActivity, correctedApplicationNumber, encryptedApplNo, encryptedSerialNo;
    String oldMalayalamName, newMalayalamName, changeReason, englishOld, englishNew;
    /**
     * This is the plaintext that is encrypted into the "activity" parameter of the delete request.
     */
    String activityName = "deleteData";

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return nameCorrections == null ? 0 : nameCorrections.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(NameCorrectionViewHolder holder, final int position) {
        // Declared final so that both click listeners below keep this exact record.
        final NameChangeRecord record = nameCorrections.get(position);
        holder.oldMalayalamText.setText(record.getMalayalamOld());
        holder.newMalayalamText.setText(record.getMalayalamNew());
        holder.oldEnglishText.setText(record.getEnglishOld());
        holder.newEnglishText.setText(record.getEnglishNew());
        ImageView imageView = holder.imageView2;

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // These writes replace the shared adapter fields, so serialNumber
                            // afterwards refers to whichever row was tapped last, for edit or
                            // delete.
                            serialNumber = record.getSerialNumber();
                            oldMalayalamName = record.getMalayalamOld();
                            newMalayalamName = record.getMalayalamNew();
                            englishOld = record.getEnglishOld();
                            englishNew = record.getEnglishNew();
                            changeReason = record.getChangeReason();

                            Intent intent = new Intent("NameCorrection");
                            intent.putExtra("serialNumberText", serialNumber);
                            intent.putExtra("oldMalayalamName", oldMalayalamName);
                            intent.putExtra("malayalamNew", newMalayalamName);
                            intent.putExtra("englishOld", englishOld);
                            intent.putExtra("englishNew", englishNew);
                            intent.putExtra("changeReason", changeReason);
                            intent.putExtra("setEditString", "1");

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Only receivers registered in this process through
                            // LocalBroadcastManager for the "NameCorrection" action get these
                            // extras.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        }
                    });

        // The listener keeps the bind-time position, and deleteNameCorrection looks up the record
        // at that index in the current list.
        holder.deleteLayout.setOnClickListener(new NameDeleteClickListener(this, record, position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        // onCreateViewHolder therefore runs for each new position and rereads the preferences each
        // time.
        return position;
    }

    @Override
    public NameCorrectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_corrected_name, parent, false);
        NameCorrectionAdapter.NameCorrectionViewHolder genericViewHolder = new NameCorrectionAdapter.NameCorrectionViewHolder(view);
        /*initializing progress dialog*/
        progressDialog = new ProgressDialog(parent.getContext());
        // An absent key comes back as the string "Error", and that text is what
        // deleteNameCorrection would encrypt and send.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String servcKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rcNumber = prefs.getString("rc_no", "Error");
        correctedApplicationNumber = prefs.getString("corrected_appli_number","Error");

        return genericViewHolder;
    }


    /**
     * Looks up the row's four name texts and its edit and delete areas once, when the holder is
     * created.
     */
    class NameCorrectionViewHolder extends RecyclerView.ViewHolder {
        public TextView oldMalayalamText, newMalayalamText, oldEnglishText, newEnglishText;
        public LinearLayout deleteLayout, editLayout;
        public ImageView imageView2;

        public NameCorrectionViewHolder(View view) {
            super(view);
            oldMalayalamText = (TextView) view.findViewById(R.id.malyalamOld);
            newMalayalamText = (TextView) view.findViewById(R.id.malayalamNew);
            oldEnglishText = (TextView) view.findViewById(R.id.englishOld);
            newEnglishText = (TextView) view.findViewById(R.id.englishNew);

            deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
            editLayout = (LinearLayout) view.findViewById(R.id.editLayout);
            Spinner spinnerAllMember = (Spinner) view.findViewById(R.id.spinnerAllMember);
            TextView tvNameInMalayalam = (TextView) view.findViewById(R.id.nameInMal);

        }
    }

    /**
     * Sends an encrypted POST that deletes the name correction at position. It requires that
     * onCreateViewHolder has run, so that prefs, serviceIv, rcNumber and
     * correctedApplicationNumber are set. It also requires serialNumber to hold the target's
     * serial number and position to lie inside the list, otherwise get throws
     * IndexOutOfBoundsException.
     */
    public void deleteNameCorrection(final int position) {
        // The key is read fresh on every call because each successful response replaces it.
        memberKeys = prefs.getString("member_keys", "Error");
        // The record is kept so that the response can remove it by equality, even if positions
        // shifted while the request was pending.
        final NameChangeRecord target = nameCorrections.get(position);

        // every request parameter is encrypted with the stored member key
        try {
            // The same IV and key are used for all four values, and NO_WRAP keeps line breaks out
            // of the form fields.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    activityName.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    rcNumber.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    correctedApplicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    serialNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {

            // If an encryption throws, no request is sent.
            e.printStackTrace();
            return;
        }

        // The dialog is shown only after encryption succeeded, so the early return never leaves a
        // dialog open.
        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();

        // A fresh queue is made for each delete, and both callbacks stop it once the single
        // request finishes.
        RequestQueue mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.nameCorrectionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissing and stopping before parsing means a parse failure still leaves the
                // screen usable.
                progressDialog.cancel();
                mRequestQueue.stop();

                try {
                    // A status other than "success" after trimming does nothing. A missing
                    // "status" or "initKey" throws JSONException, which is only printed. If
                    // "initKey" is missing, the toast has already shown but the key and list stay
                    // unchanged.
                    JSONObject jObject = new JSONObject(response);
                    String stat = (jObject.getString("status")).trim();
                    if (stat.equals("success")) {
                        Toast.makeText(context.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();

                        // The server supplies the key for the next request. apply writes it to
                        // disk asynchronously but updates the in-memory preferences at once, so
                        // the next call's read sees it.
                        initKey = jObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor keyEditor = prefs.edit();
                        keyEditor.putString("member_keys", initKey);
                        keyEditor.apply();

                        // indexOf relies on NameChangeRecord equality; -1 means the record is
                        // already gone, and nothing is removed.
                        int index = nameCorrections.indexOf(target);
                        if (index >= 0) {
                            nameCorrections.remove(index);
                            notifyItemRemoved(index);
                            // Rebinding from index onward gives the remaining rows listeners with
                            // their shifted positions. For example, removing index 1 of 5 rebinds
                            // the rows now at 1, 2 and 3.
                            notifyItemRangeChanged(index, nameCorrections.size());
                        }

                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is
                        // not an Activity.
                        Intent intent = new Intent(context.getApplicationContext(), NameCorrectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the same cleanup as on success, so the progress dialog never stays up
                // after a failure.
                progressDialog.cancel();
                mRequestQueue.stop();

                Log.e("getsystemErrorResponse", error.toString());
                // Only TimeoutError errors show the timeout toast; NetworkError and all others are only
                // logged.
                if (error instanceof NetworkError) {

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo", encryptedApplNo);
                params.put("serialNo", encryptedSerialNo);

                return params;
            }

        };
        // The timeout is 5000 ms with one retry and a multiplier of 1.0. Volley adds timeout ×
        // multiplier before the retry, so the attempts wait 5 s and then 10 s before TimeoutError
        // reaches the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

        mRequestQueue.add(stringRequest);

    }

}
