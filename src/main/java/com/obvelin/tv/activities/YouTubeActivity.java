/*
 * Plays a list of videos one at a time beside a scrolling playlist. Items with a YouTube id play
 * in the YouTube player, and items with only a url open in a WebView. The list comes from the
 * launching intent, or, when that holds none, from pages fetched through the loadMore link;
 * scrolling near the end appends the next page to the same list. The player initializes
 * asynchronously, and its success callback starts playback at index; each ended video advances
 * index and plays the next one. While the activity is resumed, PLAY_ITEM broadcasts jump to a
 * chosen item, and orientation changes resize the video container and show or hide the views
 * around it.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.YouTubePlaylistAdapter;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YouTubeActivity extends YouTubeBaseActivity {

    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer player;
    private RecyclerView recycler;

    private YouTubePlaylistAdapter adapter;

    /**
     * Link for the next page; it is taken from the intent, then replaced by the first widget's
     * LoadMoreLink on every fetched page.
     */
    private String loadMore;

    /**
     * Counts initializations started from playVideos while the player is still null; after four of
     * them the activity shows a message and finishes.
     */
    private int retries = 0;
    /**
     * Position in videos of the current item, mirrored to the adapter through
     * CURRENT_PLAYLIST_ITEM.
     */
    private int index = 0;
    private List<YouTubeItem> videos = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;

    private ProgressBar progressBar;
    /**
     * Stays true for two seconds after a back press, and a second press within that window leaves
     * the activity.
     */
    private boolean backDoubleClicked = false;

    private WebView webView;
    private View videoContainer, fullscreen;
    private TextView title;
    private ImageView artist;

    /**
     * Set to landscape on devices whose isTV resource is true. It decides whether fullscreen and
     * back rearrange the layout in place or request a screen orientation.
     */
    private int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Mirrors the listener's progress visibility, so the scroll listener does not start another
     * fetch while progress is shown.
     */
    private boolean isLoading = false;

    /**
     * Returns null without an activity. The list is cast to Serializable, so a list type that is
     * not serializable throws ClassCastException here; a null list passes and makes the activity
     * fetch its items.
     */
    public static Intent createVideosIntent(Activity activity, List<YouTubeItem> media, int index, String url) {
        if (activity == null) return null;
        Intent intent = new Intent(activity, YouTubeActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("loadMore", url);

        Bundle bundle = new Bundle();
        bundle.putSerializable("media", (Serializable) media);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Only the single-page callback does work; it collects video posts, appends them to videos and
     * scrolls the playlist forward.
     */
    private RequestListener<Page> listener = new RequestListener<Page>() {
        @Override
        public void onDataReady(Page page) {
            List<Post> posts = new ArrayList<>();

            if (Utils.exists(page.widgets)) {
                loadMore = page.widgets.get(0).LoadMoreLink;
                for (Widget widget : page.widgets)
                    if (Utils.exists(widget.Posts)) {
                        for (Post post : widget.Posts) {
                            // A post is kept when its main media is a video. Each sub-post is
                            // judged separately by its first media, so a sub-post can be kept even
                            // when its parent is not.
                            if (post.getMainMedia() != null && post.getMainMedia().isVideo())
                                posts.add(post);
                            for(Post subPost : post.SubPosts){
                                if(Utils.exists(subPost.Medias) && subPost.Medias.get(0).isVideo())
                                    posts.add(subPost);
                            }
                        }
                    }

                if (Utils.exists(posts)) {
                    // This is read before addAll, because after appending the list is no longer
                    // empty.
                    boolean firstPage = videos.isEmpty();
                    videos.addAll(YouTubeItem.generateYouTubeItems(posts));

                    // The adapter made over an empty list keeps a list of its own, so the first
                    // page gets a new adapter and starts playing.
                    if (firstPage) {
                        adapter = new YouTubePlaylistAdapter(videos, YouTubeActivity.this);
                        recycler.setAdapter(adapter);
                        playVideos();
                    }
                    adapter.updateData();

                    // Scrolls two rows past the first visible one so the new items come into view;
                    // for example, first visible 5 scrolls to 7, but only when the list has more
                    // than 7 items.
                    int position = linearLayoutManager.findFirstVisibleItemPosition() + 2;
                    if (position < videos.size())
                        recycler.smoothScrollToPosition(position);
                }
            }
        }

        @Override
        public void onDataReady(List<Page> data, boolean isCached) {

        }

        @Override
        public void setProgressVisibility(int progressVisibility) {
            isLoading = progressVisibility == View.VISIBLE;
            if (progressBar != null)
                progressBar.setVisibility(progressVisibility);
        }

        @Override
        public void onResultEmpty() {
            Toast.makeText(YouTubeActivity.this, "Result Empty", Toast.LENGTH_LONG).show();
        }

        @Override
        public void getData(String additionalParams) {
            // additionalParams is ignored, and each call loads from the current loadMore link.
            ApiHelper.LoadPage(ApiHelper.getAPIUrl(loadMore), "youtube", this, new TypeToken<Page>() {
            }.getType());
        }

        @Override
        public void onNoNewData() {
            Toast.makeText(YouTubeActivity.this, "No New Data", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns the display width as x and the height as y, in pixels, using the deprecated Display
     * getters.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        return new Point(width, height);
    }

    /**
     * On landscape-default devices it hides the side views and stretches the container over the
     * whole display. Elsewhere it only requests landscape, and onConfigurationChanged then lays
     * things out. onCreate passes null for v.
     */
    public void goFullscreen(View v) {
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            togglePlayer(true);
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.height = getDisplaySize(this).y;
            layoutParams.width = getDisplaySize(this).x;
            videoContainer.setLayoutParams(layoutParams);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Returns without effect when index is out of range. A YouTube id takes precedence over a url.
     * While the player is null it starts another initialization and returns early, and the success
     * callback calls back in here.
     */
    private void playVideos() {
        if (index < 0 || index >= videos.size()) return;
        if (Utils.exists(videos.get(index).youTubeId)) {
            if (player == null) {
                if (retries++ < 4) initializeYouTubePlayer();
                else {
                    Toast.makeText(YouTubeActivity.this, "حصل خطأ.. نرجو المحاولة لاحقا", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }

            // Clears any page left from a url item before the YouTube player takes over.
            webView.loadUrl("about:blank");
            youTubePlayerView.setVisibility(View.VISIBLE);
            player.loadVideo(videos.get(index).youTubeId, 0);
        } else if (Utils.exists(videos.get(index).url)) {
            // Pauses and hides the player so only the WebView is playing and visible.
            if (player != null) {
                player.pause();
                youTubePlayerView.setVisibility(View.GONE);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            // Returning true after loadUrl keeps followed links inside this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl(videos.get(index).url);
        }

        // Title, playlist position and artist image are updated for both kinds of item.
        title.setText(videos.get(index).title);
        recycler.smoothScrollToPosition(index);

        if (Utils.exists(videos.get(index).playlistImageUrl))
            Picasso.get().load(videos.get(index).playlistImageUrl).into(artist);
        else
            artist.setImageResource(R.drawable.no_image);
    }

    private void initializePlaylist() {
        // Index defaults to 0 when the intent carries none.
        index = getIntent().getIntExtra("index", 0);
        loadMore = getIntent().getStringExtra("loadMore");
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            videos = (List<YouTubeItem>) extras.getSerializable("media");
        else finish();
        // A null list (a menu's playlist) starts empty and is filled from the loadMore link.
        if (videos == null) {
            videos = new ArrayList<>();
            // The page callback builds a new adapter for the first page it brings, so this fetch
            // can run before onCreate sets its own adapter.
            listener.getData(loadMore);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_youtube);

        fullScreen();

        recycler = findViewById(R.id.recycler);

        if (getResources().getBoolean(R.bool.isTV))
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fetches when the last visible position plus two reaches the item count; for
                // example, with 10 items and the last visible at 8, 10 <= 10 starts a fetch.
                if (!isLoading && (linearLayoutManager.getItemCount() <= (linearLayoutManager.findLastVisibleItemPosition() + 2))) {
                    listener.getData(loadMore);
                }
            }
        });

        artist = findViewById(R.id.artist);
        fullscreen = findViewById(R.id.fullscreen);
        progressBar = findViewById(R.id.progress_bar);
        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        webView = findViewById(R.id.web_view);
        videoContainer = findViewById(R.id.video_container);
        title = findViewById(R.id.video_title);
        // Sizes the video container for the current orientation before anything plays.
        handleScreenOrientation();

        initializePlaylist();

        // A single video opens fullscreen at once, and back then leaves with one press.
        if (videos.size() == 1)
            goFullscreen(null);

        // Playback starts in the success callback, not here.
        initializeYouTubePlayer();

        adapter = new YouTubePlaylistAdapter(videos, this);
        recycler.setAdapter(adapter);

        // The scroll listener and the page callback both rely on this field, which is assigned
        // only here.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
    }

    private void initializeYouTubePlayer() {
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // Disables the player's own fullscreen button.
                youTubePlayer.setShowFullscreenButton(false);
                player = youTubePlayer;

                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String videoId) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {
                        // After the last video ends, index becomes videos.size(), and playVideos
                        // returns at its bounds check, so playback stops there.
                        if (index <= (videos.size() - 1)) {
                            ++index;
                            // The adapter reads the current item from this static field, and the
                            // notify call redraws the rows.
                            YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = index;
                            adapter.notifyDataSetChanged();
                            playVideos();
                        }
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });

                playVideos();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // The retry sheet closes as the player is initialized again.
                BottomSheetDialog[] sheet = new BottomSheetDialog[1];
                // The one-slot array lets the click lambda reach the sheet that this same call
                // returns.
                sheet[0] = Utils.ShowSheetDialog(YouTubeActivity.this, R.string.failed_to_connect, R.string.fa_plug, true, v -> {
                    sheet[0].dismiss();
                    initializeYouTubePlayer();
                }, R.string.retry, R.string.fa_refresh);
            }
        });
        // This runs as soon as initialization starts, before any callback arrives.
        YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = index;
    }

    private void fullScreen() {
        // Hides the status bar; LAYOUT_STABLE keeps the layout from shifting as the system bars
        // appear or hide.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is what lays out the screen after goFullscreen or onBackPressed request a new
        // orientation.
        handleScreenOrientation();
    }

    /**
     * Passing true hides the playlist, title, fullscreen button and artist image, and passing
     * false shows them; the video container's visibility is left unchanged.
     */
    private void togglePlayer(boolean isFullscreen) {
        recycler.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        title.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        fullscreen.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
        artist.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    }

    private void handleScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            togglePlayer(false);
            int width = getDisplaySize(this).x;
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            // Gives a 16:9 height with integer division; for example, a width of 1080 gives 9720 /
            // 16 = 607.
            layoutParams.height = width * 9 / 16;
            videoContainer.setLayoutParams(layoutParams);
        } else {
            togglePlayer(true);
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            // Only the height changes to the display height, and the width stays as the layout set
            // it.
            layoutParams.height = getDisplaySize(this).y;
            videoContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        if (videos.size() == 1 || backDoubleClicked)
            super.onBackPressed();
        else {
            backDoubleClicked = true;
            Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_LONG).show();

            new Handler().postDelayed(() -> backDoubleClicked = false, 2000);

            // On landscape-default devices it flips the side views: it hides them when the
            // playlist is visible and shows them otherwise. Other devices request portrait.
            if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
                togglePlayer(recycler.getVisibility() == View.VISIBLE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private BroadcastReceiver PlayItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, and positions outside the list are ignored.
            int requested = intent.getIntExtra("index", 0);
            if (requested < 0 || requested >= videos.size()) return;
            index = requested;
            playVideos();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // It is registered in onResume and unregistered in onPause, so requests are handled only
        // while the activity is in the foreground. Because it is not exported, only broadcasts
        // from this app reach it.
        ContextCompat.registerReceiver(this, PlayItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(PlayItemReceiver);
    }
}
