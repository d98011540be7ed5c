/*
 * Fetches network time. getDate starts a named background thread that calls requestTime and
 * reports either the date or the exception to its listener. requestTime splits an optional port
 * off the host and sends one 48-byte client packet stamped with the local send time. It then waits
 * up to the timeout for the reply, checks it, and corrects the local receive time by the measured
 * offset. readTimestamp and writeTimestamp convert between milliseconds since 1970 and the NTP
 * 32.32 fixed-point format.
 */
package com.syvitro.playxpro.widget;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.syvitro.utils.DBLog;

/**
 * SNTP (RFC 4330) client over UDP. The host may carry a port ("host:port"), else 123.
 */
public class SNTPClient {
    private static final String TAG = "SNTPClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TIMEOUT_MS = 10000;
    // seconds from 1900-01-01 (NTP epoch) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    public interface Listener {
        void onTimeResponse(String serverName, Date date, Exception ex);
    }

    /**
     * Asks the server on a background thread; the listener gets the server's time, or the error.
     * The time zone only formats the log line.
     */
    public static void getDate(final TimeZone timeZone, final String ntpHost, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is called on this thread, not on the main thread.
                    Date date = new Date(requestTime(ntpHost, TIMEOUT_MS));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    format.setTimeZone(timeZone);
                    DBLog.d(TAG, ntpHost + " time = " + format.format(date));
                    listener.onTimeResponse(ntpHost, date, null);
                } catch (Exception e) {
                    // A timeout after TIMEOUT_MS, an unknown host, a bad port or a bad reply all
                    // arrive here with a null date.
                    listener.onTimeResponse(ntpHost, null, e);
                }
            }
        }, TAG).start();
    }

    /**
     * One request; returns the current time in ms since the epoch, corrected by the clock offset
     * ((t2 - t1) + (t3 - t4)) / 2.
     */
    public static long requestTime(String host, int timeoutMs) throws Exception {
        if (host == null || host.trim().isEmpty()) {
            throw new IllegalArgumentException("no NTP server");
        }
        String name = host.trim();
        int port = NTP_PORT;
        int colon = name.lastIndexOf(':');
        // The port is split off only when there is exactly one colon and it is not at the start:
        // "host:1234" uses 1234, while an IPv6 literal stays whole on port 123.
        if (colon > 0 && name.indexOf(':') == colon) {
            port = Integer.parseInt(name.substring(colon + 1));
            name = name.substring(0, colon);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            long t1 = System.currentTimeMillis();
            writeTimestamp(buffer, 40, t1);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(name), port));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long t4 = System.currentTimeMillis();

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            // Rejects short replies, modes other than server or broadcast, and stratum 0 or above
            // 15.
            if (response.getLength() < NTP_PACKET_SIZE || (mode != 4 && mode != 5) || stratum == 0 || stratum > 15) {
                throw new Exception("bad NTP reply (mode " + mode + ", stratum " + stratum + ")");
            }
            long t2 = readTimestamp(buffer, 32);
            long t3 = readTimestamp(buffer, 40);
            // Example: t1 1000, t2 1600, t3 1602 and t4 1010 give (600 + 592) / 2 = 596, so 1606
            // is returned.
            long offset = ((t2 - t1) + (t3 - t4)) / 2;
            return t4 + offset;
        } finally {
            socket.close();
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts units of 2^-32 s: 0x80000000 adds 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        // The top byte is widened to long before the shift so that values of 2^31 and up stay
        // positive.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // 250 ms becomes 0x40000000, a quarter of 2^32.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
