/*
 * Maps integer codes to authentication states and gives each state back as a short code.
 */
package app.constants;

public enum AuthStatus
{
    UNKNOWN(-1),
    AUTHENTICATED(0),
    AUTHENTICATION_REQUIRED(1);

    private final int Code;

    private AuthStatus(int code)
    {
        this.Code = code;
    }

    /**
     * Only 0 and 1 have cases, so -1, 7 or any other value yields UNKNOWN. UNKNOWN's own code is
     * -1, so fromCode(getShortCode()) returns the same constant for all three states.
     */
    public static AuthStatus fromCode(int code)
    {
        AuthStatus authStatus;
        switch (code)
        {
            case 0:
                authStatus = AUTHENTICATED;
                break;
            case 1:
                authStatus = AUTHENTICATION_REQUIRED;
                break;
            default:
                authStatus = UNKNOWN;
                break;
        }
        return authStatus;
    }

    public short getShortCode()
    {
        return (short) this.Code;
    }
}
