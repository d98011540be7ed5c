/*
 * Wraps the vendor's HTTP endpoints used by the box: KTV settings and device registration, signed
 * config and ad routes, the mall POS session, device activation and pin codes, and the song store.
 * Each method picks a Retrofit service from DataUtils. Where needed, it fills in the device serial
 * from ApplicationUtils and the KTV id from SettingManager, and adds a signature from sign or a
 * token from token. Observable methods hand the request back untouched for the caller to subscribe
 * to and schedule; the blocking ones go through execute or blockingFirst on the caller's thread.
 */
package com.syvitro.playxpro.webservice;

import android.content.Context;
import android.os.Build;

import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.listener.TokenRainBowListener;
import com.syvitro.playxpro.object.GetNewestSongObject;
import com.syvitro.playxpro.object.KtvInfo;
import com.syvitro.playxpro.object.PinCodeObject;
import com.syvitro.playxpro.object.PreLink;
import com.syvitro.playxpro.object.ResultObject;
import com.syvitro.playxpro.object.SettingIP;
import com.syvitro.playxpro.object.SettingObjectV2;
import com.syvitro.playxpro.object.SongDownload;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.object.UpdateObject;
import com.syvitro.playxpro.object.VideoBannerAds;
import com.syvitro.playxpro.object.VideoKtvAds;
import com.syvitro.playxpro.object.WarrantyObject;
import com.syvitro.playxpro.object.base.BaseResponse;
import com.syvitro.playxpro.object.rainbow.RainBowStatus;
import com.syvitro.playxpro.object.rainbow.SessionRainBow;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.task.IDBConstantURL;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Vendor REST calls with token, sign and model filled in. The Observable methods are cold (the
 * request goes out on subscribe); the others block and return null on any failure.
 */
public class HanetNetUtils implements IDBConstantURL {
    private static final String TAG = "HanetNetUtils";
    // same token salt as HanetNasNetUtils.pingSongPlay
    private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

    /**
     * Song-store routes on the pxo host that the existing interfaces lack.
     */
    interface ISongServerApi {
        /**
         * Unsigned: the update record is looked up by serial alone.
         */
        @GET("pxo/version_ktv/current")
        Call<UpdateObject> getUpdateInfo(@Query("serial") String serial);

        /**
         * The sign covers only deviceId, as getWarrantyInfo computes it.
         */
        @GET("pxo/device/warranty")
        Call<WarrantyObject> getWarrantyInfo(@Query("deviceId") String deviceId,
                                             @Query("sign") String sign);

        /**
         * page and number split the result into pages and, unlike deviceId, KTVId and lastUpdate,
         * are not covered by the sign that getListDownloadSong computes.
         */
        @GET("karaoke/song/listFromLastUpdate")
        Call<GetNewestSongObject> getListSongFromLastUpdate(@Query("deviceId") String deviceId,
                                                            @Query("KTVId") String ktvId,
                                                            @Query("lastUpdate") long lastUpdate,
                                                            @Query("page") int page,
                                                            @Query("number") int number,
                                                            @Query("sign") String sign);

        /**
         * Here number comes before page, the reverse of getListSongFromLastUpdate;
         * getListSuggestByPlaylist passes them by position, so both must keep the same order.
         */
        @GET("karaoke/song/suggestByPlaylist")
        Call<GetNewestSongObject> getListSuggestByPlaylist(@Query("deviceId") String deviceId,
                                                           @Query("KTVId") String ktvId,
                                                           @Query("songId") String songId,
                                                           @Query("number") int number,
                                                           @Query("page") int page,
                                                           @Query("playlist") String playlist,
                                                           @Query("sign") String sign);

        /**
         * isServer travels as an int, 1 or 0, which getSongFromFiles maps from its boolean.
         */
        @GET("karaoke/song/getSongFromFile")
        Call<SongObject> getSongFromFile(@Query("deviceId") String deviceId,
                                         @Query("KTVId") String ktvId,
                                         @Query("file") String file,
                                         @Query("isServer") int isServer,
                                         @Query("sign") String sign);

        /**
         * This route and finishDownload share one sign over deviceId, KTVId and file, in that
         * order.
         */
        @GET("karaoke/song/getLinkDownload")
        Call<SongDownload> getLinkDownload(@Query("deviceId") String deviceId,
                                           @Query("KTVId") String ktvId,
                                           @Query("file") String file,
                                           @Query("sign") String sign);

        @GET("karaoke/song/finishDownload")
        Call<String> finishDownload(@Query("deviceId") String deviceId,
                                    @Query("KTVId") String ktvId,
                                    @Query("file") String file,
                                    @Query("sign") String sign);
    }

