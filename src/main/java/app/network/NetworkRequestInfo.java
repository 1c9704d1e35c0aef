package app.network;

import android.net.NetworkRequest;

import q4.l_2;

/**
 * Calls here need API 31; reach them only behind a Build.VERSION.SDK_INT >= 31 check, as
 * NetworkRequestExtensionsKt does.
 */
final class NetworkRequestInfo {
    public static final NetworkRequestInfo instance = new NetworkRequestInfo();

    private NetworkRequestInfo() {
    }

    public final int[] getCapabilities(NetworkRequest request) {
        l_2.e(request, "request");
        int[] capabilities = request.getCapabilities();
        l_2.d(capabilities, "request.capabilities");
        return capabilities;
    }

    public final int[] getTransportTypes(NetworkRequest request) {
        l_2.e(request, "request");
        int[] transportTypes = request.getTransportTypes();
        l_2.d(transportTypes, "request.transportTypes");
        return transportTypes;
    }
}
