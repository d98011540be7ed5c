/*
 * Builds SuggestObject lists of suggested songs, singers and genres from three sources: newest
 * items in the CouchBase store, selection counts ranked by SQL over the SQLite event table, and a
 * server suggestion call. The local paths run synchronously and return their result, or null on an
 * exception. The server path runs on a new RxJava thread, delivers its result through an
 * ICallbackResult, and falls back to newest items on error. When a source gives fewer items than
 * wanted, newest items are mixed in at random positions, skipping ones already present.
 */
package com.syvitro.playxpro.suggest;

import android.content.Context;
import android.text.TextUtils;

import com.syvitro.playxpro.anylistic.AnylisticSqliteDAO;
import com.syvitro.playxpro.anylistic.EventObject;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.hanetnas.interfacenas.ICallbackResult;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SuggestManager implements ISuggestConstants, IHanetConstants {
    public static final int[] LIST_SUGGEST_TYPES = {TYPE_SUGGEST_NEWEST, TYPE_SUGGEST_AI, TYPE_SUGGEST_FAVORITE};
    public static final String TAG = "SuggestManager";
    private static SuggestManager ourInstance;

    /**
     * Creates the shared instance on the first call, and again on the next call after onDestroy.
     */
    public static SuggestManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SuggestManager();
        }
        return ourInstance;
    }

    private Random mRandom = new Random();

    private SuggestManager() {
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new one with a fresh Random.
     */
    public void onDestroy() {
        mRandom = null;
        ourInstance = null;
    }

    /**
     * Ranks bonus ids from event_id 1 rows by frequency and loads each as a type -1 object from
     * CouchBase, keeping the ranked order. Empty ids and ids with no stored object are dropped, so
     * the result can be shorter than limit. It is an empty list, not null, when the query returns
     * nothing.
     */
    private ArrayList<HanetDataObject> getListFavoriteSongs(AnylisticSqliteDAO sqLiteDAO, CouchBaseManager couchBaseManager, int limit) {
        ArrayList<EventObject>
                listMostSelectedSongs = sqLiteDAO.queryListEventObjects(TYPE_SUGGEST_FAVORITE, QUERY_MOST_SELECTED_SONGS, limit);
        ArrayList<HanetDataObject> listSongObjects = new ArrayList<>();
        if (listMostSelectedSongs != null && listMostSelectedSongs.size() > 0) {
            for (EventObject eventObject : listMostSelectedSongs) {
                String id = eventObject.getBonusId();
                if (!StringUtils.isEmptyString(id)) {
                    HanetDataObject hanetDataObject = couchBaseManager.getDataWithId(-1, id);
                    if (hanetDataObject != null) {
                        listSongObjects.add(hanetDataObject);
                    }
                }
            }
        }
        return listSongObjects;
    }

    /**
     * Same steps as getListFavoriteSongs, but over event_id 2 rows, with each id loaded as a type
     * -2 object.
     */
    private ArrayList<HanetDataObject> getListFavoriteSingers(AnylisticSqliteDAO sqLiteDAO, CouchBaseManager couchBaseManager, int limit) {
        ArrayList<EventObject>
                listMostSelectedSingers = sqLiteDAO.queryListEventObjects(TYPE_SUGGEST_FAVORITE, QUERY_MOST_SELECTED_SINGERS, limit);
        ArrayList<HanetDataObject> listSingerObjects = new ArrayList<>();
        if (listMostSelectedSingers != null && listMostSelectedSingers.size() > 0) {
            for (EventObject eventObject : listMostSelectedSingers) {
                String id = eventObject.getBonusId();
                if (!StringUtils.isEmptyString(id)) {
                    HanetDataObject hanetDataObject = couchBaseManager.getDataWithId(-2, id);
                    if (hanetDataObject != null) {
                        listSingerObjects.add(hanetDataObject);
                    }
                }
            }
        }
        return listSingerObjects;
    }

    /**
     * Both branches return the newest songs and singers; justDownload only clears the stored flag
     * first.
     */
    public SuggestObject startSuggestData(Context context, CouchBaseManager bdManager, boolean justDownload) {
        if (!justDownload) {
            return getNewestSongs(bdManager);
        } else {
            SettingManager.setJustDownload(context, false);
            return getNewestSongs(bdManager);
        }
    }

    /**
     * Songs are queried up to limit and singers up to minItem, and each list is then topped up
     * toward minItem with newest items. For example, 7 ranked songs with minItem 20 ask for 13
     * newest songs. Items already present are skipped while topping up, so a list can stay below
     * minItem.
     */
    public SuggestObject suggestBaseOnFavorite(AnylisticSqliteDAO sqLiteDAO, CouchBaseManager bdManager, int limit, int minItem) {
        try {
            SuggestObject suggestObject = new SuggestObject();
            //queries
            ArrayList<HanetDataObject> listFavoriteSongs = getListFavoriteSongs(sqLiteDAO, bdManager, limit);
            //FILL LACKED DATA
            int size = listFavoriteSongs.size();
            if (size < minItem) {
                fillLackedDataByNewestData(-1, bdManager, listFavoriteSongs, minItem - size);
            }
            suggestObject.setListSongObjects(listFavoriteSongs);

            ArrayList<HanetDataObject> listFavoriteSingers = getListFavoriteSingers(sqLiteDAO, bdManager, minItem);
            int size2 = listFavoriteSingers.size();
            if (size2 < minItem) {
                fillLackedDataByNewestData(-2, bdManager, listFavoriteSingers, minItem - size2);
            }
            suggestObject.setListSingerObjects(listFavoriteSingers);
            return suggestObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks CouchBase for lackedNumber newest items of the given type, passing a random value from
     * 1 to 10 as the second argument, then merges them into the list.
     */
    private void fillLackedDataByNewestData(int type, CouchBaseManager bdManager, ArrayList<HanetDataObject> listFavoriteSongs, int lackedNumber) {
        ArrayList<HanetDataObject>
                newestSongs = bdManager.getNewestDatas(type, (mRandom.nextInt(10) + 1), lackedNumber, false);
        filterLackedData(listFavoriteSongs, newestSongs);
    }

    /**
     * Inserts each new item the list does not already hold; the check also sees items inserted
     * earlier in this loop. Positions are drawn from the list's size before merging, so with 3
     * original items each insert goes to index 0, 1 or 2, and the last original item stays last.
     * An empty list just gets the items appended. lackedObjects is cleared afterwards.
     */
    private void filterLackedData(ArrayList<HanetDataObject> listObjects, ArrayList<HanetDataObject> lackedObjects) {
        if (lackedObjects != null && lackedObjects.size() > 0) {
            int size = listObjects.size();
            for (HanetDataObject lackedObject : lackedObjects) {
                if (!TotalDataManager.isHasObjects(listObjects, lackedObject)) {
                    if (size > 0) {
                        listObjects.add(mRandom.nextInt(size), lackedObject);
                    } else {
                        listObjects.add(lackedObject);
                    }
                }
            }
            lackedObjects.clear();
        }
    }

    /**
     * Loads 100 newest songs (type -1) and 150 newest singers (type -2), replacing null results
     * with empty lists; it returns null only if an exception is thrown.
     */
    private SuggestObject getNewestSongs(CouchBaseManager bdManager) {
        try {
            SuggestObject suggestSongObj = new SuggestObject();
            ArrayList<HanetDataObject> newestSongs = bdManager.getNewestDatas(-1, 100);
            suggestSongObj.setListSongObjects(newestSongs != null ? newestSongs : new ArrayList<>());
            //SINGERS
            ArrayList<HanetDataObject> newestSingers = bdManager.getNewestDatas(-2, 150);
            suggestSongObj.setListSingerObjects(newestSingers != null ? newestSingers : new ArrayList<>());
            return suggestSongObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the genre id of the top-ranked row of the song-genre query, or null when the query
     * yields no rows.
     */
    public String getMostPlayedGenreId(AnylisticSqliteDAO sqLiteDAO) {
        ArrayList<EventObject>
                listMostGenreObjects = sqLiteDAO.queryListEventObjects(TYPE_SUGGEST_GENRE, QUERY_MOST_SELECTED_SONG_GENRES, 1);
        if (listMostGenreObjects != null && listMostGenreObjects.size() > 0) {
            return listMostGenreObjects.get(0).getGenreId();
        }
        return null;
    }

    /**
     * Convenience form with no playing song and a limit of 100.
     */
    public void suggestOnlineFromServer(Context context, CouchBaseManager couchBaseManager, TotalDataManager totalDataManager, ICallbackResult action) {
        suggestOnlineFromServer(context, couchBaseManager, totalDataManager, null, 100, action);
    }

    public void suggestOnlineFromServer(Context context, CouchBaseManager couchBaseManager, TotalDataManager totalDataManager, SongObject playingSong, int songLimit, ICallbackResult action) {
        // defer reads the selected songs when the chain is subscribed, on the new thread, not when
        // this method is called.
        Observable.defer(() -> {
            List<SongObject> listSelectedSongs = totalDataManager.getListSelectedSongs();
            // Builds the exclusion list as comma-separated ids with the trailing comma removed:
            // ids 5 and 8 give "5,8". With no selected songs it stays empty.
            StringBuilder listIsNotIds = new StringBuilder();
            if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
                for (SongObject songObject : listSelectedSongs) {
                    listIsNotIds.append(songObject.getId());
                    listIsNotIds.append(",");
                }
                listIsNotIds.deleteCharAt(listIsNotIds.length() - 1);
            }
            // Asks the server for 90% of songLimit, rounded: a limit of 100 requests 90.
            return Observable.just(HanetNetUtils.getListSuggestByPlaylist(context, playingSong, Math.round(0.9f * songLimit), 1, listIsNotIds.toString()));
        }).flatMap(simpleResponsesObject -> {
            return Observable.fromIterable(simpleResponsesObject.getListSongObjects());
        }).filter(songObject -> {
            if (playingSong != null)
                return !TextUtils.equals(songObject.getId(), playingSong.getId()) && !TextUtils.isEmpty(songObject.getFileDownload());
            return !TextUtils.isEmpty(songObject.getFileDownload());
        }).filter(songObject -> {
            // checkSongFileData is called for its effect on the song; only songs whose video path
            // is set afterwards are kept.
            totalDataManager.checkSongFileData(context, songObject, false);
            return !TextUtils.isEmpty(songObject.getVideoPath());
        }).toList().map(songObjects -> {
            int size = songObjects.size();
            ArrayList<HanetDataObject> listAiObjects = new ArrayList<>();
            listAiObjects.addAll(songObjects);
            if (size < songLimit) {
                fillLackedDataByNewestData(-1, couchBaseManager, listAiObjects, songLimit - size);
            }
            return listAiObjects;
        }).subscribeOn(Schedulers.newThread()).subscribe(new SingleObserver<ArrayList<HanetDataObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                DBLog.e(TAG, "onSubscribe");
            }

            @Override
            public void onSuccess(ArrayList<HanetDataObject> listAiObjects) {
                DBLog.e(TAG, "suggestOnlineFromServer onSuccess");
                SuggestObject suggestObject = new SuggestObject();
                suggestObject.setListSongObjects(listAiObjects);
                //SINGERS
                ArrayList<HanetDataObject> newestSingers = couchBaseManager.getNewestDatas(-2, 150);
                suggestObject.setListSingerObjects(newestSingers != null ? newestSingers : new ArrayList<>());
                suggestObject = setListGenreInSuggestObj(totalDataManager, couchBaseManager, suggestObject);
                if (action != null) {
                    action.onAction(suggestObject);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the chain, including a network one, falls back to the newest
                // local songs and singers.
                SuggestObject suggestObject = getNewestSongs(couchBaseManager);
                suggestObject = setListGenreInSuggestObj(totalDataManager, couchBaseManager, suggestObject);
                if (action != null) {
                    action.onAction(suggestObject);
                }
            }
        });
    }

    /**
     * Runs one CouchBase query per genre with limit 1. When the genre list is null or empty, the
     * suggestion's genre list is left unchanged.
     */
    private SuggestObject setListGenreInSuggestObj(TotalDataManager totalDataManager, CouchBaseManager couchBaseManager, SuggestObject suggestObject) {
        // Genres
        ArrayList<GenreObject> listGenreObjects = totalDataManager.getListGenreObjects();
        ArrayList<GenreObject> listAvailableGenres = new ArrayList<>();
        if (listGenreObjects != null && listGenreObjects.size() > 0) {
            for (GenreObject genre : listGenreObjects) {
                // Chỉ giữ thể loại có ít nhất 1 bài hát
                ArrayList<HanetDataObject>
                        listSongObjects = couchBaseManager.getDatasOfGenres(-1, String.valueOf(genre.getId()), 1);
                if (listSongObjects != null && listSongObjects.size() > 0) {
                    listAvailableGenres.add(genre);
                }
            }
            suggestObject.setListGenreObject(listAvailableGenres);
        }
        return suggestObject;
    }
}
