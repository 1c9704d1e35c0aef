package com.landeto.modelobjects;

import q3.c_2;

/**
 * A snapshot of traffic counters. Only interfaceRx and interfaceTx can change after construction.
 */
public class TrafficStatsObject {
    @c_2("deviceRx")
    public final long deviceRx;
    @c_2("deviceTx")
    public final long deviceTx;
    @c_2("interfaceName")
    public final String interfaceName;
    @c_2("interfaceTx")
    public long interfaceRx;
    @c_2("interfaceRx")
    public long interfaceTx;
    @c_2("mobileRx")
    public final long mobileRx;
    @c_2("mobileTx")
    public final long mobileTx;
    @c_2("timestamp")
    public final long timestamp;

    /**
     * Tx comes before Rx in each pair. All counters are long, so swapped arguments still compile.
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
