/*
 * Lists the folders that hold known videos, each with a count, and lets the user record a new
 * video with the camera. Most state sits in the shared `app` object: `editType` picks the mode,
 * `folders` feeds the folder list, `videoInfos` holds the videos chosen for merging and
 * `currentFile` is handed to the next screen. A recorded video either opens the editor for the
 * current mode or, in merge mode, is added to a horizontal strip whose merge button needs at least
 * two videos. An interstitial ad is loaded on start and loaded again each time one is closed.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileOpener;
import iscon.dev.musicvideoeditor.vedioedit.adapter.SelectFileAdapter;
import iscon.dev.musicvideoeditor.vedioedit.adapter.SelectedFileAdapter;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.SelectFileObject;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;
import iscon.dev.musicvideoeditor.vedioedit.widgets.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFileActivity extends BaseActivity {
    /**
     * Wraps `fileItems` itself, so refilling that list and calling `notifyDataSetChanged`
     * refreshes the folder list.
     */
    SelectFileAdapter fileAdapter;
    SelectedFileAdapter selectedAdapter;
    /**
     * Shared application object that carries the edit mode, folder list, chosen videos and current
     * file between screens.
     */
    MyApplication app = MyApplication.getInstance();
    ListView fileListView;
    HorizontalListView selectedListView;
    ImageView mergeButton;
    /**
     * One entry per distinct folder. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list.
     */
    List<SelectFileObject> fileItems = new ArrayList<>();
    View bottomView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selectfile_activity);

        // `initAd` must run first, because `loadAd` does nothing while `interstitialAd` is still
        // null.
        initAd(this);
        loadAd();

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.selectvedio));

        ImageView rightImageView = (ImageView) findViewById(R.id.actionbar_right);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.takevideo);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The output is given as a plain path string: the `tempVideoFile` path with ".mp4"
                // appended.
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, StoragePaths.tempVideoFile + ".mp4");
                // In `MediaStore`, quality 1 asks the camera for high quality (0 would be low).
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // The result comes back in onActivityResult under takeVideoRequestCode.
                SelectFileActivity.this.startActivityForResult(takeVideoIntent, takeVideoRequestCode);
            }
        });

        // Order matters: the list view must be found before `setupFileList` uses it, and
        // `setupBottomView` must assign `bottomView` before the mode switch below reads it.
        findFileListView();
        loadFileItems();
        setupBottomView();

        // Only merge mode shows the strip of chosen videos. Every other mode hides it.
        switch (app.editType) {
            case mergevedio:
                bottomView.setVisibility(View.VISIBLE);
                break;
            default:
                bottomView.setVisibility(View.GONE);
                break;
        }

        setupFileList();
    }

    /**
     * Inflates the bottom `ViewStub`. A stub can be inflated only once, so this must run once per
     * activity instance.
     */
    public void setupBottomView() {
        ViewStub stub = (ViewStub) findViewById(R.id.selectfile_viewstub_bottom);
        bottomView = stub.inflate();

        selectedListView = (HorizontalListView) findViewById(R.id.selectfile_viewstub_listview);
        mergeButton = (ImageView) bottomView.findViewById(R.id.selectfile_merge_button);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging needs at least two chosen videos. Zero and one each show their own
                // toast; otherwise the first chosen video becomes `app.currentFile`,
                // `app.isPrepared` is reset and the merge screen opens.
                if (app.videoInfos.size() == 0) {
                    Toast.makeText(SelectFileActivity.this, SelectFileActivity.this.getString(R.string.noselectmergevideo), Toast.LENGTH_SHORT).show();
                } else if (app.videoInfos.size() == 1) {
                    Toast.makeText(SelectFileActivity.this, SelectFileActivity.this.getString(R.string.onlyonevideo), Toast.LENGTH_SHORT).show();
                } else {
                    app.currentFile = new File(app.videoInfos.get(0).getPath());
                    app.isPrepared = false;
                    SelectFileActivity.this.startActivity(new Intent(SelectFileActivity.this, MergeVideoActivity.class));
                    Log.e("2", "4");
                }
            }
        });

        // Backed directly by `app.videoInfos`, so removals here and additions in
        // `onActivityResult` show up after a notify.
        selectedAdapter = new SelectedFileAdapter(this, app.videoInfos);
        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chosen video removes it. The strip hides when the last one goes and
                // appears again only through `onActivityResult` or `onResume`.
                app.videoInfos.remove(position);
                if (app.videoInfos.size() == 0) {
                    bottomView.setVisibility(View.GONE);
                }
                selectedAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ties the camera launch to its result. Being a final field with a constant initializer makes
     * it a constant expression, which a switch case label requires.
     */
    private final int takeVideoRequestCode = 888;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // `resultCode` is not checked. A cancelled capture is skipped only because it returns no
        // data or no uri.
        switch (requestCode) {
            case takeVideoRequestCode:
                if (data != null && data.getData() != null) {
                    String videoPath = getPathFromUri(data.getData());
                    // A uri that no longer finds its video gives no path and nothing to open.
                    if (videoPath == null) {
                        break;
                    }
                    FileOpener fileOpener = new FileOpener(this);
                    // The new path goes to `FileOpener.scanFile` before it becomes
                    // `app.currentFile`.
                    fileOpener.scanFile(videoPath);
                    app.currentFile = new File(videoPath);
                    app.saveRecentVideo();
                    // Cut, sound-merge and screenshot modes open their editor and finish this
                    // screen. Merge mode stays here, rebuilds the folder list and appends the new
                    // video to the chosen strip.
                    switch (app.editType) {
                        case vediocut:
                            startActivity(new Intent(SelectFileActivity.this, VideoCutActivity.class));
                            SelectFileActivity.this.finish();
                            Log.e("2", "1");
                            break;
                        case mergemusic:
                            startActivity(new Intent(SelectFileActivity.this, SelectMergeMusicActivity.class));
                            SelectFileActivity.this.finish();
                            Log.e("2", "3");
                            break;
                        case printsrceen:
                            startActivity(new Intent(SelectFileActivity.this, PrintsScreenActivity.class));
                            SelectFileActivity.this.finish();
                            Log.e("2", "2");
                            break;
                        case mergevedio:
                            // Rebuilds the folder entries from `app.folders` so any change there
                            // appears, then refreshes the adapter.
                            loadFileItems();
                            fileAdapter.notifyDataSetChanged();
                            app.videoInfos.add(app.findVideo(app.currentFile.getPath()));
                            if (app.videoInfos.size() != 0) {
                                bottomView.setVisibility(View.VISIBLE);
                            } else {
                                bottomView.setVisibility(View.GONE);
                            }
                            selectedAdapter.notifyDataSetChanged();
                            break;

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks the content resolver for the DATA column of `uri` and returns the first row's path, or
     * null when the query yields no row.
     */
    public String getPathFromUri(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            res = cursor.getString(columnIndex);
        }
        cursor.close();
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `videoInfos` lives in the shared app object and can change while this screen is hidden,
        // so the strip's visibility and contents are re-read each time it returns.
        if (app.videoInfos.size() != 0) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        selectedAdapter.notifyDataSetChanged();
    }

    private void setupFileList() {
        fileAdapter = new SelectFileAdapter(this, fileItems);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The folder title, which is the folder key from `loadFileItems`, is passed to the
                // next screen under the extra "selectfilepath000".
                startActivity(new Intent(SelectFileActivity.this, SelectFieTwoActivity.class).putExtra("selectfilepath000", fileItems.get(position).getTitle()));
            }
        });
    }

    // Groups the known videos by folder and counts how many each folder holds
    private void loadFileItems() {
        // `app.folders` has one entry per video, so counting repeats gives videos per folder. For
        // example ["A","A","B"] becomes {A:2, B:1}.
        Map<String, Integer> folderCounter = new HashMap<>();
        for (int i = 0; i < app.folders.size(); i++) {

            if (folderCounter.containsKey(app.folders.get(i))) {
                folderCounter.put(app.folders.get(i), folderCounter.get(app.folders.get(i)) + 1);
            } else {
                folderCounter.put(app.folders.get(i), 1);
            }
        }

        // `HashMap` iteration order is not defined, so the folder order on screen can differ
        // between rebuilds.
        this.fileItems.clear();
        for (Map.Entry<String, Integer> entry : folderCounter.entrySet()) {
            SelectFileObject fileItem = new SelectFileObject();
            fileItem.setTitle(entry.getKey());
            fileItem.setCount(entry.getValue());
            // Each folder entry also gets the video that `app.findVideoByFolder` returns for that
            // folder.
            fileItem.setVideoInfo(app.findVideoByFolder(entry.getKey()));
            this.fileItems.add(fileItem);
        }
    }

    private void findFileListView() {
        fileListView = (ListView) findViewById(R.id.selectfile_listview);
    }

    public void actionbarBack(View v) {
        finish();
    }

    private void initAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // Closing an ad starts loading the next one. The other callbacks only pass through to the
        // superclass.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    private void loadAd() {
        // Guards against calls made before `initAd` has created the ad.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

}
