/*
 * Lists household members whose residential (NRI) status is being changed and lets the user edit
 * or delete each entry. The edit area broadcasts the member's serial number, name, reason and NRI
 * flag locally under "ChangeResidential". The delete area goes through DeleteClickListener and
 * ConfirmDeleteListener to deleteMember. onCreateViewHolder loads the IV, hash and card number
 * from default shared preferences, and the click listeners set serialNumber, so both must happen
 * before deleteMember runs. A successful delete saves the server's new key as "member_keys",
 * removes the row and starts ChangeResidentialStatus.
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
import in.gov.telvolix.enterationcard.ChangeResidentialStatus;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.MemberEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResidentialMemberAdapter extends RecyclerView.Adapter<ResidentialMemberAdapter.ResidentialViewHolder> {

    /**
     * applicationNumber comes from the caller rather than from preferences and is sent, encrypted,
     * as "applNo".
     */
    public ResidentialMemberAdapter(List<MemberEntry> members, Context context, String applicationNumber) {
        this.members = members;
        this.context = context;
        this.applicationNumber = applicationNumber;
    }

    private List<MemberEntry> members;
    Context context;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * serialNumber is written by the row listeners and read by deleteMember; the other strings are
     * filled from preferences in onCreateViewHolder.
     */
    String serviceIv, initHash, memberKeys, initKey, serialNumber, rcNumber, applicationNumber;
    /**
     * These are filled by deleteMember and read later by getParams, when Volley builds the body.
     */
    String encryptedActivity,encryptedRcNo,encryptedApplNo,encryptedSerialNo,encryptedFunCode;
    /**
     * This plaintext function code is encrypted into the "funCode" parameter.
     */
    String funCode = "18";
    String name,nriStatus;
    /**
     * This plaintext is encrypted into the "activity" parameter.
     */
    String activityName="delete_selectedMember";
    /**
     * Sent as "setEditString" with every edit broadcast.
     */
    String editFlag="1";



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return members == null ? 0 : members.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a row is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(ResidentialViewHolder holder, final int position) {
        // Declared final so the listeners below act on this exact member.
        final MemberEntry member =  members.get(position);
        holder.memberNameText.setText(member.getName());
        // Only an exact "Y" shows yes. Any other value, such as "y" or "", shows no, and a null
        // status would throw NullPointerException here.
        if(member.getNriStatus().equals("Y"))
        {
            holder.nriStatusText.setText(R.string.yes);
        }
        else
        {
            holder.nriStatusText.setText(R.string.no);
        }

        holder.changeReasonText.setText(member.getReason());
        // The bind-time position travels through the dialog chain into deleteMember.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,member,position));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These overwrite the shared fields, so serialNumber now refers to this member for
                // any later delete.
                serialNumber = member.getSerialNumber();
                name =  member.getName();
                nriStatus = member.getNriStatus();

                Intent intent = new Intent("ChangeResidential");
                intent.putExtra("serialNumberText",serialNumber);
                intent.putExtra("getName",member.getName());
                intent.putExtra("getReason",member.getReason());
                intent.putExtra("getNriStatus",member.getNriStatus());
                intent.putExtra("setEditString",editFlag);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only receivers registered in this process with LocalBroadcastManager for
                // "ChangeResidential" receive these extras.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so onCreateViewHolder runs for each new position
        // and reloads the preferences.
        return position;
    }

    @Override
    public ResidentialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_changeresidential_member, parent, false);
        ResidentialViewHolder genericViewHolder = new ResidentialViewHolder(view);
        /*initializing progress dialog*/
        progressDialog = new ProgressDialog(parent.getContext());
        // Absent keys yield the string "Error", which deleteMember would then encrypt and send.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String servcKey = prefs.getString("member_keys", "Error");
        serviceIv = prefs.getString("servc_iv", "Error");
        initHash = prefs.getString("servc_init_hash", "Error");
        rcNumber = prefs.getString("rc_no", "Error");

        return genericViewHolder;
    }

    /**
     * Sends an encrypted POST that deletes the member at position. It needs prefs and serviceIv
     * from onCreateViewHolder, serialNumber set by a row listener, and a position inside the list,
     * otherwise get throws IndexOutOfBoundsException.
     */
    public void deleteMember(final int position) {
        // The key is reread on every call because each successful response replaces it.
        memberKeys = prefs.getString("member_keys", "Error");
        // The member is kept so the response removes it by equality, even if positions shifted
        // meanwhile.
        final MemberEntry target = members.get(position);

        // every request parameter is encrypted with the stored member key
        try {
            // The same IV and key are used for all five values, and NO_WRAP keeps the Base64 free
            // of line breaks.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    activityName.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    funCode.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    rcNumber.getBytes()), Base64.NO_WRAP);
            encryptedApplNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    applicationNumber.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKeys.getBytes(),
                    serialNumber.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {

            // If an encryption throws, no request is queued.
            e.printStackTrace();
            return;
        }

        // The dialog is only shown once every value has been encrypted.
        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();

        // A new queue is made per delete, and both callbacks stop it after the single response.
        RequestQueue mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.residenceStatusUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Cleanup runs before parsing, so a JSONException still leaves the dialog
                // dismissed.
                progressDialog.cancel();
                mRequestQueue.stop();

                try {
                    // A trimmed status other than "success" is ignored. A missing "status" or
                    // "initKey" throws JSONException, which is only printed.
                    JSONObject jObject = new JSONObject(response);
                    String stat = (jObject.getString("status")).trim();
                    if (stat.equals("success")) {
                        Toast.makeText(context.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();

                        // apply updates the in-memory preferences immediately, so the next
                        // deleteMember encrypts with this new key.
                        initKey = jObject.getString("initKey");
                        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor keyEditor = prefs.edit();
                        keyEditor.putString("member_keys", initKey);
                        keyEditor.apply();

                        // indexOf uses MemberEntry equality; -1 skips the removal.
                        int index = members.indexOf(target);
                        if (index >= 0) {
                            members.remove(index);
                            notifyItemRemoved(index);
                            // Rebinding from index refreshes the positions stored in the following
                            // rows' listeners.
                            notifyItemRangeChanged(index, members.size());
                        }

                        // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that
                        // is not an Activity.
                        Intent intent = new Intent(context.getApplicationContext(), ChangeResidentialStatus.class);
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
                // This mirrors the success cleanup, so the dialog and queue are closed on failure
                // too.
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
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo", encryptedApplNo);
                params.put("serialNo", encryptedSerialNo);

                return params;
            }

        };
        // Two attempts are made, with 5 s and then 10 s timeouts, because Volley adds timeout ×
        // 1.0 before the single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

        mRequestQueue.add(stringRequest);

    }

    /**
     * Resolves the name, NRI status, reason, delete and edit views once per created holder.
     */
    class ResidentialViewHolder extends RecyclerView.ViewHolder {
        public TextView memberNameText,nriStatusText;
        public TextView changeReasonText;
        public LinearLayout deleteButton,editButton;
        public ResidentialViewHolder(View view) {
            super(view);
            memberNameText = (TextView) view.findViewById(R.id.getMember);
            nriStatusText = (TextView) view.findViewById(R.id.nristatus);
            changeReasonText = (TextView) view.findViewById(R.id.changeReason);
            deleteButton = (LinearLayout) view.findViewById(R.id.btnResidentialDelete);
            editButton = (LinearLayout) view.findViewById(R.id.btnResidentialEdit);

        }
    }
}
