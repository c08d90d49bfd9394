/*
 * Forwards a received broadcast to the context it was built with, calling onNetworkChanged when
 * that context is a SplashActivity, ExitActivity or MainActivity. The received intent's content is
 * never read, so any broadcast the receiver is registered for triggers the same call.
 */
package iscon.dev.musicvideoeditor.splashexitdemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import iscon.dev.musicvideoeditor.splashexitdemo.activity.ExitActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
	Context activity;
	public NetworkChangeReceiver(Context context) {
		activity = context;
	}

	/**
	 * Built this way, activity stays null, and since instanceof is false for null, onReceive then
	 * does nothing.
	 */
	public NetworkChangeReceiver() {
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (activity instanceof SplashActivity) {
			((SplashActivity) activity).onNetworkChanged();
		} else if (activity instanceof ExitActivity) {
			((ExitActivity) activity).onNetworkChanged();
		} else if (activity instanceof MainActivity) {
			((MainActivity) activity).onNetworkChanged();
		}
	}
}
