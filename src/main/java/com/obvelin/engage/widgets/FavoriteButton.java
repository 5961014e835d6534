package com.obvelin.engage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.Attessia.R;

/**
 * Favorite-only widget: it inflates the favorite layout, takes the favorite button and progress
 * bar from it, and wires the click handler during construction, so initialize is all that must be
 * called before use.
 */
public class FavoriteButton extends BaseSocialWidget {
    public FavoriteButton(Context context) {
        super(context);
    }

    public FavoriteButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.widget_favorite);
        favoriteIcon = mainLayout.findViewById(R.id.favorite_button);
        progressBar = mainLayout.findViewById(R.id.progress_bar);
        setupOnClickListeners();
    }

}
