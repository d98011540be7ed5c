/*
 * Picks the next song to play automatically after one ends. It works in rounds that draw first
 * from the ended song's genre, then from the newest songs, then from favorite and analytics data,
 * each up to its own quota. startSuggest chooses the source, and suggestBaseOnType runs the lookup
 * on a background thread with fallbacks. checkSongBeforePlay picks a random candidate and hands it
 * to sendSuggestSong, which notifies the listener on the main thread. The first song sent starts a
 * 30-second loop that loads favorite songs, singers and the most played genre from the analytics
 * database. A round ends when the song total reaches the up-next setting or all quotas are used,
 * and counters and analytics data are then cleared.
 */
package com.syvitro.playxpro.dataMng;

import android.os.Handler;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.KaraokeActivity;
import com.syvitro.playxpro.anylistic.AnylisticSqliteDAO;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.suggest.ISuggestConstants;
import com.syvitro.playxpro.suggest.SuggestManager;
import com.syvitro.playxpro.suggest.SuggestObject;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Random;

public class UpNextManager implements IHanetConstants, ISuggestConstants {
    public static final String TAG = "UpNextManager";
    /**
     * Page size for genre lookups; startSuggestGenres reads page countGenre of this size.
     */
    public static final int MAX_ITEM_PER_PAGE = 3;
    /**
     * Limit passed, for both arguments, to suggestBaseOnFavorite when favorite data is loaded.
     */
    public static final int MAX_DATA_FAVORITE = 80;


    private CouchBaseManager mCouchBaseManager;
    private OnSuggestListener suggestListener;
    private DBFragmentActivity mContext;
    private Random mRandom;
    /**
     * Set by the first song sent, so the analytics loop in startInitData starts only once;
     * stopSuggest clears it.
     */
    private boolean isFirstTime;
    /**
     * Set by onDestroy; checked before each lookup and each send, so nothing is delivered
     * afterwards.
     */
    private boolean isDestroy;
    /**
     * Songs sent in the current round; compared with the up-next setting to end the round.
     */
    private int totalVideo;
    /**
     * Successful genre suggestions in the round. It is also the page index for the next genre
     * lookup, and it is set to mMaxTimeSuggestGenre to skip the genre source for the rest of the
     * round.
     */
    private int countGenre;
    private SuggestManager mSuggestMng;
    private Handler mHandler = new Handler();
    private boolean isAllowSuggest = true;
    /**
     * Newest-song suggestions in the round; set to its maximum when no newest song can be found.
     */
    private int countNewest;
    /**
     * AI attempts in the round, counted on success and on failure alike; startInitData loads
     * analytics data only while it is 0.
     */
    private int countAI;
    /**
     * Per-round quotas; these defaults equal the split calculateAgainMax gives for an up-next
     * value of 10.
     */
    private int mMaxTimeSuggestGenre = 5;
    private int mMaxTimeSuggestNewest = 3;
    private int mMaxTimeSuggestAI = 2;


    /**
     * The song that just ended; a candidate with the same id is not sent.
     */
    private SongObject mOldSongObject;
    /**
     * Favorite songs and singers from analytics, used by startSuggestAI; null until loaded and
     * again after resetDataAI.
     */
    private ArrayList<HanetDataObject> listSongObjects, listSingerObjects;
    /**
     * Genre for the round. It is taken from the ended song when a round starts and kept while
     * countGenre is above 0.
     */
    private String songGenreId;
    /**
     * Most played genre from analytics, used when the song gives no genre.
     */
    private String suggestGenreId;
    /**
     * Read once at construction; in test mode startSuggest does nothing.
     */
    private boolean isTestMode;

    public UpNextManager(DBFragmentActivity context, CouchBaseManager couchBaseManager, OnSuggestListener suggestListener) {
        this.mContext = context;
        this.mCouchBaseManager = couchBaseManager;
        this.suggestListener = suggestListener;
        mRandom = new Random();
        mSuggestMng = SuggestManager.getInstance();
        isTestMode = TotalDataManager.getInstance().isTestMode();
    }

