/*
 * Collects the launchable apps on the device and uploads them as JSON through
 * AuthLibraryInterface. execute serializes the app list into AppDataContract.applications. It
 * hashes "udid:deviceType:timestamp" with SHA-256 into deviceHash, sends the body, and interprets
 * the reply in handleResponse. Any exception or missing required value yields UNKNOWN_ERROR. The
 * single errorResponse instance is mutated and returned by every call, so results from repeated
 * execute calls refer to the same object.
 */
package app.auth;

import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.AppDataContract;
import com.landeto.business.requestcontracts.InstalledAppContract;
import com.landeto.modelobjects.InstalledAppInfo;
import com.landeto.modelobjects.ServerResponseObject;

import app.constants.ServerErrorCode;
import app.contracts.ErrorResponse;
import app.dns.CommonUtilities;
import app.dns.JsonManager;
import app.dns.PassUtility;
import app.util.ExceptionFormatter;

import java.util.ArrayList;
import java.util.List;

public class AppListUploadManager extends BaseRequestManager{

    private final AppDataContract request;
    /**
     * This one object is reused as the result of every execute call, whether it succeeds or fails.
     */
    private final ServerResponseObject errorResponse;
    private final String deviceId;
    private final String udid;

    public AppListUploadManager(String ziaCloudName, String maHostName,
                                String deviceId, String udid) {

        // The constructor logs all four inputs at verbose level before storing them.
        String logger = "ziaCloudName : " + ziaCloudName + ", " +
                "maHostName : " + maHostName + ", " +
                "deviceId : " + deviceId + ", " +
                "udid : " + udid;

        ZLogger.v("AndroidAppManager", "AndroidApplicationManager Data " +
                "being send to AuthLib : {" + logger + "}");

        this.request = new AppDataContract();
        this.errorResponse = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        this.cloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.deviceId = deviceId;
        this.udid = udid;
    }

    private List<InstalledAppContract> buildInstalledApps() {
        List<InstalledAppContract> installedAppList = new ArrayList<>();
        // Failures while reading apps are logged and swallowed. The returned list may then be
        // empty or partial, and the upload still proceeds with it.
        try {
            List<InstalledAppInfo> appInfoList = CommonUtilities.getLaunchableApps();
            // The isEmpty check means a null list from getLaunchableApps throws, which the catch
            // below turns into an empty result.
            if (!appInfoList.isEmpty()) {
                for (InstalledAppInfo info : appInfoList) {
                    installedAppList.add(new InstalledAppContract(
                            info.getAppName(), info.getPackageName(), info.getAppIcon()));
                }
            }
        }catch (Exception e) {
            ZLogger.e("AndroidAppManager", "Exception while getting Installed" +
                    " AppInfo: " + e.getLocalizedMessage());
            Log.e("AndroidAppManager", "Exception: " + ExceptionFormatter.format(e));
        }
        return installedAppList;
    }

    public ServerResponseObject execute() {
        try {
            // The app list is stored as JSON text in a string field, so it is nested inside the
            // serialized request body.
            String appList = JsonManager.toJson(buildInstalledApps());

            request.applications = appList;
            // The timestamp is in Unix seconds and is sent alongside the hash. The hashed input
            // has the form "<udid>:<deviceType>:<seconds>".
            String tstamp = currentTimestamp();
            String hashString =
                    udid + ":" + deviceType + ":" + tstamp;
            request.deviceHash = PassUtility.sha256Hex(hashString);
            String jsonContractBody = JsonManager.toJson(request);
            // maHostName and udid are not checked here. If any checked value is null, no upload
            // happens and control falls through to the UNKNOWN_ERROR result.
            if (cloudName != null && deviceId != null && tstamp != null && jsonContractBody != null) {
                String result = AuthLibraryInterface.uploadAndroidApplications(
                        tstamp, cloudName, maHostName, deviceId, jsonContractBody);
                return handleResponse(result);
            }
        } catch (Exception e) {
            ZLogger.e("AndroidAppManager", "Error in sendRequest : " +
                    e.getLocalizedMessage());
            Log.e("AndroidAppManager", "Exception: " + ExceptionFormatter.format(e));
        }
        // Reached both after a caught exception and after the null guard. It resets the shared
        // object, which may hold an earlier success.
        errorResponse.setSuccess(false);
        errorResponse.setErrorCode(ServerErrorCode.UNKNOWN_ERROR.getCode());
        return errorResponse;
    }

    protected ServerResponseObject handleResponse(String response) {
        // This is called inside execute's try block, so a null success field or a non-numeric
        // errorCode throws, and execute converts that to UNKNOWN_ERROR.
        ErrorResponse commonResponse = (ErrorResponse) fromJson(response, ErrorResponse.class);
        ZLogger.v("AndroidAppManager", "CommonResponse being received from " +
                "MA : {" + commonResponse.toString() + "}");

        // Success is compared case-insensitively with "true". Any other value is treated as
        // failure, with the server's errorCode parsed as an int.
        if (commonResponse.success.equalsIgnoreCase("true")) {
            errorResponse.setSuccess(true);
            errorResponse.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
        } else {
            errorResponse.setSuccess(false);
            errorResponse.setErrorCode(Integer.parseInt(commonResponse.errorCode));
        }
        return errorResponse;
    }
}
