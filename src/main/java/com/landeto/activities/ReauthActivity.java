package com.landeto.activities;

import app.constants.ServiceEvent2;
import app.constants.ServiceType;
import app.constants.CaptureAction;

import app.devicemanager.OneIdManager;
import app.devicemanager.AppNotificationManager;

import callbacks.ResponseCallback;

import app.dns.CertificateValidator;
import app.dns.WebViewUtilities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.OneIdDataObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.ZpnObject;

import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.resourceids.LayoutIds;

import tunnel.TunnelIntManager;
import tunnel.CaptureCommand;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.dialogs.DialogFactory;

import app.appinfo.AppInfoProvider;

import network.ServerRequest;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Overrides the base activity's navigateToMain, completeLogin and onErrorDismissed hooks, and adds
 * the WebView and redirect handling used for re-authentication.
 */
public class ReauthActivity extends BaseNavDrawerActivity {

    /**
     * Checks the certificate's validity window against currentDate, treating a missing bound as
     * open. A not-before date later than now gives false. A not-after date equal to now compares
     * as 0 and still counts as valid, so the end is inclusive. If both dates are null the result
     * is true.
     */
    private boolean isCertificateValid(SslCertificate sslCert, Date currentDate) {
        if (sslCert.getValidNotBeforeDate() != null) {
            if ( sslCert.getValidNotBeforeDate().compareTo(currentDate) > 0) {
                return false;
            }
        }
        if (sslCert.getValidNotAfterDate() != null) {
            return sslCert.getValidNotAfterDate().compareTo(currentDate) >= 0;
        }

        return true;
    }

    /**
     * The issuer's name can be copied into any certificate, so the certificate must also verify
     * against a CA installed on the device.
     */
    private static boolean isSignedByInstalledCa(SslCertificate sslCert) {
        // The saved-state bundle carries the certificate's encoded bytes under "x509-certificate".
        // They are Base64-encoded without line breaks for parseCertificate. If either the bytes or
        // the parsed certificate is null, the method returns false.
        byte[] encoded = SslCertificate.saveState(sslCert).getByteArray("x509-certificate");
        X509Certificate certificate = encoded == null ? null
                : CertificateValidator.parseCertificate(Base64.encodeToString(encoded, Base64.NO_WRAP));
        return certificate != null && CertificateValidator.verifyCertificateSignature(certificate);
    }

