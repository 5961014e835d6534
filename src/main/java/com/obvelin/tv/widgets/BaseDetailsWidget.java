/*
 * Declares the shared state for a post details view built on RelativeLayout: the post and its main
 * media, toolbar and header views, text fields, meta and terms lists, participation data, tracking
 * objects and ad bookkeeping. The class itself only gives starting values and forwards each of its
 * three constructors to RelativeLayout. Filling and reading these fields is left to other code,
 * which can reach the protected ones directly.
 */
package com.obvelin.tv.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.lyngro.android.sdk.LyngroHeartbeatHandler;
import com.lyngro.android.sdk.LyngroTracker;
import com.obvelin.engage.fragments.AddParticipationFragment;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MetaAdapter;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseDetailsWidget extends RelativeLayout {

    public Post post;

    protected TextView toolbarTitle;
    protected TextView mainTermTextView;
    protected LinearLayoutManager termsLayoutManager;
    protected RecyclerView termsRecyclerView;
    protected NestedScrollView nestedScrollView;
    protected Toolbar toolbar;
    protected Media mainMedia;
    protected ImageView image;
    protected View headerImage;
    /**
     * Menu resource id, starting as R.menu.menu_play; as a plain field it can be reassigned to use
     * another menu.
     */
    protected int menuLayout = R.menu.menu_play;
    protected int requestCount = 0;
    /**
     * Starts at -1, below any valid list position.
     */
    protected int playlistIndex = -1;
    /**
     * Both strings start empty rather than null, so reading them before they are set gives an
     * empty value.
     */
    protected String title = "";
    protected String shareableLink = "";
    protected boolean isNotification;
    protected boolean postTracked = false;
    protected boolean hasParticipation = false;
    /**
     * Unlike the other flags, this one starts true.
     */
    protected boolean hasDetails = true;

    protected TextView postTitle;
    protected TextView postDate;
    protected TextView postViews;
    protected TextView description;
    protected View buttonsLayout;
    protected View participateButton;
    protected View progressBar;
    protected AppBarLayout appBarLayout;

    protected Date participationEndDate;

    protected String postId;
    protected AddParticipationFragment fragment;

    protected Dialog noticeDialog;

    /**
     * Stays null until a handler is assigned.
     */
    private LyngroHeartbeatHandler handler = null;
    private LyngroTracker tracker;

    private String referral = "";
    private String referralURL = "";
    private String navPath;

    //Google ads
    private boolean adsLoaded = false;
    /**
     * Starts as an empty list so ids can be added without a null check.
     */
    private List<String> loadedAds = new ArrayList<>();
    InterstitialAd interstitialAd;

    private Page page;

    protected LinearLayout templateWrapper;

    protected MetaAdapter metaAdapter;
    protected LinearLayoutManager metaLayoutManager;
    protected RecyclerView metaRecyclerView;

    private View termsLayout;
    private View dateWrapper;
    protected View playNow;
    private TextView playNowText;

    /**
     * Constructor for creating the view in code.
     */
    public BaseDetailsWidget(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from XML attributes.
     */
    public BaseDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDetailsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
