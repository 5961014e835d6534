package com.obvelin.tv.services.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Plays the audio list that StorageUtil holds, from its stored index, and goes on to the next
 * entry when one ends; it stops after the last. While playing it broadcasts the track's title and
 * image (UPDATE_PLAYER_UI_RECEIVER) and, every second, its duration and position
 * (PROGRESSBAR_RECEIVER; a live stream reports no duration).
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String PLAY_NEW_AUDIO = "com.Attessia.PlayNewAudio";
    public static final String TERMINATE_AUDIO_SERVICE = "com.Attessia.TerminateAudioService";
    public static final String REQUEST_SONG_META = "com.Attessia.RequestSongMeta";
    public static final String PROGRESSBAR_RECEIVER = "com.Attessia.ProgressbarReceiver";
    public static final String UPDATE_PLAYER_UI_RECEIVER = "com.Attessia.UpdatePlayerUI";
    public static final String SONG_IMAGE_URL = "song_image_url";
    public static final String SONG_TITLE = "song_title";
    public static final String DURATION_NUMERIC = "duration_numeric";
    public static final String PROGRESS_NUMERIC = "progress_numeric";

    private static final int PROGRESS_INTERVAL = 1000;

    private MediaPlayer mediaPlayer;
    private List<Audio> audioList;
    private int audioIndex = -1;
    private Audio activeAudio;
    private boolean prepared = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, playNewAudio, new IntentFilter(PLAY_NEW_AUDIO), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, terminate, new IntentFilter(TERMINATE_AUDIO_SERVICE), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, requestMeta, new IntentFilter(REQUEST_SONG_META), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadAndPlay();
        return START_NOT_STICKY;
    }

    /**
     * Reads the list and index that were stored before the start or the PLAY_NEW_AUDIO broadcast.
     */
    private void loadAndPlay() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = storage.loadAudioList();
        audioIndex = storage.loadAudioIndex();
        playAudio();
    }

    private void playAudio() {
        if (!Utils.exists(audioList) || audioIndex < 0 || audioIndex >= audioList.size()) {
            stopSelf();
            return;
        }
        activeAudio = audioList.get(audioIndex);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        mediaPlayer.reset();
        prepared = false;
        handler.removeCallbacks(progressUpdater);

        try {
            mediaPlayer.setDataSource(activeAudio.getURL());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e("MediaPlayerService", "Cannot play " + activeAudio.getURL() + ": " + e.getMessage());
            stopSelf();
            return;
        }
        sendMeta();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        handler.post(progressUpdater);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The next entry becomes the stored index, so the playlist screen marks it.
        audioIndex++;
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);
        playAudio();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MediaPlayerService", "Playback error " + what + "/" + extra);
        stopSelf();
        return true;
    }

    private void sendMeta() {
        if (activeAudio == null)
            return;
        Intent intent = new Intent(UPDATE_PLAYER_UI_RECEIVER);
        intent.putExtra(SONG_TITLE, Utils.exists(activeAudio.getTitle()) ? activeAudio.getTitle() : activeAudio.getPostTitle());
        intent.putExtra(SONG_IMAGE_URL, activeAudio.getThumbnail());
        sendBroadcast(intent);
    }

    private void sendProgress() {
        if (!prepared)
            return;
        Intent intent = new Intent(PROGRESSBAR_RECEIVER);
        intent.putExtra(DURATION_NUMERIC, mediaPlayer.getDuration());
        intent.putExtra(PROGRESS_NUMERIC, mediaPlayer.getCurrentPosition());
        sendBroadcast(intent);
    }

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAndPlay();
        }
    };

    private final BroadcastReceiver terminate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    private final BroadcastReceiver requestMeta = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendMeta();
            sendProgress();
        }
    };

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterReceiver(playNewAudio);
        unregisterReceiver(terminate);
        unregisterReceiver(requestMeta);
        new StorageUtil(getApplicationContext()).clearCachedAudioPlaylist();
        super.onDestroy();
    }
}
