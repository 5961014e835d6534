/*
 * Main screen on BaseMainActivity that applies the toolbar color and light status bar icons after
 * the base setup, and hides the title text while the submenu bar is showing.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;
import android.view.View;

import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

public class MainActivity extends BaseMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setSystemBarColor(this, R.color.toolbar_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), MainActivity.this);
    }

    @Override
    protected void setTitle(String title){
        super.setTitle(title);
        this.title.setVisibility(submenuWrapper.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
    }

    @Override
    protected void adaptToolbarBackground(int currentIndex) {
    }

}
