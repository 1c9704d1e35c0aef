package app.constants;

/**
 * Codes skip 1: OTHER is 0 and LANDETO_APP is 2.
 */
public enum ClientType
{
    OTHER(0),
    LANDETO_APP(2)
    ;

    private final int Code;

    ClientType(int code) {
        this.Code = code;
    }

    public int getCode() {
        return this.Code;
    }
}
