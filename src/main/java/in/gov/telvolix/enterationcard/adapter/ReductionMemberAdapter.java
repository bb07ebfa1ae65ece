/*
 * Lists members marked for reduction as RecyclerView rows showing name, destination state,
 * destination place and reason, each with edit and delete controls. Edit sends the row's values in
 * a local broadcast with action "ReductionMember". Delete, after confirmation, posts an encrypted
 * delete request to the reduction-member endpoint using the application number given to the
 * constructor. The IV, init hash and ration card number are loaded from preferences in
 * onCreateViewHolder, and the member key is read fresh in deleteMember. A "success" reply stores
 * the rotated key, drops the row, clears "bankHolderStatus" and starts ReductionMember again. Any
 * other outcome shows a failure toast.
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
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.ReductionMember;
import in.gov.telvolix.enterationcard.h.ReducedMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers share state through the fields below: the delete click sets serialNumber, and
 * deleteMember fills the enc* values that getParams later sends.
 */
public class ReductionMemberAdapter extends RecyclerView.Adapter<ReductionMemberAdapter.ReductionViewHolder> {

    /**
     * The list is the caller's own reference, so a confirmed delete shortens the caller's list
     * too.
     */
    private List<ReducedMember> items;
    Context context;
    /**
     * serialNumber and the destination and reason fields are overwritten by each edit or delete
     * click before being used.
     */
    String rationCardNo,serialNumber,applicationNo,memberKeys,memberName,destState,destPlace,reason,newMemberKeys;
    /**
     * deleteAction is the plain text encrypted into the "activity" parameter. editString is sent
     * as "setEditString" on each edit broadcast.
     */
    String encRationCardNo, encSerialNo, encApplicationNo,encActivity,deleteAction="deleteData",editString="1";
    String initVector, initHash;
    ProgressDialog progressDialog;
    SharedPreferences preferences;

    /**
     * The application number is fixed for the adapter's lifetime and used in every delete request.
     */
    public ReductionMemberAdapter(List<ReducedMember> items, Context context, String applicationNo) {
        this.items = items;
        this.context = context;
        this.applicationNo = applicationNo;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items == null) ?  0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when a row above is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(final ReductionViewHolder holder, final int position) {

        final ReducedMember item = items.get(position);

        holder.memberNameText.setText(item.getMemberName());
        // Both detail layouts are made visible again before the checks, so a holder hidden by
        // earlier data shows them when the current data is complete.
        holder.destStateLayout.setVisibility(View.VISIBLE);
        holder.destPlaceLayout.setVisibility(View.VISIBLE);

        // Compares against the text "null", not a Java null. A match hides both the state and
        // place layouts, not only the state one.
        if (item.getDestState().equals("null")){
            holder.destStateText.setText("N/A");
            holder.destStateLayout.setVisibility(View.GONE);
            holder.destPlaceLayout.setVisibility(View.GONE);
        }else {
            holder.destStateText.setText(item.getDestState());
        }

        // An empty place also hides both layouts, so the two rows appear only when the state is
        // not "null" and the place is not empty. For example, state "X" with place "" shows
        // neither.
        if (item.getDestPlace().equals("")){
            holder.destPlaceText.setText("N/A");
            holder.destPlaceLayout.setVisibility(View.GONE);
            holder.destStateLayout.setVisibility(View.GONE);
        }else {
            holder.destPlaceText.setText(item.getDestPlace());
        }
        holder.reasonText.setText(item.getReason());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The serial number goes into the shared field before the dialog opens. Opening
                // another row's dialog first replaces it.
                serialNumber = item.getSerialNo();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                alertDialog.setTitle("Confirm Delete...?");
                alertDialog.setMessage("Are you sure you want delete?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The position is taken when YES is pressed. NO_POSITION means the row has
                        // left the adapter, so no delete is sent.
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            deleteMember(pos);
                        }
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                serialNumber = item.getSerialNo();
                memberName = item.getMemberName();
                destPlace = item.getDestPlace();
                destState = item.getDestState();
                reason = item.getReason();

                // The action and the keys "getName" and "getReason" differ from those in
                // ProfessionChangeAdapter, so each needs its own receiver.
                Intent pushNotification = new Intent("ReductionMember");
                pushNotification.putExtra("serialNumberText", serialNumber);

                pushNotification.putExtra("getName", memberName);
               pushNotification.putExtra("destPlace", destPlace);
                pushNotification.putExtra("destState", destState);
                pushNotification.putExtra("getReason", reason);
                pushNotification.putExtra("setEditString", editString);
                pushNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Delivered only inside this app process, to receivers registered for
                // "ReductionMember".
                LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position and
        // onCreateViewHolder runs for each new row.
        return position;
    }

