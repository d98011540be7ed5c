/*
 * Base activity for the karaoke box screens. It loads the shared fonts and managers in onCreate
 * and owns three loading dialogs, a fragment stack and key routing to an IDBKeyboardListener. It
 * also holds broadcast receivers for disk mount, connectivity and download events. autoConnectHDD
 * starts a one-minute heartbeat that keeps the main disk busy, pings servers and, when tick
 * counters reach their limits, refreshes tokens, server settings, ads videos, NAS version files
 * and a helper app. Settings arrive through getSettingV2, with getSettingIP as its fallback, and
 * saveDataSetting writes them into SettingManager. Pairing with a KTV runs startCheckKtvInfo, then
 * startConfirmKtvInfo and checkListktvSynthing, which reconcile sync devices and the share folder
 * and answer the connected client through mConnectMng commands.
 */
package com.syvitro.playxpro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.anylistic.HanetAnylisticManager;
import com.syvitro.playxpro.anylistic.IDBAnylisticConstants;
import com.syvitro.playxpro.constants.ICommandConstants;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.dataMng.AutoSyncSongManager;
import com.syvitro.playxpro.dataMng.ClientConnectManager;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.download.DBDownloadListener;
import com.syvitro.playxpro.download.DBDownloadSongManager;
import com.syvitro.playxpro.download.DBDownloadTask;
import com.syvitro.playxpro.hanetnas.HanetNasManager;
import com.syvitro.playxpro.hanetnas.HanetNasNetUtils;
import com.syvitro.playxpro.hanetnas.IHanetNasConstants;
import com.syvitro.playxpro.listener.IObjectResult;
import com.syvitro.playxpro.listener.IObjectResultToken;
import com.syvitro.playxpro.listener.TokenRainBowListener;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.KtvInfo;
import com.syvitro.playxpro.object.NasSerialObject;
import com.syvitro.playxpro.object.OptionPreLinkObject;
import com.syvitro.playxpro.object.PreLink;
import com.syvitro.playxpro.object.SettingIP;
import com.syvitro.playxpro.object.SettingObjectV2;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.object.VideoBannerAds;
import com.syvitro.playxpro.object.VideoKtvAds;
import com.syvitro.playxpro.object.YouTubeApiObject;
import com.syvitro.playxpro.object.base.BaseResponse;
import com.syvitro.playxpro.object.rainbow.RainBowStatus;
import com.syvitro.playxpro.service.HanetManagerService;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.shell.ShellUtils;
import com.syvitro.task.IDBCallback;
import com.syvitro.task.IDBConstantURL;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.abtractclass.fragment.IDBFragmentConstants;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.view.DBKeyboardView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.Base64Utils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.ResolutionUtils;
import com.syvitro.utils.StorageUtils;
import com.syvitro.utils.StringUtils;
import com.quanerix.syncthingandroid.activities.SyncthingActivity;
import com.quanerix.syncthingandroid.handle.DeviceHandle;
import com.quanerix.syncthingandroid.handle.FolderHandle;
import com.quanerix.syncthingandroid.object.DeviceInfoObject;
import com.quanerix.syncthingandroid.object.ListKtvDeviceObject;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.quanerix.syncthingandroid.webservice.RestApi;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Extends SyncthingActivity, whose inherited getApi() supplies the sync REST client used by the
 * device and folder methods below; constants such as TYPE_APP_LAUNCH, COMMAND_KTV_INFO and
 * REMOVE_GENRE_IDS come from the implemented interfaces.
 */
