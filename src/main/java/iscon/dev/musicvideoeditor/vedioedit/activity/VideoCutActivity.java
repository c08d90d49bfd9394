/*
 * Lets the user pick a start and end time within application.currentFile, play that range, and
 * export it. surfaceCreated prepares the shared application.mediaPlayer on the surface, takes its
 * duration as the initial end, and builds the RangeSeekBar and the ms-per-pixel scale used to
 * place seekThumb. Until it runs, endTime and msPerPixel stay 0. setCutRange is where every range
 * change lands: it seeks, moves the thumb, resets the labels and pauses. progressHandler polls the
 * playback position during play and rewinds near the range end. videocut_sure passes the start and
 * length in seconds to VideoExporter. The static instance gives other code a handle to this
 * screen.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.vedioedit.export.VideoExporter;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;
import iscon.dev.musicvideoeditor.vedioedit.widgets.RangeSeekBar;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback {


    private ImageView playPauseButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    FrameLayout surfaceContainer;
    TextView totalTimeText, cutTimeText, playTimeText;
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Static handle to this screen, set in onCreate and cleared in onDestroy.
     */
    public static VideoCutActivity instance = null;
    ImageView seekThumb;
    LinearLayout seekBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocut_activity);
        loadInterstitial(this);
        reloadAd();
        // onDestroy clears this handle only while it still points to this activity.
        instance = this;

        surfaceContainer = (FrameLayout) findViewById(R.id.videocut_surfaceview_toplayout);
        playPauseButton = (ImageView) findViewById(R.id.baseedit_playorpause);
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        totalTimeText = (TextView) findViewById(R.id.cut_alltime);
        cutTimeText = (TextView) findViewById(R.id.cut_nowtime);
        playTimeText = (TextView) findViewById(R.id.play_nowtime);
        seekThumb = (ImageView) findViewById(R.id.videocut_seekbar_thumbs);
        seekBarLayout = (LinearLayout) findViewById(R.id.videocut_seekbarlayout);

        findViewById(R.id.videocut_selectcuttime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the time dialog opens; the dialog gets the last
                // formatted labels and the full duration in ms as text.
                application.mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play_icon);
                showCutDialog(v, currentTimeText, endTimeText, "" + application.mediaPlayer.getDuration());
            }
        });
        // This only registers the surface callback; the player setup and every field that needs
        // the duration wait for surfaceCreated.
        initSurface();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    // Starting playback shows the thumb, hides the button after 1500 ms via
                    // hidePlayRunnable on the shared handler, and starts position polling.
                    seekThumb.setVisibility(View.VISIBLE);
                    application.mediaPlayer.start();
                    application.handler.postDelayed(hidePlayRunnable, 1500);
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                    startProgressUpdates();
                }
            }
        });
    }

    /**
     * Both arguments are in ms. For example, start 12000 and end 30000 seek to 12000 and set the
     * labels from formatDuration("12000") and formatDuration("30000"). The seek bar listener and
     * progressHandler both call this, so reaching the end rewinds to the start and pauses.
     */
    public void setCutRange(int start, int end) {
        endTime = end;
        startTime = start;
        application.mediaPlayer.seekTo(startTime);
        // The thumb stays hidden until play is pressed again.
        seekThumb.setVisibility(View.GONE);
        updateThumb(start);
        currentTimeText = TimeUtils.formatDuration("" + start);
        endTimeText = TimeUtils.formatDuration("" + end);
        cutTimeText.setText(currentTimeText);
        playTimeText.setText(currentTimeText);
        totalTimeText.setText(endTimeText);
        pausePlayback();
    }

    Runnable hidePlayRunnable = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setVisibility(View.GONE);
        }
    };

    private void pausePlayback() {
        // A pending hide is cancelled first, so a paused player keeps its play button visible.
        application.handler.removeCallbacks(hidePlayRunnable);
        if (application.mediaPlayer.isPlaying()) {
            application.mediaPlayer.pause();
        }
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.play_icon);
    }

    public void videocut_sure(View view) {

        pausePlayback();
        // Start and length go to VideoExporter in seconds as strings: start 12000 and end 30000
        // give "12.0" and "18.0".
        new VideoExporter(this, this, application.currentFile.getPath(),
                "" + (startTime / 1000.0), "" + (endTime - startTime) / 1000.0);
    }

    public void startProgressUpdates() {
        // MediaUtil drives the polling with progressHandler as the target, and progressHandler
        // reacts only to what == 1.
        new MediaUtil().startProgressUpdates(progressHandler);
    }


    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (application.mediaPlayer != null) {
                    int playTime = application.mediaPlayer.getCurrentPosition();
                    // Anything within 500 ms of the end counts as the end: with endTime 30000, a
                    // position of 29600 calls setCutRange, which seeks back to startTime and
                    // pauses.
                    if (playTime >= endTime - 500) {
                        setCutRange(startTime, endTime);
                    } else {
                        updateThumb(playTime);
                        currentTimeText = TimeUtils.formatDuration("" + playTime);
                        playTimeText.setText(currentTimeText);
                    }
                }
            }
        }
    };


    /**
     * These hold the last formatted labels and are what the time dialog receives.
     */
    String currentTimeText = "00:00:00", endTimeText;
    /**
     * All three are milliseconds except msPerPixel, a fraction so that a video shorter in ms than
     * the bar in px gives no zero. msPerPixel and endTime stay 0 until surfaceCreated sets them.
     */
    private int endTime = 0, startTime = 0;
    private float msPerPixel = 0;

    private void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A tap shows the button again; while playing, the 1500 ms hide is re-armed so the button
        // disappears again, and while paused it stays.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseButton.setVisibility(View.VISIBLE);
                application.handler.removeCallbacks(hidePlayRunnable);
                if (application.mediaPlayer.isPlaying()) {
                    application.handler.postDelayed(hidePlayRunnable, 1500);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        application.preparePlayer(surfaceHolder);
        // The end starts at the full duration and startTime stays 0, so an untouched range covers
        // the whole video.
        endTime = application.mediaPlayer.getDuration();

        // The bar spans 0 to the duration in ms. The scale divides that span by
        // application.position less two 12 dp margins. For example, a 60000 ms video, a position
        // of 1080 and dpToPx returning 36 give 60000 / 1008, about 59.5 ms per pixel.
        rangeSeekBar = new RangeSeekBar<>(0, application.mediaPlayer.getDuration(), this);
        // milliseconds of video per pixel of seek bar width
        msPerPixel = rangeSeekBar.getAbsoluteMaxValue() / (float) (application.position - 2 * DensityUtils.dpToPx(this, 12.0F));
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeChangeListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Integer leftThumb, Integer rightThumb) {
                setCutRange(leftThumb, rightThumb);
            }
        });
        rangeSeekBar.setNotifyWhileDragging(true);
        // Old views are removed first, so a repeated surfaceCreated still leaves exactly one seek
        // bar.
        seekBarLayout.removeAllViews();
        seekBarLayout.addView(rangeSeekBar, 0);
        endTimeText = TimeUtils.formatDuration("" + application.mediaPlayer.getDuration());
        totalTimeText.setText(endTimeText);
        new MediaUtil().fitVideoSurface(surfaceContainer, surfaceView, application.mediaPlayer);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    private void updateThumb(int currentTime) {
        // The left padding pushes the thumb image right: at 59.5 ms per pixel, 30000 ms gives
        // about 504 px. While msPerPixel is 0, the float division gives Infinity, or NaN for time
        // 0, which the int cast turns into Integer.MAX_VALUE or 0.
        seekThumb.setPadding((int) (currentTime / msPerPixel), seekThumb.getPaddingTop(), seekThumb.getPaddingRight(),
                seekThumb.getPaddingBottom());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer screen's handle if an older instance is destroyed after
        // it.
        if (instance == this) {
            instance = null;
        }
    }

    public void cancal(View view) {
        finish();
    }

    private void showCutDialog(View anchor, String firstTime, String endTime, String maxProgress) {
        new PopupHelper(this).showSelectTimeDialog(anchor, firstTime, endTime, maxProgress, rangeSeekBar);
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
        // Nothing is shown unless an ad has finished loading.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
