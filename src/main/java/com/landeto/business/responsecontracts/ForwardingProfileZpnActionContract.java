package com.landeto.business.responsecontracts;

import json.FieldName;

@SuppressWarnings("unused")
public class ForwardingProfileZpnActionContract {

    /**
     * Each action type is a byte, range -128 to 127, and toString prints it as a plain decimal.
     */
    @FieldName("actionTypeTrusted")
    public byte actionTypeTrusted;

    @FieldName("actionTypeVPN")
    public byte actionTypeVPN;

    @FieldName("actionTypeNonTrusted")
    public byte actionTypeNonTrusted;

    @Override
    public String toString() {
        return "actionTypeTrusted : "+actionTypeTrusted+", actionTypeVPN : "+actionTypeVPN+", actionTypeNonTrusted : "+actionTypeNonTrusted;
    }
}
