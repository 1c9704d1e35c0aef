/*
 * WebView client for the main tab of the license dialog: it keeps link navigation inside the
 * WebView and, when a page finishes, hides the loading view and shows the WebView it was built
 * with.
 */
package com.landeto.activities;

import android.app.Activity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.landeto.Logger.ZLogger;

class LicenseWebViewClient extends SamlWebViewClient {
    final BaseActivity owner;
    final View loadingView;
    final WebView webView;

    LicenseWebViewClient(BaseActivity baseActivity, Activity activity, View view, WebView webView) {
        super(activity);
        this.owner = baseActivity;
        this.loadingView = view;
        this.webView = webView;
    }

    /**
     * The superclass handles the finish first; only then is the WebView swapped in for the loading
     * view.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        ZLogger.d("BaseActivity", "showLicenses: webView: ZCC License page has finished loading..");
        super.onPageFinished(view, url);
        this.loadingView.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        ZLogger.d("BaseActivity", "showLicenses: webView: loading ZCC License page url as usual");
        return false;
    }
}
