/*
 * Retrofit declarations for a broad backend: token requests, device settings, tracking, KTV info
 * and device registration, ads, and stream links for YouTube, Mixcloud, SoundCloud and Dropbox,
 * plus several GET lookups. Most form POSTs send deviceId together with an Authorization value
 * supplied by the caller. A few GETs instead carry a fixed keycode or secret header written on the
 * annotation. Every method returns an RxJava Observable.
 */
package com.syvitro.playxpro.dataHandler.online;

import com.google.gson.JsonObject;
import com.syvitro.playxpro.object.AccessToken;
import com.syvitro.playxpro.object.AdsShowObject;
import com.syvitro.playxpro.object.AuthorizationObject;
import com.syvitro.playxpro.object.DataYoutube;
import com.syvitro.playxpro.object.DropboxApi;
import com.syvitro.playxpro.object.DropboxCDN;
import com.syvitro.playxpro.object.HanetSoundCloud;
import com.syvitro.playxpro.object.KtvInfo;
import com.syvitro.playxpro.object.MediaAdsObject;
import com.syvitro.playxpro.object.PreLink;
import com.syvitro.playxpro.object.SettingIP;
import com.syvitro.playxpro.object.SettingObjectV2;
import com.syvitro.playxpro.object.Status;
import com.syvitro.playxpro.object.TrackingLog;
import com.syvitro.playxpro.object.VideoBannerAds;
import com.syvitro.playxpro.object.VideoKtvAds;
import com.syvitro.playxpro.object.YouTubeObject;
import com.syvitro.playxpro.object.YoutubeServerWithIp;
import com.syvitro.playxpro.object.YoutubeVK;
import com.syvitro.playxpro.object.YoutubeWeb;
import com.syvitro.playxpro.object.base.BaseResponse;
import com.syvitro.playxpro.object.youtubess.YoutubeObjectSS;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash resolve from the host root and replace any path in the base URL;
 * player?key= and online_main.php have no slash and are appended to it. Header and form arguments
 * passed as null are left out of the request. getLinkMediaAds and getAds name the header
 * authorization in lower case, which HTTP treats the same as Authorization.
 */
public interface MyApiV2 {

    /**
     * Returns the raw ResponseBody rather than a decoded type, so the subscriber reads and parses
     * the bytes itself and must close the body to release the connection. The fixed Content-Type
     * header declares the JsonObject body as UTF-8 JSON.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/ads/get_idle_ads")
    Observable<ResponseBody> getIdleAds(@Header("Authorization") String Authorization, @Body JsonObject object);


    /**
     * Each map entry becomes one form field, so the caller chooses the field set. Retrofit throws
     * IllegalArgumentException for a null map, key or value instead of sending the request.
     */
    @FormUrlEncoded
    @POST("/token")
    Observable<BaseResponse<AuthorizationObject>> getAuth(@FieldMap Map<String, String> map);

    /**
     * Posts to the same /token path as getAuth, but with deviceId as the only field and no
     * Authorization header. Both replies decode into BaseResponse wrapping AuthorizationObject.
     */
    @FormUrlEncoded
    @POST("/token")
    Observable<BaseResponse<AuthorizationObject>> getTokenHanet(@Field("deviceId") String deviceId);

    /**
     * Sends deviceId with the caller's Authorization value to the settings2 path and decodes the
     * reply as BaseResponse wrapping SettingObjectV2.
     */
    @FormUrlEncoded
    @POST("/karaoke/device/settings2")
    Observable<BaseResponse<SettingObjectV2>> getSettings(@Header("Authorization") String Authorization, @Field("deviceId") String deviceId);

    /**
     * Takes the same Authorization, deviceId and link inputs as getLinkStreamMixCloud and
     * getLinkStreamYoutubeEcoX, but decodes into DataYoutube instead of YouTubeObject, so callers
     * read the result through a different type.
     */
    @FormUrlEncoded
    @POST("/media/youtube/get-link-youtube")
    Observable<DataYoutube> getLinkStreamYoutubeQuality(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("link") String link);

