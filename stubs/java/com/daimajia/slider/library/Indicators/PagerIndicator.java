/*
 * Stand-in for AndroidImageSlider's PagerIndicator (com.daimajia.slider.library). The served
 * 1.1.5 AAR needs Picasso.with and support-v4, which can't run beside this app's Picasso and
 * androidx. One dot per slide; the shown slide's dot is opaque.
 */
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PagerIndicator extends View {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager's page changes and its adapter's slide count.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
    }

    private int getCount() {
        return pager == null ? 0 : pager.getAdapter().getCount();
    }

    private float getDotSize() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float dot = getDotSize();
        // Dots are one dot size apart: 3 dots of 8dp take 40dp.
        int width = (int) (count > 0 ? (2 * count - 1) * dot : 0) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float dot = getDotSize();
        float x = (getWidth() - (2 * count - 1) * dot) / 2f + dot / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x + 2 * i * dot, y, dot / 2f, paint);
        }
    }
}
