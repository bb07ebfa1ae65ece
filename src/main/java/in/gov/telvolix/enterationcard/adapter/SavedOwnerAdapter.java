/*
 * Shows saved owner entries in a RecyclerView, each row with the new owner's name, gender and
 * relation taken from a SavedOwner. Binding maps the gender codes "M" and "F" to localized strings
 * and shows any other code as it is. onCreateViewHolder inflates layout_saved_owner_details and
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
import in.gov.telvolix.enterationcard.h.SavedOwner;

import java.util.ArrayList;
import java.util.List;

public class SavedOwnerAdapter extends RecyclerView.Adapter<SavedOwnerAdapter.SavedOwnerHolder> {

    private List<SavedOwner> owners;
    Context context;
    SharedPreferences preferences;

    ArrayList<String> pendingNames = new ArrayList<String>();


    public SavedOwnerAdapter(List<SavedOwner> owners, Context context) {

        pendingNames.listIterator();
        this.owners = owners;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return owners == null ? 0 : owners.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, not owner identities.
        return position;
    }

    @Override
    public void onBindViewHolder(SavedOwnerHolder holder, int position) {
        SavedOwner owner = owners.get(position);
        holder.nameView.setText(owner.getNewOwnerName());

        // "M" shows the male string and "F" the female string. Any other code, for example "T", is
        // shown as given. getNewOwnerGender must not be null.
        if(owner.getNewOwnerGender().equals("M"))
        {
            holder.genderView.setText(R.string.male);
        }
        else if(owner.getNewOwnerGender().equals("F"))
        {
            holder.genderView.setText(R.string.female);
        }
        else
        {
            holder.genderView.setText(owner.getNewOwnerGender());
        }

        holder.relationView.setText(owner.getNewOwnerRelation());


    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means holders are never reused across positions, and
        // onCreateViewHolder runs for each new position.
        return position;
    }

    @Override
    public SavedOwnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_saved_owner_details, parent, false);
        SavedOwnerHolder lvh = new SavedOwnerHolder(view);

        ProgressDialog preLoader;
        preLoader = new ProgressDialog(context.getApplicationContext());


        preferences= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String key = preferences.getString("member_keys", "Error");
        String iv = preferences.getString("servc_iv", "Error");
        String hash = preferences.getString("servc_init_hash", "Error");
        String rcNum = preferences.getString("rc_no", "Error");
        return lvh;
    }

    class SavedOwnerHolder extends RecyclerView.ViewHolder {

        public TextView nameView,genderView,relationView;

        public SavedOwnerHolder(View v) {
            super(v);

            // The three views are found once per holder, so binding only sets text.
            nameView = (TextView) v.findViewById(R.id.saveName);
            genderView = (TextView) v.findViewById(R.id.savedGender);
            relationView = (TextView) v.findViewById(R.id.savedNewRelation);


        }
    }
}
