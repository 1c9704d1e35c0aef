package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.idle;

import android.app.Activity;
import android.content.Intent;

import app.appinfo.AppInfoProvider;
import app.api.model.CloudServiceInfo;
import app.auth.AppListUploadManager;
import app.auth.PolicyManager;
import app.constants.PolicyDownloadType;
import app.constants.ServiceType;
import app.contracts.LogUploadResponse;
import app.device.DeviceInfoRetriever;
import app.devicemanager.OneIdManager;
import app.devicemanager.SessionPreferences;
import callbacks.ResponseCallback;

import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;
import com.landeto.business.requestcontracts.SupportTicketContract;
import com.landeto.business.requestcontracts.UpdateServicesContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.KeepAliveObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;

import network.ServerRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The request jobs as the screens start them: ServerRequest runs the app/auth manager on an I/O
 * thread over the auth library stand-in and hands the result to the callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {
    private static final String USER = "ann@acme.test";
    /**
     * The cloud lookup for USER is expected to return exactly this host. A different host makes
     * the AUP fetch fail.
     */
    private static final String HOST = "mobile.zstandin.net";
    private static final String CLOUD = "zstandin";

    @Before
    public void freshCloud() {
        AuthLibraryStandIn.reset();
    }

    /** Starts a request and returns what reached the callback: "start", the result or the error, "complete". */
    private static List<Object> send(Function<ServerRequest, ServerRequest.Request> job) throws InterruptedException {
        // Events are appended in arrival order: index 0 is the start, and the last entry shows
        // whether the request has ended.
        List<Object> events = new ArrayList<>();
        ServerRequest request = new ServerRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResponse(ServerResponseObject response) {
                events.add(response);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        // apply starts the request. The returned Request handle is dropped, so requests sent this
        // way cannot be cancelled.
        job.apply(request);
        // Polls up to 1000 times with 5 ms sleeps, roughly 5 seconds, and stops once "complete"
        // arrives or the last event is an error. Reading the last event of an empty list throws,
        // so the loop relies on onStart having been recorded by the time apply returns.
        for (int i = 0; i < 1000 && !events.contains("complete") && !(events.get(events.size() - 1) instanceof Throwable); i++) {
            Thread.sleep(5);
            idle();
        }
        // On timeout the partial list is returned unchanged, and callers decide how to fail.
        return events;
    }

    private static ServerResponseObject result(Function<ServerRequest, ServerRequest.Request> job) throws InterruptedException {
        List<Object> events = send(job);
        // Refused requests still come through onResponse as a response whose isSuccess is false,
        // which is how the failure cases below pass through this helper. The list's text becomes
        // the failure message when the count is wrong.
        assertEquals(events.toString(), 3, events.size());
        assertEquals("start", events.get(0));
        assertEquals("complete", events.get(2));
        return (ServerResponseObject) events.get(1);
    }

    private static ApplicationInfoObject appInfo() {
        return AppInfoProvider.getInstance().getApplicationInfo();
    }

    private static DeviceObject device() {
        return DeviceInfoRetriever.getInstance().getDeviceObject();
    }

    /** AUP, password login and ZIA registration, as the login screen chains them; returns the device id. */
    private static String enrol() throws InterruptedException {
        // The session holds the user's name and e-mail before any request runs.
        SessionPreferences.getInstance().setUserNameAndEmail("ann", USER);
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        assertTrue(result(r -> r.login(USER, "secret", "", "", "", "", "")).isSuccess());
        // Registration passes the cookie that login just stored and the company id saved by the
        // AUP fetch, so AUP, login and register must run in this order.
        ServerResponseObject registered = result(r -> r.deviceRegister(ServiceType.PROXY, USER, device(), "carrier",
                "1.0", "", appInfo().smcaInfoObject.getCookie(), CLOUD, HOST, "", false, appInfo().companyObject.getCompanyId()));
        assertTrue(registered.isSuccess());
        String deviceId = ((PolicyInfoObject) registered.getData()).getDeviceId();
        // The id is saved in the session as well as returned, so code reading the session later
        // sees the registered device.
        SessionPreferences.getInstance().setDeviceId(deviceId);
        return deviceId;
    }

    private static ServerResponseObject keepAlive(String deviceId) throws InterruptedException {
        return result(r -> r.keepAlive(deviceId, device(), "1.0", "", CLOUD, HOST, "agent", USER, "1", "0", "0",
                appInfo().companyObject.getPostureVersion(), appInfo().companyObject.getCompanyConfigVersion(),
                appInfo().companyObject.getPolicyVersion(), 0));
    }

    @Test
    public void cloudLookupGivesTheHostsOrTheDomainError() throws Exception {
        ServerResponseObject found = result(r -> r.fetchCloudNames(USER));
        assertTrue(found.isSuccess());
        // A known domain yields a list holding only HOST.
        assertEquals(Collections.singletonList(HOST), found.getData());

        // A name with no domain part gets a failed response with code 3011.
        ServerResponseObject unknown = result(r -> r.fetchCloudNames("ann"));
        assertFalse(unknown.isSuccess());
        assertEquals(3011, unknown.getErrorCode());
    }

    @Test
    public void aupStoresTheCompanySettingsAndAnUnreachableHostGivesTheNetworkError() throws Exception {
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        // Besides succeeding, the AUP fetch writes the company settings and the AUP object into
        // the app info and the cloud name into the session.
        assertTrue(appInfo().companyObject.isProxyEnabled());
        assertNotNull(appInfo().aupObject);
        assertEquals(CLOUD, SessionPreferences.getInstance().getCloudName());

        ServerResponseObject offline = result(r -> r.fetchAup(USER, CLOUD, "mobile.elsewhere.net"));
        assertFalse(offline.isSuccess());
        assertEquals(-8, offline.getErrorCode());
    }

    @Test
    public void userTypeGivesThePasswordLoginUrl() throws Exception {
        ServerResponseObject type = result(r -> r.fetchUserType(USER, CLOUD, HOST, "https://redirect", "id", "name", "1", "", ""));
        SamlObject saml = (SamlObject) type.getData();
        assertFalse(saml.isSamlEnabled());
        assertTrue(saml.getLoginUrl().startsWith("https://login.zstandin.net/login"));
    }

    @Test
    public void loginStoresTheCookieAndAnEmptyPasswordIsRefused() throws Exception {
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        // The AUP fetch comes first. An empty password is then refused with 3006, while a
        // non-empty one succeeds and stores a cookie starting with "ck".
        ServerResponseObject refused = result(r -> r.login(USER, "", "", "", "", "", ""));
        assertFalse(refused.isSuccess());
        assertEquals(3006, refused.getErrorCode());

        assertTrue(result(r -> r.login(USER, "secret", "", "", "", "", "")).isSuccess());
        assertTrue(appInfo().smcaInfoObject.getCookie().startsWith("ck"));
    }

    @Test
    public void samlAndAdminIdpRedirectsStoreTheCookie() throws Exception {
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        assertTrue(result(r -> r.samlRedirect("https://idp.test/saml?user=" + USER, "blob")).isSuccess());
        // The SAML cookie is kept in a local so the test can show that the admin IdP request
        // replaces it with a different value.
        String samlCookie = appInfo().smcaInfoObject.getCookie();
        assertTrue(samlCookie.startsWith("ck"));

        assertTrue(result(r -> r.sendMobileAdminIdpRequest("https://idp.test/sso?user=" + USER, "relay")).isSuccess());
        assertFalse(samlCookie.equals(appInfo().smcaInfoObject.getCookie()));

        // A redirect URL without the user parameter makes the SAML redirect fail.
        assertFalse(result(r -> r.samlRedirect("https://idp.test/saml", "blob")).isSuccess());
    }

    @Test
    public void zpaRedirectKeepsTheRegistrationCookieAndOrg() throws Exception {
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        assertTrue(result(r -> r.zpaRedirect("https://samlsp.test/auth?nameid=" + USER, "verifier", "challenge")).isSuccess());
        assertTrue(appInfo().zpnObject.getZpaRegistrationCookie().startsWith("zpa"));
        // The org id is stored as the decimal string of the AUP's company id.
        assertEquals(String.valueOf(appInfo().aupObject.getCompanyId()), appInfo().zpnObject.getOrgId());
    }

    @Test
    public void registrationStoresTheProxyCredentialsAndNeedsTheLoginCookie() throws Exception {
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        ServerResponseObject refused = result(r -> r.deviceRegister(ServiceType.PROXY, USER, device(), "carrier", "1.0", "",
                "ck-forged", CLOUD, HOST, "", false, 0));
        assertFalse(refused.isSuccess());
        assertEquals(3008, refused.getErrorCode());

        String deviceId = enrol();
        // After the reset, the first registration yields device id "1" and SMCA id "smca-1", and
        // the proxy user name is USER.
        assertEquals("1", deviceId);
        assertEquals(USER, appInfo().smcaInfoObject.getProxyUserName());
        assertEquals("smca-1", appInfo().smcaInfoObject.getSmcaId());
    }

    @Test
    public void zpaRegistrationNeedsTheCompanysEntitlementAndStoresTheSignedCert() throws Exception {
        enrol();
        assertTrue(result(r -> r.zpaRedirect("https://samlsp.test/auth?nameid=" + USER, "verifier", "challenge")).isSuccess());
        // Before USER's domain is entitled, this registration fails with 3068 and the company's
        // per-user flag stays false.
        ServerResponseObject refused = zpaRegister();
        assertEquals(3068, refused.getErrorCode());
        assertFalse(appInfo().companyObject.isZpaEnabledForUser());

        // Entitling the domain lets the same request succeed and store a non-empty signed
        // certificate.
        AuthLibraryStandIn.entitleZpa("acme.test");
        assertTrue(zpaRegister().isSuccess());
        assertFalse(appInfo().zpnObject.getZpnSignedCert().isEmpty());
    }

    /**
     * Uses the ServiceType.ZPA type with the login cookie left by enrol and the company id stored
     * by the AUP fetch.
     */
    private static ServerResponseObject zpaRegister() throws InterruptedException {
        return result(r -> r.deviceRegister(ServiceType.ZPA, USER, device(), "carrier", "1.0", "",
                appInfo().smcaInfoObject.getCookie(), CLOUD, HOST, "", false, appInfo().companyObject.getCompanyId()));
    }

    @Test
    public void keepAliveAndPolicyDownloadAfterRegistration() throws Exception {
        String deviceId = enrol();
        ServerResponseObject alive = keepAlive(deviceId);
        assertTrue(alive.isSuccess());
        assertEquals(PolicyDownloadType.NONE, ((KeepAliveObject) alive.getData()).getPolicyDownloadType());

        // Asks for the full policy with the stored posture version and postures; the returned
        // policy carries the same device id as the registration.
        ServerResponseObject policy = result(r -> r.updatePolicy(deviceId, device(), CLOUD, HOST, PolicyDownloadType._ALL,
                appInfo().companyObject.getPostureVersion(), appInfo().getDevicePostures()));
        assertTrue(policy.isSuccess());
        assertEquals(deviceId, ((PolicyInfoObject) policy.getData()).getDeviceId());

        // PolicyManager can be run directly on a raw response: an empty string gives failure code
        // -1 rather than an exception.
        ServerResponseObject empty = new PolicyManager(true, false).handlePolicyResponse("", PolicyDownloadType._ALL);
        assertFalse(empty.isSuccess());
        assertEquals(-1, empty.getErrorCode());
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception {
        List<Object> events = new ArrayList<>();
        // This callback overrides only onResponse and onError, so start and complete are never
        // recorded. The Request handle is kept here so it can be cancelled.
        ServerRequest.Request request = new ServerRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onResponse(ServerResponseObject response) {
                events.add(response);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }
        }).fetchCloudNames(USER);
        // Unsubscribes right after starting. The sleep and idle give any posted callback a chance
        // to run, so an empty list shows that nothing was delivered.
        request.unsubscribe();
        Thread.sleep(200);
        idle();
        assertTrue(request.isDisposed());
        assertTrue(events.isEmpty());
    }

    @Test
    public void deregistrationRetiresTheDeviceSoKeepAliveGetsNotRegistered() throws Exception {
        String deviceId = enrol();
        assertTrue(result(r -> r.deregister(ServiceType.PROXY, USER, device(), deviceId, CLOUD, HOST, "agent",
                appInfo().companyObject.getCompanyId())).isSuccess());
        ServerResponseObject alive = keepAlive(deviceId);
        assertFalse(alive.isSuccess());
        assertEquals(3013, alive.getErrorCode());
    }

    @Test
    public void customAppsBecomeExcludedRoutesAndServicesUpdate() throws Exception {
        String deviceId = enrol();
        int companyId = appInfo().companyObject.getCompanyId();
        // After the download for custom app id 7, the session's excluded IPv4 routes are expected
        // to include 10.0.7.0.
        assertTrue(result(r -> r.downloadCustomAppIdentities(CLOUD, HOST, companyId, deviceId, new long[]{7}, new long[]{0})).isSuccess());
        assertTrue(SessionPreferences.getInstance().getExcludeCustomAppIpv4Routes().toString().contains("10.0.7.0"));

        assertTrue(result(r -> r.updateServices(new UpdateServicesContract("1", "user"), companyId)).isSuccess());
        // AppListUploadManager runs synchronously through execute(), outside ServerRequest, with
        // the registered device id and the device's UDID.
        AppListUploadManager upload = new AppListUploadManager(CLOUD, HOST, deviceId, device().getUdid());
        assertTrue(upload.execute().isSuccess());
    }

    @Test
    public void reportIssueUploadsTheBundleOrGivesTheServerError() throws Exception {
        // Support is enabled before enrol, so the company settings stored during enrolment carry
        // the support API key read below.
        AuthLibraryStandIn.enableSupport("acme.test", "Acme", "help@acme.test", "log-key", "zip");
        enrol();
        String key = appInfo().companyObject.getSupportInfo().getMobileSupportApiKey();
        File logs = File.createTempFile("bundle", ".log");
        // The encrypted archive is expected at the source path with ".enc2" appended, which is the
        // path the upload reads.
        assertTrue(AuthLibraryInterface.createEncryptedZipArchive(logs.getPath(), new String[]{logs.getPath()}, false, "log-key", "zip"));
        String bundle = logs.getPath() + ".enc2";
        SupportTicketContract ticket = new SupportTicketContract("ann", USER, "zip");

        ServerResponseObject sent = result(r -> r.reportIssue(ticket, bundle, "1", HOST, key, "", 0));
        assertTrue(((LogUploadResponse) sent.getData()).logUrl.startsWith("https://logs.zstandin.net/ticket/"));

        // A bundle path that does not exist gives a failed response with code 3005 rather than an
        // exception.
        ServerResponseObject missing = result(r -> r.reportIssue(ticket, bundle + ".gone", "1", HOST, key, "", 0));
        assertFalse(missing.isSuccess());
        assertEquals(3005, missing.getErrorCode());
    }

    /** The next result a One ID completion handed to the screen (it relaunches the screen with extras). */
    private static Intent screenResult(Activity screen) {
        // Idles first, so a completion posted to the main looper has started the screen again
        // before the shadow is asked.
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void oneIdChainSignsInRegistersWithZiaAndGetsThePolicy() throws Exception {
        // A bare Activity is enough here, because the completions only need a screen to start with
        // extras.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AuthLibraryStandIn.useOneId("acme.test");
        assertTrue(result(r -> r.fetchAup(USER, CLOUD, HOST)).isSuccess());
        assertTrue(appInfo().oneIdDataObject.isOneIdEnabled());
        // Discovery uses the cloud host saved by the AUP fetch, and success is reported by
        // starting the screen with "fetch_success".
        OneIdAuthLibraryInterface.fetchOpenIdConfig(appInfo().oneIdDataObject.getOneIdCloudHost(), new IOneIdDiscoveryCompletionImpl(screen));
        assertTrue(screenResult(screen).hasExtra("fetch_success"));

        assertTrue(OneIdManager.getInstance().handleAuthRedirect("zsa://auth?code=user:" + USER + "&state=s1", false, screen));
        assertTrue(screenResult(screen).hasExtra("ma_discovery_success"));
        CloudServiceInfo server = appInfo().oneIdDataObject.getMaCloudList().get(0);
        // The first discovered cloud's host and service id go into the session before fetchAup
        // continues the chain.
        SessionPreferences.getInstance().setMaHostName(server.hostname);
        SessionPreferences.getInstance().setOneIdServiceId(server.serviceId);
        OneIdManager.getInstance().fetchAup(screen);

        // The chain ends by handing the raw policy to the screen as a string extra. That string is
        // parsed below through the same PolicyManager path as a normal download.
        String policy = screenResult(screen).getStringExtra("policy_response");
        assertTrue(SessionPreferences.getInstance().isZiaEnrolled());
        assertEquals(USER, appInfo().smcaInfoObject.getProxyUserName());
        ServerResponseObject registered = new PolicyManager(true, false).handlePolicyResponse(policy, PolicyDownloadType._ALL);
        assertTrue(registered.isSuccess());
        assertEquals(USER, ((PolicyInfoObject) registered.getData()).getLoginName());
    }
}
