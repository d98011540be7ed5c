package com.syvitro.playxpro;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.hanet.socket.hanetinterface.IHanetMessageListener;
import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.ClientConnectManager;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.SettingFromTabManager;
import com.syvitro.playxpro.dataMng.UpNextManager;
import com.syvitro.playxpro.dataMng.UpNextOnlineManager;
import com.syvitro.playxpro.dataMng.VoiceSearchManager;
import com.syvitro.playxpro.hanetads.DBDownloadAdsManager;
import com.syvitro.playxpro.hanetads.HanetAdsManager;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.hanetads.object.HanetAdObject;
import com.syvitro.playxpro.hanetnas.HanetNasManager;
import com.syvitro.playxpro.hanetnas.HanetNasNetUtils;
import com.syvitro.playxpro.hanetnas.handler.DownLoadDBHandler;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.AssistantDataObject;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.GoogleSpeechObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.presenter.AppPresenter;
import com.syvitro.playxpro.presenter.GenrePresenter;
import com.syvitro.playxpro.service.WebServer;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.soundtouch.SoundTouch;
import com.syvitro.playxpro.suggest.SuggestManager;
import com.syvitro.playxpro.suggest.SuggestObject;
import com.syvitro.playxpro.videoview.HanetNormalVideoView;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.listener.IHanetSpeechListener;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main screen: genres row, song list from the song store, the queue and the player. It owns the
 * song store (mCouchBaseMng) and the tablet link (mConnectMng), and starts the heartbeat.
 */
