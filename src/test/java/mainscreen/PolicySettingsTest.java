/*
 * Tests features of the main screen that the company's policy switches on, under Robolectric. Each
 * test first sets the policy for DOMAIN through AuthLibraryStandIn. It then calls open(), which
 * registers, marks the login and launches MainActivity from the launcher intent. After that it
 * clicks views and dialogs and checks what reached ZdxLibraryStandIn, TunnelLibraryStandIn,
 * AuthLibraryStandIn or the system. setUp clears the per-process library state and the app
 * singletons before any policy is set, so no test inherits another's policy. workRunsAtOnce swaps
 * WorkManager's delegate, and tearDown puts back the instance that setUp captured.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.openPage;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.appinfo.AppInfoProvider;
import app.constants.ConnectionState;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.secureaccess.ZdxFragment;
import app.zdx.ZdxWorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landeto.activities.MainActivity;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.tuninterface.TunnelLibraryStandIn;
import com.landeto.zdx.zdxinterface.ZdxLibraryStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import tunnel.TaskExecutor;

/**
 * Main-screen jobs that the company's policy turns on, each set as an administrator
 * would in the cloud stand-in before the user logs in, then run from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicySettingsTest {
    /**
     * Every policy call below is keyed by this domain, and USER is built from it, so the
     * registered user belongs to the domain whose policy was set.
     */
    private static final String DOMAIN = "acme.example";
    private static final String USER = "anna@" + DOMAIN;

    /** A root certificate of the company's own (self-signed, generated for these tests). */
    private static final String ROOT_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBjDCCATOgAwIBAgIUTayXHYCDjBQfJIYw2P3Sm7kkZuEwCgYIKoZIzj0EAwIw\n"
            + "HDEaMBgGA1UEAwwRQWNtZSBFeGFtcGxlIFJvb3QwHhcNMjYxMjE2MTc1MTI1WhcN\n"
            + "MzYxMjEzMTc1MTI1WjAcMRowGAYDVQQDDBFBY21lIEV4YW1wbGUgUm9vdDBZMBMG\n"
            + "ByqGSM49AgEGCCqGSM49AwEHA0IABEmB8wH8F78Q5CsY8W42UlQKCvoocXKqL2mC\n"
            + "iKNidcGmwep0cVSve/QtGkslf45Xe3peWDv1yGmEXYwp0dolwLujUzBRMB0GA1Ud\n"
            + "DgQWBBTvlu3p5rukIpr4mluRnNJxalJK/zAfBgNVHSMEGDAWgBTvlu3p5rukIpr4\n"
            + "mluRnNJxalJK/zAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cAMEQCIGAD\n"
            + "SSHedXX2CPOJsVXoOuNYTVHIWn5sslEhS7AHky0zAiAIr8aj6u6pINnMHiXPbz32\n"
            + "XVboTBv1ICcwas2hBfR/AA==\n-----END CERTIFICATE-----\n";

    /**
     * Holds the WorkManager from before any delegate swap, so tearDown can restore it after a test
     * has called workRunsAtOnce.
     */
    private WorkManagerImpl workManager;

    @Before
    public void setUp() throws Exception {
        // This runs before the test body, so it reads the instance in place before workRunsAtOnce
        // could replace the delegate; that is the instance tearDown restores.
        workManager = WorkManagerImpl.getInstance();
        // The stand-ins keep their state per process: every test starts with an empty cloud and ZDX library.
        AuthLibraryStandIn.reset();
        ZdxLibraryStandIn.reset();
        // Each listed singleton is recreated per test, so session, device and tunnel state from an
        // earlier test cannot leak into this one.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, DeviceInfoRetriever.class, TaskExecutor.class);
        // Called after the resets, so the service is bound while the fresh singletons are in
        // place.
        bindLandetoService();
    }

    @After
    public void tearDown() {
        // Without this, the synchronous delegate from workRunsAtOnce would stay installed for
        // later tests in the same process.
        WorkManagerImpl.setDelegate(workManager);
    }

    /** Logs in with the policy as the administrator left it and opens the main screen from the launcher. */
    private static MainActivity open() {
        // Each test sets its policy before calling open(), so the policy is already in place when
        // this registration runs.
        registerWithWebSecurity(USER, "zstandin", "mobile.zstandin.net");
        markLoggedInWithWebSecurity();
        // As the login screens leave it: ZDX on when the user is entitled.
        DeviceManager.getInstance().setZdxEnabled(AppInfoProvider.getInstance().getApplicationInfo().companyObject.isZdxEnabledForUser());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so MainActivity starts as it would from the launcher;
        // setup() drives it through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Drains the main looper, so work the activity posted at startup has finished before the
        // test touches the screen.
        idle();
        return activity;
    }

    /** The row of a list on the page whose label is the given text, as laid out on the screen. */
    private static View row(MainActivity activity, int listId, int label) {
        // Only the children that are currently attached are searched, so a row scrolled out of the
        // RecyclerView's layout would not be found.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(ViewIds.textViewDescription);
            // Matches on exact text equality between the row's textViewDescription and the
            // resolved string of the label resource.
            if (title.getText().toString().equals(activity.getString(label))) return list.getChildAt(i);
        }
        // The test fails here, with the label's text, when no laid-out row carries that label.
        throw new AssertionError("no row " + activity.getString(label));
    }

    /** Runs a confirmation dialog's confirm button. */
    private static void confirmWith(int buttonId) {
        // Acts on the most recently shown dialog, so this must be called right after the action
        // that opens the confirmation.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // Lets any work the confirm button posts run before the caller checks the result.
        idle();
    }

    /** WorkManager as the app process has it, running its work at once (the OS's part, as in BackgroundJobsTest). */
    private static void workRunsAtOnce() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both executors run each task inline on the calling thread, so enqueued work completes
        // before enqueue returns. The process name matches the app package, so this process counts
        // as WorkManager's default process.
        Configuration config = new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    private static void type(Dialog dialog, int field, String text) {
        EditText edit = dialog.findViewById(field);
        // Checks visibility first, so a field that the policy hides fails the test instead of
        // silently taking text.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(text);
    }

    @Test
    public void turningWebSecurityOffAsksForThePasswordAndAReasonAndTellsTheCloud() throws Exception {
        // The password and the reason are both required for DOMAIN, so the dialog must show both
        // fields.
        AuthLibraryStandIn.requireServicePassword(DOMAIN, "let-me-off");
        AuthLibraryStandIn.requireDisableReason(DOMAIN);
        MainActivity activity = open();
        activity.findViewById(ViewIds.D0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first attempt uses a password other than the required "let-me-off", so the confirm
        // click below must leave web security on.
        type(dialog, ViewIds.m0, "wrong");
        type(dialog, ViewIds.r0, "slow video call");
        dialog.findViewById(ViewIds.d0).performClick();
        assertFalse(DeviceManager.getInstance().isWebsecurityTurnedOff());
        // Only the password is retyped, and the reason entered earlier is still in its field for
        // the second attempt.
        type(dialog, ViewIds.m0, "let-me-off");
        dialog.findViewById(ViewIds.d0).performClick();
        idle();
        assertTrue(DeviceManager.getInstance().isWebsecurityTurnedOff());
        // The update to the cloud is sent asynchronously, so the test waits for it before reading
        // the first message received.
        await(() -> !AuthLibraryStandIn.updateServicesReceived().isEmpty());
        JsonObject sent = JsonParser.parseString(AuthLibraryStandIn.updateServicesReceived().get(0)).getAsJsonObject();
        // Both the service id and the reason are read from the JSON body that AuthLibraryStandIn
        // recorded.
        assertEquals("1", sent.get("serviceId").getAsString());
        assertEquals("slow video call", sent.get("reason").getAsString());
    }

    @Test
    public void digitalExperienceIsTurnedOffOnAndRestartedFromItsPage() {
        // The user is entitled to ZDX, which open() copies into DeviceManager, and the rectify
        // utilities are turned on.
        AuthLibraryStandIn.entitleZdx(DOMAIN);
        AuthLibraryStandIn.enableRectifyUtils(DOMAIN);
        // Installed before open(), so any WorkManager work that the login or startZdx enqueues
        // runs at once.
        workRunsAtOnce();
        // The network is up and validated, which a restart needs.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The validated capabilities are attached to the active network reported by the shadow
        // ConnectivityManager.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        MainActivity activity = open();
        // ZDX running, as the device's boot starts it for an entitled user.
        ZdxWorkManager.startZdx();
        idle();
        // The page opened from this string must be the ZDX fragment, or the clicks below would act
        // on another page.
        assertTrue(openPage(activity, StringIds.a0) instanceof ZdxFragment);
        // The first click is confirmed through a dialog. The second click at the next step needs
        // no confirmation and turns ZDX back on, which the state check that follows confirms.
        activity.findViewById(ViewIds.D0).performClick();
        idle();
        confirmWith(ViewIds.d0);
        activity.findViewById(ViewIds.D0).performClick();
        idle();
        assertEquals(ConnectionState.ON, ConnectionState.fromCode(ZdxLibraryStandIn.serviceState()));
        // After ZDX is back on, the labelled row in list a1 is tapped and its confirmation dialog
        // is accepted.
        row(activity, ViewIds.a1, StringIds.t2).performClick();
        idle();
        confirmWith(ViewIds.tvConfirm);
        // On, off, on again, then the restart: a stop and a start.
        assertEquals(Arrays.asList("START", "STOP", "START", "STOP", "START"), ZdxLibraryStandIn.commands().stream()
                .filter(command -> command.equals("START") || command.equals("STOP")).collect(Collectors.toList()));
    }

    @Test
    public void digitalExperienceDataIsClearedFromItsPage() throws Exception {
        // Only the ZDX entitlement is set here; clearing data does not need the rectify utilities.
        AuthLibraryStandIn.entitleZdx(DOMAIN);
        MainActivity activity = open();
        openPage(activity, StringIds.a0);
        row(activity, ViewIds.a1, StringIds.F).performClick();
        idle();
        confirmWith(ViewIds.tvConfirm);
        // The toast appears asynchronously, so the test polls until the latest toast shows the
        // cleared-data message.
        await(() -> activity.getString(StringIds.zdx_data_cleared).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void packetCaptureIsStartedAndStoppedFromTheMorePage() throws Exception {
        // Packet capture is allowed by policy, and the tunnel library is reset here because setUp
        // does not reset it.
        AuthLibraryStandIn.allowPacketCapture(DOMAIN);
        TunnelLibraryStandIn.reset();
        MainActivity activity = open();
        openPage(activity, StringIds.more);
        View capture = activity.findViewById(ViewIds.packet_capture_switch);
        // isShown checks that the switch is visible together with all its ancestors, so the policy
        // must really expose it on the More page.
        assertTrue(capture.isShown());
        // Each click is followed by a wait, because the commands reach TunnelLibraryStandIn
        // asynchronously.
        capture.performClick();
        await(() -> TunnelLibraryStandIn.commands().contains("START_PACKET_CAPTURE"));
        capture.performClick();
        await(() -> TunnelLibraryStandIn.commands().contains("STOP_PACKET_CAPTURE"));
        // After the stop, DeviceManager must record packet capture as off.
        assertFalse(DeviceManager.getInstance().isPacketCaptureEnabled());
    }

    @Test
    public void theCompanysRootCertificateIsOfferedForInstalling() {
        // The whole PEM text, header lines included, is Base64-encoded as UTF-8 bytes before it is
        // handed to the policy.
        AuthLibraryStandIn.useCustomRootCert(DOMAIN, Base64.getEncoder().encodeToString(ROOT_CERT.getBytes(StandardCharsets.UTF_8)));
        MainActivity activity = open();
        openPage(activity, StringIds.more);
        RecyclerView support = activity.findViewById(ViewIds.support_recycler);
        // The first row of the support list is tapped, and a button in the dialog that opens is
        // then clicked.
        support.getChildAt(0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.D).performClick();
        idle();
        // The latest dialog is now the AlertDialog that offers the install, and it must be
        // showing.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer must start the system security settings screen.
        assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
