/*
 * Turns single taps on RecyclerView rows into onItemClickListener.onClick calls, passing the
 * tapped view and its adapter position. The GestureDetector answers true only for a finished
 * single tap, and every touch event passes through it. onInterceptTouchEvent always returns false,
 * so the list still gets every touch and scrolling is unaffected.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.interfaces.onItemClickListener;

/**
 * Reports a single tap on a list item with the item's adapter position. Scrolls and other
 * gestures pass through to the list.
 */
public class CustomTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private onItemClickListener clickListener;

    public CustomTouchListener(Context context, final onItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        // The row is looked up for every event before the detector runs; on the lifting event of a
        // tap it is the row under the finger, or null when the tap falls between rows.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            // Rows with no adapter position, such as rows being removed, produce no click.
            if (position != RecyclerView.NO_POSITION)
                clickListener.onClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
