/*
 * Renders sub posts with one layout chosen by the caller, each holder loading its values from the
 * post at its position; a null list gives no rows.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.adapters.viewholders.SubPostViewHolder;
import com.obvelin.tv.models.post.Post;

import java.util.List;

public class SubPostAdapter extends RecyclerView.Adapter<SubPostViewHolder> {

    List<Post> dataset;
    int mLayout;
    static int prev_position;
    boolean addAnimation;

    public SubPostAdapter(List<Post> dataset, int layout, Activity context, boolean addAnimation)
    {
        this.dataset = dataset;
        // Used for every row; with no getItemViewType override, any holder can be reused for any
        // row.
        this.mLayout = layout;
        this.addAnimation = addAnimation;
    }
    @Override
    public SubPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new SubPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubPostViewHolder holder, int position) {

        holder.loadValues(dataset.get(position));
        // Static, so the value is shared by every SubPostAdapter instance.
        prev_position = position;
    }

    @Override
    public void onViewDetachedFromWindow(SubPostViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still on the item view when it leaves the screen.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }
}
