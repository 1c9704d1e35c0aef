/*
 * Robolectric test that a Firebase Analytics event is written as a single breadcrumb line to
 * CrashlyticsStandIn, in the form "$A$:" followed by JSON that holds the event name and its
 * parameters.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import firebase.CrashlyticsStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBreadcrumbTest {

    @Test
    public void loggedEventBecomesCrashReportBreadcrumb() throws Exception {
        // The Application from the manifest joined the bridge in onCreate.
        Bundle params = new Bundle();
        params.putString("service", "zpa");
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).logEvent("session_validated", params);

        List<String> lines = CrashlyticsStandIn.logLines();
        // Exactly one line means the event was forwarded once and nothing else was logged first.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("$A$:"));
        // The prefix "$A$:" is four characters long, so substring(4) leaves only the JSON object.
        JSONObject breadcrumb = new JSONObject(lines.get(0).substring(4));
        assertEquals("session_validated", breadcrumb.getString("name"));
        assertEquals("zpa", breadcrumb.getJSONObject("parameters").getString("service"));
    }
}
