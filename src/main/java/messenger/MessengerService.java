/*
 * Runs a bound service that talks to clients through a Messenger whose handler runs on the main
 * looper. Clients register and unregister by sending codes 1 and 2 with their own messenger in
 * replyTo. The handler keeps those messengers in a list and announces each change to every listed
 * client through broadcast, while any other message code goes to the subclass's
 * handleClientMessage. Subclasses supply initialize and release, which run from onCreate and
 * onDestroy, and may call broadcast themselves. Each start request also tries to put the service
 * in the foreground with an event notification.
 */
package messenger;

import app.constants.ServiceEvent;
import app.constants.ServiceEvent2;
import app.devicemanager.AppNotificationManager;
import app.resourceids.StringIds;
import app.util.ExceptionFormatter;

import android.app.BackgroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.MessengerObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract base class for messenger-based services.
 * Provides communication between service client(s) and the service, by implementing the messenger pattern
 */
public abstract class MessengerService extends Service {
    private static final String LOG_TAG = "MessengerService";

    /**
     * Codes 1 and 2 are handled inside ServiceHandler itself, 3 marks the notices the service
     * sends back to clients, and any other what value is passed to handleClientMessage.
     */
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int MSG_NOTIFY_CLIENTS = 3;

    /*
     * Handler of incoming messages from clients.
     */
    private static class ServiceHandler extends Handler {
        /**
         * The handler is owned by the service's own messenger, so a weak reference keeps it from
         * holding the service alive; once the service is collected, every message is dropped.
         */
        private final WeakReference<MessengerService> serviceRef;

        ServiceHandler(MessengerService service) {
            super(Looper.getMainLooper()); // Use main looper for handler
            this.serviceRef = new WeakReference<>(service); // Use WeakReference to avoid memory leak
        }

        @Override
        public void handleMessage(Message msg) {
            final MessengerService service = serviceRef.get(); // Get service from WeakReference
            if (service == null) {
                return; // Service has been garbage collected and is no longer valid
            }

            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    ZLogger.i(LOG_TAG, "Client registered: " + msg.replyTo);
                    // The client is added before the broadcast, so the newly registered client
                    // also gets CLIENT_REGISTERED. Nothing checks for duplicates, so a messenger
                    // registered twice gets every broadcast twice.
                    service.clients.add(msg.replyTo);
                    try {
                        Message responseMessage = Message.obtain(null, MSG_NOTIFY_CLIENTS, 0, 0);
                        responseMessage.obj = new MessengerObject(ServiceEvent.CLIENT_REGISTERED);
                        service.broadcast(responseMessage);
                    } catch (Exception e) {
                        ZLogger.e(LOG_TAG, "Error sending message to registered clients: " + e.getMessage());
                        Log.e(LOG_TAG, "Exception: " + ExceptionFormatter.format(e));
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    ZLogger.i(LOG_TAG, "Client un-registered: " + msg.replyTo);

                    // The broadcast runs before the removal, so the leaving client still receives
                    // its own CLIENT_UNREGISTERED notice.
                    try {
                        Message responseMessage = Message.obtain(null, MSG_NOTIFY_CLIENTS, 0, 0);
                        responseMessage.obj = new MessengerObject(ServiceEvent.CLIENT_UNREGISTERED);
                        service.broadcast(responseMessage);
                    } catch (Exception e) {
                        ZLogger.e(LOG_TAG, "Error sending message to un-register client: " + e.getLocalizedMessage());
                        Log.e(LOG_TAG, "Exception: " + ExceptionFormatter.format(e));
                    }

                    // This runs whether or not the broadcast threw. ArrayList.remove drops only
                    // the first equal messenger and leaves the list unchanged if the messenger was
                    // never registered.
                    service.clients.remove(msg.replyTo);
                    break;
                default:
                    service.handleClientMessage(msg);
                    break;
            }
        }
    }

    /**
     * Messenger handed out to clients on bind
     */
    protected final Messenger messenger = new Messenger(new ServiceHandler(this));

    /*
     * Messengers of the registered clients.
     */
    private final ArrayList<Messenger> clients = new ArrayList<>();

    /**
     * Allows extending classes to send a message to all clients
     *
     * @param msg message to send to all clients
     */
    protected void broadcast(Message msg) {
        // The index is read against the current size each pass, because failed clients are removed
        // inside the loop.
        for (int i = 0; i < clients.size(); ++i) {
            try {
                // Each client gets its own copy of msg, since a Message that has been sent cannot
                // be sent again.
                Message message = Message.obtain(msg);
                clients.get(i).send(message);
            } catch (RemoteException e) {
                // A dead client is removed and i is stepped back so the next client, now shifted
                // into slot i, is not skipped. Example: with clients A, B and C, if B fails at i =
                // 1 it is removed, i drops to 0, the loop raises it to 1, and C is sent to next.
                ZLogger.errorWithStackTrace(LOG_TAG, "Client is dead. Removing from list: " + i + ", client : " + (clients.get(i)), e);
                clients.remove(i);
                i--;
            } catch (IllegalStateException ise) {
                // Handled like a dead client: removed, and the index is stepped back for the same
                // reason.
                ZLogger.errorWithStackTrace(LOG_TAG, "Removing client for service :" + (clients.get(i)), ise);
                clients.remove(i);
                i--;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the binder of the same messenger, so all clients share one
        // handler and one client list.
        return messenger.getBinder();
    }

    /**
     * Do the initialization of the service.
     */
    public abstract void initialize();

    /**
     * Handles incoming messages from clients
     * @param msg incoming message
     */
    public abstract void handleClientMessage(Message msg);

    /**
     * Do the cleanup of the service.
     */
    public abstract void release();

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclass setup runs only after the base Service has been created.
        initialize();
        ZLogger.i(LOG_TAG, "Service Started.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subclass cleanup runs after the base class teardown.
        release();
        ZLogger.i(LOG_TAG, "Service Stopped.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = AppNotificationManager.buildEventNotification(this, ServiceEvent2.ZSATUNNEL_START_VPN_SERVICE);

        try {
            // If this throws, the service keeps running without foreground status; the error is
            // logged and start handling goes on.
            startForeground(1002, notification);
        } catch (Exception e) {
            ZLogger.e(LOG_TAG, "Failed to launch the LandetoVpnService: " + e.getLocalizedMessage());
            Log.e(LOG_TAG, "Exception: " + ExceptionFormatter.format(e));

            // BackgroundServiceStartNotAllowedException exists only from Android 12 (API S), so
            // the version check guards the instanceof. For that case alone, the user is shown a
            // launch-failed notification built from string resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof android.app.BackgroundServiceStartNotAllowedException) {
                String message = getString(StringIds.serviceLaunchFailedMessage);
                AppNotificationManager notificationManager = new AppNotificationManager(this, ServiceEvent2.ZSASERVICE_LAUNCH_FAILED, message);
                notificationManager.buildNotification(StringIds.serviceLaunchFailedTitle);
                notificationManager.handleEvent();
            }
        }
        ZLogger.i(LOG_TAG,"Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // another onStartCommand call and another startForeground attempt.
        return START_STICKY;
    }
}
