/*
 * Drives the report-issue flow end to end under Robolectric, using AuthLibraryStandIn to turn
 * company support on or off and to collect the tickets it receives. Each test starts from reset
 * app singletons, a bound service and a reset AuthLibraryStandIn. It then logs in with support
 * enabled before opening ReportIssueActivity or MainActivity. The send and result helpers press
 * Send and read the dialog's message, while troubleshoot and reportIssueRow lay out the More
 * page's rows and find the Report Issue entry. The last two tests check that the row and the
 * published shortcut open the report screen, and that both go away or are refused once support is
 * disabled and the policy refetched.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.bindLandetoService;
import static testsupport.AppTestSupport.idle;
import static testsupport.AppTestSupport.markLoggedInWithWebSecurity;
import static testsupport.AppTestSupport.publishedShortcut;
import static testsupport.AppTestSupport.registerWithWebSecurity;
import static testsupport.AppTestSupport.resetSingletons;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.AppInfoProvider;
import app.device.DeviceInfoRetriever;
import app.devicemanager.DeviceManager;
import app.devicemanager.ServiceIntentManager;
import app.devicemanager.SessionPreferences;
import app.devicemanager.TunnelStatusPoller;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.google.gson.JsonObject;
import com.landeto.activities.MainActivity;
import com.landeto.activities.ReportIssueActivity;
import com.landeto.activities.ShortcutHandlingActivity;
import com.landeto.authinterface.AuthLibraryStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tunnel.TaskExecutor;

/** Report an issue, its row and its shortcut, with the company's support settings from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueSupportTest {
    private static final String USER = "anna@acme.example";

    @Before
    public void freshApp() throws Exception {
        // Singletons keep their state across tests in one JVM, so each one is reset before the
        // service is bound. That way every test starts without the previous test's session or
        // policy.
        resetSingletons(SessionPreferences.class, DeviceManager.class, AppInfoProvider.class,
                ServiceIntentManager.class, TunnelStatusPoller.class, DeviceInfoRetriever.class, TaskExecutor.class);
        bindLandetoService();
        // Reset here so the ticket counts asserted later come from this test alone.
        AuthLibraryStandIn.reset();
    }

    /** The company offers support; the user logs in and the policy carries the support settings. */
    private static void loggedInWithSupport() {
        // enableSupport runs before registration and login so the support settings are in place
        // when the policy is obtained. Its last argument reappears as each ticket's fileExtension.
        AuthLibraryStandIn.enableSupport("acme.example", "Acme Corp", "help@acme.example", "acme-log-key", "zlog");
        registerWithWebSecurity(USER, "zstandin", "mobile.zstandin.net");
        markLoggedInWithWebSecurity();
    }

    /** The file the user picks in the document picker. */
    public static class PickedFile extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates reads whatever file the test
         * has set. It must be set before the provider is queried, or query and openFile hit a null
         * file.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with the file's display name and size whatever the uri or projection,
         * which is what the screen reads for a picked document.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only and ignores the uri, so every picked uri yields the same
            // file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Presses Send, then polls until the newest dialog is showing and has the result text view.
     * This way a dialog without that view is not taken for the result.
     */
    private static Dialog send(ReportIssueActivity screen) throws Exception {
        screen.findViewById(ViewIds.report_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.description_help_text) != null, 200, 50);
        return ShadowDialog.getLatestDialog();
    }

    private static String result(Dialog dialog) {
        return ((TextView) dialog.findViewById(ViewIds.description_help_text)).getText().toString();
    }

    // The ticket reaches the support server with the form's fields and the bundle (logs and the attachment),
    // the result dialog says so, and a second Send does it again.
    @Test
    public void reportIsSentWithItsBundleTwice() throws Exception {
        loggedInWithSupport();
        PickedFile.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screenshot.txt");
        Files.write(PickedFile.file.toPath(), "tunnel drops".getBytes());
        // Registers PickedFile under the authority used in the picker result uri below, so the
        // activity's content queries reach it.
        Robolectric.setupContentProvider(PickedFile.class, "picker.documents");

        // setup() drives create, start and resume, so the company field has already been filled
        // from the support settings when it is read.
        ReportIssueActivity screen = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        assertEquals("Acme Corp", ((EditText) screen.findViewById(ViewIds.company_edit_text)).getText().toString());
        ((EditText) screen.findViewById(ViewIds.name_edit_text)).setText("Ann Lee");
        ((EditText) screen.findViewById(ViewIds.description_edit_text)).setText("The tunnel drops");
        ((Spinner) screen.findViewById(ViewIds.category_spinner)).setSelection(2);
        ((Spinner) screen.findViewById(ViewIds.priority_spinner)).setSelection(2);
        // Attach starts an activity for result. The test answers that request directly with a
        // content uri instead of running a picker.
        screen.findViewById(ViewIds.attach_file_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picker.documents/screenshot.txt")));

        // Sends twice from the same screen. Each pass expects one more ticket, and the newest
        // ticket sits at index sent - 1.
        for (int sent = 1; sent <= 2; sent++) {
            Dialog dialog = send(screen);
            assertEquals(screen.getString(StringIds.issue_reported), result(dialog));
            List<JsonObject> tickets = AuthLibraryStandIn.tickets();
            assertEquals(sent, tickets.size());
            JsonObject ticket = tickets.get(sent - 1);
            assertEquals("Ann Lee", ticket.get("user_name").getAsString());
            // The company field goes out in the ticket's second slot.
            assertEquals("Acme Corp", ticket.get("user_email").getAsString());
            // Spinner position 2 comes out as sub_area 3, while priority position 2 stays 2, so
            // the two spinners map positions differently.
            assertEquals(3, ticket.get("sub_area").getAsInt()); // Network Connectivity
            assertEquals(2, ticket.get("priority").getAsInt()); // High
            assertEquals("zlog", ticket.get("fileExtension").getAsString());
            // The bundle opens with the company's log key and holds the logs.
            assertTrue(ticket.get("files").toString().contains("AppInfo.log"));
            // The bundle path in the ticket must no longer exist, so the bundle file is removed
            // once it has been sent.
            assertFalse(new File(ticket.get("bundle").getAsString()).exists());
            // Dismissed so the next send waits for a fresh dialog rather than finding this one.
            dialog.dismiss();
        }
        // Only the first ticket is checked for the attachment, and only after both sends.
        assertTrue(AuthLibraryStandIn.tickets().get(0).get("files").toString().contains("screenshot.txt"));
    }

    // When the support server refuses (support turned off since the screen opened), the error dialog shows.
    @Test
    public void refusedReportShowsTheError() throws Exception {
        loggedInWithSupport();
        ReportIssueActivity screen = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.name_edit_text)).setText("Ann Lee");
        // Support is disabled after the screen opened, so the form is still shown but the server
        // refuses the ticket.
        AuthLibraryStandIn.disableSupport("acme.example");
        Dialog refused = send(screen);
        assertEquals(screen.getString(StringIds.error_reporting_issue), result(refused));
        // No ticket is stored for a refused report.
        assertTrue(AuthLibraryStandIn.tickets().isEmpty());

        // Support is back: the next report goes through, and its dialog has no link for the earlier error.
        refused.dismiss();
        // Re-enabling support lets the same screen's next Send succeed without reopening the
        // screen.
        AuthLibraryStandIn.enableSupport("acme.example", "Acme Corp", "help@acme.example", "acme-log-key", "zlog");
        Dialog sent = send(screen);
        assertEquals(screen.getString(StringIds.issue_reported), result(sent));
        // Checks that the dialog resets this button's visibility between results instead of
        // keeping the state from the refused send.
        assertEquals(View.GONE, sent.findViewById(ViewIds.learn_more_button).getVisibility());
    }

    private static MainActivity mainScreen() {
        // MainActivity is launched with the package's launcher intent so it starts as it would
        // from the home screen. idle() then runs the work it posted.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** The Troubleshoot rows of the More page. */
    private static RecyclerView troubleshoot(MainActivity activity) {
        // Shows the More fragment by its StringIds option, then idles so the fragment attaches.
        activity.showFragmentForOption(StringIds.more);
        idle();
        RecyclerView rows = activity.findViewById(ViewIds.troubleshoot_recycler);
        // RecyclerView creates its children only during layout. Measuring and laying it out in a
        // fixed 1000 by 2000 frame makes the rows exist so getChildAt can find them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /**
     * Returns the index of the child whose title equals the report-issue text, or -1 when no
     * laid-out row has it. Only children bound within the frame are searched.
     */
    private static int reportIssueRow(MainActivity activity, RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(ViewIds.textViewDescription);
            if (title.getText().toString().equals(activity.getString(StringIds.report_issue))) return i;
        }
        return -1;
    }

    // With support on: the Report Issue row and the app shortcut open the report screen.
    @Test
    public void rowAndShortcutOpenTheReportScreen() {
        loggedInWithSupport();
        MainActivity activity = mainScreen();
        RecyclerView rows = troubleshoot(activity);
        // The index from reportIssueRow is used unchecked, so a missing row gives -1 and
        // getChildAt returns null, failing here.
        rows.getChildAt(reportIssueRow(activity, rows)).performClick();
        assertEquals(ReportIssueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The handler receives the intent the published shortcut carries. It must forward to the
        // report screen and finish itself.
        ShortcutHandlingActivity handler = Robolectric.buildActivity(ShortcutHandlingActivity.class, publishedShortcut("shortcut_id_report_issue")).setup().get();
        assertEquals(ReportIssueActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());
    }

    // Once the administrator turns support off and the policy is fetched, the row is gone and the old shortcut is refused.
    @Test
    public void supportTurnedOffRefusesTheShortcut() throws Exception {
        loggedInWithSupport();
        MainActivity activity = mainScreen();
        // The shortcut intent is captured while it is still published so it can be replayed after
        // removal.
        Intent shortcut = publishedShortcut("shortcut_id_report_issue");
        AuthLibraryStandIn.disableSupport("acme.example");
        // updatePolicy refetches the policy, and the shortcut is removed later rather than at
        // once, hence the await.
        activity.updatePolicy();
        await(() -> publishedShortcut("shortcut_id_report_issue") == null);
        assertEquals(-1, reportIssueRow(activity, troubleshoot(activity)));
        // Clears the activities started so far so the assertion below sees only what the handler
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ShortcutHandlingActivity handler = Robolectric.buildActivity(ShortcutHandlingActivity.class, shortcut).setup().get();
        // A refused shortcut starts nothing, yet the handler still finishes.
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isFinishing());
    }
}
