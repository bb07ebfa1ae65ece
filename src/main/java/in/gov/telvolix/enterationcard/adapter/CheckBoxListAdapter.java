/*
 * Shows a list of members, each with a checkbox, and keeps a running list of selected member ids.
 * Each time that list may have changed, the adapter sends the whole list as a local broadcast with
 * action "SelectedTransferMember" and extra "selectedMemberId". This happens on every bind in
 * select-all mode and on every checkbox toggle. When selectAllFlag is "Y", each bound row is
 * checked and its id is added without duplicates, so receivers see the selection grow as rows
 * scroll into view. Rows also animate on bind, and the animation depends on whether the list is
 * moving forward or back.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.MemberItem;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxListAdapter extends RecyclerView.Adapter<CheckBoxViewHolder> {

    private List<MemberItem> items;
    String selectAllFlag,selectedId;
    /**
     * Holds the ids picked across all rows, not per holder. Its current contents go into every
     * broadcast, so a receiver only needs the latest one.
     */
    ArrayList<String> selectedMemberIds = new ArrayList<String>();
    Context context;
    /**
     * Position of the row bound most recently. It starts at -1 so that the first bind counts as
     * moving forward.
     */
    int lastPosition = -1;

    public CheckBoxListAdapter(List<MemberItem> itemList, Context context, String selectAllFlag) {
        this.items = itemList;
        this.context = context;
        this.selectAllFlag = selectAllFlag;

    }

    /**
     * Compares against the previous bind to pick a direction. For example, binding 4 after 3 plays
     * fall_down, while binding 1 after 5 plays down_from_top.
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
        // A null list yields zero rows instead of throwing.
        return (null != items ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final CheckBoxViewHolder holder, final int position) {
        final MemberItem record = items.get(position);
        holder.memberNameText.setText(record.getMemberName());
        animateItem(holder.itemView, position);
        // In select-all mode, setChecked runs before this bind attaches its own listener, so the
        // id is added directly here, guarded by a contains check.
        if(selectAllFlag.equals("Y")) {
            holder.checkBox.setChecked(true);
                selectedId = record.getMemberId();
                if (!selectedMemberIds.contains(selectedId)) {
                    selectedMemberIds.add(selectedId);
                }
                holder.checkBox.setActivated(false);
                Intent intent = new Intent("SelectedTransferMember");
                intent.putExtra("selectedMemberId", selectedMemberIds);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking appends the id with no contains check. Unchecking removes the first
                    // matching occurrence.
                    if (isChecked) {
                        selectedId = record.getMemberId();
                        selectedMemberIds.add(selectedId);
                    }else {
                        selectedId = record.getMemberId();
                        selectedMemberIds.remove(selectedId);
                    }
                Intent intent = new Intent("SelectedTransferMember");
                intent.putExtra("selectedMemberId", selectedMemberIds);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position. onCreateViewHolder ignores the value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public CheckBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_checkboxlist, parent, false);
        return new CheckBoxViewHolder(itemView);
    }


}
