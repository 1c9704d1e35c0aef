/*
 * Turns network trust codes into constants and picks the label string id for each level.
 */
package app.constants;

import app.resourceids.StringIds;

public enum NetworkTrustLevel
{
    NONE(-1),
    TRUSTED(0),
    VPN(1),
    NON_TRUSTED(2)
    ;

    private final int Code;

    private NetworkTrustLevel(int code) {
        this.Code = code;
    }

    /**
     * Codes 0 to 2 map to their constants, and -1 and every other value become NONE, so NONE's own
     * code round-trips as well.
     */
    public static NetworkTrustLevel fromCode(int code)
    {
        NetworkTrustLevel trustLevel;
        switch (code) {
            case 0:
                trustLevel = NetworkTrustLevel.TRUSTED;
                break;
            case 1:
                trustLevel = NetworkTrustLevel.VPN;
                break;
            case 2:
                trustLevel = NetworkTrustLevel.NON_TRUSTED;
                break;
            default:
                trustLevel = NetworkTrustLevel.NONE;
                break;
        }
        return trustLevel;
    }

    /**
     * Switches on the stored code: TRUSTED, VPN and NON_TRUSTED each get their own label, while
     * NONE (-1) falls to the default and gets UNKNOWN_STRING. A new level needs a case both here
     * and in fromCode.
     */
    public int getLabelResId()
    {
        int nwTrustStatus;
        switch (this.Code)
        {
            case 0:
                nwTrustStatus = StringIds.TRUSTED_LABEL;
                break;
            case 1:
                nwTrustStatus = StringIds.VPN_LABEL;
                break;
            case 2:
                nwTrustStatus = StringIds.NON_TRUSTED_LABEL;
                break;
            default:
                nwTrustStatus =  StringIds.UNKNOWN_STRING ;
                break;
        }
        return nwTrustStatus;
    }

    public int getCode()
    {
        return this.Code;
    }
}
