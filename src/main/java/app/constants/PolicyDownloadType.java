package app.constants;

/**
 * What a policy download fetches. The code is passed to the native downloadPolicy and through
 * intents, and read back with fromCode.
 */
public enum PolicyDownloadType
{
    NONE(0),
    POLICY(1),
    COMPANY(2),
    POSTURE(3),
    _ALL(4),
    ;

    private final int Code;

    private PolicyDownloadType(int code) {
        this.Code = code;
    }

    public int getCode()
    {
        return this.Code;
    }

    /**
     * Any unknown code gives NONE.
     */
    public static PolicyDownloadType fromCode(int code)
    {
        for (PolicyDownloadType type : PolicyDownloadType.values()) {
            if (type.Code == code) {
                return type;
            }
        }
        return PolicyDownloadType.NONE;
    }
}
