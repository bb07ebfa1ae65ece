/*
 * Shows a list of members in a RecyclerView, each row with name, age, birth date, relation,
 * income, profession and gender, plus edit and delete controls. Edit copies the member's fields
 * into a "NewRationcardMembers" local broadcast for a receiving screen to pick up. Delete opens a
 * confirmation dialog (DeleteClickListener, then ConfirmDeleteListener) and then calls
 * deleteMember, which encrypts the request values and posts them with Volley. deleteMember uses
 * preferences, progressDialog, iv and initHash, which are only set in onCreateViewHolder, so at
 * least one row must have been created first. A successful delete stores the server's new key
 * under "member_keys" for the next request.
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

import in.gov.telvolix.enterationcard.ApiUrls;
import in.gov.telvolix.enterationcard.CryptoUtils;
import in.gov.telvolix.enterationcard.NewRationcardSecond;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.FamilyMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionMemberAdapter extends RecyclerView.Adapter<AdditionMemberAdapter.AdditionMemberHolder> {

    private List<FamilyMember> members;
    Context context;
    SharedPreferences preferences;

    ProgressDialog progressDialog;

    /**
     * Fields the edit handler fills from the clicked member before building its broadcast; every
     * row shares them, so each click overwrites the previous values. iv is set in
     * onCreateViewHolder, and distCode, tsoCode and appNo come from the constructor.
     */
    String memberName,englishName,dateOfBirth,age,relation,gender,profession,income,aadhaarNo,electionIdNo,source,sourceId,appNo,nrkStatus,annapoorna,niralamba,incomeTaxPayee,asrayam,autism,marakaRogam,localBody,lcIdNo,aadhaarChecked,
            mentalPhysicalDisability,paraSahayam,diseaseName,widowCategory, serialNo, memberDistCode, distCode, tsoCode, iv;

    /**
     * funCode is encrypted into the fun_code parameter of every delete, and editFlag goes into the
     * edit broadcast as setEditString.
     */
    String funCode = "1";
    String editFlag = "1";
    /**
     * memberKey is read again from preferences at the start of each delete. deleteTransTag is
     * encrypted into the activity parameter, and initKey holds the key returned by a successful
     * delete.
     */
    String memberKey,initHash,
            deleteTransTag = "deleteMember_trans", initKey;


    // Encrypted request values
    String encryptedAppNo ,
            encryptedActivity , encryptedSerialNo , encryptedFunCode , encryptedDistCode ,
            encryptedTsoCode;

    /**
     * Serial number of the member the user last chose to delete. DeleteClickListener sets it
     * before the dialog opens, and deleteMember encrypts it into serialNo.
     */
    String deleteSerialNo;

    /**
     * The district, TSO and application codes stay fixed for the adapter's life and are sent with
     * every delete request.
     */
    public AdditionMemberAdapter(List<FamilyMember> members, Context context,String distCode,String tsoCode,String appNo) {
        this.members = members;
        this.context = context;
        this.distCode = distCode;
        this.tsoCode = tsoCode;
        this.appNo = appNo;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, not member identities, so they shift when a row above is
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(AdditionMemberHolder holder, final int position) {
        final FamilyMember member = members.get(position);
        // Only the row whose serial number is "1" has its edit and delete controls hidden.
        // INVISIBLE keeps their space in the layout. getSerialNumber must not return null here.
        if(member.getSerialNumber().equals("1"))
        {
            holder.editDeleteLayout.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(member.getName());
        holder.age.setText(member.getAge());
        holder.dobView.setText(member.getDob());
        holder.relationView.setText(member.getRelation());
        holder.incomeView.setText(member.getIncome());
        holder.professionView.setText(member.getProfession());

        // "F" shows the female string and "M" the male string. Any other value, including an empty
        // one, shows the fixed text "Transgender". getGender must not be null.
        if (member.getGender().equals("F")) {
            holder.genderView.setText(R.string.female);
        }
        else if(member.getGender().equals("M")) {

            holder.genderView.setText(R.string.male);
        }
        else
        {

            holder.genderView.setText("Transgender");
        }

        //Delete item
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,member,position));
        // Edit changes nothing in the adapter. It only hands the member's data to a receiver
        // registered for the "NewRationcardMembers" action, and LocalBroadcastManager delivers it
        // only inside this app process.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialNo = member.getSerialNumber();
                memberName= member.getName();
                englishName= member.getEnglishName();
                dateOfBirth=member.getDob();
                age=member.getAge();
                relation=member.getRelation();
                gender=member.getGender();
                profession=member.getProfession();
                income=member.getIncome();
                aadhaarNo=member.getAadhaarNo();
                electionIdNo=member.getElectionIdNo();
                source=member.getSource();
                sourceId=member.getSourceId();
                nrkStatus=member.getNrkStatus();
                annapoorna=member.getAnnapoorna();
                niralamba=member.getNiralamba();
                incomeTaxPayee=member.getIncomeTaxPayee();
                asrayam=member.getAsrayam();
                autism=member.getAutism();
                marakaRogam = member.getMarakaRogam();
                mentalPhysicalDisability=member.getMentalPhysicalDisability();
                paraSahayam= member.getParaSahayam();
                diseaseName= member.getDiseaseName();
                widowCategory = member.getWidowCategory();
                localBody =member.getLocalBody();
                lcIdNo= member.getLcIdNo();
                aadhaarChecked =member.getAadhaarChecked();


                // The extra keys must match the receiver's spelling exactly, for example
                // "getAddedProffesion" and "getAddedAdhaarChk".
                Intent editIntent = new Intent("NewRationcardMembers");
                editIntent.putExtra("newSerialNumber", serialNo);
                editIntent.putExtra("getAddedName", memberName);
                editIntent.putExtra("getAddedEngName", englishName);
                editIntent.putExtra("getAddedDob", dateOfBirth);
                editIntent.putExtra("getAddedAge", age);
                editIntent.putExtra("getAddedRelation",relation);
                editIntent.putExtra("getAddedGender", gender);
                editIntent.putExtra("getAddedProffesion", profession);
                editIntent.putExtra("getAddedIncome", income);
                editIntent.putExtra("getAddedAdhaarNo", aadhaarNo);
                editIntent.putExtra("getAddedElecIdNo", electionIdNo);
                editIntent.putExtra("getAddedSource", source);
                editIntent.putExtra("getAddedSourceId", sourceId);
                editIntent.putExtra("getAddedDistrictCode",memberDistCode);
                editIntent.putExtra("getAddedNRKStatus", nrkStatus);
                editIntent.putExtra("getAddedAnnapoorna", annapoorna);
                editIntent.putExtra("getAddedNiralamba", niralamba);
                editIntent.putExtra("getAddedIncomTaxPayee", incomeTaxPayee);
                editIntent.putExtra("getAddedAsrayam", asrayam);
                editIntent.putExtra("getAddedAutism", autism);
                editIntent.putExtra("getAddedMarakaRogam", marakaRogam);
                editIntent.putExtra("getAddedManasikamSharirikm", mentalPhysicalDisability);
                editIntent.putExtra("getAddedParaSahaym", paraSahayam);
                editIntent.putExtra("getAddedDeseaseName", diseaseName);
                editIntent.putExtra("getAddedWidowCategory", widowCategory);
                editIntent.putExtra("getAddedLocalBody",localBody );
                editIntent.putExtra("getAddedLcIdNo",lcIdNo);
                editIntent.putExtra("getAddedAdhaarChk",aadhaarChecked);
                editIntent.putExtra("setEditString",editFlag);


                editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalBroadcastManager.getInstance(context).sendBroadcast(editIntent);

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
        // Each position gets its own view type, and RecyclerView pools holders by type, so a
        // holder is never reused for a different position. Per-row state, such as the hidden
        // controls of serial "1", therefore stays with its own row, and onCreateViewHolder runs
        // for each new position.
        return position;
    }

    @Override
    public AdditionMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_addition_member_details_page, parent, false);
        AdditionMemberHolder lvh = new AdditionMemberHolder(view);

        // The dialog is replaced on every holder creation, so deleteMember shows the one built for
        // the most recently created row.
        progressDialog = new ProgressDialog(parent.getContext());

        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // This read's result is not kept. deleteMember reads "member_keys" again so that it uses
        // the key current at delete time, including one written by an earlier successful delete.
        preferences.getString("member_keys", "Error");
        // iv and initHash are captured when a holder is created and are not re-read per delete. A
        // missing entry yields the text "Error".
        iv = preferences.getString("servc_iv", "Error");
        initHash = preferences.getString("servc_init_hash", "Error");

        return lvh;
    }

    /**
     * Holds the adapter, the member and the position as they were at bind time. The position is
     * refreshed only when the row is bound again.
     */
    class DeleteClickListener implements View.OnClickListener {

        final AdditionMemberAdapter adapter;
        final FamilyMember member;
        final int position;

        DeleteClickListener(AdditionMemberAdapter adapter, FamilyMember member, int position)
        {
            this.adapter=adapter;
            this.member=member;
            this.position = position;
        }
        @Override
        public void onClick(View view)
        {
            // The serial number is recorded before the dialog appears. Choosing NO only cancels
            // the dialog, and no request is sent.
            adapter.deleteSerialNo = member.getSerialNumber();
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Confirm Delete...?");
            builder.setMessage("Are you sure you want delete a member?");

            builder.setPositiveButton("YES", new ConfirmDeleteListener(this));

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog alert = builder.show();
        }
    }

    /**
     * Runs when YES is chosen and passes the bind-time position on to deleteMember.
     */
    class ConfirmDeleteListener implements DialogInterface.OnClickListener {

        final DeleteClickListener clickListener;

        ConfirmDeleteListener(DeleteClickListener clickListener)
        {
            this.clickListener=clickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            clickListener.adapter.deleteMember(clickListener.position);
        }

    }

    class AdditionMemberHolder extends RecyclerView.ViewHolder {

        public TextView name,age,genderView,dobView,relationView,incomeView,professionView;
        public LinearLayout editButton,deleteButton,editDeleteLayout;

        public AdditionMemberHolder(View v) {
            super(v);

            name = (TextView ) v.findViewById(R.id.addedName);
            age = (TextView ) v.findViewById(R.id.addedAge);
            genderView = (TextView ) v.findViewById(R.id.addedGender);
            dobView = (TextView ) v.findViewById(R.id.addedDob);
            relationView = (TextView ) v.findViewById(R.id.addedRelation);
            incomeView = (TextView ) v.findViewById(R.id.addedIncome);
            editDeleteLayout = (LinearLayout ) v.findViewById(R.id.editDeleteLayout);
            professionView = (TextView ) v.findViewById(R.id.addedProfession);
            editButton = (LinearLayout) v.findViewById(R.id.btnAdditionEdit);
            deleteButton = (LinearLayout) v.findViewById(R.id.btnAdditionDelete);




        }
    }

    /**
     * Sends one delete request for the member at position. The list and its rows change only after
     * the server answers with status "success".
     */
    public void deleteMember(final int position)
    {
        memberKey = preferences.getString("member_keys", "Error");
        // The member is captured now and found again with indexOf on success, because the list can
        // change while the request is in flight; position itself is not used for the removal.
        final FamilyMember target = members.get(position);

        try {
            // All values share the same iv and key. NO_WRAP keeps line breaks out of the form
            // values. If encryption throws, the trace is printed and no request is sent.
            encryptedActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),deleteTransTag.getBytes()),Base64.NO_WRAP);
            encryptedAppNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),appNo.getBytes()),Base64.NO_WRAP);
            encryptedSerialNo = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),deleteSerialNo.getBytes()),Base64.NO_WRAP);
            encryptedFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),funCode.getBytes()),Base64.NO_WRAP);
            encryptedDistCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),distCode.getBytes()),Base64.NO_WRAP);
            encryptedTsoCode = Base64.encodeToString(CryptoUtils.aesEncrypt(iv.getBytes(),memberKey.getBytes(),tsoCode.getBytes()),Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // The dialog stays up until either callback cancels it.
        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();

        // Creating RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // Creating String Request Object.
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.newRcUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.cancel();
                // Each delete builds its own queue, so stopping it after the single response ends
                // that queue's dispatch threads.
                requestQueue.stop();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Only "success" and "error" are handled. Any other status closes the dialog
                    // without a message.
                    if(status.equals("success"))
                    {
                        // If initKey is missing, getString throws. The catch below then shows its
                        // toast, and nothing is stored or removed. A stored key becomes memberKey
                        // for the next deleteMember call.
                        initKey = jsonObject.getString("initKey");
                        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys",initKey);
                        editor.apply();
                        Toast.makeText(context.getApplicationContext(), "Member Deleted Successfully", Toast.LENGTH_SHORT).show();
                        // For example, with three members and the target at index 1, the target is
                        // removed and row 1 animates out. notifyItemRangeChanged(1, 2) then
                        // rebinds the former row 2, now at index 1, so its listeners get the new
                        // position.
                        int index = members.indexOf(target);
                        if (index >= 0) {
                            members.remove(index);
                            AdditionMemberAdapter.this.notifyItemRemoved(index);
                            AdditionMemberAdapter.this.notifyItemRangeChanged(index, members.size());
                        }
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an Activity.
                        Intent i= new Intent(context.getApplicationContext(), NewRationcardSecond.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);


                    }
                    else if(status.equals("error"))
                    {
                        Toast.makeText(context.getApplicationContext(), "Deletion of member is not possible", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), "Unable to read server response", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.cancel();
                requestQueue.stop();

                Log.e("getsystemErrorResponse", error.toString());

                // Only a timeout produces a toast. Every other failure is just logged.
                if(!(error instanceof NetworkError) && error instanceof TimeoutError)
                {
                    Toast.makeText(context.getApplicationContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();

                // Adding All values to Params.

                params.put("activity", encryptedActivity);
                // initHash is sent as stored in preferences. Every other value is a Base64
                // ciphertext built in the try block of deleteMember.
                params.put("initHash", initHash);
                params.put("fun_code", encryptedFunCode);
                params.put("DistCode", encryptedDistCode);
                params.put("TsoCode", encryptedTsoCode);
                params.put("app_no", encryptedAppNo);
                params.put("serialNo", encryptedSerialNo);



                return params;
            }

        };
        // The first attempt waits 5000 ms, and one retry is allowed. Its timeout grows by 5000 ×
        // 1.0 to 10000 ms, so a failing request can take about 15 s before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        // Adding the StringRequest object into requestQueue.
        requestQueue.add(stringRequest);
    }
}
