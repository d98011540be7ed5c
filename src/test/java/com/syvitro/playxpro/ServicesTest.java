/*
 * Starts the box's background services and checks what they do from the outside. It checks the
 * manager service's mount and unmount broadcasts and their effect on the karaoke screen and the
 * settings, and the file server on port 8787 with its routes, redirects and refusals. It also
 * checks room control in mall mode on port 8686 and the wake lock passed from MyWakefulReceiver to
 * MyIntentService. sent waits for a matching broadcast, while get and post reduce each HTTP
 * exchange to a string for a single assertion. closeKaraokeScreen resets the HDD scan flag, so the
 * manager service in the next test scans again.
 */
package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.syvitro.playxpro.dataMng.SettingFromTabManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.server.HanetHttpServerService;
import com.syvitro.playxpro.server.MyWakefulReceiver;
import com.syvitro.playxpro.service.HanetManagerService;
import com.syvitro.playxpro.service.MyIntentService;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.stubs.TabletClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The background services: mount events on the karaoke screen, the file server, room control, the wake receiver. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Prefix for the action strings that the manager service builds and broadcasts.
     */
    private final String pkg = app.getPackageName();
    private ActivityController<KaraokeActivity> screen;

    @After
    public void closeKaraokeScreen() {
        BoxSystem.tearDown();
        // the next test's manager service scans again
        TotalDataManager.getInstance().setIsFindHDDDone(false);
    }

    // the manager's broadcast of the given event for the given path
    private Intent sent(String event, File path) throws InterruptedException {
        // Waits for a broadcast whose "action" extra is the package plus event and whose "path"
        // extra equals the given path.
        return BoxSystem.awaitBroadcast(intent -> (pkg + event).equals(intent.getStringExtra("action"))
                && path.getPath().equals(intent.getStringExtra("path")));
    }

    @Test
    public void usbDrivesBesidesTheHddReachTheKaraokeScreen() throws Exception {
        BoxSystem.setUp();
        SettingManager.setKtvId(app, "KTV-TEST");
        SettingManager.setEnableNas(app, true);
        // NAS is enabled with the IP address that SettingFromTabManager reports before the manager
        // service starts.
        SettingManager.setIPNas(app, SettingFromTabManager.getNasIpAddress());
        BoxSystem.start(HanetManagerService.class, new Intent(pkg + ".action.ACTION_START_CHECK_HDD"));
        screen = BoxSystem.open(KaraokeActivity.class, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The HDD is reported first; the USB drives come after it.
        sent(".action.ACTION_MOUNT_HDD", BoxSystem.usbDisk());
        File sticks = new File(System.getProperty("java.io.tmpdir"), "sticks");
        File usb1 = new File(sticks, "usb1");
        File usb10 = new File(sticks, "usb10");
        // The "key" directory on usb10 is what makes it the key drive.
        new File(usb10, "key").mkdirs();
        // a song of another drive, banned while no key is plugged in
        SongObject banned = new SongObject();
        banned.setVideoPath(new File(usb10, "song.mp4").getPath());
        // A queued song whose video is on usb10, so it depends on that drive.
        TotalDataManager.getInstance().getListSelectedSongs().add(banned);

        // the key drive is reported at its mount point, and the tablet may import now
        BoxSystem.mount(usb10);
        // The mount broadcast says that banned songs are affected.
        assertTrue(sent(".action.ACTION_MOUNT_EXTERNAL_STORAGE", usb10).getBooleanExtra("banned_song", false));
        shadowOf(getMainLooper()).idle();
        assertEquals("USB drive connected.", ShadowToast.getTextOfLatestToast());
        try (TabletClient tablet = new TabletClient("127.0.0.1", 1989)) {
            // A tablet command over the control port; afterwards the box is expected to open
            // ImportMusicActivity.
            tablet.send(99, "12|0");
            StartTest.await(() -> {
                // peek leaves the started intent in the queue, so polling does not consume it.
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ImportMusicActivity.class.getName());
            });
        }

        // usb1 is no prefix of usb10: the key stays
        BoxSystem.mount(usb1);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb1)));
        // The default is true, so a missing extra fails the check as well as a true one.
        assertFalse(sent(".action.ACTION_UNMOUNT_EXTERNAL_STORAGE", usb1).getBooleanExtra("banned_song", true));
        assertTrue(TotalDataManager.getInstance().getListSelectedSongs().contains(banned));

        // the key leaves: so does the banned song
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb10)));
        assertTrue(sent(".action.ACTION_UNMOUNT_EXTERNAL_STORAGE", usb10).getBooleanExtra("banned_song", false));
        shadowOf(getMainLooper()).idle();
        assertEquals("USB drive disconnected.", ShadowToast.getTextOfLatestToast());
        assertFalse(TotalDataManager.getInstance().getListSelectedSongs().contains(banned));
        // Removing the key drive clears the stored key directory and turns the active USB flag
        // off.
        assertEquals("", SettingManager.getKeyDirectory(app));
        assertFalse(SettingManager.getActiveUsb(app));
    }

    @Test
    public void fileServerRoutes() throws Exception {
        BoxSystem.setUp();
        // The directory that the server is given as root_path.
        File root = new File(System.getProperty("java.io.tmpdir"), "hdd8787");
        write(new File(root, "datas/karaoke.cblite"), "store");
        write(new File(root, "auto_sync/s1.mp4"), "song");
        write(new File(root, "song_images/s1.png"), "png");
        // A file next to the root, not inside it, which is the target of the path traversal
        // request.
        write(new File(root.getParentFile(), "outside.png"), "outside");
        ServiceController<HanetHttpServerService> server = Robolectric.buildService(HanetHttpServerService.class,
                new Intent(pkg + ".action.START_SERVER").putExtra("root_path", root.getPath())).create().startCommand(0, 1);

        assertEquals("200 store", get("/datas/karaoke.cblite"));
        assertEquals("404", get("/datas/missing.cblite").substring(0, 3));
        assertEquals("200 song", get("/auto_sync/s1.mp4"));
        assertEquals("200 png", get("/song_images/s1.png"));
        // A missing song image is redirected with a 301 to the vendor server's imgfile path,
        // keeping the file name.
        assertEquals("301 " + BoxSystem.setUp().url() + "imgfile/s2.png", get("/song_images/s2.png"));
        assertEquals("301 " + BoxSystem.setUp().url() + "img_singers/a.jpg", get("/singer_images/a.jpg"));
        // the image CDN holds the catalogue's image of S001
        assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:8787/song_images/S001.png").openConnection()).getResponseCode());
        // A path that climbs out of the root gets a 404 instead of the outside file.
        assertEquals("404", get("/song_images/../../outside.png").substring(0, 3));
        assertEquals("404", get("/other/x.zip").substring(0, 3));
        server.destroy();
    }

    @Test
    public void roomControlInMallMode() throws Exception {
        BoxSystem.setUp();
        // commit writes the flag before the screen opens and reads it.
        app.getSharedPreferences("hanet_settings", 0).edit().putBoolean("enable_mall_mode", true).commit();
        screen = BoxSystem.open(KaraokeActivity.class, null);
        // One paid minute is accepted, and the screen then counts money in the machine.
        assertEquals("{\"status_code\":\"200\",\"message\":\"Tăng thêm 1 phút\"}", post("adjust_time", "{\"serial_no\":\"" + BoxSystem.SERIAL + "\",\"minutes\":\"1\"}"));
        shadowOf(getMainLooper()).idle();
        assertEquals("+1 min of room time.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isMoneyinMachine);
        // A wrong serial gets status_code 400 in the JSON body.
        assertEquals("{\"status_code\":\"400\",\"message\":\"serial không đúng \"}", post("adjust_time", "{\"serial_no\":\"OTHER\",\"minutes\":\"30\"}"));
        // Empty minutes still get status_code 200, but with a message of its own and no time
        // added.
        assertEquals("{\"status_code\":\"200\",\"message\":\"Vui lòng nhập số phút\"}", post("adjust_time", "{\"serial_no\":\"" + BoxSystem.SERIAL + "\",\"minutes\":\"\"}"));
        assertEquals("{\"status_code\":\"200\"}", post("status_rom", null));

        // the paid time runs out: the room stops
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("The room is stopped.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isMoneyinMachine);

        // the POS stops the room: the queue goes
        post("adjust_time", "{\"serial_no\":\"" + BoxSystem.SERIAL + "\",\"minutes\":\"5\"}");
        TotalDataManager.getInstance().getListSelectedSongs().add(new SongObject());
        assertEquals("{\"status_code\":\"200\",\"message\":\"Đã tạm dừng box: " + BoxSystem.SERIAL + "\"}",
                post("stop_rom", "{\"serial_no\":\"" + BoxSystem.SERIAL + "\",\"cmd_code\":\"1\"}"));
        shadowOf(getMainLooper()).idle();
        assertTrue(TotalDataManager.getInstance().getListSelectedSongs().isEmpty());
        assertFalse(screen.get().isMoneyinMachine);
    }

    @Test
    public void wakeReceiverTakesTheLockAndTheServiceReleasesIt() throws Exception {
        // An explicit broadcast to the receiver class, which takes a wake lock and starts a
        // service.
        app.sendBroadcast(new Intent().setClassName(app, MyWakefulReceiver.class.getName()));
        shadowOf(getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The service is started with the intent the receiver queued, and the lock is released
        // once its work is done.
        BoxSystem.start(MyIntentService.class, shadowOf(app).getNextStartedService());
        StartTest.await(() -> !lock.isHeld());
    }

    // "code body" of a GET on the file server, "code location" for a redirect
    private static String get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8787" + path).openConnection();
        // Redirects are not followed here, so the 301 and its Location header can be returned.
        http.setInstanceFollowRedirects(false);
        int code = http.getResponseCode();
        if (code == 301) {
            return code + " " + http.getHeaderField("Location");
        }
        // For any status other than 200 the body is read from the error stream.
        try (InputStream in = code == 200 ? http.getInputStream() : http.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // room control as the RainBow POS calls it: a JSON body, or a GET
    private static String post(String route, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8686/api/karaoke/" + route).openConnection();
        if (json != null) {
            // setDoOutput makes HttpURLConnection send a POST with the JSON; with no JSON it sends
            // a GET.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on HTTP error codes, so even the refused serial must come back
        // with a success status, carrying its code only in the JSON.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent directories first, so a nested path such as datas/karaoke.cblite can
        // be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
