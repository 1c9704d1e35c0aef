/*
 * WebViewClient for login pages that answers client-certificate requests and adjusts some
 * navigations. A certificate request opens the system KeyChain chooser, and the chosen alias is
 * loaded on a new thread that hands the private key and chain to the request. A dismissed chooser
 * cancels the request instead. market: links are sent to another app, Google account pages get a
 * user agent without the WebView markers, and the cache is cleared after every page load.
 */
package com.landeto.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

public class SamlWebViewClient extends WebViewClient {
    private static final String logTag = "com.landeto.activities.g";

    /**
     * Hosts the KeyChain chooser and serves as the context for loading the chosen key.
     */
    private final Activity activity;

    SamlWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * KeyChain.getPrivateKey and getCertificateChain block and must not run on the main thread, so
     * this runs on its own thread. On either exception the request is ignored, and the connection
     * goes on without a certificate.
     */
    private static void proceedWithCertificate(Context context, String alias, ClientCertRequest request) {
        try {
            final PrivateKey privateKey = KeyChain.getPrivateKey(context, alias);
            final X509Certificate[] certificateChain = KeyChain.getCertificateChain(context, alias);

            request.proceed(privateKey, certificateChain);
        } catch (InterruptedException ie) {
            request.ignore();
            ZLogger.e(logTag, "Interrupted Exception " + ie.getLocalizedMessage());
            Log.e(logTag, "Exception: " + ExceptionFormatter.format(ie));
        } catch (KeyChainException ke) {
            ZLogger.e(logTag, " Error in (KeyChainLookup:run): " + ke.getLocalizedMessage());
            Log.e(logTag, "Exception: " + ExceptionFormatter.format(ke));
            request.ignore();
        }
    }

    private void onCertificateAliasChosen(ClientCertRequest request, String alias) {
        // A null alias means no key was chosen, so the request is cancelled.
        if (alias == null) {
            request.cancel();
            return;
        }
        this.loadCertificateAsync(activity, request, alias);
    }

    public void loadCertificateAsync(final Context context, final ClientCertRequest request, final String alias) {
        new Thread(() -> proceedWithCertificate(context, alias, request)).start();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrlOverride(view, request.getUrl().toString());
    }

    protected boolean handleUrlOverride(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // requireNonNull throws for a URL with no scheme.
        if (Objects.requireNonNull(scheme).equalsIgnoreCase("market")) {
            ZLogger.i(logTag, "Got the play store URL we need to open it in playstore");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                Context context = view.getContext();
                Activity activity = (Activity) context;
                activity.startActivity(intent); // open play store url in playstore app
                return false;
            } catch (ActivityNotFoundException activityNotFoundException) {
                ZLogger.errorWithStackTrace(logTag, "ActivityNotFoundException launching google play URL during SAML Login", activityNotFoundException);
                // Returning true stops the WebView from loading the market: URL itself when no app
                // can open it.
                return true;
            }
        }
        // For Google account pages the 'Version/x.y ' token and the '; wv' marker are removed from
        // the user agent. The new string stays set on this WebView for later pages.
        if (url.contains("accounts.google.com")) {
            try {
                WebSettings webSettings = view.getSettings();
                String userAgent = webSettings
                        .getUserAgentString()
                        .replaceAll("Version/[.0-9]* ",
                                ""
                        );
                webSettings.setUserAgentString(userAgent.replace("; wv", ""));
            } catch (Exception err) {
                ZLogger.e(logTag, "Failed to modify user-agent: " + err.getLocalizedMessage());
                Log.e(logTag, "Exception: " + ExceptionFormatter.format(err));
            }
        }
        return false;
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Key types, principals, host and port narrow the chooser to what the server asked for;
        // the final null means no alias is preselected.
        KeyChain.choosePrivateKeyAlias(activity,
                alias -> onCertificateAliasChosen(request, alias),
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getHost(),
                request.getPort(),
                null
        );
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // clearCache(true) removes disk files as well as the in-memory cache.
        view.clearCache(true);
    }
}
