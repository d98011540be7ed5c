/*
 * Opens the karaoke activity on a fresh BoxSystem before each test and talks to it over TCP port
 * 1989 through TabletClient, sending numbered frames and reading the box's answers as "id:payload"
 * text. Every read goes through next(millis), which polls the client and idles Robolectric's main
 * looper between polls so that work posted to the main thread can run. ask pairs one send with one
 * read, so a command that stores silently has to be followed by an answered one before its effect
 * is checked. Frames prefixed "60:" and several "99:" answers carry Base64 text, which decode
 * unpacks, while compress builds the gzip-plus-Base64 payload of the delete command. nextScreen
 * takes started activities from the application shadow's queue.
 */
package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.stubs.TabletClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPOutputStream;

/** The tablet link of the karaoke screen (port 1989), driven by the tablet's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabletLinkTest {
    /**
     * The application whose SettingManager values the assertions read back after each command.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<KaraokeActivity> screen;
    private TabletClient tablet;

    @Before
    public void openKaraokeScreen() throws Exception {
        BoxSystem.setUp();
        screen = BoxSystem.open(KaraokeActivity.class, null);
        // Connects only after the screen is open, since the first test shows the port closes when
        // the screen is destroyed.
        tablet = new TabletClient("127.0.0.1", 1989);
    }

    @After
    public void closeKaraokeScreen() throws Exception {
        // The client is closed before BoxSystem is torn down.
        tablet.close();
        BoxSystem.tearDown();
    }

    @Test
    public void settingsTextInAnswerOutAndThePortClosesWithTheScreen() throws Exception {
        // while the hotspot is off the box announces itself by UDP to its own broadcast address
        try (DatagramSocket presence = new DatagramSocket(null)) {
            // Reuse must be set before bind, which is why the socket is created unbound with a
            // null address.
            presence.setReuseAddress(true);
            presence.bind(new InetSocketAddress(1990));
            // receive then throws SocketTimeoutException after 5 seconds, so a box that never
            // announces itself fails the test instead of hanging it.
            presence.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            presence.receive(packet);
            // Only getLength bytes are decoded, because the 256-byte buffer is larger than the
            // datagram.
            assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith(SettingManager.getBoxName(app) + "|"));
        }
        // The name is changed before the snapshot is asked for, so the snapshot must reflect
        // stored settings at the time of the request.
        SettingManager.setBoxName(app, "Karaoke01");
        JSONObject snapshot = new JSONObject(decode(ask("1"), "99:"));
        assertEquals("Karaoke01", snapshot.getString("box_name"));
        assertTrue(snapshot.getBoolean("upnext"));

        // Drives the activity through pause, stop and destroy; after that a new connection must be
        // refused.
        screen.pause().stop().destroy();
        try {
            // Catching ConnectException is the pass; fail throws AssertionError, which this catch
            // does not swallow.
            new Socket("127.0.0.1", 1989).close();
            fail("the link still listens after the screen was destroyed");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void ktvFrameReachesTheKtvCheck() throws Exception {
        // no KTV id on the box and none sent: the check answers -2 to the tablet's address
        tablet.send(30, "1|127.0.0.9");
        // The address sent after the sub-command comes back after the result code.
        assertEquals("30:-2|127.0.0.9", next());
    }

    @Test
    public void storedSettingsAndTheirEchoes() throws Exception {
        // Answered settings echo their own text after "99:".
        assertEquals("99:3|false", ask("3|false"));
        assertFalse(SettingManager.getAutoNextSong(app));
        tablet.send(99, "26|true"); // stored without an answer
        // Because ask reads exactly one frame, this answer has to be 11's echo; the effect of the
        // silent 26 is checked only after it arrives.
        assertEquals("99:11|true", ask("11|true"));
        assertTrue(SettingManager.getScoreEnable(app));
        assertTrue(SettingManager.getUseAssistantOffline(app));
        assertEquals("99:13|true", ask("13|true"));
        assertTrue(SettingManager.isEnableL4(app));
        // renamed and new hotspot password, silently (the hotspot is off)
        tablet.send(99, "1|NewBox01");
        tablet.send(99, "7|abcdefgh");
        // This answered command follows the two silent changes, so once it returns both are
        // expected to be stored.
        assertEquals("99:17|true", ask("17|true"));
        assertEquals("NewBox01", SettingManager.getBoxName(app));
        assertEquals("abcdefgh", SettingManager.getPassHotspot(app));
    }

    @Test
    public void warnings() throws Exception {
        // Each rejected value yields a "60:" frame whose Base64 payload is the warning text.
        assertEquals("The device name must be at least 5 characters long.", decode(ask("1|ab"), "60:"));
        assertEquals("The device name must not contain spaces.", decode(ask("1|New Box"), "60:"));
        assertEquals("The device name must not contain special characters.", decode(ask("1|Box#01"), "60:"));
        assertEquals("The hotspot password must be at least 8 characters long.", decode(ask("7|123"), "60:"));
        // Command 9 takes "KTV id,value": a warning while no KTV id is stored, another when the id
        // differs, and an echo of the value when it matches.
        assertEquals("No KTV ID has been entered on this box.", decode(ask("9|K1,0900"), "60:"));
        SettingManager.setKtvId(app, "K1");
        assertEquals("The KTV ID does not match this box.", decode(ask("9|K2,0900"), "60:"));
        assertEquals("99:9|0900", ask("9|K1,0900"));
        // None of the rejected names replaced the default box name.
        assertEquals("PlayXPro", SettingManager.getBoxName(app));
    }

    @Test
    public void storageAndAboutReports() throws Exception {
        File hdd = new File(app.getFilesDir(), "hdd");
        hdd.mkdirs();
        // The storage report reads the file system stats of this main directory.
        SettingManager.setMainDirectory(app, hdd.getAbsolutePath());
        // Blocks per gigabyte; 1024^3 = 1073741824 still fits in an int. With 4096-byte blocks gb
        // is 262144, so 32, 20 and 20 gb blocks give 32 GB total, 20 GB available and 12 GB used
        // (32 - 20).
        int gb = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(hdd, 32 * gb, 20 * gb, 20 * gb);
        String report = decode(ask("6"), "99:6|");
        // The report is passed as the failure message so a mismatch shows the whole text.
        assertTrue(report, report.startsWith("Hard drive\nTotal: 32 GB\nAvailable: 20 GB\nUsed: 12 GB\n"));
        String about = decode(ask("4"), "99:4|");
        assertTrue(about, about.startsWith("PlayX Pro\nVersion 1.0\nReleased: 10/05/2022\n"));
    }

    @Test
    public void resetDeletesTheStoredDataOfTheMode() throws Exception {
        SettingManager.setMainDirectory(app, new File(app.getFilesDir(), "hdd").getAbsolutePath());
        File datas = new File(HanetFileManager.getDatasDir(app));
        // The files expected to go when the box is reset outside NAS mode; nas_options.dat is
        // expected to survive that reset.
        File[] local = {new File(datas, "options.dat"), new File(datas, "file_events.dat"),
                new File(HanetFileManager.getTempDownloadDir(app), "downloads.dat")};
        File nas = new File(datas, "nas_options.dat");
        for (File f : local) {
            f.createNewFile();
        }
        nas.createNewFile();
        SettingManager.setKtvId(app, "K1");
        // Command 14 checks the KTV id as command 9 does.
        assertEquals("The KTV ID does not match this box.", decode(ask("14|K2,0900"), "60:"));
        // The matching reset gives no answer; the ask that follows is what the checks wait on.
        tablet.send(99, "14|K1,0900");
        assertEquals("99:3|true", ask("3|true"));
        for (File f : local) {
            assertFalse(f.getName(), f.exists());
        }
        assertTrue(nas.exists());
        assertEquals("The system has been reset.", ShadowToast.getTextOfLatestToast());

        SettingManager.setEnableNas(app, true);
        // With NAS mode on, the same reset sent with only the KTV id also removes the NAS options
        // file.
        tablet.send(99, "14|K1");
        assertEquals("99:3|true", ask("3|true"));
        assertFalse(nas.exists());
    }

    @Test
    public void commandsAreIgnoredWhileTheStorageReportIsPending() throws Exception {
        ThreadPoolExecutor pool = DBExecutorSupplier.getInstance().forBackgroundTasks();
        CountDownLatch busy = new CountDownLatch(1);
        // Queues one latch-blocked task per maximum worker so that no worker is free while the
        // report is pending.
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
            pool.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        tablet.send(99, "6"); // the report waits for a free worker
        tablet.send(99, "3|false");
        // A second of silence plus the unchanged setting shows the command was not applied while
        // the report waited.
        assertNull(next(1000));
        assertTrue(SettingManager.getAutoNextSong(app));
        // Frees the workers so the pending report can run.
        busy.countDown();
        assertTrue(next().startsWith("99:6|"));
        assertEquals("99:3|false", ask("3|false"));
    }

    @Test
    public void commandsThatLeaveTheKaraokeScreen() throws Exception {
        // The delete command's payload is a gzip-compressed, Base64-encoded JSON array holding one
        // song.
        tablet.send(99, "10|" + compress("[{\"id\":\"s1\",\"name\":\"Song 1\"}]"));
        Intent delete = nextScreen();
        assertEquals(DeleteActivity.class.getName(), delete.getComponent().getClassName());
        // The list handed to the delete screen holds that one entry.
        assertEquals(1, ((ArrayList<?>) delete.getSerializableExtra("list_data_delete")).size());

        // Turning NAS on stores the NAS address and restarts through the splash screen.
        assertEquals("99:8|true", ask("8|true"));
        assertEquals("127.0.0.250", SettingManager.getIPNas(app));
        assertEquals(SplashActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("99:8|false", ask("8|false"));
        assertEquals("", SettingManager.getIPNas(app));
        // Takes the splash intent opened by "8|false" off the queue, so the check below sees the
        // one caused by 210.
        nextScreen();

        tablet.send(99, "210|true|tablet1");
        assertEquals(SplashActivity.class.getName(), nextScreen().getComponent().getClassName());
        // getEnableMallMode takes no context, unlike the other settings read here.
        assertTrue(SettingManager.getEnableMallMode());
        assertTrue(SettingManager.getEnableNas(app));
    }

    // Sends a settings text (id 99) and returns the box's next frame.
    private String ask(String text) throws Exception {
        tablet.send(99, text);
        return next();
    }

    private String next() throws Exception {
        // Five seconds, after which the assertion reports the missing answer.
        String frame = next(5000);
        assertNotNull("no answer from the box", frame);
        return frame;
    }

    // The link's callbacks are posted to the main thread, so its looper runs while waiting.
    private String next(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String frame;
        // The client is polled before the deadline is checked, so even a zero timeout polls once;
        // on timeout frame stays null, which the one-second silence check relies on.
        while ((frame = tablet.nextFrame(20)) == null && System.currentTimeMillis() < end) {
            // Runs what the link posted to the main looper so that its answer can be sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return frame;
    }

    private Intent nextScreen() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no screen opened", intent);
        return intent;
    }

    private static String decode(String frame, String prefix) {
        // The frame is the failure message, so a wrong prefix shows what did arrive.
        assertTrue(frame, frame.startsWith(prefix));
        return new String(Base64.getDecoder().decode(frame.substring(prefix.length())), StandardCharsets.UTF_8);
    }

    private static String compress(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer; reading the bytes before close would give a
        // truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
