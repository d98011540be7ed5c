/*
 * A Robolectric test that stands in for the box's activity manager. It restores saved app data and
 * starts the first screen, then runs a 50 ms loop for app.seconds that runs started services,
 * opens, stacks and finishes screens, prints broadcasts, toasts and player changes, and sends the
 * scheduled keys. current is the screen on top, below holds the covered screens, and controllers
 * holds the lifecycle of every screen still open; open and the finish step in the loop keep these
 * three in step. At the end it saves the files back for the next run.
 */
package com.syvitro.playxpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanerix.syncthingandroid.service.SyncNetService;
import com.syvitro.playxpro.service.HanetManagerService;
import com.syvitro.playxpro.videoview.HanetNormalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: plays the box's Android system and runs the app as `am start` would.
 * mvn -q -B test -Dtest=AppRunner [-Dapp.activity=KaraokeActivity] [-Dapp.seconds=30] [-Dapp.keys=DPAD_DOWN,ENTER]
 *   [-Dapp.broadcast=.server.MyWakefulReceiver] [-Dapp.mount=FOLDER]
 *     [-Dapp.extras=start_from=20,name=text] (extras of the first screen: whole numbers as `am start --ei`, else --es)
 *   [-Dapp.voice=text the speech service hears] [-Dapp.mediaSeconds=6]
 * Prints each screen's class, its visible texts and toasts, the player's path and state, and saves
 * target/screens/NN-Class.png.
 * The box's app data and external storage (app.data, default target/box-data) are kept from one run to the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every started service's controller referenced for the whole run, and its size numbers
     * the start ids.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private Activity current;
    // screens left open below the current one (opened without finishing)
    private final Deque<Activity> below = new ArrayDeque<>();
    // each open screen's lifecycle, as the box's activity manager drives it
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private int screens;

    @Test
    public void run() throws Exception {
        // the box's disks are kept in target/ from one run to the next
        System.setProperty("app.usb", System.getProperty("app.usb", "target/box-usb"));
        // Each property is set only when not already given, so a -D value on the command line
        // still wins.
        System.setProperty("app.nas", System.getProperty("app.nas", "target/box-nas"));
        File keep = new File(System.getProperty("app.data", "target/box-data"));
        // Restores the files saved at the end of the previous run before the first screen opens.
        copy(new File(keep, "data"), app.getDataDir());
        copy(new File(keep, "sdcard"), Environment.getExternalStorageDirectory());
        BoxSystem.setUp();
        String name = System.getProperty("app.activity", "");
        Intent start;
        if (name.isEmpty()) {
            start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A bare class name is taken relative to the package, so KaraokeActivity becomes the
            // package name plus ".KaraokeActivity"; a name with a dot is used as is.
            start = new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + "." + name);
            // The box launched the app before: its manager service runs and finds the HDD, its sync service runs.
            app.startService(new Intent(app, HanetManagerService.class).setAction(app.getPackageName() + ".action.ACTION_START_CHECK_HDD"));
            // Only queued here; the loop below creates and runs both through runService.
            app.startService(new Intent(app, SyncNetService.class));
        }
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            // At most nine digits, so Integer.parseInt cannot overflow: start_from=20 is put as
            // the int 20, while 10000000000 or 2.5 stay strings.
            if (pair.length == 2 && pair[1].matches("-?\\d{1,9}")) {
                start.putExtra(pair[0].trim(), Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                start.putExtra(pair[0].trim(), pair[1]);
            }
        }
        open(start);
        String receiver = System.getProperty("app.broadcast", "");
        if (!receiver.isEmpty()) {
            // as `am broadcast -n` would
            System.out.println("broadcast to " + receiver);
            app.sendBroadcast(new Intent().setClassName(app, receiver.startsWith(".") ? app.getPackageName() + receiver : receiver));
        }
        String mount = System.getProperty("app.mount", "");

        String[] keys = System.getProperty("app.keys", "").isEmpty() ? new String[0] : System.getProperty("app.keys").split(",");
        int nextKey = 0;
        long begin = System.currentTimeMillis();
        long end = begin + Long.getLong("app.seconds", 30) * 1000;
        int toasts = 0;
        int broadcasts = 0;
        String playerState = null;
        while (System.currentTimeMillis() < end) {
            // Sleeps 50 ms of real time and advances the main looper by 50 ms, so posted delays
            // run at about real speed and background threads get time to post their results.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service;
            // Drains every service intent queued since the last pass, including ones started by
            // the services themselves.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents for another package are only printed; no screen opens and the current one
            // stays on top.
            if (next != null && !app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("opens app: " + next.getComponent().flattenToShortString());
            } else if (next != null) {
                // Pictures the screen before it is covered or replaced.
                show();
                open(next);
            }
            // controllers loses the finished screen below, so it is handled only once; if no
            // screen lies below, current stays as that finished activity.
            if (current.isFinishing() && controllers.containsKey(current)) {
                // a screen that finished on its own: the one below comes back on top
                show();
                // Pause first, then bring the lower screen back with restart and resume, and stop
                // and destroy the finished one last, in the order Android uses on Back.
                ActivityController<? extends Activity> finished = controllers.remove(current).pause();
                if (!below.isEmpty()) {
                    current = below.pop();
                    controllers.get(current).restart().resume();
                    System.out.println("back to: " + current.getClass().getSimpleName());
                }
                finished.stop().destroy();
            }
            // The list holds every broadcast of the run, so only the entries past the printed
            // count are new.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (; broadcasts < sent.size(); broadcasts++) {
                System.out.println("broadcast: " + sent.get(broadcasts).getAction() + " " + sent.get(broadcasts).getExtras());
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The disk is mounted once, about 5 s into the run; clearing mount stops it from
            // happening again.
            if (!mount.isEmpty() && System.currentTimeMillis() - begin > 5000) {
                System.out.println("mount " + mount);
                BoxSystem.mount(new File(mount));
                mount = "";
            }
            String voice = System.getProperty("app.voice", "Song Two");
            // Checked on every pass with app.voice, which defaults to "Song Two".
            if (BoxSystem.hear(voice)) {
                System.out.println("speech service heard: " + voice);
            }
            // Printed only when the path, state or track changes, so a steady player gives one
            // line.
            String state = player(current.getWindow().getDecorView());
            if (state != null && !state.equals(playerState)) {
                System.out.println(playerState = state);
            }
            // Key n is sent 3000 + 700·n ms after the start: with DPAD_DOWN,ENTER the first goes
            // at 3.0 s and the second at 3.7 s, with at most one key per pass.
            if (nextKey < keys.length && System.currentTimeMillis() - begin > 3000 + 700L * nextKey) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + keys[nextKey++].trim());
                System.out.println("key " + KeyEvent.keyCodeToString(code) + " -> " + current.getClass().getSimpleName());
                // A down event and then an up event, as one press on a remote sends.
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
        }
        show();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        if (lock != null) {
            System.out.println("wake lock held: " + lock.isHeld());
        }
        // Waits for pending SharedPreferences apply() writes so the copy below includes them.
        QueuedWork.waitToFinish();
        // Copies back only, so files deleted during the run remain in the saved folder.
        copy(app.getDataDir(), new File(keep, "data"));
        copy(Environment.getExternalStorageDirectory(), new File(keep, "sdcard"));
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles is null when from is missing, as on a first run with no saved data, and then
        // nothing is copied.
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target);
            } else {
                // A folder is created only when it holds a file, so empty folders are not carried
                // over.
                to.mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + cls.getSimpleName() + " " + intent.getExtras());
        Activity covered = null;
        // A screen that called finish before starting the next one is torn down first and not kept
        // below.
        if (current != null && current.isFinishing()) {
            // the finishing screen goes first, so its ports and sessions are free before the next one starts
            ActivityController<? extends Activity> finished = controllers.remove(current);
            if (finished != null) {
                finished.pause().stop().destroy();
            }
        } else if (current != null) {
            // Otherwise the old screen is paused and pushed below, so finishing the new one can
            // bring it back.
            covered = current;
            controllers.get(covered).pause();
            below.push(covered);
        }
        // setup runs create, start, postCreate, resume and visible, so the new screen is resumed
        // before the old one stops.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        controllers.put(current, controller);
        if (covered != null) {
            // The covered screen stops only after the new one is resumed, as Android orders it.
            controllers.get(covered).stop();
        }
        BoxSystem.giveSurfaces(current.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        System.out.println("service: " + cls.getSimpleName() + " " + intent.getAction());
        // create then startCommand runs onCreate and onStartCommand at once, with flags 0 and
        // start ids 1, 2, 3 in order of starting.
        services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
    }

    // Prints the current screen's texts and saves its picture.
    private void show() throws Exception {
        View root = current.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + current.getClass().getSimpleName() + " shows " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view not yet laid out has size 0, and Math.max gives at least the 1×1 bitmap that
        // createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is padded to two digits, so the third picture of KaraokeActivity is
        // 03-KaraokeActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    // "player: <path> state <n> track <audio track>" of the screen's video view, null without one
    private static String player(View view) {
        // Depth-first, so only the first video view in child order is reported.
        if (view instanceof HanetNormalVideoView) {
            HanetNormalVideoView player = (HanetNormalVideoView) view;
            return "player: " + player.getCurrentUri() + " state " + player.getCurrentState() + " track " + player.getCurrentTrackIndex();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String state = player(((ViewGroup) view).getChildAt(i));
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, and buttons and edit fields count because both are
        // TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
