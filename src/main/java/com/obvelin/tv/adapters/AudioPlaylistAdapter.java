/*
 * Shows a list of Audio items as playlist rows. Each row gets its title, a thumbnail loaded
 * through Picasso with quality and width query parameters appended, and a playing marker. The
 * marker is visible only on the row whose position equals the audio index that StorageUtil returns
 * on each bind.
 */
package com.obvelin.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.PlaylistViewHolder;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AudioPlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

    List<Audio> list = Collections.emptyList();
    int currentIndex = 0;

    Context context;

    public AudioPlaylistAdapter(List<Audio> list, Context context){
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_playlist_item_layout, viewGroup, false);
        return new PlaylistViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final PlaylistViewHolder viewholder, final int position) {

        viewholder.title.setText(list.get(position).getTitle());

        if(Utils.exists(list.get(position).getThumbnail())) {
            String url = "";

            if(Utils.exists(list.get(position).getThumbnail())){
                // Joins the parameters with & when the thumbnail URL already has a query string,
                // else with ?; e.g. "a.jpg" becomes "a.jpg?quality=90&width=100" and "a.jpg?v=2"
                // becomes "a.jpg?v=2&quality=90&width=100".
                url = list.get(position).getThumbnail() + (list.get(position).getThumbnail().contains("?") ? "&" : "?") + "quality=90&width=100";
            }

            Picasso.get().load(url)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(viewholder.image);
        } else {
            // Cancels any pending Picasso load into this reused view so a late image from an
            // earlier row cannot replace the placeholder.
            Picasso.get().cancelRequest(viewholder.image);
            viewholder.image.setImageResource(R.drawable.no_image);
        }

        // Loaded from storage on every bind instead of being cached, so rows bound after the
        // stored index changes show the marker at the new position.
        currentIndex = new StorageUtil(context).loadAudioIndex();
        if(position == currentIndex){
            viewholder.isPlayingView.setVisibility(View.VISIBLE);
        }else {
            viewholder.isPlayingView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
