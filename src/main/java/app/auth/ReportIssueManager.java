/*
 * Files a support report through the auth library and converts the JSON reply into a
 * ServerResponseObject. execute serializes the support contract with JsonManager and passes it
 * with the subject, message, contact email, log file name, app version and error code to
 * reportAnIssue. parseResponse logs the raw reply at DEBUG level and decodes a LogUploadResponse.
 * On success it keeps the decoded entity as the result data; on failure it uses the reply's error
 * text as the error code.
 */
package app.auth;

import android.util.Log;

import app.constants.LogLevel;
import app.constants.ServerErrorCode;
import app.contracts.LogUploadResponse;
import app.dns.JsonManager;
import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.SupportTicketContract;
import com.landeto.modelobjects.ServerResponseObject;

public class ReportIssueManager extends BaseRequestManager {
    private static final String TAG = "ReportIssueManager";

    private final SupportTicketContract reportContract;
    private final String subject;
    private final String message;
    private final String contactEmail;
    private final String logFileName;
    private final String appVersion;
    private final int errorCode;

    public ReportIssueManager(SupportTicketContract reportContract, String subject, String message, String contactEmail, String logFileName, String appVersion, int errorCode) {
        ZLogger.v(TAG, "ReportIssueContract being send to AuthLib : {" + reportContract.toString() + "}");
        this.reportContract = reportContract;
        this.subject = subject;
        this.message = message;
        this.contactEmail = contactEmail;
        this.logFileName = logFileName;
        this.appVersion = appVersion;
        this.errorCode = errorCode;
    }

    @Override
    public ServerResponseObject execute() {
        return parseResponse(AuthLibraryInterface.reportAnIssue(JsonManager.toJson(reportContract), subject, message, contactEmail, logFileName, appVersion, errorCode));
    }

    protected ServerResponseObject parseResponse(String responseStr) {
        ZLogger.logAtLevel(TAG, responseStr, LogLevel.DEBUG);

        // Stays not successful with UNKNOWN_ERROR when decoding throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            LogUploadResponse responseEntity = super.fromJson(responseStr, LogUploadResponse.class);
            ZLogger.v(TAG, "ZappFeedbackResponse being received from MA : {" + responseEntity.toString() + "}");
            // Here success is a boolean field, unlike the string checks in the other managers.
            if (responseEntity.success) {
                responseObject.setSuccess(true);
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                responseObject.setData(responseEntity);
            } else {
                // The error text must be a decimal integer: "1003" gives error code 1003.
                // Non-numeric or null text throws, and the catch keeps UNKNOWN_ERROR; success
                // stays false in both cases.
                responseObject.setErrorCode(Integer.parseInt(responseEntity.error));
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error processing report an issue response: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
        }
        return responseObject;
    }

}
