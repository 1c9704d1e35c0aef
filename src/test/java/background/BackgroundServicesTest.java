/*
 * Robolectric tests that drive the app's two services and its receivers as Android would. Setup
 * resets singletons and flags, registers and logs in a web-security user, and routes binds to each
 * service's own binder. settle() repeatedly drains the main looper, waits for the tunnel executor,
 * and replays recorded service starts into onStartCommand; command() sends the hub a Messenger
 * message. The results are read from TunnelLibraryStandIn, VpnDeviceStandIn, AuthLibraryStandIn,
 * the alarm shadow and the content provider.
 */
package background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;
import static testsupport.AppTestSupport.resetTunnelFlags;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;

import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.MessengerObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.receivers.PostureCheckReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.services.messengerservices.LandetoService;
import com.landeto.tuninterface.TunnelLibraryStandIn;
import com.landeto.zdx.zdxinterface.ZdxLibraryStandIn;

import app.appinfo.AppInfoProvider;
import app.constants.ServiceEvent;
import app.device.DeviceInfoRetriever;
import app.dns.MessagingPackageFinder;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import tunnel.TaskExecutor;
import tunnel.TunnelIntManager;
import vpndevice.VpnDeviceStandIn;

/**
 * The background jobs through the app's own classes, started the way Android starts
 * them, against the cloud, tunnel, ZDX and VPN device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private static final String USER = "bea@acme.example";
    private static final String CLOUD = "zstandin";
    private static final String MA_HOST = "mobile.zstandin.net";

    private android.app.Application app;
    private ServiceController<LandetoService> hub;
    private ServiceController<LandetoVPNService> vpn;
    /**
     * Raised before each replayed start, so every onStartCommand gets a new, increasing id.
     */
    private int startId;

    /** A user registered with web security, and both services bindable as on a device. */
    @Before
    public void loggedInWebSecurityUser() throws Exception {
        // The app's singletons and process flags keep the previous test's Application.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, DeviceInfoRetriever.class, TaskExecutor.class);
        // Process-wide flags outlive the Application and would otherwise carry the previous test's
        // tunnel and launch state.
        resetTunnelFlags();
        Application.setVpnServiceLaunchInProgress(false);
        Application.setVpnStartPrompted(false);
        // Cancels the periodic posture alarm, so fireAlarm only finds alarms scheduled in this
        // test.
        PostureCheckReceiver.cancelPeriodicCheck();
        TunnelLibraryStandIn.reset();
        ZdxLibraryStandIn.reset();
        VpnDeviceStandIn.reset();
        AuthLibraryStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // Every device has one; the tunnel is created for the UDID derived from it.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");

        // Registration comes before the services are created, so their onCreate sees a registered
        // user.
        registerWithWebSecurity(USER, CLOUD, MA_HOST);
        // create() runs only onCreate; onStartCommand runs later, when settle replays a recorded
        // start.
        hub = Robolectric.buildService(LandetoService.class).create();
        vpn = Robolectric.buildService(LandetoVPNService.class).create();
        // Each service answers a bind with its own binder, as the system routes it by component.
        for (ServiceController<?> service : Arrays.asList(hub, vpn)) {
            Intent bind = new Intent(app, service.get().getClass());
            // From now on, bindService with this intent connects to this same service instance's
            // binder, not a new one.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        }
        markLoggedInWithWebSecurity();

    }

    /**
     * Lets the device run: the main looper, the tunnel's executor, and the service starts the app
     * asked for (Robolectric records startForegroundService; the system would run onStartCommand).
     */
    private void settle() throws InterruptedException {
        // A step in one stage can queue work for another: the looper posts to the executor, the
        // executor starts a service, and the service posts to the looper. Repeating the full cycle
        // six times lets such chains finish.
        for (int round = 0; round < 6; round++) {
            idle();
            CountDownLatch done = new CountDownLatch(1);
            // A countdown queued behind all earlier tunnel tasks completes only after they have
            // run. The five-second wait fails the test instead of hanging.
            TunnelIntManager.runOnExecutor(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            Intent started;
            // Drains every recorded start, including ones added by this round's replays.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric lists bindService intents here too; the app starts the VPN service only with "ZTStart".
                if (LandetoVPNService.class.getName().equals(started.getComponent().getClassName()) && started.hasExtra("ZTStart")) {
                    // VPN-service entries without the "ZTStart" extra are bind intents and are
                    // skipped.
                    vpn.withIntent(started).startCommand(0, ++startId);
                } else if (LandetoService.class.getName().equals(started.getComponent().getClassName())) {
                    hub.withIntent(started).startCommand(0, ++startId);
                }
            }
        }
    }

    /** A client's command to LandetoService, as ServiceIntentManager sends it. */
    private void command(ServiceEvent event) throws Exception {
        Message msg = Message.obtain(null, 3, 0, 0);
        msg.obj = new MessengerObject(event);
        // The message goes through the binder the hub's onBind returns, so it arrives through the
        // service's handler as a client's message would. settle then lets the resulting work
        // finish.
        new Messenger(hub.get().onBind(new Intent(app, LandetoService.class))).send(msg);
        settle();
    }

    /** The interface is up on the tunnel's descriptor, with the routes the tunnel asked for. */
    private static VpnDeviceStandIn.Interface assertVpnUpWithTunnelRoutes() {
        VpnDeviceStandIn.Interface tun = VpnDeviceStandIn.interfaceUp();
        assertNotNull(tun);
        // Web security takes all traffic.
        assertEquals(new HashSet<>(Arrays.asList("0.0.0.0/0", "0:0:0:0:0:0:0:0/0")), new HashSet<>(tun.routes));
        // A non-negative descriptor means the tunnel was handed the interface; after a stop it is
        // back to -1.
        assertTrue(TunnelLibraryStandIn.descriptor() >= 0);
        assertTrue(Application.isTunInterfaceRunning());
        return tun;
    }

    @Test
    public void startBringsTheTunnelUpWithItsRoutesAndStopBringsItDown() throws Exception {
        command(ServiceEvent.INIT_VPN);
        command(ServiceEvent.START_SERVICE);
        assertVpnUpWithTunnelRoutes();
        // The exact list shows that INIT and START each reached the tunnel once, in that order,
        // and nothing else did.
        assertEquals(Arrays.asList("INIT", "START"), TunnelLibraryStandIn.commands());

        command(ServiceEvent.STOP_SERVICE);
        assertNull(VpnDeviceStandIn.interfaceUp());
        assertTrue(TunnelLibraryStandIn.commands().contains("SHUTDOWN_TUNNEL"));
        assertEquals(-1, TunnelLibraryStandIn.descriptor());
        assertFalse(Application.isTunInterfaceRunning());
    }

    @Test
    public void bootAndPackageReplacedRestartTheVpnForALoggedInUser() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertVpnUpWithTunnelRoutes();

        // setPackage limits delivery to this app's receivers, as the system does for this
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        settle();
        assertVpnUpWithTunnelRoutes();
        // The update resets the policy versions; its keep-alive downloads the policy again.
        String deviceId = SessionPreferences.getInstance().getUserObject().getDeviceId();
        // One keep-alive for the device and a stored policy version above zero show that the
        // policy was fetched again after the update.
        await(() -> AuthLibraryStandIn.keepAlivesOf(deviceId) == 1 && SessionPreferences.getInstance().getOldPolicyVersion() > 0, 400, 10);
    }

    @Test
    public void anInstalledBypassAppIsTakenOutOfTheVpn() throws Exception {
        String pkg = "com.example.bypassed";
        ServiceIntentManager.getInstance().startVpnService();
        settle();
        // The administrator lists the app; the next keep-alive brings the new policy.
        AuthLibraryStandIn.bypassApps("acme.example", pkg);
        fireAlarm(KeepAliveReceiver.class);
        await(() -> SessionPreferences.getInstance().getByPassAndroidApps().contains(pkg), 400, 10);
        settle();
        // The app is on the bypass list but not installed yet, so nothing is taken out of the VPN.
        assertTrue(assertVpnUpWithTunnelRoutes().disallowedApplications.isEmpty());

        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The package: data URI names the added app, as the system's broadcast does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        settle();
        // After the install, the rebuilt interface disallows exactly that one package.
        assertEquals(Collections.singletonList(pkg), assertVpnUpWithTunnelRoutes().disallowedApplications);
    }

    // The policy's MMS bypass takes out the apps that request SMS or MMS permissions.
    @Test
    public void messagingAppsAreTheOnesThatRequestSmsPermissions() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.example.sms";
        messenger.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.SEND_SMS"};
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(messenger);
        shadowOf(app.getPackageManager()).installPackage(browser);

        // Only the package that requests SEND_SMS is returned; INTERNET alone does not count.
        assertEquals(Collections.singleton("com.example.sms"), MessagingPackageFinder.getMessagingPackages(app));
    }

    /** Fires the service's pending alarm for this receiver, as the alarm manager does when it is due. */
    private void fireAlarm(Class<?> receiver) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sends the first matching alarm only, then returns. Throwing when none matches makes a
        // test fail if the app never scheduled that receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (receiver.getName().equals(intent.getComponent().getClassName())) {
                alarm.operation.send();
                idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    @Test
    public void theServiceAlarmsSendAKeepAliveAndRunAPostureCheck() throws Exception {
        // A file-path posture (type 2) on a file that exists on this device.
        String udid = DeviceInfoRetriever.getInstance().getDeviceObject().getUdid();
        // The path is the app's files directory, which exists, so the check is expected to pass
        // with the true result awaited below.
        PostureProfileObject profile = new PostureProfileObject(udid, 7, "corp-file", 2, null,
                Collections.singletonList(app.getFilesDir().getAbsolutePath()), false, false, null, null);
        SessionPreferences.getInstance().setPostureProfileObjectsAsString(new Gson().toJson(Collections.singletonList(profile)));
        ApplicationInfoObject info = AppInfoProvider.getInstance().getApplicationInfo();
        // Emptying the stored results means the await can only succeed once the fired check writes
        // its own.
        info.postureProfileTunnelObjects = new ArrayList<>();
        AppInfoProvider.getInstance().saveApplicationInfo(info);

        fireAlarm(PostureCheckReceiver.class);
        // The expected entry carries the same name, UDID and number as the profile, plus true for
        // the passed check.
        await(() -> Collections.singletonList(new PostureProfileTunnelObject("corp-file", udid, 7, true))
                .equals(AppInfoProvider.getInstance().getApplicationInfo().postureProfileTunnelObjects), 400, 10);

        String deviceId = SessionPreferences.getInstance().getUserObject().getDeviceId();
        fireAlarm(KeepAliveReceiver.class);
        // Exactly one keep-alive shows that the alarm fired once and the setup sent none.
        await(() -> AuthLibraryStandIn.keepAlivesOf(deviceId) == 1, 400, 10);
    }

    @Test
    public void theProviderServesALogBundleTheTunnelStatusAndCpuStats() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The provider's authority is the package name followed by ".zapp_content_provider"; each
        // path selects one item.
        String base = "content://" + app.getPackageName() + ".zapp_content_provider/";
        try (InputStream in = resolver.openInputStream(Uri.parse(base + "zip_log_file"));
             ZipInputStream zip = new ZipInputStream(in)) {
            // A first entry shows that the bundle is a readable zip holding at least one file.
            assertNotNull(zip.getNextEntry());
        }
        try (Cursor status = resolver.query(Uri.parse(base + "tunnel_status"), null, null, null, null)) {
            assertTrue(status.moveToFirst());
            // The status text must be three words separated by single spaces.
            assertEquals(3, status.getString(status.getColumnIndexOrThrow("Status")).split(" ").length);
        }
        try (Cursor cpu = resolver.query(Uri.parse(base + "cpu_stats"), null, null, null, null)) {
            assertTrue(cpu.moveToFirst());
            assertNotNull(cpu.getString(cpu.getColumnIndexOrThrow("Status")));
        }
    }
}
