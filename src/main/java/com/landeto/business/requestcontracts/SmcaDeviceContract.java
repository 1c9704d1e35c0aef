package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * The type Smca device contract.
 */
public class SmcaDeviceContract extends BaseDeviceContract {

    @SerializedName("smcaProxyUserName")
    public final String smcaProxyUserName;

    @SerializedName("os")
    public final String os;

    @SerializedName("landetoService")
    public final int landetoService;

    /**
     * Instantiates a new Smca device contract.
     *
     * @param deviceId            the device id
     * @param type                the type
     * @param loginName           the login name
     * @param smcaProxyUserName   the smca proxy user name
     * @param udid                the udid
     * @param hardwareFingerprint the hardware fingerprint
     * @param appType             the app type
     * @param landetoService      the Landeto service
     * @param os                  the operating system
     *
     */
    public SmcaDeviceContract(String deviceId, String type, String loginName, String smcaProxyUserName, String udid,
                              String hardwareFingerprint, int appType, int landetoService, String os) {
        // The base class defines no constructor, so super() assigns nothing. Every inherited field
        // the request needs is set below. deviceUid is never assigned and stays null.
        super();
        this.deviceId = deviceId;
        this.type = type;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        // smcaProxyUserName, landetoService and os are final. This constructor is the only place
        // they can be set.
        this.smcaProxyUserName = smcaProxyUserName;
        this.appType = appType;
        this.landetoService = landetoService;
        this.os = os;
    }
}
