/*
 * Fetches acceptable-use and company configuration for a login name and persists it in the
 * application info. The constructor stamps the shared Android device type onto the request.
 * execute calls sendAup with the current timestamp, first joining the auth library thread when
 * initialization is incomplete. handleAupResponse parses the reply. On success it writes the
 * browser-auth flag and cloud name to singletons, then builds company, AUP, optional ZPN, privacy,
 * posture and one-id data, and saves them through AppInfoProvider. On failure it delegates to
 * parseErrorResponse.
 */
package app.auth;

import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceLoginContract;
import com.landeto.business.responsecontracts.AupResponseContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.OneIdDataObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ZpnObject;

import app.appinfo.AppInfoProvider;
import app.constants.ServerErrorCode;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.util.ExceptionFormatter;

public class AupManager extends BaseRequestManager {
    private final DeviceLoginContract request;

    public AupManager(final DeviceLoginContract request, String ziaCloudName, String maHostName) {
        ZLogger.v("AupManager", "AupContract being send to AuthLib : {" + request.toString() + "}, " +
                "cloudName : " + ziaCloudName + ", maHostName : " + maHostName + "}");
        this.request = request;

        // Mutates the caller's contract, so the passed-in object carries the Android device type
        // afterwards.
        request.deviceType = deviceType;
        this.cloudName = ziaCloudName;
        this.maHostName = maHostName;
    }

    public ServerResponseObject execute() {
        if (!Application.isInitComplete()) {
            ZLogger.d("AupManager", "Auth Lib is not initialized");
            Application.joinAuthLibThread();
        }

        // The timestamp is taken after any initialization wait, so it reflects the moment of
        // sending.
        String tstamp =currentTimestamp();
        String result = AuthLibraryInterface.sendAup(
                tstamp, request.loginName, request.deviceType,
                cloudName, maHostName);
        return handleAupResponse(result);
    }

    protected ServerResponseObject handleAupResponse(final String response) {
        ServerResponseObject responseObject = new
                ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(),"");
        try {
            // Only aupEnabled has an initializer. The other three are assigned in the success
            // branch before any use.
            boolean proxyServersEnabled, zpnEnabled,
                    upmEnabled, aupEnabled = false;
            AupResponseContract responseContract = (AupResponseContract) super.fromJson(response,
                    AupResponseContract.class);
            ZLogger.v("AupManager", "AUPResponse being received from MA : {" + responseContract.toString() + "}");

            ZLogger.d("AupManager", "response status " + responseContract.success);
            // A null success field throws NullPointerException, which the catch below turns into
            // an UNKNOWN_ERROR result.
            if (responseContract.success.equalsIgnoreCase("true")) {

                // proxyEnabled, zpnEnabled, upmEnabled and enableZpaAuthUserName must be non-null
                // here, or the whole response falls through to UNKNOWN_ERROR.
                proxyServersEnabled = responseContract.proxyEnabled.equalsIgnoreCase("true");
                zpnEnabled = responseContract.zpnEnabled.equalsIgnoreCase("true");
                upmEnabled = responseContract.upmEnabled.equalsIgnoreCase("true");
                // aupEnabled is true only for "1", unlike its siblings which expect "true". A
                // value of "true" here gives false.
                aupEnabled = responseContract.aupEnabled.equalsIgnoreCase("1");
                // browserAuth is optional; null is treated as disabled.
                boolean isBrowserAuthEnabled = responseContract.browserAuth != null ? responseContract.browserAuth
                        .equalsIgnoreCase("true") : false;

                ZLogger.d("AupManager", "Browser Auth: " + responseContract.browserAuth);
                // These singleton writes happen before any later step can throw. A failure further
                // down still leaves the browser-auth flag and cloud name updated.
                DeviceManager.getInstance().setBrowserAuthEnabled(isBrowserAuthEnabled);

                ZLogger.d("AupManager", "CompanyId: " + responseContract.companyId);
                SessionPreferences prefs = SessionPreferences.getInstance();
                ZLogger.d("AupManager", "ZIA cloud name: " + responseContract.ziaCloudName);
                prefs.setCloudName(responseContract.ziaCloudName);

                CompanyObject companyObject = new CompanyObject(aupEnabled, proxyServersEnabled, zpnEnabled,
                        upmEnabled, responseContract.authVersion, responseContract.externalRedirect,
                        responseContract.cookieBlob, responseContract.defaultAuthType,
                        responseContract.enableZpaAuthUserName.equalsIgnoreCase("true"),
                        responseContract.autofillIDPUsername, responseContract.postureVersion);

                AupObject aupObject = new AupObject(aupEnabled, responseContract.aupType,
                        responseContract.aupDays, responseContract.enablePkce, responseContract.aupData,
                        responseContract.companyId);

                // zpnObject stays null when ZPN is disabled. Assigning it below then clears any
                // ZPN settings saved earlier.
                ZpnObject zpnObject = null;
                if (zpnEnabled) {
                    zpnObject = new ZpnObject(
                            responseContract.zpnServer, responseContract.zpnAuthRedirect,
                            responseContract.zpnPort, responseContract.zpnCloud,
                            responseContract.zpnServerV2);
                }

                // Existing info is reused so fields not set here, such as an existing
                // oneIdDataObject, survive. A fresh object is used when nothing was saved.
                ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();

                if (appInfoObject == null)
                    appInfoObject = new ApplicationInfoObject();

                appInfoObject.aupObject = aupObject;
                appInfoObject.companyObject = companyObject;
                appInfoObject.zpnObject = zpnObject;
                appInfoObject.userPrivacyObject = toUserPrivacyObject(responseContract.userPrivacy);
                appInfoObject.postureProfileTunnelObjects = Application.buildPostureProfiles(
                        responseContract.devicePosture);
                if (appInfoObject.oneIdDataObject == null) {
                    appInfoObject.oneIdDataObject = new OneIdDataObject();
                }
                // An empty oneidDomain leaves one-id data unchanged. Otherwise the cloud name is
                // everything after the first dot: "a.example.com" gives "example.com". With no
                // dot, indexOf returns -1 and the whole domain is used.
                if (!responseContract.oneidDomain.isEmpty()) {
                    appInfoObject.oneIdDataObject.setOneIdEnabled(true);
                    appInfoObject.oneIdDataObject.setOneIdCloudHost(responseContract.oneidDomain);
                    appInfoObject.oneIdDataObject.setOneIdCloudName(responseContract.
                            oneidDomain.substring(responseContract.oneidDomain.indexOf('.') + 1));
                }

                // Success mirrors whether the save succeeded, while the error code is NO_ERROR
                // either way.
                responseObject.setSuccess(AppInfoProvider.getInstance().saveApplicationInfo(appInfoObject));
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("AupManager", "Failed getting AUP. Response: " + response);
                // parseErrorResponse also runs inside this try, so a non-numeric error code in it
                // ends in the UNKNOWN_ERROR result below.
                return parseErrorResponse(response);
            }
        } catch(Exception e){
            ZLogger.e("AupManager", "Error processing Aup Response: " + e.getLocalizedMessage());
            Log.e("AupManager", "Exception: " + ExceptionFormatter.format(e));
        }
        return responseObject;
    }
}
