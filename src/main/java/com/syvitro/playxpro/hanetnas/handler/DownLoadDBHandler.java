/*
 * Shared handler that keeps the local karaoke database in step with the NAS. checkDownloadDBInNas
 * checks that NAS use is enabled and that the address is reachable, then updates the activity UI.
 * It then runs a background task that reads the NAS serial and compares the MD5 of the local
 * checks.dat with the MD5 the NAS reports. Matching hashes keep or restore karaoke.cblite from
 * checks.dat. Differing hashes download a new karaoke.cblite and copy it over checks.dat once it
 * passes the check. Both files live in the "datas" folder of external storage, and checks.dat acts
 * as the last good copy that failures fall back to. The result reaches the caller through
 * ICallbackResult.onAction as true, false or an empty string.
 */
package com.syvitro.playxpro.hanetnas.handler;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.KaraokeActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataMng.SettingFromTabManager;
import com.syvitro.playxpro.download.DBDownloadTask;
import com.syvitro.playxpro.hanetnas.HanetNasNetUtils;
import com.syvitro.playxpro.hanetnas.IHanetNasConstants;
import com.syvitro.playxpro.hanetnas.interfacenas.ICallbackResult;
import com.syvitro.playxpro.object.NasDBInformationObject;
import com.syvitro.playxpro.object.NasSerialObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.urekaads.OkHttpHelper;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;

public class DownLoadDBHandler implements IHanetConstants, IHanetNasConstants {
    private static final String TAG = "DownLoadDBHandler";
    /**
     * Lazily created instance returned by getInstance.
     */
    private static DownLoadDBHandler mDownLoadDBHandler;
    /**
     * Cancelled and cleared by onDestroy.
     */
    private DBDownloadTask mDbDownloadTask;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DownLoadDBHandler getInstance() {
        if (mDownLoadDBHandler == null) {
            synchronized (DownLoadDBHandler.class) {
                mDownLoadDBHandler = new DownLoadDBHandler();
            }
        }
        return mDownLoadDBHandler;
    }

    /**
     * Tries six candidate addresses, from SettingFromTabManager.getNasIpAddress(250) to
     * getNasIpAddress(255). The first one that is online is stored as the NAS IP; if none answers,
     * the stored IP is left unchanged.
     */
    private void updateNasIpFromOffline(Context context) {
        for (int i = 0; i <= 5; i++) {
            String ipOffline=SettingFromTabManager.getNasIpAddress(250+i);
            DBLog.e(TAG,"ipnas:  "+ipOffline);
            if(ApplicationUtils.isOnline(ipOffline)){
                SettingManager.setIPNas(context,ipOffline);
                break;
            }
        }
    }

