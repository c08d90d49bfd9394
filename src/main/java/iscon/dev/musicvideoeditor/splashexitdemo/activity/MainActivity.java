package iscon.dev.musicvideoeditor.splashexitdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.receiver.NetworkChangeReceiver;
import iscon.dev.musicvideoeditor.vedioedit.activity.BaseActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFileActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SettingActivity;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

/**
 * Home. On create it fills the shared state every other screen reads from the application:
 * screen width, output folders and paths, videos with their folders, and music. Each tool button
 * sets editType and opens SelectFileActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private InterstitialAd interstitialAd;
	private NetworkChangeReceiver networkChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		networkChangeReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		loadInterstitial(this);
		reloadAd();

		// The editing screens divide by position, the screen width in pixels.
		application.position = getResources().getDisplayMetrics().widthPixels;
		application.createDirs(this);
		application.loadSharedPaths(this);
		application.videos = application.scanVideos(this);
		// folders must follow videos, index for index.
		application.refreshFolders();
		application.musicList = application.scanMusic(this);

		findViewById(R.id.main_cut).setOnClickListener(this);
		findViewById(R.id.main_printscreen).setOnClickListener(this);
		findViewById(R.id.main_mergevideo).setOnClickListener(this);
		findViewById(R.id.main_mergemusic).setOnClickListener(this);
		findViewById(R.id.main_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_cut:
			application.editType = StoragePaths.EditType.vediocut;
			break;
		case R.id.main_printscreen:
			application.editType = StoragePaths.EditType.printsrceen;
			break;
		case R.id.main_mergevideo:
			application.editType = StoragePaths.EditType.mergevedio;
			break;
		case R.id.main_mergemusic:
			application.editType = StoragePaths.EditType.mergemusic;
			break;
		case R.id.main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			showAd();
			return;
		}
		startActivity(new Intent(this, SelectFileActivity.class));
		showAd();
	}

	/**
	 * Back asks in ExitActivity instead of leaving; this screen stays below it.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ExitActivity.class));
		showAd();
	}

	private void loadInterstitial(Context context) {
		interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Loads a new ad after each dismissal so showAd has one ready next time.
				reloadAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
	}

	private void reloadAd() {
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}

	private void showAd() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Called by NetworkChangeReceiver when connectivity changes: tries the ad again.
	 */
	public void onNetworkChanged() {
		reloadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkChangeReceiver);
	}
}
