/*
 * Shows each ListViewItemObject as a one-line settings row labelled with its display value and
 * acts on taps by the item's command type. Only INSTALL_CERTIFICATES has an action: it opens a
 * certificate-install dialog through MainActivity's fragment manager.
 */
package app.adapters;

import app.constants.CommandType;
import app.secureaccess.InstallCertDialogFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.modelobjects.ListViewItemObject;

import java.util.List;

public class SettingsListAdapter extends BaseListAdapter {

    /**
     * items is set here because the base constructor does not take it.
     */
    public SettingsListAdapter(final List<ListViewItemObject> items, final Context context, final int layoutId) {
        super(context, layoutId);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public class SettingsViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView labelView;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ViewIds.settingsItemLabel);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap is dropped when the holder is detached, the item is null or the item has no
            // command type. The last two cases also log an error.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final ListViewItemObject listViewItemObject = items.get(position);

            if (listViewItemObject == null) {
                ZLogger.e( "SettingsListViewAdapter", "listViewItemObject is null, returning.");
                return;
            }

            if (listViewItemObject.getListViewValueEnum() == null) {
                ZLogger.e( "SettingsListViewAdapter", "listViewItemObject.getListViewValueEnum() is null, returning");
                return;
            }

            // The cast runs only after those checks pass; a context that is not a MainActivity
            // then throws ClassCastException.
            final MainActivity context = (MainActivity) SettingsListAdapter.this.context;

            if (listViewItemObject.getListViewValueEnum() == CommandType.INSTALL_CERTIFICATES) {
                ZLogger.d( "SettingsListViewAdapter", "Install Certificates clicked...");
                // The dialog is built with the installCertificates string id and shown under the
                // tag "dialog".
                InstallCertDialogFragment.newInstance(StringIds.installCertificates).show(context.getSupportFragmentManager(),"dialog");
            }
        }
    }

    /**
     * Casting the holder to SettingsViewHolder works because onCreateViewHolder only ever creates
     * that type.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ((SettingsViewHolder) holder).labelView.setText(items.get(position).getDisplayValue());
    }

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SettingsViewHolder(view);
    }
}
