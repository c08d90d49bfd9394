/*
 * Tests MyApplication's folder index and its music scan directly on the application instance.
 * refreshFolders keeps app.folders parallel to app.videos, one parent path with a trailing slash
 * per video. The folder lookups match that exact string. The scan reads MediaStore audio rows
 * served by the Songs provider below, whose rows come from a static array of paths set before each
 * scan.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import devicehost.MediaStoreProvider;

import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.MusicInfo;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * One application instance is shared by the whole test, so each test sets the fields it reads.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Test
    public void videosAreGroupedByFolderIndexForIndex() {
        VideoInfo x = video("/sd/a/x.mp4"), y = video("/sd/b/y.mp4"), z = video("/sd/a/z.mp4");
        app.videos = new ArrayList<>(List.of(x, y, z));
        app.refreshFolders();
        // Folders are kept per video index, so /sd/a/ appears twice, once for x and once for z.
        assertEquals(List.of("/sd/a/", "/sd/b/", "/sd/a/"), app.folders);
        assertEquals(List.of(x, z), app.getVideosInFolder("/sd/a/"));
        // Lookups compare the folder string exactly, so a folder without its trailing slash
        // matches nothing.
        assertEquals(List.of(), app.getVideosInFolder("/sd/a"));
        assertSame(y, app.findVideoByFolder("/sd/b/"));
        // With no match, the result is an empty VideoInfo whose path is null rather than null
        // itself.
        assertNull(app.findVideoByFolder("/sd/c/").getPath());

        // After the videos change, refreshing keeps each folder at its video's index.
        VideoInfo w = video("/sd/c/w.mp4");
        // Inserting at 0 shifts every video, so folders must be refreshed to stay aligned with
        // their indexes.
        app.videos.add(0, w);
        app.refreshFolders();
        assertSame(w, app.findVideoByFolder("/sd/c/"));
        assertSame(y, app.findVideoByFolder("/sd/b/"));
    }

    @Test
    public void musicScanStopsAtARowWithoutAFileName() {
        // Songs is registered under the "media" authority so that the scan's MediaStore query
        // reaches it.
        Robolectric.setupContentProvider(Songs.class, "media");
        // Only the last extension is dropped ("a.b.mp3" gives "a.b"), and an empty base name
        // becomes "unknown". The scan ends at "/m/noext", so "after.mp3" is never listed.
        assertEquals(List.of("a.b", "unknown"), scan("/m/a.b.mp3", "/m/.mp3", "/m/noext", "/m/after.mp3"));
        // A null path ends the scan as well.
        assertEquals(List.of("one"), scan("/m/one.mp3", null, "/m/two.mp3"));
    }

    private static VideoInfo video(String path) {
        VideoInfo video = new VideoInfo();
        video.setPath(path);
        return video;
    }

    private List<String> scan(String... paths) {
        Songs.paths = paths;
        List<String> names = new ArrayList<>();
        for (MusicInfo music : app.scanMusic(app)) {
            names.add(music.getName());
        }
        return names;
    }

    /** MediaStore's audio table with rows of the given paths; the device's own lists real files only. */
    public static class Songs extends MediaStoreProvider {
        /**
         * Static because the provider instance is created by Robolectric, so each scan sets the
         * rows here first.
         */
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row repeats the same id, title, artist, album and a duration of "5000"; only
            // DATA, the path, differs.
            MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DATA, Media.ALBUM_ID,
                    Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION});
            for (String path : paths) {
                cursor.addRow(new Object[]{1, path, 1, "t", "s", "a", "5000"});
            }
            return cursor;
        }
    }
}
