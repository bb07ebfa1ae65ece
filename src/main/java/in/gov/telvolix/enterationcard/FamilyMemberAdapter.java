/*
 * Binds a list of FamilyMember to rows of seven text fields, one row per member in list order. The
 * holder finds the views once when a row is inflated, and onBindViewHolder only sets text from the
 * member's getters.
 */
package in.gov.telvolix.enterationcard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of MainActivity's family popup: one card member each.
 */
public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.MemberViewHolder> {
    /**
     * The caller's list is kept, not copied; edits to it show once the adapter is notified.
     */
    private List<FamilyMember> members;

    public FamilyMemberAdapter(List<FamilyMember> members, Context context) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // Age and income arrive as strings, so they show as text; an int passed to setText would
        // be read as a resource id.
        FamilyMember member = members.get(position);
        holder.nameText.setText(member.getName());
        holder.relationText.setText(member.getRelation());
        holder.ageText.setText(member.getAge());
        holder.genderText.setText(member.getGender());
        holder.professionText.setText(member.getProfession());
        holder.incomeText.setText(member.getIncome());
        holder.nriText.setText(member.getNri());
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout parameters apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card_family_member, parent, false);
        return new MemberViewHolder(v);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, relationText, ageText, genderText, professionText, incomeText, nriText;

        public MemberViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.familyMemberName);
            relationText = (TextView) v.findViewById(R.id.familyMemberRelation);
            ageText = (TextView) v.findViewById(R.id.familyMemberAge);
            genderText = (TextView) v.findViewById(R.id.familyMemberGender);
            professionText = (TextView) v.findViewById(R.id.familyMemberProfession);
            incomeText = (TextView) v.findViewById(R.id.familyMemberIncome);
            nriText = (TextView) v.findViewById(R.id.familyMemberNri);
        }
    }
}
