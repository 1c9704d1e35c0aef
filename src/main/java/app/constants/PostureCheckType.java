/*
 * Maps integer check-type codes to named enum constants. The codes are sparse: they jump from 8 to
 * 13 and then to 17, so the values in between have no constant.
 */
package app.constants;

public enum PostureCheckType {

    NONE(0),
    CERTIFICATE(1),
    FILE_PATH(2),
    REGISTRY_KEY(3),
    CLIENT_CERTIFICATE(4),
    FIREWALL(5),
    DISK_ENCRYPTION(6),
    JOINED_DOMAIN(7),
    UNAUTHORIZED_MODIFICATION(8),
    OWNERSHIP(13),
    OS(17);

    private final int code;

    PostureCheckType(int code) {
        this.code = code;
    }

    /**
     * Looks each code up by an explicit case rather than through the code field. Zero and every
     * unlisted code, such as 9 or 16, return NONE rather than throwing, so a caller cannot tell 0
     * from an unknown value.
     */
    public static PostureCheckType fromCode(int code) {
        switch (code) {
            case 1: return CERTIFICATE;
            case 2: return FILE_PATH;
            case 3: return REGISTRY_KEY;
            case 4: return CLIENT_CERTIFICATE;
            case 5: return FIREWALL;
            case 6: return DISK_ENCRYPTION;
            case 7: return JOINED_DOMAIN;
            case 8: return UNAUTHORIZED_MODIFICATION;
            case 17: return OS;
            case 13: return OWNERSHIP;
            default: return NONE;
        }
    }
}
