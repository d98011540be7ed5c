/*
 * Builds root shell commands and runs each one through Shell.SU.run, which blocks until su exits.
 * Paths pass through quote so that spaces and quotes reach the shell as one argument. Only
 * installAPKFromHDD reads the output; the other methods ignore it.
 */
package com.syvitro.shell;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * Root commands of the box, all run through Shell.SU.
 */
public class ShellUtils {
    // Voice recordings left by the Hanet voice feature
    private static final String VOICE_HANET_FOLDER = "VoiceHanet";

    public static void clearAppData(String path) {
        Shell.SU.run("rm -rf " + quote(path));
    }

    public static void disableIpv6() {
        Shell.SU.run(new String[]{
                "sysctl -w net.ipv6.conf.all.disable_ipv6=1",
                "sysctl -w net.ipv6.conf.default.disable_ipv6=1"});
    }

    public static void deleteVoiceHanet() {
        File folder = new File(Environment.getExternalStorageDirectory(), VOICE_HANET_FOLDER);
        Shell.SU.run("rm -rf " + quote(folder.getAbsolutePath()));
    }

    public static void disableMediaScanner() {
        Shell.SU.run("pm disable com.android.providers.media/com.android.providers.media.MediaScannerReceiver");
    }

    public static void rebootDevice() {
        Shell.SU.run("reboot");
    }

    // Installs (or replaces) an APK; true when pm reports Success
    public static boolean installAPKFromHDD(String apkPath) {
        // -r lets pm replace an installed package; a null output, when su fails, counts as not
        // installed.
        List<String> output = Shell.SU.run("pm install -r " + quote(apkPath));
        if (output != null) {
            for (String line : output) {
                if (line.contains("Success")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String quote(String arg) {
        // Single-quotes the whole argument and turns each ' into '\'', so it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
