package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.appinfo.AppInfoProvider;
import app.constants.ServiceType;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.AupActivity;
import com.landeto.activities.CustomTabActivity;
import com.landeto.activities.IDPAuthActivity;
import com.landeto.activities.LoginActivity;
import com.landeto.activities.MainActivity;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.oneidentity.interfaceimpl.IOneIdServiceEntitlementsCompletionImpl;

import dialogs.CloudSelectDialog;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import testsupport.AppTestSupport;
import tunnel.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // The app's singletons keep the stores of the previous test's Application.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class, DeviceInfoRetriever.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, TaskExecutor.class);
        // The cloud stand-in keeps its state per process; every test starts with an empty cloud.
        AuthLibraryStandIn.reset();
        // Server requests run at once on the calling thread; their results arrive through the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.POST_NOTIFICATIONS", "android.permission.GET_ACCOUNTS");
        // Every device has one; the device ids are derived from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    private static void clickLogin(Activity screen) {
        screen.findViewById(ViewIds.login_button).performClick();
        idle();
    }

    /** The login screen after the e-mail step: cloud looked up, AUP fetched, user type known. */
    private static LoginActivity enterEmail(String email) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, ViewIds.username_field, email);
        clickLogin(screen);
        return screen;
    }

    private static String nextActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String shownError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(ViewIds.message_text)).getText().toString();
    }

    /** The IdP page navigating to a URL inside IDPAuthActivity's WebView. */
    private static boolean navigate(IDPAuthActivity idp, String url) {
        return AppTestSupport.navigate(idp.findViewById(ViewIds.SAML_WEBVIEW), url);
    }

    // A zsa:// preconfig link fills in the user and cloud; the screen goes on to the password step by itself.
    @Test
    public void preconfigLinkConfiguresEnrollment() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("zsa://config?cloudName=zstandin&userDomain=example.com&userName=dave&deviceToken=dt-1"));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        idle();

        assertEquals("dave@example.com", SessionPreferences.getInstance().getUserObject().getEmail());
        assertEquals("mobile.zstandin.net", SessionPreferences.getInstance().getUserObject().getMaHostName());
        assertEquals("dt-1", DeviceManager.getInstance().getDeviceToken());
        assertEquals("dave@example.com", ((EditText) screen.findViewById(ViewIds.username_field)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.password_field).getVisibility());
    }

    // The cloud lookup, the password route (no SAML), the password login and the device registration.
    @Test
    public void passwordLoginRegistersAndOpensMain() {
        LoginActivity screen = enterEmail("alice@example.com");

        EditText password = screen.findViewById(ViewIds.password_field);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals("mobile.zstandin.net", SessionPreferences.getInstance().getUserObject().getMaHostName());
        assertFalse(DeviceManager.getInstance().getPkceCodeChallenge().isEmpty());

        type(screen, ViewIds.password_field, "secret");
        clickLogin(screen);

        assertTrue(SessionPreferences.getInstance().isLogged());
        assertEquals("alice@example.com", SessionPreferences.getInstance().getUserObject().getEmail());
        assertEquals(MainActivity.class.getName(), nextActivity(screen));
    }

    @Test
    public void emptyInvalidNamesAndEmptyPasswordAreRefused() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = screen.findViewById(ViewIds.username_field);
        clickLogin(screen);
        assertEquals(screen.getString(StringIds.empty_username_error), String.valueOf(name.getError()));
        type(screen, ViewIds.username_field, "bob");
        clickLogin(screen);
        assertEquals(screen.getString(StringIds.invalid_email_error), String.valueOf(name.getError()));

        type(screen, ViewIds.username_field, "bob@example.com");
        clickLogin(screen);
        clickLogin(screen);
        EditText password = screen.findViewById(ViewIds.password_field);
        assertEquals(screen.getString(StringIds.empty_password_error), String.valueOf(password.getError()));
        assertFalse(SessionPreferences.getInstance().isLogged());
    }

    // A cloud name the user set that the cloud does not serve: the AUP fetch fails with the network error.
    @Test
    public void unreachableCloudIsReportedOnTheNameField() {
        DeviceManager.getInstance().setAdHocCloudName("zelsewhere");
        LoginActivity screen = enterEmail("gina@example.com");

        EditText name = screen.findViewById(ViewIds.username_field);
        assertEquals(screen.getString(StringIds.network_error), String.valueOf(name.getError()));
        assertNull(SessionPreferences.getInstance().getUserObject().getEmail());
        assertEquals(View.GONE, screen.findViewById(ViewIds.password_field).getVisibility());
    }

    // The IdP's answer refused: no user asserted (3005), or another user than the one signing in (ZIA registration 3008).
    @Test
    public void refusedIdpAnswersShowTheirCodes() {
        enterEmail("ivan@example.com");
        Intent saml = new Intent(RuntimeEnvironment.getApplication(), IDPAuthActivity.class)
                .putExtra("samlUrl", "https://idp.example.com/sso")
                .putExtra("serviceType", ServiceType.PROXY.getValue());
        IDPAuthActivity idp = Robolectric.buildActivity(IDPAuthActivity.class, saml).setup().get();

        navigate(idp, "https://mobile.zstandin.net/test.html?error=denied");
        assertEquals(idp.getString(StringIds.GENERIC_ERROR) + " (3005)", shownError());

        navigate(idp, "https://mobile.zstandin.net/test.html?user=mallory@example.com");
        assertTrue(shownError().startsWith(idp.getString(StringIds.ZIA_ERROR_PREFIX) + ": "));
        assertTrue(shownError().endsWith("(3008)"));
        assertFalse(SessionPreferences.getInstance().isLogged());
    }

    // A One ID company: discovery, sign-in in the WebView, token, MA discovery, AUP, entitlements,
    // registration and policy, each step handed back to the login screen as Android delivers it.
    @Test
    public void oneIdLoginRegistersAndOpensMain() {
        AuthLibraryStandIn.useOneId("oneid.example");
        ActivityController<? extends Activity> top = Robolectric.buildActivity(LoginActivity.class).setup();
        type(top.get(), ViewIds.username_field, "jane@oneid.example");
        clickLogin(top.get());

        String last = null;
        for (int step = 0; step < 20 && !MainActivity.class.getName().equals(last); step++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("stalled after " + last, next);
            last = next.getComponent().getClassName();
            if (last.equals(top.get().getClass().getName()) && !top.get().isFinishing()) {
                top.newIntent(next);  // singleTop: the running login screen gets the result
            } else if (last.equals(IDPAuthActivity.class.getName()) || last.equals(LoginActivity.class.getName())) {
                top = last.equals(LoginActivity.class.getName())
                        ? Robolectric.buildActivity(LoginActivity.class, next).setup()
                        : Robolectric.buildActivity(IDPAuthActivity.class, next).setup();
            }
            idle();
            if (top.get() instanceof IDPAuthActivity && !top.get().isFinishing()) {
                // The One ID page signs the user in and redirects to the app with its code.
                assertTrue(navigate((IDPAuthActivity) top.get(), "zsa://auth?code=user:jane@oneid.example&state=s1"));
            }
        }

        assertEquals(MainActivity.class.getName(), last);
        assertTrue(SessionPreferences.getInstance().isLogged());
        assertEquals("jane@oneid.example", SessionPreferences.getInstance().getUserObject().getEmail());
        assertTrue(AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject.getOneIdDeviceId().startsWith("oid-"));
    }

    // The One ID entitlement fetch fails with no error code: auto-enroll ends and the login screen shows the error.
    @Test
    public void oneIdEntitlementFailureWithoutACodeEndsAutoEnroll() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SessionPreferences.getInstance().setAutoEnrollInProgress(true);
        new IOneIdServiceEntitlementsCompletionImpl(screen, false)
                .onOneIdServiceEntitlementsComplete("{\"success\":false,\"error_desc\":\"Service unavailable\"}");

        assertFalse(SessionPreferences.getInstance().isAutoEnrollInProgress());
        Intent shown = next(screen, LoginActivity.class);
        assertEquals(0, shown.getIntExtra("one_id_show_error", -1));
        assertEquals("Service unavailable", shown.getStringExtra("error_desc"));
    }

    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The first activity of this class that the screen started, or null. */
    private static Intent started(ContextWrapper from, Class<? extends Activity> expected) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) return next;
        }
        return null;
    }

    private static boolean loggedIn() {
        return SessionPreferences.getInstance().isLogged();
    }

    private static void installBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), browser);
    }

    // The domain is mapped to two clouds; the user picks the second one and the AUP comes from it.
    @Test
    public void twoCloudsLetTheUserChoose() {
        AuthLibraryStandIn.addCloud("example.com", "zsecond");
        LoginActivity screen = enterEmail("kim@example.com");

        CloudSelectDialog dialog = (CloudSelectDialog) ShadowDialog.getLatestDialog();
        ListView clouds = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, clouds.getAdapter().getCount());
        assertEquals("mobile.zsecond.net", clouds.getAdapter().getItem(1));
        clouds.performItemClick(null, 1, 1);
        idle();

        assertEquals("mobile.zsecond.net", SessionPreferences.getInstance().getUserObject().getMaHostName());
        assertEquals("zsecond", SessionPreferences.getInstance().getCloudName());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.password_field).getVisibility());
    }

    // The company requires its AUP. Decline clears the session; accept stores the time and goes on to the password step.
    @Test
    public void aupIsShownThenDeclinedOrAccepted() {
        AuthLibraryStandIn.requireAup("example.com", 3, 0, "<p>Use the network responsibly.</p>");
        Intent aup = next(enterEmail("hana@example.com"), AupActivity.class);
        assertEquals("<p>Use the network responsibly.</p>intentDataCheck", aup.getStringExtra("AUP_DATA_KEY"));
        AupActivity decline = Robolectric.buildActivity(AupActivity.class, aup).setup().get();
        decline.findViewById(ViewIds.aup_decline_button).performClick();
        assertNull(SessionPreferences.getInstance().getUserObject().getEmail());
        next(decline, LoginActivity.class);

        AupActivity accept = Robolectric.buildActivity(AupActivity.class, next(enterEmail("hana@example.com"), AupActivity.class)).setup().get();
        long before = System.currentTimeMillis();
        accept.findViewById(ViewIds.aup_accept_button).performClick();
        assertTrue(SessionPreferences.getInstance().getLastAupTime() >= before);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(accept, LoginActivity.class)).setup().get();
        idle();
        type(login, ViewIds.password_field, "secret");
        clickLogin(login);
        assertTrue(loggedIn());
    }

    // The AUP reminder: a daily AUP is asked again on the main screen once a day has passed since it was accepted.
    @Test
    public void dailyAupIsAskedAgainAfterADay() {
        bindLandetoService();
        AuthLibraryStandIn.requireAup("example.com", 3, 0, "<p>Daily terms.</p>");
        AupActivity aup = Robolectric.buildActivity(AupActivity.class, next(enterEmail("ines@example.com"), AupActivity.class)).setup().get();
        aup.findViewById(ViewIds.aup_accept_button).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(aup, LoginActivity.class)).setup().get();
        idle();
        type(login, ViewIds.password_field, "secret");
        clickLogin(login);
        Intent main = next(login, MainActivity.class);

        MainActivity today = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        assertNull(started(today, AupActivity.class));
        SessionPreferences.getInstance().setLastAupTime(System.currentTimeMillis() - 25 * 3600_000L);
        MainActivity tomorrow = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        Intent reminder = started(tomorrow, AupActivity.class);
        assertTrue(reminder.getBooleanExtra("AUP_REMINDER", false));
        assertEquals("<p>Daily terms.</p>intentDataCheck", reminder.getStringExtra("AUP_DATA_KEY"));
    }

    // The user's password is set in the cloud; a wrong one is refused (3006) with the app's message on the field.
    @Test
    public void wrongPasswordIsRefused() {
        AuthLibraryStandIn.setPassword("mia@example.com", "right-one");
        LoginActivity screen = enterEmail("mia@example.com");
        type(screen, ViewIds.password_field, "wrong-one");
        clickLogin(screen);

        EditText password = screen.findViewById(ViewIds.password_field);
        assertEquals(screen.getString(StringIds.login_error), String.valueOf(password.getError()));
        assertFalse(loggedIn());
        assertTrue(screen.findViewById(ViewIds.login_button).isEnabled());
        type(screen, ViewIds.password_field, "right-one");
        clickLogin(screen);
        assertTrue(loggedIn());
    }

    // SAML at the company's IdP, no browser sign-in: the IdP page opens in the app's WebView; its redirect to
    // the mobile admin is caught and handed to the cloud, which registers the device.
    @Test
    public void samlUserSignsInAtTheIdpInTheWebView() {
        AuthLibraryStandIn.useSaml("omar@example.com", false);
        Intent toIdp = next(enterEmail("omar@example.com"), IDPAuthActivity.class);
        assertEquals(ServiceType.PROXY.getValue(), toIdp.getIntExtra("serviceType", -1));
        String samlUrl = toIdp.getStringExtra("samlUrl");
        assertTrue(samlUrl, samlUrl.startsWith("https://idp.example.com/sso?SAMLRequest="));
        assertTrue(samlUrl.endsWith("&code_challenge=" + DeviceManager.getInstance().getPkceCodeChallenge() + "&code_challenge_method=S256"));

        IDPAuthActivity idp = Robolectric.buildActivity(IDPAuthActivity.class, toIdp).setup().get();
        assertEquals(samlUrl, shadowOf((WebView) idp.findViewById(ViewIds.SAML_WEBVIEW)).getLastLoadedUrl());
        navigate(idp, "https://mobile.zstandin.net/test.html?SAMLResponse=r1&user=omar@example.com");
        assertTrue(loggedIn());
        next(idp, MainActivity.class);
    }

    // Mobile SSO: the mobile admin is the IdP; the login screen signs in without a page or a password.
    @Test
    public void mobileSsoUserIsSignedInByTheMobileAdmin() {
        AuthLibraryStandIn.useSaml("pia@example.com", true);
        LoginActivity screen = enterEmail("pia@example.com");
        assertTrue(loggedIn());
        assertEquals(View.GONE, screen.findViewById(ViewIds.password_field).getVisibility());
        next(screen, MainActivity.class);
    }

    // Browser sign-in: the IdP page opens in a browser tab; the browser's zsa://token redirect reaches the
    // app, closes the tab and registers the device.
    @Test
    public void browserSignInRunsInATabAndTheTokenComesBack() {
        installBrowser();
        AuthLibraryStandIn.useSaml("rui@example.com", false);
        AuthLibraryStandIn.useBrowserSignIn("example.com");
        Intent toTab = next(enterEmail("rui@example.com"), CustomTabActivity.class);
        String launchUrl = toTab.getStringExtra("LaunchUrl");
        assertTrue(launchUrl, launchUrl.startsWith("https://idp.example.com/sso?SAMLRequest="));
        ActivityController<CustomTabActivity> tab = Robolectric.buildActivity(CustomTabActivity.class, toTab).setup();
        assertEquals(launchUrl, shadowOf(tab.get()).getNextStartedActivity().getDataString());
        assertTrue(DeviceManager.getInstance().isBrowserAuthInProgress());

        // The IdP sends the browser to the app's redirect page, which opens zsa://token; Android hands it to the main screen.
        Uri token = Uri.parse("zsa://token?token=t1&user=rui@example.com");
        Intent redirect = new Intent(Intent.ACTION_VIEW, token);
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(redirect, 0).activityInfo.name);
        PendingIntent close = CustomTabActivity.closeTabPendingIntent;
        Robolectric.buildActivity(MainActivity.class, redirect).setup();
        idle();
        tab.newIntent(started(RuntimeEnvironment.getApplication(), CustomTabActivity.class));
        assertTrue(tab.get().isFinishing());
        shadowOf(close).callLastOnFinished(null, 100, null, null);  // Android reports the close intent delivered
        idle();

        Intent toLogin = started(RuntimeEnvironment.getApplication(), LoginActivity.class);
        while (toLogin.getData() == null) toLogin = started(RuntimeEnvironment.getApplication(), LoginActivity.class);
        assertEquals(token, toLogin.getData());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        IDPAuthActivity idp = Robolectric.buildActivity(IDPAuthActivity.class, next(login, IDPAuthActivity.class)).setup().get();
        idle();
        assertTrue(loggedIn());
        assertFalse(DeviceManager.getInstance().isBrowserAuthInProgress());
        next(idp, MainActivity.class);
        tab.destroy();
    }

    // Private access signs in first (default auth type 2): its sign-in page opens in the WebView.
    @Test
    public void privateAccessFirstOpensItsSignIn() {
        AuthLibraryStandIn.entitleZpa("example.com");
        AuthLibraryStandIn.setDefaultAuthType("example.com", 2);
        Intent toIdp = next(enterEmail("sam@example.com"), IDPAuthActivity.class);
        assertEquals(ServiceType.ZPA.getValue(), toIdp.getIntExtra("serviceType", -1));
        String samlUrl = toIdp.getStringExtra("samlUrl");
        assertTrue(samlUrl, samlUrl.startsWith("https://samlsp.zstandin.net/auth?domain=example.com&redrurl=https://mobile.zstandin.net/test.html&code_challenge="));
        IDPAuthActivity idp = Robolectric.buildActivity(IDPAuthActivity.class, toIdp).setup().get();
        navigate(idp, "https://mobile.zstandin.net/test.html?user=sam@example.com");
        assertTrue(loggedIn());
        assertTrue(DeviceManager.getInstance().isZpnEnabled());
        next(idp, MainActivity.class);
    }
}
