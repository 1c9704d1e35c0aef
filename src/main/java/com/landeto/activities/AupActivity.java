/*
 * Shows HTML text passed under AUP_DATA_KEY in a WebView and records the user's answer. onCreate
 * checks the extras, strips a trailing marker, wraps the text in HTML coloured for the current
 * night mode and loads it; any missing or unmarked payload hands off to navigateToLogin(true,
 * null). Accepting stores the time and opens LoginActivity, or MainActivity when the AUP_REMINDER
 * extra is set. A reminder also hides the decline button, so decline leads to navigateToLogin only
 * on the non-reminder screen.
 */
package com.landeto.activities;

import app.devicemanager.SessionPreferences;

import app.dns.WebViewUtilities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.landeto.Logger.ZLogger;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.dialogs.DialogFactory;

import java.nio.charset.StandardCharsets;

public class AupActivity extends BaseNavDrawerActivity {
    private final String TAG2 = AupActivity.class.getSimpleName();

    /**
     * Stores the acceptance time in epoch milliseconds, then starts the next screen with CLEAR_TOP
     * and isAupAccepted=true, and finishes so that back does not return here.
     */
    private void onAupAccepted(boolean isAupReminder, View view) {
        ZLogger.d(TAG2, "AUP Accepted");
        SessionPreferences.getInstance().setLastAupTime(System.currentTimeMillis());
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        if (isAupReminder) {
            loginIntent = new Intent(getApplicationContext(), MainActivity.class);
        }
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("isAupAccepted", true);
        startActivity(loginIntent);
        finish();
    }

    private void onAupDeclined(View view) {
        ZLogger.d(TAG2, "AUP Declined, Calling LoginActivity and clearing session");
        navigateToLogin(true, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(TAG2, "onCreate called");
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ZLogger.d(TAG2,"extras are null, Calling LoginActivity and clearing session");
            navigateToLogin(true, null);
            return;
        }
        String aupData = extras.getString("AUP_DATA_KEY");
        boolean isAupReminder = extras.getBoolean("AUP_REMINDER");
        if (aupData == null) {
            ZLogger.d(TAG2,"aupdata is null, Calling LoginActivity and clearing session");
            navigateToLogin(true, null);
            return;
        }
        if (!aupData.contains("intentDataCheck")){
            ZLogger.d(TAG2,"Calling LoginActivity and clearing session");
            navigateToLogin(true, null);
            return;
        }
        // The payload must contain the 15-character marker intentDataCheck, and the last 15
        // characters are dropped, so "<p>x</p>intentDataCheck" becomes "<p>x</p>".
        aupData = aupData.substring(0, aupData.length() - 15);

        // The screen is inflated into the base class's contentContainer, so the drawer and toolbar
        // from BaseNavDrawerActivity stay around it.
        getLayoutInflater().inflate(LayoutIds.activity_aup, contentContainer);
        hideCloudNameEntry();

        WebView webView = findViewById(ViewIds.aup_web_view);
        Button acceptButton = findViewById(ViewIds.aup_accept_button);
        Button declineButton = findViewById(ViewIds.aup_decline_button);
        if (isAupReminder) {
            acceptButton.setText(StringIds.aup_reminder_button);
            declineButton.setVisibility(View.GONE);
        } else {
            progressDialog = DialogFactory.createProgressDialog(this, getString(StringIds.progress_dialog_message));
        }
        acceptButton.setOnClickListener(v -> onAupAccepted(isAupReminder, v));
        declineButton.setOnClickListener(v -> onAupDeclined(v));
        webView.setBackgroundColor(getResources().getColor(ColorIds.aup_web_view_background, getTheme()));
        // Masking uiMode keeps only the night bits; night mode gets white body text and every
        // other value black, so the text contrasts with the themed background.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES){
            aupData = "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + aupData + "</body></html>";
        } else{
            aupData = "<html><head><style type=\"text/css\">body{color: #000;}</style></head><body>" + aupData + "</body></html>";
        }
        // The HTML is Base64 encoded and loaded with the base64 encoding, so characters such as #
        // and % in the markup are not read as URL syntax.
        webView.loadData(Base64.encodeToString(aupData.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
    }

    @Override
    protected void onDestroy() {
        ZLogger.d(TAG2, "onDestroy called");
        if(progressDialog!= null){
            if(progressDialog.isShowing() == true){
                progressDialog.dismiss();
            }
            else{
                progressDialog.cancel();
            }
        }
        // When onCreate returned early, the AUP layout was never inflated, so this lookup yields
        // null.
        WebViewUtilities.clearWebView(findViewById(ViewIds.aup_web_view));
        super.onDestroy();
    }
}
