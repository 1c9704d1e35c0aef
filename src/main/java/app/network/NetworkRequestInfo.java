/*
 * Singleton that reads a NetworkRequest's capabilities and transport types through the getters
 * added in API 31. Its caller in NetworkRequestExtensionsKt reaches it only when SDK_INT is at
 * least 31.
 */
package app.network;

import android.net.NetworkRequest;

import kotlin.jvm.internal.Intrinsics;

final class NetworkRequestInfo {
    public static final NetworkRequestInfo instance = new NetworkRequestInfo();

    private NetworkRequestInfo() {
    }

    public final int[] getCapabilities(NetworkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // The not-null checks throw NullPointerException if the request or the returned array is
        // null.
        int[] capabilities = request.getCapabilities();
        Intrinsics.checkNotNullExpressionValue(capabilities, "request.capabilities");
        return capabilities;
    }

    public final int[] getTransportTypes(NetworkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        int[] transportTypes = request.getTransportTypes();
        Intrinsics.checkNotNullExpressionValue(transportTypes, "request.transportTypes");
        return transportTypes;
    }
}
