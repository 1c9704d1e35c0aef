/*
 * Static helpers that keep the bypass settings saved in SessionPreferences in step with the
 * current proxy policy, and that build diagnostic text for log bundles. The sync methods read the
 * policy from AppInfoProvider and compare it with the saved values. They write new values back
 * only when something differs, and they return whether a change was found. The report side gathers
 * tunnel state, device data, installed apps, process start and exit history, storage sizes, top
 * output and routes into one string, and writeToFile stores a string in the log directory. The
 * remaining helpers size a log bundle in megabytes from free data space and existing log, zip and
 * pcap files, and parse comma-separated address lists into sets of address or address/prefix
 * strings.
 */
package app.dns;

import app.appinfo.AppInfoProvider;

import app.constants.ConnectionState;
import app.constants.TunnelState;

import app.devicemanager.DeviceManager;
import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;

import org.apache.commons.io.FilenameUtils;

import app.util.ExceptionFormatter;

import tunnel.TunnelIntManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.ApplicationStartInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.responsecontracts.BypassCustomAppsContract;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.InstalledAppInfo;
import com.landeto.modelobjects.NetworkStatusUpdateObject;
import com.landeto.modelobjects.TunnelConfigurationObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.ZDXStatusObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no fields of its own, so all persisted state lives in
 * SessionPreferences and the other singletons it calls.
 */
public class CommonUtilities {

    /**
     * Compares the policy's custom bypass apps, keyed by hashcode, with the hash-to-id map saved
     * in preferences and returns true when they differ. When they differ it saves the new map and
     * empties both per-app exclude route sets. A null policy array yields an empty map, which
     * counts as unchanged only if nothing was saved.
     */
    public static boolean syncBypassApps() {
        BypassCustomAppsContract[] appsList =
                AppInfoProvider.getInstance().getApplicationInfo().proxyPolicyObject.getBypassCustomAppsContractArr();
        SessionPreferences sPref = SessionPreferences.getInstance();
        HashMap<Long, Long> savedApps = sPref.getCustomAppIds();
        HashMap<Long, Long> newAppList = new HashMap<>();

        // Starts as true so that any size mismatch counts as a change without further checks.
        boolean changed = true;
        boolean missingApp = false;

        if (appsList != null) {
            for (BypassCustomAppsContract applicationBean : appsList) {
                Long appId = (long) applicationBean.id;
                Long appHash = applicationBean.hashcode;
                // Membership is checked against the saved keys before the new map is built, so one
                // unknown hash is enough to flag a difference.
                if (!savedApps.containsKey(appHash))
                    missingApp = true;
                // Duplicate hashes collapse into one entry and the later id wins, so the new map
                // can be smaller than the policy array.
                newAppList.put(appHash, appId);
            }
        }
        // A list of the same size with every app already saved counts as unchanged
        if (newAppList.size() == savedApps.size()) {
            // With equal sizes, set equality reduces to "no new hash was missing". For example,
            // saved {h1, h2} against policy {h1, h3} has equal sizes but h3 is missing, so the
            // result is a change. Policy {h1, h2} leaves changed false.
            changed = missingApp;
        }
        if (changed) {
            sPref.setCustomAppIds(newAppList);
            // The per-app IPv4 and IPv6 exclude sets are reset whenever the app map changes, so
            // they never keep routes tied to the previous app list.
            sPref.setExcludeCustomAppIpv4Routes(new HashSet<>());
            sPref.setExcludeCustomAppIpv6Routes(new HashSet<>());
        }
        return changed;
    }

