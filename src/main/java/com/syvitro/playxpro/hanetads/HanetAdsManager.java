/*
 * Runs one process-wide ad session, so it works as a singleton: it obtains a token, fetches the
 * list of ad media links, requests individual ads and reports delivery confirmations back to the
 * server. Network work is queued as IDBCallback objects on mDBSync, and onExcute runs each one.
 * startSession restores pending confirmations from confirmads.dat, then fetches the token and the
 * link list and hands the list to the download manager. If the session fails, it retries after 4
 * minutes; when an ad download finishes or fails, a new session is scheduled 30 minutes later and
 * a broadcast is sent. Confirmations are queued at the head of a list that is mirrored to disk,
 * and a 15-second loop sends them one per cycle. The instance monitor guards that list across the
 * session, queue and confirmation paths.
 */
package com.syvitro.playxpro.hanetads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.download.DBDownloadListener;
import com.syvitro.playxpro.download.DBDownloadTask;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.hanetads.object.HanetAdObject;
import com.syvitro.playxpro.hanetads.object.HanetPreRollAdObject;
import com.syvitro.playxpro.hanetads.object.ListLinkMediaObject;
import com.syvitro.playxpro.hanetads.object.ResultAdObject;
import com.syvitro.playxpro.hanetads.object.TokenObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DBSynchonizationThread;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HanetAdsManager implements IHanetAdsConstants,
        DBSynchonizationThread.OnDBSynchonizationListener {
    public static final String TAG = "HanetAdsManager";
    /**
     * Created lazily by getInstance and cleared by onDestroy, so the next getInstance after a
     * destroy builds a fresh manager.
     */
    private static HanetAdsManager adsManager = null;

    /**
     * Carries both the 4-minute retry and the 30-minute reload. Each of those clears this handler
     * before posting, so at most one session restart is ever pending.
     */
    private Handler mHandler;
    private Handler mNewAdHandler;

    /**
     * Set only when a link list loads with an ok result; startLoadAds refuses to run while this or
     * tokenObject is still null.
     */
    private ListLinkMediaObject linkMediaObject;
    private DBSynchonizationThread mDBSync;

    private final Context mContext;

    private DBDownloadAdsManager mDBDownloadAdMng;
    private TokenObject tokenObject;
    /**
     * Last pre-roll ad that loaded successfully; resetData clears it.
     */
    private HanetPreRollAdObject preRollAdObject;


    private Handler mConfirmHandler;

    private IHanetRequestAdsListener hanetRequestAdsListener;

    /**
     * Pending delivery confirmations, newest first, rewritten to confirmads.dat on every change.
     * onDestroy nulls it, and queueAdObjects recreates it.
     */
    private ArrayList<ConfirmAdObject> listConfirmAdObjects;

    private HanetAdsManager(Context context) {
        this.mContext = context;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the manager
        // must first be created on a thread that has one.
        mHandler = new Handler();
        mConfirmHandler = new Handler();
        mNewAdHandler = new Handler();
        listConfirmAdObjects = new ArrayList<>();
        mDBSync = new DBSynchonizationThread(this, 3);
        mDBDownloadAdMng = DBDownloadAdsManager.getInstance(context);
        // Only finish and error react: both push the next session 30 minutes out and send the
        // download broadcast. The other hooks do nothing.
        mDBDownloadAdMng.setDownloadListener(new DBDownloadListener() {
            @Override
            public void preDownload(DBDownloadTask task) {

            }

            @Override
            public void updateProcess(DBDownloadTask task) {

            }

            @Override
            public void preFinishDownload(DBDownloadTask task) {

            }

            @Override
            public void finishDownload(DBDownloadTask task) {
                startLoadAgainAds();
                startBroadcastCheck();
            }

            @Override
            public void errorDownload(DBDownloadTask task, Throwable e) {
                startLoadAgainAds();
                startBroadcastCheck();
            }
        });
    }

    /**
     * The context from the first call is kept; the context passed by later calls is ignored until
     * onDestroy clears the instance.
     */
    public static HanetAdsManager getInstance(Context context) {
        if (adsManager == null) {
            adsManager = new HanetAdsManager(context);
        }
        return adsManager;
    }

    private void startBroadcastCheck() {
        // The action is the app package name plus ".action.DOWNLOAD", and the fixed extra "t" =
        // 153 is sent with it on every call.
        Intent intent = new Intent(mContext.getPackageName() + ".action.DOWNLOAD");
        intent.putExtra("t", 153);
        mContext.sendBroadcast(intent);
    }

    /**
     * stopSession runs first so that no timer can fire into a half-torn-down object. mDBSync is
     * then nulled, which makes startSession, startLoadAds and confirmAds bail out, and adsManager
     * is nulled so getInstance starts fresh.
     */
    public void onDestroy() {
        stopSession();
        if (mDBSync != null) {
            mDBSync.onDestroy();
            mDBSync = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        mConfirmHandler.removeCallbacksAndMessages(null);

        if (mDBDownloadAdMng != null) {
            mDBDownloadAdMng.onDestroy();
        }

        if (listConfirmAdObjects != null) {
            listConfirmAdObjects.clear();
            listConfirmAdObjects = null;
        }

        tokenObject = null;
        adsManager = null;
    }


    /**
     * isLoadMusicAds is passed as false by both internal timers, so only an outside caller can
     * trigger the idle ad request at the end of a session.
     */
    public void startSession(boolean isLoadMusicAds) {
        if (!ApplicationUtils.isOnline(mContext) || mDBSync == null) {
            startLoadAgainWithTimeOut();
            return;
        }

        mDBSync.queueObject(new IDBCallback() {
            @Override
            public void onAction() {
                // Check Confirm Ads Object
                try {
                    // A readable file replaces the in-memory list outright. A parse failure falls
                    // back to an empty list, so later queueAdObjects and confirmAds calls never
                    // see null here.
                    String defaultFolderPath = DBDownloadAdsManager.getDownloadAds(mContext);
                    File file = new File(defaultFolderPath, "confirmads.dat");
                    if (file.exists() && file.isFile()) {
                        // queueAdObjects waits until the queue is read back and swapped
                        synchronized (HanetAdsManager.this) {
                            String jsonData = IOUtils.readString(defaultFolderPath, "confirmads.dat");

                            listConfirmAdObjects = HanetAdsJsonParsingUtils.parseListConfirmAdObjects(jsonData);
                            if (listConfirmAdObjects == null) {
                                listConfirmAdObjects = new ArrayList<>();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Load All Data
                try {
                    String deviceId = SettingManager.getDeviceId(mContext);
                    TokenObject tokenObj = HanetAdsNetUtils.getTokenObject(deviceId);

                    boolean isLinkMediaLoaded = false;
                    // The token is adopted only on an ok result; a null object or an error code
                    // falls through to the 4-minute retry.
                    if (tokenObj != null && tokenObj.isResultOk()) {
                        tokenObject = tokenObj;
                        String token = tokenObject.getToken();

                        // GET LINK MEDIA
                        ListLinkMediaObject linkMedia = HanetAdsNetUtils.getListLinkMediaObject(mContext, token);
                        if (linkMedia != null && linkMedia.isResultOk()) {
                            linkMediaObject = linkMedia;
                            mDBDownloadAdMng.addLinkMediaObject(linkMedia);
                            isLinkMediaLoaded = true;
                        }

                        // The confirmation loop needs only the token, so it starts even when the
                        // link list fails to load.
                        startCheckConfirmAds();

                        // Returning early skips the 4-minute retry; after a successful load, the
                        // next session is scheduled by the download listener's 30-minute reload
                        // instead.
                        if (isLinkMediaLoaded) {
                            // The idle request uses an empty SongObject with time 0, and it is
                            // skipped when TotalDataManager reports that an up-next item is
                            // needed.
                            if (isLoadMusicAds && !TotalDataManager.getInstance().isNeedUpNext()) {
                                SongObject songObject = new SongObject();
                                startLoadAds(songObject, "idle?", 0);
                            }

                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when the token or the link list is missing or not ok, and when either
                // block throws.
                startLoadAgainWithTimeOut();
            }
        });
    }

    /**
     * 240000 ms is 4 minutes. Clearing mHandler first replaces any pending 30-minute reload with
     * this shorter retry.
     */
    private void startLoadAgainWithTimeOut() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSession(false);
            }
        }, 240000L);
    }

    /**
     * 15000 ms is 15 seconds. The callback given to confirmAds re-posts this method, which turns
     * it into a repeating loop.
     */
    private void startCheckConfirmAds() {
        mConfirmHandler.removeCallbacksAndMessages(null);
        mConfirmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmAds(new IDBCallback() {
                    @Override
                    public void onAction() {
                        startCheckConfirmAds();
                    }
                });
            }
        }, 15000L);
    }

    /**
     * 1800000 ms is 30 minutes between a finished or failed ad download and the next session.
     */
    private void startLoadAgainAds() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSession(false);
            }
        }, 1800000L);
    }

    /**
     * Cancels a pending startGetNewAds timer and drops the flag, so isTimeForAds returns -1 until
     * a new timer fires.
     */
    public void resetData() {
        mNewAdHandler.removeCallbacksAndMessages(null);
        disposablesHandel.clear();
        preRollAdObject = null;
        isAllowCheckAdOther = false;
    }

    /**
     * Holds at most one timer subscription, because startGetNewAds clears it before adding a new
     * one.
     */
    private CompositeDisposable disposablesHandel = new CompositeDisposable();
    public void startGetNewAds() {
        disposablesHandel.clear();
        // loopTime is in seconds and is turned into milliseconds below; for example 30 gives a
        // 30000 ms timer. Zero, a negative value or disallowed ads leave no timer running.
        int loopTime = SettingManager.getLoopTime(mContext);
        boolean isAllowNewAds = SettingManager.getAllowAds(mContext);

        // Post New Ads;
        if (loopTime > 0 && isAllowNewAds) {
            disposablesHandel.add(Observable.timer(loopTime * 1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long tick) {
                            // Observable.timer emits once and then completes, so each
                            // startGetNewAds call allows at most one extra ad check.
                            isAllowCheckAdOther = true;
                        }
                        @Override
                        public void onError(Throwable e) {
                            DBLog.d(TAG,"onError>>>"+e.getMessage());
                        }
                        @Override
                        public void onComplete() {
                            DBLog.d(TAG,"onComplete>>>");
                        }
                    }));

        }

    }

    /**
     * Cancels the retry, reload and confirmation timers. It also drops the listener, so requests
     * still queued on mDBSync finish without reporting anything.
     */
    public void stopSession() {
        mHandler.removeCallbacksAndMessages(null);
        mConfirmHandler.removeCallbacksAndMessages(null);

        resetData();
        hanetRequestAdsListener = null;
    }

    /**
     * paramFunction is passed back unchanged to onAdLoaded or onAdError so the caller can tell
     * which request answered; time is forwarded to the ad request.
     */
    public void startLoadAds(final SongObject mSongObject, final String paramFunction,
                             final long time) {
        if (mSongObject == null) {
            return;
        }

        try {
            // Without a session token, a loaded link list, a network connection and a live
            // mDBSync, onAdError is called at once on the calling thread, and nothing is queued.
            if (tokenObject == null || linkMediaObject == null
                    || !ApplicationUtils.isOnline(mContext) || mDBSync == null) {
                if (hanetRequestAdsListener != null) {
                    hanetRequestAdsListener.onAdError(paramFunction);
                }

                return;
            }

            // Token, device id and city are read before queuing, so the request uses the values
            // current at call time, not at run time.
            final String token = tokenObject.getToken();
            final String deviceId = SettingManager.getDeviceId(mContext);
            final String city = SettingManager.getCityCode(mContext);
            mDBSync.queueObject(new IDBCallback() {
                @Override
                public void onAction() {
                    HanetAdObject hanetAdObject = HanetAdsNetUtils.getHanetAds(mContext,
                            token, mSongObject, deviceId, paramFunction, city, time);
                    DBLog.e(TAG, "ADS: ============>HanetAdObject=" + (hanetAdObject != null ? hanetAdObject.isResultOk() : null ));
                    if (hanetAdObject != null && hanetAdObject.isResultOk()) {
                        // A pre-roll result is also kept in preRollAdObject; it is delivered
                        // through the listener like any other ad.
                        if(hanetAdObject instanceof HanetPreRollAdObject) preRollAdObject = (HanetPreRollAdObject) hanetAdObject;

                        String mediaUrl = hanetAdObject.getAdUrl();
                        if (!StringUtils.isEmptyString(mediaUrl)) {
                            boolean isAllowDisplayAds;

                            // An .mp4 ad is shown only once its file is downloaded; until then the
                            // listener gets onAdError. Other URLs are passed on directly.
                            if(mediaUrl.endsWith(".mp4")) isAllowDisplayAds = DBDownloadAdsManager.isFileAdsMediaExisted(mContext, mediaUrl);
                            else isAllowDisplayAds = true;

                            DBLog.e(TAG, "============>isAllowDisplayAds=" + isAllowDisplayAds + "==>hanetRequestAdsListener=" + hanetRequestAdsListener);
                            if (isAllowDisplayAds) {
                                if (hanetRequestAdsListener != null) {
                                    hanetRequestAdsListener.onAdLoaded(hanetAdObject, paramFunction);
                                }
                                return;
                            }
                        }
                    }

                    // Reached for a null reply, a non-ok result, an empty ad URL, or an .mp4 ad
                    // whose file is not yet downloaded.
                    if (hanetRequestAdsListener != null) {
                        hanetRequestAdsListener.onAdError(paramFunction);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (hanetRequestAdsListener != null) {
                hanetRequestAdsListener.onAdError(paramFunction);
            }
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one, and stopSession clears
     * it.
     */
    public void setHanetRequestAdsListener(IHanetRequestAdsListener hanetRequestAdsListener) {
        this.hanetRequestAdsListener = hanetRequestAdsListener;
    }

    /**
     * Set by the timer callback on the io scheduler, then read and cleared by isTimeForAds.
     */
    private boolean isAllowCheckAdOther;

    /**
     * Returns the given position once per timer firing: with the flag set, isTimeForAds(5000)
     * returns 5000 and clears the flag, and the next call returns -1.
     */
    public long isTimeForAds(int curMsec) {
        if (isAllowCheckAdOther) {
            isAllowCheckAdOther = false;
            return curMsec;
        }

        return -1;
    }


    /**
     * Inserting at index 0 puts the newest confirmation at the head, and every add rewrites the
     * whole file. The method holds the same instance lock as the restore in startSession and the
     * removal in confirmAds.
     */
    public synchronized void queueAdObjects(ConfirmAdObject confirmAdObject) {
        try {
            if (listConfirmAdObjects == null) {
                listConfirmAdObjects = new ArrayList<>();
            }

            // ADD FIRST ADS OBJECT
            if (listConfirmAdObjects != null) {
                synchronized (listConfirmAdObjects) {
                    listConfirmAdObjects.add(0, confirmAdObject);
                    saveConfirmAds();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole list is serialized each time, so an empty list writes "[]" and the file stays a
     * valid array; a null list, after onDestroy, leaves the file untouched.
     */
    public synchronized void saveConfirmAds() {
        try {
            if (listConfirmAdObjects != null) {
                JSONArray jsonArray = new JSONArray();
                int len = listConfirmAdObjects.size();
                if (len > 0) {
                    for (ConfirmAdObject confirmAdObject : listConfirmAdObjects) {
                        JSONObject jsonObject = confirmAdObject.toJsonObject();
                        jsonArray.put(jsonObject);
                    }
                }

                String jsonData = jsonArray.toString();
                String defaultFolderPath = DBDownloadAdsManager.getDownloadAds(mContext);
                IOUtils.writeString(defaultFolderPath, "confirmads.dat", jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the head of the queue is sent per call. That ad is removed only when the reply parses,
     * whatever its error code; otherwise it waits for the next 15-second cycle. mCallback always
     * runs at the end and, on success, again from the sync thread. startCheckConfirmAds clears
     * pending posts first, so one timer remains.
     */
    private synchronized void confirmAds(final IDBCallback mCallback) {
        try {
            if (listConfirmAdObjects != null && listConfirmAdObjects.size() > 0 && ApplicationUtils.isOnline(mContext)) {
                // Index 0 holds the most recently queued confirmation, so confirmations are sent
                // newest first.
                final ConfirmAdObject confirmAdObject = listConfirmAdObjects.get(0);
                if (confirmAdObject != null && mDBSync != null) {
                    mDBSync.queueObject(new IDBCallback() {
                        @Override
                        public void onAction() {
                            ResultAdObject adObject = HanetAdsNetUtils.confirmAds(getToken(), confirmAdObject);
                            if (adObject != null) {
                                synchronized (HanetAdsManager.this) {
                                    // The entry is removed by object rather than by index, because
                                    // newer confirmations may have been inserted at the head while
                                    // the request was running.
                                    listConfirmAdObjects.remove(confirmAdObject);
                                    saveConfirmAds();

                                    if (mCallback != null) {
                                        mCallback.onAction();
                                    }

                                    return;
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCallback != null) {
            mCallback.onAction();
        }
    }

    /**
     * mDBSync calls this for each queued object; only IDBCallback instances are run, and anything
     * else is ignored.
     */
    @Override
    public void onExcute(Object o) {
        if (o != null && o instanceof IDBCallback) {
            ((IDBCallback) o).onAction();
        }
    }

    /**
     * Null until a session obtains a token with an ok result, and again after onDestroy;
     * confirmAds passes this value straight to the server.
     */
    public String getToken() {
        if (tokenObject != null) {
            return tokenObject.getToken();
        }

        return null;
    }

    /**
     * Each callback receives the paramFunction string given to startLoadAds, so one listener can
     * serve several kinds of ad request.
     */
    public interface IHanetRequestAdsListener {
        void onAdError(String functionAds);

        void onAdLoaded(HanetAdObject adObject, String functionAds);
    }
}
