/*
 * Shows the posts passed under "subposts" in the arguments as a vertical list whose RecyclerView
 * is itself the fragment's root view; onCreateView inflates it and setupRecycler attaches the
 * adapter.
 */
package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SubPostAdapter;
import com.obvelin.tv.models.post.Post;

import java.util.ArrayList;
import java.util.List;

public class SubPostsFragment extends Fragment {
    public List<Post> subPosts = new ArrayList<>();
    protected SubPostAdapter adapter;
    RecyclerView subPostsRecycler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subPostsRecycler = (RecyclerView) inflater.inflate(R.layout.fragment_subposts, container, false);
        setupRecycler();
        return subPostsRecycler;
    }

    public void setupRecycler(){
        Bundle args = getArguments();
        // Without arguments the recycler stays without an adapter or layout manager and subPosts
        // stays an empty list.
        if (args == null)
            return;

        subPosts = (List<Post>) args.getSerializable("subposts");
        adapter = new SubPostAdapter(subPosts, R.layout.sub_post_item, getActivity(), false);
        subPostsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Whether the list scrolls on its own or within a scrolling parent is taken from a boolean
        // resource, so it can differ per configuration.
        subPostsRecycler.setNestedScrollingEnabled(getContext().getResources().getBoolean(R.bool.enable_subpost_nested_scrolling));
        subPostsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
