package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

import com.landeto.modelobjects.DevicePostureObject;
import com.landeto.modelobjects.ZpnObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has two constructors. The first carries the PKCE settings and posture results. The
 * second carries a device key and fills in the rest with fixed defaults. Both set deviceCategory
 * to "1". Neither one sets the inherited deviceId, or csr, samlResponse, currentCert, zpnId or
 * zpaSubContract; those stay null until assigned afterwards.
 */
public class DeviceRegistrationContract extends BaseDeviceContract {
    /**
     * The Notification key
     */
    @SerializedName("notification_key")
    public final String notificationKey;

    /**
     * The Owner
     */
    @SerializedName("owner")
    public String owner;

    /**
     * The Manufacturer
     */
    @SerializedName("manufacturer")
    public final String manufacturer;

    /**
     * The Model
     */
    @SerializedName("model")
    public final String model;

    /**
     * The Operating system
     */
    @SerializedName("os")
    public final String operatingSystem;

    /**
     * The Mac address
     */
    @SerializedName("mac_Address")
    public final String macAddress;

    /**
     * The Device locale
     */
    @SerializedName("device_locale")
    public final String deviceLocale;

    /**
     * The Machine hostname.
     */
    @SerializedName("machineHostname")
    public String machineHostname;

    /**
     * The Carrier
     */
    @SerializedName("carrier")
    public final String carrier;

    /**
     * The Version
     */
    @SerializedName("version")
    public final String version;

    /**
     * The zpn ID
     */
    @SerializedName("zpn_id")
    public String zpnId;

    /**
     * The Rooted
     */
    @SerializedName("rooted")
    public final String rooted;

    /**
     * The Misc
     */
    @SerializedName("misc")
    public final String misc;

    /**
     * The csr, not set by the constructors
     */
    @SerializedName("csr")
    public String csr;

    /**
     * The Saml response
     */
    @SerializedName("samlResponse")
    public String samlResponse;

    /**
     * The current certificate
     */
    @SerializedName("currentCert")
    public String currentCert;

    /**
     * The Device registration token
     */
    @SerializedName("deviceRegistrationToken")
    public final String deviceRegistrationToken;

    /**
     * The SMCA registration cookie
     */
    @SerializedName("smcaRegistrationCookie")
    public final String smcaRegistrationCookie;

    /**
     * The Device category
     */
    @SerializedName("deviceCategory")
    public final String deviceCategory;

    /**
     * The Zpa sub contract
     */
    @SerializedName("zpn")
    public ZpaSubContract zpaSubContract;

    /**
     * The posture version
     */
    @SerializedName("postureVersion")
    public final long postureVersion;

    /**
     * The Device posture result
     */
    @SerializedName("devicePostureResult")
    public final List<DevicePostureObject> devicePostureResult;

    /**
     * The misc flags
     *
     */
    @SerializedName("miscflags")
    String miscFlags = "0";
    /**
     * The device key
     *
     */
    @SerializedName("deviceKey")
    String deviceKey = "";

    /**
     * The device key Type
     *
     */
    @SerializedName("deviceKeyType")
    String deviceKeyType;

    /**
     * This is final. The device-key constructor always sets it to false.
     */
    @SerializedName("enablePkce")
    public final boolean enablePkce;

    /**
     * The device-key constructor sets this to "" rather than null. toString prints HIDDEN for "",
     * because only null is reported as null.
     */
    @SerializedName("code_verifier")
    public final String codeVerifier;

    /**
     * Instantiates a new Device registration contract.
     *
     * @param type                        the type
     * @param enablePkce                  the Oauth code_challenge_method
     * @param loginName                   the login name
     * @param udid                        the udid
     * @param hardwareFingerprint         the hardware fingerprint
     * @param notificationKey             the notification key
     * @param owner                       the owner
     * @param manufacturer                the manufacturer
     * @param model                       the model
     * @param operatingSystem             the operating system
     * @param macAddress                  the mac address
     * @param deviceLocale                the device locale
     * @param carrier                     the carrier
     * @param version                     the version
     * @param rooted                      the rooted
     * @param misc                        the misc
     * @param deviceRegistrationToken     the device registration token
     * @param smcaRegistrationCookie      the smca registration cookie
     * @param appType                     the app type
     * @param deviceUid                   the device uid
     * @param machineHostname             the machine hostname
     * @param codeVerifier                the code verifier
     * @param postureVersion              the posture version
     * @param devicePostureResult         the device posture result
     */
    public DeviceRegistrationContract(String type, boolean enablePkce, String loginName, String udid, String hardwareFingerprint,
                                      String notificationKey, String owner, String manufacturer, String model, String operatingSystem,
                                      String macAddress, String deviceLocale, String carrier, String version, String rooted, String misc,
                                      String deviceRegistrationToken, String smcaRegistrationCookie, int appType, String deviceUid,
                                      String machineHostname, String codeVerifier, long postureVersion,
                                      List<DevicePostureObject> devicePostureResult) {
        // With this constructor, deviceKey stays "" and deviceKeyType stays null from their
        // declarations, and miscFlags stays "0".
        this.type = type;
        this.enablePkce = enablePkce;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.notificationKey = notificationKey;
        this.owner = owner;
        this.manufacturer = manufacturer;
        this.model = model;
        this.operatingSystem = operatingSystem;
        this.macAddress = macAddress;
        this.deviceLocale = deviceLocale;
        this.carrier = carrier;
        this.version = version;
        this.rooted = rooted;
        this.misc = misc;
        this.deviceRegistrationToken = deviceRegistrationToken;
        this.smcaRegistrationCookie = smcaRegistrationCookie;
        // deviceCategory is not a parameter. Both constructors hard-code "1".
        this.deviceCategory = "1";
        this.appType = appType;
        this.deviceUid = deviceUid;
        this.machineHostname = machineHostname;
        this.codeVerifier = codeVerifier;
        this.postureVersion = postureVersion;
        // The list reference is stored as given. Later changes the caller makes to that list show
        // up in this contract. A null list stays null, and toString handles that case.
        this.devicePostureResult = devicePostureResult;
    }

