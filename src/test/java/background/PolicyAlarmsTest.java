package background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.AlarmManager;
import android.content.Context;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.receivers.PostureCheckReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import tunnel.TaskExecutor;

/** Background alarms that the company's policy sets up: the posture check (the ZPA re-auth reminder is in mainscreen.PrivateAccessSignInTest). */
@RunWith(RobolectricTestRunner.class)
public class PolicyAlarmsTest {
    private static final String DOMAIN = "acme.example";

    @Before
    public void setUp() throws Exception {
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, DeviceInfoRetriever.class, TaskExecutor.class);
        PostureCheckReceiver.cancelPeriodicCheck();
        AuthLibraryStandIn.reset();
    }

    /** Logs in with the policy as the administrator left it; the app's background service then starts. */
    private static void loggedIn() {
        registerWithWebSecurity("anna@" + DOMAIN, "zstandin", "mobile.zstandin.net");
        bindLandetoService();
        markLoggedInWithWebSecurity();
    }

    /** The pending alarm for this receiver, as the alarm manager holds it. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private static int postureResult() {
        return AppInfoProvider.getInstance().getApplicationInfo().postureProfileTunnelObjects.get(0).getResultCode();
    }

    @Test
    public void thePostureCheckFindsTheCompanysProfileNotMetThenMet() throws Exception {
        File marker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "corp-device.marker");
        AuthLibraryStandIn.addFilePosture(DOMAIN, "Corporate device", marker.getPath());
        loggedIn();
        assertEquals(0, postureResult());
        assertTrue(marker.createNewFile());
        alarmFor(PostureCheckReceiver.class).operation.send();
        await(() -> postureResult() == 1);
    }
}
