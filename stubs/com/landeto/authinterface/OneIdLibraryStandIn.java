/*
 * Simulates an identity cloud on top of AuthCloud's shared static state, so the app's sign-in and
 * device enrollment can run without the native library. Each token minted here is recorded in
 * AuthCloud.sessions against its subject, and calls that identify the user by token look their
 * token arguments up there, so only tokens this class issued are accepted; the signature part is a
 * hash prefix that this class does not check. The usual sequence runs from a token for an
 * authorization code, through MA discovery, AUP and service entitlements (which hand out a
 * registration token), to registerDevice. registerDevice creates an AuthCloud device and returns
 * its id with an "oid-" prefix, which the ZIA/ZPA registration, SAML and unregister calls use to
 * find it, while policy and keep-alive calls can also find it by its plain device id.
 * Unregistering both services at once deletes the device from AuthCloud.devices, while
 * unregistering one only clears that service's flag.
 */
package com.landeto.authinterface;

import static com.landeto.authinterface.AuthCloud.json;
import static com.landeto.authinterface.AuthCloud.obj;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the native library "oneidentitylibrary" behind OneIdAuthLibraryInterface (a
 * Robolectric shadow of its natives). Each call that goes to the identity cloud answers through
 * the completion object it was given, with JSON computed from its arguments and from AuthCloud's
 * state (tokens it issued, devices it registered); it returns true when the call was made, and the
 * completion follows on the main looper. Tokens are JWT-shaped ("header.payload.signature", payload {sub, exp}); the token helpers read them.
 * Arguments are read by position, as the app passes them.
 */
@Implements(OneIdAuthLibraryInterface.class)
public class OneIdLibraryStandIn {
    private static final String REDIRECT_URI = "zsa://auth";

    /** The native libraries are not on this host: their load is skipped, the natives below stand in. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static String token(String subject) {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String payload = json(obj("sub", subject, "exp", System.currentTimeMillis() / 1000 + 3600));
        String unsigned = url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        String signed = unsigned + "." + AuthCloud.sha256Hex(unsigned).substring(0, 16);
        AuthCloud.sessions.put(signed, subject);
        return signed;
    }

    private static JsonObject claims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) return new JsonObject();
        try {
            return AuthCloud.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new JsonObject();
        }
    }

    /** The login a token was issued for, or null when the cloud never issued it. */
    private static String user(String token) {
        return token == null ? null : AuthCloud.sessions.get(token);
    }

