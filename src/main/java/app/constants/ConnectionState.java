/*
 * Decodes integer connection-state codes and picks the status and title string ids for each state.
 * fromCode maps codes 0 to 8 onto their constants and maps anything else to UNKNOWN.
 * getStringResId and getTitleResId switch on the stored code rather than on the constant. A new
 * state therefore needs matching cases in all three switches, or it falls to each default.
 */
package app.constants;

import app.resourceids.StringIds;

public enum ConnectionState
{
    UNKNOWN(-1),
    OFF(0),
    ON(1),
    CONNECTING(2),
    INSTALLING(3),
    INSTALLATION_ERROR(4),
    INTERNAL_ERROR(5),
    SERVER_ERROR(6),
    UNSUPPORTED_NW(7),
    DISCONNECTING(8),
    ;

    /**
     * Codes run from -1 to 8 and each constant has its own, so every switch below can tell the
     * states apart.
     */
    private final int Code;

    private ConnectionState(int code) {
        this.Code  = code;
    }

    public static ConnectionState fromCode(int code)
    {
        ConnectionState connectionState;
        switch (code)
        {
            case 0:
                connectionState = ConnectionState.OFF;
                break;
            case 1:
                connectionState = ConnectionState.ON;
                break;
            case 2:
                connectionState = ConnectionState.CONNECTING;
                break;
            case 3:
                connectionState = ConnectionState.INSTALLING;
                break;
            case 4:
                connectionState = ConnectionState.INSTALLATION_ERROR;
                break;
            case 5:
                connectionState = ConnectionState.INTERNAL_ERROR;
                break;
            case 6:
                connectionState = ConnectionState.SERVER_ERROR;
                break;
            case 7:
                connectionState = ConnectionState.UNSUPPORTED_NW;
                break;
            case 8:
                connectionState = ConnectionState.DISCONNECTING;
                break;
            // UNKNOWN(-1) has no case here, so fromCode(-1) and fromCode(9) both reach UNKNOWN
            // through this default.
            default:
                connectionState = ConnectionState.UNKNOWN;
                break;
        }
        return connectionState;
    }

    /**
     * The status text is coarser than the title: several states share one id, so the id alone does
     * not identify the state.
     */
    public int getStringResId()
    {
        int stringRes;
        switch (this.Code)
        {
            case 0:
                stringRes = StringIds.OFF_STATUS ;
                break;
            case 1:
                stringRes = StringIds.ON_STATUS;
                break;
            case 2:
                stringRes = StringIds.GENERIC_STATUS;
                break;
            // INSTALLING (3) shares ERROR_STATUS with the four error states coded 4 to 7.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                stringRes = StringIds.ERROR_STATUS;
                break;
            // DISCONNECTING and UNKNOWN end up with GENERIC_STATUS, the same id CONNECTING gets.
            case 8:
                stringRes = StringIds.GENERIC_STATUS;
                break;
            default:
                stringRes = StringIds.GENERIC_STATUS;
                break;
        }
        return stringRes;
    }

    /**
     * Unlike the status text, each of the nine states coded 0 to 8 gets its own title id.
     */
    public int getTitleResId()
    {
        int stringRes;
        switch (this.Code)
        {
            case 0:
                stringRes = StringIds.OFF_TITLE;
                break;
            case 1:
                stringRes = StringIds.ON_TITLE;
                break;
            case 2:
                stringRes =  StringIds.CONNECTING_TITLE;
                break;
            case 3:
                stringRes =  StringIds.INSTALLING_TITLE;
                break;
            case 4:
                stringRes =  StringIds.INSTALLATION_ERROR_TITLE;
                break;
            case 5:
                stringRes =  StringIds.INTERNAL_ERROR_TITLE;
                break;
            case 6:
                stringRes =  StringIds.SERVER_ERROR_TITLE;
                break;
            case 7:
                stringRes =  StringIds.UNSUPPORTED_NW_TITLE;
                break;
            case 8:
                stringRes =  StringIds.DISCONNECTING_TITLE;
                break;
            // Only UNKNOWN, with code -1, arrives here, and it gets UNKNOWN_STRING.
            default:
                stringRes = StringIds.UNKNOWN_STRING;
                break;
        }
        return stringRes;
    }

    /**
     * All codes lie between -1 and 8, so the cast to short keeps each value unchanged.
     */
    public short getShortCode()
    {
        return (short) this.Code;
    }
}
