/*
 * Receives callbacks from the ZDX library and routes them into the app. Socket binding goes to
 * tunnel protection, notification JSON becomes an app notification, and status JSON is saved,
 * published and checked for a change in the upm service state. The static lastUpmState is set
 * through setUpmState, then read and cleared by the next non-empty updateZDXState, so a state
 * change acts only when both happen in that order.
 */
package app.zdx;

import app.status.ZdxStatusStream;

import app.constants.ConnectionState;

import app.devicemanager.SessionPreferences;

import app.dns.JsonManager;

import android.text.TextUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.NotificationInfoObject;
import com.landeto.modelobjects.ZDXMessageObject;
import com.landeto.modelobjects.ZDXNotificationObject;
import com.landeto.modelobjects.ZDXStatusObject;
import com.landeto.zdx.zdxinterface.ZDXLibraryInterface;

import app.devicemanager.AppNotificationManager;

import tunnel.TunnelIntManager;

public class ZdxEventListener implements ZDXLibraryInterface.OnZDXEventListener {

    private static volatile ZdxEventListener instance;
    private static volatile ConnectionState lastUpmState;

    private ZdxEventListener() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static ZdxEventListener getInstance() {
        if (instance == null) {
            synchronized (ZdxEventListener.class) {
                if (instance == null) {
                    instance = new ZdxEventListener();
                }
            }
        }
        return instance;
    }

    public void setUpmState(ConnectionState state) {
        lastUpmState = state;
    }

    @Override
    public int onBindSocket(int socket) {
        int bindSocketRet = TunnelIntManager.protectSocket(socket);
        ZLogger.d("ZDXEventListener", "onBindSocket bindSocketRet:" + bindSocketRet);
        return bindSocketRet;
    }

    @Override
    public void onSendNotification(String messageObject) {
        ZLogger.d("ZDXEventListener", "onSendNotification: " + messageObject);
        NotificationInfoObject notificationInfoObject = null;
        // The notification carries a second JSON string in its messageObject field, which is
        // parsed separately; if either parse returns null, nothing is shown.
        ZDXNotificationObject notification = JsonManager.fromJson(messageObject, ZDXNotificationObject.class);
        if (notification != null) {
            ZDXMessageObject zdxMessageObject = JsonManager.fromJson(notification.messageObject, ZDXMessageObject.class);
            if (zdxMessageObject != null) {
                notificationInfoObject = new NotificationInfoObject(notification.event, zdxMessageObject.message);
            }
        }
        if (notificationInfoObject != null) {
            new AppNotificationManager(Application.getAppContext(), notificationInfoObject, true).handleEvent();
        }
    }

    @Override
    public void updateDeviceStats() {
        ZdxWorkManager.updateDeviceStats();
    }

    @Override
    public void updateZDXState(String messageObject) {
        ZLogger.d("ZDXEventListener", "updateZDXState");

        // Null or empty input returns early and leaves lastUpmState as it was.
        if (TextUtils.isEmpty(messageObject)) {
            return;
        }
        // Saved and published before parsing, so subscribers get the raw string even when it
        // cannot be parsed.
        SessionPreferences.getInstance().setZdxStatus(messageObject);
        ZdxStatusStream.getInstance().publish(messageObject);

        ZDXStatusObject statusObject = JsonManager.fromJson(messageObject, ZDXStatusObject.class);
        if (statusObject != null) {

            ConnectionState curState = ConnectionState.fromCode(statusObject.upmServiceState);
            // With a stored ON and a new OFF, ZDX is started; with a stored OFF and a new ON, it
            // is stopped in the background; any other pair, including a null stored state, does
            // nothing.
            if (lastUpmState == ConnectionState.ON && curState == ConnectionState.OFF) {
                ZdxWorkManager.startZdx();
            }

            if (lastUpmState == ConnectionState.OFF && curState == ConnectionState.ON) {
                ZdxWorkManager.stopZdx(true);
            }
        }
        // Cleared after every non-empty update, whether or not it parsed.
        lastUpmState = null;
    }
}
