// Stands in for the device's MediaStore provider (authority "media"): it lists the video and audio
// files found (by extension) under Environment.getExternalStorageDirectory(), each with the columns
// the app reads, their facts read with ffprobe; it answers one item by its uri and the album-art
// query, which finds no art.
package devicehost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID};

    /** The MIME type of each file extension listed, by kind ("video" or "audio"). */
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] types = {
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime", "ts", "video/mp2ts",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "opus", "audio/ogg"};
        for (int i = 0; i < types.length; i += 2) {
            MIME.put(types[i], types[i + 1]);
        }
    }

    /** Ids given out so far, so a file keeps its id while the provider lives. */
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * external/video/media, external/audio/media, either with /<id> for one item, and
     * external/audio/albums/<id>. Selection and sort order are not read: rows come in path order.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 3 && "audio".equals(path.get(1)) && "albums".equals(path.get(2))) {
            // No album art on this device.
            return new MatrixCursor(projection != null ? projection
                    : new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART});
        }
        if (path.size() < 3 || !"media".equals(path.get(2))
                || !("video".equals(path.get(1)) || "audio".equals(path.get(1)))) {
            return null;
        }
        String kind = path.get(1);
        Long onlyId = path.size() > 3 ? Long.valueOf(path.get(3)) : null;
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind, files);
        for (File file : files) {
            MediaProbe probe = MediaProbe.of(file.getPath());
            if (probe == null) {
                continue; // not a media file after all (e.g. an empty placeholder)
            }
            Long id = ids.computeIfAbsent(file.getAbsolutePath(), p -> (long) ids.size() + 1);
            if (onlyId != null && !onlyId.equals(id)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], id, file, probe);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private Object value(String column, long id, File file, MediaProbe probe) {
        String name = file.getName();
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.DURATION:
                return probe.durationMs < 0 ? null : probe.durationMs;
            case MediaStore.MediaColumns.TITLE:
                return probe.tags.getOrDefault("title", name.substring(0, name.lastIndexOf('.')));
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return name;
            case MediaStore.MediaColumns.MIME_TYPE:
                return MIME.get(extension(file));
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return file.lastModified() / 1000;
            case MediaStore.Audio.AudioColumns.ARTIST:
                return probe.tags.getOrDefault("artist", MediaStore.UNKNOWN_STRING);
            case MediaStore.Audio.AudioColumns.ALBUM:
                return album(probe);
            case MediaStore.Audio.AudioColumns.ALBUM_ID:
                String album = album(probe);
                return albumIds.computeIfAbsent(album, a -> (long) albumIds.size() + 1);
            default:
                return null;
        }
    }

    private static String album(MediaProbe probe) {
        return probe.tags.getOrDefault("album", MediaStore.UNKNOWN_STRING);
    }

    /** The files under dir whose extension is of kind, in path order. */
    private static void collect(File dir, String kind, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, kind, out);
            } else if (kind.equals(kindOf(child))) {
                out.add(child);
            }
        }
    }

    /** "video" or "audio" by the file's extension, or null when it is neither. */
    static String kindOf(File file) {
        String mime = MIME.get(extension(file));
        return mime == null ? null : mime.substring(0, mime.indexOf('/'));
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
