/*
 * Exercises several separate parts of the box app under Robolectric and checks what can be seen
 * from outside: the next activity or service the application was asked to start, settings read
 * back from SettingManager, text on views, lines written to the root shell log, and bytes served
 * by local HTTP servers. Most tests start the shared box environment with BoxSystem.setUp, and end
 * calls BoxSystem.tearDown after each test. The helpers press and nextScreen are the common path.
 * press sends key pairs to an activity. nextScreen takes the oldest recorded activity start off
 * the shadow application's queue, so each start can be read only once.
 */
package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.object.FileObject;
import com.syvitro.playxpro.presenter.AppManagerPresenter;
import com.syvitro.playxpro.presenter.FileManagerPresenter;
import com.syvitro.playxpro.settings.SGLog;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.ssl.KaraokeHttpsTrustManager;
import com.syvitro.playxpro.ssl.SoundCloudOkHttpDataSourceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/** Settings screens, pre-install, app tiles, first setup, SGLog frames and the TLS 1.2 data source. */
@RunWith(RobolectricTestRunner.class)
public class OtherPartsTest {
    /**
     * The Robolectric application: it supplies strings and settings, and its shadow records the
     * activities and services that were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, including those that never called BoxSystem.setUp.
     */
    @After
    public void end() {
        BoxSystem.tearDown();
    }

