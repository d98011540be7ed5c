package com.syvitro.utils;

import android.os.StatFs;

import java.text.DecimalFormat;

public class StorageUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // Total bytes of the file system holding path
    public static long getSizeStorage(String path) {
        return new StatFs(path).getTotalBytes();
    }

    // Bytes free for the app on the file system holding path
    public static long getAvailableStorage(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    // A byte count in whole megabytes
    public static long toMegabytes(long bytes) {
        return bytes / (1024L * 1024L);
    }

    public static String size(long bytes) {
        return bytesToHuman(bytes);
    }

    // For example 1536 -> "1.5 KB"
    public static String bytesToHuman(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }
        int group = Math.min((int) (Math.log10(bytes) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.##").format(bytes / Math.pow(1024, group)) + " " + UNITS[group];
    }
}
