package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

import com.landeto.modelobjects.DevicePostureObject;

import java.util.List;

/**
 * The type Device status contract.
 */
public class DeviceStatusContract {

    /**
     * The companyOrgId
     */
    @SerializedName("companyOrgId")
    public int companyOrgId;

    /**
     * The Device id
     */
    @SerializedName("deviceId")
    public final String deviceId;

    @SerializedName("udid")
    public final String udid;

    /**
     * The field is named hardwareFingerprint, but the string in its annotation is "hwid".
     */
    @SerializedName("hwid")
    public final String hardwareFingerprint;

    /**
     * The login name
     */
    @SerializedName("loginName")
    public String loginName;

    /**
     * The Health
     */
    @SerializedName("health")
    public String health;

    /**
     * The Os version
     */
    @SerializedName("osVersion")
    public String osVersion;

    /**
     * The Os type
     */
    @SerializedName("osType")
    public String osType;

    /**
     * The App version
     */
    @SerializedName("appVersion")
    public String appVersion;

    /**
     * The logFetching info structure
     */
    @SerializedName("logFetchInfo")
    public LogFetchInfoContract logFetchInfoContract;

    /**
     * The Refresh service password
     */
    @SerializedName("refreshServicePassword")
    public String refreshServicePassword;

    /**
     * The UPM version
     */
    @SerializedName("upmVersion")
    public String upmVersion;
    /**
     * The Device Trust
     */
    @SerializedName("deviceTrust")
    public Byte deviceTrust;

    /**
     * The Tunnel version
     */
    @SerializedName("tunnelVersion")
    public String tunnelVersion;

    /**
     * The Policy version
     */
    @SerializedName("policyVersion")
    public String policyVersion;

    /**
     * The Machine hostname.
     */
    @SerializedName("machineHostname")
    public String machineHostname;

    /**
     * The Carrier
     */
    @SerializedName("carrier")
    public String carrier;

    /**
     * The Ipv 6
     */
    @SerializedName("ipv6")
    public String ipv6;

    /**
     * The Company config version
     */
    @SerializedName("companyConfigVersion")
    public long companyConfigVersion;

    /**
     * The posture version
     */
    @SerializedName("postureVersion")
    public long postureVersion;

    /**
     * Whether ZIA is enabled
     */
    @SerializedName("ziaEnabled")
    public String ziaEnabled;

    /**
     * Whether ZPA is enabled
     */
    @SerializedName("zpaEnabled")
    public String zpaEnabled;

    /**
     * Whether ZDX is enabled
     */
    @SerializedName("zdxEnabled")
    public String zdxEnabled;

    /**
     * The ZPA health
     */
    @SerializedName("zpaHealth")
    public String zpaHealth;

    /**
     * The ZDX health
     */
    @SerializedName("zdxHealth")
    public String zdxHealth;

    /**
     * The Device type
     */
    @SerializedName("deviceType")
    public Byte deviceType;

    /**
     * The Device posture result
     */
    @SerializedName("devicePostureResult")
    public List<DevicePostureObject> devicePostureResult;

    /**
     * Instantiates a new Device status contract.
     *
     * @param deviceId                    the device id
     * @param udid                        the udid
     * @param hardwareFingerprint         the hardware fingerprint
     * @param health                      the health
     * @param osVersion                   the os version
     * @param loginName                   the login name
     * @param appVersion                  the ZS app version
     * @param upmVersion                  the UPM version
     * @param machineHostname             the hostname
     * @param carrier                     the carrier
     * @param ipv6                        the ipv 6 address
     * @param ziaEnabled                  the zia enabled
     * @param zpaEnabled                  the zpa enabled
     * @param zdxEnabled                  the zdx enabled
     * @param zpaHealth                   the zpa health
     * @param zdxHealth                   the zdx health
     * @param postureVersion              the posture version
     * @param companyConfigVersion        the company config version
     * @param policyVersion               the policy version
     * @param deviceTrust                 the device trust
     */
    public DeviceStatusContract(String deviceId, String udid, String hardwareFingerprint, String health,
                                String osVersion, String loginName, String appVersion, String upmVersion,
                                String machineHostname, String carrier, String ipv6, String ziaEnabled,
                                String zpaEnabled, String zdxEnabled, String zpaHealth, String zdxHealth,
                                long postureVersion, long companyConfigVersion, String policyVersion, Byte deviceTrust) {
        // This constructor fixes refreshServicePassword to "0". It leaves companyOrgId at 0 and
        // osType, tunnelVersion, deviceType, logFetchInfoContract and devicePostureResult null.
        // deviceTrust is a boxed Byte and can be passed as null. postureVersion and
        // companyConfigVersion are long, while policyVersion is a String.
        super();
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.health = health;
        this.osVersion = osVersion;
        this.loginName = loginName;
        this.appVersion = appVersion;
        this.upmVersion = upmVersion;
        this.refreshServicePassword = "0";
        this.machineHostname = machineHostname;
        this.carrier = carrier;
        this.ipv6 = ipv6;
        this.ziaEnabled = ziaEnabled;
        this.zpaEnabled = zpaEnabled;
        this.zdxEnabled = zdxEnabled;
        this.zpaHealth = zpaHealth;
        this.zdxHealth = zdxHealth;
        this.postureVersion = postureVersion;
        this.companyConfigVersion = companyConfigVersion;
        this.policyVersion = policyVersion;
        this.deviceTrust = deviceTrust;
    }

    /**
     * Only the three final fields are set here, because every constructor must assign them.
     * Everything else stays null or 0. That includes refreshServicePassword, which is null here
     * rather than the "0" set by the full constructor.
     */
    public DeviceStatusContract(String deviceId, String udid, String hardwareFingerprint) {
        this.deviceId = deviceId;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
    }
}
