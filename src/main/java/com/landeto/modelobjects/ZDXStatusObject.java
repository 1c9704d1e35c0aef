/*
 * Gson-mapped ZDX status: a tpg server address, a start time string and two integer state codes.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class ZDXStatusObject {
    @SerializedName("tpgServerIp") public String tpgServerIp;
    @SerializedName("zdxStartTime") public String zdxStartTime;
    @SerializedName("upmServiceState") public int upmServiceState;
    @SerializedName("upmAuthState") public int upmAuthState;
}
