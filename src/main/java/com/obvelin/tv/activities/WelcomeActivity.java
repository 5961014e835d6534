/*
 * Runs a two-page onboarding pager with a dot indicator and Skip/Next buttons. The page change
 * listener redraws the dots, and on the last page it relabels Next and hides Skip. Next moves one
 * page forward or, past the last page, calls launchHomeScreen, as Skip does. launchHomeScreen
 * writes false to the first-run flag in CacheHelper, opens MainActivity and finishes this
 * activity. The adapter inflates each page once and keeps the view for reuse.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * The page layouts; their count drives the page count, the number of dots and the last-page
     * checks.
     */
    private int[] layouts;
    private TextView btnSkip, btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets content draw under the status bar, which changeStatusBarColor makes
            // transparent.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        layouts = new int[]{
                R.layout.slide_screen1,
                R.layout.slide_screen2
        };
        // Drawn before the adapter is attached, with the first dot active.
        addBottomDots(0);
        changeStatusBarColor();
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // ViewPager does not go below a limit of 1, so the neighbouring page is still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnSkip.setOnClickListener(v -> launchHomeScreen());
        btnNext.setOnClickListener(v -> {
            // The next index; on the second of two pages it is 2, which is not below 2, so the
            // home screen opens.
            int current = getItem(1);
            if (current < layouts.length) {
                viewPager.setCurrentItem(current);
            } else {
                launchHomeScreen();
            }
        });
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = (new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            addBottomDots(position);
            // On the last page Next reads as the start label and Skip is hidden; other pages
            // restore both.
            if (position == layouts.length - 1) {
                btnNext.setText(getResources().getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getResources().getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        public void onPageScrolled(int position, float offset, int offsetPx) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    });
    
    
    /**
     * Rebuilds every dot on each call in the inactive color, then colors the current one.
     * currentPage must be below layouts.length.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Html.fromHtml turns the numeric character reference into the dot glyph.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.dot_inactive));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.dot_active));
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    public void launchHomeScreen() {
        // Writes false to the first-run flag before leaving.
        CacheHelper.setBoolean("octipulse_first_run", false);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * MainActivity is started first and LoginActivity on top of it, so login shows first and Back
     * returns to the main screen.
     */
    public void launchLoginScreen() {
        CacheHelper.setBoolean("octipulse_first_run", false);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        /**
         * One cached view per pager position, indexed directly by position.
         */
        View[] views = new View[3];

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            try {
                // The first visit inflates and caches the page. Later visits reuse it and detach
                // it from any old parent first, since addView throws for a view that already has a
                // parent.
                if(views[position] == null) {
                    layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(layouts[position], container, false);
                    views[position] = view;
                }else if(views[position].getParent()!=null){
                    ((ViewGroup)views[position].getParent()).removeView(views[position]);
                }
                container.addView(views[position]);
                return views[position];
            }catch(Exception e){
                e.printStackTrace();
            }
            // Fallback after an exception: a fresh copy of the first slide, which is not added to
            // the container.
            return layoutInflater.inflate(R.layout.slide_screen1, container, false);
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Removes the page from the container but keeps it cached for the next
            // instantiateItem.
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }


    }
}
