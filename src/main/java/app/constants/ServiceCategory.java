/*
 * Maps the string codes "0" to "6" to categories in both directions: getCode gives the string, and
 * fromCode parses it back.
 */
package app.constants;

public enum ServiceCategory {
    UNKNOWN("0"),
    ZIA("1"),
    ZPA("2"),
    ZDX("3"),
    ZAD("4"),
    ZDP("5"),
    LOGOUT("6")
    ;

    private final String code;

    ServiceCategory(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Unlisted strings such as "7" or "abc" fall to UNKNOWN, just as "0" does. A null argument
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static ServiceCategory fromCode(String code) {
        switch (code) {
            case "1": return ZIA;
            case "2": return ZPA;
            case "3": return ZDX;
            case "4": return ZAD;
            case "5": return ZDP;
            case "6": return LOGOUT;
            case "0":
            default: return UNKNOWN;
        }
    }
}
