/*
 * Drives the merge-video flow under Robolectric: home → folder list → clip grid →
 * MergeVideoActivity → save dialog. Picks are recorded in MyApplication.videoInfos. The strip of
 * clips in the merge screen is reordered and trimmed with the arrow and delete buttons. Tests
 * check the pick limits and the refusals for mixed frame sizes and soundless inputs. They also
 * check playback past a clip whose duration is null, and that a merge kept in the temp file is
 * reported when it cannot be copied to a missing output folder. The helpers turn clip names into
 * paths and grid positions.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeVideoActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFieTwoActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFileActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;
import iscon.dev.musicvideoeditor.vedioedit.widgets.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class MergeVideoTest {
    @Before
    public void setUp() throws Exception {
        // WIDE has a different frame size and SILENT has no audio, which the refusal test relies
        // on.
        Device.install(Device.CLIP, Device.CLIP2, Device.SILENT, Device.WIDE);
    }

    @Test
    public void joinsThePickedClipsInTheOrderSet() throws Exception {
        SelectFieTwoActivity two = folder(select());
        // Picking CLIP2 twice adds it twice, giving three inputs.
        pick(two, Device.CLIP, Device.CLIP2, Device.CLIP2);
        Device.click(two, R.id.selectfile_merge_button);
        assertTrue(two.isFinishing());
        MergeVideoActivity merge = Device.next(MergeVideoActivity.class);
        HorizontalListView strip = merge.findViewById(R.id.mergevideo_listview);
        // Strip positions are one ahead of the clip indexes, so position 1 is the first clip
        // (CLIP). Moving it right twice and then left gives [CLIP2, CLIP, CLIP2]. Position 3 is
        // the last CLIP2, whose deletion leaves [CLIP2, CLIP].
        Device.clickItem(strip, 1);
        Device.click(merge, R.id.mergevideo_righticon);
        Device.click(merge, R.id.mergevideo_righticon);
        Device.click(merge, R.id.mergevideo_lefticon);
        Device.clickItem(strip, 3);
        Device.click(merge, R.id.mergevideo_deleteicon);
        // A second delete would leave fewer than two clips, so it is refused with a toast.
        Device.click(merge, R.id.mergevideo_deleteicon);
        assertEquals(Device.string(R.string.mergevideodontlessthantwo), Device.toast());
        List<String> order = Arrays.asList(path(Device.CLIP2), path(Device.CLIP));
        assertEquals(order, paths(MyApplication.getInstance().videoInfos));
        // The strip's positions 1 and 2 hold the same paths as videoInfos, so position 0 is not a
        // clip.
        assertEquals(order, Arrays.asList(strip.getAdapter().getItem(1), strip.getAdapter().getItem(2)));

        Device.click(merge, R.id.mergevideo_ok);
        Device.save("joined");
        Device.await(merge::isFinishing);
        assertEquals(SuccessActivity.class.getName(), Device.started());
        File out = new File(MyApplication.getInstance().mergeVideoPath + "joined.mp4");
        // The joined file lasts about 5 s, and the tones read at 0.5 s and 3.0 s tell the two
        // inputs apart, which confirms that CLIP2 plays first.
        assertEquals(5.0, Double.parseDouble(Device.probe(out, "format=duration")), 0.2);
        assertEquals(660, Device.hz(out, 0.5), 40);
        assertEquals(440, Device.hz(out, 3.0), 40);
    }

    @Test
    public void refusesTooFewOrTooManyAndMixedSizesOrSoundlessClips() throws Exception {
        SelectFileActivity select = select();
        // Merging with nothing picked only shows a toast.
        Device.click(select, R.id.selectfile_merge_button);
        assertEquals(Device.string(R.string.noselectmergevideo), Device.toast());
        SelectFieTwoActivity two = folder(select);
        pick(two, Device.CLIP);
        Device.click(two, R.id.selectfile_merge_button);
        assertEquals(Device.string(R.string.onlyonevideo), Device.toast());
        // CLIP is already picked, so these make six picks; the sixth is refused with a toast and
        // the list stays at five.
        pick(two, Device.WIDE, Device.SILENT, Device.CLIP2, Device.CLIP, Device.CLIP);
        assertEquals(Device.string(R.string.mergevideodontmorethanfive), Device.toast());
        assertEquals(5, MyApplication.getInstance().videoInfos.size());
        Device.click(two, R.id.selectfile_merge_button);
        MergeVideoActivity merge = Device.next(MergeVideoActivity.class);

        // Two sizes: the frame list instead of a save dialog.
        Device.click(merge, R.id.mergevideo_ok);
        ViewGroup rows = Device.popup().getContentView().findViewById(R.id.framesame_addlinearlayout);
        assertEquals(1 + 5, rows.getChildCount()); // a title, then a row per clip
        // Row 0 is the title, so row 2 is the second clip, WIDE.
        assertEquals("480x270", ((TextView) rows.getChildAt(2).findViewById(R.id.tips_content_type)).getText());

        // One size, but an input without sound.
        Device.clickItem(merge.findViewById(R.id.mergevideo_listview), 2);
        Device.click(merge, R.id.mergevideo_deleteicon);
        Device.click(merge, R.id.mergevideo_ok);
        Device.save("nosound");
        Device.await(() -> Device.string(R.string.allinputmusthave).equals(Device.toast()));
        assertFalse(merge.isFinishing());
        assertFalse(Device.popup().isShowing());
    }

    @Test
    public void playsOnPastAClipOfUnknownLength() throws Exception {
        SelectFieTwoActivity two = folder(select());
        pick(two, Device.CLIP, Device.CLIP2);
        MyApplication app = MyApplication.getInstance();
        // as a recording whose length can't be read is added
        app.videoInfos.get(0).setDuration(null);
        Device.click(two, R.id.selectfile_merge_button);
        MergeVideoActivity merge = Device.next(MergeVideoActivity.class);
        Device.click(merge, R.id.baseedit_playorpause);
        // Four simulated seconds let playback move past the first clip even though its duration is
        // null.
        Device.idle(Duration.ofMillis(4000));
        assertEquals(1, app.currentIndex);
        // the second clip 1 s in, after a first clip that counts 0
        Device.await(() -> "00:00:01".equals(Device.text(merge, R.id.mergevideo_nowtime)));
    }

    @Test
    public void aMergeThatCanNotBeCopiedOutIsReportedAndKept() throws Exception {
        SelectFieTwoActivity two = folder(select());
        pick(two, Device.CLIP, Device.CLIP2);
        Device.click(two, R.id.selectfile_merge_button);
        MergeVideoActivity merge = Device.next(MergeVideoActivity.class);
        // the output folder was removed since it was set
        MyApplication.getInstance().mergeVideoPath = StoragePaths.rootDir + "gone/";
        Device.click(merge, R.id.mergevideo_ok);
        Device.save("lost");
        Device.await(() -> Device.string(R.string.savefailed).equals(Device.toast()));
        assertFalse(Device.popup().isShowing());
        assertFalse(merge.isFinishing());
        assertNull(Device.started());
        // The merged result stays in the temp file after the copy fails.
        assertTrue(new File(StoragePaths.tempVideoFile + ".mp4").length() > 0);
    }

    /**
     * The merge-video button on home opens the folder list.
     */
    private static SelectFileActivity select() {
        Device.click(Device.home(), R.id.main_mergevideo);
        return Device.next(SelectFileActivity.class);
    }

    private static SelectFieTwoActivity folder(SelectFileActivity select) {
        // Row 0 is the first folder; the tests' clips are found through it.
        Device.clickItem((ListView) select.findViewById(R.id.selectfile_listview), 0);
        return Device.next(SelectFieTwoActivity.class);
    }

    private static void pick(SelectFieTwoActivity two, String... names) {
        GridView grid = two.findViewById(R.id.selectfiletwo_gridview);
        for (String name : names) {
            // Grid positions follow the order of two.fileList, so a clip's position is the index
            // of its path there.
            Device.clickItem(grid, paths(two.fileList).indexOf(path(name)));
        }
    }

    private static String path(String name) {
        return Device.movie(name).getPath();
    }

    private static List<String> paths(List<VideoInfo> videos) {
        List<String> paths = new ArrayList<>();
        for (VideoInfo video : videos) {
            paths.add(video.getPath());
        }
        return paths;
    }
}
