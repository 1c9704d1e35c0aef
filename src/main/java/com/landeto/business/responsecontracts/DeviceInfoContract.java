/*
 * Device registration details read from a response, including a nested SMCAResponseContract under
 * the key "smca_response".
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class DeviceInfoContract {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("registration_timestamp")
    public String registrationTimeStamp;

    @SerializedName("loginName")
    public String loginName;

    @SerializedName("smca_response")
    public SMCAResponseContract smcaResponse;
    @Override
    public String toString() {
        // loginName and the whole smcaResponse print as HIDDEN when present, so neither the name
        // nor the nested object's text appears. registrationTimeStamp prints as the raw string it
        // was read as.
        return ", deviceId : "+deviceId+", registrationTimeStamp : "+registrationTimeStamp+", loginName : "+(loginName != null ? "HIDDEN" : "null")+", smcaResponse : "+(smcaResponse != null ? "HIDDEN" : "null");
    }
}
