package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Folder layout of the song HDD. Under the main directory (SettingManager.getMainDirectory):
 * datas/ (data files and the song store), downloads/ (songs being downloaded, downloads.dat),
 * auto_sync/ (the folder shared with the KTV's other boxes; downloaded songs are moved there),
 * songs/ (the song library the HDD came with), song_images/, singer_images/ and anylistic/.
 * Each getter returns null while no HDD is known.
 */
public class HanetFileManager {
    private static final String TAG = "HanetFileManager";
    // where the box mounts USB disks; the volumes StorageManager reports are searched too
    private static final String USB_STORAGE_ROOT = "/mnt/usb_storage";
    // a disk holding this folder is the song HDD
    private static final String FOLDER_DATAS = "datas";
    // a folder of this name on a disk is the key that unlocks the banned songs
    private static final String FOLDER_KEY = "key";
    private static final String FOLDER_SONGS = "songs";
    private static final String FOLDER_BASIC = "basic";
    private static final String ENCFS_XML = ".encfs6.xml";
    private static final String[] VIDEO_TYPES = {"mp4", "mkv", "avi", "mpg", "mpeg", "vob", "dat", "ts", "mov", "wmv", "flv", "m4v", "webm"};

    private static String getMainDir(Context context, String child) {
        String main = SettingManager.getMainDirectory(context);
        if (StringUtils.isEmptyString(main)) {
            return null;
        }
        File dir = new File(main, child);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getDatasDir(Context context) {
        return getMainDir(context, FOLDER_DATAS);
    }

    public static String getTempDownloadDir(Context context) {
        return getMainDir(context, "downloads");
    }

    public static String getAnylisticDir(Context context) {
        return getMainDir(context, "anylistic");
    }

    public static String getFolderAutoSync(Context context) {
        return getMainDir(context, "auto_sync");
    }

    // synced song files sit directly in the shared folder
    public static String getFolderAutoSyncSongData(Context context) {
        return getFolderAutoSync(context);
    }

    static String getSongsDir(Context context) {
        return getMainDir(context, FOLDER_SONGS);
    }

    // ---- disks

    public static String findRightHDD(Context context) {
        for (File root : getMountRoots(context)) {
            String path = findRightHDD(context, root.getAbsolutePath());
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    /**
     * The mount point or one of its partitions (two levels down) that holds a datas folder.
     */
    public static String findRightHDD(Context context, String mountPath) {
        File dir = findDir(mountPath, FOLDER_DATAS);
        return dir != null ? dir.getParentFile().getAbsolutePath() : null;
    }

    public static String findKeyHDD(Context context) {
        for (File root : getMountRoots(context)) {
            String path = findKeyHDD(context, root.getAbsolutePath());
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    // the key folder itself, e.g. /mnt/usb_storage/USB_DISK2/udisk0/key
    public static String findKeyHDD(Context context, String mountPath) {
        File dir = findDir(mountPath, FOLDER_KEY);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    private static File findDir(String mountPath, String name) {
        if (StringUtils.isEmptyString(mountPath)) {
            return null;
        }
        List<File> level = new ArrayList<>();
        level.add(new File(mountPath));
        for (int depth = 0; depth < 3 && !level.isEmpty(); depth++) {
            List<File> next = new ArrayList<>();
            for (File dir : level) {
                File found = new File(dir, name);
                if (found.isDirectory()) {
                    return found;
                }
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory() && !child.getName().startsWith(".")) {
                            next.add(child);
                        }
                    }
                }
            }
            level = next;
        }
        return null;
    }

    private static List<File> getMountRoots(Context context) {
        List<File> roots = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    File dir = getVolumeDirectory(volume);
                    if (dir != null && !volume.isEmulated()) {
                        roots.add(dir);
                    }
                }
            }
        }
        File usb = new File(USB_STORAGE_ROOT);
        if (usb.isDirectory()) {
            roots.add(usb);
        }
        return roots;
    }

    private static File getVolumeDirectory(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        try {
            // the public getter came with API 30; older systems have the hidden getPathFile
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the EncFs volume description bundled in the assets (encfs/encfs6.xml) into the HDD's
     * basic folder when that folder lacks it.
     */
    public static void startCopyEncFsXMLInBasic(Context context, String hddPath) {
        File basic = new File(hddPath, FOLDER_BASIC);
        File xml = new File(basic, ENCFS_XML);
        if (!basic.isDirectory() || xml.exists()) {
            return;
        }
        try {
            copyAsset(context, "encfs/encfs6.xml", xml);
        } catch (Exception e) {
            DBLog.e(TAG, "startCopyEncFsXMLInBasic: " + e.getMessage());
            xml.delete();
        }
    }

    static void copyAsset(Context context, String path, File target) throws Exception {
        try (InputStream in = context.getAssets().open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static boolean isAppConfigsExitsOnHDD(Context context, String hddPath) {
        return new File(new File(hddPath, FOLDER_DATAS), "apps.dat").isFile();
    }

    // the folders downloads land in
    public static void startCheckDBDownload(Context context) {
        getTempDownloadDir(context);
        getFolderAutoSync(context);
    }

    /**
     * Restores the song store (datas/karaoke.cblite) from its copy checks.dat when it is missing.
     */
    public static void startCheckDBSongOffline(Context context) {
        String datas = getDatasDir(context);
        if (datas == null) {
            return;
        }
        File db = new File(datas, CouchBaseManager.DATABASE_NAME);
        File copy = new File(datas, "checks.dat");
        if (!db.exists() && copy.isFile()) {
            IOUtils.copyFile(copy, db);
        }
    }

    // ---- song files

    public static boolean isCorrectVideoType(String path) {
        if (StringUtils.isEmptyString(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        String type = path.substring(dot + 1).toLowerCase(Locale.US);
        if (dot < 0 || type.contains("/")) {
            return false;
        }
        for (String videoType : VIDEO_TYPES) {
            if (videoType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the song's file is in the shared folder. A finished download still in the
     * download folder is moved there first.
     */
    public static boolean isFileDownloaded(Context context, SongObject song) {
        String name = song != null ? song.getFileDownload() : null;
        String syncDir = getFolderAutoSync(context);
        if (StringUtils.isEmptyString(name) || syncDir == null) {
            return false;
        }
        File target = new File(syncDir, name);
        String downloadDir = getTempDownloadDir(context);
        File downloaded = downloadDir != null ? new File(downloadDir, name) : null;
        if (!target.isFile() && downloaded != null && downloaded.isFile() && !downloaded.renameTo(target)) {
            IOUtils.copyFile(downloaded, target);
            downloaded.delete();
        }
        return target.isFile();
    }

    // the song is in the library the HDD came with
    public static boolean isFileDownloadedOnOldDb(Context context, SongObject song) {
        return getFileOldDownloaded(context, song) != null;
    }

    /**
     * The song's file in the HDD's own library, null when it is not there.
     */
    public static String getFileOldDownloaded(Context context, SongObject song) {
        String name = song != null ? song.getFileDownload() : null;
        String songsDir = getSongsDir(context);
        if (StringUtils.isEmptyString(name) || songsDir == null) {
            return null;
        }
        File file = new File(songsDir, name);
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}
