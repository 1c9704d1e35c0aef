/*
 * Holds three byte action codes, one each for trusted, VPN and non-trusted networks. They are
 * fixed at construction, read back through getters, and listed by toString in trusted, VPN,
 * non-trusted order.
 */
package com.landeto.modelobjects;

public class ForwardingProfileZpnAction {

    private final byte actionTypeNonTrusted;
    private final byte actionTypeTrusted;
    private final byte actionTypeVPN;

    /**
     * Arguments come in trusted, VPN, non-trusted order, unlike the field declarations, so callers
     * must pass them in that sequence.
     */
    public ForwardingProfileZpnAction(byte actionTypeTrusted, byte actionTypeVPN, byte actionTypeNonTrusted) {
        this.actionTypeTrusted = actionTypeTrusted;
        this.actionTypeVPN = actionTypeVPN;
        this.actionTypeNonTrusted = actionTypeNonTrusted;
    }

    public byte getActionTypeNonTrusted() {

        return actionTypeNonTrusted;
    }

    public byte getActionTypeTrusted() {

        return actionTypeTrusted;
    }

    public byte getActionTypeVPN() {

        return actionTypeVPN;
    }

    @Override
    public String toString() {

        return "actionTypeTrusted : " + getActionTypeTrusted() + ", actionTypeVPN : " + getActionTypeVPN() +
                ", actionTypeNonTrusted : " + getActionTypeNonTrusted();
    }
}
