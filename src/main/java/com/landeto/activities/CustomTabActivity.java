/*
 * Opens a URL from the LaunchUrl extra in a Custom Tab and returns to MainActivity once the user
 * comes back from the tab. consumedIntent is kept across recreation in the saved state, so
 * onCreate does not reopen the tab for an intent it already handled. onResume reads the
 * browser-auth flag in DeviceManager: the first resume sets it, and a resume that finds it already
 * set launches MainActivity. A static PendingIntent with the CLOSE_CUSTOM_TAB_ACTIVITY action lets
 * other code send that action back; the activity finishes when it arrives through onNewIntent.
 */
package com.landeto.activities;

import app.devicemanager.DeviceManager;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.landeto.Logger.ZLogger;

public class CustomTabActivity extends AppCompatActivity {
    protected DeviceManager deviceManager;
    private boolean consumedIntent = false;
    private final String CONSUMED_INTENT_KEY = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
    /**
     * Static so other classes can fire it; replaced on each onCreate, then cancelled and nulled in
     * onDestroy.
     */
    public static PendingIntent closeTabPendingIntent;

    private void launchMainActivity(String authenticationUrl) {
        ZLogger.d("CustomTabActivity", "calling MainActivity");
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only a non-empty URL becomes the intent data; onResume passes null, so MainActivity
        // receives no data from that path.
        if (authenticationUrl != null && !authenticationUrl.isEmpty()) {
            mainIntent.setData(Uri.parse(authenticationUrl));
        }
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("CustomTabActivity","onCreate");
        super.onCreate(savedInstanceState);
        deviceManager = DeviceManager.getInstance();

        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(CONSUMED_INTENT_KEY);
        }

        Intent closeTabIntent = new Intent(this, CustomTabActivity.class);
        closeTabIntent.setAction("CLOSE_CUSTOM_TAB_ACTIVITY");
        // Request code 100 with FLAG_UPDATE_CURRENT keeps one PendingIntent identity across
        // onCreate calls, updating its intent; FLAG_IMMUTABLE stops senders from altering the
        // intent.
        closeTabPendingIntent = PendingIntent.getActivity(this, 100,
                closeTabIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A recreated activity restores consumedIntent as true, so the same launch intent does not
        // open a second tab.
        if (getIntent() != null && !consumedIntent) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String launchUrl = bundle.getString("LaunchUrl");
                consumedIntent = true;
                launchBrowserWithUrl(launchUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("CustomTabActivity","onDestroy");
        super.onDestroy();
        if (null != closeTabPendingIntent) {
            closeTabPendingIntent.cancel();
            closeTabPendingIntent = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ZLogger.d("CustomTabActivity", "onNewIntent");
        super.onNewIntent(intent);
        String actionName = intent.getAction();
        // The close action finishes the activity; any other intent replaces getIntent() and, if it
        // carries LaunchUrl, opens a new tab.
        if (actionName != null && actionName.equals("CLOSE_CUSTOM_TAB_ACTIVITY")) {
            ZLogger.d("CustomTabActivity", "closing CustomTabActivity");
            finish();
        } else {
            setIntent(intent);
            if (intent.getExtras() != null) {
                String launchUrl = intent.getExtras().getString("LaunchUrl");
                if (launchUrl != null) {
                    ZLogger.d("CustomTabActivity", "onNewIntent received URL: " + launchUrl);
                    launchBrowserWithUrl(launchUrl);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        ZLogger.d("CustomTabActivity","onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZLogger.e("CustomTabActivity", "onResume called, deviceManager.isBrowserAuthInProgress(): " +
                deviceManager.isBrowserAuthInProgress());
        // The first resume finds the flag false and sets it; the next resume, after the user
        // leaves the tab, finds it true and hands off to MainActivity.
        if (!deviceManager.isBrowserAuthInProgress()) {
            deviceManager.setBrowserAuthInProgress(true);
        } else {
            launchMainActivity(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the flag stops a configuration change, such as rotation, from relaunching the
        // tab.
        savedInstanceState.putBoolean(CONSUMED_INTENT_KEY, consumedIntent);
    }

    @Override
    protected void onStop() {
        ZLogger.d("CustomTabActivity","onStop");
        super.onStop();
    }

    protected void launchBrowserWithUrl(String launchUrl) {
        ZLogger.i("CustomTabActivity", "launchBrowserWithUrl called with url: " + launchUrl);
        CustomTabsIntent tabBuilder = new CustomTabsIntent.Builder().build();
        tabBuilder.intent.setData(Uri.parse(launchUrl));
        // The data and BROWSABLE category are set on the wrapped intent before launchUrl, which
        // opens the same Uri.
        tabBuilder.intent.addCategory(Intent.CATEGORY_BROWSABLE);
        tabBuilder.launchUrl(this, Uri.parse(launchUrl));
    }
}
