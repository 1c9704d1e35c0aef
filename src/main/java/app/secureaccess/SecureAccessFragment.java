package app.secureaccess;

import app.constants.AuthStatus;
import app.constants.NetworkTrustLevel;
import app.constants.TunnelState;
import app.devicemanager.AppShortcuts;
import app.devicemanager.DeviceManager;
import app.dns.DateTimeManager;
import app.dns.JsonManager;
import app.appinfo.AppInfoProvider;
import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.BaseActivity;
import com.landeto.activities.MainActivity;
import com.landeto.activities.ReauthActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;

/**
 * "Secure Access" service fragment.
 * <p>
 * Responsible for:
 * <ul>
 *     <li>Displaying Private Access / tunnel status.</li>
 *     <li>Showing authentication status and re-authentication when required.</li>
 *     <li>Handling tunnel toggle and error display.</li>
 *     <li>Interacting with {@link MainActivity} and {@link ReauthActivity}.</li>
 * </ul>
 */
public class SecureAccessFragment extends BaseServiceFragment {

    // Tag used for logging from this fragment.
    private static final String TAG = "SecureAccessFragment";

    // --- Views for status and actions ---

    /**
     * Tap target for Private Access toggle.
     */
    private View toggleView;

    /**
     * Tap target for re-authentication when it is required.
     */
    private View reauthView;

    /**
     * Main Secure Access state text.
     */
    private TextView stateView;

    /**
     * Tunnel status summary text.
     */
    private TextView statusView;

    /**
     * Service name displayed at the top of this card.
     */
    private TextView serviceNameView;

    /**
     * Text label showing authentication status.
     */
    private TextView authStatusView;

    /**
     * Timestamp when the ZPA tunnel was started.
     */
    private TextView startTimeView;

    /**
     * Text label that shows the broker IP or "not connected" text.
     */
    private TextView brokerIpView;

    /**
     * Small text node that shows upstream (TX) byte counters from tunnel stats.
     */
    private TextView txBytesView;

    /**
     * Small text node that shows downstream (RX) byte counters from tunnel stats.
     */
    private TextView rxBytesView;

    /**
     * Text label that shows the detected network state.
     */
    private TextView networkStateView;

    /**
     * Layout holding the tunnel details.
     */
    private View tunnelDetailsLayout;

    /**
     * Icon next to the status text (running / stopped).
     */
    private ImageView statusIcon;

    /**
     * Clickable state block that opens the tunnel error.
     */
    private LinearLayout stateLayout;

    /**
     * Current authentication state, stored to avoid redundant UI updates.
     */
    private AuthStatus mAuthStatus;

    /**
     * Reference to {@link DeviceManager} singleton.
     */
    private DeviceManager settings;

