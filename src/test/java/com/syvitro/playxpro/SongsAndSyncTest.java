/*
 * End-to-end Robolectric tests of how songs reach a box's store, run against the stub vendor
 * server, sync daemon and tablet client that BoxSystem supplies. Each test gets a fresh temporary
 * directory as its USB disk through the app.usb property. setUp and tearDown unmount the disk,
 * restore the vendor's catalogue folder and end the download session, so nothing carries over
 * between tests. Most tests call mountHdd before checking the store, because mounting is what lets
 * the screens and managers reach the disk. Screens are opened through open(), which records each
 * controller so a later step can destroy an earlier screen. The helpers count vendor requests or
 * broadcasts, or reduce stored data to a sorted list of catalogue ids, so the tests can poll with
 * StartTest.await.
 */
package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanerix.syncthingandroid.object.ListKtvDeviceObject;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.quanerix.syncthingandroid.webservice.RestApi;
import com.syvitro.playxpro.anylistic.AnylisticSqliteDAO;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.dataMng.UpNextOnlineManager;
import com.syvitro.playxpro.download.DBDownloadSongManager;
import com.syvitro.playxpro.object.DeleteObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.service.HanetManagerService;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.suggest.ISuggestConstants;
import com.syvitro.playxpro.suggest.SuggestManager;
import com.syvitro.playxpro.suggest.SuggestObject;
import com.syvitro.playxpro.videoview.HanetNormalVideoView;
import com.syvitro.stubs.SyncDaemon;
import com.syvitro.stubs.TabletClient;
import com.syvitro.stubs.VendorServer;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** Songs reaching the store: download from the vendor, sync-folder import, suggestions, the delete screen. */
@RunWith(RobolectricTestRunner.class)
public class SongsAndSyncTest {
    /**
     * The path is relative to the working directory. Tests that point vendor.songs.folder at their
     * own temporary catalogue rely on tearDown setting it back to this one.
     */
    private static final File CATALOGUE = new File("stubs/test/catalogue");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open() creates, in opening order, so a test can reach an earlier
     * screen by index, as screens.get(0) does.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private VendorServer vendor;
    private File usb;

    @Before
    public void setUp() throws Exception {
        // a disk of its own, so songs and data files of other tests are not on it
        usb = Files.createTempDirectory("box-usb").toFile();
        // The property is set before the previous disk is unmounted and before BoxSystem.setUp
        // runs.
        System.setProperty("app.usb", usb.getPath());
        TotalDataManager.getInstance().unmountHDD(app); // the disk of the test before is gone
        // BoxSystem.setUp hands back the vendor stub whose catalogue folder, finished sessions and
        // request log the tests read and change.
        vendor = BoxSystem.setUp();
        vendor.songs.folder = CATALOGUE;
        // Cleared so that finished.values().iterator().next() in the download test sees only this
        // test's session.
        vendor.songs.finished.clear();
        // A fixed KTV id for every test. The pairing test blanks it so the pairing can supply one.
        SettingManager.setKtvId(app, "K1");
    }

    // the box of the KTV that downloads its songs
    private void downloadingBox() {
        // Both flags are set before any screen opens, because the tests that expect downloads open
        // KaraokeActivity right after this call.
        SettingManager.setAllowSync(app, true);
        SettingManager.setMasterBox(app, true);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.usb");
        vendor.songs.folder = CATALOGUE;
        // The disk is unmounted and the download session ended before BoxSystem is torn down. The
        // session end keeps a pending page retry from firing in the next test.
        TotalDataManager.getInstance().unmountHDD(app);
        DBDownloadSongManager.getInstance(app, new Handler()).endSession();
        BoxSystem.tearDown();
    }

    @Test
    public void theMasterBoxDownloadsTheCatalogueLastPageFirstIntoTheStoreAndTheList() throws Exception {
        downloadingBox();
        KaraokeActivity screen = open(KaraokeActivity.class, null);
        mountHdd();
        CouchBaseManager store = new CouchBaseManager(app, usb.getPath());
        // 12 songs, 10 a page: page 2 comes first
        StartTest.await(() -> ids(store).size() == 2);
        assertEquals(Arrays.asList("S011", "S012"), ids(store));
        assertTrue(new File(HanetFileManager.getFolderAutoSync(app), "song12.mp4").isFile());
        // One download broadcast tagged 82 marks the end of the first batch. The test waits for it
        // before moving the clock.
        StartTest.await(() -> downloadBroadcasts() == 1);
        // the next page a minute later
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The list view's count must match what the store returns, not only the store's size, so
        // the screen is shown to have been refreshed too.
        StartTest.await(() -> ids(store).size() == 12
                && ((ListView) screen.findViewById(R.id.lv_songs)).getCount() == store.getNewestDatas(-1, 100).size());
        // The vendor records the 12 finished songs under one session entry, and the download queue
        // is empty afterwards.
        assertEquals(12, vendor.songs.finished.values().iterator().next().size());
        assertEquals(Collections.emptyList(), TotalDataManager.getInstance().getListDownloadObjects());
    }

