/*
 * Assigns priorities codes 1 to 4, so URGENT has the smallest code and LOW the largest.
 */
package app.constants;

public enum Priority
{
    URGENT(1),
    HIGH(2),
    NORMAL(3),
    LOW(4);

    private final int Code;

    private Priority(int code){
        this.Code = code;
    }

    public int getCode() {
        return this.Code;
    }
}
