package com.syvitro.playxpro.hanetnas;

import android.content.Context;

import com.google.gson.Gson;
import com.syvitro.playxpro.object.GetNewestSongInNasObject;
import com.syvitro.playxpro.object.NasDBInformationObject;
import com.syvitro.playxpro.object.NasSerialObject;
import com.syvitro.utils.StringUtils;

/**
 * Parsers of the NAS answers; each returns null on empty or bad input.
 */
public class HanetNasJsonParsingUtils {
    private static final Gson GSON = new Gson();

    private static <T> T fromJson(String json, Class<T> type) {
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

    // listFromLastUpdate: {"pageIndex", "pageTotal", "song": [...]}
    public static GetNewestSongInNasObject parsingListSongObjectNas(Context context, String json) {
        return fromJson(json, GetNewestSongInNasObject.class);
    }

    // /serial: {"data": {"serial", "KTVId"}}
    public static NasSerialObject.Data parsingNasId(String json) {
        NasSerialObject object = fromJson(json, NasSerialObject.class);
        return object != null ? object.getData() : null;
    }

    // /data_nas/karaoke.json: {"md5"}
    public static NasDBInformationObject parsingInformationDBInNas(String json) {
        return fromJson(json, NasDBInformationObject.class);
    }
}
