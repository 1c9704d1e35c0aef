/*
 * Re-evaluates device posture on a one-shot alarm and asks for a tunnel config update when the
 * result changes. scheduleNextCheck arms the alarm 15 minutes ahead. onReceive hands
 * evaluatePostures to a shared single-thread executor, so evaluations run one at a time on a
 * separate thread. The alarm, pending intent and executor are static and shared by every instance;
 * cancelPeriodicCheck shuts the executor down and cancels the alarm. An evaluation with no change
 * re-arms the alarm itself, while one that updates the tunnel config does not re-arm it here.
 */
package com.landeto.receivers;

import app.appinfo.AppInfoProvider;

import app.devicemanager.PostureManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.PostureProfileObject;
import com.landeto.modelobjects.PostureProfileTunnelObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

public class PostureCheckReceiver extends BroadcastReceiver {
    /**
     * Static so that the static cancelPeriodicCheck can reach the alarm armed by
     * scheduleNextCheck.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;
    private static ExecutorService executor = null;
    private static final Object lock = new Object(); // Used for synchronization

    public static void cancelPeriodicCheck() {
        ZLogger.d("PostureCheckReceiver","Cancelling Periodic Posture Check");
        synchronized (lock) {
            // shutdownNow interrupts a running evaluation. Setting executor to null makes
            // isRunning false and lets the next onReceive create a fresh executor.
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        // pendingIntent is null until scheduleNextCheck has run at least once in this process.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * True from the first broadcast until cancelPeriodicCheck, whether or not an evaluation is
     * executing at that moment.
     */
    public static boolean isRunning() {
        return (executor != null);
    }

    private void evaluatePostures() {
        ZLogger.d("PostureCheckReceiver","Starting evaluating periodic posture check");
        String json = SessionPreferences.getInstance().getPostureProfileObjectsAsString();
        // The TypeToken subclass keeps the generic list type so the JSON can be read as a list
        // of PostureProfileObject.
        Type type = new PostureProfileListType(this).getType();
        List<PostureProfileObject> postureProfileObjects = (List<PostureProfileObject>) new Gson().fromJson(json, type);
        // A null or empty stored profile list skips evaluation and only re-arms the alarm.
        if (postureProfileObjects != null && !postureProfileObjects.isEmpty()) {

            PostureManager postureManager = new PostureManager(postureProfileObjects);
            ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfoObject();
            List<PostureProfileTunnelObject> oldPostureProfileTunnelObjects = applicationInfoObject.postureProfileTunnelObjects;
            List<PostureProfileTunnelObject> newPostureProfileTunnelObjects = postureManager.evaluateDevicePosture();

            // List.equals compares element by element. A differing result or a set trust flag
            // updates the tunnel config, but only a real list change is saved back. Example: same
            // list with trustChanged true updates the tunnel without saving.
            if (!oldPostureProfileTunnelObjects.equals(newPostureProfileTunnelObjects) || PostureManager.trustChanged) {
                if (!oldPostureProfileTunnelObjects.equals(newPostureProfileTunnelObjects)) {
                    applicationInfoObject.postureProfileTunnelObjects = newPostureProfileTunnelObjects;
                    AppInfoProvider.getInstance().saveApplicationInfo(applicationInfoObject);
                }
                ZLogger.d("PostureCheckReceiver","Update Tunnel Config");
                ServiceIntentManager.getInstance().updateTunnelConfig();
            } else {
                ZLogger.d("PostureCheckReceiver","Neither Postures have changes nor the device trust level. No need to update tunnel config");
                scheduleNextCheck();
            }
        } else {
            ZLogger.d("PostureCheckReceiver","PostureProfileObjects is Empty");
            scheduleNextCheck();
        }
    }

    public static void scheduleNextCheck() {
        ZLogger.d("PostureCheckReceiver","Alarm for Triggering Periodic Posture Check");
        // Schedule posture check alarm to run 15 minutes from now
        Intent intent = new Intent(Application.getAppContext(), PostureCheckReceiver.class);
        // Request code 0 with this explicit intent yields the matching PendingIntent, so cancel
        // removes the pending alarm before the new one is set.
        pendingIntent = PendingIntent.getBroadcast(Application.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // 15 * 60 * 1000 = 900000 ms. set() fires only once, so every path that should keep
        // checking must call this again.
        long nextEvaluationMillis = System.currentTimeMillis() + (15 * 60 * 1000); // 15 minutes from now in milliseconds
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextEvaluationMillis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.d("PostureCheckReceiver","onReceive Called");

        // The executor is created lazily on the first broadcast, or again after
        // cancelPeriodicCheck has cleared it.
        if (executor == null) {
            ZLogger.d("PostureCheckReceiver","onReceive : Creating new single thread executor");
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(this::evaluatePostures);
    }
}
