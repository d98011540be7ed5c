/*
 * One static isDebug flag controls all app logging, so a single setDebug call affects every later
 * d and e call.
 */
package com.syvitro.utils;

import android.util.Log;

/**
 * android.util.Log wrappers; setDebug(false) silences them.
 */
public class DBLog {
    private static boolean isDebug = true;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
