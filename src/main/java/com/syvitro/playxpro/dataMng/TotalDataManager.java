package com.syvitro.playxpro.dataMng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanerix.syncthingandroid.object.DeviceInfoObject;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.quanerix.syncthingandroid.webservice.RestApi;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.hanetnas.IHanetNasConstants;
import com.syvitro.playxpro.listener.IObjectResultToken;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.AuthorizationObject;
import com.syvitro.playxpro.object.FileEventObject;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.KeyboardObject;
import com.syvitro.playxpro.object.KtvInfo;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.object.OptionPreLinkObject;
import com.syvitro.playxpro.object.SettingObjectV2;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.soundtouch.InstallerCallback;
import com.syvitro.playxpro.soundtouch.InstallerException;
import com.syvitro.playxpro.soundtouch.SoundTouchInstaller;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StorageUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

/**
 * App-wide data: what the HDD scan loaded (apps, genres, options, pending downloads, favourites,
 * file events), the server's answers, the song queue and the token. The lists that live on the
 * HDD are saved there as JSON (the formats JsonParsingUtils reads).
 */
public class TotalDataManager {
    private static final String TAG = "TotalDataManager";
    // free bytes at or under which the song disk counts as full (DBFragmentActivity's share check)
    private static final long LOW_SPACE_BYTES = 5242880000L;
    // files are written under this suffix, then renamed; an interrupted write leaves a draft
    private static final String DRAFT = ".draft";
    // a song's separate beat: an audio file of the video's name beside it
    private static final String BEAT_TYPE = ".mp3";
    private static final String SOUND_TOUCH_UUID = "7d68e160-f4de-11e4-8b42-0002a5d5c51b";

    private static TotalDataManager sInstance;
    private final Gson mGson = new Gson();

    private boolean isFindHDDDone;
    private boolean isTestMode;
    private KeyboardObject mKeyboardFullObject;
    private KeyboardObject mKeyboardNumberObject;
    private AppObject mCurrentAppObject;
    private OptionPreLinkObject mOptionPreObject;
    private SettingObjectV2 mServerSettingObject;
    private KtvInfo mKtvInfoObject;
    private DeviceInfoObject mDeviceInfoObject;
    private OptionIndexObject mOptionObject;
    private OptionIndexObject mOptionNasObject;
    private OptionIndexObject mOptionAutoDeleteObject;
    private OptionIndexObject mOptionYoutubeObject;
    private SongObject mPlaySong;
    private ArrayList<AppObject> mListAppObjects = new ArrayList<>();
    private ArrayList<GenreObject> mListGenreObjects = new ArrayList<>();
    private ArrayList<SongObject> mListDownloadObjects = new ArrayList<>();
    private ArrayList<HanetDataObject> mListFavoriteObjects = new ArrayList<>();
    private ArrayList<FileEventObject> mListEventObjects = new ArrayList<>();
    private final ArrayList<HanetDataObject> mListSuggestSongs = new ArrayList<>();
    private final ArrayList<SongObject> mListSelectedSongs = new ArrayList<>();

