/*
 * Retrofit calls to a room-control service. Form POSTs report the playing and selected song, a
 * session call exists in two forms, and GETs report room status and read minutes and money-machine
 * codes. Every call except the session calls is keyed by the room's serial_no.
 */
package com.syvitro.playxpro.dataHandler.online;

import com.syvitro.playxpro.object.rainbow.MinutesRainbow;
import com.syvitro.playxpro.object.rainbow.MoneyMachineCode;
import com.syvitro.playxpro.object.rainbow.RainBowStatus;
import com.syvitro.playxpro.object.rainbow.SessionRainBow;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths with a leading slash (set_selected_song, session) resolve from the host root and drop any
 * path in the base URL. The others append to it.
 */
public interface IDataRainBow {
    /**
     * set play song by name & number
     *
     * @param serialNumberRoom
     * @param songSerial
     * @param songName
     */
    @POST("karaoke/set_playing_song")
    @FormUrlEncoded
    Observable<RainBowStatus> setPlayingSong(@Field("serial_no") String serialNumberRoom,
                                             @Field("song_serial") String songSerial,
                                             @Field("song_name") String songName);

    /**
     * set selected song
     *
     * @param serialNumberRoom
     * @param songNumber
     * @param songName
     */
    @FormUrlEncoded
    @POST("/karaoke/set_selected_song")
    Observable<RainBowStatus> setSelectedSong(@Field("serial_no") String serialNumberRoom,
                                              @Field("song_serial") String songNumber,
                                              @Field("song_name") String songName);


    /**
     * Form-encoded POST of client_id, state and grant_type. It shares its name with the GET below,
     * and Java chooses between the two by argument list: three Strings here, one there.
     */
    @FormUrlEncoded
    @POST("/session")
    Observable<SessionRainBow> getSession(@Field("client_id") String clientId,
                                          @Field("state") String state,
                                          @Field("grant_type") String grantType);


    /**
     * Same path as the POST above, but a GET that sends only the Authorization header; Retrofit
     * omits the header when authorization is null.
     */
    @GET("/session")
    Observable<SessionRainBow> getSession(@Header("Authorization") String authorization);

    /**
     * Room status is reported through a GET, so serial_no, ip_address, room_status_code and
     * bill_code all appear in the URL.
     */
    @GET("karaoke/set_room_status")
    Observable<RainBowStatus> pingRainbow(@Query("serial_no") String serialNumberRoom,
                                          @Query("ip_address") String ipAddress,
                                          @Query("room_status_code") String code,
                                          @Query("bill_code") String billCode);

    /**
     * Passing null for money_machine_code or voucher_code drops that parameter from the query. The
     * two calls below send serial_no alone.
     */
    @GET("karaoke/get_minutes")
    Observable<MinutesRainbow> getMinutes(@Query("serial_no") String serialNumberRoom,
                                          @Query("money_machine_code") String moneyMachineCode,
                                          @Query("voucher_code") String voucherCode);

    @GET("karaoke/get_minutes_left")
    Observable<MinutesRainbow> getMinuteLeft(@Query("serial_no") String serialNumberRoom);

    @GET("karaoke/get_money_machine_codes")
    Observable<MoneyMachineCode> getMoneyMachineCodes(@Query("serial_no") String serialNumberRoom);

}
