package com.landeto.business.requestcontracts;

/**
 * The type Base device contract.
 */
public class BaseDeviceContract {

    /**
     * The Device id
     */
    @q3.c_2("device_id")
    public String deviceId;

    @q3.c_2("type")
    public String type;

    /***
     * The devices udid
     */
    @q3.c_2("udid")
    public String udid;

    @q3.c_2("hardwareFingerprint")
    public String hardwareFingerprint;

    @q3.c_2("appType")
    public int appType;

    @q3.c_2("login_name")
    public String loginName;

    @q3.c_2("deviceUid")
    public String deviceUid;


    /**
     * Of the base fields, only loginName is reduced to HIDDEN or null. deviceId, udid,
     * hardwareFingerprint and deviceUid print as stored. Subclasses that call super.toString()
     * inherit this output.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("deviceId : ");
        builder.append(deviceId);
        builder.append(", type : ");
        builder.append(type);
        builder.append(", loginName : ");
        builder.append(loginName != null ? "HIDDEN" : "null");
        builder.append(", udid : ");
        builder.append(udid);
        builder.append(", hardwareFingerprint : ");
        builder.append(hardwareFingerprint);
        builder.append(", appType : ");
        builder.append(appType);
        builder.append(", deviceUid : ");
        builder.append(deviceUid);
        return builder.toString();
    }
}
