/*
 * Shows the details screen for one post and the related content delivered with it. onCreate reads
 * the post or its id from the intent, binds the views, fills them at once when a post was passed,
 * and then asks for the post's page. onDataReady takes the post from the details widget in that
 * page, binds it again, and renders every other widget into the template wrapper via
 * loadRelatives. The toolbar title and the menu choice between play and share follow the collapse
 * state of the app bar. Subclasses can override the protected hooks to change how the title,
 * navigation, terms and images are shown.
 */
package com.obvelin.tv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.lyngro.android.sdk.LyngroHeartbeatHandler;
import com.lyngro.android.sdk.LyngroTracker;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.fragments.AddParticipationFragment;
import com.obvelin.engage.models.User;
import com.obvelin.engage.widgets.BaseSocialWidget;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MetaAdapter;
import com.obvelin.tv.adapters.TermsAdapter;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.helpers.snap.GravitySnapHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.Styles;
import com.obvelin.tv.widgets.WidgetViewOld;
import com.obvelin.tv.widgets.recommendation.RecommendationLayout;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseDetailsActivity extends AppCompatActivity implements RequestListener<Page> {
    /**
     * Holds the page widgets that are not the details widget, in page order; playlistIndex and
     * onClickPlayNow index into this list.
     */
    public List<Widget> widgets = new ArrayList<>();
    public Menu menu;
    public Post post;
    protected String postId, shareableLink;
    protected TextView description, toolbarTitle;
    protected TextView mainTermTextView;
    protected NestedScrollView nestedScrollView;
    protected ImageView image;
    /**
     * Menu resource inflated on every onPrepareOptionsMenu; EnableMenuShareButton switches it
     * between the play and share menus.
     */
    protected int menuLayout = R.menu.menu_play;
    protected String title = "";
    protected LinearLayoutManager termsLayoutManager, metaLayoutManager;
    protected RecyclerView termsRecyclerView, metaRecyclerView;
    protected Dialog noticeDialog;
    protected boolean isNotification;
    protected MetaAdapter metaAdapter;
    protected Media mainMedia;
    protected Toolbar toolbar;
    protected TextView postTitle, postDate, postViews;
    private TextView playNowText;
    /**
     * Counts calls to getData; after three loads in a row the fourth call shows a retry sheet
     * instead of loading.
     */
    protected int requestCount = 0;
    protected View progressBar, headerImage, participateButton;
    /**
     * Stays true once the post-details analytics event has been sent, so a later page delivery
     * does not send it again.
     */
    protected boolean postTracked = false;
    /**
     * Index into widgets of the first playlist widget, or -1 when there is none; a value of 0 or
     * more makes hasPlayButton true.
     */
    protected int playlistIndex = -1;
    protected LinearLayout templateWrapper;
    protected View playNow;
    protected View buttonsLayout;
    protected boolean hasParticipation = false, hasDetails = true;
    protected Date participationEndDate;
    protected AddParticipationFragment fragment;
    protected AppBarLayout appBarLayout;
    InterstitialAd interstitialAd;
    private LyngroTracker tracker;
    /**
     * Heartbeat returned by the tracker's page-view call; it stays null until a page arrives, and
     * onResume and onPause start and pause it.
     */
    private LyngroHeartbeatHandler handler = null;
    private Page page;
    private String navPath;
    private String referral = "";
    private String referralURL = "";
    /**
     * Set from the result of AdsHelper.handleAd, so a false result lets a later initializeValues
     * try the post's ads again.
     */
    private boolean adsLoaded = false;
    /**
     * Widget ids whose inline ads have been placed, recorded by isAdLoaded so each id gets its ad
     * only once.
     */
    private List<String> loadedAds = new ArrayList<>();
    private View termsLayout;
    private View dateWrapper;
    @Override
    public void onResume() {
        super.onResume();
        // Records the resumed activity; onDataReady drops any page that arrives while a different
        // activity is recorded here.
        MyApp.ACTIVITY = this;
        if (handler != null)
            handler.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((MyApp) getApplication()).getTracker();
        // The enter transition is postponed and released straight away, so it does not wait for
        // the image to load.
        supportPostponeEnterTransition();
        supportStartPostponedEnterTransition();
        setContentView(R.layout.activity_post_details);

        if (getIntent().hasExtra("post"))
            post = (Post) getIntent().getSerializableExtra("post");
        // The public id is preferred and guid is the fallback; with neither a post nor a "postid"
        // extra, postId is the empty string.
        if (post != null)
            postId = Utils.exists(post.PublicId) ? post.PublicId : post.guid;
        else if (getIntent().hasExtra("postid"))
            postId = getIntent().getStringExtra("postid");
        else
            postId = "";
        // Without a post the link is built from the website string, so postId "abc" gives the
        // website followed by "/post/abc".
        if (this.post != null)
            shareableLink = this.post.Shortlink;
        else
            shareableLink = getString(R.string.website) + "/post/" + postId;
        if (getIntent().hasExtra("post_title"))
            title = getIntent().getStringExtra("post_title");
        isNotification = getIntent().getBooleanExtra("isnotification", false);
        navPath = getIntent().getStringExtra("nav_path");
        referral = getIntent().getStringExtra("referral");
        referralURL = getIntent().getStringExtra("referralurl");
        AppSettings.getInstance();
        forceRTLIfSupported();
        initializeViews();
        setupStatusBar();
        // A post passed in the intent fills the screen before the network answer arrives; getData
        // below always runs and may replace it.
        if (post != null)
            initializeValues();
        getData("");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.pause();
        // A loaded interstitial is shown whenever this activity pauses, once loadRelatives has
        // created it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, the main screen is started first, so
        // going back lands inside the app.
        if (isNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    protected void setupStatusBar()
    {
        // Window.setStatusBarColor needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    protected void animateNavigation(boolean shown) {
    }

    protected void setToolbarTitle() {
        if (post != null && toolbarTitle != null) {
            // A page-type post shows its post type name in the toolbar instead of its title.
            toolbarTitle.setText(!post.isPage()?post.Title:post.getPostTypeName());
        }
    }

    public void forceRTLIfSupported()
    {
        if (getResources().getBoolean(R.bool.is_rtl)){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    protected void clearToolbarTitle() {
        toolbarTitle.setText("");
    }

    /**
     * Uses the play menu only when the app bar is collapsed and there is something to play; in all
     * other cases it uses the share menu. It changes nothing until onCreateOptionsMenu has stored
     * the menu.
     */
    protected void EnableMenuShareButton(boolean enable) {
        supportInvalidateOptionsMenu();
        if (menu != null) {
            if (enable)
                if (hasPlayButton())
                    menuLayout = R.menu.menu_play;
                else
                    menuLayout = R.menu.menu_share;
            else
                menuLayout = R.menu.menu_share;
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Any exception thrown while the framework restores saved view state is caught and
        // ignored.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_) {
        menu = menu_;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again from menuLayout each time, so a change made by
        // EnableMenuShareButton shows up on the next preparation.
        menu.clear();
        getMenuInflater().inflate(menuLayout, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // From a notification the Up button starts the main screen without going back.
                if (this.getIntent().getBooleanExtra("isnotification", false)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else
                    onBackPressed();

                return true;

            case R.id.menu_play:

                onClickPlayNow(null);
                return true;

            case R.id.menu_share:

                MyApp.shareContent(this, title, shareableLink);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void getData(String links) {
        // requestCount is compared before it is incremented, so calls with counts 0, 1 and 2 load
        // and the fourth call shows the sheet. Retry resets the count to 0, so its getData call
        // loads at once. Results are cached under "post" plus the post id.
        if (requestCount++ > 2)
            Utils.ShowSheetDialog(this, R.string.failed_to_connect, R.string.fa_plug, true, view -> {
                requestCount = 0;
                getData(links);
            }, R.string.retry, R.string.fa_refresh);
        else
            ApiHelper.LoadPage(ApiHelper.getPostDetails(this.postId), "post" + this.postId, this,
                    new TypeToken<Page>() {
                    }.getType());
    }

    protected void applyViewOptions(ViewOptions options) {
        if (options != null) {
            // The single hideDate flag hides or shows the date, the terms containers, the meta
            // card and the meta list together.
            dateWrapper.setVisibility(options.hideDate ? View.GONE : View.VISIBLE);
            findViewById(R.id.terms_view_container).setVisibility(options.hideDate ? View.GONE : View.VISIBLE);
            findViewById(R.id.meta_card).setVisibility(options.hideDate ? View.GONE : View.VISIBLE);
            findViewById(R.id.meta_recycler).setVisibility(options.hideDate ? View.GONE : View.VISIBLE);
            termsLayout.setVisibility(options.hideDate ? View.GONE : View.VISIBLE);
            // The parent link appears only when the options ask for it and the post has a parent;
            // tapping it opens the parent's details.
            if (options.showUpRelative && post != null) {
                Post parent = post.getParent();
                TextView view = findViewById(R.id.up_relative);
                if (view != null && parent != null) {
                    view.setText(parent.Title);
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(view1 -> {
                        parent.startPostDetails(this);
                    });
                }
            }
        }
    }

    @Override
    public void onDataReady(Page page) {
        // A page without info or widgets, or one that arrives after another activity has resumed,
        // is ignored.
        if (page == null || page.info == null || !Utils.exists(page.widgets) || MyApp.ACTIVITY != this)
            return;

        this.page = page;

        ViewOptions options = null;

        // The details widget supplies the post; the remaining widgets are shown as relatives.
        try {
            if (Utils.exists(widgets))
                widgets.clear();
            // hasDetails stays false unless the page holds a widget whose style contains
            // "details", in any case.
            hasDetails = false;
            for (Widget widget : this.page.widgets)
                if (Utils.exists(widget.Style) && widget.Style.toLowerCase().contains("details")) {
                    // The details widget must hold at least one post; an empty or null list
                    // throws, and the catch below drops the whole page.
                    this.post = widget.Posts.get(0);
                    loadImage();
                    hasDetails = true;
                    options = widget.ViewOptions;
                } else
                    widgets.add(widget);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (this.page.info != null) {
            if (this.tracker != null) {
                // The returned heartbeat is kept so that onResume and onPause can start and pause
                // it.
                this.handler = this.tracker.sendPageView(this.page.info.PublicId, this.page.info.PublicUrl,
                        navPath, this.page.JsonLD.title, referral, referralURL);
                handler.start();
            }
            initializeValues();
            loadSubPosts();
            // The layout's engage widgets fetch the post's stats once the details post is known.
            for (int id : new int[]{R.id.social_bar, R.id.post_rating}) {
                BaseSocialWidget widget = findViewById(id);
                // A widget is set up only when its channel is configured, and only for a known
                // post.
                if (widget.hasChannelSetup() && this.post != null)
                    widget.initialize(this.post, this);
            }
            // This is tracked once per activity instance, even when the page is delivered again,
            // and only for a page that has a post.
            if (!postTracked && this.post != null) {
                AnalyticsHelper.TrackPostDetails(this.post.PostType.SeoSettings, this.post.Title, this.post.PublicId);
                postTracked = true;
            }
        }
        // Relatives are rendered only when at least one widget is not the details widget.
        if (Utils.exists(this.widgets))
            loadRelatives();
        // View options are applied last, so they take effect after the values and relatives have
        // set visibilities.
        if (options != null)
            applyViewOptions(options);
    }

    @Override
    public void onDataReady(List<Page> result, boolean isFromCache) { }

    @Override
    public void setProgressVisibility(int visibility) {
        // Called by the request code; progressBar is bound in initializeViews, so requests must
        // start after that.
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onResultEmpty() {
        // An empty result counts as a failed attempt, so repeated empty results end in the retry
        // sheet.
        getData("");
    }

    @Override
    public void onNoNewData() {
    }

    public void initializeViews() {
        termsLayout = findViewById(R.id.terms_layout);
        dateWrapper = findViewById(R.id.date_wrapper);
        toolbar = findViewById(R.id.toolbar);
        description = findViewById(R.id.description);
        mainTermTextView = findViewById(R.id.main_term);
        toolbarTitle = findViewById(R.id.toolbar_title);
        postTitle = findViewById(R.id.title);
        postDate = findViewById(R.id.post_date);
        postViews = findViewById(R.id.view_count);
        templateWrapper = findViewById(R.id.template_wrapper);
        playNow = findViewById(R.id.play_now);

        headerImage = findViewById(R.id.header_image);
        buttonsLayout = findViewById(R.id.buttons_layout);
        nestedScrollView = findViewById(R.id.details_nested_scroll);
        // Lets the scroll view take part in nested scrolling, so it can drive the collapsing app
        // bar.
        nestedScrollView.setNestedScrollingEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        image = findViewById(R.id.image);
        termsRecyclerView = findViewById(R.id.terms_recycler);
        metaRecyclerView = findViewById(R.id.meta_recycler);
        playNowText = findViewById(R.id.play_now_text);
        participateButton = findViewById(R.id.participate_button);

        // The image gets a shared-element transition name built from the post's public id, but
        // only when a post came in the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && post != null)
            image.setTransitionName("img" + post.PublicId);

        View share = findViewById(R.id.share);
        if (share != null)
            share.setOnClickListener(view -> MyApp.shareContent(this, title, shareableLink));

        initializeAppBar();

        setSupportActionBar(toolbar);
        // Assumes the layout has a toolbar; setSupportActionBar must run before
        // getSupportActionBar returns it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setSystemBarColor(this, R.color.details_toolbar);
    }

    protected void initializeAppBar() {
        appBarLayout = findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The scroll range is read once, on the first callback, and reused after that.
                    if (scrollRange == -1)
                        scrollRange = appBarLayout.getTotalScrollRange();
                    // The offset runs from 0 down to minus the range; with a range of 300, an
                    // offset of -300 means fully collapsed and shows the title. Any later offset,
                    // such as -299, clears it again.
                    if (scrollRange + verticalOffset == 0) {
                        setToolbarTitle();
                        isShow = true;
                        animateNavigation(true);
                    } else if (isShow) {
                        clearToolbarTitle();
                        isShow = false;
                        animateNavigation(false);
                    }
                    EnableMenuShareButton(isShow);
                }
            });
        }
    }

    protected boolean hasPlayButton() {
        // Media that is a file gets a download button instead of a play button.
        return (mainMedia != null && !mainMedia.isFile()) || playlistIndex >= 0;
    }

    protected void setDate() {
        if (postDate != null)
            postDate.setText(post.getFullDate());
    }

    protected void initializeValues() {
        if (post == null)
            return;

        if (postTitle != null)
            postTitle.setText(post.Title);

        setDate();

        if (postViews != null)
            postViews.setText("" + post.Views);

        if (description != null && Utils.exists(post.Summary))
            description.setText(post.Summary);

        loadImage();
        loadPost();
        loadMeta();
        loadAds();
        loadTerms();
    }

    private void loadImage() {
        // mainMedia is reset from the current post on every call, so later calls to hasPlayButton
        // see this post's media.
        mainMedia = post.getMainMedia();
        // There are three cases. With something to play, the play controls are shown and images
        // get an eye icon. With only a cover crop, the header is shown without play. With neither,
        // both the header and the buttons row are hidden.
        if (hasPlayButton()) {
            if (playNow != null) {
                playNow.setVisibility(View.VISIBLE);
                if (mainMedia != null && (mainMedia.isVideo() || mainMedia.isAudio()))
                    findViewById(R.id.play_action_bar).setVisibility(View.VISIBLE);
            }
            if (playNowText != null && mainMedia != null && mainMedia.isImage())
                playNowText.setText(R.string.fa_eye);
        } else if (Utils.exists(post.getCoverImageCrop())) {
            headerImage.setVisibility(View.VISIBLE);
            if (playNow != null)
                playNow.setVisibility(View.GONE);
        } else {
            headerImage.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
        // The download button appears for file media, whichever branch above was taken.
        if (mainMedia != null && mainMedia.isFile() && findViewById(R.id.file_download) != null)
            findViewById(R.id.file_download).setVisibility(View.VISIBLE);
    }

    public void onClickPlayNow(View v) {
        // The playlist starts at its first post and carries the widget's load-more link; it is
        // used only when there is no main media.
        if (playlistIndex >= 0 && mainMedia == null)
            MediaHelper.startPlaylist(widgets.get(playlistIndex).Posts, 0,
                    widgets.get(playlistIndex).LoadMoreLink);
        else
            MediaHelper.startMedia(mainMedia);
    }

    protected void loadPost() {
        // A post without a cover image passes an empty link, and loadImage(String) then leaves the
        // image view as it is.
        loadImage(post.getCoverImage() != null ? MediaHelper.generateImageURL(post.getCoverImage()) : "");
        loadPostSummary();
    }

    protected void loadRelatives() {

        // Views from an earlier page are removed first, so a repeated delivery does not add the
        // relatives twice.
        templateWrapper.removeAllViews();

        if (Utils.exists(widgets)) {
            for (int i = 0; i < widgets.size(); i++) {

                Widget widget = widgets.get(i);

                // The title used for the widget's more-link page combines both titles, for example
                // "Trending | Match".
                if (Utils.exists(widget.getTitle()))
                    widget.MoreLinkPageTitle = widget.getTitle() + ((post != null) ? (" | " + post.Title) : "");

                // Only the first playlist widget is kept, because the check needs playlistIndex to
                // still be -1.
                if (widget.ViewOptions != null &&
                        widget.ViewOptions.getActionType() == ActionType.PLAYLIST && playlistIndex == -1 && playNow != null) {
                    playlistIndex = i;
                    playNow.setVisibility(View.VISIBLE);
                }

                // Engage and participation widgets are never rendered; participation only turns on
                // the participate button.
                if (Styles.isEqual(widget.Style, "engage"))
                    continue;
                if (Styles.isEqual(widget.Style, "participation")) {
                    hasParticipation = true;
                    continue;
                }
                if (Styles.isEqual(widget.Style, "LyngroTrending")) {
                    RecommendationLayout.addRecommendationLayout(this, tracker,
                            Utils.exists(widget.Title) ? widget.Title : getString(R.string.trending),
                            navPath + title, templateWrapper, nestedScrollView);
                    continue;
                }
                // An interstitial is stored for onPause and the widget is still rendered. An
                // inline ad without posts or terms is placed once per widget id and skips the
                // widget view.
                if (widget.Ad != null) {
                    if (widget.Ad.getType() == AdsType.INTERSTITIAL) {
                        interstitialAd = AdsHelper.loadAdmobInterstitial(this, widget.Ad);
                    } else if (!Utils.exists(widget.Posts) && !Utils.exists(widget.Terms) && !isAdLoaded(widget.Id)) {
                        AdsHelper.handleAd(MyApp.ACTIVITY, widget.Ad, templateWrapper);
                        continue;
                    }
                }

                WidgetViewOld widgetView = new WidgetViewOld(this);
                // The nav path for each relative is the page path plus this post's title, if any.
                widget.nav = navPath + ((post != null) ? ("/" + post.Title) : "");
                widgetView.downloadAndLoad(widget, !Utils.exists(widget.getTitle()));
                widgetView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                // addView throws for a child that already has a parent, hence the check.
                if (widgetView.getParent() == null)
                    templateWrapper.addView(widgetView);
            }

            // The separator and wrapper appear only when at least one view was added; otherwise
            // they keep their layout visibility.
            if (templateWrapper.getChildCount() > 0) {
                findViewById(R.id.template_separator).setVisibility(View.VISIBLE);
                templateWrapper.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the loop so hasParticipation reflects every widget of the page.
        initializeParticipation();
    }

    /**
     * Reports whether the id was seen before and records it on the first check, so the first call
     * for an id returns false and later calls return true.
     */
    private boolean isAdLoaded(String id) {
        for (String adId : loadedAds)
            if (adId.equals(id))
                return true;
        loadedAds.add(id);
        return false;
    }

    protected void initializeParticipation() {
        // Requires post and its Metas list to be non-null, because the loop reads them directly.
        if (hasParticipation && participateButton != null) {
            participateButton.setVisibility(View.VISIBLE);
            fragment = new AddParticipationFragment();
            Bundle args = new Bundle();
            // By default the form allows one image and no video; the "imagecount" and "videocount"
            // metas override this, keys compared without case.
            int imageCount = 1, videoCount = 0;
            for (Meta meta : post.Metas) {
                try {
                    if (meta.Key.equalsIgnoreCase("imagecount"))
                        imageCount = Integer.parseInt(meta.Value);
                    else if (meta.Key.equalsIgnoreCase("videocount"))
                        videoCount = Integer.parseInt(meta.Value);
                    else if (meta.Key.equalsIgnoreCase("enddate")) {
                        try {
                            // The end date is parsed with the pattern "yyyy-MM-dd HH:mm"; once the
                            // current time is past it, the button is hidden. A value that fails to
                            // parse leaves the button visible.
                            participationEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(meta.Value);
                            if (new Date().after(participationEndDate))
                                participateButton.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            args.putInt("image_count", imageCount);
            args.putInt("video_count", videoCount);
            args.putString("postid", post.guid);
            args.putString("publicid", post.PublicId);

            fragment.setArguments(args);
            // A guest is asked to log in first; a logged-in user gets the participation form,
            // shown through a new fragment transaction.
            participateButton.setOnClickListener(view -> {
                if (User.getCurrentUser() == null)
                    noticeDialog = Utils.ShowSheetDialog(this, R.string.user_not_logged_in, R.string.fa_user_circle, true, view1 -> {
                        startActivity(new Intent(this, LoginActivity.class));
                        noticeDialog.dismiss();
                    }, R.string.login, R.string.fa_sign_in);
                else {
                    fragment.show(getSupportFragmentManager().beginTransaction(), "");
                }

            });
        }

    }

    protected void loadMeta() {
        // The meta card is hidden when the post has no metas, or when the adapter built from them
        // reports no items.
        if (!Utils.exists(post.Metas)) {
            findViewById(R.id.meta_card).setVisibility(View.GONE);
            return;
        }
        metaRecyclerView.setVisibility(View.VISIBLE);
        metaAdapter = new MetaAdapter(post.getMetas());
        if (metaAdapter.getItemCount() == 0)
            findViewById(R.id.meta_card).setVisibility(View.GONE);
        else {
            metaLayoutManager = new LinearLayoutManager(this);
            metaRecyclerView.setLayoutManager(metaLayoutManager);
            metaRecyclerView.setAdapter(metaAdapter);
            findViewById(R.id.meta_card).setVisibility(View.VISIBLE);
        }
        // The list scrolls with the outer scroll view instead of by itself.
        metaRecyclerView.setNestedScrollingEnabled(false);
    }

    public void loadSubPosts() {
        if (post == null)
            return;

        // Body content and gallery are wrapped in an untitled sub-post and put first, so they
        // appear before the real sub-posts.
        if (Utils.exists(post.Content) || Utils.exists(post.getGallery())) {
            Post subPost = new Post();
            subPost.Title = "";
            subPost.Content = post.Content;
            subPost.Medias = post.getGallery();
            if (!Utils.exists(post.SubPosts))
                post.SubPosts = new ArrayList<>();
            post.SubPosts.add(0, subPost);
        }
        if (Utils.exists(post.SubPosts)) {
            try {
                SubPostsFragment subPostsFragment = new SubPostsFragment();
                Bundle args = new Bundle();
                args.putSerializable("subposts", (Serializable) post.SubPosts);
                subPostsFragment.setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Replacing the fragment in the frame means a later call shows the new list
                // instead of stacking a second one.
                ft.replace(R.id.subposts_frame, subPostsFragment, subPostsFragment.toString());
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (findViewById(R.id.subposts_frame) != null)
            findViewById(R.id.subposts_frame).setVisibility(View.GONE);
    }

    /**
     * The public method with a View parameter has the signature an XML onClick handler requires.
     */
    public void closeForm(View view) {
        finish();
    }

    protected void loadTerms() {
        if (mainTermTextView != null) {
            Term mainTerm = post.getMainTerm();
            if (mainTerm != null) {
                mainTermTextView.setText(mainTerm.name);
                mainTermTextView.setOnClickListener(view -> startActivity(mainTerm.getTermClickIntent()));
                if (termsLayout != null)
                    termsLayout.setVisibility(View.VISIBLE);
            }
        }
        if (!Utils.exists(post.getTags()))
            return;
        // termsLayoutManager is created only here, so the tag list is built once and later calls
        // leave it as it is. It scrolls horizontally and snaps to the start.
        if (termsRecyclerView == null || termsLayoutManager == null) {
            termsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            termsRecyclerView.setLayoutManager(termsLayoutManager);
            TermsAdapter taxonomyAdapter = new TermsAdapter(post.getTags(), post.PostType.Code);
            termsRecyclerView.setAdapter(taxonomyAdapter);
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(termsRecyclerView);
            taxonomyAdapter.notifyDataSetChanged();
            if (termsLayout != null)
                termsLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void loadAds() {
        if (post != null && Utils.exists(post.ads) && !adsLoaded) {
            // The header ads are handed to AdsHelper without a container view.
            adsLoaded = AdsHelper.handleAd(this, post.ads, null);
        }
    }

    protected void loadPostSummary() {
        if (description != null && Utils.exists(post.Summary)) {
            description.setText(post.Summary);
        }
    }

    protected void loadImage(String link) {
        // Picasso shows the no_image drawable while loading and on failure.
        if (Utils.exists(link) && image != null) {
            Picasso.get().load(link).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);

            // Tapping opens the viewer on the main media's thumbnail when that media is an image,
            // and on the cover link otherwise.
            image.setOnClickListener(view -> MediaHelper.startImageViewer((mainMedia != null && mainMedia.isImage()) ?
                    mainMedia.thumbnail : link, post.Title, post.getSharableLink()));
        }
    }
}
