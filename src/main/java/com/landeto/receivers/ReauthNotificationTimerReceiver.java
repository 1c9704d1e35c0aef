/*
 * Periodically checks the tunnel's ZPN authentication state and shows a reauthentication
 * notification while one is required. startReauthTimer arms a repeating alarm at the configured
 * notification interval. Each firing reaches onReceive, which parses the tunnel state JSON from
 * the tunnel library. Any state other than AUTHENTICATION_REQUIRED cancels the reauth timer
 * through AppNotificationManager. The alarm fields belong to each instance, so cancelReauthTimer
 * affects only an alarm started through that same instance.
 */
package com.landeto.receivers;

import app.appinfo.AppInfoProvider;

import app.constants.AuthStatus;
import app.constants.ServiceEvent2;

import app.devicemanager.AppNotificationManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dns.JsonManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.ZpnObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ReauthNotificationTimerReceiver extends BroadcastReceiver {

    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    public ReauthNotificationTimerReceiver() {
    }

    public void cancelReauthTimer() {
        if (alarmManager != null) {
            ZLogger.d("ReauthNotificationTimerReceiver","cancelReauthNotificationTimer");
            alarmManager.cancel(this.pendingIntent);
        }
    }

    public void startReauthTimer() {
        ZLogger.d("ReauthNotificationTimerReceiver","startReauthNotificationTimerReceiver");

        ApplicationInfoObject appInfoObj = AppInfoProvider.getInstance().getApplicationInfoObject();

        Intent intent = new Intent(Application.getAppContext(), ReauthNotificationTimerReceiver.class);
        // The same request code and intent yield the matching PendingIntent each time, so the
        // cancel below removes any earlier reauth alarm before it is rearmed.
        this.pendingIntent = PendingIntent.getBroadcast(Application.getAppContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        this.alarmManager = (AlarmManager) Application.getAppContext().getSystemService(Context.ALARM_SERVICE);
        this.alarmManager.cancel(this.pendingIntent);
        Calendar calendar = Calendar.getInstance();

        // Defaults to one hour. With ZPN info loaded, the configured notification time is read as
        // minutes; example: 30 gives 1800000 ms. The first alarm fires immediately, since the
        // trigger is the current time.
        long timeInMillis = TimeUnit.HOURS.toMillis(1);
        if (appInfoObj != null) {
            ZpnObject zpnObject = appInfoObj.zpnObject;
            if (zpnObject != null) {
                timeInMillis = TimeUnit.MINUTES.toMillis(zpnObject.getZpaReauthNotificationTime());
            }
        }
        // Restart alarm
        this.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar
                .getTimeInMillis(), timeInMillis, this.pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLogger.d("ReauthNotificationTimerReceiver","Received");

        String rawTunnelStatus = TunnelLibraryInterface.getTunnelState();
        // If parsing yields null, nothing is shown and nothing is cancelled.
        TunnelStatusObject tunnelStatusObject = JsonManager.fromJson(rawTunnelStatus, TunnelStatusObject.class);

        if (tunnelStatusObject != null) {
            AuthStatus zpnAuthStatus = AuthStatus.fromCode(tunnelStatusObject.zpnAuthState);

            if (zpnAuthStatus == AuthStatus.AUTHENTICATION_REQUIRED) {
                // Show reauth notification
                AppNotificationManager appNotificationManager = new AppNotificationManager(context, ServiceEvent2.ZPA_REAUTH_REQUIRED);
                appNotificationManager.handleEvent();
            } else {
                AppNotificationManager.cancelReauthTimer();
            }
        }
    }
}
