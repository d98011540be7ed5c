package com.syvitro.playxpro.hanetnas;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.object.GetNewestSongInNasObject;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DBSynchonizationThread;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;

/**
 * NAS counterpart of DBDownloadSongManager: pages the NAS song list (listFromLastUpdate) into the
 * song store. The files stay on the NAS, so nothing is downloaded. State in nas_options.dat:
 * lastUpdateTime = start (unix seconds, the NAS's unit) of the last complete pass, 0 for all
 * songs; pageUpdate = next page to read, so a broken pass resumes there.
 */
public class HanetNasManager implements IHanetNasConstants, DBSynchonizationThread.OnDBSynchonizationListener {
    private static final String TAG = "HanetNasManager";
    private static final long TIME_RETRY = 120000L;    // NAS did not answer: 2 minutes
    private static final long TIME_REFRESH = 240000L;  // after a complete pass: 4 minutes

    private static HanetNasManager sInstance;
    // L4 (hidden catalogue) state the NAS list was read with; null until known
    private static Boolean sStateL4;

    private final Context mContext;
    private final Handler mHandler;
    private DBSynchonizationThread mDBSync;
    private CouchBaseManager mCouchBaseMng;
    private volatile boolean isEndSession = true;

    private final Runnable mSessionRunnable = new Runnable() {
        @Override
        public void run() {
            queueSync();
        }
    };

    // The first call's context and handler are kept until stopSession drops the instance.
    public static synchronized HanetNasManager getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new HanetNasManager(context, handler);
        }
        return sInstance;
    }

    private HanetNasManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mDBSync = new DBSynchonizationThread(this, 3);
    }

    public void startSession(CouchBaseManager couchBaseMng) {
        mCouchBaseMng = couchBaseMng;
        isEndSession = false;
        if (sStateL4 == null) {
            sStateL4 = SettingManager.isEnableL4(mContext);
        }
        mHandler.removeCallbacks(mSessionRunnable);
        queueSync();
    }

    public void stopSession() {
        isEndSession = true;
        mHandler.removeCallbacks(mSessionRunnable);
        if (mDBSync != null) {
            mDBSync.onDestroy();
            mDBSync = null;
        }
        mCouchBaseMng = null;
        synchronized (HanetNasManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Stores the L4 flag. When it differs from the state the NAS list was read with, the paging
     * starts again from the first page with no date, and a running session reads it now.
     */
    public static void updateState(Context context, boolean enableL4) {
        SettingManager.setEnableL4(context, enableL4);
        boolean changed = sStateL4 != null && sStateL4 != enableL4;
        sStateL4 = enableL4;
        if (!changed) {
            return;
        }
        TotalDataManager totalDataMng = TotalDataManager.getInstance();
        OptionIndexObject option = totalDataMng.getOptionNasObject();
        if (option != null) {
            option.setLastUpdateTime(0);
            option.setPageUpdate(1);
            totalDataMng.saveOptionNasObjects(context);
        }
        HanetNasManager manager;
        synchronized (HanetNasManager.class) {
            manager = sInstance;
        }
        if (manager != null && !manager.isEndSession) {
            manager.mHandler.removeCallbacks(manager.mSessionRunnable);
            manager.queueSync();
        }
    }

    private void queueSync() {
        DBSynchonizationThread sync = mDBSync;
        if (sync != null && !isEndSession) {
            sync.queueObject(new IDBCallback() {
                @Override
                public void onAction() {
                    syncSongs();
                }
            });
        }
    }

    private void scheduleSync(long delay) {
        if (!isEndSession) {
            mHandler.removeCallbacks(mSessionRunnable);
            mHandler.postDelayed(mSessionRunnable, delay);
        }
    }

    // Runs on the sync thread.
    private void syncSongs() {
        String nasIp = SettingManager.getIPNas(mContext);
        if (isEndSession || mCouchBaseMng == null || !SettingManager.getEnableNas(mContext)
                || StringUtils.isEmptyString(nasIp)) {
            return;
        }
        TotalDataManager totalDataMng = TotalDataManager.getInstance();
        OptionIndexObject option = totalDataMng.getOptionNasObject();
        if (option == null) {
            option = new OptionIndexObject();
            totalDataMng.setOptionNasObject(option);
        }
        long passStart = System.currentTimeMillis() / 1000L;
        int page = Math.max(1, option.getPageUpdate());
        boolean isNewSongs = false;
        while (!isEndSession) {
            GetNewestSongInNasObject result = HanetNasNetUtils.getNewestDataFromNas(mContext, nasIp,
                    NAS_PORT_LIST, option.getLastUpdateTime(), page, MAX_SONG_NAS_PERPAGE);
            if (result == null) {
                scheduleSync(TIME_RETRY);
                return;
            }
            storeSongs(nasIp, result.getListSongObjects());
            isNewSongs |= result.getListSongObjects() != null && !result.getListSongObjects().isEmpty();
            DBLog.d(TAG, "NAS page " + result.getPageIndex() + "/" + result.getTotalPage());
            option.setTotalPage(result.getTotalPage());
            if (!result.isAllowUpNext() || page >= result.getTotalPage()) {
                break;
            }
            page++;
            option.setPageUpdate(page);
            totalDataMng.saveOptionNasObjects(mContext);
        }
        if (isEndSession) {
            return;
        }
        option.setLastUpdateTime(passStart);
        option.setPageUpdate(1);
        totalDataMng.saveOptionNasObjects(mContext);
        if (isNewSongs) {
            // as after a download batch (t=82): the screens list the new songs
            mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".action.DOWNLOAD").putExtra("t", 82));
        }
        scheduleSync(TIME_REFRESH);
    }

    private void storeSongs(String nasIp, ArrayList<SongObject> songs) {
        CouchBaseManager couchBaseMng = mCouchBaseMng;
        if (songs == null || couchBaseMng == null) {
            return;
        }
        for (SongObject song : songs) {
            if (!StringUtils.isEmptyString(song.getNameImg())) {
                // images are served by the NAS, as for the favourites in NAS mode
                song.setRealLinkImage(String.format("http://%1$s:%2$s/%3$s/%4$s", nasIp, NAS_PORT_FILE,
                        "song_images", song.getNameImg()));
            }
            couchBaseMng.addDocument(song, true);
            if (song.getSingerObjects() != null) {
                for (SingerObject singer : song.getSingerObjects()) {
                    couchBaseMng.addDocument(singer, true);
                }
            }
        }
    }

    @Override
    public void onExcute(Object object) {
        if (object instanceof IDBCallback) {
            ((IDBCallback) object).onAction();
        }
    }
}
