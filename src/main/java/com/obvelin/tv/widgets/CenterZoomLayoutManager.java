/*
 * Scales each child of a linear RecyclerView list by its distance from the list's centre. The
 * scaling is recomputed after every layout pass and every scroll in either direction. Each
 * override first lets the base class place or move the views, then scales the children that are
 * attached at that point. That order keeps the scale matched to the final positions of the views.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear list whose children shrink with their distance from the list's centre: the centred
 * item keeps full size, an item a list-length away from it is scaled down by SHRINK_AMOUNT.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    private static final float SHRINK_AMOUNT = 0.15f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float length = vertical ? getHeight() : getWidth();
        // Before the first measure the length is 0; returning here avoids dividing by zero when
        // the scale is computed.
        if (length <= 0)
            return;
        float center = length / 2f;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // Capping the distance at the list length keeps the scale at or above 1 -
            // SHRINK_AMOUNT = 0.85. Example: length 1000 and a child centred at 250 give distance
            // 250 and scale 1 - 0.15 * 250 / 1000 = 0.9625.
            float distance = Math.min(length, Math.abs(center - childCenter));
            float scale = 1f - SHRINK_AMOUNT * distance / length;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
