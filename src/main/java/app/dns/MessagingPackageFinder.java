/*
 * Builds a sorted set of installed package names that look like messaging apps. One fixed provider
 * package is added if it is present. Every other installed package, except this app and the
 * "android" core package, is then checked for requested permissions tied to SMS, MMS or call-log
 * broadcast, or any permission containing "messag". The first match adds the package and stops its
 * scan. The SDK 33 branches only choose the flags overload that the platform requires.
 */
package app.dns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MessagingPackageFinder {

   private static final String TAG = "X3.h";

   public static Set<String> getMessagingPackages(Context app) {
      PackageManager pm = app.getPackageManager();
      // A TreeSet keeps names sorted and drops duplicates, such as the fixed provider also
      // matching a permission.
      Set<String> possibleMsgPackages = new TreeSet();

      String SAMSUNG_SMS_PROVIDER = "com.sec.providers.assisteddialing";
      // Presence is checked through the application context rather than the passed one.
      if (isPackageInstalled(Application.getAppContext(), SAMSUNG_SMS_PROVIDER)) {
         possibleMsgPackages.add(SAMSUNG_SMS_PROVIDER);
      }

      List<PackageInfo> packages;
      if (Build.VERSION.SDK_INT >= 33) {
         packages = pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
      } else{
         packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
      }

      for (PackageInfo packageInfo : packages) {
         //skip self
         if (!packageInfo.packageName.equals(app.getPackageName()) &&
              //skip commonly available package
              !packageInfo.packageName.equals("android")) {
            try {
               PackageInfo info;
               if (Build.VERSION.SDK_INT >= 33) {
                  // The installed-package entries were fetched with metadata only, so permissions
                  // need a second lookup for each package.
                  info = pm.getPackageInfo(packageInfo.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
               } else{
                  info = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
               }

               String[] permissions = info.requestedPermissions;
               // Packages that request no permissions have a null array and are skipped.
               if (permissions != null) {
                  for (int j = 0; j < permissions.length; ++j) {
                     String permissionName = permissions[j];
                     // These are substring checks, so a custom permission whose name merely
                     // contains one of these strings also qualifies.
                     if (permissionName.contains("android.permission.RECEIVE_MMS") ||
                             permissionName.contains("SEND_SMS") ||
                             permissionName.contains("WRITE_SMS") ||
                             permissionName.contains("android.permission.BROADCAST_CALLLOG_INFO") ||
                             permissionName.contains("com.samsung.android.communicationservice.permission.BACKGROUND_SEND") ||
                             permissionName.contains("messag")) {
                        possibleMsgPackages.add(packageInfo.packageName.trim());
                        ZLogger.d(TAG, "Messaging package found : " + packageInfo.packageName + " permission name : " + permissionName + " ID : " + (packageInfo.sharedUserId == null ? "<null>" : packageInfo.sharedUserId));
                        break;
                     }
                  }
               }
            } catch (PackageManager.NameNotFoundException ex) {
               // A package uninstalled between listing and lookup lands here and is skipped
               // without stopping the scan.
               ZLogger.errorWithStackTrace(TAG, "getPackageInfo exception ", ex);
            }
         }
      }
      ZLogger.i(TAG, "getMsgPackages : " + possibleMsgPackages);
      return possibleMsgPackages;
   }

   public static boolean isPackageInstalled(final Context context, final String packageName) {
      try {
         final PackageInfo packageInfo;
         PackageManager pm = context.getPackageManager();
         if (Build.VERSION.SDK_INT >= 33) {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
         } else{
            packageInfo = pm.getPackageInfo(packageName, 0);
         }
         // A missing package throws NameNotFoundException, so false comes only from the catch.
         return packageInfo != null;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }
}
