package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.bindVpnService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.openPage;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;
import static testsupport.AppTestSupport.resetTunnelFlags;
import static testsupport.AppTestSupport.runVpnStarts;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.secureaccess.MoreFragment;
import app.secureaccess.SecureAccessFragment;
import app.secureaccess.ServiceOptionsFragment;
import app.secureaccess.WebSecurityFragment;

import com.landeto.activities.LoginActivity;
import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.tuninterface.TunnelLibraryStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tunnel.TaskExecutor;

/**
 * The main screen as a user drives it: started from the manifest's launcher intent,
 * against the cloud, tunnel and VPN stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String USER = "anna@acme.example";
    private static final String CLOUD = "zstandin";
    private static final String MA_HOST = "mobile.zstandin.net";

    /** The app binds its background service; it answers over its messenger as on a device. */
    @Before
    public void startTheBackground() throws Exception {
        // The app's singletons keep the stores of the previous test's Application.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, DeviceInfoRetriever.class, TaskExecutor.class);
        bindLandetoService();
    }

    /** What the login screens leave behind: a user registered with web security in the cloud. */
    private static void loggedIn() {
        registerWithWebSecurity(USER, CLOUD, MA_HOST);
        markLoggedInWithWebSecurity();
    }

    private static Intent launcherIntent() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.B);
    }

    private static void tap(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Confirms the last dialog with its OK button (no password, no reason asked). */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ViewIds.d0).performClick();
        idle();
    }

    @Test
    public void launcherSendsAUserWhoIsNotLoggedInToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // An MDM app that opens the app hands its managed configuration over; it is stored for the login.
    @Test
    public void managedConfigFromTheCallerIsStoredBeforeLogin() {
        Intent launch = launcherIntent().putExtra("zcc_managed_config_text",
                "{\"userName\":\"" + USER + "\",\"deviceIdentifier\":\"mdm-device-7\"}");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(USER, DeviceManager.getInstance().getUserName());
        assertEquals("mdm-device-7", DeviceManager.getInstance().getExternalDeviceId());
    }

    @Test
    public void launcherShowsTheServiceBarAndTheSelectedPage() {
        loggedIn();
        MainActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.h0) instanceof ServiceOptionsFragment);
        // Web security is the only service, so its page is the selected one.
        assertTrue(page(activity) instanceof WebSecurityFragment);
    }

    @Test
    public void tappingMoreInTheServiceBarShowsTheMorePage() {
        loggedIn();
        MainActivity activity = open();
        assertTrue(openPage(activity, StringIds.more) instanceof MoreFragment);
    }

    @Test
    public void webSecurityIsTurnedOffAfterConfirmingAndOnWithOneTap() {
        loggedIn();
        MainActivity activity = open();
        tap(activity, ViewIds.D0);
        confirm();
        assertTrue(DeviceManager.getInstance().isWebsecurityTurnedOff());
        tap(activity, ViewIds.D0);
        assertFalse(DeviceManager.getInstance().isWebsecurityTurnedOff());
    }

    @Test
    public void privateAccessIsTurnedOffFromItsPage() {
        loggedIn();
        MainActivity activity = open();
        activity.showFragmentForOption(StringIds.E2);
        idle();
        assertTrue(page(activity) instanceof SecureAccessFragment);
        tap(activity, ViewIds.button_private_access_toggle);
        confirm();
        assertTrue(DeviceManager.getInstance().isPrivateAccessTurnedOff());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn();
        MainActivity activity = open();
        MenuItem logout = new RoboMenuItem(ViewIds.d);
        activity.onOptionsItemSelected(logout);
        String deviceId = SessionPreferences.getInstance().getUserObject().getDeviceId();
        confirm();
        assertFalse(SessionPreferences.getInstance().isLogged());
        // The cloud no longer knows the device once the deregistration has gone out.
        await(() -> AuthLibraryInterface.sendKeepAlive("0", CLOUD, MA_HOST, "{\"device_id\":\"" + deviceId + "\"}", 0, false, 1)
                .contains("not registered"));
    }

    @Test
    public void installCertificateOpensTheRootCertificateDownload() {
        loggedIn();
        MainActivity activity = open();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri cert = Uri.parse("https://downloads.vendor.example/root2048_sha256.crt");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, cert), browser);
        app.secureaccess.InstallCertDialogFragment.newInstance(StringIds.install_certificates)
                .show(activity.getSupportFragmentManager(), "dialog");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.c1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(cert, opened.getData());
    }

    @Test
    public void captivePortalBroadcastIsNotTakenForAKeepAliveResult() {
        loggedIn();
        MainActivity activity = open();
        Intent captive = new Intent("landeto_service_intent").setPackage(activity.getPackageName()).putExtra("result", 8);
        activity.sendBroadcast(captive);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast() == null
                || !ShadowToast.getTextOfLatestToast().equals(activity.getString(StringIds.u3)));
        Intent keepAlive = new Intent("landeto_service_intent").setPackage(activity.getPackageName())
                .putExtra("result", 8).putExtra("success", false);
        activity.sendBroadcast(keepAlive);
        idle();
        assertEquals(activity.getString(StringIds.u3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePolicyNowFetchesThePolicyFromTheCloud() throws Exception {
        loggedIn();
        MainActivity activity = open();
        activity.updatePolicy();
        await(() -> activity.getString(StringIds.w3).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearLogsDeletesTheLogFiles() throws Exception {
        loggedIn();
        MainActivity activity = open();
        java.io.File log = new java.io.File(Application.getLogDir(), "old.log");
        assertTrue(log.createNewFile());
        // Only logs older than two minutes are cleared.
        assertTrue(log.setLastModified(System.currentTimeMillis() - 600000));
        activity.clearLogsAsync();
        await(() -> !log.exists());
    }

    @Test
    public void logLevelChosenOnTheMorePageIsStored() throws Exception {
        loggedIn();
        MainActivity activity = open();
        activity.showFragmentForOption(StringIds.more);
        idle();
        android.widget.Spinner spinner = activity.findViewById(ViewIds.log_mode_spinner);
        spinner.setSelection(1);
        await(() -> SessionPreferences.getInstance().getUserLogMode() == 1);
    }

    @Test
    public void restartTheVpnBringsTheTunnelDownAndUpAgain() throws Exception {
        TunnelLibraryStandIn.reset();
        resetTunnelFlags();
        // LandetoService binds the VPN service by its own intent; the system runs its in-app starts.
        org.robolectric.android.controller.ServiceController<com.landeto.services.VPNServices.LandetoVPNService> vpn = bindVpnService();
        loggedIn();
        MainActivity activity = open();
        // The user allows the VPN connection.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        await(() -> { runVpnStarts(vpn); return TunnelLibraryStandIn.commands().contains("START"); });
        activity.restartService();
        await(() -> { runVpnStarts(vpn); return TunnelLibraryStandIn.commands().contains("SHUTDOWN_TUNNEL")
                && TunnelLibraryStandIn.commands().lastIndexOf("START") > TunnelLibraryStandIn.commands().indexOf("SHUTDOWN_TUNNEL")
                && Application.isTunInterfaceRunning(); });
    }
}
