/*
 * Maps navigation targets to integer codes 0 to 6 and back, with NONE as the fallback.
 */
package app.constants;

public enum NavigationTarget
{
    NONE(0),
    NETWORK_ACTIVITY(1),
    NOTIFICATION(2),
    PREFERENCE(3),
    TROUBLESHOOT(4),
    HELP(5),
    ABOUT(6)
    ;

    private final int Code;

    private NavigationTarget(int code) {
        this.Code = code;
    }

    public int getCode()
    {
        return this.Code;
    }

    /**
     * Code 0 has no case of its own and reaches NONE through the default, as do negatives and
     * anything above 6. So fromCode(0), fromCode(-1) and fromCode(7) all return NONE, and every
     * constant still round-trips through getCode.
     */
    public static NavigationTarget fromCode(int code)
    {
        NavigationTarget navigationTarget;
        switch (code)
        {
            case 1:
                navigationTarget = NavigationTarget.NETWORK_ACTIVITY;
                break;
            case 2:
                navigationTarget = NavigationTarget.NOTIFICATION;
                break;
            case 3:
                navigationTarget = NavigationTarget.PREFERENCE;
                break;
            case 4:
                navigationTarget = NavigationTarget.TROUBLESHOOT;
                break;
            case 5:
                navigationTarget = NavigationTarget.HELP;
                break;
            case 6:
                navigationTarget = NavigationTarget.ABOUT;
                break;
            default:
                navigationTarget = NavigationTarget.NONE;
                break;
        }
        return navigationTarget;
    }
}
