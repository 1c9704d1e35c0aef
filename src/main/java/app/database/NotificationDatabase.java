package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.NotificationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the app has posted, per user. The file lives in the log folder, where the file
 * sharing provider can export it. Dates are stored as text that starts with yyyy-MM-dd, so a text
 * comparison with a yyyy-MM-dd cutoff selects the days from that date on.
 */
public class NotificationDatabase extends SQLiteOpenHelper {

    private static final String TAG = "NotificationDatabase";
    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "notifications";
    private static final String COL_ID = "id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_DATE = "date";
    private static final String COL_TEXT = "text";
    private static final String COL_READ = "read";
    private static final String COL_TYPE = "type";

    public NotificationDatabase(Context context) {
        super(context, Application.getLogDir() + "/" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_USER_ID + " INTEGER NOT NULL, " + COL_DATE + " TEXT NOT NULL, " + COL_TEXT + " TEXT, "
                + COL_READ + " INTEGER NOT NULL DEFAULT 0, " + COL_TYPE + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores a posted notification for the user; returns its row id, or -1 on failure. */
    public long insertNotification(int userId, String date, String text, int type) {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, userId);
        values.put(COL_DATE, date);
        values.put(COL_TEXT, text);
        values.put(COL_READ, 0);
        values.put(COL_TYPE, type);
        long rowId = getWritableDatabase().insert(TABLE, null, values);
        ZLogger.d(TAG, "insertNotification: row " + rowId);
        return rowId;
    }

    /** The user's notifications dated on or after the given yyyy-MM-dd day, newest first. */
    public List<NotificationObject> getNotificationsSince(int userId, String date) {
        List<NotificationObject> notifications = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{COL_ID, COL_DATE, COL_TEXT, COL_READ, COL_TYPE},
                COL_USER_ID + " = ? AND " + COL_DATE + " >= ?",
                new String[]{String.valueOf(userId), date == null ? "" : date},
                null, null, COL_DATE + " DESC, " + COL_ID + " DESC")) {
            while (cursor.moveToNext()) {
                notifications.add(new NotificationObject(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3) == 1, cursor.getInt(4)));
            }
        }
        return notifications;
    }

    /** Deletes all notifications of the user; returns the number deleted. */
    public int clearNotifications(int userId) {
        int deleted = getWritableDatabase().delete(TABLE, COL_USER_ID + " = ?", new String[]{String.valueOf(userId)});
        ZLogger.d(TAG, "clearNotifications: " + deleted + " deleted");
        return deleted;
    }

    public int clearAllNotifications(int userId) {
        return clearNotifications(userId);
    }

    public int deleteNotifications(int userId) {
        return clearNotifications(userId);
    }

    public int deleteForUser(int userId) {
        return clearNotifications(userId);
    }
}
