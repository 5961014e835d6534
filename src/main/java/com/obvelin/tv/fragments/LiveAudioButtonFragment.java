package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;

public class LiveAudioButtonFragment extends Fragment {

    View mainLayout;
    ImageView play;
    Media media;

    /**
     * Inflates the live audio button and prepares the stream media.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @return View for the fragment UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.audio_live_button, container, false);
        play = mainLayout.findViewById(R.id.play);
        // Plays whatever media loadMedia built most recently.
        play.setOnClickListener(view -> {
            startStreaming();
        });
        loadMedia();
        return mainLayout;
    }

    /**
     * Builds the live audio media from the cached stream url and hides the button when there is none
     */
    public void loadMedia() {
        // A new Media is built on each call. Its URL comes from the cached "audio_stream" value,
        // and isLive marks it as a stream.
        media = new Media();
        media.Caption = getResources().getString(R.string.app_name);
        media.Title = getResources().getString(R.string.live_audio);
        media.mediaUrl = CacheHelper.getString("audio_stream");
        media.type = "audio";
        media.isLive = true;
        // Nothing here makes the button visible again, so a later loadMedia that does find a URL
        // leaves it hidden.
        if (!Utils.exists(media.mediaUrl)) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the view is resumed - only if we're currently displaying the fragment
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Streams the audio file once the button is clicked
     */
    public void startStreaming() {
        MediaHelper.startAudioFile(media);
    }
}
