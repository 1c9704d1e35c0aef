package vpndevice;

import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.VpnService;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the system's VPN device (a Robolectric shadow of VpnService): protect(int) keeps a
 * socket out of the VPN, and the Builder's establish() (shadowed by VpnDeviceStandIn.Builder)
 * brings up a tun interface with the configuration the Builder collected and returns its
 * descriptor. The interface is a pipe; it carries no traffic. Tests read the interface that is up
 * through interfaceUp() and the config getters.
 */
@Implements(VpnService.class)
public class VpnDeviceStandIn extends ShadowVpnService {
    private static final Set<Integer> protectedSockets = Collections.synchronizedSet(new LinkedHashSet<>());
    private static volatile Interface current;

    /** One established tun interface: what the app configured on the Builder. */
    public static final class Interface {
        public final String session;
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> excludedRoutes = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> searchDomains = new ArrayList<>();
        public final List<String> disallowedApplications = new ArrayList<>();
        final ParcelFileDescriptor deviceEnd;
        public final ParcelFileDescriptor appEnd;

        Interface(String session, ParcelFileDescriptor deviceEnd, ParcelFileDescriptor appEnd) {
            this.session = session;
            this.deviceEnd = deviceEnd;
            this.appEnd = appEnd;
        }

        /** The interface is up until the app closes its descriptor. */
        public boolean isUp() {
            return appEnd.getFileDescriptor().valid();
        }
    }

    @Resetter
    public static void reset() {
        ShadowVpnService.reset();
        protectedSockets.clear();
        current = null;
    }

    /** The last interface established, if the app still holds it open; otherwise null. */
    public static Interface interfaceUp() {
        Interface i = current;
        return i != null && i.isUp() ? i : null;
    }

    public static Set<Integer> protectedSockets() {
        return new LinkedHashSet<>(protectedSockets);
    }

    @Implementation
    protected boolean protect(int socket) {
        if (socket < 0) {
            return false;
        }
        protectedSockets.add(socket);
        return true;
    }

    /** Shadow of VpnService.Builder: establish() hands out the tun interface. */
    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        private VpnService.Builder realBuilder;

        private Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }

        /** The host's InetAddress has no parseNumericAddress; a numeric literal needs no lookup either way. */
        private static java.net.InetAddress numeric(String address) {
            try {
                return java.net.InetAddress.getByName(address);
            } catch (java.net.UnknownHostException e) {
                throw new IllegalArgumentException("Bad address " + address);
            }
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return realBuilder.addAddress(numeric(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return realBuilder.addRoute(numeric(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return realBuilder.addDnsServer(numeric(address));
        }

        /** The system checks a left-out app against its package list; here, the app's package manager. */
        @Implementation
        protected void verifyApp(String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
            org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        }

        @SuppressWarnings("unchecked")
        @Implementation
        protected ParcelFileDescriptor establish() {
            try {
                Object config = field(realBuilder, VpnService.Builder.class, "mConfig");
                Class<?> configType = config.getClass();
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                Interface i = new Interface((String) field(config, configType, "session"), pipe[1], pipe[0]);
                for (LinkAddress a : (List<LinkAddress>) field(realBuilder, VpnService.Builder.class, "mAddresses")) {
                    i.addresses.add(a.toString());
                }
                for (RouteInfo r : (List<RouteInfo>) field(realBuilder, VpnService.Builder.class, "mRoutes")) {
                    (r.getType() == RouteInfo.RTN_THROW ? i.excludedRoutes : i.routes).add(r.getDestination().toString());
                }
                List<String> dns = (List<String>) field(config, configType, "dnsServers");
                if (dns != null) {
                    i.dnsServers.addAll(dns);
                }
                List<String> domains = (List<String>) field(config, configType, "searchDomains");
                if (domains != null) {
                    i.searchDomains.addAll(domains);
                }
                List<String> disallowed = (List<String>) field(config, configType, "disallowedApplications");
                if (disallowed != null) {
                    i.disallowedApplications.addAll(disallowed);
                }
                if (i.addresses.isEmpty()) {
                    throw new IllegalArgumentException("no address");
                }
                current = i;
                return pipe[0];
            } catch (IOException | ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
