/*
 * Media helpers around MediaStore, MediaMetadataRetriever and the shared player in MyApplication.
 * The static methods stand alone: album art lookup, a representative video frame, a duration
 * string, and a gain pair from a balance slider. The instance methods use app, the MyApplication
 * captured at construction, to poll the player's playing state on a background thread and to size
 * a SurfaceView to the video.
 */
package iscon.dev.musicvideoeditor.vedioedit.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;

import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaUtil {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Captured once when the helper is built; the instance methods read mediaPlayer and position
     * through it.
     */
    MyApplication app = MyApplication.getInstance();
    /**
     * Shared by extractDuration, which replaces it with a new retriever on each call.
     */
    private static MediaMetadataRetriever retriever;

    /**
     * Reads the album-art path for albumId from that album's content URI; returns null when the
     * row is missing or has no columns.
     */
    public static String getAlbumArt(Context context, int albumId) {
        String art = null;
        String[] projection = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
        Cursor cur = context
                .getContentResolver()
                .query(Uri
                                .parse("content://media/external/audio/albums/"
                                        + Integer.toString(albumId)),
                        projection, null, null, null);
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            art = cur.getString(0);
        }
        cur.close();

        return art;
    }

    /**
     * Opens the file or URI and returns one frame; any failure while opening releases the
     * retriever and returns null.
     */
    public static Bitmap getVideoFrame(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (uri != null) {
            try {
                retriever.setDataSource(uri);
            } catch (IllegalArgumentException ex) {
                // Assume this is a corrupt video file or a remote file
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Ignore failures while cleaning up.
                }
                return null;
            } catch (RuntimeException ex) {
                // Assume this is a corrupt video file
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Ignore failures while cleaning up.
                }
                return null;
            } catch (Throwable ex) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Ignore failures while cleaning up.
                }
                return null;
            }
        }
        // A negative time asks the retriever for a representative frame rather than one at a given
        // position.
        Bitmap bitmap = retriever.getFrameAtTime(-1);
        try {
            retriever.release();
        } catch (Exception ex) {
            // Ignore failures while cleaning up.
        }
        return bitmap;

    }

    /**
     * While the player is playing, sends message 1 to handler every 100 ms, about 10 per second. If
     * it isn't playing at start, nothing is sent. An interrupt ends the loop.
     */
    public void startProgressUpdates(final Handler handler) {

        Thread background = new Thread(new Runnable() {

            @Override
            public void run() {
                if (null != app.mediaPlayer) {
                    while (app.mediaPlayer.isPlaying()) {
                        try {

                            Message.obtain(handler, 1).sendToTarget();
                            Thread.sleep(100);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;

                        }
                    }
                }

            }
        });
        background.start();
    }

    /**
     * Maps a balance slider from 0 to 100 to gains for two channels: 50 gives 1.0 for both, 25
     * gives 0.5 and 1.0, 80 gives 1.0 and 0.4, and 0 or 100 silence one channel fully. A value
     * outside 0 to 100 matches no branch and leaves both at 0.
     */
    public static double[] getStereoVolumes(int progress, int stereoVolume) {
        double[] stereovolumes = new double[2];
        if (progress == 50) {
            stereovolumes[0] = 1.0;
            stereovolumes[1] = 1.0;

        }
        if (progress == 0) {
            stereovolumes[0] = 0;
            stereovolumes[1] = 1.0;

        }
        if (progress == 100) {
            stereovolumes[0] = 1.0;
            stereovolumes[1] = 0;

        }
        if (progress > 0 && progress < 50) {
            stereovolumes[0] = (progress * 2) / 100.0;
            stereovolumes[1] = 1.0;

        }
        if (progress > 50 && progress < 100) {

            stereovolumes[0] = 1.0;
            stereovolumes[1] = (100 - progress) * 2 / 100.0;

        }
        return stereovolumes;

    }

    /**
     * Sizes surfaceview from view's measured size and the video's width-to-height ratio; view must
     * already be measured and the player must know the video size.
     */
    public void fitVideoSurface(View view, SurfaceView surfaceview,
                                MediaPlayer mediaPlayer) {
        int vwidth = view.getMeasuredWidth();
        int vheight = view.getMeasuredHeight();

        double videoproportion = (double) mediaPlayer.getVideoWidth()
                / mediaPlayer.getVideoHeight();
        double screenproportion = 1.0;
        // A ratio above 1.0 means a wide video: 1920x1080 in a 900-pixel-tall view gets a height
        // of 900 / 1.78 = 506 and keeps the full width.
        if (videoproportion > screenproportion) {
            vheight = (int) (vheight / videoproportion);
        } else {
            // Otherwise width is the ratio times app.position rather than the view width, and
            // height stays the measured height.
            vwidth = (int) (videoproportion * app.position);
        }
        DensityUtils.setViewSize(surfaceview, vwidth, vheight);

    }

    /**
     * Returns the duration metadata, in milliseconds as a string, or null when path is null or the
     * file can't be read.
     */
    public static String extractDuration(String path) {
        String duration = null;
        retriever = new MediaMetadataRetriever();
        if (path != null) {
            try {
                retriever.setDataSource(path);
                duration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Throwable ex) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Ignore failures while cleaning up.
                }
            }
        }
        // Release runs on every path, even after the catch already tried it; errors here are
        // swallowed.
        try {
            retriever.release();
        } catch (Exception ex) {
            // Ignore failures while cleaning up.
        }
        return duration;

    }

}
