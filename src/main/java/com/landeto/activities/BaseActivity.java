package com.landeto.activities;

import app.appinfo.AppInfoProvider;

import app.constants.LogOperationResult;
import app.constants.PermissionRequestCode;
import app.constants.ServiceCategory;
import app.constants.ServiceEvent2;
import app.constants.ServiceType;

import app.database.NotificationDatabase;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.DeviceManager;
import app.devicemanager.SessionPreferences;

import app.device.DeviceInfoRetriever;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogFactory;

import app.dns.PassUtility;
import app.dns.ToastUtils;
import app.dns.WebViewUtilities;

import network.ServerRequest;

import app.resourceids.ArrayIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.StyleIds;
import app.resourceids.ViewIds;

import app.util.ExceptionFormatter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.security.KeyChain;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.common.AccountPicker;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;
import com.landeto.modelobjects.AppProfilePassObject;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity built on this class shares one list. onCreate adds each permission
     * at most once, and the permission dialog in checkDeviceAllowed requests the whole list.
     * Nothing in this class removes an entry, so a permission stays listed after it is granted.
     */
    private static final List<String> PERMISSIONS_TO_REQUEST = new ArrayList<>();
    /**
     * Static cluster URL for a pending PROXY deregistration. The close button of
     * showBrowserAuthDialog deregisters with it while it is non-null. onDeregistrationResult sets
     * it back to null only on success, so a failed attempt is retried on the next close.
     */
    protected static String deregistrationClusterUrl = null;
    static volatile Object sLock = null;
    /**
     * Thread of the latest export; exportLogsInBackground interrupts the previous one before
     * starting and storing a new thread.
     */
    private Thread exportLogThread;
    /**
     * Shared by showExitDialog and the permission prompt in checkDeviceAllowed. The builder runs
     * only while this is null, so whichever method builds it fixes the OK listener and later calls
     * just swap the message. dismissPermissionDialog sets it back to null so the next caller
     * builds its own.
     */
    AlertDialog alertDialog = null;
    /**
     * Built once by installCustomRootCert on API 30 and above; its OK listener dismisses it and
     * nulls the field so the next install builds a fresh dialog.
     */
    AlertDialog certInstallDialog = null;
    /**
     * The one launcher for the certificate install intent, the export chooser, app settings and
     * the account picker. Every result lands in onAccountPicked, which tells them apart by
     * pendingRequestCode. onDestroy sets it to null.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    // 10: account picker, 11: save exported logs as a file
    protected int pendingRequestCode;
    /**
     * Opened in onCreate; clearUserSession removes the active user's notifications and then closes
     * it.
     */
    private NotificationDatabase notificationDatabase;
    /**
     * Keeps showAccountPicker from launching a second picker while one is open; onAccountPicked
     * clears it when the picker returns data.
     */
    protected boolean accountPickerLaunched;
    /**
     * Set in onCreate from the same getInstance call that sessionManager uses at construction; the
     * methods here read this field, so they must not run before onCreate.
     */
    protected SessionPreferences sessionPreferences;
    /**
     * Replaced by onCreate, exportLogsInBackground and lookForConfig, and set to null by
     * dismissProgressDialog, so every user of it checks for null first.
     */
    protected DialogFactory progressDialog;
    /**
     * Set in onCreate from DeviceManager.getInstance, like settings. It holds the user name,
     * domain, cloud name, PKCE codes and feature flags that are read throughout this class.
     */
    protected DeviceManager deviceManager;
    protected final DeviceManager settings = DeviceManager.getInstance();
    protected final SessionPreferences sessionManager = SessionPreferences.getInstance();
    protected Intent launchIntent;
    /**
     * Set to true by whichever config source succeeds first; lookForConfig does nothing while it
     * is true, so config is applied at most once per activity.
     */
    protected boolean configFound = false;
    /**
     * Holds the deregistration request and the license reads; onDestroy disposes it so their
     * callbacks stop once the activity is gone.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * MessageHandler built in onCreate; worker threads send LogOperationResult codes here so that
     * toasts and dialogs run on the main looper.
     */
    protected Handler handler = null;
    /**
     * Activity class names dropped from the release-build export chooser; createExportChooser
     * compares them case-insensitively with each resolved activity's name.
     */
    private final String[] excludedChooserComponents = new String[]{"org.chromium.arc.intent_helper.ArcIntentHelperActivity", "org.chromium.arc.systemui.nearby_share.ArcNearbyShareActivity"};

    /**
     * Both pressing OK and any other dismissal call System.exit(0), so once this dialog is shown
     * the user cannot get past it.
     */
    private void showExitDialog(int message) {
        String dialogContent = this.getString(message);
        DialogInterface.OnClickListener clicked = (dialog, which) -> {
            ZLogger.e("BaseActivity", "Exiting: " + dialogContent);
            System.exit(0);
        };
        DialogInterface.OnDismissListener dismissed = (dialog) -> {
            ZLogger.e("BaseActivity", "Exiting: " + dialogContent);
            System.exit(0);
        };
        // A dialog already built by checkDeviceAllowed is reused with its own OK listener; only
        // the message changes below.
        if (this.alertDialog == null) {
            this.alertDialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.alert_dialog_theme))).setPositiveButton("OK", clicked).setIcon(MipmapIds.app_icon).setNegativeButton("", (DialogInterface.OnClickListener) null).setTitle(StringIds.app_name).setOnDismissListener(dismissed).create();
        }

        this.alertDialog.setMessage(dialogContent);
        ZLogger.d("BaseActivity", "Showing Dialog: " + dialogContent);
        this.alertDialog.show();
    }

    /**
     * True when neither check reports a missing permission. Each check also has conditions beyond
     * the grant itself, so for example a logged-in user never needs the account permission.
     */
    protected boolean hasAllPermissions() {
        return !this.needsAccountPermission() && !this.needsNotificationPermission();
    }

    /**
     * Needed only before login on an MDM-managed device with no user name yet, since that is when
     * lookForConfig reads device accounts; checkSelfPermission returns 0 for a granted permission.
     */
    private boolean needsAccountPermission() {
        return !this.sessionPreferences.isLogged() && Application.isMdmManaged() && this.deviceManager.getUserName().isEmpty() && ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") != 0;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33. The check also stops once the
     * prompt has been shown, since the permission dialog sets the prompted flag after requesting.
     */
    private boolean needsNotificationPermission() {
        return Build.VERSION.SDK_INT >= 33 && !this.deviceManager.isNotificationDialogPrompted() && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0;
    }

    /**
     * Opens a two-tab license dialog. The main license comes from the user's MA host into a
     * WebView, and the other tab lists third-party software from resources. A RuntimeException
     * while creating the WebView is logged through logWebViewError instead of crashing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showLicenses() {
        ZLogger.d("BaseActivity", "Showing Licenses...");
        try {
            ZLogger.d("BaseActivity", "Showing ZCC License by Default");
            ConfirmDialog licenseDialog = new ConfirmDialog(this, LayoutIds.dialog_licenses, this.getString(StringIds.app_name));
            View progressBar = licenseDialog.findViewById(ViewIds.license_progress);
            progressBar.setVisibility(View.VISIBLE);
            WebView webView = licenseDialog.findViewById(ViewIds.license_webview);
            webView.setVisibility(View.GONE);
            boolean enableAlgorithmicDarkening = WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING");
            // uiMode & 48 isolates the night-mode bits and 32 means night mode is on, so darkening
            // is allowed only when the feature exists and the dark theme is active.
            boolean isDarkTheme = (this.getResources().getConfiguration().uiMode & 48) == 32;
            if (enableAlgorithmicDarkening && isDarkTheme) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
            }

            Button zccLicenseButton = licenseDialog.findViewById(ViewIds.button_zcc_license);
            Button thirdPartyButton = licenseDialog.findViewById(ViewIds.button_third_party);
            ListView thirdPartyList = licenseDialog.findViewById(ViewIds.third_party_list);
            thirdPartyList.setVisibility(View.GONE);
            zccLicenseButton.setText(this.getString(StringIds.zcc_license));
            // The main tab starts as the active one: dimmed to half alpha here and made
            // non-clickable below. showZccLicenses and showThirdPartyList swap these two states
            // between the buttons.
            zccLicenseButton.setAlpha(0.5F);
            thirdPartyButton.setText(this.getString(StringIds.third_party_software));
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(this.getLicenseUrl());
            // The WebView stays hidden behind the progress bar until onPageFinished. Returning
            // false from shouldOverrideUrlLoading keeps link navigation inside the WebView.
            webView.setWebViewClient(new SamlWebViewClient(this) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    ZLogger.d("BaseActivity", "showLicenses: webView: ZCC License page has finished loading..");
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                    ZLogger.d("BaseActivity", "showLicenses: webView: loading ZCC License page url as usual");
                    return false;
                }
            });
            zccLicenseButton.setOnClickListener(v -> this.showZccLicenses(zccLicenseButton, thirdPartyButton, webView, thirdPartyList, progressBar, v));
            zccLicenseButton.setClickable(false);
            thirdPartyButton.setOnClickListener(v -> this.showThirdPartyList(zccLicenseButton, thirdPartyButton, webView, progressBar, thirdPartyList, v));
            // Clearing on dismiss releases the page loaded in the WebView.
            licenseDialog.setOnDismissListener((dialog) -> {
                WebViewUtilities.clearWebView(webView);
            });
            // Back goes from a third party license to the third party list
            licenseDialog.setOnBackPressedHandler(() -> {
                // Visibility 0 is VISIBLE and 8 is GONE. With the page showing, the list hidden
                // and the main tab clickable, a third-party license is on screen. Returning true
                // consumes the back press; false lets the dialog handle it and close.
                if (webView.getVisibility() == 0 && thirdPartyList.getVisibility() == 8 && zccLicenseButton.isClickable()) {
                    thirdPartyButton.performClick();
                    return true;
                } else {
                    return false;
                }
            });
            licenseDialog.show();
        } catch (RuntimeException e) {
            this.logWebViewError(e);
        }

    }

    /**
     * One-button dialog. MessageHandler calls it for EXPORT_LOG_NOT_SUPPORTED_APP_ERROR, passing
     * msg.obj as the text inserted into the format string.
     */
    public void showNoAppSupportDialog(final String appsToShow) {
        ZLogger.d("BaseActivity", "Showing No App Support Dialog...");
        final ConfirmDialog appSupportDialog = new ConfirmDialog(this, LayoutIds.dialog_message, this.getString(StringIds.app_name));
        View noButton = appSupportDialog.findViewById(ViewIds.button_no);
        noButton.setVisibility(View.GONE);
        TextView bodyText = appSupportDialog.findViewById(ViewIds.body_text);
        bodyText.setText(String.format(this.getString(StringIds.app_not_supported_format), appsToShow));
        TextView yesButton = appSupportDialog.findViewById(ViewIds.button_yes);
        yesButton.setText(StringIds.ok);
        yesButton.setOnClickListener((v) -> {
            ZLogger.d("BaseActivity", "Closing No App Support Dialog...");
            appSupportDialog.dismiss();
        });
        appSupportDialog.show();
    }

    /**
     * Opens the fixed root certificate download URL in whatever app handles it. The activity query
     * runs first so that startActivity is called only when some app can take the intent; otherwise
     * the user gets a toast.
     */
    public void openRootCertDownload() {
        Intent certDownloadIntent = new Intent("android.intent.action.VIEW");
        certDownloadIntent.setData(Uri.parse("https://downloads.vendor.example/root2048_sha256.crt"));
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> activities;
        // API 33 needs the ResolveInfoFlags overload. 65536 is MATCH_DEFAULT_ONLY, so only
        // activities that accept implicit intents count.
        if (Build.VERSION.SDK_INT >= 33) {
            activities = pm.queryIntentActivities(certDownloadIntent, PackageManager.ResolveInfoFlags.of(65536L));
        } else {
            activities = pm.queryIntentActivities(certDownloadIntent, 65536);
        }

        if (!activities.isEmpty()) {
            this.startActivity(certDownloadIntent);
        } else {
            String appName = "Vendor Root Certificate";
            String msg = String.format(this.getString(StringIds.no_app_to_open_format), appName);
            ZLogger.e("BaseActivity", msg);
            ToastUtils.showShortToast("BaseActivity", msg);
        }

    }

    /**
     * Called by MessageHandler for codes its own switch does not handle. Ordinals 2 to 5 and 7
     * each show a long toast, and every other ordinal returns silently. Reordering the enum's
     * constants therefore changes which text a code shows.
     */
    public void showCodeMessage(int code) {
        int messageId;
        // The message is chosen by the result's position in its enum.
        switch (LogOperationResult.fromCode(code).ordinal()) {
            case 2:
                messageId = StringIds.code_message_2;
                break;
            case 3:
                messageId = StringIds.code_message_3;
                break;
            case 4:
                messageId = StringIds.code_message_4;
                break;
            case 5:
                messageId = StringIds.code_message_5;
                break;
            case 7:
                messageId = StringIds.request_failed;
                break;
            default:
                return;
        }

        ToastUtils.showLongToast("BaseActivity", this.getText(messageId).toString());
    }

    /**
     * CookieManager.getInstance loads the WebView provider, which throws a RuntimeException when
     * the package is missing or disabled. navigateToAup checks this before starting an activity
     * that needs a WebView.
     */
    protected boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (RuntimeException e) {
            ZLogger.errorWithStackTrace("BaseActivity", "Error inflating web-view: ", e);
            return false;
        }
    }

    /**
     * Only logs. The system feature flag separates a disabled WebView package from a missing one;
     * showWebViewError runs the same check but shows a dialog.
     */
    protected void logWebViewError(RuntimeException e) {
        ZLogger.errorWithStackTrace("BaseActivity", "Error accessing web-view classes: ", e);
        PackageManager pm = this.getPackageManager();
        if (pm.hasSystemFeature("android.software.webview")) {
            ZLogger.e("BaseActivity", "WebView Package is installed on the device but disabled");
        } else {
            ZLogger.e("BaseActivity", "WebView Package is not installed on the device");
        }

    }

    /**
     * The yes button is hidden and the no button serves as Done; the version line and the support
     * line share one label prefix.
     */
    public void showAboutDialog() {
        ZLogger.d("BaseActivity", "Showing About Vendor Dialog...");
        final ConfirmDialog aboutWindow = new ConfirmDialog(this, LayoutIds.dialog_about, this.getString(StringIds.app_name));
        aboutWindow.findViewById(ViewIds.button_yes).setVisibility(View.GONE);
        String prefix = this.getString(StringIds.label_prefix);
        String appVersion = prefix + Application.getVersionName();
        ((TextView) aboutWindow.findViewById(ViewIds.version_text)).setText(appVersion);
        String supportEmail = this.getString(StringIds.label_prefix) + "support@vendor.example";
        ((TextView) aboutWindow.findViewById(ViewIds.support_email_text)).setText(supportEmail);
        String copyright = String.format(this.getString(StringIds.copyright_format), 2025);
        ((TextView) aboutWindow.findViewById(ViewIds.copyright_text)).setText(copyright);
        TextView doneButton = aboutWindow.findViewById(ViewIds.button_no);
        doneButton.setText(StringIds.done);
        doneButton.setOnClickListener((v) -> {
            ZLogger.d("BaseActivity", "Closing About Vendor Dialog...");
            aboutWindow.dismiss();
        });
        aboutWindow.show();
    }

    /**
     * Installs the certificate file kept in the app's files directory. Below API 30 the parsed
     * certificate goes to the KeyChain install intent. From API 30 the bytes are written to
     * Downloads through MediaStore, and a dialog sends the user to security settings to install
     * it. Any exception ends in a logged and toasted failure message.
     */
    public void installCustomRootCert() {
        String certPath = Application.getFilesDirPath() + "/ZCustomRootCert.cer";
        ZLogger.i("InstallCertDialog", "Install custom root cert: " + certPath);
        // For a missing file File.length is 0, so the empty array is created before the open fails
        // and is returned; the length check below then shows the not-found toast.
        byte[] buffer = this.readFileBytes(certPath);
        if (buffer != null && buffer.length != 0) {
            InputStream caInput = null;
            OutputStream outputStream = null;

            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                caInput = new ByteArrayInputStream(buffer);
                if (Build.VERSION.SDK_INT < 30) {
                    Intent intent = KeyChain.createInstallIntent();
                    // generateCertificate throws on bytes that are not an X.509 certificate, and
                    // the catch below turns that into the failure toast. getEncoded hands the DER
                    // form to the installer under the KeyChain certificate and name extras.
                    Certificate ca = (X509Certificate) cf.generateCertificate(caInput);
                    intent.setPackage(this.getPackageName());
                    intent.putExtra("CERT", ca.getEncoded());
                    intent.putExtra("name", "Vendor Custom Root Cert");
                    this.activityResultLauncher.launch(intent);
                } else {
                    ContentValues contentValues = buildCertContentValues();
                    // insert returns null when the store refuses the entry. Then no stream is
                    // opened, and the method ends after closing the input, with no dialog or
                    // toast.
                    Uri uri = this.getApplicationContext().getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                    if (uri != null) {
                        outputStream = this.getApplicationContext().getContentResolver().openOutputStream(uri);
                    }

                    if (outputStream != null) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the in-memory
                        // buffer.
                        byte[] bArr = new byte[8192];

                        int bytesRead;
                        while ((bytesRead = caInput.read(bArr)) > 0) {
                            outputStream.write(bArr, 0, bytesRead);
                        }

                        String msg = String.format(this.getString(StringIds.cert_saved_format), "Vendor custom certificate");
                        String installMsg = this.getString(StringIds.cert_install_instructions);
                        ZLogger.i("BaseActivity", msg);
                        ZLogger.i("BaseActivity", installMsg);
                        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, StyleIds.alert_dialog_theme);
                        // Opens security settings in a new task with CLEAR_TOP, then dismisses and
                        // nulls the dialog so the next install builds a new one.
                        DialogInterface.OnClickListener listener = (dialog, which) -> {
                            ZLogger.d("BaseActivity", "Install vendor custom certificate from settings");
                            Intent settingsIntent = new Intent("android.settings.SECURITY_SETTINGS");
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(settingsIntent);
                            if (this.certInstallDialog != null) {
                                if (this.certInstallDialog.isShowing()) {
                                    // Clearing the dismiss listener before dismissing keeps any
                                    // listener set on the dialog from running.
                                    this.certInstallDialog.setOnDismissListener(null);
                                    this.certInstallDialog.dismiss();
                                }

                                this.certInstallDialog = null;
                            }

                        };
                        // Built once; setCancelable(false) below leaves OK as the only way to
                        // close it.
                        if (this.certInstallDialog == null) {
                            this.certInstallDialog = (new AlertDialog.Builder(themedContext)).setPositiveButton("OK", listener).setIcon(MipmapIds.app_icon).setNegativeButton("", (DialogInterface.OnClickListener) null).setTitle(StringIds.app_name).create();
                        }

                        this.certInstallDialog.setMessage(msg + "\n\n" + installMsg);
                        this.certInstallDialog.setCancelable(false);
                        ZLogger.d("BaseActivity", "Showing Dialog to request user to Install vendor custom certificate from settings");
                        this.certInstallDialog.show();
                        // The return still runs the finally block, so both streams are closed on
                        // success.
                        return;
                    }
                }
            } catch (Exception e) {
                String errorMsg = String.format(this.getString(StringIds.cert_install_failed_format), "Vendor Custom Certificate");
                ZLogger.errorWithStackTrace("BaseActivity", errorMsg, e);
                ToastUtils.showShortToast("BaseActivity", errorMsg);
                return;
            } finally {
                try {
                    if (caInput != null) {
                        caInput.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }

            }

        } else {
            ToastUtils.showShortToast("BaseActivity", "Custom Root Certificate not found");
        }
    }

    /**
     * The keys are MediaStore column names: the file name, the CA certificate MIME type and a
     * relative path under Downloads. relative_path is honoured from API 29, and the only caller
     * runs on API 30 and above.
     */
    private static ContentValues buildCertContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", "ZCustomRootCert.cer");
        contentValues.put("mime_type", "application/x-x509-ca-cert");
        contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
        return contentValues;
    }

    /**
     * Only a close button. When a cluster URL is pending it starts an asynchronous PROXY
     * deregistration. It then dismisses without waiting and clears the browser-auth-in-progress
     * flag.
     */
    protected void showBrowserAuthDialog() {
        ZLogger.d("BaseActivity", "Showing Browser Auth Dialog...");
        final ConfirmDialog authDialog = new ConfirmDialog(this, LayoutIds.dialog_message, this.getString(StringIds.app_name));
        authDialog.findViewById(ViewIds.button_yes).setVisibility(View.GONE);
        TextView bodyText = authDialog.findViewById(ViewIds.body_text);
        bodyText.setText(this.getString(StringIds.browser_auth_message));
        TextView closeButton = authDialog.findViewById(ViewIds.button_no);
        closeButton.setText(StringIds.close);
        closeButton.setOnClickListener((v) -> {
            ZLogger.d("BaseActivity", "Closing Browser Auth Dialog...");
            if (deregistrationClusterUrl != null) {
                this.deregisterDevice(ServiceType.PROXY, deregistrationClusterUrl);
            }

            authDialog.dismiss();
            this.deviceManager.setBrowserAuthInProgress(false);
        });
        authDialog.show();
    }

    /**
     * Callable from any thread. Nothing is shown once the activity is finishing or destroyed,
     * since a dialog cannot attach to a dead window, and the dialog itself is built on the UI
     * thread.
     */
    protected void showErrorDialogSafely(int errorId, String errorMsg) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.runOnUiThread(() -> this.showErrorDialog(errorId, errorMsg));
        }

    }

    /**
     * The arguments are passed on in a new order: errorMsg becomes the dialog body, and userMsg,
     * with the code appended, goes into the detail line.
     */
    protected void showErrorWithDetailSafely(int errorId, String errorMsg, String userMsg) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.runOnUiThread(() -> this.showErrorDialogWithDetail(errorId, userMsg, errorMsg));
        }

    }

    /**
     * Chooses a help page for an error id, with the id as the anchor. Ids 42000-42002,
     * 42004-42007, 42010, 42013-42040 and 42042-42048 get the first URL. Ids -13, -11 to -1, 1-28,
     * 1000-1019, 3005-3027, 3049-3051, 3053, 3054, 3068, 3071, 3100, 3102, 8790-8810, 10060,
     * 10101, 10104, 10108 and 10110-10112 get the second. All others give null, which hides the
     * learn-more button: 42003, 0 and -12 get null.
     */
    protected static String getLearnMoreUrl(int errorId) {
        ZLogger.d("BaseActivity", "return learnMoreUrl for errorCode:" + errorId);
        return errorId >= 42000 && errorId <= 42002 || errorId >= 42004 && errorId <= 42007 || errorId == 42010 || errorId >= 42013 && errorId <= 42040 || errorId >= 42042 && errorId <= 42048 ? "https://help.vendor.example/client-app/client-app-zpa-authentication-errors#error_" + errorId : (errorId < -11 || errorId > -1) && errorId != -13 && (errorId < 1 || errorId > 28) && (errorId < 1000 || errorId > 1019) && errorId != 10060 && errorId != 10101 && errorId != 10104 && errorId != 10108 && (errorId < 10110 || errorId > 10112) && (errorId < 3005 || errorId > 3027) && (errorId < 3049 || errorId > 3051) && errorId != 3053 && errorId != 3054 && errorId != 3068 && errorId != 3071 && errorId != 3100 && errorId != 3102 && (errorId < 8790 || errorId > 8810) ? null : "https://help.vendor.example/client-app/client-app-errors#error_" + errorId;
    }

    /**
     * Hides any progress dialog first. A non-zero id is appended to the detail text, so 3050 and
     * "Timeout" give "Timeout (3050)"; 0 appends nothing. OK dismisses the dialog and calls the
     * onErrorDismissed hook.
     */
    private void showErrorDialogWithDetail(int errorId, String errorMsg, String detail) {
        this.dismissProgressDialog();
        if (errorId != 0) {
            errorMsg = errorMsg + " (" + errorId + ")";
        }

        ZLogger.d("BaseActivity", "Showing Error Dialog for error and message: " + detail + " " + errorMsg);
        final ConfirmDialog errorDialog = new ConfirmDialog(this, LayoutIds.dialog_error, this.getString(StringIds.app_name));
        TextView bodyText = errorDialog.findViewById(ViewIds.message_text);
        bodyText.setText(detail);
        TextView errorDetail = errorDialog.findViewById(ViewIds.error_detail);
        errorDetail.setVisibility(View.VISIBLE);
        errorDetail.setText(errorMsg);
        TextView learnMoreButton = errorDialog.findViewById(ViewIds.learn_more);
        Button okButton = errorDialog.findViewById(ViewIds.button_ok);
        String learnMoreUrl = getLearnMoreUrl(errorId);
        if (learnMoreUrl == null) {
            learnMoreButton.setVisibility(View.GONE);
        } else {
            learnMoreButton.setOnClickListener((vx) -> {
                this.openUrlFromErrorDialog(learnMoreUrl, vx);
            });
        }

        okButton.setOnClickListener((v) -> {
            ZLogger.d("BaseActivity", "Closing Error Dialog...");
            errorDialog.dismiss();
            this.onErrorDismissed();
        });
        errorDialog.show();
    }

    private void openUrlFromErrorDialog(String url, View v) {
        this.openUrl(url);
    }

    /**
     * Works like showErrorDialogWithDetail, but the message with its code goes into the body and
     * the detail view is left untouched.
     */
    protected void showErrorDialog(int errorId, String errorMsg) {
        this.dismissProgressDialog();
        if (errorId != 0) {
            errorMsg = errorMsg + " (" + errorId + ")";
        }

        ZLogger.d("BaseActivity", "Showing Error Dialog for error : " + errorMsg);
        final ConfirmDialog errrorDialog = new ConfirmDialog(this, LayoutIds.dialog_error, this.getString(StringIds.app_name));
        TextView bodyText = errrorDialog.findViewById(ViewIds.message_text);
        bodyText.setText(errorMsg);
        TextView learnMoreButton = errrorDialog.findViewById(ViewIds.learn_more);
        Button okButton = errrorDialog.findViewById(ViewIds.button_ok);
        String learnMoreUrl = getLearnMoreUrl(errorId);
        if (learnMoreUrl == null) {
            learnMoreButton.setVisibility(View.GONE);
        } else {
            learnMoreButton.setOnClickListener((vx) -> {
                this.openUrlFromDialog(learnMoreUrl, vx);
            });
        }

        okButton.setOnClickListener((v) -> {
            ZLogger.d("BaseActivity", "Closing Error Dialog...");
            errrorDialog.dismiss();
            this.onErrorDismissed();
        });
        errrorDialog.show();
    }

    private void openUrlFromDialog(String url, View v) {
        this.openUrl(url);
    }

    /**
     * An http VIEW intent that resolves to no activity means no browser is installed. In that case
     * a notification banner is posted before false is returned.
     */
    public Boolean isBrowserInstalled() {
        Uri uri = Uri.parse("http://www.google.com");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        Boolean result = intent.resolveActivity(this.getPackageManager()) != null;
        ZLogger.i("BaseActivity", "isBrowserInstalled:  " + result);
        if (!result) {
            this.showBanner(this, ServiceEvent2.BROWSER_NOT_AVAILABLE, StringIds.browser_not_available);
        }

        return result;
    }

    /**
     * AppNotificationManager builds the notification for the event from the string resource, and
     * handleEvent acts on it.
     */
    private void showBanner(Context context, ServiceEvent2 serviceEvent, int message) {
        AppNotificationManager mAppNotificationManager = new AppNotificationManager(context, serviceEvent);
        mAppNotificationManager.buildNotification(message);
        mAppNotificationManager.handleEvent();
    }

    /**
     * Shows a new exporting dialog, interrupts any earlier export thread and runs exportLogs on a
     * fresh thread, so the share intents are built off the UI thread.
     */
    public void exportLogsInBackground() {
        this.progressDialog = DialogFactory.create(this, this.getString(StringIds.exporting_logs));
        ZLogger.d("BaseActivity", "Showing Process Dialog for Exporting Logs");
        this.progressDialog.show();
        if (this.exportLogThread != null) {
            ZLogger.d("BaseActivity", "Export Logs already running, interrupting exportLogThread");
            this.exportLogThread.interrupt();
        }

        this.exportLogThread = new Thread(() -> {
            this.exportLogs();
        });
        this.exportLogThread.start();
    }

    /**
     * Builds a SEND_MULTIPLE email intent for the zipped logs from the app's content provider,
     * plus a CREATE_DOCUMENT save-as intent. It grants read access to every app that can take the
     * email and launches a chooser through the shared launcher. Any exception sends
     * EXPORT_LOG_ERROR to the handler, and afterwards the verbose-export counter is stepped down.
     */
    private void exportLogs() {
        try {
            String emailTitle = this.getResources().getString(StringIds.app_name) + " " + Application.getVersionName() + " " + this.getResources().getString(StringIds.export_logs_subject);
            String provider = "content://" + this.getPackageName() + ".zapp_content_provider/" + "zip_log_file";
            ZLogger.i("BaseActivity", "provider : " + provider);
            Uri uri = Uri.parse(provider);
            if (uri != null) {
                Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                List<Uri> uris = new ArrayList<>();
                uris.add(uri);
                emailIntent.putExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
                emailIntent.putExtra("android.intent.extra.SUBJECT", emailTitle);
                emailIntent.setType("message/rfc822");
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent saveFileAsIntent = null;
                DocumentFile fileInfo = DocumentFile.fromSingleUri(this, uri);
                if (fileInfo != null) {
                    String fileName = fileInfo.getName();
                    saveFileAsIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    saveFileAsIntent.addCategory("android.intent.category.OPENABLE").setType("application/zip").putExtra("android.intent.extra.TITLE", fileName);
                    // Set before the chooser starts so that a save-as result reaching
                    // onAccountPicked is routed to copyLogsToUri.
                    this.pendingRequestCode = 11;
                }

                PackageManager pm = this.getPackageManager();
                List<ResolveInfo> activities;
                if (Build.VERSION.SDK_INT >= 33) {
                    activities = pm.queryIntentActivities(emailIntent, PackageManager.ResolveInfoFlags.of(65536L));
                } else {
                    activities = pm.queryIntentActivities(emailIntent, 65536);
                }

                ZLogger.v("BaseActivity", "export logs List<ResolveInfo>: " + activities);
                // Several activities can belong to one package, so the set grants each package
                // only once. Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which the receiving app
                // needs to read the content URI.
                Set<String> grantedPackageSet = new TreeSet<>();
                Iterator<ResolveInfo> iterator = activities.iterator();

                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                    if (appInfo != null) {
                        String packageName = appInfo.packageName;
                        if (packageName != null && !grantedPackageSet.contains(packageName)) {
                            grantedPackageSet.add(appInfo.packageName);
                            this.grantUriPermission(appInfo.packageName, uri, 1);
                        }
                    }
                }

                // When no app handles the email intent nothing is launched and no message is
                // shown; only the progress dialog is dismissed below.
                if (!activities.isEmpty() && emailIntent.resolveActivity(this.getPackageManager()) != null) {
                    // Release builds filter the chooser through createExportChooser, which can
                    // return null, and then nothing starts. Other builds use a plain chooser with
                    // the save-as intent on top.
                    if (Application.isReleaseBuild()) {
                        ZLogger.i("BaseActivity", "Start of export logs");
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String title = this.getString(StringIds.export_logs_chooser_title);
                        Intent finalIntent = this.createExportChooser(emailIntent, saveFileAsIntent, title, this.excludedChooserComponents);
                        if (finalIntent != null) {
                            this.activityResultLauncher.launch(finalIntent);
                        }
                    } else {
                        ZLogger.d("BaseActivity", "found some app, creating chooser to select app to export logs");
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String title = this.getString(StringIds.export_logs_chooser_title);
                        Intent finalIntent = Intent.createChooser(emailIntent, title);
                        finalIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{saveFileAsIntent});
                        // Removes one fixed share activity from the non-release chooser by its
                        // component name.
                        finalIntent.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", new ComponentName[]{new ComponentName("com.google.android.gms", "com.google.android.gms.nearby.sharing.send.SendActivity")});
                        this.activityResultLauncher.launch(finalIntent);
                    }
                }
            }
        } catch (Exception e) {
            ZLogger.e("BaseActivity", "Exception caught while trying to export logs: " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
            this.handler.sendEmptyMessage(LogOperationResult.EXPORT_LOG_ERROR.getCode());
        }

        this.dismissProgressDialog();
        // Counter trace: at 2 it drops to 1 and the log mode is kept. At 1 the user's own log mode
        // is restored and the counter drops to 0. At 0 nothing changes.
        if (this.deviceManager.getVerboseLogExportCount() > 0) {
            ZLogger.v("BaseActivity", "VerboseLog was enabled for exporting ZCC Logs");
            if (this.deviceManager.getVerboseLogExportCount() == 1) {
                ZLogger.v("BaseActivity", "Disabling verbose logs");
                this.setLogMode(this.sessionPreferences.getUserLogMode());
            }

            DeviceManager manager = this.deviceManager;
            manager.setVerboseLogExportCount(manager.getVerboseLogExportCount() - 1);
        }

    }

    private void handleExportUri(Uri uri) {
        this.copyLogsToUri(uri);
    }

    /**
     * With exclusions, each resolved activity whose class is not excluded gets its own explicit
     * copy of the base intent, listed after the save-as intent. The last entry becomes the
     * chooser's main target and the rest go in as initial intents: for [save, A, B], B is the
     * target while save and A are extras. An empty list gives null, and no exclusions give a plain
     * chooser.
     */
    private Intent createExportChooser(Intent baseIntent, Intent saveFileAsIntent, String title, String[] excludedComponents) {
        if (excludedComponents != null && excludedComponents.length > 0) {
            Set<String> excludeSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            excludeSet.addAll(Arrays.asList(excludedComponents));
            List<Intent> targetedShareIntents = new ArrayList<>();
            if (saveFileAsIntent != null) {
                targetedShareIntents.add(saveFileAsIntent);
            }

            List<ResolveInfo> resInfo;
            if (Build.VERSION.SDK_INT >= 33) {
                resInfo = this.getPackageManager().queryIntentActivities(baseIntent, PackageManager.ResolveInfoFlags.of(0L));
            } else {
                resInfo = this.getPackageManager().queryIntentActivities(baseIntent, 0);
            }

            if (!resInfo.isEmpty()) {
                Iterator<ResolveInfo> iterator = resInfo.iterator();

                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    ActivityInfo actInfo = resolveInfo.activityInfo;
                    if (actInfo != null && !excludeSet.contains(actInfo.name)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // The clone keeps the stream, subject, type and flags; setting the
                        // component and package sends each copy to exactly one activity.
                        Intent targetedShareIntent = (Intent) baseIntent.clone();
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), title);
                chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) targetedShareIntents.toArray(new Parcelable[0]));
                // setFlags replaces any flags on the chooser with the read grant.
                chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return chooserIntent;
            } else {
                return null;
            }
        } else {
            return Intent.createChooser(baseIntent, title);
        }
    }

    /**
     * When CustomTabActivity left a PendingIntent, it is sent with code 100, and handleToken runs
     * in the listener on this activity's handler once the send finishes. Without one the token is
     * handled at once. A cancelled intent is logged and the token is not handled.
     */
    public void closeCustomTab(String tokenUrl) {
        ZLogger.d("BaseActivity", "closeCustomTabActivity called");
        if (CustomTabActivity.closeTabPendingIntent != null) {
            try {
                CustomTabActivity.closeTabPendingIntent.send(this, 100, new Intent(), new CustomTabCloseListener(this, tokenUrl), this.handler);
            } catch (PendingIntent.CanceledException e) {
                ZLogger.e("BaseActivity", "Error closing CustomTabActivity " + e.getCause());
            }
        } else {
            this.handleToken(tokenUrl);
        }

    }

    /**
     * Routes a trimmed token URL. With the oneId setting on, or for a zpatoken URL, it goes to
     * ReauthActivity while isZpnAuthenticating is set and to login otherwise. A token= URL goes to
     * login only when no user is logged in. Anything else clears the browser-auth flag and still
     * goes to login.
     */
    protected void handleToken(String tokenUrl) {
        ZLogger.e("BaseActivity", "Performing Token function");
        tokenUrl = tokenUrl.trim();
        Intent intent;
        // The oneId check comes first, so while it is on the URL prefix is never examined.
        if (AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject.isOneIdEnabled()) {
            ZLogger.d("BaseActivity", "One::ID::Token received");
            if (this.sessionPreferences.isZpnAuthenticating()) {
                ZLogger.d("BaseActivity", "calling reauth activity");
                intent = new Intent(this, ReauthActivity.class);
                intent.setData(Uri.parse(tokenUrl));
                this.startActivity(intent);
                // Clearing the data keeps a recreated activity from handling the same token again.
                this.getIntent().setData(null);
                this.finish();
            } else {
                ZLogger.d("BaseActivity", "Calling login activity");
                this.navigateToLogin(false, tokenUrl);
            }
        } else if (tokenUrl.startsWith("zsa://token?zpatoken=")) {
            ZLogger.i("BaseActivity", "Processing ZPA AuthToken");
            if (this.sessionPreferences.isZpnAuthenticating()) {
                ZLogger.d("BaseActivity", "calling reauth activity");
                intent = new Intent(this, ReauthActivity.class);
                intent.setData(Uri.parse(tokenUrl));
                this.startActivity(intent);
                this.getIntent().setData(null);
                this.finish();
            } else {
                ZLogger.d("BaseActivity", "Calling login activity");
                this.navigateToLogin(false, tokenUrl);
            }
        } else if (tokenUrl.startsWith("zsa://token?token=")) {
            if (!this.sessionPreferences.isLogged()) {
                ZLogger.i("BaseActivity", "ZIA auth in progress.");
                ZLogger.d("BaseActivity", "Calling Login Activity and clearSession as false");
                this.navigateToLogin(false, tokenUrl);
            } else {
                // The logged-in case does nothing, and the browser-auth flag is left as it is.
                ZLogger.i("BaseActivity", "User already enrolled");
            }
        } else {
            ZLogger.i("BaseActivity", "Invalid tokenUrl");
            this.deviceManager.setBrowserAuthInProgress(false);
            ZLogger.d("BaseActivity", "Calling Login Activity and clearSession as false");
            this.navigateToLogin(false, tokenUrl);
        }

    }

    /**
     * Runs from onCreate when ZDX is on, and each value is fetched only while its stored copy is
     * empty. GPU info needs GpuInfoActivity, while the user agent comes from a throwaway WebView
     * created on the UI thread.
     */
    protected void fetchDeviceInfo() {
        if (this.deviceManager.getGpuInfo().isEmpty()) {
            ZLogger.d("BaseActivity", "getting gpu info for ZDX");
            Intent intent = new Intent(this, GpuInfoActivity.class);
            this.startActivity(intent);
        }

        if (this.deviceManager.getUserAgent().isEmpty()) {
            ZLogger.d("BaseActivity", "getting user agent info for ZDX");
            WebView webView = new WebView(this);
            String userAgent = webView.getSettings().getUserAgentString();
            this.deviceManager.setUserAgent(userAgent);
        }

    }

    /**
     * The library returns the verifier and the challenge joined by a pipe. Pattern.quote is needed
     * because a bare "|" is regex alternation and would split after every character. For "abc|xyz"
     * the verifier is abc and the challenge is xyz; buildAuthUrl later sends the challenge with
     * method S256.
     */
    public void updatePkceCodes() {
        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier called!");
        String codes = AuthLibraryInterface.generateCodeChallangeForPKCE();
        String[] codePKCE = codes.split(Pattern.quote("|"));
        this.deviceManager.setPkceCodeVerifier(codePKCE[0].trim());
        this.deviceManager.setPkceCodeChallenge(codePKCE[1].trim());
        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier code verifier updated");
        ZLogger.i("BaseActivity", "updatePKCECodeChallengeAndVerifier code challenge: " + this.deviceManager.getPkceCodeChallenge());
    }

    /**
     * Builds an https URL for a fixed license page on the host from getMaHostName, so the session
     * must hold a user object.
     */
    public String getLicenseUrl() {
        UserObject usrObj = this.sessionPreferences.getUserObject();
        return "https://" + usrObj.getMaHostName() + "/ZSALicenseAgreement.html";
    }

    /**
     * Posts to the UI thread; the dialog field is read only when the runnable executes.
     */
    protected void postProgressVisible(final boolean val) {
        this.runOnUiThread(() -> {
            this.setProgressVisible(val);
        });
    }

    private void setProgressVisible(boolean show) {
        // Reading the field once means the null check and the show or dismiss act on the same
        // dialog.
        DialogFactory progress = this.progressDialog;
        if (progress != null) {
            if (show) {
                progress.show();
            } else {
                progress.dismiss();
            }
        }
    }

    /**
     * Empty or null input never matches. First the SHA-256 hex of the input is compared with the
     * device OTP hash for the service. A hit clears that hash, so the same OTP works only once,
     * and sets the refresh flag bit. Otherwise a non-empty server hash is checked with the policy
     * salt. For ZAD, getOtpHash returns "", so only the server hash is tried.
     */
    protected boolean checkPasswordMatch(String userInput, String serverAppServiceHash, ServiceCategory service) {
        if (userInput != null && !userInput.isEmpty()) {
            boolean deviceMatched = false;
            String deviceHash = this.getOtpHash(service);
            if (deviceHash != null && !deviceHash.isEmpty()) {
                String inputHash = PassUtility.sha256Hex(userInput);
                deviceMatched = Objects.equals(inputHash, deviceHash);
            }

            if (deviceMatched) {
                ZLogger.i("BaseActivity", "Device password matched for service : " + service);
                this.clearOtpHash(service);
                this.setServicePasswordFlag(service);
                return true;
            } else if (serverAppServiceHash != null && !serverAppServiceHash.isEmpty()) {
                String encKey = AppInfoProvider.getInstance().getApplicationInfo().proxyPolicyObject.getAppProfilePassObject().getSalt();
                boolean matched = this.verifyProfilePassword(userInput, serverAppServiceHash, encKey);
                ZLogger.i("BaseActivity", "Profile password " + (matched ? "matched" : "didn't match"));
                return matched;
            } else {
                // Reached only when deviceMatched is false, so this returns false.
                return deviceMatched;
            }
        } else {
            return false;
        }
    }

    /**
     * ORs one bit per service into the stored flag: LOGOUT 1, ZIA 16, ZPA 32, ZDX 64, ZAD 128.
     * With 1 stored, ZIA gives 17. A repeat leaves the value unchanged, and other categories such
     * as ZDP write it back unchanged.
     */
    private void setServicePasswordFlag(ServiceCategory service) {
        int curPassFlag = SessionPreferences.getInstance().getRefreshServicePassword();
        switch (service) {
            case LOGOUT:
                curPassFlag |= 1;
                break;
            case ZIA:
                curPassFlag |= 16;
                break;
            case ZPA:
                curPassFlag |= 32;
                break;
            case ZDX:
                curPassFlag |= 64;
                break;
            case ZAD:
                curPassFlag |= 128;
        }

        SessionPreferences.getInstance().setRefreshServicePassword(curPassFlag);
        ZLogger.d("BaseActivity", "Updating refreshServicePassword to: " + curPassFlag);
    }

    /**
     * Reads the hash from the current proxy policy. Categories without a case return "", which
     * checkPasswordMatch treats as having no device hash.
     */
    private String getOtpHash(ServiceCategory serviceName) {
        AppProfilePassObject appSvcPassObj = AppInfoProvider.getInstance().getApplicationInfo().proxyPolicyObject.getAppProfilePassObject();
        ZLogger.d("BaseActivity", "Getting otp hash for service: " + serviceName);
        switch (serviceName) {
            case LOGOUT:
                return appSvcPassObj.getLogoutOtpHash();
            case ZIA:
                return appSvcPassObj.getDisableZiaOtpHash();
            case ZPA:
                return appSvcPassObj.getDisableZpaOtpHash();
            case ZDX:
                return appSvcPassObj.getDisableZdxOtpHash();
            case ZDP:
                return appSvcPassObj.getDisableZdpOtpHash();
            default:
                return "";
        }
    }

    /**
     * Blanks the hash on the policy's pass object, so getOtpHash returns "" for that service
     * afterwards.
     */
    private void clearOtpHash(ServiceCategory serviceName) {
        AppProfilePassObject appSvcPassObj = AppInfoProvider.getInstance().getApplicationInfo().proxyPolicyObject.getAppProfilePassObject();
        ZLogger.d("BaseActivity", "Setting empty otp hash for service: " + serviceName);
        switch (serviceName) {
            case LOGOUT:
                appSvcPassObj.setLogoutOtpHash("");
                break;
            case ZIA:
                appSvcPassObj.setDisableZiaOtpHash("");
                break;
            case ZPA:
                appSvcPassObj.setDisableZpaOtpHash("");
                break;
            case ZDX:
                appSvcPassObj.setDisableZdxOtpHash("");
                break;
            case ZAD:
                appSvcPassObj.setDisableZadOtpHash("");
                break;
            case ZDP:
                appSvcPassObj.setDisableZdpOtpHash("");
        }

    }

    /**
     * Hashes the plain password with the salt through PassUtility and compares the result exactly;
     * a null hash counts as no match.
     */
    protected boolean verifyProfilePassword(String plainPassword, String hashedPassword, String encKey) {
        String plainTextHashed = PassUtility.hashPassword(plainPassword, encKey);
        if (plainTextHashed != null) {
            return plainTextHashed.equals(hashedPassword);
        } else {
            ZLogger.e("BaseActivity", "Could not validate password");
            return false;
        }
    }

    /**
     * Runs from onCreate and after every launcher result. Non-release builds always end at the
     * exit dialog. In release builds the emulator block applies only before login, while the root
     * check always applies and logs a logged-in user out before the exit dialog. Otherwise any
     * missing permission shows an uncancelable dialog whose OK requests the queued permissions.
     */
    public void checkDeviceAllowed() {
        if (!Application.isReleaseBuild()) {
            this.showExitDialog(StringIds.debug_build_not_allowed);
        } else {
            ZLogger.v("BaseActivity", "Release APK");
            if (!this.sessionPreferences.isLogged()) {
                if (DeviceInfoRetriever.isEmulator() && this.deviceManager.isEmulatorBlocked()) {
                    ZLogger.e("BaseActivity", "Application is running on Emulator");
                    this.showExitDialog(StringIds.emulator_not_allowed);
                    return;
                }

                ZLogger.v("BaseActivity", "Device is either running on a physical device or it is being allowed to run on emulator");
            }

            if (DeviceInfoRetriever.isRooted() && !this.deviceManager.isAllowRunningOnRootedDevice()) {
                ZLogger.i("BaseActivity", "ZCC is NOT allowed to run on a rooted device");
                if (this.sessionPreferences.isLogged()) {
                    ZLogger.d("BaseActivity", "User is logged in. Logout user first before exit");
                    DeviceManager.getInstance().logOut(this.getApplicationContext());
                } else {
                    ZLogger.d("BaseActivity", "User is NOT logged in. ");
                }

                this.showExitDialog(StringIds.rooted_device_not_allowed);
            } else {
                ZLogger.i("BaseActivity", "Is ZCC allowed to run on a rooted device: " + this.deviceManager.isAllowRunningOnRootedDevice());
                ZLogger.i("BaseActivity", "Is device rooted: " + DeviceInfoRetriever.isRooted());
                String permissionMsg = this.buildMissingPermissionsText();
                if (permissionMsg.isEmpty()) {
                    ZLogger.d("BaseActivity", "Zapp has all permissions to run..");
                    this.dismissPermissionDialog();
                } else {
                    ZLogger.i("BaseActivity", "Permission not granted launching UI");
                    DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                        ZLogger.d("BaseActivity", "All permissions not granted, requesting permissions again");
                        // Checked again at click time, since permissions may have been granted
                        // while the dialog was open. After the request, the prompted flag keeps
                        // needsNotificationPermission false for as long as that flag stays set.
                        if (!this.hasAllPermissions()) {
                            ActivityCompat.requestPermissions(this, PERMISSIONS_TO_REQUEST.toArray(new String[0]), PermissionRequestCode.PERMISSION_GRANTED_CODE.getCode());
                            this.deviceManager.setNotificationDialogPrompted(true);
                        }

                        this.dismissPermissionDialog();
                    };
                    if (this.alertDialog == null) {
                        this.alertDialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.alert_dialog_theme))).setPositiveButton("OK", clickListener).setIcon(MipmapIds.app_icon).setNegativeButton("", (DialogInterface.OnClickListener) null).setTitle(StringIds.app_name).create();
                    }

                    this.alertDialog.setMessage(permissionMsg);
                    this.alertDialog.setCancelable(false);
                    ZLogger.d("BaseActivity", "Showing Dialog requesting permissions again");
                    this.alertDialog.show();
                }
            }
        }

    }

    /**
     * The dismiss listener is cleared first, so an exit-on-dismiss listener from showExitDialog
     * cannot run. Nulling the field lets the next dialog be built with its own listener.
     */
    protected void dismissPermissionDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.setOnDismissListener(null);
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

    }

    /**
     * Each missing permission adds ", name", and substring(2) drops the leading separator. With
     * both missing, "Accounts(contacts), Post Notification" goes into the format string and its
     * last comma becomes " and". The comma test and the replacement work on the whole formatted
     * message, not only the list. An empty result means nothing is missing.
     */
    private String buildMissingPermissionsText() {
        StringBuilder permissionMsg = new StringBuilder();
        if (this.needsAccountPermission()) {
            permissionMsg.append(",").append(" Accounts(contacts)");
        }

        if (this.needsNotificationPermission()) {
            permissionMsg.append(",").append(" Post Notification");
        }

        String rawPermissionMsg = permissionMsg.toString();
        if (rawPermissionMsg.isEmpty()) {
            return "";
        } else {
            String msg = String.format(this.getString(StringIds.missing_permissions_format), rawPermissionMsg.substring(2));
            if (!msg.contains(",")) {
                return msg;
            } else {
                // The last separator becomes " and"
                String regex = ",([^,]+)$";
                return msg.replaceFirst(regex, " and$1");
            }
        }
    }

    /**
     * Plain VIEW intent for the URL, used by the learn-more buttons.
     */
    public void openUrl(String urlstring) {
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlstring));
        this.startActivity(browserIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ZLogger.d("BaseActivity", "onConfigurationChanged Called");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8 is IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, which keeps autofill off for the
        // whole window.
        this.getWindow().getDecorView().setImportantForAutofill(8);
        // The singletons are assigned first because fetchDeviceInfo, the permission checks and
        // checkDeviceAllowed all read them.
        this.sessionPreferences = SessionPreferences.getInstance();
        this.deviceManager = DeviceManager.getInstance();
        if (this.deviceManager.isZdxEnabled()) {
            this.fetchDeviceInfo();
        }

        this.notificationDatabase = new NotificationDatabase(this);
        // The contains checks stop duplicates, since the static list outlives each activity
        // instance.
        if (this.needsNotificationPermission() && !PERMISSIONS_TO_REQUEST.contains("android.permission.POST_NOTIFICATIONS")) {
            PERMISSIONS_TO_REQUEST.add("android.permission.POST_NOTIFICATIONS");
        }

        if (this.needsAccountPermission() && !PERMISSIONS_TO_REQUEST.contains("android.permission.GET_ACCOUNTS")) {
            PERMISSIONS_TO_REQUEST.add("android.permission.GET_ACCOUNTS");
        }

        this.progressDialog = DialogFactory.create(this, this.getString(StringIds.loading));
        this.handler = new MessageHandler(this);
        // Registration must happen before the activity is started, so it is done here; every
        // result goes to onAccountPicked.
        this.activityResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccountPicked);
        // Runs last, once the permission list is filled, since its dialog requests that list.
        this.checkDeviceAllowed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZLogger.d("BaseActivity", "onSaveInstanceState");
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("BaseActivity", "onDestroy Called");
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window, and disposing stops pending
        // requests from calling back into a destroyed activity.
        this.dismissProgressDialog();
        this.disposables.dispose();
        this.activityResultLauncher = null;
    }

    /**
     * Nulling the field makes later setProgressVisible calls do nothing until a new dialog is
     * created.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            this.progressDialog = null;
        }

    }

    /**
     * Ignores the request code and the grant array and checks again directly. If anything is still
     * missing, it sends the user to the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsRequested, int[] grantedResult) {
        super.onRequestPermissionsResult(requestCode, permissionsRequested, grantedResult);
        if (!this.hasAllPermissions()) {
            ToastUtils.showShortToast("BaseActivity", this.getString(StringIds.permissions_required));
            this.openAppSettings();
        }

    }

    /**
     * The package URI opens this app's details page. The permission dialog is hidden rather than
     * dismissed. Settings is started through the launcher, so returning runs onAccountPicked and
     * then checkDeviceAllowed again.
     */
    public void openAppSettings() {
        ZLogger.d("BaseActivity", "Launching Device Settings UI");
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        if (this.alertDialog != null) {
            this.alertDialog.hide();
        }

        this.activityResultLauncher.launch(intent);
    }

    /**
     * Picks appredir.html when browser auth is on and test.html otherwise, on the host from
     * getMaHostName; buildAuthUrl passes the result as redrurl.
     */
    protected String getRedirectUrl() {
        boolean enableAppRedirect = this.deviceManager.isBrowserAuthEnabled();
        String relURL = enableAppRedirect ? "appredir.html" : "test.html";
        UserObject usrObj = this.sessionPreferences.getUserObject();
        return "https://" + usrObj.getMaHostName() + "/" + relURL;
    }

    /**
     * Deletes the same zapp_config.xml that loadConfigFromCache reads. Without an external cache
     * dir or the file nothing happens, and a failed delete is only logged.
     */
    public void deleteConfigFile() {
        File cacheExternalDir = this.getBaseContext().getExternalCacheDir();
        if (cacheExternalDir != null) {
            File configFile = new File(cacheExternalDir.getAbsolutePath() + "/" + "zapp_config.xml");
            ZLogger.d("BaseActivity", "Config file found at " + configFile);
            if (configFile.exists()) {
                try {
                    if (!configFile.delete()) {
                        ZLogger.e("BaseActivity", "configfile delete failed");
                    }
                } catch (Exception e) {
                    ZLogger.e("BaseActivity", "Error while deleting " + configFile + ": " + e.getLocalizedMessage());
                    Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
                }
            }
        }

    }

    /**
     * Sends a deregistration for the service with the user's login, device data and company id;
     * the id is 0 when app info or its company object is missing. The result goes to
     * onDeregistrationResult, and a failed request shows the request-failed toast. The
     * subscription is held in disposables so onDestroy cancels it.
     */
    protected void deregisterDevice(final ServiceType serviceType, String clusterUrl) {
        ZLogger.d("BaseActivity", "deviceDeregistration called for serviceType : " + serviceType.toString());
        UserObject usrObj = this.sessionPreferences.getUserObject();
        ApplicationInfoObject appinfoObj = AppInfoProvider.getInstance().getApplicationInfo();
        int cid = 0;
        CompanyObject companyObject;
        if (appinfoObj != null && (companyObject = appinfoObj.companyObject) != null) {
            cid = companyObject.getCompanyId();
        }

        DisposableObserver<ServerResponseObject> deregistrationListener = new DisposableObserver<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject responseObj) {
                BaseActivity.this.onDeregistrationResult(responseObj, serviceType);
            }

            @Override
            public void onError(Throwable t) {
                ZLogger.e("BaseActivity", "Error Occurred while deviceDeregistration : " + t.getLocalizedMessage());
                Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(t));
                CharSequence error = BaseActivity.this.getText(StringIds.request_failed);
                ToastUtils.showLongToast("BaseActivity", error.toString());
            }

            @Override
            public void onComplete() {
            }
        };
        DeviceInfoRetriever deviceInfoObj = DeviceInfoRetriever.getInstance();
        this.disposables.add((new ServerRequest(deregistrationListener)).deregister(serviceType, usrObj.getLoginName(), deviceInfoObj.getDeviceObject(), usrObj.getDeviceId(), clusterUrl, usrObj.getMaHostName(), deviceInfoObj.getDeviceName(), cid));
    }

    /**
     * Success clears the pending cluster URL and, for PROXY, marks ZIA as not enrolled. A failure
     * only logs and leaves the URL set.
     */
    protected void onDeregistrationResult(ServerResponseObject responseObj, ServiceType serviceType) {
        if (responseObj.isSuccess()) {
            if (serviceType == ServiceType.PROXY) {
                ZLogger.i("BaseActivity", "ZIA deregistration success");
                this.sessionPreferences.setZiaEnrolled(false);
            } else if (serviceType == ServiceType.ZPA) {
                ZLogger.i("BaseActivity", "ZPA deregistration success");
            }

            deregistrationClusterUrl = null;
        } else if (serviceType == ServiceType.PROXY) {
            ZLogger.i("BaseActivity", "ZIA deregistration failed");
        } else if (serviceType == ServiceType.ZPA) {
            ZLogger.i("BaseActivity", "ZPA deregistration failed");
        }
    }

    private void loadConfigFromCache() {
        File cacheExternalDir = this.getBaseContext().getExternalCacheDir();
        if (cacheExternalDir == null) {
            this.postProgressVisible(false);
        } else {
            File configFile = new File(cacheExternalDir.getAbsolutePath() + "/" + "zapp_config.xml");
            ZLogger.d("BaseActivity", "Config file found at " + configFile);
            if (!configFile.exists()) {
                this.postProgressVisible(false);
            } else {
                try {
                    FileInputStream istream = new FileInputStream(configFile);
                    boolean success = this.parseConfigXml(istream);
                    try {
                        // Closed before the result is checked, so the file is released on both
                        // outcomes.
                        istream.close();
                    } catch (IOException ignored) {
                    }
                    if (!success) {
                        this.postProgressVisible(false);
                        ToastUtils.showShortToast("BaseActivity", this.getString(StringIds.config_file_parse_error));
                        return;
                    }

                    ZLogger.d("BaseActivity", "Config file parse success!");
                    this.configFound = true;
                    this.sessionPreferences.setUserNameAndEmail(this.deviceManager.getUserName(), this.deviceManager.getUserName() + "@" + this.deviceManager.getUserDomain());
                    this.onConfigApplied(this.sessionPreferences.getUserObject().buildMobileHostName(this.deviceManager.getCloudName()));
                } catch (FileNotFoundException e) {
                    this.postProgressVisible(false);
                    ZLogger.e("BaseActivity", "FileNotFoundException for Zapp Config File: " + configFile);
                    Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
                }
            }
        }

    }

    /**
     * Same success steps as loadConfigFromCache, but the values come from the launch URI's query
     * instead of a file.
     */
    private void loadPreconfigUrl(Intent intent) {
        boolean result = this.parsePreconfigUri(intent);
        if (result) {
            ZLogger.d("BaseActivity", "Preconfiguration url parse success!");
            this.configFound = true;
            this.sessionPreferences.setUserNameAndEmail(this.deviceManager.getUserName(), this.deviceManager.getUserName() + "@" + this.deviceManager.getUserDomain());
            this.onConfigApplied(this.sessionPreferences.getUserObject().buildMobileHostName(this.deviceManager.getCloudName()));
        } else {
            ZLogger.d("BaseActivity", "Preconfiguration url parse error! Showing error dialog!");
            this.postProgressVisible(false);
            ToastUtils.showShortToast("BaseActivity", this.getString(StringIds.preconfig_url_parse_error));
        }

    }

    /**
     * Returns to the main license tab. This button is dimmed and disabled and the other enabled,
     * and the WebView stays hidden until LicenseWebViewClient reveals it when the reloaded page
     * finishes.
     */
    private void showZccLicenses(Button zccLicenseButton, Button thirdPartyButton, WebView webView, ListView thirdPartyList, View progressBar, View clickedView) {
        ZLogger.d("BaseActivity", "showLicenses: ZCC License button clicked");
        zccLicenseButton.setAlpha(0.5F);
        zccLicenseButton.setClickable(false);
        thirdPartyButton.setAlpha(1.0F);
        thirdPartyButton.setClickable(true);
        webView.setVisibility(View.GONE);
        thirdPartyList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(this.getLicenseUrl());
        webView.setWebViewClient(new LicenseWebViewClient(this, this, progressBar, webView));
    }

    /**
     * Switches to the list. Loading about:blank drops the previous page so it cannot flash when
     * the WebView is shown again. The main button becomes clickable, which the back handler in
     * showLicenses uses to recognise this mode.
     */
    private void showThirdPartyList(Button zccLicenseButton, Button thirdPartyButton, WebView webView, View progressBar, ListView thirdPartyList, View clickedView) {
        ZLogger.d("BaseActivity", "showLicenses: Third Party Software button clicked");
        zccLicenseButton.setAlpha(1.0F);
        zccLicenseButton.setClickable(true);
        thirdPartyButton.setAlpha(0.5F);
        thirdPartyButton.setClickable(false);
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        String[] values = this.getResources().getStringArray(ArrayIds.third_party_software);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, LayoutIds.item_license, values);
        thirdPartyList.setVisibility(View.VISIBLE);
        thirdPartyList.setAdapter(arrayAdapter);
        thirdPartyList.setOnItemClickListener((parent, view, position, id) -> {
            this.showThirdPartyLicense(thirdPartyButton, thirdPartyList, progressBar, webView, parent, view, position, id);
        });
    }

    /**
     * Maps the tapped name to a license type and then to an asset file, so names must match the
     * string array entries exactly; RxJava and RootBeer share the Apache text. A name with no case
     * leaves -1, so nothing loads and the progress bar stays up over the hidden list.
     */
    private void showThirdPartyLicense(Button thirdPartyButton, ListView thirdPartyList, View progressBar, WebView webView, AdapterView<?> parent, View view, int position, long id) {
        int licenseType = -1;
        thirdPartyButton.setClickable(true);
        thirdPartyButton.setAlpha(1.0F);
        thirdPartyList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String licenseName = (String) parent.getItemAtPosition(position);
        ZLogger.d("BaseActivity", "showLicenses: " + licenseName + " selected from the Third party software list");
        if (licenseName != null) {
            switch (licenseName) {
                case "RxJava":
                    licenseType = 0;
                    break;
                case "OpenSSL (SafeLogic)":
                    licenseType = 1;
                    break;
                case "V8 (JS Engine)":
                    licenseType = 2;
                    break;
                case "RootBeer":
                    licenseType = 3;
                    break;
                case "PCAP":
                    licenseType = 4;
                    break;
                case "POCO":
                    licenseType = 5;
                    break;
                case "GraphView":
                    licenseType = 6;
                    break;
                case "CPUFetch":
                    licenseType = 7;
            }

            switch (licenseType) {
                case 0:
                case 3:
                    this.readAndShowLicense("thirdpartylicenses/apache_2.0_license.txt", licenseName, webView, progressBar);
                    break;
                case 1:
                    this.readAndShowLicense("thirdpartylicenses/openssl_license", licenseName, webView, progressBar);
                    break;
                case 2:
                    this.readAndShowLicense("thirdpartylicenses/v8_license.txt", licenseName, webView, progressBar);
                    break;
                case 4:
                    this.readAndShowLicense("thirdpartylicenses/pcap_license.txt", licenseName, webView, progressBar);
                    break;
                case 5:
                    this.readAndShowLicense("thirdpartylicenses/poco_license", licenseName, webView, progressBar);
                    break;
                case 6:
                    this.readAndShowLicense("thirdpartylicenses/graphview_license.txt", licenseName, webView, progressBar);
                    break;
                case 7:
                    this.readAndShowLicense("thirdpartylicenses/gpl_v2.0.txt", licenseName, webView, progressBar);
            }
        }

    }

    /**
     * Reads the asset on the io scheduler and builds an HTML page from a centred heading, the file
     * text, and closing tags added in onNext. onComplete loads the page and installs a client that
     * reveals the WebView when it finishes. onError only logs, so the progress bar stays visible.
     */
    private void readAndShowLicense(String licenseFileName, String licenseName, WebView webView, View progressBar) {
        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: Reading license for " + licenseName);
        final StringBuilder licenseContent = new StringBuilder();
        final StringBuilder htmlDoc = new StringBuilder("<html><body>");
        licenseContent.append("<p>").append("<center><u>").append(licenseName).append(" License").append("</u></center>").append("<br><br>");
        DisposableObserver<StringBuilder> licenseFileReadListener = new DisposableObserver<StringBuilder>() {
            @Override
            public void onComplete() {
                webView.loadData(htmlDoc.toString(), "text/html", "UTF-8");
                webView.setWebViewClient(new SamlWebViewClient(BaseActivity.this) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: webView: " + licenseName + " License page has finished loading..");
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                        ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: webView: " + licenseName + " License page html document as usual");
                        return false;
                    }
                });
            }

            @Override
            public void onNext(StringBuilder content) {
                // Closes the paragraph opened with the heading and completes the document before
                // onComplete loads it.
                content.append("</p>");
                htmlDoc.append(content);
                htmlDoc.append("</body></html>");
            }

            @Override
            public void onError(Throwable throwable) {
                ZLogger.e("BaseActivity", "Error Occurred in readAndShowThirdPartyLicenses : " + throwable.getLocalizedMessage());
                Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(throwable));
            }
        };
        // fromCallable runs the file read on the io scheduler, and observeOn moves the callbacks
        // to the main thread because the WebView may only be touched there.
        this.disposables.add(Observable.fromCallable(() -> this.readLicenseFile(licenseFileName, licenseContent, licenseName)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(licenseFileReadListener));
    }

    /**
     * Adds <br> after each line so line breaks survive in HTML. An IOException is logged and the
     * content read so far is returned, which for a missing asset is only the heading.
     */
    private StringBuilder readLicenseFile(String licenseFileName, StringBuilder licenseContent, String licenseName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.getAssets().open(licenseFileName), StandardCharsets.UTF_8))) {
            ZLogger.d("BaseActivity", "readAndShowThirdPartyLicenses: Converting text doc to html format");
            String line;
            while ((line = reader.readLine()) != null) {
                licenseContent.append(line).append("<br>");
            }
        } catch (IOException e) {
            ZLogger.e("BaseActivity", "IOException Occurred in opening license file for : " + licenseName + "with error message as : " + e.getLocalizedMessage());
        }

        return licenseContent;
    }

    /**
     * Sets the same mode in both native libraries on the UI thread.
     */
    public void setLogMode(final int logMode) {
        this.runOnUiThread(() -> {
            ZLogger.d("BaseActivity", "Setting log mode as: " + logMode);
            TunnelLibraryInterface.setLogMode(logMode);
            AuthLibraryInterface.setLogMode(logMode);
        });
    }

    /**
     * The worker posts setLogMode to the UI thread and then sends LOG_MODE_CHANGED_SUCCESS. Both
     * wait in the main looper's queue in that order, so the mode is set before the message is
     * handled. MessageHandler has no case for that code, so it ends in showCodeMessage.
     */
    public void setLogModeAsync(final int logMode) {
        (new Thread(() -> {
            this.setLogMode(logMode);
            this.handler.sendEmptyMessage(LogOperationResult.LOG_MODE_CHANGED_SUCCESS.getCode());
        })).start();
    }

    /**
     * Hook for subclasses. The argument is the value from buildMobileHostName for the current
     * cloud name; the default does nothing.
     */
    protected void onConfigApplied(String devicePasscodeFromServer) {
    }

    /**
     * Hook called after OK on either error dialog; the default does nothing.
     */
    protected void onErrorDismissed() {
    }

    /**
     * Dialog counterpart of logWebViewError: a disabled package leads to the WebView settings and
     * a missing one to the install page.
     */
    protected void showWebViewError() {
        PackageManager pm = this.getPackageManager();
        if (pm.hasSystemFeature("android.software.webview")) {
            ZLogger.e("BaseActivity", "WebView Package is installed on the device but disabled");
            this.showWebViewDisabledDialog();
        } else {
            ZLogger.e("BaseActivity", "WebView Package is not installed on the device");
            this.showWebViewNotInstalledDialog();
        }

    }

    private void showWebViewDisabledDialog() {
        ZLogger.d("BaseActivity", "Showing WebView Disabled Dialog...");
        final ConfirmDialog dialog = new ConfirmDialog(this, LayoutIds.dialog_error, this.getString(StringIds.app_name));
        View.OnClickListener yesListener = (v) -> {
            ZLogger.e("BaseActivity", "WebView NotEnabled Dialog: user selected Yes to launchEnableWebViewIntent");
            dialog.dismiss();
            WebViewUtilities.openWebViewSettings();
        };
        TextView message = dialog.findViewById(ViewIds.message_text);
        message.setText(StringIds.webview_disabled);
        TextView yesButton = dialog.findViewById(ViewIds.button_yes);
        yesButton.setText(StringIds.yes);
        yesButton.setOnClickListener(yesListener);
        TextView noButton = dialog.findViewById(ViewIds.button_no);
        noButton.setText(StringIds.no);
        noButton.setOnClickListener((v) -> {
            ZLogger.e("BaseActivity", "WebView NotEnabled Dialog: user selected No to dismiss the login");
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showWebViewNotInstalledDialog() {
        ZLogger.d("BaseActivity", "Showing WebView Not Installed Dialog...");
        final ConfirmDialog dialog = new ConfirmDialog(this, LayoutIds.dialog_error, this.getString(StringIds.app_name));
        View.OnClickListener yesListener = (v) -> {
            ZLogger.e("BaseActivity", "WebView NotInstalled Dialog: user selected Yes to launchInstallWebViewIntent");
            dialog.dismiss();
            WebViewUtilities.openWebViewInstallPage();
        };
        TextView message = dialog.findViewById(ViewIds.message_text);
        message.setText(StringIds.webview_not_installed);
        TextView yesButton = dialog.findViewById(ViewIds.button_yes);
        yesButton.setText(StringIds.yes);
        yesButton.setOnClickListener(yesListener);
        TextView noButton = dialog.findViewById(ViewIds.button_no);
        noButton.setText(StringIds.no);
        noButton.setOnClickListener((v) -> {
            ZLogger.e("BaseActivity", "WebView NotInstalled Dialog: user selected No to dismiss the login");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * With stopSession, the session is cleared first. A non-empty URI is passed as intent data so
     * LoginActivity receives the token, and finish keeps back navigation from returning here.
     */
    protected void navigateToLogin(boolean stopSession, String uri) {
        if (stopSession) {
            this.clearUserSession();
        }

        ZLogger.i("BaseActivity", "callLoginActivity: " + uri);
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        if (uri != null && !uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }

        this.startActivity(intent);
        this.finish();
    }

    /**
     * The URL travels in the LaunchUrl extra, and this activity finishes.
     */
    protected void launchCustomTab(String url) {
        ZLogger.i("BaseActivity", "launchCustomTabWithUrl called");
        Intent intent = new Intent(this.getApplicationContext(), CustomTabActivity.class);
        if (url != null && !url.isEmpty()) {
            intent.putExtra("LaunchUrl", url);
        }

        this.startActivity(intent);
        this.finish();
    }

    /**
     * Hides progress, then opens AupActivity with CLEAR_TOP only when a WebView works. The data
     * gets a fixed suffix appended, and AUP_REMINDER is added only for reminders. Without a
     * WebView it shows the WebView error dialog instead.
     */
    protected void navigateToAup(String aupData, boolean isAupReminder) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (this.isWebViewAvailable()) {
            ZLogger.d("BaseActivity", "Calling AupActivity");
            Intent intent = new Intent(this, AupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("AUP_DATA_KEY", aupData + "intentDataCheck");
            if (isAupReminder) {
                intent.putExtra("AUP_REMINDER", true);
            }

            this.startActivity(intent);
            this.finish();
        } else {
            this.postProgressVisible(false);
            this.showWebViewError();
        }

    }

    /**
     * Removes the active user's notifications and closes the database, then clears the stored
     * session and the cached app info.
     */
    protected void clearUserSession() {
        ZLogger.d("BaseActivity", "ClearUserSession Called");
        this.notificationDatabase.clearNotifications(Application.getInstance().getActiveUserId());
        this.notificationDatabase.close();
        this.sessionPreferences.clearUserSession();
        AppInfoProvider.getInstance().clear();
    }

    /**
     * Copies the provider's download zip into the document URI the user picked, in 2 KB chunks, on
     * the worker thread started by onAccountPicked. Success sends EXPORT_LOG_IN_DOWNLOAD and posts
     * a banner, and any exception sends LOG_COLLECT_FAILED. Both streams are closed in finally,
     * ignoring close errors.
     */
    void copyLogsToUri(Uri copiedUri) {
        InputStream in = null;
        OutputStream out = null;

        try {
            String authString = this.getApplicationContext().getPackageName();
            String provider = "content://" + authString + ".zapp_content_provider/" + "zip_file_for_download";
            Uri uri = Uri.parse(provider);
            // Flag 1 grants read access to this package for both URIs before they are opened.
            this.grantUriPermission(this.getPackageName(), uri, 1);
            this.grantUriPermission(this.getPackageName(), copiedUri, 1);
            out = this.getApplicationContext().getContentResolver().openOutputStream(copiedUri);
            in = this.getApplicationContext().getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[2048];
            long totalRead = 0L;
            // If either stream is null the loop is skipped, totalRead stays 0 and the success
            // message is still sent.
            if (in != null && out != null) {
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    totalRead += read;
                }
            }

            ZLogger.d("BaseActivity", "number of bytes for the zip file: " + totalRead);
            Message msg = Message.obtain(this.handler, LogOperationResult.EXPORT_LOG_IN_DOWNLOAD.getCode());
            this.handler.sendMessage(msg);
            this.showBanner(this, ServiceEvent2.EXPORT_LOG_IN_DOWNLOAD, StringIds.export_log_in_download);
        } catch (FileNotFoundException e) {
            ZLogger.e("BaseActivity", "Unable to open file descriptor for zip: " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
            this.handler.sendEmptyMessage(LogOperationResult.LOG_COLLECT_FAILED.getCode());
        } catch (Exception e) {
            ZLogger.e("BaseActivity", "Error while copying content to download folder, failed : " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
            this.handler.sendEmptyMessage(LogOperationResult.LOG_COLLECT_FAILED.getCode());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

        }

    }

    /**
     * Sizes the array from File.length and fills it with a single read. It returns the array even
     * when opening failed, so a missing file yields an empty array rather than null.
     */
    private byte[] readFileBytes(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] fileBytes = null;

        try {
            File file = new File(filePath);
            fileBytes = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            int bytesRead = fileInputStream.read(fileBytes);
            if (-1 == bytesRead) {
                ZLogger.d("BaseActivity", "end of file reached");
            }
        } catch (FileNotFoundException e) {
            ZLogger.e("InstallCertDialog", "File not found. Not able to get input stream for file name: " + filePath + " : " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
        } catch (IOException e) {
            ZLogger.e("InstallCertDialog", "Exception while reading file: " + filePath + ": " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }

        }

        return fileBytes;
    }

    /**
     * Progress is hidden and the request code set on every call, but the picker starts only while
     * the launched flag is clear; onAccountPicked clears the flag when the picker returns data.
     */
    private void showAccountPicker() {
        Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder().build());
        this.postProgressVisible(false);
        this.pendingRequestCode = 10;
        if (!this.accountPickerLaunched) {
            this.accountPickerLaunched = true;
            this.activityResultLauncher.launch(intent);
        }

    }

    private boolean parsePreconfigUri(Intent intent) {
        Uri uri = Uri.parse(intent.getDataString());
        if (uri != null) {
            String value = uri.getQueryParameter("userDomain");
            ZLogger.d("BaseActivity", "userDomain is: " + value);
            String cloudName = uri.getQueryParameter("cloudName");
            ZLogger.d("BaseActivity", "cloudName is: " + cloudName);
            String deviceToken = uri.getQueryParameter("deviceToken");
            ZLogger.d("BaseActivity", "deviceToken is provided ");
            String userName = uri.getQueryParameter("userName");
            ZLogger.d("BaseActivity", "userName is: " + userName);
            this.deviceManager.setCloudName(cloudName);
            this.deviceManager.setDeviceToken(deviceToken);
            this.deviceManager.setUserDomain(value);
            this.deviceManager.setUserName(userName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pull parser over the cached file. A start tag other than configuration resets text, since
     * getText is null for start tags; a TEXT event stores the text. An end tag named userDomain,
     * cloudName, deviceToken or userName stores that text. For <userName>user1</userName> the user
     * name becomes user1, while an empty <cloudName/> stores null. Tag names match
     * case-insensitively, and unknown tags are ignored.
     */
    private boolean parseConfigXml(FileInputStream istream) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(istream, null);

            String text = null;
            // 1: END_DOCUMENT, 2: START_TAG, 3: END_TAG, 4: TEXT
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                // getName is null for text events; it is dereferenced only in the tag cases.
                String name = parser.getName();
                switch (eventType) {
                    case 2:
                        if (!name.equalsIgnoreCase("configuration")) {
                            text = parser.getText();
                        }
                        break;
                    case 3:
                        if (name.equalsIgnoreCase("userDomain")) {
                            this.deviceManager.setUserDomain(text);
                            ZLogger.d("BaseActivity", "userDomain is: " + text);
                        } else if (name.equalsIgnoreCase("cloudName")) {
                            this.deviceManager.setCloudName(text);
                            ZLogger.d("BaseActivity", "cloudName is: " + text);
                        } else if (name.equalsIgnoreCase("deviceToken")) {
                            this.deviceManager.setDeviceToken(text);
                            ZLogger.d("BaseActivity", "deviceToken is provided ");
                        } else if (name.equalsIgnoreCase("userName")) {
                            this.deviceManager.setUserName(text);
                            ZLogger.d("BaseActivity", "userName is: " + text);
                        }
                        break;
                    case 4:
                        text = parser.getText();
                }
            }

            return true;
        } catch (XmlPullParserException e) {
            ZLogger.errorWithStackTrace("BaseActivity", "XmlPullParserException while parsing Config File", e);
            return false;
        } catch (IOException e) {
            ZLogger.e("BaseActivity", "IOException while parsing Config File : " + e.getLocalizedMessage());
            Log.e("BaseActivity", "Exception: " + ExceptionFormatter.format(e));
            return false;
        }
    }

    /**
     * Assumes a dialog exists; lookForConfig calls it only while one is showing.
     */
    private void updateProgressMessage() {
        this.progressDialog.updateMessage(this.getString(StringIds.looking_for_config));
    }

    /**
     * Does nothing until all permissions are settled and no config has been found. Before login on
     * an MDM device with auto-enrollment above 0, the user name comes from the MDM value, from the
     * only device account, from a picker when there are several, or from the Android ID when there
     * are none. An enrollment already in progress only swaps the progress text. Auto-enrollment at
     * 0 or less just hides progress, and other cases go straight to preConfig.
     */
    protected void lookForConfig() {
        ZLogger.v("BaseActivity", "lookForConfig called");
        if (this.hasAllPermissions() && !this.configFound) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.runOnUiThread(() -> {
                    this.updateProgressMessage();
                });
            } else {
                this.progressDialog = DialogFactory.create(this, this.getString(StringIds.looking_for_config));
                this.postProgressVisible(true);
            }

            ZLogger.w("BaseActivity", "deviceManager.getManagedCofigEnrollAutomatically() : " + this.deviceManager.getAutoEnrollment());
            if (!this.sessionPreferences.isLogged() && Application.isMdmManaged()) {
                if (this.deviceManager.getAutoEnrollment() <= 0) {
                    this.postProgressVisible(false);
                } else {
                    String deviceId;
                    if (this.sessionPreferences.isAutoEnrollInProgress()) {
                        // The old dialog is kept in a local so the UI-thread dismiss still reaches
                        // it after the field is replaced on the next line.
                        DialogFactory previousDialog = this.progressDialog;
                        this.runOnUiThread(() -> {
                            if (previousDialog != null) {
                                previousDialog.dismiss();
                            }
                        });
                        this.progressDialog = DialogFactory.create(this, this.getString(StringIds.enrollment_in_progress));
                        this.postProgressVisible(true);
                    } else if (!this.deviceManager.getUserName().isEmpty()) {
                        deviceId = this.deviceManager.getUserName();
                        ZLogger.e("BaseActivity", "Account is already provided by MDM parameter for enrollment " + deviceId);
                        this.loginWithAccount(deviceId, true);
                    } else {
                        ZLogger.d("BaseActivity", "Look for user from google or app restriction");
                        AccountManager accountManager = AccountManager.get(this.getApplicationContext());
                        Account[] listOfAccounts = accountManager.getAccounts();
                        ZLogger.d("BaseActivity", "Total accounts fetched : " + listOfAccounts.length);
                        if (listOfAccounts.length > 1) {
                            ZLogger.w("BaseActivity", "Multiple google account for selection");
                            this.showAccountPicker();
                        } else if (listOfAccounts.length == 1) {
                            ZLogger.e("BaseActivity", "Single google account for selection : " + listOfAccounts[0].name);
                            String userName = listOfAccounts[0].name.split("@")[0];
                            if (userName != null) {
                                this.loginWithAccount(userName, false);
                            }
                        } else {
                            deviceId = DeviceInfoRetriever.getInstance().getAndroidId();
                            // A null Android ID leaves everything as it is, with the progress
                            // dialog still showing.
                            if (deviceId != null) {
                                this.deviceManager.setUserName(deviceId);
                                ZLogger.e("BaseActivity", "No account provided for the user, using android ID as username");
                                this.preConfig();
                            }
                        }
                    }

                }
            } else {
                this.preConfig();
            }
        }
    }

    private void preConfig() {
        ZLogger.v("BaseActivity", "preConfig called");
        if (this.deviceManager != null && Application.isMdmManaged() && this.deviceManager.getUserName() != null && !this.deviceManager.getUserName().isEmpty()) {
            ZLogger.d("BaseActivity", this.deviceManager.getUserDomain() + "username " + this.deviceManager.getUserName());
            this.sessionPreferences.setUserNameAndEmail(this.deviceManager.getUserName(), this.deviceManager.getUserName() + "@" + this.deviceManager.getUserDomain());
            this.configFound = true;
            this.onConfigApplied(this.sessionPreferences.getUserObject().buildMobileHostName(this.deviceManager.getCloudName()));
        } else if (this.launchIntent != null && this.launchIntent.getDataString() != null && this.launchIntent.getDataString().startsWith("zsa://") && !this.launchIntent.getDataString().startsWith("zsa://token")) {
            ZLogger.d("BaseActivity", "checking pre config url");
            this.loadPreconfigUrl(this.launchIntent);
        } else {
            ZLogger.d("BaseActivity", "checking config file");
            this.loadConfigFromCache();
        }

    }

    /**
     * Stores the chosen user name, shows it in a toast unless it is the Android ID, and runs
     * preConfig. It then sets progress visibility: shown for MDM and picker names, hidden for a
     * single device account.
     */
    private void loginWithAccount(String userId, boolean isUserNeedToAppear) {
        this.deviceManager.setUserName(userId);
        ZLogger.d("BaseActivity", "Selected username: " + userId);
        if (!userId.equals(DeviceInfoRetriever.getInstance().getAndroidId())) {
            ToastUtils.showLongToast("BaseActivity", "Google account used : " + userId);
        }

        this.preConfig();
        this.postProgressVisible(isUserNeedToAppear);
    }

    /**
     * Receives every launcher result and branches on pendingRequestCode. For 10, the account name
     * comes from the authAccount extra and its part before @ is used. For 11 with RESULT_OK (-1),
     * the chosen document URI is copied on a new thread. Results without data skip both. The code
     * is always reset to 0 and checkDeviceAllowed runs again, so permissions granted in settings
     * close the permission dialog.
     */
    protected void onAccountPicked(ActivityResult result) {
        if (result != null && result.getData() != null) {
            if (this.pendingRequestCode == 10) {
                this.accountPickerLaunched = false;
                ZLogger.i("BaseActivity", " Account picked");
                if (!result.getData().hasExtra("authAccount")) {
                    ZLogger.d("BaseActivity", "result data does not have account");
                    return;
                }

                String authAccount = result.getData().getStringExtra("authAccount");
                if (authAccount == null) {
                    ZLogger.d("BaseActivity", "Selected Account: null");
                    return;
                }

                ZLogger.d("BaseActivity", "Selected account: " + authAccount);
                this.loginWithAccount(authAccount.split("@")[0], true);
            } else if (this.pendingRequestCode == 11 && result.getResultCode() == -1) {
                Uri uri = result.getData().getData();
                (new Thread(() -> this.handleExportUri(uri))).start();
                ZLogger.d("BaseActivity", "Uri found is : " + uri);
            } else {
                ZLogger.d("BaseActivity", "There some result without any success, request code " + this.pendingRequestCode);
            }
        }

        this.pendingRequestCode = 0;
        this.checkDeviceAllowed();
    }

    protected String buildAuthUrl() {
        ApplicationInfoObject appinfoObj = AppInfoProvider.getInstance().getApplicationInfo();
        UserObject userObj = this.sessionPreferences.getUserObject();
        String domain = userObj.getLoginName().split("@")[1];
        String url = appinfoObj.zpnObject.getZpnAuthRedirect() + "?" + "domain=" + domain + "&redrurl=" + this.getRedirectUrl() + "&code_challenge=" + this.deviceManager.getPkceCodeChallenge() + "&code_challenge_method=S256";
        return url;
    }

    /**
     * Static class holding a weak reference, so the pending-intent callback does not keep a
     * finished activity alive; if the activity is gone, the token is dropped with a log line.
     */
    private static class CustomTabCloseListener implements PendingIntent.OnFinished {
        private final WeakReference<BaseActivity> activityRef;
        private final String tokenUrl;

        public CustomTabCloseListener(BaseActivity activity, String tokenUrl) {
            this.activityRef = new WeakReference<>(activity);
            this.tokenUrl = tokenUrl;
        }

        @Override
        public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                ZLogger.d("BaseActivity", "closeCustomTabActivity: onSendFinished");
                activity.handleToken(this.tokenUrl);
            } else {
                ZLogger.d("BaseActivity", "BaseActivity reference is null. Possible memory cleanup.");
            }

        }
    }

    /**
     * Runs on the main looper and holds the activity weakly. Export and config results get toasts,
     * with texts from the activity or from the application context once it is gone. Any other code
     * goes to showCodeMessage while the activity exists, and lastMessage keeps the last toast
     * text.
     */
    protected static class MessageHandler extends Handler {
        String lastMessage;
        private WeakReference<BaseActivity> activityRef;

        public MessageHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        public BaseActivity getActivity() {
            return this.activityRef != null ? this.activityRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            String displayMessage = null;
            BaseActivity activity = this.getActivity();
            Context ctx = activity != null ? activity : Application.getAppContext();
            switch (LogOperationResult.fromCode(msg.what)) {
                case EXPORT_LOG_ERROR:
                    if (activity != null) {
                        activity.postProgressVisible(false);
                    }

                    this.lastMessage = ctx.getString(StringIds.export_log_error);
                    displayMessage = this.lastMessage;
                    ToastUtils.showShortToast("BaseActivity", displayMessage);
                    return;
                case EXPORT_LOG_NOT_SUPPORTED_APP_ERROR:
                    if (activity != null) {
                        activity.showNoAppSupportDialog((String) msg.obj);
                    }

                    return;
                case MISSING_MANDATORY_FIELD:
                    // The missing_fields extra, when present, is formatted into the message;
                    // without it a generic text is shown.
                    this.lastMessage = msg.getData().getString("missing_fields");
                    if (this.lastMessage == null) {
                        this.lastMessage = ctx.getString(StringIds.missing_mandatory_fields);
                    } else {
                        this.lastMessage = String.format(ctx.getString(StringIds.missing_mandatory_fields_format), this.lastMessage);
                    }

                    displayMessage = this.lastMessage;
                    ToastUtils.showShortToast("BaseActivity", displayMessage);
                    return;
                case EXPORT_LOG_IN_DOWNLOAD:
                    this.lastMessage = ctx.getString(StringIds.export_log_in_download);
                    displayMessage = this.lastMessage;
                    ToastUtils.showShortToast("BaseActivity", displayMessage);
                    return;
                case ZDX_DATA_CLEARED:
                    this.lastMessage = ctx.getString(StringIds.zdx_data_cleared);
                    displayMessage = this.lastMessage;
                    ToastUtils.showShortToast("BaseActivity", displayMessage);
                    return;
                case ZDX_DATA_CLEAR_FAILED:
                    this.lastMessage = ctx.getString(StringIds.zdx_data_clear_failed);
                    displayMessage = this.lastMessage;
                    ToastUtils.showShortToast("BaseActivity", displayMessage);
                    return;
            }

            // Reached for codes without a case above, such as LOG_MODE_CHANGED_SUCCESS or
            // LOG_COLLECT_FAILED.
            if (activity != null) {
                activity.showCodeMessage(msg.what);
            }

        }
    }
}
