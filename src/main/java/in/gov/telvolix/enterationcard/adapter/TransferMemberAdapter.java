/*
 * Lists the members queued for transfer, showing each one's name and destination. The edit button
 * sends that row's details in a local "TransferEdit" broadcast. The delete button asks for
 * confirmation and then posts an AES-encrypted delete request. On success it stores the key from
 * the reply for the next request, removes the row and opens the TransferMembers screen. The delete
 * click records the serial number in a field that sendDeleteRequest reads, and onCreateViewHolder
 * must run first to load the preferences, IV, hash and card number it uses.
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
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.TransferMembers;
import in.gov.telvolix.enterationcard.h.TransferMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferMemberAdapter extends RecyclerView.Adapter<TransferMemberAdapter.TransferViewHolder> {

    /**
     * Held by reference, so removing a row after a delete also changes the caller's list.
     */
    private List<TransferMember> members;

    Context context;
    String memberKeys,responseInitKey;
    /**
     * Plain values that are encrypted and sent as funCode and activity in the delete request.
     */
    String funCode = "22", deleteActivityName = "deleteMember";
    String encActivity, encRcNo, encFunCode, encSerialNo, encApplicationNo;
    String serviceInitHash, serviceIv,rcNo;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Shared by all rows; each click overwrites these with the clicked row's values.
     */
    String serialNumber,memberName,destinationTso,changeReason,destTsoCode,applicationNo;


    /**
     * The application number is fixed for the adapter's lifetime and is sent encrypted with every
     * delete.
     */
    public TransferMemberAdapter(List<TransferMember> dataSet,Context context,String ApplNo) {
        members=dataSet;
        this.context=context;
        applicationNo=ApplNo;

    }

    class TransferViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText,destinationText;
        public LinearLayout editButton, deleteButton;

        public TransferViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.getTransferMemberName);
            destinationText=view.findViewById(R.id.getDestinationTso);
            editButton = view.findViewById(R.id.btnTransferEdit);
            deleteButton = view.findViewById(R.id.btnTransferDelete);
        }
    }

    @Override
    public int getItemCount() {
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(TransferViewHolder holder, final int position) {
        // Captured so the click listeners act on this row's data, not on whatever is bound later.
        final TransferMember data = members.get(position);

        holder.nameText.setText(data.getMemberName());
        holder.destinationText.setText(data.getDestinationTso());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // sendDeleteRequest encrypts this field, not the serial of the row it looks up by
                // position, so the two agree only while this click is the latest.
                serialNumber= data.getSerialNumber();

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Confirm Delete...?");
                builder.setMessage("Are you sure you want delete?");

                // The delete is sent only after YES is chosen; NO just closes the dialog.
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendDeleteRequest(position);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same values are also kept in fields, but only the broadcast carries them to
                // the screen that edits the transfer.
                serialNumber = data.getSerialNumber();
                memberName=   data.getMemberName();
                destinationTso=  data.getDestinationTso();
                changeReason=  data.getChangeReason();
                destTsoCode=  data.getDestTsoCode();

                Intent sendTransferActivity = new Intent("TransferEdit");
                sendTransferActivity.putExtra("serialNumberText", serialNumber);
                sendTransferActivity.putExtra("memberName", memberName);
                sendTransferActivity.putExtra("destinationTso", destinationTso);
                sendTransferActivity.putExtra("changeReason", changeReason);
                sendTransferActivity.putExtra("destTsoCode", destTsoCode);
                sendTransferActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only receivers inside this app registered for "TransferEdit" get the row's
                // details.
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendTransferActivity);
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
        // Every position gets its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfermember_grid, parent, false);

        TransferViewHolder viewHolder = new TransferViewHolder(itemView);

        //Get SharedPreferences
        progressDialog = new ProgressDialog(parent.getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        rcNo = preferences.getString("rc_no", "Error");

        return viewHolder;
    }
//Volley Delete Request
    public void sendDeleteRequest(final int postion) {
        // Read again because each successful delete stores a new key under this name.
        memberKeys = preferences.getString("member_keys", "Error");
        // The row object is captured now so the reply can find it even if positions have shifted
        // by then.
        final TransferMember target = members.get(postion);

        // Each value is AES-encrypted with the stored IV and key and then Base64-encoded with
        // NO_WRAP; any failure shows a toast and sends nothing.
        try{
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),deleteActivityName.getBytes()),Base64.NO_WRAP);
            encRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),rcNo.getBytes()),Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),funCode.getBytes()),Base64.NO_WRAP);
            encApplicationNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),applicationNo.getBytes()),Base64.NO_WRAP);
            encSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),serialNumber.getBytes()),Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Unable to delete member", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into locals because Volley calls getParams later, when another delete may already
        // have overwritten the fields.
        final String reqActivity = encActivity, reqRcNo = encRcNo, reqFunCode = encFunCode, reqSerialNo = encSerialNo, reqApplicationNo = encApplicationNo;

        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();
        // A new queue is made for each delete, and both callbacks stop it after the reply.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.transferMemberUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.cancel();
                queue.stop();
                // The response carries the next key, so only its size is logged
                Log.e("TransfereleteResponse", "Response length: " + s.length());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status").trim();

                    // Any other status, or a reply that is not JSON, removes nothing and shows
                    // nothing.
                    if(status.equals("success")) {
                        Toast.makeText(context.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        // The reply's initKey replaces the stored key, and the next encrypted
                        // request depends on it.
                        responseInitKey = jsonObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", responseInitKey);
                        editor.apply();
                        // Found by identity rather than by the bound position; if the row is
                        // already gone, index is -1 and the list is left as it is.
                        int index = members.indexOf(target);
                        if (index >= 0) {
                            members.remove(index);
                            TransferMemberAdapter.this.notifyItemRemoved(index);
                            // Rows after the removed one change position, so they are rebound with
                            // their new positions.
                            TransferMemberAdapter.this.notifyItemRangeChanged(index, members.size());
                        }
                        Intent intent = new Intent(context.getApplicationContext(), TransferMembers.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when context is not
                        // an Activity.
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
                progressDialog.cancel();
                queue.stop();
                Log.e("getsystemErrorResponse", error.toString());
                // Network errors show nothing, timeouts show a toast, and every other error is
                // only logged.
                if (error instanceof NetworkError) {
                    // No message for this error type
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activity", reqActivity);
                params.put("initHash", serviceInitHash);
                params.put("rcNo", reqRcNo);
                params.put("funCode", reqFunCode);
                params.put("serialNo", reqSerialNo);
                params.put("applNo", reqApplicationNo);
                return params;
            }
        };
        // 5000 ms initial timeout, at most one retry, and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        queue.add(stringRequest);
    }
}
