/*
 * Stand-in for EasyRecyclerViewIndicator (com.kingfisher.easyviewindicator). No registry here
 * serves it. One dot per item of the list; the first visible item's dot is opaque.
 */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewIndicator extends View {

    private static final int SELECTED_COLOR = Color.DKGRAY;
    private static final int UNSELECTED_COLOR = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int itemCount = 0;
    private int current = 0;

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the list's scrolling. The list reports a scroll after each layout too, so items
     * added later are counted then.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != itemCount)
                    forceUpdateItemCount();
                // The lowest position among the laid out children; child order alone is reversed
                // in a right-to-left list.
                int first = Integer.MAX_VALUE;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
                    if (position != RecyclerView.NO_POSITION && position < first)
                        first = position;
                }
                if (first != Integer.MAX_VALUE && first != current) {
                    current = first;
                    invalidate();
                }
            }
        });
    }

    public void forceUpdateItemCount() {
        itemCount = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        requestLayout();
        invalidate();
    }

    private float getDotSize() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = getDotSize();
        // Dots are one dot size apart: 3 dots of 8dp take 40dp.
        int width = (int) (itemCount > 0 ? (2 * itemCount - 1) * dot : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * In a right-to-left layout the list starts at the right, so the dots do too.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dot = getDotSize();
        float x = (getWidth() - (2 * itemCount - 1) * dot) / 2f + dot / 2f;
        float y = getHeight() / 2f;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < itemCount; i++) {
            int item = rtl ? itemCount - 1 - i : i;
            paint.setColor(item == current ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x + 2 * i * dot, y, dot / 2f, paint);
        }
    }
}
