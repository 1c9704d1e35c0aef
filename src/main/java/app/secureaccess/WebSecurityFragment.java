/*
 * Shows the web security tunnel's status in a fragment. onCreateView finds the views, wires two
 * click handlers and calls bindServiceInfo, which sets the title and a connected or disconnected
 * state and then, if stored status JSON exists, passes it to onTunnelStatus. onTunnelStatus parses
 * that JSON, fills the address, IP, uptime and byte fields, maps the proxy code to a TunnelState
 * and uses it to pick texts, colors, icon and which views show. The inherited restarting flag, set
 * or cleared by that parse, decides what a tap on the status indicator does. Every view field must
 * be set by onCreateView before any of these methods run.
 */
package app.secureaccess;

import app.constants.NetworkTrustLevel;
import app.constants.TunnelState;

import app.device.DeviceInfoRetriever;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.landeto.application.Application;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;

import app.devicemanager.DeviceManager;
import app.dns.DateTimeManager;
import app.dns.JsonManager;
import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

public class WebSecurityFragment extends BaseServiceFragment {
  private static final String TAG = "WebSecurityFragment";

  private View statusIndicator;
  private TextView clientIpText;
  private TextView smeAddressText;
  private TextView uptimeText;
  private TextView rxBytesText;
  private TextView txBytesText;
  private TextView statusDetailText;
  private TextView titleText;
  private TextView stateText;
  private TextView networkStateText;
  private DeviceManager preferences;
  private ImageView statusIcon;
  private LinearLayout actionLayout;
  private View detailsView;

