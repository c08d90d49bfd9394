/*
 * Shows the four output folders (cut, screenshot, merged video, merged music), read from
 * `SharedPrefs` with `StoragePaths` defaults. Tapping a row stores the matching mode in
 * `application.editMode` and opens `SettingOutPathActivity`, which writes the chosen folder under
 * the key for that mode. `onResume` reads the prefs again so a new choice shows on return and
 * passes them on through `application.loadSharedPaths`. `returndefault` writes all four defaults
 * back.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.SharedPrefs;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    TextView cutText, printScreenText, mergeVideoText, mergeMusicText;
    LinearLayout cutLayout, printScreenLayout, mergeVideoLayout, mergeMusicLayout;
    SharedPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.settings));

        // Must come before `initViews`, which reads stored paths through `prefs`.
        prefs = SharedPrefs.getInstance(this);

        initViews();

        cutLayout.setOnClickListener(this);
        printScreenLayout.setOnClickListener(this);
        mergeVideoLayout.setOnClickListener(this);
        mergeMusicLayout.setOnClickListener(this);
    }

    private void initViews() {
        cutText = (TextView) findViewById(R.id.cutpath_edittext);
        printScreenText = (TextView) findViewById(R.id.printscreen_edittext);
        mergeVideoText = (TextView) findViewById(R.id.mergevideo_edittext);
        mergeMusicText = (TextView) findViewById(R.id.mergemusic_edittext);

        cutLayout = (LinearLayout) findViewById(R.id.cut_linearlayout);
        printScreenLayout = (LinearLayout) findViewById(R.id.printscreen_linearlayout);
        mergeVideoLayout = (LinearLayout) findViewById(R.id.mergevideo_linearlayout);
        mergeMusicLayout = (LinearLayout) findViewById(R.id.mergemusic_linearlayout);

        // These four preference keys must match the ones `SettingOutPathActivity.savePath` writes,
        // or a chosen folder would never show here.
        cutText.setText(prefs.getString("sharepreference_cut", StoragePaths.cutDir));
        printScreenText.setText(prefs.getString("sharepreference_printscreen", StoragePaths.captureDir));
        mergeVideoText.setText(prefs.getString("sharepreference_mergevideo", StoragePaths.mergeVideoDir));
        mergeMusicText.setText(prefs.getString("sharepreference_mergemusic", StoragePaths.mergeMusicDir));
    }

    /**
     * Overwrites all four stored paths with the `StoragePaths` defaults, shows them and hands the
     * reset values to `application.loadSharedPaths`.
     */
    public void returndefault(View view) {
        prefs.putString("sharepreference_cut", StoragePaths.cutDir);
        prefs.putString("sharepreference_printscreen", StoragePaths.captureDir);
        prefs.putString("sharepreference_mergevideo", StoragePaths.mergeVideoDir);
        prefs.putString("sharepreference_mergemusic", StoragePaths.mergeMusicDir);
        cutText.setText(prefs.getString("sharepreference_cut", StoragePaths.cutDir));
        printScreenText.setText(prefs.getString("sharepreference_printscreen", StoragePaths.captureDir));
        mergeVideoText.setText(prefs.getString("sharepreference_mergevideo", StoragePaths.mergeVideoDir));
        mergeMusicText.setText(prefs.getString("sharepreference_mergemusic", StoragePaths.mergeMusicDir));
        application.loadSharedPaths(this);
    }

    @Override
    public void onClick(View view) {
        // `editMode` tells the folder picker which key to save under. Only the four row layouts
        // register this listener, so one of the cases always matches.
        switch(view.getId()){
            case R.id.cut_linearlayout:
                application.editMode = StoragePaths.EditMode.cut;
                break;
            case R.id.printscreen_linearlayout:
                application.editMode = StoragePaths.EditMode.printsrceen;
                break;
            case R.id.mergevideo_linearlayout:
                application.editMode = StoragePaths.EditMode.mergevedio;
                break;
            case R.id.mergemusic_linearlayout:
                application.editMode = StoragePaths.EditMode.mergemusic;
                break;
        }
        startActivity(new Intent(SettingActivity.this, SettingOutPathActivity.class));
    }

    @Override
    protected void onResume() {
        // Runs after `onCreate` and again on return from the folder picker, which saves and
        // finishes, so the freshly saved path is displayed and reloaded.
        super.onResume();
        cutText.setText(prefs.getString("sharepreference_cut", StoragePaths.cutDir));
        printScreenText.setText(prefs.getString("sharepreference_printscreen", StoragePaths.captureDir));
        mergeVideoText.setText(prefs.getString("sharepreference_mergevideo", StoragePaths.mergeVideoDir));
        mergeMusicText.setText(prefs.getString("sharepreference_mergemusic", StoragePaths.mergeMusicDir));
        application.loadSharedPaths(this);
    }

    public void actionbarBack(View v) {
        finish();
    }

}
