package routes;

import android.net.IpPrefix;
import android.net.VpnService;

/**
 * Checks once that this system's VpnService.Builder can exclude routes (API 33 and later), before
 * route prefixes are built for it.
 */
public class RouteHelper {
    private static volatile boolean supported;

    private RouteHelper() {
    }

    /**
     * Throws NoSuchMethodException when the system's VpnService.Builder has no excludeRoute.
     */
    public static void init() throws NoSuchMethodException {
        if (!supported) {
            VpnService.Builder.class.getMethod("excludeRoute", IpPrefix.class);
            supported = true;
        }
    }
}