public class KaraokeActivity extends DBFragmentActivity implements IDBKeyboardListener,
        IHanetMessageListener, DBFragmentActivity.IDBHDDListener, DBFragmentActivity.IDownloadListener,
        UpNextManager.OnSuggestListener, WebServer.ControlListener {
    public final static String TAG = KaraokeActivity.class.getSimpleName();
    // Tablet frame COMMAND_KTV_INFO (30) is "action|tabletIp[|ktvId]"; the box answers on 30 too.
    public static final int KTV_ACTION_CHECK = 1;
    public static final int KTV_ACTION_CONFIRM = 2;
    private static final int TABLET_PORT = 1989;
    // CouchBaseManager's type of a song document
    private static final int TYPE_SONG = -1;
    private static final int MAX_SONGS = 200;
    private static final int AREA_GENRES = 0;
    private static final int AREA_SONGS = 1;
    private static final int AREA_APPS = 2;

    private final Handler mHandler = new Handler();
    private HanetNormalVideoView mVideoView;
    private ImageView mImgHanetLogo;
    private TextView mTvBoxInfo, mTvListTitle, mTvQueue;
    private LinearLayout mLayoutGenres;
    private ListView mLvSongs;
    private ArrayAdapter<String> mSongNamesAdapter;
    private ArrayObjectAdapter mGenreAdapter;
    private final List<View> mGenreViews = new ArrayList<>();
    private LinearLayout mLayoutApps;
    private final ArrayList<AppObject> mApps = new ArrayList<>();
    private int mFocusApp;
    private final ArrayList<SongObject> mSongs = new ArrayList<>();
    private SettingFromTabManager mSettingFromTabMng;
    private UpNextManager mUpNextMng;
    // up next from the server's playlists, with online search on
    private UpNextOnlineManager mUpNextOnlineMng;
    private HanetNasManager mNasMng;
    // mall mode: the RainBow POS's room control, and when the room's paid time ends
    private WebServer mWebServer;
    private long mRoomEndTime;
    private final Runnable mRoomTimeUp = () -> cmdCodeListener("1");
    private SongObject mPlayingSong;
    private SongObject mLastPlayedSong;
    private boolean isLoadingData;
    private int mFocusArea = AREA_SONGS;
    // -1: newest songs, else the index in mGenreAdapter
    private int mGenreIndex = -1;
    private int mFocusGenre;
    private int mSongIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karaoke);
        initHandleException();
        setDbKeyboardListener(this);
        setHanetListener(this);
        registerUpdateBroadcastReceiver(this);
        createShimmerProgressDialog();
        mTvBoxInfo = findViewById(R.id.tv_box_info);
        mTvListTitle = findViewById(R.id.tv_list_title);
        mTvQueue = findViewById(R.id.tv_queue);
        mLayoutGenres = findViewById(R.id.layout_genres);
        mLayoutApps = findViewById(R.id.layout_apps);
        mLvSongs = findViewById(R.id.lv_songs);
        mImgHanetLogo = findViewById(R.id.img_hanet_logo);
        mVideoView = findViewById(R.id.video_view);
        mSongNamesAdapter = new ArrayAdapter<>(this, R.layout.item_karaoke_list);
        mLvSongs.setAdapter(mSongNamesAdapter);
        // the list shows the chosen row as activated; the title holds the focus meanwhile
        mLvSongs.setFocusable(false);
        mGenreAdapter = new ArrayObjectAdapter(new GenrePresenter(this, R.drawable.ic_genre_default));
        initPlayer();
        mAnylisticMng.startSession(this);

        openStore();
        mConnectMng = new ClientConnectManager(this, TABLET_PORT);
        mSettingFromTabMng = new SettingFromTabManager(this, mConnectMng);
        mConnectMng.startConnect(this);
        setPinCode();
        if (SettingManager.getEnableMallMode()) {
            startRoomControl();
        }
        autoConnectHDD();
        // the registry's record of this box: registered again when it does not match the stored KTV
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            if (checkDeviceInfo() == 121) {
                updateInformationOfDevice(mTotalDataMng.getIntroductId(this));
            }
        });
        updateQueue();
        loadApps();
        loadGenres();
        startAdsSession();
        VoiceSearchManager.getInstance().initVoiceSearch(this, new GoogleSpeechObject(this, mSpeechListener), SettingManager.getLanguageCode(this));
        if (SettingManager.getEnableNas(this)) {
            // NAS mode: the song database is first brought in line with the NAS copy
            DownLoadDBHandler.getInstance().checkDownloadDBInNas(this, result -> runOnUiThread(() -> onNasDataChecked(result)));
        } else {
            loadSongs();
            registerFileChanger();
            if (mTotalDataMng.isFindHDDDone()) {
                checkAutoDownload();
            }
        }
    }

    // result: "" no NAS reachable, true the database matches the NAS, false it could not be synced
    private void onNasDataChecked(Object result) {
        setLoadingData(false);
        dismissProgressDialog();
        if (Boolean.TRUE.equals(result)) {
            openStore();
        }
        // the NAS answered and its KTV was checked (DownLoadDBHandler already reports a failure)
        if (result instanceof Boolean && isNasMode() && !checkFailKTVNasAndBox(false) && mNasMng == null) {
            mNasMng = HanetNasManager.getInstance(this, mNasHandler);
            mNasMng.startSession(mCouchBaseMng);
        }
        loadSongs();
        registerFileChanger();
    }

    private void initPlayer() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mImgHanetLogo.setVisibility(View.GONE);
                mVideoView.start();
                startFadeIn();
                applyPitch();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayingAd != null) {
                    finishAd();
                } else if (isPlayingIdleAd) {
                    playIdleAds();
                } else {
                    finishSong(mPlayingSong);
                }
            }
        });
        mVideoView.setOnErrorListener(new HanetNormalVideoView.IPlayVideoListener() {
            @Override
            public void onErrorPlayVideo(MediaPlayer mp) {
                // A player error may be followed at once by onCompletion of the same song, so the
                // skip is posted and dropped if that already moved on.
                final SongObject failed = mPlayingSong;
                showToast(R.string.info_error_play_song);
                mHandler.post(() -> finishSong(failed));
            }
        });
        // Surface lost while preparing: the view reopens the source when the surface returns.
        mVideoView.setOnErrorVideoPlay(() -> DBLog.e(TAG, "surface lost while preparing"));
    }

    // ---- members other files call

    /**
     * Shows the box name, the hotspot password (hotspot on) and the tablet PIN, then has the PIN
     * checked against the current name/password (DBFragmentActivity.checkPinDataAndSetPinCode).
     */
    public void setPinCode() {
        showBoxInfo();
        checkPinDataAndSetPinCode(this);
    }

    // the info line: box name, hotspot password, the stored PIN (shown again once a new PIN is issued)
    void showBoxInfo() {
        StringBuilder info = new StringBuilder(getString(R.string.format_box_name, SettingManager.getBoxName(this)));
        if (SettingManager.getEnableHotSpot(this)) {
            info.append("   ").append(getString(R.string.format_hotspot_pass, SettingManager.getPassHotspot(this)));
        }
        String pin = SettingManager.getPinCode(this);
        if (!StringUtils.isEmptyString(pin)) {
            info.append("   ").append(getString(R.string.format_pin_code, pin));
        }
        mTvBoxInfo.setText(info);
    }

    /**
     * True unless the box is in NAS mode and the NAS does not answer. Blocking (up to 3 s).
     */
    public boolean checkConnectNas(Context context, boolean isShowMessage) {
        if (!isNasMode()) {
            return true;
        }
        boolean isConnected = ApplicationUtils.isOnline(SettingManager.getIPNas(context));
        if (!isConnected && isShowMessage) {
            showToastWithLongTimeRunnable(R.string.info_nas_not_connected);
        }
        return isConnected;
    }

    /**
     * True when the box is in NAS mode and its NAS was not confirmed to belong to the box's KTV.
     */
    public boolean checkFailKTVNasAndBox(boolean isShowMessage) {
        if (!isNasMode() || SettingManager.getCheckKTVBoxAndNas(this)) {
            return false;
        }
        if (isShowMessage) {
            showToastWithLongTimeRunnable(R.string.message_fail_ktv_id_nas_and_box);
        }
        return true;
    }

    public ImageView getImgHanetLogo() {
        return mImgHanetLogo;
    }

    // While data is loading (NAS database sync) no song can be chosen.
    public void setLoadingData(boolean isLoading) {
        this.isLoadingData = isLoading;
    }

    /**
     * The playing song stalled on the NAS although the NAS answers: skip to the next song.
     */
    public void handlerErrorInternetNAS() {
        showToastWithLongTime(R.string.info_error_internet_nas);
        finishSong(mPlayingSong);
    }

    // ---- tablet link

    @Override
    public void onMessage(int id, String value) {
        DBLog.d(TAG, "onMessage " + id + ":" + value);
        if (id == COMMAND_SETTING) {
            mSettingFromTabMng.processSettingFromTab(value);
        } else if (id == COMMAND_KTV_INFO && value != null) {
            String[] parts = value.split("\\|", -1);
            if (parts.length < 2 || !StringUtils.isNumber(parts[0])) {
                return;
            }
            String ktvId = parts.length >= 3 ? parts[2] : null;
            int action = Integer.parseInt(parts[0]);
            if (action == KTV_ACTION_CHECK) {
                startCheckKtvInfo(ktvId, parts[1]);
            } else if (action == KTV_ACTION_CONFIRM && !StringUtils.isEmptyString(ktvId)) {
                startConfirmKtvInfo(ktvId, parts[1]);
            }
        }
    }

    // ---- app tiles, genres and songs

    // The tiles of apps.dat (HanetManagerService); OK opens the chosen one (openApp).
    private void loadApps() {
        mLayoutApps.removeAllViews();
        mApps.clear();
        mApps.addAll(mTotalDataMng.getListAppObjects());
        AppPresenter presenter = new AppPresenter(this, mTypefaceLight, 0);
        for (AppObject app : mApps) {
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(mLayoutApps);
            presenter.onBindViewHolder(holder, app);
            mLayoutApps.addView(holder.view);
        }
        mFocusApp = Math.max(0, Math.min(mFocusApp, mApps.size() - 1));
    }

    private void loadGenres() {
        mGenreAdapter.clear();
        mLayoutGenres.removeAllViews();
        mGenreViews.clear();
        ArrayList<GenreObject> genres = mTotalDataMng.getListGenreObjects();
        if (genres != null) {
            for (GenreObject genre : genres) {
                if (!isNoNeedDisplayGenres(genre.getId())) {
                    mGenreAdapter.add(genre);
                }
            }
        }
        for (int i = 0; i < mGenreAdapter.size(); i++) {
            Object genre = mGenreAdapter.get(i);
            Presenter presenter = mGenreAdapter.getPresenter(genre);
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(mLayoutGenres);
            presenter.onBindViewHolder(holder, genre);
            mLayoutGenres.addView(holder.view);
            mGenreViews.add(holder.view);
        }
        if (mGenreIndex >= mGenreAdapter.size()) {
            mGenreIndex = -1;
        }
        mFocusGenre = Math.max(0, Math.min(mFocusGenre, mGenreViews.size() - 1));
    }

    // Reads the newest songs or those of the chosen genre off the main thread.
    private void loadSongs() {
        final CouchBaseManager store = mCouchBaseMng;
        final GenreObject genre = mGenreIndex >= 0 ? (GenreObject) mGenreAdapter.get(mGenreIndex) : null;
        final String search = mSearchText;
        mTvListTitle.setText(search != null ? getString(R.string.format_search_songs, search) : genre == null ? getString(R.string.title_newest_songs)
                : getString(R.string.format_genre_songs, StringUtils.isEmptyString(genre.getName()) ? String.valueOf(genre.getId()) : genre.getName()));
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            final ArrayList<HanetDataObject> datas = search != null ? store.searchDatas(TYPE_SONG, search, MAX_SONGS)
                    : genre == null ? store.getNewestDatas(TYPE_SONG, 0, MAX_SONGS)
                    : store.getDatasOfGenres(TYPE_SONG, String.valueOf(genre.getId()), 0, MAX_SONGS);
            runOnUiThread(() -> showSongs(datas));
        });
    }

    private void showSongs(ArrayList<HanetDataObject> datas) {
        mSongs.clear();
        mSongNamesAdapter.clear();
        for (HanetDataObject data : datas) {
            if (data instanceof SongObject) {
                mSongs.add((SongObject) data);
                String name = ((SongObject) data).getFullName();
                mSongNamesAdapter.add(name != null ? name : String.valueOf(data.getId()));
            }
        }
        mSongIndex = Math.max(0, Math.min(mSongIndex, mSongs.size() - 1));
        updateFocus();
    }

    private void updateFocus() {
        if (mFocusArea == AREA_APPS && !mApps.isEmpty()) {
            mLvSongs.clearChoices();
            mLvSongs.requestLayout();
            mLayoutApps.getChildAt(mFocusApp).requestFocus();
        } else if (mFocusArea == AREA_GENRES && !mGenreViews.isEmpty()) {
            mLvSongs.clearChoices();
            mLvSongs.requestLayout();
            mGenreViews.get(mFocusGenre).requestFocus();
        } else {
            mFocusArea = AREA_SONGS;
            mTvListTitle.requestFocus();
            if (!mSongs.isEmpty()) {
                mLvSongs.setItemChecked(mSongIndex, true);
                mLvSongs.setSelection(mSongIndex);
            }
        }
    }

    private void updateQueue() {
        StringBuilder text = new StringBuilder();
        if (mPlayingSong != null) {
            text.append(getString(R.string.format_now_playing, mPlayingSong.getFullName())).append("\n");
        }
        List<SongObject> queue = mTotalDataMng.getListSelectedSongs();
        if (queue.isEmpty()) {
            text.append(getString(R.string.info_queue_empty));
        } else {
            text.append(getString(R.string.title_queue)).append(":");
            for (int i = 0; i < queue.size(); i++) {
                text.append("\n").append(i + 1).append(". ").append(queue.get(i).getFullName());
            }
        }
        mTvQueue.setText(text);
    }

    // ---- playback

    private void selectSong(SongObject song) {
        mTotalDataMng.getListSelectedSongs().add(song.cloneSong());
        showToast(getString(R.string.format_song_added, song.getFullName()));
        if (mPlayingSong == null) {
            playNextSong();
        } else {
            updateQueue();
        }
    }

    private void playNextSong() {
        startAdsSession();
        List<SongObject> queue = mTotalDataMng.getListSelectedSongs();
        if (!queue.isEmpty()) {
            playSong(queue.remove(0));
            updateQueue();
            return;
        }
        mPlayingSong = null;
        mTotalDataMng.setPlaySong(null);
        mImgHanetLogo.setVisibility(View.VISIBLE);
        updateQueue();
        playIdleAds();
        // Nothing queued: up next suggests a song after the one that ended (it checks the NAS,
        // which blocks, so it is asked off the main thread).
        final SongObject justPlayed = mLastPlayedSong;
        if (justPlayed != null && mUpNextOnlineMng != null) {
            SongObject next = SettingManager.getAutoNextSong(this) ? mUpNextOnlineMng.getSongObject() : null;
            if (next != null) {
                next.setSuggestSong(true);
                onSuggest(next);
            }
        } else if (justPlayed != null && mUpNextMng != null) {
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(() -> {
                if (mUpNextMng != null) {
                    mUpNextMng.startSuggest(justPlayed);
                }
            });
        }
    }

    private void playSong(SongObject song) {
        mPlayingSong = song;
        mLastPlayedSong = song;
        mTotalDataMng.setPlaySong(song);
        // online up next fetches its suggestions after this song while it plays, and leaves it out
        mUpNextOnlineMng = SettingManager.getEnableSearhOnline(this) ? new UpNextOnlineManager(this, mTotalDataMng) : null;
        if (mUpNextOnlineMng != null) {
            mUpNextOnlineMng.startSuggest(50);
        }
        mTotalDataMng.checkSongFileData(this, song, false);
        if (StringUtils.isEmptyString(song.getVideoPath())) {
            showToast(R.string.info_song_file_not_found);
            mHandler.post(() -> finishSong(song));
            return;
        }
        if (mAdsMng != null && SettingManager.getAllowAds(this)) {
            // an ad fetched for the song plays before it (mAdsListener)
            mSongWaitingAd = song;
            mAdsMng.startLoadAds(song, AD_FUNCTION_SONG, 0);
        } else {
            startSongFile(song);
        }
        // a chosen song counts for the favourite-based suggestions
        mAnylisticMng.logEventSelectData("1", "-1", song.getId(), song.getGenreId());
    }

    // Ends the given song if it is still the playing one and goes on with the queue.
    private void finishSong(SongObject song) {
        if (song == null || song != mPlayingSong) {
            return;
        }
        mPlayingAd = null;
        mSongWaitingAd = null;
        mVideoView.stopPlayback();
        playNextSong();
    }

    @Override
    public void onSuggest(SongObject songObject) {
        mTotalDataMng.getListSelectedSongs().add(songObject);
        if (mPlayingSong == null) {
            playNextSong();
        } else {
            updateQueue();
        }
    }

    // ---- remote keys

    // The D-pad and OK go to IDBKeyboardListener (onKeyDown) before the focused card or the
    // genres row's scroll view can take them.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (DBKeyboardView.isUpKey(keyCode) || DBKeyboardView.isDownKey(keyCode) || DBKeyboardView.isLeftKey(keyCode)
                || DBKeyboardView.isRightKey(keyCode) || DBKeyboardView.isEnterKey(keyCode)) {
            return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(keyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onKeyDirection(int direction) {
        if (mFocusArea == AREA_APPS) {
            onKeyDirectionApps(direction);
        } else if (mFocusArea == AREA_GENRES) {
            if (direction == KEY_DIRECTION_LEFT && mFocusGenre > 0) {
                mFocusGenre--;
            } else if (direction == KEY_DIRECTION_LEFT && !mApps.isEmpty()) {
                mFocusArea = AREA_APPS;
                mFocusApp = mApps.size() - 1;
            } else if (direction == KEY_DIRECTION_RIGHT && mFocusGenre < mGenreViews.size() - 1) {
                mFocusGenre++;
            } else if (direction == KEY_DIRECTION_DOWN) {
                mFocusArea = AREA_SONGS;
            }
        } else {
            if (direction == KEY_DIRECTION_UP) {
                if (mSongIndex > 0) {
                    mSongIndex--;
                } else if (!mGenreViews.isEmpty()) {
                    mFocusArea = AREA_GENRES;
                } else if (!mApps.isEmpty()) {
                    mFocusArea = AREA_APPS;
                }
            } else if (direction == KEY_DIRECTION_DOWN && mSongIndex < mSongs.size() - 1) {
                mSongIndex++;
            }
        }
        updateFocus();
    }

    // The app tiles come before the genres in their row.
    private void onKeyDirectionApps(int direction) {
        if (direction == KEY_DIRECTION_LEFT && mFocusApp > 0) {
            mFocusApp--;
        } else if (direction == KEY_DIRECTION_RIGHT && mFocusApp < mApps.size() - 1) {
            mFocusApp++;
        } else if (direction == KEY_DIRECTION_RIGHT && !mGenreViews.isEmpty()) {
            mFocusArea = AREA_GENRES;
            mFocusGenre = 0;
        } else if (direction == KEY_DIRECTION_DOWN) {
            mFocusArea = AREA_SONGS;
        }
    }

    @Override
    public void onKeyEnter() {
        if (mFocusArea == AREA_APPS && !mApps.isEmpty()) {
            openApp(mApps.get(mFocusApp));
            return;
        }
        if (isLoadingData) {
            showToast(R.string.info_loading);
            return;
        }
        if (mFocusArea == AREA_GENRES) {
            if (!mGenreViews.isEmpty()) {
                mSearchText = null;
                mGenreIndex = mFocusGenre;
                mSongIndex = 0;
                mFocusArea = AREA_SONGS;
                loadSongs();
            }
        } else if (mSongIndex < mSongs.size()) {
            selectSong(mSongs.get(mSongIndex));
        }
    }

    // Removes the last queued song.
    @Override
    public void onKeyDelete() {
        List<SongObject> queue = mTotalDataMng.getListSelectedSongs();
        if (!queue.isEmpty()) {
            queue.remove(queue.size() - 1);
            updateQueue();
        }
    }

    // From a genre's songs back to the newest songs.
    @Override
    public void onKeyBack() {
        if (mGenreIndex >= 0 || mSearchText != null) {
            mSearchText = null;
            mGenreIndex = -1;
            mSongIndex = 0;
            mFocusArea = AREA_SONGS;
            loadSongs();
        }
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // SettingActivity comes back through a new KaraokeActivity (its BACK)
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
                    new Intent(this, SettingActivity.class));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            finishSong(mPlayingSong);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK) {
            // vocal / beat
            mVideoView.switchTrack(0, false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            changePitch(keyCode == KeyEvent.KEYCODE_CHANNEL_UP ? 1 : -1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
            showToast(VoiceSearchManager.getInstance().startRecognition(this, false)
                    ? R.string.info_voice_listening : R.string.info_lose_internet);
            return true;
        }
        return false;
    }

    // ---- HDD and download broadcasts

    @Override
    public void mountHDD(String mPath, boolean isHdd, boolean isBannedSong) {
        if (!isHdd) {
            // a USB drive besides the HDD: its songs can be imported (tablet command 12)
            SettingManager.setMountAll(this, true);
            showToastWithLongTime(R.string.info_mount_usb);
        } else if (!isNasMode()) {
            reopenStore();
            checkAutoDownload();
        }
    }

    @Override
    public void unMountHDD(String mPath, boolean isHdd, boolean isBannedSong) {
        if (!isHdd) {
            SettingManager.setMountAll(this, false);
            showToastWithLongTime(R.string.info_unmount_usb);
        }
        if (isBannedSong) {
            // the key went with the drive: the banned songs leave the queue and the lists
            mTotalDataMng.removeAllBannedSong(this);
        }
        if (mPlayingSong != null && mPlayingSong.getVideoPath() != null && mPath != null
                && (mPlayingSong.getVideoPath() + "/").startsWith(mPath + "/")) {
            if (isHdd) {
                mTotalDataMng.getListSelectedSongs().clear();
            }
            finishSong(mPlayingSong);
        }
        updateQueue();
        if (isHdd && !isNasMode()) {
            reopenStore();
        }
    }

    // ---- mall mode: RainBow room control

    private void startRoomControl() {
        mWebServer = new WebServer(WebServer.PORT);
        mWebServer.setControlListener(this);
        try {
            mWebServer.start();
        } catch (IOException e) {
            DBLog.e(TAG, "room control: " + e);
        }
    }

    // The POS sold minutes: the room's time grows by them and the box is in use.
    @Override
    public void adjustTime(String data) {
        final long minutes = Long.parseLong(data.trim());
        runOnUiThread(() -> {
            isMoneyinMachine = true;
            mRoomEndTime = Math.max(mRoomEndTime, System.currentTimeMillis()) + minutes * 60000L;
            mHandler.removeCallbacks(mRoomTimeUp);
            mHandler.postDelayed(mRoomTimeUp, mRoomEndTime - System.currentTimeMillis());
            showToast(getString(R.string.format_room_minutes_added, minutes));
        });
    }

    // Command 1 from the POS, or the room's time is up: the box stops playing.
    @Override
    public void cmdCodeListener(String data) {
        runOnUiThread(() -> {
            isMoneyinMachine = false;
            mRoomEndTime = 0;
            mHandler.removeCallbacks(mRoomTimeUp);
            mTotalDataMng.getListSelectedSongs().clear();
            finishSong(mPlayingSong);
            showToast(R.string.info_room_stopped);
        });
    }

    // The store follows the main directory HanetManagerService sets.
    private void reopenStore() {
        openStore();
        registerFileChanger();
        loadApps();
        loadGenres();
        loadSongs();
    }

    // Song store of the HDD (or of the NAS copy in NAS mode) and the up-next manager reading it.
    private void openStore() {
        mCouchBaseMng = new CouchBaseManager(this, CouchBaseManager.getRootPath(this));
        if (mUpNextMng != null) {
            mUpNextMng.onDestroy();
        }
        mUpNextMng = new UpNextManager(this, mCouchBaseMng, this);
        mUpNextMng.calculateAgainMax();
        loadSuggestSongs(false);
    }

    // t=82: songs were downloaded or synced
    @Override
    public void onDownloadDone() {
        loadSongs();
        loadSuggestSongs(true);
    }

    // t=153: the ads media are downloaded; an idle box shows its ads
    @Override
    public void onDownloadCheck() {
        if (mPlayingSong == null && mPlayingAd == null && !isPlayingIdleAd) {
            playIdleAds();
        }
    }

    // ---- beat, fade-in, pitch, voice search and ads

    // the ads server's route for an ad before a song
    private static final String AD_FUNCTION_SONG = "preroll?";
    // the key moves by semitones, this far either way
    private static final int MAX_PITCH = 6;
    private SoundTouch mSoundTouch;
    private int mPitch;
    private int mMusicVolume = -1;
    private String mSearchText;
    private HanetAdsManager mAdsMng;
    // the ad playing now (before mPlayingSong, or on the idle box) and the song waiting for its ad
    private HanetAdObject mPlayingAd;
    private SongObject mSongWaitingAd;
    private boolean isPlayingIdleAd;
    private int mIdleAdIndex;

    // The song's video alone, or with its beat when that is a file of its own.
    private void startSongFile(SongObject song) {
        isPlayingIdleAd = false;
        if (StringUtils.isEmptyString(song.getAudioPath())) {
            mVideoView.setVideoPath(song.getVideoPath());
        } else {
            mVideoView.setAudioPath(song.getAudioPath(), song.getVideoPath());
        }
        if (!song.getVideoPath().startsWith("/")) {
            // a NAS song: the NAS counts its plays
            final String nasIp = SettingManager.getIPNas(this);
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(
                    () -> HanetNasNetUtils.pingSongPlay(nasIp, song.getId(), "1", "nas"));
        }
    }

    // Playing starts muted and fades in to the music volume the box had before.
    private void startFadeIn() {
        if (mMusicVolume < 0 || mVideoView.isChangeVolume()) {
            mMusicVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mVideoView.startFadeIn(true, mMusicVolume);
    }

    private void changePitch(int step) {
        mPitch = Math.max(-MAX_PITCH, Math.min(MAX_PITCH, mPitch + step));
        if (applyPitch()) {
            showToast(getString(R.string.format_pitch, mPitch));
        }
    }

    /**
     * Sets the key on the playing audio session through the SoundTouch effect; false, with a
     * message, where the platform lacks the effect.
     */
    private boolean applyPitch() {
        if (mPitch == 0 && mSoundTouch == null) {
            return true;
        }
        try {
            releaseSoundTouch();
            mSoundTouch = new SoundTouch(mVideoView.getAudioSession());
            mSoundTouch.setPitch(mPitch);
            mSoundTouch.setEnabled(true);
            return true;
        } catch (Exception e) {
            DBLog.e(TAG, "SoundTouch: " + e);
            releaseSoundTouch();
            mPitch = 0;
            showToast(R.string.info_pitch_not_supported);
            return false;
        }
    }

    private void releaseSoundTouch() {
        if (mSoundTouch != null) {
            mSoundTouch.release();
            mSoundTouch = null;
        }
    }

    // The recognised text searches the song store.
    private final IHanetSpeechListener mSpeechListener = new IHanetSpeechListener() {
        @Override
        public void onReadyForSpeech() {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            VoiceSearchManager.getInstance().stopRecognition();
            showToast(R.string.info_voice_not_recognised);
        }

        @Override
        public void onResults(String text) {
            VoiceSearchManager.getInstance().stopRecognition();
            if (StringUtils.isEmptyString(text)) {
                showToast(R.string.info_voice_not_recognised);
                return;
            }
            if (!SettingManager.getUseAssistantOffline(KaraokeActivity.this) || !runAssistantCommand(text)) {
                searchSongs(text);
            }
        }
    };

    private void searchSongs(String text) {
        mSearchText = text.trim();
        mSongIndex = 0;
        mFocusArea = AREA_SONGS;
        loadSongs();
    }

    /**
     * The offline assistant: text naming an action of AssistantDataObject's table ("next song",
     * "tone increases") runs it; an action of value 3 takes the words after it ("search song
     * hello"). False when the text names no action this screen has.
     */
    private boolean runAssistantCommand(String text) {
        String command = text.trim().toLowerCase(Locale.US).replaceAll("\\s+", "_");
        for (Map.Entry<String, Integer> action : new AssistantDataObject().getEventAssistantDefault().entrySet()) {
            String name = action.getKey().trim();
            if (!command.equals(name) && !(action.getValue() == 3 && command.startsWith(name + "_"))) {
                continue;
            }
            String words = command.substring(name.length()).replace('_', ' ').trim();
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (name) {
                case "next_song":
                    finishSong(mPlayingSong);
                    return true;
                case "music_pause":
                    mVideoView.pause();
                    return true;
                case "music_resume":
                    mVideoView.start();
                    return true;
                case "music_replay":
                    mVideoView.seekTo(0);
                    return true;
                case "sound_increases":
                case "sound_decreases":
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, name.equals("sound_increases")
                            ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                case "tone_increases":
                case "tone_decreases":
                    changePitch(name.equals("tone_increases") ? 1 : -1);
                    return true;
                case "search_song":
                case "singer_play":
                    if (!words.isEmpty()) {
                        searchSongs(words);
                    }
                    return true;
                case "search_cancel":
                    onKeyBack();
                    return true;
                case "delete_song":
                    onKeyDelete();
                    return true;
                case "select_song":
                case "insert_song":
                case "song_play":
                    onKeyEnter();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    // The store's newest songs, kept for up next; after a download the flag is cleared. With online
    // search on, the server's suggestions instead.
    private void loadSuggestSongs(final boolean justDownload) {
        final CouchBaseManager store = mCouchBaseMng;
        if (SettingManager.getEnableSearhOnline(this)) {
            SuggestManager.getInstance().suggestOnlineFromServer(this, store, mTotalDataMng, mPlayingSong, 100,
                    result -> mTotalDataMng.setListSuggestSongs(((SuggestObject) result).getListSongObjects()));
            return;
        }
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            SuggestObject suggest = SuggestManager.getInstance().startSuggestData(this, store, justDownload);
            if (suggest != null) {
                mTotalDataMng.setListSuggestSongs(suggest.getListSongObjects());
            }
        });
    }

    // The ads session runs once the stored ad settings (the server's, saveDataSetting) allow ads.
    private void startAdsSession() {
        if (mAdsMng != null || !SettingManager.getAllowAds(this)) {
            return;
        }
        mAdsMng = HanetAdsManager.getInstance(this);
        mAdsMng.setHanetRequestAdsListener(mAdsListener);
        mAdsMng.startSession(true);
        mAdsMng.startGetNewAds();
    }

    // Called on the ads thread, or at once when no ad can be asked for.
    private final HanetAdsManager.IHanetRequestAdsListener mAdsListener = new HanetAdsManager.IHanetRequestAdsListener() {
        @Override
        public void onAdError(String functionAds) {
            runOnUiThread(() -> {
                if (mSongWaitingAd != null && mSongWaitingAd == mPlayingSong) {
                    mSongWaitingAd = null;
                    startSongFile(mPlayingSong);
                }
            });
        }

        @Override
        public void onAdLoaded(HanetAdObject adObject, String functionAds) {
            runOnUiThread(() -> {
                boolean isForSong = mSongWaitingAd != null && mSongWaitingAd == mPlayingSong;
                if (isForSong || (mPlayingSong == null && mPlayingAd == null)) {
                    mSongWaitingAd = null;
                    playAd(adObject);
                }
            });
        }
    };

    private void playAd(HanetAdObject adObject) {
        File file = DBDownloadAdsManager.getFileAdsMedia(this, adObject.getAdUrl());
        mPlayingAd = adObject;
        isPlayingIdleAd = false;
        showToast(R.string.info_playing_ad);
        mVideoView.setVideoPath(file != null && file.isFile() ? file.getAbsolutePath() : adObject.getAdUrl());
    }

    // The ad was shown to its end: its confirmation is queued, then the song it was before plays.
    private void finishAd() {
        HanetAdObject ad = mPlayingAd;
        mPlayingAd = null;
        if (mAdsMng != null) {
            mAdsMng.queueAdObjects(new ConfirmAdObject(ad.getSongId(), String.valueOf(ad.getDeliveryId()),
                    String.valueOf(ad.getAdId()), System.currentTimeMillis() / 1000));
        }
        mVideoView.stopPlayback();
        if (mPlayingSong != null) {
            startSongFile(mPlayingSong);
        } else {
            playIdleAds();
        }
    }

    // Nothing to sing and ads allowed: the KTV's video ads in turn, else the full video ad.
    private void playIdleAds() {
        isPlayingIdleAd = false;
        if (mPlayingSong != null || !SettingManager.getAllowAds(this)) {
            return;
        }
        String dir = mTotalDataMng.getDownloadUpdatePath(this);
        int size = SettingManager.getSizeVideoKtv();
        for (int i = 0; dir != null && i < size; i++) {
            File file = new File(dir, (mIdleAdIndex++ % size) + "_video_ktv_ads.mp4");
            if (file.isFile()) {
                isPlayingIdleAd = true;
                mVideoView.setVideoPath(file.getAbsolutePath());
                return;
            }
        }
        getVideoFullAds(link -> runOnUiThread(() -> {
            if (mPlayingSong == null && mPlayingAd == null && link instanceof String && !StringUtils.isEmptyString((String) link)) {
                isPlayingIdleAd = true;
                mVideoView.setVideoPath((String) link);
            }
        }));
    }


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mVideoView.stopPlayback();
        releaseSoundTouch();
        VoiceSearchManager.getInstance().onDestroy();
        if (mAdsMng != null) {
            mAdsMng.onDestroy();
            mAdsMng = null;
        }
        if (mUpNextMng != null) {
            mUpNextMng.onDestroy();
            mUpNextMng = null;
        }
        // the one NAS session, whether this screen or a pairing started it
        HanetNasManager.getInstance(this, mNasHandler).stopSession();
        mNasMng = null;
        if (mWebServer != null) {
            mWebServer.stop();
        }
        if (mConnectMng != null) {
            mConnectMng.onStopBroadcaster();
            mConnectMng.stopRemote();
        }
        super.onDestroy();
    }
}
