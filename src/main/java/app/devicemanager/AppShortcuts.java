/*
 * Publishes and withdraws three launcher shortcuts (report issue, export logs, reauthenticate)
 * through ShortcutManagerCompat. Each add path checks hasShortcut first and only then calls
 * pushShortcut. pushShortcut builds an explicit ACTION_VIEW intent to ShortcutHandlingActivity,
 * with the shortcut's ID as its data URI. updateShortcuts chooses the set from the stored login
 * flag and the support settings. removeShortcut both drops the dynamic entry and disables any
 * pinned copy. All shortcut state lives in the system shortcut manager, and the class itself holds
 * only the ID constants.
 */
package app.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import com.landeto.activities.ShortcutHandlingActivity;
import com.landeto.modelobjects.SupportInfoObject;

import app.appinfo.AppInfoProvider;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;

import java.util.Collections;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Manages the dynamic app shortcuts shown when the app icon is long-pressed.
 */
public class AppShortcuts {

    /**
     * Each ID is also passed as the action argument, so the intent a shortcut launches carries its
     * own ID as the data URI.
     */
    private static final String SHORTCUT_ID_REPORT_ISSUE    = "shortcut_id_report_issue";
    private static final String SHORTCUT_ID_EXPORT_LOGS     = "shortcut_id_export_logs";
    private static final String SHORTCUT_ID_REAUTHENTICATE  = "shortcut_id_reauthenticate";

    public static void addExportLogsShortcut(Context context) {
        if (context == null) {
            return;
        }
        // Rank 1 places this between reauthenticate (rank 0) and report issue (rank 2), and the
        // same localized string serves as both the short and the long label.
        addShortcutIfAbsent(
                context,
                SHORTCUT_ID_EXPORT_LOGS,
                context.getString(StringIds.export_logs),
                context.getString(StringIds.export_logs),
                MipmapIds.ic_export_logs,
                SHORTCUT_ID_EXPORT_LOGS,
                1
        );
    }

