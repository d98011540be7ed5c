/*
 * A foreground service that finds the external drive holding the app's data and loads its stored
 * lists and option files into the shared TotalDataManager singleton. It then follows media mount
 * and removal broadcasts. Each start command is handled two seconds later on the main-thread
 * Handler. The first check-HDD start runs startCheckingHDD on a background executor, and that
 * scan's main-thread callback registers the storage receiver; later starts register it directly.
 * Mounts either start the scan for the new path or are broadcast, and removals clear the key
 * directory or unmount the data when the removed volume holds them. TotalDataManager.isFindHDDDone
 * decides which branch each event takes.
 */
package com.syvitro.playxpro.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataHandler.offline.DataOffline;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.dataMng.HotspotManager;
import com.syvitro.playxpro.dataMng.JsonParsingUtils;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.download.HanetTVOUtils;
import com.syvitro.playxpro.hanetnas.IHanetNasConstants;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.FileEventObject;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.server.HanetHttpServerService;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class HanetManagerService extends Service implements IHanetConstants, IHanetNasConstants {

    public static final String TAG = HanetManagerService.class.getSimpleName();

    /**
     * Non-null exactly while the receiver is registered; start and stop both test it, so it is
     * registered at most once and unregistered at most once.
     */
    private CheckHDDBroadcastReceiver mExternalStorageReceiver;
    private TotalDataManager mTotalDataMng;
    /**
     * isStart makes startForeground run only on the first handled start; isInitChecking lets only
     * the first check-HDD start run the full scan.
     */
    private boolean isStart, isInitChecking;
    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * delayed starts run there; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        mTotalDataMng = TotalDataManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // on mHandler, so that onDestroy also drops a start still waiting
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if(intent != null){
                        if(!isStart){
                            isStart = true;
                            // Called on the first delayed start only, because isStart stays true
                            // for the life of this instance.
                            startForeground(25, new Notification());
                        }

                        String action = intent.getAction();
                        String pkgName = getPackageName();
                        if(!StringUtils.isEmptyString(action)){
                            // Actions carry the package name as prefix, e.g.
                            // "<package>.action.ACTION_START_CHECK_HDD".
                            if(action.equals(pkgName + ".action.ACTION_START_CHECK_HDD")){
                                if(!isInitChecking){
                                    isInitChecking = true;
                                    // The callback runs on the main thread after the scan, whether
                                    // or not a drive was found, so storage watching begins only
                                    // once isFindHDDDone has been settled.
                                    startCheckingHDD(null, new IDBCallback() {
                                        public void onAction() {
                                            startWatchingExternalStorage();
                                        }
                                    });
                                } else {
                                    // Later starts only register the receiver; the null check in
                                    // startWatchingExternalStorage makes a repeat do nothing.
                                    startWatchingExternalStorage();
                                }
                            } else if(action.equals(pkgName + ".action.ACTION_STOP_CHECK_HDD")){
                                stopWatchingExternalStorage();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);



        // All real work happens in the posted runnable, so this returns at once.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks first keeps a delayed start from re-registering the receiver
        // after it is removed below.
        mHandler.removeCallbacksAndMessages(null);
        stopWatchingExternalStorage();
    }

    /**
     * The "file" data scheme is required because media broadcasts carry the volume as a file URI;
     * a filter without a scheme would not match them.
     */
    public void startWatchingExternalStorage() {
        try{
            if(mExternalStorageReceiver == null){
                mExternalStorageReceiver = new CheckHDDBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.setPriority(1000);
                filter.addDataScheme("file");
                registerReceiver(mExternalStorageReceiver, filter);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void stopWatchingExternalStorage() {
        try{
            if(mExternalStorageReceiver != null){
                // The field is reset after unregistering so a second stop call does nothing and a
                // later start registers afresh.
                unregisterReceiver(mExternalStorageReceiver);
                mExternalStorageReceiver = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private class CheckHDDBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Mount handling runs here on the main thread; removal handling moves to a background
            // executor inside checkUnmountHDD.
            if(!StringUtils.isEmptyString(action) && intent != null){
                Uri uri = intent.getData();
                if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)){
                    if(uri != null){
                        String path = uri.getPath();
                        onMountEvent(path);
                    }
                } else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)){
                    if(uri != null){
                        String path = uri.getPath();
                        checkUnmountHDD(path);
                    }
                }
            }
        }

    }

    /**
     * Matching is by path prefix at a separator. A key directory "/storage/usb0/key" is cleared
     * when "/storage/usb0" is removed, but not when "/storage/usb" is.
     */
    private void checkUnmountHDD(final String path) {
        // Runs on a background executor because it reads and writes settings and unmounts the song
        // data.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                String keyHDD = SettingManager.getKeyDirectory(HanetManagerService.this);
                DBLog.d(TAG, "===========>keyHDD="+keyHDD+"===>path="+path);
                boolean isBannedSong = false;
                // An empty key directory is what readFavoriteData treats as the signal to remove
                // banned songs.
                if(isUnder(keyHDD, path)){
                    isBannedSong = true;
                    SettingManager.setKeyDirectory(HanetManagerService.this, "");
                }
                boolean isUnmount = false;
                // Only a completed scan whose main directory sits on the removed volume counts as
                // losing the data drive.
                if(mTotalDataMng.isFindHDDDone() && isUnder(SettingManager.getMainDirectory(HanetManagerService.this), path)){
                    isUnmount = true;
                    mTotalDataMng.unmountHDD(HanetManagerService.this);
                    // the file server's root went with the HDD
                    startService(new Intent(HanetManagerService.this, HanetHttpServerService.class)
                            .setAction(getPackageName() + ".action.STOP_SERVER"));
                }
                DBLog.d(TAG, "===========>key HDD="+keyHDD+"==>path umount="+path+"===>isBannedSong="+isBannedSong);
                // ACTION_UNMOUNT_HDD reports loss of the data drive, any other removal is sent as
                // external storage; only the latter carries the banned_song extra.
                broadcastHDDChecking(isUnmount ? ".action.ACTION_UNMOUNT_HDD" : ".action.ACTION_UNMOUNT_EXTERNAL_STORAGE",
                        path, false, isBannedSong);
            }
        });
    }

    /**
     * Appending a separator to both sides stops partial-name matches and lets equal paths match:
     * dir "/storage/usb0" and path "/storage/usb0/" both become "/storage/usb0/", giving true.
     */
    private static boolean isUnder(String dir, String path) {
        return (dir + File.separator).startsWith(path.endsWith(File.separator) ? path : path + File.separator);
    }

    /**
     * Runs on the main thread. If the scan has not finished, this mount starts it for the given
     * path. Otherwise it reports the mount point.
     */
    private void onMountEvent(String path) {

        // A non-empty result makes this volume the key directory and sets the banned_song flag
        // that is broadcast below.
        String keyHDD = HanetFileManager.findKeyHDD(HanetManagerService.this, path);
        DBLog.d(TAG, "===========>onMountEvent key HDD="+keyHDD);
        boolean isBannedSong = false;
        if(!StringUtils.isEmptyString(keyHDD)){
            isBannedSong = true;
            SettingManager.setKeyDirectory(HanetManagerService.this, keyHDD);
        }
        if(!mTotalDataMng.isFindHDDDone()){
            // Passing the path limits the drive search to this volume and makes the resulting
            // MOUNT_HDD broadcast carry new_mount true.
            startCheckingHDD(path, null);
        } else {
            File mountDir = new File(path);
            if(mountDir.exists() && mountDir.isDirectory()){
                // With the data drive already found, any other existing mounted directory is
                // reported as plain external storage.
                broadcastHDDChecking(".action.ACTION_MOUNT_EXTERNAL_STORAGE", mountDir.getAbsolutePath(), false, isBannedSong);
            }
        }
    }

    private void broadcastHDDChecking(String actionAdd, String path, boolean isNewMount, boolean isBannedSong){
        // setAction replaces the action given to the constructor, so every broadcast goes out as
        // "<package>.action.ACTION_HANET_MANAGER" and receivers tell events apart by the "action"
        // extra.
        Intent intent = new Intent(getPackageName() + actionAdd);
        intent.setAction(getPackageName() + ".action.ACTION_HANET_MANAGER");
        intent.putExtra("path", path);
        intent.putExtra("action", getPackageName() + actionAdd);
        intent.putExtra("new_mount", isNewMount);
        if(actionAdd.equalsIgnoreCase(".action.ACTION_UNMOUNT_EXTERNAL_STORAGE") ||
                actionAdd.equalsIgnoreCase(".action.ACTION_MOUNT_EXTERNAL_STORAGE")){
            intent.putExtra("banned_song", isBannedSong);
        }
        sendBroadcast(intent);
    }

    /**
     * A null path searches for the drive on its own, a non-null one looks at that mount; callback
     * may be null and runs on the main thread after the scan.
     */
    private void startCheckingHDD(final String path, final IDBCallback callback) {

        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

            // Fields of the runnable carry the results to the main-thread step; they stay null
            // when the scan had already finished, so no MOUNT_HDD broadcast is sent then.
            public String hddPath;
            public String keyHDD;

            @Override
            public void run() {
                // If a drive was already found, everything up to the main-thread post is skipped.
                if(!mTotalDataMng.isFindHDDDone()){

                    Context context = getApplicationContext();
                    if(path == null){
                        hddPath = HanetFileManager.findRightHDD(context);
                    } else {
                        hddPath = HanetFileManager.findRightHDD(context, path);
                    }
                    keyHDD = HanetFileManager.findKeyHDD(context);
                    DBLog.d(TAG, "===========>hddPath="+hddPath+"===>keyHDD="+keyHDD);
                    // An empty string is stored when no key directory is found, replacing any
                    // earlier value.
                    SettingManager.setKeyDirectory(context, !StringUtils.isEmptyString(keyHDD) ? keyHDD : "");

                    boolean isEnableNas = SettingManager.getEnableNas(context);

                    // Without a drive path none of the data loading runs; only the hotspot setup
                    // below still happens.
                    if(!StringUtils.isEmptyString(hddPath)){
                            SettingManager.setMainDirectory(context, hddPath);
                            // The HTTP file server is started with the drive as its root;
                            // checkUnmountHDD stops it again.
                            startHttpService(hddPath);

                        // Local download state, sync events and the check file are prepared only
                        // when NAS is disabled.
                        if(!isEnableNas){
                            processDownloadData();
                            readSyncData();
                            startCheckCopyHDDChecking();
                        }
                        HanetFileManager.startCopyEncFsXMLInBasic(context, hddPath);
                        mTotalDataMng.mountSongDataFolder(context, hddPath);
                        // Set before the remaining lists load, so a mount event arriving meanwhile
                        // is broadcast rather than starting a second scan.
                        mTotalDataMng.setIsFindHDDDone(true);
                        String jsonApp = null;
                        if(HanetFileManager.isAppConfigsExitsOnHDD(context, hddPath)){
                            // The drive's own apps.dat is preferred; the bundled asset is used
                            // when it is missing or reads as empty.
                            jsonApp = IOUtils.readString(hddPath + "/datas", "apps.dat");
                        }
                        if(StringUtils.isEmptyString(jsonApp)){
                            jsonApp = IOUtils.readStringFromAssets(context, "apps/apps.dat");
                        }
                        ArrayList<AppObject> appObjects = JsonParsingUtils.parsingListAppObjects(context, jsonApp);
                        // The app list is replaced and saved only when parsing yields entries;
                        // otherwise the earlier list is kept.
                        if(appObjects != null && appObjects.size() > 0){
                            mTotalDataMng.setListAppObjects(appObjects);
                            mTotalDataMng.saveAppObjects(HanetManagerService.this);
                        }

                        HanetFileManager.startCheckDBDownload(context);
                        HanetFileManager.startCheckDBSongOffline(context);

                        // The genre file follows the language code, e.g. code "en" reads
                        // "term/en/genres.dat" from assets.
                        String jsonGenres = IOUtils.readStringFromAssets(context, "term/" + SettingManager.getLanguageCode(context) + "/genres.dat");
                        if(!StringUtils.isEmptyString(jsonGenres)){
                            ArrayList<GenreObject> genreObjects = JsonParsingUtils.parsingListGenreObjects(jsonGenres);
                            if(genreObjects != null && genreObjects.size() > 0){
                                mTotalDataMng.setListGenreObjects(genreObjects);
                            }
                        }

                        // Exactly one of options.dat or nas_options.dat is read, matching the NAS
                        // setting.
                        if(!isEnableNas){
                            readOptionDownloadObject();
                        } else {
                            readOptionNasObject();
                        }

                        // These option reads are asynchronous and may complete after the MOUNT_HDD
                        // broadcast below.
                        readOptionAutoHandlerDataFromServer();

                        readFavoriteData();

                        cleanDraftFile();
                    }

                    // An online Ethernet link forces the hotspot setting on; otherwise the stored
                    // setting is used unchanged.
                    if(ApplicationUtils.isEthernetOnline(context)){
                        SettingManager.setEnableHotSpot(context, true);
                    }

                    HotspotManager.getInstance().setUpHotspot(context, SettingManager.getEnableHotSpot(context));
                }
                // The broadcast and callback are posted to the main thread.
                DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

                    @Override
                    public void run() {
                        // new_mount is true when a mount event started the scan and false for the
                        // scan started by the service command.
                        if(!StringUtils.isEmptyString(hddPath))
                            broadcastHDDChecking(".action.ACTION_MOUNT_HDD", hddPath, path != null, false);

                        // For the start-command scan this registers the storage receiver.
                        if(callback != null) callback.onAction();

                    }
                });
            }
        });
    }

    private void startHttpService(String rootPath) {
        Intent intent = new Intent(this, HanetHttpServerService.class);
        // With an empty root no server start is sent at all.
        if(!StringUtils.isEmptyString(rootPath)){
            intent.setAction(getPackageName() + ".action.START_SERVER");
            intent.putExtra("root_path", rootPath);
            startService(intent);
        }
    }

    /**
     * Deletes leftover partial files and restores the download list from downloads.dat; when the
     * temp directory is known the list is always set, empty if the file is missing or parses to
     * nothing.
     */
    private void processDownloadData() {

        String downloadTempDir = HanetFileManager.getTempDownloadDir(HanetManagerService.this);
        if(!StringUtils.isEmptyString(downloadTempDir)){
            File downloadTempFile = new File(downloadTempDir);

            File[] files = downloadTempFile.listFiles();
            if(files != null && files.length > 0){
                for (File file : files) {
                    // Only names ending in ".download" are removed, e.g. "track.mp3.download" goes
                    // while "downloads.dat" stays.
                    if(file.getAbsolutePath().endsWith(".download")){
                        file.delete();
                    }
                }
            }
            File downloadFile = new File(downloadTempFile, "downloads.dat");
            if(downloadFile.exists() && downloadFile.isFile()){
                String json = IOUtils.readString(downloadTempFile.getAbsolutePath(), "downloads.dat");
                ArrayList<SongObject> downloadObjects = JsonParsingUtils.parsingListCacheDownloadSongObjects(getApplicationContext(), json);
                if(downloadObjects != null && downloadObjects.size() > 0){
                    mTotalDataMng.setListDownloadObjects(downloadObjects);
                } else {
                    mTotalDataMng.setListDownloadObjects(new ArrayList<SongObject>());
                }
            } else {
                mTotalDataMng.setListDownloadObjects(new ArrayList<SongObject>());
            }
        }

    }

    /**
     * Sets the favourites list from favorites.dat, falling back to an empty list when the file is
     * missing, cannot be opened or parses to nothing; nothing is set when the datas directory is
     * unknown.
     */
    private void readFavoriteData() {

        String configDir = HanetFileManager.getDatasDir(this);
        if(!StringUtils.isEmptyString(configDir)){
            File configFile = new File(configDir);
            File favoriteFile = new File(configFile, "favorites.dat");
            if(favoriteFile.exists() && favoriteFile.isFile()){

                try {

                    InputStream is = null;

                    is = new FileInputStream(favoriteFile);
                    ArrayList<HanetDataObject> favoriteObjects = JsonParsingUtils.parsingListCacheDownloadSongObjects(is);

                    if(favoriteObjects != null && favoriteObjects.size() > 0){

                        mTotalDataMng.setListFavoriteObjects(favoriteObjects);

                        // Without a key directory, banned songs are removed, the new favourites' too
                        boolean isBannedSong = StringUtils.isEmptyString(SettingManager.getKeyDirectory(HanetManagerService.this));
                        if(isBannedSong){
                            mTotalDataMng.removeAllBannedSong(HanetManagerService.this);
                        }

                        boolean isNas = SettingManager.getEnableNas(this);
                        if(isNas){

                            String ipNas = SettingManager.getIPNas(this);
                            if(!StringUtils.isEmptyString(ipNas)){
                                for (HanetDataObject dataObject : favoriteObjects) {
                                    // Each parsed favourite is cast to SongObject to set its image
                                    // link.
                                    SongObject song = (SongObject)dataObject;
                                    song.setRealLinkImage(String.format("http://%1$s:%2$s/%3$s/%4$s", ipNas, NAS_PORT_FILE, "song_images", song.getNameImg()));
                                }
                            }

                        }

                    } else mTotalDataMng.setListFavoriteObjects(new ArrayList<>());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mTotalDataMng.setListFavoriteObjects(new ArrayList<>());
                }
            } else {
                mTotalDataMng.setListFavoriteObjects(new ArrayList<>());
            }
        }

    }

    /**
     * Copies HDDChecking.dat from assets into the main directory when absent; an existing file is
     * kept only if its MD5 equals the fixed value, and a mismatching one is deleted here and
     * copied again on a later call, since the copy runs only in the else branch.
     */
    public void startCheckCopyHDDChecking() {
        try{
            File mainFile = new File(SettingManager.getMainDirectory(HanetManagerService.this));
            File hddCheckFile = new File(mainFile, "HDDChecking.dat");
            if(hddCheckFile.exists() && hddCheckFile.isFile()){
                // Keep the file only if its checksum matches the expected one
                try {
                    String md5 = ApplicationUtils.getMD5Checksum(hddCheckFile.getAbsolutePath());
                    if(md5 != null && md5.equalsIgnoreCase("4BA544FCD7A0EADBADAE0A6B9920D680")){
                        return;
                    }
                    hddCheckFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                HanetTVOUtils.copyFileAssetsToSdCard(this, "hddcheck/HDDChecking.dat", "HDDChecking.dat", mainFile.getAbsolutePath());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads file events from file_events.dat into TotalDataManager, using an empty list when the
     * file is missing, empty or fails to parse; nothing is set when the datas directory is
     * unknown.
     */
    private void readSyncData() {
        try {
            String dir = HanetFileManager.getDatasDir(this);
            if(!StringUtils.isEmptyString(dir)){
                File fileDir = new File(dir);
                File file = new File(fileDir, "file_events.dat");
                if(file.exists() && file.isFile()){
                    try {
                        String json = IOUtils.readString(fileDir.getAbsolutePath(), "file_events.dat");
                        ArrayList<FileEventObject> mListFileEvents = JsonParsingUtils.parsingListFileEventObjects(json);
                        DBLog.d(TAG, "==========>mListFileEvents="+(mListFileEvents != null ? mListFileEvents.size() : 0));

                        if(mListFileEvents != null && mListFileEvents.size() > 0){
                            TotalDataManager.getInstance().setListEventObjects(mListFileEvents);
                        } else TotalDataManager.getInstance().setListEventObjects(new ArrayList<>());

                    } catch (Exception e) {
                        e.printStackTrace();
                        TotalDataManager.getInstance().setListEventObjects(new ArrayList<>());
                    }
                } else TotalDataManager.getInstance().setListEventObjects(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Applies TotalDataManager.cleanDraftFile in turn to the datas, temporary download and
     * analytics directories.
     */
    public void cleanDraftFile(){

        String configDir = HanetFileManager.getDatasDir(this);
        mTotalDataMng.cleanDraftFile(configDir);

        String downloadTempDir = HanetFileManager.getTempDownloadDir(this);

        mTotalDataMng.cleanDraftFile(downloadTempDir);

        String analyticsDir = HanetFileManager.getAnylisticDir(HanetManagerService.this);
        mTotalDataMng.cleanDraftFile(analyticsDir);

    }

    private void readOptionDownloadObject(){

        readOptionIndexObject("options.dat");

    }

    private void readOptionNasObject(){

        readOptionIndexObject("nas_options.dat");

    }

    private void readOptionAutoHandlerDataFromServer(){

        readOptionIndexObject("auto_delete_options.dat");
        readOptionIndexObject("youtube_options.dat");
    }

    /**
     * The type names both the file read and the TotalDataManager slot filled; a name outside the
     * four cases stores nothing. Reading runs on the io scheduler and results arrive on the main
     * thread.
     */
    private void readOptionIndexObject(final String type){
        // Observable.just resolves the datas directory on the calling thread, before subscribeOn
        // takes effect.
        Observable.just(HanetFileManager.getDatasDir(HanetManagerService.this))
                .map(s -> new File(s))
                .map(dir -> DataOffline.parsingOptionIndexObject(IOUtils.readString(dir.getAbsolutePath(), type)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OptionIndexObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OptionIndexObject optionIndexObject) {
                        switch (type){
                            case "options.dat":
                                TotalDataManager.getInstance().setOptionObject(optionIndexObject);
                                break;
                            case "nas_options.dat":
                                TotalDataManager.getInstance().setOptionNasObject(optionIndexObject);
                                break;
                            case "auto_delete_options.dat":
                                TotalDataManager.getInstance().setOptionAutoDeleteObject(optionIndexObject);
                                break;
                            case "youtube_options.dat":
                                TotalDataManager.getInstance().setOptionYoutubeObject(optionIndexObject);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including the parser returning null, which RxJava turns
                        // into an error, stores a fresh OptionIndexObject so the slot is never
                        // left unset.
                        OptionIndexObject optionIndexObject = new OptionIndexObject();
                        switch (type){
                            case "options.dat":
                                TotalDataManager.getInstance().setOptionObject(optionIndexObject);
                                break;
                            case "nas_options.dat":
                                TotalDataManager.getInstance().setOptionNasObject(optionIndexObject);
                                break;
                            case "auto_delete_options.dat":
                                TotalDataManager.getInstance().setOptionAutoDeleteObject(optionIndexObject);
                                break;
                            case "youtube_options.dat":
                                TotalDataManager.getInstance().setOptionYoutubeObject(optionIndexObject);
                                break;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
