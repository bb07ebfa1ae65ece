/*
 * Shows AvailedCommodity records in a RecyclerView, one row each with a 1-based index, month and
 * year, a commodity label and the quantity. Known commodity names are replaced by localised string
 * resources, and any other name is shown as given. As in the bind step of the other list, an entry
 * animation is chosen from the position bound last, which is kept in lastPosition.
 */
package in.gov.telvolix.enterationcard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

public class CommodityListAdapter extends RecyclerView.Adapter<CommodityListAdapter.CommodityViewHolder> {
    private List<AvailedCommodity> items;
    int lastPosition = -1;
    public CommodityListAdapter(List<AvailedCommodity> items, Context context){
        this.items = items;

    }
    private void runEntryAnimation(View v, int position) {
        Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                position > lastPosition ? R.anim.item_animation_fall_down : R.anim.down_from_top);
        v.startAnimation(animation);
        lastPosition = position;
    }
    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public void onBindViewHolder(CommodityViewHolder holder, int position) {
        AvailedCommodity item = items.get(position);
        // Counts from 1, so position 0 shows "1".
        holder.indexText.setText(String.valueOf(position+1));
        // Month and year are joined with " -"; a null month or year prints as "null".
        holder.monthText.setText(item.getMonth()+" -"+item.getYear());
        // Matching is by case-sensitive substring, in this order, and the first match wins. A null
        // commodity throws NullPointerException.
        if (item.getCommodity().contains("Koil")){
            holder.commodityText.setText(R.string.kerosene);
        }
        else if (item.getCommodity().contains("Wheat")){
            holder.commodityText.setText(R.string.wheat);
        }
        else if (item.getCommodity().contains("Boiled rice")){
            holder.commodityText.setText(R.string.rice);
        }
        else if (item.getCommodity().contains("Matta rice")){

            holder.commodityText.setText(R.string.mattarice);
        }
        else if (item.getCommodity().contains("Atta")){
            holder.commodityText.setText(R.string.atta);
        }
        else if (item.getCommodity().contains("Raw rice")){
            holder.commodityText.setText(R.string.raw_rice);

        }
        else holder.commodityText.setText(item.getCommodity());
        holder.quantityText.setText(item.getQuantity());

        runEntryAnimation(holder.itemView,position);
    }

    @Override
    public CommodityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_availedcommodity, parent, false);

        return new CommodityViewHolder(v);
    }

    class CommodityViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText,monthText,commodityText,quantityText;


        public CommodityViewHolder(View v){
            super(v);

            indexText = (TextView) v.findViewById(R.id.rowIndex);
            monthText = (TextView) v.findViewById(R.id.rowMonth);
            commodityText = (TextView) v.findViewById(R.id.rowCommodity);
            quantityText =(TextView) v.findViewById(R.id.rowAvailedCommodity);

        }
    }
}
