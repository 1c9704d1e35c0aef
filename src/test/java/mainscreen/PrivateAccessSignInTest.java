/*
 * Tests the private access (ZPA) sign-in while a tunnel is running. signedInPrivateAccessPage
 * drives a full password login, including the identity-provider web view, and launches
 * MainActivity. It grants the VPN consent and keeps running VPN starts until the page reports that
 * authentication has finished. Each test then lapses the sign-in with
 * TunnelLibraryStandIn.expireZpaSaml and checks the warning row, the ReauthActivity it opens, the
 * TLS handling there, the reauthenticate shortcut and the repeating reminder alarm. setUp and
 * tearDown reset the shared singletons, the libraries, the tunnel flags and RxJava's IO scheduler
 * around each test.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.bindVpnService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.navigate;
import static testsupport.AppTestSupport.openPage;
import static testsupport.AppTestSupport.publishedShortcut;
import static testsupport.AppTestSupport.resetSingletons;
import static testsupport.AppTestSupport.resetTunnelFlags;
import static testsupport.AppTestSupport.runVpnStarts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.IDPAuthActivity;
import com.landeto.activities.LoginActivity;
import com.landeto.activities.MainActivity;
import com.landeto.activities.ReauthActivity;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.receivers.ReauthNotificationTimerReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.tuninterface.TunnelLibraryStandIn;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import tunnel.TaskExecutor;

/**
 * The private access sign-in lapsing on a running tunnel: the page's row and the
 * re-authentication it opens, also when the renewed sign-in lapses, and the policy's reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAccessSignInTest {
    private static final String DOMAIN = "acme.example";
    private static final String USER = "anna@" + DOMAIN;
    /** Self-signed, under the name of the app's trusted issuer; no CA on the device signed it. */
    private static final String ISSUER_NAME_ONLY_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBizCCATGgAwIBAgIUbS6BObEctONvKuU/MXeAgKDPcP8wCgYIKoZIzj0EAwIw\n"
            + "GjEYMBYGA1UEAwwPTGFuZGV0byBSb290IENBMCAXDTI2MTIxNzEyNTUyOVoYDzIw\n"
            + "NTEwODA4MTI1NTI5WjAaMRgwFgYDVQQDDA9MYW5kZXRvIFJvb3QgQ0EwWTATBgcq\n"
            + "hkjOPQIBBggqhkjOPQMBBwNCAATGvNtp2VlDzo5oEGKykWeUPWuWVNyqaH5u+MG/\n"
            + "m9SxDd+gqXmag6M1uL5WGR39byakr+OdHjWs/YedpJ8sgbnDo1MwUTAdBgNVHQ4E\n"
            + "FgQUUbzttX2w+H1fU72he9IBBsO4m5YwHwYDVR0jBBgwFoAUUbzttX2w+H1fU72h\n"
            + "e9IBBsO4m5YwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiEA5ZFs\n"
            + "o6M6sDBX5k/NrhLL2da9By/gp+qsof6LPajupu8CIA+8Vv72iYeuRdcN6oCUHRtv\n"
            + "SyiwdFzoLj4YexYVKx8I\n"
            + "-----END CERTIFICATE-----\n";

    @Before
    public void setUp() throws Exception {
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, DeviceInfoRetriever.class, TaskExecutor.class);
        AuthLibraryStandIn.reset();
        TunnelLibraryStandIn.reset();
        resetTunnelFlags();
        // Clears any reminder timer that AppNotificationManager still holds, so the alarm scan in
        // a test only sees what that test scheduled.
        AppNotificationManager.cancelReauthTimer();
        bindLandetoService();
        // Granting POST_NOTIFICATIONS lets the reminder post its notification on Android versions
        // that require this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Routes every IO scheduler onto trampoline, so Rx work runs on the subscribing thread and
        // idle and await see its results without background threads.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers, so other test classes do not inherit the
        // trampoline.
        RxJavaPlugins.reset();
        // Stops the status poll thread, which would otherwise keep polling TunnelLibraryStandIn
        // into the next test.
        TunnelStatusPoller.getInstance().stopStatusThread();
        TunnelLibraryStandIn.reset();
    }

    /**
     * A password login with private access, as the administrator set it up; the user then opens the
     * app, allows the VPN and goes to the Private Access page, where the tunnel reports the sign-in.
     */
    private static MainActivity signedInPrivateAccessPage() throws Exception {
        AuthLibraryStandIn.entitleZpa(DOMAIN);
        // A reminder interval of 30, which the reminder test checks as
        // TimeUnit.MINUTES.toMillis(30), that is 1,800,000 ms.
        AuthLibraryStandIn.setZpaReauthReminder(DOMAIN, 30);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The VPN service is bound before login, so its controller can later run the start
        // requests the app makes.
        ServiceController<LandetoVPNService> vpn = bindVpnService();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.username_field)).setText(USER);
        // The first click submits only the username, and the password field is filled for the
        // second click.
        login.findViewById(ViewIds.login_button).performClick();
        idle();
        ((EditText) login.findViewById(ViewIds.password_field)).setText("secret");
        login.findViewById(ViewIds.login_button).performClick();
        idle();
        // IDPAuthActivity is built from the intent that LoginActivity started, so it receives that
        // intent's extras.
        IDPAuthActivity zpaSignIn = Robolectric.buildActivity(IDPAuthActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // navigate must return true for the redirect to the test page carrying the user, or the
        // sign-in did not complete.
        assertTrue(navigate(zpaSignIn.findViewById(ViewIds.SAML_WEBVIEW), "https://mobile.zstandin.net/test.html?user=" + USER));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        // Answers MainActivity's pending startActivityForResult with RESULT_OK, which is the user
        // allowing the VPN.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        openPage(activity, StringIds.E2);
        TextView auth = activity.findViewById(ViewIds.text_view_auth_status);
        await(() -> {
            // Each poll round also runs any pending VPN starts, so the tunnel comes up while the
            // test waits for the status text.
            runVpnStarts(vpn);
            return activity.getString(StringIds.authentication_finished).contentEquals(auth.getText());
        }, 200, 50);
        return activity;
    }

    @Test
    public void afterTheSignInLapsesThePagesRowRenewsIt() throws Exception {
        MainActivity activity = signedInPrivateAccessPage();
        // Lapses the sign-in inside TunnelLibraryStandIn, which the page learns about through the
        // status poll, hence the wait for the row.
        TunnelLibraryStandIn.expireZpaSaml();
        View row = activity.findViewById(ViewIds.system_authentication_warning);
        await(() -> row.isShown(), 200, 50);
        row.performClick();
        // ReauthActivity is built from the intent that the row's click started.
        ReauthActivity screen = Robolectric.buildActivity(ReauthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(ViewIds.saml_web_view);
        Uri authPage = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The authentication page that ReauthActivity loaded must carry the user's domain as a
        // query parameter.
        assertEquals(DOMAIN, authPage.getQueryParameter("domain"));
        // An untrusted certificate that only names the trusted issuer doesn't get the page loaded.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(ISSUER_NAME_ONLY_CERT.getBytes(StandardCharsets.US_ASCII)));
        // A one-element array, so the anonymous handler can record a call that the test reads
        // afterwards.
        boolean[] proceeded = {false};
        // The handler only overrides proceed; the test calls the web view client's SSL error
        // callback directly with an SSL_UNTRUSTED error.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(cert), authPage.toString()));
        assertFalse(proceeded[0]);

        // Navigates to the redrurl from the authentication page with the user appended, which must
        // complete the renewal.
        assertTrue(navigate(page, authPage.getQueryParameter("redrurl") + "?user=" + USER));
        await(() -> TunnelLibraryStandIn.commands().contains("UPDATE_ZPA_SAML"));
        // After the renewal reaches the tunnel as UPDATE_ZPA_SAML, the reauthentication screen
        // must be finishing.
        assertTrue(screen.isFinishing());
        // Both the warning row and the published shortcut "shortcut_id_reauthenticate" must go
        // away once the sign-in is renewed.
        await(() -> !row.isShown() && publishedShortcut("shortcut_id_reauthenticate") == null, 200, 50);

        // The renewed sign-in lapses too: the row and the shortcut come back.
        TunnelLibraryStandIn.expireZpaSaml();
        await(() -> row.isShown() && publishedShortcut("shortcut_id_reauthenticate") != null, 200, 50);
    }

    @Test
    public void theLapsedSignInIsRemindedAtThePolicysInterval() throws Exception {
        MainActivity activity = signedInPrivateAccessPage();
        TunnelLibraryStandIn.expireZpaSaml();
        // Lets the app react to the lapse and schedule its reminder alarm before the alarms are
        // read.
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Skips every alarm whose PendingIntent does not target
            // ReauthNotificationTimerReceiver.
            if (!ReauthNotificationTimerReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) continue;
            // The repeat interval must be the 30 minutes set by the policy, which is 1,800,000 ms.
            assertEquals(TimeUnit.MINUTES.toMillis(30), alarm.interval);
            // Fires the alarm's PendingIntent by hand and then idles, so the receiver runs and
            // posts its notification.
            alarm.operation.send();
            idle();
            // Beside the VPN's own notification.
            assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().stream().anyMatch(shown -> activity.getString(StringIds.zpaReauthRequired)
                            .equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            // Only the first matching alarm is checked; the test fails below if no alarm targets
            // the receiver.
            return;
        }
        throw new AssertionError("no reminder");
    }
}
