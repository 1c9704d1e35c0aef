/*
 * Defines numeric event codes and translates them three ways: fromCode turns a raw int into a
 * constant, getCategory groups a constant under a ServiceCategory, and getResId picks the
 * StringIds resource that describes it. All three methods switch on the numeric code rather than
 * on the constant. A new constant therefore needs a case in each switch, or it falls back to
 * UNKNOWN or otherEvent without any error. getShortCode gives the same code narrowed to a short.
 */
package app.constants;

import app.resourceids.StringIds;

public enum ServiceEvent2 {

    /**
     * Codes are not ordinals. UNKNOWN is -1 and ZSATUNNEL_PROXY_ON is 0, yet their ordinals are 1
     * and 2, so ordinal() cannot stand in for the code.
     */
    ZSATUNNEL_VPN_RESTART(-2),
    UNKNOWN(-1),
    ZSATUNNEL_PROXY_ON(0),
    ZSATUNNEL_PROXY_OFF(1),
    ZSATUNNEL_PROXY_SERVICE_UP(2),
    ZSATUNNEL_PROXY_SERVICE_DOWN(3),
    ZSATUNNEL_ZPN_ON(4),
    ZSATUNNEL_ZPN_OFF(5),
    ZSATUNNEL_ZPN_SERVICE_UP(6),
    ZSATUNNEL_ZPN_SERVICE_DOWN(7),
    ZSATUNNEL_CAPTIVE_PORTAL_DETECTED(8),
    ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED(9),
    ZSATUNNEL_ENFORCEMENT_STARTED(10),
    ZSATUNNEL_ENFORCEMENT_STOPPED(11),
    ZSATUNNEL_START_VPN_SERVICE(12),
    ZSATUNNEL_START_COMPLETE(13),
    ZSATUNNEL_EXTERNAL_PROXY_REFRESH(14),
    ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE(15),
    ZSATUNNEL_ZPN_REGISTRATION_REQUIRED(16),
    ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED(17),
    ZSATUNNEL_QUOTA_NOTIFICATION(18),
    ZSATUNNEL_WARNING_NOTIFICATION(19),
    ZSATUNNEL_NO_DEFAULT_INTERFACE(20),
    ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS(21),
    ZSATUNNEL_VPN_CONNECTED(22),
    ZSATUNNEL_VPN_DISCONNECTED(23),
    ZSATUNNEL_SET_SEARCHDOMAIN(24),
    EXPORT_LOG_FAILED(25),
    EXPORT_LOG_IN_DOWNLOAD(26),
    ZPA_ACCESS_ENABLED(27),
    ZPA_ACCESS_DISABLED(28),
    DEVICE_RETIRED(29),
    SAMSUNG_LICENSE_ACTIVATION(30),
    ZAPP_UPGRADED(31),
    ISSUE_REPORTED(32),
    ERROR_COLLECTING_LOGS(33),
    ERROR_REPORTING_ISSUE(34),
    ZPA_REAUTH_REQUIRED(35),
    START_PACKET_CAPTURE(36),
    STOP_PACKET_CAPTURE(37),
    BROWSER_NOT_AVAILABLE(38),
    ZSASERVICE_LAUNCH_FAILED(39),
    ZDX_NOTIFY(40),
    ZDX_ENABLED(41),
    ZDX_DISABLED(42),
    ZSATUNNEL_ZIA_DR_BLK(43),
    ZSATUNNEL_ZIA_DR_ERR(44),
    ZSATUNNEL_ZPA_DR_ERR(45),
    ZSATUNNEL_ZPA_DR_ON(46),
    ZSATUNNEL_ZPA_DR_OFF(47),
    ZSATUNNEL_ZIA_DR_ON(48),
    ZSATUNNEL_ZIA_DR_OFF(49),
    ZSATUNNEL_TRIGGER_KEEPALIVE(50),
    VPN_PREPARE_FAILED(51),
    RELOGIN_FOR_ZIA_ACCESS(52),
    RELOGIN_FOR_UPM_ACCESS(53),
    INTERNET_SECURITY_ENABLED(54),
    ZSATUNNEL_RESTART(55),
    UPDATE_POLICY_SUCCESS(56),
    UPDATE_POLICY_FAILURE(57),
    ZSATUNNEL_UPDATE_CONFIG(58),
    ZSATUNNEL_PREFIX_CHANGED(59)
    ;

    /**
     * Raw event code. The declared values run from -2 to 59 with no gaps, and fromCode maps each
     * one back to its own constant.
     */
    private final int code;

