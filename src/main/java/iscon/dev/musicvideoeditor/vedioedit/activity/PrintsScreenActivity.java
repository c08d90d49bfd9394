/*
 * Plays the current video on a surface through the shared application media player, lets the user
 * step or drag through it, and captures up to ten frames as thumbnails that can then be saved as
 * JPEG files. A separate MediaMetadataRetriever, opened half a second after creation, pulls the
 * frame that matches the player position. Captured bitmaps are kept in a list mirrored one to one
 * by thumbnail views in topLayout. Saving runs on a worker thread that fills application.files and
 * then posts message 2 to the handler, which finishes on the main thread by opening
 * SuccessActivity. An interstitial ad is requested at start and shown, if ready, when leaving
 * after a save.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.ImageUtils;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintsScreenActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener{
    private ImageView playButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    SeekBar seekBar;
    FrameLayout surfaceTopLayout;
    TextView allTimeText,nowTimeText;
    ImageView stepBackButton,stepForwardButton,sureButton;
    HorizontalScrollView scrollView;
    LinearLayout topLayout;
    long durationUs;
    int thumbSize,spacing;
    LayoutInflater inflater;
    MediaMetadataRetriever retriever;
    List<Bitmap>bitmaps=new ArrayList<>();
    ExecutorService executor= Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler with two message kinds: what 1 refreshes the seek bar and clock (this
     * handler is the one given to MediaUtil.startProgressUpdates), and what 2 is sent by the save
     * thread in printscreen_ok with the progress popup as obj.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Seek bar units are milliseconds, because surfaceCreated sets its max to the
                    // player's duration.
                    int nowTime=application.mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(nowTime);
                    nowTimeText.setText(TimeUtils.formatDuration("" + nowTime));
                    break;
                case 2:
                    PopupWindow window=(PopupWindow)msg.obj;
                    // The flag is set before the popup is dismissed and the next screen starts, so
                    // SuccessActivity already sees the finished state.
                    application.isCompleted=true;
                    window.dismiss();
                    startActivity(new Intent(PrintsScreenActivity.this,SuccessActivity.class));
                    // The ad is shown only if it has finished loading; otherwise the user goes
                    // straight on to SuccessActivity.
                    showAd();
                    finish();
                    break;
            }
        }
    };
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printsscreen_activity);
        // The ad is requested right away so it has time to load before a save completes; the
        // listener requests a new one after each dismissal.
        initAd(this);
        loadAd();
        inflater=LayoutInflater.from(this);
        // Dp values are turned into pixels once here; the same two values size every thumbnail and
        // work out the scroll offset.
        thumbSize=DensityUtils.dpToPx(this,70);
        spacing=DensityUtils.dpToPx(this,8);
        surfaceTopLayout=(FrameLayout)findViewById(R.id.printsscreen_surfaceview_toplayout);
        playButton=(ImageView)findViewById(R.id.baseedit_playorpause);
        surfaceView=(SurfaceView)findViewById(R.id.baseedit_surfaceview);
        allTimeText=(TextView)findViewById(R.id.printscreen_alltime);
        nowTimeText=(TextView)findViewById(R.id.printscreen_nowtime);
        seekBar=(SeekBar)findViewById(R.id.printscreen_seekbar);
        topLayout=(LinearLayout)findViewById(R.id.printsScreen_top);
        stepBackButton=(ImageView)findViewById(R.id.printscreen_topprogress);
        stepForwardButton=(ImageView)findViewById(R.id.printscreen_nextprogress);
        scrollView=(HorizontalScrollView)findViewById(R.id.baseedit_horizontalscrollview);
        stepBackButton.setOnClickListener(this);
        stepForwardButton.setOnClickListener(this);
        sureButton=(ImageView)findViewById(R.id.printsscreen_sure);
        // Registers this activity as the surface callback; the player is only prepared later, in
        // surfaceCreated.
        initSurface();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing cancels any pending hide so the play button stays visible. Starting
                // schedules the hide 1500 ms later and restarts the progress timer.
                if (application.mediaPlayer.isPlaying()){
                    application.handler.removeCallbacks(hideControlsTask);
                    application.mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.play_icon);
                }else{
                    application.mediaPlayer.start();
                    application.handler.postDelayed(hideControlsTask, 1500);
                    playButton.setImageResource(R.drawable.pause_icon);
                    startProgressTimer();
                }
            }
        });
        // The retriever is opened 500 ms later. Until then durationUs is 0, so a capture made in
        // that window gets nowTime 0 and no frame.
        application.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRetriever(application.currentFile.getPath());
            }
        },500);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the add, so at most ten captures are held.
                if (bitmaps.size()>=10) {
                    Toast.makeText(PrintsScreenActivity.this, getString(R.string.printscreencountnomorethanten), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null result means no frame could be taken at this position, and the user sees
                // a toast instead of a thumbnail.
                final Bitmap b=captureFrame();
                if (b==null){
                    Toast.makeText(PrintsScreenActivity.this, getString(R.string.pictureisnull), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Inflated without a parent; its size comes from the thumbSize passed to addView
                // below.
                final View itemView=inflater.inflate(R.layout.printscreen_addbitmap,null);
                FrameLayout frameLayout=(FrameLayout)itemView.findViewById(R.id.addbbitmap_framelayout);
                ImageView imageView=(ImageView)itemView.findViewById(R.id.addbitmap);
                imageView.setImageBitmap(b);
                // Tapping a thumbnail removes both its view and that same bitmap object from the
                // list, which keeps the two in step.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topLayout.removeView(itemView);
                        bitmaps.remove(b);
                    }
                });
                bitmaps.add(b);
                topLayout.addView(itemView,thumbSize,thumbSize);
                // Posted so the scroll runs after this click handler returns and the new thumbnail
                // is in place. Example: with three captures, a thumbnail of 210 px and a spacing
                // of 24 px, it scrolls to (210+24)*3 = 702 px.
                application.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo((thumbSize+spacing)*bitmaps.size(),0);
                    }
                });
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The setProgress calls in the handler and in
                // seekTo arrive with fromUser false, so they do not seek again.
                if (fromUser){
                    application.mediaPlayer.seekTo(progress);
                    nowTimeText.setText(TimeUtils.formatDuration(""+application.mediaPlayer.getCurrentPosition()));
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
    /**
     * Hides the play button. It is posted on application.handler after a start or a surface tap,
     * and removed when playback is paused.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            playButton.setVisibility(View.GONE);
        }
    };
    private Bitmap captureFrame(){
           Bitmap bitmap=null;
            // map the player position onto the retriever's microsecond timeline
            long nowTime= durationUs*application.mediaPlayer.getCurrentPosition()/application.mediaPlayer.getDuration();
           // Example: with a 10 s clip (durationUs 10,000,000) and the player at 2,500 of 10,000
           // ms, nowTime is 10,000,000*2500/10000 = 2,500,000 µs. Multiplying before dividing
           // keeps the long arithmetic exact. Position 0 gives nowTime 0 and returns null.
           if (nowTime!=0){
               bitmap=retriever.getFrameAtTime(nowTime);
           }
        return bitmap;
    }
    private void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.baseedit_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Tapping the video brings back the play button and schedules it to hide again after 1500
        // ms.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.VISIBLE);
                application.handler.postDelayed(hideControlsTask,1500);
            }
        });
    }
    private void initRetriever(String path){
        retriever = new MediaMetadataRetriever();
        if (path != null) {
            try {
                retriever.setDataSource(path);
                // The duration metadata is in milliseconds; times 1000 it matches the microsecond
                // time that getFrameAtTime expects. If parsing or setDataSource throws, the
                // exception is swallowed and durationUs keeps its earlier value.
                durationUs= Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))*1000;
            } catch (IllegalArgumentException e) {
            } catch (RuntimeException e) {
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
            if (retriever != null) {
                try {
                    // Releases the retriever's native resources when the screen goes away; any
                    // exception during release is ignored.
                    retriever.release();
                } catch (Exception e) {
                }
            }
    }
    /**
     * 保存截屏的图片
     * @param view
     */
    public void printscreen_ok(View view){
        // Nothing has been captured, so there is nothing to save.
        if (bitmaps.size()==0){
            Toast.makeText(this, getString(R.string.younoprintscreen), Toast.LENGTH_SHORT).show();
            return;
        }
       // The popup reference travels in message 2, so the main thread can dismiss it once all
       // files are written.
       final PopupWindow popup=new PopupHelper(this).showProgressPopup(view);
        // Writing JPEGs off the main thread keeps the UI responsive. File names come from the
        // current millisecond and the count saved so far, as several frames fit in one millisecond.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each name is printScreenPath + current millis + "_" + files.size() + ".jpg", so
                // the second file saved in one millisecond ends in "_1.jpg". The path returned by
                // ImageUtils.saveBitmap is wrapped in a File and added to application.files.
                for (Bitmap b:bitmaps){
                    application.files.add(new File(ImageUtils.saveBitmap(PrintsScreenActivity.this, b, new File(application.printScreenPath + System.currentTimeMillis()+"_"+application.files.size()+".jpg"))));
                }
                // Sent only after every bitmap has been written, handing control back to the main
                // thread.
                Message.obtain(handler,2,popup).sendToTarget();
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.printscreen_topprogress:
                // Steps 300 ms back or forward from the current position. seekTo moves the player,
                // the seek bar and the clock together.
                seekTo(application.mediaPlayer.getCurrentPosition()-300);
                break;
            case R.id.printscreen_nextprogress:
                seekTo(application.mediaPlayer.getCurrentPosition()+300);
                break;
        }
    }
    public  void seekTo(int pos){
        application.mediaPlayer.seekTo(pos);
        seekBar.setProgress(pos);
        nowTimeText.setText(TimeUtils.formatDuration(""+pos));
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
         // The player is prepared only once the surface exists. After that the duration can be
         // read to set the total-time label and the seek bar max in ms, and the surface is resized
         // to fit the video.
         application.preparePlayer(surfaceHolder);
         startProgressTimer();
         allTimeText.setText(TimeUtils.formatDuration(""+application.mediaPlayer.getDuration()));
         seekBar.setMax(application.mediaPlayer.getDuration());
         new MediaUtil().fitVideoSurface(surfaceTopLayout, surfaceView , application.mediaPlayer);
    }
    public void startProgressTimer(){
        new MediaUtil().startProgressUpdates(handler);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so application.files holds only the files from the save made
        // during this visit.
        application.files.clear();
    }

    /**
     * 取消按钮
     */
    public void cancal(View v){
        finish();
    }
    private void initAd(Context context){
        interstitialAd=new InterstitialAd(this,context.getResources().getString(R.string.fb_inter));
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
    private void loadAd(){
        if (interstitialAd!=null){
            interstitialAd.loadAd();
        }
    }
    public void  showAd(){
        if (interstitialAd!=null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }
}
