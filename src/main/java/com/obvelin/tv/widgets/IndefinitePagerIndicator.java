/*
 * Draws one dot per adapter item of the attached RecyclerView, centred across its width, and
 * highlights the dot of the child closest to the list's centre. Until attachToRecyclerView is
 * called, onDraw draws nothing. Each scroll of the list calls invalidate. onDraw then works out
 * the current item again from the children's positions, so the indicator stores no position of its
 * own.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of dots, one per item of the attached list, with the item nearest the list's centre
 * drawn highlighted. It redraws whenever the list scrolls or is laid out again.
 */
public class IndefinitePagerIndicator extends View {

    private RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 3 dp converted to pixels; the dot pitch and the requested height are both four
     * radii, which is 12 dp.
     */
    private final float radius = 3 * getResources().getDisplayMetrics().density;

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes what the parent offers; the height asks for four radii, which leaves one
        // radius of margin above and below each dot.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;

        int count = recyclerView.getAdapter().getItemCount();
        int current = currentPosition();
        float spacing = 4 * radius;
        // Centres the row of dots. Example: 5 items, radius 6 px, spacing 24 px and width 300 give
        // a first centre of (300 - 96) / 2 = 102 and a last of 198, around the midpoint 150.
        float x = (getWidth() - (count - 1) * spacing) / 2f;

        for (int i = 0; i < count; i++) {
            // When no child is attached, currentPosition returns NO_POSITION, which equals no
            // index, so every dot is grey.
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
        }
    }

    /**
     * Adapter position of the child whose centre is nearest the list's centre, or NO_POSITION.
     */
    private int currentPosition() {
        int position = RecyclerView.NO_POSITION;
        float best = Float.MAX_VALUE;
        float centerX = recyclerView.getWidth() / 2f, centerY = recyclerView.getHeight() / 2f;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Summing the distances on both axes lets one loop serve horizontal and vertical lists
            // alike; the cross-axis term is about the same for every child.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centerX)
                    + Math.abs((child.getTop() + child.getBottom()) / 2f - centerY);
            if (distance < best) {
                best = distance;
                position = recyclerView.getChildAdapterPosition(child);
            }
        }
        return position;
    }
}
