/*
 * Runs a foreground service and holds a Messenger-based connection to it. Construction starts the
 * service and binds to it. When the binding connects, the service's binder is wrapped in a
 * Messenger and a message with a what value of 1 is sent, carrying this class's reply Messenger.
 * Every reply is handed to the caller's Handler on the main thread. The bound, bindingRegistered
 * and serviceMessenger fields are shared between the binding callbacks and the public methods.
 * stop() sends a what value of 2, unbinds and then stops the service.
 */
package app.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.MessengerObject;

import app.resourceids.StringIds;
import app.constants.ServiceEvent2;
import app.util.ExceptionFormatter;
import messenger.MessengerService;

public class MessengerConnection {

    /**
     * The constructor appends the service class's simple name, so each connection logs under its
     * own tag.
     */
    private String tag = "Messenger";
    private final Handler handler;
    private final Context context;

    /**
     * Replies run on the main looper whatever thread sent the request. This same Messenger is set
     * as replyTo on both the what 1 and what 2 messages.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
    /**
     * Only onServiceConnected sets this. bindingRegistered is set as soon as bindService is
     * called, so unbinding still works before the connection arrives.
     */
    private boolean bound = false;
    private boolean bindingRegistered = false;
    private Messenger serviceMessenger = null;
    private final Class<? extends MessengerService> serviceClass;

    /**
     * If the caller passed a null Handler, replies are dropped without any log entry.
     */
    private class IncomingHandler extends Handler {
        public IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                ZLogger.i(tag, "Incoming message. Passing to handler: " + msg);
                handler.handleMessage(msg);
            }
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
            ZLogger.i(tag, "Attached.");
            try {
                ZLogger.i(tag, "is remote connection alive class : " + service.isBinderAlive());
                // The what value of 1 goes out once per connect, including after a reconnect,
                // because this callback runs again each time.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                String remoteException = "remote exception";
                // The cause is appended when present, otherwise the text " null", followed by the
                // localized message.
                remoteException += e.getCause() != null ? e.getCause() : " null";
                remoteException += " : " + e.getLocalizedMessage();
                ZLogger.e(tag, remoteException);
                Log.e(tag, "Exception: " + ExceptionFormatter.format(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            ZLogger.i(tag, "Disconnected.");
            // bindingRegistered is left true here, so a later stop() still calls unbindService for
            // this registration.
            bound = false;
            serviceMessenger = null;
        }
    };

    public MessengerConnection(Context context, Class<? extends MessengerService> serviceClass, Handler handler) {
        this.context = context;
        this.serviceClass = serviceClass;
        tag += serviceClass.getSimpleName();
        this.handler = handler;
        // Constructing the object starts and binds the service straight away, so the caller needs
        // no separate start() call.
        start();
    }

    private void bindToService() {
        Intent intent = new Intent(context, serviceClass);
        // BIND_AUTO_CREATE creates the service if it is not running. That lets the binding succeed
        // even when the foreground start in startService failed.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bindingRegistered = true;
    }

    private void startService() {
        try {
            // Any failure is caught and logged. A notification is posted only on Android S or
            // later, and only for a start-not-allowed failure. start() goes on to bind either way.
            context.startForegroundService(new Intent(context, serviceClass));
        } catch (Exception e) {
            ZLogger.errorWithStackTrace(tag, "Error in launching the LandetoService", e);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
                    ((ForegroundServiceUtils.isForegroundServiceStartNotAllowed(e)) || (e instanceof android.app.BackgroundServiceStartNotAllowedException))) {
                AppNotificationManager notificationManager = new AppNotificationManager(context, ServiceEvent2.ZSASERVICE_LAUNCH_FAILED, context.getString(StringIds.serviceLaunchFailedMessage));
                notificationManager.buildNotification(StringIds.serviceLaunchFailedDetail);
                notificationManager.handleEvent();
            }
        }
    }

    private void stopService() {
        Intent intent = new Intent(context, serviceClass);
        context.stopService(intent);
    }

    private void unbindFromService() {
        // Either flag is enough, so a binding that is registered but not yet connected still gets
        // unbound.
        if (bound || bindingRegistered) {
            if (serviceMessenger != null) {
                try {
                    // The what 2 message is sent before unbindService, while the service Messenger
                    // is still usable.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    ZLogger.e(tag, "RemoteException while message send to service e: " + e.getLocalizedMessage());
                }
            }
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered. It is caught so that the flags below are still reset.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                ZLogger.e(tag, "tried to unbind one of the unbound service: " + e.getLocalizedMessage());
                Log.e(tag, "Exception: " + ExceptionFormatter.format(e));
            }
            bound = false;
            bindingRegistered = false;
            ZLogger.i(tag, "Unbinding.");
        } else {
            ZLogger.d(tag, "doUnbindService: Service is not bound");
        }
    }

    /**
     * message.obj must be a MessengerObject, because it is cast for logging. When not bound, the
     * message is dropped with only a log line. A dead binder triggers an unbind instead of a send,
     * and a RemoteException from send reaches the caller.
     */
    public void sendMessage(Message message) throws RemoteException {
        if (bound) {
            if (serviceMessenger != null) {
                ZLogger.i(tag, " messenger is present, sending " + ((MessengerObject) message.obj).getMessageCodeEnum());
                if (serviceMessenger.getBinder().isBinderAlive()) {
                    serviceMessenger.send(message);
                    ZLogger.i(tag, " Binder present");
                } else {
                    ZLogger.i(tag, " could not find the binder, unbinding");
                    unbindFromService();
                }
            } else {
                ZLogger.d(tag, "messengerService is null");
            }
        } else {
            ZLogger.d(tag, "not bound to any service");
        }
    }

    public void start() {
        ZLogger.d(tag, "start called");
        // The service is started before it is bound, so binding attaches to the instance that was
        // just started.
        startService();
        bindToService();
    }

    public void stop() {
        ZLogger.d(tag, "stop called");
        // Unbinding first lets the what 2 message reach the service before stopService.
        unbindFromService();
        stopService();
    }
}
