/*
 * Exposes one SQLite table of link rows, each with an auto-increment _id and non-null link_stream
 * and link text, through the Android ContentProvider interface. onCreate opens the database once
 * through DatabaseHelper and keeps it in db, which every later call uses. Incoming URIs go through
 * uriMatcher: the bare table path addresses all rows, and the path plus a numeric id addresses one
 * row by putting an _id condition in front of any caller selection. insert, delete and update
 * notify observers of the URI they changed, and query registers its cursor on the queried URI so
 * those notifications reach it.
 */
package com.syvitro.playxpro.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitro.playxpro.constants.IHanetConstants;

import java.util.HashMap;

public class YoutubeLinkProvider extends ContentProvider {

    /**
     * Used both in SQL and as the URI path that uriMatcher matches, so the two stay in step.
     */
    static final String LINKS_TABLE_NAME = "hanet_youtube";

    static final int LINKS = 1;
    static final int LINK_ID = 2;

    private static HashMap<String, String> LINKS_PROJECTION_MAP;

    /**
     * Raising this makes onUpgrade run, which drops the table and recreates it empty.
     */
    static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "Hanet";
    static final String CREATE_DB_TABLE =
            " CREATE TABLE " + LINKS_TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " link_stream TEXT NOT NULL, " +
                    " link TEXT NOT NULL);";
    /**
     * Maps the table path to LINKS and the table path plus one numeric segment to LINK_ID;
     * anything else is NO_MATCH.
     */
    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The bare table path addresses the whole table.
        uriMatcher.addURI("com.syvitro.playxpro.provider.YoutubeLinkProvider", "hanet_youtube", LINKS);
        // "#" accepts only a numeric segment, so a non-numeric id never reaches LINK_ID handling.
        uriMatcher.addURI("com.syvitro.playxpro.provider.YoutubeLinkProvider", "hanet_youtube/#", LINK_ID);
    }
    /**
     * Opened in onCreate and used by every data method below.
     */
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DB_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Drop-then-create rebuilds the schema from CREATE_DB_TABLE and discards every stored
            // row instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + LINKS_TABLE_NAME);
            onCreate(db);
        }

    }
    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        /**
         * Create a write able database which will trigger its
         * creation if it doesn't already exist.
         */
        db = dbHelper.getWritableDatabase();
        // Returning false tells the platform the provider failed to start.
        return db != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        /**
         * Add a new link record
         */
        long rowID = db.insert(LINKS_TABLE_NAME, "", values);

        /**
         * If record is added successfully
         */
        if (rowID > 0)
        {
            // The returned URI is IHanetConstants.CONTENT_URI plus the new row id, e.g. row 7
            // gives CONTENT_URI/7, and only that URI is notified; the incoming uri appears only in
            // the failure message.
            Uri rowUri = ContentUris.withAppendedId(IHanetConstants.CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends here as an
        // SQLException to the caller.
        throw new SQLException("Failed to add a record into " + uri);
    }


    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(LINKS_TABLE_NAME);

        // An unmatched URI takes the empty default branch and queries the whole table with no
        // extra condition.
        switch (uriMatcher.match(uri)) {
            case LINKS:
                qb.setProjectionMap(LINKS_PROJECTION_MAP);
                break;
            case LINK_ID:
                // Segment 1 is the id that "#" matched, e.g. hanet_youtube/5 adds _id=5, which the
                // builder ANDs with any caller selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;

            default:
        }
        // Without a caller order, rows come back sorted by the link column.
        if (TextUtils.isEmpty(sortOrder)){
            /**
             * By default sort on link
             */
            sortOrder = "link";
        }
        Cursor c = qb.query(db,	projection,	selection,
                selectionArgs,null, null, sortOrder);
        /**
         * register to watch a content URI for changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
            /**
             * All link records
             */
            case LINKS:
                // The dir type marks the table URI and the item type marks the single-row URI,
                // following the platform's cursor MIME convention.
                return "vnd.android.cursor.dir/vnd.example.hanet_youtube";
            case LINK_ID:
                return "vnd.android.cursor.item/vnd.example.hanet_youtube";
            default:
                // Unlike query, getType, delete and update reject unmatched URIs with an
                // exception.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        int count = 0;

        switch (uriMatcher.match(uri)){
            case LINKS:
                count = db.delete(LINKS_TABLE_NAME, selection, selectionArgs);
                break;
            case LINK_ID:
                String id = uri.getPathSegments().get(1);
                // The caller's selection is wrapped in parentheses after the _id test, e.g. id 5
                // and "link=?" gives "_id = 5 AND(link=?)", so selectionArgs bind only the
                // caller's placeholders.
                count = db.delete(LINKS_TABLE_NAME, "_id" +  " = " + id +
                                (!TextUtils.isEmpty(selection) ? " AND(" +
                                        selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {

        int count = 0;

        switch (uriMatcher.match(uri)){
            case LINKS:
                count = db.update(LINKS_TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case LINK_ID:
                // Same _id-plus-selection clause as in delete.
                count = db.update(LINKS_TABLE_NAME, values,
                        "_id" + " = " + uri.getPathSegments().get(1) +
                                (!TextUtils.isEmpty(selection) ? " AND(" +
                                        selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
