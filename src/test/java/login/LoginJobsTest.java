package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.appinfo.AppInfoProvider;
import app.constants.ServiceType;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.IDPAuthActivity;
import com.landeto.activities.LoginActivity;
import com.landeto.activities.MainActivity;
import com.landeto.authinterface.AuthLibraryStandIn;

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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // The app's singletons keep the stores of the previous test's Application.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class, DeviceInfoRetriever.class);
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
        WebView webView = idp.findViewById(ViewIds.SAML_WEBVIEW);
        boolean caught = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        idle();
        return caught;
    }

    // J1: a zsa:// preconfig link fills in the user and cloud; the screen goes on to the password step by itself.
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

    // J2 (cloud lookup), J4 (no SAML: password route), J5, J8.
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

    // J9: a One ID company: discovery, sign-in in the WebView, token, MA discovery, AUP, entitlements,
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
}
