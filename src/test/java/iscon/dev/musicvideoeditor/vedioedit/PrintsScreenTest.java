/*
 * Tests the frame-capture screen on a clip reached from the home screen's capture button. The
 * player is seeked, frames are captured into a strip at the top, and the strip holds at most ten.
 * The first test removes a frame by tapping it, saves, and checks that the next screen, the
 * capture folder and the JPEG files all hold the nine that remain. The second test checks the
 * refusals when nothing can be captured or saved. Both tests need setUp's wait, because the
 * screen's retriever is not ready right after create.
 */
package iscon.dev.musicvideoeditor.vedioedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import iscon.dev.musicvideoeditor.Device;
import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.activity.PrintsScreenActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

/**
 * Native graphics mode gives real decoded pixels, so the sameAs comparison of two captured frames
 * is meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintsScreenTest {
    /**
     * Created fresh in each setUp and shared by the helpers, which read its window and views.
     */
    private PrintsScreenActivity screen;

    @Before
    public void setUp() throws Exception {
        Device.install(Device.CLIP);
        Device.pick(R.id.main_printscreen, Device.CLIP);
        // The pick on the home screen has to come before this call, since next returns the screen
        // that the pick launched.
        screen = Device.next(PrintsScreenActivity.class);
        // the retriever is set up 500 ms after create
        Device.idle(Duration.ofMillis(600));
    }

    @Test
    public void tenFramesCapturedOneRemovedTheRestSavedAsJpegsThatSuccessLists() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Device.click(screen, R.id.printscreen_nextprogress);
        // One tap on the next-progress control moves the player from 0 to 300 ms.
        assertEquals(300, app.mediaPlayer.getCurrentPosition());
        // This first capture is taken at 300 ms.
        Device.click(screen, R.id.printsscreen_sure);
        // With i from 2 to 11 the loop seeks to 500, 750, … 2750 ms, making ten more attempts and
        // eleven in all. The eleventh is refused with the no-more-than-ten toast, so the strip
        // keeps ten frames.
        for (int i = 2; i <= 11; i++) {
            screen.seekTo(250 * i);
            // Lets the seek settle before the capture button reads the frame.
            Device.idle(Duration.ZERO);
            Device.click(screen, R.id.printsscreen_sure);
        }
        assertEquals(Device.string(R.string.printscreencountnomorethanten), Device.toast());
        LinearLayout strip = (LinearLayout) screen.findViewById(R.id.printsScreen_top);
        assertEquals(10, strip.getChildCount());
        // Frames taken 200 ms apart must differ, so each capture reads its own position rather
        // than reusing one bitmap.
        assertFalse(frame(strip, 0).sameAs(frame(strip, 1)));

        // Tapping a frame in the strip removes it, taking the count from 10 to 9.
        strip.getChildAt(0).performClick();
        assertEquals(9, strip.getChildCount());
        clickSave();
        // Waits until the screen finishes, because the next screen can only be taken once that has
        // happened.
        Device.await(screen::isFinishing);
        SuccessActivity success = Device.next(SuccessActivity.class);
        assertTrue(app.isCompleted);
        assertEquals(9, ((ListView) success.findViewById(R.id.success_image_listview)).getAdapter().getCount());
        // Exactly nine files are in the folder, so the removed frame was never written.
        assertEquals(9, new File(app.printScreenPath).list().length);
        for (File file : app.files) {
            // printScreenPath is compared with a trailing slash, so it must end in "/".
            assertEquals(app.printScreenPath, file.getParent() + "/");
            // inJustDecodeBounds reads only the header, giving the type and size without decoding
            // pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            assertEquals("image/jpeg", o.outMimeType);
            // 320x240 is the clip's own resolution, the same one SuccessTest asserts for this
            // clip.
            assertEquals(320, o.outWidth);
            assertEquals(240, o.outHeight);
        }
    }

    @Test
    public void noFrameAtTheStartAndNoSaveWithoutCaptures() {
        // At the start position there is no frame to take, so capture shows the pictureisnull
        // toast.
        Device.click(screen, R.id.printsscreen_sure);
        assertEquals(Device.string(R.string.pictureisnull), Device.toast());
        clickSave();
        assertEquals(Device.string(R.string.younoprintscreen), Device.toast());
        // With no captures, save opens no popup and leaves the screen running.
        assertNull(Device.popup());
        assertFalse(screen.isFinishing());
    }

    /**
     * Reads the bitmap shown in the strip's i-th child. This assumes its image view holds a
     * BitmapDrawable; any other drawable throws a ClassCastException.
     */
    private static Bitmap frame(LinearLayout strip, int i) {
        ImageView image = (ImageView) strip.getChildAt(i).findViewById(R.id.addbitmap);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Finds the save control by its visible text and clicks the first match, then runs pending
     * tasks so the click's effects are visible. get(0) throws if no view shows that text.
     */
    private void clickSave() {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, Device.string(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Device.idle(Duration.ZERO);
    }
}
