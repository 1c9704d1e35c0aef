package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.AppInfoProvider;
import app.auth.AupManager;
import app.auth.LoginManager;
import app.auth.PolicyManager;
import app.constants.PolicyDownloadType;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.resourceids.ViewIds;

import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceLoginContract;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.services.messengerservices.LandetoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tunnel.TunnelIntManager;

/** Steps the app tests share. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Drops the process-wide instances: the app's singletons outlive the Application of an earlier test in this JVM. */
    public static void resetSingletons(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Clears the process-wide tunnel flags that an earlier test's VPN start or tunnel left set. */
    public static void resetTunnelFlags() {
        Application.setNativeTunnelRunning(false);
        Application.setTunnelRunning(false);
        Application.setTunnelFd(-1);
        Application.setVpnServiceRunning(false);
        Application.setVpnServiceLaunchInProgress(false);
    }

    /** The page in a WebView navigating to a URL, as a redirect does; true when the app's client catches it. */
    public static boolean navigate(WebView page, String url) {
        boolean caught = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        idle();
        return caught;
    }

    /**
     * Runs the in-app VPN starts that the app asked the system for, once the tunnel's queued commands
     * (the INIT before a start) have run: the VPN service reads the tunnel's info as it starts.
     */
    public static void runVpnStarts(ServiceController<LandetoVPNService> vpn) {
        CountDownLatch done = new CountDownLatch(1);
        TunnelIntManager.runOnExecutor(done::countDown);
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.hasExtra("ZTStart")) vpn.withIntent(started).startCommand(0, 1);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 300, 50);
    }

    public static void await(BooleanSupplier condition, int rounds, long sleepMillis) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            Thread.sleep(sleepMillis);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app binds its background service; it answers over its messenger as on a device. */
    public static void bindLandetoService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        LandetoService service = Robolectric.setupService(LandetoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LandetoService.class),
                service.onBind(new Intent(app, LandetoService.class)));
    }

    /**
     * The VPN service as the system binds it for the app, on a device with an Android id (the tunnel is
     * created for the UDID derived from it); the caller runs its in-app starts (runVpnStarts).
     */
    public static ServiceController<LandetoVPNService> bindVpnService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        ServiceController<LandetoVPNService> vpn = Robolectric.buildService(LandetoVPNService.class).create();
        Intent bind = new Intent(app, LandetoVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), vpn.get().onBind(bind));
        return vpn;
    }

    /** Opens a page from the service bar at the top of the main screen; the page shown. */
    public static Fragment openPage(MainActivity activity, int label) {
        RecyclerView options = activity.findViewById(ViewIds.options_recycler);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView name = options.getChildAt(i).findViewById(ViewIds.optionLabel);
            if (name.getText().toString().equals(activity.getString(label))) options.getChildAt(i).performClick();
        }
        idle();
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.B);
    }

    /** The intent of a shortcut the app published, as the launcher starts it; null when none has the id. */
    public static Intent publishedShortcut(String id) {
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication())) {
            if (shortcut.getId().equals(id)) return shortcut.getIntent();
        }
        return null;
    }

    /** AUP, password login and registration with web security with the login's cookie, as the login screens send them. */
    public static void registerWithWebSecurity(String user, String cloud, String maHost) {
        SessionPreferences session = SessionPreferences.getInstance();
        session.setCloudName(cloud);
        session.setMaHostName(maHost);
        session.setUserNameAndEmail(user, user);
        assertTrue(new AupManager(new DeviceLoginContract(user, null), cloud, maHost).execute().isSuccess());
        LoginRequestContract login = new LoginRequestContract();
        login.userName = user;
        login.password = "secret";
        login.cloudName = cloud;
        assertTrue(new LoginManager(login).execute().isSuccess());
        String body = "{\"login_name\":\"" + user + "\",\"udid\":\"" + DeviceInfoRetriever.getInstance().getDeviceObject().getUdid()
                + "\",\"smcaRegistrationCookie\":\"" + AppInfoProvider.getInstance().getApplicationInfo().smcaInfoObject.getCookie() + "\"}";
        ServerResponseObject registered = new PolicyManager(true, false).handlePolicyResponse(
                AuthLibraryInterface.registerWithZIA(cloud, maHost, body, 0), PolicyDownloadType._ALL);
        assertTrue(registered.isSuccess());
    }

    /** What the login screens leave once registered: web security on, the user logged in. */
    public static void markLoggedInWithWebSecurity() {
        DeviceManager.getInstance().setZiaEnabled(true);
        SessionPreferences.getInstance().setLogged(true);
    }
}
