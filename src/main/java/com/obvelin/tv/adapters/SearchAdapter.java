/*
 * Shows search results as item_list rows, each holder filled from its SearchItem. Every bind plays
 * an entry animation whose direction comes from the position bound just before.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    List<SearchItem> datasource;
    /**
     * Static, so every SearchAdapter shares it, and a new list compares its first bind against the
     * last position of any earlier list. If that position was 10, binding 0 plays bottom_from_top.
     */
    static int prev_position;

    public SearchAdapter(List<SearchItem> list) {
        this.datasource = list;
    }

    @Override
    @NonNull
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder( SearchResultViewHolder holder, int position) {
        // The animation below loads with MyApp.ACTIVITY as its context rather than the parent's.
        holder.setValue(datasource.get(position));

        // We added some animation to when item loaded into view
        Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, position > prev_position ? R.anim.up_from_bottom : R.anim.bottom_from_top);
        holder.itemView.startAnimation(animation);

        SearchAdapter.prev_position = position;

    }

    @Override
    public int getItemCount() {
        return Utils.exists(datasource) ? datasource.size() : 0;
    }
}
