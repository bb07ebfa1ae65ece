package in.gov.telvolix.enterationcard.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.models.ItemRequest;

import java.util.List;

/**
 * Rows of RequirementUpload's saved request: code and description of each requested item.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.SavedItemHolder> {

    private List<ItemRequest> items;

    public ItemListAdapter(List<ItemRequest> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(SavedItemHolder holder, int position) {
        ItemRequest item = items.get(position);
        holder.codeText.setText(item.getItemCode());
        holder.descriptionText.setText(item.getRiceDescription());
    }

    @Override
    public SavedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_saved_rice_request, parent, false);
        return new SavedItemHolder(view);
    }

    class SavedItemHolder extends RecyclerView.ViewHolder {
        public TextView codeText, descriptionText;

        public SavedItemHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.savedRiceCode);
            descriptionText = (TextView) v.findViewById(R.id.savedRiceDescription);
        }
    }
}