    /**
     * The library answers asynchronously: the call returns at once and the completion runs later
     * on the main looper, as it would once the cloud replied.
     */
    @SuppressWarnings("unchecked")
    private static <T> T later(T callback, Class<T> type) {
        Handler handler = new Handler(Looper.getMainLooper());
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(callback, args);
            handler.post(() -> {
                try {
                    method.invoke(callback, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            return null;
        });
    }

    private static String failure(String code, String description) {
        return json(obj("success", false, "error_code", code, "error_desc", description));
    }

    @Implementation
    protected static String getRedirectURI() {
        return REDIRECT_URI;
    }

    @Implementation
    protected static String getAuthenticationQueryParameter(boolean isReauth, String loginHint) {
        return "response_type=code&client_id=" + AuthCloud.CLOUD + "-app&scope=openid&redirect_uri=" + REDIRECT_URI
                + "&state=" + AuthCloud.sha256Hex(String.valueOf(System.nanoTime())).substring(0, 12)
                + (isReauth ? "&prompt=login" : "") + (loginHint != null && !loginHint.isEmpty() ? "&login_hint=" + loginHint : "");
    }

    @Implementation
    protected static String extractTokenForKey(String token, String key) {
        return AuthCloud.str(claims(token), key);
    }

    @Implementation
    protected static boolean isTokenExpired(String token) {
        JsonObject claims = claims(token);
        return !claims.has("exp") || claims.get("exp").getAsLong() <= System.currentTimeMillis() / 1000;
    }

    @Implementation
    protected static boolean fetchOpenIdConfig(String url, IOneIdDiscoveryCompletion callback) {
        callback = later(callback, IOneIdDiscoveryCompletion.class);
        String base = "https://" + (url == null || url.isEmpty() ? "id." + AuthCloud.CLOUD + ".net" : url.replaceFirst("^https?://", "").split("/")[0]);
        callback.onFetchOpenIDConfigComplete(json(obj("success", true, "issuer", base, "token_endpoint", base + "/oauth2/token",
                "authorization_endpoint", base + "/oauth2/authorize", "jwks_uri", base + "/oauth2/keys")));
        return true;
    }

    /** Positional: token endpoint, authorization code, state. The code names the user ("user:...") or is opaque. */
    @Implementation
    protected static boolean fetchOneIDUserAccessToken(String tokenEndpoint, String code, String state, IUserAuthencitationCompletion callback) {
        callback = later(callback, IUserAuthencitationCompletion.class);
        if (code == null || code.isEmpty()) {
            callback.onUserAccessTokenComplete(failure("4001", "invalid_grant"));
        } else {
            String subject = code.startsWith("user:") ? code.substring(5) : "user-" + code;
            callback.onUserAccessTokenComplete(json(obj("success", true, "accessToken", token(subject), "idToken", token(subject),
                    "expiresIn", 3600, "tokenType", "Bearer")));
        }
        return true;
    }

    @Implementation
    protected static boolean fetchUserAccessTokenForZSLoginAsIdp(String tokenEndpoint, String deviceId, String userName,
                                                                 String deviceToken, IUserAuthencitationCompletion callback) {
        return fetchOneIDUserAccessToken(tokenEndpoint, deviceToken == null || deviceToken.isEmpty() ? "" : "user:" + userName, "", callback);
    }

    @Implementation
    protected static boolean exchangeUserAccessToken(String a0, String a1, String a2, String a3, String a4, IUserAuthencitationCompletion callback) {
        callback = later(callback, IUserAuthencitationCompletion.class);
        String subject = null;
        for (String argument : new String[]{a0, a1, a2, a3, a4}) if (subject == null) subject = user(argument);
        callback.onExchanceAccessTokenComplete(subject == null ? failure("4010", "invalid_token")
                : json(obj("success", true, "accessToken", token(subject), "idToken", token(subject), "expiresIn", 3600, "tokenType", "Bearer")));
        return true;
    }

    @Implementation
    protected static boolean discoverOneIdMACloud(String baseUrl, String accessToken, IOneIdMADiscoveryCompletion callback) {
        callback = later(callback, IOneIdMADiscoveryCompletion.class);
        String subject = user(accessToken);
        List<Object> clouds = new ArrayList<>();
        if (subject != null) {
            AuthCloud.Company company = AuthCloud.company(subject);
            for (String cloud : company.clouds) {
                clouds.add(obj("name", cloud, "hostname", AuthCloud.maHost(cloud), "serviceId", "svc-" + company.companyId));
            }
        }
        callback.onOneIdMADiscoveryComplete(subject == null ? failure("4010", "invalid_token")
                : json(obj("success", true, "maClouds", clouds)));
        return true;
    }

    /** Positional: MA host, e-mail, device type, token. */
    @Implementation
    protected static boolean oneIdGetAUP(String maHost, String email, String deviceType, String token, IOneIdGetAupCompletion callback) {
        callback = later(callback, IOneIdGetAupCompletion.class);
        AuthCloud.Company company = AuthCloud.company(email);
        callback.onOneIdGetAupComplete(company == null ? failure("3011", "Domain not registered")
                : json(obj("success", true, "aupEnabled", company.aupEnabled, "aupData", company.aupText, "aupType", company.aupType,
                "aup_days", company.aupDays, "enablePKCE", true,
                "devicePosture", company.postures.stream().map(AuthCloud::json).toArray(), "postureVersion", company.postureVersion,
                "cloudName", AuthCloud.cloudOf(maHost), "ziaCloudName", AuthCloud.cloudOf(maHost), "companyId", company.companyId,
                "wbcUserAgentSuffix", "")));
        return true;
    }

    /** Positional: cloud host, device type, service id, posture summaries, token. */
    @Implementation
    protected static boolean fetchServiceEntitlements(String cloudHost, String deviceType, String serviceId, List<String> postures,
                                                      String token, IOneIdServiceEntitlementsCompletion callback) {
        callback = later(callback, IOneIdServiceEntitlementsCompletion.class);
        String subject = user(token);
        AuthCloud.Company company = AuthCloud.company(subject);
        callback.onOneIdServiceEntitlementsComplete(company == null ? failure("4010", "invalid_token")
                : json(obj("success", true, "ziaEnabled", true, "zpaEnabled", company.zpaEnabled, "zdxEnabled", company.zdx,
                "registrationToken", token(subject))));
        return true;
    }

    /** Positional: base URL, device registration JSON, user token, registration token. */
    @Implementation
    protected static boolean registerDevice(String baseUrl, String body, String userToken, String registrationToken,
                                            IOneIdDeviceRegistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceRegistrationCompletion.class);
        String subject = user(registrationToken) != null ? user(registrationToken) : user(userToken);
        if (subject == null) {
            callback.onOneIdDeviceRegistrationCompletion(failure("4010", "invalid_token"));
            return true;
        }
        AuthCloud.Device device = AuthCloud.device(subject, AuthCloud.str(AuthCloud.parse(body), "udid"));
        callback.onOneIdDeviceRegistrationCompletion(json(obj("success", true, "loginName", subject, "devicePubKey", "",
                "devicePrivKey", "", "serviceId", "svc-" + AuthCloud.company(subject).companyId, "deviceId", Long.parseLong(device.deviceId),
                "status", "registered", "companyId", AuthCloud.company(subject).companyId, "oneIdDeviceId", "oid-" + device.deviceId)));
        return true;
    }

    private static AuthCloud.Device deviceOf(String... arguments) {
        for (String argument : arguments) {
            if (argument != null && argument.startsWith("oid-")) return AuthCloud.devices.get(argument.substring(4));
        }
        return null;
    }

    @Implementation
    protected static boolean registerWithZIA(String a0, String a1, String a2, String a3, IOneIdDeviceRegistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceRegistrationCompletion.class);
        String subject = null;
        for (String argument : new String[]{a0, a1, a2, a3}) if (subject == null) subject = user(argument);
        if (subject == null) {
            callback.onOneIdDeviceRegistrationZIACompletion(failure("4010", "invalid_token"));
        } else {
            AuthCloud.Company company = AuthCloud.company(subject);
            callback.onOneIdDeviceRegistrationZIACompletion(json(obj("success", true, "proxyUsername", subject,
                    "proxyPassword", AuthCloud.sha256Hex(subject + company.companyId).substring(0, 20),
                    "userId", Math.abs(subject.hashCode()), "orgId", String.valueOf(company.companyId),
                    "smcaId", "smca-" + Math.abs(subject.hashCode()), "status", "registered")));
        }
        return true;
    }

