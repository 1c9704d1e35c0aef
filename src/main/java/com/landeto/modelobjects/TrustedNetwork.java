/*
 * Holds one trusted-network definition as immutable values: an identifier, a name, a byte
 * condition type, and string criteria for DNS servers, DNS search domains, hostnames with their
 * resolved IPs, and SSIDs. The strings are stored exactly as passed, with no parsing or null
 * handling, so any splitting of multi-value entries is up to callers. toString prints every field
 * without masking and gives the condition type as a number.
 */
package com.landeto.modelobjects;

public class TrustedNetwork {
    private final byte conditionType;
    private final String dnsSearchDomains;
    private final String dnsServers;
    private final String guid;
    private final String hostnames;
    private final String networkName;
    private final String resolvedIpsForHostname;
    private final String ssids;

    public TrustedNetwork(String guid, String networkName, byte conditionType, String dnsServers, String dnsSearchDomains, String hostnames, String resolvedIpsForHostname, String ssids) {
        this.guid = guid;
        this.networkName = networkName;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostnames = hostnames;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        this.ssids = ssids;
    }

    public byte getConditionType() {
        return this.conditionType;
    }

    public String getDnsSearchDomains() {
        return this.dnsSearchDomains;
    }

    public String getDnsServers() {
        return this.dnsServers;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getHostnames() {
        return this.hostnames;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public String getResolvedIpsForHostname() {
        return this.resolvedIpsForHostname;
    }

    public String getSsids() {
        return this.ssids;
    }

    @Override
    public String toString() {
        // Null fields print as the text null through string concatenation.
        return "guid : " + getGuid() + ", networkName : " + getNetworkName() + ", conditionType : " + ((int) getConditionType()) + ", dnsServers : " + getDnsServers() + ", dnsSearchDomains : " + getDnsSearchDomains() + ", hostnames : " + getHostnames() + ", resolvedIpsForHostname : " + getResolvedIpsForHostname() + ", ssids : " + getSsids();
    }
}
