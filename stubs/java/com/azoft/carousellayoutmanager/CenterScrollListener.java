/*
 * Stand-in for CarouselLayoutManager's CenterScrollListener (com.azoft.carousellayoutmanager).
 * No registry here serves the library. When a scroll comes to rest, the child nearest the
 * centre is scrolled into the centre.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    // Set while our own centring scroll runs, so its end does not start another one (an end
    // item that can't reach the centre would otherwise be pushed forever).
    private boolean autoSet = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            autoSet = false;
            return;
        }
        if (newState != RecyclerView.SCROLL_STATE_IDLE)
            return;
        if (autoSet) {
            autoSet = false;
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
            return;
        boolean horizontal = ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        int parentCenter = horizontal ? recyclerView.getWidth() / 2 : recyclerView.getHeight() / 2;
        int delta = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
            if (Math.abs(childCenter - parentCenter) < nearest) {
                nearest = Math.abs(childCenter - parentCenter);
                delta = childCenter - parentCenter;
            }
        }
        if (delta != 0) {
            autoSet = true;
            if (horizontal)
                recyclerView.smoothScrollBy(delta, 0);
            else
                recyclerView.smoothScrollBy(0, delta);
        }
    }
}
