package com.landeto.business.responsecontracts;

import app.contracts.DevicePosture;

import java.util.List;

import json.FieldName;

@SuppressWarnings("ALL")
public class AupResponseContract {

    @FieldName("success")
    public String success;

    @FieldName("errorCode")
    public String errorCode;

    @FieldName("aup_enabled")
    public String aupEnabled;

    @FieldName("aup_type")
    public int aupType;

    @FieldName("aup_days")
    public int aupDays;

    @FieldName("aup_data")
    public String aupData;

    @FieldName("pac_url")
    public String pacUrl;

    @FieldName("proxy_enabled")
    public String proxyEnabled;

    @FieldName("zpn_enabled")
    public String zpnEnabled;

    @FieldName("upm_enabled")
    public String upmEnabled;

    @FieldName("browser_auth")
    public String browserAuth;

    @FieldName("companyId")
    public int companyId;

    @FieldName("zpn_server")
    public String zpnServer;

    @FieldName("zpnAuthRedirect")
    public String zpnAuthRedirect;

    @FieldName("zpn_port")
    public String zpnPort;

    @FieldName("zpn_cloud")
    public String zpnCloud;

    @FieldName("zia_cloud_name")
    public String ziaCloudName;

    @FieldName("authVersion")
    public String authVersion;

    @FieldName ("extRedir")
    public String externalRedirect;

    @FieldName("cookieBlob")
    public String cookieBlob;

    @FieldName("zpnServerV2")
    public String zpnServerV2;

    @FieldName("defaultAuthType")
    public int defaultAuthType;

    @FieldName("userPrivacy")
    public UserPrivacyContract userPrivacy;

    /**
     * Final and assigned false in the constructor. toString prints the literal false, not this
     * field, so its logged value never changes with the response.
     */
    @FieldName("enablePkce")
    public final boolean enablePkce;

    @FieldName("enableZpaAuthUserName")
    public String enableZpaAuthUserName;

    @FieldName("autofillIDPUsername")
    public boolean autofillIDPUsername;

    @FieldName("postureVersion")
    public long postureVersion;

    @FieldName("devicePosture")
    public List<DevicePosture> devicePosture;

    @FieldName("oneidDomain")
    public String oneidDomain;

    /**
     * enablePkce must be assigned here because it is final. oneidDomain starts as an empty string
     * rather than null.
     */
    public AupResponseContract(){
        enablePkce = false;
        oneidDomain = "";
    }

    @Override
    public String toString() {
        // Each posture entry is wrapped as "{...}, ", so two entries give "{a}, {b}, " with a
        // trailing separator. A null or empty list adds nothing.
        StringBuilder devicePostureBuilder = new StringBuilder();
        if(devicePosture != null && !devicePosture.isEmpty()){
            for(DevicePosture dp : devicePosture){
                devicePostureBuilder.append("{");
                devicePostureBuilder.append(dp.toString());
                devicePostureBuilder.append("}, ");
            }
        }
        // cookieBlob prints only as HIDDEN or null. A null devicePosture prints "null" while an
        // empty list prints "{}". oneidDomain is not included.
        return "success : " + success + ", errorCode : " + errorCode + ", aupEnabled : " + aupEnabled + ", aupType : "+ aupType + ", aupDays : " + aupDays+", aupData : "+ aupData+", pacUrl : "+pacUrl+", proxyEnabled : "+proxyEnabled+", zpnEnabled : "+zpnEnabled+", upmEnabled : "+upmEnabled+", browserAuth : "+browserAuth+", companyId : "+companyId+", zpnServer : "+zpnServer+", zpnAuthRedirect : "+zpnAuthRedirect+", zpnPort : "+zpnPort+", zpnCloud : "+zpnCloud+", ziaCloudName : "+ziaCloudName+", authVersion : "+authVersion+", externalRedirect : "+externalRedirect+", cookieBlob : "+(cookieBlob != null ? "HIDDEN" : "null")+", zpnServerV2 : "+zpnServerV2+", defaultAuthType : "+defaultAuthType+", userPrivacy : "+(userPrivacy != null ? "{"+userPrivacy+"}" : "null")+", enablePkce : "+false+", enableZpaAuthUserName : "+enableZpaAuthUserName+", autofillIDPUsername : "+autofillIDPUsername+", postureVersion : "+postureVersion+", devicePosture : "+(devicePosture != null ? "{"+devicePostureBuilder+"}" : "null");

    }
}