    @Test
    public void aFailingDownloadIsTriedSixTimesThenCountedAsAnErrorAndTheBatchEnds() throws Exception {
        File catalogue = Files.createTempDirectory("catalogue").toFile();
        IOUtils.writeString(catalogue.getPath(), "catalogue.json",
                "{\"lastUpdate\":5,\"songs\":[{\"id\":\"X1\",\"fileDownload\":\"gone.mp4\",\"md5\":\"0f\"}]}");
        vendor.songs.folder = catalogue;
        downloadingBox();
        open(KaraokeActivity.class, null);
        mountHdd();
        StartTest.await(() -> downloadBroadcasts() == 1);
        // The same file path is requested exactly six times before the batch's one broadcast.
        assertEquals(6, Collections.frequency(vendor.requests, "/songfiles/gone.mp4"));
        String pending = IOUtils.readString(HanetFileManager.getTempDownloadDir(app), "downloads.dat");
        // The pending list in downloads.dat keeps the song with an error count of 1, so six failed
        // attempts count as one error.
        assertEquals(1, new Gson().fromJson(pending, SongObject[].class)[0].getNumberError());
    }

    @Test
    public void aPageTheServerFailsIsAskedForAgainTwoMinutesLaterUntilTheSessionEnds() throws Exception {
        File catalogue = Files.createTempDirectory("catalogue").toFile();
        // a record without its file name: the server's page fails
        IOUtils.writeString(catalogue.getPath(), "catalogue.json", "{\"lastUpdate\":5,\"songs\":[{\"id\":\"X1\"}]}");
        vendor.songs.folder = catalogue;
        downloadingBox();
        open(KaraokeActivity.class, null);
        mountHdd();
        // Each round of asking costs two requests to the same path, the page total and then the
        // page, so a retry shows up as asked + 2.
        StartTest.await(() -> pages() >= 2); // the page total, then the page
        long asked = pages();
        // The sleep lets the failed reply come back from the stub server on another thread, and
        // idle() then runs whatever it posted before the clock is moved two minutes.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        StartTest.await(() -> pages() == asked + 2);

        // an ended session leaves no timer behind
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // After the session ends, another two minutes of looper time must bring no new requests.
        DBDownloadSongManager.getInstance(app, new Handler()).endSession();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(asked + 2, pages());
    }

    private long pages() {
        // Counts exact matches, so only requests logged as this bare path count.
        return Collections.frequency(vendor.requests, "/karaoke/song/listFromLastUpdate");
    }

    @Test
    public void aSongAlreadyQueuedIsNotQueuedAgain() {
        DBDownloadSongManager manager = DBDownloadSongManager.getInstance(app, new Handler());
        assertTrue(manager.addDownloadObject(song("S001")));
        // The ids differ only in letter case, and the second add returns false, so queued songs
        // are matched without regard to case.
        assertFalse(manager.addDownloadObject(song("s001")));
    }

