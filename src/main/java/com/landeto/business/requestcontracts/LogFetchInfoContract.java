package com.landeto.business.requestcontracts;

import java.util.Date;

// Log fetch details sent with the device status update
public class LogFetchInfoContract {

    // The URL for fetching logs
    @q3.c_2("logUrl")
    public final String logUrl;

    // The log timestamp
    @q3.c_2("logTs")
    public long logTs;

    // The time this contract was created
    @q3.c_2("logAckTs")
    public final long logAckTs = new Date().getTime();

    // The error code
    @q3.c_2("error")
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
