/*
 * Builds and shows centered modal PopupWindows for a video editor: yes/no confirmations, a file
 * details panel, a list of the current clips, progress spinners and a start/end time entry form.
 * Each method inflates a layout, sets up a focusable popup, shows it at the center of parentView
 * and wires its buttons or keys. The methods share the application singleton: its videoInfos list
 * feeds the clip list, and its videos list supplies durations and is pruned when a file is
 * deleted. The two progress methods return their popup so the caller can dismiss it once the work
 * ends.
 */
package iscon.dev.musicvideoeditor.vedioedit.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.DensityUtils;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.vedioedit.adapter.FileActions;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeVideoActivity;
import iscon.dev.musicvideoeditor.vedioedit.activity.VideoCutActivity;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;
import iscon.dev.musicvideoeditor.vedioedit.widgets.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.cutter.LibFfmpeg;

/**
 * Keeps no popup between calls; every show method builds a new window, so calling one twice stacks
 * two popups.
 */
public class PopupHelper {
    /**
     * Application singleton whose shared lists are read here and, by showDeleteFileConfirm,
     * changed; it is fetched once per helper instance.
     */
    MyApplication app = MyApplication.getInstance();
    /**
     * Context given to the constructor, used by the methods that take no Context argument for
     * inflating layouts, loading strings and animations, and showing toasts.
     */
    Context context;

    public PopupHelper(Context context){
        this.context = context;
    }

