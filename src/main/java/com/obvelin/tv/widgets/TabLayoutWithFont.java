/*
 * Tab strip that rebuilds its tabs from a pager adapter's page titles and sets a font loaded from
 * the app's "normal.ttf" asset on each tab's text. Each constructor loads the typeface through the
 * shared application context. setupWithViewPager and setTabsFromPagerAdapter then clear the tabs
 * and add one per adapter page, reaching each tab's text view by its position inside the tab
 * strip.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvelin.tv.MyApp;

public class TabLayoutWithFont extends TabLayout {
    /**
     * Loaded once per instance by every constructor; setupWithViewPager skips its rebuild when
     * this is null.
     */
    Typeface mtypeFace;

    public TabLayoutWithFont(Context context) {
        super(context);
        mtypeFace = Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "normal.ttf");

    }

    public TabLayoutWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        mtypeFace = Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "normal.ttf");

    }

    public TabLayoutWithFont(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mtypeFace = Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "normal.ttf");

    }

    @Override
    public void setupWithViewPager(ViewPager viewPager){
        super.setupWithViewPager(viewPager);
        // The rebuild runs after the base setup and replaces the tabs it made; without a pager or
        // adapter the base tabs stay as they are.
        if(mtypeFace != null && viewPager != null && viewPager.getAdapter() != null) {

            this.removeAllTabs();

            ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);
            PagerAdapter adapter = viewPager.getAdapter();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                Tab tab = this.newTab();
                // The tab of the pager's current page is the one selected.
                this.addTab(tab.setText(adapter.getPageTitle(i)), i == viewPager.getCurrentItem());

                // Assumes the tab strip is child 0 and each tab view's second child is its text
                // view; the cast fails if that view structure differs.
                AppCompatTextView view = (AppCompatTextView) ((ViewGroup) tabStrip.getChildAt(i)).getChildAt(1);
                view.setTypeface(mtypeFace, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter){
        this.removeAllTabs();

        ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);

        for(int i = 0, count = adapter.getCount(); i < count; i++){
            Tab tab = this.newTab();
            this.addTab(tab.setText(adapter.getPageTitle(i)));

            AppCompatTextView view = (AppCompatTextView) ((ViewGroup) tabStrip.getChildAt(i)).getChildAt(1);
            view.setTypeface(mtypeFace);
        }
    }

}
