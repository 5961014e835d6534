/*
 * Holds the media a user picks for one kind, images or videos, up to a fixed cap, and shows each
 * as a thumbnail with a remove button. Adding and removing both redraw the whole list and report
 * to the IParticipation host, which decides whether submit can be enabled. The host learns through
 * the isImage flag which counter to refresh.
 */
package com.obvelin.engage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.adapters.viewholders.ParticipationSelectionViewHolder;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.tv.MyApp;

import java.util.ArrayList;
import java.util.List;

public class ParticipationSelectionAdapter extends RecyclerView.Adapter<ParticipationSelectionViewHolder>{
    // instance variables
    public List<ParticipationMedia> dataset = new ArrayList<>();
    /**
     * Cap on picked items. With a cap of 0, QueueFull is true from the start.
     */
    private int mediaCount = 0;
    /**
     * Passed back to the host on removal so it updates the image counter or the video counter.
     */
    private boolean isImage;
    private IParticipation participation;


    public ParticipationSelectionAdapter(int mediaCount, IParticipation participation, boolean isImage) {
        this.mediaCount = mediaCount;
        this.isImage = isImage;
        this.participation = participation;
    }

    /**
     * Example: with mediaCount 2, this turns true on the second add and stays true while two items
     * remain.
     */
    public boolean QueueFull(){
        return dataset.size() >= mediaCount;
    }

    public void addMedia(ParticipationMedia media){
        // An add past the cap is dropped, but the second check still tells the host to show
        // submit. Example: cap 1 and an empty list means the item is added, the queue is now full,
        // and submit is requested.
        if (!QueueFull()) dataset.add(media);
        if (QueueFull()) {
            participation.setSubmitParticipationVisible(true);
        }
        notifyDataSetChanged();
    }

        /**
         * Positions past the end are ignored. After a removal the queue is below its cap, so
         * submit is hidden and the host's counter is refreshed; both host calls are posted to the
         * UI thread through MyApp.ACTIVITY.
         */
        private void removeMedia(int position) {
        if (position >= dataset.size()) return;
        dataset.remove(position);
        notifyDataSetChanged();
        MyApp.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                participation.setSubmitParticipationVisible(false);
                participation.updateMediaCount(isImage);
            }
        });
    }

    @Override
    @NonNull
    public ParticipationSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_item, parent, false);

        return new ParticipationSelectionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipationSelectionViewHolder holder, int position) {
        // get the element from your dataset at this position
        // replace the contents of the view with that element
        holder.setValues(dataset.get(position));

        // The lambda keeps the position it had at bind time; the notifyDataSetChanged in
        // removeMedia rebinds every row and so hands each listener its current position.
        holder.removeButton.setOnClickListener(view -> {
            removeMedia(position);
        });
    }

    @Override
    public int getItemCount() {
        // A null dataset counts as empty.
        return dataset != null ? dataset.size() : 0;
    }
}
