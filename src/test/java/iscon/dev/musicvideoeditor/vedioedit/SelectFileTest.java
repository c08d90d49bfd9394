/*
 * Tests how a video is chosen for each edit type, either by folder and grid or by recording with
 * the camera, and where each choice leads. setUp installs two clips and copies one into DCIM, so
 * the folder list shows Movies with two videos and DCIM with one. openMovies and record drive the
 * two paths. Single-video modes open their tool with app.currentFile set and finish the picker.
 * Merge mode instead collects picks in a strip and opens the merge screen only for two to five
 * picks.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.*;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class SelectFileTest {
    private MainActivity home;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // Together with the DCIM copy, this produces the Movies "(2)" and DCIM "(1)" rows that
        // openMovies asserts.
        Device.install(Device.CLIP, Device.CLIP2);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        Files.copy(Device.movie(Device.CLIP).toPath(), new File(dcim, "shot.mp4").toPath());
        home = Device.home();
        app = MyApplication.getInstance();
    }

    @Test
    public void folderPickOpensTheToolOfTheEditType() {
        // buttons and tools are parallel arrays: the i-th button must open the i-th tool.
        int[] buttons = {R.id.main_cut, R.id.main_printscreen, R.id.main_mergemusic};
        Class<?>[] tools = {VideoCutActivity.class, PrintsScreenActivity.class, SelectMergeMusicActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            SelectFieTwoActivity two = openMovies(buttons[i]);
            // Grid item 1 is the clip that app.currentFile is asserted to equal, CLIP2.
            Device.clickItem(grid(two), 1);
            assertEquals(tools[i].getName(), Device.started());
            assertEquals(Device.movie(Device.CLIP2), app.currentFile);
            assertTrue(two.isFinishing());
        }
    }

    @Test
    public void mergeTakesTwoToFivePicks() {
        SelectFieTwoActivity two = openMovies(R.id.main_mergevideo);
        // Merge with no picks at all is refused.
        Device.click(two, R.id.selectfile_merge_button);
        assertEquals(Device.string(R.string.noselectmergevideo), Device.toast());
        Device.clickItem(grid(two), 1);
        // The first pick reveals the strip that was hidden.
        assertEquals(View.VISIBLE, strip(two).getVisibility());
        Device.click(two, R.id.selectfile_merge_button);
        // A single pick is still refused, because merging needs at least two.
        assertEquals(Device.string(R.string.onlyonevideo), Device.toast());
        // Repeats of the same item each count as a pick: after one earlier pick, these five make
        // six attempts, the sixth is refused, and the strip holds five.
        for (int i = 0; i < 5; i++) {
            Device.clickItem(grid(two), 0);
        }
        assertEquals(Device.string(R.string.mergevideodontmorethanfive), Device.toast());
        assertEquals(5, ((AdapterView<?>) two.findViewById(R.id.selectfile_viewstub_listview)).getAdapter().getCount());
        Device.click(two, R.id.selectfile_merge_button);
        assertEquals(MergeVideoActivity.class.getName(), Device.started());
        // currentFile is the first pick, CLIP2, not the repeated item 0.
        assertEquals(Device.movie(Device.CLIP2), app.currentFile);
    }

    @Test
    public void recordingIsRoutedLikeAPick() throws Exception {
        Device.click(home, R.id.main_cut);
        SelectFileActivity select = Device.next(SelectFileActivity.class);
        File recorded = record(select);
        // In cut mode a recording is routed like a grid pick: the cut tool starts with the
        // recorded file.
        assertEquals(VideoCutActivity.class.getName(), Device.started());
        assertEquals(recorded, app.currentFile);
        assertTrue(select.isFinishing());

        Device.click(home, R.id.main_mergevideo);
        select = Device.next(SelectFileActivity.class);
        assertEquals(View.GONE, strip(select).getVisibility());
        record(select);
        // In merge mode nothing starts; the recording goes into the strip instead.
        assertNull(Device.started());
        assertEquals(View.VISIBLE, strip(select).getVisibility());
        assertEquals(recorded.getPath(), app.videoInfos.get(0).getPath());
        // The recording's folder now appears in the folder list as "temp" with one video.
        assertEquals("(1)", folders(select).get("temp"));

        // A uri that no longer finds its video adds nothing.
        Device.click(select, R.id.actionbar_right);
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
        Device.idle(Duration.ZERO);
        assertEquals(1, app.videoInfos.size());
    }

    /**
     * Opens the picker for the given edit type and taps the Movies row. Movies' row index is
     * looked up because the row order is not asserted; Map.of equality ignores order. It returns
     * the grid screen after checking that it shows both Movies videos.
     */
    private SelectFieTwoActivity openMovies(int button) {
        Device.click(home, button);
        SelectFileActivity select = Device.next(SelectFileActivity.class);
        Map<String, String> rows = folders(select);
        assertEquals(Map.of("Movies", "(2)", "DCIM", "(1)"), rows);
        // rows is a LinkedHashMap, so its key order is the list's row order and indexOf gives the
        // row position.
        Device.clickItem(select.findViewById(R.id.selectfile_listview), new ArrayList<>(rows.keySet()).indexOf("Movies"));
        SelectFieTwoActivity two = Device.next(SelectFieTwoActivity.class);
        assertEquals(2, grid(two).getCount());
        return two;
    }

    /** The folder rows in list order: name shown, count shown. */
    private static Map<String, String> folders(SelectFileActivity select) {
        // Rows are built through the adapter with a null convertView, so each is inflated fresh
        // rather than read from the views on screen.
        AdapterView<?> list = select.findViewById(R.id.selectfile_listview);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.item_selectfile_path)).getText().toString(),
                    ((TextView) row.findViewById(R.id.item_selectfile_count)).getText().toString());
        }
        return rows;
    }

    private static AdapterView<?> grid(Activity activity) {
        return activity.findViewById(R.id.selectfiletwo_gridview);
    }

    private static View strip(Activity activity) {
        // Visibility is toggled on the strip's container, so the list view's parent is the view
        // that is checked.
        return (View) activity.findViewById(R.id.selectfile_viewstub_listview).getParent();
    }

    /** Answers the camera request with a video put where it asked, by its MediaStore uri. */
    private static File record(SelectFileActivity select) throws Exception {
        Device.click(select, R.id.actionbar_right);
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(select.getApplication()).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        // The output location is read as a plain path string from EXTRA_OUTPUT.
        File video = new File(request.intent.getStringExtra(MediaStore.EXTRA_OUTPUT));
        // REPLACE_EXISTING covers the case where a file already exists at the requested path.
        Files.copy(Device.movie(Device.CLIP2).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        long id = -1;
        try (Cursor c = select.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                id = video.getPath().equals(c.getString(1)) ? c.getLong(0) : id;
            }
        }
        Intent data = new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Runs the work posted by the result handler before the caller asserts on it.
        Device.idle(Duration.ZERO);
        return video;
    }
}
