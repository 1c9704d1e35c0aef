package app.constants;

/**
 * The service a device registration or deregistration is for. The value goes into intents and is
 * read back with fromCode.
 */
public enum ServiceType
{
    UNKNOWN(0, "Unknown"),
    PROXY(1, "ZIA"),
    ZPA(2, "ZPA"),
    ALL(3, "All"),
    ;

    private final int Code;
    private final String Name;

    private ServiceType(int code, String name) {
        this.Code = code;
        this.Name = name;
    }

    public int getValue()
    {
        return this.Code;
    }

    public String getName()
    {
        return this.Name;
    }

    /**
     * Any code other than 1–3 gives UNKNOWN.
     */
    public static ServiceType fromCode(int code)
    {
        for (ServiceType serviceType : ServiceType.values()) {
            if (serviceType.Code == code) {
                return serviceType;
            }
        }
        return ServiceType.UNKNOWN;
    }
}
