// Stands in for the device's launcher: starts the app on Robolectric. It copies the media files of
// the folder named by -Dmedia onto the device's external storage (videos to Movies/, audio to
// Music/), switches the device host on, starts the manifest's MAIN/LAUNCHER activity, follows the
// activities it starts until the screen settles, writes target/start-screen.png of the screen shown
// and prints the texts on it, one per line. Run with:
//   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmedia=/path/to/folder
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** Virtual time let pass for the shown screen to start the next one (the splash's delay). */
    private static final Duration SETTLE = Duration.ofSeconds(10);
    /** More activities than this, each starting the next, and the screen is taken as never settling. */
    private static final int MAX_HOPS = 20;

    @Test
    public void start() throws Exception {
        DeviceHost.install();
        copyMedia(System.getProperty("media"));
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        ActivityController<? extends Activity> shown = start(launch);

        for (int hop = 0; hop < MAX_HOPS; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            ActivityController<? extends Activity> previous = shown.pause();
            shown = start(next);
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }

        Activity activity = shown.get();
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File(System.getProperty("basedir", "."), "target/start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(decor);
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The folder's videos onto Movies/ and its audio onto Music/ of the external storage. */
    private static void copyMedia(String folder) throws Exception {
        if (folder == null) {
            return;
        }
        File[] files = new File(folder).listFiles();
        if (files == null) {
            throw new IllegalArgumentException("-Dmedia is no folder: " + folder);
        }
        File storage = Environment.getExternalStorageDirectory();
        for (File file : files) {
            String kind = file.isFile() ? MediaStoreProvider.kindOf(file) : null;
            if (kind != null) {
                File dir = new File(storage, "video".equals(kind) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
                dir.mkdirs();
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
