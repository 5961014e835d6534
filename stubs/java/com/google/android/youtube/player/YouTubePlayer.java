/*
 * Stand-in for the YouTube Android Player API's player interface. No registry here serves the
 * player API. YouTubePlayerView gives the working player.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setShowFullscreenButton(boolean show);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideo(String videoId, int timeMillis);

    void pause();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        NOT_PLAYABLE,
        EMBEDDING_DISABLED,
        UNKNOWN
    }
}
