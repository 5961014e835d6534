/*
 * Holds the title and image views of a YouTube playlist row and fills them from a YouTubeItem,
 * loading the image URL with Picasso.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.YouTubeItem;
import com.squareup.picasso.Picasso;

public class YouTubePlaylistViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public TextView title;
    public ImageView image;
    public TextView isPlayingIcon;


    public YouTubePlaylistViewHolder(View view) {
        super(view);

        this.view = view;
        this.title = view.findViewById(R.id.title);
        this.image = view.findViewById(R.id.image);
    }

    /**
     * Shows the playing marker for true and removes it from layout (GONE) for false. Nothing
     * happens while the marker view is null.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (this.isPlayingIcon != null) {
            this.isPlayingIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    public void setValues(YouTubeItem item) {
        if (this.title != null) {
            this.title.setText(item.title);
        }

        if (this.image != null) {
            // Loading is asynchronous: the image appears once Picasso has fetched item.imageUrl.
            Picasso.get()
                    .load(item.imageUrl)
                    .into(image);
        }
    }
}
