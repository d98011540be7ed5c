/*
 * Runs the box against VendorServer, which BoxSystem.setUp returns, with RxJava's computation
 * scheduler swapped for a TestScheduler so that work scheduled there, the heartbeat's ticks among
 * it, runs only when a test calls triggerActions or advanceTimeBy. setUp also starts
 * SyncNetService and waits for its REST API before any test body runs, and openKaraokeScreen opens
 * the screen and its TabletClient for the tests that need them. Vendor answers arrive on other
 * threads, so waitFor and next poll while idling the main looper and give up after ten seconds.
 * tearDown closes the client, tears BoxSystem down, destroys the service and resets the RxJava
 * plugins so the swap does not carry into other tests.
 */
package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanerix.syncthingandroid.service.SyncNetService;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.stubs.TabletClient;
import com.syvitro.stubs.VendorServer;
import com.syvitro.utils.ApplicationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The vendor's servers as the box uses them: heartbeat settings, KTV pairing, PIN, device info and warranty. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // the heartbeat's one-minute ticks
    private final TestScheduler clock = new TestScheduler();
    /**
     * Records the paths the box requests and answers the KTV registry and PIN lookups the tests
     * check against.
     */
    private VendorServer vendor;
    private ServiceController<SyncNetService> sync;
    private ActivityController<KaraokeActivity> screen;
    private TabletClient tablet;

    @Before
    public void setUp() throws Exception {
        vendor = BoxSystem.setUp();
        // The handler ignores the scheduler it is given, so every computation scheduler the code
        // asks for is this clock; it is installed before the service and the screen are created.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SettingManager.setMainDirectory(app, app.getFilesDir().getAbsolutePath());
        // Start flags 0 and start id 1.
        sync = Robolectric.buildService(SyncNetService.class).create().startCommand(0, 1);
        // The service's REST API has to exist before the sync daemon can be used.
        waitFor(() -> SyncNetService.getRestApi() != null);
    }

    @After
    public void tearDown() throws Exception {
        // A test that fails before openKaraokeScreen leaves the client null.
        if (tablet != null) {
            tablet.close();
        }
        BoxSystem.tearDown();
        sync.destroy();
        // Restores RxJava's default schedulers after the service is gone.
        RxJavaPlugins.reset();
    }

    private KaraokeActivity openKaraokeScreen() throws Exception {
        screen = BoxSystem.open(KaraokeActivity.class, null);
        tablet = new TabletClient("127.0.0.1", 1989);
        // Returned so tests can call the activity's methods directly.
        return screen.get();
    }

    @Test
    public void heartbeatStoresTheServerSettingsAndPushesThemToTheTablet() throws Exception {
        openKaraokeScreen();
        clock.triggerActions(); // the first tick asks for a token
        // The token is stored asynchronously, so the main looper is idled until it appears.
        waitFor(() -> !SettingManager.getToken(app).isEmpty());
        // Advancing five minutes fires every tick due in that span; the first frame the tablet
        // sees must report that no KTV holds the box.
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        assertEquals("199:0", next()); // no KTV holds this box yet
        // Values from the server's settings answer, stored by the heartbeat.
        assertTrue(SettingManager.getAllowSync(app));
        assertEquals("127.0.0.77", SettingManager.getIpRainbow());
        assertEquals("7", SettingManager.getVersionNewpipeApp(app));
        waitFor(() -> "yt-key-one".equals(SettingManager.getKeyYoutube(app)));
        waitFor(() -> "127.0.0.1".equals(SettingManager.getNtpServer()));
        clock.advanceTimeBy(5, TimeUnit.MINUTES); // the next settings round updates the NewPipe helper
        // vendor.requests lists the paths the box has requested.
        waitFor(() -> vendor.requests.contains("/apps/nanohttp.apk"));
    }

    @Test
    public void inNasModeTheHeartbeatPushesTheNasMediaVersions() throws Exception {
        SettingManager.setEnableNas(app, true);
        SettingManager.setIPNas(app, "127.0.0.250");
        // the server's settings put YouTube and SoundCloud files on the NAS
        SettingManager.setEnableYoutubeNas(app, true);
        SettingManager.setSoundCloudOfflineNasEnable(app, true);
        // A token the server really issued, so the heartbeat starts with valid credentials.
        SettingManager.setToken(app, vendorToken());
        openKaraokeScreen();
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        List<String> frames = new ArrayList<>();
        // Keeps reading frames, in any order and ignoring others, until both versions have
        // arrived; next fails after ten seconds, so this loop is the assertion.
        while (!frames.contains("100:3") || !frames.contains("101:2")) {
            frames.add(next());
        }
    }

    @Test
    public void settingsFallBackToGetsetting2AndKeepTheKtvId() throws Exception {
        KaraokeActivity box = openKaraokeScreen();
        // An invalid token forces the fallback; the KTV id and L4 are set to see which of them the
        // fallback overwrites.
        SettingManager.setToken(app, "a token the server never issued");
        SettingManager.setKtvId(app, "KTV002");
        SettingManager.setEnableL4(app, true);
        // Called directly with the box serial instead of waiting for a heartbeat tick.
        box.getSettingV2(BoxSystem.SERIAL);
        waitFor(() -> !SettingManager.isEnableL4(app)); // l4 0 from getsetting2
        assertEquals("KTV002", SettingManager.getKtvId(app));
        assertFalse(SettingManager.getAllowSync(app)); // settings2 alone carries it
    }

    @Test
    public void pairingCheckAndConfirmOverTheTabletLink() throws Exception {
        openKaraokeScreen();
        SettingManager.setToken(app, vendorToken());
        // the box leaves KTV002, whose folder it shares
        SettingManager.setKtvId(app, "KTV002");
        JsonObject folder = new JsonObject();
        folder.addProperty("id", "AppHanetSyncFolderID(KTV002)");
        // The daemon now holds a folder for KTV002, which the confirm below must remove.
        BoxSystem.syncDaemon().folders.put("AppHanetSyncFolderID(KTV002)", folder);
        // Sub-command 1 (check) for KTV001, with the tablet's address.
        tablet.send(30, "1|127.0.0.9|KTV001");
        String check = next();
        assertTrue(check, check.startsWith("30:1|127.0.0.9|"));
        // After the echoed sub-command and address comes Base64 JSON describing the KTV.
        assertTrue(decode(check.substring("30:1|127.0.0.9|".length())).contains("\"KTVName\":\"Star KTV\""));

        // Sub-command 2 confirms the pairing.
        tablet.send(30, "2|127.0.0.9|KTV001");
        String confirm = next();
        assertTrue(confirm, confirm.startsWith("30:2|127.0.0.9|"));
        assertEquals("KTV001", SettingManager.getKtvId(app));
        // The vendor's registry now maps this box's serial to KTV001 as well.
        assertEquals("KTV001", vendor.ktvOf(BoxSystem.SERIAL));
        assertFalse(BoxSystem.syncDaemon().folders.containsKey("AppHanetSyncFolderID(KTV002)"));
        // this box is not the KTV's download box: the daemon gets the KTV's other box
        waitFor(() -> BoxSystem.syncDaemon().devices.containsKey("OTHER-BOX-SYNC-ID"));
        assertFalse(SettingManager.getMasterBox(app));
    }

    @Test
    public void anUnknownKtvIsReportedToTheTablet() throws Exception {
        openKaraokeScreen();
        SettingManager.setToken(app, vendorToken());
        tablet.send(30, "1|127.0.0.9|KTV404");
        // An unknown KTV gives -5 and the Base64 form of the server-error resource text; encode
        // builds the expected payload.
        assertEquals("30:-5|127.0.0.9|" + encode(app.getString(R.string.info_server_error)), next());
        tablet.send(30, "2|127.0.0.9|KTV404");
        assertEquals("30:-5|127.0.0.9|" + encode("KTV KTV404 does not exist"), next());
        // The failed confirm leaves no KTV id stored.
        assertEquals("", SettingManager.getKtvId(app));
    }

    @Test
    public void pinIssuedByTheServerShowsOnTheSettingsScreen() throws Exception {
        SettingActivity settings = BoxSystem.open(SettingActivity.class, null).get();
        TextView pin = settings.getTvPinCode();
        // The PIN is filled in asynchronously; six characters means the server's answer has been
        // applied.
        waitFor(() -> pin.getText().length() == 6);
        // The PIN is requested for the box's IPv4 address, hotspot name and hotspot password
        // joined with underscores; vendor.pinFor gives the PIN it issues for that text.
        String pinData = ApplicationUtils.getIPv4Address() + "_" + SettingManager.getNameHotspot(app) + "_" + SettingManager.getPassHotspot(app);
        assertEquals(vendor.pinFor(pinData), pin.getText().toString());
        assertEquals(pin.getText().toString(), SettingManager.getPinCode(app));
        // isShown also requires every ancestor to be visible.
        assertTrue(settings.findViewById(R.id.layout_pin).isShown());

        // a karaoke screen whose stored PIN is no longer the server's shows the one it is issued
        SettingManager.setPinCode(app, "000000");
        TextView line = openKaraokeScreen().findViewById(R.id.tv_box_info);
        waitFor(() -> !"000000".equals(SettingManager.getPinCode(app)));
        // The box info line ends with format_pin_code filled in with the newly stored PIN.
        assertTrue(line.getText().toString().endsWith(app.getString(R.string.format_pin_code, SettingManager.getPinCode(app))));
    }

    @Test
    public void warrantyAnswersOnlyAnActiveBox() throws Exception {
        openKaraokeScreen();
        tablet.send(99, "5");
        // An inactive box answers the warranty command with a "60:" warning carrying the Base64
        // box-not-active text.
        assertEquals(app.getString(R.string.info_box_not_active), decode(next().substring("60:".length())));
        SettingManager.setBoxActive(app, true); // activation itself stays refused by the licence server
        tablet.send(99, "5");
        String warranty = next();
        assertTrue(warranty, warranty.startsWith("99:5|"));
        String text = decode(warranty.substring("99:5|".length()));
        // The decoded warranty text has to contain the serial and two other values the vendor
        // holds for this box.
        assertTrue(text, text.contains(BoxSystem.SERIAL) && text.contains("2027-06-30") && text.contains("0912345678"));
    }

    @Test
    public void deviceInfoAnswersAndAnUnknownBoxRegistersAgain() throws Exception {
        SettingManager.setToken(app, vendorToken());
        SettingManager.setKtvId(app, "KTV001");
        KaraokeActivity box = openKaraokeScreen(); // the registry does not hold this box: 121, so it registers again
        waitFor(() -> "KTV001".equals(vendor.ktvOf(BoxSystem.SERIAL)));
        // checkDeviceInfo is called directly and returns the registry's code; after registering
        // again the box also stores the sync id the registry sent.
        assertEquals(128, box.checkDeviceInfo());
        assertEquals("BOX-SYNC-ID-0001", SettingManager.getIntroductID(app));
        SettingManager.setKtvId(app, "KTV002");
        // The same call gives 121 once the stored KTV id differs from the registry's, and -1 with
        // no KTV id.
        assertEquals(121, box.checkDeviceInfo());
        SettingManager.setKtvId(app, "");
        assertEquals(-1, box.checkDeviceInfo());
    }

    @Test
    public void mallModeWaitsForThePosAddress() throws Exception {
        SettingManager.setEnableMallMode(true);
        SettingManager.setIpRainbow("");
        SettingManager.setToken(app, vendorToken());
        openKaraokeScreen();
        // A one-minute tick while the POS address is empty leaves the POS without room status.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertTrue(BoxSystem.pos().roomStatus.isEmpty());
        SettingManager.setIpRainbow("127.0.0.77");
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        // After the address is set, the next tick reports the serial followed by " 1".
        waitFor(() -> BoxSystem.pos().roomStatus.contains(BoxSystem.SERIAL + " 1"));
        // Mall mode is switched back off because it is stored without a context.
        SettingManager.setEnableMallMode(false);
    }

    // A token the vendor stand-in issued to this box.
    private String vendorToken() throws Exception {
        // Requests a token with a null second argument; the token only appears in SettingManager
        // once the server has answered.
        TotalDataManager.getInstance().getToken(app, null);
        waitFor(() -> !SettingManager.getToken(app).isEmpty());
        return SettingManager.getToken(app);
    }

    private String next() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String frame;
        while ((frame = tablet.nextFrame(20)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no frame from the box", frame);
        return frame;
    }

    // Runs the main looper until the condition holds (network answers arrive on other threads).
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that already holds returns at once;
        // past ten seconds the assertion fails.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
