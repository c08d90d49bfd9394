// Stands in for the window compositor that gives a SurfaceView its surface: once the view is
// attached to a window, each SurfaceHolder.Callback added to its holder gets surfaceCreated, as on
// a device. The holder stays Robolectric's FakeSurfaceHolder.
package devicehost;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowAttachedSurfaceView extends ShadowSurfaceView {
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
