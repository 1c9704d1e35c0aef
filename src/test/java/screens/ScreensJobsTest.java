/*
 * Covers several screens and app shortcuts under Robolectric: report-form validation, the
 * notification list and detail with Up navigation, the export-logs and re-authenticate shortcuts,
 * and the GPU info screen. Before each test, app singletons and TunnelLibraryStandIn are reset and
 * the notification permission is granted. loggedInWithSupport writes a logged-in session and a
 * company with support settings straight into AppInfoProvider instead of going through a login.
 * The shortcut tests publish shortcuts through AppShortcuts, fetch the published intent and replay
 * it into ShortcutHandlingActivity, then assert what it starts.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.publishedShortcut;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.AppInfoProvider;
import app.database.NotificationDatabase;
import app.devicemanager.AppShortcuts;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;
import app.dns.DateTimeManager;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.GpuInfoActivity;
import com.landeto.activities.MainActivity;
import com.landeto.activities.NotificationActivity;
import com.landeto.activities.NotificationDetailActivity;
import com.landeto.activities.ReauthActivity;
import com.landeto.activities.ReportIssueActivity;
import com.landeto.activities.ShortcutHandlingActivity;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.SupportInfoObject;
import com.landeto.tuninterface.TunnelLibraryStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import tunnel.TaskExecutor;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    private static final String USER = "anna@acme.example";

    /** The app's singletons and the tunnel stand-in keep the previous test's state. */
    @Before
    public void freshApp() throws Exception {
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class, TaskExecutor.class);
        TunnelLibraryStandIn.reset();
        // Granted so that code paths which post notifications are not stopped by a permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /** A logged-in user whose company allows support tickets. */
    private static void loggedInWithSupport() {
        SessionPreferences.getInstance().setLogged(true);
        ApplicationInfoObject info = new ApplicationInfoObject();
        info.companyObject = new CompanyObject(false, true, false, false, "2", "", "", 0, false, false, 0L);
        info.companyObject.setSupportInfo(new SupportInfoObject(0, 0, 1, 1, "admin@example.com", "support-public-key",
                "support-api-key", "support.example.com", "logs-public-key", "zlog", "Example Corp"));
        // Saved straight into AppInfoProvider, which is where the report screen reads its support
        // settings from.
        AppInfoProvider.getInstance().saveApplicationInfo(info);
    }

    // The report form refuses an empty name and a bad CC address with their messages, and sends nothing.
    @Test
    public void reportIssueRefusesEmptyAndInvalidFields() {
        loggedInWithSupport();
        ReportIssueActivity screen = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        EditText name = screen.findViewById(ViewIds.name_edit_text);
        EditText cc = screen.findViewById(ViewIds.cc_emails_edit_text);
        // One valid and one invalid address, comma separated. The whole field gets the error even
        // though the first entry is valid.
        cc.setText("a@b.com,not-an-address");
        // The first press leaves the name empty, so the name_required and email_invalid errors are
        // both set at once.
        screen.findViewById(ViewIds.report_button).performClick();
        idle();
        assertEquals(screen.getString(StringIds.name_required), String.valueOf(name.getError()));
        assertEquals(screen.getString(StringIds.email_invalid), String.valueOf(cc.getError()));

        // A name with a digit is not empty but is still rejected, with a different message than
        // the empty case.
        name.setText("Ann 2");
        screen.findViewById(ViewIds.report_button).performClick();
        idle();
        assertEquals(screen.getString(StringIds.name_invalid), String.valueOf(name.getError()));
        // Zero verbose log exports shows that neither refused press began building the report
        // bundle.
        assertEquals(0, DeviceManager.getInstance().getVerboseLogExportCount());
    }

    /** Records the Up intent: Robolectric doesn't model the task that Activity.navigateUpTo walks. */
    @Implements(Activity.class)
    public static class UpRecorder extends ShadowActivity {
        /**
         * Static so the test can read the intent after the shadow instance has handled the call.
         * It keeps the last Up intent across tests until it is overwritten.
         */
        static Intent last;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            last = upIntent;
            // Returns true as if the navigation had succeeded.
            return true;
        }
    }

    // A stored notification is listed, opens in detail, and Up leads to the main screen's notifications.
    @Test
    @Config(shadows = UpRecorder.class)
    public void notificationIsListedAndOpenedInDetail() {
        // The notification is stored under the current session user's id with the current time.
        // The database is then closed before the screen opens its own.
        NotificationDatabase db = new NotificationDatabase(RuntimeEnvironment.getApplication());
        db.insertNotification(SessionPreferences.getInstance().getUserObject().getUserId(),
                DateTimeManager.getCurrentDateTime(), "Tunnel connected", 1);
        db.close();

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        RecyclerView recycler = list.findViewById(ViewIds.notifications_recycler);
        recycler.measure(0, 0);
        // Laid out in a fixed frame so the row child exists and can be clicked.
        recycler.layout(0, 0, 1000, 1000);
        assertEquals(1, recycler.getAdapter().getItemCount());
        recycler.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), open.getComponent().getClassName());

        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, open).setup().get();
        assertEquals("Tunnel connected", ((TextView) detail.findViewById(ViewIds.DETAIL_MESSAGE)).getText().toString());
        // Pressing home triggers Up navigation, which UpRecorder captures instead of walking a
        // task.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = UpRecorder.last;
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // The Up intent carries a bundle extra under OPTION_TAG. That bundle's int, also under
        // OPTION_TAG, selects the notifications page.
        assertEquals(StringIds.NOTIFICATIONS_TITLE, up.getBundleExtra("OPTION_TAG").getInt("OPTION_TAG"));
    }

    // Logged out, the export-logs shortcut is the one published; it offers the log bundle to share.
    @Test
    public void exportLogsShortcutOffersTheLogBundle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A mail app that takes ACTION_SEND_MULTIPLE of message/rfc822 is registered so the share
        // has a target to resolve.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Send";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "mail.app";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);
        // With no login set, updateShortcuts with a null argument publishes the logged-out set,
        // which includes export-logs.
        AppShortcuts.updateShortcuts(app, null);

        Intent shortcut = publishedShortcut("shortcut_id_export_logs");
        assertNotNull("shortcut_id_export_logs is not published", shortcut);
        ShortcutHandlingActivity handler = Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut).setup().get();
        // The chooser starts after background work, so the test waits for it.
        await(() -> shadowOf(handler).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the zip log file served through the app's own content provider, not
        // a file path.
        assertEquals("content://landeto.com.zschromeosapp.zapp_content_provider/zip_log_file",
                offered.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
    }

    // The re-authenticate shortcut makes new PKCE codes and opens the re-authentication screen.
    @Test
    public void reauthenticateShortcutOpensReauthentication() {
        SessionPreferences.getInstance().setLogged(true);
        // The session is marked logged in before the shortcut is added.
        AppShortcuts.addReauthenticateShortcut(RuntimeEnvironment.getApplication());
        Intent shortcut = publishedShortcut("shortcut_id_reauthenticate");
        assertNotNull("shortcut_id_reauthenticate is not published", shortcut);
        ShortcutHandlingActivity handler = Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut).setup().get();
        Intent started = shadowOf(handler).getNextStartedActivity();
        assertEquals(ReauthActivity.class.getName(), started.getComponent().getClassName());
        // A non-empty code challenge shows the handler generated PKCE values before starting
        // ReauthActivity.
        assertTrue(DeviceManager.getInstance().getPkceCodeChallenge().length() > 0);
        assertTrue(handler.isFinishing());
    }

    // The GPU vendor and renderer are stored once the surface exists, and the screen finishes.
    @Test
    public void gpuInfoIsStored() {
        GpuInfoActivity screen = Robolectric.buildActivity(GpuInfoActivity.class).setup().get();
        // The GLSurfaceView is the content root's first child. Its renderer is read by reflection
        // from the private mRenderer field, which has no public getter.
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // A dynamic proxy implements GL10 and answers only glGetString. It returns the vendor text
        // for GL_VENDOR and the renderer text for any other name, and every other call returns
        // null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((Integer) args[0] == GL10.GL_VENDOR ? "Acme" : "Acme GPU 7") : null);
        // Called directly because Robolectric creates no GL surface. The renderer stores the
        // vendor and renderer joined by a space and then finishes the activity.
        renderer.onSurfaceCreated(gl, null);
        assertEquals("Acme Acme GPU 7", DeviceManager.getInstance().getGpuInfo());
        assertTrue(screen.isFinishing());
    }
}
