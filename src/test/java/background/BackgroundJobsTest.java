/*
 * Three Robolectric tests of jobs the system starts. A restrictions broadcast is checked through
 * DeviceManager, a ZDX start is run on a synchronous WorkManager and checked in
 * ZdxLibraryStandIn's commands, and a tunnel event is checked in both the posted notification and
 * NotificationDatabase. setUp clears the three singletons by reflection before each test.
 */
package background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import com.landeto.zdx.zdxinterface.ZdxLibraryStandIn;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.appinfo.AppInfoProvider;
import app.database.NotificationDatabase;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.zdx.ZdxWorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import tunnel.TunnelIntManager;

/**
 * Background jobs started by the system: a managed-configuration change, a ZDX command on
 * WorkManager, and a tunnel event that the user is told about.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        // The app's singletons would keep the preferences of the previous test's application.
        for (Class<?> singleton : new Class<?>[]{SessionPreferences.class, DeviceManager.class, AppInfoProvider.class}) {
            // Each listed class must have a static field named "instance"; otherwise
            // getDeclaredField throws and every test fails in setUp.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Clears the recorded commands, so the later contains("START") can only be satisfied by
        // this test.
        ZdxLibraryStandIn.reset();
    }

    @Test
    public void managedConfigurationChangeAppliesTheEnrollmentSettings() {
        Bundle restrictions = new Bundle();
        restrictions.putString("cloudName", "zsother");
        restrictions.putString("userDomain", "acme.example");
        // Given as the string "1" and read back below as the int 1.
        restrictions.putString("autoEnrollWithMDM", "1");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Runs the broadcast receiver that was queued on the main looper before the values are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        DeviceManager dm = DeviceManager.getInstance();
        assertEquals("zsother", dm.getCloudName());
        assertEquals("acme.example", dm.getUserDomain());
        assertEquals(1, dm.getAutoEnrollment());
    }

    @Test
    public void aZdxCommandRunsAsTheZdxWorker() {
        SessionPreferences.getInstance().setLogged(true);
        // WorkManager as the app process has it, named after the package (the host leaves the
        // process name unset), running its work at once; the one Application.onCreate made
        // belongs to the first test's application.
        WorkManagerImpl before = WorkManagerImpl.getInstance();
        Configuration config = new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        try {
            ZdxWorkManager.startZdx();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the earlier WorkManager even if the start throws, so later tests do not
            // share this one.
            WorkManagerImpl.setDelegate(before);
        }
        assertTrue(ZdxLibraryStandIn.commands().contains("START"));
    }

    @Test
    public void aTunnelEventPostsItsNotificationAndItIsStored() {
        SessionPreferences.getInstance().setShowNotificationsForUser(true);
        // Grants the runtime notification permission, so posting is not refused for lack of it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The tunnel library reports that web security is on (ZSATUNNEL_PROXY_ON).
        TunnelIntManager.handleTunnelEvent("{\"event\":0,\"message\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification means the single event produced exactly one post.
        assertEquals(1, posted.size());
        String text = shadowOf(posted.get(0)).getContentText().toString();
        int userId = SessionPreferences.getInstance().getUserObject().getUserId();
        // Matches the stored row's text to the posted content text, which shows both come from the
        // same event.
        assertEquals(text, new NotificationDatabase(app).getNotificationsSince(userId, "").get(0).getNotificationText());
    }
}
