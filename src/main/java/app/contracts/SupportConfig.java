package app.contracts;

/**
 * Flag fields are ints rather than booleans, and toString prints their raw numbers.
 */
public class SupportConfig {
    @q3.c_2("disableSupportability")
    public int disableSupportability;

    @q3.c_2("enableRectifyUtils")
    public int enableRectifyUtils;

    @q3.c_2("msHostname")
    public String msHostname;

    @q3.c_2("mobileSupportApiKey")
    public String mobileSupportApiKey;

    @q3.c_2("mobileSupportPublicKey")
    public String mobileSupportPublicKey;

    @q3.c_2("supportAdminEmail")
    public String supportAdminEmail;

    @q3.c_2("supportEnabled")
    public int supportEnabled;

    @q3.c_2("supportTicketEnabled")
    public int supportTicketEnabled;

    @q3.c_2("zappLogsFileExtension")
    public String zappLogsFileExtension;

    @q3.c_2("zappLogsPublicKey")
    public String zappLogsPublicKey;

    @Override
    public String toString() {
        // Prints every field in a fixed order that differs from declaration order; null strings
        // appear as "null".
        return "enableRectifyUtils : " + this.enableRectifyUtils + ", disableSupportability : " + this.disableSupportability + ", supportEnabled : " + this.supportEnabled + ", supportTicketEnabled : " + this.supportTicketEnabled + ", supportAdminEmail : " + this.supportAdminEmail + ", mobileSupportPublicKey : " + this.mobileSupportPublicKey + ", mobileSupportApiKey : " + this.mobileSupportApiKey + ", msHostname : " + this.msHostname + ", zappLogsPublicKey : " + this.zappLogsPublicKey + ", zappLogsFileExtension : " + this.zappLogsFileExtension;
    }
}
