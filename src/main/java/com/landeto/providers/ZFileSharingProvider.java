/*
 * Exposes diagnostic data to other apps through a content provider whose URI paths map to integer
 * codes in a static UriMatcher. Queries on the two log-bundle paths return a one-row cursor of
 * display name and size. When no bundle file exists yet, the query builds one on a worker thread
 * and joins it. Opening those paths as files rebuilds the bundle and returns a read-only
 * descriptor. Other query paths clear the cached log folder, report tunnel and ZDX states, report
 * CPU usage, or read the newest rows of a database in the log directory. The bundle paths and
 * cachedCursor are instance state shared by query and openFile, both of which synchronize on the
 * provider instance.
 */
package com.landeto.providers;

import app.appinfo.AppInfoProvider;

import app.constants.ConnectionState;
import app.constants.TunnelState;

import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;

import app.dns.CommonUtilities;
import app.dns.JsonManager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.TunnelStatusObject;
import com.landeto.modelobjects.ZDXStatusObject;
import com.landeto.tuninterface.TunnelLibraryInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * ContentProvider sharing log bundles, tunnel status, CPU stats and device info
 */
public class ZFileSharingProvider extends ContentProvider {

    private static final String TAG = ZFileSharingProvider.class.getName();

    // Match for enc zip log
    private static final int ENCRYPTED_ZIP_LOG_FILE_CODE = 1;
    // Match for un enc zip log
    private static final int ZIP_LOG_FILE_CODE = 2;
    // Match for log file
    private static final int LOG_FILE_CODE = 3;
    // Match for status of zia, zpa and zdx
    private static final int TUNNEL_STATUS_CODE = 5;
    // Match for clearlogs
    private static final int CLEAR_LOG_CODE = 4;
    // Match for cpu stats
    private static final int CPU_STATS_CODE = 6;
    /**
     * Match for a database query, whose path ends in one wildcard segment.
     */
    private static final int DEVICE_INFO_CODE = 7;
    private static final String ENC_LOG_FILE = "enc_log_file";
    private static final String ZIPPED_LOG_FILE = "zip_log_file";
    /**
     * Registered under code 3, but queryInternal has no case for it, so a query takes the default
     * branch. openFile builds a plain zip for it.
     */
    private static final String LOG_FILE = "zip_file_for_download";
    private static final String CLEAR_LOG = "zip_log_clear";
    private static final String TUNNEL_STATUS = "tunnel_status";
    /**
     * The asterisk matches exactly one path segment, which queryInternal splits on a hyphen into
     * database and table names.
     */
    private static final String DEVICE_INFO = "deviceinfo/*";
    private static final String CPU_USAGE = "cpu_stats";
    /**
     * A URI must use this authority to match; any other authority yields NO_MATCH.
     */
    private static final String AUTHORITY = "landeto.com.zschromeosapp.zapp_content_provider";
    /**
     * Starting from NO_MATCH means an unregistered URI maps to -1 and reaches each switch's
     * default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static monitor, separate from the instance monitor taken by the synchronized methods. It
     * only wraps building and returning cachedCursor in the encrypted query branch.
     */
    private static final Object lock = new Object();
    /**
     * Set in onCreate; every bundle is built through it.
     */
    private FileManager fileHelper;
    /**
     * Last cursor built by a bundle branch. Later queries that build nothing return it, including
     * the default and clear-log branches, and it may be null until a bundle has been built.
     */
    private Cursor cachedCursor;
    /**
     * Reread before each encrypted bundle so the current public key and file extension are used.
     */
    private CompanyObject companyObject;

    /**
     * Path of the last plain zip bundle. Each openFile call for the zip or log path deletes the
     * old file and replaces this path.
     */
    private String zipFilePath;

    /**
     * Path of the last encrypted bundle, replaced the same way on each openFile call for the
     * encrypted path.
     */
    private String encryptedFilePath;