    /**
     * Requires context to be a KaraokeActivity, because the UI calls and the background task cast
     * it. The callback gets "" when the address is empty or unreachable, false when NAS use is off
     * or the sync fails, and true when the local database already matches or a download passes
     * verification.
     */
    public void checkDownloadDBInNas(Context context, ICallbackResult callbackResult) {
        if (SettingManager.getEnableNas(context)) {
            final String nasIp = SettingFromTabManager.getNasIpAddress();
            // The early exits report an empty string, not a boolean, on the caller's thread, so
            // callbacks must accept both kinds of value.
            if (StringUtils.isEmptyString(nasIp)) {
                callbackResult.onAction("");
                return;
            }
            if(!ApplicationUtils.isOnline(nasIp)){
                callbackResult.onAction("");
                return;
            }
            // The reachable address is saved before the UI switches to its loading state.
            SettingManager.setIPNas(context, nasIp);
            ((KaraokeActivity) context).getImgHanetLogo().setVisibility(View.VISIBLE);
            ((KaraokeActivity) context).showProgressDialogShimmer(R.string.message_sync_data_in_nas);
            ((KaraokeActivity) context).setLoadingData(true);
            // The network and file work runs on a background executor; results found by this task
            // are posted back with runOnUiThread.
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The serial is read from the list port. A found serial runs checkKTV,
                        // while a missing one clears the KTV/NAS check flag and shows a toast. In
                        // both cases the database sync continues.
                        NasSerialObject.Data nasInfo = HanetNasNetUtils.getNasId(nasIp, NAS_PORT_LIST);
                        if (nasInfo != null) {
                            nasInfo.checkKTV((KaraokeActivity) context);
                        } else {
                            SettingManager.setCheckKTVBoxAndNas(context, false);
                            ((KaraokeActivity) context).showToastWithLongTimeRunnable(R.string.message_nas_serial_null);
                        }
                        /*  so sánh 2 database , nếu khác nhau thì tải lại database, nếu giống nhau thì kết thúc*/
                        final String md5InBox = getMd5OfDatabase(FILE_KARAOKE_CHECK_DATABASE);
                        // The NAS database hash comes from karaoke.json on the file port.
                        NasDBInformationObject nasDBInformationObject = HanetNasNetUtils.getInformationDBInNas(nasIp, NAS_PORT_FILE);
                        if (nasDBInformationObject != null) {
                            final String md5InNas = nasDBInformationObject.getMd5();
                            // getMd5OfDatabase returns "-12" rather than an empty string when
                            // checks.dat is missing. A missing local file therefore does not land
                            // here; it differs from the NAS hash and leads to a download.
                            if (TextUtils.isEmpty(md5InBox) || TextUtils.isEmpty(md5InNas)) {
                                if (callbackResult != null) {
                                    ((KaraokeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callbackResult.onAction(false);
                                        }
                                    });
                                }
                            } else {
                                // Resolves the external "datas" folder and creates it if needed.
                                File folderDatas = getFolderData();
                                // The comparison ignores case, so upper- and lower-case hex
                                // digests of the same hash match.
                                if (md5InBox.equalsIgnoreCase(md5InNas)) {
                                    File fileDB = new File(folderDatas, "karaoke.cblite");
                                    // The hashes match but the working file is missing, so it is
                                    // restored from checks.dat when that file exists.
                                    if (!fileDB.exists() || !fileDB.isFile()) {
                                        File fileDBBasic = new File(folderDatas, FILE_KARAOKE_CHECK_DATABASE);
                                        if (fileDBBasic.exists() && fileDBBasic.isFile()) {
                                            DBLog.e(TAG, "==========> StartCopyFile DB Basic = " + fileDBBasic.getAbsolutePath() + "\n==========> to                     = " + fileDB.getAbsolutePath());
                                            IOUtils.copyFile(fileDBBasic, fileDB);
                                        }
                                    }
                                    if (callbackResult != null) {
                                        ((KaraokeActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callbackResult.onAction(true);
                                            }
                                        });
                                    }
                                } else {
                                    String urlCheckBD = getUrlDownLoadDBInNas(nasIp);
                                    // On this path the callback is invoked from the download
                                    // listener, not wrapped in runOnUiThread here.
                                    downloadDatabase(urlCheckBD, folderDatas, "karaoke.cblite", md5InNas, callbackResult);
                                }
                            }
                        } else {
                            if (callbackResult != null) {
                                ((KaraokeActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackResult.onAction(false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the sync is reported as false on the UI thread.
                        e.printStackTrace();
                        if (callbackResult != null) {
                            ((KaraokeActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackResult.onAction(false);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // NAS use is off: false is delivered immediately on the caller's thread.
            if (callbackResult != null) {
                callbackResult.onAction(false);
            }
        }

    }

    public boolean checkFolderSongInYtNas(String nasIp){
        String url=String.format(FORMAT_LINK_NAS_DEFAULT,nasIp,NAS_PORT_FILE)+""+"/youtube";
        int responseCode=OkHttpHelper.dogetLink(url);
        DBLog.e(TAG,"link youtube nas: "+url+" connect code = "+responseCode);
        if(responseCode==200){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the MD5 of datas/<fileName> in external storage. It returns "-12" when the folder or
     * the file is missing or when the checksum throws; any other value comes straight from
     * getMD5Checksum.
     */
    private String getMd5OfDatabase(String fileName) {
        // Creates the storage root if it is absent, but not the datas folder.
        File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        File folderRoot = new File(sdCard, "datas");

        if (folderRoot.exists() && folderRoot.isDirectory()) {
            File fileDB = new File(folderRoot, fileName);
            if (fileDB.exists() && fileDB.isFile()) {
                try {
                    DBLog.d(TAG, "==============> getMd5OfDatabase = " + fileDB.getAbsolutePath());
                    return ApplicationUtils.getMD5Checksum(fileDB.getAbsolutePath());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return String.valueOf(-12);
    }

    /**
     * Overload that passes a null expected hash, which skips the verification step after download.
     */
    private void downloadDatabase(String urlCheckBD, final File folderDatas, final String name, ICallbackResult callbackResult) {
        downloadDatabase(urlCheckBD, folderDatas, name, null, callbackResult);
    }

    /**
     * False when the checksum is null, differs from the expected value (compared ignoring case),
     * or throws.
     */
    private boolean matchesMd5(File file, String expectedMd5) {
        try {
            String actualMd5 = ApplicationUtils.getMD5Checksum(file.getAbsolutePath());
            return actualMd5 != null && actualMd5.equalsIgnoreCase(expectedMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the download as folderDatas/name. The checks after completion look at karaoke.cblite,
     * which is the name the sync passes in.
     */
    private void downloadDatabase(String urlCheckBD, final File folderDatas, final String name, final String expectedMd5, ICallbackResult callbackResult) {
        AndroidNetworking.download(urlCheckBD, folderDatas.getPath(), name).setTag("DownloadDatabaseZip").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                DBLog.e(TAG,"downloadDatabase - onDownloadComplete");
                File fileDB = new File(folderDatas, "karaoke.cblite");
                // Verification runs only when a hash was supplied and the file exists. On a
                // mismatch, the last good copy is restored from checks.dat, or the bad file is
                // deleted if there is none, and the callback gets false.
                if (expectedMd5 != null && fileDB.exists() && fileDB.isFile() && !matchesMd5(fileDB, expectedMd5)) {
                    DBLog.e(TAG,"downloadDatabase - md5 mismatch");
                    File fileDBBasic = new File(folderDatas, FILE_KARAOKE_CHECK_DATABASE);
                    if (fileDBBasic.exists() && fileDBBasic.isFile()) {
                        IOUtils.copyFile(fileDBBasic, fileDB);
                    } else {
                        fileDB.delete();
                    }
                    if (callbackResult != null) {
                        callbackResult.onAction(false);
                    }
                    return;
                }
                // A verified download becomes the new checks.dat, so on the next sync its MD5
                // equals the NAS hash and no download is needed.
                if(fileDB.exists() && fileDB.isFile()){
                    File fileDBBasic=new File(folderDatas,FILE_KARAOKE_CHECK_DATABASE);
                    DBLog.e(TAG,"==========> StartCopyFile DB Basic = "+fileDB.getAbsolutePath()+"\n==========> to                     = "+fileDBBasic.getAbsolutePath());
                    IOUtils.copyFile(fileDB,fileDBBasic);
                }
                if (callbackResult != null) {
                    callbackResult.onAction(true);
                }
            }

            @Override
            public void onError(ANError anError) {
                DBLog.e(TAG,"downloadDatabase - onError");
                // On a failed download, the working file is restored from checks.dat if that copy
                // exists; the callback always gets false here.
                File fileDBBasic=new File(folderDatas,FILE_KARAOKE_CHECK_DATABASE);
                if(fileDBBasic.exists() && fileDBBasic.isFile()){
                    File fileDB = new File(folderDatas, "karaoke.cblite");
                    DBLog.e(TAG,"==========> StartCopyFile DB Basic = "+fileDBBasic.getAbsolutePath()+"\n==========> to                     = "+fileDB.getAbsolutePath());
                    IOUtils.copyFile(fileDBBasic,fileDB);
                }
                if (callbackResult != null) {
                    callbackResult.onAction(false);
                }
            }
        });
    }

    /**
     * Downloads a file to dirPathImage/imageName and reports only success or failure, with no
     * content check. The log text reuses the database messages.
     */
    public void downloadKaiListeningImage(String urlImage, final String dirPathImage, final String imageName, final ICallbackResult callbackResult) {
        AndroidNetworking.download(urlImage, dirPathImage, imageName).setTag("DownloadKaiZip").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                DBLog.e(TAG,"downloadDatabase - onDownloadComplete");
                if (callbackResult != null) {
                    callbackResult.onAction(true);
                }
            }

            @Override
            public void onError(ANError anError) {
                DBLog.e(TAG,"downloadDatabase - onError");
                if (callbackResult != null) {
                    callbackResult.onAction(false);
                }
            }
        });
    }

    private String getUrlDownLoadDBInNas(String nasIp) {

        try {
            return String.format(FORMAT_LINK_NAS_DEFAULT, nasIp, NAS_PORT_FILE) + REGION_DATA + "/karaoke.cblite";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the external "datas" folder, creating the storage root and the folder when they are
     * missing.
     */
    private File getFolderData() {
        File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        File folderRoot = new File(sdCard, "datas");
        if (!folderRoot.exists()) {
            folderRoot.mkdirs();
        }
        return folderRoot;
    }

    /**
     * Cancels any task that is held and drops the reference, so a second call does nothing.
     */
    public void onDestroy() {
        if (mDbDownloadTask != null) {
            mDbDownloadTask.cancel(false);
            mDbDownloadTask = null;
        }


    }

}
