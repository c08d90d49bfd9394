/*
 * Tests the cut screen. The range is set by dragging the two thumbs of a range bar or by typing
 * seconds into a time dialog, and is then exported with ffmpeg into the cut folder. drag turns a
 * fraction of the bar's track into touch coordinates, 12 dp in from each end. times reuses the
 * open dialog when there is one. Clips made on the fly with ffmpeg cover a very short clip and a
 * long export that back on the progress popup must stop.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.VideoCutActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {
    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP);
    }

    @Test
    public void rangeDraggedOnTheBarIsCutIntoTheCutFolderThenSuccess() throws Exception {
        VideoCutActivity cut = open(Device.CLIP);
        assertEquals("00:00:03", Device.text(cut, R.id.cut_alltime));
        View bar = ((ViewGroup) cut.findViewById(R.id.videocut_seekbarlayout)).getChildAt(0);
        // On the three-second clip, the min thumb goes to 1000 ms and the max to 2500 ms. The
        // labels then show start 00:00:01 and end 00:00:02 with the fraction dropped.
        drag(bar, 0, 1000 / 3000.0);
        drag(bar, 1, 2500 / 3000.0);
        assertEquals("00:00:01", Device.text(cut, R.id.cut_nowtime));
        assertEquals("00:00:02", Device.text(cut, R.id.cut_alltime));

        Device.clickText(cut, R.string.save);
        // The name is typed with spaces around it; the file found below as part.mp4 shows they are
        // trimmed.
        Device.save(" part ");
        Device.await(cut::isFinishing);
        Device.next(SuccessActivity.class);
        double seconds = Double.parseDouble(Device.probe(new File(MyApplication.getInstance().cutPath + "part.mp4"), "format=duration"));
        // The output lasts 2500 − 1000 = 1500 ms, within 0.1 s.
        assertEquals(1.5, seconds, 0.1);
    }

    @Test
    public void aClipShorterInMsThanTheBarInPxMovesTheMarker() throws Exception {
        // A 0.2 s clip is 200 ms long, fewer milliseconds than the bar has pixels, which is the
        // case under test.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=0.2:size=320x240:rate=25", "-pix_fmt", "yuv420p", Device.movie("short.mp4").getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        VideoCutActivity cut = open("short.mp4");
        View bar = ((ViewGroup) cut.findViewById(R.id.videocut_seekbarlayout)).getChildAt(0);
        drag(bar, 0, 0.5);
        View thumb = cut.findViewById(R.id.videocut_seekbar_thumbs);
        // The track is computed with the same formula drag uses, taking MyApplication.position in
        // place of the bar's width.
        float track = MyApplication.getInstance().position - 2 * DensityUtils.dpToPx(cut, 12);
        // Dragging to half the track should put the marker's left padding near track/2, within a
        // tolerance of track/20.
        assertEquals(track / 2, thumb.getPaddingLeft(), track / 20);
    }

    @Test
    public void timeDialogRefusesAnEndPastTheVideoAndAStartAfterTheEnd() {
        VideoCutActivity cut = open(Device.CLIP);
        // An end of 4 s lies past the three-second clip and is refused.
        PopupWindow dialog = times(cut, "00", "04");
        Device.clickInPopup(R.id.selecttime_yes);
        assertEquals(Device.string(R.string.endtimemorethanbigtime), Device.toast());
        // A start of 2 s after an end of 1 s is refused, and the dialog stays open after both
        // refusals.
        times(cut, "02", "01");
        Device.clickInPopup(R.id.selecttime_yes);
        assertEquals(Device.string(R.string.startimemorethanendtime), Device.toast());
        assertTrue(dialog.isShowing());

        times(cut, "01", "02");
        Device.clickInPopup(R.id.selecttime_yes);
        assertFalse(dialog.isShowing());
        assertEquals("00:00:01", Device.text(cut, R.id.cut_nowtime));
        assertEquals("00:00:02", Device.text(cut, R.id.cut_alltime));
        // once narrowed, the range can grow again up to the video's end
        dialog = times(cut, "01", "03");
        Device.clickInPopup(R.id.selecttime_yes);
        assertFalse(dialog.isShowing());
        assertEquals("00:00:03", Device.text(cut, R.id.cut_alltime));
    }

    @Test
    public void backOnTheProgressPopupStopsTheExport() throws Exception {
        // a 60 s clip, whose cut takes seconds, so that ffmpeg still runs when back comes
        File longClip = new File("target/test-media/long.mp4");
        if (!longClip.exists()) {
            File part = new File("target/test-media/long-part.mp4");
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=duration=60:size=640x360:rate=25", "-f", "lavfi", "-i", "sine=duration=60",
                    "-shortest", "-preset", "ultrafast", "-pix_fmt", "yuv420p", part.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
            assertTrue(part.renameTo(longClip));
        }
        Files.copy(longClip.toPath(), Device.movie("long.mp4").toPath());
        VideoCutActivity cut = open("long.mp4");
        Device.clickText(cut, R.string.save);
        Device.save("stopped");
        PopupWindow progress = Device.popup();
        // Waits until ffmpeg, a child of this JVM, is writing the output, so that the back key
        // arrives while the export is running.
        Device.await(() -> ffmpegWriting("stopped.mp4").isPresent());
        ProcessHandle ffmpeg = ffmpegWriting("stopped.mp4").get();

        // Back is sent to the progress layout itself, which closes the popup.
        progress.getContentView().findViewById(R.id.progress_layout)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());
        // ffmpeg must exit within two seconds of back; otherwise get throws a TimeoutException.
        ffmpeg.onExit().get(2, TimeUnit.SECONDS);
        // The sleep and the idle give any completion callback time to run, so the checks below
        // show that none started the success screen or finished the cut screen.
        Thread.sleep(500);
        Device.idle(Duration.ofSeconds(1));
        assertNull(Device.started());
        assertFalse(cut.isFinishing());
    }

    /**
     * Finds a child process whose command line runs ffmpeg and ends with the output name. The name
     * is used as part of a regular expression, and a missing command line counts as empty.
     */
    private static Optional<ProcessHandle> ffmpegWriting(String output) {
        return ProcessHandle.current().children()
                .filter(h -> h.info().commandLine().orElse("").matches(".*/ffmpeg .*" + output)).findFirst();
    }


    /** Drags the bar's min (0) or max (1) thumb to the given fraction of its track. */
    private static void drag(View bar, int thumb, double to) {
        // The track is the bar's width minus 12 dp at each end. The press starts at the thumb's
        // resting end: pad for thumb 0, pad + track for thumb 1. The move and the release both go
        // to pad + to × track; with a width of 424 px and a 12 px pad, to = 0.25 gives x = 112.
        float pad = DensityUtils.dpToPx(bar.getContext(), 12);
        float track = bar.getWidth() - 2 * pad;
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad + thumb * track, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pad + (float) (to * track), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pad + (float) (to * track), y, 0));
        Device.idle(Duration.ZERO);
    }

    /** Opens the time dialog (unless it is open) and types start and end seconds after 00:00. */
    private static PopupWindow times(VideoCutActivity cut, String start, String end) {
        // A new dialog is opened only when none is showing, so repeated calls type into the same
        // popup.
        if (Device.popup() == null || !Device.popup().isShowing()) {
            Device.click(cut, R.id.videocut_selectcuttime);
        }
        // Both values are seconds after 00:00, typed into the start field and the end field.
        fill(Device.popup(), R.id.start_seconds, start);
        fill(Device.popup(), R.id.send_second, end);
        return Device.popup();
    }

    private static void fill(PopupWindow popup, int id, String text) {
        ((EditText) popup.getContentView().findViewById(id)).setText(text);
    }

    /**
     * Picks the named clip through the home screen's cut button and returns the cut screen it
     * launched.
     */
    private static VideoCutActivity open(String name) {
        Device.pick(R.id.main_cut, name);
        return Device.next(VideoCutActivity.class);
    }
}
