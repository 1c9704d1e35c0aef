/*
 * Exchanges a SAML redirect URL and passphrase for a session cookie through the auth library.
 * execute first waits on the auth library thread while initialization is incomplete, then calls
 * getCookieFromRedirectUrl. parseResponse decodes a SessionResponse, stores responseCookie in a
 * new SmcaInfoObject on the shared application info, and reports whether buildAppInfo accepted it.
 * A failure reply goes to parseErrorResponse, and a decoding exception keeps the default
 * unknown-error result.
 */
package app.auth;

import android.util.Log;

import app.appinfo.AppInfoProvider;
import app.constants.ServerErrorCode;
import app.contracts.SessionResponse;
import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;

public class SamlManager extends BaseRequestManager {
    private static final String TAG = "SamlManager";

    private final String redirectUrl;
    private final String passphrase;

    public SamlManager(String redirectUrl, String passphrase) {
        // Only fixed placeholder text is logged; neither the URL nor the passphrase is written to
        // the log.
        String maskedPassphrase = "passphrase : HIDDEN";
        String maskedRedirectUrl = "redirectUrl : HIDDEN";
        ZLogger.v(TAG, "SamlRedirect Data being send to Auth lib : {" + maskedRedirectUrl + ", " + maskedPassphrase + "}");
        this.redirectUrl = redirectUrl;
        this.passphrase = passphrase;
    }

    @Override
    public ServerResponseObject execute() {
        // Joins the auth library thread at most three times, and only while its load has not
        // completed. The cookie request follows in every case.
        int retryCount = 3;
        // For example, if initialization finishes during the first join, the loop ends after one
        // join. If it never finishes, the loop ends after three joins with retryCount at 0.
        while (retryCount > 0 && !Application.isInitComplete() ) {
            Application.joinAuthLibThread();
            retryCount -= 1;
        }
        return parseResponse(AuthLibraryInterface.getCookieFromRedirectUrl(redirectUrl, passphrase));
    }

    protected ServerResponseObject parseResponse(String responseStr) {
        // Returned unchanged as not successful with UNKNOWN_ERROR when anything in the try block
        // throws.
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            SessionResponse responseEntity = fromJson(responseStr, SessionResponse.class);

            ZLogger.v(TAG, "SamlRedirectResponse being received from MA : {" + responseEntity.toString() + "}");
            ZLogger.d(TAG, "response status " + responseEntity.success);

            // Case-insensitive, so "TRUE" counts as success; a null success throws into the catch.
            if (responseEntity.success.equalsIgnoreCase("true")) {
                ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
                // Replaces any existing SmcaInfoObject, so only the new cookie remains on it.
                appInfoObject.smcaInfoObject = new SmcaInfoObject();
                appInfoObject.smcaInfoObject.setCookie(responseEntity.responseCookie);
                // Success mirrors buildAppInfo's result, while the error code is NO_ERROR in
                // either case.
                responseObject.setSuccess(AppInfoProvider.getInstance().buildAppInfo(appInfoObject));
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d(TAG, "Failed getting cookie from URL. Response: " + responseStr);
                responseObject = parseErrorResponse(responseStr);
            }
        } catch (Exception ex) {
            ZLogger.e(TAG, "Error processing saml redirect response: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
        }
        return responseObject;
    }
}
