package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.landeto.activities.AboutActivity;
import com.landeto.activities.NetworkInfoActivity;
import com.landeto.activities.PreferenceActivity;
import com.landeto.activities.TroubleshootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resourceids.ColorIds;
import app.resourceids.ViewIds;

/** J32: the screens of the settings cluster open from the manifest with their toolbar as action bar. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSecondaryTest {

    @Test
    public void settingsScreensOpenWithUpNavigation() {
        for (Class<? extends AppCompatActivity> screen : java.util.List.of(
                AboutActivity.class, TroubleshootActivity.class, PreferenceActivity.class)) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(screen.getSimpleName(),
                    (activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
    }

    @Test
    public void networkInfoDrawsTwoSeriesTheSecondInItsColour() {
        NetworkInfoActivity activity = Robolectric.buildActivity(NetworkInfoActivity.class).setup().visible().get();
        GraphView graph = activity.findViewById(ViewIds.GRAPH_VIEW);
        assertEquals(2, graph.getSeries().size());
        LineGraphSeries<?> second = (LineGraphSeries<?>) graph.getSeries().get(1);
        assertEquals(activity.getColor(ColorIds.GRAPH_SERIES), second.getColor());
        assertEquals(29.0, second.getHighestValueX(), 0.0);
    }
}
