/*
 * Decides whether the device is rooted by running three checks in a fixed order and stopping at
 * the first that succeeds: the build tags, an "su" file in a list of directories, then a query to
 * PackageManager for a list of packages. Each check reports through log(), which writes only while
 * the logging flag is true.
 */
package rootcheck;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.landeto.Logger.ZLogger;

import java.io.File;

/**
 * Root detection for DeviceInfoRetriever: a device counts as rooted when its build is signed with
 * test keys, an "su" binary is on one of the usual paths, or a root-management app is installed.
 */
public class RootChecker {

    private static final String TAG = "RootChecker";

    /**
     * Directory names only; hasSuBinary joins each with the file name "su".
     */
    private static final String[] SU_PATHS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    };

    private static final String[] ROOT_APP_PACKAGES = {
            "com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.thirdparty.superuser", "com.topjohnwu.magisk"
    };

    private final Context context;
    /**
     * Starts true, so the checks log until setLogging(false) is called.
     */
    private boolean logging = true;

    public RootChecker(Context context) {
        this.context = context;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isRooted() {
        // Short-circuit order means that on a test-keys build, neither the file system nor
        // PackageManager is consulted.
        return hasTestKeys() || hasSuBinary() || hasRootManagementApp();
    }

    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, which counts as no test keys.
        boolean result = tags != null && tags.contains("test-keys");
        log("test-keys : " + result);
        return result;
    }

    private boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path, "su").exists()) {
                log("su found at " + path);
                return true;
            }
        }
        return false;
    }

    /**
     * A null context gives false, so a checker built without one relies on the other two checks
     * only.
     */
    private boolean hasRootManagementApp() {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String packageName : ROOT_APP_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the next line means the package is present. The exception is
                // swallowed so the loop moves on to the next name.
                pm.getPackageInfo(packageName, 0);
                log("root management app installed : " + packageName);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private void log(String message) {
        if (logging) {
            ZLogger.d(TAG, message);
        }
    }
}
