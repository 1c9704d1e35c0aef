package app.contracts;

import com.google.gson.annotations.SerializedName;

public class NetworkCondition {
    @SerializedName("id")
    public long id;

    @SerializedName("companyId")
    public int companyId;

    @SerializedName("createdBy")
    public int createdBy;

    @SerializedName("editedBy")
    public int editedBy;

    @SerializedName("guid")
    public String guid;

    @SerializedName("networkName")
    public String networkName;

    /**
     * Kept as a single byte; toString widens it to int so it prints as a plain number.
     */
    @SerializedName("conditionType")
    public byte conditionType;

    /**
     * Read as one string exactly as sent; no splitting into separate entries happens in this
     * class.
     */
    @SerializedName("dnsServers")
    public String dnsServers;

    @SerializedName("dnsSearchDomains")
    public String dnsSearchDomains;

    @SerializedName("hostnames")
    public String hostnames;

    @SerializedName("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @SerializedName("ssids")
    public String ssids;

    @SerializedName("active")
    public boolean active;

    @Override
    public String toString() {
        return "id : " + this.id + ", companyId : " + this.companyId + ", createdBy : " + this.createdBy + ", editedBy : " + this.editedBy + ", guid : " + this.guid + ", networkName : " + this.networkName + ", conditionType : " + ((int) this.conditionType) + ", dnsServers : " + this.dnsServers + ", dnsSearchDomains : " + this.dnsSearchDomains + ", hostnames : " + this.hostnames + ", resolvedIpsForHostname : " + this.resolvedIpsForHostname + ", ssids : " + this.ssids + ", active : " + this.active;
    }
}
