/*
 * Shows one picked media item as a thumbnail. Images load straight from their content URI; any
 * other type is treated as a video and shown as a micro-size frame read from its file path.
 */
package com.obvelin.engage.adapters.viewholders;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.models.ParticipationMedia;

public class ParticipationSelectionViewHolder extends RecyclerView.ViewHolder{
    public ImageView image;
    public View removeButton;

    public ParticipationSelectionViewHolder(View v) {
        super(v);
        image = v.findViewById(R.id.image);
        removeButton = v.findViewById(R.id.remove);
    }

    public void setValues(ParticipationMedia media) {
        // The mime type decides: any type not containing "image" takes the video branch.
        if (media.mediaType.contains("image"))
            image.setImageURI(media.displayUri);
        else {
            this.image.setImageBitmap(createThumbnailFromPath(media.fullPath, MediaStore.Video.Thumbnails.MICRO_KIND));
        }
    }

    public Bitmap createThumbnailFromPath(String filePath, int type) {
        // ThumbnailUtils returns null when it cannot extract a frame, and the image view then
        // shows nothing.
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

}
