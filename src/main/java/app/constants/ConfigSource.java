/*
 * Pairs ZAPP and POLICY with the fixed int codes 0 and 1, which getCode returns.
 */
package app.constants;

public enum ConfigSource {
    ZAPP(0),
    POLICY(1),
    ;

    private final int code;

    ConfigSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
