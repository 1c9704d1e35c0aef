/*
 * Assigns codes 0 to 4 in declaration order, so each constant's ordinal equals its getLevel value.
 */
package app.constants;

public enum RiskLevel {
    NONE(0),
    UNKNOWN(1),
    LOW(2),
    MEDIUM(3),
    HIGH(4);

    private final int code;

    RiskLevel(int code) {
        this.code = code;
    }

    public int getLevel() {
        return code;
    }
}
