/*
 * Binds a list of CommodityItem to rows of description and quantity, one row per item in list
 * order.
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
 * Rows of MainActivity's commodity popup: each entitled item with its quantity.
 */
public class CommodityListAdapter2 extends RecyclerView.Adapter<CommodityListAdapter2.EntitlementViewHolder> {
    /**
     * The list passed in is kept as it is; later edits to it show once the adapter is notified.
     */
    private List<CommodityItem> items;

    public CommodityListAdapter2(List<CommodityItem> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(EntitlementViewHolder holder, int position) {
        CommodityItem item = items.get(position);
        holder.descriptionText.setText(item.getDescription());
        // The quantity is already a string, so setText shows it as text instead of reading it as a
        // resource id.
        holder.quantityText.setText(item.getQuantity());
    }

    @Override
    public EntitlementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_commodity_entitlement, parent, false);
        return new EntitlementViewHolder(v);
    }

    class EntitlementViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionText, quantityText;

        public EntitlementViewHolder(View v) {
            super(v);
            // Each row's two views are found once, when the row is inflated, and reused on later
            // binds.
            descriptionText = (TextView) v.findViewById(R.id.entitledItemText);
            quantityText = (TextView) v.findViewById(R.id.entitledQuantityText);
        }
    }
}
