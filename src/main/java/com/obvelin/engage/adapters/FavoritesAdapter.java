/*
 * Shows EngagePost items in a RecyclerView with the item_list layout. Each post is passed to
 * FavoritesViewHolder along with the Context given to the constructor, and the holder wires the
 * tap that opens the post. Rows animate on bind: they slide one way when the position grows and
 * the other way otherwise.
 */
package com.obvelin.engage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.obvelin.engage.adapters.viewholders.FavoritesViewHolder;
import com.obvelin.engage.models.EngagePost;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesViewHolder> {
    // instance variables
    List<EngagePost> datasource;
    /**
     * Handed to every holder on bind; a tap on a row uses it to open the post details.
     */
    Context context;
    ///////////////////////////////////////////////////////////////////////////
    // animation
    ///////////////////////////////////////////////////////////////////////////
    private int prev_position = 0;


    /**
     * Stores the caller's list reference, so later changes the caller makes to that list appear
     * only once the adapter is notified.
     */
    public FavoritesAdapter(List<EngagePost> datasource, Context context) {
        this.datasource = datasource;
        this.context = context;
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);

        return new FavoritesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FavoritesViewHolder holder, int position) {
        // get the element from your dataset at this position
        // replace the contents of the view with that element
        holder.setValues(datasource.get(position), context);
        // Uses the same direction rule as the comments list: a position higher than the last bound
        // one slides up from the bottom.
        int animationId = position > prev_position ? R.anim.up_from_bottom : R.anim.bottom_from_top;
        // Loads the animation through the static MyApp.ACTIVITY, not the stored context, so that
        // static needs a live activity whenever rows bind.
        Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, animationId);
        prev_position = position;
        holder.itemView.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // Zero rows when Utils.exists rejects the list.
        return Utils.exists(datasource)? datasource.size() : 0;
    }
}
