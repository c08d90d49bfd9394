/*
 * Checks that an AppList written to a Parcel and read back through its CREATOR keeps its name,
 * package name and path.
 */
package iscon.dev.musicvideoeditor.splashexitdemo;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iscon.dev.musicvideoeditor.splashexitdemo.modal.AppList;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    @Test
    public void comesBackFromAParcelWithItsFieldsInPlace() {
        AppList app = new AppList();
        app.setName("Editor");
        app.setPackageName("com.example.editor");
        app.setPath("/data/app/editor.apk");
        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end of the data, and createFromParcel reads from
        // the current position, so it must be rewound to 0 first.
        parcel.setDataPosition(0);
        AppList back = AppList.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been fully read.
        parcel.recycle();
        assertEquals("Editor", back.getName());
        assertEquals("com.example.editor", back.getPackageName());
        assertEquals("/data/app/editor.apk", back.getPath());
    }
}
