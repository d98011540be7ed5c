package com.syvitro.playxpro.dataMng;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.FileEventObject;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.KeyboardObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.object.UpdateObject;
import com.syvitro.playxpro.object.YoutubeNewpipeOject;
import com.syvitro.utils.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Parsers of the app's data files and of small server answers. Every file is plain JSON (lists
 * are bare arrays) in the shape of the object classes. Each parser returns null on empty or bad
 * input.
 */
public class JsonParsingUtils {
    private static final Gson GSON = new Gson();

    // null on empty or bad input
    public static <T> T fromJson(String json, Type type) {
        if (StringUtils.isEmptyString(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static KeyboardObject parsingKeyboardObject(String json) {
        return fromJson(json, KeyboardObject.class);
    }

    // apps.dat: [{"id": package, "type", "name", "edit"}]
    public static ArrayList<AppObject> parsingListAppObjects(Context context, String json) {
        return fromJson(json, new TypeToken<ArrayList<AppObject>>() {
        }.getType());
    }

    // genres.dat: [{"id", "name": "Pop,Nhạc trẻ"}]
    public static ArrayList<GenreObject> parsingListGenreObjects(String json) {
        ArrayList<GenreObject> genres = fromJson(json, new TypeToken<ArrayList<GenreObject>>() {
        }.getType());
        if (genres != null) {
            for (GenreObject genre : genres) {
                // Gson sets the name directly; the names voice search matches come from setListNames
                genre.setListNames(genre.getName());
            }
        }
        return genres;
    }

    // file_events.dat: [{"event", "path"}]
    public static ArrayList<FileEventObject> parsingListFileEventObjects(String json) {
        return fromJson(json, new TypeToken<ArrayList<FileEventObject>>() {
        }.getType());
    }

    // downloads.dat: an array of songs
    public static ArrayList<SongObject> parsingListCacheDownloadSongObjects(Context context, String json) {
        return fromJson(json, new TypeToken<ArrayList<SongObject>>() {
        }.getType());
    }

    /**
     * An array of songs read from a stream (favorites.dat, a NAS import); the stream is closed.
     */
    public static ArrayList<HanetDataObject> parsingListCacheDownloadSongObjects(InputStream is) {
        if (is == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(is, "UTF-8")) {
            ArrayList<SongObject> songs = GSON.fromJson(reader, new TypeToken<ArrayList<SongObject>>() {
            }.getType());
            return songs != null ? new ArrayList<HanetDataObject>(songs) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UpdateObject parsingUpdateObject(String json) {
        return fromJson(json, UpdateObject.class);
    }

    public static YoutubeNewpipeOject parsingYoutubeNewpipe(String json) {
        return fromJson(json, YoutubeNewpipeOject.class);
    }

    /**
     * The bundled full tile of a package: drawable "app_<package with '_' for '.'>", -1 when none.
     */
    public static int getResIconDefault(String packageName) {
        if (StringUtils.isEmptyString(packageName)) {
            return -1;
        }
        try {
            return R.drawable.class.getField("app_" + packageName.replace('.', '_')).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