    /** Positional: cloud host, {zpnId, csr} JSON, One ID device id, device token, registration token. */
    @Implementation
    protected static boolean registerWithZPA(String cloudHost, String body, String oneIdDeviceId, String deviceToken,
                                             String registrationToken, IOneIdDeviceRegistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceRegistrationCompletion.class);
        AuthCloud.Device device = deviceOf(oneIdDeviceId);
        String csr = AuthCloud.str(AuthCloud.parse(body), "csr");
        if (device == null || csr == null || csr.isEmpty()) {
            callback.onOneIdDeviceRegistrationZPACompletion(failure("3049", "ZPN signing failed"));
        } else {
            device.zpa = true;
            callback.onOneIdDeviceRegistrationZPACompletion(json(obj("success", true, "orgId",
                    String.valueOf(AuthCloud.company(device.loginName).companyId), "zpaCloudName", AuthCloud.CLOUD,
                    "signedCert", AuthCloud.b64("signed:" + AuthCloud.sha256Hex(csr)), "zpaBrokerUrl", "broker." + AuthCloud.CLOUD + ".net",
                    "zpaPort", 443, "zpaRootCa", AuthCloud.b64("ca:" + AuthCloud.CLOUD), "zpaRootCaV2", AuthCloud.b64("ca2:" + AuthCloud.CLOUD),
                    "status", "registered")));
        }
        return true;
    }

    @Implementation
    protected static boolean fetchSAMLAsssertion(String a0, String a1, String a2, IOneIdSAMLAssertionCompletion callback) {
        callback = later(callback, IOneIdSAMLAssertionCompletion.class);
        String subject = null;
        for (String argument : new String[]{a0, a1, a2}) if (subject == null) subject = user(argument);
        if (subject == null && deviceOf(a0, a1, a2) != null) subject = deviceOf(a0, a1, a2).loginName;
        if (subject == null) {
            callback.onFetchSAMLAssertionComplete(null, failure("4010", "invalid_token"));
        } else {
            callback.onFetchSAMLAssertionComplete(AuthCloud.b64("<Assertion ID=\"" + UUID.randomUUID() + "\" subject=\"" + subject + "\"/>"), null);
        }
        return true;
    }

    @Implementation
    protected static boolean fetchDevicePolicy(String token, String deviceType, long postureVersion, String deviceId, String hostname,
                                               String cloudName, String model, String osVersion, String reqId, int policyVersion,
                                               int tunnelVersion, long companyConfigVersion, List<String> postures,
                                               IOneIdFetchPolicyCompletion callback) {
        callback = later(callback, IOneIdFetchPolicyCompletion.class);
        AuthCloud.Device device = null;
        for (AuthCloud.Device candidate : AuthCloud.devices.values()) {
            if (String.valueOf(candidate.deviceId).equals(String.valueOf(postureVersion)) || candidate.deviceId.equals(deviceId)
                    || ("oid-" + candidate.deviceId).equals(deviceId)) device = candidate;
        }
        callback.onFetchDevicePolicyCompletion(device == null ? AuthCloud.error(3013, "Device not registered")
                : json(AuthCloud.config(device, AuthCloud.company(device.loginName), null)));
        return true;
    }

    /** Positional: base URL, device status JSON (device_id), access token. */
    @Implementation
    protected static boolean triggerKeepAlive(String baseUrl, String body, String token, IOneIdKeepAliveCompletion callback) {
        callback = later(callback, IOneIdKeepAliveCompletion.class);
        AuthCloud.Device device = AuthCloud.devices.get(AuthCloud.str(AuthCloud.parse(body), "deviceId"));
        if (device == null) {
            callback.onKeepAliveCompletion(json(obj("success", false, "error", 3013, "errorMessage", "Device not registered", "companySize", "")));
        } else {
            AuthCloud.Company company = AuthCloud.company(device.loginName);
            callback.onKeepAliveCompletion(json(obj("success", true, "error", 0, "entitlementVersion", 0, "deviceOtpSha256Array", new Object[0],
                    "logFetchTs", company.takeLogFetchTs(), "companySize", "small", "policyVersion", company.policyVersion,
                    "postureVersion", company.postureVersion, "companyConfigVersion", company.companyConfigVersion)));
        }
        return true;
    }

    private static String unregister(String oneIdDeviceId, boolean zia, boolean zpa) {
        AuthCloud.Device device = deviceOf(oneIdDeviceId);
        if (device == null) return failure("3013", "Device not registered");
        if (zia) device.zia = false;
        if (zpa) device.zpa = false;
        if (zia && zpa) AuthCloud.devices.remove(device.deviceId);
        return json(obj("success", true));
    }

    @Implementation
    protected static boolean unregisterDevice(String cloudHost, String oneIdDeviceId, String token, IOneIdDeviceUnregistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceUnregistrationCompletion.class);
        callback.onOneIdDeviceUnregistrationCompletion(unregister(oneIdDeviceId, true, true));
        return true;
    }

    @Implementation
    protected static boolean unregisterWithZIA(String cloudHost, String oneIdDeviceId, String token, IOneIdDeviceUnregistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceUnregistrationCompletion.class);
        callback.onOneIdDeviceUnregistrationZIACompletion(unregister(oneIdDeviceId, true, false));
        return true;
    }

    @Implementation
    protected static boolean unregisterWithZPA(String cloudHost, String oneIdDeviceId, String token, IOneIdDeviceUnregistrationCompletion callback) {
        callback = later(callback, IOneIdDeviceUnregistrationCompletion.class);
        callback.onOneIdDeviceUnregistrationZPACompletion(unregister(oneIdDeviceId, false, true));
        return true;
    }

    /** Keeps no listener: the stand-in's tokens do not expire within a run, so there is nothing to refresh. */
    @Implementation
    protected static void registerAccessTokenUpdateListener(String a0, String a1, String a2, String a3, String a4,
                                                            IDeviceAccessTokenUpdate callback) {
    }
}
