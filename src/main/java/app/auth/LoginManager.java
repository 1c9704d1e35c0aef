/*
 * Logs in through the auth library and turns its JSON reply into a ServerResponseObject. execute
 * passes the contract's user, password, domain, device, app type and cloud fields to doLogin, and
 * parseResponse decodes the reply as an AuthCookieResponse. On success the returned cookie is
 * stored in the shared application info held by AppInfoProvider. A failure reply is handed to
 * parseErrorResponse, and an exception while decoding leaves the default unknown-error result.
 */
package app.auth;

import android.util.Log;

import app.appinfo.AppInfoProvider;
import app.constants.ServerErrorCode;
import app.contracts.AuthCookieResponse;
import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.LoginRequestContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class LoginManager extends BaseRequestManager {
    private static final String TAG = "LoginManager";

    private final LoginRequestContract requestContract;

    public LoginManager(LoginRequestContract requestContract) {
        ZLogger.v(TAG, "LoginRequestContract being send to AuthLib : {" + requestContract.toString() + "}");
        this.requestContract = requestContract;
    }

    @Override
    public ServerResponseObject execute() {
        return parseResponse(AuthLibraryInterface.doLogin(requestContract.userName, requestContract.password, requestContract.domain, requestContract.deviceId, requestContract.deviceType, requestContract.appType, requestContract.cloudName));
    }

    protected ServerResponseObject parseResponse(String responseStr) {
        // Default result: not successful, UNKNOWN_ERROR, empty message. It is returned unchanged
        // if fromJson or any later step throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            AuthCookieResponse responseEntity = fromJson(responseStr, AuthCookieResponse.class);

            ZLogger.v(TAG, "LoginResponse Received from MA : {" +responseEntity.toString() + "}");
            ZLogger.d(TAG, "response status " + responseEntity.success);
            // success is a string compared without case, so "TRUE" and "true" both count as
            // success. A null success throws, and the catch below keeps the default result.
            if (responseEntity.success.equalsIgnoreCase("true")) {
                ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
                // A new SmcaInfoObject replaces any existing one, so only the new cookie is kept
                // on it.
                appInfoObject.smcaInfoObject = new SmcaInfoObject();
                appInfoObject.smcaInfoObject.setCookie(responseEntity.cookie);
                // The success flag is whatever buildAppInfo returns, while the error code is set
                // to NO_ERROR in either case.
                responseObject.setSuccess(AppInfoProvider.getInstance().buildAppInfo(appInfoObject));
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d(TAG, "DoLogin failed. Response: " + responseStr);
                responseObject = parseErrorResponse(responseStr);
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error in processing response string: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
        }
            return responseObject;
    }

}
