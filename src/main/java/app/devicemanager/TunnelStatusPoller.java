/*
 * Reads the tunnel state JSON from TunnelLibraryInterface and passes it to TunnelStatusNotifier,
 * either once on demand or every five seconds on a background thread. statusThread holds the
 * current poll thread: startStatusThread sets it and stopStatusThread clears it. The one-off
 * refresh notifies only while statusThread is set, and it is the only path that also saves the
 * JSON to SessionPreferences.
 */
package app.devicemanager;

import android.text.TextUtils;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.tuninterface.TunnelLibraryInterface;

import app.status.TunnelStatusNotifier;
import app.util.ExceptionFormatter;

public class TunnelStatusPoller {

    private static final String TAG = "TunnelStatusManager";

    private static volatile TunnelStatusPoller instance;
    private Thread statusThread;

    private TunnelStatusPoller() { }

    public static TunnelStatusPoller getInstance() {
        if (instance == null) {
            synchronized (TunnelStatusPoller.class) {
                if (instance == null) {
                    instance = new TunnelStatusPoller();
                }
            }
        }
        return instance;
    }

    private void refreshTunnelStatus() {
        String statusJson = TunnelLibraryInterface.getTunnelState();
        ZLogger.v(TAG, "forceUpdateTunnelStatus:statusJson:: " + statusJson);
        // Null or empty state is skipped entirely. Otherwise the JSON is saved first, and
        // listeners are notified only while polling is active.
        if (!TextUtils.isEmpty(statusJson)) {
            ZLogger.d(TAG, "forceUpdateTunnelStatus");
            SessionPreferences.getInstance().setTunStatus(statusJson);
            if(statusThread!=null){
                TunnelStatusNotifier.getInstance().notifyStatus(statusJson);
            }
        }
    }

    public void startRefreshAsync() {
        // Each call starts its own thread, so overlapping calls can run at the same time.
        new Thread(() -> refreshTunnelStatus()).start();
    }

    public void startStatusThread() {
        if(statusThread != null) {
            // The old thread is interrupted before it is replaced, so it ends at its next sleep
            // and only the new loop keeps running.
            statusThread.interrupt();
        }
        statusThread = new Thread(TunnelStatusPoller::pollTunnelStatus);
        statusThread.start();
    }

    public void stopStatusThread() {
        ZLogger.i(TAG, "stop obtaining status called");
        if(statusThread != null) {
            statusThread.interrupt();
            statusThread = null;
        }
    }

    /**
     * The method is static and never reads statusThread, so stopping is driven only by
     * interruption.
     */
    private static void pollTunnelStatus() {
        ZLogger.i(TAG, "Get tunnel state called");
        try {
            while (true) {
                String statusJson = TunnelLibraryInterface.getTunnelState();
                ZLogger.v(TAG, "statusThread:statusJson:: " + statusJson);
                if (!TextUtils.isEmpty(statusJson)) {
                    TunnelStatusNotifier.getInstance().notifyStatus(statusJson);
                }
                // An interrupt during sleep, or one flagged earlier during getTunnelState, throws
                // here and ends the loop through the catch; any other exception ends it as well.
                Thread.sleep(5000L);
            }
        } catch (Exception e) {
            ZLogger.e(TAG, "Error getting tunnel state: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
        ZLogger.i(TAG, "Ending");
    }
}
