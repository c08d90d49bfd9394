package iscon.dev.musicvideoeditor.fastjianlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's SharedPreferences file "settings".
 */
public class SharedPrefs {
    private SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper each time; the SharedPreferences object behind it is the one Android caches.
     */
    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
