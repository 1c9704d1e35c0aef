/*
 * Draws a list of OptionItemObject entries and makes a tapped option the only selected one. The
 * tap also passes that option's name resource to MainActivity, which shows its fragment.
 * onBindViewHolder reads each option's selected flag to pick the text colour and icon. The click
 * handler changes those flags and asks for a rebind only of the rows that changed.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.modelobjects.OptionItemObject;

import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

    private final List<OptionItemObject> options;
    private final Context context;

    public OptionsAdapter(final Context context, final List<OptionItemObject> options) {
        this.options = options;
        this.context = context;
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView labelView;
        private final ImageView iconView;

        public OptionViewHolder(final View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ViewIds.optionLabel);
            iconView = itemView.findViewById(ViewIds.optionIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            try {
                final int selectedIndex = getAdapterPosition();
                if (selectedIndex != RecyclerView.NO_POSITION) {
                    // The fragment switch happens only when the context is a MainActivity; the
                    // selection update below runs either way.
                    if (context instanceof MainActivity) {
                        OptionItemObject optionItem = options.get(selectedIndex);
                        ((MainActivity) context).showFragmentForOption(optionItem.getOptionNameResId());
                    }
                    // Example: A is selected and the user taps C at index 2. A is cleared and row
                    // 0 rebound, C is set and row 2 rebound, and B, already unselected, is left
                    // alone. Tapping the option that is already selected rebinds nothing.
                    for (int i = 0; i < options.size(); ++i) {
                        final OptionItemObject option = options.get(i);
                        if (i == selectedIndex) {
                            if (!option.isSelected()) {
                                option.setSelected(true);
                                notifyItemChanged(i);
                            }
                        } else {
                            if (option.isSelected()) {
                                option.setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ZLogger.e("OptionsAdapter", "Exception occurred while clicking options: " + e.getLocalizedMessage());
                Log.e("OptionsAdapter", "Exception: " + ExceptionFormatter.format(e));
            }
        }
    }

    private void applyTextColor(final TextView targetView, final int colorResourceId) {
        // Resolves the colour against the context's theme; this overload of Resources.getColor
        // needs API 23 or later.
        targetView.setTextColor(context.getResources().getColor(colorResourceId, context.getTheme()));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {

        final OptionItemObject option = options.get(position);
        holder.labelView.setText(option.getOptionName());
        // The icon carries the option name as its content description so accessibility services
        // can announce it.
        holder.iconView.setContentDescription(option.getOptionName());

        // Selected rows get the highlight colour and the selected icon. Both branches set the
        // colour and the icon, so a recycled holder keeps nothing from its previous row.
        if (option.isSelected()) {
            applyTextColor(holder.labelView, ColorIds.highlightText);
            holder.iconView.setImageResource(option.getOptionSelectedIcon());
        } else {
            applyTextColor(holder.labelView,ColorIds.normalText);
            holder.iconView.setImageResource(option.getOptionUnSelectedIcon());
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
       final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
       return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
