/*
 * Shared base for dialog fragments. initializeFragment captures the activity, the app's tracker
 * and the "url" argument. initializeSwipeRefresh wires a pull gesture that overwrites the cached
 * page and requests it again through ApiHelper, with this fragment as listener.
 * setProgressVisibility mirrors the loading state to the progress view and the refresh spinner;
 * the other listener callbacks do nothing here. Once page is filled, lyngroTrack sends a page view
 * and keeps the returned heartbeat handler, which onPause pauses and onResume restarts.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.lyngro.android.sdk.LyngroHeartbeatHandler;
import com.lyngro.android.sdk.LyngroTracker;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.widget.Page;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Base dialog fragment that loads a Page, tracks it with Lyngro
 * and supports swipe to reload.
 */
public class BaseDialogFragment extends DialogFragment implements RequestListener<Page> {

    protected Activity activity;
    Bundle bundle;
    /**
     * Starts as an empty Page rather than null, so code that reads it before a load finishes finds
     * an object.
     */
    protected Page page = new Page();
    String url, cacheKey;
    protected ViewGroup mainLayout;
    protected LyngroHeartbeatHandler handler = null;
    LyngroTracker tracker;
    String screenName = "", nav = "";
    View progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reset to 0 on every manual refresh.
     */
    int requestCount = 0;
    boolean swipeToReloadEnabled = true;
    boolean isDialog = false;
    boolean loadInitial = false;
    boolean isLoading = false;
    InterstitialAd interstitialAd;

    /**
     * Gets data from the Bundle
     */
    private void initializeFromBundle() {
        bundle = this.getArguments();
        if (bundle != null) {
            this.url = bundle.getString("url");
        }
    }

    @Override
    public void getData(String param) {
    }

    @Override
    public void setProgressVisibility(final int visibility) {
        // isLoading is true only for VISIBLE; INVISIBLE and GONE both count as not loading.
        isLoading = visibility == View.VISIBLE;

        if (progressBar != null) {
            progressBar.setVisibility(visibility);
            if (!isDialog) {
                progressBar.setVisibility(visibility);
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(visibility == View.VISIBLE);
        }
    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }

    @Override
    public void onDataReady(Page data) {

    }

    @Override
    public void onDataReady(List<Page> responseList, boolean isFromCache) {
    }

    /**
     * When the fragment is paused, show the interstitial ad if one is set
     *
     * Also put LyngroHeartbeatHandler on pause mode
     */
    @Override
    public void onPause() {

        // The ad is shown before super.onPause, whenever the fragment pauses while an ad is set.
        if (interstitialAd != null) {
            interstitialAd.show();
        }

        // handler stays null until lyngroTrack has sent a page view, so pausing or resuming before
        // that does nothing to tracking.
        if (handler != null) {
            handler.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            handler.start();
        }
    }

    /**
     * Initializes fragment by creating tracker and getting the arguments
     */
    void initializeFragment() {
        this.activity = getActivity();
        // Casts the application to MyApp; getActivity() must be non-null here, so this only works
        // while the fragment is attached.
        this.tracker = ((MyApp) getActivity().getApplication()).getTracker();
        initializeFromBundle();
    }

    /**
     * Sends the page view to Lyngro and starts the LyngroHeartbeatHandler
     */
    public void lyngroTrack() {
        // Tracks only when page.info is loaded and a tracker exists, which needs both
        // initializeFragment and a completed load.
        if (page != null && page.info != null && tracker != null) {
            handler = tracker.sendPageView(page.info.PublicId, page.info.PublicUrl, nav, page.JsonLD.title, "internal", "");
            // The handler starts right away and is later paused and restarted by onPause and
            // onResume.
            handler.start();
        }
    }

    /**
     * Initializes swipe to reload functionality, enabled if toggled
     */
    protected void initializeSwipeRefresh() {
        swipeRefreshLayout = mainLayout.findViewById(R.id.activity_main_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Places the spinner's start at 150 px and its end at 200 px from the top, without
            // scaling.
            swipeRefreshLayout.setProgressViewOffset(false, 150, 200);
            swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2, R.color.pull_to_refresh_3);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                this.requestCount = 0;
                // Overwrites the cached entry under cacheKey with an empty string before
                // requesting the page again.
                CacheHelper.setString(cacheKey, "");
                // Gson's TypeToken captures the generic type so the response can be parsed as a
                // Page.
                Type type = new TypeToken<Page>() {}.getType();
                ApiHelper.LoadPage(ApiHelper.getAPIUrl(url), cacheKey, this, type);
            });
            // The flag is read only when this method runs, so swipeToReloadEnabled has to be set
            // before the call.
            swipeRefreshLayout.setEnabled(swipeToReloadEnabled);
        }
    }
}
