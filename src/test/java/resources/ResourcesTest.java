/*
 * Checks, under Robolectric with a themed context, that the resource ids the app reads through
 * LayoutIds, StringIds and ViewIds resolve to real resources. One test inflates every static
 * LayoutIds field whose name does not start with "id_". It then checks the navigation drawer
 * layout's widget class and two of its menu items. The other test checks that pairs of names in
 * StringIds carry the same id or resolve to the same text, so code that compares either name of a
 * pair gets the same result.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import landeto.com.zschromeosapp.R;

/** The resources that the code reads through the *Ids holders (a plain Application: no service starts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /**
     * Layouts are inflated through this theme wrapper so that the theme attributes their views
     * reference can resolve.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field field : LayoutIds.class.getFields()) {
            // Only static fields can be read with a null target, and fields named with the "id_"
            // prefix are left out of the inflation loop.
            if (Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("id_")) {
                // A throwaway FrameLayout parent supplies layout params without attaching the
                // view, because attachToRoot is false. A layout that fails to inflate throws and
                // fails the test at this line.
                View root = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                assertNotNull(field.getName(), root);
            }
        }
        // Inflated with no parent because only its child views are searched.
        View drawer = inflater.inflate(LayoutIds.activity_base_nav_drawer, null);
        // The check compares the exact class name, so findViewById must return a DrawerLayout
        // itself, not a subclass.
        assertEquals("androidx.drawerlayout.widget.DrawerLayout", drawer.findViewById(ViewIds.drawer_layout).getClass().getName());
        // The menu items are looked up by ViewIds values, so those ids must match the menu
        // resource the NavigationView inflates.
        Menu menu = ((com.google.android.material.navigation.NavigationView) drawer.findViewById(ViewIds.nav_view)).getMenu();
        assertNotNull(menu.findItem(ViewIds.nav_cloud_name));
        assertNotNull(menu.findItem(ViewIds.nav_export_logs));
    }

    /**
     * The first group compares ids as ints, so each pair must name one resource. The later groups
     * compare resolved strings, so two distinct ids with equal text pass.
     */
    @Test
    public void namesTheCodeComparesAreOneIdOrOneText() {
        // MainActivity and ServiceOptionsFragment compare option ids from both name sets.
        assertEquals(StringIds.i1, StringIds.zia);
        assertEquals(StringIds.E2, StringIds.zpa);
        assertEquals(StringIds.a0, StringIds.zdx);
        assertEquals(StringIds.P1, StringIds.notifications);
        assertEquals(StringIds.F1, StringIds.more);
        assertEquals(StringIds.ON_STATUS, StringIds.m3);
        assertEquals(StringIds.OFF_STATUS, StringIds.n3);
        // AboutListAdapter compares the row titles with these literals and texts.
        assertEquals("Update Policy", context.getString(StringIds.update_policy));
        assertEquals("Licenses & Credits", context.getString(StringIds.license_agreement));
        // Two different string resources must hold identical text here.
        assertEquals(context.getString(StringIds.update_app), context.getString(StringIds.updateApplication));
        // Keys written under one name and read under another.
        assertEquals(context.getString(StringIds.service_data_key), context.getString(StringIds.R2));
        assertEquals(context.getString(StringIds.status_key), context.getString(StringIds.s2));
        assertEquals(context.getString(StringIds.main_activity_launch_extra), context.getString(StringIds.U2));
        assertEquals(context.getString(StringIds.captive_portal_auth_required), context.getString(StringIds.w));
        // ip_address_hosts is a format string with one slot. Formatting it checks both its fixed
        // prefix text and that it takes a single argument.
        assertEquals("Broker IP: 10.0.0.1", String.format(context.getString(StringIds.ip_address_hosts), "10.0.0.1"));
        // log_modes is reached through AttrIds and must hold exactly four entries.
        assertEquals(4, context.getResources().getStringArray(app.resourceids.AttrIds.log_modes).length);
    }
}
