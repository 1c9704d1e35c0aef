/*
 * Handles launcher shortcut intents, whose data URI string names the action. Report issue opens
 * ReportIssueActivity, or removes its shortcut when support is disabled. Export logs switches to
 * verbose logging and exports in the background, or removes its shortcut when supportability is
 * disabled. Reauthenticate starts ZPA registration through OneIdManager or opens ReauthActivity.
 * Report issue and reauthenticate finish this activity in every case, and onAccountPicked finishes
 * it for request code 11.
 */
package com.landeto.activities;

import app.constants.LogLevel;

import app.devicemanager.AppShortcuts;
import app.devicemanager.OneIdManager;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.landeto.Logger.ZLogger;

import app.appinfo.AppInfoProvider;

import app.dialogs.DialogFactory;

import app.resourceids.StringIds;

public class ShortcutHandlingActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handle shortcut intent
        Intent shortcutIntent = getIntent();
        handleShortcutIntent(shortcutIntent);
    }

    private void handleShortcutIntent(Intent shortcutIntent) {
        // Handle the shortcut intent
        if (shortcutIntent != null && shortcutIntent.getData() != null) {
            // The whole data URI is matched as a plain string; any other id, or an intent without
            // data, takes no action.
            String shortcutId = shortcutIntent.getData().toString();
            switch (shortcutId) {
                case "shortcut_id_report_issue":
                    // Nothing starts unless the user is logged in. The shortcut is removed when
                    // the support info is present and reports support disabled; missing app,
                    // company or support info still opens the report screen.
                    if (sessionManager.isLogged()) {
                        if (AppInfoProvider.getInstance().getAppInfo() != null &&
                                AppInfoProvider.getInstance().getAppInfo().companyObject != null
                                && AppInfoProvider.getInstance().getAppInfo().companyObject.getSupportInfo() != null
                                && !AppInfoProvider.getInstance().getAppInfo().companyObject.getSupportInfo().isSupportEnabled()) {
                            AppShortcuts.removeReportIssueShortcut(this);
                        } else {
                            ZLogger.d("ShortcutHandlingActivity", "chosen Report Issue, starting ReportIssueActivity");
                            Intent intent = new Intent(this, ReportIssueActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();
                    break;
                case "shortcut_id_export_logs":
                    // The shortcut is removed only for a logged-in user whose support info sets
                    // isDisableSupportability; in every other case, including when not logged in,
                    // logs are exported.
                    if (sessionManager.isLogged()
                            && AppInfoProvider.getInstance().getAppInfo() != null
                            && AppInfoProvider.getInstance().getAppInfo().companyObject != null
                            && AppInfoProvider.getInstance().getAppInfo().companyObject.getSupportInfo() != null
                            && AppInfoProvider.getInstance().getAppInfo().companyObject.getSupportInfo().isDisableSupportability()) {
                        AppShortcuts.removeExportLogsShortcut(this);
                    } else {
                        ZLogger.d("ShortcutHandlingActivity", "Exporting Logs...");
                        if (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
                            ZLogger.d("ShortcutHandlingActivity", "Current log mode is : " + sessionManager.getUserLogMode());
                            setLogMode(LogLevel.VERBOSE.getCode());
                            // The export count goes up only when this shortcut turned verbose
                            // logging on.
                            settings.setVerboseLogExportCount(settings.getVerboseLogExportCount() + 1);
                            this.exportLogsInBackground();
                        } else {
                            ZLogger.d("ShortcutHandlingActivity", "Current log mode is already Verbose");
                            this.exportLogsInBackground();
                        }
                    }
                    break;
                case "shortcut_id_reauthenticate":
                    if (sessionManager.isLogged()) {
                        ZLogger.d("ShortcutHandlingActivity", "reauth needed, calling Reauth Activity");
                        // The authenticating flag is set before either path starts.
                        sessionManager.setZpnAuthenticating(true);
                        // When ZPA registration is required and one-id is enabled, OneIdManager
                        // registers and a progress dialog is shown. Otherwise the PKCE codes are
                        // refreshed before ReauthActivity starts.
                        if (sessionManager.isZpaRegisterRequired() && AppInfoProvider.getInstance().getAppInfo().oneIdDataObject.isOneIdEnabled()) {
                            OneIdManager.getInstance().registerWithZpa(this);
                            progressDialog = DialogFactory.createProgressDialog(this, this.getString(StringIds.reauthenticating_progress));
                            progressDialog.show();
                        } else {
                            ZLogger.d("ShortcutHandlingActivity", "Calling ReauthActivity!");
                            updatePkceCodes();
                            Intent intent = new Intent(this, ReauthActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();

                    break;
            }
        }
    }

    @Override
    protected void onAccountPicked(ActivityResult result) {
        // The pending code is read before super, so the check uses the request that was pending
        // when the result arrived; for request code 11 this activity then finishes.
        int currentRequestCode = pendingRequestCode;
        super.onAccountPicked(result);
        if (currentRequestCode == 11) {
            finish();
        }
    }
}
