/*
 * Response contract that Gson fills with aup settings, connection endpoints, auth options, a user
 * privacy object and a list of device postures. CompanyInfoContract embeds this class under the
 * key "aupInfo". Gson calls the no-argument constructor before applying the JSON, so enablePkce
 * starts as false and oneidDomain starts empty. toString flattens the object into one line and
 * replaces cookieBlob with HIDDEN.
 */
package com.landeto.business.responsecontracts;

import app.contracts.DevicePosture;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class AupResponseContract {

    /**
     * Flags such as success, aup_enabled, proxy_enabled and zpn_enabled are kept as the strings
     * the response sends. They are not turned into booleans here.
     */
    @SerializedName("success")
    public String success;

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("aup_enabled")
    public String aupEnabled;

    /**
     * Primitive fields such as aupType, aupDays, companyId and defaultAuthType read as 0 when
     * their key is absent, so a real 0 cannot be told apart from a missing key.
     */
    @SerializedName("aup_type")
    public int aupType;

    @SerializedName("aup_days")
    public int aupDays;

    @SerializedName("aup_data")
    public String aupData;

    @SerializedName("pac_url")
    public String pacUrl;

    @SerializedName("proxy_enabled")
    public String proxyEnabled;

    @SerializedName("zpn_enabled")
    public String zpnEnabled;

    @SerializedName("upm_enabled")
    public String upmEnabled;

    @SerializedName("browser_auth")
    public String browserAuth;

    @SerializedName("companyId")
    public int companyId;

    @SerializedName("zpn_server")
    public String zpnServer;

    @SerializedName("zpnAuthRedirect")
    public String zpnAuthRedirect;

    @SerializedName("zpn_port")
    public String zpnPort;

    @SerializedName("zpn_cloud")
    public String zpnCloud;

    @SerializedName("zia_cloud_name")
    public String ziaCloudName;

    @SerializedName("authVersion")
    public String authVersion;

    /**
     * The Java name differs from the JSON key "extRedir", so match payloads by the key.
     */
    @SerializedName("extRedir")
    public String externalRedirect;

    @SerializedName("cookieBlob")
    public String cookieBlob;

    @SerializedName("zpnServerV2")
    public String zpnServerV2;

    @SerializedName("defaultAuthType")
    public int defaultAuthType;

    @SerializedName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    /**
     * Final and assigned false in the constructor; the parser sets it from the response.
     */
    @SerializedName("enablePkce")
    public final boolean enablePkce;

    @SerializedName("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @SerializedName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @SerializedName("postureVersion")
    public long postureVersion;

    @SerializedName("devicePosture")
    public List<DevicePosture> devicePosture;

    @SerializedName("oneidDomain")
    public String oneidDomain;

    /**
     * A response without "oneidDomain" leaves this field as the empty string set here. An explicit
     * JSON null still overwrites it with null.
     */
    public AupResponseContract(){
        enablePkce = false;
        oneidDomain = "";
    }

    @Override
    public String toString() {
        // Each posture is wrapped as "{...}, ". For example, entries a and b give "devicePosture :
        // {{a}, {b}, }", an empty list gives "{}", and a null list gives "null".
        StringBuilder devicePostureBuilder = new StringBuilder();
        if(devicePosture != null && !devicePosture.isEmpty()){
            for(DevicePosture dp : devicePosture){
                devicePostureBuilder.append("{");
                devicePostureBuilder.append(dp.toString());
                devicePostureBuilder.append("}, ");
            }
        }
        // cookieBlob prints only as HIDDEN or null, never its contents. userPrivacy is printed in
        // braces when it is present.
        return "success : " + success + ", errorCode : " + errorCode + ", aupEnabled : " + aupEnabled + ", aupType : "+ aupType + ", aupDays : " + aupDays+", aupData : "+ aupData+", pacUrl : "+pacUrl+", proxyEnabled : "+proxyEnabled+", zpnEnabled : "+zpnEnabled+", upmEnabled : "+upmEnabled+", browserAuth : "+browserAuth+", companyId : "+companyId+", zpnServer : "+zpnServer+", zpnAuthRedirect : "+zpnAuthRedirect+", zpnPort : "+zpnPort+", zpnCloud : "+zpnCloud+", ziaCloudName : "+ziaCloudName+", authVersion : "+authVersion+", externalRedirect : "+externalRedirect+", cookieBlob : "+(cookieBlob != null ? "HIDDEN" : "null")+", zpnServerV2 : "+zpnServerV2+", defaultAuthType : "+defaultAuthType+", userPrivacy : "+(userPrivacy != null ? "{"+userPrivacy+"}" : "null")+", enablePkce : "+enablePkce+", enableZpaAuthUserName : "+enableZpaAuthUserName+", autofillIDPUsername : "+autofillIDPUsername+", postureVersion : "+postureVersion+", devicePosture : "+(devicePosture != null ? "{"+devicePostureBuilder+"}" : "null");

    }
}
