package iscon.dev.musicvideoeditor.splashexitdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.activity.SelectFileActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SettingActivity;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

/**
 * Home. On create it fills the shared state every other screen reads from the application:
 * screen width, output folders and paths, videos with their folders, and music. Each tool button
 * sets editType and opens SelectFileActivity.
 */
public class MainActivity extends NetworkAdActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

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
}
