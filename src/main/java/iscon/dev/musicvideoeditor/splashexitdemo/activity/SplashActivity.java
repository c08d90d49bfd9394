/*
 * Waits on the main looper, then starts home, shows the interstitial if one has loaded, and
 * finishes; network listening and ad loading come from NetworkAdActivity.
 */
package iscon.dev.musicvideoeditor.splashexitdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import iscon.dev.musicvideoeditor.R;

/**
 * The launcher: shows the app's name, then opens MainActivity after a short delay.
 */
public class SplashActivity extends NetworkAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				showAd();
				// Finishing keeps the splash off the back stack below home.
				finish();
			}
		}, 1500);
	}
}