    /**
     * Chooses the source for the song after songObject and starts its lookup. It returns without
     * suggesting when the NAS or box checks fail, auto-next is off, the manager is destroyed or
     * suggestions are disallowed.
     */
    public void startSuggest(SongObject songObject) {
        if (!((KaraokeActivity) mContext).checkConnectNas(mContext, true)) {
            return;
        }

        if (((KaraokeActivity) mContext).checkFailKTVNasAndBox(false)) {
            return;
        }

        if (!SettingManager.getAutoNextSong(mContext) || isDestroy || !isAllowSuggest || isTestMode) {
            return;
        }
        DBLog.d(TAG, "=======>countGenre=" + countGenre + "==>countNewest=" + countNewest + "==>countAI=" + countAI);
        // End of round: once upNext songs were sent, or all three quotas are used, everything is
        // reset and this call suggests nothing, so the next call opens a new round. Example: with
        // upNext 10 and totalVideo 10, the counters drop to 0 and no song is sent.
        if (totalVideo >= SettingManager.getUpNext(mContext) || (countGenre >= mMaxTimeSuggestGenre && countNewest >= mMaxTimeSuggestNewest && countAI >= mMaxTimeSuggestAI)) {
            countGenre = 0;
            countNewest = 0;
            countAI = 0;
            totalVideo = 0;
            resetDataAI();
            return;
        }
        mOldSongObject = songObject;
        // An empty genre id or "-1" counts as none. At countGenre 0 the genre is refreshed from
        // the ended song, so each round follows the song that opened it.
        if (StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1") || countGenre == 0) {
            songGenreId = songObject != null ? songObject.getGenreId() : null;
        }
        // Falls back to the most played genre from analytics, which may also be null.
        if (StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1")) {
            songGenreId = suggestGenreId;
        }
        if (!StringUtils.isEmptyString(songGenreId)) {
            DBLog.d(TAG, "=============>countGenre=" + countGenre + "===>mMaxTimeSuggestGenre=" + mMaxTimeSuggestGenre);
            if (countGenre < mMaxTimeSuggestGenre) {
                // 17: suggest by genre
                suggestBaseOnType(TYPE_SUGGEST_GENRE, songGenreId);
                return;
            }
        }
        DBLog.d(TAG, "=============>countNewest=" + countNewest + "===>mMaxTimeSuggestNewest=" + mMaxTimeSuggestNewest);
        if (countNewest < mMaxTimeSuggestNewest) {
            // 20: suggest newest songs
            suggestBaseOnType(TYPE_SUGGEST_NEWEST);
            return;
        }
        DBLog.d(TAG, "=============>countAI=" + countAI + "===>mMaxTimeSuggestAI=" + mMaxTimeSuggestAI);
        if (countAI < mMaxTimeSuggestAI) {
            // 22: suggest from favorite / analytics data
            suggestBaseOnType(TYPE_SUGGEST_AI);
            return;
        }

        // Reached when no genre is usable while newest and AI quotas are used. countNewest only
        // goes above its maximum after this fallback has succeeded, and it is then set back to 0
        // before newest is tried again.
        if (countNewest > mMaxTimeSuggestNewest) {
            countNewest = 0;
        }
        suggestBaseOnType(TYPE_SUGGEST_NEWEST);
    }

    private void suggestBaseOnType(int type) {
        suggestBaseOnType(type, null);
    }

