/*
 * Holds one tunnel status snapshot that Gson fills from JSON by each @SerializedName key, so
 * fields can be renamed in Java while the annotation strings fix the wire names. It has no logic;
 * a key missing from the JSON leaves its field null, 0 or false.
 */
package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

public class TunnelStatusObject {
	@SerializedName("tunnelVersion") public String tunnelVersion;
	@SerializedName("zpaStartTime") public String zpaStartTime;
	@SerializedName("serviceStartTime") public String serviceStartTime;
	@SerializedName("zpnDomains") public String zpnDomains;
	@SerializedName("zpnState") public String zpnState;
	@SerializedName("zpnAuthState") public int zpnAuthState;
	@SerializedName("networkState") public int networkState;
	/**
	 * The zpn and proxy byte counters are strings, while the udp and others counters are longs, so
	 * totals across them need the strings parsed first.
	 */
	@SerializedName("zpnRxBytes") public String zpnRxBytes;
	@SerializedName("zpnTxBytes") public String zpnTxBytes;
	@SerializedName("proxyState") public String proxyState;
	@SerializedName("udpTxBytes") public long udpTxBytes;
	@SerializedName("udpRxBytes") public long udpRxBytes;
	@SerializedName("proxyRxBytes") public String proxyRxBytes;
	@SerializedName("proxyTxBytes") public String proxyTxBytes;
    @SerializedName("proxyPort") public int proxyPort;
	@SerializedName("othersTxBytes") public long othersTxBytes;
	@SerializedName("othersRxBytes") public long othersRxBytes;
    @SerializedName("smeIp") public String smeIp;
    @SerializedName("smePort") public int smePort;
    @SerializedName("brokerIp") public String brokerIp;
    @SerializedName("clientIp") public String clientIp;
	@SerializedName("isDbUpdateRequired") public boolean isDbUpdateRequired;
	@SerializedName("currentTotalBytes") public long currentTotalBytes;
	@SerializedName("currentDiffBytes") public long currentDiffBytes;
	@SerializedName("isCycleChanged") public boolean isCycleChanged;
}
