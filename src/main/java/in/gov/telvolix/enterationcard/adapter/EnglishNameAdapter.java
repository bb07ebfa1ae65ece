/*
 * Lists members, each with a Malayalam name and an English-name field, and collects what the user
 * types into those fields. Each edit made while a field has focus updates two parallel adapter
 * lists, member ids and typed names. It then broadcasts both whole lists under the "Englishdata"
 * action through LocalBroadcastManager. The lists belong to the adapter, so they keep each
 * member's latest entry across rows and rebinds.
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

public class EnglishNameAdapter extends RecyclerView.Adapter<EnglishNameAdapter.EnglishNameHolder> {

    private List<AadhaarMember> members;
    Context context;

    /**
     * The member id and text of the most recent edit.
     */
    String selectedKey, selectedValue;

    /**
     * selectedKeys and selectedValues are parallel: index i of one belongs with index i of the
     * other. Each member id appears in selectedKeys at most once.
     */
    ArrayList<String> selectedKeys = new ArrayList<>();

    ArrayList<String> selectedValues = new ArrayList<>();

    SharedPreferences preferences;

    public EnglishNameAdapter(List<AadhaarMember> members, Context context) {

        this.members = members;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(EnglishNameHolder holder, int position) {
        final AadhaarMember member = members.get(position);
        holder.malayalamName.setText(member.getMalayalamName());
        // A name that is present locks the field. An empty string passes this check too, but the
        // next check runs after it, so such a row ends up editable.
        if(member.getEnglishName() != null && !member.getEnglishName().equals("null"))
        {
            holder.englishNameField.setText(member.getEnglishName());
            holder.englishNameField.setEnabled(false);
        }
        if(member.getEnglishName() == null || member.getEnglishName().equals(""))
        {
            holder.englishNameField.setEnabled(true);
        }
        // The old watcher is removed before a new one is added, so a rebound field never runs two
        // watchers for different members.
        if (holder.watcher != null) {
            holder.englishNameField.removeTextChangedListener(holder.watcher);
        }
        holder.englishNameField.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The focus check skips changes that do not come from typing, such as the setText
                // during binding, so only user edits are recorded.
                if(holder.englishNameField.hasFocus()) {
                    selectedKey = member.getMemberId();
                    selectedValue = s.toString();


                    // Replace any earlier value entered for the same member
                    if (selectedKeys.contains(selectedKey)) {
                        selectedValues.remove(selectedKeys.indexOf(selectedKey));
                        selectedKeys.remove(selectedKey);

                    }
                    selectedKeys.add(selectedKey);
                    selectedValues.add(selectedValue);

                    Intent intent = new Intent("Englishdata");

                    // Both complete lists are sent on every keystroke, so the receiver always
                    // holds the full current set of names.
                    intent.putExtra("memberAll", selectedKeys);
                    intent.putExtra("engDataAll", selectedValues);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder and its watcher stay tied to one row.
        return position;
    }

    @Override
    public EnglishNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_member_englishname, parent, false);
        EnglishNameHolder lvh = new EnglishNameHolder(view);

        ProgressDialog preLoader;
        preLoader = new ProgressDialog(context.getApplicationContext());


        preferences= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String key = preferences.getString("member_keys", "Error");
        String iv = preferences.getString("servc_iv", "Error");
        String hash = preferences.getString("servc_init_hash", "Error");
        String rcNum = preferences.getString("rc_no", "Error");
        return lvh;
    }

    class EnglishNameHolder extends RecyclerView.ViewHolder {

        public TextView malayalamName;
        public EditText englishNameField;
        public TextWatcher watcher;

        public EnglishNameHolder(View v) {
            super(v);

            malayalamName = (TextView ) v.findViewById(R.id.getMemberNameMal);
            englishNameField = (EditText ) v.findViewById(R.id.getMemberEngName);
            // Focus is cleared at creation so the field starts without focus and the first bind is
            // not recorded as an edit.
            englishNameField.clearFocus();

        }
    }
}
