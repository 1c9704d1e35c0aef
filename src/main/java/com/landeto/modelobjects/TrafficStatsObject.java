/*
 * Records one traffic-counter snapshot with a timestamp, holding transmit and receive counts for
 * mobile, for one named interface and for the whole device. Gson annotations fix the JSON keys.
 * Only the two interface counters are non-final and can be updated after construction.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TrafficStatsObject {
    @SerializedName("deviceRx")
    public final long deviceRx;
    @SerializedName("deviceTx")
    public final long deviceTx;
    @SerializedName("interfaceName")
    public final String interfaceName;
    @SerializedName("interfaceTx")
    public long interfaceRx;
    @SerializedName("interfaceRx")
    public long interfaceTx;
    @SerializedName("mobileRx")
    public final long mobileRx;
    @SerializedName("mobileTx")
    public final long mobileTx;
    @SerializedName("timestamp")
    public final long timestamp;

    /**
     * Parameters come Tx before Rx for each pair, an order that differs from the field order, so
     * arguments must be matched by position with care.
     */
    public TrafficStatsObject(long timestamp, String interfaceName, long mobileTx, long mobileRx, long interfaceTx, long interfaceRx, long deviceTx, long deviceRx) {
        this.timestamp = timestamp;
        this.interfaceName = interfaceName;
        this.mobileTx = mobileTx;
        this.mobileRx = mobileRx;
        this.interfaceTx = interfaceTx;
        this.interfaceRx = interfaceRx;
        this.deviceTx = deviceTx;
        this.deviceRx = deviceRx;
    }
}
