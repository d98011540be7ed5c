package com.syvitro.playxpro.dataMng;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.Gson;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The song store: songs (type -1) and singers (type -2) kept as JSON documents in the database
 * file karaoke.cblite of HanetContext's files folder (<root>/datas when it exists). "Newest" means
 * most recently written.
 */
public class CouchBaseManager {
    static final String DATABASE_NAME = "karaoke.cblite";
    private static final int TYPE_SONG = -1;
    private static final int TYPE_SINGER = -2;
    private static final String TABLE = "documents";
    // genres and singers hold ",id1,id2," so one id matches with LIKE '%,id,%'
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id TEXT NOT NULL, type INTEGER NOT NULL, genres TEXT, singers TEXT,"
            + " updated INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (id, type))";
    private static final String ORDER_NEWEST = "updated DESC, rowid DESC";

    private final SQLiteDatabase mDatabase;
    private final Gson mGson = new Gson();

    public CouchBaseManager(Context context, String rootPath) {
        File dir = new HanetContext(context, rootPath).getFilesDir();
        dir.mkdirs();
        mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dir, DATABASE_NAME), null);
        mDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Root folder of the store: in NAS mode external storage, where DownLoadDBHandler puts the
     * NAS copy (<sdcard>/datas); otherwise the HDD's main folder.
     */
    public static String getRootPath(Context context) {
        if (SettingManager.getEnableNas(context) && !StringUtils.isEmptyString(SettingManager.getIPNas(context))) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return SettingManager.getMainDirectory(context);
    }

    /**
     * Stores a song or singer; an existing document with its id is replaced only when isUpdate.
     * Returns whether it was written.
     */
    public boolean addDocument(HanetDataObject object, boolean isUpdate) {
        int type = getType(object);
        if (type == 0 || StringUtils.isEmptyString(object.getId())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", object.getId());
        values.put("type", type);
        values.put("updated", System.currentTimeMillis());
        values.put("json", mGson.toJson(object));
        if (object instanceof SongObject) {
            SongObject song = (SongObject) object;
            if (!StringUtils.isEmptyString(song.getGenreId())) {
                values.put("genres", "," + song.getGenreId().replace(" ", "") + ",");
            }
            StringBuilder singers = new StringBuilder(",");
            if (song.getSingerObjects() != null) {
                for (SingerObject singer : song.getSingerObjects()) {
                    singers.append(singer.getId()).append(",");
                }
            }
            values.put("singers", singers.toString());
        }
        return mDatabase.insertWithOnConflict(TABLE, null, values,
                isUpdate ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean deleteDocument(HanetDataObject object) {
        int type = getType(object);
        return type != 0 && object.getId() != null
                && mDatabase.delete(TABLE, "id = ? AND type = ?", new String[]{object.getId(), String.valueOf(type)}) > 0;
    }

    public HanetDataObject getDataWithId(int type, String id) {
        ArrayList<HanetDataObject> list = query(type, "id = ?", id, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<HanetDataObject> getNewestDatas(int type, int limit) {
        return getNewestDatas(type, 0, limit);
    }

    public ArrayList<HanetDataObject> getNewestDatas(int type, int skip, int limit) {
        return query(type, null, null, skip, limit);
    }

    /**
     * prefetch stands for Couchbase's option of loading whole documents; documents are stored
     * whole here, so every row comes complete either way.
     */
    public ArrayList<HanetDataObject> getNewestDatas(int type, int skip, int limit, boolean prefetch) {
        return getNewestDatas(type, skip, limit);
    }

    public ArrayList<HanetDataObject> getDatasOfGenres(int type, String genreId, int limit) {
        return getDatasOfGenres(type, genreId, 0, limit);
    }

    // page counts from 0
    public ArrayList<HanetDataObject> getDatasOfGenres(int type, String genreId, int page, int perPage) {
        return query(type, "genres LIKE ?", "%," + genreId + ",%", page * perPage, perPage);
    }

    // Documents whose text (song name, singers) holds the words, as a voice search asks
    public ArrayList<HanetDataObject> searchDatas(int type, String text, int limit) {
        return query(type, "json LIKE ?", "%" + text + "%", 0, limit);
    }

    public ArrayList<HanetDataObject> getSongOfSingers(String singerId, int limit) {
        return query(TYPE_SONG, "singers LIKE ?", "%," + singerId + ",%", 0, limit);
    }

    private ArrayList<HanetDataObject> query(int type, String where, String arg, int skip, int limit) {
        ArrayList<HanetDataObject> list = new ArrayList<>();
        Class<? extends HanetDataObject> cls = type == TYPE_SONG ? SongObject.class : type == TYPE_SINGER ? SingerObject.class : null;
        if (cls == null || limit <= 0) {
            return list;
        }
        String selection = "type = ?" + (where != null ? " AND " + where : "");
        String[] args = where != null ? new String[]{String.valueOf(type), arg} : new String[]{String.valueOf(type)};
        try (Cursor cursor = mDatabase.query(TABLE, new String[]{"json"}, selection, args, null, null, ORDER_NEWEST,
                Math.max(skip, 0) + "," + limit)) {
            while (cursor.moveToNext()) {
                list.add(mGson.fromJson(cursor.getString(0), cls));
            }
        }
        return list;
    }

    private static int getType(HanetDataObject object) {
        if (object instanceof SongObject) {
            return TYPE_SONG;
        }
        return object instanceof SingerObject ? TYPE_SINGER : 0;
    }
}