    /**
     * Returns the layout resource id for the Secure Access card content.
     */
    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_dashboard_secure_access;
    }

    /**
     * Handles user taps on the main Private Access area.
     *
     * <p>Behavior:</p>
     * <ul>
     *     <li>If a previous tunnel error is being shown ({@code restarting == true}):
     *         <ul>
     *             <li>If state text is "Captive Portal Authentication Required", open
     *                 the captive portal page.</li>
     *             <li>Otherwise, attempt to restart the service.</li>
     *         </ul>
     *     </li>
     *     <li>Otherwise, toggle Private Access between ON and OFF.</li>
     * </ul>
     *
     * @param v The view that was clicked.
     */
    private void onPrivateAccessClick(View v) {
        final MainActivity activity = (MainActivity) getActivity();
        if(activity == null) {
            ZLogger.d(TAG, "Activity is null, returning");
            return;
        }
        if(restarting) {
            // The branch is chosen by comparing the displayed text with the string resource, so a
            // change to either string changes which action runs.
            if(stateView.getText().equals(getString(StringIds.captive_portal_auth_required))) {
                ZLogger.d(TAG, "Opening Captive Portal Authentication Page");
                activity.openNetworkCheckPage();
            } else {
                ZLogger.d(TAG, "Network Error: Restarting Service");
                activity.restartService();
            }
        } else {
            ZLogger.d(TAG, "Toggling Private Access State");
            activity.togglePrivateAccess();
        }
    }

    /**
     * Reacts to re-authentication actions.
     *
     * <p>Marks re-authentication as required, then starts the login flow when
     * the session is valid and OneID is enabled; otherwise falls back to
     * {@link #reauth()}.</p>
     *
     * @param v The view that was tapped to trigger re-auth.
     */
    private void onReauthClick(View v) {
        ZLogger.d(TAG, "reauth needed, calling Reauth Activity");
        // The re-auth flag is set before choosing either flow, so it stays set even when the
        // activity is gone and nothing is launched.
        settingsStore.setZpnAuthenticating(true);
        // The login flow is used only when the session is valid and OneID is enabled. Otherwise
        // ReauthActivity is launched directly.
        if (settingsStore.isLogged() &&
                AppInfoProvider.getInstance().getConfig().oneIdDataObject.isOneIdEnabled()) {
            final MainActivity activity = (MainActivity) getActivity();
            if(activity == null) {
                ZLogger.d(TAG, "Activity is null, returning");
                return;
            }
            activity.startLoginFlow();
        } else {
            reauth();
        }
    }

    /**
     * Launches {@link ReauthActivity}.
     *
     * <p>Also refreshes pkce codes before launching, and finishes the host
     * activity when browser-based auth is enabled.</p>
     */
    private void reauth() {
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity != null) {
            ZLogger.d(TAG, "Calling ReauthActivity!");
            // The PKCE codes are refreshed before ReauthActivity starts, so that activity sees the
            // new codes.
            baseActivity.updatePkceCodes();
            final Intent intent = new Intent(baseActivity, ReauthActivity.class);
            startActivity(intent);
            if(settings.isBrowserAuthEnabled()) {
                // The host activity is finished only after ReauthActivity has been started, and
                // only when browser auth is enabled.
                getActivity().finish();
            }
        } else {
            ZLogger.e(TAG, "Error calling Reauth Activity");
        }
    }

    /**
     * Handles taps on the state block and shows the tunnel error.
     *
     * @param v The view that triggered the status error dialog.
     */
    private void onStatusClick(View v) {
        final MainActivity activity = (MainActivity) getActivity();
        if(activity == null) {
            ZLogger.d(TAG, "Activity is null, returning");
            return;
        }
        activity.showTunnelError((String) stateView.getText());
    }

    /**
     * Factory method.
     *
     * @param c      Context used to resolve bundle keys.
     * @param params Service data so the fragment can render details.
     * @return Fully configured fragment ready to attach.
     */
    public static SecureAccessFragment newInstance(Context c, ServiceInfoObject params) {
        SecureAccessFragment f = new SecureAccessFragment();
        Bundle b = new Bundle();
        // The key is resolved from a string resource, so whoever reads the arguments must resolve
        // it the same way.
        b.putParcelable(c.getString(StringIds.service_data_key), params);
        f.setArguments(b);
        return f;
    }

    /**
     * Applies a color resource to a status {@link TextView}.
     *
     * @param textView The target view to recolor.
     * @param colorId  Color resource id to use for the text color.
     */
    private void setStatusColor(TextView textView, int colorId) {
        // When the fragment is not added, a null theme is passed instead of requireContext, which
        // would throw.
        textView.setTextColor(
                getResources().getColor(
                        colorId,
                        isAdded() ? requireContext().getTheme() : null)
        );
    }

    /**
     * Updates the high-level status labels based on Private Access control
     * and any last known tunnel status JSON.
     */
    private void updateStatusUi() {
        final String cachedTunnelJson = settingsStore.getTunStatus();

        // These labels are provisional whenever a cached tunnel status exists, because
        // onTunnelStatus below overwrites them.
        if (serviceInfo.isPrivateAccessControl()) {
            stateView.setText(StringIds.private_access_on);
            setStatusColor(stateView, ColorIds.ziti_green);

            statusView.setText(StringIds.ok_to_turn_off);
            tunnelDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            stateView.setText(StringIds.connection_not_set_up);
            setStatusColor(stateView, ColorIds.ziti_red);

            statusView.setText(StringIds.ok_to_turn_on);
            tunnelDetailsLayout.setVisibility(View.GONE);
        }

        // A null cache means only the control-based labels above are shown. Otherwise the cached
        // payload is applied and overrides them, and it may flip Private Access control on.
        if (cachedTunnelJson != null) {
            onTunnelStatus(cachedTunnelJson);
        }
    }


    /**
     * Applies authentication-specific UI updates based on {@link AuthStatus}.
     * Nothing is updated when both the authentication status and the tunnel
     * state are unchanged.
     *
     * @param status      Current authentication status reported by the tunnel.
     * @param tunnelState Current tunnel state.
     */
    private void updateAuthStatus(AuthStatus status, TunnelState tunnelState) {
        // The auth UI is skipped only when both the auth status and the tunnel state are
        // unchanged, so a tunnel-state change alone still reapplies it. The null checks make the
        // first update always run.
        if (mAuthStatus != null && mAuthStatus == status
                && tunnelStatus != null && tunnelStatus == tunnelState) {
            return;
        }

        switch (status) {
            case AUTHENTICATION_REQUIRED:
                setStatusColor(authStatusView, ColorIds.ziti_red);
                authStatusView.setText(StringIds.authentication_required);
                reauthView.setVisibility(View.VISIBLE);
                AppShortcuts.addReauthenticateShortcut(getContext());
                // Auth-required also puts the card into the restarting state, so the next tap on
                // the toggle restarts the service instead of toggling.
                resetState();
                break;
            case AUTHENTICATED:
                setStatusColor(authStatusView, ColorIds.ziti_green);
                authStatusView.setText(StringIds.authentication_finished);
                reauthView.setVisibility(View.GONE);
                AppShortcuts.removeReauthenticateShortcut(getContext());
                break;
        }
    }

    /**
     * Updates the state text, its color and the visibility of
     * {@link #stateLayout} based on the current tunnel state.
     *
     * @param tunnelState New tunnel state.
     */
    private void updateTunnelState(TunnelState tunnelState) {
        // An unchanged tunnel state leaves the label, color and state block as they are.
        if (tunnelStatus != null && tunnelStatus == tunnelState) {
            return;
        }

        // Hide the clickable state block by default
        stateLayout.setVisibility(View.GONE);
        stateView.setText(getString(tunnelState.getLabelResId()));
        // Cases are TunnelState ordinals
        int ordinal = tunnelState.ordinal();
        // The case labels are TunnelState ordinals, not codes, so reordering or inserting enum
        // constants silently changes which branch each state takes. The root-cert update flag
        // works as a latch: ordinal 27 calls updatePolicy only while the flag is false and then
        // sets it, and ordinals 3, 11, 2 and 5 clear it. So updatePolicy runs once per episode of
        // state 27 until one of those states is seen.
        switch (ordinal) {
            case 3:
            case 11:
            case 2:
            case 5:
                if (settings.isRootCertUpdatePolicy()) {
                    settings.setRootCertUpdatePolicy(false);
                }
                setStatusColor(stateView, ColorIds.ziti_green);
                break;
            case 4:
            case 1:
                setStatusColor(stateView, ColorIds.ziti_red);
                stateLayout.setVisibility(View.GONE);
                break;
            case 27:
                setStatusColor(stateView, ColorIds.ziti_red);
                if (!settings.isRootCertUpdatePolicy()) {
                    MainActivity activity = (MainActivity) getActivity();
                    if(activity != null) {
                        activity.updatePolicy();
                    }
                    settings.setRootCertUpdatePolicy(true);
                }
                stateLayout.setVisibility(View.VISIBLE);
                break;
            case 19:
            case 15:
                setStatusColor(stateView, ColorIds.ziti_red);
                brokerIpView.setText(StringIds.not_connected);
                authStatusView.setText(StringIds.not_connected);
                reauthView.setVisibility(View.GONE);
                AppShortcuts.removeReauthenticateShortcut(getContext());
                resetState();
                stateLayout.setVisibility(View.VISIBLE);
                break;
            case 23:
                setStatusColor(stateView, ColorIds.ziti_red);
                break;
            default:
                setStatusColor(stateView, ColorIds.ziti_red);
                stateLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles TunnelStatus JSON updates.
     * <p>
     * Updates:
     * </p>
     * <ul>
     *   <li>Broker IP, TX/RX byte counters, start time.</li>
     *   <li>Network state and authentication status.</li>
     *   <li>Tunnel state label, status text, and icon.</li>
     *   <li>Details visibility in the main card.</li>
     * </ul>
     *
     * @param tunnelStatus JSON payload from the tunnel service.
     */
    @Override
    protected void onTunnelStatus(String tunnelStatus) {
        // zpnState must parse as a decimal integer, because Integer.parseInt throws on null or
        // non-numeric text and nothing here catches it. A null parse result leaves every view
        // unchanged.
        TunnelStatusObject statusObject = (TunnelStatusObject) JsonManager.fromJson(tunnelStatus, TunnelStatusObject.class);
        if (statusObject != null) {
            rxBytesView.setText(statusObject.zpnRxBytes);
            txBytesView.setText(statusObject.zpnTxBytes);
            // The start time is epoch seconds.
            startTimeView.setText(DateTimeManager.formatEpochSeconds(statusObject.zpaStartTime));

            // While restarting, the broker IP is hidden even when the payload carries one.
            if (restarting || statusObject.brokerIp == null || statusObject.brokerIp.isEmpty()) {
                brokerIpView.setText(StringIds.not_connected);
            } else {
                brokerIpView.setText(statusObject.brokerIp);
            }

            // Tunnel State Connected or Disconnected State
            TunnelState tunnelState = TunnelState.fromCode(Integer.parseInt(statusObject.zpnState));
            // Network Detection
            NetworkTrustLevel nwTrustLevel = NetworkTrustLevel.fromCode(statusObject.networkState);
            networkStateView.setText(getString(nwTrustLevel.getLabelResId()));

            // Authentication State
            AuthStatus authStatus = AuthStatus.fromCode(statusObject.zpnAuthState);
            // The auth update runs before updateTunnelState. For ordinals 19 and 15, the tunnel
            // update then overwrites the auth label with "not connected" and hides the re-auth
            // view.
            updateAuthStatus(authStatus, tunnelState);

            // UI update for Tunnel & Authentication
            updateTunnelState(tunnelState);

            // The cached states are written only after updateAuthStatus and updateTunnelState have
            // both compared against the previous values. Assigning them earlier would make both
            // updates return before changing anything.
            mAuthStatus = authStatus;
            this.tunnelStatus = tunnelState;

            int tunnelStateResId = tunnelState.getStatusResId();
            // This local shadows the field of the same name; both come from
            // DeviceManager.getInstance().
            DeviceManager settings = DeviceManager.getInstance();
            boolean tunInterfaceRunning = Application.isTunInterfaceRunning();
            // The turned-off flag is written only while the tun interface is running. Tunnel code
            // 0 is recorded as turned off, any other code as on.
            if (tunInterfaceRunning) {
                ZLogger.d(TAG, "VPN is running");
                settings.setPrivateAccessTurnedOff(tunnelState.getCode() == 0);
            }
            // Update the Secure Access Connection status
            statusView.setText(getString(tunnelStateResId));

            // When ZPA DR is enabled
            switch (tunnelState) {
                // This switch runs after updateTunnelState, so for DR-on it replaces the state
                // label and broker text set earlier.
                case ZSATUNNEL_ZPA_DR_ON:
                    stateView.setText(StringIds.drop_protection_on);
                    brokerIpView.setText(String.format(getString(StringIds.ip_address_hosts), statusObject.brokerIp));
                    setStatusColor(brokerIpView, ColorIds.ziti_red);
                    toggleView.setVisibility(View.VISIBLE);
                    break;

                case FIREWALL_BLOCK_ERROR:
                case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
                case CONNECTING:
                case NONE_FORWARDING:
                    toggleView.setVisibility(View.GONE);
                    break;

                default:
                    toggleView.setVisibility(View.VISIBLE);
                    break;
            }

            // Only these states clear restarting; every other state goes through resetState, which
            // sets it. The flag decides on the next update whether the broker IP is hidden, and
            // decides what a tap on the toggle does.
            switch (tunnelState) {
                case CONNECTING:
                case NONE_FORWARDING:
                case ENFORCE_PAC_FORWARDING:
                case LOCAL_PROXY_FORWARDING:
                case TUNNEL_FORWARDING:
                case PRE_ENROLMENT_PROXY_ENFORCEMENT:
                case ZSATUNNEL_ZPA_DR_ON:
                case ON:
                case OFF:
                    statusIcon.setImageResource(MipmapIds.ic_notify);
                    restarting = false;
                    break;

                default:
                    resetState();
                    break;
            }

            switch (tunnelState) {
                case NONE_FORWARDING:
                case OFF:
                    tunnelDetailsLayout.setVisibility(View.GONE);
                    break;
                default:
                    tunnelDetailsLayout.setVisibility(View.VISIBLE);
                    // Mark Private Access control as on and refresh the card
                    if (!serviceInfo.isPrivateAccessControl()) {
                        // The flag must be set before bindService, because bindService calls
                        // updateStatusUi, which replays the cached tunnel JSON through
                        // onTunnelStatus. With the flag already true, that nested pass skips this
                        // branch instead of rebinding again.
                        serviceInfo.setPrivateAccessControl(true);
                        bindService(serviceInfo);
                    }
                    break;
            }

            statusIcon.setVisibility(View.VISIBLE);
            // This check runs last, so for captive-portal fail-open its status text and broker
            // text override everything set above.
            if (tunnelState == TunnelState.CAPTIVE_PORTAL_FAILOPEN) {
                statusView.setText(StringIds.captive_portal_failopen);
                statusIcon.setVisibility(View.GONE);
                brokerIpView.setText(StringIds.not_connected);
            }
        }
    }

    /**
     * Puts the UI into a neutral state while the service is restarting or error mode is shown.
     *
     * <p>Clears numeric stats, sets the main status text to "Setting up",
     * shows the gray icon, and dismisses the current progress dialog if any.</p>
     */
    protected void resetState() {
        // The flag is set before the views are reset, so callers observe restarting even if a
        // later step fails.
        restarting = true;
        txBytesView.setText(StringIds.not_connected);
        rxBytesView.setText(StringIds.not_connected);
        startTimeView.setText(StringIds.not_connected);
        statusView.setText(getString(StringIds.setting_up));
        statusIcon.setImageResource(MipmapIds.ic_notify_gray);
        // requireContext throws when the fragment is detached, and the cast fails for a
        // non-BaseActivity host. Both cases are ignored so the reset still completes.
        try {
            ((BaseActivity) requireContext()).dismissProgressDialog();
        }
        catch(Exception ex) {
            // Ignore
        }
    }

    /**
     * Wires {@link ServiceInfoObject} details into the status card.
     *
     * <p>Sets the service name and then updates the status labels and icons.</p>
     *
     * @param serviceInfo Current service metadata.
     */
    protected void bindService(ServiceInfoObject serviceInfo) {
        // The card title is the user's email, not a service name.
        this.serviceNameView.setText(serviceInfo.getUserEmail());
        // Update tunnel status and display details
        updateStatusUi();
    }

    /**
     * Fragment lifecycle hook called before the view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, grabs view references, wires click listeners, and
     * binds the current service info.
     *
     * @param inflater           Provides the ability to inflate XML into a View.
     * @param container          Optional parent view.
     * @param savedInstanceState Saved state bundle, may be null.
     * @return Root view for this card.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        ZLogger.d(TAG, "onCreateView called");
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The settings field must be set before bindService, because updateTunnelState reads it on
        // the first render.
        settings = DeviceManager.getInstance();

        toggleView = root.findViewById(ViewIds.button_private_access_toggle);
        reauthView = root.findViewById(ViewIds.system_authentication_warning);
        authStatusView = root.findViewById(ViewIds.text_view_auth_status);
        serviceNameView = root.findViewById(ViewIds.textview_service_name);
        startTimeView = root.findViewById(ViewIds.start_time);
        brokerIpView = root.findViewById(ViewIds.broker_ip_value);
        txBytesView = root.findViewById(ViewIds.tx_bytes);
        rxBytesView = root.findViewById(ViewIds.rx_bytes);
        statusView = root.findViewById(ViewIds.service_status_software_update);
        stateView = root.findViewById(ViewIds.textView_state);
        // Text label that shows the detected network state.
        networkStateView = root.findViewById(ViewIds.textview_network_status);
        tunnelDetailsLayout = root.findViewById(ViewIds.gw_info_layout);
        statusIcon = root.findViewById(ViewIds.status_icon);
        stateLayout = root.findViewById(ViewIds.secure_access_details);
        toggleView.setOnClickListener(this::onPrivateAccessClick);
        reauthView.setOnClickListener(this::onReauthClick);
        stateLayout.setOnClickListener(this::onStatusClick);

        // Show the current service info
        bindService(serviceInfo);
        return root;
    }
}