public class DBFragmentActivity extends SyncthingActivity implements
        IDBConstantURL, IHanetConstants, IDBFragmentConstants,
        IDBAnylisticConstants, ICommandConstants {
    /*
     * Khai bao static
     */
    public static final String TAG = "DBFragmentActivity";
    /**
     * Loaded once in onCreate from bundled assets and reused by dialogs and subclasses;
     * createShimmerProgressDialog reads mTypefaceLight, so it must run after onCreate.
     */
    public Typeface mTypefaceLight, mTypefaceAVO, mTypefaceBold,
            mTypefaceNormal, mTypefaceItalic, mTypefaceQuicksandRegular,
            mTypefaceQuicksandBold;
    /**
     * Each Handler binds to the thread that builds the activity, the main thread. The auto-sync,
     * download and NAS handlers are passed to their managers, and onDestroy removes pending
     * callbacks from all four.
     */
    public Handler mAutoSyncHandler = new Handler();
    public Handler mDownloadSongHandler = new Handler();
    public Handler mNasHandler = new Handler();
    public Handler mDeleteHandler = new Handler();
    /**
     * Fragments in the order goToFragment added them, newest last for backStack. It is null until
     * createArrayFragment runs, and addFragment silently drops fragments while it is null.
     */
    public ArrayList<Fragment> mListFragments;
    /*
     *  Kiem tra storage da full chua
     */
    private boolean isStorageFull;
    /*
     * Khai bao Public
     */
    public int page;
    /**
     * mTotalDataMng and mAnylisticMng are set in onCreate from singletons. mCouchBaseMng is passed
     * into the download, auto-sync and NAS sessions, and mConnectMng carries the numbered commands
     * sent back to the connected client.
     */
    public TotalDataManager mTotalDataMng;
    public CouchBaseManager mCouchBaseMng;
    public ClientConnectManager mConnectMng;
    public HanetAnylisticManager mAnylisticMng;
    /**
     * Holds the latest download started by checkUpdateAppNewpipe; each call replaces it with a new
     * task.
     */
    DBDownloadTask mDbDownloadTaskNewpipe;
    /**
     * Set by startConfirmKtvInfo when a different KTV id was already stored; checkListktvSynthing
     * then deletes the old share folder.
     */
    boolean isNeedDeleteOldKtvId;
    /*
     * Khai bao private
     */
    private int screenWidth;
    private int screenHeight;
    private AudioManager audioManager;
    private IDBKeyboardListener dbKeyboardListener;
    private HanetManagerReceiver mHanetManagerReceiver;
    private IDBHDDListener mHanetListener;
    private Dialog mProgressDialog, mYoutubeProgressDialog;
    private Dialog mShimmerProgressDialog;
    private Shimmer mShimmer;
    private AutoSyncSongManager mAutoSyncMng;
    /*
     * Network
     */
    private INetworkListener mNetworkListener;
    private ConnectionChangeReceiver mNetworkBroadcast;
    /*
     * Update
     */
    private IDownloadListener mDownloadListener;
    private HanetUpdateReceiver mUpdateReceiver;
    private AudioManager mAudioManager;
    /**
     * Heartbeat ticks since the last cancelTimeOut. It grows by one per tick while a main
     * directory is set, so isTimeout turns true on the fifth tick.
     */
    private int timeOut;
    /**
     * Holds the heartbeat subscription. autoConnectHDD clears it before adding a new interval, and
     * onDestroy clears it so the ticks stop.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    public boolean isYouTube = false;
    /**
     * Seconds the pin code stays visible: 2*60*60 = 7200 by default. setPinCode overwrites it with
     * the server's expiry before callbackGetPinCode starts its delay.
     */
    private long expired = 2 * 60 * 60;
    /**
     * Tick counters for runHeartbeat, advanced only on ticks with internet. The devices counter
     * fires at 5, the token counter at 60, and the access counter when it equals
     * SettingManager.getTimeOutAccess.
     */
    private int timeCheckGetDevices = 0;
    private int timeCheckGetToken = 0;
    private int timeCheckGetAccess = 0;
    /**
     * Turned true by checkAutoDownload for a box that is not master, so the heartbeat asks the
     * server whether it should become the download box; turned false again once the box is master.
     */
    private boolean isAllowCheckBoxMaster;
    /**
     * Chooses the status that pingRainBow sends: true sends stt "1", false sends "2". The UI
     * thread sets it false when the token request returns empty.
     */
    public boolean isMoneyinMachine = true;
    /**
     * Status string for pingRainBow; runHeartbeat rewrites it from isMoneyinMachine before every
     * ping, and billCode goes along unchanged.
     */
    String stt = "2";
    public String billCode = "62";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RGBA_8888 window format and an always hidden soft keyboard are set before any
        // content is shown.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the two indicator dialogs are built here. The shimmer dialog is not, so
        // showProgressDialogShimmer does nothing until createShimmerProgressDialog has been
        // called.
        createIndicatorProgressDialog();
        createIndicatorYoutubeNasDialog();
        // These metrics are only logged; screenWidth and screenHeight come from ResolutionUtils
        // below.
        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        DBLog.e(TAG, "height: " + height);
        DBLog.e(TAG, "width: " + width);
        // Typeface.createFromAsset fails with an exception when the asset is missing, so each of
        // these font paths must exist in assets.
        mTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        mTypefaceAVO = Typeface.createFromAsset(getAssets(), "fonts/font_avo_bold.ttf");
        mTypefaceNormal = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        mTypefaceItalic = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Italic.ttf");
        mTypefaceQuicksandBold = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.ttf");
        mTypefaceQuicksandRegular = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");

        // A null result or an array of any other length leaves both sizes at 0.
        int[] resolution = ResolutionUtils.getDeviceResolution(this);// Get
        // screen width/height
        if (resolution != null && resolution.length == 2) {
            this.screenWidth = resolution[0];
            this.screenHeight = resolution[1];
        }
        this.mTotalDataMng = TotalDataManager.getInstance();
        this.mAnylisticMng = HanetAnylisticManager.getInstance();
        // audioManager must be set before disableSystemSound runs below and before changeVolume
        // uses it.
        this.audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        registerHanetManagerReceiver();
        disableSystemSound();
        // A stored code such as "vi_VN" is applied on every start, so the saved language survives
        // restarts; an empty code keeps the system locale.
        String languageCode = SettingManager.getLanguageCode(this);
        if (!StringUtils.isEmptyString(languageCode)) {
            changeLanguage(languageCode);
        }
    }

    /**
     * Installs a crash handler that relaunches SplashActivity. The intent starts a new task and
     * clears the old one, and request code 12220 identifies the PendingIntent. onCreate does not
     * call this; it must be called explicitly.
     */
    public void initHandleException() {
        final Intent mStartActivity = new Intent(this, SplashActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final int mPendingIntentId = 12220;
        final PendingIntent mPendingIntent = PendingIntent.getActivity(
                getBaseContext(), mPendingIntentId, mStartActivity, 0);
        initUnCaughtException(mPendingIntent);
    }

    /**
     * Asks the server for the ads video list and keeps the local copies in step with its update
     * stamp. The request runs on the io scheduler and the result arrives on the main thread.
     * runHeartbeat calls this every 60 online ticks.
     */
    public void getVideoKTVAds() {

        // Unix time in whole seconds, as a decimal string.
        String timesstamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        DBLog.e("devuser", "getVideoKTVAds");

        HanetNetUtils.getVideoKtvAds
                (timesstamp, ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoKtvAds>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("devuser", "onSubscribe + getVideoKTVAds");
                    }

                    @Override
                    public void onNext(VideoKtvAds videoBannerAds) {
                        DBLog.e("devuser", "onNext + getVideoKTVAds : " + (new Gson()).toJson(videoBannerAds));
                        // A null reply is treated as having no ads, so every local ads file is
                        // removed.
                        if (videoBannerAds == null) {
                            DBLog.e("devuser", "onNext + getVideoKTVAds : videoBannerAds == null => delete all ktv ads");
                            deleteAllKtvVideoAds();
                            return;
                        }
                        String time_update = SettingManager.getUpdateKtvVidepAds();
                        DBLog.e("devuser", "onNext + time_update : " + time_update);
                        DBLog.e("devuser", "onNext + update_time : " + videoBannerAds.getUpdate());
                        // A stamp of "0" also clears everything. deleteAllKtvVideoAds itself
                        // stores "0", so any later nonzero stamp counts as new.
                        if ("0".equals(videoBannerAds.getUpdate())) {
                            DBLog.e("devuser", "onNext + getVideoKTVAds : update == 0 => delete all ktv ads");
                            deleteAllKtvVideoAds();
                            return;
                        }
                        // Only a changed stamp downloads anything. Example: stored "0" and server
                        // "5" save "5", set the size to the list length and fetch each link; a
                        // second reply with "5" does nothing. The stamp is saved before the list
                        // is checked, so an empty list still uses up that stamp.
                        if (!videoBannerAds.getUpdate().equals(time_update)) {
                            SettingManager.setUpdateKtvVidepAds(videoBannerAds.getUpdate());
                            DBLog.e("devuser", "onNext + update_time : " + SettingManager.getUpdateKtvVidepAds());

                            List<String> list = videoBannerAds.getLstLink();
                            if (list == null || list.isEmpty())
                                return;
                            // The count is stored so that deleteAllKtvVideoAds knows which indexed
                            // names to remove.
                            SettingManager.setSizeVideoKtv(list.size());
                            // Each index becomes the file name prefix, so list order is kept in
                            // the names.
                            for (int index = 0; index < list.size(); index++) {
                                downloadVideoKtvAds(index, list.get(index));
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The stored stamp and files stay unchanged, and
                        // the next 60-tick round asks again.
                        DBLog.e("devuser", "onError + getVideoKTVAds : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Downloads one ads video into the update directory and renames it by its list position;
     * nothing happens when the directory path is empty.
     */
    private void downloadVideoKtvAds(int pos, String link) {
        DBLog.e(TAG, "download video ktv : " + link);
        final String dirStrApp = mTotalDataMng.getDownloadUpdatePath(DBFragmentActivity.this);
        if (!StringUtils.isEmptyString(dirStrApp)) {
            try {
                DBDownloadTask dbDownloadTask = new DBDownloadTask(DBFragmentActivity.this, link, dirStrApp, new DBDownloadListener() {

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
                        // The task's own file name is replaced by a fixed name in the same
                        // directory: pos 2 gives 2_video_ktv_ads.mp4, so readers find files by
                        // index alone.
                        final String pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        DBLog.e(TAG, "finishDownload video ktv : " + pathFileUpdated);
                        // The rename happens only while the directory still exists and the
                        // downloaded file is present.
                        if (new File(dirStrApp).exists()) {
                            File oldVideoName = new File(pathFileUpdated);
                            File newVideoName = new File(dirStrApp, pos + "_video_ktv_ads.mp4");
                            if (oldVideoName.exists())
                                oldVideoName.renameTo(newVideoName);
                        }
                    }

                    @Override
                    public void errorDownload(DBDownloadTask task, Throwable e) {
                        DBLog.e(TAG, "errorDownload video ktv : " + e.getMessage());
                    }
                });
                dbDownloadTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                DBLog.e(TAG, "download video ktv errorDownload : " + e.getMessage());
            }
        }
    }

    /**
     * Removes every local ads video on a background executor, then resets the stored count and
     * stamp. An exception is logged and leaves that reset undone.
     */
    private void deleteAllKtvVideoAds() {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = mTotalDataMng.getDownloadUpdatePath(DBFragmentActivity.this);
                    if (StringUtils.isEmptyString(dirPath))
                        return;

                    // First pass: names built from the stored count. Size 3 removes 0_, 1_ and
                    // 2_video_ktv_ads.mp4.
                    int size = SettingManager.getSizeVideoKtv();
                    DBLog.e(TAG, "deleteAllKtvVideoAds: size = " + size);

                    // Nếu có mảng đánh index rõ ràng
                    for (int i = 0; i < size; i++) {
                        File videoFile = new File(dirPath, i + "_video_ktv_ads.mp4");
                        if (videoFile.exists()) {
                            boolean deleted = videoFile.delete();
                            DBLog.e(TAG, "deleteAllKtvVideoAds: delete " + videoFile.getName() + " => " + deleted);
                        }
                    }

                    // Quét cả thư mục để xoá các file còn sót lại
                    File dir = new File(dirPath);
                    // The scan also catches files whose index is at or beyond the stored count,
                    // such as files left from a longer earlier list.
                    if (dir.exists() && dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.getName().endsWith("_video_ktv_ads.mp4")) {
                                    boolean deleted = file.delete();
                                    DBLog.e(TAG, "deleteAllKtvVideoAds: scan delete " + file.getName() + " => " + deleted);
                                }
                            }
                        }
                    }

                    // Reset size và thời gian cập nhật
                    SettingManager.setSizeVideoKtv(0);
                    // With count 0, the first pass deletes nothing until a new list stores its
                    // length.
                    SettingManager.setUpdateKtvVidepAds("0");
                    DBLog.e(TAG, "deleteAllKtvVideoAds: done, reset size & update");
                } catch (Exception e) {
                    DBLog.e(TAG, "deleteAllKtvVideoAds: exception " + e.getMessage());
                }
            }
        });


    }

    /**
     * Replaces the default handler for uncaught exceptions on every thread of the process; a null
     * PendingIntent leaves the existing handler in place.
     */
    private void initUnCaughtException(final PendingIntent mPendingIntent) {
        if (mPendingIntent != null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // Manager cleanup runs first but may throw itself; its failure must not stop
                    // the restart.
                    try {
                        mTotalDataMng.onDestroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The alarm is set before the process is killed, on RTC one second ahead, so
                    // SplashActivity starts in a new process. RTC alarms do not wake a sleeping
                    // device.
                    final AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mAlarmManager.set(AlarmManager.RTC, 1000 + System.currentTimeMillis(), mPendingIntent);
                    // killProcess and then System.exit(10) end the process; nothing after them
                    // runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            });
        }
    }

    /**
     * Launches an installed app directly when its type is TYPE_APP_LAUNCH, otherwise opens
     * DetailAppActivity for it; a null object does nothing.
     */
    public void openApp(final AppObject mObject) {
        if (mObject != null) {
            if (mObject.getType() == TYPE_APP_LAUNCH) {
                ApplicationUtils.openApp(this, mObject.getPackageName());
            } else {
                Intent mIntent = new Intent(this, DetailAppActivity.class);
                // The object reaches DetailAppActivity through TotalDataManager, not the intent,
                // so it must be set before the activity change.
                mTotalDataMng.setCurrentAppObject(mObject.cloneObject());
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, false, mIntent);
            }
        }
    }

    /**
     * Must run before goToFragment, or addFragment drops every fragment while the list is null.
     * Calling it again discards the previous stack.
     */
    public void createArrayFragment() {
        this.mListFragments = new ArrayList<Fragment>();
    }

    /**
     * Null fragments are ignored. Adds lock on the list, the same lock that backStack holds while
     * removing.
     */
    public void addFragment(Fragment mFragment) {
        if (mFragment != null && this.mListFragments != null) {
            synchronized (this.mListFragments) {
                this.mListFragments.add(mFragment);
            }
        }
    }

    /**
     * Pops the newest fragment and returns true only when it was a DBFragment, after calling its
     * backToHome. A fragment of another type is still removed, but the method returns false. An
     * empty or null stack also returns false.
     */
    public boolean backStack(IDBCallback mDbCallback) {
        if (this.mListFragments != null && this.mListFragments.size() > 0) {
            int lastOrder = this.mListFragments.size();
            if (lastOrder > 0) {
                synchronized (this.mListFragments) {
                    Fragment mCurrenFragment = this.mListFragments
                            .remove(lastOrder - 1);
                    if (mCurrenFragment != null
                            && mCurrenFragment instanceof DBFragment) {
                        ((DBFragment) mCurrenFragment)
                                .backToHome(DBFragmentActivity.this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cleanup that follows only touches fields of this
        // activity.
        super.onDestroy();
        // Clearing disposes the heartbeat interval started by autoConnectHDD.
        if (disposables != null) {
            disposables.clear();
        }
        // Pending posts on these handlers would otherwise run after the activity is gone.
        if (mAutoSyncHandler != null) {
            mAutoSyncHandler.removeCallbacksAndMessages(null);
        }
        if (mDownloadSongHandler != null) {
            mDownloadSongHandler.removeCallbacksAndMessages(null);
        }
        if (mNasHandler != null) {
            mNasHandler.removeCallbacksAndMessages(null);
        }
        if (mDeleteHandler != null) {
            mDeleteHandler.removeCallbacksAndMessages(null);
        }
        try {
            // onEndSession stops auto-sync, and nulling the field lets a later registerFileChanger
            // build a new manager.
            if (this.mAutoSyncMng != null) {
                this.mAutoSyncMng.onEndSession();
                this.mAutoSyncMng = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelShimmer();
        // Unregisters all three receivers, not only the HDD one.
        unRegisterHanetManagerReceiver();
        // With the list set to null, addFragment does nothing after destroy.
        if (this.mListFragments != null) {
            this.mListFragments.clear();
            this.mListFragments = null;
        }
    }

    /**
     * Stops the running shimmer animation and forgets it; showProgressDialogShimmer makes a new
     * Shimmer each time the dialog opens.
     */
    private void cancelShimmer() {
        try {
            if (mShimmer != null) {
                mShimmer.cancel();
                mShimmer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload with no container to hide: passes 0 as the hide id.
     */
    public void goToFragment(String mTag, int layout_id, String packgeName,
                             String mNameFragment, Bundle mBundle) {
        goToFragment(mTag, layout_id, packgeName, 0, mNameFragment, mBundle);
    }

    /**
     * Overload with no tag-named fragment to hide: passes null as the name.
     */
    public void goToFragment(String mTag, int layout_id, String packgeName,
                             int mLastIdFragment, Bundle mBundle) {
        goToFragment(mTag, layout_id, packgeName, mLastIdFragment, null,
                mBundle);
    }

    /**
     * Adds a fragment of class packgeName to container layout_id under mTag. In the same
     * transaction it hides the fragment found by id mHideIdFragment and the one tagged
     * mNameFragment. If a fragment with mTag already exists nothing happens, so repeated calls do
     * not stack duplicates; an empty tag always adds.
     */
    public void goToFragment(String mTag, int layout_id, String packgeName,
                             int mHideIdFragment, String mNameFragment,
                             Bundle mBundle) {
        if (StringUtils.isEmptyString(mTag)
                || getSupportFragmentManager().findFragmentByTag(mTag) == null) {
            FragmentTransaction mFragmentManager = getSupportFragmentManager()
                    .beginTransaction();
            // The hide id and name are stored in the new fragment's arguments only when a bundle
            // is given; with null they are not recorded.
            if (mBundle != null) {
                if (mHideIdFragment != 0) {
                    mBundle.putInt("id_fragment", mHideIdFragment);
                }
                if (!StringUtils.isEmptyString(mNameFragment)) {
                    mBundle.putString("name_fragment", mNameFragment);
                }
            }
            // Fragment.instantiate builds the class by name with the bundle as arguments and
            // throws if the class cannot be created.
            Fragment mFragment = Fragment.instantiate(this, packgeName, mBundle);
            // The fragment is recorded in mListFragments before the commit, so backStack sees it
            // even while the transaction is still pending.
            addFragment(mFragment);
            mFragmentManager.add(layout_id, mFragment, mTag);
            // The fragment attached to that container id is marked invisible when it is a
            // DBFragment, then hidden.
            if (mHideIdFragment != 0) {
                Fragment tmpLastFragment = getSupportFragmentManager()
                        .findFragmentById(mHideIdFragment);
                if (tmpLastFragment != null) {
                    if (tmpLastFragment instanceof DBFragment) {
                        ((DBFragment) tmpLastFragment).setIsDBVisibleFragment(
                                false);
                    }
                    mFragmentManager.hide(tmpLastFragment);
                }
            }
            // The same marking and hiding for a fragment found by the tag mNameFragment.
            if (!StringUtils.isEmptyString(mNameFragment)) {
                Fragment tmpLastFragment = getSupportFragmentManager().findFragmentByTag(
                        mNameFragment);
                if (tmpLastFragment != null) {
                    if (tmpLastFragment instanceof DBFragment) {
                        ((DBFragment) tmpLastFragment).setIsDBVisibleFragment(
                                false);
                    }
                    mFragmentManager.hide(tmpLastFragment);
                }
            }
            // commit is asynchronous, so the changes apply on a later main-thread pass; it throws
            // when called after the activity state has been saved.
            mFragmentManager.commit();
        }
    }

    /**
     * Sends key-down events to dbKeyboardListener. BACK is always consumed; directions, forward
     * delete and enter go to their own callbacks. Any other key goes to onKeyOther, whose return
     * value decides whether the event counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is routed; any other action gets the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A subclass whose isChecking returns true blocks BACK entirely, listener included.
            if (isChecking()) {
                return true;
            }
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener.onKeyBack();
            }
            // BACK is consumed even with no listener, so the activity's default BACK handling is
            // not reached from this method.
            return true;
        } else if (this.dbKeyboardListener == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Key groups are tested in this order, so a code matched by two DBKeyboardView checks goes
        // to the first.
        if (DBKeyboardView.isUpKey(keyCode)) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener
                        .onKeyDirection(KEY_DIRECTION_UP);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener.onKeyDelete();
            }
            return true;
        }
        if (DBKeyboardView.isDownKey(keyCode)) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener
                        .onKeyDirection(KEY_DIRECTION_DOWN);
            }
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener.onKeyEnter();
            }
            return true;
        }
        if (DBKeyboardView.isLeftKey(keyCode)) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener.onKeyDirection(KEY_DIRECTION_LEFT);
            }
            return true;
        } else if (DBKeyboardView.isRightKey(keyCode)) {
            if (this.dbKeyboardListener != null) {
                this.dbKeyboardListener
                        .onKeyDirection(KEY_DIRECTION_RIGHT);
            }
            return true;
        }
        // For the remaining keys the listener's answer is returned directly; false reports the key
        // as unhandled without calling the default handler.
        if (this.dbKeyboardListener != null) {
            return this.dbKeyboardListener.onKeyOther(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the plain loading dialog with no title. It cannot be cancelled, and its key listener
     * swallows BACK, so only dismissProgressDialog closes it.
     */
    public void createIndicatorProgressDialog() {
        mProgressDialog = new Dialog(this, R.style.DialogCustomTheme);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.item_progress_bar);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same rules as the plain dialog, using the NAS video loading layout.
     */
    public void createIndicatorYoutubeNasDialog() {
        mYoutubeProgressDialog = new Dialog(this, R.style.DialogCustomTheme);
        mYoutubeProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mYoutubeProgressDialog.setContentView(R.layout.item_youtube_loading_nas);
        mYoutubeProgressDialog.setCancelable(false);
        mYoutubeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the shimmer dialog on a transparent window. It reads mTypefaceLight, so it must run
     * after onCreate has loaded the fonts.
     */
    public void createShimmerProgressDialog() {
        mShimmerProgressDialog = new Dialog(this);
        mShimmerProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShimmerProgressDialog.setContentView(R.layout.item_shimmer_progress_bar);
        mShimmerProgressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        ShimmerTextView mTextView = mShimmerProgressDialog
                .findViewById(R.id.tv_message);
        mTextView.setTypeface(mTypefaceLight);
        mShimmerProgressDialog.setCancelable(false);
        mShimmerProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public void showIndicatorProgressDialog() {
        showIndicatorProgressDialog(getString(R.string.info_loading));
    }

    public void showIndicatorProgressDialog(int mStringId) {
        showIndicatorProgressDialog(getString(mStringId));
    }

    public void showProgressDialogShimmer(int mStringId) {
        showProgressDialogShimmer(getString(mStringId));
    }

    /**
     * True only when the heartbeat timeout has reached 5 ticks while the shimmer dialog is on
     * screen.
     */
    public boolean isShowIngDialogWhenTimeOut() {
        if (isTimeout()) {
            if (mShimmerProgressDialog != null
                    && mShimmerProgressDialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog only when it is not already showing. Dialog.show can throw once the
     * activity window is gone; that is caught and printed.
     */
    public void showIndicatorProgressDialog(String mMessage) {
        try {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same show-once rule, for the NAS video loading dialog.
     */
    public void showYoutubeNasProgressDialog() {
        try {
            if (mYoutubeProgressDialog != null && !mYoutubeProgressDialog.isShowing()) {
                mYoutubeProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call updates the text, upper-cased with Locale.US rules. The animation and the show
     * happen only while the dialog is hidden, so repeated calls never start a second shimmer. A
     * null message throws inside the try and is printed.
     */
    public void showProgressDialogShimmer(String mMessage) {
        try {
            if (mShimmerProgressDialog != null) {
                ShimmerTextView mTextView = mShimmerProgressDialog
                        .findViewById(R.id.tv_message);
                mTextView.setText(mMessage.toUpperCase(Locale.US));
                if (!mShimmerProgressDialog.isShowing()) {
                    // A two-second shimmer cycle on the message view.
                    mShimmer = new Shimmer();
                    mShimmer.setDuration(2000);
                    mShimmer.start(mTextView);
                    mShimmerProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so any thread may call it, then dismisses all three dialogs,
     * whichever are showing.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mShimmerProgressDialog != null) {
                        // The shimmer is cancelled before its dialog closes, so the animation does
                        // not outlive the view.
                        cancelShimmer();
                        mShimmerProgressDialog.dismiss();
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (mYoutubeProgressDialog != null) {
                        mYoutubeProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synthesizes a key press through Instrumentation on a background executor, because
     * sendKeyDownUpSync must not run on the main thread. Returns true once the task is queued, not
     * when the key is delivered, and false only if queuing throws.
     */
    public boolean getKeyBoardControl(final int mKeyId) {
        try {
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(new Runnable() {

                        @Override
                        public void run() {
                            Instrumentation mInstrumentation = new Instrumentation();
                            mInstrumentation.sendKeyDownUpSync(mKeyId);
                        }
                    });
            return true;
        } catch (Exception e) {
            DBLog.e(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void showToast(int mStringId) {
        showToast(getString(mStringId));
    }

    /**
     * Wraps showToast in runOnUiThread for callers on background threads.
     */
    public void showToastWithRunnable(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    public void showToastWithRunnable(final int mStringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(mStringId);
            }
        });
    }

    /**
     * Enlarges the whole text 1.35 times and centres a short toast. It must run on a thread with a
     * Looper, normally the UI thread, and a null message throws.
     */
    public void showToast(String message) {
        SpannableStringBuilder mSpannableString = new SpannableStringBuilder(
                message);
        RelativeSizeSpan mSize = new RelativeSizeSpan(1.35f);
        mSpannableString.setSpan(mSize, 0, message.length(), 0);
        Toast mToast = Toast.makeText(this, mSpannableString, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void showToastWithLongTime(int mStringId) {
        showToastWithLongTime(getString(mStringId));
    }

    public void showToastWithLongTimeRunnable(final int mStringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastWithLongTime(getString(mStringId));
            }
        });
    }

    /**
     * Same styling as showToast, with the long duration.
     */
    public void showToastWithLongTime(String message) {
        SpannableStringBuilder mSpannableString = new SpannableStringBuilder(
                message);
        RelativeSizeSpan mSize = new RelativeSizeSpan(1.35f);
        mSpannableString.setSpan(mSize, 0, message.length(), 0);
        Toast mToast = Toast.makeText(this, mSpannableString, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void showToastWithLongTimeRunnable(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastWithLongTime(message);
            }
        });
    }

    /**
     * Reports only the plain loading dialog; the shimmer and NAS dialogs are not considered.
     */
    public boolean isDialogShowing() {
        if (mProgressDialog != null) {
            return mProgressDialog.isShowing();
        }
        return false;
    }

    /**
     * One listener at a time: a new screen replaces the previous one, and null sends every key
     * except BACK to the default handling.
     */
    public void setDbKeyboardListener(IDBKeyboardListener dbKeyboardListener) {
        this.dbKeyboardListener = dbKeyboardListener;
    }

    /**
     * Registers for the package-specific HDD manager action once; a second call while registered
     * does nothing. With package "x.y", it listens for "x.y.action.ACTION_HANET_MANAGER".
     */
    public void registerHanetManagerReceiver() {
        try {
            if (this.mHanetManagerReceiver == null) {
                this.mHanetManagerReceiver = new HanetManagerReceiver();
                final IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter
                        .addAction(getPackageName() + ".action.ACTION_HANET_MANAGER");
                registerReceiver(this.mHanetManagerReceiver, mIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the HDD, network and update receivers and nulls each one, so the register
     * methods can run again. All three share one try, so an exception from an earlier one skips
     * the rest.
     */
    private void unRegisterHanetManagerReceiver() {
        try {
            if (this.mHanetManagerReceiver != null) {
                unregisterReceiver(this.mHanetManagerReceiver);
                this.mHanetManagerReceiver = null;
            }
            if (this.mNetworkBroadcast != null) {
                unregisterReceiver(this.mNetworkBroadcast);
                this.mNetworkBroadcast = null;
            }
            if (this.mUpdateReceiver != null) {
                unregisterReceiver(this.mUpdateReceiver);
                this.mUpdateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action is the package name plus the suffix: ".action.ACTION_STOP_CHECK_HDD" becomes
     * "<package>.action.ACTION_STOP_CHECK_HDD", which HanetManagerService receives in
     * onStartCommand.
     */
    public void startManagerService(final String mAction) {
        final Intent mIntent = new Intent(this, HanetManagerService.class);
        final String mData = getPackageName() + mAction;
        mIntent.setAction(mData);
        startService(mIntent);
    }

    /**
     * Sets both focus modes together, so touch and D-pad behave the same, then takes or drops
     * focus.
     */
    public static void focusView(View mView, boolean isFocus) {
        mView.setFocusable(isFocus);
        mView.setFocusableInTouchMode(isFocus);
        if (isFocus) {
            mView.requestFocus();
        } else {
            mView.clearFocus();
        }
    }

    /**
     * Broadcasts the enable flag under the extra "onOrOff"; FLAG_INCLUDE_STOPPED_PACKAGES lets
     * apps that were force-stopped receive it too.
     */
    public void setEnableRecord(boolean isEnable) {
        final Intent intent = new Intent("com.sagetech.voice.action.RECODER_ENABLE");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("onOrOff", isEnable);
        sendBroadcast(intent);
    }

    /**
     * Receives the HDD manager action and dispatches on its "action" extra: HDD events pass isHdd
     * true, and external storage events pass false together with the banned_song extra. It runs on
     * the main thread, so listeners may touch views.
     */
    public class HanetManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context mContext, final Intent mIntent) {
            if (mIntent != null) {
                try {
                    String mAction = mIntent.getAction();
                    if (!StringUtils.isEmptyString(mAction)) {
                        String packageName = getPackageName();
                        // Both the broadcast action and the extra value carry this package's
                        // prefix, so broadcasts from other apps with the same suffix do not match.
                        if (mAction.equals(packageName + ".action.ACTION_HANET_MANAGER")) {
                            String mData = mIntent.getStringExtra("action");
                            String mPath = mIntent.getStringExtra("path");
                            boolean isNewMount = mIntent.getBooleanExtra("new_mount", false);
                            boolean isBannedSong = mIntent.getBooleanExtra("banned_song", false);
                            if (!StringUtils.isEmptyString(mData)) {
                                if (mData.equals(packageName + ".action.ACTION_MOUNT_HDD")) {
                                    // The mount toast shows only for a new mount, while the
                                    // unmount toast always shows; external storage events show
                                    // none.
                                    if (isNewMount) {
                                        showToastWithLongTime(R.string.info_mount_hdd);
                                    }
                                    if (mHanetListener != null) {
                                        // HDD events always pass false for banned songs.
                                        mHanetListener.mountHDD(mPath, true, false);
                                    }
                                } else if (mData.equals(packageName + ".action.ACTION_UNMOUNT_HDD")) {
                                    showToastWithLongTime(R.string.info_unmount_hdd);
                                    if (mHanetListener != null) {
                                        mHanetListener.unMountHDD(mPath, true, false);
                                    }
                                } else if (mData
                                        .equals(packageName + ".action.ACTION_MOUNT_EXTERNAL_STORAGE")) {
                                    if (mHanetListener != null) {
                                        mHanetListener.mountHDD(mPath, false, isBannedSong);
                                    }
                                } else if (mData
                                        .equals(packageName + ".action.ACTION_UNMOUNT_EXTERNAL_STORAGE")) {
                                    if (mHanetListener != null) {
                                        mHanetListener.unMountHDD(mPath, false, isBannedSong);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One listener at a time; null stops the dispatch, while the HDD toasts still show.
     */
    public void setHanetListener(IDBHDDListener mHanetListener) {
        this.mHanetListener = mHanetListener;
    }

    /**
     * Sets the notification and alarm volumes to 0; FLAG_PLAY_SOUND only plays the change sound. A
     * refused change is caught and printed.
     */
    private void disableSystemSound() {
        try {
            this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_PLAY_SOUND);
            this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by screens that react to disks coming and going; isHdd separates the main HDD
     * from other external storage.
     */
    public interface IDBHDDListener {// Listener for all activity
        public void mountHDD(String mPath, boolean isHdd, boolean isBannedSong);

        public void unMountHDD(String mPath, boolean isHdd, boolean isBannedSong);
    }

    /**
     * Splits on runs of underscores: "vi_VN" gives language "vi" and country "VN", "vi__VN" splits
     * the same way, and "en" gives Locale("en"). Only the language part is lower-cased. Views
     * already on screen keep their text until they are reloaded.
     */
    public void changeLanguage(String languageCode) {
        try {
            String[] tmps = languageCode.split("\\_+");
            Locale myLocale;
            if (tmps.length >= 2) {
                myLocale = new Locale(tmps[0].toLowerCase(), tmps[1]);
            } else {
                myLocale = new Locale(languageCode);
            }
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a code found in LANGUAGE_CODES to the same index in EXTRA_LANGUAGE_CODES_NORMAL,
     * ignoring case. The loop runs over the second array's length, so LANGUAGE_CODES must be at
     * least as long. Empty or unknown codes give "en-US".
     */
    public String getExtraLanguageCode(String currentCode) {
        String result = "en-US";
        if (!StringUtils.isEmptyString(currentCode)) {
            int size = EXTRA_LANGUAGE_CODES_NORMAL.length;
            for (int index = 0; index < size; index++) {
                if (currentCode.equalsIgnoreCase(LANGUAGE_CODES[index])) {
                    result = EXTRA_LANGUAGE_CODES_NORMAL[index];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Value 9 raises and 10 lowers the music stream, showing the system volume bar; any other
     * value is ignored.
     */
    public void changeVolume(int keyDirection) {
        if (keyDirection == 9) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyDirection == 10) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Registers for connectivity changes once. While registered, later calls return before storing
     * their listener, so the first listener stays until unRegisterHanetManagerReceiver clears the
     * receiver.
     */
    public void registerNetworkBroadcastReceiver(INetworkListener mNetworkListener) {
        if (this.mNetworkBroadcast != null) {
            return;
        }
        this.mNetworkBroadcast = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkBroadcast, filter);
        this.mNetworkListener = mNetworkListener;
    }

    /**
     * The same register-once rule, for the package's ".action.DOWNLOAD" broadcast.
     */
    public void registerUpdateBroadcastReceiver(IDownloadListener mDownloadListener) {
        if (this.mUpdateReceiver != null) {
            return;
        }
        this.mUpdateReceiver = new HanetUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.DOWNLOAD");
        registerReceiver(mUpdateReceiver, filter);
        this.mDownloadListener = mDownloadListener;
    }

    public interface INetworkListener {// Listener for all activity
        public void onNetworkState(boolean isOnline);
    }

    public interface IDownloadListener {// Listener for all activity
        public void onDownloadDone();

        public void onDownloadCheck();
    }

    /**
     * On each connectivity broadcast it re-checks reachability itself instead of reading the
     * intent, then reports true or false.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mNetworkListener != null) {
                boolean isNet = ApplicationUtils.isOnline(DBFragmentActivity.this);
                mNetworkListener.onNetworkState(isNet);
            }
        }

    }

    /**
     * Dispatches on the int extra "t": 82 calls onDownloadDone and 153 calls onDownloadCheck; a
     * missing extra (-1) or any other value is ignored.
     */
    public class HanetUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context mContext, final Intent mIntent) {
            if (mIntent != null) {
                try {
                    String mAction = mIntent.getAction();
                    if (!StringUtils.isEmptyString(mAction)) {
                        if (mAction.equals(getPackageName() + ".action.DOWNLOAD")) {
                            int type = mIntent.getIntExtra("t", -1);
                            if (type == 82) {
                                if (mDownloadListener != null) {
                                    mDownloadListener.onDownloadDone();
                                }
                            } else if (type == 153) {
                                if (mDownloadListener != null) {
                                    mDownloadListener.onDownloadCheck();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the recursive size of each subfolder of the app's data directory, the parent of
     * getFilesDir; absent folders log an empty string. It is diagnostic only: nothing is stored or
     * returned.
     */
    public void analyseStorage(Context mContext) {
        String mWebview = "";
        String mCache = "";
        String mFile = "";
        String mNoBackUp = "";
        String mShared_prefs = "";
        String mlib = "";
        String databases = "";
        String mCode_cache = "";

        String pathRoot = mContext.getFilesDir().getParentFile().getAbsolutePath();
        String pathnoCache = pathRoot + "/cache";
        String pathnoDatabases = pathRoot + "/databases";
        String pathnoCode_cache = pathRoot + "/code_cache";
        String pathnoLib = pathRoot + "/lib";
        String pathnoShared_prefs = pathRoot + "/shared_prefs";
        String pathnoNoBackUp = pathRoot + "/no_backup";
        String pathnoCache_webview = pathRoot + "/app_webview";
        String pathnoFile = pathRoot + "/files";
        if (new File(pathnoCache_webview).exists()) {
            File mFileMp = new File(pathnoCache_webview);
            mWebview = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoCache).exists()) {
            File mFileMp = new File(pathnoCache);
            mCache = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoDatabases).exists()) {
            File mFileMp = new File(pathnoDatabases);
            databases = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoNoBackUp).exists()) {
            File mFileMp = new File(pathnoNoBackUp);
            mNoBackUp = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoShared_prefs).exists()) {
            File mFileMp = new File(pathnoShared_prefs);
            mShared_prefs = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoLib).exists()) {
            File mFileMp = new File(pathnoLib);
            mlib = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoCode_cache).exists()) {
            File mFileMp = new File(pathnoCode_cache);
            mCode_cache = StorageUtils.size(browseFiles(mFileMp));
        }
        if (new File(pathnoFile).exists()) {
            File mFileMp = new File(pathnoFile);
            mFile = StorageUtils.size(browseFiles(mFileMp));
        }

        DBLog.e(
                TAG,
                "app_webview: " + mWebview + "\n" + "totalSizeCache: " + mCache
                        + "\n" + "totalSizeNoBackUp: " + mNoBackUp + "\n"
                        + "totalSizeShared_prefs: " + mShared_prefs + "\n"
                        + "totalSizelib: " + mlib + "\n"
                        + "totalSizeCode_cache: " + mCode_cache + "\n"
                        + "totalSizeFile: " + mFile + "\n"
                        + "totalSizeDatabases: " + databases + "\n");
    }

    /**
     * Sums file.length() over every entry recursively, including each directory entry's own
     * length. Example: a folder with a.txt of 100 bytes and sub/ of length 4096 holding b of 50
     * bytes returns 100 + 4096 + 50 = 4246. A folder that cannot be listed counts as 0.
     */
    private long browseFiles(File folder) {
        long totalSize = 0;
        if (folder.listFiles() != null) {
            for (File file : folder.listFiles()) {
                if (file.exists()) {
                    totalSize += file.length();
                    Log.d(TAG, folder.getAbsolutePath() + "/" + file.getName()
                            + " uses " + file.length() + " bytes");
                    if (file.isDirectory()) {
                        totalSize += browseFiles(file);
                    }
                }
            }
        }
        Log.d(TAG, folder.getAbsolutePath() + " uses " + totalSize + " bytes");
        return totalSize;
    }

    /**
     * Total capacity, not free space, of the main directory's storage, in megabytes; 0 when no
     * directory is set or it is missing.
     */
    public long checkTotalSpaceHDD() {
        long totalSizeMB = 0;
        String mPath = SettingManager.getMainDirectory(this);
        if (!StringUtils.isEmptyString(mPath)) {
            File mFolder = new File(mPath);
            if (mFolder.exists()) {
                totalSizeMB = StorageUtils.toMegabytes(StorageUtils.getSizeStorage(mPath));
            }
        }
        return totalSizeMB;
    }

    /**
     * Starts the heartbeat: the first tick fires at once, then one fires each minute on a
     * background scheduler thread. A tick with no stored token only requests one, so runHeartbeat
     * first runs on a later tick.
     */
    public void autoConnectHDD() {
        DBLog.e(TAG, "autoConnectHDD");
        // clear() disposes the previous interval, so calling this again restarts the count instead
        // of running two heartbeats.
        disposables.clear();
        disposables.add(Observable.interval(0, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long along) {
                        DBLog.e(TAG, "autoConnectHDD ---> onNext");
                        if (!StringUtils.isEmptyString(SettingManager.getToken(DBFragmentActivity.this))) {
                            runHeartbeat();
                        } else {
                            // There is no callback, so the result is not awaited here; the next
                            // tick checks the stored token again.
                            mTotalDataMng.getToken(DBFragmentActivity.this, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the interval, and nothing here restarts it.
                        DBLog.e(TAG, "autoConnectHDD ---> onError");
                    }

                    @Override
                    public void onComplete() {
                        DBLog.e(TAG, "autoConnectHDD ---> onComplete");
                    }
                }));
    }

    /**
     * Five heartbeat ticks, about five minutes, without a cancelTimeOut.
     */
    public boolean isTimeout() {
        return timeOut >= 5;
    }

    /**
     * Resets only once the limit has been reached; below 5 the count keeps growing and no dialog
     * is dismissed.
     */
    public void cancelTimeOut() {
        if (timeOut >= 5) {
            timeOut = 0;
            dismissProgressDialog();
        }
    }

    /**
     * True when the genre id appears in REMOVE_GENRE_IDS, so callers can leave that genre out.
     */
    public boolean isNoNeedDisplayGenres(int genre) {
        try {
            int size = REMOVE_GENRE_IDS.length;
            for (int index = 0; index < size; index++) {
                if (REMOVE_GENRE_IDS[index] == genre) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One heartbeat tick. Without a main directory it does nothing. Otherwise it reads the disk
     * and, when online, advances the three counters and runs whatever each counter has reached. It
     * runs on the interval's thread, so the blocking SyncNetService call below does not stall the
     * UI.
     */
    private void runHeartbeat() {
        String mPath = SettingManager.getMainDirectory(this);
        if (!StringUtils.isEmptyString(mPath)) {
            // timeOut grows on every tick that has a main directory, online or not.
            timeOut++;
            File mFolder = new File(mPath);
            if (mFolder != null && mFolder.exists() && mFolder.isDirectory()) {
                // Outside NAS mode, the first 1024 bytes of HDDChecking.dat are read each minute,
                // so the disk sees real access. A missing file, or one shorter than 1024 bytes
                // (readFully raises EOFException), only prints the exception.
                if (!SettingManager.getEnableNas(this)) {
                    try (RandomAccessFile mRandomFile = new RandomAccessFile(new File(mFolder, "HDDChecking.dat"), "r")) {
                        byte[] data = new byte[1024];
                        mRandomFile.readFully(data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ApplicationUtils.checkInternet(this)) {
                // isStorageFull and the counters change only on ticks with internet.
                isStorageFull = mTotalDataMng.isStorageFull(this);
                timeCheckGetDevices = timeCheckGetDevices + 1;
                timeCheckGetToken = timeCheckGetToken + 1;
                timeCheckGetAccess = timeCheckGetAccess + 1;
                // getEventProcessor is called only when the sync API is ready.
                if (getApi() != null) {
                    getEventProcessor();
                }
                // When the helper app is not installed, its recorded version is reset to "0", so
                // it differs from any server version and a download follows. Example: current "0",
                // server "3" and a link set means checkUpdateAppNewpipe runs on the next 5-tick
                // round.
                boolean isUserNewpipe = checkAppNano();
                if (!isUserNewpipe) {
                    SettingManager.setVersionNewpipeCurrent(this, "0");
                }
                // In mall mode every tick sends a ping: stt "1" while isMoneyinMachine, "2"
                // otherwise, with billCode "62".
                if (SettingManager.getEnableMallMode() && !StringUtils.isEmptyString(SettingManager.getIpRainbow())) {
                    if (isMoneyinMachine) {
                        stt = "1";
                    } else {
                        stt = "2";
                    }
                    HanetNetUtils.pingRainBow(ApplicationUtils.getSerialNumber(), ApplicationUtils.getIPv4Address(), stt, billCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<RainBowStatus>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    DBLog.e("rainbow", "pingrainbow 1p");
                                }

                                @Override
                                public void onNext(RainBowStatus rainBowStatus) {
                                    DBLog.e("rainbow", "pingrainbow onNext 1p" + rainBowStatus.getStatus_code());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    DBLog.e("rainbow", "pingrainbow onError: 1p" + e.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
                // At 60 ticks, about an hour, the ads list and the token are refreshed and the
                // count restarts.
                if (timeCheckGetToken >= 1 * 60) {
                    timeCheckGetToken = 0;
                    getVideoKTVAds();
                    mTotalDataMng.getToken(this, null);
                }
                // The test is exact equality: a configured value of 30 refreshes the access token
                // on the 30th online tick and restarts the count.
                if (timeCheckGetAccess == SettingManager.getTimeOutAccess(this)) {
                    timeCheckGetAccess = 0;
                    mTotalDataMng.getAccessToken(this);
                }
                // Every 5 online ticks: settings, pre-link data, NAS version files, the helper app
                // and the master box check.
                if (timeCheckGetDevices >= 1 * 5) {
                    getSettingV2(ApplicationUtils.getSerialNumber());
                    getPreLink();
                    if (isNasMode()) {
                        if (SettingManager.getEnableMallMode() && !StringUtils.isEmptyString(SettingManager.getIpRainbow())) {
                            // A non-empty token is stored as the auth token. An empty one sets
                            // isMoneyinMachine false on the UI thread, so later pings send stt
                            // "2".
                            HanetNetUtils.getTokenRainBow(new TokenRainBowListener() {
                                @Override
                                public void onToken(String token) {
                                    if (!StringUtils.isEmptyString(token)) {
                                        SettingManager.setAuthToken(token);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isMoneyinMachine = false;
                                                showToastWithLongTime("Vui lòng kiem tra Pos system!");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // Version files are read only for the NAS addresses that are configured.
                        if (!StringUtils.isEmptyString(SettingManager.getIPYoutubeNas(this))) {
                            checkYtfileVersion();
                        }
                        if (!StringUtils.isEmptyString(SettingManager.getIPSoundCloudNas(this))) {
                            checkSCfileVersion();
                        }
                    }
                    DBLog.e(TAG, "current ver: " + SettingManager.getVersionNewpipeCurrent(this));
                    DBLog.e(TAG, "current ser: " + SettingManager.getVersionNewpipeApp(this));
                    DBLog.e(TAG, "link ser: " + SettingManager.getLinkNewpipeApp(this));
                    // Downloads only when the recorded and server versions differ and a link
                    // exists. After a successful install they match and this stops; until then it
                    // repeats every 5-tick round.
                    if (!SettingManager.getVersionNewpipeCurrent(this).equals(SettingManager.getVersionNewpipeApp(this)) && StringUtils.isEmptyString(SettingManager.getLinkNewpipeApp(this)) == false) {
                        checkUpdateAppNewpipe();
                    }
                    timeCheckGetDevices = 0;
                    // Only a box that is not yet master, and that checkAutoDownload has allowed,
                    // asks the server. A true isBoxDownload makes it master and starts
                    // downloading, and checkAutoDownload then turns further checks off.
                    if (SettingManager.getMasterBox(this) == false && isAllowCheckBoxMaster) {
                        String mKtvId = SettingManager.getKtvId(this);
                        if (!StringUtils.isEmptyString(mKtvId)) {
                            ListKtvDeviceObject mObject = SyncNetService.getListKtvDevices(mKtvId);
                            if (mObject != null && mObject.isResultOk()) {
                                boolean isBoxDownload = mObject.isBoxDownload(getApi());
                                SettingManager.setMasterBox(this, isBoxDownload);
                                if (isBoxDownload) {
                                    checkAutoDownload();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the helper app from the stored link into the update directory and installs it
     * through a shell on a background executor. On success it records the server version as
     * current and launches the app. Download errors are ignored, so the next 5-tick round tries
     * again while the versions still differ.
     */
    public void checkUpdateAppNewpipe() {
        final String dirStrApp = mTotalDataMng.getDownloadUpdatePath(DBFragmentActivity.this);
        if (!StringUtils.isEmptyString(dirStrApp)) {
            try {
                mDbDownloadTaskNewpipe = new DBDownloadTask(DBFragmentActivity.this, SettingManager.getLinkNewpipeApp(this), dirStrApp, new DBDownloadListener() {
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
                        final String pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        DBLog.e("downloadAPKNewpipe", "finishDownload path : " + pathFileUpdated);
                        if (!StringUtils.isEmptyString(pathFileUpdated)) {
                            // Install update
                            DBLog.e("downloadAPKNewpipe", "install _1\n" + pathFileUpdated);
                            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isInstalled = ShellUtils.installAPKFromHDD(pathFileUpdated);
                                    if (isInstalled) {
                                        SettingManager.setVersionNewpipeCurrent(DBFragmentActivity.this, SettingManager.getVersionNewpipeApp(DBFragmentActivity.this));
                                        ApplicationUtils.openApp(DBFragmentActivity.this, "jerry.com.nanohttp");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void errorDownload(DBDownloadTask task, Throwable e) {
                    }
                });
                mDbDownloadTaskNewpipe.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Scans the launcher's app list for a fixed package name and returns true on the first match.
     */
    private boolean checkAppNano() {
        List<AppObject> list = mTotalDataMng.getAllAppObjectFromLauncher(this);
        for (AppObject app : list) {
            if (app.getPackageName().equals("jerry.com.nanohttp")) {
                DBLog.e(TAG, "checkAppNano: +true");
                return true;
            }
        }
        DBLog.e(TAG, "checkAppNano: +false");
        return false;
    }

    /**
     * The last version strings read from the NAS; only the two check methods write them.
     */
    String versionYtNasServer = "0";
    String versionSCNasServer = "0";

    public void checkYtfileVersion() {
        final String mUrl = String.format("http://%1$s:%2$s", SettingManager.getIPYoutubeNas(this), IHanetNasConstants.NAS_PORT_FILE) + "/data_nas/ytversion.txt";
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                versionYtNasServer = ApplicationUtils.readFileTxt(mUrl);
                SettingManager.setVersionYtNas(DBFragmentActivity.this, versionYtNasServer);
                mConnectMng.sendCommand(100, versionYtNasServer);
            }
        });
    }

    /**
     * The same for scversion.txt at the getIPSoundCloudNas address, forwarded as command 101.
     */
    public void checkSCfileVersion() {
        final String mUrl = String.format("http://%1$s:%2$s", SettingManager.getIPSoundCloudNas(this), IHanetNasConstants.NAS_PORT_FILE) + "/data_nas/scversion.txt";
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                versionSCNasServer = ApplicationUtils.readFileTxt(mUrl);
                SettingManager.setVersionSCNas(DBFragmentActivity.this, versionSCNasServer);
                mConnectMng.sendCommand(101, versionSCNasServer);
            }
        });
    }

    /**
     * Fetches the server settings for serialNumberpass with the stored token. Data goes to
     * saveDataSetting, while empty data or an error falls back to getSettingIP.
     */
    public void getSettingV2(String serialNumberpass) {

        DBLog.e("devuser", "onError + getSettingv2 : " + serialNumberpass);

        HanetNetUtils.getSettingsV2
                (SettingManager.getToken(this), serialNumberpass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<SettingObjectV2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("devuser", "onSubscribe + getSettingv2");
                    }

                    @Override
                    public void onNext(BaseResponse<SettingObjectV2> baseResponse) {

                        SettingObjectV2 settingObjectV2 = baseResponse.getData();
                        if (settingObjectV2 != null) {
                            saveDataSetting(settingObjectV2);
                        } else {
                            getSettingIP();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("devuser", "onError + getSettingv2 : " + e.getMessage());
                        getSettingIP();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fallback settings request keyed by time, serial and KTV id. It applies only the getYoutube,
     * getYoutubeServer and device blocks and saves no settings object.
     */
    private void getSettingIP() {
        HanetNetUtils.getSettingIP
                (Long.valueOf(System.currentTimeMillis() / 1000).toString(), ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettingIP>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("devuser", "onSubscribe + getSettingv2");
                    }

                    @Override
                    public void onNext(SettingIP settingIP) {

                        if (settingIP != null) {
                            // With enable 1, each option is copied from the block. Otherwise
                            // streaming, server, player, HTML parsing and NAS are all turned off
                            // and the time-out is set to 0, while safe search is still copied.
                            if (settingIP.getYoutube() != null) {
                                SettingManager.setAllowYoutube(DBFragmentActivity.this, settingIP.getYoutube().getEnable() == 1);
                                if (settingIP.getYoutube().getSearchYoutube() != null) {
                                    SettingManager.setOptionSearch(DBFragmentActivity.this, settingIP.getYoutube().getSearchYoutube().getOption());
                                }
                                if (settingIP.getYoutube().getEnable() == 1) {
                                    SettingManager.setSafeSearch(DBFragmentActivity.this, settingIP.getYoutube().getSafe_search());
                                    SettingManager.setYoutubeTimeOut(settingIP.getYoutube().getTime_out());
                                    SettingManager.setEnableGetLinkStreamYoutube(DBFragmentActivity.this, settingIP.getYoutube().getApp_enable() == 1);
                                    SettingManager.setEnableServerHanetYoutube(DBFragmentActivity.this, settingIP.getYoutube().getServer_enable() == 1);
                                    SettingManager.setEnableSS(settingIP.getYoutube().isPlayer() == 1);
                                    SettingManager.setMaxDurationSong(settingIP.getYoutube().getDuration());
                                    SettingManager.setEnableYoutubeNas(DBFragmentActivity.this, settingIP.getYoutube().getNas() == 1);
                                    SettingManager.setEnableParseHtml(settingIP.getYoutube().getIframe_enable()==1);

                                } else {
                                    SettingManager.setSafeSearch(DBFragmentActivity.this, settingIP.getYoutube().getSafe_search());
                                    SettingManager.setEnableGetLinkStreamYoutube(DBFragmentActivity.this, false);
                                    SettingManager.setEnableServerHanetYoutube(DBFragmentActivity.this, false);
                                    SettingManager.setEnableSS(false);
                                    SettingManager.setEnableParseHtml(false);
                                    SettingManager.setYoutubeTimeOut(0L);
                                    SettingManager.setEnableYoutubeNas(DBFragmentActivity.this, false);
                                }
                            }
                            if (settingIP.getYoutubeServer() != null) {
                                SettingManager.setEnableYoutubeServer(settingIP.getYoutubeServer().getEnable().equals("1"));
                                SettingManager.setIpYoutubeServer(settingIP.getYoutubeServer().getIp());
                            }
                            if (settingIP.getSettingDevice() != null) {
                                // An empty KTV id keeps the stored one, while L4 is always
                                // written.
                                if (!StringUtils.isEmptyString(settingIP.getSettingDevice().getKtvid())) {
                                    SettingManager.setKtvId(DBFragmentActivity.this, settingIP.getSettingDevice().getKtvid());
                                }
                                SettingManager.setEnableL4(DBFragmentActivity.this, settingIP.getSettingDevice().getL4()==1 ? true : false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("devuser", "onError + getSettingv2 : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches pre-link data. On success the whole reply is saved as JSON, the option object is
     * replaced by an empty one, and single values go to SettingManager. Optional blocks are
     * skipped when absent, while the NTP, CDN and random links are written with whatever the reply
     * holds.
     */
    public void getPreLink() {

        HanetNetUtils.getPreLink
                (Long.valueOf(System.currentTimeMillis() / 1000).toString(), ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreLink>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("devuser", "onSubscribe + PreLink");
                    }

                    @Override
                    public void onNext(PreLink preLink) {
                        String dataPrelinkObject = (new Gson()).toJson(preLink);
                        DBLog.e("devuser", "onNext + PreLink" + dataPrelinkObject);
                        OptionPreLinkObject dataOptionPreLink = new OptionPreLinkObject();
                        TotalDataManager.getInstance().setOptionPreObject(dataOptionPreLink);
                        mTotalDataMng.savePreLinkObjects(DBFragmentActivity.this, dataPrelinkObject);

                        SettingManager.setNtpServer(preLink.getNtp_server());
                        if (preLink.getSettingDownload() != null) {
                            SettingManager.setDomainImage(preLink.getSettingDownload().getDownloadImage());
                        }
                        if (preLink.getYoutubess() != null) {
                            SettingManager.setYoutubeSS(preLink.getYoutubess().getDomain());
                        }
                        if (preLink.getHanetIdleScreen() != null) {
                            SettingManager.setHanetIdleAPI(preLink.getHanetIdleScreen().getAff_endpoint());
                            SettingManager.saveRotations(preLink.getHanetIdleScreen().getRotations());
                        }
                        SettingManager.setPreLink(preLink.getCdnlink());
                        SettingManager.setHanetRandomLink(preLink.getHanet_random());
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("devuser", "onError + getSettingv2 : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Passes the full-screen ads link to object.onAction on the main thread. On error only a log
     * line is written and the callback is never called, so callers must not wait for it.
     */
    public void getVideoFullAds(IObjectResult object) {

        HanetNetUtils.getVideoFullAds
                (Long.valueOf(System.currentTimeMillis() / 1000).toString(), ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoBannerAds>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("devuser", "onSubscribe + PreLink");
                    }

                    @Override
                    public void onNext(VideoBannerAds videoBannerAds) {

                        object.onAction(videoBannerAds.getLink());

                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("devuser", "onError + getSettingv2 : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Copies a server settings object into SettingManager block by block, skipping absent blocks,
     * then adds local values and saves it as JSON. One try covers everything, so an exception in
     * any block, such as a non-numeric install flag, skips every later block and the final save.
     */
    public void saveDataSetting(SettingObjectV2 o) {
        try {
            mTotalDataMng.setServerSettingObject(o);
            boolean isNasMode = SettingManager.getEnableNas(this);
            if (isNasMode) {
                if (o.getSettingDevice() != null) {
                    // L4 goes to the client as "15|true" or "15|false"; false also sets the NAS
                    // manager state to off.
                    if (o.getSettingDevice().getL4() == 1) { // has L4 command
                        // send command to Tab
                        sendDataToTab(15, String.valueOf(true));
                    } else {
                        sendDataToTab(15, String.valueOf(false));
                        HanetNasManager.updateState(this, false);
                    }
                }
            } else {
                // Outside NAS mode, NAS video playback is forced off whatever the server says.
                SettingManager.setEnableYoutubeNas(this, false);
            }
            if (o.getSettingDownload() != null) {
                SettingManager.setAllowSync(this, o.getSettingDownload().getEnable() == 1);
                if (!StringUtils.isEmptyString(o.getSettingDownload().getEnableInstallApk())) {
                    // APK installs are enabled only for the number 1; a non-number throws into the
                    // outer catch.
                    SettingManager.setEnableUpdateApk(this, Integer.parseInt(o.getSettingDownload().getEnableInstallApk()) == 1);
                }
                SettingManager.setAllowDateUpdateApk(this, o.getSettingDownload().getAllow_date());
                SettingManager.setAllowTimeUpdateApk(this, o.getSettingDownload().getAllow_Time());
            }
            if (o.getYoutubeServer() != null) {
                SettingManager.setEnableYoutubeServer(o.getYoutubeServer().getEnable().equals("1"));
                SettingManager.setIpYoutubeServer(o.getYoutubeServer().getIp());
            }
            // The rainbow address is the device's own IPv4 with its last part replaced: device
            // a.b.c.7 and server value 20 give a.b.c.20. The device address must have four
            // dot-separated parts.
            if (o.getMallMode() != null) {
                String ip = ApplicationUtils.getIPv4Address();
                String[] ipMallMode = ip.split("\\.");
                ipMallMode[3] = o.getMallMode().getIp();
                String finalIpMallMode = TextUtils.join(".", ipMallMode);
                SettingManager.setIpRainbow(finalIpMallMode);
                DBLog.e(TAG, "ipMallMode: " + finalIpMallMode);
                SettingManager.setBtCheck(o.getMallMode().getBtCheck());
                SettingManager.setBtPay(o.getMallMode().getBtPay());
            }
            if (o.getSettingAdsObject() != null) {
                SettingManager.setAllowAds(this, o.getSettingAdsObject().getEnable() == 1);
                SettingManager.setVolumeAds(this, o.getSettingAdsObject().getVol());
                if (o.getSettingAdsObject().getAsd_next() != null)
                    SettingManager.setCountNextSong(this, o.getSettingAdsObject().getAsd_next().getCountnextsong());

                if (o.getSettingAdsObject().getBannerAds() != null) {
                    DBLog.e(TAG, "onSubscribe + getSettingv2" + o.getSettingAdsObject().getBannerAds().getEnable() + "__second: " + o.getSettingAdsObject().getBannerAds().getSecond());
                    SettingManager.setEnableAdsBanner(this, o.getSettingAdsObject().getBannerAds().getEnable() == 1);
                    SettingManager.setSecondSongBanner(this, o.getSettingAdsObject().getBannerAds().getSecond());
                }

                if (o.getSettingAdsObject().getAdsKtvBanner() != null) {
                    SettingManager.setEnableAdsBannerKtv(this, o.getSettingAdsObject().getAdsKtvBanner().getEnable() == 1);
                    SettingManager.setSecondAdsBannerKtv(this, String.valueOf(o.getSettingAdsObject().getAdsKtvBanner().getDuration()));
                }

                if (o.getSettingAdsObject().getAds_idle() != null) {
                    DBLog.e(TAG, "onSubscribe + getSettingv2" + o.getSettingAdsObject().getAds_idle().getEnable() + "__Duration: " + o.getSettingAdsObject().getAds_idle().getDuration());
                    SettingManager.setEnableAdsIdle(this, o.getSettingAdsObject().getAds_idle().getEnable() == 1);
                    SettingManager.setDurationAdsIdle(this, o.getSettingAdsObject().getAds_idle().getDuration());
                }

                if (o.getSettingAdsObject().getSoundCloudAdsSetting() != null) {
                    DBLog.e(TAG, "onSubscribe + getSettingv2 add_fullScreen: " + o.getSettingAdsObject().getSoundCloudAdsSetting().getEnable() + "__Duration: " + o.getSettingAdsObject().getSoundCloudAdsSetting().getDuration());
                    SettingManager.setEnableAdsSongSoundCloud(this, o.getSettingAdsObject().getSoundCloudAdsSetting().getEnable() == 1);
                    SettingManager.setDurationAdsSoundCloud(this, o.getSettingAdsObject().getSoundCloudAdsSetting().getDuration());
                }


            }
            if (o.getSoundCloudOffline() != null) {
                SettingManager.setSoundCloudOfflineNasEnable(this, Integer.parseInt(o.getSoundCloudOffline().getNas()) == 1);
            }
            if (o.getYoutubeCdn() != null) {
                SettingManager.setIsYoutubeCdn(o.getYoutubeCdn().getEnable().equals("1"));
            }
            if (o.getGiftSetting() != null) {
                SettingManager.setEnableGift(this, o.getGiftSetting().getEnable() == 1);
                SettingManager.setDurationGift(this, o.getGiftSetting().getDuration());
            }
            if (o.getNewPipe() != null) {
                SettingManager.setLinkNewpipeApp(this, o.getNewPipe().getLink());
                SettingManager.setVersionNewpipeApp(this, o.getNewPipe().getVersion());
            }
            if (o.getYoutube() != null) {
                SettingManager.setAllowYoutube(this, o.getYoutube().getEnable() == 1);
                if (o.getYoutube().getSearchYoutube() != null) {
                    SettingManager.setOptionSearch(this, o.getYoutube().getSearchYoutube().getOption());
                }
                // When enabled, a new key is requested with type 0 and every option is copied.
                // When disabled, the same features as in getSettingIP are turned off.
                if (o.getYoutube().getEnable() == 1) {
                    getKeyApiYouTube(this, 0);
                    SettingManager.setSafeSearch(this, o.getYoutube().getSafe_search());
                    SettingManager.setYoutubeTimeOut(o.getYoutube().getTime_out());
                    SettingManager.setEnableGetLinkStreamYoutube(DBFragmentActivity.this, o.getYoutube().getApp_enable() == 1);
                    SettingManager.setEnableServerHanetYoutube(DBFragmentActivity.this, o.getYoutube().getServer_enable() == 1);
                    SettingManager.setEnableSS(o.getYoutube().isPlayer() == 1);
                    SettingManager.setEnableParseHtml(o.getYoutube().getIframe_enable() == 1);
                    SettingManager.setMaxDurationSong(o.getYoutube().getDuration());
                    SettingManager.setEnableYoutubeNas(this, o.getYoutube().getNas() == 1);
                } else {
                    SettingManager.setSafeSearch(this, o.getYoutube().getSafe_search());
                    SettingManager.setEnableGetLinkStreamYoutube(this, false);
                    SettingManager.setEnableServerHanetYoutube(this, false);
                    SettingManager.setEnableSS(false);
                    SettingManager.setYoutubeTimeOut(0L);
                    SettingManager.setEnableParseHtml(false);
                    SettingManager.setEnableYoutubeNas(this, false);
                }
            }
            if (o.getSoundCloudSettings() != null) {
                SettingManager.setAllowSoundCloud(this, o.getSoundCloudSettings().getEnable() == 1);
            }
            if (o.getKaiObject() != null) {
                SettingManager.setUseAssistantOnline(this, o.getKaiObject().getEnable() == 1);
                SettingManager.setTimeSpeedComplete(this, o.getKaiObject().getSpeed_complete());
                SettingManager.setTimeSpeedMinimum(this, o.getKaiObject().getSpeed_minimum());
                SettingManager.setTimeSpeedPossibly(this, o.getKaiObject().getSpeed_possibly());
            }
            // A non-empty KTV id is stored and sent as command 198; an empty one sends 199 with 0
            // and keeps the stored id.
            if (o.getSettingDevice() != null) {
                if (!StringUtils.isEmptyString(o.getSettingDevice().getKtvid())) {
                    DBLog.e(TAG, "checkBoxExitKTV: " + o.getSettingDevice().getKtvid());
                    SettingManager.setKtvId(this, o.getSettingDevice().getKtvid());
                    mConnectMng.sendCommand(198, o.getSettingDevice().getKtvid());
                } else {
                    DBLog.e(TAG, "checkBoxExitKTV: " + o.getSettingDevice().getKtvid());
                    if (mConnectMng != null) {
                        mConnectMng.sendCommand(199, 0);
                    }
                }
            }

            // The saved JSON mixes server values with these local ones, so readers of the saved
            // settings see the box name, hotspot password and modes as they are on this box.
            o.setBoxName(SettingManager.getBoxName(this));
            o.setPassword(SettingManager.getPassHotspot(this));
            o.setNasMode(SettingManager.getEnableNas(this));
            o.setLanguageCodeCurrent(SettingManager.getLanguageCode(this));
            o.setEnableHotSpot(SettingManager.getEnableHotSpot(this));
            o.setAutoNextSong(SettingManager.getAutoNextSong(this));
            o.setScoreMode(SettingManager.getScoreEnable(this));
            // Mall mode turns auto-next off after every settings save.
            if (SettingManager.getEnableMallMode()) {
                SettingManager.setAutoNextSong(this, false);
            }
            String mData = (new Gson()).toJson(o);
            DBLog.e("devuser", "getSetting2: onNext");
            mTotalDataMng.saveSettingObjects(this, mData);
        } catch (Exception e) {
            DBLog.e("devuser", "getSetting2: Exception  " + e);
        }
    }

    /**
     * Acts only when the flag changes. Enabling also turns NAS on; then the app is restarted
     * through SplashActivity and the new flag is stored.
     */
    private void processMallMode(boolean isEnable) {
        try {
            if (isEnable != SettingManager.getEnableMallMode()) {
                if (isEnable) {
                    SettingManager.setEnableNas(this, true);
                }
                ApplicationUtils.triggerRebirth(this, SplashActivity.class);
                SettingManager.setEnableMallMode(isEnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a setting as "<command>|<msg>" inside COMMAND_SETTING: 15 and "true" give "15|true".
     */
    private void sendDataToTab(int command, String msg) {
        final String mCommand = String.valueOf(command) + "|" + msg;
        DBLog.d(TAG, "=========>sendDataToTab=" + mCommand);
        this.mConnectMng.sendCommand(COMMAND_SETTING, mCommand);
    }

    /**
     * Shows the restart dialog, tells the manager service to stop its HDD check, then reboots
     * through a shell on a background thread.
     */
    public void restartBox() {
        showProgressDialogShimmer(R.string.info_restart_box);
        // the disks go down with the box: that is no unplugging
        startManagerService(".action.ACTION_STOP_CHECK_HDD");
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                ShellUtils.rebootDevice();
            }
        });
    }

    /**
     * Looks up KTV info for mKtvId or, when that is empty, for the stored id; with neither, the
     * client receives "-2|<ip>". Replies go back through sendCommandWithKTV or sendErrorKtv.
     */
    public void startCheckKtvInfo(String mKtvId, final String mIpAddress) {
        String finalKtvId = null;
        if (StringUtils.isEmptyString(mKtvId)) {
            String tmpKtvId = SettingManager.getKtvId(this);
            if (StringUtils.isEmptyString(tmpKtvId)) {
                this.mConnectMng.sendCommand(COMMAND_KTV_INFO,
                        "-2" + "|" + mIpAddress);
                return;
            } else {
                finalKtvId = tmpKtvId;
            }
        } else {
            finalKtvId = mKtvId;
        }
        Observable<BaseResponse<KtvInfo>> mKtvInfoObservable = HanetNetUtils.getInfoKtv(
                SettingManager.getToken(this), finalKtvId,
                ApplicationUtils.getSerialNumber());
        if (mKtvInfoObservable != null) {
            // The id as requested decides confirm: startCheckKtvInfo(null, ip) checks the stored
            // id and sends a confirm action, while startCheckKtvInfo("K2", ip) sends a check
            // action.
            final String requestedKtvId = mKtvId;
            mKtvInfoObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<KtvInfo>>() {

                        @Override
                        public void onSubscribe(
                                final Disposable mObservable) {
                        }

                        @Override
                        public void onError(final Throwable mE) {
                            DBLog.e(TAG,
                                    "onNext startCheckKtvInfo:"
                                            + mE.getMessage());
                            String mMessage = getString(R.string.info_server_error);
                            sendErrorKtv(mMessage, mIpAddress);
                            showToastWithRunnable(R.string.info_server_error);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(
                                final BaseResponse<KtvInfo> mResponse) {
                            DBLog.e(TAG, "onNext startCheckKtvInfo:"
                                    + mResponse.getMsg());
                            if (mResponse != null) {
                                if (mResponse.getData() != null) {
                                    // The info is kept in TotalDataManager so that
                                    // checkListktvSynthing can send it again with confirm set.
                                    mTotalDataMng.setKtvInfoObject(mResponse.getData());
                                    final KtvInfo mKtvInfo = mResponse
                                            .getData();
                                    if (StringUtils
                                            .isEmptyString(requestedKtvId)) {
                                        mKtvInfo.setConfirm(true);
                                    } else {
                                        mKtvInfo.setConfirm(false);
                                    }
                                    sendCommandWithKTV(mKtvInfo, mIpAddress);
                                } else {
                                    final String mMessage = getString(R.string.info_server_error);
                                    sendErrorKtv(mMessage, mIpAddress);
                                    showToastWithRunnable(R.string.info_server_error);
                                }
                            } else {
                                String mMessage = mResponse.getMsg();
                                if (StringUtils.isEmptyString(mMessage)) {
                                    mMessage = getString(R.string.info_server_error);
                                }
                                sendErrorKtv(mMessage, mIpAddress);
                                showToastWithRunnable(mMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Sends "<action>|<ip>|<Base64 of the info JSON>" as COMMAND_KTV_INFO, with KTV_ACTION_CONFIRM
     * or KTV_ACTION_CHECK chosen by the confirm flag. Nothing is sent without a connection manager
     * or a JSON object.
     */
    public void sendCommandWithKTV(KtvInfo mKtvInfo, final String mIpAddress) {
        try {
            final JSONObject mJsonObject = mKtvInfo.toJson();
            if (mJsonObject != null) {
                final String mData = Base64Utils.encode(mJsonObject.toString());
                if (this.mConnectMng != null) {
                    int action = mKtvInfo.isConfirm() ? KaraokeActivity.KTV_ACTION_CONFIRM
                            : KaraokeActivity.KTV_ACTION_CHECK;
                    final String mCommand = action + "|" + mIpAddress + "|"
                            + mData;
                    this.mConnectMng.sendCommand(
                            COMMAND_KTV_INFO, mCommand);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links this box to mKtvId. In NAS mode the NAS serial must exist and accept the id. A fresh
     * token is then fetched and the device registered with addDeviceKtv, and success continues in
     * checkListktvSynthing. Each failure shown here reaches the client through sendErrorKtv.
     */
    public void startConfirmKtvInfo(final String mKtvId,
                                    final String mIpAddress) {
        final String oldKtvId = SettingManager.getKtvId(this);
        // Example: stored "A1" and new "a1" compare equal and give false; stored "A1" and new "B2"
        // give true, so the old share folder is deleted later. An empty stored id gives false.
        this.isNeedDeleteOldKtvId = !StringUtils.isEmptyString(oldKtvId) && !oldKtvId.equalsIgnoreCase(mKtvId);
        final String boxName = SettingManager.getBoxName(this);
        final String smartId = ApplicationUtils.getSerialNumber();
        // msg is reset to the generic error before each attempt; checkListktvSynthing may replace
        // it with the server's message.
        this.msg = getResources().getString(R.string.info_server_error);
        final String introductId = mTotalDataMng.getIntroductId(this);
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        if (isNasMode()) {
                            String ipAddressNas = SettingManager.getIPNas(DBFragmentActivity.this);
                            // nasSerial is a field written only in NAS mode, so outside it the
                            // serial sent below is whatever an earlier NAS call left, or "" if
                            // there was none.
                            nasSerial = HanetNasNetUtils.getNasId(ipAddressNas, IHanetNasConstants.NAS_PORT_LIST);
                            // The NAS session is stopped before the check and restarted only after
                            // a successful registration.
                            HanetNasManager.getInstance(DBFragmentActivity.this, mNasHandler).stopSession();
                            if (nasSerial == null) {
                                sendErrorKtv(getString(R.string.message_nas_serial_null), mIpAddress);
                                return;
                            } else {
                                if (!nasSerial.checkKTV(DBFragmentActivity.this, mKtvId)) {
                                    sendErrorKtv(getString(R.string.message_fail_ktv_id_nas_and_box), mIpAddress);
                                    return;
                                }
                            }
                        }
                        mTotalDataMng.getToken(DBFragmentActivity.this, new IObjectResultToken() {
                            @Override
                            public void onResultToken(String token) {
                                if (!StringUtils.isEmptyString(token)) {
                                    Observable<BaseResponse> mObservable = HanetNetUtils.addDeviceKtv(
                                            token,
                                            smartId,
                                            mKtvId,
                                            boxName,
                                            introductId,
                                            nasSerial == null ? "" : (nasSerial.getSerial()));
                                    if (mObservable != null) {
                                        mObservable
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers
                                                        .mainThread())
                                                .subscribe(new Observer<BaseResponse>() {

                                                    @Override
                                                    public void onSubscribe(final Disposable mD) {
                                                    }

                                                    @Override
                                                    public void onError(final Throwable mE) {
                                                        DBLog.e(TAG, "addKtv onError : " + mE.getMessage());
                                                        String mMessage = getResources().getString(R.string.info_server_error);
                                                        sendErrorKtv(mMessage, mIpAddress);
                                                        showToastWithRunnable(mMessage);
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }

                                                    @Override
                                                    public void onNext(final BaseResponse mResponse) {
                                                        DBLog.e(TAG, "addKtv onNext : " + mResponse.getMsg());
                                                        if (mResponse.getErr() == 0) {
                                                            // err 0 means success. Otherwise the server message,
                                                            // or the generic error when that is empty, goes to
                                                            // the client and a toast.
                                                            if (isNasMode() && nasSerial.checkStartNasManager()) {
                                                                HanetNasManager.getInstance(DBFragmentActivity.this, mNasHandler).startSession(mCouchBaseMng);
                                                            }
                                                            checkListktvSynthing(mKtvId, mIpAddress, oldKtvId);
                                                        } else {
                                                            String mMessage = mResponse.getMsg();
                                                            if (StringUtils.isEmptyString(mMessage)) {
                                                                mMessage = getResources().getString(R.string.info_server_error);
                                                            }
                                                            sendErrorKtv(mMessage, mIpAddress);
                                                            showToastWithRunnable(mMessage);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs on a background executor because getListKtvDevices blocks. A null or failed list sends
     * msg. Otherwise it removes the old share folder if needed, saves this box's device info,
     * starts auto download and file sync, confirms the KTV to the client and reconciles the
     * devices.
     */
    private void checkListktvSynthing(final String ktvId, final String mIpAddress, final String oldKtvId) {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        ListKtvDeviceObject listDevices = SyncNetService.getListKtvDevices(ktvId);
                        if (listDevices == null) {
                            sendErrorKtv(msg, mIpAddress);
                            showToastWithRunnable(msg);
                        } else if (!listDevices.isResultOk()) {
                            String mess = listDevices.getMessage();
                            if (!StringUtils.isEmptyString(mess)) {
                                msg = mess;
                            }
                            sendErrorKtv(msg, mIpAddress);
                            showToastWithRunnable(msg);
                        } else {
                            // The old share folder is removed only when the id changed, and logout
                            // clears the sync settings only if that deletion succeeded.
                            if (isNeedDeleteOldKtvId && deleteFolderShare(oldKtvId)) {
                                logOutSyncMode();
                            }
                            // The entry matching this box's introduct id holds its device info;
                            // without it no confirmation is sent, though the devices are still
                            // reconciled.
                            RestApi.SystemInfo userSystemInfo = listDevices.getSystemInfoObject(mTotalDataMng.getIntroductId(DBFragmentActivity.this));
                            if (userSystemInfo != null && userSystemInfo.deviceInfoObject != null) {
                                DBLog.d(TAG, "====>saveKtv=" + userSystemInfo.deviceInfoObject.getKtvId() + "==>allowUpdate=" + userSystemInfo.deviceInfoObject.isAutoUpdate() + "==>inapps=");
                                SettingManager.saveDeviceInformation(DBFragmentActivity.this, userSystemInfo.deviceInfoObject);
                                mTotalDataMng.setDeviceInfoObject(userSystemInfo.deviceInfoObject);
                                checkAutoDownload();
                                registerFileChanger();
                                KtvInfo ktvInfoObject = mTotalDataMng.getKtvInfoObject();
                                if (ktvInfoObject != null) {
                                    // Confirm is set on the info stored by startCheckKtvInfo, and
                                    // it is sent back.
                                    ktvInfoObject.setConfirm(true);
                                    sendCommandWithKTV(ktvInfoObject, mIpAddress);
                                } else {
                                    // the stored KTV id is the confirmed one now
                                    startCheckKtvInfo(null, mIpAddress);
                                }
                            }
                            startSetupShareDevices(listDevices);
                        }
                    }
                });
    }

    /**
     * Re-registers the stored KTV id with the server using the stored token, then refreshes file
     * sync, shared devices and auto download. It does nothing when offline or without a KTV id,
     * and errors are only logged.
     */
    public void updateInformationOfDevice(String introductId) {
        try {
            if (!ApplicationUtils.isOnline(this)) {
                return;
            }
            final String ktvId = SettingManager.getKtvId(this);
            final String token = SettingManager.getToken(this);
            final String boxName = SettingManager.getBoxName(this);
            final String smartId = ApplicationUtils.getSerialNumber();
            DBLog.e(TAG, "=========>updateInformationOfDevice ktvId="
                    + ktvId + "==>boxName=" + boxName + "===>serialNumber="
                    + smartId);
            if (!StringUtils.isEmptyString(ktvId)) {
                DBExecutorSupplier.getInstance().forBackgroundTasks()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                // A local nasSerial, separate from the field of the same name, so
                                // this method never reuses a serial left by startConfirmKtvInfo.
                                NasSerialObject.Data nasSerial = null;
                                if (isNasMode()) {
                                    String ipAddressNas = SettingManager.getIPNas(DBFragmentActivity.this);
                                    nasSerial = HanetNasNetUtils.getNasId(ipAddressNas, IHanetNasConstants.NAS_PORT_LIST);
                                }
                                Observable<BaseResponse> mObservable = HanetNetUtils.addDeviceKtv(
                                        token,
                                        smartId,
                                        ktvId,
                                        boxName,
                                        introductId,
                                        nasSerial == null ? "" : nasSerial.getSerial());

                                if (mObservable != null) {
                                    mObservable
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers
                                                    .mainThread())
                                            .subscribe(new Observer<BaseResponse>() {

                                                @Override
                                                public void onSubscribe(
                                                        final Disposable mD) {
                                                }

                                                @Override
                                                public void onError(
                                                        final Throwable mE) {
                                                    DBLog.e(TAG,
                                                            "addKtv onError : "
                                                                    + mE.getMessage());
                                                }

                                                @Override
                                                public void onComplete() {
                                                }

                                                @Override
                                                public void onNext(
                                                        final BaseResponse mResponse) {
                                                    DBLog.e(TAG,
                                                            "addKtv onNext : "
                                                                    + mResponse
                                                                    .getMsg());
                                                    if (mResponse.getErr() == 0) {
                                                        // The device list call blocks, so it runs in another
                                                        // background task instead of in onNext on the main
                                                        // thread.
                                                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() { // update share folder
                                                            @Override
                                                            public void run() {
                                                                ListKtvDeviceObject listDevices = SyncNetService.getListKtvDevices(ktvId);
                                                                if (listDevices != null && listDevices.isResultOk()) {
                                                                    registerFileChanger();
                                                                    startSetupShareDevices(listDevices);
                                                                    checkAutoDownload();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the sync devices on this box against the KTV's devices on the server, and does
     * nothing in NAS mode. Devices the server does not list are removed. A box that is not the
     * download box then creates or updates each server device, while the download box shares its
     * folder with the master id list.
     */
    private void startSetupShareDevices(final ListKtvDeviceObject mKtvObject) {
        if (isNasMode()) {
            return;
        }

        ArrayList<RestApi.SystemInfo> listDeviceServer = mKtvObject == null ? null : mKtvObject.getListDevices();
        int totalDeviceServer = listDeviceServer == null ? 0 : listDeviceServer.size();

        List<RestApi.Device> listDeviceInBox = getApi() == null ? null : getApi().getDevices(false);
        int totalDeviceInBox = listDeviceInBox == null ? 0 : listDeviceInBox.size();

        // Example: server {A, B} and box {A, C}: A is removed from the working list, leaving {C},
        // and C is deleted from the box on the UI thread.
        if (totalDeviceServer > 0 && totalDeviceInBox > 0) {
            for (final RestApi.SystemInfo systemInfo : listDeviceServer) {
                synchronized (listDeviceInBox) {
                    Iterator<RestApi.Device> iterator = listDeviceInBox.iterator();
                    while (iterator.hasNext()) {
                        final RestApi.Device deviceInBox = iterator.next();
                        DBLog.e(TAG, "CHECK: deviceInBox: introductId = " + deviceInBox.deviceID + ", name = " + deviceInBox.name);
                        DBLog.e(TAG, "CHECK: deviceInServer: introductId = " + systemInfo.introductId + ", name = " + systemInfo.label);
                        if (deviceInBox.deviceID.equals(systemInfo.introductId)) {
                            iterator.remove();
                        }
                    }
                }
            }
            for (final RestApi.Device deviceInBox : listDeviceInBox) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DBLog.e(TAG, "Remove old device: device id = " + deviceInBox.deviceID + ", device name = " + deviceInBox.name);
                        getApi().deleteDevice(deviceInBox, DBFragmentActivity.this, false);
                    }
                });
            }
        }

        // Whether this box is the download box is read again from the server list and stored on
        // every call.
        boolean isBoxDownload = mKtvObject.isBoxDownload(this.getApi());
        SettingManager.setMasterBox(this, isBoxDownload);
        if (!isBoxDownload) {
            if (totalDeviceServer > 0) {
                // The box list is read again because the earlier list was trimmed in place above.
                listDeviceInBox = getApi() == null ? null : getApi().getDevices(false);
                totalDeviceInBox = listDeviceInBox == null ? 0 : listDeviceInBox.size();
                if (totalDeviceInBox > 0) {
                    for (final RestApi.Device device : listDeviceInBox) {
                        if (mKtvObject.getSystemInfoObject(device.deviceID) == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getApi().deleteDevice(device, DBFragmentActivity.this, false);
                                }
                            });
                        }
                    }
                }
                for (final RestApi.SystemInfo mySystemInfo : listDeviceServer) {
                    // isFinal is true only for the last server device: with three devices, only
                    // the third createOrUpdateDevices call gets true.
                    final boolean isFinal = listDeviceServer.indexOf(mySystemInfo) == (totalDeviceServer - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceHandle.createOrUpdateDevices(DBFragmentActivity.this, mySystemInfo, isFinal, null);
                        }
                    });
                }
            }
        } else {
            // the download box, as the heartbeat's master check does
            checkAutoDownload();
            // The folder is shared with the master ids only when that list is non-empty.
            ArrayList<String> listDeviceIdMaster = mKtvObject.getListString();
            if (listDeviceIdMaster != null && listDeviceIdMaster.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSetUpFolderShare(listDeviceIdMaster);
                    }
                });
            }
        }
    }

    /**
     * Error text sent by checkListktvSynthing. startConfirmKtvInfo resets it, and a server message
     * replaces it when one arrives.
     */
    String msg = "";
    /**
     * The NAS serial from the last startConfirmKtvInfo in NAS mode, read again in its callbacks.
     */
    NasSerialObject.Data nasSerial = null;

    /**
     * Sends "-5|<ip>|<Base64 of the message>" as COMMAND_KTV_INFO. Nothing is sent without a
     * connection manager.
     */
    public void sendErrorKtv(final String mMess, final String mIpAddress) {
        try {
            if (this.mConnectMng != null) {
                final String mCommand = "-5" + "|" + mIpAddress + "|"
                        + Base64Utils.encode(mMess);
                this.mConnectMng.sendCommand(
                        COMMAND_KTV_INFO, mCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 with no stored KTV id or on an exception. Returns 128 when the server reports
     * this serial under the same KTV id, ignoring case, and the info is saved, and 121 when the
     * server answers anything else. Returns 128 again when there is no answer, after building
     * device info from stored settings; that object is kept only in memory.
     */
    public int checkDeviceInfo() {
        try {
            String ktvId = SettingManager.getKtvId(this);
            if (StringUtils.isEmptyString(ktvId)) {
                return -1;
            }
            DeviceInfoObject mInfoObject = SyncNetService
                    .getDeviceInfoObject(ApplicationUtils.getSerialNumber());
            if (mInfoObject != null) {
                boolean isOk = mInfoObject.isResultOk();
                if (isOk) {
                    final String deviceKtId = mInfoObject.getKtvId();
                    if (!StringUtils.isEmptyString(deviceKtId) && deviceKtId.equalsIgnoreCase(ktvId)) {
                        SettingManager.saveDeviceInformation(this, mInfoObject);
                        mTotalDataMng.setDeviceInfoObject(mInfoObject);
                        return 128;
                    }
                }
                return 121;
            } else {
                DeviceInfoObject mDeviceInfo = new DeviceInfoObject();
                mDeviceInfo.setStatus("OK");
                mDeviceInfo.setKtvId(ktvId);
                mDeviceInfo.setAutoUpdate(SettingManager
                        .getAllowSync(this));
                mDeviceInfo.setLabel(SettingManager.getBoxName(this));
                mDeviceInfo.setIntroductId(SettingManager.getIntroductID(this));
                mDeviceInfo.setInKAM(SettingManager.getKam(this));
                mDeviceInfo.setLoopTime(SettingManager.getLoopTime(this));
                mDeviceInfo.setDeltaAds(SettingManager.getDeltaAds(this));
                mDeviceInfo.setDeltaVideos(SettingManager.getDeltaVideo(this));
                mTotalDataMng.setDeviceInfoObject(mDeviceInfo);
                return 128;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears the stored sync login and the in-memory KTV and device info together, so both sides
     * agree the box is unlinked.
     */
    public void logOutSyncMode() {
        SettingManager.logoutAutoSyncMode(this);
        mTotalDataMng.setKtvInfoObject(null);
        mTotalDataMng.setDeviceInfoObject(null);
    }

    /**
     * Only type 2 acts: when storage is not full, every device known to the sync API is added to
     * the share folder again and file sync starts. An empty device list does nothing.
     */
    @Override
    public void onActionRestartSync(int mType, String data) {
        if (mType == 2) {
            boolean isStorageFull = mTotalDataMng.isStorageFull(this);
            if (!isStorageFull) {
                RestApi mSync = getApi();
                if (mSync != null) {
                    List<RestApi.Device> mListdiv = mSync.getDevices(false);
                    if (mListdiv != null && mListdiv.size() > 0) {
                        ArrayList<String> mListIntroductIds = new ArrayList<String>();
                        for (RestApi.Device mDeive : mListdiv) {
                            mListIntroductIds.add(mDeive.deviceID);
                        }
                        registerFileChanger();
                        onSetUpFolderShare(mListIntroductIds);
                    }
                }
            }
        }
    }

    /**
     * Edits the KTV share folder to include introductIds. It needs the HDD search done, the sync
     * API, a KTV id and free space above 0. Free space at or below 5242880000 bytes (5000 MiB)
     * shows a toast and passes isSpaceLow, but the folder is still edited.
     */
    public void onSetUpFolderShare(ArrayList<String> introductIds) {
        if (isNasMode()) {
            return;
        }
        try {
            final String ktvId = SettingManager.getKtvId(this);
            boolean mIsFindHDD = mTotalDataMng.isFindHDDDone();
            if (mIsFindHDD && getApi() != null && !isNasMode() && !StringUtils.isEmptyString(ktvId)) {
                long freeSpace = StorageUtils.getAvailableStorage(SettingManager.getMainDirectory(this));
                if (freeSpace > 0) {
                    final boolean isSpaceLow = (freeSpace <= 5242880000L);
                    if (isSpaceLow) {
                        showToastWithRunnable(R.string.info_auto_sync_storage_full);
                    }
                    final String boxName = SettingManager.getBoxName(this);
                    // KTV id K1 gives the folder id "AppHanetSyncFolderID(K1)"; deleteFolderShare
                    // builds the same string.
                    final String id = String.format("AppHanetSyncFolderID(%1$s)", ktvId);
                    final String mPathFolder = HanetFileManager.getFolderAutoSync(this);
                    if (!StringUtils.isEmptyString(mPathFolder)) {
                        FolderHandle.editFolder(getApi(), boxName, id, mPathFolder, isSpaceLow, introductIds);
                    }
                }
            }
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Deletes the share folder whose id matches, ignoring case, and returns the API's result.
     * Returns false for an empty id, no API, no match or an exception.
     */
    public boolean deleteFolderShare(final String ktvId) {
        try {
            if (!StringUtils.isEmptyString(ktvId)) {
                final String id = String.format("AppHanetSyncFolderID(%1$s)", ktvId);
                RestApi api = this.getApi();

                if (api != null) {
                    List<RestApi.Folder> listFolder = api.getFolders();
                    if (listFolder != null && listFolder.size() > 0) {
                        for (RestApi.Folder folder : listFolder) {
                            if (folder.id.equalsIgnoreCase(id)) {
                                return api.deleteFolder(folder, this);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isNasMode() {
        boolean isNasMode = SettingManager.getEnableNas(this);
        // runHeartbeat's disk read and saveDataSetting read the raw NAS flag instead of this
        // method, so they treat the box as NAS even when the address is empty.
        if (isNasMode) { // NAS mode also needs a NAS IP
            String mIPNas = SettingManager.getIPNas(this);
            if (StringUtils.isEmptyString(mIPNas)) {
                isNasMode = false;
            }
        }
        return isNasMode;
    }

    /**
     * Runs unless the HDD search is done and NAS mode is on: NAS with the HDD found skips, while
     * NAS before the search still runs. A KTV id is needed. A master box starts the download
     * session and stops the heartbeat's master check; any other box turns that check on.
     */
    public void checkAutoDownload() {
        boolean isFindHDDDone = mTotalDataMng.isFindHDDDone();
        if (!isFindHDDDone || !isNasMode()) {
            if (StringUtils.isEmptyString(SettingManager.getKtvId(this))) {
                return;
            }
            if (SettingManager.getMasterBox(this)) {
                isAllowCheckBoxMaster = false;
                DBDownloadSongManager downloadSongMng = DBDownloadSongManager.getInstance(this, mDownloadSongHandler);
                downloadSongMng.setCouchBaseMng(mCouchBaseMng);
                downloadSongMng.startSession();
            } else {
                isAllowCheckBoxMaster = true;
            }
        }
    }

    /**
     * Starts auto-sync once, creating the manager on the UI thread; later calls only pass in the
     * current mCouchBaseMng. A KTV id is needed.
     */
    public void registerFileChanger() {
        if (StringUtils.isEmptyString(SettingManager.getKtvId(this))) {
            return;
        }
        if (mAutoSyncMng == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAutoSyncMng = AutoSyncSongManager.getInstance(
                            DBFragmentActivity.this, mAutoSyncHandler);
                    mAutoSyncMng.setCouchBaseMng(mCouchBaseMng);
                    mAutoSyncMng.startSession();
                }
            });
        } else {
            mAutoSyncMng.setCouchBaseMng(mCouchBaseMng);
        }
    }

    public interface ISelectSongListener {
        public void onSelectedLimit();

        public void onSongAlreadySelected(SongObject mSongObject, int type);

        public void onShowAddInformation(SongObject mSongObject, int type);
    }

    /**
     * Case-insensitive prefix test against LIST_PREFIX_LICENSE, lower-casing with Locale.US; an
     * empty serial gives false.
     */
    public boolean isCorrectPrefixForSerial(String mSerial) {
        try {
            if (!StringUtils.isEmptyString(mSerial)) {
                int size = LIST_PREFIX_LICENSE.length;
                for (int i = 0; i < size; i++) {
                    if (mSerial.toLowerCase(Locale.US).startsWith(LIST_PREFIX_LICENSE[i].toLowerCase(Locale.US))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds "<IPv4>_<hotspot name>_<hotspot password>" and compares it with the pin data the
     * server holds for this device. A different value or any error requests a new pin through
     * setPinCode; equal data does nothing.
     */
    public void checkPinDataAndSetPinCode(Context context) {
        String code = SettingManager.getPinCode(this);
        String device_id = SettingManager.getDeviceId(this);
        String mPinData = ApplicationUtils.getIPv4Address() + "_" + SettingManager.getNameHotspot(this) + "_" + SettingManager.getPassHotspot(this);
        long timesstamp = System.currentTimeMillis() / 1000;
        String ktvid = SettingManager.getKtvId(this);
        HanetNetUtils.getPinData(device_id, code, timesstamp, ktvid)
                .map(pinCodeObjectBaseResponse -> {
                    // The comparison is exact, so a changed IP, hotspot name or password makes the
                    // data differ.
                    String mSavedPinData = pinCodeObjectBaseResponse.getData().getPinData();
                    if (mSavedPinData.equals(mPinData))
                        return true;
                    return false;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e(TAG, "1 setPinCode onSubscribe");
                    }

                    @Override
                    public void onNext(Boolean pin_code) {
                        DBLog.e(TAG, "1 setPinCode onNext " + pin_code);
                        boolean isDiffPinData = !pin_code;
                        if (isDiffPinData) {
                            setPinCode(context, device_id, mPinData, timesstamp, ktvid);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "1 setPinCode onError");
                        setPinCode(context, device_id, mPinData, timesstamp, ktvid);
                    }

                    @Override
                    public void onComplete() {
                        DBLog.e(TAG, "1 setPinCode onComplete");

                    }
                });
    }

    /**
     * Requests a pin for the current pin data. On the main thread the code is saved and shown:
     * SettingActivity displays it and hides it after expired seconds, and KaraokeActivity
     * refreshes its box info.
     */
    private void setPinCode(Context context, String device_id, String mPinData, long timesstamp, String ktvid) {
        HanetNetUtils.getPinCode(device_id, mPinData, timesstamp, ktvid)
                .doOnNext(pinCodeObjectBaseResponse -> {
                    // expired is written here on the io thread, before map keeps only the code;
                    // onNext reads it later on the main thread for the same item.
                    expired = pinCodeObjectBaseResponse.getData().getExpired();
                })
                .map(pinCodeObjectBaseResponse -> {
                    return pinCodeObjectBaseResponse.getData().getPinCode();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e(TAG, "2 setPinCode onSubscribe");
                    }

                    @Override
                    public void onNext(String pin_code) {
                        DBLog.e(TAG, "2 setPinCode onNext");
                        SettingManager.setPinCode(context, pin_code);
                        if (context instanceof SettingActivity) {
                            TextView txtPinCode = ((SettingActivity) context).getTvPinCode();
                            txtPinCode.setText(pin_code);
                            ((View) txtPinCode.getParent()).setVisibility(View.VISIBLE);
                            callbackGetPinCode(txtPinCode, expired);
                        } else if (context instanceof KaraokeActivity) {
                            ((KaraokeActivity) context).showBoxInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "2 setPinCode onError");
                    }

                    @Override
                    public void onComplete() {
                        DBLog.e(TAG, "2 setPinCode onComplete");
                    }
                });
    }

    /**
     * Emits once after delaySeconds, then hides the text view on the main thread; its parent, made
     * visible in setPinCode, stays visible. With 7200 the view is hidden two hours later.
     */
    private void callbackGetPinCode(TextView txtPinCode, long delaySeconds) {
        Observable.just(delaySeconds).delay(delaySeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long o) {
                        txtPinCode.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks for an API key, sending the current key, the type and a signature. The signature is the
     * MD5 of serial, box id and KTV id joined by underscores plus a fixed suffix, hashed with MD5
     * a second time. Only a non-empty new key is stored, and errors keep the old key.
     */
    public void getKeyApiYouTube(Context context, int type) {
        String ktvID = SettingManager.getKtvId(context);
        String smartListId = ApplicationUtils.getSerialNumber();
        String boxId = SettingManager.getDeviceId(DBFragmentActivity.this);
        String currentAPIKey = SettingManager.getKeyYoutube(context);
        String mD5 =  StringUtils.getMD5(smartListId + "_" + boxId + "_" + ktvID + "_YOUR_SIGN_SALT");
        DBLog.e(TAG, "\nktvId = " + ktvID +
                ", \nsmartListId = " + smartListId +
                ", \nboxId = " + boxId);


        // subscribeOn takes effect wherever it appears in the chain, so the request still runs on
        // io and results still arrive on the main thread.
        DataUtils.getDataOnline().getApiKeyTouTube(ktvID, smartListId, boxId, currentAPIKey, type, StringUtils.getMD5(mD5))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<YouTubeApiObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e(TAG, "getKeyApiYouTube onSubscribe");
                    }

                    @Override
                    public void onNext(YouTubeApiObject obj) {
                        DBLog.e(TAG, "getKeyApiYouTube onNext");
                        String newAPIKey = obj.getData();
                        if (!TextUtils.isEmpty(newAPIKey)) {   //exist new APIKey
                            SettingManager.setKeyYoutube(context, newAPIKey);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e(TAG, "getKeyApiYouTube onError");
                    }

                    @Override
                    public void onComplete() {
                        DBLog.e(TAG, "getKeyApiYouTube onComplete");
                    }
                });
    }

    /**
     * Hook for subclasses: returning true makes onKeyDown swallow BACK without calling the
     * keyboard listener.
     */
    public boolean isChecking() {
        return false;
    }

    /**
     * Empty here; any behaviour comes from a subclass override.
     */
    public void onDestroyData() {

    }
}
