/*
 * Binds Java calls to the native oneidentitylibrary through JNI. Every method is static and
 * native, and the class holds no Java state. The static block loads c++_shared and then
 * oneidentitylibrary once, when the class is first initialized, so the first call to any method
 * here triggers the load. If a library is missing, initialization fails with UnsatisfiedLinkError.
 * Every boolean method except isTokenExpired also takes a completion-interface object, and
 * registerAccessTokenUpdateListener takes a listener, so these calls hand a Java object to native
 * code.
 */
package com.landeto.authinterface;

import com.landeto.oneidentity.oneidinterface.IDeviceAccessTokenUpdate;
import com.landeto.oneidentity.oneidinterface.IOneIdDeviceRegistrationCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdDeviceUnregistrationCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdDiscoveryCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdFetchPolicyCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdGetAupCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdKeepAliveCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdMADiscoveryCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdSAMLAssertionCompletion;
import com.landeto.oneidentity.oneidinterface.IOneIdServiceEntitlementsCompletion;
import com.landeto.oneidentity.oneidinterface.IUserAuthencitationCompletion;

import java.util.List;

/**
 * Auth library interface
 */
public class OneIdAuthLibraryInterface {
    static {
        // The platform maps each name to a platform-specific file name before loading it, and
        // System.loadLibrary throws UnsatisfiedLinkError when that file cannot be found.
        System.loadLibrary("c++_shared");
        System.loadLibrary("oneidentitylibrary");
    }

    /**
     * Native bindings resolve by class, method name and parameter types. Renaming, moving or
     * changing the signature of any method here must be matched in the native library, or the call
     * fails with UnsatisfiedLinkError.
     */
    public static native String oneidauthinterface(String[] gatewayType, int identifier, String jsonRequest);

    public static native boolean discoverOneIdMACloud(String loginName, String cloudName, IOneIdMADiscoveryCompletion callback);

    public static native boolean fetchOneIDUserAccessToken(String loginName, String cloudName, String password, IUserAuthencitationCompletion callback);

    /**
     * ztsServices crosses into native code as a java.util.List object reference, not as an array,
     * so the native side reads it through List calls.
     */
    public static native boolean fetchServiceEntitlements(String userToken,String dcType,String dcId,List<String> ztsServices,String deviceType,IOneIdServiceEntitlementsCompletion callback);

    public static native String getAuthenticationQueryParameter(boolean usePkce, String challenge);

    public static native boolean fetchOpenIdConfig(String  str,IOneIdDiscoveryCompletion callback);

    public static native String getRedirectURI();

    public static native boolean exchangeUserAccessToken(String cloudName, String orgId, String redirectURI, String clientId, String tokenURl, IUserAuthencitationCompletion callback);

    public static native boolean fetchUserAccessTokenForZSLoginAsIdp(String loginName, String cloudName, String loginHint, String password, IUserAuthencitationCompletion callback);

    public static native String extractTokenForKey(String userToken, String key);

    public static native boolean fetchSAMLAsssertion(String userToken,String cloudName,String zcId,IOneIdSAMLAssertionCompletion callback);

    public static native boolean isTokenExpired(String token);

    /**
     * Arguments are positional and many adjacent ones are Strings, so a swapped pair still
     * compiles. Note that postureVersion and companyConfigVersion are long, while policyVersion
     * and tunnelVersion are int.
     */
    public static native boolean fetchDevicePolicy(String token,String deviceType,long postureVersion,String deviceId, String machineHostname,String cloudName,String machineModel,String osVersion,String reqId,int policyVersion,int tunnelVersion,long companyConfigVersion,List<String> postureProcessInfo,IOneIdFetchPolicyCompletion callback);

    public static native boolean triggerKeepAlive(String userToken, String udid, String hardwareFingerPrint, IOneIdKeepAliveCompletion callback);

    public static native boolean oneIdGetAUP(String token, String appVersion, String deviceType, String osType, IOneIdGetAupCompletion callback);

    public static native boolean registerDevice(String token, String deviceType, String deviceId, String context, IOneIdDeviceRegistrationCompletion callback);

    public static native boolean unregisterDevice(String jwtToken, String udid, String hardwareFingerPrint,IOneIdDeviceUnregistrationCompletion oneIdDeviceUnregistrationCompletion);

    public static native boolean registerWithZPA(String jwtToken, String deviceType, String deviceId, String context, String cloudName, IOneIdDeviceRegistrationCompletion oneIdDeviceRegistrationCompletion);
    
	/**
	 * Same arguments as registerWithZPA, minus cloudName.
	 */
	public static native boolean registerWithZIA(String jwtToken, String deviceType, String deviceId, String context,
			IOneIdDeviceRegistrationCompletion oneIdDeviceRegistrationCompletion);
	
    public static native boolean unregisterWithZPA(String jwtToken, String udid, String hardwareFingerPrint, IOneIdDeviceUnregistrationCompletion oneIdDeviceUnregistrationCompletion);

    public static native boolean unregisterWithZIA(String jwtToken, String udid, String hardwareFingerPrint, IOneIdDeviceUnregistrationCompletion oneIdDeviceUnregistrationCompletion);
    /**
     * Unlike registerWithZPA, deviceType comes before jwtToken here. Both are Strings, so passing
     * them in registerWithZPA order still compiles.
     */
    public static native void registerAccessTokenUpdateListener(String deviceType, String jwtToken, String deviceId, String context, String cloudName, IDeviceAccessTokenUpdate onNewAccessTokenCompletion);
}
