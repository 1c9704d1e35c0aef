package app.constants;

/**
 * Commands for the ZDX worker. The code travels in the work request's input data under
 * "command_key".
 */
public enum ZdxCommand
{
    START_ZDX(0),
    STOP_ZDX(1),
    RESTART_ZDX(2),
    UPDATE_ZDX_CONFIG(3),
    UPDATE_ZDX_DEVICE_STATS(4),
    ;

    private final int Code;

    private ZdxCommand(int code) {
        this.Code = code;
    }

    public int getCode()
    {
        return this.Code;
    }

    /**
     * An unknown code gives null.
     */
    public static ZdxCommand fromCode(int code)
    {
        for (ZdxCommand command : ZdxCommand.values()) {
            if (command.Code == code) {
                return command;
            }
        }
        return null;
    }
}
