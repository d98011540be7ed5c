/*
 * Retrofit calls to an ads service. GETs fetch ad, banner, video-ad and lucky-draw data keyed by
 * codeNumber or ktv_id, and one POST sends a raw device record.
 */
package com.syvitro.playxpro.dataHandler.online;

import com.syvitro.playxpro.object.GiftStatus;
import com.syvitro.playxpro.object.UrekaAdsObject;
import com.syvitro.playxpro.object.VideoAds;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UrekaAdsApi {

    /**
     * The codeNumber query value comes from the serial argument; a null argument leaves its
     * parameter out of the query.
     */
    @GET("/api/getads/")
    Observable<UrekaAdsObject> getInfoAds(@Query("codeNumber") String serial,
                                          @Query("position") String position,
                                          @Query("ktv_id") String ktv_id,
                                          @Query("version") String version);

    /**
     * Keyed by ktv_id, song_id and deviceid rather than codeNumber, and decoded into GiftStatus.
     */
    @GET("/api/getluckydraw/")
    Observable<GiftStatus> getGiftStatus(@Query("ktv_id") String ktv_id,
                                         @Query("song_id") String id,
                                         @Query("deviceid") String deviceId,
                                         @Query("auto") String auto);

    /**
     * The RequestBody is sent as given, with its own content type, and the reply is declared as a
     * plain String.
     */
    @POST("/api/deviceadd.php")
    Observable<String> sendPostDeviceAds(@Body RequestBody body);

    /**
     * Decodes into UrekaAdsObject, like getInfoAds, but sends times where getInfoAds sends
     * position.
     */
    @GET("/api/getBannerPlayX/?")
    Observable<UrekaAdsObject> getBannerPlayx(@Query("codeNumber") String serial,
                                              @Query("times") String times,
                                              @Query("ktv_id") String ktv_id,
                                              @Query("version") String version);


    /**
     * Same as getBannerPlayx, plus type_show, at the KTV ads path.
     */
    @GET("/api/getKTVAds/?")
    Observable<UrekaAdsObject> getBannerKtvAds(@Query("codeNumber") String serial,
                                               @Query("type_show") String type_show,
                                               @Query("times") String times,
                                               @Query("ktv_id") String ktv_id,
                                               @Query("version") String version);

    /**
     * Unlike the banner calls, this returns VideoAds and sends song_id alongside position.
     */
    @GET("/api/getVideo/?")
    Observable<VideoAds> getInfoVideoAds(@Query("codeNumber") String serial,
                                         @Query("position") String position,
                                         @Query("song_id") String songId,
                                         @Query("ktv_id") String ktv_id);
}
