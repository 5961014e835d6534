/*
 * Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager). No registry here serves
 * it, neither the original nor its androidx fork. Items are laid out in a line; after each
 * layout and scroll every child's distance from the centre, in item sizes, goes to the post
 * layout listener, and children further than the max visible items are hidden.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;

    public interface PostLayoutListener {
        /**
         * itemPositionToCenterDiff is 0 for the centred child, -1 or 1 for its neighbours.
         */
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    public CarouselLayoutManager(int orientation) {
        // LinearLayoutManager does not use the context.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    /**
     * How many items show on each side of the centred one.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float parentCenter = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            float diff = size > 0 ? (childCenter - parentCenter) / size : 0;
            child.setAlpha(Math.abs(diff) > maxVisibleItems ? 0f : 1f);
            if (postLayoutListener != null)
                postLayoutListener.transformChild(child, diff, getOrientation());
        }
    }
}
