/*
 * Holds the context, layout id and item list that AboutListAdapter and SettingsListAdapter both
 * use, and reports the item count from that list.
 */
package app.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.modelobjects.ListViewItemObject;

import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {
    protected Context context;
    protected int layoutId;

    /**
     * The base constructor does not set this; a subclass must assign it before getItemCount runs.
     */
    protected List<ListViewItemObject> items;

    public BaseListAdapter(final Context context, final int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
