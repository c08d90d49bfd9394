/*
 * Shows the result of an edit: the saved path chosen by application.editType, the name, size and
 * extension of application.currentFile, a thumbnail, and the list of application.files when the
 * edit is complete. The thumbnail is read on a worker thread and handed back to the UI thread
 * through thumbnailHandler. Taps on the preview, share, info and delete buttons act on
 * currentFile. An interstitial ad is loaded at start and shown when leaving for the edit screen,
 * and a one-time rate dialog may appear after a delay. onDestroy empties the shared files list.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.splashexitdemo.util.AppPrefs;
import iscon.dev.musicvideoeditor.vedioedit.adapter.FileActions;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;

public class SuccessActivity extends BaseActivity implements OnClickListener {

	ScrollView scrollView;
	LinearLayout videoLayout;
	ImageView shareButton, infoButton, deleteButton;
	TextView imagePathText, videoPathText, videoTitle, videoInfo;
	ImageView videoPicture;
	LinearLayout pictureLayout;
	FileActions imageAdapter;
	ListView imageListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_activity);
		// The dialog is scheduled only while both the in-memory flag set by showRateDialog and the
		// stored "isRate" flag set by a rate tap are false, so it is not offered again after
		// either has happened.
		if (!AppPrefs.rateDialogShown && !AppPrefs.getBoolean(this, "isRate")) {
			// The rate dialog appears 2000 ms after the screen opens, unless the screen is closing
			// by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showRateDialog(SuccessActivity.this);
					}
				}
			}, 2000);
		}
		// loadInterstitial must run before reloadAd, because reloadAd does nothing while
		// interstitialAd is still null.
		loadInterstitial(this);
		reloadAd();
		// bindViews has to come before showVideoInfo and setupImageList, since both write to the
		// views it looks up.
		bindViews();
		showVideoInfo();
		setupImageList();
	}

	private void showVideoInfo() {
		// Each edit type picks which application path is shown as the save location; any other
		// value leaves videoPathText as the layout set it.
		switch (application.editType) {
		case vediocut:
			videoPathText.setText(getString(R.string.videosavepath)
					+ application.cutPath);
			break;
		case mergevedio:
			videoPathText.setText(getString(R.string.videosavepath)
					+ application.mergeVideoPath);
			break;
		case mergemusic:
			videoPathText.setText(getString(R.string.videosavepath)
					+ application.mergeMusicPath);
			break;
		case printsrceen:
			videoPathText.setText(getString(R.string.videosavepath)
					+ application.printScreenPath);
			break;
		}

		// Frame extraction runs off the UI thread; the bitmap is sent back as message what=1, and
		// thumbnailHandler sets it on videoPicture on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = MediaUtil
						.getVideoFrame(application.currentFile.getPath());
				Message.obtain(thumbnailHandler, 1, bmp).sendToTarget();
			}
		}).start();

		videoTitle.setText(application.currentFile.getName());
		// Bytes are converted with 1024-based units, so a 5,242,880-byte file shows as "5.00MB |
		// mp4" for an .mp4 path.
		double mb = application.currentFile.length() / 1024.0 / 1024.0;
		String path = application.currentFile.getPath();
		// The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
		// whole path is shown.
		String fileType = path.substring(path.lastIndexOf(".") + 1);
		videoInfo.setText(String.format("%.2f", mb) + "MB" + " | " + fileType);
	}

	private void setupImageList() {
		// The picture list is shown only when the edit is marked complete; the adapter gets the
		// shared files list and the path label, then the scroll view returns to its top.
		if (application.isCompleted) {
			pictureLayout.setVisibility(View.VISIBLE);
			imageAdapter = new FileActions(this, application.files, imagePathText);
			imageListView.setAdapter(imageAdapter);
			scrollView.smoothScrollTo(0, 0);
		} else {
			pictureLayout.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		scrollView = (ScrollView) findViewById(R.id.success_scrollview);
		videoLayout = (LinearLayout) findViewById(R.id.success_videolayout);
		shareButton = (ImageView) findViewById(R.id.success_share);
		infoButton = (ImageView) findViewById(R.id.success_info);
		deleteButton = (ImageView) findViewById(R.id.success_delete);
		pictureLayout = (LinearLayout) findViewById(R.id.success_picutre_linearlayout);
		videoInfo = (TextView) findViewById(R.id.success_videoinfo);
		videoPicture = (ImageView) findViewById(R.id.success_video_picture);
		imageListView = (ListView) findViewById(R.id.success_image_listview);
		videoTitle = (TextView) findViewById(R.id.success_videotitle);
		imagePathText = (TextView) findViewById(R.id.success_imagepath_text);
		videoPathText = (TextView) findViewById(R.id.success_videopath_text);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		videoPicture.setOnClickListener(this);
		// The picture label always uses printScreenPath, whatever the edit type.
		imagePathText.setText(getString(R.string.picturesavepath) + application.printScreenPath);
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there; only
	 * what == 1 is handled.
	 */
	Handler thumbnailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				videoPicture.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super is not called, so this screen opens MainActivity without finishing itself and
		// stays on the back stack.
		startActivity(new Intent(this, MainActivity.class));
	}

	public void pss_main_goto(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public void pss_edit_goto(View v) {
		Intent intent = new Intent(this,MoreControlActivity.class);
		startActivity(intent);
		// The ad is shown only if it has already loaded; the next screen is started and this one
		// finished either way.
		showAd();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared list also empties the list that the FileActions adapter was given.
		application.files.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.success_video_picture: {
			startActivity(new Intent(this, SharePlayActivity.class));
			break;
		}

		case R.id.success_delete:
			new PopupHelper(this).showDeleteFileConfirm(v, application.currentFile,
					videoPathText, videoLayout);
			break;
		case R.id.success_info:
			new PopupHelper(this).showFileInfo(this, v, application.currentFile);
			break;
		case R.id.success_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.app_name)+" Create By : https://play.google.com/store/apps/details?id="+getPackageName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(application.currentFile));
			shareIntent.setType("*/*");
			startActivity(Intent.createChooser(shareIntent, "share video"));
			break;
		}
	}

	private InterstitialAd interstitialAd;

	private void loadInterstitial(Context context) {
		interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// After the ad is dismissed, a new one is requested so that a later showAd can
				// find a loaded ad.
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

	private void reloadAd(){
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}

	public void showAd(){
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	private void showRateDialog(final Context context) {
		// The flag is set first, so the check in onCreate will not schedule this dialog again.
		AppPrefs.rateDialogShown = true;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_us_dailog);
		// The dialog cannot be cancelled; only the two text buttons close it, and both also finish
		// this activity.
		dialog.setCancelable(false);

		Typeface fontRegular = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");

		TextView txtRate5Star = (TextView) dialog.findViewById(R.id.txtRate5Star);
		TextView txtDislike = (TextView) dialog.findViewById(R.id.txtDislike);

		TextView txtAppName = (TextView) dialog.findViewById(R.id.txtAppName);

		TextView txtRate1 = (TextView) dialog.findViewById(R.id.txtRate1);
		TextView txtRate2 = (TextView) dialog.findViewById(R.id.txtRate2);

		txtAppName.setText("Like " + getString(R.string.app_name));

		txtRate1.setTypeface(fontRegular);
		txtRate2.setTypeface(fontRegular);
		txtAppName.setTypeface(fontRegular);
		txtRate5Star.setTypeface(fontRegular);
		txtDislike.setTypeface(fontRegular);

		txtRate5Star.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// "isRate" is stored before the store is opened, so the dialog stays off even if
				// opening the store fails.
				AppPrefs.putBoolean(context,
						"isRate", true);
				// If no app can handle the store intent, startActivity throws and a toast is
				// shown; finally then dismisses the dialog and finishes the activity in every
				// case.
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goToMarket);
				} catch (Exception e) {
					Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
				} finally {
					dialog.dismiss();
					finish();
				}

			}
		});

		txtDislike.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
