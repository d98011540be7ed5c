/*
 * Static logging facade that forwards every call to one replaceable backend. By default each
 * message goes to Android's log with a millisecond timestamp; after setTextChangeLis, LogView
 * takes over, logging the text and reporting ON, OFF or an empty string to the listener according
 * to byte patterns in it.
 */
package com.syvitro.playxpro.settings;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

public abstract class SGLog {

    public interface OnTextChange {
        void onTextChange(String txt);
    }

    private static String TAG = "SGBLE";

    private static LogInterface logger = new AndroidLog();

    private interface LogInterface {
        void printf(String fmt, Object... args);

        void err(String str);

        void msg(String str);
    }

    public static void setTextChangeLis(OnTextChange textChangeLis) {
        logger = new LogView(textChangeLis);
    }

    public static void printf(String fmt, Object... args) {
        logger.printf(fmt, args);
    }

    public static void err(String str) {
        logger.err(str);
    }

    public static void msg(String str) {
        logger.msg(str);
    }

    public static void dump(short[] buffer, int base, int len) {

        String s = "";
        try {
            for (int i = 0; i < len; i++) {
                // An index past the array ends the loop through the swallowed exception, and the
                // partial text is still logged.
                s += String.format("%04x ", buffer[base + i]);

                // A newline follows element 0 and then every tenth element, so with len 12 breaks
                // come after the first and eleventh values.
                if (i % 10 == 0)
                    s += "\n";
            }
        } catch (Exception e) {
        }
        msg(s);
    }

    public static void dump(byte[] buffer, int base, int len) {

        String s = "";
        try {
            for (int i = 0; i < len; i++) {
                // For a byte, %02x prints the unsigned value, so -128 becomes "80".
                s += String.format("%02x ", buffer[base + i]);
            }
        } catch (Exception e) {
        }
        msg(s);
    }

    public static void exception(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        err(sw.toString() + "\n");
    }

    private static class LogView implements LogInterface {
        OnTextChange lis;

        LinkedList<String> logLine = new LinkedList<>();

        public LogView(OnTextChange textChangeLis) {
            lis = textChangeLis;
        }


        @Override
        public void printf(String fmt, Object... args) {
            // printf and err also route through msg, so every LogView call is pattern-checked.
            msg(String.format(fmt, args));
        }

        @Override
        public void err(String str) {
            msg(str);
        }

        @Override
        public void msg(String str) {
            Log.i(TAG, "abc " + str);
            // Matches a byte dump with 0x80 in the fifth position and zeros around it; this is
            // tested before the all-zero pattern.
            if (str.contains("00 00 00 00 80 00 00 00 00 00 00 00 00 00 00 00 ")) {
                lis.onTextChange("ON");

            } else if (str.contains("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 ")) {
                lis.onTextChange("OFF");
            } else
                lis.onTextChange("");

        }
    }

    private static class AndroidLog implements LogInterface {

        @Override
        public void printf(String fmt, Object... args) {
            Log.i(TAG, System.currentTimeMillis() + " " + String.format(fmt, args));
        }

        @Override
        public void err(String str) {
            Log.e(TAG, System.currentTimeMillis() + " " + str);
        }

        @Override
        public void msg(String str) {
            Log.i(TAG, System.currentTimeMillis() + " " + str);
        }
    }
}
