/*
 * Describes one forwarding profile: its name, a condition type with DNS, hostname and resolved-IP
 * strings, and the actions that apply under it. The first constructor stores a ZPN action, and the
 * second stores ZPA actions together with trusted-network settings. Neither constructor fills the
 * other's fields. toString walks the three lists and the ZPN action, wraps each item in braces and
 * prints null for absent parts.
 */
package com.landeto.modelobjects;

import java.util.List;

public class ForwardingProfileObject {
    private final int conditionType;
    private final String dnsSearchDomains;
    private final String dnsServers;
    private final List<ForwardingProfileActionObject> forwardingProfileActions;
    /**
     * Set only by the first constructor, so it is null for objects from the second.
     */
    private ForwardingProfileZpnAction forwardingProfileZPNAction;
    /**
     * This field and the two trusted-network fields below are set only by the second constructor.
     * The first leaves them null and false.
     */
    private List<ForwardingProfileZpaActionObject> forwardingProfileZpaActions;
    private final String hostname;
    private final String name;
    private boolean predefinedTrustedNetworks;
    private final String resolvedIpsForHostname;
    private List<TrustedNetwork> trustedNetworks;

    /**
     * dnsServers and dnsSearchDomains are single strings stored as given, and no splitting or
     * checking happens here.
     */
    public ForwardingProfileObject(String name, int conditionType, String dnsServers, String dnsSearchDomains,
            String hostname, String resolvedIpsForHostname,
            List<ForwardingProfileActionObject> forwardingProfileActions,
            ForwardingProfileZpnAction forwardingProfileZPNAction) {
        super();
        this.name = name;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostname = hostname;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        // Keeps the list reference, so later changes by the caller show up here.
        this.forwardingProfileActions = forwardingProfileActions;
        this.forwardingProfileZPNAction = forwardingProfileZPNAction;
    }

    public ForwardingProfileObject(String name, int conditionType, String dnsServers, String dnsSearchDomains,
            String hostname, String resolvedIpsForHostname,
            List<ForwardingProfileActionObject> forwardingProfileActions,
            List<ForwardingProfileZpaActionObject> zpaActions, boolean predefinedTrustedNetworks,
            List<TrustedNetwork> trustedNetworks) {
        super();
        this.name = name;
        this.conditionType = conditionType;
        this.dnsServers = dnsServers;
        this.dnsSearchDomains = dnsSearchDomains;
        this.hostname = hostname;
        this.resolvedIpsForHostname = resolvedIpsForHostname;
        this.forwardingProfileActions = forwardingProfileActions;
        forwardingProfileZpaActions = zpaActions;
        this.predefinedTrustedNetworks = predefinedTrustedNetworks;
        this.trustedNetworks = trustedNetworks;
    }

    public int getConditionType() {
        return conditionType;
    }

    public String getDnsSearchDomains() {
        return dnsSearchDomains;
    }

    public String getDnsServers() {
        return dnsServers;
    }

    public List<ForwardingProfileActionObject> getForwardingProfileActions() {
        return forwardingProfileActions;
    }

    public ForwardingProfileZpnAction getForwardingProfileZPNAction() {
        return forwardingProfileZPNAction;
    }

    public List<ForwardingProfileZpaActionObject> getForwardingProfileZpaActions() {
        return forwardingProfileZpaActions;
    }

    public String getHostname() {
        return hostname;
    }

    public String getName() {
        return name;
    }

    public boolean isPredefinedTrustedNetworks() {
        return predefinedTrustedNetworks;
    }

    public String getResolvedIpsForHostname() {
        return resolvedIpsForHostname;
    }

    public List<TrustedNetwork> getTrustedNetworks() {
        return trustedNetworks;
    }

    @Override
    public String toString() {

        // Each builder gets one {item}, entry per element. A null or empty list leaves the builder
        // empty.
        StringBuilder trustedNetworkStringBuilder = new StringBuilder();
        if (getTrustedNetworks() != null && !getTrustedNetworks().isEmpty()) {
            for (TrustedNetwork trustedNetwork : getTrustedNetworks()) {
                trustedNetworkStringBuilder.append("{");
                trustedNetworkStringBuilder.append(trustedNetwork.toString());
                trustedNetworkStringBuilder.append("}, ");
            }
        }

        StringBuilder fwProfileActionStringBuilder = new StringBuilder();
        if (getForwardingProfileActions() != null && !getForwardingProfileActions().isEmpty()) {
            for (ForwardingProfileActionObject fwProfileActionObject : getForwardingProfileActions()) {
                fwProfileActionStringBuilder.append("{");
                fwProfileActionStringBuilder.append(fwProfileActionObject.toString());
                fwProfileActionStringBuilder.append("}, ");
            }
        }

        StringBuilder fwProfileZpaActionStringBuilder = new StringBuilder();
        if (getForwardingProfileZpaActions() != null && !getForwardingProfileZpaActions().isEmpty()) {
            for (ForwardingProfileZpaActionObject zpaActionObject : getForwardingProfileZpaActions()) {
                fwProfileZpaActionStringBuilder.append("{");
                fwProfileZpaActionStringBuilder.append(zpaActionObject.toString());
                fwProfileZpaActionStringBuilder.append("}, ");
            }
        }

        // A null list prints as null and an empty one as {}. With two actions A and B this part
        // reads {{A}, {B}, }, keeping the trailing comma and space from the loop. The ZPN action
        // is a single object and gets one pair of braces.
        return "name : " + getName()
        + ", conditionType : " + getConditionType()
        + ", dnsServers : " + getDnsServers()
        + ", dnsSearchDomains : " + getDnsSearchDomains()
        + ", hostname : " + getHostname()
        + ", resolvedIpsForHostname : " + getResolvedIpsForHostname()
        + ", predefinedTrustedNetworks : " + isPredefinedTrustedNetworks()
        + ", trustedNetworks : " +
        ((getTrustedNetworks() != null) ?
        "{" + trustedNetworkStringBuilder + "}" : "null")
        + ", forwardingProfileActions : " +
        ((getForwardingProfileActions() != null) ?
        "{" + fwProfileActionStringBuilder + "}" : "null")
        + ", forwardingProfileZPNAction : " +
        ((getForwardingProfileZPNAction() != null) ?
        "{" + getForwardingProfileZPNAction().toString() + "}" : "null")
        + ", forwardingProfileZpaActions : " +
        ((getForwardingProfileZpaActions() != null) ?
        "{" + fwProfileZpaActionStringBuilder + "}" : "null");
    }
}
