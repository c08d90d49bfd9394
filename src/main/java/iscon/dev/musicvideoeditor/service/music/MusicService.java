package iscon.dev.musicvideoeditor.service.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

/**
 * Plays MyApplication.selectedMusic for MergeMusicActivity, which binds to it.
 */
public class MusicService extends Service {
    public MediaPlayer mediaPlayer;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Called from each onServiceConnected. Android calls onBind only once while the service
         * runs, so the track is (re)loaded here: the player then holds the current selectedMusic,
         * prepared and paused.
         */
        public MusicService getService() {
            loadMusic();
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void loadMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(MyApplication.getInstance().selectedMusic.getPath());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
