/*
 * Keeps VPN route exclusions in step with the configured custom apps. downloadCustomAppsIfChanged
 * refreshes excluded IPs and syncs bypass apps. When something changed, it either updates the VPN
 * config directly (no custom IDs) or starts a ServerRequest whose callback updates the config on
 * success. execute calls downloadBypassAppIdentities with the stored IDs. handleCustomAppsResponse
 * merges every identity's IPv4 and IPv6 subnets into two sets and saves them to
 * SessionPreferences.
 */
package app.auth;

import com.landeto.Logger.ZLogger;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;

import app.appinfo.AppInfoProvider;
import callbacks.ResponseCallback;
import app.constants.ServerErrorCode;
import app.contracts.AppAddress;
import app.contracts.CustomAppIdentity;
import app.contracts.CustomAppsResponse;
import app.dns.CommonUtilities;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import network.ServerRequest;

import java.util.HashSet;
import java.util.List;

public class CustomAppsDownloadManager extends BaseRequestManager {
    private final String deviceId;
    /**
     * These ID arrays are stored as given and passed unchanged to the auth library in execute.
     */
    long[] customAppIds;

    long[] bypassAppIds;

    public CustomAppsDownloadManager(String cloudName, String maHostName, int companyId, String deviceId, long[] customAppIds, long[] bypassAppIds) {
        String data = "ziaCloudName : " + cloudName + ", " +
                "maHostName : " + maHostName + ", " +
                "deviceId : " + deviceId + ", " +
                "companyId : " + companyId;

        ZLogger.v("CustomAppsDownloadManager", "CustomAppsDownloadManager "
                + "Data sent to AuthLib : {" + data + "}");

        this.cloudName = cloudName;
        this.maHostName = maHostName;
        this.deviceId = deviceId;
        this.companyId = companyId;
        this.customAppIds = customAppIds;
        this.bypassAppIds = bypassAppIds;
    }

    /**
     * The return value reports only whether the sync found changes, not whether the download
     * succeeded.
     */
    public static boolean downloadCustomAppsIfChanged() {
        CommonUtilities.updateExcludedIpList();
        boolean pkgsChanged = CommonUtilities.syncBypassApps();
        ZLogger.d("CustomAppsDownloadManager", "Custom Apps changed : " + pkgsChanged);
        if(pkgsChanged) {
            ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
            UserObject userObject = SessionPreferences.getInstance().getUserObject();
            // companyId stays 0 when no application info or company object is saved.
            int companyId = 0;
            if (appInfo != null && appInfo.companyObject != null)
                companyId = appInfo.companyObject.getCompanyId();
            // IDs come from the values of the stored custom-app map, in that map's iteration
            // order.
            long[] customAppIds = SessionPreferences.getInstance().getCustomAppIds().values()
                    .stream().mapToLong(Long::longValue).toArray();

            ResponseCallback<ServerResponseObject> callback = new ResponseCallback<ServerResponseObject>() {
                @Override
                public void onResult(ServerResponseObject responseObject) {
                    // Only a successful response triggers a VPN config update. Failures and errors
                    // are just logged, leaving the previous exclusions in place.
                    if (responseObject.isSuccess()) {
                        ServiceIntentManager.getInstance().updateVpnConfig();
                    } else {
                        ZLogger.d("CustomAppsDownloadManager", "Custom app ids download failed with resp code : " + responseObject.getErrorCode());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ZLogger.errorWithStackTrace("CustomAppsDownloadManager", "error while downloading custom app ids", throwable);
                }

                @Override
                public void onComplete() {
                    ZLogger.d("CustomAppsDownloadManager", "Custom app ids download completed");
                }
            };
            ZLogger.d("CustomAppsDownloadManager", "Custom app id size : " + customAppIds.length);
            // With no custom IDs, there is nothing to resolve, so the VPN config is updated
            // straight away.
            if (customAppIds.length == 0) {
                ServiceIntentManager.getInstance().updateVpnConfig();
            } else {
                ServerRequest serverRequest = new ServerRequest(callback);
                // The bypass list is always the single-element array {0} on this path.
                long[] bypassAppIds = {0};
                serverRequest.downloadCustomAppIdentities(
                        userObject.getZiaCloudName(), userObject.getMaHostName(),
                        companyId, userObject.getDeviceId(),
                        customAppIds, bypassAppIds);
            }
        }
        return pkgsChanged;
    }

    @Override
    public ServerResponseObject execute() {
        // Unlike the other managers, this request carries no timestamp and does not wait for auth
        // library initialization.
        String result = AuthLibraryInterface.downloadBypassAppIdentities(cloudName, maHostName, companyId, deviceId, customAppIds, bypassAppIds);
        return handleCustomAppsResponse(result);
    }

    protected ServerResponseObject handleCustomAppsResponse(final String response) {
        ServerResponseObject responseObject = new ServerResponseObject(false, ServerErrorCode.UNKNOWN_ERROR.getCode(), "");
        // There is no try block here, so a parse failure or a null success field throws to the
        // caller of execute.
        CustomAppsResponse customAppsResponse = (CustomAppsResponse) fromJson(response, CustomAppsResponse.class);
        ZLogger.v("CustomAppsDownloadManager", "AppIdentityJsonResponse being received from MA : {" + customAppsResponse.toString() + "}");

        if (customAppsResponse.success.equalsIgnoreCase("true")) {
            ZLogger.d("CustomAppsDownloadManager", "CustomAppIdentity successful");
            // Sets remove duplicates, so a subnet shared by two apps is stored once.
            HashSet<String> ipv4Set = new HashSet<>();
            HashSet<String> ipv6Set = new HashSet<>();
            // A null customAppIdentities list throws here.
            for (CustomAppIdentity customAppIdentity : customAppsResponse.customAppIdentities) {
                // Parse IPv4 addresses
                List<AppAddress> appDataV4 = customAppIdentity.appDataV4;
                if (appDataV4 != null) {
                    for (AppAddress appAddress : appDataV4) {
                        HashSet<String> ipv4s = CommonUtilities.parseIpv4Subnets(appAddress.ipaddr);
                        ipv4Set.addAll(ipv4s);
                    }
                }
                // Parse IPv6 addresses
                List<AppAddress> appDataV6 = customAppIdentity.appDataV6;
                if (appDataV6 != null) {
                    for (AppAddress appAddress : appDataV6) {
                        HashSet<String> ipv6s = CommonUtilities.parseIpv6Subnets(appAddress.ipaddr);
                        ipv6Set.addAll(ipv6s);
                    }
                }
            }
            // Both route sets replace the stored ones wholesale, rather than being merged with
            // them.
            SessionPreferences.getInstance().setExcludeCustomAppIpv4Routes(ipv4Set);
            SessionPreferences.getInstance().setExcludeCustomAppIpv6Routes(ipv6Set);

            responseObject.setSuccess(true);
            responseObject.setErrorCode(ServerErrorCode.NO_ERROR.getCode());
        } else {
            ZLogger.d("CustomAppsDownloadManager", "Failed processing Custom Apps. Response : " + response);
            responseObject.setSuccess(false);
            // The error code is set only when present; otherwise UNKNOWN_ERROR remains. A
            // non-numeric code throws NumberFormatException.
            if (customAppsResponse.error != null && !customAppsResponse.error.isEmpty()) {
                responseObject.setErrorCode(Integer.parseInt(customAppsResponse.error));
            }

            if (customAppsResponse.errorMessage != null && !customAppsResponse.errorMessage.isEmpty()) {
                responseObject.setErrorMessage(customAppsResponse.errorMessage);
            }
        }
        return responseObject;
    }
}
