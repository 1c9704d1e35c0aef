/*
 * Robolectric tests that build secondary screens through their full lifecycle and check their
 * visible state. They cover the up arrow on three settings screens and the two series of the
 * network graph. They also follow a path from the main screen's settings menu, through the
 * settings list, to a help page in a web view. In that last test, each Intent recorded by one
 * screen's shadow is used to build the next screen, so its three steps must run in order.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landeto.activities.AboutActivity;
import com.landeto.activities.MainViewActivity;
import com.landeto.activities.SettingsActivity;
import com.landeto.activities.WebviewActivity;
import com.landeto.activities.NetworkInfoActivity;
import com.landeto.activities.PreferenceActivity;
import com.landeto.activities.TroubleshootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resourceids.ColorIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

/** The screens of the settings cluster open from the manifest with their toolbar as action bar. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSecondaryTest {

    @Test
    public void settingsScreensOpenWithUpNavigation() {
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(
                AboutActivity.class, TroubleshootActivity.class, PreferenceActivity.class)) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // DISPLAY_HOME_AS_UP is one bit of the display options mask, so the check passes
            // whatever other bits are set. The screen's simple name is the failure message, which
            // shows which of the three lacks the flag. With no toolbar set as action bar,
            // getSupportActionBar returns null and the test fails with an exception instead.
            assertTrue(screen.getSimpleName(),
                    (activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
    }

    @Test
    public void networkInfoDrawsTwoSeriesTheSecondInItsColour() {
        // visible() attaches the activity's window, so the graph is part of a shown view tree
        // before its series are read.
        NetworkInfoActivity activity = Robolectric.buildActivity(NetworkInfoActivity.class).setup().visible().get();
        GraphView graph = activity.findViewById(ViewIds.GRAPH_VIEW);
        assertEquals(2, graph.getSeries().size());
        // Index 1 is the second series added to the graph; the cast fails if that series is of
        // another type.
        LineGraphSeries<?> second = (LineGraphSeries<?>) graph.getSeries().get(1);
        assertEquals(activity.getColor(ColorIds.GRAPH_SERIES), second.getColor());
        // A zero delta demands exactly 29.0 as the largest x among the second series' points.
        assertEquals(29.0, second.getHighestValueX(), 0.0);
    }

    @Test
    public void connectionTabsLeadThroughSettingsToHelp() {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().visible().get();
        TabLayout tabs = main.findViewById(ViewIds.TAB_LAYOUT);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(StringIds.TAB_TITLE_SECOND), tabs.getTabAt(1).getText().toString());
        // clickMenuItem runs the activity's options-item handling for that id, and the shadow
        // records the started Intent instead of launching a screen.
        shadowOf(main).clickMenuItem(ViewIds.ACTION_SETTINGS);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Building from the recorded Intent gives the settings screen the same extras it gets when
        // opened from the main screen.
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class, settings).setup().visible().get();
        RecyclerView rows = list.findViewById(ViewIds.settings_recycler_view);
        // RecyclerView only creates its row views during layout, so it must be measured and laid
        // out before getChildAt can return rows. The 1000 by 2000 pixel area leaves room for at
        // least three rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(4, rows.getAdapter().getItemCount());
        // The third row, index 2, is expected to start the help web page.
        rows.getChildAt(2).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());

        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, help).setup().get();
        // The cast to WebView lets shadowOf pick the web view's shadow. Only the start of the
        // loaded URL is checked.
        assertTrue(shadowOf((WebView) page.findViewById(ViewIds.web_view)).getLastLoadedUrl().startsWith("https://help."));
    }
}
