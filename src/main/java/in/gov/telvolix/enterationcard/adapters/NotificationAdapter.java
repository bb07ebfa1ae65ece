package in.gov.telvolix.enterationcard.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.telvolix.enterationcard.R;
import in.gov.telvolix.enterationcard.models.NotificationItem;

import java.util.List;

/**
 * Rows of NotificationMenu: title, text and send time of each notification.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private List<NotificationItem> notifications;

    public NotificationAdapter(List<NotificationItem> notifications, Context context) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        NotificationItem item = notifications.get(position);
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        holder.timeText.setText(item.getSendTime());
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_message, parent, false);
        return new NotificationHolder(view);
    }

    class NotificationHolder extends RecyclerView.ViewHolder {
        public TextView titleText, descriptionText, timeText;

        public NotificationHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.notificationTitle);
            descriptionText = (TextView) v.findViewById(R.id.notificationDescription);
            timeText = (TextView) v.findViewById(R.id.notificationTime);
        }
    }
}
