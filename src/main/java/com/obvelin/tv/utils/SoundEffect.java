/*
 * Plays a short click sound from a raw resource when the enable_sound_on_click boolean resource is
 * true, and keeps one shared MediaPlayer in a static field.
 */
package com.obvelin.tv.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obvelin.tv.R;

public class SoundEffect {

    private static final SoundEffect INSTANCE = new SoundEffect();
    private static final String TAG = SoundEffect.class.toString();

    private static MediaPlayer player;
    private static int soundID;


    private Context context;
    private SoundPool soundPool;
    private int priority = 1;
    private int no_loop = 0;

    private float normal_playback_rate = 1.0f;
    private int volume;

    private SoundEffect() {
    }

    public static void playSound(Context context) {

        if (context == null)
            return;

        // is sound on click is disabled in configs
        if (!context.getResources().getBoolean(R.bool.enable_sound_on_click))
            return;

        // Stopping and releasing the previous player first keeps only one player alive and cuts
        // off a sound still playing from an earlier click.
        if (player != null) {
            player.stop();
            player.release();
        }

        player = MediaPlayer.create(context, R.raw.bubble);
        player.start();
    }
}
