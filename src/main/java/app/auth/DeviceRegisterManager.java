/*
 * Registers the device for ZIA (PROXY) or ZPA through the auth library and converts the reply into
 * a ServerResponseObject. The constructor gathers device, company and posture data into one
 * registration contract. execute strips fields that the user's privacy settings exclude. For ZPA
 * it first generates a CSR and key pair, stores them in the app info and adds them to the
 * contract. A successful reply is handed to PolicyManager to parse as a policy response, while a
 * failed one is mapped to an error code and message.
 */
package app.auth;

import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.constants.ZsaErrorCode;
import app.contracts.ConfigResponse;
import app.contracts.ZpaStatusResponse;
import app.dns.JsonManager;

import app.appinfo.AppInfoProvider;
import app.util.ExceptionFormatter;

import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.business.requestcontracts.DeviceRegistrationContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.ServerResponseObject;

import java.util.regex.Pattern;

public class DeviceRegisterManager extends BaseRequestManager {
    /**
     * Kept for execute, which reads its ZPN id on the ZPA path.
     */
    private final DeviceObject deviceObject;
    private final DeviceRegistrationContract registrationContract;
    private final ServiceType serviceType;

    public DeviceRegisterManager(ServiceType serviceType, String loginName, DeviceObject deviceObject, String appVersion, String appId, String osInfo,
                                 String uniqueId, String ziaCloudName, String maHostName, String loginDomain, boolean receiveAlerts, int companyId) {
        this.serviceType = serviceType;
        this.deviceObject = deviceObject;
        CompanyObject companyInfo = AppInfoProvider.getInstance().getAppInfo().companyObject;
        // Root status is sent as "1" or "0". The posture version and posture results are read from
        // the app info when the manager is built, not when execute runs.
        registrationContract = new DeviceRegistrationContract(deviceType, receiveAlerts, loginName, deviceObject.getUdid(), deviceObject.getHardwareId(),
                deviceObject.getNotificationKey(), deviceObject.getOwner(), deviceObject.getManufacturer(), deviceObject.getModel(),
                deviceObject.getOSVersion(), deviceObject.getMacAddress(), deviceObject.getLocale(), appVersion, appId,
                deviceObject.isRooted() ? "1" : "0", deviceObject.getMiscellaneousInfo(), osInfo, uniqueId, appType,
                deviceObject.getDeviceUid(), deviceObject.getDeviceHostname(), loginDomain, companyInfo.getPostureVersion(), AppInfoProvider.getInstance().getAppInfo().getDevicePostures());
        this.cloudName = ziaCloudName;
        this.maHostName = maHostName;
        this.companyId = companyId;
        ZLogger.v("DeviceRegManager", "DeviceRegistrationContract being sent to AuthLib : {" + registrationContract + "}");
    }

    @Override
    public ServerResponseObject execute() {
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getAppInfo();
        // Privacy settings are checked at send time, not at construction. They blank the hostname
        // and owner fields when collection of those is off.
        if (!appInfo.userPrivacyObject.isCollectMachineHostname())
            registrationContract.machineHostname = "";
        if (!appInfo.userPrivacyObject.isCollectUserInfo())
            registrationContract.owner = "";
        AupObject aupObject = appInfo.aupObject;
        // The PROXY call uses the company id from the AUP object, or 0 when none is stored. The
        // ZPA call below uses the id passed to the constructor instead.
        int companyId = aupObject != null ? aupObject.getCompanyId() : 0;
        switch (serviceType) {
            case PROXY:
                return parseRegisterResponse(AuthLibraryInterface.registerWithZIA(cloudName, maHostName, JsonManager.toJson(registrationContract), companyId));
            case ZPA:
                // loginName must contain "@". The text after the first "@" is taken as the domain,
                // and a name without one makes the [1] index throw.
                String domain = registrationContract.loginName.split("@")[1];
                registrationContract.zpnId = deviceObject.getZpnId();
                String csrLoginName = deviceObject.getZpnId() + "@" + domain;
                // Keeps only the last 63 characters, so the domain end survives. For example, a
                // 70-character name loses its first 7 characters, which come from the ZPN id.
                if (csrLoginName.length() > 63) csrLoginName = csrLoginName.substring(csrLoginName.length() - 63);
                String csrKeysRaw = AuthLibraryInterface.generateCsr(csrLoginName);
                // The auth library returns the private key and the CSR joined by "|".
                // Pattern.quote is needed because a bare | in a regex matches the empty string and
                // would split between every character.
                String[] csrKeys = csrKeysRaw.split(Pattern.quote("|"));
                String csr = csrKeys[1];
                String privKey = csrKeys[0];
                appInfo.zpnObject.setCsr(csr);
                appInfo.zpnObject.setPrivKey(privKey);
                registrationContract.csr = csr;
                registrationContract.populateZpaSubContract(appInfo.zpnObject);
                // The keys are saved before the request is sent, so they persist in the app info
                // even if registration fails.
                AppInfoProvider.getInstance().saveAppInfo(appInfo);
                return parseRegisterResponse(AuthLibraryInterface.registerWithZPA(cloudName, maHostName, JsonManager.toJson(registrationContract), this.companyId));
            default:
                ZLogger.e("DeviceRegManager", "Unknown service type");
        }
        // Reached only for service types other than PROXY and ZPA, so callers must handle a null
        // result.
        return null;
    }

