/*
 * Tests the screen shown after an export: video details, playback, home, delete, and editing more.
 * It also tests the list of captured pictures and the rating dialog shown once after two seconds.
 * setUp points app.currentFile at one installed clip, uses merge-video mode, and clears the static
 * rating flag. Each test builds its own SuccessActivity from that shared application state.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.util.AppPrefs;
import iscon.dev.musicvideoeditor.vedioedit.activity.MoreControlActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SharePlayActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SuccessTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP, Device.CLIP2);
        Device.home();
        app = MyApplication.getInstance();
        app.currentFile = Device.movie(Device.CLIP);
        app.editType = StoragePaths.EditType.mergevedio;
        // The flag is static and outlives each test, so it is cleared here to let each test start
        // with the dialog not yet shown.
        AppPrefs.rateDialogShown = false;
    }

    @Test
    public void showsPlaysAndDeletesTheVideo() {
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        // In merge-video mode, the path line shows the merge output folder.
        assertEquals(Device.string(R.string.videosavepath) + app.mergeVideoPath, text(success, R.id.success_videopath_text));
        Device.click(success, R.id.success_info);
        View info = Device.popup().getContentView();
        assertEquals(Device.CLIP, text(info, R.id.success_info_filename));
        // The size uses 1048576 bytes per MB with two decimals, so 524288 bytes shows " 0.50MB".
        // String.format follows the default locale.
        assertEquals(Device.string(R.string.size) + String.format(" %.2fMB", app.currentFile.length() / 1048576.0),
                text(info, R.id.success_info_length));
        assertEquals(Device.string(R.string.type) + " mp4", text(info, R.id.success_info_type));
        assertEquals(Device.string(R.string.resolution) + " 320x240", text(info, R.id.success_info_resolution));
        // The clip lasts three seconds.
        assertEquals(Device.string(R.string.time) + " 00:00:03", text(info, R.id.success_info_time));

        Device.click(success, R.id.success_video_picture);
        SharePlayActivity play = Device.next(SharePlayActivity.class);
        // The player's seek bar spans the clip in milliseconds, 3000 give or take 100.
        assertEquals(3000, ((SeekBar) play.findViewById(R.id.baseedit_seekbar)).getMax(), 100);

        Device.clickText(success, R.string.home);
        assertEquals(MainActivity.class.getName(), Device.started());

        Device.click(success, R.id.success_delete);
        Device.clickInPopup(R.id.success_delete_y);
        // Confirming delete removes the file and hides both the video block and its path line.
        assertFalse(app.currentFile.exists());
        assertEquals(View.GONE, success.findViewById(R.id.success_videolayout).getVisibility());
        assertEquals(View.GONE, success.findViewById(R.id.success_videopath_text).getVisibility());
        // Only CLIP2 is left in the app's video list, and one folder still holds it.
        assertEquals(1, app.videos.size());
        assertEquals(Device.movie(Device.CLIP2).getPath(), app.videos.get(0).getPath());
        assertEquals(1, app.folders.size());

        Device.clickText(success, R.string.success_edit_more);
        assertEquals(MoreControlActivity.class.getName(), Device.started());
        // Edit more starts the more-editing screen and finishes this one.
        assertTrue(success.isFinishing());
    }

    @Test
    public void listsThePicturesAndDeletesOne() throws Exception {
        // With isCompleted set, the screen shows the picture list instead of only the video.
        app.isCompleted = true;
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File picture = new File(app.printScreenPath, name);
            // The ffmpeg lavfi test source writes one 320x240 frame as a JPEG. ffmpeg must be on
            // the PATH, and a nonzero exit fails the test.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240",
                    "-frames:v", "1", picture.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
            app.files.add(picture);
        }
        File first = app.files.get(0);
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        assertEquals(View.VISIBLE, success.findViewById(R.id.success_picutre_linearlayout).getVisibility());
        ListView list = success.findViewById(R.id.success_image_listview);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0's delete control is clicked on a freshly built row view; the confirmation then
        // removes both the file and the list entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_success_delete).performClick();
        Device.clickInPopup(R.id.success_delete_y);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
        // The remaining entry is the second picture.
        assertEquals("b.jpg", ((File) list.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, success.findViewById(R.id.success_imagepath_text).getVisibility());
    }

    @Test
    public void asksForARatingOnceTwoSecondsIn() {
        // Not on a screen left before then.
        SuccessActivity left = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        Device.clickText(left, R.string.success_edit_more);
        Device.idle(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());

        // No dialog at 1900 ms, one at 2000 ms: the delay is two seconds from setup.
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        Device.idle(Duration.ofMillis(1900));
        assertNull(ShadowDialog.getLatestDialog());
        Device.idle(Duration.ofMillis(100));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Dislike closes the dialog and finishes the screen.
        rate.findViewById(R.id.txtDislike).performClick();
        assertFalse(rate.isShowing());
        assertTrue(success.isFinishing());

        // A third screen left running for five seconds adds no dialog, so the rating is asked only
        // once across screens.
        Robolectric.buildActivity(SuccessActivity.class).setup();
        Device.idle(Duration.ofSeconds(5));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Reads a TextView's text either from a popup's view or from the success screen. Any other
     * type throws a ClassCastException.
     */
    private static String text(Object from, int id) {
        View view = from instanceof View ? ((View) from).findViewById(id) : ((SuccessActivity) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

}
