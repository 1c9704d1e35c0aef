/*
 * Wraps the Play Core AppUpdateManager to run a flexible in-app update and mirrors its progress
 * into a cached status and percent, which one InstallStatusListener receives after each change.
 * checkForUpdates starts an asynchronous info request; when a flexible update is available,
 * startUpdateFlow registers an install-state listener and launches the flow through the caller's
 * launcher. onInstallStateUpdate then maps each install state onto UpdateStatus and calls
 * completeUpdate once the download finishes. resumeUpdateIfDownloaded completes an update left
 * downloaded, and stopListening removes the registered install-state listener.
 */
package app.devicemanager;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import app.constants.UpdateStatus;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.landeto.Logger.ZLogger;

public class InAppUpdateManager {
    private final AppUpdateManager appUpdateManager;

    // Cached UI states
    private UpdateStatus installStatus = UpdateStatus.UNKNOWN;
    /**
     * -1 means no known percentage; a real value is set only while downloading with a known total.
     */
    private int installPercent = -1;

    /**
     * Only one status listener is held; setting another replaces it, and null stops notifications.
     */
    private InstallStatusListener statusListener;
    /**
     * Kept so the same instance can be unregistered; null when none is registered.
     */
    private InstallStateUpdatedListener installStateListener;

    public interface InstallStatusListener {
        void onStatusChanged(UpdateStatus status, int percent);
    }

    public InAppUpdateManager(Context context) {
        this.appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    /**
     * Checks for updates and starts flow if required.
     */
    public void checkForUpdates(ActivityResultLauncher<IntentSenderRequest> launcher) {
        // Status and percent are reset before the request, and the listener hears CHECKING_UPDATE
        // once the callbacks are attached; the outcome arrives later through onAppUpdateInfo or
        // onUpdateCheckFailed.
        installStatus = UpdateStatus.CHECKING_UPDATE;
        installPercent = -1;
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> onAppUpdateInfo(launcher, info))
                .addOnFailureListener(exception -> onUpdateCheckFailed(exception));

        notifyStatusListener();
    }

    /**
     * Checks if update is downloaded and needs install.
     */
    public void resumeUpdateIfDownloaded() {
        // Only a DOWNLOADED state leads to completeUpdate; a failed request is not reported and
        // the cached status is not changed.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::completeDownloadedUpdate);
    }

    /**
     * Returns current download percentage (0-100), or -1 when not known.
     */
    public int getDownloadPercent() {
        return installPercent;
    }

    /**
     * Returns current update status.
     */
    public UpdateStatus getInstallStatus() {
        return installStatus;
    }

    /**
     * Unregister install state listener for cleanup.
     */
    public void stopListening() {
        unregisterInstallListener();
    }

    /**
     * Returns to the initial UNKNOWN and -1 state and notifies, leaving any install-state listener
     * registered.
     */
    public void reset() {
        installStatus = UpdateStatus.UNKNOWN;
        installPercent = -1;
        notifyStatusListener();
    }

    public void setStatusListener(InstallStatusListener listener) {
        this.statusListener = listener;
    }

    // ======= PRIVATE HELPERS =======

    private void onAppUpdateInfo(ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateInfo appUpdateInfo) {
        // An available update that does not allow the FLEXIBLE type is reported as UP_TO_DATE, the
        // same as no update.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            ZLogger.d("InAppUpdateManager", "Update available. Starting update flow...");
            startUpdateFlow(appUpdateInfo, launcher);
        } else {
            ZLogger.d("InAppUpdateManager", "No updates available.");
            installStatus = UpdateStatus.UP_TO_DATE;
            notifyStatusListener();
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, ActivityResultLauncher<IntentSenderRequest> launcher) {
        // Unregistering first keeps at most one install-state listener registered across repeated
        // checks.
        unregisterInstallListener();
        installStateListener = this::onInstallStateUpdate;
        appUpdateManager.registerListener(installStateListener);
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, launcher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
        } catch (Exception e) {
            ZLogger.e("InAppUpdateManager", "Error starting update flow: " + e.getMessage());
            // The listener just registered is removed again so no state updates arrive for a flow
            // that never started.
            unregisterInstallListener();
            installStatus = UpdateStatus.FAILED_UPDATE;
            notifyStatusListener();
        }
    }

    private void onInstallStateUpdate(InstallState state) {
        switch (state.installStatus()) {
            case InstallStatus.PENDING: ZLogger.d("InAppUpdateManager", "Update pending."); break;
            case InstallStatus.DOWNLOADING: updateDownloadProgress(state); break;
            case InstallStatus.INSTALLING:
                ZLogger.d("InAppUpdateManager", "Installing update...");
                installStatus = UpdateStatus.INSTALLING_UPDATE;
                installPercent = -1;
                notifyStatusListener();
                break;
            case InstallStatus.INSTALLED:
                ZLogger.d("InAppUpdateManager", "Update installed.");
                // INSTALLED and CANCELED both return to UNKNOWN, while installPercent keeps its
                // last value.
                installStatus = UpdateStatus.UNKNOWN;
                notifyStatusListener();
                break;
            case InstallStatus.DOWNLOADED:
                ZLogger.d("InAppUpdateManager", "Update downloaded. Completing update...");
                // completeUpdate starts the install; the status stays at its last downloading
                // value until INSTALLING or a later state arrives.
                appUpdateManager.completeUpdate();
                break;
            case InstallStatus.FAILED: ZLogger.e("InAppUpdateManager", "Update flow failed.");
                installStatus = UpdateStatus.FAILED_UPDATE;
                notifyStatusListener();
                break;
            case InstallStatus.CANCELED: ZLogger.d("InAppUpdateManager", "Update flow canceled.");
                installStatus = UpdateStatus.UNKNOWN;
                notifyStatusListener();
                break;
            default: ZLogger.d("InAppUpdateManager", "Install status: " + state.installStatus());
        }
    }

    private void updateDownloadProgress(InstallState state) {
        long bytesDownloaded = state.bytesDownloaded();
        long totalBytes = state.totalBytesToDownload();
        if (totalBytes > 0) {
            // Multiplying before dividing, in long arithmetic, keeps precision: 30,000,000 of
            // 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25. A zero or unknown total
            // skips the update and avoids dividing by zero.
            installPercent = (int) ((bytesDownloaded * 100) / totalBytes);
            installStatus = UpdateStatus.DOWNLOADING_UPDATE;
            notifyStatusListener();
        }
    }

    private void unregisterInstallListener() {
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
            installStateListener = null;
        }
    }

    private void onUpdateCheckFailed(Exception exception) {
        ZLogger.e("InAppUpdateManager", "Failed to check for updates: " + exception.getMessage());
        installStatus = UpdateStatus.FAILED_UPDATE;
        notifyStatusListener();
    }

    private void completeDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            ZLogger.d("InAppUpdateManager", "Completing downloaded update...");
            appUpdateManager.completeUpdate();
        }
    }

    private void notifyStatusListener() {
        if (statusListener != null) {
            statusListener.onStatusChanged(installStatus, installPercent);
        }
    }
}
