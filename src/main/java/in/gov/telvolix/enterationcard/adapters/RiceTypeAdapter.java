package in.gov.telvolix.enterationcard.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.models.MemberEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The rice types of RequirementUpload, one check box each. Every change sends the codes of all
 * checked types in a local "selectedRiceTypes" broadcast (extra "selectedrices"), which replaces
 * the screen's selection.
 */
public class RiceTypeAdapter extends RecyclerView.Adapter<RiceTypeAdapter.RiceTypeHolder> {

    private List<MemberEntry> riceTypes;
    Context context;
    ArrayList<String> selectedRiceCodes = new ArrayList<>();

    public RiceTypeAdapter(List<MemberEntry> riceTypes, Context context) {
        this.riceTypes = riceTypes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return riceTypes == null ? 0 : riceTypes.size();
    }

    @Override
    public void onBindViewHolder(RiceTypeHolder holder, int position) {
        final MemberEntry riceType = riceTypes.get(position);
        holder.riceCheck.setOnCheckedChangeListener(null);
        holder.riceCheck.setText(riceType.getRiceDescription());
        holder.riceCheck.setChecked(selectedRiceCodes.contains(riceType.getRiceCode()));
        holder.riceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedRiceCodes.add(riceType.getRiceCode());
                } else {
                    selectedRiceCodes.remove(riceType.getRiceCode());
                }
                Intent intent = new Intent("selectedRiceTypes");
                intent.putStringArrayListExtra("selectedrices", new ArrayList<>(selectedRiceCodes));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public RiceTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rice_type_check, parent, false);
        return new RiceTypeHolder(view);
    }

    class RiceTypeHolder extends RecyclerView.ViewHolder {
        public CheckBox riceCheck;

        public RiceTypeHolder(View v) {
            super(v);
            riceCheck = (CheckBox) v.findViewById(R.id.riceTypeCheck);
        }
    }
}
