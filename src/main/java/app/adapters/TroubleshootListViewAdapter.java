/*
 * Backs a RecyclerView of troubleshooting commands, where tapping a row runs the matching
 * MainActivity action, either directly or after a confirmation dialog. Confirming either restart
 * command stores a wall-clock timestamp in SessionPreferences, shows a status line and dims and
 * disables the row for 30 seconds. The re-enable is posted to the shared Handler with the row view
 * as token. onBindViewHolder first clears any pending restore and resets the row, then works out
 * the time left from the stored timestamp, so a recycled or rebound row shows the right state. The
 * context must be a MainActivity.
 */
package app.adapters;

import app.constants.CommandType;
import app.constants.LogLevel;

import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.dialogs.ConfirmDialog;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.activities.ReportIssueActivity;
import com.landeto.modelobjects.ListViewItemObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TroubleshootListViewAdapter extends BaseListAdapter {

    /**
     * Runs the delayed row restores; every post uses the row view as its token, so the restore for
     * one row can be cancelled without touching the others.
     */
    private final Handler handler;
    /**
     * How long a row stays dimmed after a restart, 30 000 ms, measured from the stored restart
     * timestamp.
     */
    private static final long DIALOG_DELAY_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * context is cast to MainActivity on every click and in each dialog, so it must be a
     * MainActivity instance.
     */
    public TroubleshootListViewAdapter(List<ListViewItemObject> troubleshootMenuItems, Context context, int layoutId, Handler handler) {
        super(context, layoutId);
        // context, items and layoutId are not declared in this class, so these assignments set
        // inherited fields that the click handling, binding and inflation read.
        this.context = context;
        this.items = troubleshootMenuItems;
        this.layoutId = layoutId;
        this.handler = handler;
    }

    /**
     * The click listener is on the whole row view, so the v passed to onClick is the same view
     * kept in rowView.
     */
    public class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView tvTitle;
        private final TextView statusTextView;
        private final View rowView;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(ViewIds.textViewDescription);
            statusTextView = view.findViewById(ViewIds.statusTextView);
            rowView = view;
            view.setOnClickListener(this);
            view.setClickable(true);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // NO_POSITION comes back when the holder is no longer bound to an adapter position;
            // returning here avoids items.get(-1).
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The row stays unclickable only while this handler runs; dialogs are shown, not
            // awaited, so the re-enable at the end runs before any confirmation.
            v.setClickable(false);
            ListViewItemObject troubleshootOption = items.get(position);
            final MainActivity mainActivity = (MainActivity) context;
            final SessionPreferences sessionPreferences = SessionPreferences.getInstance();
            final DeviceManager deviceManager = DeviceManager.getInstance();

            // There is no default branch, so a command type not listed here does nothing beyond
            // toggling clickability.
            switch (troubleshootOption.getListViewValueEnum()) {
                case UPDATE_POLICY:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Update Policy");
                    mainActivity.updatePolicy();
                    break;
                case RESTART_SERVICE:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Restart Service");
                    showRestartServiceDialog(rowView, statusTextView);
                    break;
                case REPORT_ISSUE:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Report Issue, starting ReportIssueActivity");
                    Intent intent = new Intent(context, ReportIssueActivity.class);
                    context.startActivity(intent);
                    break;
                case EXPORT_LOGS:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Export Logs");
                    // When the user log mode is not verbose, the mode is switched to verbose and
                    // the verbose export counter is increased before exporting. For example, a
                    // count of 2 becomes 3, while an export already in verbose mode leaves the
                    // count unchanged.
                    if(sessionPreferences.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
                        ZLogger.d("TroubleshootListViewAdapter", "Current log mode is : " + sessionPreferences.getUserLogMode());
                        mainActivity.setLogMode(LogLevel.VERBOSE.getCode());

                        deviceManager.setVerboseLogExportCount(deviceManager.getVerboseLogExportCount() + 1);
                        mainActivity.exportLogsInBackground();
                    }else {
                        ZLogger.d("TroubleshootListViewAdapter", "Current log mode is already Verbose");
                        mainActivity.exportLogsInBackground();
                    }
                    break;
                case CLEAR_LOGS:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Clear Logs");
                    showClearLogsDialog();
                    break;
                case RESTART_ZDX:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Restart ZDX Service");
                    showRestartZdxDialog(rowView, statusTextView);
                    break;
                case CLEAR_ZDX_DATA:
                    ZLogger.d("TroubleshootListViewAdapter", "chosen Clear ZDX Data");
                    showClearZdxDialog();
                    break;
            }
            // After a restart is confirmed later, disableRowTemporarily sets this view unclickable
            // again for the hold period.
            v.setClickable(true);
        }
    }

    /**
     * Log clearing only starts from the confirm button; the dialog is dismissed first, and cancel
     * just closes it.
     */
    private void showClearLogsDialog() {
        final MainActivity mainActivity = (MainActivity) context;

        final ConfirmDialog dialog = new ConfirmDialog(context, LayoutIds.confirmation_dialog, context.getString(StringIds.confirm_dialog_title));
        final TextView tvCancel = dialog.findViewById(ViewIds.tvCancel);
        final TextView tvDialogMessage = dialog.findViewById(ViewIds.tvDialogMessage);
        final TextView tvClearLogs = dialog.findViewById(ViewIds.tvConfirm);

        tvDialogMessage.setText(this.context.getString(StringIds.clear_logs_confirmation));
        tvClearLogs.setText(this.context.getString(StringIds.clear));

        tvCancel.setOnClickListener(v -> {
            ZLogger.d("TroubleshootListViewAdapter", "Cancelled clearing All Logs");
            dialog.dismiss();
        });

        tvClearLogs.setOnClickListener(v -> {
            ZLogger.d("TroubleshootListViewAdapter", "Clearing All Logs");
            dialog.dismiss();
            mainActivity.clearLogsAsync();
        });
        ZLogger.d("TroubleshootListViewAdapter", "Showing dialog to confirm for clearing Logs");
        dialog.show();
    }

    /**
     * Same confirm flow as log clearing; the confirm button calls clearZdxDataAsync with false.
     */
    private void showClearZdxDialog() {
        final MainActivity mainActivity = (MainActivity) context;

        final ConfirmDialog dialog = new ConfirmDialog(context, LayoutIds.confirmation_dialog, context.getString(StringIds.confirm_dialog_title));
        final TextView tvCancel = dialog.findViewById(ViewIds.tvCancel);
        final TextView tvDialogMessage = dialog.findViewById(ViewIds.tvDialogMessage);
        final TextView tvClearZdx = dialog.findViewById(ViewIds.tvConfirm);
        tvDialogMessage.setText(this.context.getString(StringIds.clear_zdx_data_confirmation));
        tvClearZdx.setText(this.context.getString(StringIds.clear));

        tvCancel.setOnClickListener(v -> {
            ZLogger.d("TroubleshootListViewAdapter", "Cancelled clearing All ZDX Data");
            dialog.dismiss();
        });

        tvClearZdx.setOnClickListener(v -> {
            ZLogger.d("TroubleshootListViewAdapter", "Clearing All ZDX Data");
            dialog.dismiss();
            mainActivity.clearZdxDataAsync(false);
        });
        ZLogger.d("TroubleshootListViewAdapter","Showing dialog to confirm for clearing ZDX data");
        dialog.show();
    }

    /**
     * Dims and disables the given row view for the given delay, then restores it
     * and hides the status text.
     *
     * @param rowView        The row view whose click will be disabled (container).
     * @param dialogDelay    The duration (in milliseconds) to keep the view disabled.
     * @param statusTextView The status TextView to hide once the row is restored.
     */
    private void disableRowTemporarily(View rowView, long dialogDelay, TextView statusTextView) {
        rowView.setAlpha(0.5f);
        rowView.setClickable(false);
        // Each call replaces any restore still pending for this view. A rebind during an active
        // hold schedules a restore for the remaining time.
        handler.removeCallbacksAndMessages(rowView);
        // postAtTime uses the uptime clock, not the wall clock. With uptime at 1 000 000 and a
        // delay of 30 000, the restore runs at 1 030 000 unless a later call or a bind removes it
        // by the rowView token.
        handler.postAtTime(() -> {
            restoreRow(rowView, statusTextView);
        }, rowView, SystemClock.uptimeMillis() + dialogDelay);
    }

    /**
     * Puts the row back to its enabled look; it is used both when the hold ends and at the start
     * of every bind.
     */
    private static void restoreRow(View rowView, TextView statusTextView) {
        rowView.setClickable(true);
        rowView.setAlpha(1f);
        statusTextView.setVisibility(View.GONE);
    }

    private static void cancelRestartService(ConfirmDialog dialog, View v) {
        ZLogger.d("TroubleshootListViewAdapter", "cancelled restarting Service");
        dialog.dismiss();
    }

    /**
     * Runs only from the dialog's confirm button, in this order: dismiss, restart, record the
     * time, then show status and start the full 30-second hold.
     */
    private void confirmRestartService(ConfirmDialog dialog,
                                       MainActivity mainActivity,
                                       TextView statusTextView,
                                       View rowView,
                                       View v) {
        ZLogger.d("TroubleshootListViewAdapter", "restarting Service");
        dialog.dismiss();
        mainActivity.restartService();
        // Saves currentTimeMillis, the same clock onBindViewHolder reads as now, so the time left
        // can be worked out again after the row is rebound.
        SessionPreferences.getInstance().setLastZccRestartTime(System.currentTimeMillis());
        statusTextView.setText(StringIds.restarting_service_status);
        statusTextView.setVisibility(View.VISIBLE);
        disableRowTemporarily(rowView, DIALOG_DELAY_MS, statusTextView);
    }

    private static void cancelRestartZdxService(ConfirmDialog dialog, View v) {
        ZLogger.d("TroubleshootListViewAdapter", "cancelled restarting ZDX Service");
        dialog.dismiss();
    }

    /**
     * ZDX version of the restart confirm; it stores its own timestamp, so the two rows keep
     * separate holds.
     */
    private void confirmRestartZdxService(ConfirmDialog dialog,
                                          MainActivity mainActivity,
                                          TextView statusTextView,
                                          View rowView,
                                          View v) {
        ZLogger.d("TroubleshootListViewAdapter", "restarting ZDX Service");
        dialog.dismiss();
        mainActivity.restartZdx();
        SessionPreferences.getInstance().setLastZdxRestartTime(System.currentTimeMillis());
        statusTextView.setText(StringIds.restarting_zdx_status);
        statusTextView.setVisibility(View.VISIBLE);
        disableRowTemporarily(rowView, DIALOG_DELAY_MS, statusTextView);
    }

    /**
     * rowView and statusTextView are the clicked holder's views when the dialog opens; the confirm
     * lambda captures them and dims that row.
     */
    private void showRestartServiceDialog(View rowView, TextView statusTextView) {
        final MainActivity mainActivity = (MainActivity) context;

        final ConfirmDialog dialog = new ConfirmDialog(
                context,
                LayoutIds.confirmation_dialog,
                context.getString(StringIds.confirm_dialog_title)
        );

        final TextView tvCancel = dialog.findViewById(ViewIds.tvCancel);
        final TextView tvDialogMessage = dialog.findViewById(ViewIds.tvDialogMessage);
        final TextView tvConfirm = dialog.findViewById(ViewIds.tvConfirm);

        tvDialogMessage.setText(context.getString(StringIds.restart_service_confirmation));
        tvConfirm.setText(context.getString(StringIds.restart));

        // cancelRestartService only logs and dismisses; no timestamp is saved, so the row is never
        // dimmed.
        tvCancel.setOnClickListener(v -> cancelRestartService(dialog, v));

        tvConfirm.setOnClickListener(v ->
                confirmRestartService(dialog, mainActivity, statusTextView, rowView, v)
        );

        ZLogger.d("TroubleshootListViewAdapter", "Showing dialog to confirm for restarting services");
        dialog.show();
    }

    /**
     * Same structure as showRestartServiceDialog, with the ZDX message and confirm handler.
     */
    private void showRestartZdxDialog(View rowView, TextView statusTextView) {
        final MainActivity mainActivity = (MainActivity) context;

        final ConfirmDialog dialog = new ConfirmDialog(
                context,
                LayoutIds.confirmation_dialog,
                context.getString(StringIds.confirm_dialog_title)
        );

        final TextView tvCancel = dialog.findViewById(ViewIds.tvCancel);
        final TextView tvDialogMessage = dialog.findViewById(ViewIds.tvDialogMessage);
        final TextView tvConfirm = dialog.findViewById(ViewIds.tvConfirm);

        tvDialogMessage.setText(context.getString(StringIds.restart_zdx_confirmation));
        tvConfirm.setText(context.getString(StringIds.restart));

        tvCancel.setOnClickListener(v -> cancelRestartZdxService(dialog, v));

        tvConfirm.setOnClickListener(v ->
                confirmRestartZdxService(dialog, mainActivity, statusTextView, rowView, v)
        );

        ZLogger.d("TroubleshootListViewAdapter", "Showing dialog to confirm for restarting ZDX service");
        dialog.show();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(items.get(position).getDisplayValue());

        final long now = System.currentTimeMillis();
        // A recycled holder may still carry another row's pending restore or dimmed state, so the
        // pending restore is cancelled and the row reset before the state is decided.
        handler.removeCallbacksAndMessages(viewHolder.rowView);
        restoreRow(viewHolder.rowView, viewHolder.statusTextView);
        if (items.get(position).getListViewValueEnum() == CommandType.RESTART_SERVICE) {
            // Despite its name, elapsed holds the time left in the hold. A restart recorded 12 000
            // ms ago gives 30 000 − 12 000 = 18 000, so the row is dimmed for 18 000 ms more. One
            // recorded 30 000 ms or more ago gives a value ≤ 0, and the row stays enabled.
            final long elapsed = DIALOG_DELAY_MS - (now - SessionPreferences.getInstance().getLastZccRestartTime());
            if (elapsed > 0) {
                viewHolder.statusTextView.setText(StringIds.restarting_service_status);
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                disableRowTemporarily(viewHolder.rowView, elapsed, viewHolder.statusTextView);
            }
        } else if (items.get(position).getListViewValueEnum() == CommandType.RESTART_ZDX) {
            // Same remaining-time calculation, using the ZDX restart timestamp.
            final long elapsed = DIALOG_DELAY_MS - (now - SessionPreferences.getInstance().getLastZdxRestartTime());
            if (elapsed > 0) {
                viewHolder.statusTextView.setText(StringIds.restarting_zdx_status);
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                disableRowTemporarily(viewHolder.rowView, elapsed, viewHolder.statusTextView);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
       // passed only so the layout params are resolved.
       View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
       return new ViewHolder(view);
    }
}