    /**
     * Returns true only when the saved bypass package set and the policy's set hold the same
     * names. A null policy set matches only an empty saved set, because the loop below then has
     * nothing to check.
     */
    public static boolean isBypassListUnchanged() {
        Set<String> oldSet = SessionPreferences.getInstance().getByPassAndroidApps();
        Set<String> newSet =
                AppInfoProvider.getInstance().getApplicationInfo().proxyPolicyObject.getAppsToBypass();
        // Covers the case of saved names with no policy set. When the saved set is empty and the
        // policy set is null, control reaches the loop, which does not run, and the result is
        // true.
        if (!oldSet.isEmpty() && newSet == null) {
            return false;
        }
        if (newSet != null && oldSet.size() != newSet.size()) {
            return false;
        }

        // The sizes are already equal here, so it is enough to find every saved name in the new
        // set to prove the two sets are equal.
        for (String appName : oldSet) {
            if (!newSet.contains(appName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the policy's IPv4 and IPv6 exclude strings and compares them with the routes saved in
     * preferences. Both parsed sets are stored, and true is returned, when either family differs.
     * The old-named sets hold the freshly parsed policy values, not the stored ones.
     */
    public static boolean updateExcludedIpList() {
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        String excludedIpv4List = appInfo.proxyPolicyObject.getAppBypassesForAndroid();
        String excludedIpv6List = appInfo.proxyPolicyObject.getIpv6AppBypassesForAndroid();

        HashSet<String> oldExcludedIpv4List = parseIpv4Subnets(excludedIpv4List);
        HashSet<String> oldExcludedIpv6List = parseIpv6Subnets(excludedIpv6List);
        HashSet<String> existingExcludedIpv4List = SessionPreferences.getInstance().getExcludeIpv4Routes();
        HashSet<String> existingExcludedIpv6List = SessionPreferences.getInstance().getExcludeIpv6Routes();

        HashSet<String> changedIpv4Routes = CommonUtilities.symmetricDifference(oldExcludedIpv4List,existingExcludedIpv4List);
        HashSet<String> changedIpv6Routes = CommonUtilities.symmetricDifference(oldExcludedIpv6List, existingExcludedIpv6List);

        if(changedIpv4Routes.isEmpty() && changedIpv6Routes.isEmpty()) {
            ZLogger.i("ZCommonUtilities", "No change in predefined exclude IP list");
            return false;
        }
        ZLogger.i("ZCommonUtilities" , "Change in predefined exclude IP list, update VPN Config");
        // Both families are written together even when only one changed, so preferences always
        // mirror the full parsed policy.
        SessionPreferences.getInstance().setExcludeIpv4Routes(oldExcludedIpv4List);
        SessionPreferences.getInstance().setExcludeIpv6Routes(oldExcludedIpv6List);

        return true;
    }


    /**
     * Runs getprop and then env, and appends every line of their combined stdout and stderr under
     * two headings. On an IOException the text gathered so far is returned after logging, so a
     * failed second command still leaves the getprop section in place.
     */
    public static String getDeviceProperties() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nDevice Properties : \n\n");

        BufferedReader r = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            Process process = processBuilder.command("/system/bin/getprop")
                    .redirectErrorStream(true)
                    .start();

            r = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String readLine = r.readLine();
            while (readLine != null) {
                builder.append(readLine);
                builder.append("\n");
                readLine = r.readLine();
            }
            // The first reader is closed here because the variable is reused for the env output.
            // The finally block only sees and closes the second reader.
            r.close();

            builder.append("\nEnvironment of Device : \n\n");

            process = processBuilder.command("/system/bin/env")
                    .redirectErrorStream(true)
                    .start();
            r = new BufferedReader(new InputStreamReader(process.getInputStream()));
            readLine = r.readLine();
            while (readLine != null) {
                builder.append(readLine);
                builder.append("\n");
                readLine = r.readLine();
            }
        } catch (IOException e) {
            ZLogger.e("ZCommonUtilities", "Error in getting or writing property values from device:" + e.getLocalizedMessage());
            Log.e("ZCommonUtilities", "Exception: " + ExceptionFormatter.format(e));
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (IOException e) {
                ZLogger.e("ZCommonUtilities", "IOException in bufferedReader close e: " + e.getLocalizedMessage());
            }
        }
        return builder.toString();
    }

    /**
     * Writes content to a file whose path is the log directory string with fileName appended
     * directly, so any path separator must be part of fileName. Errors are logged and never thrown
     * to the caller.
     */
    public static void writeToFile(String fileName, String content) {
        File file = new File(Application.getLogDir() + fileName);
        FileWriter fileWriter = null;
        try {
            // Failures to delete or recreate an existing file are only logged, and the write is
            // still attempted. FileWriter then opens the path and replaces its contents.
            if (file.exists()) {
                if (!file.delete()) {
                    ZLogger.e("ZCommonUtilities", "File delete failed for: " + file.getName());
                }
                if (!file.createNewFile()) {
                    ZLogger.e("ZCommonUtilities", "File create failed for: " + file.getName());
                }
            }
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
        } catch (IOException e) {
            // The message drops the first character of fileName, which matches names that begin
            // with a separator.
            ZLogger.e("ZCommonUtilities", "Error in creating or writing in " + fileName.substring(1) + " : " + e.getLocalizedMessage());
            Log.e("ZCommonUtilities", "Exception: " + ExceptionFormatter.format(e));
        } finally {
            try {
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Assembles a plain-text diagnostic report. Tunnel, proxy and ZDX details appear only when a
     * user is logged in. Device, network, app, process history, storage, memory, CPU and netstat
     * details always appear, and routes again only when logged in. The text is assigned to appInfo
     * only at the end, so any exception while building it makes the method return an empty string
     * rather than a partial report.
     */
    public static String getAppInfoReport() {
        String appInfo = "";
        try {
            Context context = Application.getAppContext();
            DeviceManager dM = DeviceManager.getInstance();
            SessionPreferences sPref = SessionPreferences.getInstance();
            DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();
            NetworkConfigUtil networkConfigUtil = NetworkConfigUtil.getInstance();
            StringBuilder appInfoBuilder = new StringBuilder();

            if (sPref.isLogged()) {
                TunnelConfigurationObject tConfig = TunnelIntManager.buildConfiguration(
                        !dM.isWebsecurityTurnedOff(), !dM.isPrivateAccessTurnedOff());
                TunnelStatusObject tunnelStatus = (TunnelStatusObject) JsonManager.fromJson(
                        sPref.getTunStatus(), TunnelStatusObject.class);

                appInfoBuilder.append("PacUrl : ").append(tConfig.tunnelProxyObject.pacUrl).append("\n");
                appInfoBuilder.append("Proxy Enabled : ").append(tConfig.proxyEnabled).append("\n");
                appInfoBuilder.append("ZPA Enabled : ").append(tConfig.zpnEnabled).append("\n");
                appInfoBuilder.append("ZDX Enabled : ").append(dM.isZdxEnabled()).append("\n");
                // A zero from the native FIPS check prints false, and any other value prints true.
                appInfoBuilder.append("FIPS enabled : ").append(TunnelLibraryInterface.isFipsEnabled() == 0 ? "false" : "true").append("\n");
                if (tunnelStatus != null) {
                    appInfoBuilder.append("ZApp Proxy : ").append(tunnelStatus.smeIp).append(":")
                            .append(tunnelStatus.proxyPort).append("\n");
                    // The state strings in the stored status are parsed as integers. A non-numeric
                    // value throws into the outer catch, so the whole report comes back empty.
                    appInfoBuilder.append("Proxy State: ").append(TunnelState.fromCode(Integer.parseInt(tunnelStatus.proxyState))).append("\n");
                    appInfoBuilder.append("ZPN State: ").append(TunnelState.fromCode(Integer.parseInt(tunnelStatus.zpnState))).append("\n");
                }
                appInfoBuilder.append(getMemoryQualityInfo()).append("\n");
                // ZDX state is read only when ZDX is enabled and a status string has been stored.
                // A JSON parse that returns null simply omits the line.
                if (dM.isZdxEnabled() && sPref.getZdxStatus() != null) {
                    ZDXStatusObject zdxStatus =
                            (ZDXStatusObject) JsonManager.fromJson(sPref.getZdxStatus(), ZDXStatusObject.class);

                    if (zdxStatus != null) {
                        appInfoBuilder.append("ZDX state: ").append(ConnectionState.fromCode(zdxStatus.upmServiceState)).append("\n");
                    }
                }
            }

            appInfoBuilder.append("Landeto Client Connector version : ").append(Application.getAppVersionName()).append("\n");
            appInfoBuilder.append("Android version : ").append(deviceObject.getOSVersion()).append("\n");
            appInfoBuilder.append("Android SDK : ").append(Build.VERSION.SDK_INT).append("\n");
            appInfoBuilder.append("Manufacturer : ").append(deviceObject.getManufacturer()).append("\n");
            appInfoBuilder.append("Model : ").append(deviceObject.getModel()).append("\n");
            appInfoBuilder.append("HostName : ").append(deviceObject.getDeviceHostname()).append("\n");
            // The carrier name is refreshed only when no user is logged in. Otherwise the cached
            // value is printed as is.
            if (!sPref.isLogged()) {
                networkConfigUtil.refreshCarrierName();
            }
            appInfoBuilder.append("Carrier : ").append(networkConfigUtil.getCarrierName()).append("\n");
            appInfoBuilder.append("Fingerprint : ").append(deviceObject.getFingerprint()).append("\n");
            appInfoBuilder.append("UDID : ").append(deviceObject.getUdid()).append("\n");
            appInfoBuilder.append("Hardware Id : ").append(deviceObject.getHardwareId()).append("\n");
            appInfoBuilder.append("Build Id : ").append(deviceObject.getBuildId()).append("\n");
            appInfoBuilder.append("Locale : ").append(deviceObject.getLocale()).append("\n");
            appInfoBuilder.append("Notification Key : ").append(deviceObject.getNotificationKey()).append("\n");
            appInfoBuilder.append("Rooted device  : ").append(deviceObject.isRooted()).append("\n");
            appInfoBuilder.append("VPN Service Active : ").append(Application.isSessionActive()).append("\n");
            appInfoBuilder.append("UserName : ").append(sPref.getUserObject().getLoginName()).append("\n");
            appInfoBuilder.append("CloudName : ").append(sPref.getUserObject().getZiaCloudName()).append("\n");
            appInfoBuilder.append("Active Network : ").append(NetworkConfigUtil.getActiveNetwork()).append("\n");

            NetworkStatusUpdateObject activeNwInterface = (NetworkStatusUpdateObject) JsonManager.fromJson(
                    dM.getActiveNwInterfaceDetails(), NetworkStatusUpdateObject.class);

            if (activeNwInterface != null) {
                appInfoBuilder.append("System DNS servers : ").append(activeNwInterface.mDnsObject).append("\n");
            }

            appInfoBuilder.append("Search domain list : ").append(networkConfigUtil.getCachedName()).append("\n");
            appInfoBuilder.append("System Proxy : ").append(DeviceInfoRetriever.getInstance().getProxySetting()).append("\n");

            appInfoBuilder.append("Network Interfaces : ").append(networkConfigUtil.getInterfaceDump()).append("\n");

            appInfoBuilder.append("IPv6 Address : ").append(networkConfigUtil.isEnabled()).append("\n");

            appInfoBuilder.append("Installed Apps : ").append("\n\n");

            // Lists each app that passes the filter in getLaunchableApps as "label package", one
            // per line.
            ArrayList<InstalledAppInfo> systemAppList = getLaunchableApps();

            if (!systemAppList.isEmpty()) {
                for (InstalledAppInfo appDetails : systemAppList) {
                    appInfoBuilder.append(appDetails.getAppName()).append(" ").
                            append(appDetails.getPackageName()).append("\n");
                }
            }

            // Start history exists only from API 35. The argument 5 caps the list at five entries,
            // numbered from 1.
            if (Build.VERSION.SDK_INT >= 35) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ApplicationStartInfo> applicationStartInfoList = am.getHistoricalProcessStartReasons(5);
                int i = 1;
                appInfoBuilder.append("\nApplication start history:\n");
                for (android.app.ApplicationStartInfo info : applicationStartInfoList) {
                    appInfoBuilder.append(i).append(". ").append(formatStartInfo(info)).append("\n");
                    i++;
                }
            }

            if (Build.VERSION.SDK_INT >= 30) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // A null package name and pid 0 ask for all recorded exits of this app's
                // processes, and 5 caps the result at five entries.
                List<ApplicationExitInfo> historicalExitReasons = am.getHistoricalProcessExitReasons(null, 0, 5);

                appInfoBuilder.append("\nApplication exit history:\n");
                int i = 1;
                for (ApplicationExitInfo info : historicalExitReasons) {
                    appInfoBuilder.append(i).append(". ").append(info.toString()).append("\n");
                    i++;
                }
            }

            appInfoBuilder.append("\nDetailed app size info : \n\n");
            AppSizeInfo appSizeInfo = getAppSizeInfo();
            if (appSizeInfo != null) {
                // Megabyte figures use integer division by 1,048,576, so they round down. For
                // example, 5,500,000 bytes prints as 5 mb, and anything under 1 MiB prints 0.
                appInfoBuilder.append("App Bytes : ").append(appSizeInfo.appBytes).append("(").append(appSizeInfo.appBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("Data Bytes : ").append(appSizeInfo.dataBytes).append("(").append(appSizeInfo.dataBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("Cache Bytes : ").append(appSizeInfo.cacheBytes).append("(").append(appSizeInfo.cacheBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("DexOpt Bytes : ").append(appSizeInfo.dexOptBytes).append("(").append(appSizeInfo.dexOptBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("RefProf Bytes : ").append(appSizeInfo.refProfBytes).append("(").append(appSizeInfo.refProfBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("CurProf Bytes : ").append(appSizeInfo.curProfBytes).append("(").append(appSizeInfo.curProfBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("Apk Bytes : ").append(appSizeInfo.apkBytes).append("(").append(appSizeInfo.apkBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("Lib Bytes : ").append(appSizeInfo.libBytes).append("(").append(appSizeInfo.libBytes / (1024 * 1024)).append(" mb)").append("\n");
                appInfoBuilder.append("Dm Bytes : ").append(appSizeInfo.dmBytes).append("(").append(appSizeInfo.dmBytes / (1024 * 1024)).append(" mb)").append("\n");
            } else {
                ZLogger.e("ZCommonUtilities", "could not fetch detailed app size info.");
            }

            appInfoBuilder.append("\nMemory info : \n\n").
                    append(Application.getMemoryInfo().getMemoryInfoString());

            appInfoBuilder.append(getCpuUsage());
            appInfoBuilder.append(Application.getNetstatInfo());
            if (sPref.isLogged()) {
                appInfoBuilder.append("\nRoutes info : \n\n").
                        append(Application.getRoutingTable());
            }
            appInfo = appInfoBuilder.toString();

        } catch (Exception e) {
            ZLogger.e("ZCommonUtilities", "Error while constructing AppInfo: " + e.getMessage());
            Log.e("ZCommonUtilities", "Exception: " + ExceptionFormatter.format(e));
        }
        return appInfo;
    }

    /**
     * Copies every remaining row of cursor into an in-memory MatrixCursor with the same column
     * names, then closes the source. Rows are read with moveToNext from the cursor's current
     * position, so a fresh cursor is copied in full. A null or already closed cursor yields null
     * and is left untouched.
     */
    public static Cursor copyCursor(final Cursor cursor) {
        Cursor cursorResult = null;
        if (cursor != null && !cursor.isClosed()) {
            String[] cursorColumnNames = cursor.getColumnNames();
            MatrixCursor matrixCursor = new MatrixCursor(cursorColumnNames);
            while (cursor.moveToNext()) {
                Object[] rowValues = new Object[cursorColumnNames.length];
                for (int i = 0; i < cursorColumnNames.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Integer columns are always stored as Long, whatever width the source
                            // column had.
                            rowValues[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            // Float columns are read with getDouble, so the copied values are
                            // Doubles.
                            rowValues[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            rowValues[i] = cursor.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            rowValues[i] = cursor.getBlob(i);
                            break;
                        default:
                            // Null fields and any other type code become null in the copy.
                            rowValues[i] = null;
                            break;
                    }
                }
                matrixCursor.addRow(rowValues);
            }
            cursorResult = matrixCursor;

            // Close the original cursor as you are done with it
            cursor.close();

        }
        return cursorResult;
    }

    /**
     * Formats one start record as two or three lines: ids and process details, then, if present,
     * the timestamps of each startup stage in nanoseconds. Reason, start type and stage codes go
     * through the name helpers below.
     */
    private static String formatStartInfo(android.app.ApplicationStartInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(" pid=").append(info.getPid()).
                append(" realUid=").append(info.getRealUid()).
                append(" packageUid=").append(info.getPackageUid()).
                append(" definingUid=").append(info.getDefiningUid()).append('\n').
                append(" process=").append(info.getProcessName()).
                append(" startupState=").append(info.getStartupState()).
                append(" reason=").append(getStartReasonName(info.getReason())).
                append(" startType=").append(getStartTypeName(info.getStartType())).
                append(" launchMode=").append(info.getLaunchMode()).
                append(" wasForceStopped=").append(info.wasForceStopped()).
                append(" intent=").append(info.getIntent() != null
                        ? info.getIntent() : "null").append('\n');
        if (!info.getStartupTimestamps().isEmpty()) {
            sb.append(" timestamps: ");
            // The map is cast to ArrayMap so it can be walked by index with keyAt and valueAt.
            // Entries with a null key or value are skipped.
            ArrayMap<Integer, Long> startupTimestamps = (ArrayMap<Integer, Long>) info.getStartupTimestamps();
            for (int i = 0; i < startupTimestamps.size(); i++) {
                if (startupTimestamps.valueAt(i) == null || startupTimestamps.keyAt(i) == null) {
                    continue;
                }
                sb.append(getStartupStageName(startupTimestamps.keyAt(i)))
                        .append("=").append(startupTimestamps.valueAt(i)).append(" ");
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Maps a start reason constant to a readable label. An unrecognised code gives an empty
     * string, so the report shows "reason=" with nothing after it.
     */
    private static String getStartReasonName(int reason) {
        switch (reason) {
            case ApplicationStartInfo.START_REASON_ALARM:
                return "ALARM";
            case ApplicationStartInfo.START_REASON_BACKUP:
                return "BACKUP";
            case ApplicationStartInfo.START_REASON_BOOT_COMPLETE:
                return "BOOT COMPLETE";
            case ApplicationStartInfo.START_REASON_BROADCAST:
                return "BROADCAST";
            case ApplicationStartInfo.START_REASON_CONTENT_PROVIDER:
                return "CONTENT PROVIDER";
            case ApplicationStartInfo.START_REASON_JOB:
                return "JOB";
            case ApplicationStartInfo.START_REASON_LAUNCHER:
                return "LAUNCHER";
            case ApplicationStartInfo.START_REASON_LAUNCHER_RECENTS:
                return "LAUNCHER RECENTS";
            case ApplicationStartInfo.START_REASON_OTHER:
                return "OTHER";
            case ApplicationStartInfo.START_REASON_PUSH:
                return "PUSH";
            case ApplicationStartInfo.START_REASON_SERVICE:
                return "SERVICE";
            case ApplicationStartInfo.START_REASON_START_ACTIVITY:
                return "START ACTIVITY";
            default:
                return "";
        }
    }

    /**
     * Maps a start type constant to a label, with an empty string for any code not listed.
     */
    private static String getStartTypeName(int startType) {
        switch (startType) {
            case ApplicationStartInfo.START_TYPE_COLD:
                return "COLD";
            case ApplicationStartInfo.START_TYPE_HOT:
                return "HOT";
            case ApplicationStartInfo.START_TYPE_UNSET:
                return "UNSET";
            case ApplicationStartInfo.START_TYPE_WARM:
                return "WARM";
            default:
                return "";
        }
    }
    /**
     * Maps a startup stage index from 0 to 7 to its label. Any other index prints "UNKNOWN",
     * unlike the two helpers above, which print an empty string.
     */
    private static String getStartupStageName(int stage) {
        switch (stage) {
            case 0:
                return "LAUNCH";
            case 1:
                return "FORK";
            case 2:
                return "APPLICATION ONCREATE";
            case 3:
                return "BIND APPLICATION";
            case 4:
                return "FIRST FRAME";
            case 5:
                return "FULLY DRAWN";
            case 6:
                return "INITIAL RENDER THREAD FRAME";
            case 7:
                return "SURFACEFLINGER COMPOSITION COMPLETE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Queries StorageStatsManager for this package under the current user and its storage volume.
     * It returns null when the context or manager is missing or when the query throws. Below API
     * 35 only the app, data and cache totals are filled and the six breakdown fields stay 0.
     */
    private static AppSizeInfo getAppSizeInfo() {

        Context context = Application.getAppContext();
        if (context == null) {
            ZLogger.e("ZCommonUtilities", "getDetailedAppSizeInformation: ApplicationContext is null");
            return null;
        }
        StorageStatsManager storageStatsManager =
                (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (storageStatsManager == null) {
            ZLogger.e("ZCommonUtilities", "getDetailedAppSizeInformation: storageStatsManager is null");
            return null;
        }
        UserHandle user = android.os.Process.myUserHandle();
        AppSizeInfo appSizeInfo = new AppSizeInfo();


        try {
            StorageStats storageStats =
                    storageStatsManager.queryStatsForPackage(
                            context.getApplicationInfo().storageUuid, context.getPackageName(), user);

            appSizeInfo.appBytes = storageStats.getAppBytes();
            appSizeInfo.dataBytes = storageStats.getDataBytes();
            appSizeInfo.cacheBytes = storageStats.getCacheBytes();

            if (Build.VERSION.SDK_INT >= 35) {
                // These data-type indices are read as they stand. The apk, lib and dm fields are
                // mapped to indices 3, 5 and 4 in that order.
                appSizeInfo.dexOptBytes = storageStats.getAppBytesByDataType(0);
                appSizeInfo.refProfBytes = storageStats.getAppBytesByDataType(1);
                appSizeInfo.curProfBytes = storageStats.getAppBytesByDataType(2);

                appSizeInfo.apkBytes = storageStats.getAppBytesByDataType(3);
                appSizeInfo.libBytes = storageStats.getAppBytesByDataType(5);
                appSizeInfo.dmBytes = storageStats.getAppBytesByDataType(4);
            }

            return appSizeInfo;

        } catch (Exception e) {
            ZLogger.e("ZCommonUtilities", "getDetailedAppSizeInformation : " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns the log bundle size in MB that may be used, given a requested size. The request is
     * capped at 500. When free space on the data partition already covers the request, the capped
     * value is returned unchanged. For example, a request of 600 with 1,000 MB free returns 500.
     */
    public static int getAllowedLogSizeMb(int allowedLogBundleSize) {
        long availableDataBytes = getAvailableDataBytes();
        if (allowedLogBundleSize > 500) {
            allowedLogBundleSize = 500;        //Maximum log-bundle can be 500 MB
        }
        // Free bytes are converted to whole MB before comparing. For example, 299.9 MB free counts
        // as 299, so a request of 300 takes the recomputation path.
        if ((availableDataBytes / (1024 * 1024)) < allowedLogBundleSize) {
            long logFilesSize = getFileSizeByType("log");
            long zipFilesSize = getFileSizeByType("zip");

            // This recomputes the budget in whole MB from free space plus the log and zip files
            // already counted, less a 100 MB reserve shrunk by existing pcap bytes and a further
            // 20 MB, and never above the request. For example, with 200 MB free, 30 MB logs, 10 MB
            // zips, no pcaps and a request of 300, the result is 200 + 30 + 10 - 100 - 20 = 120.
            allowedLogBundleSize = (int) Math.min(allowedLogBundleSize, (availableDataBytes + logFilesSize + zipFilesSize
                    - ((100L * 1024 * 1024) - getFileSizeByType("pcap")) - (20L * 1024 * 1024)) / (1024 * 1024));
            long currentLogsSize = (logFilesSize + zipFilesSize) / (1024 * 1024);
            // The result never drops below the MB already taken by counted logs and zips. For
            // example, 50 MB free, 40 MB logs, 20 MB zips and a request of 300 compute 50 + 40 +
            // 20 - 100 - 20 = -10, which is raised to 60.
            if (allowedLogBundleSize < currentLogsSize) {
                allowedLogBundleSize = (int) currentLogsSize;
            }
        }
        return allowedLogBundleSize;
    }

    /**
     * Returns apps that have a launch intent and hold the INTERNET permission, excluding packages
     * with no application info, zero flags or uid 1000. The list holds label, package name and
     * icon for each app, and is empty rather than null when nothing matches. Loading a label and
     * an icon for every match makes this call slow on devices with many apps.
     */
    public static ArrayList<InstalledAppInfo> getLaunchableApps() {
        ArrayList<InstalledAppInfo> systemAppInfo = new ArrayList<InstalledAppInfo>();

        List<PackageInfo> installedPackages;
        final PackageManager pm = Application.getAppContext().getPackageManager();

        // From TIRAMISU on, getInstalledPackages takes a PackageInfoFlags object. Older levels use
        // the int flag overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            installedPackages =
                    pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
        } else {
            installedPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        }

        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.applicationInfo != null &&
                    packageInfo.applicationInfo.flags != 0x0 &&
                    pm.getLaunchIntentForPackage(packageInfo.packageName) != null &&
                    pm.checkPermission(Manifest.permission.INTERNET,
                            packageInfo.packageName) == PackageManager.PERMISSION_GRANTED && packageInfo.applicationInfo.uid != 1000) {

                systemAppInfo.add(new InstalledAppInfo(packageInfo.applicationInfo.loadLabel(pm).toString(),
                        packageInfo.packageName, packageInfo.applicationInfo.loadIcon(pm)));

            }
        }
        ZLogger.v("ZCommonUtilities", "Count of all apps with launcher intent and without system uid: " + systemAppInfo.size());
        return systemAppInfo;
    }

    /**
     * Captures one snapshot of top, preceded by a heading and this process's pid, with blank lines
     * dropped. Any exception is logged and the text collected so far is returned.
     */
    public static String getCpuUsage() {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            builder.append("\nOutput of \"").append("top -n 1").append("\" :\n");

            // Get the PID of the ZApp process PID
            int processId = android.os.Process.myPid();
            builder.append("ZApp PID : ").append(processId).append("\n");

            // Execute the command to get CPU info
            Process cpuCommand = Runtime.getRuntime().exec(new StringBuilder().append("top -n 1").append(" -b").toString(), null, null);

            // Create a BufferedReader to read the output
            inputStream = cpuCommand.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // Read the output line by line and append it to the builder
            String line = reader.readLine();

            // Only an empty first read triggers the retry. Once a first line exists, the
            // batch-mode output is kept even if it is short.
            if (line == null) {
                // No output with -b, so run the command again without it
                reader.close();
                inputStream.close();
                cpuCommand = Runtime.getRuntime().exec("top -n 1", null, null);
                inputStream = cpuCommand.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                line = reader.readLine();
            }

            while (line != null) {
                if(!line.isEmpty()) {
                    builder.append(line).append("\n");
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            // Handle any exceptions that may occur during the process
            ZLogger.e("ZCommonUtilities", "Exception in getCpuUsage: " + e.getLocalizedMessage());
            Log.e("ZCommonUtilities", "Exception: " + ExceptionFormatter.format(e));
        } finally {
            try {
                // Close the reader to release resources
                if (reader != null) {
                    reader.close();
                }
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (IOException ex) {
                // Ignore this exception
            }
        }
        return builder.toString();
    }

    /**
     * Returns the bytes available to the app on the data partition, as available blocks times
     * block size. For example, 1,000,000 blocks of 4,096 bytes give 4,096,000,000 bytes.
     */
    public static long getAvailableDataBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (availableBlocks * blockSize);
    }

    /**
     * Sums the lengths of files in the log directory whose extension equals type exactly, case
     * included. Every pcap file counts. Log and zip files count only when their names start with
     * "ZCC_Android" or "ZSAUpm", and any other type always sums to 0.
     */
    public static long getFileSizeByType(String type) {
        FileManager fileManager = new FileManager(Application.getAppContext());
        List<String> filePathList = fileManager.getFileList(Application.getLogDir());
        long fileSize = 0;

        for (String filePath : filePathList) {
            // getExtension returns only the text after the last dot. For example,
            // "ZCC_Android_1.log" matches "log" and "trace.tar.zip" matches "zip".
            if (FilenameUtils.getExtension(filePath).equals(type)) {
                File file = new File(filePath);
                if (type.equals("pcap")) {
                    fileSize += file.length();
                } else if (type.equals("log") || type.equals("zip")) {
                    if (file.getName().startsWith("ZCC_Android") || file.getName().startsWith("ZSAUpm")) {
                        fileSize += file.length();
                    }
                }
            }
        }
        return fileSize;
    }

    public static int getBuildNumber() {
        // Expects a build ID of the form R<number>-<suffix>
        String[] parts = Build.ID.split("-");
        // A build ID with no dash, such as "R123", gives -1 here.
        if (parts.length < 2) {
            return -1;
        }

        String buildNumberString = parts[0];
        if (!buildNumberString.startsWith("R")) {
            return -1;
        }

        try {
            // Everything after the leading R must parse as an int. For example, "R123-abc" gives
            // 123, while "Rabc-x" or "R-x" throw NumberFormatException and give -1.
            return Integer.parseInt(buildNumberString.substring(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Builds "MemoryQualityInformation : <kill report support>; <RAM class>". Kill-report support
     * is checked only from API R, with a fixed label below that level. When ActivityManager is
     * null the first part is left blank and the second reads "ActivityManager is Null".
     */
    public static StringBuilder getMemoryQualityInfo() {
        StringBuilder memoryQualityInfo = new StringBuilder();

        ActivityManager activityManager = (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryQualityInfo.append("MemoryQualityInformation : ");
        if (activityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ActivityManager.isLowMemoryKillReportSupported()) {
                    memoryQualityInfo.append("Low-Mem-Supported");
                } else {
                    memoryQualityInfo.append("Low-mem-Not-Supported");
                }
            } else {
                memoryQualityInfo.append("low-mem-platform-not-Supported");
            }
        }
        memoryQualityInfo.append("; ");
        memoryQualityInfo.append(activityManager != null ?
                (activityManager.isLowRamDevice() ? "Low-RAM" : "Good-RAM") :
                "ActivityManager is Null"
        );
        return memoryQualityInfo;
    }

    /**
     * Returns the elements found in exactly one of the two sets, in a new set. For example, {a, b}
     * and {b, c} give {a, c}. When one argument is null the other is returned as the same object,
     * not a copy, and two nulls give null.
     */
    public static HashSet<String> symmetricDifference(HashSet<String> set1, HashSet<String> set2) {
        if(set1 == null) {
            return set2;
        }
        if(set2 == null) {
            return set1;
        }
        Set<String> difference1 = new HashSet<>(set1);
        difference1.removeAll(set2);

        Set<String> difference2 = new HashSet<>(set2);
        difference2.removeAll(set1);

        difference1.addAll(difference2);

        // The cast holds because difference1 was created as a HashSet above.
        return (HashSet<String>) difference1;
    }

    /**
     * Holds byte counts from one storage query. Fields not filled stay 0, so callers print 0
     * rather than skipping them.
     */
    private static class AppSizeInfo {
        long dexOptBytes;
        long refProfBytes;
        long curProfBytes;
        long apkBytes;
        long libBytes;
        long dmBytes;
        long appBytes;
        long cacheBytes;
        long dataBytes;
    }

    public static HashSet<String> parseIpv4Subnets(String csv) {
        if(TextUtils.isEmpty(csv)) {
            ZLogger.d("ZCommonUtilities" , "Input CSV IPv4/Subnet is null/empty");
            return new HashSet<>();
        }
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)(?:/(\\d+))?");
        String[] elements = csv.split(",");
        HashSet<String> ipv4Subnets = new HashSet<>();

        for (String element : elements) {
            Matcher matcher = pattern.matcher(element.trim());

            if (matcher.find()) {
                ipv4Subnets.add(matcher.group(1) + ((matcher.group(2) != null)? ("/" + matcher.group(2)) : ""));
            }
        }
        return ipv4Subnets;
    }

    /**
     * Works like the IPv4 parser but keeps the first run of hex digits and colons in each element,
     * with an optional "/prefix". For example, "fe80::1/64, 2001:db8::" gives {fe80::1/64,
     * 2001:db8::}.
     */
    public static HashSet<String> parseIpv6Subnets(String csv) {
        if(TextUtils.isEmpty(csv)) {
            ZLogger.d("ZCommonUtilities" , "Input CSV IPv6/Subnet is null/empty");
            return new HashSet<>();
        }
        Pattern pattern = Pattern.compile("([0-9a-fA-F:]+)(?:/(\\d+))?");
        String[] elements = csv.split(",");

        HashSet<String> ipv6Subnets = new HashSet<>();

        for (String element : elements) {
            Matcher matcher = pattern.matcher(element.trim());
            if (matcher.find()) {
                ipv6Subnets.add(matcher.group(1) + ((matcher.group(2) != null)? ("/" + matcher.group(2)) : ""));
            }
        }
        return ipv6Subnets;
    }

    public static String[] parseIpAndSubnet(String inputString, boolean isIPv6) {
        Pattern pattern = Pattern.compile("([0-9a-fA-F:.]+)(?:/(\\d+))?");
        Matcher matcher = pattern.matcher(inputString);

        if (matcher.find()) {
            String ip = matcher.group(1);
            String subnetSize = (matcher.group(2) != null)?matcher.group(2) : (isIPv6)?"128":"32";

            return new String[]{ip, subnetSize};
        } else {
            System.out.println("No IP address and subnet found.");
            return new String[]{};
        }
    }

}
