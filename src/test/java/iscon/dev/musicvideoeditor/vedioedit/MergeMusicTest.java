/*
 * Drives the merge-music screen from home under Robolectric, picking a song in AddMusicActivity
 * and then trimming it, seeking the video, setting the balance and saving. Setup builds a second
 * song with ffmpeg, and the finished output is checked with ffprobe-style probes for its streams,
 * duration and dominant tone. Other tests cover a video with no audio stream, playing before the
 * music service binds, and teardown. Teardown must pause the video and leave no thread behind from
 * the activity. The helpers reach into the range bar's private listener and the seek bar's
 * listener so that drags happen without touch events.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.service.music.MusicService;
import iscon.dev.musicvideoeditor.vedioedit.activity.AddMusicActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeMusicActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectMergeMusicActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.MusicInfo;
import iscon.dev.musicvideoeditor.vedioedit.widgets.RangeSeekBar;

@RunWith(RobolectricTestRunner.class)
public class MergeMusicTest {
    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP, Device.SILENT, Device.SONG);
        // A second song: 1 s at 550 Hz, then 4 s at 880 Hz.
        File tune = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/tune.mp3");
        // The concat filter with v=0:a=1 joins the two sine inputs into one audio-only stream, and
        // inheritIO passes ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=550:duration=1",
                "-f", "lavfi", "-i", "sine=frequency=880:duration=4", "-filter_complex", "[0][1]concat=n=2:v=0:a=1",
                tune.getPath()).inheritIO().start();
        // A non-zero exit, for example when ffmpeg is missing, fails setup before any test runs.
        assertEquals(0, p.waitFor());
    }

    @Test
    public void mixesTheTrimmedSecondSongIntoTheVideo() throws Exception {
        // The first screen opens with "song"; the change button goes back to the song list, and
        // picking "tune" replaces it with a new screen.
        MergeMusicActivity first = open(Device.CLIP);
        Device.click(first, R.id.mergemusic_change);
        MergeMusicActivity merge = song("tune").get();
        assertTrue(first.isFinishing());

        // With a trim of 1000–2000 ms, the current time shows the trim start, the total shows the
        // trim end, and the music player seeks to 1000.
        range(merge, 1000, 2000);
        assertEquals("00:00:01", Device.text(merge, R.id.mergemusic_music_nowtime));
        assertEquals("00:00:02", Device.text(merge, R.id.mergemusic_alltime));
        assertEquals(1000, merge.musicService.mediaPlayer.getCurrentPosition());
        // Moving the video does not move the music's trim start.
        drag(merge, 500);

        ((SeekBar) merge.findViewById(R.id.volumn_seekbar)).setProgress(0);
        assertEquals("0%", Device.text(merge, R.id.videoVolum));
        assertEquals("100%", Device.text(merge, R.id.musicVolum));
        assertEquals(0f, shadowOf(MyApplication.getInstance().mediaPlayer).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(merge.musicService.mediaPlayer).getLeftVolume(), 0);

        // Confirming opens the save dialog, and the merge runs until the screen finishes and
        // SuccessActivity starts.
        Device.click(merge, R.id.mergemusic_sure);
        Device.save("withmusic");
        Device.await(merge::isFinishing);
        assertEquals(SuccessActivity.class.getName(), Device.started());
        File out = new File(MyApplication.getInstance().mergeMusicPath + "withmusic.mp4");
        String streams = Device.probe(out, "stream=codec_type,width,height");
        assertTrue(streams, streams.contains("video,320,240") && streams.contains("audio"));
        // The output keeps about 3 s, within 0.2 s.
        assertEquals(3.0, Double.parseDouble(Device.probe(out, "format=duration")), 0.2);
        // Only the music, from the trim start (880 Hz; 550 untrimmed, 330 the first song), for the
        // trim's length: silence after.
        assertEquals(880, Device.hz(out, 0.25), 40);
        // A 0 Hz reading with a 100 Hz tolerance means no tone dominates, which is silence.
        assertEquals(0, Device.hz(out, 1.5), 100);
    }

    @Test
    public void refusesAVideoWithoutSound() throws Exception {
        // Device.SILENT has no audio stream, so the merge is refused with a toast, the dialog
        // closes and the screen stays open.
        MergeMusicActivity merge = open(Device.SILENT);
        Device.click(merge, R.id.mergemusic_sure);
        Device.save("nosound");
        Device.await(() -> Device.string(R.string.thevideomusthavetheaudiostream).equals(Device.toast()));
        assertFalse(merge.isFinishing());
        assertFalse(Device.popup().isShowing());
    }

    @Test
    public void playsBeforeTheMusicServiceIsBound() {
        // With MusicService unbindable, musicService never connects, and play must still start the
        // video at the default 50% balance.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
        MergeMusicActivity merge = open(Device.CLIP);
        assertEquals("50%", Device.text(merge, R.id.videoVolum));
        Device.click(merge, R.id.baseedit_playorpause);
        assertTrue(MyApplication.getInstance().mediaPlayer.isPlaying());
    }

    @Test
    public void leavingPausesTheVideoAndEndsThePolling() throws Exception {
        // Threads alive before the test are snapshotted, so only threads started later count
        // against MergeMusicActivity.
        Set<Thread> before = Set.copyOf(Thread.getAllStackTraces().keySet());
        Device.pick(R.id.main_mergemusic, Device.CLIP);
        Device.click(Device.next(SelectMergeMusicActivity.class), R.id.mergemusic_layout);
        ActivityController<MergeMusicActivity> controller = song("song");
        MergeMusicActivity merge = controller.get();
        // The video at the trimmed music's end: the video plays on, the music waits.
        range(merge, 1000, 2000);
        // The trim runs 1000 ms, so seeking the video to 1000 ms puts it at the end of the trimmed
        // music.
        drag(merge, 1000);
        Device.click(merge, R.id.baseedit_playorpause);
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.mediaPlayer.isPlaying());
        assertFalse(merge.musicService.mediaPlayer.isPlaying());

        // pause alone must stop the video, before stop and destroy.
        controller.pause();
        assertFalse(app.mediaPlayer.isPlaying());
        controller.stop().destroy();
        // The one-second wait gives the polling thread time to notice the teardown and exit.
        Thread.sleep(1000);
        assertEquals(List.of(), Device.threadsIn(before, MergeMusicActivity.class));
    }

    /**
     * Goes home → merge music with the given video → the select screen's layout →
     * AddMusicActivity, and picks "song".
     */
    private static MergeMusicActivity open(String video) {
        Device.pick(R.id.main_mergemusic, video);
        Device.click(Device.next(SelectMergeMusicActivity.class), R.id.mergemusic_layout);
        return song("song").get();
    }

    /** Sets the music's trim range as the range bar does when dragged. */
    private static void range(MergeMusicActivity merge, int min, int max) throws Exception {
        ViewGroup bar = merge.findViewById(R.id.mergemusic_layout_addseekbar);
        // The range bar is the last child added to its container.
        RangeSeekBar<?> range = (RangeSeekBar<?>) bar.getChildAt(bar.getChildCount() - 1);
        // The listener is private, so reflection lets the test call onRangeChanged directly, as a
        // drag would.
        Field listener = RangeSeekBar.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RangeSeekBar.RangeChangeListener<Integer>) listener.get(range)).onRangeChanged(range, min, max);
        // Idling with no delay runs the UI work the callback posted before the assertions read the
        // views.
        Device.idle(Duration.ZERO);
    }

    /** Drags the video's seek bar to the given ms. */
    private static void drag(MergeMusicActivity merge, int ms) {
        SeekBar bar = merge.findViewById(R.id.mergemusic_videoplay_seekbar);
        // fromUser is true, so the screen handles this as a user drag rather than playback
        // progress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        Device.idle(Duration.ZERO);
    }

    /**
     * Clicks every row whose name equals name, at the same index in the shared musicList;
     * AddMusicActivity must then finish and hand over to a new MergeMusicActivity.
     */
    private static ActivityController<MergeMusicActivity> song(String name) {
        AddMusicActivity add = Device.next(AddMusicActivity.class);
        List<MusicInfo> songs = MyApplication.getInstance().musicList;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getName().equals(name)) {
                Device.clickItem((ListView) add.findViewById(R.id.addmusic_listview), i);
            }
        }
        assertTrue(add.isFinishing());
        return Device.nextController(MergeMusicActivity.class);
    }

}
