package iscon.dev.musicvideoeditor.splashexitdemo.util;

import android.content.Context;

/**
 * Flags kept in the app's SharedPreferences file "app_prefs".
 */
public class AppPrefs {
	/**
	 * Set once the rate dialog has been shown in this process.
	 */
	public static boolean rateDialogShown = false;

	/**
	 * false for a key never put.
	 */
	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
