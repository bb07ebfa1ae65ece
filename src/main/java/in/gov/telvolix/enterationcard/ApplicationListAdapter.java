/*
 * Binds a list of ApplicationItem rows to a RecyclerView, with one inflated row per item showing
 * its number, date, name and a status label. The label comes from five string flags, where "1"
 * means set. Each bind also plays an entry animation, chosen by comparing the bound position with
 * the previous one, which is kept in lastPosition between calls.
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

public class ApplicationListAdapter extends RecyclerView.Adapter<ApplicationListAdapter.ApplicationViewHolder> {
    private List<ApplicationItem> items;
    /**
     * Starts at -1 so that binding position 0 first counts as moving down the list.
     */
    int lastPosition = -1;

    /**
     * The context argument is not stored; inflation and animation take their context from the
     * views.
     */
    public ApplicationListAdapter(List<ApplicationItem> items, Context context){
        this.items = items;
    }

    private void runEntryAnimation(View v, int position) {
        Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
        v.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {
        ApplicationItem item=items.get(position);
        holder.numberText.setText(item.getNumber());
        holder.dateText.setText(item.getDate());
        holder.nameText.setText(item.getName());

        String status1,status2,status3,status4;

        status1=item.getReceivedStatus();
        status2=item.getForwardedStatus();
        status3=item.getApprovedStatus();
        status4=item.getIssuedStatus();


        // Rejection overrides every other flag. Each status getter must return non-null or equals
        // throws NullPointerException, and any value other than "1" counts as not set.
        if (item.getRejectedStatus().equals("1")){
            holder.statusText.setText("Rejected");

        }else {
            // Picks the furthest stage that is set: Issued over Approved over Pending for
            // Approval, with Received as the fallback. Example: forwarded "1", approved "1",
            // issued "0" gives Approved.
            holder.statusText.setText(status4.equals("1") ? "Issued" : status3.equals("1") ? "Approved" : status2.equals("1") ? "Pending for Approval" : "Received");
            // Each combination tested below gets the label the chain above already gives it. If a
            // label in the chain is changed, these later assignments still win for their own
            // combinations.
            if(status1.equals("0") && status2.equals("0") && status3.equals("0") && status4.equals("0")){
                holder.statusText.setText("Received");
            }
            if(status1.equals("1") && status2.equals("0") && status3.equals("0") && status4.equals("0")){
                holder.statusText.setText("Received");
            }
            if(status1.equals("1") && status2.equals("1") && status3.equals("0") && status4.equals("0")){
                holder.statusText.setText("Pending for Approval");
            }
            if(status1.equals("0") && status2.equals("1") && status3.equals("0") && status4.equals("0")){
                holder.statusText.setText("Pending for Approval");
            }
            if(status1.equals("1") && status2.equals("1") && status3.equals("1") && status4.equals("0")){
                holder.statusText.setText("Approved");
            }
            if(status1.equals("1") && status2.equals("0") && status3.equals("1") && status4.equals("0")){
                holder.statusText.setText("Approved");
            }
            if(status1.equals("0") && status2.equals("0") && status3.equals("1") && status4.equals("0")){
                holder.statusText.setText("Approved");
            }
            if(status1.equals("1") && status2.equals("1") && status3.equals("1") && status4.equals("1")){
                holder.statusText.setText("Issued");
            }

            if(status1.equals("1") && status2.equals("0") && status3.equals("1") && status4.equals("1")){
                holder.statusText.setText("Issued");
            }

        }

        runEntryAnimation(holder.itemView,position);



    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a row view is never reused for a different
        // position. onCreateViewHolder ignores viewType.
        return position;
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the layout params from the XML still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.applictn_list_style, parent, false);

        return new ApplicationViewHolder(v);

    }
    public class ApplicationViewHolder extends RecyclerView.ViewHolder {

        TextView numberText,dateText,nameText,statusText;

        public ApplicationViewHolder(View v){
            super(v);
            numberText = (TextView) v.findViewById(R.id.appli_list_nmbr);
            dateText = (TextView) v.findViewById(R.id.appli_list_dt);
            nameText = (TextView) v.findViewById(R.id.appli_list_name);
            statusText = (TextView) v.findViewById(R.id.appli_list_sts);

        }

    }

}
