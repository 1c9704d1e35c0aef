package com.landeto.business.requestcontracts;

import json.FieldName;

@SuppressWarnings("all")
public class DeviceLoginContract2 {

    @FieldName("deviceId")
    public final String deviceId;

    @FieldName("type")
    public final String type;

    @FieldName("loginName")
    public final String loginName;

    @FieldName("hardwareFingerprint")
    public final String hardwareFingerprint;

    @FieldName("zpnId")
    public final String zpnId;

    @SuppressWarnings("all")
    @FieldName("appType")
    public final int appType;

    @FieldName("udid")
    public final String udid;

    /**
     * Parameter order puts zpnId before hardwareFingerPrint, unlike the field order. Positional
     * string arguments must follow this constructor, not the field list, or the two values swap
     * silently.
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