    protected ServerResponseObject parseRegisterResponse(String response) {
        ServerResponseObject serverResponseObj = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        try {
            ConfigResponse statusResponse = fromJson(response, ConfigResponse.class);
            ZLogger.d("DeviceRegManager", "response status " + statusResponse.success);
            if (statusResponse.success.equalsIgnoreCase("true")) {
                String responseDevice = "AndroidPolicyResponse being received from MA : {" + statusResponse + "}";
                ZLogger.printLengthyLog(responseDevice, responseDevice.length());
                ZLogger.d("DeviceRegManager", "processing response for service: " + serviceType);
                // Each service builds PolicyManager with a different pair of flags. The whole raw
                // response, not the parsed status, is passed on.
                switch (serviceType) {
                    case PROXY:
                        PolicyManager zpaPolicyManager = new PolicyManager(true, false);
                        return zpaPolicyManager.parsePolicyResponse(response);
                    case ZPA:
                        PolicyManager policyManager = new PolicyManager(false, true);
                        return policyManager.parsePolicyResponse(response);
                    default:
                        // An unknown type falls out of the switch and returns the default
                        // UNKNOWN_ERROR failure.
                        ZLogger.e("DeviceRegManager", "Unknown service type");
                }
            } else {
                ZLogger.d("DeviceRegManager", "Device register failed. Response: " + response);
                ZpaStatusResponse errorResponse = fromJson(response, ZpaStatusResponse.class);
                // To handle nested json if needed.
                if (errorResponse.errorMessage.contains("errorMessage")) {
                    errorResponse = fromJson(errorResponse.errorMessage, ZpaStatusResponse.class);
                }
                // errorCode, and smcaErrorCode when it is used, must be numeric; otherwise the
                // parse throws into the catch and the default UNKNOWN_ERROR object is returned.
                // For an SMCA failure, the SMCA code and its mapped message replace the server's
                // code.
                if (Integer.parseInt(errorResponse.errorCode) == ServerErrorCode.SMCA_REGISTER_FAILED.getCode()) {
                    serverResponseObj.setErrorCode(Integer.parseInt(errorResponse.smcaErrorCode));
                    serverResponseObj.setErrorMessage(ZsaErrorCode.getMessage(Integer.parseInt(errorResponse.smcaErrorCode)));
                } else if (Integer.parseInt(errorResponse.errorCode) == ServerErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                    serverResponseObj.setErrorCode(Integer.parseInt(errorResponse.errorCode));
                    // Only "1", compared without regard to case, counts as enabled. The flag is
                    // written to the company object held in the app info.
                    boolean enabled = errorResponse.zpaEnabledForUser.equalsIgnoreCase("1");
                    AppInfoProvider.getInstance().getAppInfo().companyObject.setZpaEnabledForUser(enabled);
                } else {
                    serverResponseObj.setErrorCode(Integer.parseInt(errorResponse.errorCode));
                    serverResponseObj.setErrorMessage(errorResponse.errorMessage);
                }
            }
        } catch (final Exception err) {
            ZLogger.e("DeviceRegManager", "Error processing device register response: " + err.getLocalizedMessage());
            Log.e("DeviceRegManager", "Exception: " + ExceptionFormatter.format(err));
        }
        return serverResponseObj;
    }
}
