/*
 * Shows one playlist media item as its caption and thumbnail, and works with layouts that lack
 * either view.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Media;
import com.squareup.picasso.Picasso;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView image;
    /**
     * Public so the adapter can show or hide the play_button marker; nothing in this class changes
     * it.
     */
    public View isPlayingView;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        isPlayingView = itemView.findViewById(R.id.play_button);
    }

    public void setValues(Media media) {
        if(title != null)
            title.setText(media.Caption);

        if(image != null) {
            // The thumbnail URL is passed to Picasso as it is, with no existence check, unlike the
            // audio row.
            Picasso.get().load(media.thumbnail).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        }
    }
}
