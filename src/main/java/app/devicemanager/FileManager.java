/*
 * Gathers diagnostic files into a zip bundle and offers small helpers for copying, reading,
 * writing, listing and pruning files. collectLogFiles writes report files, dumps logcat into the
 * log directory, then lists the log and meta directories. createZipBundleToSend zips that list
 * itself, while createEncryptedZipBundle passes it, minus most .pcap captures, to
 * AuthLibraryInterface. Both bundle methods and copyUriToTempFile use the ztmp subdirectory of the
 * log directory, and copyUriToTempFile deletes the regular files there before each copy. Failures
 * are logged and turned into null, empty or false results rather than thrown.
 */
package app.devicemanager;

import app.appinfo.AppInfoProvider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import app.dns.CommonUtilities;

import app.util.ExceptionFormatter;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.AuthLibraryInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileManager {
    private final Context context;
    /**
     * Local time with milliseconds and a numeric zone offset, used only to name bundle files.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Runs logcat with -d so it dumps the current buffer and exits, in threadtime format, written
     * by -f to a fixed file name under logFileDir; waitFor blocks until the dump ends. The path is
     * returned whether or not the command succeeded, and each call targets the same file.
     */
    private String dumpLogcat(String logFileDir) {
        Runtime runtime = Runtime.getRuntime();
        String logFilePath = logFileDir + "/Landeto-Android-Logcat.log";
        try {
            File localFile = new File(logFileDir);
            // mkdirs also returns false when the directory already exists, so this message alone
            // does not mean the directory is missing.
            if (!localFile.mkdirs()) {
                ZLogger.e("FileManager","Dir create failed for: " + localFile.getName());
            }
        } catch (Exception _ignored) {}

        Process process = null;
        try {
            process = runtime.exec("logcat -d -v threadtime -f" + logFilePath);
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            ZLogger.e("FileManager","Error executing logcat command: " + e.getLocalizedMessage());
        } finally {
            if (process != null) {
                try {
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                } catch (IOException _ignored) {}
                process.destroy();
            }
        }
        return logFilePath;
    }
    /**
     * Errors are logged and rethrown unchecked; the caller closes both streams.
     */
    private void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the loop; the streams are neither
            // flushed nor closed here.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            ZLogger.errorWithStackTrace("FileManager","IOException while copying content", e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Queries only the MediaStore DATA column and returns its value from the first row, or null
     * when the cursor is null or empty or the query throws; the finally block closes the cursor
     * even after the return inside try.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception ex){
            ZLogger.e("FileManager","Error getting data column for uri: " + uri + ", selection: " + selection + ", selectionArgs: " + Arrays.toString(selectionArgs) + " : " + ex.getLocalizedMessage());
            Log.e("FileManager", "Exception: " + ExceptionFormatter.format(ex));
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Rejects any Uri whose string contains "..", then picks by kind: a document Uri yields its
     * display name (a file name, not a full path), a content Uri yields its last path segment for
     * the authority tested by isGooglePhotosUri or else the DATA column, a file Uri yields its
     * path, and any other scheme yields null.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        Cursor cursor;
        if (uri.toString().contains("..")) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column, hence
                // the check before reading.
                int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column_index >= 0) {
                    path = cursor.getString(column_index);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            if(isGooglePhotosUri(uri))
                path = uri.getLastPathSegment();
            else
                path = getDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Arguments go to Long.compare in reverse, so newer files sort first: f modified at 200 and s
     * at 100 give Long.compare(100, 200) = -1, placing f ahead of s.
     */
    private static int compareByLastModified(File f, File s) {
        return Long.compare(s.lastModified(), f.lastModified());
    }

    /**
     * Report files and the logcat dump are written before the directories are listed, so any of
     * them landing in the log or meta directory appear in the list; addInfoFiles entries are added
     * as given, without checking that they exist.
     */
    private List<String> collectLogFiles(final List<String> addInfoFiles)
    {
        CommonUtilities.writeToFile("/AppInfo.log",
                CommonUtilities.getAppInfoReport());
        CommonUtilities.writeToFile("/DeviceProperties.log",
                CommonUtilities.getDeviceProperties());

        if (AppInfoProvider.getInstance().getAppInfo() != null) {
            CommonUtilities.writeToFile("/Landeto-Android-AppInfo", AppInfoProvider.getInstance().getAppInfo().toString());
        } else
        {
            ZLogger.d("FileManager", "AppInfo is null");
        }
        String logcatFileName = dumpLogcat(Application.getLogDir());
        ZLogger.d("FileManager","LogcatFilePath: " + logcatFileName);
        FileManager fileMgr = new FileManager(context);
        List<String> filelist = fileMgr.getFileList(Application.getLogDir());
        filelist.addAll(fileMgr.getFileList(Application.getMetaDir()));

        // The TreeSet below also sorts the paths in natural string order, and the returned list is
        // fixed-size.
        if (addInfoFiles != null && !addInfoFiles.isEmpty()) {
            filelist.addAll(addInfoFiles);
        }

        //returns a list of filelist, uniquely (remove duplicated)
        return Arrays.asList(new TreeSet<>(filelist).toArray(new String[1]));
    }

    /**
     * Each entry is named by the file's base name only, so two listed files sharing a name produce
     * the same entry name, which ZipOutputStream rejects with a ZipException; as an IOException it
     * is logged and the file is skipped. Nothing reaches the caller, and the finally block closes
     * the entry so the stream can take the next one.
     */
    private void addFileToZip(ZipOutputStream zipStream, String filename) {

        FileInputStream in = null;
        try {
            File srcFile = new File(filename);
            ZipEntry ze = new ZipEntry(srcFile.getName());
            zipStream.putNextEntry(ze);
            in = new FileInputStream(srcFile);

            int len;
            byte[] buf = new byte[4086];
            while ((len = in.read(buf)) > 0) {
                zipStream.write(buf, 0, len);
            }
        } catch(IOException ex) {
            ZLogger.e("FileManager","Error while adding file to zip bundle: " + ex.getLocalizedMessage());
            Log.e("FileManager", "Exception: " + ExceptionFormatter.format(ex));
        }finally {
            if(in != null){
                try { in.close(); } catch(IOException _e){}
            }
            if(zipStream != null){
                try { zipStream.closeEntry(); } catch(IOException _e){}
            }
        }
    }

    /**
     * Returns the archive path with ".enc2" appended when
     * AuthLibraryInterface.createEncryptedZipArchive reports success, and an empty string when it
     * reports failure or anything in the method throws.
     */
    public String createEncryptedZipBundle( List<String> addZipFileList, boolean fIndicateForEngineer, String xhostId, String xhostKey) {
        try {
            String logFileDir;
            logFileDir = Application.getLogDir() + "/ztmp";
            // Colons in the timestamp become hyphens so it can sit in a file name.
            String zipFileName = logFileDir + "/Landeto-" + dateFormat.format(Calendar.getInstance(java.util.TimeZone.getDefault()).getTime())
                    .replace(" ", "-").replace(":", "-") + ".zip";
            try {
                File tempDir = new File(logFileDir);
                if (!tempDir.mkdirs()) {
                    ZLogger.e("FileManager","Dir create failed for: " + tempDir.getName());
                }
            } catch (Exception _ignored) {}

            List<File> pcapFile = new ArrayList<>();
            List<String> fileList = collectLogFiles(addZipFileList);

            List<String> list = new ArrayList<>();

            for (int i=0; i<fileList.size(); i++) {
                ZLogger.d("FileManager",fileList.get(i));
                if(!fileList.get(i).endsWith(".pcap")) {
                    ZLogger.d("FileManager", "Included file " + fileList.get(i));
                    list.add(fileList.get(i));
                } else {
                    pcapFile.add(new File(fileList.get(i)));
                }
            }

            File[] listOfFiles = pcapFile.toArray(new File[0]);

            Arrays.sort(listOfFiles, (f, s) -> compareByLastModified(f, s));

            // After sorting newest first only listOfFiles[0] is considered, and only when
            // Application.isChromeOs() is true; every other capture is left out.
            if (listOfFiles.length >= 1) {
                if (Application.isChromeOs()) {
                    File file = listOfFiles[0];

                    ZLogger.d("FileManager", "Included pcap : " + file.getAbsolutePath());

                    // Integer division by 1,048,576 means the file is added unless the quotient
                    // exceeds 1: 1,900,000 bytes gives 1 and is added, 2,097,152 bytes gives 2 and
                    // is skipped.
                    if (file.length() / (1024 * 1024) > 1) {
                        ZLogger.d("FileManager", "Not adding " + file.getName() +
                                ", because its more than 1MB");
                    } else {
                        list.add(file.getAbsolutePath());
                    }
                }
            }


            if (AuthLibraryInterface.createEncryptedZipArchive(zipFileName, list.toArray(new String[1]), fIndicateForEngineer,
                    xhostId, xhostKey)) {
                return zipFileName + ".enc2";
            }
            return "";
        } catch (Exception e) {
            ZLogger.e("FileManager", "Error while creating encrypted log bundle:" + e.getLocalizedMessage());
            Log.e("FileManager", "Exception: " + ExceptionFormatter.format(e));
            return "";
        }
    }

    /**
     * Builds an unencrypted zip of every collected file, .pcap files included, and returns its
     * path, or null if an IOException occurs while creating or writing it; failures for single
     * files are handled inside addFileToZip and do not stop the bundle.
     */
    public String createZipBundleToSend() {
        String logFileDir;
        List<String> filelist;
        String zipFileName = null;
        logFileDir = Application.getLogDir() + "/ztmp";
        try {
            File localFile = new File(logFileDir);
            if (!localFile.mkdirs()) {
                ZLogger.e("FileManager","Dir create failed for: " + localFile.getName());
            }
        } catch (Exception _ignored) {}

        filelist = collectLogFiles(null);

        // create a zipname using the current date and time
        zipFileName = logFileDir + "/Landeto-Android-" + dateFormat.format(Calendar.getInstance(java.util.TimeZone.getDefault()).getTime())
                .replace(" ", "-").replace(":", "-") + ".zip";
        // create a zip file
        try {
            File tempDir = new File(logFileDir);
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    ZLogger.e("FileManager", "Dir create failed for: " + tempDir.getName());
                }
            }
            File zipFile = new File(zipFileName);
            // delete returns false when no such file exists yet, the usual case for a fresh
            // timestamp, so this message is logged then too.
            if (!zipFile.delete()) {
                ZLogger.e("FileManager", "File delete failed for: " + zipFile.getName());
            }
            if(!zipFile.exists()) {
                if (!zipFile.createNewFile()) {
                    ZLogger.e("FileManager", "File create failed for: " + zipFile.getName());
                }
            }

            // close writes the zip central directory; if an IOException is thrown before it, the
            // stream is left unclosed and null is returned.
            ZipOutputStream zipStream = new ZipOutputStream((Files.newOutputStream(zipFile.toPath())));
            // add files in list to the zip file
            for (String filename : filelist) {
                addFileToZip(zipStream, filename);
            }
            zipStream.close();
        } catch (IOException ex) {
            ZLogger.errorWithStackTrace("FileManager","IOException while zipping in createZipBundleToSend", ex);
            zipFileName = null;
        }
        return zipFileName;
    }

    /**
     * Deletes direct children of directoryName last modified more than two minutes ago whose name
     * ends with any suffix in extefiles. Returns true unless an exception is thrown, even when
     * some deletes fail or the directory is missing.
     */
    public boolean deleteOldFiles(String directoryName, String[] extefiles) {
        try {
            File folder = new File(directoryName);
            if (folder.exists()) {
                if (folder.isDirectory()) {
                    String[] files = folder.list();
                    Calendar eCalendar = Calendar.getInstance();
                    // Calendar is lenient, so a negative minute rolls back the hour: at 10:01
                    // setting the minute to -1 gives 09:59.
                    eCalendar.set(Calendar.MINUTE, eCalendar.get(Calendar.MINUTE) - 2);
                    if (files != null) {
                        for (String file : files) {
                            File f = new File(folder, file);
                            Date lastModified = new Date(f.lastModified());
                            if (lastModified.before(eCalendar.getTime())) {
                                String ext = f.getName();
                                // The suffix test is a case-sensitive endsWith: ".log" matches
                                // "a.log" but not "a.LOG".
                                for (String extfile : extefiles) {
                                    if (ext.endsWith(extfile)) {
                                        if (!f.delete())
                                            ZLogger.e("FileManager", "File delete failed for: "+file);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("FileManager","Exception in deleteFileList for directoryName " + directoryName, e);
            return false;
        }
    }


    /**
     * Lists only the non-directory entries directly inside directoryName, as absolute paths,
     * without recursing; a missing directory makes listFiles return null and yields an empty,
     * modifiable list.
     */
    public List<String> getFileList(final String directoryName) {
        List<String> strFileList = new ArrayList<>();
        try{
            File folder = new File(directoryName);
            File[] filelist = folder.listFiles();
            if (filelist != null)
            {
                for (File localFile : filelist) {
                    if (!localFile.isDirectory())
                        strFileList.add(localFile.getAbsolutePath());
                }
            }
            ZLogger.v("FileManager", "Successfully got filelist");
        }catch(Exception e){
            ZLogger.errorWithStackTrace("FileManager","Exception in getFileList for path " + directoryName, e);
        }
        return strFileList;
    }

    /**
     * Copies the content behind uri into ztmp under its display name and returns the new file's
     * absolute path, or null for a Uri containing "..", a missing or ".."-containing display name,
     * or any exception during the copy. Since ztmp is cleared first, a zip bundle created there
     * earlier is deleted too.
     */
    public String copyUriToTempFile(Uri uri) {
        Cursor cursor = null;
        InputStream inStream = null;
        OutputStream outStream = null;
        String filePath = null;
        if (uri.toString().contains("..")) {
            return null;
        }
        Context appCtx = Application.getAppContext();
        try {
            File tempDir = new File(Application.getLogDir(), "/ztmp");
            if (tempDir.exists()) {
                File[] listOfFiles = tempDir.listFiles();
                if (listOfFiles != null) {
                    for (File file : listOfFiles) {
                        if (file.isFile()) {
                            if (!file.delete()) {
                                ZLogger.e("FileManager", "File delete failed for: " + file.getName());
                            }
                        }
                    }
                }
            } else {
                if (!tempDir.mkdir()) {
                    ZLogger.e("FileManager", "Dir create failed for: " + tempDir.getName());
                }
            }
            cursor = appCtx.getContentResolver().query(uri, null, null, null, null, null);
            String fileName = null;
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column_index >= 0) {
                    fileName = cursor.getString(column_index);
                }
            }
            // Names containing ".." are rejected so new File(tempDir, fileName) cannot step out of
            // tempDir through a ".." part.
            if (fileName != null && !fileName.contains("..")) {
                File outFile = new File(tempDir, fileName);
                if (!outFile.exists()) {
                    if (!outFile.createNewFile()) {
                        ZLogger.e("FileManager", "File create failed for: " + outFile.getName());
                    }
                }
                outStream = Files.newOutputStream(outFile.toPath());
                inStream = appCtx.getContentResolver().openInputStream(uri);
                // When the resolver returns no stream the file stays empty but its path is still
                // returned.
                if (inStream != null) {
                    copyStream(inStream, outStream);
                }
                // If copyStream throws, control jumps to the catch before this line, so filePath
                // stays null.
                filePath = outFile.getAbsolutePath();
            } else {
                filePath = null;
            }
        } catch(Exception ex)
        {
            ZLogger.debugWithStackTrace("FileManager", "error while copying :  ", ex);
        }
        finally {
          if(cursor != null){
              try {
                  cursor.close();
              } catch (Exception _ignored){}
          }
            try{
                if(inStream != null){
                    inStream.close();
                }
                 if(outStream != null){
                    outStream.close();
                }
            } catch(Exception _ignored){}
        }
        return filePath;
    }

    /**
     * Reads dir/filename with the platform default charset and joins lines without separators, so
     * "a\nb" comes back as "ab". Returns null when the file is missing or reading throws.
     */
    public String readFile(String dir, String filename) {

        String result = null;
        BufferedReader in = null;

       ZLogger.d("FileManager", "filePath : " + dir + ", fileName : " + filename);
        try {
                File localFile = new File(dir, filename);
                if (localFile.exists()) {
                    in = new BufferedReader(new InputStreamReader(Files.newInputStream(localFile.toPath())));
                    String line;
                    StringBuilder fileSB = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        // Now we process the line
                        fileSB.append(line);

                    }
                    result = fileSB.toString();
                    ZLogger.d("FileManager", "File " + filename + " has been read");
                    // File does not exist
                } else {
                    result = null;
                }
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("FileManager", "readFromCustomStorage", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException _ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Writes content as UTF-8 to filePath/fileName, replacing any existing file. mkdir creates
     * only the last directory level, so a missing parent makes the open fail and the method return
     * false; a null content also ends in false through the caught exception.
     */
    public boolean writeFile(String filePath, String fileName, String content) {
        FileOutputStream out = null;
        try {
            File localDir = new File(filePath);
            if (!localDir.exists()) {
                if (!localDir.mkdir()) {
                    ZLogger.e("FileManager", "mkdir failed for: " + filePath);
                }
            }
            File localFile = new File(filePath, fileName);
            out = new FileOutputStream(localFile);
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ZLogger.errorWithStackTrace("FileManager", "Exception in writeToCustomStorage for filePath: " + filePath + " fileName: " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException _ignored) {
                }
            }
        }
        return true;
    }
}
