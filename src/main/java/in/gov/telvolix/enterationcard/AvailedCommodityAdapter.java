/*
 * Binds a list of AvailedCommodity to numbered rows, each showing its place in the list and the
 * commodity name.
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
 * Rows of the availed-ration popup when the server has no transactions: MainActivity then fills
 * the list from the entitlement items, each holding only its commodity.
 */
public class AvailedCommodityAdapter extends RecyclerView.Adapter<AvailedCommodityAdapter.AvailedViewHolder> {
    /**
     * The caller's list itself is kept, not a copy; changes to it show once the adapter is
     * notified.
     */
    private List<AvailedCommodity> items;

    public AvailedCommodityAdapter(List<AvailedCommodity> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the popup shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(AvailedViewHolder holder, int position) {
        AvailedCommodity item = items.get(position);
        // String.valueOf is needed because setText(int) would take the number as a resource id;
        // position 0 shows "1".
        holder.indexText.setText(String.valueOf(position + 1));
        holder.commodityText.setText(item.getCommodity());
    }

    @Override
    public AvailedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_availed_commodity_name, parent, false);
        return new AvailedViewHolder(v);
    }

    class AvailedViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText, commodityText;

        public AvailedViewHolder(View v) {
            super(v);
            // The views are looked up once per inflated row, not on every bind.
            indexText = (TextView) v.findViewById(R.id.availedIndexText);
            commodityText = (TextView) v.findViewById(R.id.availedCommodityText);
        }
    }
}
