package app.contracts;

public class NetworkCondition {
    @q3.c_2("id")
    public long id;

    @q3.c_2("companyId")
    public int companyId;

    @q3.c_2("createdBy")
    public int createdBy;

    @q3.c_2("editedBy")
    public int editedBy;

    @q3.c_2("guid")
    public String guid;

    @q3.c_2("networkName")
    public String networkName;

    /**
     * Held as a single byte; toString widens it to int, which prints the same decimal value.
     */
    @q3.c_2("conditionType")
    public byte conditionType;

    /**
     * Multi-valued settings such as DNS servers, domains, hostnames and SSIDs are each kept as one
     * string.
     */
    @q3.c_2("dnsServers")
    public String dnsServers;

    @q3.c_2("dnsSearchDomains")
    public String dnsSearchDomains;

    @q3.c_2("hostnames")
    public String hostnames;

    @q3.c_2("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    @q3.c_2("ssids")
    public String ssids;

    @q3.c_2("active")
    public boolean active;

    @Override
    public String toString() {
        // Includes every field, with null strings printed as "null".
        return "id : " + this.id + ", companyId : " + this.companyId + ", createdBy : " + this.createdBy + ", editedBy : " + this.editedBy + ", guid : " + this.guid + ", networkName : " + this.networkName + ", conditionType : " + ((int) this.conditionType) + ", dnsServers : " + this.dnsServers + ", dnsSearchDomains : " + this.dnsSearchDomains + ", hostnames : " + this.hostnames + ", resolvedIpsForHostname : " + this.resolvedIpsForHostname + ", ssids : " + this.ssids + ", active : " + this.active;
    }
}
