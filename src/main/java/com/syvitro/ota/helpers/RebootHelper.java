package com.syvitro.ota.helpers;

import android.content.Context;
import android.os.Environment;

import com.syvitro.utils.DBLog;

import java.io.File;

/**
 * OTA image housekeeping. The image is downloaded into the app's download folder and installed
 * over a reboot; once the app runs again it is no longer needed.
 */
public class RebootHelper {
    private static final String TAG = "RebootHelper";
    public static final String ROM_FILE_NAME = "update.zip";

    /**
     * Deletes a leftover OTA image, if any.
     */
    public static void deleteROM(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return;
        }
        File rom = new File(dir, ROM_FILE_NAME);
        if (rom.exists()) {
            DBLog.d(TAG, "deleteROM " + rom.getAbsolutePath() + " deleted=" + rom.delete());
        }
    }
}
