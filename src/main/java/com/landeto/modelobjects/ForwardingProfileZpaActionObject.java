/*
 * Immutable pair of byte codes for action type and network type. Unlike
 * ForwardingProfileActionObject, its constructor takes actionType before networkType, and toString
 * prints both as signed decimals.
 */
package com.landeto.modelobjects;

public class ForwardingProfileZpaActionObject {
    private final byte actionType;
    private final byte networkType;

    public ForwardingProfileZpaActionObject(byte actionType, byte networkType) {
        super();
        this.actionType = actionType;
        this.networkType = networkType;
    }

    public byte getActionType() {
        return actionType;
    }

    public byte getNetworkType() {
        return networkType;
    }

    @Override
    public String toString() {
        return "actionType : " + getActionType() + ", networkType : " + getNetworkType();
    }
}
