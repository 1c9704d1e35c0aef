/*
 * Lists NotificationObject entries as date and text rows and opens NotificationDetailActivity for
 * the one tapped. The adapter keeps the list passed in and draws from it directly.
 * getNotifications returns that same list, so a caller that changes it must notify the adapter
 * before rows update.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.NotificationDetailActivity;
import com.landeto.modelobjects.NotificationObject;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    private final List<NotificationObject> notifications;
    private final Context context;

    public NotificationListAdapter(final Context context, final List<NotificationObject> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    public List<NotificationObject> getNotifications() {
        return notifications;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final TextView subtitleView;

        public NotificationViewHolder(final View itemView) {
            super(itemView);
            // The title view shows the notification date and the subtitle view its text.
            titleView = itemView.findViewById(ViewIds.notificationDate);
            subtitleView = itemView.findViewById(ViewIds.notificationText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder is detached or waiting for layout, so the tap is
            // dropped.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final NotificationObject notification = notifications.get(position);
            if (notification == null) {
                return;
            }
            ZLogger.d( "NotificationObjectAdapter", "starting NotificationDetailActivity for notification: " + notification.getNotificationText());
            final Intent detailIntent = new Intent(context, NotificationDetailActivity.class);
            // The object goes to the detail screen as a Parcelable extra under the key
            // "notification". The cast throws ClassCastException if NotificationObject does not
            // implement Parcelable.
            detailIntent.putExtra("notification", (Parcelable) notification);
            context.startActivity(detailIntent);
        }
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        NotificationObject notification = notifications.get(position);
        // Null entries are skipped, so the recycled holder keeps whatever it showed before.
        if (notification != null) {
            holder.titleView.setText(notification.getNotificationDate());
            holder.subtitleView.setText(notification.getNotificationText());
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflated with no parent, like the main menu rows.
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.notificationItem, null);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
