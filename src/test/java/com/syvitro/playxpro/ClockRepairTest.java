package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Instant;
import java.util.Calendar;

/**
 * Clock repair: the splash of a box whose clock was reset sets it from the NTP server that prelink stored.
 * `mvn test` runs this class alone with the box's clock at 2024 (libfaketime, the pom's "clock" profile).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockRepairTest.Alarms.class)
public class ClockRepairTest {
    private static final long NTP_TIME = Instant.parse("2026-12-17T08:00:00Z").toEpochMilli();

    // the system's alarm service, which sets the wall clock
    @Implements(AlarmManager.class)
    public static class Alarms extends ShadowAlarmManager {
        static volatile long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    @Test
    public void theSplashSetsAClockBefore2025FromTheStoredNtpServer() throws Exception {
        assertTrue("the box's clock is before 2025", Calendar.getInstance().get(Calendar.YEAR) < 2025);
        try (DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // a time server that answers one request with NTP_TIME as its receive and transmit times
            Thread server = new Thread(() -> {
                try {
                    byte[] packet = new byte[48];
                    DatagramPacket request = new DatagramPacket(packet, packet.length);
                    ntp.receive(request);
                    packet[0] = 0x1C; // version 3, mode 4 (server)
                    packet[1] = 1;    // stratum 1
                    long seconds = NTP_TIME / 1000 + 2208988800L;
                    for (int i = 0; i < 4; i++) {
                        packet[32 + i] = packet[40 + i] = (byte) (seconds >> (24 - 8 * i));
                        packet[36 + i] = packet[44 + i] = 0;
                    }
                    ntp.send(new DatagramPacket(packet, packet.length, request.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            server.start();
            BoxSystem.setUp();
            // as prelink stores it
            RuntimeEnvironment.getApplication().getSharedPreferences("hanet_settings", 0).edit()
                    .putString("ntp_server", "127.0.0.1:" + ntp.getLocalPort()).commit();
            BoxSystem.open(SplashActivity.class, null);
            try {
                StartTest.await(() -> Alarms.time != 0);
                // the server's time, corrected by half the round trip
                assertEquals(NTP_TIME, Alarms.time, 1000);
            } finally {
                BoxSystem.tearDown();
            }
        }
    }
}
