/*
 * Looks up which mobile host names serve a login name. execute calls getCloudMapping with a
 * timestamp, the login name and the device type, first joining the auth library thread when
 * initialization is incomplete. handleCloudResponse turns each returned cloud entry into a host
 * name and stores the list as the response data.
 */
package app.auth;

import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceLoginContract;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;

import app.constants.LogLevel;
import app.constants.ServerErrorCode;
import app.contracts.CloudDataResponse;
import app.contracts.CloudInfo;
import app.devicemanager.SessionPreferences;
import app.util.ExceptionFormatter;

import java.util.ArrayList;
import java.util.List;

public class CloudMappingManager extends BaseRequestManager {

    private final DeviceLoginContract request;

    public CloudMappingManager(DeviceLoginContract request) {
        ZLogger.v("CloudManager", "CloudContract being send to AuthLib : {" + request.toString() + "}");
        this.request = request;
        // Mutates the caller's contract to carry the Android device type.
        this.request.deviceType = deviceType;
    }

    public ServerResponseObject execute() {
        if(!Application.isInitComplete()) {
            ZLogger.d("CloudManager", "Auth lib is not initialized");
            Application.joinAuthLibThread();
        }
        String tstamp = currentTimestamp();
        String result = AuthLibraryInterface.getCloudMapping(
                tstamp, request.loginName, request.deviceType);
        return handleCloudResponse(result);
    }

    protected ServerResponseObject handleCloudResponse(final String response) {
        // The raw response is logged at debug level before parsing, so it is recorded even when
        // parsing fails.
        ZLogger.logAtLevel("CloudManager", response, LogLevel.DEBUG);
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            CloudDataResponse cloudDataResponse = (CloudDataResponse) super.fromJson(response, CloudDataResponse.class);
            ZLogger.v("CloudManager", "CloudResponse being received from MA : {" + cloudDataResponse.toString() + "}");
            // The user is needed only for entries without maHostName. A null user then throws, and
            // the catch yields UNKNOWN_ERROR.
            UserObject user = SessionPreferences.getInstance().getUserObject();
            if (cloudDataResponse.success.equalsIgnoreCase("true")) {
                List<CloudInfo> cloudDataList = cloudDataResponse.cloudData;
                List<String> cloudNameList = new ArrayList<>();
                // A null cloudData list throws here and ends in the UNKNOWN_ERROR result.
                for (CloudInfo cloudInfo : cloudDataList) {
                    if (cloudInfo != null) {
                        String maHostName = cloudInfo.maHostName;
                        // Prefers the explicit maHostName and falls back to building one from
                        // cloud. For example, {maHostName: null, cloud: ""} adds "" unchanged. If
                        // both are null, null is added.
                        if (maHostName == null) {
                            maHostName = cloudInfo.cloud;
                            if (maHostName != null && !maHostName.isEmpty()) {
                               maHostName = user.buildMobileHostName(maHostName);
                            }
                        }
                        cloudNameList.add(maHostName);
                    }
                }
                // List order follows the response, with null entries skipped.
                responseObject.setData(cloudNameList);
                responseObject.setSuccess(true);
                responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
            } else {
                ZLogger.d("CloudManager", "Failed getting Cloud. Response: " + response);
                // The failure body is parsed inside the try, so a bad error code there also ends
                // in UNKNOWN_ERROR.
                return parseErrorResponse(response);
            }
        } catch (Exception e) {
            ZLogger.e("CloudManager", "Error while processing response string: " + e.getLocalizedMessage());
            Log.e("CloudManager", "Exception: " + ExceptionFormatter.format(e));
        }
        return responseObject;
    }
}
