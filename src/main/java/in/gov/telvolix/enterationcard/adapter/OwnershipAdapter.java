/*
 * Shows one row per family member for a change of ownership, with the member's name, gender and
 * current relation, plus a spinner for choosing a new relation. Touching a row's spinner records
 * that member's serial number, age and gender in adapter fields. It then posts an AES-encrypted
 * request for the allowed relations, saves the key returned in the reply for the next request, and
 * fills that spinner. Each relation chosen is added to two parallel lists, which are broadcast
 * locally as "OwnershipChange". onCreateViewHolder loads the preferences, the progress dialog and
 * the relation lists, and loadRelations depends on them.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.FamilyMemberItem;
import in.gov.telvolix.enterationcard.h.RelationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnershipAdapter extends RecyclerView.Adapter<OwnershipAdapter.OwnershipViewHolder> {

    /**
     * Rows to display, held by reference from the constructor; a null list yields zero items.
     */
    private List<FamilyMemberItem> members;
    Context context;
    /**
     * memberKeys is the current encryption key from preferences, which each successful reply
     * replaces; ownerKey is compared with each row's serial number to find the owner row.
     */
    String memberKeys,responseInitKey,ownerKey,ownerDel;
    /**
     * age, sex and selectedMemberKey are shared by all rows, so they hold whichever row was
     * touched or bound last.
     */
    String serviceInitHash,serviceIv,selectedMemberKey,age,sex;
    ArrayList<RelationItem> relationOptions;
    ArrayList<String> relationNames;
    /**
     * selectedSerialNumber is set by the spinner touch and read later by the selection listener,
     * so it names the last row touched.
     */
    String selectedRelationCode,selectedSerialNumber,encActivity,encFunCode,encAge,encSex,encOwnerDel;
    /**
     * Parallel lists: the relation at index i belongs to the member at index i, and the broadcast
     * receiver relies on that pairing.
     */
    ArrayList<String> selectedMembers = new ArrayList<String>(),selectedRelations = new ArrayList<String>();
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Plain values that are encrypted and sent as funCode and activity on every relation request.
     */
    String funCode="11";
    String activityName="getRelation_owner";

    /**
     * Nothing is read from preferences here; progressDialog, preferences, serviceIv and the
     * relation lists stay null until onCreateViewHolder runs.
     */
    public OwnershipAdapter(List<FamilyMemberItem> dataSet, Context context,String ownerKeyReceived,String ownerDelReceived) {
        selectedMembers.listIterator();

        members= dataSet;
        this.context = context;
        ownerKey=ownerKeyReceived;
        ownerDel=ownerDelReceived;
    }
