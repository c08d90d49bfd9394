package iscon.dev.musicvideoeditor.splashexitdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.ExitActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP, Device.CLIP2, Device.SONG);
    }

    @Test
    public void splashMovesOnToHomeWhichReadsTheDevice() {
        MainActivity home = Device.home();
        MyApplication app = MyApplication.getInstance();
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, app.position);
        assertEquals(2, app.videos.size());
        assertEquals(2, app.folders.size());
        assertEquals(app.folders.get(0), app.folders.get(1));
        assertEquals(1, app.musicList.size());
        assertEquals("song", app.musicList.get(0).getName());
    }

    @Test
    public void backOnHomeAsksToLeave() {
        MainActivity home = Device.home();
        home.onBackPressed();
        ExitActivity exit = Device.next(ExitActivity.class);
        Device.click(exit, R.id.exit_no);
        assertEquals(MainActivity.class.getName(), Device.started());
        assertTrue(exit.isFinishing());

        home.onBackPressed();
        exit = Device.next(ExitActivity.class);
        Device.click(exit, R.id.exit_yes);
        assertTrue(exit.isFinishing());
        assertNull(Device.started());
    }
}
