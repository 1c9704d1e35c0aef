/*
 * Names the numeric error codes a service call can report and turns a raw code into user-facing
 * text. getMessage takes a plain int rather than a constant, so it also handles codes that have no
 * constant, such as 22. Any code it does not list gets a generic authentication message that
 * carries the code.
 */
package app.constants;

import app.resourceids.StringIds;
import com.landeto.application.Application;

public enum ZsaErrorCode {
    ZSA_RESPONSE_TIMEOUT(-2),
    ZSA_CONNECTION_WAIT_TIMEOUT(-3),
    ZSA_DISABLED(12),
    ZSA_NODEVICE(13),
    ZSA_NOORG(20),
    ZSA_TOOMANYDEVICES(21),
    ZSA_DEVICE_LIST_SUCCEED(28),
    ZSA_BULKLEN(29),
    ZSA_BULKMAX(30),
    ZSA_BULKFAIL(31),
    ZSA_BADIP(33),
    ZSA_NOMVER(34),
    ZSA_NOFEAT(35),
    ZSA_BDGFAIL(36),
    ZSA_NOMEM_3(39),
    ZSA_TIMEOUT(42),
    ZSA_PARTIAL_FAILURE_IN_BULK_DELETES(1000);

    private final int code;

    ZsaErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 33, 34, 36 and any unlisted code produce the same text with the code appended; for
     * example, getMessage(99) gives "Internet Security Authentication Error.[99]". Codes -2 and -3
     * describe timeouts.
     */
    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case -3: return "timeout waiting for connection from pool";
            case -2: return "response timed out";
            // This is the only case that reads a string resource instead of a literal, so
            // Application.getAppContext() must be available when it is called.
            case 13: return Application.getAppContext().getResources().getString(StringIds.deviceNotFound);
            case 12: return "Device already disabled.";
            case 20: return "Device registration failed. Invalid domain.";
            case 21: return "Device registration failed. Per user device limit is reached. Please try again with different user id";
            case 22: return "App License not Subscribed.";
            case 28: return "device list deletion succeed";
            case 29: return "Incorrect length of data.";
            case 30: return "Choose up to 32 devices only.";
            case 31: return "Invalid device IDs.";
            case 33: return "Internet Security Authentication Error.[" + errorCode + "]";
            case 34: return "Internet Security Authentication Error.[" + errorCode + "]";
            case 35: return "The API is unavailable.";
            case 36: return "Internet Security Authentication Error.[" + errorCode + "]";
            case 39: return "System error.";
            case 42: return "request already expired";
            case 1000: return "partial failure in bulk deletion";
            default: return "Internet Security Authentication Error.[" + errorCode + "]";
        }
    }
}
