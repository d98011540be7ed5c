/*
 * Static helpers that build HTTP request URLs and return parsed results. The targets are a NAS on
 * the local network, a service on the device's own IPv4 address, or vendor endpoints passed
 * through DataUtils.getVendorUrl. Each method formats a URL from the constants in
 * IHanetNasConstants and fetches the body, usually with DownloadUtils.downloadString. It then
 * hands the text to a JSON parser or to Gson. Many requests carry the device serial from
 * ApplicationUtils. Several methods catch exceptions and return null, so callers should treat null
 * as a failed request.
 */
package com.syvitro.playxpro.hanetnas;

import android.content.Context;

import com.google.gson.Gson;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.dataMng.JsonParsingUtils;
import com.syvitro.playxpro.object.GetNewestSongInNasObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.NasDBInformationObject;
import com.syvitro.playxpro.object.NasSerialObject;
import com.syvitro.playxpro.object.UpdateObject;
import com.syvitro.playxpro.object.YoutubeNewpipeOject;
import com.syvitro.playxpro.object.YoutubeServerWithIp;
import com.syvitro.playxpro.urekaads.OkHttpHelper;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DownloadUtils;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;

public class HanetNasNetUtils implements IHanetConstants, IHanetNasConstants {

    /**
     * Log tag passed to every DBLog call in this class.
     */
    private static String TAG = "HanetNasNetUtils";

