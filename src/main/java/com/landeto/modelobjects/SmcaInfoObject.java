/*
 * Gson model of one SMCA session, kept inside the stored application info; each private field maps
 * to the JSON key of the same name. Only the ids, the proxy credentials and the cookie have
 * setters, and the other fields keep whatever the parsed JSON held. With no toString override, the
 * object prints as Object's default of class name and hash, so no field value shows.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

/**
 * The SMCA (secure access) session of the enrolled user, stored inside ApplicationInfoObject
 * under "smcaInfo". Holds secrets (password, cookie, token): print it only as HIDDEN.
 */
public class SmcaInfoObject {
    @SerializedName("smcaId")
    private String smcaId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("proxyUserName")
    private String proxyUserName;
    @SerializedName("proxyPassword")
    private String proxyPassword;
    @SerializedName("cookie")
    private String cookie;
    @SerializedName("reasonCode")
    private String reasonCode;
    @SerializedName("employmentSubsidyInfo")
    private String employmentSubsidyInfo;
    @SerializedName("meansOfProtection")
    private String meansOfProtection;
    @SerializedName("precautions")
    private String precautions;
    @SerializedName("ip")
    private String ip;
    /**
     * A string like ip, so a caller that needs a number parses it and handles a bad value itself.
     */
    @SerializedName("port")
    private String port;
    @SerializedName("id")
    private String id;
    @SerializedName("hostname")
    private String hostname;
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("serverUrl")
    private String serverUrl;

    /**
     * Gson reads and writes the fields directly by reflection, not through these accessors, so
     * logic added to a getter or setter does not run when the JSON is parsed or written.
     */
    public String getSmcaId() {
        return smcaId;
    }

    public void setSmcaId(String smcaId) {
        this.smcaId = smcaId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Stored as given, null included; the secret stays in plain text in this object for as long as
     * the object is kept.
     */
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getEmploymentSubsidyInfo() {
        return employmentSubsidyInfo;
    }

    public String getMeansOfProtection() {
        return meansOfProtection;
    }

    public String getPrecautions() {
        return precautions;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getId() {
        return id;
    }

    public String getHostname() {
        return hostname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