    ServiceEvent2(int code) {
        this.code = code;
    }

    /**
     * The narrowing cast keeps only the low 16 bits. Every declared code lies between -2 and 59,
     * so no constant loses its value; for example, ZSATUNNEL_PREFIX_CHANGED gives 59.
     */
    public short getShortCode() {
        return (short) code;
    }

    /**
     * Inverse of the code field, so every constant round-trips. The value -1, and any code outside
     * -2..59 such as 60 or -5, reaches default and yields UNKNOWN.
     */
    public static ServiceEvent2 fromCode(int code) {
        switch (code) {
            case -2: return ZSATUNNEL_VPN_RESTART;
            case 0: return ZSATUNNEL_PROXY_ON;
            case 1: return ZSATUNNEL_PROXY_OFF;
            case 2: return ZSATUNNEL_PROXY_SERVICE_UP;
            case 3: return ZSATUNNEL_PROXY_SERVICE_DOWN;
            case 4: return ZSATUNNEL_ZPN_ON;
            case 5: return ZSATUNNEL_ZPN_OFF;
            case 6: return ZSATUNNEL_ZPN_SERVICE_UP;
            case 7: return ZSATUNNEL_ZPN_SERVICE_DOWN;
            case 8: return ZSATUNNEL_CAPTIVE_PORTAL_DETECTED;
            case 9: return ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED;
            case 10: return ZSATUNNEL_ENFORCEMENT_STARTED;
            case 11: return ZSATUNNEL_ENFORCEMENT_STOPPED;
            case 12: return ZSATUNNEL_START_VPN_SERVICE;
            case 13: return ZSATUNNEL_START_COMPLETE;
            case 14: return ZSATUNNEL_EXTERNAL_PROXY_REFRESH;
            case 15: return ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE;
            case 16: return ZSATUNNEL_ZPN_REGISTRATION_REQUIRED;
            case 17: return ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED;
            case 18: return ZSATUNNEL_QUOTA_NOTIFICATION;
            case 19: return ZSATUNNEL_WARNING_NOTIFICATION;
            case 20: return ZSATUNNEL_NO_DEFAULT_INTERFACE;
            case 21: return ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS;
            case 22: return ZSATUNNEL_VPN_CONNECTED;
            case 23: return ZSATUNNEL_VPN_DISCONNECTED;
            case 24: return ZSATUNNEL_SET_SEARCHDOMAIN;
            case 25: return EXPORT_LOG_FAILED;
            case 26: return EXPORT_LOG_IN_DOWNLOAD;
            case 27: return ZPA_ACCESS_ENABLED;
            case 28: return ZPA_ACCESS_DISABLED;
            case 29: return DEVICE_RETIRED;
            case 30: return SAMSUNG_LICENSE_ACTIVATION;
            case 31: return ZAPP_UPGRADED;
            case 32: return ISSUE_REPORTED;
            case 33: return ERROR_COLLECTING_LOGS;
            case 34: return ERROR_REPORTING_ISSUE;
            case 35: return ZPA_REAUTH_REQUIRED;
            case 36: return START_PACKET_CAPTURE;
            case 37: return STOP_PACKET_CAPTURE;
            case 38: return BROWSER_NOT_AVAILABLE;
            case 39: return ZSASERVICE_LAUNCH_FAILED;
            case 40: return ZDX_NOTIFY;
            case 41: return ZDX_ENABLED;
            case 42: return ZDX_DISABLED;
            case 43: return ZSATUNNEL_ZIA_DR_BLK;
            case 44: return ZSATUNNEL_ZIA_DR_ERR;
            case 45: return ZSATUNNEL_ZPA_DR_ERR;
            case 46: return ZSATUNNEL_ZPA_DR_ON;
            case 47: return ZSATUNNEL_ZPA_DR_OFF;
            case 48: return ZSATUNNEL_ZIA_DR_ON;
            case 49: return ZSATUNNEL_ZIA_DR_OFF;
            case 50: return ZSATUNNEL_TRIGGER_KEEPALIVE;
            case 51: return VPN_PREPARE_FAILED;
            case 52: return RELOGIN_FOR_ZIA_ACCESS;
            case 53: return RELOGIN_FOR_UPM_ACCESS;
            case 54: return INTERNET_SECURITY_ENABLED;
            case 55: return ZSATUNNEL_RESTART;
            case 56: return UPDATE_POLICY_SUCCESS;
            case 57: return UPDATE_POLICY_FAILURE;
            case 58: return ZSATUNNEL_UPDATE_CONFIG;
            case 59: return ZSATUNNEL_PREFIX_CHANGED;
            default: return UNKNOWN;
        }
    }