    @Test
    public void syncedFilesAreImportedAndDeletedOnesDroppedAlsoByTheNextKaraokeScreen() throws Exception {
        File sync = new File(usb, "auto_sync");
        sync.mkdirs();
        // The events file says song02.mp4 was created and song01.mp4 was deleted. S001 is stored
        // before the screen opens, so the first screen must import S002 and drop S001.
        Files.copy(new File(CATALOGUE, "song02.mp4").toPath(), new File(sync, "song02.mp4").toPath());
        IOUtils.writeString(new File(usb, "datas").getPath(), "file_events.dat", "[{\"event\":" + FileObserver.CREATE
                + ",\"path\":\"song02.mp4\"},{\"event\":" + FileObserver.DELETE + ",\"path\":\"song01.mp4\"}]");
        mountHdd();
        new CouchBaseManager(app, usb.getPath()).addDocument(song("S001"), true);
        KaraokeActivity first = open(KaraokeActivity.class, null);
        StartTest.await(() -> ids(first.mCouchBaseMng).equals(Arrays.asList("S002")));
        // only the app's own folder watcher reaches the session: its receiver is not exported
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.quanerix.syncthingandroid.service.SyncthingService.FILE_OBSERVER"))
                .collect(Collectors.toList());
        // Exactly one registered receiver listens for the FILE_OBSERVER action, and the mask test
        // checks that its flags include RECEIVER_NOT_EXPORTED.
        assertEquals(1, receivers.size());
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receivers.get(0).flags & Context.RECEIVER_NOT_EXPORTED);
        // Waits until the recorded events are used up and one download broadcast tagged 82 has
        // gone out.
        StartTest.await(() -> TotalDataManager.getInstance().getListEventObjects().isEmpty() && downloadBroadcasts() == 1);

        // a new karaoke screen replaces the first one; a file the observer reports is imported by it
        KaraokeActivity second = open(KaraokeActivity.class, null);
        // The second screen is opened before the first is paused, stopped and destroyed, so the
        // broadcast that follows can only be handled by the second.
        screens.get(0).pause().stop().destroy();
        Files.copy(new File(CATALOGUE, "song03.mp4").toPath(), new File(sync, "song03.mp4").toPath());
        app.sendBroadcast(new Intent("com.quanerix.syncthingandroid.service.SyncthingService.FILE_OBSERVER")
                .putExtra("event", FileObserver.MOVED_TO).putExtra("data", "song03.mp4"));
        // The MOVED_TO broadcast leaves one event queued. Three minutes of looper time then let a
        // sync session import it into the second screen's store.
        StartTest.await(() -> TotalDataManager.getInstance().getListEventObjects().size() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        StartTest.await(() -> ids(second.mCouchBaseMng).equals(Arrays.asList("S002", "S003"))
                && ((ListView) second.findViewById(R.id.lv_songs)).getCount() == second.mCouchBaseMng.getNewestDatas(-1, 100).size());
    }

    @Test
    public void onlineSearchTakesUpNextSuggestionsFromTheServerWithoutThePlayingSong() throws Exception {
        mountHdd();
        CouchBaseManager store = new CouchBaseManager(app, usb.getPath());
        File sync = new File(usb, "auto_sync");
        // Songs are added in the order S002, S003, S001, so S001 is the last added. Each matching
        // file is copied into auto_sync too.
        for (String id : new String[]{"S002", "S003", "S001"}) { // S001 newest
            store.addDocument(song(id), true);
            Files.copy(new File(CATALOGUE, "song0" + id.charAt(3) + ".mp4").toPath(), new File(sync, "song0" + id.charAt(3) + ".mp4").toPath());
        }
        SettingManager.setEnableSearhOnline(app, true);
        open(KaraokeActivity.class, null);
        // ids() sorts, so this checks which songs were suggested, not their order. The vendor must
        // also have been asked for suggestByPlaylist.
        StartTest.await(() -> ids(TotalDataManager.getInstance().getListSuggestSongs()).equals(Arrays.asList("S001", "S002", "S003")));
        assertTrue(vendor.requests.contains("/karaoke/song/suggestByPlaylist"));

        AtomicReference<Object> result = new AtomicReference<>();
        // S001 is passed as the playing song, and the result delivered to the callback leaves it
        // out.
        SuggestManager.getInstance().suggestOnlineFromServer(app, store, TotalDataManager.getInstance(), song("S001"), 100, result::set);
        StartTest.await(() -> result.get() != null);
        List<HanetDataObject> songs = ((SuggestObject) result.get()).getListSongObjects();
        assertEquals(Arrays.asList("S002", "S003"), ids(songs));
    }

