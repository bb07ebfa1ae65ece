/*
 * Lists edited form records, with each row showing a name and a new value plus edit and delete
 * buttons. Edit sends the record's fields as a local broadcast, "GeneralActivityEdited". Delete
 * opens a confirmation dialog. On YES, sendDeleteRequest AES-encrypts the request values with the
 * stored IV and member key and POSTs them with Volley to generalDetailsUrl. On success it saves
 * the returned initKey as the new member key, removes the row and starts GeneralActivity. State is
 * shared through fields. onCreateViewHolder loads the IV, init hash and rcNo and creates the
 * progress dialog. DeleteClickListener sets paramCode and memberId. So a holder must have been
 * created and the delete button clicked before sendDeleteRequest runs.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.GeneralActivity;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.FormRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralEditedAdapter extends RecyclerView.Adapter<GeneralEditedAdapter.GeneralEditedViewHolder> {

    private List<FormRecord> items;
    /**
     * Edit and delete clicks overwrite these fields, so they hold the values of the row clicked
     * last. sendDeleteRequest reads paramCode and memberId from here.
     */
    String paramName, paramCode, paramValue,paramValue1,paramValue2,paramValue3, memberId, memberName, paramChangeReason;
    SharedPreferences preferences;
    String servcIv, memberKeys;
    ProgressDialog progressDialog;
    Context context;
    /**
     * The enc fields are filled by sendDeleteRequest and read later, when Volley calls getParams.
     * zeroCode, cCode and fCode are the plain values encrypted into slNo and the attribute, chosen
     * by paramCode.
     */
    String applNo,initKey, encActivity,encInitHash, encParameterCode, encAttribute, encSlNo, zeroCode = "0", cCode = "C", fCode = "F", rcNo,encRcNo, encApplNo, deleteAction = "DelData", editFlag="1";
    public GeneralEditedAdapter(List<FormRecord> itemList, Context context, String applNo ) {
        this.items = itemList;
        this.context = context;
        this.applNo=applNo;
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != items ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final GeneralEditedViewHolder holder, final int position) {
        final FormRecord record = items.get(position);
        // The row title comes from getCode, and the value shown comes from getCategory.
        holder.parameterNameText.setText(record.getCode());
        if (record.getStatus().equals("1")) {
            String dateIn = record.getCategory();
            SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");



            // The parsed date is not used; only parse failures are logged.
            try {
                output.parse(dateIn);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Single-letter answers are expanded: "Y" becomes Yes and "N" becomes No. Any other
        // category, such as a date, is shown unchanged.
        if (record.getCategory().equals("Y")) {
            holder.newValueText.setText("Yes");
        } else if (record.getCategory().equals("N")) {
            holder.newValueText.setText("No");

        } else  {
            holder.newValueText.setText(record.getCategory());
        }

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Copies this row's record into the adapter fields and the intent, so the receiver
                // can open the value for editing.
                Intent intent = new Intent("GeneralActivityEdited");
                paramName = record.getCode();
                paramCode = record.getStatus();
                paramValue = record.getCategory();
                paramValue1 = record.getReference();
                paramValue2= record.getRemarks();
                // paramValue3 is read and sent only for status "14". For other statuses the field
                // keeps any earlier value, but it is not put in the intent.
                if(record.getStatus().equals("14")) {
                    paramValue3 = record.getTitle();
                }
                memberId = record.getDetail();
                memberName = record.getNotes();
                paramChangeReason = record.getSummary();
                intent.putExtra("paramName", paramName);
                intent.putExtra("paramCode", paramCode);
                intent.putExtra("paramValue", paramValue);
                intent.putExtra("paramChangeReason", paramChangeReason);

                intent.putExtra("paramValue1", paramValue1);
                intent.putExtra("paramValue2", paramValue2);
                intent.putExtra("memberId", memberId);
                intent.putExtra("memberName", memberName);
                intent.putExtra("setEditString",editFlag);
                if(record.getStatus().equals("14")) {
                    intent.putExtra("paramValue3", paramValue3);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        // Each bind builds a new listener that captures this record and the current position. The
        // position is refreshed by the rebind that follows a removal.
        holder.deleteLayout.setOnClickListener(new DeleteClickListener(GeneralEditedAdapter.this,record,position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Couples a row's record and position to the adapter, so the confirmation dialog can reach
     * both through DeleteConfirmListener.
     */
    class DeleteClickListener implements View.OnClickListener {
        final GeneralEditedAdapter adapter;
        final FormRecord record;
        final int position;

        DeleteClickListener(GeneralEditedAdapter adapter, FormRecord record, int position) {

            this.adapter = adapter;
            this.record = record;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // These values must be written before the dialog opens, because sendDeleteRequest
            // reads paramCode and memberId from the adapter, not from the record.
            adapter.paramCode = record.getStatus();
            adapter.memberId = record.getDetail();
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm Delete...?");
            builder.setMessage("Are you sure you want delete?");
            builder.setPositiveButton("YES", new DeleteConfirmListener(this));
            // NO only closes the dialog, and no request is sent.
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Caches the title and value texts and the edit and delete button layouts for one row.
     */
    class GeneralEditedViewHolder extends RecyclerView.ViewHolder {
        public TextView parameterNameText, newValueText;
        public LinearLayout editLayout,deleteLayout;

        public GeneralEditedViewHolder(View convertView) {
            super(convertView);
            parameterNameText = (TextView) convertView.findViewById(R.id.parameterNames);
            newValueText = (TextView) convertView.findViewById(R.id.newValue);
            TextView valueText = (TextView) convertView.findViewById(R.id.gasCompny);
            editLayout = (LinearLayout) convertView.findViewById(R.id.btnGeneralDetailsEdit);
            deleteLayout = (LinearLayout) convertView.findViewById(R.id.btngeneralDelete);

        }
    }

    /**
     * Each call replaces progressDialog and rereads servcIv, encInitHash and rcNo. If a key is
     * missing, "Error" is used. sendDeleteRequest depends on these values being loaded here.
     */
    @Override
    public GeneralEditedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_general_edited, parent, false);
        GeneralEditedViewHolder viewHolder = new GeneralEditedViewHolder(itemView);
        progressDialog = new ProgressDialog(parent.getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
         preferences.getString("member_keys","Error");
         servcIv = preferences.getString("servc_iv", "Error");
         encInitHash=preferences.getString("servc_init_hash","Error");
         rcNo=preferences.getString("rc_no", "Error");

        return viewHolder;
    }
    /**
     * Encrypts every form value with servcIv and the current member_keys. NO_WRAP keeps the
     * encoded values free of line breaks.
     */
    public void sendDeleteRequest(final int position) {
        // The key is read fresh on each delete, because a successful delete replaces member_keys
        // with the initKey returned by the server.
        memberKeys = preferences.getString("member_keys", "Error");
        // The record object is captured now so the response can find it with indexOf, even if rows
        // have shifted while the request was pending.
        final FormRecord target = items.get(position);
        try {

            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), deleteAction.getBytes()), Base64.NO_WRAP);

            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encParameterCode = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), paramCode.getBytes()), Base64.NO_WRAP);
            encApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), applNo.getBytes()), Base64.NO_WRAP);
            // Codes "1" to "4" send the member's id as slNo and "F" as the attribute. Any other
            // code sends "0" and "C". For example, paramCode "3" sends memberId and F, while "14"
            // sends 0 and C.
            if(paramCode.equals("1") || paramCode.equals("2") || paramCode.equals("3") || paramCode.equals("4")) {
                encSlNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), memberId.getBytes()), Base64.NO_WRAP);
                encAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), fCode.getBytes()), Base64.NO_WRAP);
            } else {
                encSlNo = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), zeroCode.getBytes()), Base64.NO_WRAP);
                encAttribute = Base64.encodeToString(CryptoUtils.aesEncrypt(servcIv.getBytes(), memberKeys.getBytes(), cCode.getBytes()), Base64.NO_WRAP);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        progressDialog.setMessage(context.getString(R.string.Delete));
        progressDialog.show();

        // A new queue is made for each delete and stopped in both callbacks once the single
        // request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        Request<String> updateStringRequest = new StringRequest(Request.Method.POST
                , ApiUrls.generalDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                requestQueue.stop();
                Log.e("GeneralDeleteRsp", response.toString());
                try {
                    JSONObject Jobject = new JSONObject(response);
                    String responseStatus = Jobject.getString("status").trim();
                    // Only the statuses "success" and "deleted" change anything. Any other status
                    // just dismisses the progress dialog.
                    if (responseStatus.equals("success")|| responseStatus.equals("deleted")) {


                        Toast.makeText(context.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        // If initKey is absent, a JSONException skips the key update, the row
                        // removal and the restart, after the toast has already shown.
                        initKey = Jobject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", initKey);
                        editor.apply();

                        // A negative index means the record is no longer in the list, so nothing
                        // is removed. The range-changed call rebinds the rows from index onward,
                        // which refreshes the positions their delete listeners captured.
                        int index = items.indexOf(target);
                        if (index >= 0) {
                            items.remove(index);
                            notifyItemRemoved(index);
                            notifyItemRangeChanged(index, items.size());
                        }


                        // After the list is updated, GeneralActivity is started as a new task from
                        // the application context.
                        Intent intent1 = new Intent(context.getApplicationContext(), GeneralActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.cancel();
                requestQueue.stop();
                Log.e("getsystemErrorResponse", volleyError.toString());
                // Only a TimeoutError shows a toast. Every other error is just logged after the
                // dialog closes.
                if (!(volleyError instanceof NetworkError) && volleyError instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(), "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", encActivity);
                params.put("initHash", encInitHash);
                params.put("atriBute", encAttribute);
                params.put("slNO", encSlNo);
                params.put("rcNo", encRcNo);
                params.put("applNo", encApplNo);
                params.put("parameterCode", encParameterCode);
                params.put("slNo", encSlNo);
                params.put("rcNo", encRcNo);
                params.put("applNo", encApplNo);
                params.put("parameterCode", encParameterCode);


                return params;
            }
        };
        // Volley waits 5 seconds, then retries once. With a backoff multiplier of 1.0 it adds the
        // current timeout to itself, so the retry may wait up to 10 seconds.
        int socketTimeout = 5000;// 5 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        updateStringRequest.setRetryPolicy(policy);
        requestQueue.add(updateStringRequest);
    }
}