    @Override
    public ReductionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reduced_members, parent, false);
        final ReductionViewHolder viewHolder = new ReductionViewHolder(v);

        // A new dialog is made per holder, and deleteMember uses whichever one was created last.
        progressDialog = new ProgressDialog(parent.getContext());
        // Missing preference keys fall back to the literal "Error". These are re-read every time a
        // holder is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String initKey = preferences.getString("member_keys", "Error");
        initVector = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        rationCardNo = preferences.getString("rc_no", "Error");


        return viewHolder;
    }

    /**
     * Caches the row's text views, the two clickable LinearLayouts and the layouts that can be
     * hidden.
     */
    class ReductionViewHolder extends RecyclerView.ViewHolder {

        public TextView memberNameText,destStateText, destPlaceText, reasonText;
        public LinearLayout deleteButton, editButton, destStateLayout,destPlaceLayout;

        public ReductionViewHolder(View itemView) {
            super(itemView);

            memberNameText = itemView.findViewById(R.id.memberNames);
            destStateText = itemView.findViewById(R.id.destState);
            destPlaceText = itemView.findViewById(R.id.destPlace);
            reasonText = itemView.findViewById(R.id.reasonChange);
            deleteButton = itemView.findViewById(R.id.btnReductionDelete);
            editButton = itemView.findViewById(R.id.btnReductionEdit);
            destStateLayout = itemView.findViewById(R.id.destStateLayout);
            destPlaceLayout = itemView.findViewById(R.id.destPlaceLayout);

        }
    }

    /**
     * Builds the encrypted parameters, shows progress and sends one POST on a new queue. The list
     * and preferences change only on a "success" reply.
     */
    public void deleteMember(final int pos_){

        // Read fresh on each call because a successful delete replaces "member_keys" with the
        // server's new key.
        memberKeys = preferences.getString("member_keys", "Error");
        // The item object is kept so the response can locate it with indexOf, independent of
        // positions that moved meanwhile.
        final ReducedMember target = items.get(pos_);

        // request values are encrypted with the stored IV and the current member key
        try {

            // Each value is encrypted with the same IV and key and Base64-encoded without line
            // breaks before being sent as a form field.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(initVector.getBytes(), memberKeys.getBytes(), deleteAction.getBytes()), Base64.NO_WRAP);
            encRationCardNo = Base64.encodeToString(CryptoUtils.aesEncrypt(initVector.getBytes(), memberKeys.getBytes(), rationCardNo.getBytes()), Base64.NO_WRAP);
            encApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(initVector.getBytes(), memberKeys.getBytes(),applicationNo.getBytes()), Base64.NO_WRAP);
            encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(initVector.getBytes(), memberKeys.getBytes(),serialNumber.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception ex){
            // Any encryption error stops here, before the dialog or a network call, and shows a
            // short failure toast.
            ex.printStackTrace();
            Toast.makeText(context.getApplicationContext(),"Unable to delete. Please try again.",Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();

        // A fresh queue per delete. Both listeners stop it after the one request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        StringRequest stringReq= new StringRequest(Request.Method.POST, ApiUrls.reductionMemberUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Cancelled before parsing, so the dialog closes whatever the body
                        // contains.
                        progressDialog.cancel();
                        requestQueue.stop();
                        Log.e("NameDeleteResponse", "response received");

                        try {
                            JSONObject jresponse = new JSONObject(response);

                            // Only a trimmed "success" status deletes. Every other status falls to
                            // the failure toast in the else branch.
                            if (jresponse.getString("status").trim().equals("success")){

                                Toast.makeText(context.getApplicationContext(),"Deleted Successfully",Toast.LENGTH_SHORT).show();

                                // If "initKey" is missing, the JSONException handler runs after
                                // the success toast, so the user sees both messages and nothing
                                // else changes.
                                newMemberKeys = jresponse.getString("initKey");

                                preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("member_keys", newMemberKeys);
                                editor.apply();
                                // remove the item within array at position
                                int index = items.indexOf(target);
                                // -1 means the item is already gone, so removal and notification
                                // are skipped.
                                if (index >= 0) {
                                    items.remove(index);
                                    // notify the item removed by position
                                    notifyItemRemoved(index);
                                    // Later rows are rebound so that positions match the shorter
                                    // list. For example, removing index 0 of 3 rows rebinds the
                                    // remaining 2.
                                    notifyItemRangeChanged(index,items.size());
                                }
                                // commit() writes synchronously, so "bankHolderStatus" is cleared
                                // before ReductionMember starts.
                                preferences.edit().remove("bankHolderStatus").commit();
                                Intent intent=new Intent(context.getApplicationContext(), ReductionMember.class);
                                // NEW_TASK lets the application-level context start the activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            } else {
                                Toast.makeText(context.getApplicationContext(),"Unable to delete. Please try again.",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or lacks "status" or "initKey", ends here
                            // with the same failure toast.
                            Toast.makeText(context.getApplicationContext(),"Unable to delete. Please try again.",Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                requestQueue.stop();
                Log.e("getsystemErrorResponse",error.toString());
                // Timeouts skip the generic toast and get their own below, so one message appears
                // per error.
                if (!(error instanceof TimeoutError)) {
                    Toast.makeText(context.getApplicationContext(),"Unable to delete. Please try again.", Toast.LENGTH_LONG).show();
                }
                if (error instanceof NetworkError) {
                }else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> getParams = new HashMap<>();

                getParams.put("activity",encActivity);
                getParams.put("initHash",initHash);
                getParams.put("rcNo",encRationCardNo);
                getParams.put("applNo",encApplicationNo);
                getParams.put("serialNo",encSerialNo);
                return getParams;
            }
        };
        // 5000 ms first attempt and one retry. With backoff 1.0 the retry waits 10000 ms, about 15
        // s in total.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.f));
        requestQueue.add(stringReq);
    }
}