    static {
        // Runs once when the class loads; each line maps an authority and path to the code the
        // switches below test.
        uriMatcher.addURI(AUTHORITY, ENC_LOG_FILE, ENCRYPTED_ZIP_LOG_FILE_CODE);
        uriMatcher.addURI(AUTHORITY, ZIPPED_LOG_FILE, ZIP_LOG_FILE_CODE);
        uriMatcher.addURI(AUTHORITY, LOG_FILE, LOG_FILE_CODE );
        uriMatcher.addURI(AUTHORITY, CLEAR_LOG, CLEAR_LOG_CODE );
        uriMatcher.addURI(AUTHORITY, TUNNEL_STATUS, TUNNEL_STATUS_CODE );
        uriMatcher.addURI(AUTHORITY, CPU_USAGE, CPU_STATS_CODE);
        uriMatcher.addURI(AUTHORITY, DEVICE_INFO, DEVICE_INFO_CODE);
    }

    /**
     * Only the file helper is set up here; bundles are built later, on demand.
     */
    @Override
    public boolean onCreate() {
        fileHelper = new FileManager(getContext());
        return true;
    }

    /**
     * Selection, arguments and sort order are ignored, so both query overloads behave the same.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return queryInternal(uri, projection);
    }

    /**
     * The query arguments and cancellation signal are ignored as well.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {

        return queryInternal(uri, projection);
    }


    /**
     * Only the two zip paths advertise a stream type, and the filter argument is not consulted.
     * Every other URI, including the log file path, gets an empty array rather than null.
     */
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        String type = "";
        switch (uriMatcher.match(uri)) {
            case ZIP_LOG_FILE_CODE:
            case ENCRYPTED_ZIP_LOG_FILE_CODE:
                type = "application/zip";
                break;
            default:
                return new String[0];
        }
        return new String[]{type};
    }


    /**
     * Unlike getStreamTypes, the log file path reports a text type here. Unmatched URIs get an
     * empty string rather than null.
     */
    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (uriMatcher.match(uri)) {
            case ZIP_LOG_FILE_CODE:
            case ENCRYPTED_ZIP_LOG_FILE_CODE:
                type = "application/zip";
                break;
            case LOG_FILE_CODE:
                type = "application/txt";
                break;
            default:
                type = "";
                break;
        }
        return type;
    }

    /**
     * Stores nothing and echoes the given URI back.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    /**
     * Every delete call throws, whatever the URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Writes nothing and always reports one affected row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    /**
     * The mode argument is ignored; the file is always opened read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileForUri(uri);
    }

    /**
     * Deletes only plain files directly inside the ztmp folder; subfolders are left alone and each
     * failed delete is logged. Any exception is logged rather than thrown, such as the null
     * listing listFiles can return.
     */
    private void clearCachedLogs() {
        try {
            // File(File, String) resolves the leading slash as a child path, giving the ztmp
            // folder under the log directory.
            File ztmpDir = new File(Application.getLogDir(), "/ztmp");
            if (ztmpDir.exists()) {
                File[] fileList = ztmpDir.listFiles();
                for (File file : Objects.requireNonNull(fileList)) {
                    if( file.isFile() && !file.delete() ) {
                        ZLogger.e(TAG, "File delete failed for: " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace( TAG, "Exception while clearing cached logs", e);
        }
    }
    /**
     * Same as the two-argument overload; the cancellation signal is not consulted.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        return openFileForUri(uri);
    }

        /**
         * Synchronized on the instance, so it never runs alongside openFileForUri. Status branches
         * return fresh one-column cursors, and every path without its own return ends by returning
         * cachedCursor.
         */
        private synchronized Cursor queryInternal(Uri uri, String[] projection) {
        String[] columns = projection;

        // With no projection, the cursor defaults to display name and size.
        if (columns == null)
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

        ZLogger.d(TAG, "Query for provider : " + uri.toString());
        switch (uriMatcher.match(uri)) {
            case ENCRYPTED_ZIP_LOG_FILE_CODE:
                // An existing encrypted bundle is reused; only its metadata row is rebuilt and
                // cached.
                if (encryptedFilePath != null
                        && !encryptedFilePath.isEmpty()) {
                    File f = new File(encryptedFilePath);
                    if (f.exists()) {
                        synchronized (lock) {
                            cachedCursor = buildCursor(new File(encryptedFilePath), columns);
                            return cachedCursor;
                        }
                    }
                }
                // Reached when no bundle exists yet. The call blocks until the worker finishes; if
                // the worker failed, the earlier cachedCursor, possibly null, is returned.
                createEncryptedBundleAsync(columns);
                return cachedCursor;

            case ZIP_LOG_FILE_CODE:
                if (zipFilePath != null && !zipFilePath.isEmpty()) {
                    File f = new File(zipFilePath);
                    if (f.exists()) {
                        // Unlike the encrypted branch, reusing an existing zip leaves cachedCursor
                        // untouched.
                        return buildCursor(new File(zipFilePath), columns);
                    }
                }

                // Returns null before any worker starts when the application context is
                // unavailable.
                if(Application.getAppContext() == null) {
                    ZLogger.e(TAG,"Can not create zip as Application context is null. Try again..");
                    return null;
                }

                createZipBundleAsync(columns);
                return cachedCursor;

            case CLEAR_LOG_CODE:
                // After clearing, break leads to returning whatever cachedCursor holds.
                clearCachedLogs();
                break;

            case TUNNEL_STATUS_CODE:
                ZLogger.d(TAG, "Content Provider for Zia Zpa ZDX Status called.");
                MatrixCursor  statuscursor = new MatrixCursor(new String[] { "Status" });
                // These defaults remain for any state whose object is null or whose parse fails.
                String zpaStatus = "Unknown/Unavailable";
                String ziaStatus = "Unknown/Unavailable";
                String zdxStatus = "Unknown/Unavailable";
                // Both states arrive as JSON strings; a null parse result leaves that default in
                // place.
                TunnelStatusObject tunnelStatusObject = JsonManager.fromJson(TunnelLibraryInterface.getTunnelState(), TunnelStatusObject.class);
                ZDXStatusObject zdxStatusObject = JsonManager.fromJson(SessionPreferences.getInstance().getZdxStatus(), ZDXStatusObject.class);
                try {
                    if( tunnelStatusObject != null ) {
                        // The tunnel states are numeric strings. A non-numeric value throws before
                        // later assignments, so the statuses after it keep their defaults.
                        zpaStatus = TunnelState.fromCode(Integer.parseInt(tunnelStatusObject.zpnState)).toString();
                        ziaStatus = TunnelState.fromCode(Integer.parseInt(tunnelStatusObject.proxyState)).toString();
                    }
                    if( zdxStatusObject != null) {
                        zdxStatus = ConnectionState.fromCode(zdxStatusObject.upmServiceState).toString();
                    }
                } catch(NumberFormatException e ) {
                    ZLogger.errorWithStackTrace( TAG, "Exception while getting status", e);
                }
                ZLogger.d (TAG,"ZIA: " + ziaStatus + " ZPA: " + zpaStatus + " ZDX: " + zdxStatus);
                // The single cell joins the states in the order ZPA, ZIA, ZDX. With nothing parsed
                // it reads "Unknown/Unavailable Unknown/Unavailable Unknown/Unavailable".
                statuscursor.addRow(new Object[] {zpaStatus + " " + ziaStatus + " " + zdxStatus} );
                return statuscursor;
            case CPU_STATS_CODE:
                ZLogger.d(TAG, "Content Provider for Cpu Stats Called.");
                MatrixCursor  cpuStatusCursor = new MatrixCursor(new String[] { "Status" });
                // One row holding whatever CommonUtilities.getCpuUsage returns.
                cpuStatusCursor.addRow(new Object[] {CommonUtilities.getCpuUsage() } );
                return cpuStatusCursor;
            case DEVICE_INFO_CODE:
                // Last path segment has the form "<dbName>-<tableName>"
                final List<String> segments = uri.getPathSegments();
                // Example: a last segment of stats-cpu gives database stats and table cpu, and
                // stats-cpu-x still uses only the first two parts. A segment without a hyphen
                // yields one element and returns null.
                final String[] names = segments.get(segments.size() - 1).split("-");
                if (names.length < 2) {
                    return null;
                }
                return queryDatabase(names[0], names[1]);

            default:
                // Unmatched URIs and the log file path land here, so the method then returns
                // cachedCursor.
                ZLogger.i(TAG, "query for provider : default for input " + uriMatcher.match(uri));
        }

        return cachedCursor;
    }

    /**
     * Builds one row, filling only columns whose names equal DISPLAY_NAME or SIZE, ignoring case.
     * Example: projection {_display_name, foo} yields (file name, null).
     */
    private Cursor buildCursor(File file, String[] columns) {
        Cursor c = new MatrixCursor(columns);
        MatrixCursor.RowBuilder rb = ((MatrixCursor) c).newRow();
        for (String column : columns) {
            if (column.equalsIgnoreCase(OpenableColumns.DISPLAY_NAME))
                rb.add(column, file.getName());
            if (column.equalsIgnoreCase(OpenableColumns.SIZE))
                rb.add(column, file.length());
        }
        return c;
    }

    /**
     * Shares the instance monitor with queryInternal. Each call builds a fresh bundle through
     * getFileNameForUri and returns null when no path is produced; ParcelFileDescriptor.open
     * throws FileNotFoundException if the path does not exist.
     */
    private synchronized ParcelFileDescriptor openFileForUri(Uri uri) throws FileNotFoundException {
        String filePath = getFileNameForUri(uri);

        if (filePath != null) {
            return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    /**
     * Deletes the previous bundle for the matched path before building a new one, so each open
     * yields a newly generated file. Any exception, such as missing company data, is logged and
     * yields null.
     */
    private String getFileNameForUri(Uri uri) {
        try {

            switch (uriMatcher.match(uri)) {
                // For enc zip log
                case ENCRYPTED_ZIP_LOG_FILE_CODE:
                    // Company data is reread here so the current public key and file extension go
                    // into the bundle.
                    companyObject = AppInfoProvider.getInstance().getAppInfo().companyObject;
                    if (encryptedFilePath != null) {
                        File file = new File(encryptedFilePath);
                        if( file.exists() &&  !file.delete() ) {
                            ZLogger.e(TAG, "File delete failed for: " + file.getName());
                        }
                    }
                    encryptedFilePath = fileHelper.createEncryptedZipBundle(null, false, companyObject.getSupportInfo().getZappLogsPublicKey(), companyObject.getSupportInfo().getZappLogsFileExtension());
                    return encryptedFilePath;
                // For zip log or unenc zip
                case ZIP_LOG_FILE_CODE:
                // The log file path shares the plain zip bundle and its path field.
                case LOG_FILE_CODE:
                    if ( zipFilePath != null ) {
                        File file = new File(zipFilePath);
                        if( file.exists() &&  !file.delete() ) {
                            ZLogger.e(TAG, "File delete failed for: " + file.getName());
                        }
                    }
                    zipFilePath = fileHelper.createZipBundleToSend();
                    return zipFilePath;
                default:
                    ZLogger.w(TAG, "Project provided does not have any meaning " + uri.toString());
            }
        } catch (Exception ex) {
            ZLogger.errorWithStackTrace( TAG, "Error in getFileName", ex);
        }
        return null;
    }

    // Creates the bundle on a worker thread and waits for it to finish
    private void createEncryptedBundleAsync(String[] columns) {
        final String[] columnNames = columns;
        Thread t = new Thread(() -> createEncryptedBundle(columnNames));
        t.start();
        try {
            // The calling thread still blocks for the whole build. If the waiting thread is
            // interrupted, join throws, the error is logged, and the worker keeps running and may
            // assign cachedCursor later.
            t.join();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception in wait, while creating encrypted bundle: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
    }

    /**
     * Runs on the worker thread. join makes its writes to encryptedFilePath and cachedCursor
     * visible to the caller.
     */
    private void createEncryptedBundle(String[] columnNames) {

        // Skips the build if the worker was interrupted before this point, leaving both fields
        // unchanged.
        if (Thread.interrupted()) {
            ZLogger.d(TAG, "Interrupted thread");
            return;
        }
        companyObject = AppInfoProvider.getInstance().getAppInfo().companyObject;
        encryptedFilePath = fileHelper.createEncryptedZipBundle(null, false, companyObject.getSupportInfo().getZappLogsPublicKey(), companyObject.getSupportInfo().getZappLogsFileExtension());
        // cachedCursor is only replaced when a path comes back; a null path makes the File
        // constructor throw first.
        cachedCursor = buildCursor(new File(encryptedFilePath), columnNames);
    }

    // Creates the bundle on a worker thread and waits for it to finish
    private void createZipBundleAsync(String[] columns) {
        final String[] columnNames = columns;
        Thread t = new Thread(() -> createZipBundle(columnNames));
        t.start();
        try {
            t.join();
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception in wait, while creating zipped bundle: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
    }

    /**
     * Plain-zip counterpart of createEncryptedBundle, needing no company data.
     */
    private void createZipBundle(String[] columnNames) {

        if (Thread.interrupted()) {
            ZLogger.d(TAG, "Interrupted thread");
            return;
        }
        zipFilePath = fileHelper.createZipBundleToSend();
        cachedCursor = buildCursor(new File(zipFilePath), columnNames);
    }

    /**
     * Public and not synchronized. It returns the rows whose timestamp equals the table's maximum,
     * and null when a name is empty, the file lies outside the log directory, or it is absent.
     */
    public Cursor queryDatabase(final String name, final String table) {
        if(name == null || name.isEmpty() ||
                table == null || table.isEmpty()) {
            ZLogger.d(TAG, "Database name or table name not provided");
            return null;
        }
        ZLogger.d(TAG, "DB Name: " + name);
        ZLogger.d(TAG, "Table Name: " + table);

        // Example: name stats gives stats.db in the log directory, while a name such as ../x
        // resolves outside it and is rejected below.
        final String DATABASE_FILE_PATH = Application.getLogDir() + "/" + name + ".db";
        ZLogger.d(TAG, "DB File Path: " + DATABASE_FILE_PATH);

        File dbFile = new File(DATABASE_FILE_PATH);
        // Canonical paths resolve .. segments and symbolic links before the prefix check.
        if (!isInsideDirectory(new File(String.valueOf(Application.getLogDir())), dbFile)) {
            ZLogger.d(TAG, "Db file is outside the log directory");
            return null;
        }
        if (!dbFile.exists()) {
            ZLogger.d(TAG, "Db file does not exist");
            return null;
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {

            // Table name comes from the caller, so it is quoted as an identifier
            String quotedTable = "\"" + table.replace("\"", "\"\"") + "\"";
            // The table needs a timestamp column; when several rows share the maximum timestamp,
            // all of them are returned.
            String query = "SELECT * FROM " + quotedTable
            + " WHERE timestamp = " + "(SELECT MAX(timestamp) FROM " + quotedTable + ")";

            database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READONLY);
            cursor = database.rawQuery(query, null);
            // The returned cursor comes from copyCursor rather than directly from the open
            // database, which closes in finally before the method returns.
            cursor = CommonUtilities.copyCursor(cursor);

        } catch (SQLiteException e) {
            ZLogger.errorWithStackTrace( TAG, "Error while accessing database", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return cursor;
    }


    /**
     * The trailing separator stops sibling folders sharing a prefix from passing. With base
     * /data/logs, /data/logs2/x.db fails and /data/logs/x.db passes. Resolution errors count as
     * outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            ZLogger.errorWithStackTrace( TAG, "Error while resolving database path", e);
            return false;
        }
    }

    /**
     * Delegates straight to the superclass with no added behavior.
     */
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> func) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }


}
