/*
 * Shows each ListViewItemObject as an about row of four text views and sends taps on two of them
 * to MainActivity actions. The view holder looks up the views and wires the click handlers.
 * onBindViewHolder fills, hides or highlights the views from the item. refreshUpdateItem rewrites
 * the second title and value of item 0 from an update status. The tap handler then reads that
 * title's text to choose between updating the policy and starting the update flow.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.constants.UpdateStatus;
import app.resourceids.ColorIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.modelobjects.ListViewItemObject;

import java.util.List;

public class AboutListAdapter extends BaseListAdapter {

    /**
     * The base constructor stores context and layout id but not the list, so items is set here.
     * getItemCount in the base class reads it, so it must not be null.
     */
    public AboutListAdapter(final List<ListViewItemObject> items, final Context context, final int layoutId) {
        super(context, layoutId);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public class AboutViewHolder extends BaseViewHolder {

        private final TextView headerView;
        private final TextView updatePolicyView;
        private final TextView licensesView;
        private final TextView detailView;
        /**
         * Opens the licences only when the view's current text is exactly "Licenses & Credits".
         * Any other bound value makes the tap do nothing.
         */
        private void openLicenses(final MainActivity context, final View view) {
            if (licensesView.getText().toString().equals("Licenses & Credits")) {
                ZLogger.d( "AboutListViewAdapter", "Showing License Agreement...");
                context.showLicenses();
            }
        }
        private void applyTextColor(final TextView targetView, final int colorResourceId) {
            targetView.setTextColor(context.getResources().getColor(colorResourceId, context.getTheme()));
        }
        /**
         * Picks the action from the text now shown. "Update Policy" updates the policy. The
         * updateApplication string starts the update flow; refreshUpdateItem writes it for every
         * status except downloading, installing and checking. Any other text, such as the
         * downloading label, is ignored.
         */
        private void handleUpdateClick(final MainActivity context, final View view) {
            if (updatePolicyView.getText().toString().equals("Update Policy")) {
                ZLogger.d( "AboutListViewAdapter", "Updating policy...");
                context.updatePolicy();
            } else if (updatePolicyView.getText().toString().equals(context.getString(StringIds.updateApplication))){

                ZLogger.d("AboutListViewAdapter", "Updating application...");
                context.startUpdateFlow();

            }
        }

        public AboutViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(ViewIds.aboutTitle);
            licensesView = itemView.findViewById(ViewIds.aboutValue);
            updatePolicyView = itemView.findViewById(ViewIds.aboutTitleTwo);
            detailView = itemView.findViewById(ViewIds.aboutValueTwo);

            // The adapter must be built with a MainActivity context; any other context makes this
            // cast throw ClassCastException.
            final MainActivity context = (MainActivity) AboutListAdapter.this.context;

            licensesView.setOnClickListener(view -> openLicenses(context, view));

            updatePolicyView.setOnClickListener(view -> handleUpdateClick(context, view));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder,final  int position) {

        // When there is no first title, the header is hidden and the value text under it is
        // highlighted instead.
        if (items.get(position).getDisplayTitle() != null && !items.get(position).getDisplayTitle().isEmpty()) {
            ((AboutViewHolder) holder).headerView.setText(items.get(position).getDisplayTitle());
        } else {
            ((AboutViewHolder)holder).headerView.setVisibility(View.GONE);
            ((AboutViewHolder) holder).applyTextColor(((AboutViewHolder) holder).licensesView, ColorIds.highlightText);
        }

        // A non-empty second title is shown highlighted; an empty or null one hides that view.
        if (items.get(position).getDisplayTitleTwo() != null && !items.get(position).getDisplayTitleTwo().isEmpty()) {

            ((AboutViewHolder) holder).updatePolicyView.setText(items.get(position).getDisplayTitleTwo());
            ((AboutViewHolder) holder).applyTextColor(((AboutViewHolder) holder).updatePolicyView, ColorIds.highlightText);
        } else {

            ((AboutViewHolder)holder).updatePolicyView.setVisibility(View.GONE);
        }

        ((AboutViewHolder) holder).licensesView.setText(items.get(position).getDisplayValue());
        ((AboutViewHolder) holder).detailView.setText(items.get(position).getDisplayValueTwo());
    }

    @NonNull
    @Override
    public AboutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,  parent, false);
        return new AboutViewHolder(view);
    }

    // The first item holds the update status; it is redrawn only when its text changes.
    public void refreshUpdateItem(final UpdateStatus status, int progressPercent) {
        String newUpdateTitle = "";
        String newUpdateValue = "";

        // Needs at least one item, because get(0) throws on an empty list. Old values may be null;
        // equals then returns false and the new text is written.
        String oldUpdateTitle = items.get(0).getDisplayTitleTwo();
        String oldUpdateValue = items.get(0).getDisplayValueTwo();

        // Only DOWNLOADING_UPDATE sets a value: progressPercent 42 gives "42%". Every other status
        // leaves the value empty, and any status not listed falls back to the updateApplication
        // title.
        switch (status) {
            case DOWNLOADING_UPDATE:
                newUpdateTitle = context.getString(StringIds.downloadingUpdate);
                newUpdateValue += progressPercent + "%";
                break;

            case INSTALLING_UPDATE:
                newUpdateTitle = context.getString(StringIds.installingUpdate);
                break;

            case CHECKING_UPDATE:
                newUpdateTitle = context.getString(StringIds.checkingUpdate);
                break;

            default:
                newUpdateTitle = context.getString(StringIds.updateApplication);
        }

        boolean isUpdated = false;
        if (!newUpdateTitle.equals(oldUpdateTitle)) {
            items.get(0).setDisplayTitleTwo(newUpdateTitle);
            isUpdated = true;
        }

        if (!newUpdateValue.equals(oldUpdateValue)) {
            items.get(0).setDisplayValueTwo(newUpdateValue);
            isUpdated = true;
        }

        if (isUpdated)
            notifyItemChanged(0);
    }

}
