/*
 * Gives permission request codes fixed integers: NONE is 0 and PERMISSION_GRANTED_CODE is 1.
 */
package app.constants;

public enum PermissionRequestCode
{
    NONE(0),
    PERMISSION_GRANTED_CODE(1);
    private final int Code;
    private PermissionRequestCode(int code)
    {
        this.Code  = code;
    }
    public int getCode() {return this.Code;}
}
