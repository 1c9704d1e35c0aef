package app.appinfo;

import app.devicemanager.SecurePreferenceStore;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.SupportInfoObject;

/**
 * The stored application info (company, policy, user and posture objects the server sent), kept
 * as JSON in its own encrypted preference file. One instance per process; the object read last is
 * held in memory, so callers that change it and save it see the same object.
 */
public class AppInfoProvider extends SecurePreferenceStore {

    private static final String TAG = "AppInfoProvider";
    private static final String KEY_APP_INFO = "applicationInfo";

    private static volatile AppInfoProvider instance;

    private final Gson gson = new Gson();
    private ApplicationInfoObject applicationInfo;

    private AppInfoProvider() {
        super("LandetoAppInfoPreferences");
    }

    public static AppInfoProvider getInstance() {
        if (instance == null || instance.prefs == null) {
            synchronized (AppInfoProvider.class) {
                if (instance == null || instance.prefs == null) {
                    instance = new AppInfoProvider();
                }
            }
        }
        return instance;
    }

    /** The stored application info, or null when none is stored. */
    public synchronized ApplicationInfoObject getApplicationInfo() {
        if (applicationInfo == null) {
            String json = prefs.getString(KEY_APP_INFO, null);
            if (json != null) {
                try {
                    applicationInfo = gson.fromJson(json, ApplicationInfoObject.class);
                } catch (JsonParseException e) {
                    ZLogger.e(TAG, "Stored application info is unreadable : " + e.getLocalizedMessage());
                }
            }
        }
        return applicationInfo;
    }

    public ApplicationInfoObject getApplicationInfoObject() {
        return getApplicationInfo();
    }

    public ApplicationInfoObject getAppInfo() {
        return getApplicationInfo();
    }

    public ApplicationInfoObject getConfig() {
        return getApplicationInfo();
    }

    /** Stores the application info; true when it was written. */
    public synchronized boolean saveApplicationInfo(ApplicationInfoObject info) {
        if (info == null) {
            return false;
        }
        boolean saved = editor.putString(KEY_APP_INFO, gson.toJson(info)).commit();
        if (saved) {
            applicationInfo = info;
        }
        ZLogger.d(TAG, "saveApplicationInfo : " + saved);
        return saved;
    }

    public boolean saveAppInfo(ApplicationInfoObject info) {
        return saveApplicationInfo(info);
    }

    public boolean buildAppInfo(ApplicationInfoObject info) {
        return saveApplicationInfo(info);
    }

    public synchronized void clearApplicationInfo() {
        ZLogger.d(TAG, "clearApplicationInfo");
        applicationInfo = null;
        editor.remove(KEY_APP_INFO).commit();
    }

    public void clearAppInfo() {
        clearApplicationInfo();
    }

    public void clear() {
        clearApplicationInfo();
    }

    /**
     * Info stored by an older version has no support info in its company object: gives it one,
     * saves it and returns it. Null when there is no company object or it can't be saved.
     */
    public synchronized SupportInfoObject migrateToSupportInfoObject() {
        ApplicationInfoObject info = getApplicationInfo();
        if (info == null || info.companyObject == null) {
            return null;
        }
        SupportInfoObject supportInfo = info.companyObject.getSupportInfo();
        if (supportInfo == null) {
            supportInfo = new SupportInfoObject();
            info.companyObject.setSupportInfo(supportInfo);
        }
        return saveApplicationInfo(info) ? supportInfo : null;
    }
}
