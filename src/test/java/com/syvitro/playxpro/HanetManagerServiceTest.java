/*
 * Checks the HDD service against the USB disk folder that BoxSystem.setUp lays out. Started with
 * the check-HDD action, the service should find that folder, broadcast its mount, make it the main
 * directory and leave four genre objects in TotalDataManager. A media-removed broadcast for the
 * same folder should then broadcast the unmount, clear the main directory and start the file
 * server's stop action. Each step is seen through the broadcasts and started services the app
 * records, waited for with StartTest.await, and tearDown destroys the service after each test.
 */
package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.service.HanetManagerService;
import com.syvitro.playxpro.settings.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HanetManagerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @After
    public void end() {
        BoxSystem.tearDown();
    }

    // the ACTION_HANET_MANAGER broadcast that carries the given event
    private Intent sent(String event) throws InterruptedException {
        // Both the action and the "action" extra must match; awaitBroadcast gives the latest
        // match, so a repeated event yields its newest broadcast.
        return BoxSystem.awaitBroadcast(intent -> (pkg + ".action.ACTION_HANET_MANAGER").equals(intent.getAction())
                && (pkg + event).equals(intent.getStringExtra("action")));
    }

    @Test
    public void startFindsTheUsbHddLoadsItsDataAndReportsMountAndRemoval() throws Exception {
        BoxSystem.setUp();
        String usb = BoxSystem.usbDisk().getAbsolutePath();
        BoxSystem.start(HanetManagerService.class, new Intent(pkg + ".action.ACTION_START_CHECK_HDD"));
        // Runs main-thread work posted up to two seconds ahead, so the service's delayed HDD check
        // has run before its broadcast is awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(usb, sent(".action.ACTION_MOUNT_HDD").getStringExtra("path"));
        assertEquals(usb, SettingManager.getMainDirectory(app));
        assertEquals(4, TotalDataManager.getInstance().getListGenreObjects().size());

        // the disk is pulled out: the HDD is gone
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(BoxSystem.usbDisk())));
        assertEquals(usb, sent(".action.ACTION_UNMOUNT_HDD").getStringExtra("path"));
        // Once the disk is removed the main directory reads as an empty string, not the old path.
        assertEquals("", SettingManager.getMainDirectory(app));
        // and the file server serving it stops
        StartTest.await(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> (pkg + ".action.STOP_SERVER").equals(i.getAction())));
    }
}
