/*
 * Checks where each button of MoreControlActivity leads. Each screen is built with Robolectric's
 * setup() while an earlier one is still open. The loop opens a fresh screen per button, checks
 * that opening it ends the previous screen's MediaPlayer, and then checks the started activity,
 * the resulting editType and that the screen finishes. The last part stacks two screens and
 * presses home.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.*;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths.EditType;

@RunWith(RobolectricTestRunner.class)
public class MoreControlTest {
    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP);
    }

    @Test
    public void eachButtonLeadsWhereItsCodeSays() {
        MainActivity home = Device.home();
        MyApplication app = MyApplication.getInstance();
        // The screen opens with this clip set as the current file.
        app.currentFile = Device.movie(Device.CLIP);
        MoreControlActivity more = open();
        // Change video only closes the screen and starts nothing.
        Device.click(more, R.id.morecontrol_changevideo);
        assertTrue(more.isFinishing());
        assertNull(Device.started());

        int[] buttons = {R.id.morecontrol_cut, R.id.morecontrol_printscreen, R.id.morecontrol_save,
                R.id.morecontrol_mergemusic, R.id.morecontrol_mergevideo};
        Class<?>[] screens = {VideoCutActivity.class, PrintsScreenActivity.class, SuccessActivity.class,
                SelectMergeMusicActivity.class, SelectFileActivity.class};
        // The types are read once here, before any clicks, so cut, screenshot and save must leave
        // editType unchanged, while the two merge buttons set their own types.
        EditType[] types = {app.editType, app.editType, app.editType, EditType.mergemusic, EditType.mergevedio};
        for (int i = 0; i < buttons.length; i++) {
            // Each screen's player frees the one before it.
            MediaPlayer before = app.mediaPlayer;
            more = open();
            // END in the shadow's state means the previous screen's player was released when the
            // new screen opened.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
            Device.click(more, buttons[i]);
            assertEquals(screens[i].getName(), Device.started());
            assertEquals(types[i], app.editType);
            assertTrue(more.isFinishing());
        }

        // Home finishes every screen above the home screen, which shows again; nothing new starts.
        MoreControlActivity above = open();
        more = open();
        // Both stacked screens close, home stays, and no activity starts.
        Device.click(more, R.id.morecontrol_home);
        assertNull(Device.started());
        assertTrue(more.isFinishing() && above.isFinishing());
        assertFalse(home.isFinishing());
    }

    private static MoreControlActivity open() {
        // setup() takes the screen through create, start and resume, and the idle runs the work it
        // posted.
        MoreControlActivity more = Robolectric.buildActivity(MoreControlActivity.class).setup().get();
        Device.idle(Duration.ZERO);
        return more;
    }
}
