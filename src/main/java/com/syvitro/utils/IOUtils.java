/*
 * UTF-8 file and asset helpers. Reads go through readStream, which buffers the whole stream and
 * always closes it, and writes and copies close their streams in finally through closeQuietly.
 * Failures are logged and turned into null or false, so callers check the result rather than catch
 * exceptions.
 */
package com.syvitro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {
    private static final String TAG = "IOUtils";

    // Text of dir/name, or null when it cannot be read
    public static String readString(String dir, String name) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // ends as null.
            return readStream(new FileInputStream(new File(dir, name)));
        } catch (IOException e) {
            DBLog.e(TAG, "readString " + dir + "/" + name + ": " + e);
            return null;
        }
    }

    // Writes data to dir/name, creating dir when missing
    public static boolean writeString(String dir, String name, String data) {
        File folder = new File(dir);
        // Only a missing folder is created; if mkdirs fails, no write is tried and false is
        // returned.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so data replaces the earlier content.
            out = new FileOutputStream(new File(folder, name));
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DBLog.e(TAG, "writeString " + dir + "/" + name + ": " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    // Text of an asset, or null when it is missing
    public static String readStringFromAssets(Context context, String path) {
        try {
            // AssetManager.open raises an IOException for a missing asset, which becomes null.
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            DBLog.e(TAG, "readStringFromAssets " + path + ": " + e);
            return null;
        }
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // dst is overwritten, and its parent folder must already exist because no folder is
            // created here.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            DBLog.e(TAG, "copyFile " + src + " -> " + dst + ": " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    // Reads the whole stream as UTF-8 text and closes it
    static String readStream(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two reads stays whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Close errors are ignored, and a null stream, left when opening failed, is skipped.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