    /**
     * Each key is sent as a DOWN followed by an UP, in the order given, so a handler that acts on
     * either edge sees a whole press.
     */
    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /**
     * Returns null when nothing was started since the last call, which the tests use to show that
     * a key opened no screen.
     */
    private Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theChosenSettingsScreenOpensAndOkSwitchesItsSetting() throws Exception {
        BoxSystem.setUp();
        SettingActivity list = BoxSystem.open(SettingActivity.class, null).get();
        // from the first row, one down and one past the end: the last row stays chosen
        press(list, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        // ENTER on the chosen row launches the score settings screen, and the list does not finish
        // itself when it does so.
        Intent opened = nextScreen();
        assertEquals(SettingScoreActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(list.isFinishing());

        // The flag is read before the toggle, so the check passes whatever value defaults or
        // earlier tests left behind.
        boolean score = SettingManager.getScoreEnable(app);
        // The intent the list produced is reused, so the score screen starts exactly as it was
        // launched.
        SettingScoreActivity screen = BoxSystem.open(SettingScoreActivity.class, opened).get();
        press(screen, KeyEvent.KEYCODE_ENTER);
        assertEquals(!score, SettingManager.getScoreEnable(app));
        TextView state = screen.findViewById(R.id.tv_setting_state);
        // The label shows the new value: if score was true, the setting is now off and the text
        // ends with title_off.
        assertTrue(state.getText().toString().endsWith(app.getString(score ? R.string.title_off : R.string.title_on)));

        // the hotspot screen: SDK 35 has no setWifiApEnabled, so the screen says it stays as it was
        SettingOnOffHotspotActivity hotspot = BoxSystem.open(SettingOnOffHotspotActivity.class, null).get();
        TextView hotspotState = hotspot.findViewById(R.id.tv_setting_state);
        // The state is polled rather than read once, because it may be filled in after open
        // returns.
        StartTest.await(() -> hotspotState.getText().toString().contains(app.getString(R.string.info_hotspot_not_switched)));
        // MENU on the hotspot screen opens the name editor, which is told which name to edit
        // through the int extra "t".
        press(hotspot, KeyEvent.KEYCODE_MENU);
        assertEquals(EditDeviceNameActivity.TYPE_HOTSPOT, nextScreen().getIntExtra("t", 0));
        SettingOnOffNASActivity nas = BoxSystem.open(SettingOnOffNASActivity.class, null).get();
        // On the NAS screen it is ENTER, not MENU, that opens the same editor with TYPE_NAS.
        press(nas, KeyEvent.KEYCODE_ENTER);
        assertEquals(EditDeviceNameActivity.TYPE_NAS, nextScreen().getIntExtra("t", 0));
    }

    @Test
    public void preInstallInstallsEachBundledAppThroughTheRootShellAndRestarts() throws Exception {
        // Clearing the flag makes the screen do the install rather than skip it; the assertion
        // after the reboot shows that the screen sets the flag again.
        SettingManager.setCheckUpdateV1091(app, false);
        PreInstallActivity screen = BoxSystem.open(PreInstallActivity.class, null).get();
        // Advances the main looper clock by three seconds so that delayed steps posted by the
        // screen get to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView info = screen.findViewById(R.id.tv_info);
        StartTest.await(() -> info.getText().toString().contains(app.getString(R.string.info_restart_box)));
        // The info text lists each bundled app's name followed by a newline.
        assertTrue(info.getText().toString().contains("FileBrowser\nMediaPlayer\n"));
        // the reboot follows the message, asked on the UI thread
        StartTest.await(() -> suLog().contains("pm install -r '" + app.getCacheDir() + "/MediaPlayer.apk'\nreboot"));
        // the HDD watch stops before the box goes down
        assertEquals(app.getPackageName() + ".action.ACTION_STOP_CHECK_HDD", shadowOf(app).getNextStartedService().getAction());
        // installed once: the splash skips it from now on
        assertTrue(SettingManager.getCheckUpdateV1091(app));
        // No activity follows the install, because the box reboots instead.
        assertNull(nextScreen());
    }

    @Test
    public void anAppTileOpensItsAppOrItsDetails() throws Exception {
        BoxSystem.setUp();
        TotalDataManager data = TotalDataManager.getInstance();
        data.setListGenreObjects(new ArrayList<>());
        // The first tile launches its own package directly; the second, one step to the RIGHT,
        // opens DetailAppActivity and becomes the current app in TotalDataManager.
        data.setListAppObjects(new ArrayList<>(Arrays.asList(new AppObject(41, "com.android.settings", "Settings"),
                new AppObject(40, "com.example.mediaplayer", "Media Player"))));
        ActivityController<KaraokeActivity> controller = BoxSystem.open(KaraokeActivity.class, null);
        try {
            KaraokeActivity screen = controller.get();
            // no genres: UP from the first song reaches the app tiles
            press(screen, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
            assertEquals("com.android.settings", nextScreen().getComponent().getPackageName());
            press(screen, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
            assertEquals(DetailAppActivity.class.getName(), nextScreen().getComponent().getClassName());
            assertEquals("com.example.mediaplayer", data.getCurrentAppObject().getPackageName());
        } finally {
            // Runs in finally so the screen's lifecycle is closed even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    // The README's example: card controls bound to their objects, each card printed.
    @Test
    public void theCardControlsBindTheirObjects() {
        DBFragmentActivity screen = BoxSystem.open(DBFragmentActivity.class, null).get();
        // Both presenters are given the activity; the app presenter also gets the default small
        // icon that the first card is expected to show.
        ArrayObjectAdapter apps = new ArrayObjectAdapter(new AppManagerPresenter(screen, null, R.drawable.ic_app_default_small));
        apps.add(new AppObject(41, "com.android.settings", "Settings"));
        // The second app card is expected to print "(hidden)", meaning the presenter leaves its
        // root layout not visible for this object.
        apps.add(new AppObject(41, "jerry.com.nanohttp", "NanoHTTP"));
        ArrayObjectAdapter files = new ArrayObjectAdapter(new FileManagerPresenter(screen, null));
        // Each file object is matched to the icon at the same position in the expected list, from
        // the folder icon through to the plain file icon.
        files.addAll(0, Arrays.asList(new FileObject("Music", 115), new FileObject("song.mp4", 117),
                new FileObject("beat.mp3", 116), new FileObject("notes.txt", 0)));
        List<String> cards = new ArrayList<>();
        for (ArrayObjectAdapter adapter : Arrays.asList(apps, files)) {
            for (int i = 0; i < adapter.size(); i++) {
                Presenter presenter = adapter.getPresenter(adapter.get(i));
                // The view holder is created with no parent, so the card is built and bound
                // outside any row.
                Presenter.ViewHolder card = presenter.onCreateViewHolder(null);
                presenter.onBindViewHolder(card, adapter.get(i));
                TextView name = card.view.findViewById(R.id.tv_title_app);
                ImageView icon = card.view.findViewById(R.id.img_small);
                // A card records "(hidden)" when layout_root is not visible; otherwise it records
                // its title plus the resource entry name its icon was created from, for example
                // "Settings ic_app_default_small".
                cards.add(card.view.findViewById(R.id.layout_root).getVisibility() != View.VISIBLE ? "(hidden)"
                        : name.getText() + " " + app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
            }
        }
        System.out.println(String.join("\n", cards));
        assertEquals(Arrays.asList("Settings ic_app_default_small", "(hidden)", "Music ic_folder", "song.mp4 ic_video_file",
                "beat.mp3 ic_audio_file", "notes.txt ic_file_normal"), cards);
    }

    @Test
    public void firstSetupGoesOnFromTheNetworkToTheHelpAndBack() {
        // A start_from of 20 is what the network screen treats as first setup, and it passes the
        // value on unchanged.
        NetworkManagerActivity network = BoxSystem.open(NetworkManagerActivity.class, new Intent(app, NetworkManagerActivity.class).putExtra("start_from", 20)).get();
        press(network, KeyEvent.KEYCODE_ENTER);
        Intent help = nextScreen();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(20, help.getIntExtra("start_from", 0));
        press(BoxSystem.open(HelpActivity.class, help).get(), KeyEvent.KEYCODE_BACK);
        // BACK on the help screen returns to the network screen instead of simply closing.
        assertEquals(NetworkManagerActivity.class.getName(), nextScreen().getComponent().getClassName());
        // outside the first setup OK only closes the network screen
        NetworkManagerActivity alone = BoxSystem.open(NetworkManagerActivity.class, null).get();
        press(alone, KeyEvent.KEYCODE_ENTER);
        assertTrue(alone.isFinishing());
        // Nothing is started, so outside first setup ENTER leads nowhere else.
        assertNull(nextScreen());
    }

    @Test
    public void aFrameAtAnOffsetIsDecoded() {
        List<String> states = new ArrayList<>();
        SGLog.setTextChangeLis(states::add);
        byte[] buffer = new byte[20];
        // Every byte outside the 16-byte frame at offset 2 is 0x80, so a dump that read outside
        // the given range would decode differently.
        Arrays.fill(buffer, (byte) 0x80);
        Arrays.fill(buffer, 2, 18, (byte) 0);
        // Index 6 of the buffer is byte 4 of the frame; SGLogTest shows that byte 4 with its top
        // bit set decodes to ON.
        buffer[6] = (byte) 0x80;
        SGLog.dump(buffer, 2, 16);
        assertEquals("[ON]", states.toString());
    }

    @Test
    public void theDataSourceReadsARangeAndRefusesErrorsAndTheTrustManagerChecksChains() throws Exception {
        final String body = "0123456789";
        List<String> agents = new ArrayList<>();
        // Port 0 lets the server pick any free port, which is read back through getListeningPort.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                agents.add(session.getHeaders().get("user-agent"));
                String range = session.getHeaders().get("range");
                // Any other path, or a request with no Range header, gets a 404, which is what
                // makes the second open fail.
                if (!session.getUri().equals("/song") || range == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
                // A header such as "bytes=2-4" gives a start of 2 and an inclusive end of 4, so
                // the server returns body.substring(2, 5), which is "234".
                String[] ends = range.substring("bytes=".length()).split("-");
                return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "text/plain",
                        body.substring(Integer.parseInt(ends[0]), Integer.parseInt(ends[1]) + 1));
            }
        };
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort();
            // The factory is given the user agent that the server later records.
            DataSource source = new SoundCloudOkHttpDataSourceFactory("PlayX").createDataSource();
            // Position 2 and length 3 are sent as a byte range, and open returns the 3 bytes
            // available.
            assertEquals(3, source.open(new DataSpec.Builder().setUri(Uri.parse(base + "/song")).setPosition(2).setLength(3).build()));
            byte[] read = new byte[8];
            assertEquals(3, source.read(read, 0, 8));
            // Once the 3 bytes have been read, a further read reports the end of input as -1.
            assertEquals(-1, source.read(read, 3, 5));
            source.close();
            assertEquals("234", new String(read, 0, 3, "UTF-8"));
            assertEquals("PlayX", agents.get(0));
            // The 404 from /other comes out of open as an HttpDataSourceException.
            assertThrows(HttpDataSource.HttpDataSourceException.class,
                    () -> source.open(new DataSpec.Builder().setUri(Uri.parse(base + "/other")).setPosition(2).build()));
        } finally {
            server.stop();
        }
        // not a trust-all: an empty chain is refused by the platform's checks
        KaraokeHttpsTrustManager.trustAllHttps();
        assertThrows(Exception.class, () -> new KaraokeHttpsTrustManager().checkServerTrusted(new X509Certificate[0], "RSA"));
    }

    /**
     * Reads the whole log written by the root shell. The path comes from the SU_LOG environment
     * variable, or the /tmp default when it is unset. An IOException is wrapped as an unchecked
     * exception so the method can be called inside the lambda passed to await.
     */
    private static String suLog() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getenv().getOrDefault("SU_LOG", "/tmp/su-stub.log"))), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
