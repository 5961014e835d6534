/*
 * Widget section that shows a widget's posts in one of several layouts, with an optional header
 * and paging through further pages from an API. downloadAndLoad drives setup in a fixed order:
 * build the Design from the widget's style, inflate the layout and find its child views, fill the
 * header, attach the adapter with the first posts, choose the layout manager, then wire the
 * load-more button. Later pages arrive through loadMoreListener, which appends the first widget of
 * each fetched Page to the adapter and replaces LoadMoreLink with that page's link. isLoading,
 * loadMoreVisible and LoadMoreLink are the state that scrolling, the button and responses share.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.gson.reflect.TypeToken;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PostsAdapter;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.snap.GravitySnapHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Design;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WidgetViewOld extends RelativeLayout {


    /**
     * Filled only by manageAdapter from the widget's own post or posts; its size decides whether
     * the load-more button can show.
     */
    List<Post> posts = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    Design design;
    Widget widget;
    View loadMoreButton, progressBar, titleMore;
    ViewGroup header;
    TextViewWithFont title;
    /**
     * loadMoreVisible gates the button and loadMore; isLoading is true while the progress bar is
     * visible and blocks scroll-triggered requests.
     */
    boolean loadMoreVisible = false, isLoading = false;
    Context context;
    PostsAdapter adapter;
    /**
     * Derived from the first LoadMoreLink; every request made through loadMoreListener reuses it,
     * including the lazy MoreLink load.
     */
    private String cacheKey = "";

    public WidgetViewOld(Context context) {
        super(context);
        this.context = context;
    }

    public WidgetViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WidgetViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /*
     * Downloads data and initializes all details of the widget
     * */
    public void downloadAndLoad(Widget widget, boolean hideHeader) {

        // Order matters: initializeView must find the child views before the manage methods use
        // them, and manageAdapter fills posts before manageRecyclerView reads their count.
        this.widget = widget;

        cacheKey = ApiHelper.generateKey(this.widget.LoadMoreLink);

        // The style is lowercased, or empty when absent, and paired with the post count to pick
        // the layout type and column count.
        design = new Design(Utils.exists(this.widget.Style) ? this.widget.Style.toLowerCase() : "", widget.postCount());
        initializeView(); // first initialize the layout and associated controls

        // The header is hidden when asked, or when the widget has neither posts nor terms.
        manageHeader(hideHeader || (!Utils.exists(this.widget.Posts) && !Utils.exists(this.widget.Terms)));
        manageAdapter(); // prepared the adapter for posts
        manageRecyclerView(); // manage children layout, view positions, orientations, etc
        manageLoadMore(); // enable load more
    }

    /*
     * Method inflates the view and initializes all of its controls
     * */
    private void initializeView() {

        // Sliders get their own layout with a page indicator; the other layouts pick a dark or
        // light variant from the widget.
        boolean isSlider = design.layoutType == LayoutType.HorizontalCarousel || design.layoutType == LayoutType.SliderBig;
        boolean isDark = widget.isDark();

        inflate(context, isSlider ? R.layout.widget_content_slider : (isDark ? R.layout.widget_content_dark : R.layout.widget_content), this);


        // itembackground must be a color string Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (widget.ViewOptions != null && Utils.exists(widget.ViewOptions.itembackground))
            this.setBackgroundColor(Color.parseColor(widget.ViewOptions.itembackground));

        recyclerView = findViewById(R.id.recycler);

        if (isSlider) {
            this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            View pager = findViewById(R.id.page_indicator);
            if (pager != null) {
                pager.setVisibility(View.VISIBLE);
                // Either indicator type is bound to the recycler so it follows the scroll
                // position.
                if (pager instanceof IndefinitePagerIndicator)
                    ((IndefinitePagerIndicator) pager).attachToRecyclerView(recyclerView);

                else if (pager instanceof RecyclerViewIndicator) {
                    ((RecyclerViewIndicator) pager).setRecyclerView(recyclerView);
                    ((RecyclerViewIndicator) pager).forceUpdateItemCount();
                }
            }

        }

        progressBar = findViewById(R.id.progress_bar);
        loadMoreButton = findViewById(R.id.load_more_button);
        title = findViewById(R.id.title);
        titleMore = findViewById(R.id.title_more);
        header = findViewById(R.id.header);
    }

    /*
     * Responsible for maintaining header view
     * */
    private void manageHeader(boolean hideHeader) {

        if (hideHeader) {
            if (header != null)
                header.setVisibility(GONE);
        } else {
            if (header != null) {
                header.setVisibility(VISIBLE);
                // The header is stretched to the width from Utils.getWidth rather than the width
                // set in its layout.
                ViewGroup.LayoutParams params = header.getLayoutParams();
                params.width = Utils.getWidth();
                header.setLayoutParams(params);
            }

            if (Utils.exists(widget.getTitle())) {
                if (findViewById(R.id.title_underline) != null)
                    findViewById(R.id.title_underline).setVisibility(View.VISIBLE);

                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(widget.getTitle());
                    // The title's background copies the item background only when the resource
                    // flag enables it.
                    if (widget.ViewOptions != null && Utils.exists(widget.ViewOptions.itembackground) && MyApp.ACTIVITY.getResources().getBoolean(R.bool.widget_title_bg_follows_bg_color))
                        title.setBackgroundColor(Color.parseColor(widget.ViewOptions.itembackground));
                }
            }

            if (titleMore != null) {
                if (Utils.exists(widget.MoreLink)) {

                    titleMore.setVisibility(View.VISIBLE);
                    // One listener serves both the more link and the title. Example: MoreLink
                    // "news" opens "posts/news", while "/posts/news" is passed on unchanged.
                    View.OnClickListener listener = v -> {

                        // prefix "posts/" only when the link doesn't already start with it
                        String link = (widget.MoreLink.matches("^(posts/|/posts/).*") ? "" : "posts/") + widget.MoreLink;
                        MyApp.loadPage(Utils.exists(widget.MoreLinkPageTitle) ? widget.MoreLinkPageTitle : "", link, Utils.exists(widget.Style) ? widget.Style.toLowerCase() : "");

                    };

                    titleMore.setOnClickListener(listener);
                    if (title != null)
                        title.setOnClickListener(listener);
                } else {
                    titleMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
     * Manages the recycler view behavior and appearance
     * */
    private void manageRecyclerView() {

        /*
         * Activate load more
         * */
        loadMoreVisible = Utils.exists(posts) && posts.size() > 1;

        // loadMoreVisible was just set from posts: a single widget.Post gives false, two or more
        // posts give true; horizontal layouts reset it to false below.
        int snapPosition;

        // Each branch picks a layout manager and a snap gravity; vertical grids and lists turn off
        // nested scrolling, so they do not scroll on their own inside a scrolling parent.
        if (design.isGrid()) {
            layoutManager = new GridLayoutManager(context, design.numColumns);
            recyclerView.setNestedScrollingEnabled(false);
            snapPosition = Gravity.TOP;
        } else if (design.layoutType == LayoutType.Staggered) {
            layoutManager = new StaggeredGridLayoutManager(design.numColumns, StaggeredGridLayoutManager.VERTICAL);
            snapPosition = Gravity.TOP;
        } else if (design.layoutType == LayoutType.VerticalList) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setNestedScrollingEnabled(false);
            snapPosition = Gravity.TOP;
        } else if (design.layoutType == LayoutType.HorizontalList || design.layoutType == LayoutType.SliderBig) {
            // Horizontal lists load further pages by scrolling instead of the button.
            loadMoreVisible = false;
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            snapPosition = Gravity.START;
            recyclerView.setScrollbarFadingEnabled(true);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // threshold is how close to the end a request starts. Example: 10 items with the
                // first visible at position 6 gives 4 + 6 >= 10, so the next page is requested.
                int totalItemCount, pastVisibleItems, threshold = 4;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only scroll steps toward the end are checked: negative dx when the list runs
                    // right to left, positive otherwise.
                    if (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? dx < 0 : dx > 0) {
                        totalItemCount = layoutManager.getItemCount();
                        pastVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // isLoading follows the progress bar, so no new request starts while one
                        // is shown, nor once no next page is left.
                        if (!isLoading && Utils.exists(widget.LoadMoreLink) && (threshold + pastVisibleItems >= totalItemCount)) {
                            // Each response replaces LoadMoreLink, so repeated scrolling moves
                            // page by page until the link is empty.
                            loadMoreListener.getData(widget.LoadMoreLink);
                        }
                    }
                }
            });
        } else if (design.layoutType == LayoutType.HorizontalCarousel) {
            // The carousel shows at most two items, with a zoom listener applied after each layout
            // and a center scroll listener added.
            layoutManager = new CarouselLayoutManager(LinearLayoutManager.HORIZONTAL);
            ((CarouselLayoutManager) layoutManager).setPostLayoutListener(new CarouselZoomPostLayoutListener());
            ((CarouselLayoutManager) layoutManager).setMaxVisibleItems(2);
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new CenterScrollListener());
            snapPosition = Gravity.TOP;
        } else if (design.layoutType == LayoutType.VerticalCarousel) {
            layoutManager = new CenterZoomLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            snapPosition = Gravity.TOP;
        } else
            snapPosition = Gravity.TOP;

        layoutManager.isAutoMeasureEnabled();

        recyclerView.setLayoutManager(layoutManager);
        // Items snap to the chosen gravity: start for horizontal lists and big sliders, top for
        // the others.
        new GravitySnapHelper(snapPosition).attachToRecyclerView(recyclerView); // snapping mechanism
    }

    /*
     * Responsible for load more operation
     * */
    private void manageLoadMore() {

        // The button is changed only when load-more is active; otherwise it keeps the visibility
        // set by the inflated layout.
        if (loadMoreVisible && loadMoreButton != null) {
            if (Utils.exists(widget.LoadMoreLink)) {
                loadMoreButton.setVisibility(VISIBLE);
                loadMoreButton.setOnClickListener(view -> loadMore());
            } else
                loadMoreButton.setVisibility(GONE);
        }

    }

    /*
     * Initiates the load more
     * */
    public void loadMore() {

        // INVISIBLE rather than GONE keeps the button's space until the response decides whether
        // another page exists.
        if (loadMoreVisible) {
            loadMoreListener.getData(widget.LoadMoreLink);
            if (loadMoreButton != null)
                loadMoreButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passed to ApiHelper.LoadPage as its own listener in getData; the button, the horizontal
     * scroll listener and the initial MoreLink load all request through it.
     */
    RequestListener loadMoreListener = new RequestListener<Page>() {

        @Override
        public void onNoNewData() {
        }

        @Override
        public void onDataReady(List<Page> newData, boolean isFromCache) {

        }

        @Override
        public void onDataReady(Page newData) {

            // Only the first widget of the fetched page is read: its posts are appended and its
            // LoadMoreLink becomes the next request's link, so an empty link ends paging.
            if (newData != null && newData.widgets != null) {

                if (Utils.exists(newData.widgets.get(0).Posts)) {

                    adapter.appendPosts(newData.widgets.get(0));
                    widget.LoadMoreLink = newData.widgets.get(0).LoadMoreLink;
                    adapter.notifyDataSetChanged();

                    if (loadMoreButton != null) {
                        // The button comes back only when a further page exists and load-more was
                        // enabled for this widget.
                        if (Utils.exists(newData.widgets.get(0).LoadMoreLink) && loadMoreVisible)
                            loadMoreButton.setVisibility(VISIBLE);
                        else
                            loadMoreButton.setVisibility(GONE);
                    }
                }
            }
        }

        @Override
        public void onResultEmpty() {
            loadMoreButton.setVisibility(GONE);
        }

        @Override
        public void getData(String parameters) {
            // The parameters become a full API URL, and the Gson TypeToken makes the response
            // parse as a Page.
            ApiHelper.LoadPage(ApiHelper.getAPIUrl(parameters), cacheKey, this, new TypeToken<Page>() {
            }.getType());
        }

        @Override
        public void setProgressVisibility(int visibility) {
            if (progressBar != null)
                progressBar.setVisibility(visibility);

            // True only while the progress bar is VISIBLE, which the scroll listener checks before
            // it requests a page.
            isLoading = (visibility == VISIBLE);
        }
    };
    private int page = 0;


    /*
     * Adapter used for displaying posts
     * */
    private void manageAdapter() {

        adapter = new PostsAdapter(context, design, widget);
        if (design.isSchedule)
            adapter.setIsSchedule(true);

        recyclerView.setAdapter(adapter); // set the adapter

        // The first posts come from the single Post, then from the Posts list. With neither,
        // MoreLink is fetched and its posts arrive through onDataReady, and with no link the whole
        // widget is hidden.
        if (widget.Post != null) {
            posts.add(widget.Post);
            adapter.notifyDataSetChanged();
        } else if (widget.Posts != null) {

            posts.addAll(widget.Posts);
            adapter.notifyDataSetChanged();
        } else if (Utils.exists(widget.MoreLink)) {
            loadMoreListener.getData(widget.MoreLink); // lazy loading posts
        } else
            setVisibility(GONE);

    }
}
