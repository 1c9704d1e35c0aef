/*
 * One forwarding profile as read by Gson. It has fields describing a network: the condition type,
 * DNS servers and search domains, a hostname with its resolved IPs, and trusted networks. It also
 * has action fields: a ZPN action object plus lists of ProxyConfig and NetworkAction entries.
 * toString flattens everything into one line and renders each list element through that element's
 * own toString.
 */
package com.landeto.business.responsecontracts;

import app.contracts.NetworkAction;
import app.contracts.NetworkCondition;
import app.contracts.ProxyConfig;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ForwardingProfileContract {
    @SerializedName("name")
    public String name;

    @SerializedName("conditionType")
    public int conditionType;

    /**
     * DNS servers, search domains and resolved IPs are each a single String as sent, and nothing
     * in this class splits them into lists.
     */
    @SerializedName("dnsServers")
    public String dnsServers;

    @SerializedName("dnsSearchDomains")
    public String dnsSearchDomains;

    @SerializedName("hostname")
    public String hostname;

    @SerializedName("resolvedIpsForHostname")
    public String resolvedIpsForHostname;

    /**
     * Lists stay null when their key is absent; toString prints a null list as "null" and an empty
     * list as "{}".
     */
    @SerializedName("trustedNetworks")
    public List<NetworkCondition> trustedNetworks;

    @SerializedName("predefinedTrustedNetworks")
    public boolean predefinedTrustedNetworks;

    @SerializedName("forwardingProfileActions")
    public List<ProxyConfig> forwardingProfileActions;

    @SerializedName("forwardingProfileZPNAction")
    public ForwardingProfileZpnActionContract forwardingProfileZPNAction;

    @SerializedName("forwardingProfileZpaActions")
    public List<NetworkAction> forwardingProfileZpaActions;

    @Override
    public String toString() {
       // These local builders reuse the field names and shadow the fields. The null checks and
       // loops must therefore go through this., because a bare trustedNetworks in this method
       // means the builder.
       StringBuilder trustedNetworks = new StringBuilder();
       if(this.trustedNetworks != null && !this.trustedNetworks.isEmpty()){
           // Each element is wrapped as "{...}, ", so a single network n produces "trustedNetworks
           // : {{n}, }".
           for(NetworkCondition networkCondition : this.trustedNetworks){
               trustedNetworks.append("{");
               trustedNetworks.append(networkCondition.toString());
               trustedNetworks.append("}, ");
           }
       }
       StringBuilder forwardingProfileActions = new StringBuilder();
        if(this.forwardingProfileActions != null && !this.forwardingProfileActions.isEmpty()){
            for(ProxyConfig proxyConfig: this.forwardingProfileActions){
                forwardingProfileActions.append("{");
                forwardingProfileActions.append(proxyConfig.toString());
                forwardingProfileActions.append("}, ");
            }
        }

        StringBuilder forwardingProfileZpaActions = new StringBuilder();
        if(this.forwardingProfileZpaActions != null && !this.forwardingProfileZpaActions.isEmpty()){
            for(NetworkAction networkAction : this.forwardingProfileZpaActions){
                forwardingProfileZpaActions.append("{");
                forwardingProfileZpaActions.append(networkAction.toString());
                forwardingProfileZpaActions.append("}, ");
            }
        }
        // The null test on each this. list decides between braced text and "null".
        // forwardingProfileZPNAction has no shadowing local, so it is used bare.
        return "name : " + name + ", conditionType : " + conditionType + ", dnsServers : " + dnsServers + ", dnsSearchDomains : " + dnsSearchDomains+ ", hostname : " + hostname + ", resolvedIpsForHostname : " + resolvedIpsForHostname+ ", predefinedTrustedNetworks : " + predefinedTrustedNetworks+ ", trustedNetworks : " + (this.trustedNetworks != null ?"{"+ trustedNetworks + "}" : "null")+ ", forwardingProfileActions : " + (this.forwardingProfileActions != null ? "{"+forwardingProfileActions +"}" : "null")+ ", forwardingProfileZPNAction : " + (forwardingProfileZPNAction != null ? "{"+forwardingProfileZPNAction+"}": "null")+ ", forwardingProfileZpaActions : " + (this.forwardingProfileZpaActions != null ? "{"+forwardingProfileZpaActions+"}" : "null");
    }
}
