/*
 * Stand-in for CarouselLayoutManager's zoom listener (com.azoft.carousellayoutmanager). No
 * registry here serves the library. The centred child keeps its size and the others shrink
 * with their distance from it: one item away 0.8, two items away about 0.67.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff) * 0.25f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
