/*
 * Robolectric tests check the app's startup from the manifest, how a network change is recorded,
 * and that several pairs of Application flag methods share state. The startup test joins the auth
 * library thread before checking that initialisation finished and that the log directory exists.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.device.NetworkConfigUtil;
import app.network2.NetworkMonitor;

import com.landeto.application.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // Application.getInstance must return the very object Robolectric created from the
        // manifest.
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        // Initialisation runs on a separate thread, and joining it first makes the isInitComplete
        // check deterministic.
        Application.joinAuthLibThread();
        assertTrue(Application.isInitComplete());
        assertTrue(new File(Application.getLogDir()).isDirectory());
        // The custom root certificate is written to the meta folder and read from getFilesDirPath.
        assertEquals(Application.getMetaDir(), Application.getFilesDirPath());
    }

    @Test
    public void networkChangeSetsTheActiveNetworkAndItsSearchDomains() {
        NetworkMonitor.getInstance().onNetworkChanged("wlan0", Arrays.asList("10.0.0.53"),
                Arrays.asList("corp.example", "example.com"), false, false);
        // The interface name from the change becomes the active network, and the search domains
        // are cached as one comma-joined string.
        assertEquals("wlan0", NetworkConfigUtil.getActiveNetwork());
        // LandetoVPNService splits this on ',' into the VPN's search domains.
        assertEquals("corp.example,example.com", NetworkConfigUtil.getInstance().getCachedName());

        // A change with an empty interface and no DNS servers or domains clears the cached string
        // to null.
        NetworkMonitor.getInstance().onNetworkChanged("", new ArrayList<>(), new ArrayList<>(), false, false);
        assertNull(NetworkConfigUtil.getInstance().getCachedName());
    }

    @Test
    public void aliasNamesShareOneFlag() {
        // Each value is set through one name and read back through another, so each pair passes
        // only if both names use one flag. For example, a tunnel fd of 7 makes the interface up
        // and -1 makes it not running.
        Application.setEnrolled(true);
        assertTrue(Application.isVpnStartPrompted());
        Application.setZpnEnabled(true);
        assertTrue(Application.isVpnServiceLaunching());
        Application.setVpnServiceLaunchInProgress(false);
        // Clearing the launch-in-progress flag turns off what setZpnEnabled turned on, so those
        // names share one flag too.
        assertFalse(Application.isZpnEnabled());
        Application.setTunnelRunning(true);
        assertTrue(Application.isNativeTunnelRunning());
        Application.setTunnelFd(7);
        assertTrue(Application.isTunIfaceUp());
        Application.setTunnelFd(-1);
        assertFalse(Application.isTunInterfaceRunning());
    }
}