  /**
   * When restarting is set, the tap opens the network check page if the state text equals the
   * StringIds.w string, and otherwise restarts the service; when it is clear, the tap toggles
   * internet security. A detached fragment has no activity, so the tap is ignored.
   */
  private void onStatusClick(View view) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) {
      ZLogger.d(TAG, "Activity is null, returning");
      return;
    }
    if (restarting) {
      if (stateText.getText().equals(getString(StringIds.w))) {
        ZLogger.d(TAG, "Opening Captive Portal Authentication Page");
        activity.openNetworkCheckPage();
      } else {
        ZLogger.d(TAG, "Network Error: Restarting Service");
        activity.restartService();
      }
      return;
    }
    ZLogger.d(TAG, "Toggling Web Security State");
    activity.toggleInternetSecurity();
  }

  private void onDetailsClick(View view) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) {
      ZLogger.d(TAG, "Activity is null, returning");
      return;
    }
    // Passes the label currently shown in stateText to the activity's tunnel error display.
    activity.showTunnelError((String) stateText.getText());
  }

  /**
   * Stores serviceInfo in the arguments Bundle under the key read from StringIds.R2, so it
   * survives the system re-creating the fragment.
   */
  public static WebSecurityFragment newInstance(Context context, ServiceInfoObject serviceInfo) {
    WebSecurityFragment webSecurityFragment = new WebSecurityFragment();
    Bundle arguments = new Bundle();
    arguments.putParcelable(context.getString(StringIds.R2), serviceInfo);
    webSecurityFragment.setArguments(arguments);
    return webSecurityFragment;
  }

  /**
   * Resolves the color against the activity theme while attached; when detached it passes a null
   * theme, so the lookup still succeeds.
   */
  private void applyTextColor(TextView view, int i) {
    view.setTextColor(
        getResources().getColor(i, isAdded() ? requireActivity().getTheme() : null));
  }

  private void updateProxyState(TunnelState tunnelState) {
    // Compares with the last applied state, which onTunnelStatus stores only after calling this,
    // so a repeated state skips the relabel and recolor.
    TunnelState currentState = this.tunnelStatus;
    if (currentState != null && currentState == tunnelState) {
      return;
    }
    // The action row is hidden first and only the default branch shows it again, so it appears
    // just for states outside the two listed groups.
    actionLayout.setVisibility(View.GONE);
    stateText.setText(getString(tunnelState.getLabelResId()));

    switch (tunnelState) {
      case CONNECTING:
      case ON:
      case TUNNEL_FORWARDING:
        applyTextColor(stateText, ColorIds.e);
        return;

      case OFF:
      case NONE_FORWARDING:
      case CAPTIVE_PORTAL_FAILOPEN:
        applyTextColor(stateText, ColorIds.g);
        actionLayout.setVisibility(View.GONE);
        return;

      default:
        applyTextColor(stateText, ColorIds.g);
        actionLayout.setVisibility(View.VISIBLE);
        return;
    }
  }

  /**
   * Sets the state label, its color, the detail text and details visibility from one flag;
   * onTunnelStatus overwrites these whenever status JSON is present.
   */
  private void applyConnectionState(boolean connected) {
    int textId = connected ? StringIds.S : StringIds.R1;
    int colorId = connected ? ColorIds.e : ColorIds.g;
    int detailId = connected ? StringIds.m3 : StringIds.n3;
    int visibility = connected ? View.VISIBLE : View.GONE;

    stateText.setText(textId);
    applyTextColor(stateText, colorId);
    statusDetailText.setText(detailId);
    detailsView.setVisibility(visibility);
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.G;
  }

  @Override
  @SuppressLint("DefaultLocale")
  protected void onTunnelStatus(String statusJson) {
    TunnelStatusObject tunnelStatusObject =
        (TunnelStatusObject) JsonManager.fromJson(statusJson, TunnelStatusObject.class);
    // A null parse result leaves every view unchanged.
    if (tunnelStatusObject != null) {
      smeAddressText.setText(String.format("%s:%d", tunnelStatusObject.smeIp, tunnelStatusObject.smePort));
      clientIpText.setText(tunnelStatusObject.clientIp);
      uptimeText.setText(DateTimeManager.formatEpochSeconds(tunnelStatusObject.serviceStartTime));
      rxBytesText.setText(tunnelStatusObject.proxyRxBytes);
      txBytesText.setText(tunnelStatusObject.proxyTxBytes);

      // proxyState arrives as a decimal string; a non-numeric value makes Integer.parseInt throw
      // NumberFormatException, which propagates to the caller.
      TunnelState tunnelState =
          TunnelState.fromCode(
              Integer.parseInt(tunnelStatusObject.proxyState));

      stateText.setText(getString(tunnelState.getLabelResId()));

      NetworkTrustLevel networkTrustLevel =
          NetworkTrustLevel.fromCode(tunnelStatusObject.networkState);
      networkStateText.setText(getString(networkTrustLevel.getLabelResId()));
      // This must run before tunnelStatus is updated on the next line, because it compares against
      // the previous value.
      updateProxyState(tunnelState);
      this.tunnelStatus = tunnelState;

      // Swaps between the two detail strings so the text follows the stored web security off flag:
      // for example, a label of m3 while the flag is true becomes n3, and n3 while it is false
      // becomes m3.
      int resName = tunnelState.getLabelResId();
      if (resName == StringIds.m3
          && this.preferences.isWebsecurityTurnedOff()) {
        resName = StringIds.n3;
      } else if (resName == StringIds.n3
          && !this.preferences.isWebsecurityTurnedOff()) {
        resName = StringIds.m3;
      }
      statusDetailText.setText(getString(resName));

      // The stored off flag is refreshed only while the tunnel runs, and it is set true when the
      // state's forwarding value is 0.
      if (Application.isTunnelRunning()) {
        ZLogger.d(TAG, "VPN is running");
        this.preferences.setWebsecurityTurnedOff(
            tunnelState.getForwardingState() == 0);
      }

      // On Chrome OS show the stored device IP, falling back to the tunnel's client IP.
      if (Application.isChromeOs()) {
        DeviceInfoRetriever deviceInstance = DeviceInfoRetriever.getInstance();
        String deviceIp = deviceInstance.getDeviceObject().getChromeDeviceIp();
        // An empty stored IP triggers one refresh and re-read before falling back.
        if (deviceIp == null || deviceIp.isEmpty()) {
          ZLogger.i(TAG, "Chrome device ip: received empty value");
          deviceInstance.updateChromeOsIps();
          deviceIp = deviceInstance.getDeviceObject().getChromeDeviceIp();
        }
        // With still no IP, the tunnel's clientIp is saved as the device IP, and the text view
        // keeps the clientIp written earlier.
        if (deviceIp == null || deviceIp.isEmpty()) {
          deviceIp = tunnelStatusObject.clientIp;
          deviceInstance.getDeviceObject().setChromeDeviceIp(deviceIp);
        } else {
          clientIpText.setText(deviceIp);
        }
        ZLogger.i(TAG, "Chrome device ip: " + deviceIp);
      }

      // CONNECTING has no break, so it blanks the client IP and then also hides the status
      // indicator, as the next three cases do.
      switch (tunnelState) {
        case CONNECTING:
          clientIpText.setText(StringIds.t0);
        case NONE_FORWARDING:
        case FIREWALL_BLOCK_ERROR:
        case SYSTEM_SOCKETS_EXHAUSTED_ERROR:
          statusIndicator.setVisibility(View.GONE);
          break;
        // This state replaces the label and blanks every address, uptime and byte field while
        // keeping the indicator shown.
        case ZSATUNNEL_ZIA_DR_ON:
          stateText.setText(StringIds.g0);
          clientIpText.setText(StringIds.t0);
          uptimeText.setText(StringIds.t0);
          smeAddressText.setText(StringIds.t0);
          statusIndicator.setVisibility(View.VISIBLE);
          txBytesText.setText(StringIds.t0);
          rxBytesText.setText(StringIds.t0);
          break;
        default:
          statusIndicator.setVisibility(View.VISIBLE);
          break;
      }

      // The listed states set the icon and clear restarting, so a later status tap toggles
      // security; any other state goes to resetStatusViews, which sets restarting.
      switch (tunnelState) {
        case CONNECTING:
        case NONE_FORWARDING:
        case ZSATUNNEL_ZIA_DR_ON:
        case ON:
        case TUNNEL_FORWARDING:
        case LOCAL_PROXY_FORWARDING:
        case ENFORCE_PAC_FORWARDING:
        case OFF:
        case PRE_ENROLMENT_PROXY_ENFORCEMENT:
          statusIcon.setImageResource(MipmapIds.g);
          restarting = false;
          break;
        default:
          resetStatusViews();
          break;
      }
      if (tunnelState == TunnelState.NONE_FORWARDING
          || tunnelState == TunnelState.OFF) {
        detailsView.setVisibility(View.GONE);
      } else {
        detailsView.setVisibility(View.VISIBLE);
        // When details are shown but the service info says control is off, the flag is turned on
        // and bindServiceInfo runs again, which calls onTunnelStatus with the stored JSON; the
        // flag now being set keeps the nested call from repeating this step.
        if (!this.serviceInfo.isWebSecurityControl()) {
          this.serviceInfo.setWebSecurityControl(true);
          bindServiceInfo(this.serviceInfo);
        }
      }

      // This state overrides the detail text chosen above and hides the icon.
      if (tunnelState == TunnelState.CAPTIVE_PORTAL_FAILOPEN) {
        statusDetailText.setText(StringIds.W1);
        statusIcon.setVisibility(View.GONE);
      } else {
        statusIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Blanks the address, IP, uptime and byte fields, sets the A2 detail text and the j icon, and
   * sets restarting so the next status tap restarts the service or opens the network check page.
   */
  protected void resetStatusViews() {
    restarting = true;
    clientIpText.setText(StringIds.t0);
    smeAddressText.setText(StringIds.t0);
    uptimeText.setText(StringIds.t0);
    rxBytesText.setText(StringIds.t0);
    txBytesText.setText(StringIds.t0);
    statusDetailText.setText(getString(StringIds.A2));
    statusIcon.setImageResource(MipmapIds.j);

    // requireActivity throws when the fragment is detached, and the cast fails if the activity is
    // not a BaseActivity; any exception is swallowed so the reset still completes.
    try {
      ((BaseActivity) requireActivity()).dismissProgressDialog();
    } catch (Exception ignored) {
    }
  }

  /**
   * With no stored status, only the title and the connection-flag state are shown.
   */
  protected void bindServiceInfo(ServiceInfoObject serviceInfoObject) {
    titleText.setText(serviceInfoObject.getUserEmail());
    String statusJson = this.settingsStore.getTunStatus();
    applyConnectionState(serviceInfoObject.isWebSecurityControl());
    if (statusJson != null) {
      onTunnelStatus(statusJson);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    ZLogger.d(TAG, "onCreate called");
    super.onCreate(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    ZLogger.d(TAG, "onCreateView called");
    View rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
    // preferences must be set before bindServiceInfo below, because onTunnelStatus reads it.
    this.preferences = DeviceManager.getInstance();
    this.statusIndicator = rootView.findViewById(ViewIds.D0);
    this.titleText = rootView.findViewById(ViewIds.T0);
    this.smeAddressText = rootView.findViewById(ViewIds.A0);
    this.clientIpText = rootView.findViewById(ViewIds.r);
    this.uptimeText = rootView.findViewById(ViewIds.K0);
    this.txBytesText = rootView.findViewById(ViewIds.o);
    this.rxBytesText = rootView.findViewById(ViewIds.m);
    this.statusDetailText = rootView.findViewById(ViewIds.E0);
    this.stateText = rootView.findViewById(ViewIds.F0);
    this.networkStateText = rootView.findViewById(ViewIds.Y);
    this.detailsView = rootView.findViewById(ViewIds.Y0);
    this.statusIcon = rootView.findViewById(ViewIds.M);
    this.actionLayout = rootView.findViewById(ViewIds.P);

    this.statusIndicator.setOnClickListener(
        new View.OnClickListener() {
                  @Override
                  public final void onClick(View view) {
                    onStatusClick(view);
                  }
                });

    this.actionLayout.setOnClickListener(
        new View.OnClickListener() {
                  @Override
                  public final void onClick(View view) {
                    onDetailsClick(view);
                  }
                });

    // Binding runs only after every view is found, because onTunnelStatus writes to all of them.
    bindServiceInfo(this.serviceInfo);
    return rootView;
  }

}
