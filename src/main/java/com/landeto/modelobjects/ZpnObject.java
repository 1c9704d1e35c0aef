/*
 * Holds the settings for one zpn connection, from server names and port to certificates, SAML
 * assertion, private key and registration cookie, as private fields reached through plain getters
 * and setters. The no-argument constructor fills defaults; the five-argument one parses the port
 * from text and leaves the rest unset. Setters store values without checks, and toString prints
 * the connection fields while showing only whether each credential field is set.
 */
package com.landeto.modelobjects;

/**
 * Zpn connection settings
 */
public class ZpnObject {

    /**
     * The Zpn server name
     */
    private String zpnServer;

    /**
     * The auth redirect URL
     */
    private String zpnAuthRedirect;

    /**
     * The Zpn port, the https port by default
     */
    private int zpnPort;

    /**
     * Cloud name
     */
    private String zpnCloud;

    /**
     * The Zpn broker
     */
    private String zpnBroker;

    /**
     * The signed cert
     */
    private String zpnSignedCert;

    /**
     * The CA2 cert
     */
    private String zpnCACert2;

    /**
     * The CA cert
     */
    private String zpnCACert;

    /**
     * Reauth Period of the user
     */
    private String reauthPeriod;


    /**
     * The V2 Zpn server host name
     */
    private String zpnServerV2;

    /**
     * Saml assertion
     */
    private String samlAssertion;

    /**
     * Name Id
     */
    private String nameId;

    /**
     * The csr
     */
    private String csr;

    /**
     * The private key
     */
    private String privKey;

    /**
     * The org Id
     */
    private String orgId;

    /**
     * The ZPA registration cookie
     */
    private String zpaRegistrationCookie;

    /**
     * Reauth notification time, 5 by default
     */
    private int zpaReauthNotificationTime;


    /**
     * Initialize ZpnObject with defaults
     */
    public ZpnObject() {
        // Port 443 and a reauth notification time of 5 are set, and eight string fields start as
        // "" rather than null, so their getters can be used with isEmpty without a null check;
        // zpnAuthRedirect, zpnBroker, reauthPeriod, nameId, csr, orgId and zpaRegistrationCookie
        // stay null.
        zpnPort = 443;
        samlAssertion = "";
        zpnCloud = "";
        zpnServer = "";
        zpnServerV2 = "";
        zpnSignedCert = "";
        zpnCACert2 = "";
        zpnCACert = "";
        privKey = "";
        zpaReauthNotificationTime = 5;
    }

    /**
     *
     * @param zpnServer
     * @param zpnAuthRedirect
     * @param zpnPort
     * @param zpnCloud
     * @param zpnServerV2
     */
    public ZpnObject(String zpnServer, String zpnAuthRedirect, String zpnPort, String zpnCloud, String zpnServerV2 ) {
        // This constructor runs none of the defaults above: fields it does not take stay null, and
        // zpaReauthNotificationTime is 0, not 5.
        this.zpnServer = zpnServer;
        this.zpnAuthRedirect = zpnAuthRedirect;
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
        // "443" gives 443 but "https" or " 443" fails the whole construction.
        this.zpnPort = Integer.parseInt(zpnPort);
        this.zpnCloud = zpnCloud;
        this.zpnServerV2 = zpnServerV2;
    }

    /**
     * Sets the cloud name
     * @param zpnCloud
     */
    public void setZpnCloud(String zpnCloud) {
        // A null argument replaces the "" default, after which getZpnCloud returns null.
        this.zpnCloud = zpnCloud;
    }

    /**
     * Sets the port. By default, this value is set to the HTTPS port, 443
     * @param zpnPort
     */
    public void setZpnPort(int zpnPort) {
        // Any int is accepted, including 0 or negative values; no range check is made.
        this.zpnPort = zpnPort;
    }

    /**
     * Sets the cloud server
     * @param zpnServer
     */
    public void setZpnServer(String zpnServer) {
        this.zpnServer = zpnServer;
    }

    /**
     * Sets the V2 cloud server
     * @param zpnServerV2
     */
    public void setZpnServerV2(String zpnServerV2) {
        this.zpnServerV2 = zpnServerV2;
    }

