// Stands in for the device's media player service behind android.media.MediaPlayer: a data source
// (a path, or the file descriptor of an open file) gets the duration and picture size ffprobe reads
// from the file; playback itself stays Robolectric's ShadowMediaPlayer.
package devicehost;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowFfMediaPlayer extends ShadowMediaPlayer {
    private MediaProbe media;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        media = probe(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        media = probe(DataSource.toDataSource(fd, offset, length), OpenFiles.pathOf(fd));
        super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        super.getVideoWidth();
        return media == null ? 0 : media.width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        super.getVideoHeight();
        return media == null ? 0 : media.height;
    }

    /** Registers the file's length for source, as the player reads it on setDataSource. */
    private static MediaProbe probe(DataSource source, String path) throws IOException {
        MediaProbe probe = MediaProbe.of(path);
        if (probe == null || probe.durationMs < 0) {
            throw new IOException("no playable media: " + path);
        }
        addMediaInfo(source, new MediaInfo((int) probe.durationMs, 0));
        return probe;
    }
}
