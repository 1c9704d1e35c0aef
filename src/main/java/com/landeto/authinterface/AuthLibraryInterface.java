package com.landeto.authinterface;

import com.landeto.modelobjects.DevicePostureObject;

/**
 * Auth library interface
 */
public class AuthLibraryInterface {
    static {
        // c++_shared is loaded before authlibrary so that the shared C++ runtime authlibrary
        // depends on is already in the process. This static block runs on first use of the class.
        // If either load fails, that first use throws ExceptionInInitializerError wrapping the
        // UnsatisfiedLinkError, and every later use throws NoClassDefFoundError, so no native
        // method here can run without both libraries.
        System.loadLibrary("c++_shared");
        // Every native method in this class binds to code in this library. A change to a method's
        // name, parameter types or order, or to this class's package or name, must be matched on
        // the native side. Otherwise the call fails with UnsatisfiedLinkError, and that failure
        // shows up only when the method is first called, not at load time.
        System.loadLibrary("authlibrary");
    }

    /**
     * Gets cloud mapping details based on the cloud name and org id.
     *
     * @param cloudName  the cloud name
     * @param orgId      the organization Id
     * @param datacenter the datacenter
     */
    public static native String getCloudMapping(String cloudName, String orgId, String datacenter);

    /**
     * Sends mobile admin SAML IDP request and parameters.
     *
     * @param mobileAdminSamlIdpUrl the mobile admin SAML IDP URL parameter
     * @param cloudName             the cloud name
     * @return the response
     */
    public static native String processMobileAdminSAMLIDPRequest(String mobileAdminSamlIdpUrl, String cloudName);

    /**
     * Sends cloud name and redirect URL for ZPA authorization
     *
     * @param zpnRedirectUrl the redirect URL that includes cookies
     * @param cloudName      the cloud name
     * @param orgId          the organization Id
     * @return the response
     */
    public static native String processZpaRedirectUrl(String zpnRedirectUrl, String cloudName, String orgId);

    /**
     * Gets the cookie from the supplied redirect URL
     *
     * @param redirectUrl  the redirect URL
     * @param cookieName   the cookie name
     * @return the result
     */
    public static native String getCookieFromRedirectUrl(String redirectUrl, String cookieName);

    /**
     * Logins with the given credentials.
     *
     * @param loginName             the login name
     * @param password              the password
     * @param cloudName             the cloud name
     * @param loginDomainName       the login domain name
     * @param headerADFSForceAuth   the header ADFS force auth
     * @param xZsAllowDeviceChaning the x zs allow device chaning
     * @param landetoTwoFactorToken the two factor token
     * @return the result
     */
    public static native String doLogin(String loginName, String password, String cloudName, String loginDomainName, String headerADFSForceAuth, String xZsAllowDeviceChaning, String landetoTwoFactorToken);

    /**
     * Reports an issue with the given data.
     *
     * @param loginName   the login name
     * @param email       the email
     * @param comments    the comments
     * @param subject     the subject
     * @param cclist      the cclist
     * @param appVersion  the app version
     * @param ticketType the ticket type
     * @return the result
     */
    public static native String reportAnIssue(
            String loginName, String email, String comments,
            String subject, String cclist, String appVersion, int ticketType);

    /**
     * Registers with ZPA.
     *
     * @param zsAppVersion the ZS app version
     * @param accessToken the access token
     * @param userTriggered the user triggered
     * @param timeout the timeout
     * @return the result
     */
    public static native String registerWithZPA(String zsAppVersion, String accessToken, String userTriggered, int timeout);

    /**
     * Registers with ZIA.
     *
     * @param zsAppVersion the ZS app version
     * @param accessToken the access token
     * @param userTriggered the user triggered
     * @param timeout the timeout
     * @return the result
     */
    public static native String registerWithZIA(String zsAppVersion, String accessToken, String userTriggered, int timeout);

    /**
     * Deregisters with ZIA.
     *
     * @param appVersion the ZS app version
     * @param accessToken the access token
     * @param udid the udid
     * @param userTriggered the user triggered
     * @param timeout the timeout
     * @return the result
     */
    public static native String deregisterWithZIA(String appVersion, String accessToken, String udid, String userTriggered, int timeout);

    /**
     * Deregisters with ZPA.
     *
     * @param appVersion the ZS app version
     * @param accessToken the access token
     * @param udid the udid
     * @param userTriggered the user triggered
     * @param timeout the timeout
     * @return the result
     */
    public static native String deregisterWithZPA(String appVersion, String accessToken, String udid, String userTriggered, int timeout);

    /**
     * Updates the services.
     *
     * @param appVersion    the ZS app version
     * @param accessToken   the access token
     * @param udid          the udid
     * @param services      the services
     * @param timeout       the timeout
     * @return the result
     */
    public static native String updateServices(String appVersion, String accessToken, String udid,
                                               String services, int timeout);

    /**
     * Issue csr string.
     *
     * @param serialNumber the serial number
     * @return the string
     */
    public static native String generateCsr(String serialNumber);

