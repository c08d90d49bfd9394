package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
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
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=550:duration=1",
                "-f", "lavfi", "-i", "sine=frequency=880:duration=4", "-filter_complex", "[0][1]concat=n=2:v=0:a=1",
                tune.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @Test
    public void mixesTheTrimmedSecondSongIntoTheVideo() throws Exception {
        MergeMusicActivity first = open(Device.CLIP);
        Device.click(first, R.id.mergemusic_change);
        MergeMusicActivity merge = song("tune");
        assertTrue(first.isFinishing());

        ViewGroup bar = merge.findViewById(R.id.mergemusic_layout_addseekbar);
        RangeSeekBar<?> range = (RangeSeekBar<?>) bar.getChildAt(bar.getChildCount() - 1);
        Field listener = RangeSeekBar.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RangeSeekBar.RangeChangeListener<Integer>) listener.get(range)).onRangeChanged(range, 1000, 2000);
        Device.idle(Duration.ZERO);
        assertEquals("00:00:01", Device.text(merge, R.id.mergemusic_music_nowtime));
        assertEquals("00:00:02", Device.text(merge, R.id.mergemusic_alltime));
        assertEquals(1000, merge.musicService.mediaPlayer.getCurrentPosition());

        ((SeekBar) merge.findViewById(R.id.volumn_seekbar)).setProgress(0);
        assertEquals("0%", Device.text(merge, R.id.videoVolum));
        assertEquals("100%", Device.text(merge, R.id.musicVolum));
        assertEquals(0f, shadowOf(MyApplication.getInstance().mediaPlayer).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(merge.musicService.mediaPlayer).getLeftVolume(), 0);

        Device.click(merge, R.id.mergemusic_sure);
        Device.save("withmusic");
        Device.await(merge::isFinishing);
        assertEquals(SuccessActivity.class.getName(), Device.started());
        File out = new File(MyApplication.getInstance().mergeMusicPath + "withmusic.mp4");
        String streams = Device.probe(out, "stream=codec_type,width,height");
        assertTrue(streams, streams.contains("video,320,240") && streams.contains("audio"));
        assertEquals(3.0, Double.parseDouble(Device.probe(out, "format=duration")), 0.2);
        // Only the music, from the trim start (880 Hz; 550 untrimmed, 330 the first song), for the
        // trim's length: silence after.
        assertEquals(880, Device.hz(out, 0.25), 40);
        assertEquals(0, Device.hz(out, 1.5), 100);
    }

    @Test
    public void refusesAVideoWithoutSound() throws Exception {
        MergeMusicActivity merge = open(Device.SILENT);
        Device.click(merge, R.id.mergemusic_sure);
        Device.save("nosound");
        Device.await(() -> Device.string(R.string.thevideomusthavetheaudiostream).equals(Device.toast()));
        assertFalse(merge.isFinishing());
        assertFalse(Device.popup().isShowing());
    }

    private static MergeMusicActivity open(String video) {
        Device.pick(R.id.main_mergemusic, video);
        Device.click(Device.next(SelectMergeMusicActivity.class), R.id.mergemusic_layout);
        return song("song");
    }

    private static MergeMusicActivity song(String name) {
        AddMusicActivity add = Device.next(AddMusicActivity.class);
        List<MusicInfo> songs = MyApplication.getInstance().musicList;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getName().equals(name)) {
                Device.clickItem((ListView) add.findViewById(R.id.addmusic_listview), i);
            }
        }
        assertTrue(add.isFinishing());
        return Device.next(MergeMusicActivity.class);
    }

}
