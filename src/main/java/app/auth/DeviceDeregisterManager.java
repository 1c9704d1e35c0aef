/*
 * Sends a device deregistration request through the auth library and turns the JSON reply into a
 * ServerResponseObject. The constructor builds two request bodies up front: a legacy one, and one
 * that carries the SMCA id and a numeric service code. execute then picks one body and the
 * matching auth call by service type. parseDeregisterResponse clears local enrolment state: the
 * ZIA enrolled flag after a successful PROXY deregistration, and the stored ZPN object after any
 * ZPA reply that parses. cloudName, maHostName and companyId are set in the constructor and read
 * by execute.
 */
package app.auth;

import app.constants.LogLevel;
import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.contracts.ZpaStatusResponse;
import app.devicemanager.SessionPreferences;
import app.dns.JsonManager;

import app.appinfo.AppInfoProvider;
import app.util.ExceptionFormatter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceLoginContract2;
import com.landeto.business.requestcontracts.SmcaDeviceContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.ZpnObject;

public class DeviceDeregisterManager extends BaseRequestManager {
    /**
     * Body sent for PROXY and ZPA; it carries the ZPN id but no service code or OS info.
     */
    private final DeviceLoginContract2 legacyRequest;
    /**
     * Body sent for every other service type, with the SMCA id, abstractMaType and OS info.
     */
    private final SmcaDeviceContract deviceRequest;
    private final ServiceType serviceType;

    @SuppressLint("DefaultLocale")
    public DeviceDeregisterManager(ServiceType serviceType, String loginName, DeviceObject deviceObject, String deviceId, String ziaCloudName, String maHostName, String osInfo, int companyId) {
        // The login name is written as HIDDEN so the verbose log never carries it; the other
        // fields are logged as given.
        String requestZpaData = String.format(
                "serviceType : %s, loginName : HIDDEN, deviceObject : {%s}, deviceId : %s, ziaCloudName : %s, maHostName : %s, osInfo : %s",
                serviceType, deviceObject.toString(), deviceId, ziaCloudName, maHostName, osInfo);
        ZLogger.v("DeviceDeregisterManager", "DeviceDeregistration data being send to AuthLib : {" + requestZpaData + "}");

        this.serviceType = serviceType;
        int abstractMaType;
        // Maps the service to the numeric type stored in deviceRequest: PROXY 0, ZPA 1, anything
        // else 2. Only the default branch of execute sends deviceRequest, so in practice only the
        // value 2 goes out.
        switch (serviceType) {
            case PROXY:
                abstractMaType = 0;
                break;
            case ZPA:
                abstractMaType = 1;
                break;
            default:
                abstractMaType = 2;
                break;
        }
        SmcaInfoObject smcaInfoObject = AppInfoProvider.getInstance().getAppInfo().smcaInfoObject;
        // With no SMCA info stored, an empty id is sent rather than null.
        String zsmca = smcaInfoObject != null ? smcaInfoObject.getSmcaId() : "";
        this.cloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.companyId = companyId;
        legacyRequest = new DeviceLoginContract2(deviceId, deviceType, loginName, deviceObject.getZpnId(),
                deviceObject.getHardwareId(), appType, deviceObject.getUdid());
        deviceRequest = new SmcaDeviceContract(deviceId, deviceType, loginName, zsmca, deviceObject.getUdid(),
                deviceObject.getHardwareId(), appType, abstractMaType, osInfo);
    }

    @Override
    public ServerResponseObject execute() {
        switch (serviceType) {
            case PROXY:
                return parseDeregisterResponse(AuthLibraryInterface.deregisterWithZIA(JsonManager.toJson(legacyRequest), legacyRequest.deviceId,
                        cloudName, maHostName, companyId));
            case ZPA:
                return parseDeregisterResponse(AuthLibraryInterface.deregisterWithZPA(JsonManager.toJson(legacyRequest), legacyRequest.deviceId,
                        cloudName, maHostName, companyId));
            default:
                return parseDeregisterResponse(AuthLibraryInterface.deviceDeregister(JsonManager.toJson(deviceRequest), deviceRequest.deviceId,
                        cloudName, maHostName, companyId));
        }
    }

    protected ServerResponseObject parseDeregisterResponse(String response) {
        ZLogger.logAtLevel("DeviceDeregisterManager", response, LogLevel.DEBUG);
        // Starts as a failure with UNKNOWN_ERROR, and only a reply whose success field is "true"
        // changes it. So parse errors and server-side failures both return this default, and the
        // server's own error code is not carried over.
        ServerResponseObject serverResponseObj = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            ZpaStatusResponse errorResponse = fromJson(response, ZpaStatusResponse.class);
            ZLogger.v("DeviceDeregisterManager", "DeviceRegisterErrorResponse being received from MA : {" + errorResponse.toString() + "}");
            if (errorResponse.success.equalsIgnoreCase("true")) {
                serverResponseObj.setSuccess(true);
                serverResponseObj.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
                SessionPreferences settings = SessionPreferences.getInstance();
                if (serviceType == ServiceType.PROXY) {
                    settings.setZiaEnrolled(false);
                    ZLogger.i("DeviceDeregisterManager", "unregisterWithZIA success.");

                }
            } else {
                ZLogger.i("DeviceDeregisterManager", "Unregister failed");

            }
            // Runs whether or not deregistration succeeded. Any ZPA reply that parses replaces the
            // stored ZPN object with an empty one and saves it, which drops the CSR and private
            // key that registration stored there.
            if (serviceType == ServiceType.ZPA) {
                ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getAppInfo();
                appInfo.zpnObject = new ZpnObject();
                AppInfoProvider.getInstance().saveAppInfo(appInfo);
            }
        } catch (Exception e) {
            ZLogger.e("DeviceDeregisterManager", "Error processing device deregister response: " + e.getLocalizedMessage());
            Log.e("DeviceDeregisterManager", "Exception: " + ExceptionFormatter.format(e));

        }
        return serverResponseObj;
    }
}
