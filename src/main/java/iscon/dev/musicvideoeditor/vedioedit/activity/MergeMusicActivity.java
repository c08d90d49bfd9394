/*
 * Lets the user lay a chosen track under the current video, trim the track, balance the two
 * volumes and export the result. The video plays in application.mediaPlayer on a SurfaceView and
 * the music in the MediaPlayer of a bound MusicService. startPosition and endPosition hold the
 * trim in ms of the track, and a video position p maps to the music position startPosition + p.
 * The handler refreshes the video bar (code 1) and the music marker (code 2, posted by the thread
 * started in bindMusicService). syncMusicProgress starts or pauses the music so it follows the
 * video inside the trim. The static instance lets the track picker close this screen before
 * opening a new one.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.service.music.MusicService;
import iscon.dev.musicvideoeditor.vedioedit.export.VideoExporter;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.widgets.RangeSeekBar;

public class MergeMusicActivity extends BaseActivity implements SurfaceHolder.Callback {

    private InterstitialAd interstitialAd;

    FrameLayout surfaceTopLayout;
    private TextView musicNowTimeText;
    private ImageView changeButton;
    private TextView videoAllTimeText;
    private TextView videoNowTimeText;
    private TextView playNowText;
    private TextView allTimeText;
    private ImageView playOrPauseButton;
    private LinearLayout seekBarLayout;
    private SeekBar videoSeekBar;
    /**
     * Milliseconds of track per pixel of the marker track, set in initRangeSeekBar; it stays 0
     * until then.
     */
    private float pixelScale = 0;
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Marker for the music position, moved horizontally by changing its left padding.
     */
    ImageView seekBarThumbs;
    private SurfaceView surfaceView;
    private TextView videoVolumeText;
    private SeekBar volumeSeekBar;
    private ImageView sureButton;
    private TextView musicVolumeText;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 copies the video player's current position into the video bar and its
                // label.
                case 1:
                    int value = application.mediaPlayer.getCurrentPosition();
                    videoSeekBar.setProgress(value);
                    videoNowTimeText.setText(TimeUtils.formatDuration(value + ""));
                    break;
                case 2:

                    // Code 2 reads the music player's position and hands it to syncMusicProgress,
                    // which moves the marker or pauses the music near the trim end.
                    int currentPosition = musicService.mediaPlayer.getCurrentPosition();

                        syncMusicProgress(currentPosition);

                    currentTimeText = TimeUtils.formatDuration(currentPosition+"");
                    playNowText.setText(currentTimeText);

                    break;
            }
        }
    };
    /**
     * Trim end in ms of the track; initRangeSeekBar sets it to the full track length and
     * setTrimRange updates it.
     */
    private int endPosition = 0;
    /**
     * Trim start in ms of the track; it is 0 until the range bar changes.
     */
    private int startPosition = 0;
    String currentTimeText = "00:00:00";
    int index;
    String endTimeText;
    private SurfaceHolder surfaceHolder;

    /**
     * Static reference read by AddMusicActivity so it can finish this screen before starting a new
     * one.
     */
    public static MergeMusicActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad starts loading before the layout is set.
        initInterstitialAd(MergeMusicActivity.this);
        loadInterstitialAd();
        instance = this;

        // A missing extra gives 0, the first track; an empty musicList makes get throw
        // IndexOutOfBoundsException.
        index = getIntent().getIntExtra("mergemusicFlag", 0);
        application.selectedMusic = application.musicList.get(index);

        setContentView(R.layout.mergemusic_activity);
        surfaceTopLayout = (FrameLayout) findViewById(R.id.mergemusic_surfaceview_toplayout);
        seekBarThumbs = (ImageView) findViewById(R.id.mergemusic_seekbar_thumbs);
        seekBarLayout = (LinearLayout) findViewById(R.id.mergemusic_layout_addseekbar);
        videoAllTimeText = (TextView) findViewById(R.id.mergemusic_video_alltime);
        videoNowTimeText = (TextView) findViewById(R.id.mergemusic_video_nowtime);
        playNowText = (TextView) findViewById(R.id.mergemusic_playnow);
        videoSeekBar = (SeekBar) findViewById(R.id.mergemusic_videoplay_seekbar);
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        playOrPauseButton = (ImageView) findViewById(R.id.baseedit_playorpause);

        sureButton = (ImageView) findViewById(R.id.mergemusic_sure);
        changeButton = (ImageView) findViewById(R.id.mergemusic_change);
        musicNowTimeText = (TextView) findViewById(R.id.mergemusic_music_nowtime);
        allTimeText = (TextView) findViewById(R.id.mergemusic_alltime);
        videoVolumeText = (TextView) findViewById(R.id.videoVolum);
        musicVolumeText = (TextView) findViewById(R.id.musicVolum);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumn_seekbar);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags move the players; setProgress from the handler and seekBothTo
                // also reach here with fromUser false.
                if (fromUser) {

                    application.mediaPlayer.seekTo(progress);

                    String time = TimeUtils.formatDuration(application.mediaPlayer.getCurrentPosition() + "");
                    musicNowTimeText.setText(time);
                    videoNowTimeText.setText(time);

                    // Video progress p maps to music position startPosition + p, and past the trim
                    // length the music pauses. With a trim of 30000–90000, p = 20000 seeks the
                    // music to 50000, while p = 70000 exceeds 60000 and pauses it.
                    if(progress>endPosition-startPosition) {
                        musicService.mediaPlayer.pause();
                    }else{
                        musicService.mediaPlayer.seekTo(startPosition+progress);
                    }

                        int currentPosition = musicService.mediaPlayer.getCurrentPosition();
                    currentTimeText = TimeUtils.formatDuration(currentPosition+"");
                            playNowText.setText(currentTimeText);
                    // The marker follows the mapped music position: 50000 in the example above.
                    syncMusicProgress(startPosition+progress);

                }

            }
        });
        // The service binds asynchronously, so musicService stays null until onServiceConnected
        // runs; handlers that use it after this point depend on that having happened.
        initVideoSurface();
        bindMusicService();
        initRangeSeekBar();


        playOrPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The music toggles only when the service is bound and the music sits before the
                // trim end. The video toggles on its own below, so one press normally flips both
                // players together.
                if(musicService != null && musicService.mediaPlayer.getCurrentPosition()<endPosition) {
                    if (musicService != null) {
                        if (musicService.mediaPlayer.isPlaying()) {
                            musicService.mediaPlayer.pause();
                            application.handler.removeCallbacks(hideControlsRunnable);
                            playOrPauseButton.setImageResource(R.drawable.play_icon);
                        } else {
                            musicService.mediaPlayer.start();
                            application.handler.postDelayed(hideControlsRunnable, 1500);
                            playOrPauseButton.setImageResource(R.drawable.pause_icon);
                        }
                    }
                }
                // Starting the video also calls updatePlayback, which begins another round of
                // progress updates.
                if (application.mediaPlayer != null) {
                    if (application.mediaPlayer.isPlaying() ) {

                        application.mediaPlayer.pause();
                        application.handler.removeCallbacks(hideControlsRunnable);
                        playOrPauseButton.setImageResource(R.drawable.play_icon);


                    }else {
                        application.mediaPlayer.start();
                        application.handler.postDelayed(hideControlsRunnable, 1500);
                        playOrPauseButton.setImageResource(R.drawable.pause_icon);
                        updatePlayback();
                    }

                }


            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens without finishing this screen; it finishes this one through
                // instance when a track is picked.
                startActivity(new Intent(MergeMusicActivity.this, AddMusicActivity.class));
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Progress is the video's share and the rest goes to the music: 30 gives 30% video
                // and 70% music.
                videoVolumeText.setText(progress + "%");
                musicVolumeText.setText(100-progress+"%");

                double[] volumes = MediaUtil.getStereoVolumes(progress, 100 - progress);
                // surfaceCreated sets this bar to 50 before it prepares the video, so this
                // listener can run while either player is still missing.
                if(application.mediaPlayer!=null) {
                    // volumes[0] drives both channels of the video and volumes[1] both channels of the
                    // music.
                    application.mediaPlayer.setVolume((float) volumes[0], (float) volumes[0]);
                }
                if(musicService != null && musicService.mediaPlayer!=null) {
                    musicService.mediaPlayer.setVolume((float) volumes[1], (float) volumes[1]);
                }

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both players pause before export. The trim start and the trim length go to
                // VideoExporter as HH:MM:SS texts, and the volumes go as strings.
                pauseBoth();
                // Volumes are recomputed from the bar as it stands at export time.
                double[] doubles = MediaUtil.getStereoVolumes(volumeSeekBar.getProgress(), 100 - volumeSeekBar.getProgress());
                new VideoExporter(MergeMusicActivity.this,
                        MergeMusicActivity.this, application.musicList.get(index).getPath(),
                        TimeUtils.formatDuration(startPosition + ""), TimeUtils.formatDuration((endPosition - startPosition) + ""),
                        application.currentFile.getPath(), doubles[0] + "",
                        doubles[1] + "");


            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Cleared only if it still refers to this screen, so a newer screen that replaced it keeps
        // its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicService != null) {
            // Runs only once the service is bound; if either player is playing, both pause and the
            // button stays visible so playback can be resumed.
            if(musicService.mediaPlayer.isPlaying() || application.mediaPlayer.isPlaying()){
                pauseBoth();
                playOrPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void releaseResources() {
        if (musicService != null) {
            // The music player is paused, released and cleared only if it is playing when the
            // screen is destroyed.
            if(musicService.mediaPlayer.isPlaying()){
                musicService.mediaPlayer.pause();
                musicService.mediaPlayer.release();
                musicService.mediaPlayer = null;
            }
        }
        // Unbinding lets the auto-created service stop once no other client is bound.
        unbindService(serviceConnection);
    }

    private void bindMusicService() {
        Intent intent = new Intent(MergeMusicActivity.this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Every 500 ms, while the music plays, posts what 2 so the marker and music label follow
        // playback, until the screen is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isDestroyed turns true after onDestroy, which ends this loop; before binding
                // completes, each pass only sleeps.
                while(!isDestroyed()){
                    try {

                        if(musicService!=null&&musicService.mediaPlayer.isPlaying()){
                            Message.obtain(handler,2).sendToTarget();
                        }
                            Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initVideoSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playOrPauseButton.setVisibility(View.VISIBLE);
                // A tap always shows the button, and the hide is scheduled again only while the
                // video plays.
                application.handler.removeCallbacks(hideControlsRunnable);
                if (application.mediaPlayer.isPlaying()) {
                    application.handler.postDelayed(hideControlsRunnable, 1500);
                }
            }
        });


    }

    private void initRangeSeekBar() {
        // getTime gives the track length in ms as a digit string; it is passed to formatDuration
        // and parsed by Integer.valueOf, which throws NumberFormatException on anything else.
        allTimeText.setText(TimeUtils.formatDuration(application.musicList.get(index).getTime()));
        endPosition = Integer.valueOf(application.musicList.get(index).getTime());
        // The range bar spans 0 to the full track length in ms.
        rangeSeekBar = new RangeSeekBar<>(0, endPosition, MergeMusicActivity.this);
        // Milliseconds per pixel of the marker track, whose width is application.position minus 24
        // dp, as a fraction so that a track shorter in ms than the bar in px gives no zero. For
        // example, 180000 ms over 1008 px gives 178.57.
        pixelScale = rangeSeekBar.getAbsoluteMaxValue() /
                (float) (application.position - DensityUtils.dpToPx(this, 24.0F));
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeChangeListener<Integer>() {

            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Each range change sets the trim, puts the video back at 0 and shows the button,
                // so the preview restarts at the new trim start, paused.
                setTrimRange(minValue, maxValue);
                seekBothTo(0);
                playOrPauseButton.setVisibility(View.VISIBLE);

            }


        });
        // Changes are reported during the drag, so labels and marker follow live.
        rangeSeekBar.setNotifyWhileDragging(true);
        seekBarLayout.addView(rangeSeekBar);
    }

    /**
     * Needs the service bound, since it seeks musicService.mediaPlayer directly.
     */
    public void setTrimRange(int min, int max) {
        endPosition = max;
        startPosition = min;
        musicService.mediaPlayer.seekTo(min);
        // Moves the marker to the trim start: 30000 ms at 178.57 ms/px gives a left padding of 168
        // px.
        syncMusicProgress(min);
        currentTimeText = TimeUtils.formatDuration(""+min);
        endTimeText = TimeUtils.formatDuration(""+max);
        musicNowTimeText.setText(currentTimeText);
        playNowText.setText(currentTimeText);
        allTimeText.setText(endTimeText);
        // Both players pause after every trim change.
        pauseBoth();
    }

    private void pauseBoth() {
        application.handler.removeCallbacks(hideControlsRunnable);

        // Both players must already exist; this is called from onPause, the range bar and export.
        if (application.mediaPlayer.isPlaying()) {
            application.mediaPlayer.pause();
        }
        if (musicService.mediaPlayer.isPlaying()) {
            musicService.mediaPlayer.pause();
        }
        playOrPauseButton.setImageResource(R.drawable.play_icon);
    }

    // 移动音乐进度标记，并让音乐与视频同步播放或在结束点前暂停
    private void syncMusicProgress(int position) {

        // Before 500 ms short of the trim end, the marker moves and music follows the video. After
        // it, music pauses. The left padding is position / pixelScale, so 90000 ms at 178.57 ms/px
        // gives 504 px.
        if(position< endPosition -500) {
        seekBarThumbs.setPadding((int) (position / pixelScale), seekBarThumbs.getPaddingTop(),
                seekBarThumbs.getPaddingRight(), seekBarThumbs.getPaddingBottom());
        // Music is started only while the video plays; this method never starts the music alone.
        if(musicService.mediaPlayer!=null) {
            if (!musicService.mediaPlayer.isPlaying()) {
                if(application.mediaPlayer.isPlaying()) {
                    musicService.mediaPlayer.start();
                }
            }
        }}else{
            if(musicService.mediaPlayer!=null&&musicService.mediaPlayer.isPlaying()){
                musicService.mediaPlayer.pause();
            }
        }

    }

    public void seekBothTo(int msec) {
        // Only the video and its bar move; the music was already placed by setTrimRange.
        application.mediaPlayer.seekTo(msec);
        videoSeekBar.setProgress(msec);
        videoNowTimeText.setText(TimeUtils.formatDuration(msec + ""));
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Setting 50 fires the volume listener, giving an even split of 50% each.
        volumeSeekBar.setProgress(50);
        videoSeekBar.setProgress(0);
        musicNowTimeText.setText("00:00:00");
        // application.preparePlayer receives the holder before application.mediaPlayer is used
        // below.
        application.preparePlayer(this.surfaceHolder);
        seekBarThumbs.setPadding(0, seekBarThumbs.getPaddingTop(), seekBarThumbs.getPaddingRight(),
                seekBarThumbs.getPaddingBottom());
        // Rewinds the music to 0 rather than to startPosition, and only if the service is already
        // bound.
        if(musicService!=null&&musicService.mediaPlayer!=null)
        musicService.mediaPlayer.seekTo(0);

        // When the video ends, it returns to 0 and the music pauses at the trim start, so the next
        // play starts both in step.
        application.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                playOrPauseButton.setVisibility(View.VISIBLE);
                playOrPauseButton.setImageResource(R.drawable.play_icon);
                videoSeekBar.setProgress(0);
                application.mediaPlayer.seekTo(0);
                if(musicService.mediaPlayer!=null) {
                    if (musicService.mediaPlayer.isPlaying()) {
                        musicService.mediaPlayer.pause();
                    }
                    musicService.mediaPlayer.seekTo(startPosition);
                }
            }
        });
        updatePlayback();
        videoAllTimeText.setText(TimeUtils.formatDuration(application.mediaPlayer.getDuration() + ""));
        // The video bar's max is the video duration in ms, matching the positions posted for code
        // 1.
        videoSeekBar.setMax(application.mediaPlayer.getDuration());
        new MediaUtil().fitVideoSurface(surfaceTopLayout, surfaceView, application.mediaPlayer);
    }



    /**
     * 更新进度条(播放视频)
     */
    public void updatePlayback() {
        // Each call passes the handler to MediaUtil again, starting another round of updates.
        new MediaUtil().startProgressUpdates(handler);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public void cancal(View view) {

        // Finishing leads to onDestroy, which releases the music player and unbinds the service.
        this.finish();

    }


    /**
     * Null until onServiceConnected; onServiceDisconnected leaves the last value in place.
     */
    public MusicService musicService;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {


        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the LocalBinder returned by an in-process MusicService.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();


        }


    };
    /**
     * 隐藏控制界面
     */
    Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            playOrPauseButton.setVisibility(View.GONE);
        }
    };


    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {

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


        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }


        // Only dismissal acts: another ad is loaded so a later showInterstitialAd has one ready.
        @Override
        public void onInterstitialDismissed(Ad ad) {
            loadInterstitialAd();
        }


    };

    private void initInterstitialAd(Context context) {
        // The placement id comes from the string resource fb_inter.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        // Set a listener to get notified on changes or when the user complete the action


        interstitialAd.setAdListener(interstitialAdListener);


    }

    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void showInterstitialAd() {

        // Shows nothing unless an ad has finished loading.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            interstitialAd.show();
        }
    }
}
