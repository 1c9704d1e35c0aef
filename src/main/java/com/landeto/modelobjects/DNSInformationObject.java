/*
 * Holds DNS server addresses and DHCP search domains as two string lists, named DNSServers and
 * DHCPDomains in Gson JSON. Equality and hashing compare both lists element by element, in order.
 */
package com.landeto.modelobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class DNSInformationObject {

    @SerializedName("DNSServers")
    public List<String> mDnsServers = new ArrayList<>();

    @SerializedName("DHCPDomains")
    public List<String> DHCPDomains = new ArrayList<>();

    public DNSInformationObject() {
    }

    /**
     * Stores the given lists themselves, and both must be non-null for isDnsInfoEmpty to work.
     */
    public DNSInformationObject(List<String> dnsServers, List<String> searchDomains) {
        this.mDnsServers = dnsServers;
        this.DHCPDomains = searchDomains;
    }

    /**
     * True only when both lists are empty. One server with no domains counts as non-empty.
     */
    public boolean isDnsInfoEmpty() {
        return mDnsServers.isEmpty() && DHCPDomains.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DNSInformationObject that = (DNSInformationObject) o;
        return Objects.equals(mDnsServers, that.mDnsServers) && Objects.equals(DHCPDomains, that.DHCPDomains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDnsServers, DHCPDomains);
    }

    @Override
    public String toString() {
        return " , DNS : " + mDnsServers + ", Domains : " + DHCPDomains;
    }

}
