/*
 * ZDX service page built on BaseServiceFragment. Each JSON status string is parsed into a
 * ZDXStatusObject, and its service and auth codes are mapped onto state text, colours, the status
 * icon, and the visibility of the toggle, tunnel and action panels. onCreateView binds the views
 * and builds a troubleshooting list from support-info flags. It wires the toggle and tunnel-panel
 * clicks, then calls bindServiceInfo, which replays the last saved status. serviceState and
 * authState cache the last applied values so repeats are skipped. The restarting flag, set by
 * resetToDisconnected, decides whether a toggle click restarts ZDX or toggles it.
 */
package app.secureaccess;

import app.adapters.TroubleshootListViewAdapter;

import app.constants.AuthStatus;
import app.constants.CommandType;
import app.constants.ConnectionState;
import app.constants.ServiceEvent2;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;

import app.device.NetworkConfigUtil;

import app.dns.DateTimeManager;
import app.dns.JsonManager;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.BaseActivity;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ListViewItemObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.SupportInfoObject;
import com.landeto.modelobjects.ZDXStatusObject;

import app.appinfo.AppInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class ZdxFragment extends BaseServiceFragment {
    private static final String TAG = "ZDXFragment";
    private ImageView statusIcon;
    private TextView serviceStateText;
    private TextView tunnelStateText;
    private TextView serviceNameView;
    private TextView startTimeView;
    private LinearLayout tunnelStatePanel;
    private View zdxToggleView;
    private View actionPanel;
    private TextView tpgIpView;
    private TextView appNameView;
    private TextView authStateText;
    private Context appContext;
    /**
     * Main-looper handler shared with the list adapter; its pending callbacks are removed in
     * onDestroy.
     */
    private Handler uiHandler;
    /**
     * Last auth status applied by updateAuthState. onCreateView resets it to null, so the first
     * status after a new view is always applied.
     */
    private AuthStatus authState;
    /**
     * Last state applied by updateServiceState; an equal new state skips the repaint.
     */
    protected ConnectionState serviceState;
    private View authWarningView;

    /**
     * Uses the same string-resource key that BaseServiceFragment.onCreate reads the parcel from.
     */
    public static ZdxFragment newInstance(final Context context, final ServiceInfoObject serviceInfoObject) {
        final ZdxFragment fragment = new ZdxFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(context.getString(StringIds.R2), serviceInfoObject);
        fragment.setArguments(arguments);
        // Return the fragment.
        return fragment;
    }

    @Override
    protected int getLayoutId(){
        return LayoutIds.H;
    }

    /**
     * Tunnel states are still saved by the base observer; this page only reacts to ZDX status.
     */
    @Override
    protected void onTunnelStatus(final String state){
        // Intentionally not implemented.
    }

    @Override
    protected void onZdxStatus(String status) {
        // If the parse yields null, the whole update is skipped and the UI is left as it was.
        final ZDXStatusObject statusObject = (ZDXStatusObject) JsonManager.fromJson(status, ZDXStatusObject.class);
        if (statusObject != null) {
            // zdxStartTime is formatted as a count of microseconds since the epoch.
            startTimeView.setText(DateTimeManager.formatEpochMicros(statusObject.zdxStartTime));
            tpgIpView.setText(statusObject.tpgServerIp);

            AuthStatus authStatusObject = AuthStatus.fromCode(statusObject.upmAuthState);

            ConnectionState connectionState = ConnectionState.fromCode(statusObject.upmServiceState);
            // An OFF service is shown as UNSUPPORTED_NW when NetworkConfigUtil reports enabled.
            // That state then falls to resetToDisconnected in the switch below, shows the tunnel
            // panel in updateServiceState, and hides the action panel.
            if (connectionState == ConnectionState.OFF && NetworkConfigUtil.getInstance().isEnabled()) {
                connectionState = ConnectionState.UNSUPPORTED_NW;
            }
            int stateTextId = connectionState.getStringResId();
            // The string ids m3 and n3 are swapped to agree with DeviceManager's ZDX-off flag: m3
            // becomes n3 when ZDX is turned off, and n3 becomes m3 when it is not. Other ids pass
            // through unchanged.
            if (stateTextId == StringIds.m3 && DeviceManager.getInstance().isZdxTurnedOff()) {
                stateTextId = StringIds.n3;
            } else if (stateTextId == StringIds.n3 && !DeviceManager.getInstance().isZdxTurnedOff()) {
                stateTextId = StringIds.m3;
            }
                
            serviceStateText.setText(getString(stateTextId));
            // This runs before the switches below; it returns early when the state equals the last
            // one applied.
            updateServiceState(connectionState);

            switch (connectionState){
                case CONNECTING:
                case DISCONNECTING:
                    // The toggle is hidden while a transition is in progress and shown for every
                    // other state.
                    zdxToggleView.setVisibility(View.GONE);
                    break;
                default:
                    zdxToggleView.setVisibility(View.VISIBLE);
                    break;
            }
            switch (connectionState){
                case CONNECTING:
                case DISCONNECTING:
                    statusIcon.setImageResource(MipmapIds.g);
                    // CONNECTING, DISCONNECTING, ON and OFF clear restarting. Every other state
                    // goes through resetToDisconnected, which sets it, so the next toggle click
                    // restarts ZDX instead of toggling it.
                    restarting = false;
                    tpgIpView.setText(StringIds.p0);
                    startTimeView.setText(StringIds.p0);
                    appNameView.setText(StringIds.p0);
                    authStateText.setText(StringIds.p0);
                    // appContext is the activity captured in onCreate and is used here to resolve
                    // colours.
                    authStateText.setTextColor(appContext.getColor(ColorIds.d));
                    break;
                case ON:
                    statusIcon.setImageResource(MipmapIds.g);
                    restarting = false;
                    appNameView.setText(Application.getAppVersion());
                    authStateText.setText(StringIds.n);
                    authStateText.setTextColor(appContext.getColor(ColorIds.e));
                    break;
                case OFF:
                    statusIcon.setImageResource(MipmapIds.g);
                    restarting = false;
                    break;
                default:
                    resetToDisconnected();
                    break;
            }
            if (connectionState == ConnectionState.OFF ||
                    connectionState == ConnectionState.UNSUPPORTED_NW) {
                actionPanel.setVisibility(View.GONE);
            } else {
                actionPanel.setVisibility(View.VISIBLE);
            }
            // Runs last, so on a change to AUTHENTICATION_REQUIRED its resetToDisconnected
            // overrides the service text, icon and restarting flag set above, even when the state
            // is ON.
            updateAuthState(authStatusObject);
        }
    }

    /**
     * restarting is set first, so the auth text clear inside the try runs whenever the block gets
     * that far. If requireActivity finds no activity or the cast fails, the exception is swallowed
     * and the auth text is left as it was.
     */
    protected void resetToDisconnected(){
        this.restarting = true;
        this.tpgIpView.setText(StringIds.p0);
        this.startTimeView.setText(StringIds.p0);
        this.serviceStateText.setText(getString(StringIds.A2));
        this.appNameView.setText(StringIds.p0);
        this.statusIcon.setImageResource(MipmapIds.j);
        try {
            ((BaseActivity) requireActivity()).dismissProgressDialog();
            if(this.restarting) {
                this.authStateText.setText(StringIds.p0);
            }
        }catch (Exception exception){
            // Ignore.
        }
    }

    protected void bindServiceInfo(ServiceInfoObject svcInfo){
        serviceNameView.setText(svcInfo.getUserEmail());

        // In case the status came in before UI was available, process it once serviceinfo is available.
        final String zdxStatus = settingsStore.getZdxStatus();
        // Runs before the replay, so a replayed status then overwrites the tunnel text, the
        // service text and the action panel set here.
        updateConnectionState(svcInfo.isZdxControl());

        if (zdxStatus != null) {
            onZdxStatus(zdxStatus);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        ZLogger.d(TAG,"onCreate called");
        super.onCreate(savedInstanceState);
        this.appContext = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreateView called");
        // The base class inflates the layout returned by getLayoutId.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Init and bind views.
        this.zdxToggleView = rootView.findViewById(ViewIds.D0);
        this.serviceNameView = rootView.findViewById(ViewIds.T0);
        this.tpgIpView = rootView.findViewById(ViewIds.A0);
        this.appNameView = rootView.findViewById(ViewIds.B0);
        this.authWarningView = rootView.findViewById(ViewIds.j);
        this.authStateText = rootView.findViewById(ViewIds.k);
        this.startTimeView = rootView.findViewById(ViewIds.K0);
        this.serviceStateText = rootView.findViewById(ViewIds.E0);
        this.tunnelStateText = rootView.findViewById(ViewIds.F0);
        this.actionPanel = rootView.findViewById(ViewIds.Z0);
        this.statusIcon = rootView.findViewById(ViewIds.M);
        this.tunnelStatePanel = rootView.findViewById(ViewIds.P);

        // Init RecyclerView.
        final List<ListViewItemObject> itemList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        uiHandler = new Handler(Looper.getMainLooper());
        TroubleshootListViewAdapter listAdapter = new TroubleshootListViewAdapter(itemList, appContext, LayoutIds.K, uiHandler);

        RecyclerView recyclerView = rootView.findViewById(ViewIds.a1);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), RecyclerView.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        appNameView.setText(Application.getAppVersion());

        final ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        if(applicationInfoObject != null) {
            SupportInfoObject supportInfoObject = null;
            CompanyObject companyObject = applicationInfoObject.companyObject;
            if (companyObject != null) {
                supportInfoObject = companyObject.getSupportInfo();
            } else {
                ZLogger.e(TAG, "onCreateView: companyObject is null");
            }
            if (supportInfoObject != null) {
                // Each flag adds at most one entry: restart when rectify utils are enabled, and
                // clear data unless supportability is disabled. The list can end up with zero, one
                // or two entries.
                if (supportInfoObject.isEnableRectifyUtils()) {
                    itemList.add(new ListViewItemObject(CommandType.RESTART_ZDX, getString(StringIds.t2)));
                }
                if (!supportInfoObject.isDisableSupportability()) {
                    itemList.add(new ListViewItemObject(CommandType.CLEAR_ZDX_DATA, getString(StringIds.F)));
                }
            } else {
                ZLogger.e(TAG, "onCreateView: supportInfoObject is null");
            }
        } else{
            ZLogger.e(TAG,"onCreateView: applicationInfoObject is null");
        }

        // Set actions.
        zdxToggleView.setOnClickListener(this::onZdxButtonClick);
        tunnelStatePanel.setOnClickListener(this::onStateTextClick);

        // Apply service info to UI, if it exists.
        this.authState = null;
        // Runs after all views are bound, because bindServiceInfo and the replayed onZdxStatus
        // write to them.
        bindServiceInfo(this.serviceInfo);

        return rootView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Passing null removes every pending callback and message, so none run after the
            // fragment is destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void onZdxButtonClick(final View view) {
        final MainActivity activity = (MainActivity)getActivity();
        // restarting is true after resetToDisconnected, and then the click requests a restart
        // instead of a toggle.
        if (this.restarting) {
            ZLogger.d(TAG, "restarting ZDX");
            if (activity != null) {
                activity.restartZdx();
            }
        } else {
            ZLogger.d(TAG, "toggling ZDX State");
            if (activity != null) {
                // The direction comes from the displayed tunnel text: if it equals the OFF title
                // the click passes true, and any other text passes false.
                final boolean turnOn = tunnelStateText.getText().toString().equals(getString(ConnectionState.OFF.getTitleResId()));
                activity.toggleZdx(turnOn);
            }
        }
    }

    private void onStateTextClick(final View view) {
        final MainActivity activity = (MainActivity)getActivity();
        if (activity == null) {
            ZLogger.d(TAG, "Activity is null, returning");
            return;
        }

        // The activity receives the tunnel state text exactly as it is currently shown.
        activity.showTunnelError((String) tunnelStateText.getText());
    }

    /**
     * The theme is passed only when isAdded() returns true, otherwise null. Nothing happens while the
     * fragment is detached.
     */
    private void setStateColor(TextView view, int colorResId) {
        // Does nothing while there is no activity. The theme is passed only when the fragment is
        // added.
        if (getActivity() != null) {
            view.setTextColor(getResources().getColor(colorResId, isAdded() ? getActivity().getTheme() : null));
        }
    }

    private void updateAuthState(AuthStatus newAuthState) {
        // Repeats of the last applied status return early, so the re-auth notification fires once
        // per change to AUTHENTICATION_REQUIRED rather than on every status message.
        if (authState != null && authState == newAuthState) { return; }
        authState = newAuthState;
        switch (newAuthState) {
            case AUTHENTICATED:
                setStateColor(authStateText, ColorIds.e);
                authStateText.setText(StringIds.n);
                authWarningView.setVisibility(View.GONE);
                break;
            case AUTHENTICATION_REQUIRED:
                resetToDisconnected();
                setStateColor(authStateText, ColorIds.g);
                authStateText.setText(StringIds.l);
                authWarningView.setVisibility(View.VISIBLE);
                final AppNotificationManager notificationManager =
                        new AppNotificationManager(getContext(), ServiceEvent2.ZPA_REAUTH_REQUIRED);
                notificationManager.handleEvent();
                break;
            default:
                break;
        }
    }

    private void updateServiceState(ConnectionState newstate) {
        if (serviceState != null && serviceState == newstate) { return; }
        // The panel is hidden first and shown again only in the default branch. It is therefore
        // visible just for states outside the five listed, such as UNSUPPORTED_NW.
        tunnelStatePanel.setVisibility(View.GONE);
        serviceState = newstate;
        tunnelStateText.setText(getString(serviceState.getTitleResId()));
        switch(serviceState) {
            case ON:
            case CONNECTING:
            case INSTALLING:
                setStateColor(tunnelStateText, ColorIds.e);
                break;
            case OFF:
            case DISCONNECTING:
                setStateColor(tunnelStateText, ColorIds.g);
                break;
            default:
                setStateColor(tunnelStateText, ColorIds.g);
                tunnelStatePanel.setVisibility(View.VISIBLE);
        }
    }

    private void updateConnectionState(final boolean isZdxManaged) {
        // Every value here is passed to setText or setVisibility. A managed service gives text S,
        // colour e, service text m3 and a visible action panel; an unmanaged one gives R1, g, n3
        // and a hidden panel.
        final int connectedDrawable = isZdxManaged ? StringIds.S : StringIds.R1;
        final int connectedColor = isZdxManaged ? ColorIds.e : ColorIds.g;
        final int startButtonText = isZdxManaged ? StringIds.m3 : StringIds.n3;
        final int actionVisibility = isZdxManaged ? View.VISIBLE : View.GONE;

        tunnelStateText.setText(connectedDrawable);
        setStateColor(tunnelStateText, connectedColor);
        serviceStateText.setText(startButtonText);
        actionPanel.setVisibility(actionVisibility);
    }
}
