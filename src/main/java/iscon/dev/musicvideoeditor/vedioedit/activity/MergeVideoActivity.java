/*
 * Shows the clips in app.videoInfos as one timeline that can be reordered, cut down to fewer
 * clips, previewed and exported as a merge. The shared MyApplication holds the clip list, the
 * media player and the current clip index. Every edit here changes app.videoInfos and the local
 * clipPaths together, then rebuilds the coloured segment bar and resets playback. Playback starts
 * once the surface exists, and progressHandler turns the player position inside the current clip
 * into a position on the whole timeline. The OK button passes the clip paths to VideoExporter only
 * when every clip gives the same LibFfmpeg.getWHInfo string, and shows a frame list popup
 * otherwise.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.vedioedit.adapter.ClipListAdapter;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;
import iscon.dev.musicvideoeditor.vedioedit.export.VideoExporter;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;
import iscon.dev.musicvideoeditor.vedioedit.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import video.cutter.LibFfmpeg;

public class MergeVideoActivity extends BaseActivity implements
        SurfaceHolder.Callback {


    public static MergeVideoActivity instance = null;
    SeekBar seekBar;
    LinearLayout progressLayout;
    ImageView deleteIcon, rightIcon, leftIcon;
    TextView allTimeText, nowTimeText;
    FrameLayout topLayout;
    /**
     * Adapter data: a marker string at index 0 and at the end, with the clip paths between them,
     * so list position p shows app.videoInfos entry p - 1.
     */
    List<String> clipPaths = new ArrayList<String>();
    ClipListAdapter adapter;
    HorizontalListView listView;
    private ImageView playPauseIcon;
    private SurfaceView surfaceView;
    /**
     * Handles messages with what 1 from MediaUtil.startProgressUpdates by moving the clock text
     * and the seek bar; any other message code is ignored.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (app.mediaPlayer != null) {
                    int totalPosition = app.mediaPlayer.getCurrentPosition();
                    // Adds the durations of all clips before the current one to the player
                    // position, giving the overall position in milliseconds. That total is the
                    // scale seekBar uses after refreshTotalTime, where an unknown duration counts
                    // as 0.
                    if (app.currentIndex <= app.videoInfos.size()) {
                        for (int i = 0; i < app.currentIndex; i++) {
                            String duration = app.videoInfos.get(i).getDuration();
                            if (duration != null && !duration.isEmpty()) {
                                totalPosition += Integer.valueOf(duration);
                            }
                        }
                        nowTimeText.setText(TimeUtils.formatDuration(totalPosition
                                + ""));
                        seekBar.setProgress(totalPosition);
                    }
                }
            }
        }
    };
    private SurfaceHolder surfaceHolder;
    private InterstitialAd interstitialAd;
    List<String> mergePaths = new ArrayList<String>();
    MyApplication app = MyApplication.getInstance();
    /**
     * One-element list shared with ClipListAdapter that holds the selected list position; it is
     * kept at 1 or more because position 0 is the leading marker.
     */
    List<Integer> selectedPosition = new ArrayList<Integer>(1);
    /**
     * Posted on app.handler 1500 ms after playback starts, or after a tap on the surface while
     * playing; it is removed whenever playback pauses so the play icon stays visible.
     */
    Runnable hideIconTask = new Runnable() {
        public void run() {
            playPauseIcon.setVisibility(View.GONE);
        }
    };
    String tempDuration;
    /**
     * Sum of the known clip durations in ms, also used as the seek bar maximum; refreshTotalTime
     * rebuilds it.
     */
    int totalDuration = 0;
    View rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.mergevideo_activity, null);
        setContentView(rootView);
        initAd(this);
        loadAd();

        // Static reference to the latest created instance, cleared when it is destroyed.
        instance = this;
        // Views must be bound before refreshTotalTime and buildProgressSegments, which write to
        // the seek bar, the time text and the progress layout.
        bindViews();
        refreshTotalTime();
        initListView();
        buildProgressSegments();
        findViewById(R.id.mergevideo_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview playback is paused before the clips are checked and exported.
                if (app.mediaPlayer.isPlaying()) {
                    app.mediaPlayer.pause();
                    app.handler.removeCallbacks(hideIconTask);
                    playPauseIcon.setImageResource(R.drawable.play_icon);
                }
                List<String> infoList = new ArrayList<String>();
                for (int i = 0; i < app.videoInfos.size(); i++) {
                    infoList.add(LibFfmpeg.getWHInfo(app.videoInfos.get(i).getPath()));
                }
                // Each clip's info string is compared with the first one; a single mismatch sends
                // the user to the frame list instead of a direct export.
                boolean isSame = true;
                String tempInfo = infoList.get(0);
                for (int i = 0; i < infoList.size(); i++) {
                    if(!tempInfo.equals(infoList.get(i))){
                        isSame = false;
                    }
                }
                if(isSame){
                    // Rebuilt from app.videoInfos on every press, so the export follows the clip
                    // order left by any moves or deletions.
                    mergePaths.clear();
                    for (int i = 0; i < app.videoInfos.size(); i++) {
                        mergePaths.add(app.videoInfos.get(i).getPath());
                    }
                    new VideoExporter(MergeVideoActivity.this,
                            MergeVideoActivity.this, mergePaths, rootView);
                }else{
                    new PopupHelper(MergeVideoActivity.this).showFrameList(
                            MergeVideoActivity.this, view);
                }
            }
        });
        initSurface();
        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.mediaPlayer.isPlaying()) {
                    app.mediaPlayer.pause();
                    app.handler.removeCallbacks(hideIconTask);
                    playPauseIcon.setImageResource(R.drawable.play_icon);
                } else {
                    app.mediaPlayer.start();
                    // Progress updates are started again on every resume so the clock moves.
                    new MediaUtil().startProgressUpdates(progressHandler);
                    playPauseIcon.setImageResource(R.drawable.pause_icon);
                    app.handler.postDelayed(hideIconTask, 1500);
                }
            }
        });

    }

    /**
     * A null or empty duration adds nothing to the total. This runs again after a deletion;
     * swapping clips keeps the same total, so the move buttons do not call it.
     */
    public void refreshTotalTime() {
        totalDuration = 0;
        for (int i = 0; i < app.videoInfos.size(); i++) {
            String duration = app.videoInfos.get(i).getDuration();
            if (duration != null && !duration.isEmpty()) {
                totalDuration += Integer
                        .valueOf(app.videoInfos.get(i).getDuration());
            }
        }
        allTimeText.setText(TimeUtils.formatDuration(totalDuration + ""));
        seekBar.setMax(totalDuration);

    }

    private void initListView() {
        listView = (HorizontalListView) findViewById(R.id.mergevideo_listview);
        clipPaths.clear();
        selectedPosition.clear();
        // The first clip, at list position 1, starts out selected.
        selectedPosition.add(1);
        // Marker entries for the leading and trailing list items around the clips
        clipPaths.add("lalabablallalalalabbbibiiibii");
        for (VideoInfo videoInfo : app.videoInfos) {
            clipPaths.add(videoInfo.getPath());
        }

        clipPaths.add("hellododododoint");
        adapter = new ClipListAdapter(this, clipPaths, selectedPosition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 and the last position are the marker items and close the screen; the
                // two cases differ only in the value they set on app.isPrepared.
                if (position == 0) {
                    app.isPrepared = true;
                    if (app.mediaPlayer.isPlaying()) {
                        app.mediaPlayer.pause();
                    }
                    finish();
                } else if (position == clipPaths.size() - 1) {
                    app.isPrepared = false;
                    if (app.mediaPlayer.isPlaying()) {
                        app.mediaPlayer.pause();
                    }
                    finish();
                } else {
                    selectClip(position);
                }
            }
        });
    }


    /**
     * Updates the move arrows for list position p and makes p the selection. A position of 1 or
     * less is the first clip, so the left arrow is disabled. clipPaths.size() - 2 is the last clip
     * because the trailing marker sits at size - 1, so the right arrow is disabled. A position
     * below 1 is stored as 1, so deleting the first clip, which calls selectClip(0), still selects
     * the new first clip.
     */
    public void selectClip(int position) {
        if (position <= 1) {
            leftIcon.setImageResource(R.drawable.mergevideo_lefticon_false);
            leftIcon.setEnabled(false);
            rightIcon.setEnabled(true);
            rightIcon.setImageResource(R.drawable.mergevideo_righticon_true);
        } else if (position == clipPaths.size() - 2) {
            leftIcon.setImageResource(R.drawable.mergevideo_lefticon_true);
            rightIcon.setImageResource(R.drawable.mergevideo_righticon_false);
            leftIcon.setEnabled(true);
            rightIcon.setEnabled(false);
        } else {
            rightIcon.setEnabled(true);
            leftIcon.setEnabled(true);
            leftIcon.setImageResource(R.drawable.mergevideo_lefticon_true);
            rightIcon.setImageResource(R.drawable.mergevideo_righticon_true);
        }
        selectedPosition.clear();
        selectedPosition.add(position < 1 ? 1 : position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers this activity as the surface callback, so playback begins in surfaceCreated once
     * the surface exists.
     */
    private void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A tap shows the icon again. The hide is posted again only while playing, so a paused
        // video keeps its play icon on screen.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseIcon.setVisibility(View.VISIBLE);
                app.handler.removeCallbacks(hideIconTask);
                if (app.mediaPlayer.isPlaying()) {
                    app.handler.postDelayed(hideIconTask, 1500);
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void buildProgressSegments() {
        progressLayout.removeAllViews();
        // A local long total, kept apart from the int field totalDuration.
        long totalDuration = 0;
        String duration;
        for (VideoInfo videoInfo : app.videoInfos) {
            duration = videoInfo.getDuration();
            if (duration != null && !duration.isEmpty()) {
                totalDuration += Long.valueOf(videoInfo.getDuration());
            }
        }
        View v;
        int i = 0;
        for (VideoInfo videoInfo : app.videoInfos) {
            v = new View(this);
            // The first five bars added get fixed colours; a sixth or later bar gets no background
            // colour.
            switch (i) {
                case 0:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.mergevideo_color_green));
                    break;
                case 1:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.mergevideo_color_blue));
                    break;
                case 2:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.mergevideo_color_zi));
                    break;
                case 3:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.mergevideo_color_orange));
                    break;
                case 4:
                    v.setBackgroundColor(getResources().getColor(
                            R.color.mergevideo_color_red));
                    break;
            }
            // The counter i advances only when a bar is added, so a clip with no duration takes no
            // colour and leaves no gap.
            tempDuration = videoInfo.getDuration();
            if (tempDuration != null && !tempDuration.isEmpty()) {
                progressLayout.addView(v, (int) (app.position * ((double) Long
                        .valueOf(videoInfo.getDuration()) / totalDuration)), 200);
                i++;
            }
        }
    }

    private void bindViews() {
        topLayout = (FrameLayout) findViewById(R.id.mergevideo_surfaceview_toplayout);
        seekBar = (SeekBar) findViewById(R.id.mergevideo_seekbar);
        deleteIcon = (ImageView) findViewById(R.id.mergevideo_deleteicon);
        rightIcon = (ImageView) findViewById(R.id.mergevideo_righticon);
        leftIcon = (ImageView) findViewById(R.id.mergevideo_lefticon);
        // The left arrow starts disabled because the first clip is selected at start.
        leftIcon.setEnabled(false);
        progressLayout = (LinearLayout) findViewById(R.id.mergevideo_progress_layout);
        playPauseIcon = (ImageView) findViewById(R.id.baseedit_playorpause);
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);

        allTimeText = (TextView) findViewById(R.id.mergevideo_alltime);
        nowTimeText = (TextView) findViewById(R.id.mergevideo_nowtime);

        seekBar.setOnSeekBarChangeListener(new TimelineSeekBarListener());
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List position p maps to clip index p - 1. This swaps clips p - 1 and p - 2 in
                // app.videoInfos, and list items p and p - 1 in clipPaths, so both lists stay in
                // step; the selection then follows the clip to p - 1. With p = 3, clips 2 and 1
                // trade places, list items 3 and 2 trade places, and the selection moves to 2.
                int currentPosition = selectedPosition.get(0);
                VideoInfo temp = app.videoInfos.get(currentPosition - 1);
                app.videoInfos.set(currentPosition - 1,
                        app.videoInfos.get(currentPosition - 2));
                app.videoInfos.set(currentPosition - 2, temp);

                String tempPath = clipPaths.get(currentPosition - 1);
                clipPaths.set(currentPosition - 1,
                        clipPaths.get(currentPosition));
                clipPaths.set(currentPosition, tempPath);
                selectClip(currentPosition - 1);
                buildProgressSegments();
                resetPlayback();
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirrors the left move: swaps clips p and p - 1 and list items p + 1 and p, then
                // follows the clip to list position p + 1.
                int currentPosition = selectedPosition.get(0);
                VideoInfo temp = app.videoInfos.get(currentPosition);
                app.videoInfos.set(currentPosition,
                        app.videoInfos.get(currentPosition - 1));
                app.videoInfos.set(currentPosition - 1, temp);

                String tempPath = clipPaths.get(currentPosition + 1);
                clipPaths.set(currentPosition + 1,
                        clipPaths.get(currentPosition));
                clipPaths.set(currentPosition, tempPath);
                selectClip(currentPosition + 1);
                buildProgressSegments();
                resetPlayback();
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion needs more than two clips, so at least two are left to merge.
                if (app.videoInfos.size() > 2) {
                    int currentPosition = selectedPosition.get(0);
                    // Clip p - 1 and list item p are the same clip. The selection then moves to
                    // the item before it, and selectClip clamps that to 1.
                    app.videoInfos.remove(currentPosition - 1);
                    clipPaths.remove(currentPosition);
                    selectClip(currentPosition - 1);
                    buildProgressSegments();
                    refreshTotalTime();
                    resetPlayback();
                } else {
                    Toast.makeText(MergeVideoActivity.this,
                            getString(R.string.mergevideodontlessthantwo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs after every move or deletion, so the preview stops and the seek bar restarts at 0 for
     * the new clip order. playNext receives the player's playing state as read after the pause.
     */
    public void resetPlayback() {
        app.mediaPlayer.pause();
        app.handler.removeCallbacks(hideIconTask);
        playPauseIcon.setImageResource(R.drawable.play_icon);
        seekBar.setProgress(0);
        app.playNext(true, false, app.mediaPlayer.isPlaying());
    }

    /**
     * Maps a drag on the whole timeline to a clip index and to a position inside that clip.
     */
    private class TimelineSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags cause a seek; the setProgress calls from progressHandler arrive with
            // fromUser false, so they do not seek again.
            if (fromUser) {
                // Find the clip that contains the chosen overall position
                int clipEnd = 0;
                // A progress at or beyond the sum of the durations matches no clip, and nothing
                // happens.
                for (int i = 0; i < app.videoInfos.size(); i++) {
                    String duration = app.videoInfos.get(i).getDuration();
                    if (duration != null && !duration.isEmpty()) {
                        clipEnd += Integer.valueOf(duration);
                    }
                    if (progress < clipEnd) {
                        // Set one below the clip that holds the position, then playNext is called.
                        // A clip with an empty duration adds 0 to clipEnd, so it can never match
                        // here.
                        app.currentIndex = i - 1;
                        app.playNext(false, false, app.mediaPlayer.isPlaying());
                        // Seeks (clipEnd - progress) ms back from the end of the clip the player
                        // holds after playNext. With clips of 3000 and 5000 ms and progress 4000,
                        // clipEnd reaches 8000 at i = 1, so the seek lands at 5000 - 4000 = 1000.
                        app.mediaPlayer.seekTo(app.mediaPlayer.getDuration() - (clipEnd - progress));
                        return;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    @Override
    public void onBackPressed() {
        // Confirming throws away the whole clip selection in app.videoInfos before the screen
        // closes.
        new PopupHelper(this).showAbandonDialog(rootView, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                app.videoInfos.clear();
                MergeVideoActivity.this.finish();
            }
        });
    }

    /**
     * Runs the same abandon flow as the back button, and takes the clicked View as its argument.
     */
    public void cancal(View view) {
        new PopupHelper(this).showAbandonDialog(rootView, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                app.videoInfos.clear();
                MergeVideoActivity.this.finish();
            }
        });
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is attached to this surface first, because the progress updates and the
        // surface fit then read app.mediaPlayer.
        app.startPlayback(surfaceHolder);
        startPlayback();
    }

    public void startPlayback() {
        new MediaUtil().startProgressUpdates(progressHandler);
        new MediaUtil().fitVideoSurface(topLayout, surfaceView,
                app.mediaPlayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points here, so destroying an older
        // screen does not erase a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        app.currentIndex = 0;
    }

    /**
     * Creates the interstitial with the placement string fb_inter; another ad is loaded after each
     * dismissal so that showAd has one ready.
     */
    private void initAd(final Context context) {

        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadAd();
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

    private void loadAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows the ad only once it has loaded; otherwise the call does nothing.
     */
    public void showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }



    /**
     * Passed to PopupHelper.showAbandonDialog; both abandon dialogs here give an onConfirm that
     * clears the clips and closes the screen.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

}
