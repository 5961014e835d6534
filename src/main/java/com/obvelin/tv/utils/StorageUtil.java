/*
 * Saves an audio playlist and the current position in it to a private SharedPreferences file: the
 * list is stored as Gson JSON under one key and the index as an int under another. Each method
 * gets the preferences again from the context, so the object keeps no state but that context.
 */
package com.obvelin.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.models.post.Audio;

import java.lang.reflect.Type;
import java.util.List;

public class StorageUtil {
    private final String STORAGE = "com.Attessia.STORAGE";

    private SharedPreferences preferences;
    private Context context;
    private final String PLAYLIST_KEY = "audio_playlist";
    private final String PLAYLIST_INDEX_KEY = "audio_playlist_index";

    public StorageUtil(Context context) {
        this.context = context;
    }

    public void storeAudio(List<Audio> audioList) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString(PLAYLIST_KEY, json);
        editor.apply();
    }

    /**
     * When no playlist was stored, the JSON is null and Gson returns null rather than an empty
     * list.
     */
    public List<Audio> loadAudioList() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString(PLAYLIST_KEY, null);

        // The anonymous TypeToken subclass keeps the generic List<Audio> type, so Gson builds
        // Audio objects instead of generic maps.
        Type type = new TypeToken<List<Audio>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void storeAudioIndex(int index) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PLAYLIST_INDEX_KEY, index);
        editor.apply();
    }

    public int loadAudioIndex() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt(PLAYLIST_INDEX_KEY, -1);//return -1 if no data found
    }

    /**
     * clear removes every key in this preferences file, the index as well as the playlist; commit
     * writes synchronously, unlike apply in the other methods.
     */
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
