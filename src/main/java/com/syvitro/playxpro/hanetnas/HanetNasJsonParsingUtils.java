package com.syvitro.playxpro.hanetnas;

import android.content.Context;

import com.syvitro.playxpro.dataMng.JsonParsingUtils;
import com.syvitro.playxpro.object.GetNewestSongInNasObject;
import com.syvitro.playxpro.object.NasDBInformationObject;
import com.syvitro.playxpro.object.NasSerialObject;

/**
 * Parsers of the NAS answers; each returns null on empty or bad input.
 */
public class HanetNasJsonParsingUtils {
    // listFromLastUpdate: {"pageIndex", "pageTotal", "song": [...]}
    public static GetNewestSongInNasObject parsingListSongObjectNas(Context context, String json) {
        return JsonParsingUtils.fromJson(json, GetNewestSongInNasObject.class);
    }

    // /serial: {"data": {"serial", "KTVId"}}
    public static NasSerialObject.Data parsingNasId(String json) {
        NasSerialObject object = JsonParsingUtils.fromJson(json, NasSerialObject.class);
        return object != null ? object.getData() : null;
    }

    // /data_nas/karaoke.json: {"md5"}
    public static NasDBInformationObject parsingInformationDBInNas(String json) {
        return JsonParsingUtils.fromJson(json, NasDBInformationObject.class);
    }
}
