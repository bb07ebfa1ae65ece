/*
 * Shows a read-only RecyclerView list of submitted applications, one row per ApplicationItem. Each
 * row's number, transaction id, date, service name and status are copied straight into text views.
 * Rows have no click action, and the adapter only reads the list it is given.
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
import in.gov.telvolix.enterationcard.h.ApplicationItem;

import java.util.List;

public class ApplicationListAdapter extends RecyclerView.Adapter<ApplicationListAdapter.ApplicationViewHolder> {

    private List<ApplicationItem> applications;
    SharedPreferences preferences;

    Context context;
    public ApplicationListAdapter(List<ApplicationItem> applications, Context context) {
        this.applications = applications;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows rather than an exception.
        if (applications == null) {
            return 0;
        }
        return applications.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position and
        // one is created per row shown.
        return position;
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {
        // Values are shown unformatted, exactly as the item returns them, and the row's click
        // listener does nothing.
        final ApplicationItem application = applications.get(position);
        holder.applNoText.setText(application.getApplNo());
        holder.transactionIdText.setText(application.getTransactionId());
        holder.dateText.setText(application.getDate());
        holder.serviceNameText.setText(application.getServiceName());
        holder.statusText.setText(application.getStatus());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_app_details_page, parent, false);
        ApplicationViewHolder memberDetails = new ApplicationViewHolder(v);

        ProgressDialog progressDialog = new ProgressDialog(context.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String servKey = preferences.getString("member_keys", "Error");
        String serviceIv = preferences.getString("servc_iv", "Error");
        String servcInitHash = preferences.getString("servc_init_hash", "Error");
        String rcNo = preferences.getString("rc_no", "Error");
        return memberDetails;
    }

    /**
     * Holds the five text views of one row, looked up once from layout_app_details_page when the
     * holder is created.
     */
    class ApplicationViewHolder extends RecyclerView.ViewHolder {

        public TextView applNoText,transactionIdText,dateText,serviceNameText,statusText;

        public ApplicationViewHolder(View view){
            super(view);
            applNoText = (TextView)view.findViewById(R.id.applNoTxt);
            transactionIdText = (TextView)view.findViewById(R.id.transactionIdTxt);
            dateText = (TextView)view.findViewById(R.id.dateTxt);
            serviceNameText = (TextView)view.findViewById(R.id.serviceName);
            statusText = (TextView)view.findViewById(R.id.applicationStatus);

        }
    }



}