    private void handleReauthResponse(ServerResponseObject serverResponseObject) {
        // Hides the progress dialog before branching, so every outcome, including an unhandled
        // error code, leaves it hidden.
        postProgressVisible(false);
        if (serverResponseObject.isSuccess()) {
            // A success resets the retry counter that the 3049 branch reads, so a later 3049 gets
            // its one browser retry again.
            Application.setZpnRetryCount(0);
            ZpnObject zpnObject = AppInfoProvider.getInstance().getApplicationInfo().zpnObject;
            // A full registration runs when no signed certificate is stored (null or empty) or the
            // session flags that re-registration is needed. Otherwise only the existing session is
            // refreshed through onReauthSuccess.
            if (zpnObject.getZpnSignedCert() == null || zpnObject.getZpnSignedCert().isEmpty() || sessionManager.isZpaRegisterRequired()) {
                ZLogger.i(ReauthActivity.class.getSimpleName(), "ZPA re-registration");
                registerDevice(ServiceType.ZPA);
            } else {
                ZLogger.i(ReauthActivity.class.getSimpleName(), "ZPA Reauthentication");
                onReauthSuccess();
            }
        } else {
            ZLogger.d(ReauthActivity.class.getSimpleName(), "zpaUrlRedirect failed with errorCode: " + serverResponseObject.getErrorCode());
            // Each listed error code gets its own dialog. Any other code is only logged, and the
            // activity stays open with nothing shown.
            switch (serverResponseObject.getErrorCode()) {
                case 40001: {
                    showErrorDialogSafely(40001, getResources().getString(StringIds.zpa_error_40001_message));
                    break;
                }
                case 42000: {
                    showErrorWithDetailSafely(42000, getResources().getString(StringIds.zpa_error_42000_title),
                            getResources().getString(StringIds.zpa_error_42000_message));
                    break;
                }
                case 9999 : {
                    // For this code the dialog shows the server's own error text instead of a
                    // string resource.
                    showErrorDialogSafely(9999, serverResponseObject.getErrorMessage());
                    break;
                }
                case 3049: {
                    // Retries through the browser at most once. The counter must be 0, and it is
                    // set to 1 before the tab opens and the activity finishes. A first 3049
                    // launches the tab; a second 3049 finds the counter at 1 and shows nothing.
                    if (settings.isBrowserAuthEnabled() && isBrowserInstalled() &&
                            Application.getZpnRetryCount() == 0) {
                        Application.setZpnRetryCount(1);
                        launchCustomTab(buildAuthUrl());
                        finish();
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showSamlPage(String samlUrl, ServiceType serviceType) {
        ZLogger.d(ReauthActivity.class.getSimpleName(), "Showing SamlLayout for samlUrl : " + samlUrl);
        // Removes all WebView cookies and flushes them before loading, so the sign-in page starts
        // with no earlier session.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebView webView = findViewById(ViewIds.saml_web_view);

        // Allow algorithmic darkening of the page when the device is in night mode and the webview supports it
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING) && (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Consumes long clicks by returning true, so the WebView's default long-press behaviour
        // does not run.
        webView.setOnLongClickListener(view -> true);
        webView.setHapticFeedbackEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(samlUrl);
        // Adds SSL error handling, redirect interception and username autofill on top of
        // SamlWebViewClient, which is built with this activity.
        webView.setWebViewClient(new SamlWebViewClient(this) {

            // Used as an empty sink for the evaluateJavascript result, which the autofill does not
            // need.
            private static void ignoreJsResult(String ignored) {}

            @Override
            @SuppressLint("WebViewClientOnReceivedSslError")
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                int errorType = error.getPrimaryError();

                // Only an untrusted-certificate error can be accepted. It proceeds when the
                // issuer's common name contains one of two configured issuer strings, the dates
                // are valid and the signature checks against an installed CA. Every other case
                // cancels and shows the SSL error dialog with code 0.
                if (errorType == SslError.SSL_UNTRUSTED) {
                    // Reads the issuer's common name, which the containment test below compares
                    // against the two configured issuer strings.
                    String currentCertificate = error.getCertificate().getIssuedBy().getCName();
                    Date currentDate = new Date();

                    SslCertificate sslCert = error.getCertificate();
                    ZLogger.d(ReauthActivity.class.getSimpleName(),
                            "onReceivedSslError SslError.SSL_UNTRUSTED certificate: "+currentCertificate+" checkValidity:"+isCertificateValid(sslCert,currentDate));

                    if (currentCertificate.contains(view.getContext().getString(StringIds.trusted_issuer_name))
                            || currentCertificate.contains(view.getContext().getString(StringIds.trusted_issuer_name_alt))) {

                        if (isCertificateValid(sslCert,currentDate) && isSignedByInstalledCa(sslCert)) {
                            handler.proceed();
                            return;
                        }
                    }
                    handler.cancel();
                    showErrorDialogSafely(0, getString(StringIds.ssl_error_message));
                } else {
                    // Cancel the connection if there are other SSL errors
                    handler.cancel();
                    showErrorDialogSafely(0, getString(StringIds.ssl_error_message));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the URL. The OneId redirect is
                // tested first, by prefix. Then any URL containing getRedirectUrl() is
                // intercepted. With ServiceType.UNKNOWN, which the OneId path passes, such a URL
                // is swallowed and only logged.
                String samlUrl = request.getUrl().toString();
                OneIdDataObject oneIdDataObject = AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject;
                if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                    String redirectUrl = oneIdDataObject.getRedirectUrl();
                    if (redirectUrl != null && samlUrl.startsWith(redirectUrl)) {
                        OneIdManager.getInstance().handleAuthRedirect(samlUrl, true, ReauthActivity.this);
                        return true;
                    }
                }

                if (samlUrl.contains(getRedirectUrl())) {
                    if (serviceType == ServiceType.ZPA) {
                        redirectToZpa(samlUrl, settings.getCloudName(), settings.getUserDomain());
                    } else {
                        ZLogger.d(ReauthActivity.class.getSimpleName(),
                                "Received serviceType other than ZPA");
                    }
                    return true;
                }
                ZLogger.d(ReauthActivity.class.getSimpleName(), "URl doesn't contain RedirectUrl");
                // Returning false lets the WebView load every other URL normally.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide progress dialog when page finished loading
                super.onPageFinished(view, url);
                // Runs after each finished page load, not just the first, so the autofill script
                // is injected into every page while the company flag is set.
                postProgressVisible(false);
                ZLogger.d(ReauthActivity.class.getSimpleName(), " onPageFinished");
                if (AppInfoProvider.getInstance().getApplicationInfo().companyObject.isAutofillIDPUsername()) {
                    ZLogger.d(ReauthActivity.class.getSimpleName(), "Auto-fill IDP Username");
                    String username = buildUsernameAutofillScript();
                    webView.evaluateJavascript(username, s -> {
                        ignoreJsResult(s);
                    });
                }
            }

        });
    }

    private void redirectToZpa(String samlUrl, String cloudName, String userDomainInput) {
        // Sends the redirect URL, cloud name and user domain to the server. A result goes to
        // handleReauthResponse. An error hides the progress dialog and shows the generic error
        // dialog with code 0. onStart does nothing.
        ZLogger.d(ReauthActivity.class.getSimpleName(), "zpaUrlRedirect called!");
        ResponseCallback<ServerResponseObject> serverResponseObjectResponseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(ServerResponseObject result) {
                handleReauthResponse(result);
            }

            @Override
            public void onError(Throwable e) {
                ZLogger.e(ReauthActivity.class.getSimpleName(), "Error Occurred while zpaUrlRedirect : " + e.getLocalizedMessage());
                Log.e(ReauthActivity.class.getSimpleName(), "Exception: "+ ExceptionFormatter.format(e));
                postProgressVisible(false);
                showErrorDialogSafely(0, getString(StringIds.GENERIC_ERROR));
            }
        };

        ServerRequest runnable = new ServerRequest(serverResponseObjectResponseCallback);
        // Stores the request's returned disposable in the disposables collection shared with the
        // base class.
        disposables.add(runnable.zpaRedirect(samlUrl, cloudName, userDomainInput));
    }

    @Override
    protected void navigateToMain() {
        // The tag is nested in a Bundle stored under the extra "OPTION_TAG", not set as a
        // top-level extra. completeLogin and onReauthSuccess build the same structure.
        Intent anIntent = new Intent(this, MainActivity.class);
        Bundle optionBundle = new Bundle();
        optionBundle.putInt("OPTION_TAG", StringIds.option_tag_main);
        anIntent.putExtra("OPTION_TAG", optionBundle);
        NavUtils.navigateUpTo(this, anIntent);
    }

    @Override
    protected void completeLogin() {
        // Clears the re-registration flag once registration succeeds, so the next successful
        // response at handleReauthResponse does not register again unless a stored certificate is
        // missing.
        if (sessionManager.isZpaRegisterRequired()) {
            sessionManager.setZpaRegisterRequired(false);
            ZLogger.i(ReauthActivity.class.getSimpleName(), "Re-register ZPA SUCCESS");
        }
        Intent intent = new Intent(ReauthActivity.this, MainActivity.class);
        Bundle optionBundle = new Bundle();
        optionBundle.putInt("OPTION_TAG", StringIds.option_tag_main);
        // Only this path adds the status key set to 1 next to the option tag.
        optionBundle.putInt(getString(StringIds.status_key), 1);
        intent.putExtra("OPTION_TAG", optionBundle);
        // With browser auth enabled, the in-progress flag is cleared and MainActivity is started.
        // Otherwise the activity navigates up to it. It finishes in both cases.
        if (settings.isBrowserAuthEnabled()) {
            settings.setBrowserAuthInProgress(false);
            startActivity(intent);
        } else {
            NavUtils.navigateUpTo(ReauthActivity.this, intent);
        }
        finish();
    }

    @Override
    protected void onErrorDismissed() {
        ZLogger.d(ReauthActivity.class.getSimpleName(), "errorDialogDismissed");
        // Treats dismissing an error dialog as a back press. That runs the callback registered in
        // onCreate, which clears the WebView and finishes.
        getOnBackPressedDispatcher().onBackPressed();
    }

    protected void onReauthSuccess() {
        // Posts the success notification and queues the UPDATE_ZPA_SAML command on the tunnel
        // executor. MainActivity is started only when browser auth is enabled; otherwise the
        // activity just finishes.
        ZLogger.i(ReauthActivity.class.getSimpleName(), "REAUTH SUCCESS");
        CaptureCommand updateSamlTokenCommand = new CaptureCommand(CaptureAction.UPDATE_ZPA_SAML);
        AppNotificationManager appNotificationManager = new AppNotificationManager(this, ServiceEvent2.ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS, getString(StringIds.zpa_authentication_success));
        appNotificationManager.handleEvent();
        TunnelIntManager.runOnExecutor(updateSamlTokenCommand);
        Intent intent = new Intent(ReauthActivity.this, MainActivity.class);
        Bundle optionBundle = new Bundle();
        optionBundle.putInt("OPTION_TAG", StringIds.option_tag_main);
        intent.putExtra("OPTION_TAG", optionBundle);
        if (settings.isBrowserAuthEnabled()) {
            settings.setBrowserAuthInProgress(false);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(ReauthActivity.class.getSimpleName(), "onCreate called");
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and WebView lookups, or findViewById finds
        // nothing.
        setContentView(LayoutIds.activity_reauth);
        Toolbar t0 = findViewById(ViewIds.toolbar);
        setSupportActionBar(t0);
        hideCloudNameEntry();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            ZLogger.e(ReauthActivity.class.getSimpleName(), "getSupportActionBar() is null");
        }
        // The callback is enabled from the start, so Back always clears the WebView and finishes
        // rather than stepping back through web history.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ZLogger.d(ReauthActivity.class.getSimpleName(), "handling onBackPress!");
                WebViewUtilities.clearWebView(findViewById(ViewIds.saml_web_view));
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
        launchIntent = getIntent();
        if ((launchIntent != null && launchIntent.getData() != null)) {
            ZLogger.i(ReauthActivity.class.getSimpleName(), "Received intent");
                String urlString = getIntent().getDataString();
                if (urlString != null && urlString.startsWith("zsa://")) {
                    progressDialog = DialogFactory.createProgressDialog(this,
                            getString(StringIds.progress_message));
                    postProgressVisible(true);
                    OneIdDataObject oneIdDataObject = appInfo.oneIdDataObject;
                    if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                        OneIdManager.getInstance().handleAuthRedirect(urlString, true, this);
                    } else {
                        redirectToZpa(urlString, settings.getCloudName(), settings.getUserDomain());
                    }
                    settings.setBrowserAuthInProgress(false);
                }
        } else {
            try {
                // The auth URL is built before the success-extra check, so an exception from
                // buildAuthUrl reaches the catch below even when the extra is present, and
                // onReauthSuccess is then skipped.
                String authUrl = buildAuthUrl();
                if (launchIntent != null && launchIntent.hasExtra("zpa_reauth_success")) {
                    onReauthSuccess();
                } else {
                    OneIdDataObject oneIdDataObject = appInfo.oneIdDataObject;
                    if (oneIdDataObject != null && oneIdDataObject.isOneIdEnabled()) {
                        // On the OneId path the page is shown with ServiceType.UNKNOWN. Its
                        // redirects are therefore handled only by the OneIdManager prefix check in
                        // shouldOverrideUrlLoading.
                        OneIdManager.getInstance().prepareAuthUrl(true);
                        // The browser tab is used only when browser auth is enabled and a browser
                        // is installed. The activity then finishes at once, and the WebView is
                        // never used.
                        if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
                            launchCustomTab(appInfo.oneIdDataObject.getAuthUrl());
                            finish();
                        } else {
                            showSamlPage(appInfo.oneIdDataObject.getAuthUrl(), ServiceType.UNKNOWN);
                        }
                    } else {
                        if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
                            launchCustomTab(authUrl);
                            finish();
                        } else {
                            showSamlPage(authUrl, ServiceType.ZPA);
                        }
                    }
                }
            } catch (Exception e) {
                ZLogger.e(ReauthActivity.class.getSimpleName(), "Exception while opening Reauthentication page: " + e.getLocalizedMessage());
                Log.e(ReauthActivity.class.getSimpleName(), "Exception: "+ExceptionFormatter.format(e));
                // Any exception while building the URL or opening the page ends in this
                // fixed-message dialog with code 0.
                showErrorDialogSafely(0, "Failed to open Reauthentication page.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(ReauthActivity.class.getSimpleName(), "onDestroy called!");
        // Dismisses the progress dialog if it is showing and cancels it otherwise. The WebView is
        // cleared before super.onDestroy.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }else{
                progressDialog.cancel();
            }
        }
        WebViewUtilities.clearWebView(findViewById(ViewIds.saml_web_view));
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZLogger.d(ReauthActivity.class.getSimpleName(), "onNewIntent");
        if (intent != null && intent.hasExtra("zpa_reauth_success")) {
            onReauthSuccess();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the toolbar home item to navigateToMain, even though onCreate hides the up
        // affordance.
        if(item.getItemId() == android.R.id.home) {
            ZLogger.d(ReauthActivity.class.getSimpleName(), "Home selected, Navigating to Main Activity");
            navigateToMain();
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

}
