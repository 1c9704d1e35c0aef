/*
 * Robolectric tests check that the app's persistent stores keep their values across a simulated
 * restart, and what clearing them leaves behind. A restart is simulated by dropping the
 * SessionPreferences or DeviceManager singleton and taking a fresh instance, so every value read
 * back must come from storage. The tests also read flags that Application derives from those
 * settings. The last test uses the notification database across open, insert, close and reopen.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.resetSingletons;

import app.appinfo.AppInfoProvider;
import app.database.NotificationDatabase;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import android.content.Intent;

import com.landeto.activities.MainActivity;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.NotificationObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    /** Drops the process-wide instance, as a new process would start without it. */
    private static SessionPreferences reopenSession() throws Exception {
        resetSingletons(SessionPreferences.class);
        // The fresh instance holds nothing in memory, so whatever it returns was loaded from
        // storage.
        return SessionPreferences.getInstance();
    }

    private static DeviceManager reopenSettings() throws Exception {
        resetSingletons(DeviceManager.class);
        return DeviceManager.getInstance();
    }

    @Test
    public void sessionSurvivesARestartAndLogoutKeepsOnlyTheLogMode() throws Exception {
        // The singleton outlives the Application of an earlier test in this JVM: start from this one.
        SessionPreferences session = reopenSession();
        session.setUserNameAndEmail("alice", "alice@example.com");
        session.setCloudName("cloud.example");
        session.setLogged(true);
        // The log mode is set together with the login data so the logout step can show that it
        // survives while the rest is cleared.
        session.setUserLogMode(3);

        session = reopenSession();
        assertTrue(session.isLogged());
        assertEquals("alice@example.com", session.getUserObject().getEmail());
        // The cloud name set on the session is also what Application's current user reports.
        assertEquals("cloud.example", Application.getCurrentUser().getZiaCloudName());

        // The session is reopened after clearing, so the cleared state must have been stored and
        // not only held in memory.
        session.clearUserSession();
        session = reopenSession();
        assertFalse(session.isLogged());
        assertNull(session.getUserObject().getEmail());
        assertEquals(3, session.getUserLogMode());
    }

    @Test
    public void deviceSettingsSurviveARestartAndDecideTheTunnels() throws Exception {
        DeviceManager settings = reopenSettings();
        settings.setZiaEnabled(true);
        settings.setWebsecurityTurnedOff(true);
        settings.setZpnEnabled(true);
        settings.setAutoEnrollment(2);
        settings.setUserName("bob");
        settings.setUserDomain("example.com");
        settings.setCloudName("Cloud.Example");
        settings.setAdHocCloudName("adhoc");

        settings = reopenSettings();
        // The cloud name comes back lower-cased: "Cloud.Example" reads as "cloud.example".
        assertEquals("cloud.example", settings.getCloudName());
        assertEquals(2, settings.getAutoEnrollment());
        assertEquals("adhoc", settings.getAdHocCloudName());
        // Web security is off with no reactivation time: only private access needs the tunnel.
        assertFalse(Application.isTunnelRequiredForZia());
        // The tunnel stays required for ZPA because private access was enabled above.
        assertTrue(Application.isTunnelRequiredForZpa());
        // A reactivation time of 5 minutes makes the tunnel required for ZIA again, even though
        // web security is still off.
        settings.setReactivateWebsecurityMinutes(5);
        assertTrue(Application.isTunnelRequiredForZia());
        // With mode 2, a user name and a domain set, the auto-enrolment config counts as
        // satisfied; clearing only the domain makes it unsatisfied.
        assertTrue(Application.isAutoEnrollConfigSatisfied());
        settings.setUserDomain("");
        assertFalse(Application.isAutoEnrollConfigSatisfied());

        // The ad hoc cloud runs in FIPS mode while the managed config allows it.
        settings.setEnableFips(1);
        // The FIPS flag is read from a reopened DeviceManager, so updateFipsMode must have stored
        // it.
        Application.updateFipsMode();
        assertTrue(reopenSettings().isAdHocCloudFips());
    }

    @Test
    public void logoutInTheBackgroundDeregistersClearsTheSessionAndOpensTheMainScreen() throws Exception {
        // Logout stops the services through their messenger connection: the bind reaches the service.
        bindLandetoService();
        // The user, device id and logged-in flag are stored so the logout has a registered session
        // to undo.
        SessionPreferences session = reopenSession();
        session.setUserNameAndEmail("alice", "alice@example.com");
        session.setDeviceId("device-1");
        session.setLogged(true);
        AppInfoProvider.getInstance().saveApplicationInfo(new ApplicationInfoObject());

        // No screen is open, so the app is in the background: the device is deregistered directly.
        DeviceManager.getInstance().logOut(Application.getAppContext());
        // Logout finishes asynchronously, so the test polls the session until it reports logged
        // out.
        await(() -> !SessionPreferences.getInstance().isLogged(), 250, 20);

        // The Intent is recorded on the application's shadow because, with no screen open, the
        // main screen is started from the application context.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationStoreKeepsAndClearsAUsersNotifications() {
        // Separate database objects with a close in between check that the rows reach storage.
        NotificationDatabase db = new NotificationDatabase(Application.getAppContext());
        db.insertNotification(1, "2024-01-01T10:00:00.000+0000", "old", 0);
        db.insertNotification(1, "2024-03-05T10:00:00.000+0000", "new", 2);
        db.insertNotification(2, "2024-03-05T11:00:00.000+0000", "other user", 0);
        db.close();

        db = new NotificationDatabase(Application.getAppContext());
        // The cut-off falls between user 1's two rows, so only "new" is returned; user 2's row is
        // left out by its id.
        List<NotificationObject> since = db.getNotificationsSince(1, "2024-03-01");
        assertEquals(1, since.size());
        assertEquals("new", since.get(0).getNotificationText());
        // A cut-off earlier than every row returns both of user 1's rows.
        assertEquals(2, db.getNotificationsSince(1, "0001-01-01").size());

        // Clearing returns the number of rows removed and touches only user 1's rows, so user 2
        // keeps its one row.
        assertEquals(2, db.clearNotifications(1));
        assertTrue(db.getNotificationsSince(1, "0001-01-01").isEmpty());
        assertEquals(1, db.getNotificationsSince(2, "0001-01-01").size());
        db.close();
    }
}