    /**
     * The fields grant_type, client_id, client_secret and refresh_token form an OAuth 2.0
     * refresh-token request. No Authorization header is attached, so the client credentials travel
     * in the form body.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    Observable<AccessToken> getAccessToken(@Field("grant_type") String grant_type, @Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("refresh_token") String refresh_token);


    /**
     * Posts one tracking record as action, group and data next to deviceId. data is a single
     * String, so any structured payload must be serialized by the caller first.
     */
    @FormUrlEncoded
    @POST("/hanet/tracking")
    Observable<TrackingLog> trackingLog(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("action") String action,
            @Field("group") String group,
            @Field("data") String data);

    /**
     * get link mix cloud
     *
     * @param link
     */
    @FormUrlEncoded
    @POST("/media/mixcloud/get-link-mixcloud")
    Observable<YouTubeObject> getLinkStreamMixCloud(@Header("Authorization") String Authorization,
                                                    @Field("deviceId") String deviceId,
                                                    @Field("link") String link);


    /**
     * lấy link youtube
     *
     * @param link
     */
    @FormUrlEncoded
    @POST("/media/youtube/get-link-youtube-ex")
    Observable<YouTubeObject> getLinkStreamYoutubeEcoX(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("link") String link);


    /**
     * get ktv info by id
     */
    @FormUrlEncoded
    @POST("/karaoke/ktv/get-by-id")
    Observable<BaseResponse<KtvInfo>> getInfoKtv(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("ktvid") String ktvId);

    /**
     * add device to ktv
     *
     * @param Authorization
     * @param deviceId
     * @param ktvId
     * @param label
     * @param introductId
     * @param nas_id
     */
    @FormUrlEncoded
    @POST("/karaoke/ktv/add-device")
    Observable<BaseResponse> addDeviceToKtv(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("ktvid") String ktvId,
            @Field("label") String label,
            @Field("introductId") String introductId,
            @Field("nas_id") String nas_id);


    /**
     * Media cho phòng hát
     *
     * @param deviceId
     */
    @FormUrlEncoded
    @POST("/ads/media")
    Observable<BaseResponse<List<MediaAdsObject>>> getLinkMediaAds(
            @Header("authorization") String Authorization,
            @Field("deviceId") String deviceId);

    /**
     * Api get quảng cáo cho Xem
     *
     * @param deviceId
     * @param position
     */

