/*
 * Checks two rules of export. The first is how a 0–100 balance splits into the video and music
 * volumes. The second is how the cut-save dialog builds the output file name from the cut folder,
 * the name the user enters and the input's extension. The naming test runs VideoExporter on the
 * home screen three times: once against an existing file, once with an input that has no
 * extension, and once with an .mkv input saved to completion.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.export.VideoExporter;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;

@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {
    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP);
    }

    @Test
    public void balanceSplitsIntoVideoAndMusicVolumes() {
        // Each result is {video, music}. Below 50 the video rises as balance/50 while the music
        // stays at 1, so 25 gives 0.5. Above 50 the music falls as (100−balance)/50, so 75 gives
        // 0.5. Any balance outside 0..100 mutes both.
        assertArrayEquals(new double[]{0, 1}, MediaUtil.getStereoVolumes(0, 0), 0);
        assertArrayEquals(new double[]{0.5, 1}, MediaUtil.getStereoVolumes(25, 0), 0);
        assertArrayEquals(new double[]{1, 1}, MediaUtil.getStereoVolumes(50, 0), 0);
        assertArrayEquals(new double[]{1, 0.5}, MediaUtil.getStereoVolumes(75, 0), 0);
        assertArrayEquals(new double[]{1, 0}, MediaUtil.getStereoVolumes(100, 0), 0);
        assertArrayEquals(new double[]{0, 0}, MediaUtil.getStereoVolumes(-1, 0), 0);
        assertArrayEquals(new double[]{0, 0}, MediaUtil.getStereoVolumes(101, 0), 0);
    }

    @Test
    public void cutIsNamedFromItsFolderTheTrimmedNameAndTheInputsExtension() throws Exception {
        MainActivity home = Device.home();
        MyApplication app = MyApplication.getInstance();
        // The file is placed in cutPath under the name about to be typed, so that saving collides
        // with it.
        File same = new File(app.cutPath + "same.mp4");
        Files.copy(Device.movie(Device.CLIP).toPath(), same.toPath());
        new VideoExporter(home, home, same.getPath(), "0", "1");
        PopupWindow dialog = Device.popup();
        Device.save("same");
        // A clash shows a toast, keeps the dialog open and starts no screen.
        assertEquals(Device.string(R.string.isexistpleaserename), Device.toast());
        assertTrue(dialog.isShowing());
        assertNull(Device.started());
        Device.clickInPopup(R.id.savefilename_cancal);

        // An input with no dot in its name falls back to the mp4 extension.
        File noDot = Device.movie("clipnodot");
        Files.copy(Device.movie(Device.CLIP).toPath(), noDot.toPath());
        new VideoExporter(home, home, noDot.getPath(), "0", "1");
        assertEquals("mp4", extension(Device.popup()));
        Device.clickInPopup(R.id.savefilename_cancal);

        // An input with an extension keeps it for the output.
        File mkv = Device.movie("clip.mkv");
        Files.copy(Device.movie(Device.CLIP).toPath(), mkv.toPath());
        new VideoExporter(home, home, mkv.getPath(), "0", "1");
        assertEquals("mkv", extension(Device.popup()));
        // The surrounding spaces are trimmed, so the file is saved as party.mkv in cutPath.
        Device.save("  party ");
        Device.await(home::isFinishing);
        Device.next(SuccessActivity.class);
        assertEquals(app.cutPath + "party.mkv", app.currentFile.getPath());
        assertTrue(app.currentFile.length() > 0);
    }


    /**
     * Reads the extension the save dialog shows next to the name field.
     */
    private static String extension(PopupWindow dialog) {
        return ((TextView) dialog.getContentView().findViewById(R.id.savefilename_type)).getText().toString();
    }
}
