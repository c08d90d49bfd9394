/*
 * Tests the settings screen that chooses output folders for the four edit types. Each row opens a
 * folder picker, and the helpers tap folders in turn by name. The picker starts at the top level,
 * lists only visible subfolders in sorted order, and steps up a level on back. Tapping a folder
 * without subfolders saves it with a trailing separator to preferences and to MyApplication.
 * Restoring defaults brings back the StoragePaths values for all four rows.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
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

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.SharedPrefs;
import iscon.dev.musicvideoeditor.vedioedit.activity.SettingActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SettingOutPathActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP, Device.SONG);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void pickedFolderIsSavedShownAndUsedForExports() {
        Device.click(Device.home(), R.id.main_setting);
        // The settings screen is built from the intent the home screen actually started, so it
        // gets whatever that intent carries.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity setting = controller.get();
        // This order matches the four ids read by shown: cut, capture, merge video, merge music.
        List<String> defaults = List.of(StoragePaths.cutDir, StoragePaths.captureDir, StoragePaths.mergeVideoDir,
                StoragePaths.mergeMusicDir);
        assertEquals(defaults, shown(setting));

        File movies = new File(storage, "Movies");
        // Taps the storage's parent, then the storage, then Movies. Movies has no subfolders, so
        // the tap saves it and finishes the picker.
        assertTrue(open(setting, R.id.cut_linearlayout, storage.getParentFile(), storage, movies).isFinishing());
        // Cycling pause and resume makes the screen show the newly saved path, which the next
        // assertion reads.
        controller.pause().resume();
        // Saved paths carry a trailing File.separator, and only the cut row changed.
        assertEquals(List.of(movies + File.separator, StoragePaths.captureDir, StoragePaths.mergeVideoDir,
                StoragePaths.mergeMusicDir), shown(setting));
        MyApplication app = MyApplication.getInstance();
        assertEquals(movies + File.separator, app.cutPath);

        // Restore defaults: the button the layout binds to returndefault.
        ArrayList<View> restore = new ArrayList<>();
        // The button is found by its returndefault text, and the first match is clicked.
        setting.getWindow().getDecorView().findViewsWithText(restore, Device.string(R.string.setting_returndefault),
                View.FIND_VIEWS_WITH_TEXT);
        restore.get(0).performClick();
        assertEquals(defaults, shown(setting));
        assertEquals(StoragePaths.cutDir, app.cutPath);
    }

    @Test
    public void outPathDescendsSavesAndGoesUp() throws Exception {
        // Fixtures: a hidden folder with a child, an empty folder, and a plain file in storage,
        // plus a plain file next to storage. None of these may appear in the listings.
        new File(storage, ".hidden/inner").mkdirs();
        new File(storage, "Empty").mkdirs();
        new File(storage, "note.txt").createNewFile();
        File plain = File.createTempFile("plain", ".txt", storage.getParentFile());
        // The temp file lives outside the storage folder, so it is removed at JVM exit.
        plain.deleteOnExit();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int row = R.id.printscreen_linearlayout;

        // The screen starts at the top (the storage lies in a top-level folder), where confirming
        // with no folder tapped saves nothing and a key finishes.
        SettingOutPathActivity out = open(setting, row);
        // Confirming before any folder is tapped leaves the picker open.
        Device.click(out, R.id.actionbar_right);
        assertFalse(out.isFinishing());
        // At the top level, back has no level to go up to, so it finishes the picker.
        key(out);
        assertTrue(out.isFinishing());

        // Descending lists subfolders only, hidden ones skipped, sorted; a key goes back up a level.
        out = open(setting, row, storage.getParentFile(), storage);
        // note.txt and .hidden are left out, and the folder names come sorted.
        assertEquals(List.of("Empty", "Movies", "Music"), names(out));
        key(out);
        // Back from inside the storage steps up one level, and the path text shows its parent.
        assertEquals(storage.getParent(), ((TextView) out.findViewById(R.id.settingoutpath_pathtext)).getText().toString());
        List<String> up = names(out);
        assertTrue(up.contains(storage.getName()));
        assertFalse(up.contains(plain.getName()));
        assertEquals(up.stream().sorted().toList(), up);
        assertFalse(up.stream().anyMatch(n -> n.startsWith(".")));
        // The first back went up to the top level, so this second one finishes the picker.
        key(out);
        assertTrue(out.isFinishing());

        // A folder without subfolders is saved at once under the key of the mode.
        assertTrue(open(setting, row, storage.getParentFile(), storage, new File(storage, "Empty")).isFinishing());
        // The folder is saved under sharepreference_printscreen because the picker was opened from
        // the capture row.
        assertEquals(new File(storage, "Empty") + File.separator,
                SharedPrefs.getInstance(setting).getString("sharepreference_printscreen", null));
    }

    /** Opens the folder picker from the given row and taps the given folders in turn. */
    private static SettingOutPathActivity open(SettingActivity setting, int row, File... path) {
        Device.click(setting, row);
        SettingOutPathActivity out = Device.next(SettingOutPathActivity.class);
        for (File dir : path) {
            int at = names(out).indexOf(dir.getName());
            assertTrue(dir + " not listed", at >= 0);
            Device.clickItem(out.findViewById(R.id.settingoutpath_listview), at);
        }
        return out;
    }

    private static List<String> names(SettingOutPathActivity out) {
        AdapterView<?> list = out.findViewById(R.id.settingoutpath_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are File objects, and only their names are compared.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> shown(SettingActivity setting) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.cutpath_edittext, R.id.printscreen_edittext, R.id.mergevideo_edittext,
                R.id.mergemusic_edittext}) {
            texts.add(((TextView) setting.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Sends only a back key-down and then runs pending tasks, which is enough for the picker to go
     * up a level or finish.
     */
    private static void key(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.idle(Duration.ZERO);
    }
}
