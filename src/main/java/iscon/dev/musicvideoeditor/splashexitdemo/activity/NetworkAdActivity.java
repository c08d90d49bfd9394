package iscon.dev.musicvideoeditor.splashexitdemo.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.receiver.NetworkChangeReceiver;
import iscon.dev.musicvideoeditor.vedioedit.activity.BaseActivity;

/**
 * Splash, home and exit: each listens for network changes while it lives and holds an
 * interstitial, loaded on create and again whenever the network changes.
 */
public class NetworkAdActivity extends BaseActivity {
	private InterstitialAd interstitialAd;
	private NetworkChangeReceiver networkChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkChangeReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		loadInterstitial(this);
		reloadAd();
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

	/**
	 * Shows the ad only if one has loaded; the caller moves on to the next screen either way.
	 */
	protected void showAd() {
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
