/*
 * Describes one tunnel route as a mutable address string, an int mask and an int exclude flag, all
 * bound to JSON keys by Gson.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelRouteObject {
    @SerializedName("address")
    public String address;
    @SerializedName("isExclude")
    public int isExclude;
    @SerializedName("mask")
    public int mask;
}
