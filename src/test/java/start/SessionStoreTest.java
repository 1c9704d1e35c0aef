package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.database.NotificationDatabase;
import app.devicemanager.SessionPreferences;

import com.landeto.application.Application;
import com.landeto.modelobjects.NotificationObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    /** Drops the process-wide instance, as a new process would start without it. */
    private static SessionPreferences reopenSession() throws Exception {
        Field instance = SessionPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SessionPreferences.getInstance();
    }

    @Test
    public void sessionSurvivesARestartAndLogoutKeepsOnlyTheLogMode() throws Exception {
        // The singleton outlives the Application of an earlier test in this JVM: start from this one.
        SessionPreferences session = reopenSession();
        session.setUserNameAndEmail("alice", "alice@example.com");
        session.setCloudName("cloud.example");
        session.setLogged(true);
        session.setUserLogMode(3);

        session = reopenSession();
        assertTrue(session.isLogged());
        assertEquals("alice@example.com", session.getUserObject().getEmail());
        assertEquals("cloud.example", Application.getCurrentUser().getZiaCloudName());

        session.clearUserSession();
        session = reopenSession();
        assertFalse(session.isLogged());
        assertNull(session.getUserObject().getEmail());
        assertEquals(3, session.getUserLogMode());
    }

    @Test
    public void notificationStoreKeepsAndClearsAUsersNotifications() {
        NotificationDatabase db = new NotificationDatabase(Application.getAppContext());
        db.insertNotification(1, "2024-01-01T10:00:00.000+0000", "old", 0);
        db.insertNotification(1, "2024-03-05T10:00:00.000+0000", "new", 2);
        db.insertNotification(2, "2024-03-05T11:00:00.000+0000", "other user", 0);
        db.close();

        db = new NotificationDatabase(Application.getAppContext());
        List<NotificationObject> since = db.getNotificationsSince(1, "2024-03-01");
        assertEquals(1, since.size());
        assertEquals("new", since.get(0).getNotificationText());
        assertEquals(2, db.getNotificationsSince(1, "0001-01-01").size());

        assertEquals(2, db.clearNotifications(1));
        assertTrue(db.getNotificationsSince(1, "0001-01-01").isEmpty());
        assertEquals(1, db.getNotificationsSince(2, "0001-01-01").size());
        db.close();
    }
}
