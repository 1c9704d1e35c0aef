package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Status snapshot bound by key. The two states are raw ints.
 */
public class ZDXStatusObject {
    @SerializedKey("tpgServerIp") public String tpgServerIp;
    @SerializedKey("zdxStartTime") public String zdxStartTime;
    @SerializedKey("upmServiceState") public int upmServiceState;
    @SerializedKey("upmAuthState") public int upmAuthState;
}
