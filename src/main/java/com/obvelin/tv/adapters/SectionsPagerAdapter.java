/*
 * Supplies a pager with one fragment per widget, in reverse of the given order, each titled by its
 * widget. A widget whose style contains "details" and that has posts opens its first post's sub
 * posts, led by a summary built from that post. Any other widget opens a PageFragment that loads
 * only that widget.
 */
package com.obvelin.tv.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public List<Widget> widgets;
    public SectionsPagerAdapter(FragmentManager fm, List<Widget> widgets) {
        super(fm);
        this.widgets = widgets;

        // Reverses the caller's list in place, so the caller sees the new order too: [A, B, C]
        // becomes [C, B, A] and page 0 shows C.
        Collections.reverse(widgets);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when there are no widgets. A widget without posts gets a page of its own.
        if(Utils.exists(widgets))
        {
            Widget w = widgets.get(position);
            Fragment fragment;
            Bundle bundle = new Bundle();
            // The style check ignores case and matches anywhere in the string, so "PostDetails"
            // qualifies.
            if(w.Style.toLowerCase().contains("details") && Utils.exists(w.Posts))
            {
                Post post = w.Posts.get(0);
                Post summaryPost = new Post();

                // The summary has an empty title, the first post's Summary as both its content and
                // its summary, and the post's gallery as its medias.
                summaryPost.Title = "";
                summaryPost.Content = post.Summary;
                summaryPost.Summary = post.Summary;
                summaryPost.Medias = post.getGallery();
                if (!Utils.exists(post.SubPosts)) post.SubPosts = new ArrayList<>();
                // Inserted at the front of the post's own list, so it is shown first and the post
                // keeps the added entry.
                post.SubPosts.add(0, summaryPost);
                // The cast needs the list's class to be Serializable, as ArrayList is.
                bundle.putSerializable("subposts", (Serializable) post.SubPosts);

                fragment = new SubPostsFragment();
                fragment.setArguments(bundle);
            }
            else {
                fragment = new PageFragment();
                bundle.putSerializable("widgets", new ArrayList<>(Collections.singletonList(w)));
                // Passes the single widget, as the page's list of widgets, and asks the page to load
                // it immediately, with an empty referral.
                bundle.putBoolean("load_initial_widgets", true);
                bundle.putString("referral", "");
                fragment.setArguments(bundle);
            }
            return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        if(!Utils.exists(widgets))
            return 0;
        return widgets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(!Utils.exists(widgets))
            return "";
        return widgets.get(position).getTitle();
    }
}