    /**
     * Groups events into ZIA, ZPA or ZDX by code; events outside those groups, including UNKNOWN
     * itself, return ServiceCategory.UNKNOWN. For example, code 46 (ZSATUNNEL_ZPA_DR_ON) reaches
     * the last block and returns ZPA, while code 50 returns UNKNOWN.
     */
    public ServiceCategory getCategory() {
        switch (code) {
            // First of two ZPA groups. Both return the same value, so moving a code from one group
            // to the other changes nothing.
            case 14: // ZSATUNNEL_EXTERNAL_PROXY_REFRESH
            case 15: // ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE
            case 16: // ZSATUNNEL_ZPN_REGISTRATION_REQUIRED
            case 17: // ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED
            case 21: // ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS
            case 27: // ZPA_ACCESS_ENABLED
            case 28: // ZPA_ACCESS_DISABLED
            case 35: // ZPA_REAUTH_REQUIRED
                return ServiceCategory.ZPA;

            // The blank line below does not end the group: 52 falls through to 54, and both return
            // ZIA along with codes 0 to 3.
            case 0: // ZSATUNNEL_PROXY_ON
            case 1: // ZSATUNNEL_PROXY_OFF
            case 2: // ZSATUNNEL_PROXY_SERVICE_UP
            case 3: // ZSATUNNEL_PROXY_SERVICE_DOWN
            case 52: // RELOGIN_FOR_ZIA_ACCESS

            case 54: // INTERNET_SECURITY_ENABLED
                return ServiceCategory.ZIA;

            // Second ZPA group, covering the ZPN on/off, service up/down and
            // authentication-required events. For example, ZSATUNNEL_ZPN_OFF, code 5, returns ZPA.
            case 4: // ZSATUNNEL_ZPN_ON
            case 5: // ZSATUNNEL_ZPN_OFF
            case 6: // ZSATUNNEL_ZPN_SERVICE_UP
            case 7: // ZSATUNNEL_ZPN_SERVICE_DOWN
            case 9: // ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED
                return ServiceCategory.ZPA;

            // Codes 40 to 42 are ZDX_NOTIFY, ZDX_ENABLED and ZDX_DISABLED.
            case 40: // ZDX
            case 41:
            case 42:
                return ServiceCategory.ZDX;
            // These explicit labels all fall through to the same return as default. They record
            // which events carry no category, and removing any of them would not change the
            // result.
            case 50: // KEEP ALIVE
            case 10: // ZSATUNNEL_ENFORCEMENT_STARTED
            case 11: // ZSATUNNEL_ENFORCEMENT_STOPPED
            case 8: // ZSATUNNEL_CAPTIVE_PORTAL_DETECTED
            case 13:
            case 12: // ZSATUNNEL_START_VPN_SERVICE
            case 18: // ZSATUNNEL_QUOTA_NOTIFICATION
            case 19: // ZSATUNNEL_WARNING_NOTIFICATION
            case 20: // ZSATUNNEL_NO_DEFAULT_INTERFACE
            case 22: // ZSATUNNEL_VPN_CONNECTED
            case 23: // ZSATUNNEL_VPN_DISCONNECTED
            case 24: // ZSATUNNEL_SET_SEARCHDOMAIN
            case -2: // ZSATUNNEL_VPN_RESTART
            case 25: // EXPORT LOG FAILED
            case 26: // EXPORT LOG IN DOWNLOAD
            case 29:
            case 36:
            case 37:
            case 39:
            case 51:
            case 55:
            case 56:
            case 57:
            case 59:
            case 58:
            case 31:
            case 30:
            case 32:
            case 53:
            case 38:
            case 34:
            case 33:
            // Default sits in the middle of the switch, but Java still matches every case label
            // first. Codes 43 to 49 below are therefore matched by value and never reach default.
            default:
                return ServiceCategory.UNKNOWN;
            // The four ZIA_DR codes fall through to a single ZIA return.
            case 43:
                //ZSATUNNEL_ZIA_DR_BLK
            case 44:
                //ZSATUNNEL_ZIA_DR_ERR
            case 48:
                //ZSATUNNEL_ZIA_DR_ON
            case 49:
                //ZSATUNNEL_ZIA_DR_OFF
                return ServiceCategory.ZIA;

            // The three ZPA_DR codes fall through to a single ZPA return.
            case 45:
                //ZSATUNNEL_ZPA_DR_ERR
            case 46:
                //ZSATUNNEL_ZPA_DR_ON
            case 47:
                //ZSATUNNEL_ZPA_DR_OFF
                return ServiceCategory.ZPA;
        }
    }