//View Binding
    class OwnershipViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText,genderText,oldRelationText;
        public Spinner relationSpinner;
        public LinearLayout relationLayout,udamaLayout;

        /**
         * Binds the row widgets once per holder; the relation-adding views are looked up but not
         * kept.
         */
        public OwnershipViewHolder(View view) {
            super(view);
            nameText =  view.findViewById(R.id.memberName);
            genderText=  view.findViewById(R.id.genderText);
            oldRelationText =  view.findViewById(R.id.oldrelation);
            relationSpinner =  view.findViewById(R.id.relationSpinner);
            relationLayout=  view.findViewById(R.id.layoutRelation);
            TextView addnewRelation=  view.findViewById(R.id.addnewRelation);
            LinearLayout addnewRelationLayout=  view.findViewById(R.id.addnewRelationLayout);
            LinearLayout currentMemberLayout=  view.findViewById(R.id.currentMemberLayout);
            udamaLayout = view.findViewById(R.id.udamaLayout);
            // Hidden by default; onBindViewHolder shows it only on the owner's row.
            udamaLayout.setVisibility(View.GONE);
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
//Volley Load Relations
    public void loadRelations(final OwnershipViewHolder holder) {
        // Read again on every call because each successful reply stores a new key under this name.
        memberKeys = preferences.getString("member_keys", "Error");
        try{
            // Each value is AES-encrypted with the stored IV and key and then Base64-encoded with
            // NO_WRAP, giving a single-line form value; if any step throws, the method returns
            // before the dialog is shown or a request is sent.
            encActivity = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),activityName.getBytes()),Base64.NO_WRAP);
            encFunCode = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),funCode.getBytes()),Base64.NO_WRAP);
            encAge = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),age.getBytes()),Base64.NO_WRAP);
            encSex = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),sex.getBytes()),Base64.NO_WRAP);
            encOwnerDel = Base64.encodeToString(CryptoUtils.aesEncrypt(serviceIv.getBytes(),memberKeys.getBytes(),ownerDel.getBytes()),Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "Unable to load relations", Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.show();
        // A new queue is made for every call, and both callbacks stop it once this one request has
        // finished.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.commonFunctionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.cancel();
                queue.stop();
                // The response carries the next key, so only its size is logged
                Log.e("relationResponse", "Response length: " + s.length());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status").trim();

                    if(status.equals("success")) {
                        // The reply's initKey becomes the key for the next encrypted request, so a
                        // later call that reused the old key would encrypt with a stale value.
                        responseInitKey = jsonObject.getString("initKey");

                        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("member_keys", responseInitKey);
                        editor.apply();

                        // Cleared so that touching the spinner again replaces the options instead
                        // of appending a second copy.
                        relationOptions.clear();
                        relationNames.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0 ;i < jsonArray.length() ;i ++){
                            JSONObject data = jsonArray.getJSONObject(i);
                            RelationItem relationObj = new RelationItem();

                            // On the first entry only, "Select Relation" is added to the names so
                            // that spinner position 0 is a prompt, and each server relation is
                            // then added after it.
                            if(i==0) {
                                relationObj.setRelationCode("0");
                                relationObj.setRelationName("Select Relation");
                                relationOptions.add(relationObj);
                                relationNames.add("Select Relation");

                                //Set spinner adapter
                                holder.relationSpinner.setAdapter(new ArrayAdapter(context.getApplicationContext(), R.layout.simple_spinner_item, relationNames));
                            }
                            relationObj.setRelationCode(data.optString("relationCode"));
                            relationObj.setRelationName(data.optString("relationName"));
                            relationOptions.add(relationObj);
                            relationNames.add(data.optString("relationName"));

                            //Set spinner adapter
                            holder.relationSpinner.setAdapter(new ArrayAdapter(context.getApplicationContext(),R.layout.simple_spinner_item, relationNames));
                            //Spinner on item select event
                            holder.relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // Position 0 is the prompt, so choosing it records and
                                    // broadcasts nothing.
                                    if(holder.relationSpinner.getSelectedItemPosition() != 0) {
                                        selectedRelationCode = relationOptions.get(pos).getRelationCode();

                                        // Keeps one entry per member. With members [A,B] and
                                        // relations [r1,r2], picking r3 for A removes r1 at A's
                                        // index 0 and then A, giving [B] and [r2], then appends,
                                        // giving [B,A] and [r2,r3].
                                        if(selectedMembers.contains(selectedSerialNumber)){
                                            selectedRelations.remove(selectedMembers.indexOf(selectedSerialNumber));
                                            selectedMembers.remove(selectedSerialNumber);
                                        }
                                        selectedMembers.add(selectedSerialNumber);
                                        selectedRelations.add(selectedRelationCode);

                                        //Broadcast the selected members and their relations
                                        Intent sendActivity = new Intent("OwnershipChange");
                                        sendActivity.putExtra("memberAll", selectedMembers);
                                        sendActivity.putExtra("relationall", selectedRelations);

                                        // Only receivers registered with LocalBroadcastManager
                                        // inside this app get the lists.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(sendActivity);
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Unable to load relations", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), "Unable to load relations", Toast.LENGTH_LONG).show();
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
                params.put("activity", encActivity);
                params.put("initHash", serviceInitHash);
                params.put("age", encAge);
                params.put("sex", encSex);
                params.put("ownerDel", encOwnerDel);
                params.put("funCode", encFunCode);
                return params;
            }
        };
        // 5000 ms initial timeout, at most one retry, and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        queue.add(stringRequest);
    }

    @Override
    public void onBindViewHolder(final OwnershipViewHolder holder, int position) {
        final FamilyMemberItem data = members.get(position);

        // Records the bound row's serial number in a field that every row shares.
        selectedMemberKey = data.getSerialNumber();

        // The owner's row swaps the relation spinner for the other layout; other rows keep their
        // visibility as it stands.
        if( ownerKey.equals(data.getSerialNumber()) && selectedMemberKey.equals(ownerKey) ) {
            holder.udamaLayout.setVisibility(View.VISIBLE);
            holder.relationLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(data.getName());
        // "M" and "F" map to localized strings; any other code is shown as it is.
        if(data.getGender().equals("M")){
            holder.genderText.setText(R.string.male);
        }
        else if(data.getGender().equals("F")){
            holder.genderText.setText(R.string.female);
        }
        else {
            holder.genderText.setText(data.getGender());
        }
        holder.oldRelationText.setText(data.getRelation());

        holder.relationSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch-down triggers a fetch, so a move or release in the same
                // gesture does not send more requests.
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    selectedSerialNumber = data.getSerialNumber();
                    age=data.getAge();
                    sex=data.getGender();
                    // The request uses the row fields just set above, so these three assignments
                    // must come before the call.
                    loadRelations(holder);      //Get relations
                }
                // Returning false lets the spinner still handle the touch and open its dropdown.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public OwnershipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_change_ownership, parent, false);
        OwnershipViewHolder viewHolder = new OwnershipViewHolder(itemView);

        //Get SharedPreferences
        progressDialog = new ProgressDialog(parent.getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        memberKeys = preferences.getString("member_keys", "Error");
        serviceIv = preferences.getString("servc_iv", "Error");
        serviceInitHash = preferences.getString("servc_init_hash", "Error");
        preferences.getString("rc_no", "Error");

        //Create a list of names and objects that will be used to set the spinner adapter
        relationOptions = new ArrayList<RelationItem>();
        relationNames = new ArrayList<String>();

        return viewHolder;
    }
}
