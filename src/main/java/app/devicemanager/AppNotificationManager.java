package app.devicemanager;

import app.constants.ServiceEvent2;
import app.database.NotificationDatabase;
import app.dns.DateTimeManager;
import app.resourceids.DrawableIds;
import app.resourceids.StringIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.receivers.ReauthNotificationTimerReceiver;

/**
 * Tells the user about one service event: records it in the notification store (the Notifications
 * screen lists it) and, as the user's notification settings allow, posts it on the app's
 * notification channel. The text is the message given, or the event's own string resource. Also
 * builds the foreground-service notification and runs the ZPA re-authentication reminder.
 */
public class AppNotificationManager {
    private static final String TAG = "AppNotificationManager";
    /** The foreground services' notification id. */
    public static final int FOREGROUND_NOTIFICATION_ID = 1002;
    /** Event notifications use this id plus the event code, so an event replaces its own last one. */
    private static final int EVENT_NOTIFICATION_BASE_ID = 2000;

    /** The one reminder timer, so that cancelReauthTimer stops the alarm that was started. */
    private static ReauthNotificationTimerReceiver reauthTimer;

    private final Context context;
    private final ServiceEvent2 event;
    private String message;
    private String title;
    private final boolean fromZdx;

    public AppNotificationManager(Context context, ServiceEvent2 event) {
        this(context, event, null, false);
    }

    /**
     * @param message the text to show instead of the event's own text
     */
    public AppNotificationManager(Context context, ServiceEvent2 event, String message) {
        this(context, event, message, false);
    }

    /**
     * An event reported by the tunnel: its code and message.
     */
    public AppNotificationManager(Context context, NotificationInfoObject notification) {
        this(context, notification, false);
    }

    /**
     * @param fromZdx true for an event reported by the ZDX library
     */
    public AppNotificationManager(Context context, NotificationInfoObject notification, boolean fromZdx) {
        this(context, ServiceEvent2.fromCode(notification.event), notification.message, fromZdx);
    }

    private AppNotificationManager(Context context, ServiceEvent2 event, String message, boolean fromZdx) {
        this.context = context;
        this.event = event;
        this.message = message;
        this.fromZdx = fromZdx;
    }

    /**
     * Sets the notification's title from a string resource.
     */
    public void buildNotification(int titleResId) {
        this.title = context.getString(titleResId);
    }

    private static String channelId() {
        return String.valueOf(SessionPreferences.getInstance().getNotificationChannelOne());
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId()) == null) {
                NotificationChannel channel = new NotificationChannel(channelId(),
                        context.getString(StringIds.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        }
    }

    private static PendingIntent openAppIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The notification a foreground service shows while it runs (id FOREGROUND_NOTIFICATION_ID).
     */
    public static Notification buildEventNotification(Context context, ServiceEvent2 event) {
        createChannel(context);
        return new NotificationCompat.Builder(context, channelId())
                .setSmallIcon(DrawableIds.ic_notifications)
                .setContentTitle(context.getString(StringIds.app_name))
                .setContentText(context.getString(event.getResId()))
                .setContentIntent(openAppIntent(context))
                .setOngoing(true)
                .setSilent(true)
                .build();
    }

    /**
     * Records the event and posts its notification.
     */
    public void handleEvent() {
        if (message == null || message.isEmpty()) {
            message = context.getString(event.getResId());
        }
        if (title == null) {
            title = context.getString(StringIds.app_name);
        }
        ZLogger.d(TAG, "handleEvent " + event + (fromZdx ? " (ZDX)" : "") + ": " + message);

        switch (event) {
            case ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED:
                startReauthTimer();
                break;
            case ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS:
                cancelReauthTimer();
                break;
            default:
                break;
        }

        record();

        SessionPreferences preferences = SessionPreferences.getInstance();
        boolean show = event == ServiceEvent2.ZPA_REAUTH_REQUIRED
                ? preferences.isShowZpaReauthNotifications()
                : preferences.isShowNotificationsForUser();
        if (!show) {
            ZLogger.d(TAG, "notifications are turned off for " + event);
            return;
        }
        post();
    }

    private void record() {
        NotificationDatabase database = new NotificationDatabase(context);
        try {
            database.insertNotification(Application.getCurrentUser().getUserId(),
                    DateTimeManager.getCurrentDateTime(), message, event.getShortCode());
        } catch (Exception e) {
            ZLogger.e(TAG, "could not record notification: " + e.getLocalizedMessage());
        } finally {
            database.close();
        }
    }

    private void post() {
        createChannel(context);
        Notification notification = new NotificationCompat.Builder(context, channelId())
                .setSmallIcon(DrawableIds.ic_notifications)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(openAppIntent(context))
                .setAutoCancel(true)
                .build();
        try {
            NotificationManagerCompat.from(context).notify(EVENT_NOTIFICATION_BASE_ID + event.getShortCode(), notification);
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted (API 33+).
            ZLogger.e(TAG, "notification not posted: " + e.getLocalizedMessage());
        }
    }

    private static synchronized void startReauthTimer() {
        if (reauthTimer == null) {
            reauthTimer = new ReauthNotificationTimerReceiver();
        }
        reauthTimer.startReauthTimer();
    }

    /**
     * Stops the ZPA re-authentication reminder.
     */
    public static synchronized void cancelReauthTimer() {
        if (reauthTimer != null) {
            reauthTimer.cancelReauthTimer();
            reauthTimer = null;
        }
    }
}
