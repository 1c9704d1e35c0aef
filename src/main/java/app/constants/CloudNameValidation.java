/*
 * Tags the outcomes of a cloud name check with integer codes from -1 to 2.
 */
package app.constants;

public enum CloudNameValidation
{
    NONE(-1),
    VALID(0),
    CLOUD_NAME_LONG(1),
    INVALID_CLOUDNAME(2);

    private final int Code;

    private CloudNameValidation(int code)
    {
        this.Code = code;
    }
}
