/*
 * Retrofit declarations for device activation, pin-code exchange, KTV lookups, key retrieval and
 * stream-link requests, each a GET whose arguments all travel as query parameters. Most calls
 * identify the box by deviceId, and many add a sign value; others, such as getYtLinkHanet,
 * checkBoxExitKTVID and getDataMiniGame, send none. Every method returns an RxJava Observable, and
 * the caller receives the decoded response, or the failure, through it.
 */
package com.syvitro.playxpro.dataHandler.online;

import com.syvitro.playxpro.object.DeviceConnectBle;
import com.syvitro.playxpro.object.GiftObject;
import com.syvitro.playxpro.object.NasOnlineObject;
import com.syvitro.playxpro.object.PinCodeObject;
import com.syvitro.playxpro.object.ResultKTV;
import com.syvitro.playxpro.object.ResultKeySoundCloud;
import com.syvitro.playxpro.object.ResultObject;
import com.syvitro.playxpro.object.YouTubeApiObject;
import com.syvitro.playxpro.object.YouTubeObject;
import com.syvitro.playxpro.object.YoutubeNewpipeOject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * None of these paths starts with a slash, so each is appended to the path of the base URL. The
 * long ts and timesong arguments and the int quota are written as decimal text. Retrofit leaves
 * out any String query argument passed as null instead of sending an empty value.
 */
public interface IDataOnline {
    /**
     * check device is active or not
     *
     * @param boxcode
     * @param appUuid
     */
    @GET("pxo/device/isActivated?")
    Observable<ResultObject> checkDeviceActive(@Query("deviceId") String boxcode,
                                               @Query("sign") String appUuid);

    /**
     * check device passed activate = register + active
     *
     * @param boxcode
     * @param appUuid
     */
    @GET("pxo/device?")
    Observable<ResultObject> checkDeviceExisted(@Query("deviceId") String boxcode,
                                                @Query("sign") String appUuid);

    /**
     * get pincode
     *
     * @param deviceId
     * @param pinData
     * @param timestamp
     * @param ktvID
     * @param signKey
     */

    @GET("pxo/device/getPinCode?")
    Observable<PinCodeObject> getPinCode(@Query("deviceId") String deviceId,
                                         @Query("pinData") String pinData,
                                         @Query("ts") long timestamp,
                                         @Query("KTVId") String ktvID,
                                         @Query("sign") String signKey);

    /**
     * Takes the same deviceId, ts, KTVId and sign parameters as getPinCode, in the same order,
     * with pinCode in place of pinData. Both calls decode into PinCodeObject, so one response type
     * carries either result.
     */
    @GET("pxo/device/getPinData?")
    Observable<PinCodeObject> getPinData(@Query("deviceId") String deviceId,
                                         @Query("pinCode") String pinCode,
                                         @Query("ts") long timestamp,
                                         @Query("KTVId") String ktvID,
                                         @Query("sign") String signKey);


    /**
     * get link hanet yt
     *
     * @param id
     */
    @GET("hanet/?")
    Observable<YoutubeNewpipeOject> getYtLinkHanet(@Query("id") String id);

    /**
     * active your device.
     *
     * @param box
     * @param did
     * @param signKey
     */
    @GET("pxo/device/active?")
    Observable<ResultObject> startActiveDevice(@Query("phone") String box,
                                               @Query("deviceId") String did,
                                               @Query("sign") String signKey);


    /**
     * Sends the caller's current apiKey and quota along with the KTV, smart list and box ids, and
     * decodes the reply into YouTubeApiObject. Because quota is a primitive int it is always sent,
     * so 0 goes out as quota=0 rather than being omitted.
     */
    @GET("pxo/KTV/smartlist/getYoutubeApiKey?")
    Observable<YouTubeApiObject> getApiKeyTouTube(@Query("KTVId") String ktvId,
                                                  @Query("smartListId") String smartList,
                                                  @Query("boxId") String boxId,
                                                  @Query("apiKey") String apiKey,
                                                  @Query("quota") int quota,
                                                  @Query("sign") String sSign);


    /**
     * get danh sach nas tu server
     *
     * @param ktvId
     * @param sSign
     */
    @GET("pxo/KTV/nas/list?")
    Observable<NasOnlineObject> getListNasFromServer(@Query("KTVId") String ktvId,
                                                     @Query("sign") String sSign);

    /**
     * boxcode goes out as boxId. No sign parameter is attached.
     */
    @GET("pxo/KTV/getSoundcloudKey?")
    Observable<ResultKeySoundCloud> getListSongOfSoundCloud(@Query("boxId") String boxcode,
                                                            @Query("KTVId") String ktvId);

    /**
     * Sends only deviceId, with no sign, and decodes into ResultKTV rather than the ResultObject
     * used by the device checks above.
     */
    @GET("pxo/KTV/device?")
    Observable<ResultKTV> checkBoxExitKTVID(@Query("deviceId") String boxcode);

    /**
     * gift object
     */
    @GET("getgift?")
    Observable<GiftObject> getDataMiniGame(@Query("token") String token,
                                           @Query("deviceid") String deviceid,
                                           @Query("songcode") String songcode,
                                           @Query("city") String city,
                                           @Query("timesong") long time);

    /**
     * Looks up a ring by ringId alone and decodes the answer into DeviceConnectBle.
     */
    @GET("pxo/ring/isExisted?")
    Observable<DeviceConnectBle> checkDeviceBleConnect(@Query("ringId") String ringid);

    /**
     * @param deviceId
     * @param KTVId
     * @param signKey
     * @param youtube_link
     */
    @GET("karaoke/song/getLinkFromYoutube")
    Observable<YouTubeObject> getLinkStreamYouTube(@Query("deviceId") String deviceId,
                                                   @Query("KTVId") String KTVId,
                                                   @Query("sign") String signKey,
                                                   @Query("youtube_link") String youtube_link);

}
