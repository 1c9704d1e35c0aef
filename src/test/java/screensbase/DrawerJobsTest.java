/*
 * Robolectric tests for the jobs behind the login screen's navigation drawer: the cloud name, the
 * licence pages, the about dialog and the log export. Each test opens a fresh login screen and
 * fires a drawer item through the menu's action. It then drains the main looper and works on the
 * dialog shown last. The cloud name test uses DeviceManager's process-wide instance, so each of
 * its assertions reads the value left by the step before it.
 */
package screensbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppTestSupport.await;
import static testsupport.AppTestSupport.idle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import app.devicemanager.DeviceManager;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import com.landeto.activities.LoginActivity;
import com.landeto.application.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /** The login screen, the first screen on the drawer. */
    private LoginActivity openScreen() {
        // The permission is granted before setup(), so the screen's creation already sees it as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Picks the item in the drawer's menu, as a tap on it does. */
    private static Dialog select(LoginActivity screen, int itemId) {
        ((NavigationView) screen.findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idling runs whatever the item's handler posted to the main looper, so the dialog exists
        // before it is looked up.
        idle();
        // Returns the most recently shown dialog; callers use it directly and fail if the item
        // opened none.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text and presses the positive button, in the order a user would. The dialog is not
     * dismissed here, so callers can still read its error text after a refused entry.
     */
    private static void enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(ViewIds.dialog_edit_text)).setText(text);
        dialog.findViewById(ViewIds.dialog_positive_button).performClick();
    }

    @Test
    public void cloudNameIsStoredRefusedAndCleared() {
        LoginActivity screen = openScreen();
        Dialog dialog = select(screen, ViewIds.nav_cloud_name);
        enter(dialog, "  ZScalerTwo ");
        // The padded, mixed-case entry comes back trimmed and lower-cased.
        assertEquals("zscalertwo", DeviceManager.getInstance().getAdHocCloudName());

        dialog = select(screen, ViewIds.nav_cloud_name);
        // A three-letter name fails the check: the dialog stays open, the error text becomes
        // visible, and the stored name keeps its earlier value.
        enter(dialog, "abc");
        TextView error = dialog.findViewById(ViewIds.dialog_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(StringIds.cloud_name_validation_failed), error.getText().toString());
        assertEquals("zscalertwo", DeviceManager.getInstance().getAdHocCloudName());
        assertTrue(dialog.isShowing());

        // 20 characters or more is refused before the pattern is tried.
        enter(dialog, "zaaaaaaaaaaaaaaaaaaa");
        // The expected text fills the message's placeholder with 20 through String.format, so it
        // only matches if the screen formats the message with that same limit.
        assertEquals(String.format(screen.getString(StringIds.cloud_name_too_long), 20), error.getText().toString());

        dialog.findViewById(ViewIds.dialog_negative_button).performClick();
        // Cancelling clears the stored name to the empty string rather than keeping the last
        // accepted value.
        assertEquals("", DeviceManager.getInstance().getAdHocCloudName());
    }

    @Test
    public void licencePageListsThirdPartySoftware() throws Exception {
        Dialog dialog = select(openScreen(), ViewIds.nav_license_agreement);
        // The third-party list only becomes visible after this button is pressed.
        dialog.findViewById(ViewIds.button_third_party).performClick();
        ListView list = dialog.findViewById(ViewIds.third_party_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("RxJava", list.getAdapter().getItem(0));
        assertEquals(8, list.getAdapter().getCount());

        // An entry opens with its licence's text, read from the app's assets.
        list.performItemClick(null, 4, 4);
        WebView page = dialog.findViewById(ViewIds.license_webview);
        // The licence text reaches the web view asynchronously, so the test waits until the shadow
        // records loaded data before reading it.
        await(() -> shadowOf(page).getLastLoadData() != null);
        String shown = shadowOf(page).getLastLoadData().data;
        assertTrue(shown.contains("PCAP License"));
        assertTrue(shown.contains("The Regents of the University of California"));
    }

    @Test
    public void aboutShowsTheVersion() {
        Dialog dialog = select(openScreen(), ViewIds.nav_about);
        TextView version = dialog.findViewById(ViewIds.version_text);
        // Only the suffix is checked, so any label before the version name is allowed.
        assertTrue(version.getText().toString().endsWith(Application.getVersionName()));
    }

    @Test
    public void exportLogsOffersTheProviderBundle() throws Exception {
        LoginActivity screen = openScreen();
        // Registers one activity that handles multi-file sends of message/rfc822. This gives the
        // package manager a match for such an Intent during the export.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "mail.app";
            activityInfo.name = "mail.app.Send";
            activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            activityInfo.applicationInfo.packageName = "mail.app";
        }});
        select(screen, ViewIds.nav_export_logs);
        Intent chooser = null;
        // The export ends asynchronously. The loop polls up to 100 times with 50 ms sleeps, about
        // 5 seconds, and idles the looper each time until an activity start is recorded.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the actual send Intent in EXTRA_INTENT, and the first entry of that
        // Intent's stream list is the bundle's content URI.
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri bundle = (Uri) offered.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://landeto.com.zschromeosapp.zapp_content_provider/zip_log_file", bundle.toString());
        try (InputStream in = screen.getContentResolver().openInputStream(bundle)) {
            // A zip archive starts with the two ASCII bytes "PK". Reading two bytes through the
            // content resolver therefore checks that the provider serves a zip.
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals("PK", new String(head, "US-ASCII"));
        }
    }
}
