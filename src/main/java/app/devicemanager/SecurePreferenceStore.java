/*
 * Moves a plain SharedPreferences file into an encrypted one whose name has a "new" suffix. The
 * result is exposed to subclasses through prefs and a single shared editor. The constructor reads
 * any old entries into memory, deletes the old file, opens the encrypted store, and copies the
 * entries over. If the encrypted store cannot be built, it falls back to a plain file under the
 * original name, and the copied entries land there instead.
 */
package app.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import app.util.ExceptionFormatter;

public class SecurePreferenceStore {

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    protected SecurePreferenceStore(String fileName) {
        Map<String, ?> normalSP = null;
        try {

            // Entries are read before the old file is deleted; from then until they are copied
            // below, they exist only in normalSP.
            File file = new File(Application.getAppContext().getDataDir() + "/shared_prefs/" + fileName + ".xml");
            if (file.exists()) {
                normalSP = Application.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
                Application.getAppContext().deleteSharedPreferences(fileName);
            }
            // Keys are encrypted with AES256_SIV and values with AES256_GCM, both under the
            // application's master key.
            prefs = EncryptedSharedPreferences.create(
                    Application.getAppContext(),
                    fileName + "new",
                    Application.getMasterKey(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ZLogger.e("SharedPreferenceManager", "Error while creating or getting SharedPreferences : " + e.getLocalizedMessage());
            Log.e("SharedPreferenceManager", "Exception: " + ExceptionFormatter.format(e));
        } finally {
            // This runs whether or not an exception was caught, so prefs is non-null past this
            // point unless the fallback call itself throws.
            if (prefs == null) {
                ZLogger.e("SharedPreferenceManager", "Failed to create EncryptedSharedPreferences, fallback to normal shared preferences");
                prefs = Application.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            }
        }
        editor = prefs.edit();
        if (normalSP != null) {
            copyPreferences(normalSP);
        }
        // commit writes synchronously, so migrated entries are on disk before any subclass reads
        // them. When there was no old file, the editor has nothing staged.
        editor.commit();
    }

    private void copyPreferences(Map<String, ?> normalSP) {
        ZLogger.d("SharedPreferenceManager", "Copying to new shared preference");
        for (Map.Entry<String, ?> entry : normalSP.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                // getAll yields only Integer, Long, Float, Boolean, String and Set<String>, so the
                // final branch handles strings. Each apply queues an asynchronous write of
                // everything staged so far, and the constructor's commit follows.
                editor.putInt(key, (int) value).apply();
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value).apply();
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value).apply();
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value).apply();
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value).apply();
            } else {
                editor.putString(key, (String) value).apply();
            }
        }
    }
}
