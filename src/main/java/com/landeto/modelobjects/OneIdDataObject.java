/*
 * Mutable holder of settings and credentials for an identity and connection setup: endpoints and
 * URLs, access, ID, device and registration tokens, device key strings, certificate strings, cloud
 * and broker names, a cloud service list, a connection state and a port. Setters store values
 * exactly as given and getters return them, with no checks or derived values. Calls can come in
 * any order, and a string never set reads as null.
 */
package com.landeto.modelobjects;

import app.api.model.CloudServiceInfo;

import java.util.List;

public class OneIdDataObject {

    private boolean isOneIdEnabled;
    private String authUrl;
    private String oneIdMAHostName;
    private String oneIdMAServiceId;
    private String userAccessToken;
    private long maDeviceId;
    private String oneIdCloudHost;
    private String oneIdCloudName;
    private String oneIdDeviceId;
    private String zpn_broker;
    private String zpn_ca_cert;
    private String zpn_ca_cert2;
    private String zpn_signedCert;
    private String zpn_cloud;
    private String oneIdEntitlementVersion;
    private String authorizationEndpoint;
    private String tokenEndpoint;
    private String jwkEndpoint;
    private String redirectUrl;
    private String deviceAccessToken;
    private String idToken;
    private String registrationToken;
    private List<CloudServiceInfo> maCloudList;
    private String oneIdZIACloudName;
    private boolean sendPrimaryTrayPolicyChangeEvent;
    private String devicePubKey;
    private String devicePrivKey;
    private int expiresIn;
    int connectionState = 0;
    /**
     * Defaults to 443 when setPort is never called.
     */
    int port = 443;


    public void setDevicePubKey(String devicePubKey) {
        this.devicePubKey = devicePubKey;
    }

    /**
     * Stores the value as given with no range check. The field is package-private, so code in the
     * same package reads it directly.
     */
    public void setConnectionState(int connectionState){
        this.connectionState = connectionState;
    }


    /**
     * Returns null until setIdToken is called.
     */
    public String getIdToken() {
        return idToken;
    }

    /**
     * Lifetime in seconds of the token last stored, as the token response gives it.
     */
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setJwkEndpoint(String jwkEndpoint) {
        this.jwkEndpoint = jwkEndpoint;
    }

    /**
     * Stores the list reference as passed, so later changes the caller makes to that list show
     * through getMaCloudList.
     */
    public void setMaCloudList(List<CloudServiceInfo> maCloudList) {
        this.maCloudList = maCloudList;
    }

    public void setMaDeviceId(long maDeviceId) {
        this.maDeviceId = maDeviceId;
    }

    public void setOneIdCloudHost(String oneIdCloudHost) {
        this.oneIdCloudHost = oneIdCloudHost;
    }

    public void setOneIdCloudName(String oneIdCloudName) {
        this.oneIdCloudName = oneIdCloudName;
    }

    public void setOneIdDeviceId(String oneIdDeviceId) {
        this.oneIdDeviceId = oneIdDeviceId;
    }

    public void setOneIdEnabled(boolean oneIdEnabled) {
        isOneIdEnabled = oneIdEnabled;
    }

    public void setOneIdMAHostName(String oneIdMAHostName) {
        this.oneIdMAHostName = oneIdMAHostName;
    }

    public void setOneIdMAServiceId(String oneIdMAServiceId) {
        this.oneIdMAServiceId = oneIdMAServiceId;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;
    }



    /**
     * Parameter spellings differ from the field names; each zpn setter writes the matching
     * snake_case field and no other.
     */
    public void setZpnBroker(String zpn_Broker) {
        this.zpn_broker = zpn_Broker;
    }

    public void setZpnCaCert(String zpn_ca_Cert) {
        this.zpn_ca_cert = zpn_ca_Cert;
    }

    /**
     * Second CA certificate slot, kept apart from the one set by setZpnCaCert; neither setter
     * touches the other.
     */
    public void setZpnCaCert2(String zpn_ca_cert2) {
        this.zpn_ca_cert2 = zpn_ca_cert2;
    }

    public void setZpnCloud(String zpn_Cloud) {
        this.zpn_cloud = zpn_Cloud;
    }

    /**
     * Any int is accepted, including 0 or negatives, and replaces the 443 default.
     */
    public void setPort(int in_Port) {
        this.port = in_Port;
    }

    public void setZpnSignedCert(String zpn_SignedCert) {
        this.zpn_signedCert = zpn_SignedCert;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getDeviceAccessToken() {
        return deviceAccessToken;
    }

    public String getDevicePrivKey() {
        return devicePrivKey;
    }

    public String getDevicePubKey() {
        return devicePubKey;
    }

    public List<CloudServiceInfo> getMaCloudList() {
        return maCloudList;
    }

    /**
     * Returns 0 until setMaDeviceId is called, since the long field has no other initializer.
     */
    public long getMaDeviceId() {
        return maDeviceId;
    }

    public String getOneIdCloudHost() {
        return oneIdCloudHost;
    }

    public String getOneIdDeviceId() {
        return oneIdDeviceId;
    }

    public String getOneIdMAHostName() {
        return oneIdMAHostName;
    }

    public String getOneIdMAServiceId() {
        return oneIdMAServiceId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getUserAccessToken() {
        return userAccessToken;
    }

    public String getZpnBroker() {
        return zpn_broker;
    }

    public String getZpnCaCert() {
        return zpn_ca_cert;
    }

    public String getZpnCaCert2() {
        return zpn_ca_cert2;
    }

    public String getZpnCloud() {
        return zpn_cloud;
    }

    public int getPort() {
        return port;
    }

    public String getZpnSignedCert() {
        return zpn_signedCert;
    }

    /**
     * False until setOneIdEnabled(true) is called.
     */
    public boolean isOneIdEnabled() {
        return isOneIdEnabled;
    }


    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public void setDeviceAccessToken(String deviceAccessToken) {
        this.deviceAccessToken = deviceAccessToken;
    }

    /**
     * The private key string is kept and returned exactly as given; nothing here encodes or
     * transforms it.
     */
    public void setDevicePrivKey(String devicePrivKey) {
        this.devicePrivKey = devicePrivKey;
    }
}
