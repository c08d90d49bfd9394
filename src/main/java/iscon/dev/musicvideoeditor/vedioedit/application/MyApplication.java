/*
 * Holds app-wide state in one Application object: the scanned video and music libraries, the
 * folder list derived from the videos, output directory paths, the current edit mode, and a single
 * shared MediaPlayer. onCreate stores the Android-created object in instance, and screens reach it
 * through getInstance. scanVideos and scanMusic query MediaStore and return new lists rather than
 * storing them, while refreshFolders rebuilds folders from videos. Playback runs over videoInfos:
 * startPlayback or preparePlayer builds a fresh player on a SurfaceHolder, and playNext advances
 * through the list on completion, then tells MergeVideoActivity to resume its own playback.
 */
package iscon.dev.musicvideoeditor.vedioedit.application;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.Toast;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileOpener;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.SharedPrefs;
import iscon.dev.musicvideoeditor.vedioedit.activity.MergeVideoActivity;
import iscon.dev.musicvideoeditor.vedioedit.bean.MusicInfo;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;
import iscon.dev.musicvideoeditor.vedioedit.helper.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton
 */
public class MyApplication extends Application {

    /**
     * Shared instance; onCreate sets it to the application Android creates, and getInstance
     * returns it.
     */
    public static MyApplication instance = null;
    /**
     * Playlist used by startPlayback and playNext; currentIndex picks the item being played.
     */
    public List<VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Index into videoInfos; playNext wraps it back to 0 once it runs past the last item.
     */
    public int currentIndex;
    /**
     * File loaded into mediaPlayer; preparePlayer reopens it and saveRecentVideo records it in
     * videos, so it must be set before either is called.
     */
    public File currentFile;
    /**
     * Shared player; releasePlayer stops, releases and clears it before each new one is built, and
     * MediaUtil polls it from a background thread to drive progress updates.
     */
    public MediaPlayer mediaPlayer;
    /**
     * MediaUtil.fitVideoSurface multiplies this by the video aspect ratio to get the surface width
     * for tall or square videos.
     */
    public int position = 0;
    /**
     * Created along with the Application object, so it is bound to the looper of the thread that
     * constructed it.
     */
    public Handler handler = new Handler();
    public boolean isPrepared = false;
    public boolean isCompleted = false;
    public List<String> paths = new ArrayList<>();
    public String tempPath;
    public MusicInfo selectedMusic;
    public List<MusicInfo> musicList = new ArrayList<>();
    public String printScreenPath;
    public String cutPath;
    public String mergeMusicPath;
    public String mergeVideoPath;
    public StoragePaths.EditMode editMode;
    public StoragePaths.EditType editType = StoragePaths.EditType.vediocut;
    public List<File> files = new ArrayList<>();
    /**
     * Scanned video library; findVideo, getVideosInFolder, collectFolders and saveRecentVideo all
     * read it.
     */
    public List<VideoInfo> videos = new ArrayList<>();
    /**
     * One folder per video whose path has a slash, in the same order as videos; findVideoByFolder
     * depends on that order to map a folder index back to a video.
     */
    public List<String> folders = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Reads the four output directories stored in shared preferences, falling back to the
     * StoragePaths defaults when a key has no value.
     */
    public void loadSharedPaths(Context context) {
        SharedPrefs sp = SharedPrefs.getInstance(context);
        printScreenPath = sp.getString("sharepreference_printscreen",
                StoragePaths.captureDir);
        cutPath = sp.getString("sharepreference_cut", StoragePaths.cutDir);
        mergeMusicPath = sp.getString("sharepreference_mergemusic",
                StoragePaths.mergeMusicDir);
        mergeVideoPath = sp.getString("sharepreference_mergevideo",
                StoragePaths.mergeVideoDir);
    }

    /**
     * Returns the object set by onCreate; if that hasn't run yet, builds a plain instance and
     * keeps it, so later calls return that same one.
     */
    public static MyApplication getInstance() {
        if (null == instance)
            instance = new MyApplication();
        return instance;
    }

    /**
     * Linear search by exact path; returns the first match, or null when nothing matches. path
     * must not be null, since equals is called on it.
     */
    public VideoInfo findVideo(String path) {
        VideoInfo info = null;
        for (int i = 0; i < videos.size(); i++) {
            if (path.equals(videos.get(i).getPath())) {
                info = videos.get(i);
                break;
            }

        }
        return info;

    }

    /**
     * Compares each video's parent directory, kept with its trailing slash, to folder:
     * "/sdcard/DCIM/a.mp4" yields "/sdcard/DCIM/", so folder must end with "/" to match. Paths
     * without a slash are skipped.
     */
    public List<VideoInfo> getVideosInFolder(String folder) {
        List<VideoInfo> result = new ArrayList<>();
        for (VideoInfo video : videos) {
            String tp = video.getPath();
            if (tp.contains("/")) {
                tp = tp.substring(0, tp.lastIndexOf("/") + 1);
                if (folder.equals(tp)) {
                    result.add(video);
                }
            }

        }

        return result;

    }

