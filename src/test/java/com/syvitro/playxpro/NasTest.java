package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.SettingFromTabManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.hanetnas.HanetNasManager;
import com.syvitro.playxpro.hanetnas.handler.DownLoadDBHandler;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.stubs.NasServer;
import com.syvitro.utils.ApplicationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

/** NAS mode: the karaoke screen brings its song database in line with the NAS stand-in's, lists and plays NAS songs. */
@RunWith(RobolectricTestRunner.class)
public class NasTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File datas = new File(Environment.getExternalStorageDirectory(), "datas");
    private NasServer nas;
    private ActivityController<KaraokeActivity> screen;

    @Before
    public void nasMode() throws Exception {
        BoxSystem.setUp();
        nas = BoxSystem.nas();
        nas.requests.clear();
        new File(datas, "checks.dat").delete();
        new File(datas, "karaoke.cblite").delete();
        SettingManager.setEnableNas(app, true);
        SettingManager.setIPNas(app, SettingFromTabManager.getNasIpAddress());
    }

    @After
    public void closeKaraokeScreen() {
        BoxSystem.tearDown();
    }

    @Test
    public void theNasDatabaseIsCopiedKeptAndRestored() throws Exception {
        // a new database: downloaded, checked and kept as checks.dat
        screen = BoxSystem.open(KaraokeActivity.class, null);
        StartTest.await(() -> new File(datas, "checks.dat").exists());
        String md5 = ApplicationUtils.getMD5Checksum(new File(datas, "checks.dat").getPath());
        // The deleted database forced exactly one download of the NAS's karaoke.cblite.
        assertEquals(1, Collections.frequency(nas.requests, "/data_nas/karaoke.cblite"));

        // the same md5: nothing is downloaded
        assertEquals(true, check());
        assertEquals(1, Collections.frequency(nas.requests, "/data_nas/karaoke.cblite"));

        // a download that does not match the NAS's md5: the kept copy comes back
        File json = new File(nas.root, "data_nas/karaoke.json");
        byte[] good = Files.readAllBytes(json.toPath());
        try {
            // An md5 no download can match makes the check answer false; the finally puts the real
            // md5 back because the NAS folder is shared with later tests.
            Files.write(json.toPath(), "{\"md5\":\"0123456789abcdef0123456789abcdef\"}".getBytes());
            assertEquals(false, check());
        } finally {
            Files.write(json.toPath(), good);
        }
        assertEquals(2, Collections.frequency(nas.requests, "/data_nas/karaoke.cblite"));
        // The database equals the kept checks.dat again: the mismatching download was replaced by
        // the kept copy.
        assertEquals(md5, ApplicationUtils.getMD5Checksum(new File(datas, "karaoke.cblite").getPath()));

        // a file fetched from the NAS reports how it ended
        String files = "http://" + SettingFromTabManager.getNasIpAddress() + ":8888/data_nas/";
        File images = Files.createTempDirectory("images").toFile();
        LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<>();
        // karaoke.json exists on the NAS and none.png does not, so the callbacks give true then
        // false; each is awaited before the next starts, which fixes their order in the queue.
        DownLoadDBHandler.getInstance().downloadKaiListeningImage(files + "karaoke.json", images.getPath(), "a.png", done::add);
        StartTest.await(() -> done.size() == 1);
        DownLoadDBHandler.getInstance().downloadKaiListeningImage(files + "none.png", images.getPath(), "b.png", done::add);
        StartTest.await(() -> done.size() == 2);
        assertEquals(Arrays.asList(true, false), new ArrayList<>(done));
        assertTrue(new File(images, "a.png").isFile());
    }

    @Test
    public void nasSongsArePagedIntoTheStoreAndPlayFromTheNas() throws Exception {
        // a NAS of a KTV the vendor's registry does not hold, so the box is registered nowhere
        File properties = new File(nas.root, "nas.properties");
        // BoxSystem writes NAS files only when they are missing, so the changed nas.properties
        // would outlive this test unless the finally writes these bytes back.
        byte[] own = Files.readAllBytes(properties.toPath());
        Files.write(properties.toPath(), "serial=NAS-0001\nktv=KTV-NAS-TEST\n".getBytes());
        SettingManager.setKtvId(app, "KTV-NAS-TEST");
        TotalDataManager.getInstance().setOptionNasObject(new OptionIndexObject());
        try {
            screen = BoxSystem.open(KaraokeActivity.class, null);
            // the NAS's database has songs 1 and 2; its list adds song 3
            StartTest.await(() -> new CouchBaseManager(app, CouchBaseManager.getRootPath(app)).getDataWithId(-1, "nas-3") != null);
        } finally {
            Files.write(properties.toPath(), own);
        }
        // Song 3 reached the store through the NAS's song list, not its database.
        assertTrue(nas.requests.contains("/karaoke/song/listFromLastUpdate"));

        // Enter on the karaoke screen plays the selected song, which the box must ask the NAS for.
        screen.get().onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        StartTest.await(() -> nas.requests.contains("/get_song_play"));
    }

    @Test
    public void aNasOfAnotherKtvStartsNoSession() throws Exception {
        // Differs from KTV001, the KTV that nas.properties names.
        SettingManager.setKtvId(app, "KTV-OTHER");
        screen = BoxSystem.open(KaraokeActivity.class, null);
        StartTest.await(() -> new File(datas, "checks.dat").exists());
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.get().checkFailKTVNasAndBox(false));
        assertTrue(BoxSystem.setUp().tracking.stream().anyMatch(report -> report.startsWith("/pxo/device/tracking")));
        // Half a second for a song-list request that must never come; only its absence is checked.
        Thread.sleep(500);
        assertFalse(nas.requests.contains("/karaoke/song/listFromLastUpdate"));

        // a session that a pairing started ends with the screen all the same
        HanetNasManager pairing = HanetNasManager.getInstance(screen.get(), screen.get().mNasHandler);
        pairing.startSession(null);
        screen.pause().stop().destroy();
        screen = null;
        HanetNasManager next = HanetNasManager.getInstance(app, new Handler(getMainLooper()));
        next.stopSession();
        // A new instance after the screen is destroyed shows the screen's end released the
        // pairing's manager.
        assertNotSame(pairing, next);
    }

    // DownLoadDBHandler's answer for the current NAS
    private Object check() throws Exception {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<>();
        // Passes the screen as the context; the callback's single answer is awaited and returned.
        DownLoadDBHandler.getInstance().checkDownloadDBInNas(screen.get(), result::add);
        StartTest.await(() -> !result.isEmpty());
        Object answer = result.poll();
        assertNotNull(answer);
        return answer;
    }
}
