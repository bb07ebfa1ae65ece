/*
 * Lists the household's gas connections, showing the agency, cylinder count, company and consumer
 * for each row. The edit button sends a local broadcast, "Lpgactivity", carrying six fields of
 * that record, including the connection and change reason, which the row itself does not display.
 * A receiver of the broadcast handles the edit, and nothing is sent over the network here.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.GasDetail;

import java.util.List;

public class LpgUpdatesAdapter extends RecyclerView.Adapter<LpgUpdatesAdapter.LpgUpdatesViewHolder> {

    private List<GasDetail> items;
    /**
     * Overwritten on every edit click, so they always hold the record clicked last.
     */
    String gasConnection, gasConsumer, gasAgency, gasTotalCylinder, gasCompany, changeReason;
    SharedPreferences preferences;
    Context context;

    public LpgUpdatesAdapter(List<GasDetail> itemList, Context context) {
        this.items = itemList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != items ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(LpgUpdatesViewHolder holder, int position) {
        final GasDetail record = items.get(position);
        holder.gasAgencyText.setText(record.getAgency());
        holder.cylinderText.setText(record.getTotalCylinder());
        holder.companyText.setText(record.getCompany());
        holder.gasConsumerText.setText(record.getConsumer());
        // The listener captures this bind's record, so a click always sends the record currently
        // shown in that row.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gasConnection = record.getConnection();
                gasConsumer = record.getConsumer();
                gasTotalCylinder = record.getTotalCylinder();
                gasCompany = record.getCompany();
                gasAgency = record.getAgency();
                changeReason = record.getChangeReason();
                // Receivers match on the action "Lpgactivity" and on the six extra names below, so
                // renaming any of them breaks the receiving side.
                Intent intent = new Intent("Lpgactivity");
                intent.putExtra("gasConnection", gasConnection);
                intent.putExtra("gasConsumer", gasConsumer);
                intent.putExtra("gasTotalCylinder", gasTotalCylinder);
                intent.putExtra("gasCompany", gasCompany);
                intent.putExtra("gasAgency", gasAgency);
                intent.putExtra("changeReason", changeReason);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Giving each position its own view type means holders are never reused across different rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public LpgUpdatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_lpgupdates, parent, false);
        LpgUpdatesViewHolder viewHolder = new LpgUpdatesViewHolder(itemView);
        new ProgressDialog(context.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        preferences.getString("member_keys", "Error");
        preferences.getString("servc_iv", "Error");
        preferences.getString("servc_init_hash", "Error");
        preferences.getString("rc_no", "Error");
        return viewHolder;
    }


    /**
     * Looks up the four text views and the edit button once per holder. The company value is shown
     * in the view with id gasCompny.
     */
    class LpgUpdatesViewHolder extends RecyclerView.ViewHolder {
        public TextView gasAgencyText, gasConsumerText, cylinderText, companyText;
        public LinearLayout editLayout;

        public LpgUpdatesViewHolder(View convertView) {
            super(convertView);
            gasAgencyText = (TextView) convertView.findViewById(R.id.gasAgen);
            gasConsumerText = (TextView) convertView.findViewById(R.id.gasCons);
            cylinderText = (TextView) convertView.findViewById(R.id.getCylinder);
            companyText = (TextView) convertView.findViewById(R.id.gasCompny);
            editLayout = (LinearLayout) convertView.findViewById(R.id.btnLpgEdit);

        }
    }


}