    /**
     * Asks DataUtils for a service on the pxo host on every call; this class caches nothing.
     */
    private static ISongServerApi getSongServerApi() {
        return DataUtils.create(ISongServerApi.class, DataUtils.getBaseUrl(URL_BASE_PXO));
    }

    // MD5 of the values joined by "_" plus the shared sign salt, as getKeyApiYouTube signs
    private static String sign(String... values) {
        // Each value, the last one too, is followed by "_", and null counts as empty: sign("A",
        // null, "C") hashes "A__C_" followed by the salt. The order of the values is part of the
        // signature, so reordering the arguments changes it.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value == null ? "" : value).append("_");
        }
        return StringUtils.getMD5(sb.append(ISyncHanetConstanst.SIGN_HANET_2016).toString());
    }

    // token of the signed config routes
    private static String token(String ts, String serial) {
        // Plain concatenation with no separator: ts "100" and serial "S1" hash "100", then the
        // salt, then "S1". Every caller below also sends the same ts as its own query parameter.
        return StringUtils.getMD5(ts + TOKEN_SALT + serial);
    }

    /**
     * Runs the request on the caller's thread. A non-2xx status, a thrown exception and a 2xx with
     * no body all end in null, so callers cannot tell these cases apart.
     */
    private static <T> T execute(Call<T> call) {
        try {
            Response<T> response = call.execute();
            // The logged URL holds every query parameter, the sign included.
            DBLog.d(TAG, "===>" + call.request().url() + " code=" + response.code());
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            DBLog.e(TAG, "===>" + call.request().url() + " error=" + e.getMessage());
        }
        return null;
    }

    // ---- MyApiV2, Authorization header = the stored token as is ----

    public static Observable<BaseResponse<SettingObjectV2>> getSettingsV2(String token, String serial) {
        return DataUtils.getApiV2().getSettings(token, serial);
    }

    public static Observable<BaseResponse<KtvInfo>> getInfoKtv(String token, String ktvId, String serial) {
        // The callee takes serial before ktvId, the reverse of this method's parameter order.
        return DataUtils.getApiV2().getInfoKtv(token, serial, ktvId);
    }

    public static Observable<BaseResponse> addDeviceKtv(String token, String serial, String ktvId,
                                                        String label, String introductId, String nasId) {
        return DataUtils.getApiV2().addDeviceToKtv(token, serial, ktvId, label, introductId, nasId);
    }

    // ---- MyApiV2 signed config routes ----

    public static Observable<SettingIP> getSettingIP(String ts, String serial, String ktv) {
        // The ts given here goes both into the query and into the token, so the two always come
        // from the same value.
        return DataUtils.getApiConfig().getSettingIP(ts, token(ts, serial), serial, ktv);
    }

    public static Observable<PreLink> getPreLink(String ts, String serial, String ktv) {
        // Only getPreLink and getVideoKtvAds also send the device model.
        return DataUtils.getApiConfig().getPreLink(ts, token(ts, serial), serial, ktv, Build.MODEL);
    }

    public static Observable<VideoKtvAds> getVideoKtvAds(String ts, String serial, String ktv) {
        return DataUtils.getApiConfig().getVideoKtvAds(ts, token(ts, serial), serial, ktv, Build.MODEL);
    }

    public static Observable<VideoBannerAds> getVideoFullAds(String ts, String serial, String ktv) {
        return DataUtils.getApiConfig().getVideoAdsfull(ts, token(ts, serial), serial, ktv);
    }

    // ---- IDataRainBow (mall POS) ----

    public static Observable<RainBowStatus> pingRainBow(String serial, String ip, String status, String billCode) {
        return DataUtils.getDataRainBow().pingRainbow(serial, ip, status, billCode);
    }

    /**
     * Opens a POS session for this box; the listener gets its token, or null when the POS gives
     * none or cannot be reached.
     */
    public static void getTokenRainBow(final TokenRainBowListener listener) {
        // Subscribes on the io scheduler with no observeOn, so the listener runs on a background
        // thread and must post to the main thread itself. The listener receives
        // session.getCompanies(); if the request completes without a value, the listener is never
        // called. The returned Disposable is dropped, so the request cannot be cancelled from
        // here.
        DataUtils.getDataRainBow().getSession(ApplicationUtils.getSerialNumber(), null, "client_credentials")
                .subscribeOn(Schedulers.io())
                .subscribe(
                        (SessionRainBow session) -> listener.onToken(session.getCompanies()),
                        (Throwable e) -> {
                            DBLog.e(TAG, "getTokenRainBow error=" + e.getMessage());
                            // Called once on error, so a caller waiting on the listener is
                            // released whichever way the request fails.
                            listener.onToken(null);
                        });
    }

    // ---- IDataOnline ----

    public static ResultObject checkDeviceActive(String serial) {
        try {
            // blockingFirst waits on the caller's thread for the first value; an Observable that
            // completes empty throws, and the catch turns that into null just like a network
            // error.
            return DataUtils.getDataOnline().checkDeviceActive(serial, sign(serial)).blockingFirst();
        } catch (Exception e) {
            DBLog.e(TAG, "checkDeviceActive error=" + e.getMessage());
        }
        return null;
    }

    public static Observable<PinCodeObject> getPinData(String deviceId, String pinCode, long ts, String ktvId) {
        // Signed in argument order with ts as decimal text: deviceId "d", pin "0000", ts 1234 and
        // ktvId "k" hash "d_0000_1234_k_" plus the salt.
        return DataUtils.getDataOnline().getPinData(deviceId, pinCode, ts, ktvId,
                sign(deviceId, pinCode, String.valueOf(ts), ktvId));
    }

    public static Observable<PinCodeObject> getPinCode(String deviceId, String pinData, long ts, String ktvId) {
        // Same signing as getPinData, with pinData in the pin code's place.
        return DataUtils.getDataOnline().getPinCode(deviceId, pinData, ts, ktvId,
                sign(deviceId, pinData, String.valueOf(ts), ktvId));
    }

    // ---- song store and device info (blocking) ----

    public static UpdateObject getUpdateInfo() {
        // Unsigned; uses this box's own serial rather than a passed one.
        return execute(getSongServerApi().getUpdateInfo(ApplicationUtils.getSerialNumber()));
    }

    public static WarrantyObject getWarrantyInfo(Context context, String serial) {
        // Signed over the given serial only.
        return execute(getSongServerApi().getWarrantyInfo(serial, sign(serial)));
    }

    /**
     * Only the page totals matter here: page 1 of number songs per page.
     */
    public static GetNewestSongObject getPageTotalNewestSongOf(Context context, long lastDate, int number) {
        return getListDownloadSong(context, lastDate, 1, number);
    }

    public static GetNewestSongObject getListDownloadSong(Context context, long lastDate, int page, int number) {
        String serial = ApplicationUtils.getSerialNumber();
        String ktvId = SettingManager.getKtvId(context);
        // Serial and KTV id are read fresh on each call; if the KTV id is null, sign uses an empty
        // string in its place.
        return execute(getSongServerApi().getListSongFromLastUpdate(serial, ktvId, lastDate, page, number,
                sign(serial, ktvId, String.valueOf(lastDate))));
    }

    /**
     * Songs of a suggestion playlist around the current song (null: none playing).
     */
    public static GetNewestSongObject getListSuggestByPlaylist(Context context, SongObject current, int number,
                                                               int page, String playlist) {
        String serial = ApplicationUtils.getSerialNumber();
        String ktvId = SettingManager.getKtvId(context);
        // A null songId is left out of the URL, since Retrofit skips null query values; the sign
        // never includes songId either way.
        String songId = current != null ? current.getId() : null;
        return execute(getSongServerApi().getListSuggestByPlaylist(serial, ktvId, songId, number, page, playlist,
                sign(serial, ktvId, playlist)));
    }

    /**
     * Metadata of a song file that reached the box; isServer is true for a server download, false
     * for a file synced from another box.
     */
    public static SongObject getSongFromFiles(Context context, String fileData, boolean isServer) {
        // When StringUtils.isEmptyString accepts fileData, no request is made.
        if (StringUtils.isEmptyString(fileData)) {
            return null;
        }
        String serial = ApplicationUtils.getSerialNumber();
        String ktvId = SettingManager.getKtvId(context);
        // Only the last path element is sent: "/mnt/usb/song01.mp4" becomes "song01.mp4", and the
        // sign covers that name, not the full path.
        String fileName = new File(fileData).getName();
        return execute(getSongServerApi().getSongFromFile(serial, ktvId, fileName, isServer ? 1 : 0,
                sign(serial, ktvId, fileName)));
    }

    public static SongDownload getLinkDownLoadSong(String fileName, String serial, String ktvId) {
        // Serial and KTV id come from the caller here, unlike getListDownloadSong, which reads
        // them itself.
        return execute(getSongServerApi().getLinkDownload(serial, ktvId, fileName, sign(serial, ktvId, fileName)));
    }

    public static void finishsongdown(String fileName, String serial, String ktvId) {
        // The server's reply is discarded; a failure shows only in the log.
        execute(getSongServerApi().finishDownload(serial, ktvId, fileName, sign(serial, ktvId, fileName)));
    }
}
