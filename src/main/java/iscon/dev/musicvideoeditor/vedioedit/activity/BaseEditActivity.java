/*
 * Plays app.currentFile on a SurfaceView with play/pause, a seek bar and time labels, as a base
 * screen that subclasses extend. A MediaPlayer is created and prepared when the surface appears
 * and released when it goes. A single-thread executor polls the position and passes it to the
 * main-thread handler, which moves the bar and the current-time label. The player field is shared
 * by the polling thread, the click listeners and the surface callbacks, and the poller and
 * surfaceDestroyed both lock the activity while touching it. Subclasses can set the title, inflate
 * their own controls into addLayout and use the public button, labels and player.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseEditActivity extends BaseActivity implements SurfaceHolder.Callback {


    private TextView titleText;

    public TextView  nowTimeText;
    public TextView allTimeText;
    private ImageView playOrPauseButton;
    private SeekBar seekBar;
    public ImageView sureButton;
    private ImageView cancelButton;
    /**
     * Container that addLayoutView fills with a subclass's own controls.
     */
    private LinearLayout addLayout;
    public LinearLayout seekBarAndTimeLayout;
    private RelativeLayout actionbarSelectLayout;
    private SurfaceView surfaceView;
    private FrameLayout surfaceTopLayout;
    private SurfaceHolder surfaceHolder;
    /**
     * Runs polling loops one at a time; each loop ends only when the player is null or the thread
     * is interrupted, so a loop submitted while another runs waits in the queue until then.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Null before surfaceCreated and again after surfaceDestroyed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * 进度条变化的Handler
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Message 1312 carries the position in ms in arg1. The bar's max is the duration in ms
            // from prepareMedia, so the position is used as progress unchanged. Any other code,
            // such as the 100 sent when playback starts, falls to default and does nothing.
            switch (msg.what) {
                case 1312:
                    int pos = msg.arg1;
                    seekBar.setProgress(pos);
                    // formatDuration takes the ms as a decimal string, so the int is concatenated
                    // with "" first.
                    String time = TimeUtils.formatDuration(pos + "");
                    nowTimeText.setText(time);

                break;
                default:
                    break;
            }
        }

    };
    MyApplication app  = MyApplication.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews and setupSurface, since both look up views in
        // it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baseedit_activity);
        initViews();
        setupSurface();
    }


    public void showTitle(String title) {
        // Leading and trailing spaces are dropped; a null title throws NullPointerException.
        titleText.setText(title.trim());
    }

    private void setupSurface() {

         surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);

         surfaceHolder = surfaceView.getHolder();
        // Registering this activity ties the player's lifetime to the surface through
        // surfaceCreated and surfaceDestroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playOrPauseButton.setVisibility(View.VISIBLE);
                // The button shows after a tap and, while playing, hides 1.5 s later. It is posted
                // on the app's shared handler, so removeCallbacks must use that same handler.
                app.handler.removeCallbacks(hideControlsRunnable);
                if (mediaPlayer.isPlaying()) {
                    app. handler.postDelayed(hideControlsRunnable, 1500);
                }
            }
        });
    }

    private void initViews() {

        surfaceTopLayout = (FrameLayout) findViewById(R.id.surfaceview_toplayout);


        cancelButton = (ImageView) findViewById(R.id.baseedit_cancal);
        sureButton = (ImageView) findViewById(R.id.baseedit_sure);
        actionbarSelectLayout = (RelativeLayout) findViewById(R.id.baseedit_actionbar_select);
        titleText = (TextView) findViewById(R.id.baseedit_title);
        nowTimeText = (TextView) findViewById(R.id.baseedit_nowtime);
        allTimeText = (TextView) findViewById(R.id.baseedit_alltime);
        playOrPauseButton = (ImageView) findViewById(R.id.baseedit_playorpause);
        seekBar = (SeekBar) findViewById(R.id.baseedit_seekbar);
        addLayout = (LinearLayout) findViewById(R.id.baseedit_addlayout);
        seekBarAndTimeLayout = (LinearLayout) findViewById(R.id.baseedit_seekbarandtime_layout);

        // Cancel only finishes; the player is released in surfaceDestroyed once the surface goes
        // away.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                finish();
            }
        });






        playOrPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing cancels any pending hide so the button stays visible showing the play
                // icon. Starting schedules the hide 1.5 s later, shows the pause icon and submits
                // one more polling loop.
                if (mediaPlayer.isPlaying() ) {
                    app.handler.removeCallbacks(hideControlsRunnable);
                    mediaPlayer.pause();

                    playOrPauseButton.setImageResource(R.drawable.play_icon);


                }else {
                    mediaPlayer.start();
                    Message.obtain(handler,100).sendToTarget();

                    app.handler.postDelayed(hideControlsRunnable, 1500);
                    playOrPauseButton.setImageResource(R.drawable.pause_icon);
                    startProgressUpdates();
                }

            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // setProgress calls from the handler also reach this listener with fromUser false;
                // without the check each 200 ms update would seek the player to where it already
                // is.
                if (fromUser) {

                    // Progress is already in ms, since the bar's max is the duration.
                    mediaPlayer.seekTo(progress);
                }

            }
        });
    }

    public void addLayoutView(int layoutId) {
        // The layout is inflated with no parent, so its root's layout_ attributes are dropped and
        // addView applies default layout params.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addLayout.addView(layoutInflater.inflate(layoutId, null));
    }


    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new player for each surface, because surfaceDestroyed releases and clears the previous
        // one.
        mediaPlayer = new MediaPlayer();
         mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Uses the holder kept from setupSurface, not the parameter.
        mediaPlayer.setDisplay(this.surfaceHolder);
        // prepare runs synchronously here on the main thread; fitVideoSurface below needs the
        // player already prepared.
        prepareMedia();
        /**
         * 启动进度条动画
         */
        startProgressUpdates();
        new MediaUtil().fitVideoSurface(surfaceTopLayout,surfaceView, mediaPlayer);
        playOrPauseButton.setVisibility(View.VISIBLE);
        // Playback does not start by itself; the button shows the play icon until the user taps
        // it.
        playOrPauseButton.setImageResource(R.drawable.play_icon);

    }

    private void prepareMedia() {

        try {
            // app.currentFile must be set before this screen opens. Any failure, including a
            // missing file, is printed and leaves the player unprepared and the labels as they
            // were.
            mediaPlayer.setDataSource(app.currentFile.getPath());
            mediaPlayer.prepare();
            seekBar.setProgress(0);
            // Max equals the duration in ms, so progress, seekTo and the handler's arg1 all share
            // one unit.
            seekBar.setMax(mediaPlayer.getDuration());


            nowTimeText.setText("00:00:00");
            allTimeText.setText(TimeUtils.formatDuration(mediaPlayer.getDuration()+""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新进度条，用线程和Handler
     */
    private void startProgressUpdates() {

        // Polls every 200 ms off the main thread and posts the position only while playing,
        // because views may be changed only on the main thread. It holds the lock surfaceDestroyed
        // releases the player under, and ends once the player is gone or the screen destroyed.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    synchronized (BaseEditActivity.this) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        if (mediaPlayer.isPlaying()) {
                            Message msg = new Message();
                            msg.what = 1312;
                            // Position in ms, used by the handler as the bar's progress.
                            msg.arg1 = mediaPlayer.getCurrentPosition();
                            handler.sendMessage(msg);
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // shutdownNow in onDestroy interrupts this sleep, which ends the loop.
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {


    }
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops only a playing player, then releases it in every case. surfaceCreated makes the
        // next one and restarts the updates.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running poller and drops any loops still queued.
        executor.shutdownNow();
    }



    /**
     * 隐藏控制界面
     */
    Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted on app.handler by the surface tap and by the play button, and cancelled there
            // on pause.
            playOrPauseButton.setVisibility(View.GONE);
        }
    };

}
