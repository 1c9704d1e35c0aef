/*
 * Assigns log levels integer codes that rise in declaration order, from NONE at -1 to VERBOSE at
 * 4.
 */
package app.constants;

public enum LogLevel
{
    NONE(-1),
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4);

    private final int Code;

    private LogLevel(int code) {
        this.Code = code;
    }

    public int getCode()
    {
        return this.Code;
    }
}
