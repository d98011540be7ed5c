/*
 * Copies one bundled asset, in 8 KiB chunks, to a file in a folder on storage, and reports failure
 * as false after logging it.
 */
package com.syvitro.playxpro.download;

import android.content.Context;

import com.syvitro.utils.DBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HanetTVOUtils {
    private static final String TAG = "HanetTVOUtils";

    // Copies an asset to destDir/fileName, creating destDir; false when it cannot.
    public static boolean copyFileAssetsToSdCard(Context context, String assetPath, String fileName, String destDir) {
        File dir = new File(destDir);
        // An existing folder passes the isDirectory test. A path that is an existing regular file
        // fails both tests and returns false.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, fileName);
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            DBLog.e(TAG, "copyFileAssetsToSdCard " + assetPath + " -> " + target + " : " + e);
            // Removes the partly written file so a failed copy leaves no truncated target. A file
            // already under that name has been overwritten by then, so it is gone too.
            target.delete();
            return false;
        }
    }
}
