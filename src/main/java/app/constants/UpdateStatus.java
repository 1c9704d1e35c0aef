/*
 * Models update progress states with codes 0 to 5 and converts between codes and constants.
 */
package app.constants;

public enum UpdateStatus
{
    UNKNOWN(0),
    CHECKING_UPDATE(1),
    DOWNLOADING_UPDATE(2),
    INSTALLING_UPDATE(3),
    FAILED_UPDATE(4),
    UP_TO_DATE(5),
    ;

    private final int Code;

    UpdateStatus(int code) {
        this.Code = code;
    }

    /**
     * Scans values() and returns the first constant whose code matches, so a new constant needs no
     * extra case. Unmatched codes such as -1 or 6 give UNKNOWN, and so does 0.
     */
    public static UpdateStatus fromCode(int code)
    {
        for (UpdateStatus updateStatus : UpdateStatus.values()) {
            if(updateStatus.Code == code){
                return updateStatus;
            }
        }
        return UpdateStatus.UNKNOWN;
    }

    public short getShortCode()
    {
        return (short) this.Code;
    }

}