    /**
     * Finds the first entry of folders equal to folder after trimming and returns the video at
     * that same index; this relies on folders and videos being in step, as refreshFolders leaves
     * them when every path has a slash. Without a match it returns an empty VideoInfo rather than
     * null.
     */
    public VideoInfo findVideoByFolder(String folder) {

        VideoInfo info = new VideoInfo();
        for (int i = 0; i < folders.size(); i++) {

            if (folder.equals(folders.get(i).trim())) {

                info = videos.get(i);
                break;
            }

        }
        return info;

    }

    /**
     * Builds one entry per video with duplicates kept, so a folder holding three videos appears
     * three times, in video order.
     */
    public List<String> collectFolders() {

        List<String> folders = new ArrayList<>();
        for (VideoInfo video : videos) {
            String path = video.getPath();
            if (path.contains("/")) {
                folders.add(path.substring(0, path.lastIndexOf("/") + 1));

            }

        }
        return folders;

    }

    /**
     * Same derivation as collectFolders, but over musicList read through the static instance.
     */
    public List<String> collectMusicFolders() {

        List<String> folders = new ArrayList<>();
        for (MusicInfo music : instance.musicList) {
            String path = music.getPath();
            if (path.contains("/")) {
                folders.add(path.substring(0, path.lastIndexOf("/") + 1));

            }

        }
        return folders;

    }

    /**
     * Must run after videos changes so that folders stays index-aligned with it.
     */
    public void refreshFolders() {

        folders = collectFolders();
    }

    /**
     * Queries MediaStore for all external videos and returns a new list without touching the
     * videos field.
     */
    public List<VideoInfo> scanVideos(Context context) {

        List<VideoInfo> videos = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,

                new String[]{

                        MediaStore.Video.Media._ID,

                        MediaStore.Video.Media.DATA,

                        MediaStore.Video.Media.DURATION,

                        MediaStore.Video.Media.TITLE,

                        MediaStore.Video.Media.MIME_TYPE,

                        MediaStore.Video.Media.DISPLAY_NAME,

                        MediaStore.Video.Media.DATE_MODIFIED

                },

                null, null, null

        );

        // A null cursor means the query couldn't run; a toast reports that and an empty list comes
        // back.
        if (cursor == null) {

            Toast.makeText(getApplicationContext(), getString(R.string.novideo),
                    1000).show();

        } else if (cursor.moveToFirst()) {

            do {

                VideoInfo videoInfo = new VideoInfo();

                videoInfo.setPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                // Duration comes from reading each file itself, not from the DURATION column, so
                // every row opens its file.
                videoInfo.setDuration(MediaUtil.extractDuration(videoInfo
                        .getPath()));

                videoInfo
                        .setTitle(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));

                videoInfo
                        .setFileName(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));

