/*
 * Builds the trending widget. It asks the tracker for up to ten trending ids, requests each id's
 * post page through ApiHelper, and renders the posts that have arrived so far as one list widget.
 * An empty layout is added to the container at once, so the widget keeps its place among its
 * siblings. Each successful response rebuilds that layout's content. Posts are stored in an array
 * indexed by trending rank, so they show in rank order whatever order the responses arrive in.
 */
package com.obvelin.tv.widgets.recommendation;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.google.gson.reflect.TypeToken;
import com.lyngro.android.sdk.LyngroTracker;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.Styles;
import com.obvelin.tv.widgets.WidgetViewOld;

import java.util.ArrayList;
import java.util.List;

/**
 * The trending widget: the pages the tracker counts as most viewed, each loaded as post details,
 * shown as a list under the given title.
 */
public class RecommendationLayout {

    private static final int TRENDING_COUNT = 10;

    /**
     * Adds the widget's place to the container at once; the list fills it as the posts arrive, in
     * trending order. Ids whose details hold no post are left out.
     */
    public static void addRecommendationLayout(Activity activity, LyngroTracker tracker, String title, String navPath,
                                               LinearLayout container, NestedScrollView scrollView) {
        // A missing tracker or an empty trending list adds nothing to the container, not even the
        // empty layout.
        if (tracker == null)
            return;

        List<String> ids = tracker.getTrending(TRENDING_COUNT);
        if (!Utils.exists(ids))
            return;

        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        container.addView(layout);

        // There is one slot per id; a slot stays null until its page brings a post, and show skips
        // null slots.
        final Post[] found = new Post[ids.size()];

        for (int i = 0; i < ids.size(); i++) {
            // The anonymous listener needs a final value, so the loop index is copied here.
            final int slot = i;
            // Every id gets its own request, so ten trending ids mean ten page loads.
            ApiHelper.LoadPage(ApiHelper.getAPIUrl("posts/" + ids.get(i)), "trending" + ids.get(i), new RequestListener<Page>() {
                @Override
                public void onDataReady(Page page) {
                    // A null page, or one without widgets, leaves its slot empty and triggers no
                    // re-render.
                    if (page == null || !Utils.exists(page.widgets))
                        return;
                    // The post is the first one of the details widget, as on the details screen.
                    for (Widget w : page.widgets)
                        if (Utils.exists(w.Style) && w.Style.toLowerCase().contains(Styles.DETAILS) && Utils.exists(w.Posts)) {
                            found[slot] = w.Posts.get(0);
                            // Every arriving post rebuilds the whole list, so ten posts build the
                            // widget ten times, and the last build holds all of them.
                            show(activity, layout, title, navPath, found);
                            return;
                        }
                }

                @Override
                public void onDataReady(List<Page> data, boolean isCached) {
                }

                @Override
                public void setProgressVisibility(int visibility) {
                }

                @Override
                public void onResultEmpty() {
                }

                @Override
                public void onNoNewData() {
                }

                @Override
                public void getData(String param) {
                }
            }, new TypeToken<Page>() {
            }.getType());
        }
    }

    private static void show(Activity activity, LinearLayout layout, String title, String navPath, Post[] found) {
        // The widget is put together locally in list style with default view options, carrying the
        // title and nav path passed in, and holds only the posts found so far.
        Widget widget = new Widget();
        widget.Title = title;
        widget.Style = Styles.LIST;
        widget.nav = navPath;
        widget.ViewOptions = new ViewOptions();
        widget.Posts = new ArrayList<>();
        for (Post post : found)
            if (post != null)
                widget.Posts.add(post);

        // Clearing first makes each render replace the previous list instead of stacking a new one
        // under it.
        layout.removeAllViews();
        WidgetViewOld view = new WidgetViewOld(activity);
        view.downloadAndLoad(widget, false);
        layout.addView(view);
    }
}
