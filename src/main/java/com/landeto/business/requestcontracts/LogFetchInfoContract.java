package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

// Log fetch details sent with the device status update
public class LogFetchInfoContract {

    // The URL for fetching logs
    @SerializedName("logUrl")
    public final String logUrl;

    // The log timestamp
    @SerializedName("logTs")
    public long logTs;

    // The time this contract was created
    @SerializedName("logAckTs")
    public final long logAckTs = new Date().getTime();

    // The error code
    @SerializedName("error")
    public final int error;

    /**
     * Instantiates a new Log fetch info contract.
     *
     * @param logUrl the log url
     * @param error  the error
     */
    public LogFetchInfoContract(String logUrl, int error) {
        // logAckTs is set from the clock by its initializer before this body runs, so it records
        // when the object was built. logTs stays 0 unless it is assigned afterwards.
        this.logUrl = logUrl;
        this.error = error;
    }
}
