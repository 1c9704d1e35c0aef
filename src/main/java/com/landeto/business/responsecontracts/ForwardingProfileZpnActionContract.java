/*
 * Three action codes held as bytes, nested in ForwardingProfileContract under the key
 * "forwardingProfileZPNAction".
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ForwardingProfileZpnActionContract {

    /**
     * As a byte, each code fits only in the range -128 to 127.
     */
    @SerializedName("actionTypeTrusted")
    public byte actionTypeTrusted;

    @SerializedName("actionTypeVPN")
    public byte actionTypeVPN;

    @SerializedName("actionTypeNonTrusted")
    public byte actionTypeNonTrusted;

    @Override
    public String toString() {
        // For example, codes 1, 0 and 2 print "actionTypeTrusted : 1, actionTypeVPN : 0,
        // actionTypeNonTrusted : 2".
        return "actionTypeTrusted : "+actionTypeTrusted+", actionTypeVPN : "+actionTypeVPN+", actionTypeNonTrusted : "+actionTypeNonTrusted;
    }
}
