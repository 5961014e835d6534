/*
 * Stand-in for SimpleRatingBar's ScaleRatingBar (com.willy.ratingbar). The library is published
 * only on JitPack, which no one can reach from here. The layout declares this kind of bar.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
