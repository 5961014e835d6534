package com.obvelin.tv.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Thumbnails of a post's gallery, one image per media. Taps are handled by the list's touch
 * listener, not here.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    List<Media> medias;

    public MediaAdapter(List<Media> medias) {
        this.medias = medias;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int height = (int) (100 * parent.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        return new MediaViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        Picasso.get().load(MediaHelper.generateImageURL(medias.get(position), 60, 300))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        MediaViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
