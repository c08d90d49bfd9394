package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileOpener;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.SharedPrefs;
import iscon.dev.musicvideoeditor.vedioedit.adapter.OutPathAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker. Tapping a folder descends into it, or saves it when it has no subfolders. The
 * path is stored under the key for application.editMode.
 */
public class SettingOutPathActivity extends BaseActivity {

    List<File> dirs = new ArrayList<>();
    OutPathAdapter dirAdapter;
    ListView dirListView;
    String selectedPath;
    TextView pathText;
    ImageView confirmButton;
    SharedPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settingoutpath_activity);

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.settings));

        pathText = (TextView) findViewById(R.id.settingoutpath_pathtext);

        confirmButton = (ImageView) findViewById(R.id.actionbar_right);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the last tapped path shown in pathText; before any tap there is none.
                if (selectedPath != null) {
                    savePath(selectedPath);
                }
            }
        });

        prefs = SharedPrefs.getInstance(this);

        dirListView = (ListView) findViewById(R.id.settingoutpath_listview);
        FileOpener fileOpener = new FileOpener(this);
        if (fileOpener.isStorageMounted()) {
            // Starts two levels above the external storage directory. For example,
            // /storage/emulated/0 becomes /storage.
            File externalPath = Environment.getExternalStorageDirectory();
            externalPath = new File(externalPath.getParent());
            externalPath = new File(externalPath.getParent());
            // listFiles gives null when the folder can't be listed, which leaves the list empty.
            File[] roots = externalPath.listFiles();
            for(File f : roots != null ? roots : new File[0]){
                if(f.canRead() && f.isDirectory()) {
                    dirs.add(f);
                }
            }
        }

        dirAdapter = new OutPathAdapter(this, dirs);
        dirListView.setAdapter(dirAdapter);

        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File fil = dirs.get(position);
                selectedPath = fil.getAbsolutePath();
                pathText.setText(selectedPath);

                // Descends only when the tapped folder holds at least one subfolder. An empty
                // folder, or one holding only files, is saved at once and the screen closes.
                if (fil.isDirectory() && fil.listFiles().length != 0) {
                    boolean viewChildren = false;
                    for (File dir : fil.listFiles()) {
                        if (dir.isDirectory()) {
                            viewChildren = true;
                        }
                    }
                    if (viewChildren) {
                        File[] files = dirs.get(position).listFiles();
                        dirs.clear();
                        for (File file : files) {
                            // Names starting with a dot are skipped. dirs is refilled in place
                            // because dirAdapter holds this same list.
                            if (!file.getName().matches("^\\..*") && file.canRead() && file.isDirectory()) {
                                dirs.add(file);
                            }
                            Collections.sort(dirs);
                        }
                        dirAdapter.notifyDataSetChanged();
                    } else {
                        savePath(dirs.get(position).getAbsolutePath());
                    }
                } else {
                    savePath(dirs.get(position).getAbsolutePath());
                }
            }
        });

    }

    /**
     * Appends a separator. For example, "/storage/emulated/0/Movies" is stored as
     * "/storage/emulated/0/Movies/". The screen always finishes, whatever the mode.
     */
    private void savePath(String path) {
        switch (application.editMode) {
            case cut:
                prefs.putString("sharepreference_cut", path + File.separator);
                break;
            case printsrceen:
                prefs.putString("sharepreference_printscreen", path + File.separator);
                break;
            case mergemusic:
                prefs.putString("sharepreference_mergemusic", path + File.separator);
                break;
            case mergevedio:
                prefs.putString("sharepreference_mergevideo", path + File.separator);
                break;
        }
        finish();
    }

    /**
     * Every key press moves up one level and returns true, so the key is always consumed. The
     * entries are children of the current folder, so dirs.get(0).getParent() is the current folder
     * and its parent is the new one. With an empty list the current folder is selectedPath, the
     * last one opened. When that parent is "/" the screen finishes. With an empty list and no
     * folder opened yet nothing happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (dirs.size() > 0 || selectedPath != null) {
            File fil = dirs.size() > 0 ? new File(dirs.get(0).getParent()) : new File(selectedPath);

            if (fil.getParent() != null && !fil.getParent().equals("/")) {
                fil = new File(fil.getParent());

                selectedPath = fil.getAbsolutePath();
                pathText.setText(selectedPath);

                if (fil.isDirectory()) {

                    File[] files = fil.listFiles();
                    dirs.clear();
                    // As at the start, a folder that can't be listed gives an empty list.
                    for (File file : files != null ? files : new File[0]) {
                        // As when descending, only folders are listed.
                        if (!file.getName().matches("^\\..*") && file.canRead() && file.isDirectory()) {
                            dirs.add(file);
                        }
                        Collections.sort(dirs);
                    }
                    dirAdapter.notifyDataSetChanged();
                }
            } else {
                finish();
            }
        }
        return true;
    }

    public void actionbarBack(View v) {
        finish();
    }
}
