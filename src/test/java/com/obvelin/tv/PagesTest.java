/*
 * Robolectric tests of pages built from widgets: the home screen's widget styles and More links,
 * paging of rows by scroll and by button, adapters driven directly outside any screen, the webview
 * widget with swipe-to-refresh, and a page the server lacks. Most tests start from openHome or
 * openPage and then wait, because widget content comes from the inherited mock server
 * asynchronously. widget(String) builds Widget models from JSON so that PostsAdapter and
 * SectionsPagerAdapter can be fed without a server. layOut gives a view a fixed size where the
 * test builds views outside any screen.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.google.gson.Gson;
import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.PostsAdapter;
import com.obvelin.tv.adapters.SectionsPagerAdapter;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.models.widget.Design;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.widgets.GalleryLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: pages of widgets (PageFragment, WidgetViewOld, MyApp.loadPage). */
public class PagesTest extends HomeScreens {

    /**
     * Every widget in these tests keeps its posts in the view with id R.id.recycler.
     */
    private static RecyclerView list(View widget) {
        return widget.findViewById(R.id.recycler);
    }

    /** Opens url as a page, as a More link or a term does, and waits for its first widget. */
    private static Activity openPage(Activity from, String url) {
        // loadPage is static and takes no Activity, so the new screen is taken from the activities
        // that from recorded as started. The wait guarantees at least one widget view before
        // callers index the container's children.
        MyApp.loadPage("", url, "list");
        Activity page = next(from).get();
        assertTrue(waitFor(() -> ((ViewGroup) page.findViewById(R.id.widgets_container)).getChildCount() > 0));
        return page;
    }

    /** A widget as the API gives it, from JSON with single quotes. */
    private static Widget widget(String json) {
        // Gson's fromJson reads leniently, which is what lets the test JSON use single quotes.
        return new Gson().fromJson(json, Widget.class);
    }

