package app.devicemanager;

import X1.c_2;

import android.content.Context;

import app.constants.UpdateStatus;

import com.google.android.play.core.install.InstallState;
import com.landeto.Logger.ZLogger;

/**
 * Keeps the last update status and percent so a UI can read them at any time, and pushes each
 * change to one optional listener.
 */
public class InAppUpdateManager {
    private final X1.b_2 appUpdateManager;

    // Cached UI states
    private UpdateStatus installStatus = UpdateStatus.UNKNOWN;
    /**
     * -1 means no percentage is known; it is reset whenever a new check or the install step
     * starts.
     */
    private int installPercent = -1;

    private InstallStatusListener statusListener;
    private Z1.b_2 installStateListener;

    public interface InstallStatusListener {
        void onStatusChanged(UpdateStatus status, int percent);
    }

    public InAppUpdateManager(Context context) {
        this.appUpdateManager = c_2.a(context);
    }

    /**
     * Checks for updates and starts flow if required.
     */
    public void checkForUpdates(androidx.activity.result.c_2 launcher) {
        // Set and pushed here, right after the check is requested; the result is reported through
        // onAppUpdateInfo or onUpdateCheckFailed.
        installStatus = UpdateStatus.CHECKING_UPDATE;
        installPercent = -1;
        appUpdateManager.c()
                .g(info -> onAppUpdateInfo(launcher, info))
                .e(exception -> onUpdateCheckFailed(exception));

        notifyStatusListener();
    }

    /**
     * Checks if update is downloaded and needs install.
     */
    public void resumeUpdateIfDownloaded() {
        // No failure handler is attached, so a failed check here leaves the status unchanged.
        appUpdateManager.c()
                .g(this::completeDownloadedUpdate);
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
     * Does not unregister the install listener; stopListening does that.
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

    private void onAppUpdateInfo(androidx.activity.result.c_2 launcher, X1.a_2 appUpdateInfo) {
        if (appUpdateInfo.d() == 2 &&
                appUpdateInfo.b(0)) {
            ZLogger.debug("InAppUpdateManager", "Update available. Starting update flow...");
            startUpdateFlow(appUpdateInfo, launcher);
        } else {
            ZLogger.debug("InAppUpdateManager", "No updates available.");
            installStatus = UpdateStatus.UP_TO_DATE;
            notifyStatusListener();
        }
    }

    private void startUpdateFlow(X1.a_2 appUpdateInfo, androidx.activity.result.c_2 launcher) {
        // Registered before the flow starts so state changes it triggers reach
        // onInstallStateUpdate.
        installStateListener = this::onInstallStateUpdate;
        appUpdateManager.e(installStateListener);
        try {
            appUpdateManager.a(appUpdateInfo, launcher, X1.d_2.d(0).a());
        } catch (Exception e) {
            ZLogger.error("InAppUpdateManager", "Error starting update flow: " + e.getMessage());
            // Removed again on failure so no stale listener keeps updating status.
            unregisterInstallListener();
            installStatus = UpdateStatus.FAILED_UPDATE;
            notifyStatusListener();
        }
    }

    private void onInstallStateUpdate(InstallState state) {
        switch (state.c()) {
            case 1: ZLogger.debug("InAppUpdateManager", "Update pending."); break;
            case 2: updateDownloadProgress(state); break;
            // Percent goes back to -1 because install progress has no byte counts.
            case 3:
                ZLogger.debug("InAppUpdateManager", "Installing update...");
                installStatus = UpdateStatus.INSTALLING_UPDATE;
                installPercent = -1;
                notifyStatusListener();
                break;
            case 4:
                ZLogger.debug("InAppUpdateManager", "Update installed.");
                installStatus = UpdateStatus.UNKNOWN;
                notifyStatusListener();
                break;
            case 11:
                ZLogger.debug("InAppUpdateManager", "Update downloaded. Completing update...");
                // The same completion call as in completeDownloadedUpdate, made here when the
                // download ends while listening.
                appUpdateManager.b();
                break;
            case 5: ZLogger.error("InAppUpdateManager", "Update flow failed.");
                installStatus = UpdateStatus.FAILED_UPDATE;
                notifyStatusListener();
                break;
            case 6: ZLogger.debug("InAppUpdateManager", "Update flow canceled.");
                installStatus = UpdateStatus.UNKNOWN;
                notifyStatusListener();
                break;
            default: ZLogger.debug("InAppUpdateManager", "Install status: " + state.c());
        }
    }

    private void updateDownloadProgress(InstallState state) {
        long bytesDownloaded = state.a();
        long totalBytes = state.e();
        // A total of zero is skipped to avoid dividing by zero. Multiplying before dividing keeps
        // precision: 512 of 2048 bytes gives 51200/2048 = 25, while dividing first would give 0.
        if (totalBytes > 0) {
            installPercent = (int) ((bytesDownloaded * 100) / totalBytes);
            installStatus = UpdateStatus.DOWNLOADING_UPDATE;
            notifyStatusListener();
        }
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    private void unregisterInstallListener() {
        if (installStateListener != null) {
            appUpdateManager.d(installStateListener);
            installStateListener = null;
        }
    }

    private void onUpdateCheckFailed(Exception exception) {
        ZLogger.error("InAppUpdateManager", "Failed to check for updates: " + exception.getMessage());
        installStatus = UpdateStatus.FAILED_UPDATE;
        notifyStatusListener();
    }

    private void completeDownloadedUpdate(X1.a_2 appUpdateInfo) {
        if (appUpdateInfo.a() == 11) {
            ZLogger.debug("InAppUpdateManager", "Completing downloaded update...");
            appUpdateManager.b();
        }
    }

    /**
     * Does nothing while no listener is set; the listener runs on whichever thread calls this.
     */
    private void notifyStatusListener() {
        if (statusListener != null) {
            statusListener.onStatusChanged(installStatus, installPercent);
        }
    }
}
