/*
 * Base activity for screens inside a navigation drawer: onCreate builds the toolbar, drawer toggle
 * and menu, and subclasses inflate their own layout into contentContainer. Drawer items open
 * licenses, the about dialog, log export (which forces verbose logging first) and a dialog that
 * validates, stores or clears a cloud name in settings. registerDevice sends a registration
 * request and routes a response by service type; ZPA results go through handleZpaRegistration,
 * which may retry browser auth once, show an error dialog or call completeLogin, ending in
 * navigateToMain. settings, sessionManager, progressDialog and disposables are inherited.
 */
package com.landeto.activities;

import app.constants.CloudNameValidation;
import app.constants.LogLevel;
import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.constants.ZsaErrorCode;

import callbacks.ResponseCallback;

import app.device.DeviceInfoRetriever;
import app.device.NetworkConfigUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.AupObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.SmcaInfoObject;
import com.landeto.modelobjects.UserObject;

import app.resourceids.LayoutIds;
import resourceids.MenuIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogFactory;
import app.appinfo.AppInfoProvider;
import network.ServerRequest;
import app.auth.CustomAppsDownloadManager;
import app.database.NotificationDatabase;
import app.util.ExceptionFormatter;

import java.util.Locale;
import java.util.regex.Pattern;

public class BaseNavDrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    protected Toolbar toolbar;
    /**
     * Assigned near the end of onCreate; every menu helper such as hideCloudNameEntry dereferences
     * it, so they work only after onCreate has run.
     */
    private NavigationView navigationView;
    /**
     * Host view that subclasses inflate their screens into; null until onCreate runs.
     */
    protected RelativeLayout contentContainer;
    private final String TAG = "BaseNavActivity";

    /**
     * Maps a failed validation to its message. The 20 formatted into the too-long text is the same
     * literal bound used in validateCloudName; VALID and any other status give an empty string.
     */
    private String cloudNameErrorText(CloudNameValidation status) {
        switch (status) {
            case NONE:
                return getString(StringIds.cloud_name_validation_failed);

            case INVALID_CLOUDNAME:
                return getString(StringIds.cloud_name_invalid);

            case CLOUD_NAME_LONG:
                return String.format(getString(StringIds.cloud_name_too_long), 20);

            default:
                return "";
        }
    }

    private void saveCloudName(EditText editText, TextView errorTextView, ConfirmDialog confirmDialog, View view) {
        // Input is normalised before any check, so "  ZCloud " is validated and stored as
        // "zcloud"; Locale.ROOT keeps the lowercasing independent of the device language.
        String cloudName = editText.getText().toString().trim().toLowerCase(Locale.ROOT);
        // On empty or invalid input the dialog stays open with the error line shown; only a valid
        // save dismisses it.
        if (TextUtils.isEmpty(cloudName)) {
            ZLogger.d(TAG, "Entered Cloudname is Empty!");
            errorTextView.setText(StringIds.cloud_name_empty);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            CloudNameValidation status = validateCloudName(cloudName);
            if (CloudNameValidation.VALID == status) {
                ZLogger.d(TAG, "Saving Cloudname and Closing Cloudname Dialog...");
                settings.setAdHocCloudName(cloudName);
                Application.applyEnrollmentSettings(cloudName);
                Application.updateFipsMode();
                errorTextView.setVisibility(View.GONE);
                // Writing the normalised name back shows the user exactly what was stored.
                editText.setText(cloudName);
                // The menu title reads "<title> : zcloud", the same format the drawer listener
                // rebuilds on each opening.
                navigationView.getMenu().findItem(ViewIds.nav_cloud_name).setTitle(getString(StringIds.cloud_name_menu_title) + " : " + cloudName);
                Toast.makeText(this, getString(StringIds.cloud_name_saved) + " as " + cloudName, Toast.LENGTH_SHORT).show();
                ZLogger.logToast(TAG, getString(StringIds.cloud_name_saved));
                confirmDialog.dismiss();
            } else {
                ZLogger.d(TAG, "Entered Cloudname is Invalid!");
                errorTextView.setText(cloudNameErrorText(status));
                errorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearCloudName(EditText editText, ConfirmDialog confirmDialog, View view) {
        // Mirrors a successful save with an empty name: the menu title returns to the plain label,
        // settings and enrollment receive "", and the dialog closes.
        ZLogger.d(TAG, "Clearing Cloudname and Closing Cloudname dialog...");
        navigationView.getMenu().findItem(ViewIds.nav_cloud_name).setTitle(StringIds.cloud_name);
        editText.setText("");
        settings.setAdHocCloudName("");
        Application.applyEnrollmentSettings("");
        Application.updateFipsMode();
        Toast.makeText(this, StringIds.cloud_name_cleared, Toast.LENGTH_SHORT).show();
        ZLogger.logToast(TAG, getString(StringIds.cloud_name_cleared));
        confirmDialog.dismiss();
    }

    private void showCloudNameDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                LayoutIds.dialog_cloud_name,
                getString(StringIds.cloud_name));

        EditText editText = confirmDialog.findViewById(ViewIds.dialog_edit_text);
        // 1 is InputType.TYPE_CLASS_TEXT, plain single-line text.
        editText.setInputType(1);
        TextView errorTextView = confirmDialog.findViewById(ViewIds.dialog_error_text);
        // The error line starts hidden and appears only after a failed save.
        errorTextView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(StringIds.cloud_name);

        String adHocCloudName = settings.getAdHocCloudName();
        // A stored name is prefilled so the user can edit or clear it.
        if (!adHocCloudName.isEmpty()) {
            editText.setText(adHocCloudName);
        }

        TextView messageTextView = confirmDialog.findViewById(ViewIds.dialog_message_text);
        messageTextView.setText(StringIds.cloud_name_dialog_message);

        TextView positiveButton = confirmDialog.findViewById(ViewIds.dialog_positive_button);
        positiveButton.setText(StringIds.save);
        positiveButton.setOnClickListener(view -> {
            saveCloudName(editText, errorTextView, confirmDialog, view);
        });

        TextView negativeButton = confirmDialog.findViewById(ViewIds.dialog_negative_button);
        negativeButton.setText(StringIds.clear);
        negativeButton.setOnClickListener(view -> {
            clearCloudName(editText, confirmDialog, view);
        });

        ZLogger.d(TAG, "Showing Dialog to get Cloudname...");
        confirmDialog.show();
    }

    /**
     * cloudName is already trimmed and lowercased by saveCloudName, the only caller. The length is
     * checked first, so an overlong name reports CLOUD_NAME_LONG even if it also fails the
     * pattern. Example: "zscalertwo" and "mod.landeto" pass, while "abc" gives NONE.
     */
    private CloudNameValidation validateCloudName(String cloudName) {
        // Plain names start with z or Z followed only by letters or digits; for example, "zabc12"
        // matches and "z-abc" does not.
        Pattern cloudNamePattern = Pattern.compile("^[Zz][a-zA-Z0-9]*$");
        // The second form allows a case-insensitive "mod." prefix before the z, as in "mod.zabc".
        Pattern modCloudPattern = Pattern.compile("^(?i)mod\\.z[a-zA-Z0-9]*$");
        // The bound is inclusive at 20: a 19-character name goes on to the patterns, while a
        // 20-character one is rejected.
        if (cloudName.length() >= 20) {
            return CloudNameValidation.CLOUD_NAME_LONG;
        } if (!cloudNamePattern.matcher(cloudName).matches() && !modCloudPattern.matcher(cloudName).matches()) {
            ZLogger.e(TAG, "cloud name validation failed" + cloudName);
            return CloudNameValidation.NONE;
        } else {
            return CloudNameValidation.VALID;
        }
    }

    protected void setupNavHeader() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header =  layoutInflater.inflate(LayoutIds.nav_header, null);
        navigationView.removeHeaderView(header);
        navigationView.addHeaderView(header);
    }

    /**
     * Final step of completeLogin: closes any progress dialog, syncs the log level with the
     * application info from AppInfoProvider, then clears the stack up to MainActivity and finishes
     * this activity.
     */
    protected void navigateToMain() {
        ZLogger.d(TAG, "Calling MainActivity");
        dismissProcessDialog();

        ApplicationInfoObject applicationInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        NotificationDatabase db = new NotificationDatabase(getApplicationContext());
        ZLogger.d(TAG, "Setting logMode to the value set by MA");
        // The application's log mode overwrites the user's unless the user is on VERBOSE and the
        // application enables verbose logging; without application info nothing changes. Example:
        // user VERBOSE with isEnableVerboseLog false takes the application's mode.
        if (applicationInfoObject != null && (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getCode() || !applicationInfoObject.applicationObject.isEnableVerboseLog())) {
            sessionManager.setUserLogMode(applicationInfoObject.applicationObject.getLogMode());
            setLogMode(sessionManager.getUserLogMode());
        }
        db.close();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra(getString(StringIds.main_activity_launch_extra), true);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Shows a progress dialog and sends one registration request. Missing application info falls
     * back to companyId 0, an empty access token and PKCE off; userObject is dereferenced for the
     * email, so a session user must exist.
     */
    protected void registerDevice(ServiceType serviceType) {
        ZLogger.d(TAG, "Showing Process Dialog for Enrolling, deviceRegister called for ServiceType : " + serviceType.toString());
        progressDialog = DialogFactory.createProgressDialog(this, getString(StringIds.progress_dialog_message));
        progressDialog.show();
        UserObject userObject = sessionManager.getUserObject();

        ApplicationInfoObject mainAppInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        SmcaInfoObject smcaInfoObject = mainAppInfoObject != null ? mainAppInfoObject.smcaInfoObject : null;
        AupObject aupObject = mainAppInfoObject != null ? mainAppInfoObject.aupObject : null;
        int companyId = mainAppInfoObject != null && mainAppInfoObject.companyObject != null ? mainAppInfoObject.companyObject.getCompanyId() : 0;
        String accessToken = smcaInfoObject != null ? smcaInfoObject.getCookie() : "";

        disposables.add(new ServerRequest(new ResponseCallback<ServerResponseObject>() {
                    @Override
                    public void onSuccess(ServerResponseObject responseObject) {
                        // Every delivered response, successful or not, clears the keep-alive-v2
                        // flag before dispatch; PROXY goes to the onProxyRegistered hook, ZPA to
                        // handleZpaRegistration, and other types do nothing here.
                        sessionManager.setKeepAliveV2Required(false);
                        switch(serviceType) {
                            case PROXY:
                                // The progress dialog is not closed in onSuccess; on the login
                                // path, navigateToMain closes it through dismissProcessDialog.
                                onProxyRegistered(responseObject);
                                break;

                            case ZPA:
                                handleZpaRegistration(responseObject);
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures close the dialog, show a short toast and log the error,
                        // leaving the user on this screen.
                        dismissProcessDialog();
                        Toast.makeText(BaseNavDrawerActivity.this, getString(StringIds.device_registration_failed), Toast.LENGTH_SHORT).show();
                        ZLogger.logToast(TAG, getString(StringIds.device_registration_failed));
                        ZLogger.e(TAG, "Error Occurred while deviceRegistration : " + e.getLocalizedMessage());
                        Log.e("BaseNavActivity", "Exception: " + ExceptionFormatter.format(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                }).deviceRegister(serviceType, userObject.getEmail(), DeviceInfoRetriever.getInstance().getDeviceObject(), NetworkConfigUtil.getActiveNetwork(), Application.getAppVersion(),
                "", accessToken, userObject.getZiaCloudName(), userObject.getMaHostName(), settings.getPkceCodeVerifier(), aupObject != null && aupObject.isEnablePkce(), companyId));
    }

    protected void dismissProcessDialog() {
        // A null progressDialog is skipped, so this can run before registerDevice has created one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns JavaScript for a WebView that, after a 2000 ms delay, writes the session user's
     * email into every text or email input and fires a bubbling input event so page scripts see
     * the change; an empty email leaves the fields untouched.
     */
    protected String buildUsernameAutofillScript() {
        UserObject userObject = sessionManager.getUserObject();
        // Escape the username so it cannot break out of the script's string literal.
        String escapedEmail = String.valueOf(userObject.getEmail()).replace("\\", "\\\\").replace("'", "\\'");
        // Example: the email o'neil arrives in the script as o\'neil; a null email becomes the
        // text null through String.valueOf.
        return "" +
                "setTimeout(() => { " +
                "    var inputs = document.getElementsByTagName('input');\n" +
                "       var usernameVal = '" + escapedEmail + "'; \n" +
                "       for (var i = 0; i < inputs.length; i++) {\n" +
                "         var field = inputs[i];\n" +
                "         var type = field.type;\n" +
                "         if (type.toLowerCase() == 'text' " + "|| type.toLowerCase() == 'email') {\n" +
                "            if (usernameVal != '') {\n" +
                "                field.value = usernameVal;\n" +
                "                field.textContent = usernameVal;\n" +
                "                var event = new Event('input', {\n" +
                "                 'bubbles': true,\n" +
                "                 'cancelable': true\n" +
                "                });\n" +
                "                field.dispatchEvent(event);\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "  },2000); ";
    }

    protected void hideCloudNameEntry() {
        ZLogger.d(TAG, "Hiding CloudName Entry...");
        navigationView.getMenu().findItem(ViewIds.nav_cloud_name).setVisible(false);
    }

    /**
     * Needs a focused view: its window token identifies the window whose soft keyboard is hidden,
     * and focus is cleared afterwards. Called each time the drawer opens.
     */
    protected void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            this.getCurrentFocus().clearFocus();
        }
    }

    /**
     * Final step of a successful login: clears the ad hoc cloud name, marks the session logged in,
     * resets the three turned-off flags to false, copies ZDX and posture flags from the company
     * object when application info exists, starts the custom apps download check, then calls
     * navigateToMain.
     */
    protected void completeLogin() {
        settings.setAdHocCloudName("");
        sessionManager.setLogged(true);
        settings.setWebsecurityTurnedOff(false);
        settings.setPrivateAccessTurnedOff(false);
        settings.setZdxTurnedOff(false);
        if (AppInfoProvider.getInstance().getApplicationInfo() != null) {
            settings.setZdxEnabled(AppInfoProvider.getInstance().getApplicationInfo().companyObject.isZdxEnabledForUser());
            settings.setPostureEntitlementEnabled(AppInfoProvider.getInstance().getApplicationInfo().companyObject.isUsePostureBasedEntitlement());
        }
        CustomAppsDownloadManager.downloadCustomAppsIfChanged();
        navigateToMain();
    }

    /**
     * Empty here, so a PROXY registration response has an effect only in a subclass that overrides
     * this hook.
     */
    protected void onProxyRegistered(ServerResponseObject response) {
    }

    protected void handleZpaRegistration(ServerResponseObject response) {
        if (response.isSuccess()) {
            ZLogger.d(TAG, "deviceRegistration (ZPA) successful");
            // Success resets the retry counter, so a later signing failure may again retry once.
            Application.setZpnRetryCount(0);
            settings.setZpnEnabled(true);
            settings.setSelectiveZpnSupported(true);
            // A successful ZPA response must carry a PolicyInfoObject; any other data type makes
            // this cast throw ClassCastException.
            PolicyInfoObject policyInfoObject = (PolicyInfoObject) response.getData();
            sessionManager.setDeviceId(policyInfoObject.getDeviceId());
            completeLogin();
        } else {
            ZLogger.e(TAG, "ZPA registration error");

            // A signing failure with browser auth gets exactly one retry: the count goes to 1, the
            // auth URL opens and this activity finishes. A second signing failure sees count 1 and
            // falls through to the generic zpa_registration_error dialog.
            if (response.getErrorCode() == ServerErrorCode.ZPN_SIGNING_FAILED.getCode() && settings.isBrowserAuthEnabled() && Application.getZpnRetryCount() == 0) {
                Application.setZpnRetryCount(1);
                launchCustomTab(buildAuthUrl());
                finish();
            } else if (response.getErrorCode() != ZsaErrorCode.ZSA_NODEVICE.getCode() && response.getErrorCode() != ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
                if (response.getErrorCode() == ServerErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
                    ZLogger.e(TAG, "ZPA is disabled for user");
                    settings.setZpnEnabled(false);
                    // With ZPA disabled for the user, login still completes when ZIA or ZDX is
                    // enabled; the error dialog appears only when neither is.
                    if (settings.isZiaEnabled() || settings.isZdxEnabled()) {
                        completeLogin();
                    } else {
                        showErrorDialogSafely(response.getErrorCode(), getResources().getString(StringIds.zpa_disabled_for_user) + ": " + response.getErrorMessage());
                    }
                } else {
                    showErrorDialogSafely(response.getErrorCode(), getResources().getString(StringIds.zpa_registration_error) + ": " + response.getErrorMessage());
                }
            } else {
                showErrorDialogSafely(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    protected void showCloudNameEntry() {
        ZLogger.d(TAG, "Showing CloudName Entry...");
        navigationView.getMenu().findItem(ViewIds.nav_cloud_name).setVisible(true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ZLogger.d(TAG, "onNavigationItemSelected Called");
        int id = item.getItemId();
        if (id == ViewIds.nav_license_agreement) {
            ZLogger.d(TAG, "Opening License Agreement...");
            showLicenses();
        } else if (id == ViewIds.nav_about) {
            ZLogger.d(TAG, "Showing About Landeto App Dialog...");
            showAboutDialog();
        } else if (id == ViewIds.nav_export_logs) {
            ZLogger.d(TAG, "Exporting Logs...");
            // Export always runs at verbose: a lower level is first raised through setLogMode and
            // counted in the verbose export counter in settings.
            if (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
                ZLogger.d(TAG, "Current log mode is : " + sessionManager.getUserLogMode());
                setLogMode(LogLevel.VERBOSE.getCode());
                settings.setVerboseLogExportCount(settings.getVerboseLogExportCount() + 1);
                exportLogsInBackground();
            } else {
                ZLogger.d(TAG, "Current log mode is already Verbose");
                exportLogsInBackground();
            }
        } else if (id == ViewIds.nav_cloud_name) {
            ZLogger.d(TAG, "Showing Cloudname Dialog...");
            showCloudNameDialog();
        }

        ((DrawerLayout) findViewById(ViewIds.drawer_layout)).closeDrawer(GravityCompat.START);
        // Every selection, matched or not, closes the drawer and reports the item as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_base_nav_drawer);

        // Takes the layout direction from the locale, so right-to-left languages mirror the
        // screen.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The title is cleared and the up arrow disabled; the drawer toggle provides the
            // toolbar's navigation icon.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle("");
        } else {
            ZLogger.e(TAG, "getSupportActionBar() is null");
        }

        contentContainer = findViewById(ViewIds.content_container);

        DrawerLayout drawerLayout = findViewById(ViewIds.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, StringIds.navigation_drawer_open, StringIds.navigation_drawer_close){

            @Override
            public void onDrawerOpened(View view) {
                // Each opening hides the keyboard and refreshes the cloud name title from
                // settings. navigationView is assigned a few lines below; this callback reads it
                // only when the drawer opens, after onCreate has set it.
                super.onDrawerOpened(view);
                hideKeyboard();

                MenuItem item = navigationView.getMenu().findItem(ViewIds.nav_cloud_name);
                // An empty stored name leaves the item's current title in place.
                if (!settings.getAdHocCloudName().isEmpty()) {
                    item.setTitle(getString(StringIds.cloud_name_menu_title) + " : " + settings.getAdHocCloudName());
                }
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();
        navigationView = findViewById(ViewIds.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // setupNavHeader dereferences navigationView, so this call must stay after the assignment
        // above.
        setupNavHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ZLogger.d(TAG, "onCreateOptionMenu Called");
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(MenuIds.main_options, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(TAG, "onDestroy Called");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
