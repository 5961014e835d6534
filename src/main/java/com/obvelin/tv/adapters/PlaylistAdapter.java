/*
 * Builds a playlist from each post's main media, keeping only YouTube, Stream and Octivid types
 * and copying the post's id, title and VAST ads onto each kept Media. The static
 * CURRENT_PLAYLIST_ITEM picks the playing layout and is reset to 0 when it falls outside a new
 * list. Tapping a row's title stores that position and broadcasts its Media with the action
 * com.obvelin.PLAY_ITEM.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.PlaylistViewHolder;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.MediaType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

    public List<Media> DATASET = new ArrayList<>();
    /**
     * Static, so it is kept across adapter instances; it starts at 0.
     */
    public static int CURRENT_PLAYLIST_ITEM;

    private Activity activity;

    public PlaylistAdapter(List<Post> posts, Activity context) {

        if (Utils.exists(posts)) {
            for (Post p : posts) {

                Media media = p.getMainMedia();

                if(media.getMediaType() == MediaType.YouTube ||
                   media.getMediaType() == MediaType.Stream  ||
                   media.getMediaType() == MediaType.Octivid ){

                    media.postID = p.PublicId;
                    media.Title = p.Title;

                    media.vastAds = p.getVastAds();

                    DATASET.add(media);

                }

            }

            // With 3 kept items, a stored index of 3 or more becomes 0 while 2 is kept; this runs
            // only when posts is non-empty.
            CURRENT_PLAYLIST_ITEM = DATASET.size() <= CURRENT_PLAYLIST_ITEM ? 0 : CURRENT_PLAYLIST_ITEM;
        }

        activity = context;

    }

    public void playItem(int position, Activity activity){
        // Positions at or past the end are ignored, leaving the current item and the broadcast
        // untouched.
        if(position < DATASET.size()){

            CURRENT_PLAYLIST_ITEM = position;

            Intent intent = new Intent("com.obvelin.PLAY_ITEM");
            intent.putExtra("media", DATASET.get(CURRENT_PLAYLIST_ITEM));
            activity.sendBroadcast(intent);
        }
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new PlaylistViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, so only the row equal to CURRENT_PLAYLIST_ITEM inflates
        // the playing layout.
        return  CURRENT_PLAYLIST_ITEM == position ? R.layout.playlist_octivid_playing : R.layout.playlist_octivid;
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaylistViewHolder viewholder,
                                 final int position) {
        viewholder.setValues(DATASET.get(position));
        viewholder.title.setOnClickListener(v -> {
            // position is the value captured when this row was bound.
            playItem(position, activity);
        });
    }

    @Override
    public int getItemCount() {
        return Utils.exists(DATASET) ? DATASET.size() : 0;
    }

}
