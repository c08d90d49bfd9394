package iscon.dev.musicvideoeditor.fastjianlibrary.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in the order they were created, newest last.
 */
public class LifecycleManager {
    private static LifecycleManager instance;
    private List<Activity> activities = new ArrayList<>();

    public static LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity above the newest one of class cls, so that one shows again. When
     * none is open, the newest activity starts cls.
     */
    public void openActivity(Class<?> cls) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Activity top = activities.get(activities.size() - 1);
            top.startActivity(new Intent(top, cls));
            return;
        }
        for (int i = activities.size() - 1; i > index; i--) {
            activities.get(i).finish();
        }
    }
}
