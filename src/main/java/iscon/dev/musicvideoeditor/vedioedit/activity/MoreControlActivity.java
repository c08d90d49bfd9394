/*
 * Previews a single video from the shared player with play/pause, a seek bar and a clock, and
 * leads to the other edit screens. When the surface is created, the player is prepared on it, and
 * the total time and the seek bar range are set from the player's duration. progressHandler then
 * keeps the seek bar at the raw player position, so the bar uses the same milliseconds as seekTo.
 * Two buttons record a type in application.editType before opening the next screen, and every edit
 * button closes this screen.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

public class MoreControlActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener {

	LinearLayout changeVideoButton, cutButton, printScreenButton,
			mergeVideoButton, mergeMusicButton;
	FrameLayout topLayout;
	private SurfaceView surfaceView;
	private SeekBar seekBar;
	public TextView allTimeText, nowTimeText;
	private ImageView playPauseIcon;
	private SurfaceHolder surfaceHolder;
	/**
	 * Handles what 1 messages from MediaUtil.startProgressUpdates. The player position is used
	 * unchanged because only one video is shown.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position = application.mediaPlayer.getCurrentPosition();
				seekBar.setProgress(position);
				nowTimeText.setText(TimeUtils.formatDuration("" + position));
			}
		};
	};
	/**
	 * Posted 1500 ms after play starts or after a tap on the surface while playing; it is removed
	 * on pause so the play icon stays.
	 */
	Runnable hideIconTask = new Runnable() {
		public void run() {
			playPauseIcon.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morecontrol_activity);
		initViews();

	}

	private void initViews() {
		topLayout = (FrameLayout) findViewById(R.id.morecontrol_surfaceview_toplayout);

		nowTimeText = (TextView) findViewById(R.id.baseedit_nowtime);
		allTimeText = (TextView) findViewById(R.id.baseedit_alltime);
		playPauseIcon = (ImageView) findViewById(R.id.baseedit_playorpause);
		seekBar = (SeekBar) findViewById(R.id.baseedit_seekbar);

		changeVideoButton = (LinearLayout) findViewById(R.id.morecontrol_changevideo);
		cutButton = (LinearLayout) findViewById(R.id.morecontrol_cut);
		printScreenButton = (LinearLayout) findViewById(R.id.morecontrol_printscreen);
		mergeVideoButton = (LinearLayout) findViewById(R.id.morecontrol_mergevideo);
		mergeMusicButton = (LinearLayout) findViewById(R.id.morecontrol_mergemusic);

		changeVideoButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		printScreenButton.setOnClickListener(this);
		mergeVideoButton.setOnClickListener(this);
		mergeMusicButton.setOnClickListener(this);

		findViewById(R.id.morecontrol_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						lifecycleManager.openActivity(MainActivity.class);
					}
				});
		findViewById(R.id.morecontrol_save).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Save opens the success screen and closes this one.
						startActivity(new Intent(MoreControlActivity.this,
								SuccessActivity.class));
						finish();
					}
				});
		initSurface();
		playPauseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing cancels a pending hide so the play icon stays visible; starting
				// schedules the hide and restarts the progress updates.
				if (application.mediaPlayer.isPlaying()) {
					application.handler.removeCallbacks(hideIconTask);
					application.mediaPlayer.pause();
					playPauseIcon.setImageResource(R.drawable.play_icon);
				} else {
					application.mediaPlayer.start();
					application.handler.postDelayed(hideIconTask, 1500);
					playPauseIcon.setImageResource(R.drawable.pause_icon);
					startProgressUpdates();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morecontrol_changevideo:
			finish();
			break;
		case R.id.morecontrol_cut:
			openActivity(VideoCutActivity.class);
			break;
		case R.id.morecontrol_printscreen:
			openActivity(PrintsScreenActivity.class);
			break;
		case R.id.morecontrol_mergevideo:
			// Merge records the edit type first, then opens MainActivity through lifecycleManager
			// and starts SelectFileActivity before closing this screen.
			application.editType = StoragePaths.EditType.mergevedio;
			lifecycleManager.openActivity(MainActivity.class);
			startActivity(new Intent(MoreControlActivity.this,
					SelectFileActivity.class));
			finish();
			break;
		case R.id.morecontrol_mergemusic:
			application.editType = StoragePaths.EditType.mergemusic;
			openActivity(SelectMergeMusicActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the given screen and finishes this one, so pressing back does not return here.
	 */
	public void openActivity(Class<?> cls) {
		startActivity(new Intent(MoreControlActivity.this, cls));
		finish();
	}

	private void initSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A tap shows the icon again; the hide is posted again only while playing, so a paused
		// video keeps its play icon.
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playPauseIcon.setVisibility(View.VISIBLE);
				application.handler.removeCallbacks(hideIconTask);
				if (application.mediaPlayer.isPlaying()) {
					application.handler.postDelayed(hideIconTask, 1500);
				}
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player must be prepared first, because the duration and the surface fit are read
		// from application.mediaPlayer afterwards.
		application.preparePlayer(surfaceHolder);
		startProgressUpdates();
		allTimeText.setText(TimeUtils.formatDuration(""
				+ application.mediaPlayer.getDuration()));
		seekBar.setMax(application.mediaPlayer.getDuration());
		new MediaUtil().fitVideoSurface(topLayout, surfaceView,
				application.mediaPlayer);
	}

	public void startProgressUpdates() {
		new MediaUtil().startProgressUpdates(progressHandler);
	}

	private class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek, since the handler's setProgress calls arrive with fromUser
			// false. The clock reads the player position after seekTo.
			if (fromUser) {
				application.mediaPlayer.seekTo(progress);
				nowTimeText.setText(TimeUtils.formatDuration(""
						+ application.mediaPlayer.getCurrentPosition()));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

}
