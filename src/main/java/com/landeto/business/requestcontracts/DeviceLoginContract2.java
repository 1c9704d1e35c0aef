/*
 * Request body for a device login that is built once through its constructor and turned into JSON
 * by Gson, using the key in each @SerializedName. All seven fields are final, so every value must
 * be chosen when the object is created.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class DeviceLoginContract2 {

    @SerializedName("deviceId")
    public final String deviceId;

    @SerializedName("type")
    public final String type;

    @SerializedName("loginName")
    public final String loginName;

    @SerializedName("hardwareFingerprint")
    public final String hardwareFingerprint;

    @SerializedName("zpnId")
    public final String zpnId;

    @SuppressWarnings("all")
    @SerializedName("appType")
    public final int appType;

    @SerializedName("udid")
    public final String udid;

    /**
     * Parameter order differs from field order: zpnId is the fourth argument and
     * hardwareFingerPrint the fifth, the reverse of how the fields are declared. Both are String,
     * so swapping them at a call site still compiles.
     */
    public DeviceLoginContract2(String deviceId,String type,String loginName,String zpnId,String hardwareFingerPrint,int appType,String udid) {
        this.deviceId = deviceId;
        this.type = type;
        this.loginName = loginName;
        this.hardwareFingerprint = hardwareFingerPrint;
        this.zpnId = zpnId;
        this.appType = appType;
        this.udid = udid;
    }
}