    @Test
    public void onlineUpNextFetchesAgainAfterAFailedFetchAndNamesItsPlaylistInAsciiDigits() throws Exception {
        mountHdd();
        Files.copy(new File(CATALOGUE, "song02.mp4").toPath(), new File(usb, "auto_sync/song02.mp4").toPath());
        // Debug logging is turned on so the manager's onError and onSuccess log lines can be
        // awaited through ShadowLog.
        DBLog.setDebug(true);
        Locale locale = Locale.getDefault();
        // With an Arabic default locale, number formatting may use non-ASCII digits. The query
        // check below demands ASCII digits.
        Locale.setDefault(new Locale("ar"));
        try {
            // This folder does not exist, so the vendor has no catalogue for the first fetch.
            vendor.songs.folder = new File(usb, "no-catalogue"); // the first fetch fails
            UpNextOnlineManager upNext = new UpNextOnlineManager(app, TotalDataManager.getInstance());
            upNext.startSuggest(50);
            StartTest.await(() -> ShadowLog.getLogsForTag("UpNextOnlineManager").stream().anyMatch(log -> log.msg.startsWith("onError")));
            vendor.songs.folder = CATALOGUE;
            AtomicReference<SongObject> next = new AtomicReference<>();
            // updateAndGet keeps the first non-null song and polls getSongObject only while none
            // has been seen. A fetch after the failure therefore has to happen without the test
            // asking for it.
            StartTest.await(() -> next.updateAndGet(song -> song != null ? song : upNext.getSongObject()) != null);
            assertEquals("S002", next.get().getId());
        } finally {
            // The locale is put back before the query check, so a failed assertion cannot leave
            // Arabic digits for later tests.
            Locale.setDefault(locale);
        }
        for (String query : vendor.queries) {
            if (query.startsWith("/karaoke/song/suggestByPlaylist?")) {
                // Java's \d matches only ASCII 0-9 here, so every suggestByPlaylist query needs a
                // playlist value of exactly five such digits.
                assertTrue(query, query.matches(".*[?&]playlist=\\d{5}(&.*)?"));
            }
        }
    }

    @Test
    public void aSongChosenOnTheKaraokeScreenIsAFavouriteToppedUpWithTheNewest() throws Exception {
        KaraokeActivity screen = open(KaraokeActivity.class, null);
        // Adds S912 down to S901, so S901 is the last one added.
        for (int i = 912; i >= 901; i--) {
            screen.mCouchBaseMng.addDocument(song("S" + i), true);
        }
        // The launch skipped the splash, but the selection of S905 must still reach the analytics
        // table.
        screen.mAnylisticMng.logEventSelectData("1", "-1", "S905", "1");
        AnylisticSqliteDAO dao = AnylisticSqliteDAO.getInstance(app);
        dao.open();
        try {
            // the choice reaches the analytics table, though the launch did not pass the splash
            StartTest.await(() -> dao.queryListEventObjects(ISuggestConstants.TYPE_SUGGEST_FAVORITE,
                    ISuggestConstants.QUERY_MOST_SELECTED_SONGS, 80).stream().anyMatch(e -> "S905".equals(e.getBonusId())));
            // The arguments 80 and 3 match the 80 used in the query above and the target of 3
            // named in the comment below.
            List<HanetDataObject> songs = SuggestManager.getInstance().suggestBaseOnFavorite(dao, screen.mCouchBaseMng, 80, 3).getListSongObjects();
            // the newest fill the list toward 3, in front of the one favourite
            assertTrue(songs.size() > 1);
            // The favourite S905 comes last, after at least one of the newest songs.
            assertEquals("S905", songs.get(songs.size() - 1).getId());
        } finally {
            dao.close();
        }
    }