    /**
     * Device deregister parameters.
     *
     * @param appVersion    the ZS app version
     * @param accessToken   the access token
     * @param udid          the udid
     * @param userTriggered the user triggered
     * @param timeout       the timeout
     * @return the response
     */
    public static native String deviceDeregister(String appVersion, String accessToken, String udid, String userTriggered, int timeout);

    /**
     * Download policy string.
     *
     * @param appVersion               the ZS app version
     * @param loginName                the login name
     * @param userName                 the user name
     * @param accessToken              the access token
     * @param udid                     the udid
     * @param osVersion                the os version
     * @param deviceId                 the device id
     * @param carrier                  the carrier
     * @param deviceModel              the device model
     * @param lastTunnelVersion        the last tunnel version
     * @param lastCompanyConfigVersion the last company config version
     * @param lastPostureVersion       the last posture version
     * @param isRegisterApi            the is register api
     * @param devicePostureObjects     the device posture objects
     * @return the string
     */
    public static native String downloadPolicy(
            String appVersion, String loginName, String userName,
            String accessToken, String udid, String osVersion,
            String deviceId, String carrier, String deviceModel, int lastTunnelVersion,
            int lastCompanyConfigVersion, long lastPostureVersion, boolean isRegisterApi,
            DevicePostureObject[] devicePostureObjects);

    /**
     * Download bypass app identities string.
     *
     * @param appVersion  the ZS app version
     * @param accessToken the access token
     * @param appType     the app type
     * @param udid        the udid
     * @param appIds      the app ids
     * @param versions    the versions
     * @return the string
     */
    public static native String downloadBypassAppIdentities(String appVersion, String accessToken, int appType, String udid, long[] appIds, long[] versions);

    /**
     * Send aup string.
     *
     * @param appVersion     the ZS app version
     * @param udid           the udid
     * @param accessToken    the access token
     * @param aupServiceName the aup service name
     * @param userName       the user name
     * @return the string
     */
    public static native String sendAup(String appVersion, String udid, String accessToken, String aupServiceName, String userName);

    /**
     * Check health string.
     *
     * @return the string
     */
    public static native String checkHealth();

    /**
     * Send keep alive string.
     *
     * @param appVersion              the ZS app version
     * @param udid                    the udid
     * @param xSessionId              the x session id
     * @param accessToken             the access token
     * @param devicePostureVersion    the device posture version
     * @param isTamper                the is tamper
     * @param localPolicyVersion      the local policy version
     * @return the string
     */
    public static native String sendKeepAlive(
            String appVersion, String udid, String xSessionId,
            String accessToken, int devicePostureVersion,
            boolean isTamper,
            int localPolicyVersion);

    /**
     * Upload android applications string.
     *
     * @param appVersion   the ZS app version
     * @param accessToken  the access token
     * @param appList      the app list
     * @param deviceName   the device name
     * @param publicKey    the public key
     * @return the string
     */
    public static native String uploadAndroidApplications(String appVersion, String accessToken, String appList, String deviceName, String publicKey);

    /**
     * Gets the user type.
     *
     * @param userPrincipalName      the user principal name
     * @param userDomain             the user domain
     * @param userLanguage           the user language
     * @param operatingSystem        the operating system
     * @param operatingSystemVersion the operating system version
     * @param oneGatewayVersion      the one gateway version
     * @param deviceModel            the device model
     * @param deviceType             the device type
     * @param cloudName              the cloud name
     * @return the string
     */
    public static native String getUserType(String userPrincipalName, String userDomain, String userLanguage, String operatingSystem, String operatingSystemVersion, String oneGatewayVersion, String deviceModel, String deviceType, String cloudName);

    /**
     * This is the only entry point here that takes its request as a String array plus an int
     * selector and a context string, instead of one named parameter per value. What each
     * identifier value does is decided inside the native library. Callers and the library must
     * therefore agree on the numbers and on the order of the array elements. Nothing on the Java
     * side checks either one, so a wrong identifier or a reordered array still compiles and
     * reaches native code unchanged.
     */
    public static native String authinterface(String[] jsonRequest, int identifier, String context);

    /**
     * Sets a log mode for authlibrary.
     * @param mode          The Log mode
     * */
    public static native void setLogMode(int mode);

    /*
     * Genereates SHA-2 based hash for the given entropy
     *@param entropy  input bytes used to compute hash
     *@return SHA-2 based hash
     * */
    public static native String getSHA2Hash(String entropy, String salt);

    /*
     * method to generate a code challanage for PKCE flow.
     *
     * @return JSON string containing error in case of failure
     * */
    public static native String generateCodeChallangeForPKCE();

    /*
     * method to clear the logs in authlibrary.
     *
     * @return none
     * */
    public static native void clearLogs();

    /*
     * method to create an encrypted zip archive in passed destination.
     *
     * @param   destination     destination where archive needs tobe created.
     * @param   lstFileNames    list of fileNames that needs to be added to archive.
     * @param   generateKey     boolean flag to generate a random key for encryption.
     * @param   customKey       custom key, will be applied if generateKey is false.
     * @param   zipName         prefix to zip archive name.
     * @return  'true' if successful 'false' in case of failure.
     * **/
    public static native boolean createEncryptedZipArchive(String destination,String[] lstFileNames,boolean generateKey, String customKey, String zipName);
}