    /**
     * Asks whether to abandon the current action, using the same yes/no layout as the delete
     * dialogs with a different message; only "yes" runs the callback, and both buttons close the
     * popup.
     */
    public void showAbandonDialog(View parentView, final MergeVideoActivity.ConfirmCallback callback){
        View contentView = LayoutInflater.from(context).inflate(R.layout.success_delete,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // The last constructor argument makes the popup focusable, so it takes key events and
        // soft-keyboard input while shown.
        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        TextView messageText = (TextView)contentView.findViewById(R.id.success_delete_textview);
        messageText.setText(context.getString(R.string.isabondonaction));
        TextView yes = (TextView)contentView.findViewById(R.id.success_delete_y);
        TextView no = (TextView)contentView.findViewById(R.id.success_delete_n);

        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        // An empty BitmapDrawable gives the window a background, which PopupWindow uses when
        // handling the back key and outside touches.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The callback runs before dismiss, so it still runs while the popup is shown.
                callback.onConfirm();
                popup.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }


    /**
     * Lists every clip with its title and resolution text; it has no buttons and sets no
     * listeners, so the popup closes only through the window's own dismissal.
     */
    public void showFrameList(Context ctx, View parentView){
        View contentview = LayoutInflater.from(ctx).inflate(R.layout.framesame_layout,null);
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        final PopupWindow pop = new PopupWindow(contentview,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.showAtLocation(parentView,Gravity.CENTER, 0, 0);
        LinearLayout add_linearlayout = (LinearLayout)contentview.findViewById(R.id.framesame_addlinearlayout);
        // One row is added per clip in app.videoInfos, in list order. An empty list leaves the popup
        // with no rows.
        for(int i=0;i<app.videoInfos.size();i++){
            VideoInfo videoInfo = app.videoInfos.get(i);
            String path = videoInfo.getPath();
            // The suffix keeps the dot, so a path ending in clip.mp4 gives ".mp4", which is
            // appended to the stored title.
            String suffix = path.substring(path.lastIndexOf("."));
            View view = LayoutInflater.from(ctx).inflate(R.layout.tips_content,null);
            TextView type = (TextView) view.findViewById(R.id.tips_content_type);
            TextView title = (TextView) view.findViewById(R.id.tips_content_title);
            title.setText(videoInfo.getTitle()+suffix);
            // Concatenating with "" turns whatever getWHInfo returns into a String for the
            // TextView.
            type.setText(LibFfmpeg.getWHInfo(videoInfo.getPath())+"");
            add_linearlayout.addView(view);
        }
    }

    /**
     * Fills a details panel for one file: name, size in MB, extension, full path, resolution and,
     * when app.videos lists the same path with a non-empty duration, the formatted duration.
     */
    public void showFileInfo(Context ctx, View parentView, File file){
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.success_info,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        //设置PopupWindow的View
        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);

        TextView success_info_time = (TextView)contentView.findViewById(R.id.success_info_time);
        TextView success_info_length = (TextView)contentView.findViewById(R.id.success_info_length);
        TextView success_info_type = (TextView)contentView.findViewById(R.id.success_info_type);
        TextView success_info_resolution = (TextView)contentView.findViewById(R.id.success_info_resolution);
        TextView success_info_save_path = (TextView)contentView.findViewById(R.id.success_info_savepath);
        TextView success_info_filename = (TextView)contentView.findViewById(R.id.success_info_filename);

        success_info_filename.setText(file.getName());
        long bytes = file.length();
        // Size is shown in binary megabytes: 1572864 bytes gives 1536.0 KB, then 1.5 MB, printed
        // by "%.2f" as 1.50MB.
        double kb =bytes/1024.0;
        double mb =kb/1024.0;
        success_info_length.setText(ctx.getString(R.string.size)+" "+String.format("%.2f",mb)+"MB");

        String savepath = file.getPath();
        success_info_save_path.setText(savepath);
        int lastindex = savepath.lastIndexOf(".");
        // The extension is the text after the last dot of the whole path, so /sdcard/out.mp4 shows
        // "mp4"; a path with no dot shows the fixed text instead.
        if(savepath.contains(".")){
            savepath = savepath.substring(lastindex+1, savepath.length());
            success_info_type.setText(ctx.getString(R.string.type)+" "+savepath);
        }else {
            success_info_type.setText("unknow");//格式
        }

        // Paths are compared exactly; if no entry matches, or the duration is null or empty, the
        // time view keeps its layout text.
        for(int ii=0;ii <app.videos.size();ii++) {
            if(file.getPath().equals(app.videos.get(ii).getPath())) {
                String duration = app.videos.get(ii).getDuration();
                if (duration != null && !duration.isEmpty()) {
                    success_info_time.setText(ctx.getString(R.string.time) + " " + TimeUtils.formatDuration(duration));//时间
                }
            }
        }
        // Resolution comes from the native library reading the file at this path, not from the
        // app.videos entry.
        success_info_resolution.setText(ctx.getString(R.string.resolution)+" "+ LibFfmpeg.getWHInfo(file.getPath()));//分辨率
    }

    /**
     * Same yes/no popup as showAbandonDialog with the delete question; "yes" calls
     * listener.onDelete() and then dismisses, and this method itself deletes nothing.
     */
    public void showDeleteConfirm(View parentView, final FileActions.DeleteListener listener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.success_delete,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView messageText = (TextView)contentView.findViewById(R.id.success_delete_textview);
        messageText.setText(context.getString(R.string.issuredelete));
        TextView yes = (TextView)contentView.findViewById(R.id.success_delete_y);
        TextView no = (TextView)contentView.findViewById(R.id.success_delete_n);

        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onDelete();
                popup.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    /**
     * Confirms and performs the deletion of one file; textView and itemlayout are the caller's
     * views for that file's row and are hidden once the delete goes through.
     */
    public void showDeleteFileConfirm(View parentView, final File file, final TextView textView, final LinearLayout itemlayout){
        View contentView = LayoutInflater.from(context).inflate(R.layout.success_delete,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView messageText = (TextView)contentView.findViewById(R.id.success_delete_textview);
        messageText.setText(context.getString(R.string.issuredelete));
        TextView yes = (TextView)contentView.findViewById(R.id.success_delete_y);
        TextView no = (TextView)contentView.findViewById(R.id.success_delete_n);

        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Order matters here: the file is removed from disk, its row views are hidden,
                // matching entries leave app.videos, and only then are folders rebuilt from the
                // updated list. A file that can't be deleted stays shown and listed.
                if (!file.delete() && file.exists()) {
                    popup.dismiss();
                    return;
                }
                textView.setVisibility(View.GONE);
                itemlayout.setVisibility(View.GONE);
                for(int ii=0;ii<app.videos.size();ii++){
                    // Entries are matched by exact path string against File.getPath().
                    if(app.videos.get(ii).getPath().equals(file.getPath())){
                        app.videos.remove(ii);
                    }
                }
                app.refreshFolders();
                popup.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    /**
     * Shows a saving spinner of fixed 120x120 dp with the "saving" string; the returned popup has
     * no listeners, so the caller is responsible for dismissing it.
     */
    public PopupWindow showProgressPopup(View parentView){
        View contentView = LayoutInflater.from(context).inflate(R.layout.progress_layout,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // DensityUtils converts 120 dp to pixels for this screen, so the box keeps the same
        // physical size across densities.
        final PopupWindow popup = new PopupWindow(contentView,DensityUtils.dpToPx(context,120.0F), DensityUtils.dpToPx(context,120.0F),true);

        TextView progress = (TextView) contentView.findViewById(R.id.progresslayout_progress);

        ImageView progressround = (ImageView) contentView.findViewById(R.id.progresslayout_round);
        Animation progressanim = AnimationUtils.loadAnimation(context,R.anim.progress_rotate);
        // The rotate animation runs on the ImageView for as long as the view is shown.
        progressround.startAnimation(progressanim);

        popup.setFocusable(true);
        progress.setText(context.getString(R.string.saveing));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * Shows the same spinner, but lets the back key cancel the native process; it returns a
     * two-item list whose item 0 is the progress TextView and item 1 is the PopupWindow, so
     * callers cast by position.
     */
    public List<Object> showCancelableProgress(final Thread thread,View parentView){
        List<Object> list = new ArrayList<>();
        View contentView = LayoutInflater.from(context).inflate(R.layout.progress_layout,null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        final PopupWindow popup = new PopupWindow(contentView,DensityUtils.dpToPx(context,120.0F), DensityUtils.dpToPx(context,120.0F),true);

        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.progress_layout);
        TextView progress = (TextView) contentView.findViewById(R.id.progresslayout_progress);
        ImageView progressround = (ImageView) contentView.findViewById(R.id.progresslayout_round);
        Animation progressanim = AnimationUtils.loadAnimation(context,R.anim.progress_rotate);
        progressround.startAnimation(progressanim);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(parentView,Gravity.CENTER, 0, 0);
        // The key listener sits on the layout's progress_layout view and only reacts to
        // KEYCODE_BACK; other keys return false and pass on.
        linearLayout.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        int result = LibFfmpeg.cancelProcess();
                        // A result of 0 from cancelProcess leads to interrupting the worker
                        // thread, if one was given and isn't already flagged, and closing the
                        // popup; any other result leaves the spinner up.
                        if(result == 0){
                            if(thread != null && !thread.isInterrupted()){
                                thread.interrupt();
                            }
                            popup.dismiss();
                        }
                        // The back key is reported handled even when cancelling failed, so the
                        // popup stays visible instead of being closed by the back press.
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        // Order is fixed: callers read the TextView at index 0 and the PopupWindow at index 1.
        list.add(progress);
        list.add(popup);
        return list;
    }

    /**
     * Lets the user type start and end times as hour, minute and second fields, checks them, then
     * moves the range seek bar and the cut range in milliseconds.
     */
    public void showSelectTimeDialog(View parentView, String startTimeShow, String endTimeShow,String duration, final RangeSeekBar<Integer> rangeSeekBar){
        // duration must be a decimal integer string in milliseconds; it is parsed once and
        // captured by the "yes" handler.
        final int videoDuration = Integer.valueOf(duration);
        View view = LayoutInflater.from(context).inflate(R.layout.selecttime_layout,null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView cancel = (TextView) view.findViewById(R.id.selecttime_cancal);
        TextView yes = (TextView) view.findViewById(R.id.selecttime_yes);
        final EditText start_hour = (EditText)view.findViewById(R.id.start_hour);
        final EditText start_minute = (EditText)view.findViewById(R.id.start_minute);
        final EditText start_seconds = (EditText)view.findViewById(R.id.start_seconds);
        final EditText end_hour = (EditText)view.findViewById(R.id.end_hour);
        final EditText end_minute = (EditText)view.findViewById(R.id.end_minute);
        final EditText end_seconds = (EditText)view.findViewById(R.id.send_second);
        // Both show strings are read by position: characters 0-1 are hours, 3-4 are minutes, and
        // seconds are everything after the last colon, so "00:01:30" fills 00, 01 and 30.
        start_hour.setText(startTimeShow.substring(0,2));
        start_minute.setText(startTimeShow.substring(3,5));
        start_seconds.setText(startTimeShow.substring(startTimeShow.lastIndexOf(":")+1,startTimeShow.length()));
        end_hour.setText(endTimeShow.substring(0,2));
        end_minute.setText(endTimeShow.substring(3,5));
        end_seconds.setText(endTimeShow.substring(endTimeShow.lastIndexOf(":")+1,endTimeShow.length()));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            String minhour = start_hour.getText().toString().trim();
            String minminute = start_minute.getText().toString().trim();
            String minseconds = start_seconds.getText().toString().trim();
            String maxhour = end_hour.getText().toString().trim();
            String maxminute = end_minute.getText().toString().trim();
            String maxseconds = end_seconds.getText().toString().trim();
            // Any field left blank counts as "00", so clearing all start fields gives a start time
            // of 0 seconds.
            if(minhour == null || minhour.isEmpty()){
                minhour = "00";
            }
            if(minminute == null || minminute.isEmpty()){
                minminute = "00";
            }
            if(minseconds == null || minseconds.isEmpty()){
                minseconds = "00";
            }
            if(maxhour == null || maxhour.isEmpty()){
                maxhour = "00";
            }
            if(maxminute == null || maxminute.isEmpty()){
                maxminute = "00";
            }
            if(maxseconds == null || maxseconds.isEmpty()){
                maxseconds = "00";
            }
            int minh = Integer.valueOf(minhour);
            int minmin = Integer.valueOf(minminute);
            int minsec = Integer.valueOf(minseconds);
            int maxh = Integer.valueOf(maxhour);
            int maxmin = Integer.valueOf(maxminute);
            int maxsec = Integer.valueOf(maxseconds);
            // Each time becomes whole seconds: 01:02:03 gives 3600 + 120 + 3 = 3723.
            int mintime = minh*3600 + minmin*60 +minsec;
            int maxtime = maxh *3600 + maxmin*60 + maxsec;
           // maxtime is in seconds while videoDuration is in milliseconds, so it is scaled by 1000
           // first. For example, 00:01:30 gives 90 s, which is 90000 ms, and passes against a
           // duration of "95000".
           if(maxtime*1000 > videoDuration){
                Toast.makeText(context, context.getResources().getString(R.string.endtimemorethanbigtime), Toast.LENGTH_SHORT).show();
            }
            else if(maxtime<mintime){
                Toast.makeText(context, context.getResources().getString(R.string.startimemorethanendtime), Toast.LENGTH_SHORT).show();
            }else {
               // When no VideoCutActivity instance is registered, the seek bar and cut range are
               // left unchanged, but the popup still closes.
               if(VideoCutActivity.instance != null){
                   // Start and end go to the seek bar in milliseconds: 00:00:10 to 00:01:30
                   // selects 10000 to 90000.
                   rangeSeekBar.setSelectedMinValue(mintime*1000);
                   rangeSeekBar.setSelectedMaxValue(maxtime*1000);
                   VideoCutActivity.instance.setCutRange(mintime*1000,maxtime*1000);
               }
               popupWindow.dismiss();
            }
            }
        });
    }
}
