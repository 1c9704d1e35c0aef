/*
 * Assigns each command type a fixed integer code; the codes run from 1 to 14, and no constant uses
 * 7.
 */
package app.constants;

public enum  CommandType
{
    REPORT_ISSUE(1),
    UPDATE_POLICY(2),
    RESTART_SERVICE(3),
    CLEAR_LOGS(4),
    EXPORT_LOGS(5),
    INSTALL_CERTIFICATES(6),
    BANDWIDTH_QUOTA_CONTROL(8),
    VERSION(9),
    POLICY_NAME(10),
    LICENSE_AGREEMENT(11),
    RESTART_ZDX(12),
    CLEAR_ZDX_DATA(13),
    UPDATE_APP(14)
    ;

    private final int Code;

    private CommandType(int code){ this.Code = code; }
}
