/*
 * Stores support and diagnostics settings: integer feature flags, contact and hostname strings,
 * and key material for mobile support and log upload. Three flags are exposed as booleans that are
 * true only when the stored int is exactly 1, while supportTicketEnabled is returned as the raw
 * int. Fields are private and have no setters, so the values are fixed once a constructor runs.
 */
package com.landeto.modelobjects;

public class SupportInfoObject {
    private String companyName;
    private int disableSupportability;
    private int enableRectifyUtils;
    private String mobileSupportApiKey;
    private String mobileSupportPublicKey;
    private String msHostname;
    private String supportAdminEmail;
    private int supportEnabled;
    private int supportTicketEnabled;
    private String zappLogsFileExtension;
    private String zappLogsPublicKey;

    /**
     * Leaves every int at 0 and every string null, so all three boolean getters report false.
     */
    public SupportInfoObject() {
    }

    public SupportInfoObject(int enableRectifyUtils, int disableSupportability, int supportEnabled, int supportTicketEnabled, String supportAdminEmail, String mobileSupportPublicKey, String mobileSupportApiKey, String msHostname, String zappLogsPublicKey, String zappLogsFileExtension, String companyName) {
        this.enableRectifyUtils = enableRectifyUtils;
        this.disableSupportability = disableSupportability;
        this.supportEnabled = supportEnabled;
        this.supportTicketEnabled = supportTicketEnabled;
        this.supportAdminEmail = supportAdminEmail;
        this.mobileSupportPublicKey = mobileSupportPublicKey;
        this.mobileSupportApiKey = mobileSupportApiKey;
        this.msHostname = msHostname;
        this.zappLogsPublicKey = zappLogsPublicKey;
        this.zappLogsFileExtension = zappLogsFileExtension;
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getMobileSupportApiKey() {
        return this.mobileSupportApiKey;
    }

    public String getMobileSupportPublicKey() {
        return this.mobileSupportPublicKey;
    }

    public String getMsHostname() {
        return this.msHostname;
    }

    public String getSupportAdminEmail() {
        return this.supportAdminEmail;
    }

    public int getSupportTicketEnabled() {
        return this.supportTicketEnabled;
    }

    public String getZappLogsFileExtension() {
        return this.zappLogsFileExtension;
    }

    public String getZappLogsPublicKey() {
        return this.zappLogsPublicKey;
    }

    /**
     * Any value other than 1, such as 2 or -1, reads as false. The same rule applies to the two
     * getters below.
     */
    public boolean isEnableRectifyUtils() {
        return this.enableRectifyUtils == 1;
    }

    public boolean isDisableSupportability() {
        return this.disableSupportability == 1;
    }

    public boolean isSupportEnabled() {
        return this.supportEnabled == 1;
    }

    /**
     * Prints the API key only as HIDDEN or null, but prints both public keys and the admin email
     * as stored. companyName is not included in the output.
     */
    @Override
    public String toString() {
        return "enableRectifyUtils : " + isEnableRectifyUtils() + ", disableSupportability: " + isDisableSupportability() + ", supportEnabled : " + isSupportEnabled() + ", supportTicketEnabled : " + getSupportTicketEnabled() + ", supportAdminEmail: " + getSupportAdminEmail() + ", mobileSupportPublicKey: " + getMobileSupportPublicKey() + ", mobileSupportApiKey: " + (getMobileSupportApiKey() != null ? "HIDDEN" : "null") + ", msHostname: " + getMsHostname() + ", zappLogsPublicKey: " + getZappLogsPublicKey() + ", zappLogsFileExtension: " + getZappLogsFileExtension();
    }
}
