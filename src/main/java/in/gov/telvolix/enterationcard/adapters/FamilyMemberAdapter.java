package in.gov.telvolix.enterationcard.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.models.FamilyMember;

import java.util.List;

/**
 * The member cards of RCConversion. Edit sends the member's stored details in a local
 * "conversionMember" broadcast, which RCConversion's member form receives; every extra it reads
 * is sent, and "setEditString" "1" turns on its preselection.
 */
public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.ConversionMemberHolder> {

    private List<FamilyMember> members;
    Context context;

    public FamilyMemberAdapter(List<FamilyMember> members, Context context) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(ConversionMemberHolder holder, int position) {
        final FamilyMember member = members.get(position);
        holder.serialText.setText(member.getSerialNo());
        holder.nameText.setText(member.getNameMal());
        holder.professionText.setText(member.getProfessionName());
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("conversionMember");
                intent.putExtra("newSerialNumber", member.getSerialNo());
                intent.putExtra("getAddedName", member.getNameMal());
                intent.putExtra("getAddedProffesion", member.getProfessionName());
                intent.putExtra("getAddedIncome", member.getMonthIncome());
                intent.putExtra("getAddedtaxPayee", member.getIncomeTaxpayee());
                intent.putExtra("getAddedAnnapoorna", member.getApna());
                intent.putExtra("getAddedManasikamSharirikm", member.getPhysMentalDisorder());
                intent.putExtra("getAddedAutism", member.getAutism());
                intent.putExtra("getAddedParaSahaym", member.getBedRidden());
                intent.putExtra("getAddedNiralamba", member.getWidow());
                intent.putExtra("getAddedWidowCategory", member.getWidowCode());
                intent.putExtra("getDepended", member.getDependent());
                intent.putExtra("getAddedMarakaRogam", member.getDeadlyDisease());
                intent.putExtra("getAddedDeseaseName", member.getDiseaseName());
                intent.putExtra("getAddedAsryLocalBody", member.getSelfgovBodyName());
                intent.putExtra("getAddedLcIdNo", member.getAsrayaSlno());
                intent.putExtra("setEditString", "1");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public ConversionMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversion_member, parent, false);
        return new ConversionMemberHolder(view);
    }

    class ConversionMemberHolder extends RecyclerView.ViewHolder {
        public TextView serialText, nameText, professionText;
        public Button editButton;

        public ConversionMemberHolder(View v) {
            super(v);
            serialText = (TextView) v.findViewById(R.id.conversionMemberSerial);
            nameText = (TextView) v.findViewById(R.id.conversionMemberName);
            professionText = (TextView) v.findViewById(R.id.conversionMemberProfession);
            editButton = (Button) v.findViewById(R.id.btnConversionMemberEdit);
        }
    }
}
