/*
 * Plays the shared `application.mediaPlayer` on a `SurfaceView`. Once the surface exists, the
 * player is prepared on its holder, the seek bar is sized to the duration and progress updates
 * start posting to `progressHandler`, which moves the bar and the time text. While playing, the
 * play/pause button hides 1500 ms after a start or a tap on the video; pausing keeps it visible.
 * Dragging the seek bar seeks the player, and the home button opens `MainActivity` through the
 * lifecycle manager.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.splashexitdemo.activity.MainActivity;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;

public class SharePlayActivity extends BaseActivity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    public TextView nowTimeText, allTimeText;
    FrameLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_activity);

        initViews();
    }

    private void initViews() {
        topLayout = (FrameLayout) findViewById(R.id.morecontrol_surfaceview_toplayout);
        nowTimeText = (TextView) findViewById(R.id.baseedit_nowtime);
        allTimeText = (TextView) findViewById(R.id.baseedit_alltime);
        playPauseButton = (ImageView) findViewById(R.id.baseedit_playorpause);
        seekBar = (SeekBar) findViewById(R.id.baseedit_seekbar);
        findViewById(R.id.morecontrol_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.lifecycleManager.openActivity(MainActivity.class);
            }
        });
        initSurface();

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing cancels any pending hide so the button stays visible while paused.
                // Starting schedules the hide and restarts progress updates.
                if (application.mediaPlayer.isPlaying()) {
                    application.handler.removeCallbacks(hideControlsTask);
                    application.mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.play_icon);
                } else {
                    application.mediaPlayer.start();
                    application.handler.postDelayed(hideControlsTask, 1500);
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                    startProgressUpdates();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The handler's own `setProgress` calls also fire this
                // callback, and seeking on them would feed the player its own position back.
                if (fromUser) {
                    // Progress is in milliseconds because the bar's max is the player's duration.
                    application.mediaPlayer.seekTo(progress);
                    nowTimeText.setText(TimeUtils.formatDuration(application.mediaPlayer.getCurrentPosition() + ""));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the button and drops the pending hide. A new one is posted only
                // while playing, so the 1500 ms count starts from the latest tap.
                playPauseButton.setVisibility(View.VISIBLE);
                application.handler.removeCallbacks(hideControlsTask);
                if (application.mediaPlayer.isPlaying()) {
                    application.handler.postDelayed(hideControlsTask, 1500);
                }
            }
        });
    }

    /**
     * Posted on the shared `application.handler` and removed from it by the listeners above.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setVisibility(View.GONE);
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player must be prepared on this holder before `getDuration` is read for the total
        // time and the bar's max.
        application.preparePlayer(surfaceHolder);
        startProgressUpdates();
        allTimeText.setText(TimeUtils.formatDuration(application.mediaPlayer.getDuration() + ""));
        // The bar's max is in milliseconds: a 90-second clip gives 90000, matching the
        // `getCurrentPosition` values the handler sets.
        seekBar.setMax(application.mediaPlayer.getDuration());
        MediaUtil mediaUtil = new MediaUtil();
        mediaUtil.fitVideoSurface(topLayout, surfaceView, application.mediaPlayer);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The no-arg `Handler` binds to the thread that builds this activity, the main thread, so it
     * can touch views. Only messages with `what` 1 update the bar and time.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                int time = application.mediaPlayer.getCurrentPosition();
                seekBar.setProgress(time);
                nowTimeText.setText(TimeUtils.formatDuration(time + ""));
            }
        }
    };

    /**
     * Hands `progressHandler` to a new `MediaUtil`, which drives the periodic progress messages.
     */
    public void startProgressUpdates() {
        MediaUtil mediaUtil = new MediaUtil();
        mediaUtil.startProgressUpdates(progressHandler);
    }


}