    private static void layOut(View view, int width, int height) {
        // EXACTLY specs force this width and height whatever the view's layout params are, so a
        // view built by the test gets real dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void homeShowsEachWidgetInItsStyleAndMoreOpensItsList() {
        MainActivity main = openHome();
        ViewGroup widgets = main.findViewById(R.id.widgets_container);

        // The first child is expected to be a GalleryLayout, ahead of the titled widgets found by
        // name below.
        assertTrue(widgets.getChildAt(0) instanceof GalleryLayout);
        View videos = widget(widgets, "Videos");
        assertTrue(texts(videos).contains("Interview with the finance minister"));
        // The adapter's view type is a layout resource id here, so each style is checked by the
        // row layout it inflates and by its layout manager.
        assertEquals(R.layout.item_row, list(videos).getAdapter().getItemViewType(0));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list(videos).getLayoutManager()).getOrientation());
        // scrolled toward its end (right to left), the row loads its next page
        list(videos).scrollBy(-400, 0);
        // An item count of 4 shows that one more page was appended to the row after the scroll.
        assertTrue(waitFor(() -> list(videos).getAdapter().getItemCount() == 4));
        // past its last page, scrolling on asks for nothing more
        list(videos).scrollBy(400, 0);
        // Scrolling back and forth after the last page must not send another page request.
        list(videos).scrollBy(-400, 0);
        // settle gives any request started by these scrolls time to be logged before the log is
        // searched.
        settle(300);
        // A logged request URL containing "/null" would mean a next-page request was built without
        // a next link.
        assertTrue(ShadowLog.getLogsForTag("GetCallbackAltHelper").stream().noneMatch(log -> log.msg.contains("/null")));
        View latest = widget(widgets, "Latest");
        assertEquals(R.layout.item_list, list(latest).getAdapter().getItemViewType(0));
        assertTrue(list(latest).getLayoutManager() instanceof GridLayoutManager);
        View programs = widget(widgets, "Programs");
        assertEquals(R.layout.item_list_big, list(programs).getAdapter().getItemViewType(0));
        assertTrue(list(programs).getLayoutManager() instanceof CarouselLayoutManager);
        assertEquals(R.layout.item_grid, list(widget(widgets, "Listen and read")).getAdapter().getItemViewType(0));

        // The More link starts an activity whose "url" extra names the widget's list.
        // peekNextStartedActivity leaves the intent in place, so next(main) can still launch it.
        videos.findViewById(R.id.title_more).performClick();
        Intent more = shadowOf(main).peekNextStartedActivity();
        assertEquals("posts/videos", more.getStringExtra("url"));
        Activity page = next(main).get();
        // The wait is for a post of the list page. The line after it checks that the post from the
        // home row is there too.
        assertTrue(waitFor(() -> find(page.findViewById(R.id.widgets_container), "Budget in two minutes") != null));
        assertTrue(texts(page.findViewById(R.id.widgets_container)).contains("Interview with the finance minister"));
    }

    @Test
    public void aRowLaidOutLeftToRightLoadsItsNextPageScrolledToItsEnd() {
        returningUserStart();
        // the deep-link screen shows a page left to right
        Activity link = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streamco.example/videos"))
                .setClass(RuntimeEnvironment.getApplication(), DynamicLinkActivity.class)).get();
        assertTrue(waitFor(() -> find(link.findViewById(R.id.frame_layout), "Latest videos") != null));
        RecyclerView videos = list(widget(link.findViewById(R.id.widgets_container), "Latest videos"));
        // Here a positive dx reaches the end of the row, the opposite direction from the home
        // row's scroll, and it must still append a page to reach 4 items.
        videos.scrollBy(400, 0);
        assertTrue(waitFor(() -> videos.getAdapter().getItemCount() == 4));
    }

    @Test
    public void loadMoreByButtonAndByScrollAppendsThePagesUntilTheLast() throws Exception {
        MainActivity main = openHome();
        View latest = widget(main.findViewById(R.id.widgets_container), "Latest");
        View button = latest.findViewById(R.id.load_more_button);
        // 15 posts in pages of 4, and the first page's native ad slot before its second post
        for (int pages = 1; button.getVisibility() == View.VISIBLE; pages++) {
            button.performClick();
            // The row starts with 5 items (4 posts plus the ad slot) and each click adds 4, capped
            // at 16 (15 posts plus one slot). Click 1 expects 9, click 2 expects 13 and click 3
            // expects min(17, 16) = 16. The button is then GONE and the loop ends.
            int expected = Math.min(5 + pages * 4, 16);
            assertTrue(waitFor(() -> list(latest).getAdapter().getItemCount() == expected));
        }
        assertEquals(16, list(latest).getAdapter().getItemCount());
        assertEquals(View.GONE, button.getVisibility());

        // size=8 requests pages of 8, so the first page shows 8 items and one scroll-triggered
        // load brings the total to all 15 posts.
        Activity page = openPage(main, "posts?size=8");
        View all = ((ViewGroup) page.findViewById(R.id.widgets_container)).getChildAt(0);
        assertEquals(8, list(all).getAdapter().getItemCount());
        NestedScrollView scroll = page.findViewById(R.id.main_nested_scroll_view);
        // Scrolling the page's NestedScrollView to its content height reaches the bottom. This
        // time the page's own scroll, not the list's, is what must start the next load.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        frameAfterScroll(scroll);
        assertTrue(waitFor(() -> list(all).getAdapter().getItemCount() == 15));
        assertEquals(View.GONE, all.findViewById(R.id.load_more_button).getVisibility());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewPostAndAdSlotsKeepRowsOfTheirOwn() {
        MainActivity main = openHome();
        RecyclerView parent = list(widget(main.findViewById(R.id.widgets_container), "Latest"));
        // a row of each style is bound to a post, then to the next post of its style, as a scrolled list does
        PostsAdapter rows = new PostsAdapter(main, new Design("list_tiny,list"), widget("{'Posts': ["
                + "{'Title': 'Flood warning', 'Terms': [{'Code': 'urgent', 'Name': 'Urgent'}]},"
                + "{'Title': 'Town fair', 'Metas': [{'Key': 'location', 'Value': 'Harbour'}]}, {'Title': 'Weather'},"
                + "{'Title': 'Vote count', 'Summary': 'Counting goes on.', 'PostType': {'Code': 'news', 'Name': 'News'},"
                + " 'Terms': [{'Code': 'politics', 'Name': 'Politics', 'IsMain': true}]}]}"));
        // The Design "list_tiny,list" alternates styles, so positions 0 and 1 have different view
        // types, and each holder is created for one of them.
        MiniPostViewHolder tiny = rows.createViewHolder(parent, rows.getItemViewType(0));
        MiniPostViewHolder row = rows.createViewHolder(parent, rows.getItemViewType(1));
        // Even positions go to tiny and odd ones to row, so each holder is bound twice. The
        // asserts check that the second bind clears what the first set: the urgent term of post 0
        // and the location meta of post 1.
        for (int i = 0; i < 4; i++)
            rows.bindViewHolder(i % 2 == 0 ? tiny : row, i);
        assertEquals(View.GONE, tiny.urgent.getVisibility());
        // The first three texts of the reused row come from post 3: its title, its summary and its
        // main term.
        assertEquals(Arrays.asList("Vote count", "Counting goes on.", "Politics"), texts(row.itemView).subList(0, 3));
        assertFalse(texts(row.itemView).contains("Harbour"));

        // a schedule row that showed the item on now, bound to one that is not
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        // The time window runs from an hour before now to an hour after, so the first post counts
        // as current. The copy gets a new title and an empty dow value, and the second bind
        // expects it to show as not current.
        String now = "{'Title': 'On now', 'Metas': [{'Key': 'dow', 'Value': '1234567'}, {'Key': 'starttime', 'Value': '"
                + hours.format(System.currentTimeMillis() - 3600000) + "'}, {'Key': 'endtime', 'Value': '"
                + hours.format(System.currentTimeMillis() + 3600000) + "'}]}";
        PostsAdapter schedule = new PostsAdapter(main, new Design("schedule"), widget("{'Posts': [" + now + ", "
                + now.replace("On now", "Later").replace("1234567", "") + "]}"));
        schedule.setIsSchedule(true);
        MiniPostViewHolder item = schedule.createViewHolder(parent, schedule.getItemViewType(0));
        // The title's default colour is saved before any bind, so the later rebind can be checked
        // to restore it.
        int textColor = item.title.getCurrentTextColor();
        schedule.bindViewHolder(item, 0);
        // The current item's title takes the toolbar_title colour.
        assertEquals(main.getResources().getColor(R.color.toolbar_title), item.title.getCurrentTextColor());
        schedule.bindViewHolder(item, 1);
        assertEquals(textColor, item.title.getCurrentTextColor());
        // After the rebind, the row's background is not a ColorDrawable.
        assertFalse(item.mainLayout.getBackground() instanceof ColorDrawable);

        // frequency 2 puts an ad slot between each two posts, and 1 as well
        String five = "{'Ad': {'AdType': 'native', 'AdId': '/6499/example/native', 'Frequency': 2},"
                + " 'Posts': [{'Title': 'One'}, {'Title': 'Two'}, {'Title': 'Three'}, {'Title': 'Four'}, {'Title': 'Five'}]}";
        // Five posts with a slot between each pair give 5 + 4 = 9 items, and frequency 1 yields
        // the same count.
        assertEquals(9, new PostsAdapter(main, new Design("list"), widget(five.replace("2}", "1}"))).getItemCount());
        PostsAdapter ads = new PostsAdapter(main, new Design("list"), widget(five));
        assertEquals(9, ads.getItemCount());
        // a row that showed a post, scrolled off, goes to the list's pool; an ad slot takes a row of its view type
        // from the pool, or a new one
        MiniPostViewHolder shown = ads.createViewHolder(parent, ads.getItemViewType(0));
        ads.bindViewHolder(shown, 0);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.putRecycledView(shown);
        // A pool returns a holder only for a matching view type. The slot reuses the post's row
        // only if both positions share a type; otherwise a new holder is created.
        RecyclerView.ViewHolder pooled = pool.getRecycledView(ads.getItemViewType(1));
        MiniPostViewHolder slot = pooled != null ? (MiniPostViewHolder) pooled : ads.createViewHolder(parent, ads.getItemViewType(1));
        ads.bindViewHolder(slot, 1);
        // Whichever holder it got, the bound slot shows no text and has no click listener on its
        // parent layout.
        assertTrue(texts(slot.itemView).isEmpty() && !slot.parentLayout.hasOnClickListeners());
    }

    @Test
    public void tabsOfWidgetsShowEachWidgetOnItsPageWithOrWithoutPosts() {
        MainActivity main = openHome();
        // A generated id gives the pager a view id, which the adapter's fragment manager needs in
        // order to place page fragments. setContentView attaches the pager to the activity's
        // window.
        ViewPager pager = new ViewPager(main);
        pager.setId(View.generateViewId());
        main.setContentView(pager);
        List<Widget> widgets = new ArrayList<>(Arrays.asList(widget("{'Style': 'list', 'Title': 'Fair', 'Posts': [{'Title': 'Town fair'}]}"),
                widget("{'Style': 'webview', 'Title': 'Site', 'ViewOptions': {'url': 'https://www.example.com/live'}}")));
        pager.setAdapter(new SectionsPagerAdapter(main.getSupportFragmentManager(), widgets));
        // A size of 360 by 640 lets the pager create its pages even though the activity never
        // measures it.
        layOut(pager, 360, 640);
        // both pages come up, the first (the last widget given) a site, the second the post
        assertTrue(waitFor(() -> pager.getChildCount() == 2 && find(pager, "Town fair") != null));
    }

    @Test
    public void webViewWidgetLoadsItsSiteAndSwipeReloadsThePage() throws Exception {
        // pages/live is expected to hold two widgets, the second of them a WebView.
        Activity page = openPage(openHome(), "pages/live");
        ViewGroup widgets = page.findViewById(R.id.widgets_container);
        assertTrue(waitFor(() -> widgets.getChildCount() == 2));
        WebView web = (WebView) widgets.getChildAt(1);
        assertEquals("https://www.example.com/live", shadowOf(web).getLastLoadedUrl());

        SwipeRefreshLayout swipe = page.findViewById(R.id.activity_main_swipe_refresh_layout);
        View before = widgets.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One down event, twenty moves of 40 px each (800 px in all) and an up at y 900 form a
        // drag long enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        frameEndingSpinner(swipe);
        // The reload must replace both views, giving a new first widget and a new WebView.
        assertTrue(waitFor(() -> widgets.getChildCount() == 2 && widgets.getChildAt(0) != before));
        assertNotSame(web, widgets.getChildAt(1));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aPageTheServerDoesNotHaveStopsTheSpinnerAndShowsNothing() {
        MainActivity main = openHome();
        // The server does not serve pages/gone, but loadPage still starts an activity, which
        // next(main) takes.
        MyApp.loadPage("", "pages/gone", "");
        Activity page = next(main).get();
        View progress = page.findViewById(R.id.progress_bar);
        // The hidden progress bar shows that the failed load has ended. settle then waits longer,
        // so any late widget would appear before the count is checked.
        assertTrue(waitFor(() -> progress.getVisibility() != View.VISIBLE));
        settle(500);
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.widgets_container)).getChildCount());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
    }
}
