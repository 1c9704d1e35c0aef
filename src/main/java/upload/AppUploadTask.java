/*
 * Reads the saved user from SessionPreferences when it runs. For UPLOAD_APPS only, it builds an
 * AppListUploadManager from the user's cloud name, MA host name and device id plus the device
 * UDID, runs it synchronously, and logs the outcome.
 */
package upload;

import app.auth.AppListUploadManager;
import app.constants.UploadAction;
import app.device.DeviceInfoRetriever;
import app.devicemanager.SessionPreferences;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;

/**
 * Runs an upload for the logged-in user on the thread that runs it. UPLOAD_APPS sends the
 * launchable app list through AppListUploadManager.
 */
public class AppUploadTask implements Runnable {
    private static final String TAG = "AppUploadTask";

    private final UploadAction action;

    public AppUploadTask(UploadAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        UserObject user = SessionPreferences.getInstance().getUserObject();
        // Any other action, or no saved user, ends here without contacting the server.
        if (action != UploadAction.UPLOAD_APPS || user == null) {
            ZLogger.d(TAG, "Nothing to upload for " + action);
            return;
        }
        ServerResponseObject response = new AppListUploadManager(user.getZiaCloudName(), user.getMaHostName(),
                user.getDeviceId(), DeviceInfoRetriever.getInstance().getDeviceObject().getUdid()).execute();
        // A null response counts as a failure, the same as a response whose isSuccess is false.
        ZLogger.d(TAG, "App list upload " + (response != null && response.isSuccess() ? "succeeded" : "failed"));
    }
}
