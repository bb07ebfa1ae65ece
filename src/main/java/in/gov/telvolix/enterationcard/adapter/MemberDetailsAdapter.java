/*
 * Lists family members in a RecyclerView, with each row showing a one-based serial number and the
 * member's name. Rows do nothing when tapped.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.FamilyMember2;

import java.util.List;

public class MemberDetailsAdapter extends RecyclerView.Adapter<MemberDetailsAdapter.MemberDetailsViewHolder> {
    private List<FamilyMember2> members;
    Context context;

    public MemberDetailsAdapter(List<FamilyMember2> members, Context context){
        this.members = members;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so holders are never shared
        // between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return (members == null)? 0 : members.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull MemberDetailsAdapter.MemberDetailsViewHolder holder, int position) {
        final FamilyMember2 member = members.get(position);
        // The serial number is one-based: the row at position 0 shows "1" and position 4 shows
        // "5".
        holder.slNoText.setText(String.valueOf(position + 1));
        holder.nameText.setText(member.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @NonNull
    @Override
    public MemberDetailsAdapter.MemberDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout must contain the memberSlNo and memberNameText views that the holder looks
        // up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transferd_members_details, parent, false);
        MemberDetailsAdapter.MemberDetailsViewHolder memberDetailsViewHolder= new MemberDetailsAdapter.MemberDetailsViewHolder(view);
        new ProgressDialog(context.getApplicationContext());
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return memberDetailsViewHolder;
    }

    class MemberDetailsViewHolder extends RecyclerView.ViewHolder{
        public TextView slNoText, nameText;

        public MemberDetailsViewHolder(@NonNull View itemView) {
            super(itemView);
            slNoText = itemView.findViewById(R.id.memberSlNo);
            nameText = itemView.findViewById(R.id.memberNameText);
        }
    }

}
