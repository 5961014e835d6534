/*
 * Lists playlist entries and marks the one playing, whose index is the static
 * CURRENT_PLAYLIST_ITEM shared by all instances. That row inflates playlist_item_playing and the
 * others inflate playlist_item, so changing the index and notifying swaps their layouts. Taps on a
 * row, its title or its image go to playItem, which broadcasts the new index. updateData rebinds
 * the rows without entry animations.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.YouTubePlaylistViewHolder;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistViewHolder>
{
    /**
     * Kept from one adapter to the next. A new non-empty list resets it to 0 when it is out of
     * range, so index 7 with 5 entries becomes 0, while a null or empty list leaves it unchanged.
     */
    public static int CURRENT_PLAYLIST_ITEM;
    private List<YouTubeItem> DATASET = new ArrayList<>();
    private Activity activity;
    /**
     * Starts at -1 so the first bind, at position 0, plays up_from_bottom.
     */
    private int prev_position = -1;
    public boolean animationEnabled = true;

    public YouTubePlaylistAdapter(List<YouTubeItem> dataSet, Activity currentActivity)
    {
        if(Utils.exists(dataSet))
        {
            this.DATASET = dataSet;
            CURRENT_PLAYLIST_ITEM = DATASET.size() <= CURRENT_PLAYLIST_ITEM ? 0 : CURRENT_PLAYLIST_ITEM;
        }
        this.activity = currentActivity;
    }

    @Override
    public int getItemViewType(int position) {
        return position == CURRENT_PLAYLIST_ITEM ? R.layout.playlist_item_playing : R.layout.playlist_item;
    }

    public void playItem(int position, Activity activity) {
        // Positions past the end and the playing row are ignored, so no broadcast repeats the
        // current item.
        if(position >= DATASET.size() || position == CURRENT_PLAYLIST_ITEM)
            return;
        CURRENT_PLAYLIST_ITEM = position;
        // Sent through the given activity, with the new index in the "index" extra.
        Intent intent = new Intent("com.obvelin.PLAY_ITEM");
        intent.putExtra("index", CURRENT_PLAYLIST_ITEM);
        activity.sendBroadcast(intent);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public YouTubePlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        return new YouTubePlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YouTubePlaylistViewHolder holder, int position) {
        holder.setValues(DATASET.get(position));
        holder.setIsPlaying(CURRENT_PLAYLIST_ITEM == position);
        // Each listener keeps the position from this bind.
        holder.view.setOnClickListener(view -> playItem(position, activity));
        holder.title.setOnClickListener(view -> playItem(position, activity));
        holder.image.setOnClickListener(view -> playItem(position, activity));

        if(animationEnabled) {
            Animation animation = AnimationUtils.loadAnimation(activity, position > prev_position ? R.anim.up_from_bottom : R.anim.bottom_from_top);
            holder.itemView.startAnimation(animation);
        }
        prev_position = position;
    }

    /**
     * Entry animations stay off for the redraw and come back 300 ms later through a Handler on the
     * calling thread's looper. prev_position is set to the last index before the binds start.
     */
    public void updateData() {
        animationEnabled = false;
        prev_position = DATASET.size() - 1;
        notifyDataSetChanged();
        new Handler().postDelayed(() -> animationEnabled = true, 300);
    }

    @Override
    public int getItemCount() {
        return Utils.exists(DATASET) ? DATASET.size() : 0;
    }
}
