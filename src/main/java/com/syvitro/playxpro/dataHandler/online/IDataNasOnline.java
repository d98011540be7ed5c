/*
 * Retrofit GET endpoints that fetch a stream link for a video id, sent as the link query
 * parameter, and check whether USB is active.
 */
package com.syvitro.playxpro.dataHandler.online;

import com.syvitro.playxpro.object.NasHiddenObject;
import com.syvitro.playxpro.object.YoutubeNewpipeOject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IDataNasOnline {
    @GET("getYoutubeLink")
    Observable<YoutubeNewpipeOject> getLinkNewpipe(@Query("link") String videoId);

    @GET("checkActiveUsb")
    Observable<NasHiddenObject> checkActiveUsb();
}