                videoInfo.setDate(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)));
                // Only rows whose extracted duration parses to a nonzero value are kept; files the
                // retriever cannot read yield null and are dropped.
                if (null != videoInfo.getDuration()
                        && !videoInfo.getDuration().isEmpty()) {

                    int d = Integer.valueOf(videoInfo.getDuration());
                    if (0 != d) {
                        videos.add(videoInfo);
                    }

                }

            } while (cursor.moveToNext());

        }
        // Closed on both the empty and the populated path.
        if (cursor != null) {
            cursor.close();
        }

        return videos;

    }

    /**
     * Reads every column of the external audio rows into MusicInfo objects, in cursor order.
     */
    public ArrayList<MusicInfo> scanMusic(Context context) {
        ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MusicInfo music = new MusicInfo();
                music.setId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID)));
                music.setPath(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA)));
                // Name is the file name between the last slash and the last dot: "/music/song.mp3"
                // gives "song", while "/music/.mp3" gives an empty string, stored as "unknown".
                if (null != music.getPath() && music.getPath().contains(".")) {
                    String path = music.getPath();
                    String name = path.substring(path.lastIndexOf("/") + 1,
                            path.lastIndexOf("."));
                    if (name.isEmpty()) {
                        music.setName("unknown");

                    } else {
                        music.setName(name);

                    }
                } else {
                    // A row with a null path or no dot ends the loop at that row; rows read before
                    // it are still returned.
                    break;
                }

                music.setAlbumId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                music.setLrcName(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setSinger(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setAlbums(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                // DURATION is kept as the raw column string.
                music.setTime(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musics.add(music);
                cursor.moveToNext();

            }
            cursor.close();

        }
        return musics;

    }

    /**
     * Creates the output folders when storage is mounted, otherwise shows a toast.
     */
    public void createDirs(Context context) {
        FileOpener fo = new FileOpener(context);
        if (fo.isStorageMounted()) {
            // mkdir creates one level only, so the root must exist before the subfolders inside
            // it; this order makes each parent first.
            File rootdir = new File(StoragePaths.rootDir);
            if (!rootdir.exists()) {
                rootdir.mkdir();
            }
            File captureDir = new File(StoragePaths.captureDir);
            if (!captureDir.exists()) {
                captureDir.mkdir();
            }
            File cutDir = new File(StoragePaths.cutDir);
            if (!cutDir.exists()) {
                cutDir.mkdir();
            }
            File mergeSoundDir = new File(StoragePaths.mergeMusicDir);
            if (!mergeSoundDir.exists()) {
                mergeSoundDir.mkdir();
            }
            File mergeVideoDir = new File(StoragePaths.mergeVideoDir);
            if (!mergeVideoDir.exists()) {
                mergeVideoDir.mkdir();
            }
            File tempDir = new File(StoragePaths.tempDir);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            // Creates an empty placeholder at the temp audio path if none exists; a failure is
            // only printed.
            File tempFile = new File(StoragePaths.tempAudioFile);
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {

            Toast.makeText(context, "no SD Card", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Always restarts at the first item of videoInfos, which must be non-empty; the player is
     * prepared but not started, so the caller starts it. Any failure is printed and leaves the
     * player in whatever state it reached.
     */
    public void startPlayback(SurfaceHolder holder) {
        releasePlayer();

        // Create a new media player and set the listeners
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Display and data source are set before prepare, as the MediaPlayer state order requires.
        mediaPlayer.setDisplay(holder);
        FileInputStream fis;
        try {
            currentIndex = 0;
            currentFile = new File(videoInfos.get(currentIndex).getPath());
            fis = new FileInputStream(currentFile);
            mediaPlayer.setDataSource(fis.getFD());
            // The player holds its own copy of the descriptor once setDataSource returns.
            fis.close();
            mediaPlayer.prepare();
            // On completion it advances with autoPlay set, so the next item starts playing by
            // itself.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    playNext(false, true, player.isPlaying());

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isDefault jumps back to the first item instead of advancing. After reset the player is idle,
     * so a new data source must be set and prepared before it can start.
     */
    public void playNext(boolean isDefault, boolean autoPlay, boolean isPlaying) {
        mediaPlayer.reset();
        if (isDefault) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        try {
            // With three items and currentIndex 2, advancing gives 3, which exceeds 2, so the
            // index wraps to 0 but no file is loaded and the player stays reset.
            if (currentIndex > videoInfos.size() - 1) {
                currentIndex = 0;
            } else {
                currentFile = new File(videoInfos.get(currentIndex).getPath());
                FileInputStream fis = new FileInputStream(currentFile);
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
                mediaPlayer.prepare();
                // autoPlay forces a start; otherwise playback resumes only if isPlaying said the
                // previous item was playing.
                if (autoPlay) {
                    mediaPlayer.start();
                } else {
                    if (isPlaying) {
                        mediaPlayer.start();
                    }

                }
                // Lets the merge screen react to the new item when that screen exists.
                if (null != MergeVideoActivity.instance) {
                    MergeVideoActivity.instance.startPlayback();
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the player for currentFile, for example on a new surface, without changing
     * currentIndex; the player is prepared but not started.
     */
    public void preparePlayer(SurfaceHolder holder) {
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(holder);

            FileInputStream fis = new FileInputStream(currentFile);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            mediaPlayer.prepare();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Stops only when playing, since stop is needed only then. Releases and drops the reference so
     * the next player is built fresh.
     */
    private void releasePlayer() {

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();

            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Drops entries with currentFile's path from videos, then appends a fresh entry for it and
     * rebuilds folders, so the file ends up last in the list.
     */
    public void saveRecentVideo() {
        for (int i = 0; i < instance.videos.size(); i++) {
            if (instance.currentFile.getPath().equals(
                    instance.videos.get(i).getPath())) {
                instance.videos.remove(i);
            }

        }

        VideoInfo videoInfo = new VideoInfo();
        // Stored in seconds, the same unit as MediaStore's DATE_MODIFIED that scanVideos stores.
        videoInfo.setDate(System.currentTimeMillis() / 1000 + "");
        videoInfo.setDuration(MediaUtil.extractDuration(instance.currentFile.getPath()));
        String filename = instance.currentFile.getName();
        videoInfo.setFileName(filename);
        videoInfo.setPath(instance.currentFile.getPath());
        // Title is the file name without its last extension; the name must contain a dot.
        videoInfo.setTitle(filename.substring(0, filename.lastIndexOf(".")));
        instance.videos.add(videoInfo);
        instance.refreshFolders();

    }

}
