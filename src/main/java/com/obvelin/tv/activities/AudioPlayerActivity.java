/*
 * Shows playback that is driven only by broadcasts from MediaPlayerService. The playlist is read
 * once in onCreate from StorageUtil. Track details and progress arrive through two receivers that
 * exist only between onResume and onPause, so nothing is drawn while the screen is hidden. Each
 * resume asks the service to send its state again, which fills in anything missed while paused.
 */
package com.obvelin.tv.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.AudioPlaylistAdapter;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio screen: the playing track's title and image, the service's progress and the stored
 * playlist with the playing row marked.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    ImageView image;
    TextView title;
    ProgressBar progressBar;
    RecyclerView recycler;
    AudioPlaylistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.play_progress);
        recycler = findViewById(R.id.recycler);

        List<Audio> list = new StorageUtil(this).loadAudioList();
        // A null stored list becomes an empty one, so the adapter always gets a list, even before
        // anything was stored.
        adapter = new AudioPlaylistAdapter(list != null ? list : new ArrayList<>(), this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered before REQUEST_SONG_META is sent below, so the service's
        // answer is not lost to a missing receiver.
        ContextCompat.registerReceiver(this, updateUIReceiver, new IntentFilter(MediaPlayerService.UPDATE_PLAYER_UI_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, progressbarReceiver, new IntentFilter(MediaPlayerService.PROGRESSBAR_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The service answers with the current title, image and progress.
        sendBroadcast(new Intent(MediaPlayerService.REQUEST_SONG_META));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls must match the two registrations in onResume; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(updateUIReceiver);
        unregisterReceiver(progressbarReceiver);
    }

    private BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            title.setText(intent.getStringExtra(MediaPlayerService.SONG_TITLE));
            String imageUrl = intent.getStringExtra(MediaPlayerService.SONG_IMAGE_URL);
            // A null or empty image URL skips Picasso and shows the no_image drawable directly.
            if (Utils.exists(imageUrl))
                Picasso.get().load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
            else
                image.setImageResource(R.drawable.no_image);
            // The rows read the stored index when bound, so the playing marker follows a track change.
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver progressbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing duration means a live stream, shown as an indeterminate bar.
            int duration = intent.getIntExtra(MediaPlayerService.DURATION_NUMERIC, 0);
            // Max and progress change only for a positive duration, so a live stream keeps its old
            // values; a duration of 300 with progress 100 gives a bar one third full.
            progressBar.setIndeterminate(duration <= 0);
            if (duration > 0) {
                progressBar.setMax(duration);
                progressBar.setProgress(intent.getIntExtra(MediaPlayerService.PROGRESS_NUMERIC, 0));
            }
        }
    };
}
