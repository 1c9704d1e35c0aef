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
