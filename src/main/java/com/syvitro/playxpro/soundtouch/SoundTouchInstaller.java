/*
 * Installs the pitch effect's native library and registers it in the system audio effects config,
 * using root. install reads the config on the caller's thread and checks three things: the library
 * file exists, the config mentions the library path, and it mentions the effect UUID. If all hold,
 * it reports success at once; otherwise InstallerThread stages the library and a patched config in
 * the app's cache, remounts /system writable, copies them over with su, remounts read-only and
 * restarts the media service. That outcome is posted to the main thread, while a config read
 * failure is reported synchronously.
 */
package com.syvitro.playxpro.soundtouch;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.syvitro.shell.Shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class SoundTouchInstaller {

    private static final String LIBRARY_FILENAME = "libandtouch.so";
    private static final String LIBRARY_FILENAME_V2 = "libandtouch-v2.so";
    private static final String LIBRARY_FILENAME_V3 = "libandtouch-v3.so";
    /**
     * Checked as a file for installation and searched for in config lines for registration; it is
     * also the path written into the library declaration.
     */
    private static final String LIBRARY_PATH = "/system/lib/soundfx/libandtouch.so";
    private static final String AUDIO_EFFECTS_CONFIG_FILENAME = "audio_effects.conf";
    private static final String AUDIO_EFFECTS_CONFIG_PATH = "/system/etc/audio_effects.conf";

    private static final String LIBRARIES_SECTION_HEADER = "libraries {";
    private static final String EFFECTS_SECTION_HEADER = "effects {";

    /**
     * Inserted right after the libraries header; its path line is what the registration check
     * finds on later runs.
     */
    private static final String[] LIBRARY_DECLARATION = {
            "  soundtouch {",
            "    path " + LIBRARY_PATH,
            "  }"
    };

    /**
     * Inserted right after the effects header; its uuid line is what makes the UUID check pass on
     * later runs.
     */
    private static final String[] EFFECT_DECLARATION = {
            "  soundtouch {",
            "    library soundtouch",
            "    uuid " + SoundTouch.UUID.toString(),
            "  }"
    };

    /**
     * The lock covers only the synchronous read and check; the installer thread keeps running
     * after install returns.
     */
    public static synchronized void install(Context context, InstallerCallback callback) {
        final boolean isLibraryInstalled = new File(LIBRARY_PATH).isFile();
        final String uuid = SoundTouch.UUID.toString();
        boolean libraryRegistered = false;
        boolean effectRegistered = false;
        // Holds the config lines read so far; the installer thread patches and rewrites them when
        // either declaration is missing.
        final ArrayList<String> configFileContent = new ArrayList<String>();
        try {
            FileReader fileReader = new FileReader(AUDIO_EFFECTS_CONFIG_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                configFileContent.add(line);
                if (line.contains(uuid)) {
                    effectRegistered = true;
                }
                if (line.contains(LIBRARY_PATH)) {
                    libraryRegistered = true;
                }
                // Stopping early leaves the list incomplete, but only when both declarations
                // exist, and in that case the config is never rewritten.
                if (libraryRegistered && effectRegistered) {
                    break;
                }
            }
            bufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
            // Called on the caller's thread, unlike the results from the installer thread.
            callback.onFailure(new InstallerException("Could not read " + AUDIO_EFFECTS_CONFIG_FILENAME, e));
            return;
        }
        if (isLibraryInstalled && libraryRegistered && effectRegistered) {
            Log.d("SoundTouch", "Library is already installed");
            callback.onSuccess();
            return;
        }
        // The three flags let the thread skip steps that are already done.
        final InstallerThread installerThread = new InstallerThread(
            context,
            callback,
            isLibraryInstalled,
            libraryRegistered,
            effectRegistered,
            configFileContent
        );
        installerThread.start();
    }

    private static class InstallerThread extends Thread {

        Context context;
        InstallerCallback callback;
        /**
         * Bound to the main looper so onSuccess and onFailure run on the main thread.
         */
        Handler handler;

        boolean libraryInstalled;
        boolean libraryRegistered;
        boolean effectRegistered;
        ArrayList<String> configFileContent;

        public InstallerThread(
            Context context,
            InstallerCallback callback,
            boolean libraryInstalled,
            boolean libraryRegistered,
            boolean effectRegistered,
            ArrayList<String> configFileContent
        ) {

            // These logs run in the constructor, on the thread that called install.
            Log.d("SoundTouch", "Library is " + (libraryInstalled ? "installed" : "not installed"));
            Log.d("SoundTouch", "Library is " + (libraryRegistered ? "registered" : "not registered"));
            Log.d("SoundTouch", "Effect is " + (effectRegistered ? "registered" : "not registered"));

            this.context = context;
            this.callback = callback;

            this.libraryInstalled = libraryInstalled;
            this.libraryRegistered = libraryRegistered;
            this.effectRegistered = effectRegistered;
            this.configFileContent = configFileContent;

            this.handler = new Handler(context.getMainLooper());

        }

        @Override
        public void run() {
            try {
                doInstall();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            } catch (final InstallerException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        }

        /**
         * Every step that can fail before touching /system (root check, staging, patching) runs
         * before the writable remount, so those failures leave /system unchanged.
         */
        private void doInstall() throws InstallerException {
            if (!Shell.SU.available()) {
                throw new InstallerException("Device is not rooted");
            }
            if (!libraryInstalled) {
                prepareLibrary();
            }
            if (!libraryRegistered) {
                patchConfig(LIBRARIES_SECTION_HEADER, LIBRARY_DECLARATION);
            }
            if (!effectRegistered) {
                patchConfig(EFFECTS_SECTION_HEADER, EFFECT_DECLARATION);
            }
            // Both patches go into one staged file, written once after all inserts.
            if (!libraryRegistered || !effectRegistered) {
                prepareConfig();
            }
            if (Shell.SU.run("mount -o rw,remount /system") == null) {
                throw new InstallerException("Could not remount /system as writable");
            }
            if (!libraryInstalled) {
                copyTempFile(LIBRARY_FILENAME, LIBRARY_PATH);
            }
            // The config is copied whenever either declaration was missing, matching the condition
            // under which prepareConfig wrote it.
            if (!effectRegistered || !libraryRegistered) {
                copyTempFile(AUDIO_EFFECTS_CONFIG_FILENAME, AUDIO_EFFECTS_CONFIG_PATH);
            }
            // A failed read-only remount only logs a warning; the media restart still runs and
            // decides the outcome.
            if (Shell.SU.run("mount -o ro,remount /system") == null) {
                Log.w("SoundTouch", "Could not remount /system as readonly");
            }
            if (Shell.SU.run("setprop ctl.restart media") == null) {
                throw new InstallerException("Could not restart AudioFlinger");
            }
        }

        private void prepareLibrary() throws InstallerException {
            String version = Build.VERSION.RELEASE;
            String assetName;
            // Versions 4.1 and 4.2 get the v2 build, while 4.4 and any 5.x release get the v3
            // build; anything else, such as 4.3 or 6.0, fails.
            if (version.startsWith("4.1") || version.startsWith("4.2")) {
                assetName = LIBRARY_FILENAME_V2;
            } else if (version.startsWith("4.4")) {
                assetName = LIBRARY_FILENAME_V3;
            } else if (version.startsWith("5.")) {
                Log.w("SoundTouch", "Android 5.* is not officially supported");
                assetName = LIBRARY_FILENAME_V3;
            } else {
                throw new InstallerException("Unsupported Android version");
            }
            // Whichever asset is chosen, it is staged under the plain library name that doInstall
            // later copies.
            final String destinationPath = context.getCacheDir().getAbsolutePath() + File.separator + LIBRARY_FILENAME;
            try {
                InputStream in = context.getAssets().open(assetName);
                OutputStream out = new FileOutputStream(destinationPath);
                byte[] buffer = new byte[4096];
                int length;
                // Copies in 4096-byte chunks until read returns a non-positive count.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                throw new InstallerException("Could not prepare library", e);
            }
        }

        /**
         * Finds the first line that starts with the header, so an indented header is not
         * recognised, and inserts the snippet just below it.
         */
        private void patchConfig(String sectionHeader, String[] snippet) throws InstallerException {
            final Iterator<String> iterator = configFileContent.iterator();
            int linePosition = -1;
            boolean headerFound = false;
            while (iterator.hasNext()) {
                // linePosition ends as the header's index; for a header at index 3, a four-line
                // snippet fills indices 4 to 7.
                linePosition ++;
                final String nextLine = iterator.next();
                if (nextLine.startsWith(sectionHeader)) {
                    headerFound = true;
                    break;
                }
            }
            if (!headerFound) {
                throw new InstallerException("Config file is in an unknown format");
            }
            // Insertions shift later lines, so the effects patch applied after the library patch
            // still searches the updated list.
            configFileContent.addAll(linePosition + 1, Arrays.asList(snippet));
        }

        /**
         * Writes each line followed by the platform line separator into the cache directory.
         */
        private void prepareConfig() throws InstallerException {
            final String fullPath = context.getCacheDir().getAbsolutePath() + File.separator + AUDIO_EFFECTS_CONFIG_FILENAME;
            try {
                FileWriter fileWriter = new FileWriter(fullPath);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                for (String line : configFileContent) {
                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                }
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                throw new InstallerException("Could not prepare config file", e);
            }
        }

        /**
         * Runs cat, chown root:root and chmod 644 as one su call; a null result from Shell.SU.run
         * is treated as failure.
         */
        private void copyTempFile(String filename, String destination) throws InstallerException {
            final String source = context.getCacheDir().getPath() + File.separator + filename;
            final String cmd1 = "cat " + source + " > " + destination;
            final String cmd2 = "chown root:root " + destination;
            final String cmd3 = "chmod 644 " + destination;
            if (Shell.SU.run(new String[]{cmd1, cmd2, cmd3}) == null) {
                throw new InstallerException("Could not copy " + filename + " to " + destination);
            }
        }

    }

}
