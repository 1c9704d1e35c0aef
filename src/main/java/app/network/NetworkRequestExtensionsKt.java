/*
 * Lists the capabilities and transport types that a NetworkRequest asks for. On API 31 and later,
 * NetworkRequestInfo reads them straight from the request. On older releases, each candidate value
 * in a fixed array is tested with NetworkCapabilityHelper, and the matches are returned in array
 * order.
 */
package app.network;

import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkRequestExtensionsKt {
    public static final int[] getCapabilities(NetworkRequest networkRequest) {
        Intrinsics.checkNotNullParameter(networkRequest, "<this>");
        if (Build.VERSION.SDK_INT >= 31) {
            return NetworkRequestInfo.instance.getCapabilities(networkRequest);
        }
        // Older releases cannot list capabilities, so each known one is probed in turn.
        int[] intArray = {17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14, 16, 6, 9};
        Collection arrayList = new ArrayList();
        // The bound 29 equals the length of intArray, so adding or removing a value means changing
        // both. A request that has none of the values yields an empty array.
        for (int i = 0; i < 29; i++) {
            int capability = intArray[i];
            if (NetworkCapabilityHelper.instance.hasCapability(networkRequest, capability)) {
                arrayList.add(Integer.valueOf(capability));
            }
        }
        return CollectionsKt.toIntArray(arrayList);
    }

    public static final int[] getTransportTypes(NetworkRequest networkRequest) {
        Intrinsics.checkNotNullParameter(networkRequest, "<this>");
        if (Build.VERSION.SDK_INT >= 31) {
            return NetworkRequestInfo.instance.getTransportTypes(networkRequest);
        }
        // Older releases cannot list transports, so each known one is probed in turn.
        int[] intArray = {2, 0, 3, 6, 9, 8, 4, 1, 5};
        Collection arrayList = new ArrayList();
        // The bound 9 equals the length of intArray and must change along with it.
        for (int i = 0; i < 9; i++) {
            int transport = intArray[i];
            if (NetworkCapabilityHelper.instance.hasTransport(networkRequest, transport)) {
                arrayList.add(Integer.valueOf(transport));
            }
        }
        return CollectionsKt.toIntArray(arrayList);
    }
}