    /**
     * Returns the StringIds resource id for an event's text. Codes with no case here (-1, 13, 14,
     * 30, 40 to 50, 55, 58 and 59) leave the switch and get StringIds.otherEvent, so the ZDX, DR
     * and keepalive events all share that generic resource.
     */
    public int getResId() {
        switch (code) {
            case 5: // ZSATUNNEL_ZPN_OFF
                return StringIds.zpnOff;
            case 4: // ZSATUNNEL_ZPN_ON
                return StringIds.zpnOn;
            case 3: // ZSATUNNEL_PROXY_SERVICE_DOWN
                return StringIds.proxyServiceDown;
            case 2: // ZSATUNNEL_PROXY_SERVICE_UP
                return StringIds.proxyServiceUp;
            case 1: // ZSATUNNEL_PROXY_OFF
                return StringIds.proxyOff;
            case 0: // ZSATUNNEL_PROXY_ON
                return StringIds.proxyOn;
            case -2: // ZSATUNNEL_VPN_RESTART
                return StringIds.vpnRestart;
            case 21: // ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS
                return StringIds.zpnAuthenticationSuccess;
            case 18: // ZSATUNNEL_QUOTA_NOTIFICATION
                return StringIds.quotaNotification;
            case 19: // ZSATUNNEL_WARNING_NOTIFICATION
                return StringIds.warningNotification;
            case 25: //EXPORT LOG FAILED
                return StringIds.exportLogFailed;
            case 26: //EXPORT LOG IN DOWNLOAD
                return StringIds.exportLogInDownload;
            case 29: //DEVICE RETIRE
                return StringIds.deviceRetired;
            case 16: // ZSATUNNEL_ZPN_REGISTRATION_REQUIRED
                return StringIds.zpnRegistrationRequired;
            case 17: // ZSATUNNEL_ZPN_ACCESS_POLICY_BLOCKED
                return StringIds.zpnAccessPolicyBlocked;
            // Both enforcement codes map explicitly to otherEvent, the same id that the fallback
            // after the switch returns.
            case 10: // ZSATUNNEL_ENFORCEMENT_STARTED
            case 11: // ZSATUNNEL_ENFORCEMENT_STOPPED
                return StringIds.otherEvent;
            case 6: // ZSATUNNEL_ZPN_SERVICE_UP
                return StringIds.zpnServiceUp;
            case 7: // ZSATUNNEL_ZPN_SERVICE_DOWN
                return StringIds.zpnServiceDown;
            case 9: // ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED
                return StringIds.zpnAuthenticationRequired;
            // From here on, cases carry no inline name. Each code maps to the StringIds entry
            // named after its constant; for example, 20 is ZSATUNNEL_NO_DEFAULT_INTERFACE.
            case 20:
                return StringIds.noDefaultInterface;
            case 24:
                return StringIds.setSearchDomain;
            case 8:
                return StringIds.captivePortalDetected;
            case 27:
                return StringIds.zpaAccessEnabled;
            case 28:
                return StringIds.zpaAccessDisabled;
            case 23:
                return StringIds.vpnDisconnected;
            case 22:
                return StringIds.vpnConnected;
            case 35:
                return StringIds.zpaReauthRequired;
            case 54:
                return StringIds.internetSecurityEnabled;
            case 52:
                return StringIds.reloginForZiaAccess;
            case 53:
                return StringIds.reloginForUpmAccess;
            case 34:
                return StringIds.errorReportingIssue;
            case 33:
                return StringIds.errorCollectingLogs;
            case 32:
                return StringIds.issueReported;
            case 31:
                return StringIds.zappUpgraded;
            case 57:
                return StringIds.updatePolicyFailure;
            case 56:
                return StringIds.updatePolicySuccess;
            case 38:
                return StringIds.browserNotAvailable;
            case 12: // ZSATUNNEL_START_VPN_SERVICE
                return StringIds.startVpnService;
            case 51:
                return StringIds.vpnPrepareFailed;
            case 36:
                return StringIds.startPacketCapture;
            case 37:
                return StringIds.stopPacketCapture;
            case 39:
                return StringIds.zsaServiceLaunchFailed;
            case 15:
                return StringIds.zpnSearchDomainComplete;
        }
        // Reached only when no case matched. Every case above returns directly, except 10, which
        // falls into 11.
        return StringIds.otherEvent;
    }
}
