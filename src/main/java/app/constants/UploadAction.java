/*
 * Defines a single upload action, UPLOAD_APPS, exposed as the short code 1.
 */
package app.constants;

public enum UploadAction
{
    UPLOAD_APPS(1);

    private final int Code;
    private UploadAction(int code){
        this.Code = code;
    }
    public short getShortCode() {
        return (short) this.Code;
    }
}