    @Test
    public void onlineUpNextNeverTakesTheSongThatJustEndedThoughTheServerSuggestsIt() throws Exception {
        mountHdd();
        CouchBaseManager store = new CouchBaseManager(app, usb.getPath());
        for (String id : new String[]{"S001", "S002"}) { // of the server's suggestions, only these two are on the box
            store.addDocument(song(id), true);
            Files.copy(new File(CATALOGUE, "song0" + id.charAt(3) + ".mp4").toPath(), new File(usb, "auto_sync/song0" + id.charAt(3) + ".mp4").toPath());
        }
        SettingManager.setEnableSearhOnline(app, true);
        SettingManager.setAutoNextSong(app, true);
        DBLog.setDebug(true);
        KaraokeActivity screen = open(KaraokeActivity.class, null);
        // The video view gets its surfaces here so it can report isPlaying.
        BoxSystem.giveSurfaces(screen.getWindow().getDecorView());
        HanetNormalVideoView player = screen.findViewById(R.id.video_view);
        // S001 is the song that just ended, so the first song played must be song02.mp4.
        screen.onSuggest(song("S001"));
        // each song that ends is followed by the other one, however often
        String[] played = {"song01.mp4", "song02.mp4", "song01.mp4", "song02.mp4"};
        for (int i = 0; i < played.length; i++) {
            // Iteration i must see exactly i + 1 successful fetches, so each follow-up comes from
            // a new fetch and not from a reused result.
            long fetched = i + 1;
            StartTest.await(() -> player.isPlaying() && ShadowLog.getLogsForTag("UpNextOnlineManager").stream()
                    .filter(log -> "onSuccess".equals(log.msg)).count() == fetched);
            assertTrue(player.getCurrentUri() + " instead of " + played[i], player.getCurrentUri().endsWith("/" + played[i]));
            // The test relies on seven seconds of looper time moving the player on to the next
            // song.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        }
    }

    @Test
    public void okOnTheDeleteScreenDeletesTheChosenSongsFromTheStoreAndTheDisk() throws Exception {
        mountHdd();
        CouchBaseManager store = new CouchBaseManager(app, usb.getPath());
        store.addDocument(song("S001"), true);
        store.addDocument(song("S002"), true);
        File file = new File(HanetFileManager.getFolderAutoSync(app), "song01.mp4");
        Files.copy(new File(CATALOGUE, "song01.mp4").toPath(), file.toPath());
        // A DeleteObject that holds only the id is enough for the delete screen to find S001.
        ArrayList<DeleteObject> chosen = new ArrayList<>(Arrays.asList(new Gson().fromJson("{\"id\":\"S001\"}", DeleteObject.class)));
        DeleteActivity screen = open(DeleteActivity.class, new Intent(app, DeleteActivity.class).putExtra("list_data_delete", chosen));
        // The test sends DPAD_CENTER to the window as the OK key.
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        StartTest.await(() -> store.getDataWithId(-1, "S001") == null);
        // S001 is gone from both the disk and the store, and S002 is left.
        assertFalse(file.exists());
        assertEquals(Arrays.asList("S002"), ids(store));
    }

    @Test
    public void afterPairingTheDaemonSharesTheSyncFolderWithTheKtvsOtherBoxAndImportsWhatArrivesThere() throws Exception {
        SyncDaemon daemon = BoxSystem.syncDaemon();
        // The daemon starts with only its own device and no folders, so any device or folder found
        // later came from the pairing.
        daemon.devices.keySet().retainAll(Collections.singleton(daemon.myId));
        daemon.folders.clear();
        ServiceController<SyncNetService> sync = Robolectric.buildService(SyncNetService.class).create().startCommand(0, 1);
        // A blank KTV id, so the id comes from what the tablet sends.
        SettingManager.setKtvId(app, "");
        mountHdd();
        KaraokeActivity screen = open(KaraokeActivity.class, null);
        try (TabletClient tablet = new TabletClient("127.0.0.1", 1989)) {
            StartTest.await(() -> SyncNetService.getRestApi() != null);
            TotalDataManager.getInstance().getToken(app, null);
            StartTest.await(() -> !SettingManager.getToken(app).isEmpty());
            // The tablet message is sent only after the REST API is up and a token is stored.
            tablet.send(30, "2|127.0.0.9|KTV001");
            // KTV001's first box downloads; this one shares the folder with it
            StartTest.await(() -> daemon.folders.containsKey("AppHanetSyncFolderID(KTV001)")
                    && daemon.folders.get("AppHanetSyncFolderID(KTV001)").getAsJsonArray("devices").size() == 1);
            JsonObject folder = daemon.folders.get("AppHanetSyncFolderID(KTV001)");
            assertEquals("OTHER-BOX-SYNC-ID", folder.getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceID").getAsString());
            assertEquals(new File(usb, "auto_sync").getPath(), folder.get("path").getAsString());
            assertEquals(new HashSet<>(Arrays.asList(daemon.myId, "OTHER-BOX-SYNC-ID")), daemon.devices.keySet());
            // After pairing, the folder's path is this disk's auto_sync, it is shared with exactly
            // one other device, and this box is not the master.
            assertFalse(SettingManager.getMasterBox(app));

            // a song the other box sends: the folder's watcher reports it and the next sync session imports it
            screen.getEventProcessor();
            // A file copied straight into the shared folder, with no broadcast from the test, must
            // be seen by the folder's watcher.
            Files.copy(new File(CATALOGUE, "song04.mp4").toPath(), new File(usb, "auto_sync/song04.mp4").toPath());
            StartTest.await(() -> !TotalDataManager.getInstance().getListEventObjects().isEmpty());
            // Three minutes of looper time give the next sync session a chance to import S004.
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
            StartTest.await(() -> ids(screen.mCouchBaseMng).contains("S004"));
        } finally {
            sync.destroy();
        }
    }

    @Test
    public void theDownloadBoxIsTheOneTheKtvNamesOrAnyListedBoxWithZero() throws Exception {
        ServiceController<SyncNetService> sync = Robolectric.buildService(SyncNetService.class).create().startCommand(0, 1);
        try {
            StartTest.await(() -> SyncNetService.getRestApi() != null);
            RestApi api = SyncNetService.getRestApi();
            String me = BoxSystem.syncDaemon().myId;
            // The named box is this one and is listed, so the result is true. Named X, the result
            // is false even though X is listed. Named but not listed, it is also false.
            assertTrue(ktv(me, "X", me).isBoxDownload(api));
            assertFalse(ktv("X", "X", me).isBoxDownload(api));
            assertFalse(ktv(me, "X").isBoxDownload(api)); // named but not listed
            // A box named 0 means any listed box can download, but only if the list has at least
            // one entry.
            assertTrue(ktv("0", "X").isBoxDownload(api));
            assertFalse(ktv("0").isBoxDownload(api));
            // With no RestApi, the result is false even when this box is named and listed.
            assertFalse(ktv(me, me).isBoxDownload(null)); // no daemon
        } finally {
            sync.destroy();
        }
    }

    /**
     * For example, ktv("0", "X") parses {"introductId":"0","listDevices":[{"introductId":"X"}]}.
     * The first argument is the KTV's chosen box and the rest fill the device list.
     */
    private static ListKtvDeviceObject ktv(String introductId, String... boxes) {
        StringBuilder list = new StringBuilder();
        for (String box : boxes) {
            list.append(list.length() > 0 ? "," : "").append("{\"introductId\":\"").append(box).append("\"}");
        }
        return new Gson().fromJson("{\"introductId\":\"" + introductId + "\",\"listDevices\":[" + list + "]}", ListKtvDeviceObject.class);
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // The controller is kept in screens, and the caller gets the activity.
        ActivityController<T> screen = BoxSystem.open(cls, intent);
        screens.add(screen);
        return screen.get();
    }

    // The manager service finds the disk and tells the screens.
    private void mountHdd() throws Exception {
        // The service is started with the check-HDD action, and two seconds of looper time let its
        // check run.
        BoxSystem.start(HanetManagerService.class, new Intent(app.getPackageName() + ".action.ACTION_START_CHECK_HDD"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        StartTest.await(() -> BoxSystem.broadcasts().stream().anyMatch(
                i -> (app.getPackageName() + ".action.ACTION_HANET_MANAGER").equals(i.getAction())
                        && (app.getPackageName() + ".action.ACTION_MOUNT_HDD").equals(i.getStringExtra("action"))));
    }

    private long downloadBroadcasts() {
        return BoxSystem.broadcasts().stream()
                .filter(i -> (app.getPackageName() + ".action.DOWNLOAD").equals(i.getAction()) && i.getIntExtra("t", 0) == 82).count();
    }

    private static SongObject song(String id) {
        // For example, S001 gives n = 1, "Song 1" and song01.mp4, while S905 gives song905.mp4,
        // since %02d only pads numbers below 10.
        int n = Integer.parseInt(id.substring(1));
        return new Gson().fromJson(String.format("{\"id\":\"%s\",\"fullName\":\"Song %d\",\"genreId\":\"1\",\"fileDownload\":\"song%02d.mp4\"}", id, n, n), SongObject.class);
    }

    private static List<String> ids(CouchBaseManager store) {
        // Takes up to 100 of the store's newest entries and keeps only the catalogue ids.
        return ids(store.getNewestDatas(-1, 100));
    }

    private static List<String> ids(List<HanetDataObject> datas) {
        List<String> ids = new ArrayList<>();
        for (Object data : datas.toArray()) { // a copy: the box may be refilling the list
            if (((HanetDataObject) data).getId().startsWith("S")) { // the catalogue's songs, not the HDD's own library
                ids.add(((HanetDataObject) data).getId());
            }
        }
        // Sorted so that callers compare which ids are present, never the store's order.
        Collections.sort(ids);
        return ids;
    }
}
