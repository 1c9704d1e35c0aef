/*
 * Turns integer codes into authentication service kinds; each constant keeps its code in a final
 * field set once by its constructor.
 */
package app.constants;

public enum AuthServiceType
{
    UNKNOWN(0),
    ZIA_AUTH(1),
    ZPA_AUTH(2),
    ;

    private final int Code;

    private AuthServiceType(int code)
    {
        this.Code = code;
    }

    /**
     * Only 0 and 2 have their own branches, so code 1 reaches ZIA_AUTH through the default, the
     * same way -5 or 3 do.
     */
    public static AuthServiceType fromCode(int code)
    {
        AuthServiceType authServiceType;
        switch (code)
        {
            case 0:
                authServiceType = AuthServiceType.UNKNOWN;
                break;
            case 2:
                authServiceType = AuthServiceType.ZPA_AUTH;
                break;
            default:
                // Any other non-zero code is treated as ZIA
                authServiceType = AuthServiceType.ZIA_AUTH;
                break;
        }
        return authServiceType;
    }
}
