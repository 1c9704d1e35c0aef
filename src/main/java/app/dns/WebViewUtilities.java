/*
 * Tears down WebView instances and sends the user to the system WebView package's settings page or
 * its store listing. The two launchers start activities from the application context, so they add
 * FLAG_ACTIVITY_NEW_TASK. They log rather than throw when no activity can handle the intent.
 */
package app.dns;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import app.util.ExceptionFormatter;

/**
 * Class for common WebView related utilities
 */
public class WebViewUtilities {
   private static final String TAG = "WebViewUtilities";

   /** Clear WebView */
   public static void clearWebView(View webView) {
      ZLogger.d(TAG, "clearWebView called");
      // Null or non-WebView views fail this check and are left alone.
      if (webView instanceof WebView) {
         WebView _webView = (WebView) webView;
         // The view is detached from its parent first, since a WebView should be out of the view
         // hierarchy before destroy.
         if (_webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) _webView.getParent()).removeView(_webView);
         }
         try {
            _webView.removeAllViews();
            _webView.setWebChromeClient(null);
            _webView.clearHistory();
            // Passing true also removes the disk cache, not only the in-memory one.
            _webView.clearCache(true);
            // The WebView must not be used after destroy, so the cleanup calls above have to run
            // first while the instance is still live.
            _webView.destroy();
         } catch (Exception ex) {
            ZLogger.w(TAG, "Exception while clearWebView:" + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
         }
      }
   }

   /** Open WebView Settings */
   public static void openWebViewSettings() {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", "com.google.android.webview", null));
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
         ZLogger.e(TAG, "Opening Android WebView in Settings app");
         Application.getAppContext().startActivity(intent);
      } catch (ActivityNotFoundException e) {
         ZLogger.e(TAG, "Error opening Android WebView in Settings app: " + e.getMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
      }
   }

   /** Open WebView Install Page */
   public static void openWebViewInstallPage() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      ZLogger.e(TAG, "Opening install WebView page in Google Play otherwise in Browser");
      try {
         // A copy restricted to the store package is tried first, so the original intent stays
         // free for the fallback.
         Application.getAppContext().startActivity(new Intent(intent).setPackage("com.android.vending"));
      } catch (ActivityNotFoundException e1) {
         ZLogger.e(TAG, "Error opening install WebView page in Google Play: " + e1.getMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(e1));
         try {
            // The unrestricted intent lets any app that handles https links, usually a browser,
            // open the page.
            Application.getAppContext().startActivity(intent);
         } catch (ActivityNotFoundException e2) {
            ZLogger.e(TAG, "Error opening install WebView page in Browser: " + e2.getMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e2));
         }
      }
   }
}
