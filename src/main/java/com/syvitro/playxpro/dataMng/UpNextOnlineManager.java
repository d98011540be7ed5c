/*
 * Keeps a pool of online songs for up next, fetched from a web service by a random playlist
 * number. startSuggest starts a fetch on an IO thread, which drops the current song and any song
 * without a download file or a video path, and the pool is filled on the main thread.
 * getSongObject hands out random songs from the pool one at a time and starts a new fetch when the
 * pool is empty.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.text.TextUtils;

import com.syvitro.playxpro.object.GetNewestSongObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.utils.DBLog;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class UpNextOnlineManager {
    private static final String TAG = "UpNextOnlineManager";
    private Context mContext;
    private List<SongObject> mListSong;
    /**
     * Song excluded from results; taken once from the total data manager at construction.
     */
    private SongObject mOldSongObject;


    private TotalDataManager mTotalDataManager;
    private int mNumberSongUpNext = 10;
    /**
     * Page of the current playlist; volatile because callers and the fetch on the IO thread both
     * write it.
     */
    private volatile int mPage = 0;
    private String mPlaylist = null;
    private Random mRandom;


    public UpNextOnlineManager(Context context, TotalDataManager totalDataMng) {
        mNumberSongUpNext = SettingManager.getUpNext(context);
        mContext = context;
        mTotalDataManager = totalDataMng;
        mOldSongObject = mTotalDataManager.getPlaySong();
        mRandom = new Random();
    }

    /**
     * Picks a random playlist number below 60000, padded to five digits (for example 42 becomes
     * "00042"), and fetches its first page, passing number as the song count.
     */
    public void startSuggest(int number) {
        int playlist = mRandom.nextInt(60000);
        String playListString = String.format(Locale.US, "%05d", playlist);
        mPage = 0;
        getSuggestPlaylist(number, playListString);
    }

    private void getSuggestPlaylist(int number, String playListString) {
        // Advances the page before the request. When the page reaches the total page count, mPage
        // returns to 0.
        final int page = ++mPage;
        mPlaylist = playListString;
        Observable.defer(() -> {
            GetNewestSongObject resObj = HanetNetUtils.getListSuggestByPlaylist(mContext, mOldSongObject, number, page, playListString);
            if (page >= resObj.getTotalPage()) {
                mPage = 0;
            }
            return Observable.just(resObj);
        }).flatMap(resObj -> {
            return Observable.fromIterable(resObj.getListSongObjects());
        }).filter(song -> {
            if (mOldSongObject != null) {
                return (!TextUtils.equals(song.getId(), mOldSongObject.getId())) && (!TextUtils.isEmpty(song.getFileDownload()));
            }
            return (!TextUtils.isEmpty(song.getFileDownload()));
        }).filter(song -> {
            // checkSongFileData is called for its effect on the song; only songs that then have a
            // video path are kept.
            mTotalDataManager.checkSongFileData(mContext, song, false);
            return (!TextUtils.isEmpty(song.getVideoPath()));
        })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<SongObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e(TAG, "onSubscribe");
                    }

                    @Override
                    public void onSuccess(List<SongObject> songObjects) {
                        DBLog.e(TAG, "onSuccess");
                        // An empty result keeps the previous list, or leaves an empty one that the
                        // next getSongObject fetches again. A non-empty one replaces it.
                        if (songObjects.size() > 0) {
                            if (mListSong != null) {
                                mListSong.clear();
                            } else {
                                mListSong = new ArrayList<>();
                            }
                            mListSong.addAll(songObjects);
                        } else if (mListSong == null) {
                            mListSong = new ArrayList<>();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "onError: " + e.toString());
                        // the next getSongObject fetches again
                        if (mListSong == null) {
                            mListSong = new ArrayList<>();
                        }
                    }
                });


    }

    /**
     * Returns a clone and removes it from the list, so no song is returned twice. Returns null
     * until the first fetch has ended. An empty list (emptied, or after a failed fetch) triggers a
     * new asynchronous fetch, and this call still returns null.
     */
    public SongObject getSongObject() {
        if (mListSong != null) {
            int sizeList = mListSong.size();
            if (sizeList > 0) {
                int idx = mRandom.nextInt(sizeList);
                SongObject songObject = mListSong.get(idx).cloneSong();
                mListSong.remove(idx);
                return songObject;
            } else {
                // start get suggest song.
                startSuggest(50);
            }
        }
        return null;
    }
}
