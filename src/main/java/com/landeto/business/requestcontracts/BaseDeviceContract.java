/*
 * Holds device identity fields that Gson maps to the JSON keys given in each @SerializedName.
 * There is no constructor, so subclasses or callers assign the public fields directly. toString
 * prints every field but shows loginName only as HIDDEN or null.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * The type Base device contract.
 */
public class BaseDeviceContract {

    /**
     * The Device id
     */
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("type")
    public String type;

    /***
     * The devices udid
     */
    @SerializedName("udid")
    public String udid;

    @SerializedName("hardwareFingerprint")
    public String hardwareFingerprint;

    /**
     * An int, so it reads 0 until assigned rather than null.
     */
    @SerializedName("appType")
    public int appType;

    @SerializedName("login_name")
    public String loginName;

    @SerializedName("deviceUid")
    public String deviceUid;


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
