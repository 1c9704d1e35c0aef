/*
 * Sends a Mobile Admin SAML IdP request through the auth library and converts the JSON reply into
 * a ServerResponseObject. execute passes the contract's idpUrl and relayState to
 * processMobileAdminSAMLIDPRequest. parseResponse decodes a SessionResponse; on success it stores
 * responseCookie in the shared application info and reports whether buildAppInfo accepted it. A
 * failure reply goes to parseErrorResponse, and any exception keeps the default unknown-error
 * result.
 */
package app.auth;

import android.util.Log;

import app.appinfo.AppInfoProvider;
import app.constants.ServerErrorCode;
import app.contracts.SessionResponse;
import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.MobileAdminIdpRequestContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class MobileAdminIdpManager extends BaseRequestManager {
    private static final String TAG = "MobileAdminIDPManager";

    private final MobileAdminIdpRequestContract requestContract;

    public MobileAdminIdpManager(MobileAdminIdpRequestContract requestContract) {
        ZLogger.v(TAG, "MobileAdminIDPRequestContract being send to Auth lib : {" + requestContract.toString() + "}");
        this.requestContract = requestContract;
    }


    @Override
    public ServerResponseObject execute() {
        return parseResponse(AuthLibraryInterface.processMobileAdminSAMLIDPRequest(requestContract.idpUrl, requestContract.relayState));
    }

    protected ServerResponseObject parseResponse(String responseStr) {
        // Kept as not successful with UNKNOWN_ERROR when decoding or any later step throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            SessionResponse responseEntity = fromJson(responseStr, SessionResponse.class);

            ZLogger.v(TAG, "SamlRedirectResponse being received from MA : {" + responseEntity.toString() + "}");
            ZLogger.d(TAG, "response status " + responseEntity.success);

            // A case-insensitive string check: "True" passes, any other text goes to the error
            // branch, and null throws into the catch.
            if (responseEntity.success.equalsIgnoreCase("true")) {
                ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
                // An existing SmcaInfoObject is reused and only its cookie is overwritten, so its
                // other fields are kept; a new one is created only when none is present.
                if (appInfoObject.smcaInfoObject == null) {
                    appInfoObject.smcaInfoObject = new SmcaInfoObject();
                }
                appInfoObject.smcaInfoObject.setCookie(responseEntity.responseCookie);
                responseObject.setSuccess(AppInfoProvider.getInstance().buildAppInfo(appInfoObject));
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d(TAG, "MobileIDP login failed. Response: " + responseStr);
                responseObject = parseErrorResponse(responseStr);
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error processing Mobile Admin saml IDP response: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
        }
        return responseObject;
    }

}
