/*
 * Describes the active network interface, its DNS information and IPv4-only and IPv6-only flags,
 * with Gson names for JSON. equals and hashCode use only the DNS object and the interface name,
 * which is compared case-insensitively. Two objects that differ only in the IP-version flags are
 * therefore equal.
 */
package com.landeto.modelobjects;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class NetworkStatusUpdateObject {

    @SerializedName("mDnsObject")
    public DNSInformationObject mDnsObject = new DNSInformationObject();

    @SerializedName("mActiveInterface")
    public String mActiveNetworkInterface = "";

    @SerializedName("isOnlyIpv6Network")
    public boolean isIpv6ony;

    @SerializedName("isOnlyIpv4Network")
    public boolean isIpv4ony;

    public NetworkStatusUpdateObject() {

    }

    public NetworkStatusUpdateObject(String interfaceName, List<String> dnsServers, List<String> dnsSuffixes,
                                     boolean isIpv6ony, boolean isIpv4ony) {

        mDnsObject = new DNSInformationObject(dnsServers, dnsSuffixes);
        // interfaceName must not be null, since isEmptyNetworkStatus, equals and hashCode call
        // methods on it.
        this.mActiveNetworkInterface = interfaceName;
        this.isIpv6ony = isIpv6ony;
        this.isIpv4ony = isIpv4ony;
    }

    public boolean isEmptyNetworkStatus() {

        // Empty only when both the DNS data and the interface name are empty; either one alone
        // makes the status non-empty.
        return mDnsObject.isDnsInfoEmpty() && mActiveNetworkInterface.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkStatusUpdateObject that = (NetworkStatusUpdateObject) o;
        return Objects.equals(mDnsObject, that.mDnsObject) &&
                mActiveNetworkInterface.equalsIgnoreCase(that.mActiveNetworkInterface);
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps the hash in line with equalsIgnoreCase, so "WLAN0"
        // and "wlan0" hash alike.
        return Objects.hash(mDnsObject, mActiveNetworkInterface.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return  "Interface  " + mActiveNetworkInterface + ", " + mDnsObject.toString();
    }
}
