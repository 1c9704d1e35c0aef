/*
 * Reads the saved Google sign-in account from a private shared-preferences file through one
 * process-wide instance. getInstance creates that instance lazily under a static lock, using the
 * application context, and each preference read takes a second, per-instance lock.
 * getSavedSignInAccount first reads the default account id, then looks up that account's JSON
 * under a key built by makeKey and parses it.
 */
package app.auth2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    private static GoogleSignInCache instance;
    private final SharedPreferences prefs;
    private final Lock prefsLock = new ReentrantLock();

    GoogleSignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Later calls return the first instance and ignore their context; a null context fails the
     * precondition before the lock is taken.
     */
    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();

        GoogleSignInCache cache;
        try {
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }

            cache = instance;
        } finally {
            instanceLock.unlock();
        }

        return cache;
    }

    private static final String makeKey(String prefix, String id) {
        // Joins the two parts with a colon; prefix googleSignInAccount and id 42 give the key
        // googleSignInAccount:42.
        StringBuilder builder = new StringBuilder(String.valueOf(prefix).length() + 1 + String.valueOf(id).length());
        builder.append(prefix);
        builder.append(":");
        builder.append(id);
        return builder.toString();
    }

    public GoogleSignInAccount getSavedSignInAccount() {
        String defaultId = this.getStoredString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        // A missing or empty default id, a missing JSON entry or a JSONException while parsing all
        // yield null.
        if (!TextUtils.isEmpty(defaultId)) {
            String accountJson = this.getStoredString(makeKey("googleSignInAccount", defaultId));

            if (accountJson != null) {
                try {
                    account = GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                }
            }
        }

        return account;
    }

    protected final String getStoredString(String key) {
        this.prefsLock.lock();

        String value;
        try {
            value = this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }

        return value;
    }
}
