package app.devicemanager;

import app.appinfo.AppInfoProvider;

import app.constants.LogLevel;
import app.constants.PostureCheckType;
import app.constants.RiskLevel;

import app.dns.CertificateValidator;
import app.dns.FileUtils;

import network.ServerRequest;
import callbacks.ResponseCallback;
import app.util.ExceptionFormatter;
import app.device.DeviceInfoRetriever;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.requestcontracts.UpdateServicesContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.OsPostureObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ZIAPostureObject;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostureManager {
    private static final String TAG = "PostureMgr";

    private final List<PostureProfileObject> postureProfiles;
    /**
     * Read elsewhere after evaluation to learn whether the trust level changed.
     */
    public static boolean trustChanged = false;

    public PostureManager(List<PostureProfileObject> postureProfiles) {
        this.postureProfiles = postureProfiles;
    }

    protected final CompositeDisposable requestManager = new CompositeDisposable();

    /**
     * This method checks the encryption status of the device storage.
     *
     * @return true if encryption is enabled, false otherwise.
     */
    private boolean isDiskEncrypted(Context mContext, boolean encCheck) {
        boolean status = false;

        // With encCheck false the posture always fails, without querying the device.
        if (encCheck) {
            // On ChromeOS from API 33 the getprop value is tried first; any value other than
            // "encrypted", or a failed read, falls through to the DevicePolicyManager check.
            if (Application.isChromeOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String encryptionState = "";
                BufferedReader bufferedReader = null;
                Process process = null;
                try {
                    // Create a process for the terminal command
                    ProcessBuilder processBuilder = new ProcessBuilder();
                    // getprop with no arguments prints every property as "[name]: [value]"; stderr
                    // is merged into the same stream.
                    process = processBuilder.command("/system/bin/getprop").redirectErrorStream(true).start();
                    bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    // Iterate over lines til the encryption status property present
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // A substring match, so the first line whose name contains this text is
                        // used.
                        if (line.contains("ro.crypto.state")) {
                            // Takes the text after the colon and strips the brackets, leaving the
                            // bare value.
                            encryptionState = line.split(":")[1].replace("[", "").replace("]", "").trim();
                            ZLogger.d(TAG, "Encryption State : " + encryptionState);
                            break;
                        }
                    }
                } catch (IOException ex) {
                    ZLogger.d(TAG, "Exception while running getprop command : " + ex.getMessage());
                } finally {
                    if (null != bufferedReader) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) { }
                    }
                    if (null != process) {
                        process.destroy();
                    }
                }
                if (encryptionState.equalsIgnoreCase("encrypted")) {
                    status = true;
                    return status;
                }
            }
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            int encryptionStatus = devicePolicyManager.getStorageEncryptionStatus();
            ZLogger.d(TAG, "Encryption Status : " + encryptionStatus);
            // Any of the three active states counts as encrypted; inactive, activating and
            // unsupported do not.
            if (encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
                    encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY ||
                    encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
                status = true;
            }
        }

        return status;
    }

    /**
     * Validates whether files or directories exist in the specified paths.
     *
     * @param fileList a List of file paths to check.
     * @return the result for the last path in the list, false for a null or empty list.
     */
    private boolean validateFilePaths(List<String> fileList) {
        boolean isValid = false;
        if(fileList !=null) {
            try {
                if(!fileList.isEmpty()){
                    // Each path overwrites the result, and an exception from any lookup leaves the
                    // value from the paths checked before it.
                    for(int i=0; i<fileList.size(); i++)
                        isValid = FileUtils.fileExists(fileList.get(i));
                }
            } catch (Exception ex){
                ZLogger.e(TAG, "Error validating file path: "+ex.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
            }
        }
        return isValid;
    }

    /**
     * Validates the provided list of old posture certificates.
     * Each certificate in the list is checked by the certificate validator.
     *
     * @param postureCerts a List of posture certificate strings to validate.
     * @return true if all provided certificates are valid, otherwise false.
     */
    private boolean validateOldCertificates(List<String> postureCerts) {
        boolean areCertificatesValid = false;
        if(postureCerts != null) {
            try {
                if(!postureCerts.isEmpty()){
                    boolean allValid = true;
                    for(int i=0; i<postureCerts.size(); i++)
                        allValid = allValid & CertificateValidator.validateOldPostureCertificate(postureCerts.get(i));
                    areCertificatesValid = allValid;
                }
            } catch (Exception ex){
                ZLogger.e(TAG, "Error validating old posture certificates: "+ex.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
            }
        }
        return areCertificatesValid;
    }

    /**
     * Validates the OS version against the provided list of OS posture objects.
     * Checks the SDK version and security patch compliance for each object.
     *
     * @param osPostureList a List of OsPostureObject instances, each containing SDK version and security patch data.
     * @return true if the OS version is valid against any object in the list, otherwise false.
     */
    private boolean validateOsVersion(List<OsPostureObject> osPostureList) {
        boolean isValidOS = false;
        if(osPostureList !=null) {
            for (int i=0; i<osPostureList.size(); i++){
                // Stops at the first entry whose SDK level equals the running one and whose patch
                // requirement is met.
                if(isValidOS) break;
                OsPostureObject osPostureElement = osPostureList.get(i);
                try {
                    // An entry whose SDK version is not an integer is logged and skipped; the
                    // remaining entries are still checked.
                    int sdkLevel = Integer.parseInt(osPostureElement.getSdkVersion());
                    isValidOS = sdkLevel == Build.VERSION.SDK_INT && isSecurityPatchCompliant(
                            osPostureElement.getSecurityPatchDate());
                } catch (NumberFormatException numEx) {
                    ZLogger.e(TAG, "Error validating sdk version: " +
                            numEx.getLocalizedMessage());
                    Log.e(TAG, "Exception: " + ExceptionFormatter.format(numEx));
                }
            }
        }
        return isValidOS;
    }

    /**
     * Checks if the system security patch is not older than the given year and month.
     *
     * @param patchDate the required security patch as yyyy-MM.
     * @return true if the system patch date is on or after the first day of that month, or if the provided
     *         patch date is null, empty, "null" or not in yyyy-MM form; otherwise, false.
     */
    private boolean isSecurityPatchCompliant(String patchDate) {
        // Define the regex pattern to match the date format
        Pattern securityPatchPattern = Pattern.compile("^\\d{4}-(0[1-9]|1[0-2])$");
        // A null, empty or "null" requirement, or an empty system patch string, is treated as
        // compliant.
        if ((patchDate != null) && !patchDate.isEmpty()) {
            String currentSecurityPatch = Build.VERSION.SECURITY_PATCH;
            if (!(currentSecurityPatch.isEmpty() || patchDate.equalsIgnoreCase("null"))) {
                Matcher matcher = securityPatchPattern.matcher(patchDate);
                // The pattern needs a four-digit year and a two-digit month from 01 to 12; any
                // other form, such as a single-digit month, is treated as compliant.
                if (matcher.matches()) {
                    // The system patch string is parsed as a full yyyy-MM-dd date.
                    LocalDate systemSecurityPatchDate = LocalDate.parse(currentSecurityPatch, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    YearMonth newDateYearMonth = YearMonth.parse(patchDate, DateTimeFormatter.ofPattern("yyyy-MM"));
                    // The cutoff is the last day of the month before patchDate, so the system
                    // patch must fall on or after the first of that month. For yyyy-05 the cutoff
                    // is the last day of April: a system patch dated the first of May passes, one
                    // dated the last of April does not.
                    LocalDate newPastDate = newDateYearMonth.atDay(1).minusDays(1);
                    return newPastDate.isBefore(systemSecurityPatchDate);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Validates the provided list of new client certificates.
     * Each certificate in the list is checked by the certificate validator.
     *
     * @param certs a List of posture certificate strings to validate.
     * @return true if all provided client certificates in the list are valid, otherwise false.
     */
    private boolean validateCertificates(List<String> certs) {
        boolean areCertificatesValid = false;
        if(certs != null) {
            try {
                if(!certs.isEmpty()){
                    boolean allValid = true;
                    for(int i=0; i<certs.size(); i++)
                        allValid = allValid & CertificateValidator.validateClientCertificate(certs.get(i));
                    areCertificatesValid = allValid;
                }
            } catch (Exception ex){
                ZLogger.e(TAG, "Error validating posture certificates: "+ex.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
            }
        }
        return areCertificatesValid;
    }

    /**
     * Updates the device trust result by sending a request to the mobile admin API.
     * This method is called when the trust level of the device changes.
     *
     * @param trustResult the new trust result of the device
     */
    private void sendTrustResultToMobileAdmin(int trustResult) {
        ZLogger.d(TAG, "updateDeviceTrustResultToMobileAdmin : trustResult : " + trustResult);
        UpdateServicesContract updateServicesContract = new UpdateServicesContract();
        // Narrowed to a byte for the request contract.
        updateServicesContract.deviceTrust = (byte)trustResult;
        ApplicationInfoObject applicationInfoObject = AppInfoProvider
                .getInstance().getApplicationInfo();
        // Sent as 0 when the application or company info is missing.
        int companyId = 0;
        if(applicationInfoObject != null && applicationInfoObject.companyObject != null)
            companyId = applicationInfoObject.companyObject.getCompanyId();
        updateServicesContract.serviceId = "";
        ResponseCallback<ServerResponseObject> callback = new ResponseCallback<>() {
            @Override
            public void onResponse(ServerResponseObject serverResponse) {
                if (serverResponse.isSuccess()) {
                    ZLogger.d(TAG, "Device Trust Result updated over Mobile Admin successfully");
                } else {
                    ZLogger.d(TAG, "Failed to update Device Trust Result over Mobile Admin");
                }
            }
            @Override
            public void onError(Throwable throwable) {
                ZLogger.e(TAG, "Error Occurred while updating device trust level over Mobile Admin : "
                        + throwable.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(throwable));
            }
            @Override
            public void onComplete() {

            }
        };
        // The outcome is only logged; nothing here depends on whether the update succeeded.
        requestManager.add(new ServerRequest(callback).updateServices(updateServicesContract, companyId));
    }

    /**
     * Evaluates the current device posture based on configured profiles.
     *
     * @return a list of PostureProfileTunnelObject containing the result of each evaluated profile
     */
    public List<PostureProfileTunnelObject> evaluateDevicePosture() {
        ZLogger.d(TAG, "evaluateDevicePosture Called");
        DeviceManager deviceManager = DeviceManager.getInstance();
        List<PostureProfileTunnelObject> profileTunnelObjects = new ArrayList<>();
        if(postureProfiles != null && !postureProfiles.isEmpty()){
            // Declared outside the loop; a type that matches none of the cases adds no entry to
            // the returned list.
            boolean result = false;
            for (int i=0; i<postureProfiles.size(); i++) {
                PostureProfileObject profileObject = postureProfiles.get(i);
                switch (PostureCheckType.fromCode(profileObject.getType())) {
                    case CERTIFICATE:
                        result = validateOldCertificates(profileObject.getCerts());
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case CLIENT_CERTIFICATE:
                        result = validateCertificates(profileObject.getCerts());
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case FILE_PATH:
                        result = validateFilePaths(profileObject.getFilePaths());
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case DISK_ENCRYPTION:
                        result = isDiskEncrypted(Application.getAppContext(), profileObject.isEncCheck());
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case UNAUTHORIZED_MODIFICATION:
                        // The posture passes when the device is not rooted.
                        result = !DeviceInfoRetriever.isRooted();
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case OWNERSHIP:
                        String ownership = deviceManager.getOwnership();
                        // Passes when the profile's ownership value contains the device's
                        // ownership reported by DeviceManager.
                        result = profileObject.getOwnership().contains(ownership);
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                        break;
                    case OS:
                        result = validateOsVersion(profileObject.getOsPostureObjects());
                        profileTunnelObjects.add(new PostureProfileTunnelObject(profileObject.getName(),
                                profileObject.getUdid(), profileObject.getPostureId(), result));
                }
                ZLogger.i(TAG, "Posture : " + profileObject.getType() + ", result : " + result);
            }
        }
        // Runs even when there are no profiles, so the trust level is still recomputed and may be
        // reported.
        evaluateTrustLevel(profileTunnelObjects);
        return profileTunnelObjects;
    }

    /**
     * Evaluates the trust level based on the given profile results and any predefined ZIA posture rules.
     *
     * @param profileResults a list of posture profile results to evaluate
     */
    public void evaluateTrustLevel(List<PostureProfileTunnelObject> profileResults) {
        ZLogger.d(TAG, "evaluateTrustLevel Called ");
        // Static and shared by all instances; it reflects only the latest call and is true only
        // when a new level was stored and sent.
        trustChanged = false;
        RiskLevel trustTypeResult = RiskLevel.UNKNOWN;
        SessionPreferences sp = SessionPreferences.getInstance();
        int deviceTrustLevel = sp.getDeviceTrustLevel();

        // Without ZIA posture the level is NONE; with it configured but nothing evaluated, or no
        // conditions met, it stays UNKNOWN.
        if(isZiaPostureConfigured()){
            if (!profileResults.isEmpty()) {
                Map<Long, Boolean> profileResultsMap = new HashMap<>();
                for (PostureProfileTunnelObject result : profileResults) {
                    // Keyed by posture id with a nonzero result read as passed; if two results
                    // share an id, the later one wins.
                    profileResultsMap.put(result.getPostureId(), result.getResultCode() != 0);
                }
                ApplicationInfoObject applicationInfoObject =
                        AppInfoProvider.getInstance().getApplicationInfo();
                if (applicationInfoObject == null) {
                    ZLogger.d(TAG, "ApplicationInfoObject is null");
                } else {
                    ZIAPostureObject ziaPostureObject = applicationInfoObject.ziaPostureObject;
                    if (ziaPostureObject == null) {
                        ZLogger.d(TAG, "ZIAPostureObject is null");
                    } else {
                        // Checked from high to low, and the first met level wins, so a device
                        // meeting both high and low conditions is rated HIGH.
                        if (isTrustTypeMet(profileResultsMap, ziaPostureObject.getHigh())) {
                            ZLogger.d(TAG, "Found Trust type as HIGH");
                            trustTypeResult = RiskLevel.HIGH;
                        } else if (isTrustTypeMet(profileResultsMap, ziaPostureObject.getMedium())) {
                            ZLogger.d(TAG, "Found Trust type as MEDIUM");
                            trustTypeResult = RiskLevel.MEDIUM;
                        } else if (isTrustTypeMet(profileResultsMap, ziaPostureObject.getLow())) {
                            ZLogger.d(TAG, "Found Trust type as LOW");
                            trustTypeResult = RiskLevel.LOW;
                        } else {
                            ZLogger.d(TAG, "Found Trust type as UNKNOWN");
                        }
                    }
                }
            } else {
                ZLogger.d(TAG, "no postures to evaluate");
            }
        } else {
            ZLogger.d(TAG,"ZIA posture not configured");
            trustTypeResult = RiskLevel.NONE;
        }
        // Reported only when the level differs from the stored one, application info is available
        // and oneId is not enabled. The stored level is updated before the request goes out and
        // the callback does not roll it back, so a failed send is not repeated while the level
        // stays the same.
        if (deviceTrustLevel != trustTypeResult.getLevel()
                && AppInfoProvider.getInstance().getApplicationInfo() != null
                && !AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject.isOneIdEnabled()) {
            trustChanged = true;
            sp.setDeviceTrustLevel(trustTypeResult.getLevel());
            sendTrustResultToMobileAdmin(trustTypeResult.getLevel());
        } else {
            ZLogger.d(TAG, "Trust Level is same as before!");
        }
    }

    /**
     * Checks whether any trust condition set is met based on the provided profile results.
     *
     * @param profileResults a map of posture profile IDs to their evaluation results
     * @param trustCondition a JSON string representing the trust conditions to evaluate
     * @return true if at least one trust condition set is fully satisfied; false otherwise
     */
    public boolean isTrustTypeMet(Map<Long, Boolean> profileResults, String trustCondition) {
        ZLogger.d(TAG, "getTrustTypeResult Called");
        ZLogger.logAtLevel(TAG, "trustConditions : " + trustCondition, LogLevel.DEBUG);
        boolean trustTypeMet = false;
        // A null or empty condition string is never met.
        if(trustCondition != null && !trustCondition.isEmpty()) {
            Gson jsonSerializer = new Gson();
            // Unparseable or non-object JSON yields no root object and the condition is treated as
            // not met.
            JsonElement rootElement = jsonSerializer.fromJson(trustCondition, JsonElement.class);
            JsonObject rootObject = rootElement == null ? null : rootElement.getAsJsonObject();
            if (rootObject == null) {
                return false;
            }

            // The root must hold a "cs" array of condition sets, each with a "cn" array of
            // conditions carrying a numeric "id". A set is met only when every id maps to true in
            // profileResults; an id with no result counts as not met.
            for (JsonElement element : rootObject.getAsJsonArray("cs")) {
                JsonObject conditionSet = element.getAsJsonObject();
                // an empty condition set never counts as met
                boolean allConditionsMet = false;

                for (JsonElement conditionElement : conditionSet.getAsJsonArray("cn")) {
                    JsonObject condition = conditionElement.getAsJsonObject();
                    long id = condition.get("id").getAsLong();
                    boolean conditionMet = Boolean.TRUE.equals(profileResults.get(id));
                    // Overwritten on each condition and the loop stops at the first failure, so
                    // this ends true only if the last condition checked, and therefore all of
                    // them, passed.
                    allConditionsMet = conditionMet;
                    if (!conditionMet) {
                        break;
                    }
                }
                // Once any set has been met the result stays true, so this returns true when at
                // least one set passes, regardless of the sets after it.
                if (allConditionsMet || trustTypeMet) {
                    trustTypeMet = true;
                } else {
                    trustTypeMet = false;
                }
            }
        }
        return trustTypeMet;
    }

    /**
     * Checks whether the ZIA posture settings are configured.
     *
     * @return true if the company has ZIA posture enabled and at least one of the high, medium or low
     *         trust conditions is not null and not empty, otherwise false
     */
    public boolean isZiaPostureConfigured(){
        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        // Any missing piece of application info, or ZIA posture disabled for the company, means
        // not configured.
        if (applicationInfoObject == null || applicationInfoObject.companyObject == null
                || !applicationInfoObject.companyObject.isUsePostureBasedEntitlement()
                || applicationInfoObject.ziaPostureObject == null) {
            return false;
        } else {
            String trustWhenHigh = applicationInfoObject.ziaPostureObject.getHigh();
            String trustWhenMedium = applicationInfoObject.ziaPostureObject.getMedium();
            String trustWhenLow = applicationInfoObject.ziaPostureObject.getLow();

            // Configured when at least one of the three condition strings is non-empty; the others
            // may be absent.
            return (!(trustWhenHigh == null || trustWhenHigh.isEmpty()))
                    || (!(trustWhenMedium == null || trustWhenMedium.isEmpty()))
                    || (!(trustWhenLow == null || trustWhenLow.isEmpty()));
        }
    }
}
