package com.landeto.business.responsecontracts;

import json.FieldName;

@SuppressWarnings("ALL")
public class DeviceInfoContract {

    @FieldName("device_id")
    public String deviceId;

    @FieldName("registration_timestamp")
    public String registrationTimeStamp;

    @FieldName("loginName")
    public String loginName;

    @FieldName("smca_response")
    public SMCAResponseContract smcaResponse;
    @Override
    public String toString() {
        // loginName and smcaResponse print only as HIDDEN or null, so their contents never reach
        // this text. Output starts with ", ".
        return ", deviceId : "+deviceId+", registrationTimeStamp : "+registrationTimeStamp+", loginName : "+(loginName != null ? "HIDDEN" : "null")+", smcaResponse : "+(smcaResponse != null ? "HIDDEN" : "null");
    }
}