    /**
     * Runs the lookup on a background executor. Genre falls back to AI, but only once the newest
     * quota is used, and then to newest. AI falls back to newest, and any other type goes straight
     * to newest. Each start method returns true once a song has been sent.
     */
    private void suggestBaseOnType(int type, String genreId) {
        if (isDestroy) {
            return;
        }
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDone = false;
                        if (type == TYPE_SUGGEST_GENRE) {
                            isDone = startSuggestGenres(genreId);
                            if (isDone) {
                                return;
                            }
                            if (countNewest >= mMaxTimeSuggestNewest) {
                                isDone = startSuggestAI();
                                if (isDone) {
                                    return;
                                }
                            }
                        } else if (type == TYPE_SUGGEST_AI) {
                            isDone = startSuggestAI();
                            if (isDone) {
                                return;
                            }
                        }
                        startSuggestNewest();
                    }
                });
    }

    /**
     * Draws from the suggest list held by the total data manager when it has items, otherwise from
     * getNewestDatas(-1, 0, 100). A failure sets countNewest to its maximum, so startSuggest stops
     * choosing this source until the round ends.
     */
    private boolean startSuggestNewest() {
        if (mCouchBaseManager == null || isDestroy) {
            return false;
        }
        ArrayList<HanetDataObject> listSuggestSongs = mContext.mTotalDataMng.getListSuggestSongs();
        boolean isHaved = true;
        if (listSuggestSongs == null || listSuggestSongs.size() == 0) {
            isHaved = checkSongBeforePlay(mCouchBaseManager.getNewestDatas(-1, 0, 100));
        } else {
            isHaved = checkSongBeforePlay(listSuggestSongs);
        }
        if (isHaved) {
            countNewest++;
            return true;
        } else {
            countNewest = mMaxTimeSuggestNewest;
            return false;
        }
    }

    /**
     * True when song has the same id as the song that just ended, compared without case; an
     * exception, such as a null id on the ended song, yields false.
     */
    private boolean checkConflict(SongObject song) {
        try {
            if (mOldSongObject != null && song != null && mOldSongObject.getId().equalsIgnoreCase(song.getId())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends one random song other than the one that just ended and returns true when it could. It
     * returns false for a null or empty list, a list of only that song, or if an element is not a
     * SongObject.
     */
    private boolean checkSongBeforePlay(ArrayList<HanetDataObject> listSuggestSongs) {
        SongObject song;
        try {
            if (listSuggestSongs != null && listSuggestSongs.size() > 0) {
                int size = listSuggestSongs.size();
                int rand = mRandom.nextInt(size);
                song = (SongObject) listSuggestSongs.get(rand);
                if (!checkConflict(song)) {
                    sendSuggestSong(song);
                } else if (size > 1) {
                    // On a conflict with more than one item, takes the next index and wraps at the
                    // end. Example: size 3 and rand 2 gives index 0. That next item is sent
                    // without a second check.
                    rand = rand == (size - 1) ? 0 : rand + 1;
                    song = (SongObject) listSuggestSongs.get(rand);
                    sendSuggestSong(song);
                } else {
                    // the only candidate is the song that just ended
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads page countGenre of MAX_ITEM_PER_PAGE items for the genre, so each success moves on one
     * page; for example, after 2 genre songs page 2 is read. If the page yields no song,
     * countGenre is set to its maximum and genre is skipped until the round ends.
     */
    private boolean startSuggestGenres(String songGenreId) {
        if (mCouchBaseManager == null || isDestroy || StringUtils.isEmptyString(songGenreId)) {
            return false;
        }
        ArrayList<HanetDataObject> listDatas = null;
        int page = countGenre;
        listDatas = mCouchBaseManager.getDatasOfGenres(-1, songGenreId, page, MAX_ITEM_PER_PAGE);
        boolean isHaved = checkSongBeforePlay(listDatas);
        if (isHaved) {
            countGenre++;
            return true;
        } else {
            countGenre = mMaxTimeSuggestGenre;
            return false;
        }
    }

    /**
     * Chooses at random, by the parity of a number below 1000, between the favorite song list and
     * the songs of one random favorite singer. Singer songs are limited to mMaxTimeSuggestAI / 2
     * (1 with the default of 2). countAI grows on success and also on any failure or exception, so
     * a missing analytics list still uses up AI quota.
     */
    private boolean startSuggestAI() {
        boolean isHaved = false;
        try {
            if (mCouchBaseManager == null || isDestroy) {
                return false;
            }
            int rand = mRandom.nextInt(1000);
            if (rand % 2 == 0) {
                DBLog.d(TAG, "=====>listSongObjects =" + (listSongObjects != null ? listSongObjects.size() : 0));
                isHaved = checkSongBeforePlay(listSongObjects);
                if (isHaved) {
                    countAI++;
                    return true;
                }
            } else {
                DBLog.d(TAG, "=====>listSingerObjects =" + (listSingerObjects != null ? listSingerObjects.size() : 0));
                if (listSingerObjects != null && listSingerObjects.size() > 0) {
                    int randIdx = mRandom.nextInt(listSingerObjects.size());
                    SingerObject singerObject = (SingerObject) listSingerObjects.get(randIdx);
                    if (singerObject != null && !StringUtils.isEmptyString(singerObject.getId())) {
                        isHaved = checkSongBeforePlay(mCouchBaseManager.getSongOfSingers(singerObject.getId(), mMaxTimeSuggestAI / 2));
                        if (isHaved) {
                            countAI++;
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        countAI++;

        return false;
    }

    /**
     * Runs on a background thread. It opens the analytics database, loads favorite songs and
     * singers and the most played genre, and closes the database in finally, even after an error.
     */
    private void startGetDataFromAnylistic() {
        if (mSuggestMng == null) {
            return;
        }
        AnylisticSqliteDAO anylisticSqliteDAO = AnylisticSqliteDAO.getInstance(mContext);
        try {
            anylisticSqliteDAO.open();

            SuggestObject suggestObject = mSuggestMng.suggestBaseOnFavorite(anylisticSqliteDAO, mCouchBaseManager, MAX_DATA_FAVORITE, MAX_DATA_FAVORITE);
            if (suggestObject != null) {
                listSongObjects = suggestObject.getListSongObjects();
                listSingerObjects = suggestObject.getListSingerObjects();
                DBLog.d(TAG, "=========>listSongObjects=" + (listSongObjects != null ? listSongObjects.size() : null));
                DBLog.d(TAG, "=========>listSingerObjects=" + (listSingerObjects != null ? listSingerObjects.size() : null));
            }
            suggestGenreId = mSuggestMng.getMostPlayedGenreId(anylisticSqliteDAO);
            // When neither the round's genre nor the most played genre is usable, countGenre is
            // set to its maximum so the genre source is skipped.
            if ((StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1"))
                    && (StringUtils.isEmptyString(suggestGenreId) || suggestGenreId.equalsIgnoreCase("-1"))) {
                countGenre = mMaxTimeSuggestGenre;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (anylisticSqliteDAO != null) {
                try {
                    anylisticSqliteDAO.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts the song in totalVideo on the calling thread. On the main thread it then marks the
     * song as a suggestion and passes it to the listener; the first song sent starts the analytics
     * loop.
     */
    private void sendSuggestSong(final SongObject songObject) {
        if (isDestroy) return;
        DBLog.d(TAG, "===========>sendSuggestSong=" + (songObject != null ? songObject.getFullName() : null));
        totalVideo++;
        DBExecutorSupplier.getInstance().forMainThreadTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (suggestListener != null) {
                            songObject.setSuggestSong(true);
                            suggestListener.onSuggest(songObject);
                        }
                        if (!isFirstTime) {
                            isFirstTime = true;
                            startInitData();
                        }
                    }
                });

    }

    /**
     * Removes the analytics loop, drops the listener and random source, and sets isDestroy so
     * later calls return early; the counters are left as they are.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mRandom = null;
        suggestListener = null;
        isDestroy = true;
        resetDataAI();
    }

    /**
     * Does not touch the quota counters or the round's total. Callers reset those themselves where
     * needed.
     */
    private void resetDataAI() {
        suggestGenreId = null;
        try {
            if (listSingerObjects != null) {
                listSingerObjects.clear();
                listSingerObjects = null;
            }
            if (listSongObjects != null) {
                listSongObjects.clear();
                listSongObjects = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every 30 seconds on the main thread. While no AI attempt was made in the round and
     * either favorite list is missing, it clears the AI data, loads it on a lightweight background
     * thread and then reschedules from the main thread; otherwise it only reschedules. Removing
     * pending callbacks first keeps a single loop alive until stopSuggest or onDestroy removes it.
     */
    private void startInitData() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (countAI == 0 && (listSingerObjects == null || listSongObjects == null)) {
                        resetDataAI();
                        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                                .execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGetDataFromAnylistic();
                                        DBExecutorSupplier.getInstance().forMainThreadTasks()
                                                .execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startInitData();
                                                    }
                                                });
                                    }
                                });
                        return;
                    }
                    startInitData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 30 * 1000);
    }

    /**
     * Disables suggestions until setAllowSuggest(true) and clears the round, the analytics data
     * and the loop; the next song sent after that starts the loop again.
     */
    public void stopSuggest() {
        isAllowSuggest = false;
        isFirstTime = false;
        mHandler.removeCallbacksAndMessages(null);
        countGenre = 0;
        countNewest = 0;
        countAI = 0;
        totalVideo = 0;
        resetDataAI();
    }

    /**
     * Splits the up-next setting by integer division: half goes to genre, half of that to AI, and
     * the rest to newest. Example: 10 gives genre 5, AI 2, newest 3; 3 gives genre 1, AI 0, newest
     * 2. A value of 0 or less disables suggestions.
     */
    public void calculateAgainMax() {
        int upNext = SettingManager.getUpNext(mContext);
        if (upNext > 0) {
            mMaxTimeSuggestGenre = upNext / 2;
            mMaxTimeSuggestAI = mMaxTimeSuggestGenre / 2;
            mMaxTimeSuggestNewest = upNext - mMaxTimeSuggestGenre - mMaxTimeSuggestAI;
        } else {
            isAllowSuggest = false;
        }
    }

    public void setAllowSuggest(boolean allowSuggest) {
        isAllowSuggest = allowSuggest;
    }

    /**
     * Receives each suggested song on the main thread, already flagged as a suggestion.
     */
    public interface OnSuggestListener {
        void onSuggest(SongObject songObject);
    }
}
