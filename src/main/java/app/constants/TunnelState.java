package app.constants;

import app.resourceids.StringIds;

/**
 * A state of the native tunnel, as its status JSON reports it in proxyState (web security) and
 * zpnState (private access). The code is the number the tunnel sends; code 0 is off.
 * <p>
 * The order of the constants is part of the contract: SecureAccessFragment switches on
 * ordinal() (1 and 4 idle, 2, 3, 5 and 11 connected, 15 and 19 disconnected, 23 captive portal
 * fail-open, 27 root certificate error), so each constant stays at its place. The RESERVED
 * constants hold places for codes that the tunnel may send and no caller names.
 * </p>
 */
public enum TunnelState
{
    UNKNOWN(-1, StringIds.UNKNOWN_STRING, StringIds.UNKNOWN_STRING, -1),
    OFF(0, StringIds.OFF_STATUS, StringIds.OFF_TITLE, 0),
    ON(1, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    CONNECTING(2, StringIds.CONNECTING_TITLE, StringIds.CONNECTING_TITLE, 1),
    NONE_FORWARDING(3, StringIds.OFF_STATUS, StringIds.OFF_TITLE, 0),
    TUNNEL_FORWARDING(4, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    LOCAL_PROXY_FORWARDING(5, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    ENFORCE_PAC_FORWARDING(6, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    PRE_ENROLMENT_PROXY_ENFORCEMENT(7, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    ZSATUNNEL_ZIA_DR_ON(8, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    DISCONNECTING(9, StringIds.DISCONNECTING_TITLE, StringIds.DISCONNECTING_TITLE, 1),
    ZSATUNNEL_ZPA_DR_ON(10, StringIds.ON_STATUS, StringIds.ON_TITLE, 1),
    ADAPTER_DOWN_ERROR(11, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    SERVER_DOWN_ERROR(12, StringIds.SERVER_ERROR_TITLE, StringIds.SERVER_ERROR_TITLE, -1),
    SERVICE_DOWN_ERROR(13, StringIds.SERVER_ERROR_TITLE, StringIds.SERVER_ERROR_TITLE, -1),
    INTERNET_UNREACHABLE_ERROR(14, StringIds.UNSUPPORTED_NW_TITLE, StringIds.UNSUPPORTED_NW_TITLE, -1),
    FIREWALL_BLOCK_ERROR(15, StringIds.UNSUPPORTED_NW_TITLE, StringIds.UNSUPPORTED_NW_TITLE, -1),
    SYSTEM_SOCKETS_EXHAUSTED_ERROR(16, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_17(17, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_18(18, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_19(19, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_20(20, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_21(21, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    CAPTIVE_PORTAL_FAILOPEN(22, StringIds.captive_portal_auth_required, StringIds.captive_portal_failopen, -1),
    RESERVED_23(23, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_24(24, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    RESERVED_25(25, StringIds.INTERNAL_ERROR_TITLE, StringIds.INTERNAL_ERROR_TITLE, -1),
    ROOT_CERT_ERROR(26, StringIds.update_policy, StringIds.update_policy, -1),
    ;

    private final int Code;
    private final int LabelResId;
    private final int StatusResId;
    private final int ForwardingState;

    private TunnelState(int code, int labelResId, int statusResId, int forwardingState) {
        this.Code = code;
        this.LabelResId = labelResId;
        this.StatusResId = statusResId;
        this.ForwardingState = forwardingState;
    }

    public int getCode()
    {
        return this.Code;
    }

    public int getLabelResId()
    {
        return this.LabelResId;
    }

    public int getStatusResId()
    {
        return this.StatusResId;
    }

    /**
     * 0 when traffic is not forwarded (off), 1 when it is, -1 when the state doesn't tell
     * (errors, unknown).
     */
    public int getForwardingState()
    {
        return this.ForwardingState;
    }

    /**
     * Any code the tunnel doesn't define gives UNKNOWN.
     */
    public static TunnelState fromCode(int code)
    {
        for (TunnelState tunnelState : TunnelState.values()) {
            if (tunnelState.Code == code) {
                return tunnelState;
            }
        }
        return TunnelState.UNKNOWN;
    }
}
