/*
 * Draws main menu rows from ListItemInfoObject entries and starts a screen when a row is tapped.
 * Binding and clicking both turn the item's type code into a NavigationTarget with fromCode and
 * switch on it. Each target therefore fixes both a row's title and icon and the activity its tap
 * opens. The context serves both for resources and for starting activities. Targets not listed get
 * no title set and no tap action.
 */
package app.adapters;

import app.constants.NavigationTarget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.AboutActivity;
import com.landeto.activities.NetworkInfoActivity;
import com.landeto.activities.NotificationActivity;
import com.landeto.activities.PreferenceActivity;
import com.landeto.activities.TroubleshootActivity;
import com.landeto.activities.WebviewActivity;
import com.landeto.modelobjects.ListItemInfoObject;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    private final List<ListItemInfoObject> items;
    private final Context context;

    public MainMenuAdapter(final Context context, final List<ListItemInfoObject> items) {
        this.items = items;
        this.context = context;
    }

    public class MainMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        /**
         * Shown only for the two targets that have an icon and hidden for the rest.
         */
        public final ImageView iconView;


        public MainMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.menuItemTitle);
            iconView = itemView.findViewById(ViewIds.menuItemIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            NavigationTarget listItemInfoType = null;
            // getAdapterPosition returns NO_POSITION when the holder has been removed or a layout
            // is pending. The tap is then dropped instead of being used as a list index.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Null entries may appear in the list; a tap on one is ignored, just as binding skips
            // it.
            final ListItemInfoObject item = items.get(position);

            if (item == null) {
                return;
            }

            // Uses the same fromCode mapping as onBindViewHolder, so a row opens the screen that
            // matches the title it shows.
            listItemInfoType = NavigationTarget.fromCode(item.getListItemInfoType());

            switch (listItemInfoType) {
                case NOTIFICATION:
                    ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: NotificationActivity");
                    final Intent notificationIntent = new Intent(context, NotificationActivity.class);
                    context.startActivity(notificationIntent);
                    break;

                case NETWORK_ACTIVITY:
                    ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: NetworkInfoActivity");
                    final Intent networkInfoIntent = new Intent(context, NetworkInfoActivity.class);
                    context.startActivity(networkInfoIntent);
                    break;

                case PREFERENCE:
                    ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: PreferenceActivity");
                    final Intent preferenceIntent = new Intent(context, PreferenceActivity.class);
                    context.startActivity(preferenceIntent);
                    break;

                case TROUBLESHOOT:
                    ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: TroubleshootActivity");
                    final Intent troubleshootIntent = new Intent(context, TroubleshootActivity.class);
                    context.startActivity(troubleshootIntent);
                    break;

                case HELP:

                    // Only the help screen is guarded. A RuntimeException while starting
                    // WebviewActivity is logged with its stack trace and does not reach the click
                    // dispatcher.
                    try {
                        ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: WebviewActivity");
                        final Intent webviewIntent = new Intent(context, WebviewActivity.class);
                        context.startActivity(webviewIntent);
                    } catch (RuntimeException runtimeException) {
                        ZLogger.errorWithStackTrace("Help", "Error accessing web-view: ", runtimeException);
                    }
                    break;

                case ABOUT:
                    ZLogger.d( "ListItemInfoObjectAdapter", "Starting Activity: AboutActivity");
                    final Intent aboutIntent = new Intent(context, AboutActivity.class);
                    context.startActivity(aboutIntent);
                    break;

                // Unlisted targets do nothing on tap.
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(final @NonNull MainMenuViewHolder holder, final int position) {
        final ListItemInfoObject item = items.get(position);

        // A null entry leaves the recycled holder's views as they were.
        if (item != null) {
            final NavigationTarget listItemInfoType = NavigationTarget.fromCode(item.getListItemInfoType());
            switch (listItemInfoType) {
                // Only network activity and notifications show an icon. Holders are recycled, so a
                // row that once hid its icon may be rebound as one of these two. That is why this
                // case sets VISIBLE and the other cases set GONE.
                case NETWORK_ACTIVITY:
                    // setText receives a string resource id rather than text, so the title comes
                    // from the app's string resources.
                    holder.titleView.setText(StringIds.networkActivity);
                    holder.iconView.setImageDrawable(AppCompatResources.getDrawable(context, MipmapIds.networkActivityIcon));
                    holder.iconView.setVisibility(View.VISIBLE);
                    break;

                case NOTIFICATION:
                    holder.titleView.setText(StringIds.notifications);
                    holder.iconView.setImageDrawable(AppCompatResources.getDrawable(context, MipmapIds.notificationIcon));
                    holder.iconView.setVisibility(View.VISIBLE);
                    break;

                case PREFERENCE:
                    holder.titleView.setText(StringIds.preferences);
                    holder.iconView.setVisibility(View.GONE);
                    break;

                case TROUBLESHOOT:
                    holder.titleView.setText(StringIds.troubleshoot);
                    holder.iconView.setVisibility(View.GONE);
                    break;

                case HELP:
                    holder.titleView.setText(StringIds.help);
                    holder.iconView.setVisibility(View.GONE);
                    break;

                case ABOUT:
                    holder.titleView.setText(StringIds.about);
                    holder.iconView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public MainMenuViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflates LayoutIds.mainMenuItem with no parent, so the root is not attached here; the
        // RecyclerView attaches the returned view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.mainMenuItem, null);
        return new MainMenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
