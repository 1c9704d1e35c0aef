/*
 * Shows a toast through the application context and mirrors its text to the log under the caller's
 * tag. The short and long variants differ only in display duration.
 */
package app.dns;

import android.widget.Toast;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

/**
 * Class to handle Toasts
 */
public class ToastUtils {

   /** Show Short Toast */
   public static void showShortToast(String tag, String message) {
      Toast.makeText(Application.getAppContext(), message, Toast.LENGTH_SHORT).show();
      ZLogger.logToast(tag, message);
   }

   /** Show Long Toast */
   public static void showLongToast(String tag, String message) {
      Toast.makeText(Application.getAppContext(), message, Toast.LENGTH_LONG).show();
      ZLogger.logToast(tag, message);
   }
}
