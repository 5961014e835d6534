/*
 * Builds a scrolling page of widget views, either from widgets passed in the arguments or from a
 * page fetched through ApiHelper. onCreateView reuses or inflates the layout and wires scroll
 * listeners that broadcast the scroll direction and call loadMore on the last list widget at the
 * bottom, then runs initialize when a bundle is present. initialize either renders the passed
 * widgets at once or requests the page; onDataReady stores the page, renders it after a 200 ms
 * delay and scrolls back to the top after 450 ms. generateWidgets picks one view per widget
 * (gallery, list widget, recommendation layout, web view or inline ad) and sends the posts-index
 * analytics event once per fragment instance.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseMainActivity;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.GalleryLayout;
import com.obvelin.tv.widgets.Styles;
import com.obvelin.tv.widgets.WidgetViewOld;
import com.obvelin.tv.widgets.recommendation.RecommendationLayout;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends BaseDialogFragment {
    /**
     * Set each time a list widget is attached, so after the loop it is the last one in the
     * container; the bottom-reached listener asks it for more items.
     */
    WidgetViewOld lastWidget;
    private LinearLayout widgetsContainer;
    private NestedScrollView scrollView;
    /**
     * Cached child height; getHeight refreshes it only while the scroll view exists and otherwise
     * returns the last value, starting at 0.
     */
    int height = 0;
    /**
     * Guards the analytics call so repeated renders, such as after a swipe refresh, do not send
     * the posts-index event again.
     */
    private boolean tracked = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remembered before the inflate so the tree-observer listener below is registered only for
        // a freshly inflated layout.
        boolean newLayout = mainLayout == null;
        if (mainLayout == null) {
            mainLayout = (ViewGroup) inflater.inflate(R.layout.fragment_widgets_listing, container, false);
        } else if (mainLayout.getParent() != null) {
            // A retained layout can still be attached to the previous container; it must be
            // detached before being returned, or adding it again throws IllegalStateException
            // because the child already has a parent.
            ViewGroup parent = (ViewGroup) mainLayout.getParent();
            if (parent != null) {
                parent.removeView(mainLayout);
            }
        }

        initializeFragment();
        widgetsContainer = mainLayout.findViewById(R.id.widgets_container);
        progressBar = mainLayout.findViewById(R.id.progress_bar);
        initializeSwipeRefresh();

        scrollView = mainLayout.findViewById(R.id.main_nested_scroll_view);
        scrollView.setNestedScrollingEnabled(false);

        // Equal positions send nothing; the top broadcast follows the up broadcast only when an
        // upward scroll lands exactly on 0, for example 120 to 0 sends both.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (activity != null) {
                if (scrollY < oldScrollY) {
                    activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));

                    if (scrollY == 0)
                        activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_TOP_RECEIVER));
                } else if (scrollY > oldScrollY)
                    activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER));
            }
        });
        // Load more items into the last widget once the bottom of the list is reached; added once
        // per layout, which outlives its views.
        if (newLayout)
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                View view = scrollView.getChildAt(0);
                // The end is reached when the content's bottom fits within the viewport: bottom
                // 3000, height 1200, scrollY 1800 gives 3000 <= 3000. It fires on every scroll
                // change while at the end, so loadMore can be called repeatedly.
                if (view.getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))
                    if (lastWidget != null)
                        lastWidget.loadMore();
            });

        if (bundle != null)
            initialize(bundle);

        return mainLayout;
    }

    public void initialize(Bundle args) {
        // A missing "load_initial_widgets" or "swipable" key reads as false.
        loadInitial = args.getBoolean("load_initial_widgets", false);
        swipeToReloadEnabled = args.getBoolean("swipable");
        isDialog = args.getBoolean("isDialog");
        screenName = args.getString("screenName");
        nav = args.getString("nav_path");

        if (loadInitial) {
            // Writes into the existing page object, so page must already be non-null here.
            page.widgets = (List<Widget>) args.getSerializable("widgets");
            generateWidgets();
        } else {
            // The page is cached under its own url; getData ignores its argument and always loads
            // that url.
            cacheKey = url;
            getData("");
        }

        if (isDialog)
            getDialog().setTitle(screenName);
    }

    @Override
    public void getData(String param) {
        // The parsed Page comes back through onDataReady on this fragment.
        ApiHelper.LoadPage(ApiHelper.getAPIUrl(url), cacheKey, this, new TypeToken<Page>() {
        }.getType());
    }

    private void generateWidgets() {
        // With no widgets the current views are left in place rather than cleared.
        if (!Utils.exists(page.widgets))
            return;

        widgetsContainer.removeAllViews();

        for (Widget widget : page.widgets) {
            if (widget == null)
                continue;

            // Widgets carrying posts or content take this branch even if their style is trending
            // or webview, and then still reach the ad check below.
            if (Utils.exists(widget.Posts) || Utils.exists(widget.Content)) {
                widget.nav = nav;
                if (widget.isBigSlider()) {
                    GalleryLayout gal = new GalleryLayout(MyApp.getSharedContext());
                    gal.loadPosts(widget.Posts);
                    widgetsContainer.addView(gal);
                } else {
                    WidgetViewOld view = new WidgetViewOld(MyApp.ACTIVITY);
                    view.downloadAndLoad(widget, !Utils.exists(widget.getTitle()));
                    // Only a view that downloadAndLoad has not already attached is added here and
                    // becomes lastWidget.
                    if (view.getParent() == null) {
                        widgetsContainer.addView(view);
                        lastWidget = view;
                    }
                }
            } else if (Styles.isEqual(widget.Style, "LyngroTrending")) {
                // Falls back to the app's shared activity when the fragment is detached; the
                // continue skips ad handling for this widget.
                Activity context = getActivity() != null ? getActivity() : MyApp.ACTIVITY;
                String title = Utils.exists(widget.Title) ? widget.Title : getString(R.string.trending);
                RecommendationLayout.addRecommendationLayout(context, tracker, title, nav, widgetsContainer, scrollView);
                continue;
            } else if (Styles.isEqual(widget.Style, "webview")) {
                String siteUrl = "";
                if (widget.ViewOptions != null && Utils.exists(widget.ViewOptions.url))
                    siteUrl = widget.ViewOptions.url;

                if (Utils.exists(siteUrl)) {
                    WebView myWebView = new WebView(getActivity());
                    // Sized to the full display width and height.
                    myWebView.setLayoutParams(new LinearLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight()));

                    myWebView.getSettings().setJavaScriptEnabled(true);
                    myWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            myWebView.loadUrl(url);
                            return true;
                        }
                    });
                    myWebView.setWebChromeClient(new WebChromeClient());
                    myWebView.loadUrl(siteUrl);
                    widgetsContainer.addView(myWebView);
                }
                // A webview widget never reaches ad handling, even when it has no url.
                continue;
            }

            if (widget.Ad != null) {
                // Interstitials are only loaded and kept in interstitialAd; other ad types are
                // inserted inline only for widgets without posts and only the first time their Id
                // is seen.
                if (widget.Ad.getType() == AdsType.INTERSTITIAL)
                    interstitialAd = AdsHelper.loadAdmobInterstitial(getActivity(), widget.Ad);
                else {
                    if (!Utils.exists(widget.Posts) && !isAdLoaded(widget.Id))
                        AdsHelper.handleAd(MyApp.ACTIVITY, widget.Ad, widgetsContainer);
                }
            }
        }

        if (!tracked) {
            String postTypeCode = "";
            // The post type code comes from the first post of the first widget; any missing link
            // leaves it as an empty string.
            if (page.widgets != null && page.widgets.size() > 0 && page.widgets.get(0) != null && page.widgets.get(0).Posts != null
                    && page.widgets.get(0).Posts.size() > 0 && page.widgets.get(0).Posts.get(0).PostType != null)
                postTypeCode = page.widgets.get(0).Posts.get(0).PostType.Code;

            tracked = true;
            AnalyticsHelper.TrackPostsIndex(new AnalyticsSettings("5", postTypeCode), screenName);
        }

        lyngroTrack();
    }

    @Override
    public void onDataReady(Page page) {
        // Results arriving after the fragment has lost its activity, or a null page, are dropped.
        if (getActivity() == null || page == null)
            return;

        this.page = page;
        if (this.page.info != null && Utils.exists(this.page.info.PageTitle))
            BaseMainActivity.setTitle(this.page.info.PageTitle, getActivity());

        new Handler().postDelayed(() -> {
            // Rendering is deferred 200 ms, and isAdded skips it if the fragment was removed
            // meanwhile.
            if (isAdded())
                generateWidgets();
        }, 200);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        // Runs after the 200 ms render so the scroll to the top applies to the new content, then
        // tells the activity the view moved up.
        new Handler().postDelayed(() -> {
            scrollView.smoothScrollTo(0, 0);

            if (getActivity() != null)
                getActivity().sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));
        }, 450);
    }

    public int getHeight() {
        if (scrollView != null)
            height = scrollView.getChildAt(0).getHeight();

        return height;
    }

    private List<String> loadedAds = new ArrayList<>();

    /**
     * Checks and records in one call: the first call for an id returns false and stores it, later
     * calls return true, so each inline ad is added once per fragment instance.
     */
    private boolean isAdLoaded(String adId) {
        for (String id : loadedAds)
            if (id.equals(adId))
                return true;

        loadedAds.add(adId);
        return false;
    }
}
