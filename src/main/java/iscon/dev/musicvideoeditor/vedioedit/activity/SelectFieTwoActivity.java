/*
 * Shows a grid of the videos in the folder given by the "selectfilepath000" intent extra and acts
 * on a tap according to app.editType. In cut, frame-capture and music-merge modes it stores the
 * tapped video as app.currentFile, opens the matching screen, shows an interstitial if one is
 * loaded, and finishes. In merge-video mode taps instead collect videos into the shared
 * app.videoInfos list, shown in a horizontal strip inflated from a ViewStub. The merge button
 * needs at least two entries before opening MergeVideoActivity. The selection list lives in the
 * application object, so it outlives this screen, and onResume refreshes the strip.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.vedioedit.adapter.FileGridAdapter;
import iscon.dev.musicvideoeditor.vedioedit.adapter.SelectedFileAdapter;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;
import iscon.dev.musicvideoeditor.vedioedit.widgets.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFieTwoActivity extends BaseActivity {
    MyApplication app= MyApplication.getInstance();
    public List<VideoInfo>fileList=new ArrayList<>();
    GridView gridView;
    View bottomView;
    SelectedFileAdapter selectedAdapter;
    HorizontalListView selectedListView;
    FileGridAdapter gridAdapter;
    int thumbSize,horizontalSpacing;
    ImageView mergeButton;
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectfiletwo_activity);
        initAd(this);
        loadAd();
        thumbSize= DensityUtils.dpToPx(this,90);
        horizontalSpacing= DensityUtils.dpToPx(this,8);
        initViews();
        // The grid is filled before the switch. Its click handler uses bottomView and
        // selectedAdapter only in merge mode, and the switch assigns both before any tap can
        // arrive.
        loadFileList();
        switch (app.editType){
            case mergevedio:
                // The bottom strip is inflated only in merge mode, so bottomView, selectedListView
                // and selectedAdapter stay null in every other mode.
                ViewStub stub=(ViewStub)findViewById(R.id.selectfile_viewstub_bottom);
                 bottomView=stub.inflate();
                 selectedListView=(HorizontalListView)findViewById(R.id.selectfile_viewstub_listview);
                mergeButton=(ImageView)bottomView.findViewById(R.id.selectfile_merge_button);
                mergeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Merging needs two or more videos, so both an empty and a single-entry
                        // selection are refused with their own message.
                        if (app.videoInfos.size()==0){
                            Toast.makeText(SelectFieTwoActivity.this,getString(R.string.noselectmergevideo),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (app.videoInfos.size()==1){
                            Toast.makeText(SelectFieTwoActivity.this,getString(R.string.onlyonevideo),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The first selected video becomes the current file, and isPrepared is
                        // reset to false before MergeVideoActivity starts.
                        app.currentFile =new File(app.videoInfos.get(0).getPath());
                        app.isPrepared=false;
                        startActivity(new Intent(SelectFieTwoActivity.this, MergeVideoActivity.class));
                        showAd();
                        finish();
                        Log.e("1","4");
                    }
                });
                 selectedAdapter=new SelectedFileAdapter(this,app.videoInfos);
                 selectedListView.setAdapter(selectedAdapter);
                 selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The strip's position indexes app.videoInfos directly, since the adapter
                        // was built on that same list. When the last entry goes, the strip is
                        // hidden.
                        app.videoInfos.remove(position);
                         if (app.videoInfos.size()==0){
                             bottomView.setVisibility(View.GONE);
                         }
                         selectedAdapter.notifyDataSetChanged();
                     }
                 });
                // Selections can remain in app.videoInfos from an earlier visit, so the strip is
                // shown at once if any are present.
                if (app.videoInfos.size()!=0){
                    bottomView.setVisibility(View.VISIBLE);
                }else {
                    bottomView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void loadFileList() {
        String path=  getIntent().getStringExtra("selectfilepath000");
        fileList.clear();
        // fileList is replaced by the list returned for the folder; the clear above only empties
        // the list it had before.
        fileList = app.getVideosInFolder(path);
        gridAdapter=new FileGridAdapter(this,fileList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (app.editType){
                    case vediocut:
                        app.currentFile =new File(fileList.get(position).getPath());
                        startActivity(new Intent(SelectFieTwoActivity.this, VideoCutActivity.class));
                        Log.e("1","1");
                        showAd();
                        finish();
                        break;
                    case printsrceen:
                        app.currentFile =new File(fileList.get(position).getPath());
                        startActivity(new Intent(SelectFieTwoActivity.this,PrintsScreenActivity.class));
                        Log.e("1","2");
                        showAd();
                        finish();
                        break;
                    case mergemusic:
                        app.currentFile =new File(fileList.get(position).getPath());
                        startActivity(new Intent(SelectFieTwoActivity.this,SelectMergeMusicActivity.class));
                        Log.e("1","3");
                        showAd();
                        finish();
                        break;
                    case mergevedio:
                        // Checked before the add, so sizes 0 through 4 accept one more and at most
                        // five are held. With five already selected, 5 > 4 shows the toast.
                        if (app.videoInfos.size()>4){
                            Toast.makeText(SelectFieTwoActivity.this,getString(R.string.mergevideodontmorethanfive),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When app.isPrepared is true the tapped video is inserted at the front of
                        // the list; otherwise it is appended at the end.
                        if (app.isPrepared){
                            app.videoInfos.add(0,fileList.get(position));
                        }else{
                            app.videoInfos.add(fileList.get(position));
                        }
                        bottomView.setVisibility(View.VISIBLE);
                        selectedAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }
    private void initViews() {
        TextView title=(TextView)findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.selectvedio));
        gridView=(GridView)findViewById(R.id.selectfiletwo_gridview);
    }
    public void actionbarBack(View v){
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only in merge mode. Notifying it on resume picks up any changes made
        // to app.videoInfos while another screen was open.
        if (selectedAdapter!=null){
            selectedAdapter.notifyDataSetChanged();
        }
    }

    private void initAd(Context context){
        // An AdMob interstitial; the listener requests a new ad each time one is closed, so a
        // later showAd can find one ready.
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
    private void loadAd(){
        if (interstitialAd!=null){
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Shows the ad only if it has finished loading; otherwise it does nothing and navigation goes
     * on without an ad.
     */
    private void showAd(){
        if (interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }
}
