/*
 * Keeps analytics events in the SQLite table karaoke_values of anylistic.db, behind one
 * process-wide instance built on the application context. Callers bracket their work with open and
 * close. The counter opens the writable database on the first open and closes the helper on the
 * matching last close. Every method is synchronized on the instance, so the count and mDatabase
 * change together. insertEventObject and queryListEventObjects use mDatabase directly, so they
 * need an open that has not yet been closed.
 */
package com.syvitro.playxpro.anylistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Local analytics store. open/close are counted, so users on different threads can share the
 * singleton; the database closes when the last one closes it.
 */
public class AnylisticSqliteDAO {
    private static final String DB_NAME = "anylistic.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "karaoke_values";

    private static AnylisticSqliteDAO sInstance;

    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Opens not yet matched by a close; it never drops below 0 because close ignores surplus
     * calls.
     */
    private int mOpenCount;

    public static synchronized AnylisticSqliteDAO getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding on to whichever activity
            // asked first.
            sInstance = new AnylisticSqliteDAO(context.getApplicationContext());
        }
        return sInstance;
    }

    private AnylisticSqliteDAO(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " group_id TEXT, event_id TEXT, type TEXT, bonus_id TEXT, genreid TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void open() {
        // Post-increment tests the old count, so only the 0 to 1 step opens: three opens give
        // counts 1, 2, 3 over one database handle.
        if (mOpenCount++ == 0) {
            mDatabase = mHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        // The guard keeps an unmatched close from driving the count negative; only the 1 to 0 step
        // closes the helper and drops the handle.
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mHelper.close();
            mDatabase = null;
        }
    }

    public synchronized long insertEventObject(EventObject event) {
        ContentValues values = new ContentValues();
        values.put("group_id", event.group);
        values.put("event_id", event.eventId);
        values.put("type", event.type);
        values.put("bonus_id", event.bonusId);
        values.put("genreid", event.genreId);
        values.put("time", event.time);
        // Returns the new row id, or -1 when the insert fails.
        return mDatabase.insert(TABLE, null, values);
    }

    /**
     * Runs a ranking template (ISuggestConstants) with "LIMIT 0,limit". The templates select whole
     * rows, so every column is read whatever the suggestion type.
     */
    public synchronized ArrayList<EventObject> queryListEventObjects(int type, String sqlFormat, int limit) {
        ArrayList<EventObject> list = new ArrayList<>();
        // The template's two integer slots get offset 0 and the limit, e.g. limit 10 gives "LIMIT
        // 0,10"; Locale.US keeps the digits ASCII whatever the UI language.
        String sql = String.format(Locale.US, sqlFormat, 0, limit);
        Cursor cursor = mDatabase.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new EventObject(
                        cursor.getString(cursor.getColumnIndexOrThrow("group_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("event_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("bonus_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("genreid")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("time"))));
            }
        } finally {
            // The finally block releases the cursor even when a column is absent and
            // getColumnIndexOrThrow throws.
            cursor.close();
        }
        return list;
    }
}
