/*
 * Maps one CaptureAction to exactly one TunnelLibraryInterface call and logs the integer the
 * library returns. Only INIT and UPDATE_TUNNEL_CONFIG read the configuration, which JsonManager
 * serialises to JSON before the call. Only INIT reads the device id. The command holds no state
 * beyond its three final fields, so one instance can be run again with the same effect on the Java
 * side.
 */
package tunnel;

import app.constants.CaptureAction;
import app.dns.JsonManager;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

/**
 * One command to the native tunnel. It runs on the tunnel's single executor
 * (TunnelIntManager.runOnExecutor), so the commands reach the library one at a time, in order.
 */
public class CaptureCommand implements Runnable {
    private static final String LOG_TAG = "CaptureCommand";

    private final CaptureAction action;
    private final String deviceId;
    private final TunnelConfigurationObject configuration;

    public CaptureCommand(CaptureAction action) {
        // Leaves both the device id and the configuration null. This form suits actions whose case
        // in run() reads neither.
        this(action, null, null);
    }

    /**
     * @param deviceId      the device the tunnel is created for (INIT); "" otherwise
     * @param configuration the tunnel configuration (INIT, UPDATE_TUNNEL_CONFIG)
     */
    public CaptureCommand(CaptureAction action, String deviceId, TunnelConfigurationObject configuration) {
        this.action = action;
        this.deviceId = deviceId;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        // Every case that reaches the final log assigns result. The default case returns instead,
        // so the compiler accepts the unassigned path.
        int result;
        switch (action) {
            case INIT:
                // The configuration is serialised at the moment the command runs, not when it is
                // built, so later changes to the same object are included.
                result = TunnelLibraryInterface.initTunnel(deviceId, JsonManager.toJson(configuration));
                break;
            case START:
                result = TunnelLibraryInterface.startTunnel();
                break;
            case RESTART:
                result = TunnelLibraryInterface.restartTunnel();
                break;
            case SHUTDOWN_TUNNEL:
                result = TunnelLibraryInterface.shutdownTunnel();
                break;
            case START_PROXY:
                result = TunnelLibraryInterface.startProxy();
                break;
            case STOP_PROXY:
                result = TunnelLibraryInterface.stopProxy();
                break;
            case START_ZPN:
                result = TunnelLibraryInterface.startZpn();
                break;
            case STOP_ZPN:
                result = TunnelLibraryInterface.stopZpn();
                break;
            case UPDATE_TUNNEL_CONFIG:
                result = TunnelLibraryInterface.updateTunnelConfig(JsonManager.toJson(configuration));
                break;
            case START_PACKET_CAPTURE:
                result = TunnelLibraryInterface.startPacketCapture();
                break;
            case STOP_PACKET_CAPTURE:
                result = TunnelLibraryInterface.stopPacketCapture();
                break;
            case UPDATE_ZPA_SAML:
                result = TunnelLibraryInterface.updateZpaSaml();
                break;
            // An action with no case here never reaches the library and produces no result log,
            // only this error.
            default:
                ZLogger.e(LOG_TAG, "Unknown capture action " + action);
                return;
        }
        // The integer is logged as is; nothing in this class interprets it or retries on it.
        ZLogger.d(LOG_TAG, action + " result: " + result);
    }
}