    /**
     * Phương thức lấy các bài hát mới nhất trong nas
     *
     * @param context     context
     * @param nasIp       Địa chỉ ip nas
     * @param nasPort     Port của nas
     * @param lastUpdated Thời gian cập nhật cuối (Timestamp)
     * @param page        trang thứ bao nhiêu
     * @param number      số lượng bài hát mỗi trang
     * @return danh sách bài hát, null nếu lỗi
     */
    public static GetNewestSongInNasObject getNewestDataFromNas(Context context, String nasIp, int nasPort, long lastUpdated, int page, int number) {

        // Any exception from the download or the parsing is printed and turned into the null
        // return below.
        try {
            String serial = ApplicationUtils.getSerialNumber();
            String link = String.format(IHanetNasConstants.FORMAT_LINK_NAS_DEFAULT, nasIp, nasPort) + "/karaoke/song/listFromLastUpdate"
                    + "?deviceId=" + serial + "&number=" + String.valueOf(number)
                    + "&serial=" + ApplicationUtils.getSerialNumber() + "&page="
                    + String.valueOf(page) + "&lastUpdate=" + String.valueOf(lastUpdated);
            String data = DownloadUtils.downloadString(link);
            DBLog.e(TAG, "===>url getNewestDataFromNas = " + link + "DATA =>>>" + data);
            return HanetNasJsonParsingUtils.parsingListSongObjectNas(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports a played song to the NAS and does not wait for a result. The response code is only
     * logged, and nothing is returned or retried.
     */
    public static void pingSongPlay(String nasIp, String songId, String type, String source) {
        // Seconds since the epoch. The same string is sent as ts and hashed into the token, so the
        // two always agree.
        long timeStampLong = System.currentTimeMillis() / 1000L;
        String timestamp = String.valueOf(timeStampLong);
        // The token is the MD5 of the timestamp, then a fixed salt, then the serial, concatenated
        // in that order; changing the order changes the token.
        String token = StringUtils.getMD5(timestamp + "" + "TOKEN_SALT_PLACEHOLDER" + ApplicationUtils.getSerialNumber());
        // The port is written here as 9999, the same value as NAS_PORT_LIST, instead of going
        // through FORMAT_LINK_NAS_DEFAULT.
        String url = String.format("http://%1$s:9999/", nasIp) +
                "get_song_play?ts=" + timestamp + "&serial=" +
                ApplicationUtils.getSerialNumber() + "&token=" + token + "&song_id="
                + songId + "&type=" + type + "&source=" + source;
        DBLog.e(TAG, "===========>link pingSongPlay = " + url);
        int responseCode = OkHttpHelper.dogetLink(url);
        DBLog.e(TAG, "===========>link pingSongPlay data = " + responseCode);
    }

    /**
     * Phương thức lấy thông tin cập nhật từ server (link và port không được dùng)
     *
     * @param link Ip Server
     * @param port port
     * @return thông tin cập nhật, null nếu lỗi
     */
    public static UpdateObject getUpdateInfo(String link, int port) {
        try {
            String serial = ApplicationUtils.getSerialNumber();
            // The vendor URL is rewritten by DataUtils.getVendorUrl before it is downloaded.
            link = DataUtils.getVendorUrl("http://api.karaoke-vendor.example/pxo/version_ktv/current?serial=" + serial);
            DBLog.d(TAG, "===========>link getUpdateInfo = " + link);
            String data = DownloadUtils.downloadString(link);

            return JsonParsingUtils.parsingUpdateObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NasSerialObject.Data getNasId(String nasIp, int port) {
        try {
            String url = String.format(IHanetNasConstants.FORMAT_LINK_NAS_DEFAULT, nasIp, port) + IHanetNasConstants.REGION_SERIAL;
            DBLog.d(TAG, "===========>link getNasId = " + url);
            String data = DownloadUtils.downloadString(url);
            return HanetNasJsonParsingUtils.parsingNasId(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NasDBInformationObject getInformationDBInNas(String nasIp, int port) {
        try {
            String url = String.format(IHanetNasConstants.FORMAT_LINK_NAS_DEFAULT, nasIp, port) + IHanetNasConstants.REGION_DATA + IHanetNasConstants.REGION_KARAOKE_JSON;
            DBLog.e(TAG, "===========>link getInformationDBInNas = " + url);
            String data = DownloadUtils.downloadString(url);
            return HanetNasJsonParsingUtils.parsingInformationDBInNas(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a tracking action with an optional payload to the vendor endpoint. The response is
     * ignored and any exception is only printed.
     */
    public static void confirmFailKTVIdNasAndBox(String key, NasSerialObject.SendServer value) {
        try {
            // A null value is sent as empty data, and the signature below is still computed over
            // that empty string.
            String data = value == null ? "" : value.toString();
            // The sign value is the MD5 of key, "_", data, then a fixed suffix, so it covers both
            // the action and the payload exactly as sent.
            String link = DataUtils.getVendorUrl("http://api.karaoke-vendor.example/pxo/device/tracking?action=" + key +
                    "&serial=" + ApplicationUtils.getSerialNumber()
                    + "&data=" + data
                    + "&sign=" +
                    StringUtils.getMD5(key + "_" + data + "_SIGN_SECRET_PLACEHOLDER"));
            DBLog.e(TAG, "===========>link ConfirmFailKTVIdNasAndBox = " + link);
            DownloadUtils.downloadString(link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<HanetDataObject> importSongFromNas(String nasIp, int port, boolean isHidden) {

        String url = String.format(IHanetNasConstants.FORMAT_LINK_NAS_DEFAULT, nasIp, port) + IHanetNasConstants.REGION_EXTERNAL_SONG
                + "?" + PARAM_IS_HIDDEN + "" + isHidden;
        DBLog.e(TAG, "===========>link importSongFromNas = " + url);
        // Unlike the other NAS calls there is no try block here, so exceptions from the download
        // or the parser reach the caller.
        return JsonParsingUtils.parsingListCacheDownloadSongObjects(DownloadUtils.download(url));
    }

    public static YoutubeNewpipeOject getLinkYoutube(String youtubeId) {
        String link = String.format(HANET_NEWPIPE, ApplicationUtils.getIPv4Address()) + "getYoutubeLink?link=" + youtubeId;
        String data = DownloadUtils.downloadString(link);
        DBLog.e(TAG, "===========>link getLinkYoutubeNano = " + link + " data : " + data);
        // A null download gives null without calling the parser.
        return data == null ? null : JsonParsingUtils.parsingYoutubeNewpipe(data);
    }

    public static YoutubeServerWithIp getLinkYoutubeServerWithIp(String nasIp, String videoId) {
        // No port is given, so the request goes to the default HTTP port 80 on the NAS.
        String linkWithoutKey = String.format(LINK_DEFAULT, nasIp) + "/get?videoId=" + videoId;
        String link = linkWithoutKey + "&key=API_KEY_PLACEHOLDER";
        String data = DownloadUtils.downloadString(link);
        // the key is left out of the log
        DBLog.e(TAG, "===========>link getLinkYoutubeServerWithIp = " + linkWithoutKey + " data : " + data);
        YoutubeServerWithIp youtubeServerWithIp = null;
        // A null or empty body leaves the result null, and JSON that Gson cannot map is caught,
        // which also leaves null.
        if (!StringUtils.isEmptyString(data)) {
            try {
                youtubeServerWithIp = new Gson().fromJson(data, YoutubeServerWithIp.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return youtubeServerWithIp;
    }

    public static YoutubeNewpipeOject getLinkServerHanetYoutube(String youtubeId) {
        // Example: youtubeId "abc" builds HANET_SERVER_NEWPIPE + "id=abc", which is then passed
        // through getVendorUrl.
        String link = DataUtils.getVendorUrl(HANET_SERVER_NEWPIPE + REGION_ID + youtubeId);
        String data = DownloadUtils.downloadString(link);
        DBLog.e(TAG, "VendorYoutube " + link + " data : " + data);
        // The body goes to the parser even when the download returns null, so the parser decides
        // what a failed download yields.
        return JsonParsingUtils.parsingYoutubeNewpipe(data);
    }
}
