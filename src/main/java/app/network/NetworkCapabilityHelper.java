package app.network;

import android.net.NetworkRequest;

/**
 * Probes one capability or transport of a request (API 28 calls), for releases before 31 where
 * the request cannot list them itself.
 */
final class NetworkCapabilityHelper {
    public static final NetworkCapabilityHelper instance = new NetworkCapabilityHelper();

    private NetworkCapabilityHelper() {
    }

    public final boolean hasCapability(NetworkRequest request, int capability) {
        return request.hasCapability(capability);
    }

    public final boolean hasTransport(NetworkRequest request, int transport) {
        return request.hasTransport(transport);
    }
}
