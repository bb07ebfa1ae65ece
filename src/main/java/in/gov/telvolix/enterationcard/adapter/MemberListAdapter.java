/*
 * Lists the members added to an application and lets the user edit or delete each one. Binding
 * fills one row per MemberDetails. The edit button copies all of the member's fields into a local
 * broadcast, and the delete button opens a confirm dialog whose YES calls deleteMember.
 * deleteMember relies on state set earlier: onCreateViewHolder loads the service IV, init hash and
 * rc_no value from default SharedPreferences, and the delete click stores the chosen serial
 * number. On a successful reply, the key is rotated, the row is removed and AdditionOfMember is
 * started.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvolix.enterationcard.AdditionOfMember;
import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.MemberDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {

    private List<MemberDetails> members;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    Context context;
    /**
     * deleteActionKey and funCodeDelete are the fixed plaintexts encrypted as the activity and
     * funCode parameters of every delete request.
     */
    String encryptedActivity,deleteActionKey = "delete_selectedMember";
    String memberKey,serviceIv,initHash,encryptedRcNo,rcNo,encryptedFunCode,encryptedApplNo,encryptedSerialNo;
    /**
     * selectedSerialNo is written only by DeleteClickListener and read only by deleteMember, so it
     * names the member whose delete was last clicked.
     */
    String funCodeDelete = "2",selectedSerialNo,applicationNo,newMemberKey;
    String serialNumber,memberName,englishName,dob,age,relation,gender,profession,income,adhaarNo,electionId;
    String source,districtCode,nrkStatus,annapoorna,niralamba,incomeTaxPayee,asrayam,autism,marakaRogam;
    /**
     * editString stays "1" and is sent as setEditString with every edit broadcast.
     */
    String manasikamSharirikm,paraSahayam,diseaseName,widowCategory,localBody,lcIdNo,editString = "1",oldUidStatus,oldSerialNo,oldRcNo;

    /**
     * applicationNo is fixed for the adapter's life and is encrypted into every delete request.
     */
    public MemberListAdapter(List<MemberDetails> members, Context context, String applicationNo) {
        this.members = members;
        this.context=context;
        this.applicationNo=applicationNo;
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
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is only rebound to its own
        // position, so onCreateViewHolder, with its preference reads, runs once per position.
        return position;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        final MemberDetails member = members.get(position);
        holder.nameText.setText(member.getName());
        holder.ageText.setText(member.getAge());
        holder.dobText.setText(member.getDob());
        // "F" and "M" map to string resources; any other code, including an empty string, shows
        // Transgender. The gender must be non-null or equals throws.
        if (member.getGender().equals("F")){
            holder.genderText.setText(R.string.female);
        }
        else if (member.getGender().equals("M")){
            holder.genderText.setText(R.string.male);
        }
        else {
            holder.genderText.setText("Transgender");
        }
        holder.relationText.setText(member.getRelationName());
        holder.professionText.setText(member.getProfession());
        holder.incomeText.setText(member.getIncome());

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The member's values are copied into adapter fields first, so the fields keep the
                // last edited member after the click.
                serialNumber = member.getSerialNumber();
                memberName = member.getName();
                englishName = member.getEnglishName();
                dob = member.getDob();
                age = member.getAge();
                relation = member.getRelation();
                gender = member.getGender();
                profession = member.getProfession();
                income = member.getIncome();
                adhaarNo = member.getAdhaarNo();
                electionId = member.getElectionIdNo();
                source = member.getSource();
                nrkStatus = member.getNrkStatus();
                annapoorna = member.getAnnapoorna();
                niralamba = member.getNiralamba();
                incomeTaxPayee = member.getIncomeTaxPayee();
                asrayam = member.getAsrayam();
                autism = member.getAutism();
                marakaRogam = member.getMarakaRogam();
                manasikamSharirikm = member.getManasikamSharirikm();
                paraSahayam = member.getParaSahayam();
                diseaseName = member.getDiseaseName();
                widowCategory = member.getWidowCategory();
                localBody = member.getLocalBody();
                lcIdNo = member.getLcIdNo();
                oldUidStatus = member.getOldUidStatus();
                oldSerialNo = member.getOldSerialNo();
                oldRcNo = member.getOldRcNo();

                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for the action "additionMember" get the member's fields.
                final Intent intent = new Intent("additionMember");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("newSerialNumber",serialNumber);
                intent.putExtra("getAddedName", memberName);
                intent.putExtra("getAddedEngName", englishName);
                intent.putExtra("getAddedDob", dob);
                intent.putExtra("getAddedAge", age);
                intent.putExtra("getAddedRelation", relation);
                intent.putExtra("getAddedGender", gender);
                intent.putExtra("getAddedProffesion", profession);
                intent.putExtra("getAddedIncome", income);
                intent.putExtra("getAddedAdhaarNo", adhaarNo);
                intent.putExtra("getAddedElecIdNo", electionId);
                intent.putExtra("getAddedSource", source);
                intent.putExtra("getAddedDistrictCode",districtCode);
                intent.putExtra("getAddedNRKStatus", nrkStatus);
                intent.putExtra("getAddedAnnapoorna",annapoorna);
                intent.putExtra("getAddedNiralamba",niralamba);
                intent.putExtra("getAddedIncomTaxPayee",incomeTaxPayee);
                intent.putExtra("getAddedAsrayam", asrayam);
                intent.putExtra("getAddedAutism", autism);
                intent.putExtra("getAddedMarakaRogam", marakaRogam);
                intent.putExtra("getAddedManasikamSharirikm", manasikamSharirikm);
                intent.putExtra("getAddedParaSahaym", paraSahayam);
                intent.putExtra("getAddedDeseaseName", diseaseName);
                intent.putExtra("getAddedWidowCategory", widowCategory);
                intent.putExtra("getAddedLocalBody",localBody);
                intent.putExtra("getAddedLcIdNo",lcIdNo);
                intent.putExtra("setEditString",editString);
                intent.putExtra("getAddedOldUidStatus",oldUidStatus);
                intent.putExtra("getAddedOldSerialNo",oldSerialNo);
                intent.putExtra("getAddedOldRcNo",oldRcNo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        // The listener keeps the position from this bind, and deleteMember uses it to pick the
        // member to remove from the list.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,member,position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_addition_member_details_page, parent, false);
        MemberViewHolder memberDetails = new MemberViewHolder(v);
        // Each new holder replaces the shared progressDialog, so deleteMember shows the one built
        // for the latest row, tied to the parent's context.
        progressDialog = new ProgressDialog(parent.getContext());


        // Loads the IV, init hash and rc_no value for deleteMember. A missing key yields the text
        // "Error", which is then encrypted or sent as it is.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");
        rcNo = preferences.getString("rc_no", "Error");
        return memberDetails;
    }
    // Supporting Delete Action

    class DeleteClickListener implements View.OnClickListener{
        /**
         * Captured at bind time: the owning adapter, the row's member and that row's position.
         */
        MemberListAdapter adapter;
        MemberDetails member;
        int position;
        DeleteClickListener(MemberListAdapter adapter, MemberDetails member, int position) {
            this.adapter=adapter;
            this.member=member;
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // The serial number is stored before the dialog opens, because deleteMember reads it
            // from this field rather than from the listener.
            selectedSerialNo = member.getSerialNumber();
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Confirm Delete...?");
            builder.setMessage("Are you sure you want delete?");

            // Click to positive button
            builder.setPositiveButton("YES", new DeleteConfirmListener(this));

            // Click to Negative Button
            builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel the Dialog Box
                    dialog.cancel();
                }
            });

            // Showing  the AlertDialog Box
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Runs only on YES; NO cancels the dialog and sends nothing.
         */
        class DeleteConfirmListener implements DialogInterface.OnClickListener{
            DeleteClickListener clickListener;
            DeleteConfirmListener(DeleteClickListener clickListener){
                this.clickListener=clickListener;
            }
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Passes the bind-time position, which deleteMember uses to look up the member it
                // will remove.
                clickListener.adapter.deleteMember(clickListener.position);
            }
        }
    }


    /**
     * Holds one row's views; the edit and delete controls are LinearLayouts that receive the click
     * listeners.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView ageText;
        public TextView dobText;
        public TextView genderText;
        public TextView relationText;
        public TextView professionText;
        public LinearLayout editButton;
        public LinearLayout deleteButton;
        public TextView incomeText;


        public MemberViewHolder(View view){
            super(view);
            nameText = (TextView)view.findViewById(R.id.addedName);
            ageText = (TextView)view.findViewById(R.id.addedAge);
            dobText = (TextView)view.findViewById(R.id.addedDob);
            genderText = (TextView)view.findViewById(R.id.addedGender);
            relationText = (TextView)view.findViewById(R.id.addedRelation);
            professionText = (TextView)view.findViewById(R.id.addedProfession);
            incomeText = (TextView)view.findViewById(R.id.addedIncome);
            editButton = (LinearLayout)view.findViewById(R.id.btnAdditionEdit);
            deleteButton = (LinearLayout)view.findViewById(R.id.btnAdditionDelete);
        }
    }


    /**
     * Sends the delete request for the member at position and removes it on success. The key is
     * read fresh from member_keys on each call because every successful reply replaces it. The
     * target is captured now, so the row can still be found by indexOf when the asynchronous reply
     * arrives, even if positions have shifted.
     */
    public void deleteMember(final int position) {
         memberKey= preferences.getString("member_keys","Error");
         final MemberDetails target = members.get(position);
        try {

            // All five values share one IV and key; NO_WRAP keeps line breaks out of the POST
            // values. If encryption throws, the trace is printed and no request is sent.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), deleteActionKey.getBytes()), Base64.NO_WRAP);
            encryptedRcNo = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), rcNo.getBytes()), Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), funCodeDelete.getBytes()), Base64.NO_WRAP);
            encryptedApplNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), applicationNo.getBytes()), Base64.NO_WRAP);
            encryptedSerialNo= Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(), memberKey.getBytes(), selectedSerialNo.getBytes()), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The dialog appears only after all five values are encrypted, and both callbacks cancel
        // it.
        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();

        // A new queue is created for each delete and stopped in either callback, which ends its
        // worker threads once the single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        Request<String> servStrRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.additionMemberUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Dismiss the progress circle
                        progressDialog.cancel();
                        requestQueue.stop();
                        // The response carries the next member key, so its body is not logged
                        Log.e("MemberDeleteResponse", "Response received");

                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a status of "success", ignoring surrounding whitespace, changes
                            // any state. Any other status just leaves the dialog dismissed, and a
                            // missing field or non-JSON body lands in the JSONException catch.
                            String statusCode = obj.getString("status");
                            if (statusCode.trim().equals("success")) {

                                Toast.makeText(context.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                // The reply's initKey becomes the key for the next request; apply
                                // writes it to storage asynchronously.
                                newMemberKey = obj.getString("initKey");
                                preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                                final SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("member_keys", newMemberKey);
                                editor.apply();

                                 // indexOf finds the captured member by equals, and a negative
                                 // index means it is already gone, so nothing is removed. Example:
                                 // deleting index 2 of 5 leaves 4 members and refreshes rows from
                                 // index 2 onward.
                                 int index = members.indexOf(target);
                                 if (index >= 0) {
                                     members.remove(index);
                                     notifyItemRemoved(index);
                                     notifyItemRangeChanged(index, members.size());
                                 }
                                // NEW_TASK allows the start from a context that may not be an
                                // Activity.
                                Intent intent = new Intent(context.getApplicationContext(),AdditionOfMember.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                requestQueue.stop();
                Log.e("getsystemErrorResponse", error.toString());
                // Only a TimeoutError produces a toast; other failures are just logged.
                if (!(error instanceof NetworkError) && error instanceof TimeoutError) {
                    Toast.makeText(context.getApplicationContext(),"Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            // Encrypted POST parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values are read from the
                // adapter fields at that moment. initHash is sent as stored, the other five as
                // Base64 ciphertext.
                Map<String, String> params = new HashMap();
                params.put("activity", encryptedActivity);
                params.put("initHash", initHash);
                params.put("funCode", encryptedFunCode);
                params.put("rcNo", encryptedRcNo);
                params.put("applNo",encryptedApplNo);
                params.put("serialNo",encryptedSerialNo);
                return params;
            }

        };
        // Adding request to request queue
        servStrRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1, 1.0f));

        // The retry policy set above gives a 5000 ms first attempt and one retry. With multiplier
        // 1.0, the retry's timeout grows to 5000 + 5000 × 1.0 = 10000 ms.
        requestQueue.add(servStrRequest);
    }

}
