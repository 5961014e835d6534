/*
 * Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar). The library is published
 * only on JitPack, which no one can reach from here. Five whole stars drawn with the platform's
 * star images; a tap on a star sets the rating and tells the listener.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    private static final int NUM_STARS = 5;

    private float rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(android.R.drawable.btn_star_big_off);
            addView(star);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Fills the first round(rating) stars, e.g. 3.6 fills four, and tells the listener.
     */
    public void setRating(float rating) {
        this.rating = rating;
        int filled = Math.round(rating);
        for (int i = 0; i < NUM_STARS; i++)
            ((ImageView) getChildAt(i)).setImageResource(i < filled ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
        if (listener != null)
            listener.onRatingChange(this, rating);
    }

    /**
     * The star under the finger when it lifts gives the rating. Stars are found by their bounds,
     * so a right-to-left layout rates the same star the user sees.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < NUM_STARS; i++) {
                View star = getChildAt(i);
                if (event.getX() >= star.getLeft() && event.getX() < star.getRight()) {
                    setRating(i + 1);
                    break;
                }
            }
        }
        return true;
    }
}
