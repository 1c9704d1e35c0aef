/*
 * Collects app logs into an encrypted zip on a background thread, uploads it as a support ticket
 * and records the result for later keep-alives. submitLogReport queues collectAndReport on a
 * shared single-thread executor, so reports run one at a time in submission order. After an
 * upload, DeviceManager holds the URL, error code and called flag that KeepAliveManager attaches
 * to its status. Each failure path and each upload result lowers the verbose log export count.
 */
package app.auth;

import app.contracts.LogUploadResponse;
import app.devicemanager.DeviceManager;
import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;

import app.appinfo.AppInfoProvider;
import app.util.ExceptionFormatter;

import android.content.Context;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.requestcontracts.SupportTicketContract;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.receivers.KeepAliveReceiver;

import network.ServerRequest;
import callbacks.ResponseCallback;
import app.rx.CompositeSubscription;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//@formatter:off
public class LogFetchManager {
    /**
     * Guards creation and shutdown of the static executor, which all instances share.
     */
    private static final Object executorLock = new Object();
    /**
     * Holds the upload subscription created in uploadLogs.
     */
    private final CompositeSubscription logUploader;
    private final SessionPreferences appSettings;
    private final DeviceManager logSettings;
    private static ExecutorService executor;

    //@formatter:on

    public LogFetchManager(Context context) {
        logUploader = new CompositeSubscription();
        logSettings = DeviceManager.getInstance();
        appSettings = SessionPreferences.getInstance();
    }

    /**
     * Counts down the remaining verbose exports. When the last one finishes (count 1), the user's
     * chosen log level is restored before the count drops to 0. For example, a count of 2 becomes
     * 1 with verbose logging still on. A count of 0 or less is left alone.
     */
    private void decrementVerboseLogCount() {
        if (logSettings.getVerboseLogExportCount() > 0) {
            ZLogger.v("LogFetchManager", "VerboseLog was enabled for exporting ZCC Logs");
            if (logSettings.getVerboseLogExportCount() == 1) {
                ZLogger.v("LogFetchManager", "Disabling verbose logs");
                KeepAliveReceiver.setLogLevel(appSettings.getUserLogMode());
            }
            logSettings.setVerboseLogExportCount(logSettings.getVerboseLogExportCount() - 1);
        }
    }

    private void collectAndReport(String publicKey, String fileExtension, String userEmail, String adminEmail) {
        ZLogger.i("LogFetchManager", "reportLogs: Run called");
        try {
            FileManager fileManager = new FileManager(Application.getAppContext());
            String encryptedZip = fileManager.createEncryptedZipBundle(new ArrayList<>(), true, publicKey, fileExtension);
            // An empty path means no bundle was made, so the upload is skipped and the count is
            // still lowered.
            if (!encryptedZip.isEmpty()) {
                uploadLogs(new SupportTicketContract(userEmail, adminEmail, fileExtension), encryptedZip);
            } else {
                ZLogger.d("LogFetchManager", "Log collect failed");
                decrementVerboseLogCount();
            }
        } catch (Exception err) {
            ZLogger.errorWithStackTrace("LogFetchManager", "Exception in Report Issue Thread", err);
            decrementVerboseLogCount();
        }
        ZLogger.i("LogFetchManager", "Ending");
    }

    /**
     * The executor is created lazily, so a call after shutdownExecutor starts a new single thread.
     * Tasks already queued on the old executor still run, because shutdown does not cancel them.
     */
    public static void execute(Runnable r) {
        synchronized (executorLock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(r);
        }
    }

    public static void shutdownExecutor() {
        synchronized (executorLock) {
            if (executor != null) {
                executor.shutdown();
                // Clearing the field lets the next execute build a fresh executor.
                executor = null;
            }
        }
    }

    private void uploadLogs(SupportTicketContract ticket, final String zipPath) {
        final CompanyObject companyObject = AppInfoProvider.getInstance().getAppInfo().companyObject;

        ResponseCallback<ServerResponseObject> logReportCallback = new ResponseCallback<ServerResponseObject>() {

            @Override
            public void onStart() {
                // A keep-alive is sent as the upload starts.
                new KeepAliveReceiver(Application.getAppContext()).sendKeepAlive();
            }

            @Override
            public void onSuccess(ServerResponseObject result) {
                decrementVerboseLogCount();
                // The zip is deleted on both success and error; a failed delete is only logged.
                if (zipPath != null) {
                    File file = new File(zipPath);
                    if (!file.delete()) {
                        ZLogger.e("LogFetchManager", "File delete failed for: " + file.getName());
                    }
                }
                if (result.isSuccess()) {
                    ZLogger.d("LogFetchManager", "Log reporting success");
                    LogUploadResponse response = (LogUploadResponse) result.getData();
                    // The URL is stored only on success; otherwise the previous value stays.
                    logSettings.setLogFetchUrl(response.logUrl);
                } else {
                    ZLogger.d("LogFetchManager", "Log reporting error");
                }
                // KeepAliveManager's constructor reads these three values and adds a
                // LogFetchInfoContract while the called flag is true.
                logSettings.setLogFetchTimestamp(0L);
                logSettings.setLogFetchCalled(true);
                logSettings.setLogFetchError(result.getErrorCode());
            }

            @Override
            public void onError(Throwable e) {
                // A transport error lowers the count and deletes the zip but leaves the log fetch
                // fields untouched, so keep-alives report nothing new for this attempt.
                decrementVerboseLogCount();
                if (zipPath != null) {
                    File file = new File(zipPath);
                    if (!file.delete()) {
                        ZLogger.e("LogFetchManager", "File delete failed for: " + file.getName());
                    }
                }
                ZLogger.e("LogFetchManager", "Log reporting error: " + e.getLocalizedMessage());
                Log.e("LogFetchManager", "Exception: " + ExceptionFormatter.format(e));
            }
        };

        // The server host, admin email and API key come from the company's support info, and the
        // current user supplies the cloud name.
        logUploader.add(new ServerRequest(logReportCallback)
                .reportIssue(ticket, zipPath, Application.getCurrentUser().getZiaCloudName(), companyObject.getSupportInfo().getMsHostname(),
                        companyObject.getSupportInfo().getSupportAdminEmail(), companyObject.getSupportInfo().getMobileSupportApiKey(), 1));
    }

    //@formatter:off
    public void submitLogReport(String userEmail, String adminEmail, String publicKey, String fileExtension) {
        execute(() -> collectAndReport(publicKey, fileExtension, userEmail, adminEmail));
    }
    //@formatter:on
}
