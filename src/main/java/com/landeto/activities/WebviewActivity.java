/*
 * Shows a fixed help page in a WebView on a screen with a toolbar and an up button. The page loads
 * through SamlWebViewClient, so its certificate, market link, user agent and cache handling apply
 * here too.
 */
package com.landeto.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.Logger.ZLogger;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import java.util.Objects;

public class WebviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("WebviewActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_webview);
        this.setSupportActionBar(this.findViewById(ViewIds.toolbar));

        //ActionBar
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        final WebView webView = this.findViewById(ViewIds.web_view);

        // The client is set before loadUrl so the first navigation already goes through it.
        webView.setWebViewClient(new SamlWebViewClient(this));
        webView.loadUrl("https://help.vendor.example/documentation-knowledgebase/forwarding-your-traffic/client-app");
    }
}
