package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PlaylistAdapter;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a stream, or a playlist of posts, in a VideoView. A playlist is listed below the video
 * (PlaylistAdapter); a tap on a row comes back as the "com.obvelin.PLAY_ITEM" broadcast with the
 * row's media, and the next row plays when one ends. More posts come from the loadMore link:
 * first when the list is empty, then whenever the list is scrolled near its end.
 */
public class OctividPlayer extends AppCompatActivity {

    private VideoView videoView;
    private TextView title;
    private ProgressBar progressBar;
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;

    private PlaylistAdapter adapter;
    private List<Post> posts = new ArrayList<>();
    private String loadMore;
    private boolean isLoading = false;

    public static Intent createSingleMediaIntent(Activity activity, Media media) {
        return new Intent(activity, OctividPlayer.class).putExtra("media", media);
    }

    /**
     * The list may be null: the posts then come from the loadMore link.
     */
    public static Intent createPlaylistIntent(Activity activity, List<Post> posts, int index, String loadMore) {
        return new Intent(activity, OctividPlayer.class)
                .putExtra("posts", (Serializable) posts)
                .putExtra("index", index)
                .putExtra("loadMore", loadMore)
                .putExtra("isPlaylist", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octivid_player);

        videoView = findViewById(R.id.video_view);
        title = findViewById(R.id.video_title);
        progressBar = findViewById(R.id.progress_bar);
        recycler = findViewById(R.id.recycler);

        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> playNext());
        videoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return true;
        });

        if (!getIntent().getBooleanExtra("isPlaylist", false)) {
            recycler.setVisibility(View.GONE);
            play((Media) getIntent().getSerializableExtra("media"));
            return;
        }

        loadMore = getIntent().getStringExtra("loadMore");
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && Utils.exists(loadMore) && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + 2)
                    listener.getData(loadMore);
            }
        });

        List<Post> given = (List<Post>) getIntent().getSerializableExtra("posts");
        int index = getIntent().getIntExtra("index", 0);
        Media selected = Utils.exists(given) && index < given.size() ? given.get(index).getMainMedia() : null;
        addPosts(given);

        if (adapter == null) {
            if (Utils.exists(loadMore))
                listener.getData(loadMore);
            return;
        }
        // The adapter keeps only playable media, so the tapped post is looked up among them.
        playAt(Math.max(adapter.DATASET.indexOf(selected), 0));
    }

    /**
     * Posts without main media are left out, as the playlist needs one per row. The adapter is
     * built again over the whole list, keeping the playing row.
     */
    private void addPosts(List<Post> newPosts) {
        if (!Utils.exists(newPosts))
            return;
        for (Post post : newPosts)
            if (post.getMainMedia() != null)
                posts.add(post);
        if (!Utils.exists(posts))
            return;

        adapter = new PlaylistAdapter(posts, this);
        recycler.setAdapter(adapter);
        recycler.scrollToPosition(PlaylistAdapter.CURRENT_PLAYLIST_ITEM);
    }

    private void play(Media media) {
        if (media == null)
            return;
        title.setText(Utils.exists(media.Title) ? media.Title : media.Caption);
        // The stream url, else the media url, else the Octivid url.
        videoView.setVideoURI(Uri.parse(Utils.exists(media.getMediaURL()) ? media.getMediaURL() : media.Octivid));
        videoView.start();
    }

    /**
     * Plays a row directly; used before the PLAY_ITEM receiver is registered in onResume.
     */
    private void playAt(int position) {
        if (position >= adapter.DATASET.size())
            return;
        PlaylistAdapter.CURRENT_PLAYLIST_ITEM = position;
        adapter.notifyDataSetChanged();
        play(adapter.DATASET.get(position));
    }

    private void playNext() {
        if (adapter != null)
            adapter.playItem(PlaylistAdapter.CURRENT_PLAYLIST_ITEM + 1, this);
    }

    private RequestListener<Page> listener = new RequestListener<Page>() {
        @Override
        public void onDataReady(Page page) {
            if (page == null || !Utils.exists(page.widgets))
                return;
            // The next-page link is taken from the first widget.
            loadMore = page.widgets.get(0).LoadMoreLink;
            List<Post> newPosts = new ArrayList<>();
            for (Widget widget : page.widgets)
                if (Utils.exists(widget.Posts))
                    newPosts.addAll(widget.Posts);

            boolean firstPage = adapter == null;
            addPosts(newPosts);
            if (firstPage && adapter != null)
                playAt(0);
        }

        @Override
        public void onDataReady(List<Page> data, boolean isCached) {
        }

        @Override
        public void setProgressVisibility(int visibility) {
            isLoading = visibility == View.VISIBLE;
            progressBar.setVisibility(visibility);
        }

        @Override
        public void onResultEmpty() {
        }

        @Override
        public void onNoNewData() {
        }

        @Override
        public void getData(String link) {
            ApiHelper.LoadPage(ApiHelper.getAPIUrl(link), "octivid", this, new TypeToken<Page>() {
            }.getType());
        }
    };

    /**
     * PlaylistAdapter sends the media of the chosen row, after making it the current item. A
     * single stream, with no playlist, ignores it.
     */
    private BroadcastReceiver playItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null)
                return;
            play((Media) intent.getSerializableExtra("media"));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, playItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(playItemReceiver);
    }
}
