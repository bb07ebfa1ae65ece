/*
 * Finds the checkbox and the member-name text in a row inflated from layout_checkboxlist, so that
 * CheckBoxListAdapter can fill and wire them on each bind.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;

class CheckBoxViewHolder extends RecyclerView.ViewHolder {
    public TextView memberNameText;
    public CheckBox checkBox;

    public CheckBoxViewHolder(View convertView) {
        super(convertView);
        checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxbtn);
        memberNameText = (TextView) convertView.findViewById(R.id.allMemberName);

    }
}
