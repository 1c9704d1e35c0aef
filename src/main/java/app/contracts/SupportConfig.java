package app.contracts;

import com.google.gson.annotations.SerializedName;

public class SupportConfig {
    @SerializedName("companyName")
    public String companyName;

    /**
     * These switches are ints, so Gson expects numbers for their keys, and a key missing from the
     * JSON leaves the field at 0.
     */
    @SerializedName("disableSupportability")
    public int disableSupportability;

    @SerializedName("enableRectifyUtils")
    public int enableRectifyUtils;

    @SerializedName("msHostname")
    public String msHostname;

    @SerializedName("mobileSupportApiKey")
    public String mobileSupportApiKey;

    @SerializedName("mobileSupportPublicKey")
    public String mobileSupportPublicKey;

    @SerializedName("supportAdminEmail")
    public String supportAdminEmail;

    @SerializedName("supportEnabled")
    public int supportEnabled;

    @SerializedName("supportTicketEnabled")
    public int supportTicketEnabled;

    @SerializedName("zappLogsFileExtension")
    public String zappLogsFileExtension;

    @SerializedName("zappLogsPublicKey")
    public String zappLogsPublicKey;

    @Override
    public String toString() {
        // Fields are printed in a different order from their declaration, starting with
        // enableRectifyUtils.
        return "enableRectifyUtils : " + this.enableRectifyUtils + ", disableSupportability : " + this.disableSupportability + ", supportEnabled : " + this.supportEnabled + ", supportTicketEnabled : " + this.supportTicketEnabled + ", supportAdminEmail : " + this.supportAdminEmail + ", mobileSupportPublicKey : " + this.mobileSupportPublicKey + ", mobileSupportApiKey : " + this.mobileSupportApiKey + ", msHostname : " + this.msHostname + ", zappLogsPublicKey : " + this.zappLogsPublicKey + ", zappLogsFileExtension : " + this.zappLogsFileExtension;
    }
}
