/*
 * Immutable description of one forwarding action: byte codes for network type, action type, system
 * proxy and IPv6 drop, plus a custom PAC string. Values are set once and read through getters.
 */
package com.landeto.modelobjects;

public class ForwardingProfileActionObject {
    private final byte actionType;
    private final String customPac;
    private final byte dropIpv6Traffic;
    private final byte networkType;
    private final byte systemProxy;

    /**
     * Parameters come in a different order from the field declarations, with three adjacent bytes
     * first, so swapping two bytes still compiles. toString prints each byte as a signed decimal
     * between -128 and 127.
     */
    public ForwardingProfileActionObject(byte networkType, byte actionType, byte systemProxy, String customPac,
            byte dropIpv6Traffic) {
        super();
        this.networkType = networkType;
        this.actionType = actionType;
        this.systemProxy = systemProxy;
        this.customPac = customPac;
        this.dropIpv6Traffic = dropIpv6Traffic;
    }

    public byte getActionType() {
        return actionType;
    }

    public String getCustomPac() {
        return customPac;
    }

    public byte getDropIpv6Traffic() {
        return dropIpv6Traffic;
    }

    public byte getNetworkType() {
        return networkType;
    }

    public byte getSystemProxy() {
        return systemProxy;
    }

    @Override
    public String toString() {
        return "networkType : " + getNetworkType() + ", actionType : " + getActionType()
                + ", systemProxy : " + getSystemProxy() + ", customPac : " + getCustomPac()
                + ", dropIpv6Traffic : " + getDropIpv6Traffic();
    }
}
