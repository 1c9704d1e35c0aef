package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.application.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start command: runs the app under Robolectric the way Android does, from the manifest. The
 * Application named there is created first; then the launcher activity, once the manifest names
 * one that compiles. Prints what came up and what the screen shows. Not a test of the suite
 * (its name doesn't match Surefire's includes); run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("  package: " + app.getPackageName() + ", version " + Application.getAppVersionName());
        System.out.println("  log folder: " + Application.getLogDir());
        System.out.println("  meta folder: " + Application.getMetaDir());
        Application.joinAuthLibThread();
        System.out.println("  auth library loaded: " + Application.isInitComplete());
        System.out.println("  release build: " + Application.isReleaseBuild() + ", ChromeOS: " + Application.isChromeOs());

        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            System.out.println("Launcher activity: none in the manifest yet; the Application came up.");
            return;
        }
        String name = launch.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher activity " + name + " is not in the build yet; the Application came up.");
            return;
        }
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("Launcher activity: " + name + " (title \"" + activity.getTitle() + "\")");
        print(activity.getWindow().getDecorView(), "  ");
        // A screen that hands over to another one (MainActivity to the login screen when nobody is
        // signed in) is followed, as the user would see it.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        for (int hops = 0; next != null && next.getComponent() != null && hops < 3
                && !next.getComponent().getClassName().equals(activity.getClass().getName()); hops++) {
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            System.out.println("Then: " + nextClass.getName() + " (title \"" + activity.getTitle() + "\")");
            print(activity.getWindow().getDecorView(), "  ");
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
