/*
 * Collects a second-language name for each member. Each row shows the member's regional name and
 * an editable field. Text typed into that field is recorded against the member's id in two
 * parallel lists, and after every recorded change both lists are sent as a local broadcast,
 * "BiligualData", with extras memberIdAll and bilingualAll. The two lists always line up by index,
 * and each id appears at most once. The label above the name is set from categoryCode when a
 * holder is created.
 */
package in.gov.telvolix.enterationcard.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.h.AadhaarMember;

import java.util.ArrayList;
import java.util.List;

public class MemberNameAdapter extends RecyclerView.Adapter<MemberNameAdapter.MemberNameViewHolder> {

    private List<AadhaarMember> items;
    /**
     * Paired with bilingualList, so the entry at index i belongs to the id at index i. Both lists
     * are shared by all rows.
     */
    ArrayList<String> memberIds = new ArrayList<String>();
    ArrayList<String> bilingualList = new ArrayList<String>();
    SharedPreferences preferences;
    Context context;
    String categoryCode,memberId,bilingualName;

    public MemberNameAdapter(List<AadhaarMember> itemList, Context context, String categoryCode) {
        this.items = itemList;
        this.context = context;
        this.categoryCode = categoryCode;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final MemberNameViewHolder holder, int position) {
        final AadhaarMember record = items.get(position);
        holder.malayalamNameText.setText(record.getMalayalamName());
        // Removes the watcher from this holder's earlier bind, so typing only updates the record
        // bound now.
        if (holder.watcher != null) {
            holder.englishNameEdit.removeTextChangedListener(holder.watcher);
        }
        holder.englishNameEdit.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Changes made while the field does not have focus are ignored. This includes text
                // set from code or a rebind.
                if (holder.englishNameEdit.hasFocus()) {
                    memberId = record.getMemberId();
                    bilingualName = s.toString();
                        // Replace an earlier entry for the same member
                        if(memberIds.contains(memberId)) {
                            // The index must be taken from memberIds before the id is removed.
                            // Otherwise the two lists would fall out of alignment.
                            bilingualList.remove(memberIds.indexOf(memberId));
                            memberIds.remove(memberId);
                        }
                            memberIds.add(memberId);
                            bilingualList.add(bilingualName);
                    Intent intent = new Intent("BiligualData");
                    intent.putExtra("memberIdAll", memberIds);
                    intent.putExtra("bilingualAll", bilingualList);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Reads categoryCode from the outer adapter when the holder is created. Codes 29, 30, 47 and
     * 74 show "Name In Tamil", codes 68 and 81 show "Name In Kannada", and any other code keeps
     * the label from the layout.
     */
    class MemberNameViewHolder extends RecyclerView.ViewHolder {
        public TextView malayalamNameText,  nameLabel;
       public EditText englishNameEdit;
        public TextWatcher watcher;

        public MemberNameViewHolder(View convertView) {
            super(convertView);
            malayalamNameText = (TextView) convertView.findViewById(R.id.getMemberNameMal);
            englishNameEdit = (EditText) convertView.findViewById(R.id.getMemberEngName);
            nameLabel = (TextView) convertView.findViewById(R.id.nameText);
            // The field starts without focus, so no text change counts until the user taps into
            // it.
            englishNameEdit.clearFocus();
            if (categoryCode.equals("29") ||categoryCode.equals("30") || categoryCode.equals("47") || categoryCode.equals("74"))
            nameLabel.setText("Name In Tamil");
            if (categoryCode.equals("68") || categoryCode.equals("81"))
                nameLabel.setText("Name In Kannada");
        }
    }

    @Override
    public MemberNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_member_englishname, parent, false);
        MemberNameViewHolder viewHolder = new MemberNameViewHolder(itemView);
        new ProgressDialog(context.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        preferences.getString("member_keys","Error");
        preferences.getString("servc_iv", "Error");
        preferences.getString("servc_init_hash","Error");
        return viewHolder;
    }

}