    public static synchronized TotalDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new TotalDataManager();
        }
        return sInstance;
    }

    // True when the list holds an object of the same kind and id
    public static boolean isHasObjects(ArrayList<HanetDataObject> list, HanetDataObject object) {
        if (list != null && object != null && object.getId() != null) {
            for (HanetDataObject item : list) {
                if (item != null && item.getClass() == object.getClass() && object.getId().equalsIgnoreCase(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Drops everything held; the next getInstance starts empty
    public void onDestroy() {
        synchronized (TotalDataManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    // ---- account

    /**
     * Asks the vendor server for the box's token (POST /token), stores it with its access timeout
     * and hands it to the callback (null when none came) on an io thread.
     */
    public void getToken(Context context, final IObjectResultToken callback) {
        final Context app = context.getApplicationContext();
        DataUtils.getApiV2().getTokenHanet(ApplicationUtils.getSerialNumber())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    AuthorizationObject auth = response.getData();
                    String token = auth != null ? auth.getToken() : null;
                    if (!StringUtils.isEmptyString(token)) {
                        SettingManager.setToken(app, token);
                        if (StringUtils.isNumber(auth.getTimeout())) {
                            SettingManager.setTimeOutAccess(app, Integer.parseInt(auth.getTimeout()));
                        }
                    }
                    if (callback != null) {
                        callback.onResultToken(token);
                    }
                }, e -> {
                    DBLog.e(TAG, "getToken: " + e);
                    if (callback != null) {
                        callback.onResultToken(null);
                    }
                });
    }

    // The access the token grants lasts getTimeOutAccess minutes; renewing it renews the token
    public void getAccessToken(Context context) {
        getToken(context, null);
    }

    /**
     * This box's sync device ID from the local sync daemon (asked again off the main thread); the
     * KTV registry's copy when the daemon is not connected.
     */
    public String getIntroductId(Context context) {
        RestApi api = SyncNetService.getRestApi();
        if (api != null) {
            String id = Looper.myLooper() != Looper.getMainLooper() ? api.readLocalDeviceId() : api.getLocalDeviceId();
            if (!StringUtils.isEmptyString(id)) {
                return id;
            }
        }
        return SettingManager.getIntroductID(context);
    }

    public KtvInfo getKtvInfoObject() {
        return mKtvInfoObject;
    }

    public void setKtvInfoObject(KtvInfo ktvInfoObject) {
        mKtvInfoObject = ktvInfoObject;
    }

    public void setDeviceInfoObject(DeviceInfoObject deviceInfoObject) {
        mDeviceInfoObject = deviceInfoObject;
    }

    public void setServerSettingObject(SettingObjectV2 serverSettingObject) {
        mServerSettingObject = serverSettingObject;
    }

    public void setOptionPreObject(OptionPreLinkObject optionPreObject) {
        mOptionPreObject = optionPreObject;
    }

    // The server's settings as JSON, kept in the datas folder
    public boolean saveSettingObjects(Context context, String json) {
        return saveText(HanetFileManager.getDatasDir(context), "settings.dat", json);
    }

    // The server's pre-link configuration as JSON, kept in the datas folder
    public boolean savePreLinkObjects(Context context, String json) {
        return saveText(HanetFileManager.getDatasDir(context), "prelink.dat", json);
    }

    // ---- start-up

    public void setKeyboardFullObject(KeyboardObject keyboardFullObject) {
        mKeyboardFullObject = keyboardFullObject;
    }

    public void setKeyboardNumberObject(KeyboardObject keyboardNumberObject) {
        mKeyboardNumberObject = keyboardNumberObject;
    }

    // Installs the SoundTouch pitch effect if needed; one of the callbacks runs on the main thread
    public void initSoundTouchLibrary(Activity activity, final IDBCallback onSuccess, final IDBCallback onFailure) {
        SoundTouchInstaller.install(activity, new InstallerCallback() {
            @Override
            public void onSuccess() {
                if (onSuccess != null) {
                    onSuccess.onAction();
                }
            }

            @Override
            public void onFailure(InstallerException e) {
                DBLog.e(TAG, "SoundTouch install failed: " + e.getMessage());
                if (onFailure != null) {
                    onFailure.onAction();
                }
            }
        });
    }

    // Loads the audio framework's effect list and reports whether it offers SoundTouch
    public void loadLibs(Context context) {
        boolean isLoaded = false;
        try {
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                isLoaded |= SOUND_TOUCH_UUID.equals(descriptor.uuid.toString());
            }
        } catch (Throwable e) {
            DBLog.e(TAG, "loadLibs: " + e);
        }
        DBLog.d(TAG, "SoundTouch effect loaded=" + isLoaded);
    }

    // ---- HDD

    public boolean isFindHDDDone() {
        return isFindHDDDone;
    }

    public void setIsFindHDDDone(boolean findHDDDone) {
        isFindHDDDone = findHDDDone;
    }

    // Creates the song folders on a newly found HDD
    public void mountSongDataFolder(Context context, String hddPath) {
        for (String folder : new String[]{"datas", "downloads", "auto_sync", "song_images", "singer_images"}) {
            new File(hddPath, folder).mkdirs();
        }
    }

    // The HDD is gone: forget it and what was loaded from it
    public synchronized void unmountHDD(Context context) {
        isFindHDDDone = false;
        SettingManager.setMainDirectory(context, "");
        mListDownloadObjects = new ArrayList<>();
        mListEventObjects = new ArrayList<>();
        mListFavoriteObjects = new ArrayList<>();
    }

    public boolean isStorageFull(Context context) {
        String main = SettingManager.getMainDirectory(context);
        return StringUtils.isEmptyString(main) || StorageUtils.getAvailableStorage(main) <= LOW_SPACE_BYTES;
    }

    // Deletes the drafts that interrupted writes left in dir
    public void cleanDraftFile(String dir) {
        File[] files = StringUtils.isEmptyString(dir) ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(DRAFT)) {
                    file.delete();
                }
            }
        }
    }

    // Folder for downloaded updates (KTV video ads, the NewPipe helper); null when unavailable
    public String getDownloadUpdatePath(Context context) {
        File dir = context.getExternalFilesDir("update");
        return dir != null && (dir.isDirectory() || dir.mkdirs()) ? dir.getAbsolutePath() : null;
    }

    // ---- apps and genres

    // The home tiles of apps.dat (HanetManagerService)
    public ArrayList<AppObject> getListAppObjects() {
        return mListAppObjects;
    }

    public void setListAppObjects(ArrayList<AppObject> listAppObjects) {
        mListAppObjects = listAppObjects;
    }

    public boolean saveAppObjects(Context context) {
        return save(HanetFileManager.getDatasDir(context), "apps.dat", mListAppObjects);
    }

    // The tile DetailAppActivity shows (set by DBFragmentActivity.openApp)
    public AppObject getCurrentAppObject() {
        return mCurrentAppObject;
    }

    public void setCurrentAppObject(AppObject currentAppObject) {
        mCurrentAppObject = currentAppObject;
    }

    // The apps a launcher shows (phone and TV launchers), sorted by name, as tiles that launch them
    public List<AppObject> getAllAppObjectFromLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppObject> apps = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.packageName;
                if (packages.add(packageName)) {
                    apps.add(new AppObject(IHanetConstants.TYPE_APP_LAUNCH, packageName, String.valueOf(info.loadLabel(pm))));
                }
            }
        }
        Collections.sort(apps);
        return apps;
    }

    public ArrayList<GenreObject> getListGenreObjects() {
        return mListGenreObjects;
    }

    public void setListGenreObjects(ArrayList<GenreObject> listGenreObjects) {
        mListGenreObjects = listGenreObjects;
    }

    // ---- download paging options

    public OptionIndexObject getOptionObject() {
        return mOptionObject;
    }

    public void setOptionObject(OptionIndexObject optionObject) {
        mOptionObject = optionObject;
    }

    // NAS song paging (nas_options.dat)
    public OptionIndexObject getOptionNasObject() {
        return mOptionNasObject;
    }

    public void setOptionNasObject(OptionIndexObject optionNasObject) {
        mOptionNasObject = optionNasObject;
    }

    public void setOptionAutoDeleteObject(OptionIndexObject optionAutoDeleteObject) {
        mOptionAutoDeleteObject = optionAutoDeleteObject;
    }

    public void setOptionYoutubeObject(OptionIndexObject optionYoutubeObject) {
        mOptionYoutubeObject = optionYoutubeObject;
    }

    public boolean saveOptionObjects(Context context) {
        return mOptionObject != null && save(HanetFileManager.getDatasDir(context), "options.dat", mOptionObject);
    }

    public boolean saveOptionNasObjects(Context context) {
        return mOptionNasObject != null && save(HanetFileManager.getDatasDir(context), "nas_options.dat", mOptionNasObject);
    }

    // ---- pending downloads (downloads.dat)

    public synchronized ArrayList<SongObject> getListDownloadObjects() {
        return mListDownloadObjects;
    }

    public synchronized void setListDownloadObjects(ArrayList<SongObject> listDownloadObjects) {
        mListDownloadObjects = listDownloadObjects;
    }

    // Makes sure the song is pending; false only for a song without id
    public synchronized boolean addSongToDownload(SongObject song) {
        if (song == null || StringUtils.isEmptyString(song.getId())) {
            return false;
        }
        for (SongObject pending : mListDownloadObjects) {
            if (song.getId().equalsIgnoreCase(pending.getId())) {
                return true;
            }
        }
        mListDownloadObjects.add(song);
        return true;
    }

    // Removes the song from the pending list, saving the list when asked; true when it was there
    public synchronized boolean removeDownloadSongs(Context context, String id, boolean isSave) {
        boolean isRemoved = false;
        for (Iterator<SongObject> it = mListDownloadObjects.iterator(); it.hasNext(); ) {
            if (it.next().getId().equalsIgnoreCase(id)) {
                it.remove();
                isRemoved = true;
            }
        }
        if (isRemoved && isSave) {
            saveDownloadsObjects(context);
        }
        return isRemoved;
    }

    public synchronized boolean saveDownloadsObjects(Context context) {
        return save(HanetFileManager.getTempDownloadDir(context), "downloads.dat", mListDownloadObjects);
    }

    // ---- sync file events (file_events.dat)

    // A copy: the list changes while a session walks it
    public synchronized ArrayList<FileEventObject> getListEventObjects() {
        return new ArrayList<>(mListEventObjects);
    }

    public synchronized void setListEventObjects(ArrayList<FileEventObject> listEventObjects) {
        mListEventObjects = listEventObjects;
    }

    public synchronized void addFileEventObjects(Context context, FileEventObject event) {
        mListEventObjects.add(event);
        save(HanetFileManager.getDatasDir(context), "file_events.dat", mListEventObjects);
    }

    public synchronized void removeFileEventObjects(Context context, FileEventObject event) {
        for (Iterator<FileEventObject> it = mListEventObjects.iterator(); it.hasNext(); ) {
            FileEventObject item = it.next();
            if (item.getEvent() == event.getEvent() && TextUtils.equals(item.getPath(), event.getPath())) {
                it.remove();
                break;
            }
        }
        save(HanetFileManager.getDatasDir(context), "file_events.dat", mListEventObjects);
    }

    // ---- songs

    public synchronized void setListFavoriteObjects(ArrayList<HanetDataObject> listFavoriteObjects) {
        mListFavoriteObjects = listFavoriteObjects;
    }

    /**
     * Banned songs play only from the key drive: without it, the songs held here whose file lies
     * outside the main directory go.
     */
    public synchronized void removeAllBannedSong(Context context) {
        String main = SettingManager.getMainDirectory(context);
        List<List<? extends HanetDataObject>> lists = new ArrayList<>();
        lists.add(mListFavoriteObjects);
        lists.add(mListSuggestSongs);
        lists.add(mListSelectedSongs);
        for (List<? extends HanetDataObject> list : lists) {
            for (Iterator<? extends HanetDataObject> it = list.iterator(); it.hasNext(); ) {
                HanetDataObject item = it.next();
                String path = item instanceof SongObject ? ((SongObject) item).getVideoPath() : null;
                if (path != null && path.startsWith("/") && (StringUtils.isEmptyString(main) || !path.startsWith(main))) {
                    it.remove();
                }
            }
        }
    }

    // The queue of songs picked to sing
    public List<SongObject> getListSelectedSongs() {
        return mListSelectedSongs;
    }

    // Songs put aside for auto up-next: the store's newest songs (SuggestManager.startSuggestData)
    public ArrayList<HanetDataObject> getListSuggestSongs() {
        return mListSuggestSongs;
    }

    public synchronized void setListSuggestSongs(ArrayList<HanetDataObject> listSuggestSongs) {
        mListSuggestSongs.clear();
        if (listSuggestSongs != null) {
            mListSuggestSongs.addAll(listSuggestSongs);
        }
    }

    // The box queues the next song itself when one ends (auto next with an up-next count)
    public boolean isNeedUpNext() {
        return SettingManager.getAutoNextSong(null) && SettingManager.getUpNext(null) > 0;
    }

    public SongObject getPlaySong() {
        return mPlaySong;
    }

    public void setPlaySong(SongObject playSong) {
        mPlaySong = playSong;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    /**
     * Sets the song's video path to its file on the box (the shared folder, then the HDD's own
     * library) and its beat path to the beat file beside it, if any, else in NAS mode to its file
     * on the NAS; with isCheckImage also its image from song_images.
     */
    public void checkSongFileData(Context context, SongObject song, boolean isCheckImage) {
        String name = song != null ? song.getFileDownload() : null;
        if (StringUtils.isEmptyString(name)) {
            return;
        }
        for (String dir : new String[]{HanetFileManager.getFolderAutoSync(context), HanetFileManager.getSongsDir(context)}) {
            File file = dir != null ? new File(dir, name) : null;
            if (file != null && file.isFile()) {
                song.setVideoPath(file.getAbsolutePath());
                File beat = new File(dir, name.replaceFirst("\\.[^.]*$", "") + BEAT_TYPE);
                song.setAudioPath(beat.isFile() ? beat.getAbsolutePath() : null);
                break;
            }
        }
        String ipNas = SettingManager.getIPNas(context);
        if (StringUtils.isEmptyString(song.getVideoPath()) && SettingManager.getEnableNas(context) && !StringUtils.isEmptyString(ipNas)) {
            song.setVideoPath(String.format(IHanetNasConstants.FORMAT_LINK_NAS_DEFAULT, ipNas, IHanetNasConstants.NAS_PORT_FILE)
                    + IHanetNasConstants.REGION_SONGS + "/" + name);
        }
        String main = SettingManager.getMainDirectory(context);
        if (isCheckImage && !StringUtils.isEmptyString(main) && !StringUtils.isEmptyString(song.getNameImg())) {
            File image = new File(new File(main, "song_images"), song.getNameImg());
            if (image.isFile()) {
                song.setRealLinkImage(image.getAbsolutePath());
            }
        }
    }

    // ---- files

    private boolean save(String dir, String name, Object data) {
        return saveText(dir, name, mGson.toJson(data));
    }

    private static boolean saveText(String dir, String name, String text) {
        if (StringUtils.isEmptyString(dir) || text == null) {
            return false;
        }
        return IOUtils.writeString(dir, name + DRAFT, text) && new File(dir, name + DRAFT).renameTo(new File(dir, name));
    }
}
