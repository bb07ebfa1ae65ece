/*
 * Shows a read-only list of applications: a one-based serial number, the service name and the
 * application number. No click handling is attached. Each bind plays a fall-down or down-from-top
 * animation, depending on whether the bound position is after or before the previous one.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.PendingApplication;

import java.util.List;

public class FinishedServiceAdapter extends RecyclerView.Adapter<FinishedServiceAdapter.FinishedServiceViewHolder> {

    private List<PendingApplication> items;
    /**
     * Last bound position. The -1 start makes the first bind count as forward.
     */
    int lastPosition = -1;

    public FinishedServiceAdapter(List<PendingApplication> itemList, Context context) {
        this.items = itemList;
    }

    /**
     * For example, binding row 6 after row 5 plays fall_down, while scrolling back to row 2 after
     * row 6 plays down_from_top. The stored position then becomes the new reference.
     */
    private void animateItem(View itemView, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.item_animation_fall_down);
            itemView.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.down_from_top);
            itemView.startAnimation(animation);
        }
        lastPosition = position;
    }


    @Override
    public int getItemCount() {
        // With a null list the adapter reports zero rows.
        return (null != items ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(FinishedServiceViewHolder holder, final int position) {
        final PendingApplication record = items.get(position);
        // The serial is position plus one, so the first row shows "1". After a removal, the
        // numbers shift only for rows that are rebound.
        holder.slNoText.setText(String.valueOf(position + 1));
        holder.serviceNameText.setText(record.getServiceName());
        holder.applNoText.setText(record.getApplNo());
        animateItem(holder.itemView, position);
    }

    /**
     * One view type per position keeps each holder tied to a single row index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the three row text views once per holder, so onBindViewHolder only sets text.
     */
    class FinishedServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView slNoText, serviceNameText, applNoText;

        public FinishedServiceViewHolder(View convertView) {
            super(convertView);
            slNoText = (TextView) convertView.findViewById(R.id.rowSlNo);
            serviceNameText = (TextView) convertView.findViewById(R.id.rowServiceName);
            applNoText = (TextView) convertView.findViewById(R.id.rowApplNo);
        }
    }

    @Override
    public FinishedServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_finishedservicelist, parent, false);
        return new FinishedServiceViewHolder(itemView);
    }

}
