/*
 * Post details screen on BaseDetailsActivity that slides a custom action bar out of view while the
 * content scrolls down and back in when it scrolls up. The scroll listener set in onCreate drives
 * animateActionbar, whose isActionbarHidden flag keeps repeated scroll events from restarting the
 * animation, and the toolbar title shows the post's type name.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

public class PostDetailsActivity extends BaseDetailsActivity {
    View customActionbar;
    boolean isActionbarHidden = false;

    @Override
    public void onClickPlayNow(View view) {
        super.onClickPlayNow(view);
    }

    @Override
    public void initializeAppBar() {
        setToolbarTitle();
    }

    protected void animateActionbar(boolean hide) {
        // Returns when the bar is already in the requested state, so scroll events in the same
        // direction start at most one animation.
        if ((isActionbarHidden && hide) || (!isActionbarHidden && !hide))
            return;

        isActionbarHidden = hide;
        // Hiding moves the bar up by twice its height, for example a 56 px bar to -112 px; showing
        // returns it to 0, each after a 100 ms delay over 300 ms.
        int margin = hide ? -(customActionbar.getHeight() * 2) : 0;
        customActionbar.animate().translationY(margin).setStartDelay(100).setDuration(300).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customActionbar = findViewById(R.id.custom_actionbar);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < oldScrollY) {
                    animateActionbar(false);
                } else if (scrollY > oldScrollY) {
                    animateActionbar(true);
                }
            }
        });
    }

    @Override
    protected void setToolbarTitle() {
        if (post != null && this.toolbarTitle != null) {
            toolbarTitle.setText(post.getPostTypeName());
        }
    }

    @Override
    protected void setupStatusBar() {
        Utils.setSystemBarColor(this, R.color.toolbar_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), this);
    }
}
