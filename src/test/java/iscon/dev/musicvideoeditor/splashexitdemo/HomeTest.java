/*
 * Drives the splash, home and exit screens under Robolectric, using the Device helper to install
 * media, walk from screen to screen and click views. One test checks what the home screen loads
 * into MyApplication from the installed files. Another checks both answers of the exit prompt. The
 * last test registers a NetworkChangeReceiver on each of three live screens. It then sends one
 * connectivity broadcast to count interstitial reloads, and checks that destroying the screens
 * unregisters every receiver.
 */
package iscon.dev.musicvideoeditor.splashexitdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.ExitActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.NetworkAdActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.SplashActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.receiver.NetworkChangeReceiver;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        // Two clips and one song are installed, which is why the first test expects two videos and
        // one music entry.
        Device.install(Device.CLIP, Device.CLIP2, Device.SONG);
    }

    @Test
    public void splashMovesOnToHomeWhichReadsTheDevice() {
        MainActivity home = Device.home();
        MyApplication app = MyApplication.getInstance();
        // The home screen stores its display width in pixels in the shared application's position
        // field.
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, app.position);
        assertEquals(2, app.videos.size());
        assertEquals(2, app.folders.size());
        // Both clips sit in one folder, yet folders holds one entry per video rather than one per
        // distinct folder, so the two entries are equal.
        assertEquals(app.folders.get(0), app.folders.get(1));
        assertEquals(1, app.musicList.size());
        assertEquals("song", app.musicList.get(0).getName());
    }

    @Test
    public void backOnHomeAsksToLeave() {
        MainActivity home = Device.home();
        // Back on home opens the exit prompt instead of closing the app.
        home.onBackPressed();
        ExitActivity exit = Device.next(ExitActivity.class);
        Device.click(exit, R.id.exit_no);
        // Answering no starts the home screen again and closes the prompt.
        assertEquals(MainActivity.class.getName(), Device.started());
        assertTrue(exit.isFinishing());

        home.onBackPressed();
        exit = Device.next(ExitActivity.class);
        Device.click(exit, R.id.exit_yes);
        assertTrue(exit.isFinishing());
        // Answering yes also closes the prompt, but starts nothing after it.
        assertNull(Device.started());
    }

    @Test
    public void networkChangeReachesSplashHomeAndExit() throws Exception {
        List<ActivityController<?>> screens = new ArrayList<>();
        // setup() runs the splash through create, start and resume, and five seconds of simulated
        // time let it hand over to home.
        screens.add(Robolectric.buildActivity(SplashActivity.class).setup());
        Device.idle(Duration.ofSeconds(5));
        screens.add(Device.nextController(MainActivity.class));
        ((MainActivity) screens.get(1).get()).onBackPressed();
        screens.add(Device.nextController(ExitActivity.class));
        // Each of the three live screens has registered its own receiver for the connectivity
        // action.
        assertEquals(3, networkReceivers());

        // Each screen answers by loading its interstitial again: count those loads.
        int[] loads = new int[1];
        for (ActivityController<?> screen : screens) {
            // The ad field is private to the shared NetworkAdActivity base, so reflection swaps in
            // an ad whose loadAd only counts calls.
            Field ad = NetworkAdActivity.class.getDeclaredField("interstitialAd");
            ad.setAccessible(true);
            ad.set(screen.get(), new InterstitialAd(null, null) {
                @Override
                public void loadAd() {
                    loads[0]++;
                }
            });
        }
        // One broadcast reaches all three receivers, and idling with no delay delivers the queued
        // broadcasts before the count is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.idle(Duration.ZERO);
        // Three loads means one reload per screen.
        assertEquals(3, loads[0]);

        for (ActivityController<?> screen : screens) {
            // Tearing each screen down must unregister its receiver, bringing the count back to 0.
            screen.pause().stop().destroy();
        }
        assertEquals(0, networkReceivers());
    }

    /**
     * Counts the live receivers that are NetworkChangeReceivers and also filter for the
     * connectivity action.
     */
    private static int networkReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Both conditions must hold, so receivers of other types or actions are not counted.
            n += w.broadcastReceiver instanceof NetworkChangeReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return n;
    }
}
