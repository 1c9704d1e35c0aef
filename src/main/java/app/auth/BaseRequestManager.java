/*
 * Shared base for the request managers. It holds the target cloud, host and company, and constant
 * Android device and client type codes. It also provides helpers for Unix-second timestamps, JSON
 * decoding, error-body parsing and privacy-setting conversion, with each subclass supplying
 * execute.
 */
package app.auth;

import com.landeto.business.responsecontracts.UserPrivacyContract;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserPrivacyObject;

import app.constants.ClientType;
import app.constants.DeviceType;
import app.constants.ServerErrorCode;
import app.contracts.ErrorResponse;
import app.dns.JsonManager;

public abstract class BaseRequestManager {

    protected String cloudName;
    protected String maHostName;
    protected int companyId;
    /**
     * The device type code is turned into a string because the contracts and hash inputs carry it
     * as text.
     */
    protected static final String deviceType = String.valueOf(DeviceType.DEVICE_TYPE_ANDROID.getCode());
    protected static final int appType = ClientType.LANDETO_APP.getCode();

    public abstract ServerResponseObject execute();

    /**
     * The error body may wrap a second error JSON inside errorMessage. When the message text
     * contains "errorMessage", it is parsed again. Only the maintenance code keeps the message;
     * other codes keep just the number. A null or non-numeric errorCode throws
     * NumberFormatException to the caller.
     */
    protected ServerResponseObject parseErrorResponse(String response) {
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        ErrorResponse errorResponse = (ErrorResponse) fromJson(response, ErrorResponse.class);

        if (errorResponse.errorMessage != null && errorResponse.errorMessage.contains("errorMessage"))
            errorResponse = (ErrorResponse) fromJson(errorResponse.errorMessage, ErrorResponse.class);

        if (Integer.parseInt(errorResponse.errorCode) == ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            responseObject.setErrorCode(Integer.parseInt(errorResponse.errorCode));
            responseObject.setErrorMessage(errorResponse.errorMessage);
        } else {
            responseObject.setErrorCode(Integer.parseInt(errorResponse.errorCode));
        }

        return responseObject;
    }

    protected String currentTimestamp() {
        // Integer division drops milliseconds; for example, 1234567 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    protected <T> T fromJson(String json, Class<T> cls ) {
        return JsonManager.fromJson(json, cls);
    }

    protected UserPrivacyObject toUserPrivacyObject(UserPrivacyContract contract) {
        UserPrivacyObject userPrivacyObject = null;
        // A null contract yields null. Each flag is true only for "1". disableCrashlytics may be
        // absent, but the other three fields must be non-null or this throws.
        if (contract != null) {
            boolean collectUserInfo = contract.collectUserInfo.equalsIgnoreCase("1");
            boolean enablePacketCapture = contract.enablePacketCapture.equalsIgnoreCase("1");
            boolean disableCrashlytics = false;
            if (contract.disableCrashlytics != null) {
                disableCrashlytics = contract.disableCrashlytics.equalsIgnoreCase("1");
            }
            boolean collectMachineHostname = contract.collectMachineHostname.equalsIgnoreCase("1");
            userPrivacyObject = new UserPrivacyObject(collectUserInfo, enablePacketCapture,
                    disableCrashlytics, collectMachineHostname);
        }
        return userPrivacyObject;
    }
}
