package dev.ttx.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dev.ttx.common.Contextor;
import dev.ttx.data.NotificationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received notifications in the app's SQLite database (its own database folder).
 * The members are static; getInstance() gives the same manager for callers that hold one.
 */
public class DbQueriesManager {

    private static final String DB_NAME = "ttx.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NOTIFICATION = "notification";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_MESSAGE_ID = "message_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DETAIL = "detail";
    private static final String COLUMN_PACJOB_ID = "pacjob_id";
    private static final String COLUMN_IS_OPENED = "is_opened";

    private static DbQueriesManager instance;

    private final Context context;
    private final DbHelper dbHelper;

    private DbQueriesManager(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    /** Bound to the running application; a new application gets its own. */
    public static synchronized DbQueriesManager getInstance() {
        Context application = Contextor.getInstance().getContext().getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DbQueriesManager(application);
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return getInstance().dbHelper.getWritableDatabase();
    }

    /** Stores a notification; returns its row id. */
    public static long insertNotification(NotificationData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE_ID, data.getMessageId());
        values.put(COLUMN_TYPE, data.getType());
        values.put(COLUMN_TITLE, data.getTitle());
        values.put(COLUMN_DETAIL, data.getDetail());
        values.put(COLUMN_PACJOB_ID, data.getPacjobId());
        values.put(COLUMN_IS_OPENED, data.getIsOpened());
        return db().insert(TABLE_NOTIFICATION, null, values);
    }

    /** One page (page 0 first) of notifications, newest first. */
    public static List<NotificationData> getNotificationList(int page, int pageSize) {
        Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_ID + " DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(pageSize), String.valueOf(page * pageSize)});
        return readList(cursor);
    }

    /** All notifications, newest first. */
    public static List<NotificationData> getNotificationList() {
        Cursor cursor = db().rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_ID + " DESC", null);
        return readList(cursor);
    }

    public static void updateNotificationOpenedByMessageId(String messageId, boolean opened) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_OPENED, opened ? 1 : 0);
        db().update(TABLE_NOTIFICATION, values, COLUMN_MESSAGE_ID + " = ?", new String[]{messageId});
    }

    public static int countUnopenedNotification() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE_NOTIFICATION + " WHERE " + COLUMN_IS_OPENED + " = ?",
                new String[]{"0"});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<NotificationData> readList(Cursor cursor) {
        List<NotificationData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                NotificationData data = new NotificationData();
                data.setMessageId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_ID)));
                data.setType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
                data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
                data.setDetail(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DETAIL)));
                data.setPacjobId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACJOB_ID)));
                data.setIsOpened(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_OPENED)));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_MESSAGE_ID + " TEXT, "
                    + COLUMN_TYPE + " INTEGER, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_DETAIL + " TEXT, "
                    + COLUMN_PACJOB_ID + " TEXT, "
                    + COLUMN_IS_OPENED + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