    @FormUrlEncoded
    @POST("/ads/get")
    Observable<BaseResponse<AdsShowObject>> getAds(
            @Header("authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("position") String position);


    /**
     * get temporary dropbox link
     *
     * @param body
     */
    @POST("/2/files/get_temporary_link")
    Observable<DropboxApi> getLinkDropboxApi(@Header("Authorization") String Authorization,
                                             @Body RequestBody body);

    /**
     * Asks the backend for a Dropbox link for path, with type as a form field, and decodes the
     * reply as BaseResponse wrapping DropboxCDN. getLinkDropboxApi above instead posts a raw
     * RequestBody to the temporary-link path and decodes DropboxApi directly.
     */
    @FormUrlEncoded
    @POST("/media/song/get-song-dropbox")
    Observable<BaseResponse<DropboxCDN>> getDropboxLink(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("path") String path,
            @Field("type") String type);

    /**
     * Same three fields and response type as getDropboxLink, sent to the image path. getPreLink,
     * getSettingIP and the two video-ad GETs after this put ts, token, serial and ktv in the
     * query. getLinkYTNewIP and getLinkYTIP both decode into YoutubeServerWithIp; getLinkSCNewIP
     * and getLinkSoundCloud both decode into HanetSoundCloud.
     */
    @FormUrlEncoded
    @POST("/media/song/get-song-image-dropbox")
    Observable<BaseResponse<DropboxCDN>> getDropboxLinkImage(
            @Header("Authorization") String Authorization,
            @Field("deviceId") String deviceId,
            @Field("path") String path,
            @Field("type") String type);

    /**
     * get prelink
     *
     * @param ts
     * @param token
     * @param serial
     * @param ktv
     * @param model
     */
    @GET("/getprelink")
    Observable<PreLink> getPreLink(@Query("ts") String ts,
                                   @Query("token") String token,
                                   @Query("serial") String serial,
                                   @Query("ktv") String ktv,
                                   @Query("model") String model);


    /**
     * get setting
     *
     * @param ts
     * @param token
     * @param serial
     * @param ktv
     */
    @GET("/getsetting2")
    Observable<SettingIP> getSettingIP(@Query("ts") String ts,
                                       @Query("token") String token,
                                       @Query("serial") String serial,
                                       @Query("ktv") String ktv);

    /**
     * @param ts
     * @param token
     * @param serial
     * @param ktv
     * @param model
     */
    @GET("/getvidads2")
    Observable<VideoKtvAds> getVideoKtvAds(@Query("ts") String ts,
                                           @Query("token") String token,
                                           @Query("serial") String serial,
                                           @Query("ktv") String ktv,
                                           @Query("model") String model);

    /**
     * @param ts
     * @param token
     * @param serial
     * @param ktv
     */
    @GET("/getvidads")
    Observable<VideoBannerAds> getVideoAdsfull(@Query("ts") String ts,
                                               @Query("token") String token,
                                               @Query("serial") String serial,
                                               @Query("ktv") String ktv);

    /**
     * @param id
     */
    @GET("/api/youtube-parse")
    Observable<YoutubeVK> getLinkSS(@Query("id") String id);


    /**
     * @param data
     */
    @Multipart
    @POST("player?key=YOUR_API_KEY")
    Observable<BaseResponse<YoutubeWeb>> getLinkYoutubeAPiv1(@Body RequestBody data);


    /**
     * link vk
     *
     * @param url
     * @param value
     * @param token
     */
    @FormUrlEncoded
    @POST("online_main.php")
    Observable<YoutubeVK> getLinkVietK(@Field("video") String url,
                                       @Field("C") String value,
                                       @Field("token") String token);


    /**
     * The keycode header is fixed on the annotation and identical to getLinkYTNewIP's.
     */
    @GET("/senddataNP")
    @Headers("keycode: <YT_KEYCODE>")
    Observable<Status> sendDataNP(@Query("ts") String ts,
                                  @Query("code") String code,
                                  @Query("ytid") String youtubeId,
                                  @Query("link") String linkYoutube);

    /**
     * @param ytid
     * @param ts
     * @param apikey
     * @param code
     * @param serial
     * @param ktv
     */
    @GET("/getYT")
    @Headers("keycode: <YT_KEYCODE>")
    Observable<YoutubeServerWithIp> getLinkYTNewIP(@Query("ytid") String ytid,
                                                   @Query("ts") String ts,
                                                   @Query("apikey") String apikey,
                                                   @Query("code") String code,
                                                   @Query("serial") String serial,
                                                   @Query("ktv") String ktv);

    /**
     * This uses its own fixed keycode header, not the one on the YT calls.
     */
    @GET("/getSC")
    @Headers("keycode: <SC_KEYCODE>")
    Observable<HanetSoundCloud> getLinkSCNewIP(
            @Query("scid") String scid,
            @Query("ts") String ts,
            @Query("apikey") String apikey,
            @Query("code") String code,
            @Query("serial") String serial,
            @Query("ktv") String ktv,
            @Query("clientId") String clientId);


    /**
     * @param key
     * @param videoId
     * @param serialNumber
     * @param ktvId
     */
    @GET("/parseYT")
    @Headers("secret: <YT_SECRET>")
    Observable<YoutubeServerWithIp> getLinkYTIP(@Query("key") String key, @Query("videoId") String videoId,
                                                @Query("serial") String serialNumber,
                                                @Query("ktv") String ktvId);


    /**
     * api soundcloud
     *
     * @param key
     * @param url
     * @param clientId
     * @param id
     * @param serialNumber
     * @param ktvId
     */
    @GET("/parseSC")
    @Headers("secret: <SC_SECRET>")
    Observable<HanetSoundCloud> getLinkSoundCloud(@Query("key") String key,
                                                  @Query("url") String url,
                                                  @Query("clientId") String clientId,
                                                  @Query("id") String id,
                                                  @Query("serial") String serialNumber,
                                                  @Query("ktv") String ktvId);


    /**
     * get link youtube
     */
    @GET("/getytss")
    Observable<YoutubeObjectSS> getLinkYoutubeSS(@Query("token") String token,
                                                 @Query("ts") String ts,
                                                 @Query("serial") String serial,
                                                 @Query("model") String model,
                                                 @Query("ver") String ver,
                                                 @Query("yid") String yid,
                                                 @Query("ktv") String ktvId);

}
