/*
 * Loads and shows Google Mobile Ads banners, interstitials and native ads, and reports their load,
 * open and failure events to AnalyticsHelper.TrackAds. Callers pass an OctipulseAd or a list of
 * them to handleAd, which routes by ad type to loadBanner or loadAdmobInterstitial. Interstitials
 * are throttled by a static call counter shared across the whole app, compared against
 * AppSettings' interstitial frequency. Native ads are inflated from a caller-supplied layout and
 * filled by populateNativeAdView. parseCode turns SDK error codes into the text used in log lines.
 */
package com.obvelin.tv.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsHelper {
    private static int maxReloads = 3;
    private static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private static AdLoader adLoader;
    public static int adLoadFails = 0;

    public static void loadBanner(String adId, String pinnedSize, Context context, ViewGroup container) {
        loadBanner(adId, AdsHelper.parseAdSize(pinnedSize), context, container);
    }

    /**
     * A null or missing size gives BANNER; an unlisted string gives SMART_BANNER. The match is
     * exact and case-sensitive, so "300x250" gives MEDIUM_RECTANGLE but "300X250" or "300 x 250"
     * fall through to SMART_BANNER.
     */
    public static AdSize parseAdSize(String pinnedSize) {
        if (!Utils.exists(pinnedSize))
            return AdSize.BANNER;

        switch (pinnedSize) {
            case "320x100":
                return AdSize.LARGE_BANNER;
            case "300x250":
                return AdSize.MEDIUM_RECTANGLE;
            case "468x60":
                return AdSize.FULL_BANNER;
            case "728x90":
                return AdSize.LEADERBOARD;
            case "320x50":
                return AdSize.BANNER;
        }
        return AdSize.SMART_BANNER;
    }

    /**
     * Each call builds a new AdView and appends it to the container, so calling it twice on one
     * container stacks two banners. Views already in the container are not removed here.
     */
    public static void loadBanner(String adId, AdSize adSize, Context context, ViewGroup container) {

        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(adId);
        mAdView.setAdSize(adSize);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String error = parseCode(errorCode);
                Log.i("Banner ", adId + ": " + error);

                // A non-negative error code makes TrackAds log the failure event with the code
                // attached.
                AnalyticsHelper.TrackAds(adId, adSize.toString(), errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.

                AnalyticsHelper.TrackAds(adId, adSize.toString(), -1);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The view is added to the container right after the request is issued, so it takes its
        // place in the layout before the ad arrives.
        mAdView.loadAd(adRequest);
        container.addView(mAdView);
    }

    /**
     * Returns false only when activity or ad is null. An interstitial is shown once it has loaded.
     * Other ad types are not loaded here but still return true. A BANNER with a null container
     * loads nothing and also returns true.
     */
    public static boolean handleAd(Activity activity, OctipulseAd ad, ViewGroup container) {
        if (activity == null || ad == null)
            return false;

        switch (ad.getType()) {
            case BANNER:
                if (container != null)
                    loadBanner(ad.adId, ad.adSize, activity, container);
                return true;
            case INTERSTITIAL:
                // No caller keeps the ad, so it is shown here once it has loaded; its own listener
                // then takes over again.
                InterstitialAd interstitial = loadAdmobInterstitial(activity, ad);
                if (interstitial != null) {
                    AdListener listener = interstitial.getAdListener();
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The original listener is restored before show(). Its onAdClosed then
                            // reloads the ad after it is dismissed. If this wrapper stayed in
                            // place, each reload would call show() again.
                            listener.onAdLoaded();
                            interstitial.setAdListener(listener);
                            interstitial.show();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            listener.onAdFailedToLoad(errorCode);
                        }
                    });
                }
                return true;
        }


        return true;
    }

    public static boolean handleAd(Activity activity, List<OctipulseAd> ads, LinearLayout container) {
        if (activity == null || !Utils.exists(ads))
            return false;

        // The shuffle reorders the caller's own list in place. Taking index 0 afterwards gives a
        // random pick, and a single-element list always picks its only ad.
        if (ads.size() > 1)
            Collections.shuffle(ads);

        return handleAd(activity, ads.get(0), container);
    }

    /**
     * Shared by every caller. It only grows, so the frequency check runs on the total number of
     * counted calls since the process started.
     */
    private static int interstitialModulo = 0;

    /**
     * Only calls with advanceCounter true advance the counter. An ad is created when the
     * counter is a multiple of the frequency: with frequency 3, calls 3, 6 and 9 load and the
     * others return null. The frequency must be non-zero because it is used as a modulo divisor.
     */
    public static InterstitialAd loadAdmobInterstitial(Activity activity, OctipulseAd ad, boolean advanceCounter) {
        if (advanceCounter) {
            adLoadFails = 0;
            interstitialModulo += 1;
        }

        int interstitialFrequency = AppSettings.getInterstitialFrequency();
        InterstitialAd mInterstitialAd = null;
        // Worked example with frequency 2: counted calls 1, 2, 3 and 4 give remainders 1, 0, 1 and
        // 0, so calls 2 and 4 build an ad. A call with advanceCounter false repeats the last
        // decision.
        if (ad != null && (interstitialModulo % interstitialFrequency) == 0) {
            mInterstitialAd = new InterstitialAd(MyApp.ACTIVITY);
            mInterstitialAd.setAdUnitId(ad.adId.trim());

            InterstitialAd finalMInterstitialAd = mInterstitialAd;
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AnalyticsHelper.TrackAds(ad, -1);

                    adLoadFails = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AnalyticsHelper.TrackAds(ad, errorCode);
                }

                // After the user dismisses the ad, the same object requests a fresh one. That
                // keeps a returned instance ready to show again.
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("1E3CAC63FA58B7D20868CCCD60E792D9").build();
                    finalMInterstitialAd.loadAd(adRequest);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("1E3CAC63FA58B7D20868CCCD60E792D9").build();
            mInterstitialAd.loadAd(adRequest);
        }

        return mInterstitialAd;
    }

    public static InterstitialAd loadAdmobInterstitial(Activity activity, OctipulseAd ad) {
        // Every call through this overload advances the frequency counter.
        return loadAdmobInterstitial(activity, ad, true);
    }

    /**
     * Builds an ad of type NATIVE with a fixed ad unit id, for exercising the native ad path.
     */
    public static OctipulseAd testNativeAd() {
        OctipulseAd ad = new OctipulseAd();
        ad.adId = "ca-app-pub-3940256099942544/8135179316";
        ad.adType = AdsType.NATIVE.name();

        return ad;
    }

    public static void loadNativeAd(String adId, int resourceId, Activity activity, ViewGroup rootView) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adId);
        AdLoader nativeAdLoader = builder.forUnifiedNativeAd(
                unifiedNativeAd -> {
                    // The layout is inflated with rootView as parent so it gets the right layout
                    // params. It is attached by addView at index 0, which puts the ad above the
                    // existing children.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity)
                            .inflate(resourceId, rootView, false);

                    populateNativeAdView(unifiedNativeAd, adView);
                    rootView.addView(adView, 0);
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String errorMessage = parseCode(errorCode);
                        // A failed native load is only logged. Nothing is tracked or added to the
                        // view.
                        Log.i("loadNativeAd ", adId + ": " + errorMessage);
                    }
                }).build();

        String device_id = "966D4F7BA7F6ED0F3B239224250C6C5E";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(device_id).build();
        nativeAdLoader.loadAd(adRequest);
    }

    private static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.title));
        // The first image is shown, when the ad carries one.
        ImageView imageView = adView.findViewById(R.id.image);
        if (Utils.exists(nativeAd.getImages()))
            Picasso.get()
                    .load(nativeAd.getImages().get(0).getUri())
                    .into(imageView);
        // The whole main_layout is registered as the call-to-action, so a tap anywhere on it
        // counts as an ad click.
        adView.setCallToActionView(adView.findViewById(R.id.main_layout));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Call the UnifiedNativeAdView's setNativeAd method to register the
        // NativeAdObject to the view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Codes outside the four listed give an empty string. For example, 99 produces a log line that
     * ends in ": ".
     */
    public static String parseCode(int errorCode) {
        String result = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                result = "Internal Error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                result = "Invalid Request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                result = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                result = "No Fill";
                break;
        }

        return result;
    }
}
