/*
 * Numbers problem categories 1 to 5 in declaration order, with OTHER taking the last code, which
 * getCode returns.
 */
package app.constants;

public enum ProblemCategory
{
    AUTHENTICATION(1),
    USER_INTERFACE(2),
    NETWORK_CONNECTIVITY(3),
    LANDETO_CONNECT_AVAILABILITY(4),
    OTHER(5);

    private final int Code;

    private ProblemCategory(int code){
        this.Code = code;
    }

    public int getCode() {
        return this.Code;
    }
}
