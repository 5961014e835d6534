package com.obvelin.tv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.AudioPlayerActivity;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class AudioButtonFragment extends Fragment {
    View mainLayout;
    TextView title;
    ImageView image;
    View terminateButton;
    ProgressBar progressBar;
    View titleWrapper;
    boolean isLiveStream = false;

    /**
     * The service is stopped through a broadcast. Nothing is sent while the fragment is detached,
     * because there is no context to send from.
     */
    private void terminateAudioPlayerService() {
        if (getActivity() != null) {
            Intent intent = new Intent(MediaPlayerService.TERMINATE_AUDIO_SERVICE);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Inflates the audio button layout and wires up its click listeners.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @return View for the fragment UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_audio_button, container, false);
        terminateButton = mainLayout.findViewById(R.id.terminate_button);
        titleWrapper = mainLayout.findViewById(R.id.title_wrapper);
        progressBar = mainLayout.findViewById(R.id.play_progress);
        // The bar starts out determinate; progressbarReceiver switches it to indeterminate once a
        // live stream is detected.
        progressBar.setIndeterminate(false);

        title = mainLayout.findViewById(R.id.title);
        image = mainLayout.findViewById(R.id.image);

        titleWrapper.setOnClickListener(view -> {
            if (getActivity() != null) {
                // Live streams open no player screen, so a tap does nothing then. isLiveStream is
                // only updated by progressbarReceiver.
                if (!isLiveStream) {
                    Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        terminateButton.setOnClickListener(view -> {
            terminateAudioPlayerService();
        });

        return mainLayout;
    }

    /**
     * Called when the view is resumed - only if we're currently displaying the fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // Broadcasts are not received while paused, so visibility is worked out again here from
        // whether the service is actually running.
        mainLayout.setVisibility(MyApp.isServiceRunning(getActivity(), MediaPlayerService.class) ? View.VISIBLE : View.GONE);

        // Asks the service to send its current metadata, so the title and image can be filled
        // without waiting for the next track change.
        Intent intent = new Intent(MediaPlayerService.REQUEST_SONG_META);
        getActivity().sendBroadcast(intent);

        // These registrations are paired with the unregister calls in onPause and must stay
        // balanced. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        ContextCompat.registerReceiver(getActivity(), progressbarReceiver, new IntentFilter(MediaPlayerService.PROGRESSBAR_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), updateUIReceiver, new IntentFilter(MediaPlayerService.UPDATE_PLAYER_UI_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called when the fragment is no longer resumed.
     * This is generally tied to Activity.onPause of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() == null) {
            return;
        }

        getActivity().unregisterReceiver(progressbarReceiver);
        getActivity().unregisterReceiver(updateUIReceiver);
    }

    /**
     * This block broadcast receiver retrieves the information
     * from the Service class, MediaPlayerService.
     *
     * The information received will update the play UI (title, album art)
     */
    private BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUIMeta(intent.getStringExtra(MediaPlayerService.SONG_IMAGE_URL), intent.getStringExtra(MediaPlayerService.SONG_TITLE));
        }
    };

    /**
     * This broadcast receiver retrieves the updated information
     * from the Service class, MediaPlayerService.
     *
     * This will allow us to update the progress bar, detect a live stream
     * and show the button only while the service is running
     */
    private BroadcastReceiver progressbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int duration = intent.getIntExtra(MediaPlayerService.DURATION_NUMERIC, 0);
            // Progress values are then ignored and the artwork is replaced with no_image.
            isLiveStream = duration <= 0; // A missing duration is treated as a live stream.
            progressBar.setIndeterminate(isLiveStream);
            if (!isLiveStream) {
                progressBar.setMax(duration);
                progressBar.setProgress(intent.getIntExtra(MediaPlayerService.PROGRESS_NUMERIC, 0));
            } else {
                // This receiver is only registered between onResume and onPause, so it runs while
                // the fragment is attached.
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_image));
            }
            mainLayout.setVisibility(MyApp.isServiceRunning(getActivity(), MediaPlayerService.class) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * If we have meta data for the song to be displayed in the play UI,
     * set the views here
     *
     * @param nextImage - Image URL
     * @param title - Title of the post
     */
    private void updateUIMeta(String nextImage, String title) {
        this.title.setText(title);
        // The title is always overwritten, even with a null extra. Without a URL, the previous
        // image stays in place.
        if (Utils.exists(nextImage)) {
            Picasso.get()
                    .load(nextImage)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(image);
        }
    }
}
