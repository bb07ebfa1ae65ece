/*
 * Shows a RecyclerView list of household members with their Aadhaar seeding state, and sends taps
 * on a row's button to the AdhaarEntry screen. onBindViewHolder reads each AadhaarMember and
 * compares its two Aadhaar fields against the literal text "null". That choice sets a Yes/No label
 * and shows either an Add button or an Edit button. Both buttons build an Intent carrying the
 * member's id, name and numbers. The edit path sends setEditString "1" with the new number, and
 * the add path sends "0" without it.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.AdhaarEntry;
import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.AadhaarMember;

import java.util.List;

public class AdhaarListAdapter extends RecyclerView.Adapter<AdhaarListAdapter.AdhaarViewHolder> {

    private List<AadhaarMember> members;
    SharedPreferences preferences;

    Context context;
    String memberId,memberAdhaar,newAdhaar,memberName;

    public AdhaarListAdapter(List<AadhaarMember> members, Context context) {
        this.members = members;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        if (members == null) {
            return 0;
        }
        return members.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only rebound to
        // the same position and onCreateViewHolder runs once for each position shown.
        return position;
    }

    @Override
    public void onBindViewHolder(AdhaarViewHolder holder, int position) {
        final AadhaarMember member = members.get(position);
        holder.nameText.setText(member.getMemberName());
        holder.malayalamNameText.setText(member.getMalayalamName());
        // The checks compare against the text "null", not a Java null, so each getter must return
        // a non-null string or equals throws. Example: Aadhaar "null" and new Aadhaar "null" shows
        // No with the blue Add button and hides Edit.
        if(member.getAdhaarNo().equals("null")) {
            if (member.getNewAdhaarNo().equals("null")) {
                holder.adhaarSeededText.setText("No");
                holder.editAdhaarButton.setVisibility(View.GONE);
                holder.editAdhaarButton.setFocusableInTouchMode(false);
                holder.addEditButton.setVisibility(View.VISIBLE);
                holder.addEditButton.setText("Add");
                holder.addEditButton.setBackgroundResource(R.drawable.background_blue_square);

            } else {
                // A pending new number shows Yes. Only status "0" swaps in the green Edit button;
                // any other status leaves both buttons as the layout defines them.
                holder.adhaarSeededText.setText("Yes");
                if (member.getStatus().equals("0")) {
                    holder.addEditButton.setVisibility(View.GONE);
                    holder.addEditButton.setFocusableInTouchMode(false);
                    holder.editAdhaarButton.setVisibility(View.VISIBLE);
                    holder.editAdhaarButton.setText("Edit");
                    holder.adhaarSeededText.setText("Yes");
                    holder.editAdhaarButton.setBackgroundResource(R.drawable.background_green_square);
                }
            }
        }

        else {
            // A seeded number shows Yes and leaves button visibility as the layout defines it.
            holder.adhaarSeededText.setText("Yes");
        }

        holder.editAdhaarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                memberId = member.getMemberId();
                memberAdhaar = member.getAdhaarNo();
                memberName = member.getMemberName();
                newAdhaar = member.getNewAdhaarNo();

                // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that may not be an
                // Activity. Extra "1" marks an edit and comes with the pending new number, read
                // into the shared fields just above.
                Intent i = new Intent(context,AdhaarEntry.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("memId",memberId);
                i.putExtra("memAdhaar",memberAdhaar);
                i.putExtra("getMembersname",memberName);
                i.putExtra("getMemberNewAdhaar",newAdhaar);
                i.putExtra("setEditString","1");
                context.startActivity(i);
            }
        });

        holder.addEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                memberId = member.getMemberId();
                memberAdhaar = member.getAdhaarNo();
                memberName = member.getMemberName();

                // Same launch as the edit button, but marked "0" and without the new-number extra.
                Intent i = new Intent(context,AdhaarEntry.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("memId",memberId);
                i.putExtra("memAdhaar",memberAdhaar);
                i.putExtra("getMembersname",memberName);
                i.putExtra("setEditString","0");

                context.startActivity(i);
            }
        });

      holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
      });
    }

    @Override
    public AdhaarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_adhaar_details, parent, false);
        AdhaarViewHolder memberDetails = new AdhaarViewHolder(v);

        ProgressDialog progressDialog = new ProgressDialog(context.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String servKey = preferences.getString("adhar_key", "Error");
        String serviceIv = preferences.getString("adhar_iv", "Error");
        String rcNo = preferences.getString("rc_no", "Error");
        return memberDetails;
    }

    /**
     * Caches one row's five views, so binding does no repeated lookups; the two buttons are
     * TextViews whose backgrounds are set during binding.
     */
    class AdhaarViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText,adhaarSeededText,editAdhaarButton,addEditButton,malayalamNameText;


        public AdhaarViewHolder(View view){
            super(view);
            nameText = (TextView)view.findViewById(R.id.getMemberName);
            adhaarSeededText = (TextView)view.findViewById(R.id.getAdarSeededText);
            addEditButton = (TextView)view.findViewById(R.id.btnAddEditAdhar);
            editAdhaarButton = (TextView)view.findViewById(R.id.btnEditAdhar);
            malayalamNameText = (TextView)view.findViewById(R.id.getMalayalamName);

        }
    }

}