    /**
     * Instantiates a new Device registration contract with a device key
     *
     * @param deviceKey                   the device key
     * @param loginName                   the login name
     * @param udid                        the udid
     * @param hardwareFingerprint         the hardware fingerprint
     * @param owner                       the owner
     * @param manufacturer                the manufacturer
     * @param model                       the model
     * @param operatingSystem             the operating system
     * @param macAddress                  the mac address
     * @param deviceLocale                the device locale
     * @param carrier                     the carrier
     * @param version                     the version
     * @param rooted                      the rooted
     * @param deviceRegistrationToken     the device registration token
     * @param appType                     the app type
     * @param deviceUid                   the device uid
     * @param machineHostname             the machine hostname
     * @param postureVersion              the posture version
     * @param type                        the type
     */
    public DeviceRegistrationContract(String deviceKey, String loginName, String udid, String hardwareFingerprint, String owner,
                                      String manufacturer, String model, String operatingSystem, String macAddress, String deviceLocale,
                                      String carrier, String version, String rooted, String deviceRegistrationToken, int appType,
                                      String deviceUid, String machineHostname, long postureVersion, String type) {
        // This constructor fixes deviceKeyType to "ES256". It sets notificationKey, misc,
        // smcaRegistrationCookie and codeVerifier to "" instead of leaving them null, because all
        // of them are final.
        this.deviceKey = deviceKey;
        this.loginName = loginName;
        this.udid = udid;
        this.hardwareFingerprint = hardwareFingerprint;
        this.owner = owner;
        this.manufacturer = manufacturer;
        this.model = model;
        this.operatingSystem = operatingSystem;
        this.macAddress = macAddress;
        this.deviceLocale = deviceLocale;
        this.carrier = carrier;
        this.version = version;
        this.rooted = rooted;
        this.deviceRegistrationToken = deviceRegistrationToken;
        this.appType = appType;
        this.deviceUid = deviceUid;
        this.machineHostname = machineHostname;
        this.postureVersion = postureVersion;
        this.type = type;
        this.deviceKeyType = "ES256";
        this.deviceCategory = "1";
        // This is a new, empty list, so the posture result is present but has no entries. toString
        // prints it as "{}".
        this.devicePostureResult = new ArrayList<>();
        this.enablePkce = false;
        this.smcaRegistrationCookie = "";
        this.misc = "";
        this.codeVerifier = "";
        this.notificationKey = "";
    }

    /**
     * Each call replaces any earlier sub-contract and copies the three values at call time. Later
     * changes to zpnObject are not reflected. A null zpnObject throws NullPointerException.
     */
    public void populateZpaSubContract(ZpnObject zpnObject) {
        this.zpaSubContract = new ZpaSubContract();
        this.zpaSubContract.cookie = zpnObject.getZpaRegistrationCookie();
        this.zpaSubContract.orgId = zpnObject.getOrgId();
        this.zpaSubContract.server = zpnObject.getZpnServer();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each posture entry is wrapped in braces and followed by ", ", so a trailing separator
        // remains. For example, entries a and b give "{a}, {b}, ". An empty list gives "" and ends
        // up as "{}" below.
        if (this.devicePostureResult != null && !this.devicePostureResult.isEmpty()) {
            for (DevicePostureObject devicePostureObject : this.devicePostureResult) {
                builder.append("{");
                builder.append(devicePostureObject.toString());
                builder.append("}, ");
            }
        }
        // The label reads DeviceRegisterBaseContract. codeVerifier, zpnId, samlResponse, csr, currentCert,
        // deviceRegistrationToken and smcaRegistrationCookie print only as HIDDEN or null. The
        // other fields print as stored. zpaSubContract uses its own toString. deviceKey,
        // deviceKeyType and miscFlags are not printed.
        return "DeviceRegisterBaseContract : {" + super.toString() + "}" + ", notificationKey : " + notificationKey + ", owner : " + owner + ", manufacturer : "
                + manufacturer + ", codeVerifier : " + (codeVerifier != null ? "HIDDEN" : "null") + ", model : " + model + ", operatingSystem : " + operatingSystem + ", macAddress : "
                + macAddress + ", deviceLocale : " + deviceLocale + ", machineHostname : " + machineHostname + ", carrier : " + carrier + ", version : "
                + version + ", zpnId : " + (zpnId != null ? "HIDDEN" : "null") + ", rooted : " + rooted + ", misc : " + misc + ", samlResponse : " + (samlResponse != null ? "HIDDEN" : "null")
                + ", csr : " + (csr != null ? "HIDDEN" : "null") + ", currentCert : " + (currentCert != null ? "HIDDEN" : "null") + ", deviceRegistrationToken : "
                + (deviceRegistrationToken != null ? "HIDDEN" : "null") + ", smcaRegistrationCookie : " + (smcaRegistrationCookie == null ? "null" : "HIDDEN") + ", enablePkce : "
                + enablePkce + ", deviceCategory : " + deviceCategory + ", zpaSubContract : " + (zpaSubContract != null ? "{" + zpaSubContract + "}" : "null") + ", postureVersion : "
                + postureVersion + ", devicePostureResult : " + (devicePostureResult != null ? "{" + builder + "}" : "null");
    }
}
