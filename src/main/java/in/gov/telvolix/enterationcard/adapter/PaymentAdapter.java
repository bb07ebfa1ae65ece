/*
 * Shows payment records in a RecyclerView, each row with a transaction id, an application number
 * and a service name taken from an ApplicationItem2. onBindViewHolder copies those three strings
 * into the row's TextViews unchanged. onCreateViewHolder inflates layout_payment_detailspage and
 * also reads stored preference values into local variables.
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
import in.gov.telvolix.enterationcard.h.ApplicationItem2;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentHolder> {

    private List<ApplicationItem2> items;
    Context context;
    String tag;
    SharedPreferences preferences;

    public PaymentAdapter(List<ApplicationItem2> items, Context context) {
        this.items = items;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, not transaction ids.
        return position;
    }

    @Override
    public void onBindViewHolder(PaymentHolder holder, int position) {
        final ApplicationItem2 item = items.get(position);

        // The transaction id, application number and service name are displayed as given, with no
        // formatting.
        holder.transIdView.setText(item.getTransactionId());
        holder.applNoView.setText(item.getApplicationNo());
        holder.serviceNameView.setText(item.getServiceName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never shared between positions and
        // onCreateViewHolder runs for each new position.
        return position;
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_payment_detailspage, parent, false);
        PaymentHolder lvh = new PaymentHolder(view);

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

    class PaymentHolder extends RecyclerView.ViewHolder {

        public TextView transIdView , applNoView , serviceNameView;

        public PaymentHolder(View v) {
            super(v);

            // The views are found once per holder, so binding only sets their text.
            transIdView = (TextView) v.findViewById(R.id.transIdText);
            applNoView = (TextView) v.findViewById(R.id.applNoTrans);
            serviceNameView = (TextView) v.findViewById(R.id.serviceNameTxt);


        }
    }
}
