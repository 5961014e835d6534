/*
 * Feeds a RecyclerView from the public comments list, inflating one comment row per item and
 * filling it through CommentViewHolder. Each bind also plays a slide animation whose direction
 * depends on whether the bound position is above or below the row bound just before it, so
 * scrolling down and scrolling up animate differently.
 */
package com.obvelin.engage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.adapters.viewholders.CommentViewHolder;
import com.obvelin.engage.models.Comment;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {
    // instance variables
    public List<Comment> comments = new ArrayList<>();
    ///////////////////////////////////////////////////////////////////////////
    // animation
    ///////////////////////////////////////////////////////////////////////////
    private int prev_position = 0;



    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment, parent, false);

        return new CommentViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // get the element from your dataset at this position
        // replace the contents of the view with that element
        holder.setValues(comments.get(position));
        // Example: binding 5 after 4 picks up_from_bottom, while binding 3 after 4, or 4 again,
        // picks bottom_from_top.
        int animationId = position > prev_position ? R.anim.up_from_bottom : R.anim.bottom_from_top;
        Animation animation = AnimationUtils.loadAnimation(MyApp.getSharedContext(), animationId);
        prev_position = position;
        holder.itemView.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // When Utils.exists rejects the list, zero rows are reported, so no bind call indexes into
        // it.
        return Utils.exists(comments) ? comments.size() : 0;
    }
}
