package com.obvelin.tv.helpers.snap;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item's start edge to the list's padded start: START for horizontal lists, TOP for
 * vertical ones. Any other gravity or layout manager keeps LinearSnapHelper's centre snapping.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final int gravity;
    private OrientationHelper mVerticalHelper, mHorizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (!snapsToStart(layoutManager))
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);

        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        if (layoutManager.canScrollVertically())
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!snapsToStart(layoutManager))
            return super.findSnapView(layoutManager);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = layoutManager.canScrollHorizontally() ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
        int firstChild = linearLayoutManager.findFirstVisibleItemPosition();

        // No snap once the last item is fully shown, so the list can rest at its end.
        if (firstChild == RecyclerView.NO_POSITION || linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1)
            return null;

        // The first visible item is kept while at least half of it shows, else the next one.
        View child = layoutManager.findViewByPosition(firstChild);
        if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0)
            return child;
        return layoutManager.findViewByPosition(firstChild + 1);
    }

    private boolean snapsToStart(RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof LinearLayoutManager
                && (layoutManager.canScrollHorizontally() ? gravity == Gravity.START : gravity == Gravity.TOP);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null)
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null)
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        return mHorizontalHelper;
    }
}
