// Stands in for the device's media framework behind android.media.MediaMetadataRetriever: for a path
// data source, METADATA_KEY_DURATION is the length ffprobe reads and getFrameAtTime decodes the frame
// ffmpeg extracts from the file.
package devicehost;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (MediaProbe.of(path) == null) {
            throw new IllegalArgumentException("no media: " + path);
        }
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        MediaProbe probe = MediaProbe.of(path);
        // Only the duration is read from the file; other keys, such as title or video size, fall
        // to Robolectric's shadow, while Android reads them from the file.
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && probe != null && probe.durationMs >= 0) {
            return Long.toString(probe.durationMs);
        }
        return super.extractMetadata(keyCode);
    }

    /** The frame at timeUs, or for a negative time the one ffmpeg's thumbnail filter picks. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (path == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            // The option argument is not used here, unlike Android, where it chooses between a
            // nearby sync frame and the exact frame at timeUs.
            ProcessBuilder ffmpeg = timeUs < 0
                    ? new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-i", path,
                            "-vf", "thumbnail", "-frames:v", "1", png.getPath())
                    : new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y",
                            "-ss", String.format(java.util.Locale.ROOT, "%.6f", timeUs / 1e6), "-i", path,
                            "-frames:v", "1", png.getPath());
            if (ffmpeg.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor() != 0 || png.length() == 0) {
                return null;
            }
            return BitmapFactory.decodeFile(png.getPath());
        } catch (Exception e) {
            return null;
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }
}
