/*
 * Builds the "More" screen: support, troubleshooting and about lists, a log-mode spinner, two
 * notification toggles and an optional packet-capture switch. onCreateView reads the application
 * info from AppInfoProvider to decide which troubleshooting entries appear and whether the spinner
 * and packet-capture row are usable. It also restores the update status passed through
 * newInstance. The notification toggles write to SessionPreferences. refreshToggleStates, run from
 * onResume and after the settings dialog is cancelled, forces both preferences off when system
 * notifications are blocked and re-syncs the switches. updateAppUpdateStatus lets the host push
 * later update progress into the already-built about list.
 */
package app.secureaccess;

import app.adapters.AboutListAdapter;
import app.adapters.SettingsListAdapter;
import app.adapters.TroubleshootListViewAdapter;

import app.constants.CommandType;
import app.constants.LogLevel;
import app.constants.UpdateStatus;

import app.dialogs.ConfirmDialog;

import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import app.appinfo.AppInfoProvider;

import app.resourceids.AttrIds;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ApplicationObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ListViewItemObject;
import com.landeto.modelobjects.SupportInfoObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreFragment extends Fragment {

    public static final String TAG = "MoreFragment";

    /**
     * Argument keys shared by newInstance and onCreateView; the status travels as its short code,
     * not as the enum.
     */
    private static final String USER_ID = "userId";
    private static final String APP_UPDATE_STATUS = "appUpdateStatus";
    private static final String APP_UPDATE_PROGRESS = "appUpdateProgress";

    /**
     * Host activity captured in onCreate; the toggle handlers, the dialog and the adapters all use
     * it, and onOpenSettingsClicked casts it to MainActivity.
     */
    private Context context;
    /**
     * Main-thread handler created in onCreateView and handed to the troubleshoot adapter;
     * onDestroy drops whatever it still has queued.
     */
    private Handler handler;
    private SwitchCompat notificationsSwitch;
    private SwitchCompat zpaReauthSwitch;
    /**
     * Holds only the most recently shown notification-settings dialog, so the dialog buttons and
     * onDestroy act on that one.
     */
    private ConfirmDialog settingsDialog;
    private SwitchCompat packetCaptureSwitch;

    /**
     * Produces the three about rows in display order: version with an update-app action, policy
     * name with an update-policy action, then the license agreement.
     */
    private List<ListViewItemObject> buildAppInfoItems() {
        List<ListViewItemObject> localDataList = new ArrayList<>();
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        localDataList.add(
                new ListViewItemObject(
                        CommandType.VERSION,
                        Application.getAppVersionName(),
                        getString(StringIds.version),
                        CommandType.UPDATE_APP,
                        getString(StringIds.update_app)
                )
        );
        // With no application info yet, the policy row shows an empty name instead of being
        // omitted, so the row count stays at three.
        localDataList.add(
                new ListViewItemObject(
                        CommandType.POLICY_NAME,
                        appInfo != null ? appInfo.proxyPolicyObject.getPolicyName() : "",
                        getString(StringIds.policy_name),
                        CommandType.UPDATE_POLICY,
                        getString(StringIds.update_policy)
                )
        );
        localDataList.add(new ListViewItemObject(
                CommandType.LICENSE_AGREEMENT,
                getString(StringIds.license_agreement))
        );
        return localDataList;
    }

    /**
     * Holds a single row, install certificates; the support list never changes after onCreateView.
     */
    private List<ListViewItemObject> buildSupportItems() {
        List<ListViewItemObject> supportDataList = new ArrayList<>();

        supportDataList.add(
                new ListViewItemObject(
                        CommandType.INSTALL_CERTIFICATES,
                        getString(StringIds.install_certificates)
                )
        );

        return supportDataList;
    }

    /**
     * The preference is saved even when the system has notifications blocked. The dialog only
     * offers to open settings, and the next refreshToggleStates turns the switch back off if the
     * user does not enable them.
     */
    private void onNotificationsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            ZLogger.d(TAG, "Showing Notifications:: notification are not enabled for ZCC");
            showNotificationSettingsDialog();
        }

        ZLogger.d(TAG, "Showing Notifications: " + isChecked);
        SessionPreferences.getInstance().setShowNotificationsForUser(isChecked);
    }

    /**
     * Same flow as onNotificationsToggled, but stores the reauth-notification preference instead.
     */
    private void onZpaReauthToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            ZLogger.d(TAG, "Showing ZPA Reauth Notifications: notification are not enabled for ZCC");
            showNotificationSettingsDialog();
        }

        ZLogger.d(TAG, "Showing ZPA Reauth Notifications: " + isChecked);
        SessionPreferences.getInstance().setShowZpaReauthNotifications(isChecked);
    }

    /**
     * Wired as a click listener, not a checked-change listener, so the programmatic setChecked
     * during onCreateView does not start or stop a capture. The host must be a MainActivity or the
     * cast throws.
     */
    private void onPacketCaptureClicked(View v) {
        if (packetCaptureSwitch.isChecked()) {
            ZLogger.d(TAG, "Starting Packet Capture");
        } else {
            ZLogger.d(TAG, "Stopping Packet Capture");
        }
        ((MainActivity)getActivity()).togglePacketCapture(packetCaptureSwitch.isChecked());
    }

    /**
     * Refreshing before dismissing makes the switch that opened the dialog fall back to off while
     * notifications remain blocked.
     */
    private void onSettingsDialogDismissed(View v) {
        refreshToggleStates();
        settingsDialog.dismiss();
    }

    /**
     * Leaves the switch as it is; onResume re-syncs it after the user comes back from the system
     * settings screen.
     */
    private void onOpenSettingsClicked(View v) {
        ((MainActivity) context).openAppSettings();
        settingsDialog.dismiss();
    }

    /**
     * userId is stored but never read back in this class; only the status code and progress are
     * used by onCreateView.
     */
    public static MoreFragment newInstance(int userId, UpdateStatus appUpdateStatus, int appUpdateProgress) {

        MoreFragment fragment = new MoreFragment();

        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        args.putInt(APP_UPDATE_STATUS, appUpdateStatus.getShortCode());
        args.putInt(APP_UPDATE_PROGRESS, appUpdateProgress);
        fragment.setArguments(args);

        return fragment;
    }

    private void showNotificationSettingsDialog() {
        // A new dialog is built on every call and replaces the field, so a toggle flipped while
        // another dialog is open overwrites the reference.
        settingsDialog = new ConfirmDialog(context, LayoutIds.dialog_notification_settings, context.getString(StringIds.notification_settings_title));

        TextView btnNo = settingsDialog.findViewById(ViewIds.btn_cancel);
        TextView txtBody = settingsDialog.findViewById(ViewIds.txt_message);
        TextView btnYes = settingsDialog.findViewById(ViewIds.btn_confirm);

        txtBody.setText(context.getString(StringIds.notification_settings_message));

        btnNo.setOnClickListener(this::onSettingsDialogDismissed);
        btnYes.setOnClickListener(this::onOpenSettingsClicked);

        ZLogger.d(TAG,"showNotificationSettingsDialog");
        settingsDialog.show();
    }

    /**
     * The order matters: preferences are cleared first, then the switches copy them. When
     * setChecked changes a switch, its listener fires and writes the same value back. Because the
     * value is false, no dialog is shown.
     */
    private void refreshToggleStates() {
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            SessionPreferences.getInstance().setShowNotificationsForUser(false);
            SessionPreferences.getInstance().setShowZpaReauthNotifications(false);
        }
        notificationsSwitch.setChecked(SessionPreferences.getInstance().isShowNotificationsForUser());
        zpaReauthSwitch.setChecked(SessionPreferences.getInstance().isShowZpaReauthNotifications());
    }

    @Override
    public void onResume() {
        super.onResume();

        ZLogger.d(TAG, "onResume");
        // Runs after onCreateView has assigned both switches, so the refresh never sees a null
        // switch when the fragment comes back from the settings screen.
        refreshToggleStates();
    }

    /**
     * Needs the view to exist, since requireView throws otherwise; a recycler without an adapter
     * is silently skipped.
     */
    public void updateAppUpdateStatus(UpdateStatus appUpdateStatus, int appUpdateProgress) {
        RecyclerView aboutRecycler = requireView().findViewById(ViewIds.about_recycler);
        final AboutListAdapter aboutAdapter = (AboutListAdapter) aboutRecycler.getAdapter();
        if (aboutAdapter != null) {
            aboutAdapter.refreshUpdateItem(appUpdateStatus, appUpdateProgress);
        }
    }

    /**
     * getActivity is non-null here because onCreate runs after the fragment is attached.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        // Save activity context
        context = getActivity();
    }

    /**
     * Builds the three recyclers and then applies the policy from AppInfoProvider. Troubleshoot
     * rows are appended to troubleshootDataList in the order report issue, restart service, clear
     * logs, export logs, each gated by its support flag.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        ZLogger.d(TAG, "onCreateView called");
        View rootView = inflater.inflate(LayoutIds.fragment_more,
                container, false);

        // Packet Capture Layout
        View packetCaptureLayout = rootView.findViewById(ViewIds.packet_capture_layout);

        // Setup Support Recycler
        final List<ListViewItemObject> supportDataList = buildSupportItems();
        final LinearLayoutManager supportLinearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
        final SettingsListAdapter supportAdapter = new SettingsListAdapter(supportDataList, context, LayoutIds.list_item_settings);
        final RecyclerView supportRecycler = rootView.findViewById(ViewIds.support_recycler);
        supportRecycler.addItemDecoration(new DividerItemDecoration(supportRecycler.getContext(), LinearLayoutManager.VERTICAL));
        supportRecycler.setLayoutManager(supportLinearLayoutManager);
        supportRecycler.setNestedScrollingEnabled(false);
        supportRecycler.setAdapter(supportAdapter);
        Spinner spinner;

        // Setup Troubleshoot Recycler
        final List<ListViewItemObject> troubleshootDataList = new ArrayList<>();
        final LinearLayoutManager troubleshootLinearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
        // Created here, not in a field initializer, so each new view gets a handler; onDestroy
        // assumes this ran.
        handler = new Handler(Looper.getMainLooper());
        final TroubleshootListViewAdapter troubleshootAdapter = new TroubleshootListViewAdapter(troubleshootDataList, context, LayoutIds.list_item_settings, handler);
        final RecyclerView troubleshootRecycler = rootView.findViewById(ViewIds.troubleshoot_recycler);
        troubleshootRecycler.addItemDecoration(new DividerItemDecoration(troubleshootRecycler.getContext(), LinearLayoutManager.VERTICAL));
        troubleshootRecycler.setLayoutManager(troubleshootLinearLayoutManager);
        troubleshootRecycler.setNestedScrollingEnabled(false);
        troubleshootRecycler.setAdapter(troubleshootAdapter);

        // Setup AboutRecycler
        final List<ListViewItemObject> localDataList = buildAppInfoItems();
        final AboutListAdapter aboutAdapter = new AboutListAdapter(localDataList, context, LayoutIds.list_item_about);
        final LinearLayoutManager aboutLinearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
        final RecyclerView aboutRecycler = rootView.findViewById(ViewIds.about_recycler);
        aboutRecycler.addItemDecoration(new DividerItemDecoration(aboutRecycler.getContext(), LinearLayoutManager.VERTICAL));
        aboutRecycler.setLayoutManager(aboutLinearLayoutManager);
        aboutRecycler.setNestedScrollingEnabled(false);
        aboutRecycler.setAdapter(aboutAdapter);

        // These defaults apply when no arguments were set; a missing key falls back to the same
        // values through the getInt defaults.
        UpdateStatus appUpdateStatus = UpdateStatus.UNKNOWN;
        int appUpdateProgress = -1;

        final Bundle fragArgs = getArguments();
        if (fragArgs != null) {
            appUpdateStatus = UpdateStatus.fromCode(fragArgs.getInt(APP_UPDATE_STATUS, appUpdateStatus.getShortCode()));
            appUpdateProgress = fragArgs.getInt(APP_UPDATE_PROGRESS, appUpdateProgress);
        }
        // Writes the restored status into the update row before the list is first shown; later
        // changes come through updateAppUpdateStatus.
        aboutAdapter.refreshUpdateItem(appUpdateStatus, appUpdateProgress);

        // Read policy
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        if (applicationInfoObject != null) {
            // Spinner positions double as log-mode codes: the saved mode selects the position, and
            // a picked position is saved as the mode. The verbose entry is appended last and only
            // when the policy allows it.
            List<String> logModeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(AttrIds.log_modes)));
            ApplicationObject applicationObject = applicationInfoObject.applicationObject;
            if (applicationObject != null) {

                // Verbose logging is not allowed: a saved VERBOSE log mode falls back to the policy's log mode.
                if (!applicationObject.isEnableVerboseLog() && SessionPreferences.getInstance().getUserLogMode() == LogLevel.VERBOSE.getCode()){
                    // Without this reset, a saved verbose mode would point at a spinner position
                    // that no longer exists once the verbose entry is left out.
                    SessionPreferences.getInstance().setUserLogMode(applicationInfoObject.applicationObject.getLogMode());
                }

                if (applicationObject.isEnableVerboseLog()) {
                    logModeList.add(getString(StringIds.log_mode_verbose));
                }
            }

            CompanyObject companyObject = applicationInfoObject.companyObject;
            SupportInfoObject supportInfo = null;

            if (companyObject != null) {

                // Prefers the company's support info and only falls back to the migrated object
                // when it is absent. If both are null, no troubleshoot rows are added and the
                // spinner keeps its layout defaults.
                supportInfo = companyObject.getSupportInfo();
                if (supportInfo == null) {
                    supportInfo = AppInfoProvider.getInstance().migrateToSupportInfoObject();

                    if (supportInfo == null) {
                        ZLogger.e(TAG, "migrateToSupportInfoObject returned null");
                    }
                }

                if (supportInfo != null) {
                    // Report issue is listed only when support is enabled; restart service has its
                    // own independent flag below.
                    if (supportInfo.isSupportEnabled()) {
                        troubleshootDataList.add(
                                new ListViewItemObject(
                                        CommandType.REPORT_ISSUE,
                                        getString(StringIds.report_issue)
                                )
                        );
                    }


                    if (supportInfo.isEnableRectifyUtils()) {
                        troubleshootDataList.add(
                                new ListViewItemObject(
                                        CommandType.RESTART_SERVICE,
                                        getString(StringIds.restart_service)
                                )
                        );
                    }

                    // The spinner is only populated and shown when support info exists, whatever
                    // the supportability flag says.
                    ArrayAdapter<String> logLevelAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, logModeList);
                    logLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner = rootView.findViewById(ViewIds.log_mode_spinner);
                    spinner.setAdapter(logLevelAdapter);

                    // Passing false to setSelection below selects without animation. The selection
                    // is set before the listener is attached.
                    spinner.setVisibility(View.VISIBLE);
                    //Setting pre-selected entry.
                    spinner.setSelection(SessionPreferences.getInstance().getUserLogMode(),false);

                    // When supportability is disabled the spinner stays visible but disabled with
                    // no listener, and neither log row is added.
                    if (!supportInfo.isDisableSupportability()) {

                        // Supportability is enabled, so the log utilities are offered.
                        troubleshootDataList.add(
                                new ListViewItemObject(
                                        CommandType.CLEAR_LOGS,
                                        getString(StringIds.clear_logs)
                                )
                        );

                        spinner.setEnabled(true);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                FragmentActivity activity = getActivity();
                                // Skipping equal positions stops the spinner's initial selection
                                // callback from re-sending the mode already saved. For example,
                                // saved mode 2 and position 2 do nothing.
                                if(SessionPreferences.getInstance().getUserLogMode() != position){
                                    // Outside a MainActivity the choice is neither applied nor
                                    // saved, so the spinner and the preference can disagree.
                                    if(activity instanceof MainActivity) {
                                        ((MainActivity) activity).setLogModeAsync(position);
                                        ZLogger.d(TAG, "Updating Log Mode to: " + position);

                                        SessionPreferences.getInstance().setUserLogMode(position);
                                    }
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        troubleshootDataList.add(
                                new ListViewItemObject(
                                        CommandType.EXPORT_LOGS,
                                        getString(StringIds.export_logs)
                                )
                        );
                    } else {
                        spinner.setEnabled(false);
                    }
                } else {
                    // Reached only when both the company's support info and the migrated fallback
                    // are null.
                    ZLogger.e(TAG, "Even after migrating, SupportInfo object is null, something wrong in json");
                }

            }
        }

        // Notification Toggles
        notificationsSwitch = rootView.findViewById(ViewIds.notifications_switch);
        // These listeners are set before any setChecked call, so the first sync in onResume goes
        // through onNotificationsToggled and onZpaReauthToggled.
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationsToggled(buttonView, isChecked));

        zpaReauthSwitch = rootView.findViewById(ViewIds.zpa_reauth_switch);
        zpaReauthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onZpaReauthToggled(buttonView, isChecked));

        packetCaptureSwitch = rootView.findViewById(ViewIds.packet_capture_switch);
        // The packet-capture row is hidden unless the policy enables it. When shown, the switch
        // starts from the device manager's current capture state.
        if (applicationInfoObject!=null && applicationInfoObject.userPrivacyObject.isEnablePacketCapture()) {
            packetCaptureLayout.setVisibility(View.VISIBLE);
            packetCaptureSwitch.setChecked(DeviceManager.getInstance().isPacketCaptureEnabled());
            packetCaptureSwitch.setOnClickListener(this::onPacketCaptureClicked);
        } else {
            packetCaptureLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears every pending callback and message on the handler shared with the troubleshoot
        // adapter, so nothing runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);

        // Dismisses a still-open settings dialog so its window does not outlive the fragment, then
        // drops the reference.
        if(settingsDialog !=null){
            if( settingsDialog.isShowing()){
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }
}