    public void setZpnSignedCert(String zpnSignedCert) {
        this.zpnSignedCert = zpnSignedCert;
    }

    /**
     * Returns the stored orgId as is, even though toString masks it.
     */
    public String getOrgId() {
        return orgId;
    }

    public String getPrivKey() {
        return privKey;
    }

    public String getReauthPeriod() {
        return reauthPeriod;
    }

    public String getSamlAssertion() {
        return samlAssertion;
    }

    public int getZpaReauthNotificationTime() { return zpaReauthNotificationTime;}

    public String getZpaRegistrationCookie() {
        return zpaRegistrationCookie;
    }

    public String getZpnAuthRedirect() {
        return zpnAuthRedirect;
    }

    public String getZpnBroker() {
        return zpnBroker;
    }

    public String getZpnCACert() {
        return zpnCACert;
    }

    public String getZpnCACert2() {
        return zpnCACert2;
    }

    public String getZpnCloud() {
        return zpnCloud;
    }

    public int getZpnPort() {
        return zpnPort;
    }

    public String getZpnServer() {
        return zpnServer;
    }

    public String getZpnServerV2() {
        return zpnServerV2;
    }

    public String getZpnSignedCert() {
        return zpnSignedCert;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPrivKey(String privKey) {
        this.privKey = privKey;
    }

    public void setReauthPeriod(String reauthPeriod) {
        this.reauthPeriod = reauthPeriod;
    }

    @Override
    public String toString() {
        // Credential-like fields print "HIDDEN" whenever non-null, so a default-constructed object
        // shows zpnSignedCert, zpnCACert, zpnCACert2, samlAssertion and privKey as "HIDDEN" even
        // though they are empty strings, and nameId, csr, orgId and zpaRegistrationCookie as
        // "null". Other fields go through their getters and print raw, so an unset zpnBroker
        // prints "zpnBroker : null".
        return "zpnServer : " + getZpnServer() +
                ", zpnAuthRedirect : " + getZpnAuthRedirect() +
                ", zpnPort : " + getZpnPort() +
                ", zpnCloud : " + getZpnCloud() +
                ", zpnBroker : " + getZpnBroker() +
                ", zpnSignedCert : " + (zpnSignedCert != null ? "HIDDEN" : "null") +
                ", zpnCACert : " + (zpnCACert != null ? "HIDDEN" : "null") +
                ", zpnCACert2 : " + (zpnCACert2 != null ? "HIDDEN" : "null") +
                ", reauthPeriod : " + getReauthPeriod() +
                ", zpnServerV2 : " + getZpnServerV2() +
                ", nameId : " + (nameId != null? "HIDDEN" : "null") +
                ", samlAssertion : " + (samlAssertion != null ? "HIDDEN" : "null") +
                ", csr : " + (csr != null ? "HIDDEN" : "null") +
                ", privKey : " + (privKey != null ? "HIDDEN" : "null") +
                ", orgId : " + (orgId != null ? "HIDDEN" : "null") +
                ", zpaRegistrationCookie : " + (zpaRegistrationCookie != null ? "HIDDEN" : "null") +
				", zpaReauthNotificationTime: " + getZpaReauthNotificationTime();

    }

    public void setSamlAssertion(String samlAssertion) {
        this.samlAssertion = samlAssertion;
    }

    /**
     * No check is made, so 0 or negative values replace the default of 5.
     */
    public void setZpaReauthNotificationTime(int zpaReauthNotificationTime) {
        this.zpaReauthNotificationTime = zpaReauthNotificationTime;
    }

    public void setZpaRegistrationCookie(String zpaRegistrationCookie) {
        this.zpaRegistrationCookie = zpaRegistrationCookie;
    }

    /**
     * zpnBroker has no default, so getZpnBroker returns null until this is called.
     */
    public void setZpnBroker(String zpnBroker) {
        this.zpnBroker = zpnBroker;
    }

    public void setZpnCACert(String zpnCACert) {
        this.zpnCACert = zpnCACert;
    }

    public void setZpnCACert2(String zpnCACert2) {
        this.zpnCACert2 = zpnCACert2;
    }
}
