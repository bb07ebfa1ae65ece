package in.gov.telvolix.enterationcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.model.RatingItem;

import java.util.List;

/**
 * Rows of RateARD's earlier ratings: ARD number, rating, comment and time of each.
 */
public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.RatingHolder> {

    private List<RatingItem> ratings;

    public RatingAdapter(List<RatingItem> ratings, Context context) {
        this.ratings = ratings;
    }

    @Override
    public int getItemCount() {
        return ratings == null ? 0 : ratings.size();
    }

    @Override
    public void onBindViewHolder(RatingHolder holder, int position) {
        RatingItem item = ratings.get(position);
        holder.ardNoText.setText(item.getArdNo());
        holder.ratingText.setText(item.getFpsRating());
        holder.commentText.setText(item.getCommentDesc());
        holder.timeText.setText(item.getEnteredTime());
    }

    @Override
    public RatingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ard_rating, parent, false);
        return new RatingHolder(view);
    }

    class RatingHolder extends RecyclerView.ViewHolder {
        public TextView ardNoText, ratingText, commentText, timeText;

        public RatingHolder(View v) {
            super(v);
            ardNoText = (TextView) v.findViewById(R.id.ratingArdNo);
            ratingText = (TextView) v.findViewById(R.id.ratingValue);
            commentText = (TextView) v.findViewById(R.id.ratingComment);
            timeText = (TextView) v.findViewById(R.id.ratingTime);
        }
    }
}
