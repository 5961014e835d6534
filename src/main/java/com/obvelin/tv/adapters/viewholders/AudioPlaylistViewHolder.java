/*
 * Binds one audio playlist entry to a list row. setValues shows the caption and a thumbnail, or a
 * fixed placeholder when the media has none. setSelected shows or hides the play-button view as
 * the selection marker. setOnClickListener gives the title and the image the same listener, so a
 * tap on either behaves the same way.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class AudioPlaylistViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView image;
    View isSelectedView;

    public AudioPlaylistViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        isSelectedView = itemView.findViewById(R.id.play_button);
    }

    public void setValues(Media media) {
        title.setText(media.Caption);
        if(Utils.exists(media.thumbnail)) {
            Picasso.get().load(MediaHelper.generateImageURL(media, 60, 100)).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        } else {
            // A recycled row may still have a Picasso load pending for an earlier item, and that
            // load could later overwrite the placeholder, so it is cancelled first.
            Picasso.get().cancelRequest(image);
            image.setImageResource(R.drawable.no_image);
        }
    }

    public void setSelected(boolean isSelected) {
        this.isSelectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        title.setOnClickListener(clickListener);
        image.setOnClickListener(clickListener);
    }
}
