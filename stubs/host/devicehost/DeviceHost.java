// Stands in for the parts of the device that are no shadow in robolectric.properties: mounted
// external storage (one folder for the whole run, emptied at each install, since the app's
// StoragePaths reads its place once), the MediaStore provider (authority "media") and the binding to the app's
// MusicService. Tests call install() in @Before, and AppStart calls it first.
package devicehost;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import iscon.dev.musicvideoeditor.service.music.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

public final class DeviceHost {
    private DeviceHost() {
    }

    private static File storage;

    public static void install() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("sdcard").toFile();
            }
            for (File f : storage.listFiles()) {
                delete(f);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(bind));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
