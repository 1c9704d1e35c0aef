package com.landeto.modelobjects;

import serialization.SerializedKey;

/**
 * Status snapshot bound field by field through SerializedKey. The zpn and proxy byte counts are
 * Strings while the udp and others counts are long, so they must be converted before they can be
 * summed together.
 */
public class TunnelStatusObject {
	@SerializedKey("tunnelVersion") public String tunnelVersion;
	@SerializedKey("zpaStartTime") public String zpaStartTime;
	@SerializedKey("serviceStartTime") public String serviceStartTime;
	@SerializedKey("zpnDomains") public String zpnDomains;
	@SerializedKey("zpnState") public String zpnState;
	/**
	 * These two states are plain ints. Their meaning is whatever the producing side assigns.
	 */
	@SerializedKey("zpnAuthState") public int zpnAuthState;
	@SerializedKey("networkState") public int networkState;
	@SerializedKey("zpnRxBytes") public String zpnRxBytes;
	@SerializedKey("zpnTxBytes") public String zpnTxBytes;
	@SerializedKey("proxyState") public String proxyState;
	@SerializedKey("udpTxBytes") public long udpTxBytes;
	@SerializedKey("udpRxBytes") public long udpRxBytes;
	@SerializedKey("proxyRxBytes") public String proxyRxBytes;
	@SerializedKey("proxyTxBytes") public String proxyTxBytes;
    @SerializedKey("proxyPort") public int proxyPort;
	@SerializedKey("othersTxBytes") public long othersTxBytes;
	@SerializedKey("othersRxBytes") public long othersRxBytes;
    @SerializedKey("smeIp") public String smeIp;
    @SerializedKey("smePort") public int smePort;
    @SerializedKey("brokerIp") public String brokerIp;
    @SerializedKey("clientIp") public String clientIp;
	/**
	 * The flags and running totals below travel with the same payload as the counters above.
	 */
	@SerializedKey("isDbUpdateRequired") public boolean isDbUpdateRequired;
	@SerializedKey("currentTotalBytes") public long currentTotalBytes;
	@SerializedKey("currentDiffBytes") public long currentDiffBytes;
	@SerializedKey("isCycleChanged") public boolean isCycleChanged;
}
