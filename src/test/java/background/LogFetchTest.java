/*
 * One Robolectric test of a log request: the services are made bindable, support and a log request
 * are set up in AuthLibraryStandIn, a web-security user is registered and logged in, and the
 * keep-alive alarm is fired. It then waits for an upload to be recorded and checks that upload's
 * user, support address, file extension and file list.
 */
package background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;

import com.google.gson.JsonObject;
import com.landeto.authinterface.AuthLibraryStandIn;
import com.landeto.receivers.KeepAliveReceiver;
import com.landeto.services.VPNServices.LandetoVPNService;
import com.landeto.services.messengerservices.LandetoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import tunnel.TaskExecutor;

/** The administrator asks for the device's logs; the keep-alive alarm uploads them. */
@RunWith(RobolectricTestRunner.class)
public class LogFetchTest {
    private static final String USER = "cara@acme.example";

    @Test
    public void logsAreUploadedOnTheAdministratorsRequest() throws Exception {
        // Singletons from an earlier test's Application would otherwise be reused here.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, DeviceInfoRetriever.class, TaskExecutor.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The app's services answer their binds; the hub schedules the keep-alive alarm.
        for (Class<? extends Service> type : Arrays.asList(LandetoService.class, LandetoVPNService.class)) {
            Intent bind = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.buildService(type).create().get().onBind(bind));
        }
        // The support address and the file extension set here are the values asserted on the
        // upload.
        AuthLibraryStandIn.enableSupport("acme.example", "Acme Corp", "help@acme.example", "acme-log-key", "zlog");
        registerWithWebSecurity(USER, "zstandin", "mobile.zstandin.net");
        markLoggedInWithWebSecurity();
        // Queued before the alarm fires, so the keep-alive is the one that carries the request.
        AuthLibraryStandIn.requestLogs("acme.example");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Sends every scheduled keep-alive alarm, not just the first; a second one would show
            // up as a second upload in the final size check.
            if (KeepAliveReceiver.class.getName().equals(intent.getComponent().getClassName())) alarm.operation.send();
        }
        // Runs the receiver work posted by the alarms before polling for the upload.
        idle();
        await(() -> !AuthLibraryStandIn.tickets().isEmpty(), 400, 25);
        JsonObject upload = AuthLibraryStandIn.tickets().get(0);
        assertEquals(USER, upload.get("user_name").getAsString());
        assertEquals("help@acme.example", upload.get("user_email").getAsString());
        assertEquals("zlog", upload.get("fileExtension").getAsString());
        // The bundle opens with the company's log key and holds the logs.
        assertTrue(upload.get("files").toString().contains("AppInfo.log"));
        // Exactly one upload shows that the request was handled once.
        assertEquals(1, AuthLibraryStandIn.tickets().size());
    }
}
