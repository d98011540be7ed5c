/*
 * Checks each bundled .apk in the assets folder against the installed version and installs the
 * newer ones through the root shell. Each APK is first copied from the assets into the cache
 * directory, read there as a package archive, then installed from that path. The listener hears of
 * each install attempt and of each failure, and the copy is deleted afterwards.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvitro.shell.ShellUtils;
import com.syvitro.utils.DBLog;

import java.io.File;

/**
 * Installs the apps bundled in the assets (preinstall/*.apk) that the box lacks or has in an
 * older version, through the root shell.
 */
public class PreInstallManager {
    private static final String TAG = "PreInstallManager";
    private static final String ASSET_FOLDER = "preinstall";
    private static PreInstallManager sInstance;

    public interface IPreInstallListener {
        void startInstall(String appName);

        // error is null on success
        void finishInstall(String error, boolean isSuccess);
    }

    public static synchronized PreInstallManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreInstallManager();
        }
        return sInstance;
    }

    /**
     * Blocking. True when at least one app was installed, so the box must restart.
     */
    public boolean startCheckPreInstall(Context context, IPreInstallListener listener) {
        String[] names;
        try {
            names = context.getAssets().list(ASSET_FOLDER);
        } catch (Exception e) {
            DBLog.e(TAG, "no bundled apps: " + e.getMessage());
            return false;
        }
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        // A null asset listing is walked as an empty one, so the method returns false.
        for (String name : names != null ? names : new String[0]) {
            if (!name.endsWith(".apk")) {
                continue;
            }
            // The name minus ".apk" is what the listener sees, e.g. "player.apk" gives "player".
            String appName = name.substring(0, name.length() - 4);
            File apk = new File(context.getCacheDir(), name);
            try {
                HanetFileManager.copyAsset(context, ASSET_FOLDER + "/" + name, apk);
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                // An unreadable archive gets finishInstall with no startInstall before it.
                if (archive == null) {
                    listener.finishInstall(appName + ": not a valid package", false);
                    continue;
                }
                // An app installed at the same or a higher version is skipped with no callback.
                if (!isNewer(pm, archive)) {
                    continue;
                }
                listener.startInstall(appName);
                boolean isSuccess = ShellUtils.installAPKFromHDD(apk.getAbsolutePath());
                listener.finishInstall(isSuccess ? null : appName + ": installation failed", isSuccess);
                // Once any install succeeds the result stays true for the rest of the loop.
                isInstalled |= isSuccess;
            } catch (Exception e) {
                listener.finishInstall(appName + ": " + e.getMessage(), false);
            } finally {
                // Runs on success, skip and failure, so no copied APK stays in the cache.
                apk.delete();
            }
        }
        return isInstalled;
    }

    private static boolean isNewer(PackageManager pm, PackageInfo archive) {
        try {
            // Installed 12 and bundled 13 gives true; a package not installed at all is also
            // treated as newer.
            return pm.getPackageInfo(archive.packageName, 0).versionCode < archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
