package iscon.dev.musicvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import devicehost.DeviceHost;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.SplashActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFieTwoActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFileActivity;

/**
 * Test helper: the device with small media made once by ffmpeg (target/test-media), and the app
 * driven as a person would, screen by screen through the intents the app itself sends.
 */
public final class Device {
    /** 3 s 320x240 with sound; 2 s 320x240 with sound; 2 s without sound; 2 s 480x270 with sound. */
    public static final String CLIP = "clip.mp4", CLIP2 = "clip2.mp4", SILENT = "silent.mp4", WIDE = "wide.mp4";
    /** 5 s sine tone. */
    public static final String SONG = "song.mp3";

    private static final File MEDIA = new File("target/test-media");

    private Device() {
    }

    /** Switches the device host on and puts the named media on external storage. */
    public static void install(String... names) throws Exception {
        DeviceHost.install();
        make();
        for (String name : names) {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    name.endsWith(".mp3") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            Files.copy(new File(MEDIA, name).toPath(), new File(dir, name).toPath());
        }
    }

    public static File movie(String name) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/" + name);
    }

    /** Starts the launcher (the splash) and follows it to the home screen. */
    public static MainActivity home() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(Duration.ofSeconds(5));
        return next(MainActivity.class);
    }

    /** Starts the activity that the app started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    /** As next, keeping the controller to take the activity through its later states. */
    public static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(Duration.ZERO);
        return controller;
    }

    /** The class name of the next started activity, taken off the list, or null. */
    public static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** From home: the tool's button, the first folder, then the named video in it, as every tool is reached. */
    public static void pick(int tool, String name) {
        click(home(), tool);
        SelectFileActivity select = next(SelectFileActivity.class);
        clickItem((AdapterView<?>) select.findViewById(R.id.selectfile_listview), 0);
        SelectFieTwoActivity two = next(SelectFieTwoActivity.class);
        for (int i = 0; i < two.fileList.size(); i++) {
            if (two.fileList.get(i).getPath().equals(movie(name).getPath())) {
                clickItem((AdapterView<?>) two.findViewById(R.id.selectfiletwo_gridview), i);
            }
        }
    }

    /** Clicks the view showing the text, through the handler its layout names. */
    public static void clickText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, string(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(Duration.ZERO);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the main looper until the condition holds (background work such as ffmpeg), at most 60 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The threads not in before that run code of the given class's inner classes. */
    public static List<Thread> threadsIn(Set<Thread> before, Class<?> type) {
        List<Thread> found = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (!before.contains(thread) && Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(type.getName() + "$"))) {
                found.add(thread);
            }
        });
        return found;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle(Duration.ZERO);
    }

    public static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(Duration.ZERO);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the view of the given id in the latest popup. */
    public static void clickInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the name into the export's save dialog and saves. */
    public static void save(String name) {
        ((EditText) popup().getContentView().findViewById(R.id.savefilename_edittext)).setText(name);
        clickInPopup(R.id.savefilename_save);
    }

    /** ffprobe's values of the given entries (e.g. "format=duration") for the file. */
    public static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** The tone's frequency in the half second from at, by counting zero crossings. */
    public static double hz(File file, double at) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "" + at, "-t", "0.5", "-i", file.getPath(),
                "-ac", "1", "-ar", "8000", "-f", "s16le", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        p.waitFor();
        int crossings = 0;
        for (int i = 2; i + 1 < b.length; i += 2) {
            if ((b[i + 1] < 0) != (b[i - 1] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / (b.length / 16000.0);
    }

    private static synchronized void make() throws Exception {
        if (new File(MEDIA, SONG).exists()) {
            return;
        }
        MEDIA.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", "-shortest", "-pix_fmt", "yuv420p", CLIP);
        ffmpeg("-f", "lavfi", "-i", "testsrc2=duration=2:size=320x240:rate=25", "-f", "lavfi", "-i",
                "sine=frequency=660:duration=2", "-shortest", "-pix_fmt", "yuv420p", CLIP2);
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25", "-pix_fmt", "yuv420p", SILENT);
        ffmpeg("-f", "lavfi", "-i", "testsrc2=duration=2:size=480x270:rate=25", "-f", "lavfi", "-i",
                "sine=frequency=550:duration=2", "-shortest", "-pix_fmt", "yuv420p", WIDE);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=5", SONG);
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        command[command.length - 1] = new File(MEDIA, args[args.length - 1]).getPath();
        Process p = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