    public static void pushShortcut(
            Context context,
            String id,
            String shortName,
            String longName,
            int icon,
            String action,
            int rank
    ) {
        if (context == null) {
            return;
        }
        // setClassName makes the intent explicit to this app's own ShortcutHandlingActivity. The
        // action string, for example shortcut_id_export_logs, is parsed as a schemeless URI and
        // carried as the intent's data.
        Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action))
                .setClassName(context.getPackageName(), ShortcutHandlingActivity.class.getName());
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(shortName)
                .setLongLabel(longName)
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(actionIntent)
                .setRank(rank)
                .build();
        // addDynamicShortcuts updates an existing dynamic shortcut that has the same ID, so
        // calling pushShortcut directly refreshes its labels, icon and rank. The add helpers skip
        // this call when the ID is already present, so an existing entry keeps its old labels.
        ShortcutManagerCompat.addDynamicShortcuts(
                context, Collections.singletonList(shortcut));
    }

    public static void addReauthenticateShortcut(Context context) {
        if (context == null) {
            return;
        }
        // Rank 0 puts reauthenticate first of the three; updateShortcuts only ever removes this
        // shortcut, so adding it happens only through this method.
        addShortcutIfAbsent(
                context,
                SHORTCUT_ID_REAUTHENTICATE,
                context.getString(StringIds.reauthenticate),
                context.getString(StringIds.reauthenticate),
                MipmapIds.ic_reauthenticate,
                SHORTCUT_ID_REAUTHENTICATE,
                0
        );
    }

    public static void addReportIssueShortcut(Context context) {
        if (context == null) {
            return;
        }
        addShortcutIfAbsent(
                context,
                SHORTCUT_ID_REPORT_ISSUE,
                context.getString(StringIds.report_issue),
                context.getString(StringIds.report_issue),
                MipmapIds.ic_report_issue,
                SHORTCUT_ID_REPORT_ISSUE,
                2
        );
    }

    /**
     * Adds a shortcut only when a shortcut with the given {@code id} is not currently present.
     */
    public static void addShortcutIfAbsent(
            Context context,
            String id,
            String shortName,
            String longName,
            int icon,
            String action,
            int rank
    ) {
        if (context == null) {
            return;
        }
        // Only dynamic shortcuts are consulted, so a copy that exists only as a pinned shortcut
        // does not count as present.
        if (hasShortcut(context, id)) {
            return;
        }
        pushShortcut(context, id, shortName, longName, icon, action, rank);
    }

    /**
     * Re-evaluates the dynamic shortcut set. When logged out, only Export Logs is shown.
     * When logged in, Export Logs and Report Issue follow the supportability flags of
     * {@code supportInfoObject}, or of the current config if it is {@code null}.
     */
    public static void updateShortcuts(Context context, SupportInfoObject supportInfoObject) {
        SessionPreferences pref = SessionPreferences.getInstance();
        // The stored login flag picks the branch. A logged-out user gets export logs and loses
        // both report issue and reauthenticate.
        if (!pref.isLogged()) {
            addExportLogsShortcut(context);
            removeReportIssueShortcut(context);
            removeReauthenticateShortcut(context);
        } else {
            // Fall back to the latest config if the caller didn't pass one
            if (supportInfoObject == null
                    && AppInfoProvider.getInstance().getConfig() != null
                    && AppInfoProvider.getInstance().getConfig().companyObject != null
                    && AppInfoProvider.getInstance().getConfig().companyObject.getSupportInfo() != null) {
                supportInfoObject = AppInfoProvider.getInstance().getConfig().companyObject.getSupportInfo();
            }

            // If neither the caller nor the config supplies support info, the logged-in branch
            // changes nothing. The reauthenticate shortcut is never touched in this branch.
            if (supportInfoObject != null) {
                // The two flags are read independently. Export logs requires
                // isDisableSupportability to be false, and report issue requires isSupportEnabled
                // to be true.
                if (supportInfoObject.isDisableSupportability()) {
                    removeExportLogsShortcut(context);
                } else {
                    addExportLogsShortcut(context);
                }

                if (supportInfoObject.isSupportEnabled()) {
                    addReportIssueShortcut(context);
                } else {
                    removeReportIssueShortcut(context);
                }
            }
        }
    }

    /**
     * Returns {@code true} if a dynamic shortcut with the given {@code id} is currently present.
     */
    public static boolean hasShortcut(Context context, String id) {
        if (context == null) {
            return false;
        }
        // Lists the current dynamic shortcuts on every call; an empty list yields false.
        return ShortcutManagerCompat.getDynamicShortcuts(context).stream()
                .anyMatch(shortcut -> matchesShortcutId(id, shortcut));
    }

    private static boolean matchesShortcutId(String expectedId, ShortcutInfoCompat shortcut) {
        // Because equals is called on the shortcut's ID, a null expectedId simply fails to match
        // rather than throwing.
        return shortcut.getId().equals(expectedId);
    }

    public static void removeExportLogsShortcut(Context context) {
        removeShortcut(context, SHORTCUT_ID_EXPORT_LOGS);
    }

    public static void removeReauthenticateShortcut(Context context) {
        removeShortcut(context, SHORTCUT_ID_REAUTHENTICATE);
    }

    public static void removeReportIssueShortcut(Context context) {
        removeShortcut(context, SHORTCUT_ID_REPORT_ISSUE);
    }

    public static void removeShortcut(Context context, String id) {
        if (context == null) {
            return;
        }
        // The dynamic entry is removed first. disableShortcuts then also covers any copy the user
        // pinned, which shows the shortcut_disabled text instead of launching.
        ShortcutManagerCompat.removeDynamicShortcuts(context, Collections.singletonList(id));
        ShortcutManagerCompat.disableShortcuts(
                context,
                Collections.singletonList(id),
                context.getString(StringIds.shortcut_disabled)
        );
    }
}
