/*
 * Checks InAppUpdateManager against Play Core's FakeAppUpdateManager, with AboutActivity supplying
 * the activity and a registered launcher for the update flow. With no update set up, a check
 * reports CHECKING_UPDATE and then UP_TO_DATE to the status listener. With one set up, the test
 * walks the fake through acceptance, download progress and completion. It idles the main looper
 * after each step so queued callbacks run, then reads the manager's status and percent.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.landeto.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.constants.UpdateStatus;
import app.devicemanager.InAppUpdateManager;
import playupdate.AppUpdateStandIn;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** The in-app update check over Play's update library and its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensInAppUpdateTest {

    private final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    /**
     * Registered directly on the activity's registry with a no-op callback, since the test only
     * needs the launch to happen.
     */
    private final ActivityResultLauncher<IntentSenderRequest> launcher =
            activity.getActivityResultRegistry().register("update", new ActivityResultContracts.StartIntentSenderForResult(), r -> { });
    private final InAppUpdateManager updates = new InAppUpdateManager(activity);
    private final List<UpdateStatus> seen = new ArrayList<>();

    @Test
    public void noUpdateAvailableByDefault() {
        updates.setStatusListener((status, percent) -> seen.add(status));
        updates.checkForUpdates(launcher);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(UpdateStatus.CHECKING_UPDATE, UpdateStatus.UP_TO_DATE), seen);
    }

    @Test
    public void availableUpdateStartsTheFlowAndReportsDownloadProgress() {
        FakeAppUpdateManager play = AppUpdateStandIn.manager(activity);
        // Makes the fake offer an update at version code 2, so the check finds one and shows the
        // confirmation dialog.
        play.setUpdateAvailable(2);
        updates.checkForUpdates(launcher);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isConfirmationDialogVisible());

        play.userAcceptsUpdate();
        play.downloadStarts();
        play.setTotalBytesToDownload(2048);
        // 512 of 2048 bytes gives the 25 asserted below: 512 * 100 / 2048 = 25.
        play.setBytesDownloaded(512);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateStatus.DOWNLOADING_UPDATE, updates.getInstallStatus());
        assertEquals(25, updates.getDownloadPercent());

        // Once the download completes, the manager reports INSTALLING_UPDATE rather than a
        // separate downloaded state.
        play.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateStatus.INSTALLING_UPDATE, updates.getInstallStatus());
    }
}
