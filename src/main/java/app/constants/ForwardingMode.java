/*
 * Converts forwarding-mode codes to constants and back, with OTHER as the fallback.
 */
package app.constants;

public enum ForwardingMode
{
    OTHER(-1),
    NONE(0),
    TUNNEL(1),
    ;

    private final int Code;

    private ForwardingMode(int code){
        this.Code = code;
    }

    /**
     * 0 and 1 have cases, and any other value lands on OTHER, including OTHER's own -1. So
     * fromCode(m.getCode()) returns m for every constant.
     */
    public static ForwardingMode fromCode(int code)
    {
        ForwardingMode forwardingMode;
        switch (code)
        {
            case 0:
                forwardingMode = ForwardingMode.NONE;
                break;
            case 1:
                forwardingMode = ForwardingMode.TUNNEL;
                break;
            default:
                forwardingMode = ForwardingMode.OTHER;
                break;
        }
        return forwardingMode;
    }

    public int getCode()
    {
        return this.Code;
    }
}
