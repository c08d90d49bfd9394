/*
 * Runs one video export chosen by the constructor: cutting a clip, laying a cut audio segment over
 * a video, or joining several videos. Each constructor records its inputs, sets the mode and opens
 * a file-name popup; Save builds outputPath, refuses a name equal to an input, shows a progress
 * popup and starts the native LibFfmpeg work on background threads. Workers post message codes to
 * progressHandler, and a polling thread posts progress until a worker clears the shared exporting
 * flag. On success the handler copies any temp output to outputPath, records it in MyApplication,
 * opens SuccessActivity and finishes the calling activity.
 */
package iscon.dev.musicvideoeditor.vedioedit.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileCopier;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileOpener;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeMusicActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeVideoActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.SuccessActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.VideoCutActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.List;

import video.cutter.LibFfmpeg;

/**
 * Build it on a thread with a Looper, since the no-argument Handler below binds to the
 * constructing thread's Looper and every constructor shows a PopupWindow at once.
 */
public class VideoExporter {
    /**
     * CUT writes straight to the chosen file; the two merge modes write to a temp file and copy it
     * only on success.
     */
    public enum ExportMode {CUT, MERGEMUSIC, MERGEVIDIO}// 定义几种操作模式
    Activity activity;
    Context context;
    private ExportMode mode;    //定义下当前处于何种合并模式
    /**
     * Set in showSaveDialog and reused for the temp file name and the saved name, so both carry
     * the same extension.
     */
    private String outputExtension;//输出文件的扩展名
    /**
     * startTime and duration go unchanged to the LibFfmpeg cut calls; nothing here parses them.
     */
    String startTime;
    String duration;
    /**
     * progressPopup and progressText stay null until Save assigns them from PopupHelper's list,
     * which is why code 1 checks progressText.
     */
    PopupWindow progressPopup;//操作的时候的进度条
    TextView progressText;    //操作的时候的进度条上的百分比文字
    View rootView;
    /**
     * Source video for CUT and the video that receives the audio for MERGEMUSIC; it stays null for
     * MERGEVIDIO, and Save uses that to choose which overwrite check to run.
     */
    String inputPath;
    String videoVolume;
    String sourcePath;
    /**
     * Built by prepareOutputPath from the mode's folder in MyApplication plus the typed name.
     */
    String outputPath;
    String musicVolume;
    List<String> inputPaths;        //用于合并视频
    /**
     * Each poller resets the native progress, then posts code 1 with the current reading every 500
     * ms while exporting stays true; an interrupted sleep is only printed and the loop goes on.
     */
    Runnable progressRunnable = new Runnable() {     //定义读取并显示合并或裁剪进度的线程
        @Override
        public void run() {
            LibFfmpeg.resetProgress();
            while (exporting) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = LibFfmpeg.getProgress();
                progressHandler.sendMessage(msg);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Message codes: 0 export finished, 1 progress text, 3 audio segment cut and ready to merge, 4
     * audio cut failed, 5 concat returned 1000000, 6 mergeAudio returned 1000000, 7 the export or
     * its copy to outputPath failed otherwise.
     */
    Handler progressHandler = new Handler() {//处理操作进度及操作结果的消息
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's Looper thread, so the UI work and activity launches below come
            // from worker results without touching views off that thread.
            switch (msg.what) {
                case 0:
                    // The merge modes write to the temp file StoragePaths.tempVideoFile plus the
                    // extension, so it is copied to outputPath and then deleted; CUT writes
                    // straight to outputPath and skips this. A failed copy keeps the temp file and
                    // reports the failure instead of the success flow.
                    if (mode == ExportMode.MERGEMUSIC || mode == ExportMode.MERGEVIDIO) {
                        FileCopier fc = new FileCopier();
                        // 准备要保存的文件名及绝对路径。
                        File tempFile = new File(StoragePaths.tempVideoFile + "." + outputExtension);
                        try {
                            fc.copyFile(tempFile, new File(outputPath));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            progressHandler.obtainMessage(7).sendToTarget();
                            break;
                        }
                        tempFile.delete();


                    }
                    // Runs after any copy, so the scanned and recorded path is the final file and
                    // not the temp one.
                    new FileOpener(context).scanFile(outputPath);
                    app.currentFile = new File(outputPath);
                    app.saveRecentVideo();
                    Intent successIntent = new Intent(context, SuccessActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(successIntent);
                    // The ad call depends on the concrete activity type; any other activity shows
                    // none, and every one is finished after SuccessActivity is launched.
                    if (activity instanceof VideoCutActivity) {
                        ((VideoCutActivity) activity).showAd();
                    }else if(activity instanceof MergeMusicActivity){
                        ((MergeMusicActivity) activity).showInterstitialAd();
                    }else if(activity instanceof MergeVideoActivity){
                        ((MergeVideoActivity) activity).showAd();
                    }
                    activity.finish();

                    break;
                case 1:
                    if (progressText != null) {
                        // Concatenating with "" turns the reading into text; only the part after
                        // the last comma is shown, so "3,57" gives "57%", and text with no comma
                        // shows whole because lastIndexOf returns -1 and the substring starts at
                        // 0.
                        String progress = msg.obj + "";
                        if (progress.length() > 0) {
                            progressText.setText(progress.substring(progress.lastIndexOf(",") + 1) + "%");
                        } else {
                            progressText.setText("0%");
                        }

                    }
                    break;
                case 3:
                    // Second MERGEMUSIC stage: the audio segment is ready in tempAudioFile and is
                    // mixed with inputPath into the temp video at the two volumes. Polling starts
                    // only here, so no percentage shows while the audio is being cut.
                    final Thread worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result = LibFfmpeg.mergeAudio(inputPath, StoragePaths.tempAudioFile, StoragePaths.tempVideoFile + "." + outputExtension, videoVolume, musicVolume);
                            // Only 0 posts success; any other result posts its failure.
                            if (result == 1000000) {
                                progressHandler.obtainMessage(6).sendToTarget();
                            } else if (result != 0) {
                                progressHandler.obtainMessage(7).sendToTarget();
                            }
                            // Cleared after any failure code is posted and before success is
                            // posted, so the poller stops whatever the result.
                            exporting = false;
                            if (result == 0) {
                                Message msg = new Message();
                                msg.what = 0;
                                progressHandler.sendMessage(msg);
                            }
                        }
                    });
                    worker.start();
                    startProgressPolling();
                    break;
                case 4:
                    // progressPopup is assigned in every mode; only MERGEMUSIC and MERGEVIDIO
                    // send codes 4 to 6.
                    progressPopup.dismiss();
                    Toast.makeText(activity, context.getString(R.string.notsupportaudio), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    progressPopup.dismiss();
                    Toast.makeText(activity, context.getString(R.string.allinputmusthave), Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    progressPopup.dismiss();
                    Toast.makeText(activity, context.getString(R.string.thevideomusthavetheaudiostream), Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    // A popup already closed by back was a cancel, which needs no message.
                    if (progressPopup.isShowing()) {
                        progressPopup.dismiss();
                        Toast.makeText(activity, context.getString(R.string.savefailed), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Starts true, and workers only ever set it to false; it is the poller's loop condition.
     */
    private boolean exporting = true;
    MyApplication app;

    /**
     * CUT: the popup opens at once, and the cut itself starts only when Save is pressed.
     */
    public VideoExporter(Context context, Activity activity, String inputPath, String startTime, String duration) {
        // 用于剪切
        this.activity = activity;
        app = MyApplication.getInstance();
        this.context = context;
        this.inputPath = inputPath;
        this.startTime = startTime;
        this.duration = duration;
        rootView = activity.getWindow().getDecorView();
        mode = ExportMode.CUT;
        showSaveDialog(rootView, context);
    }

    /**
     * sourcePath is cut from startTime for the length duration into tempAudioFile; that segment is
     * then merged with inputPath.
     */
    public VideoExporter(Context context, Activity activity, String sourcePath, String startTime, String duration, String inputPath, String videoVolume, String musicVolume) {
        //用于声音与视频的合并
        app = MyApplication.getInstance();
        this.context = context;
        this.activity = activity;
        this.sourcePath = sourcePath;
        this.inputPath = inputPath;
        this.startTime = startTime;
        this.duration = duration;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        rootView = activity.getWindow().getDecorView();
        mode = ExportMode.MERGEMUSIC;
        showSaveDialog(rootView, context);
    }

    /**
     * MERGEVIDIO: inputPath stays null and the output is always mp4.
     */
    public VideoExporter(Context context, Activity activity, List<String> inputPaths, View view) {
        // 用于视频的合并
        this.context = context;
        this.activity = activity;
        this.inputPaths = inputPaths;
        app = MyApplication.getInstance();
        rootView = activity.getWindow().getDecorView();
        mode = ExportMode.MERGEVIDIO;
        showSaveDialog(rootView, context);
    }

    public void prepareOutputPath(ExportMode mode) {
        // mode is always set by a constructor, so one case always assigns outputPath.
        switch (mode) {
            case CUT:
                outputPath = app.cutPath + app.tempPath;
                break;
            case MERGEMUSIC:
                outputPath = app.mergeMusicPath + app.tempPath;
                break;
            case MERGEVIDIO:
                outputPath = app.mergeVideoPath + app.tempPath;
        }
        // An empty file is created if none exists; a failed creation is only printed and the
        // export still goes ahead.
        File f = new File(outputPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        new FileOpener(context).scanFile(f.getPath());
    }

    public void showSaveDialog(View anchor, final Context context) {
        // Inflated with no parent, because the PopupWindow below sizes it with WRAP_CONTENT.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_savefilename, null);
        popupView.setFocusable(true); // popupwindow设置焦点非常重要
        popupView.setFocusableInTouchMode(true);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 根据需要获取popuwindow中的控件等
        final EditText text = (EditText) popupView.findViewById(R.id.savefilename_edittext);
        final TextView save = (TextView) popupView.findViewById(R.id.savefilename_save);
        final TextView type = (TextView) popupView.findViewById(R.id.savefilename_type);
        final TextView cancel = (TextView) popupView.findViewById(R.id.savefilename_cancal);
        // The extension is taken after the last dot of inputPath, so "/sdcard/clip.mov" gives
        // "mov"; a path with no dot, and every MERGEVIDIO export, gets "mp4".
        if (mode == ExportMode.MERGEMUSIC||mode == ExportMode.CUT) {
            String temp = new File(inputPath).getPath();
            if (temp.contains(".")) {
                outputExtension = temp.substring(temp.lastIndexOf(".") + 1);
                type.setText(outputExtension);
            } else {
                outputExtension = "mp4";
                type.setText("mp4");
            }
        } else {
            outputExtension = "mp4";
            type.setText("mp4");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed "  holiday " becomes "holiday.mp4"; an empty name becomes ".mp4".
                app.tempPath = text.getText().toString().trim() + "." + outputExtension;
                prepareOutputPath(mode);
                // With no single input, every joined path is compared, so the native call never
                // writes over one of its own sources; the dialog stays open for a new name.
                if (inputPath == null || inputPath.isEmpty()) {
                    for (int i = 0; i < inputPaths.size(); i++) {
                        if (inputPaths.get(i).equals(outputPath)) {
                            Toast.makeText(activity, activity.getString(R.string.isexistpleaserename), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    if (inputPath.equals(outputPath)) {
                        Toast.makeText(activity, activity.getString(R.string.isexistpleaserename), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The name popup is closed before the progress popup opens, so only one popup
                // shows at a time.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                PopupHelper popupHelper = new PopupHelper(context);
                switch (mode) {
                    case CUT:
                        // CUT starts cutWithCodecAsync at once, writing directly to outputPath.
                        List<Object> objCut = popupHelper.showCancelableProgress(cutWithCodecAsync(inputPath, outputPath, startTime, duration), rootView);
                        // cutWithCodecAsync is an argument, so the worker and its poller are
                        // already running when the progress popup is shown.
                        progressText = (TextView) objCut.get(0);
                        progressPopup = (PopupWindow) objCut.get(1);
                        break;
                    case MERGEMUSIC:
                        // The popup gets no thread here because the audio cut runs first and the
                        // merge thread is only made in code 3.
                        List<Object> objMergeMusic = popupHelper.showCancelableProgress(null, rootView);
                        progressText = (TextView) objMergeMusic.get(0);
                        progressPopup = (PopupWindow) objMergeMusic.get(1);
                        cutAsync(null, sourcePath, startTime, duration);
                        break;
                    case MERGEVIDIO:
                        // As with CUT, the concat worker starts before the popup that receives it
                        // is shown.
                        List<Object> objMergeVideo = popupHelper.showCancelableProgress(concatAsync(outputExtension), rootView);
                        progressText = (TextView) objMergeVideo.get(0);
                        progressPopup = (PopupWindow) objMergeVideo.get(1);
                        break;
                }

            }
        });
        // A focusable popup lets the EditText take keyboard input, and turning off outside touches
        // stops a stray tap from closing the dialog.
        popupWindow.setFocusable(true);
        // 设置popupwindow外部不可点击
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // ADJUST_RESIZE makes the window resize when the keyboard opens, so the name field stays
        // usable.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public Thread concatAsync(final String extension) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // LibFfmpeg.concat takes an array, so the list is copied in the same order.
                String[] inputsList = new String[inputPaths.size()];
                for (int i = 0; i < inputPaths.size(); i++) {
                    inputsList[i] = inputPaths.get(i);

                }
                String options = "10";
                int result = LibFfmpeg.concat(inputsList, StoragePaths.tempVideoFile + "." + extension, options);
                exporting = false;
                // app.videoInfos is cleared only on success, just before code 0 is posted; a
                // failure leaves it unchanged.
                if (result == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    app.videoInfos.clear();
                    progressHandler.sendMessage(msg);
                }
                if (result == 1000000) {
                    progressHandler.obtainMessage(5).sendToTarget();
                } else if (result != 0) {
                    progressHandler.obtainMessage(7).sendToTarget();
                }
            }
        });
        worker.start();
        startProgressPolling();
        return worker;
    }

    /**
     * Cuts only the audio segment into tempAudioFile and posts 3 to go on or 4 to stop. It starts
     * no poller and leaves exporting untouched, because the merge in code 3 does both.
     */
    public void cutAsync(Thread prerequisite, final String inputPath, final String startTime, final String duration) {
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = LibFfmpeg.cut(inputPath, StoragePaths.tempAudioFile, startTime, duration);
                if (result == 0) {
                    Message msg = new Message();
                    msg.what = 3;
                    progressHandler.sendMessage(msg);

                } else {
                    Message.obtain(progressHandler, 4).sendToTarget();
                }
            }
        });
        worker.start();
    }

    /**
     * A nonzero result stops polling and posts 7.
     */
    public Thread cutWithCodecAsync(final String inputPath, final String outputPath, final String startTime, final String duration) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes straight to outputPath, which is why code 0 copies nothing in CUT mode.
                int result = LibFfmpeg.cutWithCodec(inputPath, outputPath, startTime, duration);
                exporting = false;
                if (result == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    progressHandler.sendMessage(msg);
                } else {
                    progressHandler.obtainMessage(7).sendToTarget();
                }
            }
        });
        worker.start();
        startProgressPolling();
        return worker;
    }

    /**
     * Every call starts a new thread that first resets the native progress, so each export phase
     * shows progress from its own start.
     */
    public void startProgressPolling() {
        new Thread(progressRunnable).start();
    }


}
