/*
 * Tests the web-security status page over a running tunnel whose network is set through
 * TunnelLibraryStandIn.setNetwork. pageOn sets the network before login so the tunnel reports it
 * from the start. It launches MainActivity, grants the VPN consent and polls until text view F0
 * shows the string expected for that network. The tests then tap views on the page and check the
 * URL started, the visibility of a status icon, or a help dialog. The status poll thread and the
 * tunnel library are reset after each test because they outlive the activity.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.bindVpnService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;
import static testsupport.AppTestSupport.resetTunnelFlags;
import static testsupport.AppTestSupport.runVpnStarts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.MainActivity;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.tuninterface.TunnelLibraryStandIn;
import com.landeto.tuninterface.TunnelLibraryStandIn.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import tunnel.TaskExecutor;

/** The web-security page over a running tunnel whose network the host sets. */
@RunWith(RobolectricTestRunner.class)
public class TunnelConditionsTest {
    private static final String CLOUD = "zstandin";

    @Before
    public void startTheBackground() throws Exception {
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, DeviceInfoRetriever.class, TaskExecutor.class);
        bindLandetoService();
        AuthLibraryStandIn.reset();
        TunnelLibraryStandIn.reset();
        resetTunnelFlags();
    }

    /** The status poll outlives the activity; later tests must not see this tunnel. */
    @After
    public void endTheTunnel() {
        TunnelStatusPoller.getInstance().stopStatusThread();
        TunnelLibraryStandIn.reset();
    }

    /** A logged-in user allows the VPN; the page shows the state that the tunnel reports on the given network. */
    private static MainActivity pageOn(Network network) throws Exception {
        ServiceController<LandetoVPNService> vpn = bindVpnService();
        // Set before the tunnel starts, so the first status that the page shows already reflects
        // this network.
        TunnelLibraryStandIn.setNetwork(network);
        registerWithWebSecurity("anna@acme.example", CLOUD, "mobile." + CLOUD + ".net");
        markLoggedInWithWebSecurity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Answers the pending startActivityForResult with RESULT_OK, which is the user allowing
        // the VPN.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The expected text is one string for CAPTIVE_PORTAL and another for every other network.
        String shown = activity.getString(network == Network.CAPTIVE_PORTAL ? StringIds.w : StringIds.V3);
        // The system runs the app's VPN starts; the page follows the tunnel's status poll (every 5 s).
        await(() -> {
            runVpnStarts(vpn);
            return shown.contentEquals(((TextView) activity.findViewById(ViewIds.F0)).getText());
        }, 200, 50);
        return activity;
    }

    @Test
    public void captivePortalTappedOpensTheNetworkCheckPage() throws Exception {
        MainActivity activity = pageOn(Network.CAPTIVE_PORTAL);
        activity.findViewById(ViewIds.D0).performClick();
        // The company's policy leaves the captive-detection URL empty, so the cloud's default is opened.
        assertEquals("http://gateway." + CLOUD + ".net/generate_204", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusIconHiddenForTheCaptivePortalShowsAgainOnceItIsPassed() throws Exception {
        MainActivity activity = pageOn(Network.CAPTIVE_PORTAL);
        // While the captive portal is in the way, view M must be gone.
        assertEquals(View.GONE, activity.findViewById(ViewIds.M).getVisibility());
        // Switching the network to OPEN changes what the status poll reports next, so the test
        // waits for the ON text before checking the icon.
        TunnelLibraryStandIn.setNetwork(Network.OPEN);
        String on = activity.getString(StringIds.ON_STATUS);
        await(() -> on.contentEquals(((TextView) activity.findViewById(ViewIds.F0)).getText()), 200, 50);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.M).getVisibility());
    }

    @Test
    public void serverDownHelpExplainsItAndLinksToItsOwnAnchor() throws Exception {
        MainActivity activity = pageOn(Network.SERVER_DOWN);
        // Opens the help dialog for the server-down state; its text view J must show the string
        // W3.
        activity.findViewById(ViewIds.P).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(StringIds.W3), ((TextView) dialog.findViewById(ViewIds.J)).getText().toString());
        // The link in the dialog must open the help page at its server-error anchor.
        dialog.findViewById(ViewIds.Q).performClick();
        assertEquals("https://help.landeto.com/client-connector/landeto-client-connector-connection-status-errors#server_error",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
