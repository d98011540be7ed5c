package com.syvitro.playxpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.speech.SpeechRecognizer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.VoiceSearchManager;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.utils.ApplicationUtils;

import com.syvitro.stubs.NasServer;
import com.syvitro.stubs.PosServer;
import com.syvitro.stubs.SyncDaemon;
import com.syvitro.stubs.VendorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.net.InetAddress;
import java.nio.file.Files;

/** Plays the box's own system for runs and tests: its network on loopback and the stand-ins it talks to. */
public final class BoxSystem {
    // the box's serial: stubs/test/data/vendor.json holds its settings
    public static final String SERIAL = "PXB0000000001";
    private static VendorServer vendor;
    private static NasServer nas;
    private static SyncDaemon daemon;
    private static PosServer pos;
    private static final List<ComponentController<?, ?>> started = new ArrayList<>();
    // the folder of the box's disks: a new one for each test run; the start command keeps its own in target/ (AppRunner)
    private static final File BOX = newFolder();

    private BoxSystem() {
    }

    public static synchronized VendorServer setUp() throws Exception {
        if (vendor == null) {
            vendor = new VendorServer();
            daemon = new SyncDaemon("BOX-SYNC-ID-0001");
            try {
                // the mall's POS at the box's subnet and mallMode.ip of vendor.json, on port 80
                pos = new PosServer("127.0.0.77");
            } catch (Exception e) {
                System.out.println("POS stand-in not started: " + e);
            }
        }
        if (nas == null) {
            nas = new NasServer(nasFolder());
        }
        ShadowBuild.setSerial(SERIAL);
        System.setProperty("playx.server.url", vendor.url());
        System.setProperty("sync.ktv.endpoint", vendor.url() + "pxo/KTV");
        // The box boots with eth0 down (the su stand-in's state file).
        new File(System.getProperty("java.io.tmpdir"), "su-stub.eth0").delete();

        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));

        // The box's own Settings app, which the bundled apps.dat's tile launches
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, launcher);

        // The local sync daemon's config.xml, where the sync service reads it.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "config.xml"))) {
            out.write(daemon.config().getBytes("UTF-8"));
        }

        // The song HDD on USB: a folder (app.usb) holding the datas folder, mounted as a removable volume.
        File usb = usbDisk();
        File datas = new File(usb, "datas");
        datas.mkdirs();
        write(new File(datas, "favorites.dat"), "[]");
        write(new File(datas, "file_events.dat"), "[]");
        write(new File(datas, "options.dat"), "{\"lastUpdateTime\":0,\"pageUpdate\":0,\"totalPage\":0,\"totalSong\":0,\"listIndex\":[]}");
        addVolume(usb);
        // its size for StatFs: 64 GB, half of it free
        ShadowStatFs.registerStats(usb, 16 << 20, 8 << 20, 8 << 20);

        // The HDD's song library: tiny stand-in files (song 2's beat is a file of its own) and their store documents.
        File songs = new File(usb, "songs");
        songs.mkdirs();
        CouchBaseManager store = new CouchBaseManager(app, usb.getPath());
        String[][] library = {{"0001", "Stand-in Song One", "1"}, {"0002", "Stand-in Song Two", "2"}, {"0003", "Stand-in Song Three", "3"}};
        for (String[] song : library) {
            write(new File(songs, song[0] + ".mp4"), "stand-in video " + song[0]);
            store.addDocument(new Gson().fromJson("{\"id\":\"" + song[0] + "\",\"fullName\":\"" + song[1] + "\",\"genreId\":\""
                    + song[2] + "\",\"fileDownload\":\"" + song[0] + ".mp4\"}", SongObject.class), false);
        }
        write(new File(songs, "0002.mp3"), "stand-in beat 0002");
        // Robolectric plays no media: a file that exists, or a stand-in's URL, plays for app.mediaSeconds (default 6).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = dataSource(source);
            boolean known = path.startsWith("http://127.0.0.") || new File(path.replaceFirst("^file://", "")).isFile();
            return known ? new ShadowMediaPlayer.MediaInfo(1000 * Integer.getInteger("app.mediaSeconds", 6), 0) : null;
        });
        return vendor;
    }

    // A folder plugged in as a USB disk: a removable volume, and the system's media-mounted broadcast.
    public static void mount(File folder) {
        folder.mkdirs();
        addVolume(folder);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(folder)));
    }

    private static void addVolume(File folder) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder(folder.getName(), folder, "USB disk", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).setIsEmulated(false).build());
    }

    public static NasServer nas() {
        return nas;
    }

    // The NAS's own folder (app.nas; the start command's is target/box-nas): three songs, a database made before the third, versions.
    private static File nasFolder() throws Exception {
        File root = new File(System.getProperty("app.nas", new File(BOX, "box-nas").getPath())).getAbsoluteFile();
        new File(root, "songs").mkdirs();
        // it belongs to KTV001 of stubs/test/data/vendor.json
        write(new File(root, "nas.properties"), "serial=NAS-0001\nktv=KTV001\n");
        StringBuilder songs = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            write(new File(root, "songs/nas-" + i + ".mp4"), "video " + i);
            songs.append(i > 1 ? "," : "").append("{\"id\":\"nas-").append(i).append("\",\"fullName\":\"NAS song ").append(i)
                    .append("\",\"genreId\":\"1\",\"fileDownload\":\"nas-").append(i).append(".mp4\",\"updated\":").append(1700000000 + i).append("}");
        }
        write(new File(root, "songs.json"), songs.append("]").toString());
        new File(root, "data_nas").mkdirs();
        new File(root, "youtube").mkdirs();
        write(new File(root, "data_nas/ytversion.txt"), "3");
        write(new File(root, "data_nas/scversion.txt"), "2");
        File db = new File(root, "data_nas/karaoke.cblite");
        if (!db.exists()) {
            // the NAS's song database, written by the box's own store from the catalogue
            File build = new File(root, "build");
            new File(build, "datas").mkdirs();
            CouchBaseManager store = new CouchBaseManager(RuntimeEnvironment.getApplication(), build.getPath());
            SongObject[] catalogue = new Gson().fromJson(songs.toString(), SongObject[].class);
            store.addDocument(catalogue[0], true);
            store.addDocument(catalogue[1], true);
            new File(build, "datas/karaoke.cblite").renameTo(db);
            write(new File(root, "data_nas/karaoke.json"), "{\"md5\":\"" + ApplicationUtils.getMD5Checksum(db.getPath()) + "\"}");
        }
        return root;
    }

    public static SyncDaemon syncDaemon() {
        return daemon;
    }

    public static PosServer pos() {
        return pos;
    }

    // The display gives each video view of the screen its surface.
    public static void giveSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // The speech service: while the app's recognizer listens, it hears the text.
    public static boolean hear(String text) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null || !VoiceSearchManager.getInstance().isIsListening()) {
            return false;
        }
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(recognizer).triggerOnResults(results);
        return true;
    }

    private static String dataSource(org.robolectric.shadows.util.DataSource source) {
        try {
            Field field = source.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The broadcasts the app sent so far: a copy, as the app's threads may be sending more meanwhile.
    public static List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>(Arrays.asList(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])));
        sent.removeIf(Objects::isNull);
        return sent;
    }

    // Waits for a broadcast the app sent that the predicate accepts, and gives the latest such one.
    public static Intent awaitBroadcast(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        StartTest.await(() -> {
            for (Intent intent : broadcasts()) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // A screen as the box opens it; tearDown ends it.
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        started.add(screen);
        return screen;
    }

    // A service as the box starts it; tearDown destroys it.
    public static <T extends Service> ServiceController<T> start(Class<T> cls, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        started.add(service);
        return service;
    }

    // Ends what a test opened and started, the newest first: its screens paused, stopped and destroyed (which ends
    // their sessions and frees their ports), its services destroyed.
    public static void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i) instanceof ServiceController) {
                ((ServiceController<?>) started.get(i)).destroy();
            } else if (!((ActivityController<?>) started.get(i)).get().isDestroyed()) {
                ((ActivityController<?>) started.get(i)).pause().stop().destroy();
            }
        }
        started.clear();
    }

    private static File newFolder() {
        try {
            return Files.createTempDirectory("box").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static File usbDisk() {
        return new File(System.getProperty("app.usb", new File(BOX, "box-usb").getPath())).getAbsoluteFile();
    }

    // Files the box's HDD came with; what the app wrote there since is kept.
    private static void write(File file, String text) throws Exception {
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes("UTF-8"));
            }
        }
    }
}
