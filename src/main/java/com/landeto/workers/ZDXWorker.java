/*
 * Carries out one ZDX command inside a WorkManager job. It reads the command code from the input
 * data, registers the ZdxEventListener singleton with the ZDX library, and fetches the ZDX
 * configuration from DeviceManager. It then calls the matching library method and turns that
 * call's boolean into the worker's Result.
 */
package com.landeto.workers;

import app.constants.ConnectionState;
import app.constants.ZdxCommand;
import app.device.DeviceStatsRetriever;
import app.devicemanager.DeviceManager;
import app.zdx.ZdxEventListener;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.landeto.Logger.ZLogger;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;

/**
 * Runs one ZDX command (ZdxWorkManager.submitCommand) on the ZDX library: the command's code comes
 * in the input data under "command_key".
 */
public class ZDXWorker extends Worker {
    private static final String TAG = "ZDXWorker";

    public ZDXWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A request without the key yields -1. Any code for which fromCode returns null ends the
        // work as a failure before the library is touched.
        ZdxCommand command = ZdxCommand.fromCode(getInputData().getInt("command_key", -1));
        if (command == null) {
            ZLogger.e(TAG, "no ZDX command in the work request");
            return Result.failure();
        }
        ZLogger.d(TAG, "doWork " + command);
        ZdxEventListener listener = ZdxEventListener.getInstance();
        // This is set on every run before any library call below, so callbacks made during those
        // calls reach this listener.
        ZDXLibraryInterface.setEventListener(listener);
        // This is fetched for every command, though only start, restart and config update pass it
        // on.
        String config = DeviceManager.getInstance().getZdxConfig();
        boolean done;
        switch (command) {
            case START_ZDX:
                // The library reports its state back; one that comes back OFF is started again.
                listener.setUpmState(ConnectionState.ON);
                done = ZDXLibraryInterface.startZDX(config);
                break;
            case STOP_ZDX:
                listener.setUpmState(ConnectionState.OFF);
                done = ZDXLibraryInterface.stopZDX();
                break;
            case RESTART_ZDX:
                // The stop result is ignored, so a restart succeeds or fails on the start alone.
                // The state is set to ON after stopping, in the same order as START_ZDX.
                ZDXLibraryInterface.stopZDX();
                listener.setUpmState(ConnectionState.ON);
                done = ZDXLibraryInterface.startZDX(config);
                break;
            case UPDATE_ZDX_CONFIG:
                done = ZDXLibraryInterface.updateZDXConfig(config);
                break;
            case UPDATE_ZDX_DEVICE_STATS:
                DeviceStatsRetriever stats = DeviceStatsRetriever.getInstance();
                done = ZDXLibraryInterface.updateDeviceStats(stats.getBatteryPercentage(), stats.getDiskStats(),
                        stats.getMemoryDetails(), stats.getNetworkDetails(), stats.getProcessStats(), stats.getWifiStats());
                break;
            default:
                done = false;
                break;
        }
        ZLogger.d(TAG, command + " done: " + done);
        // Only a true from the library call counts as success; the default branch always fails.
        return done ? Result.success() : Result.failure();
    }
}
