/*
 * Shows commodity items in a RecyclerView, each row with a commodity code, a description and the
 * entitled quantity taken from a CardCostItem. onBindViewHolder copies those three strings into
 * the row's TextViews unchanged. onCreateViewHolder inflates view_cmdstyle and also reads stored
 * preference values into local variables.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.CardCostItem;

import java.util.List;

public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.CommodityHolder> {

    private List<CardCostItem> items;
    Context context;
    String tag;
    SharedPreferences preferences;

    public CommodityAdapter(List<CardCostItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, not commodity codes.
        return position;
    }

    @Override
    public void onBindViewHolder(CommodityHolder holder, int position) {
        final CardCostItem item = items.get(position);
        // The quantity is shown exactly as getQuantityEntitled returns it, with no number
        // formatting.
        holder.codeView.setText(item.getCommodityCode());
        holder.descriptionView.setText(item.getItemDescription());
        holder.quantityView.setText(item.getQuantityEntitled());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type keeps holders from being reused across
        // positions, so onCreateViewHolder runs once for each new position.
        return position;
    }

    @Override
    public CommodityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_cmdstyle, parent, false);
        CommodityHolder lvh = new CommodityHolder(view);

        ProgressDialog preLoader;
        preLoader = new ProgressDialog(context.getApplicationContext());

        preferences= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // This adapter reads "member_keys", as the member adapters do. A missing
        // key returns "Error".
        String key = preferences.getString("member_keys", "Error");
        String iv = preferences.getString("servc_iv", "Error");
        String hash = preferences.getString("servc_init_hash", "Error");
        String rcNum = preferences.getString("rc_no", "Error");
        return lvh;
    }

    class CommodityHolder extends RecyclerView.ViewHolder {

        public TextView quantityView , codeView , descriptionView;

        public CommodityHolder(View v) {
            super(v);

            // The views are looked up once per holder, so binding only sets their text.
            quantityView = (TextView) v.findViewById(R.id.quantity_entitle);
            codeView = (TextView) v.findViewById(R.id.comm_code);
            descriptionView = (TextView) v.findViewById(R.id.item_description);


        }
    }
}
